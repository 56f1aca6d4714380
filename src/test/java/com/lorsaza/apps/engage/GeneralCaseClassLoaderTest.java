package com.lorsaza.apps.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

public class GeneralCaseClassLoaderTest {

	/**
	 * A class the jar holds comes from the jar even when the parent has one of the same name; a
	 * class it does not hold comes from the parent; a class neither has is not found.
	 */
	@Test
	public void jarClassesWinOverTheParentsAndTheRestComeFromTheParent() throws Exception {
		// The temp directory holds the source, the compiled class and the jar, and all of it is
		// deleted in finally.
		File dir = Files.createTempDirectory("gccl").toFile();
		File jar = new File(dir, "upgrade.jar");
		try {
			// the jar's EngageVersion stands for a class the application has too
			File src = new File(dir, "com/lorsaza/apps/engage/EngageVersion.java");
			src.getParentFile().mkdirs();
			Files.write(src.toPath(), ("package com.lorsaza.apps.engage;\n"
					+ "public class EngageVersion { public String toString() { return \"from jar\"; } }\n").getBytes("UTF-8"));
			// getSystemJavaCompiler gives null without a JDK, so this test needs one to run. A
			// return of 0 means the source compiled.
			JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
			assertEquals(0, javac.run(null, null, null, "-d", dir.getPath(), src.getPath()));
			JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
			// The entry name must be the class's package path for the loader to find it by its
			// binary name.
			out.putNextEntry(new JarEntry("com/lorsaza/apps/engage/EngageVersion.class"));
			out.write(Files.readAllBytes(new File(dir, "com/lorsaza/apps/engage/EngageVersion.class").toPath()));
			out.closeEntry();
			out.close();

			GeneralCaseClassLoader loader = new GeneralCaseClassLoader(jar.getAbsolutePath(),
					getClass().getClassLoader());
			Class fromJar = loader.loadClass("com.lorsaza.apps.engage.EngageVersion");
			// The loader defines the class itself rather than taking the parent's class of the
			// same name.
			assertSame(loader, fromJar.getClassLoader());
			assertEquals("from jar", fromJar.newInstance().toString());
			// A class missing from the jar resolves to the very Class object the test's own loader
			// has.
			assertSame(InvalidEMSDeviceException.class, loader.loadClass(InvalidEMSDeviceException.class.getName()));
			try {
				loader.loadClass("com.lorsaza.dpi.NoSuchUpgradeApi");
				fail("loaded a class neither the jar nor the parent has");
			} catch (ClassNotFoundException e) {
				// expected
			}
			loader.close();
		} finally {
			// This covers upgrade.jar, the .java file and the compiled class under com/.
			for (File f : dir.listFiles()) {
				deleteTree(f);
			}
			dir.delete();
		}
	}

	private static void deleteTree(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
