package com.lorsaza.management.leg.dhcpv6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanravo.RdrSender;
import com.lorsaza.management.clu.RunningSm;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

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
		ByteArrayOutputStream pd = new ByteArrayOutputStream();
		pd.write(InetAddress.getByName("2001:db8:1::").getAddress());
		pd.write(new byte[] { 48, 0, 0, 0x0e, 0x10 }); // prefix length, lease time
		try (RdrSender sce = new RdrSender(rdrPort)) {
			// the DHCPv6 sniffing RDR: DUID, relay agent, transaction, REPLY, IA_PD, IA_NA, the remote id option
			sce.send(0xf0f0f044L, new byte[] { 0, 3, 0, 1, 0, 0x11, 0x22, 0x33, 0x44, 0x01 }, InetAddress.getByName("2001:db8::1").getAddress(),
					0x1234L, (byte) 7, pd.toByteArray(), new byte[0], (byte) 37, new byte[] { 0, 37, 0, 5, 'a', 'l', 'i', 'c', 'e' }, (byte) 0);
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
}
