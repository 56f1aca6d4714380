package com.lorsaza.management.dhcpv6.message;

import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpOptionFactory;
import com.lorsaza.management.dhcpv6.option.DhcpServerIdOption;
import com.lorsaza.management.dhcpv6.option.base.DhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DHCPv6 client/server message: message type, transaction id and options, decoded from the
 * wire.
 */
public class DhcpMessage {

	protected short messageType = 0;
	protected int transactionId = 0;
	/**
	 * Keyed by code: a repeated option replaces the earlier one but keeps its place in the order.
	 */
	protected Map<Integer, DhcpOption> dhcpOptions = new LinkedHashMap<Integer, DhcpOption>();

	public void decode(ByteBuffer buf) throws IOException {
		messageType = Util.getUnsignedByte(buf);
		transactionId = DhcpTransactionId.decode(buf);
		decodeOptions(buf);
	}

	/**
	 * Decodes the options up to the end of the buffer. An option the factory does not know is
	 * skipped; each option ends where its length says, whatever its decoder read.
	 */
	protected void decodeOptions(ByteBuffer buf) throws IOException {
		// Fewer than 4 bytes cannot hold an option header and are left unread.
		while (buf.remaining() >= 4) {
			int code = Util.getUnsignedShort(buf);
			// The length is read by absolute index, leaving the position on it for the option's
			// own decode.
			int eof = buf.position() + 2 + (buf.getShort(buf.position()) & 0xffff);
			// A length past the limit fails the whole message before any decoder reads beyond the
			// buffer.
			if (eof > buf.limit())
				throw new IOException("option " + code + " runs past the end of the message");
			DhcpOption option = DhcpOptionFactory.getDhcpOption(code);
			if (option != null) {
				option.decode(buf);
				dhcpOptions.put(code, option);
			}
			// Moves to the stated end whether the option was decoded, skipped or read short.
			buf.position(eof);
		}
	}

	public short getMessageType() {
		return messageType;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public DhcpOption getDhcpOption(int code) {
		return dhcpOptions.get(code);
	}

	public DhcpClientIdOption getDhcpClientIdOption() {
		// The cast holds because the factory makes a DhcpClientIdOption for code 1.
		return (DhcpClientIdOption) dhcpOptions.get(1);
	}

	public DhcpServerIdOption getDhcpServerIdOption() {
		return (DhcpServerIdOption) dhcpOptions.get(2);
	}

	/** The message type, the transaction id and each option, one a line. */
	public String toStringWithOptions() {
		StringBuilder sb = new StringBuilder("type=").append(messageType).append(" transactionId=")
				.append(transactionId);
		for (DhcpOption option : dhcpOptions.values())
			sb.append(Util.LINE_SEPARATOR).append(option);
		return sb.toString();
	}
}
