/*
 * Static helpers for a device upgrade flow that talk to a remote management agent through a
 * SessionObject, mostly by invoking named operations on the MBeanNames.FUNCTIONALITY bean and
 * reading each reply through Arguments. A caller typically gets a session from
 * waitForManagementUpAndGetSession, which polls until an RPC session opens and then until the
 * system leaves its init state; waitForPqiUp polls the agent state separately. The other helpers
 * log in directly, delete a remote directory tree, and compare a package file's device types and
 * version with the connected device. The polling helpers share the delay method and give up after
 * a ten-minute window measured from the start of each call.
 */
package com.cisco.scasbb.upgrade;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.Properties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.upgrade.DevicePackageReader;
import com.lorsaza.management.framework.upgrade.PackageException;

import java.io.File;
import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

public class ActionUtilities {


	private static final int MILLISEC_1_SECOND												= 1000;
	/**
	 * Derived timings: 30 s before the first connection attempt, 10 s between failed attempts, and
	 * a 600,000 ms (10 × 60,000) overall deadline for every polling loop here.
	 */
	private static final int MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY			= MILLISEC_1_SECOND * 30;
	private static final int MILLISEC_MINUTE													= MILLISEC_1_SECOND * 60;
	private static final int MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY			= MILLISEC_1_SECOND * 10;
	private static final int MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP					= MILLISEC_MINUTE * 10;
	/**
	 * getSessionObject and waitForManagementUpAndGetSession connect on 14374, while
	 * getCMSessionObject uses 14375.
	 */
	private static final int DEFAULT_RPC_PORT									= 14374;
	private static final int CM_RPC_PORT										= 14375;
	
	private static Category logcat = Category.getInstance(ActionUtilities.class);
	
	
	/**
	 * Sleeps 30 s, then retries opening an RPC session every 10 s until one opens or the 10-minute
	 * deadline passes. The deadline is checked only before each attempt, so the last attempt may
	 * finish after it. Once connected it also waits for the system to leave init, so a returned
	 * session is both open and past init. Each failure ends in a plain Exception.
	 */
	public static SessionObject waitForManagementUpAndGetSession(String host, String user, String password) throws Exception {
		delay(MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY);
		long maxManagementTime = System.currentTimeMillis() + MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP;
		SessionObject rpcSession = null;
		Properties props = new Properties();
		// The death timeout is sent as the string "240000" (4 × 60,000 ms), and the greeting
		// timeout comes from Constants as 60,000 ms.
		props.setProperty(Constants.PNAME_DEATH_TIMEOUT, Long.toString( 4L * MILLISEC_MINUTE ) );
		props.setProperty(Constants.PNAME_GREETING_TIMEOUT, Constants.VALUE_GREETING_TIMEOUT.toString());
		while (rpcSession == null && System.currentTimeMillis() < maxManagementTime) {
			try {
				// The fourth argument is 30,000 × 20 = 600,000 ms. A constructor failure is
				// swallowed here and only triggers the 10 s wait before the next try.
				rpcSession = new RpcSessionObjectImpl(Constants.SESSION_NAME + " (management up polling)", host, DEFAULT_RPC_PORT, MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY * 20, false, true, false,
												 props, false, user, password, 10L);
				if (rpcSession != null)
					break;
			} catch (Exception e) {
				delay(MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY);
			}
		}
		// Still null only if every attempt threw before the deadline passed.
		if (rpcSession == null) throw new Exception("Failed to get Session Object related to host " + host);
		if(!waitForApplicationUp(rpcSession)){
			throw new Exception("SCOS " + host + " is blocked in init state ");
		}
		return rpcSession;
	}
	
