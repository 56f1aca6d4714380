/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.UnsignedByteOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding an unsigned 8-bit number.
 */
package com.jagornet.dhcpv6.xml;

public class UnsignedByteOptionType {

	public static final class Factory {
		public static UnsignedByteOptionType newInstance() {
			return new UnsignedByteOptionType();
		}
	}

	private short unsignedByte;

	public short getUnsignedByte() {
		return unsignedByte;
	}

	public void setUnsignedByte(short unsignedByte) {
		this.unsignedByte = unsignedByte;
	}
}
