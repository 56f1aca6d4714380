package com.lorsaza.apps.common.cmdlineutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The file2se tool from its start against the SE agent on the device stand-in: a file is copied to the SE's data
 * directory, and fetched back once it is missing here; a wrong password is refused with status 1.
 */
public class SEFileTransferMainTest {

    private AgentProcess agent;
    private File root;
    private int port;

    @Before
    public void startSeAgent() throws Exception {
        agent = new AgentProcess();
        root = agent.root("se");
        port = AgentProcess.freePort();
        // Both listening ports in the copied config get free ports, so the agent does not clash
        // with another instance on the same host. The first of them is the port the tool is
        // pointed at.
        AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + port);
        AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
                "port=" + AgentProcess.freePort());
        agent.start(port, "-Dse.root=" + root + File.separator, "-Dstandin.device.password.10=Adm1n-pw",
                "-Dstandin.device.application=" + new File(root, "applications/engage.sli"), "StartSE");
        // Polls every 200 ms for up to 60 s for the startup line. On timeout it fails with the
        // agent's output so far.
        for (long end = System.currentTimeMillis() + 60000; !agent.output().contains("-- startup agent complete");) {
            assertTrue("agent did not start: " + agent.output(), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    @After
    public void stopSeAgent() throws Exception {
        agent.cleanUp();
    }

    @Test
    public void copiesAFileToTheSeAndFetchesItBack() throws Exception {
        File file = new File(agent.dir, "hello.txt");
        Files.write(file.toPath(), "hello file".getBytes("UTF-8"));
        String[] args = {"com.lorsaza.apps.common.cmdlineutils.SEFileTransferMain", "--se=localhost",
                "--password=Adm1n-pw", "--port=" + port, "--file=" + file.getPath()};

        // each run ends by itself with status 0 once the file is copied
        agent.run(0, args);
        assertEquals("hello file", AgentProcess.read(new File(root, "system/p3hidden/um/data/hello.txt")));

        // With the local copy gone, the same command fetches the file back from the SE. The assert
        // also proves the first run left the file in place.
        assertTrue(file.delete());
        agent.run(0, args);
        assertEquals("hello file", AgentProcess.read(file));

        // A wrong password ends with status 1 and the message, whatever file is named.
        assertTrue(agent.run(1, "com.lorsaza.apps.common.cmdlineutils.SEFileTransferMain", "--se=localhost",
                "--password=wrong", "--port=" + port, "--file=hello.txt").contains("invalid username/password"));
    }
}
