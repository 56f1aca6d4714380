package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import java.util.HashMap;

public class TestDataRepository22InsideSM extends Assert {
    /**
     * The handlers and all tests share this static repository, so it must be set before any scan
     * or test runs.
     */
    static DataRepositoryTimesTenImpl db;


    /**
     * Counts the scanned subscribers. When domain is non-null, it also checks that each one
     * belongs to that domain.
     */
    static class GenericScanSubscriberHandler implements ScannedElementHandler {
        public GenericScanSubscriberHandler(String domain, int whenToStop) {
            this.domain = domain;
            this.whenToStop = whenToStop;
        }

        int count;
        int whenToStop;
        String domain;

        public boolean handleScannedElement(Object scannedElement) {
            DataRepository.SubscriberData subscriber = null;
            try {
                subscriber = db.getSubscriber(scannedElement.toString());
            } catch (SubscriberDoesNotExistException e) {
                // The catch leaves subscriber null, so this assertion always fails here. It turns
                // the checked exception into a test failure whose message carries the exception
                // dump.
                assertTrue("Failed to get subscriber " + scannedElement + " error " + Exceptions.getExceptionDumpString(e, false), subscriber != null);
            }
            if (domain != null) {
                assertEquals(domain, subscriber.domain);
            }
            count++;
            return true;
        }

        public boolean abort() {
            // Zero or negative whenToStop means never abort. With 297, the scan stops once count
            // reaches 297, so count ends at exactly that value.
            return (whenToStop > 0 && count >= whenToStop) ? true : false;
        }
    }

    /**
     * Like the generic handler, but it never aborts and also requires addresses on each
     * subscriber.
     */
    static class DomainSyncScanSubscriberHandler implements ScannedElementHandler {
        public DomainSyncScanSubscriberHandler(String domain) {
            this.domain = domain;
        }

        int count;
        String domain;

        public boolean handleScannedElement(Object scannedElement) {
            DataRepository.SubscriberData subscriber = null;
            try {
                subscriber = db.getSubscriber(scannedElement.toString());
            } catch (SubscriberDoesNotExistException e) {
                assertTrue("Failed to get subscriber " + scannedElement + " error " + Exceptions.getExceptionDumpString(e, false), subscriber != null);
            }
            if (domain != null) {
                assertEquals(domain, subscriber.domain);
            }
            // Every subscriber this handler is given must carry plain IPs or tunneled IPs. A
            // subscriber with neither fails the test.
            assertTrue((subscriber.getIPs() != null || subscriber.getTunneledIPs() != null));
            count++;
            return true;
        }

        public boolean abort() {
            return false;
        }
    }


