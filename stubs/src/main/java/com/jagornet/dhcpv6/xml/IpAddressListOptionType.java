/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.IpAddressListOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding a list of IPv6 addresses as text.
 */
package com.jagornet.dhcpv6.xml;

import java.util.ArrayList;
import java.util.List;

public class IpAddressListOptionType {

	public static final class Factory {
		public static IpAddressListOptionType newInstance() {
			return new IpAddressListOptionType();
		}
	}

	private List<String> ipAddressList = new ArrayList<String>();

	public List<String> getIpAddressList() {
		return ipAddressList;
	}
}
