package com.lorsaza.management.clu.util;

import com.lorsaza.management.common.ConfFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Class to manage clu registration files (ini files).
 * If you create this object without arguments,
 * it will attempt to load the standard registration file in the
 * ".p-cube" directory under the user home.  The file name is "clureg.ini".
 * The registration file bundled as a resource is loaded as well.
 */
public class CluRegistrationFile {
    
    static {
	// Creates ~/.p-cube once per class load so that later writes of the local registration file
	// have a directory; the result is ignored, so an existing directory or a failed mkdir goes
	// unreported.
	new File(System.getProperty("user.home") + "/.p-cube").mkdir();
    }
    
    /**
     * default filename (in the ".p-cube" subdir: "clureg.ini"
     */
    public String myRegFileName = "clureg.ini";
    
    /**
     * default clu registration file in resource folder 
     */
    public String myRegResourceFileName = "/com/lorsaza/management/clu/clureg.ini";
    
    
    /**
     * Stays null if the local file cannot be constructed; every public method checks it before
     * use.
     */
    private ConfFile myConfFile = null;
    /**
     * Stays null when the bundled resource is missing or cannot be parsed; lookups then fall back
     * to null or skip the resource.
     */
    private ConfFile myResourceConfFile = null;
    
    private static Logger logcat = Logger.getLogger(CluRegistrationFile.class);
    
    
    /**
     * property for JAR file name
     */
    public static final String JAR_NAME_PROPERTY = "jar";  

    /**
     * property for class name
     */
    public static final String CLASS_NAME_PROPERTY = "class";
    
    
    /**
     * property for the hidden flag
     */
    public static final String IS_HIDDEN_PROPERTY = "hidden";
    
