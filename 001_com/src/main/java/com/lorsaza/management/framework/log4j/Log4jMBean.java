/*
 * Exposes log4j control as JMX operations and CLI commands: logging messages, setting or clearing
 * logger levels and additivity, reloading a properties file, and rolling over and deleting the
 * backups of the root logger's "files" appender. Levels set through the two-argument string
 * setCategoryPriority are recorded as category/priority pairs in clilist, which dumpConfiguration
 * writes back out as CLI commands and which clearCategoryPriority uses to find child categories.
 * Levels set with a logging-system flag are tracked instead in two maps, one per system, that
 * resetDebug walks to put those categories back to INFO. clilist stays null, and nothing is
 * recorded, until getCliCommands or resetConfiguration creates it.
 */
package com.lorsaza.management.framework.log4j;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

/**
 * This MBean writes log4j log files on request or shell command, and enables controlling log4j properties.
 *
 */

public class Log4jMBean extends ExtendedMBean implements CliParticipant {
    
    /**
     * Logs an event using this MBean's category.
     * @param message the message string
     * @param priority DEBUG, INFO, WARN, ERROR, FATAL
     */
    public void logEvent(String message, String priority) throws IllegalArgumentException {

    Level p;

    // Level.toLevel falls back to DEBUG for an unknown name, so the round trip below is what
    // rejects bad input: "warn" gives WARN and passes, while "verbose" gives DEBUG, "DEBUG"
    // differs from "verbose", and the call throws.
    p = Level.toLevel(priority);
    if(!p.toString().equalsIgnoreCase(priority))
      throw new IllegalArgumentException("Undefined priority \"" + priority + '"');

    // Logs under this class's own logger rather than a caller-chosen category.
    logcat.log(p, message);
  }

    /**
     * Logs an event.
     * @param category the category
     * @param message the message string
     * @param priority DEBUG, INFO, WARN, ERROR, FATAL
     */
    public void logEvent(String category, String message, String priority) throws IllegalArgumentException {

    Level p;

    // Same name check as the single-category logEvent; null or unknown names are rejected the same
    // way.
    p = Level.toLevel(priority);
    if(!p.toString().equalsIgnoreCase(priority))
      throw new IllegalArgumentException("Undefined priority \"" + priority + '"');

    Logger.getLogger(category).log(p, message);
  }

    /**
     * Logs an error message + a dummy exception.
     * @param message Error message.
     */
    public void testError(String message) {

    // The RuntimeException is never thrown; it is only attached so the appenders print a wrapped
    // stack trace.
    logcat.error(message, new WrapperException(new RuntimeException("Test Exception")));
  }

    /**
     * Sets category priority. The change is not recorded in the CLI list.
     * @param category Category name string.
     * @param priority priority value
     */
    public void setCategoryPriority(String category, int priority) throws IllegalArgumentException {

    // Level.toLevel(int) maps unknown values to DEBUG, so comparing toInt catches them: 20000
    // gives INFO and passes, 12345 gives DEBUG (10000) and throws.
    Level p= Level.toLevel(priority);
    if(p.toInt() != priority)
      throw new IllegalArgumentException("Undefined priority value - " + priority);

    // Unlike the string overload, this neither clears children nor records the change in clilist,
    // so dumpConfiguration never reports it.
    Logger.getLogger(category).setLevel(p);
  }

    /**
     * Clears a category priority
     * @param category category to clear
     */
    public void clearCategoryPriority(String category) throws IllegalArgumentException {
    String[] list;
    int i;

    // remove subcategories first
    list = getChildCategoriesFromCliList(category);
    
    // Children are reset to null so they inherit again from the parent; only children that appear
    // in clilist are found, so levels set by other means stay in place.
    for(i=0; i<list.length; i++)
      Logger.getLogger(list[i]).setLevel(null);

    // remove category
    Logger.getLogger(category).setLevel(null);
    // Removes the category and its recorded children from clilist so a later dump no longer
    // repeats them.
    clearCategoryFromCliList(category);
  }

