package com.lorsaza.apps.framework.newapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.IPRangeDescriptor;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;
import com.lorsaza.apps.framework.commons.IPRange;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ApplyEngineTest {

    private static final String UINT32 = "<basic_type name=\"uint32\"><byte_size>4</byte_size></basic_type>";

    /** An SLI section with a scalar, a 1-D and a 2-D array, a boolean and an IP lookup table. */
    private static final String SLI = "<application><package name=\"app\" ApplicationGroupEntry=\"true\"><help>test</help>"
            + "<tunable name=\"GT_S\" context=\"GLOBAL\"><type>" + UINT32 + "</type>"
            + "<default_value><basic_default_value>0</basic_default_value></default_value></tunable>"
            + "<tunable name=\"GT_A\" context=\"GLOBAL\"><type><array_type>" + UINT32
            + "<dimensions number_of_dimensions=\"1\"><size>3</size></dimensions></array_type></type>"
            + "<default_value><array_default_value><spread_default_value>0</spread_default_value></array_default_value></default_value></tunable>"
            + "<tunable name=\"GT_B\" context=\"GLOBAL\"><type><array_type>" + UINT32
            + "<dimensions number_of_dimensions=\"2\"><size>3</size><size>2</size></dimensions></array_type></type>"
            + "<default_value><array_default_value><spread_default_value>0</spread_default_value></array_default_value></default_value></tunable>"
            + "<tunable name=\"GT_F\" context=\"GLOBAL\"><type><array_type><basic_type name=\"boolean\"><byte_size>1</byte_size></basic_type>"
            + "<dimensions number_of_dimensions=\"1\"><size>3</size></dimensions></array_type></type>"
            + "<default_value><array_default_value><spread_default_value>false</spread_default_value></array_default_value></default_value></tunable>"
            + "<tunable name=\"GT_L\" context=\"GLOBAL\"><type><lookup_type><key name=\"ip_range\"><byte_size>8</byte_size></key>"
            + "<value name=\"uint32\"><byte_size>4</byte_size></value><size>10</size></lookup_type></type>"
            + "<default_value><lookup_default_value><k/><v/></lookup_default_value></default_value></tunable>"
            + "</package></application>";

    /**
     * Every value follows from the id: pre is id*10, post is id*100, and only id 2 is disabled.
     */
    public static class Rule {
        private final int id;
        public Rule(int id) { this.id = id; }
        public int getId() { return id; }
        public long getPre() { return id * 10; }
        public long getPost() { return id * 100; }
        public boolean isEnabled() { return id != 2; }
    }

    /**
     * Paths name getters on this context: "grace" reads getGrace, and "rules/pre" calls getPre on
     * each rule. The rules come in the order 2, 0, 1.
     */
    public static class Context extends ApplyContext {
        public List getRules() { return Arrays.asList(new Object[] { new Rule(2), new Rule(0), new Rule(1) }); }
        public long getGrace() { return 42; }
        public Map getRuleMap() {
            Map m = new HashMap();
            m.put(IPRange.valueOf("10.0.0.0/8"), new Integer(7));
            return m;
        }
        /**
         * Doubles each rule's pre, so rule 2 gives 40.
         */
        public FormatAdaptor getDoubler() {
            return new FormatAdaptor() {
                public Object format(Object obj) { return new Long(((Rule) obj).getPre() * 2); }
            };
        }
    }

    private static ApplicationGroupConfiguration config() throws Exception {
        ApplicationGroupConfiguration cfg = new ApplicationGroupConfiguration(SLI, 1);
        // Only these tunables may be written, and any other name fails.
        cfg.setAllowedTunableNames(new HashSet(Arrays.asList(new String[] { "GT_S", "GT_A", "GT_B", "GT_F", "GT_L" })));
        return cfg;
    }

    @Test
    public void instructionsWriteScalarsArraysColumnsAndLookupTables() throws Exception {
        ApplicationGroupConfiguration cfg = config();
        new ApplyEngine(cfg).run(new Context(), new ApplyInstruction[] {
                new XPathApplyInstruction("GT_S", "grace"),
                new XPathApplyInstruction("GT_A", "rules").setFormatAdaptorPath("doubler").setIdxsPath("rules/id"),
                new XPathApplyInstruction("GT_B", "rules/pre").addColumn("rules/post"),
                new XPathApplyInstruction("GT_F", "rules/enabled"),
                new XPathApplyInstruction("GT_L", "ruleMap") });
        assertEquals(new Long(42), cfg.getTuneable("GT_S").getNewValue());
        // With an index path, each value goes to the slot of its rule's id: rule 2 to slot 2 as
        // 2*10*2 = 40, and rule 0 to slot 0 as 0.
        assertEquals(new Long(40), cfg.getTuneable("GT_A").getNewValue(new int[] { 2 }));
        assertEquals(new Long(0), cfg.getTuneable("GT_A").getNewValue(new int[] { 0 }));
        // Without an index path, rows follow list order and each path is a column: row 2 is rule
        // 1, whose post is 100; row 0 is rule 2, whose pre is 20.
        assertEquals(new Long(100), cfg.getTuneable("GT_B").getNewValue(new int[] { 2, 1 }));
        assertEquals(new Long(20), cfg.getTuneable("GT_B").getNewValue(new int[] { 0, 0 }));
        // Row 0 is rule 2, the disabled one.
        assertEquals(Boolean.FALSE, cfg.getTuneable("GT_F").getNewValue(new int[] { 0 }));
        assertEquals(Boolean.TRUE, cfg.getTuneable("GT_F").getNewValue(new int[] { 1 }));
        LookupTableTuneable lut = (LookupTableTuneable) cfg.getTuneable("GT_L");
        assertEquals(new Long(7), lut.getNewValue(new IPRangeDescriptor(0x0A000000L, 0xFF000000L)));
    }

    @Test
    public void aFailingInstructionStopsTheRunWithItsCause() throws Exception {
        // A path that resolves to no getter fails as an IllegalStateException that names the
        // tunable and keeps NoSuchMethodException as its cause.
        try {
            new ApplyEngine(config()).run(new Context(), new ApplyInstruction[] {
                    new XPathApplyInstruction("GT_S", "noSuchProperty") });
            fail("ran with a path that selects nothing");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("GT_S"));
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
        try {
            // A tunable outside the allowed names fails the same way, with
            // IllegalArgumentException as the cause.
            new ApplyEngine(config()).run(new Context(), new ApplyInstruction[] {
                    new XPathApplyInstruction("GT_NOT_ALLOWED", "grace") });
            fail("wrote a tuneable that is not allowed");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
