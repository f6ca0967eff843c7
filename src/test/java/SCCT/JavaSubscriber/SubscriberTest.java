/*
 * Integration tests that drive SCCT_Subject and a Recorder against one ScsServer. The server is
 * started once for the class on a free loopback port, serving stubs/configuration.xml and
 * stubs/data.txt with the key "KEY". JUnit makes a new instance for each test, so each test gets
 * its own subject and Recorder. The After method closes any subject still connected. Most tests
 * register the recorder, open the communication and wait on recorder.next, which allows ten
 * seconds in all and discards the events it passes over, so the order of those calls states the
 * order expected. The server's public messages list is read directly to see what it stored.
 */
package SCCT.JavaSubscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scs.ScsServer;

/**
 * Each job of the library, through SCCT_Subject and SCCT_Observer as a
 * program uses them, against the stand-in SCS data server of stubs/
 */
public class SubscriberTest {

    /**
     * Static and shared by every test; port 0 lets the system choose a free port, and closing the
     * socket in stopServer ends the server's accept loop.
     */
    private static ServerSocket socket;
    private static ScsServer server;
    private final SCCT_Subject subject = new SCCT_Subject();
    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void startServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The stub files are resolved against the working directory, so the tests must run from
        // the project root.
        server = new ScsServer(socket, "KEY", Paths.get("stubs/configuration.xml"), Paths.get("stubs/data.txt"));
        // The accept loop blocks, so it runs on its own thread.
        new Thread(server).start();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        socket.close();
    }

    @After
    public void close() {
        // Closes only a subject that is still connected.
        if (subject.isConnected()) {
            subject.closeCommunication();
        }
    }

    /**
     * Opens the communication with the stand-in and waits for its configuration
     */
    private SCCT_ConfigurationPackage open() throws Exception {
        subject.registerObserver(recorder);
        subject.openCommunication("localhost", socket.getLocalPort(), "KEY");
        // The configuration only arrives after the server has accepted the key, so reaching it
        // means the connection is fully open.
        return recorder.next(SCCT_ConfigurationPackage.class);
    }

    @Test
    public void openCommunicationReceivesTheConfiguration() throws Exception {
        SCCT_ConfigurationPackage configuration = open();

        assertTrue(subject.isConnected());
        assertEquals("DAQ-16", configuration.getDeviceName());
        assertEquals("SCS", configuration.getProductType());
        assertEquals(1, configuration.getSourceId());
        assertEquals("Controller", configuration.getSourceDescription());
        assertEquals("Test bench", configuration.getLocation().getDescription());
        assertEquals(-3.7038, configuration.getLocation().getLongitude(), 0);
        assertEquals(2, configuration.getNumberOfChannels());
        // Index 1 is the second channel, and its own number getNChannel is 1 as well.
        SCCT_ChannelConfiguration channel = configuration.getChannelConfiguration(1);
        assertEquals(1, channel.getNChannel());
        assertEquals("Current", channel.getDescription());
        assertEquals("Amperes", channel.getUnit());
        assertEquals(500, channel.getSamplingRate(), 0);
        assertEquals(-5, channel.getMinValue(), 0);
        assertEquals(5, channel.getMaxValue(), 0);
        assertTrue(channel.isInput());
        assertEquals(2, configuration.getNumberOfLines());
        assertEquals("Alarm lamp", configuration.getLineConfiguration(1).getDescription());
        assertTrue(configuration.getLineConfiguration(1).isOutput());
    }

    @Test
    public void wrongApiKeyEndsInAnAuthenticationError() throws Exception {
        subject.registerObserver(recorder);
        subject.openCommunication("localhost", socket.getLocalPort(), "WRONG");

        // The TCP connection succeeds before the key is checked. Because next discards the events
        // it skips, the error package must arrive after "disconnected", or the last wait would
        // fail.
        assertEquals("connected", recorder.next(String.class));
        assertEquals("disconnected", recorder.next(String.class));
        SCCT_ErrorPackage error = recorder.next(SCCT_ErrorPackage.class);
        assertEquals(SCCT_ErrorPackage.ERROR_WRONG_APIKEY, error.getErrorCode());
        assertEquals("Wrong Api-Key", error.getDescription());
        assertFalse(subject.isConnected());
    }

    @Test
    public void startStreamsTheDataUntilStop() throws Exception {
        subject.registerObserver(recorder);
        subject.openCommunication("localhost", socket.getLocalPort(), "KEY");
        // sent while the connection is still in progress
        subject.start();

        // The server repeats the lines of data.txt every 100 ms, and next skips other events, so
        // the analog, digital and message packages only need to come in this order.
        SCCT_AnalogDataPackage analog = recorder.next(SCCT_AnalogDataPackage.class);
        assertEquals(1, analog.getSourceId());
        assertEquals("Controller", analog.getSourceDescription());
        assertEquals(2, analog.getFilterId());
        assertEquals(3, analog.getSamples());
        assertArrayEquals(new double[] {1.5, 2.5, 3.5}, analog.getData()[0], 0);
        assertArrayEquals(new double[] {-1, 0, 1}, analog.getData()[1], 0);
        SCCT_DigitalDataPackage digital = recorder.next(SCCT_DigitalDataPackage.class);
        assertArrayEquals(new boolean[] {true, false, true, true}, digital.getData());
        SCCT_MessagePackage message = recorder.next(SCCT_MessagePackage.class);
        assertEquals(200, message.getMessageCode());
        assertEquals("Acquisition running", message.getMessage());

        subject.stop();
        // The first wait lets packages already in flight arrive before the queue is cleared.
        // Nothing may arrive in the second wait, which would show five more packages if streaming
        // had continued.
        Thread.sleep(500);
        recorder.events.clear();
        Thread.sleep(500);
        assertTrue(recorder.events.toString(), recorder.events.isEmpty());
    }

    @Test
    public void sentMessageIsStoredByTheServer() throws Exception {
        open();
        subject.sendMessage("hello", 7);

        // Polls for up to 100 × 50 ms = 5 s until the server has stored the message as "CODE
        // TEXT".
        for (int i = 0; i < 100 && !server.messages.contains("7 hello"); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.messages.toString(), server.messages.contains("7 hello"));
    }

    @Test
    public void sentXmlComesBackFromTheServer() throws Exception {
        // This observer throws from configurationListener. It is registered before open, so it
        // hears the configuration before the recorder does.
        Recorder faulty = new Recorder() {
            @Override
            public void configurationListener(SCCT_ConfigurationPackage cp) {
                throw new IllegalStateException("a listener's own fault");
            }
        };
        subject.registerObserver(faulty);
        open();
        // The server sends custom XML on to every subscriber, so the subject gets its own XML
        // back.
        subject.sendXml("<a>1</a>");

        assertEquals("<a>1</a>", recorder.next(SCCT_XmlPackage.class).getCustomXml());
        // an observer whose listener threw still hears what follows
        assertEquals("<a>1</a>", faulty.next(SCCT_XmlPackage.class).getCustomXml());
    }

    @Test
    public void closeCommunicationDisconnects() throws Exception {
        // A snapshot of the threads before the test, so that only threads the library starts are
        // checked at the end.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        subject.registerObserver(recorder);
        subject.openCommunication("localhost", socket.getLocalPort(), "KEY");
        // closed while the connection is still in progress
        subject.closeCommunication();
        Thread.sleep(500);
        assertFalse(subject.isConnected());
        // Reads the last event without removing it: after a close during connecting,
        // "disconnected" must be the final callback.
        assertEquals("disconnected", recorder.events.toArray()[recorder.events.size() - 1]);

        open();

        // closeCommunication returns a package number, which is at least 0 while connected.
        assertTrue(subject.closeCommunication() >= 0);

        assertEquals("disconnected", recorder.next(String.class));
        assertFalse(subject.isConnected());
        // After closing, start sends nothing and returns -1.
        assertEquals(-1, subject.start());
        // and no thread of the library is left to keep the program running
        Thread.sleep(1000);
        // Each thread that is new since the snapshot must be a daemon, so it cannot keep the JVM
        // alive.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(thread + " is left", running.contains(thread) || thread.isDaemon());
        }
    }

    @Test
    public void silentServerEndsInExpiredTimeout() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            subject.registerObserver(recorder);
            // The listening socket accepts through its backlog but never reads or replies. The
            // last argument, 2, is the smallest timeout the refusal table shows to be accepted,
            // and the error must come once it expires.
            subject.openCommunication("localhost", silent.getLocalPort(), "KEY", "test", 2);

            assertEquals(SCCT_ErrorPackage.ERROR_EXPIRED_TIMEOUT, recorder.next(SCCT_ErrorPackage.class).getErrorCode());
            assertEquals("disconnected", recorder.next(String.class));
        }
        // the callback comes before the old connection has finished closing
        Thread.sleep(500);
        // The same subject must open again and carry XML both ways after the timeout.
        open();
        subject.sendXml("<a>1</a>");

        assertEquals("<a>1</a>", recorder.next(SCCT_XmlPackage.class).getCustomXml());
    }

    @Test
    public void connectRefusesWrongArgumentsAndReportsAnUnreachableServer() throws Exception {
        subject.registerObserver(recorder);
        // Each row holds an address, port, timeout and the expected exception message: an empty
        // address, a timeout of 1 and port 65536 are each refused at once.
        String[][] refusals = {{"", "5000", "8", "Empty address"}, {"localhost", "5000", "1", "Timeout not correct"},
            {"localhost", "65536", "8", "Wrong port"}};
        for (String[] refusal : refusals) {
            try {
                subject.openCommunication(refusal[0], Integer.parseInt(refusal[1]), "KEY", "test", Integer.parseInt(refusal[2]));
                fail("accepted " + String.join(" ", refusal));
            } catch (IOException e) {
                assertEquals(refusal[3], e.getMessage());
            }
        }
        // Binding and then closing the socket yields a port that nothing listens on. That failure
        // is reported asynchronously as an error package, not as an exception.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        closed.close();

        subject.openCommunication("localhost", closed.getLocalPort(), "KEY");

        assertEquals(SCCT_ErrorPackage.ERROR_DESTINATION_UNREACHABLE, recorder.next(SCCT_ErrorPackage.class).getErrorCode());
    }

    @Test
    public void unregisteredObserverHearsNothingMore() throws Exception {
        Recorder other = new Recorder();
        // other is registered before open adds the recorder, so both hear the configuration.
        subject.registerObserver(other);
        open();
        other.next(SCCT_ConfigurationPackage.class);

        // The recorder is unregistered and cleared before start, so the analog package reaching
        // other shows that data flows while the recorder hears nothing.
        subject.unregisterObserver(recorder);
        recorder.events.clear();
        subject.start();

        other.next(SCCT_AnalogDataPackage.class);
        assertTrue(recorder.events.toString(), recorder.events.isEmpty());
    }
}
