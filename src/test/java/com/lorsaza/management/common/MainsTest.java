package com.lorsaza.management.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainsTest {

    /**
     * Swaps System.out and always restores it; not safe with tests running in parallel.
     */
    private static String run(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** IPUtilities' main prints dotted addresses parsed to numbers. */
    @Test
    public void ipUtilitiesMainPrintsParsedAddresses() {
        String out = run(new Runnable() {
            public void run() {
                IPUtilities.main(new String[0]);
            }
        });
        // 196·2^24 + 1·2^16 + 2·2^8 + 3 = 3288400387, above Integer.MAX_VALUE, hence a long.
        assertTrue(out, out.contains("Parse 196.1.2.3 long = 3288400387 = 0xc4010203"));
        assertTrue(out, out.contains("Parse 1.2.3.4 long = 16909060 = 0x1020304"));
    }

    /** StreamKMP's main prints the failure table of the pattern it is given. */
    @Test
    public void streamKmpMainPrintsTheFailureTable() {
        String out = run(new Runnable() {
            public void run() {
                StreamKMP.main(new String[] { "abcabd" });
            }
        });
        // For "abcabd": a, b, c give 0; the second "a" matches a prefix of 1, "ab" of 2; "d"
        // breaks it, 0.
        assertEquals("0,0,0,1,2,0,", out.trim());
    }

    /** A match is reported at the end of each occurrence, overlapping ones included. */
    @Test
    public void streamKmpFindsOverlappingMatches() {
        StreamKMP kmp = new StreamKMP("aba");
        byte[] in = "xababa".getBytes();
        StringBuilder hits = new StringBuilder();
        for (int i = 0; i < in.length; i++)
            if (kmp.matchNext(in[i]))
                hits.append(i).append(' ');
        // In "xababa" matches end at 3 and 5, sharing the "a" at index 3.
        assertEquals("3 5 ", hits.toString());
    }
}
