package com.lorsaza.management.radiusproxy.theorem.misc;

/**
 * Character class tests on single bytes, as the C library's ctype functions.
 */
public class Ctype {

	/** True for a printable ASCII character, space included. */
	public static boolean isprint(byte b) {
		// Java bytes are signed, so 0x80 and above are negative and count as not printable.
		return b >= 0x20 && b < 0x7f;
	}
}
