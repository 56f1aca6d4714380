package com.lorsaza.apps.dsstool.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface that an object can implement if it can be represented in XML 
 * and write itself to DOM document using the DOM API.
 *   
 */
public interface DOMConvertible {
	/**
	 * Method to convert this object into a DOM element.
	 * @param doc The document that will own the DOM element and nodes.
	 * @param context Additional objects that the implementation may 
	 * need help from to produce the DOM element representation.
	 * @return The DOM representation of the object.
	 */
	Element getAsDOM(Document doc, XmlConversionContext context) throws DOMConversionException;
	/**
	 * Takes the parent element; implementations locate their own element under it.
	 */
	Object getFromParentDOM(Element parentEl, XmlConversionContext context) throws DOMConversionException;
	/**
	 * Rebuilds an object from its own element; the reader calls this with the document root.
	 */
	Object getFromDOM(Element el, XmlConversionContext context) throws DOMConversionException;
}
