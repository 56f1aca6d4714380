package com.lorsaza.management.framework.upgrade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Represents a device package.
 * Contains all general information ubout the packge and its content.
 * Used when inspecting a package file.
 *
 */
public class DevicePackageReader extends DevicePackage {
    
    private static Logger logcat = Logger.getLogger(DevicePackageReader.class);

    /**
     * Creates a new Instance of the Class.
     * The object contains information loaded from the package file, and structure checks have been applied.
	 * Will not check the creation date
     * @param devFile
     * @return a device package representation
     * @throws IOException if the file does not exists, or can't be loaded.
     * @throws PackageException - if the package is illegal
     */
    static public DevicePackageReader createDevicePackageObject( File devFile) throws IOException, PackageException{
        Properties prop = null;
		DevicePackageReader newDevice = null;
		
        // Fails early with a clear message instead of an error from the ZipFile constructor.
        if(!devFile.exists()) throw new IOException( "File " + devFile.getAbsolutePath() + " not found");
        
        ZipFile zipFile = new ZipFile(devFile);
        try {
            // Properties are loaded and validated while the zip is open; the zip is closed before
            // the object is built.
            prop = BasePackage.buildProperties( zipFile , DEVICE_PROPERTIES_ENTRY);
            validateDeviceProperties(prop, zipFile);
        } finally {
            zipFile.close();
        }
        
        //after the package have been validated, we will create an object for it, and return it. 
		//the object will contain all structure information loaded from the package properties file
		newDevice = new DevicePackageReader();
		// The object is created only after validation has passed, so any instance returned here
		// has module, library and device type keys.
		newDevice.setZipFile(devFile);
		// setProperties stores a copy of the validated set.
		newDevice.setProperties(prop);
	
        return newDevice;
    }

    /**
     * Retrieves the application name from a device package. 
     * @param packStrm
     * @return
     */
    static public String getApplicationName( InputStream packStrm) throws IOException{
        // Reads entries in order until the properties entry is found; if it is absent,
        // getNextEntry returns null and the loop throws NullPointerException.
        ZipInputStream packageFile = new ZipInputStream(packStrm);
        while( !packageFile.getNextEntry().getName().equals(DEVICE_PROPERTIES_ENTRY));
        
        Properties prop = new Properties();
        // Reads only the current entry, because ZipInputStream reports end of stream at the entry
        // boundary.
        prop.load(packageFile);

        return prop.getProperty( APPLICATION_NAME);
    }



	/**
	 * Validates the integrity of the device package, both regarding its device structure, as well as the structure of its inner modules
	 * @param mouduleTempDir - a directory in which temporary files can be created (for files that might be necessary while executing the function)
	 * @throws IOException
	 * @throws PackageException
	 */
    public void validateDevicePackage(File mouduleTempDir) throws IOException, PackageException{
        ModulePackageReader module = null;
        ArrayList classes = new ArrayList(), jarEntries = new ArrayList();
        String[] moduleNames = getModuleNames();
        // The modules and library are extracted first, since each module is read from its
        // extracted file.
        extractDevicePackage(mouduleTempDir);  //load the modules
		
		//iterate over the modules, and look if all of them are module files
        for( int i = 0; i < moduleNames.length; i++){
            module = ModulePackageReader.createModuleObject(new File( mouduleTempDir, moduleNames[i]));
            // Two modules must not share a performer class name; a repeat rejects the whole
            // package.
            if( classes.indexOf( module.getPerformerClassName()) > -1) throw new PackageException("Module " + moduleNames[i] + " class name: " + module.getPerformerClassName() + " already exists");
            classes.add( module.getPerformerClassName());
            
            // Two modules must not share a performer jar entry either, since they are extracted
            // into the same directory.
            if( jarEntries.indexOf( module.getPerformerJarEntryName()) > -1) throw new PackageException("Module " + moduleNames[i] + " performer JAR: " + module.getPerformerJarEntryName() + " already exists");
            jarEntries.add( module.getPerformerJarEntryName());
            // Each module is validated against the same directory, where the library jar was also
            // extracted.
            module.validateModulePackage( mouduleTempDir);
        }
		
    }
	
