/*
 * Resolves named settings through SystemProperties, falling back to a Properties set and then to a
 * caller default, and converts the result to boolean, int or char when asked. Every lookup writes
 * the value actually used into a mirror, so getCurrentConfiguration can list the effective
 * settings, sorted, after the other code has read them.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SystemProperties;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Simple naive implementation that fetches configuration properties from
 * the system properties and a given set of properties.
 */
public class Configuration  {

    /**
     * The given Properties object is kept as is, not copied, while the mirror starts as a snapshot
     * of its entries.
     */
    public Configuration(Properties p) {
        if(p != null) {
           config = p;
        } else {
           config = new Properties();
        }
        mirror = (Properties) config.clone();
    }
	
	/**
	 * Both tables are cloned, so lookups through the copy do not change the original's mirror.
	 */
	public Configuration(Configuration other) {
		this.config = (Properties) other.config.clone();
        this.mirror = (Properties) other.mirror.clone();
	}

    public Properties getConfigurationAsProperties() {
    	return (Properties) config.clone();
    }	

    public String getProperty(String name, String defaultValue) {
        String value = SystemProperties.get(name, config.getProperty(name, defaultValue));
        // Properties cannot hold a null value, so a missing setting is recorded as "N/A".
        mirror.put(name, value != null ? value : "N/A");
        return value;
    }

    public boolean getProperty(String name, boolean defaultValue) {
        String strval = getProperty(name, defaultValue+"");
        // Boolean.valueOf yields true only for "true" in any case, so a value such as "yes"
        // quietly gives false.
        return Boolean.valueOf(strval).booleanValue();
    }


    public int getProperty(String name, int defaultValue){
        String strval = getProperty(name, defaultValue+"");
        try {
            return Integer.valueOf(strval).intValue();
        } catch (NumberFormatException nfe) {
            logcat.error("Could not translate '" + strval + 
                    "' to int for property name '"
                    + name + "'.", nfe);
            // The mirror is reset to the default because that is the value returned; for example
            // "12a" with default 5 returns 5 and records "5".
            mirror.put(name, defaultValue+"");
		    return defaultValue;
         }
    }


    public char getProperty(String name, char defaultValue) {
        String strval = getProperty(name, defaultValue+"");
        // Only a value of exactly one character is accepted; "" or "ab" falls back to the default
        // and logs an error.
        if(strval.length() != 1) {
            logcat.error("Could not translate '" + strval + 
                        "' to char for property name '"
                         + name + "'.");
            mirror.put(name, defaultValue+"");
            return defaultValue;
        } else {
            return strval.charAt(0);
        }
    }

    public String getProperty(String name) {
        return getProperty(name, null);
    }

    public String [] getKeysThatStartWith(String prefix) {
        Vector v = new Vector();
        Enumeration _enum = config.keys();

        while(_enum.hasMoreElements()) {
            String s = (String) _enum.nextElement();
            if(s.startsWith(prefix)) {
                v.addElement(s);
            }
        }

        // now get those from system properties
        _enum = System.getProperties().keys();

        while(_enum.hasMoreElements()) {
            String s = (String) _enum.nextElement();
            // System keys already present in the configuration are skipped, so each key is listed
            // once.
            if(s.startsWith(prefix) && ! config.containsKey(s)) {
                v.addElement(s);
            }
        }


        String [] result = new String [v.size()];
        v.copyInto(result);

        return result;
    }


    /**
     * Produces "name=value" lines sorted in order, covering the initial entries plus every name
     * looked up since.
     */
    String [] getCurrentConfiguration() {
        String [] val = new String [mirror.size()];
        Enumeration _enum = mirror.keys();
        int index = 0;
        while(_enum.hasMoreElements()) {
            Object o = null;
            val[index++] = (o = _enum.nextElement()) + "=" + mirror.get(o);
        }
        ArrayUtilities.sort(val);
        return val;
    }


    private static Logger logcat = Logger.getLogger(Configuration.class);
    private Properties config;
    private Properties mirror;
}
