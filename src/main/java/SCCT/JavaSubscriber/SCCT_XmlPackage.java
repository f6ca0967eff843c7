package SCCT.JavaSubscriber;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * This package type is a free form XML swichboard for all kinds of additional ID.
 * Use this if you want to send your own customized Package to the Publishes and
 * deliver that customized information.
 */
public class SCCT_XmlPackage extends SCCT_AbstractDataPackage 
{
	/**
     * The custom xml document to transfer
     */
    private final String customXml;

    /**
     * Creates a new Xml package.
     *
     * @param xml	 The custom xml document to transfer
     */
    public SCCT_XmlPackage(String xml){
        this(xml, 0, "");
    }

    private SCCT_XmlPackage(String customXml, int sourceId, String sourceDescription)
    {
        super((short) 23, 0, sourceDescription);
    	this.customXml = customXml;
    }

    SCCT_XmlPackage(XmlParser parser){
    	super(parser, (short) 23);
    	customXml = parser.readTag("customDocument");
    }

    SCCT_XmlPackage(ByteBuffer buffer)
    {
        super(buffer);
        String c;
        try {
            c = new String(buffer.array(), buffer.position(), buffer.remaining(), "UTF-8");
        } catch (final UnsupportedEncodingException ex) {
            c = "";
        }
        this.customXml = c;
    }

    @Override
    final byte[] serialize(final byte format){
    	ByteBuffer buffer = null;
    	switch(format){
    		case 1: // XML
    			StringBuilder builder = new StringBuilder();
    			super.appendXml(builder);
    			builder.append("<customDocument>").append(customXml).append("</customDocument>");
    			buffer = toByteBuffer(builder);
    			break;
    		case 3: // Binary
    			byte[] text = customXml.getBytes(StandardCharsets.UTF_8);
    			buffer = ByteBuffer.allocate(52 + text.length + getHeaderSize());
    			super.writeHeader(buffer, format);
                buffer.put(text);
    			break;
    	}
   		return scramble(buffer);
    }

    /**
     * @return	The custom transmitted xml document
     */
    public String getCustomXml() 	{ return customXml; }

    @Override
    final void dispatch(SCCT_Observer observer) { observer.xmlListener(this); }
}
