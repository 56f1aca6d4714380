package com.lorsaza.management.leg.dhcpv6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/**
 * The DHCPv6 sniffing LEG (RDR:name=RdrDhcpV6Leg) in the running SM, started from the shipped agent root with
 * config/dhcpv6sniff.cfg: it logs in the subscribers of the DHCPv6 RDRs that an SCE, played here, sends to the SM's
 * RDR server.
 */
public class RdrDhcpV6LegTest {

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
		sm.write("config/dhcpv6sniff.cfg", sm.read("config/dhcpv6sniff.cfg").replace("start = false", "start = true")
				+ "\n[Subscriber ID]\ndhcpv6_option = 37\n");
		sm.start();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(body);
		field(d, EncodedRDR.DISP_STR_TYPE, new byte[] { 0, 3, 0, 1, 0, 0x11, 0x22, 0x33, 0x44, 0x01 }); // DUID
		field(d, EncodedRDR.DISP_STR_TYPE, InetAddress.getByName("2001:db8::1").getAddress()); // relay agent
		field(d, EncodedRDR.UINT32_TYPE, new byte[] { 0, 0, 0x12, 0x34 }); // transaction
		field(d, EncodedRDR.UINT8_TYPE, new byte[] { 7 }); // REPLY
		ByteArrayOutputStream pd = new ByteArrayOutputStream();
		pd.write(InetAddress.getByName("2001:db8:1::").getAddress());
		pd.write(new byte[] { 48, 0, 0, 0x0e, 0x10 }); // prefix length, lease time
		field(d, EncodedRDR.DISP_STR_TYPE, pd.toByteArray()); // IA_PD
		field(d, EncodedRDR.DISP_STR_TYPE, new byte[0]); // IA_NA
		field(d, EncodedRDR.UINT8_TYPE, new byte[] { 37 }); // remote id
		field(d, EncodedRDR.DISP_STR_TYPE, new byte[] { 0, 37, 0, 5, 'a', 'l', 'i', 'c', 'e' });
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
		h.writeInt(0xf0f0f044); // the DHCPv6 sniffing RDR
		h.writeByte(9);
		body.writeTo(rdr);
		try (Socket sce = new Socket(InetAddress.getLoopbackAddress(), rdrPort)) {
			sce.getOutputStream().write(rdr.toByteArray());
			// the LEG logs the RDR in from its own threads
			for (long end = System.currentTimeMillis() + 30000; !sm.clu("p3subsdb", "--show-num")[1].contains("subscribers: 1")
					&& System.currentTimeMillis() < end;)
				Thread.sleep(500);
		}
		String[] r = sm.clu("p3subsdb", "--show-all");
		assertEquals(r[1], "alice", r[1].trim().split("\\s+")[0]);
	}

	/** A subscriber id option type other than string or binary fails the configuration's validation. */
	@Test
	public void unknownOptionTypeFailsValidation() throws Exception {
		sm = new RunningSm("").start();
		sm.write("config/dhcpv6sniff.cfg", sm.read("config/dhcpv6sniff.cfg")
				+ "\n[Subscriber ID]\ndhcpv6_option = 37\ndhcpv6_option_type = strng\n");
		Object[] r = (Object[]) sm.invoke("Framework:name=AgentDelegate", "loadConfiguration", new Object[] { null, Boolean.TRUE },
				new String[] { "java.lang.String", "java.lang.boolean" });
		assertTrue(java.util.Arrays.toString((String[]) r[1]), java.util.Arrays.toString((String[]) r[1]).contains("strng"));
	}

	private static void field(DataOutputStream d, int type, byte[] value) throws Exception {
		d.writeByte(type);
		d.writeInt(value.length);
		d.write(value);
	}
}
