/*
 * Divides the range of flow filter rule numbers into named, non-overlapping partitions held by a
 * PartitionManager, and reads or clears the rules inside them through SEUtilities. The constructor
 * sizes the range from SEUtilities. Partitions are then added either by size, at the first gap
 * that fits, or by explicit start and end, and are later looked up by owner name. Partition info
 * comes back as four-element Object arrays laid out by the _LOC indexes, which the static getters
 * read.
 */
package com.lorsaza.management.se.seutilities;

import com.lorsaza.management.framework.flowfilter.FlowFilterLine;
import com.lorsaza.management.framework.flowfilter.FlowFilterParameterFormatException;

import java.io.PrintWriter;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class FlowFilterPartitionManager {
	
    private static Logger logcat = Logger.getLogger(FlowFilterPartitionManager.class);
	
    /* Indexes into the partition info array */
    public static final int MIN_LOC        = 0; 
    public static final int MAX_LOC        = 1; 
    public static final int NAME_LOC       = 2; 
	
    /**
     * Holds the rule count end - start + 1, not a count of unused rules.
     */
    public static final int AVAILABLE_LOC  = 3; 
    /**
     * Fallback for maxFlowFilterRule when the count cannot be read; the manager then covers rule
     * numbers 0 to 127.
     */
    public static final int DEFAULT_MAX_FLOW_LINES = 127; //in case does not exist.
    
    public static final char FILE_DELIMATER_CHAR = ',';    
    /**
     * Highest rule number a partition may use; it also replaces a last value of -1.
     */
    private int maxFlowFilterRule = 0;
    private PartitionManager partitions;

    public FlowFilterPartitionManager()
    {
	try
	    {
		// Example: a count of 128 gives 127 here, and the PartitionManager below is then sized
		// 128, covering rule numbers 0 to 127.
		maxFlowFilterRule = SEUtilities.getMaxNumberOfFlowFilterLines() - 1; // last one is reserved for default
	    }
	catch(Exception e)
	    {
		logcat.error("constructor , while getting max flow filter line",e);
		maxFlowFilterRule = DEFAULT_MAX_FLOW_LINES;
	    }

	// Sized one past the highest rule, so setPartition accepts an end equal to maxFlowFilterRule.
	partitions = new PartitionManager(maxFlowFilterRule +1);
	partitions.clear();
    }
    
    public void initDefault()
    {
	clearFlowFilterPartitions();
    }
    
    
    /**
     * converts from a strings array to an objects array.
     * @param names
     * @return
     */
    public  Object[] getFlowFilterPartitionInfo(String[] names)
    {
	    // A null list means every current owner, in HashMap key order.
	    if(names == null)
	    {
		//get all the available partitions.
		names= partitions.getAllOwners();
	    }
	    Object[] returnPartitions = new Object[names.length];
    	  
	    for(int i=0; i<names.length; i++)
	    {
		// An unknown name leaves a null slot, so the result stays aligned with names.
		Partition p = partitions.get(names[i]);
		if(p != null)
		{
		    // Element order follows MIN_LOC, MAX_LOC, NAME_LOC and AVAILABLE_LOC; for example,
		    // rules 10 to 14 give {10, 14, owner, 5}.
		    returnPartitions[i] = new Object[]{
			    new Integer(p.start), 
			    new Integer(p.end),
			    p.owner,
			    new Integer((p.end-p.start) + 1)}; 
		}
	    }
	    
	    return returnPartitions;
    }
    
    /**
     * places each partition in the first free gap, from the start, that fits its size.
     * @param names
     * @param sizes
     * @return
     */
    public  Object addFlowFilterPartitions(String[] names, int[] sizes)
    {
	// A slot stays null when its partition found no gap; a name that already owns a partition
	// makes pushPartition throw IllegalArgumentException, which ends the loop. sizes must be at
	// least as long as names.
	Object[] returnArray = new Object[names.length];
	
	for(int i=0; i<names.length; i++)
	    {		
		// Rewrites the caller's array in place, so "a,b" is stored as "a_b"; later lookups must
		// use the rewritten name.
		names[i] = names[i].replace(FILE_DELIMATER_CHAR,'_');
		if(partitions.pushPartition(names[i],sizes[i]))
		    {
			Partition p =  partitions.get(names[i]);
			// Returns only start and end; for example, size 5 placed after a partition ending at 9
			// gives {10, 14}.
			returnArray[i] = new Object[]{new Integer(p.start),new Integer(p.end)};
		    }
	    }

	return returnArray;
    }
    
    
    /**
     * sets each partition to the given explicit range.
     * @param names
     * @param first
     * @param last
     * @return
     */
    public  boolean[] addFlowFilterPartitions(String[] names, int[] first, int[] last)
    {
	// Each flag is setPartition's result, false when the end lies past the range or the range
	// overlaps an existing partition; bad bounds or a duplicate owner throw instead.
	boolean[] returnArray= new boolean[names.length];
	for(int i=0; i<names.length; i++)
	{
	    names[i] = names[i].replace(FILE_DELIMATER_CHAR,'_');
	    //if user specified the default rule -1 , change the last to maxRule.
	    if(last[i] == -1)
	    {
		// The change is also written back into the caller's last array; with maxFlowFilterRule
		// 127, a -1 becomes 127.
		last[i] = maxFlowFilterRule;
	    }
	    returnArray[i] = partitions.setPartition(names[i], first[i], last[i]); 
	}

    return returnArray;
    }
    
    
    public void clearFlowFilterPartitions()
    {
	// Removes only the ownership records; rule contents are left as they are, unlike
	// clearRulesOfFlowFilterPartitions.
	partitions.clear();
    }
    
    /**
     *  this function clears rules from all the  required partitions.
     * @param names
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws FlowFilterParameterFormatException
     */
    public  void clearRulesOfFlowFilterPartitions(String[] names)
	throws
	ReflectionException,
	InstanceNotFoundException,
	MBeanException,
	FlowFilterParameterFormatException	
    {
	// Null means all owners; unknown names are skipped.
	if(names == null)
	    names = partitions.getAllOwners();
	
	for(int i=0; i<names.length; i++)
	{	 			
	    Partition p = partitions.get(names[i]);
				
	    if(p != null)	
	    {
		//get lines for owner.
		Vector lines = SEUtilities.getFlowFilterLines(p.start,p.end);
		    
		//clear all lines.
		for(int j=0; j<lines.size(); j++)
		    {
			// The new line keeps only the rule number, so writing it back resets that rule to a
			// freshly constructed line.
			FlowFilterLine line = new FlowFilterLine();
			line.setNumber(((FlowFilterLine)lines.elementAt(j)).getNumber());
			lines.setElementAt(line,j);
		    }
		// Written once per partition, after all of its lines are replaced.
		SEUtilities.setFlowFilterLines(lines);
	    }
	}
    }
   
   
    /**
     * Get the rules that are currently occupied.
     * @param names
     * @return
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws FlowFilterParameterFormatException
     */
    public  Object[] getOccupiedRulesOfFlowFilterPartitions(String[] names) 
	throws 
	ReflectionException, 
	InstanceNotFoundException, 
	MBeanException, 
	FlowFilterParameterFormatException
    {
	Vector occupiedFF = new Vector();
	Vector lines = null;
	
	if(names == null)  //get all partitions
	{
	    names = partitions.getAllOwners();
	}
	
	// A slot stays null for an unknown name and for a partition with no occupied rule.
	Object[] result = new Object[names.length];
	
	for(int i=0; i<names.length; i++)
	{
	    Partition p = partitions.get(names[i]);
	    if(p != null)
		{
		    lines = SEUtilities.getFlowFilterLines(p.start,p.end);
		    
		    for(int j=0; j<lines.size(); j++)
			{
			    FlowFilterLine line = (FlowFilterLine)lines.elementAt(j);
			    // Lines that report isDefault count as free.
			    if(!line.isDefault())
				{
				    occupiedFF.addElement(line);
				}
			}
		    int[]occupiedFFindexes = new int[occupiedFF.size()];
		    for(int j=0; j<occupiedFFindexes.length;j++)
			{
			    FlowFilterLine line = (FlowFilterLine)occupiedFF.elementAt(j);
			    occupiedFFindexes[j] = line.getNumber();
			}
		    
		    if(occupiedFFindexes.length >0 )
			result[i] = occupiedFFindexes;
		    
		    // Reset so that the rule numbers of one partition do not carry into the next.
		    occupiedFF.removeAllElements();
		    occupiedFFindexes = null;
		}
	}
	return result;
	
    }

    
    public static  String getPartitionName(Object partitionInfo)
    {
	// Reads an entry produced by getFlowFilterPartitionInfo; an entry of any other shape throws
	// ClassCastException.
	return (String)((Object[])partitionInfo)[NAME_LOC];
    }
    
    public static  int getPartitionMinVal(Object partitionInfo)
    {
	return ((Integer)((Object[])partitionInfo)[MIN_LOC]).intValue();
    }
    
    public static  int getPartitionMaxVal(Object partitionInfo)
    {
	return ((Integer)((Object[])partitionInfo)[MAX_LOC]).intValue();
    }
    
    public static  int getPartitionAvailableLines(Object partitionInfo)
    {
	return ((Integer)((Object[])partitionInfo)[AVAILABLE_LOC]).intValue();
    }
    
    public  String partitionToString(Object partitionInfo)
    {
	return 
	    "Partition Name: "               + getPartitionName(partitionInfo)              + "\n" 
	    +
	    "Partition Min Rule: "           + getPartitionMinVal(partitionInfo)            + "\n" +
	    "Partition Max Rule: "           + getPartitionMaxVal(partitionInfo)            + "\n" +
	    "Available Rules in Partition: " + getPartitionAvailableLines(partitionInfo)    + "\n" ;
    }
    
    int numOfPartitions()
    {
	return partitions.size();
    }
    
    public String[] getAllPartitionsInfo()
    {
	// One toString line per partition, in HashMap order, not sorted by start.
	return partitions.getAllPartitionsInfo();
    }

    public void dumpInfo(PrintWriter out)
    {
	partitions.dump(out);
    }
}
