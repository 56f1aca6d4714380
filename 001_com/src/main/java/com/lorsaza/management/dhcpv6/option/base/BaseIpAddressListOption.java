package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.IpAddressListOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An option whose data is a list of IPv6 addresses.
 */
public abstract class BaseIpAddressListOption extends BaseDhcpOption {

	protected IpAddressListOptionType ipAddressListOption;

	public BaseIpAddressListOption(IpAddressListOptionType ipAddressListOption) {
		if (ipAddressListOption != null)
			this.ipAddressListOption = ipAddressListOption;
		else
			this.ipAddressListOption = IpAddressListOptionType.Factory.newInstance();
	}

	public int getLength() {
		// 16 bytes per address; IPv4 text is also written as 16 mapped bytes, so three addresses
		// give 48.
		return 16 * ipAddressListOption.getIpAddressList().size();
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		for (String address : ipAddressListOption.getIpAddressList())
			buf.put(BaseIpAddressOption.encodeIpAddress(address));
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// Each pass takes 16 bytes; decoded addresses are appended to those the list already
		// holds.
		int eof = Util.getUnsignedShort(buf) + buf.position();
		while (buf.position() < eof)
			ipAddressListOption.getIpAddressList().add(BaseIpAddressOption.decodeIpAddress(buf));
	}

	public String toString() {
		return getName() + ": " + ipAddressListOption.getIpAddressList();
	}
}