    public void testUpdateSubscriberTunables() throws Exception {
        long[] ips0 = new long[]{2810889984L};
        int[] sigbits0 = new int[]{24};
        long[] leases0 = new long[]{1000L};

        String[] tunNames0 = new String[]{"pacakgeId", "monitor"};
        int[] tunVals0 = new int[]{0, 0};
        String[] tunNames1 = new String[]{"pacakgeId", "quota[0]"};
        int[] tunVals1 = new int[]{2, 5};

        //update without initialization
        assertNotNull(db.updateAndReturnIfChanged("domain", "sub", ips0, sigbits0, null, leases0, false, tunNames0, tunVals0, null, null, null));
        // Each case starts from an empty repository, so earlier subscribers cannot affect the
        // return values.
        db.clearAllSubs();

        //simple update and get congestions
        db.setSubscriber("domain", "sub", ips0, sigbits0, leases0, null, null, null, null, null, null, null, null, 0L, null);
        // Without an SE list on the subscriber, no congestions are returned. With one, the next
        // assertion expects a result.
        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, tunNames0, tunVals0, null, null, null));
        db.clearAllSubs();
        db.setSubscriber("domain", "sub", ips0, sigbits0, leases0, null, null, null, null, null, null, null, null, 0L, new String[]{"SCE"});
        assertNotNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, tunNames0, tunVals0, null, null, null));
        db.clearAllSubs();


        // No tunables are given, so neither a partial nor a full update below reports a
        // congestion.
        db.setSubscriber("domain", "sub", ips0, sigbits0, leases0, null, null, null, null, null, null, null, null, 0L, new String[]{"yossi"});
        //validate that no congestion is returned in non full tunnel update
        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, null, null, null, null, null));
        //validate that no congestion is returned in full tunnel update when no tunable is given
        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, true, null, null, null, null, null));

        // Tunables are given, so the congestion result holds the single subscriber with its
        // tunables and its one SE.
        DataRepository.SubscriberData[] subarr = db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, tunNames0, tunVals0, null, null, null);
        assertNotNull(subarr);
        assertEquals(1, subarr.length);
        assertEquals("sub", subarr[0].name);
        for (int i = 0; i < subarr[0].getTunableValues().length; i++) {
            System.out.print(subarr[0].getTunableValues()[i] + ",");
        }
        // Compared by name, so the order of the returned tunables does not matter.
        checkEquals(tunNames0, tunVals0, subarr[0].getTunableNames(), subarr[0].getTunableValues());
        assertEquals(1, subarr[0].getSEList().length);
        db.clearAllSubs();
        db.setSubscriber("domain", "sub", ips0, sigbits0, leases0, null, null, null, null, null, null, null, null, 0L, new String[]{"yossi"});

        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, null, null, null, null, null));
        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, true/*full-update*/, null, null, null, null, null));

        //update a subscriber and asked for changes, but no changes are overridden for the domian sync
        DataRepository.SubscriberData[] subarr1 = db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, tunNames0, tunVals0, null, null, null);
        assertNotNull(subarr1);
        assertEquals(1, subarr1.length);
        assertEquals("sub", subarr1[0].name);
        assertTrue(ArrayUtilities.compare(tunNames0, subarr1[0].getTunableNames()));
        assertTrue(ArrayUtilities.compare(tunVals0, subarr1[0].getTunableValues()));
        assertEquals(1, subarr1[0].getSEList().length);

        db.clearAllSubs();
        db.setSubscriber("domain", "sub", null, null, null, null, null, null, tunNames0, tunVals0, null, null, null, 0L, null);
        // Only tunables are given, with no IPs, and this update returns null.
        DataRepository.SubscriberData[] sub = db.updateAndReturnIfChanged("domain", "sub", null, null, null, null, true, tunNames1, tunVals1, null, null, null);
        assertNull(sub);
        sub = db.updateAndReturnIfChanged("domain", "sub", ips0, sigbits0, null, leases0, true, null, null, null, null, null);
        assertNotNull(sub[0]);
        // The next update supplies IPs. The result holds the merged tunables: pacakgeId=2 and
        // quota[0]=5 from tunNames1, and monitor=0 from the first set, 3 names in all.
        assertEquals(3, sub[0].tunableNames.length);
        for (int i = 0; i < sub[0].tunableNames.length; i++) {
            if (sub[0].tunableNames[i].equals("pacakgeId")) {
                assertEquals(2, sub[0].tunableValues[i]);
            }
            if (sub[0].tunableNames[i].equals("monitor")) {
                assertEquals(0, sub[0].tunableValues[i]);
            }
            if (sub[0].tunableNames[i].equals("quota[0]")) {
                assertEquals(5, sub[0].tunableValues[i]);
            }

        }
        db.clearAllSubs();




        db.clearAllSubs();
        db.setSubscriber("domain", "sub", null, null, null, null, null, null, tunNames0, tunVals0, null, null, null, 0L, null);
        // The boolean array is per tunable. false keeps the stored value of pacakgeId at 0, and
        // true applies the new 1 to monitor.
        DataRepository.SubscriberData[] sub1 = db.updateAndReturnIfChanged("domain", "sub", ips0, sigbits0, null, leases0, true, tunNames0, new int[]{1, 1}, new boolean[]{false, true}, null, null);
        String[] names = sub1[0].getTunableNames();
        int[] vals = sub1[0].getTunableValues();
        assertEquals(2, names.length);
        assertEquals(2, vals.length);
        //an update for tunables with "do not update" for the first tunable
        assertTrue(names[0].equals(tunNames0[0]));
        assertTrue(names[1].equals(tunNames0[1]));
        assertTrue(vals[0] == 0);
        assertTrue(vals[1] == 1);
        // The same merged values must also be persisted, not only returned.
        DataRepository.SubscriberData subData = db.getSubscriber("sub");
        names = subData.getTunableNames();
        vals = subData.getTunableValues();
        assertEquals(names.length, 2);
        assertEquals(vals.length, 2);
        assertTrue(names[0].equals(tunNames0[0]));
        assertTrue(names[1].equals(tunNames0[1]));
        assertTrue(vals[0] == 0);
        assertTrue(vals[1] == 1);


        //try regular subscriber creation forcing an update when the range of the subscriber has been occupied by another
        db.clearAllSubs();
        // sub holds 0x0A000101 and 0x0B000101, each as /32. sub2 below takes 0x0A000102/32 in the
        // same /24.
        assertNull(db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101, 0x0B000101}, new int[]{32, 32}, null, new String[]{"packageId"}, new int[]{4}, null, null, null, 0L, new String[]{"se"}));
        assertNull(db.setAndReturnCongestions("domain", "sub2", new long[]{0x0A000102}, new int[]{32}, null, new String[]{"packageId"}, new int[]{3}, null, null, null, 0L, new String[]{"se"}));
        DataRepository.SubscriberData[] subs = db.updateAndReturnCongestions("domain", "sub2", new long[]{0x0A000100}, new int[]{24}, null, false, null, null, null, null, null);
        // sub owns 0x0A000101/32, and the /24 given to sub2 covers that address. The update
        // therefore reports two subscribers.
        assertEquals(subs.length, 2);
        DataRepository.SubscriberData sub2 = subs[0];
        // The first entry returned has no IPs left and exactly one removed IP.
        assertNull(sub2.getIPs());
        assertEquals(1, sub2.getRemovedIPs().length);

    }

    public void checkEquals(String[] expectedNames, int[] expectedValues, String[] names, int[] values) {
        assertEquals(expectedNames.length, expectedValues.length);
        assertEquals(expectedNames.length, names.length);
        assertEquals(expectedValues.length, values.length);
        // The map is keyed by tunable name, so a duplicate expected name keeps only its last
        // value. Every returned name must appear in the expected set with an equal value.
        HashMap map = new HashMap();
        for (int i = 0; i < expectedNames.length; i++) {
            map.put(expectedNames[i], new Integer(expectedValues[i]));
        }
        for (int i = 0; i < names.length; i++) {
            Integer n = (Integer) map.get(names[i]);
            assertNotNull(names[i], n);
            assertEquals(n.intValue(), values[i]);
        }
    }

    public void testSearchGetSubscriberRange() throws Exception {
//test null on null
        DataRepository.SubscriberData[] subs = db.getSubscriberRange(null, 10000);
        // On an empty repository, a null or empty result is accepted for both a null and a named
        // start.
        assertTrue(subs == null || subs.length == 0);
        //test not null on null
        subs = db.getSubscriberRange("shula", 10000);

        assertTrue(subs == null || subs.length == 0);

        subs = db.getSubscribersInRange(null, 10000);
        assertTrue(subs == null || subs.length == 0);
        //test not null on null
        subs = db.getSubscribersInRange("shula", 10000);

        assertTrue(subs == null || subs.length == 0);

        db.setSubscriber("domain", "geula", null, null, null, null, null, null, null, null, null, null, null, 0L, null);
        DataRepository.SubscriberData[] subs1 = null;

        // With one subscriber stored, a null start must return a non-null array.
        assertNotNull(db.getSubscriberRange(null, 10000));
        subs1 = db.getSubscriberRange("shula", 10000);

        assertTrue(subs1 == null || subs1.length == 0);


        assertNotNull(db.getSubscribersInRange(null, 10000));
        subs1 = db.getSubscribersInRange("shula", 10000);

        assertTrue(subs1 == null || subs1.length == 0);


        // Starting from the existing name, getSubscriberRange returns a value, while
        // getSubscribersInRange must return nothing.
        assertNotNull(db.getSubscriberRange("geula", 10000));
        subs1 = db.getSubscribersInRange("geula", 10000);

        assertTrue(subs1 == null || subs1.length == 0);
        db.clearAllSubs();

        for (int i = 0; i < 10000; i++)
            db.setSubscriber("domain", "bilha" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);
    }

    public void testGenericScan() throws Exception {
        GenericScanSubscriberHandler handler = new GenericScanSubscriberHandler("dummy-domain", -1);
        // On an empty repository, the scan must not call the handler at all.
        db.performGenericScanTask(null, handler, -1);
        assertEquals(0, handler.count);
        for (int i = 0; i < 1000; i++)
            db.setSubscriber("domain1", "bilha" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);

        for (int i = 0; i < 2000; i++)
            db.setSubscriber("domain2", "sara" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);

        for (int i = 0; i < 3000; i++)
            db.setSubscriber("domain3", "rahel" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);

        GenericScanSubscriberHandler handler1 = new GenericScanSubscriberHandler("domain2", -1);
        db.performGenericScanTask("domain2", handler1, -1);
        // Only domain2 is scanned, so the count matches its 2000 subscribers and each one is
        // checked for that domain.
        assertEquals(2000, handler1.count);

        GenericScanSubscriberHandler handler2 = new GenericScanSubscriberHandler("domain3", -1);
        long start = System.currentTimeMillis();
        // 3000 subscribers are scanned with 800 as the third argument. The test expects the scan
        // to take at least 2900 ms.
        db.performGenericScanTask("domain3", handler2, 800);
        long end = System.currentTimeMillis();
        assertEquals(3000, handler2.count);
        assertTrue("total-time - " +
                (end - start), (end - start) >= 2900);

        GenericScanSubscriberHandler handler3 = new GenericScanSubscriberHandler("domain1", 297);
        long start1 = System.currentTimeMillis();
        // The handler aborts at 297, so the scan stops early. The test still expects at least 1900
        // ms.
        db.performGenericScanTask("domain1", handler3, 100);
        long end1 = System.currentTimeMillis();
        assertEquals(297, handler3.count);
        assertTrue("total-time - " +
                (end1 - start1), (end1 - start1) >= 1900);


        // A null domain skips the per-subscriber domain check.
        GenericScanSubscriberHandler handler4 = new GenericScanSubscriberHandler(null, -1);
        db.performGenericScanTask(null, handler4, -1);
        // A null scan domain covers all domains: 1000 + 2000 + 3000 = 6000.
        assertEquals(6000, handler4.count);
    }

    public void testDomainSyncScan() throws Exception {
        DomainSyncScanSubscriberHandler handler = new DomainSyncScanSubscriberHandler("dummy-domain");
        try {
            // Both a null domain and a null handler must raise an exception.
            db.performDomainSyncScanTask(null, handler, 400);
            fail();
        } catch (Exception ex) {
        }
        try {
            db.performDomainSyncScanTask("dummy", null, -1);
            fail();
        } catch (Exception ex) {
        }

        DomainSyncScanSubscriberHandler handler1 = new DomainSyncScanSubscriberHandler("dummy-domain");
        try {
            // A domain with no subscribers gives a zero count. An exception here is tolerated.
            db.performDomainSyncScanTask("dummy-domain", handler1, -1);
            assertEquals(0, handler1.count);
        }
        catch (Exception ex)
        {
                
        }

        for (int i = 0; i < 1000; i++) {
            long[] ips = new long[]{34653645 + i};
            int[] significantBits = new int[]{32};

            db.setSubscriber("domain1", "bilha" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0L, null);
        }

        for (int i = 0; i < 2000; i++) {
            int[] tunids = new int[]{100 + i};
            db.setSubscriber("domain1", "sara" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);
        }

        for (int i = 0; i < 3000; i++)
            db.setSubscriber("domain1", "rahel" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);

        DomainSyncScanSubscriberHandler handler2 = new DomainSyncScanSubscriberHandler("domain1");
        db.performDomainSyncScanTask("domain1", handler2, -1);
        // Only 3000 subscribers are counted, not all 6000 stored in domain1.
        assertEquals(3000, handler2.count);

        //setting subscriber with ip
        for (int i = 0; i < 1000; i++) {
            long[] ips = new long[]{54653645 + i};
            int[] significantBits = new int[]{32};
            int[] tunids = new int[]{2100 + i};

            db.setSubscriber("domain1", "tirtza" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0L, null);
        }

        DomainSyncScanSubscriberHandler handler3 = new DomainSyncScanSubscriberHandler("domain1");
        db.performDomainSyncScanTask("domain1", handler3, -1);
        // Adding 1000 subscribers with IPs raises the count by exactly 1000, from 3000 to 4000.
        assertEquals(4000, handler3.count);
    }

    public void testSetApplicativeStat() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym", null, null, null, null, null, null, null, null, null, null, new byte[]{10}, 1082365366L, null);
        DataRepository.SubscriberData subData = db.getSubscriber("guym");
        byte[] statBytes = subData.getState();
        assertEquals(12, statBytes[0]);

    }

    public void testSetApplicativeStatAndRemoveSEFromList() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym", null, null, null, null, null, null, null, null, null, null, new byte[]{10}, 1082365366L, new String[]{"mySE"});
        DataRepository.SubscriberData subData = db.getSubscriber("guym");
        String[] subSeLists = subData.getSEList();
        assertTrue("mySE".equals(subSeLists[0]));
        // The first read returned the SE list. This second read must find it gone.
        DataRepository.SubscriberData subData1 = db.getSubscriber("guym");
        assertNull(subData1.getSEList());
    }


    public void testGetSubscriberAndUpdateSEList() throws Exception {
        db.clearAllSubs();
        db.setAndReturnCongestions("domain", "guym",
                new long[]{0x0A000100}, new int[]{24}, null,
                new String[]{"tun"}, new int[]{5},
                null, null, new byte[]{10}, 0L,
                new String[]{"mySE"});
        
        // 0x0A000101 lies inside 0x0A000100/24 set for guym, so the lookup by address finds that
        // subscriber.
        DataRepository.SubscriberData sub1 = db.getSubscriberAndUpdateSEList(0x0A000101, "mySE1","domain");

        assertNotNull(sub1);
        assertNotNull(sub1.getDomain());
        assertNotNull(sub1.getTunableNames());
        assertNotNull(sub1.getTunableValues());
        assertEquals(1,sub1.getTunableNames().length);
        assertEquals(1,sub1.getTunableValues().length);
        byte[] statBytes = sub1.getState();
        // The state byte set as 10 is returned unchanged.
        assertEquals(10,statBytes[0]);

    }


    public void testGetSubscriberSEList() throws Exception {
        db.clearAllSubs();
        db.setAndReturnCongestions("domain", "guym",
                new long[]{0x0A000100}, new int[]{24}, null,
                new String[]{"tun"}, new int[]{5},
                null, null, new byte[]{10}, 0L,
                new String[]{"mySE"});
        DataRepository.SubscriberData sub1  = db.getSubscriber("guym");

        assertNotNull(sub1);
        assertNotNull(sub1.getSEList());
        assertEquals(1,sub1.getSEList().length);

        // getSubscriberSEs returns the one SE still stored after the first getSubscriber.
        String[] seList = db.getSubscriberSEs("guym");
        assertNotNull(seList);
        
        assertNotNull(seList);
        assertEquals(1,seList.length);

//      check that get subscriber has removed list of Ses  
         sub1  = db.getSubscriber("guym");

        assertNotNull(sub1);
        // After the SE list has been read, both getSubscriber and getSubscriberSEs report it as
        // null.
        assertNull(sub1.getSEList());
        
        seList = db.getSubscriberSEs("guym");
        assertNull(seList);
       
    }

    public void testGetSubscriberNameByPrivateIpRange() throws Exception {
        fail("MISSING!!!");
    }


    public void testGetSubscriberNameByIpRange() throws Exception {
        String name;
        db.clearAllSubs();
        db.setSubscriber("domain", "sub", new long[]{0x0A000000, 0x0B000001}, new int[]{24, 32}, null, null, null, null, null, null, null, null, null, 0L, null);
        // 0x0C000000/24 and 0x0B000002/32 fall outside both ranges of sub, so no name is found.
        assertNull(db.getSubscriberNameByIpRange(0x0C000000, 24));
        assertNull(db.getSubscriberNameByIpRange(0x0B000002, 32));
        // A /31 inside the stored 0x0A000000/24 matches it.
        name = db.getSubscriberNameByIpRange(0x0A000000, 31);
        assertNotNull(name);
        assertTrue(name.equals("sub"));
        name = db.getSubscriberNameByIpRange(0x0B000001, 32);
        assertNotNull(name);
        assertTrue(name.equals("sub"));
        //same sub name but no match
        assertNull(db.getSubscriberNameByIpRange(0x0A000000, 8));
        db.setSubscriber("domain", "sub2", new long[]{0x0A010000, 0x0B000001}, new int[]{24, 32}, null, null, null, null, null, null, null, null, null, 0L, null);
        // A second subscriber inside the same /8 still gives no match.
        assertNull(db.getSubscriberNameByIpRange(0x0A000000, 8));

    }

    public void testGetSubscriberDomain() throws Exception {
        db.clearAllSubs();
        try {
            // An unknown subscriber must raise SubscriberDoesNotExistException, not return null.
            String s = db.getSubscriberDomain("sub");
            fail("Expecting Exception");
        } catch (SubscriberDoesNotExistException sdnee) {
        }
        db.setSubscriber("domain", "sub", null, null, null, null, null, null, null, null, null, null, null, 0L, new String[]{"SE0", "SE1"});
        assertTrue(db.getSubscriberDomain("sub").equals("domain"));
    }

    public void testSetSubscriberDomain() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "sub", null, null, null, null, null, null, null, null, null, null, null, 0L, new String[]{"SE0", "SE1"});
        // The domain of an existing subscriber can be changed in place.
        db.setSubscriberDomain("dom", "sub");
        assertTrue(db.getSubscriber("sub").getDomain().equals("dom"));
        try {
            // Setting the domain of an unknown subscriber must raise
            // SubscriberDoesNotExistException.
            db.setSubscriberDomain("domain", "sub2");
            fail("Expecting Exception");
        } catch (SubscriberDoesNotExistException sdnee) {
        }
        //this time the SE's list will not be removed from the set since it remains in the same domain use same
        //of SE names
        db.setSubscriber("domain2", "sub2", null, null, null, null, null, null, null, null, null, null, null, 0L, new String[]{"SE0", "SE1"});
        db.setSubscriberDomain("domain2", "sub");
        assertTrue(db.getSubscriber("sub").getDomain().equals("domain2"));
        assertNotNull(db.getSubscriber("sub").getSEList());

        //this time the SE's list will  be removed from the set since it is placed in the nullified domain
        db.setSubscriberDomain(null, "sub");
        assertNull(db.getSubscriber("sub").getSEList());

    }


}
