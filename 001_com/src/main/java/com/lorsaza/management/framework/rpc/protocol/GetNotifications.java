/*
 * Holds an object name and an optional type filter as an ASN.1 SEQUENCE, followed by an extension
 * area, and converts it to and from BER bytes and XML. Component [0] is a required UTF-8 string,
 * and [1] is an optional constructed GetNotifications_typeFilter that does its own inner decoding
 * and encoding. The BER paths skip typeFilter when it is absent. XML decoding runs through a
 * reusable SaxHandler; when it reaches a typeFilter element, it hands every nested event to the
 * filter's own handler until that element closes.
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

public class GetNotifications extends Asn1Type {

  private static final long serialVersionUID = -831733574941479079L;
public Asn1UTF8String objectName;
/**
 * Optional; null means the [1] component is absent, so it is neither encoded nor printed.
 */
public GetNotifications_typeFilter typeFilter;
/* 
 * Open extension elements. There is one component
 * for each extension element that is present.
 */
public Asn1OpenExt extElem1;

    public GetNotifications () {
    }

    public GetNotifications (
    Asn1UTF8String objectName_,
    GetNotifications_typeFilter typeFilter_) {
        objectName = objectName_;
        typeFilter = typeFilter_;
    }

    /**
     * Leaves typeFilter null, so the encoded value carries only objectName.
     */
    public GetNotifications (
    Asn1UTF8String objectName_) {
        objectName = objectName_;
    }

    public GetNotifications (
      String objectName_,
    GetNotifications_typeFilter typeFilter_) {
      objectName = new Asn1UTF8String (objectName_);
      typeFilter = typeFilter_;
    }

    public GetNotifications (
      String objectName_) {
      objectName = new Asn1UTF8String (objectName_);
    }

    public void init () {
        objectName = null;
    typeFilter = null;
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

        // Resets all three fields, so an absent typeFilter decodes as null rather than as a
        // leftover value.
        init ();

        Asn1BerDecodeContext lcxt =
            new Asn1BerDecodeContext (bSrc, totalLen);
        IntHolder lenHolder = new IntHolder ();

        if (lcxt.matchElemTag
            ((short)128, (short)0, 0, lenHolder, true)) {
            objectName = new Asn1UTF8String ();
            objectName.decode (bSrc, false, lenHolder.value);
        }
        else throw new Asn1MissingRequiredException (bSrc);
            // Form 32 marks a constructed encoding. If the next tag is not [1], typeFilter stays
            // null and decoding goes on to the extensions.
            if (lcxt.matchElemTag
                ((short)128, (short)32, 1, lenHolder, true)) {
                typeFilter = new GetNotifications_typeFilter ();
                typeFilter.decode (bSrc, false, lenHolder.value);

            // An indefinite-length [1] ends with an end-of-contents marker, which is consumed here
            // before any extensions are read.
            if (lenHolder.value == Asn1Type.INDEFINITE_LENGTH) {
                matchTag (bSrc, Asn1Tag.EOC);
            }
        }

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
        if (explicit && totalLen == Asn1Type.INDEFINITE_LENGTH) {
            matchTag (bSrc, Asn1Tag.EOC);
        }

    }

    /**
     * Writes back to front: extensions first, then [1] only when typeFilter is set, then [0], then
     * the optional SEQUENCE header. Returns the byte count.
     */
    public int encode (
        Asn1BerEncodeBuffer bSrc,
        boolean explicit) throws Asn1Exception {

        int dataLen = 0;


        // Encode extension elem 1 if present
        if (extElem1 != null) {
            dataLen += extElem1.encode (bSrc, false);
        }

        if (typeFilter != null) {
        int len = typeFilter.encode (bSrc, false);
        dataLen += len;
          dataLen += bSrc.encodeTagAndLength ((short)128, (short)32, 1, len);
        }
        // For objectName "ab" with no typeFilter, [0] gives 2 content bytes plus a 2-byte tag and
        // length, so dataLen is 4; an explicit header makes it 6.
        int len = objectName.encode (bSrc, false);
        dataLen += len;
            dataLen += bSrc.encodeTagAndLength ((short)128, (short)0, 0, len);
        

        if (explicit) {
            dataLen += bSrc.encodeTagAndLength (Asn1Tag.SEQUENCE, dataLen);
        }


        return dataLen;
    }

  /**
   * Both XML decode overloads differ only in the InputSource they build. Parse errors surface as
   * Asn1Exception, with the stack trace text as the message.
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
    return typeName.equals ("GetNotifications");
  }
  
  
  /**
   * Delegates the inside of a typeFilter element to mElemSaxHandler, which is non-null only
   * between that element's start and end tags.
   */
  public class SaxHandler extends Asn1XerSaxHandler {

    private final static byte _OBJECTNAME = 1;
private final static byte _TYPEFILTER = 2;
    private final static byte _EXTELEM1 = 3;

    Asn1XerSaxHandler mElemSaxHandler = null;
    StringBuffer mCurrElemValue = new StringBuffer ();
    /**
     * Only objectName is required, so the root end tag demands a count of 1.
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
        
        mCurrElemValue.setLength (0);
        
        // A fresh typeFilter is created and its handler is reset at level 1 before any of the
        // element's content arrives.
        switch (mCurrElemID) {
case _TYPEFILTER:
  typeFilter = new GetNotifications_typeFilter (0);
  mElemSaxHandler = typeFilter.getSaxHandler ();
  mElemSaxHandler.init (1);
  break;
        }
      }
      else if (mElemSaxHandler != null) {
        // Start tags below the component level belong to typeFilter and are forwarded to it.
        mElemSaxHandler.startElement (namespaceURI, localName, qName, atts);
      }
      
      mLevel++;
    }
    
    public void 
    characters (char[] ch, int start, int length)
      throws SAXException
    {
      if ((mCurrState == 1 || mCurrState == 2) && (mLevel >= 2)) {
        // Text inside typeFilter goes to the child handler; only objectName text is buffered here.
        if (mElemSaxHandler != null) {
          mElemSaxHandler.characters (ch, start, length);
        }
        else if (mCurrElemID == _OBJECTNAME){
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
        if (mReqElemCnt != 1)
          throw new SAXException ("missing required fields");
      }
      else if (mLevel == 1) {
        if (mCurrState == 2) {
          try {
            switch (mCurrElemID) {
            case _OBJECTNAME:
              objectName = new Asn1UTF8String ();
              objectName.decodeXER (mCurrElemValue.toString (), null);
              break;
            }
          }
          catch (Asn1Exception x) {
            throw new SAXException (x.getMessage ());
          }
        }

        // When typeFilter closes, the child must report complete; it then receives this end tag
        // and delegation stops. An unfinished child throws.
        if (mElemSaxHandler != null) {
          if (mElemSaxHandler.isComplete ()) {
            mElemSaxHandler.endElement (namespaceURI, localName, qName);
            mElemSaxHandler = null;
          }
          else {
            throw new SAXException ("child endElement not complete");
          }
        }
        
        mCurrState = 3;
      } else if (mElemSaxHandler != null) {
      // End tags nested inside typeFilter are forwarded as well.
      mElemSaxHandler.endElement(namespaceURI, localName, qName);
    }

    }
    
    protected int
    getElementID (String namespaceURI, String localName, String qName)
    {
      Asn1XerElemInfo[] elemInfoArray = {
         new Asn1XerElemInfo ("objectName", false),
         new Asn1XerElemInfo ("typeFilter", true),
         };
      
      // Take a first element named typeFilter with mCurrElemID 0. Index 0 is the required
      // objectName, which fails to match and stops the scan, so the result is -1 and an
      // unexpected-tag error. After objectName (ID 1), the scan starts at index 1, and typeFilter
      // returns 2 without raising the required count.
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

      // Dropping the child handler keeps a new parse from forwarding events to an earlier
      // typeFilter's handler.
      mElemSaxHandler = null;
      mReqElemCnt = 0;
      
      GetNotifications.this.objectName = null;
      GetNotifications.this.typeFilter = null;
      GetNotifications.this.extElem1 = null;
    }

  }

  /**
   * Created on first use, and not serialized.
   */
  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler 
  getSaxHandler ()
  {
    if (mSaxHandler == null)
      mSaxHandler = new SaxHandler ();
    
    // Every call resets the depth, the required count, the delegation and all fields.
    mSaxHandler.init (0);
    return mSaxHandler;
  }
  
  
  public void encode (Asn1XerEncoder xmlBuf, String elemName) 
    throws Asn1Exception, java.io.IOException
  {
    if (elemName == null)
      elemName = "GetNotifications";
    
    xmlBuf.encodeStartElement (elemName);
    xmlBuf.incrLevel ();
 objectName.encode (xmlBuf, "objectName");
 if (typeFilter != null) {
  typeFilter.encode (xmlBuf, "typeFilter");
        
 }
    
  // Extension components are left out of the XML output.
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

    if (objectName != null) {
    objectName.print (out, "objectName", level+1);
    }
    if (typeFilter != null) {
    typeFilter.print (out, "typeFilter", level+1);
    }
    if (extElem1 != null) {
        extElem1.print (out, "extElem1", level+1);
    }

         indent (out, level);
        out.println ("}");
    }

}
