/*
 * Installs, upgrades, uninstalls and rolls back an application package on an SE device. It moves
 * files out of a ModuleReader into directories under a root reported by the file-manager MBean,
 * and drives SEApi and functionality-MBean calls to unassign and assign the SLI application. Each
 * public perform method logs a start message, sets the stage count and calls the shared install or
 * unInstall steps, which report progress through setProgressStringAndIndex and fail through
 * setErrorResultAndThrowException, so a failure records a false result and surfaces as a
 * RuntimeException. The fields progressIndex, stages, progressString, resultMessage and success
 * hold the state that the getters expose to a caller polling the operation. Rollback data is a
 * marker named unins<version>.dat holding the previously assigned SLI name, plus an
 * engage/<version> directory holding the moved-aside files; backupFilesForRollback creates both,
 * and performRollback or performUnInstall consume them.
 */
package com.lorsaza.install.engage.se;

import com.lorsaza.install.library.skeleton.BasePackageMBean;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.DatedTuneableChangerApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.upgrade.ModulePerformerMBean;
import com.lorsaza.management.framework.upgrade.ModuleReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * Implements the ModulePerformerMBean contract; every operation reaches the device through the
 * MBean server returned by getMBeanServer, either directly, through SEApi, or through the
 * functionality MBean via wrappedInvoke.
 */
public class EngageModulePerformerMBean extends BasePackageMBean implements ModulePerformerMBean {

	private static final String APPLICATION_SLI = "APPLICATION_SLI";
	private static final String APPLICATION_STATS = "APPLICATION_STATS";
	private static final String NETFLOW_MAPPING = "NETFLOW_MAPPING";
	private static final String ENGAGE_MBEAN_FILE_NAME = "ENGAGE_MBEAN_FILE_NAME";
	/**
	 * Unlike ENGAGE_TXT_FILE_NAMES, these entries are used directly as file names rather than as
	 * property keys, and removeOldMbeancfgFiles deletes them only when they are present.
	 */
	private static final List   ENGAGE_REMOVE_TXT_FILES = Arrays.asList(new String[]{"qp_mbean.txt"}); // file names to be removed by the install  
	private static final String ENGAGE_SE_MBEAN_NAME = "Engage:name=SEEngageMBean";
	/**
	 * Entries are module property keys, not file names: each one is resolved through the module
	 * properties to the actual text file name, so adding a key here adds one more file to every
	 * install, backup, rollback and uninstall loop.
	 */
	private static final List   ENGAGE_TXT_FILE_NAMES = Arrays.asList(new String[]{"ENGAGE_TEXT_FILE_NAME"});
	/**
	 * Prefix for jar and SLI names rebuilt from a version, e.g. version 123 gives eng20123.jar and
	 * eng20123.SLI.
	 */
	private static final String ENGAGE_VERSION_PREFIX = "eng20";
	/**
	 * First and last values of the ignore_filter flow-filter partition passed to
	 * addFlowFilterApplicativePartitions, giving the range 4 to 35.
	 */
	private static final int    FF_PARTITION_MAX = 35;
	private static final int    FF_PARTITION_MIN = 4;
    private static final String FF_PARTITION_NAME = "ignore_filter";
    private static final String FILE_PREFIX = "FILE_";
    /**
     * get3digitVersion takes the characters at indexes 5, 6 and 7, just after the five-character
     * prefix eng20.
     */
    private static final int    FILENAME_VERSION_END = 8;
    private static final int    FILENAME_VERSION_START = 5;
    /**
     * Substring searched for in the hardware version text to tell the SCE1000_2U variant from a
     * plain SCE1000.
     */
    private static final String HARDWARE_2U = "4GBE_AS_2";
    private static Category logcat = Category.getInstance(com.lorsaza.install.engage.se.EngageModulePerformerMBean.class);
	/**
	 * setAnonymSubsTemplates loops from 1 while below this value, so 199 templates are set.
	 */
	private static final int    MAX_PACKAGES = 200;
	/**
	 * Severity passed with messages written to the LGR log: 1 for failed results, 3 for start and
	 * finish notices.
	 */
	private static final int MSG_SEVERITY_ERROR = 1;
	private static final int MSG_SEVERITY_INFO = 3;
	private static final String OPER_NAME_INSTALL = "Installation";
	private static final String OPER_NAME_ROLLBACK = "Rollback";
	private static final String OPER_NAME_UNINST = "Uninstallation";
	private static final String OPER_NAME_UPGRADE = "Upgrade";
	/**
	 * A module property FILE_X names an extra file and the matching PATH_X gives its directory
	 * relative to the root; the pair is found by swapping the prefix.
	 */
	private static final String PATH_PREFIX = "PATH_";
	private static final String PLATFORM_SE1000 = "SCE1000";
	private static final String PLATFORM_SE1000_2U = "SCE1000_2U";
	private static final String REQUIRED_DISK_SPACE = "REQUIRED_DISK_SPACE";
	/**
	 * The rollback marker name is this prefix, the three-digit version and the suffix, e.g.
	 * unins123.dat.
	 */
	private static final String ROLLBACK_FILE_PREFIX = "unins";
	private static final String ROLLBACK_FILE_SUFFIX = ".dat";  // data
	private static final String ROOT_ATTRIBUTE_NAME = "root";
    /**
     * fetchRootUserDir cuts the root directory at the first occurrence of this segment to get the
     * home directory.
     */
    private static final String P3_HIDDEN_UM_PATH = "system/p3hidden/um/";
	private static final String STATUS_FINISHED = " Finished";
	private static final String STATUS_STARTED = " Started";
	
	/**
	 * performUpgrade parks the last applied pqb file here while install deletes the last applied
	 * pqb, then moves it back.
	 */
	private static final File TMP_PQB_FILE = new File("/engage/tmp.pqb");
	/**
	 * Registered as the last applied file by deletLastAppliedPqb, and appended to the home
	 * directory by setLastAppliedFile.
	 */
	private static final String POLICY_PQB_PATH_IN_SE = "/engage/myengage.pqb";
	

	/**
	 * Current stage shown to pollers; written only through setProgressStringAndIndex.
	 */
	private int progressIndex;
	private String progressString;
	private String resultMessage;
	/**
	 * Created lazily by getSeApi and reused for the lifetime of this bean.
	 */
	private SEApi seApi;
	/**
	 * Maximum stage of the running operation; each perform method overwrites it (19 install, 13
	 * rollback, 4 uninstall, 22 upgrade), and init sets it to 1.
	 */
	private int stages;
	/**
	 * Outcome read by processCompletedSuccessfully; written by setResult and by the failure branch
	 * of addUserMsgToLog.
	 */
	private boolean success;

	/**
	 * init gives the progress and result fields their starting values: one stage, index 0, success
	 * true and no messages.
	 */
	public EngageModulePerformerMBean() {
		super();
		init();
	}

    /**
     * Compares free disk space in bytes with the REQUIRED_DISK_SPACE module property; on a
     * shortage it records a failed result, which is also written to the LGR log, and returns
     * false. Example: 400 units of 1024 bytes give 409600 available, so a requirement of 500000 is
     * refused.
     */
    public final boolean canPerformInstall(ModuleReader moduleReader, File workRoot) {
        String moduleVersion = moduleReader.getModuleVersion();
        logcat.info("moduleVersion=" + moduleVersion);
        long availableSpace = getAvailableDiskSpace();
        long requiredSpace = getRequiredDiskSpace(moduleReader);
        logcat.debug("required disk space = " + requiredSpace + "; available space = " + availableSpace);
        // Equal values pass; only a strictly smaller free space refuses the install.
        if (availableSpace < requiredSpace) {
            setAndLogErrorResult("Install requires " + requiredSpace + " bytes, while only "
            		+ availableSpace + " bytes are available on disk");
            return false;
        }
        setResult("Can install", true);
        return true;
    }

    /**
     * Refuses every rollback request and records the refusal as a failed result.
     */
    public final boolean canPerformRollback(ModuleReader moduleReader, File workRoot) {
        setAndLogErrorResult("Cannot rollback - upgrade/rollback are not supported");
        return false;
    }

    /**
     * Allows uninstall only when each configured text file names the module's jar and the assigned
     * SLI path contains the module's SLI name, compared without regard to case.
     */
    public final boolean canPerformUnInstall(ModuleReader moduleReader, File workRoot) {
        Properties properties = moduleReader.getModuleProperties();
        String jarFile = properties.getProperty(ENGAGE_MBEAN_FILE_NAME);
        String sliFileName = properties.getProperty(APPLICATION_SLI);
        boolean jarIsActive = true;
        // The loop stops at the first text file whose jar check fails, because jarIsActive is part
        // of the loop condition.
        for (Iterator iter = ENGAGE_TXT_FILE_NAMES.iterator(); iter.hasNext() && jarIsActive; ) {
            String engageTextFileName = properties.getProperty((String)iter.next());
            jarIsActive = jarIsActive && isJarActive(engageTextFileName, jarFile);
        }
        if (!jarIsActive) {
        	setAndLogErrorResult("Uninstalled jar is not active");
        	return false;
        }
        String assignedApplication = getAssignedApplication(getSeApi()); // returns the filename including path
        // A substring test, so an assigned path such as /apps/ENG20123.sli matches a property
        // value eng20123.SLI; a null assigned application counts as a mismatch.
        if (assignedApplication == null || assignedApplication.toLowerCase().indexOf(sliFileName.toLowerCase()) < 0) {
        	setAndLogErrorResult("The application assigned " + assignedApplication + 
        			" is not the one expected - " + sliFileName);
        	return false;
        }
        
        setResult("Can uninstall", true);
        return true;
    }

    /**
     * Refuses every upgrade request and records the refusal as a failed result.
     */
    public final boolean canPerformUpgrade(ModuleReader moduleReader, File workRoot) {
    	setAndLogErrorResult("Upgrade process is not supported");
    	return false;
    }
    
    /**
     * Together with getProgressIndication and getProgressString, lets a caller poll the running
     * operation; the values reflect the last setProgressStringAndIndex call.
     */
    public int getMaximumProgressIndex() {
        return stages;
    }

    public int getProgressIndication() {
        return progressIndex;
    }

    public String getProgressString() {
        return progressString;
    }

    public String getResultString() {
        return resultMessage;
    }

    /**
     * Runs the shared install with rollback-marker removal enabled, then makes sure <root>/engage
     * exists and empties it, wiping any version directories saved there by earlier backups.
     */
    public void performInstall(ModuleReader moduleReader, File workRoot) {
        addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_INSTALL + EngageModulePerformerMBean.STATUS_STARTED, MSG_SEVERITY_INFO);
        int stage = 1;
        setProgressStringAndIndex("", stage);
        stages = 19;
        try {
        	// install receives stage by value, so the local count is advanced by a fixed amount
        	// afterwards rather than by install's own count.
        	install(moduleReader, workRoot, stage, true); // this method throws RuntimeException if it is unsuccessful
        } catch (IOException e) {
        	setErrorResultAndThrowException("The operation of installing threw IOException", e);
        }
		// Starting from stage 1, the deletion step is reported at stage 17 of 19.
		stage += 16;
		setProgressStringAndIndex("Deleting old configuration files", stage);

