package com.lorsaza.management.framework.appconf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ApplicationTuneableMainTest {

    /** ApplicationTuneable's main splits "my new var is[1,3]" into the name and its indices. */
    @Test
    public void mainPrintsTheNameAndIndices() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so everything main prints reaches the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            ApplicationTuneable.main(new String[0]);
        } finally {
            // Restored in finally, so a failing main does not leave System.out redirected for
            // later tests.
            System.setOut(old);
        }
        // CRLF is turned into LF, so the expectation holds on any platform.
        assertEquals("my new var is\n1\n3\n", out.toString().replace("\r\n", "\n"));
    }
}
