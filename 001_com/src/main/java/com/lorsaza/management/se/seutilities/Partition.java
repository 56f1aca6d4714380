/*
 * An inclusive range of rule numbers, start to end, owned by one name and ordered by start for
 * first-fit placement.
 */
package com.lorsaza.management.se.seutilities;

class Partition implements Comparable
{
    String owner;
    int start;
    int end;
    
    Partition(String owner, int start, int end)
    {
	this.owner = owner;
	this.start = start;
	this.end = end;
    }
    
    public int compareTo(Object o) {
	Partition p = (Partition)o;
	
	return this.start - p.start;
    }


    public String toString(){
	// Example: owner a with range 10 to 14 prints "a: 10 to 14 (5 FF rules)".
	return owner+": " + start + " to " + end + " ("+(end-start+1) + " FF rules)";
    }

}
