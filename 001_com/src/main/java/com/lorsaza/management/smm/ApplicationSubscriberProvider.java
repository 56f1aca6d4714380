package com.lorsaza.management.smm;

import com.lorsaza.management.common.ConfFile;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.framework.fsmanager.FileName;

import java.io.File;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class facilitates the use of the SMM application interface
 */

public class ApplicationSubscriberProvider
{
    private static Logger logcat = Logger.getLogger(ApplicationSubscriberProvider.class);
    
    public static final String SMM_APP_INI_FILE_NAME = "smm/smmapp.ini";
 
    /**
     * Set only by the public constructor; the package constructor leaves it null.
     */
    private FileName SMM_APP_INI_FILE;
    
    public static final String APP_OBJECT_NAME_SECTION = "SMM Application Interface";
    public static final String OBJECT_NAME_KEY = "Application_Interface_ObjectName";
    public static final String PROPERTIES_FILE_KEY = "Application_Properties_File";

    private ObjectName appInterface; 
    
    /**
     * When false, createSubscriber uses defaultImpl instead of invoking the MBean.
     */
    private boolean appInterfaceActive = false;
    
    private SmmApplicationInterfaceDefaultImpl defaultImpl;
    
    protected MBeanServer mbeanServer;
    
    private boolean runStatistics = false;
    
    private long calls = 0;
    
    private long totalTime = 0;
    
    private int maxTime = 0;

    // leaves the provider unconfigured: no MBean server and no loaded interface
    ApplicationSubscriberProvider() 
    {
    	
    }
    
    /**
     * Constructor
     */
    public ApplicationSubscriberProvider(MBeanServer server) 
    {
        SMM_APP_INI_FILE = FileName.createRelative(SMM_APP_INI_FILE_NAME);
        
        this.mbeanServer = server;
        
        loadAppInterfaceName(SMM_APP_INI_FILE.getAbsolute());
    }
    
    /**
     * Precedence: a missing file gives the default implementation, an object name key wins over
     * the properties key, and a properties file that fails to load falls back to the default
     * implementation.
     */
    void loadAppInterfaceName(String iniFileName) 
    {
    	try 
        {
            File file = new File(iniFileName);
    
            if (!file.exists()) 
            {
                logcat.info("Application Interface configuration file " + file.getAbsolutePath() + " doesn't exist.");
                
                appInterfaceActive = false;
                defaultImpl = new SmmApplicationInterfaceDefaultImpl();
                
                return;
            }
            
            ConfFile iniFile = new ConfFile(iniFileName);
            iniFile.readConfFile();
    
            String appObjectName = iniFile.getProperty(APP_OBJECT_NAME_SECTION, OBJECT_NAME_KEY);
            String propertiesFileName = iniFile.getProperty(APP_OBJECT_NAME_SECTION, PROPERTIES_FILE_KEY);
            
            if (appObjectName != null) 
            {
                // On this path defaultImpl is not set, so switching later with
                // useDefaultImplementation leaves createSubscriber with a null defaultImpl unless
                // it was set before.
                appInterface = new ObjectName(appObjectName);
                appInterfaceActive = true;
                return;
            }
            
            boolean useProperties = false;
            
            if (propertiesFileName != null)
            {
                try
                {
                	String fullFileName = FileName.createRelative(propertiesFileName).getAbsolute();
                	// The properties path is resolved relative to the same base as the ini file.
                	defaultImpl = new SmmApplicationInterfaceDefaultImpl(FileUtilities.loadPropertiesFile(fullFileName));
                	logcat.info("Application Interface will use properties file " + fullFileName + ".");
                	useProperties = true;
                }
                catch (Exception exp)
                {
                	logcat.warn("Error while trying to load applicative properties file:" + exp.getMessage());
                }
            }
            
            // The interface stays inactive here, since appInterfaceActive keeps its false value,
            // and defaultImpl uses the loaded properties.
            if (useProperties) return;
            
			logcat.info("Application Interface will use the default implementation.");
			appInterfaceActive = false;
			defaultImpl = new SmmApplicationInterfaceDefaultImpl();
			
        }
        catch (Exception exp) 
        {
        	// Any failure, including a malformed object name, leaves the interface inactive;
        	// defaultImpl is created here if an earlier step did not already create it.
        	logcat.error("Unable to load Application Interface object name from ini file: " + iniFileName, exp);
            
            appInterfaceActive = false;
            if (defaultImpl == null) defaultImpl = new SmmApplicationInterfaceDefaultImpl();
        }
    }
    
