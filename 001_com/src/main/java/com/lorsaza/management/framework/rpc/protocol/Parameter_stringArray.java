/*
 * Converts a sequence of ASN.1 UTF8String values to and from BER bytes and XER text, keeping the
 * strings in the public elements array. BER decoding collects tagged strings until the sequence
 * contents run out. XER decoding uses the inner SaxHandler, which gathers each child element's
 * text and turns it into a new string slot when the child closes. Either decode path replaces
 * elements. The XML handler is cached per instance and reset by getSaxHandler before each parse.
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

public class Parameter_stringArray extends Asn1Type {
	private static final long serialVersionUID = 6188526544009240342L;
	
	/**
	 * Strings in sequence order. This is null until it is set or decoded, and empty, not null,
	 * after decoding a zero-length sequence. The encode methods need it non-null; print tolerates
	 * null.
	 */
	public com.objsys.asn1j.runtime.Asn1UTF8String[] elements;

    public Parameter_stringArray() {
        elements = null;
    }

    /**
     * Creates numRecords null slots that must be filled before either encode method is called.
     */
    public Parameter_stringArray(int numRecords) {
        elements = new com.objsys.asn1j.runtime.Asn1UTF8String[numRecords];
    }

    /**
     * Keeps the given array reference, so the caller and this object share it.
     */
    public Parameter_stringArray (com.objsys.asn1j.runtime.Asn1UTF8String[] elementArray) {
        elements = elementArray;
    }

    public void
    decode (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException 
    {
        // An explicit call reads the SEQUENCE tag here and takes the length from it, which may be
        // indefinite. An implicit call relies on the length the caller already read.
        int llen = explicit ?
            matchTag (buffer, Asn1Tag.SEQUENCE) : implicitLength;

        LinkedList llist = new LinkedList ();
        // The loop ends when the context reports that this sequence's contents are consumed, so
        // zero-length contents give an empty array.
        Asn1BerDecodeContext  context = new Asn1BerDecodeContext (buffer, llen);
        // Each string is decoded with its own UTF8String tag, so this length is not consulted.
        int elemLen = 0;

        while (!context.expired ()) {
            com.objsys.asn1j.runtime.Asn1UTF8String element = new com.objsys.asn1j.runtime.Asn1UTF8String ();
            element.decode (buffer, true, elemLen);

            llist.add (element);
        }
        // The size is fixed only after decoding, when the count is known.
        elements = new com.objsys.asn1j.runtime.Asn1UTF8String[llist.size ()];
        llist.toArray (elements);
        
        // An end-of-contents marker follows an indefinite-length sequence and must be read so that
        // the buffer ends up after this value.
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH)
            matchTag (buffer, Asn1Tag.EOC);
    }

    public int
    encode (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int encodedLength = 0;

        // Writing starts with the last element because the BER buffer grows backward, which puts
        // the first string first in the output.
        for (int i = elements.length - 1; i >= 0; i--) {
            int len = elements[i].encode (buffer, true);
            encodedLength += len;
        }


        if (explicit) {
            // The SEQUENCE header is added last so that it precedes the contents. Two strings of 4
            // encoded bytes each give 8 before this call and 10 after.
            encodedLength += buffer.encodeTagAndLength
                (Asn1Tag.SEQUENCE, encodedLength);
        }

        return (encodedLength);
    }

    public void
    decode (Object readerObj, String xmlURI)
            throws Asn1Exception, IOException
        {
            // The argument must be a SAX XMLReader; anything else fails this cast.
            XMLReader reader = (XMLReader)readerObj;

            try {
                // The handler stores decoded strings directly into elements during the parse.
                SaxHandler saxHandler = (SaxHandler)getSaxHandler ();

                reader.setContentHandler (saxHandler);
                reader.setErrorHandler (saxHandler);

                reader.parse (new InputSource (xmlURI));
            }
            catch (SAXException x) {
                // The SAX error's stack trace, including any string conversion failure, is turned
                // into the Asn1Exception message.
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
                // Follows the same path as the URI form, reading from a stream the caller already
                // opened.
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
	    // Only SEQUENCE_OF is accepted as the root tag name.
	    return typeName.equals ("SEQUENCE_OF");
	}

    public class SaxHandler extends Asn1XerSaxHandler {
        /**
         * Text of the current child, possibly built from several characters calls.
         */
        StringBuffer mCurrElemValue = new StringBuffer ();
        /**
         * Number of strings stored so far, which is also the next slot to fill.
         */
        int mElemIndex = 0;

        SaxHandler () {}

        // states: 1 = element started, 2 = collecting text, 3 = element done
        public void startElement (String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException
        {
            mCurrState = 1;
            // Clearing the text on every start tag discards whitespace between tags, so a child's
            // value holds only its own text.
            mCurrElemValue.setLength (0);

            // The root tag is checked by name; every deeper tag is one string element.
            if (mLevel == 0)
            {
                if (!matchTypeName (localName))
                    throw new SAXException ("Invalid top-level element:" + localName);
            }
            mLevel ++;
        }

        public void characters (char[] ch, int start, int length) throws SAXException
        {
            // Text is appended only while an element is open. After a child ends (state 3), text
            // is skipped until the next start tag.
            if ((mCurrState == 1) || (mCurrState == 2))
            {
                mCurrState = 2;
                mCurrElemValue.append (ch, start, length);
            }
        }

        public void endElement (String namespaceURI, String localName, String qName)
            throws SAXException
        {
            mLevel--;

            // At level 0 the root has closed and there is nothing to convert. For
            // <SEQUENCE_OF><UTF8String>ab</UTF8String></SEQUENCE_OF>, the inner end tag leaves
            // mLevel at 1 and stores "ab" in elements[0].
            if (mLevel != 0)
            {
                // State 1 means a child with no text; its empty buffer is still converted into a
                // string slot.
                if ((mCurrState == 2) || (mCurrState == 1))
                {
                    com.objsys.asn1j.runtime.Asn1UTF8String elem = newElement ();

                    try {
                        elem.decodeXER(mCurrElemValue.toString(), null);
                    }
                    catch(Asn1Exception e) {
                        // Converting the error into a SAXException stops the parse, and decode
                        // then wraps it as Asn1Exception.
                        throw new SAXException (e.getMessage ());
                    }

                    mCurrState = 3;
                    mElemIndex ++;
                    mCurrElemValue.setLength (0);
                }
            }
        }

        public void init (int level)
        {
            super.init (level);
            // Starting again at index 0 means the next parse overwrites elements from the first
            // slot.
            mElemIndex = 0;
        }

        private com.objsys.asn1j.runtime.Asn1UTF8String newElement ()
        {
            // Makes a new array one slot longer and copies the mElemIndex strings already decoded
            // into it. At index 0 nothing is copied, so an older array is discarded.
            com.objsys.asn1j.runtime.Asn1UTF8String[] tempArray = elements;
            elements = new com.objsys.asn1j.runtime.Asn1UTF8String[mElemIndex + 1];

            if (tempArray != null)
                System.arraycopy (tempArray, 0, elements, 0, mElemIndex);

            elements[mElemIndex] = new com.objsys.asn1j.runtime.Asn1UTF8String ();

            return elements[mElemIndex];
        }
    }

    /**
     * Not serialized; after deserialization it is null, and getSaxHandler creates a new handler.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler ()
    {
        if (mSaxHandler == null)
            mSaxHandler = new SaxHandler ();

        // The reset runs on every call, so a reused handler starts each parse at level 0.
        mSaxHandler.init (0);
        return mSaxHandler;
    }

    public void
    encode (Asn1XerEncoder buffer, String elemName)
            throws Asn1Exception, IOException
    {
        // With no name given, the outer tag is SEQUENCE_OF, which matches what decoding accepts.
        if (elemName == null)
        {
            elemName = "SEQUENCE_OF";
        }
        buffer.encodeStartElement (elemName);
        buffer.incrLevel ();

        // Each string is written as a UTF8String element nested one level inside the outer tag.
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].encode (buffer, "UTF8String");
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
                // With varName "names", the entries print as names[0], names[1] and so on, at the
                // given level.
                String name = varName + "[" + i + "]";
                elements[i].print (out, name, level);
            }
        }

    }

}
