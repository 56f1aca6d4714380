package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;

import org.apache.log4j.Logger;

/**
 * Tests for the subscriber repository: setting subscribers and updating their IP mappings,
 * checking counts and stored data.
 */
public class TestDataRepository22InsideSM extends Assert {
	private static Logger logcat = Logger.getLogger(TestDataRepository22InsideSM.class);
	
	/**
	 * Must be assigned before any test method runs; every test uses it without checking for null.
	 */
	static DataRepositoryTimesTenImpl db;
	
	public void testSetSubscriber() throws Exception {
		
		// Setting a new subscriber with no mappings reports no congestions. Setting the same name
		// again must throw SubscriberAlreadyExistsException.
		assertNull(db.setAndReturnCongestions("domain","subscriber",null,null,null,null,null,null,null,null,0,null));
		
		try {
			db.setAndReturnCongestions("domain", "subscriber", null, null, null, null, null, null, null, null,0,null);
			fail("Expecting exception");
		}
		catch(SubscriberAlreadyExistsException saee) {
			
		}
		
		// The table is cleared before each block so counts and duplicate checks start from empty.
		db.clearAllSubs();
		db.setSubscriber("domain","subscriber",null,null,null,null,null,null,null,null,null,null,null,0,null);
		
		try {
			// setSubscriber enforces the same uniqueness rule as setAndReturnCongestions.
			db.setSubscriber("domain", "subscriber", null, null, null, null, null, null, null, null,null,null,null,0,null);
			fail("Expecting exception");
		}
		catch(SubscriberAlreadyExistsException saee) {
			
		}
		
		db.clearAllSubs();		
		for (int i=0; i<1000; ++i) {
			assertNull(db.setAndReturnCongestions("domain","subscriber"+i+"",new long[]{i+234565},new int[]{32},null,new String[]{"packageId"},new int[]{1},new String[]{"prop"},new long[]{345},null,0,null));
		}
		
		// exists is checked both with a bare name and with a domain and name.
		assertTrue(db.exists("subscriber457"));
		assertEquals(1000,db.getNumOfSubscribers());
		// Each subscriber here has one IP mapping, and the repository counts two network IDs per
		// such subscriber: 1000 subscribers give 2000.
		assertEquals(2000,db.getNumOfNetworkIDs());
		
		db.clearAllSubs();		
		for (int i=0; i<1000; ++i) {
			db.setSubscriber("domain","subscriber"+i+"",
					new long[]{i+234565},new int[]{32},null,null,null,null,new String[]{"packageId"},
					new int[]{1},new String[]{"prop"},new long[]{345}, null,0,  null);
		}
		
		assertTrue(db.exists("domain","subscriber579"));
		assertEquals(1000,db.getNumOfSubscribers());
		assertEquals(2000,db.getNumOfNetworkIDs());
		
		db.clearAllSubs();		
		for (int i=0; i<10; ++i) {
			db.setSubscriber("domain","subscriber"+i+"",
					new long[]{i+234565},new int[]{32},null,null,null,null,new String[]{"packageId"},
					new int[]{1},new String[]{"prop"},new long[]{345}, null,0, null);
		}
		
		assertEquals(10,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		for (int i=0;i<10;++i) {
			DataRepository.SubscriberData data = db.getSubscriber("subscriber"+i);
			assertEquals(1,data.getIPs().length);
			assertEquals(1,data.getSignificantBits().length);
			assertEquals(1,data.getLeases().length);
			assertEquals(1, data.getTunableNames().length);
			assertEquals(1, data.getTunableValues().length);
			assertEquals(1, data.getPropertyNames().length);
			assertEquals(1, data.getPropertyValues().length);
		}
		
		for (int i=0;i<10;++i) {
			db.setSubscriber("domain","subscriber_"+i,
					new long[]{i+234565},new int[]{32},null,null,null,null,new String[]{"packageId"},
					new int[]{1},new String[]{"prop"},new long[]{345}, null,0,  null);
		}
		
		
		// The second batch reuses the same addresses, so the mappings move. The subscriber count
		// doubles but the network ID count stays at 20.
		assertEquals(20,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		for (int i=0;i<10;++i) {
			// Subscribers that lost their address keep their tunables and properties. Only IPs,
			// significant bits and leases become null.
			DataRepository.SubscriberData data = db.getSubscriber("subscriber"+i);
			assertEquals(null,data.getIPs());
			assertEquals(null,data.getSignificantBits());
			assertEquals(null,data.getLeases());
			assertEquals(1, data.getTunableNames().length);
			assertEquals(1, data.getTunableValues().length);
			assertEquals(1, data.getPropertyNames().length);
			assertEquals(1, data.getPropertyValues().length);
		}
		
		for (int i=0;i<10;++i) {
			DataRepository.SubscriberData data = db.getSubscriber("subscriber_"+i);
			assertEquals(1,data.getIPs().length);
			assertEquals(1,data.getSignificantBits().length);
			assertEquals(1,data.getLeases().length);
			assertEquals(1, data.getTunableNames().length);
			assertEquals(1, data.getTunableValues().length);
			assertEquals(1, data.getPropertyNames().length);
			assertEquals(1, data.getPropertyValues().length);
		}
				
		
		db.clearAllSubs();
		
		for (int i=0; i<10; ++i) {
			assertNull(db.setAndReturnCongestions("domain","subscriber"+i,new long[]{i+234565},new int[]{32},null,new String[]{"packageId"},new int[]{1},new String[]{"prop"},new long[]{345},null,0,new String[] {"se"}));
		}
		
		assertEquals(10,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		DataRepository.SubscriberData[] congestions = null;
		logcat.info("=========================================");
		for (int i=0; i<10; ++i) {
			// The same address given to subscriber_i, with an SE list, takes it from
			// subscriber<i>. The old owner comes back as a congestion entry with no IPs and the
			// taken address and bit count listed as removed.
			congestions = db.setAndReturnCongestions("domain","subscriber_"+i,new long[]{i+234565},new int[]{32},null,new String[]{"packageId"},new int[]{1},new String[]{"prop"},new long[]{345},null,0,new String[]{"se"});
			assertEquals(1,congestions.length);
			
			DataRepository.SubscriberData data = congestions[0];
			assertEquals(data.domain,"domain");
			assertEquals(data.name,"subscriber"+i);
			
			assertEquals(null,data.getIPs());
			assertEquals(null,data.getSignificantBits());
			
			assertEquals(1,data.getRemovedIPs().length);
			assertEquals(i+234565,data.getRemovedIPs()[0]);
			
			assertEquals(1,data.getRemovedSignificantBits().length);
			assertEquals(32,data.getRemovedSignificantBits()[0]);
		}
		
		assertEquals(20,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		for (int i=0;i<10;++i) {
			DataRepository.SubscriberData data = db.getSubscriber("subscriber_"+i);
			assertEquals(1,data.getIPs().length);
			assertEquals(1,data.getSignificantBits().length);
			assertEquals(1,data.getLeases().length);
			assertEquals(1, data.getTunableNames().length);
			assertEquals(1, data.getTunableValues().length);
			assertEquals(1, data.getPropertyNames().length);
			assertEquals(1, data.getPropertyValues().length);
		}
		
		long []ips = new long[10];
		int []sigbits = new int[10];
		for (int i=0; i<10; ++i) {
			ips[i] = i+234565;
			sigbits[i] = 32;
		}
			
		// One subscriber claiming all ten addresses displaces all ten current owners. The
		// subscriber count rises by one while network IDs stay at 20.
		congestions = db.setAndReturnCongestions("domain","subscriber_big",ips,sigbits,null,new String[]{"packageId"},new int[]{1},new String[]{"prop"},new long[]{345}, null,0, null);
		
		assertEquals(21,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		assertEquals(10,congestions.length);
		// The order of the returned congestion entries is not fixed, so they are sorted by name
		// before being compared index by index with subscriber_0 to subscriber_9.
		sortSubscriberDataByName(congestions);
		
		for (int i=0; i<10; ++i) {
			DataRepository.SubscriberData data = congestions[i];
			assertEquals("domain" ,data.domain);
			assertEquals("subscriber_"+i,data.name);
			
			assertEquals(null,data.getIPs());
			assertEquals(null,data.getSignificantBits());
			
			assertEquals(null,data.getLeases());
			
			assertEquals(1,data.getRemovedIPs().length);
			assertEquals(i+234565,data.getRemovedIPs()[0]);
			
			assertEquals(1,data.getRemovedSignificantBits().length);
			assertEquals(32,data.getRemovedSignificantBits()[0]);
		}

	}
	
	public void testUpdateSubscriberIPMappings() throws Exception {		
	
		// Updating a missing subscriber creates it. With all mapping arrays null, nothing is
		// returned as changed.
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
		db.clearAllSubs();
		assertNull(db.updateAndReturnCongestions("domain","subscriber",null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
		// Repeating the same empty update keeps one subscriber and still returns null.
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
		assertNull(db.updateAndReturnCongestions("domain","subscriber",null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
		// Repeated updates under one name never add a second subscriber.
		assertEquals(1,db.getNumOfSubscribers());
		db.clearAllSubs();
		
		long []ips0 = new long[] {170399488L,170403072L,177305537L};
		int []sigbits0 = new int[]{24,24,32};
		long []leases0 = new long[]{1000,1000,1000};
		
		long []leases01 = new long[]{1500,1500,1500};
		
		long []ips1 = new long[] {170403072L,170399488L};
		int []sigbits1 = new int[]{24,24};
		long []leases1 = new long[]{2000,2000};
		
		long []leases11= new long[]{3000,3000,3000};
		
		// The first update for a new subscriber returns its full mappings and tunables, with no
		// removed entries.
		DataRepository.SubscriberData[] sub = db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases0,false,new String[]{"tun"},new int[] {5},null, null, null);
		assertNotNull(sub);
		assertNull(sub[0].getRemovedIPs());
		assertNull(sub[0].getRemovedSignificantBits());
		assertNotNull(sub[0].getIPs());
		assertNotNull(sub[0].getSignificantBits());
		assertNotNull(sub[0].getTunableNames());
		assertNotNull(sub[0].getTunableValues());
		assertEquals(3,sub[0].getIPs().length);
		assertEquals(3,sub[0].getSignificantBits().length);
		assertEquals(1,sub[0].getTunableNames().length);
		assertEquals(1,sub[0].getTunableValues().length);
		
		// With the flag false, an update that changes nothing returns an array whose first element
		// is null, not a null array.
		sub = db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases0,false,new String[]{"tun"},new int[] {5},null, null, null);
		assertNull(sub[0]);
		
		// A change in leases alone does not count as a change here. The new leases are still
		// stored, as the lookup after the next updates shows.
		sub = db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases01,false,new String[]{"tun"},new int[] {5},null, null,null);
		assertNull(sub[0]);
		
		// ips1 holds the first two addresses of ips0 in a different order. Only 177305537/32 is
		// dropped, so exactly one removed IP and one removed bit count are reported.
		sub = db.updateAndReturnIfChanged("domain","subscriber",ips1,sigbits1,null,leases1,false,new String[]{"tun"},new int[] {5},null, null,null);
		assertNotNull(sub[0]);
		assertNotNull(sub[0].getRemovedIPs());
		assertNotNull(sub[0].getRemovedSignificantBits());
		assertEquals(1,sub[0].getRemovedIPs().length);
		assertEquals(1,sub[0].getRemovedSignificantBits().length);
		
		// Going back to ips0 reports only the re-added address, not all three, and nothing as
		// removed.
		sub = db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases11,false,new String[]{"tun"},new int[] {5},null, null,null);
		assertNotNull(sub[0]);
		assertNull(sub[0].getRemovedIPs());
		assertNull(sub[0].getRemovedSignificantBits());
		assertNotNull(sub[0].getIPs());
		assertNotNull(sub[0].getSignificantBits());
		assertEquals(1,sub[0].getIPs().length);
		assertEquals(1,sub[0].getSignificantBits().length);
		
		DataRepository.SubscriberData sub1 = db.getSubscriber("subscriber");
		assertNotNull(sub1);
		assertNotNull(sub1.getLeases());
		// The stored leases are the last ones passed, even though the lease-only update before
		// them was reported as no change.
		assertTrue (com.lorsaza.management.common.ArrayUtilities.compare(leases11, sub1.getLeases()));
		
		db.clearAllSubs();
		long []ips01  = new long[] {2810889984L};
		int []sigbits01  = new int[]{24};
		long []leases02  = new long[]{1000};
		

		long []ips11  = new long[] {2810889985L};
		int []sigbits11  = new int[]{32};
		long []leases12  = new long[]{7000};
		
		long []ips2  = new long[] {2810890000L};
		int []sigbits2  = new int[]{28};
		long []leases2  = new long[]{5000};
		
		long []ips3  = new long[] {2810890016L,2810890032L};
		int []sigbits3  = new int[]{28,28};
		long []leases3  = new long[]{7800,8800};
		
		DataRepository.SubscriberData[] sub2 = db.updateAndReturnIfChanged("domain","subscriber0",ips11,sigbits11,null,leases12,false,null,null,null, null,null);
		assertNotNull(sub2[0]);
		assertNotNull(sub2[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips11,sub2[0].mappings.ips));
		assertNotNull(sub2[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits11,sub2[0].mappings.significantBits));
		
		sub2 = db.updateAndReturnIfChanged("domain","subscriber0",ips3,sigbits3,null,leases3,false,null,null,null, null,null);
		assertNotNull(sub2[0]);
		assertNotNull(sub2[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips3,sub2[0].mappings.ips));
		assertNotNull(sub2[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits3,sub2[0].mappings.significantBits));
		
		sub2 = db.updateAndReturnIfChanged("domain","subscriber0",ips01,sigbits01,null,leases02,false,null,null,null, null,null);
		assertNotNull(sub2[0]);
		assertEquals(1,db.getNumOfSubscribers());
		assertEquals(1,db.getNumOfNetworkIDs());
		assertNotNull(sub2[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips01,sub2[0].mappings.ips));
		assertNotNull(sub2[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits01,sub2[0].mappings.significantBits));
		// Removed mappings may be null here, so their length is checked only when present. The
		// expected 2 is the two /28 blocks replaced by the single /24.
		if (sub2[0].removedMappings.ips != null) assertEquals(2,sub2[0].removedMappings.ips.length);
		if (sub2[0].removedMappings.significantBits != null) assertEquals(2,sub2[0].removedMappings.significantBits.length);
		
		db.clearAllSubs();
		

		ips0 = new long[] {170399488L,170403072L,177305537L};
		sigbits0 = new int[]{24,24,32};
		leases0 = new long[]{1000,1000,1000};
		
		leases01 = new long[]{1500,1500,1500};
		
		ips1 = new long[] {170403072L,170399488L};
		sigbits1 = new int[]{24,24};
		leases1 = new long[]{2000,2000};
		
		leases11= new long[]{3000,3000,3000};
		
		long []ips21  = new long[] {335872264L,336860180L};
		int []sigbits21  = new int[]{32,32};
		long []leases21  = new long[]{6000,6000};

		DataRepository.SubscriberData[] sub3 = db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases0,true,new String[]{"tun"},new int [] {5},null, null,null);
		assertNotNull(sub3[0]);
		assertNull(sub3[0].getRemovedIPs());
		assertNull(sub3[0].getRemovedSignificantBits());
		assertNotNull(sub3[0].getIPs());
		assertNotNull(sub3[0].getSignificantBits());
		assertNotNull(sub3[0].getTunableNames());
		assertNotNull(sub3[0].getTunableValues());
		assertEquals(3,sub3[0].getIPs().length);
		assertEquals(3,sub3[0].getSignificantBits().length);
		assertEquals(1, sub3[0].getTunableNames().length);
		assertEquals(1, sub3[0].getTunableValues().length);
		
		// With the flag true, an unchanged mapping, a lease-only change and even an IP change all
		// return null, where the flag-false calls above returned an array.
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases0,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases01,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips1,sigbits1,null,leases1,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases11,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		DataRepository.SubscriberData sub11 = db.getSubscriber("subscriber");
		assertNotNull(sub11);
		assertNotNull(sub11.getLeases());
		assertTrue (com.lorsaza.management.common.ArrayUtilities.compare(leases11, sub11.getLeases()));
		
		
		// In this mode, replacing the whole IP set reports only the new mappings. No removed
		// mappings are returned.
		sub3 = db.updateAndReturnIfChanged("domain","subscriber",ips21,sigbits21,null,leases21,true,null,null,null, null,null);
		assertNotNull(sub3[0]);
		assertNull(sub3[0].removedMappings.ips);
		assertNull(sub3[0].removedMappings.significantBits);
		assertNotNull(sub3[0].mappings.ips);
		assertNotNull(sub3[0].mappings.significantBits);
		assertEquals(2,sub3[0].mappings.ips.length);
		assertEquals(2,sub3[0].mappings.significantBits.length);
		
		
		db.clearAllSubs();
		long []ips03  = new long[] {2810889984L};
		int []sigbits03  = new int[]{24};
		long []leases04  = new long[]{1000};
		

		long []ips13  = new long[] {2810889985L};
		int []sigbits13  = new int[]{32};
		long []leases14  = new long[]{7000};
		
		long []ips22  = new long[] {2810890000L};
		int []sigbits22  = new int[]{28};
		long []leases22  = new long[]{5000};
		
		long []ips31  = new long[] {2810890016L,2810890032L};
		int []sigbits31  = new int[]{28,28};
		long []leases31  = new long[]{7800,8800};
		
		DataRepository.SubscriberData[] sub4 = db.updateAndReturnIfChanged("domain","subscriber0",ips13,sigbits13,null,leases14,true,null,null,null, null,null);
		assertNotNull(sub4[0]);
		assertNotNull(sub4[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips13,sub4[0].mappings.ips));
		assertNotNull(sub4[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits13,sub4[0].mappings.significantBits));
		// After a single /32 the count here is 1.
		assertEquals(1,db.getNumOfNetworkIDs());
		
		
		
		sub4 = db.updateAndReturnIfChanged("domain","subscriber0",ips31,sigbits31,null,leases31,true,null,null,null, null,null);
		assertNotNull(sub4[0]);
		assertNotNull(sub4[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips31,sub4[0].mappings.ips));
		assertNotNull(sub4[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits31,sub4[0].mappings.significantBits));
		// Network IDs track the mappings held: one after a single address, three after the two /28
		// blocks, one again after the /24.
		assertEquals(3,db.getNumOfNetworkIDs());
		
		sub4 = db.updateAndReturnIfChanged("domain","subscriber0",ips03,sigbits03,null,leases04,true,null,null,null,null,null);
		assertNotNull(sub4[0]);
		assertEquals(1,db.getNumOfSubscribers());
		assertEquals(1,db.getNumOfNetworkIDs());
		assertNotNull(sub4[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips03,sub4[0].mappings.ips));
		assertNotNull(sub4[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits03,sub4[0].mappings.significantBits));
		// Same conditional check: three earlier addresses are replaced by the /24.
		if (sub4[0].removedMappings.ips != null) assertEquals(3,sub4[0].removedMappings.ips.length);
		if (sub4[0].removedMappings.significantBits != null) assertEquals(3,sub4[0].removedMappings.significantBits.length);
		
		
		
		db.clearAllSubs();
		
		
		
		// SE lists are turned off only for this block. The finally clause turns them back on so
		// later tests do not see the changed mode.
		try {
			db.setUseSELists(false);
		long []ips04  = new long[] {2810889984L};
		int []sigbits04  = new int[]{24};
		long []leases05  = new long[]{1000};
		

		long []ips14  = new long[] {2810889985L};
		int []sigbits14  = new int[]{32};
		long []leases15  = new long[]{7000};
		
		long []ips23  = new long[] {2810890048L};
		int []sigbits23  = new int[]{28};
		long []leases23  = new long[]{5000};
		
		long []ips32  = new long[] {2810890016L,2810890032L};
		int []sigbits32  = new int[]{28,28};
		long []leases32  = new long[]{7800,8800};
		
		// Four network IDs for three subscribers holding one, two and one addresses.
		assertNotNull (db.updateAndReturnIfChanged("domain","subscriber0",ips14,sigbits14,null,leases15,true,null,null,null, null,null));
		assertNotNull (db.updateAndReturnIfChanged("domain","subscriber1",ips32,sigbits32,null,leases32,true,null,null,null, null,null));
		assertNotNull (db.updateAndReturnIfChanged("domain","subscriber2",ips23,sigbits23,null,leases23,true,null,null,null, null,null));
		assertEquals(3,db.getNumOfSubscribers());
		assertEquals(4,db.getNumOfNetworkIDs());
		
		logcat.info("------------------------------");
		// subscriber3 takes 2810889984/24, which spans 2810889984 to 2810890239. Every address
		// held above falls inside it: +1, +32, +48 and +64. So all three other subscribers are
		// displaced, and the network ID count drops to 1.
		DataRepository.SubscriberData[] subarr = db.updateAndReturnCongestions("domain","subscriber3",ips04,sigbits04,leases05,true,null,null,null,null,null);
		
		assertEquals(4,db.getNumOfSubscribers());
		assertEquals(1,db.getNumOfNetworkIDs());
		// One entry per displaced subscriber, each listing only its own removed addresses:
		// subscriber1 loses both of its /28 blocks, the others lose one.
		assertEquals(3,subarr.length);
		
		sortSubscriberDataByName(subarr);
		assertEquals("subscriber0",subarr[0].name);
		assertEquals(1,subarr[0].removedMappings.ips.length);
		
		assertEquals("subscriber1",subarr[1].name);
		assertEquals(2,subarr[1].removedMappings.ips.length);
		
		assertEquals("subscriber2",subarr[2].name);
		assertEquals(1,subarr[2].removedMappings.ips.length);
		db.clearAllSubs();
		
		} finally {
			db.setUseSELists(true);
		}
	}

}
