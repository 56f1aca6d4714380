package com.lorsaza.management.framework.upgrade;

import java.util.Properties;

/**
 * This class is used to represent user modules in readable and writable
 * formats. ModulePackageReader is the readable implementation. The semantics
 * are similar to a DevicePackage object - it is readable by object if it was
 * created via reading and writable object if creates the package format.
 */
abstract class ModulePackage extends BasePackage {

	    /**
	     * Abstract base for module packages: keeps the performer settings in the package
	     * properties and the user properties separately.
	     */
	    public static final String MODULE_PACKAGE_EXTENSION = ".pm0";
		/**
		 * Entry Name for the module properties in the module package zip file.
		*/
	    public static final String MODULE_PROPERTIES_ENTRY = "module.pro";
		/**
		 * Entry Name for the user properties in the module package zip file.
		*/
	    public static final String USER_PROPERTIES_ENTRY = "user.pro";
		/**
		 * Key to the file entries list in the package properties file.
		 * The list is optional; every entry it names must exist in the package.
		 */
		public static final String FILE_NAMES="fileNames";
		/**
		 * Key to the performer jar file entry name  in the package properties file. This is a mandatory key.
		*/
		public static final String PERFORMER_JAR_NAME="performerJarName";
		/**
		 * Key to the performer class name in the package properties file. This is a mandatory key.
		*/
		public static final String PERFORMER_CLASS_NAME="performerClassName";
		/**
		 * the actual user properties
		 */
		private Properties userProperties = new Properties();

		public String getPerformerJarEntryName(){
			return getProperties().getProperty(PERFORMER_JAR_NAME);
		}
		
		public String getPerformerClassName(){
			return getProperties().getProperty(PERFORMER_CLASS_NAME);
		}
		
		public String getModuleDescription() {
			return getDescriptionString();
		}

		public String getModuleVersion() {
			return getVersion();
		}
		
		public Properties getModuleProperties() {
			// Returns the live object, not a copy, so callers can change the stored user
			// properties.
			return userProperties;
		}

		void setUserProperties(Properties properties) {
			// The entries of the argument are copied into a new Properties object, so getProperty,
			// get, keySet and size on the result all see them.
			this.userProperties = new Properties();
			if (properties != null) {
				this.userProperties.putAll(properties);
			}
		}

		
}
