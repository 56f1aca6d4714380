package com.lorsaza.management.framework.upgrade;

import com.lorsaza.management.common.ExtendedZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Represents a generic application package.
 * Can be used as a base class when implementing a specific application package.
 * Contains  information about an application which is packaged into a file.
 * information includes:
 * - application name
 * - version number
 * - description
 * - creation date
 */
public abstract class BasePackage {

	/**
	 * Represents the file containing the package. Must use a specific package format.
	 */
	private File zipFilePath;
	
	/**
	 * Contains package configuration properties.
	 */
	private Properties properties = new Properties();

	/**
	 * Implemented in order to allow instances of <code> BasePackage </code> class to be created.
	 */
	protected BasePackage() {
		
	}
    /**
     * Set the package file.
     * Mehotd will not check the file
     */
    protected void setZipFile(File zipFileName){
    	// Stores the reference as given; existence is checked only when an entry is extracted.
    	zipFilePath = zipFileName;
    }
    
    /**
     * Return the package file.
     * @return
     */
    protected File getZipFile(){
    	return zipFilePath;
    }

	/**
	 * retrieve string describing the application.
	 * The describing string is the "description" key of the package properties.
	 * this value is loaded from the modul package.
	 * @return
	 */
	public String getDescriptionString() {
		// Returns null when the loaded properties have no "description" key.
		return properties.getProperty(DESCRIPTION);
	}


	/**
	 * Retrieve the application name for which the package was built.
	 * The name of the application is the value corresponding to the KEY "applicationName" 
	 * in the package properties, loaded from the package
	 * @return
	 */
	public String getApplicationName() {
		return properties.getProperty(APPLICATION_NAME);
	}


	/**
	 * Retrieve the package vesrion.
	 * The name is the vlue corresponding to the Key "version"	
	 * . in the package properties, loaded from the module
	 * Format is not set
	 * @return
	 */
	public String getVersion() {
		return properties.getProperty(VERSION);
	}
    
    
    /**
     * Create an array of strings from a property STRING value.
     * Looks for the designated Key in the properties structure.
     * If no such key exists, a <code> nulls </code> is returned.
     * A Key Value should be a string where entries are seperated with a ';' character.
     * The Method Creates an array of all these strings
     * @param PropKey - the key look up in the properties obecjt.
     * @return the array of strings. returns null if the property does not exist
     */
    protected String[] propertyToStringArray(String PropKey){
        // A missing key gives null, not an empty array, so callers that loop over the result must
        // check for null first.
        String val = properties.getProperty(PropKey);
        if( val == null)    return null ;
        String curToken;
        ArrayList valArr = new ArrayList();
        // StringTokenizer skips empty tokens, so "a;;b;" yields two entries, a and b, and a value
        // of only separators yields an empty array.
        StringTokenizer tokens = new StringTokenizer(val, SEPERATOR);
        while( tokens.hasMoreElements()){
            curToken = tokens.nextToken();
            valArr.add(curToken);
        }
        // Passing a zero-length String array makes toArray return a String[] rather than Object[],
        // so the cast holds.
        return (String[])(valArr.toArray(new String[0]));
    }
    
    /**
     * Extract a single package file into the specified location.
     * If the package file contains no such entry, the method will throw an IllegalArgumentException.
     * @param entryName - the name of the entry, within the package, to extract, 
     * @param toFilePath - the extracted location
     * @throws IOException - for general IO Errors. the client has probably recieved an illeagl argument
     */
    protected void extractFileEntry(String entryName, File toFilePath) throws IOException{
    	// The package file must have been set with setZipFile before any entry can be extracted.
    	if( zipFilePath == null) throw new IllegalStateException( "Object not associated with package file"); 
    	if( !zipFilePath.exists()) throw new IllegalStateException( "Package file not found");
    	
        // The zip is reopened on every call and closed in the finally block, so no handle outlives
        // the extraction, even when the entry is missing.
        ExtendedZipFile zipFile = new ExtendedZipFile(zipFilePath);
        
        try {
        	// Checks for the entry before copying so that an unknown name fails with
        	// IllegalArgumentException instead of a copy error.
        	if( zipFile.getEntry(entryName) == null) throw new IllegalArgumentException( "Entry: " + entryName + " not found");
        	zipFile.copyFromZipToDest(entryName, toFilePath);
         } finally {
          zipFile.close();
        }
    }
	
	/**
	 * Return the package property set.
	 * Package strucure is well defined.
	 * @return
	 */
	protected Properties getProperties(){
		// Returns the live set, so changes made by the caller affect this package.
		return properties;
	}
   /**
    * Set the properties set.
    * MEthod does not validate the strucutre of the property set. User may overide method with own properties set loader
    * @param prop the new proeprties set.
    * @pre the moduleFile loaded must be a valid
    * Package file
    **/

   protected void setProperties( Properties prop){
		// Stores a copy, so later changes to the caller's set do not reach this package; a null
		// argument throws NullPointerException.
		this.properties = (Properties) prop.clone();
   }
  
