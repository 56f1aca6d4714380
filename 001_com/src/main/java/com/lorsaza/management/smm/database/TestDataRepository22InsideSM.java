package com.lorsaza.management.smm.database;

public class TestDataRepository22InsideSM extends Assert
{
    /**
     * The field is static, so each constructor call replaces the repository for every instance,
     * and all test methods use whichever one was passed last.
     */
    static DataRepositoryTimesTenImpl db;

    public TestDataRepository22InsideSM(DataRepository db)
    {
        this.db = (DataRepositoryTimesTenImpl)db;
    }

    private void assertNullRemoved(DataRepository.SubscriberData subData) throws Exception
    {
        assertNull(subData.getRemovedIPs());
        assertNull(subData.getRemovedSignificantBits());
    }

    

    public void testUpdateCanSetSubscriber() throws Exception
    {
        long[] ips = new long[]{10 << 24 | 1 << 16 | 9 << 8 | 241};
        int[] sigbits = new int[]{32};
        
        long[] leases = new long[]{System.currentTimeMillis() + 5000};
        int[] tunnelIDs = new int[]{20};
        
        String[] tunableNames = new String[]{"tun"};
        int[] tunableValues = new int[]{123};

        String[] propertyNames = new String[]{"prop1"};
        long[] propertyValues = new long[]{34567};

        byte[] state = new byte[1024];
        java.util.Arrays.fill(state, (byte)'!');
        long stateTimestamp = 500000;
        
        // There is no prior clearAllSubs here, so the outcome depends on what earlier tests left
        // in the repository.
        db.updateAndReturnIfChanged("domain","sub",ips,sigbits,tunnelIDs,leases,false,tunableNames,tunableValues,null,propertyNames,propertyValues);

        DataRepository.SubscriberData sub = db.getSubscriber("sub");
        debugPrintSubscriberData(sub);
    }

    public void testStateIsReturnedOnUpdate() throws Exception
    {
        long[] ips = new long[]{10 << 24 | 1 << 16 | 9 << 8 | 241};
        int[] sigbits = new int[]{32};
        
        long[] leases = new long[]{System.currentTimeMillis() + 5000};
        int[] tunnelIDs = new int[]{20};
        
        String[] tunableNames = new String[]{"tun"};
        int[] tunableValues = new int[]{123};

        String[] propertyNames = new String[]{"prop1"};
        long[] propertyValues = new long[]{34567};

        byte[] state = new byte[1024];
        java.util.Arrays.fill(state, (byte)'!');
        long stateTimestamp = 500000;
        
        // The state bytes and timestamp are stored here, so that the later update, which passes no
        // state, can be checked for returning them.
        db.setSubscriber("domain","sub",ips,sigbits,leases,null,null,null,tunableNames,tunableValues,
                                propertyNames,propertyValues,state,stateTimestamp,null);

        DataRepository.SubscriberData sub = db.getSubscriber("sub");
        debugPrintSubscriberData(sub);

        // Only a new IP (.243 instead of .241) is passed, with the boolean set to true. The test
        // expects the returned array to carry the state stored earlier, not null.
        DataRepository.SubscriberData[] subarr = db.updateAndReturnIfChanged("domain","sub",
                                                                new long[]{(10 << 24) | (1 << 16) | (9 << 8) | 243},new int[]{32},
                                                                null,null,true,null,null,null,null,null);

        assertNotNull(subarr[0]);
        assertNotNull(subarr[0].getState());
        // Arrays.equals compares the contents. The returned state need not be the same array
        // object as the one stored.
        assertTrue(java.util.Arrays.equals(state,subarr[0].getState()));
    }

