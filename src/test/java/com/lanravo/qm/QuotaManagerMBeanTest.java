package com.lanravo.qm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanravo.PlayedSceAgent;
import com.lanravo.RdrSender;
import com.lanravo.SmAgentProcess;
import com.lorsaza.management.api.QuotaManagerApi;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The quota manager in the running SM (QM:name=QuotaManager), started in p3sm.cfg with an SCE (played
 * by the test) and in p3qm.cfg with its quota RDR server and a quota profile for package 1: the SCE's
 * quota RDRs, built here, set the subscriber's quota state in the SM, and the quota manager answers
 * the SCE with the quota it gives the subscriber.
 */
public class QuotaManagerMBeanTest {

    private static PlayedSceAgent sce;
    private static SmAgentProcess sm;
    private static int rdrPort;
    private static RpcSessionObjectImpl session;
    private static QuotaManagerApi quota;

    @BeforeClass
    public static void start() throws Exception {
        sce = new PlayedSceAgent();
        sm = new SmAgentProcess();
        rdrPort = AgentProcess.freePort();
        try (FileWriter w = new FileWriter(new File(sm.root, "config/p3sm.cfg"), true)) {
            w.write("\n[SCE.sce1]\nip=" + PlayedSceAgent.IP + "\n\n[Quota Manager]\nstart=true\n"
                    // usage the SCE reports right after a quota update counts (no grace period)
                    + "grace_period_after_provision=0\n");
        }
        try (FileWriter w = new FileWriter(new File(sm.root, "config/p3qm.cfg"))) {
            w.write("[QuotaRDRServer]\nstart=true\nport=" + rdrPort + "\n\n"
                    + "[QuotaProfile.p1]\npackages=1\nbucket_sizes=1000\ndosage_sizes=1000\n");
        }
        sm.start();
        session = sm.session("QuotaManagerMBeanTest");
        quota = new QuotaManagerApi("QuotaManagerMBeanTest");
        quota.connect("127.0.0.1", sm.port);
        sce.waitForClient("QuotaManager-" + PlayedSceAgent.IP);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (quota != null)
            quota.disconnect();
        if (session != null)
            session.logout();
        if (sm != null)
            sm.stop();
        if (sce != null)
            sce.stop();
    }

    /** A quota RDR: model type 2 (quota), reason, subscriber, package, flags, time, then 16 bucket slots. */
    static Object[] quotaRdr(String subscriber, int packageId, long time, long... balances) {
        Object[] fields = new Object[71];
        fields[0] = 2;
        fields[1] = 0;
        fields[2] = subscriber;
        fields[3] = packageId;
        fields[4] = 0L;
        fields[5] = time;
        for (int i = 0; i < 16; i++) {
            fields[6 + 4 * i] = i < balances.length ? i + 1 : 65535;
            fields[7 + 4 * i] = 0L;
            fields[8 + 4 * i] = 0L;
            fields[9 + 4 * i] = i < balances.length ? balances[i] : 0L;
        }
        fields[70] = String.valueOf(packageId);
        return fields;
    }

    @Test
    public void quotaRdrsSetTheSubscribersQuotaState() throws Exception {
        SubscriberManagerApi api = SmmApiFactory.createSubscriberManagerApi(session);
        api.addSubscriber("erin", new String[] {"10.4.0.1"}, new short[] {SubscriberMappings.TYPE_IP}, null, null,
                null, null, "subscribers");
        api.addSubscriber("fay", new String[] {"10.4.0.2"}, new short[] {SubscriberMappings.TYPE_IP}, null, null,
                null, null, "subscribers");
        long now = System.currentTimeMillis() / 1000;
        try (RdrSender rdrs = new RdrSender(rdrPort)) {
            // quota state restore (the subscriber logged in to the SCE): the profile's buckets, full
            rdrs.send(112, quotaRdr("erin", 1, now));
            assertEquals("[1000, 1000, 1000]", waitForBucket("erin", "1000, 1000, 1000"));
            assertEquals("[erin [1=1000:0]]", Arrays.toString(sce.quotaUpdates()));

            // a package with no quota profile: the SCE's RDR leaves no quota state
            rdrs.send(112, quotaRdr("fay", 2, now));

            // quota depleted: bucket 1 is used up
            rdrs.send(114, quotaRdr("erin", 1, now + 1, 0));
            assertEquals("[1000, 0, 0]", waitForBucket("erin", "1000, 0, 0"));
        }
        // the RDRs of one SCE connection are handled in order: fay's was handled before erin's breach
        String shown = sm.agent.run(0, "-Dcom.lorsaza.filemanager.defaultPath=" + sm.root + File.separator, "clu",
                "p3qm", "--show-quota", "-s", "fay");
        assertTrue(shown, shown.contains("No quota information exist for the subscriber"));
        assertEquals("[erin [1=1000:0]]", Arrays.toString(sce.quotaUpdates()));
        Object[] info = quota.getSubscriberQuotaInformation("erin");
        assertEquals("1", info[0]);
        assertEquals(PlayedSceAgent.IP, info[2]);
    }

    /** Waits until bucket 1 of the subscriber reads as given (size, remaining, remaining on the SCE). */
    private static String waitForBucket(String subscriber, String expected) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        String bucket = null;
        while (System.currentTimeMillis() < end) {
            try {
                Object[] buckets = (Object[]) quota.getSubscriberQuotaInformation(subscriber)[4];
                bucket = Arrays.toString(Arrays.copyOf((Object[]) buckets[0], 3));
                if (bucket.equals("[" + expected + "]"))
                    break;
            } catch (Exception noQuotaYet) {
                bucket = noQuotaYet.getMessage();
            }
            Thread.sleep(100);
        }
        return bucket;
    }
}
