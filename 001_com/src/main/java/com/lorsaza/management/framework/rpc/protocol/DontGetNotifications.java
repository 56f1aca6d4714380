package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OpenExt;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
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

/**
 * Types Information
 */
public class DontGetNotifications extends Asn1Type {
    private static final long serialVersionUID = 2720967386828129846L;



	/**
     * Information for component target.
     */
    public DontGetNotifications_target target;
    /**
     * Information for component extElem1.
     */
    public Asn1OpenExt extElem1;


    /**
     * Constructors
     */

    public DontGetNotifications () {
    }

    public DontGetNotifications (
        DontGetNotifications_target target_) {

        target = target_;
    }



    /**
     * Resets all components.
     */
    public void init () {
        target = null;
        extElem1 = null;

    }

    /**
     * BER and DER Encoding/Decoding Routines
     */

    public void decode
        (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException {

        // The value stays 0 when explicit is false and implicitLength is 0, so the decode context
        // covers no bytes after the required target.
        int sosLen = 0;

        if (explicit)
            sosLen = matchTag (buffer, Asn1Tag.SEQUENCE);
        else
            sosLen = implicitLength;

        // Fields are cleared before decoding so that values from an earlier decode never survive a
        // partial or failed decode.
        init ();

        Asn1BerDecodeContext ctx = new Asn1BerDecodeContext (buffer, sosLen);
        IntHolder lenHolder = new IntHolder ();

        // The target is carried as context tag 0 with the constructed flag (class 128, form 32).
        // It is required, so its absence throws instead of leaving target null.
        if (ctx.matchElemTag ((short)128, (short)32, 0, lenHolder, true)) {
            target = new DontGetNotifications_target ();
            target.decode (buffer, false, lenHolder.value);

            /* -9999 marks an indefinite length */
            if (lenHolder.value == Asn1Type.INDEFINITE_LENGTH)
                matchTag (buffer, Asn1Tag.EOC);
        }
        else throw new Asn1MissingRequiredException (buffer);

        // Anything left in the sequence after target is kept as opaque extension data rather than
        // rejected. This lets newer peers add components that are carried here without being
        // interpreted.
        if (! ctx.expired ()) {
            extElem1 = new Asn1OpenExt ();
            while (! ctx.expired ())
                extElem1.decodeComponent(buffer);
        }
        else extElem1 = null;

        // An explicit sequence with indefinite length (-9999) ends with its own end-of-contents
        // octets, which must be consumed here after those of target.
        if (explicit && sosLen == Asn1Type.INDEFINITE_LENGTH) matchTag (buffer, Asn1Tag.EOC);
    }
    public int encode
        (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception {

        int totalLen = 0;  /* Total length of the encoded sequence */
        int elemLen;



        // BER encoding writes into the buffer back to front, so the last component is encoded
        // first. The extension goes in before target so that target ends up ahead of it on the
        // wire.
        if (extElem1 != null) {
            elemLen = extElem1.encode (buffer, false);
            totalLen += elemLen;
        }
        // target must not be null here; encoding a value that was never set throws
        // NullPointerException.
        elemLen = target.encode (buffer, false);
        totalLen += elemLen;
        // elemLen still holds the length of target alone, so the context tag 0 wrapper encloses
        // only target and not the extension.
        totalLen += buffer.encodeTagAndLength ((short)128, (short)32, 0, elemLen);
        /* Encode sequence preamble if necessary */
        if (explicit)
            totalLen += buffer.encodeTagAndLength (Asn1Tag.SEQUENCE, totalLen);

        // The return value counts every byte written, tags and lengths included. For example, a
        // 5-byte target with a 2-byte context header and a 2-byte sequence header gives 9.
        return totalLen;
    }

    /**
     * XML Encoding Routines
     */

    /**
     * Helper method that invokes the SAX parser to decode XML
     * data to an ASN.1 value from a file.
     *
     * @param parser A reference to the SAX XMLReader.
     */
    public void decode (Object parser, String xmlURI) throws Asn1Exception, IOException {
        Asn1XerSaxHandler saxHandler;

        XMLReader reader = (XMLReader)parser;
        try {
            // getSaxHandler resets the shared handler to level 0, so each parse starts from a
            // clean state.
            saxHandler = (Asn1XerSaxHandler)getSaxHandler ();
            reader.setContentHandler (saxHandler);
            reader.setErrorHandler (saxHandler);
            reader.parse (new InputSource (xmlURI));
        }
        catch (org.xml.sax.SAXException x) {
            // The whole SAX stack trace becomes the message of the Asn1Exception, so the parser
            // location is kept.
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            x.printStackTrace (new PrintStream (baos));
            throw new Asn1Exception (baos.toString ());
        }
    }



    /**
     * Helper method that invokes the SAX parser to decode XML
     * data into an ASN.1 value from an input stream.
     *
     * @param parser A reference to the SAX XMLReader.
     */
    public void decode (Object parser, InputStream inputStream) throws Asn1Exception, IOException {
        XMLReader reader = (XMLReader)parser;
        Asn1XerSaxHandler saxHandler;

        try {
            // As in the URI variant, the handler is reset before parsing starts.
            saxHandler = (Asn1XerSaxHandler)getSaxHandler ();
            reader.setContentHandler (saxHandler);
            reader.setErrorHandler (saxHandler);
            reader.parse (new InputSource (inputStream));
        }
        catch (org.xml.sax.SAXException x) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            x.printStackTrace (new PrintStream (baos));
            throw new Asn1Exception (baos.toString ());
        }
    }

    /**
     * Helper method to test if the specified value is a valid name for this ASN.1
     * type. Used for XER decoding.
     *
     * @param typeName  The name to match.
     * @return  True if the specified name matches the name of this ASN.1 type.
     */
    public boolean matchTypeName (String typeName) {
        // At level 0 the XML root element must have exactly this name.
        return (typeName.equals ("DontGetNotifications"));
    }

    /**
     * This class defines the SAX handler that overloads standard SAX calls
     * to decode XER data.
     */
    public class SaxHandler extends com.objsys.asn1j.runtime.Asn1XerSaxHandler {


        /**
         * Constants that identify component elements.
         */
        private static final byte _TARGET = (byte)1;
        /**
         * The ID for the extension is never returned by getElementID, so the _EXTELEM1 branch
         * below is never reached during decoding.
         */
        private static final byte _EXTELEM1 = (byte)2;

        /**
         * Reference to SAX handler for decoding nested elements.
         */
        Asn1XerSaxHandler mElemSaxHandler = null;
        /**
         * Holds the count of required elements.
         */
        int mReqElemCnt;

        SaxHandler () { }

        /**
         * SAX callback that handles XER startElement calls.
         */
        public void startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

            /* If we are at level 0 the specified name should match the
               name of this ASN.1 sequence. */
            if (mLevel == 0) {
                if (! matchTypeName (localName))
                    throw new SAXException ("unexpected tag: " + localName);
            }
            /* If we are at level 1 (i.e. we are at the component list), then simply
               figure out which attribute type we are looking at now. */
            else if (mLevel == 1) {
                /* Check state and get the element id. */
                mCurrState = 1;
                // Element IDs are 1-based and -1 means the name was not recognised.
                mCurrElemID = getElementID (namespaceURI, localName, qName);
                if (mCurrElemID == -1)
                    throw new SAXException ("unexpected tag: " + localName);

                /* If it is a complex type, create the component value now.
                   If is a basic data type we must create the new Asn1Type
                   and call the endElement method to set the value (since it is
                   all we have at the moment. */
                switch (mCurrElemID) {
                case _TARGET:
                    target = new DontGetNotifications_target ();
                    // The nested handler starts at level 1 because it receives the events of this
                    // element from its children onwards.
                    mElemSaxHandler = target.getSaxHandler ();
                    mElemSaxHandler.init (1);
                    break;
                case _EXTELEM1:
                    break;
                }
            }
            /* If we are at a level higher than 1, simply pass the request
               along to the child component. */
            else if (mElemSaxHandler != null)
                mElemSaxHandler.startElement (namespaceURI, localName, qName, atts);

            /* Increment the level counter. */
            mLevel++;
        }

        /**
         * SAX callback that handles XML characters.
         */
        public void characters (char[] ch, int start, int length) throws SAXException {
            // Text is passed on only while a nested component is being decoded at depth 2 or more.
            if ((mCurrState == 1 || mCurrState == 2) &&
                  mLevel >= 2 && mElemSaxHandler != null)
                mElemSaxHandler.characters (ch, start, length);
        }

        /**
         * SAX callback that handles XML endElement calls.
         */
        public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
            /* Decrement the level counter. */
            mLevel--;
            /* If we are at level 0, we have reached the end of the element
               so check the number of required components. */
            if (mLevel == 0) {
                // target is the only required component, so exactly one match must have been
                // counted by the time the root element closes.
                if (mReqElemCnt != 1)
                    throw new SAXException ("missing required fields");
            }
            /* If we are at level 1 (i.e. we are at the component list), then simply
               reset the state machine so it will be ready for the next component. */
            else if (mLevel == 1) {
                /* If this component is a complex type, call its callback now. */
                if (mElemSaxHandler != null) {
                    // The child's closing call is forwarded only after it reports that it is
                    // complete. The handler is then dropped so that a later sibling cannot reuse
                    // it.
                    if (! mElemSaxHandler.isComplete ())
                        throw new SAXException ("child endElement not complete");
                    mElemSaxHandler.endElement (namespaceURI, localName, qName);
                    mElemSaxHandler = null;  /* reset handler */
                }
                /* Reset the state machine. */
                mCurrState = 3;
            }
            /* If we are at a level higher than 1, simply pass the request
               along to the child component. */
            else if (mElemSaxHandler != null)
                mElemSaxHandler.endElement (namespaceURI, localName, qName);
        }

