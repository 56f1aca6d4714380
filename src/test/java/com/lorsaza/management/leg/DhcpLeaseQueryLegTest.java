package com.lorsaza.management.leg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

/**
 * The DHCP lease query LEG (LEG:name=LeaseQueryLEG) in the running SM: when a subscriber's lease in the
 * SM runs out, the SM's auto logout asks the LEG, which sends a DHCPLEASEQUERY (RFC 4388) to the DHCP
 * server (played here by a UDP socket answering with packets built here). A DHCPLEASEACTIVE logs the
 * subscriber in again with the policy leg.DefaultDhcpPkgAssociation assigns from the reply's options
 * (config/dhcp_pkg.cfg); a DHCPLEASEUNASSIGNED logs the address out. With SNMP bandwidth-group support on, the
 * LEG hands logged-in subscribers to the login handler of the virtual link manager (SMM:name=VLinkMngr).
 */
public class DhcpLeaseQueryLegTest {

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
	public void expiredLeasesAreQueriedAndLoggedInOrOut() throws Exception {
		InetAddress local = InetAddress.getLocalHost();
		int legPort = startLeg(local, "log_all_queries = true\nenable_snmp_bg_for_vlinks = true\n"
				+ "\n[Subscriber ID]\ndhcp_option = 82:2\ndhcp_option_type = string\n");
		sm.write("config/dhcp_pkg.cfg", "[DHCP.Policy.Package]\noptions_order_for_policy_name = 60\noptions_type = string\n"
				+ "policy_property_name = packageId\nmapping_table.gold = 5\nmapping_table.silver = 3\n"
				+ "use_default = true\ndefault_policy = 1\nallow_login_with_no_policy = false\n");
		sm.start();
		SubscriberManagerApi api = sm.subscribers();

		// erin's lease in the SM runs out after a second; the DHCP server says it is still hers
		api.login("erin", new String[] { "10.9.0.1" }, new short[] { SubscriberMappings.TYPE_IP }, null, null, null,
				"subscribers", true, 1);
		Query q = receive();
		assertEquals("10.9.0.1", q.ciaddr);
		assertEquals(local.getHostAddress(), q.giaddr);
		reply(q, 13, "erin", "gold", local, legPort);
		assertEquals("5", waitForProperty(api, "erin", "5"));
		assertEquals("erin", api.getSubscriberNameByMapping("10.9.0.1", SubscriberMappings.TYPE_IP, "subscribers"));

		// a vendor class with no policy of its own gets the default policy
		api.login("gina", new String[] { "10.9.0.3" }, new short[] { SubscriberMappings.TYPE_IP }, null, null, null,
				"subscribers", true, 1);
		q = receive();
		assertEquals("10.9.0.3", q.ciaddr);
		reply(q, 13, "gina", "bronze", local, legPort);
		assertEquals("1", waitForProperty(api, "gina", "1"));

		// fay's address is no longer leased: the LEG logs it out
		api.login("fay", new String[] { "10.9.0.2" }, new short[] { SubscriberMappings.TYPE_IP }, null, null, null,
				"subscribers", true, 1);
		q = receive();
		assertEquals("10.9.0.2", q.ciaddr);
		reply(q, 11, null, null, local, legPort);
		long end = System.currentTimeMillis() + 20000;
		while (mapped(api, "10.9.0.2") && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue("10.9.0.2 is still logged in", !mapped(api, "10.9.0.2"));

		String[] stats = sm.clu("p3leasequery", "--show-statistics");
		assertTrue(stats[1], stats[1].contains("Lease-Queries Sent:             3")
				&& stats[1].contains("Active Lease Replies:           2")
				&& stats[1].contains("Non-Active Lease Replies:       1"));

		// with enable_snmp_bg_for_vlinks the LEG took the virtual link manager's cable login handler
		String log = sm.read("logs/sm-agent.log");
		assertTrue(log, log.contains("Started Cable_Login_Handler thread") && !log.contains("Error while getting LoginHandler"));
	}

	/** A subscriber id option configured without a type is read as text, as the configuration's validation takes it. */
	@Test
	public void optionWithoutTypeNamesTheSubscriberByItsText() throws Exception {
		InetAddress local = InetAddress.getLocalHost();
		int legPort = startLeg(local, "\n[Subscriber ID]\ndhcp_option = 82:2\n");
		sm.start();
		SubscriberManagerApi api = sm.subscribers();
		api.login("10.9.0.1", new String[] { "10.9.0.1" }, new short[] { SubscriberMappings.TYPE_IP }, null, null, null,
				"subscribers", true, 1);
		reply(receive(), 13, "erin", "gold", local, legPort);
		long end = System.currentTimeMillis() + 20000;
		while (!"erin".equals(name(api, "10.9.0.1")) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals("erin", name(api, "10.9.0.1"));
	}

	/** The SM, not started yet, with the LEG on (extra: more settings) and a DHCP server played at the address: the LEG's port. */
	private int startLeg(InetAddress local, String extra) throws Exception {
		dhcpServer = new DatagramSocket(0, local);
		dhcpServer.setSoTimeout(60000);
		int legPort = RunningSm.freePort();
		sm = new RunningSm("\n[Auto Logout]\nauto_logout_interval = 1\ngrace_period = 0\n");
		sm.write("config/leaseq.cfg", "[DHCP-Lease-Query-LEG]\nstart = true\ndhcp_servers = " + local.getHostAddress()
				+ "\nserver_port = " + dhcpServer.getLocalPort() + "\nclient_port = " + RunningSm.freePort()
				+ "\nlistening_port = " + legPort + "\nclient_ip_address = " + local.getHostAddress()
				+ "\nuse_forwarder = false\nsupport_auto_logout = true\nsession_timeout = 10\n" + extra);
		return legPort;
	}

	private static String name(SubscriberManagerApi api, String ip) {
		try {
			return api.getSubscriberNameByMapping(ip, SubscriberMappings.TYPE_IP, "subscribers");
		} catch (Exception notMapped) {
			return null;
		}
	}

	/** Loading an unchanged configuration again leaves the running LEG (with auto logout support) running as it was. */
	@Test
	public void unchangedConfigurationDoesNotRestartTheLeg() throws Exception {
		InetAddress local = InetAddress.getLocalHost();
		sm = new RunningSm("");
		sm.write("config/leaseq.cfg", "[DHCP-Lease-Query-LEG]\nstart = true\ndhcp_servers = " + local.getHostAddress()
				+ "\nclient_port = " + RunningSm.freePort() + "\nlistening_port = " + RunningSm.freePort()
				+ "\nclient_ip_address = " + local.getHostAddress() + "\nsupport_auto_logout = true\n");
		sm.start();
		Object[] r = (Object[]) sm.invoke("Framework:name=AgentDelegate", "loadConfiguration", new Object[] { null, Boolean.TRUE },
				new String[] { "java.lang.String", "java.lang.boolean" });
		assertEquals(java.util.Arrays.toString((String[]) r[1]), 0, ((String[]) r[1]).length);
		String log = sm.read("logs/sm-agent.log");
		int started = log.indexOf("Lease Query Session monitor is started");
		assertTrue(log, started >= 0 && started == log.lastIndexOf("Lease Query Session monitor is started"));
	}

	/** A configuration reset leaves a disabled LEG disabled, its default state. */
	@Test
	public void resetLeavesADisabledLegStopped() throws Exception {
		sm = new RunningSm("");
		sm.write("config/leaseq.cfg", "[DHCP-Lease-Query-LEG]\nstart = false\nclient_port = " + RunningSm.freePort()
				+ "\nlistening_port = " + RunningSm.freePort() + "\n");
		sm.start();
		sm.invoke("LEG:name=LeaseQueryLEG", "resetConfiguration", new Object[] { null },
				new String[] { "com.lorsaza.management.se.cli.CliFeedbackWriter" });
		RpcSessionObjectImpl session = new RpcSessionObjectImpl("DhcpLeaseQueryLegTest", "127.0.0.1", sm.rpcPort(), 60000L, false, true);
		try {
			assertEquals(Boolean.FALSE, session.getAttribute(new ObjectName("LEG:name=LeaseQueryLEG"), "Is the LEG running"));
		} finally {
			session.logout();
		}
	}

	private static boolean mapped(SubscriberManagerApi api, String ip) {
		try {
			api.getSubscriberNameByMapping(ip, SubscriberMappings.TYPE_IP, "subscribers");
			return true;
		} catch (Exception notMapped) {
			return false;
		}
	}

	private static String waitForProperty(SubscriberManagerApi api, String name, String value) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		String v = null;
		while (System.currentTimeMillis() < end) {
			v = api.getProperty(name, "packageId");
			if (value.equals(v))
				break;
			Thread.sleep(200);
		}
		return v;
	}

	/** A lease query as the DHCP server reads it. */
	private static class Query {
		int xid;
		String ciaddr, giaddr;
		Map<Integer, byte[]> options = new HashMap<Integer, byte[]>();
	}

	private Query receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
		dhcpServer.receive(p);
		ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
		Query q = new Query();
		assertEquals(1, b.get()); // BOOTREQUEST
		b.position(4);
		q.xid = b.getInt();
		b.position(12);
		q.ciaddr = ip(b);
		b.position(24);
		q.giaddr = ip(b);
		b.position(236);
		assertEquals(0x63825363, b.getInt());
		while (b.hasRemaining()) {
			int code = b.get() & 0xff;
			if (code == 255)
				break;
			if (code == 0)
				continue;
			byte[] v = new byte[b.get() & 0xff];
			b.get(v);
			q.options.put(code, v);
		}
		assertEquals(10, q.options.get(53)[0]); // DHCPLEASEQUERY
		return q;
	}

