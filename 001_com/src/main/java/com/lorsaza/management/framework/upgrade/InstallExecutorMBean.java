/*
 * Manages device packages (.pd0 files) kept in an upgrade directory under the file manager root.
 * It extracts each package into its own directory, registers one performer MBean per module
 * through the loader MBean, and carries out install, upgrade, uninstall and rollback by invoking
 * the same method on every module performer in the order the package lists them. The CLI operation
 * class drives the usual sequence: copy the file, extract, register, run a canPerform check, then
 * call the matching activate method, and judge the result map by its "success" entry. The
 * activated package and module names are shared state behind synchronized accessors, so a new
 * activation is refused while one is marked active and pollProgress can report the running
 * module's progress from another thread. Finalization records the last activated package in
 * InstallState and in agent properties, and may restart the agent.
 */
package com.lorsaza.management.framework.upgrade;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.misc.AgentApiImpl;
import com.lorsaza.management.common.BufferedInputStream;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.FTPUtils;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.MBeanReloader;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.threads.PeriodicTask;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.loader.LoaderMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPInputStream;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipException;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * This class is responsible for performing the install operations. Including
 * extracting pqi, registering modules and activating the process.
 */

public class InstallExecutorMBean extends ExtendedMBean
	implements InstallConstants, CliParticipant, ConfigurationParticipant {

	/**
	 * Default timeout passed to the agent restart command.
	 */
	private static final int AGENT_RESTART_TIMEOUT = 20;

	/**
	 * Package directory name.
	 */
	public final static String UPGRADE_PACKAGE_DIR = "upgrade";
	/**
	 * Name of package's subdirectory in which module are stored.
	 */
	final static String MODULE_DIR = "module";
	/**
	 * Name of the package's temporary directory used by the module performers.
	 */
	final static String PACKAGE_TEMP_DIR = "tmp";
	/**
	 * Name of package rollback directory for keeping files required for
	 * performing a rollback operation on the specific package.
	 */
	final static String PACKAGE_ROLLBACK_DIR = "bck";
	/**
	 * Name of attribute holding element names.
	 */
	final static String ELEMENTS_NAMES_ATTRIB = "elementNames";
	/**
	 * Name of attribute holding domain names.
	 */
	final static String DOMAINS_NAMES_ATTRIB = "domainNames";

	/**
	 * Starting cap on extracted packages. extractPackageFiles refuses to extract once the number
	 * of extracted packages reaches maxConcurrentPackages, which starts at this value and can be
	 * changed by attribute or configuration.
	 */
	private static final int DEFAULT_MAX_CONCURRENT_PACKAGES = 5;

	public String toString() 
	{
		return super.toString();
	}

	private static Logger logcat = Logger.getLogger(InstallExecutorMBean.class);
	/**
	 * Filter shared by the listing methods. It keeps directory entries whose name ends in .pd0 in
	 * any letter case, so only package files are counted and package directories are not.
	 */
	private static FilenameFilter packageFileter = createPackageFileter();
	private static final String OR = "or";
	private static final String AND = "and";
	private static final String JAR_EXTENSION = ".jar";
	private static final String LOADER_JAR_DIR = LoaderMBean.JAR_DIRECTORY_STRING;
	/**
	 * Member variables.
	 */

	private String fullUpgradePackagesPath;
	/**
	 * Loader library directory, fetched from the loader MBean in postAllRegister. Library jars and
	 * performer jars are copied here, and the loader is later given their names when it registers
	 * performers.
	 */
	private String fullLoaderLibPath;
	/**
	 * Platform version read from the agent delegate at startup. It appears as
	 * infrastructureVersion in every invokeOnPackage result and is passed to the InstallState
	 * built in initInstallInfo.
	 */
	private String osVersion;
	/**
	 * Name of the package whose operation is running, or null when idle. Each activate and
	 * canActivate method sets it at the start and clears it in its finally block, and pollProgress
	 * and checkNoPackageIsActivated read it.
	 */
	private String activatedPackage = null;
	/**
	 * Module currently being invoked within activatedPackage. invokeOnPackage updates it before
	 * each module, so pollProgress asks the performer MBean that is actually working.
	 */
	private String activatedModule = null;
	/**
	 * Holds the last-activated package details and the ready-to-activate list. initInstallInfo
	 * replaces it once osVersion and the persisted history are known.
	 */
	private InstallState installState = null;
	/**
	 * Writable through the maxConcurrentPackages attribute and through the
	 * max_concurrent_packages_num key of the Install Executor configuration section.
	 */
	private int maxConcurrentPackages = DEFAULT_MAX_CONCURRENT_PACKAGES;

	// Whether to stop processing the remaining modules once a module fails.
	private boolean stopOnError = false;

	/** Property key of the package that is ready to be activated */
	public static final String READY_TO_ACTIVATE_PACKAGE = "com.lorsaza.management.framework.install.ready.package";
	/** Indicates the last activated package */
	public static final String ACTIVATED_PACKAGE = "com.lorsaza.management.framework.install.activated.package";

	/** Indicates the last activated version */
	public static final String ACTIVATED_VERSION = "com.lorsaza.management.framework.install.activated.version";

	/** Indicates the last activation date */
	public static final String ACTIVATION_DATE = "com.lorsaza.management.framework.install.activation.date";

	/** Indicates the last activation operation */
	public static final String ACTIVATION_OPERATION = "com.lorsaza.management.framework.install.activation.operation";

	/**
	 * Platform type strings. checkPackageMatchesDevice and the file-info CLI command compare them
	 * with AgentDelegate.getPlatformType() and with the device types a package declares.
	 */
	private final String SOL10000_PLATFORM = "SOL10000";
	private final String SCE10000_PLATFORM = "SCE10000";
	private final String VSCE_PLATFORM = "vSCE";

	// Configuration parameters - keys
	private static final String MAX_EXTRACTES = "max_extracted";
	private static final String ACTIVE_PACKAGE = "active_package";
	private static final String STOP_ON_ERROR = "stop_on_error";
	private static final String INSTALL_SECTION = "Install Executor";
	/**
	 * Configuration key that getConfiguration, validateConfiguration and applyConfiguration use
	 * for maxConcurrentPackages.
	 */
	private static final String MAX_CONCURRENT_PACKAGES = "max_concurrent_packages_num";

	/**
	 * Constructor
	 */

	public InstallExecutorMBean() {
	// Starts with an empty platform version so that getAttribute and getInstallExecutorState have
	// an object before postAllRegister runs. initInstallInfo replaces it with one carrying the
	// real version and the persisted history.
	installState = new InstallState("");
	}

	/**
	 * This operation performs reset for this MBean.
	 * @throws Exception
	 *             on an error
	 */
	public void resetMBean() throws Exception {
	// Hands this MBean's registered object name and class name to MBeanReloader, which carries out
	// the reset.
	MBeanReloader.reloadMBean(getMBeanServer(),
		MBeanNames.INSTASLL_EXECUTOR, getClass().getName());
	}

	public HashMap getInstallExecutorState() {
	// The ready-to-activate list is rebuilt on every call, so the map reflects the repository and
	// MBean registrations as they are now. Clearing first makes sure a package that was deleted or
	// deregistered does not linger in the list.
	installState.clearReadyToActivatePackages();
	String[] readyToActivate = getReadyToActivatePackages();
	for (int i = 0; i < readyToActivate.length; i++) {
		installState.addReadyToActivatePackage(readyToActivate[i]);
	}

	return installState.stateToMap();
	}

	public final String getInstallDirectory() {
	// Null until postAllRegister has run.
	return fullUpgradePackagesPath;
	}

	/**
	 * Removes the files/directories of all packages in the repository. Unless
	 * requested otherwise, the last activated package is only un-registered.
	 * @throws WrapperException
	 * @throws PackageException
	 */

	public void cleanAllPackages(boolean deletePackageFile,
		boolean deleteLastActivatedPackage) throws IOException,
		InstallInfrastructureException, PackageException,
		WrapperException {
	// Lists package files rather than directories, so a package that was copied but never
	// extracted is cleaned as well. Each name is the file name without its extension; for example,
	// app.pd0 gives app.
	File upgradePath = new File(fullUpgradePackagesPath);
	String[] packages = upgradePath.list(packageFileter);
	for (int i = 0; i < packages.length; i++) {
		if (logcat.isDebugEnabled()) {
		logcat
			.debug("getPakageNameFromPackageFileName="
				+ getPakageNameFromPackageFileName(packages[i]));
		logcat.debug("getLastActivatedPackage="
			+ getLastActivatedPackage());
		}
		// The comparison ignores case, so App.pd0 matches a last activated package recorded as
		// app. Unless deleteLastActivatedPackage is true, that package keeps its files and is only
		// deregistered.
		if (deleteLastActivatedPackage
			|| !getPakageNameFromPackageFileName(packages[i])
				.equalsIgnoreCase(getLastActivatedPackage())) {
		logcat.info("Deleting :"
			+ getPakageNameFromPackageFileName(packages[i]));
		// cleanPackage throws if this package is the one currently running, and the exception ends
		// the loop, so later packages are not processed.
		cleanPackage(getPakageNameFromPackageFileName(packages[i]),
			deletePackageFile);
		} else {
		logcat.info("Deregistering :"
			+ getPakageNameFromPackageFileName(packages[i]));
		// Unregisters the module MBeans and deletes the package's library jar from the loader
		// directory, but leaves the .pd0 file and the package directory in place.
		deRegisterPackage(getPakageNameFromPackageFileName(packages[i]));
		}
	}

	}

	/**
	 * Returns list of extracted packages (packages copied to local disk space).
	 * @return array containing names of extracted packages
	 */

	public String[] getExtractedPackages() {
	// A package counts as extracted when a directory with its name sits beside its .pd0 file; a
	// directory without a .pd0 file is never listed. File.list returns null when the directory is
	// missing or unreadable, and that case is returned as an empty array.
	File upgradePath = new File(fullUpgradePackagesPath);
	String[] packages = upgradePath.list(packageFileter);
	String packageName = null;
	ArrayList resultList = new ArrayList();

	if (packages == null || packages.length == 0)
		return new String[0];

	for (int i = 0; i < packages.length; i++) {
		packageName = getPakageNameFromPackageFileName(packages[i]);
		if (isExtracted(packageName)) {
		resultList.add(packageName);
		}
	}

	String[] res = (String[]) resultList.toArray(new String[resultList
		.size()]);

	return res;

	}

	/**
	 * Returns list of packages which are ready for activating.
	 * @return array containing names of packages ready for activation
	 */
	public String[] getReadyToActivatePackages() {
	// A failure while checking one package is logged and that package is left out, so one damaged
	// package does not hide the others from the result.
	String[] packages = getExtractedPackages();
	ArrayList resultList = new ArrayList();

	for (int i = 0; i < packages.length; i++) {
		try {
		boolean isLoaded = isReadyToBeActivated(packages[i]);
		if (isLoaded) {
			resultList.add(packages[i]);
		}
		} catch (Exception e) {
		logcat.error("Failed checking readiness of package "
			+ packages[i], e);
		}
	}

	String[] res = (String[]) resultList.toArray(new String[resultList
		.size()]);

	return res;
	}

	/**
	 * Extracts device package to appropriate repository within local disk and
	 * registers its modules.
	 * @param devicePackageName -
	 *            package name
	 * @throws InstallInfrastructureException
	 * @throws PackageException
	 */
	public void extractDevicePackage(String devicePackageName)
		throws IOException, PackageException,
		InstallInfrastructureException {

	// Extraction must come first. registerPackageModules validates the extracted module files and
	// the library jar, and throws if they are missing.
	extractPackageFiles(devicePackageName);
	registerPackageModules(devicePackageName);

	}

	/**
	 * Returns true iff the given package is ready for activation.
	 * @param packageName name of package
	 * @return whether package is ready for activation
	 * 
	 */

	public boolean isReadyToBeActivated(String packageName)
		throws PackageException, IOException,
		InstallInfrastructureException {

	boolean isReadyToActivate = false;

	// A package whose file is missing or not extracted reports false instead of throwing; any
	// other infrastructure failure propagates. After validation passes, the result is true only if
	// every module's MBean is registered.
	try {
		validatePackageFiles(packageName);
	} catch (InstallInfrastructureException ex) {

		// These type strings must match exactly the second argument that validatePackageFiles
		// gives to InstallInfrastructureException. If either side changes, this check starts
		// throwing instead of returning false.
		if (ex.getType().equals("Package file not found")
			|| ex.getType().equals("Package file not extracted")) {
		return false;
		} else {
		throw ex;
		}
	}

	isReadyToActivate = validatePackageModulesAreRegistered(packageName);

	return isReadyToActivate;

	}

	/**
	 * Returns true iff the given package is extracted.
	 * @param packageName name of package
	 * @return whether package is extracted
	 * 
	 */

	public boolean isExtracted(String packageName) {
	// Checks only that the package directory exists; validatePackageFiles is what checks its
	// contents.
	return getPackageDir(packageName).exists();
	}

	/**
	 * Un-registers the given package and removes its files/directories.
	 * @param packageName param
	 * @param deletePackageFile param
	 * @throws InstallInfrastructureException on package files cleaning problems
	 * @throws WrapperException 
	 */

	public void cleanPackage(String packageName, boolean deletePackageFile)
		throws IOException, InstallInfrastructureException,
		PackageException, WrapperException {

	// Refuses to delete the package of a running operation. The last activated package may still
	// be deleted, and deletePackageFiles then blanks its persisted record.
	if (packageName.equals(getActivatedPackage())) {
		throw new InstallInfrastructureException(
			"Package is currently activated",
			"A Process is currently activated");
	}
	// A ZipException raised while reading the package file during deregistration is swallowed so
	// that a damaged .pd0 can still be removed. Other failures, including a missing package file,
	// abort before anything is deleted.
	try {
		deRegisterPackage(packageName);
	} catch (ZipException exp) {
		// We should anyway try to delete the package files
	}

	deletePackageFiles(packageName, deletePackageFile);

	}

	/**
	 * Invokes performInstall on the performers of the given package, then
	 * restarts them and reboots the device if required and allowed.
	 * @param packageName name of package
	 * @param reboot enable reboot
	 * @return result of operation on every module individually, and general result
	 * @throws InstallInfrastructureException
	 * @throws PackageException
	 * @throws WrapperException 
	 */

	public HashMap activateInstall(String packageName, boolean reboot)
		throws InstallInfrastructureException, PackageException,
		IOException, WrapperException {
	// The check runs before the try, so a rejected call never reaches the finally and cannot clear
	// the activated package of another operation.
	checkNoPackageIsActivated("activateInstall");
	HashMap res = null;

	try {
		// Set before any module is invoked so pollProgress and other callers see the package as
		// running.
		setActivatedPackage(packageName);

		validatePackageModulesAreRegistered(packageName);

		// res holds one entry per module plus the aggregated success and invokeResult. The
		// performers' restart is invoked next without looking at res.
		res = invokeOnPackage("performInstall", packageName);

		// restart ORs the modules' invokeResult values; for example, modules returning false, true
		// and false give true.
		boolean doesPackageRequiersReboot = restart(packageName);

		// A reboot needs both a module that asks for it and a caller that allows it.
		// performFinalizationOperations also requires overall success before restarting the agent.
		boolean performReboot = doesPackageRequiersReboot && reboot;

		// Install passes the literal "application_version" as the application name and the
		// package's own version, or an empty string if the package has none.
		performFinalizationOperations(res, packageName, "Install", "application_version", getVersion(packageName),
			performReboot,false);

	} finally {
		// Cleared in finally so a failing module does not leave the executor marked busy. The
		// temporary files are removed on failure too.
		setActivatedPackage(null);
		setActivatedModule(null);
		deletePackageTemporaryDirectory(packageName);
	}
	return res;
	}

	/**
	 * Invokes performUpgrade on the performers of the given package, then
	 * restarts them and reboots the device if required and allowed.
	 * @param packageName name of package
	 * @param reboot enable reboot
	 * @return result of operation on every module individually, and general result
	 * @throws IOException
	 * @throws PackageException
	 * @throws InstallInfrastructureException
	 * @throws WrapperException 
	 */
	public HashMap activateUpgrade(String packageName, boolean reboot)
		throws IOException, PackageException,
		InstallInfrastructureException, WrapperException {
	checkNoPackageIsActivated("activateUpgrade");
	HashMap res = null;

	try {
		setActivatedPackage(packageName);
		validatePackageModulesAreRegistered(packageName);

		res = invokeOnPackage("performUpgrade", packageName);

		boolean doesPackageRequiersReboot = restart(packageName);

		boolean performReboot = doesPackageRequiersReboot && reboot;

		// Upgrade passes the package's application name, where install passes the literal
		// "application_version".
		performFinalizationOperations(res, packageName, "Upgrade", getApplicationName(packageName),
			getVersion(packageName), performReboot,false);

	} finally {
		setActivatedPackage(null);
		setActivatedModule(null);
		deletePackageTemporaryDirectory(packageName);
	}

	return res;
	}

	/**
	 * Invokes performUnInstall on the performers of the given package, then
	 * restarts them, deletes the package files and reboots the device if
	 * required and allowed.
	 * @param packageName name of package
	 * @param reboot enable reboot
	 * @return result of operation
	 * @throws PackageException
	 * @throws InstallInfrastructureException
	 * @throws WrapperException 
	 */

	public HashMap activateUnInstall(String packageName, boolean reboot)
		throws IOException, PackageException,
		InstallInfrastructureException, WrapperException {
	checkNoPackageIsActivated("performUnInstall");
	HashMap res = null;

	try {
		setActivatedPackage(packageName);
		validatePackageModulesAreRegistered(packageName);

		res = invokeOnPackage("performUnInstall", packageName);

		boolean doesPackageRequiersReboot = restart(packageName);

		boolean performReboot = doesPackageRequiersReboot && reboot;

		// Uninstall passes true for deletePackageFiles, so finalization removes the .pd0 file and
		// the package directory whether or not the modules succeeded. The version is recorded as
		// Undefined.
		performFinalizationOperations(res, packageName, "Uninstall",
			"application_version", "Undefined", performReboot,true);

	} finally {
		// The temporary directory is not cleared here; on the normal path finalization has already
		// deleted the whole package directory.
		setActivatedPackage(null);
		setActivatedModule(null);
	}

	return res;
	}

	/**
	 * Invokes performRollback on the performers of the given package, then
	 * restarts them and reboots the device if required and allowed.
	 * @param packageName package name
	 * @param reboot enable reboot
	 * @return activation result
	 * @throws IOException on file system problems
	 * @throws PackageException on package inconsistency issues
	 * @throws InstallInfrastructureException  on file system problems
	 * @throws WrapperException 
	 *  
	 */

	public HashMap activateRollback(String packageName, boolean reboot)
		throws IOException, PackageException,
		InstallInfrastructureException, WrapperException {

	checkNoPackageIsActivated("activateRollback");
	HashMap res = null;

	try {
		setActivatedPackage(packageName);
		validatePackageModulesAreRegistered(packageName);

		res = invokeOnPackage("performRollback", packageName);

		boolean doesPackageRequiersReboot = restart(packageName);

		boolean performReboot = doesPackageRequiersReboot && reboot;

		// Rollback records the version as Undefined and keeps the package files.
		performFinalizationOperations(res, packageName, "Rollback",
			"application_version", "Undefined", performReboot,false);

	} finally {
		setActivatedPackage(null);
		setActivatedModule(null);
		deletePackageTemporaryDirectory(packageName);
	}

	return res;
	}

	/**
	 * Invokes canPerformUnInstall methods on performers in given package. Returns
	 * result of operation on every module individually - status code and message,
	 * and the general result.
	 * @param packageName
	 * @return
	 * @throws InstallInfrastructureException
	 * @throws PackageException
	 * @throws IOException
	 */

	public HashMap canActivateUnInstall(String packageName)
		throws InstallInfrastructureException, PackageException,
		IOException {
	checkNoPackageIsActivated("canActivateUnInstall");
	// The device match is checked before the package is marked active, so a mismatch throws
	// PackageException without touching activation state.
	checkPackageMatchesDevice(packageName);
	setActivatedPackage(packageName);

	try {
		validatePackageModulesAreRegistered(packageName);

		// Returns the aggregated map, and callers such as the CLI judge its "success" entry. With
		// stopOnError set, the loop stops at the first module whose canPerform call returns false.
		return invokeOnPackage("canPerformUnInstall", packageName);

	} finally {
		setActivatedPackage(null);
		setActivatedModule(null);
		deletePackageTemporaryDirectory(packageName);
	}
	}

	/**
	 * Invokes canPerformInstall methods on performers in given package. Returns
	 * result of operation on every module individually - status code and message,
	 * and the general result.
	 * @param packageName package name
	 * @return activation result
	 * @throws InstallInfrastructureException on file system problems
	 * @throws PackageException on package inconsistency issues
	 * @throws IOException on file system problems
	 * 
	 */

	public HashMap canActivateInstall(String packageName)
		throws InstallInfrastructureException, PackageException,
		IOException {
	checkNoPackageIsActivated("canActivateInstall");
	checkPackageMatchesDevice(packageName);
	setActivatedPackage(packageName);

	try {
		validatePackageModulesAreRegistered(packageName);

		return invokeOnPackage("canPerformInstall", packageName);

	} finally {
		setActivatedPackage(null);
		setActivatedModule(null);
		deletePackageTemporaryDirectory(packageName);
	}

	}

	/**
	 * Invokes canPerformUpgrade methods on performers in given package. Returns
	 * result of operation on every module individually - status code and message,
	 * and the general result.
	 * @param packageName name of package
	 * @return result of operation on every module individually, and general result
	 * @throws PackageException on package problems
	 * @throws IOException on files system problems
	 * @throws InstallInfrastructureException on infrastructure failures
	 * 
	 */

	public HashMap canActivateUpgrade(String packageName)
		throws IOException, PackageException,
		InstallInfrastructureException {
	checkNoPackageIsActivated("canActivateUpgrade");
	checkPackageMatchesDevice(packageName);
	setActivatedPackage(packageName);

	try {
		validatePackageModulesAreRegistered(packageName);
		return invokeOnPackage("canPerformUpgrade", packageName);
	} finally {
		setActivatedPackage(null);
		setActivatedModule(null);
		deletePackageTemporaryDirectory(packageName);
	}

	}

	/**
	 * Invokes canPerformRollback methods on performers in given package. Returns
	 * result of operation on every module individually - status code and message,
	 * and the general result.
	 * @param packageName package to activate
	 * @return result of operation on every module individually, and general result
	 * @throws InstallInfrastructureException on infrastructure failures
	 * @throws PackageException on package problems
	 * @throws IOException on files system problems
	 * 
	 */

	public HashMap canActivateRollback(String packageName)
		throws IOException, PackageException,
		InstallInfrastructureException {
	checkNoPackageIsActivated("canActivateRollback");
	checkPackageMatchesDevice(packageName);
	setActivatedPackage(packageName);

	try {
		validatePackageModulesAreRegistered(packageName);
		return invokeOnPackage("canPerformRollback", packageName);
	} finally {
		setActivatedPackage(null);
		setActivatedModule(null);
		deletePackageTemporaryDirectory(packageName);
	}

	}

	/**
	 * Invokes restart methods on performers in the given package
	 * @param packageName package name
	 * @return whether any of the performers requires a reboot
	 * @throws InstallInfrastructureException on infrastructure problems
	 * @throws IOException on file system problems
	 * @throws PackageException on package problems 
	 *
	 */

	public boolean restart(String packageName)
		throws PackageException, IOException,
		InstallInfrastructureException {
	HashMap res = null;
	// invokeOnPackage calls restart with no arguments on each performer, in the package's module
	// order.
	validatePackageModulesAreRegistered(packageName);
	res = invokeOnPackage("restart", packageName);
	// OR starts from false, so a package with no modules reports that no reboot is needed.
	return mergeBooleanResultResults(res, OR);

	}

	/**
	 * Used for polling the status of the current activated package.
	 * @return current activated process progress
	 */

	public HashMap pollProgress() {
	String packageName = getActivatedPackage();

	// Returns an empty map when idle, and also in the short gap after the package is set but
	// before its first module is set. Pollers treat an empty map as zero progress.
	if (packageName == null)
		return new HashMap();

	String moduleName = getActivatedModule();

	if (moduleName == null)
		return new HashMap();

	return pollProcess(packageName, moduleName);
	}

	/**
	 * Registers all the modules from the device package, provided all relevant
	 * device files are extracted.
	 * @param packageName name of package
	 * @throws PackageException
	 * @throws InstallInfrastructureException
	 * @throws IOException
	 */

	public void registerPackageModules(String packageName)
		throws PackageException, InstallInfrastructureException,
		IOException {

	// Throws unless the package has been extracted. The library jar is copied into the loader lib
	// directory under the same name, and each module is then registered with that jar's name as a
	// second archive.
	validatePackageFiles(packageName);

	DevicePackageReader deviceReader = createDevicePackage(packageName);
	String[] modules = deviceReader.getModuleNames();
	String libraryName = deviceReader.getLibraryJarName();
	File libraryJarFile = new File(fullLoaderLibPath, libraryName);
	FileUtilities.copyFile(new File(getPackageDir(packageName),
		libraryName), libraryJarFile);

	for (int i = 0; i < modules.length; i++) {
		registerModule(packageName, modules[i], libraryJarFile.getName());
	}

	}

	/**
	 * Deletes a package but doesn't deregister it.
	 * @param packageName package name to delete
	 * @param deletePackageFile if should delete package file
	 * @throws IOException package files deletion issues
	 * @throws InstallInfrastructureException package files not found
	 * @throws PackageException package problems
	 * @throws WrapperException 
	 */
	public void deletePackageFiles(String packageName,
		boolean deletePackageFile) throws IOException,
		InstallInfrastructureException, PackageException,
		WrapperException {

	// If the package being deleted is the last activated one, the persisted record is overwritten
	// with an empty name and operation and the version Undefined, so the record no longer names a
	// deleted package.
	if (packageName.equals(getLastActivatedPackage())) {
		setLastActivatedPackage("", "", getApplicationName(packageName),
			"Undefined");
	}

	boolean res1 = false;
	boolean res2 = false;

	// A missing directory counts as deleted. Success is judged by deleteDirectoryContents; the
	// result of removing the directory itself is not checked.
	if (getPackageDir(packageName).exists()) {
		res1 = FileUtilities.deleteDirectoryContents(getPackageDir(packageName));
		getPackageDir(packageName).delete();
	} else
		res1 = true;

	if (deletePackageFile) {
		res2 = createPackageFile(packageName).delete();
	} else
		res2 = true;

	// Both deletions are attempted before either failure is reported, so a failed directory
	// cleanup does not stop the package file from being removed.
	if (!res1) {
		throw new InstallInfrastructureException(
			"Failed deleting package " + packageName + " repository",
			"File system problem");
	}
	if (!res2) {
		throw new InstallInfrastructureException(
			"Failed deleting " + packageName + " package file ", 
			"File system problem");
	}
	}

	/**
	 * Needs the .pd0 file to read the module and library names, so once the file is gone it throws
	 * with type "Package file not found". Each module is unregistered and its performer jar
	 * deleted, then the shared library jar is removed from the loader directory; the package
	 * directory stays.
	 */
	public void deRegisterPackage(String packageName)
		throws PackageException, InstallInfrastructureException,
		IOException {

	File filePath = createPackageFile(packageName);

	if (!filePath.exists()) {
		throw new InstallInfrastructureException(
			"File package not found, can't un-register package named "
				+ filePath.getAbsolutePath(),
			"Package file not found");
	}

	DevicePackageReader deviceReader = createDevicePackage(packageName);
	String[] modules = deviceReader.getModuleNames();

	for (int i = 0; i < modules.length; i++) {
		unRegisterModule(packageName, modules[i]);
	}

	String libraryName = deviceReader.getLibraryJarName();
	new File(fullLoaderLibPath, libraryName).delete();
	}

	/**
	 * Registers a module contained in the specified package
	 * @param packageName -
	 *            the name of the package in which the module is contained
	 * @param moduleName -
	 *            the name of the module to register
	 */
	public void registerModule(String packageName, String moduleName,
		String libraryJarName) 
		throws IOException, PackageException,
		InstallInfrastructureException {

	// Any existing MBean with this module's name is unregistered first, so registering again after
	// an earlier run does not fail on a name that is already taken.
	validateModuleFiles(packageName, moduleName);
	unRegisterModule(packageName, moduleName);

	ModulePackageReader module = createModulePackage(packageName, moduleName);
	ObjectName objectName = createModuleMBeanName(packageName, moduleName);
	String performerJarEntry = module.getPerformerJarEntryName();
	File performerJarFile = new File(fullLoaderLibPath, performerJarEntry);
	// The performer jar is written straight into the loader lib directory under its entry name,
	// where the loader is told to find it.
	module.extractFileEntry(performerJarEntry, performerJarFile);

	try {
		String performerClassName = module.getPerformerClassName();
		// The loader MBean builds the performer class from the performer jar and the package
		// library jar, and registers it under the object name derived from the package and module
		// names.
		getMBeanServer().invoke(
			MBeanNames.LOADER,
			"registerMBeanFromArchive",
			new Object[] {
				performerClassName, objectName.toString(),
				new String[] { performerJarEntry, libraryJarName } },
			new String[] { "java.lang.String", "java.lang.String",
				"java.lang.String[]" });
	} catch (Exception e) {
		logcat.error("Error while registering module :" + packageName, e);
		throw new InvocationException(e,
			"Error while loading module MBean"
				+ Exceptions.getExceptionDumpString(e, false));
	}

	try {
		// Confirms that the registered MBean implements the performer interface, because
		// invokeModuleProcess and the progress proxy call that interface's methods on it.
		if (getMBeanServer().isInstanceOf(
			objectName,
			"com.lorsaza.management.framework.upgrade.ModulePerformerMBean") == false) {
		throw new InstallInfrastructureException(
			"Performer MBean not instance of PerformerMBean",
			"Module MBean not an implementation of ModulePerformerMBean");
		}
	} catch (InstanceNotFoundException e) {
		throw new InvocationException(e,
			"Error while loading module MBean");
	}
	}

	/**
	 * Unregisters a previously registered module
	 * @param packageName -
	 *            the name of the package in which the module is contained
	 * @param moduleName -
	 *            the name of the module to unregister
	 */
	public void unRegisterModule(String packageName, String moduleName) {

	// A failure to unregister is wrapped and rethrown; a failure to delete the performer jar is
	// only logged.
	try {
		ObjectName objectName = createModuleMBeanName(packageName,
			moduleName);

		if (getMBeanServer().isRegistered(objectName)) {
		getMBeanServer().unregisterMBean(objectName);
		}
	} catch (Exception e) {
		throw new InvocationException(e,
			"Error while un-registering module MBean");
	}

	File filePath = createModuleFile(packageName, moduleName);

	// The performer jar name can only be read from the module file inside the extracted package.
	// Without that file, the jar in the lib directory is left where it is.
	if (!filePath.exists())
		return; // Nothing to delete

	try {
		ModulePackageReader moduleReader = createModulePackage(
			packageName, moduleName);

		new File(fullLoaderLibPath, moduleReader
			.getPerformerJarEntryName()).delete();
	} catch (Exception e) {
		logcat.error("Error while deleting module's files " + moduleName, e);
	}

	}

	/**
	 * Invokes some operation on a module.
	 * @param method -
	 *            method name
	 * @param packageName -
	 *            package to which the module belongs.
	 * @param moduleName -
	 *            the module to invoke the operation on.
	 * @return the result returned from the operation.
	 * @throws InstallInfrastructureException
	 * @throws PackageException
	 */

	public ProcessResult invokeModuleProcess(String method,
		String packageName, String moduleName)
		throws InstallInfrastructureException, IOException,
		PackageException {

	Throwable error = null;
	Object result = null;
	ObjectName objectName = createModuleMBeanName(packageName, moduleName);
	Object[] arguments = null;
	String[] signature = null;

	// Requires the module file, and recreates any missing package, tmp, bck or module directory,
	// so the performer finds its working directories before it runs.
	validateModuleFiles(packageName, moduleName);
	createPackageDirectories(packageName);
	// restart takes no arguments. Every other operation receives a ModuleReader for the module
	// file and the package directory.
	if (method.equals("restart")) {
		arguments = new Object[] {};
		signature = new String[] {};
	} else {
		File filePath = getPackageDir(packageName);
		ModuleReader module = createModulePackage(packageName, moduleName);
		arguments = new Object[] { module, filePath };
		signature = new String[] { ModuleReader.class.getName(),
			File.class.getName() };
	}

	try {
		// reset is invoked on the performer before the main call. A failure there is only logged,
		// and its return value is overwritten by the main call.
		result = getMBeanServer().invoke(objectName, "reset",
			new Object[] {}, new String[] {});
	} catch (Throwable t) {
		logcat.error("Error while executing package: " + packageName
			+ " module: " + moduleName + "method: reset", t);
	}

	try {
		result = getMBeanServer().invoke(objectName, method, arguments,
			signature);
	} catch (Throwable t) {
		error = t;
		logcat.error("Error while executing package: " + packageName
			+ " module: " + moduleName + "method: " + method, t);
	}
	
	// message and success come from the performer's own state through the proxy, not from the
	// return value. methodReturn is the Boolean return, and is true for a void or non-Boolean
	// return. For example, canPerformInstall returning Boolean.FALSE gives methodReturn false
	// while success can still be true.
	ProcessResult procResult = prepareModuleResult(createModuleProxy(objectName));
	procResult.error = error;
	procResult.methodReturn = result instanceof Boolean  ? ((Boolean) result).booleanValue() : true;
	
	// An invocation error marks the module as failed
	if (procResult.error != null)
	{
		procResult.success = false;
		procResult.methodReturn = false;	
	}
	
	return procResult;
	}

	/*
	 * Extract all files & directories related to a specific package - into
	 * local repositories.
	 */

	public void extractPackageFiles(String packageName) throws IOException,
		InstallInfrastructureException, PackageException {
	// The limit counts packages already extracted. With the default of 5, a sixth extraction
	// throws "Repository overflow", and re-extracting a package that is already extracted also
	// counts toward the limit.
	if (getExtractedPackages().length >= maxConcurrentPackages) {
		throw new InstallInfrastructureException("Can not extract more than "
			+ maxConcurrentPackages + " packages",
			"Repository overflow");
	}

	File packageDir = getPackageDir(packageName);
	File packageFile = new File(fullUpgradePackagesPath, packageName
		+ ".pd0");

	if (!packageFile.exists()) {
		throw new InstallInfrastructureException("Device package - "
			+ packageFile.getAbsolutePath() + " not found",
			"Package file not found");
	}

	createPackageDirectories(packageName);
	DevicePackageReader devicePackage = createDevicePackage(packageName);
	// Writes the library jar, every module file under the module directory, and device.pro into
	// the package directory. validatePackageFiles later checks for the module files and the
	// library jar.
	devicePackage.extractLibraryJar(packageDir);
	devicePackage.extractModulesToDestination(new File(packageDir,
		MODULE_DIR));
	devicePackage
		.extractFileEntry("device.pro", new File(packageDir, "device.pro"));

	}

	/*
	 * Delete all files & directories related to a specific package - from
	 * repository.
	 */
	public void deletePackageFilesYoramk(String packageName) {
	// Unlike deletePackageFiles, this delete never throws: each failure is only logged, and the
	// .pd0 file is always targeted. Uninstall finalization uses it.
	File packageDir = getPackageDir(packageName);
	File packageFile = new File(fullUpgradePackagesPath, packageName
		+ ".pd0");

	if (packageFile.exists()) {
		logcat.debug("deleting " + packageFile.getAbsolutePath());
		if (!packageFile.delete()) {
		logcat.warn("could not delete "
			+ packageFile.getAbsolutePath());
		}
	} else {
		logcat.debug("could not find package file "
			+ packageFile.getAbsolutePath());
	}
	logcat.debug("deleting " + packageDir.getAbsolutePath() + " contents");
	if (!FileUtilities.deleteDirectoryContents(packageDir)) {
		logcat.warn("could not delete directory contents of "
			+ packageDir.getAbsolutePath());
	}
	logcat.debug("deleting " + packageDir.getAbsolutePath());
	if (!packageDir.delete()) {
		logcat.warn("could not delete directory "
			+ packageDir.getAbsolutePath());
	}
	}

	/**
	 * Runs the CLI install flow with no options, without printing progress, and collects the
	 * output in a string writer. Any error or exception written by the flow becomes a
	 * PackageException carrying the accumulated error text; otherwise the collected output is
	 * returned.
	 */
	public String installPqi(String pFileName) throws PackageException {
	CliPqiOperation operation = new CliPqiOperation(
		CliPqiOperation.INSTALL);

	StringFeedbackWriter writer = new StringFeedbackWriter();
	operation.execute(getMBeanServer(), pFileName, null, writer);

	if (writer.hasErrors())
		throw new PackageException(writer.getErrorMessage());

	return writer.getOutput();

	}

	/**
	 * Runs the method on each module in the package's order and builds a map. Each module has an
	 * entry keyed by prepareModuleEntry holding message, success and invokeResult, and the top
	 * level holds infrastructureVersion plus success and invokeResult as ANDs of the module
	 * values. With stopOnError set, perform methods stop at the first unsuccessful module and
	 * canPerform methods at the first false return, and the remaining modules get no entry.
	 */
	private HashMap invokeOnPackage(String method, String packageName)
		throws PackageException, InstallInfrastructureException,
		IOException {

	validatePackageFiles(packageName);

	// An unregistered module is reported with type "Package file not extracted", the same type
	// used for files that were never extracted.
	if (!validatePackageModulesAreRegistered(packageName))
		throw new InstallInfrastructureException("Package :" + packageName + " not extracted", "Package file not extracted");

	boolean aggregatedResults = true;
	boolean aggregatedMethods = true;
	HashMap resultMap = new HashMap();
	DevicePackageReader reader = createDevicePackage(packageName);
	String[] modules = reader.getModuleNames();
	HashMap moduleMap = null;
	ProcessResult procRes = null;

	for (int i = 0; i < modules.length; i++) {
		moduleMap = new HashMap();
		// Set before each invocation so pollProgress polls the module that is running now.
		setActivatedModule(modules[i]);

		procRes = invokeModuleProcess(method, packageName,
			modules[i]);
		moduleMap.put("message", procRes.message);
		moduleMap.put("success",
			procRes.success ? Boolean.TRUE : Boolean.FALSE);
		moduleMap.put("invokeResult", procRes.methodReturn ? Boolean.TRUE : Boolean.FALSE);

		resultMap.put(InstallConstantsUtil.prepareModuleEntry(modules[i]), moduleMap);
		aggregatedResults = aggregatedResults && procRes.success;
		// Example: modules with success true then false give an overall success of false, even
		// when both returned true from the method.
		aggregatedMethods = aggregatedMethods &&  procRes.methodReturn;
		
		if (methodIsPerfromMethod(method) && !procRes.success && stopOnError)
		{
			logcat.info("Error occured file performing process. stopping execution");
			break;
		}
		
		// For canPerform methods, stop on a negative method result
		if (methodIsCanPerfromMethod(method) && !procRes.methodReturn && stopOnError)
		{
			logcat.info("Error occured file performing process. stopping execution");
			break;
		}
	}

	// Top-level keys share the map with the module entries. mergeBooleanResultResults tells them
	// apart by value type, and checkResults by isModuleEntry.
	resultMap.put("infrastructureVersion", osVersion);
	resultMap.put("success", aggregatedResults ? Boolean.TRUE
		: Boolean.FALSE);
	resultMap.put("invokeResult", aggregatedMethods ? Boolean.TRUE : Boolean.FALSE);

	return resultMap;

	}

	private void validatePackageFiles(String packageName)
		throws InstallInfrastructureException, IOException,
		PackageException {

	// Checks, in order, the .pd0 file, the package directory, the module directory, each module
	// file and the library jar. The first failure throws, with type "Package file not found" for
	// the .pd0 and "Package file not extracted" for the rest, which isReadyToBeActivated relies
	// on.
	File packageFile = createPackageFile(packageName); // The PD0
	// file
	if (!packageFile.exists()) {
		throw new InstallInfrastructureException(
			"Package not found " + packageFile.getAbsolutePath(),
			"Package file not found");
	}

	File packageDir = new File(fullUpgradePackagesPath, packageName);
	if (!packageDir.exists() || !packageDir.isDirectory()) {
		throw new InstallInfrastructureException(
			"Package directory does not exist",
			"Package file not extracted");
	}

	File moduleDir = new File(packageDir, MODULE_DIR);
	if (!moduleDir.exists() || !moduleDir.isDirectory()) {
		throw new InstallInfrastructureException(
			"Module directory does not exist",
			"Package file not extracted");
	}

	DevicePackageReader devicePackage = createDevicePackage(packageName);
	String[] modules = devicePackage.getModuleNames();
	String library = devicePackage.getLibraryJarName();
	File moduleFile = null;

	for (int i = 0; i < modules.length; i++) {
		moduleFile = new File(moduleDir, modules[i]);
		if (!moduleFile.exists()) {
		throw new InstallInfrastructureException("Module file "
			+ modules[i] + " not found",
			"Package file not extracted");
		}
	}

	File libraryFile = new File(packageDir, library);
	if (!libraryFile.exists()) {
		throw new InstallInfrastructureException("Library file "
			+ library + " not found",
			"Package file not extracted");
	}

	return; // Conclusion - validation passed
	}

	private boolean validatePackageModulesAreRegistered(String packageName)
		throws IOException, PackageException {
	// True only when every module's MBean is registered; a package with no modules gives true.
	DevicePackageReader devicePackage = createDevicePackage(packageName);
	String[] modules = devicePackage.getModuleNames();
	ObjectName objectName = null;

	for (int i = 0; i < modules.length; i++) {
		objectName = createModuleMBeanName(packageName, modules[i]);
		if (!getMBeanServer().isRegistered(objectName)) {
		return false;
		}
	}

	return true;
	}

	private void checkPackageMatchesDevice(String packageName)
		throws IOException, PackageException {
	// Accepts the package if any declared device type matches. On SCE10000 platforms a
	// semicolon-separated type list must contain SOL10000; on platforms starting with vSCE it must
	// contain the exact platform type; elsewhere the agent type must start with the declared type,
	// ignoring case. For example, a declared "SOL10000;vSCE1" passes on platform vSCE1.
	DevicePackageReader devicePackage = createDevicePackage(packageName);
	String[] types = devicePackage.getDeviceTypes();

	String setype = null;
	try {
		// The agent type is read on every platform because the error message below names it.
		setype = (String) AgentApiFactory.createAgentApi(getMBeanServer())
			.getAgentType();
	} catch (WrapperException we) {
		logcat.error("could not get agent type", we);
		throw new RuntimeException(
			"internal error while checking package matches device");
	}

	for (int i = 0; i < types.length; i++) {
		if (AgentDelegate.getPlatformType().equals(SCE10000_PLATFORM)) {
		String[] deviceTypes = types[i].split(";");
		for (String deviceType : deviceTypes) {
			if (deviceType.equals(SOL10000_PLATFORM))
			return; // Device is OK - check passed
		}
		} else if (AgentDelegate.getPlatformType().startsWith(VSCE_PLATFORM)) {
		String[] deviceTypes = types[i].split(";");
		for (String deviceType : deviceTypes) {
			if (deviceType.equals(AgentDelegate.getPlatformType()))
			return; // Device is OK - check passed
		}
		} else {
		if (setype.toLowerCase().startsWith(types[i].toLowerCase()))
			return; // Device is OK - check passed
		}

	}

	// Only the first declared type is named in the message.
	String type0 = types.length > 0 ? types[0] : ""; // Empty when the
	// package declares no type
	StringBuilder errorMsg = new StringBuilder();
	errorMsg.append(packageName).append(" cannot be installed on ");
	errorMsg.append(setype).append(" while the PQI supports ");
	errorMsg.append(type0).append(" type");

	throw new PackageException(errorMsg.toString());
	}

	/**
	 * Creates the directory together with any missing parents. A failure is logged rather than
	 * thrown, so startup continues.
	 */
	private void createFolder(String name) {
	File tmp = new File(name);

	if (!tmp.isDirectory()) {
		if (!tmp.mkdirs()) {
		logcat.error("Could not create directory " + name
			+ ", The loader may not function properly");
		}
	}
	}

	/**
	 * The domain is the lower-cased package name and the name key is the lower-cased module name;
	 * for example, package MyApp with module Core gives myapp:name=core. Names that differ only in
	 * case therefore map to the same MBean.
	 */
	static ObjectName createModuleMBeanName(String packageName,
		String moduleName) {
	try {
		return new ObjectName(packageName.toLowerCase(), "name",
			moduleName.toLowerCase());
	} catch (Exception e) {
		logcat.error("Failed creating module Object name", e);
		throw new RuntimeException("Failed creating module Object name");
	}
	}

	/**
	 * Casts the MBean server to ProxyHandler, so the server in use must implement that interface
	 * or a ClassCastException results.
	 */
	private ModulePerformerMBeanProxy createModuleProxy(ObjectName objectName) {
	return new ModulePerformerMBeanProxy(objectName,
		(ProxyHandler) getMBeanServer());
	}

	/**
	 * Reads the result text and the completion flag after the call, so they hold whatever the
	 * performer set during the operation.
	 */
	private ProcessResult prepareModuleResult(ModulePerformerMBeanProxy proxy) {
	ProcessResult result = new ProcessResult();

	result.message = proxy.getResultString();
	result.success = proxy.processCompletedSuccessfully();

	return result;
	}

	/**
	 * Progress fields come from the performer proxy. Any failure is logged and a partly filled or
	 * empty map is returned, which PqiProgressIndicator treats as no new progress.
	 */
	private HashMap pollProcess(String packageName, String moduleName) {
	HashMap map = new HashMap();

	try {
		ObjectName object = createModuleMBeanName(packageName, moduleName);
		ModulePerformerMBeanProxy proxy = createModuleProxy(object);

		map.put("maxIndex", new Integer(proxy.getMaximumProgressIndex()));
		map.put("currentStage",
			new Integer(proxy.getProgressIndication()));
		map.put("message", proxy.getProgressString());
	} catch (Exception e) {
		logcat.error("Error while polling module", e);
	}

	return map;
	}

	private ModulePackageReader createModulePackage(String packageName,
		String moduleName) throws IOException, PackageException {
	File filePath = createModuleFile(packageName, moduleName);
	return ModulePackageReader.createModuleObject(filePath);
	}

	private DevicePackageReader createDevicePackage(String packageName)
		throws IOException, PackageException {
	File filePath = createPackageFile(packageName);
	return DevicePackageReader.createDevicePackageObject(filePath);
	}

	private File createPackageFile(String packageName) {
	// Every package path comes from the package name: upgrade/<name>.pd0 for the file and
	// upgrade/<name> for the directory, with modules under module and scratch space under tmp.
	return new File(fullUpgradePackagesPath, packageName + ".pd0");
	}

	private File getPackageDir(String packageName) {
	return new File(fullUpgradePackagesPath + File.separator + packageName);
	}

	private File getPackageTemporaryDir(String packageName) {
	return new File(getPackageDir(packageName), PACKAGE_TEMP_DIR);
	}

	private void deletePackageTemporaryDirectory(String packageName) {
	// Empties tmp but keeps the directory. Errors are only logged, so this cleanup in finally
	// blocks cannot replace the operation's own exception.
	try {
		FileUtilities
			.deleteDirectoryContents(getPackageTemporaryDir(packageName));
	} catch (Throwable t) {
		logcat.error("Failed deleting package " + packageName
			+ " temporary directory", t);
	}
	}

	private File createModuleFile(String packageName, String moduleName) {
	return new File(fullUpgradePackagesPath + File.separator + packageName
		+ File.separator + MODULE_DIR + File.separator + moduleName);
	}

	private void validateModuleFiles(String packageName, String moduleName)
		throws InstallInfrastructureException {
	File filePath = createModuleFile(packageName, moduleName);
	if (!filePath.exists())
		throw new InstallInfrastructureException("Module file not found",
			"Package file not extracted");
	}

	/**
	 * Uses mkdir rather than mkdirs, so the upgrade directory must already exist; directories that
	 * already exist are left untouched. The package directory is created first because it is the
	 * parent of the other three.
	 */
	private void createPackageDirectories(String packageName)
		throws InstallInfrastructureException {

	boolean res = true;
	File filePath = getPackageDir(packageName);

	// creating package directory
	if (!filePath.exists() || !filePath.isDirectory()) {
		res = filePath.mkdir();
		if (!res) {
		throw new InstallInfrastructureException(
			"Failed creating package directory",
			"File system problem");
		}
	}

	// creating Temporary Directory
	File tempDir = getPackageTemporaryDir(packageName);
	if (!tempDir.exists() || !tempDir.isDirectory()) {
		res = tempDir.mkdir();
		if (!res) {
		throw new InstallInfrastructureException(
			"Failed creating temporary directory",
			"File system problem");
		}
	}

	// creating Rollback Directory
	File rollbackDir = new File(filePath, PACKAGE_ROLLBACK_DIR);
	if (!rollbackDir.exists() || !rollbackDir.isDirectory()) {
		res = rollbackDir.mkdir();
		if (!res) {
		throw new InstallInfrastructureException(
			"Failed creating temporary directory", "");
		}
	}

	// creating module directory
	File modulesDir = new File(filePath, MODULE_DIR);

	if (!modulesDir.exists() || !modulesDir.isDirectory()) {
		res = modulesDir.mkdir();
		if (!res) {
		throw new InstallInfrastructureException(
			"Failed creating modules directory",
			"File system problem");
		}
	}

	}

	private String getPakageNameFromPackageFileName(String fileName) {
	// Cuts at the last dot, so a.b.pd0 gives a.b. The listing filter makes sure listed names
	// contain a dot.
	return fileName.substring(0, fileName.lastIndexOf("."));
	}

	private static FilenameFilter createPackageFileter() {
	return new FilenameFilter() {

		public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".pd0");
		}

	};
	}

	/**
	 * Synchronized so a polling thread sees the updates made by the thread running the operation.
	 */
	private synchronized void setActivatedPackage(String packageName) {
	activatedPackage = packageName;
	}

	private synchronized String getActivatedPackage() {
	return activatedPackage;
	}

	private synchronized void setActivatedModule(String moduleName) {
	activatedModule = moduleName;
	}

	private synchronized String getActivatedModule() {
	return activatedModule;
	}

	/**
	 * message is appended to the exception text directly after the period and names the call that
	 * was refused.
	 */
	private void checkNoPackageIsActivated(String message)
		throws InstallInfrastructureException {
	String packageName = getActivatedPackage();

	if (packageName != null) {
		throw new InstallInfrastructureException("Package " + packageName
			+ " is currently activated." + message,
			"A Process is currently activated");
	}

	}

	private void performFinalizationOperations(HashMap map,
		String packageName, String operation, String applicationName,
		String version, boolean reboot, boolean deletePackageFiles) throws WrapperException {
	// Only a successful operation updates the last-activated record and may restart the agent.
	// Deleting the package for uninstall and the SSU reload happen whether or not it succeeded.
	boolean operationResults = ((Boolean) map.get("success"))
		.booleanValue();
	logcat.info("Performing finalization Operations for package : "
		+ packageName + " operation: " + operation
		+ " result: " + operationResults);
	if (operationResults) {
		setLastActivatedPackage(packageName, operation, applicationName,
			version);
	}

	if (deletePackageFiles)
		deletePackageFilesYoramk(packageName);

	if (operationResults && reboot) {
		AgentApi agentApi = AgentApiFactory.createAgentApi(getMBeanServer());
		// The restart timeout is read from a system property and falls back to
		// AGENT_RESTART_TIMEOUT when the property is absent.
		agentApi.agentRestart(SystemProperties.get("com.lorsaza.install.restart",AGENT_RESTART_TIMEOUT));
	}
	
	performNGFinalizationOperations();

	}
	/**
	 * Asks the SSU MBean to run loadConfigToSM with no arguments. A failure is only logged, so it
	 * cannot fail the activation.
	 */
	private void performNGFinalizationOperations() {
		try 
		{
			getMBeanServer().invoke(MBeanNames.SSU,
			"loadConfigToSM", null, null);
		} 
		catch (Exception ex) {
			logcat
					.error("loadConfigToSMFromPropertiesFile: could not load "
							+ ex);
		}
	}

	private String getLastActivatedPackage() {
	return installState.getLastActivatedPackage();
	}

	/**
	 * Updates the in-memory state, then stores the package, version, date and operation as agent
	 * properties that initInstallInfo reads back at startup. The date is stored as the
	 * Date.toString text.
	 */
	private void setLastActivatedPackage(String lastActivatedPackage,
		String operation, String applicationName, String version) throws WrapperException {

	installState.setActivePackage(lastActivatedPackage, operation,
		new Date().toString(), version);

	AgentApi api = AgentApiFactory.createAgentApi(getMBeanServer());

	api.setProperty(ACTIVATED_PACKAGE, lastActivatedPackage, true);

	api.setProperty(ACTIVATED_VERSION, version, true);

	api.setProperty(ACTIVATION_DATE,
		new Date().toString(),
		true);

	api.setProperty(ACTIVATION_OPERATION, operation, true);
	}

	/**
	 * A prefix test: canPerformInstall does not match because it starts with "can".
	 */
	private boolean methodIsPerfromMethod(String method) {
	return method.startsWith("perform");
	}

	private boolean methodIsCanPerfromMethod(String method) {
	return method.startsWith("canPerform");
	}

	/**
	 * A missing application name or version becomes an empty string, so callers never store or
	 * concatenate null.
	 */
	private String getApplicationName(String packageName) throws IOException,
		PackageException {
	DevicePackageReader devicePackage = createDevicePackage(packageName);
	String applicationName = devicePackage.getApplicationName();
	return applicationName == null ? "" : applicationName;
	}

	private String getVersion(String packageName) throws IOException,
		PackageException {
	DevicePackageReader devicePackage = createDevicePackage(packageName);
	String version = devicePackage.getVersion();
	return version == null ? "" : version;
	}

	/**
	 * Combines the invokeResult of the module entries and skips values that are not maps, such as
	 * infrastructureVersion and the top-level Booleans. AND starts from true and OR from false, so
	 * an empty package gives true and false respectively. Any other flag throws, but only when at
	 * least one module entry exists.
	 */
	private boolean mergeBooleanResultResults(final HashMap map, String orAndFlag) {
	boolean res = orAndFlag.equals(AND);
	Collection results = map.values();
	Object[] obj = results.toArray();
	HashMap procRes = null;

	for (int i = 0; i < obj.length; i++) {
		if (!(obj[i] instanceof HashMap))
		continue;
		procRes = (HashMap) obj[i];
		if (orAndFlag.equals(AND)) {
		res = res && ((Boolean) procRes.get("invokeResult")).booleanValue();
		} else if (orAndFlag.equals(OR)) {
		res = res || ((Boolean) procRes.get("invokeResult")).booleanValue();
		} else {
		throw new RuntimeException(
			"mergeBooleanResultResults method was called with illegal value:"
				+ orAndFlag);
		}

	}

	return res;
	}

	/**
	 * Initialization of MBean - executed after register method.
	 * 
	 */
	public void postAllRegister() {
	// Order matters: the paths and osVersion must be set before cleanup runs and before
	// initInstallInfo, which builds InstallState from osVersion.
	super.postAllRegister();

	fullUpgradePackagesPath = FileManagerMBean.getRoot() + File.separator
		+ UPGRADE_PACKAGE_DIR;
	createFolder(fullUpgradePackagesPath);

	try {
		fullLoaderLibPath = (String) getMBeanServer().invoke(
			MBeanNames.LOADER, "getLibDirectory", null, null);
	} catch (Exception e) {
		logcat.error("Failed getting loader libs directory", e);
	}

	try {
		osVersion = getMBeanServer().getAttribute(
			MBeanNames.AGENT_DELEGATE, "entityVersion").toString();
	} catch (Exception e) {
		logcat.error("Failed getting platform version", e);
	}

	// Clean any leftovers.
	try {
		// Every extracted package is deregistered at startup, so no performer MBeans or library
		// jars remain from earlier runs while the package files stay. A failure ends the loop, and
		// the remaining packages are not cleaned.
		String[] packagesNames = getExtractedPackages();
		for (int i = 0; i < packagesNames.length; i++) {
		deRegisterPackage(packagesNames[i]);
		}
	} catch (Exception e) {
		logcat.error("Failed cleaning packages files at startup", e);
	}
	
	initInstallInfo();
	}

	/**
	 * Restores the last activation details stored by setLastActivatedPackage, each defaulting to
	 * an empty string. If reading fails, the error is logged and the existing installState may
	 * remain in use.
	 */
	private void initInstallInfo() {
		try {

		AgentApi api = AgentApiFactory.createAgentApi(getMBeanServer());
		String lastActive = (String) api.getProperty(ACTIVATED_PACKAGE,
			"");
		String lastVersion = (String) api.getProperty(ACTIVATED_VERSION,
			"");
		String lastDate = (String) api.getProperty(ACTIVATION_DATE, "");
		String lastOperation = (String) api.getProperty(ACTIVATION_OPERATION,
			"");
		installState = new InstallState(osVersion);
		installState.setActivePackage(lastActive, lastOperation, lastDate,
			lastVersion);

		} catch (Exception e) {
		logcat.error("Failed to initialize last install info", e);
		}

	}

	/**
	 * Declares the six attributes that getAttribute and setAttribute serve; only
	 * maxConcurrentPackages and stopOnError are writable. Notifications and operations are set to
	 * null before the superclass builds the info.
	 */
	protected void buildDynamicMBeanInfo() {

	mBeanNotifications = null;

	mBeanAttributes = new MBeanAttributeInfo[] 
	{ new MBeanAttributeInfo("maxConcurrentPackages", "java.lang.Integer",
		"Maximum number of concurrently exracted packages", true, true, false), 
	  new MBeanAttributeInfo("stopOnError", "java.lang.Boolean",
		"Indication for MBean whether to stop in case of an error in process", true, true, false),
	  new MBeanAttributeInfo("lastActivatedPackage", "java.lang.Integer",
		"Name of the package which was last activated", true, false, false),
	  new MBeanAttributeInfo("lastActivatedOperation", "java.lang.Integer",
		"Operation on the package which was last activated", true, false, false),
	  new MBeanAttributeInfo("lastActivatedVersion", "java.lang.Integer",
		"Version of the package which was last activated", true, false, false),
	  new MBeanAttributeInfo("lastActivatedDate", "java.lang.Integer",
		"Date of the package which was last activated", true, false, false)
	};

	mBeanOperations = null;

	super.buildDynamicMBeanInfo();
	}

	/**
	 * Returns the value of the specified attribute.
	 * @param attributeName The attribute name, defined by MBeanAttributeInfo
	 * @return The attribute value
	 * @throws AttributeNotFoundException Requested attribute is not loaded.
	 * @throws MBeanException Wraps a <CODE>java.lang.Exception</CODE> thrown by
	 *         the MBean's getter.
	 * @throws ReflectionException Wraps a <CODE>java.lang.Exception</CODE>
	 *         thrown while trying to invoke the MBean's getter.
	 * 
	 */
	public Object getAttribute(String attributeName)
		throws AttributeNotFoundException, MBeanException,
		ReflectionException {
	if (attributeName.equals("lastActivatedPackage")) {
		return getLastActivatedPackage();
	} else if (attributeName.equals("lastActivatedOperation")) {
		return installState.getLastActivatedOperation();
	} else if (attributeName.equals("lastActivatedVersion")) {
		return installState.getLastActivatedVersion();
	} else if (attributeName.equals("lastActivatedDate")) {
		return installState.getLastActivatedDate();
	} else if (attributeName.equals("maxConcurrentPackages")) {
		return new Integer(maxConcurrentPackages);
	} else if (attributeName.equals("stopOnError")) {
		return stopOnError ? Boolean.TRUE : Boolean.FALSE;
	} else
		return super.getAttribute(attributeName);
	}

	/**
	 * Sets the value of the specified attribute.
	 * @param attribute The attribute name and new value pair
	 * @throws AttributeNotFoundException Attribute is not loaded.
	 * @throws InvalidAttributeValueException Specified attribute value is
	 *         invalid.
	 * @throws MBeanException Wraps a <CODE>java.lang.Exception</CODE> thrown by
	 *         the MBean's setter.
	 * @throws ReflectionException Wraps a <CODE>java.lang.Exception</CODE>
	 *         thrown while trying to invoke the setter.
	 * @see getAttribute(String)
	 * 
	 */
	public void setAttribute(Attribute attribute)
		throws AttributeNotFoundException,
		InvalidAttributeValueException, MBeanException,
		ReflectionException {
	// preSetAttribute runs first. Values are cast directly, so a value of the wrong class raises
	// ClassCastException. Setting maxConcurrentPackages to 0 makes every extraction fail with
	// "Repository overflow", and unknown names go to the superclass.
	preSetAttribute(attribute);
	String attributeName = attribute.getName();
	if (attributeName.equals("maxConcurrentPackages")) {
		maxConcurrentPackages = ((Integer) attribute.getValue()).intValue();
		return;
	} else if (attributeName.equals("stopOnError")) {
		stopOnError = ((Boolean) attribute.getValue()).booleanValue();
		return;
	} else
		super.setAttribute(attribute);
	}

	/**
	 * Allows an action to be invoked on the MBean.
	 * @param operationName The name of the action to be invoked.
	 * @param params An array containing the parameters to be set when the action
	 *        is invoked
	 * @param signature An array containing the signature of the action. The
	 *        class objects will be loaded through the same class loader as the
	 *        one used for loading the MBean on which the action is invoked.
	 * @return The object returned by the action, which represents the result of
	 *         invoking the action on the MBean specified.
	 * @throws MBeanException Wraps a <CODE>java.lang.Exception</CODE> thrown by
	 *         the MBean's invoked method.
	 * @throws ReflectionException Wraps a <CODE>java.lang.Exception</CODE>
	 *         thrown while trying to invoke the method
	 * 
	 */
	public Object invoke(String operationName, Object[] params,
		String[] signature) throws MBeanException, ReflectionException {
	// The preInvoke hook runs before the superclass dispatches the operation.
	preInvoke(operationName, params, signature);
	return super.invoke(operationName, params, signature);
	}

	/**
	 * Collects CLI output in memory for installPqi: regular text through sendString, errors in a
	 * separate buffer, and a flag set by any error or exception write.
	 */
	private static final class StringFeedbackWriter extends CliFeedbackWriter {

	private boolean isFailure = false;
	private StringBuffer output = new StringBuffer();
	private StringBuffer error = new StringBuffer();

	public void writeError(String text) {
		// The base writer is still called, then the text is recorded with an "Error - " prefix and
		// the failure flag is set.
		super.writeError(text);
		error.append("Error - " + text + "\n");
		isFailure = true;
	}

	public void writeException(String text, Throwable e) {
		super.writeException(text, e);
		error.append(getExceptionText(text, e));
		isFailure = true;
	}

	/**
	 * Uses the root cause. For a native status failure its error description is appended;
	 * otherwise the caller's text and the root message are appended.
	 */
	private String getExceptionText(String text, Throwable e) {
		Throwable t = Exceptions.getRoot(e);
		String msg = "Error - Internal error, ";

		if (t instanceof NativeMethodStatusFailException) {
		msg += ((NativeMethodStatusFailException) t).getErrorDesc();
		} else {
		msg += "got exception: " + text + " " + t.getMessage();
		}

		msg += "\n";
		return msg;
	}

	public String toString() 
	{
		return super.toString();
	}
	
	public String getErrorMessage() {
		return error.toString();
	}

	/**
	 * Receives all regular output; waitForMore is ignored.
	 */
	protected void sendString(String text, boolean waitForMore) {
		output.append(text);
	}

	/**
	 * close and flush do nothing because all output stays in memory buffers.
	 */
	public void close() throws IOException {
	}

	public void flush() throws IOException {
	}

	public String getOutput() {
		return output.toString();
	}

	public boolean hasErrors() {
		return isFailure;
	}

	}

	/**
	 * Run repeatedly during extraction and activation. It prints each new progress message once,
	 * and prints a percentage only when the percentage grows.
	 */
	private class PqiProgressIndicator implements Runnable {

	/**
	 * The last percentage printed. It starts at 0, so "0% done." is never printed.
	 */
	private int myPrevPercent;
	private String myPrevMessage = null;
	private CliFeedbackWriter myWriter;

	public PqiProgressIndicator(CliFeedbackWriter writer) {
		myWriter = writer;
		myPrevPercent = 0;
	}

	public void run() {

		try {
		HashMap result = pollProgress();
		int percent;

		if (result == null)
			percent = 0;
		else if (result.size() == 0)
			percent = 0;
		else {
			Integer max = (Integer) result.get("maxIndex");
			Integer stage = (Integer) result.get("currentStage");
			String msg = (String) result.get("message");

			if ((msg != null)
				&& ((myPrevMessage == null) || (msg
					.compareTo(myPrevMessage) != 0))) {
			myPrevMessage = msg;
			myWriter.writeln(msg);
			}

			if ((max != null) && (stage != null)) {
			// Percent is (stage + 0.005) / max * 100, truncated to an int. For example, stage 3 of
			// 4 gives 75.125, printed as 75.
			percent = (int) ((stage.doubleValue() + 0.005)
				/ max.doubleValue() * 100.0);
			} else
			percent = 0;
		}

		// Only increases are printed, so progress that drops back when the next module starts
		// stays silent until it passes the previous peak.
		if (percent > myPrevPercent) {
			myWriter.writeln("" + percent + "% done.");
			myPrevPercent = percent;
		}
		} catch (Exception e) {
		logcat.error(e, e);
		}
	}
	
	public String toString() 
	{
		return super.toString();
	}
	
	}

	private class CliShowPqiFileInfo implements CliCommand {

		public String toString() 
		{
			return super.toString();
		}
		
		/**
		 * Prints the header fields of the given PQI file. In "show pqi file <name> info",
		 * tokens[3] is the file name.
		 */
		public void execute(MBeanServer mbeanServer, String[] tokens,
			CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
		try {
			String newline = System.getProperty("line.separator");

			String fileName = tokens[3];

			fileName = sessionInfo.normalizeFileName(fileName);

			File file = new File(fileName);

			DevicePackageReader reader = DevicePackageReader
				.createDevicePackageObject(file);

			writer.writeln("application:   " + reader.getApplicationName());

			String version = reader.getVersion();
			if (version == null)
			version = "Unknown";

			writer.writeln("version:       " + version);
			// On SCE10000 and vSCE platforms, a description line that mentions capacityOption is
			// shown only if it also names the current platform type.
			if (AgentDelegate.getPlatformType().equals(
				"SCE10000")
				|| AgentDelegate.getPlatformType().startsWith(
				"vSCE")) {
			String description = reader.getDescriptionString();
			String[] descArray = description.split("\n");
			writer.write("description:   ");
			for (String s : descArray) {
				if (!s.contains("capacityOption")
					|| s.contains(AgentDelegate
						.getPlatformType())) {
				writer.writeln(s);
				}
			}

			} else {
			writer.writeln("description:   "
				+ reader.getDescriptionString());
			}
			String[] types = reader.getDeviceTypes();
			if (types != null && types.length > 0) {
			writer.write("target device: ");
			for (int i = 0; i < types.length; i++) {
				// On those platforms only the matching device types are printed, with no separator
				// between them; elsewhere all types are printed separated by commas.
				if (AgentDelegate.getPlatformType().equals(
					"SCE10000")) {
				String[] deviceTypes = types[i].split(";");
				for (String deviceType : deviceTypes) {
					if (deviceType.equals(SOL10000_PLATFORM)) {
					writer.write(deviceType);
					}
				}
				} else if (AgentDelegate.getPlatformType()
					.startsWith("vSCE")) {
				String[] deviceTypes = types[i].split(";");
				for (String deviceType : deviceTypes) {
					if (deviceType.equals(AgentDelegate
						.getPlatformType())) {
					writer.write(deviceType);
					}
				}
				} else {
				if (i > 0)
					writer.write(", ");
				writer.write(types[i]);
				}
			}
			writer.write(newline);
			} else
			writer.writeln("target device: N/A");
			String[] modules = reader.getModuleNames();

			if (modules != null && modules.length > 0) {
			writer.write("module names:  ");

			for (int i = 0; i < modules.length; i++) {
				if (i > 0) {
				writer.write(", ");
				}
				writer.write(modules[i]);
			}
			writer.write(newline);
			} else
			writer.writeln("module names:  N/A");
		} catch (Exception e) {
			// Errors go both to the log and to the CLI writer.
			logcat.error(e, e);
			writer.writeException("", e);
		}
		}

	}

	private class CliShowPqiLastInstalled implements CliCommand {

		public String toString() 
		{
			return super.toString();
		}
		
		public void execute(MBeanServer mbeanServer, String[] tokens,
			CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
		try {
			// getInstallExecutorState also refreshes the ready-to-activate list. The version is
			// printed unconditionally, while the date and operation lines are printed only when
			// present.
			HashMap state = getInstallExecutorState();
			Object lastPackageName = state.get(InstallState.ACTIVATED_PACKAGE);

			if (lastPackageName == null) {
			writer.writeln("no package operation was performed lately");
			} else {
			Object lastPackageDate = state.get(InstallState.ACTIVATION_DATE);
			Object lastPackageOperation = state
				.get(InstallState.ACTIVATION_OPERATION);
			Object lastPackageVersion = state
				.get(InstallState.ACTIVATED_VERSION);
			writer.writeln("package name:    "
				+ lastPackageName.toString());
			writer.writeln("package version: "
				+ lastPackageVersion.toString());
			if (lastPackageDate != null) {
				writer.writeln("package date:    "
					+ lastPackageDate.toString());
			}

			if (lastPackageOperation != null) {
				writer.writeln("operation:       "
					+ lastPackageOperation.toString());
			}

			}

		} catch (Exception e) {

			logcat.error(e, e);
			writer.writeException("", e);
		}
		}

	}

	/**
	 * One instance per command type. The type chooses the wording, whether the file is copied into
	 * the repository and registered, and which canActivate and activate pair runs.
	 */
	private class CliPqiOperation implements CliCommand {

		public static final int INSTALL = 0;
		public static final int UNINSTALL = 1;
		public static final int UPGRADE = 2;
		public static final int ROLLBACK = 3;

		public String toString() 
		{
			return super.toString();
		}
		
		private int myType;

		public CliPqiOperation(int type) {
		myType = type;
		}

		public void execute(MBeanServer mbeanServer, String[] tokens,
			CliSessionInfo sessionInfo, CliFeedbackWriter writer) {

		PeriodicTask progress = new PeriodicTask(
			2000, 
			new PqiProgressIndicator(writer) );

		// tokens[3] is the file name and tokens[5] the optional options value. For example, "pqi
		// install file f.pqi options x" gives f.pqi and x, while a four-token uninstall command
		// leaves options null.
		String fileName = tokens[3];
		fileName = sessionInfo.normalizeFileName(fileName);
		
		String options = null;
		
		if (tokens.length >= 6 )
		{
			options = tokens[5];
		}
		
		execute(mbeanServer, fileName, options,progress, writer);
		}

		/**
		 * Used by installPqi. A PeriodicTask wrapping a no-op Runnable lets the main flow call
		 * start, stop and terminate without printing progress.
		 */
		public void execute(MBeanServer mbeanServer, String fileName, String options, CliFeedbackWriter writer) {

		Runnable dummyRunnable = new Runnable() {
			public void run() {
			}
		};

		PeriodicTask dummyPeriodicTask = new PeriodicTask(0, dummyRunnable);

		execute(mbeanServer, fileName,options, dummyPeriodicTask, writer);
		}

		public void execute(MBeanServer mbeanServer, String fileName, String options, PeriodicTask progress,
			CliFeedbackWriter writer) {

		String verifyingOpName = "ERROR";
		String cannotOpName = "ERROR";
		String doingOpName = "ERROR";
		// Install and upgrade copy the PQI into the repository. Uninstall and rollback skip the
		// copy, and extraction then needs the repository's existing .pd0.
		boolean shouldCopyAndRegister = false;

		switch (myType) {
		case INSTALL: {
			verifyingOpName = "installation";
			cannotOpName = "install";
			doingOpName = "Installing";
			shouldCopyAndRegister = true;
			break;
		}

		case UNINSTALL: {
			verifyingOpName = "un-install";
			cannotOpName = "un-install";
			doingOpName = "Un-installing";
			shouldCopyAndRegister = false;
			break;
		}

		case UPGRADE: {
			verifyingOpName = "upgrade";
			cannotOpName = "upgrade";
			doingOpName = "Upgrading";
			shouldCopyAndRegister = true;
			break;
		}

		case ROLLBACK: {
			verifyingOpName = "roll-back";
			cannotOpName = "roll-back";
			doingOpName = "Rolling-back";
			shouldCopyAndRegister = false;
			break;
		}
		}

		InputStream in = null;
		OutputStream out = null;

		String logFileName = fileName;

		try {
			// The name returned here is the one used in logs and messages; the original name is
			// still used to open the stream.
			logFileName = FTPUtils.extractFTPSecurityData(fileName);
			logcat.info("fileName = " + logFileName);

			in = createPqiInputStream(fileName);
			// The package name comes from the file's header, not from the file name, and it must
			// resolve directly inside the install directory before it is used in any path.
			String packageName = DevicePackageReader.getApplicationName(in);
			logcat.info("packageName = " + packageName);
			in.close();
			in = null;

			checkPackageFileInInstallDirectory(packageName);

			String installationPackagePath = null;

			if (shouldCopyAndRegister) {
				writer.writeln("Copying file " + logFileName + " ... ");

				in = createPqiInputStream(fileName);

				// The copy overwrites any existing .pd0 with the same package name.
				installationPackagePath = getInstallDirectory()
					+ System.getProperty("file.separator")
					+ packageName
					+ ".pd0";

				out = new BufferedOutputStream(new FileOutputStream(
					installationPackagePath));
				FileUtilities.copyStreams(in, out);

				out.close();
				out = null;
				in.close();
				in = null;
			}

			writer.writeln("Extracting package '" + packageName + "' ... ");

			progress.start();
			extractDevicePackage(packageName);
			progress.stop();

			if (shouldCopyAndRegister) {
				writer.writeln("Registering '" + packageName + "' ... ");
				registerPackageModules(packageName);
			}

			writer.writeln("Verifying " + verifyingOpName
				+ " is allowed ... ");

			HashMap result = null;

			switch (myType) {
			case INSTALL: {
				result = canActivateInstall(packageName);
				break;
			}

			case UNINSTALL: {
				result = canActivateUnInstall(packageName);
				break;
			}

			case UPGRADE: {
				result = canActivateUpgrade(packageName);
				break;
			}

			case ROLLBACK: {
				result = canActivateRollback(packageName);
				break;
			}
			}

			// A failed check stops before activation; checkResults has already printed the
			// per-module messages.
			if (!checkResults(result, writer)) {
				writer.writeError("Cannot "
					+ cannotOpName
					+ ' '
					+ packageName
					+ " - see errors above");
				return;
			}
			
			// Options are stored as a system property through AgentApiImpl, so the factory must
			// return that class or the cast fails.
			if ( options != null )
			{
				System.out.print("Setting arguments to '" + options + "' ...");
				AgentApi agentApi = AgentApiFactory.createAgentApi(mbeanServer);
				((AgentApiImpl) agentApi)
					.setSystemProperty("com.lorsaza.pqi.args", options);
			}

			writer.writeln(doingOpName + " ... ");

			progress.start();

			switch (myType) {
			case INSTALL: {
				// The CLI always passes false for reboot, so finalization never restarts the agent
				// on this path.
				result = activateInstall(packageName, false);
				break;
			}

			case UNINSTALL: {
				result = activateUnInstall(packageName, false);
				break;
			}

			case UPGRADE: {
				result = activateUpgrade(packageName, false);
				break;
			}

			case ROLLBACK: {
				result = activateRollback(packageName, false);
				break;
			}
			}

			progress.stop();

			if (!checkResults(result, writer)) {
				writer.writeError("Cannot "
					+ cannotOpName
					+ ' '
					+ packageName
					+ " - see errors above");

				return;
			}

			writer.writeln("Finished successfully.");
			writer.writeln("");
			writer.writeln("Please wait for a  minute before using more CLI commands, to let the");
			writer.writeln("system stabilize.");
			writer.writeln("");
			writer.writeln("If you want to follow the stabilization process and determine exactly");
			writer.writeln("when it ends, do this:");
			writer.writeln("");
			writer.writeln("Use the ' show version '  command and look for the line beginning with");
			writer.writeln("'Application file:'. ");
			writer.writeln("");
			writer.writeln("When you see the 'Application file:'enXXXXX.sli version number, matches");
			writer.writeln("with enXXXXX.pqi version number, the system has loaded with new PQI and");
			writer.writeln("stabilized.");

		} catch (FileNotFoundException fnfe) {
			logcat.error(fnfe, fnfe);
			writer.writeln("Error - file not found (" + logFileName
				+ ')');
			return;
		} catch (UnknownHostException e) {
			logcat.error(e, e);
			writer.writeln("Error - unknown FTP host (" + logFileName
				+ ')');
			return;
		} catch (IOException e) {
			logcat.error(e, e);
			writer
				.writeln("I/O Error occurred (" + logFileName + ')');
			return;
		} catch (Exception e) {
			logcat.error(e, e);
			writer.writeException("", e);
			return;
		} finally {
			if (out != null) {
			try {
				out.close();
				out = null;
			} catch (IOException e) {
				logcat.error(e, e);
			}
			}

			if (in != null) {
			try {
				in.close();
				in = null;
			} catch (IOException e) {
				logcat.error(e, e);
			}
			}

			// terminate runs on every path, including the early returns, so the polling task does
			// not outlive the command.
			progress.terminate();
		}
		}

		/**
		 * Resolves the install directory and <name>.pd0 to canonical paths and requires the file's
		 * parent to be that directory. For example, a name containing ../x resolves elsewhere and
		 * is rejected as an invalid package name.
		 */
		private void checkPackageFileInInstallDirectory(String packageName)
			throws IOException, PackageException {
		File baseDir = new File(getInstallDirectory()).getCanonicalFile();
		File target = new File(baseDir, packageName + ".pd0").getCanonicalFile();
		if (!baseDir.equals(target.getParentFile())) {
			throw new PackageException("Invalid package name '" + packageName + "'");
		}
		}

		private InputStream createPqiInputStream(String fileName)
			throws IOException, FTPException {

		if (fileName.startsWith("ftp://")) {
			return new BufferedInputStream(new FTPInputStream(fileName));
		}

		return new BufferedInputStream(new FileInputStream(fileName));
		}

		private boolean checkResults(HashMap result, CliFeedbackWriter writer) {

		// A missing "success" entry counts as failure. On failure, each module entry whose success
		// is false is printed with its message, and false is returned.
		Boolean allSuccess = (Boolean) result.get("success");

		if (allSuccess == null) {
			return false;
		}

		if (allSuccess.booleanValue()) {
			return true;
		}

		String[] moduleEntries = (String[]) result.keySet().toArray(
			new String[result.keySet().size()]);

		for (int i = 0; i < moduleEntries.length; i++) {
			if (InstallConstantsUtil.isModuleEntry(moduleEntries[i]) == false) {
			continue;
			}

			HashMap moduleResult = (HashMap) result.get(moduleEntries[i]);
			Boolean success = (Boolean) moduleResult.get("success");

			if (success != null
				&& success.booleanValue() == false) {
			writer.writeln("Failed to register module "
				+ InstallConstantsUtil
					.prepareModuleFromEntry(moduleEntries[i])
				+ ": "
				+ moduleResult.get("message"));
			}
		}

		return false;
		}

	}

	/**
	 * The entity type defaults to an empty string, so a failed lookup returns false instead of
	 * throwing.
	 */
	protected boolean isSolEntity() {
		String entityType = "";
		try {
			entityType = (String)getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
		} catch (Exception e) {
			logcat.error(e, e);
		}
		
		return entityType.startsWith("SOL");
	}	
	
	public CliCommandInfo[] getCliCommands() {
		boolean isSol = false;
		ArrayList cliCmds = new ArrayList();
		// Four commands are registered: show pqi last-installed, show pqi file <name> info, pqi
		// install file <name> with an optional options value, and pqi uninstall file <name>. No
		// CLI entry is added for upgrade or rollback.
		cliCmds.add(new CliCommandInfo(new String[]
		{ "Command=show",
				"Command=pqi,Help=PQI-related stuff",
				"Command=last-installed,Help=Show last installed PQI file name",
		}, 5 // nestingLevel
				, 0 // rightsMask
				, new CliShowPqiLastInstalled()));

		cliCmds.add(new CliCommandInfo(new String[]
		{ "Command=show",
				"Command=pqi,Help=PQI-related stuff",
				"Command=file,Help=Show info about a specific PQI file",
				"Type=string,Help=File name",
				"Command=info,Help=Show generic PQI information" }, 5 // nestingLevel
				, 0 // rightsMask
				, new CliShowPqiFileInfo()));

		CliCommandInfo cliPqiInstall = new CliCommandInfo(
			new String[]
				{
				"Command=pqi,Help=PQI operations (Install/Un-install/Upgrade/Rollback)",
				"Command=install,Help=Install a PQI file",
				"Command=file,Help=Specify PQI file name", 
				"Type=string,Help=File name,AllowCR", 
				"Command=options,Help=Specify PQI Installation options (Use options from 'show pqi file ... info')",
				"Type=string,Help=Installation options"
				},
			10 // nestingLevel
				, 2 // rightsMask
				, new CliPqiOperation(CliPqiOperation.INSTALL));
		cliCmds.add(cliPqiInstall);

		CliCommandInfo cliPqiUninstall = new CliCommandInfo(
			new String[]
				{
				"Command=pqi",
				"Command=uninstall,Help=Un-install a PQI file that was previously installed",
				"Command=file,Help=Specify PQI file name",
				"Type=string,Help=File name" },
			10 // nestingLevel
				, 2 // rightsMask
				, new CliPqiOperation(CliPqiOperation.UNINSTALL));
		cliCmds.add(cliPqiUninstall);

		return (CliCommandInfo[]) cliCmds.toArray(new CliCommandInfo[cliCmds
			.size()]);
	}

	public void dumpConfiguration(CliFeedbackWriter writer,
		boolean nonDefaultOnly, int tableId, String[] interfaceIds,
		String domainName) {
	}

	public void resetConfiguration(CliFeedbackWriter writer) {
	}

	public void getConfiguration(CompleteConfiguration cfg) {
	// Exports max_concurrent_packages_num under the Install Executor section.
	cfg.addSection(INSTALL_SECTION);
	cfg.setProperty(INSTALL_SECTION, MAX_CONCURRENT_PACKAGES,
		maxConcurrentPackages);
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg,
		boolean isBoot) {
	ValidationResult res = new ValidationResult();
	String value;
	String error;

	value = cfg.getProperty(INSTALL_SECTION, MAX_CONCURRENT_PACKAGES);
	// The value must pass ConfigurationUtil.validate for the range 0 to Integer.MAX_VALUE. Any
	// string other than the success marker is added as the error and the result is set to FAILURE.
	error = ConfigurationUtil.validate(INSTALL_SECTION,
		MAX_CONCURRENT_PACKAGES, value, 0, Integer.MAX_VALUE);
	if (!error.equals("sucess")) {
		res.addError(error);
		res.setResult("FAILURE");
		return res;
	}

	return res;
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
	// The current maxConcurrentPackages is passed as the third argument of getIntParam, and the
	// value it returns replaces the field.
	this.maxConcurrentPackages = cfg.getIntParam(INSTALL_SECTION,
		MAX_CONCURRENT_PACKAGES, maxConcurrentPackages);
	}

}
