package com.lorsaza.management.smm.database;

import junit.framework.Assert;

/**
 * Tests subscriber range queries and the handling of congested and non-congested IP subscribers
 * across push and pull update paths.
 */
public class TestDataRepository22InsideSM extends Assert {

    /**
     * Shared by every test method and never assigned in this class, so it must be set to a live
     * repository before any method here runs.
     */
    static DataRepositoryTimesTenImpl db;

    /**
     * Tests paging through subscribers with getSubscriberRange.
     * @throws Exception
     */
    public void testGetSubscriberRange() throws java.lang.Exception
    {
    	// Clears leftovers from earlier methods; every count asserted below assumes an empty
    	// repository.
    	db.clearAllSubs();
    	
        for(int i=1; i<=500; i++)
        {
    		// Only names matter here: no IPs, no SE list, so no congestion can occur while
    		// filling.
    		db.setAndReturnCongestions("domain", "sub"+i, null, null, null, null, null, null, null, null, 0, null);
        }

        for(int i=501; i<=1010; i++)
        {
    		db.setAndReturnCongestions("domain2", "sub"+i, null, null, null, null, null, null, null, null, 0, null);
        }

        db.setMaxSubscriberSearchSize(1000);
        int bulkSize = db.getMaxSubscriberSearchSize();
        assertEquals(1000, bulkSize);

        // Asks for 10 more than the cap to show the result is cut to getMaxSubscriberSearchSize(),
        // here 1000 of the 1010 stored.
        DataRepository.SubscriberData[] subDataArray = db.getSubscriberRange(null, bulkSize + 10);
        assertEquals(subDataArray.length, bulkSize);

        //get all from "sub199" onwards
        subDataArray = db.getSubscriberRange("sub199", bulkSize + 10);
        // Names are ordered as strings, and the start name is included. Names sorting before
        // "sub199" are sub1, sub10-sub19 (10), sub100-sub198 (99) and sub1000-sub1010 (11), so 121
        // of them. That leaves 1010 - 121 = 889, below the cap.
        assertEquals(subDataArray.length, 889);

        subDataArray = db.getSubscriberRange("sub1", 1);
        assertEquals(subDataArray.length, 1);

        //gets the first range
        subDataArray = db.getSubscriberRange("sub", 1);
        assertEquals(subDataArray.length, 1);
        assertEquals("sub1", subDataArray[0].getName());

        subDataArray = db.getSubscriberRange("sub999", 1);
        assertEquals(subDataArray.length, 1);
        
        // Starts after every stored name. Either null or an empty array is accepted as "nothing
        // found".
        subDataArray = db.getSubscriberRange("zsub1010", 1);
        assertTrue(subDataArray == null || subDataArray.length == 0);
        
        db.setMaxSubscriberSearchSize(100);
        assertEquals(100, db.getMaxSubscriberSearchSize());
        
        db.clearAllSubs();
        bulkSize = db.getMaxSubscriberSearchSize();
        // Stores cap + 10 = 110 subscribers so the smaller cap of 100 is exceeded.
        for(int i=1; i<=bulkSize+10; i++)
        {
    		db.setAndReturnCongestions("domain","sub"+i, null, null, null, null, null, null, null, null,0, null);
        }

        subDataArray = db.getSubscriberRange(null, bulkSize+10);
        // Shows the cap set above applies to the next query as well as the first one.
        assertEquals( subDataArray.length, bulkSize);

        db.clearAllSubs();
        
        // Already in sorted order, so the first and last names of a full range are "aa" and "eg".
        String[] subNames = {"aa", "ab", "bb", "bc", "cd", "ch", "dd", "df", "ee", "eg"};

        for(int i=0;i<subNames.length;++i) {
            db.setSubscriber("domain", subNames[i], new long[]{167772416}, new int[]{24}, null, null, null , null,
                    new String[]{"packageId", "serviceId"}, new int[]{1,2}, new String[]{"prop"}, new long[]{345}, new byte[]{10},
                    1082365366L, new String[]{"mySE"});
        }
        DataRepository.SubscriberData[] data = db.getSubscriberRange(null, 1000);
        assertEquals(data.length, 10);
        assertEquals("aa", data[0].getName());
        assertEquals("eg", data[data.length-1].getName());

        db.clearAllSubs();

        String[] subNames1 = {"aa", "ab", "bb", "bc", "cd", "ch", "dd", "df", "ee", "eg"};

        for(int i=0;i<subNames1.length;++i) {
            db.setSubscriber("domain", subNames1[i], new long[]{167772416}, new int[]{24}, null, null, null , null,
                    new String[]{"packageId", "serviceId"}, new int[]{1,2}, new String[]{"prop"}, new long[]{345}, new byte[]{10},
                    1082365366L, new String[]{"mySE"});
        }
        // Starting at "bb" skips "aa" and "ab", which leaves 8 names ending at "eg".
        DataRepository.SubscriberData[] data1 = db.getSubscriberRange("bb", 1000);
        assertEquals(data1.length, 8);
        assertEquals("bb", data1[0].getName());
        assertEquals("eg", data1[data1.length-1].getName());
        
        db.clearAllSubs();

        String[] subNames2 = {"aa", "ab", "bb", "bc", "cd", "ch", "dd", "df", "ee", "eg"};

        for(int i=0;i<subNames2.length;++i) {
            db.setSubscriber("domain", subNames2[i], new long[]{167772416}, new int[]{24}, null, null, null , null,
                    new String[]{"packageId", "serviceId"}, new int[]{1,2}, new String[]{"prop"}, new long[]{345}, new byte[]{10},
                    1082365366L, new String[]{"mySE"});
        }
        // The count limit 8 is below the 9 names from "ab" onwards, so the last returned is "ee",
        // not "eg".
        DataRepository.SubscriberData[] data2 = db.getSubscriberRange("ab", 8);
        assertEquals(data2.length, 8);
        assertEquals("ab", data2[0].getName());
        assertEquals("ee", data2[data2.length-1].getName());        

    }
		    		    		    	    
