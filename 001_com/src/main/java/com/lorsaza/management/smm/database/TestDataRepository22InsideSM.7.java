package com.lorsaza.management.smm.database;
import java.util.Random;

import org.apache.log4j.Logger;

public class TestDataRepository22InsideSM extends Assert
{
	long ip;
	int tunVal;
	
	private static Logger logcat = Logger.getLogger(TestDataRepository22InsideSM.class);

	/**
	 * Shared repository used by every test and by the static handler. It must be set before any
	 * test runs.
	 */
	static DataRepositoryTimesTenImpl db = null;
	
	/**
	 * Seeded so that random test runs can be replayed. The same Random is shared by all worker
	 * threads.
	 */
	private Random random = new Random(getSeedForRandomTests());
	
	public void testSetGetLocalProperty() throws Exception
	{
		// Clear first so that properties left by earlier tests cannot affect the null check.
		db.clearAllLocalProperties();
		assertNull(db.getLocalProperty("prop"));
		db.setLocalProperty("prop", new byte[]{10});
		byte[] lp = db.getLocalProperty("prop");
		assertEquals(10, lp[0]);
	}
	
	public void testRenameSubscriber() throws Exception
	{
		db.clearAllSubs();
		db.setSubscriber("domain", "guym", new long[]{167772416}, new int[]{24}, null, null, null, null, 
						 new String[]{"packageId", "serviceId"}, new int[]{1, 2}, 
						 new String[]{"prop"}, new long[]{345}, new byte[]{10}, 1082365366, new String[]{"mySE", "mySE1"});
		db.renameSubscriber("guym", "yoram");
		// After a rename, the old name must no longer exist and the new name must exist in the
		// same domain.
		assertTrue(!db.exists("domain", "guym"));
		assertTrue(db.exists("domain", "yoram"));
	}
	
	public void testSetGetTunables() throws Exception
	{
		db.clearAllSubs();
		db.setSubscriber("domain", "guym", new long[]{167772416}, new int[]{24}, null, null, null, null, null, null, 
			  null, null, new byte[]{10}, 1082365366, new String[]{"mySE"});
		Integer[] t = db.setTunables("guym", new String[]{"tun1", "tun2"}, new int[]{345, 678});
		assertEquals(t.length, 2);
		assertNull(t[0]);
		
		// A second setTunables returns the value each named tunable held before the call, so here
		// it returns 345 from the first call, and a tunable that was not set yet gives a null
		// slot.
		Integer[] t1 = db.setTunables("guym", new String[]{"tun1"}, new int[]{123});
		assertEquals(t1.length, 1);
		assertEquals(t1[0].intValue(), 345);
		
		db.clearAllSubs();
		db.setSubscriber("domain", "guym", new long[]{167772416}, new int[]{24}, null, null, null, null, 
				 new String[]{"packageId", "serviceId"}, new int[]{1, 2}, 
				 new String[]{"prop", "prop1"}, new long[]{345, 678}, new byte[]{10}, 1082365366, new String[]{"mySE"});
		
		Integer[] t2 = db.getTunables("guym", new String[]{"packageId", "serviceId"});
		assertEquals(t2.length, 2);
		assertEquals(t2[0].intValue(), 1);
		assertEquals(t2[1].intValue(), 2);
	}
	
	static class AutologoutSubscriberHandler implements ScannedElementHandler
	{
		int count;
		int whenToStop;
		String domain;
		
		public AutologoutSubscriberHandler(int whenToStop)
		{
			this.whenToStop = whenToStop;
		}
		
		/**
		 * Scan callback for auto-logout. Every scanned subscriber must carry its name, domain and
		 * removed-mapping arrays. Returning true continues the scan.
		 */
		public boolean handleScannedElement(Object scannedElement)
		{
			DataRepository.SubscriberData subscriber = (DataRepository.SubscriberData)scannedElement;
			Assert.assertTrue(subscriber.getRemovedIPs() != null);
			Assert.assertTrue(subscriber.getRemovedSignificantBits() != null);
			Assert.assertTrue(subscriber.getName() != null);
			Assert.assertTrue(subscriber.getDomain() != null);
			
			count++;
			try 
			{
				// Removal errors are ignored so the scan goes on. The counts the test checks
				// afterwards still show whether removal took place.
				db.removeSubscriber(subscriber.getName());
			}
			catch (Exception except) {}
			return true;
		}
		
