package SCCT.JavaSubscriber;

/**
 * <p>
 * Summary description for SCCT_LineConfiguration
 * </p>
 * <p>
 * Description of SCCT_LineConfiguration
 * </p>
 *
 */
public class SCCT_LineConfiguration {

    private final String description;
    private final boolean output;
    private final int lineNumber;

    /**
     * Creates a digital line configuration class specifying it's description(information)
     * which will be parsed from the xml provided as the argument
     *
     * @param description xml representing this digital line characteristics
     */
    SCCT_LineConfiguration(String description) {
        int n;
        try {
            n = Integer.parseInt(XmlParser.findBetween(description, "n=\"", "\""));
        } catch (NumberFormatException e) {
            n = 0;
        }
        lineNumber = n;
        this.description = XmlParser.findTagValue(description, "description");
        this.output = XmlParser.findTagValue(description, "direction").equals("Output");
    }

    /**
     * Returns the digital line description(information) specified in the data server
     *
     * @return digital line description(information)
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the number the digital line has in the data server configuration
     *
     * @return digital line number
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Specifies if the data server that send's this digital line data and configuration information
     * was configured with an inputing port (infosensory, external sensors...)
     *
     * @return true if the data server was configured with an inputing hardware
     */
    public boolean isInput() {
        return !output;
    }

    /**
     * Specifies if the data server that send's this digital line data and configuration information
     * was configured with an outputing port (cameras, monitors, splitting...)
     *
     * @return true if the data server was configured with an outputing hardware
     */
    public boolean isOutput() {
        return output;
    }
}
