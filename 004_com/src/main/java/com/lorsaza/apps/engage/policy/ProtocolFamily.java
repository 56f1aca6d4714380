package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.foundations.NamedObjectBase;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.framework.commons.Filter;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A named group of protocol and signature names that also acts as a Filter, accepting a Protocol
 * when its name is in the group.
 */
public class ProtocolFamily extends NamedObjectBase implements Formattable, Filter {
    private static Category logcat = Category.getInstance(ProtocolFamily.class);

    public static final String XML_TAG_NAME = "protocolFamily";
    public static final String XML_ATT_NAME = "name";
    public static final String XML_ATT_ID = "id";
    public static final String XML_TAG_REF_PROTOCOL = "protocol";
    public static final String XML_TAG_REF_SIGNATURE = "signature";
    private static final String XML_ATT_HIDDEN = "hidden";


    private int id;
    private Set protocolNames;
    /**
     * A cached copy of the name set that is rebuilt after an add and sorted on each read. Clearing
     * it to null is how adds mark it stale.
     */
    private List protocolNameList;

    private Set signatureNames;
    private List signatureNameList;

    private boolean hidden;

    /**
     * Constructs the protocol family from Formattable data
     * @param in BufferedReader
     * @param f Formatter
     * @throws ImportExportException
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);
        try {
            setId(BasicObject.parseIntValue(in, f, "id"));
            setName(BasicObject.parseStringValue(in, f, "name"));
            setHidden(BasicObject.parseBooleanValue(in, f, "hidden"));
            PrimitiveList list = PrimitiveList.createListOfBasicObjects();
            BasicObject.parseListValue(list, in, f, "protocols");
            // This replaces the set and clears the cached protocolNameList, so the next read
            // rebuilds it from the new names.
            protocolNames = new HashSet(list);
            protocolNameList = null;
            // The cast assumes an XMLFormatter and throws ClassCastException for any other
            // Formatter; that exception is then wrapped below. Signatures are read only when the
            // pqb format is above 410000, so older streams leave the signature set unchanged.
            if (((XMLFormatter) f).getPqbFormat() > 410000.0F) {
                list = PrimitiveList.createListOfBasicObjects();
                BasicObject.parseListValue(list, in, f, "signatures");
                signatureNames = new HashSet(list);
                signatureNameList = null;
            }
        } catch (Exception e) {
            throw new ImportExportException(e);
        }
    }

    /**
     * Sends the protocol family to a Formatter
     * @param out PrintStream
     * @param f Formatter
     */
    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, getId(), "id");
        BasicObject.formatValue(out, getName(), "name");
        BasicObject.formatValue(out, isHidden(), "hidden");

        PrimitiveList list;
        // A PrimitiveList is written directly; any other list is copied into one first, because
        // formatValue takes a PrimitiveList.
        if (getProtocolList() instanceof PrimitiveList) {
            list = (PrimitiveList) getProtocolList();
        } else {
            list = PrimitiveList.createListOfBasicObjects();
            list.addAll(getProtocolList());
        }
        BasicObject.formatValue(out, f, list, "protocols");

        if (getSignatureList() instanceof PrimitiveList) {
            list = (PrimitiveList) getSignatureList();
        } else {
            list = PrimitiveList.createListOfBasicObjects();
            list.addAll(getSignatureList());
        }
        BasicObject.formatValue(out, f, list, "signatures");
    }

    /**
     * Indicates if the protocol family is hidden.
     * @return boolean
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Gets the ID
     * @return int
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private Set getProtocolNamesSet() {
        if (protocolNames == null) {
            protocolNames = new HashSet();
        }
        return protocolNames;
    }

    /**
     * Sorts on every call, so the order always stays by name, even if the list was rebuilt from an
     * unordered HashSet.
     */
    private List getProtocolList() {
        if (protocolNameList == null) {
            protocolNameList = new ArrayList(getProtocolNamesSet());
            Collections.sort(protocolNameList);
        } else {
            Collections.sort(protocolNameList);
        }
        return protocolNameList;
    }

    private Set getSignatureNamesSet() {
        if (signatureNames == null) {
            signatureNames = new HashSet();
        }
        return signatureNames;
    }

    /**
     * Unlike the protocol list, this list is never sorted, so the signature order follows HashSet
     * iteration.
     */
    private List getSignatureList() {
        if (signatureNameList == null) {
            signatureNameList = new ArrayList(getSignatureNamesSet());
        }
        return signatureNameList;
    }

    /**
     * Returns an unmodifiable list of signatures
     * @return List
     */
    public List getSignatureNames() {
        return Collections.unmodifiableList(getSignatureList());
    }

    /**
     * Returns a sorted, unmodifiable list of protocols
     * @return List
     */
    public List getProtocolNames() {
        return Collections.unmodifiableList(getProtocolList());
    }

    /**
     * Add a protocol to the protocol family
     * @param p Protocol
     */
    public void addProtocol(Protocol p) {
        addProtocol(p.getName());
    }
    
    /**
     * Add a protocol to the protocol family
     * @param name String
     */
    public void addProtocol(String name) {
        // The cache is cleared before the add, so the next read rebuilds it and includes the new
        // name. A name that is already present leaves the set unchanged.
        protocolNameList = null;// trigger update of the list
        getProtocolNamesSet().add(name);
    }

    /**
     * Add a signature to the protocol family
     * @param s Signature
     */
    public void addSignature(Signature s) {
        addSignature(s.getName());
    }

    /**
     * Add a signature to the protocol family
     * @param name String
     */
    public void addSignature(String name) {
        signatureNameList = null;
        getSignatureNamesSet().add(name);
    }

    /**
     * Constructs itself based on the layout in the DOM
     * @param familyElement Element
     * @return ProtocolFamily
     * @throws ImportExportException
     */
    public ProtocolFamily fromXML(Element familyElement) throws ImportExportException {
        try {
            setName(familyElement.getAttribute(XML_ATT_NAME));
            // A missing or non-numeric id gives NumberFormatException. It is caught before the
            // generic handler, so the message can show the bad value.
            setId(Integer.parseInt(familyElement.getAttribute(XML_ATT_ID)));
            // A missing or non-"true" attribute yields false.
            setHidden(Boolean.valueOf(familyElement.getAttribute(XML_ATT_HIDDEN)));
            logcat.debug("protocol family name=" + getName() + "; id=" + getId() + "; hidden=" + isHidden());

            // Signatures are added before protocols; addProtocolsAndSignatures sorts each element
            // into its set by tag name, so the call order does not change the result.
            addProtocolsAndSignatures(familyElement.getElementsByTagName(XML_TAG_REF_SIGNATURE));
            addProtocolsAndSignatures(familyElement.getElementsByTagName(XML_TAG_REF_PROTOCOL));
        } catch (NumberFormatException nfe) {
            throw new ImportExportException("Invalid Protocol Family ID: value must be a numeric Integer. value = " +
                                            familyElement.getAttribute(XML_ATT_ID));
        } catch (Exception e) {
            throw new ImportExportException(e);
        }
        return this;
    }

    /**
     * Sets whether the protocol family is hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * process the collection of Elements in a node list
     *
     * @param children the NodeList of Elements to be processed
     */
    private void addProtocolsAndSignatures(NodeList children) {
        // getElementsByTagName searches all descendants, not just direct children.
        for (int i = 0; i < children.getLength(); i++) {
            Element elm = (Element) children.item(i);
            if (elm.getNodeName().equals(XML_TAG_REF_SIGNATURE)) {
                this.addSignature(elm.getAttribute(XML_ATT_NAME));
            } else if (elm.getNodeName().equals(XML_TAG_REF_PROTOCOL)) {
                this.addProtocol(elm.getAttribute(XML_ATT_NAME));
            }

        }
    }

    /**
     * Converts itself to an XML element
     *
     * @return Element XML element
     */
    public Element toXML(Document doc) {

        // The name, the id, the hidden flag, the protocols and the signatures are written in the
        // form fromXML reads back.
        Element familyElement = doc.createElement(XML_TAG_NAME);
        familyElement.setAttribute(XML_ATT_NAME, getName());
        familyElement.setAttribute(XML_ATT_ID, getId() + "");
        familyElement.setAttribute(XML_ATT_HIDDEN, isHidden() + "");
        for (Iterator iter = getProtocolList().iterator(); iter.hasNext();) {
            Element protElement = doc.createElement(XML_TAG_REF_PROTOCOL);
            protElement.setAttribute(XML_ATT_NAME, (String) iter.next());
            familyElement.appendChild(protElement);
        }
        for (Iterator iter = getSignatureList().iterator(); iter.hasNext();) {
            Element sigElement = doc.createElement(XML_TAG_REF_SIGNATURE);
            sigElement.setAttribute(XML_ATT_NAME, (String) iter.next());
            familyElement.appendChild(sigElement);
        }
        return familyElement;
    }

    /**
     * Method that accepts or rejects a Protocol object.  Satisfies
     * the Filter interface.
     * @param p Object
     * @return boolean
     */
    public boolean accept(Object p) {
        Protocol prot = (Protocol) p;
        return getProtocolNamesSet().contains(prot.getName());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ProtocolFamily)) {
            return false;
        }
        ProtocolFamily other = (ProtocolFamily) obj;
        if (other.id != this.id) {
            return false;
        }
        // the same id may still be used by two families with different names
        if (!other.getName().equals(this.getName())) {
            return false;
        }
        // Sorting mutates both objects' cached lists as a side effect; id, name and protocols
        // decide equality, while hidden and signatures are ignored.
        Collections.sort(this.getProtocolList());
        Collections.sort(other.getProtocolList());
        return this.getProtocolList().equals(other.getProtocolList());
    }

    /**
     * chain filters
     * @param f Filter
     * @return Filter
     */
    public Filter chain(Filter f) {
        // Returns null rather than a chained filter.
        return null;
    }

    public String toString() {
        return getName();
    }
}
