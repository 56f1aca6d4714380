/*
 * Serializable value holder for RecurringResult: the constructor stores the repeat flag, the
 * result and its sequence number, and each getter returns its stored field unchanged.
 */
package com.lorsaza.management.framework.client;

import java.io.Serializable;

public class RecurringResultImpl implements RecurringResult ,Serializable
{
	private static final long serialVersionUID = 159544168126755453L;
	
	int seqNumber;
	Object result;
	boolean again;
	
	public RecurringResultImpl(boolean again,Object res,int seqNumber)
	{
		this.again = again;
		result = res;
		this.seqNumber = seqNumber; 
	}

	public boolean executeAgain() {
		return again;
	}
	
	public Object getResult() {		
		return result;
	}
	
	public int getSequenceNumber()
	{
		return seqNumber;	
	}
}
