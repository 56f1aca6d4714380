package com.lorsaza.management.common.regexputils;

/**
 * This interface should be implemented by objects whose data has to be analysed
 * by the RegExpUtility class.
 */
public interface RegExpData {
    
    /**
     * Returns the text that the patterns are run against.
     */
    public String getFieldValue();
}
