/*
 * Operation is an ASN.1 SEQUENCE value with three required components, threadNumber,
 * operationCounter and operation, followed by any number of unknown extension components. It
 * converts between these public fields and both BER bytes and XER (XML) text. BER decoding reads
 * context tags [0], [1] and [2] strictly in that order and keeps any remaining bytes in extElem1.
 * BER encoding writes the components in reverse order, since each tag and length can only be
 * written once its content length is known. XML decoding runs through the inner SaxHandler, which
 * writes straight into the enclosing object's fields and is reset by each getSaxHandler call.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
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

public class Operation extends Asn1Type {

	private static final long serialVersionUID = 1418054510973676482L;
public Asn1Integer threadNumber;
public Asn1Integer operationCounter;
public Operation_operation operation;
/**
 * Holds extension components found after operation during BER decoding; BER encoding writes them
 * back, and XER encoding leaves them out.
 */
public Asn1OpenExt extElem1;


public Operation () {
}

/**
 * Stores the given Asn1Integer references directly, so the caller and this object share them.
 */
public Operation (Asn1Integer threadNumber_ , Asn1Integer operationCounter_ , Operation_operation operation_ ) {
threadNumber = threadNumber_;
operationCounter = operationCounter_;
operation = operation_;
}

/**
 * Wraps each long in a new Asn1Integer.
 */
public Operation (long threadNumber_ , long operationCounter_ , Operation_operation operation_ ) {
threadNumber = new Asn1Integer(threadNumber_);
operationCounter = new Asn1Integer(operationCounter_);
operation = operation_;
}

/**
 * Clears all four fields so that a reused object carries no values from an earlier decode.
 */
public void init () {
threadNumber = null;
operationCounter = null;
operation = null;
extElem1 = null;
}

public void decode(Asn1BerDecodeBuffer buffer,
                   boolean explicit,
                   int implicitLength) throws Asn1Exception, IOException {
// If explicit, the outer SEQUENCE tag is read here and its content length is used; otherwise the
// caller passes that length in. llen may be INDEFINITE_LENGTH.
int llen  = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
init ();
// The context limits component matching to the llen bytes of this sequence, so that expired() can
// report when the content is used up.
Asn1BerDecodeContext context = new Asn1BerDecodeContext (buffer, llen);
IntHolder elemLen = new IntHolder ();
// Class 0x80 is context-specific and form 0x0 is primitive, so this matches [0]; elemLen receives
// the component's length.
if (context.matchElemTag((short)0x80, (short)0x0, 0, elemLen, true)) {
/*
 * BER component for threadNumber
 */
  threadNumber = new Asn1Integer ();
  threadNumber.decode(buffer, false, elemLen.value);
    if (context.matchElemTag((short)0x80, (short)0x0, 1, elemLen, true)) {
/*
 * BER component for operationCounter
 */
      operationCounter = new Asn1Integer ();
      operationCounter.decode(buffer, false, elemLen.value);
        // Form 0x20 is constructed, because operation is itself a structured value.
        if (context.matchElemTag((short)0x80, (short)0x20, 2, elemLen, true)) {
/*
 * BER component for operation
 */
          operation = new Operation_operation ();
          operation.decode(buffer, false, elemLen.value);
          // -9999 marks an indefinite length
          if (elemLen.value == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
            // Any bytes left before the sequence ends are extensions, not one of the three known
            // components.
            if (!context.expired()) {
/*
 * BER component for set of open types
 */
              extElem1 = new Asn1OpenExt ();
              // Every remaining component is collected into the one Asn1OpenExt.
              while (!context.expired()) {
/*
 * BER component for open type
 */
                  extElem1.decodeComponent (buffer);
              }
            }
            else {
            extElem1 = null;
            }
            // The outer end-of-contents octets are consumed only when this method read the
            // SEQUENCE tag itself; when explicit is false, the outer tag is handled outside this
            // method.
            if ((explicit) && (llen == Asn1Type.INDEFINITE_LENGTH)) matchTag(buffer, Asn1Tag.EOC);
            return;
        } else throw new Asn1MissingRequiredException(buffer);
    } else throw new Asn1MissingRequiredException(buffer);
} else throw new Asn1MissingRequiredException(buffer);

}

/**
 * Returns the total number of bytes written. threadNumber, operationCounter and operation must be
 * non-null, or a NullPointerException is thrown.
 */
public int encode(Asn1BerEncodeBuffer buffer,
                  boolean explicit) throws Asn1Exception {
   int _aal = 0;
    int len;
/*
 * BER component for open type
 */
    if (extElem1 != null) {
      // Extensions are written first so that they end up last in the finished message, which is
      // filled back to front.
      len = extElem1.encode (buffer, false);
      _aal += len;
    }
/*
 * BER component for operation of type Operation_operation
 */
    len = operation.encode (buffer, false);
    _aal += len;
    // len is the content length from the line before. For example, if operation encodes 5 content
    // bytes, the one-byte tag and the short-form length add 2 more, so _aal grows by 7.
    _aal += buffer.encodeTagAndLength ((short)0x80, (short)0x20, 2, len);
/*
 * BER component for operationCounter of type Asn1Integer
 */
    len = operationCounter.encode (buffer, false);
    _aal += len;
    _aal += buffer.encodeTagAndLength ((short)0x80, (short)0x0, 1, len);
/*
 * BER component for threadNumber of type Asn1Integer
 */
    len = threadNumber.encode (buffer, false);
    _aal += len;
    _aal += buffer.encodeTagAndLength ((short)0x80, (short)0x0, 0, len);
if (explicit) {
    // The SEQUENCE header covers everything counted so far. For example, 12 bytes of components
    // plus a 2-byte header returns 14.
    _aal += buffer.encodeTagAndLength (Asn1Tag.SEQUENCE , _aal);
}
return _aal;
}

/**
 * reader_ must be an XMLReader, or the cast fails. A SAXException is turned into an Asn1Exception
 * whose message is the full stack trace text.
 */
public void decode(Object reader_, String xmlURI) throws Asn1Exception, IOException {
    XMLReader reader = (XMLReader)reader_;
    try {
        SaxHandler saxHandler = (SaxHandler)getSaxHandler ();
        reader.setContentHandler (saxHandler);
        reader.setErrorHandler (saxHandler);
        reader.parse (new InputSource (xmlURI));
    } catch (SAXException x) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        x.printStackTrace (new PrintStream (baos));
        throw new Asn1Exception (baos.toString ());
    }
}

