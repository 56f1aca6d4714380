package com.lanravo.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lanravo.SmAgentProcess;
import com.lanravo.api.sce.prpc.PRPC_SCESubscriberApi;
import com.lanravo.common.SCAS_BB_QuotaOperation;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The quota manager in the running SM with an SCE that is the SE agent on the device stand-in (on the SCE's PRPC
 * port 14374, where the quota manager's subscriber API connects): quota the subscriber's traffic uses (the
 * stand-in's trigger) takes his bucket below the threshold, and the SCE's indication reaches the quota manager's
 * listener.
 */
public class QuotaManagerSeTest {

    @Test
    public void quotaBelowThresholdReachesTheQuotaManager() throws Exception {
        // the SCE's port is fixed: wait until no other program holds it
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                new ServerSocket(14374, 1, InetAddress.getByName("127.0.0.1")).close();
                break;
            } catch (Exception taken) {
                assertTrue("port 14374 is taken", System.currentTimeMillis() < end);
                Thread.sleep(500);
            }
        }
        SeAgent se = new SeAgent("engage", 14374);
        SmAgentProcess sm = new SmAgentProcess();
        try {
            try (FileWriter w = new FileWriter(new File(sm.root, "config/p3sm.cfg"), true)) {
                w.write("\n[SCE.se1]\nip=127.0.0.1\nport=14374\n\n[Quota Manager]\nstart=true\nlog_all=true\n");
            }
            AgentProcess.edit(new File(sm.root, "config/p3sm.cfg"), "types=all", "types=all\nelements=se1");
            try (FileWriter w = new FileWriter(new File(sm.root, "config/p3qm.cfg"))) {
                w.write("[QuotaRDRServer]\nstart=false\nport=" + AgentProcess.freePort() + "\n\n"
                        + "[QuotaProfile.p1]\npackages=1\nbucket_sizes=5000\ndosage_sizes=5000\n");
            }
            sm.start();
            se.waitForLog("Connection with the SM is up");
            RpcSessionObjectImpl session = sm.session("QuotaManagerSeTest");
            try {
                SmmApiFactory.createSubscriberManagerApi(session).addSubscriber("erin", new String[] {"10.4.0.1"},
                        new short[] {SubscriberMappings.TYPE_IP}, new String[] {"packageId"}, new String[] {"1"}, null,
                        null, "subscribers");
            } finally {
                session.logout();
            }
            se.waitForLog("QuotaManager-");
            end = System.currentTimeMillis() + 60000;
            while (!se.cli("traffic from 10.4.0.1")[0].equals("subscriber erin\n")) {
                assertTrue("the SM did not log erin in: " + sm.agent.output(), System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
            // erin's bucket, given on the SCE through its subscriber API
            PRPC_SCESubscriberApi api = new PRPC_SCESubscriberApi("QuotaManagerSeTest", "127.0.0.1", 14374, -1, false);
            try {
                api.connect();
                api.quotaUpdate("erin", new SCAS_BB_QuotaOperation(new String[] {"1"}, new long[] {5000},
                        new short[] {1}), null);
                // the update is sent after the call returns: the API stays connected until the device has it
                se.waitForLog("quota of erin bucket 1: 5000");
            } finally {
                api.disconnect();
            }
            se.cli("configure", "interface LineCard 0", "tunable GT_GLB_QuotaThreshold 1000", "end");

            assertEquals("bucket 1 of erin: 500\n", se.cli("traffic quota erin 1 4500")[0]);
            File userLog = new File(sm.agent.dir, "log/userlog.log");
            while (!AgentProcess.read(userLog).contains("got quota-below-threshold indication for subscriber erin, bucket")) {
                assertTrue("the quota manager got no indication: " + sm.agent.output(), System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        } finally {
            sm.stop();
            se.stop();
        }
    }
}
