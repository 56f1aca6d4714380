package com.lorsaza.management.common;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipInputStream;

/**
 * <p>
 * General utilities necessary for all layers.
 * </p>
 */
public class GenUtilities {

    /**
     * Matches one line at a time and keeps its trailing "\n". A last line without "\n" also
     * matches.
     */
    private static RE lineRegexp;

    static {
        try {
            // Multiline mode with "\n" as the separator lets ^ and $ match at each line. A "\r"
            // stays part of the line text.
            RESyntax reSyntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5).setLineSeparator("\n");
            lineRegexp = new RE("^.*$\n?",RE.REG_MULTILINE,reSyntax);
        } catch(REException re) {
            // 100% compiler safety
            throw new RuntimeException("Unexpected regexp error "+re);
        }
    }

    /** Creates the given byte b from string.
       @param b String value of the byte.
       @exception NumberFormatException Throws number format exception
       if the string is not a parsable number or outof range.
    */
    public static byte createByte(String b) throws NumberFormatException {
        // Only a lower-case "0x" prefix selects hex. "0X10" is parsed as decimal and fails.
        int k;
        if (b.startsWith("0x")) {
            k = Integer.parseInt(b.substring(2), 16);
        } else {
            k = Integer.parseInt(b);
        }
        // Values 128 to 255 wrap to negative bytes: "200" and "0xc8" both give -56.
        if ((k >= 0) && (k <= 255)) {
            return (byte)k;
        }
        throw new NumberFormatException(b+" Allowed range is 0-255");
    }
    /** Retuns an integer created from the given string i.
       @param i String value of the integer.
       @exception NumberFormatException Throws number format exception
       if the string is not a parsable number for an integer.
    */
    public static int createInteger(String i) throws NumberFormatException {
        int k;
        if (i.startsWith("0x")) {
            // Hex input must fit a signed int, so "0xffffffff" throws.
            k = Integer.parseInt(i.substring(2), 16);
        } else {
            k = Integer.parseInt(i);
        }
        return(k);
    }
    /** Retuns a long created from the given string l.
       @param l String value of the long.
       @exception NumberFormatException Throws number format exception
       if the string is not a parsable number for a long.
    */
    public static long createLong(String l) throws NumberFormatException {
        long k;
        // Same rules as createInteger, over the long range.
        if (l.startsWith("0x")) {
            k = Long.parseLong(l.substring(2), 16);
        } else {
            k = Long.parseLong(l);
        }
        return(k);
    }
    /** For Boolean boolean values b, returns the provided strings onTrue, onFalse, onNull
        respectively
       @param b Boolean value to be formatted.
       @param onTrue Formatted String to be returned if true.
       @param onFalse Formatted String to be returned if false.
       @param onNull Formatted String to be returned with value is null.
    */
    public static String formatBooleanStringValue(Boolean b, String onTrue, String onFalse, String onNull) {
        if (b == null) {
            return onNull;
        } else if (b.booleanValue()) {
            return onTrue;
        } else if (!b.booleanValue()) {
            return onFalse;
        }
        return null;
    }

    /**
     * Returns an array of string lines.
     * @param multilined Multilined string.
     * @return an array of string lines.
     */
    public static String[] getLines(String multilined) {
            // Lines keep their "\n", so "a\nb" gives "a\n" and "b", and mergeLines rejoins them
            // without adding separators.
            REMatch[] lines = lineRegexp.getAllMatches(multilined);
            String[] result = new String[lines.length];
            for(int i=0;i<lines.length;i++) {
                    result[i] = lines[i].toString();
            }
            return result;
    }

    /**
     * Merges a list of lines using the delimitors provided.
     * @param lines A list of lines.
     * @param soffset The start offset in lines
     * @param eoffset The last index offset in lines (inclisive).
     * @return String with the given start and last index
     *          delimiting the given lines.
     */
    public static String mergeLines(String lines[],int soffset, int eoffset) {
        // Both offsets are inclusive, so equal offsets return a single line.
        if (soffset > eoffset) {
            throw new IllegalArgumentException("soffset is bigger than eoffset");
        }
        if (eoffset >= lines.length) {
            throw new IllegalArgumentException("end offset to big " + eoffset+">="+lines.length);
        }
        if (soffset < 0) {
            throw new IllegalArgumentException("start offset must be >= 0");
        }
        StringBuffer buf = new StringBuffer();
        for (int i = soffset; i <= eoffset ; i++) {
            buf.append(lines[i]);
        }
        return buf.toString();
    }

    /**
     * removes all CR/LF in this string object .
     * For example, a string '\n\r' will evaluate to a single
     * '\n'.
     * @param str string source with CRLFs
     * @return a new string where all the CRLFs,
     * are expelled out of.
     */
    public static String removeCRLFs(String str) {
        // Collapses both "\n\r" and "\r\n" to "\n" and keeps a lone "\r". "a\r\nb" becomes "a\nb".
        int i = -1;
        // This pass drops the '\r' that follows a '\n'. It runs first, so "\r\n\r" ends as a
        // single "\n".
        while ( (i = str.indexOf("\n\r") ) >= 0 ) {
            str = str.substring(0,i+1)+str.substring(i+2);
        }
        while ( (i = str.indexOf("\r\n") ) >= 0 ) {
            // Removes the '\r' at i and keeps the '\n'. At index 0 only the leading '\r' goes.
            if (0 == i) {
                str = str.substring(i+1);
            } else {
                str = str.substring(0,i)+str.substring(i+1);
            }
        }
        return str;
    }

    /**
     * Returns a new object array created from the given byte array.
     * @param bytes Bytes from which to construct the object array -
                    presumably created from getObjectsBytes method.
     * @return a new object array created from the given byte array.
     */
    public static Object[] createObjects(byte bytes[]) throws IOException,ClassNotFoundException {
        if (bytes == null) {
            throw new IllegalArgumentException("Null bytes received");
        }
        ByteArrayInputStream bin = null;
        ObjectInputStream oin = null;

        try {
            bin = new ByteArrayInputStream(bytes);
            oin = new ObjectInputStream(bin);
            // Expects the layout written by getObjectsBytes: an int count followed by exactly that
            // many objects.
            int numberOfObjects = oin.readInt();
            Object oarr[] = new Object[numberOfObjects];

            for (int i = 0; i < numberOfObjects; i++) {
                oarr[i] = oin.readObject();
            }
            return(oarr);
        }
        finally {
            if (oin != null) {
                oin.close();
            }
            if (bin != null) {
                bin.close();
            }
        }
    }

    /**
     * Returns a new Byte array created from the given object array.
     * @param o Object array from which to construct the bytes - the byte array
                is presumably to be converted back to objects using createObjects.
     * @return a new byte array created from the given object array.
     */
    public static byte[] getObjectsBytes(Object o[]) throws IOException {
        if (o == null) {
            throw new IllegalArgumentException("Null object array recevied");
        }
        ByteArrayOutputStream bout = null;
        ObjectOutputStream oout = null;
        try {
            bout = new ByteArrayOutputStream();
            oout = new ObjectOutputStream(bout);
            // The count must be written first, because createObjects sizes its array from it.
            oout.writeInt(o.length);  // number of objects
            for (int i = 0; i < o.length; i++) {
                oout.writeObject(o[i]);
            }
            // Flushes the object stream's buffer into bout before its bytes are taken.
            oout.flush();
            return bout.toByteArray();
        }
        finally {
            if (oout != null) {
               oout.close();
            }
            if (bout != null) {
               bout.close();
            }
        }
    }


    /**
     * Deflates the given zipped <code>byte</code> array.
     * @param zipped <code>byte</code> array.
     * @return deflated byte array.
     * @throws IOException Throws IOException in stream corruption.
     */
    public static final byte[] deflateZippedArray(byte[] zipped) throws IOException {

         // Returns the uncompressed bytes of the first zip entry only; later entries are ignored.
         // An archive with no entry yields an empty array.
         ByteArrayInputStream bin = new ByteArrayInputStream(zipped);
         ZipInputStream zin = new ZipInputStream(bin);
         zin.getNextEntry(); // positions the stream at the first entry
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         byte[] bytes = new byte[1024];
         int count = 0;
         while ((count = zin.read(bytes)) != -1) {
             bout.write(bytes,0,count);
         }
         bout.close();
         return bout.toByteArray();
    }


    /**
     * Converts Properties to a key-value array.
     * @param props Properties object needed to be broken into an
     *              array.
     * @return an array represesentation of the given properties.
     */
    public static final String[] propertiesToArray(Properties props) {
        if ( (props == null) || (props.size() == 0) ) {
            return new String[0];
        }
        // Keys go at even indexes, each followed by its value: {a=1} gives {"a","1"}. Only the
        // object's own entries are included, not defaults, and keys must be Strings.
        int length = props.size()*2;
        String basic[] = new String[length];
        Iterator iter = props.keySet().iterator();
        for (int i = 0 ; i < length; i+=2) {
            basic[i] = (String)iter.next();
            basic[i+1] = (String)props.get(basic[i]);
        }
        return basic;
    }

    /**
     * Converts key-value array to Properties.
     * @param arr Array representation of a properties object.
     * @return a Properties object represesentation of the given
     *         array.
     */
    public static final Properties arrayToProperties(String[] arr) {
        Properties props = new Properties();
        // The array must hold pairs; with an odd length the last key has no value and indexing
        // fails. A repeated key keeps its later value.
        for (int i = 0 ; i < arr.length; i+=2) {
            props.setProperty(arr[i],arr[i+1]);
        }
        return props;
    }

}
