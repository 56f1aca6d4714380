package com.cisco.scasbb.client.ui.policy_contribution.sm;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helper class for fetching SM technical support file.
 */
public class SMSupportFileFetcher
{
    /**
     * Shared by every instance; the task name is prefixed on console messages, not log entries.
     */
    private static Category logcat = Category.getInstance(SMSupportFileFetcher.class);

    String host;
    String taskName;
    SessionObject  session;
    // Error message in case of a failure (null if successful)
    protected String errorMessage = null;
    IProgressMonitor monitor = null;
    // Flag whether the technical support file in residing in SM
    boolean isFileInSM = false;
    Device device = null;
    String username;
    String password;

    private static final String SUPPORT_FILE_IN_SM = "tmp.support";

    /**
     * Only stores its arguments; the session is opened later by init(), so cleanup() before init()
     * skips logout.
     */
    public SMSupportFileFetcher(String taskName, IProgressMonitor monitor, String ip, Device device, String username,
            String password)
    {
    	this.host = ip;
    	this.session = null;    	
    	this.monitor = monitor;
    	this.taskName = taskName;
    	this.device = device;
    	this.username = username;
    	this.password = password;
    }
    
    /**
     * Advances the monitor one unit per step, three in all. Returns false and sets errorMessage on
     * any failure, including a rejected admin password.
     */
    public boolean init()
    {
    	updateMonitor("Connecting to SM", 1);
    	try
    	{
    		session = ActionUtilities.getSessionObject("extract log", host, username, password);
    		updateMonitor("Validating password...", 1);
    		// The cast assumes getSessionObject returns an RpcSessionObjectImpl; another
    		// implementation would throw ClassCastException, reported as a connect failure.
    		if (!((RpcSessionObjectImpl) session).isAuthenticated())
    		{
        		// Throws when the password is rejected, so the line below runs only for an
        		// authenticated session or a password that passed this check.
        		ActionUtilities.validateAdminPasswordInSM(device, host, password);
    		}
    		updateMonitor("Password is valid", 1);
    		return true;
    	}
    	catch(Exception e)
    	{
    		logcat.error("Failed to connect to SM", e);
    		errorMessage = "Failed to connect to SM - " + e.getMessage();
    		return false;
    	}
    }
    
    /**
     * Cleans up - delete the support file fron SM, and close the session.
     */
    public void cleanup()
    {
		// Set by run() only once the file has been built on the SM, so a failure before that point
		// makes no remote delete attempt.
		if (isFileInSM)
		{
	    	updateMonitor("Deleting tech support file in SM", 1);
	    	// The boolean result is ignored; a failed delete is only logged inside
	    	// deleteRemoteFile.
	    	ActionUtilities.deleteRemoteFile(SUPPORT_FILE_IN_SM, host, session);
		}
    	updateMonitor("Disconnecting from SM", 1);
    	// Null when init() was never called or getSessionObject threw.
    	if (session != null)
    	{
			session.logout();
		}
    }

    /**
     * Writes to the console even when no monitor is given, so progress is always visible there.
     */
    protected void updateMonitor(String msg, int steps)
    {
        if (this.monitor != null)
        {
            this.monitor.subTask(msg);
            this.monitor.worked(steps);
        }
        ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": " + msg);
    }

    private String getName()
    {
        return taskName;
    }

    /**
     * Extract tech support file from SM and copy to filename.
     * Assumes that init() was called already.
     * @return true if successful; false otherwise.
     */
    public boolean run(String filename)
    {    	
		// Every exit below returns false with errorMessage set, except the normal end; the finally
		// block deletes the local temp file on each false exit.
		updateMonitor("Creating tech support file", 1);
    	File tmpFile = null;
    	File file = null;
    	boolean result = false;

    	try
    	{
    		try
    		{
    			// The target is not touched yet; it is replaced only after a successful download,
    			// so a failed fetch leaves an existing file as it was.
    			file = new File(filename);
    			// get a temporary file name in the target's folder, so the final rename stays on one volume
    			tmpFile = File.createTempFile("sm_logs_", ".zip", file.getAbsoluteFile().getParentFile());
    			// delete the file
    			if (tmpFile.exists())
    			{
					tmpFile.delete();
				}
    		}
    		catch(Exception e)
    		{
    			logcat.error("Failed to create temporary file", e);
    			errorMessage = "Failed to create temporary file";
    			return false;
    		}
    
    		// zip log file
    		try
    		{
		        // The first argument is the remote file name, the same constant cleanup() deletes;
		        // the two flags are passed through as true with no meaning shown here.
		        Object[] opParams = new Object[]
	    	        		{SUPPORT_FILE_IN_SM, new Boolean(true), new Boolean(true)} ;
	    	            String[] opSignature = new String[]
	    	          { java.lang.String.class.getName(),
	    	        		boolean.class.getName(),
	    	        		boolean.class.getName()
	    		};
				session.invoke(MBeanNames.AGENT_DELEGATE, "buildInformationFile", opParams, opSignature);
    		}
    		catch(Exception e)
    		{
    			errorMessage = "Failed to create tech support file - " + e.getMessage();
    			return false;
    		}
    		// Set only after the build call returns, so cleanup() deletes the remote file on later
    		// failures and after success.
    		isFileInSM = true;
    		updateMonitor("Downloading tech support file", 2);

    		// download file from device agent to local temp file
    		try
    		{
				ActionUtilities.downloadFileFromDevice(session, tmpFile.getAbsolutePath(), SUPPORT_FILE_IN_SM);
    		}
    		catch(Exception e)
    		{
    			errorMessage = "Failed to download tech support file - " + e.getMessage();
    			return false;
    		}

    		// delete given filename
    		if (file.exists())
    		{
    			// renameTo may fail when the target exists on some platforms, so the old file is
    			// removed first; if the rename then fails, the old file is already gone.
    			file.delete();
    		}
    		// rename temp file to the given filename
    		boolean rename = tmpFile.renameTo(file);
    		// verify success of renaming
    		if (!rename)
    		{
    			errorMessage = "Failed to rename file to \"" + filename + "\"";
    			return false;
    		}
    		updateMonitor("Done extracting tech support file", 1);
    		result = true;
    	}
    	finally
    	{
    		// If something went wrong, we want to delete the temporary file in any case
    		if (!result)
    		{
		    	if (tmpFile != null)
		    	{
		    		tmpFile.delete();
		    	}
    		}
    	}

    	// Every failure path returns false before reaching this point, so only success gets here
    	// and result is always true.
    	return true;
    }

    /**
     * After run() returs false, this method provides an appropriate error message. 
     */
    public String getErrorMessage()
    {
    	return errorMessage;
    }
}
