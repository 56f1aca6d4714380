/*
 * Holds a reply carrying a username, a password and an optional requested auth level, and converts
 * it between objects, BER bytes and XML. The BER decode reads context tags [0], [1] and [2] in
 * order and collects any leftover bytes as extension data. The BER encode writes the same fields
 * in reverse order. XML decoding goes through the inner SAX handler, which fills the outer fields
 * as each child element closes and then checks that both required fields appeared. The XML encoder
 * and print walk the same fields.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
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

public class ChallengeReply extends Asn1Type {


	private static final long serialVersionUID = 4094257282926411429L;








	/**
	 * Required in both decoders, and dereferenced without a check by both encoders.
	 */
	public Asn1OctetString username;

	public Asn1OctetString password;

	/**
	 * Optional. When it is null, both encoders leave it out.
	 */
	public Asn1Integer requestedAuthLevel;

	/**
	 * Collects the components that follow the known fields in a BER decode. It is null when
	 * nothing is left over.
	 */
	public Asn1OpenExt extElem1;

	public ChallengeReply() {


	}


	public ChallengeReply(Asn1OctetString username, Asn1OctetString password, Asn1Integer requestedAuthLevel) {

		this.username = username;

		this.password = password;

		this.requestedAuthLevel = requestedAuthLevel;

	}


	/**
	 * Leaves requestedAuthLevel null, so the BER encode writes no [2] tag.
	 */
	public ChallengeReply(Asn1OctetString username, Asn1OctetString password) {

		this.username = username;

		this.password = password;

	}


	public ChallengeReply(byte[] username, byte[] password, long requestedAuthLevel) {

		this.username = new Asn1OctetString(username);

		this.password = new Asn1OctetString(password);

		this.requestedAuthLevel = new Asn1Integer(requestedAuthLevel);

	}


	public ChallengeReply(byte[] username, byte[] password) {

		this.username = new Asn1OctetString(username);

		this.password = new Asn1OctetString(password);

	}


	/**
	 * Clears every field. BER decode calls this first, so a reused instance keeps nothing from an
	 * earlier message.
	 */
	public void init() {

		username = null;

		password = null;

		requestedAuthLevel = null;

		extElem1 = null;

	}


	/**
	 * When __explicit is false, the caller has already read the outer tag and passes its length in
	 * tagLen. ClientMessage does this for its [4] alternative.
	 */
	public void decode(Asn1BerDecodeBuffer __buf, boolean __explicit, int tagLen) throws Asn1Exception, IOException {

		int llen = 0;
		IntHolder elemLen = new IntHolder();

		if (__explicit) {
			llen = matchTag(__buf, Asn1Tag.SEQUENCE);
		}
		else
			llen = tagLen;

		init();

		// Limits matching to llen bytes, so each field lookup and the expired() checks stop at the
		// end of this SEQUENCE.
		Asn1BerDecodeContext __ctx = new Asn1BerDecodeContext(__buf, llen);


		// Matches context-specific primitive tag [0]. The tag is implicit, so the octet string
		// decodes with explicit false and the length just read.
		if (__ctx.matchElemTag((short)0x80, (short)0x00, 0, elemLen, true)) {
			username = new Asn1OctetString();
			username.decode(__buf, false, elemLen.value);
		}
		else {
			throw new Asn1MissingRequiredException(__buf);
		}


		if (__ctx.matchElemTag((short)0x80, (short)0x00, 1, elemLen, true)) {
			password = new Asn1OctetString();
			password.decode(__buf, false, elemLen.value);
		}
		else {
			throw new Asn1MissingRequiredException(__buf);
		}


		// This field is optional, so a missing [2] leaves it null instead of throwing.
		if (__ctx.matchElemTag((short)0x80, (short)0x00, 2, elemLen, true)) {
			requestedAuthLevel = new Asn1Integer();
			requestedAuthLevel.decode(__buf, false, elemLen.value);
		}



		// Bytes left after [2] are read component by component into one open extension, so unknown
		// trailing fields are kept rather than rejected.
		if (!__ctx.expired()) {
			extElem1 = new Asn1OpenExt();
			while (!__ctx.expired()) {
				extElem1.decodeComponent(__buf);
			}
		}
		else
			extElem1 = null;


		// -9999 marks an indefinite length
		if (__explicit) {
			if (llen == Asn1Type.INDEFINITE_LENGTH)
				matchTag(__buf, Asn1Tag.EOC);
		}
	}


	/**
	 * Fields are written last-first, each tag-length after its content, because the buffer fills
	 * backwards. The result is [0], [1], [2], extensions, and the total counts every byte written.
	 */
	public int encode(Asn1BerEncodeBuffer __buf, boolean __explicit) throws Asn1Exception {

		int encodedLength = 0;


		if (extElem1 != null) {
			int extElemLen = extElem1.encode(__buf, false);
			encodedLength += extElemLen;
		}


		if (requestedAuthLevel != null) {
			int len = requestedAuthLevel.encode(__buf, false);
			encodedLength += len;
			encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x00, 2, len);
		}


		// password and username must be non-null here, otherwise the encode fails.
		int len;
		len = password.encode(__buf, false);
		encodedLength += len;
		encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x00, 1, len);



		len = username.encode(__buf, false);
		encodedLength += len;
		encodedLength += __buf.encodeTagAndLength((short)0x80, (short)0x00, 0, len);

		// The SEQUENCE header goes on last, so it wraps the summed length of everything written
		// before it.
		if (__explicit)
			encodedLength += __buf.encodeTagAndLength(Asn1Tag.SEQUENCE, encodedLength);
		return encodedLength;
	}


	/**
	 * Parses XML from a URI with this type's handler. Handler state is reset by getSaxHandler
	 * before parsing.
	 */
	public void decode(Object readerObject, String xmlURI) throws Asn1Exception, IOException  {

		XMLReader xr = (XMLReader)readerObject;
		try {
			SaxHandler handler = (SaxHandler)getSaxHandler();
			xr.setContentHandler(handler);
			xr.setErrorHandler(handler);
			xr.parse(new InputSource(xmlURI));
		}
		catch (SAXException x) {
			// SAX failures are rethrown as Asn1Exception whose message is the full stack trace
			// text.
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


	public boolean matchTypeName(String n) {
		return n.equals("ChallengeReply");
	}


	/**
	 * Fills the outer fields from XML. mLevel tracks depth: 0 means the root element is expected,
	 * and 1 means a field element.
	 */
	public class SaxHandler extends Asn1XerSaxHandler {

		private static final byte _USERNAME = 1;
		private static final byte _PASSWORD = 2;
		private static final byte _REQUESTEDAUTHLEVEL = 3;
		private static final byte _EXTELEM1 = 4;

		StringBuffer mCurrElemValue = new StringBuffer();
		/**
		 * Counts the required fields seen. The closing root element demands exactly 2 (username
		 * and password).
		 */
		int mReqElemCnt;

		SaxHandler() {
		}


		public void startElement(String namespaceURI, String localName,  String qName, Attributes atts) throws SAXException {

			if (mLevel == 0) { // expect type name
				if (!matchTypeName(localName))
					throw new SAXException("unexpected tag: " + localName);
			}
			else if (mLevel == 1) {
				// State 1 means a field element has opened, 2 means it has text, and 3 means it
				// has closed. endElement decodes only in state 2.
				mCurrState = 1;

				mCurrElemID = getElementID(namespaceURI, localName, qName);
				if (mCurrElemID == -1) {
					throw new SAXException("unexpected tag: " + localName);
				}

				mCurrElemValue.setLength(0);
			}

			mLevel++;
		}

		public void characters(char[] ch, int start,  int length) throws SAXException {

			// Text is gathered only inside a known field. It is appended because SAX may split one
			// value over several calls.
			if ((mCurrState == 1 || mCurrState == 2) && 
					(mLevel >= 2) && 
				 		 (mCurrElemID == _USERNAME || mCurrElemID == _PASSWORD || mCurrElemID == _REQUESTEDAUTHLEVEL)) {
				mCurrState = 2;
				mCurrElemValue.append(ch, start, length);
			}
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

			mLevel--;
			if (mLevel == 0) { // end of type name
				if (mReqElemCnt != 2) { throw new SAXException("missing required fields"); }
			}
			else if (mLevel == 1) {
				// A field element with no text never reaches state 2, so its field stays null.
				if (mCurrState == 2) {

					try {
						switch (mCurrElemID) {
							case _USERNAME: {
								username = new Asn1OctetString();
								username.decodeXER(mCurrElemValue.toString(),  null);
								break;
							}
							case _PASSWORD: {
								password = new Asn1OctetString();
								password.decodeXER(mCurrElemValue.toString(),  null);
								break;
							}
							case _REQUESTEDAUTHLEVEL: {
								requestedAuthLevel = new Asn1Integer();
								requestedAuthLevel.decodeXER(mCurrElemValue.toString(),  null);
								break;
							}
						}
					}
					catch (Asn1Exception x) {
						throw new SAXException(x.getMessage());
					}
				}
				mCurrState = 3;
			}
		}

		/**
		 * The search starts at mCurrElemID, the 1-based id of the last field, which is the index
		 * just after it. So fields must come in order. For example, after username (id 1) the
		 * search starts at password. A following requestedAuthLevel meets the required password
		 * first and returns -1.
		 */
		protected int getElementID(String namespaceURI, String localName, String qName) {

			Asn1XerElemInfo[] e = {
				new Asn1XerElemInfo("username", false),
				new Asn1XerElemInfo("password", false),
				new Asn1XerElemInfo("requestedAuthLevel", true),
			};

			for (int i = mCurrElemID; i < 3; i++) {
				if (e[i].equals(localName)) {
					if (!e[i].isOptional())
						mReqElemCnt++;

					return i+1;
				}
				if (!e[i].isOptional()) {
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Resets the count and clears the outer fields, so each parse starts empty.
		 */
		public void init(int level) {

			super.init(level);
			mReqElemCnt = 0;

			username = null;

			password = null;

			requestedAuthLevel = null;

			extElem1 = null;

		}
	}

	/**
	 * One handler is created lazily and reused. It is transient, so a deserialized object builds a
	 * new one.
	 */
	private transient Asn1XerSaxHandler mSaxHandler = null;
	public Asn1XerSaxHandler getSaxHandler() {
		if (mSaxHandler == null) mSaxHandler = new SaxHandler();
		// Every call resets the handler, so a handler from an earlier parse is cleared.
		mSaxHandler.init(0);
		return mSaxHandler;
	}


	/**
	 * elemName null falls back to the type name. Fields are written in declaration order, and the
	 * optional one only when it is set.
	 */
	public void encode(Asn1XerEncoder xb, String elemName) throws Asn1Exception, IOException {

		if (elemName == null) elemName = "ChallengeReply";

		xb.encodeStartElement(elemName);
		xb.incrLevel();

		username.encode(xb, "username");

		password.encode(xb, "password");

		if (requestedAuthLevel != null)
			requestedAuthLevel.encode(xb, "requestedAuthLevel");



		if (extElem1 != null) {
		}

		xb.decrLevel();
		xb.encodeEndElement(elemName);
	}


	/**
	 * Writes a brace-delimited dump with each set field indented one level deeper.
	 */
	public void print(PrintStream ps, String varName, int indent) {

		indent(ps,indent);
		ps.println(varName + " {");


		if (username != null)
			username.print(ps, "username", (indent+1));

		if (requestedAuthLevel != null)
			requestedAuthLevel.print(ps, "requestedAuthLevel", (indent+1));



		if (extElem1 != null)
			extElem1.print(ps, "extElem1", (indent+1));

		indent(ps,indent);
		ps.println("}");
	}
}
