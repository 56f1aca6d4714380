package com.lanravo.redirection;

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

import org.junit.Test;

/**
 * Flexible redirection in the running SM (LEG:name=RedirectionMbean), enabled in p3sm.cfg for an SCE
 * on this machine (played by the test): the SCE's redirect RDRs, built here, set the redirected profiles of the subscriber,
 * and the SM answers with them (clu p3subs --show --detail); an RDR for subscriber "NULL" resets the
 * profiles it leaves out; RDRs of other tags or with bad fields are counted, not applied.
 */
public class RedirectionMBeanTest {

    @Test
    public void redirectRdrsSetTheProfilesTheSmAnswers() throws Exception {
        SmAgentProcess sm = new SmAgentProcess();
        PlayedSceAgent sce = null;
        RpcSessionObjectImpl session = null;
        try {
            sce = new PlayedSceAgent();
            int rdrPort = AgentProcess.freePort();
            File cfg = new File(sm.root, "config/p3sm.cfg");
            // The edit matches the shipped block, default port included, and turns the feature on
            // and sets the RDR port in one step.
            AgentProcess.edit(cfg, "[Redirection]\nenable=false\nredirection_rdr_port=33145",
                    "[Redirection]\nenable=true\nredirection_rdr_port=" + rdrPort);
            try (FileWriter w = new FileWriter(cfg, true)) {
                w.write("\n[SCE.sce1]\nip=" + PlayedSceAgent.IP + "\n");
            }
            sm.start();
            // the SM takes redirect RDRs of an SCE only while its API to that SCE is connected
            sce.waitForClient("Redirection-" + PlayedSceAgent.IP);
            session = sm.session("RedirectionMBeanTest");
            SmmApiFactory.createSubscriberManagerApi(session).addSubscriber("dana", new String[] {"10.5.0.1"},
                    new short[] {SubscriberMappings.TYPE_IP}, null, null, null, null, "subscribers");
            String shown = show(sm);
            assertTrue(shown, shown.contains("The subscriber does not have Redirection Information"));

            try (RdrSender rdrs = new RdrSender(rdrPort)) {
                // redirect RDR: subscriber, then each 64-bit profile part as two 32-bit fields;
                // profiles 0 (network attack notification), 2 (default redirection) and 5 (shown as 3)
                rdrs.send(97, "dana", 0, 0L, 0L, 0L, 0x25L);
                shown = waitForShow(sm, "Redirected Profile Id's:3,Default Redirection,Network Attack Notification");
                // Four 32-bit fields make 128 bits. 0x25 is 100101, so 122 zeros come before it.
                assertTrue(shown, shown.contains("Redirected Profile Information in binary:" + zeros(122) + "100101"));

                // profile reset (end of day): the profiles whose bits are clear are reset
                rdrs.send(97, "NULL", 0, 0xffffffffL, 0xffffffffL, 0xffffffffL, 0xfffffffaL);
                // 0xfffffffa ends in ...1010, so bits 0 and 2 are clear. Profiles 0 and 2 are
                // reset and profile 5 stays: binary 100000.
                shown = waitForShow(sm, "Redirected Profile Id's:3");
                assertTrue(shown, shown.contains("Redirected Profile Information in binary:" + zeros(122) + "100000"));

                // an RDR of another tag is invalid, one whose profile fields are not numbers fails;
                // the SM counts them apart from the processed ones (clu p3redirect --show-stats)
                rdrs.send(98, "dana", 0, 0L, 0L, 0L, 0x25L);
                rdrs.send(97, "dana", 0, "0", "0", "0", "1");
                // The test waits on the last RDR's counter, then checks the rest. The four RDRs
                // received are dana's, the NULL reset, the tag 98 RDR and the one with string
                // fields; 2 of them are processed. The trailing space or "(" keeps a count from
                // matching a longer number.
                String stats = waitFor(sm, "Failed RDRs out of received:\t1 ", "p3redirect", "--show-stats");
                assertTrue(stats, stats.contains("Received RDRs:\t4 "));
                assertTrue(stats, stats.contains("Invalid RDRs out of received:\t1 "));
                assertTrue(stats, stats.contains("Profile Reset RDRs out of received:\t1("));
                assertTrue(stats, stats.contains("Processed RDRs out of received:\t2 "));
            }
            // After the sender is closed, the invalid and failed RDRs have left dana's profiles
            // unchanged.
            shown = show(sm);
            assertTrue(shown, shown.contains("Redirected Profile Information in binary:" + zeros(122) + "100000"));
        } finally {
            if (session != null)
                session.logout();
            sm.stop();
            if (sce != null)
                sce.stop();
        }
    }

    /** Runs clu p3subs --show --detail until its output has the line given. */
    private static String waitForShow(SmAgentProcess sm, String line) throws Exception {
        // The line separator ends the match, so "Id's:3" does not match a longer list of profiles.
        return waitFor(sm, line + System.lineSeparator(), "p3subs", "--show", "-s", "dana", "--detail");
    }

    /** Runs the clu command until its output has the text given. */
    private static String waitFor(SmAgentProcess sm, String text, String... command) throws Exception {
        // On timeout the last output is returned, so the caller's assertion shows it.
        long end = System.currentTimeMillis() + 30000;
        String shown;
        do {
            shown = clu(sm, command);
            if (shown.contains(text))
                return shown;
            Thread.sleep(200);
        } while (System.currentTimeMillis() < end);
        return shown;
    }

    private static String show(SmAgentProcess sm) throws Exception {
        return clu(sm, "p3subs", "--show", "-s", "dana", "--detail");
    }

    /** A clu command on the SM's machine: it finds the SM's port in the SM's registration file. */
    private static String clu(SmAgentProcess sm, String... command) throws Exception {
        String[] args = new String[command.length + 2];
        // The file manager root points clu at the copied agent root, where it finds the SM's
        // registration file.
        args[0] = "-Dcom.lorsaza.filemanager.defaultPath=" + sm.root + File.separator;
        args[1] = "clu";
        System.arraycopy(command, 0, args, 2, command.length);
        return sm.agent.run(0, args);
    }

    private static String zeros(int n) {
        // n NUL characters, each replaced by '0'.
        return new String(new char[n]).replace('\0', '0');
    }
}
