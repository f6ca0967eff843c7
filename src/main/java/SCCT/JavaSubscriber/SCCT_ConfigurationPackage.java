package SCCT.JavaSubscriber;

import java.util.ArrayList;

/**
 * <p>
 * Summary description for SCCT_ConfigurationPackage
 * </p>
 * <p>
 * Description of SCCT_ConfigurationPackage
 * </p>
 *
 */
public class SCCT_ConfigurationPackage extends SCCT_AbstractDataPackage {

    /**
     * configuration's location
     */
    private final SCCT_LocationPackage location;
    private final String deviceName, productType;
    /**
     * all the configured channels
     */
    private final ArrayList<SCCT_ChannelConfiguration> channels;
    /**
     * all the configured digital lines
     */
    private final ArrayList<SCCT_LineConfiguration> lines;

    /**
     * Creates a configuration data package object specifying the xml parser description used
     * to represent this configuration's content
     *
     * @param parser xml parser description representing this package's content
     */
    SCCT_ConfigurationPackage(XmlParser parser) {
        super(parser, (short) 7);
        String locationdes = parser.readTag("location");
        location = new SCCT_LocationPackage(getSourceId(), getSourceDescription(), locationdes);
        location.setPackageNumber(getPackageNumber());
        deviceName = XmlParser.findTagValue(parser.xml, "device");
        productType = XmlParser.findTagValue(parser.xml, "productType");
        String xmlChannels = parser.readTag("channelsConfiguration");
        channels = new ArrayList<>();
        if (xmlChannels.trim().length() > 0) {
            String xmlTempChannels[] = xmlChannels.split("</channel>");
            for (int i = 0; i < xmlTempChannels.length; i++) {
                if (xmlTempChannels[i].trim().length() > 0) {
                    channels.add(new SCCT_ChannelConfiguration(xmlTempChannels[i]));
                }
            }
        }
        String xmlLines = parser.readTag("digitalLinesConfiguration");
        lines = new ArrayList<>();
        if (xmlLines.trim().length() > 0) {
            String xmlTempLines[] = xmlLines.split("</line>");
            for (int i = 0; i < xmlTempLines.length; i++) {
                if (xmlTempLines[i].trim().length() > 0) {
                    lines.add(new SCCT_LineConfiguration(xmlTempLines[i]));
                }
            }
        }
    }

    @Override
    final byte[] serialize(byte encoding) {
        return null;
    }

    /**
     * Returns the location of the server that sent this configuration
     *
     * @return configuration server location
     */
    public SCCT_LocationPackage getLocation() {
        return location;
    }

    /**
     * Returns the number of channels configured on the sevrer
     *
     * @return number of channels configured
     */
    public int getNumberOfChannels() {
        return channels.size();
    }

    /**
     * Returns the number of digital lines configured on the sevrer
     *
     * @return number of digital lines configured
     */
    public int getNumberOfLines() {
        return lines.size();
    }

    /**
     * Returns the channel configuration at the given index
     *
     * @return channel configuration
     */
    public SCCT_ChannelConfiguration getChannelConfiguration(int index) {
        return channels.get(index);
    }

    /**
     * Returns the digital line configuration at the given index
     *
     * @return digital line configuration
     */
    public SCCT_LineConfiguration getLineConfiguration(int index) {
        return lines.get(index);
    }

    /**
     * Retrieves the data server's product type
     *
     * @return data server product type
     */
    public String getProductType() {
        return productType;
    }

    /**
     * Returns the name of the hardware configured on data server
     *
     * @return data server device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    final void dispatch(SCCT_Observer o) {
        o.configurationListener(this);
    }
}
