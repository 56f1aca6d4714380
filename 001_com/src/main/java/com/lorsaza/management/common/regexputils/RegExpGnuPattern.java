package com.lorsaza.management.common.regexputils;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

/**
 * This class defines a pattern to be used of the RegExpUtility.
 */
public class RegExpGnuPattern implements RegExpPattern {
    @Override
	public String toString() {
		return "RegExpGnuPattern: pattern=" + pattern + ", re=" + re;
	}
	/**
     * @return Returns the RE pattern.
     */
    public final String getRegExpDescription()
    {
        return pattern;
    }
    private RE re=null;
    private String pattern;

    /**
     * 
     * @param _pattern - a regular expression string.
     * @throws REException - is thrown by RE.java when _pattern is not a valid RE.
     */
    public RegExpGnuPattern(String _pattern)
            throws REException
    {
        re = new RE(_pattern);
        pattern = _pattern;
    }
    
    /**
     * 
     * @param stringToMatch - the string in which to search for a match.
     * @return The match result or null if not matched.
     */
    public String findMatch(String stringToMatch)
    {

        StringBuffer buffer = new StringBuffer();
        // Only the first match is used; later occurrences are not examined.
        REMatch match = re.getMatch(stringToMatch);
        if (match != null)
        {
            // Group 0 (the whole match) is skipped; the result is the capture groups joined with
            // no separator. With pattern "(a+)-(b+)" and input "xaa-bbby" the result is "aabbb". A
            // pattern without groups gives "" on a match, not null.
            int numSub = re.getNumSubs();
            for (int j = 1; j <= numSub; j++)
            {			
                buffer.append( match.toString(j) );
            }
            return buffer.toString();
        }
        return null; // no match
    }
}
