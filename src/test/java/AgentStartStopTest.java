import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.net.BindException;
import java.net.ServerSocket;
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
        // Each test gets a new AgentProcess, and cleanUp removes it after the test.
        agent = new AgentProcess();
    }

    @After
    public void cleanUp() throws Exception {
        agent.cleanUp();
    }

    /** StartPC starts the agent, which serves its MBeans over RPC: its element type and version. */
    @Test
    public void pcAgentStartsAndServesItsMBeans() throws Exception {
        // A free port keeps this agent clear of any other agent on the machine, including one on
        // the default port 14374.
        int port = AgentProcess.freePort();
        startPc(port);
        String[] served = served(port);
        // These are the element type, version and description that the shipped PC root makes the
        // agent serve.
        assertEquals("PC", served[0]);
        assertEquals("PC V1.00 Build 001", served[1]);
        assertEquals("Acme Networks Ltd. PC", served[2]);
    }

    /** StartSE starts the SE agent on its root layout; it serves its MBeans over RPC: its element type and version. */
    @Test
    public void seAgentStartsAndServesItsMBeans() throws Exception {
        int port = AgentProcess.freePort();
        File root = agent.root("se");
        // The SE configuration names the default port 14374. It is rewritten to the free port so
        // that served() reaches this agent.
        AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + port);
        // The root is given with a trailing separator. The next line checks that the agent reports
        // exactly that root.
        agent.start(port, "-Dse.root=" + root + File.separator, "StartSE");
        assertTrue(agent.output(), agent.output().contains("-- SE_ROOT_DIR=" + root + File.separator));
        String[] served = served(port);
        // the element type is the device's platform, set by SE:name=SEAbstraction (the stand-in device is an SE2000)
        assertEquals("SE2000", served[0]);
        assertTrue(served[1], served[1].startsWith("SCE Agent "));
        // StopUMAgent must exit with status 0, and the agent process must then end within a
        // minute.
        agent.run(0, "StopUMAgent", "localhost:" + port);
        assertTrue(agent.process.waitFor(60, TimeUnit.SECONDS));
        // its parts are joined: no MBean it looks up (Time:name=SystemTime ...) or device function it calls is missing
        // (a stop during the agent's late start-up thread takes the device away under it: that lookup does not count)
        String out = agent.output().replace("InstanceNotFoundException: SE:name=NativeFunctionality", "");
        assertFalse(out, out.contains("InstanceNotFoundException") || out.contains("Cannot find the operation"));
    }

    /** StopAgent asks the agent on this machine (its fixed RPC port 14374) to stop; the agent exits. */
    @Test
    public void stopAgentStopsTheRunningAgent() throws Exception {
        // StopAgent reaches only port 14374: it must be this test's agent that listens there (another program's
        // agent on this machine gets a minute to give the port back, and this agent's log must show it took it)
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                // Binding and closing a server socket shows the port is free. A BindException
                // means another program holds it.
                new ServerSocket(14374).close();
                break;
            } catch (BindException busy) {
                // The check fails once the minute from end has run out. That same deadline also
                // bounds the wait for the log below.
                assertTrue("port 14374 is taken", System.currentTimeMillis() < end);
                Thread.sleep(1000);
            }
        }
        File log = new File(startPc(14374), "logs/pc-agent.log");
        // A started process has not necessarily bound its RPC port yet, so the test waits for the
        // log line. A "could not start" line fails the test at once instead of waiting out the
        // minute.
        while (!AgentProcess.read(log).contains("PRPC server started on port 14374")) {
            assertFalse(AgentProcess.read(log), AgentProcess.read(log).contains("could not start on port 14374"));
            assertTrue(AgentProcess.read(log), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        // StopAgent is given user admin, password admin and type EMS, and must exit with status 0.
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

    /** An agent started with -help shows its usage and exits without starting. */
    @Test
    public void agentStartedWithHelpShowsUsageAndExits() throws Exception {
        File root = agent.root("pc");
        String out = agent.run(0, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator, "StartPC", "-help");
        assertTrue(out, out.contains("NetworkEntityAgent "));
        assertTrue(out, out.contains("Usage: Start [mbeancfg] [-help|-systemHelp]"));
        // No prpc directory under the root shows that the agent did not start.
        assertFalse(new File(root, "prpc").exists());
    }

    /** Both stop commands refuse a wrong number of arguments with their usage line. */
    @Test
    public void stopCommandsRefuseWrongArguments() throws Exception {
        // A wrong number of arguments makes both stop commands exit with status 1.
        String out = agent.run(1, "StopAgent", "admin", "admin");
        assertTrue(out, out.contains("Usage: java StopAgent <username> <password> <SCE|EMS|DC>"));
        out = agent.run(1, "StopUMAgent");
        assertTrue(out, out.contains("Usage: java StopUMAgent host[:port]"));
    }

    /** Element type, version and description the agent on the port serves to an RPC client. */
    private String[] served(int port) throws Exception {
        // the RPC client keeps its statistics under the file manager root (else the working directory)
        String root = System.getProperty("com.lorsaza.filemanager.defaultPath");
        // This points the client at the test's own directory, so its files do not land in the
        // working directory.
        System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
        SessionObject so = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", port);
        try {
            AgentApi api = AgentApiFactory.createAgentApi(so);
            return new String[] { (String) api.getAgentType(), (String) api.getAgentVersion(),
                    (String) api.getAgentDescription() };
        } finally {
            so.logout();
            // The property is restored, or cleared if it was unset, so later tests see it
            // unchanged.
            if (root == null) {
                System.clearProperty("com.lorsaza.filemanager.defaultPath");
            } else {
                System.setProperty("com.lorsaza.filemanager.defaultPath", root);
            }
        }
    }

    private File startPc(int port) throws Exception {
        File root = agent.root("pc");
        // This edits a copy of the PC root, so the shipped p3sm.cfg keeps port 14374. The root is
        // returned so callers can read its logs.
        AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=" + port);
        agent.start(port, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
                "-Dcom.lorsaza.filemanager.codePath=" + root + File.separator, "StartPC");
        return root;
    }
}
