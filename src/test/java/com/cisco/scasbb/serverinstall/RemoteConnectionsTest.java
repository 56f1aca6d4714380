package com.cisco.scasbb.serverinstall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The installers' links to the machine they install on, run against Debian's OpenSSH, vsftpd and
 * inetutils telnetd started here on free loopback ports, as a user made for the test. Needs root
 * (to add the user and start the servers) and the packages openssh-server, vsftpd,
 * inetutils-inetd and inetutils-telnetd; without them the tests are skipped.
 */
public class RemoteConnectionsTest {

	private static final String USER = "scabbinst" + (System.currentTimeMillis() % 100000);
	private static final String PASSWORD = "Inst-" + Long.toHexString(System.nanoTime());

	private static File dir;
	private static int sshPort;
	private static int ftpPort;
	private static int telnetPort;
	private static final List<Process> servers = new ArrayList<Process>();
	private static boolean userAdded;
	private static boolean knownHostsExisted = new File("known_hosts").exists();

	@BeforeClass
	public static void startStandIns() throws Exception {
		assumeTrue("needs root", "root".equals(System.getProperty("user.name")));
		assumeTrue("needs the Debian servers", new File("/usr/sbin/sshd").canExecute()
				&& new File("/usr/sbin/vsftpd").canExecute() && new File("/usr/sbin/inetutils-inetd").canExecute()
				&& new File("/usr/sbin/telnetd").canExecute());
		dir = Files.createTempDirectory("standins").toFile();
		run("useradd", "-m", "-s", "/bin/bash", USER);
		userAdded = true;
		Process chpasswd = new ProcessBuilder("chpasswd").start();
		chpasswd.getOutputStream().write((USER + ":" + PASSWORD + "\n").getBytes("UTF-8"));
		chpasswd.getOutputStream().close();
		assertEquals(0, chpasswd.waitFor());

		sshPort = freePort();
		run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-N", "", "-f", new File(dir, "hostkey").getPath());
		new File("/run/sshd").mkdirs();
		write("sshd_config", "Port " + sshPort + "\nListenAddress 127.0.0.1\nHostKey " + new File(dir, "hostkey")
				+ "\nPidFile " + new File(dir, "sshd.pid") + "\nPasswordAuthentication yes\nUsePAM yes\n"
				+ "PermitRootLogin no\nHostKeyAlgorithms +ssh-rsa\n"
				+ "KexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1\n");
		start("/usr/sbin/sshd", "-D", "-f", new File(dir, "sshd_config").getPath(), "-E", new File(dir, "sshd.log").getPath());

		ftpPort = freePort();
		new File(dir, "empty").mkdir();
		int pasv = freePort();
		write("vsftpd.conf", "listen=YES\nlisten_address=127.0.0.1\nlisten_port=" + ftpPort + "\nbackground=NO\n"
				+ "anonymous_enable=NO\nlocal_enable=YES\nwrite_enable=YES\npasv_address=127.0.0.1\n"
				+ "pasv_min_port=" + pasv + "\npasv_max_port=" + pasv + "\nsecure_chroot_dir=" + new File(dir, "empty")
				+ "\npam_service_name=vsftpd\nseccomp_sandbox=NO\n");
		start("/usr/sbin/vsftpd", new File(dir, "vsftpd.conf").getPath());

		telnetPort = freePort();
		write("inetd.conf", "127.0.0.1:" + telnetPort + " stream tcp nowait root /usr/sbin/telnetd telnetd -h\n");
		start("/usr/sbin/inetutils-inetd", "-d", "-p", new File(dir, "inetd.pid").getPath(),
				new File(dir, "inetd.conf").getPath());
		Thread.sleep(1000);
	}

