package com.lorsaza.management.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class CompleteConfFileTest {

    /**
     * Covers a comment before a section and before a property, a line without '=', and a trailing
     * comment.
     */
    private static final String FILE =
            "# the general section\n"
            + "[SM General]\n"
            + "log_all = yes\n"
            + "# seconds\n"
            + "timeout = 30\n"
            + "aliases = a, b,c\n"
            + "\n"
            + "[Domain.subscribers]\n"
            + "property.package = 4\n"
            + "bad line\n"
            + "# trailing note\n";

    private static CompleteConfFile read(String text) throws Exception {
        CompleteConfFile cfg = new CompleteConfFile();
        cfg.readConfFile(new ByteArrayInputStream(text.getBytes()));
        return cfg;
    }

    /** Sections and properties are read in file order, with typed getters and defaults. */
    @Test
    public void readsSectionsAndTypedValues() throws Exception {
        CompleteConfFile cfg = read(FILE);
        CompleteConfFile.Section[] s = cfg.getSections();
        assertEquals(2, s.length);
        assertEquals("SM General", s[0].getName());
        assertEquals("Domain.subscribers", s[1].getName());
        assertTrue(cfg.getBooleanParam("SM General", "log_all", false));
        assertEquals(30, cfg.getIntParam("SM General", "timeout", 5));
        assertEquals(5, cfg.getIntParam("SM General", "missing", 5));
        // An absent section yields the default like an absent property.
        assertEquals(7L, cfg.getLongParam("No Section", "timeout", 7L));
        assertEquals(Arrays.asList("a", "b", "c"), cfg.getPropertyList("SM General", "aliases"));
        // An absent list is null, not empty.
        assertNull(cfg.getPropertyList("SM General", "missing"));
        assertEquals("4", cfg.getSection("Domain.subscribers").getProperty("property.package"));
        // getSection gives plain values, getSection1 Property objects with their comments.
        assertEquals("4", cfg.getSection1("Domain.subscribers").getProperty("property.package").getValue());
    }

    /** A line that is no property is reported as an error, and the rest is still read. */
    @Test
    public void reportsUnreadableLines() throws Exception {
        // "orphan" is appended after Domain.subscribers and lands in it; only "bad line" is an
        // error.
        CompleteConfFile cfg = read(FILE + "orphan = 1\n");
        assertEquals(1, cfg.getNumberOfErrors());
        assertTrue(cfg.getErrors()[0], cfg.getErrors()[0].contains("bad line"));
        assertFalse(cfg.isPropertyExist("Domain.subscribers", "bad line"));
        assertEquals("1", cfg.getProperty("Domain.subscribers", "orphan"));

        // A property before any section header is an error.
        assertEquals(1, read("key = 1\n[S]\nx = 2\n").getNumberOfErrors());
    }

    /** Writing keeps the comments and the order, so the file reads back the same. */
    @Test
    public void writtenFileReadsBackWithItsComments() throws Exception {
        CompleteConfFile cfg = read(FILE);
        cfg.setProperty("SM General", "timeout", "60");
        cfg.addSection("New");
        cfg.setProperty("New", "x", "1");
        // Setting a property of an absent section does not create it, as the read back shows.
        cfg.setProperty("Absent", "y", "2");
        String text = new String(cfg.toByteArray());
        assertTrue(text, text.startsWith("# the general section\n[SM General]\nlog_all = yes\n# seconds\ntimeout = 60\n"));
        assertTrue(text, text.endsWith("# trailing note\n"));

        CompleteConfFile again = new CompleteConfFile();
        again.fromByteArray(text.getBytes());
        // A comment line belongs to the property that follows it.
        assertArrayEquals(new String[] { "# seconds" },
                again.getSection1("SM General").getProperty("timeout").getComments());
        assertEquals("1", again.getProperty("New", "x"));
        assertNull(again.getSection1("Absent"));
    }

    /** Filters choose sections and properties. */
    @Test
    public void filtersSelectSectionsAndProperties() throws Exception {
        CompleteConfFile cfg = read(FILE);
        CompleteConfFile.Filter domains = new CompleteConfFile.Filter() {
            public boolean acceptSection(CompleteConfFile.Section s) {
                return s.getName().startsWith("Domain.");
            }
            public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
                return p.getName().startsWith("property.");
            }
        };
        assertEquals(1, cfg.getSections(domains).length);
        CompleteConfFile.Property[] p = cfg.getProperties(domains);
        assertEquals(1, p.length);
        assertEquals("property.package", p[0].getName());
        // Only the given section is filtered, and SM General has no "property." names.
        assertEquals(0, cfg.getProperties(cfg.getSection1("SM General"), domains).length);
    }
}
