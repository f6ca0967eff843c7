package SCCT.JavaSubscriber;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Summary description for SCCT_MessagePackage
 * </p>
 * <p>
 * Description of SCCT_MessagePackage
 * </p>
 *
 */
public class SCCT_MessagePackage extends SCCT_AbstractDataPackage {

    /**
     * the message itself, as a string format, and it's code
     */
    private final String message;
    private final int code;

    /**
     * Creates a message object specifying the message string and it's correspoding code
     * @param message
     * @param code 
     */
    public SCCT_MessagePackage(String message, int code) {
        this(code, message, 0, "");
    }

    /**
     * Creates a message object by specifying it's message string and code and data source description
     * 
     * @param code code representing the specific message
     * @param message user comment, sent to the server to be logged
     * @param sourceId unused, the source id is always 0
     * @param sourceDescription source id description
     */
    private SCCT_MessagePackage(int code, String message, int sourceId, String sourceDescription) {
        super((short) 11, 0, sourceDescription);
        this.code = code;
        this.message = message;
    }

    /**
     * Creates a message package by specifying the binary byte array used to describe the package contnet
     *
     * @param buffer binary byte array description representing the given message
     */
    SCCT_MessagePackage(ByteBuffer buffer) {
        super(buffer);
        code = buffer.getInt();
        String tempMessage;
        try {
            tempMessage = new String(buffer.array(), buffer.position(), buffer.remaining(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            tempMessage = "";
        }
        message = tempMessage;
    }

    /**
     * Creates a message package by specifying the xml parser used to represent the package content
     *
     * @param reader xml parser description representing the given message(also format understandable by humans)
     */
    SCCT_MessagePackage(XmlParser reader) {
        super(reader, (short) 11);
        code = reader.readIntTag("code");
        message = reader.readTag("message");
    }

    @Override
    final byte[] serialize(byte encoding) {
        ByteBuffer buffer = null;
        switch (encoding) {
            case 3:
                byte[] text = message.getBytes(StandardCharsets.UTF_8);
                buffer = ByteBuffer.allocate(56 + text.length + getHeaderSize());
                super.writeHeader(buffer, encoding);
                buffer.putInt(code);
                buffer.put(text);
                break;
            case 1:
                StringBuilder xmlInfo = new StringBuilder();
                super.appendXml(xmlInfo);
                xmlInfo.append("<code>")
                        .append(code)
                        .append("</code>");
                xmlInfo.append("<message>")
                        .append(XmlParser.escape(message))
                        .append("</message>");
                buffer = toByteBuffer(xmlInfo);
                break;
        }
        return scramble(buffer);
    }

    /**
     * Returns the description of the message as a String
     * 
     * @return message description
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the message code representing a specific situation or representation
     * 
     * @return message code
     */
    public int getMessageCode() {
        return code;
    }

    @Override
    final void dispatch(SCCT_Observer o) {
        o.messageListener(this);
    }
}
