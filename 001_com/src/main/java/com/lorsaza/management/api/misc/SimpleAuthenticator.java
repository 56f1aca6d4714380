/*
 * Single-account FTP authenticator. It admits clients whose address or host name appears in an
 * optional list, and answers a login with the fixed root directory on success or null on failure.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.net.InetAddress;

class SimpleAuthenticator implements FTPUserAuthenticator{

    private String username;
    private String password;
    private String[] addresses;
    private String root;

    /**
     * root is mandatory; username, password and the address list may each be null.
     */
    public SimpleAuthenticator(String username, String password, String[] ipAddresses, String root){
        this.username = username;
        this.password = password;
        this.addresses = ipAddresses;
        if(root == null){
            throw new IllegalArgumentException("Root directory can't be null");
        }
        this.root = root;
    }

    /**
     * A null list admits every client. Otherwise a client matches when its textual address or its
     * host name equals an entry exactly, so an empty array admits none.
     */
    public boolean checkUserIP(InetAddress clientAddress){
        if(addresses == null){
            return true;
        }else{
            for(int i=0; i<addresses.length; i++){
                if(addresses[i].equals(clientAddress.getHostAddress()) || addresses[i].equals(clientAddress.getHostName())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns root on success and null otherwise.
     */
    public String authenticateUser(String userName, String userPassword){
        if(username == null && userPassword == null){
            return root;
        }else if(username == null){
            if(userPassword.equals(password)){
                return root;
            }
        }else if(userPassword == null){
            if(username.equals(userName)){
                return root;
            }
        }else{
            // With a configured username and a supplied password, both must match exactly.
            if(username.equals(userName) && userPassword.equals(password)){
                return root;
            }
        }
        return null;
    }
}
