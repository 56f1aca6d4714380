/*
 * Holds a request that names an object, one of its attributes and the Parameter value to give it,
 * and converts it to and from BER bytes and XML. BER decoding reads the three context-tagged
 * fields in a fixed order and keeps any trailing unknown components as an extension. BER encoding
 * writes the fields back last-first, each value before its tag. XML decoding runs a SAX parser
 * through the nested SaxHandler, which writes straight into this object's fields and hands the
 * attributeValue subtree to the Parameter's own handler.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OpenExt;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.Asn1XerElemInfo;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SetAttribute extends Asn1Type {

    private static final long serialVersionUID = 4285006516077655226L;

    /**
     * Required field, carried in BER as context tag [0] in primitive form.
     */
    public Asn1UTF8String objectName;

    /**
     * Required field, carried in BER as context tag [1] in primitive form.
     */
    public Asn1UTF8String attributeName;

    /**
     * Required field, carried in BER as context tag [2] in constructed form, because a Parameter
     * has components of its own.
     */
    public Parameter attributeValue;

    /**
     * Holds components that follow attributeValue but are not defined here. It is null when none
     * were decoded, and BER encoding skips it when null.
     */
    public Asn1OpenExt extElem1;

    public SetAttribute() {
    }

    /**
     * Stores the given objects as they are.
     */
    public SetAttribute(Asn1UTF8String objectName_, Asn1UTF8String attributeName_, Parameter attributeValue_) {
        objectName = objectName_;
        attributeName = attributeName_;
        attributeValue = attributeValue_;
    }

    /**
     * Wraps each name string in a new Asn1UTF8String.
     */
    public SetAttribute(String objectName_, String attributeName_, Parameter attributeValue_) {
        objectName = new Asn1UTF8String(objectName_);
        attributeName = new Asn1UTF8String(attributeName_);
        attributeValue = attributeValue_;
    }

    /**
     * Clears every field. decode calls it first, so a reused instance keeps no value from an
     * earlier decode.
     */
    public void init() {
        objectName = null;
        attributeName = null;
        attributeValue = null;
        extElem1 = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception,
            IOException {
        int llen, elemLen;
        // With explicit set, the SEQUENCE tag is read here and its length used. Otherwise the
        // caller has already read the tag and passes the content length in.
        llen = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;

        init();
        // The context keeps track of the llen bytes of this SEQUENCE. It lets matchElemTag and
        // expired tell when the content is used up.
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, llen);
        IntHolder elemLen_ = new IntHolder();
        // Class 128 is context-specific and form 0 is primitive. The fields must arrive in order
        // [0], [1], [2], so the nested ifs throw Asn1MissingRequiredException at the first one
        // that is absent.
        if (context.matchElemTag((short) 128, (short) 0, 0, elemLen_, true)) {
            elemLen = elemLen_.value;
            objectName = new Asn1UTF8String();
            objectName.decode(buffer, false, elemLen);
            if (context.matchElemTag((short) 128, (short) 0, 1, elemLen_, true)) {
                elemLen = elemLen_.value;
                attributeName = new Asn1UTF8String();
                attributeName.decode(buffer, false, elemLen);
                // Form 32 marks a constructed encoding. That is also why only this field can have
                // an indefinite length and need its own end-of-contents octets.
                if (context.matchElemTag((short) 128, (short) 32, 2, elemLen_,
                        true)) {
                    elemLen = elemLen_.value;
                    attributeValue = new Parameter();
                    attributeValue.decode(buffer, false, elemLen);
                    // -9999 marks an indefinite length
                    if (elemLen == Asn1Type.INDEFINITE_LENGTH) {
                        matchTag(buffer, Asn1Tag.EOC);
                    }
                } else {
                    throw new Asn1MissingRequiredException(buffer);
                }
            } else {
                throw new Asn1MissingRequiredException(buffer);
            }
        } else {
            throw new Asn1MissingRequiredException(buffer);
        }

        // Any bytes left in the SEQUENCE after the three known fields are read one component at a
        // time into the open extension, so newer senders can add fields without breaking this
        // decoder.
        if (!context.expired()) {
            extElem1 = new Asn1OpenExt();
            while (!context.expired()) {
                extElem1.decodeComponent(buffer);
            }
        } else {
            extElem1 = null;
        }

        // An indefinite-length SEQUENCE ends with end-of-contents octets that the context does not
        // consume, so they are matched here.
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH) {
            matchTag(buffer, Asn1Tag.EOC);
        }
    }

    /**
     * Each value is encoded before its tag and length, and the last field first, so the fields
     * come out on the wire as objectName, attributeName, attributeValue. _aal sums every byte
     * written. Example: a two-byte objectName adds 2 for the content plus 2 for a one-byte tag and
     * a one-byte length.
     */
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int _aal = 0;
        int len;

        if (extElem1 != null) {
            len = extElem1.encode(buffer, false);
            _aal += len;
        }

        // attributeValue is not checked for null. It must be set before encoding, and so must both
        // names.
        len = attributeValue.encode(buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength((short) 128, (short) 32, 2, len);

        len = attributeName.encode(buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength((short) 128, (short) 0, 1, len);

        len = objectName.encode(buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength((short) 128, (short) 0, 0, len);

        // Only an explicit encoding adds the SEQUENCE header, sized by the total of all components
        // written above.
        if (explicit) {
            _aal += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _aal);
        }
        return _aal;
    }

    /**
     * reader_ must be an org.xml.sax.XMLReader. A SAX failure is rethrown as Asn1Exception, with
     * the full stack trace text as its message.
     */
    public void decode(Object reader_, String xmlURI) throws Asn1Exception, IOException {
        XMLReader reader = (XMLReader) reader_;
        try {
            SaxHandler saxHandler = (SaxHandler) getSaxHandler();
            reader.setContentHandler(saxHandler);
            reader.setErrorHandler(saxHandler);
            reader.parse(new InputSource(xmlURI));
        } catch (SAXException x) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            x.printStackTrace(new java.io.PrintStream(baos));
            throw new Asn1Exception(baos.toString());
        }
    }

    public void decode(Object reader_, InputStream inputStream) throws Asn1Exception, IOException {
        XMLReader reader = (XMLReader) reader_;
        try {
            SaxHandler saxHandler = (SaxHandler) getSaxHandler();
            reader.setContentHandler(saxHandler);
            reader.setErrorHandler(saxHandler);
            reader.parse(new InputSource(inputStream));
        } catch (SAXException x) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            x.printStackTrace(new java.io.PrintStream(baos));
            throw new Asn1Exception(baos.toString());
        }
    }

    /**
     * Lets the handler accept only a root element named SetAttribute.
     */
    public boolean matchTypeName(String typeName) {
        return typeName.equals("SetAttribute");
    }

    /**
     * Tracks XML depth in mLevel. Level 0 is the SetAttribute root, level 1 is one field element,
     * and deeper levels belong to the attributeValue subtree. mCurrState goes 1 on entering a
     * field, 2 once text has been collected and 3 after the field closes.
     */
    public class SaxHandler extends Asn1XerSaxHandler {
        /**
         * Element IDs are one more than the field's index in getElementID's array.
         */
        private static final byte _OBJECTNAME = 1;

        private static final byte _ATTRIBUTENAME = 2;

        private static final byte _ATTRIBUTEVALUE = 3;

        private static final byte _EXTELEM1 = 4;

        /**
         * Handler of the Parameter being filled while inside attributeValue. It is null for other
         * fields.
         */
        Asn1XerSaxHandler mElemSaxHandler = null;

        /**
         * Collects the text of the current name field. The SAX parser may deliver that text in
         * several characters calls.
         */
        StringBuffer mCurrElemValue = new StringBuffer();

        /**
         * Counts the required fields seen. The closing root tag needs it to be 3.
         */
        int mReqElemCnt;

        SaxHandler() {
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            // Each branch runs before mLevel is raised, so mLevel here is the depth of the
            // element's parent.
            if (mLevel == 0) {
                if (!matchTypeName(localName)) {
                    throw new SAXException("unexpected tag: " + localName);
                }
            } else if (mLevel == 1) {
                mCurrState = 1;
                mCurrElemID = getElementID(namespaceURI, localName, qName);
                if (mCurrElemID == -1) {
                    throw new SAXException("unexpected tag: " + localName);
                }

                // Clears text left over from the previous field.
                mCurrElemValue.setLength(0);
                switch (mCurrElemID) {
                // Creates a new Parameter and passes its handler level 1. From then on, that
                // handler sees the nested elements as if under its own root.
                case _ATTRIBUTEVALUE:
                    attributeValue = new Parameter();
                    mElemSaxHandler = attributeValue.getSaxHandler();
                    mElemSaxHandler.init(1);
                    break;
                }
            } else if (mElemSaxHandler != null) {
                mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
            }
            ++mLevel;
        }

        public void characters(char ch[], int start, int length) throws SAXException {
            // Only text inside a field counts. Whitespace between field elements at level 1 is
            // dropped.
            if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2) {
                if (mElemSaxHandler != null) {
                    mElemSaxHandler.characters(ch, start, length);
                } else if (mCurrElemID == _OBJECTNAME || mCurrElemID == _ATTRIBUTENAME) {
                    mCurrState = 2;
                    mCurrElemValue.append(ch, start, length);
                }
            }
        }

        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Closing the root checks that all three required fields appeared.
            if (--mLevel == 0) {
                if (mReqElemCnt != 3) {
                    throw new SAXException("missing required fields");
                }
            } else if (mLevel == 1) {
                // State 2 means text was collected. It is decoded as XER into a new
                // Asn1UTF8String, and a failure is rethrown as SAXException.
                if (mCurrState == 2) {
                    try {
                        switch (mCurrElemID) {
                        case _OBJECTNAME:
                            objectName = new Asn1UTF8String();
                            objectName.decodeXER(mCurrElemValue.toString(), null);
                            break;

                        case _ATTRIBUTENAME:
                            attributeName = new Asn1UTF8String();
                            attributeName.decodeXER(mCurrElemValue.toString(), null);
                            break;
                        }
                    } catch (Asn1Exception e) {
                        throw new SAXException(e.getMessage());
                    }
                }
                // The child must confirm it has seen a complete value before it receives the
                // field's closing tag and is dropped.
                if (mElemSaxHandler != null) {
                    if (mElemSaxHandler.isComplete() == false) {
                        throw new SAXException("child endElement not complete");
                    }
                    mElemSaxHandler.endElement(namespaceURI, localName, qName);
                    mElemSaxHandler = null;
                }
                mCurrState = 3;
            } else {
                if (mElemSaxHandler != null) {
                    mElemSaxHandler.endElement(namespaceURI, localName, qName);
                }
            }
        }

        /**
         * Searches from mCurrElemID, which is the ID of the previous field and so the index of the
         * next one. Because every field is required, the loop stops at the first mismatch, and
         * only the next field in order can match. Example: after objectName (ID 1), i starts at 1,
         * so only attributeName matches and returns 2. A repeated objectName returns -1.
         */
        protected int getElementID(String namespaceURI, String localName, String qName) {
            Asn1XerElemInfo elemInfoArray[] = { new Asn1XerElemInfo("objectName", false),
                    new Asn1XerElemInfo("attributeName", false), new Asn1XerElemInfo("attributeValue", false) };

            for (int i = mCurrElemID; i < 3; i++) {
                if (elemInfoArray[i].equals(localName)) {
                    if (!elemInfoArray[i].isOptional()) {
                        ++mReqElemCnt;
                    }
                    return i + 1;
                } else if (!elemInfoArray[i].isOptional()) {
                    break;
                }
            }
            return -1;
        }

        /**
         * Resets the depth and counters through super.init, drops any child handler and clears
         * this object's fields. Every getSaxHandler call does this.
         */
        public void init(int level) {
            super.init(level);
            mElemSaxHandler = null;
            mReqElemCnt = 0;
            objectName = null;
            attributeName = null;
            attributeValue = null;
            extElem1 = null;
        }
    }

    /**
     * Transient, so a serialized copy rebuilds its handler on the first getSaxHandler call.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    /**
     * Creates one handler per instance and resets it to level 0 each time it is handed out.
     */
    public Asn1XerSaxHandler getSaxHandler() {
        if (mSaxHandler == null)
            mSaxHandler = new SaxHandler();
        mSaxHandler.init(0);
        return mSaxHandler;
    }

    /**
     * A null elemName uses the type name as the element. The three fields are written as child
     * elements in BER order, and each must be non-null.
     */
    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        if (elemName == null)
            elemName = "SetAttribute";

        buffer.encodeStartElement(elemName);
        buffer.incrLevel();

        objectName.encode(buffer, "objectName");
        attributeName.encode(buffer, "attributeName");
        attributeValue.encode(buffer, "attributeValue");

        if (extElem1 != null) {
        }

        buffer.decrLevel();
        buffer.encodeEndElement(elemName);
    }

    /**
     * Prints a brace-delimited block, one level deeper for each field. Null fields are left out.
     */
    public void print(PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        _out.println(_varName + " {");
        if (objectName != null) {
            objectName.print(_out, "objectName", _level + 1);
        }
        if (attributeName != null) {
            attributeName.print(_out, "attributeName", _level + 1);
        }
        if (attributeValue != null) {
            attributeValue.print(_out, "attributeValue", _level + 1);
        }
        if (extElem1 != null) {
            extElem1.print(_out, "extElem1", _level + 1);
        }
        indent(_out, _level);
        _out.println("}");
    }

}
