package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.IaAddrOption;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.option.base.BaseIpAddressOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * DHCPv6 option 5, the IA address: the IPv6 address, its preferred and valid lifetimes. Its own
 * sub-options are not read.
 */
public class DhcpIaAddrOption extends BaseDhcpOption {

	private IaAddrOption iaAddrOption = IaAddrOption.Factory.newInstance();

	public IaAddrOption getIaAddrOption() {
		return iaAddrOption;
	}

	public int getCode() {
		return iaAddrOption.getCode();
	}

	public int getLength() {
		// A 16-byte address and two 4-byte lifetimes; sub-options are neither counted nor written.
		return 24;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		buf.put(BaseIpAddressOption.encodeIpAddress(iaAddrOption.getIpv6Address()));
		// Lifetimes are unsigned 32-bit values held in longs; the int cast keeps the low 32 bits,
		// so 4294967295 goes out as FF FF FF FF.
		buf.putInt((int) iaAddrOption.getPreferredLifetime());
		buf.putInt((int) iaAddrOption.getValidLifetime());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int eof = Util.getUnsignedShort(buf) + buf.position();
		iaAddrOption.setIpv6Address(BaseIpAddressOption.decodeIpAddress(buf));
		iaAddrOption.setPreferredLifetime(Util.getUnsignedInt(buf));
		iaAddrOption.setValidLifetime(Util.getUnsignedInt(buf));
		// Skips any sub-options up to the stated end.
		buf.position(eof);
	}

	public String toString() {
		return getName() + ": " + iaAddrOption.getIpv6Address() + " preferred="
				+ iaAddrOption.getPreferredLifetime() + " valid=" + iaAddrOption.getValidLifetime();
	}
}
