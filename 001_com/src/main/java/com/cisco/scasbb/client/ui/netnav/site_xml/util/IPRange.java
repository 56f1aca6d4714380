package com.cisco.scasbb.client.ui.netnav.site_xml.util;

/**
 * The address of a network navigator device: an IP address, or an address with a prefix length ("a.b.c.d/n").
 */
public class IPRange {
	private final String address;
	private final int prefixLength;

	protected IPRange(String address, int prefixLength) {
		this.address = address;
		this.prefixLength = prefixLength;
	}

	/**
	 * Reads "address" or "address/prefix"; surrounding blanks are dropped.
	 *
	 * @throws IllegalArgumentException when the text is empty or the prefix is not a number
	 */
	public static IPRange createIPRange(String text) {
		String s = text == null ? "" : text.trim();
		int slash = s.indexOf('/');
		String address = slash < 0 ? s : s.substring(0, slash).trim();
		// An empty address part, as in "/24" or a blank text, is rejected.
		if (address.length() == 0)
			throw new IllegalArgumentException("no address in '" + text + "'");
		// -1 marks a single address. Neither part is checked against IP rules beyond this.
		int prefix = -1;
		if (slash >= 0) {
			try {
				prefix = Integer.parseInt(s.substring(slash + 1).trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad prefix in '" + text + "'");
			}
		}
		return new IPRange(address, prefix);
	}

	/** The address alone, without the prefix. */
	public String getAddress() {
		return address;
	}

	/** The prefix length, or -1 for a single address. */
	public int getPrefixLength() {
		return prefixLength;
	}

	public boolean equals(Object o) {
		return o instanceof IPRange && ((IPRange) o).address.equals(address)
				&& ((IPRange) o).prefixLength == prefixLength;
	}

	public int hashCode() {
		// Uses the same two fields as equals.
		return address.hashCode() * 31 + prefixLength;
	}

	public String toString() {
		return prefixLength < 0 ? address : address + "/" + prefixLength;
	}
}
