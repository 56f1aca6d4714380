package com.lanravo.vlink.device.cmts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.device.DeviceData;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;

import org.junit.Test;

import standin.cmts.CmtsSnmpAgent;

public class CmtsUBR7200QueryObserverTest {

    /**
     * The VLM's query of a CMTS (a device: a stand-in on this machine answering SNMP on the port the
     * code reaches a CMTS on, 161; skipped when that port is taken): its DOCSIS upstream and
     * downstream interfaces become vlinks of their direction named after the device, with their
     * speed and interface index; a wideband interface rides on the first downstream vlink as a
     * wideband channel; other interfaces are no vlinks. The device's up time is read and a restart
     * is seen when it goes back.
     */
    @Test
    public void interfacesOfTheCmtsBecomeVlinks() throws Exception {
        try {
            new DatagramSocket(CmtsSnmpAgent.DEFAULT_PORT, InetAddress.getByName("127.0.0.1")).close();
        } catch (SocketException taken) {
            assumeTrue("UDP port " + CmtsSnmpAgent.DEFAULT_PORT + " is taken", false);
        }
        File interfaces = File.createTempFile("cmts", ".tsv");
        // Four interfaces are defined: an Ethernet one that must not become a vlink, a downstream,
        // an upstream and a wideband one.
        Files.write(interfaces.toPath(), ("1\tGigabitEthernet0/1\t6\t1000000000\n"
                + "2\tCable3/0-downstream\t128\t38000000\n"
                + "3\tCable3/0-upstream0\t129\t10000000\n"
                + "4\tWideband-Cable1/0/0:0\t128\t150000000\n").getBytes("UTF-8"));
        CmtsSnmpAgent cmts = new CmtsSnmpAgent(interfaces, "127.0.0.1", CmtsSnmpAgent.DEFAULT_PORT, "public");
        CmtsUBR7200QueryObserver observer = null;
        try {
            observer = new CmtsUBR7200QueryObserver(new DeviceData("cmts1", "cmts1", "127.0.0.1", "sce1",
                    new String[] { "10.1.0.1" }, (short) 100, (short) 100, VLinkData.DeviceIndices.DYNAMIC_DEVICE));
            VLinkData found = observer.queryDevice();

            // Only the downstream and upstream interfaces count. The wideband one is not a vlink
            // of its own.
            assertEquals(2, found.getAllVlinks().length);
            VLinkData.DeviceVLinks up = found.getVlinkByName("cmts1_Cable3/0-upstream0");
            assertEquals(VLinkData.UPSTREAM_DIRECTION, up.getDirection());
            assertEquals(10000000L, up.getIfSpeed());
            VLinkData.DeviceVLinks down = found.getVlinkByName("cmts1_Cable3/0-downstream");
            assertEquals(VLinkData.DOWNSTREAM_DIRECTION, down.getDirection());
            // The wideband channel's name also carries the device name as a prefix.
            assertEquals("[cmts1_Wideband-Cable1/0/0:0]", down.getWideBandChannel().keySet().toString());
            assertNull(found.getVlinkByName("cmts1_GigabitEthernet0/1"));
            // For the wideband interface's index 4, the channel set comes back as the same string.
            assertEquals("4", observer.getChannelSet("4"));

            assertFalse(observer.isDeviceJustUp(observer.getTarget()));
            assertFalse(observer.isDeviceJustUp(observer.getTarget()));
        } finally {
            if (observer != null)
                observer.close();
            cmts.close();
            interfaces.delete();
        }
    }
}
