package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.RunningSm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The example RADIUS server AuthServer with its shipped authserver.properties and users.ini, on this
 * machine's RADIUS ports 1812/1813 (the test is skipped when another program holds them), and the
 * example clients that talk to it there: AuthTest (accounting, then authentication of testuser) and
 * AccessChallenge (the access-challenge round, answered on its standard input).
 */
public class AuthServerExamplesTest {

	private static final String SHIPPED = "/com/lorsaza/management/radiusproxy/theorem/radserver/examples/authserver/";

	private Path dir;
	private Process server;

	@Before
	public void makeDir() throws Exception {
		Assume.assumeTrue("the RADIUS ports 1812/1813 are taken", free(1812) && free(1813));
		dir = Files.createTempDirectory("authserver");
		for (String f : new String[] { "authserver.properties", "users.ini" })
			try (InputStream in = getClass().getResourceAsStream(SHIPPED + f)) {
				Files.copy(in, dir.resolve(f));
			}
	}

	@After
	public void stop() throws Exception {
		stopServer();
		RunningSm.delete(dir);
	}

	private static boolean free(int port) {
		try (DatagramSocket s = new DatagramSocket(port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void startServer() throws Exception {
		server = new ProcessBuilder(java(AuthServer.class)).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("server.out").toFile()).start();
		long end = System.currentTimeMillis() + 30000;
		while (!read("server.out").contains("Listening on port 1812") || !read("server.out").contains("Listening on port 1813")) {
			assertTrue("AuthServer did not start: " + read("server.out"), server.isAlive() && System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	private void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor(30, TimeUnit.SECONDS);
			server = null;
		}
	}

	private String read(String file) throws Exception {
		Path p = dir.resolve(file);
		return Files.exists(p) ? new String(Files.readAllBytes(p), "UTF-8") : "";
	}

	private static String[] java(Class<?> main) {
		return new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), main.getName() };
	}

	/** Runs a client main with the given standard input: {exit code, output}. */
	private String[] client(Class<?> main, String input) throws Exception {
		Process p = new ProcessBuilder(java(main)).directory(dir.toFile()).redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(input.getBytes("UTF-8"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		InputStream s = p.getInputStream();
		for (int n; (n = s.read(b)) > 0;)
			out.write(b, 0, n);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return new String[] { "" + p.exitValue(), out.toString("UTF-8") };
	}

	@Test
	public void authTestIsAccountedAndAuthenticated() throws Exception {
		startServer();
		String[] r = client(AuthTest.class, "");
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].contains("Accounting start packet accepted."));
		assertTrue(r[1], r[1].contains("Authentication request returned type 2.(success = 2)"));
		assertTrue(r[1], r[1].contains("welcome testuser"));
		assertTrue(read("server.out"), read("server.out").contains("Name is [testuser]"));
	}

	/** A properties file that fails to parse (no Host line) stops AuthServer, which starts no server. */
	@Test
	public void failedPropertiesStartNoServer() throws Exception {
		String props = read("authserver.properties").replace("Host=127.0.0.1,radius.example,1812,1813", "");
		Files.write(dir.resolve("authserver.properties"), props.getBytes("UTF-8"));
		server = new ProcessBuilder(java(AuthServer.class)).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("server.out").toFile()).start();
		assertTrue("AuthServer still runs: " + read("server.out"), server.waitFor(30, TimeUnit.SECONDS));
		assertTrue(read("server.out"), server.exitValue() != 0 && read("server.out").contains("Host setup information missing"));
	}

	/** AccessChallenge signs with its own secret, which the NAS entry of this machine is given here. */
	@Test
	public void accessChallengeIsAnsweredWithThePasscode() throws Exception {
		String props = read("authserver.properties").replace("NAS.0=127.0.0.1,localnas,<radius-secret>,false",
				"NAS.0=127.0.0.1,localnas,axltest,false");
		Files.write(dir.resolve("authserver.properties"), props.getBytes("UTF-8"));
		startServer();
		String[] r = client(AccessChallenge.class, "yellow\n");
		assertTrue(r[1], r[1].contains("Prompt is PASSCODE: Hint - expecting 'yellow' "));
		assertTrue(r[1], r[1].contains("Authenticated:") && r[1].contains("OK, you're in!"));

		// a wrong answer is refused with no packet at all (RADIUSSession): the client times out
		r = client(AccessChallenge.class, "blue\n");
		assertTrue(r[1], r[1].contains("Receive timed out") && !r[1].contains("Authenticated:"));
		assertTrue(read("server.out"), read("server.out").contains("AccessRejectException: Bad Password"));
	}
}
