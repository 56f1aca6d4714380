/*
 * Holds one operation's outcome as an ASN.1 SEQUENCE and converts it to and from BER and XML. The
 * SEQUENCE has a thread number, an operation counter, a nested result choice, an optional
 * scalarResult flag that defaults to true, and any extension elements. BER decoding resets the
 * fields through init() and reads each component in tag order, while BER encoding writes them from
 * last to first. XML decoding runs through the inner SaxHandler, which fills this object's public
 * fields as SAX events arrive and passes the operationResult subtree to that choice's own handler.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Boolean;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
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
 * This class holds details of an operation execution.
 *
 */
public class OperationResult extends Asn1Type
{
  private static final long serialVersionUID = -8258984979244703095L;

  /**
   * Construct a OperationResult
   */
  public OperationResult()
  {
    // scalarResult starts at its default of true, the same value init() restores before every
    // decode.
    scalarResult = new Asn1Boolean (true);
  }


  /**
   * Initialize a OperationResult
   */
  public OperationResult(Asn1Integer    threadNumber_,
                         Asn1Integer    operationCounter_,
                         OperationResult_operationResult operationResult_,
                         Asn1Boolean    scalarResult_)
  {
    threadNumber = threadNumber_;
    operationCounter = operationCounter_;
    operationResult = operationResult_;
    scalarResult = scalarResult_;

  }


  /**
   * Initialize a OperationResult
   */
  public OperationResult(Asn1Integer    threadNumber_,
                         Asn1Integer    operationCounter_,
                         OperationResult_operationResult operationResult_)
  {
    threadNumber = threadNumber_;
    operationCounter = operationCounter_;
    operationResult = operationResult_;
    scalarResult = new Asn1Boolean (true);

  }


  /**
   * Initialize a OperationResult
   */
  public OperationResult(long   threadNumber_,
                         long   operationCounter_,
                         OperationResult_operationResult operationResult_,
                         boolean   scalarResult_)
  {
    threadNumber = new Asn1Integer  (threadNumber_);
    operationCounter = new Asn1Integer  (operationCounter_);
    operationResult = operationResult_;
    scalarResult = new Asn1Boolean (scalarResult_);
  }


  /**
   * Initialize a OperationResult
   */
  public OperationResult(long   threadNumber_,
                         long   operationCounter_,
                         OperationResult_operationResult operationResult_)
  {
    threadNumber = new Asn1Integer  (threadNumber_);
    operationCounter = new Asn1Integer  (operationCounter_);
    operationResult = operationResult_;
    scalarResult = new Asn1Boolean (true);

  }



  /**
   * Clears every component so nothing from an earlier decode survives. scalarResult gets a fresh
   * true instead of null because BER decoding replaces it only when tag [3] is present.
   */
  public void init()
  {
    threadNumber = null;
    operationCounter = null;
    operationResult = null;
    scalarResult = new Asn1Boolean (true);
    extElem1 = null;
  }