    /**
     * Allows changing the mbean name
     */
    public void setApplicationInterfaceMBeanName(String mbeanObjectName) throws MalformedObjectNameException
    {
    	// Changes only the target name; it does not turn the interface on.
    	appInterface = new ObjectName(mbeanObjectName);
    }
    
    /**
     * @return the interface mbean name or null if not set
     */
    public String getApplicationInterfaceMBeanName()
    {
    	return appInterface == null ? null : appInterface.toString();
    }
    
    /**
     * @return if the interface is used
     */
    public boolean isApplicationInterfaceActive()
    {
    	return appInterfaceActive;
    }
    
    /**
     * Switches to using the system default implementation for the interface.
     */
    public synchronized void useDefaultImplementation()
    {
    	appInterfaceActive = false;
    }
    
    /**
     * In case the interface is not used and the defualt implementation is used 
     * it switched to to using the application interface
     */
    public synchronized void useApplicationInterfaceMBean()
    {
    	// Has no check that appInterface is set; with no name, invoke fails and createSubscriber
    	// returns null.
    	appInterfaceActive = true;
    }
    
     /**
     * Creates a subscriber for the passed data by using the SMM application interface 
     * If the application interface information was not provided to the system or 
     * if it failed to initialize then the default subscriber will be returned. 
     * @param defaultSubscriber - holds the default subscriber that should be used upon failure to
     * create a subscriber by the application interface, or if it was not initialized
     * @param applicationData - data that will be passed to the application interface
     * @return a subscriber that will be added to the SMM 
     */
    public Subscriber createSubscriber(Subscriber defaultSubscriber, byte[] applicationData)
    {
        Subscriber returnedSubscriber = null;
        long start = 0;
        
        if (runStatistics) start = System.currentTimeMillis();
        
        if (appInterfaceActive)
        {
            try
            {
                // On any failure the error is logged and defaultSubscriber is returned.
                returnedSubscriber = (Subscriber) mbeanServer.invoke(
                		appInterface,
                        "createSubscriber",
                        new Object[] {defaultSubscriber, applicationData},               
                        SmmApplicationInterface.CREATE_SUBSCRIBER_SIG);
            }
            catch (Exception exp)
            {
                logcat.error(exp,exp);
                returnedSubscriber = defaultSubscriber;
            }
        }
        else returnedSubscriber = defaultImpl.createSubscriber(defaultSubscriber, applicationData);
        
        // Elapsed milliseconds are cast to int, so one call must take under about 24 days to fit.
        if (runStatistics) calculateStatistics((int)(System.currentTimeMillis() - start));
         
        return returnedSubscriber;
    } 

    /**
     * Activates/disables statistics-keeping for created subscribers.
     * @param active - statistics are kept when set to true 
     */
    public synchronized void activateStatistics(boolean active)
    {
        runStatistics = active;
    }
    
    /**
     * Resets run-time statistics info
     */
    public synchronized void resetStatistics()
    {
    	calls = 0;
    	totalTime = 0;
    	maxTime = 0;
    }
    
    /**
     * Returns the number of subscriber created   
     */
     public long getNumberOfCalls()
     {
         return(calls);
     }
     
    /**
     * Returns the average time it takes to create a suscriber (in ms)   
     */
     public double getAverageTimePerCall()
     {
         if (calls > 0L)
             return((double)totalTime / (double)calls);
         else
             return(0.0);
     }
     
     /**
      * Returns the max time it took to create a subscriber (in ms)   
      */
      public int getMaxCallTime()
      {
         return(maxTime);
      }
      
      /**
       * Synchronized, so concurrent createSubscriber calls do not lose counts; the getters read
       * without the lock.
       */
      private synchronized void calculateStatistics(int time)
      { 
    	  calls++;
    	  
    	  // Keeps the largest single duration seen since the last reset.
    	  maxTime = time > maxTime ? time : maxTime; 
    	  
    	  totalTime += time;
      }
}
