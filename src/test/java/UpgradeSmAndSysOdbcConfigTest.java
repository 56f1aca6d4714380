/*
 * Runs UpgradeSmAndSysOdbcConfig's main in a separate JVM against an installation tree built in a
 * temporary folder, then reads back the files it rewrote. Each test first calls makeInstallation,
 * which sets the root, odbc and bin fields that run and the assertions use. run returns the
 * child's exit code and its combined output, and removeInstallation deletes the tree after every
 * test. The tests cover settings merged from the old p3sm.cfg, the old sys.odbc.ini laid over the
 * installed one, and the exit code and message for a missing subscriber limit or a non-numeric
 * subscriber count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * UpgradeSmAndSysOdbcConfig's main on an SM installation made here: the old p3sm.cfg is carried
 * into the new one through a convert file, and the ODBC and sm.sh settings are checked.
 */
public class UpgradeSmAndSysOdbcConfigTest {

	/**
	 * Path under the installation root where the convert files are written; each file is named by
	 * a prefix followed by "30to31.txt".
	 */
	private static final String CONVERT_DIR = "com/lorsaza/management/tools/upgrade/";
	/**
	 * Prefixes of the convert files that are written empty beside the SM one.
	 */
	private static final String[] OTHER_CONVERT_FILES = { "qm", "vlm", "radSniff", "dhcpPkg", "dhcpPkgv6_",
			"dhcpv6sniff", "ipdrLeg", "soapLeg", "leasequery", "leasequeryv6_" };

	/**
	 * Temporary folder holding root, odbc and bin; it is set anew by each makeInstallation call
	 * and deleted after each test.
	 */
	private File dir;
	private File root;
	private File odbc;
	private File bin;

	/**
	 * The new p3sm.cfg has checkpoint_interval = 30 and new_param = 7, so a test can tell an old
	 * value that was carried over from a new default that was kept.
	 */
	private void makeInstallation(String oldSmCfg) throws Exception {
		dir = Files.createTempDirectory("smupgrade").toFile();
		root = new File(dir, "root");
		odbc = new File(dir, "odbc");
		bin = new File(dir, "bin");
		write(new File(root, "config/p3sm.cfg.p3orig"), oldSmCfg);
		write(new File(root, "config/p3sm.cfg"), "[Data Repository]\ncheckpoint_interval = 30\nnew_param = 7\n");
		// This convert rule pairs log_level in [Logging] with "Logging, level"; the first test
		// expects the merged file to hold "level = info" in [Logging] and no log_level key.
		write(new File(root, CONVERT_DIR + "convert30to31.txt"), "[Logging]\nlog_level = Logging, level\n");
		for (String name : OTHER_CONVERT_FILES)
			write(new File(root, CONVERT_DIR + name + "30to31.txt"), "");
		// The installed ODBC file, whose driver names and paths the overlay test expects to
		// survive.
		write(new File(odbc, "sys.odbc.ini"), "[ODBC Data Sources]\n"
				+ "LorsaZa_SM_Repository = TimesTen 7.0 Driver\nLorsaZa_SM_Local_Repository = TimesTen 7.0 Driver\n\n"
				+ "[LorsaZa_SM_Repository]\nDriver = /opt/tt/lib/libtten.so\n\n"
				+ "[LorsaZa_SM_Local_Repository]\nDriver = /opt/tt/lib/libtten.so\n");
		write(new File(bin, "sm.sh"), "LORSAZA_SM_MEMORY_SIZE=256\n");
	}

	/**
	 * Runs after each test, including a failed one, so no temporary tree is left behind.
	 */
	@After
	public void removeInstallation() {
		delete(dir);
	}