	/**
	 * Returns the complete description of the packge - getting inside all modules.
	 * THe function loads the moduleintot he directory provided, and scans through it, loading all necessary information
	 * @param packModHolder
	 * @return the map, which describes all the moduels in the package
	 * @throws IOException
	 * @throws PackageException
	 */
	public HashMap getDevicePackageDescription(File packModHolder) throws IOException, PackageException{
		ModulePackageReader module = null;
		HashMap packageDescriptionMap = new HashMap();
		String[] moduleNames = getModuleNames();

		extractDevicePackage(packModHolder);  //load the modules
		
        for( int i = 0; i < moduleNames.length; i++){
            module = ModulePackageReader.createModuleObject(new File( packModHolder, moduleNames[i]));
			// Each module's properties are keyed by module file name, next to the device
			// properties under DEVICE_PROPERTIES_ENTRY.
			packageDescriptionMap.put( moduleNames[i], module.getProperties());
        }
		packageDescriptionMap.put( DEVICE_PROPERTIES_ENTRY, getProperties());
		
		return packageDescriptionMap;
	}
	

	
    /**
     * Extract all modules from a package file that reside in the package. 
     * (Including the module jar file). 
     * @param toFilesDir - the directory to store the modules in
     * @throws IOException
     */
    public void extractDevicePackage(File toFilesDir) throws IOException, PackageException{
        // The library jar is extracted before the modules, into the same directory.
        extractLibraryJar(toFilesDir);
        extractModulesToDestination(toFilesDir);
    }
    
    /**
     * Extracts the library jar file from the zip file that reside in this package
     * @param toFilesDir - the destination directory
     * @throws IOException - the error during the file extraction
     */
    public void extractLibraryJar(File toFilesDir) throws IOException, PackageException{
        String libraryName = getLibraryJarName();
        File toExtact = new File(toFilesDir, libraryName);
        // Rejects library names such as "../x.jar" whose canonical path falls outside the target
        // directory.
        if( !isInsideDirectory(new File(toFilesDir, "."), toExtact)) throw new PackageException("Illegal library entry name - " + libraryName);
        extractFileEntry(libraryName, toExtact);
    }

    /**
     * Checks whether a file resolves to a location within the given directory.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator stops "/tmp/dirX/f" from matching the base "/tmp/dir".
        if( !base.endsWith(File.separator)) base = base + File.separator;
        return path.startsWith(base);
    }

    /**
     * Extracts the device modules from a jar file in this (the package) zip
     * @param toFilesDir - the destination directory
     * @throws IOException - the error during the file extraction
     */
    public void extractModulesToDestination(File toFilesDir) throws IOException, PackageException{
        String[] moduleNames = getModuleNames();
        for( int i = 0; i < moduleNames.length; i++){
            extractModuleToDestination(moduleNames[i], toFilesDir);
        }
    }

    /**
     * Extracts a specific single module file, after validating its entry name.
     * @param moduleJarName - the name of the module file within this package
     * @param toFilesDir - the temporary directory
     * @throws IOException - exception due to failure in file creation 
     */
    private void extractModuleToDestination( String moduleJarName, File toFilesDir) throws IOException, PackageException{
        // Module names must pass the 8.3 check before they are used as file paths.
        validateEntryName(moduleJarName);
        File toExtract = new File(toFilesDir, moduleJarName);
        extractFileEntry(moduleJarName, toExtract);
    }

    /**
     * Loads and validates the device properties.
     */
    static private void validateDeviceProperties(Properties prop, ZipFile deviceFile) throws PackageException{
        String per = null, jarName = null, devType = null;
        String[] perEntries = null;
        ZipEntry perEntry = null, jarEntry = null;
        
        per = prop.getProperty(MODULE_NAMES);
        if( per == null ) throw new PackageException("Device package with no module names");
        // Every listed module must have an 8.3 name and be present as an entry in the device file.
        StringTokenizer perTokens = new StringTokenizer(per, ";");
        while( perTokens.hasMoreElements()){
            per = perTokens.nextToken();
            validateEntryName(per);
            perEntry = deviceFile.getEntry(per);
            if( perEntry == null) throw new PackageException("Module entry not found in device file " + per);
        }
        
        jarName= prop.getProperty(LIBRARY_NAME);
        if( jarName == null ) throw new PackageException("Device package with no library name");
        jarEntry = deviceFile.getEntry(jarName);
        if( jarEntry == null) throw new PackageException("Library entry not found in device file " + jarName);
        
        devType = prop.getProperty(DEVICE_TYPE);
        // Only checks that a device type is present; its value is not checked.
        if( devType == null ) throw new PackageException("Device package with no library device type");
    }

}
