package com.cisco.scasbb.serverinstall;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

/**
 * The CM installer as the configuration wizard's CM installation job and then its "CM is running" job run it, on the
 * stand-in host (StandInHost): it logs in over SSH, clears /tmp/demo as root, sends the database and CM packages
 * and its cm.properties over FTP, unpacks them, runs install-cm.sh as root, and checks as the CM user scmscm that
 * the database and the CM answer; then it logs in again and starts the CM. The packages are made here in their
 * plainest form: MySQL.tar holds the CM's database server (H2's TCP server stands in for MySQL), SCMSCM_CD.tar
 * the CM (the collection manager stand-in standin.cm.StartCM on its agent root), its start command, the status
 * scripts and install-scripts/install-cm.sh, which makes the user scmscm and installs and starts both.
 */
public class CmInstallerTest {

	private StandInHost host;
	private Path pkg;

	@After
	public void stop() throws Exception {
		// Both are null when the test failed before setting them, and @After still runs.
		if (host != null)
			host.stop();
		if (pkg != null)
			StandInHost.run("rm", "-rf", pkg.toString());
	}

	@Test(timeout = 240000)
	public void installsDatabaseAndCmAndStartsTheCm() throws Exception {
		host = new StandInHost();
		ServerConfig config = host.serverConfig();
		config.setPrpcPassword("prpc-pw");
		// A per-run password from nanoTime, such as "Cm-1a2b3c4d5e".
		config.setDeviceUserPassword("Cm-" + Long.toHexString(System.nanoTime()));
		makePackages();

		CmInstaller installer = new CmInstaller(config);
		installer.setCmSrcFile(pkg.resolve("SCMSCM_CD.tar").toString());
		installer.setMysqlSrcFile(pkg.resolve("MySQL.tar").toString());
		// Destination names come from the installer's own derivation from the source paths.
		installer.setCmDestFile(installer.extractFileNameFromPath(installer.getCmSrcFile()));
		installer.setMysqlDestFile(installer.extractFileNameFromPath(installer.getMysqlSrcFile()));
		installer.setCmPassword(config.getDeviceUserPassword());
		installer.setPrpcPassward(config.getPrpcPassword());
		// The order follows the wizard job: connect, write cm.properties, send, unpack, run
		// install-cm.sh, then check.
		installer.establishRemoteConnection();
		installer.createPropFile();
		installer.transferPackages();
		installer.extractTarFiles();
		installer.runScript();
		assertTrue(installer.checkMySQLStatus());
		assertTrue(installer.checkCMStatus());
		installer.disconnect();
		assertTrue(host.file("home/demo/cm_home/cm/cm.pid").isFile());

		installer.reconnect();
		// The CM is still running here, so bin/cm start takes its "CM is running" branch and exits
		// 0.
		installer.startCM();
		assertTrue(installer.checkCMStatus());
		assertTrue(installer.checkMySQLStatus());
		installer.disconnect();
	}

