package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * This class extends the base API BaseApi base class with methods that specifically deal with the
 * Box directory and contain functionality that is specific to the Box.
 */
public class BoxApi extends BaseApi{
	/**
	 * This class possesses constants related to the addMessageToDbgLog.
	 */
	public static final int DBG_LOG_FATAL=0; 
	/**
	 * These values are passed unchanged as the severity argument, so their order and numbers must
	 * match what the log functionality expects.
	 */
	public static final int DBG_LOG_ERROR=1; 
	public static final int DBG_LOG_WARN=2;
	public static final int DBG_LOG_INFO=3;

	// //////////////
	// Constructors
	// //////////////

    /**
     * Class constructor.
     * @param dispatcher The dispatcher that impements the API methods.
     */
    public BoxApi(Api dispatcher) {
        super(dispatcher);
    }


  	
  	/**
   	* This method invokes the functionality of adding a message the debug log of the SE.
   	* @param msg The message to be added.
   	* @param severity The severity of the message. Should be one of:<br>
   	* DBG_LOG_FATAL<br>
   	* DBG_LOG_ERROR<br>
   	* DBG_LOG_WARN<br>
   	* DBG_LOG_INFO
   	* @exception WrapperException Thrown because of a problem with the execution.
   	* @see BoxApi#DBG_LOG_FATAL
   	* @see BoxApi#DBG_LOG_ERROR
   	* @see BoxApi#DBG_LOG_WARN
   	* @see BoxApi#DBG_LOG_INFO
   	*/
   	public Object addMessageToDbgLog(
		   String msg,
		   int severity) throws WrapperException {

		   // The name and value arrays are matched by position, so "msg" must stay paired with msg
		   // and "severity" with the boxed severity.
		   Arguments args =	new Arguments(
			   new String[]{"msg", "severity"},
			   new Object[]{msg, new Integer(severity)});
			
		   // This class defines its own invokeFunctionality, so the call goes through the
		   // functionality MBean with one Arguments parameter.
		   return invokeFunctionality("LGR_addDbgMsgToLog", args);
	   }
   	
	/**
	 * This method restarts the management agent in the Java part of the box.
	 * @return The restart acknowledgment message.
	 * @exception WrapperException Thrown whenever a problem occurs.
	 */
	public Object restartSEManagementAgent() throws WrapperException {
		// Invocate call to functionality object.
		return invokeFunctionality(
			"JDMK_restartFromJava",
			new Arguments());
	}
   
