package com.lanravo.vlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.lanravo.SmAgentProcess;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.sce.SceContainer;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Map;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

import standin.cmts.CmtsSnmpAgent;

public class VLinkMngrMBeanTest {

    /**
     * Both containers are singletons, so they are emptied after each test to keep devices and SCEs
     * from leaking into the next one.
     */
    @After
    public void clear() {
        DeviceContainer.getInstance().clear();
        SceContainer.getInstance().clear();
    }

    /**
     * The answers the LEGs get for the giaddr values they see: a giaddr of a held device is taken
     * and maps every alias of the device to its IP; a new giaddr from an SCE the VLM holds becomes
     * a dynamic device; one from an unknown SCE is refused; an unknown giaddr has no device to sync.
     */
    @Test
    public void mappingAnswersForGiaddrValues() {
        VLinkMngrMBean vlm = new VLinkMngrMBean();
        DeviceContainer.getInstance().addDevice(new DeviceData("cmts1", "cmts1", "10.0.0.1", "10.0.0.100",
                new String[] { "10.1.0.1", "10.2.0.1" }, (short) 100, (short) 100,
                VLinkData.DeviceIndices.STATIC_DEVICE));
        SceContainer.getInstance().addSce("10.0.0.200", 1, 1023);

        assertTrue(vlm.setMappingsForIp("10.2.0.1", "10.0.0.100"));
        Map<String, String> map = vlm.getDeviceGiaddr("10.2.0.1");
        // There is one entry per alias of the device, each mapping to the device IP 10.0.0.1.
        assertEquals(2, map.size());
        assertEquals("10.0.0.1", map.get("10.1.0.1"));
        assertTrue(vlm.setMappingsForIPDRIp("10.0.0.1"));

        assertFalse(vlm.setMappingsForIp("10.3.0.1", "10.0.0.99"));
        assertNull(DeviceContainer.getInstance().getDeviceByGiaddr("10.3.0.1"));

        assertTrue(vlm.setMappingsForIp("10.4.0.1", "10.0.0.200"));
        DeviceData dynamic = DeviceContainer.getInstance().getDeviceByGiaddr("10.4.0.1");
        assertEquals("10.0.0.200", dynamic.getSceName());
        assertEquals(VLinkData.DeviceIndices.DYNAMIC_DEVICE, dynamic.getType());

        assertNull(vlm.missingVlinkAssicoation("10.9.0.1"));
        assertFalse(vlm.setMappingsForIPDRIp("10.9.0.1"));
    }

    /**
     * The VLM in the running SM: an SCE of the SM's configuration ([SCE.<name>] with add-on packages
     * on; here one that does not answer, on a free port of this machine) is known to the VLM, so a giaddr first seen in its RDRs becomes a device, one from another
     * SCE does not; the query the IPDR LEG starts on the IP of a device of vlink.cfg reads the CMTS (a
     * stand-in on 127.0.0.1 answering SNMP on 161, the port the code reaches a CMTS on; skipped when
     * taken) and stores its vlinks in the SM's database.
     */
    @Test
    public void cmtsBehindAnSceOfTheSmGetsItsVlinks() throws Exception {
        try {
            // Any SocketException, including a bind that is refused, skips the test instead of
            // failing it.
            new DatagramSocket(CmtsSnmpAgent.DEFAULT_PORT, InetAddress.getByName("127.0.0.1")).close();
        } catch (SocketException taken) {
            assumeTrue("UDP port " + CmtsSnmpAgent.DEFAULT_PORT + " is taken", false);
        }
        File interfaces = File.createTempFile("cmts", ".tsv");
        Files.write(interfaces.toPath(), ("2\tCable3/0-downstream\t128\t38000000\n"
                + "3\tCable3/0-upstream0\t129\t10000000\n").getBytes("UTF-8"));
        CmtsSnmpAgent cmts = new CmtsSnmpAgent(interfaces, "127.0.0.1", CmtsSnmpAgent.DEFAULT_PORT, "public");
        SmAgentProcess sm = new SmAgentProcess();
        RpcSessionObjectImpl session = null;
        try {
            File cfg = new File(sm.root, "config/p3sm.cfg");
            // The SCE section below is known to the VLM only with add-on packages enabled.
            AgentProcess.edit(cfg, "[SM General]\n", "[SM General]\nenable_add_on_package=true\n");
            // A free port means nothing answers as this SCE, yet the VLM still holds it.
            Files.write(cfg.toPath(),
                    ("\n[SCE.127.0.0.1]\nip=127.0.0.1\nport=" + AgentProcess.freePort() + "\n").getBytes("UTF-8"),
                    java.nio.file.StandardOpenOption.APPEND);
            Files.write(new File(sm.root, "config/vlink.cfg").toPath(),
                    "[Device.cmts1]\nip=127.0.0.1\nsce_name=127.0.0.1\n".getBytes("UTF-8"),
                    java.nio.file.StandardOpenOption.APPEND);
            sm.start();
            session = sm.session("VLinkMngrMBeanTest");
            ObjectName vlm = new ObjectName("SMM:name=VLinkMngr");
            String[] str = { "java.lang.String" };
            String[] str2 = { "java.lang.String", "java.lang.String" };
            assertEquals(Boolean.TRUE, session.invoke(vlm, "isSCEExistsForVLM", new Object[] { "127.0.0.1" }, str));
            assertEquals(Boolean.FALSE, session.invoke(vlm, "isSCEExistsForVLM", new Object[] { "127.0.0.9" }, str));
            assertEquals(Boolean.FALSE,
                    session.invoke(vlm, "setMappingsForIp", new Object[] { "10.1.0.1", "127.0.0.9" }, str2));
            assertEquals(Boolean.TRUE,
                    session.invoke(vlm, "setMappingsForIp", new Object[] { "10.1.0.1", "127.0.0.1" }, str2));

            assertEquals("device cmts1 synced",
                    session.invoke(vlm, "startQueryOnDeviceIp", new Object[] { "127.0.0.1" }, str));
            // Vlink names are the device name, "_" and the interface name. A name with no vlink
            // gives -1.
            int[] ids = (int[]) session.invoke(vlm, "getVlinkIDs", new Object[] { new String[] {
                    "cmts1_Cable3/0-upstream0", "cmts1_Cable3/0-downstream", "cmts1_Cable9/0" } },
                    new String[] { String[].class.getName() });
            assertTrue(ids[0] > 0);
            assertTrue(ids[1] > 0);
            assertEquals(-1, ids[2]);
        } finally {
            if (session != null)
                session.logout();
            // The SM is stopped even when start or a check fails.
            sm.stop();
            cmts.close();
            interfaces.delete();
        }
    }
}
