package com.lorsaza.management.common.regexputils;

/**
 * This class defines a rule used to search for a tuppple of <field name, pattern to match> 
 * and receive the field's value.
 */
public class RegExpReductRule {
    
    /**
     * This functions initializes a new instance of the RegExpReductRule class.
     * @param field - The field that we wish to search.
     */
    RegExpReductRule(String field)
    {
        // Defaults the separator to "_" when none is given.
        this(field, "_");
    }

    /**
     * This functions initializes a new instance of the RegExpReductRule class.
     * @param field - The field that we wish to search.
     * @param concat - The string that is used to concatenate this field with other fields.
     */
    RegExpReductRule(String field, String concat)
    {
        fieldName = field;
        fieldSeperator = concat;
    }
    
    /**
     * This function return the regular expression object.
     * @return The RegExpPattern object.
     */
    protected final RegExpPattern getRegExpPattern()
    {
        return regExp;
    }

    /**
     * This function return the regular expression pattern.
     * @return The regular expression String pattern.
     */
    protected final String getRegExpPatternStr()
    {
        if (regExp != null)
        {
            return regExp.getRegExpDescription();
        } else {
            // With no pattern set, the rule behaves as matching any value.
            return ".*"; //no special char
        }
    }
    
    /**
     * This function return the field's name that is configured with this object.
     * @return The field's name as a String object.
     */
    protected final String getFieldName()
    {
        return fieldName;
    }
    
    /**
     * This function return the separator that is configured with this object.
     * @return The seperator as a String object.
     */
    protected final String getFieldSeperator()
    {
        return fieldSeperator;
    }
    
    /**
     * This function set the separator that is configured with this object.
     * @param separator - The separator to use.
     */
    protected final void setFieldSeperator(String separator)
    {
        fieldSeperator = separator;
    }
    
    /**
     * This function return the string representation of this object.
     * @return The string representation of this object.
     */
    @Override
	public String toString()
    {
        // Rules without a pattern print as an empty string, which RegExpRules.toString relies on
        // to leave them out of its listing.
        if (regExp != null)
        {
            return "Field=" + fieldName + "; Pattern=" + regExp.getRegExpDescription() + lineSeparator;
        }
        else
        {
            return "";
        }
    }
    
    /**
     * This function set the regullar expression object.
     * @param pattern - The regullar expression object.
     */
    protected final void setRegExp(RegExpPattern pattern, String strPattern)
    {
        regExp = pattern;
    }

    /*-------------------------------------------------------------------------------
     * Private member variables.
     --------------------------------------------------------------------------------*/
    /*
     * The regular expression that used to search for.
     */
    private RegExpPattern regExp = null;

    /*
     * The name of the field that is searched.
     * */
    private String fieldName;

    /*
     * The separator that is used to concatenate this field with other fields.
     */
    private String fieldSeperator;
    
    /*
     * The line separator.
     */
    private final String lineSeparator = java.lang.System.getProperty("line.separator");
}
