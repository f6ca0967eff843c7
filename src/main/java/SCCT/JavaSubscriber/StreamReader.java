package SCCT.JavaSubscriber;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Reader for Socket's input stream. It use blocking I/O so it's necessary run
 * in a thread.
 *
 */
final class StreamReader implements Runnable
{
	private final SocketConnection connection;
	private final int[] header = new int[8];
	private InputStream input;
	private byte[] data;

	public StreamReader(SocketConnection connection) {
		this.connection = connection;
	}

	/**
	 * Set new Input stream for this reader.
	 * @param input	The new input stream
	 */
	public final void setInput(final InputStream input) { this.input = input; }

	@Override
	public final void run() {
		try {
			while(true){
				data = readFully(32); // Read header (8 integer values)
				ByteBuffer.wrap(data).asIntBuffer().get(header); // Extract header integers
				final byte[] body = readFully(header[0]); // Read data
				connection.client.processFrame(header, body);
			}
		} catch (Exception e) { connection.disconnectWithError(SCCT_ErrorPackage.ERROR_LOST_CONNECTION); }
	}

	private byte[] readFully(final int size) throws IOException, InterruptedException {
		if( size < 0 ) throw new IOException("Invalid frame length");
		// The buffer grows with the data actually received, up to the announced size
		byte[] read = new byte[Math.min(size, 8192)];
		int readed = 0;
		int count;
		do {
			Thread.sleep(1);
			if( readed == read.length )
				read = Arrays.copyOf(read, (int) Math.min(size, 2L * read.length));
			count = input.read(read, readed, read.length - readed);
			if( count == -1 ) throw new IOException("Impossible read stream buffer");
			readed += count;
		} while( readed < size );
		return read;
	}
}