    private final void clearCategoryFromCliList(String category) {
    int i;
    String[] arr;

    if(clilist == null)
      return;

    // The index advances only when nothing is removed, because remove shifts the next entry into
    // slot i.
    synchronized(clilist) {
      for(i = 0; i < clilist.size();)
        {
          arr = (String[])clilist.get(i);
          // A plain prefix test, so clearing "a.b" also drops entries for "a.b.c" and for "a.bc".
          if(arr[0].startsWith(category))
            clilist.remove(i);
          else
            i++;
        }
    }
  }

    /**
     * Retrieves from the clilist the child categories for the specified parent
     * @param category parent category, should be not null and not null length.
     * @return String[] with the child category list or EMPTY ARRAY if no child 
     * categories where found (that means no priority was set for children categories)
     */
    public final String[] getChildCategoriesFromCliList(String category) {
	// Matches by string prefix on the recorded category name, so the parent itself is included
	// when it was recorded.
	int i;
	String[] arr;
	ArrayList list;
	
	list = new ArrayList();
	if(clilist != null) {
	    synchronized(clilist) {
		for(i = 0; i < clilist.size(); i++) {
		    arr = (String[])clilist.get(i);
		    if(arr[0].startsWith(category))
			list.add(arr[0]);
		}
	    }
	}
	
	// Returns an empty array rather than null when clilist is null or nothing matches, so callers
	// can loop directly.
	return (String[])list.toArray(new String[list.size()]);
    }

     /**
     * Sets category priority. Supported by CLI.
     * @param category Category name string.
     * @param priority DEBUG, INFO, WARN, ERROR, FATAL
     */
    public void setCategoryPriority(String category, String priority) throws IllegalArgumentException {

    Level p;

    // Rejects unknown names before anything is changed, so a bad call leaves levels and clilist
    // untouched.
    p= Level.toLevel(priority);
    if(!p.toString().equalsIgnoreCase(priority))
      throw new IllegalArgumentException("Undefined priority \"" + priority + '"');

    // Clearing first drops the old entry and any recorded children, so the category appears at
    // most once in clilist and children fall back to the new level.
    clearCategoryPriority(category);
    Logger.getLogger(category).setLevel(Level.toLevel(priority));

    // Nothing is recorded while clilist is still null, i.e. before getCliCommands or
    // resetConfiguration has run.
    if(clilist != null)
      clilist.add(new String[] { category, priority });
  }


    /**
     * Set category priority based on LoggingSystem - SM/SCE agent
     * @param category Category name string.
     * @param priority DEBUG, INFO, WARN, ERROR, FATAL
     * @param loggingSystem the type of system -  SM /SCE agent logging system
     * 
     */
    public void setCategoryPriority(String            category, 
				    String            priority,
				    short             loggingSystem) 
	throws IllegalArgumentException 
    {
	// Read once so both debug blocks agree even if the level changes during the call.
	boolean      isDebugEnabled = logcat.isDebugEnabled();
	StringBuilder strBuilder = null;

	
	if(isDebugEnabled) {
	    strBuilder = new StringBuilder("setCategoryPriority invoked : ");
	    strBuilder.append("\"").append(category).append("\" : \"");
	    strBuilder.append(priority).append("\" : \"").append(loggingSystem).append("\"");
	    logcat.debug(strBuilder);
	    strBuilder = null;
	}
	// Called before the map update, so an invalid priority throws and leaves both maps unchanged.
	setCategoryPriorityInSmOrSce(category, priority);
	
	// Only 0 and 1 are tracked; any other value still changes the logger level but is never reset
	// by resetDebug.
	if(loggingSystem == 0) 
	    smPackageMap.put(category, priority); 
	else if(loggingSystem == 1) 
	    scePackageMap.put(category, priority); 
 
	if(isDebugEnabled) {
	    strBuilder = new StringBuilder("setCategoryPriority successful. smPackageMap : ");
	    strBuilder.append(smPackageMap.size()).append(" scePackageMap : ").append(scePackageMap.size());
	    logcat.debug(strBuilder);
	    logcat.debug("setCategoryPriority successful");
	}
    }


