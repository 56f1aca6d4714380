package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The devices the console's actions manage in the tests: the program's own SM agent (StartServer, in a process of
 * its own, on a copy of its shipped agent root with free ports and an in-memory subscriber database), started once
 * for the test JVM with the plug-ins (PluginHost), whose engage.ini names the agent's RPC port for its address.
 */
public final class Devices {
	/** The address of the devices. */
	public static final String ADDRESS = "127.0.0.1";
	/** The address of an SCE that does not answer (engage.ini gives it a port nobody listens on). */
	public static final String ABSENT_ADDRESS = "127.0.0.2";
	/** The RPC user the SM keeps when none was made (RPCMBean's clu user). */
	public static final String SM_USER = "clu";
	public static final String SM_PASSWORD = "<clu-default-password>";

	/**
	 * Relative to the working directory of the test JVM. The shutdown hook removes it only if
	 * start() found it missing.
	 */
	private static final File STATS = new File("stats");

	/**
	 * Zero until start() has started the plug-ins, then the SM's RPC port. It makes start() run
	 * once and makes setRpcPort() refuse late calls.
	 */
	private static int smPort;

	/** The RPC ports of other devices by address, for engage.ini. */
	private static final java.util.Map<String, Integer> PORTS = new java.util.LinkedHashMap<String, Integer>();

	private Devices() {
	}


	/** The root of the last SCE started: its disk. */
	public static File sceRoot;

	/** The SCE's password (of its admin and root privilege levels). */
	public static final String SCE_PASSWORD = "sce-admin-password";

	/**
	 * Starts an SCE: the program's SE agent (StartSE) on a copy of its shipped root, on the device stand-in (with
	 * the engage application assigned and the password of its admin and root levels), stopped when the JVM exits; returns its RPC port.
	 */
	public static int startSce() throws Exception {
		return startSce(false);
	}

