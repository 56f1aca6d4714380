package com.lorsaza.apps.framework.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PortRangeTest {

    @Test
    public void rangeSizeOverlapAndText() {
        PortRange single = new PortRange(80);
        // Size is the top port minus the bottom one, so one port gives 0 and 1000-2000 gives 1000.
        assertEquals(0, single.getRangeSize());
        assertEquals("80", single.toString());
        PortRange r = PortRange.valueOf("1000-2000");
        assertEquals(1000, r.getRangeSize());
        assertEquals(r, PortRange.valueOf(r.toString()));
        assertTrue(r.contains(new PortRange(1500, 2000)));
        // Both ends are inclusive: 2001 is outside, while sharing only port 2000 still intersects.
        assertFalse(r.contains(new PortRange(1500, 2001)));
        assertTrue(r.isIntersect(new PortRange(2000, 3000)));
        assertFalse(r.isIntersect(new PortRange(2001, 3000)));
    }

    @Test
    public void rejectsPortsOutOfRangeOrReversed() {
        // Refused: a negative port, a port above 65535, and a bottom above the top.
        long[][] bad = { { -1, 5 }, { 0, 65536 }, { 20, 10 } };
        for (int i = 0; i < bad.length; i++) {
            try {
                new PortRange(bad[i][0], bad[i][1]);
                fail(bad[i][0] + "-" + bad[i][1] + " was accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
