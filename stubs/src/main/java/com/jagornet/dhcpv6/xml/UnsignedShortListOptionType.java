/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.UnsignedShortListOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding a list of unsigned 16-bit numbers.
 */
package com.jagornet.dhcpv6.xml;

import java.util.ArrayList;
import java.util.List;

public class UnsignedShortListOptionType {

	public static final class Factory {
		public static UnsignedShortListOptionType newInstance() {
			return new UnsignedShortListOptionType();
		}
	}

	private List<Integer> unsignedShortList = new ArrayList<Integer>();

	public List<Integer> getUnsignedShortList() {
		return unsignedShortList;
	}

	public int sizeOfUnsignedShortArray() {
		return unsignedShortList.size();
	}

	public void addUnsignedShort(int unsignedShort) {
		unsignedShortList.add(unsignedShort);
	}
}