    /**
     * Checks the record returned for firstSub after secondSub is set. In IP mode, that record
     * lists the taken IP and its bits as removed, and the stored firstSub keeps no IPs. Otherwise,
     * the returned record carries neither current nor removed IPs, and the stored firstSub still
     * holds its IP.
     */
    public void checkCongestedOneIP(DataRepository.SubscriberData subData, String sub) throws Exception
    {
        assertNotNull(subData);
        assertTrue(subData.getDomain().equals("domain"));
        assertTrue(subData.getName().equals(sub));
        
        if( congesteByIP )
        {
        	long[] ips = subData.getRemovedIPs();
        	assertNotNull(ips);
        	assertEquals(ips.length, 1);
        	assertTrue(ips[0] == CONGESTED_IP);
        	assertNotNull(subData.getRemovedSignificantBits());
        	int[] significantBits = subData.getRemovedSignificantBits();
        	assertTrue(significantBits[0] == CONGESTED_SIGNIF);
        	
        	assertNull(subData.getIPs());
        	assertNull(subData.getSignificantBits());
        	
        	DataRepository.SubscriberData subData2 = db.getSubscriber(sub);
        	assertNull(subData2.getIPs());
        }
        else
        {
        	assertNull(subData.getRemovedIPs());
        	assertNull(subData.getRemovedSignificantBits());
        	
        	assertNull(subData.getIPs());
        	assertNull(subData.getSignificantBits());

        	DataRepository.SubscriberData subData2 = db.getSubscriber(sub);
        	
        	long[] ips = subData2.getIPs();
        	assertNotNull(ips);
        	assertEquals(ips.length, 1);
        	assertTrue(ips[0] == CONGESTED_IP);
        	int[] significantBits = subData2.getSignificantBits();
        	assertNotNull(significantBits);
        	assertEquals(significantBits.length, 1);
        	assertTrue(significantBits[0] == CONGESTED_SIGNIF);
        }
    }
    
    /**
     * Checks a subscriber that holds its own IP after the operation: one IP, one bits entry,
     * nothing removed. In non-IP mode only firstSub owns CONGESTED_IP; secondSub owns
     * CONGESTED_IP+1.
     */
    public void checkNewSubscriber(DataRepository.SubscriberData subData, String sub) throws Exception
    {
        assertNotNull(subData);
        assertTrue(subData.getDomain().equals("domain"));
        assertTrue(subData.getName().equals(sub));
        assertNull(subData.getRemovedIPs());
        assertNull(subData.getRemovedSignificantBits());
        long[] ips = subData.getIPs();
        assertNotNull(ips);
        assertEquals(ips.length, 1);
        if( congesteByIP )
        {
        	assertTrue(ips[0] == CONGESTED_IP);
        }
        else
        {
        	if( sub.equals(firstSub) )
        	{
        		assertTrue(ips[0] == CONGESTED_IP);
        	}
        	else
        	{
        		assertTrue(ips[0] == CONGESTED_IP+1);
        	}
        }
        int[] significantBits = subData.getSignificantBits();
        assertNotNull(significantBits);
        assertEquals(significantBits.length, 1);
        assertTrue(significantBits[0] == CONGESTED_SIGNIF);
    }

