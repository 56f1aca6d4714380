package com.lorsaza.apps.framework.appconf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ApplicationTuneableTest {

    /** The main splits the mangled name "my new var is[1,3]" into its clean name and indices. */
    @Test
    public void mainPrintsTheCleanNameAndTheIndices() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured with autoflush, and the finally restores System.out even when main
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            ApplicationTuneable.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // trim drops the final newline and CRLF becomes LF, so the check holds with any line
        // separator.
        assertEquals("my new var is\n1\n3", out.toString().trim().replace("\r\n", "\n"));
    }

    @Test
    public void namesWithoutIndicesGiveNoIndices() {
        StringBuffer name = new StringBuffer();
        // A name without brackets gives null rather than an empty array, and the whole name goes
        // to the buffer.
        assertNull(ApplicationVariable.extrarctNameAndIndices("GT_S", name));
        assertEquals("GT_S", name.toString());
        name = new StringBuffer();
        assertArrayEquals(new int[] { 0, 12 }, ApplicationVariable.extrarctNameAndIndices("GT_B[0,12]", name));
        assertEquals("GT_B", name.toString());
    }
}
