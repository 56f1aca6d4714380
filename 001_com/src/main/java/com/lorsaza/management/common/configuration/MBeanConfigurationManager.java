/*
 * Loads, validates, applies and exports configuration for every MBean on the server that is an
 * instance of ConfigurationParticipant. A file is read into an SMCompleteConf and checked against
 * the section and property keys the MBeans report. Each MBean then validates it through the MBean
 * server, and only if that passes is it applied and followed by postAllApply. The applied
 * configuration, the previous snapshot and the running ValidationResult are static, so they are
 * shared by every instance and every caller. The list of participant MBeans is built once per
 * instance, on first use.
 */
package com.lorsaza.management.common.configuration;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.umserver.networkmodel.DomainManagerMBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Every MBean call goes through MBeanServer.invoke by operation name and signature string, so an
 * MBean missing an operation fails with an exception that the calling loop catches.
 */
public class MBeanConfigurationManager {

    public static final String DEFAULT_CONFIGURATION_FILE_NAME = "p3sm.cfg";
    public static final String CONF_FILE_CLASS = "com.lorsaza.management.common.configuration.CompleteConfiguration";

    public String toString() {
        return super.toString();
    }

    /**
     * The system property "com.lorsaza.agent.cfg.file" overrides the default name; read once at
     * class load.
     */
    public static String confFilename = System.getProperty("com.lorsaza.agent.cfg.file",
            DEFAULT_CONFIGURATION_FILE_NAME);
    /**
     * Directory name appended to the data root or code root; config files are looked up and
     * exported only inside it.
     */
    public static final String CONFIGURATION_DIRECTORY = "config";
    
    /**
     * Shared by the static validation helpers and by the instance methods.
     */
    static Logger logcat = Logger.getLogger(MBeanConfigurationManager.class);
    /**
     * Set once by the constructor and used for every query and invoke; every MBean operation here
     * needs it.
     */
    MBeanServer mbeanServer = null;
    /**
     * The configuration in force, handed to MBeans on apply and postAllApply; loadConfiguration
     * replaces it only after validation passes.
     */
    private static SMCompleteConf currentAppliedCfg = new SMCompleteConf();
    /**
     * Snapshot of the configuration in force before the last successful load;
     * sectionExistedInPrevCfg reads it.
     */
    private static SMCompleteConf previousAppliedCfg = new SMCompleteConf();
    /**
     * Running result that accumulates errors and warnings across reading, general validation,
     * MBean validation and apply. Only loadConfiguration and resetCurrentValidationResult clear
     * it.
     */
    private static ValidationResult currentValidationResult = new ValidationResult();
    /**
     * Null until the first scanMBeans call, which fills it; afterwards it is never rebuilt, so
     * MBeans registered later are not seen.
     */
    LinkedList cfgMBeans = null;
    /**
     * MBeans rejected by the last validation run; apply and postAllApply skip them.
     */
    HashSet currentInvalidConfigMBeans = new HashSet();
    private static final String MBEAN = "MBean ";
    private static final String BOOLEAN = "boolean";
    private static final String RETURNED = " returned ";
    private static final String FILE_SEPARATOR = "file.separator";
    /**
     * Section name prefixes whose sections share one set of keys; see getSectionKeysByPrefix.
     */
    private static final String DOMAIN_SECTION_PREFIX = "Domain.";
    private static final String NE_SECTION_PREFIX = "NE.";
    private static final String SCE_SECTION_PREFIX = "SCE.";

    private static final String USERLOG_NAME = "MBeanConfigurationManager";

    /**
     * Builds the initial applied configuration: it reads confFilename, then snapshots it as the
     * previous configuration. Read errors are only collected in currentValidationResult, so
     * construction succeeds even if the file is missing.
     */
    public MBeanConfigurationManager(MBeanServer server) {
        mbeanServer = server;
        // Set before the read so that system properties can override file values during
        // readConfFile.
        currentAppliedCfg.setOverrideValuesBySystemProperties(true);
        // Runs before the read so the data-root config directory exists before any file lookup.
        initConfigFile();
        readConfigurationFile(currentAppliedCfg, confFilename);        
        // Here the previous snapshot equals the current one, so sectionExistedInPrevCfg returns
        // false for every section read at startup.
        previousAppliedCfg = cloneConfig(currentAppliedCfg);
    }

    /**
     * Returns the live static object, not a copy, so changes made by a caller change the applied
     * configuration.
     */
    public static CompleteConfiguration getSMConfig() {
        return currentAppliedCfg;
    }

    /***************************************************************************
     * This method creates the configuration directory under the data root if
     * it does not exist yet.
     */
    protected void initConfigFile() {
        try {
            File configDir = new File(FileManagerMBean.getRoot()
                    + CONFIGURATION_DIRECTORY);
            // mkdir creates only the last path element and its boolean result is not checked; only
            // a SecurityException is reported.
            if ((configDir.exists() == false)
                    || (configDir.isDirectory() == false)) {

                configDir.mkdir();
            }
        } catch (SecurityException ex) {
            logcat.error("failed to create the config dir: "+ex.getMessage(),ex);
        }
    }

