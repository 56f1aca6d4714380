package com.lorsaza.management.api.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ValidateModulePackage and ValidateInstallPackage mains on packages built here: an install
 * package (.pqi) holds a device package (.pd0), which holds a module package (.pm0) whose
 * performer JAR holds the performer class.
 */
public class ValidatePackageTest {

	private File dir;
	private File tmp;

	@Before
	public void makeDirs() throws Exception {
		dir = Files.createTempDirectory("pkgvalid").toFile();
		tmp = new File(dir, "tmp");
		tmp.mkdir();
	}

	@After
	public void removeDirs() {
		delete(dir);
	}

	/**
	 * The performer jar holds one class entry named after the argument. module.pro always names
	 * com.x.Per, so any other name gives a module without its performer class.
	 */
	private File module(String performerClassInJar) throws Exception {
		// The class file is four zero bytes. The module still validates, so only the entry's
		// presence counts.
		byte[] perf = zip(new String[] { performerClassInJar.replace('.', '/') + ".class" }, new byte[][] { new byte[4] });
		// Always written as m1.pm0, so each call overwrites the previous module.
		return write("m1.pm0", zip(new String[] { "module.pro", "user.pro", "perf.jar" }, new byte[][] {
				"performerJarName=perf.jar\nperformerClassName=com.x.Per\n".getBytes(), new byte[0], perf }));
	}

	@Test
	public void moduleWithItsPerformerClassIsValid() throws Exception {
		String[] r = run(ValidateModulePackage.class, module("com.x.Per").getPath(), tmp.getPath());
		// r[0] is the exit status as text; r[1] is the combined output, shown if the assertion
		// fails.
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].contains("Package validated and found properly structured"));
	}

	@Test
	public void moduleWithoutItsPerformerClassIsRejected() throws Exception {
		String[] r = run(ValidateModulePackage.class, module("com.x.Other").getPath(), tmp.getPath());
		assertEquals("1", r[0]);
		assertTrue(r[1], r[1].contains("Class file com.x.Per not found in module"));
	}

	@Test
	public void installPackageIsValidatedDownToItsModules() throws Exception {
		byte[] lib = zip(new String[] { "com/x/Lib.class" }, new byte[][] { new byte[4] });
		// The device package embeds the module bytes. lib.jar is given the same bytes at both the
		// device and the install level.
		byte[] device = zip(new String[] { "device.pro", "m1.pm0", "lib.jar" }, new byte[][] {
				"moduleNames=m1.pm0\nlibraryJarName=lib.jar\ndeviceType=SE1000\n".getBytes(),
				Files.readAllBytes(module("com.x.Per").toPath()), lib });
		byte[] val = zip(new String[] { "com/x/Val.class" }, new byte[][] { new byte[4] });
		File pqi = write("p1.pqi", zip(new String[] { "package.pro", "d1.pd0", "lib.jar", "val.jar" }, new byte[][] {
				("devicePackageNames=d1.pd0\nlibraryJarName=lib.jar\nvalidatorJarName=val.jar\n"
						+ "validatorClassName=com.x.Val\n").getBytes(), device, lib, val }));
		String[] r = run(ValidateInstallPackage.class, pqi.getPath(), tmp.getPath());
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].contains("Package validated and found properly structured"));

		// A path that does not exist exits with status 1.
		r = run(ValidateInstallPackage.class, new File(dir, "none.pqi").getPath(), tmp.getPath());
		assertEquals("1", r[0]);
		assertTrue(r[1], r[1].contains("not found"));
	}

	private File write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static byte[] zip(String[] names, byte[][] data) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		for (int i = 0; i < names.length; i++) {
			z.putNextEntry(new ZipEntry(names[i]));
			z.write(data[i]);
			z.closeEntry();
		}
		z.close();
		return b.toByteArray();
	}

	/**
	 * Runs the main in its own JVM with this classpath, so its exit status can be read and stderr
	 * is merged into the output.
	 */
	private static String[] run(Class<?> main, String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = main.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return new String[] { "" + p.waitFor(), out.toString() };
	}

	/**
	 * Recursive, because validation may leave nested directories under tmp.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
