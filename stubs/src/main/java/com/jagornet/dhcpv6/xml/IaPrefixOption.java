/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.IaPrefixOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the IA prefix element (code 26): prefix, prefix length and lifetimes.
 */
package com.jagornet.dhcpv6.xml;

public class IaPrefixOption {

	public static final class Factory {
		public static IaPrefixOption newInstance() {
			return new IaPrefixOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 26;
	}

	private String ipv6Prefix;

	public String getIpv6Prefix() {
		return ipv6Prefix;
	}

	public void setIpv6Prefix(String ipv6Prefix) {
		this.ipv6Prefix = ipv6Prefix;
	}

	private short prefixLength;

	public short getPrefixLength() {
		return prefixLength;
	}

	public void setPrefixLength(short prefixLength) {
		this.prefixLength = prefixLength;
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
