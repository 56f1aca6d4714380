/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.OpaqueDataListOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding a list of opaque data.
 */
package com.jagornet.dhcpv6.xml;

import java.util.ArrayList;
import java.util.List;

public class OpaqueDataListOptionType {

	public static final class Factory {
		public static OpaqueDataListOptionType newInstance() {
			return new OpaqueDataListOptionType();
		}
	}

	private List<OpaqueData> opaqueDataList = new ArrayList<OpaqueData>();

	public List<OpaqueData> getOpaqueDataList() {
		return opaqueDataList;
	}
}
