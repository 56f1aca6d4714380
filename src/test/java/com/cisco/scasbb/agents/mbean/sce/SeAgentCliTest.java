/*
 * Exercises the SE agent's command line and its MBean API through one SeAgent, named "engage",
 * that is started once before the tests and stopped after them. Every test shares that agent and
 * its state, so a test that changes a setting puts it back itself, as the protocol-pack test does.
 * agent.cli takes command lines in order and returns the answers in the same order, so each
 * assertion picks an answer by the position of its command. Some tests also log in for a
 * SessionObject, through which they call a function, read an attribute or listen for the SE
 * MBean's notifications, and they log out in finally.
 */
package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SE application's commands typed on the device's command line and answered by the SE agent (SEEngageMBean's
 * commands registered by the agent's CLI MBean), and a policy applied to the SE application through the agent.
 */
public class SeAgentCliTest {

    /**
     * Static so that the class-level setup and teardown can reach it; it is shared by all tests.
     */
    private static SeAgent agent;

    @BeforeClass
    public static void startAgent() throws Exception {
        agent = new SeAgent("engage");
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        agent.stop();
    }

    @Test
    public void protocolPackVersionIsSetShownAndReset() throws Exception {
        String show = "show interface LineCard 0 protocol-pack version";
        // Answers by position: a[0] is the first show, a[3] is the set command (expected to be
        // silent), a[6] is the show after the set, and a[11] is the show after "no protocol-pack
        // version" and "end".
        String[] a = agent.cli(show, "configure", "interface LineCard 0", "protocol-pack version PP44", "exit",
                "exit", show, "configure", "interface LineCard 0", "no protocol-pack version", "end", show);
        assertEquals("no protocol-pack version installed\n", a[0]);
        assertEquals("", a[3]);
        assertEquals("protocol-pack version installed is PP44\n", a[6]);
        assertEquals("no protocol-pack version installed\n", a[11]);
    }

    /** A management-agent property removed on the command line is gone from the agent's saved state too. */
    @Test
    public void removedAgentPropertyLeavesTheSavedState() throws Exception {
        String[] a = agent.cli("configure", "management-agent property color blue", "no management-agent property color",
                "end");
        // a[1] and a[2] are the set and the removal; joining them as empty checks that both
        // answered nothing.
        assertEquals("", a[1] + a[2]);
        // The agent's saved state file under its root, read whole so that any leftover "color"
        // would be seen.
        File state = new File(agent.root, "system/p3hidden/um/states/delegate.dat");
        String saved = new String(Files.readAllBytes(state.toPath()), "ISO-8859-1");
        assertFalse(saved, saved.contains("color"));
    }

    @Test
    public void subscriberPropertiesAreSetOnTheDevice() throws Exception {
        // a[0] and a[1] answer configure and interface, a[2] to a[5] the four numeric settings,
        // and a[6] the non-numeric packageId, which is answered as an unknown command.
        String[] a = agent.cli("configure", "interface LineCard 0",
                "subscriber name alice property name monitor value 1",
                "subscriber name alice property name packageId value 12",
                "subscriber name alice property name vlUp value 3",
                "subscriber name alice property name vlDown value 4",
                "subscriber name alice property name packageId value gold");
        for (int i = 2; i < 6; i++) {
            assertEquals(a[i], "", a[i]);
        }
        assertEquals("% Unknown command: subscriber name alice property name packageId value gold\n", a[6]);
        SessionObject session = agent.login();
        try {
            // Reads back by tunable name; the CLI's vlUp and vlDown are read as upVlinkId and
            // downVlinkId, and the values come in request order.
            String[] values = SeAgent.function(session, "PRT_querySls", new String[] { "partyName", "tunableName" },
                    new Object[] { "alice", new String[] { "monitor", "packageId", "upVlinkId", "downVlinkId" } })
                    .getAsStringArray("tunableValues");
            assertArrayEquals(new String[] { "1", "12", "3", "4" }, values);
        } finally {
            session.logout();
        }
    }

    /** A URL lookup that fails (no CPA server answers at the destination) is counted by the CPA client. */
    @Test
    public void failedCpaLookupIsCounted() throws Exception {
        // A loopback UDP socket on a free port that is never read, so the CPA client's query gets
        // no answer; retries 0 and timeout 300 keep it to the single failed query the test counts.
        DatagramSocket cpa = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            String[] a = agent.cli("configure", "interface LineCard 0",
                    "cpa-client destination 127.0.0.1 port " + cpa.getLocalPort(), "cpa-client retries 0",
                    "cpa-client timeout 300", "end", "debug cpa-client get-category a.example/x",
                    "show interface LineCard 0 cpa-client");
            // a[7] is the answer to the last line, the cpa-client show.
            assertTrue(a[7], a[7].contains("Failed queries: 1\n"));
        } finally {
            cpa.close();
        }
    }

    @Test
    public void appliedPolicyIsReportedByTheApplication() throws Exception {
        SessionObject session = agent.login();
        try {
            // Filled on the listener's thread and scanned here, so every access holds its monitor;
            // notifyAll wakes the waiting loop below.
            final List<Notification> received = new ArrayList<Notification>();
            session.addNotificationListener(EngageMBeanNames.ENGAGE_SE, new NotificationListener() {
                public void handleNotification(Notification notification, Object handback) {
                    synchronized (received) {
                        received.add(notification);
                        received.notifyAll();
                    }
                }
            }, null, null);
            String[] packages = { "Gold", "Silver", "Default" };
            // The signature names String[], the type of the single argument.
            session.invoke(EngageMBeanNames.ENGAGE_SE, "setAppliedPackagesNames", new Object[] { packages },
                    new String[] { String[].class.getName() });
            // over RPC the notification comes as its type; the packages are the MBean's attribute
            Notification applied = null;
            // 30-second deadline. wait(500) releases the monitor so the listener can add, and
            // wakes even without a notify; each round rescans the whole list.
            long end = System.currentTimeMillis() + 30000;
            synchronized (received) {
                while (applied == null && System.currentTimeMillis() < end) {
                    for (Notification n : received) {
                        if (n.getType().equals(SEEngageMBean.POLICY_APPLIED_NOTIFICATION_TYPE)) {
                            applied = n;
                        }
                    }
                    received.wait(500);
                }
            }
            assertTrue("no policy applied notification: " + received, applied != null);
            // Compared as strings because the source arrives over the session rather than as the
            // local ObjectName.
            assertEquals(EngageMBeanNames.ENGAGE_SE.toString(), applied.getSource().toString());
            String names = (String) session.getAttribute(EngageMBeanNames.ENGAGE_SE, SEEngageMBean.PACKAGES_ATTRIBUTE);
            assertTrue(names, names.contains("Gold") && names.contains("Silver"));
        } finally {
            session.logout();
        }
    }
}
