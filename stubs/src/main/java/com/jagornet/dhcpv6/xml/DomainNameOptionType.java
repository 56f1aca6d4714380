/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.DomainNameOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding a domain name.
 */
package com.jagornet.dhcpv6.xml;

public class DomainNameOptionType {

	public static final class Factory {
		public static DomainNameOptionType newInstance() {
			return new DomainNameOptionType();
		}
	}

	private String domainName;

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
}
