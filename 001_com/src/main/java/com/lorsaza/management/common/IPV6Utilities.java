package com.lorsaza.management.common;

import java.math.BigInteger;

import com.googlecode.ipv6.IPv6Address;

/**
 * Conversions of IPv6 addresses between their text form ("2001:db8::1/64"), the SM form (two
 * 64-bit halves, high half first, and a prefix length) and the forms the SCE takes (32-bit words,
 * prefix bytes). Text parsing and formatting is handed to the java-ipv6 library.
 */
public class IPV6Utilities {

	/**
	 * 2^128, used to bring a negative BigInteger into 0 to 2^128-1.
	 */
	private static final BigInteger MOD_128 = BigInteger.ONE.shiftLeft(128);

	/**
	 * Keeps the low 32 bits of a long as an unsigned value.
	 */
	private static final long MASK32 = 0xFFFFFFFFL;

	private IPV6Utilities() {
	}

	private static IPv6Address parseAddress(String ip) throws NumberFormatException {
		// Text without ':' is rejected before the library is asked, e.g. an IPv4 address.
		if (ip == null || ip.indexOf(':') < 0)
			throw new NumberFormatException("Invalid IPv6 address " + ip);
		try {
			return IPv6Address.fromString(ip.trim());
		} catch (IllegalArgumentException e) {
			// The library's IllegalArgumentException becomes a NumberFormatException, so callers
			// catch one type for bad addresses and bad prefixes alike.
			throw new NumberFormatException("Invalid IPv6 address " + ip);
		}
	}

	private static short parsePrefix(String prefix) throws NumberFormatException {
		short p = Short.parseShort(prefix.trim());
		// Short.parseShort already rejects non-numeric text; this keeps the length in 0 to 128.
		if (p < 0 || p > 128)
			throw new NumberFormatException("Invalid IPv6 prefix length " + prefix);
		return p;
	}

	/**
	 * Parses "address/prefix" (the prefix defaults to 128) into one row {high half, low half,
	 * prefix length}.
	 *
	 * @throws NumberFormatException when the text is no IPv6 address or prefix
	 */
	public static long[][] getIPv6StringAsLong(String ip) throws NumberFormatException {
		if (ip == null)
			throw new NumberFormatException("Invalid IPv6 address null");
		int slash = ip.indexOf('/');
		String address = slash >= 0 ? ip.substring(0, slash) : ip;
		// Without "/prefix" the length is 128, a single host.
		short prefix = slash >= 0 ? parsePrefix(ip.substring(slash + 1)) : 128;
		IPv6Address a = parseAddress(address);
		// Address bits past the prefix are kept, not masked, e.g. "2001:db8::1/64" keeps the
		// trailing 1.
		return new long[][] { { a.getHighBits(), a.getLowBits(), prefix } };
	}

	/**
	 * Parses an address without prefix into {high half, low half}.
	 */
	public static long[] getIPv6StringNonPrefixAsLong(String ip) throws NumberFormatException {
		IPv6Address a = parseAddress(ip);
		return new long[] { a.getHighBits(), a.getLowBits() };
	}

	/**
	 * The unsigned 128-bit number of the two halves.
	 */
	public static BigInteger getBigIntIPV6(long part1, long part2) {
		return IPv6Address.fromLongs(part1, part2).toBigInteger();
	}

	/**
	 * The text form of a 128-bit number; a negative number (read from signed bytes) is taken as
	 * its two's complement.
	 */
	public static String getIPv6As64BitsString(BigInteger ipv6) {
		// mod always gives a non-negative value, e.g. -1 becomes the all-ones address.
		return IPv6Address.fromBigInteger(ipv6.mod(MOD_128)).toString();
	}

	/**
	 * The text form of an address whose high 64-bit half is given, the low half being zero.
	 */
	public static String getIPv6AsString(BigInteger highHalf) {
		// E.g. a high half of 0x20010db800000000 gives "2001:db8::".
		return getIPv6As64BitsString(highHalf.shiftLeft(64));
	}

	/**
	 * The text form of {high half, low half}.
	 */
	public static String getIPv6As128BitsString(long[] ipv6) {
		return IPv6Address.fromLongs(ipv6[0], ipv6[1]).toString();
	}

