/*
 * Holds an ASN.1 SEQUENCE OF INTEGER as a public array of Asn1Integer and converts it to and from
 * BER bytes and XER text. BER decoding reads elements until the decode context reports the
 * enclosing length used up. BER encoding writes elements last to first and then puts the SEQUENCE
 * tag and length in front. XER decoding runs through one reusable inner SAX handler, reset by
 * getSaxHandler, which grows the array by one slot per parsed value.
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

public class Parameter_intArray
    extends Asn1Type
{
    private static final long serialVersionUID = 5356180795549166577L;
	/**
	 * Null until a constructor supplies an array or a decode fills it; encode needs a non-null
	 * array with no null entries, while print accepts a null array.
	 */
	public Asn1Integer elements[]; /* SEQUENCE OF */

    public Parameter_intArray () {
        elements = null;
    } /* Constructor */

    public Parameter_intArray
        (int numRecords)
    {
        // Every slot starts out null and must be filled before encode is called.
        elements = new Asn1Integer[numRecords];
    } /* Constructor */

    public Parameter_intArray
        (Asn1Integer[] elements_)
    {
        elements = elements_;
    } /* Constructor */

    public void decode
        (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // With explicit set, the SEQUENCE tag is consumed here and its length returned, which may
        // be INDEFINITE_LENGTH; otherwise the caller has read the tag and passes the length in.
        int llen = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        LinkedList llist = new LinkedList ();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, llen);
        Asn1Integer element;
        int elemLen = 0;

        while (!context.expired ())
        {
            element = new Asn1Integer ();
            // Each element is decoded with explicit true, so it reads its own INTEGER tag and
            // length and elemLen plays no part.
            element.decode(buffer, true, elemLen);
            llist.add (element);
        }

        // An empty sequence yields a zero-length array, not null.
        elements = new Asn1Integer[llist.size ()];
        llist.toArray(elements);

        // An indefinite-length sequence ends with an end-of-contents marker that must be consumed
        // so the buffer stops at the next item.
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
    } /* decode */

    public int encode
        (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int len = 0;
        int _aal_i;

        // Contents are written before their tag and length, so the buffer fills back to front;
        // starting from the last element keeps element 0 first in the output. For {5, 7}, 7 is
        // written, then 5 ahead of it, then the SEQUENCE header ahead of both.
        for (_aal_i = elements.length - 1; _aal_i >= 0; --_aal_i) {
            len += elements[_aal_i].encode(buffer, true);
        }

        if (explicit) {
            // len holds only the content bytes here, which is the length the header encodes; the
            // header's size is then added so the total written is returned.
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
            // The SAX error's stack trace becomes the Asn1Exception message, so parse failures
            // reach callers as Asn1Exception.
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
            // mCurrState is 1 after a start tag, 2 while text is gathered and 3 once a value is
            // stored; only the outer element, at depth 0, has its name checked.
            mCurrState = 1;
            if (mLevel == 0) {
                if (!Parameter_intArray.this.matchTypeName (localName)) {
                    throw new org.xml.sax.SAXException ("Invalid top-level element:" + localName);
                }
            }
            mLevel++;
        }

        public void characters(char[] ch,
            int start, int length) throws org.xml.sax.SAXException
        {
            // After state 3, text such as whitespace between elements is dropped until the next
            // start tag.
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
            // With the index at 0, the next newElement call builds a one-slot array, so a new
            // parse replaces earlier contents.
            mElemIndex = 0;
        } /* init */

        private Asn1Integer newElement ()
        {
            // The array is reallocated one slot larger on each call, keeping the first mElemIndex
            // entries, so after n calls it holds exactly n.
            Asn1Integer[] tempArray = elements;
            elements = new Asn1Integer[mElemIndex + 1];
            if (tempArray != null) {
                System.arraycopy(tempArray, 0, elements, 0, mElemIndex);
            }
            elements[mElemIndex] = new Asn1Integer ();

            return elements[mElemIndex];
        } /* newElement */

    } /* SaxHandler */

    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler ()
    {
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler ();
        }
        // init(0) runs on every call, so each parse starts at depth 0 and index 0.
        mSaxHandler.init (0);
        return mSaxHandler;
    } /* getSaxHandler */

    public void encode(Asn1XerEncoder buffer, String elemName)
        throws Asn1Exception, IOException
    {
        // The default name passes matchTypeName, so output written with it reads back through the
        // XER decoder.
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

} /* Parameter_intArray */
