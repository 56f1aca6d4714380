package com.lorsaza.management.tools.ftpserver.net.ftpd;

import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPConnectMode;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPControlSocket;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPDataSocket;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferProgressListener;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class implements a FTP daemon that is able to handle several connections
 * asynchronously. It requires the definition of users' home directories.
 */

public class FTPDaemon extends Thread implements Serializable {
	
	private static final long serialVersionUID = -1608679936685311530L;

	static final int UNLIMITED_CONCURRENT_SESSIONS = -1;
	static final int AUTOMATIC_PORTS_ASSINMENT = -1;

	/**
	 * The maximum number of concurrent sessions. -1 means that no limitation is
	 * set. The default value is -1 (no limits).
	 */

	private int maxConcurrentSessions = -1;

	/**
	 * The first allowed port for FTP's passive connection mode. If equals to -1
	 * no limits applied. The default value is -1 (no limits).
	 */
	private int firstPassiveAllowedPort = -1;

	/**
	 * The last allowed port for FTP's passive connection mode. If equals to -1
	 * no limits applied. The default value is -1 (no limits).
	 */
	private int lastPassiveAllowedPort = -1;

	private FTPUserAuthenticator authenticator;

	/**
	 * The server socket the daemon is listening on.
	 */
	private transient ServerSocket ssock;

	private int port;

	/**
	 * The URL stub that connections can use to access this server
	 */
	private transient String urlStub1;

	private transient String urlStub2;

	/**
	 * The group containing all my connections
	 */
	private transient ThreadGroup threadGroup;

	private transient String localname;

	/**
	 * The set of users on the FTP site
	 */
	private Hashtable users = new Hashtable();

	/**
	 * whether the server allows anonymous access or not
	 */
	private boolean allowAnonymous = true;

	/**
	 * Listeners
	 */
	private Vector loginListeners = new Vector();

	/**
	 * The random number generator user by this session
	 */
	private Random random = new Random();

	/**
	 * The central logging category for the whole server.
	 */
	private static Logger logcat = org.apache.log4j.Logger
			.getLogger(FTPDaemon.class);

	/**
	 * Flag indicating whether the thread should continue manning the FTP
	 * Server.
	 */
	private boolean cont = true;

	/**
	 * Default constructor. Port defaults to 21.
	 */
	public FTPDaemon() {
		port = 21;
	}

	/**
	 * <p>
	 * Create a new FTP daemon. This daemon will listen a specified port.
	 * </p>
	 * 
	 * @param _port
	 * @throws IOException
	 */
	public FTPDaemon(int _port) throws IOException {
		port = _port;
		// Binds the socket now, so a bind failure reaches the caller. The later init() from
		// start() then returns early.
		init();

		// Forces the loading of the related classes.
		Class c = null;
		c = FTPDConnection.class;
		c = FTPDConnection.Passive.class;
		c = FTPDException.class;
		c = FTPDUser.class;
		c = FTPUserAuthenticator.class;
		c = FTPDEvent.class;
		c = FTPDListener.class;
		c = VirtualFile.class;
		c = VirtualObject.class;
		c = FTPClient.class;
		c = FTPConnectMode.class;
		c = FTPControlSocket.class;
		c = FTPDataSocket.class;
		c = FTPException.class;
		c = FTPTransferProgressListener.class;
		c = FTPTransferType.class;

	}

	/**
	 * <p>
	 * Create a new FTP daemon. This daemon will listen the specified port and
	 * will delegate user's authentication to the authenticator.
	 * </p>
	 * 
	 * @param _port
	 * @param authenticator
	 * @throws IOException
	 */
	public FTPDaemon(int _port, FTPUserAuthenticator authenticator)
			throws IOException {
		this(_port);
		this.authenticator = authenticator;
	}

	/**
	 * <p>
	 * Create a new FTP daemon. This daemon will listen a free port and will
	 * delegate user's authentication to the authenticator.
	 * </p>
	 * 
	 * @param authenticator
	 *            the user authenticator
	 * @throws IOException
	 */
	public FTPDaemon(FTPUserAuthenticator authenticator) throws IOException {
		// Port 0: a free port is chosen at bind time; read it with getPort().
		this(0, authenticator);
	}

