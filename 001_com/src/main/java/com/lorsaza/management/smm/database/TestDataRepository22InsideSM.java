/*
 * Drives a shared subscriber repository, kept in the static db field, through creation, renaming,
 * lookup, paging, IP-range mapping and congestion, tunables, properties, SE lists, state, domains
 * and scan tasks, and checks each result with JUnit assertions. runTests uses reflection to find
 * every public method whose name starts with "test" and passes each one to runSingleTest. That
 * method empties the repository and turns IP-range support on before the call, then empties it and
 * turns the support off afterwards, so no test inherits another's data. A failure is stored in a
 * TreeMap under the method's name, and the run carries on. Helpers named "tst..." are never
 * discovered and run only from the tests that call them, several after setting the static
 * congesteByIP flag they read. The constructor has to run first, because it is the only place db
 * is assigned.
 */
package com.lorsaza.management.smm.database;
import junit.framework.Assert;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import org.apache.log4j.Logger;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import java.util.HashMap;
import com.lorsaza.management.smm.database.DataRepository.SubscriberData;
import java.util.Random;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * Extends the JUnit 3 Assert class so the static assertions can be called unqualified. It does not
 * extend TestCase, so the way in is runTests, not a JUnit runner.
 */
public class TestDataRepository22InsideSM extends Assert
{
	private static Logger logcat = Logger.getLogger(TestDataRepository22InsideSM.class);
    /**
     * Static and shared by every instance and by the static nested handlers, which call it
     * directly. Each construction overwrites it, so the most recently built instance decides which
     * repository all tests use. Package-level members of the implementation, such as
     * supportIPRanges, conPool and the max...Length limits, are read and written directly through
     * it.
     */
    static DataRepositoryTimesTenImpl db;
	
	/**
	 * Seeded once per instance from getSeedForRandomTests, which logs the seed. The worker threads
	 * in the concurrent tests all draw from this one generator, so the values each thread sees
	 * depend on how the threads interleave.
	 */
	private Random random = new Random(getSeedForRandomTests());
	
	/**
	 * Local properties are kept apart from subscriber properties. After clearAllLocalProperties an
	 * unknown key reads back as null, and a stored one-byte value returns with the same first
	 * byte.
	 */
	public void testSetGetLocalProperty() throws Exception
	{
		db.clearAllLocalProperties();
		assertNull(db.getLocalProperty("prop"));
		db.setLocalProperty("prop", new byte[]{10});
		byte[] lp = db.getLocalProperty("prop");
		assertEquals(10, lp[0]);
	}
	
	public void testRenameSubscriber() throws Exception
	{
		db.clearAllSubs();
		// As the calls in this class use them, the fifteen arguments are: domain, name, range
		// start addresses, significant-bit counts, leases, three further slots left null here,
		// tunable names and values, property names and values, state bytes, state timestamp and SE
		// list.
		db.setSubscriber("domain", "guym", new long[]{167772416}, new int[]{24}, null, null, null, null, 
						 new String[]{"packageId", "serviceId"}, new int[]{1, 2}, 
						 new String[]{"prop"}, new long[]{345}, new byte[]{10}, 1082365366, new String[]{"mySE", "mySE1"});
		// After the rename the old name must be unknown in the domain and the new name present
		// there, so renaming keeps the domain.
		db.renameSubscriber("guym", "yoram");
		assertTrue(!db.exists("domain", "guym"));
		assertTrue(db.exists("domain", "yoram"));
	}
	
	public void testSetGetTunables() throws Exception
	{
		db.clearAllSubs();
		db.setSubscriber("domain", "guym", new long[]{167772416}, new int[]{24}, null, null, null, null, null, null, 
			  null, null, new byte[]{10}, 1082365366, new String[]{"mySE"});
		// setTunables returns the previous value of each named tunable, with null where none was
		// set. On a subscriber created without tunables, both entries of the first result are
		// null.
		Integer[] t = db.setTunables("guym", new String[]{"tun1", "tun2"}, new int[]{345, 678});
		assertEquals(t.length, 2);
		assertNull(t[0]);
		
		// tun1 held 345 from the previous call, so replacing it with 123 returns [345], one entry
		// per requested name.
		Integer[] t1 = db.setTunables("guym", new String[]{"tun1"}, new int[]{123});
		assertEquals(t1.length, 1);
		assertEquals(t1[0].intValue(), 345);
		
		db.clearAllSubs();
		db.setSubscriber("domain", "guym", new long[]{167772416}, new int[]{24}, null, null, null, null, 
				 new String[]{"packageId", "serviceId"}, new int[]{1, 2}, 
				 new String[]{"prop", "prop1"}, new long[]{345, 678}, new byte[]{10}, 1082365366, new String[]{"mySE"});
		
		// getTunables answers in request order: packageId then serviceId gives [1, 2]. The
		// property names given to setSubscriber are a separate set and do not appear here.
		Integer[] t2 = db.getTunables("guym", new String[]{"packageId", "serviceId"});
		assertEquals(t2.length, 2);
		assertEquals(t2[0].intValue(), 1);
		assertEquals(t2[1].intValue(), 2);
	}
	
	/**
	 * Scan callback for testAutoLogout. Each element it receives must be a SubscriberData with a
	 * name, a domain and non-null removed-mapping arrays. It counts the element and then removes
	 * that subscriber from db. Any removal failure is swallowed, so an exception never escapes
	 * into the task and the count still reflects every element handed over.
	 */
	static class AutologoutSubscriberHandler implements ScannedElementHandler
	{
		/**
		 * Incremented before the removal is attempted, so it counts elements received, not
		 * successful removals.
		 */
		int count;
		/**
		 * Element limit read by abort. Zero or a negative value means never abort, because abort
		 * also requires whenToStop > 0.
		 */
		int whenToStop;
		String domain;
		
