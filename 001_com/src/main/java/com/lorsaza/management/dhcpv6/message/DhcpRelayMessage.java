package com.lorsaza.management.dhcpv6.message;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A DHCPv6 relay agent message: message type, hop count, link address and peer address, then the
 * relay options, which are what the lease query reads.
 */
public class DhcpRelayMessage extends DhcpMessage {

	public void decode(ByteBuffer buf) throws IOException {
		// Relay messages have no transaction id; the hop count follows the type.
		messageType = (short) (buf.get() & 0xff);
		// hop count (1 byte), link address and peer address (16 bytes each)
		buf.position(buf.position() + 1 + 16 + 16);
		decodeOptions(buf);
	}
}
