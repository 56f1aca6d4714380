/*
 * Holds an ASN.1 SEQUENCE with a required octet-string challenge, an optional UTF-8 version string
 * and any unknown extension components. It encodes to and decodes from BER using context tags [0]
 * and [1], parses XML through the inner SAX handler, and writes XML through an XER encoder. Before
 * each BER decode, init() clears the fields. getSaxHandler() reuses one handler per object and
 * resets it before every parse, and the handler writes the decoded values straight into this
 * object's fields.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1OpenExt;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.Asn1XerElemInfo;
import com.objsys.asn1j.runtime.IntHolder;

public class Challenge extends Asn1Type {
  private static final long serialVersionUID = 9101238777985911805L;

  //*****************************************************
  // Constructors
  //*****************************************************
  public Challenge() {
  }

  public Challenge(Asn1OctetString challengeValue,
                   Asn1UTF8String versionStringValue) {
    challenge = challengeValue;
    versionString = versionStringValue;
  }

  public Challenge(Asn1OctetString challengeValue) {
    challenge = challengeValue;
  }

  public Challenge(byte[] challengeValue,
                   String versionStringValue) {
    challenge = new Asn1OctetString(challengeValue);
    versionString = new Asn1UTF8String(versionStringValue);
  }

  public Challenge(byte[] challengeValue) {
    challenge = new Asn1OctetString(challengeValue);
  }

  //*****************************************************
  // Set classes' initial state
  //*****************************************************
  public void init() {
    challenge = null;
    versionString = null;
    extElem1 = null;

  }

  //*****************************************************
  // Decode
  //*****************************************************
  public void decode(Asn1BerDecodeBuffer buffer, boolean explicit,
                     int implicitLength) throws Asn1Exception, java.io.IOException {
    // When explicit, the SEQUENCE tag is matched here and its length is read. Otherwise the caller
    // passes the content length, which may be indefinite.
    int llen = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;

    // Clears the fields so values from an earlier decode do not remain when optional parts are
    // absent.
    init();
    Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, llen);
    IntHolder elemLen = new IntHolder();

    // 0x0080 is the context-specific class, and tag number 0 is the [0] challenge. It is required,
    // so its absence throws Asn1MissingRequiredException.
    if (context.matchElemTag((short) 0x0080, (short) 0, 0, elemLen, true)) {
      challenge = new Asn1OctetString();
      challenge.decode(buffer, false, elemLen.value);


      // decode OPTIONAL
      if (context.matchElemTag((short) 0x0080, (short) 0, 1, elemLen, true)) {
        versionString = new Asn1UTF8String();
        versionString.decode(buffer, false, elemLen.value);
      }

      // Any bytes left inside the sequence after [0] and [1] are unknown extension components.
      // They are kept in extElem1 so encode() writes them back.
      if (!context.expired()) {
        extElem1 = new Asn1OpenExt();
        do {
          extElem1.decodeComponent(buffer);
        }
        while (!context.expired());
      }
      else
        extElem1 = null;
    }
    else
      throw new Asn1MissingRequiredException(buffer);

    // An indefinite-length sequence ends with an end-of-contents marker, which must be consumed
    // here.
    if (explicit) {
      if (llen == Asn1Type.INDEFINITE_LENGTH)
        matchTag(buffer, Asn1Tag.EOC);
    }
  }

  //*****************************************************
  // Encode
  //*****************************************************
  public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws
      Asn1Exception {
    // Each content is encoded before its tag and length, so its length is known when the header is
    // written. Components go in reverse order: extensions, version string, then challenge.
    int totalLength = 0;
    int len;

    if (extElem1 != null) {
      len = extElem1.encode(buffer, false);

      totalLength += len;
    }

    if (versionString != null) {
      // encode OPTIONAL
      len = versionString.encode(buffer, false);

      totalLength += len;

      totalLength +=
          buffer.encodeTagAndLength((short) 0x0080, (short) 0, 1, len);
    }

    // challenge must be set. If it is null, this line throws NullPointerException.
    len = challenge.encode(buffer, false);

    totalLength += len;

    totalLength += buffer.encodeTagAndLength((short) 0x0080, (short) 0, 0, len);

    // Worked example: a 4-byte challenge gives 4 content bytes plus a 2-byte [0] header, which is
    // 6. With explicit set, the SEQUENCE header adds 2 more, for 8.
    if (explicit)
      totalLength +=
          buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totalLength);

    return totalLength;
  }

  //*****************************************************
  // SAX Parsing
  //*****************************************************
  public void decode(Object readerObject, String xmlURI)
      throws Asn1Exception, java.io.IOException {
    // readerObject must be an org.xml.sax.XMLReader, or the cast throws ClassCastException.
    org.xml.sax.XMLReader reader = (org.xml.sax.XMLReader) readerObject;

    try {
      SaxHandler saxHandler = (SaxHandler) getSaxHandler();

      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      reader.parse(new org.xml.sax.InputSource(xmlURI));
    }
    catch (org.xml.sax.SAXException x) {
      // The full stack trace text of the SAX error becomes the Asn1Exception message.
      java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

      x.printStackTrace(new java.io.PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }

  public void decode(Object readerObject, java.io.InputStream inputStream)
      throws Asn1Exception, java.io.IOException {
    org.xml.sax.XMLReader reader = (org.xml.sax.XMLReader) readerObject;

    try {
      SaxHandler saxHandler = (SaxHandler) getSaxHandler();

      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      reader.parse(new org.xml.sax.InputSource(inputStream));
    }
    catch (org.xml.sax.SAXException x) {
      java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

      x.printStackTrace(new java.io.PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }

  public class SaxHandler
      extends com.objsys.asn1j.runtime.Asn1XerSaxHandler {
    /**
     * These codes serve both as parser states and as element ids. getElementID returns index + 1,
     * so challenge is 1 and versionString is 2.
     */
    private static final byte CHALLENGE = 1;
    private static final byte VERSIONSTRING = 2;
    private static final byte EXTELEM1 = 3;

    StringBuffer mCurrElemValue = new StringBuffer();
    /**
     * Counts the required elements seen. Closing the root element requires exactly 1.
     */
    int mReqElemCnt;

    SaxHandler() {
    }

    public void startElement(String namespaceURI, String localName, String qName,
                             org.xml.sax.Attributes atts)throws org.xml.sax.SAXException {
      // At depth 0 only a root element named Challenge is accepted.
      if (mLevel == 0) {

       if (!matchTypeName(localName))
           throw new org.xml.sax.SAXException("unexpected tag: " + localName);

      }
      else if (mLevel == 1) {
        // Each child element resets the state to CHALLENGE and clears the text buffer before its
        // text arrives.
        mCurrState = CHALLENGE;
        mCurrElemID = getElementID(namespaceURI, localName, qName);

        if (mCurrElemID == -1)
          throw new org.xml.sax.SAXException("unexpected tag: " + localName);

        mCurrElemValue.setLength(0);
      }

      mLevel++;
    }

    public void characters(char[] ch, int start, int length)
        throws org.xml.sax.SAXException {
      // Text is collected only inside a recognised child. Switching the state to VERSIONSTRING
      // marks that text was seen. A child with no text keeps state CHALLENGE, so no field is
      // decoded for it.
      if ( (mCurrState == CHALLENGE || mCurrState == VERSIONSTRING)
          && mLevel >= 2
          && (mCurrElemID == CHALLENGE || mCurrElemID == VERSIONSTRING)) {
        mCurrState = VERSIONSTRING;
        mCurrElemValue.append(ch, start, length);
      }
    }

    public void endElement(String namespaceURI, String localName, String qName)
        throws org.xml.sax.SAXException {
      // Closing the root checks the required count, so a document without a challenge element is
      // rejected.
      if (--mLevel == 0) {

        if (mReqElemCnt != 1)
          throw new org.xml.sax.SAXException("missing required fields");
      }
      else if (mLevel == 1) {
        if (mCurrState == VERSIONSTRING) {
          try {
            switch (mCurrElemID) {
              case CHALLENGE:
                challenge = new Asn1OctetString();
                challenge.decodeXER(mCurrElemValue.toString(), null);

                break;

              case VERSIONSTRING:
                versionString = new Asn1UTF8String();
                versionString.decodeXER(mCurrElemValue.toString(), null);

                break;
            }
          }
          catch (com.objsys.asn1j.runtime.Asn1Exception e) {
            throw new org.xml.sax.SAXException(e.getMessage());
          }
        }

        // After each child, the state becomes EXTELEM1, so whitespace between children is ignored
        // until the next startElement.
        mCurrState = EXTELEM1;
      }
    }

    protected int getElementID(String namespaceURI, String localName,
                               String qName) {
      Asn1XerElemInfo[] elemInfoArray = {
          new Asn1XerElemInfo("challenge", false),
          new Asn1XerElemInfo("versionString", true)};

      // The search starts at the previous element's id, which is the index of the next allowed
      // element. After challenge (id 1) only versionString (index 1) can match, so the order is
      // enforced. The loop stops at an unmatched required element, so challenge cannot be skipped.
      for (int i = mCurrElemID; i < 2; ++i) {
        if (elemInfoArray[i].equals(localName)) {
          if (!elemInfoArray[i].isOptional())
            ++mReqElemCnt;

          return i + 1;
        }

        if (!elemInfoArray[i].isOptional())
          break;

      }

      return -1;
    }

    /**
     * Resets the required-element count and clears the outer object's fields, so a reused handler
     * starts each parse empty.
     */
    public void init(int level) {
      super.init(level);
      mReqElemCnt = 0;
      challenge = null;
      versionString = null;
      extElem1 = null;

    }
  }

  /**
   * Marked transient, so it is not serialized. getSaxHandler() recreates it on demand.
   */
  private transient com.objsys.asn1j.runtime.Asn1XerSaxHandler mSaxHandler = null;

  /**
   * Creates the handler at most once per Challenge, and resets it to depth 0 on every call before
   * a parse.
   */
  public com.objsys.asn1j.runtime.Asn1XerSaxHandler getSaxHandler() {
    if (mSaxHandler == null)
      mSaxHandler = new SaxHandler();

    mSaxHandler.init(0);
    return mSaxHandler;
  }

  //*****************************************************
  // Print
  //*****************************************************
  public void print(java.io.PrintStream out, String varName, int level) {
    indent(out, level);
    out.println(varName + " {");

    if (challenge != null)
      challenge.print(out, "challenge", level + 1);

    if (versionString != null)
      versionString.print(out, "versionString", level + 1);

    if (extElem1 != null)
      extElem1.print(out, "extElem1", level + 1);

    indent(out, level);
    out.println("}");
  }

  //*****************************************************
  // Encode
  //*****************************************************
  public void encode(com.objsys.asn1j.runtime.Asn1XerEncoder buffer,
                     String name)
      throws Asn1Exception,
      java.io.IOException {
    // The default element name matches what matchTypeName accepts when parsing.
    String elemName = (name == null) ? "Challenge" : name;

    buffer.encodeStartElement(elemName);
    buffer.incrLevel();
    // challenge is required here as well, and a null value throws NullPointerException.
    challenge.encode(buffer, "challenge");

    if (versionString != null)
      versionString.encode(buffer, "versionString");

    if (extElem1 != null) {}

    buffer.decrLevel();
    buffer.encodeEndElement(elemName);
  }

  public boolean matchTypeName(String typeName) {
    return (typeName.equals("Challenge"));
  }

  //*****************************************************
  // Data members
  //*****************************************************
  public Asn1OctetString challenge;
  /**
   * Optional. It is null when the encoding had no [1] component.
   */
  public Asn1UTF8String versionString;
  /**
   * Holds the trailing unknown components from a BER decode, or null when there were none.
   */
  public Asn1OpenExt extElem1;

}
