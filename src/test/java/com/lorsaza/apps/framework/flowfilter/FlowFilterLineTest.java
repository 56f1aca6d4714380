package com.lorsaza.apps.framework.flowfilter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FlowFilterLineTest {

    /** The main builds the default line and prints whether it counts as default. */
    @Test
    public void mainPrintsThatTheDefaultLineIsDefault() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            FlowFilterLine.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("true", out.toString().trim());
    }

    /** The four 32-bit words of each IPv6 address, as the ignore rules give them, come back each in its place. */
    @Test
    public void ipv6WordsComeBackInTheirPlaces() {
        FlowFilterLine line = new FlowFilterLine();
        // Words are set out of order, so each must land in its own slot regardless of call order.
        line.setIpv61Low_low(0x00000001L);
        line.setIpv61High_high(0x20010db8L);
        line.setIpv61Low_high(0xfe800000L);
        // 0xffffffffL stays positive as a long, with no sign extension.
        line.setIpv61High_low(0xffffffffL);
        line.setIpv62High_low(0x12345678L);
        assertEquals(0x20010db8L, line.getIpv61High_high());
        assertEquals(0xffffffffL, line.getIpv61High_low());
        assertEquals(0xfe800000L, line.getIpv61Low_high());
        assertEquals(0x00000001L, line.getIpv61Low_low());
        // The high half joins High_high as the upper 32 bits with High_low as the lower 32 bits.
        assertEquals(0x20010db8ffffffffL, line.getIpv61High());
        assertEquals(0x12345678L, line.getIpv62High_low());
        // Unset words read 0, and setting a word of address 2 leaves address 1 alone.
        assertEquals(0L, line.getIpv62High_high());
        assertEquals(0L, line.getIpv62Low_low());
    }
}
