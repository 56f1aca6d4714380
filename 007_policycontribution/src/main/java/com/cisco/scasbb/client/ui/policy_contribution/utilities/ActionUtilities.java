package com.cisco.scasbb.client.ui.policy_contribution.utilities;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.ConsolePreferences;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.Properties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.fsmanager.FileCopier;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;

import org.apache.log4j.Category;

/**
 * Helper functions for actions performed on devices.
 */
public final class ActionUtilities
{
    /**
     * Loaded once when the class initialises; null when engage.ini cannot be read, and callers
     * then fall back to the default ports.
     */
    static ConsolePreferences consolePreferences = createConsolePreferences();

    /**
     * Create ConsolePreferences object from engage.ini file.
     */
    private static ConsolePreferences createConsolePreferences()
    {
    	Properties preferences = new Properties();

    	try
        {
    		// getEntry returns null when the bundle has no such entry; the default ports are then
    		// used.
    		URL url = PolicyContribPlugin.getDefault().getBundle().getEntry("/config/engage.ini");
    		if (url == null)
    		{
    			return null;
    		}
            InputStream in = url.openStream();
			preferences.load(in);
			// Not in a finally block, so the stream stays open when load() throws.
			in.close();
        }
        catch (IOException e)
        {
        	Category.getInstance(ActionUtilities.class).error("Failed to load engage.ini for Console preferences", e);
            return null;
        }

        return new ConsolePreferences(preferences);
    }

    /**
     * Rpc port for CM
     */
    private static final int    CM_RPC_PORT                         = 14375;
    /**
     * The CM uses 14375 by default; other devices use DEFAULT_RPC_PORT_STR (14374).
     */
    private static final String CM_RPC_PORT_STR                     = Integer.toString(CM_RPC_PORT);

    private static final String DEFAULT_RPC_PORT_STR = "14374";

    private static Category logcat = Category.getInstance(ActionUtilities.class);

    private static final int MILLISEC_1_SECOND = 1000;
    private static final int MILLISEC_MINUTE = 60 * MILLISEC_1_SECOND;
    /** Max time to wait for management in the device to restart after PQI install */
    private static final int MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP = 10 * MILLISEC_MINUTE;
    /** Time to wait between attempts to connect to management in the device after PQI install */
    private static final int MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY     = 10 * MILLISEC_1_SECOND;

    /** Time to wait initially to reconnect to management in the device (RPC) */
    private static final int MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY      = 30 * MILLISEC_1_SECOND;

    /**
     * Delete a given directory
     * @param directory directory to delete
     */
    public static void deleteDirectory(File directory)
    {
        // Null or a plain file is ignored without error.
        if (directory == null || !directory.isDirectory())
        {
            return;
        }

        File file = null;

        // get a file list in the current directory
        String[] files = directory.list();

        // list() returns null on an I/O error; the directory delete below then fails if entries
        // remain.
        for (int i = 0; files != null && i < files.length; i++)
        {
            file = new File(directory + File.separator + files[i]);

            if (file.exists())
            {
                if (file.isDirectory())
                {
                    // Recursion follows subdirectories; every delete result is ignored.
                    deleteDirectory(file);
                }
                else
                {
                    file.delete();
                }
            }
        }

        // directory should be empty by now, delete it
        directory.delete();
    }

    /**
     * The ip argument is unused. Returns true only when the file no longer exists after the
     * delete; all errors are logged and reported as false, never thrown.
     */
    public static boolean deleteRemoteFile(String path, String ip, SessionObject se)
    {
    	boolean result = false;
    	try
    	{
        	FileAndStreamOperationsApi api = FileAndStreamApiFactory.createApi(se);
    		// The cast assumes the API returns a java.io.File view of the remote path.
    		File f =  (File) api.getRemoteFile(path);
    		f.delete();
			result = !f.exists();
			// Runs only when no exception occurred before it, so the file is not disposed on
			// errors.
			api.disposeOfRemoteFile(f);
    	}
    	catch(Exception e)
    	{
    		logcat.error("Failed to delete remote file", e);
    	}
    	return result;
    }

