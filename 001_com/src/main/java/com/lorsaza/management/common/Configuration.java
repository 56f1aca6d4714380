package com.lorsaza.management.common;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class represents an extended Properties object.<p>
 *
 * The <code>Configuration</code> class makes it easier to access 
 * multiple configuration properties scoped in a similar fashion as well as providing
 * several type transformations for the property objects.
 *
 *
 */
public class Configuration {

    /**
     * Wraps props directly, without copying, so later changes to props are visible here.
     */
    public Configuration(java.util.Properties props) {
        this(null, props);
    }

    public Configuration(Configuration other) {
        this(null, other);
    }

    public Configuration(String base, java.util.Properties props) {
        if (props != null)
            config = props;
        else
            config = new java.util.Properties();
        // The mirror starts as a copy of the configured entries so reports list them even if never
        // read.
        mirror = (java.util.Properties) config.clone();
        this.base = parseBase(base);
    }

    public Configuration(String base, Configuration other) {
        config = (java.util.Properties) other.config.clone();
        mirror = (java.util.Properties) other.mirror.clone();
        this.base = parseBase(base);
    }

    public java.util.Properties getConfigurationAsProperties() {
        return (java.util.Properties) config.clone();
    }

    /**
     * A system property named base+name overrides the configured value, e.g. base "app" and name
     * "port" check "app.port". Each read is recorded in the mirror, with "N/A" for null.
     */
    public String getProperty(final String name, final String defaultValue) {
        final String value = SystemProperties.get(base + name, config.getProperty(name, defaultValue));
        mirror.put(name, value != null ? value : "N/A");
        return value;
    }

    public boolean getProperty(final String name, final boolean defaultValue) {
        // The default is passed as text, so a missing key parses back to the default.
        final String strval = getProperty(name, defaultValue + "");
        return Boolean.valueOf(strval).booleanValue();
    }

    public int getProperty(final String name, final int defaultValue) {
        final String strval = getProperty(name, defaultValue + "");
        final int iVal;
        try {
            iVal = Integer.valueOf(strval).intValue();
        }
        catch (NumberFormatException nfe) {
            String msg = "Could not translate '" + strval + "' to int for property name '" + name + "'.";
            logcat.error(msg, nfe);
            // On a parse failure the mirror records the default actually returned, not the bad
            // text.
            mirror.put(name, defaultValue + "");
            return defaultValue;
        }
        return iVal;
    }

    public long getProperty(final String name, final long defaultValue) {
        final String strval = getProperty(name, defaultValue + "");
        final long iVal;
        try {
            iVal = Long.valueOf(strval);
        }
        catch (NumberFormatException nfe) {
            // The message says int although the target type is long.
            String msg = "Could not translate '" + strval + "' to int for property name '" + name + "'.";
            logcat.error(msg, nfe);
            mirror.put(name, defaultValue + "");
            return defaultValue;
        }
        return iVal;
    }

    public char getProperty(final String name, final char defaultValue) {
        final String strval = getProperty(name, defaultValue + "");
        final char iVal;
        // A value must be exactly one character; anything else logs and yields the default.
        if (strval.length() != 1) {
            String msg = "Could not translate '" + strval + "' to char for property name '" + name + "'.";
            logcat.error(msg);
            mirror.put(name, defaultValue + "");
            return defaultValue;
        }
        iVal = strval.charAt(0);
        return iVal;
    }

    /**
     * Get a property on the given property name.
     *
     * @param name the property to access
     * @return the set value for the property or <code>null</code> if unset
     */
    public String getProperty(final String name) {
        return getProperty(name, null);
    }

    /**
     * Includes system property names with the prefix; the base is not prepended here.
     */
    public String[] getKeysThatStartWith(final String prefix) {
        String s;
        Vector v = new Vector();
        for (Enumeration _enum = config.keys(); _enum.hasMoreElements();) {
            s = (String) _enum.nextElement();
            if (s.startsWith(prefix))
                v.addElement(s);
        }
        // also include System properties that aren't already in config
        for (Enumeration _enum = System.getProperties().keys(); _enum.hasMoreElements();) {
            s = (String) _enum.nextElement();
            if (s.startsWith(prefix) && !config.containsKey(s))
                v.addElement(s);
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }


    /**
     * Returns a sorted list of <code>name=value</code> descriptions of all the
     * configured properties and of every property that has been accessed from
     * this <code>Configuration</code> instance. Accessed properties that had
     * no value are listed as <code>N/A</code>.
     *
     * @return an array of <code>String</code> decsriptions of the property
     * values, or an empty (but non-null) <code>String</code> array.
     */
    public String[] getCurrentConfiguration() {
        String val[] = new String[mirror.size()];
        Enumeration _enum = mirror.keys();
        for (int index = 0; _enum.hasMoreElements(); index++) {
            Object next = _enum.nextElement();
            val[index] = next + "=" + mirror.get(next);
        }

        // Sorted so the report order does not depend on Hashtable order.
        ArrayUtilities.sort(val);

        return val;
    }

    public String getBase() {
        return base;
    }

    /**
     * Normalizes the base so that it is either empty or ends with a dot.
     */
    private static final String parseBase(String base) {
        // Null or empty gives ""; "app" gives "app.", and "app." stays as is.
        if ((base == null) || (base.length() == 0))
            return "";
        return base.endsWith(".") ? base : base + ".";
    }

    /**
     * Log4j category for logging.
     */
    private static Logger logcat = Logger.getLogger(Configuration.class);

    /**
     * Prefix prepended to property names when looking up system property overrides.
     */
    private String base;
    /**
     * The configuration object, where all the properties can be accessed.
     */
    private java.util.Properties config;

    /**
     * The mirror of the request properties and their values. Every property that's accessed
     * is stored here for reporting purposes.
     *
     */
    private java.util.Properties mirror;

}
