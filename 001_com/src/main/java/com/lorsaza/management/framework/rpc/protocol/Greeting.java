/*
 * Carries a handshake record as an ASN.1 SEQUENCE and converts it to and from BER bytes and XML
 * (XER), plus a readable text dump. Eight components use context tags 0 to 7: clientName and
 * versionString are required; operationMode, keepAliveInterval and supportAuth are optional; the
 * three flags get defaults of true, false and false from init and most constructors. BER decode
 * resets the fields through init, reads the tags in ascending order and collects any trailing
 * components into extElem1, and BER encode writes the same components back. XML decoding goes
 * through the inner SaxHandler, which fills this object's fields directly and is reused and reset
 * on each getSaxHandler call.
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

public class Greeting extends Asn1Type {
	private static final long serialVersionUID = 9033365279346799878L;
	/**
	 * clientName (tag 0) and versionString (tag 1) are required: BER decode throws when either is
	 * missing, and both encoders call them without a null check, so they must be set before
	 * encoding.
	 */
	public Asn1UTF8String clientName;
	public Asn1UTF8String versionString;
	public Greeting_operationMode operationMode;
	public Asn1Integer keepAliveInterval;
	/**
	 * init and the constructors that take no flag values set these three flags to their defaults.
	 * BER encode writes them every time, while XER encode leaves out any flag that still equals
	 * its default.
	 */
	public Asn1Boolean sendOperationReplies;
	public Asn1Boolean canSendClientKeepAlive;
	public Asn1Boolean canReceiveServerKeepAlive;
	public Asn1Boolean supportAuth;
	/**
	 * Holds whatever components follow tag 7 during BER decode, so BER encode writes them back
	 * out; it stays null when nothing follows.
	 */
	public Asn1OpenExt extElem1;
	
	/*
	 * Default Constructor
	 */
	public Greeting() {
		sendOperationReplies = new Asn1Boolean(true); //default value
		canSendClientKeepAlive = new Asn1Boolean(false); //default value
		canReceiveServerKeepAlive = new Asn1Boolean(false); //default value
	}
	
	/**
	 * Stores each argument as given and applies no defaults, so a null passed for a flag stays
	 * null.
	 */
	public Greeting(Asn1UTF8String value_clientName, Asn1UTF8String value_versionString,
			Greeting_operationMode value_operationMode, Asn1Integer value_keepAliveInterval, Asn1Boolean value_sendOperationReplies,
			Asn1Boolean value_canSendClientKeepAlive, Asn1Boolean value_canReceiveServerKeepAlive,
			Asn1Boolean value_supportAuth) {
		clientName = value_clientName;
		versionString = value_versionString;
		operationMode = value_operationMode;
		keepAliveInterval = value_keepAliveInterval;
		sendOperationReplies = value_sendOperationReplies;
		canSendClientKeepAlive = value_canSendClientKeepAlive;
		canReceiveServerKeepAlive = value_canReceiveServerKeepAlive;
		supportAuth = value_supportAuth;
		
	}
	
	/**
	 * Leaves the optional components absent (null) and sets the flags to their defaults.
	 */
	public Greeting(Asn1UTF8String value_clientName, Asn1UTF8String value_versionString) {
		clientName = value_clientName;
		versionString = value_versionString;
		sendOperationReplies = new Asn1Boolean(true); //default value
		canSendClientKeepAlive = new Asn1Boolean(false); //default value
		canReceiveServerKeepAlive = new Asn1Boolean(false); //default value
	}

	/**
	 * Wraps plain Java values, so every component ends up present and BER encode emits all eight
	 * tags.
	 */
	public Greeting(String value_clientName, String value_versionString, int value_operationMode, long value_keepAliveInterval, boolean value_sendOperationReplies, 
			boolean value_canSendClientKeepAlive, boolean value_canReceiveServerKeepAlive, boolean value_supportAuth) {
		clientName = new Asn1UTF8String(value_clientName);
		versionString = new Asn1UTF8String(value_versionString);
		operationMode = new Greeting_operationMode(value_operationMode);
		keepAliveInterval = new Asn1Integer(value_keepAliveInterval);
		sendOperationReplies = new Asn1Boolean(value_sendOperationReplies);
		canSendClientKeepAlive = new Asn1Boolean(value_canSendClientKeepAlive);
		canReceiveServerKeepAlive = new Asn1Boolean(value_canReceiveServerKeepAlive);
		supportAuth = new Asn1Boolean(value_supportAuth);
	}
	
	public Greeting(String value_clientName, String value_versionString) {
		clientName = new Asn1UTF8String(value_clientName);
		versionString = new Asn1UTF8String(value_versionString);
		sendOperationReplies = new Asn1Boolean(true); //default value
		canSendClientKeepAlive = new Asn1Boolean(false); //default value
		canReceiveServerKeepAlive = new Asn1Boolean(false); //default value
	}
	
	/**
	 * Restores the state of a freshly built default object. decode calls it first so that values
	 * from an earlier decode cannot carry over; for example, a supportAuth read last time becomes
	 * null again if the new input has no tag 7.
	 */
	public void init() {
		clientName = null;
    	versionString = null;
    	operationMode = null;
    	keepAliveInterval = null;
    	sendOperationReplies = new Asn1Boolean(true); //default value
		canSendClientKeepAlive = new Asn1Boolean(false); //default value
		canReceiveServerKeepAlive = new Asn1Boolean(false); //default value
    	supportAuth = null;
    	extElem1 = null;
	}
	
	// Elements are context-specific (class 128), primitive, tagged 0..7
	@Override
	public void decode(Asn1BerDecodeBuffer buffer, boolean explicit,
			int implicitLength) throws Asn1Exception, IOException {
		// When explicit, the outer SEQUENCE tag is read here and its length replaces
		// implicitLength; otherwise the caller has already consumed the tag.
		int llen = implicitLength;

        if (explicit)
            llen = matchTag (buffer, Asn1Tag.SEQUENCE);
        init();
        // The context limits the element scan to llen bytes, so matchElemTag and expired know
        // where this SEQUENCE ends.
        Asn1BerDecodeContext context = new Asn1BerDecodeContext (buffer, llen);
        IntHolder elemLen = new IntHolder();

        // Each check looks only at the next element, so the tags must come in ascending order. For
        // example, if tag 1 arrives before tag 0, this check fails and a missing-required error is
        // thrown.
        if (context.matchElemTag (
          (short) 128, (short) 0, 0, elemLen, true))
        {
            clientName = new Asn1UTF8String();
      clientName.decode (buffer, false, elemLen.value);

        }
        else {
            throw new Asn1MissingRequiredException (buffer);
        }

        if (context.matchElemTag (
          (short) 128, (short) 0, 1, elemLen, true))
        {
            versionString = new Asn1UTF8String();
      versionString.decode (buffer, false, elemLen.value);

        }
        else {
            throw new Asn1MissingRequiredException (buffer);
        }

        // Optional tags 2 and 3 and defaulted tags 4 to 6 are skipped when absent, and the flags
        // then keep the defaults set by init.
        if (context.matchElemTag (
          (short) 128, (short) 0, 2, elemLen, true))
        {
            operationMode = new Greeting_operationMode();
      operationMode.decode (buffer, false, elemLen.value);

       	}
       	
       	if (context.matchElemTag (
          (short) 128, (short) 0, 3, elemLen, true))
        {
            keepAliveInterval = new Asn1Integer();
      keepAliveInterval.decode (buffer, false, elemLen.value);

       	}
       	
       	if (context.matchElemTag (
          (short) 128, (short) 0, 4, elemLen, true))
        {
            sendOperationReplies = new Asn1Boolean();
      sendOperationReplies.decode (buffer, false, elemLen.value);

       	}
       	
       	if (context.matchElemTag (
          (short) 128, (short) 0, 5, elemLen, true))
        {
            canSendClientKeepAlive = new Asn1Boolean();
      canSendClientKeepAlive.decode (buffer, false, elemLen.value);

       	}
       	
       	if (context.matchElemTag (
          (short) 128, (short) 0, 6, elemLen, true))
        {
            canReceiveServerKeepAlive = new Asn1Boolean();
      canReceiveServerKeepAlive.decode (buffer, false, elemLen.value);

       	}
       	
       	if (context.matchElemTag (
          (short) 128, (short) 0, 7, elemLen, true))
        {
            supportAuth = new Asn1Boolean();
      supportAuth.decode (buffer, false, elemLen.value);

       	}
       	

        // Anything left inside the SEQUENCE after tag 7 is kept as raw open-type components
        // instead of being rejected.
        if (!context.expired ()) {
            extElem1 = new Asn1OpenExt ();

            while (!context.expired ()) {
                extElem1.decodeComponent (buffer);
            }
        }
        else {
            extElem1 = null;
        }

        // -9999 marks an indefinite length
        if (explicit && llen == Asn1Type.INDEFINITE_LENGTH)
            matchTag (buffer, Asn1Tag.EOC);
		
	}

	/**
	 * Returns the total number of bytes written, including the SEQUENCE header when explicit.
	 */
	public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
			throws Asn1Exception {
		// _aal adds up the length of everything written so far, and at the end it becomes the
		// SEQUENCE length.
		int _aal = 0;
        int len;

        // Components are written from last to first, and each value's content comes before its own
        // tag and length, because the buffer is filled backward. The bytes therefore read in tag
        // order 0 to 7, followed by extElem1. For a clientName of "ab", the 2 content bytes plus a
        // 2-byte header (0x80, 0x02) add 4 to _aal.
        if (extElem1 != null) {
            len = extElem1.encode (buffer, false);
            _aal += len;
        }
        
		if (supportAuth != null)  {
            len = supportAuth.encode (buffer, false);
            _aal += len;
            _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 7, len);
        }
		
	    // The three flags are written here even when they hold their default values, so none of
	    // them may be null.
	    len = canReceiveServerKeepAlive.encode (buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 6, len);
          
	    len = canSendClientKeepAlive.encode (buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 5, len);
          
	    len = sendOperationReplies.encode (buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 4, len);
          
		if (keepAliveInterval != null)  {
            len = keepAliveInterval.encode (buffer, false);
            _aal += len;
            _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 3, len);
        }
		
		if (operationMode != null)  {
            len = operationMode.encode (buffer, false);
            _aal += len;
            _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 2, len);
        }
        len = versionString.encode (buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 1, len);    
              
        len = clientName.encode (buffer, false);
        _aal += len;
        _aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 0, len);    
              
        
        // Only explicit encoding adds the SEQUENCE tag; callers using implicit encoding put their
        // own tag around the returned content.
        if (explicit) {
            _aal += buffer.encodeTagAndLength (Asn1Tag.SEQUENCE, _aal);
        }

        return _aal;
	}

	/**
	 * Parses XML from a URI with the caller's SAX XMLReader; the argument must be an XMLReader, or
	 * the cast throws ClassCastException. The results go into this object's fields through
	 * SaxHandler.
	 */
	public void decode(Object reader, String xmlURI) throws Asn1Exception,
	IOException {
		XMLReader reader_ = (XMLReader) reader;

		try {
			SaxHandler saxHandler = (SaxHandler) getSaxHandler();

			reader_.setContentHandler(saxHandler);
			reader_.setErrorHandler(saxHandler);
			reader_.parse(new InputSource(xmlURI));
		}
		catch (SAXException x) {
			// The full stack trace of the SAXException becomes the Asn1Exception message, so parse
			// errors such as "missing required fields" reach the caller as a single exception
			// type.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	}

	/**
	 * Same as the URI version, but reads the XML from a stream.
	 */
	public void decode(Object reader, InputStream inputStream) throws Asn1Exception,
	IOException {
		XMLReader reader_ = (XMLReader) reader;

		try {
			SaxHandler saxHandler = (SaxHandler) getSaxHandler();

			reader_.setContentHandler(saxHandler);
			reader_.setErrorHandler(saxHandler);
			reader_.parse(new InputSource(inputStream));
		}
		catch (SAXException x) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	}
	
	// Parse states: 1 = element opened, 2 = text collected, 3 = element done
	public class SaxHandler extends Asn1XerSaxHandler {
		/**
		 * Element IDs are one-based positions in schema order, which matches the i + 1 returned by
		 * getElementID.
		 */
		private static final byte _CLIENTNAME = 1;
		private static final byte _VERSIONSTRING = 2;
		private static final byte _OPERATIONMODE = 3;
		private static final byte _KEEPALIVEINTERVAL = 4;
		private static final byte _SENDOPERATIONREPLIES = 5;
		private static final byte _CANSENDCLIENTKEEPALIVE = 6;
		private static final byte _CANRECEIVESERVERKEEPALIVE = 7;
		private static final byte _SUPPORTAUTH = 8;
		private static final byte _EXTELEM1 = 9;
		/**
		 * Gathers the text of the current component across characters calls, since SAX may split
		 * one text run into several calls.
		 */
		StringBuffer mCurrElemValue = new StringBuffer();
		/**
		 * Counts the required components seen; closing the root element demands exactly 2.
		 */
		int mReqElemCnt;
		
		@Override
		public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts)
			throws SAXException {
			// mLevel is the depth before this element opens: 0 is the root, 1 is a component, and
			// 2 or more is a value element inside a component.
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
			}
			else {
				// Enumerated and boolean values arrive as a nested element whose name is the
				// value, so the local name is what gets decoded; the other components take their
				// value from text instead.
				try {
						switch (mCurrElemID) {
							case _OPERATIONMODE:
								operationMode = new Greeting_operationMode();
					operationMode.decodeXER (localName, null);
					break;
							case _SENDOPERATIONREPLIES:
								sendOperationReplies = new Asn1Boolean();
					sendOperationReplies.decodeXER (localName, null);
					break;
							case _CANSENDCLIENTKEEPALIVE:
								canSendClientKeepAlive = new Asn1Boolean();
					canSendClientKeepAlive.decodeXER (localName, null);
					break;
							case _CANRECEIVESERVERKEEPALIVE:
								canReceiveServerKeepAlive = new Asn1Boolean();
					canReceiveServerKeepAlive.decodeXER (localName, null);
					break;
							case _SUPPORTAUTH:
								supportAuth = new Asn1Boolean();
					supportAuth.decodeXER (localName, null);
					break;
						}
				}
				catch (Asn1Exception e) {
					throw new SAXException (e.getMessage ());
				}

				// State 3 stops characters from appending any more text for this component.
				mCurrState = 3;
			}
			mLevel++;
		}

		@Override
		public void characters(char[] ch, int start, int length)
			throws SAXException {
			// Text counts only after a component has opened (mLevel is already 2 or more) and
			// before it is finished. Text between components, at level 1, is dropped.
			if ((mCurrState == 1 ||
				mCurrState == 2) &&
				mLevel >= 2) {
				// Only the three text-valued components collect characters; for the others, the
				// state stays at 1.
				switch (mCurrElemID) {
					case _CLIENTNAME:
					case _VERSIONSTRING:
					case _KEEPALIVEINTERVAL:
						mCurrState = 2;
						mCurrElemValue.append (ch, start, length);
						break;
				}
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
				
			// Closing the root checks that both required components appeared.
			if (--mLevel == 0) {
				if (mReqElemCnt != 2)
					throw new SAXException ("missing required fields");
			}
			else if (mLevel == 1) {
				// State 2 means text was collected. A component whose element held no text leaves
				// its field unset, although getElementID has already counted it.
				if (mCurrState == 2) {
					try {
						switch (mCurrElemID) {
							case _CLIENTNAME:
								clientName = new Asn1UTF8String();
								clientName.decodeXER (mCurrElemValue.toString(), null);
								break;
							case _VERSIONSTRING:
								versionString= new Asn1UTF8String();
								versionString.decodeXER (mCurrElemValue.toString(), null);
								break;
							case _KEEPALIVEINTERVAL:
								keepAliveInterval= new Asn1Integer();
								keepAliveInterval.decodeXER (mCurrElemValue.toString(), null);
								break;
						}
					}
					catch (Asn1Exception e) {
						throw new SAXException (e.getMessage ());
					}
				}

				mCurrState = 3;
			}
		}
		/**
		 * Finds the component's index by scanning forward from the previous component's ID, which
		 * is the index just past that component, and stops at the first required entry that does
		 * not match; this keeps schema order and rejects repeats. Example: after versionString (ID
		 * 2) the scan starts at i = 2, where 'supportAuth' matches at i = 7 and yields 8, while a
		 * second 'clientName' passes only optional entries and yields -1.
		 */
		protected int getElementID (String namespaceURI, String localName,
			String qName) {
			Asn1XerElemInfo[] elemInfoArray = {
				new Asn1XerElemInfo ("clientName", false),
				new Asn1XerElemInfo ("versionString", false),
				new Asn1XerElemInfo ("operationMode", true),
				new Asn1XerElemInfo ("keepAliveInterval", true),
				new Asn1XerElemInfo ("sendOperationReplies", true),
				new Asn1XerElemInfo ("canSendClientKeepAlive", true),
				new Asn1XerElemInfo ("canReceiveServerKeepAlive", true),
				new Asn1XerElemInfo ("supportAuth", true)
			};

			for (int i = mCurrElemID; i < 8; i++) {
				if (elemInfoArray [i].equals (localName)) {
					// A required component is counted when it is recognised, before its value is
					// decoded.
					if (!elemInfoArray [i].isOptional ())
						mReqElemCnt++;
					return i + 1;
				}
				else if (!elemInfoArray [i].isOptional ())
					break;
			}
			return -1;
		}

		SaxHandler() {
		}

		/**
		 * Resets the outer Greeting's fields, because the handler writes straight into the object
		 * being decoded. It also clears the required-component count, and the defaults match those
		 * in Greeting.init.
		 */
		@Override
		public void init(int level) {
			super.init (level);
			mReqElemCnt = 0;
			clientName = null;
			versionString = null;
			operationMode = null;
			keepAliveInterval = null;
			sendOperationReplies = new Asn1Boolean();
			sendOperationReplies.value = true;
			canSendClientKeepAlive = new Asn1Boolean();
			canSendClientKeepAlive.value = false;
			canReceiveServerKeepAlive = new Asn1Boolean();
			canReceiveServerKeepAlive.value = false;
			supportAuth = null;
			extElem1 = null;
		}
	}
	
	/**
	 * Checked only for the root element; the comparison is case-sensitive.
	 */
	public boolean matchTypeName(String typeName) {
		return (typeName.equals ("Greeting"));
	}

	/**
	 * Transient, so a serialized Greeting carries no parser state. It is built on first use and
	 * shared by every XML decode of this instance.
	 */
	private transient Asn1XerSaxHandler mSaxHandler = null;
	public Asn1XerSaxHandler getSaxHandler () {
		if (mSaxHandler == null)
			mSaxHandler = (Asn1XerSaxHandler) new SaxHandler ();
		// init(0) runs on every call, so each parse starts at depth 0 with a cleared count and
		// default fields.
		mSaxHandler.init (0);
		return mSaxHandler;
	}
	
	/**
	 * Writes the components as child elements in schema order. elemName lets a container choose
	 * the element name, and it defaults to Greeting.
	 */
	public void encode(Asn1XerEncoder buffer, String elemName)
		throws Asn1Exception, IOException {
		if (elemName == null)
			elemName = "Greeting";
		buffer.encodeStartElement (elemName);
        buffer.incrLevel ();
			clientName.encode (buffer, "clientName");
			versionString.encode (buffer, "versionString");

		if (operationMode != null)
			operationMode.encode (buffer, "operationMode");

		if (keepAliveInterval != null)
			keepAliveInterval.encode (buffer, "keepAliveInterval");

		// A flag is written only when it does not compare equal to its default, and decoding the
		// output restores the default through SaxHandler.init.
		if (!sendOperationReplies.equals (true))
			sendOperationReplies.encode (buffer, "sendOperationReplies");

		if (!canSendClientKeepAlive.equals (false))
			canSendClientKeepAlive.encode (buffer, "canSendClientKeepAlive");

		if (!canReceiveServerKeepAlive.equals (false))
			canReceiveServerKeepAlive.encode (buffer, "canReceiveServerKeepAlive");

		if (supportAuth != null)
			supportAuth.encode (buffer, "supportAuth");
		
		if (extElem1 != null) {
		 
		}
		buffer.decrLevel ();
		buffer.encodeEndElement (elemName);
	}

	/**
	 * Writes an indented dump wrapped in braces, with each present component one level deeper;
	 * absent components are skipped rather than shown as null.
	 */
	@Override
	public void print(PrintStream _out, String _varName, int _level) {
		indent (_out, _level);
        _out.println (_varName + " {");

		if (clientName != null)
            clientName.print (_out, "clientName", _level + 1);

		if (versionString != null)
            versionString.print (_out, "versionString", _level + 1);

		if (operationMode != null)
            operationMode.print (_out, "operationMode", _level + 1);

		if (keepAliveInterval != null)
            keepAliveInterval.print (_out, "keepAliveInterval", _level + 1);

		if (sendOperationReplies != null)
            sendOperationReplies.print (_out, "sendOperationReplies", _level + 1);

		if (canSendClientKeepAlive != null)
            canSendClientKeepAlive.print (_out, "canSendClientKeepAlive", _level + 1);

		if (canReceiveServerKeepAlive != null)
            canReceiveServerKeepAlive.print (_out, "canReceiveServerKeepAlive", _level + 1);

		if (supportAuth != null)
            supportAuth.print (_out, "supportAuth", _level + 1);
		
		if (extElem1 != null) {
			extElem1.print (_out, "extElem1", _level + 1);
		}
        indent (_out, _level);
        _out.println ("}");
	}
}
