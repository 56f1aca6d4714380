/*
 * Holds a farewell message as an ASN.1 SEQUENCE of an integer time and a UTF-8 reason, both
 * required, and converts it to and from BER bytes and XML. BER decode reads [0] and [1] in order
 * and keeps any further components as an open extension, while BER encode writes them back to
 * front. The XML path uses one reused inner SAX handler per object, which writes into the outer
 * fields; the time field is carried in an element named time. print dumps the set fields as
 * indented text.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1UTF8String;

public class Farewell
    extends com.objsys.asn1j.runtime.Asn1Type
{
	private static final long serialVersionUID = 8008429862704350395L;

    /**
     * Both fields are required: the encoders dereference them unchecked, so a null one throws
     * NullPointerException. In XML the element is named time, while print labels it time_.
     */
    public Asn1Integer time_;
    public Asn1UTF8String reason;

    /**
     * Components after reason found by BER decode and written back by BER encode; null when there
     * were none.
     */
    public com.objsys.asn1j.runtime.Asn1OpenExt extElem1;


    public Farewell ()
    {
    }

    public Farewell (
        Asn1Integer time_,
        Asn1UTF8String reason
        )
    {
        this.time_ = time_;
        this.reason = reason;
    }

    /**
     * Wraps the plain values in their ASN.1 types.
     */
    public Farewell (
        long time_,
        String reason
        )
    {
        this.time_ = new Asn1Integer (time_);
        this.reason = new Asn1UTF8String (reason);
    }


    /**
     * Clears all fields so a decode into a reused object starts empty; BER decode calls it first.
     */
    public void init ()
    {
        time_ = null;
        reason = null;

        extElem1 = null;

    }

    /**
     * _explicit true reads the outer SEQUENCE tag and its length; false takes the length the
     * caller already read, passed in _implicitLength. time_ must carry context tag [0] and reason
     * [1], in that order, or Asn1MissingRequiredException is thrown.
     */
    public void decode (com.objsys.asn1j.runtime.Asn1BerDecodeBuffer _b,
                        boolean _explicit, int _implicitLength)
        throws com.objsys.asn1j.runtime.Asn1Exception,
               java.io.IOException
    {
        int _l = _explicit ?
            matchTag (_b, com.objsys.asn1j.runtime.Asn1Tag.SEQUENCE) : _implicitLength;

        init ();

        com.objsys.asn1j.runtime.Asn1BerDecodeContext _c =
            new com.objsys.asn1j.runtime.Asn1BerDecodeContext (_b, _l);

        final int L_time_ = 0;
        final int L_reason = 1;


        com.objsys.asn1j.runtime.IntHolder _lenH = 
            new com.objsys.asn1j.runtime.IntHolder ();

                
        // Class 0x80 with form 0x00 is context-specific primitive [0]. The matched content length
        // lands in _lenH for the implicit decode.
        if (!_c.matchElemTag (
             (short)0x80, (short)0x00,
             L_time_, _lenH, true
            )) {
            throw new com.objsys.asn1j.runtime.Asn1MissingRequiredException (_b);
        }
        time_ = new Asn1Integer ();
        time_.decode (_b, false, _lenH.value);
        

        if (!_c.matchElemTag (
             (short)0x80, (short)0x00,
             L_reason, _lenH, true
            )) {
            throw new com.objsys.asn1j.runtime.Asn1MissingRequiredException (_b);
        }
        reason = new Asn1UTF8String ();
        reason.decode (_b, false, _lenH.value);
        

        // Bytes left before the end of the SEQUENCE are treated as extension components and
        // collected instead of rejected.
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
        // indefinite length: consume the end-of-contents marker
        if (_explicit && _l == INDEFINITE_LENGTH) {
            matchTag (_b, com.objsys.asn1j.runtime.Asn1Tag.EOC);
        }
    }

    /**
     * The buffer fills from the end, so the extension goes in first, then reason, then time_, each
     * content before its tag and length; the output then reads time_, reason, extensions. For
     * time_ = 5, the content is one byte and the header two, adding 3 to _aal.
     */
    public int encode (com.objsys.asn1j.runtime.Asn1BerEncodeBuffer _b,
                       boolean _explicit)
        throws com.objsys.asn1j.runtime.Asn1Exception
    {
        int _aal = 0;
        int _len;


        if (extElem1 != null) {
            _len = ((com.objsys.asn1j.runtime.Asn1OpenExt)extElem1).encode (_b, false);
            _aal += _len;
        }

        
        _len = reason.encode (_b, false);
        _aal += _len;
        _aal += _b.encodeTagAndLength
            ((short)0x80, (short)0x00, 1, _len);

        
        _len = time_.encode (_b, false);
        _aal += _len;
        _aal += _b.encodeTagAndLength
            ((short)0x80, (short)0x00, 0, _len);


        // Added last, since the SEQUENCE header needs the summed length of all components.
        if (_explicit) {
            _aal += _b.encodeTagAndLength 
                (com.objsys.asn1j.runtime.Asn1Tag.SEQUENCE, _aal);
        }

        return _aal;
    }

    /**
     * _xmlReader must be an XMLReader. The handler fills this object's fields. A SAXException,
     * including the handler's own checks, is rethrown as an Asn1Exception carrying the stack trace
     * text.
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
     * Stream form of the URI decode.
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
     * Exact, case-sensitive check of the root element's local name.
     */
    public boolean matchTypeName (String _name)
    {
        return _name.equals ("Farewell");
    }


    /**
     * Inner class that writes the enclosing Farewell's fields. Level 0 is the Farewell root and
     * level 1 the time and reason elements. Start tags of deeper elements only raise the level.
     */
    public class SaxHandler
        extends com.objsys.asn1j.runtime.Asn1XerSaxHandler
    {
        /**
         * IDs returned by getElementID, each one more than the table position.
         */
        private static final byte _TIME_ = 1;
        private static final byte _REASON = 2;
        private static final byte _EXTELEM1 = 3;

        StringBuffer mCurrElemValue = new StringBuffer ();
        /**
         * Required elements seen; the root's end demands 2.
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
                // A field starts in state 1; text moves it to 2.
                mCurrState = 1;
                mCurrElemID = getElementID (_namespaceURI, _localName, _qName);
                if (mCurrElemID == -1) {
                    throw new org.xml.sax.SAXException
                        ("unexpected tag: " + _localName);
                }
                mCurrElemValue.setLength (0);
                
            }
            // Counted for every element so endElement can tell which level is closing.
            mLevel++;
        }

        /**
         * Keeps text only for a field element not yet ended, appending across split calls; text
         * directly under the root is dropped.
         */
        public void characters (char[] _ch, int _start, int _length)
            throws org.xml.sax.SAXException
        {
            if ((mCurrState == 1 || mCurrState == 2)
                && mLevel >= 2) {
                if (mCurrElemID == _TIME_ || mCurrElemID == _REASON) {
                    mCurrState = 2;
                    mCurrElemValue.append (_ch, _start, _length);
                }
            }
        }

        public void endElement (String _namespaceURI, String _localName, String _qName)
            throws org.xml.sax.SAXException
        {
            // The root's end fails unless both time and reason were matched.
            if (--mLevel == 0) {
                if (mReqElemCnt != 2) {
                    throw new org.xml.sax.SAXException
                        ("missing required fields");
                }
            }
            else if (mLevel == 1) {
                // Only fields that received text are decoded. An empty element stays in state 1
                // and leaves its field null, although it was counted.
                if (mCurrState == 2) {
                    try {
                        // Case 1 is _TIME_ and case 2 is _REASON.
                        switch (mCurrElemID) {
                          case 1:
                            time_ = 
                                new Asn1Integer ();
                            time_.decodeXER (mCurrElemValue.toString (), null);
                            break;
                          case 2:
                            reason = 
                                new Asn1UTF8String ();
                            reason.decodeXER (mCurrElemValue.toString (), null);
                            break;
                          default:
                            break;
                        }
                    }
                    catch (com.objsys.asn1j.runtime.Asn1Exception _ex) {
                        // A value that fails to decode becomes a SAXException, which the decode
                        // methods turn into Asn1Exception.
                        throw new org.xml.sax.SAXException
                            (_ex.getMessage ());
                    }
                    
                }
                mCurrState = 3;
            }
        }

        /**
         * Starts at the entry after the last matched field and stops at the first required entry
         * that does not match, so elements must come in order and each only once. Example: with
         * time seen (ID 1), a second time is checked against reason, which is required, so the
         * result is -1 and the parse fails.
         */
        protected int getElementID
            (String _namespaceURI, String _localName, String _qName)
        {
            com.objsys.asn1j.runtime.Asn1XerElemInfo[] elemInfoArray = {
                
                new com.objsys.asn1j.runtime.Asn1XerElemInfo ("time", false),
                new com.objsys.asn1j.runtime.Asn1XerElemInfo ("reason", false)
            };

            for (int _i = mCurrElemID; _i < 2; _i++) {
                if (elemInfoArray[_i].equals (_localName)) {
                    if (!elemInfoArray[_i].isOptional ()) {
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
         * Resets the counter and clears the outer fields so each parse starts from an empty
         * Farewell.
         */
        public void init (int _level)
        {
            super.init (_level);
            mReqElemCnt = 0;
            
            time_ = null;
            reason = null;
                
            extElem1 = null;
        }
    }

    /**
     * Transient, so not serialized; getSaxHandler rebuilds it when null.
     */
    private transient com.objsys.asn1j.runtime.Asn1XerSaxHandler mSaxHandler = null;

    /**
     * Hands out the one cached handler reset to level 0, which also clears this object's fields,
     * so parses on the same object must not overlap.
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
     * XER encoding for Farewell
     * 
<p>XER base encoding routine for "Farewell". This 
routine encodes a complete XER-format element containing the type described
 in the class.
<p>To encode other types, call that type's encode function.
<p>Normally, the first call to encode XER data will look like this:
<blockquote><pre>
// Wrap the OutputStream with an 
// Asn1XerEncoder object

Farewell farewell_val = new Farewell ();
ByteArrayOutputStream output = new ByteArrayOutputStream ();
Asn1XerEncoder xer_stream = new Asn1XerEncoder (output);
farewell_val.encode (xer_stream, null);
xer_stream.flush();
</pre></blockquote>
@param elemName	The name of the XML element to use. May 
		be null. If null, this method will generate the name
		"Farewell"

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
            elemName = "Farewell";
        }
        buffer.encodeStartElement (elemName);

        // Both fields are written unconditionally, as child elements time and reason.
        buffer.incrLevel ();
        time_.encode 
            (buffer, "time");
        reason.encode 
            (buffer, "reason");
        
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
        // Null fields are skipped, and time_ is printed under its field name.
        indent (_out, _level);
        _out.println (_varName + " {");
        if (time_ != null) {
            time_.print (_out, "time_", _level + 1);
        }
        if (reason != null) {
            reason.print (_out, "reason", _level + 1);
        }
        if (extElem1 != null) {
            extElem1.print (_out, "extElem1", _level + 1);
        }
        
        indent (_out, _level);
        _out.println ("}");
    }
}