	/**
	 * Polls BOX_getIsSystemInInit every 5 s (10,000 / 2) for up to 10 minutes, with no arguments
	 * and so an empty signature. A reply with isSystemInInit false returns true at once. A thrown
	 * invocation is logged and polling goes on, so only the deadline yields false.
	 */
	public static boolean waitForApplicationUp(SessionObject pRPCSession) {
		long maxManagementTime = System.currentTimeMillis() + MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP;
		Object[] arguments = {};
		String[] signature = signatures(arguments);
		boolean isBoxUp = false;
		while (!isBoxUp && System.currentTimeMillis() < maxManagementTime) {
			try {
	            Object[] resultArray = (Object[]) pRPCSession.invoke(MBeanNames.FUNCTIONALITY, 
        		Constants.PRPC_GET_SYSTEM_IN_INIT, arguments, signature);
	            Arguments result = new Arguments(resultArray);
				boolean status = result.getAsBoolean("isSystemInInit");
				if (!status) {
					isBoxUp = true;
					break;
				}
			} catch (Exception e) {
				logcat.warn(e.getMessage(), e);
			}
			delay(MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY/2);
		}
		return isBoxUp;
}

	
	/**
	 * The deadline is fixed before the initial wait of PRPC_TIMEOUT / 4 = 60,000 ms, so that wait
	 * uses part of the 10 minutes. After it, JDMK_getAgentState is called every 240,000 / 12 =
	 * 20,000 ms until argState equals PRPC_STATUS_PQI_OPERATIONAL (2). Exceptions are logged and
	 * polling continues.
	 */
	public static boolean waitForPqiUp(SessionObject pRPCSession) {
		long maxManagementTime = System.currentTimeMillis() + MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP;
		Object[] arguments = {};
		String[] signature = signatures(arguments);
		delay((int) (Constants.PRPC_TIMEOUT/4));
		boolean isPqiUp = false;
		while (!isPqiUp && System.currentTimeMillis() < maxManagementTime) {
			try {
	            Object[] resultArray = (Object[]) pRPCSession.invoke(MBeanNames.FUNCTIONALITY, 
	            													Constants.PRPC_GET_PQI_STATUS, arguments, signature);
	            Arguments result = new Arguments(resultArray);
				int status =  Integer.valueOf( result.getAsInteger("argState").intValue());
				logcat.info("***TEMP:" + MBeanNames.FUNCTIONALITY + ':' + Constants.PRPC_GET_PQI_STATUS + " returned " + status);
				if (status == Constants.PRPC_STATUS_PQI_OPERATIONAL) {
					isPqiUp = true;
					break;
				}
			} catch (Exception e) {
				logcat.warn(e.getMessage(), e);
			}
			delay((int) (Constants.PRPC_TIMEOUT/12));
		}
		return isPqiUp;
	}
	
	/**
	 * Builds the invoke signature from each argument's runtime class name, so {"x",
	 * Integer.valueOf(0)} gives {"java.lang.String", "java.lang.Integer"}. An empty array gives an
	 * empty signature, and a null element throws NullPointerException.
	 */
	public static String[] signatures(Object[] pArguments) {
		String[] result = new String[pArguments.length];
		for (int i = 0; i < pArguments.length; i++)
			result[i] = pArguments[i].getClass().getName();
		return result;
	}
	
	/**
	 * An interrupt ends the sleep early and is only logged, so the caller keeps polling without
	 * knowing the wait was cut short.
	 */
	private static void delay(int millisecDuration) {
		try {
			Thread.sleep(millisecDuration);
		} catch (InterruptedException ex) {
			logcat.warn(ex, ex);
		}
	}
    
	/**
	 * Logs in once through LoginApi on port 14374 and returns whatever loginRpc yields, with no
	 * retry or wait; getCMSessionObject differs only in using port 14375.
	 */
	public static SessionObject getSessionObject (String sessionName,String ip,String username,String password) throws Exception {
        LoginApi loginApi = LoginApiFactory.createLoginApi();
        SessionObject session = loginApi.loginRpc(sessionName, ip ,DEFAULT_RPC_PORT , username , password, 10L );
		return session;
	}
	
	public static SessionObject getCMSessionObject (String sessionName,String ip,String userName,String password) throws Exception {
        LoginApi loginApi = LoginApiFactory.createLoginApi();
        SessionObject session = loginApi.loginRpc(sessionName, ip, CM_RPC_PORT, userName, password, 10L );
        return session;
	}
	
