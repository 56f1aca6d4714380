package com.lorsaza.management.dhcpv6.util;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Finds the MAC address of this machine, from which the SM builds its DHCPv6 client identifier.
 */
public class MACAddressFinder {

	/**
	 * Returns the hardware address of the first interface that is up, is not the loopback and has
	 * a 6-byte address, as "xx:xx:xx:xx:xx:xx".
	 */
	public static String getMacAddress() throws Exception {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		// A null enumeration is treated as no interfaces.
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			if (ni.isLoopback() || !ni.isUp())
				continue;
			byte[] mac = ni.getHardwareAddress();
			// Interfaces with no hardware address or one of another length are passed over.
			if (mac == null || mac.length != 6)
				continue;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				if (i > 0)
					sb.append(':');
				sb.append(String.format("%02x", mac[i] & 0xff));
			}
			return sb.toString();
		}
		// Reached only when no interface qualifies.
		throw new Exception("no network interface with a MAC address found");
	}

	/**
	 * Parses "xx:xx:xx:xx:xx:xx" (or with '-' between the bytes) into its bytes.
	 */
	public static byte[] parseMacAddressToBytes(String macAddress) {
		// Parts are parsed as hex in either case; "00-1A-2b-3c-4d-5e" and "00:1a:2b:3c:4d:5e" give
		// the same bytes.
		String[] parts = macAddress.split("[:-]");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++)
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		return bytes;
	}
}
