/*
 * Builds a bulk of subscriber entries for a login pull response. Each entry pairs a real
 * subscriber ID with an anonymous ID and an optional network ID, policy and quota, plus extended
 * attributes in the overloads that take them. The array constructors validate all arrays first and
 * then walk them by index, so element i of every array describes the same subscriber. Each entry
 * becomes a SubscriberData handed to the inherited addBulkEntry. The single-entry methods reject
 * null IDs and then append one entry the same way.
 */
package com.lanravo.common;

import java.io.Serializable;

public class LoginPullResponse_BULK extends BulkBase implements Serializable {
   
    static final long serialVersionUID = 1L;
   
    public LoginPullResponse_BULK() {
       
    }  
  
    /**
     * Constuctor for LPR Bulk
     * @param anonymousIDs - subscribers' anonymous IDs.  
     * @param subscriberIDs - subscribers' real IDs.  
     * @param networkIDs - subscribers' IP/VLAN/VPN IDs.
     * @param additive - whether each subscriber's network ID is additive.  
     * @param policy - subscribers' policies
     * @param quota - subscribers' quota operations
     * @throws Exception
     */
    public LoginPullResponse_BULK(String[] anonymousIDs, String[] subscriberIDs, 
                                  NetworkID[] networkIDs, boolean[] additive, PolicyProfile[] policy, QuotaOperation[] quota) throws Exception {
       
        // Runs before any entry is added. The loop then takes subscriberIDs.length as the entry
        // count and reads every non-null parallel array at indexes 0 to that length minus one.
        validateArguments(anonymousIDs, subscriberIDs, networkIDs, additive, policy, quota);
       
        for (int i = 0; i < subscriberIDs.length; i++) {
           
            NetworkID netID = null; 
            boolean add = false;
            // The additive flag is read only together with a network ID. With no networkIDs array,
            // the entry gets a null network ID and additive false.
            if (networkIDs!=null) {
                netID = networkIDs[i]; 
                add = additive[i];
            }
           
            PolicyProfile p = null;
            if (policy!=null && policy[i]!=null)
                p = policy[i];
           
            QuotaOperation q = null;
            if (quota!=null && quota[i]!=null)
                q = quota[i];
           
            // SubscriberData takes the real ID before the anonymous ID, the reverse of this
            // constructor's parameter order.
            addBulkEntry(new SubscriberData(subscriberIDs[i], anonymousIDs[i], netID, add, p, q));  
        }             
    }
        
    public LoginPullResponse_BULK(String[] anonymousIDs, String[] subscriberIDs, 
            NetworkID[] networkIDs, boolean[] additive, PolicyProfile[] policy, QuotaOperation[] quota, ExtendedAttributes[] esa) throws Exception {

    	validateArguments(anonymousIDs, subscriberIDs, networkIDs, additive, policy, quota);
    	// The extended attributes are checked as a whole array after the other arrays, still
    	// before any entry is added, and esa[i] is then paired with subscriber i.
    	ExtendedAttributes.validateArguments(esa);
    	

    	for (int i = 0; i < subscriberIDs.length; i++) {
   
    		NetworkID netID = null; 
    		boolean add = false;
    		if (networkIDs!=null) {
    			netID = networkIDs[i]; 
    			add = additive[i];
    		}
   
    		PolicyProfile p = null;
    		if (policy!=null && policy[i]!=null)
    			p = policy[i];
   
    		QuotaOperation q = null;
    		if (quota!=null && quota[i]!=null)
    			q = quota[i];
   
    		addBulkEntry(new SubscriberData(esa[i], subscriberIDs[i], anonymousIDs[i], netID, add, p, q));  
    	}             
    }

    /**
     * Adds one LPR entry to the bulk.
     * @param anonymousSubscriberID
     * @param subscriberID
     * @param networkID
     * @param networkIdAdditive
     * @param policy
     * @param quota
     * @throws IllegalArgumentException - If <code>anonymousSubscriberID</code> or <code>subscriberID</code> is <code>null</code>.
     */
    public void addBulkEntry(String anonymousSubscriberID, String subscriberID,
                             NetworkID networkID, boolean networkIdAdditive, PolicyProfile policy, QuotaOperation quota) throws IllegalArgumentException {
       
        if (anonymousSubscriberID == null)
            throw new IllegalArgumentException("anonymousSubscriberID cannot be NULL");

        if (subscriberID == null)
            throw new IllegalArgumentException("subscriberID cannot be NULL");

        addBulkEntry(new SubscriberData(subscriberID, anonymousSubscriberID, networkID, networkIdAdditive, policy, quota));          
    }
    
    public void addBulkEntry(String anonymousSubscriberID, String subscriberID,
            NetworkID networkID, boolean networkIdAdditive, PolicyProfile policy, QuotaOperation quota, ExtendedAttributes esa) throws IllegalArgumentException {

    	if (anonymousSubscriberID == null)
    		throw new IllegalArgumentException("anonymousSubscriberID cannot be NULL");

    	if (subscriberID == null)
    		throw new IllegalArgumentException("subscriberID cannot be NULL");
    	// The single attribute set is wrapped in a one-element array so that the array validator
    	// used by the constructor can check it too.
    	ExtendedAttributes[] esaArray = new ExtendedAttributes[1];
    	esaArray[0] = esa;
    	ExtendedAttributes.validateArguments(esaArray);
    	addBulkEntry(new SubscriberData(esa, subscriberID, anonymousSubscriberID, networkID, networkIdAdditive, policy, quota));          
    }
}
