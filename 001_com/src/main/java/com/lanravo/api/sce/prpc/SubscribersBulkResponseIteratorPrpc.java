/*
 * Holds the high and low iterator values of a SubscribersBulkResponseIterator. The values are
 * stored verbatim; neither constructor nor setter compares them with ITERATOR_FLAG.
 */
package com.lanravo.api.sce.prpc;

import com.lanravo.common.SubscribersBulkResponseIterator;

class SubscribersBulkResponseIteratorPrpc implements SubscribersBulkResponseIterator
{
	public final static long ITERATOR_FLAG = 0xffffffffL;  
	private long highIterator;															  // Indicates whether request is from the beginning of the data
	private long lowIterator;
	
	public SubscribersBulkResponseIteratorPrpc(long high, long low)
	{
		highIterator = ITERATOR_FLAG;
		setIteratorValues(high, low);
	}
	
	
	/**
	 * Overwrites both values together; this method does not update one without the other.
	 */
	public void setIteratorValues(long high, long low) 
	{
		this.highIterator = high;
		this.lowIterator = low;
	}
	

	public long getHighIterator() {
		return highIterator;
	}


	public long getLowIterator() {
		return lowIterator;
	}		
	
	
}
