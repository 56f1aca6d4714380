/*
 * Builds a bulk that assigns a policy profile to each subscriber. The constructor validates both
 * arrays in full before adding any entry. It then adds each pair through addBulkEntry, which
 * repeats the per-entry checks.
 */
package com.lanravo.common;

import java.io.Serializable;

/**
 * Container for Policy Profile
 */
public class PolicyProfile_BULK extends BulkBase implements Serializable {
    
        
	static final long serialVersionUID = 1L;
   
   
    public PolicyProfile_BULK() {
       
    }
    
    public PolicyProfile_BULK(String[] subscriberIDs, PolicyProfile[] policy) throws IllegalArgumentException {
        
        validateArguments(subscriberIDs, policy);
        
        for (int i = 0; i < subscriberIDs.length; i++) {
            PolicyProfile p = null;
            if (policy!=null && policy[i]!=null)
                p = policy[i];
            
            addBulkEntry(subscriberIDs[i], p);  
        }             
    }
    
    protected void validateArguments(String[] subscriberIDs, PolicyProfile[] policy) throws IllegalArgumentException {
        
        // The shared check runs with only subscriber IDs and policies. The stricter rules below
        // then require a non-null array of the same length with no null elements.
        validateArguments(subscriberIDs, null, null, policy, null);
        
        if (policy == null)
            throw new IllegalArgumentException("Policy profile array cannot be NULL");
        
        if (policy.length != subscriberIDs.length)
            throw new IllegalArgumentException("Policy profiles and subscriber IDs arrays must be the same length");
        
        for (int i = 0; i < policy.length; i++) {
        if (policy[i] == null)
            throw new IllegalArgumentException("Policy profile element cannot be NULL");
        }
   }
    
    
    public void addBulkEntry(String subscriberID, PolicyProfile policy) throws IllegalArgumentException {
          
        // The policy is checked before the subscriber ID, so an entry with both invalid reports
        // the null policy.
        if (policy == null)
            throw new IllegalArgumentException("Policy cannot be null");
        
        
        SubscriberData.checkSubscriberId(subscriberID, false);
        
        addBulkEntry(new SubscriberData(subscriberID, policy));  
    }
   
}
