/*
 * Keeps a map from owner name to Partition over item numbers 0 to numberOfItems - 1. New ranges go
 * either at explicit bounds or at the first gap that fits. Each owner holds at most one partition,
 * and ranges added through setPartition or pushPartition never overlap. Every method synchronizes
 * on the instance, so the check and the insert of each placement happen together.
 */
package com.lorsaza.management.se.seutilities;

import com.lorsaza.management.common.HashUtilities;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class PartitionManager
{
    
    HashMap partitions = new HashMap(); 
    int numberOfItems;
    
    PartitionManager(int numberOfItems)
    {
	this.numberOfItems = numberOfItems;
    }
    
    synchronized boolean setPartition(String owner, int start, int end)
    {
	if(partitions.containsKey(owner))
	    {
		throw new IllegalArgumentException(owner + " already owns a partition");
	    }
	
	// Checked before the bounds test, so an end past the range returns false even when start is
	// invalid.
	if(end >= numberOfItems) return false;
	
	if(start > end || start < 0 || end < 0)
	    {
		throw new IllegalArgumentException("Partition illegal start/end for " + 
						   owner + 
						   " (start=" + start + 
						   ", end=" + end + ")");	    	
	    }
	
	
	Partition[] p = (Partition[])partitions.values().toArray(new Partition[partitions.size()]);
	for(int i=0; i<p.length; i++)
	    {
		// Inclusive overlap test: an existing range 10 to 14 and a new range 14 to 20 collide,
		// because 10 <= 20 and 14 >= 14.
		if(p[i].start <= end && p[i].end >= start)
		    {
			return false;
		    }
		
	    }
	partitions.put(owner, new Partition(owner, start, end));
	return true;
    }

    
    
    synchronized boolean pushPartition(String owner, int size)
    {
	if(partitions.containsKey(owner))
	    {
		throw new IllegalArgumentException(owner + " already owns a partition");
	    }

	Partition[] p = (Partition[])partitions.values().toArray(new Partition[partitions.size()]);
	Arrays.sort(p);
	// The value -1 marks the position before item 0, so the first candidate start is last + 1.
	int last = -1;
	for(int i=0; i<p.length; i++)
	    {
		// The gap holds start - last - 1 free items and fits when start - last > size; for
		// example, after a partition ending at 9, one starting at 15 leaves items 10 to 14, which
		// fits size 5.
		if(p[i].start - last > size)
		    {
			partitions.put(owner, new Partition(owner, last+1, last+size));
			return true;
		    }
		last = p[i].end;
	    }
	// The tail gap runs from last + 1 to numberOfItems - 1; for example, with 128 items, last 119
	// and size 8, the new partition is 120 to 127.
	if(numberOfItems - last > size)
	    {
		partitions.put(owner, new Partition(owner, last+1, last+size));
		return true;
	    }
	return false;
	
    }
    
    synchronized String[] getAllOwners()
    {
	return (String[])partitions.keySet().toArray(new String[partitions.size()]);
    }
    
    synchronized Partition get(String owner)
    {
	return (Partition)partitions.get(owner);
    }
    
    
    synchronized boolean contains(String owner)
    {
	return partitions.containsKey(owner);
    }

    synchronized void remove(String owner){
	partitions.remove(owner);
    }

    synchronized void clear(){
	partitions.clear();
    }

    synchronized int size()
    {
	return partitions.size();
    }
    
    synchronized void dump(PrintWriter out)
    {
	HashUtilities.printSorted(partitions, out , 0);
    }
	
    synchronized String[] getAllPartitionsInfo(){
    Collection values = partitions.values();
    Iterator iter = partitions.values().iterator();
	String[] str = new String[values.size()];
	for(int i=0; i<values.size(); i++){
	    str[i] = (iter.next() + "");
	}
	return str;
    }
}
