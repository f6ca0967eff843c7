/*
 * Tests of the rules that packages rest on: their time stamps, their binary and XML forms, text
 * escaping and encoding, and the checksum of a frame. Most tests need no server. The helper
 * receive splits a frame that the library serialized into its 32-byte header and its payload. It
 * passes both to SubscriberClient.processFrame with a Recorder attached and returns the first
 * callback of the wanted class. The serialize argument chooses the form, 3 for binary and 1 for
 * XML, the same format values that ScsServer writes.
 */
package SCCT.JavaSubscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import scs.ScsServer;

/**
 * The rules that the packages rest on: their time stamps, their XML form and
 * the frames that carry them
 */
public class PackageTest {

    /**
     * Hands a frame that the library wrote to a client as StreamReader does
     * and returns what reaches the observer
     */
    private static <T> T receive(byte[] frame, Class<T> kind) throws InterruptedException {
        // ByteBuffer reads big-endian by default, so the eight header ints match what
        // ScsServer.readFrame gets with readInt.
        int[] header = new int[8];
        ByteBuffer.wrap(frame).asIntBuffer().get(header);
        Recorder recorder = new Recorder();
        SubscriberClient client = new SubscriberClient(new SCCT_Subject());
        client.addObserver(recorder);
        // Everything after the 32-byte header is the payload.
        client.processFrame(header, Arrays.copyOfRange(frame, 32, frame.length));
        return recorder.next(kind);
    }

    @Test
    public void binaryPackageReachesTheObserverWithTheTimeItWasWritten() throws Exception {
        // The stamp read back must lie between these two readings, which shows it is taken when
        // serialize runs and survives the round trip to the millisecond.
        long before = System.currentTimeMillis();
        byte[] frame = new SCCT_XmlPackage("<a>1</a>").serialize((byte) 3);
        long after = System.currentTimeMillis();

        SCCT_XmlPackage received = receive(frame, SCCT_XmlPackage.class);

        assertEquals("<a>1</a>", received.getCustomXml());
        long written = received.getCalendar().getTimeInMillis();
        assertTrue(written + " not within " + before + ".." + after, written >= before && written <= after);
    }

    @Test
    public void binaryPackageStampedInTheAfternoonKeepsItsDayAndHour() {
        // The payload follows the layout of ScsServer's header: type 11 (a message), package
        // number 9, then 2026-12-17 15:30:45 and 500 ms. Position 20 skips the filter id and
        // padding, then come source id 0, an empty description, code 7 and the text "hello", which
        // makes 20 + 12 + 5 = 37 bytes.
        ByteBuffer payload = ByteBuffer.allocate(32 + 5);
        payload.putShort((short) 11).putInt(9).putShort((short) 2026).put((byte) 12).put((byte) 17)
                .put((byte) 15).put((byte) 30).put((byte) 45).putShort((short) 500);
        payload.position(20);
        payload.putInt(0).putInt(0).putInt(7).put("hello".getBytes());

        Calendar stamp = PackageFactory.parsePackage(payload.array(), (byte) 3).getCalendar();

        // Each field must come back as written, for example hour 15 rather than 3.
        assertEquals(17, stamp.get(Calendar.DAY_OF_MONTH));
        assertEquals(15, stamp.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stamp.get(Calendar.MINUTE));
        assertEquals(500, stamp.get(Calendar.MILLISECOND));
    }

