package com.lorsaza.apps.engage;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from one JAR file before asking its parent. A class the JAR holds always comes
 * from the JAR, even when the parent has one of the same name; any other class (the application's
 * shared types such as UpgradeApiInterface, and the platform's) resolves through the parent.
 */
public class GeneralCaseClassLoader extends URLClassLoader {

	public GeneralCaseClassLoader(String jarPath, ClassLoader parent) {
		super(new URL[] { toUrl(jarPath) }, parent);
	}

	private static URL toUrl(String jarPath) {
		try {
			return new File(jarPath).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("bad jar path: " + jarPath, e);
		}
	}

	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// One lock per class name keeps two threads from defining the same class twice, which the
		// JVM rejects.
		synchronized (getClassLoadingLock(name)) {
			// A class this loader already defined is returned again.
			Class<?> c = findLoadedClass(name);
			// Only the bootstrap loader may define java.* classes, so these always go to the
			// parent.
			if (c == null && !name.startsWith("java.")) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					// not in the jar: the parent's copy is used
				}
			}
			if (c == null) {
				// The parent also handles resolution for classes it supplies.
				return super.loadClass(name, resolve);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}
}
