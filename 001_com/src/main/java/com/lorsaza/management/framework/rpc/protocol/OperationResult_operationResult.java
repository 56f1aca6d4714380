/*
 * Holds an operation's outcome as an ASN.1 CHOICE and converts it to and from BER and XML. The
 * alternatives are success, error, an octet string called proprietary, or an unrecognized
 * extension. The selected alternative lives in the inherited choiceID and element, set through
 * setElement or the set_ methods. BER decoding picks the alternative from the next tag, and both
 * encoders switch on choiceID. The inner SaxHandler builds the alternative from XML events,
 * handing success and error subtrees to their own handlers.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Choice;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.objsys.asn1j.runtime.Asn1OctetString;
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

/**
 * This class holds details describing the operation result.
 *
 */
public class OperationResult_operationResult extends Asn1Choice
{
  private static final long serialVersionUID = 3844983632200920581L;


  /**
   * Construct a OperationResult_operationResult
   */
  public OperationResult_operationResult()
  {
  }


  /**
   * Construct a OperationResult_operationResult
   * @param choiceId_ The selected alternative
   * @param element_ The selected element
   */
  public OperationResult_operationResult(byte choiceId_, Asn1Type element_)
  {
    super();
    // Any choiceId_ other than the constants _SUCCESS through _EXTELEM1 makes both encode methods
    // throw Asn1InvalidChoiceOptionException.
    setElement(choiceId_, element_);
  }


  /**
   * Return the name of the currently selected choice element
   */
  public String getElemName()
  {
    // Supplies the label print() uses; an ID outside the four constants gives UNDEFINED.
    switch (choiceID)
    {
    case _SUCCESS :
      return "success";
    case _ERROR :
      return "error";
    case _PROPRIETARY :
      return "proprietary";
    case _EXTELEM1 :
      return "...";
    default:
      return "UNDEFINED";
    }
  }


  public void set_success (Success value) {
    setElement (_SUCCESS, value);
  }


  public void set_error (Error value) {
    setElement (_ERROR, value);
  }


  public void set_proprietary (Asn1OctetString value) {
    setElement (_PROPRIETARY, value);
  }


  /**
   * Decode this OperationResult_operationResult.
   * @param len  The length of the encoded element, or INDEFINITE_LENGTH if indefinite
   * length encoding.
   *
   */
  public void          decode(Asn1BerDecodeBuffer buffer, boolean decodeTag, int len)
    throws Asn1Exception, IOException
  {
    Success success;
    Error error;
    Asn1OctetString proprietary;
    Asn1OpenType extElem1;

    int  seqLength = len;
    Asn1Tag    tag = new Asn1Tag();

    // The mark lets an unknown element be re-read: the tag and length are consumed below, and
    // reset() rewinds the buffer for the extension branch.
    buffer.mark(8);
    len = buffer.decodeTagAndLength(tag);
    // Tags [0] and [1] are constructed (form 32), so they may use indefinite length and need their
    // end-of-contents marker matched. Tag [2] is a primitive octet string, which BER always
    // encodes with a definite length.
    if (tag.equals((short)128, (short)32, 0))
    {
      success = new Success();
      setElement(_SUCCESS, success);
      element.decode(buffer, false, len);
      if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
    }
    else  if (tag.equals((short)128, (short)32, 1))
    {
      error = new Error();
      setElement(_ERROR, error);
      element.decode(buffer, false, len);
      if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
    }
    else  if (tag.equals((short)128, (short)0, 2))
    {
      proprietary = new Asn1OctetString();
      setElement(_PROPRIETARY, proprietary);
      element.decode(buffer, false, len);
    }
    else
    {
      // Any other tag is kept as the extension alternative, and decodeTag true makes the open type
      // read the rewound tag and length itself.
      buffer.reset();
      extElem1 = new Asn1OpenType();
      setElement(_EXTELEM1, extElem1);
      element.decode(buffer, true, 0);

    }
  }


