package com.lorsaza.apps.framework.appconf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ApplicationTuneableTest {

    /** The main splits the mangled name "my new var is[1,3]" into its clean name and indices. */
    @Test
    public void mainPrintsTheCleanNameAndTheIndices() throws Exception {
        // System.out is swapped to capture what main prints, and it is restored in finally even if
        // main throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ApplicationTuneable.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // trim drops the trailing line break, and CRLF becomes LF, so the check holds with either
        // line separator.
        assertEquals("my new var is\n1\n3", out.toString().trim().replace("\r\n", "\n"));
    }

    @Test
    public void namesWithoutIndicesGiveNoIndices() {
        StringBuffer name = new StringBuffer();
        // With no brackets, the indices are null and the whole string is the name.
        assertNull(ApplicationVariable.extrarctNameAndIndices("GT_S", name));
        assertEquals("GT_S", name.toString());
        // A fresh buffer keeps the first name out of the second check.
        name = new StringBuffer();
        assertArrayEquals(new int[] { 0, 12 }, ApplicationVariable.extrarctNameAndIndices("GT_B[0,12]", name));
        assertEquals("GT_B", name.toString());
    }

    /** Editing one element of a staged two-dimensional value leaves the current value as it was. */
    @Test
    public void editingAStagedNestedValueLeavesTheCurrentValue() throws Exception {
        ApplicationGroupConfiguration conf = new ApplicationGroupConfiguration(
                "<application><package name=\"p\" ApplicationGroupEntry=\"true\"><help>p</help>"
                + "<tunable name=\"GT_M\" context=\"GLOBAL\"><help>m</help><type><array_type>"
                + "<basic_type name=\"uint32\"><byte_size>4</byte_size></basic_type>"
                + "<dimensions number_of_dimensions=\"2\"><size>2</size><size>2</size></dimensions>"
                + "</array_type></type><default_value><array_default_value>"
                + "<spread_default_value>0</spread_default_value></array_default_value></default_value>"
                + "</tunable></package></application>", 1);
        ApplicationTuneable t = (ApplicationTuneable) conf.getElement("GT_M");
        t.setCurrentValue(new Vector(Arrays.asList(new Vector(Arrays.asList(new Long(1), new Long(2))),
                new Vector(Arrays.asList(new Long(3), new Long(4))))));
        // The staged value is reset before editing, so the edit below is its only change.
        t.cancelChanges();
        t.setNewValue("9", new int[] { 0, 1 });
        // Element [0,1] of the current value keeps 2 while the staged value there is 9. isChanged
        // shows the edit was still recorded.
        assertEquals(new Long(2), t.getCurrentValue(new int[] { 0, 1 }));
        assertTrue(t.isChanged());
    }
}
