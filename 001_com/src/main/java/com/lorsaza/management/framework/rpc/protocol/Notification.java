/*
 * Represents a notification with three required UTF-8 strings (objectName, type, message), two
 * optional integers (sequenceNumber, timeStamp) and an optional Parameters value, additionalData.
 * It converts the notification to and from BER and XML (XER). In BER, each field carries a
 * context-specific tag numbered 0 to 5 in field order, and additionalData uses the constructed
 * form. decode reads the fields in that order and keeps any further elements in extElem1, while
 * encode writes them in reverse because its buffer is filled from the end. XML parsing runs
 * through the inner SaxHandler, which decodes simple fields from collected text and hands the
 * additionalData subtree to the Parameters object's own handler.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OpenExt;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.Asn1XerElemInfo;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;
import com.objsys.asn1j.runtime.IntHolder;

public class Notification extends Asn1Type {

    private static final long serialVersionUID = -7725303301323488704L;

    //Class members
    public Asn1UTF8String objectName;
    /**
     * Required, like objectName and message: both decoders fail when it is missing, and both
     * encoders use it without a null check.
     */
    public Asn1UTF8String type;
    public Asn1UTF8String message;
    /**
     * Optional, like timeStamp and additionalData; null means absent, and encoding skips it.
     */
    public Asn1Integer sequenceNumber;
    public Asn1Integer timeStamp;
    /**
     * Nested value with its own BER and XER code; its layout is defined by Parameters.
     */
    public Parameters additionalData;
    /**
     * Extra BER elements found after the known fields; null when there were none.
     */
    public Asn1OpenExt extElem1;

    //Constructors
    public Notification () {
    }

    /**
     * Stores the given objects directly. Any of the three optional arguments may be null to leave
     * that field absent.
     */
    public Notification (Asn1UTF8String objectName__, Asn1UTF8String type, Asn1UTF8String message__, Asn1Integer sequenceNumber, Asn1Integer timeStamp, Parameters additionalData)
    {
        this.objectName = objectName__;
        this.type = type;
        this.message = message__;
        this.sequenceNumber = sequenceNumber;
        this.timeStamp = timeStamp;
        this.additionalData = additionalData;
    }

    /**
     * Leaves the optional fields null, so only the three required fields are encoded.
     */
    public Notification (Asn1UTF8String objectName__, Asn1UTF8String type, Asn1UTF8String message__)
    {
        this.objectName = objectName__;
        this.type = type;
        this.message = message__;
    }

    /**
     * Wraps the strings and numbers in new ASN.1 objects. additionalData is stored as given and
     * may be null.
     */
    public Notification (String objectName__, String type, String message__, long sequenceNumber, long timeStamp, Parameters additionalData)
    {
        this.objectName = new Asn1UTF8String (objectName__);
        this.type = new Asn1UTF8String (type);
        this.message = new Asn1UTF8String (message__);
        this.sequenceNumber = new Asn1Integer (sequenceNumber);
        this.timeStamp = new Asn1Integer (timeStamp);
        this.additionalData = additionalData;
    }

    public Notification (String objectName__, String type, String message__)
    {
        this.objectName = new Asn1UTF8String (objectName__);
        this.type = new Asn1UTF8String (type);
        this.message = new Asn1UTF8String (message__);
    }

    /**
     * Clears every field. decode calls this first, so values from a previous decode cannot survive
     * into one whose input lacks them.
     */
    public void init () {
        objectName = null;
        type = null;
        message = null;
        sequenceNumber = null;
        timeStamp = null;
        additionalData = null;
        extElem1 = null;
    }

    //Decoder
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, java.io.IOException
    {
        // Reads the outer SEQUENCE header only with explicit tagging. Otherwise implicitLength is
        // the content length the caller already read.
        int decodedLength = implicitLength;
        if (explicit) {
            decodedLength = matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        init();

        // Limits reading to this sequence's content, so expired reports where it ends.
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, decodedLength);
        IntHolder elemLen = new IntHolder();;

        // context-specific (128) tags, primitive (0) or constructed (32)
        if (!context.matchElemTag((short) 128, (short) 0, 0, elemLen, true)) {
            // Tags [0] to [2] are required and must come first, in this order; any gap aborts with
            // Asn1MissingRequiredException.
            throw new Asn1MissingRequiredException(buffer);
        }
        objectName = new Asn1UTF8String();
        // The tag is already consumed, so only the elemLen.value content bytes are decoded.
        objectName.decode(buffer, false, elemLen.value);

        if (!context.matchElemTag((short) 128, (short) 0, 1, elemLen, true)) {
            throw new Asn1MissingRequiredException(buffer);
        }
        type = new Asn1UTF8String();
        type.decode(buffer, false, elemLen.value);

        if (!context.matchElemTag((short) 128, (short) 0, 2, elemLen, true)) {
            throw new Asn1MissingRequiredException(buffer);
        }
        message = new Asn1UTF8String();
        message.decode(buffer, false, elemLen.value);

        // Tags [3], [4] and [5] are each optional. A non-matching element leaves the field null
        // and is tried against the next tag, then the extension loop.
        if (context.matchElemTag((short) 128, (short) 0, 3, elemLen, true)) {
            sequenceNumber = new Asn1Integer();
            sequenceNumber.decode(buffer, false, elemLen.value);
        }

        if (context.matchElemTag((short) 128, (short) 0, 4, elemLen, true)) {
            timeStamp = new Asn1Integer();
            timeStamp.decode(buffer, false, elemLen.value);
        }

        // additionalData is matched with the constructed form (32), because its content is itself
        // made of elements.
        if (context.matchElemTag((short) 128, (short) 32, 5, elemLen, true)) {
            additionalData = new Parameters();
            // Decoded with implicit tagging, so Parameters reads only the content.
            additionalData.decode(buffer, false, elemLen.value);
            // -9999 marks an indefinite length
            if (elemLen.value == Asn1Type.INDEFINITE_LENGTH) {
                // With an indefinite length, the content ends with an end-of-contents marker,
                // which is consumed here after the nested decode.
                matchTag(buffer, Asn1Tag.EOC);
            }
        }

        // Remaining elements are kept in extElem1 rather than rejected.
        if (!context.expired()) {
            extElem1 = new Asn1OpenExt();
            while (!context.expired())
            {	extElem1.decodeComponent(buffer);
            }
        }
        else
        {	extElem1 = null;
        }

        // Consumes the outer end-of-contents marker when the explicitly tagged sequence had an
        // indefinite length.
        if (explicit) {
            if (decodedLength == Asn1Type.INDEFINITE_LENGTH) {
                matchTag(buffer, Asn1Tag.EOC);
            }
        }
    }

    //Encoder
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception
    {
        // Fields are written last to first, each tag-and-length after its contents, because the
        // buffer grows from the end. The resulting bytes read [0], [1], ... [5], then extensions.
        int len;
        int encodeLength = 0;

        if (extElem1 != null)
        {
            len = extElem1.encode(buffer, false);
            encodeLength += len;
        }
        if (additionalData != null)
        {
            len = additionalData.encode(buffer, false);
            encodeLength += len;
            // Uses the constructed form 32, matching what the decoder checks for tag [5].
            encodeLength += buffer.encodeTagAndLength((short) 128, (short) 32, 5, len);
        }
        if (timeStamp != null)
        {
            len = timeStamp.encode(buffer, false);
            encodeLength += len;
            encodeLength += buffer.encodeTagAndLength((short) 128, (short) 0, 4, len);
        }
        if (sequenceNumber != null)
        {
            len = sequenceNumber.encode(buffer, false);
            encodeLength += len;
            encodeLength += buffer.encodeTagAndLength((short) 128, (short) 0, 3, len);
        }

        // message, type and objectName are always written, so they must be non-null.
        len = message.encode(buffer, false);
        encodeLength += len;
        encodeLength += buffer.encodeTagAndLength((short) 128, (short) 0, 2, len);

        len = type.encode(buffer, false);
        encodeLength += len;
        encodeLength += buffer.encodeTagAndLength((short) 128, (short) 0, 1, len);

        len = objectName.encode(buffer, false);
        encodeLength += len;
        // Example: objectName "ab" adds 2 content bytes plus one tag byte and one length byte, 4
        // bytes in all.
        encodeLength += buffer.encodeTagAndLength((short) 128, (short) 0, 0, len);

        if (explicit) {
            // Adds the SEQUENCE header around everything, so the result is the total encoded size.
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
            // getSaxHandler resets the handler and clears all fields, so the parse starts from an
            // empty Notification.
            SaxHandler saxHandler = (SaxHandler)getSaxHandler();
            reader.setContentHandler(saxHandler);
            reader.setErrorHandler(saxHandler);
            org.xml.sax.InputSource xmlSrc;
            xmlSrc = new org.xml.sax.InputSource (xmlURI);
            reader.parse(xmlSrc);
        }
        catch (org.xml.sax.SAXException x) {
            // SAX errors, including the handler's validation failures, become an Asn1Exception
            // carrying the stack trace text.
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            x.printStackTrace(new java.io.PrintStream(baos));
            throw new Asn1Exception(baos.toString());
        }
    }

    //XER Decoder
    public void decode(Object readerObject, java.io.InputStream inputStream) throws com.objsys.asn1j.runtime.Asn1Exception, java.io.IOException
    {
        // Reads the XML from an open stream; otherwise the same as the URI variant.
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
     * Exact, case-sensitive check of the root element name.
     */
    public boolean matchTypeName (String typeName)
    {
        return typeName.equals ("Notification");
    }

    //SAX Handler class
    public class SaxHandler extends Asn1XerSaxHandler {
        //Private Members

        private final static byte _OBJECTNAME = 1;
        /**
         * IDs are the 1-based positions returned by getElementID, in field order.
         */
        private final static byte _TYPE = 2;
        private final static byte _MESSAGE = 3;
        private final static byte _SEQUENCENUMBER = 4;
        private final static byte _TIMESTAMP = 5;
        private final static byte _ADDITIONALDATA = 6;
        private final static byte _EXTELEM1 = 7;

        /**
         * Handler of the nested Parameters value while its element is open, and null otherwise.
         * Whether it is null decides whether events are forwarded.
         */
        Asn1XerSaxHandler mElemSaxHandler = null;
        /**
         * Text of the current simple child, which may arrive across several characters calls.
         */
        StringBuffer mCurrElemValue = new StringBuffer();

        /**
         * Counts the required children seen; when the root closes, 3 are required.
         */
        int mReqElemCnt;

        SaxHandler() {
        }

        // states: 1 = start element, 2 = characters, 3 = end element
        public void startElement(String namespaceURI, String localName, String qName, org.xml.sax.Attributes atts)
            throws org.xml.sax.SAXException {
            // At depth 0, the opening element must be the root named Notification.
            if (mLevel == 0) {
                if (! Notification.this.matchTypeName (localName)) {
                    throw new org.xml.sax.SAXException("unexpected tag: " + localName);
                }
            }
            else if (mLevel == 1) {
                mCurrState = 1;
                // Rejects children that are unknown or out of order.
                mCurrElemID = getElementID (namespaceURI, localName, qName);
                if (mCurrElemID == -1) {
                    throw new org.xml.sax.SAXException("unexpected tag: " + localName);
                }
                mCurrElemValue.setLength(0);
                // additionalData gets a fresh Parameters object, whose handler will receive every
                // event inside this element.
                switch (mCurrElemID) {
                    case _ADDITIONALDATA:
                        additionalData = new Parameters(0);
                        mElemSaxHandler = additionalData.getSaxHandler();
                        // Started at level 1, because this element's own start event is not
                        // forwarded to it.
                        mElemSaxHandler.init (1);
                        break;
                    default:
                }
            }
            else {
                // Deeper elements belong to additionalData and go to its handler.
                if (mElemSaxHandler != null) {
                    mElemSaxHandler.startElement (namespaceURI, localName, qName, atts);
                }
            }
            // Raised after the checks, so the content of a direct child is seen at level 2.
            mLevel++;
        }

        public void characters(char[] ch, int start, int length)
            throws org.xml.sax.SAXException
        {
            // Text counts only between a child's start tag and its end tag.
            if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2) {
                // Inside additionalData, all text is forwarded whatever its depth.
                if (mElemSaxHandler != null) {
                    mElemSaxHandler.characters (ch, start, length);
                }
                else if (mCurrElemID == _OBJECTNAME ||
                    mCurrElemID == _TYPE ||
                    mCurrElemID == _MESSAGE ||
                    mCurrElemID == _SEQUENCENUMBER ||
                    mCurrElemID == _TIMESTAMP) {
                    // State 2 records that text arrived; without it, endElement leaves the field
                    // null.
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
                if (mReqElemCnt != 3) {
                    throw new org.xml.sax.SAXException("missing required fields");
                }
            }
            else if (mLevel == 1) {
                // Simple fields are decoded from the collected text. Failures are rethrown as
                // SAXException to stop the parse.
                if (mCurrState == 2) {
                    try {
                        switch (mCurrElemID) {
                            case _OBJECTNAME:
                                objectName = new Asn1UTF8String();
                                objectName.decodeXER (mCurrElemValue.toString(), null);
                                break;
                            case _TYPE:
                                type = new Asn1UTF8String();
                                type.decodeXER (mCurrElemValue.toString(), null);
                                break;
                            case _MESSAGE:
                                message = new Asn1UTF8String();
                                message.decodeXER (mCurrElemValue.toString(), null);
                                break;
                            case _SEQUENCENUMBER:
                                sequenceNumber = new Asn1Integer();
                                sequenceNumber.decodeXER (mCurrElemValue.toString(), null);
                                break;
                            case _TIMESTAMP:
                                timeStamp = new Asn1Integer();
                                timeStamp.decodeXER (mCurrElemValue.toString(), null);
                                break;
                            default:
                        }
                    }
                    catch (Asn1Exception e) {
                        throw new org.xml.sax.SAXException (e.getMessage());
                    }
                }
                // At the end of additionalData, the nested handler must report completion before
                // it receives this end tag. It is then dropped, so later siblings are handled
                // here.
                if (mElemSaxHandler != null) {
                    if (! mElemSaxHandler.isComplete()) {
                        throw new org.xml.sax.SAXException ("child endElement not complete");
                    }
                    mElemSaxHandler.endElement (uri, localName, qName);
                    mElemSaxHandler = null;
                }
                // State 3 stops characters from appending until the next child starts.
                mCurrState = 3;
            }
            else {
                // End tags below a direct child belong to additionalData.
                if (mElemSaxHandler != null) {
                    mElemSaxHandler.endElement (uri, localName, qName);
                }
            }
        }

        /**
         * The search starts at index mCurrElemID, just after the previous child, so children must
         * follow the declared order without repeats. Example: after message (ID 3), an
         * additionalData element skips sequenceNumber and timeStamp as optional, matches at index
         * 5 and returns 6. A first child named type fails, because the required objectName at
         * index 0 ends the search.
         */
        protected int getElementID (String namespaceURI, String localName, String qName) {
            Asn1XerElemInfo elemInfoArray[] = {
                new Asn1XerElemInfo ("objectName", false),
                new Asn1XerElemInfo ("type", false),
                new Asn1XerElemInfo ("message", false),
                new Asn1XerElemInfo ("sequenceNumber", true),
                new Asn1XerElemInfo ("timeStamp", true),
                new Asn1XerElemInfo ("additionalData", true)
            };
            for (int i = mCurrElemID; i < 6; i++) {
                if (elemInfoArray[i].equals(localName)) {
                    // Only required elements count towards the check in endElement.
                    if (! elemInfoArray[i].isOptional()) {
                        mReqElemCnt++;
                    }
                    return i+1;
                }
                else if (! elemInfoArray[i].isOptional()) {
                        // A required element may not be skipped.
                        break;
                }
            }
            return -1;
        }

        /**
         * Besides the base state, clears the nested handler, the count and all fields of the
         * enclosing Notification.
         */
        public void init (int level) {
            super.init (level);

            mElemSaxHandler = null;
            mReqElemCnt = 0;
            objectName = null;
            type = null;
            message = null;
            sequenceNumber = null;
            timeStamp = null;
            additionalData = null;
            extElem1 = null;
        }
    }


    /**
     * Created once per instance on first use; it is transient, so it is not serialized.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    public Asn1XerSaxHandler getSaxHandler() {
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler();
        }
        // Every call reinitialises the handler, which also clears this object's fields.
        mSaxHandler.init (0);
        return mSaxHandler;
    }

    //XER Encoder methods
    public void encode(Asn1XerEncoder buffer, String elemName) throws com.objsys.asn1j.runtime.Asn1Exception, java.io.IOException
    {
        // When no name is given, the type name is used for the root element.
        if (elemName == null) {
            elemName = "Notification";
        }

        buffer.encodeStartElement(elemName);
        buffer.incrLevel();
        // Required fields are written unconditionally, under the same element names that
        // getElementID accepts.
        objectName.encode (buffer, "objectName");
        type.encode (buffer, "type");
        message.encode (buffer, "message");

        if (sequenceNumber != null)
        {
            sequenceNumber.encode (buffer, "sequenceNumber");
        }

        if (timeStamp != null)
        {
            timeStamp.encode (buffer, "timeStamp");
        }

        // additionalData is passed the element name additionalData and writes its own content
        // beneath it.
        if (additionalData != null)
        {
            additionalData.encode (buffer, "additionalData");
        }

        if (extElem1 != null)
        {
        }

        buffer.decrLevel();
        buffer.encodeEndElement(elemName);
    }

    /**
     * Prints the non-null fields one level deeper, inside braces; additionalData prints its own
     * contents.
     */
    public void print(java.io.PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        _out.println(_varName + " {");
        if (objectName != null) {
            objectName.print (_out, "objectName", _level+1);
        }
        if (type != null) {
            type.print (_out, "type", _level+1);
        }
        if (message != null) {
            message.print (_out, "message", _level+1);
        }
        if (sequenceNumber != null) {
            sequenceNumber.print (_out, "sequenceNumber", _level+1);
        }
        if (timeStamp != null) {
            timeStamp.print (_out, "timeStamp", _level+1);
        }
        if (additionalData != null) {
            additionalData.print (_out, "additionalData", _level+1);
        }
        if (extElem1 != null) {
            extElem1.print (_out, "extElem1", _level+1);
        }

        indent(_out, _level);
        _out.println("}");
    }
}
