/*
 * Parses an INI-like text of [section] headers and key=value lines into a table of string vectors,
 * answers typed lookups with defaults, and writes the table back out. readParams tokenizes the
 * input and calls addKey for each line, which stores the values under section, '#' and the
 * lowercased key. Every getter and hasKey builds that same composite key, so keys match
 * case-insensitively while section names match exactly. Getters convert the stored strings on
 * demand, and writeParams regroups the composite keys by section to emit the file again.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.common.VectorUtilities;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents configuration file.<br>
 * It has the ability to read/write config file.<p>
 * <p><b>Format</b><br>
 *   <ul>
 *     <li> file is divided into sections, each contain multiple key/value pairs</li>
 *     <li>pair value may be either by itself or an array of values, separated by | sign</li>
 *     <li>section label starts with [ and ends with ]</li>
 *     <li>key/value format is key=value</li>
 *     <li>comments start with #</li>
 *     <li>configuration items do not map to objects</li>
 *   </ul>
 * </p>
 *  
 */


public class ConfigFile {
	
	// characters defining file syntax
	
	public static final char COMMENT_CHAR    = '#';	// comment is from # until end of line	
	public static final char SECTION_START   = '[';	// section label is between [, ]
	public static final char SECTION_END     = ']';
	public static final char EQUAL_CHAR      = '=';    // key=value
	public static final char SEPARATE_CHAR   = '|';	// pair vector's elements is set to elements separate by | in between

	// boolean values
	
	public static final String TRUE_STR = "true";
	
	// entries are inserted with key = section name + ConfigFile.COMMENT_CHAR + lower-cased label name
	// since each must be unique (label can be duplicated under different section)
	
	private Hashtable entries = new Hashtable();
	
	/**
	 * Used only in error messages; each load and write call sets it, so messages after writeFile
	 * name the written file.
	 */
	private String fileName;
	
	public ConfigFile() {}
	
	/**
	 * Reads the file at once; I/O and format errors propagate from the constructor.
	 */
	public ConfigFile(String fileName) throws IOException {
		this();
		loadFile(fileName);
	}
	
	public void loadFile(String fileName) throws IOException {
		this.fileName = fileName;
		FileReader in = new FileReader(fileName);
		readParams(in);
	}
	
	public void loadFile(InputStream stream, String fileName) throws IOException {
		this.fileName = fileName;
		InputStreamReader in = new InputStreamReader(stream);
		readParams(in);
	}	
	
	protected void readParams(Reader in) throws IOException {
		StreamTokenizer tokenizer = new StreamTokenizer(in);
		// resetSyntax clears all default classes, so numbers are not parsed: digits and the space
		// character are word characters, control characters 0-31 are whitespace, and only [ ] = |
		// are single-character tokens. Spaces therefore stay inside words, e.g. 'max users = 10'
		// yields the word 'max users ' and later ' 10', which is why keys and values are trimmed.
		tokenizer.resetSyntax();
		tokenizer.wordChars(0, 255);
		tokenizer.whitespaceChars(0,31);
		tokenizer.commentChar('#');
		// With end of line significant, a newline comes back as the '\n' token, which ends the
		// value loop below.
		tokenizer.eolIsSignificant(true);
		tokenizer.ordinaryChar('[');
		tokenizer.ordinaryChar(']');
		tokenizer.ordinaryChar('=');
		tokenizer.ordinaryChar('|');
		tokenizer.wordChars('0', '9');
		StringBuffer sectionStr = null;
				
		int tokType = tokenizer.nextToken();
		while (tokType != StreamTokenizer.TT_EOF) {
		      // Section label: the words up to the closing ] are concatenated; input that ends
		      // before ] leaves the loop at EOF.
		      if (tokType == '['){
				sectionStr = new StringBuffer();
			 	tokType = tokenizer.nextToken();
				while (tokType != StreamTokenizer.TT_EOF && tokType != ']'){
					sectionStr.append(tokenizer.sval);
					tokType = tokenizer.nextToken();
				}
		     	}
			// A non-blank word starts a key line, which needs a preceding section and an = right
			// after the key, or an IOException is raised with the line number.
			if (tokType == StreamTokenizer.TT_WORD && !isEmptyString(tokenizer.sval)) {
		        	if (sectionStr == null) throw new IOException("format error in "+fileName
		        			+" at line "+tokenizer.lineno()+" missing section start");
		        	String key = tokenizer.sval;
		        	tokType = tokenizer.nextToken();
				if (tokType != EQUAL_CHAR) throw new IOException("format error in "+fileName
																+" at line "+tokenizer.lineno()+" "+EQUAL_CHAR+" not found");
				tokType = tokenizer.nextToken();
				String val		= new String("");
				Vector vec		= new Vector();
					
				// Collects every non-blank word up to end of line. Separators | (and any further =
				// or [) come back as single-character tokens whose sval is null, so isEmptyString
				// drops them; 'a | b' becomes the elements 'a' and 'b'.
				while (tokType != '\n' && tokType != StreamTokenizer.TT_EOF) {
					if (tokType == StreamTokenizer.TT_NUMBER) {
						val = String.valueOf(tokenizer.nval);
				 		vec.addElement(val.trim()); 
					}
					// empty string includes null Strings or Strings whose value length is zero 
					// AND Strings which contain only whitespaces or '\n' or control characters.
				 	else if (!isEmptyString(tokenizer.sval)) { 
							val = new String(tokenizer.sval);
							vec.addElement(val.trim());
					}
					tokType = tokenizer.nextToken();
				}
			 	// A line with no values stores an empty vector, which every getter treats as
			 	// missing and answers with its default. A repeated key in the same section
			 	// replaces the earlier one.
			 	this.addKey(sectionStr.toString().trim(), key.trim(), vec);
		    }  
		  // Skips the token that ended the line or the section header.
		  tokType = tokenizer.nextToken();
		}
	}

 
 /**
  * Blank means null, or made up only of NUL, space, newline, tab and carriage return.
  */
 private boolean isEmptyString(String str){
	if (str == null) return true;
	for (int i = 0; i < str.length(); i++){
		char c = str.charAt(i);
		if (c != 0x0 && c != ' ' && c != '\n' && c != '\t' && c != '\r') return false;
	}
	return true;
 }

