package com.lorsaza.management.leg.dhcpv6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.dhcpv6.leasequery.option.DhcpClientDataOption;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQRelayDataOption;
import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaPrefixOption;
import com.lorsaza.management.dhcpv6.option.DhcpRemoteIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpVendorInfoOption;
import com.lorsaza.management.dhcpv6.option.OpaqueDataUtil;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The DHCPv6 lease query generator's messages: the query the SM sends (Dhcpv6LeaseQueryRequest)
 * and the server's reply it reads (Dhcpv6LeaseQueryReply), on packets built here.
 */
public class Dhcpv6LeaseQueryTest {

	/**
	 * The client DUID, used both in the query that is sent and in the replies read here.
	 */
	private static final byte[] DUID = { 0, 3, 0, 1, 0x02, 0x11, 0x22, 0x33, 0x44, 0x55 };

	private static DhcpClientIdOption clientId() {
		DhcpClientIdOption id = new DhcpClientIdOption();
		id.getOpaqueDataOptionType().getOpaqueData().setHexValue(DUID);
		return id;
	}

	/** Sends a query by address over UDP and checks its bytes as RFC 5007 lays them out. */
	@Test
	public void queryByAddressIsSentInWireForm() throws Exception {
		Dhcpv6LeaseQueryRequest request = new Dhcpv6LeaseQueryRequest(clientId());
		// 0x010203 is the 3-byte transaction id and appears on the wire as bytes 1, 2, 3. Options
		// 45 and 47 go in the option request.
		request.setQueryParameters(0x010203, "2001:db8::5", new int[] { 45, 47 });
		DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		DatagramSocket out = new DatagramSocket();
		try {
			server.setSoTimeout(5000);
			request.send(InetAddress.getLoopbackAddress(), server.getLocalPort(), out);
			DatagramPacket p = new DatagramPacket(new byte[512], 512);
			server.receive(p);
			ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
			assertEquals(14, b.get());
			assertEquals(0x01, b.get());
			assertEquals(0x02, b.get());
			assertEquals(0x03, b.get());
			assertEquals(1, b.getShort()); // client id
			assertEquals(DUID.length, b.getShort());
			byte[] duid = new byte[DUID.length];
			b.get(duid);
			assertArrayEquals(DUID, duid);
			assertEquals(44, b.getShort()); // lease query
			// Query type 1 + link address 16 + IA address option (4 header + 16 address + 8
			// lifetimes = 28) + option request (4 header + two 2-byte codes = 8) = 53.
			assertEquals(1 + 16 + 28 + 8, b.getShort());
			assertEquals(1, b.get()); // query by address
			b.position(b.position() + 16); // link address
			assertEquals(5, b.getShort()); // IA address
			assertEquals(24, b.getShort());
			byte[] addr = new byte[16];
			b.get(addr);
			assertEquals(InetAddress.getByName("2001:db8::5"), InetAddress.getByAddress(addr));
			// Skips the preferred and valid lifetimes of the IA address.
			b.position(b.position() + 8);
			assertEquals(6, b.getShort()); // option request
			assertEquals(4, b.getShort());
			assertEquals(45, b.getShort());
			assertEquals(47, b.getShort());
			// The option request sits inside option 44, and nothing follows it.
			assertFalse(b.hasRemaining());
		} finally {
			server.close();
			out.close();
		}
	}