    public void testClearDomainFromAllSubscribers() throws Exception
    {
        db.clearAllSubs();
        
        for(int i=1;i<=10;i++)
        {
            db.setSubscriber("domain", "sub" + i,
                                      new long[] {10 << 24 | i},
                                      new int[]{32},null,null,null,null,null,null,null,null,
                                      null,0,null);
        }

        for(int i=11;i<=20;i++)
        {
            db.setSubscriber("domain2", "sub" + i,
                                      new long[] {10 << 24 | i},
                                      new int[]{32},null,null,null,null,null,null,null,null,
                                      null,0,null);

        }

        //Check removal of 10 subscribers
        assertEquals(10, db.clearDomainFromAllSubscribers("domain"));

        try
        {
            db.getNumOfSubscribers("domain");
            fail("Expecting Exception");
        }
        catch(com.lorsaza.management.smm.DomainNotFoundException dnfe)
        {}

        try
        {
            db.clearDomainFromAllSubscribers("domain");
            fail("Expecting Exception");
        }
        catch(com.lorsaza.management.smm.DomainNotFoundException dnfe)
        {}


        try
        {
            db.clearDomainFromAllSubscribers("dom ain");
            fail("Expecting Exception");
        }
        catch(com.lorsaza.management.smm.DomainNotFoundException dnfe)
        {}

        // Either outcome passes. The subscriber may still exist with a null domain, or the lookup
        // may throw SubscriberDoesNotExistException.
        try
        {
            DataRepository.SubscriberData sub = db.getSubscriber("sub3");
            assertNull(sub.getDomain(),sub.getDomain());
        }
        catch(com.lorsaza.management.smm.SubscriberDoesNotExistException sdnee)
        {}

        // Subscribers in another domain must be left untouched.
        assertEquals(db.getNumOfSubscribers("domain2"),10);


        db.clearAllSubs();

        for(int i=0;i<10;i++)
            db.setSubscriber("domain", "guym"+i, new long[]{10 << 24 | 1 << 8}, new int[]{24}, null, null, null,  null,
                                          new String[]{"packageId", "serviceId"}, new int[]{1, 2},
                                          new String[]{"prop"}, new long[]{345},new byte[]{10}, 1082365366,
                                          new String[]{"mySE"});

        for(int ii=0;ii<10;ii++)
            db.setSubscriber("domain1", "guym1"+ii, new long[]{10 << 24 | 1 << 8}, new int[]{24}, null, null, null,  null,
                                          new String[]{"packageId", "serviceId"}, new int[]{1, 2},
                                          new String[]{"prop"}, new long[]{345},new byte[]{10}, 1082365366,
                                          new String[]{"mySE"});

         // Here every subscriber has the same IP range and extra data, so the clear count is still
         // the number of subscribers in the domain, not the number of mappings.
         assertEquals(10, db.clearDomainFromAllSubscribers("domain"));

        for(int jj=0; jj<10; jj++)
        {
            // Clearing keeps each subscriber and only nulls its domain. Compare the remove test,
            // where the same subscribers stop existing.
            assertTrue(db.exists("guym"+jj));
            assertNull(db.getSubscriber("guym"+jj).getDomain());
        }
        for(int ij=0; ij<10; ij++)
            assertTrue(db.exists("domain1", "guym1"+ij));
    }