	public void addKey(String section, String key, Vector value) {
		// The '#' joiner cannot occur in a parsed section or key, since the tokenizer treats it as
		// a comment start, so the first '#' splits any parsed composite key correctly.
		entries.put(section + ConfigFile.COMMENT_CHAR + key.toLowerCase(), value);
	}
	
	public void addKey(String section, String key, boolean value) {
		Vector vec = new Vector();
		// Typed overloads store the value's text, as readParams does, since the getters cast
		// elements to String.
		vec.addElement(String.valueOf(value));
		entries.put(section + ConfigFile.COMMENT_CHAR + key.toLowerCase(), vec);
	}
	

	public void addKey(String section, String key, int value) {
		Vector vec = new Vector();
		vec.addElement(String.valueOf(value));
		entries.put(section + ConfigFile.COMMENT_CHAR + key.toLowerCase(), vec);
	}
	
	public void addKey(String section, String key, double value) {
		Vector vec = new Vector();
		vec.addElement(String.valueOf(value));
		entries.put(section + ConfigFile.COMMENT_CHAR + key.toLowerCase(), vec);
	}	

	public void addKey(String section, String key, float value) {
		Vector vec = new Vector();
		vec.addElement(String.valueOf(value));
		entries.put(section + ConfigFile.COMMENT_CHAR + key.toLowerCase(), vec);
	}	
	public void addKey(String section, String key, String value) {
		Vector vec = new Vector();
		vec.addElement(value);
		entries.put(section + ConfigFile.COMMENT_CHAR + key.toLowerCase(), vec);
	}
	
	
	/**
	 * Returns only the first element; for 'a | b' the result is 'a'.
	 */
	public String getStringParam(String section, String key, String defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		if (entries.containsKey(hash_string)) {
			Vector vec = (Vector) entries.get(hash_string);
			if (vec.size() == 0) return defaultValue;
			return (String) vec.elementAt(0);
		}
		return defaultValue;
	}
	
	public String[] getMultiStringParams(String section, String key, String[] defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		if (entries.containsKey(hash_string)) {
			Vector vec = (Vector) entries.get(hash_string);
			if (vec.size() == 0) return defaultValue;
			
			String [] vals = new String[vec.size()];
			for (int i=0;i<vals.length; i++)	
				vals[i] = (String) vec.elementAt(i);
			
			return vals;
		}
		return defaultValue;		
	}	
	
	public int getIntParam(String section, String key, int defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		try {	
			if (entries.containsKey(hash_string)) {
				Vector vec = (Vector) entries.get(hash_string);
				if (vec.size() == 0) return defaultValue;
				// Values parse through Double and then truncate, so '2.9' gives 2 and '1e3' gives
				// 1000.
				return new Double((String) vec.elementAt(0)).intValue();
			}
			return defaultValue;
		}	catch (NumberFormatException e) {
				// generateError throws a RuntimeException naming the file, section and key, so a
				// value that does not parse surfaces as that exception rather than as the default.
				generateError(section, key, " illegal value - doesn't parse to an integer"); 
				return defaultValue;	
		}
	}
	
