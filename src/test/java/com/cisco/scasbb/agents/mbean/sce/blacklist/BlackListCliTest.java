package com.cisco.scasbb.agents.mbean.sce.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.apps.framework.utils.UrlParser;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The URL database (blacklist lookup table) loaded from files made here by the "sce-url-database import
 * cleartext-file" command typed on the device's command line and run by the SE agent; a bad file is refused.
 */
public class BlackListCliTest {

    private static final String BLACKLIST = "GT_LUT_HTTP_PROTECTED_URL_BlackList";

    /**
     * One agent serves every test of the class, so the tables keep entries across tests; each test
     * uses URLs of its own so that a null lookup cannot meet another test's entry.
     */
    private static SeAgent agent;
    private static SessionObject session;

    @BeforeClass
    public static void startAgent() throws Exception {
        agent = new SeAgent("engage");
        session = agent.login();
        // flavor 7 is a URL flavor of the application
        SeAgent.function(session, "LUT_overwriteCfg", new String[] { "slot", "lutName", "key", "value" },
                new Object[] { new Long(0), "GT_LUT_HTTP_FlavorID", "k1", "7" });
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        if (session != null) {
            session.logout();
        }
        agent.stop();
    }

    /** Writes the file in the directory of the CLI session (the SE root) and imports it; returns what the command wrote. */
    private static String importFile(String name, String content, String flavor) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(agent.root, name));
        // One byte per character, as the file is read back as plain text.
        out.write(content.getBytes("ISO-8859-1"));
        out.close();
        String line = "sce-url-database import cleartext-file " + name + (flavor == null ? "" : " flavor-id " + flavor);
        // Element 2 belongs to the third command given, the import line; it is empty when the
        // import succeeds.
        return agent.cli("configure", "interface LineCard 0", line)[2];
    }

    private static String lookup(String url) throws Exception {
        Arguments a = SeAgent.function(session, "LUT_getKeyValueCfg", new String[] { "slot", "lutName", "key" },
                new Object[] { new Long(0), BLACKLIST, UrlParser.getLutKeyFromUrl(url) });
        // Null when the key is absent, so a test can tell a refused URL from a stored one.
        return a.getAsBoolean("exists").booleanValue() ? a.getAsString("result") : null;
    }

    @Test
    public void importsAFileOfFlavoredUrlsAndRefusesABadOne() throws Exception {
        // Each line is a flavor id, a tab and a URL, with or without a scheme.
        assertEquals("", importFile("urls.txt", "7\twww.example.com/bad\n7\thttp://other.example.org/x\n", null));
        assertEquals("7", lookup("www.example.com/bad"));
        assertEquals("7", lookup("http://other.example.org/x"));

        // Both lines are bad, so the whole file is refused and neither URL reaches the table.
        String feedback = importFile("bad.txt", "9\twww.a.com\nwww.b.com\n", null);
        assertTrue(feedback, feedback.contains("Line 1 flavor id 9 belongs to wrong type"));
        assertTrue(feedback, feedback.contains("Line 2 can not be parsed"));
        assertTrue(feedback, feedback.contains("Operation aborted."));
        assertEquals(null, lookup("www.a.com"));
    }

    @Test
    public void anAbortedImportKeepsTheEntriesOfThePreviousOne() throws Exception {
        assertEquals("", importFile("kept.txt", "7\twww.kept.example.com\n", null));
        assertEquals("7", lookup("www.kept.example.com"));

        // The first line is good, but the abort drops it too, while the entries of the earlier
        // import stay.
        String feedback = importFile("broken.txt", "7\twww.lost.example.com\nwww.b.com\n", null);
        assertTrue(feedback, feedback.contains("Operation aborted."));
        assertEquals("7", lookup("www.kept.example.com"));
        assertEquals(null, lookup("www.lost.example.com"));
    }

    @Test
    public void aFlavorGivenOnTheCommandLineMustBeAUrlFlavor() throws Exception {
        // With a flavor on the command line, each line holds a URL alone.
        String feedback = importFile("plain.txt", "www.c.com\n", "8");
        assertTrue(feedback, feedback.contains("Supplied flavor id 8 belongs to wrong type or not defined."));
        assertEquals(null, lookup("www.c.com"));
        assertEquals("", importFile("plain.txt", "www.c.com\n", "7"));
        assertEquals("7", lookup("www.c.com"));
    }
}
