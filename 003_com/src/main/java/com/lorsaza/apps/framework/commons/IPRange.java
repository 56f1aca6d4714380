package com.lorsaza.apps.framework.commons;

import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6NetworkMask;

import java.io.Serializable;

/**
 * A range of IP addresses given by a base address and a prefix: an IPv4 address (kept unsigned
 * in the low 32 bits of a long) with a mask whose set bits are contiguous from bit 31, or an IPv6
 * address with a prefix length. The base address is always reduced under the mask.
 */
public class IPRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All 32 IPv4 bits; also the /32 mask of a single address.
     */
    private static final long IPV4_BITS = 0xFFFFFFFFL;

    private static final int IPV6_MAX_PREFIX = 128;

    private long ipAddr;

    private long ipMask;

    private boolean isIPv6;

    private IPv6Address ipv6;

    private int ipv6Mask;

    /**
     * IPv4 range from a base address and a mask.
     * @throws IllegalArgumentException if the mask bits are not contiguous from the high bit
     */
    public IPRange(long ipAddr, long ipMask)
    {
        checkMask(ipMask);
        this.ipMask = ipMask;
        this.ipAddr = ipAddr & ipMask;
    }

    /**
     * IPv4 range from a base address and the number of significant bits (0 to 32).
     */
    public IPRange(long ipAddr, byte numOfSignificantBits)
    {
        this(ipAddr, bitsToMask(numOfSignificantBits));
    }

    /**
     * IPv6 range from text "address" or "address/prefix"; text with no prefix takes the given
     * one.
     * @throws IllegalArgumentException if the address or the prefix is not valid
     */
    public IPRange(String ipv6Range, int prefix)
    {
        String text = ipv6Range.trim();
        int slash = text.indexOf('/');
        if (slash >= 0)
        {
            // A prefix in the text overrides the prefix parameter.
            prefix = Integer.parseInt(text.substring(slash + 1).trim());
            text = text.substring(0, slash).trim();
        }
        if (prefix < 0 || prefix > IPV6_MAX_PREFIX)
            throw new IllegalArgumentException("IPv6 prefix " + prefix + " is not between 0 and "
                    + IPV6_MAX_PREFIX);
        this.isIPv6 = true;
        this.ipv6Mask = prefix;
        // The IPv6 base is reduced under its prefix too, so equal ranges compare equal.
        this.ipv6 = IPv6Address.fromString(text).maskWithNetworkMask(
                IPv6NetworkMask.fromPrefixLength(prefix));
    }

    /**
     * Creates an IPv4 range from a base address and the number of significant bits (0 to 32).
     */
    public static IPRange createFromSignificantBits(long ipAddr, byte numOfSignificantBits)
    {
        return new IPRange(ipAddr, numOfSignificantBits);
    }

    /**
     * Parses "a.b.c.d", "a.b.c.d/bits" or "a.b.c.d/m.m.m.m"; an address alone is a single
     * address (/32). Text holding ':' is an IPv6 address, with an optional "/prefix" (default
     * 128).
     * @throws NumberFormatException if a number does not parse
     * @throws IllegalArgumentException if the text is no valid range
     */
    public static IPRange valueOf(String s)
    {
        String text = s.trim();
        // Tested first: IPv6 text is handed over whole, with its own "/prefix".
        if (text.indexOf(':') >= 0)
            return new IPRange(text, IPV6_MAX_PREFIX);
        int slash = text.indexOf('/');
        if (slash < 0)
            return new IPRange(parseIPv4(text), IPV4_BITS);
        long addr = parseIPv4(text.substring(0, slash).trim());
        String maskText = text.substring(slash + 1).trim();
        // A dotted mask goes through checkMask; a bit count goes through bitsToMask.
        if (maskText.indexOf('.') >= 0)
            return new IPRange(addr, parseIPv4(maskText));
        int bits = Integer.parseInt(maskText);
        // Checked before the byte cast, which would wrap, e.g. 300 to 44.
        if (bits < 0 || bits > 32)
            throw new IllegalArgumentException(bits + " is not a valid number of significant bits in " + s);
        return new IPRange(addr, (byte) bits);
    }

    private static long parseIPv4(String text)
    {
        // The -1 keeps trailing empty parts, so "1.2.3.4." gives five parts and is rejected.
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4)
            throw new IllegalArgumentException(text + " is not a valid IP address");
        long addr = 0;
        for (int i = 0; i < 4; i++)
        {
            int part = Integer.parseInt(parts[i].trim());
            if (part < 0 || part > 255)
                throw new IllegalArgumentException(text + " is not a valid IP address");
            addr = (addr << 8) | part;
        }
        return addr;
    }

    private static long bitsToMask(byte bits)
    {
        if (bits < 0 || bits > 32)
            throw new IllegalArgumentException(bits + " is not a valid number of significant bits");
        // E.g. 24 bits: 0xFFFFFFFF << 8 is 0xFFFFFFFF00, and the AND leaves 0xFFFFFF00. 0 bits
        // shifts by 32 and leaves 0. 32 bits leaves 0xFFFFFFFF.
        return (IPV4_BITS << (32 - bits)) & IPV4_BITS;
    }

    private static void checkMask(long mask)
    {
        // hostBits are the unset mask bits. They run contiguously from bit 0 only if hostBits + 1
        // shares no bit with them. For 0xFFFFFF00, hostBits is 0xFF, and 0xFF & 0x100 is 0. For
        // 0xFF00FF00, the AND gives 0x00FF0000, so the mask is rejected. Bits above 31 are
        // rejected too.
        long hostBits = mask ^ IPV4_BITS;
        if ((mask & ~IPV4_BITS) != 0 || (hostBits & (hostBits + 1)) != 0)
            throw new IllegalArgumentException("0x" + Long.toHexString(mask) + " is not a valid IP mask");
    }

    private static String ipv4ToString(long addr)
    {
        return ((addr >> 24) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + ((addr >> 8) & 0xFF) + "."
                + (addr & 0xFF);
    }

    /** @return the base IPv4 address */
    public long getIpAddr()
    {
        return ipAddr;
    }

    /** @return the IPv4 mask */
    public long getIpMask()
    {
        return ipMask;
    }

    /** @return the lowest IPv4 address of the range */
    public long getMinIpAddr()
    {
        return ipAddr;
    }

    /** @return the highest IPv4 address of the range */
    public long getMaxIpAddr()
    {
        return ipAddr | (~ipMask & IPV4_BITS);
    }

    /**
     * @return the number of addresses in the range (Long.MAX_VALUE for IPv6 ranges wider than
     *         that)
     */
    public long getRangeSize()
    {
        if (!isIPv6)
            return (~ipMask & IPV4_BITS) + 1;
        int hostBits = IPV6_MAX_PREFIX - ipv6Mask;
        // Capped from 63 host bits up, since 1L << 63 is negative.
        return hostBits >= 63 ? Long.MAX_VALUE : 1L << hostBits;
    }

    public boolean isIPv6()
    {
        return isIPv6;
    }

    public void setIPv6(boolean isIPv6)
    {
        this.isIPv6 = isIPv6;
    }

    /** @return the base IPv6 address, null for an IPv4 range */
    public IPv6Address getIpv6()
    {
        return ipv6;
    }

    /** @return the IPv6 prefix length */
    public int getIpv6Mask()
    {
        return ipv6Mask;
    }

    /**
     * @return true if every address of other is in this range
     */
    public boolean contains(IPRange other)
    {
        // IPv4 and IPv6 ranges never contain each other.
        if (other == null || isIPv6 != other.isIPv6)
            return false;
        if (!isIPv6)
            return ipMask <= other.ipMask && (other.ipAddr & ipMask) == ipAddr;
        return ipv6Mask <= other.ipv6Mask
                && other.ipv6.maskWithNetworkMask(IPv6NetworkMask.fromPrefixLength(ipv6Mask)).equals(ipv6);
    }

    /**
     * @return "a.b.c.d/bits", or "address/prefix" for IPv6
     */
    public String toCanonicalForm()
    {
        if (isIPv6)
            return ipv6 + "/" + ipv6Mask;
        // Prefix length is 32 minus the host bits, e.g. 0xFFFFFF00 gives /24.
        return ipv4ToString(ipAddr) + "/" + (32 - Long.bitCount(~ipMask & IPV4_BITS));
    }

    public String toString()
    {
        return toCanonicalForm();
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof IPRange))
            return false;
        IPRange other = (IPRange) obj;
        if (isIPv6 != other.isIPv6)
            return false;
        if (isIPv6)
            return ipv6Mask == other.ipv6Mask && ipv6.equals(other.ipv6);
        return ipAddr == other.ipAddr && ipMask == other.ipMask;
    }

    public int hashCode()
    {
        if (isIPv6)
            return ipv6.hashCode() * 31 + ipv6Mask;
        return (int) (ipAddr * 31 + ipMask);
    }
}
