package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.client.SessionObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * "debug engage run-after-apply-handler" typed on the device's command line: refused with the device's reason while
 * no application is loaded; once one is, the SE application looks up the application's after-apply handler and runs
 * it on the device.
 */
public class EngageDebugCliTest {

    private SeAgent agent;

    @Before
    public void startAgentWithoutApplication() throws Exception {
        // "" leaves the device with no application at start, so the first command is refused
        // before any handler exists.
        agent = new SeAgent("");
    }

    @After
    public void stopAgent() throws Exception {
        agent.stop();
    }

    @Test
    public void runsTheAfterApplyHandlerOfTheLoadedApplication() throws Exception {
        String[] a = agent.cli("debug engage run-after-apply-handler");
        assertTrue(a[0], a[0].startsWith("Error - "));
        assertTrue(a[0], a[0].contains("no application is assigned"));

        SessionObject session = agent.login();
        try {
            // Assigns "engage" to slot 0. The session is only needed for this call and is logged
            // out even if the call fails.
            SeAgent.function(session, "TASKS_assignCfg", new String[] { "slotNumber", "appName" },
                    new Object[] { new Integer(0), "engage" });
        } finally {
            session.logout();
        }
        a = agent.cli("debug engage run-after-apply-handler");
        assertEquals("", a[0]);
        // The handler's run shows only in the log, after the command has answered, so the test
        // waits for the log line.
        agent.waitForLog("global handler afterApply of engage ran");
    }
}
