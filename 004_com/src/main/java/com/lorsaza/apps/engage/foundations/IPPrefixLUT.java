package com.lorsaza.apps.engage.foundations;

import com.lorsaza.apps.framework.commons.IPRange;

import java.util.Comparator;
import java.util.TreeMap;

/******************************************************************************
 * This class extends a TreeMap. IP Address prefixes (via IPRange instances) 
 * are used as keys to map to objects.
 * Entries are sorted by IP address, then by mask.
 *****************************************************************************/
public class IPPrefixLUT extends TreeMap
{
	/**
	 * Default true: every put tries to merge sibling prefixes that hold equal values.
	 */
	private boolean isConsolidateEntries = true;

	/*************************************************************************
	 * Creates the map with a key comparator that orders IPRange keys
	 * by address, then by mask.
	 */
	public IPPrefixLUT()
	{
		super(createIPRangeComparator());
	}
	
	
	/**************************************************************************
	 * This method extends containsKey(Object key) by allowing
	 * the specification of matching an exact IP range or matching 
	 * based on prefixes. If an exact ip range match fails, prefixes are used,
	 * dropping least significant bits until the shorterst prefix (i.e. 0 bits)
	 * is tried.
	 * @param ipRange The IP range to test
	 * @param usePrefixMatch Sets whether to match using an prefix algorithm
	 * @return whether the key exists
	 */
	public boolean containsKey(IPRange ipRange, boolean usePrefixMatch)
	{
		if(!usePrefixMatch)
			return containsKey(ipRange);
		// Shifting the mask left by one drops one low bit from the prefix; for example 0xFFFFFF00
		// becomes 0xFFFFFE00. The mask reaches 0 after at most 32 steps, and the 0xFFFFFFFF mask
		// keeps it within 32 bits.
		for(long prefix = ipRange.getIpMask(); prefix > 0; prefix = (prefix << 1) & 0xFFFFFFFFL)
		{
			if (containsKey(new IPRange(ipRange.getIpAddr(), prefix)))
				return true;
		}
		// The zero-length prefix is tried last, as the default entry.
		return containsKey(ENTIRE_RANGE);
	}
	
	
	/**************************************************************************
	 * This method extends get(Object key) by allowing
	 * the specification of getting an exact IP range or getting an object
	 * by prefixes. If an exact ip range match fails, prefixes are progressively
	 * used to match, dropping least significant bits until the shortest prefix
	 * (i.e. 0 bits) is tried.
	 * If using prefixes to find matches, and a miss happens for all prefixes including 
	 * the short-est prefix, then the null value will always be returned as a match;
	 * @param ipRange The IP range to test
	 * @param usePrefixMatch Sets whether to match using an prefix algorithm
	 * @return the object associated with the longest matching prefix
	 */
	public Object get(IPRange ipRange, boolean usePrefixMatch)
	{
		if(!usePrefixMatch)
			return get(ipRange);
		Object val = null;
		// The loop body is empty. The update first looks up the current prefix and then shortens
		// the mask. The condition stops at the first hit, so the longest matching prefix wins.
		for(long prefix = ipRange.getIpMask(); 
				val == null && prefix > 0; 
				val = get(new IPRange(ipRange.getIpAddr(), prefix)),
				prefix = (prefix << 1) & 0xFFFFFFFFL)
		{ }
		return val == null ? get(ENTIRE_RANGE) : val;
	}
	
	
	
	/**************************************************************************
	 * The method requires the key to be instance of IPRange.
	 */
	@Override
	public Object put(Object key, Object value)
	{
		// The comparator casts every key to IPRange, so other key types are rejected here.
		if(!(key instanceof IPRange))
			throw new IllegalArgumentException("The specified key is not an instance of an IPRange");
		return put((IPRange)key, value);
	}
	
