package com.lorsaza.management.framework.upgrade;

/**
 * Represents a 
 * device application package.
 * Can be used when inspecting the structure of a device file.
 * Contains module names, device type, and library jar name information, all of which are loaded from the package file
 */
abstract class DevicePackage extends BasePackage {

	/**
	 * Property key. Holds the list of modules in the package.
	 */
    public static final String MODULE_NAMES = "moduleNames";
	
	/**
	 * Property key. Holds the name of the library jar file contained in the package.
	 */	
    public static final String LIBRARY_NAME = "libraryJarName";
	
	/**
	 * Returns a list of the Device Modules loaded from the Package properties file.
	 */
	public String[] getModuleNames() {
		// Returns null when the module names property is absent; createDevicePackageObject rejects
		// such packages, so its instances always have the key.
		return propertyToStringArray(MODULE_NAMES);
	}
	
	/**
	 * Returns the name of the jar file from which the modules in this package were built.
	 */
	public String getLibraryJarName() {
		// Returns null if the key is absent, which package validation rejects.
		return getProperties().getProperty(LIBRARY_NAME);
	}
	
	/**
	 * Returns a list of the device types supported by this package, loaded from the package 
	 */
	public String[] getDeviceTypes() {
		// Device types are a ';'-separated list, read the same way as module names.
		return propertyToStringArray(DEVICE_TYPE);
	}
	
	/**
	 * The keys for this class.extension is following the abstract classes strategis.
	 * the values: DESCRIPTION, VERSION, DATE are loaded from the base class. 
	 */
    public static final String PACKAGE_NAME = "packageName";
	public static final String DEVICE_TYPE = "deviceType";

	/**
	 * The name of the properties entry that every device package must contain, checked at load
	 * time.
	 */
	public static final String DEVICE_PROPERTIES_ENTRY = "device.pro";
	public static final String DEVICE_PACKAGE_EXTENSION = ".pd0";
}
