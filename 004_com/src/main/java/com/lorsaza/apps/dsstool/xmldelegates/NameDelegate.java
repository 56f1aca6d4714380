package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles rreading/writing Name to XML
 * 
 */
public class NameDelegate extends XMLDelegate implements DOMConvertible {
    public static final String XML_ELEMENT_NAME = "Name";

    private Name name;

    /**
     * @param name
     */
    public NameDelegate(Name name) {
        this.name = name;
    }

    /**
     * Empty ctr for use when creating instances to read
     * XML.
     */
    public NameDelegate() {
    }

    public Element getAsDOM(Document document, XmlConversionContext context)
            throws DOMConversionException {
        Element nameElm = document.createElement(XML_ELEMENT_NAME);
        // Requires name to be set; only the Name constructor prepares an instance for writing.
        nameElm.appendChild(document.createTextNode(name.toString()));

        return nameElm;
    }

    /**
     * Reads the Name from the child element of the parent.
     */
    public Object getFromParentDOM(Element parent, XmlConversionContext context)
            throws DOMConversionException {
        // When the element is missing or empty the value is null and a Name is built from null;
        // there is no default as there is for Id.
        name = new Name(getSimpleElementValueFromParent(parent));
        return name;
    }

    /**
     * Create the Name from the XML.
     * 
     * @param selfElement Element to be converted
     * @param context XML context
     * @return Name read from the element.
     */
    public Object getFromDOM(Element selfElement, XmlConversionContext context)
            throws DOMConversionException {
        name = new Name(getSimpleElementValue(selfElement));
        return name;
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xmldelegates.XMLDelegate#getElementTagName()
     */
    public String getElementTagName() {
        return XML_ELEMENT_NAME;
    }

}
