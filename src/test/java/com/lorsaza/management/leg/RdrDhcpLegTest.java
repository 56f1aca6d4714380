package com.lorsaza.management.leg;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/**
 * The DHCP sniffing LEG (RDR:name=RdrDhcpLeg) in the running SM, started from the shipped agent root with
 * config/dhcpsnif.cfg: it logs in the subscribers of the DHCP RDRs that an SCE, played here, sends to the SM's RDR
 * server.
 */
public class RdrDhcpLegTest {

	private RunningSm sm;

	@After
	public void stop() throws Exception {
		if (sm != null)
			sm.stop();
	}

	/** A subscriber id option configured without a type is read as text, as the configuration's validation takes it. */
	@Test
	public void optionWithoutTypeNamesTheSubscriberByItsText() throws Exception {
		int rdrPort = RunningSm.freePort();
		sm = new RunningSm("[RDR Server]\nstart=true\nport=" + rdrPort + "\n");
		sm.write("config/dhcpsnif.cfg", sm.read("config/dhcpsnif.cfg").replace("start = false", "start = true")
				+ "\n[Subscriber ID]\ndhcp_option = 60\n");
		sm.start();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(body);
		field(d, EncodedRDR.DISP_STR_TYPE, "001122334401".getBytes("US-ASCII")); // client MAC
		field(d, EncodedRDR.UINT32_TYPE, InetAddress.getByName("10.0.0.1").getAddress()); // relay agent
		field(d, EncodedRDR.UINT32_TYPE, InetAddress.getByName("10.30.0.1").getAddress()); // assigned
		field(d, EncodedRDR.UINT32_TYPE, new byte[4]); // released
		field(d, EncodedRDR.UINT32_TYPE, new byte[] { 0, 0, 0x12, 0x34 }); // transaction
		field(d, EncodedRDR.UINT8_TYPE, new byte[] { 5 }); // DHCPACK
		field(d, EncodedRDR.UINT8_TYPE, new byte[] { 60 });
		field(d, EncodedRDR.DISP_STR_TYPE, "alice".getBytes("US-ASCII"));
		field(d, EncodedRDR.UINT8_TYPE, new byte[] { 51 }); // lease time
		field(d, EncodedRDR.DISP_STR_TYPE, new byte[] { 0, 0, 0x0e, 0x10 });
		field(d, EncodedRDR.UINT8_TYPE, new byte[] { 0 });
		ByteArrayOutputStream rdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(rdr);
		h.writeByte(0);
		h.writeBytes(String.format("%04d", 15 + body.size()));
		h.writeByte(0);
		h.writeByte(0);
		h.writeShort(0);
		h.writeShort(0);
		h.writeInt(0);
		h.writeInt(0xf0f0f042); // the DHCP sniffing RDR
		h.writeByte(11);
		body.writeTo(rdr);
		try (Socket sce = new Socket(InetAddress.getLoopbackAddress(), rdrPort)) {
			sce.getOutputStream().write(rdr.toByteArray());
			// the LEG logs the RDR in from its own threads
			for (long end = System.currentTimeMillis() + 30000; !sm.clu("p3subsdb", "--show-num")[1].contains("subscribers: 1")
					&& System.currentTimeMillis() < end;)
				Thread.sleep(500);
		}
		assertEquals("alice", sm.subscribers().getSubscriberNameByMapping("10.30.0.1", SubscriberMappings.TYPE_IP, "subscribers"));
	}

	private static void field(DataOutputStream d, int type, byte[] value) throws Exception {
		d.writeByte(type);
		d.writeInt(value.length);
		d.write(value);
	}
}
