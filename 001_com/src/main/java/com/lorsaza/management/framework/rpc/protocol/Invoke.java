/*
 * Holds an ASN.1 SEQUENCE of two UTF-8 strings and a Parameters value, with BER and XER encoding
 * and decoding. BER decoding requires the context tags [0], [1] and [2] in that order and gathers
 * any further components into an open extension. BER encoding writes the components back to front.
 * XER decoding goes through the inner SaxHandler, handed out by getSaxHandler, which tracks
 * nesting depth, collects text for the string fields and forwards the arguments subtree to the
 * Parameters handler. print dumps the fields as an indented block.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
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
 * Java Class for Invoke
 */
public class Invoke extends Asn1Type {

	private static final long serialVersionUID = -7165087569823321964L;

	public Asn1UTF8String objectName;
  public Asn1UTF8String operationName;
  public Parameters arguments;
    
  /**
   * Set only by BER decode when components remain after arguments; null otherwise.
   */
  public Asn1OpenExt extElem1;

	public Invoke () {
	}

	public Invoke (
			Asn1UTF8String objectName_,
			Asn1UTF8String operationName_,
			Parameters arguments_) {
		objectName = objectName_;
		operationName = operationName_;
		arguments = arguments_;
	}

	public Invoke (
			String objectName_,
			String operationName_,
			Parameters arguments_) {
		objectName = new Asn1UTF8String (objectName_);
		operationName = new Asn1UTF8String (operationName_);
    arguments = arguments_;
	}

	/**
	 * Clears every field, the extension included, so a reused object keeps nothing from an earlier
	 * decode.
	 */
	public void init () {
		objectName = null;
		operationName = null;
		arguments = null;

		extElem1 = null;
	}

	public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
		throws Asn1Exception, IOException {

		int llen;
		// With explicit tagging the SEQUENCE tag is read here and its length used; otherwise the
		// caller has already read the tag and passes the length in.
		llen = explicit ? matchTag (buffer, Asn1Tag.SEQUENCE): implicitLength;
		init ();
    
    // The context bounds decoding to llen bytes, so expired() tells when the sequence content is
    // used up.
    Asn1BerDecodeContext _context = new Asn1BerDecodeContext (buffer, llen);
		IntHolder _lenRef = new IntHolder();

		// tag class 128 = context-specific, form 0 = primitive, 32 = constructed
		if (_context.matchElemTag ((short) 128, (short) 0, 0, _lenRef, true)) {
			// The checks are nested, so the tags must arrive as [0] then [1] then [2]; a missing
			// or out-of-order one throws Asn1MissingRequiredException.
			objectName = new Asn1UTF8String ();
			objectName.decode(buffer, false, _lenRef.value);

		if (_context.matchElemTag ((short) 128, (short) 0, 1, _lenRef, true)) {
			operationName = new Asn1UTF8String ();
			operationName.decode(buffer, false, _lenRef.value);

		if (_context.matchElemTag ((short) 128, (short) 32, 2, _lenRef, true)) {
			arguments = new Parameters();
			arguments.decode(buffer, false, _lenRef.value);
		}
			else throw new Asn1MissingRequiredException (buffer);

		}
			else throw new Asn1MissingRequiredException (buffer);

		}
			else throw new Asn1MissingRequiredException (buffer);

	    // End of sequence detection (-9999 marks an indefinite length)
	    if (_lenRef.value == Asn1Type.INDEFINITE_LENGTH) matchTag(buffer, Asn1Tag.EOC);

    	  // Anything left in the sequence after arguments is kept as raw extension components
    	  // instead of being rejected, so input with appended fields still decodes.
    	  if (!_context.expired()) {
      		extElem1 = new Asn1OpenExt();
        	while (!_context.expired()) extElem1.decodeComponent(buffer);
    	  } else extElem1 = null;

	      // End of sequence detection
	      if (explicit && llen == Asn1Type.INDEFINITE_LENGTH)
	        matchTag(buffer, Asn1Tag.EOC);
  }

	public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
		throws Asn1Exception {
	  int _aal = 0;
		int len;

		// Each tag and length is added after its content, so this buffer grows from the end and
		// the components go last to first; the output reads objectName, operationName, arguments,
		// then any extension.
		if (extElem1 != null) {
			len = extElem1.encode(buffer, false);
			_aal += len;
		}

	  // arguments, operationName and objectName must all be non-null here.
	  len = arguments.encode(buffer, false);
		_aal += len;
		_aal += buffer.encodeTagAndLength ((short) 128, (short) 32, 2, len);
			
		len = operationName.encode(buffer, false);
		_aal += len;
		_aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 1, len);
			
