package com.lorsaza.management.tools.nas.simulator;

import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper class to read configuration files.
 * This defines syntax and the way the parser works.
 *
 * All statements are in the form of:
 * KEY=value
 * All keys (an lists of) are seperated to sections by bracket:
 * [section1]
 * KEY1=VALUE1
 * KEY2=VALUE2
 * KEY3=VALUE2 VALUE3 VALUE4
 * [SECTION1.A]
 * KEY4="value3 value5"
 * KEY5='value6 value7'
 * KEY6=8
 * KEY7=8
 * [section2]
 * KEY3=mumu
 * COMMENT_CHAR ("#") is used for comments
 *
 */
public class ConfigFile
{
	public final static char COMMENT_CHAR = '#';
	public final static char SECTION_START = '[';
	public final static char SECTION_END = ']';
	public final static char EQUAL_CHAR = '=';
	public static final String TRUE_STR = "TRUE";

	private Hashtable entries = new Hashtable();
	
	/** name of the configuration file */
	private String fileName;
	
	public ConfigFile()
	{
		
	}
	/**
	 * the class can be created with a fileName, if an error occurs
	 * an IOException is thrown
	 * @param fileName
	 */
	public ConfigFile(String fileName) throws IOException
	{
		this();
		loadFile(fileName);
	}

	/***
	 * Load the file to memory objects
	 * @param fileName
	 * @throws IOException
	 */
	public void loadFile(String fileName) throws IOException
	{
		this.fileName = fileName;
		this.readParams();
	}

	/***
	 * parse the file using a StreamTokenizer
	 * the function is called by loadFile
	 */
	public void readParams() throws IOException
	{
		FileReader in = new FileReader(fileName);
		try
		{
			StreamTokenizer tokenizer = new StreamTokenizer (in);
			// Every character from 0 to 255 is a word character, so values are read as whole
			// words; only control characters count as whitespace.
			tokenizer.resetSyntax();
			tokenizer.wordChars (0,255);
			tokenizer.whitespaceChars (0,31);
			// # starts a comment up to the end of the line, so a value can never contain #.
			tokenizer.commentChar (COMMENT_CHAR);
			// Line ends are returned as tokens, because a value ends at the end of its line.
			tokenizer.eolIsSignificant (true);

			tokenizer.ordinaryChar (SECTION_START);
			tokenizer.ordinaryChar (SECTION_END);
			tokenizer.ordinaryChar (EQUAL_CHAR);
			// Digits stay word characters, so numbers come back as strings and TT_NUMBER never
			// occurs.
			tokenizer.wordChars(48, 57);
			int tokType = tokenizer.nextToken();
			StringBuffer sval = null;
			while (tokType != StreamTokenizer.TT_EOF)
			{
				// Section name tokens are joined up to ']'; the closing bracket is skipped by the
				// nextToken at the bottom of the loop.
				if (tokType == SECTION_START)
				{
					sval = new StringBuffer();
					tokType = tokenizer.nextToken();
					while (tokType != StreamTokenizer.TT_EOF &&
						tokType != SECTION_END)
					{
						sval.append(tokenizer.sval);
						tokType = tokenizer.nextToken();
					}
				}
				if (tokType == StreamTokenizer.TT_WORD && tokenizer.sval.trim().length() > 0)
				{
					// A key before the first section header is a format error.
					if (sval == null)
						throw new IOException("format error in "+fileName+" at line "+tokenizer.lineno()+" missing section start");
					String key = tokenizer.sval;
					tokType = tokenizer.nextToken();
					if (tokType != EQUAL_CHAR)
						throw new IOException("format error in "+fileName+" at line "+tokenizer.lineno()+" "+EQUAL_CHAR+" not found");

					tokType = tokenizer.nextToken();
					StringBuffer val = new StringBuffer("");
					// Value tokens are joined with no separator, so the spaces between words are
					// lost.
					while (tokType != StreamTokenizer.TT_EOL && 
							tokType != StreamTokenizer.TT_EOF)
					{
						if (tokType == StreamTokenizer.TT_NUMBER)
							val.append(tokenizer.nval);
						else
							val.append(tokenizer.sval);
						tokType = tokenizer.nextToken();
					}
					// enter to list
					addKey(sval.toString().trim(), key.trim(), val.toString());
				}
				// get next token
				tokType = tokenizer.nextToken();
			}
		}
		finally
		{
			in.close();
		}
	}
	public void addKey(String section, String key, String value)
	{
		// The map key is section + '#' + lower-cased key; sections keep their case, while keys are
		// matched without regard to case.
		entries.put(section+COMMENT_CHAR+
			key.toLowerCase(), value);
	}
	
