package SCCT.JavaSubscriber;

/**
 * <p>
 * Summary description for SCCT_ChannelConfiguration
 * </p>
 * <p>
 * Description of SCCT_ChannelConfiguration
 * </p>
 *
 */
public class SCCT_ChannelConfiguration {

    private final String description, unit;
    private final boolean output;
    private final int channelNumber;
    private final float samplingRate, minValue, maxValue;

    /**
     * Creates a channel configuration class specifying it's description(information)
     * which will be parsed from the xml provided as the argument
     *
     * @param description xml representing this channel's characteristics
     */
    SCCT_ChannelConfiguration(String description) {
        int n;
        try {
            n = Integer.parseInt(XmlParser.findBetween(description, "n=\"", "\""));
        } catch (NumberFormatException e) {
            n = 0;
        }
        channelNumber = n;
        this.description = XmlParser.findTagValue(description, "description");
        this.unit = XmlParser.findTagValue(description, "units");
        this.output = XmlParser.findTagValue(description, "direction").equals("Output");
        // values parsed before a failure are kept, the rest stay 0
        float samplingRatetemp = 0;
        float minValuetemp = 0;
        float maxValuetemp = 0;
        try {
            samplingRatetemp = Float.parseFloat(XmlParser.findTagValue(description, "samplingRate"));
            minValuetemp = Float.parseFloat(XmlParser.findTagValue(description, "minValue"));
            maxValuetemp = Float.parseFloat(XmlParser.findTagValue(description, "maxValue"));
        } catch (NumberFormatException ex) {
        }
        this.samplingRate = samplingRatetemp;
        this.minValue = minValuetemp;
        this.maxValue = maxValuetemp;
    }

    /**
     * Returns the channel description(information) specified in the data server
     *
     * @return channel description(information)
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the type of units used to express the date in the channel, for example Volts, Amperes, Volts RMS etc..
     *
     * @return channel units
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Returns the channel number as it appears on the controller
     *
     * @return channel number
     */
    public int getNChannel() {
        return channelNumber;
    }

    /**
     * Retrieves the sampling rate in Hz used on this channel
     *
     * @return channel's sampling rate;
     */
    public float getSamplingRate() {
        return samplingRate;
    }

    /**
     * Retrieves this channel minimum recording value
     *
     * @return channel minimum value;
     */
    public float getMinValue() {
        return minValue;
    }

    /**
     * Retrieves this channel maximum recording value
     *
     * @return channel maximum value;
     */
    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Specifies if the data server that send's this channel's data and configuration information
     * was configured with an inputing port (infosensory, external sensors...)
     *
     * @return true if the data server was configured with an inputing hardware
     */
    public boolean isInput() {
        return !output;
    }

    /**
     * Specifies if the data server that send's this channel's data and configuration information
     * was configured with an outputing port (cameras, monitors, splitting...)
     *
     * @return true if the data server was configured with an outputing hardware
     */
    public boolean isOutput() {
        return output;
    }
}
