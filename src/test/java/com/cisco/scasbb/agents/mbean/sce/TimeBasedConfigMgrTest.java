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
        agent = new SeAgent("engage");
    }

    @After
    public void stopAgent() throws Exception {
        agent.stop();
    }

    @Test
    public void timeFrameChangeSetsTheFramesBandwidth() throws Exception {
        String[] a = agent.cli("configure", "interface LineCard 0",
                "time-based interface 0 global-controller 5 bandwidth 100,200,300,400");
        assertEquals("", a[2]);
        // interface 0 is the subscriber side of link 0: its downstream limiters; the current frame is 0
        agent.waitForLog("limiter 5 of link 0 direction 1 set to 100 kbps");

        SessionObject session = agent.login();
        try {
            String slot = "GT_GLB_CurrentTimeSlot[0]";
            session.invoke(MBeanNames.DATED_TUNEABLE_CHANGER, "setDatedExecutionDescriptors",
                    new Object[] { new String[] { slot }, new int[][] { { 7 * 24 * 60 } }, new String[][] { { "2" } },
                            Boolean.FALSE },
                    new String[] { String[].class.getName(), int[][].class.getName(), String[][].class.getName(),
                            "boolean" });
            session.invoke(MBeanNames.DATED_TUNEABLE_CHANGER, "applyCurrentValues",
                    new Object[] { new String[] { slot } }, new String[] { String[].class.getName() });
            agent.waitForLog("changing time-based config: current time-frame is 2");
            agent.waitForLog("limiter 5 of link 0 direction 1 set to 300 kbps");
        } finally {
            session.logout();
        }
    }
}
