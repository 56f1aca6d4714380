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
}
