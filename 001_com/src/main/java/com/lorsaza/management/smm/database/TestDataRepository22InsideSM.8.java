package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class TestDataRepository22InsideSM extends Assert {

    long ip;

    public void testSetGet() throws Exception {
        int i = 0;
        int repMax = 5;
        int max = 2000;
        for (int reps = 0; reps < repMax; reps++) {
            long start = System.currentTimeMillis();
            try {
                for (i = 0; i < max; i++) {
                    // Subscriber i always gets IP 167840241 + i. The read-back loop below rebuilds
                    // the same values from i alone, so both loops must change together.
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
                    // i * 1000 is int arithmetic. It stays within range for the values of max used
                    // in this class.
                    long stateTimestamp = 500000 + i * 1000;
                    String[] selist = {"SCE" + i % 7};
                    db.setSubscriber("domain", "sub" + i, ips, sigbits, leases, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
                    if (i % 1000 == 0) {
                        System.out.println("+ inserted " + i);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                // On the first failure the stack trace is printed and the method returns normally.
                // The failure is therefore not reported to runTests as an exception.
                return;
            } finally {
                // This runs on both success and failure, so i shows how far the loop got.
                System.out.println("++ stopped at " + i);
            }

            long end = System.currentTimeMillis();
            System.out.println("Total=" + ((end - start) / 1000) + " seconds");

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
                    // The expected values are recomputed with the same formulas used on insert.
                    // Leases and tunnel IDs are built but never compared.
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
                return;
            } finally {
                System.out.println("++ stopped at " + i);
            }

            // The subscribers are removed at the end of each repetition, so the next repetition
            // inserts the same names into an empty set.
            i = 0;
            try {
                for (i = 0; i < max; i++) {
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
        // Same rate formula as above: with 10000 subscribers inserted in 4000 ms, it prints 2500
        // subscribers/sec.
        long rate = max * 1000 / (end - start);
        System.out.println("rate= " + rate + " subscribers/sec");

        System.out.println("++ calling setup ");
        long start1 = System.currentTimeMillis();
        // setup runs after the bulk load, so its time reflects a database already holding max
        // subscribers.
        db.setup(false);
        long end1 = System.currentTimeMillis();
        System.out.println("Total=" + ((end1 - start1) / 1000) + " seconds");
    }


    public void testInsertIPRangesWithoutCongestionsExtraction() throws Exception {
        int i = 0;
        int max = 10000;
        SmDbConnection con = null;
        try {
            con = db.conPool.get();
            long start = System.currentTimeMillis();

            for (i = 0; i < max; i++) {
                // The loop index doubles as the subscriber's row index and as a one-address range.
                // Any range at i is cleared before the insert, and each row is committed on its
                // own, so the rate measured is per commit.
                con.deleteCollidingIPRanges(i, i);
                String name = "sub" + i;
                con.insertSubscriber(i, name, DataRepositoryTimesTenImpl.JenkinsHash(name.getBytes()), (short) -1, System.currentTimeMillis());
                con.commit();
            }
            long end = System.currentTimeMillis();

            long rate = max * 1000 / (end - start);
            System.out.println("rate for " + max + " sub updates is " + rate);

            long start1 = System.currentTimeMillis();
            for (i = 0; i < max; i++) {
                // 167840241 + i matches the IPs used by the other tests. Each range covers exactly
                // one address (start == end).
                con.deleteCollidingIPRanges(167840241 + i, 167840241 + i);
                con.insertIPRange(167840241 + i, 167840241 + i, -1, i);
                con.commit();
            }

            long end1 = System.currentTimeMillis();

            long rate1 = max * 1000 / (end1 - start1);
            System.out.println("rate for " + max + " IP range insertions without getting out congestions is " + rate1);
        } finally {
            // The pooled connection is handed back even when an insert throws. clearAllSubs runs
            // only after a normal exit, though runSingleTest clears the subscribers again either
            // way.
            db.safeClose(null, null, con);
        }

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
                    // At the half-way point, the first phase is timed and the clock is reset. The
                    // rate printed here still uses max rather than max/2 in its numerator, so it
                    // is twice the real per-second figure.
                    if (i == max / 2) {
                        long end1 = System.currentTimeMillis();
                        long rate1 = max * 1000 / (end1 - start1);
                        System.out.println("rate for " + max / 2 + " IP range insertions with getting out congestions but without finding any congestions is " + rate1);
                        start1 = System.currentTimeMillis();
                    }
                }
                // incr cycles through 0..max/2-1 twice. The first half inserts fresh
                // single-address ranges. The second half hits the same addresses again, so every
                // query should then find exactly one colliding row to delete.
                long incr = i % (max / 2);
                // The colliding ranges must be read and removed before insertIPRange below.
                // Otherwise the same address would be held by two ranges.
                ResultSet rs = con.getIPRangeCongestions(167840241 + incr, 167840241 + incr);
                while (rs.next()) {
                    byte[] row = rs.getBytes(1);
                    long start2 = rs.getLong(2);
                    long end2 = rs.getLong(3);
                    int dbIndex = rs.getInt(4);
                    con.deleteIPRangesByRow(row);
                    count++;
                }
                // The result set is closed on every iteration so cursors do not pile up across
                // 20000 queries on one connection.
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
        // The loop grows the name until it is two characters past the limit. The value sent is
        // therefore always longer than the configured maximum, whatever the starting string is.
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

        // Every rejected call above must leave nothing behind. A partial write from any of them
        // would make this count non-zero.
        assertEquals(0, db.getNumOfSubscribers());
    }


    public void testCallSetupMultipleTimes() throws Exception {
        db.setup(false);
        db.setup(false);
        db.setup(false);
    }

    /**
     * This inserts x subscribers named sub0..sub(x-1) with consecutive IPs starting at startIP,
     * one per subscriber.
     */
    private void setupXSubscribers(int x, long startIP) throws Exception {
        for (int i = 0; i < x; i++) {
            long[] ips = {startIP + i};
            int[] sigbits = {32};
            // A lease of -1 is used here, unlike the timed leases in the other tests.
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
        long startIP = 167837696;
        int insertNum = 10000; //how many subscribers
        int max = 1000; // how many searches
        setupXSubscribers(insertNum, startIP);
        long start = System.currentTimeMillis();

        for (int i = 0; i < max; i++) {
            long ip = startIP + Math.abs(random.nextInt() % insertNum);
            // nextInt() % 7 can be negative, so the SE name here can be "SCE-3" as well as "SCE3".
            // These are not the same names that setupXSubscribers stores.
            db.getSubscriberAndUpdateSEList(ip, "SCE" + random.nextInt() % 7, "subscribers");
            if (i % 100 == 0) {
                System.out.println("+ searched for " + i);
            }
        }

        long end = System.currentTimeMillis();
        long rate = max * 1000 / (end - start);
        System.out.println("rate= " + rate + " subscribers/sec");
        // The rate is in lookups per second: max * 1000 divided by the elapsed milliseconds. If
        // the loop takes under 1 ms, the division by zero throws ArithmeticException.
        assertTrue("pull rate=" + rate, rate > 700);
    }


    // SUPPORT CODE FOR REGRESSION

    static class GenericScanSubscriberHandler implements ScannedElementHandler {
        int count;
        int whenToStop;
        String domain;

        public GenericScanSubscriberHandler(String domain, int whenToStop) {
            this.domain = domain;
            this.whenToStop = whenToStop;
        }

        /**
         * Each scanned element is looked up by its string form. If the lookup fails, the assertion
         * fails with the exception text, because subscriber is still null.
         */
        public boolean handleScannedElement(Object scannedElement) {
            DataRepository.SubscriberData subscriber = null;
            try {
                subscriber = db.getSubscriber(scannedElement.toString());
            } catch (SubscriberDoesNotExistException e) {
                Assert.assertTrue("Failed to get subscriber " + scannedElement + " error " + Exceptions.getExceptionDumpString(e, false), subscriber != null);
            }

            if (domain != null) {
                assertEquals(domain, subscriber.domain);
            }

            count++;
            return true;
        }


        /**
         * A whenToStop of zero or less means the scan is never aborted.
         */
        public boolean abort() {
            return whenToStop > 0 && count >= whenToStop;
        }
    }


    static class DomainSyncScanSubscriberHandler implements ScannedElementHandler {
        int count;
        String domain;

        public DomainSyncScanSubscriberHandler(String domain) {
            this.domain = domain;
        }

        public boolean handleScannedElement(Object scannedElement) {
            DataRepository.SubscriberData subscriber = null;
            try {
                subscriber = db.getSubscriber(scannedElement.toString());
            } catch (SubscriberDoesNotExistException e) {
                Assert.assertTrue("Failed to get subscriber " + scannedElement + " error " + Exceptions.getExceptionDumpString(e, false), subscriber != null);
            }

            if (domain != null) {
                assertEquals(domain, subscriber.domain);
            }
            // Each subscriber must hold at least one plain or tunneled IP.
            assertTrue(subscriber.getIPs() != null || subscriber.getTunneledIPs() != null);
            count++;
            return true;
        }


        public boolean abort() {
            return false;
        }
    }


    static class AutologoutSubscriberHandler implements ScannedElementHandler {
        int count;
        int whenToStop;
        String domain;

        public AutologoutSubscriberHandler(int whenToStop) {
            this.whenToStop = whenToStop;
        }

        /**
         * The element here is the subscriber data itself, not a name. The subscriber is removed
         * after it is counted, and a failure on removal is ignored.
         */
        public boolean handleScannedElement(Object scannedElement) {
            DataRepository.SubscriberData subscriber = (DataRepository.SubscriberData) scannedElement;
            assertTrue(subscriber.getRemovedIPs() != null);
            assertTrue(subscriber.getRemovedSignificantBits() != null);
            assertTrue(subscriber.getName() != null);
            assertTrue(subscriber.getDomain() != null);
            count++;
            try {
                db.removeSubscriber(subscriber.getName());
            } catch (Exception except) {
            }
            return true;
        }


        public boolean abort() {
            return whenToStop > 0 && count >= whenToStop;
        }
    }

    /**
     * Sorts subscriber data by subscriber name.
     */
    private static void sortSubscriberDataByName(DataRepository.SubscriberData[] congestions) {
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                DataRepository.SubscriberData d1 = (DataRepository.SubscriberData) o1;
                DataRepository.SubscriberData d2 = (DataRepository.SubscriberData) o2;
                // This ordering throws NullPointerException if any name is null.
                return d1.name.compareTo(d2.name);
            }
        };

        Arrays.sort(congestions, comp);
    }


    private static final void debugPrintSubscriberData(DataRepository.SubscriberData sub) {
        logcat.info("name=" + sub.name);
        logcat.info("domain=" + sub.domain);
        logcat.info("state-size=" + (sub.state != null ? sub.state.length : 0));
        logcat.info("state-ts=" + sub.stateTimestamp);
    }


    private long getSeedForRandomTests() {
        // The seed is logged so that a failing random run can be repeated with the same value.
        long randomSeed = (long) (Math.random() * Long.MAX_VALUE);
        logcat.info("randomly created seed=" + new Long(randomSeed));
        return randomSeed;
    }


    /**
     * Wrap exception here to allow printing out list of exceptions at the end without breaking the testing flow.
     */
    private void runSingleTest(Method method, TreeMap exceptionsMap) {
        try {
            // The database is emptied and IP ranges are enabled before each test, then both are
            // reset afterwards, so tests do not see each other's data.
            db.clearAllSubs();
            db.supportIPRanges = true;
            method.invoke(this, (Object[]) null);
        } catch (Exception except) {
            // Reflection wraps failures in InvocationTargetException, and that wrapper is what
            // gets stored. Errors that are not Exceptions escape and stop the run.
            except.fillInStackTrace();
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
        int testIndex = 1;
        TreeMap exceptionsMap = new TreeMap();
        // getMethods returns public methods in no fixed order, so the order the tests run in is
        // not defined.
        Method[] methods = this.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            String methodName = methods[i].getName();
            // Only names starting with "test" are run. Helpers must not start with that prefix.
            if (methodName.startsWith("test")) {
                logcat.info("startTest (" + testIndex + "): " + methodName);
                runSingleTest(methods[i], exceptionsMap);
                logcat.info("endTest (" + testIndex + "): " + methodName);
                testIndex++;
            }
        }
        logcat.info("finished database regression");
        return exceptionsMap;
    }


    private static Logger logcat = Logger.getLogger(TestDataRepository22InsideSM.class);

    static DataRepositoryTimesTenImpl db;

    /**
     * The field holds a single seeded generator per instance, created from a logged random seed.
     */
    private Random random = new Random(getSeedForRandomTests());


}
