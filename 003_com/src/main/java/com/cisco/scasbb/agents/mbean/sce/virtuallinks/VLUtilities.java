package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.cisco.scasbb.agents.mbean.sce.CsvLine;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Array and naming utilities used by the virtual links code.
 */
public class VLUtilities {
    public static final String COMMA_SEPARATOR = ",";    
    public static final String DASH_SEPARATOR = "-";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String SPACE_SEPARATOR = " ";
    public static final String VIRTUAL_CHANNEL_PREFIX = "virtual channel ";
    public static final String VIRTUAL_LINK_PREFIX = "virtual link ";

    //prefix of the default gc names generated for the legacy API
    private static final String DEFAULT_GC_PREFIX_NAME_4_LEGACY_API = "gc ";

    /**
     * see Arrays.copyOf
     * @param original
     * @param newLength
     * @return
     */
    public static int[] copyOf(int[] original, int newLength) {
        int[] copy = new int[newLength];
        // Shorter targets truncate and longer ones pad with 0, matching Arrays.copyOf for runtimes
        // that lack it.
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }

    /**
     * see Arrays.copyOf
     * @param orginial
     * @param newLength
     * @return
     */
    public static String[] copyOf(String[] orginial, int newLength) {
        // Padding slots stay null; for example copyOf({"a"}, 2) gives {"a", null}.
        String[] newArr = new String[newLength];
        int size = Math.min(orginial.length, newLength);
        for (int i = 0; i < size; i++) {
           newArr[i] = orginial[i];
        }
        return newArr;
    }

    /**
     * Initialize an integer array with a given size and given value
     * @param size
     * @param value
     * @return
     */
    public static int[] createIntArray(int size, int value) {
         int[] arr = new int[size];
        Arrays.fill(arr, value);
        return arr;
    }

    /**
     * Initialize an integer array with a given size and given value
     * @param size
     * @param value
     * @return
     */
    public static Integer[] createIntegerArray(int size, Integer value) {
        Integer[] arr = new Integer[size];
        // Every slot shares the same Integer reference, and a null value gives an array of nulls.
        Arrays.fill(arr, value);
        return arr;
    }

    public static Integer[] createIntegerArray(int[] values) {
        Integer[] arr = new Integer[values.length];
        for (int idx = 0; idx < values.length; idx++)
        {//TODO: use cache of integer class to save memory allocation
            arr[idx] = new Integer(values[idx]);
        }
        return arr;
    }

    public static ArrayList createIntegerArrayList(int[] values) {
        ArrayList arr = new ArrayList(values.length);
        for (int idx = 0; idx < values.length; idx++)
        {//TODO: use cache of integer class to save memory allocation
            arr.add(new Integer(values[idx]));
        }
        return arr;
    }

    /**
     * * Initialize a string array with a given size and given value
     * @param value
     * @return
     */
    public static String[] createStringArray(int size, String value) {
        String[] arr = new String[size];
        Arrays.fill(arr, value);
        return arr;
    }

    /**
     *
     * @param timeBasedGCValues timeBasedGCValues to be converted into a list of names
     *
     * @return the list of generated names
     */
    public static String[] generateAGCNamesForDeprecatedInterface(String[] timeBasedGCValues)
    {
        String[] names = new String[timeBasedGCValues.length];
        for (int idx = 0; idx < timeBasedGCValues.length; idx++)
        {
            // Only the first CSV field of each entry is used; for example entry 2 with "x,5"
            // becomes "gc 2-x".
            String entry = CsvLine.parseCsvLine(timeBasedGCValues[idx])[0];
            names[idx] = DEFAULT_GC_PREFIX_NAME_4_LEGACY_API + idx + DASH_SEPARATOR + entry;
        }

        return names;
    }

    /**
     * generate virtual channel name from a virtual channel index
     */
    public static String generateVirtualChannelNameForDeprecatedInterface(int index)
    {
        return generateNameForDeprecatedInterface(index, VIRTUAL_CHANNEL_PREFIX);
    }

    /**
     * generate virtual channel names from an integer array of integer values.
     * the prefixed name is "virtual channel ".
     * @param indexes an integer array of channel index values
     * @return the generated names list
     */
    public static String[] generateVirtualChannelNamesForDeprecatedInterface(int[] indexes)
    {
        return generateNamesForDeprecatedInterface(indexes, VIRTUAL_CHANNEL_PREFIX);
    }

    /**
     * generate virtual link name from an virtual link index
     */
    public static String generateVirtualLinkNameForDeprecatedInterface(int index)
    {
        return generateNameForDeprecatedInterface(index, VIRTUAL_LINK_PREFIX);
    }

    /**
     * generate virtual link names for a given indexes.
     * @param indexes an integer array of virtual link index values
     * @return the generated names list
     */
    public static String[] generateVirtualLinkNamesForDeprecatedInterface(int[] indexes)
    {
        return generateNamesForDeprecatedInterface(indexes, VIRTUAL_LINK_PREFIX);
    }

    /**
     * parse an integer array to print string of all values
     * @param arr
     * @return
     */
    public static final String intArrayToString(int[] arr)
    {
        return intArrayToString(arr, COMMA_SEPARATOR, false);
    }

