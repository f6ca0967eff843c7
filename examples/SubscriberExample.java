/*
 * A command-line client that opens one connection to a data server through SCCT_Subject, prints
 * each callback its observer receives and turns lines of standard input into requests on the same
 * subject. The observer is registered before openCommunication, so the connecting, connected and
 * configuration callbacks are printed as well. The main thread reads commands until end of input
 * or "close", then calls closeCommunication. It then waits up to five seconds on a latch that
 * onDisconnected releases, so the program does not exit before the disconnection is printed.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import SCCT.JavaSubscriber.SCCT_AnalogDataPackage;
import SCCT.JavaSubscriber.SCCT_ChannelConfiguration;
import SCCT.JavaSubscriber.SCCT_ConfigurationPackage;
import SCCT.JavaSubscriber.SCCT_DigitalDataPackage;
import SCCT.JavaSubscriber.SCCT_ErrorPackage;
import SCCT.JavaSubscriber.SCCT_LineConfiguration;
import SCCT.JavaSubscriber.SCCT_LocationPackage;
import SCCT.JavaSubscriber.SCCT_MessagePackage;
import SCCT.JavaSubscriber.SCCT_Observer;
import SCCT.JavaSubscriber.SCCT_Subject;
import SCCT.JavaSubscriber.SCCT_XmlPackage;

/**
 * Example program: connects to the SCS data server, prints what its observer
 * hears and runs the commands read from standard input, a line each:
 * start, stop, message CODE TEXT, xml DOCUMENT, status, close
 *
 * <pre>java -cp target/classes examples/SubscriberExample.java HOST PORT API_KEY</pre>
 */
public class SubscriberExample {

    public static void main(String[] args) throws IOException, InterruptedException {
        // A count of one: onDisconnected counts it down and main awaits it after
        // closeCommunication, giving up after five seconds if no disconnection arrives.
        final CountDownLatch disconnected = new CountDownLatch(1);
        SCCT_Subject subject = new SCCT_Subject();
        subject.registerObserver(new SCCT_Observer(false) {
            @Override
            public void onConnecting(SCCT_Subject subject) {
                System.out.println("connecting");
            }

            @Override
            public void onConnected(SCCT_Subject subject) {
                System.out.println("connected");
            }

            @Override
            public void onDisconnected(SCCT_Subject subject) {
                System.out.println("disconnected");
                disconnected.countDown();
            }

            @Override
            public void configurationListener(SCCT_ConfigurationPackage cp) {
                // The location is fetched once and supplies the description, latitude, longitude
                // and elevation printed on the same line.
                SCCT_LocationPackage location = cp.getLocation();
                System.out.println("configuration: device " + cp.getDeviceName() + ", product type " + cp.getProductType()
                        + ", source " + cp.getSourceId() + " " + cp.getSourceDescription()
                        + ", location " + location.getDescription() + " (" + location.getLatitude() + ", "
                        + location.getLongitude() + ", " + location.getElevation() + ")");
                // Channel indices run from 0 to getNumberOfChannels() - 1; the number printed is
                // the channel's own getNChannel, not the loop index.
                for (int i = 0; i < cp.getNumberOfChannels(); i++) {
                    SCCT_ChannelConfiguration channel = cp.getChannelConfiguration(i);
                    System.out.println("  channel " + channel.getNChannel() + ": " + channel.getDescription()
                            + ", " + channel.getUnit() + ", " + (channel.isOutput() ? "output" : "input")
                            + ", " + channel.getSamplingRate() + " Hz, " + channel.getMinValue() + " to " + channel.getMaxValue());
                }
                for (int i = 0; i < cp.getNumberOfLines(); i++) {
                    SCCT_LineConfiguration line = cp.getLineConfiguration(i);
                    System.out.println("  line " + line.getLineNumber() + ": " + line.getDescription()
                            + ", " + (line.isOutput() ? "output" : "input"));
                }
            }

            @Override
            public void analogDataListener(SCCT_AnalogDataPackage adp) {
                // getData holds one inner array per channel, each with getSamples() values, so two
                // channels of three samples print as [[1.5, 2.5, 3.5], [-1.0, 0.0, 1.0]].
                System.out.println("analog " + adp.getPackageNumber() + " from source " + adp.getSourceId()
                        + ", filter " + adp.getFilterId() + ", " + adp.getNumOfChannels() + " x " + adp.getSamples()
                        + ": " + Arrays.deepToString(adp.getData()) + " at " + adp.getCalendar().toInstant());
            }

            @Override
            public void digitalDataListener(SCCT_DigitalDataPackage ddp) {
                System.out.println("digital " + ddp.getPackageNumber() + ": " + Arrays.toString(ddp.getData()));
            }

            @Override
            public void messageListener(SCCT_MessagePackage ap) {
                System.out.println("message " + ap.getMessageCode() + ": " + ap.getMessage());
            }

            @Override
            public void xmlListener(SCCT_XmlPackage xmlPackage) {
                System.out.println("xml: " + xmlPackage.getCustomXml());
            }

            @Override
            public void errorListener(SCCT_ErrorPackage errorPackage) {
                System.out.println("error " + errorPackage.getErrorCode() + ": " + errorPackage.getDescription());
            }
        });
        try {
            // The arguments are host, port and API key, in that order; a missing argument or a
            // non-numeric port throws an exception that is not caught here.
            subject.openCommunication(args[0], Integer.parseInt(args[1]), args[2]);
        } catch (IOException e) {
            // Arguments the subject refuses at once, such as an empty address or a port above
            // 65535, arrive as IOException and end the program with status 1; an unreachable
            // server is reported later through errorListener instead.
            System.out.println("refused: " + e.getMessage());
            System.exit(1);
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // The loop ends at end of input or at a line that trims to exactly "close"; either way
        // closeCommunication runs next.
        while ((line = input.readLine()) != null && !line.trim().equals("close")) {
            // The split makes at most three parts, so a message's text keeps its spaces: "message
            // 7 hello world" gives ["message", "7", "hello world"].
            String[] command = line.trim().split(" ", 3);
            if (command[0].equals("start")) {
                // start returns a package number, or -1 when the subject is not connected.
                System.out.println("start: package " + subject.start());
            } else if (command[0].equals("stop")) {
                System.out.println("stop: package " + subject.stop());
            } else if (command[0].equals("message") && command.length == 3) {
                // sendMessage takes the text first and the code second; a CODE that is not a
                // number throws NumberFormatException and ends the program.
                System.out.println("message: package " + subject.sendMessage(command[2], Integer.parseInt(command[1])));
            } else if (command[0].equals("xml") && command.length > 1) {
                // Dropping the first four characters of the trimmed line ("xml ") passes the whole
                // document on with its own spaces, rather than only the split parts.
                System.out.println("xml: package " + subject.sendXml(line.trim().substring(4)));
            } else if (command[0].equals("status")) {
                System.out.println("connected " + subject.isConnected() + ", last package sent "
                        + subject.getLastPackageSent() + ", awaiting packages " + subject.getAwaitingPackages());
            } else if (!command[0].isEmpty()) {
                System.out.println("commands: start, stop, message CODE TEXT, xml DOCUMENT, status, close");
            }
        }
        System.out.println("close: package " + subject.closeCommunication());
        // the observer prints the disconnection on its own thread
        disconnected.await(5, TimeUnit.SECONDS);
    }
}
