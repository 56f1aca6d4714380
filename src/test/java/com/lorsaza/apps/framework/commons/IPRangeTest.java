package com.lorsaza.apps.framework.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IPRangeTest {

    @Test
    public void parsesIPv4FormsAndReducesTheAddressUnderTheMask() {
        assertEquals("10.1.2.0/24", IPRange.valueOf("10.1.2.3/24").toString());
        assertEquals("10.0.0.0/8", IPRange.valueOf("10.9.9.9/255.0.0.0").toCanonicalForm());
        // Surrounding spaces are ignored, and without a mask the range is the single address.
        IPRange single = IPRange.valueOf(" 192.168.1.7 ");
        assertEquals(1, single.getRangeSize());
        assertEquals(0xC0A80107L, single.getIpAddr());
        assertEquals(256, IPRange.valueOf("1.2.3.0/24").getRangeSize());
        // The highest address has every host bit set: 1.2.3.255.
        assertEquals(0x010203FFL, IPRange.valueOf("1.2.3.0/24").getMaxIpAddr());
    }

    @Test
    public void rejectsBadIPv4Text() {
        // In order: too few octets, an octet over 255, a prefix over 32, a non-contiguous mask and
        // non-numeric text.
        String[] bad = { "1.2.3", "1.2.3.256", "1.2.3.4/33", "1.2.3.4/255.0.255.0", "a.b.c.d" };
        for (int i = 0; i < bad.length; i++) {
            try {
                IPRange.valueOf(bad[i]);
                fail(bad[i] + " was accepted");
            } catch (IllegalArgumentException expected) {
                // NumberFormatException is an IllegalArgumentException too
            }
        }
    }

    @Test
    public void parsesIPv6WithOrWithoutPrefix() {
        IPRange r = new IPRange("2001:DB8::1/64", 128);
        assertTrue(r.isIPv6());
        assertEquals(64, r.getIpv6Mask());
        // The text comes back in lower case and compressed, with host bits cleared.
        assertEquals("2001:db8::/64", r.toString());
        assertEquals(new IPRange("2001:db8::1", 128), IPRange.valueOf("2001:db8::1"));
        assertEquals(1, IPRange.valueOf("2001:db8::1").getRangeSize());
        try {
            // A prefix over 128 is refused, and the message names the limit.
            new IPRange("2001:db8::1/129", 128);
            fail("prefix 129 was accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("128"));
        }
    }

    @Test
    public void containsAndEqualsFollowAddressAndMask() {
        IPRange wide = IPRange.valueOf("10.0.0.0/8");
        assertTrue(wide.contains(IPRange.valueOf("10.20.30.0/24")));
        assertFalse(IPRange.valueOf("10.20.30.0/24").contains(wide));
        assertFalse(wide.contains(IPRange.valueOf("11.0.0.1")));
        // An IPv6 range is never inside an IPv4 one.
        assertFalse(wide.contains(IPRange.valueOf("2001:db8::1")));
        assertEquals(IPRange.createFromSignificantBits(0x0A000000L, (byte) 8), wide);
        assertEquals(wide.hashCode(), new IPRange(0x0AFFFFFFL, 0xFF000000L).hashCode());
        assertFalse(wide.equals(IPRange.valueOf("10.0.0.0/16")));
        assertTrue(new IPRange("2001:db8::/32", 128).contains(new IPRange("2001:db8:1::/48", 128)));
    }
}
