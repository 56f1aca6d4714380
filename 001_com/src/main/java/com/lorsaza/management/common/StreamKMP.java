package com.lorsaza.management.common;

/**
 * Knuth-Morris-Pratt matcher fed one byte at a time; patternPointer is the length of the pattern
 * prefix matched so far.
 */
public class StreamKMP
{
    byte[] pattern;
	int[] failureTable;
	int patternPointer;
	
	public StreamKMP(String pattern) {
	    // getBytes uses the platform default charset, so non-ASCII patterns can encode differently
	    // across platforms.
	    this(pattern.getBytes());
	}
	
	public StreamKMP(byte[] pattern)
	{
	    if (pattern.length<3)
	    {
	        throw new IllegalArgumentException("Pattern length must be at least 3 characters");
	    }
		this.pattern=pattern;
		computeFailureTable();
	}
	
	// return true when pattern matched (automatically re-starts pattern match from 0)
	// return false otherwise
	public boolean matchNext(byte nextChar)
	{
	    while (true)
	    {
			if (nextChar==pattern[patternPointer])
			{
				patternPointer++;
				break;
			}
		    else if (patternPointer==0){
				break;	
			}
			// On a mismatch, fall back to the longest prefix that is also a suffix and retry the
			// same byte.
			patternPointer=failureTable[patternPointer-1];
		}
	    
		if (patternPointer==pattern.length){
			// Recall that failTable as [x-1] value is the
			// longest prefix that is also sufix.
			// Hence, this statement is as if I pushed the previously mached value again
			// when starting looking for the next match. 
			patternPointer=failureTable[patternPointer-1];	
			return true;
		}
		return false;
	}
	
	/**
	 * failureTable[i] is the length of the longest proper prefix of pattern[0..i] that is also its
	 * suffix, e.g. "abab" gives 0,0,1,2.
	 */
	void computeFailureTable()
	{
		failureTable = new int[pattern.length];
		failureTable[0]=0;
		int i=1;
		int j=0;
		while (i<pattern.length)
		{
			if (pattern[j]==pattern[i]){
				failureTable[i]=j+1;
				// increment both pointers
				i++;
				j++;
			} else if (j>0){
				j=failureTable[j-1];
			} else {
				failureTable[i]=0;
				i++;
			}
		}
	}
	void debugPrintFailureTable(){
		for (int i=0;i<failureTable.length;i++){
			System.out.print(failureTable[i]+",");
		}
		System.out.println();
	}
	
	// test
	public static void main(String[] args){
		StreamKMP s = new StreamKMP(args[0]);
		s.debugPrintFailureTable();
	}
	
	public void reset(){
		patternPointer = 0;
	}
	
	public int getState(){
	    return patternPointer;
	}
	
	/**
	 * The state must lie in 0..pattern.length-1, or the next matchNext indexes outside the
	 * pattern.
	 */
	public void setState(int state){
	    this.patternPointer = state;
	}
}