    public void testRemoveDomainAndAllItsSubscribers() throws Exception
    {
        db.clearAllSubs();
        
        for(int i=1;i<=10;i++)
        {
            db.setSubscriber("domain", "sub" + i,
                                      new long[] {10 << 24 | i},
                                      new int[]{32},null,null,null,null,null,null,null,null,
                                      null,0,null);
        }

        for(int i=11;i<=20;i++)
        {
            db.setSubscriber("domain2", "sub" + i,
                                      new long[] {10 << 24 | i},
                                      new int[]{32},null,null,null,null,null,null,null,null,
                                      null,0,null);

        }
        
        //Check removal of 10 subscribers+domain
        try { db.removeDomainAndAllItsSubscribers("dom ain"); fail("Expecting Exception");}
        catch(com.lorsaza.management.smm.DomainNotFoundException dnfe) {}
        // Removal deletes the subscribers as well as the domain, so sub3 is gone afterwards. A
        // clear would only have detached it.
        assertEquals(db.removeDomainAndAllItsSubscribers("domain"), 10);

        try { db.getSubscriber("sub3"); fail("Expecting Exception");}
        catch(com.lorsaza.management.smm.SubscriberDoesNotExistException sdnee) {}

        try { db.getNumOfSubscribers("domain-not-exsists"); fail("Expecting Exception");}
        catch(com.lorsaza.management.smm.DomainNotFoundException dnfe) {}


        assertEquals(db.getNumOfSubscribers("domain2"), 10);


        db.clearAllSubs();

        for(int i=0;i<10;i++)
            db.setSubscriber("domain", "guym"+i, new long[]{10 << 24 | 1 << 8},
                                                    new int[]{24}, null, null, null,  null,
                                                    new String[]{"packageId", "serviceId"}, new int[]{1, 2},
                                                    new String[]{"prop"}, new long[]{345},new byte[]{10},
                                                    1082365366, new String[]{"mySE"});

        for(int ii=0;ii<10;ii++)
            db.setSubscriber("domain1", "guym1"+ii, new long[]{10 << 24 | 1 << 8},
                                                    new int[]{24}, null, null, null,  null,
                                                    new String[]{"packageId", "serviceId"}, new int[]{1, 2},
                                                    new String[]{"prop"}, new long[]{345},new byte[]{10},
                                                    1082365366, new String[]{"mySE"});

         assertEquals(10, db.removeDomainAndAllItsSubscribers("domain"));

        for(int jj=0; jj<10; jj++)
        {
            // The two-argument exists is used because after removal the subscriber must not be
            // found in that domain.
            assertTrue(!db.exists("domain","guym"+jj));
        }
        for(int ij=0; ij<10; ij++)
            assertTrue(db.exists("domain1", "guym1"+ij));
        
    }

    public void testGetTunables() throws Exception
    {
        db.clearAllSubs();
        db.setSubscriber("domain","sub",
                         new long[]{10 << 24 | 1}, new int[]{32},
                         null,null,null, null,
                         new String[]{"tun1", "tun2"}, new int[]{5, 700},
                         null,null,null,
                         0,null);

        Integer[] intArray = db.getTunables("sub", new String[]{"tun2","tun1"});
        assertEquals(intArray.length,2);
        // Values come back in the order the names were requested, not the order they were stored:
        // tun2 comes first and gives 700.
        assertTrue(intArray[0] == 700);
        assertTrue(intArray[1] == 5);

        // The check on an unknown subscriber comes before the null name array, so the expected
        // exception is SubscriberDoesNotExistException.
        try { db.getTunables("a", null); fail("Expecting Exception");}
        catch(com.lorsaza.management.smm.SubscriberDoesNotExistException sdnee) {}
    }

    public void testClearMappingsFromAllSubscribersInDomain() throws Exception
    {
        db.clearAllSubs();

        for(int i=1;i<=10;i++)
        {
            long ip = (10 << 24 | i);
            db.setSubscriber("domain1", "sub" + i, new long[]{ip}, new int[]{32},
                                              null, null, null, null, null, null, null, null,
                                              null, 0, null);

        }

        // Each of the ten subscribers has a single /32 IP, yet the expected return is 30, so the
        // value counts more than one row per subscriber.
        assertEquals(db.clearMappingsFromAllSubscribersInDomain("domain1"), 30);

        db.clearAllSubs();

        for(int i=1;i<=10;i++)
        {
            long ip = (10 << 24 | i);
            db.setSubscriber("domain1", "sub" + i,
                                              new long[]{ip},
                                              new int[]{32},
                                              null, null, null, null, null, null, null, null,
                                              null, 0, null);
            // The same IP is then set on a domain2 subscriber. The test expects the mapping to
            // move there, leaving domain1 with nothing to clear, hence 0.
            db.setSubscriber("domain2", "newSub" + i, new long[] {ip}, new int[]{32},
                                              null, null, null, null, null, null, null, null,
                                              null, 0, null);
        }

         assertEquals(db.clearMappingsFromAllSubscribersInDomain("domain1"), 0);
    }

