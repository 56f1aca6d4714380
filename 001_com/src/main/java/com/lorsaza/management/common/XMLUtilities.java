package com.lorsaza.management.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.DocumentTypeImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A few functions for input and output of XML documents.
 */

public class XMLUtilities
{
	/** Build a DOM document from an input source and an error handler. */
    static public Document buildDocument(InputSource in, ErrorHandler eh)
	throws java.io.IOException, SAXException {
	DOMParser parser = new DOMParser();
	// Dynamic validation checks a document only when it declares a grammar, so documents without a
	// DTD or schema parse without validity errors.
	parser.setFeature("http://apache.org/xml/features/validation/dynamic",
			  true);
	// do not resolve external entities
	parser.setFeature("http://xml.org/sax/features/external-general-entities",
			  false);
	parser.setFeature("http://xml.org/sax/features/external-parameter-entities",
			  false);
	parser.setErrorHandler(eh);
	// Only whitespace that a DTD marks as ignorable is dropped here; other whitespace-only text
	// nodes stay, and eliminateWhiteSpaceTextNodes removes those.
	parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
	parser.parse(in);
	Document doc = parser.getDocument();
	// normalize merges adjacent text nodes and drops empty ones, so each run of text becomes a
	// single node.
	doc.normalize();
	return doc;
    }
    
    static public Document buildDocument(InputSource in)
	throws java.io.IOException, SAXException 
    {
	return buildDocument(in, new XMLErrorHanlder());
    }

    /** Build a DOM document from a Reader. */
    static public Document buildDocument(Reader re)
	throws java.io.IOException, SAXException 
    {
	return buildDocument(new InputSource(re));
    }

    /** Build a DOM document from an InputStream. */
    static public Document buildDocument(InputStream in)
	throws java.io.IOException, SAXException 
    {
	return buildDocument(new InputSource(in));
    }

    /** Builds a DOM document from a String. */
    static public Document buildDocument(String s)
	throws java.io.IOException, SAXException 
    {
    	return buildDocument(new StringReader(s));
    }

    /** Write a XML document to a given stream. */
    static public void writeXMLDocument(Document doc, 
				    OutputStream out, 
				    String encoding,
				    boolean indent_text) 
	throws IOException
    {
	// The serializer takes its output method from the document and uses the given encoding and
	// indentation.
	OutputFormat format = new OutputFormat(doc, encoding, indent_text);
	BaseMarkupSerializer ser = new XMLSerializer(out, format);
	ser.serialize(doc);
    }

    /** Write a XML document to a given stream. */
    static public void writeXMLDocument(Document doc, 
				    Writer writer, 
				    String encoding,
				    boolean indent_text) 
	throws IOException
    {
	OutputFormat format = new OutputFormat(doc, encoding, indent_text);
	BaseMarkupSerializer ser = new XMLSerializer(writer, format);
	ser.serialize(doc);
    }

    /** Write a XML document to a given stream. */
    static public void writeXMLDocument(Document doc, 
				    Writer writer) 
	throws IOException
    {
		writeXMLDocument(doc, writer, "UTF-8", true);
    }

   /** Write a XML document to a given stream. */
    static public void writeXMLDocument(Document doc, 
				    OutputStream out) 
	throws IOException
    {
		writeXMLDocument(doc, out, "UTF-8", true);
    }

	/** Create a default document with a root node and default settings. */
	static public Document createDocument(String rootNode) {
		// The doctype has the root name and no public or system id, and the root element uses the
		// same name, so the two always match.
		DocumentType text_doc_type = new DocumentTypeImpl(null, 
				rootNode, null, null);
		Document doc = new DocumentImpl(text_doc_type);
		Element main = doc.createElement( rootNode );
		doc.appendChild(main);
		return doc;
	}

    /** This removes all text nodes that contain only white space. */
    public static void eliminateWhiteSpaceTextNodes(Document doc)
    {
	// Nodes are collected first and removed afterwards, because removing during the walk would
	// break the getNextSibling chain being followed.
	Vector to_remove = new Vector();
	makeWhiteSpaceTextNodesEmpty(doc, doc.getFirstChild(), to_remove);
	for(int i=0, n=to_remove.size(); i<n; i++)
	{
	    XMLNodePair np = (XMLNodePair)to_remove.elementAt(i);
	    np.parent.removeChild(np.child);
	}
    }
    
    /**
     * The walk visits the following siblings first and then the children, so recursion depth grows
     * with sibling count as well as nesting depth.
     */
    static void makeWhiteSpaceTextNodesEmpty(Node parent, 
					     Node child, 
					     Vector to_remove)
    {
	if( child==null )
	    return; // nothing to do.
	if( child instanceof Text && 
	    isWhiteSpace(child.getNodeValue()) ) 
	{
	    XMLNodePair np = new XMLNodePair(parent, child);
	    to_remove.addElement(np);
	}
	makeWhiteSpaceTextNodesEmpty(parent, child.getNextSibling(), to_remove);
	makeWhiteSpaceTextNodesEmpty(child, child.getFirstChild(), to_remove);
    }
    
    static boolean isWhiteSpace(String value)
    {
		// An empty string counts as whitespace.
		int len = value.length();
		for(int i=0; i<len; i++)
		if(!Character.isWhitespace(value.charAt(i)) )
			return false;
		return true;
    }
}
