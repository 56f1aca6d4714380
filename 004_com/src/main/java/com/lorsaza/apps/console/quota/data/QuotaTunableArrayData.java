/*
 * Pairs an index with a long bit mask that setBit builds up one bit at a time.
 */
package com.lorsaza.apps.console.quota.data;

public class QuotaTunableArrayData 
{
	private int myIdx = 0;
	private long myValue = 0;
	public QuotaTunableArrayData( int index)
	{
		myIdx = index;
	}
	
	public void setBit(long bit) 
	{
		if ( bit < 0 || bit  > 31 )
		{
			throw new IllegalArgumentException("Set bit called with bit <0 or bit >31 :"+bit);
		}
		
		// Example: setBit(3) ORs in 8; shifting a long keeps bit 31 positive.
		myValue |= (((long)0x1) << bit );
	}

	public long getMyValue() 
	{
		return myValue;
	}

	public int getMyIdx() 
	{
		return myIdx;
	}	
	
	

}
