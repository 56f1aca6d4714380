/*
 * Maps a choice among six protocol operations, plus an unrecognised extension, to and from BER
 * bytes and XML. The selected alternative lives in the inherited choiceID/element pair: the typed
 * setters and both decoders fill it, and both encoders, getElemName and print read it back. BER
 * decoding chooses the alternative from the leading context tag. XML decoding runs the nested
 * SaxHandler, which hands each alternative's body to that alternative's own handler. One
 * SaxHandler is cached per instance and reset on every getSaxHandler call, so a single instance
 * should not run two XML parses at once.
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

public class Operation_operation extends Asn1Choice {

	private static final long serialVersionUID = -6465683739571111596L;

	// CONSTANTS
	public static final byte _INVOKE = (byte) 1;
	public static final byte _GETATTRIBUTE = (byte) 2;
	public static final byte _SETATTRIBUTE = (byte) 3;
	public static final byte _GETNOTIFICATIONS = (byte) 4;
	public static final byte _DONTGETNOTIFICATIONS = (byte) 5;
	public static final byte _PROPRIETARY = (byte) 6;
	/**
	 * _EXTELEM1 is set only by BER decoding of an unrecognised tag; the XML handler's getElementID
	 * never returns it.
	 */
	public static final byte _EXTELEM1 = (byte) 7;

	public Operation_operation() {
	}

	/**
	 * Builds a choice already holding the given alternative; choiceId_ should be one of the
	 * constants above so that the encoders and getElemName recognise it.
	 */
	public Operation_operation(byte choiceId_, Asn1Type element_) {
		super();
		setElement(choiceId_, element_);
	}

	/**
	 * Returns the XML element name of the current alternative, which print also uses as the label;
	 * any choiceID outside 1 to 7, including a choice never set, yields "UNDEFINED".
	 */
	public String getElemName() {
		switch (choiceID) {
		case _INVOKE:
			{
				return "invoke";
			}
		case _GETATTRIBUTE:
			{
				return "getAttribute";
			}

		   case _SETATTRIBUTE:
			{
				return "setAttribute";
			}

		   case _GETNOTIFICATIONS:
			{
				return "getNotifications";
			}


		   case _DONTGETNOTIFICATIONS:
			{
				return "dontGetNotifications";
			}

		   case _PROPRIETARY:
			{
				return "proprietary";
			}

		   case _EXTELEM1:
			{
				return "...";
			}

		default:
			return "UNDEFINED";
		}
	}

	/**
	 * Sets the element for alternative 'invoke'
	 *
	 * @param value The value to set the element to.
	 */

	public void set_invoke(Invoke value) {
		setElement(_INVOKE, value);
	}

	public void set_getAttribute(GetAttribute value) {
		setElement(_GETATTRIBUTE, value);
	}

	public void set_setAttribute(SetAttribute value) {
		setElement(_SETATTRIBUTE, value);
	}

	public void set_getNotifications(GetNotifications value) {
		setElement(_GETNOTIFICATIONS, value);
	}

	public void set_dontGetNotifications(DontGetNotifications value) {
		setElement(_DONTGETNOTIFICATIONS, value);
	}

	public void set_proprietary(Asn1OctetString value) {
		setElement(_PROPRIETARY, value);
	}

	/**
	 * Reads one tag and length, then creates the matching alternative and decodes its contents
	 * implicitly with that length; explicit and implicitLength are not used because a choice
	 * carries no tag of its own.
	 */
	public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
		int contentLength = implicitLength;

		Asn1Tag tag = new Asn1Tag();

		// Marks the position before the tag so that the fallback branch can rewind and hand the
		// whole tag-length-value to the open type.
		buffer.mark(8);
		int len = buffer.decodeTagAndLength(tag);

		// Class 128 is context-specific and 32 is the constructed flag, so [0] constructed arrives
		// as the single byte 0x80|0x20|0 = 0xA0.
		if (tag.equals((short) 128, (short) 32, 0)) {
			Invoke element = new Invoke();
			setElement(_INVOKE, element);
			element.decode(buffer, false, len);
			// An indefinite-length alternative is closed by an end-of-contents marker, which must
			// be consumed here or the next read would start on it.
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
		} else if (tag.equals((short) 128, (short) 32, 1)) {
			GetAttribute element = new GetAttribute();
			setElement(_GETATTRIBUTE, element);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
		} else if (tag.equals((short) 128, (short) 32, 2)) {
			SetAttribute element = new SetAttribute();
			setElement(_SETATTRIBUTE, element);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
		} else if (tag.equals((short) 128, (short) 32, 3)) {
			GetNotifications element = new GetNotifications();
			setElement(_GETNOTIFICATIONS, element);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
		} else if (tag.equals((short) 128, (short) 32, 4)) {
			DontGetNotifications element = new DontGetNotifications();
			setElement(_DONTGETNOTIFICATIONS, element);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);
		} else if (tag.equals((short) 128, (short) 0, 5)) {
			Asn1OctetString element = new Asn1OctetString();
			setElement(_PROPRIETARY, element);
			element.decode(buffer, false, len);
		} else {
			// Unknown tag: rewind and decode as extension open type
			buffer.reset();
			setElement(_EXTELEM1, new Asn1OpenType());
			// This decodes the inherited element field just set above; explicit true makes the
			// open type read the tag itself, which is why the buffer was rewound.
			element.decode(buffer, true, 0);
		}
	}

	/**
	 * Returns the total byte count written, contents plus tag and length, so a parent can add it
	 * to its own length.
	 */
	public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
		int total = 0;

		switch (choiceID) {
		
		case _INVOKE:
			{
				Invoke element = (Invoke)getElement();
				// Contents are encoded before their tag and length because the buffer fills from
				// the end; the header is then placed in front using len.
				int len = element.encode(buffer, false);
				total += len;
				total += buffer.encodeTagAndLength((short) 128, (short) 32, 0, len);
				break;
			}
		case _GETATTRIBUTE:
			{
				GetAttribute element = (GetAttribute)getElement();
				int len = element.encode(buffer, false);
				total += len;
				total += buffer.encodeTagAndLength((short) 128, (short) 32, 1, len);
				break;
			}

		case _SETATTRIBUTE:
		{
			SetAttribute element = (SetAttribute)getElement();
			int len = element.encode(buffer, false);
			total += len;
			total += buffer.encodeTagAndLength((short) 128, (short) 32, 2, len);
			break;
		}

		case _GETNOTIFICATIONS:
		{
			GetNotifications element = (GetNotifications)getElement();
			int len = element.encode(buffer, false);
			total += len;
			total += buffer.encodeTagAndLength((short) 128, (short) 32, 3, len);
			break;
		}

		case _DONTGETNOTIFICATIONS:
		{
			DontGetNotifications element = (DontGetNotifications)getElement();
			int len = element.encode(buffer, false);
			total += len;
			total += buffer.encodeTagAndLength((short) 128, (short) 32, 4, len);
			break;
		}

		case _PROPRIETARY:
		{
			Asn1OctetString element = (Asn1OctetString)getElement();
			int len = element.encode(buffer, false);
			total += len;
			total += buffer.encodeTagAndLength((short) 128, (short) 0, 5, len);
			break;
		}

		case _EXTELEM1:
		{
			Asn1XerOpenType element = (Asn1XerOpenType)(Object)getElement();
			// No tag is added here because an open type's bytes already include their own tag.
			int len = element.encode(buffer, false);
			total += len;
			break;
		}
		// Reached when no alternative has been chosen, so an empty choice cannot be encoded.
		default:
			throw new Asn1InvalidChoiceOptionException();
		}

		return total;
	}

	/**
	 * Parses the XML at xmlURI through the cached handler; the handler fills this object as events
	 * arrive.
	 */
	public void decode(Object readerObj, String xmlURI) throws Asn1Exception, IOException {
		XMLReader reader = (XMLReader)readerObj;
		try {
			SaxHandler saxHandler = (SaxHandler)getSaxHandler();
			reader.setContentHandler(saxHandler);
			reader.setErrorHandler(saxHandler);
			reader.parse(new InputSource(xmlURI));
		} catch (SAXException x) {
			// The SAX stack trace becomes the message text, so the parser's location details
			// survive in the Asn1Exception.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	}

	public void decode(Object readerObj, InputStream inputStream) throws Asn1Exception, IOException {
		XMLReader reader = (XMLReader)readerObj;
		try {
			SaxHandler saxHandler = (SaxHandler)getSaxHandler();
			reader.setContentHandler(saxHandler);
			reader.setErrorHandler(saxHandler);
			reader.parse(new InputSource(inputStream));
		} catch (SAXException x) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	}

	/**
	 * Checked against the outermost XML element, so the XML wrapper must be named "CHOICE".
	 */
	public boolean matchTypeName(String typeName) {
		return typeName.equals("CHOICE");
	}

	/**
	 * Tracks depth in mLevel: level 0 is the CHOICE wrapper, level 1 names the alternative, and
	 * anything deeper belongs to that alternative and is forwarded to its handler.
	 */
	public class SaxHandler extends Asn1XerSaxHandler {
		/**
		 * Handler of the alternative now being read; it stays null for proprietary, whose text is
		 * gathered here instead.
		 */
		Asn1XerSaxHandler mElemSaxHandler = null;
		/**
		 * Gathers the proprietary text, which may arrive split across several characters calls.
		 */
		StringBuffer mCurrElemValue = new StringBuffer();

		SaxHandler() {
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if (mLevel == 0) {
				if (!matchTypeName(localName)) throw new SAXException("unexpected tag: " + localName);
			} else if (mLevel == 1) {
				// State 1 means an alternative element has opened but no text has been kept yet.
				mCurrState = 1;
				mCurrElemID = getElementID(namespaceURI, localName, qName);
				if (mCurrElemID == -1) throw new SAXException("unexpected tag: " + localName);
				// Clears text left from an earlier alternative so that values never run together.
				mCurrElemValue.setLength(0);
				switch (mCurrElemID) {
				case _INVOKE:
					{
						Invoke element = new Invoke();
						set_invoke(element);
						mElemSaxHandler = element.getSaxHandler();
						// The child starts at level 1 because its opening element was consumed
						// here and is never forwarded, so it behaves as if already inside its own
						// element.
						mElemSaxHandler.init(1);
						break;
					}

				case _GETATTRIBUTE:
				{
					GetAttribute element = new GetAttribute();
					set_getAttribute(element);
					mElemSaxHandler = element.getSaxHandler();
					mElemSaxHandler.init(1);
					break;
				}

				case _SETATTRIBUTE:
				{
					SetAttribute element = new SetAttribute();
					set_setAttribute(element);
					mElemSaxHandler = element.getSaxHandler();
					mElemSaxHandler.init(1);
					break;
				}

				case _GETNOTIFICATIONS:
				{
					GetNotifications element = new GetNotifications();
					set_getNotifications(element);
					mElemSaxHandler = element.getSaxHandler();
					mElemSaxHandler.init(1);
					break;
				}

				case _DONTGETNOTIFICATIONS:
				{
					DontGetNotifications element = new DontGetNotifications();
					set_dontGetNotifications(element);
					mElemSaxHandler = element.getSaxHandler();
					mElemSaxHandler.init(1);
					break;
				}

				// No handler is created; the octet string is built in endElement from the gathered
				// text.
				case _PROPRIETARY:
				{
					break;
				}

				case _EXTELEM1:
				{
					break;
				}
				}
			} else if (mElemSaxHandler != null) mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
			// Depth rises after dispatch, so tests above see the depth of the parent.
			++mLevel;
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			// mLevel of 2 or more means the text lies inside an alternative element; text directly
			// in the wrapper is ignored.
			if ((mCurrState == 1 || mCurrState == 2)	&& mLevel >= 2) {
				if (mElemSaxHandler != null)
					mElemSaxHandler.characters(ch, start, length);
				else if (mCurrElemID == _PROPRIETARY) {
					mCurrState = 2;
					mCurrElemValue.append(ch, start, length);
				}
			}
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Lowered first so that mLevel equals its value at the matching startElement.
			--mLevel;
			if (mLevel == 0) {
			} else if (mLevel == 1) {
				// State 2 is reached only once proprietary text has arrived, so an empty
				// proprietary element leaves no alternative set.
				if (mCurrState == 2) {
					try {
						switch (mCurrElemID) {
						
						case _PROPRIETARY:
							{
								Asn1OctetString element = new Asn1OctetString();
								set_proprietary(element);
								element.decodeXER(mCurrElemValue.toString(), null);
								break;
							}
						}
					} catch (Asn1Exception e) {
						throw new SAXException(e.getMessage());
					}
				}
				if (mElemSaxHandler != null) {
					// A child still mid-value at its closing tag means the alternative's XML was
					// cut short, and parsing stops.
					if (!mElemSaxHandler.isComplete()) throw new SAXException("child endElement not complete");
					mElemSaxHandler.endElement(namespaceURI, localName, qName);
					mElemSaxHandler = null;
				}
				// State 3 marks the alternative as finished.
				mCurrState = 3;
			} else {
				if (mElemSaxHandler != null) mElemSaxHandler.endElement(namespaceURI, localName, qName);
			}
		}

		/**
		 * Maps an element name to its choice constant by position; for example "setAttribute" sits
		 * at index 2 and returns 3, which is _SETATTRIBUTE.
		 */
		protected int getElementID(String namespaceURI, String localName, String qName) {
			Asn1XerElemInfo[] elemInfoArray = { 
					new Asn1XerElemInfo("invoke", false), 
					new Asn1XerElemInfo("getAttribute", false),
				    new Asn1XerElemInfo("setAttribute", false),
				    new Asn1XerElemInfo("getNotifications", false),
				    new Asn1XerElemInfo("dontGetNotifications", false),
				    new Asn1XerElemInfo("proprietary", false) };

			// Only the six named alternatives are searched, so any other name, including "...",
			// returns -1.
			for (int i = 0; i < 6; i++) {
				if (elemInfoArray[i].equals(localName)) return i + 1;
			}
			return -1;
		}

		/**
		 * Clears the child handler as well, so a reused handler does not forward events to an
		 * alternative from a previous parse.
		 */
		public void init(int level) {
			super.init(level);
			mElemSaxHandler = null;
		}
	}

	/**
	 * Transient, so the handler is not serialised and is rebuilt on first use after
	 * deserialisation.
	 */
	private transient Asn1XerSaxHandler mSaxHandler = null;

	/**
	 * Creates the handler once and resets it to level 0 each time, so every parse starts fresh
	 * with this same instance.
	 */
	public Asn1XerSaxHandler getSaxHandler() {
		if (mSaxHandler == null) {
			mSaxHandler = new SaxHandler();
		}
		mSaxHandler.init(0);
		return mSaxHandler;
	}

	/**
	 * A null elemName becomes "CHOICE"; each alternative writes its own named element inside that
	 * wrapper.
	 */
	public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
		if (elemName == null) elemName = "CHOICE";
		// An empty elemName omits the wrapper, leaving only the alternative's element.
		if (elemName.length() > 0) {
			buffer.encodeStartElement(elemName);
			buffer.incrLevel();
		}
		switch (choiceID) {
		
		case _INVOKE:
		{
			Invoke element = (Invoke)getElement();
			element.encode(buffer, "invoke");
			break;
		}

		case _GETATTRIBUTE:
		{
			GetAttribute element = (GetAttribute)getElement();
			element.encode(buffer, "getAttribute");
			break;
		}

		case _SETATTRIBUTE:
		{
			SetAttribute element = (SetAttribute)getElement();
			element.encode(buffer, "setAttribute");
			break;
		}

		case _GETNOTIFICATIONS:
		{
			GetNotifications element = (GetNotifications)getElement();
			element.encode(buffer, "getNotifications");
			break;
		}

		case _DONTGETNOTIFICATIONS:
		{
			DontGetNotifications element = (DontGetNotifications)getElement();
			element.encode(buffer, "dontGetNotifications");
			break;
		}

		case _PROPRIETARY:
		{
			Asn1OctetString element = (Asn1OctetString)getElement();
			element.encode(buffer, "proprietary");
			break;
		}

		case _EXTELEM1:
		{
			Asn1XerOpenType element = (Asn1XerOpenType)(Object)getElement();
			break;
		}
		// Thrown when no alternative is set.
		default:
			throw new Asn1InvalidChoiceOptionException();
		}

		if (elemName.length() > 0) {
			buffer.decrLevel();
			buffer.encodeEndElement(elemName);
		}
	}

	/**
	 * Prints the chosen alternative one level deeper, labelled with its element name, between
	 * braces; an unset element prints just the braces.
	 */
	public void print(PrintStream out, String varName, int level) {
		indent(out, level);
		out.println(varName + " {");
		if (element != null) element.print(out, getElemName(), level + 1);
		indent(out, level);
		out.println("}");
	}
}
