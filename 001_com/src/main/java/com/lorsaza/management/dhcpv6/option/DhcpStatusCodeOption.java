package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.StatusCodeOption;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * DHCPv6 option 13, the status code: a 2-byte code and a UTF-8 message.
 */
public class DhcpStatusCodeOption extends BaseDhcpOption {

	private StatusCodeOption statusCodeOption = StatusCodeOption.Factory.newInstance();

	public StatusCodeOption getStatusCodeOption() {
		return statusCodeOption;
	}

	/**
	 * The option code; the status value carried in the data is read through getStatusCode.
	 */
	public int getCode() {
		return statusCodeOption.getCode();
	}

	private byte[] getMessageBytes() {
		String msg = statusCodeOption.getMessage();
		// A null message encodes as no bytes, so encoding works before a message is set.
		return msg == null ? new byte[0] : msg.getBytes(StandardCharsets.UTF_8);
	}

	public int getLength() {
		// Two bytes of status plus the message in UTF-8, so a non-ASCII character counts more than
		// once; "ok" gives 4.
		return 2 + getMessageBytes().length;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		buf.putShort((short) statusCodeOption.getStatusCode());
		buf.put(getMessageBytes());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int len = Util.getUnsignedShort(buf);
		statusCodeOption.setStatusCode(Util.getUnsignedShort(buf));
		// len also covers the 2-byte status just read, so the message is the remaining len - 2
		// bytes.
		byte[] msg = new byte[len - 2];
		buf.get(msg);
		statusCodeOption.setMessage(new String(msg, StandardCharsets.UTF_8));
	}

	public String toString() {
		return getName() + ": " + statusCodeOption.getStatusCode() + " " + statusCodeOption.getMessage();
	}
}