    private String firstSub = "sub";
    private static final long CONGESTED_IP = 167772416;
    private static final int CONGESTED_SIGNIF = 32;
    private static final int CONGESTED_TUNNEL_ID = 5;
    /**
     * Selects which congestion rule the helpers and checks expect, and must be set before they
     * run. When true, both subscribers claim the same IP, so the second takes it from the first.
     * When false, the second uses CONGESTED_IP+1 and the two differ by tunnel id on the update
     * path.
     */
    static boolean congesteByIP;

    public void createFirstSetSubscriberNoSeList() throws Exception
    {
        if( congesteByIP )
        {
            db.setSubscriber( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, null, null, null, null, null, null, null, 0, null
        		);
        }
        else
        {
            db.setSubscriber( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, null, null, null, null, null, null, null, 0, null
        		);
        }    	
    }
    
    public void createFirstSetSubscriberSeList() throws Exception
    {
        if( congesteByIP )
        {
            db.setSubscriber( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
            		null, null,  null, null, null, null, null, null, null, 0, new String[]{"SE1"}
            		);
        }
        else
        {
            db.setSubscriber( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
            		null, null,  null, null, null, null, null, null, null, 0, new String[]{"SE1"}
            		);
        }
    }
    
    private DataRepository.SubscriberData[] createFirstUpdateAndReturnIfChanged() throws Exception 
    {
        if( congesteByIP )
        {
        	return db.updateAndReturnIfChanged("domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, false, null, null, null, null, null
        		);
        }
        else
        {
        	// Only the non-IP path passes a tunnel id, and it is the same for both subscribers.
        	return db.updateAndReturnIfChanged("domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		new int[]{CONGESTED_TUNNEL_ID}, null, false, null, null, null, null, null
        		);
        	
        }
    }

    private DataRepository.SubscriberData[] createFirstSetAndReturnCongestionsSeList() throws Exception
    {
        if( congesteByIP )
        {
            return db.setAndReturnCongestions( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null, null, null, 0, new String[]{"SE1"}
            		);
        }
        else
        {
            return db.setAndReturnCongestions( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
               		null, null, null, null, null, null, 0, new String[]{"SE1"}
                		);
        }
    }

    private DataRepository.SubscriberData[] createFirstSetAndReturnCongestionsNoSeList() throws Exception
    {
        if( congesteByIP )
        {
            return db.setAndReturnCongestions( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null, null, null, 0, null
            		);
        }
        else
        {
            return db.setAndReturnCongestions( "domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null,  null, null, 0, null
            		);
        }
    }
    
    private DataRepository.SubscriberData[] createFirstUpdateAndReturnCongestions() throws Exception
    {
    	return db.updateAndReturnCongestions("domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, false, null, null, null, null, null
        		);
    }
    
    private String secondSub = "sub2";

    long ip;
    int tunVal;
    
    public void createCongestedSetSubscriberNoSeList() throws java.lang.Exception
    {
        if( congesteByIP )
        {
            db.setSubscriber("domain", secondSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null, null, null, null, null, null, 0, null
            		);
        }
        else
        {
            db.setSubscriber("domain", secondSub, new long[]{CONGESTED_IP+1}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null, null, null, null, null, null, 0, null
            		);
        }
    }
    
    public void createCongestedSetSubscriberSeList() throws java.lang.Exception
    {
        if( congesteByIP )
        {
            db.setSubscriber("domain", secondSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null, null, null, null, null, null, 0, new String[]{"SE1"}
            		);
        }
        else
        {
            db.setSubscriber("domain", secondSub, new long[]{CONGESTED_IP+1}, new int[]{CONGESTED_SIGNIF},
                		null, null, null, null, null, null, null, null, null, 0, new String[]{"SE1"}
            		);
        }
    }
    
    private DataRepository.SubscriberData[] createCongestedUpadateAndReturnIfChanged() throws java.lang.Exception
    {
        if( congesteByIP )
        {
        	return db.updateAndReturnIfChanged("domain", secondSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, false, null, null, null, null, null
        		);
        }
        else
        {
        	// Uses the same tunnel id as firstSub but a different IP.
        	return db.updateAndReturnIfChanged("domain", secondSub, new long[]{CONGESTED_IP+1}, new int[]{CONGESTED_SIGNIF},
            		new int[]{ CONGESTED_TUNNEL_ID}, null, false, null, null, null, null, null
            		);       	
        }
    }
    
