package com.lorsaza.management.clu;

import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.management.ObjectName;

/**
 * Test helper: the SM agent (StartServer) in a process of its own, on a copy of the shipped agent root
 * (agentroot/sm) whose servers listen on free ports and whose subscriber database is an in-memory data
 * store; the clu commands run against it as a user runs them, from the agent root's directory.
 */
public class RunningSm {

	public final Path root;
	private Process sm;
	private int rpcPort;
	private RpcSessionObjectImpl session;
	private final File stats = new File("stats");
	/**
	 * Captured before the agent runs, so stop() removes the working directory's "stats" only when
	 * it did not exist beforehand.
	 */
	private final boolean statsExisted = stats.exists();

	/** Copies the agent root; the sections of extraConfig replace or add to those of config/p3sm.cfg. */
	public RunningSm(String extraConfig) throws Exception {
		root = Files.createTempDirectory("smroot");
		Path agentRoot = new File(RunningSm.class.getResource("/agentroot/sm").toURI()).toPath();
		try (Stream<Path> files = Files.walk(agentRoot)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = root.resolve(agentRoot.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		StringBuilder cfg = new StringBuilder();
		String section = "";
		for (String line : read("config/p3sm.cfg").split("\n")) {
			if (line.trim().startsWith("["))
				section = line.trim();
			// A section named in extraConfig is skipped whole, header included, so the extra one
			// replaces it; the header must be followed by a newline in extraConfig to count.
			if (section.length() > 0 && extraConfig.contains(section + "\n"))
				continue;
			// Every "...port = N" line gets a fresh free port, e.g. "port = 14374" becomes "port
			// =51234"; rpcPort is read only from shipped lines, so it stays 0 when extraConfig
			// replaces [RPC.Server].
			if (line.trim().matches("[A-Za-z_]*port\\s*=\\s*\\d+")) {
				int free = freePort();
				if (section.equals("[RPC.Server]"))
					rpcPort = free;
				line = line.substring(0, line.indexOf('=') + 1) + free;
			}
			cfg.append(line).append('\n');
		}
		// The nanoTime suffix gives each instance its own data store name; the local store takes
		// the same name with "_local".
		String dsn = "mem:h4sm" + System.nanoTime();
		cfg.append("\n[Data Repository]\nmain_dsn=").append(dsn).append("\nlocal_dsn=").append(dsn).append("_local\n");
		cfg.append(extraConfig);
		write("config/p3sm.cfg", cfg.toString());
		// read() returns "" for a missing file, so a missing um.ini is written back empty.
		write("um.ini", read("um.ini").replaceAll("logserver.port=\\d+", "logserver.port=" + freePort()));
		// Must follow the loop above, which sets rpcPort; clu run from the root then reaches this
		// SM over RPC without connection options.
		write("clucommon.properties", "lorsaza.cmdlineutils.defaultagent=SM\nlorsaza.cmdlineutils.SM.defaultprotocol=rpc\n"
				+ "lorsaza.cmdlineutils.SM.rpc.port=" + rpcPort + "\n");
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public String read(String file) throws IOException {
		Path p = root.resolve(file);
		// A missing file reads as the empty string rather than failing.
		return Files.exists(p) ? new String(Files.readAllBytes(p), "UTF-8") : "";
	}

	public void write(String file, String text) throws IOException {
		Files.write(root.resolve(file), text.getBytes("UTF-8"));
	}

	/** Starts the agent and waits until it serves PRPC. */
	public RunningSm start() throws Exception {
		// The default path is given with a trailing separator.
		sm = new ProcessBuilder(java("-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator, "com.lorsaza.management.StartServer"))
				.directory(root.toFile()).redirectErrorStream(true).redirectOutput(root.resolve("sm.out").toFile()).start();
		// Polls every 500 ms for up to 120 s; a failed connection only means the agent is not
		// ready yet.
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				// the agent takes clients once it has applied its configuration
				session = new RpcSessionObjectImpl("RunningSm", "127.0.0.1", rpcPort, 60000L, false, true);
				return this;
			} catch (Exception notYet) {
				// Gives up at once if the process has exited, and includes its output in the
				// failure.
				if (!sm.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("the SM did not start:\n" + read("sm.out"), notYet);
				Thread.sleep(500);
			}
		}
	}

	public int rpcPort() {
		return rpcPort;
	}

	/** The SM's subscriber API over PRPC. */
	public SubscriberManagerApi subscribers() throws Exception {
		return SmmApiFactory.createSubscriberManagerApi(session);
	}

	/** Invokes an operation of one of the SM's MBeans over PRPC, as the SM's outside callers do. */
	public Object invoke(String mbean, String operation, Object[] params, String[] signature) throws Exception {
		return session.invoke(new ObjectName(mbean), operation, params, signature);
	}

	/** Runs clu with the arguments from the agent root's directory: {exit code, output}. */
	public String[] clu(String... args) throws Exception {
		return run(root.toFile(), concat(new String[] { "clu" }, args));
	}

	/** Runs a main class with arguments in a JVM of its own: {exit code, output}. */
	public static String[] run(File dir, String... mainAndArgs) throws Exception {
		Process p = new ProcessBuilder(java(mainAndArgs)).directory(dir).redirectErrorStream(true).start();
		// Closing stdin lets a child that reads input see end of input instead of waiting.
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] b = new byte[4096];
		// Output is drained to end of stream before waiting, so the child never blocks on a full
		// pipe; the timeout below only starts once it closes its output.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		// The second waitFor yields the exit code, also after a forced kill.
		return new String[] { "" + p.waitFor(), out.toString("UTF-8") };
	}

	private static String[] concat(String[] a, String[] b) {
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static List<String> java(String... args) {
		// The child JVM runs this test's java binary and class path, with the JMX server package
		// exported to unnamed modules.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.management/com.sun.jmx.mbeanserver=ALL-UNNAMED", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	/** Stops the agent and removes its directory. */
	public void stop() throws Exception {
		if (session != null)
			session.logout();
		if (sm != null) {
			// Asks for an orderly stop first and forces it only after 60 s.
			sm.destroy();
			if (!sm.waitFor(60, TimeUnit.SECONDS))
				sm.destroyForcibly().waitFor();
		}
		delete(root);
		if (!statsExisted)
			delete(stats.toPath());
	}

	public static void delete(Path dir) throws IOException {
		if (dir != null && Files.exists(dir))
			try (Stream<Path> files = Files.walk(dir)) {
				// Reverse order deletes children before their directories; failed deletions are
				// ignored.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}
}
