/*
 * Represents a choice among a Parameters result, an empty void marker and an unknown extension
 * alternative, and converts it to and from BER and XML. The active alternative lives in the
 * inherited choiceID and element. Both are set through setElement: BER decoding chooses from the
 * first tag it reads, and encoding switches on choiceID. XML input goes through the nested
 * SaxHandler, which picks the alternative from the child element's name and hands a result subtree
 * to the Parameters handler.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Choice;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.objsys.asn1j.runtime.Asn1Null;
import com.objsys.asn1j.runtime.Asn1OpenType;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1XerElemInfo;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerOpenType;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Success extends Asn1Choice {

    private static final long serialVersionUID = -3874578008462033969L;

    // Choice numbers
    public static final byte _RESULT = 1;

    public static final byte _VOID_ = 2;

    /**
     * Used for an alternative whose tag is neither [0] nor [1]. Its bytes are kept undecoded in an
     * Asn1OpenType.
     */
    public static final byte _EXTELEM1 = 3;

    public Success() {
    }

    /**
     * choiceId_ must be one of the constants above, and element_ must be of the matching type for
     * encoding to cast it.
     */
    public Success(byte choiceId_, Asn1Type element_) {
        setElement(choiceId_, element_);
    }

    /**
     * Gives the label that print uses for the active alternative.
     */
    public String getElemName() {
        switch (choiceID) {
        case _RESULT:
            return "result";
        case _VOID_:
            return "void_";
        case _EXTELEM1:
            return "...";
        default:
            return "UNDEFINED";
        }
    }

    /**
     * Selects the result alternative and stores value as its element.
     */
    public void set_result(Parameters value) {
        setElement(_RESULT, value);
    }

    /**
     * Selects the void alternative, using the shared null constant as its element.
     */
    public void set_void_() {
        setElement(_VOID_, Asn1Null.NULL_VALUE);
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception,
            IOException {
        int llen = implicitLength;
        int len;
        Asn1Tag tag = new Asn1Tag();
        // Marks the buffer before reading the tag, so an unknown alternative can rewind and be
        // read again whole.
        buffer.mark(8);
        len = buffer.decodeTagAndLength(tag);

        // Context tag [0] in constructed form selects result. setElement runs first, so element
        // already refers to the new Parameters when it is decoded.
        if (tag.equals((short) 128, (short) 32, 0)) {
            Parameters result = new Parameters();
            setElement(_RESULT, result);
            element.decode(buffer, false, len);
            // -9999 marks an indefinite length
            if (len == Asn1Type.INDEFINITE_LENGTH) {
                matchTag(buffer, Asn1Tag.EOC);
            }

        } else if (tag.equals((short) 128, (short) 0, 1)) {
            // Context tag [1] in primitive form selects void.
            Asn1Null void_ = Asn1Null.NULL_VALUE;
            setElement(_VOID_, void_);
            element.decode(buffer, false, len);

        } else { //extension
            // The tag and length just read belong to the unknown alternative. Rewinding lets the
            // open type, decoded as explicit, take in the complete tag-length-value.
            buffer.reset();
            setElement(_EXTELEM1, new Asn1OpenType());
            element.decode(buffer, true, 0);
        }
    }

    /**
     * Encodes only the active alternative, content first, then its tag and length. A choice has no
     * wrapper of its own, so explicit is not used.
     */
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int _aal = 0;
        int len;

        switch (choiceID) {
        case _RESULT:
            Parameters result = (Parameters) getElement();
            len = result.encode(buffer, false);
            _aal += len;
            // Example: a 5-byte Parameters content gets a one-byte [0] constructed tag and a
            // one-byte length, so the method returns 7.
            _aal += buffer.encodeTagAndLength((short) 128, (short) 32, 0, len);
            break;

        case _VOID_:
            Asn1Null void_ = (Asn1Null) getElement();
            len = void_.encode(buffer, false);
            _aal += len;
            _aal += buffer.encodeTagAndLength((short) 128, (short) 0, 1, len);
            break;

        case _EXTELEM1:
            Asn1OpenType extElem1 = (Asn1OpenType) getElement();
            // The open type's bytes already include their own tag, so no tag is added.
            len = extElem1.encode(buffer, false);
            _aal += len;
            break;

        default:
            // Reached when no alternative has been set, or when choiceID holds an unknown value.
            throw new Asn1InvalidChoiceOptionException();
        }
        return _aal;
    }

    /**
     * reader_ must be an org.xml.sax.XMLReader. A SAX failure becomes an Asn1Exception whose
     * message is the stack trace text.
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

    public boolean matchTypeName(String typeName) {
        return typeName.equals("Success");
    }

    /**
     * Level 0 is the Success root, level 1 is the element that selects the alternative, and deeper
     * levels go to the Parameters handler when result was chosen.
     */
    public class SaxHandler extends Asn1XerSaxHandler {
        Asn1XerSaxHandler mElemSaxHandler = null;

        SaxHandler() {
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            // mLevel is raised only at the end, so each test here sees the parent's depth.
            if (mLevel == 0) {
                if (!matchTypeName(localName)) {
                    throw new SAXException("unexpected tag: " + localName);
                }
            } else if (mLevel == 1) {
                mCurrState = 1;
                // The IDs returned match _RESULT and _VOID_, so the switch can use the choice
                // constants directly.
                mCurrElemID = getElementID(namespaceURI, localName, qName);
                if (mCurrElemID == -1) {
                    throw new SAXException("unexpected tag: " + localName);
                }

                switch (mCurrElemID) {
                case _RESULT:
                    // Selects result at once, then passes its handler level 1 so it reads the
                    // nested elements as its own content.
                    Parameters result = new Parameters(0);
                    set_result(result);
                    mElemSaxHandler = result.getSaxHandler();
                    mElemSaxHandler.init(1);
                    break;

                // void has no content, so selecting it is enough, and no child handler is set.
                case _VOID_:
                    Asn1Null void_ = new Asn1Null();
                    set_void_();
                    break;
                }
            } else if (mElemSaxHandler != null) {
                mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
            }
            ++mLevel;
        }

        public void characters(char ch[], int start, int length) throws SAXException {
            // Only a result subtree takes text. Text outside it, or inside void, is dropped.
            if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2) {
                if (mElemSaxHandler != null) {
                    mElemSaxHandler.characters(ch, start, length);
                }
            }
        }

        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Closing the root needs no count check, because choosing any alternative is enough.
            if (--mLevel == 0) {
            } else if (mLevel == 1) {
                // The child must report a complete value before it receives the closing tag and is
                // dropped.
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
         * Either name may appear, in any position, since a choice has exactly one element.
         * Example: "void" is at index 1 and so returns 2. Any other name returns -1, which
         * startElement rejects.
         */
        protected int getElementID(String namespaceURI, String localName, String qName) {
            Asn1XerElemInfo elemInfoArray[] = { new Asn1XerElemInfo("result", false),
                    new Asn1XerElemInfo("void", false) };

            for (int i = 0; i < 2; i++) {
                if (elemInfoArray[i].equals(localName))
                    return i + 1;
            }

            return -1;
        }

        /**
         * Resets depth and state through super.init and drops any child handler. getSaxHandler
         * calls it each time.
         */
        public void init(int level) {
            super.init(level);
            mElemSaxHandler = null;
        }
    }

    private transient Asn1XerSaxHandler mSaxHandler = null;

    /**
     * Creates one handler per instance and resets it to level 0 before each use.
     */
    public Asn1XerSaxHandler getSaxHandler() {
        if (mSaxHandler == null)
            mSaxHandler = new SaxHandler();
        mSaxHandler.init(0);
        return mSaxHandler;
    }

    /**
     * A null elemName uses the type name. An empty name writes only the alternative's own element,
     * with no enclosing element.
     */
    public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
        if (elemName == null)
            elemName = "Success";

        if (elemName.length() > 0) {
            buffer.encodeStartElement(elemName);
            buffer.incrLevel();
        }

        switch (choiceID) {
        case _RESULT:
            Parameters result = (Parameters) getElement();
            result.encode(buffer, "result");
            break;

        case _VOID_:
            Asn1Null void_ = (Asn1Null) getElement();
            void_.encode(buffer, "void");
            break;

        case _EXTELEM1:
            Asn1XerOpenType extElem1 = (Asn1XerOpenType) (Object) getElement();
            break;

        default:
            throw new Asn1InvalidChoiceOptionException();
        }

        if (elemName.length() > 0) {
            buffer.decrLevel();
            buffer.encodeEndElement(elemName);
        }
    }

    /**
     * Prints the active alternative, labelled by getElemName, inside a brace-delimited block.
     * Nothing is printed between the braces when no alternative is set.
     */
    public void print(PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        _out.println(_varName + " {");
        if (element != null) {
            element.print(_out, getElemName(), _level + 1);
        }
        indent(_out, _level);
        _out.println("}");
    }

}
