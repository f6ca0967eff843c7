package SCCT.JavaSubscriber;

/**
 * XML Parser implementation for SCCT packages. Search and read XML valid tags.
 *
 */
final class XmlParser
{
	/**
	 * The XML document to parse
	 */
	String xml;
	
	/**
	 * Actual search string position
	 */
	private int searchPos, endPos;

	/**
	 * Create a new parser instance
	 * 
	 * @param xml	The xml Document to parse
	 */
	XmlParser(final String xml)
	{
		this.xml = xml;
		this.searchPos = 0; // Search pos
		this.endPos = 0; // End pos
	}

    /**
     * Read tag inside actual position. And increase current reading position
     *
     * @param tag	Tag to search inside XML
     * @return	XML tag string data. if fails empty string.
     */
    final String readTag(String tag)
    {
        String result = null;

        // Search string <tagName>...</tagName>
        final int tagPos = xml.indexOf("<" + tag + ">", searchPos);
        if(tagPos >= 0) { // Tag founded
        	searchPos = tagPos + tag.length() + 2;
        	endPos = xml.indexOf("</" + tag + ">", searchPos); // end tag
	        if(endPos >= 0) { // Tag closing founded
	        	// Extract XML value
	        	result = xml.substring(searchPos, endPos);
	        	searchPos = endPos; // Set initial position
	        }
        }
        if( result == null ) result = "";
        return result;
    }

    /**
     * Search the given tag and int not found returns empty string
     * 
     * @param xml	Xml document to parse
     * @param tag	XML tag to find
     * @return	Value of the tag or empty string if something going wrong
     */
	static String findTagValue(final String xml, final String tag) 
	{
		return findBetween(xml, "<" + tag + ">", "</" + tag + ">");
	}
	
	/**
	 * Search two clues string and return the value before localized. If something 
	 * goin wrong or not found empty string will be returned.
	 *
	 * @param xml			Xml document to find
	 * @param firstClue		Reference clue string
	 * @param secondClue	Next reference string 
	 * @return 		The string inside the two clue strings. If fails empty String.
	 */
	static String findBetween(final String xml, final String firstClue, final String secondClue)
	{
		String result = null;
        // Search string <tagName>...</tagName>
        int searchIndex = xml.indexOf(firstClue);
        if(searchIndex >= 0) { // Tag founded
        	final int index = searchIndex + firstClue.length();
        	searchIndex = xml.indexOf(secondClue, index);
            if(searchIndex >= 0) { // Tag closing founded
            	// Extract XML tag value
            	result = xml.substring(index, searchIndex);
            }
        }
        if( result == null ) result = "";
        
		return result;
	}
	
	/**
	 * Escape the characters that XML reserves for its markup, so the text can
	 * stand inside a tag
	 *
	 * @param text	Text to put inside an XML tag, null written as "null" like StringBuilder does
	 * @return	The text with &amp;amp;, &amp;lt; and &amp;gt; in place of &amp;, &lt; and &gt;
	 */
	static String escape(final String text)
	{
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Like {@link #readTag(String)} but convert tag Value to integer.
	 * If something is wrong reading/parsing tag <code>-1</code> will be returned
	 * 
	 * @param tagName	Tag to search inside XML
	 * @return	The extracted integer tag value. If fails <code>-1</code>.
	 */
	final int readIntTag(String tagName)
	{
		String v;
		try 
		{
			if( (v = readTag(tagName)) == null) return -1;
			return Integer.parseInt(v);
		} 
		catch(final NumberFormatException nfe) { return -1; }

	}
	
	/**
	 * Like {@link #findTagValue(String, String)} but convert tag Value to integer. 
	 * If something is wrong reading/parsing tag <code>-1</code> will be returned
	 * 
	 * @param xml		Xml document to parse
	 * @param tagName 	Tag to search inside XML
	 * @return		The extracted integer tag value. If fails <code>-1</code>.
	 */
	static int findIntValue(final String xml, final String tagName)
	{
		String v;
		try 
		{
			if( (v = findTagValue(xml, tagName)) == null) return -1;
			return Integer.parseInt(v);
		} 
		catch(final NumberFormatException nfe) { return -1; }
	}
	
}
