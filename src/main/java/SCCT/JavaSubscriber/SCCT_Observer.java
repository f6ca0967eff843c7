package SCCT.JavaSubscriber;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * <p>
 * Observer object which can be registered(interested) in listening to the
 * Subject object's events
 * </p>
 * <p>
 * This object must be registered on a Subject using the
 * {@link SCCT.JavaSubscriber.SCCT_Subject#registerObserver(SCCT.JavaSubscriber.SCCT_Observer)}
 * method to do so the hierarchy of notifications to be correct
 * </p>
 *
 * <p>
 * Each observer contains a local FIFO manner queue which fetches objects and
 * dispaches them to the correct listener method from a single listener thread
 * </p>
 *
 */
public abstract class SCCT_Observer {

    private final LinkedBlockingQueue<SCCT_AbstractPackage> queue;
    private Thread thread;
    private final boolean guiThread;

    /**
     * Creates an Observer object that dispatches it's listener method calls
     * on the Swing Event Dispatch Thread
     * <p>
     * this dispatch mode is equivalent to calling the constructor (boolean)
     * passing true to it</p>
     */
    public SCCT_Observer() {
        this.queue = new LinkedBlockingQueue<>();
        this.guiThread = true;
    }

    /**
     * Creates an Observer object stating whether the listener methods calls
     * must be dispatched using the Swing EDT thread or the observer's own thread
     *
     * @param guiThread if true this obvserver listener methods calls will be
     * dispatched using the Swing Event Dispatch Thread, if false using the
     * observer's separate thread
     */
    public SCCT_Observer(boolean guiThread) {
        this.queue = new LinkedBlockingQueue<>();
        this.guiThread = guiThread;
    }

    /**
     * Retrieves an approximate number of packages waiting to be dispatched
     *
     * @return number of waiting packages
     */
    public int getAwaitingPackages() {
        return queue.size();
    }

    /**
     * Called when the subject a observer is registered to connects
     * to the data server
     *
     * @param subject The subject invoking the method
     */
    public void onConnected(SCCT_Subject subject) {
    }

    /**
     * Called when the subject a observer is registered disconnects from the
     * data server
     *
     * @param subject The subject invoking the method
     */
    public void onDisconnected(SCCT_Subject subject) {
    }

    /**
     * Called when the subject a observer is registered is on the connecting
     * data server state
     *
     * @param subject The subject invoking the method
     */
    public void onConnecting(SCCT_Subject subject) {
    }

    /**
     * Is called whenever Analog Data arrives as an SCCT_AnalogDataPackage if
     * this observer has been registeres to listen for objects of type
     * SCCT_AnalogDataPackage
     * <p>
     * Note: Can be invoked from the EDT thread</p>
     *
     * @param adp Analog Data object
     */
    public void analogDataListener(SCCT_AnalogDataPackage adp) {
    }

    /**
     * Is called whenever Digital Data arrives as an SCCT_DigitalDataPackage if
     * this observer has been registeres to listen for objects of type
     * SCCT_DigitalDataPackage
     * <p>
     * Note: Can be invoked from the EDT thread</p>
     *
     * @param ddp Digital Data object
     */
    public void digitalDataListener(SCCT_DigitalDataPackage ddp) {
    }

    /**
     * Is called whenever configuration data arrives as an
     * SCCT_ConfigurationPackage if this observer has been registeres to listen
     * for objects of type SCCT_ConfigurationPackage
     * <p>
     * Note: Can be invoked from the EDT thread</p>
     *
     * @param cp configuration object
     */
    public void configurationListener(SCCT_ConfigurationPackage cp) {
    }

    /**
     * Is called whenever a message arrives as an SCCT_MessagePackage if this
     * observer has been registeres to listen for objects of type
     * SCCT_MessagePackage
     * <p>
     * Note: Can be invoked from the EDT thread</p>
     *
     * @param ap message object
     */
    public void messageListener(SCCT_MessagePackage ap) {
    }

    /**
     * Is called whenever an error data arrives as an SCCT_ErrorPackage if this
     * observer has been registeres to listen for objects of type
     * SCCT_ErrorPackage
     * <p>
     * Note: Can be invoked from the EDT thread</p>
     *
     * @param errorPackage error object
     */
    public void errorListener(SCCT_ErrorPackage errorPackage) {
    }

    /**
     * Is called whenever user defined xml data arrives as an SCCT_XmlPackage if
     * this observer has been registeres to listen for objects of type
     * SCCT_XmlPackage
     * <p>
     * Note: Can be invoked from the EDT thread</p>
     *
     * @param xmlPackage xml object
     */
    public void xmlListener(SCCT_XmlPackage xmlPackage) {
    }

    /**
     * Is notified from the observable that it has been registered or
     * unregistered; starts the dispatch thread or stops it and clears the queue
     *
     * @param isRegistered true if registered, false if unregistered
     */
    protected void isRegisterd(final boolean isRegistered) {
        if (isRegistered) {
            thread = new Thread(this.guiThread ? new SwingDispatchLoop() : new DirectDispatchLoop());
            thread.setDaemon(true);
            thread.start();
        } else {
            thread.interrupt();
            queue.clear();
        }
    }

    /**
     * Queues a SCCT_AbstractPackage object to be dispatched
     * to the appropriate listener of this observer
     *
     * @param packet the package containing the specific data
     */
    final void enqueue(SCCT_AbstractPackage packet) {
        queue.add(packet);
    }

    /**
     * Unsafe method containing an approximate results about whether the
     * LinkedBlockingQueue is free of pending SCCT_AbstractPackage objects to
     * dispatch
     *
     * @return true if the queue is approximately free
     */
    protected boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Thread class that takes a SCCT_AbstractPackage and dispatches it on the
     * EDT thread, waiting for the listener to finish
     */
    final class SwingDispatchLoop implements Runnable {

        @Override
        public final void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    final SCCT_AbstractPackage packet = queue.take();
                    SwingUtilities.invokeAndWait(new SwingDispatchTask(packet));
                } catch (InterruptedException ex) {
                    break;
                } catch (InvocationTargetException ex) {
                    Logger.getLogger(SCCT_Observer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        final class SwingDispatchTask implements Runnable {

            private SCCT_AbstractPackage packet;

            SwingDispatchTask(SCCT_AbstractPackage packet) {
                this.packet = packet;
            }

            @Override
            public final void run() {
                packet.dispatch(SCCT_Observer.this);
            }
        }
    }

    /**
     * Thread class that takes a SCCT_AbstractPackage and dispatches it
     * directly on this thread
     */
    final class DirectDispatchLoop implements Runnable {

        @Override
        public final void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    SCCT_AbstractPackage packet = queue.take();
                    packet.dispatch(SCCT_Observer.this);
                } catch (InterruptedException ex) {
                    break;
                } catch (RuntimeException ex) {
                    Logger.getLogger(SCCT_Observer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
