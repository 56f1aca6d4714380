package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	A delegate that writes a simple element, one that
 *	has only text as the body. Its tag is specified
 *	via the ctr.
 *	
 *  This will always write even if it has no text,
 *  suitable for writing optional tags.
 *
 */
public class SimpleTextDelegate extends XMLDelegate
        implements DOMConvertible {
    String value;

    String tagName;

    /**
     * @param tagName tag to create in the XML
     * @param value to write into the element, empty if null
     */
    public SimpleTextDelegate(String tagName, String value) {
        this.tagName = tagName;
        // Null becomes "", so an element is always written; this constructor is the one to use for
        // writing.
        this.value = (value == null) ? "" : value;
    }

    /**
     * Ctr 2, this is good for when converting XML to
     * a text instance.
     * @param tagName to read
     */
    public SimpleTextDelegate(String tagName) {
        // value stays null here; calling getAsDOM before a read passes null to createTextNode.
        this.tagName = tagName;
    }

    public Element getAsDOM(Document document, XmlConversionContext context)
            throws DOMConversionException {
    	
    	Element element = document.createElement(getElementTagName());
        element.appendChild(document.createTextNode(value));
        return element;
    }

    /**
     * Reads the text of the child element named by the tag,
     * or null if there is none.
     */
    public Object getFromParentDOM(Element parent, XmlConversionContext context)
            throws DOMConversionException {
        // Stores the result, so getValue returns what was last read.
        value = getSimpleElementValueFromParent(parent);
        return value;
    }

    public Object getFromDOM(Element selfElement, XmlConversionContext context)
            throws DOMConversionException {
        value = getSimpleElementValue(selfElement);
        return value;
    }


    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xmldelegates.XMLDelegate#getElementTagName()
     */
    public String getElementTagName() {
       return tagName;
    }

    /**
     * @return Value read from the XML.
     */
    public String getValue() { return value; }
}
