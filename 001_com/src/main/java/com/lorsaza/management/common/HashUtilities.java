package com.lorsaza.management.common;

import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * <p>
 * This is a utilities class for {@link java.util.HashMap}s.
 * </p>
 */
public class HashUtilities {

    /**
     * Prints a sorted collection of the key value
     * pairs in the given array.
     * @param keys Keys array.
     * @param values Values array.
     * @param out Print output when sorted.
     * @param keyMaxLength The max length of the printed keys.
     */
    public static void printSorted(Object keys[],Object values[],PrintWriter out,int keyMaxLength) {
        // values must be at least as long as keys. A repeated key keeps its last value.
        HashMap hash = new HashMap();
        for (int i = 0 ; i < keys.length; i++) {
            hash.put(keys[i],values[i]);
        }
        printSorted(hash,out,keyMaxLength);
    }

    /**
     * Prints a sorted collection of the key value
     * pairs in the given Properties object.
     * @param props Properties containing the key value pairs.
     * @param out Print output when sorted.
     * @param keyMaxLength The max length of the printed keys.
     */
    public static void printSorted(Properties props,PrintWriter out,int keyMaxLength) {
        // propertyNames includes defaults, and getProperty resolves them.
        Enumeration names = props.propertyNames();
        HashMap hash = new HashMap();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            hash.put(name,props.getProperty(name,""));
        }
        printSorted(hash,out,keyMaxLength);
    }

    /**
     * Prints a sorted collection of the key value
     * pairs in the given HashMap.
     * @param hash Map containing the key value pairs.
     * @param out Print output when sorted.
     * @param keyMaxLength The max length of the printed
     *         keys. can have 3 possible vaues :
     *                - positive: the max key length is the smaller of this value and the largest key length
     *                - zero: the max key length is equal to the largest key length in hash
     *                - negative: the max length is the negative of the negative value provided.
     */
    public static void printSorted(HashMap hash,PrintWriter out,int keyMaxLength) {
        Set keySet = hash.keySet();
        Object keys[] = keySet.toArray();
        int maxLength = 0;
        // A negative keyMaxLength sets a fixed width: -10 pads every key to 10. Otherwise, keys
        // "a" and "abcdef" with keyMaxLength 3 give width 3. Longer keys are printed whole, just
        // without padding.
        if (keyMaxLength < 0) {
            maxLength = -1*keyMaxLength;
        } else {
            for (int i = 0 ; i < keys.length; i++) {
                if (keys[i].toString().length() > maxLength) {
                    maxLength = keys[i].toString().length();
                }
            }
            if (keyMaxLength > 0) {
                maxLength = Math.min(maxLength,keyMaxLength);
            }
        }
        // One buffer is shared across the recursion and grown as needed, so each padding is a
        // substring of it.
        StringBuffer spaces = new StringBuffer();
        // Keys are sorted by their toString text, so "10" comes before "9".
        Arrays.sort(keys,new Comparator() {
            public int compare(Object o1,Object o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        for (int i = 0 ; i < keys.length; i++) {
            printKeyValuePair(keys[i].toString(),hash.get(keys[i]),out,maxLength,spaces,0,null);
        }
    }


    /**
     * Prints the key-value pair to output. (Recursive)
     */
    protected static void printKeyValuePair(String key,Object value,PrintWriter out,int maxKeyLength,StringBuffer spaces,
                                            int indent,HashMap cyclesTester) {
        printSpaces(out,spaces,indent);
        out.print(key);
        if ( key.length() < maxKeyLength) {
            printSpaces(out,spaces,maxKeyLength - key.length());
        }
        if (value == null) {
            out.println(" = ");
        } else if (! value.getClass().isArray()) {
            out.println(" = " + value);
        } else {
            // Arrays do not override equals, so this map tracks array identity. An array reached
            // twice, even without a cycle, is listed in full only once.
            if (cyclesTester == null) {
                cyclesTester = new HashMap();
            }
            int arrayLength = Array.getLength(value);
            if (! cyclesTester.containsKey(value) ) {
                cyclesTester.put(value,null);
                out.println(" = (" + value.getClass().getName() + ")(" + arrayLength + ")");
                for (int i = 0; i < arrayLength; i++) {
                    // Elements are named key[i], indented four more columns, and padded to the key
                    // length plus four.
                    printKeyValuePair(key + "[" + i + "]",Array.get(value,i),out,key.length()+4,spaces,indent+4,cyclesTester);
                }
            } else {
                    out.println(" = (" + value.getClass().getName() + ")(" + arrayLength + ") - already been dumped (endless cycle?)");
            }
        }
    }

    /**
     * Prints spaces
     */
    protected static void printSpaces(PrintWriter out,StringBuffer spaces, int num) {
        // Grows the buffer to at least num so the substring below prints exactly num spaces.
        if (spaces.length() < num) {
            for (int i=spaces.length(); i<num; i++) {
                spaces.append(" ");
            }
        }
        out.print(spaces.toString().substring(0,num));
    }
}
