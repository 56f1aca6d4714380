package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSClient;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * ScmpRadiusServer's main on this machine's RADIUS ports 1812/1813 (skipped when another program
 * holds them, or the CoA port 3799): the test plays the SCE peer, which establishes the peering
 * with an Accounting-Request and acknowledges the CoA provisioning and Disconnect requests the
 * server sends to its port 3799 for each subscriber.
 */
public class ScmpRadiusServerTest {

	private static final String SECRET = "scmpsecret";

	private Process server;
	private DatagramSocket coaPort;
	private Path out;

	@After
	public void stop() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor(30, TimeUnit.SECONDS);
		}
		if (coaPort != null)
			coaPort.close();
		if (out != null)
			Files.deleteIfExists(out);
	}

	private static boolean free(InetAddress a, int port) {
		try (DatagramSocket s = new DatagramSocket(port, a)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void provisionsAndRemovesSubscribersOnTheEstablishedPeer() throws Exception {
		// The machine's own address is used, not the loopback, because that address is what the
		// server is given to bind to.
		InetAddress local = InetAddress.getLocalHost();
		Assume.assumeTrue("the RADIUS ports are taken", free(local, 1812) && free(local, 1813) && free(local, 3799));
		// The test holds 3799 itself, so it receives the server's CoA and Disconnect requests.
		coaPort = new DatagramSocket(3799, local);
		out = Files.createTempFile("scmp", ".out");
		coaPort.setSoTimeout(60000);
		// The 3 is the subscriber count that the three CoA and three Disconnect requests below
		// rely on.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ScmpRadiusServer.class.getName(), local.getHostAddress(), SECRET, "3")
				.redirectErrorStream(true).redirectOutput(out.toFile()).start();

		// the peer establishes once the server listens
		AttributeList establish = new AttributeList();
		establish.addAttribute(40, 1);
		establish.addAttribute(ScmpRadiusServer.createCiscoAvPair("subscriber:command=establish"));
		establish.addAttribute(ScmpRadiusServer.createCiscoAvPair("epd:protocolVersion=2.0"));
		long end = System.currentTimeMillis() + 30000;
		int answer = 0;
		// Retries each second for up to 30 s. Timeouts before the server listens are ignored, and
		// only an Accounting-Response (5) ends the loop early.
		while (answer != 5 && System.currentTimeMillis() < end) {
			RADIUSClient sce = new RADIUSClient(local, 1813, SECRET, 1000);
			try {
				answer = sce.accounting(establish);
			} catch (SocketTimeoutException notYet) {
			} finally {
				sce.close();
			}
		}
		assertEquals("Accounting-Response to establish", 5, answer);

		int coa = 0, dm = 0;
		// Waits for 3 CoA-Requests (43) and 3 Disconnect-Requests (40), each acknowledged with 44
		// or 41. Any other code is still answered, but is not counted.
		while (coa + dm < 6) {
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			coaPort.receive(p);
			int code = p.getData()[0] & 0xff;
			if (code == 43)
				coa++;
			else if (code == 40)
				dm++;
			ack(p, code == 43 ? 44 : 41);
		}
		assertEquals(3, coa);
		assertEquals(3, dm);

		// the server stops its receivers and the program ends
		assertTrue("ScmpRadiusServer did not end", server.waitFor(60, TimeUnit.SECONDS));
		String printed = new String(Files.readAllBytes(out), "UTF-8");
		assertTrue(printed, printed.contains("logged in 3 within") && printed.contains("(0 errors)"));
		assertTrue(printed, printed.contains("logged out 3 within"));
		assertTrue(printed, !printed.contains("1 errors") && !printed.contains("3 errors"));
	}

	/** Answers a request with the code given, signed with the response authenticator (RFC 5176). */
	private void ack(DatagramPacket request, int code) throws Exception {
		// An ACK with no attributes is exactly 20 bytes. Its authenticator is the MD5 of code, id
		// and length, then the request authenticator, then the secret.
		byte[] reply = new byte[20];
		reply[0] = (byte) code;
		reply[1] = request.getData()[1];
		reply[3] = 20;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(reply, 0, 4);
		md5.update(request.getData(), 4, 16);
		md5.update(SECRET.getBytes("US-ASCII"));
		System.arraycopy(md5.digest(), 0, reply, 4, 16);
		coaPort.send(new DatagramPacket(reply, reply.length, request.getAddress(), request.getPort()));
	}
}