  /**
   * Encode this OperationResult_operationResult.
   * @param explicit false if the tag or length of the element is be separately encoded.
   * @return The length of the encoded element
   *
   */
  public int           encode(Asn1BerEncodeBuffer buffer, boolean explicit)
    throws Asn1Exception
  {
    int           encodedLength;

    encodedLength = 0;
    int           len;

    // The choice adds no tag of its own: each alternative writes its contents and then its context
    // tag and length, so explicit does not change the output. For example, a 5-byte proprietary
    // value gets tag [2] and length 5 added, and encode returns 7.
    switch (choiceID)
    {
    case _SUCCESS :
      Success success = (Success)getElement();
      len = success.encode(buffer, false);
      encodedLength += len;
      encodedLength += buffer.encodeTagAndLength((short)128, (short)32, 0, len);
      break;
    case _ERROR :
      Error error = (Error)getElement();
      len = error.encode(buffer, false);
      encodedLength += len;
      encodedLength += buffer.encodeTagAndLength((short)128, (short)32, 1, len);
      break;
    case _PROPRIETARY :
      Asn1OctetString proprietary = (Asn1OctetString)getElement();
      len = proprietary.encode(buffer, false);
      encodedLength += len;
      encodedLength += buffer.encodeTagAndLength((short)128, (short)0, 2, len);
      break;
    case _EXTELEM1 :
      Asn1XerOpenType extElem1 = (Asn1XerOpenType)(Object)getElement();
      len = extElem1.encode(buffer, false);
      encodedLength += len;
      break;
    default:
      throw new Asn1InvalidChoiceOptionException();
    }
    return encodedLength;
  }


