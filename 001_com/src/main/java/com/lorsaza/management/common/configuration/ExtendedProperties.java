package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.NameValuePair;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Extends the functionality of the Properties class.
 *
 * <p>Method List</p>
 *
 * <ul>
 *
 * <li><code>Enumeration propertyNames(String prefix)</code>
 * <p>Returns a list of keys by enumeration</p></li>
 *
 * <li><code>String[] getPropertyNames()</code>
 * <p>Returns a list of all keys.</p></li>
 *
 * <li><code>String[] getPropertyNames(String prefix)</code>
 * <p>Returns a list of key names.</p></li>
 *
 * <li><code>NameValuePair[] clearProperties(String prefix)</code>
 * <p>Clears all elements from the hastable associated with the prefix.</p></li>
 *
 * <li><code>Object clearProperty(String key)</code>
 * <p>Removes a key/value from the list, returns it or null.</p></li>
 *
 * <li><code>NameValuePair[] getProperties(String prefix)</code>
 * <p>Returns all values that match a given prefix.</p></li>
 *
 * <li><code>void setProperties(NameValuePair[] nameValuePairs)</code>
 * <p>Sets the properties contained in the passed nameValuePair array.</p></li>
 *
 * <li><code>boolean propertyExists(String key)</code>
 * <p>Returns true if a given key exists.</p></li>
 *
 * <li><code>boolean propertyWithValueExist(String key, String value)</code>
 * <p>Returns true true if a given key has the exact given value.</p></li>
 *
 * <li><code>void print(String prefix)</code>
 * <p>Prints all the values to the stdout.</p></li>
 *
 * </ul>
 */
public class ExtendedProperties extends Properties {

	private static final long serialVersionUID = -6840262745814657448L;

	/**
	 * The logger is registered under java.util.Properties rather than this class.
	 */
	private static Logger logcat = Logger.getLogger(Properties.class);

	/**
     * Default constructor.
     */
    public ExtendedProperties() {
        super();
    }

    /**
     * Creates a new instance of this class that includes the passed properties
     * minus a prefix on the key. If there is no properties, it behaves like the
     * default constructor.
     * @param props Properties to extract
     * @param prefix Prefix to be removed from the key.
     */
    public ExtendedProperties(Properties props, String prefix) {
        super();

        if(props != null) {
            Enumeration keys = props.keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = (String)props.get(key);
                // Assumes every key starts with prefix, since only its length is used; keys and
                // values must be Strings or the casts throw.
                put(key.substring(prefix.length()), value);
            }
        }
    }

    /**
     * Creates a new instance of this class that includes the passed properties
     * minus a prefix on the key. If there is no properties, it behaves like the
     * default constructor.
     * @param props Properties to extract
     * @param prefix Prefix to be removed from the key.
     */
    public ExtendedProperties(CompleteConfFile.Property[] props, String prefix) {
        super();

        if(props != null) {
        	for (int i=0; i<props.length; i++){
                // Strips prefix by length only, without checking that the name actually starts
                // with it.
                String key = props[i].getName().substring(prefix.length());
                String value = props[i].getValue();
                put(key, value);
            }
        }
    }

    /**
     * Calls the <code>put</code> method.
     *
     * @param key the hashtable key
     * @param value the value for key
     * @see Hashtable
     * @return The old value of the property as defined by superclass (Properties)
     */
    public synchronized Object setProperty(String key, String value) {
        return put(key, value);
    }

    /**
     * return a list of property names by prefix.
     *
     * @param prefix the property name prefix or null
     */
    Enumeration propertyNames(String prefix) {
       
        // Null means no filtering; every key starts with the empty string.
        if (prefix == null)
            prefix = "";
        // Collected into a fresh table so callers can remove entries while walking the result.
        Hashtable h = new Hashtable();
        // super.keys only covers entries held directly in this table, not defaults.
        Enumeration e = super.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            if (key.startsWith(prefix))
                h.put(key, key);
        }
        return h.keys();
    }

    /**
     * returns a list of all property names.
     *
     * @see #propertyNames(String prefix)
     */
    public String [] getPropertyNames() {
        return getPropertyNames(null);
    }

    /**
     * returns a list of subcategory property names.
     *
     * @param prefix the property name prefix
     */
    public String [] getPropertyNames(String prefix) {
        Enumeration e =  propertyNames(prefix);
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            v.addElement(key);
        }
        String [] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * remove all properties that start with the given prefix.
     *
     * @param prefix the property prefix
     * @return the removed properties
     */
    public synchronized NameValuePair[] clearProperties(String prefix) {
        Enumeration e =  propertyNames(prefix);
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            // The value is read before removal so it can be returned.
            v.addElement(new NameValuePair(key, getProperty(key)));
            remove(key);
        }
        NameValuePair[] result = new NameValuePair[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Delete a property.
     * @param key the property to delete
     * @return The property value or null if it was not found.
     * @see #remove
     */
    public synchronized Object clearProperty(String key) {
        return remove(key);
    }

    /**
     * Returns all properties with the same prefix
     * @param prefix the hashtable prefix
     * @return An array of the key/value pairs
     */
    public synchronized NameValuePair[] getProperties(String prefix) {
        Enumeration e = propertyNames(prefix);
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            v.addElement(new NameValuePair(key, getProperty(key)));
        }
        NameValuePair[] result = new NameValuePair[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Sets the properties from an array of NameValuePairs.
     * @param values the NameValuePairs to get the values from
     * @see NameValuePair
     */
    void setProperties(NameValuePair[] values) {
        /* remove all properties, but NOT the ones inherited from 
           the default proeprties*/
        clearProperties(null); 
        for (int i=0; i<values.length; i++)
            setProperty(values[i].getName(), (String)values[i].getValue()); 
    }

    /**
     * check if a property exists.
     *
     * @param key the property name
     * @return true if exists, else false
     */
    public boolean propertyExists(String key) {
        // getProperty also checks defaults, so an inherited key counts as existing.
        return (getProperty(key) != null);
    }

    /**
     * check if property exists and has a given value.
     *
     * @param key the property name
     * @param value the property value
     * @return true if property with the given value exists, else false
     */
    public boolean propertyWithValueExist(String key, String value) {
        // A null value is rejected, so a missing key cannot be matched against null.
        if (value == null)
            throw new IllegalArgumentException("Value can't be null");
        String lvalue = getProperty(key);
        return ((lvalue != null) && (lvalue.equals(value)));
    }

    /**
     * print properties.
     */
    public void print(String prefix) {
        System.out.println("===== Properties ========");
        String [] names = getPropertyNames(prefix);
        for (int i=0; i < names.length; i++)
            System.out.println(names[i]+" = "+get(names[i]));
    }
}
