/*
 * Encrypts a users configuration to a temporary file with one key and decrypts it with the same
 * key, checking that a property survives. It then decrypts the file with a different key and
 * expects a RuntimeException whose message names the file, rather than an empty configuration.
 */
package com.lorsaza.management.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class EncryptedConfFileTest {

    /** A users file written with one key and read with another is refused, not read as an empty one. */
    @Test
    public void aFileReadWithTheWrongKeyIsRefused() throws Exception {
        File f = File.createTempFile("users", ".usr");
        try {
            byte[] key = new byte[32];
            EncryptedConfFile written = new EncryptedConfFile();
            written.encFile.addSection("alice");
            written.encFile.setProperty("alice", "password", "secret");
            // The section and property are set on encFile before encrypt writes the file.
            written.encrypt(f.getPath(), key);
            EncryptedConfFile read = new EncryptedConfFile();
            read.decrypt(f.getPath(), key);
            assertEquals("secret", read.encFile.getProperty("alice", "password"));

            byte[] wrongKey = new byte[32];
            // The second key has the same 32-byte length, with every byte set to 7.
            Arrays.fill(wrongKey, (byte) 7);
            try {
                new EncryptedConfFile().decrypt(f.getPath(), wrongKey);
                fail("read with the wrong key");
            } catch (RuntimeException e) {
                assertEquals("Could not read encrypted configuration file: " + f.getPath(), e.getMessage());
            }
        } finally {
            // The temporary file is removed whether the checks pass or fail.
            f.delete();
        }
    }
}
