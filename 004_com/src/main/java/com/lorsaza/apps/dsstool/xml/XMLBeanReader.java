/*
 * Parses XML from a file or a Reader into a DOM document and hands its root element to a
 * DOMConvertible, which builds and returns the object. One DocumentBuilder is created per reader
 * and reused for every parse.
 */
package com.lorsaza.apps.dsstool.xml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLBeanReader {
	Category logcat = Category.getInstance(XMLBeanReader.class);
	DocumentBuilder domBuilder;
	public XMLBeanReader() {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from parsed documents
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        domBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logcat.error(e);
			// Construction fails outright, so a reader never exists without a parser.
			throw new RuntimeException("Failed to create XML parser.");
		} 
	}

	public Object read(DOMConvertible root, File inFile, XmlConversionContext context) 
	throws DOMConversionException , SAXException, IOException  {
		Document doc = domBuilder.parse(inFile);
		// Only the document element is passed on; the root DOMConvertible decides how to read it.
		return root.getFromDOM(doc.getDocumentElement(), context);
	}
	public Object read(DOMConvertible root, Reader in, XmlConversionContext context)
	throws DOMConversionException, SAXException, IOException  {
		Document doc = domBuilder.parse(new InputSource(in));
		return root.getFromDOM(doc.getDocumentElement(), context);
	}
}
