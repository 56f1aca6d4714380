package com.lorsaza.management.leg.dhcpv6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The DHCPv6 lease query LEG (LEG:name=LeaseQueryLeg60) in the running SM: when the lease of a
 * subscriber's IPv6 prefix runs out, the SM's auto logout asks the LEG, which sends a LEASEQUERY
 * (RFC 5007) to the DHCPv6 server (played here by a UDP socket answering with messages built here, on
 * this machine's unicast IPv6 address; the test is skipped on a machine without one). An answer with the client's data logs the subscriber in again with the policy
 * DefaultDhcpV6PkgAssociation assigns from the vendor option (config/dhcpv6_pkg.cfg); a NOT_CONFIGURED
 * answer logs the prefix out.
 */
public class DhcpV6LeaseQueryLegTest {

	private RunningSm sm;
	private DatagramSocket dhcpServer;

	@After
	public void stop() throws Exception {
		if (sm != null)
			sm.stop();
		if (dhcpServer != null)
			dhcpServer.close();
	}

	@Test
	public void expiredPrefixesAreQueriedAndLoggedInOrOut() throws Exception {
		// the LEG takes no loopback address as its own: the server and the LEG use this machine's
		// unicast IPv6 address
		InetAddress local = unicastIpv6();
		Assume.assumeTrue("this machine has no unicast IPv6 address", local != null);
		String ip = local.getHostAddress().replaceAll("%.*", "");
		int legPort = startLeg(local, ip, "log_all_queries = true\n"
				+ "\n[Subscriber ID]\ndhcpv6_option = 37\ndhcpv6_option_type = string\n");
		sm.write("config/dhcpv6_pkg.cfg", "[DHCPv6.Policy.Package]\noptions_order_for_policy_name = 17:1\n"
				+ "options_type = string\npolicy_property_name = packageId\nmapping_table.gold = 5\n"
				+ "use_default = true\ndefault_policy = 1\nallow_login_with_no_policy = false\n");
		sm.start();
		SubscriberManagerApi api = sm.subscribers();

		// hana's prefix runs out in the SM after a second; the server says it is still delegated to her
		api.login("hana", new String[] { "2001:db8:5::/56" }, new short[] { SubscriberMappings.TYPE_IPV6 }, null, null,
				null, "subscribers", true, 1);
		Query q = receive();
		assertEquals(InetAddress.getByName("2001:db8:5::"), q.address);
		reply(q, true, local, legPort);
		long end = System.currentTimeMillis() + 20000;
		while (!"5".equals(property(api, "hana")) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals("5", property(api, "hana"));

		// ivan's prefix is not delegated any more: the LEG logs it out
		api.login("ivan", new String[] { "2001:db8:6::/56" }, new short[] { SubscriberMappings.TYPE_IPV6 }, null, null,
				null, "subscribers", true, 1);
		q = receive();
		assertEquals(InetAddress.getByName("2001:db8:6::"), q.address);
		reply(q, false, local, legPort);
		end = System.currentTimeMillis() + 20000;
		while (mapped(api, "2001:db8:6::/56") && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue("2001:db8:6::/56 is still logged in", !mapped(api, "2001:db8:6::/56"));

		String[] stats = sm.clu("p3v6leasequery", "--show-statistics");
		assertEquals(stats[1], "0", stats[0]);
	}

	/** A subscriber id option configured without a type is read as text, as the configuration's validation takes it. */
	@Test
	public void optionWithoutTypeNamesTheSubscriberByItsText() throws Exception {
		InetAddress local = unicastIpv6();
		Assume.assumeTrue("this machine has no unicast IPv6 address", local != null);
		String ip = local.getHostAddress().replaceAll("%.*", "");
		int legPort = startLeg(local, ip, "\n[Subscriber ID]\ndhcpv6_option = 37\n");
		sm.start();
		SubscriberManagerApi api = sm.subscribers();
		api.login("old", new String[] { "2001:db8:5::/56" }, new short[] { SubscriberMappings.TYPE_IPV6 }, null, null,
				null, "subscribers", true, 1);
		reply(receive(), true, local, legPort);
		long end = System.currentTimeMillis() + 20000;
		while (!"hana".equals(name(api, "2001:db8:5::/56")) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals("hana", name(api, "2001:db8:5::/56"));
	}

	private static String name(SubscriberManagerApi api, String prefix) {
		try {
			return api.getSubscriberNameByMapping(prefix, SubscriberMappings.TYPE_IPV6, "subscribers");
		} catch (Exception notMapped) {
			return null;
		}
	}

	/** A LEG that could not configure itself (here: no leaseqv6.cfg) still shows its settings, sub-id option 37. */
	@Test
	public void showAnswersBeforeTheLegIsConfigured() throws Exception {
		sm = new RunningSm("");
		java.nio.file.Files.delete(sm.root.resolve("config/leaseqv6.cfg"));
		sm.start();
		String[] show = sm.clu("p3v6leasequery", "--show");
		assertEquals(show[1], "0", show[0]);
		assertTrue(show[1], show[1].contains("37"));
	}

	/** A blank line in the IA_NA prefix file (config/ia_na_prefix.csv) is skipped, and the LEG starts. */
	@Test
	public void blankLineInThePrefixFileIsSkipped() throws Exception {
		InetAddress local = unicastIpv6();
		Assume.assumeTrue("this machine has no unicast IPv6 address", local != null);
		String ip = local.getHostAddress().replaceAll("%.*", "");
		sm = new RunningSm("");
		sm.write("config/leaseqv6.cfg", "[DHCPv6-Lease-Query]\nstart = true\ndhcpv6_servers = " + ip + "\nclient_port = "
				+ RunningSm.freePort() + "\nlistening_port = " + RunningSm.freePort() + "\nclient_ipv6_address = " + ip + "\n");
		sm.write("config/ia_na_prefix.csv", "2001:db8:7::\n\n2001:db8:8::\n");
		sm.start();
		String[] show = sm.clu("p3v6leasequery", "--show");
		assertTrue(show[1], show[1].contains("Active:    true"));
	}

	/** The SM, not started yet, with the LEG on (extra: more settings) and a DHCPv6 server played at the address: the LEG's port. */
	private int startLeg(InetAddress local, String ip, String extra) throws Exception {
		dhcpServer = new DatagramSocket(0, local);
		dhcpServer.setSoTimeout(60000);
		int legPort = RunningSm.freePort();
		sm = new RunningSm("\n[Auto Logout]\nauto_logout_interval = 1\ngrace_period = 0\n");
		sm.write("config/leaseqv6.cfg", "[DHCPv6-Lease-Query]\nstart = true\ndhcpv6_servers = " + ip + "\nserver_port = "
				+ dhcpServer.getLocalPort() + "\nclient_port = " + RunningSm.freePort() + "\nlistening_port = " + legPort
				+ "\nclient_ipv6_address = " + ip + "\nuse_forwarder = false\nsupport_auto_logout = true\n"
				+ "ipv6_session_timeout = 10\n" + extra);
		return legPort;
	}

	private static InetAddress unicastIpv6() throws Exception {
		for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(i.getInetAddresses()))
				if (a instanceof Inet6Address && !a.isLoopbackAddress() && !a.isLinkLocalAddress())
					return a;
		return null;
	}

	private static String property(SubscriberManagerApi api, String name) throws Exception {
		return api.getProperty(name, "packageId");
	}

	private static boolean mapped(SubscriberManagerApi api, String prefix) {
		try {
			api.getSubscriberNameByMapping(prefix, SubscriberMappings.TYPE_IPV6, "subscribers");
			return true;
		} catch (Exception notMapped) {
			return false;
		}
	}

	/** A LEASEQUERY as the server reads it. */
	private static class Query {
		byte[] xid = new byte[3];
		byte[] clientId;
		InetAddress address;
	}

	private Query receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
		dhcpServer.receive(p);
		ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
		assertEquals(14, b.get()); // LEASEQUERY
		Query q = new Query();
		b.get(q.xid);
		while (b.hasRemaining()) {
			int code = b.getShort() & 0xffff;
			byte[] v = new byte[b.getShort() & 0xffff];
			b.get(v);
			if (code == 1)
				q.clientId = v;
			if (code == 44) { // query: type, link address, then the IA address option
				ByteBuffer lq = ByteBuffer.wrap(v);
				assertEquals(1, lq.get()); // by address
				lq.position(1 + 16 + 4);
				byte[] a = new byte[16];
				lq.get(a);
				q.address = InetAddress.getByAddress(a);
			}
		}
		return q;
	}

	/** The server's LEASEQUERY-REPLY: client and relay data, or the status NOT_CONFIGURED. */
	private void reply(Query q, boolean active, InetAddress leg, int legPort) throws Exception {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(15);
		reply.write(q.xid);
		option(reply, 1, q.clientId);
		option(reply, 2, new byte[] { 0, 3, 0, 1, 2, 0, 0, 0, 0, 7 });
		if (active) {
			ByteArrayOutputStream clientData = new ByteArrayOutputStream();
			option(clientData, 1, new byte[] { 0, 3, 0, 1, 2, 0, 0, 0, 0, 8 });
			option(clientData, 26, ByteBuffer.allocate(25).putInt(3600).putInt(7200).put((byte) 56)
					.put(q.address.getAddress()).array());
			option(clientData, 17, ByteBuffer.allocate(4 + 4 + 4).putInt(9).putShort((short) 1).putShort((short) 4)
					.put("gold".getBytes("US-ASCII")).array());
			option(reply, 45, clientData.toByteArray());
			ByteArrayOutputStream relayMsg = new ByteArrayOutputStream();
			relayMsg.write(12);
			relayMsg.write(0);
			relayMsg.write(new byte[32]);
			option(relayMsg, 37, ByteBuffer.allocate(4 + 4).putInt(4491).put("hana".getBytes("US-ASCII")).array());
			ByteArrayOutputStream relayData = new ByteArrayOutputStream();
			relayData.write(InetAddress.getByName("2001:db8::1").getAddress());
			relayData.write(relayMsg.toByteArray());
			option(reply, 47, relayData.toByteArray());
		} else {
			option(reply, 13, ByteBuffer.allocate(2 + 7).putShort((short) 9).put("unknown".getBytes("US-ASCII")).array());
		}
		byte[] data = reply.toByteArray();
		dhcpServer.send(new DatagramPacket(data, data.length, leg, legPort));
	}

	private static void option(ByteArrayOutputStream out, int code, byte[] data) throws Exception {
		out.write(ByteBuffer.allocate(4).putShort((short) code).putShort((short) data.length).array());
		out.write(data);
	}

}
