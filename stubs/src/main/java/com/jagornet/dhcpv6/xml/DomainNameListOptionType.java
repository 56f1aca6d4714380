/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.DomainNameListOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding a list of domain names.
 */
package com.jagornet.dhcpv6.xml;

import java.util.ArrayList;
import java.util.List;

public class DomainNameListOptionType {

	public static final class Factory {
		public static DomainNameListOptionType newInstance() {
			return new DomainNameListOptionType();
		}
	}

	private List<String> domainNameList = new ArrayList<String>();

	public List<String> getDomainNameList() {
		return domainNameList;
	}
}
