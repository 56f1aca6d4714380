package com.lorsaza.management.tools.ftpserver.net.ftpd;

import java.net.InetAddress;

/**
 * An FTP user authentication and access control delegation. An instance of this
 * class can be registered with the FTPDaemon for it to be used for user
 * authentication at the login stage of the connection.
 * 
 */
public interface FTPUserAuthenticator {

	/**
	 * Checks whether a user ip address is granted with the authority to access
	 * this server.
	 * 
	 * @param ip
	 *            the user ip address
	 * @return true if it is allowed, false otherwise.
	 */
	boolean checkUserIP(InetAddress ip);

	/**
	 * Authenticates this user an returns the path to its home directory as a
	 * parameter. See FTPDUser.verifyPassword() for more details.
	 * 
	 * @param userName
	 *            the user name
	 * @param password
	 *            the user's cleartext password
	 * @return the authenticated user's home page.
	 */
	String authenticateUser(String userName, String password);
}
