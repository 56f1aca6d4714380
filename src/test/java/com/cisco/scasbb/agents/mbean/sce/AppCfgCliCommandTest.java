package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An application configuration command (the attack-filter subscriber-notification commands) typed on the device's
 * command line before the device has an application is stored by the SE agent in its delayed startup-config script
 * (CliStorage); when the application is loaded the agent runs that script on the device (through
 * SE:name=SEAbstraction) and deletes it, and from then on such commands run at once.
 */
public class AppCfgCliCommandTest {

    /**
     * The tunable the redirect-tail command sets: 1 after the command, 0 after its "no" form.
     */
    private static final String TAIL = "GT_SubsNotificationUrlParams[0]";

    private SeAgent agent;

    @Before
    public void startAgentWithoutApplication() throws Exception {
        agent = new SeAgent("");
    }

    @After
    public void stopAgent() throws Exception {
        agent.stop();
    }

    @Test
    public void commandWaitsForTheApplication() throws Exception {
        String[] a = agent.cli("configure", "interface LineCard 0", "attack-filter subscriber-notification redirect tail");
        // a[2] is the reply to the third line, the attack-filter command.
        assertEquals("Application is not ready, registering to execute command when application will be ready\n", a[2]);
        // Storing happens after the reply, so the log is awaited before checking the file.
        agent.waitForLog("storing CLI script of delayed startup-config commands");
        File script = new File(agent.root, "engage/script.cli");
        assertTrue(script.exists());

        SessionObject session = agent.login();
        try {
            // Assigning the application on slot 0 makes it ready, which starts the stored script.
            SeAgent.function(session, "TASKS_assignCfg", new String[] { "slotNumber", "appName" },
                    new Object[] { new Integer(0), "engage" });
            agent.waitForLog("app is ready, executing CLI script of delayed startup-config commands");
            // the header's configure and interface lines, the stored command and the two exits
            agent.waitForLog("script.cli results: numLinesFailed=0; numLinesSucceeded=5");
            assertEquals("1", tunable(session, TAIL));
            // The script is deleted once it has run.
            assertFalse(script.exists());

            a = agent.cli("configure", "interface LineCard 0", "no attack-filter subscriber-notification redirect tail");
            // With the application ready, the command gives an empty reply and takes effect at
            // once.
            assertEquals("", a[2]);
            assertEquals("0", tunable(session, TAIL));
        } finally {
            session.logout();
        }
    }

    private static String tunable(SessionObject session, String name) throws Exception {
        // Returns the first value for the one name asked, as text.
        return SeAgent.function(session, "TUN_getValuesCfg", new String[] { "task", "names" },
                new Object[] { new Long(0), new String[] { name } }).getAsStringArray("values")[0];
    }
}
