/*
 * Mutable container describing one subscriber operation: identity, network ID mappings, policy,
 * quota, attributes, optional tunables and optional SML handler calls. Instances are handed to the
 * SubscriberOperationHandler methods. The constructors fill the core fields, while tunables and
 * handlers are set afterwards through their setters and stay null until then. All arrays are
 * stored by reference, not copied.
 */
package com.lanravo.sce;

import com.lanravo.common.NetworkID;

/**
 * Subscriber operation container
 * Used to hold a description of a subscriber operation
 */
public class SubscriberOperation {
    public SMLHandler[] handlers;

    public String subscriberID;
    public String anonymousSubscriberID;
    public NetworkID networkIDs;
    public boolean networkIdAdditive;
    public String[] policy;
    public String[] quota;
    public String[] attributes;
    public String[] tunable_names;
    public String[] tunable_values;

    public SubscriberOperation( String subscriberID, String anonymousSubId, NetworkID mappings, boolean networkIdAdditive, String[] policy, String[] quota, String[] attributes) {
        this.subscriberID = subscriberID;
        this.anonymousSubscriberID = anonymousSubId;
        this.networkIDs = mappings;
        this.networkIdAdditive = networkIdAdditive;
        this.quota = quota;
        this.policy = policy;
        this.attributes = attributes;
    }

    /**
     * Same as the full constructor, with attributes left null.
     */
    public SubscriberOperation( String subscriberID, String anonymousSubId, NetworkID mappings, boolean networkIdAdditive, String[] policy, String[] quota) {
        this(subscriberID, anonymousSubId, mappings, networkIdAdditive, policy, quota, null);
    }

    /**
     * Names and values are kept as two parallel arrays; nothing here checks that their lengths
     * match.
     */
    public void setTunables(String[] names, String[] values) {
        tunable_names = names;
        tunable_values = values;
    }

    public void setSMLHandlers(SMLHandler[] h) {
        handlers = h;
    }

    public String[] getPolicyProfile() {
        return policy;
    }

    public String[] getQuota() {
        return quota;
    }
    /**
     * Delegates to the NetworkID mappings, so networkIDs must be non-null or this throws
     * NullPointerException; the same holds for getSigbits.
     */
    public long[] getIPs() {
        return networkIDs.getIPs();
    }

    public int[] getSigbits() {
        return networkIDs.getSigbits();
    }

    public String getSubscriberID() {
        return subscriberID;
    }

    /**
     * Class defining parameters for subscriber service management layer handler
     */
    public static class SMLHandler {
        /**
         * Defaults outParamsNum to 0.
         */
        public SMLHandler(long _index, String[] _inParams) {
            this(_index, _inParams, 0L);
        }
        public SMLHandler(long _index, String[] _inParams, long _outParamsNum) {
            index = _index;
            inParams = _inParams;
            outParamsNum = _outParamsNum;
        }

        long index;
        String[] inParams;
        long outParamsNum;
    }
}