        /**
         * Method to convert element tag to an ID.
         */
        protected int getElementID (String namespaceURI, String localName, String qName) {
            /* List of possible elements with their names and flags indicating
               whether or not they are optional. */
            Asn1XerElemInfo[] elemInfoArray = {
                new Asn1XerElemInfo ("target", false),
            };

            /* Perform element tag matching. */
            for (int i = mCurrElemID; i < 1; i++) {
                // The search starts at mCurrElemID, so components must appear in order. Because
                // target is required, the loop stops at the first name that does not match.
                if (elemInfoArray[i].equals(localName)) {
                    if (! elemInfoArray[i].isOptional ()) mReqElemCnt++;
                    return(i + 1);
                } else if (! elemInfoArray[i].isOptional ()) break;
            }

            return (-1);
        }

        /**
         * Method to (re)initialize handler.
         */
        public void init (int level) {
            // Both the handler counters and the fields of the outer object are reset, since this
            // handler writes straight into those fields.
            super.init (level);
            mElemSaxHandler = null;
            mReqElemCnt = 0;
            target = null;
            extElem1 = null;

        }
    }

    /**
     * Reference to SAX handler.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    /**
     * Instantiates a new SaxHandler class only if it has not been previously created.
     * Simply re-uses an existing SaxHandler if it already exists.
     *
     * @return  Returns a reference to the SAX handler.
     */
    public Asn1XerSaxHandler getSaxHandler () {
        // One handler is cached for each instance and reused. Because it is transient, it is
        // created again after deserialization.
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler ();
        }

        mSaxHandler.init (0);
        return (mSaxHandler);
    }

    /**
     * XER Encoding Routine
     */
    public void encode
        (Asn1XerEncoder buffer, String elemName)
        throws Asn1Exception, IOException
    {
        if (elemName == null) elemName = "DontGetNotifications";
        buffer.encodeStartElement (elemName);
        buffer.incrLevel ();

        // target must be set before encoding. If extElem1 is present, nothing is emitted for it in
        // XER.
        target.encode (buffer, "target");
        if (extElem1 != null) {

        }
        buffer.decrLevel ();
        buffer.encodeEndElement (elemName);
    }

    /**
     * Prints the contents of this type in ASN.1 notation.
     */
    public void print (PrintStream out, String varName, int level) {
        indent (out, level);
        out.println (varName + " {");

        // Fields left unset are omitted from the printout rather than shown as null.
        if (target != null)
            target.print (out, "target", level+1);

        if (extElem1 != null) {
            extElem1.print (out, "extElem1", level+1);
        }
        indent (out, level);
        out.println ("}");
    }

}
