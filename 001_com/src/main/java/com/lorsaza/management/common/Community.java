package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * A BGP community (a 16-bit AS number and a 16-bit value, held as one 32-bit number) inside a
 * named VPN. Text form "as:value@vpn"; inside a tunneled range the community alone is written in
 * hex, which the String constructor also reads.
 */
public class Community implements Serializable {

	private static final long serialVersionUID = -6484734407720416952L;

	private long community;

	private String vpn;

	public Community(long community, String vpn) {
		this.community = community & 0xFFFFFFFFL;
		this.vpn = vpn;
	}

	public Community(int as, int value, String vpn) {
		this((((long) as & 0xFFFF) << 16) | (value & 0xFFFF), vpn);
		if (as < 0 || as > 0xFFFF || value < 0 || value > 0xFFFF)
			throw new IllegalArgumentException("illegal community " + as + ":" + value);
	}

	/**
	 * Reads "as:value", or the 32-bit community in hex, with or without a leading "0x".
	 *
	 * @throws NumberFormatException when the text is neither
	 */
	public Community(String community, String vpn) throws NumberFormatException {
		int colon = community.indexOf(':');
		if (colon < 0) {
			String hex = community.trim();
			if (hex.startsWith("0x") || hex.startsWith("0X"))
				hex = hex.substring(2);
			this.community = Long.parseLong(hex, 16);
			if (this.community < 0 || this.community > 0xFFFFFFFFL)
				throw new NumberFormatException("illegal community " + community);
		} else {
			int as = Integer.parseInt(community.substring(0, colon).trim());
			int value = Integer.parseInt(community.substring(colon + 1).trim());
			if (as < 0 || as > 0xFFFF || value < 0 || value > 0xFFFF)
				throw new NumberFormatException("illegal community " + community);
			this.community = ((long) as << 16) | value;
		}
		this.vpn = vpn;
	}

	public long getCommunity() {
		return community;
	}

	public String getVpn() {
		return vpn;
	}

	public String getCommunityAsString() {
		return (community >>> 16) + ":" + (community & 0xFFFF) + TunneledIpRange.VPN_SEPARATOR + vpn;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Community))
			return false;
		Community other = (Community) obj;
		return community == other.community && (vpn == null ? other.vpn == null : vpn.equals(other.vpn));
	}

	public int hashCode() {
		return (int) community ^ (vpn == null ? 0 : vpn.hashCode());
	}

	public String toString() {
		return getCommunityAsString();
	}
}