  public void decode(Object xmlReader, String xmlURI)
    throws Asn1Exception, IOException
  {
    // As in OperationResult, the handler from getSaxHandler() receives the parse, and a
    // SAXException becomes an Asn1Exception carrying the stack trace text.
    XMLReader reader = (XMLReader)xmlReader;

    try
    {
      SaxHandler saxHandler = (SaxHandler)getSaxHandler();

      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      reader.parse(new InputSource(xmlURI));
    }
    catch (SAXException x)
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      x.printStackTrace(new PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }

  public void decode(Object xmlReader, InputStream inputStream)
    throws Asn1Exception, IOException
  {
    XMLReader reader = (XMLReader)xmlReader;

    try
    {
      SaxHandler saxHandler = (SaxHandler)getSaxHandler();

      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      reader.parse(new InputSource(inputStream));
    }
    catch (SAXException x)
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      x.printStackTrace(new PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }


  public boolean matchTypeName(String typeName)
  {
    // When this type is parsed on its own, the root element must be named CHOICE. As a nested
    // component its handler starts at level 1, so this check is not reached.
    return typeName.equals("CHOICE");
  }

  /**
   * These IDs are also the values getElementID returns, which are index plus one.
   */
  public static final byte _SUCCESS     = (byte)1;
  public static final byte _ERROR       = (byte)2;
  public static final byte _PROPRIETARY = (byte)3;
  public static final byte _EXTELEM1    = (byte)4;


  public void          print(PrintStream out, String varName, int level)
  {
    indent(out, level);
    out.println(varName + " {");
    if (element != null)
      element.print(out, getElemName(), level + 1);
    indent(out, level);
    out.println("}");
  }


  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler getSaxHandler()
  {
    if (mSaxHandler == null)
      mSaxHandler  = new SaxHandler();
    mSaxHandler.init(0);
    return mSaxHandler;
  }


  public void encode(Asn1XerEncoder buffer, String elemName)
    throws Asn1Exception, IOException
  {
    // A null name uses CHOICE, and an empty name writes the alternative with no wrapper.
    // OperationResult passes operationResult, so the alternative appears inside that element.
    if (elemName == null) elemName = "CHOICE";
    if (elemName.length() > 0)
    {
      buffer.encodeStartElement(elemName);
      buffer.incrLevel();
    }

    switch (choiceID)
    {
    case _SUCCESS:

      Success success = (Success)getElement();
      success.encode(buffer, "success");
      break;

    case _ERROR:

      Error error = (Error)getElement();
      error.encode(buffer, "error");
      break;

    case _PROPRIETARY:

      Asn1OctetString proprietary = (Asn1OctetString)getElement();
      proprietary.encode(buffer, "proprietary");
      break;

    case _EXTELEM1:

      Asn1XerOpenType extElem1 = (Asn1XerOpenType)(Object)getElement();
      break;

    default:
      throw new Asn1InvalidChoiceOptionException();
    }

    if (elemName.length() > 0)
    {
      buffer.decrLevel();
      buffer.encodeEndElement(elemName);
    }
  }

  /**
   * Uses the same depth and state scheme as OperationResult's handler, but it keeps no
   * required-element count because a choice selects only one alternative.
   */
  public class SaxHandler extends Asn1XerSaxHandler {
    Asn1XerSaxHandler mElemSaxHandler = null;
    StringBuffer  mCurrElemValue = new StringBuffer();

    public void startElement(String namespaceURI, String localName,
        String qName, Attributes atts)
      throws SAXException
    {
      if (mLevel == 0)
      {
        if (!matchTypeName(localName))
          throw new SAXException("unexpected tag: " + localName);
      }
      else if (mLevel == 1)
      {
        mCurrState = 1;

        mCurrElemID = getElementID(namespaceURI, localName, qName);
        if (mCurrElemID == -1)
          throw new SAXException("unexpected tag: " + localName);
        mCurrElemValue.setLength(0);

        switch (mCurrElemID)
        {
        case _SUCCESS:
          {
            Success success;

            success = new Success();
            set_success((Success)success);
            // success and error get nested handlers started at level 1, because those handlers
            // never receive this start tag.
            mElemSaxHandler = success.getSaxHandler();
            mElemSaxHandler.init(1);
          }
          break;
        case _ERROR:
          {
            Error error;

            error = new Error();
            set_error((Error)error);
            mElemSaxHandler = error.getSaxHandler();
            mElemSaxHandler.init(1);
          }
          break;
        }
      }
      else
      {
        if (mElemSaxHandler != null)
          mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
      }

      mLevel++;
    }


    public void characters(char[] ch, int start, int length)
      throws SAXException
    {

      // Only proprietary collects text here. Its value can arrive across several calls and is
      // decoded at its end tag.
      if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2)
      {
        if (mElemSaxHandler != null)
          mElemSaxHandler.characters(ch, start, length);
        else if (mCurrElemID == _PROPRIETARY)
        {
          mCurrState = 2;
          mCurrElemValue.append(ch, start, length);
        }
      }
    }


    public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException
    {

      if (--mLevel == 0)
      {
      }
      else if (mLevel == 1)
      {
        // The octet string is selected and decoded only once its text is complete. An empty
        // proprietary element never reaches state 2, so no alternative is set for it.
        if (mCurrState == 2)
        {
          try
          {
            switch (mCurrElemID)
            {
            case _PROPRIETARY:
              {
                Asn1OctetString proprietary;

                proprietary = new Asn1OctetString();
                set_proprietary((Asn1OctetString)proprietary);
                proprietary.decodeXER(mCurrElemValue.toString(), null);
              }
              break;
            }
          }
          catch (Asn1Exception e)
          {
            throw new SAXException(e.getMessage());
          }
        }

        // The nested handler must be complete before it gets the closing event that returns its
        // level to 0.
        if (mElemSaxHandler != null)
        {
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
      // Searches all three names from index 0, since a choice has no order. Any other name,
      // including an extension, gives -1.
      Asn1XerElemInfo[] elemInfoArray = { new Asn1XerElemInfo("success", false), new Asn1XerElemInfo("error", false), new Asn1XerElemInfo("proprietary", false) };
      for (int i = 0; i < 3; i++) {
        if (elemInfoArray[i].equals(localName)) {
          return i+1;
        }
      }
      return -1;
    }


    /**
     * Constructor.
     */
    SaxHandler() {
    }

    /**
     * Resets only the handler's own state. The choice's current selection stays until an
     * alternative element arrives.
     */
    public void init(int level) {
      super.init(level);
      mElemSaxHandler = null;
    }
  }
}
