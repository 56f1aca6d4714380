package com.lorsaza.management.framework.upgrade;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class represents a module reader. The object refers to a specific module
 * that was read from a zip file. The object is used by several upgrade
 * infrastructure classes to access the module object attributes.
 */
public class ModulePackageReader extends ModulePackage implements
		ModuleReader {

	/**
	 * Attempts to create a ModuleReader object from a specified file.
	 * If the file does not exist, or if it is not a valid module object
	 * an exception is thrown
	 */
	public static ModulePackageReader createModuleObject(File modulePath)
	throws IOException, PackageException {
		ModulePackageReader module = null;
		Properties moduleProperties = null;
		Properties userProperties = null;
		// The zip is opened before the try, so if opening fails there is nothing to close.
		ZipFile zipFile = new ZipFile(modulePath);
		try {
			// Read packaged module properties
			moduleProperties = buildProperties(zipFile,
					MODULE_PROPERTIES_ENTRY);
			// Validation runs while the zip is still open, because it looks up the entries that
			// the properties name.
			validateModuleProperties(moduleProperties, zipFile);
			// Read user properties
			userProperties = buildProperties(zipFile, USER_PROPERTIES_ENTRY);

		} finally {
			// The zip is always closed, even when validation throws; the reader keeps only the
			// file path and reopens the file when it extracts entries.
			zipFile.close();
		}
		// Create the module object
		module = new ModulePackageReader();
		module.setProperties(moduleProperties);
		module.setUserProperties(userProperties);
		// Change the path to the zip file.
		module.setZipFile(modulePath);
		return module;
	}
	
	/**
	 * Validates the package. In addition to validate it as a module, extracts
	 * the module jar file, and checks that the performer class is found in it. If not,
	 * a PackageException is thrown.
	 * @param destinationDir - the directory to which the module jar file will be extracted to.
	 */
	public void validateModulePackage(File destinationDir)throws IOException, PackageException{
		String modulePerformerJar = getPerformerJarEntryName();
		String modulePerformerClass = getPerformerClassName();
		
		// The jar is written into destinationDir under its entry name, so the entry name decides
		// the output path; validateEntryName runs on it while the package is read.
		File jarFile = new File(destinationDir, modulePerformerJar);
		extractFileEntry(modulePerformerJar, jarFile);
		// The jar stays in destinationDir even when the class check fails.
		if (!findClassInJar(modulePerformerClass, jarFile))
			throw new PackageException("Class file " + modulePerformerClass + " not found in module ");
	}

	@Override
	public void extractFileEntry(String entryName, File destinationPath)
	throws IOException {
		super.extractFileEntry(entryName, destinationPath);
	}

	// make sure that all mandatory properties are there
	private static void validateModuleProperties(
			Properties properties, ZipFile moduleFile)
			throws PackageException {
		String[] fileEntries = null;
		String fileNames = null;
		String performerJar = null;
		String performerClass = null;

		ZipEntry entry = null;

		// Check for list of file entries
		fileNames = properties.getProperty(FILE_NAMES);
		// The file list is optional. Names are split on ';' and empty tokens are skipped, so
		// "a;;b" checks only a and b.
		if (fileNames != null) {
			String fileName = null;
			StringTokenizer tokenizer = new StringTokenizer(fileNames,";");
			while (tokenizer.hasMoreElements()) {
				fileName = tokenizer.nextToken();
				entry = moduleFile.getEntry(fileName);
				if (entry == null)
					throw new PackageException("File entry " + fileName + " not found in module " + moduleFile.getName());
			}
		}

		// Check for Performer jar name
		performerJar = properties.getProperty(ModulePackage.PERFORMER_JAR_NAME);
		if (performerJar == null)
			throw new PackageException("Performer JAR name not found");
		// The performer jar name is checked before the entry lookup; the lookup only proves the
		// entry exists.
		validateEntryName(performerJar) ;
		// Check that Performer exists
		entry = moduleFile.getEntry(performerJar);
		if (entry == null)
			throw new PackageException("Performer JAR not found");
		// Check for Performer class entry
		performerClass = properties.getProperty(ModulePackage.PERFORMER_CLASS_NAME);
		// Only the class name's presence is checked here; validateModulePackage later confirms the
		// class is in the jar.
		if (performerClass == null)
			throw new PackageException("Performer class name not found");
	}
}