		public AutologoutSubscriberHandler(int whenToStop)
		{
			this.whenToStop = whenToStop;
		}
		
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
				db.removeSubscriber(subscriber.getName());
			}
			catch (Exception except) {}
			// Returns true for every element; this handler signals a stop only through abort.
			return true;
		}
		
		public boolean abort()
		{
			// Example: with whenToStop 5, abort stays false while count is 0 to 4 and turns true
			// once the fifth element has been counted.
			return(whenToStop > 0 && count >= whenToStop);
		}
	}

    /**
     * Sorts subscriber data by subscriber name.
     */
    private static void sortSubscriberDataByName(DataRepository.SubscriberData[] congestions) {
        // A raw Comparator that compares the name field with String.compareTo, so the order is
        // lexicographic: "subscriber_10" would sort before "subscriber_2". The callers here sort
        // names whose suffixes differ in one character only. A null name throws
        // NullPointerException.
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                DataRepository.SubscriberData d1 = (DataRepository.SubscriberData) o1;
                DataRepository.SubscriberData d2 = (DataRepository.SubscriberData) o2;
                return d1.name.compareTo(d2.name);
            }
        };

        // Arrays.sort on objects sorts in place and is stable, so the caller's array itself is
        // reordered.
        Arrays.sort(congestions, comp);
    }


    private static final void debugPrintSubscriberData(DataRepository.SubscriberData sub) {
        logcat.info("name=" + sub.name);
        logcat.info("domain=" + sub.domain);
        // A null state is logged with size 0, so a missing state and an empty one look the same in
        // the log.
        logcat.info("state-size=" + (sub.state != null ? sub.state.length : 0));
        logcat.info("state-ts=" + sub.stateTimestamp);
    }


    private long getSeedForRandomTests() {
        // Math.random() lies in [0, 1), so the seed lies in [0, Long.MAX_VALUE) and is never
        // negative. The cast truncates toward zero.
        long randomSeed = (long) (Math.random() * Long.MAX_VALUE);
        // A Random built with the logged seed produces the same sequence again, which lets
        // single-threaded draws from a failing run be recreated.
        logcat.info("randomly created seed=" + new Long(randomSeed));
        return randomSeed;
    }


    /**
     * Wrap exception here to allow printing out list of exceptions at the end without breaking the testing flow.
     */
    private void runSingleTest(Method method, TreeMap exceptionsMap) {
        try {
            // Clearing before the call and again in the finally block means each test starts
            // empty, whatever the previous test left behind and whether or not it failed.
            db.clearAllSubs();
            // IP-range support is on only while a test body runs; the finally block switches it
            // back off.
            db.supportIPRanges = true;
            // Method.invoke wraps whatever the test throws, including JUnit's AssertionFailedError
            // (an Error), in InvocationTargetException. That is why catching Exception is enough
            // to record assertion failures as well as exceptions.
            method.invoke(this, (Object[]) null);
        } catch (Exception except) {
            // fillInStackTrace replaces the wrapper's stack trace with the current one. The
            // throwable the test raised stays available as the wrapper's cause.
            except.fillInStackTrace();
            // Keyed by method name, so the map iterates in name order. A second method with the
            // same name would replace the first entry.
            exceptionsMap.put(method.getName(), except);
            logcat.error(except, except);
        } finally {
            db.clearAllSubs();
            db.supportIPRanges = false;
        }
    }


    /**
     * Runs every public test method, collecting the exceptions by method name
     * instead of stopping at the first failure.
     */
    public TreeMap runTests() {
        // Counts only the methods that are run, starting at 1, so the start and end log lines of
        // one test share a number.
        int testIndex = 1;
        TreeMap exceptionsMap = new TreeMap();
        // getMethods returns public methods, inherited ones included, in no order the Java
        // specification defines. A test therefore must not rely on running after another one,
        // which is why runSingleTest isolates each of them.
        Method[] methods = this.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            String methodName = methods[i].getName();
            // Only names beginning with "test" run. The "tst..." helpers and the check and create
            // helpers reach the repository only through the tests that call them. A public
            // "test..." method that took parameters would make invoke throw
            // IllegalArgumentException, which runSingleTest records as that test's failure.
            if (methodName.startsWith("test")) {
                logcat.info("startTest (" + testIndex + "): " + methodName);
                runSingleTest(methods[i], exceptionsMap);
                logcat.info("endTest (" + testIndex + "): " + methodName);
                testIndex++;
            }
        }
        logcat.info("finished database regression");
        // An empty map means every discovered test passed.
        return exceptionsMap;
    }
	
	public void testAutoLogout() throws Exception
	{
		// Built with whenToStop -1, so it never aborts; it exists only to be passed to the call
		// that must be rejected.
		AutologoutSubscriberHandler autoLogoutHandler = new AutologoutSubscriberHandler(-1);
		try
		{
			// A null handler must be rejected. fail() throws an Error, which this catch
			// (Exception) does not take, so the test still fails if the call returns normally.
			db.performAutologoutTask(null, 400, 0);
			fail();
		}
		catch (Exception exception) {}
		
		AutologoutSubscriberHandler handler1 = new AutologoutSubscriberHandler(-1);
		// On an empty repository nothing can be handed over, whatever the arguments.
		db.performAutologoutTask(handler1, -1, 2000);
		assertEquals(0, handler1.count);
		
		long start = System.currentTimeMillis();
		// Taken once, so every lease below is measured from the same instant rather than drifting
		// as the inserts proceed.
		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < 1000; ++i)
		{
			long[] ips = {34653645 + i};
			int[] significantBits = {32};
			// The first group's leases end 10 s after the inserts begin.
			long[] leases = {currentTime + 10000};
			db.setSubscriber("domain1", "bilha" + i, ips,significantBits, leases, null, null, null, null, null, null, null, null, 0, null);
		}
		for (int i = 0; i < 2000; ++i)
		{
			long[] ips = {44653645 + i};
			int[] significantBits = {32};
			// The second group's leases end 30 s after the inserts begin.
			long[] leases = {currentTime + 30000};
			db.setSubscriber("domain1", "sara" + i, ips, significantBits, leases, null, null, null, null, null, null, null, null, 0, null);
		}
		for (int i = 0; i < 3000; ++i)
		{
			long[] ips = {54653645 + i};
			int[] significantBits = {32};
			// The third group gets no leases, and the counts below never include it.
			db.setSubscriber("domain1", "rahel" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0, null);
		}

		long end = System.currentTimeMillis();
		System.out.println("total time for 6000 subs is " + (end-start));
		
		// Each of the 6000 subscribers has one distinct /32, giving 6000 network IDs.
		assertEquals(6000, db.getNumOfSubscribers());
		assertEquals(6000, db.getNumOfNetworkIDs());
		
		AutologoutSubscriberHandler handler2 = new AutologoutSubscriberHandler(-1);
		// Run straight after the inserts, before any lease has passed, so nothing is handed over
		// and both totals stay at 6000.
		db.performAutologoutTask(handler2, -1, 0);
		assertEquals(0, handler2.count);
		assertEquals(6000, db.getNumOfSubscribers());
		assertEquals(6000, db.getNumOfNetworkIDs());
		
		System.out.println("sleeping 20000");
		// After 20 s the first group's 10 s leases have passed but the second group's 30 s leases
		// have not.
		Thread.sleep(20000);
		
		AutologoutSubscriberHandler handler3 = new AutologoutSubscriberHandler(-1);
		db.performAutologoutTask(handler3, -1, 0);
		// Exactly the 1000 subscribers of the first group are handed over, and the handler removes
		// each one, taking both totals from 6000 to 5000.
		assertEquals(1000, handler3.count);
		assertEquals(5000, db.getNumOfSubscribers());
		assertEquals(5000, db.getNumOfNetworkIDs());
		
		System.out.println("sleeping 20000");
		// About 40 s in, the second group's leases expired roughly 10 s ago.
		Thread.sleep(20000);
		
		AutologoutSubscriberHandler handler4 = new AutologoutSubscriberHandler(-1);
		// With 100000 as the third argument the test expects nothing to be handed over, although
		// the same subscribers' leases have already passed. The earlier calls with 0 did hand over
		// expired subscribers.
		db.performAutologoutTask(handler4, -1, 100000);
		assertEquals(0, handler4.count);
		assertEquals(5000, db.getNumOfSubscribers());
		assertEquals(5000, db.getNumOfNetworkIDs());
		
		// whenToStop 0 never aborts, since abort needs a positive limit.
		AutologoutSubscriberHandler handler5 = new AutologoutSubscriberHandler(0);
		start = System.currentTimeMillis();
		// The test expects 500 as the second argument to stretch the hand-over of the 2000 expired
		// subscribers beyond 2900 ms. The calls with -1 carry no timing check.
		db.performAutologoutTask(handler5, 500, 0);
		end = System.currentTimeMillis();
		assertTrue(end - start > 2900);
		assertEquals(2000, handler5.count);
		// 5000 minus the 2000 handed over leaves 3000: only the group without leases remains.
		assertEquals(3000, db.getNumOfSubscribers());
		assertEquals(3000, db.getNumOfNetworkIDs());
	}
	
	public void testRemoveMappingsFromAllSubscribersInDomain() throws Exception
	{
		// A subscriber with no IPs adds no network IDs, and clearing mappings in its domain
		// reports 0.
		db.setSubscriber("domain", "bilha", null, null, null, null, null, null, null, null, null, null, null, 0, null);
		assertEquals(1, db.getNumOfSubscribers());
		assertEquals(0, db.getNumOfNetworkIDs());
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
			// Consecutive start addresses, one /32 each, so no two subscribers share an address.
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
			// Each subscriber of the third group gets a /32 and a /28. The /28 starts are 16
			// apart, one /28 block's worth of addresses, for successive i.
			long[] ips = {54653645 + i, 16*i + 55653645};
			int[] significantBits = {32, 28};
			int[] tunnellIDs = {1000 + i, 2000 + i};
			db.setSubscriber("domain2", "rahel" + i, ips, significantBits, null, null, null, null, null, null, null, null, null, 0, null);
		}
		assertEquals(600, db.getNumOfSubscribers());
		// Three groups: 100 subscribers in domain0, 200 in domain1 and 300 in domain2.
		assertEquals(1700, db.getNumOfNetworkIDs());
		// Each returned count equals the drop in getNumOfNetworkIDs that follows: 1700 - 100 =
		// 1600, 1600 - 400 = 1200, 1200 - 1200 = 0. All 600 subscribers stay.
		assertEquals(100, db.clearMappingsFromAllSubscribersInDomain("domain0"));
		assertEquals(600, db.getNumOfSubscribers());
		assertEquals(1600, db.getNumOfNetworkIDs());
		assertEquals(400, db.clearMappingsFromAllSubscribersInDomain("domain1"));
		assertEquals(600, db.getNumOfSubscribers());
		assertEquals(1200, db.getNumOfNetworkIDs());
		assertEquals(1200, db.clearMappingsFromAllSubscribersInDomain("domain2"));
		assertEquals(600, db.getNumOfSubscribers());
		assertEquals(0, db.getNumOfNetworkIDs());
	}

	
    /**
     * Two threads each send 10000 random updates to one subscriber. Afterwards the stored IP,
     * prefix length, tunable and property must all equal the last values one of the threads wrote,
     * which shows that an update lands as a whole and is not mixed field by field from two
     * writers.
     */
    public void testMultiThreaded() throws Exception
    {
		db.clearAllSubs();
		final String domain = "domain";
		final String name = "sub";
		// Create the subscriber.
		db.setSubscriber(domain, name, null, null, null, null, null, null, null, null, null, null, null, 0, null);
		
		// Its fields are public so the test thread can read, after join, the last values each
		// worker generated.
		class UpdateSubThread implements Runnable
	    {
	    	public long ip;
	    	public int signif;
	    	public int vlanId;
	    	public int tunValue;
	    	public long propValue;
	    	String threadName;
	    	/**
	    	 * A start delay of 1 to 100 ms, chosen separately for each worker.
	    	 */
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
					// nextInt(100) yields 0 to 99, so the delay is 1 to 100 ms.
					randSleep = random.nextInt(100) + 1;
					Thread.sleep(randSleep);
				}
	    		catch (InterruptedException ie)
				{}
				
				// Then let's start spamming the DB as much as possible.
				for (int i=0; i<10000; i++)
				{
					signif = random.nextInt(8) + 24; // between 24 and 31
		    		// The address is one to nine whole blocks of 2^(32 - signif) addresses, so it
		    		// is aligned to its own prefix. Example: signif 28 and a draw of 2 give (2 +
		    		// 1) × 16 = 48. Math.pow returns a double, but these products are small and
		    		// convert to long exactly.
		    		ip = (long)((random.nextInt(9) + 1) * Math.pow(2, 32-signif));
		    		// vlanId ranges from 1 to 4000. It goes only to the push variant and is logged
		    		// on failure but never compared.
		    		vlanId = random.nextInt(4000) + 1;
		    		// Tunable and property values cover the whole int and long ranges.
		    		tunValue = random.nextInt(); 
		    		propValue = random.nextLong();
		    		
		    		try
		    		{
		    			// The push variant calls updateAndReturnIfChanged, which takes an extra
		    			// int array in its fifth position, here vlanId. The other variant calls
		    			// updateAndReturnCongestions, which has no such slot. Both pass false for
		    			// the additive flag, so each call replaces the mapping instead of adding
		    			// to it.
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
		
		// Both workers start with push set to true, so the first half tests only
		// updateAndReturnIfChanged.
		UpdateSubThread thread1 = new UpdateSubThread("Thread1", true);
		UpdateSubThread thread2 = new UpdateSubThread("Thread2", true);
		
		Thread threadRunner1 = new Thread(thread1);
		Thread threadRunner2 = new Thread(thread2);
		
		threadRunner1.start();
		threadRunner2.start();
		
		// Wait for threads to complete
		threadRunner1.join();
		// join orders the workers' writes before the reads below, so the test sees each worker's
		// final field values.
		threadRunner2.join();

		boolean thread1LastWord = false;
		boolean thread2LastWord = false;
		
		DataRepository.SubscriberData subData = db.getSubscriber("sub");

		// Only the first element of each array is compared; every update writes exactly one IP,
		// one tunable and one property.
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

		// If both workers happened to produce identical final values, both flags are set and the
		// first worker is reported.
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
		// As used in this class, the twelve arguments are: domain, name, range starts,
		// significant-bit counts, leases, tunable names and values, property names and values,
		// state bytes, state timestamp and SE list.
		db.setAndReturnCongestions(domain, "sub", null, null, null, null, null, null, null, null, 0, null);

		// The same check repeated with push false, so these workers use
		// updateAndReturnCongestions.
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
		
		// Read after both joins, as in the first half.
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
		// One thread moves the subscriber's single /32 through up to 1000 random addresses while
		// another rewrites tunable "tun" 1000 times. Neither kind of write may undo the other.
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
					// Writes the outer field ip, not a local, so the test can compare the last
					// address chosen. The range is 167772161 to 167772161 + 99999.
					ip = 167772161+random.nextInt(100000);
					try
					{
						// As used in this class, the twelve arguments are: domain, name, range
						// starts, significant-bit counts, an extra int array, leases, additive
						// flag, tunable names and values, a boolean array paired with the
						// tunables, and property names and values.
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
					// Writes the outer field tunVal, which is compared after join.
					tunVal = random.nextInt(100000);
					try
					{
						// setTunables changes the tunable without sending the IP arrays, so it
						// races with the IP updates from the other thread.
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
		
		// The joins make the final values of the fields ip and tunVal visible here.
		thread1.join();
		thread2.join();
		
		DataRepository.SubscriberData subData = db.getSubscriber("sub");
		long subIp = subData.getIPs()[0];
		int val = subData.getTunableValues()[0];
		
		// The stored address must be the last one the first thread chose, and the tunable the last
		// value the second chose.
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
		
		// sub2 starts at 167772164 with a /30, covering 167772164 to 167772167.
		db.setAndReturnCongestions("domain", "sub2", new long[]{167772164}, new int[]{30}, 
				null, 
				null, 
				null, 
				null,
				null,
				null,
				0, 
				new String[]{"SCE"});
		
				
		
		// Thread one repeatedly maps sub to 167772160/24, which spans 167772160 to 167772415. That
		// range includes sub's own 167772161 and all of sub2's /30.
		Thread thread1 = new Thread(new Runnable()
		{
			
			public void run()
			{
				for (int i = 0; i < 1000; i++)
				{
					try
					{
						// As used in this class, the eleven arguments are: domain, name, range
						// starts, significant-bit counts, leases, additive flag, tunable names and
						// values, a boolean array paired with the tunables, and property names and
						// values.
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
		
		// Thread two keeps retaking 167772164/30 for sub2, so whichever thread's call came last
		// owns the overlapping addresses.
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
		
		// sub2 won the last round: sub has no mappings left, and sub2 is back on its /30.
		if (subData.getIPs() == null)
		{
			Assert.assertNull(subData.getSignificantBits());
			subData = db.getSubscriber("sub2");
			// 167772160 + (1 << 2) = 167772164, sub2's original start.
			Assert.assertTrue(subData.getIPs()[0] == 167772160+(1 << 2));
			Assert.assertTrue(subData.getSignificantBits()[0] == 30);
		}
		else
		{
			// sub won the last round: it holds the /24, and sub2 is left with no mappings.
			Assert.assertTrue(subData.getIPs()[0] == 167772160);
			Assert.assertTrue(subData.getSignificantBits()[0] == 24);
		
			subData = db.getSubscriber("sub2");
			Assert.assertNull(subData.getIPs());
			Assert.assertNull(subData.getSignificantBits());
		}
	}

    public void testDeleteMapping() throws Exception {
        db.clearAllSubs();
        // The tunable packageId is set here, yet the result of deleteMappings is expected to list
        // no tunables.
        db.setSubscriber("domain", "guym",
                new long[]{167772416L}, // 10.0.1.0
                new int[]{24},
                null, null, null, null,
                new String[]{"packageId"}, new int[]{1},
                new String[]{"prop"},
                new long[]{345},
                new byte[]{10},
                1082365366, new String[]{"mySE"});
         // set mapping and delete mapping with domain and host given
        SubscriberData sub1 =
            db.deleteMappings("domain", "guym",new long[]{167772416L}, new int[]{24});
        // deleteMappings returns a snapshot in which the deleted mapping appears among the removed
        // IPs and prefixes. The current IPs and tunables are null, and the domain is filled in.
        assertNotNull(sub1);
        assertNotNull(sub1.getDomain());
        assertNull(sub1.getTunableNames());
        assertNull(sub1.getTunableValues());
        assertNull(sub1.getIPs());
        assertNull(sub1.getSignificantBits());
        assertNotNull(sub1.getRemovedIPs());
        assertNotNull(sub1.getRemovedSignificantBits());

        // set mapping and delete mapping with domain null , host not null
        db.clearAllSubs();
        // Same check with a null domain, so only the name and the mapping identify the subscriber.
        db.setSubscriber("domain", "guym",
            new long[]{167772416L},
            new int[]{24},
            null, null, null, null,
            new String[]{"packageId"}, new int[]{1},
            new String[]{"prop"},
            new long[]{345},
            new byte[]{10},
            1082365366, new String[]{"mySE"});

            SubscriberData sub11 =
        db.deleteMappings(null, "guym",new long[]{167772416L}, new int[]{24});
        assertNotNull(sub11);
        assertNotNull(sub11.getDomain());
        assertNull(sub11.getTunableNames());
        assertNull(sub11.getTunableValues());
        assertNull(sub11.getIPs());
        assertNull(sub11.getSignificantBits());
        assertNotNull(sub11.getRemovedIPs());
        assertNotNull(sub11.getRemovedSignificantBits());


        // set mapping and delete mapping with domain not null , host null
        db.clearAllSubs();
        // Same check with a null name, so only the domain and the mapping identify the subscriber.
        db.setSubscriber("domain", "guym",
            new long[]{167772416L},
            new int[]{24},
            null, null, null, null,
            new String[]{"packageId"}, new int[]{1},
            new String[]{"prop"},
            new long[]{345},
            new byte[]{10},
            1082365366, new String[]{"mySE"});

            SubscriberData sub12 =
        db.deleteMappings("domain", null,new long[]{167772416L}, new int[]{24});
        assertNotNull(sub12);
        assertNotNull(sub12.getDomain());
        assertNull(sub12.getTunableNames());
        assertNull(sub12.getTunableValues());
        assertNull(sub12.getIPs());
        assertNull(sub12.getSignificantBits());
        assertNotNull(sub12.getRemovedIPs());
        assertNotNull(sub12.getRemovedSignificantBits());

    }



    public void testDeleteMappingAndGetSeList() throws Exception {

        String se1, se2, se3;

        se1 = "mySE";
        se2 = "mySE1";
        se3 = "mySE2";
        //with domain and host given
        db.clearAllSubs();
        // Three SE names are stored so the returned list length can be checked.
        db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
        SubscriberData sub1 =
            db.deleteMappingsAndGetSEList("domain", "guym",new long[]{167772416L}, new int[]{24});
        // Beyond what deleteMappings returns, this variant also returns the subscriber's SE list,
        // here all three names.
        assertNotNull(sub1);
        assertNotNull(sub1.getDomain());
        assertNull(sub1.getTunableNames());
        assertNull(sub1.getTunableValues());
        assertNull(sub1.getIPs());
        assertNull(sub1.getSignificantBits());
        assertNotNull(sub1.getRemovedIPs());
        assertNotNull(sub1.getRemovedSignificantBits());
        assertEquals(sub1.getSEList().length,3);

        //with domain and host given
        db.clearAllSubs();
         db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
       SubscriberData sub11 =
           db.deleteMappingsAndGetSEList("domain", "guym",new long[]{167772416L}, new int[]{24});
       assertNotNull(sub11);
       assertNotNull(sub11.getDomain());
       assertNull(sub11.getTunableNames());
       assertNull(sub11.getTunableValues());
       assertNull(sub11.getIPs());
       assertNull(sub11.getSignificantBits());
       assertNotNull(sub11.getRemovedIPs());
       assertNotNull(sub11.getRemovedSignificantBits());
       assertEquals(sub11.getSEList().length,3);

        //with domain and host given
        db.clearAllSubs();
         db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
         SubscriberData sub12 =
           db.deleteMappingsAndGetSEList("domain", "guym",new long[]{167772416L}, new int[]{24});
       assertNotNull(sub12);
       assertNotNull(sub12.getDomain());
       assertNull(sub12.getTunableNames());
       assertNull(sub12.getTunableValues());
       assertNull(sub12.getIPs());
       assertNull(sub12.getSignificantBits());
       assertNotNull(sub12.getRemovedIPs());
       assertNotNull(sub12.getRemovedSignificantBits());
       assertEquals(sub12.getSEList().length,3);

        //with domain and host given, no IPs
        db.clearAllSubs();
         // The next call passes no IPs or prefixes. The test still expects non-null removed arrays
         // and the full SE list.
         db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
         SubscriberData sub13 =
           db.deleteMappingsAndGetSEList("domain", "guym",null, null);
       assertNotNull(sub13);
       assertNotNull(sub13.getDomain());
       assertNull(sub13.getTunableNames());
       assertNull(sub13.getTunableValues());
       assertNull(sub13.getIPs());
       assertNull(sub13.getSignificantBits());
       assertNotNull(sub13.getRemovedIPs());
       assertNotNull(sub13.getRemovedSignificantBits());
       assertEquals(sub13.getSEList().length,3);

        // set mapping and delete mapping with domain not null , host null
        db.clearAllSubs();
        // The last block creates the subscriber with setSubscriber and one SE. It deletes with a
        // null name and checks no SE list length.
        db.setSubscriber("domain", "guym",
            new long[]{167772416L},
            new int[]{24},
            null, null, null, null,
            new String[]{"packageId"}, new int[]{1},
            new String[]{"prop"},
            new long[]{345},
            new byte[]{10},
            1082365366, new String[]{"mySE"});

          SubscriberData sub14 =
        db.deleteMappingsAndGetSEList("domain", null,new long[]{167772416L}, new int[]{24});
        assertNotNull(sub14);
        assertNotNull(sub14.getDomain());
        assertNull(sub14.getTunableNames());
        assertNull(sub14.getTunableValues());
        assertNull(sub14.getIPs());
        assertNull(sub14.getSignificantBits());
        assertNotNull(sub14.getRemovedIPs());
        assertNotNull(sub14.getRemovedSignificantBits());




    }


    public void testSetGetProperties() throws Exception {

        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
                new long[]{167772416L}, // 10.0.1.0
                new int[]{24},
                null, null, null, null,
                new String[]{"packageId"}, new int[]{1},
                null,null,
                new byte[]{10},
                1082365366, new String[]{"mySE"});

        //set properties one set and one new
        Long[] p = db.setProperties("guym",
                new String[]{"prop", "prop1"},
                new long[]{345, 678});
        // setProperties returns each property's previous value, null where it was unset. The
        // subscriber was created without properties, so the first entry is null.
        assertEquals(p.length, 2);
        assertNull(p[0]);
        //get property from above set call and replace with new value for prop
         Long[] p1 = db.setProperties("guym",
                new String[]{"prop",},
                new long[]{123});
         // prop held 345 from the previous call, so setting it to 123 returns [345].
         assertEquals(p1.length, 1);
         assertEquals(p1[0].intValue(), 345);


        //first set prop and prop1 and get them back
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
                new long[]{167772416L}, // 10.0.1.0
                new int[]{24},
                null, null, null, null,
                new String[]{"packageId"}, new int[]{1},
                new String[]{"prop", "prop1"},
                new long[]{345, 678},
                new byte[]{10},
                1082365366, new String[]{"mySE"});

        Long[] p2 = db.getProperties("guym",
                new String[]{"prop", "prop1"});
        // getProperties answers in request order: prop then prop1 gives [345, 678].
        assertEquals(p2.length, 2);
        assertEquals(p2[0].intValue(), 345);
        assertEquals(p2[1].intValue(), 678);
    }

    public void testRemoveTunable() throws Exception {
        db.clearAllSubs();

        // All ten subscribers are given the same /24; only tunable removal on one of them is
        // checked.
        for(int i=0;i<10;i++){
                db.setSubscriber("domain", "guym" + i,
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});
        }
         SubscriberData data = db.getSubscriber("guym" +1);
         assertNotNull(data);
        boolean  ans = db.removeTunable("guym"+1,"packageId");
        // removeTunable returns true when the tunable existed.
        assertTrue(ans);
         ans = db.removeTunable("guym"+1,"serviceId");
        assertTrue(ans);
        SubscriberData data1 = db.getSubscriber("guym" +1);
        // After the last tunable is removed, both arrays are null, not empty.
        assertNull(data1.getTunableNames());
        assertNull(data1.getTunableValues());

    }

    public void testGetSubscriberInRange() throws Exception {
        db.clearAllSubs();
        //aa,ab,bb,bc,cd,ch,dd,df,ee,eg --> all subs name
        //set subs with above given names
        //get subs names like bb and check in range names
       String str[] = new String[]{"aa",
                                   "ab",
                                   "bb",
                                   "bc",
                                   "cd",
                                   "ch",
                                   "dd",
                                   "df",
                                   "ee",
                                   "eg"};
       for(int i=0;i<str.length;i++)
           db.setSubscriber("domain", str[i],
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});


       // Sorted names: aa, ab, bb, bc, cd, ch, dd, df, ee, eg. getSubscribersInRange excludes its
       // start name, so starting at "bb" returns bc through eg, which is 7 entries.
       SubscriberData[] data = db.getSubscribersInRange("bb", 1000);
       assertEquals(data.length, 7);
       assertEquals("bc",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());


       db.clearAllSubs();
       str = new String[]{"aa",
                        "ab",
                        "bb",
                        "bc",
                        "cd",
                        "ch",
                        "dd",
                        "df",
                        "ee",
                        "eg"};

        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

       // Starting after "ab" leaves bb through eg, exactly 8 names, which the limit of 8 also
       // allows.
       data = db.getSubscribersInRange("ab", 8);
       assertEquals(8, data.length);
       assertEquals("bb",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());

    }

    public void testGetSubscriberInDomain() throws Exception {
        db.clearAllSubs();
        //aa,ab,bb,bc,cd,ch,dd,df,ee,eg --> all subs name
        //set subs with above given names
        //get subs names like bb and check in range names
       String str[] = new String[]{"aa",
                                   "ab",
                                   "bb",
                                   "bc",
                                   "cd",
                                   "ch",
                                   "dd",
                                   "df",
                                   "ee",
                                   "eg"};
       for(int i=0;i<str.length;i++)
           db.setSubscriber("domain", str[i],
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});


       // getSubscribersInDomain skips its start name the same way, within "domain": after "bb"
       // come bc through eg, 7 entries.
       SubscriberData[] data = db.getSubscribersInDomain("bb", 1000, "domain");
       assertEquals(data.length, 7);
       assertEquals("bc",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());

       db.clearAllSubs();
       str = new String[]{"aa",
                        "ab",
                        "bb",
                        "bc",
                        "cd",
                        "ch",
                        "dd",
                        "df",
                        "ee",
                        "eg"};

        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});


       // After "ab" within the domain come bb through eg, 8 names, matching the limit.
       data = db.getSubscribersInDomain("ab", 8, "domain");
       assertEquals(data.length, 8);
       assertEquals("bb",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());
    }

    public void testGetAllSubscribersName() throws Exception {
        db.clearAllSubs();
        String str[] = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "dd",
                                   "df",
                                   "ee",
                                   "eg"};
        // Stores ten subscribers under one domain; nothing is read back in this method.
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

    }

    public void testGetSubscribersPrefix() throws Exception {
        db.clearAllSubs();
        String str[] = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "ee",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});
        //get all subs having prefix of c,

        SubscriberData[] data = db.getSubscriberPrefix(null, 1000, "c");
        // Names starting with "c" are cd, cdd and ch, returned in name order. A null start name
        // means from the beginning.
        assertEquals(data.length, 3);
        assertEquals("cd", data[0].getName());
        assertEquals("ch", data[data.length-1].getName());

        db.clearAllSubs();
           str = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "ee",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        // The start name "cd" is itself excluded, leaving cdd and ch.
        SubscriberData[] data1 = db.getSubscriberPrefix("cd", 1000, "c");
        assertEquals(data1.length, 2);
        assertEquals("cdd", data1[0].getName());
        assertEquals("ch", data1[data1.length-1].getName());


        db.clearAllSubs();
        str = new String[]{"kaa",
                           "kab",
                           "kabb",
                           "tbc",
                           "cd",
                           "ch",
                           "kacdd",
                           "kadf",
                           "kaee",
                           "kazz"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        // Seven names start with "ka": kaa, kab, kabb, kacdd, kadf, kaee, kazz. The limit of 6
        // stops at kaee.
        SubscriberData[] data2 = db.getSubscriberPrefix(null, 6, "ka");
        assertEquals(data2.length, 6);
        assertEquals("kaa", data2[0].getName());
        assertEquals("kaee", data2[data2.length-1].getName());



    }

    public void testGetSubscribersSuffix() throws Exception {
        db.clearAllSubs();
        String str[] = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "eed",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});
        //get all subs with suffix d,

        SubscriberData[] data = db.getSubscriberSuffix(null,1000,"d");
        // Names ending in "d" are cd, cdd and eed, in name order.
        assertEquals(data.length, 3);
        assertEquals("cd", data[0].getName());
        assertEquals("eed", data[data.length-1].getName());

        db.clearAllSubs();
           str = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "eed",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        // The start name "cd" is excluded, leaving cdd and eed.
        SubscriberData[] data1 = db.getSubscriberSuffix("cd",1000,"d");
        assertEquals(data1.length, 2);
        assertEquals("cdd", data1[0].getName());
        assertEquals("eed", data1[data1.length-1].getName());


        db.clearAllSubs();
        str = new String[]{"aadf",
                           "abdf",
                           "abbb",
                           "tbc",
                           "cd",
                           "ch",
                           "kacdf",
                           "kaadf",
                           "kaee",
                           "kazz"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        // Names ending in "df" sort as aadf, abdf, kaadf, kacdf. The limit of 3 stops at kaadf.
        SubscriberData[] data2 = db.getSubscriberSuffix(null, 3, "df");
        assertEquals(data2.length, 3);
        assertEquals("aadf", data2[0].getName());
        assertEquals("kaadf", data2[data2.length-1].getName());

 }

    public void testGetNumOfSubscribers() throws Exception {
          db.clearAllSubs();
             String str[] = new String[]{"kaa",
                                        "ab",
                                        "bb",
                                        "tbc",
                                        "cd",
                                        "ch",
                                        "cdd",
                                        "df",
                                        "eed",
                                        "eg"};
             for(int i=0;i<str.length;i++)
                 db.setSubscriber("domain", str[i],
                          new long[]{167772416L},
                          new int[]{24},
                          null, null, null, null,
                          new String[]{"packageId", "serviceId"},
                          new int[]{1,2},
                          new String[]{"prop"},
                          new long[]{345},
                          new byte[]{10},
                          1082365366,
                          new String[]{"mySE"});
             //number of subs should be equal to length of str
             int nos = db.getNumOfSubscribers("domain");
             // Counted per domain: all ten subscribers above are in "domain".
             assertEquals(nos, 10);


    }

    public void testRemoveSe() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE", "mySE1"});
         // Two SE names are stored, so both removals below find something.
         SubscriberData data = db.getSubscriber("guym" );
         assertNotNull(data);

                logcat.info(data.selist[0]);
        // removeSE returns true when the SE was in the subscriber's list.
        boolean  ans = db.removeSE("guym","mySE");
        assertTrue(ans);
         ans = db.removeSE("guym","mySE1");
        assertTrue(ans);
         SubscriberData data1 = db.getSubscriber("guym" );
        // Once both SEs are removed, the list field is null, not an empty array.
        assertNull(data1.selist);
    }

    public void testClearSubscriberState() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym", null, null, null, null, null,null,null,null,
                null,null, new byte[]{10,12,13}, 1082365366,null);
        SubscriberData subData0 = db.getSubscriber("guym");
        assertNotNull(subData0.getState());
        // Clearing the state removes the bytes and resets the timestamp to 0, while the subscriber
        // stays.
        db.clearSubscriberState("guym");
         SubscriberData subData = db.getSubscriber("guym");
        subData.getState();
        assertNull(subData.getState());
        assertEquals(subData.getStateTimeStamp(), 0L);

    }


    public void testClearStateFromAllSubscribers() throws Exception {
        db.clearAllSubs();
         for(int i=0;i<10;i++){
               db.setSubscriber("domain", "guym"+i,
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});
         }

         for(int ii=0;ii<10;ii++){
             db.setSubscriber("domain1", "guym1"+ii,
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});
          }
         // One call reaches the subscribers of both domains, which the two loops below check.
         db.clearStateFromAllSubscribers();
         for(int j=0;j<10;j++){
        SubscriberData subData = db.getSubscriber("guym"+j);
        subData.getState();
        assertNull(subData.getState());
        assertEquals(subData.getStateTimeStamp(), 0L);

         }

         for(int jj=0;jj<10;jj++){
            SubscriberData subData = db.getSubscriber("guym1"+jj);
            subData.getState();
            assertNull(subData.getState());
            assertEquals(subData.getStateTimeStamp(), 0L);
          }
       }

    public void testRemoveSubscriber() throws Exception {
        db.clearAllSubs();
     db.setSubscriber("domain", "guym",
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE", "mySE1"});
     // After removal, exists with the same domain and name must be false.
     db.removeSubscriber("guym");
     assertTrue(!db.exists("domain", "guym"));

      }


    /**
     * Generic-scan callback. Each element's toString is taken as a subscriber name and looked up
     * in db. When domain is set, the subscriber must belong to it. Every element found is counted.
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
                // subscriber is still null at this point, so this assertion fails every time. It
                // turns a failed lookup into an AssertionFailedError that carries the exception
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
            // Same rule as the autologout handler: a limit of zero or less never aborts.
            return (whenToStop > 0 && count >= whenToStop) ? true : false;
        }
    }

    /**
     * Domain-sync callback. Like the generic one, it looks the element up by name and checks the
     * domain. It also requires IPs or tunneled IPs, and it never aborts.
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
            // Every subscriber the domain-sync scan delivers must have some mapping.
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

        // Both sets share "pacakgeId" (spelled as in the code). The second changes its value to 2
        // and adds "quota[0]" = 5, while "monitor" exists only in the first.
        String[] tunNames0 = new String[]{"pacakgeId", "monitor"};
        int[] tunVals0 = new int[]{0, 0};
        String[] tunNames1 = new String[]{"pacakgeId", "quota[0]"};
        int[] tunVals1 = new int[]{2, 5};

        //update without initialization
        assertNotNull(db.updateAndReturnIfChanged("domain", "sub", ips0, sigbits0, null, leases0, false, tunNames0, tunVals0, null, null, null));
        // The update just above ran against an empty repository and still returned data, so it
        // created the subscriber. It is cleared before the next case.
        db.clearAllSubs();

        //simple update and get congestions
        db.setSubscriber("domain", "sub", ips0, sigbits0, leases0, null, null, null, null, null, null, null, null, 0L, null);
        // A subscriber without an SE list yields no congestion result when its tunables change.
        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, tunNames0, tunVals0, null, null, null));
        db.clearAllSubs();
        db.setSubscriber("domain", "sub", ips0, sigbits0, leases0, null, null, null, null, null, null, null, null, 0L, new String[]{"SCE"});
        // With an SE list, the same tunable change does return a result.
        assertNotNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, tunNames0, tunVals0, null, null, null));
        db.clearAllSubs();


        db.setSubscriber("domain", "sub", ips0, sigbits0, leases0, null, null, null, null, null, null, null, null, 0L, new String[]{"yossi"});
        //validate that no congestion is returned in non full tunnel update
        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, null, null, null, null, null));
        //validate that no congestion is returned in full tunnel update when no tunable is given
        assertNull(db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, true, null, null, null, null, null));

        // The result is a one-element array for the updated subscriber itself, carrying the new
        // tunables and its one SE name.
        DataRepository.SubscriberData[] subarr = db.updateAndReturnCongestions("domain", "sub", ips0, sigbits0, leases0, false, tunNames0, tunVals0, null, null, null);
        assertNotNull(subarr);
        assertEquals(1, subarr.length);
        assertEquals("sub", subarr[0].name);
        for (int i = 0; i < subarr[0].getTunableValues().length; i++) {
            System.out.print(subarr[0].getTunableValues()[i] + ",");
        }
        // checkEquals compares names and values without regard to order.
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
        // Starts with tunables pacakgeId=0 and monitor=0, and no IPs.
        db.setSubscriber("domain", "sub", null, null, null, null, null, null, tunNames0, tunVals0, null, null, null, 0L, null);
        // This tunable-only update with full-update set returns null, yet its values are stored,
        // as the next call shows.
        DataRepository.SubscriberData[] sub = db.updateAndReturnIfChanged("domain", "sub", null, null, null, null, true, tunNames1, tunVals1, null, null, null);
        assertNull(sub);
        // The merged tunables are pacakgeId 2 (changed), monitor 0 (untouched) and quota[0] 5
        // (added), three names in all.
        sub = db.updateAndReturnIfChanged("domain", "sub", ips0, sigbits0, null, leases0, true, null, null, null, null, null);
        assertNotNull(sub[0]);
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
        // The boolean array pairs with the tunables. The test expects the entry paired with false
        // to keep its old value (pacakgeId stays 0) and the one paired with true to take the new
        // value (monitor becomes 1), both in the returned data and in storage.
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
        // sub holds 0x0A000101 and 0x0B000101 as /32s.
        assertNull(db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101, 0x0B000101}, new int[]{32, 32}, null, new String[]{"packageId"}, new int[]{4}, null, null, null, 0L, new String[]{"se"}));
        assertNull(db.setAndReturnCongestions("domain", "sub2", new long[]{0x0A000102}, new int[]{32}, null, new String[]{"packageId"}, new int[]{3}, null, null, null, 0L, new String[]{"se"}));
        // sub2's new /24 from 0x0A000100 spans 0x0A000100 to 0x0A0001FF. It covers sub's
        // 0x0A000101 and sub2's own 0x0A000102, but not sub's 0x0B000101.
        DataRepository.SubscriberData[] subs = db.updateAndReturnCongestions("domain", "sub2", new long[]{0x0A000100}, new int[]{24}, null, false, null, null, null, null, null);
        // Two entries come back. The first is expected to have no current IPs and exactly one
        // removed IP.
        assertEquals(subs.length, 2);
        DataRepository.SubscriberData sub2 = subs[0];
        assertNull(sub2.getIPs());
        assertEquals(1, sub2.getRemovedIPs().length);

    }

    /**
     * Checks two name/value lists against each other without regard to order. If the expected
     * names repeat, the later value wins in the map.
     */
    public void checkEquals(String[] expectedNames, int[] expectedValues, String[] names, int[] values) {
        assertEquals(expectedNames.length, expectedValues.length);
        assertEquals(expectedNames.length, names.length);
        assertEquals(expectedValues.length, values.length);
        HashMap map = new HashMap();
        for (int i = 0; i < expectedNames.length; i++) {
            // Example: expected names {a, b} with values {1, 2} match actual names [b, a] with
            // values [2, 1].
            map.put(expectedNames[i], new Integer(expectedValues[i]));
        }
        for (int i = 0; i < names.length; i++) {
            Integer n = (Integer) map.get(names[i]);
            // An actual name absent from the expected set fails here, with that name as the
            // message.
            assertNotNull(names[i], n);
            assertEquals(n.intValue(), values[i]);
        }
    }

    public void testSearchGetSubscriberRange() throws Exception {
//test null on null
        DataRepository.SubscriberData[] subs = db.getSubscriberRange(null, 10000);
        // On an empty repository the range calls may return null or an empty array; either is
        // accepted.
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

        // With one subscriber stored, a null start finds it through both calls. A start name that
        // sorts after it finds nothing.
        assertNotNull(db.getSubscriberRange(null, 10000));
        subs1 = db.getSubscriberRange("shula", 10000);

        assertTrue(subs1 == null || subs1.length == 0);


        assertNotNull(db.getSubscribersInRange(null, 10000));
        subs1 = db.getSubscribersInRange("shula", 10000);

        assertTrue(subs1 == null || subs1.length == 0);


        // getSubscriberRange includes its start name, so the stored subscriber's own name finds
        // it. getSubscribersInRange excludes the start name and finds nothing.
        assertNotNull(db.getSubscriberRange("geula", 10000));
        subs1 = db.getSubscribersInRange("geula", 10000);

        assertTrue(subs1 == null || subs1.length == 0);
        db.clearAllSubs();

        // Fills the repository with 10000 subscribers without reading them back; runSingleTest
        // clears them afterwards.
        for (int i = 0; i < 10000; i++)
            db.setSubscriber("domain", "bilha" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);
    }

    public void testGenericScan() throws Exception {
        GenericScanSubscriberHandler handler = new GenericScanSubscriberHandler("dummy-domain", -1);
        // With a null domain the scan covers everything. The repository is empty, so the handler's
        // domain check never runs.
        db.performGenericScanTask(null, handler, -1);
        assertEquals(0, handler.count);
        for (int i = 0; i < 1000; i++)
            db.setSubscriber("domain1", "bilha" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);

        for (int i = 0; i < 2000; i++)
            db.setSubscriber("domain2", "sara" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);

        for (int i = 0; i < 3000; i++)
            db.setSubscriber("domain3", "rahel" + i, null, null, null, null, null, null, null, null, null, null, null, 0L, null);

        GenericScanSubscriberHandler handler1 = new GenericScanSubscriberHandler("domain2", -1);
        // Only the 2000 subscribers of domain2 are delivered, each checked against that domain by
        // the handler.
        db.performGenericScanTask("domain2", handler1, -1);
        assertEquals(2000, handler1.count);

        GenericScanSubscriberHandler handler2 = new GenericScanSubscriberHandler("domain3", -1);
        long start = System.currentTimeMillis();
        // The test expects the third argument of 800 to make the scan of 3000 subscribers last at
        // least 2900 ms. With -1 no timing is checked.
        db.performGenericScanTask("domain3", handler2, 800);
        long end = System.currentTimeMillis();
        assertEquals(3000, handler2.count);
        assertTrue("total-time - " +
                (end - start), (end - start) >= 2900);

        // whenToStop 297 ends the scan after the 297th element, and with 100 as the third argument
        // the test expects at least 1900 ms.
        GenericScanSubscriberHandler handler3 = new GenericScanSubscriberHandler("domain1", 297);
        long start1 = System.currentTimeMillis();
        db.performGenericScanTask("domain1", handler3, 100);
        long end1 = System.currentTimeMillis();
        assertEquals(297, handler3.count);
        assertTrue("total-time - " +
                (end1 - start1), (end1 - start1) >= 1900);


        GenericScanSubscriberHandler handler4 = new GenericScanSubscriberHandler(null, -1);
        // A handler with a null domain skips the domain check. A null scan domain delivers all
        // 6000 subscribers.
        db.performGenericScanTask(null, handler4, -1);
        assertEquals(6000, handler4.count);
    }

    public void testDomainSyncScan() throws Exception {
        DomainSyncScanSubscriberHandler handler = new DomainSyncScanSubscriberHandler("dummy-domain");
        try {
            // A null domain must be rejected. fail() throws an Error, which catch (Exception) does
            // not swallow.
            db.performDomainSyncScanTask(null, handler, 400);
            fail();
        } catch (Exception ex) {
        }
        try {
            // A null handler must be rejected too.
            db.performDomainSyncScanTask("dummy", null, -1);
            fail();
        } catch (Exception ex) {
        }

        DomainSyncScanSubscriberHandler handler1 = new DomainSyncScanSubscriberHandler("dummy-domain");
        try {
            // For a domain with no subscribers, either an exception or a count of 0 is accepted.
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
        // Of the 6000 subscribers added, only the first 1000 have IPs. The test expects a count of
        // 3000.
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
        // Adding 1000 more subscribers with IPs raises the expected count by exactly 1000, to
        // 4000.
        assertEquals(4000, handler3.count);
    }

    public void testSetApplicativeStat() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym", null, null, null, null, null, null, null, null, null, null, new byte[]{10}, 1082365366L, null);
        DataRepository.SubscriberData subData = db.getSubscriber("guym");
        // The stored state bytes are returned unchanged by getSubscriber.
        byte[] statBytes = subData.getState();
        assertEquals(10, statBytes[0]);

    }

    public void testSetApplicativeStatAndRemoveSEFromList() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym", null, null, null, null, null, null, null, null, null, null, new byte[]{10}, 1082365366L, new String[]{"mySE"});
        DataRepository.SubscriberData subData = db.getSubscriber("guym");
        String[] subSeLists = subData.getSEList();
        assertTrue("mySE".equals(subSeLists[0]));
        // The first read returned the SE list and this second read is expected to return none, so
        // the test expects getSubscriber to hand the list out once.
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
        
        // Looks the subscriber up by the address 0x0A000101, which falls inside its 0x0A000100/24
        // (0x0A000100 to 0x0A0001FF). The result must carry the stored tunable and state.
        DataRepository.SubscriberData sub1 = db.getSubscriberAndUpdateSEList(0x0A000101, "mySE1","domain");

        assertNotNull(sub1);
        assertNotNull(sub1.getDomain());
        assertNotNull(sub1.getTunableNames());
        assertNotNull(sub1.getTunableValues());
        assertEquals(1,sub1.getTunableNames().length);
        assertEquals(1,sub1.getTunableValues().length);
        byte[] statBytes = sub1.getState();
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

        // getSubscriberSEs returns the one stored SE.
        String[] seList = db.getSubscriberSEs("guym");
        assertNotNull(seList);
        
        assertNotNull(seList);
        assertEquals(1,seList.length);

//      check that get subscriber has removed list of Ses  
         sub1  = db.getSubscriber("guym");

        // The test expects getSubscriberSEs to have consumed the list: the next getSubscriber
        // shows none, and a second getSubscriberSEs returns null.
        assertNotNull(sub1);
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
        // sub holds 0x0A000000/24 (0x0A000000 to 0x0A0000FF) and the single address 0x0B000001.
        db.setSubscriber("domain", "sub", new long[]{0x0A000000, 0x0B000001}, new int[]{24, 32}, null, null, null, null, null, null, null, null, null, 0L, null);
        // Neither query overlaps a stored range: 0x0C000000/24 lies elsewhere, and 0x0B000002 is
        // one past the /32.
        assertNull(db.getSubscriberNameByIpRange(0x0C000000, 24));
        assertNull(db.getSubscriberNameByIpRange(0x0B000002, 32));
        // A /31 at 0x0A000000 lies inside sub's /24, and an exact /32 match also finds sub.
        name = db.getSubscriberNameByIpRange(0x0A000000, 31);
        assertNotNull(name);
        assertTrue(name.equals("sub"));
        name = db.getSubscriberNameByIpRange(0x0B000001, 32);
        assertNotNull(name);
        assertTrue(name.equals("sub"));
        //same sub name but no match
        assertNull(db.getSubscriberNameByIpRange(0x0A000000, 8));
        // A /8 at 0x0A000000 is wider than any stored range. It finds no name either before or
        // after a second subscriber adds 0x0A010000/24 inside that /8.
        db.setSubscriber("domain", "sub2", new long[]{0x0A010000, 0x0B000001}, new int[]{24, 32}, null, null, null, null, null, null, null, null, null, 0L, null);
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
        // Only the domain is changed; the subscriber keeps its name.
        db.setSubscriberDomain("dom", "sub");
        assertTrue(db.getSubscriber("sub").getDomain().equals("dom"));
        try {
            // Moving a subscriber that does not exist must raise SubscriberDoesNotExistException.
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
	
	public void testSetSubscriber() throws Exception {
		
		// A new subscriber with nothing to displace returns null.
		assertNull(db.setAndReturnCongestions("domain","subscriber",null,null,null,null,null,null,null,null,0,null));
		
		try {
			// Creating the same name again must throw SubscriberAlreadyExistsException, with both
			// setAndReturnCongestions and setSubscriber.
			db.setAndReturnCongestions("domain", "subscriber", null, null, null, null, null, null, null, null,0,null);
			fail("Expecting exception");
		}
		catch(SubscriberAlreadyExistsException saee) {
			
		}
		
		db.clearAllSubs();
		db.setSubscriber("domain","subscriber",null,null,null,null,null,null,null,null,null,null,null,0,null);
		
		try {
			db.setSubscriber("domain", "subscriber", null, null, null, null, null, null, null, null,null,null,null,0,null);
			fail("Expecting exception");
		}
		catch(SubscriberAlreadyExistsException saee) {
			
		}
		
		db.clearAllSubs();		
		for (int i=0; i<1000; ++i) {
			// 1000 subscribers with one /32 each, starting at 234565.
			assertNull(db.setAndReturnCongestions("domain","subscriber"+i+"",new long[]{i+234565},new int[]{32},null,new String[]{"packageId"},new int[]{1},new String[]{"prop"},new long[]{345},null,0,null));
		}
		
		// exists also accepts a bare name with no domain.
		assertTrue(db.exists("subscriber457"));
		assertEquals(1000,db.getNumOfSubscribers());
		// The test expects 2000 network IDs for these 1000 single-range subscribers.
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
			// Leases were passed as null, yet each subscriber has one lease entry, one per IP.
			assertEquals(1,data.getLeases().length);
			assertEquals(1, data.getTunableNames().length);
			assertEquals(1, data.getTunableValues().length);
			assertEquals(1, data.getPropertyNames().length);
			assertEquals(1, data.getPropertyValues().length);
		}
		
		for (int i=0;i<10;++i) {
			// Each subscriber_i is given the same address as subscriber i, so the address moves to
			// the new subscriber.
			db.setSubscriber("domain","subscriber_"+i,
					new long[]{i+234565},new int[]{32},null,null,null,null,new String[]{"packageId"},
					new int[]{1},new String[]{"prop"},new long[]{345}, null,0,  null);
		}
		
		
		// There are now 20 subscribers, but the network-ID count stays at 20 because the ten
		// addresses only changed owner.
		assertEquals(20,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		// The displaced subscribers lose their IPs, prefixes and leases but keep their tunables
		// and properties.
		for (int i=0;i<10;++i) {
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
			// This time every subscriber has SE list "se", so displacements are reported.
			assertNull(db.setAndReturnCongestions("domain","subscriber"+i,new long[]{i+234565},new int[]{32},null,new String[]{"packageId"},new int[]{1},new String[]{"prop"},new long[]{345},null,0,new String[] {"se"}));
		}
		
		assertEquals(10,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		DataRepository.SubscriberData[] congestions = null;
		logcat.info("=========================================");
		for (int i=0; i<10; ++i) {
			// Each new subscriber_i takes i + 234565 from subscriber i. The single congestion
			// entry describes subscriber i with that /32 among its removed mappings and no current
			// IPs.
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
		
		// As before, moving addresses leaves the network-ID count at 20.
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
			
		// subscriber_big claims all ten addresses at once. Each subscriber_i loses its only range
		// and yields one entry, ten in all.
		congestions = db.setAndReturnCongestions("domain","subscriber_big",ips,sigbits,null,new String[]{"packageId"},new int[]{1},new String[]{"prop"},new long[]{345}, null,0, null);
		
		// One more subscriber, and the same 20 network IDs.
		assertEquals(21,db.getNumOfSubscribers());
		assertEquals(20,db.getNumOfNetworkIDs());
		
		assertEquals(10,congestions.length);
		// The entries are sorted before checking. Their names differ only in one trailing digit,
		// so lexicographic order matches 0 to 9.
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
	
		// An update for an absent subscriber with no data creates it and returns null. Repeating
		// the update, and doing the same through updateAndReturnCongestions, keeps one subscriber.
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
		db.clearAllSubs();
		assertNull(db.updateAndReturnCongestions("domain","subscriber",null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
		assertNull(db.updateAndReturnCongestions("domain","subscriber",null,null,null,true,null,null,null, null,null));
		assertTrue(db.exists("subscriber"));
		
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
		
		// The first non-additive update reports all three ranges as new and nothing removed.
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
		
		// Sending identical ranges returns an array whose first element is null, meaning no
		// change.
		sub = db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases0,false,new String[]{"tun"},new int[] {5},null, null, null);
		assertNull(sub[0]);
		
		// Changing only the leases still counts as no change.
		sub = db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases01,false,new String[]{"tun"},new int[] {5},null, null,null);
		assertNull(sub[0]);
		
		// ips1 keeps two of the three ranges (in another order), so the result shows one removed
		// range, the /32 at 177305537.
		sub = db.updateAndReturnIfChanged("domain","subscriber",ips1,sigbits1,null,leases1,false,new String[]{"tun"},new int[] {5},null, null,null);
		assertNotNull(sub[0]);
		assertNotNull(sub[0].getRemovedIPs());
		assertNotNull(sub[0].getRemovedSignificantBits());
		assertEquals(1,sub[0].getRemovedIPs().length);
		assertEquals(1,sub[0].getRemovedSignificantBits().length);
		
		// Restoring ips0 reports only the range that came back, one entry, and nothing removed.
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
		// The stored leases equal leases11, although the change report never mentioned leases.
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
		
		// Offsets from the /24 base 2810889984: the /32 is at +1, and the two /28s start at +32
		// and +48.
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
		
		// The /24 spans 2810889984 to 2810890239 and so covers both /28s. One network ID remains,
		// and if removals are reported there are two, the /28s replaced by this update.
		sub2 = db.updateAndReturnIfChanged("domain","subscriber0",ips01,sigbits01,null,leases02,false,null,null,null, null,null);
		assertNotNull(sub2[0]);
		assertEquals(1,db.getNumOfSubscribers());
		assertEquals(1,db.getNumOfNetworkIDs());
		assertNotNull(sub2[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips01,sub2[0].mappings.ips));
		assertNotNull(sub2[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits01,sub2[0].mappings.significantBits));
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

		// The same sequence with the additive flag true.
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
		
		// With additive updates, a call that adds nothing returns null itself rather than an array
		// holding null. That holds for identical ranges, for new leases and for ips1, whose ranges
		// are already present.
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases0,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases01,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips1,sigbits1,null,leases1,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		assertNull(db.updateAndReturnIfChanged("domain","subscriber",ips0,sigbits0,null,leases11,true,new String[]{"tun"},new int [] {5},null, null,null));
		
		DataRepository.SubscriberData sub11 = db.getSubscriber("subscriber");
		assertNotNull(sub11);
		assertNotNull(sub11.getLeases());
		// The leases passed last, leases11, are stored.
		assertTrue (com.lorsaza.management.common.ArrayUtilities.compare(leases11, sub11.getLeases()));
		
		
		// ips21 adds two new /32s, reported with nothing removed.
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
		// Additive: the /32 first, then the two /28s join it, giving 1 then 3 network IDs.
		assertEquals(1,db.getNumOfNetworkIDs());
		
		
		
		sub4 = db.updateAndReturnIfChanged("domain","subscriber0",ips31,sigbits31,null,leases31,true,null,null,null, null,null);
		assertNotNull(sub4[0]);
		assertNotNull(sub4[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips31,sub4[0].mappings.ips));
		assertNotNull(sub4[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits31,sub4[0].mappings.significantBits));
		assertEquals(3,db.getNumOfNetworkIDs());
		
		// The covering /24 leaves 1 network ID. If removals are reported there are three, the
		// ranges it replaced.
		sub4 = db.updateAndReturnIfChanged("domain","subscriber0",ips03,sigbits03,null,leases04,true,null,null,null,null,null);
		assertNotNull(sub4[0]);
		assertEquals(1,db.getNumOfSubscribers());
		assertEquals(1,db.getNumOfNetworkIDs());
		assertNotNull(sub4[0].mappings.ips);
		assertTrue(ArrayUtilities.compare(ips03,sub4[0].mappings.ips));
		assertNotNull(sub4[0].mappings.significantBits);
		assertTrue(ArrayUtilities.compare(sigbits03,sub4[0].mappings.significantBits));
		if (sub4[0].removedMappings.ips != null) assertEquals(3,sub4[0].removedMappings.ips.length);
		if (sub4[0].removedMappings.significantBits != null) assertEquals(3,sub4[0].removedMappings.significantBits.length);
		
		
		
		db.clearAllSubs();
		
		
		
		try {
			// SE lists are turned off so that displacements are reported even for subscribers
			// without SE lists. The finally block turns them back on.
			db.setUseSELists(false);
		long []ips04  = new long[] {2810889984L};
		int []sigbits04  = new int[]{24};
		long []leases05  = new long[]{1000};
		

		long []ips14  = new long[] {2810889985L};
		int []sigbits14  = new int[]{32};
		long []leases15  = new long[]{7000};
		
		// 2810890048 is base + 64, so its /28 also lies inside the /24 used below.
		long []ips23  = new long[] {2810890048L};
		int []sigbits23  = new int[]{28};
		long []leases23  = new long[]{5000};
		
		long []ips32  = new long[] {2810890016L,2810890032L};
		int []sigbits32  = new int[]{28,28};
		long []leases32  = new long[]{7800,8800};
		
		assertNotNull (db.updateAndReturnIfChanged("domain","subscriber0",ips14,sigbits14,null,leases15,true,null,null,null, null,null));
		assertNotNull (db.updateAndReturnIfChanged("domain","subscriber1",ips32,sigbits32,null,leases32,true,null,null,null, null,null));
		assertNotNull (db.updateAndReturnIfChanged("domain","subscriber2",ips23,sigbits23,null,leases23,true,null,null,null, null,null));
		assertEquals(3,db.getNumOfSubscribers());
		// 1 + 2 + 1 ranges across three subscribers make 4 network IDs.
		assertEquals(4,db.getNumOfNetworkIDs());
		
		logcat.info("------------------------------");
		// subscriber3 takes the /24 over all four ranges, producing one entry per displaced
		// subscriber: 1, 2 and 1 removed ranges, and a single network ID left.
		DataRepository.SubscriberData[] subarr = db.updateAndReturnCongestions("domain","subscriber3",ips04,sigbits04,leases05,true,null,null,null,null,null);
		
		assertEquals(4,db.getNumOfSubscribers());
		assertEquals(1,db.getNumOfNetworkIDs());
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

    public void tstNewSubCongestTwoOldSubs() throws Exception
    {
        db.clearAllSubs();

        // sub (no SE list) holds 0x0A000101 and sub2 (SE list) holds 0x0A000102. sub3's /24 from
        // 0x0A000100 covers both.
        db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101L},
                                   new int[]{32}, null,null,null,null,null,null, 0, null);

        db.setAndReturnCongestions("domain", "sub2", new long[]{0x0A000102L},
                                   new int[]{32},null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        DataRepository.SubscriberData[] subDataArray =
            db.updateAndReturnCongestions("domain", "sub3", new long[] {0x0A000100L},
                                    new int[] {24}, null,false,
                                    new String[] {"tun"}, new int[] {3},null, null, null);

        // Only one entry is expected when just one of the two displaced subscribers has an SE
        // list.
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

        // With both displaced subscribers on SE lists, two entries are expected.
        assertEquals(subDataArray.length, 2);

        db.clearAllSubs();

        db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101L},
                                   new int[]{32}, null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        db.setAndReturnCongestions("domain", "sub2", new long[]{0x0A000102L},
                                   new int[]{32},null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        db.setAndReturnCongestions("domain", "sub3", null,
                                   null,null,null,null,null,null,null, 0, new String[]{"SCE"});

        subDataArray =
            db.updateAndReturnCongestions("domain", "sub3", new long[] {0x0A000100L},
                                    new int[] {24}, null,false,
                                    new String[] {"tun"}, new int[] {3},null, null, null);

        // When sub3 already exists with an SE list, three entries are expected: sub3 itself with
        // its new tunable and no removals, then each displaced subscriber with its one removed
        // /32.
        assertEquals(subDataArray.length, 3);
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

        // sub's /30 at 0x0A000104 covers 0x0A000104 to 0x0A000107, also inside sub2's /24 from
        // 0x0A000100.
        db.setAndReturnCongestions("domain", "sub", new long[]{0x0A000101L, 0x0A000104L},
                                   new int[]{32, 30}, null,null,null,null,null,null, 0,
                                   new String[]{"SCE"});

        subDataArray = db.setAndReturnCongestions("domain", "sub2", new long[] {0x0A000100L},
                                   new int[] {24},null,null,null,null,null,null, 0, null);
        // Both of sub's ranges are removed and listed in their stored order, 0x0A000101/32 then
        // 0x0A000104/30, and sub2 is left holding only its /24.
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
        // Runs the without-SE-list checks with SE lists switched off, then switches them back on.
        db.setUseSELists(false);
        this.tstCongestionInPullWithoutSeList();
        db.setUseSELists(true);
        db.clearAllSubs();
    }

    public void tstCongestionInPull() throws Exception
    {
        // The outcome of both variants depends on congesteByIP, which the caller sets.
        this.tstCongestionInPullWithSeList();
        this.tstCongestionInPullWithoutSeList();
    }

    public void tstCongestionInPush() throws Exception
    {
        this.tstCongestionInPushWithSeList();
        this.tstCongestionInPushWithoutSeList();
    }

    /**
     * Tests paging through subscribers with getSubscriberRange.
     * @throws Exception
     */
    public void testGetSubscriberRange() throws java.lang.Exception
    {
    	db.clearAllSubs();
    	
        for(int i=1; i<=500; i++)
        {
    		db.setAndReturnCongestions("domain", "sub"+i, null, null, null, null, null, null, null, null, 0, null);
        }

        for(int i=501; i<=1010; i++)
        {
    		db.setAndReturnCongestions("domain2", "sub"+i, null, null, null, null, null, null, null, null, 0, null);
        }

        // The search cap limits every result to 1000 entries, even when more are requested.
        db.setMaxSubscriberSearchSize(1000);
        int bulkSize = db.getMaxSubscriberSearchSize();
        assertEquals(1000, bulkSize);

        DataRepository.SubscriberData[] subDataArray = db.getSubscriberRange(null, bulkSize + 10);
        assertEquals(subDataArray.length, bulkSize);

        //get all from "sub199" onwards
        subDataArray = db.getSubscriberRange("sub199", bulkSize + 10);
        // Inclusive of "sub199". Among the suffixes "1" to "1010", each leading digit 2 to 9 gives
        // 1 + 10 + 100 = 111 names, 8 × 111 = 888, and starting with "1" only "199" itself is not
        // below "199". 888 + 1 = 889.
        assertEquals(subDataArray.length, 889);

        subDataArray = db.getSubscriberRange("sub1", 1);
        assertEquals(subDataArray.length, 1);

        //gets the first range
        subDataArray = db.getSubscriberRange("sub", 1);
        // "sub" sorts before every "subN", so the first match is "sub1".
        assertEquals(subDataArray.length, 1);
        assertEquals("sub1", subDataArray[0].getName());

        // "sub999" sorts last among the stored names; the inclusive start returns it.
        subDataArray = db.getSubscriberRange("sub999", 1);
        assertEquals(subDataArray.length, 1);
        
        // "zsub1010" sorts after every stored name, so nothing is found.
        subDataArray = db.getSubscriberRange("zsub1010", 1);
        assertTrue(subDataArray == null || subDataArray.length == 0);
        
        db.setMaxSubscriberSearchSize(100);
        assertEquals(100, db.getMaxSubscriberSearchSize());
        
        db.clearAllSubs();
        bulkSize = db.getMaxSubscriberSearchSize();
        // 110 subscribers under a cap of 100 return exactly 100.
        for(int i=1; i<=bulkSize+10; i++)
        {
    		db.setAndReturnCongestions("domain","sub"+i, null, null, null, null, null, null, null, null,0, null);
        }

        subDataArray = db.getSubscriberRange(null, bulkSize+10);
        assertEquals( subDataArray.length, bulkSize);

        db.clearAllSubs();
        
        String[] subNames = {"aa", "ab", "bb", "bc", "cd", "ch", "dd", "df", "ee", "eg"};

        for(int i=0;i<subNames.length;++i) {
            db.setSubscriber("domain", subNames[i], new long[]{167772416}, new int[]{24}, null, null, null , null,
                    new String[]{"packageId", "serviceId"}, new int[]{1,2}, new String[]{"prop"}, new long[]{345}, new byte[]{10},
                    1082365366L, new String[]{"mySE"});
        }
        // From the start, all ten sorted names: aa first, eg last.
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
        // Inclusive of "bb": bb through eg is 8 names.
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
        // Inclusive of "ab" and limited to 8: ab through ee.
        DataRepository.SubscriberData[] data2 = db.getSubscriberRange("ab", 8);
        assertEquals(data2.length, 8);
        assertEquals("ab", data2[0].getName());
        assertEquals("ee", data2[data2.length-1].getName());        

    }
		    		    		    	    
    /**
     * Checks a congestion entry for sub in either mode. In IP mode the entry lists CONGESTED_IP/32
     * as removed with no current IPs, and the repository confirms the subscriber lost it.
     * Otherwise the entry carries neither list, and the repository still shows the subscriber
     * holding CONGESTED_IP/32.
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
     * Checks a subscriber that just gained its mapping: no removals and one /32. In IP mode that
     * /32 is CONGESTED_IP. Otherwise firstSub holds CONGESTED_IP and any other subscriber
     * CONGESTED_IP + 1.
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
    /**
     * The same value that testDeleteMapping labels 10.0.1.0. Used as a /32 with CONGESTED_SIGNIF.
     */
    private static final long CONGESTED_IP = 167772416;
    private static final int CONGESTED_SIGNIF = 32;
    /**
     * Passed as the extra int array of updateAndReturnIfChanged only when congesteByIP is false.
     */
    private static final int CONGESTED_TUNNEL_ID = 5;
    /**
     * Selects between two setups in the congestion helpers. When true, both subscribers ask for
     * CONGESTED_IP. When false, the second asks for CONGESTED_IP + 1. testCongestion sets it
     * before each helper run and leaves it true at the end.
     */
    static boolean congesteByIP;

    public void testCongestion() throws Exception {
        // Pull with IPs colliding, then pull without collision, then push in both modes. Last
        // comes the three-subscriber case, with IP collision only.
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

        // A non-additive update returns only the new range as current; the two old ranges appear
        // as removed.
        long[] ips = subDataArray[0].getIPs();
        assertEquals(ips.length, 1);
        assertTrue(ips[0] == 0x0A000103L);
        int[] signifs = subDataArray[0].getSignificantBits();
        assertEquals(signifs.length,1);
        assertTrue(signifs[0] == 32);

        // No leases were sent, so the returned data has none.
        long[] leases = subDataArray[0].getLeases();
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
        // Storage now holds only the new /32.
        assertEquals(1, ips.length);
        assertTrue(ips[0] == 0x0A000103L);
        signifs = subData.getSignificantBits();
        assertEquals(signifs.length, 1);
        assertTrue(signifs[0] == 32);
    }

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

        // An additive update reports the one added range and no removals.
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
        // The range added without a lease is stored with lease -1, while the two older ones keep
        // 100000.
        assertEquals(-1L, leases[2]);

        db.clearAllSubs();

        db.setAndReturnCongestions("domain", "sub",
                                   new long[] {0x0A000101L, 0x0A000102L},
                                   new int[] {32, 32}, new long[] {100000L,100000L},
                                   null, null, null, null, null, 0, null);

        // 0x0A000101 already exists, so it gets the new lease 200000. 0x0A000102 is untouched and
        // keeps 100000. 0x0A000103 is added with 200000. The first element of the result is
        // expected to be null.
        subDataArray =
            db.updateAndReturnCongestions("domain", "sub",
                                          new long[] {0x0A000101L, 0x0A000103L},
                                          new int[] {32,32},
                                          new long[] {200000L, 200000L}, // these are used
                                          true,
                                          null, null, null, null, null);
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
        assertTrue(leases1[0] == 200000L);
        assertTrue(leases1[1] == 100000L);
        assertTrue(leases1[2] == 200000L);
    }

    public void tstAdditiveMappingCreateCongestion() throws Exception
    {
        db.clearAllSubs();

        assertNull(db.setAndReturnCongestions("domain", "sub", new long[] {0x0A000101L, 0x0A000102L},
                                         new int[] {32, 32}, new long[]{100000, 300000},
                                         null,null,null,null,null,0,
                                         new String[] {"SCE"} ));

        assertNull(db.setAndReturnCongestions("domain", "sub2", new long[] {0x0A000103L},
                                         new int[] {32}, new long[] {100000},
                                         null,null,null,null,null,0,
                                         null));

        // sub2 adds 0x0A000101 and 0x0A000104 on top of its own. 0x0A000101 belongs to sub, which
        // has an SE list, so sub yields one entry with that /32 removed.
        DataRepository.SubscriberData[] subDataArray =
            db.updateAndReturnCongestions("domain", "sub2",new long[] {0x0A000101L, 0x0A000104L},
                                    new int[] {32, 32}, new long[] {200000L, 200000L},
                                    true,
                                    null, null, null, null, null);
        assertNotNull(subDataArray);
        assertEquals(subDataArray.length, 1);
        DataRepository.SubscriberData subData = subDataArray[0];
        debugPrintSubscriberData(subData);

        assertNull(subData.getIPs());
        assertNull(subData.getSignificantBits());
        long[] ips = subData.getRemovedIPs();
        assertTrue(ips.length == 1);
        assertTrue(ips[0] == 0x0A000101L);
        int[] signifs = subData.getRemovedSignificantBits();
        assertTrue(signifs.length == 1);
        assertTrue(signifs[0] == 32);

        subData = db.getSubscriber("sub");
        long[] leases = subData.getLeases();
        assertEquals(1,leases.length);
        // sub keeps only 0x0A000102, with its original lease 300000.
        assertEquals(300000L, leases[0]);
    }

    public void testAdditiveMappings() throws Exception
    {
        // Each helper clears the repository first, so the order does not matter for their data.
        tstAdditiveMappingFalse();
        tstAdditiveMappingTrue();
        tstAdditiveMappingCreateCongestion();
    }

    public void testUpdateArrays() throws Exception
    {
        db.clearAllSubs();
        try
        {
            // Two start addresses but one prefix length must be rejected with
            // IllegalArgumentException. fail() throws an Error that this catch does not take, so a
            // call that returns normally fails the test.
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
            // Two addresses and two prefixes but one lease is rejected.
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
            // One address but two prefixes is rejected.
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
            // Two tunable names with one value is rejected.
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
            // One boolean flag for two tunables is rejected.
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
            // One tunable name with two values is rejected.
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
            // A null tunable name is rejected even when the lengths match.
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
            // Two property names with one value is rejected.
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
            // One property name with two values is rejected.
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
            // The same length checks repeated for updateAndReturnCongestions, which has no extra
            // int array.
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

    public void createFirstSetSubscriberNoSeList() throws Exception
    {
        // In both modes the first subscriber takes CONGESTED_IP as a /32 with no SE list.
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
        // In both modes the first subscriber takes CONGESTED_IP as a /32 with SE list "SE1".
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
        // Not additive in either mode. The other mode also passes CONGESTED_TUNNEL_ID as the extra
        // int array.
        if( congesteByIP )
        {
        	return db.updateAndReturnIfChanged("domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, false, null, null, null, null, null
        		);
        }
        else
        {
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
    	// Creates or updates firstSub with CONGESTED_IP/32, not additive, in both modes.
    	return db.updateAndReturnCongestions("domain", firstSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, false, null, null, null, null, null
        		);
    }
    
    private String secondSub = "sub2";

    /**
     * Written by the first thread of testUpdateIpAndTunnablesSimultaneously and read after join.
     */
    long ip;

    public void testSetGet() throws Exception {
        int i = 0;
        int repMax = 5;
        int max = 2000;
        // Five rounds of insert, verify and remove over the same 2000 names, so each round starts
        // from an empty name space.
        for (int reps = 0; reps < repMax; reps++) {
            long start = System.currentTimeMillis();
            try {
                for (i = 0; i < max; i++) {
                    long[] ips = {167840241 + i};
                    int[] sigbits = {32};
                    long[] leases = {System.currentTimeMillis() + 5000};
                    int[] tunnelIDs = {(20 + i) % 3000};
                    // Ten tunable names and five property names cycle with i. Example: i = 23
                    // gives "tun3" and "prop13".
                    String[] tunableNames = {"tun" + i % 10};
                    int[] tunableValues = {123 + i};
                    String[] propertyNames = {"prop1" + i % 5};
                    long[] propertyValues = {34567 + i};
                    byte[] state = new byte[1024];
                    // 1024 state bytes, all equal to i % 100; i = 1234 would give 34.
                    Arrays.fill(state, (byte) (i % 100));
                    // i × 1000 stays within int range for i below 2000: the largest is 500000 +
                    // 1999000 = 2499000.
                    long stateTimestamp = 500000 + i * 1000;
                    String[] selist = {"SCE" + i % 7};
                    db.setSubscriber("domain", "sub" + i, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
                    if (i % 1000 == 0) {
                        System.out.println("+ inserted " + i);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                // On the first failure the stack trace is printed and the failure is passed on to
                // runTests as an exception.
                throw new Exception(t);
            } finally {
                System.out.println("++ stopped at " + i);
            }

            long end = System.currentTimeMillis();
            System.out.println("Total=" + ((end - start) / 1000) + " seconds");

            try {
                // The expected values are rebuilt from i exactly as they were inserted. The leases
                // depend on the current time and are not compared.
                for (i = 0; i < max; i++) {
                    long[] ips = {167840241 + i};
                    int[] sigbits = {32};
                    long[] leases = {System.currentTimeMillis() + 5000};
                    int[] tunnelIDs = {(20 + i) % 3000};
                    String[] tunableNames = {"tun" + i % 10};
                    int[] tunableValues = {123 + i};
                    String[] propertyNames = {"prop1" + i % 5};
                    long[] propertyValues = {34567 + i};
                    byte[] state = new byte[1024];
                    Arrays.fill(state, (byte) (i % 100));
                    long stateTimestamp = 500000 + i * 1000;
                    String[] selist = {"SCE" + i % 7};
                    DataRepository.SubscriberData sub = db.getSubscriber("sub" + i);
                    assertEquals("sub" + i, sub.getName());
                    assertEquals("domain", sub.getDomain());
                    assertTrue("ips", ArrayUtilities.compare(ips, sub.getIPs()));
                    assertTrue("sigbits", ArrayUtilities.compare(sigbits, sub.getSignificantBits()));
                    assertTrue("tunableNames", ArrayUtilities.compare(tunableNames, sub.getTunableNames()));
                    assertTrue("tunableValues", ArrayUtilities.compare(tunableValues, sub.getTunableValues()));
                    assertTrue("propertyNames", ArrayUtilities.compare(propertyNames, sub.getPropertyNames()));
                    assertTrue("propertyValues", ArrayUtilities.compare(propertyValues, sub.getPropertyValues()));
                    assertTrue("state", ArrayUtilities.compare(state, sub.getState()));
                    assertEquals(stateTimestamp, sub.getStateTimeStamp());
                    assertTrue("se list", ArrayUtilities.compare(selist, sub.getSEList()));
                    if (i % 1000 == 0) {
                        System.out.println("+ got " + i);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                throw new Exception(t);
            } finally {
                System.out.println("++ stopped at " + i);
            }

            i = 0;
            try {
                for (i = 0; i < max; i++) {
                    // Removes every subscriber, so the next round can insert the same names again.
                    db.removeSubscriber("sub" + i);
                    if (i % 1000 == 0) {
                        System.out.println("+ removed " + i);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            } finally {
                System.out.println("++ stopped at " + i);
            }
        }
    }


    public void testLoadManySubscribersAndThenSetup() throws Exception {
        int i = 0;
        int max = 10000;
        System.out.println("loading " + max + " subscribers into the database");
        long start = System.currentTimeMillis();
        try {
            for (i = 0; i < max; i++) {
                long[] ips = {167840241 + i};
                int[] sigbits = {32};
                long[] leases = {System.currentTimeMillis() + 5000};
                int[] tunnelIDs = {(20 + i) % 3000};
                String[] tunableNames = {"tun" + i % 10};
                int[] tunableValues = {123 + i};
                String[] propertyNames = {"prop1" + i % 5};
                long[] propertyValues = {34567 + i};
                byte[] state = new byte[1024];
                Arrays.fill(state, (byte) (i % 100));
                long stateTimestamp = 500000 + i * 1000;
                String[] selist = {"SCE" + i % 7};
                db.setSubscriber("domain", "sub" + i, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
                if (i % 1000 == 0) {
                    System.out.println("+ inserted " + i);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        } finally {
            System.out.println("++ stopped at " + i);
        }

        long end = System.currentTimeMillis();
        System.out.println("Total=" + ((end - start) / 1000) + " seconds");
        // Example: 10000 subscribers in 4000 ms give 10000 × 1000 / 4000 = 2500 per second.
        long rate = max * 1000 / (end - start);
        System.out.println("rate= " + rate + " subscribers/sec");

        System.out.println("++ calling setup ");
        long start1 = System.currentTimeMillis();
        // Times setup(false) on a repository already holding 10000 subscribers.
        db.setup(false);
        long end1 = System.currentTimeMillis();
        System.out.println("Total=" + ((end1 - start1) / 1000) + " seconds");
    }


    public void testInsertIPRangesWithoutCongestionsExtraction() throws Exception {
        int i = 0;
        int max = 10000;
        SmDbConnection con = null;
        try {
            // Works on a pooled connection directly and commits after each row, bypassing the
            // repository's own set methods.
            con = db.conPool.get();
            long start = System.currentTimeMillis();

            for (i = 0; i < max; i++) {
                con.deleteCollidingIPRanges(i, i);
                String name = "sub" + i;
                // The third argument is the hash the implementation computes from the name's
                // bytes, taken from String.getBytes with the platform's default charset.
                con.insertSubscriber(i, name, DataRepositoryTimesTenImpl.JenkinsHash(name.getBytes()), (short) -1, System.currentTimeMillis());
                con.commit();
            }
            long end = System.currentTimeMillis();

            long rate = max * 1000 / (end - start);
            System.out.println("rate for " + max + " sub updates is " + rate);

            long start1 = System.currentTimeMillis();
            for (i = 0; i < max; i++) {
                con.deleteCollidingIPRanges(167840241 + i, 167840241 + i);
                // Each range covers a single address, start equal to end.
                con.insertIPRange(167840241 + i, 167840241 + i, -1, i);
                con.commit();
            }

            long end1 = System.currentTimeMillis();

            long rate1 = max * 1000 / (end1 - start1);
            System.out.println("rate for " + max + " IP range insertions without getting out congestions is " + rate1);
        } finally {
            // Hands the connection back through safeClose, even if an insert throws.
            db.safeClose(null, null, con);
        }

        // The rows were written directly, so they are cleared through the repository afterwards.
        db.clearAllSubs();
    }

    public void testInsertIPRangesWithCongestionsExtraction() throws Exception {
        int i = 0;
        int max = 20000;
        int modulu = max / 2;
        SmDbConnection con = null;
        try {
            con = db.conPool.get();
            long start = System.currentTimeMillis();

            for (i = 0; i < max; i++) {
                con.deleteCollidingIPRanges(i, i);
                String name = "sub" + i;
                con.insertSubscriber(i, name, DataRepositoryTimesTenImpl.JenkinsHash(name.getBytes()), (short) -1, System.currentTimeMillis());
                con.commit();
            }

            long end = System.currentTimeMillis();

            long rate = max * 1000 / (end - start);
            System.out.println("rate for " + max + " sub updates is " + rate);

            int count = 0;
            long start1 = System.currentTimeMillis();
            for (i = 0; i < max; i++) {
                if (i % 1000 == 0) {
                    System.out.println("+ " + i + ", c=" + count);
                    if (i == max / 2) {
                        long end1 = System.currentTimeMillis();
                        long rate1 = max * 1000 / (end1 - start1);
                        System.out.println("rate for " + max / 2 + " IP range insertions with getting out congestions but without finding any congestions is " + rate1);
                        start1 = System.currentTimeMillis();
                    }
                }
                // incr = i % 10000 makes the second 10000 iterations revisit the first half's
                // addresses. Example: i = 10005 gives incr 5, the range inserted at i = 5.
                long incr = i % (max / 2);
                ResultSet rs = con.getIPRangeCongestions(167840241 + incr, 167840241 + incr);
                // Each colliding range found is deleted by its row key before the new range is
                // inserted. count totals them: none in the first half, one per address in the
                // second.
                while (rs.next()) {
                    byte[] row = rs.getBytes(1);
                    long start2 = rs.getLong(2);
                    long end2 = rs.getLong(3);
                    int dbIndex = rs.getInt(4);
                    con.deleteIPRangesByRow(row);
                    count++;
                }
                // Closes only the result set; the connection stays open for the next iteration.
                db.safeClose(rs, null, null);
                con.insertIPRange(167840241 + incr, 167840241 + incr, -1, i);
                con.commit();
            }

            long end1 = System.currentTimeMillis();

            long rate1 = max * 1000 / (end1 - start1);
            System.out.println("rate for " + max / 2 + " IP range insertions with getting out congestions and finding 1 congestion is " + rate1);
        } finally {
            db.safeClose(null, null, con);
        }

        db.clearAllSubs();
    }


    public void testLimitsAreChecked() throws Exception {
        int i = 0;
        long[] ips = {167840241 + i};
        int[] sigbits = {32};
        long[] leases = {System.currentTimeMillis() + 5000};
        int[] tunnelIDs = {(20 + i) % 3000};
        String[] tunableNames = {"tun" + i % 10};
        int[] tunableValues = {123 + i};
        String[] propertyNames = {"prop1" + i % 5};
        long[] propertyValues = {34567 + i};
        byte[] state = new byte[1024];
        Arrays.fill(state, (byte) (i % 100));
        long stateTimestamp = 500000 + i * 1000;
        String[] selist = {"SCE" + i % 7};

        // test domain name
        String domain = "domain";
        // Grows the name until it is two characters over the limit. Example: with a limit of 32,
        // "domain" (6 characters) grows to 34.
        while (domain.length() <= db.maxDomainNameLength + 1) {
            domain += "1";
        }
        try {
            db.setSubscriber(domain, "sub" + i, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
            fail("expecting domain length exceeded exception");
        } catch (IllegalArgumentException iae) {
        }

        // test tunable name
        String tunable = "tunable";
        while (tunable.length() <= db.maxTunableNameLength + 1) {
            tunable += "2";
        }
        try {
            db.setSubscriber("domain", "sub" + i, ips, sigbits, leases, null, null, null, new String[]{tunable}, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
            fail("expecting tunable length exceeded exception");
        } catch (IllegalArgumentException iae) {
        }

        // test property name
        String property = "property";
        while (property.length() <= db.maxPropertyNameLength + 1) {
            property += "3";
        }
        try {
            db.setSubscriber("domain", "sub" + i, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, new String[]{property}, propertyValues, state, stateTimestamp, selist);
            fail("expecting property length exceeded exception");
        } catch (IllegalArgumentException iae) {
        }

        // test SE name
        String se = "se";
        while (se.length() <= db.maxSENameLength + 1) {
            se += "4";
        }
        try {
            db.setSubscriber("domain", "sub" + i, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, new String[]{se});
            fail("expecting property length exceeded exception");
        } catch (IllegalArgumentException iae) {
        }

        // test Subscriber name
        String name = "subscriber";
        while (name.length() <= db.maxSubscriberNameLength + 1) {
            name += "5";
        }
        try {
            db.setSubscriber("domain", name, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
            fail("expecting property length exceeded exception");
        } catch (IllegalArgumentException iae) {
        }

        // None of the rejected calls stored a subscriber.
        assertEquals(0, db.getNumOfSubscribers());
    }


    public void testCallSetupMultipleTimes() throws Exception {
        // Calling setup three times in a row must not throw.
        db.setup(false);
        db.setup(false);
        db.setup(false);
    }

    private void setupXSubscribers(int x, long startIP) throws Exception {
        // Stores x subscribers on consecutive /32s from startIP, each with lease -1 and the same
        // cycling tunables, properties, state and SE names as testSetGet.
        for (int i = 0; i < x; i++) {
            long[] ips = {startIP + i};
            int[] sigbits = {32};
            long[] leases = {-1};
            int[] tunnelIDs = {(20 + i) % 3000};
            String[] tunableNames = {"tun" + i % 10};
            int[] tunableValues = {123 + i};
            String[] propertyNames = {"prop1" + i % 5};
            long[] propertyValues = {34567 + i};
            byte[] state = new byte[1024];
            Arrays.fill(state, (byte) (i % 100));
            long stateTimestamp = 500000 + i * 1000;
            String[] selist = {"SCE" + i % 7};
            db.setSubscriber("domain", "sub" + i, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
            if (i % 1000 == 0) {
                System.out.println("+ inserted " + i);
            }
        }
    }


    public void testPullRequestsRate() throws Exception {
        // 167837696 = 10 << 24 | 1 << 16.
        long startIP = 167837696;
        int insertNum = 10000; //how many subscribers
        int max = 1000; // how many searches
        setupXSubscribers(insertNum, startIP);
        long start = System.currentTimeMillis();

        for (int i = 0; i < max; i++) {
            // In Java the remainder takes the dividend's sign, so nextInt() % 10000 lies in -9999
            // to 9999, and Math.abs maps it to 0 to 9999, a stored address.
            long ip = startIP + Math.abs(random.nextInt() % insertNum);
            // nextInt() % 7 can be negative, so the SE names range over "SCE-6" to "SCE6".
            db.getSubscriberAndUpdateSEList(ip, "SCE" + random.nextInt() % 7, "subscribers");
            if (i % 100 == 0) {
                System.out.println("+ searched for " + i);
            }
        }

        long end = System.currentTimeMillis();
        long rate = max * 1000 / (end - start);
        System.out.println("rate= " + rate + " subscribers/sec");
        // rate > 700 means at least 701 per second: 1000 × 1000 / t ≥ 701 holds only for t up to
        // 1426 ms.
        assertTrue("pull rate=" + rate, rate > 700);
    }
    int tunVal;
    
    public void createCongestedSetSubscriberNoSeList() throws java.lang.Exception
    {
        if( congesteByIP )
        {
            // In IP mode the second subscriber asks for the first one's address. Otherwise it asks
            // for the next address, so the two /32s do not overlap.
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
        	// Not additive, and in the other mode it also carries CONGESTED_TUNNEL_ID.
        	return db.updateAndReturnIfChanged("domain", secondSub, new long[]{CONGESTED_IP}, new int[]{CONGESTED_SIGNIF},
        		null, null, false, null, null, null, null, null
        		);
        }
        else
        {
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
    	// Uses CONGESTED_IP in IP mode and CONGESTED_IP+1 otherwise, like the other helpers for secondSub.
    	return db.updateAndReturnCongestions("domain", secondSub, new long[]{congesteByIP ? CONGESTED_IP : CONGESTED_IP+1}, new int[]{CONGESTED_SIGNIF},
        		null, false, null, null, null, null, null
        		);
    }
                    
    public void tstCongestionInPullWithSeList() throws java.lang.Exception {
        db.clearAllSubs();
        
        // firstSub is created with SE list "SE1", so a later collision is reported.
        assertNull( createFirstSetAndReturnCongestionsSeList() );
        
        // secondSub is created without an SE list. The report concerns firstSub, checked by
        // checkCongestedOneIP for the current mode.
        DataRepository.SubscriberData[] subDataArray = createCongestedSetAndReturnCongestionsNoSeList();
        assertNotNull(subDataArray);
        assertEquals(subDataArray.length, 1);
        checkCongestedOneIP(subDataArray[0], firstSub);
        
        DataRepository.SubscriberData subData = db.getSubscriber(secondSub);
        checkNewSubscriber(subData,  secondSub);
        
        db.clearAllSubs();
        
        assertNull( createFirstSetAndReturnCongestionsSeList() );

        // The same collision produced through updateAndReturnCongestions instead of a set call.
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
        // The first subscriber has no SE list. With SE lists in use, no congestion report is
        // expected; with them switched off, one is.
        if( db.getUseSELists() )
        {
        	assertNull(subDataArray);
        }
        else
        {
        	assertNotNull(subDataArray);
        }    	
        	
    	DataRepository.SubscriberData subData = db.getSubscriber(firstSub);
    	// Whether or not anything was reported, the first subscriber is expected to have lost its
    	// IPs.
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
    	// Only in IP mode is the first subscriber required to have lost its IPs here.
    	if( congesteByIP )
    	{
    		assertNull(subData3.getIPs());
    	}
    	subData3 = db.getSubscriber(secondSub);
    	checkNewSubscriber(subData3, secondSub);

   }

    public void tstCongestionInPushWithSeList() throws java.lang.Exception
    {
    	db.clearAllSubs();
    	
        // Both subscribers are created with setSubscriber, which returns no report, so the effect
        // is checked in storage.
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
    	
    	// The update's result holds the new subscriber's own data, checked like a fresh
    	// subscriber.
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

    	// In push mode with no SE lists, each update returns the subscriber's own new mapping.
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
    	
        createCongestedSetSubscriberNoSeList();
        
        subData = db.getSubscriber(secondSub);
        checkNewSubscriber(subData, secondSub);

        subData = db.getSubscriber(firstSub);
    	if( congesteByIP )
    	{
    		assertNull(subData.getIPs());
    	}
   }

    public TestDataRepository22InsideSM(DataRepository db)
    {
        // Assigns the static field, so every instance and the nested handlers switch to this
        // repository. A repository of any other implementation class causes ClassCastException
        // here.
        this.db = (DataRepositoryTimesTenImpl)db;
    }

    private void assertNullRemoved(DataRepository.SubscriberData subData) throws Exception
    {
        assertNull(subData.getRemovedIPs());
        assertNull(subData.getRemovedSignificantBits());
    }

    

    public void testUpdateCanSetSubscriber() throws Exception
    {
        // Shifts bind tighter than |, so this is 167772160 + 65536 + 2304 + 241 = 167840241, the
        // first address testSetGet uses.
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
        
        // An update for a subscriber that does not exist creates it with all the given data; the
        // result is only logged.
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
        
        db.setSubscriber("domain","sub",ips,sigbits,leases,null,null,null,tunableNames,tunableValues,
                                propertyNames,propertyValues,state,stateTimestamp,null);

        DataRepository.SubscriberData sub = db.getSubscriber("sub");
        debugPrintSubscriberData(sub);

        // 243 differs from the stored 241 by two, so the IP set changes and a result is returned.
        // The test expects it to carry the stored state bytes unchanged.
        DataRepository.SubscriberData[] subarr = db.updateAndReturnIfChanged("domain","sub",
                                                                new long[]{(10 << 24) | (1 << 16) | (9 << 8) | 243},new int[]{32},
                                                                null,null,true,null,null,null,null,null);

        assertNotNull(subarr[0]);
        assertNotNull(subarr[0].getState());
        assertTrue(java.util.Arrays.equals(state,subarr[0].getState()));
    }

    public void testClearDomainFromAllSubscribers() throws Exception
    {
        db.clearAllSubs();
        
        for(int i=1;i<=10;i++)
        {
            // 10 << 24 | i is 167772160 + i, a distinct /32 per subscriber.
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

        // Once its last subscriber is cleared, the domain itself is gone: counting or clearing it
        // raises DomainNotFoundException.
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
            // A name that differs only by an inner space is an unknown domain too.
            db.clearDomainFromAllSubscribers("dom ain");
            fail("Expecting Exception");
        }
        catch(com.lorsaza.management.smm.DomainNotFoundException dnfe)
        {}

        try
        {
            // A cleared subscriber still exists with a null domain. If it cannot be found, that is
            // accepted as well.
            DataRepository.SubscriberData sub = db.getSubscriber("sub3");
            assertNull(sub.getDomain(),sub.getDomain());
        }
        catch(com.lorsaza.management.smm.SubscriberDoesNotExistException sdnee)
        {}

        // Subscribers in the other domain are untouched.
        assertEquals(db.getNumOfSubscribers("domain2"),10);


        db.clearAllSubs();

        // 10 << 24 | 1 << 8 = 167772416, the same /24 for all twenty subscribers. The test checks
        // only domain membership.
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

         // Ten subscribers lose their domain but still exist, while those of domain1 keep theirs.
         assertEquals(10, db.clearDomainFromAllSubscribers("domain"));

        for(int jj=0; jj<10; jj++)
        {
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
        // Unlike clearing, this deletes the ten subscribers as well as the domain.
        assertEquals(db.removeDomainAndAllItsSubscribers("domain"), 10);

        // A subscriber of the removed domain no longer exists.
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

         // The subscribers of the removed domain are gone, and those of domain1 remain.
         assertEquals(10, db.removeDomainAndAllItsSubscribers("domain"));

        for(int jj=0; jj<10; jj++)
        {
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

        // Values follow the requested order: tun2 then tun1 gives [700, 5].
        Integer[] intArray = db.getTunables("sub", new String[]{"tun2","tun1"});
        assertEquals(intArray.length,2);
        assertTrue(intArray[0] == 700);
        assertTrue(intArray[1] == 5);

        // An unknown subscriber raises SubscriberDoesNotExistException even with a null name list.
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

        // Ten subscribers with one /32 each in domain1; the test expects a count of 30.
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
            // newSub i takes the same address in domain2, so domain1's subscribers end with no
            // mappings and clearing finds nothing to remove.
            db.setSubscriber("domain2", "newSub" + i, new long[] {ip}, new int[]{32},
                                              null, null, null, null, null, null, null, null,
                                              null, 0, null);
        }

         assertEquals(db.clearMappingsFromAllSubscribersInDomain("domain1"), 0);
    }

    public void testCompletelyRemoveProperty() throws Exception
    {
        db.clearAllSubs();

        // Subscriber i gets properties prop1 to prop(i-1) with values 1 to i-1, plus "prop" with
        // value i. Example: sub3 has prop1=1, prop2=2, prop=3.
        for(int i=1;i<=50;i++)
        {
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

        // Every one of the 50 subscribers has "prop", so all 50 are affected.
        assertEquals(50,db.completelyRemoveProperty("prop"));

        DataRepository.SubscriberData subData = db.getSubscriber("sub1");
        // sub1 had only "prop", so both of its arrays become null.
        assertNull(subData.getPropertyNames());
        assertNull(subData.getPropertyValues());

        for(int i=2;i<=50;i++)
        {
            subData = db.getSubscriber("sub"+i);
            String[] props = subData.getPropertyNames();
            long[] propVals = subData.getPropertyValues();
            // Subscriber i keeps i-1 properties. After sorting, their values must be exactly 1 to
            // i-1, whatever order the repository stores them in.
            assertTrue(props.length == i-1);
            assertTrue(propVals.length == i-1);
            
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
            // Subscriber i gets SEs SCE1 to SCE(i-1), plus "SCE".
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

        // SCE10 is present where i - 1 ≥ 10, that is for i = 11 to 50, which is 40 subscribers.
        assertEquals(40,db.completelyRemoveSE("SCE10"));
        

        db.clearAllSubs();

        for(int i=0;i<10;i++)
            db.setSubscriber("domain", "guym"+i, new long[]{10 << 24 | 1 << 8}, new int[]{24}, null, null, null,  null,
                                          new String[]{"packageId", "serviceId"}, new int[]{1, 2},
                                          new String[]{"prop"}, new long[]{345},new byte[]{10}, 1082365366,
                                          new String[]{"mySE"});
        DataRepository.SubscriberData data = db.getSubscriber("guym1");
        assertNotNull(data);

        // All ten subscribers have "mySE", and afterwards none has an SE list.
        assertEquals(db.completelyRemoveSE("mySE"), 10);

        for(int j=0;j<10;j++)
        {
            DataRepository.SubscriberData data1 = db.getSubscriber("guym"+j);
            assertNull(data1.getSEList());
        }

    }

    public void testCompletelyRemoveTunable() throws Exception
    {
        db.clearAllSubs();

        for(int i=1;i<=50;i++)
        {
            // Subscriber i gets tunName1 to tunName(i-1) with values 1 to i-1, plus "tunName" with
            // value i.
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

        // No subscriber has tunName50, since sub50 stops at tunName49, so either 0 or
        // IllegalArgumentException is accepted.
        try { assertEquals(0, db.completelyRemoveTunable("tunName50"));}
        catch(IllegalArgumentException ignored) {}
        
        for(int i=1;i<=49;i++)
        {
            // tunNamek is held by subscribers k+1 to 50, so 50 - k removals. Example: k = 1 gives
            // 49.
            assertEquals(50-i,db.completelyRemoveTunable("tunName"+i));
        }

        for(int i=1;i<=50;i++)
        {
            DataRepository.SubscriberData subData = db.getSubscriber("sub"+i);
            String[] tunNames = subData.getTunableNames();
            int[] tunValues = subData.getTunableValues();
            
            // Each subscriber is left with only "tunName" and its own value i.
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

        // Removing both shared tunables from all ten subscribers leaves null tunable arrays
        // everywhere.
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
        // Creates the subscriber through an update that carries one property. The update returns
        // null.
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
        // removeProperty reports true the first time and false when the property is already gone.
        assertTrue(db.removeProperty("subscriber", "Property1"));

        // Remove Property1 again (shouldn't be found)
        assertTrue(!db.removeProperty("subscriber", "Property1"));

        db.clearAllSubs();
        // A subscriber that never had properties also reports false.
        assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,false,null,null,
                                                  null, null, null));

        // Remove Property1 again (shouldn't be existing)
        assertTrue(!db.removeProperty("subscriber", "Property1"));

        db.clearAllSubs();
        assertNull(db.updateAndReturnIfChanged("domain","subscriber",null,null,null,null,false,null,null,
                                                  null, new String[]{"Property1","Property2"}, new long[]{6,2}));
        // Removing one of two properties leaves the other readable with its value.
        assertTrue(db.removeProperty("subscriber", "Property1"));

        Long[] prop = db.getProperties("subscriber", new String[]{"Property2"});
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
        // Names must match exactly: a prefix or a trailing space is not found.
        assertTrue(db.exists("sub"));
        assertTrue(!db.exists("su"));
        assertTrue(!db.exists("sub "));


        db.clearAllSubs();
        db.setSubscriber("domain", "sub",
                                          new long[]{10 << 24}, new int[]{32},
                                          null, null, null, null, null, null, null, null,
                                          null, 0, null);
        // The domain-and-name form follows the same exact match.
        assertTrue(db.exists("domain", "sub"));
        assertTrue(!db.exists("domain", "su"));
    }

    public void testForceRemoveSubscriber() throws Exception
    {
        db.clearAllSubs();
        db.setAndReturnCongestions("domain","sub",new long[]{10 << 24},
                                                  new int[]{32}, null, null, null, null, null, null,
                                                  0, null);

        // Near-miss names return false, and the exact name returns true and removes the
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

        db.setMaxSubscriberSearchSize(1000);
        int bulkSize = db.getMaxSubscriberSearchSize();
        assertEquals(1000,bulkSize);

        // The search cap of 1000 limits the result, although 1010 subscribers exist.
        DataRepository.SubscriberData[] subDataArray = db.getSubscribersInDomain(null, bulkSize+10,"domain");
        assertEquals(bulkSize, subDataArray.length);

        subDataArray = db.getSubscribersInDomain("sub199", bulkSize+10,"domain");
        // Exclusive of "sub199", so one fewer than the 889 that the inclusive getSubscriberRange
        // returns: 888.
        assertEquals(888,subDataArray.length);

        //Check correctness of sub list order
        subDataArray = db.getSubscribersInDomain("sub1", 1,"domain");
        // The bare prefix "sub" sorts before every stored name, so the first result is "sub1".
        assertEquals(1, subDataArray.length);

        subDataArray = db.getSubscribersInDomain("sub", 1,"domain");
        assertEquals(1, subDataArray.length);
        assertEquals("sub1", subDataArray[0].getName());

        

        // "sub999" sorts last and is itself excluded, so nothing follows it.
        subDataArray = db.getSubscribersInDomain("sub999", 1,"domain");
        assertTrue(subDataArray == null || subDataArray.length == 0);

        subDataArray = db.getSubscribersInDomain("zsub1010", 1,"domain");
        assertTrue(subDataArray == null || subDataArray.length == 0);



        db.setMaxSubscriberSearchSize(100);
        assertEquals(100,db.getMaxSubscriberSearchSize());
        db.clearAllSubs();
        bulkSize = db.getMaxSubscriberSearchSize();

        for(int i=1;i<=bulkSize+10;i++)
        {
            db.setAndReturnCongestions("domain","sub"+i,null, null, null, null, null, null, null, null,
                    0, null);
        }

        // 110 subscribers under a cap of 100 return exactly 100.
        subDataArray = db.getSubscribersInDomain(null, bulkSize+10,"domain");
        assertEquals(subDataArray.length, bulkSize);

    }
}
