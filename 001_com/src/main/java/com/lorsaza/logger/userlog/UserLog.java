package com.lorsaza.logger.userlog;

import com.lorsaza.management.common.SystemProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.RootLogger;

/**
 * This is a class that handles a specific user log.
 * <p/>
 * You can also create a UserLog specific object using the getInstance method.
 *
 */
public final class UserLog {

    private static Logger logcat = Logger.getLogger(UserLog.class);
    
    static final String CONFIGURE_EXTENTION = "-log4j.properties";
    private static final String FILE_PROPERTY = "log4j.appender.files.File";
    public static final String LOG_CONF_KEY = "com.lorsaza.userlog.configuration";
    public static final String LOG_FILE_KEY = "com.lorsaza.userlog.file";
    
    private Logger _logger;
    
    /**
     * Shared by every UserLog and built lazily on first use; the check is unsynchronized, so
     * concurrent first calls may each build one.
     */
    private static Hierarchy _hierarchy = null;
    
    /**
     * Private constructor - instances to this object are obtained through
     * getInstance Method
     * @param category
     */
    private UserLog(String category) {
        // Loggers come from the private hierarchy, not the default log4j repository, so they
        // follow only the user log configuration.
        _logger = getHierarchy().getLogger(category);
    }
    
    /**
     * to add info to the user log
     * @param msg
     * @param writeToUmLog
     */
    public void info(String msg, boolean writeToUmLog) {
        // The class logger receives the bare message here, while the static variants prefix it
        // with the category.
        if (writeToUmLog) {
            logcat.info(msg);
        }
        _logger.info(msg);
    }
    
    /**
     * to add info to the user log (and um log)
     * @param msg
     */
    public void info(String msg) {
        info(msg, true);
    }
    
    /**
     * to add warning to the user log (and um log)
     * @param msg
     */
    public void warn(String msg) {
        logcat.warn(msg);
        _logger.warn(msg);
    }
    
    
    /**
     * to add error to the user log (and um log)
     * @param msg
     */
    public void error(String msg) {
        logcat.error(msg);
        _logger.error(msg);
    }
    
    /**
     * get an instance of a UserLog to a specific log
     * @param category
     * @return UserLog
     */
    public static UserLog getInstance(String category) {
        // A new wrapper every call; the underlying logger for a category is shared through the
        // hierarchy.
        return (new UserLog(category));
    }
    
    
    
    public String toString() {
        return super.toString();
    }
    
    /*---------------------------static members------------------------------*/
    
    /**
     * static method for accessing hierarchy
     * @return Hierarchy
     */
    public static Hierarchy getHierarchy() {
        // LOG_CONF_KEY must be set before the first call, because the configuration is read only
        // once.
        if (_hierarchy == null) {
            createHierarchy();
        }
        
        return _hierarchy;
    }

    
    /**
     * adds info to the given category of the user log
     * @param category
     * @param msg
     * @param writeToUmLog
     */
    public static void info(String category, String msg, boolean writeToUmLog) {
        if (writeToUmLog) {
            logcat.info(category + ": " + msg);
        }
        getHierarchy().getLogger(category).info(msg);
    }
    
    /**
     * adds info to the given category of the user log (and um log)
     * @param category
     * @param msg
     */
    public static void info(String category, String msg) {
        info(category, msg, true);
    }
    
    
    /**
     * adds a warning to the given category of the user log
     * @param category
     * @param msg
     * @param writeToUmLog
     */
    public static void warn(String category, String msg, boolean writeToUmLog) {
        if (writeToUmLog) {
            logcat.warn( category + ": " + msg);
        }
        getHierarchy().getLogger(category).warn(msg);
    }
    
    /**
     * adds a warning to the given category of the user log (and um log)
     * @param category
     * @param msg
     */
    public static void warn(String category, String msg) {
        warn(category, msg, true);
    }
    
    /**
     * adds an error to the given category of the user log (and um log)
     * @param category
     * @param msg
     */
    public static void error(String category, String msg) {
        error(category, msg, true);
    }
    
    /**
     * adds an error to the given category of the user log
     * @param category
     * @param msg
     * @param writeToUmLog
     */
    public static void error(String category, String msg, boolean writeToUmLog) {
        if (writeToUmLog) {
            logcat.error( category + ": " + msg);
        }
        getHierarchy().getLogger(category).error(msg);
    }
    
    
    /**
     * to create the log4j hierarchy
     */
    static void createHierarchy() {
        // Root level INFO applies unless the loaded properties override it.
        _hierarchy = new Hierarchy(new RootLogger(Level.INFO));
        
        Properties prop = new Properties();
        
        
        // reading the configuration using the systemProperly, default using resources
        String defaultConf = UserLog.class.getName().replace('.', '/') + CONFIGURE_EXTENTION;
        
        String confName = SystemProperties.get(LOG_CONF_KEY, defaultConf);
        
        logcat.debug( "loading configuration from " + confName);
        
        try {
            ClassLoader loader = UserLog.class.getClassLoader();
            InputStream in;
            if(loader != null) {
                in = loader.getResourceAsStream(confName);
            } else  {
                in = ClassLoader.getSystemResourceAsStream(confName);
            }
            // A resource lookup miss falls back to treating the name as a file path.
            if(in == null) {
                // try to see if it is in the file system
                in = new BufferedInputStream(new FileInputStream(confName));
            }
            prop.load(in);
        }  catch (Exception e) {
            logcat.error("Unable to load default configuration file: " + confName, e);
        }
        
        String fileName = (String)prop.get(FILE_PROPERTY);
        if(fileName != null) { // file property found
            // replace substitution variables by real values
            System.getProperties().put(LOG_FILE_KEY,
                    OptionConverter.substVars(fileName, System.getProperties()));
            // verify directory
            verifyLogFile(fileName);
        }
        // Must follow verifyLogFile so the log directory exists before the file appender opens.
        new PropertyConfigurator().doConfigure(prop, _hierarchy);
    }
    
    
    private static void verifyLogFile(String fileName) {
        logcat.debug( "Verifying directory of " + fileName);
        if(fileName != null) {
            fileName = OptionConverter.substVars(fileName, System.getProperties());
            
            File logDir = new File(fileName).getParentFile();
            if (logDir != null) {
                // The result is ignored; if the directory cannot be created the appender fails
                // later.
                logDir.mkdirs();
            }
        }
    }
    
    
}
