package com.lorsaza.management.dhcpv6.option;

import java.nio.charset.StandardCharsets;

import com.jagornet.dhcpv6.xml.OpaqueData;

/**
 * Helpers on opaque option data.
 */
public class OpaqueDataUtil {

	/**
	 * The bytes of the datum, whether it was given as hex bytes or as ASCII text; null if it holds
	 * neither.
	 */
	public static byte[] getRawData(OpaqueData opaque) {
		// Hex wins when both forms are set. The ASCII text is used only when there is no hex
		// value.
		byte[] hex = opaque.getHexValue();
		if (hex != null) {
			return hex;
		}
		String ascii = opaque.getAsciiValue();
		return (ascii != null) ? ascii.getBytes(StandardCharsets.US_ASCII) : null;
	}
}
