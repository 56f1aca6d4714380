package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles rreading/writing Id to XML
 * 
 */
public class IdDelegate extends XMLDelegate implements DOMConvertible {
    public static final String XML_ELEMENT_NAME = "Id";
    /**
     * Written in place of a missing Id element and also used by ProtocolCollectionDelegate as the
     * marker for a signature id that is not yet assigned.
     */
    public static final String DEFAULT_VALUE = "0";
    private Id id;

    /**
     * @param id
     */
    public IdDelegate(Id id) {
        this.id = id;
    }

    /**
     * Empty ctr for creating instance used for reading
     */
    public IdDelegate() {
    }

    public Element getAsDOM(Document document, XmlConversionContext context)
            throws DOMConversionException {
        Element idElm = document.createElement(XML_ELEMENT_NAME);
        // Requires id to be set, so only an instance built with the Id constructor can write.
        idElm.appendChild(document.createTextNode(id.toString()));

        return idElm;
    }

    /**
     * Reads the Id from the child element of the parent,
     * using DEFAULT_VALUE when the element is missing or empty.
     */
    public Object getFromParentDOM(Element parent, XmlConversionContext context)
            throws DOMConversionException {
        String value = getSimpleElementValueFromParent(parent);
        if(value == null)
            value = DEFAULT_VALUE;
        // Integer.parseInt throws NumberFormatException on non-numeric text, including whitespace
        // around the digits, and that is not wrapped in DOMConversionException.
        id = new Id(Integer.parseInt(value));
        return id;
    }

    /**
     * Create the Id from the XML.
     */
    public Object getFromDOM(Element element, XmlConversionContext context)
            throws DOMConversionException {
        // No default here: an empty element yields null from getSimpleElementValue, so parseInt
        // throws instead of falling back to DEFAULT_VALUE.
        id = new Id(Integer.parseInt(getSimpleElementValue(element)));
        return id;
    }


    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xmldelegates.XMLDelegate#getElementTagName()
     */
    public String getElementTagName() {
        return XML_ELEMENT_NAME;
    }

}
