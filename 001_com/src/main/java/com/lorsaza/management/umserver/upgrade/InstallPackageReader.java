/*
 * Reads a zipped install package and checks it before any file is taken out of it.
 * createInstallPackageObject opens the archive once, loads its properties entry, and checks that
 * each named device package, the library JAR and the validator JAR are present. It then closes the
 * archive and returns a reader that holds the package path and those properties. Later calls on
 * that reader work from the stored values and copy named entries into a directory.
 * validateInstallPackage also checks each device package's declared types and that the validator
 * class exists in its JAR.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.framework.upgrade.DevicePackageReader;
import com.lorsaza.management.framework.upgrade.PackageException;
import com.lorsaza.management.umserver.networkmodel.NetworkElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/** Utility class to manage the install package - access to data and installation of device packages. */
public class InstallPackageReader extends InstallPackage
{
    /** Logger. */
    private static Logger logcat = Logger.getLogger(InstallPackageReader.class);

    /** Creates package object on the basis of the path to the package file.
     * @return Package object 
     * @throws IOException when error in reading the device file occurs
     * @throws PackageException when device file is corrupted or does not exist
     */
    public static InstallPackageReader createInstallPackageObject(File installPackagePath) throws IOException, PackageException
    {
        Properties installProperties = null;

        InstallPackageReader installPackage = null;

        // The archive is opened only for these checks, and the finally block closes it even when
        // parsing or validation throws, so a rejected package leaves no open handle.
        ZipFile zipFile = new ZipFile(installPackagePath);
        try
        {
            installProperties = buildProperties(zipFile, INSTALL_PROPERTIES_ENTRY);

            // A missing key or entry throws PackageException here, before any reader object
            // exists, so callers never receive a reader for an incomplete package.
            validateInstallProperties(installPackagePath.getName(), installProperties, zipFile);
        }
        finally
        {
            zipFile.close();
        }

        // The reader stores the package path rather than the archive object, which is already
        // closed at this point.
        installPackage = new InstallPackageReader();
        installPackage.setZipFile(installPackagePath);
        installPackage.setProperties(installProperties);

        return installPackage;
    }

    /** Validates install package files.
     * @throws IOException Problems reading with the package file
     * @throws PackageException Invalid install package
     */
    public void validateInstallPackage(File tempDir) throws IOException, PackageException
    {
        String[] devicePackages = getDevicePackagesNames();
        
        // Device packages must be extracted into tempDir first, because each DevicePackageReader
        // below is built from the extracted file of the same name.
        extractDevicePackagesToDestination(tempDir);
        
        // Each device package must declare at least one known device type and then pass its own
        // validation; the first failure throws and stops the loop.
        for(int i=0; i<devicePackages.length; i++)
        {
            DevicePackageReader reader = DevicePackageReader.createDevicePackageObject(new File(tempDir, devicePackages[i]));
            
            validateDeviceTypes(devicePackages[i], reader.getDeviceTypes());
            
            reader.validateDevicePackage(tempDir);
        }

        String validatorClass = getValidatorClassName();
        String validatorJAR = getValidatorJarName();
        // The validator JAR is copied into tempDir so its classes can be searched, and a JAR
        // without the named validator class rejects the whole package.
        File validatorEntryFile = new File(tempDir, validatorJAR);
        extractFileEntry(validatorJAR, validatorEntryFile);
        
        if(findClassInJar(validatorClass, validatorEntryFile) == false)
        {
            throw new PackageException("Could not find class: " + validatorClass + " in validator JAR: " + validatorJAR);
        }
    }

    /** Reads package description to be used in passing the information to GUI. */
    public HashMap getInstallPackageDescription(File tempDir) throws IOException, PackageException
    {
        HashMap map = new HashMap();

        getDevicePackagesNames();
        
        // The install properties are stored under the key package.pro, which is the key
        // PackageDescriptionImpl reads back.
        map.put(INSTALL_PROPERTIES_ENTRY, getProperties());
        
        return map;
    }

    /** Extracts the install package to specified destination directory. 
     * @throws IOException Problems reading with the install package or writing to destination directory
     * @throws PackageException Install package file does not contain the entry specified in the properties file
     */
    public void extractInstallPackage(File destinationDirectory) throws IOException, PackageException
    {
        // Order is library JAR, then device packages, then validator JAR; a failure part-way
        // leaves the files already written in the destination.
        extractLibraryJar(destinationDirectory);
        
        extractDevicePackagesToDestination(destinationDirectory);
        
        extractValidatorToDestination(destinationDirectory);
    }

    public void extractLibraryJar(File  destinationDirectory) throws IOException, PackageException
    { 
        String library = getLibraryJarName();
        // The library name passes validateEntryName before it is used as a file name under
        // destinationDirectory.
        validateEntryName(library);
        
        extractFileEntry(library, new File(destinationDirectory, library));
    }

