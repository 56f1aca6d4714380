/*
 * Holds one subscriber's editable state for the console: name, domain, package, monitor flag,
 * address mappings and two property sets. createFromFormattedSubscriber builds an instance from a
 * positional record, and the property getters later turn that state back into key/value strings.
 * properties holds the numeric settings (package, monitor, link ids), with "0" filled in for any
 * missing key. customProperties holds the other named values; the four address fields giaddr,
 * ciaddr, yiaddr and siaddr are stored in dotted form there and turned back into longs by
 * getCustomPropertyPairs. A packageId of -1 drops the package entry from the key, value and pair
 * lists.
 */
package com.lorsaza.apps.console.sm;

import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.management.common.IPUtilities;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SubscriberData {
	// Max chars allowed in subscriber name
	public static final int MAX_SUBSCRIBER_NAME_LENGTH = 64;
	public static final String PROP_MONITOR = "monitor";
	public static final String PROP_PACKAGE_ID = "packageId";
	public static final String PROP_UP_VLINK_ID = "upVlinkId";
	public static final String PROP_DOWN_VLINK_ID = "downVlinkId";

	/**
	 * Every default is the string "0"; index i of a keys array must match index i of its defaults
	 * array.
	 */
	private static final String PROPERTY_DEFAULT_VALUE = String.valueOf(0);
	// must be in the same order with PROPERTY_DEFAULTS
	private static final String[] PROPERTY_KEYS = new String[] { PROP_PACKAGE_ID,
			PROP_MONITOR, PROP_UP_VLINK_ID, PROP_DOWN_VLINK_ID };

	private static final String[] PROPERTY_KEYS_NOPACKAGE = new String[] {
			PROP_MONITOR, PROP_UP_VLINK_ID, PROP_DOWN_VLINK_ID };

	// must be in the same order with PROPERTY_KEYS
	private static final String[] PROPERTY_DEFAULTS = new String[] {
			PROPERTY_DEFAULT_VALUE, PROPERTY_DEFAULT_VALUE,
			PROPERTY_DEFAULT_VALUE, PROPERTY_DEFAULT_VALUE };

	private static final String[] PROPERTY_DEFAULTS__NOPACKAGE = new String[] {
			PROPERTY_DEFAULT_VALUE, PROPERTY_DEFAULT_VALUE,
			PROPERTY_DEFAULT_VALUE };

	/**
	 * Built once from PROPERTY_KEYS and PROPERTY_DEFAULTS; the vlink getters fall back to it when
	 * properties lacks the key.
	 */
	private static final Map<String, Object> PROPERTY_KEYS_DEFAULTS = new HashMap<String, Object>();

	static {
		for (int i = 0; i < PROPERTY_KEYS.length; i++)
			PROPERTY_KEYS_DEFAULTS.put(PROPERTY_KEYS[i], PROPERTY_DEFAULTS[i]);
	}

	/**
	 * Record layout by index: 0 name, 1 mapping strings, 2 mapping type codes, 3 domain, 4/5
	 * parallel custom names and values, 6/7 parallel standard names and values. Entries 1 and 2
	 * must be non-null; 4 and 6 may be null. The packageId and monitor fields come from the
	 * arguments, not from the record's properties.
	 */
	public static SubscriberData createFromFormattedSubscriber(
			Object[] dataRecord, int pkgId, int monitorState) {
		SubscriberData result = new SubscriberData((String) dataRecord[0]);
		result.setMappings(SubscriberMappings.createFromArrays(
				(String[]) dataRecord[1], (short[]) dataRecord[2]));
		result.setPackageId(pkgId);
		result.setMonitor(monitorState);
		// An empty domain string is stored as null, not as "".
		String subDomain = (((String) dataRecord[3]).equals("") ? null
				: (String) dataRecord[3]);
		result.setDomain(subDomain);
		String[] customPropertyNames = (String[]) dataRecord[4];
		String[] customPropertyValues = (String[]) dataRecord[5];
		if (customPropertyNames != null) {
			// Entries 4 and 5 go into properties, so a record value for packageId or monitor keeps
			// precedence over the defaults added next.
			for (int i = 0; i < customPropertyNames.length; i++)
				result.properties.setProperty(customPropertyNames[i],
						customPropertyValues[i]);
		}
		// add missing properties with default values
		for (int i = 0; i < PROPERTY_KEYS.length; i++) {
			// Only absent keys are filled, so after this loop each of the four standard keys is
			// present.
			if (!result.properties.containsKey(PROPERTY_KEYS[i]))
				result.properties.setProperty(PROPERTY_KEYS[i],
						PROPERTY_DEFAULTS[i]);
		}

		String[] standardPropertyNames = (String[]) dataRecord[6];
		String[] standardPropertyValues = (String[]) dataRecord[7];
		if (standardPropertyNames != null) {
			for (int i = 0; i < standardPropertyNames.length; i++) {
				// Names are trimmed and compared ignoring case, but stored with their original
				// spelling.
				if (standardPropertyNames[i].trim().equalsIgnoreCase("giaddr")
						|| standardPropertyNames[i].trim().equalsIgnoreCase(
								"ciaddr")
						|| standardPropertyNames[i].trim().equalsIgnoreCase(
								"yiaddr")
						|| standardPropertyNames[i].trim().equalsIgnoreCase(
								"siaddr")) {
					// address values arrive as longs; store them in dotted
					// form, keeping the raw value if it is not a number
					String giaddrVal = "";
					// A numeric value is converted with IPUtilities.ipLongToString; if parsing or
					// conversion throws, the value is kept as received.
					try {
						long giaddrLongValue = Long
								.parseLong(standardPropertyValues[i]);
						giaddrVal = IPUtilities.ipLongToString(giaddrLongValue);
					} catch (Exception e) {
						giaddrVal = standardPropertyValues[i];
					}
					result.customProperties.setProperty(
							standardPropertyNames[i], giaddrVal);
				} else
					result.customProperties.setProperty(
							standardPropertyNames[i], standardPropertyValues[i]);
			}
		}
		return result;
	}

	private SubscriberMappings mappings = new SubscriberMappings();

	private int monitor = 0;
	private String name = "";
	private String domain = "";
	/**
	 * -1 means no package; getPropertyKeys and getPropertyValues then leave out the package entry.
	 */
	private int packageId = -1;
	private Properties properties = new Properties();
	private Properties customProperties = new Properties();

	public SubscriberData(String subName) {
		name = subName;
	}

	public String[] getCustomPropertyKeys() {
		// TBD
		return null;
	}

	/**
	 * Builds one "key=value" string per custom property, converting the four address fields from
	 * dotted form back to their long value with IPUtilities.parseDottedIpToLong. The values
	 * iterator only bounds the loop; keys come from the keys enumeration. Output order follows the
	 * Properties hash order, not insertion order.
	 */
	public String[] getCustomPropertyPairs() {
		Collection<Object> customProp = customProperties.values();
		String[] keyValueArray = new String[customProp.size()];
		String tmp;
		int counter = 0;
		String key;
		Enumeration e = customProperties.keys();
		String middleOperator = "=";
		String keyValue;
		Iterator<Object> iterator = customProp.iterator();
		while (iterator.hasNext()) {
			// Each value is looked up by its own key, so enumeration order does not matter.
			key = (String) e.nextElement();
			iterator.next();
			keyValue = customProperties.get(key).toString();
			if (key.equalsIgnoreCase("Giaddr")
					|| key.equalsIgnoreCase("ciaddr")
					|| key.equalsIgnoreCase("yiaddr")
					|| key.equalsIgnoreCase("siaddr"))
				keyValue = String.valueOf(IPUtilities
						.parseDottedIpToLong(keyValue));
			StringBuilder sBuffer = new StringBuilder(key);
			sBuffer.append(middleOperator);
			sBuffer.append(keyValue);
			tmp = sBuffer.toString();
			keyValueArray[counter] = tmp;
			counter++;
		}
		return keyValueArray;
	}

	public String[] getCustomPropertyValues() {
		// TBD
		return null;
	}

	public final SubscriberMappings getMappings() {
		return mappings;
	}

	public final int getMonitor() {
		return monitor;
	}

	public final String getName() {
		return name;
	}

	public final int getPackageId() {
		return packageId;
	}

	/**
	 * Returns the shared static arrays, so a caller that changes them changes them for every
	 * instance.
	 */
	public String[] getPropertyKeys() {
		if (packageId == -1)
			return PROPERTY_KEYS_NOPACKAGE;
		else
			return PROPERTY_KEYS;
	}

	/**
	 * Pairs keys with getPropertyValues by index, so both must take the same packageId branch.
	 * Values that parse to a negative integer are dropped, and a non-numeric value throws
	 * NumberFormatException. Example: no package, monitor 1, links "0" and "0" gives monitor=1,
	 * upVlinkId=0 and downVlinkId=0, in any order because of the HashSet.
	 */
	public String[] getPropertyPairs() {
		HashSet result = new HashSet();
		String[] propertyValues = getPropertyValues();
		for (int propIdx = 0; propIdx < getPropertyKeys().length; propIdx++) {
			if (Integer.parseInt(propertyValues[propIdx]) >= 0)
				result.add(getPropertyKeys()[propIdx] + '='
						+ propertyValues[propIdx]);
		}
		return (String[]) result.toArray(new String[0]);
	}

	public String[] getPropertyValues() {
		if (packageId == -1) {
			return new String[] { "" + getMonitor(), "" + getUpVlinkID(),
					"" + getDownVlinkID() };

		} else {
			// The stored id is mapped to a display index through the domain's combo entries, each
			// an "index:id" string. Example: entries "0:5" and "1:7" with packageId 7 yield "1".
			// If no entry matches, the raw id is kept; if several match, the last one wins.
			String[] comboIndicies = SubscriberManagerView.getViewInstance()
					.getSmData().getDomainComboIndicies(getDomain());
			String packageId = Integer.toString(this.packageId);
			for (int i = 0; i < comboIndicies.length; i++) {
				String[] tmpArray = comboIndicies[i].split(":");
				if (Integer.parseInt(tmpArray[1]) == getPackageId())
					packageId = tmpArray[0];
			}
			return new String[] { "" + packageId, "" + getMonitor(),
					"" + getUpVlinkID(), "" + getDownVlinkID() };
		}
	}

	/**
	 * Any nonzero monitor value counts as active.
	 */
	public boolean isMonitorActive() {
		if (getMonitor() == 0)
			return false;
		return true;
	}

	public final void setMappings(SubscriberMappings subMappings) {
		mappings = subMappings;
	}

	public final void setMonitor(int monitorState) {
		monitor = monitorState;
	}

	public final void setName(String subName) {
		name = subName;
	}

	public final void setPackageId(int packageID) {
		packageId = packageID;
	}

	public final String toString() {
		return name;
	}

	// custom properties
	public final Properties getCustomProperties() {
		return customProperties;
	}

	public final void setCustomProperties(Properties subCustomProperties) {
		customProperties = subCustomProperties;
	}

	// domain
	public final String getDomain() {
		return domain;
	}

	public final void setDomain(String subDomain) {
		domain = subDomain;
	}

	// ////////////// PROPERTIES /////////////

	// UP VLINK ID

	public String getUpVlinkID() {
		// Falls back to "0" when the key is missing, as for a subscriber built with the
		// constructor alone.
		String _upVlinkId = properties.getProperty(PROP_UP_VLINK_ID);
		return _upVlinkId != null ? _upVlinkId : (String) PROPERTY_KEYS_DEFAULTS
				.get(PROP_UP_VLINK_ID);
	}

	public void setUpVlinkID(String upVlinkID) {
		properties.setProperty(PROP_UP_VLINK_ID, upVlinkID);
	}

	// DOWN VLINK ID

	public String getDownVlinkID() {
		String _downVlinkId = properties.getProperty(PROP_DOWN_VLINK_ID);
		return _downVlinkId != null ? _downVlinkId : (String) PROPERTY_KEYS_DEFAULTS
				.get(PROP_DOWN_VLINK_ID);
	}

	public void setDownVlinkID(String downVlinkID) {
		properties.setProperty(PROP_DOWN_VLINK_ID, downVlinkID);
	}

}
