package SCCT.JavaSubscriber;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Factory to create SCCT Packages and others useful informations 
 */
final class PackageFactory
{
	/**
	 * Map with (Package Name) -> (Package Number)
	 */
	private static Map<String, Short> packageTypes;
	static 
	{
	    Map<String, Short> tmp = new HashMap<String, Short>();
	    tmp.put("Configuration",  		(short) 7);
	    tmp.put("Ack",  				(short) 4);
	    tmp.put("AnalogData",  			(short) 13);
	    tmp.put("DigitalData",  		(short) 14);
	    tmp.put("Message",  			(short) 11);
	    tmp.put("CustomXMLData",		(short) 23);
	    tmp.put("AuthenticationFailure",(short) 1);
	    tmp.put("Start",  				(short) 5);
	    tmp.put("Stop",  				(short) 6);
	    tmp.put("Close",  				(short) 3);
	    tmp.put("Open",  				(short) 0);
	    tmp.put("SelectedSourceList",	(short) 8);
	    packageTypes = Collections.unmodifiableMap(tmp);
	}

	/**
	 * Timezone instance of UTC for all timestamps
	 */
	private static TimeZone utcZone = TimeZone.getTimeZone("UTC");
	
	/**
	 * Date format for timestamps
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.UK);
    static { dateFormat.setTimeZone(utcZone); }

	/**
	 * Obtain Package name string from it's number. If package number not correct 
	 * an empty string will be returned
	 * 
	 * @param packageType The package type number
	 * @return The type name or empty string if it's incorrect
	 */
	static String typeNameOf(final short packageType)
	{
		for (Map.Entry<String, Short> entry : packageTypes.entrySet()) 
		{
			if(entry.getValue().equals(packageType))
				return entry.getKey();
		}
		return "";
	}
	
	/**
	 * Obtain current UTC timestamp in format: 'yyyy-MM-dd HH:mm:ss.SSS'. If the date
	 * string is longer than 22 chars, its last char is dropped.
	 * 
	 * @return String with datetimestamp
	 */
	static String timestamp()
	{
		String date = dateFormat.format(new Date());
		if(date.length() > 22) date = date.substring(0,date.length()-1);
		return date;
	}
	
	/**
	 * Return a calendar in UTC format
	 * 
	 * @return Calendar instance
	 */
	static Calendar utcCalendar()
	{
		return Calendar.getInstance(utcZone);
	}

	/**
	 * Read and return a string listed after than current position. If buffer is
	 * empty an empty string will be returned.
	 * 
	 * @param reader ByteBuffer where search the next string 
	 * @return The string if found. Otherwise an empty string
	 */
	static String readString(ByteBuffer reader)
	{
		String read = "";
		final int len = reader.getInt();
		if( len == 0 ) return "";
		try
		{
			read = new String(reader.array(), reader.position(), len, "UTF-8");
			reader.position(reader.position()+len);
		} 
		catch (UnsupportedEncodingException ex) { read = ""; }
		return read;
	}

	/**
	 * Parse from the byte array the correct package and return it. If the content are a 
	 * XML document it will be parsed. In other cases it will used the ByteBuffer
	 * to get one instance. </br>
	 * <b>NOTE:</b> <i>If something is wrong parsing the data (i.e. incorrect xml or 
	 * impossible to read from binary buffer) <code>null</code> will be returned</i>
	 *  
	 * @param packageData	The package data to parse
	 * @param format		The data format of the content: BINARY or XML
	 * @return The parsed package, or <code>null</code> if it is ignored
	 */
	static SCCT_AbstractPackage parsePackage(final byte[] packageData, final byte format)
	{
		SCCT_AbstractPackage packet = null;

		switch(format) {
		case 3: //---------------------------------------------- BINARY format
			final ByteBuffer buffer = ByteBuffer.wrap(packageData);
			switch( buffer.getShort(0) ) {
			case 14:
				packet = new SCCT_DigitalDataPackage(buffer);
				break;
			case 13:
				packet = new SCCT_AnalogDataPackage(buffer);
				break;
			case 23:
				packet = new SCCT_XmlPackage(buffer);
				break;
			case 11:
				packet = new SCCT_MessagePackage(buffer);
				break;
			case 4: break;
			default: break;
			} break;
			
		case 1: // ------------------------------------------------------ XML FORMAT
			// Create a string from byte array using UTF-8 encoding
			String xml;
			try { xml = new String(packageData, "UTF-8"); } 
			catch (final UnsupportedEncodingException e) { return null; }
			
			// Obtain package type
			final XmlParser parser = new XmlParser(xml);
			final String stype = parser.readTag("packageType");

			// If is not a know type, then ignore it
			if(packageTypes.get(stype) == null) break;

			switch( packageTypes.get(stype) ) 
			{
			case 7:
				packet = new SCCT_ConfigurationPackage(parser); 
				break;
			case 11:
				packet = new SCCT_MessagePackage(parser);
				break;
			case 14:
				packet = new SCCT_DigitalDataPackage(parser);
				break;
			case 13:
				packet = new SCCT_AnalogDataPackage(parser);
				break;
			case 23:
				packet = new SCCT_XmlPackage(parser);
				break;
			case 1:
				packet = new SCCT_ErrorPackage(parser);
				break;
			case 4: break;
			}
			break;
		} // Format switch
		
		return packet;
	}

}
