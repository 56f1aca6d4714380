package com.lorsaza.management.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MappingsTextTest {

    /** IPv6 text is parsed to halves and prefix and formatted back; bad text is a NumberFormatException. */
    @Test
    public void ipv6TextAndHalves() {
        // Each row holds the upper 64 bits, the lower 64 bits and the prefix length.
        long[][] a = IPV6Utilities.getIPv6StringAsLong("2001:db8::1/64");
        assertEquals(0x20010db800000000L, a[0][0]);
        assertEquals(1L, a[0][1]);
        assertEquals(64L, a[0][2]);
        assertEquals("2001:db8::1", IPV6Utilities.getIPv6As128BitsString(new long[] { a[0][0], a[0][1] }));
        assertEquals("2001:db8::", IPV6Utilities.getIPv6AsString(java.math.BigInteger.valueOf(0x20010db800000000L)));
        assertEquals("ffff::", IPV6Utilities.getIPv6As64BitsString(java.math.BigInteger.valueOf(-1L << 48).shiftLeft(64)));
        // The 128 bits split into four ints, most significant first.
        assertArrayEquals(new int[] { 0x20010db8, 0, 0, 1 },
                IPV6Utilities.get128BitIPv6LongArrayAsIntArray(new long[] { a[0][0] }, new long[] { a[0][1] }));
        // Compared by value, so "0db8" and "0" groups match "db8" and "::".
        assertTrue(IPV6Utilities.isExistsInArray("2001:0db8:0::1/64", new String[] { "2001:db8::1/64" }));
        assertFalse(IPV6Utilities.isValidSubnetv6("2001:db8::1"));
        assertFalse(IPV6Utilities.isIPv6LiteralAddress("10.0.0.1"));
        try {
            // A prefix above 128 is rejected.
            IPV6Utilities.getIPv6StringAsLong("2001:db8::1/129");
            fail("prefix 129 accepted");
        } catch (NumberFormatException e) {
        }
        assertEquals("2001:db8::/32", IPV6Utilities.getRADIUSIPv6PrefixAsString(
                new byte[] { 0, 32, 0x20, 0x01, 0x0d, (byte) 0xb8 }));
    }

    /** BGP labels and communities read back the text they write. */
    @Test
    public void bgpLabelAndCommunityText() {
        BgpLabel plain = new BgpLabel("100:1@10.0.0.1");
        assertEquals("100:1@10.0.0.1", plain.toString());
        // Text without a label gives a null label.
        assertEquals(null, plain.getLabel());
        BgpLabel full = new BgpLabel(BgpLabel.parseVpnId("10.1.1.1:7"), IPUtilities.parseDottedIpToLong("10.0.0.2"),
                new Integer(17), IPUtilities.parseDottedIpToLong("192.168.0.0"),
                IPUtilities.parseDottedIpToLong("192.168.0.255"), BgpLabel.parseVpnId("70000:3"));
        BgpLabel back = new BgpLabel(full.toString());
        assertEquals(full.getVpnId(), back.getVpnId());
        assertEquals(17, back.getLabel().intValue());
        assertEquals("192.168.0.0/24", back.getBgpIpRange().toString());
        assertEquals("70000:3", BgpLabel.vpnIdToString(back.getRD()));
        try {
            // '-' in place of '@' is rejected.
            new BgpLabel("100:1-10.0.0.1");
            fail("label without '@' accepted");
        } catch (IllegalArgumentException e) {
        }

        Community c = new Community("100:5", "corp");
        assertEquals("100:5@corp", c.getCommunityAsString());
        // The string constructor reads the community value as hex.
        assertEquals(c, new Community(Long.toHexString(c.getCommunity()), "corp"));
    }
}