	/**
	 * "address/prefix," for each address given by its two halves and prefix length.
	 */
	public static String getIPv6As128BitsString(long[] part1, long[] part2, short[] prefix) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < part1.length; i++) {
			sb.append(getIPv6As128BitsString(new long[] { part1[i], part2[i] }));
			// A null prefix array, or one shorter than the addresses, leaves the remaining entries
			// without "/prefix"; part2 must be at least as long as part1.
			if (prefix != null && i < prefix.length)
				sb.append('/').append(prefix[i]);
			// Every entry, the last one included, ends with ','; empty arrays give "".
			sb.append(',');
		}
		return sb.toString();
	}

	/**
	 * True for the text of an IPv6 address (no prefix).
	 */
	public static boolean isIPv6LiteralAddress(String ip) {
		try {
			parseAddress(ip);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True for "address/prefix" with a prefix length of 0 to 128.
	 */
	public static boolean isValidSubnetv6(String subnet) {
		// The '/' is required here, while isValidIp also takes a bare address.
		if (subnet == null || subnet.indexOf('/') < 0)
			return false;
		try {
			getIPv6StringAsLong(subnet);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True for an IPv6 address, with or without "/prefix".
	 */
	public static boolean isValidIp(String ip) {
		try {
			getIPv6StringAsLong(ip);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when the mapping stands in the array, IPv6 mappings being compared by the address and
	 * prefix they denote rather than by their text; a mapping given without a prefix (a queried
	 * address) matches an entry with the same address whatever its prefix.
	 */
	public static boolean isExistsInArray(String mapping, String[] mappings) {
		if (mapping == null || mappings == null)
			return false;
		// m stays null for text that is no IPv6 address, which then matches only by equal text.
		long[][] m = isValidIp(mapping) ? getIPv6StringAsLong(mapping) : null;
		for (int i = 0; i < mappings.length; i++) {
			if (mapping.equals(mappings[i]))
				return true;
			if (m != null && isValidIp(mappings[i])) {
				long[][] o = getIPv6StringAsLong(mappings[i]);
				// Address bits past the prefix count, so "2001:db8::1/64" does not match
				// "2001:db8::/64".
				if (m[0][0] == o[0][0] && m[0][1] == o[0][1] && (m[0][2] == o[0][2] || mapping.indexOf('/') < 0))
					return true;
			}
		}
		return false;
	}

	/**
	 * Each address given by its two halves as four 32-bit words, high word first.
	 */
	public static int[] get128BitIPv6LongArrayAsIntArray(long[] part1, long[] part2) {
		int[] res = new int[part1.length * 4];
		for (int i = 0; i < part1.length; i++) {
			// >>> keeps the sign bit out of the high word and the int cast keeps 32 bits, e.g.
			// 0x20010db800000000 gives 0x20010db8 and 0.
			res[4 * i] = (int) (part1[i] >>> 32);
			res[4 * i + 1] = (int) (part1[i] & MASK32);
			res[4 * i + 2] = (int) (part2[i] >>> 32);
			res[4 * i + 3] = (int) (part2[i] & MASK32);
		}
		return res;
	}

	/**
	 * Each address given by its high 64-bit half as four 32-bit words, the low ones zero.
	 */
	public static int[] getIPv6LongArrayAsIntArray(long[] ips) {
		// The zero-filled array supplies the zero low halves.
		return get128BitIPv6LongArrayAsIntArray(ips, new long[ips.length]);
	}

	/**
	 * The SCE's four 32-bit words per address into the SM's high 64-bit half per address.
	 */
	public static long[] getSCEIPv6ArrayAsSMIPv6Array(long[] sceIps) {
		if (sceIps == null)
			return null;
		// A length not a multiple of 4 drops the trailing words; words 2 and 3 of each address,
		// the low half, are not read.
		long[] res = new long[sceIps.length / 4];
		for (int i = 0; i < res.length; i++)
			res[i] = ((sceIps[4 * i] & MASK32) << 32) | (sceIps[4 * i + 1] & MASK32);
		return res;
	}

	/**
	 * Each prefix length is narrowed to a byte, so 128 becomes -128, whose unsigned value is still
	 * 128.
	 */
	public static byte[] getIPv6PrefixAsByteArray(short[] prefix) {
		byte[] res = new byte[prefix.length];
		for (int i = 0; i < prefix.length; i++)
			res[i] = (byte) prefix[i];
		return res;
	}

	/**
	 * Reads a RADIUS IPv6 prefix attribute (a reserved byte, the prefix length, then the prefix
	 * bytes) into one row {high half, low half, prefix length}.
	 */
	public static long[][] getRADIUSAddrFromPrefix(byte[] attr, short prefix) throws NumberFormatException {
		// At most 16 prefix bytes, and they must cover the prefix length, e.g. prefix 64 needs an
		// attribute of at least 10 bytes.
		if (attr == null || attr.length < 2 || attr.length > 18 || prefix < 0 || prefix > 128
				|| (attr.length - 2) * 8 < prefix)
			throw new NumberFormatException("Invalid RADIUS IPv6 prefix attribute");
		// Prefix bytes the attribute leaves out stay zero in the 16-byte address.
		byte[] address = new byte[16];
		System.arraycopy(attr, 2, address, 0, attr.length - 2);
		IPv6Address a = IPv6Address.fromByteArray(address);
		return new long[][] { { a.getHighBits(), a.getLowBits(), prefix } };
	}

	/**
	 * The RADIUS IPv6 prefix attribute as "address/prefix".
	 */
	public static String getRADIUSIPv6PrefixAsString(byte[] attr) throws NumberFormatException {
		if (attr == null || attr.length < 2)
			throw new NumberFormatException("Invalid RADIUS IPv6 prefix attribute");
		// The length byte is read unsigned, so values above 127 stay positive and fail the range
		// check.
		long[][] a = getRADIUSAddrFromPrefix(attr, (short) (attr[1] & 0xFF));
		return getIPv6As128BitsString(a[0]) + "/" + a[0][2];
	}
}
