package com.lorsaza.management.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilitiesTest {

    private static void write(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        // Text is written and read with the platform default charset, so the two always match.
        out.write(text.getBytes());
        out.close();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** safeRename replaces the file in its own folder and leaves other files alone, also in a folder with a dot. */
    @Test
    public void safeRenameInADottedFolderKeepsOtherFiles() throws Exception {
        File root = Files.createTempDirectory("fu").toFile();
        File dir = new File(root, "conf.d");
        assertTrue(dir.mkdir());
        // conf.tmp sits beside conf.d: it is the folder name up to its dot, plus ".tmp".
        // safeRename must leave it alone.
        File other = new File(root, "conf.tmp");
        write(other, "other");
        File dest = new File(dir, "state");
        write(dest, "old");
        File src = new File(dir, "new");
        write(src, "new");

        // The rename reports success, dest holds the new text, and src is gone.
        assertTrue(FileUtilities.safeRename(src, dest));
        assertEquals("new", read(dest));
        assertFalse(src.exists());
        assertTrue("unrelated file was deleted", other.exists());
        assertEquals("other", read(other));
    }
}