/**
 * Same as the URI variant, but parses from an open stream.
 */
public void decode(Object reader_, InputStream inputStream) throws Asn1Exception, IOException {
    XMLReader reader = (XMLReader)reader_;
    try {
        SaxHandler saxHandler = (SaxHandler)getSaxHandler ();
        reader.setContentHandler (saxHandler);
        reader.setErrorHandler (saxHandler);
        reader.parse (new InputSource (inputStream));
    } catch (SAXException x) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        x.printStackTrace (new PrintStream (baos));
        throw new Asn1Exception (baos.toString ());
    }
}

/**
 * SaxHandler calls this to check the local name of the root element.
 */
public boolean matchTypeName (String typeName) {
    return typeName.equals ("Operation");
}

/**
 * mLevel tracks element depth: level 0 is the root, level 1 holds the three components, and deeper
 * events are forwarded to the child handler of operation. mCurrState is 1 after a component
 * starts, 2 once it has text and 3 after it ends.
 */
public class SaxHandler extends Asn1XerSaxHandler {

    /**
     * These IDs are the one-based positions that getElementID returns.
     */
    private static final byte _THREADNUMBER = 1;
    private static final byte _OPERATIONCOUNTER = 2;
    private static final byte _OPERATION = 3;
    private static final byte _EXTELEM1 = 4;
    Asn1XerSaxHandler mElemSaxHandler = null;
    StringBuffer mCurrElemValue = new StringBuffer ();
    /**
     * Counts the required components seen; endElement insists on exactly 3.
     */
    int mReqElemCnt;

    SaxHandler () {
    }

