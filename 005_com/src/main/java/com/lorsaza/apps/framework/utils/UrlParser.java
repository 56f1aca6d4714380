package com.lorsaza.apps.framework.utils;

import org.apache.log4j.Category;

public class UrlParser {

	// Logger of this class
	static private Category logcat = Category.getInstance(UrlParser.class);
	
	private final static String HOST_START_MARK = "://";
	private final static String PORT_START_MARK = ":";
	private final static String URI_PREFIX_START_MARK = "/";
	private final static String URI_SUFFIX_START_MARK = "//";
	private final static String ASTRERISK_MARK = "*";
	private final static String QUESTION_MARK = "?";

	
	/**
	 * Key [0] Host part of the url, without port 
	 * Key [1] Uri prefix: up to '//' when the uri contains '//' and '?', otherwise up to the first '*' (or '*' when there is no uri) 
	 * Key [2] Uri part right of Key[1], up to '?'. In special case, '/' is prepended to it.
	 * Key [3] Parameter list in matching uri string. A trailing '*' is appended for wildcard matching in the standard case.
	 */
	public static String[] getKeyFromUrl(String url) {
		String[] key = new String[4]; // value of each part
		int currParseIndex = 0; // index pointer for parsing url string

		// get key[0]: 
		// Host String or equivalent
		url = url.trim();
		// Without "://" the host is read from the start of the string.
		int uriStartIndex = url.indexOf(HOST_START_MARK, currParseIndex);
		if (uriStartIndex != -1)
			currParseIndex = uriStartIndex + HOST_START_MARK.length();
		int slashIndex = url.indexOf(URI_PREFIX_START_MARK, currParseIndex);
		if (slashIndex == -1) // no '/' exists in uri string
			slashIndex = url.length();
		int portStartPos = url.indexOf(PORT_START_MARK, currParseIndex);
		// A ':' after the first '/' is not a port. In "h/a:b" the host is "h".
		boolean hasPort = (portStartPos != -1 && portStartPos < slashIndex);
		key[0] = hasPort ? url.substring(currParseIndex, portStartPos) : url.substring(currParseIndex, slashIndex); 
		currParseIndex = slashIndex;
		
		// get key[1].key[2].key[3]
		// CASE A: uri/query string contains '//' and '?'
		int slashAndQuestionPos = url.indexOf(URI_PREFIX_START_MARK,currParseIndex);
		String uriString = slashAndQuestionPos == -1 ? "": url.substring(slashAndQuestionPos);
		// Case A needs "//" followed later by '?' in the uri. Anything else falls through to
		// case B.
		if (uriString.contains(URI_SUFFIX_START_MARK)
				&& uriString.indexOf(QUESTION_MARK, uriString.indexOf(URI_SUFFIX_START_MARK)) != -1) {
			int doubleSlash = uriString.indexOf(URI_SUFFIX_START_MARK,0);
			String uriPrefixValue = uriString.substring(0, doubleSlash);
			String uriSuffixValue = uriString.substring(doubleSlash);
			
			// key[1]: drop the leading '/' in front of "/*"
			if (uriPrefixValue.length()==0) uriPrefixValue=URI_PREFIX_START_MARK;
			if (uriPrefixValue.startsWith("/*")) uriPrefixValue = uriPrefixValue.substring(1);
			key[1] = uriPrefixValue;
			
			// key[2]&[3]: remove nearest '//' pair, if exists
			if (uriSuffixValue.startsWith("///")) // "//" should have been previously tested exists 
				uriSuffixValue = uriSuffixValue.substring(3);
			if (uriSuffixValue.startsWith(URI_SUFFIX_START_MARK)) // "//" should have been previously tested exists 
				uriSuffixValue = uriSuffixValue.substring(2);
			int question = uriSuffixValue.indexOf(QUESTION_MARK, 0);
			String parameterValue = uriSuffixValue.substring(question+1);
			uriSuffixValue = uriSuffixValue.substring(0, question);
			// A suffix starting with '*' stays bare; any other suffix gets one leading '/'.
			if (!uriSuffixValue.startsWith(ASTRERISK_MARK)) uriSuffixValue = URI_PREFIX_START_MARK + uriSuffixValue; 
			key[2] = uriSuffixValue;
			key[3] = parameterValue;
		}
		
		// CASE B: standard uri/query string
		else { 
			String uri = "";
			StringBuffer paramStr = new StringBuffer();
			if (slashAndQuestionPos != -1) {
				// get uri string
				currParseIndex = slashAndQuestionPos;
				int questionIndex = url.indexOf(QUESTION_MARK, currParseIndex); // index of first '?' after key[0]
				if (questionIndex == -1) { // no query string
					questionIndex = url.length();
				} else {
					// get parameter string
					paramStr.append(url.substring(questionIndex + 1, url.length()));
				}
				uri = url.substring(currParseIndex, questionIndex);
			}
			// get key[1] and key[2]
			key[1] = "";
			key[2] = "";
			// An empty or blank uri matches everything, so both uri keys become '*'.
			if (uri.trim().length() == 0) { // no uri: set key[1]='*' and key[2]='*'
				key[1] = ASTRERISK_MARK;
				key[2] = ASTRERISK_MARK;
			} else if (uri.indexOf(ASTRERISK_MARK) == -1) { // no wildcard character
				key[1] = uri;
				key[2] = ASTRERISK_MARK;
			} else {
				if (uri.startsWith(ASTRERISK_MARK)) { // key[1] begins with '*', i.e. '*.jsp'
					key[1] = ASTRERISK_MARK;
					key[2] = uri.substring(ASTRERISK_MARK.length());
				} else if (uri.endsWith(ASTRERISK_MARK)) { // key[1] ends with '*'
					// key[1] keeps the whole uri, trailing '*' included.
					key[1] = uri.substring(0, uri.length());
					key[2] = ASTRERISK_MARK;
				} else { // '*'is in the middle, i.e. '/abc/*/muw.jsp'
					int asteriskIndex = uri.indexOf(ASTRERISK_MARK);
					key[1] = uri.substring(0, asteriskIndex) + ASTRERISK_MARK;
					key[2] = uri.substring(asteriskIndex, uri.length());
				}
			}
	
			// Parameters always end in '*'. "a=1" becomes "a=1*", and no query gives "*".
			if (!paramStr.toString().endsWith(ASTRERISK_MARK)) {
				paramStr.append(ASTRERISK_MARK);
			}
			key[3] = paramStr.toString();
		}
		return key;
	}

	/**
	 * Get a LUT key from url. 
	 */
	public static String getLutKeyFromUrl(String url) {
		String[] keys = getKeyFromUrl(url);
		StringBuffer lutKeyBuilder = new StringBuffer();
		// Parts are joined with ':' in fixed order host, prefix, suffix, parameters, e.g.
		// "h:/a:*:*".
		lutKeyBuilder.append(keys[0]).append(':');
		lutKeyBuilder.append(keys[1]).append(':');
		lutKeyBuilder.append(keys[2]).append(':');
		lutKeyBuilder.append(keys[3]);
		String lutKey = lutKeyBuilder.toString();
		
		if (logcat.isDebugEnabled())
			logcat.debug("getLutKeyFromUrl:" + url + "==>" + lutKey);
		
		return lutKey;
	}

}
