/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.IaAddrOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the IA address element (code 5): address and lifetimes.
 */
package com.jagornet.dhcpv6.xml;

public class IaAddrOption {

	public static final class Factory {
		public static IaAddrOption newInstance() {
			return new IaAddrOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 5;
	}

	private String ipv6Address;

	public String getIpv6Address() {
		return ipv6Address;
	}

	public void setIpv6Address(String ipv6Address) {
		this.ipv6Address = ipv6Address;
	}

	private long preferredLifetime;

	public long getPreferredLifetime() {
		return preferredLifetime;
	}

	public void setPreferredLifetime(long preferredLifetime) {
		this.preferredLifetime = preferredLifetime;
	}

	private long validLifetime;

	public long getValidLifetime() {
		return validLifetime;
	}

	public void setValidLifetime(long validLifetime) {
		this.validLifetime = validLifetime;
	}
}
