package com.lorsaza.management.smm.database;

import junit.framework.Assert;

public class TestDataRepository22InsideSM extends Assert
{
    static DataRepositoryTimesTenImpl db;

    /**
     * A /24 range owned by a new subscriber collides with two existing /32 addresses held by other
     * subscribers. The count of returned congestions depends on which existing subscribers carry
     * an SE list and whether the new subscriber has a prior record.
     */
    public void tstNewSubCongestTwoOldSubs() throws Exception
    {
        db.clearAllSubs();

        db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101L},
                                   new int[]{32}, null,null,null,null,null,null, 0, null);

        db.setAndReturnCongestions("domain", "sub2", new long[]{0x0A000102L},
                                   new int[]{32},null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        // 0x0A000100 with 24 significant bits shares its top 24 bits with 0x0A000101 and
        // 0x0A000102, so it overlaps both /32 entries above.
        DataRepository.SubscriberData[] subDataArray =
            db.updateAndReturnCongestions("domain", "sub3", new long[] {0x0A000100L},
                                    new int[] {24}, null,false,
                                    new String[] {"tun"}, new int[] {3},null, null, null);

        // Only sub2 was stored with the "SCE" list, so only one congested subscriber is expected
        // back, even though both addresses collide.
        assertEquals(1, subDataArray.length);


        db.clearAllSubs();

        db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101L},
                                   new int[]{32}, null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        db.setAndReturnCongestions("domain", "sub2", new long[]{0x0A000102L},
                                   new int[]{32},null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        subDataArray =
            db.updateAndReturnCongestions("domain", "sub3", new long[] {0x0A000100L},
                                    new int[] {24}, null,false,
                                    new String[] {"tun"}, new int[] {3},null, null, null);

        // With both old subscribers tagged "SCE", each congestion is reported, giving two entries.
        assertEquals(subDataArray.length, 2);

        db.clearAllSubs();

        db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101L},
                                   new int[]{32}, null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        db.setAndReturnCongestions("domain", "sub2", new long[]{0x0A000102L},
                                   new int[]{32},null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        // sub3 now exists beforehand with no IPs, so the update also returns a record for sub3
        // itself, making three entries.
        db.setAndReturnCongestions("domain", "sub3", null,
                                   null,null,null,null,null,null,null, 0, new String[]{"SCE"});

        subDataArray =
            db.updateAndReturnCongestions("domain", "sub3", new long[] {0x0A000100L},
                                    new int[] {24}, null,false,
                                    new String[] {"tun"}, new int[] {3},null, null, null);

        assertEquals(subDataArray.length, 3);
        // The first entry is the updated subscriber. It carries the tunables but no IPs, because
        // the congesting range was not kept, and it has no removed lists.
        DataRepository.SubscriberData subData = subDataArray[0];
        assertNull(subData.getIPs());
        assertNull(subData.getSignificantBits());
        assertNotNull(subData.getTunableNames());
        assertNotNull(subData.getTunableValues());
        assertNullRemoved(subData);

        subData = subDataArray[1];
        assertNull(subData.getIPs());
        long[] ips = subData.getRemovedIPs();
        assertEquals(ips.length,1);
        // The order of the two victims is not fixed, so either address is accepted in each slot.
        assertTrue(ips[0] == 0x0A000101L || ips[0] == 0x0A000102L);
        assertNull(subData.getSignificantBits());
        int[] signifs = subData.getRemovedSignificantBits();
        assertTrue(signifs.length == 1);
        assertTrue(signifs[0] == 32);

        subData = subDataArray[2];
        assertNull(subData.getIPs());
        ips = subData.getRemovedIPs();
        assertEquals(ips.length,1);
        assertTrue(ips[0] == 0x0A000101L || ips[0] == 0x0A000102L);
        assertNull(subData.getSignificantBits());
        signifs = subData.getRemovedSignificantBits();
        assertTrue(signifs.length == 1);
        assertTrue(signifs[0] == 32);


        db.clearAllSubs();

        db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101L, 0x0A000104L},
                                   new int[]{32, 30}, null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        // A plain set, not an update, still displaces overlapping addresses from other
        // subscribers. Here the single victim "sub" loses both its /32 and its /30 entries, and
        // they are reported in their stored order.
        subDataArray = db.setAndReturnCongestions("domain", "sub2", new long[] {0x0A000100L},
                                   new int[] {24},null,null,null,null,null,null, 0, null);
        assertEquals(subDataArray.length, 1);
        subData = subDataArray[0];
        long[] ips1 = subData.getRemovedIPs();
        assertEquals(ips1.length, 2);
        assertTrue(ips1[0] == 0x0A000101L);
        assertTrue(ips1[1] == 0x0A000104L);
        int[] signifs1 = subData.getRemovedSignificantBits();
        assertEquals(signifs1.length, 2);
        assertTrue(signifs1[0] == 32);
        assertTrue(signifs1[1] == 30);

        // After the congestion, the victim keeps its record but holds no IPs, and the new owner
        // holds the /24.
        subData = db.getSubscriber("sub");
        assertNull(subData.getIPs());
        assertNull(subData.getSignificantBits());

        subData = db.getSubscriber("sub2");
        ips1 = subData.getIPs();
        assertEquals(ips1.length, 1);
        assertTrue(ips1[0] == 0x0A000100L);
        signifs1 = subData.getSignificantBits();
        assertEquals(signifs1.length, 1);
        assertTrue(signifs1[0] == 24);
    }

    public void tstCongestInPullWithoutSeListButNotUsingSeList() throws Exception
    {
        db.clearAllSubs();
        // The SE-list check is switched off around the without-list pull test and restored to true
        // afterwards so later tests see the default.
        db.setUseSELists(false);
        this.tstCongestionInPullWithoutSeList();
        db.setUseSELists(true);
        db.clearAllSubs();
    }

    public void tstCongestionInPull() throws Exception
    {
        this.tstCongestionInPullWithSeList();
        this.tstCongestionInPullWithoutSeList();
    }

    public void tstCongestionInPush() throws Exception
    {
        this.tstCongestionInPushWithSeList();
        this.tstCongestionInPushWithoutSeList();
    }

    /**
     * Shared mode flag that the called pull and push helpers are expected to read. testCongestion
     * toggles it between runs and leaves it true for tstNewSubCongestTwoOldSubs.
     */
    static boolean congesteByIP;

    /**
     * JUnit 3 runs only methods whose names start with "test", so the tst* methods run only
     * through calls like these, and their order matters because they share the static repository
     * and the congesteByIP flag.
     */
    public void testCongestion() throws Exception {
        congesteByIP = true;
        tstCongestionInPull();
        tstCongestInPullWithoutSeListButNotUsingSeList();
        congesteByIP = false;
        tstCongestionInPull();
        tstCongestInPullWithoutSeListButNotUsingSeList();
        congesteByIP = true;
        tstCongestionInPush();
        congesteByIP = false;
        tstCongestionInPush();
        congesteByIP = true;
        tstNewSubCongestTwoOldSubs();
    }

    /**
     * Additive mapping false replaces the whole IP set: the two old addresses come back as
     * removed, and only the new one remains stored.
     */
    public void tstAdditiveMappingFalse() throws Exception
    {
        db.clearAllSubs();

        db.setSubscriber("domain", "sub",
            new long[] {0x0A000101L, 0x0A000102L},
                new int[]  {32, 32},
            new long[] {100000L, 100000L},
            null, null, null, null,
            null, null, null, null, 0, null);

        DataRepository.SubscriberData[] subDataArray =
            db.updateAndReturnIfChanged("domain", "sub", new long[] {0x0A000103L},
                                        new int[] {32},
                                        new int[] {6,7}, // these are ignored
                                        null,
                                        false, // additive mapping false
                                        null, null, null, null, null);

        long[] ips = subDataArray[0].getIPs();
        assertEquals(ips.length, 1);
        assertTrue(ips[0] == 0x0A000103L);
        int[] signifs = subDataArray[0].getSignificantBits();
        assertEquals(signifs.length,1);
        assertTrue(signifs[0] == 32);

        long[] leases = subDataArray[0].getLeases();
        // No leases were passed in, so the returned change record carries none.
        assertNull(leases);

        // Ensure that the removed ips were correct.
        ips = subDataArray[0].getRemovedIPs();
        assertEquals(ips.length, 2);
        assertTrue(ips[0] == 0x0A000101L);
        assertTrue(ips[1] == 0x0A000102L);

        signifs = subDataArray[0].getRemovedSignificantBits();
        assertEquals(signifs.length, 2);
        assertTrue(signifs[0] == 32);
        assertTrue(signifs[1] == 32);

        // check the actual database
        DataRepository.SubscriberData subData = db.getSubscriber("sub");
        ips = subData.getIPs();
        debugPrintSubscriberData(subData);
        assertEquals(1, ips.length);
        assertTrue(ips[0] == 0x0A000103L);
        signifs = subData.getSignificantBits();
        assertEquals(signifs.length, 1);
        assertTrue(signifs[0] == 32);
    }

    /**
     * Additive mapping true appends to the stored set. The returned record lists only the added
     * address and nothing removed.
     */
    public void tstAdditiveMappingTrue() throws Exception
    {
        db.clearAllSubs();

        db.setSubscriber("domain", "sub",
            new long[] {0x0A000101L, 0x0A000102L},
                new int[]  {32, 32},
            new long[] {100000L, 100000L},
            null, null, null, null,
            null, null, null, null, 0, null);

        DataRepository.SubscriberData[] subDataArray =
            db.updateAndReturnIfChanged("domain", "sub", new long[] {0x0A000103L},
                                        new int[] {32},
                                        new int[] {6,7}, // these are ignored
                                        null,
                                        true, // additive mapping true
                                        null, null, null, null, null);

        long[] ips = subDataArray[0].getIPs();
        assertEquals(ips.length, 1);
        assertTrue(ips[0] == 0x0A000103L);
        int[] signifs = subDataArray[0].getSignificantBits();
        assertEquals(signifs.length,1);
        assertTrue(signifs[0] == 32);

        assertNullRemoved(subDataArray[0]);

        long[] leases = subDataArray[0].getLeases();
        assertNull(leases);

        DataRepository.SubscriberData subData = db.getSubscriber("sub");
        ips = subData.getIPs();
        assertEquals(ips.length,3);
        assertTrue(ips[0] == 0x0A000101L);
        assertTrue(ips[1] == 0x0A000102L);
        assertTrue(ips[2] == 0x0A000103L);
        signifs = subData.getSignificantBits();
        assertEquals(signifs.length, 3);
        assertTrue(signifs[0] == 32);
        assertTrue(signifs[1] == 32);
        assertTrue(signifs[2] == 32);
        leases = subData.getLeases();
        assertEquals(leases.length, 3);
        assertTrue(leases[0] == 100000L);
        assertTrue(leases[1] == 100000L);
        // An address added without a lease is stored with -1, while the existing addresses keep
        // their 100000 leases.
        assertEquals(-1L, leases[2]);

        db.clearAllSubs();

        db.setAndReturnCongestions("domain", "sub",
                                   new long[] {0x0A000101L, 0x0A000102L},
                                   new int[] {32, 32}, new long[] {100000L,100000L},
                                   null, null, null, null, null, 0, null);

        // When an already-owned address is sent again additively, its lease is overwritten, and a
        // new address takes the supplied lease.
        subDataArray =
            db.updateAndReturnCongestions("domain", "sub",
                                          new long[] {0x0A000101L, 0x0A000103L},
                                          new int[] {32,32},
                                          new long[] {200000L, 200000L}, // these are used
                                          true,
                                          null, null, null, null, null);
        // No other subscriber is congested, so the first slot is null instead of an array entry.
        assertNull(subDataArray[0]);

        subData = db.getSubscriber("sub");
        long[] ips1 = subData.getIPs();
        assertEquals(ips1.length, 3);
        assertTrue(ips1[0] == 0x0A000101L);
        assertTrue(ips1[1] == 0x0A000102L);
        assertTrue(ips1[2] == 0x0A000103L);
        int[] signifs1 = subData.getSignificantBits();
        assertEquals(signifs1.length, 3);
        assertTrue(signifs1[0] == 32);
        assertTrue(signifs1[1] == 32);
        assertTrue(signifs1[2] == 32);
        long[] leases1 = subData.getLeases();
        assertEquals(leases1.length, 3);
        // 0x0A000101 was resent with 200000 and is updated. 0x0A000102 was not resent and keeps
        // 100000.
        assertTrue(leases1[0] == 200000L);
        assertTrue(leases1[1] == 100000L);
        assertTrue(leases1[2] == 200000L);
    }

    /**
     * An additive update that claims an address owned by another subscriber congests it, even when
     * the victim has an SE list and the claimer does not.
     */
    public void tstAdditiveMappingCreateCongestion() throws Exception
    {
        db.clearAllSubs();

        // A set with no collisions returns null rather than an empty array.
        assertNull(db.setAndReturnCongestions("domain", "sub", new long[] {0x0A000101L, 0x0A000102L},
                                         new int[] {32, 32}, new long[]{100000, 300000},
                                         null,null,null,null,null,0,
                                         new String[] {"SCE"} ));

        assertNull(db.setAndReturnCongestions("domain", "sub2", new long[] {0x0A000103L},
                                         new int[] {32}, new long[] {100000},
                                         null,null,null,null,null,0,
                                         null));

        DataRepository.SubscriberData[] subDataArray =
            db.updateAndReturnCongestions("domain", "sub2",new long[] {0x0A000101L, 0x0A000104L},
                                    new int[] {32, 32}, new long[] {200000L, 200000L},
                                    true,
                                    null, null, null, null, null);
        assertNotNull(subDataArray);
        assertEquals(subDataArray.length, 1);
        DataRepository.SubscriberData subData = subDataArray[0];
        debugPrintSubscriberData(subData);

        // The victim record shows only what was taken away: one address removed and no current IPs
        // reported.
        assertNull(subData.getIPs());
        assertNull(subData.getSignificantBits());
        long[] ips = subData.getRemovedIPs();
        assertTrue(ips.length == 1);
        assertTrue(ips[0] == 0x0A000101L);
        int[] signifs = subData.getRemovedSignificantBits();
        assertTrue(signifs.length == 1);
        assertTrue(signifs[0] == 32);

        // The victim keeps its other address, 0x0A000102, together with that address's own 300000
        // lease. The lease at index 1 now sits at index 0.
        subData = db.getSubscriber("sub");
        long[] leases = subData.getLeases();
        assertEquals(1,leases.length);
        assertEquals(300000L, leases[0]);
    }

    public void testAdditiveMappings() throws Exception
    {
        tstAdditiveMappingFalse();
        tstAdditiveMappingTrue();
        tstAdditiveMappingCreateCongestion();
    }

    /**
     * Each parallel array group must have matching lengths, or the call throws
     * IllegalArgumentException before anything is stored. The groups are IPs with significant bits
     * and leases, tunable names with values and flags, and protocol names with values. A null
     * tunable name is also rejected.
     */
    public void testUpdateArrays() throws Exception
    {
        db.clearAllSubs();
        try
        {
            // Two IPs but only one significant-bits entry.
            db.updateAndReturnIfChanged("domain", "sub", new long[] {1, 5},
                                        new int[] {5},  new int[] {2, 4},
                                        new long[] {100, 1000L},
                                        false,
                                        null, null, null, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // The lease array is shorter than the IP array.
            db.updateAndReturnIfChanged("domain", "sub",
                                        new long[] {1, 5},
                                        new int[] {5, 4} ,
                                        new int[] {2, 4},
                                        new long[] {100},
                                        false,
                                        null, null, null, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // One IP but two significant-bits entries.
            db.updateAndReturnIfChanged("domain", "sub", new long[] {5},
                                        new int[] {5, 4} , new int[] {2, 4},
                                        new long[] {100, 1000L},
                                        false,
                                        null, null, null, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // Two tunable names but only one value.
            db.updateAndReturnIfChanged("domain", "sub", null, null, null, null, false,
                                        new String[] {"Tun1", "Tun2"}, new int[] {2}, new boolean[] {false, false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // The flag array is shorter than the names.
            db.updateAndReturnIfChanged("domain", "sub", null, null, null, null, false,
                                        new String[] {"Tun1", "Tun2"}, new int[] {2, 4}, new boolean[] {false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // One name with two values and two flags.
            db.updateAndReturnIfChanged("domain", "sub", null, null, null, null, false,
                                        new String[] {"Tun1"}, new int[] {2, 4}, new boolean[] {false, false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // Lengths match, but a null name is still invalid.
            db.updateAndReturnIfChanged("domain", "sub", null, null, null, null, false,
                                        new String[] {null}, new int[] {2}, new boolean[] {false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // Two names but only one value, in the final pair of arrays.
            db.updateAndReturnIfChanged("domain", "sub", null, null, null, null, false,
                                        null, null, null, new String[] {"Pro1", "Pro2"}, new long[] {1L});
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            // Same check through the congestion variant, with one name and two values.
            db.updateAndReturnCongestions("domain", "sub", null, null, null, false,
                                         null, null, null, new String[] {"Pro1"}, new long[] {1L, 4});
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        // the same tests for congestions
        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", new long[] {1, 5},
                                        new int[] {5},  new long[] {100, 1000L},
                                        false,
                                        null, null, null, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", new long[] {1, 5},
                                        new int[] {5, 4} ,
                                        new long[] {100}, // length is short
                                        false,
                                        null, null, null, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", new long[] {5},
                                        new int[] {5, 4} ,
                                        new long[] {100, 1000L},
                                        false,
                                        null, null, null, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", null, null, null, false,
                                        new String[] {"Tun1", "Tun2"}, new int[] {2}, new boolean[] {false, false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", null, null, null, false,
                                        new String[] {"Tun1", "Tun2"}, new int[] {2, 4}, new boolean[] {false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", null, null, null, false,
                                        new String[] {"Tun1"}, new int[] {2, 4}, new boolean[] {false, false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", null, null, null, false,
                                        new String[] {null}, new int[] {2}, new boolean[] {false}, null, null);
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", null, null, null, false,
                                        null, null, null, new String[] {"Pro1", "Pro2"}, new long[] {1L});
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }

        db.clearAllSubs();
        try
        {
            db.updateAndReturnCongestions("domain", "sub", null, null, null, false,
                                         null, null, null, new String[] {"Pro1"}, new long[] {1L, 4});
            fail("Expecting exception");
        }
        catch(IllegalArgumentException iae)
        {
        }
    }
}
