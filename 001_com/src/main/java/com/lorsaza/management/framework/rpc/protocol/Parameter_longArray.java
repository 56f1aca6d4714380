/*
 * Holds an ASN.1 SEQUENCE OF INTEGER as a public Asn1Integer array and converts it to and from BER
 * and XER. It uses the same element type and the same SEQUENCE_OF and INTEGER element names as
 * Parameter_intArray, so both produce the same encodings. BER decoding gathers elements until the
 * decode context's length is spent, and BER encoding writes them in reverse before adding the
 * SEQUENCE header. XER decoding goes through a lazily built SAX handler that getSaxHandler resets
 * before each parse.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

public class Parameter_longArray
    extends Asn1Type
{
    private static final long serialVersionUID = 7109996704563933040L;
	/**
	 * Stays null until set by a constructor or a decode; encode fails on a null array or null
	 * entry, but print skips a null array.
	 */
	public Asn1Integer elements[]; /* SEQUENCE OF */

    public Parameter_longArray () {
        elements = null;
    } /* Constructor */

    
    public Parameter_longArray
        (int numRecords)
    {
        // The new array has numRecords null slots, each of which must be assigned before encoding.
        elements = new Asn1Integer[numRecords];
    } /* Constructor */

    public Parameter_longArray
        (Asn1Integer[] elements_)
    {
        elements = elements_;
    } /* Constructor */

    
    public void decode
        (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // An explicit decode reads the SEQUENCE tag itself and may get INDEFINITE_LENGTH back; an
        // implicit one trusts the length the caller already read.
        int llen = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        LinkedList llist = new LinkedList ();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, llen);
        Asn1Integer element;
        int elemLen = 0;

        while (!context.expired ())
        {
            element = new Asn1Integer ();
            // Decoding explicitly makes each Asn1Integer read its own tag and length, so elemLen
            // is not what bounds it.
            element.decode(buffer, true, elemLen);
            llist.add (element);
        }

        // Zero decoded elements give an empty array rather than null.
        elements = new Asn1Integer[llist.size ()];
        llist.toArray(elements);

        // The end-of-contents marker of an indefinite-length sequence is consumed so the next read
        // starts after it.
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
    } /* decode */

    public int encode
        (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int len = 0;
        int _aal_i;

        // The encode buffer is filled back to front, as the header is written after the contents;
        // going from the last index down leaves elements[0] first. With three elements, index 2 is
        // written first and ends up last.
        for (_aal_i = elements.length - 1; _aal_i >= 0; --_aal_i) {
            len += elements[_aal_i].encode(buffer, true);
        }

        if (explicit) {
            // The header length is the content byte count summed so far; adding the header's own
            // size makes the result the total byte count.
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
            // The printed stack trace of the SAX error becomes the Asn1Exception message.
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
            // State 1 marks a new start tag; only the top-level element must be named SEQUENCE_OF,
            // while child element names are not checked.
            mCurrState = 1;
            if (mLevel == 0) {
                if (!Parameter_longArray.this.matchTypeName (localName)) {
                    throw new org.xml.sax.SAXException ("Invalid top-level element:" + localName);
                }
            }
            mLevel++;
        }

        public void characters(char[] ch,
            int start, int length) throws org.xml.sax.SAXException
        {
            // Text counts only in states 1 and 2; once a value is stored (state 3), text up to the
            // next start tag is ignored.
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
                    Asn1Integer elem = newElement ();
                    elem.decodeXER(mCurrElemValue.toString (), null);
                }
                catch (Asn1Exception e)
                {
                    throw new org.xml.sax.SAXException(e.getMessage ());
                }

                mCurrState = 3;
                mElemIndex++;
                // The buffer is emptied so the next element's text starts fresh.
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
            // Starting over at index 0 means the first newElement call drops any array left from
            // before.
            mElemIndex = 0;
        } /* init */

        private Asn1Integer newElement ()
        {
            // Each call copies the first mElemIndex entries into an array one longer, so the array
            // length always equals the number of values stored.
            Asn1Integer[] tempArray = elements;
            elements = new Asn1Integer[mElemIndex + 1];
            if (tempArray != null) {
                System.arraycopy(tempArray, 0, elements, 0, mElemIndex);
            }
            elements[mElemIndex] = new Asn1Integer ();

            return elements[mElemIndex];
        } /* newElement */

    } /* SaxHandler */

    /**
     * Transient, so it is left out of serialization and rebuilt on demand.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler ()
    {
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler ();
        }
        // Reinitialising on every call resets depth and index, so each parse starts clean.
        mSaxHandler.init (0);
        return mSaxHandler;
    } /* getSaxHandler */

    public void encode(Asn1XerEncoder buffer, String elemName)
        throws Asn1Exception, IOException
    {
        // A null name falls back to SEQUENCE_OF, the only top-level name the XER decoder accepts.
        if (elemName == null) elemName = "SEQUENCE_OF";
        buffer.encodeStartElement(elemName);
        buffer.incrLevel();

        for (int i = 0; i < elements.length; ++i) {
            elements[i].encode(buffer, "INTEGER");
        }

        buffer.decrLevel();
        buffer.encodeEndElement(elemName);
    } /* encode */

    public void print(PrintStream _out, String _varName, int _level)
    {
        if (elements != null) {
            for (int i = 0; i < elements.length; ++i) {
                String name = _varName + "[" + i + "]";
                elements[i].print(_out, name, _level);
            }
        }
    } /* print */

} /* Parameter_longArray */
