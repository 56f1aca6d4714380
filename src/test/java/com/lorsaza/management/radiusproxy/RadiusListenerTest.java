package com.lorsaza.management.radiusproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.tools.nas.simulator.SimpleDemoDriver;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The SM's RADIUS listener (SMM:name=RadiusProxy) as the NASs use it: it takes their Access and
 * Accounting requests on the RADIUS ports, proxies them to the RADIUS server (the example AuthServer,
 * started from its main on free ports) and logs the subscribers in to and out of the SM. The NAS
 * simulators (NASSim, SimpleDemo, RadiusBomber) send to this machine's standard RADIUS ports
 * 1812/1813, so the listener takes those (the test is skipped when another program holds them).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RadiusListenerTest {

	/** SimpleDemo signs its requests with this machine's name, as NAS identifier and secret. */
	private static final String HOST = hostName();

	private static Path dir;
	private static Process authServer;
	private static RunningSm sm;

	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName().toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		Assume.assumeTrue("the RADIUS ports 1812/1813 are taken", free(1812) && free(1813));
		dir = Files.createTempDirectory("radius");
		int authPort = freeUdpPort(), acctPort = freeUdpPort();
		write("authserver.properties", "Log=radius.log\nLogEnable=true\n"
				+ "accessclass=com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver.ConfFileAccess\n"
				+ "acctclass=com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver.PlainAccountingImpl\n"
				+ "Passwordfile=users.ini\nproxyall=false\ncheckUserAndPassword=true\nMultiHome=true\n"
				+ "NAS.0=127.0.0.1,listener,proxysecret,false\nHost=127.0.0.1,radius.example," + authPort + "," + acctPort + "\n");
		write("users.ini", user("carol", "10.8.0.1") + user("dave", "10.8.0.2"));
		authServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"),
				"com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver.AuthServer")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("auth.out").toFile()).start();
		long end = System.currentTimeMillis() + 30000;
		while (!read("auth.out").contains("Listening on port " + authPort) || !read("auth.out").contains("Listening on port " + acctPort)) {
			assertTrue("AuthServer did not start: " + read("auth.out"), authServer.isAlive() && System.currentTimeMillis() < end);
			Thread.sleep(200);
		}

		sm = new RunningSm("\n[Radius Listener]\nstart = true\nlisten_only = false\n"
				+ "authentication_port = 1812\naccounting_port = 1813\n"
				+ "\n[Radius.Radius.example]\nIP_address = 127.0.0.1\nsecret = proxysecret\n"
				+ "authentication_port = " + authPort + "\naccounting_port = " + acctPort + "\n"
				+ "\n[Radius.NAS.local]\nNAS_identifier = " + HOST + "\nIP_address = 127.0.0.1\nsecret = " + HOST + "\n"
				+ "domain = subscribers\nauthentication_radius_targets = example\naccounting_radius_targets = example\n").start();
	}

	private static int freeUdpPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean free(int port) {
		try (DatagramSocket s = new DatagramSocket(port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String user(String name, String ip) {
		return "[" + name + "]\npassword=" + name + "pw\nattribute.1.type=ip\nattribute.1.num=8\nattribute.1.val=" + ip + "\n";
	}

	private static void write(String file, String text) throws Exception {
		Files.write(dir.resolve(file), text.getBytes("UTF-8"));
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(file)), "UTF-8");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		if (sm != null)
			sm.stop();
		if (authServer != null) {
			authServer.destroy();
			authServer.waitFor(30, TimeUnit.SECONDS);
		}
		RunningSm.delete(dir);
	}

	private static String subscriberOf(String ip) throws Exception {
		SubscriberManagerApi api = sm.subscribers();
		try {
			return api.getSubscriberNameByMapping(ip, SubscriberMappings.TYPE_IP, "subscribers");
		} catch (Exception notFound) {
			return null;
		}
	}

	private static final String KNOWN = "[KNOWN]\nUser-Name=1\nUser-Password=2\nNAS-Identifier=32\nAcct-Status-Type=40\n"
			+ "Acct-Session-Id=44\nFramed-IP-Address=8\n";

	private static String request(int n, String type, String keys) {
		return "\n[REQ" + n + "]\ntype=" + type + "\nuser=carol\nnas=127.0.0.1\nsecret=" + HOST + "\nradius=127.0.0.1\n"
				+ "NAS-Identifier=" + HOST + "\n" + keys;
	}

	/** NASSim runs its request files: Access-Request and Accounting-Start log carol in, Stop logs her out. */
	@Test
	public void a_nasSimLogsInAndOutThroughTheProxy() throws Exception {
		write("login.txt", KNOWN + request(1, "auth", "password=carolpw\n")
				+ request(2, "acct", "status-type=1\nparent-dup=REQ1\nAcct-Session-Id=carol-1\n"));
		String[] r = RunningSm.run(dir.toFile(), "com.lorsaza.management.tools.nas.simulator.NASSim", "-v2", "login.txt");
		assertTrue(r[1], r[1].contains("response: (2) ACCEPT") && r[1].contains("Overall tests:2 / 2"));
		assertEquals("carol", subscriberOf("10.8.0.1"));
		assertTrue(read("auth.out"), read("auth.out").contains("Access-Request by carol Succeeded"));

		write("logout.txt", KNOWN + request(1, "acct", "status-type=2\nAcct-Session-Id=carol-1\nFramed-IP-Address=10.8.0.1\n"));
		r = RunningSm.run(dir.toFile(), "com.lorsaza.management.tools.nas.simulator.NASSim", "-v2", "logout.txt");
		assertTrue(r[1], r[1].contains("Overall tests:1 / 1"));
		assertEquals(null, subscriberOf("10.8.0.1"));
	}

	/** SimpleDemo's Login and Logout buttons, with the RADIUS field naming this machine. */
	@Test
	public void b_simpleDemoLogsInAndOut() throws Exception {
		SimpleDemoDriver demo = new SimpleDemoDriver("dave", "davepw", "127.0.0.1");
		try {
			assertEquals("Operation Successful", demo.login());
			assertEquals("dave", subscriberOf("10.8.0.2"));
			assertEquals("Operation Successful", demo.logout());
			assertEquals(null, subscriberOf("10.8.0.2"));
			assertEquals("The user dave hasn't logged in yet", demo.logout());
		} finally {
			demo.close();
		}
	}

	/**
	 * The NAS's secret changed in the SM's configuration (clu p3sm --load-config) to RadiusBomber's;
	 * its workers' Accounting-Start and Stop requests log their subscribers in and out.
	 */
	@Test
	public void c_radiusBomberAccountingAfterReload() throws Exception {
		sm.write("config/p3sm.cfg", sm.read("config/p3sm.cfg").replace("secret = " + HOST, "secret = <radius-secret>"));
		String[] r = sm.clu("p3sm", "--load-config");
		assertEquals(r[1], "0", r[0]);
		r = sm.clu("p3radius", "--show");
		assertTrue(r[1], r[1].contains("running            : true") && r[1].contains("secret       : <radius-secret>"));

		r = RunningSm.run(dir.toFile(), "com.lorsaza.management.tools.nas.simulator.RadiusBomber", "20", "4", "2", "127.0.0.1");
		assertEquals(r[1], "0", r[0]);
		r = sm.clu("p3radius", "--show-statistics");
		assertTrue(r[1], r[1].contains("Accounting Start         : 4"));
		assertTrue(r[1], r[1].contains("Total Successful logins  : 4"));
		assertTrue(r[1], r[1].contains("Total Successful logouts : 4"));
		if (subscriberOf("0.0.0.1") != null)
			fail("RADIUS_0_BM1 is still logged in");
	}

	/** A package property read from Class, which carol's packets lack: she still logs in, with no package. */
	@Test
	public void d_propertyWithNoAttributeInThePacketLetsTheLoginThrough() throws Exception {
		sm.write("config/p3sm.cfg", sm.read("config/p3sm.cfg").replace("secret = <radius-secret>", "secret = " + HOST)
				+ "\n[Radius.Property.Package]\nproperty_name = packageId\nproperty_type = integer\nfields = Class\n"
				+ "\n[Radius.Field.Class]\nradius_attribute = 25\nradius_attribute_type = string\n");
		String[] r = sm.clu("p3sm", "--load-config");
		assertEquals(r[1], "0", r[0]);
		write("login.txt", KNOWN + request(1, "auth", "password=carolpw\n")
				+ request(2, "acct", "status-type=1\nparent-dup=REQ1\nAcct-Session-Id=carol-2\n"));
		r = RunningSm.run(dir.toFile(), "com.lorsaza.management.tools.nas.simulator.NASSim", "-v2", "login.txt");
		assertTrue(r[1], r[1].contains("Overall tests:2 / 2"));
		assertEquals("carol", subscriberOf("10.8.0.1"));
	}
}
