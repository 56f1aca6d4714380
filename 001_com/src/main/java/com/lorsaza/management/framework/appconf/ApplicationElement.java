package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import gnu.regexp.RE;
import gnu.regexp.RESyntax;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an element in the ApplicationGroup. this class is abstract and 
 * should only be extended
 */
public abstract class ApplicationElement implements ApplicationElementReservedPropertyNames, Comparable, Serializable {

	private static final long serialVersionUID = 8812792533480766752L;

	/**
	 * a pointer to the application group configuration that created this element
	 */
	protected ApplicationGroupConfiguration root = null;

	/**
	 * a map containing the element's properties
	 */
	protected Map properties = null;

	/**
	 * The synchronized map lets properties be read concurrently, but iteration still needs an
	 * explicit lock on the map.
	 */
	private ApplicationElement() {
		properties = Collections
				.synchronizedMap(new HashMap());
	}

	protected ApplicationElement(ApplicationGroupConfiguration root) {
		this();
		this.root = root;
	}

	/**
	 * returns the name of the element
	 * @return
	 */
	public String getName() {
		return (String) properties.get(PROPERTY_NAME);
	}

	/**
	 * returns the help text associated with the element
	 * @return
	 */
	public String getHelpString() {
		return (String) properties.get(PROPERTY_HELP_STRING);
	}

	/**
	 * returns the value of the specified property
	 * @param name
	 * @return
	 */
	public String getProperty(String name) {
		return (String) properties.get(name);
	}

	/**
	 * returns the set of properties as strings
	 * @return
	 */
	public Set getProperties() {
		return Collections.unmodifiableSet(properties.keySet());
	}

	/**
	 * Initializes the object from the given XML Node
	 * @param element
	 */
	protected void initialize(Node element) {
		String name, value;
		// Only a direct "properties" child is searched, but getElementsByTagName then collects
		// "property" elements at any depth beneath it.
		Element tmp = (Element) XMLHelper.findChildByName(element,
				"properties");
		if (tmp != null) {
			NodeList list = tmp.getElementsByTagName("property");
			int length = list.getLength();
			for (int i = 0; i < length; ++i) {
				tmp = (Element) list.item(i);
				name = tmp.getAttribute("name");
				// An empty property element maps to "" rather than null, so the property still
				// counts as present for filters and common-property checks.
				if (tmp.getFirstChild() != null)
					value = tmp.getFirstChild().getNodeValue();
				else value = "";
				properties.put(name, value);
			}
		}
		// Written after the loop, so the element's name attribute overrides any property also
		// named "name".
		name = PROPERTY_NAME;
		value = ((Element) element).getAttribute("name");
		properties.put(name, value);
		tmp = (Element) XMLHelper.findChildByName(element,
				"help");
		if (tmp != null) {
			name = PROPERTY_HELP_STRING;
			// The help element must have a child node, otherwise this throws NullPointerException.
			value = removeTags(tmp.getFirstChild().getNodeValue());
			properties.put(name, value);
		}
	}

	/*
	 * Private helper method that cleans the help prompt for
	 * this element from HTML tags and collapses whitespace
	 */
	private String removeTags(String help) {
		// Any regex failure is swallowed and the help text is returned unchanged. Example:
		// "<b>Use</b>\n  this" becomes "Use this".
		try {
			RE htmlRegexp = new RE("<[^>]*>");
			RE whitespaceRegexp = new RE("[[:space:]]+", 0,
					RESyntax.RE_SYNTAX_POSIX_EXTENDED);

			help = htmlRegexp.substituteAll(help, "");
			help = whitespaceRegexp.substituteAll(help, " ");
		} catch (Exception e) {

		}
		return help;
	}

	/**
	 * returns a string that represents this element as a string
	 * @return
	 */
	public String toDebugString() {
		String debug = "properties:\n";

		// The iterator is taken outside the lock, but it is only advanced inside it, which is what
		// the synchronized map requires.
		Iterator iterator = properties.keySet().iterator();
		synchronized (properties) {
			while (iterator.hasNext()) {
				Object tmp = iterator.next();
				debug += ("\t" + tmp + " = " + properties.get(tmp) + "\n");
			}
		}
		return debug;
	}

	public String toString() {
		return getName();
	}

	/*
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object o) {
		// Compares against the other object's toString, which is its name; a null name throws
		// NullPointerException.
		String name = getName();
		return name.compareTo(o.toString());
	}

	/*
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ApplicationElement)) return false;
		ApplicationElement other = (ApplicationElement) obj;
		// Equal sizes plus each key of this element matching in the other means both hold the same
		// key set.
		if (other.properties.size() != properties.size()) return false;
		Iterator iter = properties.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value1 = getProperty(name);
			String value2 = other.getProperty(name);
			if (!ArrayUtilities.compare(value1, value2)) return false;
		}
		return true;
	}

	public int hashCode() {
		return properties.keySet().hashCode();
	}
}
