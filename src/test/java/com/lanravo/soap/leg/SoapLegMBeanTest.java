package com.lanravo.soap.leg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanravo.SmAgentProcess;
import com.lanravo.soap.bell.Region;
import com.lanravo.soap.bell.WirelessAdapter;
import com.lanravo.soap.cisco.QuerySubscriberOut;
import com.lanravo.soap.simulator.AxisSimulator;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.soapserver.UpdateSubscriberImpl;
import com.lorsaza.management.soapserver.generated.QuerySubscriberIn;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.rmi.RemoteException;

import javax.management.ObjectName;

import org.apache.axis.server.AxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP LEG in the running SM: once soap_leg.cfg starts it and points it at a query service of the
 * AxisSimulator (and the SM loads its configuration again), a subscriber logged in to the SM is
 * queried through the LEG's query performer (introduced pull) and provisioned with what the service
 * holds for it: the Cisco service's properties, or the Bell service's tier mapped to a package by the
 * package association (soap_pkg.cfg).
 */
public class SoapLegMBeanTest {

    private static SmAgentProcess sm;
    private static AxisSimulator sim;
    private static int soapPort;
    private static File wsdd;
    private static File axisDir;
    private static RpcSessionObjectImpl session;
    private static final ObjectName LEG = SoapLegMBean.SOAP_LEG;

    @BeforeClass
    public static void start() throws Exception {
        soapPort = AgentProcess.freePort();
        axisDir = Files.createTempDirectory("axis").toFile();
        File serverConfig = new File(axisDir, "server-config.wsdd");
        // the simulator's server keeps its deployed services in this file, starting from Axis' default one
        try (InputStream defaults = AxisServer.class.getResourceAsStream("server-config.wsdd")) {
            Files.copy(defaults, serverConfig.toPath());
        }
        // Set before the simulator starts, so its server reads and writes the copy.
        System.setProperty("axis.ServerConfigFile", serverConfig.getPath());
        // The deploy and undeploy descriptors sit next to AxisSimulator's class.
        wsdd = new File(AxisSimulator.class.getResource("cisco-deploy.wsdd").toURI()).getParentFile();
        sim = new AxisSimulator();
        sim.startAxisServer(soapPort);
        // Both services stay deployed for the whole class; each test picks one through
        // soap_leg.cfg.
        sim.deployUndeployService(new File(wsdd, "cisco-deploy.wsdd").getPath(), soapPort);
        sim.deployUndeployService(new File(wsdd, "bell-deploy.wsdd").getPath(), soapPort);

        sm = new SmAgentProcess();
        sm.start();
        session = sm.session("SoapLegMBeanTest");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Each part is checked for null because setup may have stopped midway.
        if (session != null)
            session.logout();
        if (sm != null)
            sm.stop();
        if (sim != null) {
            sim.deployUndeployService(new File(wsdd, "cisco-undeploy.wsdd").getPath(), soapPort);
            sim.deployUndeployService(new File(wsdd, "bell-undeploy.wsdd").getPath(), soapPort);
            sim.stopAxisServer();
        }
        System.clearProperty("axis.ServerConfigFile");
        // The directory's files go first, since File.delete removes only an empty directory.
        for (File f : axisDir.listFiles())
            f.delete();
        axisDir.delete();
    }

    /** Starts the LEG on the service and query performer given, with the package association given. */
    private static void useService(String service, String performer, String packageAssociation) throws Exception {
        // Written into the running SM's config; loadConfiguration below makes the SM read it
        // again.
        Files.write(new File(sm.root, "config/soap_leg.cfg").toPath(), ("[SOAP-LEG]\nstart = true\nserver_url = "
                + "http://localhost:" + soapPort + "/axis/services/" + service + "\n[Query]\nclass = " + performer + "\n")
                .getBytes("UTF-8"));
        Files.write(new File(sm.root, "config/soap_pkg.cfg").toPath(), packageAssociation.getBytes("UTF-8"));
        Object[] result = (Object[]) session.invoke(MBeanNames.AGENT_DELEGATE, "loadConfiguration",
                new Object[] {null, Boolean.TRUE}, new String[] {"java.lang.String", "java.lang.boolean"});
        // result[1] holds the problems found while loading, and there must be none.
        assertEquals(0, ((String[]) result[1]).length);
        // Shows that the LEG took the performer just configured.
        assertEquals(performer, session.getAttribute(LEG, "queryClassName"));
    }

