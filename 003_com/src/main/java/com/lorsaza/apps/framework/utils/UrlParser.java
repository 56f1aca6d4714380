package com.lorsaza.apps.framework.utils;

import org.apache.log4j.Category;

/**
 * Util used to parse request url to four key elements for locating services Interceptor which will
 * interceptor the request/response. The four elements are host , first part of uri , second part of
 * uri, and params part.<br>
 * <br>
 * For example, url<BR>
 * http://127.0.0.1:8080/fab4.s/page/login.vm?aid=redrock<BR>
 * will be segmented as<BR>
 * 127.0.0.1 | /fab4.s/page/login.vm | * | aid=redrock*<BR>
 * <br>
 * For simple filtering, the asterisk can be used at beginning or end of each parts. <br>
 * 
 * For above url example, * | /fab4.s/page/login.vm | * | *aid=redrock* <br>
 * The asterisk can be used at beginning and/or end of last element 'params segment', too.<BR>
 * For above url example, * | * | * | *aid=redrock* <br>
 */
public class UrlParser {
	private static final String HOST_START_MARK = "://";
	private static final String PORT_START_MARK = ":";
	private static final String URI_START_MARK = "/";
	private static final String ASTRERISK_MARK = "*";
	private static final String QUESTION_MARK = "?";
	private static Category logcat = Category.getInstance(UrlParser.class);

	/**
	 * Get 'host', 'the first uri part' , 'the second uri part' and 'params part' from url
	 * 
	 * @param pURL
	 *            http://127.0.0.1:8080/fab4.s/page/login.vm?aid=redrock
	 * @return [0]127.0.0.1, [1]/fab4.s/page/login.vm, [2]*, [3]aid=redrock*
	 */
	public static String[] getKeyFromUrl(String pURL) {
		String[] key = new String[4];
		// Check items in url

		// protocol is disregarded
		int currParseIndex = 0;
		// A null pURL throws NullPointerException here. Surrounding whitespace is dropped before
		// any index search.
		String sourceUrl = pURL.trim();

		// mark start position of host by detecting '://'
		int hostStartPos = sourceUrl.indexOf(HOST_START_MARK, currParseIndex);
		if (hostStartPos != -1)
			currParseIndex = hostStartPos + HOST_START_MARK.length();
		// mark end position of host
		int hostEndPos = sourceUrl.indexOf(URI_START_MARK, currParseIndex);
		if (hostEndPos == -1)
			hostEndPos = sourceUrl.length();

		// if port number follows, just ignore it.
		boolean isPortExist = false;
		int firstColon = sourceUrl.indexOf(PORT_START_MARK, currParseIndex);
		// A colon only counts as a port mark when it comes before the first slash, so colons in
		// the path or query never cut the host.
		if (firstColon != -1 && firstColon < hostEndPos) {
			isPortExist = true;
		}

		// get final version of 'host' into key[0]
		key[0] = isPortExist ? sourceUrl.substring(currParseIndex, firstColon) : sourceUrl.substring(currParseIndex, hostEndPos);

		// move current index to 'after end of host'
		currParseIndex = hostEndPos;

		String lutUri = "";
		StringBuffer lutParams = new StringBuffer();

		// find first url segment
		int uriStartPos = sourceUrl.indexOf(URI_START_MARK, currParseIndex);
		// With no slash after the host, lutUri stays empty and the path keys fall back to "*".
		if (uriStartPos != -1) {
			currParseIndex = uriStartPos;

			// further find second segment
			int uriEndPos = sourceUrl.indexOf(QUESTION_MARK, currParseIndex);
			if (uriEndPos == -1) {
				uriEndPos = sourceUrl.length();
			} else { // parameter '?' found. save segment to lutParams
				// Everything after the first '?' is kept as params, without the '?' itself; "a/b?"
				// gives an empty string here, which becomes "*" below.
				lutParams.append(sourceUrl.substring(uriEndPos + 1, sourceUrl.length()));
			}

			// get segment and put into value list
			lutUri = sourceUrl.substring(currParseIndex, uriEndPos);
		}
		key[1] = "";
		key[2] = "";

		if (lutUri.trim().length() == 0) { // '/' not detected. so url only consists of 'host'.
			key[1] = ASTRERISK_MARK;
			key[2] = ASTRERISK_MARK;
		} else if (lutUri.indexOf(ASTRERISK_MARK) == -1) { // asterisk not detected, directly set it as is
			key[1] = lutUri;
			key[2] = ASTRERISK_MARK;
		} else if (lutUri.startsWith(ASTRERISK_MARK)) { // asterisk at first segment
			key[1] = ASTRERISK_MARK;
			key[2] = lutUri.substring(ASTRERISK_MARK.length());
		} else if (lutUri.endsWith(ASTRERISK_MARK)) { // asterisk at second segment
			key[1] = lutUri.substring(0, lutUri.length());
			key[2] = ASTRERISK_MARK;
		} else { // asterisk inside.
			int asteriskPos = lutUri.indexOf(ASTRERISK_MARK);
			// Both halves keep the asterisk: "/a*b" gives key[1] "/a*" and key[2] "*b".
			key[1] = lutUri.substring(0, asteriskPos) + ASTRERISK_MARK;
			key[2] = lutUri.substring(asteriskPos, lutUri.length());
		}

		// ensure params part ends with an asterisk
		if (!lutParams.toString().endsWith(ASTRERISK_MARK))
			lutParams.append(ASTRERISK_MARK);
		// The params part always ends with "*", so "aid=redrock" becomes "aid=redrock*".
		key[3] = lutParams.toString();
		return key;
	}

	/**
	 * Get a lookup key string from the value list parsed from input url
	 * 
	 * @param pURL
	 *            http://127.0.0.1:8080/fab4.s/page/login.vm?aid=redrock
	 * @return 127.0.0.1:/fab4.s/page/login.vm:*:aid=redrock*
	 */
	public static String getLutKeyFromUrl(String pURL) {
		String[] keys = getKeyFromUrl(pURL);
		StringBuffer lutKeyBuilder = new StringBuffer();
		// Construct the parsed URL from provided Key values.
		lutKeyBuilder.append(keys[0]).append(':');
		lutKeyBuilder.append(keys[1]).append(':');
		lutKeyBuilder.append(keys[2]).append(':');
		lutKeyBuilder.append(keys[3]);
		String lutKey = lutKeyBuilder.toString();
		if (logcat.isDebugEnabled())
			logcat.debug("getLutKeyFromUrl:" + pURL + "==>" + lutKey);
		return lutKey;
	}

}