    /**
     * creates a CluRegistrationFile object as adaptor to
     * the "default" CLU registration file (in "~/.p-cube")
     */
    public CluRegistrationFile() {
	// The local file is loaded before the resource file, but lookup priority is set in getCommand,
	// not by this order.
	loadFile();
	loadResourceFile();
    } // ctor
    
    
    /**
     * creates a CluRegistrationFile using the given filename relative
     * to ~/.p-cube
     * @param argRegFileName the file name relative to ~/.p-cube.
     * When calling plugin, make sure that you are allowed to write
     * things to that directory....
     */
    public CluRegistrationFile(String argRegFileName) {
	myRegFileName = argRegFileName;
	loadFile();
	loadResourceFile();
    } // ctor
    
    
    // loads the file...
    private boolean loadResourceFile() {
	try {
	    InputStream in = null;
	    in = getClass().getResourceAsStream(myRegResourceFileName);
	    if(in == null) {   
		logcat.warn("loadResourceFile(): failed to load the file " + myRegResourceFileName);
		return false;
	    }
	    
	    // The null second argument leaves this object with no file path; it is only read here and
	    // never saved.
	    myResourceConfFile = new ConfFile(in, null);
	} catch (Exception e) {
	    logcat.warn("loadResourceFile()",e);
	    return false;
	} // catch	
	try {
	    // A read failure still leaves myResourceConfFile non-null, so later lookups run against
	    // whatever it holds.
	    myResourceConfFile.readConfFile();
	    return true;
	} catch (FileNotFoundException fnf) {
	    logcat.debug("loadResourceFile():readConfFile()",fnf);
	    return false;
	} catch (Exception e) {
	    logcat.warn("loadResourceFile():readConfFile()",e);
	    return false;
	} // catch
	
    } // loadResourceFile
    
    
    // loads the file...
    private boolean loadFile() {
	try {
	    myConfFile = new ConfFile(System.getProperty("user.home")+"/.p-cube/"
		+ myRegFileName);
	    // The constructor never returns null, so this check cannot fire; a missing file shows up
	    // as FileNotFoundException from readConfFile.
	    if(myConfFile == null) return false;
	} catch (Exception e) {
	    logcat.debug("loadFile()",e);
	    return false;
	} // catch	
	try {	    
	    // A missing local file is normal on first use; it is logged at debug level and myConfFile
	    // stays usable so setCommand can create the file.
	    myConfFile.readConfFile();
	    return true;
	} catch (FileNotFoundException fnf) {
	    logcat.debug("loadFile():readConfFile()",fnf);
	    return false;
	} catch (Exception e) {
	    logcat.debug("loadFile():readConfFile()",e);
	    return false;
	} // catch
	
    } // loadFile
    
    
    // Saves the file ......
    private boolean saveFile() {
	// Writes the whole local file; the resource file is never written back.
	try {
	    myConfFile.writeConfFile();
	    return true;
	} catch (Exception e) {
	    logcat.warn("saveFile()",e);
	    return false;
	} // catch
    } // saveFile
    
    
    /**
     * returns a command info registered under the given name
     * @param argCommand the command name
     * @param argPlugInCommand true to look in the local registration file,
     * false to look in the resource registration file
     * @return the command info or null if none is registered...
     */
    public CluInfo getCommand(String argCommand, boolean argPlugInCommand) {

	// first get it from the local confguration file
	if(argPlugInCommand) {
	    if(myConfFile == null) return null;
	    Properties section = myConfFile.getSection(argCommand);
	    if(section == null) return null;
	    // found the command - build the info object...
	    String jarName = section.getProperty(JAR_NAME_PROPERTY);
	    String className = section.getProperty(CLASS_NAME_PROPERTY);
	    // Any value other than a case-insensitive "true", including an absent property, yields not
	    // hidden.
	    Boolean isHidden = new Boolean(section.getProperty(IS_HIDDEN_PROPERTY));
	    return new CluInfo(argCommand,jarName,className, isHidden.booleanValue());
	}
	
	// now get from the resources file
	else { 
	    if(myResourceConfFile == null) return null;
	    Properties section = myResourceConfFile.getSection(argCommand);
	    if(section == null) return null;
	    // found the command - build the info object...
	    String jarName = section.getProperty(JAR_NAME_PROPERTY);
	    String className = section.getProperty(CLASS_NAME_PROPERTY);
	    Boolean isHidden = new Boolean(section.getProperty(IS_HIDDEN_PROPERTY));
	    return new CluInfo(argCommand,jarName,className, isHidden.booleanValue());
	} // else
    } // getCommand
    
    
    /**
     * returns a command info registered under the given name
     * @param argCommand the command name
     * @return the command info or null if none is registered...
     */
    public CluInfo getCommand(String argCommand) {

	// Local registrations win: a command defined in both files resolves to the local entry, so
	// users can override bundled commands.
	CluInfo cluInfo = null;
	
	// first get it from the local confguration file
	if(myConfFile != null) {
	    cluInfo = getCommand(argCommand, true);
	    if(cluInfo != null) return cluInfo;
	}
	
	// now get from the resources file
	if(myResourceConfFile == null) return null;
	cluInfo = getCommand(argCommand, false);
	
	return cluInfo;
    } // getCommand
    
    
    /**
     * add (or overwrites) a command settings pointing to a jar and class
     * @param argCommand the command name
     * @param argJarName the jar name. if this is null, then the item
     * is added without the "jar" property.
     * @param argClassName the class to run.
     * @param argIsHidden indicates whether this command should be hidden from the end user
     * @return true if the registration file was saved
     */
    public boolean setCommand(String argCommand, String argJarName, String argClassName, boolean argIsHidden) {
	
	// Only the local file is written; a command defined in the resource file can be shadowed here
	// but not changed.
	if(myConfFile == null) return false;
	myConfFile.addSection(argCommand);
	if(argJarName != null) {
	    myConfFile.setProperty(argCommand, JAR_NAME_PROPERTY, argJarName);
	}
	myConfFile.setProperty(argCommand,CLASS_NAME_PROPERTY, argClassName);
	Boolean isHidden = new Boolean(argIsHidden);
	// Stored as the literal "true" or "false", which is the form getCommandNames compares against.
	myConfFile.setProperty(argCommand,IS_HIDDEN_PROPERTY, isHidden.toString());
	// The in-memory change is kept even when the save fails and false is returned.
	return saveFile();
    } // setCommand
    
    
    /**
     * Removes a clu registration from the clu registry
     * @param argCommand the clu command.
     * @return true on success or false if no such command
     * was registered 
     */
    public boolean removeCommand(String argCommand) {
	if(myConfFile != null) {
	    if(!myConfFile.removeSection(argCommand)) {
		// Logs whether the section still exists to tell a missing command apart from a failed
		// removal.
		logcat.error("error in remove: exists=" + (myConfFile.getSection(argCommand) != null));
		return false;
	    }
	    return saveFile();
	} else return false;
    } // removeCommand

    
    /**
     * Retrieves the list of all non hidded supported commands
     * from the registry 
     * @return a string array containing all supported commands
     * or an empty array if no commands found.
     */
    public String[] getCommandNames() {
      // Defaults to visible commands only.
      return getCommandNames(true);
    } // getCommandNames
    

