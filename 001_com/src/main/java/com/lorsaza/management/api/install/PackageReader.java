package com.lorsaza.management.api.install;

import com.lorsaza.management.framework.upgrade.ModuleReader;

import java.io.IOException;

/**
 * Object controlling the reading of DPkg file
 */
public interface PackageReader {
    /**
     * Return the <code>ModuleReader</code> object featuring the needed module contained in this dpkg.
     * 
     * @param elementID the element on which to get the module
     * @param moduleID ID of the module to get
     * @return the module into the packages
     * @throws IOException IO Error
     * @throws PackageNotValidException the package is not a valid module type
     */
    public ModuleReader getModule(String elementID, String moduleID) throws IOException, PackageNotValidException;

    /**
     * @return the package ID, i.e., its name
     */
    public String getPackageName();

    /**
     * Return the description
     * @return the package description
     */
    public String getPackageDescription() ;

    /**
     * @return the package version
     */
    public String getPackageVersion();
}
