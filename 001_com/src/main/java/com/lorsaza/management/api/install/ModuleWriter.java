package com.lorsaza.management.api.install;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Object controlling the writing of module file.
 * The object writes a module file packaging the performer, its support files and the properties
 * file
 *
 */
public abstract class ModuleWriter {

    /**
     * Create module objects
     * @param modulePath the path for the package
     * @param moduleId the ID of the module
     * @param displayName the name by which the module is called outside
     * @param moduleVersion the version of the module
     * @return always null
     * @throws IOException in case of IO errors
     */
    public static ModuleWriter createModule(String modulePath, String moduleId, String displayName, String moduleVersion) throws IOException {
        // Always returns null, so callers must check the result before use.
        return null;
    }

    /**
     *
     * @param modulePath the module path and filename
     * @return always null
     * @throws IOException in case of IO errors
     */
    public static ModuleWriter openModule(String modulePath) throws IOException {
        // Always returns null, like createModule.
        return null;
    }

    /**
     * Set the performer of the module
     * @param performerType the performer type
     * @param performerFile the file with the module performer
     * @throws java.io.IOException IO errors
     */
    public abstract void setPerformer(String performerType, File performerFile) throws IOException;

    /**
     * Add a file to the module.
     * @param file the file to add
     * @param entryName the name of the entry under which to add this file
     * @throws IOException IO Error
     */
    public abstract void addFileEntry(File file, String entryName) throws IOException;

    /**
     * Set the properties for the module.
     * @param properties a map featuring all installable properties with default values
     */
    public abstract void setProperties(Properties properties);

    /**
     * Close the module.
     * @throws IOException IO error
     */
    public abstract void closeModule() throws IOException ;

}