    /**
     * Resets to INFO the priority of the categories set for a LoggingSystem - SM/SCE agent
     * @param loggingSystem the type of system -  SM /SCE agent logging system
     * 
     */
    public void  resetDebug(short  loggingSystem) throws Exception {
	
	// Defaults to the SM map, so any loggingSystem other than 1 (0, 2, -1) resets the SM
	// categories.
	Iterator<String> packageMapIterator = smPackageMap.keySet().iterator();
	
	boolean isDebugEnabled = logcat.isDebugEnabled();
	
	if(isDebugEnabled) {
	    logcat.debug("resetDebug invoked:" +  "\"" + loggingSystem + "\"");
	}
	
	if( loggingSystem == 1 ) 
	    packageMapIterator = scePackageMap.keySet().iterator();
	
	// Each tracked category is set to INFO and then removed through the iterator, which avoids a
	// ConcurrentModificationException and leaves the map empty afterwards.
	while( packageMapIterator.hasNext() ) {
	    String packageName = packageMapIterator.next();
	    // Resets to INFO explicitly instead of clearing to null, so the category no longer
	    // inherits from its parent.
	    setCategoryPriorityInSmOrSce(packageName, "INFO");
	    packageMapIterator.remove();
	}
	
	if(isDebugEnabled) {
	    StringBuilder strBuilder = new StringBuilder("resetDebug successful. smPackageMap : ");
	    strBuilder.append(smPackageMap.size()).append(" scePackageMap : ").append(scePackageMap.size());
	    logcat.debug(strBuilder);
	    logcat.debug("setCategoryPriority successful");
	}
    }
    
    /**
     * Shared by the loggingSystem paths; it validates like the other setters but never touches
     * clilist.
     */
    private void setCategoryPriorityInSmOrSce(String category, String priority) throws IllegalArgumentException {
	
	Level p= Level.toLevel(priority);
	if(!p.toString().equalsIgnoreCase(priority))
	    throw new IllegalArgumentException("Undefined priority \"" + priority + '"');
	
	// Clearing to null first does not change the result, since the next line sets the level again.
	Logger.getLogger(category).setLevel(null);
	Logger.getLogger(category).setLevel(Level.toLevel(priority));
	
    }

    /**
     * Sets category additivity flag
     */
    public void setCategoryAdditivity(String category, boolean additivity) {

    // With additivity false, events stop propagating to appenders of parent loggers, including the
    // root.
    Logger.getLogger(category).setAdditivity(additivity);
  }

    /**
     * Configures log4j from a properties file
     * @param filename properties file name.
     * @param isRelative filename is relative to the agent's root.
     */
    public void runConfigurationFile(String filename, boolean isRelative) throws IllegalArgumentException {
    File f;

    // FileName resolves the name against the agent's root before the existence check.
    if(isRelative)
      filename = FileName.createRelative(filename).getAbsolute();

    f = new File(filename);
    // Directories and missing paths both fail isFile and raise IllegalArgumentException, so log4j
    // is only reconfigured from an existing file.
    if(f.isFile())
      PropertyConfigurator.configure(filename);
    else
      throw new IllegalArgumentException(filename + " doesn't exist");
  }

    /**
     * Rolls over the log file and deletes its backups.
     * @throws Exception if clearing the log files failed.
     */

    public void clearLogs() throws Exception{

        try {

            // This local logger hides the static field inside the try block; the catch below uses
            // the static one.
            Logger logcat = Logger.getLogger(Log4jMBean.class);
            RollingFileAppender fileAppender = (RollingFileAppender) Logger.getRootLogger().getAppender(FILE_APPENDER_NAME);


            if (fileAppender != null){
                logcat.info("Rolling logger files");
                // rollOver shifts the current file to the ".1" backup and starts a new empty log,
                // so after the deletes only the fresh file remains.
                fileAppender.rollOver();
                
            }
			
            String logName = fileAppender.getFile();
            // With a max backup index of 3 the loop deletes name.3, name.2 and name.1; a value of
            // 0 deletes nothing.
            int  rollingNum = fileAppender.getMaxBackupIndex();
			
            for ( int n=rollingNum; n>=1; n--){

                String localSliceName = logName + "." + n;
                File tempFile = new File(localSliceName);

                try{

                    // File.delete reports failure by returning false, which is ignored; the catch
                    // only sees exceptions such as SecurityException.
                    tempFile.delete();
                }
                catch(Exception e){
                    
                    logcat.error("Failed to delete log " + localSliceName, e);
                }
            }

        }
        catch (Exception exp){
            logcat.error("Failed deleting log files", exp);
            // The new exception carries no cause, so the original failure is visible only in the
            // log entry above.
            throw new Exception("Failed deleting log files");
        }

    }

