package com.cisco.scasbb.serverinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The machine an installer installs, played on this machine: Debian's OpenSSH and vsftpd on the installers' fixed
 * ports 22 and 21 of 127.0.0.1, run in a mount and PID namespace of their own whose /etc, /home, /root and /tmp are
 * copies in a directory under target/ (where it also finds
 * this build's libraries), wherever the checkout lies. Its root password and its installing user are set in those
 * copies, so this
 * machine's users, passwords and files stay as they are; whatever the installation starts ends with the namespace.
 * Needs root, unshare, openssh-server and vsftpd, and the two ports free; otherwise the test is skipped.
 */
class StandInHost {

	/**
	 * The passwords differ on every run; the root one is built from a different number (nanoTime
	 * times 31).
	 */
	final String user = "installer";
	final String password = "Inst-" + Long.toHexString(System.nanoTime());
	final String rootPassword = "Root-" + Long.toHexString(System.nanoTime() * 31);
	final Path dir;
	private final Process host;
	private final String knownHosts;

	StandInHost() throws Exception {
		assumeTrue("needs root", "root".equals(System.getProperty("user.name")));
		assumeTrue("needs unshare, sshd and vsftpd", new File("/usr/bin/unshare").canExecute()
				&& new File("/usr/sbin/sshd").canExecute() && new File("/usr/sbin/vsftpd").canExecute());
		assumeTrue("ports 21 and 22 are taken", free(21) && free(22));
		// known_hosts in the working directory is saved here and restored (or deleted, if it did
		// not exist) by stop(), because the host key is generated anew on each run.
		File kh = new File("known_hosts");
		knownHosts = kh.exists() ? new String(Files.readAllBytes(kh.toPath()), "UTF-8") : null;
		dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "standin-host");
		// Other users need search permission to reach the copies and lib/ below this directory.
		dir.toFile().setExecutable(true, false);
		for (String d : new String[] { "etc", "home", "root", "tmp" })
			Files.createDirectories(dir.resolve(d));
		// useradd and chpasswd then change only this copy of /etc, never the machine's own.
		run("cp", "-a", "/etc/.", dir.resolve("etc").toString());
		run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-N", "", "-f", dir.resolve("hostkey").toString());
		// ssh-rsa and the SHA-1 key exchanges are added for clients that offer only those. Root
		// cannot log in over SSH; logins are made as the installing user.
		write("sshd_config", "Port 22\nListenAddress 127.0.0.1\nHostKey " + dir.resolve("hostkey") + "\nPidFile "
				+ dir.resolve("sshd.pid") + "\nPasswordAuthentication yes\nUsePAM yes\nPermitRootLogin no\n"
				+ "HostKeyAlgorithms +ssh-rsa\nKexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1\n");
		// background=NO keeps vsftpd a child of boot.sh, so it ends with the namespace; its
		// secure_chroot_dir is created by boot.sh.
		write("vsftpd.conf", "listen=YES\nlisten_address=127.0.0.1\nlisten_port=21\nbackground=NO\nanonymous_enable=NO\n"
				+ "local_enable=YES\nwrite_enable=YES\npasv_address=127.0.0.1\n"
				+ "secure_chroot_dir=/run/vsftpd-empty\npam_service_name=vsftpd\nseccomp_sandbox=NO\n");
		// target/ may lie under /home, /root or /tmp: it is held at /mnt while those are covered, then bound back
		String target = dir.getParent().toString();
		// The order matters: target/ is bound at /mnt before /home, /root and /tmp are covered,
		// then bound back at its own path so dir and the class path still resolve. /tmp gets mode
		// 1777 because the copy was made with root's mode. wait keeps the namespace alive while
		// the daemons run.
		write("boot.sh", "set -e\nmount --rbind " + target + " /mnt\n"
				+ "for d in etc home root tmp; do mount --rbind /mnt/" + dir.getFileName() + "/$d /$d; done\n"
				+ "mkdir -p " + target + "\nmount --rbind /mnt " + target + "\n"
				+ "chmod 1777 /tmp\nmkdir -p /run/sshd /run/vsftpd-empty\n"
				+ "echo 'root:" + rootPassword + "' | chpasswd\n"
				+ "useradd -m -s /bin/bash " + user + "\necho '" + user + ":" + password + "' | chpasswd\n"
				+ "/usr/sbin/sshd -D -f " + dir + "/sshd_config -E " + dir + "/sshd.log &\n"
				+ "/usr/sbin/vsftpd " + dir + "/vsftpd.conf &\nwait\n");
		// --kill-child kills the namespace's first process when unshare dies, and with it
		// everything in the PID namespace. Private propagation keeps these mounts off this
		// machine.
		host = new ProcessBuilder("unshare", "--mount", "--pid", "--fork", "--kill-child=SIGKILL", "--mount-proc",
				"--propagation", "private", "sh", dir + "/boot.sh").redirectErrorStream(true)
				.redirectOutput(dir.resolve("host.out").toFile()).start();
		long end = System.currentTimeMillis() + 20000;
		// The wait is up to 20 s, until both ports accept connections.
		while (free(21) || free(22)) {
			if (!host.isAlive() || System.currentTimeMillis() > end) {
				String out = new String(Files.readAllBytes(dir.resolve("host.out")), "UTF-8");
				stop();
				// Output starting with "unshare:" or "mount:" means the machine gives no
				// namespace, so the test is skipped; any other failure is an error.
				assumeTrue("this machine gives no namespace: " + out,
						!out.startsWith("unshare:") && !out.startsWith("mount:"));
				throw new IllegalStateException("the stand-in host did not start");
			}
			Thread.sleep(200);
		}
		Thread.sleep(500);
	}

	/**
	 * The class path of this build for programs that the installation starts as any user of the stand-in host: the
	 * classes and the libraries linked into the host's directory (the local repository is root's only).
	 */
	String classpath() throws Exception {
		StringBuilder cp = new StringBuilder(new File("target/classes").getAbsolutePath());
		Path lib = Files.createDirectories(dir.resolve("lib"));
		// target/classpath.txt holds one colon-separated line of jar paths.
		String[] jars = new String(Files.readAllBytes(Paths.get("target/classpath.txt")), "UTF-8").trim().split(":");
		for (int i = 0; i < jars.length; i++) {
			// The index prefix keeps jars that share a name apart, e.g. "0-x.jar" and "3-x.jar".
			// Links made by an earlier call are reused.
			Path to = lib.resolve(i + "-" + new File(jars[i]).getName());
			if (!Files.exists(to))
				try {
					// A hard link fails across file systems, so the jar is copied instead.
					Files.createLink(to, Paths.get(jars[i]));
				} catch (IOException otherFileSystem) {
					Files.copy(Paths.get(jars[i]), to);
				}
			cp.append(':').append(to);
		}
		return cp.toString();
	}

	ServerConfig serverConfig() {
		ServerConfig c = new ServerConfig();
		c.setHost("127.0.0.1");
		c.setRemoteConnectionType(RemoteConnection.SSH_CONNECTION);
		c.setUser(user);
		c.setUserPassword(password);
		c.setRootPassword(rootPassword);
		return c;
	}

	/** A path of the stand-in host, as this machine sees it. */
	File file(String path) {
		return new File(dir.toFile(), path);
	}

	void stop() throws Exception {
		// The namespace is killed before the files are removed. --one-file-system keeps rm from
		// descending into any mount still visible below dir.
		host.destroyForcibly();
		host.waitFor(30, TimeUnit.SECONDS);
		run("rm", "-rf", "--one-file-system", dir.toString());
		File kh = new File("known_hosts");
		if (knownHosts == null)
			kh.delete();
		else
			Files.write(kh.toPath(), knownHosts.getBytes("UTF-8"));
	}

	/**
	 * A port counts as free only when nothing accepts a connection on it and it can also be bound
	 * on 127.0.0.1.
	 */
	static boolean free(int port) {
		try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
			return false;
		} catch (IOException e) {
			try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
				return true;
			} catch (IOException taken) {
				return false;
			}
		}
	}

	static int freePort() throws IOException {
		// The port is released on return, so it is free only at that moment.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	void write(String name, String text) throws IOException {
		Files.write(dir.resolve(name), text.getBytes("UTF-8"));
	}

	static void run(String... command) throws Exception {
		// Output is discarded. A non-zero exit fails the test, with the command as the message.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		assertEquals(String.join(" ", command), 0, p.waitFor());
	}
}
