package com.lanravo.soap.leg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanravo.SmAgentProcess;
import com.lanravo.soap.cisco.QuerySubscriberOut;
import com.lanravo.soap.simulator.AxisSimulator;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.management.ObjectName;

import org.apache.axis.server.AxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP LEG in the running SM: with soap_leg.cfg started and pointing at the Cisco query service
 * of the AxisSimulator, a subscriber logged in to the SM is queried through the LEG's query performer
 * (introduced pull) and provisioned with the properties the service holds for it.
 */
public class SoapLegMBeanTest {

    private static SmAgentProcess sm;
    private static AxisSimulator sim;
    private static int soapPort;
    private static File wsdd;
    private static File axisDir;
    private static RpcSessionObjectImpl session;

    @BeforeClass
    public static void start() throws Exception {
        soapPort = AgentProcess.freePort();
        axisDir = Files.createTempDirectory("axis").toFile();
        File serverConfig = new File(axisDir, "server-config.wsdd");
        // the simulator's server keeps its deployed services in this file, starting from Axis' default one
        try (InputStream defaults = AxisServer.class.getResourceAsStream("server-config.wsdd")) {
            Files.copy(defaults, serverConfig.toPath());
        }
        System.setProperty("axis.ServerConfigFile", serverConfig.getPath());
        wsdd = new File(AxisSimulator.class.getResource("cisco-deploy.wsdd").toURI()).getParentFile();
        sim = new AxisSimulator();
        sim.startAxisServer(soapPort);
        sim.deployUndeployService(new File(wsdd, "cisco-deploy.wsdd").getPath(), soapPort);

        sm = new SmAgentProcess();
        AgentProcess.edit(new File(sm.root, "config/soap_leg.cfg"), "start = false", "start = true\nserver_url = "
                + "http://localhost:" + soapPort + "/axis/services/QueryServiceSoap");
        sm.start();
        session = sm.session("SoapLegMBeanTest");
    }

    @AfterClass
    public static void stop() throws Exception {
        if (session != null)
            session.logout();
        if (sm != null)
            sm.stop();
        if (sim != null) {
            sim.deployUndeployService(new File(wsdd, "cisco-undeploy.wsdd").getPath(), soapPort);
            sim.stopAxisServer();
        }
        System.clearProperty("axis.ServerConfigFile");
        for (File f : axisDir.listFiles())
            f.delete();
        axisDir.delete();
    }

    @Test
    public void loginIsProvisionedFromTheQueryService() throws Exception {
        QuerySubscriberOut frank = new QuerySubscriberOut();
        frank.setSubscriberId("frank");
        frank.setPropertiesKeys(new String[] {"packageId"});
        frank.setPropertiesValues(new String[] {"7"});
        sim.addCiscoSubscriber(frank);
        SubscriberManagerApi api = SmmApiFactory.createSubscriberManagerApi(session);
        ObjectName leg = new ObjectName(SoapLegMBean.MBEAN_NAME);
        long logins = (Long) session.getAttribute(leg, SoapLegMBean.SUCCESSFUL_LOGINS);

        api.login("frank", new String[] {"10.9.0.1"}, new short[] {SubscriberMappings.TYPE_IP}, null, null,
                "subscribers", true, -1);
        waitForLogins(leg, logins + 1);
        assertEquals("7", api.getProperty("frank", "packageId"));
        assertEquals("frank", api.getSubscriberNameByMapping("10.9.0.1", SubscriberMappings.TYPE_IP, "subscribers"));

        // a subscriber the service does not know logs in as it came, with no package
        api.login("gus", new String[] {"10.9.0.2"}, new short[] {SubscriberMappings.TYPE_IP}, null, null,
                "subscribers", true, -1);
        waitForLogins(leg, logins + 2);
        assertNull(api.getProperty("gus", "packageId"));
        assertEquals("gus", api.getSubscriberNameByMapping("10.9.0.2", SubscriberMappings.TYPE_IP, "subscribers"));
        assertEquals(0L, session.getAttribute(leg, SoapLegMBean.FAILED_QUERIES));
    }

    private static void waitForLogins(ObjectName leg, long count) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while ((Long) session.getAttribute(leg, SoapLegMBean.SUCCESSFUL_LOGINS) < count) {
            assertTrue("the SOAP LEG did not log the subscriber in", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
