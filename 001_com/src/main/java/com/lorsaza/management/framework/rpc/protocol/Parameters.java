/*
 * Converts a sequence of Parameter values to and from BER bytes and XER text, keeping them in the
 * public elements array. The BER path decodes tagged Parameter values until the sequence contents
 * are used up and builds elements from them. The XER path parses XML with the inner SaxHandler,
 * which checks the Parameters root tag and then forwards each child's SAX events to a handler from
 * a fresh Parameter, one at a time. That child handler is released when it reports it is complete,
 * and the next start tag begins the next Parameter. The top handler is cached per instance and
 * reset on each request.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Parameters extends Asn1Type {
	private static final long serialVersionUID = 2670255887768530690L;
	
	/**
	 * Parameters in sequence order. This is null until set or decoded, and a zero-length array
	 * after an empty sequence. Both encode methods need it non-null; print checks for null.
	 */
	public Parameter[] elements;

    public Parameters() {
        elements = null;
    }

    /**
     * Reserves numRecords slots, all null until the caller fills them.
     */
    public Parameters(int numRecords) {
        elements = new Parameter[numRecords];
    }

    /**
     * Uses the caller's array directly instead of a copy.
     */
    public Parameters (Parameter[] elementArray) {
        elements = elementArray;
    }

    public void
    decode (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException 
    {
        // For an explicit tag, matchTag reads the SEQUENCE header and returns its length, which
        // may be indefinite. Otherwise the caller supplies the length.
        int llen = explicit ?
            matchTag (buffer, Asn1Tag.SEQUENCE) : implicitLength;

        LinkedList llist = new LinkedList ();
        // The context stops the loop at the end of this sequence's contents, so each pass decodes
        // exactly one more Parameter.
        Asn1BerDecodeContext  context = new Asn1BerDecodeContext (buffer, llen);
        // Each Parameter is decoded with explicit true, so this value is passed along unused.
        int elemLen = 0;

        while (!context.expired ()) {
            Parameter element = new Parameter ();
            element.decode (buffer, true, elemLen);

            llist.add (element);
        }
        // Sizes the result to the number of decoded Parameters.
        elements = new Parameter[llist.size ()];
        llist.toArray (elements);
        
        // An indefinite-length sequence must have its end-of-contents marker consumed here to
        // leave the buffer positioned after it.
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH)
            matchTag (buffer, Asn1Tag.EOC);
    }

    public int
    encode (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int encodedLength = 0;

        // Encodes from the last Parameter to the first because the BER buffer fills backward,
        // which keeps the original order in the output.
        for (int i = elements.length - 1; i >= 0; i--) {
            int len = elements[i].encode (buffer, true);
            encodedLength += len;
        }


        if (explicit) {
            // The header goes in after the contents and so precedes them. With 20 bytes of
            // contents, encodedLength becomes 22.
            encodedLength += buffer.encodeTagAndLength
                (Asn1Tag.SEQUENCE, encodedLength);
        }

        return (encodedLength);
    }

    public void
    decode (Object readerObj, String xmlURI)
            throws Asn1Exception, IOException
        {
            // readerObj has to be a SAX XMLReader, or this cast fails.
            XMLReader reader = (XMLReader)readerObj;

            try {
                SaxHandler saxHandler = (SaxHandler)getSaxHandler ();

                reader.setContentHandler (saxHandler);
                reader.setErrorHandler (saxHandler);

                // During this call, the handler creates Parameter objects in elements as child
                // tags arrive.
                reader.parse (new InputSource (xmlURI));
            }
            catch (SAXException x) {
                // A SAX failure becomes an Asn1Exception whose message is the full stack trace.
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();

                x.printStackTrace (new PrintStream (baos));
                throw new Asn1Exception (baos.toString ());
            }
        }

    public void
    decode (Object readerObj, java.io.InputStream inputStream)
            throws Asn1Exception, IOException
        {
            XMLReader reader = (XMLReader)readerObj;

            try {
                // Same flow as the URI version, reading the XML from the given stream.
                SaxHandler saxHandler = (SaxHandler)getSaxHandler ();

                reader.setContentHandler (saxHandler);
                reader.setErrorHandler (saxHandler);

                reader.parse (new InputSource (inputStream));
            }
            catch (SAXException x) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();

                x.printStackTrace (new PrintStream (baos));
                throw new Asn1Exception (baos.toString ());
            }
        }

    public boolean
    matchTypeName (String typeName)
	{
	    // The XML root element must be named Parameters.
	    return typeName.equals ("Parameters");
	}

    public class SaxHandler extends Asn1XerSaxHandler {
        /**
         * Handler of the Parameter currently being read, or null between Parameters.
         */
        Asn1XerSaxHandler mElemSaxHandler = null;
        /**
         * Number of completed Parameters, which is also the slot newElement creates next.
         */
        int mElemIndex = 0;

        SaxHandler () {}

        // states: 1 = element started, 2 = collecting text, 3 = element done
        public void startElement (String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException
        {
            mCurrState = 1;

            // The root tag is checked by name. Any deeper tag belongs to a Parameter and is
            // forwarded to that Parameter's handler.
            if (mLevel == 0)
            {
                if (!matchTypeName (localName))
                {
                    throw new SAXException ("Invalid top-level element:" + localName);
                }
            }
            else if (mLevel >= 1)
            {
                // No active child handler means this tag opens a new Parameter. A slot is added,
                // and its handler is initialised with level 1 before any event reaches it.
                if (mElemSaxHandler == null)
                {
                    Parameter element =  newElement ();

                    mElemSaxHandler = element.getSaxHandler ();
                    mElemSaxHandler.init (1);
                }

                mElemSaxHandler.startElement (namespaceURI, localName, qName, atts);
            }

            mLevel ++;
        }

        public void characters (char[] ch, int start, int length) throws SAXException
        {
            // Text goes to the current Parameter's handler only while an element is open and a
            // child handler exists. Text after a Parameter completes (state 3) is dropped.
            if ((mCurrState == 1) || (mCurrState == 2))
            {
                if (mElemSaxHandler != null)
                    mElemSaxHandler.characters (ch, start, length);
            }
        }

        public void endElement (String namespaceURI, String localName, String qName)
            throws SAXException
        {
            mLevel--;

            // When mLevel reaches 0 the root has closed and nothing is forwarded. Every other end
            // tag goes to the active child handler.
            if (mLevel != 0)
            {
                mElemSaxHandler.endElement (namespaceURI, localName, qName);

                // Once the child handler reports completion, it is released, so the next start tag
                // creates a new Parameter. For two child elements under the root, this happens
                // twice and mElemIndex ends at 2.
                if (mElemSaxHandler.isComplete ())
                {
                    mElemSaxHandler = null;
                    mCurrState = 3;
                    mElemIndex ++;
                }
            }
        }

        public void init (int level)
        {
            super.init (level);

            // Clearing both fields makes a reused handler start with no active child and fill
            // elements from slot 0.
            mElemSaxHandler = null;
            mElemIndex = 0;
        }

        private Parameter newElement ()
        {
            // Copies the mElemIndex Parameters already built into an array one slot longer. At
            // index 0 nothing is copied, so an earlier array is dropped.
            Parameter[] tempArray = elements;
            elements = new Parameter[mElemIndex + 1];

            if (tempArray != null)
                System.arraycopy (tempArray, 0, elements, 0, mElemIndex);

            elements[mElemIndex] = new Parameter ();

            return elements[mElemIndex];
        }
    }

    /**
     * Transient, so it is null after deserialization, and getSaxHandler recreates it.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler ()
    {
        if (mSaxHandler == null)
            mSaxHandler = new SaxHandler ();

        // Resetting on every call makes each parse begin at the root level.
        mSaxHandler.init (0);
        return mSaxHandler;
    }

    public void
    encode (Asn1XerEncoder buffer, String elemName)
            throws Asn1Exception, IOException
    {
        // Without a name, the outer tag defaults to Parameters, the name matchTypeName accepts.
        if (elemName == null)
        {
            elemName = "Parameters";
        }
        buffer.encodeStartElement (elemName);
        buffer.incrLevel ();

        // Unlike the array types, each Parameter is encoded with an empty element name instead of
        // a fixed tag.
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].encode (buffer, "");
        }
        buffer.decrLevel ();
        buffer.encodeEndElement (elemName);
    }

    public void
    print (PrintStream out, String varName, int level)
    {
        if (elements != null)
        {
            for (int i = 0; i < elements.length; i++)
            {
                // With varName "params", entries print as params[0], params[1] and so on, at the
                // given level.
                String name = varName + "[" + i + "]";
                elements[i].print (out, name, level);
            }
        }

    }

}
