package com.lorsaza.management.common;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is a special flavor of the {@link java.util.Properties} class. It adds a number of convenience methods. <br>
 * In addition it supports the following:
 * <ul>
 * <li> setting a property and flagging it as "non-persistent" </li>
 * <li> retrieving array of all non-persistent properties </li>
 * <li> retrieving persistent properties only, and storing the same</li>
 * <li> adding backward compatibility
 * <ul>
 * <li> During initialization, it tries to find
 * {@link java.util.Properties#store(java.io.OutputStream, java.lang.String)}
 * <li> If it doesn't find it, it tries to find
 * {@link java.util.Properties#save(java.io.OutputStream, java.lang.String)}.
 * </ul>
 * </li>
 * </ul>
 */
public class Properties extends java.util.Properties {

	private static final long serialVersionUID = -8199109141147783183L;

	transient private static Logger logcat = Logger .getLogger(Properties.class);
	
	/** Name of {@link org.w3c.dom.Element} for all properties {@link org.w3c.dom.NodeList} */
	final static String XML_PROPERTIES_ELEMENT_NAME = "properties";

	/** Name of {@link org.w3c.dom.Element} for any property {@link org.w3c.dom.Node} */
	final static String XML_PROPERTY_ELEMENT_NAME = "property";

	/** Name of {@link org.w3c.dom.Attr} name under property {@link org.w3c.dom.Element} */
	final static String XML_PROPERTY_NAME_ATTRIBUTE_NAME = "name";

	/** Name of {@link org.w3c.dom.Attr} value under property {@link org.w3c.dom.Element} */
	final static String XML_PROPERTY_VALUE_ATTRIBUTE_NAME = "value";

	/** Keeps track of all non persistent properties */
	private Set nonPersistentProperties = Collections .synchronizedSet( new HashSet() );

	/** Used to store */
	static Method storeMethod = null;

	/** Tries to find the <i>best</i> store Method */
	static {
		Class[] args = { OutputStream.class, String.class};
		Exception e = null;
		try {
			// Looks up store first and falls back to save; both take the same OutputStream and
			// String arguments, so one invoke call works for either.
			storeMethod = java.util.Properties.class.getMethod("store" , args);
		} catch (Exception e1) {
			try {
				storeMethod = java.util.Properties.class.getMethod( "save", args);
			} catch (Exception e2) {
				e = e2;
			}
		}
		// Only the failure of the second lookup is logged; a missing store with save present is
		// silent.
		if (e != null) {
			logcat.error(e, e);
		}
	}

	/**
	 * Constructor : just call super
	 */
	public Properties() {
		super();
	}

	/**
	 * Sets a property's value to the new value provided . The property is marked as persistent .
	 * @param aPropertyName Name of key of property
	 * @param aValue Value of property to set
	 * @return old value associated with the key 
	 */
	public synchronized  Object setProperty(String aPropertyName,  String aValue) {
		return setProperty(aPropertyName, aValue, true );
	}

	/**
	 * Sets a property's value to the new value provided
	 * @param aPropertyName  Name  of key of property 
	 * @param aValue Value of property to set
	 * @param aPersistent Whether the property is persistent
	 * @return old value associated with the key 
	 */
	public synchronized Object setProperty(String aPropertyName, String aValue,	boolean aPersistent) {
		// A key is in the non-persistent set only after its latest set call asked for that; a
		// persistent set clears any earlier flag.
		if (aPersistent) {
			// make sure it is out if nonPersistentProperties
			nonPersistentProperties.remove(aPropertyName);
		} else {
			// mark this as a new non-persistent property
			nonPersistentProperties.add(aPropertyName);
		}
		// Returns the previous value, or null when the key was new.
		return put(aPropertyName, aValue);

	}

	/**
	 * The propertyNames method is same as {@link java.util.Properties#propertyNames()} but uses the supplied prefix
	 * during the search. See {@link #getPropertyNames(String)} for more details about prefix.
	 * 
	 * @param aPrefix Prefix to use during the serach
	 * @return aEnumeration Enumeration for list of property keys starting with <code>aPrefix</code>
	 */
	Enumeration propertyNames(String aPrefix) {

		String prefix = aPrefix;
		if (prefix == null) {
			prefix = "";
		}
		// Reads keys straight from the table, so defaults passed to java.util.Properties are not
		// included. Every key must be a String or the cast below fails.
		Enumeration e = super.keys(); // directly use the key method itself
		// Matches are copied into a new table so callers can remove keys while walking the result,
		// as clearProperties does.
		Hashtable h = new Hashtable();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			if (key.startsWith(prefix)) {
				h.put(key, key);
			}
		}
		return h.keys();
	}

	/**
	 * Returns a list of the keys in this property list where the property key start with a prefix supplied. if
	 * <OL>
	 * <LI> <code>aPrefix</code> is <code>null</code> - then return all properties.
	 * <LI> <code>aPrefix</code> is empty - returns all properties
	 * <LI> <code>aPrefix</code> has a non-empty value - returns the list of all properties having names that start with
	 * the supplied prefix. The key need not be exactly equal to the prefix, but it should have the prefix at the start
	 * of the key.
	 * 
	 * @return An array of all keys with prefix <code>aPrefix</code> starting with the prefix. If none is found, then
	 *         array of size 0 is returned
	 * 
	 * 
	 */
	public String[] getPropertyNames(String aPrefix) {

		Enumeration e = propertyNames(aPrefix);
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			v.addElement(key);
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;

	}

	/**
	 * Clears up <b>all</b> properties having keys starting with a supplied prefix
	 * 
	 * @param aPrefix
	 * @return An array of NameValuePairs of all those key and values which were present in the property NVP 's before
	 *         clearing. If none was removed, then the length is 0.
	 * 
	 * 
	 */
	public synchronized NameValuePair[] clearProperties(String aPrefix) {

		Enumeration e = propertyNames(aPrefix);
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			v.addElement(new NameValuePair(key, getProperty(key)));
			// This removal leaves the key in the non-persistent set, so a later non-persistent
			// flag can still apply to a key set again afterwards.
			remove(key);
		}
		NameValuePair[] result = new NameValuePair[v.size()];
		v.copyInto(result);
		return result;

	}

	/**
	 * Removes a single property and its non-persistent flag
	 * 
	 * @param aKey Name of the property to remove
	 * @return The value which was associated with the key, or <code>null</code> if there was none
	 */
	public synchronized Object clearProperty(String aKey) {
		nonPersistentProperties.remove(aKey);
		return remove(aKey);
	}

	/**
	 * Similar to {@link #getPropertyNames(String)} , except that return type is an array of NameValuePairs
	 * 
	 * @return An array of NameValuePair objects
	 * 
	 * 
	 */
	public synchronized NameValuePair[] getProperties(String aPrefix) {
		Enumeration e = propertyNames(aPrefix);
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
	 * @return An array of only persistent properties ( name value pairs )
	 *  
	 */
	synchronized NameValuePair[] getPersistentProperties() {
		Enumeration e = propertyNames(null);
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			// Keys absent from the non-persistent set count as persistent, including keys added
			// through put directly.
			if (!nonPersistentProperties.contains(key)) {
				v.addElement(new NameValuePair(key, getProperty(key)));
			}
		}
		NameValuePair[] result = new NameValuePair[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * @return list of keys for all non persistent properties
	 *  
	 */
	public synchronized String[] getNonPersistentPropertiesNames() {
		// Sized before iterating; the set is synchronized per call, so this relies on callers
		// changing it only through this object's synchronized methods.
		String[] res = new String[nonPersistentProperties.size()];
		Iterator iter = nonPersistentProperties.iterator();
		int i = 0;
		while (iter.hasNext()) {
			String key = (String)iter.next();
			res[i] = key;
			i++;
		}
		return res;
	}

	/**
	 * Loads NameValues from an XML document, replacing all current properties. All parameters in the document are
	 * set as persistent
	 * 
	 * @param aDocument
	 * @exception IllegalArgumentException Throws exception if aDocument is null
	 *  
	 */
	public void loadFromXMLDocument(Element aDocument) throws IllegalArgumentException {
		if (aDocument == null) {
			throw new IllegalArgumentException("Document must not be null");
		}

		// Finds property elements at any depth under the given element, not only direct children.
		// A missing name or value attribute yields an empty string.
		NodeList list = aDocument .getElementsByTagName(XML_PROPERTY_ELEMENT_NAME);
		int length = list.getLength();
		Element elem = null;

		Vector v = new Vector();
		for (int i = 0; i < length; i++) {
			elem = (Element)list.item(i);
			String name = elem.getAttribute(XML_PROPERTY_NAME_ATTRIBUTE_NAME);
			String value = elem.getAttribute(XML_PROPERTY_VALUE_ATTRIBUTE_NAME);
			v.addElement(new NameValuePair(name, value));
		}

		NameValuePair[] pairs = new NameValuePair[v.size()];
		v.copyInto(pairs);

		// All current properties are cleared first, then every pair is set as persistent; a
		// repeated name keeps the value that comes last in document order.
		setProperties(pairs);
	}

	/**
	 * @return Name of root XML element of properties
	 *  
	 */
	public static String getXMLRootElementName() {
		return XML_PROPERTIES_ELEMENT_NAME;
	}

	/**
	 * Set propertie values from an array of NameValuePair objects
	 * 
	 * @param values
	 * 
	 */
	void setProperties(NameValuePair[] values) {
		// remove all properties
		clearProperties(null);

		for (int i = 0; i < values.length; i++) {
			setProperty(values[i].getName(), (String)values[i].getValue());
		}
	}

	/**
	 * @param aKey Name of this property
	 * @return <code>true</code> if this property exists else <code>false</code> 
	 */
	public boolean propertyExists(String aKey) {
		// A property stored with a non-String value also reads as absent, since getProperty
		// returns null for it.
		return getProperty(aKey) != null;
	}

	/**
	 * @param aKey Name of this property
	 * @param aValue Value to compare the property with
	 * @return Whether the property has the value being checked
	 */
	public boolean propertWithValueExist(String aKey, String aValue) {
		// A null value is rejected rather than treated as matching an absent key.
		if (aValue == null) {
			throw new IllegalArgumentException("Value can't be null");
		}
		String lvalue = getProperty(aKey);
		return lvalue != null && lvalue.equals(aValue);
	}

	/**
	 * Overrides {@link java.util.Properties#store(java.io.OutputStream, java.lang.String)} to store only persistent
	 * properties
	 * 
	 * @param out Stream to write to
	 * @param header Comment to store along with the persistent properties
	 * @throws IOException Throws IOException when writing to file fails
	 *  
	 */
	public synchronized void store(OutputStream out, String header) throws IOException {
		// Only persistent pairs are copied into a plain java.util.Properties, so the inherited
		// store or save writes a filtered view and never touches this object's own table.
		java.util.Properties tmpProps = new java.util.Properties();
		NameValuePair[] pairs = getPersistentProperties();
		for (int i = 0; i < pairs.length; i++) {
			tmpProps.put( pairs[i].getName(), (String)pairs[i].getValue());
		}
		// If neither store nor save was found, nothing is written and no error is raised here.
		if (storeMethod != null) {
			try {
				storeMethod.invoke(tmpProps, new Object[] {out, header});
			} catch (IllegalAccessException e1) {
				logcat.error(e1, e1);
			} catch (InvocationTargetException e2) {
				if (e2.getTargetException() instanceof IOException) {
					// The IOException thrown by the underlying store call is rethrown so callers
					// see a write failure as with java.util.Properties; any other failure is only
					// logged.
					throw (IOException)e2.getTargetException() .fillInStackTrace();
				}
				logcat.error(e2, e2);
			}
		}
	}

	/**
	 * @param document Document to write properties to 
	 * @return <code>org.w3c.dom.Element</code> root element ( <code>list</code> to the 
	 * properties list element )
	 * @exception IllegalArgumentException Throws exception if document is null
	 * 
	 * <p>{@link #loadFromXMLDocument(org.w3c.dom.Element aDocument)}</p>
	 */
	public Element writeToXMLDocument(Document document) {
		if ( document == null ) {
			throw new IllegalArgumentException( "Document must not be null" );
		}
		// Output holds only persistent properties, in the same element and attribute layout that
		// loadFromXMLDocument reads back. The root is returned but not attached to the document.
		Element root = document.createElement( XML_PROPERTIES_ELEMENT_NAME );
		Element tmp = null;
		NameValuePair[] pairs = getPersistentProperties();
		for ( int i = 0; i < pairs.length; i++ ) {
			tmp = document.createElement( XML_PROPERTY_ELEMENT_NAME );
			tmp.setAttribute( XML_PROPERTY_NAME_ATTRIBUTE_NAME, pairs[i].getName() );
			tmp.setAttribute( XML_PROPERTY_VALUE_ATTRIBUTE_NAME, (String)pairs[i].getValue() );
			root.appendChild(tmp);
		}
		return root;
	}

}
