package SCCT.JavaSubscriber;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Internal package to send to server the properties of the subscriber with
 * some metadata like security key and subscriber identifier
 *
 */
final class ConnectPackage extends SCCT_AbstractPackage
{
	/**
	 * The security key
	 */
	private final String apiKey;

	/**
	 * The connection timeout
	 */
	private final int timeout;

	/**
	 * Free text for user special identifier of this connection
	 */
	private final String description;

	/**
	 * Whether the source filter is enabled
	 */
	private final boolean sourceFilterEnabled;

	/**
	 * Create a new Subscriber information instance.
	 *
	 * @param apiKey	The security key
	 * @param timeout 	The connection timeout
	 * @param description 		Free text for user special identifier of this connection
	 * @param sourceFilterEnabled Whether the source filter is enabled
	 */
	ConnectPackage(String apiKey, int timeout, String description, boolean sourceFilterEnabled)
	{
		super((short) 0); // It's a connection package
		this.apiKey = apiKey;
		this.timeout = timeout;
		this.description = description;
		this.sourceFilterEnabled = sourceFilterEnabled;
	}
	
	/**
	 * Generates local host IP
	 * @return IP string or empty string if an error occurs
	 */
	private static String localHostAddress(){
		String localhost = "";
		try { localhost = InetAddress.getLocalHost().getHostAddress(); } 
		catch (UnknownHostException e) { /* Nothing to do...*/ }
		return localhost;
	}
	
	/**
	 * Generates a connection Identifier for this client.
	 * 
	 * @return The 9 digits UTC time stamp followed by the digits of a random number
	 */
	private static String connectionId(){
		Random rand = new Random();
		SimpleDateFormat format = new SimpleDateFormat("HHmmssSSS", Locale.UK);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String timestamp = format.format(new Date());
		
		String random = String.valueOf(Math.abs(rand.nextInt() % 1000000));
		while(random.length() < 6) random = "0" + random;
		
		String connectionId = timestamp + random; 
		return connectionId.replace("-", "");
	}

	@Override
	final byte[] serialize(final byte format) {
		final String[] formats = { "", "XML", "", "Binary", "", "" };
		
		//------ XML FORMAT -----------------------------------------
		StringBuilder builder = new StringBuilder();
		super.appendXml(builder);
		builder.append("<API-Key>").append(apiKey).append("</API-Key>");
		builder.append("<dataFormat>").append(formats[format]).append("</dataFormat>");
		builder.append("<timeout>").append(timeout).append("</timeout>");
		builder.append("<description>").append(XmlParser.escape(description)).append("</description>");
		builder.append("<comunicationMode>no buffer</comunicationMode>");
		builder.append("<sourceFilterEnabled>").append(sourceFilterEnabled ? "True" : "False").append("</sourceFilterEnabled>");
		builder.append("<connectionId>").append(connectionId()).append("</connectionId>");
		builder.append("<platform>"); 			builder.append("Java - ").append(System.getProperty("os.name")); builder.append("</platform>");
		builder.append("<SCCT-release>"); 		builder.append("3.0.0"); 				builder.append("</SCCT-release>");
		builder.append("<SCCT-license>"); 		builder.append("Commercial"); 			builder.append("</SCCT-license>");
		builder.append("<IP-address>"); 		builder.append(localHostAddress()); 	builder.append("</IP-address>");
		
		return scramble(toByteBuffer(builder));
	}

	@Override
	final void dispatch(SCCT_Observer client) { }

}
