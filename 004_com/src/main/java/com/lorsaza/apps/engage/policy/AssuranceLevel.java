/*
 * Holds an assurance level as an integer from 1 to 10 and reads or writes it through a Formatter.
 * A child separator comes before the "assurance_level" value in both directions. Levels compare by
 * number, and setValue rejects anything outside the range.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

public class AssuranceLevel implements Serializable, Comparable
{
    public static final int MIN_ASSURANCE_LEVEL = 1;
    public static final int MAX_ASSURANCE_LEVEL = 10;
    public static final int ASSURANCE_LEVEL_LOW = 1;
    public static final int ASSURANCE_LEVEL_MEDIUM = 5;
    public static final int ASSURANCE_LEVEL_HIGH = 10;

    // assurance level with value 1 is the default
    private int value = 1;

    public AssuranceLevel() {
    }

    /**
     * Goes through setValue, so a value such as 0 or 11 throws IllegalArgumentException instead of
     * being stored.
     */
    public AssuranceLevel(int value) {
        this();
        setValue(value);
    }

    /**
     * Builds a new instance and copies the value over, rather than calling Object.clone.
     */
    public Object clone() {
        AssuranceLevel clone = new AssuranceLevel();
        clone.setValue(getValue());
        return clone;
    }

    /**
     * The argument must be an AssuranceLevel, otherwise the cast throws ClassCastException; for
     * example, comparing 3 with 7 returns -1, and comparing 7 with 3 returns 1.
     */
    public int compareTo(Object anotherAssuranceLevel) {
    	int thisVal = this.value;
        int anotherVal = ((AssuranceLevel)anotherAssuranceLevel).value;
        return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
    }
    
    /**
     * The separator must be consumed before the value is parsed, in the same order that toStream
     * writes them.
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);
        value = BasicObject.parseIntValue(in,f,"assurance_level");
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        
    	if (value < MIN_ASSURANCE_LEVEL || value > MAX_ASSURANCE_LEVEL)
    		throw new IllegalArgumentException("AssuranceLevel must be between " + MIN_ASSURANCE_LEVEL + " and " + MAX_ASSURANCE_LEVEL);
    	
        this.value = value;
    }

    public void setValueFrom(AssuranceLevel another) {
        value = another.getValue();
    }

    /**
     * Writes the separator and then the value under the "assurance_level" tag, which is the layout
     * fromStream expects.
     */
    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out,value,"assurance_level");
    }
}
