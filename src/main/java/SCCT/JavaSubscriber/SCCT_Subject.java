package SCCT.JavaSubscriber;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

    /**
     * <p>
     * This class is used in order to have access through the network to the
     * Server
     * </p>
     * <p>
     * Basic usage is with the default constructor, then register desired
     * Listeners (see detailed Listener documentation) then open the data
     * communication with one of the open methods.
     * </p>
     * <p>
     * After data communication is started it can be stopped or resumed using the
     * start or stop methods to stop or continue data communication.
     * </p>
     * <p>
     * At last close the communication, exchanges such as sending messages or
     * xml can be done at a while.
     *
     */
public class SCCT_Subject {

    /**
     * The connection with the Server
     *
     */
    private final SubscriberClient connection;

    /**
     * Singleton used for creating the instance of the Observable
     *
     */
    static final class InstanceHolder {

        public static final SCCT_Subject instance = new SCCT_Subject();
    }

    /**
     * Used in case of Singleton Get an Instance of This Object
     *
     * @return SCS Instance
     */
    public static SCCT_Subject getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A SCCT Description
     *
     */
    private String subscriberDescription;
    /**
     * Timeout
     *
     */
    private int timeout;

    /**
     * If set to true the connection is valid
     *
     */
    private boolean connected;

    /**
     * <p>
     * Normal Constructor, Creates a connection with the Server. The connection
     * is not initiated though before calling one of the openCommunication methods.
     * </p>
     *
     */
    public SCCT_Subject() {
        timeout = 8;
        connected = false;
        connection = new SubscriberClient(this);

        try {
            subscriberDescription = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            subscriberDescription = "";
        }
    }

    /**
     * Must be called to register listener for an SCCT_Observer, should be
     * called before calling any of the open methods. A valid SCCT_Observer
     * must be registered
     *
     * @param o
     */
    public void registerObserver(SCCT_Observer o) {
        connection.addObserver(o);
    }

    /**
     * Unregister a SCCT_Observer from the current SCS
     *
     * @param o The SCCT_Observer to be unregistered
     */
    public void unregisterObserver(SCCT_Observer o) {
        connection.removeObserver(o);
    }

    /**
     * Each SCCT Client can also have A description
     *
     * @return The SCCT Description
     */
    public String getSubscriberDescription() {
        return subscriberDescription;
    }

    /**
     * Set A SCCT Description
     *
     * @param subscriberDescription Description
     */
    public void setSubscriberDescription(String subscriberDescription) {
        this.subscriberDescription = subscriberDescription;
    }

    /**
     * Getting the timeout used for sending data
     *
     * @return The timeout used for sending data
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Setting the timeout used when opening the communication
     *
     * @param timeout Timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * In case of getting packages and needing to replay if there is a problem
     * The returned number is the last package number successfully sent to the
     * Observer If the package is not successfully Sent the number will not
     * increase
     *
     * @return Package Number
     */
    public int getLastPackageSent() {
        return connection.connection.getLastSentNumber();
    }

    /**
     * Number of packages that are currently waiting in queue to be sent to SCS
     *
     * @return Awaiting Packages
     */
    public int getAwaitingPackages() {
        return connection.connection.getPendingCount();
    }

    /**
     * Used to open the connection
     *
     * @param server_ip
     * @param server_port
     * @param apiKey
     * @param subscriberDescription
     * @param timeout
     * @param sourceFilterEnabled
     * @throws IOException In case of Network Error
     */
    private void connect(String server_ip, int server_port, String apiKey,
                         String subscriberDescription, int timeout, boolean sourceFilterEnabled) throws IOException {
        connection.connect(server_ip, server_port, apiKey, subscriberDescription, timeout, sourceFilterEnabled);
    }

    /**
     * Open the connection - The configured timeout is used
     *
     * @param address SCS IP
     * @param port SCS Port
     * @param APIKey Auth Key
     * @param description Subscriber's description
     * @throws IOException In case of Network Error
     */
    public void openCommunication(String address, int port, String APIKey, String description) throws IOException {
        connect(address, port, APIKey, description, timeout, false);
    }

    /**
     * Open the connection
     *
     * @param address SCS IP
     * @param port SCS Port
     * @param APIKey Auth Key
     * @param description Subscriber's description
     * @param timeout Timeout till connection times out
     * @throws IOException In case of Network Error
     */
    public void openCommunication(String address, int port, String APIKey, String description, int timeout) throws IOException {
        connect(address, port, APIKey, description, timeout, false);
    }

    /**
     * Open the connection - The configured timeout and subscriber description
     * are used
     *
     * @param address SCS IP
     * @param port SCS Port
     * @param APIKey Auth Key
     * @throws IOException In case of Network Error
     */
    public void openCommunication(String address, int port, String APIKey) throws IOException {
        connect(address, port, APIKey, subscriberDescription, timeout, false);
    }

    /**
     * Starts the data acquisition by the SCS
     *
     * @return Package Number
     */
    public int start() {
        return connection.send(new AckPackage((short) 5));
    }

    /**
     * Stops the data acquisition by the SCS
     *
     * @return Package Number
     */
    public int stop() {
        return connection.send(new AckPackage((short) 6));
    }

    /**
     * Sends a message to SCS. The message will be stored on SCS side for later use
     *
     * @param message The message to be sent
     * @param code
     * @return Package Number
     */
    public int sendMessage(String message, int code) {
        return sendMessage(new SCCT_MessagePackage(message, code));
    }

    /**
     * Sends a message to SCS. The message will be stored on SCS side for later use
     *
     * @param messagePackage The message to be sent
     * @return The Package Number that can be later used for re-sending if there
     * is a problem
     */
    public int sendMessage(SCCT_MessagePackage messagePackage) {
        return connection.send(messagePackage);
    }

    /**
     * This causes the SCS to send an object to all Observers
     *
     * @param xml the xml to send
     * @return The Package Number that can be later used for re-sending if there
     * is a problem
     */
    public int sendXml(String xml) {
        return sendXml(new SCCT_XmlPackage(xml));
    }

    /**
     * This causes the SCS to send an object to all Observers
     *
     * @param xmlPackage the object to send
     * @return The Package Number that can be later used for re-sending if there
     * is a problem
     */
    public int sendXml(SCCT_XmlPackage xmlPackage) {
        return connection.send(xmlPackage);
    }

    /**
     * Closes the connection - Nothing can be send after calling this method
     *
     * @return The Package Number that can be later used for re-sending if there
     * is a problem
     */
    public int closeCommunication() {
        int retVal = connection.send(new AckPackage((short) 3));
        connection.connection.disconnect();
        return retVal;
    }

    /**
     * To be used for quick check whether connection is set properly
     *
     * @return True if connected
     */
    public boolean isConnected() {
        return connection.isConnected();
    }

}
