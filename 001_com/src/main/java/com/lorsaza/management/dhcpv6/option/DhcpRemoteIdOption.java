package com.lorsaza.management.dhcpv6.option;

import com.lorsaza.management.dhcpv6.option.base.BaseOpaqueDataOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * DHCPv6 option 37, the relay agent remote id: the enterprise number of the relay's vendor, then
 * the remote id as opaque data.
 */
public class DhcpRemoteIdOption extends BaseOpaqueDataOption {

	private long enterpriseNumber;

	public DhcpRemoteIdOption() {
		super(null);
	}

	public int getCode() {
		return 37;
	}

	public int getLength() {
		// 4 bytes for the enterprise number ahead of the opaque data.
		return 4 + super.getLength();
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// The unsigned enterprise number is written as its low 32 bits.
		buf.putInt((int) enterpriseNumber);
		buf.put(getData());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int len = Util.getUnsignedShort(buf);
		enterpriseNumber = Util.getUnsignedInt(buf);
		// The remote id is the rest of the option after the enterprise number, len - 4 bytes.
		opaqueDataOption.getOpaqueData().setHexValue(decodeBytes(buf, len - 4));
	}

	public String toString() {
		return getName() + ": enterprise " + enterpriseNumber + ", " + toHex(opaqueDataOption.getOpaqueData());
	}
}