	/**
	 * Sets the maximum concurrent sessions the FTP server can hold. A value of
	 * 0 will not allow any client to connect; -1 means no limit.
	 * 
	 * @throws IllegalArgumentException
	 *             if maxConcurrentSessions < -1 or if maxConcurrentSessions >
	 *             (lastPassivePort - firstPassiveePort) + 1 (if pasive mode
	 *             ports range is defined)
	 */
	public void setMaxConcurrentSessions(int max) {

		if (max < -1) {
			throw new IllegalArgumentException(
					"maxConcurrentSessions must be > -1");
		}

		// -1 is also the marker for "no passive port range", so this tests whether either end is
		// set.
		if (firstPassiveAllowedPort != UNLIMITED_CONCURRENT_SESSIONS
				|| lastPassiveAllowedPort != UNLIMITED_CONCURRENT_SESSIONS) {

			// Example: ports 5000-5009 allow 10 sessions, so 11 is rejected. Passing -1
			// (unlimited) always passes this check.
			if ((lastPassiveAllowedPort - firstPassiveAllowedPort) + 1 < max) {

				logcat.error("Port range: " + firstPassiveAllowedPort + " - "
						+ lastPassiveAllowedPort
						+ " requested concurrent sessions: " + max);

				throw new IllegalArgumentException(
						"Maximum number of concurrent sessions can not exceed firewall port range.");
			}
		}
		maxConcurrentSessions = max;
	}

	/**
	 * 
	 * @see #setMaxConcurrentSessions
	 */
	public int getMaxConcurrentSessions() {
		return maxConcurrentSessions;
	}

	/**
	 * set's the server passive mode port's firewall range.
	 */
	public void setPassiveModePorts(int firstPort, int lastPort) {

		if (lastPort < firstPort) {
			throw new IllegalArgumentException(
					"illegal ports setting - firstPort=" + firstPort
							+ ", lastPort=" + lastPort);

		}

		firstPassiveAllowedPort = firstPort;
		lastPassiveAllowedPort = lastPort;

		// Setting a range overwrites any earlier session limit with the range size. A first port
		// of -1 clears the range and leaves the limit as it was.
		if (firstPassiveAllowedPort != -1) {
			setMaxConcurrentSessions(lastPort - firstPort + 1);
		}
	}

	/**
	 * 
	 * @see #setPassiveModePorts(int, int)
	 */
	public int getPassiveModeFirstPort() {

		if (lastPassiveAllowedPort == -1) {
			return -1;
		}

		return firstPassiveAllowedPort;
	}

	/**
	 * 
	 * @see #setPassiveModePorts(int, int)
	 */
	public int getPassiveModeLastPort() {

		if (firstPassiveAllowedPort == -1) {
			return -1;
		}

		return lastPassiveAllowedPort;
	}

	/**
	 * Returns the next random number from the FTP server's generator.
	 */
	public long nextRandom() {
		return random.nextLong();
	}

	/**
	 * Evaluates whether the daemon's thread should continue manning the server.
	 * 
	 * @return true if should continue.
	 */
	protected synchronized boolean shouldContinue() {
		return cont;
	}

	/**
	 * <p>
	 * Stops this FTP daemon by closing the wrapped socket and setting the
	 * "continue marker" tothe false flag.
	 * </p>
	 * 
	 * @throws IOException
	 *             in case the server's socket cannot be closed.
	 */
	public synchronized void stopDaemon() throws IOException {
		cont = false;

		if (ssock != null) {
			logcat.debug("closing socket: " + ssock.getInetAddress());
			ssock.close();
		}

		// Cleared so run() leaves its loop and a later init() can bind again.
		ssock = null;
	}

	/**
	 * <p>
	 * This method starts this instance thread under the "quitable" context.
	 * </p>
	 * 
	 * @see #stopDaemon.
	 * 
	 */
	public synchronized void start() {
		try {
			// Bind before starting the thread, so a busy port is reported to the caller and no
			// thread is started.
			init();
		} catch (IOException e) {
			logcat.error("Failed initializing FTP Daemon on port " + port, e);
			throw new IllegalStateException(
					"FTP Daemon cannot listen on port " + port + ": " + e);
		}
		cont = true;
		super.start();
	}