    /**
     * Download "localFile" from device
     * @param session Session
     * @param localFile local file
     * @param remoteFileRelativePath remote file relative path
     * @throws Exception
     */
    public static void downloadFileFromDevice(SessionObject session, String localFile, String remoteFileRelativePath) throws Exception
    {
    	saveFile(session, localFile, remoteFileRelativePath, false);
    }

    /**
     * Returns an RPC session object with the given CM.
     * First reads the port number from the engage.ini file, and if that
     * fails, just uses the default port number.
     * @param sessionName - unique session name
     * @param ip - ip of file repository
     * @param userName valid username
     * @param password valid password
     * @return SessionObject with open session. If one was not successfully created, exception is thrown.
     */
    public static SessionObject getCMSessionObject(String sessionName, String ip, String userName, String password)
    	throws Exception
    {
        // Retrieve RPC port value from engage.ini file
    	int deviceRpcPort = Integer.parseInt( CM_RPC_PORT_STR );
    	if ( consolePreferences != null )
    	{
    		deviceRpcPort = consolePreferences.getDeviceRpcPort( ip, CM_RPC_PORT_STR);
    	}
		LoginApi loginApi = LoginApiFactory.createLoginApi();
		// The trailing 10 is passed through unchanged, matching the other login calls in this
		// class.
		SessionObject session = loginApi.loginRpc(sessionName, ip, deviceRpcPort, userName, password, 10);
		
		return session;
    }

    /**
     * Returns an RPC session object with the given FW.
     * First reads the port number from the engage.ini file, and if that
     * fails, just uses the default port number.
     * @param sessionName - unique session name
     * @param ip - ip of file repository
     * @param username valid username
     * @param password valid password
     * @return SessionObject with open session. If one was not successfully created, exception is thrown.
     */
    public static SessionObject getSessionObject(String sessionName, String ip, String username, String password)
    	throws Exception
    {
        // Retrieve RPC port value from engage.ini file
    	int deviceRpcPort = Integer.parseInt( DEFAULT_RPC_PORT_STR );
    	if ( consolePreferences != null )
    	{
    		deviceRpcPort = consolePreferences.getDeviceRpcPort( ip, DEFAULT_RPC_PORT_STR);
    	}
		LoginApi loginApi = LoginApiFactory.createLoginApi();
		SessionObject session = loginApi.loginRpc(sessionName, ip, deviceRpcPort, username, password, 10);
		
		return session;
    }

    /**
     * Returns an RPC session object.
     * First reads the port number from the engage.ini file, and if that
     * fails, just uses the default port number.
     * @param ip - ip of file repository
     * @param username valid username
     * @param password valid password
     * @param sessionTimeoutInMill - Rpc  session timeout in milliseconds
     * @return SessionObject with open session. If one was not successfully created, exception is thrown.
     */
    public static SessionObject getSessionObject(String sessionName, String ip, String username, String password, long sessionTimeoutInMill)
    	throws Exception
	{
        Properties props = new Properties();        
        props.setProperty("prpc.client.death.timeout", Long.toString(sessionTimeoutInMill));

        // Retrieve RPC port value from engage.ini file
    	int deviceRpcPort = Integer.parseInt( DEFAULT_RPC_PORT_STR );
    	if ( consolePreferences != null )
    	{
    		deviceRpcPort = consolePreferences.getDeviceRpcPort( ip, DEFAULT_RPC_PORT_STR);
    	}
		
		// 600000L is ten minutes in milliseconds; the remaining flags are passed through as given.
		return new RpcSessionObjectImpl(sessionName, ip, deviceRpcPort,
            600000L,
            false, true, false, props, false, username, password, 10);
	}

    /**
     * Unzip a zip file to a dir
     * @param sourceZipFile Zip file
     * @param destinationDirectory destination dir
     * @throws IOException
     */
    public static void unzip(File sourceZipFile, String destinationDirectory) throws IOException
    {
    	FileUtils.unzipToDir(sourceZipFile, destinationDirectory);
    }

