package com.lorsaza.management.leg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;

/**
 * The BGP LEG (SMM:name=BgpLeg) in the running SM: a route collector hands it the routes BGP advertises
 * and withdraws (addRoute / removeRoute over PRPC), and the LEG logs them in to the MPLS VPNs whose
 * route target at the PE they carry ([MPLS-VPN] vpn_id = rt).
 */
public class BgpLegTest {

	private static final String PE = "10.0.0.1";

	private RunningSm sm;

	@After
	public void stop() throws Exception {
		// sm stays null if the test failed before starting it.
		if (sm != null)
			sm.stop();
	}

	/**
	 * Routes of one update and of a second VPN show under their VPNs and go to the VPNs' SCE; withdrawing
	 * one route leaves the others; log_all tells each route logged in.
	 */
	@Test
	public void routesAreLoggedInToTheirVpnsAndWithdrawn() throws Exception {
		// With vpn_id = rt, routes are matched to VPNs by route target. log_all produces the
		// userlog line checked at the end. The SCE section gives the VPN updates somewhere to go.
		sm = new RunningSm("\n[MPLS-VPN]\nvpn_id = rt\nlog_all = true\n\n[SCE.se1]\nip = 127.0.0.1\nport = " + RunningSm.freePort() + "\n").start();
		ok("p3vpn", "--add", "--vpn", "corp", "--mpls-vpn", "100:1@" + PE, "-d", "subscribers");
		ok("p3vpn", "--add", "--vpn", "lab", "--mpls-vpn", "100:2@" + PE, "-d", "subscribers");

		addRoutes("100:1", new int[] { 16, 17 }, "10.1.0.0", "10.2.0.0");
		addRoutes("100:2", new int[] { 18 }, "10.3.0.0");
		String corp = ok("p3vpn", "--show", "--vpn", "corp");
		assertTrue(corp, corp.contains("label: 16 IP range: 10.1.0.0/16") && corp.contains("label: 17 IP range: 10.2.0.0/16"));
		String lab = ok("p3vpn", "--show", "--vpn", "lab");
		assertTrue(lab, lab.contains("label: 18 IP range: 10.3.0.0/16"));

		// The signature strings are JVM type descriptors: "[I" is int[] and "[B" is byte[]. They
		// must match the operation's parameters exactly. The label goes as a byte and the VPN id
		// as the 8-byte RD.
		sm.invoke("SMM:name=BgpLeg", "removeRoute",
				new Object[] { 1, new int[] { (int) IPUtilities.parseDottedIpToLong("10.1.0.0") }, new byte[] { 16 }, vpnId("100:1") },
				new String[] { "int", "[I", "[B", "[B" });
		corp = ok("p3vpn", "--show", "--vpn", "corp");
		assertTrue(corp, corp.contains("label: 17 IP range: 10.2.0.0/16"));
		assertFalse(corp, corp.contains("10.1.0.0"));
		String log = sm.read("logs/sm-agent.log");
		assertTrue(log, log.contains("NetworkEntityAgent") && !log.contains("could not send an update for vpn")
				&& !log.contains("NumberFormatException"));
		assertTrue(sm.read("log/userlog.log"), sm.read("log/userlog.log").contains("MPLS label 17 for 10.2.0.0/16 logged in to VPN corp(100:1@" + PE + ")"));
	}

	/**
	 * One update of /16 routes with their labels, under the VPN id as route target (extended community
	 * subtype 2) and as each route's RD.
	 */
	private void addRoutes(String vpn, int[] labels, String... ips) throws Exception {
		int[] addrs = new int[ips.length];
		// Holds one 8-byte RD per route, placed back to back in route order.
		ByteBuffer rds = ByteBuffer.allocate(8 * ips.length);
		for (int i = 0; i < ips.length; i++) {
			addrs[i] = (int) IPUtilities.parseDottedIpToLong(ips[i]);
			rds.put(vpnId(vpn));
		}
		byte[] rt = vpnId(vpn);
		// Overwrites the second byte of the 8-byte id with subtype 2, marking it as a route
		// target.
		rt[1] = 2;
		byte[] sigBits = new byte[ips.length];
		// Every route is a /16, which is why the show output reads "/16".
		java.util.Arrays.fill(sigBits, (byte) 16);
		sm.invoke("SMM:name=BgpLeg", "addRoute",
				new Object[] { IPUtilities.parseDottedIpToLong(PE), 0, null, 1, rt, ips.length, labels, addrs, sigBits, rds.array() },
				new String[] { "long", "int", "[I", "int", "[B", "int", "[I", "[I", "[B", "[B" });
	}

	private static byte[] vpnId(String vpn) {
		// The parsed VPN id as 8 big-endian bytes, ByteBuffer's default order.
		return ByteBuffer.allocate(8).putLong(BgpLabel.parseVpnId(vpn)).array();
	}

	private String ok(String... args) throws Exception {
		String[] r = sm.clu(args);
		// clu returns {exit code, output}. A failure message names the command and shows its
		// output.
		assertEquals(String.join(" ", args) + ": " + r[1], "0", r[0]);
		return r[1];
	}
}