    public void startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (mLevel == 0) {
            if (!matchTypeName (localName)) {
                throw new SAXException ("unexpected tag: " + localName);
            }
        } else if (mLevel == 1) {
            mCurrState = 1;
            mCurrElemID = getElementID (namespaceURI, localName, qName);
            if (mCurrElemID == -1) {
                throw new SAXException ("unexpected tag: " + localName);
            }
            mCurrElemValue.setLength (0);
            // Only operation gets a child handler; the two integers collect their text in
            // mCurrElemValue instead.
            switch (mCurrElemID) {
                case _OPERATION:
                    operation = new Operation_operation ();
                    mElemSaxHandler = operation.getSaxHandler ();
                    // The child does not receive this start tag, so init(1) makes it act as if it
                    // were already inside its own root element.
                    mElemSaxHandler.init (1);
                    break;
            }
        } else if (mElemSaxHandler != null) {
            mElemSaxHandler.startElement (namespaceURI, localName, qName, atts);
        }
        // The depth is raised after the event is handled, so text inside a component is seen at
        // mLevel 2 or more.
        ++mLevel;
    }

    public void characters (char[] ch, int start, int length) throws SAXException {
        if (((mCurrState == 1) || (mCurrState == 2)) && (mLevel >= 2)) {
            if (mElemSaxHandler != null) {
                mElemSaxHandler.characters (ch, start, length);
            } else {
                // Text for any other ID is ignored here.
                switch (mCurrElemID) {
                    case _THREADNUMBER:
                    case _OPERATIONCOUNTER:
                        mCurrState = 2;
                        mCurrElemValue.append (ch, start, length);
                        break;
                }
            }
        }
    }

    public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
        // The depth is lowered before the test, so closing the root element brings it to 0.
        if (--mLevel == 0) {
            if (mReqElemCnt != 3) {
                throw new SAXException ("missing required fields");
            }
            return;
        } else if (mLevel == 1) {
            // State 2 is reached only if text arrived, so an integer element with no text leaves
            // its field null.
            if (mCurrState == 2) {
                try {
                    switch (mCurrElemID) {
                        case _THREADNUMBER:
                            threadNumber = new Asn1Integer ();
                            threadNumber.decodeXER (mCurrElemValue.toString (), null);
                            break;
                        case _OPERATIONCOUNTER:
                            operationCounter = new Asn1Integer ();
                            operationCounter.decodeXER (mCurrElemValue.toString (), null);
                            break;
                        case _OPERATION:
                            break;
                    }
                } catch (Asn1Exception e) {
                    throw new SAXException (e.getMessage ());
                }
            }
            if (mElemSaxHandler != null) {
                // The child must report that it is complete before its closing tag is passed on
                // and it is dropped.
                if (!mElemSaxHandler.isComplete ()) {
                    throw new SAXException ("child endElement not complete");
                }
                mElemSaxHandler.endElement (namespaceURI, localName, qName);
                mElemSaxHandler = null;
            }
            mCurrState = 3;
        } else if (mElemSaxHandler != null) {
            mElemSaxHandler.endElement (namespaceURI, localName, qName);
        }
    }

    /**
     * The search starts at mCurrElemID, the one-based ID of the previous element, which is the
     * zero-based index of the next one. This enforces order and blocks duplicates. For example,
     * after threadNumber (ID 1) the search starts at i=1; if "operation" arrives, the required
     * operationCounter causes a break and -1 is returned.
     */
    protected int getElementID (String namespaceURI, String localName, String qName) {
        Asn1XerElemInfo [] elemInfoArray = new Asn1XerElemInfo[3];
        elemInfoArray[0] = new Asn1XerElemInfo ("threadNumber", false);
        elemInfoArray[1] = new Asn1XerElemInfo ("operationCounter", false);
        elemInfoArray[2] = new Asn1XerElemInfo ("operation", false);
        for (int i = mCurrElemID; i < 3; i++) {
            if (elemInfoArray[i].equals (localName)) {
                if (!elemInfoArray[i].isOptional ()) {
                    ++mReqElemCnt;
                }
                return i + 1;
            } else if (!elemInfoArray[i].isOptional ()) {
                break;
            }
        }
        return -1;
    }

    /**
     * Resets both the handler's own state and the enclosing Operation's fields, so each parse
     * starts from empty.
     */
    public void init (int level) {
        super.init (level);
        mElemSaxHandler = null;
        mReqElemCnt = 0;
        threadNumber = null;
        operationCounter = null;
        operation = null;
        extElem1 = null;
    }

}

/**
 * This handler is not serialized; it is created lazily on first use.
 */
private transient Asn1XerSaxHandler mSaxHandler = null;

/**
 * Each Operation keeps one handler and resets it to level 0 on every call.
 */
public Asn1XerSaxHandler getSaxHandler () {
    if (mSaxHandler == null) {
        mSaxHandler = new SaxHandler ();
    }
    mSaxHandler.init (0);
    return mSaxHandler;
}

public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
// A null elemName makes the root element "Operation".
if (elemName == null) elemName = "Operation";
buffer.encodeStartElement(elemName);
buffer.incrLevel();
threadNumber.encode(buffer, "threadNumber");
operationCounter.encode(buffer, "operationCounter");
operation.encode(buffer, "operation");
// open extension elements are not written in XER
if (extElem1 != null) {
}
buffer.decrLevel();
buffer.encodeEndElement(elemName);
}

/**
 * Prints only the fields that are set, each indented one level below the enclosing braces.
 */
public void print(PrintStream _out, String _varName, int _level) {
indent (_out, _level);
_out.println (_varName + " {");
if (threadNumber != null) {
threadNumber.print(_out, "threadNumber", _level + 1);
}
if (operationCounter != null) {
operationCounter.print(_out, "operationCounter", _level + 1);
}
if (operation != null) {
operation.print(_out, "operation", _level + 1);
}
if (extElem1 != null) {
extElem1.print(_out, "extElem1", _level + 1);
}
indent (_out, _level);
_out.println ("}");
}

}