		len = objectName.encode(buffer, false);
		_aal += len;
		_aal += buffer.encodeTagAndLength ((short) 128, (short) 0, 0, len);
			
    // The SEQUENCE header wraps all component bytes: components totalling 40 bytes get one
    // tag-and-length over those 40, and the return value includes that header.
    if (explicit) _aal += buffer.encodeTagAndLength (Asn1Tag.SEQUENCE, _aal);

	  return _aal;
	}

	public void decode (Object reader_, String xmlURI)
    throws Asn1Exception, IOException {
	  // The reader arrives as Object and is cast, so anything other than an XMLReader fails with
	  // ClassCastException.
	  XMLReader reader = (XMLReader)reader_;

		try {
		  		SaxHandler saxHandler = (SaxHandler)getSaxHandler();
				reader.setContentHandler (saxHandler);
				reader.setErrorHandler (saxHandler);
				reader.parse(new InputSource (xmlURI));
		} catch(SAXException x) {
		    // SAX errors are rethrown as Asn1Exception whose message is the full stack trace text.
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    x.printStackTrace(new java.io.PrintStream(baos));
		    throw new Asn1Exception(baos.toString());
		}
	}
	public void decode (Object reader_, InputStream inputStream)
    throws Asn1Exception, IOException {
	  XMLReader reader = (XMLReader)reader_;

		try {
		  SaxHandler saxHandler = (SaxHandler)getSaxHandler();
	    	  reader.setContentHandler (saxHandler);
		  reader.setErrorHandler (saxHandler);
		  reader.parse(new InputSource (inputStream));
		}
		catch(SAXException x) {
		     ByteArrayOutputStream baos = new ByteArrayOutputStream();
		     x.printStackTrace(new java.io.PrintStream(baos));
		     throw new Asn1Exception(baos.toString());
		}
	}

	public boolean matchTypeName(String typeName) {
	  return typeName.equals("Invoke");
  }

	public class SaxHandler extends Asn1XerSaxHandler
	{
	  /**
	   * mElemSaxHandler is non-null only while inside the arguments element and receives every
	   * event below it; mReqElemCnt counts required children matched so far.
	   */
	  Asn1XerSaxHandler mElemSaxHandler = null;
    StringBuffer mCurrElemValue = new StringBuffer();
	  int mReqElemCnt;

		/**
		 * IDs are the index in getElementID's table plus one.
		 */
		private final static byte _OBJECTNAME = 1;
	  private final static byte _OPERATIONNAME = 2;
	  private final static byte _ARGUMENTS = 3;
	  private final static byte _EXTELEM1 = 4;

	  SaxHandler () {
	  }

	  // parser states: 1 = element start, 2 = element characters, 3 = element end
	  public void startElement (String namespaceURI, String localName, String qName, Attributes atts)
      throws SAXException
    {
	    // mLevel counts open elements: 0 before the root, 1 inside it, 2 or more inside a child.
	    if (mLevel == 0) // Root element
	    {
		      if  (!matchTypeName(localName)) throw new SAXException ("unexpected tag: " + localName);
	    } else
	    {
		      if (mLevel == 1) // First level elements
		      {
			        mCurrState = 1;
			        // Returns -1 unless this is the next expected child, so children must arrive
			        // in order.
			        mCurrElemID = getElementID (namespaceURI, localName, qName);

			        if (mCurrElemID == -1) throw new SAXException ("unexpected tag: " + localName);
	         			// Text is collected per child, so the buffer is reset at each child start.
	         			mCurrElemValue.setLength (0);

	         			switch (mCurrElemID)
	         			{
	           				case _ARGUMENTS:
	             					arguments = new Parameters (0);
	             					mElemSaxHandler = arguments.getSaxHandler();
	             					// Level 1 because the arguments start tag is consumed here and
	             					// not forwarded to the child handler.
	             					mElemSaxHandler.init (1);
	             					break;
	         			}
		      } else if (mElemSaxHandler != null)
			        mElemSaxHandler.startElement (namespaceURI, localName, qName, atts);
  	  }
	    // The depth is raised after dispatch, so the checks above see the depth before this
	    // element.
	    mLevel++;
	}

	public void characters (char[] ch, int start, int length)
		throws SAXException
	{
	    // Text is kept only inside an open child (level 2 or more); whitespace between children at
	    // level 1 is ignored.
	    if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2)
	    {
		      if (mElemSaxHandler != null)
			        mElemSaxHandler.characters (ch, start, length);
		      else switch (mCurrElemID)
	    	  {
		        case _OBJECTNAME:
		        case _OPERATIONNAME:
		          // Only state 2 makes endElement build the string, so a child with no text leaves
		          // its field null.
		          mCurrState = 2;
		          mCurrElemValue.append (ch, start, length);
		          break;
	    	  }
  	  }
	}

	public void endElement (String namespaceURI, String localName, String qName)
	  throws SAXException
	{
	    // The depth is lowered first, so 0 means the root closed and 1 means a direct child
	    // closed.
	    if (--mLevel == 0) // End of SEQUENCE
	    {
		    // For example, a document with objectName and operationName but no arguments ends with
		    // a count of 2 and is rejected.
		    if (mReqElemCnt != 3) throw new SAXException ("missing required fields");
	    } else if (mLevel == 1)
	    {
		      // String fields are decoded only when the child ends, because characters may arrive
		      // in several chunks.
		      if (mCurrState == 2) try {
	    		  switch (mCurrElemID)
	        	  {
		            case _OBJECTNAME: objectName = new Asn1UTF8String ();
		            																objectName.decodeXER (mCurrElemValue.toString(), null);
		            																break;
		            case _OPERATIONNAME: operationName = new Asn1UTF8String ();
		            																 operationName.decodeXER (mCurrElemValue.toString(), null);
		            																 break;
	        	  }
		      } catch (Asn1Exception e) {
		    		  throw new SAXException (e.getMessage());
		      }
		      if (mElemSaxHandler != null)
	    	  {
						// The arguments handler must report complete content before it gets the
						// closing tag; it is then dropped so later events stay here.
						if (!mElemSaxHandler.isComplete()) throw new SAXException ("child endElement not complete");
					  mElemSaxHandler.endElement (namespaceURI, localName, qName);
		        mElemSaxHandler = null;
	      	}
		      mCurrState = 3;
	    } else if (mElemSaxHandler != null)
		      mElemSaxHandler.endElement (namespaceURI, localName, qName);
   }

    protected int getElementID (String namespaceURI, String localName, String qName) {
  	  Asn1XerElemInfo[] elemInfoArray = { new Asn1XerElemInfo ("objectName", false),
        								  new Asn1XerElemInfo ("operationName", false),
        								  new Asn1XerElemInfo ("arguments", false),
        	};

	    // The scan starts at the current ID, which equals the next index, and stops at the first
	    // required entry that does not match. Because all three are required, only the next field
	    // can match: after objectName (ID 1) only operationName is tried, and arguments there
	    // returns -1.
	    for (int i = mCurrElemID; i < 3; i++)
      {
    	  if (elemInfoArray[i].equals (localName)) {
        	if (!elemInfoArray[i].isOptional()) mReqElemCnt++;
    	  	return i + 1;
    	  } else if (!elemInfoArray[i].isOptional()) break;
	    }
 	    return -1;
    }

		public void init (int level) {
      super.init (level);
      mElemSaxHandler = null;
      mReqElemCnt = 0;
			objectName	= null;
			operationName	= null;
			arguments	= null;

			extElem1 = null;

    }
  }

  /**
   * Transient, so a deserialized object builds a new handler on first use.
   */
  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler getSaxHandler ()
  {
    // One handler per object is reused and reset to level 0 on each call, so parses must not
    // overlap on the same object.
    if (mSaxHandler == null) mSaxHandler = new SaxHandler();
    mSaxHandler.init (0);
    return mSaxHandler;
  }

	public void encode(Asn1XerEncoder buffer, String elemName)
		throws Asn1Exception, IOException {
		// The default element name is the same root name that matchTypeName accepts on decode.
		if (elemName == null) elemName = "Invoke";

		buffer.encodeStartElement (elemName);
		buffer.incrLevel();

			// All three fields must be set; the order written here is the order getElementID
			// expects when reading.
			objectName.encode (buffer, "objectName");
			operationName.encode (buffer, "operationName");
			arguments.encode (buffer, "arguments");

			if (extElem1 != null) {
			}

		buffer.decrLevel();
		buffer.encodeEndElement (elemName);
	}

  public void print(PrintStream _out, String _varName, int _level) {

        indent(_out, _level);
       	_out.println(_varName + " {");

			// Null fields are skipped, so a partly filled object still prints.
			if (objectName != null)
				objectName.print (_out, "objectName", _level + 1);
			if (operationName != null)
				operationName.print (_out, "operationName", _level + 1);
			if (arguments != null)
				arguments.print (_out, "arguments", _level + 1);

			if (extElem1 != null)
				extElem1.print (_out, "extElem1", _level + 1);

        indent(_out, _level);
       	_out.println("}");
    }
}
