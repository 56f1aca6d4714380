package com.lorsaza.apps.common.util;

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

import org.apache.log4j.Category;

/**
 * <b>
 * Utility methods for text manipulation
 * 
 * </b>
 */
public class TextUtils
{
    /**
     * Consider, the following call: <code>
     *   String tst = TextUtils.left(5,"230 welcome");
     * </code>
     * the resulting substring returned will be: "230 w"
     */
    public static String left(int len, String text)
    {
        // A len of zero or more is expected; a negative len longer than text is returned as is,
        // otherwise substring throws.
        if (text.length() <= len) return text;
        return text.substring(0, len);
    }

    private TextUtils()
    {
        // not meant to be instantiated
    }

    private final static String WHITE_SPACE_CHARS = "\u00A0\t\n\r\f";

    /**
     * Trim white spaces from beginning and end <code>text</code>, as well as trim white spaces in the middle of the line.
     */
    public static String trim(String text)
    {
        return trim(text, WHITE_SPACE_CHARS);
    }

    /**
     * Trim white spaces from beginning and end <code>text</code>, as well as trim white spaces in the middle of the line.
     * 
     * @param text source String
     * @param charsToTrim unicode characters, defined to be trimmed from all positions fo the <code>text</code>
     */
    public static String trim(String text, String charsToTrim)
    {
        // Removes every listed char anywhere in text, not only at the ends; "a\tb " becomes "ab ".
        StringBuffer result = new StringBuffer();
        StringTokenizer st = new StringTokenizer(text, charsToTrim);
        while (st.hasMoreTokens())
        {
            result.append(st.nextToken());
        }
        return result.toString();
    }

    /**
     * <p>
     * Obtain entire contents of the given resource.
     * </p>
     * <p>
     * Requires the resource and its contents to be character-encoded text.
     * </p>
     * 
     * @param filename String name of the resource.
     * @return String containing the contents of the resource.
     */
    public static String contentOf(String filename) throws FileNotFoundException, IOException
    {
        return contentOf(new File(filename));
    }

    /**
     * <p>
     * Obtain entire contents of the given resource.
     * </p>
     * <p>
     * Requires the resource and its contents to be character-encoded text.
     * </p>
     * 
     * @param in InputStream connected to the resource.
     * @return String containing the contents of the resource.
     */
    public static String contentOf(InputStream in) throws IOException
    {
        // Uses the platform default charset.
        return contentOf(new InputStreamReader(in));
    }

    /**
     * <p>
     * Obtain entire contents of the given resource.
     * </p>
     * <p>
     * Requires the resource and its contents to be character-encoded text.
     * </p>
     * 
     * @param file File identifying the resource.
     * @return String containing the contents of the resource.
     */
    public static String contentOf(File file) throws FileNotFoundException, IOException
    {
        return contentOf(new FileInputStream(file));
    }

    /**
     * <p>
     * Obtain entire contents of the given resource.
     * </p>
     * <p>
     * Requires the resource and its contents to be character-encoded text.
     * </p>
     * 
     * @param in Reader connected to the resource.
     * @return String containing the contents of the resource.
     */
    public static String contentOf(Reader in) throws IOException
    {
        StringWriter sw = new StringWriter();
        try
        {
            char[] buf = new char[32 * 1024];
            int len = 0;
            // len starts at 0, so the first write is empty; each later write flushes the chunk
            // read just before it.
            while (len >= 0)
            {
                sw.write(buf, 0, len);
                len = in.read(buf, 0, buf.length);
            }
        }
        finally
        {
            try
            {
                // If in.close() throws, sw.close() is skipped, which does not affect the result
                // since a StringWriter needs no closing.
                in.close();
                sw.close();
            }
            catch (IOException ioe)
            {
                logcat.error(ioe.getMessage(), ioe);
            }
        }
        return sw.toString();
    }

    private static Category logcat = Category.getInstance(TextUtils.class);

