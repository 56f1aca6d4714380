package com.lorsaza.management.tools.ftpserver.net.ftpd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <p>
 * This class is a data structure representing a FTP user. It contains
 * information on which is a user's username and password and which is his home
 * directory. With home-only access, a user home directory is the only
 * directory on the file system that the user can access.
 * </p>
 * 
 */
public class FTPDUser implements Serializable {

	private static final long serialVersionUID = -6652821804597256849L;

	/**
	 * The username of this user. For anonymous access it is "ftp".
	 */
	String name;

	/**
	 * The password of this user. If there is anonymous access, it can either be
	 * "ftp" or an email.
	 */
	String password;

	/**
	 * The home directory of this user.
	 */
	String home;

	/**
	 * Whether access is restricted to the home directory.
	 */
	boolean homeOnly;

	/**
	 * A prefix to be applied to displayed path names.
	 */
	String prefix;

	/**
	 * Default constructor.
	 */
	public FTPDUser() {
		prefix = "";
	}

	/**
	 * Creates a user with the given parameters.
	 * 
	 * @param _name
	 *            the name
	 * @param _password
	 *            the password
	 * @param _home
	 *            the home directory
	 * @param homeOnlyAccess
	 */
	public FTPDUser(String _name, String _password, String _home,
			boolean homeOnlyAccess) {
		prefix = "";
		name = _name;
		password = _password;
		home = _home;
		homeOnly = homeOnlyAccess;
	}

	/**
	 * Sets a prefix for displaying of path names to the given string.
	 * 
	 * @param prefixString
	 *            the prefix
	 */
	public void setPrefix(String prefixString) {
		prefix = prefixString;
	}

	/**
	 * Returns the prefix used for displaying of path names.
	 * 
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Returns the name of this user.
	 * 
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the home directory of this user.
	 * 
	 * @return the home
	 */
	public String getHome() {
		return home;
	}

	/**
	 * <p>
	 * Verifies a user password string.
	 * </p>
	 * 
	 * @param pass
	 *            the password string
	 * @param challenge
	 *            the challenge parameter used in case of encrypted passwords
	 * @return the home directory in case the password matches
	 */
	public String verifyPassword(String pass, String challenge) {
		// Accepts an exact match, or the stored password preceded by one '-'. Returns the home
		// directory on a match and null otherwise; challenge is not used here.
		if (password.equals(pass)
				|| (pass.startsWith("-") && password.equals(pass.substring(1))))
			return home;
		else
			return null;
	}

	/**
	 * <p>
	 * Produces a VirtualObject for a user's file or directory.
	 * </p>
	 * 
	 * @param path
	 *            the full path name
	 * @param server
	 *            the FTP daemon
	 * @return the file
	 * @throws FTPDException
	 */
	public VirtualObject produceObject(String path, FTPDaemon server)
			throws FTPDException {
		// Only a literal leading "/.." is refused. The prefix is added after this check, e.g.
		// prefix "ftp" and path "/pub" give "ftp/pub".
		if (path.startsWith("/.."))
			throw new FTPDException("Invalid access: " + path);
		return new VirtualFile(prefix + path, this, false, server);
	}

	/**
	 * <p>
	 * Verifies read access to a file.
	 * </p>
	 * 
	 * @param path
	 *            the file locator
	 * @return returns true in case that the file can be read
	 */
	public boolean verifyReadAccess(String path) {
		// Read access follows the same home-only rule as write access.
		return verifyWriteAccess(path);
	}

	/**
	 * <p>
	 * Verifies write access to a file.
	 * </p>
	 * 
	 * @param path
	 *            the file locator
	 * @return returns true in case that the file can be written on
	 */
	public boolean verifyWriteAccess(String path) {
		// Both sides are normalized first, so ".." segments cannot climb out of prefix + home.
		// Example: base "/data/u" refuses "/data/u/../v", which normalizes to "/data/v".
		if (homeOnly) {
			String base = normalizePath(prefix + home);
			String target = normalizePath(path);
			// The trailing '/' keeps a sibling such as "/data/u2" from matching base "/data/u".
			return target.equals(base)
					|| target.startsWith(base.endsWith("/") ? base : base + "/");
		}
		return true;
	}

	/**
	 * Resolves "." and ".." segments of a path and unifies its separators.
	 * 
	 * @param p
	 *            the path
	 * @return the resolved path, separated by '/'
	 */
	private static String normalizePath(String p) {
		// Both '/' and '\' separate segments and empty segments vanish, so "a//b\c" gives "a/b/c".
		boolean absolute = p.startsWith("/") || p.startsWith("\\");
		ArrayList parts = new ArrayList();
		StringTokenizer tok = new StringTokenizer(p, "/\\");
		while (tok.hasMoreTokens()) {
			String seg = tok.nextToken();
			if (seg.equals("."))
				continue;
			// A ".." cancels the previous segment. With nothing to cancel it is dropped in an
			// absolute path and kept in a relative one: "/../x" gives "/x", "a/../../b" gives
			// "../b".
			if (seg.equals("..")) {
				if (!parts.isEmpty()
						&& !parts.get(parts.size() - 1).equals(".."))
					parts.remove(parts.size() - 1);
				else if (!absolute)
					parts.add(seg);
				continue;
			}
			parts.add(seg);
		}
		// An absolute path yields at least "/", e.g. "/a/.." gives "/".
		StringBuffer sb = new StringBuffer(absolute ? "/" : "");
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0)
				sb.append('/');
			sb.append((String) parts.get(i));
		}
		return sb.toString();
	}

	/**
	 * <p>
	 * Whether a user is restricted to the home directory
	 * </p>
	 * 
	 * @return true if only the home directory is accessible to the user
	 */
	boolean getHomeOnlyAccess() {
		return homeOnly;
	}

	/**
	 * Returns the password of this user.
	 * 
	 * @return the password
	 */
	String getPassword() {
		return password;
	}
}