    /**
     * parse an integer array to print string of all values
     * @param arr
     * @return
     */
    public static final String intArrayToString(int[] arr, boolean useRange)
    {
        return intArrayToString(arr, COMMA_SEPARATOR, useRange);
    }

    /**
     * parse an integer array to print string of all values
     * @param arr
     * @param separator use to separate the string
     * @return
     */
    public static final String intArrayToString(int[] arr, String separator)
    {
        return intArrayToString(arr, separator, false);
    }

    /**
     * parse an integer array to print string of all values
     * @param arr
     * @param separator use to separate the string
     * @return
     */
    public static final String intArrayToString(int[] arr, String separator, boolean useRange)
    {
        // Null or empty input yields null, not "", so callers that append it will print "null".
        if (arr != null && arr.length != 0)
        {
            StringBuffer newstr = null;
            newstr = new StringBuffer();
            int arrLength = arr.length;
            boolean inRange = false;
            for (int i = 0; i < arrLength; i++) {
                int currInt = arr[i];
                // For i == 0 the previous value equals the current one, so the first element can
                // never open a range.
                int prevInt = ((i == 0) ? arr[i] : arr[i - 1]);

                // Ranges compress only runs that step by exactly one, in the given order; for
                // example {1,2,3,5} gives "1-3,5" and {3,2} gives "3,2".
                if (useRange && (currInt == prevInt + 1))
                {
                    if (inRange)
                    {
                        // A run reaching the array's end is closed here, since there is no later
                        // element to close it.
                        if (i == arrLength - 1) /* last entry?*/
                        {
                            newstr.append(currInt);
                        }
                    }
                    else
                    {
                        newstr.append(DASH_SEPARATOR);
                        inRange = true;                        
                        if (i == arrLength - 1) /* last entry?*/
                        {
                            newstr.append(currInt);
                        }
                    }
                }
                else
                {
                    if (inRange)
                    {
                        // Closes the open run with its last value, then starts the new element
                        // normally.
                        newstr.append(prevInt);
                        newstr.append(separator);
                        newstr.append(currInt);
                        inRange = false;
                    }
                    else
                    {
                        if (i != 0)
                        {
                            newstr.append(separator);
                         }
                        newstr.append(currInt);
                    }
                }
            }
            return newstr.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * parse two dimensional integer array to print string of all values
     * @param arr
     */
    public static final String intArrayToString(int[][] arr) {
        final StringBuffer sb = new StringBuffer();
        sb.append(LINE_SEPARATOR);
        for (int idx = 0; idx < arr.length; idx++)
        {
            sb.append("entry ").append(idx).append("-");
            // A null or empty row prints as "null", because intArrayToString returns null for it.
            sb.append(intArrayToString(arr[idx], COMMA_SEPARATOR, false));
            sb.append(LINE_SEPARATOR);
        }
       return sb.toString();
    }

    /**
     * parse an integer array to print string of all values
     * @param arr
     * @return
     */
    public static final String integerArrayToString(Integer[] arr)
    {
        if (arr != null && arr.length != 0)
        {
            /*Use string buffer for efficient string creation*/
            StringBuffer newstr = null;
            newstr = new StringBuffer();
            int arrLength = arr.length;
            for (int i = 0; i < arrLength; i++) {
                newstr.append(arr[i]);
                if (i != arrLength - 1)
                    newstr.append(",");
            }
            return newstr.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * parse an string array to print string of all values
     * @param arr
     * @return
     */
    public static final String stringArrayToString(String[] arr)
    {
        return stringArrayToString(arr, COMMA_SEPARATOR);
    }

    /**
     * parse a string array to print string of all values
     * @param arr
     * @param separator
     * @return
     */
    public static final String stringArrayToString(String[] arr, String separator)
    {
        if (arr != null && arr.length != 0)
        {
            /*Use string buffer for efficient string creation*/
            StringBuffer newstr = null;
            newstr = new StringBuffer();
            int arrLength = arr.length;
            for (int i = 0; i < arrLength; i++) {
                newstr.append(arr[i]);
                if (i != arrLength - 1)
                    newstr.append(separator);
            }
            return newstr.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * parse two dimensional string array to print string of all values
     * @param arr
     */
    public static final String stringArrayToString(String[][] arr) {
        final StringBuffer sb = new StringBuffer();
        sb.append(LINE_SEPARATOR);
        for (int idx = 0; idx < arr.length; idx++)
        {
            sb.append("entry ").append(idx).append("-");
            // A null or empty row prints as "null", for the same reason.
            sb.append(stringArrayToString(arr[idx], COMMA_SEPARATOR));
            sb.append(LINE_SEPARATOR);
        }
       return sb.toString();
    }

    /**
     * generate name from a given prefix and a given index.
     */
    private static String generateNameForDeprecatedInterface(int index, String prefix)
    {
        return prefix + index;
    }

    /**
     * generate a list of names from a given list of indexes and a given prefix will be added to each index.
     */
    private static String[] generateNamesForDeprecatedInterface(int[] indexes, String prefix)
    {
        String[] newarr = new String[indexes.length];
        for(int i = 0; i < indexes.length; i++) {
            newarr[i] = prefix + indexes[i];
        }
        return newarr;
    }
}