  /**
   * Decode this OperationResult.
   * @param decodeTag true if the tag of the element is to be decoded, false if it is implicit
   * @param len The length of the encoded element, or INDEFINITE_LENGTH if indefinite length encoding.
   *
   */
  public void decode(Asn1BerDecodeBuffer  buffer, boolean decodeTag, int len) throws Asn1Exception, IOException
  {
    int        elemLen; // in bytes
    // With decodeTag the SEQUENCE tag is matched here and its length returned; otherwise the
    // caller has already read the tag and passes the length in len.
    elemLen = (decodeTag) ? matchTag (buffer, Asn1Tag.SEQUENCE) : len;

    IntHolder  lenHolder = new IntHolder();
    boolean    mandatory;
    Asn1BerDecodeContext  context = null;    // Create as required

    init();

    context = new Asn1BerDecodeContext (buffer, elemLen);

    mandatory = true;
    // Component [0] is context-specific (class 128) and primitive (form 0); if it is absent,
    // Asn1MissingRequiredException is thrown, and the same holds for [1] and [2].
    if (context.matchElemTag((short)128, (short)0, 0, lenHolder, mandatory)) {
      threadNumber = new Asn1Integer ();
      threadNumber.decode (buffer, false, lenHolder.value);
    } else {
      throw new Asn1MissingRequiredException(buffer);
    }

    mandatory = true;
    if (context.matchElemTag((short)128, (short)0, 1, lenHolder, mandatory)) {
      operationCounter = new Asn1Integer ();
      operationCounter.decode (buffer, false, lenHolder.value);
    } else {
      throw new Asn1MissingRequiredException(buffer);
    }

    mandatory = true;
    // Form 32 marks [2] as constructed because it wraps a choice; the choice decodes with
    // decodeTag false since this context tag was just consumed.
    if (context.matchElemTag((short)128, (short)32, 2, lenHolder, mandatory)) {
      operationResult = new OperationResult_operationResult ();
      operationResult.decode (buffer, false, lenHolder.value);
      // An indefinite-length [2] ends with an end-of-contents marker that the choice does not
      // read, so it is matched here.
      if (lenHolder.value == Asn1Type.INDEFINITE_LENGTH) matchTag (buffer, Asn1Tag.EOC);
    } else {
      throw new Asn1MissingRequiredException(buffer);
    }

    mandatory = true;
    // There is no else branch here: when [3] is absent, the true set by init() stays.
    if (context.matchElemTag((short)128, (short)0, 3, lenHolder, mandatory)) {
      scalarResult = new Asn1Boolean ();
      scalarResult.decode (buffer, false, lenHolder.value);
    }

    // Bytes left in the context after the known components are extension additions. Each one is
    // decoded in turn into the single Asn1OpenExt until the context is used up.
    if (!context.expired())
    {
      extElem1 = new Asn1OpenExt ();
      while (!context.expired())
      {
        extElem1.decodeComponent(buffer);
      }
    }
 else
      extElem1 = null;

    // The closing end-of-contents marker is consumed only when this method read the SEQUENCE tag
    // itself.
    if (decodeTag && elemLen == Asn1Type.INDEFINITE_LENGTH) matchTag (buffer, Asn1Tag.EOC);

  }


