package com.cisco.scasbb.serverinstall;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.cisco.scasbb.upgrade.ActionUtilities;
import com.lorsaza.management.clu.RunningSm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The SM installer as the configuration wizard's SM installation job runs it, on the stand-in host (StandInHost):
 * it logs in over SSH, sends the SM package and its settings over FTP, unpacks the package, runs its
 * install-sm.sh as root, waits until no SM answers and then until the installed SM answers PRPC on its port 14374.
 * The package is made here in its plainest form: install-sm.sh copies the SM's agent root sm/ into
 * SM.INSTALLATION_DIRECTORY and starts the SM there (with this build's classes and libraries) once the installer has
 * logged out.
 */
public class SmInstallerTest {

	/** The port ActionUtilities logs in to the SM on. */
	private static final int PRPC_PORT = 14374;

	private StandInHost host;
	private Path pkg;

	@After
	public void stop() throws Exception {
		// Both are null when the test was skipped or failed before making them.
		if (host != null)
			host.stop();
		if (pkg != null)
			StandInHost.run("rm", "-rf", pkg.toString());
	}

	@Test(timeout = 240000)
	public void installsTheSmPackageAndTheSmComesUp() throws Exception {
		// The SM has to answer on this fixed port, so a taken port skips the test instead of
		// failing it.
		assumeTrue("the SM's PRPC port 14374 is taken", StandInHost.free(PRPC_PORT));
		host = new StandInHost();
		File tar = makePackage();
		ServerConfig config = host.serverConfig();
		config.setPrpcPassword("prpc-pw");
		config.setDeviceUserPassword("lorsaza-pw");
		// With the trailing slash the settings land in
		// tmp/demo/SM_Distribution/SM_Configuration.properties under the host's root, which is
		// read back below.
		config.setDestinationDir("/tmp/demo/SM_Distribution/");

		SmInstaller installer = new SmInstaller(config);
		installer.setSMSrcFile(tar.getPath());
		installer.setSMDistFile(installer.extractFileNameFromPath(installer.getSMSrcFile()));
		Properties settings = new Properties();
		settings.setProperty(SmInstaller.PROP_KEY_PRPC_PASSWORD, config.getPrpcPassword());
		settings.setProperty(SmInstaller.PROP_KEY_SCE_IPS, "127.0.0.1;");
		settings.setProperty(SmInstaller.PROP_KEY_SCE_NAMES, "SCE_127.0.0.1;");
		settings.setProperty(SmInstaller.PROP_KEY_SM_INSTALLATION_DIR, "/home/demo/sm_home");
		settings.setProperty(SmInstaller.PROP_KEY_LORSAZA_PASSWORD, config.getDeviceUserPassword());
		// The settings file is made before the connection so that it is sent along with the
		// package.
		installer.generatePropertiesFile(settings);
		installer.establishRemoteConnection();
		installer.createTempDirectory();
		installer.sendFileToHost();
		installer.extractTarFiles();
		installer.startInstallation(false);
		assertTrue(installer.isSMServerUp());
		installer.disconnect();

		// The configuration file there shows that install-sm.sh copied sm/ into the directory the
		// settings named.
		assertTrue(host.file("home/demo/sm_home/config/p3sm.cfg").isFile());
		assertTrue(new String(Files.readAllBytes(host.file("tmp/demo/SM_Distribution/SM_Configuration.properties").toPath()),
				"UTF-8").contains("SM.INSTALLATION_DIRECTORY=/home/demo/sm_home"));
		// A login with the PRPC password shows that the script's second background loop set the
		// PRPC user.
		ActionUtilities.getSessionObject("check", "127.0.0.1", "lorsaza", config.getPrpcPassword()).logout();
	}

	/** SM_DEMO.tar.gz: install-sm.sh and the agent root sm/ (ports other than PRPC's free ones, as RunningSm sets them). */
	private File makePackage() throws Exception {
		pkg = Files.createTempDirectory(new File("target").toPath().toAbsolutePath(), "smpkg");
		RunningSm configured = new RunningSm("");
		try {
			// Keeps the key through $1 and replaces only the first port number: "port = 1234"
			// under [RPC.Server] becomes "port = 14374".
			configured.write("config/p3sm.cfg", configured.read("config/p3sm.cfg")
					.replaceFirst("(\\[RPC\\.Server\\]\\s*port\\s*=\\s*)\\d+", "$1" + PRPC_PORT));
			configured.write("clucommon.properties", configured.read("clucommon.properties")
					.replaceFirst("rpc\\.port=\\d+", "rpc.port=" + PRPC_PORT));
			StandInHost.run("cp", "-r", configured.root.toString(), pkg.resolve("sm").toString());
		} finally {
			// The configured root is deleted even when writing fails; only its copy under pkg is
			// kept.
			RunningSm.delete(configured.root);
		}
		String classpath = host.classpath();
		// java.sh runs this test's JVM with this build's classpath; defaultPath uses $PWD, the
		// install directory the script changes into.
		Files.write(pkg.resolve("sm/java.sh"), ("exec " + System.getProperty("java.home") + "/bin/java --add-exports "
				+ "java.management/com.sun.jmx.mbeanserver=ALL-UNNAMED -Dcom.lorsaza.filemanager.defaultPath=\"$PWD/\" -cp "
				+ classpath + " \"$@\"\n").getBytes("UTF-8"));
		Files.write(pkg.resolve("install-sm.sh"), ("#!/bin/sh\n"
				+ "# SM installation package: puts the SM's agent root into SM.INSTALLATION_DIRECTORY and starts the SM\n"
				+ "cd \"$(dirname \"$0\")\"\n"
				+ "DIR=$(sed -n 's/^SM\\.INSTALLATION_DIRECTORY=//p' SM_Configuration.properties)\n"
				+ "[ -n \"$DIR\" ] || exit 12\n"
				+ "echo \"Installing the SM into $DIR\"\n"
				+ "mkdir -p \"$DIR\" && cp -r sm/. \"$DIR\"/ || exit 12\n"
				+ "# the SM starts once the installing shell has ended: the installer first waits until no SM answers\n"
				+ "(cd \"$DIR\" && setsid sh -c \"while kill -0 $PPID 2>/dev/null; do sleep 1; done; exec sh ./java.sh"
				+ " com.lorsaza.management.StartServer\" > sm.out 2>&1 < /dev/null &)\n"
				+ "# once the SM serves its command line, the PRPC user lorsaza gets SM.PRPCPASSWORD\n"
				+ "PRPC=$(sed -n 's/^SM\\.PRPCPASSWORD=//p' SM_Configuration.properties)\n"
				+ "(cd \"$DIR\" && setsid sh -c \"for i in \\$(seq 60); do sh ./java.sh clu p3rpc --set-user --username lorsaza"
				+ " --password '$PRPC' && exit 0; sleep 2; done; exit 12\" > prpc-user.out 2>&1 < /dev/null &)\n"
				+ "echo \"Finished SM DEMO installation sequence\"\n").getBytes("UTF-8"));
		// Executable for every user, not only the owner, since it is run as root after unpacking.
		pkg.resolve("install-sm.sh").toFile().setExecutable(true, false);
		File tar = pkg.resolve("SM_DEMO.tar.gz").toFile();
		// -C keeps the temp path out of the archive, so install-sm.sh and sm/ sit at its top.
		StandInHost.run("tar", "-czf", tar.getPath(), "-C", pkg.toString(), "install-sm.sh", "sm");
		return tar;
	}
}
