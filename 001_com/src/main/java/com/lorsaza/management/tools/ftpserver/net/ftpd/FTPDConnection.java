package com.lorsaza.management.tools.ftpserver.net.ftpd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * One FTP session of an FTPDaemon: reads the client's commands on the control connection and
 * serves them from the logged-in user's files, opening a data connection for each transfer or
 * listing, to the client (PORT) or from it (PASV).
 */
public class FTPDConnection extends Thread {

	private static Logger logcat = Logger.getLogger(FTPDConnection.class);

	/** transfer modes handed to VirtualObject.read and write */
	static final int MODE_ASCII = 0;

	static final int MODE_BINARY = 1;

	private static int nextConnectionId = 0;

	private final FTPDaemon server;

	private final Socket control;

	private BufferedReader in;

	private PrintWriter out;

	private String user;

	private String loggedInUser;

	/** the current directory, as the client sees it */
	private String cwd = "/";

	private int mode = MODE_ASCII;

	private long restartOffset = 0;

	private InetSocketAddress activeAddress;

	private Passive passive;

	private String renameFrom;

	private final String challenge;

	/**
	 * A listening socket for one passive data connection, on a port of the daemon's passive range
	 * when it has one.
	 */
	public static class Passive {

		private final ServerSocket socket;

		Passive(InetAddress address, int firstPort, int lastPort) throws IOException {
			// A negative bound means there is no passive range, so port 0 lets the system pick any
			// free port. A backlog of 1 is enough, since only one data connection is accepted.
			if (firstPort < 0 || lastPort < 0) {
				socket = new ServerSocket(0, 1, address);
				return;
			}
			ServerSocket s = null;
			// Ports are tried in ascending order, and the first one that binds is kept.
			for (int port = firstPort; port <= lastPort && s == null; port++) {
				try {
					s = new ServerSocket(port, 1, address);
				} catch (IOException e) {
					// port busy, try the next one
				}
			}
			if (s == null)
				throw new IOException("No free passive port in " + firstPort + "-" + lastPort);
			socket = s;
		}

		public int getPort() {
			return socket.getLocalPort();
		}

		Socket accept() throws IOException {
			try {
				// Waits at most 60 seconds for the client. The finally closes the listening socket
				// whether or not accept succeeds, so each Passive serves exactly one data
				// connection.
				socket.setSoTimeout(60000);
				return socket.accept();
			} finally {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				logcat.debug("closing passive socket", e);
			}
		}
	}

	public FTPDConnection(FTPDaemon server, Socket incoming) throws IOException {
		// nextId is synchronized, so connections built at the same time still get distinct thread
		// names.
		super(server.getFTPThreadGroup(), "FTPDConnection-" + nextId());
		this.server = server;
		this.control = incoming;
		this.challenge = Long.toString(server.nextRandom());
	}

	private static synchronized int nextId() {
		return nextConnectionId++;
	}

	/**
	 * The name of the logged-in user, null before login.
	 */
	public String getUser() {
		return loggedInUser;
	}

	public InetAddress getClientAddress() {
		return control.getInetAddress();
	}

	public void run() {
		try {
			in = new BufferedReader(new InputStreamReader(control.getInputStream(), "ISO-8859-1"));
			out = new PrintWriter(new OutputStreamWriter(control.getOutputStream(), "ISO-8859-1"));
			reply(220, server.getServerName() + " FTP server ready.");
			String line;
			// readLine returns null when the client closes the control connection, which ends the
			// session like QUIT.
			while ((line = in.readLine()) != null) {
				if (line.length() == 0)
					continue;
				server.notifyListeners(this, line);
				if (!command(line))
					break;
			}
		} catch (IOException e) {
			logcat.debug("FTP session ended", e);
		} finally {
			if (passive != null)
				passive.close();
			try {
				control.close();
			} catch (IOException e) {
				logcat.debug("closing control connection", e);
			}
		}
	}

	private void reply(int code, String text) {
		// CRLF is written explicitly, because println would use the platform's line separator.
		out.print(code + " " + text + "\r\n");
		out.flush();
	}

