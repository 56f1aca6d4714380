/*
 * Builds a bulk of subscriber records, each carrying only an ID. IDs come either from an array
 * given to the constructor or one entry at a time. Each ID is checked before a bare SubscriberData
 * wrapping it is added.
 */
package com.lanravo.common;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class SubscriberID_BULK extends BulkBase implements Serializable
{
	static private Logger logcat = Logger.getLogger( SubscriberID_BULK.class );
	static final long serialVersionUID = 1L;

	public SubscriberID_BULK()
	{
	}

	public SubscriberID_BULK(String[] subscriberIDs) throws IllegalArgumentException
	{
		validateArguments(subscriberIDs, null, null, null, null); // validate IDs array
		
		for(int i=0; i<subscriberIDs.length; i++)
			addBulkEntry(subscriberIDs[i]);		
	}

	public void addBulkEntry(String subscriberID)
	throws IllegalArgumentException
	{
		// Null and empty IDs are rejected here, before the record is added. In the array
		// constructor, IDs ahead of a bad one are already added when the exception is thrown.
		SubscriberData.checkSubscriberId(subscriberID, false);
		addBulkEntry(new SubscriberData(subscriberID));
	}
}
