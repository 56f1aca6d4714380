package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.seutilities.SEGeneralParameters;

/**
 * Thin client for configuration save, export and SLI backup/restore; each method forwards one
 * named operation to the dispatcher and returns its raw result.
 */
public class ConfigurationApi extends BaseApi {
    
    // constructor 
    public ConfigurationApi(Api dispatcher) {
        super(dispatcher);
    }
    
    /****************************************************************************
     * Configuration
     ****************************************************************************/

    /**
     * save full and complete current configuration in SE memory to disk
     */
    public Object saveAllConfigurationData() throws WrapperException {
        // Takes no arguments, so both the argument array and the signature array are empty and
        // must stay the same length.
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "saveAllConfigurationData",
            new Object[0], new String[0]);
    }
    
    /**
     * save only application configuration
     */
    public Object saveApplicationConfigurationData() throws WrapperException {
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "saveApplicationConfigurationData",
            new Object[0], new String[0]);
    }
    
    /**
     * save general configuration
     */
    public Object saveGeneralConfigurationData() throws WrapperException {
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "saveGeneralConfigurationData",
            new Object[0], new String[0]);
    }
    
    /**
     * save general configuration with lower priority
     */
    public Object saveGeneralConfigurationDataLowerPriority() throws WrapperException {
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "saveGeneralConfigurationDataLowerPriority",
            new Object[0], new String[0]);
    }
    
    /**
     * write current configuration from SE memory into external file. 
     * 
     * @param dataType specifies which section of configuration you want to save.
     * @param nonDefaultOnly if true, only non default configuration will be written to the file. 
     * @param fullFileName file name to save configuration into
     */
    public Object saveConfigurationToFile(final int dataType, final boolean nonDefaultOnly, final String fullFileName) throws WrapperException {
        // Keys must match the names the CONF_getCurrent functionality reads; the file type, the
        // default filter and the target name travel in one Arguments bag.
        final Arguments args = new Arguments();
        args.putArgument("confFileType", new Integer(dataType));
        args.putArgument("nonDefaultOnly", new Boolean(nonDefaultOnly));
        args.putArgument("fileName", fullFileName);
        // The signature names the Arguments class in full because the operation is looked up by
        // its parameter types, not by the object passed.
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "CONF_getCurrent",
            new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
    }
    
    /**
     * write current application configuration into external file. 
     * 
     * @param filename file name to save application configuration into
     * @param nonDefaultOnly if true, only non default configuration is written
     * @param pathIsAbsolute 
     *          - true  : the file name is used as given
     *          - false : the file name is treated as relative and fixed up before the call
     */
    public Object saveApplicationConfigurationData(final String filename, final boolean nonDefaultOnly, final boolean pathIsAbsolute) throws WrapperException {
        // Null means no key is fixed up; only when the path is relative is "fileName" listed for
        // rewriting.
        String[] relativeKeys = null;
        if (!pathIsAbsolute) {
        	// This key must match the one put into args below, or the relative name is sent
        	// unchanged.
        	relativeKeys = new String[] { "fileName" };
        }
        
        final Arguments args = new Arguments();
        // Same call as saveConfigurationToFile but with the section pinned to application
        // configuration.
        args.putArgument("confFileType", new Integer(SEGeneralParameters.APPLICATION_CONFIGURATION));
        args.putArgument("nonDefaultOnly", new Boolean(nonDefaultOnly));
        args.putArgument("fileName", filename);
        
        // Delegates to PartyApi so the file name listed in relativeKeys is rewritten before
        // CONF_getCurrent runs.
        return new PartyApi(getDispatcher()).invokeFunctionalityAndFixFilenames(
           "CONF_getCurrent", args, relativeKeys);
    }
    
    /**
     * create backups of the current SLI application and party data. 
     * 
     * @param applicationBackupFilename file name to write the SLI application to
     * @param partyBackupFilename file name to write the party data to 
     * @param relativePaths whether the given file names are relative paths
     */
    public Object backupCurrentSliConfiguration(final String applicationBackupFilename, final String partyBackupFilename, final boolean relativePaths) throws WrapperException {    
        // The flag is boxed but declared as "boolean" so the target method with a primitive
        // parameter is matched.
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
            "backupSLIRelatedData",
                new Object[] {applicationBackupFilename, partyBackupFilename, new Boolean(relativePaths)}, 
                new String[] {STRING_CLASS_NAME, STRING_CLASS_NAME, "boolean"});
    }
    
    /**
     * restore SLI related data to the SE
     * 
     * @param applicationBackupFilename file name to read the SLI application from
     * @param partyBackupFilename file name to read the party data from 
     * @param relativePaths whether the given file names are relative paths
     */
    public Object restoreCurrentSliConfiguration(final String applicationBackupFilename, final String partyBackupFilename, final boolean relativePaths) throws WrapperException {    
        // Same argument order and signature as the backup call, so a pair of files written by
        // backup can be passed back unchanged.
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
            "restoreSLIRelatedData",
                new Object[] {applicationBackupFilename, partyBackupFilename, new Boolean(relativePaths)}, 
                new String[] {STRING_CLASS_NAME, STRING_CLASS_NAME, "boolean"});
    }
    
  
}