    /**
     * Scans all MBeans to post, if needed, post execution steps after both
     * validation and applying new configuration. The postAllApply method is
     * used only by the ConfigurationParticipantClasses.
     */
    public ValidationResult postAllApplyMBeansConfiguration() {
    	// Collects only errors from failed postAllApply invocations; MBeans that succeed add
    	// nothing.
    	ValidationResult res = new ValidationResult();
        scanMBeans();
        ObjectName name;
        Logger lclLogCat = logcat;
        boolean isDebugEnabled=lclLogCat.isDebugEnabled();
        // Called after applyMBeansConfiguration, so every participant has already received
        // currentAppliedCfg before any postAllApply runs.
        for (Iterator i = cfgMBeans.iterator(); i.hasNext();) {
            name = (ObjectName) i.next();
            // The invalid set comes from the most recent validation run, so MBeans that failed it
            // get neither apply nor postAllApply.
            if (currentInvalidConfigMBeans.contains(name)) {
            	lclLogCat.warn("MBean " + name
                        + " has configuration errors, skipping postAllApply");
                continue;
            }
            try {
                if(isDebugEnabled) {
                	lclLogCat.debug(name + ": postAllApply.");
                }
                // Passes the same shared currentAppliedCfg object to each MBean in scan order.
                mbeanServer.invoke(name, "postAllApply",
                        new Object[] { currentAppliedCfg },
                        new String[] { CompleteConfiguration.class.getName() });
            } catch (Exception e) {
            	String errorMsg = "Error occured during postAllApply ";
            	lclLogCat.error(errorMsg + name, e);
                // One failing MBean does not stop the loop; its message is recorded and the
                // remaining MBeans still run.
                res.addError(errorMsg + name + ": " + e.getMessage());
            }
        }
                
        return res;
    }
    
    /**
     * Scans all MBeans to post the new configuration. The apply method is
     * used only by the ConfigurationParticipantClasses.
     */
    public ValidationResult applyMBeansConfiguration(boolean isBoot) {
    	// Returns a fresh result holding only apply errors; loadConfiguration merges them into
    	// currentValidationResult.
    	ValidationResult res = new ValidationResult();
        scanMBeans();
        ObjectName name;
        logcat.info("Applying new configuration from configuration file: " + confFilename);
        Logger lclLogCat=logcat;
        for (Iterator i = cfgMBeans.iterator(); i.hasNext();) {
            name = (ObjectName) i.next();
            // Skips MBeans rejected by the last validation, so calling this without validating
            // first applies to every participant.
            if (currentInvalidConfigMBeans.contains(name)) {
            	 lclLogCat.warn("MBean " + name
                        + " has configuration errors, skipping apply");
                continue;
            }
            
            lclLogCat.info(name + ": applying configuration.");
            try {
                // isBoot is boxed to Boolean to match the primitive "boolean" signature entry.
                mbeanServer.invoke(name, "applyConfiguration",
                        new Object[] { currentAppliedCfg , new Boolean(isBoot)},
                        new String[] { CompleteConfiguration.class.getName(), BOOLEAN });
            } catch (Exception e) {
            	String errorMsg = "Error occured while applying configuration ";
            	// Logs the root cause with its dump string, but the recorded error keeps only the
            	// outer exception's message.
            	lclLogCat.error(errorMsg + name +", "+Exceptions.getExceptionDumpString(Exceptions.getRoot(e), false), e);
                res.addError(errorMsg + name + ": " + e.getMessage());
            }
        }
        lclLogCat.info("All MBeans finished applying new configuration");
        return res;
    }
    
    
    /**
     * Must be called before validating if earlier errors should not carry over, because
     * validateMBeansConfiguration only adds to the static result.
     */
    public void resetCurrentValidationResult() {
    	currentValidationResult = new ValidationResult();
    }

    /**
     * Calls validateConfiguration of all MBeans that support
     * ConfigurationParticipant
     */
    public ValidationResult validateMBeansConfiguration(boolean ignoreWarnings) {
        // Validates the already applied configuration and always passes isBoot as true.
        return validateMBeansConfiguration(currentAppliedCfg, ignoreWarnings, true);
    }
    