	/**
	 * Serves one command line; false when the session ends.
	 */
	private boolean command(String line) throws IOException {
		int sp = line.indexOf(' ');
		String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
		String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
		// The password argument is never logged.
		logcat.debug("command " + (cmd.equals("PASS") ? "PASS ****" : line));

		if (cmd.equals("QUIT")) {
			reply(221, "Goodbye.");
			return false;
		}
		if (cmd.equals("USER")) {
			user = arg;
			// A new USER drops any login, so PASS must follow again.
			loggedInUser = null;
			reply(331, "Password required for " + arg + ".");
			return true;
		}
		if (cmd.equals("PASS")) {
			if (user == null) {
				reply(503, "Login with USER first.");
				return true;
			}
			String home = server.userHome(user, arg, challenge);
			if (home == null) {
				reply(530, "Login incorrect.");
			} else {
				loggedInUser = user;
				cwd = normalize(home);
				reply(230, "User " + user + " logged in.");
			}
			return true;
		}
		if (cmd.equals("NOOP")) {
			reply(200, "NOOP command successful.");
			return true;
		}
		if (cmd.equals("SYST")) {
			reply(215, "UNIX Type: L8");
			return true;
		}
		// Only QUIT, USER, PASS, NOOP and SYST are served before login.
		if (loggedInUser == null) {
			reply(530, "Please login with USER and PASS.");
			return true;
		}
		try {
			if (cmd.equals("TYPE")) {
				type(arg);
			} else if (cmd.equals("MODE")) {
				reply(arg.equalsIgnoreCase("S") ? 200 : 504, "Mode " + arg + ".");
			} else if (cmd.equals("STRU")) {
				reply(arg.equalsIgnoreCase("F") ? 200 : 504, "Structure " + arg + ".");
			} else if (cmd.equals("PWD") || cmd.equals("XPWD")) {
				reply(257, "\"" + cwd + "\" is current directory.");
			} else if (cmd.equals("CWD") || cmd.equals("XCWD")) {
				cwd(resolve(arg));
			} else if (cmd.equals("CDUP") || cmd.equals("XCUP")) {
				cwd(resolve(".."));
			} else if (cmd.equals("PORT")) {
				port(arg);
			} else if (cmd.equals("PASV")) {
				pasv();
			} else if (cmd.equals("REST")) {
				// A non-numeric offset throws NumberFormatException, which the catch below turns
				// into a 501 reply. The offset holds until the next RETR, STOR or APPE, which
				// resets it.
				restartOffset = Long.parseLong(arg);
				reply(350, "Restarting at " + restartOffset + ".");
			} else if (cmd.equals("RETR")) {
				retr(resolve(arg));
			} else if (cmd.equals("STOR")) {
				stor(resolve(arg), restartOffset);
			} else if (cmd.equals("APPE")) {
				// Passes -1 instead of the REST offset.
				stor(resolve(arg), -1);
			} else if (cmd.equals("LIST")) {
				list(arg, true);
			} else if (cmd.equals("NLST")) {
				list(arg, false);
			} else if (cmd.equals("SIZE")) {
				VirtualObject o = produce(resolve(arg));
				if (o.canRead())
					reply(213, Long.toString(o.size()));
				else
					reply(550, arg + ": not a readable file.");
			} else if (cmd.equals("DELE") || cmd.equals("RMD") || cmd.equals("XRMD")) {
				VirtualObject o = produce(resolve(arg));
				if (!o.canWrite())
					throw new FTPDException(arg + ": permission denied.");
				o.delete();
				reply(250, cmd + " command successful.");
			} else if (cmd.equals("MKD") || cmd.equals("XMKD")) {
				String path = resolve(arg);
				VirtualObject o = produce(path);
				if (!o.canWrite())
					throw new FTPDException(arg + ": permission denied.");
				o.mkdir();
				reply(257, "\"" + path + "\" directory created.");
			} else if (cmd.equals("RNFR")) {
				renameFrom = resolve(arg);
				reply(350, "File exists, ready for destination name.");
			} else if (cmd.equals("RNTO")) {
				if (renameFrom == null) {
					reply(503, "RNFR first.");
				} else {
					VirtualObject from = produce(renameFrom);
					VirtualObject to = produce(resolve(arg));
					// Cleared before the permission check, so even a refused RNTO needs a new
					// RNFR.
					renameFrom = null;
					if (!from.canWrite() || !to.canWrite())
						throw new FTPDException(arg + ": permission denied.");
					from.renameTo(to);
					reply(250, "RNTO command successful.");
				}
			} else {
				reply(502, cmd + " command not implemented.");
			}
		} catch (FTPDException e) {
			reply(550, e.getMessage());
		} catch (NumberFormatException e) {
			reply(501, "Syntax error in parameters: " + arg);
		}
		return true;
	}

