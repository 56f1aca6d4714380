/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.OpaqueDataOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding one opaque datum.
 */
package com.jagornet.dhcpv6.xml;

public class OpaqueDataOptionType {

	public static final class Factory {
		public static OpaqueDataOptionType newInstance() {
			return new OpaqueDataOptionType();
		}
	}

	private OpaqueData opaqueData = new OpaqueData();

	public OpaqueData getOpaqueData() {
		return opaqueData;
	}

	public void setOpaqueData(OpaqueData opaqueData) {
		this.opaqueData = opaqueData;
	}
}