	/**
	 * As startSce(), with the RPC port the default one when asked (where the console waits for a rebooted SCE's
	 * management: ActionUtilities.waitForManagementUp): another program's agent gets a minute to give it back;
	 * settings are more options of the agent's command (-D...).
	 */
	public static int startSce(boolean onDefaultRpcPort, String... settings) throws Exception {
		final AgentProcess sce = new AgentProcess();
		File root = sce.root("se");
		sceRoot = root;
		if (onDefaultRpcPort)
			waitForDefaultRpcPort();
		int rpcPort = onDefaultRpcPort ? DEFAULT_RPC_PORT : AgentProcess.freePort();
		// edit replaces the shipped text, so the copied root must still hold port=14374 and
		// port=33001 as shipped.
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + rpcPort);
		AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001",
				"port=" + AgentProcess.freePort());
		// Registered before the agent starts, so a start that times out still has cleanUp run at
		// exit.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				sce.cleanUp();
			} catch (Exception e) {
				// the JVM ends anyway
			}
		}));
		// The caller's -D settings come first because the main class StartSE must stay the last
		// element.
		List<String> command = new ArrayList<String>(Arrays.asList(settings));
		command.addAll(Arrays.asList("-Dse.root=" + root + File.separator, "-Dstandin.device.application=" + new File(root, "applications/engage.sli"),
				"-Dstandin.device.password.10=" + SCE_PASSWORD, "-Dstandin.device.password.15=" + SCE_PASSWORD, "StartSE"));
		sce.start(rpcPort, command.toArray(new String[0]));
		// the agent serves once all its MBeans are registered
		for (long end = System.currentTimeMillis() + 60000; !sce.output().contains("-- startup agent complete");)
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the SE agent did not start:\n" + sce.output());
			else
				Thread.sleep(200);
		return rpcPort;
	}

	/**
	 * Adds a site holding the SM (its RPC user) to the Network Navigator's model, where the console's SM actions find
	 * it; returns the site.
	 */
	public static Site addSmSite() {
		return addSmSite(ADDRESS, SM_USER);
	}

	/** As addSmSite(), the SM at the address with the user. */
	public static Site addSmSite(String address, String user) {
		SMDevice sm = Site_xmlFactory.eINSTANCE.createSMDevice();
		sm.setName("sm");
		sm.setAddress(IPRange.createIPRange(address));
		sm.setUserName(user);
		Site site = Site_xmlFactory.eINSTANCE.createSite();
		site.setName("site");
		site.getAllDevices().add(sm);
		site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel().getSites().add(site);
		return site;
	}

	/** Gives engage.ini the RPC port of a device at the address (another agent the test runs); before start. */
	public static synchronized void setRpcPort(String address, int port) {
		// After start() has written engage.ini, a port added here would never reach it.
		if (smPort != 0)
			throw new IllegalStateException("the plug-ins run already");
		PORTS.put(address, port);
	}

	/** The SM's RPC port where the console's Connection (Engage.login) reaches it: always this one. */
	public static final int DEFAULT_RPC_PORT = 14374;

	/**
	 * Starts the SM agent and the plug-ins, once; the agent is stopped and its root removed when the JVM exits.
	 */
	public static synchronized void start() throws Exception {
		start(false);
	}

	/**
	 * As start(), with the SM's RPC port the default one when asked (for the console's Connection): another
	 * program's agent on this machine gets a minute to give it back.
	 */
	public static synchronized void start(boolean onDefaultRpcPort) throws Exception {
		// Later calls return at once, even with onDefaultRpcPort true, and keep the port of the
		// first start.
		if (smPort != 0)
			return;
		if (onDefaultRpcPort)
			waitForDefaultRpcPort();
		// A fresh root per start, so the shipped /agentroot/sm resource is never changed.
		final Path root = Files.createTempDirectory("sm-agent");
		// the RPC client keeps its statistics under stats/ in the working directory
		final boolean statsExisted = STATS.exists();
		// The resource has to be a directory on the file system, since File(URI) accepts only
		// file: URIs.
		copy(new File(Devices.class.getResource("/agentroot/sm").toURI()).toPath(), root);
		Path cfg = root.resolve("config/p3sm.cfg");
		StringBuilder text = new StringBuilder();
		int rpcPort = 0;
		String section = "";
		// Each key ending in "port" with a decimal value gets a free port. The section is the last
		// "[...]" line seen, and only [RPC.Server]'s port becomes rpcPort.
		for (String line : new String(Files.readAllBytes(cfg), "UTF-8").split("\n")) {
			if (line.trim().startsWith("["))
				section = line.trim();
			if (line.trim().matches("[A-Za-z_]*port\\s*=\\s*\\d+")) {
				int port = freePort();
				if (section.equals("[RPC.Server]"))
					rpcPort = port = onDefaultRpcPort ? DEFAULT_RPC_PORT : port;
				line = line.substring(0, line.indexOf('=') + 1) + port;
			}
			text.append(line).append('\n');
		}
		// nanoTime keeps the in-memory database names of different starts apart. The local one is
		// the same name followed by _local.
		String dsn = "mem:policycontribution" + System.nanoTime();
		text.append("\n[Data Repository]\nmain_dsn=").append(dsn).append("\nlocal_dsn=").append(dsn).append("_local\n");
		Files.write(cfg, text.toString().getBytes("UTF-8"));

		// A JVM of its own on this test's class path. --add-exports opens the JDK's internal
		// com.sun.jmx.mbeanserver package to it. Output and errors both go to sm.out, which the
		// failure message quotes.
		final Process sm = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.management/com.sun.jmx.mbeanserver=ALL-UNNAMED",
				"-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
				"-Dcom.lorsaza.logserver.port=" + freePort(), "-cp", System.getProperty("java.class.path"),
				"com.lorsaza.management.StartServer").directory(root.toFile()).redirectErrorStream(true)
				.redirectOutput(root.resolve("sm.out").toFile()).start();
		// The process is stopped, forcibly after 30 s, before its root is deleted.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			sm.destroy();
			try {
				if (!sm.waitFor(30, TimeUnit.SECONDS))
					sm.destroyForcibly().waitFor();
			} catch (InterruptedException e) {
				// the JVM ends anyway
			}
			delete(root);
			if (!statsExisted)
				delete(STATS.toPath());
		}));
		// Ready means the RPC port accepts a TCP connection. The wait lasts up to 120 s, polling
		// every 500 ms, and fails at once if the process has died.
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try (Socket s = new Socket(ADDRESS, rpcPort)) {
				break;
			} catch (IOException notYet) {
				if (!sm.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("the SM did not start:\n"
							+ new String(Files.readAllBytes(root.resolve("sm.out")), "UTF-8"));
				Thread.sleep(500);
			}
		}

		// the plug-in's engage.ini as shipped, with the agent's port for its address
		StringBuilder engageIni = new StringBuilder();
		// ISO-8859-1 maps each byte to one char, so the shipped bytes are written back unchanged.
		try (InputStream in = Devices.class.getResourceAsStream("/config/engage.ini")) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				engageIni.append(new String(buffer, 0, n, "ISO-8859-1"));
		}
		// One line per address, for example "127.0.0.1.rpc.port=" followed by the port.
		// ABSENT_ADDRESS gets a port that was free when asked and that no agent here is started
		// on.
		engageIni.append('\n').append(ADDRESS).append(".rpc.port=").append(rpcPort).append('\n');
		engageIni.append(ABSENT_ADDRESS).append(".rpc.port=").append(freePort()).append('\n');
		for (java.util.Map.Entry<String, Integer> port : PORTS.entrySet())
			engageIni.append(port.getKey()).append(".rpc.port=").append(port.getValue()).append('\n');
		// engage.ini is set before PluginHost.start(). smPort is set last, so a start that throws
		// leaves it 0 and can be tried again.
		PluginHost.setEntry("config/engage.ini", engageIni.toString().getBytes("ISO-8859-1"));
		PluginHost.start();
		smPort = rpcPort;
	}

	/**
	 * Binds and releases 14374 once a second for up to 60 s. Only BindException means "still
	 * taken"; any other IOException ends the wait at once.
	 */
	private static void waitForDefaultRpcPort() throws Exception {
		for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(1000))
			try {
				new ServerSocket(DEFAULT_RPC_PORT).close();
				return;
			} catch (java.net.BindException busy) {
				if (System.currentTimeMillis() > end)
					throw new IllegalStateException("port " + DEFAULT_RPC_PORT + " is taken");
			}
	}

	/**
	 * The port is released on return, and the caller binds it later.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Files.walk yields a directory before its contents, so directories exist before their files
	 * are copied.
	 */
	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Reverse path order puts children before their parents, so each directory is empty when it is
	 * deleted. Single failed deletes are ignored.
	 */
	private static void delete(Path dir) {
		try (Stream<Path> files = Files.walk(dir)) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			// left in the temporary directory
		}
	}
}
