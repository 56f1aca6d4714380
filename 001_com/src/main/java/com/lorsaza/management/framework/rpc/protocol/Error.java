/*
 * Holds an error reply as an ASN.1 SEQUENCE of an integer code, a UTF-8 message, a nested
 * Parameters value and an optional UTF-8 stack trace, and converts it to and from BER bytes and
 * XML. BER decode reads the fields in order by context tags [0] to [3] and keeps any trailing
 * components as an open extension. BER encode writes them in reverse into a buffer that fills back
 * to front. The XML path runs through one reused inner SAX handler per object, obtained from
 * getSaxHandler, which writes straight into the outer fields and hands the additionalData subtree
 * to the Parameters handler. print dumps the set fields as indented text.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1UTF8String;

public class Error
    extends com.objsys.asn1j.runtime.Asn1Type
{
	private static final long serialVersionUID = -5329307885508496358L;

    /**
     * Required in every encoding. BER encode, XER encode and the XML handler all expect code,
     * message and additionalData, and the two encoders dereference them with no null check, so a
     * null one throws NullPointerException.
     */
    public Asn1Integer code;
    public Asn1UTF8String message;
    public Parameters additionalData;
    /**
     * Optional: null means absent, and both encoders then skip it. BER decode and the XML handler
     * leave it null when the input has no [3] or stackTrace element.
     */
    public Asn1UTF8String stackTrace;

    /**
     * Holds any components that BER decode finds after the known fields, and BER encode writes
     * them back, so unknown extensions survive a decode-encode round trip; null when there were
     * none.
     */
    public com.objsys.asn1j.runtime.Asn1OpenExt extElem1;


    public Error ()
    {
    }

    public Error (
        Asn1Integer code,
        Asn1UTF8String message,
        Parameters additionalData,
        Asn1UTF8String stackTrace
        )
    {
        this.code = code;
        this.message = message;
        this.additionalData = additionalData;
        this.stackTrace = stackTrace;
    }

    /**
     * Leaves stackTrace null, so both encoders omit it.
     */
    public Error (
        Asn1Integer code,
        Asn1UTF8String message,
        Parameters additionalData
        )
    {
        this.code = code;
        this.message = message;
        this.additionalData = additionalData;
    }

    /**
     * Wraps the plain Java values in their ASN.1 types; additionalData is stored as given.
     */
    public Error (
        long code,
        String message,
        Parameters additionalData,
        String stackTrace
        )
    {
        this.code = new Asn1Integer (code);
        this.message = new Asn1UTF8String (message);
        this.additionalData = additionalData;
        this.stackTrace = new Asn1UTF8String (stackTrace);
    }

    public Error (
        long code,
        String message,
        Parameters additionalData
        )
    {
        this.code = new Asn1Integer (code);
        this.message = new Asn1UTF8String (message);
        this.additionalData = additionalData;
    }


    /**
     * Clears every field, extElem1 included, so a decode into a reused object cannot keep values
     * from an earlier one; BER decode calls it before reading anything.
     */
    public void init ()
    {
        code = null;
        message = null;
        additionalData = null;
        stackTrace = null;

        extElem1 = null;

    }

    /**
     * With _explicit true, the outer SEQUENCE tag is read here and its length bounds the fields.
     * With false, the caller has already read the tag and passes its length in _implicitLength,
     * which may be INDEFINITE_LENGTH. Fields must appear in tag order [0], [1], [2], then optional
     * [3]; a missing required one throws Asn1MissingRequiredException.
     */
    public void decode (com.objsys.asn1j.runtime.Asn1BerDecodeBuffer _b,
                        boolean _explicit, int _implicitLength)
        throws com.objsys.asn1j.runtime.Asn1Exception,
               java.io.IOException
    {
        int _l = _explicit ?
            matchTag (_b, com.objsys.asn1j.runtime.Asn1Tag.SEQUENCE) : _implicitLength;

        init ();

        // The context tracks how far the SEQUENCE content extends, so matchElemTag can tell where
        // the fields end and expired() can tell when all of it is consumed.
        com.objsys.asn1j.runtime.Asn1BerDecodeContext _c =
            new com.objsys.asn1j.runtime.Asn1BerDecodeContext (_b, _l);

        // Expected context tag numbers of the four fields.
        final int L_code = 0;
        final int L_message = 1;
        final int L_additionalData = 2;
        final int L_stackTrace = 3;


        com.objsys.asn1j.runtime.IntHolder _lenH = 
            new com.objsys.asn1j.runtime.IntHolder ();

                
        // 0x80 is the context-specific class and 0x00 the primitive form, so this accepts
        // identifier octet 0x80 for [0]. On a match, _lenH receives the content length that the
        // field's implicit decode then uses.
        if (!_c.matchElemTag (
             (short)0x80, (short)0x00,
             L_code, _lenH, true
            )) {
            throw new com.objsys.asn1j.runtime.Asn1MissingRequiredException (_b);
        }
        code = new Asn1Integer ();
        code.decode (_b, false, _lenH.value);
        

        if (!_c.matchElemTag (
             (short)0x80, (short)0x00,
             L_message, _lenH, true
            )) {
            throw new com.objsys.asn1j.runtime.Asn1MissingRequiredException (_b);
        }
        message = new Asn1UTF8String ();
        message.decode (_b, false, _lenH.value);
        

        // 0x20 marks the constructed form because Parameters has components of its own; with tag
        // [2] the identifier octet is 0xA2.
        if (!_c.matchElemTag (
             (short)0x80, (short)0x20,
             L_additionalData, _lenH, true
            )) {
            throw new com.objsys.asn1j.runtime.Asn1MissingRequiredException (_b);
        }
        additionalData = new Parameters ();
        additionalData.decode (_b, false, _lenH.value);

        // indefinite length: consume the end-of-contents marker
        if (_lenH.value == INDEFINITE_LENGTH) {
            matchTag (_b, com.objsys.asn1j.runtime.Asn1Tag.EOC);
        }

        
        // No exception here: when the next tag is not [3], stackTrace stays null as init left it,
        // and whatever follows goes to the extension step.
        if (_c.matchElemTag (
             (short)0x80, (short)0x00,
             L_stackTrace, _lenH, true
            )) {

            stackTrace = new Asn1UTF8String ();
            stackTrace.decode (_b, false, _lenH.value);
        }
        // Anything left before the end of the SEQUENCE is taken as an unknown extension component.
        // Each one is read and collected into one open-extension holder rather than rejected.
        if (!_c.expired ()) {
            extElem1 = new com.objsys.asn1j.runtime.Asn1OpenExt ();
            while (!_c.expired ()) {
                ((com.objsys.asn1j.runtime.Asn1OpenExt)extElem1).
                    decodeComponent (_b);
            }
        }
        else {
            extElem1 = null;
        }
        // The closing end-of-contents marker is consumed only when this method read the outer tag
        // itself. On an implicit call it is left for the caller, as done for additionalData above.
        if (_explicit && _l == INDEFINITE_LENGTH) {
            matchTag (_b, com.objsys.asn1j.runtime.Asn1Tag.EOC);
        }
    }

    /**
     * The encode buffer fills from the end backwards. Components are therefore written last to
     * first (extension, stackTrace, additionalData, message, code), with each content before its
     * tag and length, so the output reads in forward order. Returns the total bytes written, which
     * includes the SEQUENCE header only when _explicit is true.
     */
    public int encode (com.objsys.asn1j.runtime.Asn1BerEncodeBuffer _b,
                       boolean _explicit)
        throws com.objsys.asn1j.runtime.Asn1Exception
    {
        // Running byte count. For message "hi", the content is 2 bytes plus a 1-byte tag and a
        // 1-byte short-form length, adding 4.
        int _aal = 0;
        int _len;


        if (extElem1 != null) {
            // Written with no tag or length added here, and it ends up last in the output since
            // the buffer fills backwards.
            _len = ((com.objsys.asn1j.runtime.Asn1OpenExt)extElem1).encode (_b, false);
            _aal += _len;
        }

        
        if (stackTrace != null) {
            _len = stackTrace.encode (_b, false);

            _aal += _len;
            _aal += _b.encodeTagAndLength
                ((short)0x80, (short)0x00, 3, _len);
        }

        
        _len = additionalData.encode (_b, false);
        _aal += _len;
        _aal += _b.encodeTagAndLength
            ((short)0x80, (short)0x20, 2, _len);

        
        _len = message.encode (_b, false);
        _aal += _len;
        _aal += _b.encodeTagAndLength
            ((short)0x80, (short)0x00, 1, _len);

        
        _len = code.encode (_b, false);
        _aal += _len;
        _aal += _b.encodeTagAndLength
            ((short)0x80, (short)0x00, 0, _len);


        // The SEQUENCE header needs the summed length of all components, so it can only be added
        // after all of them.
        if (_explicit) {
            _aal += _b.encodeTagAndLength 
                (com.objsys.asn1j.runtime.Asn1Tag.SEQUENCE, _aal);
        }

        return _aal;
    }

    /**
     * _xmlReader must be an org.xml.sax.XMLReader, or the cast throws ClassCastException. Parsing
     * fills this object's own fields through the reused handler. A SAXException, including the
     * handler's own validation errors, becomes an Asn1Exception whose message is the full stack
     * trace text.
     */
    public void
    decode (Object _xmlReader, String _uri)
        throws com.objsys.asn1j.runtime.Asn1Exception,
               java.io.IOException
    {
        org.xml.sax.XMLReader _reader = (org.xml.sax.XMLReader)_xmlReader;
        try {
            SaxHandler _handler = 
                (SaxHandler)getSaxHandler();
            _reader.setContentHandler (_handler);
            _reader.setErrorHandler (_handler);
            _reader.parse (new org.xml.sax.InputSource (_uri));
        }
        catch (org.xml.sax.SAXException _ex) {
            java.io.ByteArrayOutputStream baos = 
                new java.io.ByteArrayOutputStream ();
            _ex.printStackTrace (new java.io.PrintStream (baos));
            throw new com.objsys.asn1j.runtime.Asn1Exception
                (baos.toString ());
        }
    }

    /**
     * Same as the URI form, but reads the XML from a stream.
     */
    public void
    decode (Object _xmlReader, java.io.InputStream _src)
        throws com.objsys.asn1j.runtime.Asn1Exception,
               java.io.IOException
    {
        org.xml.sax.XMLReader _reader = (org.xml.sax.XMLReader)_xmlReader;
        try {
            SaxHandler _handler = 
                (SaxHandler)getSaxHandler();
            _reader.setContentHandler (_handler);
            _reader.setErrorHandler (_handler);
            _reader.parse (new org.xml.sax.InputSource (_src));
        }
        catch (org.xml.sax.SAXException _ex) {
            java.io.ByteArrayOutputStream baos = 
                new java.io.ByteArrayOutputStream ();
            _ex.printStackTrace (new java.io.PrintStream (baos));
            throw new com.objsys.asn1j.runtime.Asn1Exception (baos.toString ());
        }
    }

    /**
     * Case-sensitive check that the handler applies to the root element's local name.
     */
    public boolean matchTypeName (String _name)
    {
        return _name.equals ("Error");
    }


    /**
     * Non-static, so it assigns the enclosing Error's fields directly while parsing. mLevel counts
     * open elements: level 0 is the Error root, level 1 its field elements, and deeper levels
     * belong to additionalData and go to the nested handler. mCurrState and mCurrElemID follow the
     * current field element.
     */
    public class SaxHandler
        extends com.objsys.asn1j.runtime.Asn1XerSaxHandler
    {
        /**
         * Element IDs as returned by getElementID, each one more than the position in its table.
         */
        private static final byte _CODE = 1;
        private static final byte _MESSAGE = 2;
        private static final byte _ADDITIONALDATA = 3;
        private static final byte _STACKTRACE = 4;
        private static final byte _EXTELEM1 = 5;

        /**
         * Handler of the Parameters value being parsed; non-null only between the start and end of
         * the additionalData element.
         */
        com.objsys.asn1j.runtime.Asn1XerSaxHandler mElemSaxHandler = null;
        /**
         * Text gathered for the current simple field, reset at each field start.
         */
        StringBuffer mCurrElemValue = new StringBuffer ();
        /**
         * Number of required elements matched; the root's end checks it against 3.
         */
        int mReqElemCnt;
        

        SaxHandler ()
        {
        }

        // element states: 1 = started, 2 = has characters, 3 = complete
        public void startElement
            (String _namespaceURI, String _localName,
             String _qName, org.xml.sax.Attributes _atts)
            throws org.xml.sax.SAXException
        {
            if (mLevel == 0) {
                if (!matchTypeName (_localName)) {
                    throw new org.xml.sax.SAXException
                        ("unexpected tag: " + _localName);
                }
            }
            else if (mLevel == 1) {
                // A new field starts in state 1 and stays there until text arrives.
                mCurrState = 1;
                mCurrElemID = getElementID (_namespaceURI, _localName, _qName);
                if (mCurrElemID == -1) {
                    throw new org.xml.sax.SAXException
                        ("unexpected tag: " + _localName);
                }
                mCurrElemValue.setLength (0);
                
                // Only additionalData needs a nested handler. Starting it at level 1 makes it
                // treat the already opened additionalData element as its root, so the child
                // elements arrive at its own field level.
                switch (mCurrElemID) {
                  case _ADDITIONALDATA:
                    additionalData = 
                        new Parameters (0);
                    mElemSaxHandler = additionalData.getSaxHandler ();
                    mElemSaxHandler.init (1);
                    
                  default:
                    break;
                }
            }
            else if (mElemSaxHandler != null) {
                mElemSaxHandler.startElement
                    (_namespaceURI, _localName, _qName, _atts);
            }
            // Counted for every element, including those forwarded to the nested handler, so
            // endElement can tell which level is closing.
            mLevel++;
        }

        /**
         * Text is kept only inside a field element that has not yet ended; text directly under the
         * root is dropped. Several calls for one element append, because SAX may split text.
         */
        public void characters (char[] _ch, int _start, int _length)
            throws org.xml.sax.SAXException
        {
            if ((mCurrState == 1 || mCurrState == 2)
                && mLevel >= 2) {
                if (mElemSaxHandler != null) {
                    mElemSaxHandler.characters (_ch, _start, _length);
                }
                else if (mCurrElemID == _CODE || mCurrElemID == _MESSAGE || mCurrElemID == _STACKTRACE) {
                    mCurrState = 2;
                    mCurrElemValue.append (_ch, _start, _length);
                }
            }
        }

        /**
         * At the root's end, all three required fields must have been seen, or the parse fails. At
         * a field's end, the gathered text is decoded into its field. A field element with no text
         * stays in state 1, so its field stays null even though it was counted.
         */
        public void endElement (String _namespaceURI, String _localName, String _qName)
            throws org.xml.sax.SAXException
        {
            if (--mLevel == 0) {
                if (mReqElemCnt != 3) {
                    throw new org.xml.sax.SAXException
                        ("missing required fields");
                }
            }
            else if (mLevel == 1) {
                if (mCurrState == 2) {
                    try {
                        // Cases 1, 2 and 4 are _CODE, _MESSAGE and _STACKTRACE; additionalData was
                        // already filled by the nested handler.
                        switch (mCurrElemID) {
                          case 1:
                            code = 
                                new Asn1Integer ();
                            code.decodeXER (mCurrElemValue.toString (), null);
                            break;
                          case 2:
                            message = 
                                new Asn1UTF8String ();
                            message.decodeXER (mCurrElemValue.toString (), null);
                            break;
                          case 4:
                            stackTrace = 
                                new Asn1UTF8String ();
                            stackTrace.decodeXER (mCurrElemValue.toString (), null);
                            break;
                          case _ADDITIONALDATA:
                            break;
                          default:
                            break;
                        }
                    }
                    catch (com.objsys.asn1j.runtime.Asn1Exception _ex) {
                        // A value that fails to decode is rethrown as SAXException, which the
                        // decode methods turn back into Asn1Exception.
                        throw new org.xml.sax.SAXException
                            (_ex.getMessage ());
                    }
                    
                }
                if (mElemSaxHandler != null) {
                    // The nested handler must have finished the Parameters value before the
                    // closing tag is passed on; after that the handler is released.
                    if (!mElemSaxHandler.isComplete ()) {
                        throw new org.xml.sax.SAXException
                            ("child endElement not complete");
                    }
                    mElemSaxHandler.endElement
                        (_namespaceURI, _localName, _qName);
                    mElemSaxHandler = null;
                }
                mCurrState = 3;
            }
            else if (mElemSaxHandler != null) {
                // Closing tags inside additionalData go to the nested handler.
                mElemSaxHandler.endElement
                    (_namespaceURI, _localName, _qName);
            }
        }

        /**
         * Searches the table from the index equal to the last returned ID, which is the entry
         * after the previous field, so fields must come in order. The search stops at the first
         * required entry that does not match. Example: after message (ID 2), a stackTrace element
         * is checked against additionalData, which is required, so the result is -1. A repeated
         * code fails the same way against message.
         */
        protected int getElementID
            (String _namespaceURI, String _localName, String _qName)
        {
            com.objsys.asn1j.runtime.Asn1XerElemInfo[] elemInfoArray = {
                
                new com.objsys.asn1j.runtime.Asn1XerElemInfo ("code", false),
                new com.objsys.asn1j.runtime.Asn1XerElemInfo ("message", false),
                new com.objsys.asn1j.runtime.Asn1XerElemInfo ("additionalData", false),
                new com.objsys.asn1j.runtime.Asn1XerElemInfo ("stackTrace", true)
            };

            for (int _i = mCurrElemID; _i < 4; _i++) {
                if (elemInfoArray[_i].equals (_localName)) {
                    if (!elemInfoArray[_i].isOptional ()) {
                        // Counts toward the three required fields checked at the root's end.
                        mReqElemCnt++;
                    }
                    return _i + 1;
                }
                if (!elemInfoArray[_i].isOptional ()) {
                    break;
                }
            }

            return -1;
        }
        
        /**
         * Resets the nested handler and the counter and clears the outer fields, so each parse
         * starts from an empty Error.
         */
        public void init (int _level)
        {
            super.init (_level);
            mElemSaxHandler = null;
            mReqElemCnt = 0;
            
            code = null;
            message = null;
            additionalData = null;
            stackTrace = null;
                
            extElem1 = null;
        }
    }

    /**
     * Transient, so it is not serialized; getSaxHandler recreates it when null, for example after
     * deserialization.
     */
    private transient com.objsys.asn1j.runtime.Asn1XerSaxHandler mSaxHandler = null;

    /**
     * Returns the same handler each time, reset to level 0, and the reset also clears this
     * object's fields. Only one parse per object should run at a time, since parses would share
     * this state.
     */
    public com.objsys.asn1j.runtime.Asn1XerSaxHandler getSaxHandler ()
    {
        if (mSaxHandler == null) {
            mSaxHandler = new SaxHandler ();
        }
        
        mSaxHandler.init (0);
        return mSaxHandler;
    }

    /**
     * XER encoding for Error
     * 
<p>XER base encoding routine for "Error". This 
routine encodes a complete XER-format element containing the type described
 in the class.
<p>To encode other types, call that type's encode function.
<p>Normally, the first call to encode XER data will look like this:
<blockquote><pre>
// Wrap the OutputStream with an 
// Asn1XerEncoder object

Error error_val = new Error ();
ByteArrayOutputStream output = new ByteArrayOutputStream ();
Asn1XerEncoder xer_stream = new Asn1XerEncoder (output);
error_val.encode (xer_stream, null);
xer_stream.flush();
</pre></blockquote>
@param elemName	The name of the XML element to use. May 
		be null. If null, this method will generate the name
		"Error"

    @exception java.io.IOException An I/O error occurred.
    @exception Asn1Exception An ASN.1 error occurred during encoding.
    @see com.objsys.asn1j.runtime.Asn1XerEncoder
    @see com.objsys.asn1j.runtime.Asn1XerEncoder#flush
    */
    public void encode (com.objsys.asn1j.runtime.Asn1XerEncoder buffer, String elemName)
        throws com.objsys.asn1j.runtime.Asn1Exception,
               java.io.IOException
    {
        if (elemName == null) {
            elemName = "Error";
        }
        buffer.encodeStartElement (elemName);

        // The fields are written in schema order, between incrLevel and decrLevel, as child
        // elements named code, message, additionalData and stackTrace. The three required ones are
        // unconditional and stackTrace is written only when set.
        buffer.incrLevel ();
        code.encode 
            (buffer, "code");
        message.encode 
            (buffer, "message");
        additionalData.encode 
            (buffer, "additionalData");
        if (stackTrace != null) {
            stackTrace.encode 
                (buffer, "stackTrace");
        }
        
        if (extElem1 != null) {
        }
        buffer.decrLevel ();
        buffer.encodeEndElement (elemName);
    }

    /**
     * Prints a value in ASN.1 format
     * @param   _out    the output stream.
     * @param   _varName    the name of the variable associated
     * with this value.
     * @param   _level    the left margin indent.
     */
    public void print (java.io.PrintStream _out, String _varName, int _level)
    {
        // Null fields are skipped; fields are printed one level deeper than the braces.
        indent (_out, _level);
        _out.println (_varName + " {");
        if (code != null) {
            code.print (_out, "code", _level + 1);
        }
        if (message != null) {
            message.print (_out, "message", _level + 1);
        }
        if (additionalData != null) {
            additionalData.print (_out, "additionalData", _level + 1);
        }
        if (stackTrace != null) {
            stackTrace.print (_out, "stackTrace", _level + 1);
        }
        if (extElem1 != null) {
            extElem1.print (_out, "extElem1", _level + 1);
        }
        
        indent (_out, _level);
        _out.println ("}");
    }
}