    /**
     * Upload "localFile" to device
     * @param session Session
     * @param localFile local file
     * @param remoteFileRelativePath remote file relative path
     * @param isSce true if device is SCE
     * @throws Exception
     */
    public static void uploadFileToDevice(SessionObject session,
            File localFile, String remoteFileRelativePath, boolean isSce)
            throws Exception
    {
        // SCE uploads go over RMI to an absolute path under the session's remote root; other
        // devices use the relative path through FileCopier.
        if (isSce)
        {
            String userDir;
		    try
            {
            	// Remote root directory of the session on the device
		        userDir = FileAndStreamApiFactory.createApi(session).getRemoteRoot().toString();
		    }
		    catch(WrapperException e)
		    {
	        	// Fall back to the file system root
		        userDir = "/";
            }

		    logcat.debug("userDir=" + userDir);
		    // With the "/" fallback this yields a double slash, e.g. "//upgrade//app.pd0".
		    Utilities.copyLocalToDeviceRMI(session, localFile.getAbsolutePath(), userDir + '/' + remoteFileRelativePath);
        }
        else
        {
        	saveFile(session, localFile.getCanonicalPath(), remoteFileRelativePath, true);
        }
    }

    /**
     * Attempt to authenticate to a CM using a given admin password
     * @param device The specific device
     * @param ip CM's ip
     * @param password A password entered by the user
     * @return true if the password is valid.
     * @throws Exception if the password is NOT vaild.
     */
    public static boolean validateAdminPasswordInCM(Device device, String ip, String password) throws Exception
    {
    	boolean result = false;
    	try
    	{
			// Connect to Ems (CM)
		    Connection con = new Connection(null);
		    // Authenticates as the fixed user "scmscm"; the RMI connector name selects the EMS
		    // service.
		    con.authenticate(ip, "name=RmiConnectorServer:EMS", "scmscm", password);
    	}
    	catch (FTPException e)
    	{
    		logcat.error(e, e);
            PasswordAction.invalidateDevicePassword(device, "scmscm", password);
    		throw new RuntimeException("Password validation failed: FTP server is not available");
    	}
        catch (Exception e)
        {
            logcat.error(e, e);
            PasswordAction.invalidateDevicePassword(device, "scmscm", password);
            throw new RuntimeException("Password validation failed: wrong password");
        }    	
    	result = true;
		return result;
    }

