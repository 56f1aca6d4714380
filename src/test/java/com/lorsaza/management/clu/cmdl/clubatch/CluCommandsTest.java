package com.lorsaza.management.clu.cmdl.clubatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.util.CluRegistrationFile;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.NotASubscriberDomainException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.MBeanException;

import org.junit.After;
import org.junit.Test;

/**
 * The clu commands as CluBatch runs them: looked up in the registration file, given their
 * arguments, and run with the session of the batch (here one that no command may use, since these
 * runs need no agent).
 */
public class CluCommandsTest {

	private static final SessionObject NO_AGENT = (SessionObject) Proxy.newProxyInstance(
			SessionObject.class.getClassLoader(), new Class[] { SessionObject.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					throw new UnsupportedOperationException("no agent in this test: " + m.getName());
				}
			});

	private File dir;

	@After
	public void removeDir() {
		if (dir != null)
			delete(dir);
	}

	/** Runs one command line as a batch line and returns {result, stdout, stderr}. */
	private static String[] perform(String command, String... args) {
		return perform(NO_AGENT, command, args);
	}

	private static String[] perform(SessionObject session, String command, String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			int r = CluBatchOperation.performClu(command, args, session, true);
			return new String[] { "" + r, o.toString(), e.toString() };
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	/**
	 * Every registered command prints its usage (naming each option it takes) for --help and rejects
	 * an option it does not have with the usage error.
	 */
	@Test
	public void eachCommandPrintsItsUsageAndRejectsUnknownOptions() throws Exception {
		CluRegistrationFile registry = new CluRegistrationFile();
		String[] names = registry.getCommandNames(false);
		int run = 0;
		for (String name : names) {
			try {
				Class.forName(registry.getCommand(name).getImplementatinClassName());
			} catch (ClassNotFoundException notInBuild) {
				continue;
			}
			String[] help = perform(name, "--help");
			assertEquals(name + help[2], "0", help[0]);
			assertTrue(name + ": " + help[1], help[1].startsWith("usage: " + name + " [options]"));
			// the usage names every option the command takes
			String all = perform(name, "--show-all-options")[1];
			for (String option : all.substring(all.indexOf('[') + 1, all.indexOf(']')).split(", "))
				assertTrue(name + " " + option + ": " + help[1], Arrays.asList(help[1].split("[\\s,]+")).contains(option));

			String[] bad = perform(name, "--no-such-option");
			assertEquals(name, "1", bad[0]);
			assertTrue(name + ": " + bad[2], bad[2].contains("unknown option '--no-such-option'"));
			assertTrue(name + ": " + bad[2], bad[2].contains("use '--help' for more information."));
			run++;
		}
		assertEquals("commands run", names.length, run);
	}

	/** A command's option with a bad value, and a missing companion option, are usage errors too. */
	@Test
	public void badValuesAndMissingCompanionsAreUsageErrors() {
		String[] r = perform("p3clureg", "--register", "--command", "x");
		assertEquals("1", r[0]);
		assertTrue(r[2], r[2].contains("--register option requires --class option"));
		r = perform("p3clureg", "--register", "--unregister", "--command", "x");
		assertTrue(r[2], r[2].contains("options cannot be used together: [--register, --unregister]"));
		r = perform("p3rdr", "--show", "--timeout");
		assertEquals("1", r[0]);
		assertTrue(r[2], r[2].contains("illegal value") && r[2].contains("--timeout"));
	}

	/** p3demo echoes and checks a single address, which needs no agent, and refuses a range. */
	@Test
	public void demoEchoesAndChecksAnAddress() {
		String[] r = perform("p3demo", "--echo", "--address", "127.0.0.1");
		assertEquals(r[2], "0", r[0]);
		assertTrue(r[1], r[1].contains("127.0.0.1"));
		r = perform("p3demo", "--check", "--address", "127.0.0.1");
		assertEquals(r[2], "0", r[0]);
		assertTrue(r[1], r[1].contains("checked the address details:") && r[1].contains("address:   127.0.0.1"));
		r = perform("p3demo", "--echo", "--address", "10.0.0.0/8");
		assertEquals("1", r[0]);
		assertTrue(r[2], r[2].contains("the address should not contain a range"));
	}

	/** p3rdrdhcpv6 runs its regular expression and reduction rule tests, which need no agent. */
	@Test
	public void rdrDhcpV6TestsARegularExpressionAndAReductionRule() {
		String[] r = perform("p3rdrdhcpv6", "--test-reg-exp", "--reg-exp", "ab(c+)");
		assertEquals(r[2], "0", r[0]);
		assertTrue(r[1], r[1].contains("'ab(c+)' is a valid regular expression pattern"));
		r = perform("p3rdrdhcpv6", "--test-reduction-rule", "--reg-exp", "(a+)b", "--input", "aaab");
		assertEquals(r[2], "0", r[0]);
		assertTrue(r[1], r[1].contains("String to reduce: 'aaab'; Reduction result: 'aaa'"));
	}

	/** A batch file whose lines end in '\n' and in "\r\n" runs each line as its own command. */
	@Test
	public void batchRunsEachLineOfAFileWithMixedLineEnds() throws Exception {
		dir = Files.createTempDirectory("clubatch").toFile();
		File batch = new File(dir, "batch.txt");
		Files.write(batch.toPath(), "p3demo --echo --address 10.1.1.1\np3demo --echo --address 10.2.2.2\r\n".getBytes("UTF-8"));
		CluBatchOperation op = new CluBatchOperation(batch, false, false);
		PrintStream out = System.out;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		try {
			op.run(NO_AGENT);
		} finally {
			System.setOut(out);
		}
		assertEquals(o.toString(), 3000, op.getResult());
		assertTrue(o.toString(), o.toString().contains("10.1.1.1") && o.toString().contains("10.2.2.2"));
		assertEquals(2, op.getLinesPerformed());
	}

	/** A batch file that exists but cannot be read (here a directory) fails the batch, not runs no command. */
	@Test
	public void batchFailsOnAFileItCannotRead() throws Exception {
		dir = Files.createTempDirectory("clubatch").toFile();
		CluBatchOperation op = new CluBatchOperation(dir, false, false);
		op.safeRun(NO_AGENT);
		assertEquals(op.getResultString(), 3001, op.getResult());
		assertTrue(op.getResultString(), op.getResultString().startsWith("Cannot read the batch file: "));
	}

	/** p3domains on an agent that answers "not a subscriber domain" fails, naming the domain. */
	@Test
	public void domainsReportsANotSubscriberDomainAsAFailure() {
		SessionObject agent = (SessionObject) Proxy.newProxyInstance(
				SessionObject.class.getClassLoader(), new Class[] { SessionObject.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
						throw new MBeanException(new NotASubscriberDomainException("not a subscriber domain", "isp"));
					}
				});
		String[] r = perform(agent, "p3domains", "--show", "--domain", "isp");
		assertEquals(r[1] + r[2], "1", r[0]);
		assertTrue(r[1], r[1].contains("domain 'isp' is not a subscriber domain"));
	}

	/**
	 * p3clureg registers a command in the user's registration file with its script; clu then runs
	 * it by that name, and after unregistering it clu refuses the name.
	 */
	@Test
	public void p3cluregRegistersAndUnregistersCommands() throws Exception {
		dir = Files.createTempDirectory("clureg").toFile();
		File bin = new File(dir, "bin");
		bin.mkdirs();
		copy(CluBatch.class.getResourceAsStream("/com/lorsaza/management/clu/bin/sample.sh"), new File(bin, "sample.sh"));

		String[] r = clu("p3clureg", "--register", "--command", "p3hello", "--class",
				"com.lorsaza.management.clu.cmdl.p3rdr.P3Rdr");
		assertEquals(r[1], "0", r[0]);
		String script = new String(Files.readAllBytes(new File(bin, "p3hello").toPath()), "UTF-8");
		assertTrue(script, script.contains("CLU_CMDL=p3hello"));
		String reg = new String(Files.readAllBytes(new File(dir, ".p-cube/clureg.ini").toPath()), "UTF-8");
		assertTrue(reg, reg.contains("[p3hello]") && reg.contains("class=com.lorsaza.management.clu.cmdl.p3rdr.P3Rdr"));

		r = clu("p3hello", "--help");
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].startsWith("usage: p3rdr [options]"));

		r = clu("p3clureg", "--unregister", "--command", "p3hello");
		assertEquals(r[1], "0", r[0]);
		assertTrue(!new File(bin, "p3hello").exists());
		r = clu("p3hello", "--help");
		assertEquals("1", r[0]);
		assertTrue(r[1], r[1].contains("ERROR - unsupported command line 'p3hello'"));
	}

	/** Runs the clu program with the home and clu home in the test's directory. */
	private String[] clu(String... args) throws Exception {
		String[] cmd = new String[6 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-Duser.home=" + dir;
		cmd[2] = "-Dlorsaza.clu.home=" + dir;
		cmd[3] = "-cp";
		cmd[4] = System.getProperty("java.class.path");
		cmd[5] = "clu";
		System.arraycopy(args, 0, cmd, 6, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(p.getInputStream(), out);
		return new String[] { "" + p.waitFor(), out.toString() };
	}

	private static void copy(InputStream in, File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		copy(in, out);
		out.close();
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws Exception {
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
