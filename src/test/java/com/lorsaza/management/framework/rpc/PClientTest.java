package com.lorsaza.management.framework.rpc;

import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.protocol.Operation;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PClientTest {

    private AgentProcess agent;

    @Before
    public void makeAgent() throws Exception {
        agent = new AgentProcess();
    }

    @After
    public void cleanUp() throws Exception {
        // Runs after every test, so the agent process is killed even when the test fails.
        agent.cleanUp();
    }

    /**
     * PClient connects to a running agent (the PC agent) and sends it its BER messages, which the agent's RPC
     * server reads: the first one is an operation where a session starts with a greeting, so the agent refuses
     * the session.
     */
    @Test
    public void pclientSendsItsMessagesToTheRunningAgent() throws Exception {
        // The shipped config uses port 14374; a free port avoids a clash with anything already
        // listening there.
        int port = AgentProcess.freePort();
        File root = agent.root("pc");
        // edit fails if the shipped config no longer contains port=14374.
        AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=" + port);
        agent.start(port, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
                "-Dcom.lorsaza.filemanager.codePath=" + root + File.separator, "StartPC");
        // PClient takes host, port, encoding and count. It must exit 0 and print a Total= line.
        String out = agent.run(0, PClient.class.getName(), "localhost", "" + port, "BER", "3");
        assertTrue(out, out.contains("Total="));
        File log = new File(root, "logs/pc-agent.log");
        long end = System.currentTimeMillis() + 30000;
        // The refusal appears only in the agent's log, which is written on its own schedule, so
        // poll for up to 30 s.
        while (!AgentProcess.read(log).contains("could not start session: class " + Operation.class.getName()
                + " cannot be cast")) {
            assertTrue(AgentProcess.read(log), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}
