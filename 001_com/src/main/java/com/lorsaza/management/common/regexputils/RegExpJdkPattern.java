package com.lorsaza.management.common.regexputils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpJdkPattern implements RegExpPattern {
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
    private Pattern re=null;
    private String pattern;

    /**
     * 
     * @param _pattern - a regular expression string.
     */
    public RegExpJdkPattern(String _pattern)
    {
        re = Pattern.compile(_pattern);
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
        // find() searches anywhere in the input, so the pattern need not match the whole string.
        Matcher match = re.matcher(stringToMatch);
        boolean result = match.find();
        if (result == true)
        {
            int matchCount = match.groupCount();
            
            // Capture groups are joined from group 1 upward, skipping groups that did not take
            // part. With "(a)|(b)" on "b" the result is "b". A pattern without groups gives "" on
            // a match, which differs from the null returned when there is no match.
            for (int i = 1; i <= matchCount; i++)
            {	
                String groupResult = match.group(i);
                if (groupResult != null)
                {
                    buffer.append(groupResult);
                }
            }
            result = match.find();
            return buffer.toString();
        }
        return null; // no match
    }
    }