	private void makePackages() throws Exception {
		// Made under target with an absolute path, because the scripts and tar get paths with no
		// working directory to rely on.
		pkg = Files.createTempDirectory(new File("target").toPath().toAbsolutePath(), "cmpkg");
		// Shared launcher: exec replaces the shell so the pid written is the JVM's, and "$@"
		// passes the arguments on.
		String java = "exec " + System.getProperty("java.home") + "/bin/java --add-exports "
				+ "java.management/com.sun.jmx.mbeanserver=ALL-UNNAMED -cp " + host.classpath() + " \"$@\"\n";
		// Both ports are chosen now and written into the scripts; nothing holds them until the
		// servers bind them.
		int dbPort = StandInHost.freePort();
		int cmPort = StandInHost.freePort();

		Path db = pkg.resolve("db");
		write(db.resolve("mysql/bin/java.sh"), java);
		// setsid detaches the server from the SSH session, so it outlives the session the
		// installer closes.
		write(db.resolve("mysql/bin/mysqld"), "#!/bin/sh\n"
				+ "# the CM's database server (H2's TCP server on port " + dbPort + "); start runs it in the background\n"
				+ "cd \"$(dirname \"$0\")/..\"\n"
				+ "case \"$1\" in start)\n"
				+ "  mkdir -p data\n"
				+ "  setsid sh bin/java.sh org.h2.tools.Server -tcp -tcpPort " + dbPort + " -ifNotExists -baseDir \"$PWD/data\""
				+ " > mysqld.out 2>&1 < /dev/null &\n"
				+ "  echo $! > mysqld.pid;;\nesac\n");
		// The client reaches the same dbPort and database "cm" that mysqld serves.
		write(db.resolve("mysql/bin/mysql"), "#!/bin/sh\n# the database's client\n"
				+ "exec sh \"$(dirname \"$0\")/java.sh\" org.h2.tools.Shell -url jdbc:h2:tcp://127.0.0.1:" + dbPort + "/cm \"$@\"\n");

		Path cd = pkg.resolve("cd");
		Path cm = cd.resolve("cm");
		StandInHost.run("mkdir", "-p", cd.toString());
		StandInHost.run("cp", "-r", new File("target/classes/agentroot/pc").getAbsolutePath(), cm.toString());
		write(cm.resolve("config/p3sm.cfg"), new String(Files.readAllBytes(cm.resolve("config/p3sm.cfg")), "UTF-8")
				.replace("port=14374", "port=" + cmPort));
		write(cm.resolve("mbeancfg.txt"), new String(Files.readAllBytes(cm.resolve("mbeancfg.txt")), "UTF-8")
				+ "MBean3.class=standin.cm.Collector\nMBean3.regName=CM:name=Collector\n");
		// Points the CM's command line (used by alive.sh) at the CM's RPC port.
		write(cm.resolve("clucommon.properties"), "lorsaza.cmdlineutils.defaultagent=SM\n"
				+ "lorsaza.cmdlineutils.SM.defaultprotocol=rpc\nlorsaza.cmdlineutils.SM.rpc.port=" + cmPort + "\n");
		write(cm.resolve("bin/java.sh"), java);
		// start does nothing but report when cm.pid names a live process (kill -0), so a second
		// start is harmless.
		write(cm.resolve("bin/cm"), "#!/bin/sh\n# the CM's command: start runs the CM on the agent root beside bin/\n"
				+ "cd \"$(dirname \"$0\")/..\"\n"
				+ "case \"$1\" in start)\n"
				+ "  if [ -f cm.pid ] && kill -0 \"$(cat cm.pid)\" 2>/dev/null; then echo \"CM is running\"; exit 0; fi\n"
				+ "  setsid sh bin/java.sh -Dcom.lorsaza.filemanager.defaultPath=\"$PWD/\" -Dcom.lorsaza.filemanager.codePath=\"$PWD/\""
				+ " standin.cm.StartCM > cm.out 2>&1 < /dev/null &\n"
				+ "  echo $! > cm.pid; echo \"CM started\";;\nesac\n");
		write(cd.resolve("setup/alive.sh"), "#!/bin/sh\n# STATUS OK when the CM answers its command line\n"
				+ "cd ~/cm && sh bin/java.sh clu p3rpc --show > /dev/null 2>&1 && echo \"STATUS OK\" || echo \"STATUS DOWN\"\n");
		write(cd.resolve("setup/monitor/monitor.sh"), "#!/bin/sh\n# -d db_up: whether the CM's database answers\n"
				+ "[ \"$1 $2\" = \"-d db_up\" ] || exit 1\n"
				+ "~/mysql/bin/mysql -user root -password \"$(cat ~/setup/db.pass)\" -sql 'SELECT 1' > /dev/null 2>&1"
				+ " && echo \"db is up\" || echo \"db is down\"\n");
		// Every failing step exits with 12. Values come from cm.properties by key, with the dots
		// escaped for sed.
		write(cd.resolve("install-scripts/install-cm.sh"), "#!/bin/sh\n"
				+ "# CM installation package: the user scmscm (home CM.HOME_PARENT/CM.HOME_DIR, password CM.PASSWORD) gets\n"
				+ "# the database of MYSQL.DIR (its root password MYSQL.ROOT_PASS) and the CM of CM.DIR, both started\n"
				+ "cd \"$(dirname \"$0\")\"\nPATH=$PATH:/usr/sbin:/sbin\n"
				+ "prop() { sed -n \"s/^$1=//p\" cm.properties; }\n"
				+ "HOME_DIR=$(prop 'CM\\.HOME_PARENT')/$(prop 'CM\\.HOME_DIR')\n"
				+ "mkdir -p \"$(prop 'CM\\.HOME_PARENT')\" || exit 12\n"
				+ "id scmscm > /dev/null 2>&1 || useradd -m -d \"$HOME_DIR\" -s /bin/bash scmscm || exit 12\n"
				+ "echo \"scmscm:$(prop 'CM\\.PASSWORD')\" | chpasswd || exit 12\n"
				+ "cp -r \"$(prop 'MYSQL\\.DIR')/mysql\" \"$(prop 'CM\\.DIR')/cm\" \"$(prop 'CM\\.DIR')/setup\" \"$HOME_DIR\"/ || exit 12\n"
				+ "prop 'MYSQL\\.ROOT_PASS' > \"$HOME_DIR/setup/db.pass\"\n"
				+ "chown -R scmscm: \"$HOME_DIR\" && chmod 600 \"$HOME_DIR/setup/db.pass\" || exit 12\n"
				+ "su scmscm -c '~/mysql/bin/mysqld start; ~/cm/bin/cm start' || exit 12\n"
				+ "echo \"* * * Installing MySQL and CM has been finished * * *\"\n");
		// a+rX lets scmscm read everything and enter directories without making plain files
		// executable; the scripts get +x next.
		StandInHost.run("chmod", "-R", "a+rX,u+w", pkg.toString());
		StandInHost.run("chmod", "a+x", db.resolve("mysql/bin/mysqld").toString(), db.resolve("mysql/bin/mysql").toString(),
				cm.resolve("bin/cm").toString(), cd.resolve("setup/alive.sh").toString(),
				cd.resolve("setup/monitor/monitor.sh").toString(), cd.resolve("install-scripts/install-cm.sh").toString());
		// -C puts the archive's top-level entries at mysql/, cm/, setup/ and install-scripts/, the
		// paths install-cm.sh copies from.
		StandInHost.run("tar", "-cf", pkg.resolve("MySQL.tar").toString(), "-C", db.toString(), "mysql");
		StandInHost.run("tar", "-cf", pkg.resolve("SCMSCM_CD.tar").toString(), "-C", cd.toString(), "cm", "setup",
				"install-scripts");
	}

	private static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes("UTF-8"));
	}
}
