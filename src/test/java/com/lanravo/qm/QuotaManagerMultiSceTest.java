package com.lanravo.qm;

import static org.junit.Assert.assertTrue;

import com.lanravo.PlayedSceAgent;
import com.lanravo.RdrSender;
import com.lanravo.SmAgentProcess;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.File;
import java.io.FileWriter;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * The quota manager in the running SM with multiple SCE support and two SCEs (played by the test, at 127.0.0.1 and
 * 127.0.0.2): each SCE's quota RDRs and quota updates keep the subscriber's record of that SCE.
 */
public class QuotaManagerMultiSceTest {

    private static final String SCE2 = "127.0.0.2";

    /** An add quota update that its SCE fails, while another SCE reports the subscriber, is undone on its record. */
    @Test
    public void failedAddIsUndoneOnItsSceRecord() throws Exception {
        PlayedSceAgent sce1 = new PlayedSceAgent();
        // Left null until built, so the finally block stops only what was actually created; sce1
        // is built before the try and is always stopped.
        PlayedSceAgent sce2 = null;
        SmAgentProcess sm = null;
        try {
            sce2 = new PlayedSceAgent(SCE2);
            sm = new SmAgentProcess();
            int rdrPort = AgentProcess.freePort();
            // The second FileWriter argument appends the SCE and quota manager sections to the
            // SM's existing config, while p3qm.cfg below is overwritten whole.
            try (FileWriter w = new FileWriter(new File(sm.root, "config/p3sm.cfg"), true)) {
                w.write("\n[SCE.sce1]\nip=" + PlayedSceAgent.IP + "\n\n[SCE.sce2]\nip=" + SCE2 + "\n\n"
                        + "[Quota Manager]\nstart=true\nmultiple_sce_support=true\ngrace_period_after_provision=0\n");
            }
            try (FileWriter w = new FileWriter(new File(sm.root, "config/p3qm.cfg"))) {
                w.write("[QuotaRDRServer]\nstart=true\nport=" + rdrPort + "\n\n"
                        + "[QuotaProfile.p1]\npackages=1\nbucket_sizes=3000\ndosage_sizes=1000\n");
            }
            sm.start();
            // Both SCEs must have the quota manager's client connected before any RDR is sent, or
            // the updates would have nowhere to go.
            sce1.waitForClient("QuotaManager-" + PlayedSceAgent.IP);
            sce2.waitForClient("QuotaManager-" + SCE2);
            RpcSessionObjectImpl session = sm.session("QuotaManagerMultiSceTest");
            try {
                SmmApiFactory.createSubscriberManagerApi(session).addSubscriber("gil", new String[] {"10.4.0.9"},
                        new short[] {SubscriberMappings.TYPE_IP}, null, null, null, null, "subscribers");
                // Arms sce1 before the first RDR, so the add caused by that RDR is the one that
                // fails.
                sce1.failQuotaUpdates(3000);
                long now = System.currentTimeMillis() / 1000;
                // The second sender connects from SCE2's address, which is how the quota manager
                // tells the two SCEs' RDRs apart.
                try (RdrSender rdrs1 = new RdrSender(rdrPort); RdrSender rdrs2 = new RdrSender(SCE2, rdrPort)) {
                    rdrs1.send(112, QuotaManagerMBeanTest.quotaRdr("gil", 1, now));
                    // One 30 s deadline is shared by both waits that follow.
                    long end = System.currentTimeMillis() + 30000;
                    while (sce1.quotaUpdates().length == 0) {
                        assertTrue("sce1 got no quota update: " + sm.agent.output(), System.currentTimeMillis() < end);
                        Thread.sleep(100);
                    }
                    // Sent only once sce1 holds its update, with a timestamp one second later, so
                    // both SCEs report the subscriber while sce1's failure is still pending.
                    rdrs2.send(112, QuotaManagerMBeanTest.quotaRdr("gil", 1, now + 1));
                    while (sce2.quotaUpdates().length == 0) {
                        assertTrue("sce2 got no quota update: " + sm.agent.output(), System.currentTimeMillis() < end);
                        Thread.sleep(100);
                    }
                    // sce1 answers its add with a failure 3 s after it got it: the add is taken off sce1's record
                    ObjectName qm = new ObjectName("QM:name=QuotaManager");
                    // Must match the MBean operation's parameters (subscriber, a flag, SCE name)
                    // exactly, or the invoke finds no operation.
                    String[] signature = {"java.lang.String", "boolean", "java.lang.String"};
                    String sce1State = null;
                    end = System.currentTimeMillis() + 20000;
                    while (System.currentTimeMillis() < end) {
                        sce1State = (String) session.invoke(qm, "getFormattedQuotaState",
                                new Object[] {"gil", true, "sce1"}, signature);
                        // The loop stops on a looser match; the assertion below checks the full
                        // line, including the SCE's address.
                        if (sce1State.contains("Remaining SCE quota = 0"))
                            break;
                        Thread.sleep(200);
                    }
                    assertTrue(sce1State,
                            sce1State.contains("SCE that reported Quota = 127.0.0.1,  Remaining SCE quota = 0\n"));
                    String sce2State = (String) session.invoke(qm, "getFormattedQuotaState",
                            new Object[] {"gil", true, "sce2"}, signature);
                    // One dosage of 1000 out of the 3000 bucket is what sce2's successful add
                    // leaves on its record.
                    assertTrue(sce2State,
                            sce2State.contains("SCE that reported Quota = 127.0.0.2,  Remaining SCE quota = 1000\n"));
                }
            } finally {
                session.logout();
            }
        } finally {
            if (sm != null)
                sm.stop();
            if (sce2 != null)
                sce2.stop();
            sce1.stop();
        }
    }
}
