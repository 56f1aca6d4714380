/*
 * Gathers one subscriber's details into arrays. The constructor asks the Subscriber for each
 * count, allocates every array of a group at that count, and passes all of them to
 * fillSubscriberDetails in a single call. The arrays of a group whose count is zero or less stay
 * null, so readers must check for null rather than for zero length.
 */
package com.lorsaza.management.smm;

class SubscriberDetailsStruct {
    public String toString() {
        return super.toString();
    }
    /**
     * Arrays are allocated in groups that share one length: ips, sigbits and leases; tunneledIps,
     * tunneledSigbits and vpns; communities and communityVpns; tunableNames, tunableValues and
     * overrideIfExists; propertyNames and propertyValues; attNames and attValues.
     */
    public long[] ips = null;
    public long[] leases = null;
    public long[] propertyValues = null;
    int[] sigbits = null;
    int[] tunableValues = null;
    String[] tunableNames = null;
    String[] propertyNames = null;
    boolean[] overrideIfExists = null;
    public String[] vpns;
    public long[] tunneledIps = null;
    public int[] tunneledSigbits = null;
    public long[] communities = null;
    public String[] communityVpns = null;
    String[] attNames = null;
    String[] attValues = null;
    
    SubscriberDetailsStruct(Subscriber s) {
        final int numOfIps = s.getNumberOfIPs();
        final int numOfTunables = s.getNumberOfTunables();
        final int numOfProps = s.getNumberOfProperties();
        final int numOfTunneledIps = s.getNumberOfTunneledIPs();
        final int numOfCommunities = s.getNumberOfCommunities();
        final int numOfAttributes = s.getNumberOfAttributes();
        
        if (numOfTunneledIps > 0) {
            tunneledIps = new long[numOfTunneledIps];
            tunneledSigbits = new int[numOfTunneledIps];
            vpns = new String[numOfTunneledIps];
        }
        
        if (numOfIps > 0) {
            ips = new long[numOfIps];
            sigbits = new int[numOfIps];
            leases = new long[numOfIps];
        }
        
        if (numOfTunables > 0) {
            tunableNames = new String[numOfTunables];
            tunableValues = new int[numOfTunables];
            overrideIfExists = new boolean[numOfTunables];
        }
        
        if (numOfProps > 0) {
            propertyNames = new String[numOfProps];
            propertyValues = new long[numOfProps];
        }
        
        if (numOfCommunities > 0) {
            communities = new long[numOfCommunities];
            communityVpns = new String[numOfCommunities];
        }
        
        if(numOfAttributes > 0){
            attNames = new String[numOfAttributes];
            attValues = new String[numOfAttributes];
        }
        
        // Null arrays are passed for empty groups too. Several neighbouring arguments share a
        // type, so the order must match the parameter order of fillSubscriberDetails exactly.
        s.fillSubscriberDetails(
            ips,
            sigbits,
            leases,
            tunneledIps,
            tunneledSigbits,
            vpns,
            communities,
            communityVpns,
            tunableNames,
            tunableValues,
            overrideIfExists,
            propertyNames,
            propertyValues,
            attNames,
            attValues);
    }
}
