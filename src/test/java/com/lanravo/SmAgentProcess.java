package com.lanravo;

import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: the SM agent (StartServer) in its own process on a copy of its shipped agent root, with
 * free ports for its servers and an in-memory subscriber database of its own. Edit the copied files
 * (under {@link #root}) before {@link #start()}.
 */
public class SmAgentProcess {

    public final AgentProcess agent;
    public final File root;
    public final int port;
    private final int logServerPort;
    /** the PRPC client keeps its statistics under stats/ in the working directory */
    private static final File STATS = new File("stats");
    /**
     * Taken when this helper is built, so stop() deletes stats/ only if it did not exist before; a
     * stats directory that was already there is kept.
     */
    private final boolean statsExisted = STATS.exists();

    public SmAgentProcess() throws Exception {
        agent = new AgentProcess();
        root = agent.root("sm");
        port = AgentProcess.freePort();
        logServerPort = AgentProcess.freePort();
        File cfg = new File(root, "config/p3sm.cfg");
        // Each edit must match the shipped section exactly, header line included. It moves the
        // server off its default port, so agents on defaults do not collide with this one.
        AgentProcess.edit(cfg, "[RPC.Server]\nport=14374", "[RPC.Server]\nport=" + port);
        AgentProcess.edit(cfg, "[RMI]\nport=1099", "[RMI]\nport=" + AgentProcess.freePort());
        AgentProcess.edit(cfg, "[HTTP Tech-IF]\nport=8082", "[HTTP Tech-IF]\nport=" + AgentProcess.freePort());
        // nanoTime gives each instance its own in-memory database name. The local database is the
        // same name with "_local" after it.
        String dsn = "mem:lanravo" + System.nanoTime();
        Files.write(cfg.toPath(), ("\n[Data Repository]\nmain_dsn=" + dsn + "\nlocal_dsn=" + dsn + "_local\n")
                .getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND);
    }

    /** Starts the agent and waits until it serves PRPC. */
    public void start() throws Exception {
        agent.start(port, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
                "-Dcom.lorsaza.logserver.port=" + logServerPort, "com.lorsaza.management.StartServer");
    }

    /** A PRPC session to the agent, as the SM's clients open it. */
    public RpcSessionObjectImpl session(String client) throws Exception {
        return new RpcSessionObjectImpl(client, "127.0.0.1", port, 60000L, false, true);
    }

    /** Stops the agent and removes its files. */
    public void stop() throws Exception {
        agent.cleanUp();
        if (!statsExisted)
            delete(STATS);
    }

    /**
     * Depth first: the children go before the directory, since File.delete does not remove a
     * non-empty directory. listFiles gives null for a plain file, which ends the recursion. A
     * failed delete is ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }
}
