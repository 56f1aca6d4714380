/*
 * Builds a bulk that sets one quota per subscriber, either from parallel ID and quota arrays or
 * from the entries of another bulk.
 */
package com.lanravo.common;

import java.io.Serializable;

public class Quota_BULK extends BulkBase implements Serializable {
   
	static final long serialVersionUID = 1L;
       
   
    public Quota_BULK() {
       
    }
   
    public Quota_BULK(String[] subscriberIDs, Quota[] quota) throws IllegalArgumentException {
       
        validateArguments(subscriberIDs, quota);
       
        for (int i = 0; i < subscriberIDs.length; i++) {
           
            Quota q = null;
            if (quota!=null && quota[i]!=null)
                q = quota[i];
           
            addBulkEntry(subscriberIDs[i], q);  
        }
    }
   
    public Quota_BULK(BulkBase otherBulk) {
    	super(otherBulk.getSubscribers());
    }
   
    public void addBulkEntry(String subscriberID, Quota quota) throws IllegalArgumentException {
       
    	// The subscriber ID is checked before the quota. A null quota element from the
    	// constructor's arrays is rejected here, after the earlier entries were added.
    	SubscriberData.checkSubscriberId(subscriberID, false);
       
        if (quota == null)
            throw new IllegalArgumentException("Quota cannot be null");
       
        addBulkEntry(new SubscriberData(subscriberID, quota));        
    }      
}
