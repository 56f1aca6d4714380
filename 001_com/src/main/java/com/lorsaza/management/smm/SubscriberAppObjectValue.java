/*
 * Holds one property's default value with its inclusive range; SubscriberAppInfo uses it for
 * defaults and for validation.
 */
package com.lorsaza.management.smm;

class SubscriberAppObjectValue {

    int value;
    int minValue;
    int maxValue;
    
    SubscriberAppObjectValue(int val, int minVal, int maxVal){
        value = val;
        minValue = minVal;
        maxValue = maxVal;
    }

    /**
     * Both bounds are inclusive: with range 0..1, 0 and 1 pass and 2 fails.
     */
    boolean isValidateValue(int val){
        
        if(val < minValue || val > maxValue)
            return false;
        return true;
    }
    
    Object getObjectValue(){
        return new Integer(value);
    }

    public final int getMaxValue() {
        return maxValue;
    }

    public final int getMinValue() {
        return minValue;
    }

    public final int getValue() {
        return value;
    }

}
