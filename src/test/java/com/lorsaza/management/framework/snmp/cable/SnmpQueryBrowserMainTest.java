package com.lorsaza.management.framework.snmp.cable;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SnmpQueryBrowserMainTest {

    /** The main turns each MAC address (hex digits) into the OID arcs the CMTS tables are indexed by. */
    @Test
    public void mainPrintsTheMacAddressesAsOidArcs() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so nothing printed by main stays buffered after System.out is restored.
        System.setOut(new PrintStream(out, true));
        try {
            SnmpQueryBrowser.main(new String[] { "001122aabbcc", "00a0" });
        } finally {
            System.setOut(old);
        }
        // Each pair of hex digits becomes one decimal arc, e.g. 00 11 22 aa bb cc gives
        // 0.17.34.170.187.204. Four digits give two arcs. Windows line ends are normalised first.
        assertEquals("MAC id conversion for 001122aabbcc is : 0.17.34.170.187.204\n"
                + "MAC id conversion for 00a0 is : 0.160\n", out.toString().replace("\r\n", "\n"));
    }
}