    /**
     * Fills currentValidationResult and currentInvalidConfigMBeans and returns the shared static
     * result itself, not a copy.
     */
    private ValidationResult validateMBeansConfiguration(SMCompleteConf tempCfg, boolean ignoreWarnings, boolean isBoot)
    {
        // Only the invalid set is cleared here; the static result keeps anything added earlier,
        // such as read and general-validation errors from loadConfiguration.
        currentInvalidConfigMBeans.clear(); //clear invalid cfg mbeans.
    	scanMBeans();

        logcat.info("Validating configuration file.");
        ObjectName name;

        Logger lclLogCat = logcat;
        boolean isDebugEnabled=lclLogCat.isDebugEnabled();
        for (Iterator i = cfgMBeans.iterator(); i.hasNext();) {
            name = (ObjectName) i.next();
            
            if (isDebugEnabled) {
            	lclLogCat.debug(name + ": validating configuration.");
            }
            
            try {                
                // Each MBean gets the candidate configuration before it is applied, so it can
                // reject it without affecting currentAppliedCfg.
                Object res = mbeanServer.invoke(name,
                        "validateConfiguration",
                        new Object[] { tempCfg, new Boolean(isBoot) },
                        new String[] { CompleteConfiguration.class.getName(), BOOLEAN });

                // A return value of another type, or a null one, throws here and falls through to
                // the catch below, which marks the MBean invalid.
                ValidationResult mbeanResult = (ValidationResult) res;
                String mbeanResultMessage = mbeanResult.getResult();

                // Any result message other than this exact literal counts as failure: the MBean is
                // marked invalid and all its errors and warnings are copied.
                if (!mbeanResultMessage.equals("sucess")) {
                    if (isDebugEnabled) {                	
                        lclLogCat.debug(name + RETURNED + mbeanResultMessage + ' '
                                + mbeanResult.getErrors().length + '('
                                + currentValidationResult.getErrors().length);
                    }
                    currentInvalidConfigMBeans.add(name);
                    currentValidationResult.addAll(mbeanResult.getErrors(),
                            mbeanResult.getWarnings());
                } else {
                    // Even with the success message, any reported error marks the MBean invalid.
                    // For example, 0 errors and 2 warnings with ignoreWarnings false also marks it
                    // invalid, while the same with ignoreWarnings true only records the warnings.
                    if (mbeanResult.getErrors().length > 0) {
                        currentValidationResult.addErrors(mbeanResult.getErrors());
                        lclLogCat.warn(name + RETURNED + "success" + " for cfg validation" + " but added" + 
                                    mbeanResult.getErrors().length + " errors.");

                        currentInvalidConfigMBeans.add(name);
                        
                    } else if (mbeanResult.getWarnings().length > 0) {
                        currentValidationResult.addWarnings(mbeanResult.getWarnings());
                        if(isDebugEnabled) {
                        	lclLogCat.debug(name + RETURNED + mbeanResult.getWarnings().length + " warnings");
                        }
                        // Warnings are always recorded; ignoreWarnings only decides whether they
                        // block this MBean.
                        if (!ignoreWarnings){
                            currentInvalidConfigMBeans.add(name);
                        }
                    }
                }

            } catch (Exception e) {
            	String errorMsg = "Error occured while validating configuration: ";
            	lclLogCat.error(errorMsg + name, e);
                // An MBean that throws is treated as failed validation, both as an error and in
                // the invalid set.
                currentValidationResult.addError(errorMsg + name + ": "
                        + e.getMessage());
                currentInvalidConfigMBeans.add(name);
            }
        }

        lclLogCat.info("Finished validating new configuration: errors - "
                + currentValidationResult.getErrors().length + " warnings - "
                + currentValidationResult.getWarnings().length + " ignoreWarnings - " + ignoreWarnings);
        
        // Sends the accumulated errors and warnings, including those from earlier steps, to the
        // user log.
        logConfigurationErrorsAndWarnings();

        // Logs only; the invalid set has already been filled and is used later by apply.
        for (Iterator loop = currentInvalidConfigMBeans.iterator(); loop.hasNext();) {
            ObjectName invalidMbean = (ObjectName) loop.next();
            lclLogCat.warn(invalidMbean + " has configuration errors, configuration will not be applied");
        }

        // Callers such as loadConfiguration decide whether to apply by checking this shared
        // result.
        return currentValidationResult;
    }

    /**
     * Adds all currentValidationResult errors and warnings to the SM MBean
     * errors array.
     */
	public void addErrorsToSmmMbean() {
	    int i;
	    Logger lclLogCat = logcat;
	    boolean isDebugEnabled=lclLogCat.isDebugEnabled();
	    if (isDebugEnabled) {
	    	lclLogCat.debug("Adding warnings to SmmMbean");
	    }
	    String warnings[] = currentValidationResult.getWarnings();
	    for (i = 0; i < warnings.length; i++) {
	        if (isDebugEnabled) {
	        	lclLogCat.debug("Adding warning: " + warnings[i]);
	        }
	        // Warnings are posted before errors, and both go in as critical errors with the same
	        // arguments.
	        SmmMbean.addCriticalError(warnings[i], null, true);
	    }
	    String errors[] = currentValidationResult.getErrors();
	    if (isDebugEnabled) {
	    	lclLogCat.debug("Adding errors to SmmMbean");
	    }
	    for (i = 0; i < errors.length; i++) {
	        if (isDebugEnabled) {
	            lclLogCat.debug("Adding error: " + errors[i]);
	        }

	        SmmMbean.addCriticalError(errors[i], null, true);
	    }

	}


