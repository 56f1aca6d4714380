/*
 * Manages the validator MBean of one install package in an MBean server, naming it after the
 * package file. register extracts the validator and library jars from the package into the library
 * directory, has the loader MBean register the validator class from them, and then checks the
 * MBean's type. unRegister removes the MBean and deletes both jars. getValidator registers on
 * first use and returns a proxy to the MBean.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.common.MBeanNames;

import java.io.File;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

class ValidatorHandler {
	
	private MBeanServer server = null;
	private File packageFile = null;
	private String packageName = null;
	private String libraryJarPath = null;
	
	private static Logger logcat = Logger.getLogger(ValidatorHandler.class);
	
    static ValidatorHandler createValidatorHandler(MBeanServer server, File packageFile, String loaderJerPath) {
	    return new ValidatorHandler(server, packageFile, loaderJerPath);
	}
	
	private ValidatorHandler(MBeanServer server, File packageFile, String loaderJar) {
	    this.packageFile = packageFile;
	    this.server = server;
	    // The file name keys the MBean name, so two packages with the same file name share one
	    // validator name.
	    packageName = packageFile.getName();
	    libraryJarPath = loaderJar;
	}
	
	boolean isLoaded() {
	    return server.isRegistered(getValidatorObjectName());
	}

	/**
	 * The jars are deleted even when no MBean was registered, and a failed delete only logs a
	 * warning.
	 */
	void unRegister() throws Exception {
	    if (isLoaded())
	        server.unregisterMBean(getValidatorObjectName());
	    // clean old jars

	    InstallPackageReader reader = InstallPackageReader.createInstallPackageObject(packageFile);
	    String validatorJarName = reader.getValidatorJarName();
	    String libraryName = reader.getLibraryJarName();
	    File validatorDest = new File(libraryJarPath, validatorJarName);
	    File libraryDest = new File(libraryJarPath, libraryName);
	    if (validatorDest.exists() && !validatorDest.delete())
	        logcat.warn("Failed deleting validator jar");
	    if (libraryDest.exists() && !libraryDest.delete())
	        logcat.warn("Failed deleting library jar");
	}

	void register() throws Exception {
	    // Re-registering first removes the old MBean and its jars, so the extraction below writes
	    // fresh copies.
	    if (isLoaded())
	        unRegister();
	        
	    InstallPackageReader reader = InstallPackageReader.createInstallPackageObject(packageFile);
	    String validatorJarName = reader.getValidatorJarName();
	    String libraryName = reader.getLibraryJarName();
	    File dest = new File(libraryJarPath);
	    reader.extractValidatorToDestination(dest);
        reader.extractLibraryJar(dest);
	    String className = reader.getValidatorClassName();
	    ObjectName objectName = getValidatorObjectName();
	    // The loader receives bare jar names, library first and validator second, matching the
	    // files just extracted into libraryJarPath.
	    server.invoke(MBeanNames.LOADER, "registerMBeanFromArchive", new Object[] {className, objectName.toString(), new String[]{ libraryName, validatorJarName} }, new String[] {"java.lang.String", "java.lang.String", "java.lang.String[]"});
	    if (!server.isInstanceOf(objectName, "com.lorsaza.management.umserver.upgrade.InstallValidator"))
	        throw new InstallManagerInfrastructureException("Validator MBean not instance of InstallValidator", "File system problem");
	}

	InstallValidatorProxy getValidator() throws Exception {
	    if (!isLoaded())
	        register();
	    return InstallValidatorProxy.createValidatorProxy(server, getValidatorObjectName());
	}

	ObjectName getValidatorObjectName() {
	    try {
	        // The name is rebuilt on each call; a package file "Pkg.zip" gives
	        // "Validator:name=pkg.zip".
	        return new ObjectName("Validator", "name", packageName.toLowerCase());
	    } catch (Exception e) {
	        logcat.error("Failed creating module Object name", e);
	        throw new RuntimeException("Failed creating module Object name");
		}
	}

}
