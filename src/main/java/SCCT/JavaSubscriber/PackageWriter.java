/*
 * Drains a blocking queue of packages on its own thread, serializing each in one fixed format and
 * writing it to the socket output. A package of type -1 ends the loop, and a write failure
 * disconnects the owning SocketConnection with a transmission error.
 */
package SCCT.JavaSubscriber;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writer for Socket's output stream. It use blocking I/O so it's necessary 
 * run in a thread.
 */
final class PackageWriter implements Runnable
{
	private final SocketConnection connection;
	private final LinkedBlockingQueue<SCCT_AbstractPackage> queue = new LinkedBlockingQueue<SCCT_AbstractPackage>();
	private byte format;
	private int lastSentNumber;
	/**
	 * Must be set before run starts, since run writes to it directly.
	 */
	OutputStream output;

	public PackageWriter(SocketConnection connection, byte communicationFormat) {
		this.connection = connection;
		this.format = communicationFormat;
	}

	public final void enqueue(final SCCT_AbstractPackage packet) {
		try { queue.put(packet); }
		catch (final InterruptedException e) { e.printStackTrace(); }
	}
	public final int getLastSentNumber(){ return this.lastSentNumber; }
	public final int getPendingCount(){ return this.queue.size(); }

	public final void clear(){ queue.clear(); }

	@Override
	public final void run() {
		while(true) {
			try {
				final SCCT_AbstractPackage packet = queue.take();
				// A connection state package stops the writer
				if( packet.getPackageType() == -1 ) return;
				final byte[] data = packet.serialize(format);
				// Packages that serialize to null are skipped rather than written.
				if( data == null ) continue;
				output.write(data);
				output.flush();
				// Recorded only after flush succeeds, so getLastSentNumber reports the last
				// package fully handed to the stream.
				lastSentNumber = packet.getPackageNumber();
			} 
			catch (final InterruptedException e) { break; } 
			catch (final IOException e) { 
				connection.disconnectWithError(SCCT_ErrorPackage.ERROR_TRANSMISSION_ERROR); 
				break;
			}
		}
	}

}
