/*
 * Builds a bulk that applies one quota operation per subscriber, pairing subscriber IDs and
 * operations by index after validating both arrays.
 */
package com.lanravo.common;

import java.io.Serializable;

public class QuotaOperation_BULK extends BulkBase implements Serializable {
   
   
    static final long serialVersionUID = 1L;
       
    public QuotaOperation_BULK() {
       
    }  
      
       
    public QuotaOperation_BULK(String[] subscriberIDs, QuotaOperation[] quota) throws IllegalArgumentException {
       
        validateArguments(subscriberIDs, quota);
       
        for (int i = 0; i < subscriberIDs.length; i++) {
           
            // A null element stays null here and makes addBulkEntry throw. With {op, null}, the
            // first entry is added and the constructor then fails on the second.
            QuotaOperation q = null;
            if (quota!=null && quota[i]!=null)
                q = quota[i];
           
            addBulkEntry(subscriberIDs[i], q);  
        }
    }
      
    public void addBulkEntry(String subscriberID, QuotaOperation quotaOperation) throws IllegalArgumentException  {
       
        SubscriberData.checkSubscriberId(subscriberID, false);
       
        if (quotaOperation == null)
            throw new IllegalArgumentException("Quota operation cannot be null");
       
        addBulkEntry(new SubscriberData(subscriberID, quotaOperation));        
    }
   
    protected void validateArguments(String[] subscriberIDs, QuotaOperation[] quota) throws IllegalArgumentException {
                          
         // Both arrays are required before the shared five-array check runs with the network and
         // policy arrays absent.
         if (subscriberIDs == null || quota == null)
             throw new IllegalArgumentException("Subscriber IDs and Quota operations cannot be null");
                
         validateArguments(subscriberIDs, null, null, null, quota);
   }
}
