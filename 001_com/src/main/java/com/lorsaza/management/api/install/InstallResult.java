package com.lorsaza.management.api.install;

/**
 * The results of an upgrade operation.
 * It will list the results for each of the involved elements
 */
public interface InstallResult {
	/**
	 * Tells whether the overall installResult has been successful
	 * @return true if process completely successful
	 */
	public boolean installResult();
	
	/**
	 * Returns the list of modules affected in device.
	 * If no modules affected, the list will not be null, but void
	 * @param elementId the id of the device
	 * @return the list of modules involved in operation for that device
	 */
	public String[] getDeviceModules(String elementId);
	
	/**
	 * Gives information on the result of the operation 
	 * @param module the module for which info is retrieved
	 * @param device the device ID
	 * @return the installResult of the operation
	 */
	public boolean getModuleResultIndication(String module, String device);
	
	/**
	 * A string explaining the result of the operation, in particular in operations yielding no good result.
	 * @param module the module for which info is request
	 * @param device the element ID
	 * @return the string
	 */
	public String getModuleResultString(String module, String device);
	
}