    /**
     * This method scans the MBean server for mbeans supporting
     * ConfigurationParticipant and add them into cfgMbeans list.
     */
    private void scanMBeans() {
        // Runs the scan once per instance; every later call returns at once with the cached list.
        if (cfgMBeans != null) { //do this just once..
            return;
        }
        cfgMBeans = new LinkedList();
        logcat.debug("Scanning all MBeans for ConfigurationParticipant support");

        try {
            ObjectName name;
            Set s;
            // Null name and query match every registered MBean.
            s = mbeanServer.queryNames(null, null);
            for (Iterator i = s.iterator(); i.hasNext();) {
                name = (ObjectName) i.next();
                // isInstanceOf is used instead of checking interfaces, so any MBean whose class
                // implements ConfigurationParticipant is included.
                if (mbeanServer.isInstanceOf(name,
                        ConfigurationParticipant.class.getName())) {
                    cfgMBeans.add(name);
                }
            }
        }
        // Careful, we can't throw any other exception
        catch (InstanceNotFoundException e1) {
            // If this is thrown, the scan stops with only the names found so far. Because
            // cfgMBeans is already non-null, no later call scans again.
            logcat.error(e1, e1);
        }
    }

    /**
     * Writes the configuration currently held by all MBeans to a file in the
     * configuration directory.
     * @param fileName name of the file to write
     * @return validationResult holding an error if writing failed
     */
    public ValidationResult exportConfiguration(String fileName) {
        // Always returns a fresh result; it is empty on success and holds one error on failure.
        ValidationResult res = new ValidationResult();
        // The trailing separator lets fileName be appended directly; isInsideDirectory gets the
        // same root.
        String root = FileManagerMBean.getRoot() + CONFIGURATION_DIRECTORY
                + System.getProperty(FILE_SEPARATOR);
        String name = root + fileName;
        try {
            // A name such as "../x.cfg" resolves outside the config directory and ends here as an
            // IOException, recorded like a write failure.
            if (!isInsideDirectory(new File(root), new File(name))) {
                throw new IOException("file is outside the configuration directory");
            }
            logcat.debug("Going to export current SM configuration to " + name);
            SMCompleteConf exportCfg = new SMCompleteConf();
            // Fills an empty configuration from the MBeans' current state rather than exporting
            // currentAppliedCfg.
            getMBeansConfiguration(exportCfg);
            exportCfg.writeConfFile(name);
            logcat.info("Export of current SM configuration to " + name + " finished successfully.");
        } catch (IOException e) {
            String message = "Error occured while exporting SM configuration to " + name
                    + " file: " + e.getMessage();
            logcat.error(message);
            // The error is logged and returned; nothing is thrown to the caller.
            res.addError(message);
        }
        return res;
    }

    /**
     * Loads a fromfile, sets it as the SM complete config file (currentAppliedCfg),
     * and applies it.
     * @param fromFileName file
     * @return overall validationResult
     */
    public ValidationResult overrideConfiguration(String fromFileName, boolean ignoreWarnings) {
        logcat.debug("Override configuration was called with " + fromFileName);
        // Override mode merges the file into the applied configuration instead of replacing it;
        // isBoot is false.
        return loadConfiguration(fromFileName, ignoreWarnings, true, false);
    
    }
    
