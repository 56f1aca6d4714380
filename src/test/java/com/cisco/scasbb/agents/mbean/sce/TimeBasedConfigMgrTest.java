package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Time-based bandwidth of a global controller, typed on the device's command line, follows the time frame: when the
 * dated-tunable changer sets the current time slot, the SE application's time-based configuration sets the
 * controller's bandwidth of that frame on the device.
 */
public class TimeBasedConfigMgrTest {

    private SeAgent agent;

    @Before
    public void startAgent() throws Exception {
        // Each test gets a fresh agent, since each one moves the current frame to 2.
        agent = new SeAgent("engage");
    }

    @After
    public void stopAgent() throws Exception {
        agent.stop();
    }

    @Test
    public void timeFrameChangeSetsTheFramesBandwidth() throws Exception {
        // The four values are the bandwidths of frames 0 to 3: 100 in frame 0 and 300 in frame 2.
        String[] a = agent.cli("configure", "interface LineCard 0",
                "time-based interface 0 global-controller 5 bandwidth 100,200,300,400");
        assertEquals("", a[2]);
        // interface 0 is the subscriber side of link 0: its downstream limiters; the current frame is 0
        agent.waitForLog("limiter 5 of link 0 direction 1 set to 100 kbps");

        SessionObject session = agent.login();
        try {
            changeToFrame2(session);
            agent.waitForLog("limiter 5 of link 0 direction 1 set to 300 kbps");
        } finally {
            session.logout();
        }
    }

    /**
     * With the device's aggregate global controllers on, the time-based bandwidth of an aggregate controller (network
     * side: upstream) is set on the device when the frame changes; a time frame's value is not applied before.
     */
    @Test
    public void timeFrameChangeSetsTheAggregateControllersBandwidth() throws Exception {
        SessionObject session = agent.login();
        try {
            // Aggregate controllers are switched on before the command that sets one.
            SeAgent.function(session, "CARDS_SetAggeregateLimitersEnabled", new String[] { "slot", "enable" },
                    new Object[] { "0", "true" });
            String[] a = agent.cli("configure", "interface LineCard 0",
                    "time-based network-side aggregated-global-controller 7 bandwidth 100,200,300,400");
            assertEquals("", a[2]);
            // Before any frame change the controller keeps 1000000, not frame 0's value of 100.
            assertEquals(new Integer(1000000), pir(session, 7));

            changeToFrame2(session);
            // Frame 2 of 100,200,300,400 gives 300.
            assertEquals(new Integer(300), pir(session, 7));
        } finally {
            session.logout();
        }
    }

    private static Integer pir(SessionObject session, int agc) throws Exception {
        // Direction "0" is the side the aggregate controller was set on; update_enforce stays
        // "false".
        return SeAgent.function(session, "CARDS_GetAggeregateLimiterBandwidthCfgEx",
                new String[] { "direction", "agcIndex", "update_enforce" }, new Object[] { "0", String.valueOf(agc),
                    "false" }).getAsInteger("pir");
    }

    /** The dated-tunable changer sets the current time slot of calendar 0 to frame 2. */
    private void changeToFrame2(SessionObject session) throws Exception {
        String slot = "GT_GLB_CurrentTimeSlot[0]";
        // One descriptor for the slot, at 7 * 24 * 60 = 10080, with value "2". The Boolean goes
        // with the primitive "boolean" signature.
        session.invoke(MBeanNames.DATED_TUNEABLE_CHANGER, "setDatedExecutionDescriptors",
                new Object[] { new String[] { slot }, new int[][] { { 7 * 24 * 60 } }, new String[][] { { "2" } },
                        Boolean.FALSE },
                new String[] { String[].class.getName(), int[][].class.getName(), String[][].class.getName(),
                        "boolean" });
        // The slot is applied at once, and the log line confirms frame 2 before callers check
        // bandwidths.
        session.invoke(MBeanNames.DATED_TUNEABLE_CHANGER, "applyCurrentValues",
                new Object[] { new String[] { slot } }, new String[] { String[].class.getName() });
        agent.waitForLog("changing time-based config: current time-frame is 2");
    }
}
