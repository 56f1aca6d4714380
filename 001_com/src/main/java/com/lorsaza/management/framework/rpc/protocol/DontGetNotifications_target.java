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
import com.objsys.asn1j.runtime.Asn1UTF8String;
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

/**
 * A CHOICE whose alternatives are objectName (context tag 0), all (context tag 1) and an extension
 * that holds any tag not recognised.
 */
public class DontGetNotifications_target extends Asn1Choice {
    private static final long serialVersionUID = 7983984821275872403L;
    public static final byte _OBJECTNAME = 1;
    public static final byte _ALL = 2;
    public static final byte _EXTELEM1 = 3;




    /**
     * Constructors
     */

    /**
     * Permit uninitialized Choice to be created
     */
    public DontGetNotifications_target () {
        // choiceID is left unset, so encoding this instance before a set call throws
        // Asn1InvalidChoiceOptionException.
        ;
    }

    /**
     * Create and initialize ASN.1 Choice
     */
    public DontGetNotifications_target (byte choiceId_, Asn1Type element_) {
        setElement (choiceId_, element_);
    }

    /**
     * Returns the name of the currently-selected element
     */
    public String getElemName () {
        switch (choiceID) {
        case _OBJECTNAME: return ("objectName");
        case _ALL: return ("all");
        case _EXTELEM1: return ("...");
        default:
           return ("UNDEFINED");
        }
    }
    /**
     * Methods to set the value of the "objectName" element.
     */

    public void set_objectName (Asn1UTF8String value) {
        setElement (_OBJECTNAME, value);
    }
    /**
     * Methods to set the value of the "all" element.
     */

    public void set_all () {
        // The shared NULL singleton is used because NULL has no content of its own.
        Asn1Null value = Asn1Null.NULL_VALUE;
        setElement (_ALL, value);
    }

    /**
     * BER Encoding/Decoding Routines
     */

