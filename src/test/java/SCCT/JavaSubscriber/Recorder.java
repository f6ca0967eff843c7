package SCCT.JavaSubscriber;

import static org.junit.Assert.fail;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Observer that records each callback, the connection states as strings and
 * the packages as they are, for the tests to wait on
 */
class Recorder extends SCCT_Observer {

    final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    Recorder() {
        super(false);
    }

    /**
     * Waits for the next callback that is of the given kind, passing over the others
     *
     * @param kind the package class, or String for a connection state
     * @return the callback's package or state
     */
    <T> T next(Class<T> kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Object event;
        while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (kind.isInstance(event)) {
                return kind.cast(event);
            }
        }
        fail("no " + kind.getSimpleName() + " arrived");
        return null;
    }

    @Override
    public void onConnected(SCCT_Subject subject) {
        events.add("connected");
    }

    @Override
    public void onDisconnected(SCCT_Subject subject) {
        events.add("disconnected");
    }

    @Override
    public void analogDataListener(SCCT_AnalogDataPackage adp) {
        events.add(adp);
    }

    @Override
    public void digitalDataListener(SCCT_DigitalDataPackage ddp) {
        events.add(ddp);
    }

    @Override
    public void configurationListener(SCCT_ConfigurationPackage cp) {
        events.add(cp);
    }

    @Override
    public void messageListener(SCCT_MessagePackage ap) {
        events.add(ap);
    }

    @Override
    public void errorListener(SCCT_ErrorPackage errorPackage) {
        events.add(errorPackage);
    }

    @Override
    public void xmlListener(SCCT_XmlPackage xmlPackage) {
        events.add(xmlPackage);
    }
}