	/**
	 * <p>
	 * Startup phase - allocate socket etc.
	 * </p>
	 * 
	 * @throws IOException
	 */
	public synchronized void init() throws IOException {
		// Repeat calls keep the existing socket.
		if (ssock != null)
			return;

		ssock = new ServerSocket(port);
		// Port 0 asks the system for a free port. The real one is stored so that names and URLs
		// show it.
		if (port == 0)
			port = ssock.getLocalPort();
		localname = InetAddress.getLocalHost().getHostName();
		setName("FTPDaemon@" + port);
		logcat.debug("ssock=" + ssock.getInetAddress() + ", localname="
				+ localname + ", port=" + port);

		urlStub1 = "ftp://";
		urlStub2 = InetAddress.getLocalHost().getHostAddress() + ":" + getPort();
		threadGroup = new ThreadGroup("FTPDConnections");
	}
	

	/**
	 * This method builds a FTP URL for a specified FTP user by appending the
	 * FTP user's name to the base daemon FTP URL. For example if the user is
	 * user name is "test" the URL string can be something like
	 * "ftp://test@203.0.113.5:21"
	 * 
	 * @param user
	 *            The name of the FTP user for which the URL is constructed.
	 * 
	 * @return The result URL string.
	 */
	public String makeURLStub(String user) {
		if (user == null || user.equals("ftp") || user.equals("anonymous"))
			return urlStub1 + urlStub2;
		else
			return urlStub1 + user.replace(' ', '+') + '@' + urlStub2;
	}

	/**
	 * <p>
	 * Returns a user data.
	 * </p>
	 * 
	 * @param name
	 *            the user identifier
	 * @return the user data at the server
	 */
	protected FTPDUser getUserByName(String name) {
		return (FTPDUser) users.get(name);
	}

	/**
	 * Add an user to the FTP Server
	 * 
	 * @param user
	 *            the user record
	 */
	public void addUser(FTPDUser user) {
		// A user with the same name is replaced.
		users.put(user.getName(), user);
	}

	/**
	 * Add an user, defined with its attributes.
	 * 
	 * @param name
	 *            The user name.
	 * @param pass
	 *            the FTP user's password.
	 * @param home
	 *            The home directory to be assigned to the user.
	 */
	public void addUser(String name, String pass, String home) {
		users.put(name, new FTPDUser(name, pass, home, false));
	}

	/**
	 * Remove an user from the FTP Server
	 * 
	 * @param name
	 *            the user identifier
	 */
	public void removeUser(String name) {
		users.remove(name);
	}

	/**
	 * <p>
	 * Returns the server name.
	 * </p>
	 * 
	 * @return logical server name
	 */
	public String getServerName() {
		// 21 is the standard FTP port, so it is left out of the name.
		if (port == 21)
			return localname;
		else
			return localname + ":" + port;
	}

	/**
	 * Get the port the FTP daemon is listening on.
	 * 
	 * @return the listening port
	 */
	public synchronized int getPort() {

		// Before binding this is the configured port, which may be 0.
		if (ssock == null) {
			return port;
		}

		return ssock.getLocalPort();
	}

	/**
	 * Sets the port that the FTP daemon should listen to, closing the current
	 * server socket if there is one.
	 * 
	 * @param p
	 *            The new port value
	 */
	public synchronized void setPort(int p) {

		// If run() is blocked in accept(), the close makes it throw, and its recovery path calls
		// init(), which binds the new port.
		if (ssock != null) {
			try {
				ssock.close();
			} catch (Exception e) {
			}
		}

		ssock = null;

		port = p;
	}

	/**
	 * Returns the FTPD thread group containing all the connection managing
	 * threads
	 * 
	 * @return The fTPThreadGroup value
	 */
	public ThreadGroup getFTPThreadGroup() {
		return threadGroup;
	}

