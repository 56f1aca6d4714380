/*
 * Holds a sequence of booleans as an array and converts it to and from BER bytes and XML. BER
 * decoding reads tagged booleans until the enclosing content ends; BER encoding writes them back
 * to front beneath an optional SEQUENCE header. XML decoding runs the nested SaxHandler, which
 * grows the array by one entry for each child element; XML encoding writes each value inside a
 * wrapper element.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Boolean;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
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

public class Parameter_booleanArray extends Asn1Type {

	private static final long serialVersionUID = -7141143304353237037L;

	/**
	 * Null only after the no-argument constructor; both encoders require it and every entry to be
	 * non-null.
	 */
	public Asn1Boolean[] elements;

	public Parameter_booleanArray() {
		elements = null;
	}

	/**
	 * Entries start null and must all be set before encoding.
	 */
	public Parameter_booleanArray(int numRecords) {
		elements = new Asn1Boolean[numRecords];
	}

	public Parameter_booleanArray(Asn1Boolean[] elements_) {
		elements = elements_;
	}

	public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
		// When explicit, the SEQUENCE tag is matched here; otherwise the caller supplies the
		// content length.
		int contentLength = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;

		LinkedList elementList = new LinkedList();

		Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, contentLength);
		int elemLen = 0;
		while (!context.expired()) {
			Asn1Boolean element = new Asn1Boolean();
			// Each boolean carries its own BOOLEAN tag, so explicit is true and elemLen is not
			// used.
			element.decode(buffer, true, elemLen);
			elementList.add(element);
		}
		// Empty content gives a zero-length array, not null.
		elements = new Asn1Boolean[elementList.size()];
		elementList.toArray(elements);
		if (explicit && contentLength == Asn1Type.INDEFINITE_LENGTH)
			matchTag(buffer, Asn1Tag.EOC);
	}

	/**
	 * Booleans are encoded last to first because the buffer fills from the end, which leaves them
	 * in forward order in the output.
	 */
	public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
		int total = 0;
		for (int i = elements.length - 1; i >= 0; i--) {
			int len = elements[i].encode(buffer, true);
			total += len;
		}
		// The header length is the sum of the element encodings, added only when explicit.
		if (explicit) total += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, total);
		return total;
	}

	public void decode(Object readerObj, String xmlURI) throws Asn1Exception, IOException {
		XMLReader reader = (XMLReader)readerObj;
		try {
			SaxHandler saxHandler = (SaxHandler)getSaxHandler();
			reader.setContentHandler(saxHandler);
			reader.setErrorHandler(saxHandler);
			reader.parse(new InputSource(xmlURI));
		} catch (SAXException x) {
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

	public boolean matchTypeName(String typeName) {
		return typeName.equals("SEQUENCE_OF");
	}

	/**
	 * Level 0 must be the SEQUENCE_OF wrapper; each element at level 1 is one boolean whose name
	 * is its value, decoded at once with no text needed.
	 */
	public class SaxHandler extends Asn1XerSaxHandler {
		int mElemIndex = 0;

		SaxHandler() {
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			mCurrState = 1;
			if (mLevel == 0) {
				if (!matchTypeName(localName)) throw new SAXException("Invalid top-level element:" + localName);
			} else if (mLevel == 1) {
				try {
					// The element's localName is given to decodeXER as the value text.
					Asn1Boolean elem = newElement();
					elem.decodeXER(localName, null);
				} catch (Asn1Exception e) {
					throw new SAXException(e.getMessage());
				}
				mCurrState = 3;
				++mElemIndex;
			}
			++mLevel;
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			if (mCurrState != 1 && mCurrState == 2) {
			}
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			--mLevel;
			if (mLevel == 0) {
			}
		}

		public void init(int level) {
			super.init(level);
			mElemIndex = 0;
		}

		/**
		 * Grows the array by one and keeps earlier entries; for the third element mElemIndex is 2,
		 * so a length-3 array receives two copied entries. At index 0 nothing is copied, which
		 * drops any array from an earlier decode.
		 */
		private Asn1Boolean newElement() {
			Asn1Boolean[] tempArray = elements;
			elements = new Asn1Boolean[mElemIndex + 1];
			if (tempArray != null) {
				System.arraycopy(tempArray, 0, elements, 0, mElemIndex);
			}
			elements[mElemIndex] = new Asn1Boolean();
			return elements[mElemIndex];
		}
	}

	private transient Asn1XerSaxHandler mSaxHandler = null;

	/**
	 * The single cached handler is reset to level 0, which also zeroes mElemIndex.
	 */
	public Asn1XerSaxHandler getSaxHandler() {
		if (mSaxHandler == null) {
			mSaxHandler = new SaxHandler();
		}
		mSaxHandler.init(0);
		return mSaxHandler;
	}

	/**
	 * A null elemName becomes "SEQUENCE_OF"; each boolean is encoded with an empty name.
	 */
	public void encode(Asn1XerEncoder buffer, String elemName) throws Asn1Exception, IOException {
		if (elemName == null) elemName = "SEQUENCE_OF";
		buffer.encodeStartElement(elemName);
		buffer.incrLevel();
		for (int i = 0; i < elements.length; i++) {
			elements[i].encode(buffer, "");
		}
		buffer.decrLevel();
		buffer.encodeEndElement(elemName);
	}

	/**
	 * Prints each entry as varName[i] at the same level; a null array prints nothing.
	 */
	public void print(PrintStream out, String varName, int level) {
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				String name = varName + "[" + i + "]";
				elements[i].print(out, name, level);
			}
		}
	}
}
