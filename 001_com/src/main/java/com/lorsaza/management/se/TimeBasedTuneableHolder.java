package com.lorsaza.management.se;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SparseArray;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds a named tuneable whose value changes over the hour, with the minute mapped to a value
 * through a sparse array.
 */
class TimeBasedTuneableHolder implements Serializable {
    String                name;
    SparseArray values; // time to value mapping
    /**
     * The last applied value and the error flag are transient, so a deserialized holder treats its
     * next value as changed.
     */
    transient String              lastSetValue;
    transient boolean             applyErrorOccured;
    
    static final String XML_ROOT                = "tuneable";
    static final String XML_NAME_ATTRIBUTE_NAME = "name";    
    
    public String toString() { return super.toString(); }
    
    TimeBasedTuneableHolder(Element e) {
        // Expects the first child of the element to be the sparse-array element written by
        // writeToXMLDocument.
        this(e.getAttribute(XML_NAME_ATTRIBUTE_NAME), new SparseArray((Element) e.getFirstChild()));
    }
    
    TimeBasedTuneableHolder (String _name, SparseArray _values) {
        name              = _name;
        values            = _values;
        lastSetValue      = null;
        applyErrorOccured = false;
    }
    
    TimeBasedTuneableHolder (String _name, int[] _amounts, String[] _values) {
        this(_name, ArrayUtilities.createSparseArray(_amounts, _values));
    }
    
    /**
     * @return true iff the specified new value of the table differs from the lastSetValue
     * @param value The specified new value
     */
    boolean valueChangedFromLastSet(String value) {
        // A null last value always counts as changed. The value passed in must not be null when a
        // last value is set.
        return lastSetValue == null || !value.equals(lastSetValue);
    }
    
    
    /**
     * @return The value of the tuneable according to the specified minute
     * @param minute The specified minute of the hour for which we need the calculated value.
     */
    String getValue(int minute) {
        // The lookup is by minute of the hour, for example 0 to 59.
        return (String) values.get(minute);
    }
    
    /**
     * Write the contents of this handler to an XML document
     * @param doc The XML document to write on
     * @return The DOM element describing this handler
     */
    public Element writeToXMLDocument(Document doc) {
        Element root = doc.createElement(XML_ROOT);
        root.setAttribute(XML_NAME_ATTRIBUTE_NAME, name);
        root.appendChild(values.writeToXMLDocument(doc));
        return root;
    }
};