    public void extractValidatorToDestination(File destinationDirectory) throws IOException, PackageException
    { 
        // This name was already checked by validateEntryName and found in the archive when
        // createInstallPackageObject built the reader.
        String validatorJarName = getValidatorJarName();
        
        extractFileEntry(validatorJarName, new File(destinationDirectory, validatorJarName));
    }

    public void extractDevicePackagesToDestination(File destinationDirectory) throws IOException, PackageException
    {
        String[] devices = getDevicePackagesNames();
        
        // Packages are extracted in list order, and an exception stops extraction of the remaining
        // ones.
        for(int i=0; i<devices.length; i++)
        {
            extractDevicePackageToDestination(devices[i], destinationDirectory);
        }
    }

    
    /** Throws if specified name is not a valid install package name. */
    public static void validatePackageFileName(String fileName) throws PackageException
    { 
        // Example: "site.pqi" passes and "site.zip" throws; endsWith compares exact characters, so
        // "site.PQI" also throws.
        validateEntryName(fileName);
        
        if((fileName.endsWith(INSTALL_PACKAGE_EXTENSION)) == false)
        {
            throw new PackageException("Package file name extension must be " + INSTALL_PACKAGE_EXTENSION + ", " + fileName);
        }
    }

    /** Extracts specified device package entry file to specified directory. */
    private void extractDevicePackageToDestination(String deviceName, File destinationDirectory) throws IOException, PackageException
    {
        // A device package name serves both as the entry name in the archive and as the file name
        // in the destination.
        validateEntryName(deviceName);
        
        extractFileEntry(deviceName, new File(destinationDirectory, deviceName));
    }

    /** Validates content of the properties file. */
    private static void validateInstallProperties(String name, Properties properties, ZipFile deviceFile) throws PackageException
    {
        String[] deviceEntries = null;

        String deviceNames = null;
        
        String deviceName = null;

        ZipEntry entry = null;
        
        // Each check below throws on the first problem, with the package file name as the message
        // prefix; a missing key and a key whose entry is absent from the archive both fail.
        deviceNames = properties.getProperty(DEVICE_PACKAGES_NAMES);
        if(deviceNames == null)
        {
            throw new PackageException(name + ": Install package with no device package names");
        }

        // Names are split on ';' and empty tokens are skipped, so "a;;b" checks two entries, while
        // an empty value checks none and passes.
        StringTokenizer tokenizer = new StringTokenizer(deviceNames, ";");
        while(tokenizer.hasMoreElements())
        {
            deviceName = tokenizer.nextToken();
            validateEntryName(deviceName);
            entry = deviceFile.getEntry(deviceName);
            if(entry == null)
            {
                throw new PackageException(name + ": Device package entry not found in device file " + deviceName);
            }
        }

        String libraryName = properties.getProperty(LIBRARY_JAR_NAME);
        if(libraryName == null)
        {
            throw new PackageException(name + ": Install package with no library name");
        }
        validateEntryName(libraryName);
        entry = deviceFile.getEntry(libraryName);
        if(entry == null)
        {
            throw new PackageException(name + ": Library entry not found in install package file " + libraryName);
        }
        
        String validatorJar = properties.getProperty(VALIDATOR_JAR_NAME);
        if(validatorJar == null)
        {
            throw new PackageException(name + ": Validator JAR name not found ");
        }
        validateEntryName(validatorJar);
        entry = deviceFile.getEntry(validatorJar);
        if(entry == null)
        {
            throw new PackageException(name + ": Validator JAR not found");
        }

        // Only the presence of the class name is checked here; validateInstallPackage later checks
        // that the class exists in the validator JAR.
        String validatorClass = properties.getProperty(VALIDATOR_CLASS_NAME);
        if(validatorClass == null)
        {
            throw new PackageException(name + ": Performer class name not found");
        }
    }

    private void validateDeviceTypes(String devicePackageName, String[] types) throws PackageException
    {
        if(types == null || types.length == 0)
        {
            throw new PackageException("Empty device type property in device package: " + devicePackageName);
        }
        
        // Allowed types are all entries of NetworkElement.NE_TYPES except the string "Unknown", so
        // a package that declares Unknown is rejected.
        ArrayList validTypes = new ArrayList();
        for(int i=0; i<NetworkElement.NE_TYPES.length; i++)
        {
            if(NetworkElement.NE_TYPES[i].equals("Unknown") == false)
            {
                validTypes.add(NetworkElement.NE_TYPES[i]);
            }
        }
        
        for(int i=0; i<types.length; i++)
        {
            // indexOf compares with equals, so a declared type must match exactly, including case.
            if(validTypes.indexOf(types[i]) == -1)
            {
                throw new PackageException("Illegal device type: " + types[i] + " found in device package: " + devicePackageName);
            }
        }
    }
}
