/*
 * Runs one socket session through a three-value state. connect moves it from 0 to 1 and starts run
 * on a new thread, which opens the socket, wires the reader and writer streams and starts timers.
 * run then moves the state to 2 and launches the reader and writer threads. Either disconnect
 * method resets the state to 0 once and queues a DISCONNECTED package that stops the writer.
 */
package SCCT.JavaSubscriber;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

final class SocketConnection implements Runnable {

	final SubscriberClient client;
	private final StreamReader reader;
	private final PackageWriter writer;

	/**
	 * Next package number for send; reset to 0 on each connect, so numbering restarts per session.
	 */
	private final AtomicInteger sequence = new AtomicInteger(0);
	// 0 = disconnected, 1 = connecting, 2 = connected
	private final AtomicInteger state = new AtomicInteger(0);

	private Socket socket;
	private String ip;
	private int port;

	public SocketConnection(final SubscriberClient client) {
		this.client = client;
		this.writer = new PackageWriter(this, (byte) 3);
		this.reader = new StreamReader(this);
	}

	public final boolean isConnected() {
		return state.get() == 2;
	}

	public final int getLastSentNumber() {
		return writer.getLastSentNumber();
	}

	public final int getPendingCount() {
		return writer.getPendingCount();
	}

	public final void connect(final String ip, final int port,
			final ConnectPackage connectionPackage) throws IOException {
		// compareAndSet lets only one caller leave state 0; a concurrent second call sees 1 or 2
		// and gets an IOException.
		if(state.compareAndSet(0, 1)) {
			client.dispatch(new ConnectionStatePackage(client.subject,
					ConnectionStatePackage.ConnectionState.CONNECTION_IN_PROGRESS));
			this.sequence.set(0);
			this.ip = ip;
			this.port = port;
			this.socket = new Socket();
			// Clearing first drops leftovers from an earlier session, so the connect package is
			// written first.
			writer.clear();
			writer.enqueue(connectionPackage);
			Executors.defaultThreadFactory().newThread(this).start();
		} else if(state.get() == 1) {
			throw new IOException("Connection in progress");
		} else {
			throw new IOException("A connection is already active");
		}
	}

	@Override
	public final void run() {
		final InetAddress serverIP;
		try {
			serverIP = InetAddress.getByName(ip);
		} catch (final UnknownHostException e) {
			disconnectWithError(SCCT_ErrorPackage.ERROR_DESTINATION_UNREACHABLE);
			return;
		}

		try {
			socket.setSoTimeout(0);
			// Connecting waits at most 10000 ms; reads have no socket timeout, and the connect
			// timer restarted per frame handles a silent server instead.
			socket.connect(new InetSocketAddress(serverIP, port), 10000);
			reader.setInput(socket.getInputStream());
			writer.output = socket.getOutputStream();

			client.startTimers();
			// A disconnect while connecting has already ended this connection
			if( !state.compareAndSet(1, 2) ) {
				client.stopTimers();
				return;
			}
			client.dispatch(new ConnectionStatePackage(client.subject,
					ConnectionStatePackage.ConnectionState.CONNECTED));
			// Reader and writer each get their own thread because both block on socket I/O.
			Executors.defaultThreadFactory().newThread(reader).start();
			Executors.defaultThreadFactory().newThread(writer).start();
		} catch (final IOException e) {
			disconnectWithError(SCCT_ErrorPackage.ERROR_DESTINATION_UNREACHABLE);
		}
	}

	public final int send(final SCCT_AbstractPackage packet) {
		// Packages are accepted while still connecting, queued behind the connect package; only
		// state 0 refuses them with -1.
		if( state.get() == 0 ) {
			return -1;
		}
		// getAndIncrement gives each package a distinct, increasing number even when the heartbeat
		// timer and user threads send at once.
		packet.setPackageNumber(sequence.getAndIncrement());
		writer.enqueue(packet);
		return packet.getPackageNumber();
	}

	public final void disconnect() {
		// getAndSet makes this run once per session: a second call, or a race with
		// disconnectWithError, finds 0 and does nothing.
		if(state.getAndSet(0) != 0) {
			final ConnectionStatePackage disconnectedPacket = new ConnectionStatePackage(client.subject,
					ConnectionStatePackage.ConnectionState.DISCONNECTED);
			client.stopTimers();
			client.dispatch(disconnectedPacket);
			writer.clear();
			// Enqueued after clear so the writer takes it next and returns instead of blocking on
			// an empty queue.
			writer.enqueue(disconnectedPacket);
			try {
				socket.close();
			} catch (final IOException e) {
			}
		}
	}

	public final void disconnectWithError(final int error) {
		if(state.getAndSet(0) != 0) {
			final SCCT_ErrorPackage errorPacket = new SCCT_ErrorPackage(error);
			final ConnectionStatePackage disconnectedPacket = new ConnectionStatePackage(client.subject,
					ConnectionStatePackage.ConnectionState.DISCONNECTED);
			client.stopTimers();
			// Observers receive the error before the DISCONNECTED state.
			client.dispatch(errorPacket);
			client.dispatch(disconnectedPacket);
			writer.clear();
			writer.enqueue(disconnectedPacket);
			try {
				socket.close();
			} catch (final IOException e) {
			}
		}
	}
}
