/*
 * Immutable pair of an integer id and a long value, both set by the constructor.
 */
package com.lorsaza.apps.console.quota.data;

public class QuotaTarrifData
{
	private int myId = 0;
	
	private long myValue = 0;
	
	public QuotaTarrifData(int id,long value)
	{
		myId = id;
		myValue = value;
	}

	public int getId() 
	{
		return myId;
	}
	
	public long getValue()
	{
		return myValue;
	}
}
