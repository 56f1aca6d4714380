package com.cisco.scasbb.agents.mbean.sce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * utility class used for constructing values for tab formatting.
 * 
 */
public class CsvLine {

    private static final String COMMA = ",";
    private static final int DEFAULT_CSV_LINE_VALUE_AS_INT = 0;
    private static CsvLine defaultInstance = null;
    private int[] intValueArray;


    /**
     * converts a list into a string of comma-separated values
     * (if a value is repeated - it's omitted in the result string and replaced by more commas).
     * @param list
     *             the list to process
     * @return
     *         a formatted string that represents the input list
     */
    public static String formatCsvLine(List list) {

        // The list must have at least one element, or get(0) throws.
        String result = list.get(0).toString();
        String previousVal = result;
        String separator = COMMA;

        for (int valIdx = 1, listSize = list.size(); valIdx < listSize; valIdx++) {

            String currentVal = list.get(valIdx).toString();

            // A repeat adds a comma instead of the value. For example [1,1,1,2] gives "1,,,2".
            if (currentVal.equals(previousVal)) {
                separator = separator + COMMA;
            } else {
                result = result + separator + currentVal;
                previousVal = currentVal;
                // Comparison is only with the last value written, so [1,2,1] stays "1,2,1".
                separator = COMMA;
            }

        }

        return result;
    }

    /**
     * converts a CSV line to array. Empty elements are interpreted as a repetition of previous values.
     * 
     * @param input
     *              the csv line to parse.
     * @return
     *          a String array that represents the input CSV
     */
    public static String [] parseCsvLine(String input) {

        List result = new ArrayList();
        int index = 0;
        String lastValue = "";

        // need to turn on returning of delimiters.
        StringTokenizer tokenizer = new StringTokenizer(input, COMMA, true);

        while (tokenizer.hasMoreTokens()) {

            String token = tokenizer.nextToken();

            // each comma closes an element; an empty element repeats the last seen value
            if (token.equals(COMMA)) {

                // A value followed by a comma closes it, and a bare comma repeats lastValue. For
                // example "1,,,2" gives [1,1,1,2].
                result.add(index, lastValue);
                index++;

            } else {
                lastValue = token;
            }
        }

        // The trailing element is always added; empty input gives [""], which parseInt rejects.
        result.add(index, lastValue);
        return (String[]) result.toArray(new String[0]);
    }

    public static CsvLine getDefaultInstance() {
        // Lazy and unsynchronized; the instance is shared and its array is mutable only
        // internally.
        if (defaultInstance == null) {
            defaultInstance = new CsvLine();
        }
        return defaultInstance;
    }

    public CsvLine() {
        // The default line is a single zero, which isDefault recognises.
        intValueArray = new int[] {DEFAULT_CSV_LINE_VALUE_AS_INT};
    }


    public CsvLine(String values) {
        // Throws NumberFormatException for any non-integer element.
        this(parseCsvLine(values));
    }


    public CsvLine(String [] strValues) {
        this.intValueArray = getValuesAsIntegers(strValues);
    }

    /**
     * This method converts the line to a string for persistence.
     * @return the formatted line that holds list of values separated with comma. 
     */
    public String toString() {
        List list = new ArrayList();
        if (this.intValueArray != null) {
            for (int idx = 0; idx < intValueArray.length; idx++) {
                list.add(String.valueOf(intValueArray[idx]));
            }
        }

        // An empty array reaches formatCsvLine and throws there; only a null array is guarded
        // against.
        return formatCsvLine(list);
    }


    /**
     * Checks if the current line is a default line (by checking intValueArray contents).
     * @return 
     *         <code>true</code>  if the current line is a default line. <br>
     *         <code>false</code>  if the current line is not a default line.
     */
    public boolean isDefault() {
if (intValueArray.length == 1 && intValueArray[0] == DEFAULT_CSV_LINE_VALUE_AS_INT) {
            return true;
        }
        return false;
    }


    private int[] getValuesAsIntegers(String[] strValues) {

        int[] intValues = new int[strValues.length];
        for (int index = 0; index < strValues.length; index++) {
            int newIntVal = Integer.parseInt(strValues[index]);
            intValues[index] = newIntVal;
        }
        return intValues;
    }


    /**
     * Converts the CSV line to a number of integer format lines.
     * The <code>fillUpToIndex</code> parameter is used to fill up (propogate) the intValueArray 
     * up to the point set by the fillUpToIndex index.
     * @param fillUpToIndex
     *         the length of the returned array
     * @return 
     *         Returns an array of integers (which contains the values set in the CSV line).
     */
    public int[] getValuesAsIntegers(int fillUpToIndex) {

        // Positions past the stored values take the last stored value. For example [3,5] with 4
        // gives [3,5,5,5].
        int maxIndex = Math.min(fillUpToIndex, this.intValueArray.length);
        // A negative fillUpToIndex throws here; zero gives an empty array.
        int[] intValues = new int[fillUpToIndex];
        int index;
        for (index = 0; index < maxIndex; index++) {
            int newIntVal = this.intValueArray[index];
            // Each pass refills the rest of the array, so the last stored value spreads to the
            // end.
            Arrays.fill(intValues, index, fillUpToIndex, newIntVal);
        }
        return intValues;
    }

}
