package com.lorsaza.apps.engage.policy.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The anti-spam mains write and read their policy files as "c:\mypqb.pqb" and "c:\spam.pqb",
 * names that stand in the working directory here; each runs in its own JVM in a temp directory.
 */
public class AntiSpamMainsTest {

	private File dir;

	@Before
	public void createDir() throws Exception {
		dir = Files.createTempDirectory("antispam").toFile();
	}

	@After
	public void deleteDir() {
		// The mains write plain files into the directory, so deleting one level is enough.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/** Per-package actions and detection set on a new package survive the export and the reload; an older file reads back the same. */
	@Test
	public void configurationSurvivesSaveAndIsReadFromAnOlderFile() throws Exception {
		String printed = runMain(AntiSpamConfigurationTest.class);
		// The marker must not be at the start, so that the first run's output comes before it and
		// only the reload's output is checked.
		int reloaded = printed.indexOf("new policy");
		assertTrue(printed, reloaded > 0);
		String after = printed.substring(reloaded);
		assertTrue(printed, after.contains("Service to monitor spam 1"));
		assertTrue(printed, after.contains("spam forward to vas server action 2"));
		assertTrue(printed, after.contains("is spam send rdr action false"));
		assertTrue(printed, after.contains("spam detection interval in sec 2\nspam detection session 200"));

		// The rename hands the first run's file to the old-pqb main under the name it reads.
		assertTrue(new File(dir, "c:\\mypqb.pqb").renameTo(new File(dir, "c:\\spam.pqb")));
		printed = runMain(AntiSpamOldPqbTest.class);
		assertTrue(printed, printed.contains("Service to monitor spam 1"));
		assertTrue(printed, printed.contains("The Package Index is: 1 TestPackage"));
		assertTrue(printed, printed.contains("spam detection interval in sec 2\nspam detection session 200"));
	}

	/** Each old-API spam detection setter reads back what it set. */
	@Test
	public void oldApiSettersReadBack() throws Exception {
		String printed = runMain(AntiSpamOldApiTest.class);
		assertTrue(printed, printed.contains("12 spam service is"));
		assertFalse(printed, printed.contains("we have a bug"));
		assertTrue(new File(dir, "c:\\mypqb.pqb").length() > 0);
	}

	private String runMain(Class main) throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), main.getName())
				.directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		// All output is read before waitFor, so a full pipe cannot block the child.
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		assertEquals(b.toString(), 0, p.waitFor());
		String printed = b.toString("ISO-8859-1");
		// Printing an exception fails the test even when the JVM still exits with status 0.
		assertFalse(printed, printed.contains("Exception"));
		return printed;
	}
}
