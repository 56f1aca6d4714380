package com.lorsaza.apps.framework.appconf;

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
 * This class represents a top level Element in the application description XML
 * file. Since all top level elements look the same, this object exists to hold
 * that representation.
 */
public abstract class ApplicationElement implements
    ApplicationElementReservedPropertyNames, Comparable, Serializable {

    protected ApplicationGroupConfiguration root = null;

    /** The list of properties and their values for this element */
    protected Map properties = null;

    private ApplicationElement() {
        // The map is synchronized, but iterating over it still needs a lock on the map itself.
        properties = Collections.synchronizedMap(new HashMap());
    }

    protected ApplicationElement(ApplicationGroupConfiguration root) {
        this();
        this.root = root;
    }

    /**
     * Returns the name of the element
     * 
     * @return the name of the element
     */
    public String getName() {
        return (String) properties.get(PROPERTY_NAME);
    }
    
    /**
     * Returns the content of the element's help string tag, with markup
     * removed and whitespace collapsed.
     * 
     * @return the help string
     */
    public String getHelpString() {
        return (String) properties.get(PROPERTY_HELP_STRING);
    }

    /**
     * Get the value for the given property name
     * 
     * @param name
     *            the property name
     * @return the value or <b>null </b> if this property doesn't exist
     */
    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    /**
     * Get an unmodifiable set of all property names (Strings)
     * 
     * @return all property names
     */
    public Set getProperties() {
        return Collections.unmodifiableSet(properties.keySet());
    }

    protected void initialize(Node element) {
        // The <properties> block is optional; without it only the name and help entries are filled
        // in.
        Element tmp = (Element) XMLHelper.findChildByName(element, "properties");
        String name;
        String value;
        if (tmp != null) {
            NodeList list = tmp.getElementsByTagName("property");
            int length = list.getLength();
            for (int i = 0; i < length; i++) {
                tmp = (Element) list.item(i);
                name = tmp.getAttribute("name");
                // Some properties may have no value, in which case we assign
                // the default ""
                if (tmp.getFirstChild() != null)
                    value = tmp.getFirstChild().getNodeValue();
                else
                    value = "";
                // Properties may repeat a name; the last one wins. They may also use "name" or
                // "help", which the steps below overwrite.
                properties.put(name, value);
            }
        }
        name = PROPERTY_NAME;
        // This contains the name attribute, eg <counter name="rx bytes">
        value = ((Element) element).getAttribute("name");
        // The name attribute always wins over any property called "name". A missing attribute
        // gives "".
        properties.put(name, value);

        // Add any help string
        tmp = (Element) XMLHelper.findChildByName(element, "help");
        if (tmp != null) {
            name = PROPERTY_HELP_STRING;
            // Assumes the <help> element has a text child; an empty <help/> throws
            // NullPointerException.
            value = removeTags(tmp.getFirstChild().getNodeValue());
            properties.put(name, value);
        }
    }

    private String removeTags(String help) {
        try {
            // Tags are removed first and whitespace collapsed after, so gaps left by removed tags
            // merge into one space.
            RE htmlRegexp = new RE("<[^>]*>");
            RE whitespaceRegexp = new RE("[[:space:]]+", 0, RESyntax.RE_SYNTAX_POSIX_EXTENDED);
            help = htmlRegexp.substituteAll(help, "");
            help = whitespaceRegexp.substituteAll(help, " ");
        } catch (Exception e) {
        	// ignore
        }
        return help;
    }

    public String toDebugString() {
        String debug = "";

        debug = debug + "properties:" + "\n";

        // The iterator is created before the lock is taken; it is only used inside the
        // synchronized block.
        Iterator iterator = properties.keySet().iterator();
        Object tmp;
        
        synchronized (properties) {
            while (iterator.hasNext()) {
                tmp = iterator.next();
            
                debug = debug + "\t" + tmp + " = " + properties.get(tmp)
                        + "\n";
            }
        }

        return debug;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        String name = getName();
        // Compares by name against the other object's toString. A null name throws
        // NullPointerException.
        return name.compareTo(o.toString());
    }
    
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof ApplicationElement))
            return false;
        
        ApplicationElement other = (ApplicationElement) obj;
        
        // Equal size plus every key of this element matching means the two key sets are the same.
        if (other.properties.size() != properties.size())
            return false;
        
        Iterator iter = properties.keySet().iterator();
        String name, value1, value2;
        
        while (iter.hasNext()) {
            name = (String) iter.next();
        
            value1 = getProperty(name);
            value2 = other.getProperty(name);
            if (!ArrayUtilities.compare(value1, value2))
                return false;
        }
        
        return true;
    }

    public int hashCode() {
        return properties.keySet().hashCode();
    }
}
