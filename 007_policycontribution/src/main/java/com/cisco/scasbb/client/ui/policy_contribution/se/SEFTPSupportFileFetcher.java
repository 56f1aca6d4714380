/*
 * Extends the support-file fetch with a local FTP daemon: init starts a daemon that accepts one
 * user with a random per-session password and only connections from the device address. run then
 * hands the superclass an FTP URL pointing at a temporary local file and renames that file to the
 * requested name once the fetch succeeds. cleanup stops the daemon before the superclass cleanup.
 * init must succeed before run, because run reads the chosen port and password.
 */
package com.cisco.scasbb.client.ui.policy_contribution.se;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 		A support file fetcher for SE using FTP.
 *      A local FTP daemon is started on the first free port of a fixed list,
 *      accepting connections only from the device's address. The SE uploads
 *      the support file to a temporary local file, which is then renamed to
 *      the requested file name.
 */
public class SEFTPSupportFileFetcher extends SESupportFileFetcher {

	/**
	 * Logger cat.
	 */
	private static Category logcat = Category.getInstance(SEFTPSupportFileFetcher.class);


	/**
	 * Set by init and stopped by cleanup; null if no port could be opened.
	 */
	FTPDaemon ftpDaemon;
	int port;
	private static final String FTP_USER = "se";
	private String ftpPassword;
	/**
	 * Constructor.
	 */
	public SEFTPSupportFileFetcher(
		String taskName,
		IProgressMonitor monitor,
		String ip,
		Device device,
		String username,
		String password
		) {
		super(
			taskName,
			monitor,
			ip,
			device,
			username,
			password
		);

	}


	@Override
	public boolean init() {
		// Ports are tried in order and the first one whose daemon constructor does not throw
		// IOException wins; if 21 is taken and 21000 is free, port becomes 21000.
		int ports[] = {21, 21000, 21001, 21002, 21003,21004,21005,21006,21007,21008,21009};
		final String deviceIp = host;
		final String sessionPassword = createSessionPassword();
		this.ftpPassword = sessionPassword;
		FTPUserAuthenticator authenticator = new FTPUserAuthenticator() {

			public String authenticateUser(String userName, String userPassword) {
				// Returning null rejects the login; success returns the user's home directory.
				if (!FTP_USER.equals(userName) || !sessionPassword.equals(userPassword)) {
					return null;
				}
				return System.getProperty("user.home");
			}

			public boolean checkUserIP(InetAddress clientAddress) {
				// Compares the textual address with the inherited host field, so only a client
				// whose dotted address string equals host is accepted.
				if (clientAddress.getHostAddress().equals(deviceIp)) {
					return true;
				}
				else {
					return false;
				}
			}
			
		};
		for (int i=0;i<ports.length;i++) {
			try {
				this.ftpDaemon = new FTPDaemon(ports[i], authenticator);
				this.port = ports[i];
				break;
			} catch (IOException e) {
				this.ftpDaemon = null;
			}
		}
		// All eleven ports failed, so the superclass init is not called.
		if (this.ftpDaemon == null) {
			this.errorMessage = "Cannot find an open port to open FTP Daemon on";
			return(false);
		}
		this.ftpDaemon.start();
		return(super.init());
	}

	private static String createSessionPassword() {
		byte[] bytes = new byte[16];
		// 16 random bytes become 32 lowercase hex digits; & 0xff turns a byte of -1 into 255,
		// printed as "ff".
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return super.toString();
	}
	@Override
	public void cleanup() {
		try {
			if (this.ftpDaemon != null) {
				this.ftpDaemon.stopDaemon();
			}
		} catch (Exception e) {
			logcat.error("Cannot stop ftp daemon", e);
		} finally {
			// The superclass cleanup runs even if stopping the daemon throws.
			super.cleanup();
		}
	}
	@Override
	public boolean run(String filename) {
		File tmpFile = null;
		File file = null;
		boolean result=false;
		try {
			try {
				tmpFile = File.createTempFile("tmp", ".tmp");
					// The file is removed right after creation, so only its unique path is
					// reserved for the upload; deleteOnExit still covers it if the process ends
					// first.
					tmpFile.deleteOnExit();
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				file = new File(filename);
			} catch (Exception e) {
				logcat.error("Failed to create temporary file", e);
				errorMessage = "Failed to create temporary file";
				return(false);
			}
			String ftpFilename = "ftp://"+FTP_USER+":"+this.ftpPassword+"@"+getLocalIpAddressFromSe()+":"+this.port+"/"+tmpFile.getAbsolutePath();
			result = super.run(ftpFilename);
			if (result) {
				// An existing target is replaced; if rename fails the data is copied instead.
				if (file.exists()) {
					file.delete();
				}
				boolean rename = tmpFile.renameTo(file);
				if (!rename) {
					try {
						// Copying covers cases where renameTo fails, such as source and target on
						// different file systems.
						FileUtils.copyFile(tmpFile, file);
						tmpFile.delete();
						rename = true;
					} catch (IOException e) {
						logcat.error("Failed to copy file", e);
					}
				}
				if (!rename) {
					errorMessage = "Failed to rename file to \""+filename+"\"";
					result=false;
				}
			}
			return(result);
		} finally {
			// Only a failed fetch or failed rename deletes the temp file here; after a successful
			// rename it no longer exists under that name.
			if (!result && tmpFile != null) {
				tmpFile.delete();
			}
		}
	}
	private String getLocalIpAddressFromSe() {
		String methodName = "getPeerIpByClientNamePrefix";
		Object[] arguments = { "usr.extract" };
		String[] signature = {String.class.getName()};
        try {
			// Asks the SE's PRPC MBean for the peer address of a client whose name starts with the
			// given prefix, which is the local address as seen from the SE.
			Object obj = session.invoke(MBeanNames.PRPC, methodName, arguments, signature);
			logcat.debug("OBJ "+obj.toString()+" : "+obj.getClass().getName());
			return((String)obj);
        } catch (InstanceNotFoundException e) {
			logcat.error("Failed to get session from SE", e);
			errorMessage = "Failed to get session from SE - "+e.getMessage();
		} catch (MBeanException e) {
			logcat.error("Failed to get session from SE", e);
			errorMessage = "Failed to get session from SE - "+e.getMessage();
		} catch (ReflectionException e) {
			logcat.error("Failed to get session from SE", e);
			errorMessage = "Failed to get session from SE - "+e.getMessage();
		} catch (ConnectionDownException e) {
			logcat.error("Failed to get session from SE", e);
			errorMessage = "Failed to get session from SE - "+e.getMessage();
		}
		// Any JMX failure falls through to the local host address; errorMessage keeps the JMX
		// error text.
		logcat.info("Failed to get address from SE - taking from local Inet Address");
		InetAddress add = null;
		try {
			add = InetAddress.getLocalHost();
			return add.getHostAddress();
		} catch (UnknownHostException e) {
			logcat.error("Failed to host from local Inet Address", e);
			// Null is returned if the local address cannot be resolved either.
			return null;
		}
	}


}
