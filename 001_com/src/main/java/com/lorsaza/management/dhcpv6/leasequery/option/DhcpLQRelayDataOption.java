package com.lorsaza.management.dhcpv6.leasequery.option;

import com.lorsaza.management.dhcpv6.message.DhcpRelayMessage;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * DHCPv6 Leasequery option 47, the relay data: the address of the relay agent that relayed the
 * client's last message, and that relay message itself.
 */
public class DhcpLQRelayDataOption extends BaseDhcpOption {

	private InetAddress peerAddress;
	private byte[] relayMessageData = new byte[0];
	private DhcpRelayMessage relayMessage;

	public InetAddress getPeerAddress() {
		return peerAddress;
	}

	public DhcpRelayMessage getRelayMessage() {
		return relayMessage;
	}

	public int getCode() {
		return 47;
	}

	public int getLength() {
		// 16 bytes of peer address, then the relay message.
		return 16 + relayMessageData.length;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// getAddress gives 16 bytes only for an IPv6 address, which is what getLength counts.
		buf.put(peerAddress.getAddress());
		buf.put(relayMessageData);
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int len = Util.getUnsignedShort(buf);
		byte[] addr = new byte[16];
		buf.get(addr);
		// getByAddress builds the address from the 16 bytes, with no name lookup.
		peerAddress = InetAddress.getByAddress(addr);
		// Everything after the peer address is the relay message; a length under 16 throws
		// NegativeArraySizeException.
		relayMessageData = new byte[len - 16];
		buf.get(relayMessageData);
		relayMessage = new DhcpRelayMessage();
		// Decoded from its own buffer so its options stop at the end of this option.
		relayMessage.decode(ByteBuffer.wrap(relayMessageData));
	}

	public String toString() {
		return getName() + ": peer " + (peerAddress == null ? null : peerAddress.getHostAddress());
	}
}