		String rootDirectory = getRootDirectory();
		
        String engageDirName = rootDirectory + File.separatorChar +	"engage";
        File engageDirectory = new File(engageDirName);
        // Creating the directory first gives deleteDirectoryContents a directory to work on even
        // on a first install.
        if (!engageDirectory.exists()) {
        	if (!engageDirectory.mkdir()) {
            	setErrorResultAndThrowException("Failed to create directory " + engageDirectory.getAbsolutePath());
        	}
        }
		
        // Removes what backupFilesForRollback stored under engage/<version>; a false result aborts
        // the install with a failed result.
        boolean deleted = FileUtilities.deleteDirectoryContents(engageDirectory);
        if (!deleted) {
        	setErrorResultAndThrowException("The operation of deleting the smm directory failed");
        }
		String msg = "Install ended successfully";
		setResult(msg, true);
		addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_INSTALL + EngageModulePerformerMBean.STATUS_FINISHED, MSG_SEVERITY_INFO);
    }
    
    /**
     * Restores the previous version recorded by backupFilesForRollback. It reads the old SLI name
     * from unins<version>.dat, checks that engage/<old version> exists, uninstalls the current
     * files, moves each saved file back to its original directory and reassigns the old SLI, then
     * deletes the marker and the emptied version directory.
     */
    public void performRollback(ModuleReader moduleReader, File workRoot) {
        addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_ROLLBACK + EngageModulePerformerMBean.STATUS_STARTED, MSG_SEVERITY_INFO);
        int stage = 1;
        setProgressStringAndIndex("", stage);
        stages = 13;
		String rootDirectory = getRootDirectory();
		String engageDirectoryName = rootDirectory + File.separatorChar + "engage" + File.separatorChar;
    	String loaderLibDirectory = getLoaderLibDir(rootDirectory);
    	String mbeancfgDirectory = getMbeancfgDir(rootDirectory);
    	String configDirectory = getConfigDirecoty(rootDirectory);
    	String appDir = null;
		try {
			appDir = getSeApi().getSESliApplicationDirectory().toString();
		} catch (Exception e) {
			setErrorResultAndThrowException("Failed to get SEApi application directory", e);
		}
		Properties properties = moduleReader.getModuleProperties();	
        String engageMbeanFileName = properties.getProperty(ENGAGE_MBEAN_FILE_NAME); 
        if (!canPerformRollback(moduleReader, workRoot)) {
        	setErrorResultAndThrowException("A rollback operation can not be performed");
        }
		setProgressStringAndIndex("Getting the rollback data", stage);
		// The version comes from the jar name property, e.g. eng20124.jar gives 124 and the marker
		// unins124.dat.
		String version = get3digitVersion(engageMbeanFileName);
		String rollbackFileName = EngageModulePerformerMBean.ROLLBACK_FILE_PREFIX + version + EngageModulePerformerMBean.ROLLBACK_FILE_SUFFIX;
		File rollbackFile = new File(rootDirectory, rollbackFileName);
		String oldJar = null;
		try {
			oldJar = getFileContentAsString(rollbackFile);
		} catch (Exception e) {
			setErrorResultAndThrowException("The operation of retrieving the file's content failed", e);
		}

        // The marker holds the previous SLI file name, so its characters 5 to 7 name the saved
        // directory, e.g. eng20123.SLI leads to <root>/engage/123.
        String oldVersion = get3digitVersion(oldJar);
		
        
        File versionDirectory = new File(engageDirectoryName + oldVersion);
        // Checked before anything is removed, so a missing backup aborts the rollback while the
        // current version is still installed.
        if (!versionDirectory.exists()) {
        	setErrorResultAndThrowException("The rollback operation can not be performed since the rollback data directory "
					+ engageDirectoryName + oldVersion + " is missing");
        }
        //
        // Call unInstall
        //
        stage = unInstall(moduleReader, 2);
		setProgressStringAndIndex("Setting rollback files", stage++);

		//
		// Return previous saved files
		//

        for (Iterator iter = ENGAGE_TXT_FILE_NAMES.iterator(); iter.hasNext();) {
            String engageTextFileName = properties.getProperty((String)iter.next());
			File engageTextFile = new File(versionDirectory, engageTextFileName);
			if (!engageTextFile.renameTo(new File(mbeancfgDirectory, engageTextFileName))) {
	        	setErrorResultAndThrowException("The rollback operation for the Engage text file failed");
			}
        }
        String applicationCsvStatsFileName = properties.getProperty(APPLICATION_STATS);
        File engageCsvTextFile = new File(versionDirectory, applicationCsvStatsFileName);
    	if (! engageCsvTextFile.renameTo(new File(configDirectory, applicationCsvStatsFileName))) {
        	setErrorResultAndThrowException("The rollback operation for the Engage csv stats file failed");
    	}
    	String netFlowMappingFileName = properties.getProperty(NETFLOW_MAPPING);
        File netFlowMappingFile = new File(versionDirectory, netFlowMappingFileName);
    	if (! netFlowMappingFile.renameTo(new File(configDirectory, netFlowMappingFileName))) {
        	setErrorResultAndThrowException("The rollback operation for the Netflow mapping file failed");
    	}
    	// The jar and SLI names are rebuilt from the old version instead of being read from the
    	// module, because the module properties describe the version being removed.
    	String jarFilename = EngageModulePerformerMBean.ENGAGE_VERSION_PREFIX + oldVersion + ".jar";
    	File oldEngageMbeanFile = new File(versionDirectory, jarFilename);
    	if (!oldEngageMbeanFile.renameTo(new File(loaderLibDirectory, jarFilename))) {
        	setErrorResultAndThrowException("The rollback operation for the Engage jar file failed");
    	}	
    	String sliFilename = EngageModulePerformerMBean.ENGAGE_VERSION_PREFIX + oldVersion + ".SLI";
    	File oldSliFile = new File(versionDirectory, sliFilename);
    	if (!oldSliFile.renameTo(new File(appDir, sliFilename))) {
        	setErrorResultAndThrowException("The rollback operation for the application SLI file failed");
    	}
    	try {
    		// assignApplication unassigns, applies the replace and capacity settings, assigns the
    		// restored SLI and re-enables the SE if it was running.
    		stage = assignApplication(moduleReader, workRoot, appDir + sliFilename, getSeApi(), stage);
    	} catch (Exception e) {
    		setErrorResultAndThrowException("The Install process failed in assigning an SLI file", e);
    	}
    	
    	
        // Extra files come as FILE_<id> and PATH_<id> property pairs, e.g. FILE_A=x.txt with
        // PATH_A=/dir moves x.txt from the version directory into the root followed by /dir.
        Enumeration enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()) {
        	String key = (String)enumeration.nextElement();
        	if (key.startsWith(EngageModulePerformerMBean.FILE_PREFIX)) {
        		String pathKey = EngageModulePerformerMBean.PATH_PREFIX + key.substring(EngageModulePerformerMBean.FILE_PREFIX.length());
        		String fileName = properties.getProperty(key);
        		String filePath = rootDirectory + properties.getProperty(pathKey);
    			File oldFile = new File(versionDirectory, fileName);
    			if (!oldFile.renameTo(new File(filePath, fileName))) {
    	        	setErrorResultAndThrowException("The rollback operation for the file " + filePath + fileName
    	        			+ " failed");
    			}
        	}
        } 

        //
        // delete rollback directory
        //
		setProgressStringAndIndex("Deleting the rollback data", stage++);
		// The version directory can be deleted only after all its files were moved out, since
		// File.delete removes only empty directories.
		if (!rollbackFile.delete()) {
        	setErrorResultAndThrowException("The operation of deleting the rollback file failed");
		}
		if (!versionDirectory.delete()) {
        	setErrorResultAndThrowException("The operation of deleting the rollback directory failed");
		}
		setProgressStringAndIndex("The operation of deleting the rollback file was successfully completed", stage++);
		
		String msg = "Rollback ended successfully";
		setResult(msg, true);
		addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_ROLLBACK + EngageModulePerformerMBean.STATUS_FINISHED, MSG_SEVERITY_INFO);
    }


	/**
	 * Discards any saved rollback data first (the marker unins<version>.dat and the engage/<old
	 * version> directory with its contents), then calls unInstall to remove the current files; the
	 * operation has 4 progress stages.
	 */
	public void performUnInstall(ModuleReader moduleReader, File workRoot) {
        addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_UNINST + EngageModulePerformerMBean.STATUS_STARTED, MSG_SEVERITY_INFO);
        int stage = 1;
        setProgressStringAndIndex("", stage);
        stages = 4;
		Properties properties = moduleReader.getModuleProperties();	
        String jarFile = properties.getProperty(ENGAGE_MBEAN_FILE_NAME);
		String version = get3digitVersion(jarFile);
		String rollbackFileName = EngageModulePerformerMBean.ROLLBACK_FILE_PREFIX + version + EngageModulePerformerMBean.ROLLBACK_FILE_SUFFIX;
		String rootDirectory = getRootDirectory();
		String engageDirectoryName = rootDirectory + File.separatorChar + "engage" + File.separatorChar;
		File rollbackFile = new File(rootDirectory, rollbackFileName);
		// Without a marker there is no saved version to look up, so only a progress message is
		// set.
		if (rollbackFile.exists()) {
			logcat.debug("Rollback file exists");
			
			//
			// delete rollback directory
			//
			String oldJar = null;
			try {
				oldJar = getFileContentAsString(rollbackFile);
			} catch (Exception e) {
	        	setErrorResultAndThrowException("The operation of retrieving the file's content failed", e);
			}
			String oldVersion = get3digitVersion(oldJar);
			File versionDirectory = new File(engageDirectoryName + oldVersion);
			// The contents are removed before the directory itself because File.delete refuses a
			// non-empty directory.
			if (!FileUtilities.deleteDirectoryContents(versionDirectory)) {
	        	setErrorResultAndThrowException("The operation of deleting the directory files related to the rollback process failed");
			}
			if (!versionDirectory.delete()) {
	        	setErrorResultAndThrowException("The operation of deleting the rollback directory failed");
			}
			if (!rollbackFile.delete()) {
	        	setErrorResultAndThrowException("The operation of deleting the rollback file failed");
			}
			setProgressStringAndIndex("The operation of deleting the rollback file was successfully completed", stage++);
		} else {
			logcat.debug("No rollback file");
			setProgressStringAndIndex("No rollback files for deleting could be found", stage++);
		}
		//
		// Call unInstall
		//
		
		unInstall(moduleReader, stage);
		String msg = "UnInstall ended successfully";
		setResult(msg, true);
        addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_UNINST + EngageModulePerformerMBean.STATUS_FINISHED, MSG_SEVERITY_INFO);
    }

    /**
     * Saves the SLI tuneable configuration to appbck.txt and parbck.txt, optionally moves the
     * current files aside for rollback, and reinstalls while keeping the rollback marker. It then
     * restores the saved configuration and the last applied pqb file.
     */
    public void performUpgrade(ModuleReader moduleReader, File workRoot) {
        addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_UPGRADE + EngageModulePerformerMBean.STATUS_STARTED, MSG_SEVERITY_INFO);
        int stage = 1;
        setProgressStringAndIndex("", stage);
        stages = 22;
        if (!canPerformUpgrade(moduleReader, workRoot)) {
        	setErrorResultAndThrowException("Cannot perform upgrade");
        }
        
        // save tuneable variables
        try {
			// The backup must come before install, which unassigns the current SLI.
			getSeApi().backupCurrentSliConfiguration("appbck.txt", "parbck.txt", true);
		} catch (Exception e) {
			setErrorResultAndThrowException("The backup operation for the tunable variables failed", e);
		}
		setProgressStringAndIndex("The current configuration values were saved", stage++);
		
		String options = getCliOptions();
		// An exact string match: only when the whole com.lorsaza.pqi.args value is backup; a value
		// such as backup;capacityOption=X skips the rollback backup.
		if (options.equals("backup")) {
			stage = backupFilesForRollback(moduleReader, stage, getSeApi());
		} else {
			setProgressStringAndIndex("Rollback information not saved", stage);
		}
		
		// install calls deletLastAppliedPqb, so the applied pqb is moved to /engage/tmp.pqb first
		// and brought back afterwards; failures here, including a null result from
		// getLastAppliedPqb, are only logged.
		File appliedPqb = null;
		try {
			appliedPqb = getLastAppliedPqb();
			renameLastAppliedPqb(appliedPqb, TMP_PQB_FILE);
		} catch (Exception e) {
			logcat.error(e.getMessage(), e);
		}		

		// installation copies the files, unassigns the previous SLI file and assigns the new one
		try {
			// false keeps the marker unins<version>.dat that backupFilesForRollback may have just
			// written.
			install(moduleReader, workRoot, stage, false); // sets itself the progress string and index
			stage += 15;
		} catch (IOException e) {
			setErrorResultAndThrowException("The operation of upgrading threw IOException: " + e.getMessage(), e);
		} 

		// restore tuneable variables
        try {
			// Runs after install so that the values saved before the SLI was replaced are applied
			// to the newly assigned one, then persisted.
			getSeApi().restoreCurrentSliConfiguration("appbck.txt", "parbck.txt", true);
			getSeApi().saveApplicationConfigurationData();
		} catch (Exception e) {
			setErrorResultAndThrowException("Failed to restore tuneables", e);
		}
		setProgressStringAndIndex("Configuration values were restored", stage);
		
		// Moved back only when a path was known; renameLastAppliedPqb deletes any file already at
		// the target first.
		if (appliedPqb != null) {
			renameLastAppliedPqb(TMP_PQB_FILE, appliedPqb);
		}
		
		String msg = "Upgrade ended successfully";
		setResult(msg, true);
		addUserMsgToLog(getLogMsgPrefix(moduleReader) + EngageModulePerformerMBean.OPER_NAME_UPGRADE + EngageModulePerformerMBean.STATUS_FINISHED, EngageModulePerformerMBean.MSG_SEVERITY_INFO);

    }


    /**
     * Reflects the last result recorded by setResult or by a failed LGR write.
     */
    public boolean processCompletedSuccessfully() {
        return success;
    }

    /**
     * Leaves every field untouched; only the constructor's init call sets the starting values.
     */
    public void reset() {
    }

    public boolean restart() {
        return true;
    }

    public void postStartMBean() {
    	// currently nothing to do
    }
    
    public void preStopMBean() {
    	// currently nothing to do
    }

    /**
	 * internal method, writes message to LGR log
	 * @param msg - the message
	 * @param severity - the message severity
	 */
	private void addUserMsgToLog(String msg, int severity) {
		// A failure to write to the LGR log is logged locally, recorded as a failed result and turns
		// into a RuntimeException, as setErrorResultAndThrowException does, without a second LGR write.
		logcat.info(msg);
		// Keys and values are matched by position, and the severity is boxed because Arguments
		// carries objects.
		String[] keys = { "msg", "severity" };
		Object[] values = { msg, new Integer(severity) };
		try {
			wrappedInvoke("LGR_addUserMsgToLog", new Arguments(keys, values));
		} catch (WrapperException e) {
			// This path stores the failure itself rather than calling setResult, because setResult
			// writes failures through this method and would call it again.
			logcat.error(e.getMessage(), e);
			String errMsg = extractMoreInfo(e.getMessage(), e);
			success = false;
			resultMessage = errMsg;
			throw new RuntimeException(errMsg);
		}
	}

	/**
	 * Replaces the assigned SLI with sliToAssign. It records the old application for rollback,
	 * stops the SE if it is enabled, unassigns, applies the replace-mode, spare-memory and
	 * capacity settings, then assigns and saves. On failure it reassigns the previous application
	 * and rethrows, and the finally block restarts the SE in either outcome. Returns the advanced
	 * stage number.
	 */
	private int assignApplication(ModuleReader moduleReader, File workRoot, String sliToAssign, SEApi seapi, int stageNumber) throws Exception {
		
		Object obj = getMBeanServer().getAttribute(MBeanNames.FILE_MANAGER, ROOT_ATTRIBUTE_NAME);
		String rootDirectory = obj.toString();
		logcat.debug("Root is " + rootDirectory);
     
 
			
		Properties properties = moduleReader.getModuleProperties();
		String sliFileName = properties.getProperty(APPLICATION_SLI);
		String oldApplication = null;
		Arguments args = null;
		
        // The marker written here sits in workRoot/bck, not in the root directory used by
        // backupFilesForRollback and performUnInstall.
        File backDir = new File(workRoot, "bck");

		// The marker name uses the new SLI's version, e.g. eng20124.SLI gives unins124.dat.
		String smlVersion = get3digitVersion(sliFileName);
		String rollbackFileName = EngageModulePerformerMBean.ROLLBACK_FILE_PREFIX + smlVersion + EngageModulePerformerMBean.ROLLBACK_FILE_SUFFIX;
		File rollbackFile = new File(backDir, rollbackFileName);

		oldApplication = getAssignedApplication(seapi); // returns the filename including path

		if (oldApplication != null && oldApplication.length() != 0) {

			// save the older version in the rollback file
			String oldApplicationName = oldApplication.substring(oldApplication.lastIndexOf("/"));
			setProgressStringAndIndex("Saving old application data for rollback", stageNumber++);
			FileOutputStream fos = new FileOutputStream(rollbackFile);
			fos.write(oldApplicationName.getBytes());
			fos.close();
		} else {
			// With nothing assigned there is nothing to roll back to, so any earlier marker of the
			// same name is removed.
			setProgressStringAndIndex("Looking for old rollback data and deleting it", stageNumber++);
			if (rollbackFile.exists()) {
				boolean deleted = rollbackFile.delete();
				if (!deleted) {
		        	setErrorResultAndThrowException("The operation of deleting old rollback file failed");
				}
			}
  
		}

		// get SE enabled(running)
        args = (Arguments) seapi.getEnabledCfg(); 
        // The flag is kept so that the finally block re-enables only an SE that was running
        // before.
        Boolean isEnabled = (Boolean) args.get("enable");
        logcat.debug("Is SE enabled (not shutdown) = " + isEnabled.booleanValue()); 
        if (isEnabled.booleanValue()) { // if SE is running, don't forget to enable later
			logcat.debug("Shutting SE down");
			seapi.setEnabledCfg(false);
			logcat.debug("Saving SE general configuration ");
			seapi.saveGeneralConfigurationData();
        }
        try { // unassign before any SLI works, regardless
			// Saving right after the unassign persists the empty assignment before the new SLI is
			// handled.
			seapi.unassignApplication();
			seapi.saveApplicationConfigurationData();
			
			logcat.debug("Unassigning old SLI " + oldApplication);
			setProgressStringAndIndex("Unassigning old SLI", stageNumber++);
		
			try {
				// Both utilities receive the platform from getPlatformType, which reports
				// SCE1000_2U for a 2U SCE1000, so the SCE1000-only replace-mode change does not
				// apply to it.
				AppReplaceUtils.setSceReplaceSupportMode(getMBeanServer(), getPlatformType());
				AppReplaceUtils.setSceReplaceSpareMem(getMBeanServer(), getPlatformType());

				logcat.debug("set capacity option");
				setCapacityOption();

				//
				// Assign the new applications
				//
				
				logcat.debug("Assigninig SLI " + sliToAssign);
				setProgressStringAndIndex("Assigning new SLI", stageNumber++);
				seapi.assignApplication(sliToAssign);
				seapi.saveApplicationConfigurationData();
				logcat.debug("Assigninig SLI file ");
				// The reported index jumps by two, so after the assign report at stage n the next
				// report is at n+3.
				stageNumber += 2;
				setProgressStringAndIndex("A new application SLI file was assigned", stageNumber);
			} catch (Exception e) {
				logcat.error("assigning file failed", e);
				// setResult also writes to the LGR log; if that write fails, its RuntimeException
				// replaces e and the revert below is skipped.
				setResult("The operation of assigning an SLI file failed", false);

				//
				// revert to old version
				//
				if (oldApplication != null && oldApplication.length() > 0) {
					logcat.warn("reverting to previously loaded SLI: '" + oldApplication + "'");
					seapi.assignApplication(oldApplication);
					seapi.saveApplicationConfigurationData();
				}
				throw e;
			}
		} finally { // get here regardless of success/failure of policy assignment
			// Runs on success and failure alike, so a running SE is never left shut down by this
			// method.
			if (isEnabled.booleanValue()) {
				setProgressStringAndIndex("Enabling SE back", stageNumber++);
				logcat.debug("Enabling SE back");
				seapi.setEnabledCfg(true);
				logcat.debug("Saving SE general configuration ");
				seapi.saveGeneralConfigurationData();
			}
		}
		return stageNumber;
	}

    /**
     * internal method, retrieves files necessary for rollback
     * 
     * @param moduleReader
     * @param stage - current stage
     * @param seapi - SEAPI
     * @return new stage int
     */
    private int backupFilesForRollback(ModuleReader moduleReader, int stage, SEApi seapi) {
		// Files are moved, not copied: afterwards the current jar, SLI, text, csv, netflow and
		// FILE_ entries exist only in engage/<current version>, and install then writes the new
		// ones in their place.
		String rootDirectory = getRootDirectory();
		String engageDirectoryName = rootDirectory + File.separatorChar + "engage" + File.separatorChar;
    	String loaderLibDirectory = getLoaderLibDir(rootDirectory);
    	String mbeancfgDirectory = getMbeancfgDir(rootDirectory);
    	String configDirectory = getConfigDirecoty(rootDirectory);
    	String appDir = null;
		try {
			appDir = seapi.getSESliApplicationDirectory().toString();
		} catch (Exception e) {
			setErrorResultAndThrowException("Failed to get SEApi application directory", e);
		}
		Properties properties = moduleReader.getModuleProperties();	
        String engageMbeanFileName = properties.getProperty(ENGAGE_MBEAN_FILE_NAME); 

		
		setProgressStringAndIndex("Creating the rollback data", stage++);
		String version = get3digitVersion(engageMbeanFileName);
		String rollbackFileName = EngageModulePerformerMBean.ROLLBACK_FILE_PREFIX + version + EngageModulePerformerMBean.ROLLBACK_FILE_SUFFIX;

		// get the current policy name assigned
		String assignedApplication = getAssignedApplication(seapi); // returns the filename including path
		// Keeps only the name after the last slash, e.g. /apps/eng20123.SLI becomes eng20123.SLI;
		// a null assigned application throws NullPointerException here.
		String assignedSliFilename = assignedApplication.substring(assignedApplication.lastIndexOf("/")+1);
		
		logcat.debug("creating rollback file " + rootDirectory + "\\" + rollbackFileName);
		File rollbackFile = new File(rootDirectory, rollbackFileName);
		try {
			FileOutputStream fos = new FileOutputStream(rollbackFile);
			fos.write(assignedSliFilename.getBytes());
			fos.close();
		} catch (Exception e) {
        	setErrorResultAndThrowException("The operation of writing to a rollback file failed", e);
		}
		// The version of the assigned SLI, not the module's version, names the directory, so
		// installing 124 over 123 saves the old files in engage/123.
		String currentVersion = get3digitVersion(assignedSliFilename);
		File versionDirectory = new File(engageDirectoryName + currentVersion);
		// An existing directory is emptied so that files from an earlier backup do not mix in;
		// otherwise it is created, which needs <root>/engage to exist because mkdir makes only one
		// level.
		if (versionDirectory.exists()) {
			if (!FileUtilities.deleteDirectoryContents(versionDirectory)) {
	        	setErrorResultAndThrowException("The operation of deleting the directory " + versionDirectory + " failed");
			}
		} else {
			boolean created = versionDirectory.mkdir();
			if (!created) {
	        	setErrorResultAndThrowException("Failed to create directory " + versionDirectory);
			}
		}
		setProgressStringAndIndex("Saving the rollback data in the directory " + versionDirectory, stage++);		
		// Names rebuilt from the assigned version, e.g. eng20123.jar in loader/lib and
		// eng20123.SLI in the application directory.
		String jarFilename = EngageModulePerformerMBean.ENGAGE_VERSION_PREFIX + currentVersion + ".jar";
		File currentengageMbeanFile = new File(loaderLibDirectory, jarFilename);
		String sliFilename = EngageModulePerformerMBean.ENGAGE_VERSION_PREFIX + currentVersion + ".SLI";
		File currentSliFile = new File(appDir, sliFilename);
        for (Iterator iter = ENGAGE_TXT_FILE_NAMES.iterator(); iter.hasNext();) {
            String engageTextFileName = properties.getProperty((String)iter.next());
			File engageTextFile = new File(mbeancfgDirectory, engageTextFileName);
			if (!engageTextFile.renameTo(new File(versionDirectory, engageTextFileName))) {
	        	setErrorResultAndThrowException("The operation of renaming the file " + engageTextFileName + 
	        			" to the directory " + versionDirectory + " failed");
			}
        }
        String applicationCsvStatsFileName = properties.getProperty(EngageModulePerformerMBean.APPLICATION_STATS);
        File engageCsvFile = new File(configDirectory, applicationCsvStatsFileName);
        if (!engageCsvFile.renameTo(new File(versionDirectory, applicationCsvStatsFileName))) {
	       	setErrorResultAndThrowException("The operation of renaming the file " + applicationCsvStatsFileName + 
        			" to the directory " + versionDirectory + " failed");
        }
    	String netflowMappingFileName = properties.getProperty(EngageModulePerformerMBean.NETFLOW_MAPPING);
        File netflowMappingFile = new File(configDirectory, netflowMappingFileName);
        if (!netflowMappingFile.renameTo(new File(versionDirectory, netflowMappingFileName))) {
	        	setErrorResultAndThrowException("The operation of renaming the file " + netflowMappingFileName + 
	        			" to the directory " + versionDirectory + " failed");
        }
        if (!currentengageMbeanFile.renameTo(new File(versionDirectory, jarFilename))) {
	        	setErrorResultAndThrowException("The operation of renaming the file " + jarFilename + 
	        			" to the directory " + versionDirectory + " failed");
        }
        if (!currentSliFile.renameTo(new File(versionDirectory, sliFilename))) {
	        	setErrorResultAndThrowException("The operation of renaming the file " + sliFilename + 
	        			" to the directory " + versionDirectory + " failed");
        }
        Enumeration enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()) {
        	String key = (String)enumeration.nextElement();
        	if (key.startsWith(EngageModulePerformerMBean.FILE_PREFIX)) {
        		String pathKey = EngageModulePerformerMBean.PATH_PREFIX + key.substring(EngageModulePerformerMBean.FILE_PREFIX.length());
        		String fileName = properties.getProperty(key);
        		String filePath = rootDirectory + properties.getProperty(pathKey);
    			File oldFile = new File(filePath, fileName);
    			if (!oldFile.renameTo(new File(versionDirectory, fileName))) {
    	        	setErrorResultAndThrowException("The operation of renaming the file " + fileName + 
    	        			" to the directory " + versionDirectory + " failed");
    			}
            }
		}
		setProgressStringAndIndex("The operation of saving the rollback data in the directory " + versionDirectory
				+ " was successfully completed", stage++);

		return stage;
	}

	/**
	 * Removes the dated execution descriptors for the ten tuneables GT_GLB_CurrentTimeSlot[0]
	 * through GT_GLB_CurrentTimeSlot[9]; a failure is logged as a warning and the uninstall goes
	 * on.
	 */
	private void clearDatedTuneablesChanges() {
		final int MAX_CALENDARS = 10;
		String[] tunableNames = new String[MAX_CALENDARS];
		
		for (int calIdx = 0; calIdx < MAX_CALENDARS; calIdx++) {
			tunableNames[calIdx] = "GT_GLB_CurrentTimeSlot[" + calIdx + "]";
		}
		try {
			DatedTuneableChangerApiFactory.createApi(getMBeanServer()).removeDatedExecutionDescriptors(tunableNames);
		} catch (WrapperException e) { // do not break install
			logcat.warn("failed to clear dated execution descriptors", e);
		}
	}

	/**
	 * clears flow filters
	 * 
	 * @throws WrapperException
	 */
	private void clearFlowFilters(SEApi seapi) throws WrapperException {
		// Resetting comes before clearing the partitions; unInstall logs and ignores a
		// WrapperException from either call.
		seapi.resetFlowFilter();
		seapi.clearFlowFilterApplicativePartitions();
	}
	
	/**
	 * removes the scheduled tasks with the given name
	 * @param taskName
	 */
	private void clearScheduledTasks(String taskName) {
        // install calls this with set.this.month; any exception from the scheduler MBean is only
        // logged.
        try {
        	getMBeanServer().invoke(MBeanNames.SCHEDULER, "removeTasks", new Object[] {taskName},
	                new String[] {String.class.getName()});
	        } catch (Exception e) { // do not break install
	        	logcat.warn("scheduler removeTasks failed", e);
	        }
	}

	/**
	 * Resets the Engage version
	 */
	private void resetPpVersion() {
	    try {
	        // Any failure, including the MBean not being registered, is logged at info level and
	        // the install goes on.
	        getMBeanServer().invoke(
	        		new ObjectName(ENGAGE_SE_MBEAN_NAME), "resetPpVersion", new Object[0],
	                new String[0]);
	    } catch (Exception e) { // do not break install as that could be first install
	        logcat.info("Engage Mbean wasn't found: resetPpVersion ", e);
	    }
	}

    /**
     * This method creates the Engage FF ignore filter partition if it is not defined yet.
     * If adding the partition fails, the existing partitions are cleared and it is added again.
     * 
     * @param seapi
     */
    private void createFlowFiltersPartition(SEApi seapi) {
        String[] partition = {EngageModulePerformerMBean.FF_PARTITION_NAME};
        int[] firsts = {EngageModulePerformerMBean.FF_PARTITION_MIN};
        int[] lasts = {EngageModulePerformerMBean.FF_PARTITION_MAX};

        try {
            logcat.debug("Before seapi.getFlowFilterApplicativePartitionInfo");
			Object partitionInfo = seapi.getFlowFilterApplicativePartitionInfo(partition);
            // Treats the result as an array aligned with the requested names; a null first slot
            // means ignore_filter is not defined yet.
            if (((Object[])partitionInfo)[0] == null) {
            	logcat.debug("Adding Engage partition");
                try {
    				seapi.addFlowFilterApplicativePartitions(partition, firsts, lasts);
                } catch (Exception e) {
                    // The retry clears every applicative partition, not only this one, before
                    // adding again; a second failure reaches the outer catch and aborts with a
                    // failed result.
                    seapi.clearFlowFilterApplicativePartitions();
                    seapi.addFlowFilterApplicativePartitions(partition, firsts, lasts);
                }
            } else { 
            	logcat.debug("Engage partition already defined");
            }
        } catch (Exception e) {
        	setErrorResultAndThrowException("Failed to create ignore-filter partition", e);
        }
    }

    /**
     * Registers /engage/myengage.pqb as the last applied file, reads the last applied file back
     * and deletes it if present. Any failure is only logged, and a null path from
     * getLastAppliedPqb ends in the same catch as a NullPointerException.
     */
    private void deletLastAppliedPqb() {
        try {
        	logcat.debug("before deleting last applied pqb roll it on");
        	setLastAppliedFile(POLICY_PQB_PATH_IN_SE);
        	logcat.debug("deleting last applied pqb");
        	File pqbFile = this.getLastAppliedPqb();
            if (pqbFile.exists()) {
            	pqbFile.delete();
            }
        } catch (Exception e) {
        	logcat.warn("Failed to delete last applied pqb file");
        }
    }
    
    /**
     * Returns a String describing the original error that occurred during the installation,
     * or if unavailable (meaning the original exception does not contain enough data) the original error message
     * 
     * @param errMsg
     * @param throwable
     * @return
     */
	private String extractMoreInfo(String errMsg, Throwable throwable) {
		if (throwable instanceof WrapperException) {
			WrapperException we = (WrapperException)throwable;
			// Only a WrapperException is unwrapped; for any other throwable or null the message
			// comes back unchanged. A native status root cause gives its structured details, any
			// other root cause its message, e.g. Failed with root message disk full gives Failed:
			// disk full.
			Throwable root = Exceptions.getRoot(we);
			if (root instanceof NativeMethodStatusFailException) {
				NativeMethodStatusFailException nmsfe =  (NativeMethodStatusFailException)root;
				String nmsfeMsg = getNmsfeMsg(nmsfe);
				return errMsg + ": " + nmsfeMsg;
			} else {
				return errMsg + ": " + root.getMessage();
			}
		}
		return errMsg;
	}

	/**
	 * Returns characters 5 to 7 of the name, e.g. eng20124.jar gives 124; a name shorter than 8
	 * characters throws StringIndexOutOfBoundsException and a null name throws
	 * NullPointerException.
	 */
	private String get3digitVersion(String filename) {
	  //   should look like eng20xxx.SLI, this is where "xxx" is the only info in the string
      return filename.substring(EngageModulePerformerMBean.FILENAME_VERSION_START, EngageModulePerformerMBean.FILENAME_VERSION_END);
	}

	private String getAssignedApplication(SEApi seapi) {
		Arguments args;
		try {
			// Any exception from SEApi, including a failed cast of its result, becomes a failed
			// result and a RuntimeException.
			args = (Arguments)seapi.getAssignedApplication();
			String oldApplication = args.getAsString("appName");
        	logcat.debug("Assigned application is " + oldApplication); 
			return oldApplication;
		} catch (Exception e) {
        	setErrorResultAndThrowException("Retrieving the assigned application failed", e);
		}
		return null;
	}

	private long getAvailableDiskSpace() {
		Arguments args = null;
		
		try {
			// A failure here becomes a failed result and a RuntimeException before args is read.
			args = (Arguments)getSeApi().getFreeDiskSpace();
		} catch (Exception e) {
        	setErrorResultAndThrowException("The operation of retrieving the disk space value failed", e);
		}
        // Multiplies the availableSpace count by diskUnits to get bytes, e.g. 400 units of 1024
        // give 409600; the product is computed as a long.
        long availableSpace = args.getAsInteger("availableSpace").longValue();
		Integer diskUnits = (Integer)args.get("diskUnits");
		return availableSpace * diskUnits.intValue();
	}

	/**
	 * Reads the com.lorsaza.pqi.args system property through the agent. Any failure to read it gives
	 * an empty string, so callers never receive null from a failed lookup.
	 */
	private String getCliOptions() { // command-line arguments
	    String options;
        try {
			options = (String)AgentApiFactory.createAgentApi(
					getMBeanServer()).getSystemProperty("com.lorsaza.pqi.args");
		} catch (Exception e) {
		    options = "";
		}
		if (options == null) {
		    options = "";
		}
	    logcat.debug("getCliOptions=" + options);
		return options;
	}

	/**
	 * Reads in 1000-byte chunks until read reports no more data and decodes each chunk with the
	 * platform default charset; an empty file gives an empty string.
	 */
	private String getFileContentAsString(File file) throws Exception {
		byte[] bytes = new byte[1000];
		StringBuffer fileData = new StringBuffer();
		String fileDataString;
		
		FileInputStream	fis = new FileInputStream(file);
		for (int len = fis.read(bytes); len > 0; len = fis.read(bytes)) {
			String str = new String(bytes, 0, len);
			fileData.append(str);
		}
		fis.close();
		fileDataString = fileData.toString();

		return fileDataString;
	}

	/**
	 * 
	 * @param pqbFilename - the full pqb name (full path inside the SE)
	 */
	private void setLastAppliedFile(String pqbFilename) throws Exception {
		// If the root directory lacks system/p3hidden/um/, this call throws and the MBean invoke
		// below is never reached.
		fetchUserDir(POLICY_PQB_PATH_IN_SE);
		getMBeanServer().invoke(new ObjectName(ENGAGE_SE_MBEAN_NAME), "setLastAppliedFile", new Object[] {pqbFilename},
				new String[] { String.class.getName() });
	}
	
	/**
	 * Returns the name of the last applied pqb file (used in Lorsaza pqi's)
	 * 
	 * @return
	 * @throws Exception
	 */
	private File getLastAppliedPqb() throws Exception {
		Object obj = getMBeanServer().invoke(new ObjectName(ENGAGE_SE_MBEAN_NAME), "getLastAppliedFile", new Object[] {}, new String[] {});
		logcat.debug("last applied pqb = "+obj);
		// A null attribute gives null, which callers must handle; otherwise the attribute's string
		// form becomes the File path.
		if(obj == null) {
			return null;
		} else {
			String pqbFilename = obj.toString();
			return new File(pqbFilename);
		}		
	}
	
	/**
	 * The method returns the absolute path for the given relative path
	 *  
	 * @param relativePath
	 * @return
	 * @throws Exception
	 */
	private String fetchUserDir(String relativePath) throws Exception {
		// Plain concatenation with no separator added between the home directory and the relative
		// path.
		return fetchRootUserDir()+relativePath;
	}

	/**
	 * The method returns the root dir for the pqb file
	 * 
	 * @return
	 * @throws Exception
	 */
	private String fetchRootUserDir() throws Exception {
		Object obj = getMBeanServer().getAttribute(MBeanNames.FILE_MANAGER, ROOT_ATTRIBUTE_NAME);
		String rootDirectory = obj.toString();
		logcat.debug("Root is " + rootDirectory);
		// Keeps everything before the first system/p3hidden/um/, e.g. /data/system/p3hidden/um/x
		// gives /data/; without that segment indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String homeDirectory = rootDirectory.substring(0,rootDirectory.indexOf(P3_HIDDEN_UM_PATH));
		logcat.debug("home directory is " + homeDirectory);
		return homeDirectory;
	}

	/**
	 * The directory helpers all end with a separator, e.g. root /r gives /r/loader/lib/, so file
	 * names can be appended directly.
	 */
	private String getLoaderLibDir(String rootDirectory) {
		return rootDirectory + File.separatorChar + "loader" + File.separatorChar
		+ "lib" + File.separatorChar;
	}

	/**
	 * Prefix of the start and finish notices, e.g. Engage PQI 1.2: for module version 1.2.
	 */
	private String getLogMsgPrefix(ModuleReader moduleReader) {
		return "Engage PQI " + moduleReader.getModuleVersion() + ": ";
	}

	private String getMbeancfgDir(String rootDirectory) {
		return rootDirectory + File.separatorChar + "mbeancfg" + File.separatorChar;
	}

	private String getConfigDirecoty(String rootDirectory) {
		return rootDirectory + File.separatorChar + "config" + File.separatorChar;
	}

	/**
	 * Picks the first usable item of description, error number and message, then appends the
	 * detailed description when it is non-empty and differs from the description. Example:
	 * description A with detail B gives A: B; with every item empty it returns an empty string.
	 */
	private String getNmsfeMsg(NativeMethodStatusFailException nmsfe) {
		String desc = nmsfe.getErrorDesc();
		String detail = nmsfe.getErrorDetailedDesc();
		
		StringBuffer result = new StringBuffer();
		if (desc != null && !desc.equals("")) {
			result.append(desc);
		} else if (nmsfe.getErrorNumber() != null) {
			result.append("error code: " + nmsfe.getErrorNumber());
		} else if (nmsfe.getMessage() != null && !nmsfe.getMessage().equals("")) {
			result.append(nmsfe.getMessage());
		}
		
		if (detail != null && !detail.equals("") && !detail.equals(desc)) {
			result.append(": ").append(detail); // append instead of "+" because this is a string buf
		}
		return result.toString();
	}

	/**
	 * Returns the platform name reported by SEApi, except that an SCE1000 (case ignored) whose
	 * hardware version contains 4GBE_AS_2 is reported as SCE1000_2U; the result feeds the replace
	 * utilities and the default capacity option name.
	 */
	private String getPlatformType() throws WrapperException {
		Arguments arguments = (Arguments)getSeApi().getPlatform();
		String platform = arguments.getAsString("platform");
		logcat.debug("platform arguments=" + platform);
		if (PLATFORM_SE1000.equalsIgnoreCase(platform)) { // SE1000
			arguments = (Arguments) getSeApi().getHardwareVersion();
			String hardware = arguments.getAsString("version");
			logcat.debug("hardware arguments=" + hardware);
			if (hardware.indexOf(HARDWARE_2U) > -1) { // SE1000-2U
				return PLATFORM_SE1000_2U;
			}
		}
		return platform;
	}

	private int getRequiredDiskSpace(ModuleReader moduleReader) {
        Properties properties = moduleReader.getModuleProperties();
        // A missing property or non-numeric text makes the Integer constructor throw
        // NumberFormatException, which canPerformInstall does not catch; the value must fit in an
        // int.
        String requiredDiskSpaceStr = properties.getProperty(REQUIRED_DISK_SPACE);
        Integer requiredSpace = new Integer(requiredDiskSpaceStr);
		return requiredSpace.intValue();
	}

	private String getRootDirectory() {
		Object obj;
		String rootDirectory = null;
		
        try {
	        // Each call re-reads the root attribute from the file-manager MBean rather than
	        // caching it.
	        obj = getMBeanServer().getAttribute(MBeanNames.FILE_MANAGER, ROOT_ATTRIBUTE_NAME);
	        rootDirectory = obj.toString();
		} catch (Exception e) {
        	setErrorResultAndThrowException("The operation of retrieving the root directory failed", e);
		}
        logcat.debug("Root is " + rootDirectory);
		return rootDirectory;
	}

	/**
	 * The first call creates the SEApi from the MBean server; later calls return the same
	 * instance.
	 */
	private SEApi getSeApi() {
		if (seApi == null) {
			seApi = SEApiFactory.createSEApi(getMBeanServer());
		}
		return seApi;
	}

	private void init() {
		stages = 1;
		progressIndex = 0;
		progressString = null;
		success = true;
		resultMessage = null;
	}

	/**
	 * Deletes each listed file from the mbeancfg directory if it exists; a file that exists but
	 * cannot be deleted aborts the install.
	 */
	private void removeOldMbeancfgFiles(String mbeancfgDirectory) {
		for (Iterator iter = EngageModulePerformerMBean.ENGAGE_REMOVE_TXT_FILES.iterator(); iter.hasNext();) {
            String engageTextFileName = (String)iter.next();
			File cfgFile = new File(mbeancfgDirectory, engageTextFileName);
			if (cfgFile.exists()) {
				if (!cfgFile.delete()) {
		        	setErrorResultAndThrowException("The operation of deleting an old " +
		        			"Engage Mbean configuration file failed");
				}
			}
		}
	}
	
	/**
	 * Deletes any file at the target before renaming, since File.renameTo may fail when the
	 * destination exists; if the source is missing, the target is still deleted and nothing else
	 * happens.
	 */
	private void renameLastAppliedPqb(File currPqbFile, File newPqbFile) {
		logcat.debug("renaming last applied pqb");
		if(newPqbFile.exists()) {
			newPqbFile.delete();
		}
		if(!currPqbFile.exists()) return;
			currPqbFile.renameTo(newPqbFile);
	}

	/**
	 * Unlike setErrorResultAndThrowException it returns normally, which lets the can-perform
	 * checks answer false.
	 */
	private void setAndLogErrorResult(String errMsg) {
		logcat.error(errMsg);
		setResult(errMsg, false);
	}

	/**
	 * Sets packageId to each template's own id for templates 1 to 199, one functionality call
	 * each; the first failure stops the loop and propagates to install.
	 */
	private void setAnonymSubsTemplates() throws Exception {
		final String[] tuneableNames = {"packageId"};
		
		for (int pkgId=1; pkgId<MAX_PACKAGES ; pkgId++) {
        	final String [] tunableValues = {Integer.toString(pkgId)};
        	Arguments args = new Arguments(new String[] { "tcid", "isMeter", "variableName", "variableValue" },
        			new Object[] { new Integer(pkgId), Boolean.FALSE, tuneableNames, tunableValues });
            logcat.debug("setting Anonymous template " + pkgId);
        	wrappedInvoke("PRT_setTemplateVariables",args);
		}
	}

	/**
	 * Sets the Engage rdr categories from the rdr category configuration properties.
	 * 
	 * @throws WrapperException 
	 */
	private void setRdrCategories() throws WrapperException {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		Properties props = loadRdrCategoryProperties();
		
		// Falls back to category 1 when default.category is absent, although
		// loadRdrCategoryProperties always puts it.
		String defaultCategoryStr = props.getProperty("default.category");
		if (isDebugEnabled) logcat.debug("default category = "+defaultCategoryStr);
		if (defaultCategoryStr == null) {
			defaultCategoryStr = "1";
		}
		Long defaultCategory = new Long(defaultCategoryStr);
		
		// Properties is hash-based, so tags are visited in hash order, not in the order they were
		// put.
		Iterator iterator = props.keySet().iterator();
		while (iterator.hasNext()) {
			String rdrTagStr = (String)iterator.next();
			if (rdrTagStr.equals("default.category")) continue;
			
			String rdrCategoryStr = props.getProperty(rdrTagStr);
			// Tags exceed the int range, so both checks use Long.parseLong; a non-numeric tag or
			// category is skipped with a warning.
			if (!isNumeric(rdrTagStr)) {
				logcat.warn("Expected a number in the RDR ini file but found \"" + rdrTagStr);
				continue;
			}
			if (!isNumeric(rdrCategoryStr)) {
				logcat.warn("Expected a number in the RDR ini file but found \"" + rdrCategoryStr);
				continue;
			}
			if (isDebugEnabled) logcat.debug("Setting RDR tag "+rdrTagStr+" category "+rdrCategoryStr);
			assignRdrTagToCategory(defaultCategory, rdrTagStr, rdrCategoryStr);
		}
	}

	/**
	 * Two calls per tag: the first adds the tag to its configured category with argRemove false,
	 * the second removes it from the default category with argRemove true. Example: tag 3000000001
	 * with category 4 and default 1 is added to 4, then removed from 1.
	 */
	private void assignRdrTagToCategory(Long defaultCategory, String rdrTagStr, String rdrCategoryStr) throws WrapperException {
		Arguments args = new Arguments(new String[] { "argRdrTag", "argRdrCategory", "argRemove" },
			new Object[] { new Long(rdrTagStr), new Long(rdrCategoryStr), Boolean.FALSE });
		logcat.debug("setting rdr category");
		wrappedInvoke("RDR_setRdrCategory", args);
		
		args = new Arguments(new String[] { "argRdrTag", "argRdrCategory", "argRemove" },
			new Object[] { new Long(rdrTagStr), defaultCategory, Boolean.TRUE });
		logcat.debug("removing default rdr category");
		wrappedInvoke("RDR_setRdrCategory", args);
	}

	/**
	 * Returns the rdr tag to rdr category mapping, including the default category
	 */
	private Properties loadRdrCategoryProperties() throws WrapperException {
		Properties props = new Properties();
		// Built in code rather than read from a file; keys are tag numbers and values category
		// numbers, both as strings.
		props.put("default.category", "1");
		props.put("4042322032", "4");
		props.put("4042322033", "4");
		props.put("4042322034", "4");
		props.put("4042322035", "4");
		props.put("4042321986", "3");
		props.put("4042321987", "3");
		props.put("4042321988", "3");
		props.put("4042321942", "2");
		props.put("4042321943", "2");
		props.put("4042321944", "2");
		props.put("4042321945", "2");
		props.put("4042321946", "2");
		props.put("4042321952", "4");
		props.put("3000000001", "4");
		props.put("3000000002", "4");
		return props;
	}

	/**
	 * Accepts anything Long.parseLong accepts, including a leading minus sign; null and values
	 * outside the long range give false.
	 */
	private boolean isNumeric(String str) {
		try {
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Look for command line parameter:
	 * capacityOption=<capName> or default
	 * 
	 * @throws WrapperException
	 */
	private void setCapacityOption() throws WrapperException {
		final String options =  getCliOptions();
		String option = "EngageDefault" + getPlatformType();
		logcat.debug("capacity-option=" + option);
		
		// Options are split on semicolons; the first capacityOption= token wins and ends the scan,
		// and tokens before it are warned about and ignored. Example: foo;capacityOption=Big;bar
		// gives Big with only foo warned, while an empty string keeps a default such as
		// EngageDefaultSCE2000.
		StringTokenizer tok = new StringTokenizer(options,";");
		final String capacityOptionKey = "capacityOption=";
		String str;

		while (tok.hasMoreElements()) {
			str = (String)tok.nextElement();
			logcat.debug("option = " + str);
			if (str.startsWith(capacityOptionKey)) {
				option = str.substring(capacityOptionKey.length());
				break;
			} else {
				logcat.warn("argument " + str + " is invalid and was ignored");
			}
		}
		setCapacityOption(option);
	}

	/**
	 * The capacity option is set for slot 0 only.
	 */
	private void setCapacityOption(String capacityOptionName) throws WrapperException {
		logcat.debug("capacity-option=" + capacityOptionName);
    	Arguments args = new Arguments(new String[] { "slot", "name" }, 
    			new Object[] { new Integer(0), capacityOptionName });
		wrappedInvoke("TASKS_setCapacityOption", args);
	}

	/**
	 * Shorthand with no cause, so extractMoreInfo returns the message unchanged.
	 */
	private void setErrorResultAndThrowException(String errMsg) {
		setErrorResultAndThrowException(errMsg, null);
	}

	/**
	 * Logs with the cause, enriches the message from a WrapperException root cause, records a
	 * failed result and throws. If the LGR write inside setResult fails, that RuntimeException is
	 * thrown instead, carrying the LGR error text.
	 */
	private void setErrorResultAndThrowException(String errMsg, Throwable throwable) {
		logcat.error(errMsg, throwable);
		errMsg = extractMoreInfo(errMsg, throwable);
		setResult(errMsg, false);
		throw new RuntimeException(errMsg);
	}

	/**
	 * Synchronized writer of the index and message pair; the getters read the fields without
	 * locking.
	 */
	private synchronized void setProgressStringAndIndex(String message, int index) {
		progressIndex = index;
		progressString = message;
    }

	/**
	 * A failed result is first written to the LGR log with severity 1 and only then stored; if
	 * that write throws, addUserMsgToLog has already stored its own error text and success false.
	 */
	private void setResult(String message, boolean success) {
		if (!success) {
			addUserMsgToLog("Engage PQI Operation Failed: " + message, MSG_SEVERITY_ERROR);
		}
        this.success = success;
		this.resultMessage = message;
	}

	/**
	 * invokes a functionality method, wrapping the JMX exceptions in a WrapperException
	 * 
	 * @param methodName
	 * @param args
	 * @return new Arguments filled with the results
	 * @throws WrapperException
	 */
	private Arguments wrappedInvoke(String methodName, Arguments args) throws WrapperException {
		// Every functionality call goes to MBeanNames.FUNCTIONALITY with a single Arguments
		// parameter; the three checked JMX exceptions are logged and wrapped, while runtime
		// exceptions pass through unwrapped.
		try {
			return (Arguments)getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, methodName, new Object[] { args },
	                new String[] { Arguments.class.getName() });
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new WrapperException(e);
		} catch (MBeanException e) {
			logcat.error(e.getMessage(), e);
			throw new WrapperException(e);
		} catch (ReflectionException e) {
			logcat.error(e.getMessage(), e);
			throw new WrapperException(e);
		}
	}

    /**
     * Returns the text from after jar= up to and including the next .jar, e.g. jar=eng20123.jar
     * gives eng20123.jar. Without .jar the end index is -1 and substring throws, which isJarActive
     * turns into a failed result.
     */
    protected String getAppliedJarFromTextFile(File textFile) throws Exception {
		String textFileData = getFileContentAsString(textFile);
		int index1 = textFileData.indexOf("jar=");
		int index2 = textFileData.indexOf(".jar",index1);
		String appliedJar = textFileData.substring(index1 + 4, index2+4);
		logcat.debug("Applied jar is " + appliedJar);
		return appliedJar;
	}

	/**
	 * copies the module content to its target directories. The correct directories are retrieved from the PQI properties
	 * inside the module.
	 * 
	 * @param moduleReader
	 * @param workRoot
	 * @param stage - PQI stage number
	 * @param removeRollbackFile - whether or not the existing rollback file should be erased
	 * @throws IOException - exception from moduleReader
	 */
	protected void install(ModuleReader moduleReader, File workRoot, int stage, boolean removeRollbackFile) throws IOException {
		File newFile;
        
        // The steps run in a fixed order: reset the version, clear the scheduled task and ensure
        // the ignore-filter partition, copy the jar and text files, delete the old csv and netflow
        // files, unassign and replace the SLI and assign it, load the csv and netflow data, copy
        // the extra files, then set templates, start RPC, set RDR categories and save.
        resetPpVersion();
        clearScheduledTasks("set.this.month");
        createFlowFiltersPartition(getSeApi());
        
		String rootDirectory = getRootDirectory();
    	String loaderLibDirectory = getLoaderLibDir(rootDirectory);
    	String mbeancfgDirectory = getMbeancfgDir(rootDirectory);
    	String configDirectory = getConfigDirecoty(rootDirectory);
    	String appDir = null;
		try {
			appDir = getSeApi().getSESliApplicationDirectory().toString();
		} catch (Exception e) {
			setErrorResultAndThrowException("Failed to get SEApi application directory", e);
		}

		String rollbackFileName; // rollback data
		
		Properties properties = moduleReader.getModuleProperties();
        String engageMbeanFileName = properties.getProperty(ENGAGE_MBEAN_FILE_NAME);
        String newSliFileName = properties.getProperty(APPLICATION_SLI);
        

        // Each file is extracted to workRoot/bck and then renamed into place; File.renameTo may
        // fail when the two locations are on different file systems, which aborts the install.
        File backDir = new File(workRoot, "bck");
        // delete old files if already exist
        File oldFile = null;

		//
		// check rollback file existence
		//
		String version = get3digitVersion(engageMbeanFileName);
		rollbackFileName = EngageModulePerformerMBean.ROLLBACK_FILE_PREFIX + version + EngageModulePerformerMBean.ROLLBACK_FILE_SUFFIX;
		// Starting from stage 1, the first report is at 4, and the post-increment afterwards moves
		// on to 5.
		stage += 3;
		setProgressStringAndIndex("Looking for old rollback data and deleting it", stage);
		File rollbackFile = new File(rootDirectory, rollbackFileName);
		// performUpgrade passes false so that a marker just written by backupFilesForRollback
		// survives.
		if (removeRollbackFile && rollbackFile.exists()) {
			logcat.debug("deleting old rollback file");
			boolean deleted = rollbackFile.delete();
			if (!deleted) {
	        	setErrorResultAndThrowException("The operation of deleting old rollback file failed");
			}
		}
		setProgressStringAndIndex("Looking for old rollback data and deleting it", stage++);
	
        // Only a jar with the new module's name is deleted first; a jar with another version's
        // name is left in loader/lib.
        oldFile = new File(loaderLibDirectory, engageMbeanFileName);
        if (oldFile.exists()) {
            if (!oldFile.delete()) {
            	setErrorResultAndThrowException("The operation of deleting an old jar file, prior to overwriting it, failed");
            }
        }
	
        // save the new jar file
        //
        File jarFile = new File(backDir, engageMbeanFileName);
        moduleReader.extractFileEntry(engageMbeanFileName, jarFile);
        if (!jarFile.renameTo(new File(loaderLibDirectory, engageMbeanFileName))) {
        	setErrorResultAndThrowException("The operation of saving Engage jar file failed (rename failed)");
        }
        logcat.debug("Copied jar file " + jarFile.getCanonicalPath());
        
        //
        // save new text file
        // first check if directory exist
        //
   
        File mbeancfgDir = new File(mbeancfgDirectory);
        if (!mbeancfgDir.exists()) {
            if (!mbeancfgDir.mkdir()) {
                String msg = "Failed to crate directory <ROOT>/mbeancfg";
                setErrorResultAndThrowException(msg);
            }
        }

        removeOldMbeancfgFiles(mbeancfgDirectory);

        for (Iterator iter = ENGAGE_TXT_FILE_NAMES.iterator(); iter.hasNext();) {
            String engageTextFileName = properties.getProperty((String)iter.next());
            oldFile = new File(mbeancfgDirectory, engageTextFileName);
            if (oldFile.exists()) {
                if (!oldFile.delete()) {
                	setErrorResultAndThrowException("The operation of deleting an old Engage file, prior to overwriting it, failed");
                }
            }
            newFile = new File(backDir, engageTextFileName);
        	moduleReader.extractFileEntry(engageTextFileName, newFile);
            if (!newFile.renameTo(new File(mbeancfgDirectory, engageTextFileName))) {
            	setErrorResultAndThrowException("The operation of saving an Engage text file failed");
            }
            logcat.debug("Copied text file " + newFile.getCanonicalPath());
        }
        // The csv and netflow files are only deleted here; their new copies are extracted after
        // the SLI is assigned.
        String applicationCsvStatsFileName = properties.getProperty(APPLICATION_STATS);
        oldFile = new File(configDirectory, applicationCsvStatsFileName);
        if (oldFile.exists()) {
            if (!oldFile.delete()) {
            	setErrorResultAndThrowException("The operation of deleting an old Engage csv stats file, prior to overwriting it, failed");
            }
        }
        String netflowMappingFileName = properties.getProperty(NETFLOW_MAPPING);
        oldFile = new File(configDirectory, netflowMappingFileName);
        if (oldFile.exists()) {
            if (!oldFile.delete()) {
            	setErrorResultAndThrowException("The operation of deleting an old netflow mapping file, prior to overwriting it, failed");
            }
        }

        //
        // unassign old sli file and save new one 
        //
        oldFile = new File(appDir, newSliFileName);
        if (oldFile.exists()) {
            if (!oldFile.delete()) {
            	setErrorResultAndThrowException("The operation of deleting the old SLI file, prior to overwriting it, failed");
            }
        }
        newFile = new File(backDir, newSliFileName);
		logcat.debug("before SLI ...");
		long t1 = System.currentTimeMillis();
		
		try {
			// The old application is unassigned before the SLI file is replaced, and before the
			// last applied pqb is deleted.
			getSeApi().unassignApplication();
		} catch (WrapperException e) {
        	setErrorResultAndThrowException("The operation of unassigning the old application failed", e);
		}
		// Runs after the unassign, which is why performUpgrade moves the pqb aside before calling
		// install.
		deletLastAppliedPqb();
		moduleReader.extractFileEntry(newSliFileName, newFile);
		long t2 = System.currentTimeMillis();
        if (!newFile.renameTo(new File(appDir, newSliFileName))) {
        	setErrorResultAndThrowException("The operation of saving the SLI file failed");
        }
		long t3 = System.currentTimeMillis();
		// t1 to t2 covers the unassign, the pqb deletion and the extraction, and t2 to t3 the
		// rename.
		logcat.debug("SLI unassign time = "+(t2-t1) + " rename time = "+(t3-t2));
		logcat.debug("Copied SLI file "+ newFile.getCanonicalPath());
		setProgressStringAndIndex("Copied SLI file", stage++);
		try {
			// The SLI path is the application directory string followed directly by the file name.
			stage = assignApplication(moduleReader, workRoot, appDir + newSliFileName, getSeApi(), stage);
		} catch (Exception e) {
        	setErrorResultAndThrowException("The Install process failed in assigning an SLI file", e);
		}

        //
        // save CSV file
        //
        newFile = new File(backDir, applicationCsvStatsFileName);
		moduleReader
				.extractFileEntry(applicationCsvStatsFileName, newFile);
        if (!newFile.renameTo(new File(configDirectory, applicationCsvStatsFileName))) {
        	setErrorResultAndThrowException("The operation of saving an Engage csv file failed");
        }
        // Full path handed to the functionality MBean so that it imports the log fields from the
        // csv file just placed.
        String appFilePath = configDirectory + File.separatorChar + applicationCsvStatsFileName;

        try {
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "LGR_importApplicationStatsLogFields", new Object[]{appFilePath},
				new String[]{String.class.getName()});
        } catch (Exception e) {
        	setErrorResultAndThrowException("The operation of loading the application stats log fields failed", e);
		}
        newFile = new File(backDir, netflowMappingFileName);
		moduleReader.extractFileEntry(netflowMappingFileName, newFile);
        if (!newFile.renameTo(new File(configDirectory, netflowMappingFileName))) {
        	setErrorResultAndThrowException("The operation of saving a netflow mapping file failed");
        }
        String netFlowMappingFilePath = configDirectory + File.separatorChar + netflowMappingFileName;
        try {
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "NETFLOW_importNetflowTemplatesMapping", new Object[]{netFlowMappingFilePath},
				new String[]{String.class.getName()});
        } catch (Exception e) {
        	setErrorResultAndThrowException("The operation of loading the netflow mapping file failed", e);
		}
        //
        // save additional files
        // first check if directory exist
        //
        Enumeration enumeration = properties.propertyNames();
        // mkdir creates only the last directory level, so a PATH_ value whose parent is missing
        // aborts the install.
        while (enumeration.hasMoreElements()) {
        	String key = (String)enumeration.nextElement();
        	if (key.startsWith(EngageModulePerformerMBean.FILE_PREFIX)) {
        		String pathKey = EngageModulePerformerMBean.PATH_PREFIX + key.substring(EngageModulePerformerMBean.FILE_PREFIX.length());
        		String fileName = properties.getProperty(key);
        		String filePath = rootDirectory + properties.getProperty(pathKey);
        		File path = new File(filePath);
        		if (!path.exists()) {
        			if (!path.mkdir()) {
        	        	setErrorResultAndThrowException("The operation of creating the directory " + filePath + " failed");
        			}
        		}
        		logcat.debug("Copying  file " + fileName +" to " + (new File(filePath, fileName)).getCanonicalPath());
        		oldFile = new File(filePath, fileName);
        		if (oldFile.exists()) {
        			if (!oldFile.delete()) {
            			setErrorResultAndThrowException("The operation of deleting the file " + filePath + fileName + 
            					", prior to overwriting it, failed");
        			}
        		}
        		newFile = new File(backDir, fileName);
    			moduleReader.extractFileEntry(fileName, newFile);
    			if (!newFile.renameTo(new File(filePath, fileName))) {
    	        	setErrorResultAndThrowException("The operation of saving the file " + filePath + fileName + " failed");
    			}
    	        logcat.debug("Copied file " + newFile.getCanonicalPath());
        	}
        }
                
        try {
			// Each of the last steps advances the stage by one before it reports.
			stage++;
			logcat.debug("setting anonymous subscribers templates");
			setProgressStringAndIndex("Setting anonymous subscriber templates", stage);
			setAnonymSubsTemplates();
		} catch (Exception e) {
			setErrorResultAndThrowException("Setting anonymous subscriber templates failed", e);
		}
		try {
			logcat.debug("Enabling RPC");
			// The PRPC MBean's start operation takes no parameters, so null arrays are passed.
			getMBeanServer().invoke(MBeanNames.PRPC, "start", null, null);
			stage++;
			setProgressStringAndIndex("Enabled RPC Server", stage);
			logcat.debug("setting config");
			getSeApi().saveGeneralConfigurationData();		
			stage++;
			setProgressStringAndIndex("The configuration is saved", stage);
		} catch (Exception e) {
			setErrorResultAndThrowException("Enabling RPC failed", e);
		}
		
		try {
			stage++;
			logcat.debug("Setting RDR categories");
			setProgressStringAndIndex("Setting RDR categories", stage);
			setRdrCategories();
		} catch (Exception e) {
			setErrorResultAndThrowException("Setting RDR categories failed", e);
		}

		try {
			// Persists the application configuration after templates and RDR categories are set,
			// before the final progress report.
			getSeApi().saveApplicationConfigurationData();
		} catch (WrapperException e) {
        	setErrorResultAndThrowException("Saving application data failed failed", e);
		}
		setProgressStringAndIndex("The operation of copying the install files was successfully completed", stage++);
    }

    /**
     * Checks that the jar= entry in the mbeancfg text file contains jarFile; both outcomes go
     * through setResult, so a negative answer is also written to the LGR log. A missing text file
     * returns false.
     */
    protected boolean isJarActive(String textFileName, String jarFile) {
		String rootDirectory = getRootDirectory();
    	String mbeancfgDirectory = getMbeancfgDir(rootDirectory);
		File textFile = new File(mbeancfgDirectory, textFileName);
		if (!textFile.exists()) {
			setResult("Engage text file " + mbeancfgDirectory + File.separatorChar + textFileName + " is missing", false);
			return false;
		}
		try {
			String appliedJar = getAppliedJarFromTextFile(textFile);
			//
			// checking if the applied jar is the same as the uninstalled one
			//
			if (appliedJar != null && appliedJar.indexOf(jarFile) != -1) {
				String msg = "Engage jar " + jarFile + " is active";
				logcat.debug(msg);
				setResult(msg, true);
				return true;
			} else {
				String errMsg = "Engage jar " + jarFile + " is not active";
				logcat.debug(errMsg);
				setResult(errMsg, false);
				return false;
			}
		} catch (Exception e) {
        	setErrorResultAndThrowException("The operation of retrieving the file's content failed", e);
		}
		return true;
	}

    /**
     * Unassigns the application, attempt to clear all changes that engage made to SE
     * 
     * @param moduleReader
     * @param stage - stage number
     * @return stage number
     */
    protected int unInstall(ModuleReader moduleReader, int stage) {

    	String engageTextFileName = null;
    	String applicationCsvStatsFileName = null;
 		// Removal order: unassign and save, clear dated tuneables and flow filters, delete the jar
 		// and text files, unload the csv fields then delete the file, clear the netflow mapping
 		// then delete the file, delete the SLI and FILE_ entries, and finally the last applied
 		// pqb. Each file must exist, since a false File.delete aborts with a failed result.
 		String rootDirectory = getRootDirectory();
		setProgressStringAndIndex("Starting to delete the installed files", stage++);
    	String loaderLibDirectory = getLoaderLibDir(rootDirectory);
    	String mbeancfgDirectory = getMbeancfgDir(rootDirectory);
    	String configDirectory = getConfigDirecoty(rootDirectory);
    	String appDir = null;
		try {
			appDir = getSeApi().getSESliApplicationDirectory().toString();
		} catch (Exception e) {
			setErrorResultAndThrowException("Failed to get SEApi application directory", e);
		}

		Properties properties = moduleReader.getModuleProperties();
        String engageMbeanFileName = properties.getProperty(ENGAGE_MBEAN_FILE_NAME); 
        String newSliFileName = properties.getProperty(APPLICATION_SLI);
        
        File oldEngageMbeanFile = new File(loaderLibDirectory, engageMbeanFileName);
        File oldSliFile = new File(appDir, newSliFileName);
                
		try {
			getSeApi().unassignApplication();
			getSeApi().saveApplicationConfigurationData();
			logcat.debug("Unassigning SLI " + newSliFileName);
			setProgressStringAndIndex("Unassigning old SLI", 2);
		} catch (Exception e) {
        	setErrorResultAndThrowException("The operation of unassigning an application failed", e);
		}

		// Failures here are only logged, so leftover dated descriptors do not stop the uninstall.
		clearDatedTuneablesChanges();
		
		try {
			clearFlowFilters(getSeApi());
		} catch (WrapperException e) {
			logcat.error("Failed to clear Flow Filters configurations.");
		}

    	// delete the currently loaded jar
    	if (!oldEngageMbeanFile.delete()) {
    		setErrorResultAndThrowException("The operation of deleting the Engage jar " + oldEngageMbeanFile.getAbsolutePath()
    				+ " failed");
		}
    	
    	// delete the text files
        for (Iterator iter = EngageModulePerformerMBean.ENGAGE_TXT_FILE_NAMES.iterator(); iter.hasNext();) {
            engageTextFileName = properties.getProperty((String)iter.next());
        	File oldEngageTextFile = new File(mbeancfgDirectory, engageTextFileName);
			if (!oldEngageTextFile.delete()) {
	        	setErrorResultAndThrowException("The operation of deleting Engage's text file failed");
			}
        }
		// The stats fields are unloaded before their csv file is deleted.
		try {
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "LGR_unloadApplicationStatsCSV", new Object[]{},
				new String[]{});
		} catch (Exception e) {
        	setErrorResultAndThrowException("The operation of unloading the application stats log fields failed", e);
		}
        applicationCsvStatsFileName = properties.getProperty(EngageModulePerformerMBean.APPLICATION_STATS);
        File oldEngageTextFile = new File(configDirectory, applicationCsvStatsFileName);
		if (!oldEngageTextFile.delete()) {
        	setErrorResultAndThrowException("The operation of deleting Engage's csv stats file failed");
		}
		try {
			// The netflow mapping is cleared before its file is deleted.
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "NETFLOW_clearTemplatesMapping", new Object[]{},
				new String[]{});
		} catch (Exception e) {
        	setErrorResultAndThrowException("The operation of unloading the netflow mappings failed", e);
		}
    	String netflowMappingFileName = properties.getProperty(EngageModulePerformerMBean.NETFLOW_MAPPING);
		File oldNetflowMappingFile = new File(configDirectory, netflowMappingFileName);
		if (!oldNetflowMappingFile.delete()) {
        	setErrorResultAndThrowException("The operation of deleting netflow mapping file failed");
		}

		// Old SLI
		if (!oldSliFile.delete()) {
        	setErrorResultAndThrowException("The operation of deleting the application SLI file failed");
		}
		
		//
		// delete additional files
		//
        Enumeration enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()) {
        	String key = (String)enumeration.nextElement();
        	if (key.startsWith(EngageModulePerformerMBean.FILE_PREFIX)) {
        		String pathKey = EngageModulePerformerMBean.PATH_PREFIX + key.substring(EngageModulePerformerMBean.FILE_PREFIX.length());
        		String fileName = properties.getProperty(key);
        		String filePath = rootDirectory + properties.getProperty(pathKey);
    			File oldFile = new File(filePath, fileName);
    			// Each extra file is deleted from the root joined with its PATH_ value; the
    			// directory itself is kept.
    			if (!oldFile.delete()) {
	    			setErrorResultAndThrowException("The operation of deleting the file " + filePath + fileName + " failed");
	    		}
        	}
		}
		deletLastAppliedPqb();
		setProgressStringAndIndex("The operation of deleting the installed files was successfully completed", stage++);
		return stage;
		
	}

	public void prePrintInformation(boolean printInformation) {
	}

	/**
	 * Static helpers that send the replace-support and spare-memory settings for slot 0 to the
	 * functionality MBean, wrapping the checked JMX exceptions in WrapperException.
	 */
	static public class AppReplaceUtils {
		/**
		 * 3 * 1024 * 1024 = 3145728 bytes, and the doubled value is 6291456.
		 */
		private static final int CODE_SPARE_MEMORY_BYTES = 3 * 1024 * 1024;
		private static final int CODE_SPARE_MEMORY_BYTES_2k = CODE_SPARE_MEMORY_BYTES * 2;
		private static Category logcat = Category.getInstance(AppReplaceUtils.class);
		private static final int MEMORY_METHOD_BYTES = 1;
		private static final int MEMORY_TYPE_CODE = 0;
		private static final String PLATFORM_SE1000 = "SCE1000";
		private static final String PLATFORM_SE2000 = "SCE2000";

		/**
		 * sets up the code spare memory, doubled on SCE2000
		 * @param server
		 * @param platformType
		 * @throws WrapperException
		 */
		public static void setSceReplaceSpareMem(MBeanServer server, String platformType)
																		throws WrapperException {
			logcat.debug("setting app replace spare memory");
			// An exact, case-sensitive match: only SCE2000 gets 6291456 bytes, and every other
			// platform gets 3145728.
			if (platformType.equals(PLATFORM_SE2000)) {							
				setReplaceSpareMemory(server, 0, MEMORY_TYPE_CODE,
						CODE_SPARE_MEMORY_BYTES_2k, MEMORY_METHOD_BYTES);
			} else {
				setReplaceSpareMemory(server, 0, MEMORY_TYPE_CODE,
						CODE_SPARE_MEMORY_BYTES, MEMORY_METHOD_BYTES);
			}
		}

		/**
		 * This method disables the SCE replace support for the SCE1000 platform
		 * 
		 * @param server
		 * @param platformType
		 * @throws WrapperException
		 */
		public static void setSceReplaceSupportMode(MBeanServer server, String platformType)
						throws WrapperException {
			logcat.debug("setting app replace mode");
			// Only the exact name SCE1000 disables replace support; other platforms keep their
			// current setting.
			if (platformType.equals(PLATFORM_SE1000)) {
				logcat.info("disabling SCE application replace mode on SCE1000");
				setAppReplaceSupport(server,0,false);
			}
		}

		/**
		 * Call the TASKS_setReplaceSupportCfg method
		 * 
		 * @param server
		 * @param slotNumber
		 * @param enable
		 * @throws WrapperException
		 */
		private static void setAppReplaceSupport(MBeanServer server, int slotNumber,
			boolean enable) throws WrapperException {

			// The boxed parameters and the signature list must match the target operation's
			// Integer and Boolean parameter types.
			Object[] params = new Object[2];
			params[0] = new Integer(slotNumber);
			params[1] = new Boolean(enable);

			String[] signature = new String[2];
			signature[0] = Integer.class.getName();
			signature[1] = Boolean.class.getName();

			try {
				server.invoke(MBeanNames.FUNCTIONALITY, "TASKS_setReplaceSupportCfg", params,
					signature);
			} catch (InstanceNotFoundException e) {
				throw new WrapperException(e);
			} catch (MBeanException e) {
				throw new WrapperException(e);
			} catch (ReflectionException e) {
				throw new WrapperException(e);
			}
		}

		/**
		 * This method set the spare memory for replace operation.
		 * 
		 * @param server
		 * @param slotNumber
		 * @param type
		 * @param amount
		 * @param method
		 * @throws WrapperException
		 */
		private static void setReplaceSpareMemory(MBeanServer server, final int slotNumber, int type, int amount, int method)
							throws WrapperException {
			// Four Integer parameters in order: slot, memory type, amount in bytes and method.
			Object[] params = new Object[4];
			params[0] = new Integer(slotNumber);
			params[1] = new Integer(type);
			params[2] = new Integer(amount);
			params[3] = new Integer(method);

			String[] signature = new String[4];
			signature[0] = Integer.class.getName();
			signature[1] = Integer.class.getName();
			signature[2] = Integer.class.getName();
			signature[3] = Integer.class.getName();

			try {
				server.invoke(MBeanNames.FUNCTIONALITY, "TASKS_setReplaceSpareMemoryCfg", params,
					signature);
			} catch (InstanceNotFoundException e) {
				throw new WrapperException(e);
			} catch (MBeanException e) {
				throw new WrapperException(e);
			} catch (ReflectionException e) {
				throw new WrapperException(e);
			}
		}
	}
}
