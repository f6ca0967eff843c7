/*
 * Carries a connection-state change to observers: dispatch calls onConnected, onConnecting or
 * onDisconnected with the stored subject, and it never serializes to bytes.
 */
package SCCT.JavaSubscriber;

/**
 * Internal only package for logging states and dispatch key events to Observer
 */
final class ConnectionStatePackage extends SCCT_AbstractPackage {

	enum ConnectionState { CONNECTED, CONNECTION_IN_PROGRESS, DISCONNECTED }

	private ConnectionState state;
	private SCCT_Subject subject;

	ConnectionStatePackage(SCCT_Subject subject, ConnectionState state){
		// Type -1 matches no wire type, and PackageWriter stops its loop when it dequeues a
		// package of this type.
		super((short) -1);
		this.subject = subject;
		this.state = state;
	}

	@Override
	final byte[] serialize(byte format) { return null; }

	@Override
	final void dispatch(SCCT_Observer client) {
		switch(state){
		case CONNECTED: client.onConnected(subject); break;
		case CONNECTION_IN_PROGRESS: client.onConnecting(subject); break;
		case DISCONNECTED: client.onDisconnected(subject); break;
		}
	}
}