    private void rollLogFiles() {
	

    }

    protected void buildDynamicMBeanInfo() {

    // Each entry must match a public method's name and parameter types, since JMX invokes by
    // signature; "short", "int" and "boolean" name primitive parameters, and the three
    // setCategoryPriority overloads are told apart by these lists.
    mBeanOperations = new MBeanOperationInfo[] {
      new MBeanOperationInfo("logEvent", "Logs an event using Log4jMBean category",
                             new MBeanParameterInfo[] {
                               new MBeanParameterInfo("message", String.class.getName(), "logged message"),
                               new MBeanParameterInfo("priority", String.class.getName(), "DEBUG, INFO, WARN, ERROR, FATAL")
                             }, "void", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("logEvent", "Logs an event",
                               new MBeanParameterInfo[] {
                                   new MBeanParameterInfo("category", String.class.getName(), "category name string"),
                                   new MBeanParameterInfo("message", String.class.getName(), "logged message"),
                                   new MBeanParameterInfo("priority", String.class.getName(), "DEBUG, INFO, WARN, ERROR, FATAL")
                               }, "void", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("testError", "Logs an error event, with an dummy exception (wrapped in a wrapper exception)",
                               new MBeanParameterInfo[] {
                                   new MBeanParameterInfo("message", String.class.getName(), "logged message")
                               }, "void", MBeanOperationInfo.ACTION),
      new MBeanOperationInfo("setCategoryPriority", "Sets the priority of a category",
                             new MBeanParameterInfo[] {
                               new MBeanParameterInfo("category", String.class.getName(), "category name string"),
                               new MBeanParameterInfo("priority", String.class.getName(), "DEBUG, INFO, WARN, ERROR, FATAL")
                             }, "void", MBeanOperationInfo.ACTION),
	new MBeanOperationInfo("setCategoryPriority", "Sets the priority of a category",
                             new MBeanParameterInfo[] {
                               new MBeanParameterInfo("category", String.class.getName(), "category name string"),
                               new MBeanParameterInfo("priority", String.class.getName(), "DEBUG, INFO, WARN, ERROR, FATAL"),
			       new MBeanParameterInfo("loggingSystem", "short", "loggingSystem : SM or SCE")
                             }, "void", MBeanOperationInfo.ACTION), 
      new MBeanOperationInfo("setCategoryPriority", "Sets the priority of a category",
                             new MBeanParameterInfo[] {
                               new MBeanParameterInfo("category", String.class.getName(), "category name string"),
                               new MBeanParameterInfo("priority", "int", "Priority value")
                             }, "void", MBeanOperationInfo.ACTION),
      new MBeanOperationInfo("setCategoryAdditivity", "Sets category additivity flag",
                             new MBeanParameterInfo[] {
                               new MBeanParameterInfo("category", String.class.getName(), "category name string"),
                               new MBeanParameterInfo("additivity", "boolean", "")
                             }, "void", MBeanOperationInfo.ACTION),
      new MBeanOperationInfo("clearCategoryPriority", "Clears the priority of a category",
                             new MBeanParameterInfo[] {
                               new MBeanParameterInfo("category", String.class.getName(), "category name string"),
                             }, "void", MBeanOperationInfo.ACTION),
      new MBeanOperationInfo("runConfigurationFile", "Configures log4j from a properties file",
                             new MBeanParameterInfo[] {
                               new MBeanParameterInfo("filename", String.class.getName(), "configuration filename"),
                               new MBeanParameterInfo("isRelative", "boolean", "filename is relative to agent's root")
                             }, "void", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("clearLogs", "clear log files",
                               null, "void", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("resetDebug", "ReSet debug level of the package, set using SM CLU",
                               new MBeanParameterInfo[] {
                                   new MBeanParameterInfo("loggingSystem", "short", "loggingSystem : SM or SCE")
                               }, "void", MBeanOperationInfo.ACTION)};
        
        
    // The operations array is filled before the superclass implementation is called.
    super.buildDynamicMBeanInfo();
  }

    /**
     * @see CliParticipant#getCliCommands()
     */
    public CliCommandInfo[] getCliCommands() {

    // Creating the list here is what turns on recording of CLI-set priorities.
    if(clilist == null)
      clilist = new ArrayList();

    // The int arrays pick the positions of the "Type=..." tokens in each word list whose values
    // become the call's arguments: {2, 4} gives logEvent(message, priority) and {4, 6} gives
    // setCategoryPriority(category, priority).
    return (new CliCommandInfo[] {
        new CliCommandInfo(
                           new String[] {
                             "Command=logger", "Command=add-SCE-agent-log-message,Help=Add a message to the SCE agent log file",
                             "Type=string,Help=the message",
                             "Command=priority,Help=the message priority",   "Type=string,Help=DEBUG INFO WARN ERROR FATAL"
                           },
                           15, 0,
                           new CliInvokeCommand(getObjectName(), null, new int[] {2, 4}, "logEvent")),
      new CliCommandInfo(
        new String[] {
          "Command=logger", "Command=device", "Command=SCE-agent-Debug-Log,Help=SCE Agent debug log file", "Command=category,Help=operate on one of the categories",
          "Type=string,Help=the category full name",
          "Command=priority,Help=a new priority",   "Type=string,Help=DEBUG INFO WARN ERROR FATAL"
        },
        15, 1, new CliInvokeCommand(getObjectName(), null, new int[] {4, 6}, "setCategoryPriority")),
      new CliCommandInfo(
        new String[] {
          "Command=logger", "Command=device", "Command=SCE-agent-Debug-Log,Help=SCE Agent debug log file", "Command=category",
          "Type=string", "Command=clear,Help=clear the priority (set to default)"
        },
        15,
        1, new CliInvokeCommand(getObjectName(), null, new int[] {4}, "clearCategoryPriority")),
        new CliCommandInfo(
                new String[] {
                  "Command=clear", "Command=logger", "Command=device", "Command=SCE-agent-Debug-Log,Help=SCE Agent debug log file"
                },
                15,
                0, new CliInvokeCommand(getObjectName(), null, null, "clearLogs"))
        });
  }

    /**
     * @see CliParticipant#dumpConfiguration(CliFeedbackWriter, boolean, int, String[], String)
     */
    public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String[] interfaceIds,
                                  String domainName) {
    String[] arr;

    // Only table 1 in the default domain is dumped; all other calls write nothing.
    if(tableId==1 && domainName==null) {
      if(clilist != null) {
        for(int i = 0; i < clilist.size(); i++) {
            arr = (String[])clilist.get(i);
            // Each recorded pair is written in the same form as the setCategoryPriority CLI
            // command, in the order the entries were added.
            writer.writeln("logger device SCE-agent-Debug-Log category " + arr[0] + " priority " + arr[1]);
        }
      } else
        logcat.debug("dumpConfiguration: cli list is null");
    }
  }

    /**
     * @see CliParticipant#resetConfiguration(CliFeedbackWriter)
     */
    public void resetConfiguration(CliFeedbackWriter writer) {

    // Only forgets the recorded pairs; logger levels already set stay in effect.
    clilist = new ArrayList();
    }

    public String toString()
    {	
	return super.toString();
    }

    /**
     * Holds String[] {category, priority} entries; package-visible and null until created by
     * getCliCommands or resetConfiguration.
     */
    ArrayList clilist = null;
    /**
     * Category to priority for levels set with loggingSystem 0; entries leave only through
     * resetDebug.
     */
    private HashMap<String, String>     smPackageMap     = new HashMap<String, String>();
    /**
     * Same role for loggingSystem 1.
     */
    private HashMap<String, String>     scePackageMap    = new HashMap<String, String>();
    private static Logger logcat = Logger.getLogger(Log4jMBean.class);


    /**
     * Appender name looked up on the root logger by clearLogs; it must name a RollingFileAppender,
     * or the cast fails.
     */
    public static final String FILE_APPENDER_NAME = "files";

    protected String getMBeanName() {
	return "Log4jMBean";
    }
}