    /**
     * Retrieves the list of all (maybe only the non hidded) supported commands
     * from the registry 
     * @param nonHiddenOnly TRUE if only Visibles commands should be retrieved 
     * @return a string array containing all supported commands
     * or an empty array if no commands found.
     */
    public String[] getCommandNames(boolean nonHiddenOnly) {
	// A sorted set removes duplicates when both files define the same command and keeps the output
	// in alphabetical order.
	TreeSet commands = new TreeSet();

	// first add the ones registered in ~/.p-cube/clureg.ini
	// make sure hidden commands are not added
	if(myConfFile != null) {
	    Enumeration sections = myConfFile.getSectionEnumeration();
	    while(sections.hasMoreElements()) {
		String cmd = sections.nextElement().toString();
		if(nonHiddenOnly) {
		    String isHidden = myConfFile.getProperty(cmd, IS_HIDDEN_PROPERTY);
		    // Only an explicit "false" counts as visible: an entry with no hidden property is left
		    // out here, although getCommand reads that same entry as not hidden.
		    if(isHidden != null && Boolean.FALSE.toString().equals(isHidden))
			commands.add(cmd);			
		} else {
		    commands.add(cmd);
		} // else
	    } // while
	} // if

	// then add the ones registered in the resource file
	// make sure hidden commands are not added
	if(myResourceConfFile != null) {
	    Enumeration sections = myResourceConfFile.getSectionEnumeration();
	    while(sections.hasMoreElements()) {
		String cmd = sections.nextElement().toString();
		if(nonHiddenOnly) {
		    String isHidden = myResourceConfFile.getProperty(cmd, IS_HIDDEN_PROPERTY);
		    if(isHidden != null && Boolean.FALSE.toString().equals(isHidden)) 
			commands.add(cmd);
		} else {
		    commands.add(cmd);
		}  // else
	    } // while
	} // if
	
	// Returns an empty array, never null, when neither file yields a command.
	return (String[]) commands.toArray(new String[commands.size()]);
    } // getCommands
    
    
    /**
     * class to hold registration info...
     */
    public class CluInfo {
	
	// private fields
	private String myJarName, myCommand, myImplClass;
	private boolean myIsHidden;
	
	/**
	 * creates a CLU info object
	 * @param argCommand the command name
	 * @param argJarName the jar to invoke
	 * @param argImplClass the impl class to invoke
	 * @param argIsHidden indicator for help information
	 */
	public CluInfo(String argCommand,
	String argJarName, String argImplClass, boolean argIsHidden) {
	    myJarName = argJarName;
	    myCommand = argCommand;
	    myImplClass = argImplClass;
	    myIsHidden = argIsHidden;
	} // ctor

	/** getter for jar name
	 * @return the jar name
	 */
	public String getJarName() { return myJarName; } // getJarName
	
	/** getter for command 
	 * @return the command name
	 */
	public String getCommand() { return myCommand; } // getCommand

	/** getter for visibility
	 * @return TRUE if hidden
	 */
	public boolean isHidden() { return myIsHidden;} // isHidden

	/** getter for impl class
	 * @return the impl class name
	 */
	public String getImplementatinClassName() { return myImplClass; } // getImplementatinClassName
    } // class CluInfo
    
} // class CluRegistrationFile