 /**
  * Validate module entrianmes.
  * mehtod will validate that the module exists, 
  * the format of the module entry name is: 8.3 DOS file name format
  * @param entryName - the name of the entry in the module file
  * @throws PackageException
  **/
    protected static void validateEntryName( String entryName) throws PackageException{
        // A null, empty or blank name is rejected before it is tokenized.
        if( entryName == null || entryName.trim().equals("")) throw new PackageException("Empty name");
        StringTokenizer tokens = new StringTokenizer(entryName, DOT_CHAR);
        String name =  null;
        String extension = null;
        int count = 0;
        
        //validate char
        if( (count = tokens.countTokens()) > 2) throw new PackageException("Illegal entry name - " + entryName);
        // StringTokenizer drops leading and empty parts, so ".jar" is read as name "jar" with no
        // extension.
        name = tokens.nextToken();
        if( name == null || name.trim().equals("")) throw new PackageException("Empty name");
        // An 8.3 name has a base of at most 8 characters, so "module01.jar" passes and
        // "module001.jar" fails.
        if( name.length() > 8) throw new PackageException("Entry name must not exceed 8 characters - " + name);
        
        if( tokens.hasMoreElements()){
            extension = tokens.nextToken();
            if( extension == null || extension.trim().equals("")) throw new PackageException("Empty extension");
            // The extension may have at most 3 characters, so "mod.jars" fails.
            if( extension.length() > 3) throw new PackageException("Entry name extension must not exceed 3 characters - " + extension);            
        }
    }

  
    
    
    /**
     * Returns the propertis set from the specified property file.
     * If the file is of illegal format, an IOException is thrown
     * @param propFile
     * @return
     * @throws IOException
     */
    protected static Properties getProperties(File propFile) throws IOException{
        Properties prop = new Properties();
        FileInputStream propReader = new FileInputStream(propFile);
        try {			
            // Properties.load reads the ISO 8859-1 key=value format, and the stream is closed even
            // if loading fails.
            prop.load(propReader);
        }finally{	
            propReader.close();
        }
        return prop;
    }
    
    /**
     * Find the designated performer class in the jar file.
     * @param performerClassName - the class we look for, pass the performer class name here
     * @param jarFile
     * @return whether the class was found in the jar file 
     * @throws IOException 
     */
    protected static boolean findClassInJar(String performerClassName, File jarFile) throws IOException{
        // The jar is opened here and closed before this method returns.
        ZipFile jar = new ZipFile(jarFile);
        try {
        String classFileName = convertClassNameToFilePath(performerClassName); 
        Enumeration jarEntries = jar.entries();
        String curEntry;
        boolean foundClass = false;
        while( jarEntries.hasMoreElements()){
            curEntry = jarEntries.nextElement().toString();
            // Entry names use '/' separators, so the class name is first converted, for example
            // "a.b.Per" becomes "a/b/Per.class".
            if( curEntry.equals(classFileName)) foundClass = true;
        }
        return foundClass;
        } finally {
            jar.close();
        }
    }

    /**
     * Translates class name to class file path.
     * @param perClassName
     * @return
     */
    protected static String convertClassNameToFilePath(String perClassName){
        // Replaces each '.' with '/', then appends ".class": "com.x.Per" becomes
        // "com/x/Per.class".
        StringBuffer buff = new StringBuffer();
        for( int i = 0; i < perClassName.length(); i++){
            if( perClassName.charAt(i) == '.')      buff.append('/');
            else    buff.append(perClassName.charAt(i));
        }
        buff.append(CLASS_EXTENSION);
        return buff.toString();
    }
    /**
     * Loads the properties set from the package file
     * @param Package file - the Zip file containing the package
     * @param PropertyEntryName - the name of the properties entry, within the package file
     * @return the Loaded property set
     * @throws IOException - if the properties could not be loaded.
     * @throws PackageException the package have not contained the entry.
     */
    protected static Properties buildProperties( ZipFile packageFile, String propertyEntryName) throws IOException, PackageException{
        ZipEntry propEntry = packageFile.getEntry(propertyEntryName);
        // A package without its properties entry is rejected as structurally illegal.
        if( propEntry == null) throw new PackageException("Illegal package file structure - " + propertyEntryName + MSG_NOT_FOUND);

        InputStream propertyLoader = packageFile.getInputStream(propEntry);
        Properties prop = new Properties();
        try {
          // The entry stream is closed in the finally block, but the zip file itself stays open
          // for the caller to close.
          prop.load(propertyLoader);
        } finally {
            propertyLoader.close();
        } 

        return prop;
    }
    
    static public String packageFileNameToPackageName( String files){
    	// Only the last dot is removed, so "app.v1.pd0" becomes "app.v1", and a name with no dot
    	// is returned unchanged.
    	int index = files.lastIndexOf(".");
    	if( index == -1 ) return files;
    	return files.substring(0, index);
    }
    
	/**
	 * Property Key. Represents the application name.
	 */
		public static final String APPLICATION_NAME = "applicationName";
	
    /**
	 * Property Key. Represents the DESCRIPTION of the package.
	 * The Key class holds a string describing the package.
	 */
	public static final String DESCRIPTION = "description";
    
	/**
	 * Property Key. Represents the VERSIONof the package.
	 * The Key class holds a string representing the package ersion.
	 */
	public static final String VERSION = "version";
	
	/**
	 * Property Key. Represents the backage's creation date.
	 * The Key class holds a string representing the package date.
	 */
	public static final String DATE = "date";
    
    /**
     * Class extension.
     */
    private static final String CLASS_EXTENSION = ".class";
    
    private static final String MSG_NOT_FOUND = " not found";
        
    /**
     * Represents a special perpose delagator. 
     * Delimwtes property values contianing arrays of string values
     */
    public static final String SEPERATOR = ";";
    private static final String DOT_CHAR = ".";
    

}
