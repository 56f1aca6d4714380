package com.lanravo.common;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.smm.SubscriberMappings;

import org.junit.Test;

/** The network IDs a subscriber API login carries. */
public class NetworkIDTest {

    /** Mappings given with one type for all of them take a further mapping of that type. */
    @Test
    public void addsAMappingToMappingsSharingOneType() throws Exception {
        // One type is given for two addresses; after a third is added, mappings and addresses must
        // both count three.
        NetworkID ids = new NetworkID(new String[] { "10.6.0.1", "10.6.0.2" }, new short[] { SubscriberMappings.TYPE_IP });
        ids.addMapping("10.6.0.3", SubscriberMappings.TYPE_IP);
        assertEquals(3, ids.getMappings().length);
        assertEquals(3, ids.getIPs().length);
    }
}
