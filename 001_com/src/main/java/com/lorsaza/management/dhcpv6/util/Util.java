package com.lorsaza.management.dhcpv6.util;

import java.nio.ByteBuffer;

/**
 * Reads the unsigned fields of DHCPv6 messages and options from a buffer.
 */
public class Util {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static short getUnsignedByte(ByteBuffer buf) {
		// Masks off the sign, so 0xff reads as 255, not -1; the short and int readers widen the
		// same way.
		return (short) (buf.get() & 0xff);
	}

	public static int getUnsignedShort(ByteBuffer buf) {
		return buf.getShort() & 0xffff;
	}

	public static long getUnsignedInt(ByteBuffer buf) {
		return buf.getInt() & 0xffffffffL;
	}
}
