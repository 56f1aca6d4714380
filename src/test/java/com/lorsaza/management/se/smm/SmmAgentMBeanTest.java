package com.lorsaza.management.se.smm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SE agent's SM MBean (SE:name=SmmAgent, loaded by the SE root's SE100x.CFG) answering the SM:
 * the SE agent (StartSE, on the stand-in device) and the SM agent (StartServer, its network model
 * pointed at the SE) run as child processes; subscribers added to and removed from the SM reach
 * the device through the SE's SmmAgent.
 */
public class SmmAgentMBeanTest {

    private SeAgent seAgent;
    private AgentProcess se;
    private AgentProcess sm;
    private File seRoot;
    private int sePort;
    private int smPort;
    private String filemanagerPath;

    @Before
    public void startAgents() throws Exception {
        filemanagerPath = System.getProperty("com.lorsaza.filemanager.defaultPath");
        // an SCE8000, which carries IPv6 traffic as well
        seAgent = new SeAgent("engage", "-Dstandin.device.platform=SCE8000");
        se = seAgent.process;
        seRoot = seAgent.root;
        sePort = seAgent.rpcPort;

        sm = new AgentProcess();
        File smRoot = sm.root("sm");
        smPort = AgentProcess.freePort();
        File smCfg = new File(smRoot, "config/p3sm.cfg");
        AgentProcess.edit(smCfg, "port=14374", "port=" + smPort);
        AgentProcess.edit(smCfg, "port=1099", "port=" + AgentProcess.freePort());
        AgentProcess.edit(smCfg, "port=8082", "port=" + AgentProcess.freePort());
        // the subscriber domain holds the SE, which the SM reaches over RPC on this machine
        AgentProcess.edit(smCfg, "types=all", "types=all\nelements=se1");
        FileWriter cfg = new FileWriter(smCfg, true);
        cfg.write("\n[SCE.se1]\nip=127.0.0.1\nport=" + sePort + "\n\n[Data Repository]\nmain_dsn=mem:smmagent"
                + System.nanoTime() + "\nlocal_dsn=mem:smmagentlocal" + System.nanoTime() + "\n");
        cfg.close();
        sm.start(smPort, "-Dcom.lorsaza.logserver.port=" + AgentProcess.freePort(),
                "-Dcom.lorsaza.filemanager.defaultPath=" + smRoot + File.separator,
                "com.lorsaza.management.StartServer");
        // the SM tells the SE's SmmAgent that it is connected once it may send it subscribers
        File seLog = new File(seRoot, "system/p3hidden/um/logs/se-agent.log");
        long end = System.currentTimeMillis() + 120000;
        while (!AgentProcess.read(seLog).contains("Connection with the SM is up")) {
            assertTrue("the SM did not connect to the SE:\n" + sm.output(), System.currentTimeMillis() < end);
            Thread.sleep(500);
        }
        // the RPC clients keep their statistics under the file manager root
        System.setProperty("com.lorsaza.filemanager.defaultPath", sm.dir.getPath());
    }

    @After
    public void stopAgents() throws Exception {
        if (filemanagerPath == null) {
            System.clearProperty("com.lorsaza.filemanager.defaultPath");
        } else {
            System.setProperty("com.lorsaza.filemanager.defaultPath", filemanagerPath);
        }
        if (sm != null) {
            sm.cleanUp();
        }
        if (se != null) {
            se.cleanUp();
        }
    }

