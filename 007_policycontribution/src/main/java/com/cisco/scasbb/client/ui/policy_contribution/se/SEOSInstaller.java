/*
 * Upgrades a remote device's operating system image by serving the package file from a temporary
 * FTP server on this workstation and having the device download it. Callers use init to start the
 * FTP daemon and open an authenticated management session. They then call run to check disk space
 * and try each candidate workstation address until the device accepts the FTP location, after
 * which the device saves its configuration, reboots and is waited on. Finally cleanup stops the
 * daemon and logs out. The generated FTP password, the bound port and the session live in fields
 * shared by these calls, and errorMessage records why the latest step failed.
 */
package com.cisco.scasbb.client.ui.policy_contribution.se;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

public class SEOSInstaller {

	private static final String SESSION_NAME = "update-os";
	/**
	 * Session name with the "usr." prefix; getLocalIpAddressFromSe sends it to the device to find
	 * the peer address this session arrived from.
	 */
	private static final String SESSION_NAME_IN_SCE = "usr." + SESSION_NAME;
	private static final String FTP_USER = "se";
	private static Category logcat = Category
			.getInstance(SEOSInstaller.class);
	/**
	 * Set by whichever step failed and returned by getErrorMessage; callers read it after init or
	 * run returns false.
	 */
	protected String errorMessage = null;
	/**
	 * Null until init binds a port; cleanup stops it only when set.
	 */
	private FTPDaemon ftpDaemon;
	private String ftpPassword;
	private String host;
	private IProgressMonitor monitor = null;
	/**
	 * Port the daemon actually bound, embedded in the FTP URL the device is told to fetch.
	 */
	private int port;
	private SessionObject session;
	private String taskName;
	Device device = null;
	String username;
	String password;

	public SEOSInstaller(String taskName, IProgressMonitor monitor, String ip,
			Device device, String username, String password) {
		host = ip;
		session = null;
		this.monitor = monitor;
		this.taskName = taskName;
		this.device = device;
		this.username = username;
		this.password = password;
	}

