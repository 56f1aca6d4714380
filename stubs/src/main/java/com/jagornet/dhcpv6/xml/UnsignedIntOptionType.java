/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.UnsignedIntOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding an unsigned 32-bit number.
 */
package com.jagornet.dhcpv6.xml;

public class UnsignedIntOptionType {

	public static final class Factory {
		public static UnsignedIntOptionType newInstance() {
			return new UnsignedIntOptionType();
		}
	}

	private long unsignedInt;

	public long getUnsignedInt() {
		return unsignedInt;
	}

	public void setUnsignedInt(long unsignedInt) {
		this.unsignedInt = unsignedInt;
	}
}
