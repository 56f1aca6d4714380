package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * ShadowPassword as it is started: its main with a name and a password, on the native library the build makes in
 * target/native (with -Djava.library.path pointing there), checked against this machine's /etc/passwd and
 * /etc/shadow.
 */
public class ShadowPasswordTest {

	/**
	 * The test is skipped if this user already exists, so an existing account is never changed or
	 * removed.
	 */
	private static final String USER = "h4shpwdtest";

	private static String run(String name, String password) throws Exception {
		// The library path is made absolute from the working directory, because the child resolves
		// it on its own.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + new File("target/native").getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), ShadowPassword.class.getName(), name, password)
				.redirectErrorStream(true).start();
		// Output is read to its end before waiting. Exit code 0 is expected for both answers; only
		// the printed text tells them apart.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		p.waitFor(30, TimeUnit.SECONDS);
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	private static int sh(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		p.waitFor(30, TimeUnit.SECONDS);
		return p.exitValue();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// The nanoTime suffix makes a password that differs on every run.
		assertEquals("Not Authenticated.", run("root", "not-the-root-password-" + System.nanoTime()));
		assertEquals("Not Authenticated.", run("no-such-user-h4", "x"));
	}

	/** Only as root: a user made for the test with a known password, removed afterwards. */
	@Test
	public void knownPasswordIsAccepted() throws Exception {
		Assume.assumeTrue("needs root to make a user", "root".equals(System.getProperty("user.name")));
		Assume.assumeTrue("the test user exists already", sh("id", USER) != 0);
		// -M makes no home directory, and the nologin shell keeps the account from being used to
		// log in.
		Assume.assumeTrue("useradd failed", sh("useradd", "-M", "-s", "/usr/sbin/nologin", USER) == 0);
		try {
			assertEquals(0, sh("sh", "-c", "echo '" + USER + ":Kn0wn-pw' | chpasswd"));
			assertEquals("Authenticated.", run(USER, "Kn0wn-pw"));
			assertEquals("Not Authenticated.", run(USER, "Kn0wn-px"));
		} finally {
			// The user is removed even when an assertion fails.
			sh("userdel", USER);
		}
	}
}
