package com.lorsaza.management.clu.util;

import com.lorsaza.management.clu.args.InvalidOptionException;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REFilterReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class TextUtils {

	private static Logger logcat = Logger.getLogger(TextUtils.class);
	/**
	 * This holds only non-breaking space, tab and the line-break characters. An ordinary space is
	 * not in the set, so trim(text) keeps spaces.
	 */
	private static final String WHITE_SPACE_CHARS = "\u00A0\t\n\r\f";

	private TextUtils() {
		// do not construct
	}
	
	/**
	 * Takes the specified number of characters from the leftmost side of the
	 * text available. If length of text is less than the requested len then
	 * the whole of text is returned.
	 */
	public static String left(int len, String text) {
		// A negative len makes substring throw StringIndexOutOfBoundsException.
		if (text.length() <= len) {
			return text;
		}
		
		return text.substring(0, len);
	}
	
	/**
	 * Trims all leading and trailing spaces and spaces in between words
	 */
	public static String trim(String text) {
		return trim(text, WHITE_SPACE_CHARS);
	}
	
	/**
	 * Removes every occurrence of any of the given chars from the text
	 */
	public static String trim(String text, String charsToTrim) {
		StringBuffer result = new StringBuffer();
		// StringTokenizer drops the delimiters and joins the pieces. For example, trim("a b,c", "
		// ,") gives "abc". An empty or all-delimiter text gives "".
		StringTokenizer st = new StringTokenizer(text, charsToTrim);
		while (st.hasMoreTokens()) {
			result.append(st.nextToken());
		}
		
		return result.toString();		
	}

	/**
	 * Read the given file and return its contents as a String.
	 * This operation may take a long time, depending upon the file size.
	 * Exceptions while closing the file will be sent to logcat.
	 */	
	public static String contentOf(String filename) throws FileNotFoundException, IOException {
		return contentOf(new File(filename));
	}
	
	/**
	 * Return the contents of the given InputStream as a String.
	 * Exceptions while closing the stream will be sent to logcat.
	 */	
	public static String contentOf(InputStream in) throws IOException {
		return contentOf(new InputStreamReader(in));
	}
		
	/**
	 * Read the given file and return its contents as a String.
	 * This operation may take a long time, depending upon the file size.
	 * Exceptions while closing the file will be sent to logcat.
	 */	
	public static String contentOf(File file) throws FileNotFoundException, IOException {
		// This overload never closes the stream if opening it fails. Once contentOf(Reader) is
		// reached, it always closes the reader.
		return contentOf(new FileInputStream(file));
	}
	
	/**
	 * Reads from the given reader and returns its String representation.
	 */
	public static String contentOf(Reader in) throws IOException {
		final StringWriter sw = new StringWriter();
		
		try {
			// This is a copy buffer only. Input of any length is read in 32768-char chunks.
			final int MAX_SIZE = 32768;
			final char[] buf = new char[MAX_SIZE];
			int len = 0;
			// len starts at 0, so the first write is empty. The loop ends when read returns -1 at
			// end of input.
			while (len >= 0) {
				sw.write(buf, 0, len);
				len = in.read(buf, 0, MAX_SIZE);
			}
		}
		finally {
			try {
				// If in.close() throws, sw.close() is skipped. StringWriter.close has no effect,
				// so the text is still returned.
				in.close();
				sw.close();
			}
			catch (IOException ioe) {
				logcat.error(ioe.getMessage(), ioe);
			}
		}
		return sw.toString();
	}

	/**
	 * Given a string in form of a java identifier, convert it into a readable
	 * text version.
	 *
	 * For example, inputs TestObject, test.Another, and origin.controller.Test
	 * all get converted into 'test object', 'another', and 'test'
	 * respectively.
	 *
	 * If removeException is true, the word 'Exception' will be removed
	 * from any occurence. For example, CCProxyNotFoundException will be
	 * reduced to 'CCProxyNotFound' before being made into a readable String.
	 *
	 * If identifierName is null, this throws a NullPointerException.
	 */
	public static String javaIdentifierToText(String identifierName, boolean removeException) {
		if (removeException) {
			final int exIndex = identifierName.indexOf("Exception");
			// The test is "> 0", so a name that starts with "Exception" keeps it. Only the first
			// occurrence is cut each call, and the recursion removes any later ones.
			if (exIndex > 0) {
				final String pref = identifierName.substring(0, exIndex);
				final String suff = identifierName.substring(exIndex + "Exception".length(), identifierName.length());
				return javaIdentifierToText(pref + suff, removeException);
			}
		}

		int dotIndex = identifierName.lastIndexOf('.');
		// A leading dot is kept, because only a dot after position 0 strips the package part.
		if (dotIndex > 0) {
			return javaIdentifierToText(identifierName.substring(dotIndex + 1), removeException);
		}

		final StringBuffer result = new StringBuffer();

		final char[] src = identifierName.toCharArray();
		final int len = src.length;
        for (int chIndex = 0; chIndex < len; chIndex++) {
			char current = src[chIndex];
            // This handles characters such as '$' or '-': the rest of the name is copied
            // unchanged.
            if (!Character.isJavaIdentifierPart(current)) {
                // if the character is not valid for a java identifier part
                // stop here and return result with the rest of the original
                result.append(new String(src, chIndex, len - chIndex));
                break;
            }
            if (chIndex + 1 < len) {
                char next = src[chIndex + 1];
                // A space and lowercasing happen only at an uppercase letter followed by a
                // lowercase one, and never at index 0. For example, "CCProxyNotFound" becomes "CC
                // proxy not found", because the acronym's letters are followed by capitals and
                // stay as they are.
                if (Character.isLowerCase(next)) {
                    if (Character.isLowerCase(current)) {
                        result.append(current);
                    }
                    else {
                        if (chIndex > 0) {
                            result.append(' ');
                        }
                        result.append(Character.toLowerCase(current));
                    }
                }
                else {
                    result.append(current);
                }
            }
            else {
                // The last character is always copied unchanged, so "TestX" gives "testX".
                result.append(current);
            }
		}

		return result.toString();
	}

	/**
	 * Shortcut for searching and replacing several patterns in one String.
	 *
	 * @see #searchAndReplace(String[], String[], String[])
	 */
	public static String searchAndReplace(String text, String[] search, String[] replace)
										throws REException {
		return searchAndReplace(new String[] {text}, search, replace)[0];
	}

	/**
	 * Searches the given text for anything matching any of the given search
	 * patterns. Every match of a pattern is replaced by the replacer.
	 *
	 * @param textArray      the String array to search and replace in
	 * @param search  array of search patterns as a REstring. 
	 *                Must not be null or empty
	 * @param replace array of replacers. Must not be null
	 */
	public static String[] searchAndReplace(String[] textArray, String[] search, String[] replace)
										throws REException {
		if (textArray == null) return null;

		String[] result = new String[textArray.length];
		for (int i = 0;
			 i < textArray.length;
			 i++) {

			result[i] = textArray[i];
			for (int x = 0;
				 x < search.length;
				 x++) {
				// Patterns are applied in array order, each on the output of the one before, so
				// later patterns can match earlier replacements. replace must be at least as long
				// as search.
				result[i] = searchAndReplace(result[i], search[x], replace[x]);
			}
		}

		return result;
	}

	/**
	 * Shortcut for an absolute search and replace of only one pattern.
	 *
	 * @param text    the String to search and replace in.
	 *                If null, null is returned
	 * @param search  search pattern as a REstring
	 * @param replace replacer. Must not be null
	 * @see #searchAndReplace(String[], String[], String[])
	 */	
	public static String searchAndReplace(String text, String search, String replace)
										throws REException	{
		if (text == null) return null;
		StringReader sr = new StringReader(text);
		REFilterReader refr = new REFilterReader(sr, new RE(search), replace);
		
		String result = null;
		try {
			result = contentOf(refr);
		}
		catch (IOException ioe) {
			// On an IOException the stack trace is printed and null is returned instead of an
			// exception.
			ioe.printStackTrace();
		}
		return result;
	}
		
	public static void main(String[] args) {
		// This prints the converted class name between asterisks so that surrounding spaces are
		// visible.
		System.out.println('*' +
						   javaIdentifierToText(InvalidOptionException.class.getName(), true) +
						   '*');
	}
}