	private static String ip(ByteBuffer b) throws Exception {
		byte[] a = new byte[4];
		b.get(a);
		return InetAddress.getByAddress(a).getHostAddress();
	}

	/** Sends the server's answer to the query (RFC 2131 layout, RFC 4388 message types). */
	private void reply(Query q, int type, String remoteId, String vendorClass, InetAddress server, int legPort) throws Exception {
		ByteArrayOutputStream opts = new ByteArrayOutputStream();
		option(opts, 53, new byte[] { (byte) type });
		option(opts, 54, server.getAddress());
		if (type == 13) {
			option(opts, 51, ByteBuffer.allocate(4).putInt(3600).array());
			byte[] id = remoteId.getBytes("US-ASCII");
			ByteArrayOutputStream relay = new ByteArrayOutputStream();
			option(relay, 2, id);
			option(opts, 82, relay.toByteArray());
			option(opts, 60, vendorClass.getBytes("US-ASCII"));
		}
		opts.write(255);
		ByteBuffer b = ByteBuffer.allocate(240 + opts.size());
		b.put((byte) 2).put((byte) 1).put((byte) 6).put((byte) 0).putInt(q.xid);
		b.position(12);
		b.put(InetAddress.getByName(q.ciaddr).getAddress());
		b.position(24);
		b.put(InetAddress.getByName(q.giaddr).getAddress());
		b.put(new byte[] { 0x02, 0x00, 0x00, 0x00, 0x00, 0x09 });
		b.position(236);
		b.putInt(0x63825363);
		b.put(opts.toByteArray());
		byte[] data = b.array();
		dhcpServer.send(new DatagramPacket(data, data.length, InetAddress.getLocalHost(), legPort));
	}

	private static void option(ByteArrayOutputStream out, int code, byte[] value) {
		out.write(code);
		out.write(value.length);
		out.write(value, 0, value.length);
	}
}
