package com.lorsaza.management.common.regexputils;

public class RegExpMatchRule {
    /**
     * This functions initializes a new instance of the RegExpMatchRule class.
     * @param pattern - The RegExpPattern object representing a compliled regular expression.
     * @param strPattern - The string representing the regular expression.
     * @param matchValue - The value that is assigned to the matching object.
     */
    public RegExpMatchRule(RegExpPattern pattern, String strPattern, String matchValue)
    {
        regExp = pattern;
        matchResult = matchValue;
    }
    
    /**
     * This function return the matching result.
     * @return The result String.
     */
    protected final String getMatchResult()
    {
        return matchResult;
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
     * This function return the regular expression string.
     * @return The regular expression string.
     */
    protected final String getRegExpStr()
    {
        // Throws NullPointerException if the rule was built with a null pattern.
        return regExp.getRegExpDescription();
    }

    /**
     * This function return the string representation of the regular expression matching object.
     * @return The the string representation of the regular expression matching object.
     */
    @Override
	public String toString()
    {
        StringBuffer strBuff = new StringBuffer();
        
        strBuff.append("Matching Pattern=");
        strBuff.append(regExp.getRegExpDescription());
        
        strBuff.append("; Matching Value=");
        strBuff.append(matchResult);
        // Each rule ends with a line separator so that a list of rules prints one per line.
        strBuff.append(RegExpUtility.LINE_SEPARARTOR);

        return strBuff.toString();
    }
    
    /*-------------------------------------------------------------------------------
     * Private member variables.
     --------------------------------------------------------------------------------*/
    /*
     * The regular expression.
     */
    private RegExpPattern regExp;

    /*
     * The String that represents the result it is matches the regular expression.
     */
    private String matchResult;
}
