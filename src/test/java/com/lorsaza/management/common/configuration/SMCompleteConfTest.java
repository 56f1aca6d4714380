package com.lorsaza.management.common.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import com.lorsaza.management.common.CompleteConfFile;

public class SMCompleteConfTest {

    /**
     * Writes the text with the platform default charset. The caller deletes the file.
     */
    private static File file(String text) throws Exception {
        File f = File.createTempFile("smconf", ".cfg");
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** A configuration file overrides the values it names and adds its new sections; the rest stays. */
    @Test
    public void overrideFromAFileMergesSections() throws Exception {
        SMCompleteConf cfg = new SMCompleteConf();
        cfg.addSection("SM General");
        cfg.setProperty("SM General", "log_all", false);
        cfg.setProperty("SM General", "timeout", 30);
        // The file changes log_all in a section that already exists and brings a new section with
        // one property.* key and one plain key.
        File f = file("[SM General]\nlog_all = yes\n[Domain.subscribers]\nproperty.package = 4\nlimit = 2\n");
        try {
            CompleteConfiguration res = cfg.override(f.getAbsolutePath());
            // override changes and returns this same object, not a copy.
            assertTrue(res == cfg);
        } finally {
            // Deleted in finally, so the temporary file goes even when override throws.
            f.delete();
        }
        assertTrue(cfg.getBooleanParam("SM General", "log_all", false));
        assertEquals(30, cfg.getIntParam("SM General", "timeout", 0));
        assertEquals("4", cfg.getProperty("Domain.subscribers", "property.package"));

        // The properties filter lets through property.package but not limit.
        CompleteConfFile.Property[] props = cfg.getProperties(SMCompleteConf.getPropertiesFilter());
        assertEquals(1, props.length);
        assertEquals("property.package", props[0].getName());
        // Only Domain.subscribers counts as a domain section; "SM General" does not.
        assertEquals(1, cfg.getSections(SMCompleteConf.getDomainsFilter()).length);
    }

    /** Only sections that exist already take values from the other configuration. */
    @Test
    public void overrideExistingSectionsSkipsNewOnes() throws Exception {
        SMCompleteConf cfg = new SMCompleteConf();
        cfg.addSection("A");
        cfg.setProperty("A", "x", "1");
        SMCompleteConf other = new SMCompleteConf();
        other.addSection("A");
        other.setProperty("A", "x", "2");
        other.addSection("B");
        other.setProperty("B", "y", "3");
        cfg.overrideExistingSections(other);
        assertEquals("2", cfg.getProperty("A", "x"));
        // B exists only in the other configuration, so it is not added here, not even as an empty
        // section.
        assertNull(cfg.getSection1("B"));
        assertFalse(cfg.toPrintableString().indexOf("[B]") >= 0);
    }

    /** Values are checked by type, from a configuration, listing only the failures. */
    @Test
    public void validatorsCheckTypesOfConfiguredValues() throws Exception {
        SMCompleteConf cfg = new SMCompleteConf();
        cfg.addSection("S");
        // 70000 is above the 65535 limit of a port, and "maybe" is no boolean; only the IP passes,
        // so two errors come back.
        cfg.setProperty("S", "port", "70000");
        cfg.setProperty("S", "flag", "maybe");
        cfg.setProperty("S", "ip", "10.0.0.1");
        String[] errors = ConfigurationUtil.validate("S", new String[] { "port", "flag", "ip" }, (CompleteConfiguration) cfg,
                new int[] { ConfigurationUtil.TYPE_PORT, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_IP });
        assertEquals(2, errors.length);
        // Errors follow the order of the names passed in, so the port error is first.
        assertEquals("Invalid value '70000' for 'port' in section [S], expected 0..65535", errors[0]);
        assertEquals(ConfigurationUtil.SUCCESS, ConfigurationUtil.validate("S", "port", "8080", ConfigurationUtil.TYPE_PORT));
        // With the trailing flag true, a null IP is reported as an error.
        assertFalse(ConfigurationUtil.SUCCESS.equals(ConfigurationUtil.validate("S", "ip", null, ConfigurationUtil.TYPE_IP, true)));
    }
}
