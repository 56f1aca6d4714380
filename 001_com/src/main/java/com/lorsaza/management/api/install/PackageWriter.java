package com.lorsaza.management.api.install;

import java.io.File;
import java.io.IOException;

/**
 * Object controlling the writing of DPkg file.
 *
 */
public abstract class PackageWriter {

    /**
     * Create PackageWriter objects
     * @param packagePath the destination for output package
     * @return always null
     */
    public static PackageWriter createPackage(String packagePath, String packageID,
                                              String packageName, String packageVersion) throws IOException {
        // Always returns null, so callers must check before calling instance methods.
        return null;
    }

    /**
     *
     * @param packagePath the package path and filename
     * @return always null
     */
    public static PackageWriter openPackage(String packagePath) throws IOException {
        // Always returns null, like createPackage.
        return null;
    }


    /**
     * Add an installer module to the package
     * @throws PackageNotValidException the module is not a valid moduleID
     * @throws IOException IO Error
     */
    public abstract void addModule(String elementID, File fileWithModule) throws IOException, PackageNotValidException;

    /**
     * Override the jar utilities for this package.
     * @param utilities the (extracted) JAR file containing the utilities
     * @throws IOException IO Error
     */
    public abstract void setUtilitiesJar(File utilities) throws IOException;

    /**
     *
     * @param packageValidator the validator file
     * @throws IOException in case of IO trouble
     */
    public abstract void setInstallValidator(File packageValidator) throws IOException ;




    /**
     * Close the package.
     * @throws IOException IO Error
     */
    public abstract void closeInstallPackage() throws IOException ;
}
