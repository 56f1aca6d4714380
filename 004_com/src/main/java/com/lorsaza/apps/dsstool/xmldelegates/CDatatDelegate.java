/*
 * Wraps one string as an XML element whose only child is a CDATA section, and reads that string
 * back. Writing creates the element named by tagName and puts value into a CDATA node. Reading
 * finds the first child element with that tag under a parent, requires that element's first child
 * to be CDATA, and stores the text in value.
 */
package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CDatatDelegate extends XMLDelegate implements DOMConvertible
{
    String value;
    String tagName;

    public CDatatDelegate(String tagName,String value)
    {
        this.tagName = tagName ;
        // Null is turned into an empty string here, so the CDATA section written later has text.
        // The one-argument constructor leaves value unset until getFromDOM runs.
        this.value = value != null ? value : "" ;
    }
    public CDatatDelegate(String tagName)
    {
        this.tagName = tagName ;
    }
    public Element getAsDOM (
          Document document,XmlConversionContext context)
        throws DOMConversionException
    {
        Element element   =   document.createElement(getElementTagName());
        element.appendChild(  document.createCDATASection(value)  );
        return element ;
    }
    public Object getFromParentDOM (
        Element parent,XmlConversionContext context)
       throws DOMConversionException
    {
        Element element = getFirstElementByName(parent,getElementTagName());
        return element == null ? null : getFromDOM(element,context);
    }
    public Object getFromDOM(
       Element selfElement,XmlConversionContext context)
       throws DOMConversionException
    {
        Node firstChild = selfElement .getFirstChild();

        // An element with no children reads as null, not as an empty string.
        if (firstChild == null)
            return null ;

        int type = firstChild.getNodeType();

        // Any other first child fails here, such as a whitespace text node in front of the CDATA.
        // The message gives the numeric DOM node type.
        if (   type !=   Node.CDATA_SECTION_NODE)
            throw new DOMConversionException("Expecetd CDAA Node, found "+firstChild.getNodeType());
        value = firstChild.getNodeValue();
        return value;
    }
    public String getElementTagName()
    {
        return tagName ;
    }
    public String getValue()
    {
        return value ;
    }
}
