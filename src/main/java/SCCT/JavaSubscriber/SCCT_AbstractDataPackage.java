package SCCT.JavaSubscriber;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Summary description for SCCT_AbstractDataPackage
 * </p>
 * <p>
 * Description of SCCT_AbstractDataPackage
 * </p>
 *
 */
public abstract class SCCT_AbstractDataPackage extends SCCT_AbstractPackage {

    /**
     * TAG string literal used by XmlParser to read and parse xml data
     */
    protected static final String TAG_DESCRIPTION = "description";
    /**
     * unique source identifier
     */
    protected final int sourceId;
    /**
     * source description
     */
    protected final String sourceDescription;

    /**
     * Creates a data package object specifying it's data details
     *
     * @param type type of the data
     * @param sourceId specifies the unique source identifier
     * @param sourceDescription specifies the package's data description
     */
    SCCT_AbstractDataPackage(short type, int sourceId, String sourceDescription) {
        super(type);
        this.sourceId = sourceId;
        this.sourceDescription = sourceDescription;
    }

    /**
     * Creates a data package object specifying the byte array used to store the
     * package main information
     * <p>
     * the array is generally received from the server after a successful
     * request was done on the subscriber end
     * </p>
     *
     * @param buffer main packet information array
     */
    SCCT_AbstractDataPackage(ByteBuffer buffer) {
        super(buffer);
        sourceId = buffer.getInt();
        sourceDescription = PackageFactory.readString(buffer);
    }

    /**
     * Creates a data package object specifying the xml parser description used
     * to represent the package content and the package type
     *
     * @param reader xml parser description representing the package content
     * @param type package type
     */
    SCCT_AbstractDataPackage(XmlParser reader, short type) {
        super(reader, type);
        String source = reader.readTag("source");
        sourceId = XmlParser.findIntValue(source, "id");
        sourceDescription = XmlParser.findTagValue(source, SCCT_AbstractDataPackage.TAG_DESCRIPTION);
    }

    /**
     * Retrieves the size of the source part of the binary header
     * <p>
     * the source part contains the source id, the description length and the
     * description itself
     * </p>
     *
     * @return the source header size in bytes
     */
    final int getHeaderSize() {
        return getSourceDescription().getBytes(StandardCharsets.UTF_8).length + 2 * Integer.SIZE / 8;
    }

    /**
     * Adds the header bytes to the ByteBuffer to be further send to the server
     *
     * @param buffer ByteBuffer containing the data package public information
     * @param encoding encoding used to communicate with the server
     */
    @Override
    final void writeHeader(ByteBuffer buffer, byte encoding) {
        super.writeHeader(buffer, encoding);
        if (encoding == 3) {
            buffer.putInt(sourceId);
            byte[] description = sourceDescription.getBytes(StandardCharsets.UTF_8);
            buffer.putInt(description.length);
            buffer.put(description);
        }
    }

    /**
     * Appends the source content to the specified StringBuilder object
     *
     * @param xmlInfo StringBuilder to wich the data will be added
     */
    @Override
    final void appendXml(StringBuilder xmlInfo) {
        super.appendXml(xmlInfo);
        xmlInfo.append("<source><id>")
                .append(sourceId)
                .append("</id><description>")
                .append(sourceDescription)
                .append("</description></source>");
    }

    /**
     * Returns the unique server source identifier of this package
     *
     * @return package source identifier
     */
    public int getSourceId() {
        return sourceId;
    }

    /**
     * Returns the server source description of this package (source explanatory
     * info)
     *
     * @return package source description
     */
    public String getSourceDescription() {
        return sourceDescription;
    }
}
