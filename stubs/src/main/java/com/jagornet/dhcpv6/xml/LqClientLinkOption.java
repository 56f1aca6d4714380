/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.LqClientLinkOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the lease query client link element (code 48).
 */
package com.jagornet.dhcpv6.xml;

public class LqClientLinkOption {

	public static final class Factory {
		public static LqClientLinkOption newInstance() {
			return new LqClientLinkOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 48;
	}
}