    private DataRepository.SubscriberData[] createCongestedSetAndReturnCongestionsSeList() throws java.lang.Exception
    {
        if( congesteByIP )
        {
        	return db.setAndReturnCongestions("domain", secondSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, null, null, null, null, 0, new String[]{"SE1"}
        		);
        }
        else
        {
        	return db.setAndReturnCongestions("domain", secondSub, new long[]{CONGESTED_IP+1}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null, null, null, 0, new String[]{"SE1"}
                    );       	
        }
    }

    private DataRepository.SubscriberData[] createCongestedSetAndReturnCongestionsNoSeList() throws java.lang.Exception
    {
        if( congesteByIP )
        {
        	return db.setAndReturnCongestions("domain", secondSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, null, null, null, null, 0, null
        		);
        }
        else
        {
        	return db.setAndReturnCongestions("domain", secondSub, new long[]{CONGESTED_IP+1}, new int[]{CONGESTED_SIGNIF},
            		null, null, null, null,  null, null, 0, null
                    );       	
        }
    }

    private DataRepository.SubscriberData[] createCongestedUpdateAndReturnCongestions() throws java.lang.Exception
    {
    	// Always uses CONGESTED_IP, even in non-IP mode, unlike the other helpers for secondSub.
    	return db.updateAndReturnCongestions("domain", secondSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, false, null, null, null, null, null
        		);
    }
                    
    /**
     * The name does not start with "test", so JUnit 3 does not run it on its own; it must be
     * called explicitly.
     */
    public void tstCongestionInPullWithSeList() throws java.lang.Exception {
        db.clearAllSubs();
        
        // The first set into an empty repository has nobody to congest, so no result is returned.
        assertNull( createFirstSetAndReturnCongestionsSeList() );
        
        // firstSub has an SE list and secondSub has none, yet a congested firstSub is still
        // expected.
        DataRepository.SubscriberData[] subDataArray = createCongestedSetAndReturnCongestionsNoSeList();
        assertNotNull(subDataArray);
        assertEquals(subDataArray.length, 1);
        checkCongestedOneIP(subDataArray[0], firstSub);
        
        DataRepository.SubscriberData subData = db.getSubscriber(secondSub);
        checkNewSubscriber(subData,  secondSub);
        
        db.clearAllSubs();
        
        assertNull( createFirstSetAndReturnCongestionsSeList() );

        DataRepository.SubscriberData[] subDataArray1 = createCongestedUpdateAndReturnCongestions();

        assertNotNull(subDataArray1);
        assertEquals(subDataArray1.length, 1);
        checkCongestedOneIP(subDataArray1[0], firstSub);
        
        DataRepository.SubscriberData subData1 = db.getSubscriber(secondSub);
        checkNewSubscriber(subData1,  secondSub);

    }

    public void tstCongestionInPullWithoutSeList() throws java.lang.Exception
    {
    	db.clearAllSubs();
    	
        assertNull( createFirstSetAndReturnCongestionsNoSeList() );
    	
        DataRepository.SubscriberData[] subDataArray = createCongestedSetAndReturnCongestionsNoSeList();
        // With SE lists in use, firstSub having no SE list means no congestion record is returned.
        // Without SE lists, one is returned.
        if( db.getUseSELists() )
        {
        	assertNull(subDataArray);
        }
        else
        {
        	assertNotNull(subDataArray);
        }    	
        	
    	DataRepository.SubscriberData subData = db.getSubscriber(firstSub);
    	// The check is the same in both SE-list modes: firstSub ends with no IPs after secondSub
    	// claims its address.
    	assertNull(subData.getIPs());
    	subData = db.getSubscriber(secondSub);
    	checkNewSubscriber(subData, secondSub);

    	db.clearAllSubs();
    	
    	assertNull( createFirstUpdateAndReturnCongestions() );
    	
        subDataArray = createCongestedUpdateAndReturnCongestions();
        if( db.getUseSELists() )
        {
        	assertNull(subDataArray);
        }
        else
        {
        	assertNotNull(subDataArray);
        }
    	
    	DataRepository.SubscriberData subData1 = db.getSubscriber(firstSub);
    	assertNull(subData1.getIPs());
    	subData1 = db.getSubscriber(secondSub);
    	checkNewSubscriber(subData1, secondSub);
    	
    	db.clearAllSubs();
    	
        // Mixes the paths: set for firstSub, then update for secondSub, so the expectations do not
        // depend on which call created firstSub.
        assertNull( createFirstSetAndReturnCongestionsNoSeList() );

    	subDataArray = createCongestedUpdateAndReturnCongestions();
        if( db.getUseSELists() )
        {
        	assertNull(subDataArray);
        }
        else
        {
        	assertNotNull(subDataArray);
        }
    	
    	DataRepository.SubscriberData subData2 = db.getSubscriber(firstSub);
    	assertNull(subData2.getIPs());
    	subData2 = db.getSubscriber(secondSub);
    	checkNewSubscriber(subData2, secondSub);
    	
    	db.clearAllSubs();
    	
        assertNull( createFirstUpdateAndReturnCongestions() );

        subDataArray = createCongestedSetAndReturnCongestionsNoSeList();
        if( db.getUseSELists() )
        {
        	assertNull(subDataArray);
        }
        else
        {
        	assertNotNull(subDataArray);
        }    	
    	
    	DataRepository.SubscriberData subData3 = db.getSubscriber(firstSub);
    	// The IP check applies only in IP mode. In non-IP mode firstSub's stored IPs are not
    	// asserted here.
    	if( congesteByIP )
    	{
    		assertNull(subData3.getIPs());
    	}
    	subData3 = db.getSubscriber(secondSub);
    	checkNewSubscriber(subData3, secondSub);

   }

