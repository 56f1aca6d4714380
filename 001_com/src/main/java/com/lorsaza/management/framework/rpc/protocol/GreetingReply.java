/*
 * Holds the components of a greeting reply as ASN.1 runtime values and converts them to and from
 * BER bytes and XML (XER). The BER path runs through decode and encode. They use context-specific
 * tags 0 to 9 in component order, treat message (tag 3) and authLevel (tag 9) as optional, and
 * keep any trailing unknown components in extElem1. The XML path goes through getSaxHandler, whose
 * inner SaxHandler receives SAX events from the two XML decode methods and writes each parsed
 * value straight into this object's fields. All paths read or overwrite the same public fields,
 * and each decode path clears them before it starts.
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

/**
 * Reply sent by the server to a greeting request.
 */
public class GreetingReply extends Asn1Type {

  private static final long serialVersionUID = -4680875715667813373L;
  /**
   * Components in wire order. The required ones must be non-null before either encode method is
   * called, since both dereference them without a check; message and authLevel may stay null and
   * are then left out.
   */
  public Asn1UTF8String protocolVersion;
  public Asn1UTF8String serverVersion;
  public Asn1Boolean connectionSucessful;
  public Asn1UTF8String message;
  public GreetingReply_operationMode operationMode;
  public Asn1Integer keepAliveInterval;
  public Asn1Boolean sendOperationReplies;
  public Asn1Boolean canSendClientKeepAlive;
  public Asn1Boolean canReceiveServerKeepAlive;
  public Asn1Integer authLevel;
  /**
   * Holds components found after authLevel during BER decoding and is null when none follow; the
   * XML handler only ever resets it to null.
   */
  public Asn1OpenExt extElem1;

  /**
   * Leaves every component null, so either fill the required ones before encoding or call a decode
   * method.
   */
  public GreetingReply() {}

  /**
   * Stores the given runtime objects by reference, so later changes to them show up in this
   * instance.
   */
  public GreetingReply(
      Asn1UTF8String protocolVersion_,
      Asn1UTF8String serverVersion_,
      Asn1Boolean connectionSucessful_,
      Asn1UTF8String message_,
      GreetingReply_operationMode operationMode_,
      Asn1Integer keepAliveInterval_,
      Asn1Boolean sendOperationReplies_,
      Asn1Boolean canSendClientKeepAlive_,
      Asn1Boolean canReceiveServerKeepAlive_,
      Asn1Integer authLevel_) {
    protocolVersion = protocolVersion_;
    serverVersion = serverVersion_;
    connectionSucessful = connectionSucessful_;
    message = message_;
    operationMode = operationMode_;
    keepAliveInterval = keepAliveInterval_;
    sendOperationReplies = sendOperationReplies_;
    canSendClientKeepAlive = canSendClientKeepAlive_;
    canReceiveServerKeepAlive = canReceiveServerKeepAlive_;
    authLevel = authLevel_;
  }

  /**
   * Leaves message and authLevel null, so both encoders omit them.
   */
  public GreetingReply(
      Asn1UTF8String protocolVersion_,
      Asn1UTF8String serverVersion_,
      Asn1Boolean connectionSucessful_,
      GreetingReply_operationMode operationMode_,
      Asn1Integer keepAliveInterval_,
      Asn1Boolean sendOperationReplies_,
      Asn1Boolean canSendClientKeepAlive_,
      Asn1Boolean canReceiveServerKeepAlive_) {
    protocolVersion = protocolVersion_;
    serverVersion = serverVersion_;
    connectionSucessful = connectionSucessful_;
    operationMode = operationMode_;
    keepAliveInterval = keepAliveInterval_;
    sendOperationReplies = sendOperationReplies_;
    canSendClientKeepAlive = canSendClientKeepAlive_;
    canReceiveServerKeepAlive = canReceiveServerKeepAlive_;
  }