	/**
	 * Creates a new FTPDConnection to handle a connection request
	 * 
	 * @param incoming
	 *            The incoming connection request
	 * 
	 * @return the created connection
	 * 
	 * @throws IOException
	 *             if problem occured during connection creation
	 */
	protected FTPDConnection createConnection(Socket incoming)
			throws IOException {

		return new FTPDConnection(this, incoming);
	}

	/**
	 * Main operation loop
	 */
	public void run() {
		while (shouldContinue()) {
			try {

				ServerSocket ssock1;
				synchronized (this) {
					if (ssock == null)
						break;
					ssock1 = ssock;
				}

				logcat.debug("entering accept on "
						+ ssock1.getInetAddress());
				Socket incoming = ssock1.accept();

				// A client is refused when one more connection would exceed the limit: with max 5
				// and 5 active threads, 5 < 6 rejects it. The reply is written, then the socket
				// closes without creating a session.
				if (maxConcurrentSessions != UNLIMITED_CONCURRENT_SESSIONS
						&& maxConcurrentSessions < threadGroup.activeCount()
								+ 1) {

					incoming
							.getOutputStream()
							.write(
									"220 Too many open connections, closing this connection!"
											.getBytes());
					incoming.close();
					continue;
				}

				// The IP check is made only when an authenticator is set.
				if (authenticator != null) {
					if (!authenticator.checkUserIP(incoming.getInetAddress())) {

						incoming
								.getOutputStream()
								.write(
										"220 IP address not authorized, closing connection!"
												.getBytes());
						incoming.close();
						continue;
					}
				}

				logcat.debug("after incoming = ssock1.accept() ("
						+ "ssock1=" + ssock1.getInetAddress() + ")");
				FTPDConnection conn = createConnection(incoming);
				// Listeners see the connection with an empty command before its thread starts.
				notifyListeners(conn, "");
				conn.start();
				logcat.debug("conn.start()");
				continue;
			} catch (Exception e) {
				// After stopDaemon() the closed socket makes accept() throw, which is expected.
				// Continue re-tests the loop condition and exits without a reset.
				if (!shouldContinue())
					continue;
				logcat.warn("Restting FTP Daemon", e);

				// Any other failure closes the socket and rebinds the same port once through
				// init(). If rebinding fails, the break below ends the thread.
				if (ssock != null) {
					try {
						logcat.debug("closing socket " + ssock);
						ssock.close();
					} catch (Exception e2) {
						logcat.warn(
								"Ignoring failure while closing sever socket of FTP daemon",
								e2);
					}
				}

				ssock = null;
				try {
					init();
					continue;
				} catch (Exception e1) {
					logcat.warn("Failed initializing FTP Daemon", e1);
				}
			}
			// Reached only when re-initialization failed.
			break;
		}
		logcat.info("Stopped FTP Daemon, exiting");
	}

	/**
	 * Notifies the listeners about a new FTPDEvent.
	 * 
	 * @param conn
	 *            The FTPD connection
	 * @param command
	 *            The command code
	 */
	public void notifyListeners(FTPDConnection conn, String command) {
		// The array is copied under the lock, so listeners can be added or removed during
		// callbacks. stateChanged() runs without holding the daemon lock.
		if (loginListeners.size() > 0) {
			FTPDEvent event = new FTPDEvent(conn, command);
			FTPDListener[] listeners;
			synchronized (this) {
				listeners = new FTPDListener[loginListeners.size()];
				loginListeners.copyInto(listeners);
			}
			for (int i = 0; i < listeners.length; i++)
				listeners[i].stateChanged(event);
		}

	}

	/**
	 * Returns a file or directory
	 * 
	 * @param path
	 *            The full path name
	 * @param user
	 *            the user name
	 * @return The file, if found and accessible to the user
	 * @throws FTPDException
	 *             if the path is invalid
	 */
	public VirtualObject produceObject(String path, String user)
			throws FTPDException {
		// The user must be registered; the lookup result is used without a null check.
		return getUserByName(user).produceObject(path, this);
	}