    /**
     * Loads a fromfile, sets it as the SM complete config file (currentAppliedCfg),
     * and applies it.
     * @param fromFileName file
     * @return overall validationResult
     */
    private ValidationResult loadConfiguration(String fromFileName, boolean ignoreWarnings, boolean isOverride, boolean isBoot) {
        // Each call first clears currentValidationResult, so its outcome reflects only this load.
        logcat.debug("Loading configuration: " + fromFileName 
                + " (ignore warnings: " + ignoreWarnings + ", override configuration: " + isOverride + ')');
        //clear any left over errors.
        currentValidationResult = new ValidationResult();
        
        // Clear and read
        SMCompleteConf tempCfg = new SMCompleteConf();
        // A fresh object is read into so that the applied configuration stays unchanged if
        // anything fails.
        readConfigurationFile(tempCfg, fromFileName);
        // Read failures, such as a missing file or parse errors, end the load before any
        // validation, and nothing is applied.
        if (currentValidationResult.getErrors().length > 0) {
            logConfigurationErrorsAndWarnings();
            UserLog.warn("SM", UserLogMessages.get("MBeanConfigurationManager.loadFailed",
                            new String[] { "" + currentValidationResult.getErrors().length,
                                           "" + currentValidationResult.getWarnings().length }));
            return currentValidationResult;
        }
                
        // In override mode the read file becomes the changes on top of a clone of the applied
        // configuration, so the applied object itself is not modified.
        if (isOverride) {
            // Copied before tempCfg is replaced by the override result, so read warnings are not
            // lost.
            if (tempCfg.getNumberOfWarnings() > 0) //save warnings
                currentValidationResult.addWarnings(tempCfg.getWarnings());
            // The override result is cast back to SMCompleteConf; any other return type would
            // throw ClassCastException here.
            tempCfg = (SMCompleteConf)cloneConfig(currentAppliedCfg).override(tempCfg);
        }              
        // Validate
        
        generalValidateConfiguration(tempCfg);
        
        // General key validation and MBean validation both add to the same static result, so an
        // unknown property fails the load even if every MBean accepts it.
        validateMBeansConfiguration(tempCfg, ignoreWarnings, isBoot);
        // Applies only with no errors at all, and with no warnings unless ignoreWarnings is set;
        // warnings from reading count too.
        if (!currentValidationResult.hasErrors()
                && ((!currentValidationResult.hasWarnings()) || (ignoreWarnings))) {
            // Apply
            previousAppliedCfg = cloneConfig(currentAppliedCfg);
            // previousAppliedCfg is taken before this replacement, so participants asking
            // sectionExistedInPrevCfg during apply see the old configuration.
            currentAppliedCfg = tempCfg;
            // Apply and postAllApply errors are added after the decision to apply, so the success
            // user-log entry below is written even when these add errors.
            currentValidationResult.addErrors(applyMBeansConfiguration(isBoot).getErrors());
            currentValidationResult.addErrors(postAllApplyMBeansConfiguration().getErrors());
            // The message argument shows the ignored warning count only when ignoreWarnings is set
            // and warnings exist, such as "ignored 3 warnings"; otherwise it shows "no warnings".
            UserLog.info("SM",
            		UserLogMessages.get("MBeanConfigurationManager.loadSuccess",
                    new String[] {
                        ((ignoreWarnings && (currentValidationResult.getWarnings().length > 0)) ? ("ignored " + currentValidationResult.getWarnings().length + " warnings")
                        		: "no warnings" )}));
            return currentValidationResult;
        } else { // Failed, just return results
            // The failure entry carries the error and warning counts as strings; nothing was
            // applied.
            UserLog.warn("SM", UserLogMessages.get("MBeanConfigurationManager.loadFailed",
                            new String[] {
                                ""
                                        + currentValidationResult.getErrors().length,
                                ""
                                        + currentValidationResult.getWarnings()
                                                .length }));
            return currentValidationResult;
        }
    }
    
	/**
     * Loads a fromfile, sets it as the SM complete config file (currentAppliedCfg),
     * and applies it.
     * @param fromFileName file
     * @return overall validationResult
     */
    public ValidationResult loadConfiguration(String fromFileName, boolean ignoreWarnings) {
        // Full load, not override: the file replaces the applied configuration if validation
        // passes.
        return  loadConfiguration(fromFileName, ignoreWarnings, false, false);
    }

    public ValidationResult loadConfiguration() {
        // Reloads the default or property-chosen file and does not ignore warnings.
        return loadConfiguration(confFilename, false);
    }
    