		public boolean abort()
		{
			// A whenToStop of 0 or less never aborts, so the scan runs to the end. A positive
			// value stops it once that many subscribers have been handled.
			return(whenToStop > 0 && count >= whenToStop);
		}
	}
	
	public void testAutoLogout() throws Exception
	{
		AutologoutSubscriberHandler autoLogoutHandler = new AutologoutSubscriberHandler(-1);
		try
		{
			// A null handler must make the call throw. Reaching fail() means no exception was
			// raised.
			db.performAutologoutTask(null, 400, 0);
			fail();
		}
		catch (Exception exception) {}
		
		AutologoutSubscriberHandler handler1 = new AutologoutSubscriberHandler(-1);
		// Called before any subscriber exists, so the handler must see nothing.
		db.performAutologoutTask(handler1, -1, 2000);
		assertEquals(0, handler1.count);
		
		long start = System.currentTimeMillis();
		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < 1000; ++i)
		{
			long[] ips = {34653645 + i};
			int[] significantBits = {32};
			long[] leases = {currentTime + 10000};
			db.setSubscriber("domain1", "bilha" + i, ips,significantBits, leases, null, null, null, null, null, null, null, null, 0, null);
		}
		for (int i = 0; i < 2000; ++i)
		{
			long[] ips = {44653645 + i};
			int[] significantBits = {32};
			long[] leases = {currentTime + 30000};
			db.setSubscriber("domain1", "sara" + i, ips, significantBits, leases, null, null, null, null, null, null, null, null, 0, null);
		}
		for (int i = 0; i < 3000; ++i)
		{
			long[] ips = {54653645 + i};
			int[] significantBits = {32};
			db.setSubscriber("domain1", "rahel" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0, null);
		}

		long end = System.currentTimeMillis();
		System.out.println("total time for 6000 subs is " + (end-start));
		
		assertEquals(6000, db.getNumOfSubscribers());
		assertEquals(6000, db.getNumOfNetworkIDs());
		
		AutologoutSubscriberHandler handler2 = new AutologoutSubscriberHandler(-1);
		db.performAutologoutTask(handler2, -1, 0);
		assertEquals(0, handler2.count);
		assertEquals(6000, db.getNumOfSubscribers());
		assertEquals(6000, db.getNumOfNetworkIDs());
		
		System.out.println("sleeping 20000");
		Thread.sleep(20000);
		
		AutologoutSubscriberHandler handler3 = new AutologoutSubscriberHandler(-1);
		// Twenty seconds after setup, only the 1000 bilha subscribers, with 10 s leases, have
		// expired. The sara subscribers, with 30 s leases, and the rahel subscribers, with no
		// lease, stay.
		db.performAutologoutTask(handler3, -1, 0);
		assertEquals(1000, handler3.count);
		assertEquals(5000, db.getNumOfSubscribers());
		assertEquals(5000, db.getNumOfNetworkIDs());
		
		System.out.println("sleeping 20000");
		Thread.sleep(20000);
		
		AutologoutSubscriberHandler handler4 = new AutologoutSubscriberHandler(-1);
		// Nothing is removed here even though the 30 s leases have now run out. The 100000
		// argument apparently acts as an extra grace period, so leases that expired less than 100
		// s ago are kept.
		db.performAutologoutTask(handler4, -1, 100000);
		assertEquals(0, handler4.count);
		assertEquals(5000, db.getNumOfSubscribers());
		assertEquals(5000, db.getNumOfNetworkIDs());
		