	/**************************************************************************
	 * This method will put the value in the IPPrefix LUT. After inserting
	 * the value, if property consolidate is enabled, this method will
	 * attempt to find any ranges to combine.
	 * @param ipRange
	 * @param value
	 * @return the value previously mapped to the key
	 */
	public Object put(IPRange ipRange, Object value)
	{
		Object tmp = super.put(ipRange, value);
		if(isConsolidateEntries)
			join(ipRange);
		return tmp;
	}
	
	/*****************************************************************
	 * This method will look at the key, check if the same object is mapped
	 * to all entries that share a same prefix (this is the prefix of key less a bit).
	 * If this the same value is mapped to each of the keys, then they can be joined.
	 * joining means removing all entries and readding the corresponding lesser lengthed 
	 * prefix back into the map. Then the value is checked again to see if it can be 
	 * joined again. This method will propagate up all possible joins.
	 * @param key
	 * @return whether the entries were joined
	 */
	private boolean join(IPRange key)
	{
		// A zero mask has no parent prefix to merge into.
		if(key.getIpMask() == 0)
			return false;
		// The parent prefix is one bit shorter; for example /24 0xFFFFFF00 gives 0xFFFFFE00.
		long parentMask = (key.getIpMask() << 1) & 0xFFFFFFFFL;
		IPRange firstHalf = new IPRange(key.getIpAddr() & parentMask, key.getIpMask());
		// ~parentMask sets every bit outside the parent prefix, including the high bits of the
		// long. This relies on IPRange reducing the address under the mask.
		IPRange secondHalf = new IPRange(key.getIpAddr() | ~parentMask, key.getIpMask());
		Object firstHalfVal = get(firstHalf);
		if(firstHalfVal == null)
			return false;
		Object secondHalfVal = get(secondHalf);
		if(secondHalfVal == null)
			return false;
		// Values are compared with equals, so only equal values merge.
		if(!firstHalfVal.equals(secondHalfVal))
			return false;
		remove(firstHalf);
		remove(secondHalf);
		IPRange consolidatedIPRange = new IPRange(key.getIpAddr(), parentMask);
		// Through put, this recursion repeats the join for the wider prefix. The join on the next
		// line then finds nothing more, since the wider pair has already been merged.
		put(consolidatedIPRange, secondHalfVal);
		join(consolidatedIPRange);
		return true;
	}
	
	
	private static Comparator createIPRangeComparator()
	{
		return new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return compare((IPRange)o1, (IPRange)o2);
			}
			public int compare(IPRange ip1, IPRange ip2)
			{
				// The subtraction is on longs, so 32-bit addresses cannot overflow it.
				long addressDiff = ip1.getIpAddr() - ip2.getIpAddr();
				if(addressDiff == 0)
				{
					long maskDiff = ip1.getIpMask()-ip2.getIpMask();
					// Within the same address, a shorter mask (a smaller unsigned value) sorts
					// first.
					return signum(maskDiff);
				}
				else
					return signum(addressDiff);	
			}
		};	
	}
	
	private static int signum(long num)
	{
		if(num > 0)
			return 1;
		else if(num < 0)
			return -1;
		else
			return 0;
	}

	
	
	/*****************************************************************
	 * Gets whether this mapping, and corresponding LUT does 
	 * ranking consolidations. 
	 * @return whether entries are consolidated on put
	 */
	public boolean isConsolidateEntries()
	{
		return isConsolidateEntries;
	}

	/*****************************************************************
	 * Sets whether the mapping should decide whether to consolidate matchings.
	 * By default, this is set to true.
	 * @param isConsolidateEnries Is set to true, then any mappings (ranges)
	 * that can be consolidated to shorter length mapping will be done when a 
	 * put is performed to associate a key with a value.
	 */
	public void setConsolidateEntries(boolean isConsolidateEnries)
	{
		this.isConsolidateEntries = isConsolidateEnries;
	}

	
	/**
	 * Address 0 with mask 0 matches everything and serves as the final fallback for prefix
	 * lookups.
	 */
	private static final IPRange ENTIRE_RANGE = new IPRange(0L, (byte) 0);

	
}
