package standin.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the command line interface of a service control device (a host that is not
 * rebuilt): a plain TCP line server that answers the commands the messaging agents send, so
 * their code can run against this machine. It keeps the tunable values set on it in memory.
 * <p>
 * Start: {@code java standin.device.SceCliDevice <port> <enable-password> [--login-password]};
 * with --login-password the device asks "Password:" when a client connects.
 */
public class SceCliDevice implements Runnable {

	private static final Pattern SHOW_TUNABLE = Pattern.compile("show applications slot (\\d+) tunable \"(.*)\"");

	private static final Pattern SHOW_CHANGED = Pattern.compile("show applications slot (\\d+) changed-tunables");

	private static final Pattern SET_TUNABLE = Pattern.compile("tunable \"(.*)\" value \"(.*)\"");

	private static final Pattern INTERFACE = Pattern.compile("interface LineCard (\\d+)");

	private final ServerSocket server;

	private final String enablePassword;

	private final boolean loginPassword;

	/** slot -> (tunable -> value) */
	private final Map tunables = new LinkedHashMap();

	public SceCliDevice(int port, String enablePassword, boolean loginPassword) throws IOException {
		this.server = new ServerSocket(port);
		this.enablePassword = enablePassword;
		this.loginPassword = loginPassword;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		try {
			while (true) {
				final Socket s = server.accept();
				Thread t = new Thread("SceCliDevice-session") {
					public void run() {
						session(s);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// server socket closed
		}
	}

	private void session(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ASCII"));
			OutputStream out = s.getOutputStream();
			Session session = new Session(out);
			if (loginPassword) {
				write(out, "Password:");
				// Any line passes as the login password in this stub, unlike the device, which
				// checks it.
				if (readLine(in) == null)
					return;
			}
			session.prompt();
			String line;
			while ((line = readLine(in)) != null) {
				if (!session.command(line.trim(), in))
					break;
			}
		} catch (IOException e) {
			// client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/** Reads a line ended by CR, LF or both. */
	private static String readLine(BufferedReader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\r' || c == '\n') {
				if (sb.length() > 0)
					return sb.toString();
				continue;
			}
			sb.append((char) c);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("ASCII"));
		out.flush();
	}

	private synchronized Map slot(String slot) {
		Map m = (Map) tunables.get(slot);
		if (m == null) {
			m = new LinkedHashMap();
			tunables.put(slot, m);
		}
		return m;
	}

	private class Session {
		private final OutputStream out;

		private int level = 0;

		private String specialPrompt;

		private final List modes = new ArrayList();

		private String slot = "0";

		Session(OutputStream out) {
			this.out = out;
		}

		void prompt() throws IOException {
			String p = specialPrompt;
			if (p == null) {
				StringBuilder sb = new StringBuilder("SCE");
				for (Iterator i = modes.iterator(); i.hasNext();)
					sb.append('(').append(i.next()).append(')');
				p = sb.append(level > 0 ? '#' : '>').toString();
			}
			write(out, "\r\n" + p);
		}

		void reply(String text) throws IOException {
			if (text.length() > 0)
				write(out, "\r\n" + text.replaceAll("\n", "\r\n"));
			prompt();
		}

		boolean command(String cmd, BufferedReader in) throws IOException {
			Matcher m;
			if (cmd.equals("quit") || cmd.equals("logout")) {
				return false;
			} else if (cmd.startsWith("enable password ")) {
				String[] t = cmd.split(" ");
				if (t.length == 4 && t[2].equals(enablePassword)) {
					level = Integer.parseInt(t[3]);
					reply("");
				} else {
					reply("Error - Wrong password");
				}
			} else if (cmd.equals("enable machine-mode")) {
				reply("");
			} else if (cmd.startsWith("enable ")) {
				write(out, "\r\nPassword:");
				String pw = readLine(in);
				if (enablePassword.equals(pw)) {
					level = Integer.parseInt(cmd.substring(7).trim());
					reply("");
				} else {
					reply("Error - Wrong password");
				}
			} else if (cmd.startsWith("set special-prompt ")) {
				specialPrompt = cmd.substring("set special-prompt ".length());
				reply("");
			} else if (cmd.equals("exit")) {
				if (!modes.isEmpty())
					modes.remove(modes.size() - 1);
				reply("");
			} else if ((m = INTERFACE.matcher(cmd)).matches()) {
				slot = m.group(1);
				modes.add("config-if");
				reply("");
			} else if ((m = SET_TUNABLE.matcher(cmd)).matches()) {
				if (!modes.contains("config-if")) {
					reply("Error - Command not allowed in this mode");
				} else {
					slot(slot).put(m.group(1), m.group(2));
					reply("");
				}
			} else if ((m = SHOW_TUNABLE.matcher(cmd)).matches()) {
				String v = (String) slot(m.group(1)).get(m.group(2));
				reply(v == null ? "Error - Tunable not found" : v);
			} else if ((m = SHOW_CHANGED.matcher(cmd)).matches()) {
				StringBuilder sb = new StringBuilder("Changed tunables:");
				for (Iterator i = slot(m.group(1)).entrySet().iterator(); i.hasNext();) {
					Map.Entry e = (Map.Entry) i.next();
					sb.append('\n').append(e.getKey()).append('\n').append(e.getValue());
				}
				reply(sb.toString());
			} else if (cmd.equals("?")) {
				reply("configure enable exit interface set show tunable");
			} else if (cmd.startsWith("set ")) {
				// Other set commands change nothing in this stub, unlike the device, which applies
				// them once they are confirmed.
				write(out, "\r\nAre you sure? [y/n]");
				String answer = readLine(in);
				reply("y".equals(answer) ? "" : "Aborted");
			} else if (cmd.matches("\\w+")) {
				modes.add(cmd);
				reply("");
			} else {
				reply("Error - Unknown command: " + cmd);
			}
			return true;
		}
	}

	public static void main(String[] args) throws IOException {
		SceCliDevice device = new SceCliDevice(Integer.parseInt(args[0]), args[1],
				args.length > 2 && args[2].equals("--login-password"));
		System.out.println("Device CLI on port " + device.getPort());
		device.run();
	}
}