	/**
	 * This method reboot the SE
	 * @param delay Number of seconds to delay before reboot.
	 * A value of 0 means reboot immediately.
	 * @see SEApiImpl#rebootSE
	 */
	public Object rebootSE(
		int delay)
		throws WrapperException {

		// The signature is given as the primitive "int" rather than Integer, so the server side
		// resolves the operation taking a primitive int while the value travels boxed.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME,
                      "rebootSE",
                      new Object[] {new Integer(delay)},
                      new String[] {"int"});
	}
   
   	/**
	* This function operates just like runCliScript, but runs the script in 'Config' mode.
	* @param scriptFileName This is the path to the file that will be read. The file name can actually
	* be a `relative' name, located in the root directory of the Data Console. For example if 'diag.cfg'
	* is given, then the file that's executed would be 'Data Console Root Dir'/diag.cfg. If the given name
	* contains the slash character, then an absolute path is assumed, and is used 'as is' (any problem with the path
	* would cause the function to fail).
	* @param haltAtError This param. can override the halt at error
	* behaviour that is written in the configuration file.
	* @param fileIsRelative This parameter designates whether or not the <code>scriptFileName
	* </code> is a name that is relative to the Data Console's home directory. Setting this parameter to <code>
	* true</code> means that the Data Console will automatically "fix" the file name. If this parameter, however, is
	* set to <code>false</code>, it means that the file name is an absolute file name and it is used "as is" (it is
	* up to the user to make sure that the absolute file name is legal, or else the invoked methods may fail).
	* @return The result of the script execution.
	* @exception WrapperException Thrown if failed to handle the request.
	*/
	public Object runCliConfScript(
		String scriptFileName,
		boolean haltAtError,
		boolean fileIsRelative) throws WrapperException {
		// Invocate call to abstraction object.
		return invokeAndFixFiles(
			"BOX_runCliConfScript",
			new Arguments(
				new String[]{"scriptFileName", "haltAtErr", "userLevel"},
				new Object[]{scriptFileName, new Boolean(haltAtError), new Integer(15)}),
			fileIsRelative ? new String[]{"scriptFileName"} : null);
	}

	/**
	* This function runs a cli script.
	* @param scriptFileName This is the path to the file that will be read. The file name can actually be a
	* 'relative' name, located in the root directory of the Data Console. For example if 'diag.cfg' is given, then
	* the file that's executed would be 'Data Console Root Dir'/diag.cfg. If the given name contains the '/' character,
	* then an absolute path is assumed, and is used 'as is' (any problem with the path would cause the function to fail).
	* @param haltAtError This param. can override the halt at error behavior
	* that is written in the configuration file.
	* @param fileIsRelative This parameter designates whether or not the <code>scriptFileName</code> is a name that
	* is relative to the Data Console's home directory. Setting this parameter to <code>
	* true</code> means that the Data Console will automatically "fix" the file name. If this parameter, however, is
	* set to <code>false</code>, it means that the file name is an absolute file name and it is used "as is" (it is
	* up to the user to make sure that the absolute file name is legal, or else the invoked methods may fail).
	* @return The result of the script execution.
	* @exception WrapperException Thrown if failed to handle the request.
	*/
	public Object runCliScript(
		String scriptFileName,
		boolean haltAtError,
		boolean fileIsRelative) throws WrapperException {
		// Invocate call to abstraction object.
		return invokeAndFixFiles(
			"BOX_runCliScript",
			new Arguments(
				new String[]{"scriptFileName", "haltAtErr", "userLevel"},
				new Object[]{scriptFileName, new Boolean(haltAtError), new Integer(15)}),
			fileIsRelative ? new String[]{"scriptFileName"} : null);
	}
	
   	  /**
	   * Returns the data of the interface with the given name, at index 0.
	   * @param name The name of the interface to get.
	   * @return An <code>Object</code> representing the interface in the SE.
	   * @exception WrapperException Thrown whenever problem occurs.
	   */
	  public Object dbGetInterface(String name) throws WrapperException {
		  // This overload always asks for index 0, so it returns only the first entry with the
		  // given name.
		  return dbGetInterface(name, 0);
	  }

	  /**
	   * Retreived the entry with the given name+index.
	   * @param name The name of the interface to get.
	   * @param index The index of the interface to get.
	   * @see #dbGetInterface(String)
	   * @exception WrapperException Thrown whenever problem occurs.
	   */
	  public Object dbGetInterface(String name, int index) throws WrapperException {
		  // The index is boxed as an Integer, and "name" and "index" are paired with the values by
		  // position.
		  return invokeFunctionality(
			  "BOX_dbGetInterface",
			  new Arguments(
				new String[]{"name", "index"},
				new Object[]{name, new Integer(index)}));
	  }

	  /**
	   * Overwrite our db with the default db.
	   * @exception WrapperException Thrown whenever a problem occurs.
	   */
	  public Object flashToDefault()  throws WrapperException {
		  // This takes no arguments and acts on the whole box, as the operation name
		  // "BOX_flashToDefaultAllBox" says.
		  return invokeFunctionality(
			  "BOX_flashToDefaultAllBox",
			  new Arguments());
	  }

	  /**
	   * Get the system operation mode in case we have a recovery system failure 'exception' (more
	   * a catastrophic situation, where an entire recovery system collapsed).
	   * @see #setSystemOperationModeOnFailureRecovery(boolean)
	   * @exception WrapperException Thrown in case of a problem during
	   * the invocation of the functionality.
	   */
	  public Object getSystemOperationModeOnFailureRecovery() throws WrapperException {
		  // The result is returned as a raw Object, so callers must cast it to the type the
		  // functionality gives back.
		  return invokeFunctionality(
			  "BOX_getSystemOperationModeOnFailureRecovery",
			  new Arguments());
	  }

	  /**
	   * Set the system operation mode in case we have a recovery system failure 'exception' (more
	   * a catastrophic situation, where an entire recovery system collapsed).
	   * @param isOperational If this flag is <code>true</code>, it means that the system will
	   * define 'itself' as operational even though it's recovery functinality has collapsed.
	   * @exception WrapperException Thrown in case of a problem during
	   * the invocation of the functionality.
	   */
	  public Object setSystemOperationModeOnFailureRecovery(boolean isOperational) throws WrapperException {
		  // The flag is boxed as a Boolean under the argument name "isOperational", which must
		  // match the name the functionality reads.
		  return invokeFunctionality(
			  "BOX_setSystemOperationModeOnFailureRecovery",
			  new Arguments(
				new String[]{"isOperational"},
				new Object[]{new Boolean(isOperational)}));
	  }

	  /**
	   * This method checks if the SE is operational.
	   * @see #setSystemOperationModeOnFailureRecovery(boolean)
	   * @exception WrapperException Thrown in case of a problem during
	   * the invocation of the functionality.
	   */
	  public Object getSystemOperationalStatus() throws WrapperException {
		  // This only reads the operational status; it changes no setting.
		  return invokeFunctionality(
			  "BOX_getSystemOperationalStatus",
			  new Arguments());
	  }

	  /**
	   * This method is used to validate a user when he/she logs in - based on their
	   * given username, password and authentication level.
	   * @exception WrapperException Thrown in case of a problem during
	   * the invocation of
	   * the functionality.
	   */
	  public Object validateUser(String username, String password, long authLevel)
		   throws WrapperException {
		   // Five named arguments are sent, but only three come from the caller: portName is
		   // always "prpc" and ipAddr is always the empty string. authLevel is boxed as a Long
		   // under the name "privLevel".
		   return invokeFunctionality(
			   "AAA_aaaDoPapLogin",
			   new Arguments(
				new String[]{"currUsername", "password", "privLevel", "portName", "ipAddr"},
				new Object[]{username, password, new Long(authLevel), "prpc", ""}));
	  }


	  /**
	   * Checks Wether or not the SEManagement Agent is active.
	   * @exception WrapperException Thrown whenever a problem occurs.
	   */
	  public Object isRedundancyStatusActive() throws WrapperException {
		  // This goes to the SMM_AGENT MBean with no parameters, not through the functionality
		  // MBean, so it takes no Arguments object.
		  return invoke(MBeanNames.SMM_AGENT,
                    "isRedundancyStatusActive");
	  }


    /**
     * Invoke a functionality through the DataConsole MBeanServerConnection to the functionality
     * MBean object.
     * @param operName The name of the operation to execute.
     * @param args The arguments for the operation.
     * @return The return value of the invocation.
     * @exception WrapperException Thrown whenever a problem occurs during the invocation.
     */
	protected Object invokeFunctionality(
		String operName,
		Arguments args) throws WrapperException{
		// This works the same way as BaseSEApi.invokeFunctionality but is defined again here
		// because BoxApi extends BaseApi directly.
		return invoke(MBeanNames.FUNCTIONALITY,
					   operName,
					   new Object[]{args},			
					   new String[]{Arguments.class.getName()});
	}
	  
    /**
     * Invoke a SE Abstraction operation in the remote host and specify the file names of the ones that are relative to
     * the destination directory.
     * @param operation The name of the operation to execute.
     * @param opArgs The arguments for the operation.
     * @param fileNames A list of the Attribute (argument) names of the operation that hold filenames that are
     * relative to the Data Console's directory.
     * @return The return value of the invocation.
     * @exception WrapperException Thrown whenever a problem occurs during the invocation.
     */
	protected Object invokeAndFixFiles (String operation, Arguments opArgs, String[] fileNames)
	   throws WrapperException {
		// The three parameters are described by class name. The signature for fileNames is built
		// as STRING_CLASS_NAME + "[]", so that string must match the name the server uses for a
		// String array. A null fileNames means no argument names are rewritten, so every file name
		// is used as given.
		return invoke(MBeanNames.SE_ABSTRUCTION,
    			              "invokeFunctionalityAndFixFilenames",
				              new Object[]{operation, opArgs, fileNames},
				              new String[]{STRING_CLASS_NAME,
				              				Arguments.class.getName(),
				              				STRING_CLASS_NAME+"[]"});
	}

}
