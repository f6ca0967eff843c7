package SCCT.JavaSubscriber;

/**
 * <p>
 * Summary description for SCCT_ErrorPackage
 * </p>
 * <p>
 * Description of SCCT_ErrorPackage
 * </p>
 *
 */
public class SCCT_ErrorPackage extends SCCT_AbstractPackage {

    /**
     * each digit represents the index of the description on the descriptors array and is 
     * used also to identify a specific error
     */
    public static final int ERROR_WRONG_APIKEY = 1,
            ERROR_WRONG_TIMEOUT = 2,
            ERROR_WRONG_TIMESTAMP = 3,
            ERROR_EXPIRED_TIMEOUT = 4,
            ERROR_TRANSMISSION_ERROR = 5,
            ERROR_LOST_CONNECTION = 6,
            ERROR_DESTINATION_UNREACHABLE = 7;
    private static final String[] descriptions = {
        "", // default(empty) case
        "Wrong Api-Key",
        "Wrong Timeout",
        "Wrong timestamp",
        "Expired Timeout",
        "Transmission Error",
        "Lost Connection",
        "Destination Unreachable"
    };
    private final String description;
    private final int errorCode;

    /**
     * Creates an error package object specifying it's error code, the object must be passed as argument to a listener object that 
     * handles the returned error
     * @param errorCode error code used to idendify the error
     */
    SCCT_ErrorPackage(int errorCode) {
        super((short) 1);
        this.errorCode = errorCode;
        if (errorCode < descriptions.length && errorCode >= 0) {
            this.description = descriptions[errorCode];
        } else {
            this.description = "";
        }
    }

    /**
     * Creates an error package object by specifying the xml parser description used to represent the package content
     *
     * @param parser xml parser description representing the given error information
     */
    SCCT_ErrorPackage(XmlParser parser) {
        super(parser, (short) 1);
        description = parser.readTag("reason");
        int temp = 0;
        for (int i = 0; i < descriptions.length; i++) {
            if (description.equals(descriptions[i])) {
                temp = i;
                break;
            }
        }
        this.errorCode = temp;
    }

    @Override
    final byte[] serialize(byte encoding) {
        return null;
    }

    /**
     * Retrieves an explanatory description of the error
     *
     * @return error description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Retrieves the identifier of a specific error, the identifier is used to understand the cause of error and change some things, for 
     * example if ERROR_WRONG_APIKEY or ERROR_WRONG_TIMEOUT is received a possible solution could be to re connect to the server and 
     * use another Api-Key or Timeout
     *
     * @return error code (identifier)
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    final void dispatch(SCCT_Observer o) {
        o.errorListener(this);
    }
}