    @Test
    public void ciscoServiceGivesTheProperties() throws Exception {
        useService("QueryServiceSoap", "com.lanravo.soap.cisco.CiscoQueryPerformerImpl", "");
        QuerySubscriberOut frank = new QuerySubscriberOut();
        frank.setSubscriberId("frank");
        frank.setPropertiesKeys(new String[] {"packageId"});
        frank.setPropertiesValues(new String[] {"7"});
        sim.addCiscoSubscriber(frank);
        SubscriberManagerApi api = SmmApiFactory.createSubscriberManagerApi(session);
        // The SM is shared by the class, so the count is read first and waited on relative to it.
        long logins = (Long) session.getAttribute(LEG, SoapLegMBean.SUCCESSFUL_LOGINS);

        api.login("frank", new String[] {"10.9.0.1"}, new short[] {SubscriberMappings.TYPE_IP}, null, null,
                "subscribers", true, -1);
        waitForLogins(logins + 1);
        assertEquals("7", api.getProperty("frank", "packageId"));
        assertEquals("frank", api.getSubscriberNameByMapping("10.9.0.1", SubscriberMappings.TYPE_IP, "subscribers"));

        // a subscriber the service does not know logs in as it came, with no package
        api.login("gus", new String[] {"10.9.0.2"}, new short[] {SubscriberMappings.TYPE_IP}, null, null,
                "subscribers", true, -1);
        waitForLogins(logins + 2);
        // The service does not know this subscriber; the login still counts as successful and
        // leaves no package.
        assertNull(api.getProperty("gus", "packageId"));
        assertEquals("gus", api.getSubscriberNameByMapping("10.9.0.2", SubscriberMappings.TYPE_IP, "subscribers"));
        assertEquals(0L, session.getAttribute(LEG, SoapLegMBean.FAILED_QUERIES));
    }

    @Test
    public void bellTierIsMappedToAPackage() throws Exception {
        useService("ProvisioningServiceSoap", "com.lanravo.soap.bell.BellQueryPerformerImpl",
                "[SOAP.Policy.tier]\npolicy_name_format = TIER\npolicy_property_name = packageId\nmapping_table.GOLD = 5\n");
        WirelessAdapter adapter = new WirelessAdapter();
        Region region = new Region();
        region.setIsCurrent(true);
        region.setName("north");
        region.setSLAName(new String[] {"GOLD"});
        adapter.setRegionalSettings(new Region[] {region});
        // Keyed by the MAC address the subscriber logs in with as its name.
        sim.addBellWirelessAdapter(adapter, "0:a:b:c");
        SubscriberManagerApi api = SmmApiFactory.createSubscriberManagerApi(session);
        long logins = (Long) session.getAttribute(LEG, SoapLegMBean.SUCCESSFUL_LOGINS);

        // the Bell service knows the subscriber by its MAC address, which is its name
        api.login("0:a:b:c", new String[] {"10.9.1.1"}, new short[] {SubscriberMappings.TYPE_IP}, null, null,
                "subscribers", true, -1);
        waitForLogins(logins + 1);
        assertEquals("5", api.getProperty("0:a:b:c", "packageId"));
    }

    private static void waitForLogins(long count) throws Exception {
        // Polls every 100 ms for up to 30 s, then fails the test.
        long end = System.currentTimeMillis() + 30000;
        while ((Long) session.getAttribute(LEG, SoapLegMBean.SUCCESSFUL_LOGINS) < count) {
            assertTrue("the SOAP LEG did not log the subscriber in", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** An update whose mappings the SM refuses is reported to the SOAP caller, not taken as done. */
    @Test(expected = RemoteException.class)
    public void refusedUpdateIsReported() throws Exception {
        QuerySubscriberIn in = new QuerySubscriberIn();
        in.setSubscriberId("hal");
        // Two IP mappings, the second with an @vpnX part; the SM refuses them and the caller gets
        // a RemoteException.
        in.setMappings(new String[] {"10.9.2.1", "10.9.2.2@vpnX"});
        in.setMappingTypes(new short[] {SubscriberMappings.TYPE_IP, SubscriberMappings.TYPE_IP});
        new UpdateSubscriberImpl(null).updateSubscriberDetails(in);
    }
}
