/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.StringOptionType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the value of an option holding a string.
 */
package com.jagornet.dhcpv6.xml;

public class StringOptionType {

	public static final class Factory {
		public static StringOptionType newInstance() {
			return new StringOptionType();
		}
	}

	private String string;

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}
}
