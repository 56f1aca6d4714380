package com.lorsaza.management.framework.upgrade;

/**
 * This is a basic exception thrown by the upgrade infrastructure. A type code
 * is specified when the exception is thrown, along with a text. Refer to the
 * constants definition for a list of types.
 */
public class InstallInfrastructureException extends Exception{

	/**
	 * Fixed serial UID, so instances serialized across the remote boundary stay compatible while
	 * the class shape is unchanged.
	 */
	private static final long serialVersionUID = 5020213920120990273L;
	
	/**
	 * An action is already in progress, or a package is already activated. This
	 * exception is thrown when an attempt is made to perform an activation
	 * (Activate install, Uninstall, Upgrade, or Rollback) and a process of type
	 * is currently active.
	 * <p>
	 * This test is made by all APIs which involve a process activation to a
	 * device.
	 * <p>
	 * A special case of this exception is when the infrastructure restarted
	 * while an installation/upgrade/rollback action was in progress. When this
	 * happen, all APIs would raise a PROCESS_IS_ACTIVATED exception to signal
	 * that fact. This exception will be raised IN ANY CALL TO THE
	 * InstallExecutor INTERFACE. To maximize the chances of receiving the
	 * exception, a getCurrentState() call is recommended
	 */
	public static final String PROCESS_IS_ACTIVATED = "A Process is currently activated";
	/**
	 * A problem occurred while accessing the file system, such as invalid pathnames.
	 */
	public static final String FILE_SYSTEM_PROBLEM = "File system problem";
	/**
	 * An unanticipated MBean instance was provided when a package was being registered.
	 * The user has created a module whose module ModulePerformerMBean object is not an
	 * implementation of the ModulePerformerMBean interface.
	 */
	public static final String UN_EXPECTED_MODULE_MBEAN_INSTANCE = "Module MBean not an implementation of ModulePerformerMBean";
	/**
	 * The repository or one of its subdirectories is full. 
	 * Delete unneeded packages and retry
	 */
	public static final String REPOSITORY_OVERFLOW = "Repository overflow";
	/**
	 * The file was not found in the designated location.
	 */
	public static final String PACKAGE_FILE_NOT_FOUND = "Package file not found";
	/**
	 * The file already exists.
	 */
	public static final String PACKAGE_ALREADY_EXISTS = "Package file already exists";
	/**
	 * The file with specified name was not extracted yet.
	 */
	public static final String PACKAGE_FILE_NOT_EXTRACTED = "Package file not extracted";
	
	private String type;

	/**
	 * The type is kept apart from the message and is not checked here; callers should pass one of
	 * the constants above so that getType can be compared against them.
	 */
	public InstallInfrastructureException(String message, String type) {
		super(message);
		this.type = type;
	}

	/**
	 * Returns the type of the exception. This string should be one of the
	 * predefined constants defined in this class.
	 */
	public String getType() {
		return type;
	}
}
