/*
 * Pairs a subscriber name with the IP range it occupies; Traverser builds these when listing or
 * removing subscribers.
 */
package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.SubscriberName;

public class SubscriberIpRange {

    private SubscriberName s;
    private IpRange ipRange;

    SubscriberIpRange(SubscriberName n, IpRange r) {
        s = n;
        ipRange = r;
    }

    public SubscriberName getName() {
        return s;
    }

    public IpRange getIpRange() {
        return ipRange;
    }
}