	public long getLongParam(String section, String key, long defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		try {	
			if (entries.containsKey(hash_string)) {
				Vector vec = (Vector) entries.get(hash_string);
				if (vec.size() == 0) return defaultValue;
				// Same Double parse and truncation as getIntParam, widened to long.
				return new Double((String) vec.elementAt(0)).longValue();
			}
			return defaultValue;
		}	catch (NumberFormatException e) {
				generateError(section, key, " illegal value - doesn't parse to an long"); 
				return defaultValue;	
		}
	}	
	
	public int[] getMultiIntParams(String section, String key, int[] defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		try {	
			if (entries.containsKey(hash_string)) {
				Vector vec = (Vector) entries.get(hash_string);
				if (vec.size() == 0) return defaultValue;
			
				int [] vals = new int[vec.size()];
			
				// One element that does not parse fails the whole array through generateError.
				for (int i=0;i<vals.length; i++)
					vals[i] = new Double((String) vec.elementAt(i)).intValue();
					
				return vals;
			}	// if	
			return defaultValue;	
		}	catch (NumberFormatException e) {
					generateError(section, key, " illegal value - doesn't parse to an integer"); 
					return defaultValue;
		}						
	}
	
	public float getFloatParam(String section, String key, float defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		try {	
			if (entries.containsKey(hash_string)) {
				Vector vec = (Vector) entries.get(hash_string);
				if (vec.size() == 0) return defaultValue;
				// Parsed as a double, then narrowed to float.
				return new Double((String) vec.elementAt(0)).floatValue();
			} 	// if		
			return defaultValue;
		} catch (NumberFormatException e ) {
				generateError(section, key, "illegal value - doesn't parse to a float"); 
				return defaultValue;
		}
	}
	
	public float[] getMultiFloatParams(String section, String key, float[] defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		try {	
			if (entries.containsKey(hash_string)) {
				Vector vec = (Vector) entries.get(hash_string);
				if (vec.size() == 0) return defaultValue;
			
				float [] vals = new float[vec.size()];
				for (int i=0;i<vals.length; i++)
					vals[i] = new Double((String) vec.elementAt(i)).floatValue();
					
				return vals;
			} 	// if	
			return defaultValue;		
		} catch (NumberFormatException e ) {
					generateError(section, key, "illegal value - doesn't parse to a float"); 
					return defaultValue;
		}				
	}

	public double getDoubleParam(String section, String key, double defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		try {	
			if (entries.containsKey(hash_string)) {
				Vector vec = (Vector) entries.get(hash_string);
				if (vec.size() == 0) return defaultValue;
				// The Double is unboxed to the double result.
				return new Double((String) vec.elementAt(0));
			} 	// if		
			return defaultValue;
		} catch (NumberFormatException e ) {
				generateError(section, key, "illegal value - doesn't parse to a double"); 
				return defaultValue;
		}
	}
	
	public double[] getMultiDoubleParams(String section, String key, double[] defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		try {	
			if (entries.containsKey(hash_string)) {
				Vector vec = (Vector) entries.get(hash_string);
				if (vec.size() == 0) return defaultValue;
			
				double [] vals = new double[vec.size()];
				for (int i=0;i<vals.length; i++)
					vals[i] = new Double((String) vec.elementAt(i)).doubleValue();
					
				return vals;
			} 	// if	
			return defaultValue;		
		} catch (NumberFormatException e ) {
					generateError(section, key, "illegal value - doesn't parse to a double"); 
					return defaultValue;
		}				
	}	
	
	public boolean getBooleanParam(String section, String key, boolean defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		if (entries.containsKey(hash_string)) {
			Vector vec = (Vector) entries.get(hash_string);
			if (vec.size() == 0) return defaultValue;
			String str = (String) vec.elementAt(0);
			
			// Only the text true, in any case, gives true; any other present value gives false
			// rather than the default.
			return str.equalsIgnoreCase(ConfigFile.TRUE_STR);
		} 	else return defaultValue;		
	}
	
	public boolean[] getMultiBooleanParams(String section, String key, boolean[] defaultValue) {
		String hash_string = section + ConfigFile.COMMENT_CHAR + key.toLowerCase();
		
		if (entries.containsKey(hash_string)) {
			Vector vec = (Vector) entries.get(hash_string);
			if (vec.size() == 0) return defaultValue;
			
			boolean [] vals = new boolean[vec.size()];
			for (int i=0;i<vals.length; i++) {
				String str = (String) vec.elementAt(i);
				vals[i] = str.equalsIgnoreCase(ConfigFile.TRUE_STR);
			} // for
			return vals;
		} 	else return defaultValue;				
	}	
	
