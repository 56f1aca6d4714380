/*
 * Tests the SCE subscriber API against a freshly started SE agent; every test starts its own agent
 * and stops it in a finally block. Operation results reach the one shared handler, which queues
 * each result array, and nextResult takes the next array and returns its first element, so tests
 * take exactly one result per operation in the order they issued them. Listener callbacks each
 * queue one text line into heard, which nextHeard reads. withApi registers the listeners asked for
 * before connect, runs the job, then disconnects, stops the agent and restores the file manager
 * property.
 */
package com.lanravo.sce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lanravo.api.sce.DualLoginPullListener;
import com.lanravo.api.sce.LogoutListener;
import com.lanravo.api.sce.OperationArguments;
import com.lanravo.api.sce.OperationException;
import com.lanravo.api.sce.OperationResultHandler;
import com.lanravo.api.sce.QuotaListener;
import com.lanravo.api.sce.prpc.PRPC_SCESubscriberApi;
import com.lanravo.api.sce.prpc.VLink;
import com.lanravo.common.NetworkAndSubscriberID_BULK;
import com.lanravo.common.NetworkID;
import com.lanravo.common.PolicyProfile;
import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;
import com.lanravo.common.SCAS_BB_Quota;
import com.lanravo.common.SCAS_BB_QuotaOperation;
import com.lanravo.common.SubscriberData;
import com.lanravo.common.SubscriberID_BULK;
import com.lanravo.common.SubscribersBulkResponseIterator;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.smm.SubscriberMappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The SCE subscriber API (PRPC_SCESubscriberApi) against the running SE agent (StartSE on the
 * stand-in device): its SMM:name=SCESubscriberApi takes the API's operations (through PrpcApiHelper)
 * and hands them to the device through SE:name=SmmAgent. Logins and logouts succeed; an operation the
 * device refuses comes back to the API's result handler as an OperationException. The API's query,
 * its listeners and its quota calls run on the device's subscribers as well.
 */
public class SCESubscriberApiMBeanTest {

    /**
     * Filled by the handler and drained by nextResult; a blocking queue lets the test wait, with a
     * timeout, for a result that arrives after the call returns.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    /**
     * Shared by every operation in a test and blind to which operation a result belongs to, so
     * results are matched to calls only by their order.
     */
    private final OperationResultHandler handler = new OperationResultHandler() {
        public void handleOperationResult(Object[] result, OperationArguments operation) {
            results.add(result);
        }
    };