  /**
   * Wraps plain Java values in new runtime objects; operationMode_ is handed unchanged to the
   * GreetingReply_operationMode constructor.
   */
  public GreetingReply(
      String protocolVersion_,
      String serverVersion_,
      boolean connectionSucessful_,
      String message_,
      int operationMode_,
      long keepAliveInterval_,
      boolean sendOperationReplies_,
      boolean canSendClientKeepAlive_,
      boolean canReceiveServerKeepAlive_,
      long authLevel_) {
    protocolVersion = new Asn1UTF8String(protocolVersion_);
    serverVersion = new Asn1UTF8String(serverVersion_);
    connectionSucessful = new Asn1Boolean(connectionSucessful_);
    message = new Asn1UTF8String(message_);
    operationMode = new GreetingReply_operationMode(operationMode_);
    keepAliveInterval = new Asn1Integer(keepAliveInterval_);
    sendOperationReplies = new Asn1Boolean(sendOperationReplies_);
    canSendClientKeepAlive = new Asn1Boolean(canSendClientKeepAlive_);
    canReceiveServerKeepAlive = new Asn1Boolean(canReceiveServerKeepAlive_);
    authLevel = new Asn1Integer(authLevel_);
  }

  /**
   * Same as the previous constructor but leaves authLevel null, so it is omitted when encoding.
   */
  public GreetingReply(
      String protocolVersion_,
      String serverVersion_,
      boolean connectionSucessful_,
      String message_,
      int operationMode_,
      long keepAliveInterval_,
      boolean sendOperationReplies_,
      boolean canSendClientKeepAlive_,
      boolean canReceiveServerKeepAlive_) {
    protocolVersion = new Asn1UTF8String(protocolVersion_);
    serverVersion = new Asn1UTF8String(serverVersion_);
    connectionSucessful = new Asn1Boolean(connectionSucessful_);
    message = new Asn1UTF8String(message_);
    operationMode = new GreetingReply_operationMode(operationMode_);
    keepAliveInterval = new Asn1Integer(keepAliveInterval_);
    sendOperationReplies = new Asn1Boolean(sendOperationReplies_);
    canSendClientKeepAlive = new Asn1Boolean(canSendClientKeepAlive_);
    canReceiveServerKeepAlive = new Asn1Boolean(canReceiveServerKeepAlive_);
  }

  /**
   * Plain-value form with neither message nor authLevel; both stay null.
   */
  public GreetingReply(
      String protocolVersion_,
      String serverVersion_,
      boolean connectionSucessful_,
      int operationMode_,
      long keepAliveInterval_,
      boolean sendOperationReplies_,
      boolean canSendClientKeepAlive_,
      boolean canReceiveServerKeepAlive_) {
    protocolVersion = new Asn1UTF8String(protocolVersion_);
    serverVersion = new Asn1UTF8String(serverVersion_);
    connectionSucessful = new Asn1Boolean(connectionSucessful_);
    operationMode = new GreetingReply_operationMode(operationMode_);
    keepAliveInterval = new Asn1Integer(keepAliveInterval_);
    sendOperationReplies = new Asn1Boolean(sendOperationReplies_);
    canSendClientKeepAlive = new Asn1Boolean(canSendClientKeepAlive_);
    canReceiveServerKeepAlive = new Asn1Boolean(canReceiveServerKeepAlive_);
  }

  /**
   * Clears every component, including extElem1, so a decode never keeps values left over from an
   * earlier one.
   */
  public void init() {
    protocolVersion = null;
    serverVersion = null;
    connectionSucessful = null;
    message = null;
    operationMode = null;
    keepAliveInterval = null;
    sendOperationReplies = null;
    canSendClientKeepAlive = null;
    canReceiveServerKeepAlive = null;
    authLevel = null;
    extElem1 = null;
  }