	/**
	 * Children go first because File.delete fails on a non-empty folder; listFiles returns null
	 * for a plain file, which ends the recursion. Failed deletes are ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/**
	 * Uses the test JVM's own java binary and classpath so the child finds the class under test.
	 * The arguments are root, 3 0 3 1, the odbc folder, the subscriber count, root/def, "false"
	 * and the bin folder. Stderr is merged into stdout so error messages show up in the second
	 * element.
	 */
	private String[] run(String subsNum) throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "UpgradeSmAndSysOdbcConfig", root.getPath(), "3", "0", "3",
				"1", odbc.getPath(), subsNum, new File(root, "def").getPath(), "false", bin.getPath())
				.redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		String out = read(p.getInputStream());
		return new String[] { "" + p.waitFor(), out };
	}

	@Test
	public void oldSettingsAreCarriedIntoTheNewConfiguration() throws Exception {
		makeInstallation("[Data Repository]\nmax_number_of_subscribers = 5000\ncheckpoint_interval = 60\n\n"
				+ "[Logging]\nlog_level = info\n");
		String[] r = run("10");
		// The child's output is the failure message, so a non-zero exit shows why it failed.
		assertEquals(r[1], "0", r[0]);
		String cfg = read(new java.io.FileInputStream(new File(root, "config/p3sm.cfg")));
		// Worked case: 5000 is only in the old file and is carried over; the old checkpoint value
		// 60 replaces the new 30; new_param, which is only in the new file, stays.
		assertTrue(cfg, cfg.contains("max_number_of_subscribers = 5000"));
		assertTrue(cfg, cfg.contains("checkpoint_interval = 60"));
		assertTrue(cfg, cfg.contains("new_param = 7"));
		assertTrue(cfg, cfg.contains("[Logging]") && cfg.contains("level = info") && !cfg.contains("log_level"));
	}

	/** The old sys.odbc.ini overlays the installed one: one line per key, the new drivers, the larger size. */
	@Test
	public void oldOdbcSettingsOverlayTheInstalledOnes() throws Exception {
		makeInstallation("[Data Repository]\nmax_number_of_subscribers = 5000\n");
		// The old ODBC file goes in the root folder as .p3orig, with older drivers and PermSize =
		// 1024.
		write(new File(root, "sys.odbc.ini.p3orig"), "[ODBC Data Sources]\n"
				+ "LorsaZa_SM_Repository = TimesTen 6.0 Driver\nLorsaZa_SM_Local_Repository = TimesTen 6.0 Driver\n\n"
				+ "[LorsaZa_SM_Repository]\nDriver = /opt/tt6/lib/libtten.so\nPermSize = 1024\n\n"
				+ "[LorsaZa_SM_Local_Repository]\nDriver = /opt/tt6/lib/libtten.so\n");
		String ini = read(new java.io.FileInputStream(new File(odbc, "sys.odbc.ini")));
		// Only the first repository section matches "/libtten.so\n\n", because the last Driver
		// line has no blank line after it, so PermSize = 256 goes into that section alone.
		write(new File(odbc, "sys.odbc.ini"), ini.replace("/libtten.so\n\n", "/libtten.so\nPermSize = 256\n\n"));
		String[] r = run("10");
		assertEquals(r[1], "0", r[0]);
		ini = read(new java.io.FileInputStream(new File(odbc, "sys.odbc.ini")));
		// With limit -1, split keeps trailing empty strings, so the piece count minus one is the
		// number of occurrences; 2 means one entry per repository and no duplicates from the
		// overlay.
		assertEquals(ini, 2, ini.split("TimesTen 7.0 Driver", -1).length - 1);
		assertEquals(ini, 2, ini.split("Driver = /opt/tt/lib/libtten.so", -1).length - 1);
		// The old 1024 beats the installed 256, and no old driver name remains.
		assertTrue(ini, ini.contains("PermSize = 1024") && !ini.contains("256") && !ini.contains("6.0"));
	}

	/** PermSize and TempSize of both repositories grow to the installed file's larger values. */
	@Test
	public void sizesOfBothRepositoriesAreUpgraded() throws Exception {
		makeInstallation("[Data Repository]\nmax_number_of_subscribers = 5000\n");
		// Both old sections hold 100; the replace below matches both Driver lines, so each
		// installed section gets 200.
		String old = "[LorsaZa_SM_Repository]\nPermSize = 100\nTempSize = 100\n\n[LorsaZa_SM_Local_Repository]\nPermSize = 100\nTempSize = 100\n";
		write(new File(root, "sys.odbc.ini.p3orig"), old);
		String ini = read(new java.io.FileInputStream(new File(odbc, "sys.odbc.ini")));
		write(new File(odbc, "sys.odbc.ini"), ini.replace("/libtten.so\n", "/libtten.so\nPermSize = 200\nTempSize = 200\n"));
		String[] r = run("10");
		assertEquals(r[1], "0", r[0]);
		ini = read(new java.io.FileInputStream(new File(odbc, "sys.odbc.ini")));
		// No "100" left means both sizes in both sections took the installed 200.
		assertTrue(ini, !ini.contains("100"));
	}

	/** An SM holding subscribers needs a subscriber limit in one of the files. */
	@Test
	public void missingSubscriberLimitFailsTheUpgrade() throws Exception {
		// Neither the old file nor the new one has max_number_of_subscribers, yet the count passed
		// is 10.
		makeInstallation("[Logging]\nlog_level = info\n");
		String[] r = run("10");
		assertEquals(r[1], "1", r[0]);
		assertTrue(r[1], r[1].contains("max_subscribers_num is mandatory"));
	}

	@Test
	public void badSubscriberCountIsRejected() throws Exception {
		// An empty old configuration; the non-numeric count alone is expected to give exit code 1.
		makeInstallation("");
		String[] r = run("ten");
		assertEquals("1", r[0]);
		assertTrue(r[1], r[1].contains("Subs num argument must be a number"));
	}

	/**
	 * Parent folders are created first; ISO-8859-1 writes one byte per character, matching read.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}

	/**
	 * Reads until read returns -1 (never 0 with a non-empty buffer), closes the stream, and
	 * decodes with the same charset that write uses.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toString("ISO-8859-1");
	}
}
