/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.LqQueryOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the lease query query element (code 44): query type and link address.
 */
package com.jagornet.dhcpv6.xml;

public class LqQueryOption {

	public static final class Factory {
		public static LqQueryOption newInstance() {
			return new LqQueryOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 44;
	}

	private int queryType;

	public int getQueryType() {
		return queryType;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	private String linkAddress = "::";

	public String getLinkAddress() {
		return linkAddress;
	}

	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}
}
