package com.lorsaza.apps.common.cmdlineutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.agent.AgentProcess;

import org.junit.After;
import org.junit.Test;

/** The bare command line tool from its start, on its shipped commonapp.properties. */
public class CommonMainTest {

    private AgentProcess dir;

    @After
    public void cleanUp() throws Exception {
        dir.cleanUp();
    }

    @Test
    public void answersHelpVersionAndUnknownOptions() throws Exception {
        dir = new AgentProcess();
        String main = CommonMain.class.getName();
        // The help and version texts are the placeholders from the shipped commonapp.properties.
        assertTrue(dir.run(0, main, "--help").contains("no help available"));
        assertTrue(dir.run(0, main, "--version").contains("commonapp no version info available"));
        String out = dir.run(1, main, "--bogus");
        // The output names the unknown option in quotes.
        assertTrue(out, out.contains("unknown option '--bogus'"));
    }
}