    @Test
    public void xmlFormOfDataPackages() throws Exception {
        // Shared start of both packages; %s takes the package type, and the stamp uses the pattern
        // that ScsServer's STAMP formats.
        String head = "<package packageNumber=\"5\"><packageType>%s</packageType>"
                + "<timeStamp>2026-12-17 15:30:45.50</timeStamp><source><id>3</id><description>Bench</description></source>";
        SCCT_AnalogDataPackage analog = (SCCT_AnalogDataPackage) PackageFactory.parsePackage((String.format(head, "AnalogData")
                + "<channels>2</channels><samples>2</samples>"
                + "<m>1.5</m><m>2</m><m>-3</m><m>4.25</m></package>").getBytes("UTF-8"), (byte) 1);
        assertEquals(5, analog.getPackageNumber());
        assertEquals(3, analog.getSourceId());
        assertEquals("Bench", analog.getSourceDescription());
        assertEquals(15, analog.getCalendar().get(Calendar.HOUR_OF_DAY));
        assertArrayEquals(new double[] {1.5, 2}, analog.getData()[0], 0);
        assertArrayEquals(new double[] {-3, 4.25}, analog.getData()[1], 0);

        SCCT_DigitalDataPackage digital = (SCCT_DigitalDataPackage) PackageFactory.parsePackage((String.format(head, "DigitalData")
                + "<lines>3</lines>"
                + "<value>True</value><value>False</value><value>True</value></package>").getBytes("UTF-8"), (byte) 1);
        assertArrayEquals(new boolean[] {true, false, true}, digital.getData());

        // a tag that is missing leaves the parser where it was
        XmlParser parser = new XmlParser("<m>1</m><m>2</m>");
        // The first call consumes "<m>1</m>", so the later read of m must give the second element.
        parser.readTag("m");
        assertEquals("", parser.readTag("absent"));
        assertEquals("2", parser.readTag("m"));

        // Format 1 sends the message in XML form through processFrame, and the code and text must
        // come back unchanged.
        SCCT_MessagePackage message = receive(new SCCT_MessagePackage("hello", 7).serialize((byte) 1), SCCT_MessagePackage.class);
        assertEquals(7, message.getMessageCode());
        assertEquals("hello", message.getMessage());

        assertEquals("<a>1</a>", receive(new SCCT_XmlPackage("<a>1</a>").serialize((byte) 1), SCCT_XmlPackage.class).getCustomXml());
    }

    @Test
    public void xmlFormEscapesMarkupInMessagesAndTheDescription() throws Exception {
        // A message and a connect package's description both carry "<" and "&". readFrame
        // descrambles the payload and checks its sum, and a standard DOM parser must then return
        // the original text, which it can only do if the markup was escaped.
        byte[][] frames = {new SCCT_MessagePackage("a < b & c", 7).serialize((byte) 1),
            new ConnectPackage("KEY", 8, "a < b & c", false).serialize((byte) 3)};
        String[] tags = {"message", "description"};
        for (int i = 0; i < frames.length; i++) {
            byte[] xml = ScsServer.readFrame(new DataInputStream(new ByteArrayInputStream(frames[i])));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            assertEquals("a < b & c", document.getElementsByTagName(tags[i]).item(0).getTextContent());
        }
    }

    @Test
    public void binaryMessageAndXmlKeepTheirNonAsciiText() throws Exception {
        // Format 3 carries the text in binary form, and the degree sign and accented letters must
        // come back as they were sent.
        SCCT_MessagePackage message = receive(new SCCT_MessagePackage("25 °C café", 7).serialize((byte) 3), SCCT_MessagePackage.class);
        assertEquals(7, message.getMessageCode());
        assertEquals("25 °C café", message.getMessage());

        assertEquals("<a>é</a>", receive(new SCCT_XmlPackage("<a>é</a>").serialize((byte) 3), SCCT_XmlPackage.class).getCustomXml());
    }

    @Test
    public void frameWithAWrongChecksumLosesTheConnection() throws Exception {
        byte[] frame = new SCCT_XmlPackage("<a>1</a>").serialize((byte) 3);
        // Adds 1 to the int at byte 8 of the header, the checksum slot that readFrame compares
        // with the payload's byte sum, so the sum no longer matches.
        ByteBuffer.wrap(frame).putInt(8, ByteBuffer.wrap(frame).getInt(8) + 1);
        // A bare socket plays the server: it accepts the connection, ignores what the subject
        // sends and writes the damaged frame.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            SCCT_Subject subject = new SCCT_Subject();
            Recorder recorder = new Recorder();
            subject.registerObserver(recorder);
            subject.openCommunication("localhost", server.getLocalPort(), "KEY");
            try (Socket socket = server.accept()) {
                OutputStream output = socket.getOutputStream();
                output.write(frame);
                output.flush();

                assertEquals(SCCT_ErrorPackage.ERROR_LOST_CONNECTION, recorder.next(SCCT_ErrorPackage.class).getErrorCode());
                assertEquals("disconnected", recorder.next(String.class));
                // Recorder.next drops the events it passes over, so after the wait the queue must
                // be empty: the XML package in the damaged frame must never be dispatched.
                Thread.sleep(300);
                assertTrue("dispatched after the error: " + recorder.events, recorder.events.isEmpty());
            }
        }
    }
}
