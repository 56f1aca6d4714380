package com.lorsaza.management.framework.agent;

/**
 * Entity configuration object.  Holds key/value pairs for the configuration of the
 * entity.  All properties use the prefix "com.lorsaza.".  The value is taken from
 * the system properties, falling back to the default value.
 */
public class ConfigurationEntry
{
    protected static final String KEY_PREFIX = "com.lorsaza.";

	protected String key;
	protected String defaultValue;
	protected String description;
	protected String validValues;
	protected boolean hidden;

	public ConfigurationEntry(String key, String defaultValue, String description, String validValues) {
		this.key = key;
		this.defaultValue = defaultValue;
		this.description = description;
		this.validValues = validValues;
		this.hidden = false;
	}

	public ConfigurationEntry(String key, String defaultValue, String description, String validValues, boolean hidden) {
		this(key, defaultValue, description, validValues);
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setDefaultValue(String value) {
		defaultValue = value;
	}

	/**
	 * The map holds the bare key; the lookup adds the prefix, so "debugMode" is read from the
	 * system property "com.lorsaza.debugMode".
	 */
	public String get() {
		// we assume that the key of the entry will not have the prefix in the map...
		String v = System.getProperty(KEY_PREFIX + key, null);
		if (v == null) v = defaultValue;
		return v;
	}

	/**
	 * Throws NumberFormatException if the value is not an integer, and fails on a null default
	 * too.
	 */
	public int getInt() {
		return Integer.parseInt(get());
	}

	/**
	 * Any value other than a case-insensitive "true", including null, yields false.
	 */
	public boolean getBoolean() {
		return new Boolean(get()).booleanValue();
	}

	public String getKey() {
		return key;
	}

	public String toString() {
		return KEY_PREFIX + key + "=" + get();
	}

	public void print(){
		if( ! isHidden() ){
			System.out.println( "key          : " + KEY_PREFIX + this.key );
			System.out.println( "description  : " + this.description );
			System.out.println( "valid values : " + this.validValues );
			System.out.println( "default value: " + this.defaultValue );
			System.out.println( "current value: " + this.get() );
		}
	}
}
