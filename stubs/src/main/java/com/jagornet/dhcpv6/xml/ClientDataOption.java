/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.ClientDataOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the lease query client data option element (code 45).
 */
package com.jagornet.dhcpv6.xml;

public class ClientDataOption {

	public static final class Factory {
		public static ClientDataOption newInstance() {
			return new ClientDataOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 45;
	}
}
