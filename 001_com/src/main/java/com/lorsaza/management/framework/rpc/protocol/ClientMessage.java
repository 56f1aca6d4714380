/*
 * Models a client message as a CHOICE of five alternatives plus an extension slot. choiceID and
 * element select the active one. BER decode reads one tag-length, picks the alternative from
 * context tags [0]..[4], and decodes its body implicitly. Unknown tags are rewound and kept whole
 * as an open type. BER encode writes the body and then its tag, and XML encode wraps the
 * alternative in a named element. The inner SAX handler picks the alternative at depth 1 and
 * forwards all deeper events to that alternative's own handler.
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

public class ClientMessage extends Asn1Choice {


	private static final long serialVersionUID = 2231486963365812032L;

	/**
	 * These choice ids run 1..6. The SAX getElementID returns index+1, which matches ids 1..5.
	 */
	public static final byte _GREETING = 1;
	public static final byte _FAREWELL = 2;
	public static final byte _OPERATION = 3;
	public static final byte _KEEPALIVE = 4;
	public static final byte _CHALLENGEREPLY = 5;
	public static final byte _EXTELEM1 = 6;


	public ClientMessage() {

	}

	/**
	 * choiceId should match element's type, because encode casts element by choiceID.
	 */
	public ClientMessage(byte choiceId, Asn1Type element) {
		setElement(choiceId, element);
	}

	/**
	 * Returns the XML and print name of the active alternative, or "UNDEFINED" when no known
	 * choiceID is set.
	 */
	public String getElemName() {
		switch (choiceID) {
			case _GREETING:
				return "greeting";
			case _FAREWELL:
				return "farewell";
			case _OPERATION:
				return "operation";
			case _KEEPALIVE:
				return "keepAlive";
			case _CHALLENGEREPLY:
				return "challengeReply";
			case _EXTELEM1:
				return "...";
			default:
				return "UNDEFINED";
		}
	}

	public void set_greeting(Greeting value) {
		setElement(_GREETING, value);
	}

	public void set_farewell(Farewell value) {
		setElement(_FAREWELL, value);
	}

	public void set_operation(Operation value) {
		setElement(_OPERATION, value);
	}

	public void set_keepAlive(KeepAlive value) {
		setElement(_KEEPALIVE, value);
	}

	public void set_challengeReply(ChallengeReply value) {
		setElement(_CHALLENGEREPLY, value);
	}

	/**
	 * tagLen and __explicit go unused, because a CHOICE carries no tag of its own. The tag read
	 * here belongs to the alternative.
	 */
	public void decode(Asn1BerDecodeBuffer __buf, boolean __explicit, int tagLen) throws Asn1Exception, IOException {

		int llen = tagLen;










		// a length of -9999 marks an indefinite length
		Asn1Tag tag = new Asn1Tag();
		int len;
		// Marks the position before the tag, so the extension branch can rewind and hand over the
		// whole tag-length-value.
		__buf.mark(8);
		len = __buf.decodeTagAndLength(tag);
		// The tags are context-specific and constructed: number 0 is greeting, and numbers 1 to 4
		// follow in the order of the ids.
		if (tag.equals((short)0x80, (short)0x20, 0)) {
			Greeting temp = new Greeting();
			setElement(_GREETING, temp);
			// The body decodes with explicit false and the length already read. For
			// challengeReply, ChallengeReply.decode receives this len as its tagLen.
			element.decode(__buf, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH)
				matchTag(__buf, Asn1Tag.EOC);
		}
		else if (tag.equals((short)0x80, (short)0x20, 1)) {
			Farewell temp = new Farewell();
			setElement(_FAREWELL, temp);
			element.decode(__buf, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH)
				matchTag(__buf, Asn1Tag.EOC);
		}
		else if (tag.equals((short)0x80, (short)0x20, 2)) {
			Operation temp = new Operation();
			setElement(_OPERATION, temp);
			element.decode(__buf, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH)
				matchTag(__buf, Asn1Tag.EOC);
		}
		else if (tag.equals((short)0x80, (short)0x20, 3)) {
			KeepAlive temp = new KeepAlive();
			setElement(_KEEPALIVE, temp);
			element.decode(__buf, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH)
				matchTag(__buf, Asn1Tag.EOC);
		}
		else if (tag.equals((short)0x80, (short)0x20, 4)) {
			ChallengeReply temp = new ChallengeReply();
			setElement(_CHALLENGEREPLY, temp);
			element.decode(__buf, false, len);
			if (len == Asn1Type.INDEFINITE_LENGTH)
				matchTag(__buf, Asn1Tag.EOC);
		}
		else {
			//	extension
			__buf.reset();
			// After the rewind, the open type decodes with explicit true, so it reads the unknown
			// tag itself and keeps the complete encoding.
			setElement(_EXTELEM1, new Asn1OpenType());
			element.decode(__buf, true, 0);
		}
	}

	/**
	 * __explicit is not consulted. Each alternative's body is written first, then its [n] header,
	 * because the buffer fills backwards.
	 */
	public int encode(Asn1BerEncodeBuffer __buf, boolean __explicit) throws Asn1Exception {

		int encodedLength = 0;
		int len;

		switch (choiceID) {

		case _GREETING: {
				Greeting temp = (Greeting)element;
				len = temp.encode(__buf, false);
				encodedLength += len;
				encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x20, 0, len);
			}
			break;

		case _FAREWELL: {
				Farewell temp = (Farewell)element;
				len = temp.encode(__buf, false);
				encodedLength += len;
				encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x20, 1, len);
			}
			break;

		case _OPERATION: {
				Operation temp = (Operation)element;
				len = temp.encode(__buf, false);
				encodedLength += len;
				encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x20, 2, len);
			}
			break;

		case _KEEPALIVE: {
				KeepAlive temp = (KeepAlive)element;
				len = temp.encode(__buf, false);
				encodedLength += len;
				encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x20, 3, len);
			}
			break;

		case _CHALLENGEREPLY: {
				ChallengeReply temp = (ChallengeReply)element;
				len = temp.encode(__buf, false);
				encodedLength += len;
				encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x20, 4, len);
			}
			break;

		// The extension bytes are written as they are, with no tag added, since they already hold
		// their own.
		case _EXTELEM1: {
				Asn1XerOpenType temp = (Asn1XerOpenType)(Object)element;
				len = temp.encode(__buf, false);
				encodedLength += len;
				}
			break;

		// An unset or unknown choiceID cannot be encoded.
		default:
			throw new Asn1InvalidChoiceOptionException();
		}

		return encodedLength;
	}


	public void decode(Object readerObject, String xmlURI) throws Asn1Exception, IOException  {

		XMLReader xr = (XMLReader)readerObject;
		try {
			SaxHandler handler = (SaxHandler)getSaxHandler();
			xr.setContentHandler(handler);
			xr.setErrorHandler(handler);
			xr.parse(new InputSource(xmlURI));
		}
		catch (SAXException x) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	}

	public void decode(Object readerObject, InputStream inputStream) throws Asn1Exception, IOException  {

		XMLReader xr = (XMLReader)readerObject;
		try {
			SaxHandler handler = (SaxHandler)getSaxHandler();
			xr.setContentHandler(handler);
			xr.setErrorHandler(handler);
			xr.parse(new InputSource(inputStream));
		}
		catch (SAXException x) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());
		}
	}

	/**
	 * Unlike the other two XML decoders, this one lets SAXException through unwrapped.
	 */
	public void decode(XMLReader xr, InputSource inputSource) throws Asn1Exception, IOException, SAXException {
		SaxHandler handler = (SaxHandler)getSaxHandler();
		xr.setContentHandler(handler);
		xr.setErrorHandler(handler);
		xr.parse(inputSource);
	}

	public boolean matchTypeName(String n) {
		return n.equals("ClientMessage");
	}


	/**
	 * Routes SAX events. Depth 0 checks the root name, depth 1 creates the chosen alternative, and
	 * deeper events go to that alternative's handler.
	 */
	public class SaxHandler extends Asn1XerSaxHandler {

		/**
		 * The active alternative's handler. It is null outside an alternative element.
		 */
		Asn1XerSaxHandler mElemSaxHandler = null;

		SaxHandler() {
		}

		public void startElement(String namespaceURI, String localName,  String qName, Attributes atts) throws SAXException {

			if (mLevel == 0) { // expect type name
				if (!matchTypeName(localName))
					throw new SAXException("unexpected tag: " + localName);
			}
			else if (mLevel == 1) {
				mCurrState = 1;

				mCurrElemID = getElementID(namespaceURI, localName, qName);
				if (mCurrElemID == -1) {
					throw new SAXException("unexpected tag: " + localName);
				}

				// Each case stores a fresh alternative through its setter, so choiceID and element
				// change together.
				switch (mCurrElemID) {
					case _GREETING: {
						Greeting temp = new Greeting();
						set_greeting(temp);
						mElemSaxHandler = (Asn1XerSaxHandler)temp.getSaxHandler();
						// init(1) makes the child handler treat the alternative element as its own
						// root, already open. Its field elements then arrive at its depth 1.
						mElemSaxHandler.init(1);
						break;
					}
					case _FAREWELL: {
						Farewell temp = new Farewell();
						set_farewell(temp);
						mElemSaxHandler = (Asn1XerSaxHandler)temp.getSaxHandler();
						mElemSaxHandler.init(1);
						break;
					}
					case _OPERATION: {
						Operation temp = new Operation();
						set_operation(temp);
						mElemSaxHandler = (Asn1XerSaxHandler)temp.getSaxHandler();
						mElemSaxHandler.init(1);
						break;
					}
					case _KEEPALIVE: {
						KeepAlive temp = new KeepAlive();
						set_keepAlive(temp);
						mElemSaxHandler = (Asn1XerSaxHandler)temp.getSaxHandler();
						mElemSaxHandler.init(1);
						break;
					}
					case _CHALLENGEREPLY: {
						ChallengeReply temp = new ChallengeReply();
						set_challengeReply(temp);
						mElemSaxHandler = (Asn1XerSaxHandler)temp.getSaxHandler();
						mElemSaxHandler.init(1);
						break;
					}
				}
			}
			else if (mElemSaxHandler != null) {
				// Events nested inside the alternative are forwarded unchanged. The child keeps
				// its own depth count.
				mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
			}

			mLevel++;
		}

		public void characters(char[] ch, int start,  int length) throws SAXException {

			// mCurrState stays 1 from the alternative's start until its end, so text is forwarded
			// only while an alternative is open.
			if ((mCurrState == 1 || mCurrState == 2) && 
					(mLevel >= 2) && 
					(mElemSaxHandler != null))
				mElemSaxHandler.characters(ch, start, length);
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

			mLevel--;
			if (mLevel == 0) { // end of type name
			}
			else if (mLevel == 1) {
				if (mElemSaxHandler != null) {
					// The child must report complete before it receives its final endElement.
					if (!mElemSaxHandler.isComplete())
						throw new SAXException("child endElement not complete");
					// Forwarding this close takes the child to depth 0, where it runs its own
					// final checks. For ChallengeReply, that check is the required-field count.
					mElemSaxHandler.endElement(namespaceURI, localName, qName);
					// Clearing the child handler makes later text or tags at this level be
					// ignored.
					mElemSaxHandler = null;
				}
				mCurrState = 3;
			}
			else if (mElemSaxHandler != null) {
				mElemSaxHandler.endElement(namespaceURI, localName, qName);
			}

		}

		/**
		 * Unlike ChallengeReply, alternatives are matched by name in any order. An unmatched name
		 * returns -1, which startElement rejects.
		 */
		protected int getElementID(String namespaceURI, String localName, String qName) {

			Asn1XerElemInfo[] e = {
				new Asn1XerElemInfo("greeting", false),
				new Asn1XerElemInfo("farewell", false),
				new Asn1XerElemInfo("operation", false),
				new Asn1XerElemInfo("keepAlive", false),
				new Asn1XerElemInfo("challengeReply", false),
			};

			for (int i = 0; i < 5; i++) {
				if (e[i].equals(localName))
					return i+1;
			}
			return -1;
		}

		/**
		 * Drops any child handler left from an earlier parse.
		 */
		public void init(int level) {

			super.init(level);
			mElemSaxHandler = null;
		}
	}

	private transient Asn1XerSaxHandler mSaxHandler = null;
	/**
	 * The cached handler is reset on every call, so repeated decodes on one instance start from
	 * depth 0.
	 */
	public Asn1XerSaxHandler getSaxHandler() {
		if (mSaxHandler == null) mSaxHandler = new SaxHandler();
		mSaxHandler.init(0);
		return mSaxHandler;
	}


	public void encode(Asn1XerEncoder xb, String elemName) throws Asn1Exception, IOException {

		if (elemName == null) elemName = "ClientMessage";

		// An empty elemName writes no wrapper element, only the alternative's own element.
		if (elemName.length() > 0) {
			xb.encodeStartElement(elemName);
			xb.incrLevel();
		}
		switch (choiceID) {

		case _GREETING: {
				Greeting temp = (Greeting)element;
				temp.encode(xb, "greeting");
			}
			break;

		case _FAREWELL: {
				Farewell temp = (Farewell)element;
				temp.encode(xb, "farewell");
			}
			break;

		case _OPERATION: {
				Operation temp = (Operation)element;
				temp.encode(xb, "operation");
			}
			break;

		case _KEEPALIVE: {
				KeepAlive temp = (KeepAlive)element;
				temp.encode(xb, "keepAlive");
			}
			break;

		case _CHALLENGEREPLY: {
				ChallengeReply temp = (ChallengeReply)element;
				temp.encode(xb, "challengeReply");
			}
			break;

		// An extension alternative adds no XML output.
		case _EXTELEM1: {
				Asn1XerOpenType temp = (Asn1XerOpenType)(Object)element;
				}
			break;

		default:
			throw new Asn1InvalidChoiceOptionException();
		}
		if (elemName.length() > 0) {
			xb.decrLevel();
			xb.encodeEndElement(elemName);
		}
	}


	/**
	 * Prints the active alternative under its choice name, or empty braces when element is null.
	 */
	public void print(PrintStream ps, String varName, int indent) {

		indent(ps,indent);
		ps.println(varName + " {");
		if (element != null)
			element.print(ps, getElemName(), (indent+1));

		indent(ps,indent);
		ps.println("}");
	}
}