	@AfterClass
	public static void stopStandIns() throws Exception {
		for (Process p : servers) {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
		if (userAdded) {
			// -f: sessions the installer left may still be closing
			run("userdel", "-f", "-r", USER);
		}
		if (!knownHostsExisted) {
			// SSHConnection keeps the host keys it accepts in known_hosts in the working directory
			new File("known_hosts").delete();
		}
		if (dir != null) {
			deleteTree(dir);
		}
	}

	/** Over SSH the installer logs in, changes directory and runs commands there. */
	@Test
	public void sshConnectionLogsInAndRunsCommands() throws Exception {
		File work = new File("/tmp/" + USER + "-ssh");
		SSHConnection ssh = new SSHConnection("127.0.0.1", sshPort);
		try {
			ssh.login(USER, PASSWORD);
			assertTrue(ssh.isConnected());
			assertFalse(ssh.isRoot());
			ssh.execCommand("mkdir -p " + work);
			assertTrue(ssh.cd(work.getPath()));
			ssh.execCommand("echo installed > marker.txt");
			assertTrue(appears(new File(work, "marker.txt")));
			ssh.disconnect();
			assertEquals("installed\n", new String(Files.readAllBytes(new File(work, "marker.txt").toPath()), "UTF-8"));
		} finally {
			deleteTree(work);
		}
	}

	/** The FTP agent sends a package into a directory it makes and finds it there; then the shell unpacks it with tar. */
	@Test
	public void ftpAgentSendsThePackageAndTheShellUnpacksIt() throws Exception {
		File work = new File("/tmp/" + USER + "-ftp");
		File pkg = new File(dir, "pkg.tar");
		File content = new File(dir, "install.sh");
		write("install.sh", "echo done\n");
		run("tar", "-cf", pkg.getPath(), "-C", dir.getPath(), "install.sh");
		FtpAgent ftp = new FtpAgent("127.0.0.1", ftpPort);
		try {
			ftp.login(USER, PASSWORD);
			ftp.createDirectory(work.getPath());
			ftp.sendFile(work.getPath(), pkg.getPath(), "pkg.tar");
			assertTrue(ftp.checkIfFileExists(work + "/pkg.tar"));
			assertFalse(ftp.checkIfFileExists(work + "/other.tar"));
			assertArrayEquals(new String[] { work + "/pkg.tar" }, ftp.listNamesInDirectory(work.getPath()));
			ftp.disconnect();

			SSHConnection ssh = new SSHConnection("127.0.0.1", sshPort);
			ssh.login(USER, PASSWORD);
			assertTrue(ssh.cd(work.getPath()));
			ssh.execCommand("tar -xvf pkg.tar");
			assertTrue(appears(new File(work, "install.sh")));
			ssh.disconnect();
		} finally {
			content.delete();
			deleteTree(work);
		}
	}

	/** Over Telnet the installer logs in after a first login has left its banner, and runs commands. */
	@Test
	public void telnetConnectionLogsInAndRunsCommands() throws Exception {
		// the login banner the Telnet login waits for names the user's last login
		SSHConnection ssh = new SSHConnection("127.0.0.1", sshPort);
		ssh.login(USER, PASSWORD);
		ssh.disconnect();

		File marker = new File("/tmp/" + USER + "-telnet");
		TelnetConnection telnet = new TelnetConnection("127.0.0.1", telnetPort);
		try {
			telnet.login(USER, PASSWORD);
			assertTrue(telnet.isConnected());
			assertTrue(telnet.cd("/tmp"));
			telnet.execCommand("touch " + marker);
			assertTrue(appears(marker));
			telnet.disconnect();
		} finally {
			marker.delete();
		}
	}

	/** The text awaited is found when it arrives split over two reads, and the wait ends when the output does. */
	@Test(timeout = 30000)
	public void waitUntilFindsTextSplitOverTwoReadsAndEndsWithTheOutput() throws Exception {
		final java.io.PipedOutputStream shell = new java.io.PipedOutputStream();
		RemoteConnection connection = reading(new java.io.PipedInputStream(shell));
		new Thread() {
			public void run() {
				try {
					shell.write("Pass".getBytes("UTF-8"));
					Thread.sleep(500);
					shell.write("word: ".getBytes("UTF-8"));
					Thread.sleep(500);
					shell.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		connection.waitUntil("Password:");
		try {
			connection.waitUntil("Last login");
			org.junit.Assert.fail("the wait went on past the end of the output");
		} catch (IllegalStateException ended) {
		}
	}

	/** The wait for the shell's prompt ends when the output does. */
	@Test(timeout = 30000)
	public void waitUntilBashEndsWithTheOutput() throws Exception {
		RemoteConnection connection = reading(new java.io.ByteArrayInputStream("bash: PS1: command not found\n".getBytes("UTF-8")));
		try {
			connection.waitUntilBash();
			org.junit.Assert.fail("the wait went on past the end of the output");
		} catch (IllegalStateException ended) {
		}
	}

	/** Commands run on the remote shell; their effects show up here a little later. */
	private static boolean appears(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		return file.exists();
	}

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static void write(String name, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static void start(String... command) throws IOException {
		servers.add(new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(dir, new File(command[0]).getName() + ".out")).start());
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("/dev/null")).start();
		assertEquals(String.join(" ", command), 0, p.waitFor());
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** A connection that reads the output of the stream. */
	private static RemoteConnection reading(java.io.InputStream output) {
		RemoteConnection connection = new RemoteConnection() {
			public void login(String user, String password) {}
			public void logInToSCE(String password) {}
			public boolean isConnected() { return true; }
			public void disconnect() {}
			public void pingBox(ServerConfig server) {}
		};
		connection.in = output;
		return connection;
	}
}