    @Test
    public void smPushesSubscribersToTheSeSmmAgent() throws Exception {
        RpcSessionObjectImpl smSession = new RpcSessionObjectImpl("SmmAgentMBeanTest", "127.0.0.1", smPort, 60000L,
                false, true);
        SessionObject seSession = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", sePort);
        try {
            SubscriberManagerApi api = SmmApiFactory.createSubscriberManagerApi(smSession);
            api.addSubscriber("bob", new String[] {"10.2.0.5"}, new short[] {SubscriberMappings.TYPE_IP},
                    new String[] {"packageId"}, new String[] {"3"}, null, null, "subscribers");
            // the SM logs bob in on the SE: the device has him with his package
            long end = System.currentTimeMillis() + 60000;
            while (!Arrays.equals(new String[] {"3"}, packageIfAny(seSession, "bob"))) {
                assertTrue("the device did not get bob's package", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
            assertTrue(((Long) seSession.getAttribute(MBeanNames.SMM_AGENT, "loginCount")).longValue() >= 1);

            api.removeSubscriber("bob");
            while (((Long) seSession.getAttribute(MBeanNames.SMM_AGENT, "logoutCount")).longValue() < 1) {
                assertTrue("the SE's SmmAgent got no logout", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
            try {
                packageOf(seSession, "bob");
                throw new AssertionError("the device still has bob");
            } catch (Exception refused) {
                StringWriter trace = new StringWriter();
                refused.printStackTrace(new PrintWriter(trace));
                assertTrue(trace.toString(), trace.toString().contains("no subscriber named bob"));
            }
        } finally {
            seSession.logout();
            smSession.logout();
        }
    }

    /**
     * Pull mode: traffic from an address no subscriber of the device maps (the stand-in's trigger) makes the device ask
     * its managers; the SE's SmmAgent asks the SM, which answers with its subscriber of the address (pullResponse), and
     * the device logs him in. An address the SM does not know stays anonymous. An IPv6 address asks in an IPv6 pull
     * request (ASYNC_partySpanwedIpv6), which the SM answers with its subscriber of the address's prefix.
     */
    @Test
    public void smAnswersThePullRequestsOfUnknownAddresses() throws Exception {
        RpcSessionObjectImpl smSession = new RpcSessionObjectImpl("SmmAgentMBeanTest", "127.0.0.1", smPort, 60000L,
                false, true);
        try {
            SmmApiFactory.createSmmTechnicianApi(smSession).setPullMode(true);
            SmmApiFactory.createSubscriberManagerApi(smSession).addSubscriber("carol", new String[] {"10.2.0.7"},
                    new short[] {SubscriberMappings.TYPE_IP}, new String[] {"packageId"}, new String[] {"3"}, null,
                    null, "subscribers");
            SmmApiFactory.createSubscriberManagerApi(smSession).addSubscriber("dave", new String[] {"2001:db8:5::/64"},
                    new short[] {SubscriberMappings.TYPE_IPV6}, new String[] {"packageId"}, new String[] {"4"}, null,
                    null, "subscribers");
            assertEquals("anonymous subscriber 10.2.0.8\n", seAgent.cli("traffic from 10.2.0.8")[0]);
            long end = System.currentTimeMillis() + 60000;
            while (!seAgent.cli("traffic from 10.2.0.7")[0].equals("subscriber carol\n")) {
                assertTrue("the device did not get carol by pull", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
            while (!seAgent.cli("traffic from 2001:db8:5::9")[0].equals("subscriber dave\n")) {
                assertTrue("the device did not get dave by IPv6 pull", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
            // the request for 10.2.0.8 went before the one for 10.2.0.7
            assertEquals("anonymous subscriber 10.2.0.8\n", seAgent.cli("traffic from 10.2.0.8")[0]);
        } finally {
            smSession.logout();
        }
    }

    /**
     * A login the device refuses (a subscriber it does not have, not to be created) comes back to the SM as the error
     * the device's code stands for, translated by the codes the SmmAgent read from the device at start.
     */
    @Test
    public void refusedLoginComesBackAsTheDevicesError() throws Exception {
        SessionObject seSession = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", sePort);
        try {
            // the SM's login form without meters: name, tunables, cpu, ips, masks, vpns, state, create, static, additive
            Object result = seSession.invoke(MBeanNames.SMM_AGENT, "login", new Object[] {"ghost", new String[0],
                    new String[0], new Integer(255), new long[] {0x0a020006L}, new long[] {0xffffffffL}, null, null,
                    Boolean.FALSE, Boolean.FALSE, Boolean.TRUE}, new String[] {String.class.getName(),
                    String[].class.getName(), String[].class.getName(), "int", long[].class.getName(),
                    long[].class.getName(), String[].class.getName(), byte[].class.getName(), "boolean", "boolean",
                    "boolean"});
            Arguments args = result instanceof Arguments ? (Arguments) result : new Arguments((Object[]) result);
            assertEquals(new Long(1), args.get("actualSizes"));
            ErrorCode error = (ErrorCode) ((Object[]) args.get("errorCodes"))[0];
            assertEquals(ErrorCode.PARTY_NOT_EXIST_IND, error.getIndex());
        } finally {
            seSession.logout();
        }
    }

    /** The package tunable of a subscriber on the device, or null while the device has no such subscriber. */
    private static String[] packageIfAny(SessionObject session, String name) throws Exception {
        try {
            return packageOf(session, name);
        } catch (Exception notYet) {
            return null;
        }
    }

    /** The package tunable of a subscriber on the device, read through the SE's functionality MBean. */
    private static String[] packageOf(SessionObject session, String name) throws Exception {
        Object result = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_querySls",
                new Object[] {new Arguments(new String[] {"partyName", "tunableName"},
                        new Object[] {name, new String[] {"packageId"}})},
                new String[] {Arguments.class.getName()});
        Arguments args = result instanceof Arguments ? (Arguments) result : new Arguments((Object[]) result);
        return (String[]) args.get("tunableValues");
    }
}
