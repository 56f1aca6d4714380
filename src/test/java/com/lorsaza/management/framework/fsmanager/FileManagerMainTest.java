package com.lorsaza.management.framework.fsmanager;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FileManagerMainTest {

    /** FileManager's main prints the class name of a String array. */
    @Test
    public void mainPrintsTheStringArrayClassName() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            FileManager.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // "[Ljava.lang.String;" is Class.getName() of String[]. trim drops the line separator on
        // any platform.
        assertEquals("[Ljava.lang.String;", out.toString().trim());
    }
}
