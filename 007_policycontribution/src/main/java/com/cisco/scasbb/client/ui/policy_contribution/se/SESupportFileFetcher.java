/*
 * Connects to a device's management interface and asks it to build a verbose, zipped tech-support
 * information file at a given path on the device. Callers run init to open and authenticate the
 * session, run to trigger the build, and cleanup to log out. errorMessage holds the reason
 * whenever init or run returns false. isSce2k records a refused platform so that cleanup skips its
 * progress message. Subclasses share session, monitor and errorMessage through package and
 * protected access.
 */
package com.cisco.scasbb.client.ui.policy_contribution.se;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

public class SESupportFileFetcher {

	private static Category logcat = Category
			.getInstance(SESupportFileFetcher.class);

	String host;
	String taskName;
	SessionObject session;
	Device device = null;
	String username;
	String password;
	protected String errorMessage = null;
	IProgressMonitor monitor = null;
	/**
	 * True only when init refused the device's platform; cleanup reads it.
	 */
	public boolean isSce2k = false;

	public SESupportFileFetcher(String taskName, IProgressMonitor monitor,
			String ip, Device device, String username, String password) {
		host = ip;
		session = null;
		this.monitor = monitor;
		this.taskName = taskName;
		this.device = device;
		this.username = username;
		this.password = password;
	}

	private String getName() {
		return taskName;
	}

	public boolean init() {

		updateMonitor("Connecting to SCE", 1);
		try {
			session = ActionUtilities.getSessionObject("extract-log",
					host, username, password);
			String platformInfo = SePlatformData
					.getPlatformDataFromSessionObject(session);
			// A refused platform throws ApplyException, which the first catch reports with
			// tech-support wording instead of connection wording.
			if (platformInfo.equals("SCE2000") || platformInfo.equals("SCE1000")) {
				isSce2k = true;
				throw new ApplyException(
						"Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
			}

			updateMonitor("Validating password...", 1);
			if(!((RpcSessionObjectImpl)session).isAuthenticated()){
				ActionUtilities.validateAdminPasswordInSe(device, host, password);
			}
			updateMonitor("Password is valid", 1);
			// The timeout applies to later calls on this session, including the build invoked by
			// run.
			logcat.info("Setting RPC timeout to be 3600000");
			((RpcSessionObjectImpl) session).setOperationTimeout(3600000);
			return true;
		} catch (ApplyException e) {
			logcat.error("Failed to Generate Tech Support File", e);
			ConsolePlugin.getDefault().writeErrorMessageToConsole("Failed to Generate Tech Support File" + " - " + e.getMessage());
			errorMessage = "Failed to Generate Tech Support File" + " - "
			+ e.getMessage();
			return false;
		} catch (Exception e) {
			
			logcat.error("Failed to connect to SCE", e);
			ConsolePlugin.getDefault().writeErrorMessageToConsole("Failed to connect to SCE" + " - " + e.getMessage());
			errorMessage = "Failed to connect to SCE" + " - "
			+ e.getMessage();
			return false;
		}
	}

	/**
	 * Logs out only if a session was opened; the disconnect message is skipped when the platform
	 * was refused.
	 */
	public void cleanup() {
		if (!isSce2k)
			updateMonitor("Disconnecting from SCE", 1);
		if (session != null)
			session.logout();
	}

	protected void updateMonitor(String msg, int steps) {

		if (monitor != null) {
			monitor.subTask(msg);
			monitor.worked(steps);
		}

		ConsolePlugin.getDefault().writeInfoMessageToConsole(
				getName() + ": " + msg);
	}

	/**
	 * Adds one progress step before the build and three after it. On failure the error message is
	 * refined in order: first the wrapper's message, then the root cause's message, then index 1
	 * of the RPC additional data when it has at least two elements.
	 */
	public boolean run(String filename) {

		updateMonitor("Extracting tech support info file", 1);
		try {
			buildInformationFileAbsolute(session, filename, true, true);
		} catch (WrapperException e) {
			logcat.error(e, e);
			errorMessage =e.getMessage();
			Throwable root = Exceptions.getRoot(e);
			if(root!=null){
				errorMessage = root.getMessage();
				logcat.error(root,root);
				if (root instanceof RpcErrorException ){
					RpcErrorException rpcError = (RpcErrorException) root;
					if(rpcError.getAdditionalData()!=null && (rpcError.getAdditionalData().length>1))
						errorMessage = rpcError.getAdditionalData()[1].toString();
				}
			}
			return false;
		}


		updateMonitor("Done extracting tech support info file", 3);
		return true;

	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Invokes the agent-delegate MBean with the path, both flags and the username, going through
	 * the session field. The four checked exceptions from invoke are wrapped, so callers catch one
	 * type. The signature names primitive boolean so the autoboxed flags match the remote
	 * operation's parameters.
	 */
	public void buildInformationFileAbsolute(SessionObject se, String filename,
			boolean verboseMode, boolean zipped)
			throws WrapperException {

		String methodName = ("buildInformationFileAbsolute");
		
		logcat.info("User name retrived for the host "+host+" is "+username);
		Object[] arguments = new Object[] { filename, verboseMode,
				zipped, username };
				
		String[] signature = { String.class.getName(),
				boolean.class.getName(), boolean.class.getName(),
				String.class.getName() };
		try {
			Object obj = session.invoke(
					MBeanNames.AGENT_DELEGATE, methodName, arguments,
					signature);
			logcat.info("result=" + obj);
			return;
		} catch (InstanceNotFoundException e) {
			throw new WrapperException(e);
		} catch (MBeanException e) {
			throw new WrapperException(e);
		} catch (ReflectionException e) {
			throw new WrapperException(e);
		} catch (ConnectionDownException e) {
			throw new WrapperException(e);
		}
	}

}
