package com.lorsaza.management.dhcpv6.option.base;

import java.nio.ByteBuffer;

/**
 * Common part of the DHCPv6 options: the name and the code and length header.
 */
public abstract class BaseDhcpOption implements DhcpOption {

	protected String name;

	public String getName() {
		if (name != null)
			return name;
		// Without a set name the class name is used, so each subclass still prints something
		// readable.
		return getClass().getSimpleName();
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Allocates the buffer for the whole option and writes the code and length into it; the caller
	 * writes the data after them.
	 */
	protected ByteBuffer encodeCodeAndLength() {
		int len = getLength();
		// 4 header bytes, then the data; the length field counts only the data.
		ByteBuffer buf = ByteBuffer.allocate(4 + len);
		buf.putShort((short) getCode());
		buf.putShort((short) len);
		return buf;
	}
}
