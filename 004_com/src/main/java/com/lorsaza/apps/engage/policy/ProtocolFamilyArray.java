package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.foundations.UniqueNameList;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Container for Protocol Families data structure for XML exports
 */
public class ProtocolFamilyArray implements Formattable, Serializable {
    /**
     * A Serializable container for families; the UniqueNameList wrapper is what keeps the names
     * unique.
     */
    public static final String XML_TAG_NAME = "protocolFamilies";
    /**
     * Collection of ProtocolFamily objects
     */
    private List families = new UniqueNameList(new ArrayList());

    private static ElementType getProtocolFamilyType() {
        return new ElementType("ProtocolFamily", ProtocolFamily.class);
    }

    /**
     * Constructs the protocol families from Formattable data
     * @param in BufferedReader
     * @param f Formatter
     * @throws ImportExportException
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);
        PrimitiveList list = PrimitiveList.createList(getProtocolFamilyType());
        BasicObject.parseListValue(list, in, f, "families");
        // This replaces the whole list, and the per-ID uniqueness check in add is not applied to
        // streamed families.
        this.families = new UniqueNameList(list);
    }

    /**
     * Sends the protocol families to a Formatter
     * @param out PrintStream
     * @param f Formatter
     */
    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        PrimitiveList list = PrimitiveList.createList(getProtocolFamilyType());
        list.addAll(families);
        BasicObject.formatValue(out, f, list, "families");
    }

    /**
     * Create a new family with a unique default name and append it to the list.
     */
    public ProtocolFamily createProtocolFamily() {
        // The name is unique among existing families, but the id stays at its default of 0 and is
        // not checked, so two created families can share an id.
        String name = UniqueNameGenerator.nextName("family", iterator());
        ProtocolFamily newFamily = new ProtocolFamily();
        newFamily.setName(name);
        families.add(newFamily);
        return newFamily;
    }

    /**
     * Add a family
     * @param family
     * @throws DuplicateItemException
     */
    public void add(ProtocolFamily family) throws DuplicateItemException {
        // A linear scan, so adding n families costs O(n²). Name uniqueness is left to
        // UniqueNameList.
        if (getById(family.getId()) != null) {
            throw new DuplicateItemException("Protocol Family ID must be unique. value = " + family.getId());
        }
        families.add(family);
    }

    /**
     * Remove a protocol family
     * @param family ProtocolFamily
     */
    public void remove(ProtocolFamily family) {
        families.remove(family);
    }
    /**
     * Returns an iterator of ProtocolFamily objects
     * @return Iterator
     */
    public Iterator iterator() {
        return families.iterator();
    }

    /**
     * Returns an unmodifiable list of protocol family objects
     * @return List
     */
    public List asList() {
        return Collections.unmodifiableList(families);
    }

    /**
     * Returns a ProtocolFamily matching the specified name
     * @param name String
     * @return ProtocolFamily
     */
    public ProtocolFamily getByName(String name) {
        // The cast assumes families is always built as a UniqueNameList, which both assignments in
        // this class ensure.
        return (ProtocolFamily) ((UniqueNameList) families).findByName(name);
    }

    /**
     * Returns a ProtocolFamily matching the specified id
     * @param id int
     * @return ProtocolFamily
     */
    public ProtocolFamily getById(int id) {
        ProtocolFamily returnVal = null;
        for (Iterator iter = iterator(); iter.hasNext();) {
            ProtocolFamily temp = (ProtocolFamily) iter.next();
            if (id == temp.getId()) {
                returnVal = temp;
                break;
            }
        }
        return returnVal;
    }


    /**
     * Fills this ProtocolFamilyArray from a Dom object - throws an ImportExportException
     * wrapping a DuplicateItemException when a family is already defined with the same ID
     * @param selfElement Element
     * @return ProtocolFamilyArray
     */
    public ProtocolFamilyArray fromXML(Element selfElement) throws ImportExportException {
        NodeList list = selfElement.getElementsByTagName(ProtocolFamily.XML_TAG_NAME);
        try {
            for (int i = 0; i < list.getLength(); i++) {
                Element familyElm = (Element) list.item(i);
                // The first duplicate id aborts the import, but families added before it stay in
                // this array.
                this.add(new ProtocolFamily().fromXML(familyElm));
            }
        } catch (DuplicateItemException die) {
            throw new ImportExportException(die);
        }
        return this;
    }

    /**
     * Converts itself to an XML element
     *
     * @return Element the XML element container to add to document
     */
    public Element toXML(Document doc) {
        Element familiesElement = doc.createElement(XML_TAG_NAME);

        for (Iterator iter = iterator(); iter.hasNext();) {
            familiesElement.appendChild(((ProtocolFamily) iter.next()).toXML(doc));
        }
        return familiesElement;
    }

    public boolean equals(Object o) {
        if (! (o instanceof ProtocolFamilyArray)) return false;
        ProtocolFamilyArray other = (ProtocolFamilyArray) o;

        // Checking the size first avoids sorting when the sizes differ; when they match, both
        // lists are reordered by name as a side effect.
        if (other.families.size() != families.size()) return false;

        ((UniqueNameList) families).sortByName();
        ((UniqueNameList) other.families).sortByName();
        return families.equals(other.families);
    }
}
