/*
 * Maps each VLAN to a subscriber name in a HashMap, with every access synchronized on the
 * instance.
 */
package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.smm.SubscriberName;

import java.util.HashMap;

public class VlanMap {
    private HashMap map = new HashMap();

    /**
     * Keyed by vlan; returns the subscriber that was previously mapped to that vlan, or null.
     */
    public synchronized SubscriberName put(SubscriberName s, Vlan vlan) {
        return (SubscriberName)map.put(vlan, s);
    }

    public synchronized SubscriberName remove(Vlan vlan) {
        return (SubscriberName)map.remove(vlan);
    }

    public synchronized SubscriberName getSubscriberName(Vlan v) {
        return (SubscriberName)map.get(v);
    }

    public synchronized int size() {
        return map.size();
    }
}
