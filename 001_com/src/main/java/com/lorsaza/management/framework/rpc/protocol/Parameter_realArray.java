/*
 * Holds an ASN.1 SEQUENCE OF REAL as a public Asn1Real array and converts it to and from BER and
 * XER. BER decoding reads Asn1Real elements until the decode context's length is used up. BER
 * encoding writes them last to first before putting the SEQUENCE header in front. XER decoding
 * uses a SAX handler, reset by getSaxHandler, that stores a value either from an element's text
 * or, for an element nested one level inside a value element, from that inner element's name. The
 * encoder writes each value as a REAL element under SEQUENCE_OF.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Real;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

public class Parameter_realArray
    extends Asn1Type
{
    private static final long serialVersionUID = -5649816963244344282L;
	/**
	 * Null until supplied or decoded; encode needs it non-null with every slot filled, while print
	 * ignores a null array.
	 */
	public Asn1Real elements[]; /* SEQUENCE OF */

    public Parameter_realArray () {
        elements = null;
    } /* Constructor */

    public Parameter_realArray
        (int numRecords)
    {
        // The numRecords slots start null and must be filled before encoding.
        elements = new Asn1Real[numRecords];
    } /* Constructor */

    
    public Parameter_realArray
        (Asn1Real[] elements_)
    {
        elements = elements_;
    } /* Constructor */

    
    public void decode
        (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // If explicit, the SEQUENCE tag is consumed and its length, possibly INDEFINITE_LENGTH,
        // returned; otherwise the caller's already-read length is used.
        int llen = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        LinkedList llist = new LinkedList ();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, llen);
        Asn1Real element;
        int elemLen = 0;

        while (!context.expired ())
        {
            element = new Asn1Real ();
            // Each Asn1Real is decoded explicitly, reading its own tag and length.
            element.decode(buffer, true, elemLen);
            llist.add (element);
        }

        elements = new Asn1Real[llist.size ()];
        llist.toArray(elements);

        // For indefinite length, the closing end-of-contents marker must be consumed to leave the
        // buffer positioned after the sequence.
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
    } /* decode */

    public int encode
        (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int len = 0;
        int _aal_i;

        // Contents precede their header in the write order, so the buffer fills back to front;
        // iterating from the end keeps element 0 first in the output.
        for (_aal_i = elements.length - 1; _aal_i >= 0; --_aal_i) {
            len += elements[_aal_i].encode(buffer, true);
        }

        if (explicit) {
            // len counts content bytes, which becomes the header's length field; the header's size
            // is then added to give the total.
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        }

        return len;
    } /* encode */

    public void decode
        (Object reader_, String xmlURI)
        throws Asn1Exception, IOException
    {
        org.xml.sax.XMLReader reader = (org.xml.sax.XMLReader)reader_;

        try
        {
            SaxHandler saxHandler = (SaxHandler)getSaxHandler ();
            reader.setContentHandler (saxHandler);
            reader.setErrorHandler (saxHandler);
            reader.parse (new org.xml.sax.InputSource (xmlURI));
        }
        catch (org.xml.sax.SAXException x)
        {
            // The SAX error's stack trace text becomes the message of the thrown Asn1Exception.
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            x.printStackTrace (new PrintStream (baos));
            throw new Asn1Exception (baos.toString ());
        }
    } /* decode (String) */

    public void decode
        (Object reader_, java.io.InputStream inputStream)
        throws Asn1Exception, IOException
    {
        org.xml.sax.XMLReader reader = (org.xml.sax.XMLReader)reader_;

        try
        {
            SaxHandler saxHandler = (SaxHandler)getSaxHandler ();
            reader.setContentHandler (saxHandler);
            reader.setErrorHandler (saxHandler);
            reader.parse (new org.xml.sax.InputSource (inputStream));
        }
        catch (org.xml.sax.SAXException x)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            x.printStackTrace (new PrintStream (baos));
            throw new Asn1Exception (baos.toString ());
        }
    } /* decode (InputStream) */

    public boolean matchTypeName (String typeName) {
        return typeName.equals ("SEQUENCE_OF");
    } /* matchTypeName */

    public class SaxHandler extends Asn1XerSaxHandler
    {
        StringBuffer mCurrElemValue = new StringBuffer ();
        int mElemIndex = 0;

        SaxHandler () {}

        public void startElement(String namespaceURI, String localName,
            String qName, org.xml.sax.Attributes atts)
            throws org.xml.sax.SAXException
        {
            // Depth 0 checks the outer name; depth 2 is an element inside a value element, and its
            // name itself is decoded as the value. For
            // <SEQUENCE_OF><REAL><X/></REAL></SEQUENCE_OF>, the start of X stores decodeXER("X")
            // as the next element.
            mCurrState = 1;
            if (mLevel == 0) {
                if (!Parameter_realArray.this.matchTypeName (localName)) {
                    throw new org.xml.sax.SAXException ("Invalid top-level element:" + localName);
                }
            }
            else if (mLevel == 2) {
                try
                {
                    Asn1Real elem = newElement ();
                    elem.decodeXER(localName, null);
                }
                catch (Asn1Exception e)
                {
                    throw new org.xml.sax.SAXException(e.getMessage ());
                }

                // Setting state 3 stops the end tags of the inner element and of REAL from
                // creating a second element for the same value.
                mCurrState = 3;
                mElemIndex++;
            }
            mLevel++;
        }

        public void characters(char[] ch,
            int start, int length) throws org.xml.sax.SAXException
        {
            // Text gathers only in states 1 and 2; after a value is stored it is dropped until a
            // new start tag.
            if (mCurrState == 1 || mCurrState == 2) {
                mCurrState = 2;
                mCurrElemValue.append(ch, start, length);
            }
            else {
                return;
            }
        }

        public void endElement(String namespaceURI, String localName,
            String qName) throws org.xml.sax.SAXException
        {
            mLevel--;
            if (mLevel == 0) {
                return;
            }
            else if (mCurrState == 2 || mCurrState == 1) {
                try
                {
                    Asn1Real elem = newElement ();
                    elem.decodeXER(mCurrElemValue.toString (), null);
                }
                catch (Asn1Exception e)
                {
                    throw new org.xml.sax.SAXException(e.getMessage ());
                }

                mCurrState = 3;
                mElemIndex++;
                // Clearing the text keeps it from running into the next value.
                mCurrElemValue.setLength (0);
                return;
            }
            else {
                return;
            }
        }

        public void init (int level)
        {
            super.init (level);
            // Resetting the index makes the next newElement discard any array from an earlier
            // parse.
            mElemIndex = 0;
        } /* init */

        private Asn1Real newElement ()
        {
            // The array grows by exactly one per stored value, copying the first mElemIndex
            // entries across.
            Asn1Real[] tempArray = elements;
            elements = new Asn1Real[mElemIndex + 1];
            if (tempArray != null) {
                System.arraycopy(tempArray, 0, elements, 0, mElemIndex);
            }
            elements[mElemIndex] = new Asn1Real ();

            return elements[mElemIndex];
        } /* newElement */

    } /* SaxHandler */

    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler ()
    {
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler ();
        }
        // init(0) on each call resets depth and index before a parse.
        mSaxHandler.init (0);
        return mSaxHandler;
    } /* getSaxHandler */

    public void encode(Asn1XerEncoder buffer, String elemName)
        throws Asn1Exception, IOException
    {
        // The default name is the one matchTypeName accepts, so default output passes the
        // decoder's top-level check.
        if (elemName == null) elemName = "SEQUENCE_OF";
        buffer.encodeStartElement(elemName);
        buffer.incrLevel();

        for (int i = 0; i < elements.length; ++i) {
            elements[i].encode(buffer, "REAL");
        }

        buffer.decrLevel();
        buffer.encodeEndElement(elemName);
    } /* encode */

    public void print(PrintStream _out, String _varName, int _level)
    {
        // Nothing is printed for a null array; each element is labelled with its index, such as
        // x[0].
        if (elements != null) {
            for (int i = 0; i < elements.length; ++i) {
                String name = _varName + "[" + i + "]";
                elements[i].print(_out, name, _level);
            }
        }
    } /* print */

} /* Parameter_realArray */