	private void type(String arg) {
		String t = arg.toUpperCase();
		if (t.startsWith("A")) {
			mode = MODE_ASCII;
			reply(200, "Type set to A.");
		} else if (t.startsWith("I") || t.startsWith("L")) {
			mode = MODE_BINARY;
			reply(200, "Type set to I.");
		} else {
			reply(504, "Type " + arg + " not implemented.");
		}
	}

	private void cwd(String path) throws FTPDException {
		if (produce(path).canList()) {
			cwd = path;
			reply(250, "CWD command successful.");
		} else {
			reply(550, path + ": no such directory.");
		}
	}

	private void port(String arg) {
		StringTokenizer st = new StringTokenizer(arg, ",");
		if (st.countTokens() != 6)
			throw new NumberFormatException(arg);
		int[] n = new int[6];
		for (int i = 0; i < 6; i++) {
			n[i] = Integer.parseInt(st.nextToken().trim());
			if (n[i] < 0 || n[i] > 255)
				throw new NumberFormatException(arg);
		}
		// The last two numbers give the port as p1*256+p2, so "4,1" is port 1025.
		InetSocketAddress a = new InetSocketAddress(n[0] + "." + n[1] + "." + n[2] + "." + n[3], n[4] * 256 + n[5]);
		// Only the client's own control address is accepted as a data address.
		if (!control.getInetAddress().equals(a.getAddress())) {
			reply(500, "Illegal PORT command.");
			return;
		}
		// PORT and PASV exclude each other, so any pending passive socket is dropped.
		closePassive();
		activeAddress = a;
		reply(200, "PORT command successful.");
	}

	private void pasv() throws IOException {
		closePassive();
		activeAddress = null;
		InetAddress local = control.getLocalAddress();
		passive = new Passive(local, server.getPassiveModeFirstPort(), server.getPassiveModeLastPort());
		int port = passive.getPort();
		byte[] a = local.getAddress();
		// & 0xFF undoes Java's signed bytes, since 192 is stored as -64. The port goes out as high
		// and low byte, so 1025 is "4,1".
		reply(227, "Entering Passive Mode (" + (a[0] & 0xFF) + "," + (a[1] & 0xFF) + "," + (a[2] & 0xFF) + ","
				+ (a[3] & 0xFF) + "," + (port >> 8) + "," + (port & 0xFF) + ")");
	}

	private void closePassive() {
		if (passive != null) {
			passive.close();
			passive = null;
		}
	}

	/**
	 * Opens the data connection set up by the last PORT or PASV.
	 */
	private Socket openData() throws IOException, FTPDException {
		if (passive != null) {
			// Cleared before accepting, so one PASV serves only one transfer. The PORT address, by
			// contrast, stays set for later transfers.
			Passive p = passive;
			passive = null;
			Socket s;
			try {
				s = p.accept();
			} catch (IOException e) {
				reply(425, "Can't open data connection.");
				return null;
			}
			// The passive connection must come from the same host as the control connection.
			if (!control.getInetAddress().equals(s.getInetAddress())) {
				s.close();
				reply(425, "Can't open data connection.");
				return null;
			}
			return s;
		}
		if (activeAddress != null) {
			Socket s = new Socket();
			try {
				// Gives up connecting to the client after 30 seconds.
				s.connect(activeAddress, 30000);
			} catch (IOException e) {
				s.close();
				reply(425, "Can't open data connection.");
				return null;
			}
			return s;
		}
		throw new FTPDException("Use PORT or PASV first.");
	}

