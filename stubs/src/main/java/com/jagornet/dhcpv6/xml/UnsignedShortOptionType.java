/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.UnsignedShortOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding an unsigned 16-bit number.
 */
package com.jagornet.dhcpv6.xml;

public class UnsignedShortOptionType {

	public static final class Factory {
		public static UnsignedShortOptionType newInstance() {
			return new UnsignedShortOptionType();
		}
	}

	private int unsignedShort;

	public int getUnsignedShort() {
		return unsignedShort;
	}

	public void setUnsignedShort(int unsignedShort) {
		this.unsignedShort = unsignedShort;
	}
}
