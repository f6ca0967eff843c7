package SCCT.JavaSubscriber;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Calendar;

/**
 * <p>
 * Abstract class used by all data packages (either read from server, sent to
 * server or error)
 * </p>
 *
 */
public abstract class SCCT_AbstractPackage {

    /**
     * server date time
     */
    private final Calendar calendar;
    private int packageNumber;
    private final short packageType;

    /**
     * Returns the server calendar date
     *
     * @return packet date
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Returns the package number
     *
     * @return package number
     */
    public int getPackageNumber() {
        return packageNumber;
    }

    final void setPackageNumber(int number) {
        packageNumber = number;
    }

    final short getPackageType() {
        return packageType;
    }

    /**
     * Creates a package entity specifying it's type
     *
     * @param type type of this package
     */
    SCCT_AbstractPackage(short type) {
        calendar = PackageFactory.utcCalendar();
        packageType = type;
    }

    /**
     * Creates a package entity specifying the byte buffer to retrieve it's
     * information from (used by binary builders and parsers)
     * <p>
     * the package main information array contains all the inforamtion such as
     * unique package id, type, server time..., the rest is the package's
     * subclass explicit information
     * </p>
     *
     * @param buffer package main information array
     */
    SCCT_AbstractPackage(ByteBuffer buffer) {
        packageType = buffer.getShort();
        packageNumber = buffer.getInt();
        calendar = PackageFactory.utcCalendar();
        calendar.set(Calendar.YEAR, buffer.getShort());
        calendar.set(Calendar.MONTH, buffer.get() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, buffer.get());
        calendar.set(Calendar.HOUR_OF_DAY, buffer.get());
        calendar.set(Calendar.MINUTE, buffer.get());
        calendar.set(Calendar.SECOND, buffer.get());
        calendar.set(Calendar.MILLISECOND, buffer.getShort());
        buffer.position(20);
    }

    /**
     * Creates a package entity by specifying the xml parser, used by xml
     * builders and parsers, to retrieve it's information
     *
     * @param reader xml parser, used to retrieve the information
     * @param type type of this package
     */
    SCCT_AbstractPackage(XmlParser reader, short type) {
        packageType = type;
        int pnumber;
        try {
            pnumber = Integer.parseInt(XmlParser.findBetween(reader.xml, "packageNumber=\"", "\">"));
        } catch (NumberFormatException ex) {
            pnumber = -1;
        }
        packageNumber = pnumber;
        calendar = PackageFactory.utcCalendar();
        String timestamp = reader.readTag("timeStamp");
        try {
            calendar.setTime(PackageFactory.dateFormat.parse(timestamp));
        } catch (ParseException ex) {
        }
    }

    abstract byte[] serialize(byte encoding);

    abstract void dispatch(SCCT_Observer o);

    /**
     * Adds the header bytes to the ByteBuffer to be further send to the server
     *
     * @param buffer ByteBuffer containing the data package public information
     * @param encoding encoding used to communicate with the server
     */
    void writeHeader(ByteBuffer buffer, byte encoding) {
        buffer.putInt(buffer.capacity() - 32);
        buffer.putInt(packageNumber);
        buffer.putInt(0);
        buffer.put(encoding);
        buffer.put((byte) 1);
        buffer.position(32);
        if (encoding == 3) {
            buffer.putShort(packageType);
            buffer.putInt(packageNumber);
            Calendar calendar = PackageFactory.utcCalendar();
            buffer.putShort((short) calendar.get(Calendar.YEAR));
            buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
            buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
            buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
            buffer.put((byte) calendar.get(Calendar.MINUTE));
            buffer.put((byte) calendar.get(Calendar.SECOND));
            buffer.putShort((short)calendar.get(Calendar.MILLISECOND));
            buffer.position(52);
        }
    }

    /**
     * Computes the checksum of the payload and scrambles it with a rolling XOR
     * key taken from the length field
     *
     * @param buf ByteBuffer containing the data that must be scrambled
     * @return scrambled byte array returned
     */
    static byte[] scramble(ByteBuffer buf) {
        if (buf == null) {
            return null;
        }
        int sum = 0;
        byte add = (byte) buf.getInt(0);
        byte[] array = buf.array();
        for (int i = 32; i < buf.capacity(); i++) {
            sum += array[i] & 0xFF;
            array[i] = (byte) (array[i] ^ add);
            add++;
        }
        buf.putInt(8, sum);
        return buf.array();
    }

    /**
     * Appends the package main data to the specified StringBuilder object
     *
     * @param xmlInfo StringBuilder to wich the data must be added
     */
    void appendXml(StringBuilder xmlInfo) {
        xmlInfo.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
        xmlInfo.append("<package packageNumber=\"")
                .append(packageNumber)
                .append("\">");
        xmlInfo.append("<packageType>")
                .append(PackageFactory.typeNameOf(packageType))
                .append("</packageType>");
        xmlInfo.append("<timeStamp>")
                .append(PackageFactory.timestamp())
                .append("</timeStamp>");
    }

    /**
     * Adds a terminating package closing tag to the xml StringBuilder provided as an argument, converts the builder to 
     * it's string content and return it as an encoded ByteBuffer to further send it to server
     *
     * @param xmlInfo StringBuilder containing the xml to encode
     * @return encoded xml in the form of a ByteBuffer
     */
    final ByteBuffer toByteBuffer(StringBuilder xmlInfo) {
        xmlInfo.append("</package>");
        byte[] encoded = xmlInfo.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(32 + encoded.length);
        writeHeader(buffer, (byte) 1);
        buffer.put(encoded);
        return buffer;
    }

}
