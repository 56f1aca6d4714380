package com.lanravo;

import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.management.ObjectName;

/**
 * Test helper: an SCE played by the test for the SM's modules that talk to SCEs (quota manager,
 * redirection). Their SCE subscriber API connects to the SCE's PRPC port 14374, so an agent (the PC
 * agent) runs on 127.0.0.1:14374 with {@link PlayedSce} as the SCE's SE:name=SmmAgent and
 * SMM:name=SCESubscriberApi. RDRs the test sends from this machine come from the SCE's address.
 */
public class PlayedSceAgent {

    public static final String IP = "127.0.0.1";
    public static final int PORT = 14374;

    private final AgentProcess agent;
    private final String ip;

    public PlayedSceAgent() throws Exception {
        this(IP);
    }

    /** An SCE at another loopback address (e.g. 127.0.0.2), on the same port. */
    public PlayedSceAgent(String ip) throws Exception {
        this.ip = ip;
        agent = new AgentProcess();
        File root = agent.root("pc");
        AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=14374\nip=" + ip);
        try (FileWriter w = new FileWriter(new File(root, "mbeancfg.txt"), true)) {
            w.write("MBean3.class=" + PlayedSce.class.getName() + "\nMBean3.regName=SE:name=SmmAgent\n");
            w.write("MBean4.class=" + PlayedSce.class.getName() + "\nMBean4.regName=SMM:name=SCESubscriberApi\n");
        }
        // the SCE's port is fixed: wait until no other program holds it
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                new ServerSocket(PORT, 1, InetAddress.getByName(ip)).close();
                break;
            } catch (Exception taken) {
                assertTrue("port " + PORT + " is taken", System.currentTimeMillis() < end);
                Thread.sleep(500);
            }
        }
        agent.start(PORT, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
                "-Dcom.lorsaza.filemanager.codePath=" + root + File.separator, "StartPC");
    }

    /** The quota updates the SCE took, each "subscriber [bucket=value:...]". */
    public String[] quotaUpdates() throws Exception {
        return (String[]) attribute("quotaUpdates");
    }

    /** Waits until an SCE subscriber API whose name starts with the prefix has connected. */
    public void waitForClient(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            for (String client : (String[]) attribute("clients"))
                if (client.startsWith(prefix))
                    return;
            assertTrue("no SCE subscriber API " + prefix + " connected", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    /** From now on the SCE takes each quota update and, the delay later, answers it with a failure. */
    public void failQuotaUpdates(long delay) throws Exception {
        RpcSessionObjectImpl session = new RpcSessionObjectImpl("PlayedSceAgent", ip, PORT, 60000L, false, true);
        try {
            session.invoke(new ObjectName("SMM:name=SCESubscriberApi"), "failQuotaUpdates", new Object[] { delay },
                    new String[] { "long" });
        } finally {
            session.logout();
        }
    }

    private Object attribute(String name) throws Exception {
        RpcSessionObjectImpl session = new RpcSessionObjectImpl("PlayedSceAgent", ip, PORT, 60000L, false, true);
        try {
            return session.getAttribute(new ObjectName("SMM:name=SCESubscriberApi"), name);
        } finally {
            session.logout();
        }
    }

    public void stop() throws Exception {
        agent.cleanUp();
    }
}
