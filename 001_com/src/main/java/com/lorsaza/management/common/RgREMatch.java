package com.lorsaza.management.common;

import gnu.regexp.REMatch;

/**
 *	Wraps {@link gnu.regexp.REMatch}
 */

public class RgREMatch {

	protected REMatch reMatch=null;

	public RgREMatch( REMatch reMatch ) {
		this.reMatch=reMatch;
	}

	public int getSubMatchesCount() {
		int i=0;
		// Counts groups from 1 until the first one without a start index, so group 0, the whole
		// match, is not counted and an unmatched middle group ends the count early.
		while( reMatch.getSubStartIndex(i+1)!=-1 ) {
			i++;
		}
		return i;
	}

	public String getSubMatch( String text, int index ) {
		int s=reMatch.getSubStartIndex( index );
		// Asking for a group that did not take part in the match throws instead of returning null.
		if ( -1==s ) 
			throw new RuntimeException();
		// The text passed in must be the same input the match was made on, or the indexes point at
		// the wrong characters.
		return text.substring( s, reMatch.getSubEndIndex( index ) );
	}

	/** Check whether the match has a given sub match */
	public boolean haveSubMatch (	int i ) {
		return ( reMatch.getSubStartIndex(i)!=-1 );
	}

	public int getSubMatchInt( String text, int index ) {
		return Integer.parseInt( getSubMatch( text, index ) );
	}
 

	/** Dump the match and its subparts into a string */
	public String toString(String text){
		String s="RgREMatch:";
		if ( null==reMatch ) return s+" <null>";
		// Stops at the first group without a start, so later groups that did match are not listed.
		for( int i=0;
				reMatch.getSubStartIndex(i)!=-1;
				i++) {
			s+="\n$"+i+": "+getSubMatch( text, i); 
		}
		return s;
	}

}
