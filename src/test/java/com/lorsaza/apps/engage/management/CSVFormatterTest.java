package com.lorsaza.apps.engage.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class CSVFormatterTest {

	/** Runs CSVFormatter's main, which reads test1.csv from its working directory and writes it back as CSV. */
	@Test
	public void mainWritesTheParsedTableBack() throws Exception {
		File dir = Files.createTempDirectory("csvformatter").toFile();
		File csv = new File(dir, "test1.csv");
		FileOutputStream out = new FileOutputStream(csv);
		out.write(("name,address,note\n"
				+ "\"web, main\",10.1.1.0/24,a=b\n"
				+ "v6,2001:db8:0:0:0:0:0:1/64,x:y\n").getBytes("ISO-8859-1"));
		out.close();
		try {
			// The main runs in its own JVM because it reads test1.csv from the working directory,
			// and only a child process can be given one.
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"), CSVFormatter.class.getName())
					.directory(dir).start();
			// All output is read before waitFor, so a full pipe cannot block the child.
			String printed = read(p.getInputStream());
			assertEquals(printed, 0, p.waitFor());
			assertTrue(printed, printed.startsWith("#Table: "));
			assertTrue(printed, printed.contains("\nname,address,note\n"));
			// The field with a comma stays quoted, and '=' and ':' come out escaped with a
			// backslash.
			assertTrue(printed, printed.contains("\n\"web, main\",10.1.1.0/24,a\\=b\n"));
			assertTrue(printed, printed.contains("\nv6,2001:db8:0:0:0:0:0:1/64,x\\:y\n"));
		} finally {
			csv.delete();
			dir.delete();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toString("ISO-8859-1");
	}
}