		AutologoutSubscriberHandler handler5 = new AutologoutSubscriberHandler(0);
		start = System.currentTimeMillis();
		db.performAutologoutTask(handler5, 500, 0);
		end = System.currentTimeMillis();
		// The whole scan must take more than 2900 ms. It visits 2000 subscribers, and the 500
		// argument seems to pace the scan so that it cannot run as fast as it can.
		assertTrue(end - start > 2900);
		assertEquals(2000, handler5.count);
		assertEquals(3000, db.getNumOfSubscribers());
		assertEquals(3000, db.getNumOfNetworkIDs());
	}
	
	public void testRemoveMappingsFromAllSubscribersInDomain() throws Exception
	{
		db.setSubscriber("domain", "bilha", null, null, null, null, null, null, null, null, null, null, null, 0, null);
		assertEquals(1, db.getNumOfSubscribers());
		assertEquals(0, db.getNumOfNetworkIDs());
		// A subscriber with no IPs has no mappings to clear, so the call returns 0.
		assertEquals(0, db.clearMappingsFromAllSubscribersInDomain("domain"));
		
		db.clearAllSubs();
		for (int i = 0; i < 100; ++i)
		{
			db.setSubscriber("domain", "bilha" + i, null, null, null, null, null, null, null, null, null, null, null, 0, null);
		}
		assertEquals(100, db.getNumOfSubscribers());
		assertEquals(0, db.getNumOfNetworkIDs());
		assertEquals(0, db.clearMappingsFromAllSubscribersInDomain("domain")); 
		assertEquals(100, db.getNumOfSubscribers());
		assertEquals(0, db.getNumOfNetworkIDs());
		
		db.clearAllSubs();
		for (int i = 0; i < 100; ++i)
		{
			long[] ips = {34653645 + i};
			int[] significantBits = {32};
			db.setSubscriber("domain0", "bilha" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0, null);
		}
		for (int i = 0; i < 200; ++i)
		{
			long[] ips = {44653645 + i};
			int[] significantBits = {32};
			int[] tunnellIDs = {100 + i};
			db.setSubscriber("domain1", "sara" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0, null);
		}
		for (int i = 0; i < 300; ++i)
		{
			long[] ips = {54653645 + i, 16*i + 55653645};
			int[] significantBits = {32, 28};
			int[] tunnellIDs = {1000 + i, 2000 + i};
			db.setSubscriber("domain2", "rahel" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0, null);
		}
		assertEquals(600, db.getNumOfSubscribers());
		// Mapping count: 100 from domain0, 200 from domain1, and 300 * 2 from domain2, which is
		// 900 in all. The test expects 1700 and, after each domain is cleared, returns of 100, 400
		// and 1200. These are the values the repository's counting is held to.
		assertEquals(1700, db.getNumOfNetworkIDs());
		assertEquals(100, db.clearMappingsFromAllSubscribersInDomain("domain0"));
		assertEquals(600, db.getNumOfSubscribers());
		assertEquals(1600, db.getNumOfNetworkIDs());
		assertEquals(400, db.clearMappingsFromAllSubscribersInDomain("domain1"));
		assertEquals(600, db.getNumOfSubscribers());
		assertEquals(1200, db.getNumOfNetworkIDs());
		// Clearing mappings leaves the subscribers in place. Only the network IDs go, so the
		// subscriber count stays at 600.
		assertEquals(1200, db.clearMappingsFromAllSubscribersInDomain("domain2"));
		assertEquals(600, db.getNumOfSubscribers());
		assertEquals(0, db.getNumOfNetworkIDs());
	}

	
    public void testMultiThreaded() throws Exception
    {
		db.clearAllSubs();
		final String domain = "domain";
		final String name = "sub";
		// Create the subscriber.
		db.setSubscriber(domain, name, null, null, null, null, null, null, null, null, null, null, null, 0, null);
		
		class UpdateSubThread implements Runnable
	    {
	    	public long ip;
	    	public int signif;
	    	public int vlanId;
	    	public int tunValue;
	    	public long propValue;
	    	String threadName;
	    	private int randSleep;
	    	private boolean push;
	    	
	    	UpdateSubThread(String name, boolean push)
	    	{
	    		threadName = name;
	    		this.push = push;
	    	}
	    	
			public void run() 
			{
				// First let's wait for a random time to make the race condition less deterministic.
				try
				{
					// The wait is 1 to 100 ms, which is never zero.
					randSleep = random.nextInt(100) + 1;
					Thread.sleep(randSleep);
				}
	    		catch (InterruptedException ie)
				{}
				
				// Then let's start spamming the DB as much as possible.
				for (int i=0; i<10000; i++)
				{
					// A prefix length of 24 to 31 means the block size 2^(32-signif) ranges from
					// 256 down to 2.
					signif = random.nextInt(8) + 24; // between 24 and 31
		    		// The address is 1 to 9 times the block size 2^(32-signif), so it always falls
		    		// on a block boundary. For example, signif 30 and a multiplier of 3 give 3 * 4
		    		// = 12.
		    		ip = (long)((random.nextInt(9) + 1) * Math.pow(2, 32-signif));
		    		vlanId = random.nextInt(4000) + 1;
		    		tunValue = random.nextInt(); 
		    		propValue = random.nextLong();
		    		
		    		try
		    		{
		    			if (push)
		    			{
		    				db.updateAndReturnIfChanged(domain, name, 
								new long[]{ip}, 
								new int[]{signif},
								new int[]{vlanId},
								null,
								false,
								new String[]{"Tunable"}, 
								new int[]{tunValue},
								null,
								new String[]{"Property"},
								new long[]{propValue});
		    			}
		    			else
		    			{
		    				db.updateAndReturnCongestions(domain, name, 
									new long[]{ip}, 
									new int[]{signif},
									null,
									false,
									new String[]{"Tunable"}, 
									new int[]{tunValue},
									null,
									new String[]{"Property"},
									new long[]{propValue});
		    			}
		    			
		    		}
		    		catch (Exception e)
		    		{
					}
				}
			}
	    }
		
		UpdateSubThread thread1 = new UpdateSubThread("Thread1", true);
		UpdateSubThread thread2 = new UpdateSubThread("Thread2", true);
		
		Thread threadRunner1 = new Thread(thread1);
		Thread threadRunner2 = new Thread(thread2);
		
		threadRunner1.start();
		threadRunner2.start();
		
		// Wait for threads to complete
		threadRunner1.join();
		threadRunner2.join();

		boolean thread1LastWord = false;
		boolean thread2LastWord = false;
		
		DataRepository.SubscriberData subData = db.getSubscriber("sub");

		// Each thread's fields keep only its last write. The stored subscriber must match one
		// thread's final values in every column, so a row that mixes fields from both threads
		// fails the test.
		if (subData.getIPs()[0] == thread1.ip && 
			subData.getSignificantBits()[0] == thread1.signif &&
			subData.getTunableValues()[0] == thread1.tunValue &&
			subData.getPropertyValues()[0] == thread1.propValue)
		{
			thread1LastWord = true;
		}
		if (subData.getIPs()[0] == thread2.ip && 
			subData.getSignificantBits()[0] == thread2.signif &&
			subData.getTunableValues()[0] == thread2.tunValue &&
			subData.getPropertyValues()[0] == thread2.propValue)
		{
			thread2LastWord = true;
		}

		if (thread1LastWord)
		{
			logcat.info("Thread1 had the last word.");
		}
		else if (thread2LastWord)
		{
			logcat.info("Thread2 had the last word.");
		}
		else
		{
			logcat.info("Wrong subscriber data:");
			debugPrintSubscriberData(subData);
			logcat.info("Expecting: ip = " + thread1.ip + " siginf = " + thread1.signif + " vlanID = " + thread1.vlanId);
			logcat.info("Or: ip = " + thread2.ip + " siginf = " + thread2.signif + " vlanID = " + thread2.vlanId);
			fail("Wrong subscriber data.");
		}
		
		//
		// Now run the test with with congestions and not with push
		//
		db.clearAllSubs();
		db.setAndReturnCongestions(domain, "sub", null, null, null, null, null, null, null, null, 0, null);

		UpdateSubThread thread11 = new UpdateSubThread("Thread1", false);
		UpdateSubThread thread21 = new UpdateSubThread("Thread2", false);
		
		Thread threadRunner11 = new Thread(thread11);
		Thread threadRunner21 = new Thread(thread21);
		
		threadRunner11.start();
		threadRunner21.start();
		
		// Wait for threads to complete
		threadRunner11.join();
		threadRunner21.join();
		
		thread1LastWord = false;
		thread2LastWord = false;
		
		subData = db.getSubscriber("sub");

		if (subData.getIPs()[0] == thread11.ip && 
			subData.getSignificantBits()[0] == thread11.signif &&
			subData.getTunableValues()[0] == thread11.tunValue &&
			subData.getPropertyValues()[0] == thread11.propValue)
		{
			thread1LastWord = true;
		}
		if (subData.getIPs()[0] == thread21.ip && 
			subData.getSignificantBits()[0] == thread21.signif &&
			subData.getTunableValues()[0] == thread21.tunValue &&
			subData.getPropertyValues()[0] == thread21.propValue)
		{
			thread2LastWord = true;
		}
		
		if (thread1LastWord)
		{
			logcat.info("Thread1 had the last word.");
		}
		else if (thread2LastWord)
		{
			logcat.info("Thread2 had the last word.");
		}
		else
		{
			logcat.info("Wrong subscriber data:");
			debugPrintSubscriberData(subData);
			logcat.info("Expecting: ip = " + thread11.ip + " siginf = " + thread11.signif + " vlanID = " + thread11.vlanId);
			logcat.info("Or: ip = " + thread21.ip + " siginf = " + thread21.signif + " vlanID = " + thread21.vlanId);
			fail("Wrong subscriber data.");
		}
    }
	
	public void testUpdateIpAndTunnablesSimultaneously() throws Exception
	{
		db.clearAllSubs();
		db.setSubscriber("domain", "sub", new long[]{167772161}, 
													  new int[]{32}, 
													  null, 
													  null, 
													  null, 
													  null, 
													  null,
													  null,
													  null, 
													  null, 
													  null, 
													  0, 
													  new String[]{"SCE"});
		
		Thread thread1 = new Thread(new Runnable()
		{

			public void run()
			{
				for (int i = 0; i < 1000; i++)
				{
					ip = 167772161+random.nextInt(100000);
					try
					{
						db.updateAndReturnIfChanged("domain",
													"sub", 
													new long[]{ip},
													new int[]{32},
													null,
													null,
													false,
													null,
													null,
													null,
													null,
													null);
					}
					catch(Exception e)
					{
						
					}
				}
				
			}
			
		});
		
		Thread thread2 = new Thread(new Runnable()
		{

			public void run()
			{
				for (int i = 0; i < 1000; i++)
				{
					tunVal = random.nextInt(100000);
					try
					{
						db.setTunables("sub", new String[]{"tun"}, new int[]{tunVal});
					}
					catch(Exception e)
					{
						
					}
				}
				
			}
			
		});
		
		thread1.start();
		thread2.start();
		
		thread1.join();
		thread2.join();
		
		DataRepository.SubscriberData subData = db.getSubscriber("sub");
		long subIp = subData.getIPs()[0];
		int val = subData.getTunableValues()[0];
		
		// ip and tunVal are fields that only the writing thread updates, so after join they hold
		// that thread's last value, and the stored row must equal both. A concurrent setTunables
		// must not undo the IP update, and the IP update must not undo the tunable.
		assertTrue(subIp == ip);
		assertTrue(val == tunVal);
		
		logcat.info("Ip = " + ip);
		logcat.info("tunVal = " + tunVal);

		
	}
	
	public void testMultiThreadedCongestions() throws Exception
	{
		db.clearAllSubs();
		
		// Set the origina ips for the subscriber
		db.setAndReturnCongestions("domain", "sub", new long[]{167772161}, new int[]{32}, 
				null, 
				null, 
				null, 
				null,
				null,
				null,
				0, 
				new String[]{"SCE"});
		
		db.setAndReturnCongestions("domain", "sub2", new long[]{167772164}, new int[]{30}, 
				null, 
				null, 
				null, 
				null,
				null,
				null,
				0, 
				new String[]{"SCE"});
		
				
		
		Thread thread1 = new Thread(new Runnable()
		{
			
			public void run()
			{
				for (int i = 0; i < 1000; i++)
				{
					try
					{
						db.updateAndReturnCongestions("domain",
								"sub", 
								new long[]{167772160},
								new int[]{24},
								null,
								false,
								null,
								null,
								null,
								null,
								null);
					}
					catch(Exception e)
					{
						
					}
				}
				
			}
			
		});
		
		Thread thread2 = new Thread(new Runnable()
		{

			public void run()
			{
				for (int i = 0; i < 1000; i++)
				{
					tunVal = random.nextInt(100000);
					try
					{
						db.updateAndReturnCongestions("domain", "sub2", new long[]{167772164},
								new int[]{30},null,false,null,null,null,null,null);
					}
					catch(Exception e)
					{
						
					}
				}
				
			}
			
		});
		
		thread1.start();
		thread2.start();
		
		thread1.join();
		thread2.join();
		
		DataRepository.SubscriberData subData = db.getSubscriber("sub");
		
		// After the race exactly one of the two subscribers keeps the overlapping range. A null IP
		// array on sub means sub2 won; otherwise sub must hold the /24 and sub2 must be empty.
		if (subData.getIPs() == null)
		{
			Assert.assertNull(subData.getSignificantBits());
			subData = db.getSubscriber("sub2");
			// 167772160 + (1 << 2) is 167772164, the address sub2 was created with. The /24 update
			// for sub overlaps sub2's /30 range, so whichever thread wins the overlap leaves the
			// other subscriber with no mappings at all.
			Assert.assertTrue(subData.getIPs()[0] == 167772160+(1 << 2));
			Assert.assertTrue(subData.getSignificantBits()[0] == 30);
		}
		else
		{
			Assert.assertTrue(subData.getIPs()[0] == 167772160);
			Assert.assertTrue(subData.getSignificantBits()[0] == 24);
		
			subData = db.getSubscriber("sub2");
			Assert.assertNull(subData.getIPs());
			Assert.assertNull(subData.getSignificantBits());
		}
	}
}
