/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.IpAddressOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding an IPv6 address as text.
 */
package com.jagornet.dhcpv6.xml;

public class IpAddressOptionType {

	public static final class Factory {
		public static IpAddressOptionType newInstance() {
			return new IpAddressOptionType();
		}
	}

	private String ipAddress;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
