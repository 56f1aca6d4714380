/*
 * Builds a bulk whose entries map a subscriber ID to a network ID, where either may be missing but
 * not both. The array constructor validates the arrays, then pairs elements by index. Each pair
 * goes through addBulkEntry, which applies the per-entry checks before storing a SubscriberData.
 */
package com.lanravo.common;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class NetworkAndSubscriberID_BULK extends BulkBase implements Serializable {
   
	private static Logger logcat = Logger.getLogger(NetworkAndSubscriberID_BULK.class);
    static final long serialVersionUID = 1L;
       
    public NetworkAndSubscriberID_BULK() {
       
    }
    
    public NetworkAndSubscriberID_BULK(BulkBase otherBulk) throws IllegalArgumentException {
    	super(otherBulk.getSubscribers());
    }
   
    public NetworkAndSubscriberID_BULK(String[] subscriberIDs, NetworkID[] networkIDs, boolean[] additive) throws IllegalArgumentException {
       
        validateArguments(subscriberIDs, networkIDs, additive);
       
        // Validation guarantees that at least one array is non-null, so the entry count comes from
        // whichever exists, with subscriber IDs checked first.
        int bulkSize = subscriberIDs != null ? subscriberIDs.length : networkIDs.length;
        
        for (int i = 0; i < bulkSize; i++) {
           
            NetworkID netID = null; 
            boolean add = false;
            String subscriberID = null;
            if (networkIDs!=null) {
                netID = networkIDs[i]; 
                add = additive[i];
            }
           
            if (subscriberIDs!=null)
                subscriberID = subscriberIDs[i];
           
            addBulkEntry(subscriberID, netID, add);  
        }             
    }
    
    private void validateArguments(String[] subscriberIDs, NetworkID[] networkIDs, boolean[] additive) throws IllegalArgumentException {
    	
         if (subscriberIDs == null && networkIDs == null)
             throw new IllegalArgumentException("Subscriber IDs and Network IDs arrays cannot be null at the same time");
        
         // With no subscriber IDs, only the network arrays are checked. Otherwise the shared
         // five-array check runs with policy and quota absent.
         if (subscriberIDs == null) {        
             validateArguments(networkIDs, additive);          
         } else
             validateArguments(subscriberIDs, networkIDs, additive, null, null);          
    }


    public void addBulkEntry(String subscriberID, NetworkID networkID, boolean additive) throws IllegalArgumentException {
       
        if (subscriberID == null && networkID == null)
            throw new IllegalArgumentException("Subscriber ID and Network ID cannot be null at the same time");
       
       
        // Reached with a null subscriberID when only a network ID is given. This call passes true
        // where the other bulk classes pass false.
        SubscriberData.checkSubscriberId(subscriberID, true);
        addBulkEntry(new SubscriberData(subscriberID, networkID, additive));        
    }
}