	public String getStringParam(String section, String key,
		String defaultValue)
	{
		String hash_string = section+COMMENT_CHAR+
			key.toLowerCase();
		if (entries.containsKey(hash_string))
			return (String)entries.get(hash_string);
		else
			return defaultValue;
	}

	public int getIntParam(String section, String key, int defaultValue)
	{
		String hash_string = section+COMMENT_CHAR+
			key.toLowerCase();
		try
		{
			if (entries.containsKey(hash_string))
				return (new Double((String)(entries.get(hash_string)))).intValue();
			else
				return defaultValue;
		}
		catch (NumberFormatException e)
		{
			// generateError always throws, so this return is never reached.
			generateError(section, key, " illegal value - doesn't parse to an integer");
			return defaultValue;				
		}
	}

	public float getFloatParam(String section, String key, int defaultValue)
	{
		String hash_string = section+COMMENT_CHAR+
			key.toLowerCase();
		try
		{
			if (entries.containsKey(hash_string))
				return (new Double((String)entries.get(hash_string))).floatValue();
		}
		catch (NumberFormatException e)
		{
			generateError(section, key, "illegal value - doesn't parse to a float");
			return defaultValue;				
		}
		return defaultValue;
	}

	public double getDoubleParam(String section, String key, double defaultValue)
	{
		String hash_string = section+COMMENT_CHAR+
			key.toLowerCase();
		try
		{
			if (entries.containsKey(hash_string))
				return (new Double((String)entries.get(hash_string))).doubleValue();
			else
				return defaultValue;
		}
		catch (NumberFormatException e)
		{
			generateError(section, key, "illegal value - doesn't parse to a double");
			return defaultValue;				
		}
	}

	public boolean getBooleanParam(String section, String key, boolean defaultValue)
	{
		String hash_string = section+COMMENT_CHAR+
			key.toLowerCase();
		if (entries.containsKey(hash_string))
		{
			String str = (String)entries.get(hash_string); 
			// Only "true" in any case gives true; any other value gives false, not the default.
			return (str.compareToIgnoreCase(TRUE_STR) == 0);
		}
		return defaultValue;
	}

	/**
	 * returns true if the section and key do exist
	 * @param section
	 * @param key
	 * @return true if the key exists in the section
	 */
	public boolean hasKey(String section, String key)
	{
		 return entries.containsKey(section+COMMENT_CHAR+key.toLowerCase());
	}

	void generateError(String section, String key, String message)
	{
		// Always throws a RuntimeException.
		throw new RuntimeException("In configuration file:"+fileName+" section: "+section+
			" key: "+key+" illegal value encountered. "+message);
	}

	/**
	 * Returns all the keys available in a given section
	 * These keys enable iterating on the keys of the section, 
	 * retrieving each key value later.
	 * 
	 * @param section
	 * @return the (lower-cased) keys of the section
	 */
	public Vector getSectionKeys(String section)
	{
		Vector sectionKeys = new Vector();
		for (Enumeration e = entries.keys() ; e.hasMoreElements() ;) 
		{
			String key = (String)e.nextElement();
			// Matching on section plus '#' keeps section "a" from matching keys of section "ab".
			if (key.startsWith(section+COMMENT_CHAR))
			{
				String key2 = key.substring(section.length()+1);
				sectionKeys.addElement(key2);
			}
		}
		return sectionKeys;
	}	
}
