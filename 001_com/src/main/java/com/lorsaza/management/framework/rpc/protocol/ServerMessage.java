/*
 * Holds one server-to-client protocol message as an ASN.1 choice among six alternatives (greeting
 * reply, farewell, operation result, notification, keep-alive, challenge), plus an extension slot
 * for unknown alternatives. The same selected element travels through the three codecs: BER decode
 * picks the alternative from a context-specific tag and BER encode writes that tag back, while XML
 * is read through the nested SAX handler and written through an XER encoder. The choice number
 * (choiceID) set by setElement drives every switch, so a message must have an alternative set
 * before any encode or print call. A single lazily built SAX handler per message instance carries
 * the XML parse state.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Choice;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidChoiceOptionException;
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

public class ServerMessage extends Asn1Choice {

	private static final long serialVersionUID = 4544672637067867969L;

	/**
	 * Choice numbers 1 to 6 map to BER context tags 0 to 5 in decode and encode (number minus
	 * one); number 7 holds any alternative this class does not know.
	 */
	public static final byte _GREETINGREPLY = 1;

	public static final byte _FAREWELL = 2;

	public static final byte _OPERATIONRESULT = 3;

	public static final byte _NOTIFICATION = 4;

	public static final byte _KEEPALIVE = 5;

	public static final byte _CHALLENGE = 6;

	public static final byte _EXTELEM1 = 7;

	/* Asn1Choice derived classes */
	public ServerMessage() {
		super();
	} /* ServerMessage() */

	/**
	 * Selects the alternative directly; choiceId_ should match the element's type, because encode
	 * casts the element by this number.
	 */
	public ServerMessage(byte choiceId_, Asn1Type element_) {
		setElement(choiceId_, element_);
	} /* ServerMessage() */

	/**
	 * Yields the XML element name of the current alternative; the extension yields "..." and any
	 * unset or unknown choice yields "UNDEFINED".
	 */
	public String getElemName() {
		String elemName = "UNDEFINED";
		switch (choiceID) {
		case 1:
			elemName = "greetingReply";
			break;
		case 2:
			elemName = "farewell";
			break;
		case 3:
			elemName = "operationResult";
			break;
		case 4:
			elemName = "notification";
			break;
		case 5:
			elemName = "keepAlive";
			break;
		case 6:
			elemName = "challenge";
			break;
		case 7:
			elemName = "...";
			break;
		}
		return elemName;
	} /* getElemName() */

	public void set_greetingReply(GreetingReply value) {
		setElement(_GREETINGREPLY, value);
	} /* set_greetingReply() */

	public void set_farewell(Farewell value) {
		setElement(_FAREWELL, value);
	} /* set_farewell() */

	public void set_operationResult(OperationResult value) {
		setElement(_OPERATIONRESULT, value);
	} /* set_operationResult() */

	public void set_notification(Notification value) {
		setElement(_NOTIFICATION, value);
	} /* set_notification() */

	public void set_keepAlive(KeepAlive value) {
		setElement(_KEEPALIVE, value);
	} /* set_keepAlive() */

	public void set_challenge(Challenge value) {
		setElement(_CHALLENGE, value);
	} /* set_challenge() */

	/* Asn1Type derived classes */
	@Override
	public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
			throws Asn1Exception, IOException {
		int llen = implicitLength;

		Asn1Tag tag = new Asn1Tag();
		// Marking before reading the tag lets the extension branch rewind and hand the whole
		// unread tag-length-value to the open type.
		buffer.mark(8);
		int len = buffer.decodeTagAndLength(tag);

		// Context-specific (128), constructed (32) tags; a length of -9999 marks indefinite-length encoding
		if (tag.equals((short) 128, (short) 32, 0)) {
			GreetingReply greetingReply = new GreetingReply();
			setElement(_GREETINGREPLY, greetingReply);
			// The alternative decodes its contents implicitly with the length taken from the outer
			// tag, because the context tag replaces its own.
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) {
				// With indefinite length, the end-of-contents marker that closes the context tag
				// still has to be consumed here, or the next read would start on it.
				matchTag(buffer, Asn1Tag.EOC);
			}
		} else if (tag.equals((short) 128, (short) 32, 1)) {
			Farewell farewell = new Farewell();
			setElement(_FAREWELL, farewell);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) {
				matchTag(buffer, Asn1Tag.EOC);
			}
		} else if (tag.equals((short) 128, (short) 32, 2)) {
			OperationResult operationResult = new OperationResult();
			setElement(_OPERATIONRESULT, operationResult);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) {
				matchTag(buffer, Asn1Tag.EOC);
			}
		} else if (tag.equals((short) 128, (short) 32, 3)) {
			Notification notification = new Notification();
			setElement(_NOTIFICATION, notification);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) {
				matchTag(buffer, Asn1Tag.EOC);
			}
		} else if (tag.equals((short) 128, (short) 32, 4)) {
			KeepAlive keepAlive = new KeepAlive();
			setElement(_KEEPALIVE, keepAlive);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) {
				matchTag(buffer, Asn1Tag.EOC);
			}
		} else if (tag.equals((short) 128, (short) 32, 5)) {
			Challenge challenge = new Challenge();
			setElement(_CHALLENGE, challenge);
			element.decode(buffer, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH) {
				matchTag(buffer, Asn1Tag.EOC);
			}
		}

		else {
			// An unrecognised tag, such as a context tag 6 from a newer peer, is not rejected: the
			// buffer returns to the mark and the full element is stored as an opaque open type
			// under choice 7.
			buffer.reset();

			setElement(_EXTELEM1, new Asn1OpenType());
			element.decode(buffer, true, 0);
		}
	} /* decode() */

	/**
	 * Returns the total byte count written, content plus tag and length header.
	 */
	public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
		int len, encodedLength = 0;

		switch (choiceID) {
		case 1:
			GreetingReply greetingReply = (GreetingReply) getElement();
			// The content is encoded first because its length len is needed to build the tag and
			// length header that precedes it.
			len = greetingReply.encode(buffer, false);
			encodedLength += len;
			// For example, a 10-byte greeting reply yields 10 plus the header bytes that
			// encodeTagAndLength reports for context tag 0.
			encodedLength += buffer.encodeTagAndLength((short) 128, (short) 32, 0, len);
			break;

		case 2:
			Farewell farewell = (Farewell) getElement();
			len = farewell.encode(buffer, false);
			encodedLength += len;
			encodedLength += buffer.encodeTagAndLength((short) 128, (short) 32, 1, len);
			break;

		case 3:
			OperationResult operationResult = (OperationResult) getElement();
			len = operationResult.encode(buffer, false);
			encodedLength += len;
			encodedLength += buffer.encodeTagAndLength((short) 128, (short) 32, 2, len);
			break;

		case 4:
			Notification notification = (Notification) getElement();
			len = notification.encode(buffer, false);
			encodedLength += len;
			encodedLength += buffer.encodeTagAndLength((short) 128, (short) 32, 3, len);
			break;

		case 5:
			KeepAlive keepAlive = (KeepAlive) getElement();
			len = keepAlive.encode(buffer, false);
			encodedLength += len;
			encodedLength += buffer.encodeTagAndLength((short) 128, (short) 32, 4, len);
			break;

		case 6:
			Challenge challenge = (Challenge) getElement();
			len = challenge.encode(buffer, false);
			encodedLength += len;
			encodedLength += buffer.encodeTagAndLength((short) 128, (short) 32, 5, len);
			break;

		case 7:
			Asn1XerOpenType extElem1 = (Asn1XerOpenType) getElement();
			// The extension keeps its complete original encoding, so no extra tag is added around
			// it.
			len = extElem1.encode(buffer, false);
			encodedLength += len;
			break;

		default:
			// Reached when no alternative has been set, for instance on a message built with the
			// no-argument constructor.
			throw new Asn1InvalidChoiceOptionException();
		}

		return encodedLength;
	} /* encode() */

	/* SAX Support */
	public void decode(Object readerObject, String xmlURI) throws Asn1Exception, IOException {
		// A SAX parse error is turned into an Asn1Exception whose message holds the exception's
		// printed stack trace, so callers only handle ASN.1 and IO exceptions.
		XMLReader reader = (XMLReader) readerObject;
		try {
			SaxHandler saxHandler = (SaxHandler) getSaxHandler();
			reader.setContentHandler(saxHandler);
			reader.setErrorHandler(saxHandler);
			reader.parse(new InputSource(xmlURI));
		} catch (SAXException x) {
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			x.printStackTrace(new java.io.PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	} /* decode() */

	public void decode(Object readerObject, java.io.InputStream inputStream)
			throws Asn1Exception, IOException {
		XMLReader reader = (XMLReader) readerObject;
		try {
			SaxHandler saxHandler = (SaxHandler) getSaxHandler();
			reader.setContentHandler(saxHandler);
			reader.setErrorHandler(saxHandler);
			reader.parse(new InputSource(inputStream));
		} catch (SAXException x) {
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			x.printStackTrace(new java.io.PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	} /* decode() */

	/**
	 * Unlike the two overloads above, this one lets SAXException reach the caller unchanged.
	 */
	public void decode(XMLReader reader, InputSource inputSource)
			throws Asn1Exception, IOException, SAXException {
		SaxHandler saxHandler = (SaxHandler) getSaxHandler();
		reader.setContentHandler(saxHandler);
		reader.setErrorHandler(saxHandler);
		reader.parse(inputSource);
	} /* decode() */

	public boolean matchTypeName(String typeName) {
		// Used by the SAX handler to check that the XML root element is named ServerMessage.
		return typeName.equals("ServerMessage");
	}

	/**
	 * Tracks nesting depth in mLevel: depth 0 is the ServerMessage root, depth 1 names the chosen
	 * alternative, and deeper events are forwarded to that alternative's own handler in
	 * mElemSaxHandler.
	 */
	public class SaxHandler extends Asn1XerSaxHandler {

		Asn1XerSaxHandler mElemSaxHandler = null;

		SaxHandler() {
			super();
		} /* SaxHandler() */

		@Override
		public void startElement(String namespaceURI, String localName, String qName,
				Attributes atts) throws org.xml.sax.SAXException {
			if (mLevel == 0) {
				if (!matchTypeName(localName)) {
					throw new org.xml.sax.SAXException("unexpected tag: " + localName);
				}
			} else if (mLevel == 1) {
				// Each alternative is created and attached to the message as soon as its start tag
				// appears, so parsed content fills the object held by this message.
				mCurrState = 1;
				mCurrElemID = getElementID(namespaceURI, localName, qName);

				// Only the six named alternatives are accepted in XML; the extension choice cannot
				// be produced this way, so any other name fails the parse.
				if (mCurrElemID == -1) {
					throw new org.xml.sax.SAXException("unexpected tag: " + localName);
				}

				switch (mCurrElemID) {
				case 1:
					GreetingReply greetingReply = new GreetingReply();
					set_greetingReply(greetingReply);
					// The child handler starts at level 1 because this handler has already
					// consumed the alternative's own start tag.
					mElemSaxHandler = greetingReply.getSaxHandler();
					((Asn1XerSaxHandler) mElemSaxHandler).init(1);
					break;

				case 2:
					Farewell farewell = new Farewell();
					set_farewell(farewell);
					mElemSaxHandler = farewell.getSaxHandler();
					((Asn1XerSaxHandler) mElemSaxHandler).init(1);
					break;

				case 3:
					OperationResult operationResult = new OperationResult();
					set_operationResult(operationResult);
					mElemSaxHandler = operationResult.getSaxHandler();
					((Asn1XerSaxHandler) mElemSaxHandler).init(1);
					break;

				case 4:
					Notification notification = new Notification();
					set_notification(notification);
					mElemSaxHandler = notification.getSaxHandler();
					((Asn1XerSaxHandler) mElemSaxHandler).init(1);
					break;

				case 5:
					KeepAlive keepAlive = new KeepAlive();
					set_keepAlive(keepAlive);
					mElemSaxHandler = keepAlive.getSaxHandler();
					((Asn1XerSaxHandler) mElemSaxHandler).init(1);
					break;

				case 6:
					Challenge challenge = new Challenge();
					set_challenge(challenge);
					mElemSaxHandler = challenge.getSaxHandler();
					((Asn1XerSaxHandler) mElemSaxHandler).init(1);
					break;
				}
			} else if (mElemSaxHandler != null) {
				mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
			}
			// Depth grows after dispatch, so each check above sees the depth of the element being
			// opened.
			mLevel++;
		} /* startElement() */

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text is only forwarded while an alternative is open and below the root; text
			// directly inside ServerMessage is ignored.
			if ((mCurrState == 1) || (mCurrState == 2)) {
				if ((mLevel >= 2) && (mElemSaxHandler != null)) {
					mElemSaxHandler.characters(ch, start, length);
				}
			}
		} /* characters() */

		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws org.xml.sax.SAXException {
			// Decrementing first makes mLevel equal the depth of the element being closed,
			// matching startElement's numbering.
			mLevel--;
			if (mLevel != 0) {
				if (mLevel == 1) {
					if (mElemSaxHandler != null) {
						// Closing the alternative's tag requires its handler to report a complete
						// value; a partial alternative ends the parse with an error.
						if (!mElemSaxHandler.isComplete()) {
							throw new org.xml.sax.SAXException("child endElement not complete");
						}
						mElemSaxHandler.endElement(namespaceURI, localName, qName);
						// Dropping the child handler stops later events from reaching it; state 3
						// marks the choice as done.
						mElemSaxHandler = null;
					}
					mCurrState = 3;
				} else if (mElemSaxHandler != null) {
					mElemSaxHandler.endElement(namespaceURI, localName, qName);
				}
			}
		} /* endElement() */

		/**
		 * Returns the choice number for an element name, position plus one, so "keepAlive" at
		 * index 4 gives 5, which is _KEEPALIVE; unknown names give -1.
		 */
		protected int getElementID(String namespaceURI, String localName, String qName) {

			Asn1XerElemInfo elemInfoArray[] = {
					new Asn1XerElemInfo("greetingReply", false), 
					new Asn1XerElemInfo("farewell", false),
					new Asn1XerElemInfo("operationResult", false),
					new Asn1XerElemInfo("notification", false), 
					new Asn1XerElemInfo("keepAlive", false),
					new Asn1XerElemInfo("challenge", false) 
					};
			for (int i = 0; i < 6; i++) {
				if (elemInfoArray[i].equals(localName)) {
					return i + 1;
				}
			}
			return -1;
		} /* getElementID() */

		@Override
		public void init(int level) {
			super.init(level);
			// Clears any child handler left from an earlier parse so a reused handler starts
			// without one.
			mElemSaxHandler = null;
		} /* init() */
	} /* class SaxHandler */

	/**
	 * Transient, so it is not serialized with the message and is rebuilt on first use.
	 */
	transient private Asn1XerSaxHandler mSaxHandler = null;

	/**
	 * Each call resets the one shared handler to level 0, so a fresh parse starts at the root; two
	 * parses into the same message cannot run at once.
	 */
	public Asn1XerSaxHandler getSaxHandler() {
		if (mSaxHandler == null) {
			mSaxHandler = new SaxHandler();
		}
		mSaxHandler.init(0);
		return mSaxHandler;
	} /* getSaxHandler() */

	public void encode(Asn1XerEncoder buffer, String elemName)
			throws Asn1Exception, IOException {
		// A null name falls back to the type name, while an empty name writes the alternative
		// without a wrapping element.
		if (elemName == null) {
			elemName = "ServerMessage";
		}
		if (elemName.length() > 0) {
			buffer.encodeStartElement(elemName);
			buffer.incrLevel();
		}

		switch (choiceID) {
		case 1:
			GreetingReply greetingReply = (GreetingReply) getElement();
			// The alternative is written inside the wrapper under its own element name, which is
			// the name getElementID recognises on input.
			greetingReply.encode(buffer, "greetingReply");
			break;

		case 2:
			Farewell farewell = (Farewell) getElement();
			farewell.encode(buffer, "farewell");
			break;

		case 3:
			OperationResult operationResult = (OperationResult) getElement();
			operationResult.encode(buffer, "operationResult");
			break;

		case 4:
			Notification notification = (Notification) getElement();
			notification.encode(buffer, "notification");
			break;

		case 5:
			KeepAlive keepAlive = (KeepAlive) getElement();
			keepAlive.encode(buffer, "keepAlive");
			break;

		case 6:
			Challenge challenge = (Challenge) getElement();
			challenge.encode(buffer, "challenge");
			break;

		case 7:
			Asn1XerOpenType extElem1 = (Asn1XerOpenType) getElement();
			break;

		default:
			throw new Asn1InvalidChoiceOptionException();
		}

		// Closes the wrapper opened above, under the same empty-name condition, so start and end
		// tags stay paired.
		if (elemName.length() > 0) {
			buffer.decrLevel();
			buffer.encodeEndElement(elemName);
		}
	} /* encode() */

	/* Printable Support */
	@Override
	public void print(java.io.PrintStream _out, String _varName, int _level) {
		indent(_out, _level);
		_out.println(_varName + " {");

		// With no alternative set, only the empty braces are printed.
		if (element != null) {
			element.print(_out, getElemName(), _level + 1);
		}

		indent(_out, _level);
		_out.println("}");
	} /* print() */
}
