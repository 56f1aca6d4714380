package com.lorsaza.management.radiusproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigFileTest {

    /** Values stored through the typed addKey overloads read back through the typed getters. */
    @Test
    public void typedValuesReadBack() {
        ConfigFile cfg = new ConfigFile();
        cfg.addKey("Radius", "enabled", true);
        cfg.addKey("Radius", "port", 1812);
        assertTrue(cfg.getBooleanParam("Radius", "enabled", false));
        assertEquals(1812, cfg.getIntParam("Radius", "port", 0));
    }
}
