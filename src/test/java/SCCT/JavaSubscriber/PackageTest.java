package SCCT.JavaSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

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
        int[] header = new int[8];
        ByteBuffer.wrap(frame).asIntBuffer().get(header);
        Recorder recorder = new Recorder();
        SubscriberClient client = new SubscriberClient(new SCCT_Subject());
        client.addObserver(recorder);
        client.processFrame(header, Arrays.copyOfRange(frame, 32, frame.length));
        return recorder.next(kind);
    }

    @Test
    public void binaryPackageReachesTheObserverWithTheTimeItWasWritten() throws Exception {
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
        ByteBuffer payload = ByteBuffer.allocate(32 + 5);
        payload.putShort((short) 11).putInt(9).putShort((short) 2026).put((byte) 12).put((byte) 17)
                .put((byte) 15).put((byte) 30).put((byte) 45).putShort((short) 500);
        payload.position(20);
        payload.putInt(0).putInt(0).putInt(7).put("hello".getBytes());

        Calendar stamp = PackageFactory.parsePackage(payload.array(), (byte) 3).getCalendar();

        assertEquals(17, stamp.get(Calendar.DAY_OF_MONTH));
        assertEquals(15, stamp.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stamp.get(Calendar.MINUTE));
        assertEquals(500, stamp.get(Calendar.MILLISECOND));
    }
}