    /** The result of the next operation: null when it succeeded, else its error. */
    private Object nextResult() throws Exception {
        // Waits at most 60 seconds; poll returns null when nothing came, and the assertion then
        // fails with "no result" instead of blocking the test forever.
        Object[] result = results.poll(60, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        // The first element is the outcome: the tests expect null for success and an
        // OperationException for a refusal, as with the second logout of frank below.
        return result[0];
    }

    @Test
    public void loginAndLogoutOfSubscribersOnTheSce() throws Exception {
        // Saved so the finally block can put it back, or clear it when it was unset, and later
        // tests in the same JVM see the setting they started with.
        String filemanagerPath = System.getProperty("com.lorsaza.filemanager.defaultPath");
        // Created before the try, so a failed start skips se.stop; once it exists, the finally
        // stops it however the test ends.
        SeAgent se = new SeAgent("engage");
        PRPC_SCESubscriberApi api = null;
        try {
            // the API keeps its statistics under the file manager root
            System.setProperty("com.lorsaza.filemanager.defaultPath", se.process.dir.getPath());
            api = new PRPC_SCESubscriberApi("SCESubscriberApiMBeanTest", "127.0.0.1", se.rpcPort, -1, false);
            // The assertion confirms the connection before any login is sent, so a failed connect
            // shows up here rather than as a missing result.
            api.connect();
            assertTrue(api.isConnected());

            NetworkID ip = new NetworkID("10.6.0.1", SubscriberMappings.TYPE_IP);
            // Each operation's result is taken before the next call, so the null for the login
            // cannot be confused with the logout's.
            api.login("frank", ip, false, new PolicyProfile(new String[] { "packageId=3" }), null, handler);
            assertNull(nextResult());
            api.logout("frank", null, handler);
            assertNull(nextResult());

            // frank is no longer on the SCE
            api.logout("frank", null, handler);
            // The repeated logout comes back not as null but as an OperationException whose
            // message names the subscriber.
            Object refused = nextResult();
            assertTrue(String.valueOf(refused), refused instanceof OperationException);
            assertTrue(String.valueOf(refused), ((Exception) refused).getMessage().contains("frank"));
        } finally {
            // api is still null if construction threw, and disconnect is skipped then.
            if (api != null)
                api.disconnect();
            se.stop();
            if (filemanagerPath == null)
                System.clearProperty("com.lorsaza.filemanager.defaultPath");
            else
                System.setProperty("com.lorsaza.filemanager.defaultPath", filemanagerPath);
        }
    }

    /** An update of a vlink whose add the SCE refuses (the name of another vlink) is a failure to the caller. */
    @Test
    public void updateOfAVlinkThatTheSceRefusesFails() throws Exception {
        String filemanagerPath = System.getProperty("com.lorsaza.filemanager.defaultPath");
        SeAgent se = new SeAgent("applications/engage.sli");
        PRPC_SCESubscriberApi api = null;
        try {
            // One set of values for both directions' gc-array templates, passed through to the
            // device CLI with its quotes.
            String template = " values \"1000,1000,1000,1000 800,800,800,800\"";
            // Enters the line card's virtual-links mode, sets both templates, creates vlinks 9 and
            // 10 upstream, and leaves both modes with the two exits.
            se.cli("configure", "interface LineCard 0", "virtual-links",
                    "virtual-links template-gc-array direction upstream" + template,
                    "virtual-links template-gc-array direction downstream" + template,
                    "virtual-links index 9 direction upstream", "virtual-links index 10 direction upstream", "exit", "exit");
            System.setProperty("com.lorsaza.filemanager.defaultPath", se.process.dir.getPath());
            api = new PRPC_SCESubscriberApi("SCESubscriberApiMBeanTest", "127.0.0.1", se.rpcPort, -1, false);
            // VLink mode is switched on before connect; updateVLink is called only after both.
            api.enableVlinkMode();
            api.connect();
            // The first update, a new name for vlink 9, succeeds and shows the update path itself
            // works.
            api.updateVLink(new VLink(9, "virtual link 9", VLink.UPSTREAM, 1, 2000, 100));
            try {
                // Giving vlink 9 the name of vlink 10 is refused; the failure comes back as an
                // IllegalStateException from the call itself, not through a result handler.
                api.updateVLink(new VLink(9, "virtual link 10", VLink.UPSTREAM, 1, 2000, 100));
                fail("the refused update succeeded");
            } catch (IllegalStateException e) {
                // the SCE deleted vlink 9 and did not add it again
            }
        } finally {
            if (api != null)
                api.disconnect();
            se.stop();
            if (filemanagerPath == null)
                System.clearProperty("com.lorsaza.filemanager.defaultPath");
            else
                System.setProperty("com.lorsaza.filemanager.defaultPath", filemanagerPath);
        }
    }

    /** What the API's listeners heard, one line each. */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

    /**
     * The same bounded 60-second wait as nextResult; lines are compared whole, so the callbacks'
     * formats must match the assertions exactly.
     */
    private String nextHeard() throws Exception {
        String line = heard.poll(60, TimeUnit.SECONDS);
        assertNotNull("the listener heard nothing", line);
        return line;
    }

    /**
     * Set by getSubscribersBulkResponse and handed back to getSubscribersBulk to fetch the
     * following bulk; null once the last bulk has come.
     */
    private SubscribersBulkResponseIterator nextIterator;

    private final DualLoginPullListener pullListener = new DualLoginPullListener() {
        public void loginPullRequest(String subscriberID, NetworkID networkID) {
            heard.add("pull " + subscriberID + " " + Arrays.toString(networkID.getMappings()));
        }

        // The IPv6 address arrives as two 64-bit halves and is turned back into text, e.g. "pull
        // 2001:db8:6::1 2001:db8:6::1".
        public void loginV6PullRequest(String subscriberID, long high, long low) {
            heard.add("pull " + subscriberID + " " + IPV6Utilities.getIPv6As128BitsString(new long[] { high, low }));
        }

        // Bulk pull requests are not recorded; no test waits for one.
        public void loginPullRequestBulk(NetworkAndSubscriberID_BULK subscribers) {
        }

        public void getSubscribersBulkResponse(NetworkAndSubscriberID_BULK subscribers,
                SubscribersBulkResponseIterator next) {
            List<String> entries = new ArrayList<String>();
            for (SubscriberData sub : subscribers.getSubscribers()) {
                entries.add(sub.getSubscriberID() + " " + Arrays.toString(sub.getMappings()));
            }
            // Stored before the line is queued, so by the time nextHeard returns the line, the
            // test can read the iterator it belongs to.
            nextIterator = next;
            heard.add(entries + (next == null ? " last" : " more"));
        }
    };

    /** The SCE, its API connected, with the test's listeners registered before the connection. */
    private interface WithApi {
        void run(PRPC_SCESubscriberApi api) throws Exception;
    }

    /** The SCE of the job withApi runs. */
    private SeAgent se;

    /** Runs the job on an SCE (settings: more options of its agent) with the API's listeners of the kinds asked. */
    private void withApi(WithApi job, boolean pull, boolean logout, boolean quota, String... settings)
            throws Exception {
        // Restored in the finally exactly as in the two standalone tests.
        String filemanagerPath = System.getProperty("com.lorsaza.filemanager.defaultPath");
        // Kept in the field so the job can drive the device CLI through se; each withApi call
        // replaces it.
        se = new SeAgent("engage", settings);
        PRPC_SCESubscriberApi api = null;
        try {
            System.setProperty("com.lorsaza.filemanager.defaultPath", se.process.dir.getPath());
            api = new PRPC_SCESubscriberApi("SCESubscriberApiMBeanTest", "127.0.0.1", se.rpcPort, -1, false);
            // Listeners are registered before connect, and only the kinds asked for, so a test's
            // heard queue holds only its own indications.
            if (pull)
                api.registerLoginPullListener(pullListener);
            if (logout)
                api.registerLogoutListener(new LogoutListener() {
                    public void logoutIndication(String subscriberID) {
                        heard.add("logout " + subscriberID);
                    }

                    public void logoutBulkIndication(SubscriberID_BULK subscribers) {
                    }
                });
            if (quota)
                api.registerQuotaListener(new QuotaListener() {
                    public void quotaStatusIndication(String subscriberID, Quota q) {
                        // Casts to SCAS_BB_Quota; the line lists bucket IDs, values and the quota
                        // profile, ending "package 3" for the package frank logs in with.
                        SCAS_BB_Quota bb = (SCAS_BB_Quota) q;
                        heard.add("status " + subscriberID + " " + Arrays.toString(bb.getIDs()) + " "
                                + Arrays.toString(bb.getValues()) + " package " + bb.getQuotaProfileId());
                    }

                    public void quotaStatusBulkIndication(Quota_BULK quotas) {
                    }

                    // Records IDs and values, e.g. "below threshold frank [1] [500]" once bucket 1
                    // drops under the tunable threshold.
                    public void quotaBelowThresholdIndication(String subscriberID, Quota q) {
                        heard.add("below threshold " + subscriberID + " " + Arrays.toString(((SCAS_BB_Quota) q).getIDs()) + " "
                                + Arrays.toString(((SCAS_BB_Quota) q).getValues()));
                    }

                    public void quotaBelowThresholdBulkIndication(Quota_BULK quotas) {
                    }

                    // Records only the IDs of the depleted buckets, e.g. "depleted frank [1]".
                    public void quotaDepletedIndication(String subscriberID, Quota q) {
                        heard.add("depleted " + subscriberID + " " + Arrays.toString(((SCAS_BB_Quota) q).getIDs()));
                    }

                    public void quotaDepletedBulkIndication(Quota_BULK quotas) {
                    }
                });
            // Connected only after every listener is in place.
            api.connect();
            assertTrue(api.isConnected());
            // An exception from the job propagates, but only after the finally has disconnected,
            // stopped the agent and restored the property.
            job.run(api);
        } finally {
            if (api != null)
                api.disconnect();
            se.stop();
            if (filemanagerPath == null)
                System.clearProperty("com.lorsaza.filemanager.defaultPath");
            else
                System.setProperty("com.lorsaza.filemanager.defaultPath", filemanagerPath);
        }
    }

    private void login(PRPC_SCESubscriberApi api, String name, String... ips) throws Exception {
        NetworkID ids = new NetworkID(ips[0], SubscriberMappings.TYPE_IP);
        for (int i = 1; i < ips.length; i++)
            ids.addMapping(ips[i], SubscriberMappings.TYPE_IP);
        api.login(name, ids, false, new PolicyProfile(new String[] { "packageId=3" }), null, handler);
        assertNull(nextResult());
    }

    /** The query: the API's subscribers on the SCE, a bulk at a time, to its login-pull listener. */
    @Test
    public void queryOfTheSubscribersOnTheSce() throws Exception {
        withApi(new WithApi() {
            public void run(PRPC_SCESubscriberApi api) throws Exception {
                login(api, "frank", "10.6.0.1", "10.6.0.2");
                login(api, "gina", "10.6.1.0/24");

                // Bulk size 2 starting from no iterator: frank's two mappings fill the first bulk,
                // so " more" follows; the second call, with the saved iterator, returns only
                // gina's entry and no iterator, hence " last".
                api.getSubscribersBulk(2, null, handler);
                assertNull(nextResult());
                assertEquals("[frank [10.6.0.1/32], frank [10.6.0.2/32]] more", nextHeard());
                api.getSubscribersBulk(2, nextIterator, handler);
                assertNull(nextResult());
                assertEquals("[gina [10.6.1.0/24]] last", nextHeard());
            }
        }, true, false, false);
    }

    /**
     * The login-pull listener: traffic from an address no subscriber maps (the device stand-in's trigger) reaches it
     * as the SCE's pull request for the anonymous subscriber of the address; on an SCE8000 an IPv6 address's as well.
     */
    @Test
    public void loginPullListenerHearsTheSubscribersTheSceAsksFor() throws Exception {
        withApi(new WithApi() {
            public void run(PRPC_SCESubscriberApi api) throws Exception {
                login(api, "frank", "10.6.0.1");
                // Traffic from a mapped address is matched to frank and raises no pull request, so
                // the next heard line can only belong to the unmapped address.
                assertEquals("subscriber frank\n", se.cli("traffic from 10.6.0.1")[0]);
                assertEquals("anonymous subscriber 10.6.2.1\n", se.cli("traffic from 10.6.2.1")[0]);
                assertEquals("pull 10.6.2.1 [10.6.2.1]", nextHeard());
                // The IPv6 case runs only because this agent starts with the SCE8000 platform
                // setting passed below.
                assertEquals("anonymous subscriber 2001:db8:6::1\n", se.cli("traffic from 2001:db8:6::1")[0]);
                assertEquals("pull 2001:db8:6::1 2001:db8:6::1", nextHeard());
            }
        }, true, false, false, "-Dstandin.device.platform=SCE8000");
    }

    /** The listener: the SCE tells the API's logout listener of each subscriber that leaves it. */
    @Test
    public void logoutListenerHearsTheSubscribersThatLeaveTheSce() throws Exception {
        withApi(new WithApi() {
            public void run(PRPC_SCESubscriberApi api) throws Exception {
                login(api, "frank", "10.6.0.1");
                // The logout both returns a null result to the handler and reaches the logout
                // listener; the two are read from separate queues.
                api.logout("frank", null, handler);
                assertNull(nextResult());
                assertEquals("logout frank", nextHeard());
            }
        }, false, true, false);
    }

    /** The quota calls: a quota set on the SCE comes back in the quota status the SCE reports. */
    @Test
    public void quotaUpdateAndQuotaStatusOfASubscriber() throws Exception {
        withApi(new WithApi() {
            public void run(PRPC_SCESubscriberApi api) throws Exception {
                login(api, "frank", "10.6.0.1");
                // Sets bucket 1 to 5000 and bucket 2 to 700 with code 1, then sends 300 for bucket
                // 2 with code 0; the status later expects 1000 for bucket 2, that is 700 plus 300,
                // so the second operation added to the bucket.
                api.quotaUpdate("frank", new SCAS_BB_QuotaOperation(new String[] { "1", "2" },
                        new long[] { 5000, 700 }, new short[] { 1, 1 }), handler);
                assertNull(nextResult());
                api.quotaUpdate("frank", new SCAS_BB_QuotaOperation(new String[] { "2" }, new long[] { 300 },
                        new short[] { 0 }), handler);
                assertNull(nextResult());

                api.getQuotaStatus("frank", null, handler);
                assertNull(nextResult());
                String status = nextHeard();
                // Buckets not touched appear as well, bucket 3 at 0; only the start, the values
                // prefix and the profile are checked.
                assertTrue(status, status.startsWith("status frank [1, 2, 3, "));
                assertTrue(status, status.contains("[5000, 1000, 0, "));
                assertTrue(status, status.endsWith("package 3"));
            }
        }, false, false, true);
    }

    /**
     * The quota listener's indications: quota the subscriber's traffic uses (the device stand-in's trigger) takes the
     * bucket below the application's threshold, then depletes it.
     */
    @Test
    public void quotaListenerHearsTheBucketBelowItsThresholdAndDepleted() throws Exception {
        withApi(new WithApi() {
            public void run(PRPC_SCESubscriberApi api) throws Exception {
                login(api, "frank", "10.6.0.1");
                api.quotaUpdate("frank", new SCAS_BB_QuotaOperation(new String[] { "1" }, new long[] { 5000 },
                        new short[] { 1 }), handler);
                assertNull(nextResult());
                // The threshold is set after the quota and before any traffic uses it, so no
                // indication comes from the update itself.
                se.cli("configure", "interface LineCard 0", "tunable GT_GLB_QuotaThreshold 1000", "end");

                // From 5000, using 3500 leaves 1500, still above the 1000 threshold and heard by
                // no one; using 1000 more leaves 500, below it, and the listener hears it.
                assertEquals("bucket 1 of frank: 1500\n", se.cli("traffic quota frank 1 3500")[0]);
                assertEquals("bucket 1 of frank: 500\n", se.cli("traffic quota frank 1 1000")[0]);
                assertEquals("below threshold frank [1] [500]", nextHeard());
                // Using 600 of the remaining 500 stops the bucket at 0, and the SCE reports it
                // depleted.
                assertEquals("bucket 1 of frank: 0\n", se.cli("traffic quota frank 1 600")[0]);
                assertEquals("depleted frank [1]", nextHeard());
            }
        }, false, false, true);
    }
}
