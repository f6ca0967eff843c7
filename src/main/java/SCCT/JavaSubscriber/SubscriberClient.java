/*
 * Links observers, the socket connection and two timers. connect checks its settings and passes a
 * ConnectPackage to SocketConnection, which calls startTimers once the socket opens. Each frame
 * from StreamReader goes through processFrame: it is checked, parsed and queued to every observer.
 * Each frame also restarts the connect timeout, while the heartbeat timer sends an Ack every half
 * timeout.
 */
package SCCT.JavaSubscriber;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

final class SubscriberClient {

	final SCCT_Subject subject;
	final SocketConnection connection = new SocketConnection(this);

	private CopyOnWriteArrayList<SCCT_Observer> observers;
	private ConnectionTimer heartbeatTimer;
	private ConnectionTimer connectTimer;
	private int timeout;

	private static final AckPackage ackPackage = new AckPackage((short) 4);

	public SubscriberClient(SCCT_Subject subject) {
		this.subject = subject;
		this.observers = new CopyOnWriteArrayList<SCCT_Observer>();
		// Mode 1: one-shot connection timeout, mode 0: periodic heartbeat
		this.connectTimer = new ConnectionTimer(this, 1);
		this.heartbeatTimer = new ConnectionTimer(this, 0);
	}

	final void processFrame(int[] header, byte[] data) {
		// The top byte of header[3] is the data format given to PackageFactory; its next byte
		// flags a scrambled body.
		byte format = (byte) (header[3] >> 24);

		// Check package header correctness
		int checksumCalc = 0;
		byte passwordIndex = 0;
		if ((byte) (header[3] >> 16) == 0x01) {
			// Descramble data
			byte password = (byte) header[0];
			for(int i=0; i<header[0]; i++){
				data[i] ^= (password + passwordIndex);
				passwordIndex++;
				checksumCalc += data[i] & 0x000000ff;
			}
		} else { // Calculate checksum
			for(int i=0; i<header[0]; i++){
				checksumCalc += data[i] & 0x000000ff;
			}
		}
		// A checksum mismatch counts as a lost connection, and the frame is dropped without
		// restarting the timeout.
		if( checksumCalc != header[2] ) {
			connection.disconnectWithError(SCCT_ErrorPackage.ERROR_LOST_CONNECTION);
			return;
		}

		final SCCT_AbstractPackage packet = PackageFactory.parsePackage(data, format);
		if( packet != null ) {
			// An error package (type 1) closes the connection before observers receive it.
			if( packet.getPackageType() == 1 )
				connection.disconnect();
			dispatch(packet);
		}

		// Any frame passing the checksum, even one parsed to null, pushes the timeout back.
		connectTimer.restart(timeout);
	}

	final void dispatch(SCCT_AbstractPackage packet) {
		for(SCCT_Observer observer : observers) {
			observer.enqueue(packet);
		}
	}

	final void addObserver(SCCT_Observer observer) {
		if( observers.addIfAbsent(observer) )
			observer.isRegisterd(true);
	}

	final void removeObserver(SCCT_Observer observer) {
		if( observers.remove(observer) )
			observer.isRegisterd(false);
	}

	final boolean isConnected() { return connection.isConnected(); }

	final void connect(String ip, int port, String apiKey, String connectionName,
			int timeout, boolean sourceFilterEnabled) throws IOException {

		if (ip.trim().equals("")) throw new IOException("Empty address");
		// Timeout must exceed 1 so the heartbeat period timeout / 2 is at least 1 second; for
		// example, 10 gives a heartbeat every 5 seconds.
		if (timeout <= 1) throw new IOException("Timeout not correct");
		if (port < 0 || port > 65535) throw new IOException("Wrong port");

		this.timeout = timeout;

		ConnectPackage connectionPackage = new ConnectPackage(apiKey,
				timeout,
				connectionName,
				sourceFilterEnabled);
		connection.connect(ip, port, connectionPackage);
	}

	final void startTimers() 	{
		connectTimer.schedule(timeout);
		heartbeatTimer.schedule(timeout / 2);
	}

	final void stopTimers() 	{
		connectTimer.cancelTask();
		heartbeatTimer.cancelTask();
	}

	final int send(SCCT_AbstractPackage packet) { return connection.send(packet); }

	final void sendHeartbeat() 	{ connection.send(ackPackage); }

	final void onConnectTimeout() { connection.disconnectWithError(SCCT_ErrorPackage.ERROR_EXPIRED_TIMEOUT); }

}
