/*
 * Holds one value chosen from a fixed set of typed alternatives (scalars, arrays of them, and
 * markers for absent values) and converts it to and from BER bytes and XML. The choice id, set by
 * a setter or by decoding, drives every step. BER encode and decode map the id to a
 * context-specific tag numbered one below it. XML encode maps the id to an element name, and the
 * nested SaxHandler maps element names back to ids. Array alternatives hand their own encoding and
 * XML parsing to the Parameter_* array classes. XML parsing uses one SaxHandler per instance,
 * which getSaxHandler resets before each parse.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1Boolean;
import com.objsys.asn1j.runtime.Asn1Choice;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1Null;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1OpenType;
import com.objsys.asn1j.runtime.Asn1Real;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.Asn1XerElemInfo;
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

public class Parameter
	extends Asn1Choice
	 
				 {
	private static final long serialVersionUID = -1605952145572264581L;

	/**
	 * Choice ids, stored in choiceID. Each id n from 1 to 21 travels in BER as context tag [n-1]
	 * and is found in XML at entry n-1 of getElementID's name list, so the numbering must stay
	 * contiguous and in this order; for example _REAL (2) is tag [1] and the name at index 1,
	 * "real".
	 */
	public static final byte _STRING =  1 ;
	public static final byte _REAL =  2 ;
	public static final byte _SHORT_ =  3 ;
	public static final byte _INT_ =  4 ;
	public static final byte _LONG_ =  5 ;
	public static final byte _BOOLEAN_ =  6 ;
	public static final byte _BYTEARRAY =  7 ;
	/**
	 * Ids 8 to 13 are the array alternatives, and only their BER tags carry the constructed bit.
	 */
	public static final byte _STRINGARRAY =  8 ;
	public static final byte _REALARRAY =  9 ;
	public static final byte _INTARRAY =  10 ;
	public static final byte _LONGARRAY =  11 ;
	public static final byte _SHORTARRAY =  12 ;
	public static final byte _BOOLEANARRAY =  13 ;
	/**
	 * Ids 14 to 21 hold Asn1Null and only record which kind of value was absent; they carry no
	 * content.
	 */
	public static final byte _NULLSTRING =  14 ;
	public static final byte _NULLSTRINGARRAY =  15 ;
	public static final byte _NULLREALARRAY =  16 ;
	public static final byte _NULLSHORTARRAY =  17 ;
	public static final byte _NULLINTARRAY =  18 ;
	public static final byte _NULLLONGARRAY =  19 ;
	public static final byte _NULLBOOLEANARRAY =  20 ;
	public static final byte _NULLBYTEARRAY =  21 ;
	/**
	 * Catch-all id, set by BER decode when a tag matches none of the known alternatives;
	 * getElementID never returns it, so XML input cannot select it.
	 */
	public static final byte _EXTELEM1 =  22 ;
	
	public Parameter()
	{
	}


	/**
	 * The caller must pair each id with the element type that encode casts to for it (for example
	 * Asn1Real for _REAL, Asn1Null for the null ids); a mismatch surfaces only when encode runs.
	 */
	public Parameter(byte choiceId_, Asn1Type element_)
	{
		setElement(choiceId_, element_) ;
	}

	
	/**
	 * Returns the label that print uses; for some ids it differs from the XML name (short_ here,
	 * short in XML), and any id outside 1 to 22 yields "UNDEFINED".
	 */
	public String getElemName()
	{
		String elemName = "UNDEFINED";
		switch (choiceID) {
			case _STRING:
				elemName = "string";
				break;
	
			case _REAL:
				elemName = "real";
				break;
	
			case _SHORT_:
				elemName = "short_";
				break;
	
			case _INT_:
				elemName = "int_";
				break;
	
			case _LONG_:
				elemName = "long_";
				break;
	
			case _BOOLEAN_:
				elemName = "boolean_";
				break;
	
			case _BYTEARRAY:
				elemName = "byteArray";
				break;
	
			case _STRINGARRAY:
				elemName = "stringArray";
				break;
	
			case _REALARRAY:
				elemName = "realArray";
				break;
	
			case _INTARRAY:
				elemName = "intArray";
				break;
	
			case _LONGARRAY:
				elemName = "longArray";
				break;
	
			case _SHORTARRAY:
				elemName = "shortArray";
				break;
	
			case _BOOLEANARRAY:
				elemName = "booleanArray";
				break;
	
			case _NULLSTRING:
				elemName = "nullString";
				break;
	
			case _NULLSTRINGARRAY:
				elemName = "nullStringArray";
				break;
	
			case _NULLREALARRAY:
				elemName = "nullRealArray";
				break;
	
			case _NULLSHORTARRAY:
				elemName = "nullShortArray";
				break;
	
			case _NULLINTARRAY:
				elemName = "nullIntArray";
				break;
	
			case _NULLLONGARRAY:
				elemName = "nullLongArray";
				break;
	
			case _NULLBOOLEANARRAY:
				elemName = "nullBooleanArray";
				break;
	
			case _NULLBYTEARRAY:
				elemName = "nullByteArray";
				break;
	
			case _EXTELEM1:
				// The extension alternative has no name of its own, so it prints as an ellipsis.
				elemName = "...";
				break;
	
		}
		return elemName;
	}
 
	 
	 
	/**
	 * Each setter replaces whatever alternative was held before, since a choice keeps only one
	 * value at a time.
	 */
	public void set_string(Asn1UTF8String value)
	{
		setElement(_STRING, value);  
	}
 
	 
	 
	public void set_real(Asn1Real value)
	{
		setElement(_REAL, value);  
	}
 
	 
	 
	/**
	 * The three integer setters share Asn1Integer; only the choice id they record decides which
	 * tag or XML name the value is written under.
	 */
	public void set_short_(Asn1Integer value)
	{
		setElement(_SHORT_, value);  
	}
 
	 
	 
	public void set_int_(Asn1Integer value)
	{
		setElement(_INT_, value);  
	}
 
	 
	 
	public void set_long_(Asn1Integer value)
	{
		setElement(_LONG_, value);  
	}
 
	 
	 
	public void set_boolean_(Asn1Boolean value)
	{
		setElement(_BOOLEAN_, value);  
	}
 
	 
	 
	public void set_byteArray(Asn1OctetString value)
	{
		setElement(_BYTEARRAY, value);  
	}
 
	 
	 
	/**
	 * The array classes encode their own items; setting one here only records it under the
	 * constructed tag of its id.
	 */
	public void set_stringArray(Parameter_stringArray value)
	{
		setElement(_STRINGARRAY, value);  
	}
 
	 
	 
	public void set_realArray(Parameter_realArray value)
	{
		setElement(_REALARRAY, value);  
	}
 
	 
	 
	public void set_intArray(Parameter_intArray value)
	{
		setElement(_INTARRAY, value);  
	}
 
	 
	 
	public void set_longArray(Parameter_longArray value)
	{
		setElement(_LONGARRAY, value);  
	}
 
	 
	 
	public void set_shortArray(Parameter_shortArray value)
	{
		setElement(_SHORTARRAY, value);  
	}
 
	 
	 
	public void set_booleanArray(Parameter_booleanArray value)
	{
		setElement(_BOOLEANARRAY, value);  
	}
 
	 
	 
	/**
	 * Every null setter stores the shared Asn1Null.NULL_VALUE, so the recorded choice id is the
	 * only thing that tells them apart.
	 */
	public void set_nullString()
	{
		setElement(_NULLSTRING, Asn1Null.NULL_VALUE);
	}
 
	 
	 
	public void set_nullStringArray()
	{
		setElement(_NULLSTRINGARRAY, Asn1Null.NULL_VALUE);
	}
 
	 
	 
	public void set_nullRealArray()
	{
		setElement(_NULLREALARRAY, Asn1Null.NULL_VALUE);
	}
 
	 
	 
	public void set_nullShortArray()
	{
		setElement(_NULLSHORTARRAY, Asn1Null.NULL_VALUE);
	}
 
	 
	 
	public void set_nullIntArray()
	{
		setElement(_NULLINTARRAY, Asn1Null.NULL_VALUE);
	}
 
	 
	 
	public void set_nullLongArray()
	{
		setElement(_NULLLONGARRAY, Asn1Null.NULL_VALUE);
	}
 
	 
	 
	public void set_nullBooleanArray()
	{
		setElement(_NULLBOOLEANARRAY, Asn1Null.NULL_VALUE);
	}
 
	 
	 
	public void set_nullByteArray()
	{
		setElement(_NULLBYTEARRAY, Asn1Null.NULL_VALUE);
	}
	 
 
 
 
 

	/**
	 * Reads one tag and length, picks the alternative whose context tag matches, installs a fresh
	 * element for it, and lets that element read its contents using the length already consumed
	 * (explicit false). For example, bytes 85 01 FF give primitive tag [5], so a Boolean is
	 * installed and reads one content octet.
	 */
	public void decode(com.objsys.asn1j.runtime.Asn1BerDecodeBuffer buffer,boolean explicit, int implicitLength) 
		throws com.objsys.asn1j.runtime.Asn1Exception, IOException
	 
				 	{
		int llen = implicitLength ;
		 
					com.objsys.asn1j.runtime.Asn1Tag tag =  new com.objsys.asn1j.runtime.Asn1Tag() ;
		
		
		// Marks the position before the tag so the fallback branch can rewind and hand the whole
		// tag, length and value to the open type.
		buffer.mark(8) ;
		
		// a length of -9999 marks the indefinite-length form
		int len = buffer.decodeTagAndLength(tag) ;
		
		// Class 128 is context-specific and form 0 is primitive; tag number 0 selects _STRING, and
		// each later branch tests its id minus one.
		if (tag.equals((short) 128, (short) 0, 0)) {
			Asn1UTF8String string  =  new Asn1UTF8String() ;
			setElement(_STRING, string) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 1)) {
			Asn1Real real  =  new Asn1Real() ;
			setElement(_REAL, real) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 2)) {
			Asn1Integer short_  =  new Asn1Integer() ;
			setElement(_SHORT_, short_) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 3)) {
			Asn1Integer int_  =  new Asn1Integer() ;
			setElement(_INT_, int_) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 4)) {
			Asn1Integer long_  =  new Asn1Integer() ;
			setElement(_LONG_, long_) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 5)) {
			Asn1Boolean boolean_  =  new Asn1Boolean() ;
			setElement(_BOOLEAN_, boolean_) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 6)) {
			Asn1OctetString byteArray  =  new Asn1OctetString() ;
			setElement(_BYTEARRAY, byteArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 32, 7)) {
			Parameter_stringArray stringArray  =  new Parameter_stringArray() ;
			setElement(_STRINGARRAY, stringArray) ;
			element.decode(buffer, false, len) ;
			// Constructed contents may use the indefinite form. The array reads up to the
			// end-of-contents marker, and that marker is consumed here so the buffer ends up past
			// this choice. Primitive branches skip this step because BER primitive encodings
			// always have a definite length.
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 32, 8)) {
			Parameter_realArray realArray  =  new Parameter_realArray() ;
			setElement(_REALARRAY, realArray) ;
			element.decode(buffer, false, len) ;
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 32, 9)) {
			Parameter_intArray intArray  =  new Parameter_intArray() ;
			setElement(_INTARRAY, intArray) ;
			element.decode(buffer, false, len) ;
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 32, 10)) {
			Parameter_longArray longArray  =  new Parameter_longArray() ;
			setElement(_LONGARRAY, longArray) ;
			element.decode(buffer, false, len) ;
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 32, 11)) {
			Parameter_shortArray shortArray  =  new Parameter_shortArray() ;
			setElement(_SHORTARRAY, shortArray) ;
			element.decode(buffer, false, len) ;
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 32, 12)) {
			Parameter_booleanArray booleanArray  =  new Parameter_booleanArray() ;
			setElement(_BOOLEANARRAY, booleanArray) ;
			element.decode(buffer, false, len) ;
			if (len == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 13)) {
			// Null alternatives reuse the shared NULL_VALUE instead of allocating; decode still
			// runs against it with the length just read.
			Asn1Null nullString  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLSTRING, nullString) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 14)) {
			Asn1Null nullStringArray  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLSTRINGARRAY, nullStringArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 15)) {
			Asn1Null nullRealArray  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLREALARRAY, nullRealArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 16)) {
			Asn1Null nullShortArray  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLSHORTARRAY, nullShortArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 17)) {
			Asn1Null nullIntArray  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLINTARRAY, nullIntArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 18)) {
			Asn1Null nullLongArray  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLLONGARRAY, nullLongArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 19)) {
			Asn1Null nullBooleanArray  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLBOOLEANARRAY, nullBooleanArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else if (tag.equals((short) 128, (short) 0, 20)) {
			Asn1Null nullByteArray  =  Asn1Null.NULL_VALUE ;
			setElement(_NULLBYTEARRAY, nullByteArray) ;
			element.decode(buffer, false, len) ;
		} 
		
 
	 
		else {
			// For an unknown tag, rewinding to the mark lets the open type see the tag again, so
			// it decodes with explicit true and keeps the complete encoding.
			buffer.reset() ;
			setElement(_EXTELEM1, new Asn1OpenType());
			element.decode(buffer, true, 0) ;
		}
	}
	 
 
	/**
	 * Returns the number of bytes written. Each branch encodes the element's contents first and
	 * then its tag and length, so len is known when the header is built; _aal adds both. For
	 * example, a _BOOLEAN_ value gives len 1 and the two-byte header 85 01, so 3 is returned. An
	 * id with no branch throws Asn1InvalidChoiceOptionException.
	 */
	public int encode(com.objsys.asn1j.runtime.Asn1BerEncodeBuffer buffer,boolean explicit) 
		throws com.objsys.asn1j.runtime.Asn1Exception
	 
				{
		int   _aal = 0 ;
		int   len ;
		
		switch (choiceID) { 
			case _STRING:
				{
					Asn1UTF8String string = (Asn1UTF8String) getElement();
					len = string.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 0, len);
				}
				break;
			case _REAL:
				{
					Asn1Real real = (Asn1Real) getElement();
					len = real.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 1, len);
				}
				break;
			case _SHORT_:
				{
					Asn1Integer short_ = (Asn1Integer) getElement();
					len = short_.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 2, len);
				}
				break;
			case _INT_:
				{
					Asn1Integer int_ = (Asn1Integer) getElement();
					len = int_.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 3, len);
				}
				break;
			case _LONG_:
				{
					Asn1Integer long_ = (Asn1Integer) getElement();
					len = long_.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 4, len);
				}
				break;
			case _BOOLEAN_:
				{
					Asn1Boolean boolean_ = (Asn1Boolean) getElement();
					len = boolean_.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 5, len);
				}
				break;
			case _BYTEARRAY:
				{
					Asn1OctetString byteArray = (Asn1OctetString) getElement();
					len = byteArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 6, len);
				}
				break;
			case _STRINGARRAY:
				{
					Parameter_stringArray stringArray = (Parameter_stringArray) getElement();
					len = stringArray.encode(buffer, false);
 
	 
					_aal += len;
					// Array alternatives set form 32, the constructed bit, to match the checks in
					// decode; changing the tag on one side alone breaks round trips.
					_aal += buffer.encodeTagAndLength((short) 128,(short) 32, 7, len);
				}
				break;
			case _REALARRAY:
				{
					Parameter_realArray realArray = (Parameter_realArray) getElement();
					len = realArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 32, 8, len);
				}
				break;
			case _INTARRAY:
				{
					Parameter_intArray intArray = (Parameter_intArray) getElement();
					len = intArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 32, 9, len);
				}
				break;
			case _LONGARRAY:
				{
					Parameter_longArray longArray = (Parameter_longArray) getElement();
					len = longArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 32, 10, len);
				}
				break;
			case _SHORTARRAY:
				{
					Parameter_shortArray shortArray = (Parameter_shortArray) getElement();
					len = shortArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 32, 11, len);
				}
				break;
			case _BOOLEANARRAY:
				{
					Parameter_booleanArray booleanArray = (Parameter_booleanArray) getElement();
					len = booleanArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 32, 12, len);
				}
				break;
			case _NULLSTRING:
				{
					Asn1Null nullString = (Asn1Null) getElement();
					len = nullString.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 13, len);
				}
				break;
			case _NULLSTRINGARRAY:
				{
					Asn1Null nullStringArray = (Asn1Null) getElement();
					len = nullStringArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 14, len);
				}
				break;
			case _NULLREALARRAY:
				{
					Asn1Null nullRealArray = (Asn1Null) getElement();
					len = nullRealArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 15, len);
				}
				break;
			case _NULLSHORTARRAY:
				{
					Asn1Null nullShortArray = (Asn1Null) getElement();
					len = nullShortArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 16, len);
				}
				break;
			case _NULLINTARRAY:
				{
					Asn1Null nullIntArray = (Asn1Null) getElement();
					len = nullIntArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 17, len);
				}
				break;
			case _NULLLONGARRAY:
				{
					Asn1Null nullLongArray = (Asn1Null) getElement();
					len = nullLongArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 18, len);
				}
				break;
			case _NULLBOOLEANARRAY:
				{
					Asn1Null nullBooleanArray = (Asn1Null) getElement();
					len = nullBooleanArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 19, len);
				}
				break;
			case _NULLBYTEARRAY:
				{
					Asn1Null nullByteArray = (Asn1Null) getElement();
					len = nullByteArray.encode(buffer, false);
 
	 
					_aal += len;
					_aal += buffer.encodeTagAndLength((short) 128,(short) 0, 20, len);
				}
				break;
			case _EXTELEM1:
				{
					// The open type's bytes already include their own tag, so nothing is added
					// around them and only their length is counted.
					Asn1XerOpenType extElem1 = (Asn1XerOpenType) (Object) getElement();
					len = extElem1.encode(buffer, false);
 
					_aal += len;
				}
				break;
			default:
				throw new com.objsys.asn1j.runtime.Asn1InvalidChoiceOptionException();
		}
		
		return _aal;
	}
	 
	 	
	/**
	 * Parses XML from a URI with this instance's handler, which fills this object as elements
	 * arrive. xmlReader must be an org.xml.sax.XMLReader. getSaxHandler only ever creates a
	 * SaxHandler, so that cast holds. The handler also acts as error handler, and any SAXException
	 * is rethrown as an Asn1Exception whose message is the full stack trace text.
	 */
	public void decode (Object xmlReader, String xmlURI) 
		throws com.objsys.asn1j.runtime.Asn1Exception, IOException
	 
				 
	{
		XMLReader reader = (XMLReader) xmlReader;
		try
		{
			SaxHandler saxHandler = (SaxHandler) getSaxHandler();
			reader.setContentHandler(saxHandler);
			reader.setErrorHandler(saxHandler);
			reader.parse(new InputSource(xmlURI));
		} 
		catch(SAXException x)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());	
		}
	}
	 


 
		
	/**
	 * Shares the handler setup and error conversion with the URI form; only the InputSource
	 * differs.
	 */
	public void decode (Object xmlReader, InputStream inputStream) 
		throws com.objsys.asn1j.runtime.Asn1Exception, IOException
	 
				 
	{
		XMLReader reader = (XMLReader) xmlReader;
		try
		{
			SaxHandler saxHandler = (SaxHandler) getSaxHandler();
			reader.setContentHandler(saxHandler);
			reader.setErrorHandler(saxHandler);
			reader.parse(new InputSource(inputStream));
		} 
		catch(SAXException x)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			x.printStackTrace(new PrintStream(baos));
			throw new Asn1Exception(baos.toString());	
		}
	}
	 
	
 
	
	/**
	 * Event-driven XML reader for one Parameter. mLevel counts element depth: level 0 is the
	 * Parameter element, level 1 the alternative, and deeper levels belong to array contents or to
	 * value elements. mCurrState becomes 1 when an alternative starts, 2 once its text is
	 * buffered, and 3 when the value has been stored. Array alternatives are handed to the array's
	 * own handler, held in mElemSaxHandler.
	 */
	public class SaxHandler
		extends com.objsys.asn1j.runtime.Asn1XerSaxHandler
	 
				 
	{
		/**
		 * Handler of the array currently being parsed, or null for scalar and null alternatives;
		 * it receives every event below level 1 until the array ends.
		 */
		Asn1XerSaxHandler mElemSaxHandler = null ;
		/**
		 * Text gathered for a scalar alternative; it is cleared at each new alternative and
		 * converted only at the alternative's end tag.
		 */
		StringBuffer mCurrElemValue = new StringBuffer() ;

		SaxHandler()
		{
		}

 
		
		/**
		 * Trace for <Parameter><int>42</int></Parameter>: the Parameter tag passes matchTypeName
		 * at level 0, the int tag gets id 4 at level 1, and mLevel rises to 2 before the text
		 * arrives, which characters then buffers.
		 */
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
		 
					 
		{
			if (mLevel == 0) {
				if (!matchTypeName(localName))
					throw new SAXException ("unexpected tag: " + localName) ;
			} else if (mLevel == 1) {
				mCurrState = 1 ;
				
				mCurrElemID = getElementID(namespaceURI, localName, qName) ;
				if (mCurrElemID == -1)
					throw new SAXException ("unexpected tag: " + localName) ;
				
					// Clearing here drops text left from an earlier alternative so that values
					// never run together.
					mCurrElemValue.setLength(0);
					switch (mCurrElemID) { 
						case _STRING:
							break;
						
						case _REAL:
							break;
						 
						case _SHORT_:
							break;
						 
						case _INT_:
							break;
						 
						case _LONG_:
							break;
						 
						case _BOOLEAN_:
							break;
						 
						case _BYTEARRAY:
							break;
						 
						case _STRINGARRAY:
							{
								// The array is installed in the choice first. Its handler starts
								// at level 1 because the array's own start tag has already been
								// consumed here, and it then receives the item elements as its
								// children.
								Parameter_stringArray stringArray = new Parameter_stringArray(0);
								set_stringArray(stringArray) ;
								mElemSaxHandler = stringArray.getSaxHandler();
								mElemSaxHandler.init(1);
								break;
							}
						
						case _REALARRAY:
							{
								Parameter_realArray realArray = new Parameter_realArray(0);
								set_realArray(realArray) ;
								mElemSaxHandler = realArray.getSaxHandler();
								mElemSaxHandler.init(1);
								break;
							}
						
						case _INTARRAY:
							{
								Parameter_intArray intArray = new Parameter_intArray(0);
								set_intArray(intArray) ;
								mElemSaxHandler = intArray.getSaxHandler();
								mElemSaxHandler.init(1);
								break;
							}
						
						case _LONGARRAY:
							{
								Parameter_longArray longArray = new Parameter_longArray(0);
								set_longArray(longArray) ;
								mElemSaxHandler = longArray.getSaxHandler();
								mElemSaxHandler.init(1);
								break;
							}
						
						case _SHORTARRAY:
							{
								Parameter_shortArray shortArray = new Parameter_shortArray(0);
								set_shortArray(shortArray) ;
								mElemSaxHandler = shortArray.getSaxHandler();
								mElemSaxHandler.init(1);
								break;
							}
						
						case _BOOLEANARRAY:
							{
								Parameter_booleanArray booleanArray = new Parameter_booleanArray(0);
								set_booleanArray(booleanArray) ;
								mElemSaxHandler = booleanArray.getSaxHandler();
								mElemSaxHandler.init(1);
								break;
							}
						
						case _NULLSTRING:
							{
								// Null alternatives are complete as soon as their tag opens, so
								// the choice is set here and no text is expected.
								Asn1Null nullString = new Asn1Null();
								set_nullString() ;
								break;
							}
						
						case _NULLSTRINGARRAY:
							{
								Asn1Null nullStringArray = new Asn1Null();
								set_nullStringArray() ;
								break;
							}
						
						case _NULLREALARRAY:
							{
								Asn1Null nullRealArray = new Asn1Null();
								set_nullRealArray() ;
								break;
							}
						
						case _NULLSHORTARRAY:
							{
								Asn1Null nullShortArray = new Asn1Null();
								set_nullShortArray() ;
								break;
							}
						
						case _NULLINTARRAY:
							{
								Asn1Null nullIntArray = new Asn1Null();
								set_nullIntArray() ;
								break;
							}
						
						case _NULLLONGARRAY:
							{
								Asn1Null nullLongArray = new Asn1Null();
								set_nullLongArray() ;
								break;
							}
						
						case _NULLBOOLEANARRAY:
							{
								Asn1Null nullBooleanArray = new Asn1Null();
								set_nullBooleanArray() ;
								break;
							}
						
						case _NULLBYTEARRAY:
							{
								Asn1Null nullByteArray = new Asn1Null();
								set_nullByteArray() ;
								break;
							}
						
					}
			}
			else
			{
				// Below the alternative, events go to the array handler when there is one.
				if (mElemSaxHandler != null)
				{
					mElemSaxHandler.startElement(namespaceURI, localName, qName, atts);
				}
				else
				{
					try {
					
						switch (mCurrElemID)
						{ 
							case _STRING:
								break;
							 
							// XER writes some real values as empty elements named after the value
							// (such as <PLUS-INFINITY/>), so the nested element's local name
							// itself is decoded.
							case _REAL:
								{
									Asn1Real real = new Asn1Real();
									set_real(real);
									real.decodeXER(localName, null);
									break;
								}
							 
							case _SHORT_:
								break;
							 
							case _INT_:
								break;
							 
							case _LONG_:
								break;
							 
							// XER writes booleans as an empty <true/> or <false/> element inside
							// the alternative, so the value comes from the nested tag name, not
							// from text.
							case _BOOLEAN_:
								{
									Asn1Boolean boolean_ = new Asn1Boolean();
									set_boolean_(boolean_);
									boolean_.decodeXER(localName, null);
									break;
								}
							 
							case _BYTEARRAY:
								break;
							 
							case _STRINGARRAY:
								break;
							 
							case _REALARRAY:
								break;
							 
							case _INTARRAY:
								break;
							 
							case _LONGARRAY:
								break;
							 
							case _SHORTARRAY:
								break;
							 
							case _BOOLEANARRAY:
								break;
							 
							case _NULLSTRING:
								break;
							 
							case _NULLSTRINGARRAY:
								break;
							 
							case _NULLREALARRAY:
								break;
							 
							case _NULLSHORTARRAY:
								break;
							 
							case _NULLINTARRAY:
								break;
							 
							case _NULLLONGARRAY:
								break;
							 
							case _NULLBOOLEANARRAY:
								break;
							 
							case _NULLBYTEARRAY:
								break;
							 
							
						}
					} catch(Asn1Exception x) {
						throw new SAXException (x.getMessage()) ;
					}
					
					// State 3 makes characters ignore whitespace after a value that was taken from
					// a tag name.
					mCurrState = 3 ;
				}
			}
			// Depth rises for every start tag, including tags forwarded to the array handler, so
			// endElement can tell which level is closing.
			mLevel++ ;
		}

		
		 
		/**
		 * Collects text only while an alternative is open (state 1 or 2) and at depth 2 or more,
		 * so whitespace between the Parameter and alternative tags is skipped. Array text is
		 * forwarded. Boolean and null alternatives are left out because their values never come
		 * from text.
		 */
		public void characters(char[] ch, int start, int length)
			throws SAXException
		{
			if ( (mCurrState != 1) && (mCurrState != 2) )
				return ;
			if (mLevel < 2)
				return ;
			
			if (mElemSaxHandler != null)
			{
				mElemSaxHandler.characters(ch, start, length);
			}
			else if ( 
						(mCurrElemID == _STRING) ||
						 
						(mCurrElemID == _REAL) ||
						 
						(mCurrElemID == _SHORT_) ||
						 
						(mCurrElemID == _INT_) ||
						 
						(mCurrElemID == _LONG_) ||
						 
						(mCurrElemID == _BYTEARRAY) ||
						false)
			{
				// State 2 tells endElement that text arrived and must be converted.
				mCurrState = 2 ;
				mCurrElemValue.append(ch, start, length);
			}
		}
		
		
		 
		public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
		 
					 
		{
			// Depth drops first, so mLevel 1 here means the alternative element itself is closing,
			// and 0 means the Parameter element is closing.
			mLevel-- ;
			if (mLevel == 0)
				return ;
			if (mLevel == 1) {
				// Converts the buffered text of a scalar alternative. In the <int>42</int>
				// example, a new Asn1Integer is stored under _INT_ and decodes "42". Conversion
				// errors become SAXException so the parser stops.
				if (mCurrState == 2) {
					try {
						switch (mCurrElemID) {
							case _STRING:
								{
									Asn1UTF8String string = new Asn1UTF8String();
									set_string(string);
									string.decodeXER(mCurrElemValue.toString(), null);
									break;
								}
							case _REAL:
								{
									Asn1Real real = new Asn1Real();
									set_real(real);
									real.decodeXER(mCurrElemValue.toString(), null);
									break;
								}
							case _SHORT_:
								{
									Asn1Integer short_ = new Asn1Integer();
									set_short_(short_);
									short_.decodeXER(mCurrElemValue.toString(), null);
									break;
								}
							case _INT_:
								{
									Asn1Integer int_ = new Asn1Integer();
									set_int_(int_);
									int_.decodeXER(mCurrElemValue.toString(), null);
									break;
								}
							case _LONG_:
								{
									Asn1Integer long_ = new Asn1Integer();
									set_long_(long_);
									long_.decodeXER(mCurrElemValue.toString(), null);
									break;
								}
							case _BYTEARRAY:
								{
									Asn1OctetString byteArray = new Asn1OctetString();
									set_byteArray(byteArray);
									byteArray.decodeXER(mCurrElemValue.toString(), null);
									break;
								}
						
						}
					} catch(Asn1Exception x) {
						throw new SAXException (x.getMessage()) ;
					}
				}
				
				if (mElemSaxHandler != null)
				{
					// The array handler must have seen all its content before the alternative
					// closes. It then receives this end tag as its own closing tag and is dropped,
					// so later events are not forwarded to it.
					if (mElemSaxHandler.isComplete()) {
						mElemSaxHandler.endElement(namespaceURI, localName, qName);
						mElemSaxHandler = null;
					} else
						throw new SAXException ("child endElement not complete") ;
				}
				// From here on, characters ignores any text that follows the closed alternative.
				mCurrState = 3 ;
			} else {
				// End tags inside an array go to its handler; value elements such as <true/> need
				// no action on close.
				if (mElemSaxHandler != null)
				{
					mElemSaxHandler.endElement(namespaceURI, localName, qName);
				}
			}
		}
		
		
		/**
		 * Maps an XML local name to a choice id by position: index i gives id i+1, so "intArray"
		 * at index 9 gives 10, which is _INTARRAY. A name not in the list gives -1, which
		 * startElement rejects. The names are the XML ones that encode writes, such as "short" for
		 * _SHORT_, and the list is rebuilt on each call.
		 */
		protected int getElementID(String namespaceURI, String localName, String qName)
		{
			Asn1XerElemInfo[] elemInfoArray = new Asn1XerElemInfo[] {
				
				new Asn1XerElemInfo("string", false),
				new Asn1XerElemInfo("real", false),
				new Asn1XerElemInfo("short", false),
				new Asn1XerElemInfo("int", false),
				new Asn1XerElemInfo("long", false),
				new Asn1XerElemInfo("boolean", false),
				new Asn1XerElemInfo("byteArray", false),
				new Asn1XerElemInfo("stringArray", false),
				new Asn1XerElemInfo("realArray", false),
				new Asn1XerElemInfo("intArray", false),
				new Asn1XerElemInfo("longArray", false),
				new Asn1XerElemInfo("shortArray", false),
				new Asn1XerElemInfo("booleanArray", false),
				new Asn1XerElemInfo("nullString", false),
				new Asn1XerElemInfo("nullStringArray", false),
				new Asn1XerElemInfo("nullRealArray", false),
				new Asn1XerElemInfo("nullShortArray", false),
				new Asn1XerElemInfo("nullIntArray", false),
				new Asn1XerElemInfo("nullLongArray", false),
				new Asn1XerElemInfo("nullBooleanArray", false),
				new Asn1XerElemInfo("nullByteArray", false),
				};
			
			// The bound 21 equals the number of list entries, so adding an alternative means
			// extending both the list and this bound.
			for (int i = 0; i < 21; i++)
			{
				if (elemInfoArray[i].equals(localName))
					return i+1 ;
			}
			return -1 ;
		}
		

		
		/**
		 * Also drops any array handler left from an earlier parse, because the handler object is
		 * reused across parses.
		 */
		public void init(int level)
		{
			super.init(level) ;
			mElemSaxHandler = null ;
		}
	}
	 
	
	
 
		
	/**
	 * Built on first use and reused for every later parse of this object. Being transient, it is
	 * not serialized, so a deserialized copy builds its own.
	 */
	private transient Asn1XerSaxHandler mSaxHandler = null ;

	
	public Asn1XerSaxHandler getSaxHandler() {
		if (mSaxHandler == null)
			mSaxHandler = new SaxHandler() ;
		
		// Resetting to level 0 on each call clears depth and state from any earlier parse. This is
		// needed because one handler serves every parse of this object, so two parses of the same
		// Parameter at once would share it.
		mSaxHandler.init(0) ;
		return mSaxHandler ;
	}
	
 
	
	 
	
	/**
	 * Only the exact, case-sensitive name Parameter is accepted as the root element.
	 */
	public boolean matchTypeName(String typeName) {
		return typeName.equals("Parameter") ;
	}
 
 
	/**
	 * Writes the chosen alternative as an element named for it, wrapped in elemName. A null
	 * elemName means the default Parameter wrapper, and an empty one writes the alternative with
	 * no wrapper. The names used here are the ones getElementID reads back, so changing either
	 * side alone breaks XML round trips.
	 */
	public void encode( com.objsys.asn1j.runtime.Asn1XerEncoder buffer, String elemName)
		throws com.objsys.asn1j.runtime.Asn1Exception, IOException
	 
				{
		if (elemName == null)
			elemName = "Parameter";
		
		if (elemName.length() > 0) {
			buffer.encodeStartElement(elemName) ;
			buffer.incrLevel() ;
		}
		// An unset or unknown id throws Asn1InvalidChoiceOptionException after the wrapper's start
		// tag has already been written.
		switch (choiceID) { 
			case _STRING:
				{
					Asn1UTF8String string = (Asn1UTF8String) getElement();
					string.encode(buffer, "string");
 
					break;
				}
			case _REAL:
				{
					Asn1Real real = (Asn1Real) getElement();
					real.encode(buffer, "real");
 
					break;
				}
			case _SHORT_:
				{
					Asn1Integer short_ = (Asn1Integer) getElement();
					short_.encode(buffer, "short");
 
					break;
				}
			case _INT_:
				{
					Asn1Integer int_ = (Asn1Integer) getElement();
					int_.encode(buffer, "int");
 
					break;
				}
			case _LONG_:
				{
					Asn1Integer long_ = (Asn1Integer) getElement();
					long_.encode(buffer, "long");
 
					break;
				}
			case _BOOLEAN_:
				{
					Asn1Boolean boolean_ = (Asn1Boolean) getElement();
					boolean_.encode(buffer, "boolean");
 
					break;
				}
			case _BYTEARRAY:
				{
					Asn1OctetString byteArray = (Asn1OctetString) getElement();
					byteArray.encode(buffer, "byteArray");
 
					break;
				}
			case _STRINGARRAY:
				{
					Parameter_stringArray stringArray = (Parameter_stringArray) getElement();
					stringArray.encode(buffer, "stringArray");
 
					break;
				}
			case _REALARRAY:
				{
					Parameter_realArray realArray = (Parameter_realArray) getElement();
					realArray.encode(buffer, "realArray");
 
					break;
				}
			case _INTARRAY:
				{
					Parameter_intArray intArray = (Parameter_intArray) getElement();
					intArray.encode(buffer, "intArray");
 
					break;
				}
			case _LONGARRAY:
				{
					Parameter_longArray longArray = (Parameter_longArray) getElement();
					longArray.encode(buffer, "longArray");
 
					break;
				}
			case _SHORTARRAY:
				{
					Parameter_shortArray shortArray = (Parameter_shortArray) getElement();
					shortArray.encode(buffer, "shortArray");
 
					break;
				}
			case _BOOLEANARRAY:
				{
					Parameter_booleanArray booleanArray = (Parameter_booleanArray) getElement();
					booleanArray.encode(buffer, "booleanArray");
 
					break;
				}
			case _NULLSTRING:
				{
					Asn1Null nullString = (Asn1Null) getElement();
					nullString.encode(buffer, "nullString");
 
					break;
				}
			case _NULLSTRINGARRAY:
				{
					Asn1Null nullStringArray = (Asn1Null) getElement();
					nullStringArray.encode(buffer, "nullStringArray");
 
					break;
				}
			case _NULLREALARRAY:
				{
					Asn1Null nullRealArray = (Asn1Null) getElement();
					nullRealArray.encode(buffer, "nullRealArray");
 
					break;
				}
			case _NULLSHORTARRAY:
				{
					Asn1Null nullShortArray = (Asn1Null) getElement();
					nullShortArray.encode(buffer, "nullShortArray");
 
					break;
				}
			case _NULLINTARRAY:
				{
					Asn1Null nullIntArray = (Asn1Null) getElement();
					nullIntArray.encode(buffer, "nullIntArray");
 
					break;
				}
			case _NULLLONGARRAY:
				{
					Asn1Null nullLongArray = (Asn1Null) getElement();
					nullLongArray.encode(buffer, "nullLongArray");
 
					break;
				}
			case _NULLBOOLEANARRAY:
				{
					Asn1Null nullBooleanArray = (Asn1Null) getElement();
					nullBooleanArray.encode(buffer, "nullBooleanArray");
 
					break;
				}
			case _NULLBYTEARRAY:
				{
					Asn1Null nullByteArray = (Asn1Null) getElement();
					nullByteArray.encode(buffer, "nullByteArray");
 
					break;
				}
			case _EXTELEM1:
				{
					// extension elements are not written in XER
					Asn1XerOpenType extElem1 = (Asn1XerOpenType) (Object) getElement();
 
					break;
				}
			default:
				throw new com.objsys.asn1j.runtime.Asn1InvalidChoiceOptionException();
		}
		
		if (elemName.length() > 0) {
			buffer.decrLevel() ;
			buffer.encodeEndElement(elemName) ;
		}
	}
	 
	 
	/**
	 * Prints the value as a braced block, with the element one level deeper under the label from
	 * getElemName; an empty choice prints only the braces. For example, an _INT_ value printed
	 * under the name p gives "p {", then the integer labeled int_, then "}".
	 */
	public void print(PrintStream _out,String _varName,int _level) {
		
		indent(_out, _level) ;
		_out.println(_varName + " {") ;
		
		if (element != null) {
			element.print(_out, getElemName(), _level+1) ;
		}
		
		indent(_out, _level) ;
		_out.println("}") ;
	}
	 
}
