package SCCT.JavaSubscriber;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;

/**
 * <p>
 * Summary description for SCCT_AnalogDataPackage
 * </p>
 * <p>
 * Description of SCCT_AnalogDataPackage
 * </p>
 *
 */
public class SCCT_AnalogDataPackage extends SCCT_AbstractDataPackage {

    /**
     * analog data information
     */
    private final double data[][];
    /**
     * id of filter used by the packet
     */
    protected final short filterId;

    /**
     * Creates an analog data package object specifying the byte array used to store this package's
     * main information
     * <p>
     * the array is generally received from the server after a successful request was done on the subscriber end
     * </p>
     *
     * @param buffer main packet information array
     */
    SCCT_AnalogDataPackage(ByteBuffer buffer) {
        super(buffer);
        filterId = buffer.getShort(15);
        int channelCount = buffer.getInt();
        int samples = buffer.getInt();
        DoubleBuffer tempBuffer = buffer.asDoubleBuffer();
        if (channelCount < 0 || samples < 0
                || (long) channelCount * samples > tempBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        data = new double[channelCount][samples];
        for (int i = 0; i < channelCount; i++) {
            tempBuffer.get(data[i], 0, samples);
        }
    }

    /**
     * Creates an analog data package object specifying the xml parser description used to represent this package's content
     *
     * @param reader xml parser description representing this packet's content
     */
    SCCT_AnalogDataPackage(XmlParser reader) {
        super(reader, (short) 13);
        filterId = 0;
        int channelCount = reader.readIntTag("channels");
        int sample = reader.readIntTag("samples");
        data = new double[channelCount][sample];
        for (int i = 0; i < channelCount; i++) {
            for (int j = 0; j < sample; j++) {
                data[i][j] = Double.valueOf(reader.readTag("m"));
            }
        }
    }

    /**
     * Returns the number of analog channels that are propagated by the data server
     *
     * @return number of analog channels
     */
    public int getNumOfChannels() {
        return data.length;
    }

    /**
     * Returns the number of analog samples delivered by the server
     *
     * @return number of samples
     */
    public int getSamples() {
        if (getNumOfChannels() <= 0) {
            return 0;
        }
        return data[0].length;
    }

    /**
     * Returns a double matrix with the analog data, one row per channel
     *
     * @return double matrix with the analog channels data
     */
    public double[][] getData() {
        return data;
    }

    /**
     * Returns the id of the filter used on this data package
     *
     * @return filter id
     */
    public short getFilterId() {
        return filterId;
    }

    @Override
    final byte[] serialize(byte encoding) {
        return null;
    }

    @Override
    final void dispatch(SCCT_Observer o) {
        o.analogDataListener(this);
    }
}
