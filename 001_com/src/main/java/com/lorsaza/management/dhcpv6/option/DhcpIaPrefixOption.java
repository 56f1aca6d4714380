package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.IaPrefixOption;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.option.base.BaseIpAddressOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * DHCPv6 option 26, the IA prefix: preferred and valid lifetimes, prefix length and the IPv6
 * prefix. Its own sub-options are not read.
 */
public class DhcpIaPrefixOption extends BaseDhcpOption {

	private IaPrefixOption iaPrefixOption = IaPrefixOption.Factory.newInstance();

	public IaPrefixOption getIaPrefixOption() {
		return iaPrefixOption;
	}

	public int getCode() {
		return iaPrefixOption.getCode();
	}

	public int getLength() {
		// 4 + 4 bytes of lifetimes, 1 of prefix length and 16 of prefix give 25.
		return 25;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		buf.putInt((int) iaPrefixOption.getPreferredLifetime());
		buf.putInt((int) iaPrefixOption.getValidLifetime());
		// The prefix length goes out as a single byte, so only 0 to 255 survive.
		buf.put((byte) iaPrefixOption.getPrefixLength());
		buf.put(BaseIpAddressOption.encodeIpAddress(iaPrefixOption.getIpv6Prefix()));
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int eof = Util.getUnsignedShort(buf) + buf.position();
		iaPrefixOption.setPreferredLifetime(Util.getUnsignedInt(buf));
		iaPrefixOption.setValidLifetime(Util.getUnsignedInt(buf));
		iaPrefixOption.setPrefixLength(Util.getUnsignedByte(buf));
		iaPrefixOption.setIpv6Prefix(BaseIpAddressOption.decodeIpAddress(buf));
		// Skips any sub-options up to the stated end.
		buf.position(eof);
	}

	public String toString() {
		return getName() + ": " + iaPrefixOption.getIpv6Prefix() + "/" + iaPrefixOption.getPrefixLength()
				+ " preferred=" + iaPrefixOption.getPreferredLifetime() + " valid="
				+ iaPrefixOption.getValidLifetime();
	}
}
