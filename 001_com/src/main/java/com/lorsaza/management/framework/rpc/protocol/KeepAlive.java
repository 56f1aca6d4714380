/*
 * Represents a message with a required integer time_ and an optional octet-string message, and
 * converts it between Java objects and two wire forms. In BER, each field carries a
 * context-specific tag (time 0, message 1), and unrecognised trailing elements are kept in
 * extElem1. XML (XER) is parsed through the inner SaxHandler, which is driven by an external SAX
 * reader. Both BER decoding and XER parsing clear the fields before filling them, so an instance
 * can be reused. The BER encoder fills its buffer from the end, so it writes fields in reverse
 * order.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1OpenExt;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1XerElemInfo;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;
import com.objsys.asn1j.runtime.IntHolder;

public class KeepAlive extends Asn1Type {

    private static final long serialVersionUID = 8703125921540686316L;

    //Class members
    public Asn1Integer time_;
    /**
     * Optional field; null means absent, and both encoders then leave it out.
     */
    public Asn1OctetString message;
    /**
     * Holds any BER elements found after the known fields, and is null when there were none. Of
     * the encoders, only the BER one writes it back out.
     */
    public Asn1OpenExt extElem1;

    //Constructors
    public KeepAlive () {
    }

    /**
     * Stores the given objects as they are and leaves extElem1 null, so encoding emits no
     * extension elements.
     */
    public KeepAlive (Asn1Integer time__, Asn1OctetString message)
    {
       this.time_ = time__;
       this.message = message;
    }

    /**
     * Leaves message null, so encoding treats it as absent.
     */
    public KeepAlive (Asn1Integer time__)
    {
        this.time_ = time__;
    }

    /**
     * Wraps the primitive values in new ASN.1 objects.
     */
    public KeepAlive (long time__, byte[] message)
    {
        this.time_ = new Asn1Integer (time__);
        this.message = new Asn1OctetString (message);
    }

    public KeepAlive (long time__)
    {
        this.time_ = new Asn1Integer (time__);
    }

    /**
     * Sets every field to null. decode calls this first, so values from an earlier decode cannot
     * survive when the new input lacks them.
     */
    public void init () {
        time_ = null;
        message = null;
        extElem1 = null;
    }

    //Decoder
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, java.io.IOException
    {
        // Only with explicit tagging is the outer SEQUENCE tag read here. Otherwise the caller has
        // already read the tag and passes its content length in implicitLength.
        int decodedLength = implicitLength;
        if (explicit) {
            decodedLength = matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        init();

        // The context limits reading to decodedLength bytes, which is how expired knows where this
        // sequence ends.
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, decodedLength);
        IntHolder elemLen = new IntHolder();;

        // context-specific (128), primitive (0) tags
        if (!context.matchElemTag((short) 128, (short) 0, 0, elemLen, true)) {
            // time_ has tag [0] and is required, so a missing or different first element aborts
            // decoding.
            throw new Asn1MissingRequiredException(buffer);
        }
        time_ = new Asn1Integer();
        // Implicit tagging: matchElemTag has already consumed the tag, so only the elemLen.value
        // content bytes are decoded.
        time_.decode(buffer, false, elemLen.value);

        // Tag [1] is optional. If the next element has another tag, message stays null and that
        // element is left for the extension loop.
        if (context.matchElemTag((short) 128, (short) 0, 1, elemLen, true)) {
            message = new Asn1OctetString();
            message.decode(buffer, false, elemLen.value);
        }

        // Any elements left before the end of the sequence are collected one by one into extElem1,
        // so unknown elements are kept rather than rejected.
        if (!context.expired()) {
            extElem1 = new Asn1OpenExt();
            while (!context.expired())
            {	extElem1.decodeComponent(buffer);
            }
        }
        else
        {	extElem1 = null;
        }

        // An explicitly tagged sequence of indefinite length ends with an end-of-contents marker,
        // which must be consumed so the next read does not start on it.
        if (explicit) {
            // -9999 marks an indefinite length
            if (decodedLength == Asn1Type.INDEFINITE_LENGTH) {
                matchTag(buffer, Asn1Tag.EOC);
            }
        }
    }

    //Encoder
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception
    {
        // Each tag-and-length is written after its contents, so the buffer is filled back to
        // front. extElem1 is written first and time_ last, so the bytes come out in the order
        // time_, message, extensions.
        int len;
        int encodeLength = 0;

        if (extElem1 != null)
        {
            len = extElem1.encode(buffer, false);
            encodeLength += len;
        }
        if (message != null)
        {
            len = message.encode(buffer, false);
            encodeLength += len;
            // Example: a 3-byte message adds 3 content bytes plus one tag byte and one length
            // byte, so encodeLength grows by 5.
            encodeLength += buffer.encodeTagAndLength((short) 128, (short) 0, 1, len);
        }

        // time_ is encoded without a null check, so it must be set before encoding.
        len = time_.encode(buffer, false);
        encodeLength += len;
        encodeLength += buffer.encodeTagAndLength((short) 128, (short) 0, 0, len);

        if (explicit) {
            // The SEQUENCE header wraps the total of all fields, and its own bytes are added too.
            // The return value is therefore the full encoded size.
            encodeLength += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, encodeLength);
        }
        return encodeLength;
    }

    //XER Decoder
    public void decode(Object readerObject, String xmlURI) throws com.objsys.asn1j.runtime.Asn1Exception, java.io.IOException
    {
        // readerObject must be a SAX XMLReader; the cast fails otherwise.
        org.xml.sax.XMLReader reader = (org.xml.sax.XMLReader)readerObject;

        try {
            // getSaxHandler resets the handler and clears this object's fields, so the parse
            // starts from an empty KeepAlive.
            SaxHandler saxHandler = (SaxHandler)getSaxHandler();
            reader.setContentHandler(saxHandler);
            reader.setErrorHandler(saxHandler);
            org.xml.sax.InputSource xmlSrc;
            xmlSrc = new org.xml.sax.InputSource (xmlURI);
            reader.parse(xmlSrc);
        }
        catch (org.xml.sax.SAXException x) {
            // Parser errors, including the handler's own validation failures, are rethrown as an
            // Asn1Exception whose message is the full stack trace text.
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            x.printStackTrace(new java.io.PrintStream(baos));
            throw new Asn1Exception(baos.toString());
        }
    }

    //XER Decoder
    public void decode(Object readerObject, java.io.InputStream inputStream) throws com.objsys.asn1j.runtime.Asn1Exception, java.io.IOException
    {
        // Same as the URI variant, but reads the XML from an already open stream.
        org.xml.sax.XMLReader reader = (org.xml.sax.XMLReader)readerObject;

        try {
            SaxHandler saxHandler = (SaxHandler)getSaxHandler();
            reader.setContentHandler(saxHandler);
            reader.setErrorHandler(saxHandler);
            org.xml.sax.InputSource xmlSrc;
            xmlSrc = new org.xml.sax.InputSource (inputStream);
            reader.parse(xmlSrc);
        }
        catch (org.xml.sax.SAXException x) {
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            x.printStackTrace(new java.io.PrintStream(baos));
            throw new Asn1Exception(baos.toString());
        }
    }

    /**
     * Exact, case-sensitive comparison used to accept the root element.
     */
    public boolean matchTypeName (String typeName)
    {
        return typeName.equals ("KeepAlive");
    }

    //SAX Handler class
    public class SaxHandler extends Asn1XerSaxHandler {
        //Private Members

        private final static byte _TIME_ = 1;
        /**
         * IDs are the 1-based positions returned by getElementID: 1 for time, 2 for message.
         */
        private final static byte _MESSAGE = 2;
        private final static byte _EXTELEM1 = 3;

        /**
         * Collects the text of the current child, which SAX may deliver across several characters
         * calls.
         */
        StringBuffer mCurrElemValue = new StringBuffer();

        /**
         * Counts the required children seen; when the root closes, exactly 1 (the time element) is
         * required.
         */
        int mReqElemCnt;

        SaxHandler() {
        }

        // states: 1 = start element, 2 = characters, 3 = end element
        public void startElement(String namespaceURI, String localName, String qName, org.xml.sax.Attributes atts)
            throws org.xml.sax.SAXException {
            // mLevel is the current depth: 0 means the root element is opening, and 1 means a
            // direct child is opening.
            if (mLevel == 0) {
                if (! KeepAlive.this.matchTypeName (localName)) {
                    throw new org.xml.sax.SAXException("unexpected tag: " + localName);
                }
            }
            else if (mLevel == 1) {
                mCurrState = 1;
                // Rejects a child that is unknown or out of order.
                mCurrElemID = getElementID (namespaceURI, localName, qName);
                if (mCurrElemID == -1) {
                    throw new org.xml.sax.SAXException("unexpected tag: " + localName);
                }
                // Discards text left over from the previous child.
                mCurrElemValue.setLength(0);
            }
            // Incremented after the checks, so inside a child element mLevel is 2, which is what
            // characters tests for.
            mLevel++;
        }

        public void characters(char[] ch, int start, int length)
            throws org.xml.sax.SAXException
        {
            // Text is collected only inside a known child, and only until its end tag sets the
            // state to 3. Whitespace between children, at level 1, is ignored.
            if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2) {
                if (mCurrElemID == _TIME_ ||
                    mCurrElemID == _MESSAGE) {
                    // State 2 records that text arrived. endElement decodes only in this state, so
                    // an empty element such as <message/> leaves the field null.
                    mCurrState = 2;
                    mCurrElemValue.append(ch, start, length);
                }
            }
        }

        public void endElement(String uri, String localName, String qName)
            throws org.xml.sax.SAXException
        {
            // Returning to depth 0 means the root has closed, so the required-children count is
            // checked here.
            if (--mLevel == 0) {
                if (mReqElemCnt != 1) {
                    throw new org.xml.sax.SAXException("missing required fields");
                }
            }
            else if (mLevel == 1) {
                // Converts the collected text with the field type's own XER decoder. A conversion
                // failure becomes a SAXException, which stops the parse.
                if (mCurrState == 2) {
                    try {
                        switch (mCurrElemID) {
                            case _TIME_:
                                time_ = new Asn1Integer();
                                time_.decodeXER (mCurrElemValue.toString(), null);
                                break;
                            case _MESSAGE:
                                message = new Asn1OctetString();
                                message.decodeXER (mCurrElemValue.toString(), null);
                                break;
                            default:
                        }
                    }
                    catch (Asn1Exception e) {
                        throw new org.xml.sax.SAXException (e.getMessage());
                    }
                }
                // State 3 stops characters from appending until the next child starts.
                mCurrState = 3;
            }
        }

        /**
         * The search starts at mCurrElemID, the ID of the previous child, which is also the array
         * index just after it. Children must therefore appear in declared order, and none may
         * repeat. Example: after time (ID 1) only index 1, message, is checked, so a second time
         * element returns -1.
         */
        protected int getElementID (String namespaceURI, String localName, String qName) {
            Asn1XerElemInfo elemInfoArray[] = {
                new Asn1XerElemInfo ("time", false),
                new Asn1XerElemInfo ("message", true)
            };
            for (int i = mCurrElemID; i < 2; i++) {
                if (elemInfoArray[i].equals(localName)) {
                    // Only required elements are counted, for the check in endElement.
                    if (! elemInfoArray[i].isOptional()) {
                        mReqElemCnt++;
                    }
                    return i+1;
                }
                else if (! elemInfoArray[i].isOptional()) {
                        // A required element cannot be skipped, so a mismatch on one ends the
                        // search.
                        break;
                }
            }
            return -1;
        }

        /**
         * Besides the base handler state, resets the count and clears the enclosing object's
         * fields.
         */
        public void init (int level) {
            super.init (level);

            mReqElemCnt = 0;
            time_ = null;
            message = null;
            extElem1 = null;
        }
    }


    /**
     * One handler per instance, created on first use; it is transient, so it is not serialized.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler() {
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler();
        }
        // Reinitialised on every call, which also clears this object's fields.
        mSaxHandler.init (0);
        return mSaxHandler;
    }

    //XER Encoder methods
    public void encode(Asn1XerEncoder buffer, String elemName) throws com.objsys.asn1j.runtime.Asn1Exception, java.io.IOException
    {
        // When no name is given, the type name is used for the root element.
        if (elemName == null) {
            elemName = "KeepAlive";
        }

        buffer.encodeStartElement(elemName);
        buffer.incrLevel();
        // time_ must be non-null. message is written only when present, under the same element
        // names that getElementID accepts.
        time_.encode (buffer, "time");

        if (message != null)
        {
            message.encode (buffer, "message");
        }

        if (extElem1 != null)
        {
        }

        buffer.decrLevel();
        buffer.encodeEndElement(elemName);
    }

    /**
     * Prints each non-null field one indentation level deeper, inside braces.
     */
    public void print(java.io.PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        _out.println(_varName + " {");
        if (time_ != null) {
            time_.print (_out, "time_", _level+1);
        }
        if (message != null) {
            message.print (_out, "message", _level+1);
        }
        if (extElem1 != null) {
            extElem1.print (_out, "extElem1", _level+1);
        }

        indent(_out, _level);
        _out.println("}");
    }
}
