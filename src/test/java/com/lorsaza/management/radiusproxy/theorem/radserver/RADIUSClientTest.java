package com.lorsaza.management.radiusproxy.theorem.radserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * RADIUSClient against a RADIUS peer played here on the loopback: the request the client sends
 * (hidden password, authenticators, Message-Authenticator) and how it judges the answer.
 */
public class RADIUSClientTest {

	private static final byte[] SECRET = "s3cret".getBytes();

	private DatagramSocket peer;

	@Before
	public void openPeer() throws Exception {
		peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		peer.setSoTimeout(5000);
	}

	@After
	public void closePeer() {
		peer.close();
	}

	/** Receives one request and answers it with the given type and attributes. */
	private Thread answer(final int type, final AttributeList attrs, final byte[] secret, final byte[][] seen) {
		Thread t = new Thread() {
			public void run() {
				try {
					DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
					peer.receive(p);
					seen[0] = Arrays.copyOf(p.getData(), p.getLength());
					byte[] block = attrs.createRadiusAttributeBlock();
					byte[] r = new byte[20 + block.length];
					r[0] = (byte) type;
					r[1] = seen[0][1];
					r[3] = (byte) r.length;
					System.arraycopy(seen[0], 4, r, 4, 16);
					System.arraycopy(block, 0, r, 20, block.length);
					MD5 md = new MD5();
					md.update(r);
					md.update(secret);
					System.arraycopy(md.digest(), 0, r, 4, 16);
					peer.send(new DatagramPacket(r, r.length, p.getAddress(), p.getPort()));
				} catch (Exception e) {
					seen[1] = new byte[0];
				}
			}
		};
		t.start();
		return t;
	}

	@Test
	public void accessRequestHidesPasswordAndSignsMessageAuthenticator() throws Exception {
		AttributeList reply = new AttributeList();
		reply.addAttribute(18, "welcome");
		byte[][] seen = new byte[2][];
		Thread t = answer(2, reply, SECRET, seen);
		RADIUSClient c = new RADIUSClient(InetAddress.getLoopbackAddress(), peer.getLocalPort(), "s3cret", 5000);
		AttributeList alist = new AttributeList();
		alist.addAttribute(80, new byte[16]);
		alist.addAttribute(31, "00-11-22");
		int result = c.authenticate("alice", "pw-of-alice", alist);
		t.join();
		c.close();

		assertEquals(2, result);
		assertEquals("welcome", c.getAttributes().getStringAttribute(18));
		byte[] req = seen[0];
		assertEquals(1, req[0]);
		AttributeList sent = new AttributeList();
		sent.loadRadiusAttributes(req, 20, req.length);
		byte[] auth = Arrays.copyOfRange(req, 4, 20);
		assertEquals("alice", sent.getStringAttribute(1));
		assertEquals(16, sent.getBinaryAttribute(2).length);
		assertEquals("pw-of-alice", new String(RADIUSEncrypt.trim(
				RADIUSEncrypt.decrypt(sent.getBinaryAttribute(2), SECRET, auth))));
		// the Message-Authenticator is the HMAC of the packet with its value zeroed
		byte[] zeroed = req.clone();
		int posn = 20 + sent.findPosition(80) + 2;
		Arrays.fill(zeroed, posn, posn + 16, (byte) 0);
		HMAC_MD5 hm = new HMAC_MD5(SECRET);
		hm.addData(zeroed);
		assertArrayEquals(hm.sign(), sent.getBinaryAttribute(80));
	}

	@Test
	public void accountingRequestCarriesItsRequestAuthenticator() throws Exception {
		byte[][] seen = new byte[2][];
		Thread t = answer(5, new AttributeList(), SECRET, seen);
		RADIUSClient c = new RADIUSClient(InetAddress.getLoopbackAddress(), peer.getLocalPort(), "s3cret", 5000);
		AttributeList alist = new AttributeList();
		alist.addAttribute(40, 1);
		alist.addAttribute(1, "alice");
		assertEquals(5, c.accounting(alist));
		t.join();
		c.close();
		assertRequestAuthenticator(seen[0]);
	}

	/** A CoA-Request (RFC 5176) carries the accounting-style MD5 Request Authenticator too. */
	@Test
	public void coaRequestCarriesItsRequestAuthenticator() throws Exception {
		byte[][] seen = new byte[2][];
		Thread t = answer(44, new AttributeList(), SECRET, seen);
		RADIUSClient c = new RADIUSClient(InetAddress.getLoopbackAddress(), peer.getLocalPort(), "s3cret", 5000);
		AttributeList alist = new AttributeList();
		alist.addAttribute(1, "alice");
		assertEquals(44, c.extended(43, alist));
		t.join();
		c.close();
		assertRequestAuthenticator(seen[0]);
	}

	/** The request's authenticator is MD5 of the request with a zero authenticator, then the secret. */
	private static void assertRequestAuthenticator(byte[] request) {
		byte[] req = request.clone();
		byte[] auth = Arrays.copyOfRange(req, 4, 20);
		Arrays.fill(req, 4, 20, (byte) 0);
		MD5 md = new MD5();
		md.update(req);
		md.update(SECRET);
		assertArrayEquals(md.digest(), auth);
	}

	/** An answer signed with another secret fails the response authenticator check. */
	@Test
	public void answerWithWrongSecretIsRejected() throws Exception {
		byte[][] seen = new byte[2][];
		Thread t = answer(2, new AttributeList(), "other".getBytes(), seen);
		RADIUSClient c = new RADIUSClient(InetAddress.getLoopbackAddress(), peer.getLocalPort(), "s3cret", 5000);
		assertEquals(0, c.authenticate("alice", "pw", new AttributeList()));
		t.join();
		c.close();
		assertTrue(seen[1] == null);
	}
}