    public void decode
        (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException

    {
        Asn1Tag tag = new Asn1Tag ();
        // The position is marked before the tag is read, so an unknown alternative can be re-read
        // from its tag.
        buffer.mark (8);
        int len = buffer.decodeTagAndLength (tag);

        // Class 128 with form 0 is a primitive context-specific tag. Number 0 selects objectName.
        if (tag.equals ((short)128, (short)0, 0)) {

            Asn1UTF8String objectName = new Asn1UTF8String ();
            setElement (_OBJECTNAME, objectName);
            // The element has just been set, so element refers to the new string, which is decoded
            // with the length taken from the tag already read.
            element.decode (buffer, false, len);
            return;
        }

        // Context tag 1 selects all, which carries an empty NULL body.
        if (tag.equals ((short)128, (short)0, 1)) {

            Asn1Null all = Asn1Null.NULL_VALUE;
            setElement (_ALL, all);
            element.decode (buffer, false, len);
            return;
        }

        /* Unknown tag: rewind and decode it as an extension. */
        buffer.reset ();

        // The open type is decoded explicitly, with its own tag, because the buffer was rewound to
        // the start of that tag. The value is kept unparsed.
        setElement (_EXTELEM1, new Asn1OpenType ());
        element.decode (buffer, true, 0);

    }
    public int encode
        (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int totalLen = 0;



        switch (choiceID) {

        case _OBJECTNAME:

            Asn1UTF8String objectName = (Asn1UTF8String)getElement ();
            int len = objectName.encode (buffer, false);
            totalLen += len;
            totalLen += buffer.encodeTagAndLength ((short)128, (short)0, 0, len);

            break;
        case _ALL:

            Asn1Null all = (Asn1Null)getElement ();
            len = all.encode (buffer, false);
            totalLen += len;
            totalLen += buffer.encodeTagAndLength ((short)128, (short)0, 1, len);

            break;
        case _EXTELEM1:

            // The extension is stored as an Asn1OpenType when decoded, so this cast to
            // Asn1XerOpenType depends on that runtime class relationship. Its bytes are written
            // back without adding a tag, since they already contain one.
            Asn1XerOpenType extElem1 = (Asn1XerOpenType)(Object)getElement ();
            len = extElem1.encode (buffer, false);
            totalLen += len;

            break;
        default:
            // Reached for an uninitialised choice (choiceID unset).
            throw new Asn1InvalidChoiceOptionException ();
        }

        // For example, a 3-byte objectName plus a 2-byte tag and length gives a total of 5.
        return (totalLen);
    }

    /**
     * XML Encoding Routines
     */

    /**
     * Helper method that invokes the SAX parser to decode XML
     * data into an ASN.1 value from a file.
     *
     * @param parser A reference to the SAX XMLReader.
     */
    public void decode (Object parser, String xmlURI) throws Asn1Exception, IOException {
        Asn1XerSaxHandler saxHandler;

        XMLReader reader = (XMLReader)parser;
        try {
            saxHandler = (Asn1XerSaxHandler)getSaxHandler ();
            reader.setContentHandler (saxHandler);
            reader.setErrorHandler (saxHandler);
            reader.parse (new InputSource (xmlURI));
        }
        catch (org.xml.sax.SAXException x) {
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
        // In XER the root of a standalone choice is named "CHOICE", matching the default name used
        // by the XER encoder below.
        return (typeName.equals ("CHOICE"));
    }

    /**
     * This class defines the SAX handler for XML parser callbacks.
     */
    public class SaxHandler extends com.objsys.asn1j.runtime.Asn1XerSaxHandler {


        /**
         * Collects text for objectName across several characters() calls, since SAX may split one
         * text node into pieces.
         */
        StringBuffer mCurrElemValue = new StringBuffer ();

        SaxHandler () { ; }

        /**
         * SAX callback that defines a start element tag.
         */
        public void startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

            /* If we are at level 0 the specified name should match the
               name of this ASN.1 choice. */
            if (mLevel == 0) {
                if (! matchTypeName (localName))
                    throw new SAXException ("unexpected tag: " + localName);
            }
            /* If we are at level 1 (i.e. we are at the component list), then simply
               figure out which element it is in. */
            else if (mLevel == 1) {
                /* Set state and get the element id. */
                mCurrState = 1;
                mCurrElemID = getElementID (namespaceURI, localName, qName);

                /* Throw an exception if the element name is not recognized. */
                if (mCurrElemID == -1)
                    throw new SAXException ("unexpected tag: " + localName);

                /* Reset buffer before calling endElement callback. */
                mCurrElemValue.setLength(0);

                /* For all element types we must create the new Asn1Type and call
                    the endElement method to set the value. */
                switch (mCurrElemID) {

                case _OBJECTNAME:
                    break;

                case _ALL:

                    Asn1Null all = new Asn1Null ();
                    // all has no content, so it is selected as soon as its start tag is seen.
                    set_all ();

                    break;

                }
            }
            /* We do not need to do anything if the component level is
               greater than 1 since the characters() callback will handle
               that (for both primitive and complex data types). */

            /* Increment the level counter. */
            mLevel++;
        }

        /**
         * SAX callback that defines a series of character data. These
         * callbacks always define scalar simple type values.
         *
         */
        public void characters (char[] ch, int start, int length) throws SAXException {
            if ((mCurrState == 1 || mCurrState == 2) &&
                    mLevel >= 2 && mCurrElemID == _OBJECTNAME) {
                // State 2 marks that text arrived. An empty <objectName/> never reaches state 2,
                // so no element is set for it.
                mCurrState = 2;
                mCurrElemValue.append (ch, start, length);
            }
        }

        /**
         * SAX callback that defines a end element tag.
         */
        public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
            /* Decrement the level counter. */
            mLevel--;
            /* If we are at level 0 then this is the end of the element
               we are decoding. */
            if (mLevel == 0) ;
            /* If we are at level 1 (i.e. we are at the component level),
               then set the value. */
            else if (mLevel == 1) {
                /* If this component is set, call its callback now. */
                if (mCurrState == 2) {
                    try {
                        switch (mCurrElemID) {
                        case _OBJECTNAME:

                            /* Create primitive type. */
                            Asn1UTF8String objectName = new Asn1UTF8String ();
                            // The element is selected before decodeXER fills in its value. If
                            // decoding fails, the choice is left holding that string.
                            set_objectName (objectName);

                            /* Decode new type from string value. */
                            objectName.decodeXER (mCurrElemValue.toString (), null);

                            break;

                        }
                    }
                    catch (Asn1Exception e) {
                        // The Asn1Exception is wrapped so that it can pass through the SAX
                        // callback signature.
                        throw new SAXException (e.getMessage ());
                    }
                }
                /* Reset the state machine. */
                mCurrState = 3;
            }
            /* We do not need to do anything if the component level is
               greater than 1 since the characters() callback will handle
               that (for both primitive and complex data types). */
        }

        /**
         * Method to convert element tag to an ID.
         */
        protected int getElementID (String namespaceURI, String localName, String qName) {
            /* List of possible elements with their names. */
            Asn1XerElemInfo[] elemInfoArray = {
                new Asn1XerElemInfo ("objectName", false),
                new Asn1XerElemInfo ("all", false),
            };

            /* Perform element tag matching. */
            for (int i = 0; i < 2; i++) {
                // Only the two named alternatives are recognised. Extensions cannot be decoded
                // from XER.
                if (elemInfoArray[i].equals(localName))
                    return(i + 1);
            }

            return (-1);
        }

        /**
         * Method to (re)initialize SaxHandler.
         */
        public void init (int level) {
            super.init (level);

        }
    }

    /**
     * Reference to SAX handler.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;

    /**
     * Creates a new SaxHandler class only if it has not been previously created.
     * Simply re-uses an existing SaxHandler if it already exists.
     *
     * @return  Returns a reference to the SAX handler.
     */
    public Asn1XerSaxHandler getSaxHandler () {
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler ();
        }

        // The cached handler is reset to level 0 on every request so that a new parse begins at
        // the root element.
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
        if (elemName == null) elemName = "CHOICE";
        // An empty element name writes the chosen alternative with no wrapper element, as is done
        // when the choice is embedded in a parent.
        if (elemName.length () > 0) {
            buffer.encodeStartElement (elemName);
            buffer.incrLevel ();
        }



        switch (choiceID) {

        case _OBJECTNAME:

            Asn1UTF8String objectName = (Asn1UTF8String)getElement ();
            objectName.encode (buffer, "objectName");

            break;
        case _ALL:

            Asn1Null all = (Asn1Null)getElement ();
            all.encode (buffer, "all");

            break;
        case _EXTELEM1:

            // Extension values are skipped in XER output; only the wrapper element, if any, is
            // written.
            Asn1XerOpenType extElem1 = (Asn1XerOpenType)(Object)getElement ();
            break;
        default:
            throw new Asn1InvalidChoiceOptionException ();
        }
        if (elemName.length () > 0) {
            buffer.decrLevel ();
            buffer.encodeEndElement (elemName);
        }
    }

    /**
     * Prints the contents of this Choice in ASN.1 notation.
     */
    public void print (PrintStream out, String varName, int level) {
        indent (out, level);
        out.println (varName + " {");

        // An uninitialised choice prints as an empty pair of braces.
        if (element != null) {
            element.print (out, getElemName (), level+1);
        }
        indent (out, level);
        out.println ("}");
    }

}
