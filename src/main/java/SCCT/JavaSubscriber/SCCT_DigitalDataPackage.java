package SCCT.JavaSubscriber;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * <p>
 * Summary description for SCCT_DigitalDataPackage
 * </p>
 * <p>
 * Description of SCCT_DigitalDataPackage
 * </p>
 *
 */
public class SCCT_DigitalDataPackage extends SCCT_AbstractDataPackage {

    private final boolean data[];

    /**
     * Creates a data package object specifying the byte array used to store the package main information
     * <p>
     * the array is generally received from the server after a successful request was done on the subscriber end
     * </p>
     *
     * @param buffer main packet information array
     */
    SCCT_DigitalDataPackage(ByteBuffer buffer) {
        super(buffer);
        int size = buffer.getInt();
        if (size < 0 || size > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        data = new boolean[size];
        for (int i = 0; i < size; i++) {
            data[i] = buffer.get() != 0;
        }
    }

    /**
     * Creates a data package object specifying the xml parser description used to represent the package content
     *
     * @param reader xml parser description representing the package content
     */
    SCCT_DigitalDataPackage(XmlParser reader) {
        super(reader, (short) 14);
        int size = reader.readIntTag("lines");
        data = new boolean[size];
        for (int i = 0; i < size; i++) {
            data[i] = reader.readTag("value").equals("True");
        }
    }

    @Override
    final byte[] serialize(byte encoding) {
        return null;
    }

    /**
     * Retrieves a boolean array with the close state values of the digital lines
     *
     * @return boolean array representing the close state of the digital lines
     */
    public boolean[] getData() {
        return data;
    }

    /**
     * Retrieves the number of digital lines
     *
     * @return number of digital lines
     */
    public int getNumberOfLines() {
        return data.length;
    }

    @Override
    final void dispatch(SCCT_Observer o) {
        o.digitalDataListener(this);
    }
}
