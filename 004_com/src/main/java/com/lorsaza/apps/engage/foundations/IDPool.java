package com.lorsaza.apps.engage.foundations;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks which ids in 0..maxNumIds-1 are in use: a set bit means taken, a clear bit means
 * available.
 */
public class IDPool implements Serializable
{
	private BitSet idPool;
	final int maxNumIds;
	/**
	 * Cursor at the lowest id believed free; equals maxNumIds or more once the pool is exhausted.
	 */
	int nextAvailable;
	
	public IDPool(int maxNumIds)
	{
		this.maxNumIds = maxNumIds;
		// The BitSet may round its size up to a multiple of 64, so idPool.size() can exceed
		// maxNumIds.
		idPool = new BitSet(maxNumIds);
		nextAvailable = 0;
	}
	
	/***************************************************************
	 * Returns a pool of available IDs.
	 * @return Array of ids
	 */
	public int[] getAvialableIds()
	{
		List ids = getListAvailableIds();
		int[] availableIds = new int[ids.size()];
		Iterator iter = ids.iterator();
		int j=0;
		while(iter.hasNext())
		{
			availableIds[j++] = ((Integer)iter.next()).intValue();
		}
		return availableIds;
	}
	
	
	/***************************************************************
	 * Returns a list of available ids.
	 * @return the ids as a list
	 */
	public List getListAvailableIds()
	{
		ArrayList ids = new ArrayList();
		// Only ids below maxNumIds are reported, even when the BitSet holds more bits.
		for(int i=0; i<getMaxNumIds(); i++)
		{
			if(isIdAvailable(i))
				ids.add(new Integer(i));
		}
		return Collections.unmodifiableList(ids);
	}

	/***************************************************************
	 * Gets the first available id in the pool and advances to the
	 * following available id. The returned id is not removed from
	 * the pool.
	 * @return the first available id, or -1 if there is none
	 */
	public int getFirstAvailableId()
	{
		// Remember currently available id.
		int firstAvailable = nextAvailable;
		// find next available id.
		while(++nextAvailable < getMaxNumIds() && !isIdAvailable(nextAvailable)){};
		// The cursor always advances, so calling this twice in a row returns different ids without
		// withdrawing either. Returns -1 once the cursor has passed maxNumIds.
		return firstAvailable >= getMaxNumIds() ? -1 : firstAvailable;
	}
	
	/***************************************************************
	 * Gets the first available id in the pool and withdraws it from
	 * the pool.
	 * @return the withdrawn id, or -1 if there is none
	 */
	public int withdrawFirstAvailableId()
	{
		int id = getFirstAvailableId();
		// With -1 this does nothing, because negative ids are ignored.
		removeIdFromPool(id);
		return id;
	}
	
	/***************************************************************
	 * 
	 * @return whether next ID is available
	 */
	public boolean hasNext()
	{
		if(nextAvailable < getMaxNumIds())
			return true;
		else
			return false;
	}
	
	/***************************************************************
	 * @modifies this
	 * @effects removes id form this pool of available ids;
	 * @param id Id to be withdrawn form the pool
	 */
	public void removeIdFromPool(int id)
	{
		// The bound is the BitSet size, not maxNumIds, so ids between maxNumIds and size() are
		// accepted here.
		if(id >= idPool.size() || id < 0)
			return;
		idPool.set(id);
		// get next available if this was the 
		// "next available" id
		if(id == nextAvailable)
			getFirstAvailableId();
	}
	
	/***************************************************************
	 * Puts the id back in to the the pool
	 * @param id
	 */
	public void putIdInPool(int id)
	{
		// A negative id makes BitSet.clear throw IndexOutOfBoundsException. Lowering the cursor
		// keeps it at the smallest free id, so freed ids are handed out again first.
		idPool.clear(id);
		nextAvailable = Math.min(id,nextAvailable);
	}
	
	/***************************************************************
	 * Returns true if the id is available; false otherwise
	 * @param id the id in question
	 * @return whether the id is available
	 */
	public boolean isIdAvailable(int id)
	{
		// Out-of-range ids count as unavailable rather than throwing.
		if(id >= idPool.size() || id < 0)
			return false;
		return !idPool.get(id);
	}

	/***************************************************************
	 * maximum supported number of id's
	 * @return Max number of ids
	 */
	public int getMaxNumIds()
	{
		return maxNumIds;
	}
	
}