    /**
     * Push path: plain set and update calls that return no congestion list, so the effect is read
     * back through getSubscriber.
     */
    public void tstCongestionInPushWithSeList() throws java.lang.Exception
    {
    	db.clearAllSubs();
    	
        createFirstSetSubscriberSeList();
        
        createCongestedSetSubscriberSeList();
                
    	DataRepository.SubscriberData subData = db.getSubscriber(firstSub);
    	if( congesteByIP )
    	{
    		assertNull(subData.getIPs());
    	}
    	subData = db.getSubscriber(secondSub);
    	checkNewSubscriber(subData, secondSub);
    	
    	db.clearAllSubs();

    	createFirstSetSubscriberSeList();
    	
    	DataRepository.SubscriberData[] subDataArr = createCongestedUpadateAndReturnIfChanged();
    	
    	// updateAndReturnIfChanged returns the changed secondSub itself at index 0, not the
    	// congested firstSub.
    	checkNewSubscriber(subDataArr[0], secondSub);
		subData = db.getSubscriber(firstSub);
    	if( congesteByIP )
    	{
    		assertNull(subData.getIPs());
    	}
    }

    public void tstCongestionInPushWithoutSeList() throws java.lang.Exception
    {
    	db.clearAllSubs();
    	
        createFirstSetSubscriberNoSeList();
        
        createCongestedSetSubscriberNoSeList();
                
    	DataRepository.SubscriberData subData = db.getSubscriber(firstSub);
    	if( congesteByIP )
    	{
    		assertNull(subData.getIPs());
    	}
    	subData = db.getSubscriber(secondSub);
    	checkNewSubscriber(subData, secondSub);
    	
    	db.clearAllSubs();

    	// In an empty repository the update still creates firstSub and returns it as changed.
    	DataRepository.SubscriberData[] subDataArr = createFirstUpdateAndReturnIfChanged();
    	checkNewSubscriber(subDataArr[0], firstSub);
    	
    	subDataArr = createCongestedUpadateAndReturnIfChanged();
    	checkNewSubscriber(subDataArr[0], secondSub);
    	
    	subData = db.getSubscriber(firstSub);
    	if( congesteByIP )
    	{
    		assertNull(subData.getIPs());
    	}
    	
    	db.clearAllSubs();
    	
        createFirstSetSubscriberNoSeList();
    	
    	subData = db.getSubscriber(firstSub);
    	checkNewSubscriber(subData, firstSub);
        
        // The returned array is not kept, so the check that follows reads subDataArr from the
        // earlier call.
        createCongestedUpadateAndReturnIfChanged();

        checkNewSubscriber(subDataArr[0], secondSub);
    	
    	subData = db.getSubscriber(firstSub);
    	if( congesteByIP )
    	{
    		assertNull(subData.getIPs());
    	}
    	
    	db.clearAllSubs();
    	
    	subDataArr = createFirstUpdateAndReturnIfChanged();
    	checkNewSubscriber(subDataArr[0], firstSub);
    	
        // The set path after an update-created firstSub must leave secondSub with its own IP just
        // as the update path does.
        createCongestedSetSubscriberNoSeList();
        
        subData = db.getSubscriber(secondSub);
        checkNewSubscriber(subData, secondSub);

        subData = db.getSubscriber(firstSub);
    	if( congesteByIP )
    	{
    		assertNull(subData.getIPs());
    	}
   }

}