    public void testCompletelyRemoveProperty() throws Exception
    {
        db.clearAllSubs();

        for(int i=1;i<=50;i++)
        {
            // Subscriber i gets prop1..prop(i-1) with values 1..i-1, plus "prop" with value i. So
            // "prop" is on all 50 subscribers, and sub1 has nothing else.
            String[] props = new String[i];
            long[] propVals = new long[i];
            for(int j=1;j<i;j++)
            {
                props[j-1] = "prop"+j;
                propVals[j-1] = j;
            }
            props[i-1] = "prop";
            propVals[i-1] = i;
            db.setSubscriber("domain","sub"+i, null, null, null, null, null, null, null, null,
                                              props, propVals,
                                              null, 0, null);
        }

        // One is counted per subscriber that held the property, giving 50.
        assertEquals(50,db.completelyRemoveProperty("prop"));

        DataRepository.SubscriberData subData = db.getSubscriber("sub1");
        // Removing a subscriber's last property leaves null arrays, not empty ones.
        assertNull(subData.getPropertyNames());
        assertNull(subData.getPropertyValues());

        for(int i=2;i<=50;i++)
        {
            subData = db.getSubscriber("sub"+i);
            String[] props = subData.getPropertyNames();
            long[] propVals = subData.getPropertyValues();
            assertTrue(props.length == i-1);
            assertTrue(propVals.length == i-1);
            
            // Sorting is needed because the stored order of the remaining properties is not
            // preserved. After sorting, sub i should hold exactly 1..i-1.
            java.util.Arrays.sort(propVals); //Sort values
            
            for(int j=0;j<i-1;j++)
            {
                if (propVals[j] != j+1)
                {
                    debugPrintSubscriberData(subData);
                }
                
                assertEquals(propVals[j],j+1);
            }
        }
    }
    
    public void testCompletelyRemoveSE() throws Exception
    {
        db.clearAllSubs();

        for(int i=1;i<=50;i++)
        {
            // Subscriber i holds SCE1..SCE(i-1) plus "SCE". SCE10 is therefore present only for i
            // >= 11, which is 40 subscribers.
            String[] SEs = new String[i];
            for(int j=1;j<i;j++)
            {
                SEs[j-1] = "SCE"+j;
            }
            SEs[i-1] = "SCE";
            db.setSubscriber("domain","sub"+i, new long[]{10 << 24 | i}, new int[]{32},
                                              null, null, null, null, null, null, null, null,
                                              null,0, SEs);
        }

        assertEquals(40,db.completelyRemoveSE("SCE10"));
        

        db.clearAllSubs();

        for(int i=0;i<10;i++)
            db.setSubscriber("domain", "guym"+i, new long[]{10 << 24 | 1 << 8}, new int[]{24}, null, null, null,  null,
                                          new String[]{"packageId", "serviceId"}, new int[]{1, 2},
                                          new String[]{"prop"}, new long[]{345},new byte[]{10}, 1082365366,
                                          new String[]{"mySE"});
        DataRepository.SubscriberData data = db.getSubscriber("guym1");
        assertNotNull(data);

        assertEquals(db.completelyRemoveSE("mySE"), 10);

        for(int j=0;j<10;j++)
        {
            DataRepository.SubscriberData data1 = db.getSubscriber("guym"+j);
            // Removing a subscriber's only SE leaves a null list.
            assertNull(data1.getSEList());
        }

    }

