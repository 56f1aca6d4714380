package com.lorsaza.management.smm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SmmExternalConfig: its main writes the SM external configuration with the default values, and
 * the getters read a file back, falling back to the caller's default where a value is absent.
 */
public class SmmExternalConfigTest {

    private File dir;

    @Before
    public void makeDir() throws Exception {
        dir = Files.createTempDirectory("smmextcfg").toFile();
    }

    @After
    public void removeDir() {
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    @Test
    public void mainWritesTheDefaultConfiguration() throws Exception {
        File file = new File(dir, "p3sm.cfg");
        SmmExternalConfig.main(new String[] {file.getPath()});

        SmmExternalConfig conf = new SmmExternalConfig(file.getPath());
        conf.loadFile();
        assertFalse(conf.saveSubscriberState(true));
        assertFalse(conf.isPullModeOn(true));
        assertFalse(conf.isStaticSubscriberModeOn(true));
        assertEquals(600, conf.legSmLinkFailTimeout(1));
        assertFalse(conf.legSmLinkFailClearAllMappings(true));
        assertEquals(600, conf.seSmLinkFailTimeout(1));
        assertTrue(conf.isAutoResyncSeModeOn(false));
    }

    @Test
    public void readsGivenValuesAndDefaultsForMissingOnes() throws Exception {
        File file = new File(dir, "p3sm.cfg");
        FileWriter w = new FileWriter(file);
        w.write("[General]\nIntroduction_mode = PULL\n\n[Auto Logout]\nGrace_period = 30\n\n"
                + "[Domain Aliases]\nsubscribers = d1,d2\n");
        w.close();

        SmmExternalConfig conf = new SmmExternalConfig(file.getPath());
        conf.loadFile();
        assertTrue(conf.isPullModeOn(false));
        assertEquals(30, conf.getGracePeriod(5));
        assertEquals(7, conf.getExpirationInterval(7));
        assertEquals(120, conf.seSmLinkFailTimeout(120));
        assertEquals("d1,d2", conf.getDomainAliases().getProperty("subscribers"));
    }
}
