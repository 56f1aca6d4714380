/*
 * Runs an in-process FTP daemon and drives the remote FTP and functionality MBeans. The
 * createAndStart methods build a SimpleAuthenticator from the user, password, allowed addresses
 * and a home directory, which defaults to FileManagerMBean.getRoot(), then start an FTPDaemon and
 * keep it in ftpServer, the instance getListeningPort and stopFTPServer act on. The other methods
 * use the inherited invoke and getAttribute to manage temporary users on the FTP MBean and to copy
 * files between a host and the box, packing the copy parameters into an Arguments object.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.FTPApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.io.IOException;

import javax.management.Attribute;

public class FTPApiImpl extends BaseApi implements FTPApi {
    /**
     * Set by each createAndStartFTPServer call and cleared by stopFTPServer; null means no daemon
     * is held.
     */
    private FTPDaemon ftpServer;
    public FTPApiImpl(Api dispatcher) {
        super(dispatcher);
    }

    /**
     * Only builds the daemon: it is neither started nor stored in ftpServer, so getListeningPort
     * and stopFTPServer do not see it.
     */
    public static FTPDaemon createFTPServer(int port, FTPUserAuthenticator authenticator) throws IOException {
        return new FTPDaemon(port, authenticator);

    }

    public int createAndStartFTPServer(int port, final String username, final String password, final String[] ipAddresses)
            throws IOException {
        return (createAndStartFTPServer(port, username, password, ipAddresses, FileManagerMBean.getRoot()));

    }
	
	public int createAndStartFTPServer(String username,String password,String[] ipAddresses) throws IOException {
		return createAndStartFTPServer(username,password,ipAddresses,FileManagerMBean.getRoot());
	}
    public int createAndStartFTPServer(int port, String username, String password, String[] addresses, String homeDirectory)
            throws IOException {
        FTPUserAuthenticator authenticator = new SimpleAuthenticator(username, password, addresses, homeDirectory);
        ftpServer = new FTPDaemon(port, authenticator);
        ftpServer.start();
        return ftpServer.getPort();
    }

    public int createAndStartFTPServer(String username, String password, String[] addresses, String homeDirectory)
            throws IOException {
        FTPUserAuthenticator authenticator = new SimpleAuthenticator(username, password, addresses, homeDirectory);
        // No port is passed here, so the port read back from the daemon after start is the one the
        // caller should use.
        ftpServer = new FTPDaemon(authenticator);
        ftpServer.start();
        return ftpServer.getPort();
    }


    public int getListeningPort() {
        if (ftpServer == null) {
            // -1 means no daemon is held, both before any start and after stopFTPServer.
            return -1;
        }
        return (ftpServer.getPort());
    }

    public void stopFTPServer() throws IOException {
        if (ftpServer == null) {
            throw new IllegalStateException("Cannot stop an unstarted ftp server");
        }
        ftpServer.stopDaemon();
        // Clearing the reference makes a second stop throw IllegalStateException and makes
        // getListeningPort return -1.
        ftpServer = null;

    }
    public Object getRootDir() throws WrapperException {
        return invoke(MBeanNames.FTP,"getRootDir",new String[]{},new String[]{});
    }
    
    public String createRandomUserName() throws WrapperException {
    	Object result = null;
            result = invoke(MBeanNames.FTP,"createRandomUserName",new String[]{},new String[]{});
		  return (result.toString());    	
    }
    
    public Object getFTPMBeanControlPort() throws WrapperException  {
        return getAttribute(MBeanNames.FTP,"controlPort");
    }
    
    public void setFTPMBeanControlPort(int port) throws WrapperException    {
        setAttribute(MBeanNames.FTP,new Attribute("controlPort",new Integer(port)));
    }
    

    public void addUMFTPUser(String userName, String userPassword) throws WrapperException {
        // Both arguments are checked before the remote call, so a null never reaches the MBean.
        if (userPassword == null || userName == null) {
            throw new IllegalArgumentException("Illegal argument null");
        }
        Object result = null;

        result = invoke(MBeanNames.FTP, "addTemporaryUser", new String[] { userName, userPassword }, new String[] {
        		"java.lang.String",
                "java.lang.String" });
        // addTemporaryUser is expected to return null; any other result becomes a
        // RuntimeException, while remote failures arrive as WrapperException.
        if (result != null) {
            throw new RuntimeException("Unexpected result in 'addUser' method" + toString());
        }
    }

    public void removeUMFTPUser(String userName) throws WrapperException {
        if (userName == null) {
            throw new IllegalArgumentException("Illegal argument null");
        }
        Object result = null;
            result = invoke(MBeanNames.FTP, "removeTemporaryUser", new String[] { userName }, new String[] { "java.lang.String" });
        // Same rule for removeTemporaryUser: any non-null result is treated as an error.
        if (result != null) {
            throw new RuntimeException("Unexpected result in 'addUser' method" + toString());
        }

    }

    public void copyFileFromHostToBox(String host, int port,String username, String password, String hostSourceFilename, String boxTargetFilename)
            throws WrapperException {
    	// The keys are the names the remote functionality reads; the port is boxed to Integer, and
    	// for a get the box-side target goes under "localFileName".
    	Arguments args = new Arguments();
    	args.putArgument("serverName", host);
    	args.putArgument("userName", username);
    	args.putArgument("password", password);
    	args.putArgument("sourceFileName", hostSourceFilename);
    	args.putArgument("localFileName", boxTargetFilename);
    	args.putArgument("port", new Integer(port));
        // The single Arguments object is declared by its fully qualified class name in the
        // signature.
        invoke(MBeanNames.FUNCTIONALITY, "FFS_FTPGetFilePort", new Object[] {args },
                new String[] { "com.lorsaza.management.framework.functionality.Arguments"});

    }
    public void copyFileFromBoxToHost(String host, int port,String username, String password, String boxSourceFilename, String hostTargetFilename)
            throws WrapperException {
    	Arguments args = new Arguments();
    	args.putArgument("serverName", host);
    	args.putArgument("userName", username);
    	args.putArgument("password", password);
    	args.putArgument("sourceFileName", boxSourceFilename);
    	// For a put the host-side target goes under "destFileName", following the direction of the
    	// copy.
    	args.putArgument("destFileName", hostTargetFilename);
    	args.putArgument("port", new Integer(port));
       invoke(MBeanNames.FUNCTIONALITY, "FFS_FTpPutFilePort", new Object[] {args},
                new String[] {"com.lorsaza.management.framework.functionality.Arguments"});

    }


    public static void main(String[] args) throws Exception {
	}
}
