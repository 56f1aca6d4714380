/*
 * Validates integer text against an inclusive long range: parseObject reads a decimal string as a
 * Long, checks it with isInRange, and turns both a bad format and an out-of-range value into a
 * ParseException at offset 0. The setters can move either bound after construction, and format
 * appends the number's text with no range check.
 */
package com.lorsaza.infra.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/** 
 * @see java.text.Format 
 */
public class MinMaxIntFormat extends Format {
    
    /**
     * This is the lower bound used by both constructors that take no minimum.
     */
    private static final int MIN_VALUE = 1;
    
    private long min;    
    private long max;    
        
    /**
     * Ctor using the default minimum and maximum allowed integers.
     */
    public MinMaxIntFormat() {
        // The upper default is Integer.MAX_VALUE even though the bounds are held as longs, so
        // "2147483648" is rejected unless a larger max is given.
        this(MIN_VALUE, Integer.MAX_VALUE);
    }
    
    /**
     * Ctor to specify maximum allowed underlying integer.
     * 
     * @param max 
     */
    public MinMaxIntFormat(long max) {
        this(MIN_VALUE, max);
    }

    /**
     * Ctor to specify both maximum and minimum allowed integers.
     *
     * @param min
     * @param max
     */
    public MinMaxIntFormat(long min, long max) {
        super();
        
        // Equal bounds are allowed, which gives a range of exactly one value.
        if (max < min)
            throw new IllegalArgumentException("mix < min");        
        
        this.min = min;
        this.max = max;
    }
            
    public boolean isInRange(long number) {
        if (number >= getMin() &&
                number <= getMax())
            return true;
        return false;
    }
    
    public void setMin(long min) {
        this.min = min;
    }
    public long getMin() {
        return min;
    }
    
    public void setMax(long max) {
        this.max = max;
    }
    public long getMax() {
        return max;
    }
    
                    
    /** 
     * @see java.text.Format#parseObject(String)
     */        
    public Object parseObject(String source) throws ParseException { 
        try {
            // Only whole decimal numbers with an optional sign parse; "1.5" or an empty string
            // lands in the NumberFormatException handler.
            Long val = new Long(source);
            if (!isInRange(val.longValue()))
                throw new ParseException (val + 
						  " must be in the range " + 
						  getMin() + "-" + 
						  getMax(), 0);
            return val;
        }
        catch (NumberFormatException e) {
            throw new ParseException ("invalid number format", 0);
        }
    }
            
    /** 
     * @see java.text.Format#parseObject(String, ParsePosition)
     */        
    public Object parseObject(String source, ParsePosition status){
        throw new UnsupportedOperationException();
    }

    /** 
     * @see java.text.Format#format(Object, StringBuffer, FieldPosition)
     */        
    public StringBuffer format(Object obj, StringBuffer toAppendTo, 
                                FieldPosition pos) {
        Number num = (Number)obj;
	    return toAppendTo.append(num);
    }
    
}
