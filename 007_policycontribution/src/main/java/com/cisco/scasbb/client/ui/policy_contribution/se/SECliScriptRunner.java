/*
 * Sends a batch of CLI commands to an SE by writing them to a local script file, copying it to a
 * fixed path on the device, running it through the session's FUNCTIONALITY MBean and then deleting
 * it from the device. Callers fill the command list with the add methods, call runCliCommands, and
 * read getErrorMessage when the returned count is lower than expected. The command list, the
 * session and the last error message are instance state shared by these steps.
 */
package com.cisco.scasbb.client.ui.policy_contribution.se;

import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * Runs a list of CLI commands on an SE by copying them to the SE as a script
 * file and executing that script through the SE session.
 */
public class SECliScriptRunner {
	/**
	 * Logger cat.
	 */
	private static Category logcat = Category.getInstance(SECliScriptRunner.class);


	/**
	 * The CLI commands to run
	 */
	ArrayList cliCommands;
	/**
	 * SE session
	 */
	SessionObject session;
	/**
	 * Holds the most recent failure text; it starts null and is only overwritten, never cleared,
	 * by later calls.
	 */
	String errorMessage=null;
	/**
	 * The same device path is used for the copy, the run and the delete.
	 */
	private static final String SE_FILE_PATH="/clirun.cmd";
	/**
	 * Constructor.
	 * @param seSession the SE session to run the commands on
	 */
	public SECliScriptRunner(
		SessionObject seSession
		) {


		cliCommands = new ArrayList();
		session=seSession;

	}
	/**
	 * Appends in array order; duplicates are kept, and a null array throws NullPointerException.
	 */
	public void addCliCommands(String commands[]) {
		for (int i=0; i<commands.length; i++) {
			this.cliCommands.add(commands[i]);
		}
	}
	public void addCliCommand(String command) {
		this.cliCommands.add(command);
	}
	public void removeAllCliCommands() {
		this.cliCommands.clear();
	}
	public int getNumberOfCliCommands() {
		return cliCommands.size();
	}
	/**
	 *
	 * @return the number of commands that succeeded
	 * @throws IOException
	 */
	public int runCliCommands() throws IOException {
		// An empty list returns 0 without creating, copying or running any file.
		if (getNumberOfCliCommands()==0) {
			errorMessage="No cli commands set";
			return(0);
		}
		int cliCommandsSucceeded=0;
		// createCliFile has already set errorMessage when it returns false, and nothing reached
		// the device, so no delete is attempted.
		if (!createCliFile()) {
			return(0);
		}
		try {
			String methodName = "BOX_runCliScript";
			// FALSE is passed as the second, Boolean argument of BOX_runCliScript.
			Object[] arguments = { SE_FILE_PATH, Boolean.FALSE };
			String[] signature = {String.class.getName(),Boolean.class.getName()};
		    try {
				Object obj = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
				logcat.info("result=" + obj );
				// The invoke result is an Object[] that Arguments wraps so the success count can
				// be read by name.
				Arguments args = new Arguments((Object[])obj);
				logcat.info("result as args=" + args );
				// On any of the caught failures below this stays 0, so a 0 return can mean either
				// no success or a failed call.
				cliCommandsSucceeded = args.getAsInteger("numLinesSucceeded");
		    } catch (InstanceNotFoundException e) {
				logcat.error("Failed to run cli in SE", e);
				errorMessage = "Failed to run cli in SE - "+e.getMessage();
			} catch (MBeanException e) {
				logcat.error("Failed to run cli in SE", e);
				errorMessage = "Failed to run cli in SE - "+e.getMessage();
			} catch (ReflectionException e) {
				logcat.error("Failed to run cli in SE", e);
				errorMessage = "Failed to run cli in SE - "+e.getMessage();
			} catch (ConnectionDownException e) {
				logcat.error("Failed to run cli in SE", e);
				errorMessage = "Failed to run cli in SE - "+e.getMessage();
			}

		} finally {
			try {
				// Runs whether or not the invoke succeeded, so the script does not stay on the
				// device; a delete failure replaces errorMessage even when the count was already
				// read.
				removeCliScriptFromSE();
			} catch (WrapperException e) {
				logcat.error("Failed to delete cli script file in SE", e);
				errorMessage = "Failed to delete cli script file in SE - "+e.getMessage();
			}

		}
		return(cliCommandsSucceeded);
	}
	private void removeCliScriptFromSE() throws WrapperException {
		SEApi seapi = SEApiFactory.createSEApi(session);
		seapi.deleteFile(SE_FILE_PATH);
	}
	/**
	 *
	 * @return false if failed to create file
	 * @throws IOException
	 */
	private boolean createCliFile() throws IOException {
		File file = null;

		try {
			// The local file is relative to the working directory and is deleted in the outer
			// finally on success, copy failure or IOException.
			file = new File("tmp.cli");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// Each element is turned into text with toString and ended with CRLF; commands "a"
				// and "b" produce "a\r\nb\r\n", encoded with the platform default charset.
				for (int i = 0, commandsSize = getNumberOfCliCommands();i < commandsSize; i++) {
					// Add "\r\n" to terminate each line.
					byte[] bytes = new String(cliCommands.get(i).toString() + "\r\n").getBytes();
					fos.write(bytes);
				}
			} finally {
				// The stream is closed before the copy so that all written bytes are in the file
				// that gets sent.
				if (fos != null)
					fos.close();
			}
			try {
				Utilities.copyLocalToDeviceRMI(this.session, "tmp.cli", SE_FILE_PATH);
			} catch (WrapperException we) {
				logcat.error("Failed to copy file to SE", we);
				errorMessage = "Failed to copy cli script file to SE - "+we.getMessage();
				// Returning inside try still runs the outer finally, so the local file is removed.
				return(false);
			}
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		return(true);
	}
	public String getErrorMessage() {
		return(this.errorMessage);
	}

}
