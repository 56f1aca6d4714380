package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.xml.DOMConversionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A base class for For a class that manages writing/reading
 * a single Model to/from XML. The Model should be passed
 * as a ctr to the writer and a new instance should be
 * used for reading.
 * 
 */
public abstract class XMLDelegate {
    /**
     * Returns the XML tag to use for the result Element.
     * 
     * @return Tag used by getAsDOM()
     */
    public abstract String getElementTagName();


    /**
     * Return the string value of the TextNode that is a child
     * of the node named by getElementTagName().
     *
     * This will get the
     * first child thats a Text, then return its text.
     */
    public String getSimpleElementValueFromParent(Element parent)
            throws DOMConversionException {
        return getSimpleElementValueFromParent(parent, getElementTagName());
    }

    /**
     * Same as other version, but takes a tag to look for
     * 
     * @param parent to look in
     * @param tagName to look for
     * 
     * @return Value of the tag or null if it does not exist
     * @throws DOMConversionException
     *
     * @see getSimpleElementValueFromParent
     */
    public String getSimpleElementValueFromParent(Element parent,
            String tagName) throws DOMConversionException {
        Element element = getFirstElementByName(parent,
                tagName);

        // A missing child and an empty child both give null, so callers cannot tell the two apart.
        return (element == null) ? null :
                getSimpleElementValue(element);
    }

    /**
     * Returns the first direct child element of the parent
     * with the given tag name.
     * @param parent Element to look in
     * @param tagName tag to look for
     * @return Matching child element, or null if none
     * @throws DOMConversionException
     */
    public Element getFirstElementByName(Element parent,
            String tagName) throws DOMConversionException {
        Node node;
        
        // Only direct children are scanned, unlike getElementsByTagName, which also matches deeper
        // descendants.
        node = parent.getFirstChild();
        while(node != null) {
            if((node instanceof Element) &&
                    ((Element) node).getTagName().equals(tagName)) {
                return (Element) node;
            }
            node = node.getNextSibling();
        }
        
        return null;
    }

    /**
     * Returns the value of the element's first child,
     * which must be a text or CDATA node.
     * 
     * @param element
     * @return Text of the first child, or null if the element is empty
     * @throws DOMConversionException if the first child is not text
     */
    public String getSimpleElementValue(Element element)
            throws DOMConversionException {
        // The value is in the TextNode child
        Node firstChild = element.getFirstChild();

        // An empty element such as <Description/> has no child, so null is returned here rather
        // than "".
        if(firstChild == null)
            return null;
        
        short nodeType = firstChild.getNodeType();

        // Only the first child is read, so text split by a comment or by mixed content is cut
        // short, and a leading comment causes an exception.
        if(nodeType != Node.TEXT_NODE && nodeType != Node.CDATA_SECTION_NODE) {
            throw new DOMConversionException(
                    "Expecetd Text Node, found " + firstChild.getNodeType());
        }

        return firstChild.getNodeValue();
    }
}
