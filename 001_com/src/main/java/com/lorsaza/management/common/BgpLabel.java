package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * An MPLS/VPN mapping: a VPN id (route distinguisher or route target) at a PE router, and, once
 * BGP has advertised it, the MPLS label with the IP range it leads to and the route's RD.
 * <p>
 * Text form: "vpnId@peIp", with the BGP part added as "vpnId@peIp|label|ipRange|rd"; a VPN id
 * is written "asn:number" or "ip:number" (e.g. "100:1@10.0.0.1").
 */
public class BgpLabel implements Serializable, Comparable<BgpLabel> {

	private static final long serialVersionUID = 1906283657134658213L;

	private static final String BGP_SEPARATOR = "|";

	private long vpnId;

	private long peIp;

	private Integer label;

	private IpRange bgpIpRange;

	private long rd;

	public BgpLabel(long vpnId, long peIp) {
		this.vpnId = vpnId;
		this.peIp = peIp;
	}

	public BgpLabel(long vpnId, long peIp, Integer label, long lowBgpIp, long highBgpIp, long rd) {
		this(vpnId, peIp);
		this.label = label;
		this.bgpIpRange = IpRange.createFromLowHigh(lowBgpIp, highBgpIp);
		this.rd = rd;
	}

	/**
	 * Parses the text form.
	 *
	 * @throws IllegalArgumentException when the text is not a BGP label
	 */
	public BgpLabel(String mapping) throws IllegalArgumentException {
		try {
			// split takes a regular expression, so the separator is escaped; a bare "|" would
			// match the empty string.
			String[] parts = mapping.trim().split("\\" + BGP_SEPARATOR);
			// The text before '@' is the VPN id and the text after it is the PE's dotted IP.
			int at = parts[0].indexOf('@');
			if (at < 0)
				throw new IllegalArgumentException("missing '@' between VPN id and PE");
			vpnId = parseVpnId(parts[0].substring(0, at));
			peIp = IPUtilities.parseDottedIpToLong(parts[0].substring(at + 1).trim());
			// Only one part or four parts are accepted. Two or three parts fall through to the
			// error below.
			if (parts.length == 4) {
				label = Integer.valueOf(parts[1].trim());
				bgpIpRange = IPUtilities.parseToRange(parts[2].trim());
				rd = parseVpnId(parts[3]);
			} else if (parts.length != 1) {
				throw new IllegalArgumentException("expected vpnId@pe or vpnId@pe|label|range|rd");
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Parses "asn:number" (2-byte AS, or 4-byte AS when above 65535), "ip:number" or a plain
	 * number into the 8-byte value, the type in its top byte.
	 */
	public static long parseVpnId(String s) throws NumberFormatException {
		s = s.trim();
		int colon = s.indexOf(':');
		// A plain number is taken as the whole 8-byte value, type byte included.
		if (colon < 0)
			return Long.parseLong(s);
		String admin = s.substring(0, colon);
		long assigned = Long.parseLong(s.substring(colon + 1));
		if (admin.indexOf('.') >= 0) {
			checkRange(assigned, 0xFFFFL, s);
			return (1L << 56) | (IPUtilities.parseDottedIpToLong(admin) << 16) | assigned;
		}
		long asn = Long.parseLong(admin);
		if (asn > 0xFFFFL) {
			checkRange(asn, 0xFFFFFFFFL, s);
			checkRange(assigned, 0xFFFFL, s);
			// Type 2 is for an AS above 65535 with a 2-byte number. For example, "70000:1" gives
			// (2 << 56) | (70000 << 16) | 1.
			return (2L << 56) | (asn << 16) | assigned;
		}
		checkRange(asn, 0xFFFFL, s);
		checkRange(assigned, 0xFFFFFFFFL, s);
		// Type 0 takes a 2-byte AS and a 4-byte number. For example, "100:1" gives (100 << 32) | 1
		// = 0x0000006400000001.
		return (asn << 32) | assigned;
	}

	private static void checkRange(long value, long max, String s) {
		if (value < 0 || value > max)
			throw new NumberFormatException("can't parse " + s + " into a VPN id");
	}

	/**
	 * The text form of an 8-byte RD or RT; the subtype byte of an RT is not shown, so an RT and
	 * an RD of the same value read alike.
	 */
	public static String vpnIdToString(long vpnId) {
		int type = (int) ((vpnId >>> 56) & 0xFF);
		// This mirrors the three layouts of parseVpnId; any other type byte prints as a plain
		// decimal.
		switch (type) {
		case 0:
			return ((vpnId >>> 32) & 0xFFFFL) + ":" + (vpnId & 0xFFFFFFFFL);
		case 1:
			return IPUtilities.ipLongToString((vpnId >>> 16) & 0xFFFFFFFFL) + ":" + (vpnId & 0xFFFFL);
		case 2:
			return ((vpnId >>> 16) & 0xFFFFFFFFL) + ":" + (vpnId & 0xFFFFL);
		default:
			return Long.toString(vpnId);
		}
	}

	public long getVpnId() {
		return vpnId;
	}

	public long getPEIp() {
		return peIp;
	}

	/**
	 * The MPLS label, null while BGP has not advertised one.
	 */
	public Integer getLabel() {
		return label;
	}

	public void setBgpLabel(int label) {
		this.label = new Integer(label);
	}

	public IpRange getBgpIpRange() {
		return bgpIpRange;
	}

	public void setBgpIpRange(IpRange bgpIpRange) {
		this.bgpIpRange = bgpIpRange;
	}

	public long getRD() {
		return rd;
	}

	public void setRD(long rd) {
		this.rd = rd;
	}

	/**
	 * Orders by PE, then by label (none first), so that equal labels of one PE stand side by side
	 * for the SM's duplicate removal.
	 */
	public int compareTo(BgpLabel other) {
		if (peIp != other.peIp)
			return Long.compare(peIp, other.peIp);
		// A missing label sorts before any label, and two missing labels compare equal. The VPN
		// id, range and RD are never compared, so labels that differ only there compare equal.
		if (label == null || other.label == null)
			return (label == null ? 0 : 1) - (other.label == null ? 0 : 1);
		return label.compareTo(other.label);
	}

	/**
	 * The text form, as the SM's mapping dumps show it.
	 */
	public String toFormattedString() {
		return toString();
	}

	public String toString() {
		String s = vpnIdToString(vpnId) + '@' + IPUtilities.ipLongToString(peIp);
		if (label == null)
			return s;
		return s + BGP_SEPARATOR + label + BGP_SEPARATOR + bgpIpRange + BGP_SEPARATOR + vpnIdToString(rd);
	}
}