	/**
	 * An active reply: the client data carries the client id, a delegated prefix and the vendor
	 * option; the relay data carries the relay's address and the remote id inside its relay
	 * message.
	 */
	@Test
	public void activeReplyIsReadWithPrefixRelayAndRemoteId() throws Exception {
		ByteArrayOutputStream clientData = new ByteArrayOutputStream();
		option(clientData, 1, DUID);
		option(clientData, 26, bytes(ByteBuffer.allocate(25).putInt(3600).putInt(7200).put((byte) 56)
				.put(InetAddress.getByName("2001:db8:1::").getAddress())));
		// Vendor option: enterprise number 9, then sub-option 1 of length 3.
		option(clientData, 17, bytes(ByteBuffer.allocate(4 + 4 + 3).putInt(9).putShort((short) 1)
				.putShort((short) 3).put(new byte[] { 'g', 'l', 'd' })));
		ByteArrayOutputStream relayMsg = new ByteArrayOutputStream();
		relayMsg.write(12);
		relayMsg.write(0);
		relayMsg.write(new byte[32]);
		option(relayMsg, 37, bytes(ByteBuffer.allocate(4 + 5).putInt(4491).put("sub-1".getBytes("US-ASCII"))));
		ByteArrayOutputStream relayData = new ByteArrayOutputStream();
		relayData.write(InetAddress.getByName("2001:db8::1").getAddress());
		relayData.write(relayMsg.toByteArray());

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(15);
		reply.write(new byte[] { 1, 2, 3 });
		option(reply, 1, DUID);
		// The server id bytes are arbitrary; only the option code is checked.
		option(reply, 2, new byte[] { 0, 1, 9, 9 });
		option(reply, 45, clientData.toByteArray());
		option(reply, 47, relayData.toByteArray());

		Dhcpv6LeaseQueryReply r = new Dhcpv6LeaseQueryReply(ByteBuffer.wrap(reply.toByteArray()),
				InetAddress.getLoopbackAddress(), 547);
		assertTrue(r.isLeaseQueryReply());
		assertTrue(r.isActiveReply());
		// With no status code option, the reply counts as SUCCESS.
		assertEquals("SUCCESS (0)", r.getLeaseQueryReplyStatusCodeAsString());
		assertEquals(clientId(), r.getDhcpClientIdOption());
		assertEquals(2, r.getDhcpServerIdOption().getCode());

		DhcpClientDataOption cd = (DhcpClientDataOption) r.getDhcpOption(45);
		DhcpIaPrefixOption prefix = cd.getIaPrefixOptions().get(0);
		// The prefix is written uncompressed, all eight groups.
		assertEquals("2001:db8:1:0:0:0:0:0", prefix.getIaPrefixOption().getIpv6Prefix());
		assertEquals(56, prefix.getIaPrefixOption().getPrefixLength());
		// The valid lifetime is the second 32-bit field (7200), not the preferred one (3600).
		assertEquals(7200, prefix.getIaPrefixOption().getValidLifetime());
		DhcpVendorInfoOption vendor = (DhcpVendorInfoOption) cd.getDhcpOption(17);
		assertEquals(9, vendor.getVendorInfoOption().getEnterpriseNumber());
		assertEquals("gld", new String(OpaqueDataUtil.getRawData(vendor.getVendorSubCodeData((short) 1)), "US-ASCII"));
		// A sub-option the vendor option does not carry reads as null.
		assertNull(vendor.getVendorSubCodeData((short) 2));

		DhcpLQRelayDataOption relay = (DhcpLQRelayDataOption) r.getDhcpOption(47);
		assertEquals(InetAddress.getByName("2001:db8::1"), relay.getPeerAddress());
		// The remote id is read from inside the relay-forward message, not from the reply's top
		// level.
		DhcpRemoteIdOption remote = (DhcpRemoteIdOption) relay.getRelayMessage().getDhcpOption(37);
		assertEquals("sub-1", remote.getOpaqueDataOptionType().getOpaqueData().getAsciiValue());
	}

	/** Client data read from a reply is written back whole: client id, last transaction time and prefix. */
	@Test
	public void clientDataIsEncodedAsDecoded() throws Exception {
		ByteArrayOutputStream clientData = new ByteArrayOutputStream();
		option(clientData, 1, DUID);
		// Option 46 is the client's last transaction time, 600 seconds.
		option(clientData, 46, bytes(ByteBuffer.allocate(4).putInt(600)));
		option(clientData, 26, bytes(ByteBuffer.allocate(25).putInt(3600).putInt(7200).put((byte) 56)
				.put(InetAddress.getByName("2001:db8:1::").getAddress())));
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		option(wire, 45, clientData.toByteArray());
		ByteBuffer in = ByteBuffer.wrap(wire.toByteArray());
		// Consumes only the option code, so decode starts at the length field. encode writes the
		// code back, so its output must equal the whole input.
		in.getShort();
		DhcpClientDataOption cd = new DhcpClientDataOption();
		cd.decode(in);
		assertArrayEquals(wire.toByteArray(), bytes(cd.encode()));
	}

	/** A reply with a status code other than success is not active and names the code. */
	@Test
	public void replyWithStatusCodeIsNotActive() throws Exception {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(15);
		reply.write(new byte[] { 0, 0, 7 });
		// Status 9 with a 6-byte message; "no cfg" is exactly 6 bytes.
		option(reply, 13, bytes(ByteBuffer.allocate(2 + 6).putShort((short) 9).put("no cfg".getBytes("UTF-8"))));
		option(reply, 99, new byte[] { 1, 2, 3 }); // an option the program does not read is skipped
		Dhcpv6LeaseQueryReply r = new Dhcpv6LeaseQueryReply(ByteBuffer.wrap(reply.toByteArray()),
				InetAddress.getLoopbackAddress(), 547);
		assertFalse(r.isActiveReply());
		assertEquals(9, r.getLeaseQueryReplyStatusCode());
		assertEquals("NOT_CONFIGURED (9)", r.getLeaseQueryReplyStatusCodeAsString());
		assertEquals("no cfg", r.getReplyStatusMessage());
		// A reply without option 1 yields no client id option.
		assertNull(r.getDhcpClientIdOption());
	}

	private static void option(ByteArrayOutputStream out, int code, byte[] data) throws Exception {
		out.write(bytes(ByteBuffer.allocate(4).putShort((short) code).putShort((short) data.length)));
		out.write(data);
	}

	/**
	 * Returns the whole backing array, so every buffer passed here must be filled to exactly its
	 * allocated size.
	 */
	private static byte[] bytes(ByteBuffer b) {
		return b.array();
	}
}
