/*
 * Holds an ASN.1 SEQUENCE OF UTF8String values in the elements array and converts it to and from
 * BER bytes and XML (XER). BER decoding reads tagged strings until the sequence length is used up
 * and then builds the array from them. BER encoding writes the contents before their tag and
 * length. XML decoding goes through one reused SaxHandler, taken from getSaxHandler, which grows
 * the array as each child element closes; print writes every element under an indexed label.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.Asn1XerEncoder;
import com.objsys.asn1j.runtime.Asn1XerSaxHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GetNotifications_typeFilter extends com.objsys.asn1j.runtime.Asn1Type {

  /**
   * Array to hold list of Asn1UTF8String.
   */
  public Asn1UTF8String[] elements;

  /**
   * Default constructor.
   */
  public GetNotifications_typeFilter() {
    this.elements = null;
  }

  /**
   * Constructor.
   *
   * @param numRecords Number of UTF8String elements in the array.
   */
  public GetNotifications_typeFilter(int numRecords) {
    this.elements = new Asn1UTF8String[numRecords];
  }

  /**
   * Constructor.
   *
   * @param elements Array of UTF8String elements.
   */
  public GetNotifications_typeFilter(Asn1UTF8String[] elements) {
    this.elements = elements;
  }

  public void decode(Asn1BerDecodeBuffer dbuf,
                     boolean explicitTag,
                     int implicitLength) throws Asn1Exception, IOException {
    int elemLen;
    int seqOfTagNum;

    // With an explicit tag, matchTag consumes the SEQUENCE tag and returns the content length,
    // which may be INDEFINITE_LENGTH; otherwise the caller's implicit length is used.
    seqOfTagNum = explicitTag ? (matchTag(dbuf, com.objsys.asn1j.runtime.Asn1Tag.SEQUENCE)) : implicitLength;

    LinkedList seqList = new LinkedList();

    Asn1BerDecodeContext decodeCtxt = new Asn1BerDecodeContext (dbuf, seqOfTagNum);
    // elemLen stays 0 because each string is decoded with explicitTag true, so it reads its own
    // tag and length.
    elemLen = 0;
    // The loop runs until the context built from seqOfTagNum reports the contents used up; an
    // empty sequence yields a zero-length array rather than null.
    while (!decodeCtxt.expired ()) {
      Asn1UTF8String element = new Asn1UTF8String();
      element.decode (dbuf, true, elemLen);
      seqList.add (element);
    }

    elements = new Asn1UTF8String[seqList.size()];
    seqList.toArray (elements);

    // The indefinite-length form ends with an end-of-contents tag that must be consumed so the
    // next read starts after this value.
    if (explicitTag && (seqOfTagNum == Asn1Type.INDEFINITE_LENGTH)) {
      matchTag(dbuf, com.objsys.asn1j.runtime.Asn1Tag.EOC);
    }
  }

  public int encode(Asn1BerEncodeBuffer berbuf,
                    boolean explicitTag) throws Asn1Exception {
    int seqOfSize = 0;
    int size;
    Asn1BerEncodeBuffer seqBuf = berbuf;

    // Elements go last to first because the SEQUENCE header is written after them, so the buffer
    // is assembled from the back. For example, two 5-byte strings give seqOfSize 10, and a
    // one-byte tag plus one-byte length bring the return value to 12.
    for (int i = ((this.elements.length)) - 1; i >= 0; i--) {
      size = this.elements[i].encode(seqBuf,  true);
      seqOfSize += size;
    }

    if (explicitTag) {
      seqOfSize += berbuf.encodeTagAndLength(com.objsys.asn1j.runtime.Asn1Tag.SEQUENCE, seqOfSize);
    }
    return (seqOfSize);
  }

  public void decode(Object parser, String xmlFileToDecode) throws Asn1Exception, IOException {
    XMLReader xmlParser = (XMLReader)parser;
    try {
      // getSaxHandler resets level and index before each parse; a SAX failure is rethrown as an
      // Asn1Exception carrying the stack trace text.
      SaxHandler handler = (SaxHandler)getSaxHandler();
      xmlParser.setContentHandler(handler);
      xmlParser.setErrorHandler (handler);
      xmlParser.parse(new InputSource(xmlFileToDecode));
    } catch (org.xml.sax.SAXException e)  {
      ByteArrayOutputStream ostr = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream (ostr));
      throw new Asn1Exception (ostr.toString());
    }
  }

  public void decode(Object parser, InputStream strToDecode) throws Asn1Exception, IOException {
    XMLReader xmlParser = (XMLReader)parser;
    try {
      SaxHandler handler = (SaxHandler)getSaxHandler();
      xmlParser.setContentHandler(handler);
      xmlParser.setErrorHandler (handler);
      xmlParser.parse(new InputSource(strToDecode));
    } catch (org.xml.sax.SAXException e)  {
      ByteArrayOutputStream ostr = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream (ostr));
      throw new Asn1Exception (ostr.toString());
    }
  }

  public boolean matchTypeName(String name) {
    return (name.equals("SEQUENCE_OF"));
  }

  /**
   * mLevel counts open elements, and the element at level 0 must be SEQUENCE_OF; the text of each
   * nested element is gathered, then decoded into a new array slot when it closes.
   */
  public class SaxHandler extends Asn1XerSaxHandler {
    StringBuffer mCurrElemValue = new StringBuffer();
    int mElemIndex = 0;

    SaxHandler() {}

    // States: 1 = start element, 2 = element content, 3 = end element
    public void startElement(String uri, String localName, String qname, Attributes attrs) throws SAXException {
      mCurrState = 1;
      mCurrElemValue.setLength(0);
      if (mLevel == 0) {
        /*
        ** The top-level element must be the SEQUENCE OF wrapper.
        */
        if (!matchTypeName (localName)) {
          throw new SAXException ("Invalid top-level element:" + localName);
        }
      }
      mLevel++;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
      // Text only counts after a start tag or earlier text, so whitespace that follows an end tag
      // (state 3) is ignored.
      if ((mCurrState == 1) || (mCurrState == 2)) {
        mCurrState = 2;
        mCurrElemValue.append (ch, start, length);
      }
    }

    public void endElement(String uri, String localName, String qname) throws SAXException {
      mLevel--;
      // Closing the wrapper returns mLevel to 0 and adds nothing; an empty child still arrives in
      // state 1 and becomes an element decoded from empty text.
      if ((mLevel != 0) && ((mCurrState == 2) || (mCurrState == 1))) {
        try {
          Asn1UTF8String elem = newElement();
          elem.decodeXER (mCurrElemValue.toString(), null);
        } catch (Asn1Exception e) {
          throw new SAXException (e.getMessage());
        }
        mCurrState = 3;
        mElemIndex++;
        mCurrElemValue.setLength(0);
      }
    }

    public void init(int level) {
      super.init(level);
      mElemIndex = 0;
    }

    /**
     * Each call makes an array one longer and copies the first mElemIndex entries; for the third
     * child, two entries go into a new array of three. Because init sets mElemIndex to 0, an array
     * left from earlier use is replaced, not appended to.
     */
    private Asn1UTF8String newElement() {
      Asn1UTF8String tmpArr[] = elements;
      elements = new Asn1UTF8String[mElemIndex+1];
      if (tmpArr != null) {
        System.arraycopy (tmpArr, 0, elements, 0, mElemIndex);
      }
      elements[mElemIndex] = new Asn1UTF8String();
      return elements[mElemIndex];
    }
  }

  /**
   * Transient, so it is not serialized; getSaxHandler recreates it on demand.
   */
  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler getSaxHandler() {
    if (mSaxHandler == null) {
      mSaxHandler = new SaxHandler();
    }
    mSaxHandler.init(0);
    return mSaxHandler;
  }

  public void encode(Asn1XerEncoder xer, String elemName) throws Asn1Exception, IOException {
    // The default wrapper name SEQUENCE_OF is the one matchTypeName accepts, so this output can be
    // decoded again by SaxHandler.
    elemName = (elemName == null) ? "SEQUENCE_OF" : elemName;
    xer.encodeStartElement(elemName);
    xer.incrLevel();
    for (int i=0; i<elements.length; i++) {
      elements[i].encode (xer, "UTF8String");
    }
    xer.decrLevel();
    xer.encodeEndElement(elemName);
  }

  @Override
  public void print(PrintStream ps, String label, int level) {
    // A null array prints nothing; each element's label gains its index, such as filter[0].
    if (this.elements != null) {
      for (int i = 0; i < this.elements.length; i++) {
        String newLabel = label + "[" + i + "]";
        this.elements[i].print (ps, newLabel, level);
      }
    }
  }

  private static final long serialVersionUID = -6025670966596286585L;
}
