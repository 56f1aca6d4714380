/*
 * Abstraction over a compiled regular expression: it gives back its source text and a match
 * lookup.
 */
package com.lorsaza.management.common.regexputils;

public interface RegExpPattern {
    public String getRegExpDescription(); 
    public String findMatch(String stringToMatch);
}
