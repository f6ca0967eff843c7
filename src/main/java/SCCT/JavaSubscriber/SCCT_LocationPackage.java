package SCCT.JavaSubscriber;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Summary description for SCCT_LocationPackage
 * </p>
 * <p>
 * Description of SCCT_LocationPackage
 * </p>
 *
 */
public class SCCT_LocationPackage extends SCCT_AbstractDataPackage {

    private final String description;
    private final double latitude, longitude, elevation;

    /**
     * Creates a location object specifying it's details
     * @param latitude 
     * @param longitude
     * @param elevation 
     * @param description 
     */
    public SCCT_LocationPackage(double latitude, double longitude, double elevation, String description) {
        super((short) 10, 0, "");
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
        this.description = description;
    }

    /**
     * Retrieves a brief description of the location (can be geographic or related to the experiment or both)
     * 
     * @return location brief description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Retrieves the geographic latitude value
     * 
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Retrieves the geographic longitude value
     * 
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Retrieves the geographic elevation value
     * 
     * @return elevation
     */
    public double getElevation() {
        return elevation;
    }

    /**
     * Reads the data from the location xml and fills the fields with the corresponding values
     * 
     * @param locationXml location xml containing the data
     */
    SCCT_LocationPackage(int sourceId, String sourceDescription, String locationXml) {
        super((short) 10, sourceId, sourceDescription);
        this.description = XmlParser.findTagValue(locationXml, "description");
        double lat_temp, lon_temp, ele_temp;
        try {
            lat_temp = Double.parseDouble(XmlParser.findTagValue(locationXml, "lat"));
            lon_temp = Double.parseDouble(XmlParser.findTagValue(locationXml, "lon"));
            ele_temp = Double.parseDouble(XmlParser.findTagValue(locationXml, "ele"));
        } catch (NumberFormatException ex) {
            lat_temp = 0;
            lon_temp = 0;
            ele_temp = 0;
        }
        this.latitude = lat_temp;
        this.longitude = lon_temp;
        this.elevation = ele_temp;
    }

    /**
     * Serializes the package into a binary byte array format
     * 
     * @param encoding byte specifying the encoding type used to encode the package
     * @return the binary encoded byte array, or null for other encodings
     */
    @Override
    final byte[] serialize(byte encoding) {
        ByteBuffer buffer = null;
        switch (encoding) {
            case 3:
                byte[] text = description.getBytes(StandardCharsets.UTF_8);
                buffer = ByteBuffer.allocate(56 + text.length + getHeaderSize() + 28);
                super.writeHeader(buffer, encoding);
                buffer.putInt(text.length);
                buffer.put(text);
                buffer.putDouble(latitude);
                buffer.putDouble(longitude);
                buffer.putDouble(elevation);
                break;
        }
        return scramble(buffer);
    }

    /**
     * Does nothing as the location need not to be dispatched to the user
     * 
     * @param o observer
     */
    @Override
    final void dispatch(SCCT_Observer o) {
    }
}