	/**
	 * Stops the FTP daemon before logging out; both fields are null-checked, so this can follow an
	 * init that failed partway. A failure to stop the daemon is only reported, and logout still
	 * runs.
	 */
	public void cleanup() {
		try {
			if (ftpDaemon != null)
				ftpDaemon.stopDaemon();
		} catch (Exception e) {

			ConsolePlugin.getDefault().writeWarningMessageToConsole(
					getName() + ": " + "Cannot stop ftp daemon: "
							+ e.getMessage());
			logcat.error("Cannot stop ftp daemon", e);
		}

		updateMonitor("Disconnecting from SCE", 1);
		if (session != null)
			session.logout();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean init() {

		// Tried in order: the standard FTP port first, then 21000 to 21009; the first port whose
		// daemon constructor does not throw IOException is kept.
		int[] ports = { 21, 21000, 21001, 21002, 21003, 21004, 21005, 21006,
				21007, 21008, 21009 };
		final String deviceIp = host;
		// A fresh password for each installer, copied into a final local so the anonymous
		// authenticator can read it.
		ftpPassword = generateFtpPassword();
		final String expectedPassword = ftpPassword;

		// Accepts only user FTP_USER with the generated password and then serves the user's home
		// directory; connections are accepted only from the device address this installer targets.
		FTPUserAuthenticator authenticator = new FTPUserAuthenticator() {

			public String authenticateUser(String userName, String userPassword) {
				if (!FTP_USER.equals(userName)
						|| !expectedPassword.equals(userPassword))
					return null;
				return System.getProperty("user.home");
			}

			public boolean checkUserIP(InetAddress clientAddress) {
				if (clientAddress.getHostAddress().equals(deviceIp))
					return true;
				else
					return false;
			}
		};

		for (int i = 0; i < ports.length; i++) {
			try {
				ConsolePlugin.getDefault().writeInfoMessageToConsole(
						"Opening FTP daemon on port " + ports[i]);
				// Constructing the daemon binds the port, so an IOException means the port is
				// taken and the loop moves on; resetting ftpDaemon to null leaves it null if every
				// port fails.
				ftpDaemon = new FTPDaemon(ports[i], authenticator);
				port = ports[i];
				break;
			} catch (IOException e) {
				ftpDaemon = null;
				logcat.warn("Port " + ports[i] + " is not available", e);
				ConsolePlugin.getDefault().writeWarningMessageToConsole(
						"Failed to open FTP daemon on port " + ports[i]);
			}
		}

		if (ftpDaemon == null) {
			errorMessage = "Cannot find an open port to open FTP Daemon on";
			return false;
		}

		ftpDaemon.start();
		logcat.info("Started FTP daemon on port " + port);

		updateMonitor("Setting connection to SCE", 1);
		try {
			// The session is named SESSION_NAME, which is the name later matched on the device
			// when asking for this session's peer address.
			session = ActionUtilities.getSessionObject(SESSION_NAME, host,
					username, password, 240000L);
			String platformInfo = SePlatformData
					.getPlatformDataFromSessionObject(session);
			// Listed platforms are refused by throwing, which the catch below turns into
			// errorMessage and a false return.
			if (platformInfo.equals("SCE2000") || platformInfo.equals("SCE1000"))
				throw new ApplyException(
						"Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");

			updateMonitor("Validating password...", 1);
			// The admin password is checked separately only when the RPC session reports it is not
			// authenticated.
			if (!((RpcSessionObjectImpl) session).isAuthenticated()) {
				ActionUtilities.validateAdminPasswordInSe(device, host,
						password);
			}
			updateMonitor("Password is valid", 1);
			// The longer operation timeout covers the later set-image, save and reboot calls made
			// on this session.
			logcat.info("Setting RPC timeout to be 2400000");
			((RpcSessionObjectImpl) session).setOperationTimeout(2400000);
			return true;
		} catch (Exception e) {
			logcat.error("Failed to connect to SCE", e);
			errorMessage = "Failed to connect to SCE - " + e.getMessage();
			return false;
		}
	}

	public boolean run(String filename) {
		if (!doesSEHaveEnoughSpace(filename))
			return false;

		List<String> ipAddresses = new ArrayList<String>();
		ipAddresses.add(getLocalIpAddressFromSe());

		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces
						.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface
						.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					String hostAddress = inetAddress.getHostAddress();
					if (!hostAddress.startsWith("127.0.0.1"))
						ipAddresses.add(hostAddress);
				}
			}
		} catch (SocketException e) {
			logcat.warn(e.getMessage(), e);
		}

		Iterator<String> iter = ipAddresses.iterator();
		while (iter.hasNext()) {
			if (attemptInstallPkgFromLocalIpAddress(filename, iter.next()))
				return true;
		}
		return false;
	}

	private boolean doesSEHaveEnoughSpace(String filename) {
		File file = new File(filename);

		if (!file.exists()) {
			logcat.error("File " + filename + " does not exist");
			errorMessage = "File " + filename + " does not exist";
			return false;
		}
		long fileSize = file.length();

		// Safety margin of 200K
		fileSize += 204800L;

		SEApiFactory.createSEApi(session);
		try {
			// Any failure while querying free space is reported as its own error and stops the
			// install before any address is tried.
			long diskSpace = Utilities.getAvailableDiskSpace(session);
			// The comparison is strict: a 5,000,000-byte file needs more than 5,204,800 bytes
			// free, so exactly 5,204,800 fails.
			if (diskSpace > fileSize)
				return true;
			else {
				logcat
						.error("SCE does not have enough disk space - SCE has "
								+ diskSpace + " bytes avaialbe while "
								+ fileSize + " bytes are required");
				errorMessage = "SCE does not have enough disk space - SCE has "
						+ diskSpace + " bytes avaialbe while " + fileSize
						+ " bytes are required";
				return false;
			}
		} catch (Exception e) {
			logcat.error("Failed to get SCE free disk space", e);
			errorMessage = "Failed to get SCE free disk space : "
					+ e.getMessage();
			return false;
		}

	}

	/**
	 * Points the device at the package on this workstation, then saves configuration, reboots and
	 * waits for management. It returns false with errorMessage set at the first step that fails.
	 */
	private boolean attemptInstallPkgFromLocalIpAddress(String filename,
			String localIpAddress) {

		String ftpLocation = localIpAddress + ":" + port + "/" + filename;
		String ftpFilename = "ftp://" + FTP_USER + ":" + ftpPassword + "@"
				+ ftpLocation;
		logcat
				.info("Trying to install pkg with ftp file \"ftp://" + ftpLocation
						+ "\"");

		updateMonitor("Configuring OS system", 1);
		try {
			logcat.info("before CARDS_SetControlCardImageCfg");
			Arguments argsIn = new Arguments(
					new String[] { "fileName" },
					new String[] { ftpFilename });
			// The device fetches the package from this URL, so a candidate address it cannot reach
			// fails here and run moves on to the next one.
			session.invoke(MBeanNames.FUNCTIONALITY,
					"CARDS_SetControlCardImageCfg", new Object[] { argsIn },
					new String[] { Arguments.class.getName() });
			logcat.info("OS package file set");
		} catch (Exception e) {
			Throwable throwable = Exceptions.getRoot(e);
			logcat.error("Failed to install OS pkg", e);
			if (throwable instanceof RpcErrorException) {
				RpcErrorException rpcError = (RpcErrorException) throwable;
				// The RPC error's additional data holds a numeric code at index 0 and the device's
				// message at index 1; code 31 is replaced with a message naming the file that
				// could not be downloaded.
				errorMessage = rpcError.getAdditionalData()[1].toString();
				Integer errCode = (Integer) rpcError.getAdditionalData()[0];
				if (errCode.intValue() == 31)
					errorMessage = "The SCE failed to download '" + filename
							+ "' from the workstation.";
				logcat.error(errorMessage, rpcError);
			} else
				errorMessage = throwable.getMessage();
			return false;
		}

		updateMonitor("Saving configuration", 2);
		SEApi seApi = SEApiFactory.createSEApi(session);
		long l1 = System.currentTimeMillis();
		try {
			// The lower-priority save is tried first. Only an RPC error with code 33009 falls back
			// to saveGeneralConfigurationData; any other failure is rethrown to the outer catch
			// and reported as a reboot failure.
			try {
				seApi.saveGeneralConfigurationDataLowerPriority();
			} catch (Exception e) {
				boolean oldUmVersion = false;
				Throwable root = Exceptions.getRoot(e);
				if (root instanceof RpcErrorException) {
					RpcErrorException ree = (RpcErrorException) root;
					if (ree.getCode() == 33009)
						oldUmVersion = true;
				}
				if (oldUmVersion) {
					logcat
							.debug("SCE has a um older that 3.0.5 - calling old function");
					seApi.saveGeneralConfigurationData();
				} else
					throw e;
			}
			logcat.info("SAVE RUNNING_CONFIG "
					+ (System.currentTimeMillis() - l1));

			updateMonitor("Rebooting SCE and waiting for management to start",
					1);
			// l1 restarts here, so the REBOOT log covers both the reboot call and the wait for
			// management.
			l1 = System.currentTimeMillis();
			session.invoke(MBeanNames.FUNCTIONALITY,
					"CARDS_ReBootControlCardViaTask", new Object[] {},
					new String[] {});
		} catch (Exception e) {
			logcat.error("Failed to reboot SCE", e);
			logcat.error("Get root:", Exceptions.getRoot(e));
			errorMessage = "Failed to run reboot SCE - "
					+ Exceptions.getRootMessage(e);
			return false;
		}

		// Uses host and credentials rather than the existing session to detect when management
		// answers again.
		boolean managementUp = ActionUtilities.waitForManagementUp(host,
				username, password);

		logcat.info("REBOOT " + (System.currentTimeMillis() - l1));

		if (!managementUp) {
			errorMessage = "Failed to update OS - The management in the SCE is not coming up. Please check SCE";
			return false;
		}
		updateMonitor("Management is up", 1);
		updateMonitor(
				"SCE still might be reloading. Please wait for some time before applying",
				1);
		return true;

	}

	/**
	 * Asks the device, through the PRPC MBean, for the peer address of the session whose client
	 * name starts with SESSION_NAME_IN_SCE. On any of the four caught errors it falls back to the
	 * local host address, and returns null if that lookup also fails.
	 */
	private String getLocalIpAddressFromSe() {
		String methodName = "getPeerIpByClientNamePrefix";
		Object[] arguments = new Object[] { SESSION_NAME_IN_SCE };
		String[] signature = { String.class.getName() };
		try {
			Object obj = session.invoke(MBeanNames.PRPC, methodName, arguments,
					signature);
			logcat.debug("OBJ " + obj.toString() + " : "
					+ obj.getClass().getName());
			return (String) obj;
		} catch (InstanceNotFoundException e) {
			logcat.error("Failed to get session from SCE", e);
			errorMessage = "Failed to get session from SCE - " + e.getMessage();
		} catch (MBeanException e) {
			logcat.error("Failed to get session from SCE", e);
			errorMessage = "Failed to get session from SCE - " + e.getMessage();
		} catch (ReflectionException e) {
			logcat.error("Failed to get session from SCE", e);
			errorMessage = "Failed to get session from SCE - " + e.getMessage();
		} catch (ConnectionDownException e) {
			logcat.error("Failed to get session from SCE", e);
			errorMessage = "Failed to get session from SCE - " + e.getMessage();
		}
		logcat
				.info("Failed to get address from SCE - taking from local Inet Address");

		InetAddress add = null;
		try {
			add = InetAddress.getLocalHost();
			return add.getHostAddress();
		} catch (UnknownHostException e) {
			logcat.error("Failed to host from local Inet Address", e);
		}

		return null;
	}

	private static String generateFtpPassword() {
		// Produces 16 random bytes, each masked to 0–255 and written as two lowercase hex digits,
		// giving a 32-character password; for example, byte -1 becomes 255, written "ff".
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private String getName() {
		return taskName;
	}

	/**
	 * The monitor is optional; the console line, prefixed with the task name, is written either
	 * way.
	 */
	protected void updateMonitor(String msg, int steps) {

		if (monitor != null) {
			monitor.subTask(msg);
			monitor.worked(steps);
		}

		ConsolePlugin.getDefault().writeInfoMessageToConsole(
				getName() + ": " + msg);
	}

}
