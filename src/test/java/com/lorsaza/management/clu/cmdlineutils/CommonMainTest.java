package com.lorsaza.management.clu.cmdlineutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/** CommonMain's main: the general options every clu command has. */
public class CommonMainTest {

	private static String[] run(String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = CommonMain.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// stdout and stderr are read apart so usage errors can be asserted on stderr; stdout is
		// drained first.
		Process p = new ProcessBuilder(cmd).start();
		String out = read(p.getInputStream()), err = read(p.getErrorStream());
		return new String[] { "" + p.waitFor(), out, err };
	}

	@Test
	public void helpPrintsTheGeneralUsage() throws Exception {
		String[] r = run("--help");
		assertEquals(r[2], "0", r[0]);
		assertTrue(r[1], r[1].startsWith("usage: <command> [options]") && r[1].contains("--host"));
	}

	/** Options without an operation, and two connection options together, are usage errors. */
	@Test
	public void argumentsWithoutOperationAreRejected() throws Exception {
		String[] r = run("--sm");
		assertEquals("1", r[0]);
		assertTrue(r[2], r[2].contains("operation is missing"));
		// --help does not excuse two connection options given together.
		r = run("--sm", "--dc", "--help");
		assertEquals("1", r[0]);
		assertTrue(r[2], r[2].contains("options cannot be used together: [--sm, --dc]"));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toString();
	}
}
