/*
 * Immutable pair of an index and a long value, both fixed by the constructor with no checks.
 */
package com.lorsaza.apps.console.quota.data;

public class QuotaVolumeAccountingUnitsData 
{
	private int myIdx = 0;
	
	private long myValue = 0;

	public QuotaVolumeAccountingUnitsData(int idx,long value)
	{
		myIdx = idx;
		myValue = value;		
	}
	
	public int getIdx() 
	{
		return myIdx;
	}

	public long getValue() 
	{
		return myValue;
	}

}
