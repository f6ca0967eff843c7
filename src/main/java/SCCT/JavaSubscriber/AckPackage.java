package SCCT.JavaSubscriber;

import java.nio.ByteBuffer;

/**
 * Internal Package class to create Heartbeat package (ACK) for internal use
 */
final class AckPackage extends SCCT_AbstractPackage {

	AckPackage(short type) {
		super(type);
	}

	@Override
	final byte[] serialize(byte format) {
		ByteBuffer buffer = null;
		switch(format){
			case 1: // XML
				StringBuilder builder = new StringBuilder();
				super.appendXml(builder);
				buffer = toByteBuffer(builder);
				break;
			case 3: // Binary
				buffer = ByteBuffer.allocate(52);
				super.writeHeader(buffer, format);
				break;
		}
		return scramble(buffer);
	}

	@Override
	final void dispatch(SCCT_Observer client) { }

}
