/*
 * Accepts FTP logins for one fixed user name and password pair, optionally only from listed
 * clients; a successful login returns the configured root directory and a failed one returns null.
 */
package com.lorsaza.management.clu.util;

import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.net.InetAddress;

public class LocalFTPUserAuthenticator implements FTPUserAuthenticator {

    private String username;
    private String password;
    private String ipAddresses[];
    private String rootDir;

    public LocalFTPUserAuthenticator(String username, String password, String ipAddresses[], String rootDir) {
	this.username = username;
	this.password = password;
	this.ipAddresses = ipAddresses;
	this.rootDir = rootDir;
    }


    /**
     * A null list admits every client; otherwise an entry must equal the client's textual address
     * or its host name.
     */
    public boolean checkUserIP(InetAddress clientAddress) {
	if (ipAddresses == null) {
	    return true;
	} else {
	    for (int i=0; i<ipAddresses.length; i++) {
		if (ipAddresses[i].equals(clientAddress.getHostAddress()) || ipAddresses[i].equals(clientAddress.getHostName())) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Both the name and the password must match exactly and are case-sensitive.
     */
    public String authenticateUser(String userName, String userPassword) {
	if (username.equals(userName)  && password.equals(userPassword)) {
	    return rootDir;
	}
	return null;
    }
}