    /**
     * Given a file name, return the full PATH of it
     * @param fileName: name of file
     * @return returns file's path, or null if file does not exist.
     */
    public static String getConfigurationFileFullPath(String fileName) {
        File codeRootDir = new File(FileManagerMBean.getCodeRoot() + 
                CONFIGURATION_DIRECTORY);
        File dataRootDir = new File(FileManagerMBean.getRoot() + 
                CONFIGURATION_DIRECTORY);
        File codeRootFile = new File(FileManagerMBean.getCodeRoot() + 
                CONFIGURATION_DIRECTORY + File.separator + fileName);
        File dataRootFile = new File(FileManagerMBean.getRoot() + 
                CONFIGURATION_DIRECTORY + File.separator + fileName);
        
    	// A name that resolves outside its config directory is treated as not existing there, so a
    	// name like "../x" yields null.
    	boolean codeRootFileExists = isInsideDirectory(codeRootDir, codeRootFile) && codeRootFile.exists();
    	boolean dataRootFileExists = isInsideDirectory(dataRootDir, dataRootFile) && dataRootFile.exists();
		// Zero stands for an absent file, so an existing data-root file always beats a missing
		// code-root file.
		long codeRootFileTimestamp = 0, dataRootFileTimestamp = 0;

    	if (codeRootFileExists) 
    		codeRootFileTimestamp = codeRootFile.lastModified();
    	if (dataRootFileExists)
    		dataRootFileTimestamp = dataRootFile.lastModified();
    	
    	// The data-root copy wins on equal or newer time. For example, data 200 and code 100 gives
    	// the data path, and data 100 and code 200 gives the code path.
    	if ((dataRootFileExists) && (dataRootFileTimestamp >= codeRootFileTimestamp)) 
    		return dataRootFile.getAbsolutePath();
    	
    	if (codeRootFileExists)
    		return codeRootFile.getAbsolutePath();
    	else 
    		return null;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The separator stops a sibling such as "/r/config2/a" from passing as inside
            // "/r/config".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * read configuration file;try to read it from config dir,if not found then read from package
     */
    public void readConfigurationFile(SMCompleteConf tempCfg, String fileName) {
    	logcat.debug("readConfigurationFile called: "+fileName);
    	String name = null;
    	try {
    		// Counts are taken before reading so that only a read that adds errors or warnings
    		// copies them into the shared result.
    		int numOfErrors = tempCfg.getNumberOfErrors();
    		int numOfWarnings = tempCfg.getNumberOfWarnings();
    		String _fileName = fileName;
    		// A null name falls back to the configured default file name.
    		if(_fileName == null) {
    			_fileName = confFilename;
    		}		
    		// Resolves to the newer of the data-root and code-root copies; null means neither
    		// exists.
    		name = getConfigurationFileFullPath(_fileName);
    		if (name == null) {
    			String msg = "Failed loading configuration file " + _fileName + ": file not found";
    			currentValidationResult.addError(msg);
    			return; 			
    		}
    		logcat.info("Loading configuration file : " + name);
    		tempCfg.readConfFile(name);
    		// If errors/warnings where added to tempCfg during read, add them to current validation result object
    		if (tempCfg.getNumberOfErrors() > numOfErrors || tempCfg.getNumberOfWarnings() > numOfWarnings) {
    			// All of tempCfg's errors and warnings are copied, including any it held before
    			// this read, not only the new ones.
    			currentValidationResult.addAll(tempCfg.getErrors(), tempCfg.getWarnings());
    		}
    	} catch (FileNotFoundException e) { //not a likely error
    		String msg = "Failed loading configuration file " + name + ": file not found";
    		currentValidationResult.addError(msg);
    	} catch (Exception e) {
    		// Any other failure is recorded with its message and stack trace in the result instead
    		// of being thrown.
    		String msg = "Error occured while loading configuration file " + name
    				+ ": " + e.getMessage() + ": "
    				+ Arrays.toString(e.getStackTrace());
    		currentValidationResult.addError(msg);
    	}

    }

    
    /**
     * Sends each accumulated error and warning, errors first, to the user log under the "SM" id.
     */
    private void logConfigurationErrorsAndWarnings() {
        String[] errors, warnings;
        errors = currentValidationResult.getErrors();
        warnings = currentValidationResult.getWarnings();
        // Returns early when there is nothing to log in either list.
        if (((errors == null) || (errors.length == 0))
                && ((warnings == null) || (warnings.length == 0)))
            return;

        String id = "SM";        
        String msg;
        int i;
        
        for (i = 0; i < errors.length; i++) {
        	msg = errors[i];        	
        	UserLog.error(id, msg);
        }
        for (i = 0; i < warnings.length; i++) {
        	msg = warnings[i];        	 
        	UserLog.warn(id, msg);
        }
        
    }

    /**
     * Collects the configuration of all participating MBeans.
     * 
     * @return printable configuration string
     */
    public String showConfiguration() {

        // Uses the cached participant list; each MBean adds its own part to the same configuration
        // object.
        scanMBeans();
        logcat.debug("Show configuration was called.");
        // Starts empty, so the output shows what the MBeans report now, not currentAppliedCfg.
        CompleteConfiguration showCfg = createEmptyConfiguration();
        ObjectName name;
        for (Iterator i = cfgMBeans.iterator(); i.hasNext();) {
            name = (ObjectName) i.next();
            // Any failure from one MBean is logged and the loop continues, so the output may miss
            // that MBean's part.
            try {
                mbeanServer.invoke(name, "getConfiguration",
                        new Object[] { showCfg },
                        new String[] { CompleteConfiguration.class.getName() });
            } catch (InstanceNotFoundException e3) {
            	logcat.error(e3, e3);
            } catch (ReflectionException e4) {
            	logcat.error(e4, e4);
            } catch (MBeanException e5) {
            	logcat.error(e5, e5);
            } catch (Exception e) {
            	logcat.error(e, e);
            }
        }

        // A formatting failure returns the error text as the result instead of throwing.
        try {
            return showCfg.toPrintableString();
        } catch (Exception e) {
            String msg = "Error occured when trying to convert configuration to string "
                    + e;
            logcat.error(msg);
            return msg;
        }
    }

    /**
     * @return the currently applied configuration
     */
    public static CompleteConfiguration getConfiguration() {
    	// Returns the same live object as getSMConfig.
    	return currentAppliedCfg;
    }
    
    /**
     * This method is used by configuration participants to find out whether or not
     * to apply changes made to the mentioned section.
     * 
     * @param section - section name to be checked
     * @return - true if the section did NOT exist in the previously applied config file
     *           false if the section already existed in the previous config file.
     */
    public static boolean sectionExistedInPrevCfg(String section) {
    	// The result is true when the section is absent from the previous configuration, matching
    	// the existing description; callers rely on that meaning.
    	return (previousAppliedCfg.getSection(section) == null);
    }

    /**
     * Each MBean writes its current values into mbeansCfg. Failures are logged per MBean and
     * skipped, while other runtime exceptions are not caught here.
     */
    private void getMBeansConfiguration(CompleteConfiguration mbeansCfg) {
        scanMBeans();
        logcat.info("Retreiving configuration from all MBeans");
        ObjectName name;
        for (Iterator i = cfgMBeans.iterator(); i.hasNext();) {
            name = (ObjectName) i.next();
            try {
                // Operation name and signature must match the participant's
                // getConfiguration(CompleteConfiguration) exactly.
                mbeanServer.invoke(name, "getConfiguration",
                    new Object[] { mbeansCfg },
                    new String[] { CompleteConfiguration.class.getName() });
            } catch (ReflectionException e1) {
            	logcat.error(e1, e1);
            } catch (InstanceNotFoundException e2) {
            	logcat.error(e2, e2);
            } catch (MBeanException e3) {
            	logcat.error(e3, e3);
            }
        }
    }
    
    /**
     * Same loop as getMBeansConfiguration but asks each MBean for the keys it accepts; these
     * become the reference for generalValidateConfiguration.
     */
    private void getMBeansConfigurationKeys(CompleteConfiguration mbeansCfg) {
        scanMBeans();
        logcat.info("Retreiving configuration keys from all MBeans");
        ObjectName name;
        for (Iterator i = cfgMBeans.iterator(); i.hasNext();) {
            name = (ObjectName) i.next();
            try {
                mbeanServer.invoke(name, "getConfigurationKeys",
                    new Object[] { mbeansCfg },
                    new String[] { CompleteConfiguration.class.getName() });
            } catch (ReflectionException e1) {
                logcat.error(e1, e1);
            } catch (InstanceNotFoundException e2) {
                logcat.error(e2, e2);
            } catch (MBeanException e3) {
                logcat.error(e3, e3);
            }
        }
    }
    
    /**
     * Builds a fresh key set on every call by querying all participants.
     */
    private CompleteConfiguration getSmConfigurationKeys() {
        CompleteConfiguration keys = createEmptyConfiguration();
        getMBeansConfigurationKeys(keys);
        return keys;
    }
    
    public void generalValidateConfiguration() {
        generalValidateConfiguration(currentAppliedCfg);
    }
    
    // checks the given configuration against the keys reported by all MBeans
    public void generalValidateConfiguration(SMCompleteConf tempCfg) {
    	// The file label in error messages is always confFilename, and the null result target
    	// sends errors into the shared currentValidationResult.
    	generalValidateConfiguration(tempCfg, getSmConfigurationKeys(),confFilename,null);
    }
    
    /**
     * Checks each section of tempCfg against the reported keys. An exact section match is used
     * first, then a prefix family, and otherwise the section is an unknown-section error. With
     * validation null, errors go to currentValidationResult.
     */
    public static void generalValidateConfiguration(SMCompleteConf tempCfg, CompleteConfiguration keys, String configFileName, ValidationResult validation) {
    	logcat.debug("generalValidateConfiguration started");
        CompleteConfFile.Section [] newSections = tempCfg.getSections();
        for (int i = 0; i < newSections.length; i++) {
            CompleteConfFile.Section newSection = newSections[i];
            CompleteConfFile.Section keysSection;
            String section = newSection.getName();
            keysSection = keys.getSection1(section);
            // The choice is made per section but is always the same for a given call.
            ValidationResult tmpValidationResult = validation == null ? currentValidationResult : validation;
            // For example, "NE.router1" has no exact key section, so it falls back to the keys of
            // "NE.".
            if (keysSection == null) {
                // Can be a section with the same keys as another section
                keysSection = getSectionKeysByPrefix(section, keys);
                // if it is still null, it is an unknown section
                if (keysSection != null) {
                    validateSection(section, keysSection, tempCfg,configFileName,tmpValidationResult);
                } else {
                    tmpValidationResult.addError("Unknown section [" + section + "] found in the configuration file ");
                }
            } else {
            	validateSection(section, keysSection, tempCfg,configFileName,tmpValidationResult);
            }
        }
    }

    /**
     * Maps a family of sections onto one template key section by name prefix, tested in the order
     * shown; returns null when no prefix matches or the template section is absent.
     */
    private static CompleteConfFile.Section getSectionKeysByPrefix (String name, CompleteConfiguration cfg) {
        if (name.startsWith(DOMAIN_SECTION_PREFIX))
            return cfg.getSection1(DOMAIN_SECTION_PREFIX);
        if (name.startsWith(NE_SECTION_PREFIX))
            return cfg.getSection1(NE_SECTION_PREFIX);
        if (name.startsWith(SCE_SECTION_PREFIX))
            return cfg.getSection1(SCE_SECTION_PREFIX);
        if (name.startsWith("CM."))
            return cfg.getSection1("CM.");
        if (name.startsWith("Radius.NAS.")) 
            return cfg.getSection1("Radius.NAS.");
        if (name.startsWith("Radius.Radius.")) 
            return cfg.getSection1("Radius.Radius.");
        if (name.startsWith("Radius.Property.")) 
            return cfg.getSection1("Radius.Property.");
        if (name.startsWith("Radius.Field.")) 
        	return cfg.getSection1("Radius.Field.");
        if (name.startsWith("DHCP.Field."))
            return cfg.getSection1("DHCP.Field.");
        
        return null;
    }

    /**
     * True if the key section declares at least one property whose name starts with one of the
     * four open-ended prefixes. Such a section accepts any property name using those prefixes.
     */
    private static boolean arePropertiesAllowed(CompleteConfFile.Section section){
		CompleteConfFile.Property[] keys = section.getProperties();
        for (int j = 0; j < keys.length; j++) {
        	if(keys[j].getName().startsWith("property."))
        		return true;
        	if(keys[j].getName().startsWith("mapping_table."))
        		return true;
        	if(keys[j].getName().startsWith(DomainManagerMBean.DOMAIN_PROPERTY_PREFIX))
        		return true;
        	if(keys[j].getName().startsWith("field_manipulation."))
        		return true;
        }
    	return false;
    }
    
    /**
     * Adds an error for each property in the new section that the key section does not list,
     * unless one of the two escape rules below allows it. The new configuration must contain
     * sectionName, since its section is read directly.
     */
    public static void validateSection(String sectionName, CompleteConfFile.Section keys,
            CompleteConfiguration newCfg, String configFileName, ValidationResult res) {
        
        CompleteConfFile.Property [] newProperties = 
            newCfg.getSection1(sectionName).getProperties();
        for (int j = 0; j < newProperties.length; j++) {
            String name = newProperties[j].getName();
            String error = "" + configFileName + " Unknown property '" + name
                    + "' found in the configuration file " + " in section ["
                    + sectionName + "].";
            // Listed properties always pass; the rules below apply only to unlisted names.
            if (keys.getProperty(name) == null) {
            	// When open-ended prefixes are allowed, an unlisted name passes only with one of
            	// the four prefixes; the "ALL" key is not consulted in this branch.
            	if(arePropertiesAllowed(keys)){
            		// For example, "property.color" passes here while "colour" is reported as
            		// unknown.
            		if(!name.startsWith("property.") && !name.startsWith(DomainManagerMBean.DOMAIN_PROPERTY_PREFIX)
            				&& !name.startsWith("mapping_table.") && !name.startsWith("field_manipulation."))
            			res.addError(error);
            	}else if(keys.getProperty("ALL") == null)
            		res.addError(error);
            }
        }
    }
    
    /**
     * Writes the section header and each name = value pair to standard output.
     */
    void printSection(CompleteConfFile.Section s) {
        System.out.println('[' + s.getName() + ']');
        CompleteConfFile.Property [] p = s.getProperties();
        for (int i = 0; i < p.length; i++) {
            System.out.println(p[i].getName() + " = " + p[i].getValue());
        }
    }
    
    /**
     * This method creates an empty configuration object
     * for use in other static methods of MBeanConfigurationManager and elsewhere.
     * It should be changed any time when we switch to another configuration
     * file implementation.
     * 
     * @return empty configuration object, to which entries can be added directly.
     */
    public static CompleteConfiguration createEmptyConfiguration(){
    	// Callers get an SMCompleteConf typed as CompleteConfiguration, so code that casts it back
    	// depends on this concrete type.
    	return new SMCompleteConf();
    }
    
    /**
     * Builds a new configuration from each section's name, properties and comments, then copies
     * the error and warning lists. This lets snapshots and override merges work on a separate
     * object from the applied one.
     */
    public SMCompleteConf cloneConfig(SMCompleteConf cfg ) {
    	SMCompleteConf ret = new SMCompleteConf();
    	CompleteConfFile.Section [] sections = cfg.getSections();
    	for (int i = 0 ; i < sections.length; i++) {
    		ret.addSection(sections[i].getName(), 
    				sections[i].getProperties(), 
    				sections[i].getComments());
    	}
    	// Errors and warnings are carried over, so a clone used in override or as
    	// previousAppliedCfg keeps the source's read diagnostics.
    	ret.addErrors(cfg.getErrors());
    	ret.addWarnings(cfg.getWarnings());
    	return ret;
    }
}
