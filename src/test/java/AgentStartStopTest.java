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

/**
 * The PC agent started from its command (StartPC, on a copy of the shipped agent root, as a child process), a
 * client served by it, and the two stop commands.
 */
public class AgentStartStopTest {

    private AgentProcess agent;

    @Before
    public void makeAgent() throws Exception {
        agent = new AgentProcess();
    }

    @After
    public void cleanUp() throws Exception {
        agent.cleanUp();
    }

    /** StartPC starts the agent, which serves its MBeans over RPC: its element type and version. */
    @Test
    public void pcAgentStartsAndServesItsMBeans() throws Exception {
        int port = AgentProcess.freePort();
        startPc(port);
        // the RPC client keeps its statistics under the file manager root (else the working directory)
        String root = System.getProperty("com.lorsaza.filemanager.defaultPath");
        System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
        SessionObject so = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", port);
        try {
            AgentApi api = AgentApiFactory.createAgentApi(so);
            assertEquals("PC", api.getAgentType());
            assertEquals("PC V1.00 Build 001", api.getAgentVersion());
            assertEquals("Acme Networks Ltd. PC", api.getAgentDescription());
        } finally {
            so.logout();
            if (root == null) {
                System.clearProperty("com.lorsaza.filemanager.defaultPath");
            } else {
                System.setProperty("com.lorsaza.filemanager.defaultPath", root);
            }
        }
    }

    /** StopAgent asks the agent on this machine (its fixed RPC port 14374) to stop; the agent exits. */
    @Test
    public void stopAgentStopsTheRunningAgent() throws Exception {
        startPc(14374);
        String out = agent.run(0, "StopAgent", "admin", "admin", "EMS");
        assertTrue(out, out.contains("Agent stopped."));
        assertTrue(agent.process.waitFor(60, TimeUnit.SECONDS));
    }

    /** StopUMAgent logs in to host:port and asks the agent to stop; the agent exits. */
    @Test
    public void stopUMAgentStopsTheAgentAtHostAndPort() throws Exception {
        int port = AgentProcess.freePort();
        startPc(port);
        String out = agent.run(0, "StopUMAgent", "localhost:" + port);
        assertTrue(out, out.contains("logging in to localhost:" + port + "..."));
        assertTrue(out, out.contains("done (login)"));
        assertTrue(out, out.contains("stopping agent...done"));
        assertTrue(agent.process.waitFor(60, TimeUnit.SECONDS));
    }

    /** Both stop commands refuse a wrong number of arguments with their usage line. */
    @Test
    public void stopCommandsRefuseWrongArguments() throws Exception {
        String out = agent.run(1, "StopAgent", "admin", "admin");
        assertTrue(out, out.contains("Usage: java StopAgent <username> <password> <SCE|EMS|DC>"));
        out = agent.run(1, "StopUMAgent");
        assertTrue(out, out.contains("Usage: java StopUMAgent host[:port]"));
    }

    private void startPc(int port) throws Exception {
        File root = agent.root("pc");
        AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=" + port);
        agent.start(port, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
                "-Dcom.lorsaza.filemanager.codePath=" + root + File.separator, "StartPC");
    }
}