  /**
   * Reads components 0 to 9 in order, each under its own context-specific primitive tag. The
   * length matched for that tag lands in elemLen and bounds the component's implicit decode. A
   * required tag that does not match raises Asn1MissingRequiredException. An optional tag that
   * does not match leaves its field null, and the same element is then tried against the next
   * component's tag.
   */
  @Override
  public void decode(Asn1BerDecodeBuffer decodeBuffer, boolean explicit, int implicitLength)
      throws Asn1Exception, IOException {
    int llen = 0;

    // With explicit set, the outer SEQUENCE tag is read here and its length taken, which may be
    // the indefinite-length marker; otherwise an enclosing type has already read the tag and
    // passes the length in.
    if (explicit) {
      llen = matchTag(decodeBuffer, Asn1Tag.SEQUENCE);
    } else {
      llen = implicitLength;
    }

    // Cleared before reading so optional fields absent from this message end up null rather than
    // stale.
    init();

    // The context tracks how much of the sequence content remains, which matchElemTag and expired
    // rely on to stop at its end.
    Asn1BerDecodeContext _context = new Asn1BerDecodeContext(decodeBuffer, llen);
    IntHolder elemLen = new IntHolder();

    if (!_context.matchElemTag((short) 0x80, (short) 0, 0, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    protocolVersion = new Asn1UTF8String();
    protocolVersion.decode(decodeBuffer, false, elemLen.value);
    if (!_context.matchElemTag((short) 0x80, (short) 0, 1, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    serverVersion = new Asn1UTF8String();
    serverVersion.decode(decodeBuffer, false, elemLen.value);
    if (!_context.matchElemTag((short) 0x80, (short) 0, 2, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    connectionSucessful = new Asn1Boolean();
    connectionSucessful.decode(decodeBuffer, false, elemLen.value);
    // message is optional. For example, a reply whose next tag is [4] skips this block, and the
    // [4] check below consumes that element.
    if (_context.matchElemTag((short) 0x80, (short) 0, 3, elemLen, true)) {
      message = new Asn1UTF8String();
      message.decode(decodeBuffer, false, elemLen.value);
    }
    if (!_context.matchElemTag((short) 0x80, (short) 0, 4, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    operationMode = new GreetingReply_operationMode();
    operationMode.decode(decodeBuffer, false, elemLen.value);
    if (!_context.matchElemTag((short) 0x80, (short) 0, 5, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    keepAliveInterval = new Asn1Integer();
    keepAliveInterval.decode(decodeBuffer, false, elemLen.value);
    if (!_context.matchElemTag((short) 0x80, (short) 0, 6, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    sendOperationReplies = new Asn1Boolean();
    sendOperationReplies.decode(decodeBuffer, false, elemLen.value);
    if (!_context.matchElemTag((short) 0x80, (short) 0, 7, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    canSendClientKeepAlive = new Asn1Boolean();
    canSendClientKeepAlive.decode(decodeBuffer, false, elemLen.value);
    if (!_context.matchElemTag((short) 0x80, (short) 0, 8, elemLen, true)) {
      throw new Asn1MissingRequiredException(decodeBuffer);
    }
    canReceiveServerKeepAlive = new Asn1Boolean();
    canReceiveServerKeepAlive.decode(decodeBuffer, false, elemLen.value);
    // authLevel is optional in the same way; when absent, the field keeps the null set by init.
    if (_context.matchElemTag((short) 0x80, (short) 0, 9, elemLen, true)) {
      authLevel = new Asn1Integer();
      authLevel.decode(decodeBuffer, false, elemLen.value);
    }
    /* Any components left in the sequence are decoded as extension elements. */
    if (!_context.expired()) {
      /* Decode extension elements */
      extElem1 = new Asn1OpenExt();
      // Each pass stores one more unknown component in extElem1 until the sequence content is used
      // up.
      while (!_context.expired()) {
        extElem1.decodeComponent(decodeBuffer);
      }
    } else {
      extElem1 = null;
    }

    /* Indefinite length: consume the end-of-contents marker */
    if (explicit && llen == Asn1Type.INDEFINITE_LENGTH) {
      matchTag(decodeBuffer, Asn1Tag.EOC); /* Decode type end */
    }
  }

  /**
   * Returns the total number of bytes written. The buffer is filled from its end toward its start,
   * so components go in from last to first, and each value is encoded before the tag and length
   * that precede it in the output. encodeTagAndLength needs the value's length, which is known
   * only once the value is written.
   */
  public int encode(Asn1BerEncodeBuffer encodeBuffer, boolean explicit) throws Asn1Exception {
    int _aal = 0;

    int len = 0;

    /* Encode extension elements */
    if (extElem1 != null) {
      len = extElem1.encode(encodeBuffer, false);
      _aal += len;
    }
    if (authLevel != null) {
      len = authLevel.encode(encodeBuffer, false);
      _aal += len;
      // For instance, an authLevel of 5 gives one content byte, then tag byte 0x89 and a one-byte
      // length, so _aal grows by 3.
      _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 9, len);
    }
    // Each boolean adds 3 bytes: one content byte plus one tag byte and one length byte.
    len = canReceiveServerKeepAlive.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 8, len);
    len = canSendClientKeepAlive.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 7, len);
    len = sendOperationReplies.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 6, len);
    len = keepAliveInterval.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 5, len);
    len = operationMode.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 4, len);
    // Skipped when null, so the decoder then finds tag [4] where [3] could be.
    if (message != null) {
      len = message.encode(encodeBuffer, false);
      _aal += len;
      _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 3, len);
    }
    len = connectionSucessful.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 2, len);
    len = serverVersion.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 1, len);
    // A protocolVersion of "1.0" adds 3 content bytes plus tag 0x80 and length byte 3, 5 bytes in
    // all.
    len = protocolVersion.encode(encodeBuffer, false);
    _aal += len;
    _aal += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0, 0, len);
    if (explicit) {
      // The SEQUENCE header wraps the sum of all component encodings. With explicit false, an
      // enclosing encoder adds its own tag using the returned length.
      _aal += encodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _aal);
    }

    return _aal;
  }

  /**
   * Turns SAX events for one GreetingReply element into field values, using the inherited mLevel
   * depth counter, mCurrState and mCurrElemID. The constants are element IDs, each one more than
   * the field's index in getElementID's table.
   */
  public class SaxHandler extends Asn1XerSaxHandler {
    private static final byte _PROTOCOLVERSION = 1;
    private static final byte _SERVERVERSION = 2;
    private static final byte _CONNECTIONSUCESSFUL = 3;
    private static final byte _MESSAGE = 4;
    private static final byte _OPERATIONMODE = 5;
    private static final byte _KEEPALIVEINTERVAL = 6;
    private static final byte _SENDOPERATIONREPLIES = 7;
    private static final byte _CANSENDCLIENTKEEPALIVE = 8;
    private static final byte _CANRECEIVESERVERKEEPALIVE = 9;
    private static final byte _AUTHLEVEL = 10;
    private static final byte _EXTELEM1 = 11;

    /**
     * Collects the text of the current primitive element, which may arrive over several characters
     * calls.
     */
    StringBuffer mCurrElemValue = new StringBuffer();
    /**
     * Counts the required elements matched so far; endElement expects 8 when the root closes.
     */
    int mReqElemCnt;

    SaxHandler() {}

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        throws SAXException {
      // mLevel is the depth before this element: 0 is the root, 1 is a field, and deeper levels
      // are value elements inside a field.
      if (mLevel == 0) {
        if (!GreetingReply.this.matchTypeName(localName)) {
          throw new SAXException("unexpected tag: " + localName);
        }
      } else if (mLevel == 1) {
        /* State 1: inside a field element, no value read yet */
        mCurrState = 1;
        // A name that is out of order, repeated or unknown gives -1 and stops the parse.
        mCurrElemID = getElementID(namespaceURI, localName, qName);
        if (mCurrElemID == -1) {
          throw new SAXException("unexpected tag: " + localName);
        }
        // Drops text left from the previous field.
        mCurrElemValue.setLength(0);
      } else { /* mLevel > 1 */
        /* Nested elements carry the value of boolean and enumerated fields. */
        try {
          // A boolean or enumerated value arrives as a child element, and its local name is the
          // value text handed to decodeXER.
          switch (mCurrElemID) {
            case _CONNECTIONSUCESSFUL:
              connectionSucessful = new Asn1Boolean();
              connectionSucessful.decodeXER(localName, null);
              break;
            case _OPERATIONMODE:
              operationMode = new GreetingReply_operationMode();
              operationMode.decodeXER(localName, null);
              break;
            case _SENDOPERATIONREPLIES:
              sendOperationReplies = new Asn1Boolean();
              sendOperationReplies.decodeXER(localName, null);
              break;
            case _CANSENDCLIENTKEEPALIVE:
              canSendClientKeepAlive = new Asn1Boolean();
              canSendClientKeepAlive.decodeXER(localName, null);
              break;
            case _CANRECEIVESERVERKEEPALIVE:
              canReceiveServerKeepAlive = new Asn1Boolean();
              canReceiveServerKeepAlive.decodeXER(localName, null);
              break;
            default:
              break;
          } // end switch
        } catch (Asn1Exception e) {
          throw new SAXException(e.getMessage());
        }
        // State 3 stops characters from collecting text, since this field's value is already set.
        mCurrState = 3;
      } // end else
      mLevel++;
    }

    /* This method reads value for primitive elements. */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      // Text counts only in states 1 or 2 and at depth 2 or more, that is inside a field element.
      // Text between fields or after a value element is ignored.
      if (mCurrState == 1 || mCurrState == 2) {
        if (mLevel >= 2) {
          switch (mCurrElemID) {
            case _PROTOCOLVERSION:
            case _SERVERVERSION:
            case _MESSAGE:
            case _KEEPALIVEINTERVAL:
            case _AUTHLEVEL:
              /* State 2: collecting the element's text value */
              mCurrState = 2;
              // Appending rather than replacing joins the chunks when the parser splits one value.
              mCurrElemValue.append(ch, start, length);
              break;
            default:
              break;
          }
        }
      }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
      /* The value of a primitive element may not be read if it is an empty
       * tag. We check for this here */

      if (--mLevel == 0) { /* Check required element count */
        // 8 is the number of required fields; message and authLevel are not counted.
        if (mReqElemCnt != 8) {
          throw new SAXException("missing required fields");
        }
      } else if (mLevel == 1) {
        /* We're done decoding the primitive element value. Assign value to the
         * field belonging to the current element. */
        if (mCurrState == 2) {
          try {
            switch (mCurrElemID) {
              case _PROTOCOLVERSION:
                protocolVersion = new Asn1UTF8String();
                protocolVersion.decodeXER(mCurrElemValue.toString(), null);
                break;
              case _SERVERVERSION:
                serverVersion = new Asn1UTF8String();
                serverVersion.decodeXER(mCurrElemValue.toString(), null);
                break;
              case _MESSAGE:
                message = new Asn1UTF8String();
                message.decodeXER(mCurrElemValue.toString(), null);
                break;
              case _KEEPALIVEINTERVAL:
                keepAliveInterval = new Asn1Integer();
                keepAliveInterval.decodeXER(mCurrElemValue.toString(), null);
                break;
              case _AUTHLEVEL:
                authLevel = new Asn1Integer();
                authLevel.decodeXER(mCurrElemValue.toString(), null);
                break;
              default:
                break; /* Unknown element - ignoring */
            }
          } catch (Asn1Exception e) {
            throw new SAXException(e.getMessage());
          }
        }
        // Marks the field finished so stray text before the next field is not collected.
        mCurrState = 3;
      }
    } // end endElement

    /**
     * Maps an element name to a 1-based ID by searching from index mCurrElemID, which after a
     * match is the index of the field just after the previous one. For example, after
     * connectionSucessful (ID 3) the search starts at message; given operationMode, it passes over
     * message because that field is optional and returns 5. A required field that does not match
     * ends the search, so a repeated serverVersion yields -1.
     */
    protected int getElementID(String namespaceURI, String localName, String qName) {
      Asn1XerElemInfo[] elemInfoArray = {
        new Asn1XerElemInfo("protocolVersion", false), // 0
        new Asn1XerElemInfo("serverVersion", false), // 1
        new Asn1XerElemInfo("connectionSucessful", false), // 2
        new Asn1XerElemInfo("message", true), // 3
        new Asn1XerElemInfo("operationMode", false), // 4
        new Asn1XerElemInfo("keepAliveInterval", false), // 5
        new Asn1XerElemInfo("sendOperationReplies", false), // 6
        new Asn1XerElemInfo("canSendClientKeepAlive", false), // 7
        new Asn1XerElemInfo("canReceiveServerKeepAlive", false), // 8
        new Asn1XerElemInfo("authLevel", true), // 9
      };

      // Match the element against the fields that may follow the previous one,
      // skipping only optional fields
      for (int i = mCurrElemID; i < 10; i++) {
        if (elemInfoArray[i].equals(localName)) {
          if (!elemInfoArray[i].isOptional()) {
            // Only required fields are counted, so the total can reach exactly 8.
            mReqElemCnt++;
          }
          return i + 1;
        }

        if (!elemInfoArray[i].isOptional()) break;
      }
      return -1;
    } // end getElementID

    /**
     * Resets the count and every field of the enclosing object, so a reused handler starts each
     * document from scratch.
     */
    @Override
    public void init(int level) {
      super.init(level);

      mReqElemCnt = 0;

      protocolVersion = null;
      serverVersion = null;
      connectionSucessful = null;
      message = null;
      operationMode = null;
      keepAliveInterval = null;
      sendOperationReplies = null;
      canSendClientKeepAlive = null;
      canReceiveServerKeepAlive = null;
      authLevel = null;
      extElem1 = null;
    }
  } // end SaxHandler

  /**
   * Created on first use and kept per instance; transient keeps it out of Java serialization.
   */
  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler getSaxHandler() {
    if (mSaxHandler == null) {
      mSaxHandler = this.new SaxHandler();
    }
    // Reinitialised on every call, which also clears this object's fields before parsing.
    mSaxHandler.init(0);
    return mSaxHandler;
  }

  /**
   * Writes the components as child elements with the same names and order that SaxHandler accepts.
   * elemName defaults to GreetingReply, the root name that matchTypeName checks. Optional
   * components that are null are left out.
   */
  public void encode(Asn1XerEncoder encoder, String elemName) throws Asn1Exception, IOException {
    if (elemName == null) elemName = "GreetingReply";

    encoder.encodeStartElement(elemName);
    encoder.incrLevel();

    protocolVersion.encode(encoder, "protocolVersion");
    serverVersion.encode(encoder, "serverVersion");
    connectionSucessful.encode(encoder, "connectionSucessful");
    if (message != null) {
      message.encode(encoder, "message");
    }
    operationMode.encode(encoder, "operationMode");
    keepAliveInterval.encode(encoder, "keepAliveInterval");
    sendOperationReplies.encode(encoder, "sendOperationReplies");
    canSendClientKeepAlive.encode(encoder, "canSendClientKeepAlive");
    canReceiveServerKeepAlive.encode(encoder, "canReceiveServerKeepAlive");
    if (authLevel != null) {
      authLevel.encode(encoder, "authLevel");
    }
    if (extElem1 != null) {
      /* Open type extension */
    }

    encoder.decrLevel();
    encoder.encodeEndElement(elemName);
  }

  /**
   * Writes an indented, brace-delimited dump with one nested level per component, skipping any
   * that are null, so it also works on a partly filled instance.
   */
  @Override
  public void print(PrintStream _out, String _varName, int _level) {
    indent(_out, _level);
    _out.println(_varName + " {");

    if (protocolVersion != null) {
      protocolVersion.print(_out, "protocolVersion", _level + 1);
    }
    if (serverVersion != null) {
      serverVersion.print(_out, "serverVersion", _level + 1);
    }
    if (connectionSucessful != null) {
      connectionSucessful.print(_out, "connectionSucessful", _level + 1);
    }
    if (message != null) {
      message.print(_out, "message", _level + 1);
    }
    if (operationMode != null) {
      operationMode.print(_out, "operationMode", _level + 1);
    }
    if (keepAliveInterval != null) {
      keepAliveInterval.print(_out, "keepAliveInterval", _level + 1);
    }
    if (sendOperationReplies != null) {
      sendOperationReplies.print(_out, "sendOperationReplies", _level + 1);
    }
    if (canSendClientKeepAlive != null) {
      canSendClientKeepAlive.print(_out, "canSendClientKeepAlive", _level + 1);
    }
    if (canReceiveServerKeepAlive != null) {
      canReceiveServerKeepAlive.print(_out, "canReceiveServerKeepAlive", _level + 1);
    }
    if (authLevel != null) {
      authLevel.print(_out, "authLevel", _level + 1);
    }
    if (extElem1 != null) {
      extElem1.print(_out, "extElem1", _level + 1);
    }

    indent(_out, _level);
    _out.println("}");
  }

  /**
   * reader_ must be an org.xml.sax.XMLReader or the cast throws ClassCastException. The handler
   * serves as both content and error handler. Any SAXException, including those the handler raises
   * for unexpected tags or missing fields, is rethrown as an Asn1Exception whose message is the
   * full stack trace text.
   */
  public void decode(Object reader_, String xmlURI) throws Asn1Exception, IOException {
    XMLReader reader = (XMLReader) reader_;
    try {
      SaxHandler saxHandler = (SaxHandler) getSaxHandler();
      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      InputSource inputSource = new InputSource(xmlURI);
      reader.parse(inputSource);
    } catch (SAXException x) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      x.printStackTrace(new PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }

  /**
   * Same as the URI form but parses from an already open stream.
   */
  public void decode(Object reader_, InputStream inputStream)
      throws Asn1Exception, IOException {
    XMLReader reader = (XMLReader) reader_;
    try {
      SaxHandler saxHandler = (SaxHandler) getSaxHandler();
      reader.setContentHandler(saxHandler);
      reader.setErrorHandler(saxHandler);
      InputSource inputSource = new InputSource(inputStream);
      reader.parse(inputSource);
    } catch (SAXException x) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      x.printStackTrace(new PrintStream(baos));
      throw new Asn1Exception(baos.toString());
    }
  }

  /**
   * Case-sensitive exact match against the root element name used by the XML encoder.
   */
  public boolean matchTypeName(String typeName) {

    return typeName.equals("GreetingReply");
  }
} // end class GreetingReply
