package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.framework.upgrade.BasePackage;

/** Base class for the packages reading/writing classes. */
class InstallPackage extends BasePackage
{
    /** Extension of the install package that Install Manager accepts. */
    public static final String INSTALL_PACKAGE_EXTENSION = ".pqi";

    /** Name of the install properties file in the install package file. */
    public static final String INSTALL_PROPERTIES_ENTRY = "package.pro";
    
    /** Key in the properties file which value is the list of device packages. */
    public static final String DEVICE_PACKAGES_NAMES = "devicePackageNames";

    /** Key in the properties file which value is the name of the JAR with the install validators. */
    public static final String VALIDATOR_JAR_NAME = "validatorJarName";

    /** Key in the properties file which value is the validator class name. */
    public static final String VALIDATOR_CLASS_NAME = "validatorClassName";

    /** Key in the properties file which value is the name of the common library JAR. */
    public static final String LIBRARY_JAR_NAME = "libraryJarName";

    /** Returns value of <code>validatorJarName</code> property. */
    public String getValidatorJarName()
    { return getProperties().getProperty(VALIDATOR_JAR_NAME); }

    /** Returns value of <code>validatorClassName</code> property. */
    public String getValidatorClassName()
    { return getProperties().getProperty(VALIDATOR_CLASS_NAME); }

    /** Returns value of <code>devicePackageNames</code> property, as an array. */
    public String[] getDevicePackagesNames()
    { return propertyToStringArray(DEVICE_PACKAGES_NAMES); }
    
    /**
     * Returns null when the libraryJarName property is absent; createInstallPackageObject rejects
     * such packages up front.
     */
    public String getLibraryJarName()
    { return getProperties().getProperty(LIBRARY_JAR_NAME); }
}
