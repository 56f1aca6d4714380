/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.OpaqueData, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: opaque option data, kept as bytes and read as hex bytes or as ASCII text.
 */
package com.jagornet.dhcpv6.xml;

import java.nio.charset.StandardCharsets;

public class OpaqueData {

	public static final class Factory {
		public static OpaqueData newInstance() {
			return new OpaqueData();
		}
	}

	private byte[] data;

	public byte[] getHexValue() {
		return data;
	}

	public void setHexValue(byte[] hexValue) {
		this.data = hexValue;
	}

	public String getAsciiValue() {
		return data == null ? null : new String(data, StandardCharsets.US_ASCII);
	}

	public void setAsciiValue(String asciiValue) {
		this.data = asciiValue == null ? null : asciiValue.getBytes(StandardCharsets.US_ASCII);
	}
}