	/**
	 * Deletes a directory tree on the SE recursively.
	 * Deletion is success with warning if the tree doesn't exist. If we try to delete
	 * a file and not a directory the operation is failed
	 * 
	 * @param session
	 * @param directoryPath
	 * @param skipOlwebFiles false if we have to touch files, true otherwise.
	 * @return num of files deleted
	 * @throws Exception
	 */
	public static long deleteRemoteDirectory(SessionObject session, String directoryPath, boolean skipOlwebFiles) throws Exception {
		// directoryPath is resolved against the directory returned by SePlatformData.fetchUserDir:
		// "/h" and "a/b" give "/h/a/b".
		String homeDir = SePlatformData.fetchUserDir(session);
		String absolutePath = homeDir+'/'+directoryPath;
		
		//check if directory exists
		String methodName = "FFS_FileExist";
		// The existence check runs first so that a missing tree returns 0 with only a warning. The
		// directory check follows so that a plain file raises an Exception before anything is
		// removed.
		Object[] arguments = {absolutePath};
		String[] signature = {String.class.toString()};
		Object obj = null;
		obj = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		Arguments args = new Arguments((Object[])obj);
		boolean isExist = args.getAsBoolean("isExist");
		if(!isExist){
			logcat.warn("Directory "+absolutePath+" does not exist");
			return 0;
		}
		//make sure directory is Dir
		methodName = "FFS_IsDir";
		arguments = new Object[]{absolutePath};
		signature = new String[]{String.class.toString()};
		obj = null;
		obj = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		args = new Arguments((Object[])obj);
		boolean isDir = args.getAsBoolean("isDir");
		if(!isDir){
			throw new Exception(absolutePath+" is not a directory");
		}
		methodName = "FFS_RemoveRecursive";
		// The second argument is always true, and the third is the inverse of skipOlwebFiles.
		arguments = new Object[]{absolutePath, true, !skipOlwebFiles};
		signature = new String[]{String.class.toString(), Boolean.class.toString(), Boolean.class.toString()};
		obj = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		args = new Arguments((Object[])obj);
		// The returned count is the numFiles value from the remote reply.
		long numFiles = args.getAsLong("numFiles");
		return numFiles;
	}
	
	
	/**
	 * Check that the pqi file type match the SE
	 * @param pqiFile
	 * @param session
	 * @throws IOException
	 * @throws PackageException
	 */
	public static void checkPackageMatchesDevice(File pqiFile, SessionObject session) throws IOException, PackageException{
		// The agent type passes if it starts, ignoring case, with any type the package declares:
		// agent type "XYZ2000" matches declared "xyz". A package that declares no types always
		// fails, and its message then names an empty type.
		DevicePackageReader devicePackage = DevicePackageReader.createDevicePackageObject(pqiFile);
		String[] types = devicePackage.getDeviceTypes();

		String seType = null;
		try {
			// A failure to read the agent type is logged and rethrown as an unchecked
			// RuntimeException rather than a PackageException.
			seType = (String) AgentApiFactory.createAgentApi(session).getAgentType();
		} catch (WrapperException we) {
			logcat.error("could not get agent type", we);
			throw new RuntimeException("internal error while checking package matches device");
		}
		for (int i=0; i<types.length; i++) {
			if (seType.toLowerCase().startsWith(types[i].toLowerCase()))
				return; // found match
		}

		//type conflict
		String type0 = types.length>0 ? types[0] : ""; 
		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append(pqiFile);
		errorMsg.append(" can not be installed on SCE since SCE type is ");
		errorMsg.append(seType).append(" while the PQI supports ");
		errorMsg.append(type0).append(" type");
		// The message names only the first declared type, even when the package declares several.
		throw new PackageException(errorMsg.toString());
	}
	
	/**
	 * Warns if the pqi file version doesn't match the SE's version. 
	 * We assume that each SE can only have one version at a time. 
	 * @param pqiFile
	 * @param session
	 * @throws IOException
	 * @throws PackageException
	 * @throws MBeanException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 */
	public static void checkPqiVersionMatchesScosVersion(File pqiFile, SessionObject session)
			throws IOException, PackageException, MBeanException, ReflectionException, InstanceNotFoundException
	{
		//get PQI version
		DevicePackageReader devicePackage = DevicePackageReader.createDevicePackageObject(pqiFile);
		// Only the first space-separated token is compared, so package version "1.2.3 build 4"
		// yields "1.2.3".
		String pqiVersionString = devicePackage.getVersion();
		String[] pqiVersionArray = pqiVersionString.split(" ");
		String pqiVersion = pqiVersionArray[0];
		
		Object[] arguments = {0};
		String[] signature = {Integer.class.getName()};

		// The single Integer argument 0 has the signature "java.lang.Integer", which comes from
		// getName.
		Object result = session.invoke(MBeanNames.FUNCTIONALITY,
				"CARDS_GetSoftwareVersion", arguments, signature);

		Arguments args = new Arguments((Object[]) result);

		String scosVersionString = args.getAsString("rucVer");

		//get SCOS version: the second space-separated token of the release string
		String[] scosVersionArray = scosVersionString.split(" ");
		// A reply of "Ver 1.2.3 b9" yields "1.2.3", and a reply with no space throws
		// ArrayIndexOutOfBoundsException.
		String scosVersion = scosVersionArray[1];
		
		// The comparison trims both sides and is otherwise exact. A mismatch does not stop the
		// caller: it only fires a warning notification through Engage and logs the same text.
		if(pqiVersion.trim().equals(scosVersion.trim())){
			return;
		}
		
		//warn
		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append("SCOS version is ");
		errorMsg.append(scosVersion).append(" while PQI version is ");
		errorMsg.append(pqiVersion);
		errorMsg.append(" Note that in some cases the pqi installation might fail.");
		Engage.fireWarningNotification(errorMsg.toString());
		logcat.warn(errorMsg.toString());
	}
	

    /**
     * {@inheritDoc}
     */
        @Override
        public String toString ()
       {
           // Gives Object's default form, the class name followed by the hash code.
           return super.toString();
       }
        
        

}