	private void retr(String path) throws IOException, FTPDException {
		VirtualObject o = produce(path);
		// The REST offset is taken and reset before the permission check, so even a failed RETR
		// consumes it.
		long offset = restartOffset;
		restartOffset = 0;
		if (!o.canRead())
			throw new FTPDException(path + ": no such file or permission denied.");
		reply(150, "Opening " + (mode == MODE_BINARY ? "BINARY" : "ASCII") + " mode data connection for " + path
				+ " (" + o.size() + " bytes).");
		// The 150 reply precedes this, so when the data connection fails the client sees 150
		// followed by 425, and no 226.
		Socket data = openData();
		if (data == null)
			return;
		try {
			OutputStream os = data.getOutputStream();
			o.read(os, mode, offset);
			os.flush();
		} finally {
			data.close();
		}
		reply(226, "Transfer complete.");
	}

	private void stor(String path, long offset) throws IOException, FTPDException {
		VirtualObject o = produce(path);
		// The caller has already passed the REST offset in, so it is reset here whether or not the
		// store succeeds.
		restartOffset = 0;
		if (!o.canWrite())
			throw new FTPDException(path + ": permission denied.");
		reply(150, "Opening " + (mode == MODE_BINARY ? "BINARY" : "ASCII") + " mode data connection for " + path + ".");
		Socket data = openData();
		if (data == null)
			return;
		try {
			InputStream is = data.getInputStream();
			o.write(is, mode, offset);
		} finally {
			data.close();
		}
		reply(226, "Transfer complete.");
	}

	/**
	 * Lists a directory, or the entries of the current directory matching a pattern; ls options
	 * ("-l", "-a") in the argument are skipped.
	 */
	private void list(String arg, boolean verbose) throws IOException, FTPDException {
		String target = null;
		StringTokenizer st = new StringTokenizer(arg);
		// Tokens starting with "-" are ls options. Of the rest, the last one wins as the target.
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if (!t.startsWith("-"))
				target = t;
		}
		VirtualObject dir;
		String pattern = null;
		if (target == null) {
			dir = produce(cwd);
		} else {
			dir = produce(resolve(target));
			// A target that is not a listable directory becomes a name pattern within the current
			// directory, for example "*.txt".
			if (!dir.canList()) {
				dir = produce(cwd);
				pattern = target;
			}
		}
		if (!dir.canList())
			throw new FTPDException((target == null ? cwd : target) + ": cannot list.");
		reply(150, "Opening ASCII mode data connection for file list.");
		Socket data = openData();
		if (data == null)
			return;
		try {
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(data.getOutputStream(), "ISO-8859-1"));
			dir.list(pw, pattern, verbose);
			pw.flush();
		} finally {
			data.close();
		}
		reply(226, "Transfer complete.");
	}

	private VirtualObject produce(String path) throws FTPDException {
		return server.produceObject(path, loggedInUser);
	}

	/**
	 * The absolute path of a client's path argument, relative ones taken from the current
	 * directory and "~user" from the user's home.
	 */
	private String resolve(String arg) {
		String p = server.homeSubstitution(arg, loggedInUser);
		if (!p.startsWith("/"))
			p = cwd + (cwd.endsWith("/") ? "" : "/") + p;
		return normalize(p);
	}

	/**
	 * Resolves "." and ".." segments; ".." above the root stays at the root.
	 */
	static String normalize(String path) {
		ArrayList parts = new ArrayList();
		// Backslashes count as separators, and the tokenizer drops the empty segments of "//". For
		// example, "/a/./b/../c" gives "/a/c" and "/.." gives "/".
		StringTokenizer st = new StringTokenizer(path.replace('\\', '/'), "/");
		while (st.hasMoreTokens()) {
			String seg = st.nextToken();
			if (seg.equals("."))
				continue;
			if (seg.equals("..")) {
				if (!parts.isEmpty())
					parts.remove(parts.size() - 1);
				continue;
			}
			parts.add(seg);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
			sb.append('/').append((String) parts.get(i));
		return sb.length() == 0 ? "/" : sb.toString();
	}
}