	/**
	 * <p>
	 * Checks whether anonymous login is allowed for this server
	 * </p>
	 * 
	 * @return true if anonymous access is allowed to this server.
	 */
	public boolean getAllowAnonymous() {
		return allowAnonymous;
	}

	/**
	 * <p>
	 * Sets whether anonymous access to the server is allowed.
	 * </p>
	 * 
	 * @param allow
	 *            allows anonymous access in case the predicte is true
	 */
	public synchronized void setAllowAnonymous(boolean allow) {
		// Enabling creates the "ftp" user only if absent. Disabling removes any "ftp" user,
		// whoever added it.
		allowAnonymous = allow;

		if (allow) {
			if (getUserByName("ftp") != null)
				return;

			// the anonymous user is rooted at "/"
			FTPDUser anon = new FTPDUser("ftp", "ftp", "/", true); // assign
																	// home only
																	// access
			anon.setPrefix("ftp");
			addUser(anon);
		} else
			removeUser("ftp");
	}

	/**
	 * <p>
	 * Returns a user's home directory if the user is known and the password
	 * matches, else null. If anonymous login is allowed, the password of the
	 * anonymous user is not checked.
	 * </p>
	 * 
	 * @param user
	 *            the user name
	 * @param password
	 *            the password
	 * @param challenge
	 *            the challenge parameter used for enchanted property
	 * @return the user's home if user is mapped, null otherwise
	 */
	public synchronized String userHome(String user, String password,
			String challenge) {

		// With an authenticator, a user already in the table keeps its stored home over the path
		// returned now. The first successful login caches the user with the password as given. A
		// null return means the login is refused.
		if (authenticator != null) {
			String userPath = authenticator.authenticateUser(user, password);
			if (userPath != null) {
				FTPDUser u = getUserByName(user);
				if (u != null)
					return u.getHome();

				addUser(user, password, userPath); // cache for long term

			}

			return userPath;

		} else {
			FTPDUser u = getUserByName(user);
			if (u == null)
				return null; // unknown user

			// this is only acceptable anonymous attempt
			if (allowAnonymous && user.equals("ftp")) {
				return u.verifyPassword("ftp", "");
			}

			return u.verifyPassword(password, challenge);
		}
	}

	/**
	 * <p>
	 * Returns a list of the users and their details, in the form of an array of
	 * Strings. Each String takes the form: "&lt;name&gt;;
	 * &lt;password&gt;; &lt;homeaccess&gt;; &lt;home&lt;dir&gt;;
	 * &lt;prefix&gt;"
	 * </p>
	 * 
	 * @return the user list
	 */
	public synchronized String[] getUserStrings() {
		// Order follows the hashtable and is unspecified. Fields containing ';' or a tab would
		// split when read back by setUserStrings().
		Vector v = new Vector();
		Enumeration list = users.elements();
		while (list.hasMoreElements()) {
			FTPDUser u = (FTPDUser) list.nextElement();
			v.addElement(u.getName() + ";" + u.getPassword() + ";"
					+ u.getHomeOnlyAccess() + ";" + u.getHome() + ";"
					+ u.getPrefix());
		}
		String[] userlist = new String[v.size()];
		v.copyInto(userlist);
		return userlist;
	}

	/**
	 * Set the user records from an array of user strings. These must have the
	 * form "&lt;name&gt;&lt;tab&gt;&lt;password&gt;&lt;tab&gt;
	 * &lt;homeonly&gt;&lt;tab&gt;&lt;home&gt;" or
	 * "&lt;name&gt;;&lt;password&gt;;&lt;homeonly&gt;;&lt;home&gt;"
	 * 
	 * @param userList
	 *            The new userStrings value
	 */
	public synchronized void setUserStrings(String[] userList) {
		// Every user is dropped, including the "ftp" user added by setAllowAnonymous(), unless the
		// list contains it again.
		users.clear();
		for (int i = 0; i < userList.length; i++) {
			// Tab and ';' both separate fields, and empty fields are skipped. So "bob;;T;/h"
			// stores "T" as the password and "/h" in homeOnly. An empty line yields the default
			// user below.
			StringTokenizer tok = new StringTokenizer(userList[i], "\t;");
			FTPDUser user = new FTPDUser();
			// default setting may be overridden below on each successful token
			user.name = "ftp"; 
			user.password = "ftp"; 
			user.homeOnly = true; 
			user.home = "/"; 
			if (tok.hasMoreTokens()) {
				user.name = tok.nextToken();
			}
			if (tok.hasMoreTokens()) {
				user.password = tok.nextToken();
			}
			if (tok.hasMoreTokens()) {
				// Any value starting with 't' or 'T' counts as true; everything else is false.
				user.homeOnly = (tok.nextToken().toUpperCase().startsWith("T"));
			}
			if (tok.hasMoreTokens()) {
				user.home = tok.nextToken();
			}
			if (tok.hasMoreTokens()) {
				user.prefix = tok.nextToken();
			}
			addUser(user);
		}
	}