    /**
     * Convert java identifierName to corresponding UI text. If <code>removeException</code> == true, 
     * then occurrences of "Exception" word in the <code>identifierName</code> is discarded.
     * <p>
     * <i>for example:</i>
     *      if <code>identifierName</code> is <i>SubscriberVPEAddressChange</i> 
     *      function should return correspondent <i>subscriberVPE address change</i> 
     */
    public static String javaIdentifierToText(String identifierName, boolean removeException) 
    {
        if (removeException) 
        { // remove word "Exception" in the identifier name
            int exIndex = identifierName.indexOf("Exception");
            // The test is "> 0", so "Exception" at index 0 stays; only the first occurrence is
            // removed on each pass, and the recursion removes the rest.
            if (exIndex > 0)
            {
                String pref = identifierName.substring(0, exIndex);
                String suff = identifierName.substring(exIndex + "Exception".length(),identifierName.length());
                
                return javaIdentifierToText(pref+suff, removeException);
            }
        }
        
        // remove prefix before last "."
        int dotIndex = identifierName.lastIndexOf('.');
        // Keeps the part after the last dot, so "a.b.FooBar" is handled as "FooBar".
        if (dotIndex > 0)
            return javaIdentifierToText(identifierName.substring(dotIndex+1), removeException);
        
        StringBuffer result = new StringBuffer();
        char[] src = identifierName.toCharArray();
        int len = src.length;

        for (int chIndex = 0; chIndex < len; chIndex++){ 
            char current = src[chIndex];

            // From the first char that cannot appear in a Java identifier on, the rest is copied
            // unchanged.
            if (!Character.isJavaIdentifierPart(current)) { // search for separators
                result.append(new String(src, chIndex, len - chIndex));
                break;
            }
            
            if ((chIndex + 1) < len)
            {
                char next = src[chIndex+1];
                // An upper-case letter followed by a lower-case one starts a word; it is
                // lower-cased and gets a space unless it is first, so "VPEAddress" becomes "VPE
                // address".
                if (Character.isLowerCase(next))
                {
                    if (!Character.isLowerCase(current))
                    {
                        if ( chIndex > 0 ) result.append(' ');
                        result.append(Character.toLowerCase(current));
                        continue;
                    }
                }
            }
            result.append(current);
        }
        
        return result.toString();
    }

    /**
     * Searches the <code>text</code> for occurrences of <code>search</code>
     * @param text the text to search in
     * @param search the RE form to replace
     * @param replace the string to replace with
     * @return <code>text</code> with the replacements in place
     */
    public static String searchAndReplace(String text, String[] search, String[] replace) throws REException
    {
        return searchAndReplace(new String[] {text}, search, replace)[0];
    }
    
    /**
     * Searches the <code>textArray</code> for occurrences of <code>search</code>.
     * 
     * <p>
     * <i>for example:</i>  if <code>textArray</code> contains <code>{"foo", "bar"}</code> and
     * <code>search</code> contains <code>{"f(.)(.)", "bar"}</code> and <code>replace</code>
     * contains <code>{"B\\2\\1", "B"}</code> output must be <code>{"Boo", "B"}</code>
     * </p>
     * 
     * @param textArray the text to perform replacements in
     * @param search    an array of regular expressions that need to be replaced
     * @param replace   an array of expressions to replace with
     * @return An array of strings that contain the strings of <code>textArray</code> with
     *         the found patterns replaced with substitution expressions
     * @throw REException If a syntax error in an expression <code>search</code> 
     *         is detected
     */
    public static String[] searchAndReplace(String[] textArray, String[] search, String[] replace) throws REException
    {
        if (textArray == null) return null;
        
        String[] result = new String[textArray.length];
        for ( int textIndex = 0; textIndex < textArray.length; textIndex++) {
            result[textIndex] = textArray[textIndex];
            // Patterns are applied in order, each to the result of the one before; replace must be
            // at least as long as search.
            for ( int replaceIndex = 0; replaceIndex < search.length; replaceIndex++) {
                result[textIndex] = searchAndReplace(result[textIndex], search[replaceIndex], replace[replaceIndex]);
            }
        }
        
        return result;
    }
    
    /**
     * Searches the <code>text</code> for occurrences of <code>search</code>
     * @param text the text to perform replacements in
     * @param search the RE form to replace
     * @param replace the string to replace with
     * @return <code>text</code> that contains the found pattern replaced 
     *         with the <code>replace</code> <q>String</q>
     * @throw REException If a syntax error in an expression
     */
    public static String searchAndReplace(String text, String search, String replace) throws REException
    {
        if ( text == null ) return null;
        StringReader sr = new StringReader(text);
        REFilterReader refr = new REFilterReader(sr, new RE(search), replace);
        String result = null;
        try {
            result = contentOf(refr);
        }
        catch (IOException ioe)
        {
            // On a read error, the error is printed and null is returned instead of a thrown
            // exception.
            ioe.printStackTrace();
        }
        
        return result;
    }
    
}
