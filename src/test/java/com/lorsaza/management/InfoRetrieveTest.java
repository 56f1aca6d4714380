package com.lorsaza.management;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class InfoRetrieveTest {

    /** main writes the information file test.html into the user's home, system properties included. */
    @Test
    public void mainWritesInformationFile() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        String oldHome = System.getProperty("user.home");
        // main writes into user.home, so it points at the temporary directory until the finally
        // block restores it.
        System.setProperty("user.home", home.getPath());
        try {
            InfoRetrieve.main(new String[0]);
            File f = new File(home, "test.html");
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.startsWith("<pre>"));
            assertTrue(text.contains("System Properties:"));
            assertTrue(text.contains("user.home"));
            assertTrue(text.contains("--- end of info file ---"));
            f.delete();
        } finally {
            System.setProperty("user.home", oldHome);
            // delete only removes an empty directory, so test.html has to be gone first.
            home.delete();
        }
    }
}
