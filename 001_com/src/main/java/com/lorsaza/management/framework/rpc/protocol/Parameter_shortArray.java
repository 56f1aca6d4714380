/*
 * Converts a sequence of ASN.1 INTEGER values to and from BER bytes and XER text, keeping the
 * values in the public elements array. BER decoding reads tagged integers until the enclosing
 * sequence's contents are used up. XER decoding runs a SAX parse through the inner SaxHandler,
 * which adds one slot to elements each time a child element closes. Both decode paths replace
 * elements instead of appending to it. getSaxHandler returns one cached handler per instance and
 * resets it for each parse, so two XML parses on one instance would share that state.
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

public class Parameter_shortArray extends Asn1Type {
	private static final long serialVersionUID = 3323654439710207235L;
	
	/**
	 * Values in sequence order. This is null until it is set or decoded, and a zero-length array
	 * after decoding an empty sequence. Both encode methods read elements.length, so they need a
	 * non-null array; print skips a null one.
	 */
	public com.objsys.asn1j.runtime.Asn1Integer[] elements;

    public Parameter_shortArray() {
        elements = null;
    }

    /**
     * Creates numRecords empty slots, each of which must hold a value before encoding, because
     * each slot's own encode method is called.
     */
    public Parameter_shortArray(int numRecords) {
        elements = new com.objsys.asn1j.runtime.Asn1Integer[numRecords];
    }

    /**
     * Stores the caller's array reference itself, so changes made through either reference are
     * seen by both.
     */
    public Parameter_shortArray (com.objsys.asn1j.runtime.Asn1Integer[] elementArray) {
        elements = elementArray;
    }

    public void
    decode (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException 
    {
        // With an explicit tag, matchTag consumes the SEQUENCE tag and returns its length, which
        // may be the indefinite-length marker. Otherwise the caller has already read the tag and
        // passes the length in.
        int llen = explicit ?
            matchTag (buffer, Asn1Tag.SEQUENCE) : implicitLength;

        LinkedList llist = new LinkedList ();
        // The context limits the loop to this sequence's contents, and each pass decodes one more
        // integer from the buffer.
        Asn1BerDecodeContext  context = new Asn1BerDecodeContext (buffer, llen);
        // Each element is decoded with its own INTEGER tag (explicit true), so this length is
        // passed but never used.
        int elemLen = 0;

        while (!context.expired ()) {
            com.objsys.asn1j.runtime.Asn1Integer element = new com.objsys.asn1j.runtime.Asn1Integer ();
            element.decode (buffer, true, elemLen);

            llist.add (element);
        }
        // Copies the values into an array of exactly the decoded count.
        elements = new com.objsys.asn1j.runtime.Asn1Integer[llist.size ()];
        llist.toArray (elements);
        
        // An indefinite-length sequence ends with an end-of-contents marker. Consuming it here
        // leaves the buffer at the next value.
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH)
            matchTag (buffer, Asn1Tag.EOC);
    }

    public int
    encode (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int encodedLength = 0;

        // The BER buffer fills from its end toward its front, so encoding the last element first
        // leaves the elements in their original order. encodedLength sums each child's tag, length
        // and contents.
        for (int i = elements.length - 1; i >= 0; i--) {
            int len = elements[i].encode (buffer, true);
            encodedLength += len;
        }


        if (explicit) {
            // The header is written after the contents so that it lands in front of them. For
            // three small integers of 3 bytes each, encodedLength is 9 before this call and 11
            // after, because the tag and a one-byte length add 2.
            encodedLength += buffer.encodeTagAndLength
                (Asn1Tag.SEQUENCE, encodedLength);
        }

        return (encodedLength);
    }

    public void
    decode (Object readerObj, String xmlURI)
            throws Asn1Exception, IOException
        {
            // readerObj must be a SAX XMLReader; any other object fails this cast.
            XMLReader reader = (XMLReader)readerObj;

            try {
                // As the parse reports element events, the handler writes decoded values straight
                // into elements.
                SaxHandler saxHandler = (SaxHandler)getSaxHandler ();

                reader.setContentHandler (saxHandler);
                reader.setErrorHandler (saxHandler);

                reader.parse (new InputSource (xmlURI));
            }
            catch (SAXException x) {
                // The full stack trace of the SAX failure becomes the Asn1Exception message. This
                // includes a conversion error raised in endElement.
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
                // Same steps as the URI form, but the XML comes from a stream the caller has
                // already opened.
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
	    // The XML root tag must be exactly SEQUENCE_OF, or startElement rejects it.
	    return typeName.equals ("SEQUENCE_OF");
	}

    public class SaxHandler extends Asn1XerSaxHandler {
        /**
         * Text of the child element being read. It is cleared after each child is converted.
         */
        StringBuffer mCurrElemValue = new StringBuffer ();
        /**
         * Number of children converted so far, which is also the slot that newElement fills next.
         */
        int mElemIndex = 0;

        SaxHandler () {}

        // states: 1 = element started, 2 = collecting text, 3 = element done
        public void startElement (String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException
        {
            // Only the root tag, at level 0, is checked by name. Each deeper tag is a child whose
            // text becomes one integer.
            mCurrState = 1;

            if (mLevel == 0)
            {
                if (!matchTypeName (localName))
                    throw new SAXException ("Invalid top-level element:" + localName);
            }
            mLevel ++;
        }

        public void characters (char[] ch, int start, int length) throws SAXException
        {
            // Text is kept only between a start tag and the next end tag. Once a child has closed
            // (state 3), text is ignored until another start tag arrives.
            if ((mCurrState == 1) || (mCurrState == 2))
            {
                mCurrState = 2;
                mCurrElemValue.append (ch, start, length);
            }
        }

        public void endElement (String namespaceURI, String localName, String qName)
            throws SAXException
        {
            // Closing the root brings mLevel back to 0 and converts nothing. For
            // <SEQUENCE_OF><INTEGER>7</INTEGER></SEQUENCE_OF>, the INTEGER end tag drops mLevel
            // from 2 to 1, and 7 goes into elements[0].
            mLevel--;

            if (mLevel != 0)
            {
                if ((mCurrState == 2) || (mCurrState == 1))
                {
                    com.objsys.asn1j.runtime.Asn1Integer elem = newElement ();

                    try {
                        elem.decodeXER(mCurrElemValue.toString(), null);
                    }
                    catch(Asn1Exception e) {
                        // A conversion error is rethrown as SAXException so that the parse stops
                        // and decode wraps it again.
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
            // Resetting the index makes the next parse fill slot 0 first.
            mElemIndex = 0;
        }

        private com.objsys.asn1j.runtime.Asn1Integer newElement ()
        {
            // Grows elements by one slot per child, copying the mElemIndex values already decoded.
            // When mElemIndex is 0 nothing is copied, so an array left from earlier use is
            // dropped. Decoding n children allocates n arrays in turn.
            com.objsys.asn1j.runtime.Asn1Integer[] tempArray = elements;
            elements = new com.objsys.asn1j.runtime.Asn1Integer[mElemIndex + 1];

            if (tempArray != null)
                System.arraycopy (tempArray, 0, elements, 0, mElemIndex);

            elements[mElemIndex] = new com.objsys.asn1j.runtime.Asn1Integer ();

            return elements[mElemIndex];
        }
    }

    /**
     * Transient, so a deserialized instance starts with null here, and getSaxHandler builds a new
     * handler.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler ()
    {
        if (mSaxHandler == null)
            mSaxHandler = new SaxHandler ();

        // init(0) runs on every request, so each parse starts at the root level with the index at
        // 0.
        mSaxHandler.init (0);
        return mSaxHandler;
    }

    public void
    encode (Asn1XerEncoder buffer, String elemName)
            throws Asn1Exception, IOException
    {
        // Without a name, the outer tag defaults to SEQUENCE_OF, the same name matchTypeName
        // requires on decode.
        if (elemName == null)
        {
            elemName = "SEQUENCE_OF";
        }
        buffer.encodeStartElement (elemName);
        buffer.incrLevel ();

        // Each value is written as its own INTEGER element, one level below the outer tag.
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].encode (buffer, "INTEGER");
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
                // With varName "vals", the values print as vals[0], vals[1] and so on, all at the
                // same indentation level.
                String name = varName + "[" + i + "]";
                elements[i].print (out, name, level);
            }
        }

    }

}
