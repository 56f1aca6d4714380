/*
 * Validates decimal text against an inclusive float range: parseObject turns a string into a Float
 * and accepts it only if isInRange holds, reporting either failure as a ParseException at offset
 * 0. The bounds live in min and max, which the setters can change after construction, while format
 * only appends the number's own text without checking the range.
 */
package com.lorsaza.infra.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/** 
 * @see java.text.Format 
 */
public class MinMaxFloatFormat extends Format {
    
    private float min;    
    private float max;    
        
    /**
     * Ctor using the default minimum and maximum allowed floats.
     */
    public MinMaxFloatFormat() {
        // The default range runs from 1 up to Float.MAX_VALUE, so zero and negative values are
        // rejected.
        this(1, Float.MAX_VALUE);
    }
    
    /**
     * Ctor to specify minimum and maximum allowed floats.
     *
     * @param min
     * @param max
     */
    public MinMaxFloatFormat(float min, float max) {
        super();
        if (max < min)
            throw new IllegalArgumentException("mix < min");        
        this.min = min;
        this.max = max;
    }
            
    public boolean isInRange(float number) {
        if (number >= getMin() &&
            number <= getMax())
            return true;
        return false;
    }
    
    public void setMin(float min) {
        this.min = min;
    }
    public float getMin() {
        return min;
    }
    
    public void setMax(float max) {
        this.max = max;
    }
    public float getMax() {
        return max;
    }
                    
    /** 
     * @see java.text.Format#parseObject(String)
     */        
    public Object parseObject(String source) throws ParseException { 
        try {
            Float val = new Float(source);
            // With the default range, "0.5" fails here with "0.5 must be in the range
            // 1.0-3.4028235E38", and "NaN" also fails because every comparison with NaN is false.
            if (!isInRange(val.floatValue()))
                throw new ParseException (val + 
						  " must be in the range " + 
						  getMin() + "-" + 
						  getMax(), 0);
            return val;
        }
        catch (NumberFormatException e) {
            // Text that cannot be read as a float, such as "abc", ends up here.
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
        Number f = (Number)obj;
	return toAppendTo.append(f);
    }
    
}
