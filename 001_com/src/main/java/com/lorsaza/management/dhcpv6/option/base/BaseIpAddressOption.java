package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.IpAddressOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * An option whose data is one IPv6 address.
 */
public abstract class BaseIpAddressOption extends BaseDhcpOption {

	protected IpAddressOptionType ipAddressOption;

	public BaseIpAddressOption(IpAddressOptionType ipAddressOption) {
		if (ipAddressOption != null)
			this.ipAddressOption = ipAddressOption;
		else
			this.ipAddressOption = IpAddressOptionType.Factory.newInstance();
	}

	public int getLength() {
		return 16;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		buf.put(encodeIpAddress(ipAddressOption.getIpAddress()));
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// The length is read only to move past it; the address is taken as 16 bytes.
		Util.getUnsignedShort(buf);
		ipAddressOption.setIpAddress(decodeIpAddress(buf));
	}

	/**
	 * Reads 16 bytes as an IPv6 address and returns its text form.
	 */
	public static String decodeIpAddress(ByteBuffer buf) throws IOException {
		byte[] addr = new byte[16];
		buf.get(addr);
		// A v4-mapped address comes back from getByAddress as an IPv4 address, so its text is in
		// dotted form.
		return InetAddress.getByAddress(addr).getHostAddress();
	}

	/**
	 * Returns the 16 bytes of an IPv6 address given as text (an IPv4 address becomes its mapped
	 * IPv6 form).
	 */
	public static byte[] encodeIpAddress(String address) throws IOException {
		// getByName looks the name up when given a host name rather than a literal address.
		byte[] addr = InetAddress.getByName(address).getAddress();
		if (addr.length == 4) {
			byte[] mapped = new byte[16];
			mapped[10] = (byte) 0xff;
			mapped[11] = (byte) 0xff;
			System.arraycopy(addr, 0, mapped, 12, 4);
			addr = mapped;
		}
		return addr;
	}

	public String toString() {
		return getName() + ": " + ipAddressOption.getIpAddress();
	}
}
