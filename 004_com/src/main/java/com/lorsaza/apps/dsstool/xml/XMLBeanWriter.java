/*
 * Serializes an object to XML. A DOMConvertible builds its element in a fresh DOM document, that
 * element becomes the document root, and a JAXP Transformer writes the indented result to a Writer
 * or to a UTF-8 file. Each write call creates a new document from the shared builder and a new
 * Transformer.
 */
package com.lorsaza.apps.dsstool.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLBeanWriter {
	DocumentBuilder docBuilder;
	public XMLBeanWriter() throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docBuilderFactory.newDocumentBuilder();
	}

	public void write(DOMConvertible root, File outFile, XmlConversionContext context) 
	throws DOMConversionException ,IOException, FileNotFoundException  {
		// UTF-8 is fixed here, while the Writer overload leaves the encoding to whatever writer
		// the caller passes. The file writer is closed after the write.
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
		write(root, writer, context);
		writer.close();
	}
	public void write(DOMConvertible root, Writer out, XmlConversionContext context)
	throws DOMConversionException, IOException  {
		Document doc = docBuilder.newDocument();
		Element rootElement = root.getAsDOM(doc, context);

		// getAsDOM only creates the element within doc; appending it makes it the document element
		// that the serializer outputs.
		doc.appendChild(rootElement);
		
	    writeXmlDoc(doc, out);
	}
	
	/**
	 * Transformer failures are rethrown unchecked, so callers see a RuntimeException rather than
	 * an IOException or DOMConversionException.
	 */
	private void writeXmlDoc(Document doc, Writer out) {
		//set up serializer for new XML file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer serializer = null;
		try { 
   			serializer = transformerFactory.newTransformer();
   			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
   			serializer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

}
