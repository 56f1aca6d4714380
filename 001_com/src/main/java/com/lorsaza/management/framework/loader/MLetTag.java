/*
 * Holds one MLet description as a DOM document whose root MLET element carries code, object,
 * archive, codebase, name and version attributes, with ARG children that carry type/value pairs. A
 * tag is built either from parameters through buildDocument, or by cutting one MLET section out of
 * a stream with extractSingleMLetSection and parsing it with readDocument. The setters and getters
 * read and write the root element's attributes in place. Archives are stored as one comma-joined
 * attribute and split again on read. saveToStream writes the document as HTML markup, which the
 * stream constructor can read back.
 */
package com.lorsaza.management.framework.loader;

import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.XMLErrorHanlder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.HTMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MLetTag {
	
	/**
	 * Every accessor takes this document's first child to be the MLET element, so that child must
	 * be the root element.
	 */
	Document mlet;
	private static final String DTD =
	"<!ELEMENT MLET (ARG*)> "+
	"<!ATTLIST MLET"+
	" CODE CDATA #IMPLIED"+
	" OBJECT CDATA #IMPLIED"+
	" ARCHIVE CDATA #REQUIRED"+
	" CODEBASE CDATA #IMPLIED"+
	" NAME CDATA #IMPLIED"+
	" VERSION CDATA #IMPLIED"+
	"> "+
	"<!ELEMENT ARG EMPTY> "+
	"<!ATTLIST ARG"+
	" TYPE CDATA #REQUIRED"+
	" VALUE CDATA #REQUIRED"+
	">";


	/**
	 * Tag names are uppercase and attribute names lowercase; every attribute read and write on the
	 * DOM uses these exact strings.
	 */
	private static final String MLET_TAG_NAME      = "MLET";
	private static final String CODE_ATTRIBUTE_NAME      = "code";
	private static final String OBJECT_ATTRIBUTE_NAME    = "object";
	private static final String ARCHIVE_ATTRIBUTE_NAME   = "archive";
	private static final String CODEBASE_ATTRIBUTE_NAME  = "codebase";
	private static final String NAME_ATTRIBUTE_NAME      = "name";
	private static final String VERSION_ATTRIBUTE_NAME   = "version";
	private static final String ARG_TAG_NAME       = "ARG";
	private static final String TYPE_ATTRIBUTE_NAME       = "type";
	private static final String VALUE_ATTRIBUTE_NAME      = "value";
	
	public MLetTag(String code, String object, String[] archives, String codebase, String name, String version, Vector args ) throws IllegalArgumentException {
		mlet = buildDocument( code, object, archives, codebase, name, version, args );
	}
	
	/**
	 * Only code is required; each other attribute is left off when null. Archives are sorted
	 * before joining, so {"b.jar","a.jar"} is stored as "a.jar,b.jar"; Arrays.sort reorders the
	 * caller's array in place. An empty array stores an empty attribute, which getAttribute
	 * reports as null.
	 */
	protected static Document buildDocument(String code, String object, String [] archives, String codebase, String name, String version, Vector args) throws IllegalArgumentException {
		if ( code == null ) throw new IllegalArgumentException( "code must be given" );
	
	    Document document = new DocumentImpl();
	    Element root = document.createElement( MLET_TAG_NAME );
	    if ( code != null )    root.setAttribute( CODE_ATTRIBUTE_NAME,     code     );
	    if ( object != null )  root.setAttribute( OBJECT_ATTRIBUTE_NAME,   object   );
	    
	    if ( archives != null )
	    {
	    	String s = "";
	    	Arrays.sort( archives, new StringComparator());
	    	for ( int i=0; i<archives.length; ++i )
	    	{
	    		s = s+archives[i]+",";
	    	}
	    	// Drops the trailing comma added by the loop; an empty array leaves s as "".
	    	root.setAttribute( ARCHIVE_ATTRIBUTE_NAME,    s.length() > 0 ? s.substring( 0, s.length() - 1 ) : s    );
	    }

	    if ( codebase != null )  root.setAttribute( CODEBASE_ATTRIBUTE_NAME, codebase );
	    if ( name != null )      root.setAttribute( NAME_ATTRIBUTE_NAME,     name     );
	    if ( version != null )   root.setAttribute( VERSION_ATTRIBUTE_NAME,  version  );
	    document.appendChild( root );
	    // The root must already be appended, because setArguments reaches it through
	    // getFirstChild.
	    setArguments( args, document );
	    
	    return document;
	}

	/**
	 * A null name or value leaves the element unchanged, so the setters cannot clear an attribute.
	 */
	protected void setAttribute(String name, String value) {
		if ( name == null )  return;
		if ( value == null ) return;
	    Element root = (Element)mlet.getFirstChild();
	    root.setAttribute( name, value );
	}

	public void setName(String objectName) {
		setAttribute( NAME_ATTRIBUTE_NAME, objectName );
	}

	public void setVersion(String version) {
		setAttribute(VERSION_ATTRIBUTE_NAME, version);
	}

	public void setArguments( Vector args ) {
		setArguments( args, mlet );
	}

	/**
	 * Replaces the arguments by first removing every child node of the root and then appending one
	 * ARG per entry. Each entry must be a String[] with the type at index 0 and the value at index
	 * 1. A null vector just clears the arguments.
	 */
	public static void setArguments( Vector args, Document document ) {
		Node tmp;
		while ( (tmp=document.getFirstChild().getFirstChild()) != null ) {
			document.getFirstChild().removeChild(tmp);
		}

		if ( args != null )
		{
			int size = args.size();
			for ( int i=0; i<size; ++i )
			{
				String [] arr =  (String [])args.elementAt(i);
				Element arg = document.createElement( ARG_TAG_NAME );
				arg.setAttribute( TYPE_ATTRIBUTE_NAME, arr[0] );
				arg.setAttribute( VALUE_ATTRIBUTE_NAME, arr[1] );
				document.getFirstChild().appendChild( arg );
			}
		}
	}

	public void setCode(String code) {
		setAttribute(CODE_ATTRIBUTE_NAME, code);
	}

	public void setCodebase(String codebase) {
		setAttribute(CODEBASE_ATTRIBUTE_NAME, codebase);
	}

	/**
	 * DOM returns "" for a missing attribute, which is mapped to null, so absent and empty
	 * attributes look the same to callers.
	 */
	protected String getAttribute(String attributeName) {
		Element root = (Element) mlet.getFirstChild();
		String val = root.getAttribute(attributeName);
		return val.equals("")? null : val;
	}

	public String getCode() {
		return getAttribute(CODE_ATTRIBUTE_NAME);
	}

	public String getObject() {
		return getAttribute(OBJECT_ATTRIBUTE_NAME);
	}

	/**
	 * StringTokenizer skips empty tokens, so "a.jar,,b.jar" yields two entries. Null is returned
	 * only when the attribute is missing or empty.
	 */
	public String [] getArchives() {
		String archives = getAttribute(ARCHIVE_ATTRIBUTE_NAME);
		if (archives==null) return null;
		Vector v = new Vector();
		StringTokenizer tok = new StringTokenizer( archives, "," );
		while ( tok.hasMoreTokens() )
		{
			v.addElement( tok.nextToken() );
		}
		int size = v.size();
		String [] arr = new String [size];
		for ( int i=0; i<size; ++i )
		{
			arr[i] = (String)v.elementAt(i);
		}
		return arr;
	}
	public String getCodebase() {
		return getAttribute(CODEBASE_ATTRIBUTE_NAME);
	}

	public String getName() {
		return getAttribute(NAME_ATTRIBUTE_NAME);
	}

	public String getVersion() {
		return getAttribute(VERSION_ATTRIBUTE_NAME);
	}

	/**
	 * Collects ARG elements in document order as {type, value} pairs; getElementsByTagName
	 * searches the whole document, not only the root's children.
	 */
	public Vector getArguments() {
		Vector v = new Vector();
		NodeList list = mlet.getElementsByTagName( ARG_TAG_NAME );
		int length = list.getLength();
		for (int i=0; i<length; ++i ) {
			String [] params = new String [2];
			Element e = (Element)list.item(i);
			params[0] = e.getAttribute(TYPE_ATTRIBUTE_NAME);
			params[1] = e.getAttribute(VALUE_ATTRIBUTE_NAME);
			v.addElement( params );
		}
		return v;
	}

	/**
	 * One type name per argument, in the same order as getArguments.
	 */
	public String [] getArgumentsSignature() {
		Vector args = getArguments();
		String [] signature = new String[args.size()];
		for ( int i=0; i<signature.length; ++i )
		{
			signature[i] = ((String [])args.elementAt(i))[0];
		}
		return signature;
	}

	/**
	 * When every declared type is exactly "java.lang.String", the raw value strings are returned
	 * unchanged. Otherwise, for example with types {"java.lang.String","int"}, both arrays go to
	 * InvocationHelper.instantiateStrings. No arguments gives an empty array.
	 */
	public Object [] getArgumentsValues() throws ClassNotFoundException, NoSuchMethodException, InstantiationException,IllegalAccessException, InvocationTargetException {
		String [] signature = getArgumentsSignature();
		Vector args = getArguments();
		String [] values = new String[args.size()];
		boolean allStrings = true;
		for ( int i=0; i<values.length; ++i )
		{
			values[i] = ((String [])args.elementAt(i))[1];
			if ( ! signature[i].equals("java.lang.String") )
			{
				allStrings = false;
			}
		}
		if ( allStrings == true )
		{
			return values;
		}
		else
		{
			return InvocationHelper.instantiateStrings(signature,values);
		}
	}

	/**
	 * Only the first MLET section is consumed; bytes after its closing tag stay unread in the
	 * stream.
	 */
	public MLetTag(InputStream in) throws IOException, SAXException {
		byte [] bytes = extractSingleMLetSection(in);
		InputSource source = new InputSource( new ByteArrayInputStream(bytes) );
		mlet = readDocument(source);
	}

	/**
	* Naive parser collects <MLet> ... </MLet> section from
	* the given input stream. <br>
	*/
	public static byte [] extractSingleMLetSection(InputStream in) throws IOException
	{
		// Matching is case-insensitive. Bytes before the opening tag are dropped, and that tag is
		// written as uppercase "<MLET" whatever case it had. Reading stops right after the closing
		// '>'. An IOException is thrown if the stream ends first.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c=0;
		int state=0;
		c=in.read();
		if ( c<0 ) throw new IOException( "End of input Stream reached" );
		/** Skip data until the start of the MLET tag
		*/
		while (true) {
			// state counts how many characters of "<MLET" have matched so far; a mismatch resets
			// it to 0.
			switch ( state ) {
			case 0:
				if ( c == '<' ) state = 1; 
				break;
				
			case 1:
	            if ( c != 'M' && c != 'm' )  state = 0; 
	            else state = 2;
				break;
				
			case 2:
	            if ( c != 'L' && c != 'l' )  state = 0; 
	            else state = 3;
				break;
				
			case 3:
	            if ( c != 'E' && c != 'e' )  state = 0; 
	            else state = 4;
				break;
				
			case 4:
	            if ( c != 'T' && c != 't' )  state = 0; 
	            else
				{
					state = 5;
					byte [] tmp = {'<','M','L','E','T'};					
					buf.write(tmp);
				}
				break;
			}
			c=in.read();
			if ( c<0 ) throw new IOException( "End of input Stream reached" );
			// The byte after "<MLET" is already in c, so the next loop writes it before examining
			// it.
			if ( state == 5 ) break;
		}
		/** Collect data up to the closing MLET tag
		*/
		while (true) {
			// Every byte from here on is kept, including the closing tag; states 1 to 6 track
			// progress through "</MLET>".
			buf.write( c );			
			switch ( state ) {
			case 0:
				if ( c=='<' ) state = 1;
				break;
				
			case 1:
				if ( c=='/' ) state = 2;
				else state = 0; 
				break;
				
			case 2:
	            if ( c!='M' && c!='m' ) state = 0; 
	            else state = 3;
				break;
				
			case 3:
	            if ( c!='L' && c!='l' ) state = 0; 
	            else state = 4;
				break;
				
			case 4:
	            if ( c!='E' && c!='e' ) state = 0;
	            else state = 5;
				break;
				
			case 5:
	            if ( c!='T' && c!='t' ) state = 0;
				else state = 6;
				break;
			
			case 6:
	            if ( c == '>' ) return buf.toByteArray();
				else state = 0;
				break;
			}
			c=in.read();
			if ( c<0 ) throw new IOException( "End of input Stream reached" );
		}
	}


	/**
	 * Parses without validation and without fetching external entities or DTDs. normalize then
	 * merges adjacent text nodes.
	 */
	protected static Document readDocument(InputSource inputSource) throws IOException, SAXException {

		DOMParser parser = new DOMParser();
		parser.setErrorHandler( new XMLErrorHanlder() );
		try {
			// Only this feature's failure is wrapped in a RuntimeException; a failure of the later
			// setFeature calls propagates as a SAXException subclass.
			parser.setFeature("http://xml.org/sax/features/validation", false);
		} catch ( Exception e ) {
			throw new RuntimeException( "Unexpected exception " + e );
		}
		// Do not resolve external entities or DTDs
		parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		parser.setFeature( "http://apache.org/xml/features/dom/include-ignorable-whitespace", false );
		parser.parse(inputSource);
		Document document = parser.getDocument();
		document.normalize();
		if ( validateDocument( document ) ) {
			return document;
		} else {
			throw new RuntimeException( "Can't validate the MLet document" );
		}
	}

	/**
	 * True when every archive of this tag appears in the other's list in the same relative order.
	 * Two tags without archives match, and one with archives never matches one without. Example:
	 * mine {a.jar,c.jar} against {a.jar,b.jar,c.jar} matches a.jar at index 0, skips b.jar and
	 * matches c.jar at 2. Mine {c.jar,a.jar} fails, because the scan passes a.jar before finding
	 * c.jar.
	 */
	public boolean canBeLoadedUsing(MLetTag other) {
		String [] otherArchives = other.getArchives();
		String [] myArchives = getArchives();
		if ( myArchives == null ) return otherArchives == null;
		if ( otherArchives == null ) return false;
		// A longer list cannot appear in order inside a shorter one.
		if ( myArchives.length > otherArchives.length ) return false;
		int oi=0;
		for ( int i=0; i<myArchives.length; ++i ){
			if ( oi >= otherArchives.length ) return false;
			// oi++ also steps past the matched entry, so the next archive is searched for only
			// after it.
			while ( oi < otherArchives.length && !otherArchives[oi++].equals(myArchives[i]) ) {
				if (oi >= otherArchives.length) return false;
			}
		}
		return true;
	}


	protected static boolean validateDocument(Document document) {
		// Every document is accepted
		return true;
	}

	protected static void writeDocument(Document document, OutputStream out) throws IOException {
		// A null format means the serializer's default output settings.
		BaseMarkupSerializer ser = new HTMLSerializer(out, null);
		ser.serialize(document);
	}

	public void saveToStream(OutputStream out) throws IOException {
		writeDocument(mlet, out);
	}
	
	/**
	 * A tag with no archive attribute, or an empty one, counts as system.
	 */
	public boolean isSystem() {
		return getArchives() == null;
	}

	/**
	 * The bytes are decoded with the platform default charset. Any failure is returned as text
	 * rather than thrown.
	 */
	public String toString() {
		try {
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			saveToStream(s);
			return new String( s.toByteArray() );
		}
		catch (Exception e) {
			return "Exception " + e;
		}
	}
	
	/**
	 * Each archive is followed by a comma, and the list is empty when there are none.
	 */
	public String toDebugString() {
		String s = "Code = " + getCode() +"\n"
			+ "Object = " + getObject() +"\n"
			+ "CodeBase = " + getCodebase() +"\n"
			+ "Name = " + getName() +"\n"
			+ "Version = " + getVersion() +"\n";
		String [] tmp = getArchives();
		String archives = "";
		if ( tmp != null )
		{
			for ( int i=0; i<tmp.length; ++i )
			{
				archives = archives + tmp[i]+",";
			}
		}
		s = s+ "Archive = " + archives + "\n";
		Vector v = getArguments();
		for ( int i=0; i<v.size(); ++i )
		{
			tmp = (String [])v.elementAt(i);
			s = s + "Arg["+i+"] = Type:" + tmp[0] + ", Value:" +tmp[1] + "\n";
		}
		return s;
	}


	/**
	 * "out" writes a sample tag to mlet.txt in the working directory and prints it. "in" reads
	 * that file back and prints both views. args[0] must be given.
	 */
	public static void main(String[] args) throws Exception {
		if ( args[0].equals("out") )
		{
			Vector v = new Vector();
			String [] tmparr = new String[2];
			tmparr[0] = "int";
			tmparr[1] = "5";
			v.addElement(tmparr);
			MLetTag tag = new MLetTag( "java.lang.String", "/java/lang/String.ser", new String [] {"a,jar","b.jar"}, "file://H:/work/", "domain:name=string", "1.0", v );
			FileOutputStream out = new FileOutputStream("mlet.txt");
			tag.saveToStream(out);
			out.close();
			System.out.println(tag.toString());
		}
		else if ( args[0].equals("in") )
		{
			FileInputStream in = new FileInputStream("mlet.txt");
			MLetTag tag = new MLetTag(in);
			in.close();
			System.out.println(tag.toDebugString());
			System.out.println("---------------------------------");
			System.out.println(tag.toString());			
		}			
	}
}
