package com.lanravo.common;

import java.io.Serializable;

/**
 * Bulk of login entries, each keyed by subscriber ID with optional network ID, policy and quota.
 */
public class Login_BULK extends BulkBase implements Serializable {
   
    static final long serialVersionUID = 1L;
       
    public Login_BULK() {
        super();
    }
   
    public Login_BULK(String[] subscriberIDs, NetworkID[] networkIDs, boolean[] additive, PolicyProfile[] policy, QuotaOperation[] quota) throws IllegalArgumentException {
       
        validateArguments(subscriberIDs, networkIDs, additive, policy, quota);
       
        for (int i = 0; i < subscriberIDs.length; i++) {
           
            NetworkID netID = null; 
            boolean add = false;
            if (networkIDs!=null) {
                netID = networkIDs[i]; 
                add = additive[i];
            }
           
            PolicyProfile p = null;
            // Unlike LoginPullResponse_BULK, a null element inside policy or quota is passed on as
            // it is.
            if (policy!=null)
                p = policy[i];
           
            QuotaOperation qo = null;
            if (quota!=null)
                qo = quota[i];
           
            // Goes through the single-entry overload, which checks each subscriber ID.
            addBulkEntry(subscriberIDs[i], netID, add, p, qo);  
        }             
    }
    
	/**
	 * @param subscriberIDs array of subscriber IDs.
	 * @param networkIDs array of NetworkIDs (each of which contains its own set of mappings - ip/vlan/ipv6).
	 * @param additive array of booleans, which indicated where NetworkIDs are additive or single.
	 * @param policy array of subscriber plans as a part of policy.
	 * @param quota array of quota operations.
	 * @param esa array of Extended subscriber attributes
	 * @throws IllegalArgumentException in case the arrays or a subscriber ID are not valid.
	 */
	public Login_BULK(String[] subscriberIDs, NetworkID[] networkIDs, boolean[] additive, PolicyProfile[] policy, 
			QuotaOperation[] quota, ExtendedAttributes[] esa) throws IllegalArgumentException {

		validateArguments(subscriberIDs, networkIDs, additive, policy, quota);
		ExtendedAttributes.validateArguments(esa);

		for (int i = 0; i < subscriberIDs.length; i++) {

			NetworkID netID = null; 
			boolean add = false;
			if (networkIDs!=null) {
				netID = networkIDs[i]; 
				add = additive[i];
			}

			PolicyProfile p = null;
			if (policy!=null)
				p = policy[i];

			QuotaOperation qo = null;
			if (quota!=null)
				qo = quota[i];
			// This constructor calls the SubscriberData constructor directly, so it checks the ID
			// itself first.
			SubscriberData.checkSubscriberId(subscriberIDs[i], false);
			addBulkEntry(new SubscriberData(esa[i], subscriberIDs[i], netID, add, p, qo));  
		}             
	}
   
   
	public void addBulkEntry(String subscriberID, NetworkID networkID, boolean networkIdAdditive, PolicyProfile policy, QuotaOperation quota) throws IllegalArgumentException {

		// The false argument is also used in the other bulks that need a subscriber ID;
		// NetworkAndSubscriberID_BULK passes true because its ID may be absent.
		SubscriberData.checkSubscriberId(subscriberID, false);
		addBulkEntry(new SubscriberData(subscriberID, networkID, networkIdAdditive, policy, quota));          
	}

	/**
	 * Adds a bulk entry
	 * @param subscriberID
	 * @param networkID
	 * @param networkIdAdditive
	 * @param policy
	 * @param quota
	 * @param esa
	 * @throws IllegalArgumentException in case <code>subscriberID</code> or <code>esa</code> is not valid.
	 */
	public void addBulkEntry(String subscriberID, NetworkID networkID, boolean networkIdAdditive, PolicyProfile policy, QuotaOperation quota, ExtendedAttributes esa) throws IllegalArgumentException {
		SubscriberData.checkSubscriberId(subscriberID, false);
		ExtendedAttributes[] esaArray = new ExtendedAttributes[1];
		esaArray[0] = esa;
		ExtendedAttributes.validateArguments(esaArray);
		addBulkEntry(new SubscriberData(esa, subscriberID, networkID, networkIdAdditive, policy, quota));          
	}

}
