package com.lorsaza.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StartServerTest {

    private AgentProcess agent;

    @Before
    public void makeAgent() throws Exception {
        agent = new AgentProcess();
    }

    @After
    public void cleanUp() throws Exception {
        agent.cleanUp();
    }

    /**
     * StartServer starts the SM agent on its agent root (subscriber database, MBeans, log server, RPC and RMI
     * interfaces): it serves its element type and version to RPC and RMI clients, writes the user log through its
     * log server, and stops when asked.
     */
    @Test
    public void smAgentStartsServesItsMBeansAndStops() throws Exception {
        // Each port the agent binds is chosen free, so the test does not clash with an installed
        // SM or a parallel run.
        int rpc = AgentProcess.freePort();
        int rmi = AgentProcess.freePort();
        File root = agent.root("sm");
        File cfg = new File(root, "config/p3sm.cfg");
        // edit replaces the default port text in p3sm.cfg. The third port is used nowhere else
        // here but is still given a free value.
        AgentProcess.edit(cfg, "port=14374", "port=" + rpc);
        AgentProcess.edit(cfg, "port=1099", "port=" + rmi);
        AgentProcess.edit(cfg, "port=8082", "port=" + AgentProcess.freePort());
        // The log server port and the file manager root go to the agent's JVM as system
        // properties; the root keeps its trailing separator.
        agent.start(rpc, "-Dcom.lorsaza.logserver.port=" + AgentProcess.freePort(),
                "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator, StartServer.class.getName());

        // the RPC client keeps its statistics under the file manager root (else the working directory)
        String path = System.getProperty("com.lorsaza.filemanager.defaultPath");
        System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
        try {
            SessionObject so = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", rpc);
            AgentApi api = AgentApiFactory.createAgentApi(so);
            assertEquals("SM", api.getAgentType());
            assertTrue((String) api.getAgentVersion(), ((String) api.getAgentVersion()).startsWith("SM "));
            assertEquals("Cisco Systems SCMS-SM", api.getAgentDescription());
            so.logout();
        } finally {
            // setProperty throws on a null value, so a property that was absent is cleared
            // instead.
            if (path == null) {
                System.clearProperty("com.lorsaza.filemanager.defaultPath");
            } else {
                System.setProperty("com.lorsaza.filemanager.defaultPath", path);
            }
        }
        File userLog = new File(agent.dir, "log/userlog.log");
        long end = System.currentTimeMillis() + 60000;
        // Waits up to 60 s, asserting with the current log text. The PRPC line is checked only
        // once afterwards, so it must already be in the log by the time the RMI line is.
        while (!AgentProcess.read(userLog).contains("SM: RMI connector started on port " + rmi)) {
            assertTrue(AgentProcess.read(userLog), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        assertTrue(AgentProcess.read(userLog).contains("SM: PRPC server started on port " + rpc));

        agent.run(0, "StopUMAgent", "localhost:" + rpc);
        // waitFor returns false if the agent is still running after 60 s.
        assertTrue(agent.process.waitFor(60, TimeUnit.SECONDS));
        assertTrue(AgentProcess.read(userLog), AgentProcess.read(userLog).contains("SM: Agent shutting down"));
    }
}
