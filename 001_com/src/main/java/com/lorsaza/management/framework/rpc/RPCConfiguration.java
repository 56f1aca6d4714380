/*
 * Holds the RPC server's settings as key/value entries in one named section of a
 * CompleteConfiguration, which starts as an SMCompleteConf and can be replaced with
 * setConfiguration. Each getter reads its key from that section with a built-in fallback, and the
 * few setters write strings back into the same object. getConfiguration copies every effective
 * value into another configuration, and getCurrentConfiguration renders that copy as sorted text
 * lines. validateConfiguration checks a candidate configuration and, outside boot, asks
 * configurationChanged whether it differs from the values in use.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;

import org.apache.log4j.Logger;

public class RPCConfiguration
    {
    /**
     * Class logger that configurationChanged uses for its debug lines; validateConfiguration has a
     * parameter of the same name that hides it inside that method.
     */
    private static Logger logcat = Logger.getLogger (RPCConfiguration.class);
    // configuration properties
    public static final String START_ON_STARTUP = "start";
    /**
     * Key names looked up inside the section. Renaming one means values stored under the old name
     * are no longer found, and the getter quietly returns its fallback instead.
     */
    public static final String PORT = "port";
    public static final String SECURITY_LEVEL = "security_level";
    public static final String DEBUG_MODE = "debugmode";
    public static final String LOCAL_IP = "ip";
    public static final String MAX_CONNECTIONS = "maxconnections";
    public static final String CLU_MESSAGE_FORMAT = "clu_showformat";
    public static final String SESSIONS_INFO_FORMAT = "sessions_infoformat";
    public static final String STATISTICS_FORMAT = "sessions_stats_format";
    public static final String STATISTICS_PERIOD = "sessions_stats_period";
    public static final String STATISTICS_FILE_SIZE = "sessions_stats_logsize";
    public static final String STATISTICS_PRIORITY = "sessions_stats_priority";
    public static final String CLIENT_NAMES_TO_DEBUG = "client_names_to_debug";
    public static final String SERVER_PRIORITY = "priority";
    /**
     * Has no DEFAULT_ constant: getTcpRecvQueueSize falls back to RECV_QUEUE_SIZE_NOT_DEFINED
     * (-1), so callers can tell an unset value from a real size.
     */
    public static final String TCP_RECV_QUEUE_SIZE = "tcp_recv_queue_size"; 
    
    /**
     * Session-level keys. Most of their getters below are package-private, so only classes in this
     * package read them, yet getConfiguration and configurationChanged still cover each of them.
     */
    public static final String INPUT_READER_PRIORITY = "session_input_priority";
    public static final String OUTPUT_WRITER_PRIORITY = "session_output_priority";
    public static final String EXECUTOR_PRIORITY = "session_executor_priority";
    public static final String USER_MODE_EXECUTOR_THREADS_NUMBER = "session_executor_amount";
    public static final String MACHINE_MODE_INPUT_QUEUE_SIZE = "session_input_machinemode_bytesize";
    public static final String USER_MODE_INPUT_QUEUE_SIZE = "session_input_usermode_bytesize";
    public static final String MACHINE_MODE_OUTPUT_QUEUE_SIZE = "session_output_machinemode_recordnum";
    public static final String USER_MODE_OUTPUT_QUEUE_SIZE = "session_output_usermode_recordnum";
    public static final String GREETING_TIMEOUT = "session_greeting_timeout";
    public static final String KEEP_ALIVE_INTERVAL = "session_keepalive_period";
    public static final String READER_FILL_PERIOD = "session_input_period";
    public static final String WRITER_YIELD_PERIOD = "session_output_period";
    public static final String SESSION_DEATH_TIMEOUT = "session_death_timeout";
    public static final String EXECUTOR_SLEEP_COUNT = "session_executor_sleep_count";
    public static final String EXECUTOR_SLEEP_PERIOD = "session_executor_sleep_period";
    public static final String DROP_NOTIFICATIONS = "session_notifications_drop";
    // configuration defaults
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final int DEFAULT_PORT = 14374;
    public static final boolean DEFAULT_DEBUG_MODE = false;
    public static final String DEFAULT_LOCAL_IP = "";
    public static final int DEFAULT_MAX_CONNECTIONS = 20;
    public static final boolean DEFAULT_START_ON_STARTUP = true;

    /**
     * Six numbered placeholders, one per line; whatever fills it must pass its arguments in this
     * order: state, port, current connections, max connections, local IP, security level.
     */
    public static final String DEFAULT_CLU_MESSAGE_FORMAT = 
				      ("state: {0}" + LINE_SEPARATOR +
				       "port: {1}" + LINE_SEPARATOR +
				       "current number of connections: {2}" + LINE_SEPARATOR +
				       "max number of connections: {3}" + LINE_SEPARATOR +
				       "local ip: {4}" + LINE_SEPARATOR +
				       "security level: {5}"); 

    /**
     * The default pattern names placeholders 0 to 3 and 6 to 9; 4 and 5 are left out.
     */
    public static final String DEFAULT_STATISTICS_FORMAT          = "{0},{1},{2},{3},{6},{7},{8},{9}";
    public static final long   DEFAULT_STATISTICS_PERIOD          = 600000;
    /**
     * Kept as text; getSessionsStatsSize returns it unparsed, so any unit handling happens in the
     * caller.
     */
    public static final String DEFAULT_STATISTICS_FILE_SIZE       = "3MB";
    public static final int    DEFAULT_STATISTICS_PRIORITY        = 5;
    /**
     * An empty array rather than null is passed as the fallback to getPropertyArray, so callers of
     * getClientsNamesToDebug can loop over the result without a null check when the key is absent.
     */
    public static final String[] DEFAULT_CLIENT_NAMES_TO_DEBUG    = new String[0];
    public static final String DEFAULT_LOG_FOLDER = "14374";
    public static final int DEFAULT_READER_PRIORITY = Thread.NORM_PRIORITY;
    public static final int DEFAULT_WRITER_PRIORITY = Thread.NORM_PRIORITY;
    public static final int DEFAULT_EXECUTOR_PRIORITY = Thread.NORM_PRIORITY;
    public static final int DEFAULT_USER_MODE_EXECUTOR_THREADS_NUMBER = 5;
    /**
     * Evaluates to 2,097,152, which is 256 times the user-mode input default of 8192.
     */
    public static final int DEFAULT_MACHINE_MODE_INPUT_QUEUE_SIZE = 1024*1024*2;
    /**
     * The machine-mode output default of 8192 is 32 times the user-mode output default of 256.
     */
    public static final int DEFAULT_MACHINE_MODE_OUTPUT_QUEUE_SIZE = 8192;
    public static final int DEFAULT_USER_MODE_INPUT_QUEUE_SIZE = 8192;
    public static final int DEFAULT_USER_MODE_OUTPUT_QUEUE_SIZE = 256;
    public static final long DEFAULT_GREETING_TIMEOUT = 10000;
    public static final long DEFAULT_KEEP_ALIVE_INTERVAL = 10000;
    public static final long DEFAULT_READER_FILL_PERIOD = 1000;
    public static final long DEFAULT_WRITER_YIELD_PERIOD = 100;
    public static final long DEFAULT_SESSION_DEATH_TIMEOUT = 120000;
    public static final int DEFAULT_EXECUTOR_SLEEP_COUNT = 0;
    public static final int DEFAULT_EXECUTOR_SLEEP_PERIOD = 0;
    public static final boolean DEFAULT_DROP_NOTIFICATIONS = false;
    public static final int DEFAULT_SERVER_PRIORITY = Thread.NORM_PRIORITY;
    
    /**
     * The only three accepted security levels. validateConfiguration and configurationChanged both
     * compare them ignoring case, so "FULL" passes validation and is not treated as a change from
     * "full".
     */
    public static final String SECURITY_LEVEL_FULL = "full";
    public static final String SECURITY_LEVEL_NONE = "none";
    public static final String SECURITY_LEVEL_SEMI = "semi";
    
    public static final String DEFAULT_SECURITY_LEVEL = SECURITY_LEVEL_SEMI;
    /**
     * Sentinel returned by getTcpRecvQueueSize when the key is unset; any real size must differ
     * from -1 to be told apart from it.
     */
    public static final int RECV_QUEUE_SIZE_NOT_DEFINED = -1;
    
    /**
     * Starts as a new SMCompleteConf so the getters can be called before setConfiguration; every
     * read and write below goes through this one object.
     */
    private CompleteConfiguration cfg = new SMCompleteConf();
    /**
     * Section name fixed at construction; every key is read and written under it, and
     * getConfiguration creates it in the target.
     */
    private String section;

    public RPCConfiguration(String sect)
        {
        section = sect;
        }
        
    
    /**
     * Stores the caller's object itself, so later edits to it show through the getters, and
     * configurationChanged then compares against those edited values.
     */
    public void setConfiguration(CompleteConfiguration cfg)
        {
        this.cfg = cfg;
        }
        
    /**
     * Returns -1 when the key is absent, so a section without this key yields the sentinel rather
     * than a size.
     */
    public int getTcpRecvQueueSize ()
    {
    	return cfg.getIntParam(section,TCP_RECV_QUEUE_SIZE,RECV_QUEUE_SIZE_NOT_DEFINED);
    }
    
    public boolean getStartOnStartup()
            {
            return cfg.getBooleanParam(section,START_ON_STARTUP,DEFAULT_START_ON_STARTUP);
            }
    public int getPort()
            {
            return cfg.getIntParam(section,PORT,DEFAULT_PORT);
            }
    /**
     * Setters write the value as a string through concatenation, e.g. setPort(8080) stores "8080";
     * only port, debug mode, max connections and security level can be set here.
     */
    public void setPort(int argPort)
            {
            cfg.setProperty(section,PORT,argPort+"");
            }
    public boolean getDebugMode()
            {
            return cfg.getBooleanParam(section,DEBUG_MODE,DEFAULT_DEBUG_MODE);
            }
    public void setDebugMode(boolean argMode)
            {
            cfg.setProperty(section,DEBUG_MODE,argMode+"");
            }
    public String getLocalIP()
            {
            return cfg.getProperty(section,LOCAL_IP,DEFAULT_LOCAL_IP);
		    }
    public int getMaxConnections()
        {
        return cfg.getIntParam(section,MAX_CONNECTIONS,DEFAULT_MAX_CONNECTIONS);
        }
    public void setMaxConnections(int argMaxCon)
        {
        cfg.setProperty(section,MAX_CONNECTIONS,argMaxCon+"");
        }
    public String getCluMessageFormat()
            {
            return cfg.getProperty(section,CLU_MESSAGE_FORMAT, DEFAULT_CLU_MESSAGE_FORMAT);
            }
    
    public String getSessionsStatFormat()
        {
        return cfg.getProperty(section,STATISTICS_FORMAT,DEFAULT_STATISTICS_FORMAT);
        }
    public long getSessionsStatsPeriod()
        {
        return cfg.getLongParam(section,STATISTICS_PERIOD,DEFAULT_STATISTICS_PERIOD);
        }
    public String getSessionsStatsSize()
        {
        return cfg.getProperty(section,STATISTICS_FILE_SIZE,DEFAULT_STATISTICS_FILE_SIZE);
        }
    public int getSessionStatsPriority()
        {
        return cfg.getIntParam(section,STATISTICS_PRIORITY,DEFAULT_STATISTICS_PRIORITY);
        }
    /**
     * Read as an array; configurationChanged compares it element by element, and getConfiguration
     * writes it back comma-joined.
     */
    public String[] getClientsNamesToDebug()
        {
        return cfg.getPropertyArray(section,CLIENT_NAMES_TO_DEBUG,DEFAULT_CLIENT_NAMES_TO_DEBUG);
        }
    public int getServerThreadPriority()
    {
    	return cfg.getIntParam(section,SERVER_PRIORITY,DEFAULT_SERVER_PRIORITY);
    }
    
    public int getInputReaderPriority()
    	{
    	return cfg.getIntParam(section,INPUT_READER_PRIORITY,DEFAULT_READER_PRIORITY);
    	}
    /**
     * From here down to setSecurityLevel the accessors are package-private, limiting these session
     * settings to code in this package.
     */
    int getOutputWriterPriority()
    {
    return cfg.getIntParam(section,OUTPUT_WRITER_PRIORITY,DEFAULT_WRITER_PRIORITY);
    }
    int getExecutorPriority()
    {
    	return cfg.getIntParam(section,EXECUTOR_PRIORITY,DEFAULT_EXECUTOR_PRIORITY);
    }
    int getUserModeExecutorThreadsNumber()
    {
    	return cfg.getIntParam(section,USER_MODE_EXECUTOR_THREADS_NUMBER,DEFAULT_USER_MODE_EXECUTOR_THREADS_NUMBER);
    }
    int getMachineModeInputQueueSize()
    {
    	return cfg.getIntParam(section,MACHINE_MODE_INPUT_QUEUE_SIZE,DEFAULT_MACHINE_MODE_INPUT_QUEUE_SIZE);
    }
    int getUserModeInputQueueSize()
    {
    	return cfg.getIntParam(section,USER_MODE_INPUT_QUEUE_SIZE,DEFAULT_USER_MODE_INPUT_QUEUE_SIZE);
    }
    int getMachineModeOutputQueueSize()
    {
    	return cfg.getIntParam(section,MACHINE_MODE_OUTPUT_QUEUE_SIZE,DEFAULT_MACHINE_MODE_OUTPUT_QUEUE_SIZE);
    }
    int getUserModeOutputQueueSize()
    {
    	return cfg.getIntParam(section,USER_MODE_OUTPUT_QUEUE_SIZE,DEFAULT_USER_MODE_OUTPUT_QUEUE_SIZE);
    }
    long getGreetingTimeout()
    {
    	return cfg.getLongParam(section,GREETING_TIMEOUT,DEFAULT_GREETING_TIMEOUT);
    }
    long getKeepAliveInterval()
    {
    	return cfg.getLongParam(section,KEEP_ALIVE_INTERVAL,DEFAULT_KEEP_ALIVE_INTERVAL);
    }
    long getReaderFillPeriod()
    {
    	return cfg.getLongParam(section,READER_FILL_PERIOD,DEFAULT_READER_FILL_PERIOD);
    }
    long getWriterYieldPeriod()
    {
    	return cfg.getLongParam(section,WRITER_YIELD_PERIOD,DEFAULT_WRITER_YIELD_PERIOD);
    }
    long getSessionDeathTimeout()
    {
    	return cfg.getLongParam(section,SESSION_DEATH_TIMEOUT,DEFAULT_SESSION_DEATH_TIMEOUT);
    }
    int getExecutorSleepCount()
    {
    	return cfg.getIntParam(section,EXECUTOR_SLEEP_COUNT,DEFAULT_EXECUTOR_SLEEP_COUNT);
    }
    int getExecutorSleepPeriod()
    {
    	return cfg.getIntParam(section,EXECUTOR_SLEEP_PERIOD,DEFAULT_EXECUTOR_SLEEP_PERIOD);
    }
    boolean getDropNotifications()
    {
    	return cfg.getBooleanParam(section,DROP_NOTIFICATIONS,DEFAULT_DROP_NOTIFICATIONS);
    }
    /**
     * Returns the stored text with its case unchanged; only validateConfiguration checks it
     * against the three allowed levels.
     */
    String getSecurityLevel()
    {
    	return cfg.getStringParam(section,SECURITY_LEVEL,DEFAULT_SECURITY_LEVEL);
    }
    /**
     * Writes the value as given, without checking it against the three levels;
     * validateConfiguration is where that check lives.
     */
    void setSecurityLevel(String argLevel)
    {
    	cfg.setProperty(section,SECURITY_LEVEL,argLevel);
    }
    
    
    
    /**
     * Adds this section to otherCfg first, then copies the effective value of every key, fallbacks
     * included, so the target gets explicit entries even for keys absent here. For example, with
     * nothing set, port is written as "14374". Non-string values are converted by appending an
     * empty string.
     */
    public void getConfiguration(CompleteConfiguration otherCfg)
            {
            otherCfg.addSection(section);
            otherCfg.setProperty(section,START_ON_STARTUP,getStartOnStartup()+"");
            otherCfg.setProperty(section,PORT,getPort() +"");
            otherCfg.setProperty(section,DEBUG_MODE,getDebugMode()+"");
            otherCfg.setProperty(section,LOCAL_IP,getLocalIP()+"");
            otherCfg.setProperty(section,MAX_CONNECTIONS,getMaxConnections()+"");
            otherCfg.setProperty(section,CLU_MESSAGE_FORMAT,getCluMessageFormat());
            otherCfg.setProperty(section,STATISTICS_FORMAT,getSessionsStatFormat()+"");
            otherCfg.setProperty(section,STATISTICS_PERIOD,getSessionsStatsPeriod()+"");
            otherCfg.setProperty(section,STATISTICS_FILE_SIZE,getSessionsStatsSize()+"");
            otherCfg.setProperty(section,STATISTICS_PRIORITY,getSessionStatsPriority()+"");
            // Only the client-name join is guarded: if it throws, the stack trace is printed, that
            // key is left out of otherCfg, and the remaining keys are still copied.
            try{
                // Names are joined with commas, e.g. {"a","b"} becomes "a,b".
                otherCfg.setProperty(section,CLIENT_NAMES_TO_DEBUG,ArrayUtilities.stringArrayToString(getClientsNamesToDebug(),","));
            	}catch(Exception e)
            	{
            	e.printStackTrace();
            	}
            otherCfg.setProperty(section,SERVER_PRIORITY,getServerThreadPriority()+"");
            
            otherCfg.setProperty(section,INPUT_READER_PRIORITY,getInputReaderPriority()+"");
            otherCfg.setProperty(section,OUTPUT_WRITER_PRIORITY,getOutputWriterPriority()+"");
            otherCfg.setProperty(section,EXECUTOR_PRIORITY,getExecutorPriority()+"");
            otherCfg.setProperty(section,USER_MODE_EXECUTOR_THREADS_NUMBER,getUserModeExecutorThreadsNumber()+"");
            otherCfg.setProperty(section,MACHINE_MODE_INPUT_QUEUE_SIZE,getMachineModeInputQueueSize()+"");
            otherCfg.setProperty(section,USER_MODE_INPUT_QUEUE_SIZE,getUserModeInputQueueSize()+"");
            otherCfg.setProperty(section,MACHINE_MODE_OUTPUT_QUEUE_SIZE,getMachineModeOutputQueueSize()+"");
            otherCfg.setProperty(section,USER_MODE_OUTPUT_QUEUE_SIZE,getUserModeOutputQueueSize()+"");
            otherCfg.setProperty(section,GREETING_TIMEOUT,getGreetingTimeout()+"");
            otherCfg.setProperty(section,KEEP_ALIVE_INTERVAL,getKeepAliveInterval()+"");
            otherCfg.setProperty(section,READER_FILL_PERIOD,getReaderFillPeriod()+"");
            otherCfg.setProperty(section,WRITER_YIELD_PERIOD,getWriterYieldPeriod()+"");
            otherCfg.setProperty(section,SESSION_DEATH_TIMEOUT,getSessionDeathTimeout()+"");
            otherCfg.setProperty(section,EXECUTOR_SLEEP_COUNT,getExecutorSleepCount()+"");
            otherCfg.setProperty(section,EXECUTOR_SLEEP_PERIOD,getExecutorSleepPeriod()+"");
            otherCfg.setProperty(section,DROP_NOTIFICATIONS,getDropNotifications()+"");
            otherCfg.setProperty(section,SECURITY_LEVEL,getSecurityLevel());
            // Unlike the lines above, the int is passed to setProperty without first being turned
            // into a string; -1 is written when the key is unset.
            otherCfg.setProperty(section,TCP_RECV_QUEUE_SIZE,getTcpRecvQueueSize());
            }
    /**
     * Checks a candidate configuration in stages and returns at the first stage that fails, with
     * result "FAILURE" and the messages added. Stage one checks the listed keys by type, stage two
     * the security level; if both pass and isBoot is false, a detected change adds only a warning,
     * leaving the result as ValidationResult sets it by default. The section name comes from this
     * instance, not from cfg.
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg, Logger logcat,boolean isBoot)
		{
		ValidationResult res = new ValidationResult();
		// verify that all the required parameters exist on configuration
		
        final String[] names =
			{ 
				RPCConfiguration.PORT,
				RPCConfiguration.DEBUG_MODE,
				RPCConfiguration.LOCAL_IP,
				RPCConfiguration.MAX_CONNECTIONS,
				RPCConfiguration.START_ON_STARTUP,
				STATISTICS_PERIOD,STATISTICS_PRIORITY,
				INPUT_READER_PRIORITY,
				EXECUTOR_PRIORITY,
				USER_MODE_EXECUTOR_THREADS_NUMBER,
				OUTPUT_WRITER_PRIORITY,
				MACHINE_MODE_INPUT_QUEUE_SIZE,
				USER_MODE_INPUT_QUEUE_SIZE,
				MACHINE_MODE_OUTPUT_QUEUE_SIZE,
				USER_MODE_OUTPUT_QUEUE_SIZE,
				KEEP_ALIVE_INTERVAL,
				GREETING_TIMEOUT,
				SESSION_DEATH_TIMEOUT,
				READER_FILL_PERIOD,
				WRITER_YIELD_PERIOD,
				EXECUTOR_SLEEP_COUNT,
				EXECUTOR_SLEEP_PERIOD,
				DROP_NOTIFICATIONS,
				SERVER_PRIORITY,
				TCP_RECV_QUEUE_SIZE
			};
	
		// value type codes understood by ConfigurationUtil.validate, one per name above
		int[] types = 
			{ 
				0,	// port
				1,	// debug mode
				3,	// local ip
				2,	// max connections
				1,	// start on startup
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				1,
				2,
				5
			};

		boolean hasErrors = false;

		// names and types are read as parallel arrays, so a key added to names needs its code at
		// the same position in types. The format, file-size and client-name keys are not listed
		// and go unchecked here, and security level gets its own check below.
		String[] errors = ConfigurationUtil.validate(section,names, cfg, types);
		// Both null and an empty array count as no errors. Returning here means a bad security
		// level is reported only once these errors are gone.
		if(errors!=null && errors.length>0)
			{
			res.addErrors(errors);
			res.setResult("FAILURE");
			return res;
			}
			
		// now verify security level
		String authLevel = cfg.getStringParam(section,SECURITY_LEVEL,DEFAULT_SECURITY_LEVEL);
		
		// Case-insensitive match against the three levels, e.g. "Semi" passes and "partial" fails;
		// when the key is absent, the fallback "semi" is checked and passes.
		if(!authLevel.equalsIgnoreCase(SECURITY_LEVEL_FULL) && !authLevel.equalsIgnoreCase(SECURITY_LEVEL_SEMI) && !authLevel.equalsIgnoreCase(SECURITY_LEVEL_NONE))
			{
			res.addError("Invalid value for " + SECURITY_LEVEL + " parameter, allowed values: " + SECURITY_LEVEL_FULL + ", " + SECURITY_LEVEL_SEMI + ", "+ SECURITY_LEVEL_NONE);
			res.setResult("FAILURE");
			return res;
			}
			
		// At boot the change check is skipped; otherwise a difference only adds a warning and
		// never fails validation.
		if(!isBoot)
			{
			// Compares the candidate against this instance's own cfg, so it must run before
			// setConfiguration installs the candidate; passing the installed object itself would
			// find nothing changed.
			if(configurationChanged(cfg)){
				res.addWarning("RPC configuration was changed. Note: Reloading may take up to 5 seconds.");
			}
			}
		return res;
		}



	/**
	 * Walks the keys in a fixed order, logs the first one that differs at debug level and returns
	 * true; it returns false when none of the checks finds a difference. Both sides are compared
	 * after fallbacks apply, so a key missing on one side and set to its default on the other is
	 * not a change: a current config without port against a candidate with port=14374 gives 14374
	 * on both sides.
	 */
	public boolean configurationChanged(CompleteConfiguration cfg)
	{
		if (getPort() != cfg.getIntParam(section, PORT, DEFAULT_PORT)) {
            // Only this branch logs both values; the others log just the key name.
            logcat.debug("PORT changed: getPort()="+getPort()+" cfg.getIntParam(section,PORT,DEFAULT_PORT)="+cfg.getIntParam(section,PORT,DEFAULT_PORT));
			return true;
		}
		if (getStartOnStartup() != cfg.getBooleanParam(section, START_ON_STARTUP, DEFAULT_START_ON_STARTUP)) {
            logcat.debug("START_ON_STARTUP changed");
			return true;
		}
		if (getDebugMode() != cfg.getBooleanParam(section, DEBUG_MODE, DEFAULT_DEBUG_MODE)) {
            logcat.debug("DEBUG_MODE changed");
			return true;
		}
		if (!getLocalIP().equals(cfg.getProperty(section, LOCAL_IP, DEFAULT_LOCAL_IP))) {
            logcat.debug("LOCAL_IP changed");
			return true;
		}
		if (getMaxConnections() != cfg.getIntParam(section, MAX_CONNECTIONS, DEFAULT_MAX_CONNECTIONS)) {
            logcat.debug("MAX_CONNECTIONS changed");
			return true;
		}
		if (!getCluMessageFormat().equals(cfg.getProperty(section, CLU_MESSAGE_FORMAT, DEFAULT_CLU_MESSAGE_FORMAT))) {
            logcat.debug("CLU_MESSAGE_FORMAT changed");
			return true;
		}
		if(getSessionsStatsPeriod()!= cfg.getLongParam(section,STATISTICS_PERIOD,DEFAULT_STATISTICS_PERIOD)){
            logcat.debug("STATISTICS_PERIOD changed");
			return true;
		}
		if(getDropNotifications() != cfg.getBooleanParam(section,DROP_NOTIFICATIONS,DEFAULT_DROP_NOTIFICATIONS)){
            logcat.debug("DROP_NOTIFICATIONS changed");
			return true;
		}
		if(getExecutorPriority() != cfg.getIntParam(section,EXECUTOR_PRIORITY,DEFAULT_EXECUTOR_PRIORITY)){
            logcat.debug("EXECUTOR_PRIORITY changed");
			return true;
		}
		if(getExecutorSleepCount() != cfg.getIntParam(section,EXECUTOR_SLEEP_COUNT,DEFAULT_EXECUTOR_SLEEP_COUNT)){
            logcat.debug("EXECUTOR_SLEEP_COUNT changed");
			return true;
		}
		if(getExecutorSleepPeriod() != cfg.getIntParam(section,EXECUTOR_SLEEP_PERIOD,DEFAULT_EXECUTOR_SLEEP_PERIOD)){
            logcat.debug("EXECUTOR_SLEEP_PERIOD changed");
			return true;
		}
		if(getGreetingTimeout() != cfg.getLongParam(section,GREETING_TIMEOUT,DEFAULT_GREETING_TIMEOUT)){
            logcat.debug("GREETING_TIMEOUT changed");
			return true;
		}
		if(getInputReaderPriority() != cfg.getIntParam(section,INPUT_READER_PRIORITY,DEFAULT_READER_PRIORITY)){
            logcat.debug("INPUT_READER_PRIORITY changed");
			return true;
		}
		if(getKeepAliveInterval() != cfg.getLongParam(section,KEEP_ALIVE_INTERVAL,DEFAULT_KEEP_ALIVE_INTERVAL)){
            logcat.debug("KEEP_ALIVE_INTERVAL changed");
			return true;
		}
		if(getMachineModeInputQueueSize() != cfg.getIntParam(section,MACHINE_MODE_INPUT_QUEUE_SIZE,DEFAULT_MACHINE_MODE_INPUT_QUEUE_SIZE)){
            logcat.debug("MACHINE_MODE_INPUT_QUEUE_SIZE changed");
			return true;
		}
		if(getMachineModeOutputQueueSize() != cfg.getIntParam(section,MACHINE_MODE_OUTPUT_QUEUE_SIZE,DEFAULT_MACHINE_MODE_OUTPUT_QUEUE_SIZE)){
            logcat.debug("MACHINE_MODE_OUTPUT_QUEUE_SIZE changed");
			return true;
		}
		if(getOutputWriterPriority() != cfg.getIntParam(section,OUTPUT_WRITER_PRIORITY,DEFAULT_WRITER_PRIORITY)){
            logcat.debug("OUTPUT_WRITER_PRIORITY changed");
			return true;
		}
		if(getReaderFillPeriod() != cfg.getLongParam(section,READER_FILL_PERIOD,DEFAULT_READER_FILL_PERIOD)){
            logcat.debug("READER_FILL_PERIOD changed");
			return true;
		}
		if(getServerThreadPriority() != cfg.getIntParam(section,SERVER_PRIORITY,DEFAULT_SERVER_PRIORITY)){
            logcat.debug("SERVER_PRIORITY changed");
			return true;
		}
		if(getSessionDeathTimeout() != cfg.getLongParam(section,SESSION_DEATH_TIMEOUT,DEFAULT_SESSION_DEATH_TIMEOUT)){
            logcat.debug("SESSION_DEATH_TIMEOUT changed");
			return true;
		}
		if(!getSessionsStatFormat().equals( cfg.getProperty(section, STATISTICS_FORMAT, DEFAULT_STATISTICS_FORMAT))){
            logcat.debug("STATISTICS_FORMAT changed");
			return true;
		}
		if(getSessionsStatsPeriod()!= cfg.getLongParam(section,STATISTICS_PERIOD,DEFAULT_STATISTICS_PERIOD)){
            logcat.debug("STATISTICS_PERIOD changed");
			return true;
		}
		if(!getSessionsStatsSize().equals( cfg.getProperty(section, STATISTICS_FILE_SIZE, DEFAULT_STATISTICS_FILE_SIZE))){
            logcat.debug("STATISTICS_FILE_SIZE changed");
			return true;
		}
		if(getSessionStatsPriority()!= cfg.getIntParam(section,STATISTICS_PRIORITY,DEFAULT_STATISTICS_PRIORITY)){
            logcat.debug("STATISTICS_PRIORITY changed");
			return true;
		}
		// The arrays are compared with ArrayUtilities.compare rather than by reference.
		if(!ArrayUtilities.compare(getClientsNamesToDebug() ,  cfg.getPropertyArray(section,CLIENT_NAMES_TO_DEBUG,DEFAULT_CLIENT_NAMES_TO_DEBUG))){
            logcat.debug("CLIENT_NAMES_TO_DEBUG changed");
			return true;
		}
		if(getUserModeExecutorThreadsNumber() != cfg.getIntParam(section,USER_MODE_EXECUTOR_THREADS_NUMBER,DEFAULT_USER_MODE_EXECUTOR_THREADS_NUMBER))
		{
            logcat.debug("USER_MODE_EXECUTOR_THREADS_NUMBER changed");
			return true;
		}
		if(getUserModeInputQueueSize() != cfg.getIntParam(section,USER_MODE_INPUT_QUEUE_SIZE,DEFAULT_USER_MODE_INPUT_QUEUE_SIZE))
		{
            logcat.debug("USER_MODE_INPUT_QUEUE_SIZE changed");
			return true;
		}
		if(getUserModeOutputQueueSize() != cfg.getIntParam(section,USER_MODE_OUTPUT_QUEUE_SIZE,DEFAULT_USER_MODE_OUTPUT_QUEUE_SIZE))
		{
            logcat.debug("USER_MODE_OUTPUT_QUEUE_SIZE changed");
			return true;
		}
		if(getWriterYieldPeriod() != cfg.getLongParam(section,WRITER_YIELD_PERIOD,DEFAULT_WRITER_YIELD_PERIOD))
		{
            logcat.debug("WRITER_YIELD_PERIOD changed");
			return true;
		}
		// Case is ignored, so "FULL" against "full" is not a change.
		if(!getSecurityLevel().equalsIgnoreCase(cfg.getStringParam(section,SECURITY_LEVEL,DEFAULT_SECURITY_LEVEL)))
		{
            logcat.debug("SECURITY_LEVEL changed");
			return true;
		}
		// Both sides use -1 when the key is absent, so a value unset on both sides matches.
		if(getTcpRecvQueueSize() != cfg.getIntParam(section,TCP_RECV_QUEUE_SIZE,RECV_QUEUE_SIZE_NOT_DEFINED))
		{
            logcat.debug("TCP RECV Q SIZE changed");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds a throwaway configuration, fills it through getConfiguration, and lists its section
	 * as "name = value" lines sorted with ArrayUtilities.sort, e.g. "port = 14374". Because
	 * getConfiguration writes fallbacks too, unset keys appear with their default values.
	 */
	public String[] getCurrentConfiguration()
		{
		CompleteConfiguration cf = MBeanConfigurationManager.createEmptyConfiguration();
		getConfiguration(cf);
		CompleteConfFile.Property[] props = cf.getProperties(section);
		String[] res = new String[props.length];
		for(int i=0;i<props.length;i++)
			{
			res[i] = props[i].getName() + " = " + props[i].getValue();
			}
		ArrayUtilities.sort(res);
		return res;
		}


    }
