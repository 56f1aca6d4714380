/*
 * Holds one anonymous group subscriber's settings. Name, monitor and package id live in plain
 * fields, and the up and down vlink ids live in a Properties table. When no vlink value was set,
 * the vlink getters fall back to a defaults map built once in a static block.
 */
package com.lorsaza.apps.console.anonymousgroupsubs;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AnonymousGroupSubsData {

	private String name = "";
	private int monitor = 0;
	/**
	 * Starts at -1 and is never read from the defaults map, whose entry for this key is "0".
	 */
	private int packageId = -1;
	private String domain = "";

	// Property names
	public static final String PROP_MONITOR = "monitor";
	public static final String PROP_PACKAGE_ID = "packageId";
	public static final String PROP_UP_VLINK_ID = "upVlinkId";
	public static final String PROP_DOWN_VLINK_ID = "downVlinkId";

	private Properties properties = new Properties();

	private static final String PROPERTY_DEFAULT_VALUE = String.valueOf(0);

	private static final String[] PROPERTY_KEYS = new String[] { 
		PROP_PACKAGE_ID, 
		PROP_MONITOR,
		PROP_UP_VLINK_ID, 
		PROP_DOWN_VLINK_ID };

	/**
	 * Paired with PROPERTY_KEYS by index, so both arrays must keep the same length and order.
	 */
	private static final String[] PROPERTY_DEFAULTS = new String[] { 
		PROPERTY_DEFAULT_VALUE, 
		PROPERTY_DEFAULT_VALUE,
		PROPERTY_DEFAULT_VALUE,
		PROPERTY_DEFAULT_VALUE};
	
	private static final Map<String, Object> PROPERTY_KEYS_DEFAULTS = new HashMap<String, Object>();
	
	static {
		for (int i = 0; i < PROPERTY_KEYS.length; i++) {
			PROPERTY_KEYS_DEFAULTS.put(PROPERTY_KEYS[i], PROPERTY_DEFAULTS[i]);
		}
	}

	
	public AnonymousGroupSubsData(String subsName) {
		this.name = subsName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMonitor() {
		return monitor;
	}

	public void setMonitor(int status) {
		this.monitor = status;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}
	
	public String getUpVlinkID() {
		String upVlinkId = properties.getProperty(PROP_UP_VLINK_ID);
		// Example: before setUpVlinkID is called the property is absent, so "0" from the defaults
		// map is returned.
		return (upVlinkId != null) ? upVlinkId : (String) PROPERTY_KEYS_DEFAULTS.get(PROP_UP_VLINK_ID);
	}

	public void setUpVlinkID(String upVlinkID) {
		// Properties rejects a null value, so passing null throws NullPointerException.
		properties.setProperty(PROP_UP_VLINK_ID, upVlinkID);
	}

	public String getDownVlinkID() {
		String downVlinkId = properties.getProperty(PROP_DOWN_VLINK_ID);
		return (downVlinkId != null) ? downVlinkId : (String) PROPERTY_KEYS_DEFAULTS.get(PROP_DOWN_VLINK_ID);
	}

	public void setDownVlinkID(String downVlinkID) {
		properties.setProperty(PROP_DOWN_VLINK_ID, downVlinkID);
	}

	

}
