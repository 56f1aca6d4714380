package com.lorsaza.apps.framework.batch.filebatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A batch file written with FileBatch and run by the SE application (SEEngageMBean.executeBatch) in the SE agent:
 * its invocations reach the device in file order, the line card is shut down around them and enabled again.
 */
public class FileBatchTest {

    /**
     * Each test gets a fresh agent, which is stopped after it.
     */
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
    public void batchFileRunsInTheAgent() throws Exception {
        // The batch file goes into the agent's process directory, and executeBatch is given its
        // path.
        File file = new File(agent.process.dir, "tunables.btc");
        FileBatch batch = new FileBatch(file);
        // One type name, for the single Arguments parameter of TUN_setValuesCfg.
        String[] signature = { Arguments.class.getName() };
        batch.invoke(MBeanNames.FUNCTIONALITY, "TUN_setValuesCfg", new Object[] { new Arguments(
                new String[] { "task", "names", "values" },
                new Object[] { new Long(0), new String[] { "GT_A[0]", "GT_B[0]" }, new String[] { "1", "2" } }) },
                signature);
        // GT_B[0] is set again, to 3. The later invocation must win, which shows that file order
        // is kept.
        batch.invoke(MBeanNames.FUNCTIONALITY, "TUN_setValuesCfg", new Object[] { new Arguments(
                new String[] { "task", "names", "values" },
                new Object[] { new Long(0), new String[] { "GT_B[0]" }, new String[] { "3" } }) }, signature);
        // The batch is closed before executeBatch, so both invocations are in the file.
        batch.close();

        SessionObject session = agent.login();
        try {
            // the system mode that makes the SE application shut the line card during a batch
            SeAgent.function(session, "TUN_setValuesCfg", new String[] { "task", "names", "values" },
                    new Object[] { new Long(0), new String[] { "GT_GLB_system_mode" }, new String[] { "0" } });
            session.invoke(EngageMBeanNames.ENGAGE_SE, "executeBatch", new Object[] { file.getPath() },
                    new String[] { String.class.getName() });

            // "1" comes from the first invocation, and "3" from the second, which overrides its
            // "2".
            assertArrayEquals(new String[] { "1", "3" }, SeAgent.function(session, "TUN_getValuesCfg",
                    new String[] { "task", "names" }, new Object[] { new Long(0), new String[] { "GT_A[0]", "GT_B[0]" } })
                    .getAsStringArray("values"));
            // Two descriptors, one for each invoke written above.
            agent.waitForLog("executeBatch stopped: invoked 2 descriptors");
            agent.waitForLog("Enabling back the linecard");
            // After the batch, the card in slot 0 must be enabled again.
            assertEquals(Boolean.TRUE, SeAgent.function(session, "CARDS_GetEnabledCfg", new String[] { "slot" },
                    new Object[] { new Integer(0) }).getAsBoolean("enable"));
        } finally {
            session.logout();
        }
    }
}
