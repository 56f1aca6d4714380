/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.VendorInfoOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the vendor-specific information element (code 17): the enterprise number.
 */
package com.jagornet.dhcpv6.xml;

public class VendorInfoOption {

	public static final class Factory {
		public static VendorInfoOption newInstance() {
			return new VendorInfoOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 17;
	}

	private long enterpriseNumber;

	public long getEnterpriseNumber() {
		return enterpriseNumber;
	}

	public void setEnterpriseNumber(long enterpriseNumber) {
		this.enterpriseNumber = enterpriseNumber;
	}
}
