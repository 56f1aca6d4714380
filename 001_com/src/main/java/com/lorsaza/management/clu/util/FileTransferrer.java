/*
 * Moves files between this host, an FTP server and a device session by asking the device, through
 * its functionality MBean, to run FTP get or put operations. The URL overloads split a URL into
 * host, port, user and password, then call the array overloads. To transfer to or from local
 * files, the code first checks the local paths, then starts a short-lived FTP daemon that accepts
 * only the device's host and one generated login. It hands the device this host's address and the
 * daemon's port, and stops the daemon in a finally block whether the transfer succeeds or fails.
 */
package com.lorsaza.management.clu.util;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class FileTransferrer {
    private static Logger logcat = Logger.getLogger(FileTransferrer.class);
    private static final String LOCAL_FTP_USERNAME = "tempuser";
    /**
     * Generated once when the class loads, so every local daemon started in this JVM accepts the
     * same random password.
     */
    private static final String LOCAL_FTP_PASSWORD = generateLocalPassword();
    private static final int LOCAL_FTP_DEFAULT_PORT = 21;
    /**
     * Ports 21000 to 21099 are tried in turn when port 21 is taken.
     */
    private static final int LOCAL_FTP_ALTER_PORT = 21000;
    private static final int LOCAL_FTP_MAX_RETRIES = 100;


    public static void fromFTPServerToSE(SessionObject se, URL ftpURL, String seFilenames) throws WrapperException {
	String ftpHost = ftpURL.getHost();
	// A URL without an explicit port reports -1, which maps to the FTP default 21.
	int ftpPort = (ftpURL.getPort() == -1 ? 21 : ftpURL.getPort());
	String ftpPassword = "";
	String ftpUser = ftpURL.getUserInfo();
	if (ftpUser != null) {
	    // The user info "bob:pw" splits into user "bob" and password "pw"; without a colon the
	    // whole user info is the user name and the password stays empty.
	    int colonIndex = ftpUser.indexOf(':');
	    if (colonIndex != -1) {
		ftpPassword = ftpUser.substring(colonIndex + 1, ftpUser.length());
		ftpUser = ftpUser.substring(0, colonIndex);
	    }
	} else {
	    ftpUser = "anonymous";
	}
	// The leading slash is dropped, so "/dir/a.bin" is sent as "dir/a.bin"; the URL path must be
	// non-empty.
	String hostFilename = ftpURL.getFile().substring(1);
	
	fromFTPServerToSE(se, ftpHost, ftpPort, ftpUser, ftpPassword, new String[] {hostFilename} , new String[] {seFilenames});
    }
			    
    /**
     * The two arrays are paired by index; hostFilenames[i] is fetched into seFilenames[i], one
     * device call per pair.
     */
    public static void fromFTPServerToSE(SessionObject se, 
			String ftpHost, int ftpPort,
			String ftpUser, String ftpPassword, 
			String[] hostFilenames, String[] seFilenames) throws WrapperException {
	if (hostFilenames.length != seFilenames.length) {
	    throw new IllegalArgumentException("unequal number of host and SCE file names");
	}

	// common stuff of the transaction
	Arguments args = new Arguments();
	args.putArgument("serverName", ftpHost);
	args.putArgument("userName", ftpUser);
	args.putArgument("password", ftpPassword);
	// The connection arguments are set once; each loop pass overwrites only the two file-name keys
	// in the same Arguments object.
	args.putArgument("port", new Integer(ftpPort));

	try {
	    // A failure on any pair stops the loop, so earlier pairs stay transferred and later ones
	    // are not attempted.
	    for (int i=0; i<hostFilenames.length; i++) {
		args.putArgument("sourceFileName", hostFilenames[i]);
		args.putArgument("localFileName", seFilenames[i]);
		logcat.debug("transferring " + hostFilenames[i] + " to " + seFilenames[i]);
		se.invoke(MBeanNames.FUNCTIONALITY, "FFS_FTPGetFilePort",
			    new Object[]{args},
			    new String[]{"com.lorsaza.management.framework.functionality.Arguments"});
	    }
	} catch (MBeanException mbe) {
	    throw new WrapperException(mbe);
	} catch (ReflectionException re) {
	    throw new WrapperException(re);
	} catch (InstanceNotFoundException infe) {
	    throw new WrapperException(infe);
	}
    }

    /**
     * The mirror of the get direction: seFilenames[i] is uploaded from the device to
     * hostFilenames[i] on the FTP server.
     */
    public static void fromSEToFTPServer(SessionObject se, 
			String ftpHost, int ftpPort,
			String ftpUser, String ftpPassword, 
			String[] hostFilenames, String[] seFilenames) throws WrapperException {
	if (hostFilenames.length != seFilenames.length) {
	    throw new IllegalArgumentException("unequal number of host and SCE file names");
	}

	// common stuff of the transaction
	Arguments args = new Arguments();
	args.putArgument("serverName", ftpHost);
	args.putArgument("userName", ftpUser);
	args.putArgument("password", ftpPassword);
	args.putArgument("port", new Integer(ftpPort));

	try {
	    for (int i=0; i<hostFilenames.length; i++) {
		args.putArgument("destFileName", hostFilenames[i]);
		args.putArgument("sourceFileName", seFilenames[i]);
		logcat.debug("transferring " + seFilenames[i] + " to " + hostFilenames[i]);
		se.invoke(MBeanNames.FUNCTIONALITY, "FFS_FTpPutFilePort",
			    new Object[]{args},
			    new String[]{"com.lorsaza.management.framework.functionality.Arguments"});
	    }
	} catch (MBeanException mbe) {
	    throw new WrapperException(mbe);
	} catch (ReflectionException re) {
	    throw new WrapperException(re);
	} catch (InstanceNotFoundException infe) {
	    throw new WrapperException(infe);
	}
    }

    public static void fromSEToFTPServer(SessionObject se, URL ftpURL, String seFilenames) throws WrapperException {
	String ftpHost = ftpURL.getHost();
	int ftpPort = (ftpURL.getPort() == -1 ? 21 : ftpURL.getPort());
	String ftpPassword = "";
	String ftpUser = ftpURL.getUserInfo();
	if (ftpUser != null) {
	    int colonIndex = ftpUser.indexOf(':');
	    if (colonIndex != -1) {
		ftpPassword = ftpUser.substring(colonIndex + 1, ftpUser.length());
		ftpUser = ftpUser.substring(0, colonIndex);
	    }
	} else {
	    ftpUser = "anonymous";
	}
	String hostFilename = ftpURL.getFile().substring(1);
	
	fromSEToFTPServer(se, ftpHost, ftpPort, ftpUser, ftpPassword, new String[] {hostFilename} , new String[] {seFilenames});
    }

    /**
     * The caller's localhostFilenames array is rewritten in place with absolute paths; each entry
     * must name an existing regular file.
     */
    public static void fromLocalhostToSE(SessionObject se, String[] localhostFilenames, String[] seFilenames) throws WrapperException, IOException {
	// validate filenames
	for (int i=0; i<localhostFilenames.length; i++) {
	    localhostFilenames[i] = findAndExpandFile(localhostFilenames[i], true, true, true);
	}

	// try running an FTP server 
	FTPDaemon ftpServer = startLocalFTPServer(se);

	try {
	    InetAddress addresses[] = getAllLocalAddresses();
	    // only the first local address is tried
	    int i = 0;
	    if (i < addresses.length) {
		try {
		    String address = addresses[i].getHostAddress();
		    logcat.debug("trying ftp with local address " + address);
		    // The device connects back to this host as the FTP client, which is why the daemon
		    // only admits the session's host.
		    fromFTPServerToSE(se, address, ftpServer.getPort(), LOCAL_FTP_USERNAME, LOCAL_FTP_PASSWORD, localhostFilenames, seFilenames);
		} catch (WrapperException we) {
		    logcat.debug("transfer failed");
		    Throwable root = Exceptions.getRoot(we);
		    // A native failure is logged with its own message before the original wrapper
		    // exception is rethrown unchanged.
		    if (root instanceof NativeMethodStatusFailException) {
			NativeMethodStatusFailException nmsfe = (NativeMethodStatusFailException)root;
			logcat.warn(nmsfe.getMessage(), nmsfe);
			if (nmsfe.getErrorNumber().intValue() == 8) {
			}
		    }
		    throw we;
		}
	    }
	} finally {
	    if (ftpServer != null) {
		logcat.debug("stopping internal ftp server");
		ftpServer.stopDaemon();
	    }
	}
    }

    public static void fromLocalhostToSE(SessionObject se, String hostFilename, String seFilename) throws IOException, WrapperException {
	fromLocalhostToSE(se, new String[] {hostFilename} , new String[] {seFilename});
    }

    /**
     * Here the local target may be absent, but its parent directory must exist and an existing
     * entry must be a regular file.
     */
    public static void fromSEToLocalhost(SessionObject se, String[] localhostFilenames, String[] seFilenames) throws WrapperException, IOException {
	// validate filenames
	for (int i=0; i<localhostFilenames.length; i++) {
	    localhostFilenames[i] = findAndExpandFile(localhostFilenames[i], false, true, true);
	}

	// try running an FTP server 
	FTPDaemon ftpServer = startLocalFTPServer(se);

	try {
	    // Unlike the upload path, this direction always advertises the address that getLocalHost
	    // resolves to.
	    fromSEToFTPServer(se, InetAddress.getLocalHost().getHostAddress(), ftpServer.getPort(), LOCAL_FTP_USERNAME, LOCAL_FTP_PASSWORD, localhostFilenames, seFilenames);
	} finally {
	    if (ftpServer != null) {
		logcat.debug("stopping internal ftp server");
		ftpServer.stopDaemon();
	    }
	}
    }


    public static void fromSEToLocalhost(SessionObject se, String hostFilename, String seFilename) throws IOException, WrapperException {
	fromSEToLocalhost(se, new String[] {hostFilename} , new String[] {seFilename});
    }

    private FileTransferrer() {
    }

    /**
     * Each of the 16 random bytes becomes two hex digits: ORing with 0x100 forces three digits and
     * the first is dropped, so byte 0x0a gives "10a" then "0a", producing a 32-character password.
     */
    private static String generateLocalPassword() {
	byte[] bytes = new byte[16];
	new SecureRandom().nextBytes(bytes);
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<bytes.length; i++) {
	    sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
	}
	return sb.toString();
    }


    /**
     * Returns the absolute path; which missing-file cases throw FileNotFoundException depends on
     * the three flags, and the message names the file, its parent directory, or "not a file".
     */
    static String findAndExpandFile(String filename, boolean failIfNotExist, boolean failIfPathDoesNotExist, boolean failIfNotAFile) throws FileNotFoundException {
	File f = new File(filename);

	if (!f.exists()) {
	    if (failIfNotExist) {
		throw new FileNotFoundException(filename);
	    }

	    File parent = f.getAbsoluteFile().getParentFile();
	    // The parent check runs only when the file itself is absent and failIfNotExist is false.
	    if (!(parent.exists() && parent.isDirectory()) && failIfPathDoesNotExist) {
		throw new FileNotFoundException(parent.getAbsolutePath());
	    }
	} else if (!f.isFile() && failIfNotAFile) {
	    throw new FileNotFoundException("not a file: " + filename);
	}
	
	return f.getAbsolutePath();
    }

    static FTPDaemon startLocalFTPServer(SessionObject se) throws BindException, IOException {
	FTPDaemon ftpServer = null;
	// The authenticator allows only the device session's host and gives it "/" as its root
	// directory.
	FTPUserAuthenticator auth = new LocalFTPUserAuthenticator(LOCAL_FTP_USERNAME, LOCAL_FTP_PASSWORD, new String[] {se.getHost()}, "/");

	try {
	    ftpServer = new FTPDaemon(LOCAL_FTP_DEFAULT_PORT, auth);
	} catch (BindException be1) {
	    // default port is taken - try the alternative ports
	    int retries=0;
	    while (retries < LOCAL_FTP_MAX_RETRIES) {
		try {
		    // After a BindException on port 21, ports 21000, 21001 and so on are tried until one
		    // binds or 100 attempts fail.
		    ftpServer = new FTPDaemon(LOCAL_FTP_ALTER_PORT + retries, auth);
		    break;
		} catch (BindException be2) {
		    retries ++;
		}
	    }
	    // If all 100 alternate ports are taken, the first BindException from port 21 is rethrown,
	    // not the last one.
	    if (retries == LOCAL_FTP_MAX_RETRIES) {
		throw be1;
	    }
	}
	logcat.debug("starting internal ftp server");
	ftpServer.start();
	logcat.debug("ftp server started on port " + ftpServer.getPort());

	return ftpServer;
    }

    private static InetAddress[] getAllLocalAddresses() {
	try {
	    // Resolves every address bound to this host's name; a lookup failure is turned into an
	    // unchecked exception.
	    return InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
	} catch (UnknownHostException uhe) {
	    logcat.debug(uhe.getMessage(), uhe);
	    throw new RuntimeException(uhe.toString());
	}
    }
}
