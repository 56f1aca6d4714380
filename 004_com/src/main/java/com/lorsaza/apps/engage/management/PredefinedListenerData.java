/*
 * Holds one predefined listener's settings and moves them to and from a formatted stream. The
 * settings are a protocol name, several tunable, lookup-table and map names, a redirect flag, a
 * numeric id and a fixed-length list of redirect strings. fromStream reads the fields in a fixed
 * tag order and toStream writes them in that same order, so the two methods must change together.
 * Redirect strings are addressed by index from 0, the default slot, up to
 * Policy.MAX_REDIRECT_STRING_ARRAY - 1, and a value is stored only after it parses as a URL.
 * getPredefinedListenerType registers the class with the ElementType and factory machinery, so
 * generic code can create instances.
 */
package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.XMLFormatter;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Category;

public class PredefinedListenerData extends ArrayElement implements
		Serializable, Formattable {
	// Constants
	static final String DEFAULT_STRING = "";

	static final long DEFAULT_LONG = 0;

	/**
	 * Shared by all instances and assigned once in the static initializer below; it logs bad
	 * redirect indexes and bad URLs before the matching exception is thrown.
	 */
	private static  Category logcat;

	/**
	 * Returns the ElementType of PredefinedListenerDataType.
	 * 
	 * @return the ElementType for the PredefinedListenerData class
	 */
	public static ElementType getPredefinedListenerType() {
		// A new ElementType is built on each call under the tag "listener"; its factory lets
		// generic list code create instances without calling this constructor directly.
		ElementType preListenerType = new ElementType("listener",
				PredefinedListenerData.class);
		preListenerType.setFactory(new TypedElementFactory() {
			public Object newInstance() {
				// Factory-made instances start with an empty protocol name and the other defaults;
				// fromStream or the setters fill them in afterwards.
				return new PredefinedListenerData(DEFAULT_STRING);
			}
		});

		return preListenerType;
	}

	static  {
		logcat = Category.getInstance(PredefinedListenerData.class);
	}

	/* Data members. */
	private String protocolName;

	private String predefinedDefaultServiceTunableName;

	private boolean isRedirectable;

	/**
	 * The constructor fills this with MAX_REDIRECT_STRING_ARRAY empty strings; the index accessors
	 * check bounds against that constant, not against the list's current size.
	 */
	private PrimitiveList redirectString;

	private String predefinedRedirectTunableName;

	private String predefinedStringLUTName;

	private String predefinedMapByName;

	private long predefinedListenerId;

	public PredefinedListenerData(String protocol) {
		this.protocolName = protocol;
		this.predefinedDefaultServiceTunableName = DEFAULT_STRING;
		this.isRedirectable = false;
		// Every slot is filled up front so that setRedirectString can replace any in-range slot
		// with set(...) instead of growing the list.
		PrimitiveList tmp = PrimitiveList.createListOfBasicObjects();
		for (int i = 0; i < com.lorsaza.apps.engage.policy.Policy.MAX_REDIRECT_STRING_ARRAY; i++) {
			String obj = DEFAULT_STRING;
			tmp.add(obj);
		}
		this.redirectString = tmp;
		this.predefinedRedirectTunableName = DEFAULT_STRING;
		this.predefinedStringLUTName = DEFAULT_STRING;
		this.predefinedMapByName = DEFAULT_STRING;
		this.predefinedListenerId = DEFAULT_LONG;
	}

	/**
	 * Copying is refused; PrimitiveList.setValueFrom clones ArrayElement entries, so copying a
	 * list that holds this type passes this exception on to its caller.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/* Import/Export support. */
	public void fromStream(BufferedReader in, Formatter f)
			throws ImportExportException {
		// Each field is read under the same tag, and in the same order, that toStream writes;
		// reordering either side breaks round-tripping.
		this.protocolName = BasicObject.parseStringValue(in, f,
				"predefined_protocol_name");
		this.predefinedDefaultServiceTunableName = BasicObject.parseStringValue(
				in, f, "predefined_default_Service_tunable_name");
		this.isRedirectable = BasicObject.parseBooleanValue(in, f,
				"is_redirectable");
		// The existing list object is handed to the parser instead of the field being reassigned,
		// so redirectString keeps pointing at the same list.
		BasicObject.parseListValue(this.redirectString, in, f, "redirect_string");
		this.predefinedRedirectTunableName = BasicObject.parseStringValue(in,
				f, "redirect_tunable_name");
		// The cast assumes an XMLFormatter; any other Formatter makes this line throw
		// ClassCastException.
		XMLFormatter xmlf = (XMLFormatter) f;
		// Data in format versions before 26.0 has one extra element here, which is read and
		// discarded so the later tags line up; for example, version 25.5 skips it and 26.0 does
		// not.
		if (xmlf.getPqbFormat() < 26.0f) {
			xmlf.readElement(in, "oredefined_IP_range_lookup_table");
		}
		this.predefinedStringLUTName = BasicObject.parseStringValue(in, f,
				"predefined_string_lookup_table");
		this.predefinedMapByName = BasicObject.parseStringValue(in, f,
				"predefined_map-by");
		// The value comes from parseIntValue and is widened to long, so on import the id is
		// limited to the int range.
		this.predefinedListenerId = BasicObject.parseIntValue(in, f,
				"predefined_listener_Id");
	}

	/**
	 * Returns the predefinedDefaultServiceTunableName.
	 * 
	 * @return String, the predefinedDefaultServiceTunableName parameter
	 */
	public String getPredefinedDefaultServiceTunableName() {
		return predefinedDefaultServiceTunableName;
	}

	/**
	 * Returns the predefinedListenerId.
	 * 
	 * @return long, the predefinedListenerId parameter
	 */
	public long getPredefinedListenerId() {
		return predefinedListenerId;
	}

	/**
	 * Returns the predefinedMapByName.
	 * 
	 * @return String, the predefinedMapByName parameter
	 */
	public String getPredefinedMapByName() {
		return predefinedMapByName;
	}

	/**
	 * Returns the predefinedRedirectTunableName.
	 * 
	 * @return String, the predefinedRedirectTunableName parameter
	 */
	public String getPredefinedRedirectTunableName() {
		return predefinedRedirectTunableName;
	}

	/**
	 * Returns the predefinedStringLUTName.
	 * 
	 * @return String, the predefinedStringLUTName parameter
	 */
	public String getPredefinedStringLUTName() {
		return predefinedStringLUTName;
	}

	/**
	 * Returns the protocolName.
	 * 
	 * @return String, the protocolName parameter
	 */
	public String getProtocolName() {
		return protocolName;
	}

	/**
	 * Returns the redirectString.
	 * 
	 * @return String, the redirectString parameter data. return the default
	 *         redirectString (index is 0)
	 * @exception ItemNotFoundException
	 */
	public String getRedirectString() throws ItemNotFoundException {
		// Index 0 is the default redirect slot.
		return getRedirectString(0);
	}

	/**
	 * Returns the redirectString.
	 * 
	 * @return String, the redirectString parameter data.
	 * @exception ItemNotFoundException
	 */
	public String getRedirectString(int index) throws ItemNotFoundException {
		// With a constant of 4, indexes 0 to 3 return the stored string, while -1 or 4 log an
		// error and throw ItemNotFoundException.
		if (index >= 0 && index < com.lorsaza.apps.engage.policy.Policy.MAX_REDIRECT_STRING_ARRAY) {
			PrimitiveList tmp = redirectString;
			return (String) tmp.get(index);
		} else {
			logcat.error("The redirect index " + index 
					+ " is out of bound (range is between 0 for default and " 
					+ (com.lorsaza.apps.engage.policy.Policy.MAX_REDIRECT_STRING_ARRAY - 1)
					+ ")");
			throw new ItemNotFoundException("The redirect index " + index 
					+ " is out of bound (range is between 0 for default and " 
					+ (com.lorsaza.apps.engage.policy.Policy.MAX_REDIRECT_STRING_ARRAY - 1)
					+ ")");
		}
	}

	/**
	 * Returns the isRedirectable.
	 * 
	 * @return boolean, the isRedirectable parameter
	 */
	public boolean isRedirectable() {
		return isRedirectable;
	}

	/**
	 * Sets the isRedirectable.
	 */
	public void setIsRedirectable(boolean value) {
		this.isRedirectable = value;
	}

	/**
	 * Sets the predefinedDefaultServiceTunableName.
	 */
	public void setPredefinedDefaultServiceTunableName(String serviceId) {
		this.predefinedDefaultServiceTunableName = serviceId;
	}

	/**
	 * Sets the predefinedListenerId.
	 */
	public void setPredefinedListenerId(long value) {
		this.predefinedListenerId = value;
	}

	/**
	 * Sets the predefinedMapByName.
	 */
	public void setPredefinedMapByName(String value) {
		this.predefinedMapByName = value;
	}

	/**
	 * Sets the predefinedRedirectTunableName.
	 */
	public void setPredefinedRedirectTunableName(String value) {
		this.predefinedRedirectTunableName = value;
	}

	/**
	 * Sets the predefinedStringLUTName.
	 */
	public void setPredefinedStringLUTName(String value) {
		this.predefinedStringLUTName = value;
	}

	/**
	 * Sets the redirectString.
	 */
	public void setRedirectString(int index, String value)
			throws MalformedURLException, ItemNotFoundException {
		String urlString = value;
		// convert from rtsp:// to http:// if necessary
		// because java URL constructor throw exception on protocol
		// rtsp://
		if (value.startsWith("rtsp://")) {
			urlString = "http://" + value.substring(6);
		}
		try {
			// The URL object only validates the string and is then dropped; a null value fails
			// earlier, in startsWith, with NullPointerException.
			URL url = new URL(urlString);
			if (logcat.isDebugEnabled())
				logcat.debug("the url " + url.toString()
						+ " is valid");
		} catch (java.net.MalformedURLException e) {
			// The cause is logged with its stack trace, but the exception that is rethrown carries
			// only the message.
			logcat.error("the string \"" + value + "\" is an illegal URL", e);
			throw new MalformedURLException("the string \"" + value
					+ "\" is an illegal URL");
		}

		// URL validation runs before this index check, so a value that is a bad URL and also has a
		// bad index reports MalformedURLException.
		if (index >= 0 && index < com.lorsaza.apps.engage.policy.Policy.MAX_REDIRECT_STRING_ARRAY) {
			PrimitiveList tmp = redirectString;
			tmp.set(index, value);
		} else {
			logcat.error("The redirect index " + index 
					+ " is out of bound (range is between 0 for default and " 
					+ (com.lorsaza.apps.engage.policy.Policy.MAX_REDIRECT_STRING_ARRAY - 1)
					+ ")");
			throw new ItemNotFoundException("The redirect index " + index 
					+ " is out of bound (range is between 0 for default and " 
					+ (com.lorsaza.apps.engage.policy.Policy.MAX_REDIRECT_STRING_ARRAY - 1)
					+ ")");
		}
	}

	public void setRedirectString(String value) throws MalformedURLException,
			ItemNotFoundException {
		// Writes the default slot, after the same URL and bounds checks.
		setRedirectString(0, value);
	}

	/**
	 * @param out
	 * @param f
	 */
	public void toStream(PrintStream out, Formatter f) {
		// Tags go out in the order fromStream reads them; the element that fromStream skips for
		// versions before 26.0 is not written here.
		BasicObject.formatValue(out, this.protocolName,
				"predefined_protocol_name");
		BasicObject.formatValue(out, this.predefinedDefaultServiceTunableName,
				"predefined_default_Service_tunable_name");
		BasicObject.formatValue(out, this.isRedirectable, "is_redirectable");
		BasicObject.formatValue(out, f, this.redirectString,
				"redirect_string");
		BasicObject.formatValue(out, this.predefinedRedirectTunableName,
				"redirect_tunable_name");
		BasicObject.formatValue(out, this.predefinedStringLUTName,
				"predefined_string_lookup_table");
		BasicObject.formatValue(out, this.predefinedMapByName,
				"predefined_map-by");
		BasicObject.formatValue(out, this.predefinedListenerId,
				"predefined_listener_Id");
	}

	public String toString() {
		return "PredefinedListenerData[" + "predefinedDefaultServiceTunableName="
				+ this.predefinedDefaultServiceTunableName + "," + "isRedirectable="
				+ this.isRedirectable + "," + "redirectString=" + this.redirectString
				+ "," + "predefinedRedirectTunableName="
				+ this.predefinedRedirectTunableName + "," + "predefinedStringLUTName="
				+ this.predefinedStringLUTName + "," + "predefinedMapByName="
				+ this.predefinedMapByName + "," + "predefinedListenerId="
				+ this.predefinedListenerId + ",";
	}
}
