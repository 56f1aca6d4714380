/*
 * Admits FTP logins for one fixed user name and password from listed client addresses, and returns
 * a configured root directory on success.
 */
package com.lorsaza.apps.common.se;

import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.net.InetAddress;

public class LocalFTPUserAuthenticator implements FTPUserAuthenticator {
  public LocalFTPUserAuthenticator(String username, String password, String[] ipAddresses, String rootDir) {
    this.username = username;
    this.password = password;
    this.ipAddresses = ipAddresses;
    this.rootDir  = rootDir;
  }

  public boolean checkUserIP(InetAddress clientAddress) {
    // A null list admits every client; otherwise each entry is compared with both the client's
    // textual IP address and its host name.
    if (ipAddresses == null) return true;
    for (int i = 0; i < ipAddresses.length; i++) {
      if (ipAddresses[i].equals(clientAddress.getHostAddress()))
        return true;
      if (ipAddresses[i].equals(clientAddress.getHostName()))
        return true;
    }
    return false;
  }

  public String authenticateUser(String userName, String userPassword) {
    // A null return rejects the login; a match of both name and password yields rootDir.
    if (this.username.equals(userName) && userPassword.equals(this.password))
      return rootDir; 
    else
      return null;
  }

  private String   username;
  private String   password;
  private String[] ipAddresses;
  private String   rootDir;
}