  /**
   * Encode this OperationResult.
   * @param explicit false if the tag or length of the element is be separately encoded.
   * @return The length of the encoded element
   *
   */
  public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception
  {
    // Components are written last to first, each with its tag and length after its contents, and
    // the SEQUENCE header comes after everything, so the output starts with threadNumber. Every
    // component except extElem1 is dereferenced, so all four must be set.
    int   encodedLength = 0;
    int   len;

    if (extElem1 != null)
    {
      len = extElem1.encode(buffer, false);
      encodedLength += len;
    }

    // scalarResult is written even when it holds the default true.
    len = scalarResult.encode (buffer, false);
    encodedLength += len;
    encodedLength += buffer.encodeTagAndLength ((short)128, (short)0, 3, len);

    len = operationResult.encode (buffer, false);
    encodedLength += len;
    encodedLength += buffer.encodeTagAndLength ((short)128, (short)32, 2, len);

    len = operationCounter.encode (buffer, false);
    encodedLength += len;
    encodedLength += buffer.encodeTagAndLength ((short)128, (short)0, 1, len);

    len = threadNumber.encode (buffer, false);
    encodedLength += len;
    encodedLength += buffer.encodeTagAndLength ((short)128, (short)0, 0, len);

    // When explicit is false, only the content length is returned and the caller writes the outer
    // tag. For example, 20 content bytes plus a 2-byte SEQUENCE header returns 22.
    if (explicit) encodedLength += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, encodedLength);
    return encodedLength;
  }


  public void decode(Object xmlReader, String xmlURI) throws Asn1Exception, IOException
  {
    XMLReader reader = (XMLReader)xmlReader;
    try {
      // getSaxHandler() resets this object's fields, and the handler writes into them, so the
      // object is filled in place.
      SaxHandler saxHandler = (SaxHandler)getSaxHandler();
      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      reader.parse(new InputSource(xmlURI));
    }
    catch (SAXException x) {
      // A SAXException, including those the handler throws for unexpected or missing elements, is
      // rethrown as Asn1Exception carrying the stack trace text.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      x.printStackTrace(new PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }

  public void decode(Object xmlReader, InputStream inputStream)
    throws Asn1Exception, IOException
  {
    XMLReader reader = (XMLReader)xmlReader;
    try {
      SaxHandler saxHandler = (SaxHandler)getSaxHandler();
      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      reader.parse(new InputSource(inputStream));
    }
    catch (SAXException x) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      x.printStackTrace(new PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }

  public boolean matchTypeName(String typeName)
  {
    return typeName.equals("OperationResult");
  }

  /**
   * OperationResult.
   */
  public Asn1Integer   threadNumber;
  public Asn1Integer   operationCounter;

  public OperationResult_operationResult   operationResult;
  public Asn1Boolean   scalarResult;
  public Asn1OpenExt   extElem1;

  public void print(PrintStream out, String varName, int level)
  {

    indent(out, level);
    out.println(varName + " {");

    if (threadNumber != null) threadNumber.print(out, "threadNumber", level + 1);
    if (operationCounter != null) operationCounter.print(out, "operationCounter", level + 1);
    if (operationResult != null) operationResult.print(out, "operationResult", level + 1);
    if (scalarResult != null) scalarResult.print(out, "scalarResult", level + 1);
    if (extElem1 != null) extElem1.print(out, "extElem1", level + 1);
    indent(out, level);
    out.println("}");
  }

  /**
   * Being transient, this field is null after deserialization and is rebuilt on the next
   * getSaxHandler() call.
   */
  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler getSaxHandler()
  {
    // One handler is kept per object. init(0) on every call resets its parse state and this
    // object's fields.
    if (mSaxHandler == null) mSaxHandler = new SaxHandler();
    mSaxHandler.init(0);
    return mSaxHandler;
  }


  public void encode(Asn1XerEncoder buffer, String elemName)
    throws Asn1Exception, IOException
  {
    if (elemName == null) elemName = "OperationResult";

    buffer.encodeStartElement(elemName);
    buffer.incrLevel();

    threadNumber.encode(buffer, "threadNumber");
    operationCounter.encode(buffer, "operationCounter");
    operationResult.encode(buffer, "operationResult");
    // XML omits scalarResult when it holds the default true, and the handler restores that true
    // when the element is absent.
    if (!scalarResult.equals(true))
      scalarResult.encode(buffer, "scalarResult");
    if (extElem1 != null) {
    }

    buffer.decrLevel();
    buffer.encodeEndElement(elemName);
  }

  /**
   * mLevel tracks depth: 0 is the OperationResult root, 1 is its components, and deeper levels are
   * a component's content. mCurrState becomes 1 on entering a component, 2 once text has been
   * collected, and 3 when the component is done.
   */
  public class SaxHandler extends Asn1XerSaxHandler
  {
    Asn1XerSaxHandler mElemSaxHandler = null;
    StringBuffer  mCurrElemValue = new StringBuffer();
    /**
     * Counts required components matched by getElementID; the root end tag demands exactly 3.
     */
    int      mReqElemCnt;

    public void startElement(String namespaceURI, String localName,
        String qName, Attributes atts) throws SAXException
    {
      if (mLevel == 0)
      {
        if (!matchTypeName(localName))
          throw new SAXException("unexpected tag: " + localName);
      }
      else if (mLevel == 1)
      {
        mCurrState = 1;
        // getElementID enforces schema order, so an out-of-order or unknown name fails here.
        mCurrElemID = getElementID(namespaceURI, localName, qName);
        if (mCurrElemID == -1)
          throw new SAXException("unexpected tag: " + localName);
        mCurrElemValue.setLength(0);

        switch (mCurrElemID)
        {
          case _OPERATIONRESULT:
            operationResult = new OperationResult_operationResult();
            // The nested handler never sees this start tag, so it is initialized at level 1 as if
            // already inside its root. Later events at depth 2 and below are forwarded to it.
            mElemSaxHandler = operationResult.getSaxHandler();
            mElemSaxHandler.init(1);
            break;
        }
      }
      else
      {
        if (mElemSaxHandler != null)
          mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
        else
        {
          try
          {
            switch (mCurrElemID)
            {
              case _SCALARRESULT:
                scalarResult = new Asn1Boolean();
                // An XER boolean is an empty element whose name is the value, such as true, so the
                // local name is decoded rather than text.
                scalarResult.decodeXER(localName, null);
                break;

            }
          }
          catch (Asn1Exception e)
          {
            throw new SAXException(e.getMessage());
          }

          mCurrState = 3;
        }
      }

      mLevel++;
    }

    public void characters(char[] ch, int start, int length)
      throws SAXException
    {
      // Text is kept only inside an open component at depth 2 or more, so whitespace between
      // components is ignored.
      if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2)
      {
        if (mElemSaxHandler != null)
          mElemSaxHandler.characters(ch, start, length);
        else if (mCurrElemID == _THREADNUMBER ||
                 mCurrElemID == _OPERATIONCOUNTER)
        {
          mCurrState = 2;
          mCurrElemValue.append(ch, start, length);
        }
      }
    }

    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException
    {
      if (--mLevel == 0)
      {
        // The count is taken when a tag is matched, so an empty threadNumber element still counts
        // even though its field stays null.
        if (mReqElemCnt != 3)
          throw new SAXException("missing required fields");
      }
      else if (mLevel == 1)
      {
        // State 2 means text was gathered for an integer component; it is parsed only now because
        // the value can arrive across several characters() calls.
        if (mCurrState == 2)
        {
          try
          {

            switch (mCurrElemID)
            {
              case _THREADNUMBER:
                threadNumber = new Asn1Integer();
                threadNumber.decodeXER(mCurrElemValue.toString(), null);
                break;

              case _OPERATIONCOUNTER:
                operationCounter = new Asn1Integer();
                operationCounter.decodeXER(mCurrElemValue.toString(), null);
                break;

            }
          }
          catch (Asn1Exception e)
          {
            throw new SAXException(e.getMessage());
          }
        }
        if (mElemSaxHandler != null)
        {
          // The nested choice handler must be complete before it gets the closing event that
          // brings its level back to 0.
          if (!mElemSaxHandler.isComplete())
            throw new SAXException("child endElement not complete");
          mElemSaxHandler.endElement(namespaceURI, localName, qName);
          mElemSaxHandler = null;
        }

        mCurrState = 3;
      }
      else
      {
        if (mElemSaxHandler != null)
          mElemSaxHandler.endElement(namespaceURI, localName, qName);
      }
    }

    protected int getElementID(String namespaceURI, String localName, String qName)
    {
      Asn1XerElemInfo[] elemInfoArray = {new Asn1XerElemInfo("threadNumber", false), new Asn1XerElemInfo("operationCounter", false), new Asn1XerElemInfo("operationResult", false), new Asn1XerElemInfo("scalarResult", true)};
      // The search starts at index mCurrElemID, which after a match points just past the last
      // component. A required name that does not match stops the search, while the optional
      // scalarResult is skipped. For example, after threadNumber (ID 1), the name operationResult
      // hits required operationCounter at index 1 and gets -1. Returning i + 1 lines the IDs up
      // with the constants below.
      for (int i = mCurrElemID; i < 4; i++)
      {
        if (elemInfoArray[i].equals(localName))
        {
          if (!elemInfoArray[i].isOptional())
            mReqElemCnt++;
          return i + 1;
        }
        else if (!elemInfoArray[i].isOptional())
          break;
      }
      return -1;
    }

    private static final byte _THREADNUMBER    = (byte)1;
    private static final byte _OPERATIONCOUNTER = (byte)2;
    private static final byte _OPERATIONRESULT = (byte)3;
    private static final byte _SCALARRESULT = (byte)4;
    private static final byte _EXTELEM1       = (byte)5;

    /**
     * Constructor.
     */
    SaxHandler() {
    }

    /**
     * Resets this object's fields too, with scalarResult back to true so a missing element reads
     * as the default.
     */
    public void init(int level) {
      super.init(level);
      mElemSaxHandler = null;
      mReqElemCnt = 0;
      threadNumber = null;
      operationCounter = null;
      operationResult = null;
      scalarResult = new Asn1Boolean();
      scalarResult.value = true;
      extElem1 = null;
    }
  }
}