	/**
	 * Case-insensitive on the key, exact on the section.
	 */
	public boolean hasKey(String section, String key) {
		return (entries.containsKey(section + ConfigFile.COMMENT_CHAR + key.toLowerCase()));
	}
	
/**
 * Always throws, so it never returns to its caller.
 */
void generateError(String section, String key, String message) {
	throw new RuntimeException("In configuration file:"+fileName+
									  								" section: "+section+ 
									  								" key: "+key+
									  								" illegal value encountered. "+
									  								message);
}

/**
 * Returns one section's stored lowercased labels in Hashtable order, or an empty vector when the
 * section has none.
 */
public Vector getSectionKeys(String section) {
	Vector sectionKeys = new Vector();	
	Enumeration e = entries.keys();
	
	while (e.hasMoreElements()) {
	  String key = (String)e.nextElement();
	  if(key.startsWith(section + ConfigFile.COMMENT_CHAR)){
	  	// Strips the section name and the '#' joiner: 'radius#port' gives 'port'.
	  	String key2 = key.substring(section.length()+1);
		sectionKeys.addElement(key2);
	  }	
	}	// while
	return sectionKeys;
}

/**
 * The prefix is matched against the composite key, so it selects sections whose names start with
 * it; the set keeps each section name once, in no set order.
 */
public Vector getSectionsByPrefix(String prefix) {
	HashSet sections = new HashSet();
	Enumeration e = entries.keys();
		
	while (e.hasMoreElements()) {
		String key = (String)e.nextElement();
		if (key.startsWith(prefix)) {
			// The section name is the text before the first '#'.
			String sectionName = key.substring(0,key.indexOf(COMMENT_CHAR));
			sections.add(sectionName);
		}
	}	// while
	
	return VectorUtilities.collectionToVector(sections);
}


/**
 * check whether section does exists
 * 
 * @param section name
 * @return whether given section is in the file
 */

public boolean exists(String section) {
	Vector keys = VectorUtilities.collectionToVector(entries.keySet());
	
	for (int i=0;i<keys.size(); i++) {
		String key = (String) keys.elementAt(i);
		
		if (key.startsWith(section + ConfigFile.COMMENT_CHAR)) return true;
	}	// for
	
	return false;
}


public void writeFile(String fileName) throws IOException {
	this.fileName = fileName;
	FileWriter out = new FileWriter(fileName);
	writeParams(out);
}

public void writeFile(OutputStream stream, String fileName) throws IOException {
	this.fileName = fileName;
	OutputStreamWriter out = new OutputStreamWriter(stream);
	writeParams(out);
}

/**
 * Takes the first remaining key, derives its section, writes that section's header and every entry
 * in it, and removes the written keys, repeating until none remain. Sections and entries follow
 * Hashtable order, not the order they were read, and labels come out lowercased.
 */
protected void writeParams(Writer out) throws IOException {
	Vector keys = VectorUtilities.collectionToVector(entries.keySet());
	
	while (keys.size() > 0) {
		String tmp = (String) keys.elementAt(0);
		String section = tmp.substring(0, tmp.indexOf(COMMENT_CHAR));
		Vector secVec = new Vector();
		// collect all relevant keys
		for (int i=0;i<keys.size();i++) {
			String key = (String) keys.elementAt(i);
			if (key.startsWith(section + ConfigFile.COMMENT_CHAR)) secVec.addElement(key);
		}	// for	
	
		out.write(new String(SECTION_START + section + SECTION_END + "\n")); 
		
		for (int j=0;j<secVec.size();j++) {
			String key = (String) secVec.elementAt(j);
			String label = key.substring(key.indexOf(COMMENT_CHAR) + 1, key.length());
			out.write(label + EQUAL_CHAR);
			// output the values, separated by SEPARATE_CHAR
			Vector vec = (Vector) entries.get(key);
			// Elements are joined with ' | ', which readParams splits and trims back into the same
			// elements; an empty vector writes 'key=' with nothing after it.
			if (vec.size() > 0) {
				out.write(vec.elementAt(0).toString());

				for (int m=1; m<vec.size(); m++) {
					out.write(" " + SEPARATE_CHAR + " " + vec.elementAt(m));
				}
			}  	// if
			out.write('\n');
			// Removing the written keys is what ends the outer loop.
			keys.removeElement(key);
		}	// for
			
		out.write('\n');
	}	// while 
	// Closing the writer also closes a stream passed to writeFile.
	out.close();
}

public String toString() {
	return entries.toString();
}

}
