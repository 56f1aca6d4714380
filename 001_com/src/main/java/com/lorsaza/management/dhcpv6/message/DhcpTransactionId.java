package com.lorsaza.management.dhcpv6.message;

import java.nio.ByteBuffer;

/**
 * The 3-byte transaction id of a DHCPv6 client/server message.
 */
public class DhcpTransactionId {

	public static byte[] encode(int transactionId) {
		// Only the low 24 bits are kept, e.g. 0x01ABCDEF encodes as AB CD EF.
		return new byte[] { (byte) (transactionId >> 16), (byte) (transactionId >> 8), (byte) transactionId };
	}

	public static int decode(ByteBuffer buf) {
		return ((buf.get() & 0xff) << 16) | ((buf.get() & 0xff) << 8) | (buf.get() & 0xff);
	}
}