    public void testCompletelyRemoveTunable() throws Exception
    {
        db.clearAllSubs();

        for(int i=1;i<=50;i++)
        {
            // Subscriber i holds tunName1..tunName(i-1) plus "tunName". tunName50 is never
            // assigned to anyone.
            String[] tunNames = new String[i];
            int[] tunValues = new int[i];
            for(int j=1;j<i;j++)
            {
                tunNames[j-1] = "tunName"+j;
                tunValues[j-1] = j;
            }
            tunNames[i-1] = "tunName";
            tunValues[i-1] = i;
            db.setSubscriber("domain","sub"+i, null, null, null, null, null, null, tunNames,
                                              tunValues,null, null,null,0,null);
        }

        // A tunable held by no subscriber may either return 0 or throw IllegalArgumentException.
        // Both are accepted.
        try { assertEquals(0, db.completelyRemoveTunable("tunName50"));}
        catch(IllegalArgumentException ignored) {}
        
        for(int i=1;i<=49;i++)
        {
            // tunName i is held by subscribers i+1..50, so 50 - i are affected. Removal runs in
            // ascending i, and each name is still unique at that point.
            assertEquals(50-i,db.completelyRemoveTunable("tunName"+i));
        }

        for(int i=1;i<=50;i++)
        {
            DataRepository.SubscriberData subData = db.getSubscriber("sub"+i);
            String[] tunNames = subData.getTunableNames();
            int[] tunValues = subData.getTunableValues();
            
            // After the loop, only the shared "tunName" remains on each subscriber, with its value
            // equal to the subscriber's index.
            assertEquals(tunNames.length, 1);
            assertEquals(tunValues.length, 1);
            assertTrue(tunNames[0].equals("tunName"));
            assertTrue(tunValues[0] == i);
        }

        db.clearAllSubs();

        for(int i=0;i<10;i++)
            db.setSubscriber("domain", "guym"+i, new long[]{10 << 24 | 1 << 8}, new int[]{24}, null, null, null,  null,
                                          new String[]{"packageId", "serviceId"}, new int[]{1, 2},
                                          new String[]{"prop"}, new long[]{345},new byte[]{10}, 1082365366,
                                          new String[]{"mySE"});
        DataRepository.SubscriberData data = db.getSubscriber("guym1");
        assertNotNull(data);

        // Removing both tunables one at a time must end with null name and value arrays, not empty
        // ones.
        assertEquals(db.completelyRemoveTunable("packageId"), 10);
        assertEquals(db.completelyRemoveTunable("serviceId"), 10);

        for(int j=0;j<10;j++)
        {
            DataRepository.SubscriberData data1 = db.getSubscriber("guym"+j);
            assertNull(data1.getTunableNames());
            assertNull(data1.getTunableValues());
        }

    }

