/*
 * Holds an object name and an attribute name as an ASN.1 SEQUENCE, with two required UTF-8 strings
 * tagged [0] and [1] followed by an extension area, and converts it to and from BER bytes and XML.
 * BER decoding fills the fields from a decode buffer and keeps any trailing bytes as open
 * extensions. BER encoding writes the fields back in reverse order. XML decoding goes through a
 * reusable inner SAX handler that getSaxHandler resets before each parse, and XML encoding writes
 * the two strings as child elements.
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

public class GetAttribute extends Asn1Type {

  private static final long serialVersionUID = 3317689030735834669L;
/**
 * Required component with context tag [0]; attributeName is the required [1]. Both encoders use
 * these two fields without a null check, so both must be set before encoding.
 */
public Asn1UTF8String objectName;
public Asn1UTF8String attributeName;
/* 
 * Open extension elements. There is one component
 * for each extension element that is present.
 */
public Asn1OpenExt extElem1;

    public GetAttribute () {
    }

    public GetAttribute (
    Asn1UTF8String objectName_,
    Asn1UTF8String attributeName_) {
        objectName = objectName_;
        attributeName = attributeName_;
    }

    /**
     * Wraps plain Java strings in new Asn1UTF8String values; extElem1 stays null, so no extension
     * bytes are encoded.
     */
    public GetAttribute (
      String objectName_,
    String attributeName_) {
      objectName = new Asn1UTF8String (objectName_);
      attributeName = new Asn1UTF8String (attributeName_);
    }

    public void init () {
        objectName = null;
    attributeName = null;
        extElem1 = null;
    }

    public void decode (
        Asn1BerDecodeBuffer bSrc,
        boolean explicit,
        int implicitLength) throws
            Asn1Exception, IOException {

        // Decode the tag and length if necessary
        int totalLen = explicit ? matchTag (bSrc, Asn1Tag.SEQUENCE)
                                : implicitLength;

        // Called after the header is read, so a reused instance keeps nothing from an earlier
        // decode.
        init ();

        // The context tracks the totalLen bytes of this SEQUENCE, so expired() reports when its
        // contents are used up.
        Asn1BerDecodeContext lcxt =
            new Asn1BerDecodeContext (bSrc, totalLen);
        IntHolder lenHolder = new IntHolder ();

        // Tag class 128 is context-specific and form 0 is primitive, so this matches [0], and the
        // string is read with the length just matched; an absent or out-of-order [0] throws.
        if (lcxt.matchElemTag
            ((short)128, (short)0, 0, lenHolder, true)) {
            objectName = new Asn1UTF8String ();
            objectName.decode (bSrc, false, lenHolder.value);
        }
        else throw new Asn1MissingRequiredException (bSrc);
            if (lcxt.matchElemTag
                ((short)128, (short)0, 1, lenHolder, true)) {
                attributeName = new Asn1UTF8String ();
                attributeName.decode (bSrc, false, lenHolder.value);
            }
            else throw new Asn1MissingRequiredException (bSrc);

        // Any bytes left after the two known components are kept in extElem1, one open-type
        // component per element; with none left, extElem1 is null.
        if (!lcxt.expired()) {
            // Decode extension elements
            extElem1 = new Asn1OpenExt ();
            while (lcxt.expired() == false) {
                extElem1.decodeComponent (bSrc);
            }
        }
        else {
            extElem1 = null;
        }
        // An explicit SEQUENCE of indefinite length ends with an end-of-contents marker, which
        // must be consumed here.
        if (explicit && totalLen == Asn1Type.INDEFINITE_LENGTH) {
            matchTag (bSrc, Asn1Tag.EOC);
        }

    }

    /**
     * Returns the number of bytes written. The buffer is filled back to front, so the extensions
     * go first, then [1], then [0], and the SEQUENCE header goes last once dataLen is known.
     */
    public int encode (
        Asn1BerEncodeBuffer bSrc,
        boolean explicit) throws Asn1Exception {

        int dataLen = 0;


        // Encode extension elem 1 if present
        if (extElem1 != null) {
            dataLen += extElem1.encode (bSrc, false);
        }

        // For objectName "ab" and attributeName "xyz", [1] gives 3 content bytes plus a 2-byte tag
        // and length, and [0] gives 2 plus 2, so dataLen is 9; an explicit header makes it 11.
        int len = attributeName.encode (bSrc, false);
        dataLen += len;
          dataLen += bSrc.encodeTagAndLength ((short)128, (short)0, 1, len);
        len = objectName.encode (bSrc, false);
        dataLen += len;
            dataLen += bSrc.encodeTagAndLength ((short)128, (short)0, 0, len);
        

        if (explicit) {
            dataLen += bSrc.encodeTagAndLength (Asn1Tag.SEQUENCE, dataLen);
        }


        return dataLen;
    }

  /**
   * The reader must be an org.xml.sax.XMLReader; the handler fills this object's fields as parse
   * events arrive.
   */
  public void
  decode (Object readerObj, String xmlURI)
  throws Asn1Exception, IOException
  {
XMLReader reader = (XMLReader)readerObj;
    try {
      SaxHandler saxHandler = (SaxHandler)getSaxHandler();
      reader.setContentHandler (saxHandler);
      reader.setErrorHandler (saxHandler);
      reader.parse (new InputSource (xmlURI));
    }
    catch (SAXException x) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      x.printStackTrace (new PrintStream (baos));
      // SAX errors are rethrown as Asn1Exception, with the full stack trace text as the message.
      throw new Asn1Exception (baos.toString ());
    }
  }
  
  public void
  decode (Object readerObj, InputStream inputStream)
  throws Asn1Exception, IOException
  {
XMLReader reader = (XMLReader)readerObj;
    try {
      SaxHandler saxHandler = (SaxHandler)getSaxHandler();
      reader.setContentHandler (saxHandler);
      reader.setErrorHandler (saxHandler);
      reader.parse (new InputSource (inputStream));
    }
    catch (SAXException x) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      x.printStackTrace (new PrintStream (baos));
      throw new Asn1Exception (baos.toString ());
    }
  }
  
  public boolean 
  matchTypeName (String typeName)
  {
    // Exact, case-sensitive match against the root element's local name.
    return typeName.equals ("GetAttribute");
  }
  
  
  /**
   * Tracks nesting depth in mLevel and progress in mCurrState: 1 after a component start tag, 2
   * once text has arrived, and 3 after its end tag. Only elements one level below the root are
   * components.
   */
  public class SaxHandler extends Asn1XerSaxHandler {

    private final static byte _OBJECTNAME = 1;
private final static byte _ATTRIBUTENAME = 2;
    private final static byte _EXTELEM1 = 3;

    StringBuffer mCurrElemValue = new StringBuffer ();
    /**
     * Counts the required components matched so far; the root end tag demands exactly 2.
     */
    int mReqElemCnt;
    
    SaxHandler ()
    {
    }
    
    public void 
    startElement (String namespaceURI, 
                  String localName, 
                  String qName, 
                  Attributes atts)
      throws SAXException
    {
      if (mLevel == 0) {
        if (!matchTypeName (localName))
          throw new SAXException ("unexpected tag: " + localName);
      }
      else if (mLevel == 1) {
        mCurrState = 1;
        mCurrElemID = getElementID (namespaceURI, localName, qName);
        if (mCurrElemID == -1)
          throw new SAXException ("unexpected tag: " + localName);
        
        // Each component collects its text in an emptied buffer, since SAX may deliver the text
        // over several characters calls.
        mCurrElemValue.setLength (0);
      }
      
      mLevel++;
    }
    
    public void 
    characters (char[] ch, int start, int length)
      throws SAXException
    {
      // Text is kept only inside a component element, so whitespace directly under the root is
      // ignored.
      if ((mCurrState == 1 || mCurrState == 2) && (mLevel >= 2)) {
        if (mCurrElemID == _OBJECTNAME ||
    mCurrElemID == _ATTRIBUTENAME){
          mCurrState = 2;
          mCurrElemValue.append (ch, start, length);
        }
      }
    }
    
    public void 
    endElement (String namespaceURI, 
                String localName, 
                String qName)
      throws SAXException
    {
      mLevel--;
      
      if (mLevel == 0) {
        if (mReqElemCnt != 2)
          throw new SAXException ("missing required fields");
      }
      else if (mLevel == 1) {
        // Only a component that received text is decoded into its field.
        if (mCurrState == 2) {
          try {
            switch (mCurrElemID) {
            case _OBJECTNAME:
              objectName = new Asn1UTF8String ();
              objectName.decodeXER (mCurrElemValue.toString (), null);
              break;
              case _ATTRIBUTENAME:
              attributeName = new Asn1UTF8String ();
              attributeName.decodeXER (mCurrElemValue.toString (), null);
              break;
            }
          }
          catch (Asn1Exception x) {
            throw new SAXException (x.getMessage ());
          }
        }
        
        mCurrState = 3;
      }
    }
    
    protected int
    getElementID (String namespaceURI, String localName, String qName)
    {
      Asn1XerElemInfo[] elemInfoArray = {
         new Asn1XerElemInfo ("objectName", false),
         new Asn1XerElemInfo ("attributeName", false),
         };
      
      // Element IDs are the index plus one, so starting at mCurrElemID resumes just past the last
      // matched element. After objectName (ID 1), only attributeName can match, which enforces
      // order and rejects repeats; a required entry that fails to match ends the scan with -1.
      for (int i = mCurrElemID; i < elemInfoArray.length; i++) {
        if (elemInfoArray[i].equals (localName)) {
          if (!elemInfoArray[i].isOptional())
            mReqElemCnt++;
          
          return i+1;
        }
        else if (!elemInfoArray[i].isOptional()) {
          break;
        }
      }
      
      return -1;
    }
    
    public void 
    init (int level)
    {
      super.init (level);

      mReqElemCnt = 0;
      
      // Clears the outer instance's fields so a new parse keeps no values from an earlier one.
      GetAttribute.this.objectName = null;
      GetAttribute.this.attributeName = null;
      GetAttribute.this.extElem1 = null;
    }

  }

  /**
   * One handler per instance, created on first use and not serialized.
   */
  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler 
  getSaxHandler ()
  {
    if (mSaxHandler == null)
      mSaxHandler = new SaxHandler ();
    
    // Reset on every call, so each XML decode starts with empty fields and a zero required count.
    mSaxHandler.init (0);
    return mSaxHandler;
  }
  
  
  public void encode (Asn1XerEncoder xmlBuf, String elemName) 
    throws Asn1Exception, java.io.IOException
  {
    if (elemName == null)
      elemName = "GetAttribute";
    
    xmlBuf.encodeStartElement (elemName);
    xmlBuf.incrLevel ();
 objectName.encode (xmlBuf, "objectName");
 attributeName.encode (xmlBuf, "attributeName");
    
  // Extension components are not written, so they are lost in an XML round trip.
  if (extElem1 != null) {
    // Warning!! Extension component encoding not supported
  }


    
    xmlBuf.decrLevel ();
    xmlBuf.encodeEndElement (elemName);
  }
  
    public void print (PrintStream out, String varName, int level)
    {
         indent (out, level);
        out.println (varName + " {");

    // Null components are skipped, so a partly filled value still prints.
    if (objectName != null) {
    objectName.print (out, "objectName", level+1);
    }
    if (attributeName != null) {
    attributeName.print (out, "attributeName", level+1);
    }
    if (extElem1 != null) {
        extElem1.print (out, "extElem1", level+1);
    }

         indent (out, level);
        out.println ("}");
    }

}