	/**
	 * Adds a listener to the daemon's listeners
	 * 
	 * @param log
	 *            The feature to be added to the FTPDListener attribute
	 */
	public synchronized void addFTPDListener(FTPDListener log) {
		loginListeners.addElement(log);
	}

	/**
	 * Removes a listener to the daemon's listeners
	 * 
	 * @param log
	 *            The feature to be removed from the FTPDListener attribute
	 */
	public synchronized void removeFTPDListener(FTPDListener log) {
		loginListeners.removeElement(log);
	}

	/**
	 * <p>
	 * Performs user home directory substitution on a given pattern. Can
	 * recognize *nix start-user-home qualifiers
	 * </p>
	 * 
	 * @param patt
	 *            the pattern to perform substitution upon.
	 * @param cuser
	 *            the current user.
	 * @return the substitution if any is performed.
	 */
	public String homeSubstitution(String patt, String cuser) {
		// Example: with bob's home "/srv/bob", "~bob/docs" becomes "/srv/bob/docs". "~" and
		// "~/docs" use cuser's home. Unknown users leave the pattern unchanged.
		if (!patt.startsWith("~")) {
			return patt;
		}
		int i = patt.indexOf("/");
		String username = null;

		if (i > 0) // there is a trailing path
			username = patt.substring(1, i);
		else
			// no trailing path
			username = patt.substring(1);

		if (username.length() == 0) {
			username = cuser; // current user home. ~/aaa or ~
		}

		FTPDUser user = getUserByName(username);

		if (null == user) {
			return patt; // no substitution for unknown users
		}

		String res = user.getHome() + ((i > 0) ? patt.substring(i) : "");

		logcat.debug("Substituting " + patt + " -> " + res);

		return res;

	}

	public static void main(String args[]) {
		int port = 21;

		// Check whether port has been defined.
		if (args.length > 0) {
			try {
				port = Integer.parseInt(args[0]);
			} catch (Exception e) {
				System.out.println(args[0] + ": not a number");
				System.exit(2);
			}
		}

		try {

			InputStream in;
			// A class from the bootstrap loader has a null class loader, so the system loader is
			// used instead. A missing config file ends in the catch below with no server started.
			if (FTPDaemon.class.getClassLoader() == null)
				in = ClassLoader
						.getSystemResourceAsStream("com/lorsaza/management/tools/ftpserver/net/ftpd/FTPD.conf");
			else
				in = FTPDaemon.class
						.getClassLoader()
						.getResourceAsStream(
								"com/lorsaza/management/tools/ftpserver/net/ftpd/FTPD.conf");

			BufferedReader config = new BufferedReader(new InputStreamReader(in));

			// Read the config file into text lines and close it. Each line
			// contains a separate user entry.
			Vector strings = new Vector();
			String s;
			while ((s = config.readLine()) != null)
				strings.addElement(s);
			config.close();

			System.out.println("Finished reading config file");

			// Create the server.
			FTPDaemon server = new FTPDaemon(port);
			// Must come before setUserStrings() only in order; that call clears the user table
			// again.
			server.setAllowAnonymous(true);

			// Add the users and start the server.
			String[] userList = new String[strings.size()];
			strings.copyInto(userList);
			server.setUserStrings(userList);
			server.start();
			System.out.println("Started Server");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