    public void testRemoveProperty() throws Exception
    {
        db.clearAllSubs();
        // Creating a new subscriber through update is expected to return null rather than an array
        // of changed data.
        assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,false,null,null,
                                                  null, new String[]{"Property1"}, new long[]{6}));

        // Check that Property1 was removed
        assertTrue(db.removeProperty("subscriber", "Property1"));
        DataRepository.SubscriberData subData = db.getSubscriber("subscriber");
        assertNull(subData.getPropertyNames());
        assertNull(subData.getPropertyValues());

        db.clearAllSubs();
        assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,false,null,null,
                                                  null, new String[]{"Property1"}, new long[]{6}));
        assertTrue(db.removeProperty("subscriber", "Property1"));

        // Remove Property1 again (shouldn't be found)
        assertTrue(!db.removeProperty("subscriber", "Property1"));

        db.clearAllSubs();
        assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,false,null,null,
                                                  null, null, null));

        // Remove Property1 again (shouldn't be existing)
        assertTrue(!db.removeProperty("subscriber", "Property1"));

        db.clearAllSubs();
        assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,false,null,null,
                                                  null, new String[]{"Property1","Property2"}, new long[]{6,2}));
        assertTrue(db.removeProperty("subscriber", "Property1"));

        Long[] prop = db.getProperties("subscriber", new String[]{"Property2"});
        // Removing one property must keep its sibling's value.
        assertEquals(new Long(2), prop[0]);
        assertTrue(db.removeProperty("subscriber", "Property2"));

        DataRepository.SubscriberData subData1 = db.getSubscriber("subscriber");
        assertNull(subData1.getPropertyNames());
        assertNull(subData1.getPropertyValues());

    }

    public void testExists() throws Exception
    {
        db.clearAllSubs();
        db.setSubscriber("domain", "sub",
                                          new long[]{10 << 24}, new int[]{32},
                                          null, null, null, null, null, null, null, null,
                                          null, 0, null);
        assertTrue(db.exists("sub"));
        assertTrue(!db.exists("su"));
        // Name matching is exact. Neither a prefix nor a trailing space matches.
        assertTrue(!db.exists("sub "));


        db.clearAllSubs();
        db.setSubscriber("domain", "sub",
                                          new long[]{10 << 24}, new int[]{32},
                                          null, null, null, null, null, null, null, null,
                                          null, 0, null);
        assertTrue(db.exists("domain", "sub"));
        assertTrue(!db.exists("domain", "su"));
    }

    public void testForceRemoveSubscriber() throws Exception
    {
        db.clearAllSubs();
        db.setAndReturnCongestions("domain","sub",new long[]{10 << 24},
                                                  new int[]{32}, null, null, null, null, null, null,
                                                  0, null);

        // A non-matching name returns false instead of throwing. Only the exact name removes the
        // subscriber.
        assertTrue(!db.forceRemoveSubscriber("su"));
        assertTrue(!db.forceRemoveSubscriber("sub "));
        assertTrue(db.forceRemoveSubscriber("sub"));

        try
        {
            db.getSubscriber("sub");
            fail("expecting exception");
        }
        catch (com.lorsaza.management.smm.SubscriberDoesNotExistException sdne)
        {
            //Expecting an exception from getSubscriber
        }
    }


    public void testGetSubscribersInDomain() throws Exception
    {
        db.clearAllSubs();
        for(int i=1;i<=1010;i++)
        {
            db.setAndReturnCongestions("domain","sub"+i,null, null, null, null, null, null, null, null,
                    0, null);
        }

        // The search size caps every result, even when a larger count is requested: 1010 is asked
        // for and 1000 come back.
        db.setMaxSubscriberSearchSize(1000);
        int bulkSize = db.getMaxSubscriberSearchSize();
        assertEquals(1000,bulkSize);

        DataRepository.SubscriberData[] subDataArray = db.getSubscribersInDomain(null, bulkSize+10,"domain");
        assertEquals(bulkSize, subDataArray.length);

        subDataArray = db.getSubscribersInDomain("sub199", bulkSize+10,"domain");
        // Paging uses string order and excludes the start name. Names up to "sub199" are sub1,
        // sub10..sub19, sub100..sub199 and sub1000..sub1010, which is 1 + 10 + 100 + 11 = 122.
        // That leaves 1010 - 122 = 888.
        assertEquals(888,subDataArray.length);

        //Check correctness of sub list order
        subDataArray = db.getSubscribersInDomain("sub1", 1,"domain");
        assertEquals(1, subDataArray.length);

        // A start name that matches no subscriber still pages from its position, so "sub" yields
        // sub1 first.
        subDataArray = db.getSubscribersInDomain("sub", 1,"domain");
        assertEquals(1, subDataArray.length);
        assertEquals("sub1", subDataArray[0].getName());

        

        // "sub999" sorts last among the names, so nothing follows it. Either null or an empty
        // array is accepted.
        subDataArray = db.getSubscribersInDomain("sub999", 1,"domain");
        assertTrue(subDataArray == null || subDataArray.length == 0);

        // "zsub1010" sorts after every name, so the result is again null or empty.
        subDataArray = db.getSubscribersInDomain("zsub1010", 1,"domain");
        assertTrue(subDataArray == null || subDataArray.length == 0);



        // The cap is changed before clearAllSubs, and the test relies on it surviving the clear.
        db.setMaxSubscriberSearchSize(100);
        assertEquals(100,db.getMaxSubscriberSearchSize());
        db.clearAllSubs();
        bulkSize = db.getMaxSubscriberSearchSize();

        // This inserts 10 more subscribers than the cap, so the cap rather than the data size
        // limits the result.
        for(int i=1;i<=bulkSize+10;i++)
        {
            db.setAndReturnCongestions("domain","sub"+i,null, null, null, null, null, null, null, null,
                    0, null);
        }

        subDataArray = db.getSubscribersInDomain(null, bulkSize+10,"domain");
        assertEquals(subDataArray.length, bulkSize);

    }

}