    /**
     * Attempt to authenticate to an SE using a given admin password
     * @param device The specific device
     * @param ip SE's ip
     * @param password A password entered by the user
     * @return true if the password is valid.
     * @throws Exception if the password is NOT vaild.
     */
    public static boolean validateAdminPasswordInSe(Device device, String ip, String password) throws Exception
    {
    	SessionObject session = null;
    	boolean result = false;
    	
    	try
    	{
	    	try
	    	{
	    		session = getSessionObject("password-validate", ip, "admin", password);
	    	}
	    	catch (Exception e)
	    	{
	    		PasswordAction.invalidateDevicePassword(device, "admin", password);
	    		throw new RuntimeException("Failed to connect to SCE: " + e.getMessage());
	    	}
	    	
	        try
	        {
	            String methodName = "PSWD_CheckPassword";
	            // The integer 10 is passed through as the first argument of PSWD_CheckPassword
	            // with no meaning shown here.
	            Object[] arguments = new Object[] { new Integer(10), password};
	            String[] signature = new String[] { Integer.class.getName(),
	            		String.class.getName()};
	            session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments,
	                signature);
	            result = true;
	        }
	        catch (Exception e)
	        {
	    		PasswordAction.invalidateDevicePassword(device, "admin", password);
	    		throw new RuntimeException("Password validation failed: wrong password");
	        }
    	}
    	finally
    	{
    		if (session != null)
    		{
    			session.logout();
    		}
    	}
		return result;
    }

    /**
     * Attempt to authenticate to an SM using a given admin password
     * @param device The specific device
     * @param ip SM's ip
     * @param password A password entered by the user
     * @return true if the password is valid.
     * @throws Exception if the password is NOT vaild.
     */
    public static boolean validateAdminPasswordInSM(Device device, String ip, String password) throws Exception
    {
    	boolean result = false;
    	try
    	{
    		// Connect to Ems (CM)
		    Connection con = new Connection(null);
		    // Authenticates as the fixed user "lorsaza".
		    con.authenticate(ip, "name=RmiConnectorServer:EMS", "lorsaza", password);
    	}
    	catch (ConnectException e)
    	{
    		logcat.error("Failed to authenticate password due to a connection exception", e);
    		throw new RuntimeException("Failed to connect to SM: the device is not an SM");
    	}
    	catch (FTPException e)
    	{
    		logcat.error("Failed to authenticate password", e);
            PasswordAction.invalidateDevicePassword(device, "lorsaza", password);
    		throw new RuntimeException("Password validation failed: FTP server is not available");
    	}
        catch (Exception e)
        {
    		logcat.error("Failed to authenticate password", e);
            PasswordAction.invalidateDevicePassword(device, "lorsaza", password);
    		throw new RuntimeException("Password validation failed: wrong password");
        }
    	result = true;
		return result;
    }

    /**
     * Attempt to log in and wait for the device management after a restart.
     * @param host The device address
     * @param user username to connect with (must have management credentials)
     * @param password the password
     * @return true in case of success
     */
    public static boolean waitForManagementUp(String host, String user, String password)
    {
    	delay(MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY);

        boolean managementUp = false;
        long maxManagementTime = System.currentTimeMillis() + MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP;

        // ensure management is back on (retry every 10 seconds after a failed connection)
        while (!managementUp && System.currentTimeMillis() < maxManagementTime)
        {
            try
            {
				LoginApi loginApi = LoginApiFactory.createLoginApi();
				// A successful login is only a probe; the session is closed at once.
				SessionObject se = loginApi.loginRpc("mngwait", host, user, password, 10);
                // A null session without an exception retries immediately, with no delay.
                if (se != null)
                {
                    se.logout();
                    managementUp = true;                    
                }
            }
            catch (Exception e)
            {
            	delay(MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY);                
            }
        }
        
        return managementUp;
    }

    /**
     * Wait for a given amount of time before connecting again.
     * @param millisecDuration duration of wait time in milliseconds
     */
    private static void delay(int millisecDuration)
    {
        try
        {
            // An interrupt is logged and swallowed, so the wait is cut short and the interrupt
            // flag is not restored.
            Thread.sleep(millisecDuration);
        }
        catch (InterruptedException ex)
        {
            logcat.warn(ex, ex);
        }
    }

    private static void saveFile(SessionObject session, String localFile, String remoteFileRelativePath, boolean upload)
    	throws Exception
	{
		FileAndStreamOperationsApi api = FileAndStreamApiFactory.createApi(session);

		// The cast assumes the API returns the framework FileCopier; the true flag is passed to
		// both transfer directions.
		FileCopier fileCopier = (FileCopier) api.createFileCopier(localFile, remoteFileRelativePath);
		if (upload)
		{
			fileCopier.upload(true);
		}
		else
		{
			fileCopier.download(true);
		}
	}
    
    /**
     * @param device
     * @return All the device display attributes, as a formatted string
     */
    public static String getDeviceDisplayName(Device device)
    {
        StringBuilder sb = new StringBuilder(  );
        sb.append('\"');
        sb.append(  device.getName() );
        sb.append(" [");
        // Throws NullPointerException if the device has no address.
        sb.append( device.getAddress().toString() );
        sb.append("]\"");
        return sb.toString();
    }

	/**
	 * No instances allowed.
	 */
    private ActionUtilities()
    {
        super();
    }

	/**
	 * Returns a description of this object - for debugging purposes.
	 */
    public String toString()
    {
        return super.toString();
    }
}
