package com.lorsaza.management.leg;

import static org.junit.Assert.assertEquals;

import com.lanravo.RdrSender;
import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.smm.SubscriberMappings;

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
		try (RdrSender sce = new RdrSender(rdrPort)) {
			// the DHCP sniffing RDR: client MAC, relay agent, assigned and released address, transaction, DHCPACK, options
			sce.send(0xf0f0f042L, "001122334401", 0x0a000001L, 0x0a1e0001L, 0L, 0x1234L, (byte) 5, (byte) 60, "alice", (byte) 51,
					new byte[] { 0, 0, 0x0e, 0x10 }, (byte) 0);
			// the LEG logs the RDR in from its own threads
			for (long end = System.currentTimeMillis() + 30000; !sm.clu("p3subsdb", "--show-num")[1].contains("subscribers: 1")
					&& System.currentTimeMillis() < end;)
				Thread.sleep(500);
		}
		assertEquals("alice", sm.subscribers().getSubscriberNameByMapping("10.30.0.1", SubscriberMappings.TYPE_IP, "subscribers"));
	}
}
