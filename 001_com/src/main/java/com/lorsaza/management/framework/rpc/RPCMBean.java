/*
 * Runs a JMX-managed RPC server: the MBean builds a Server when it starts, exposes its state as
 * attributes and operations, and publishes CLI commands, configuration dumps and active/standby
 * switching. A constructor only sets the port, the configuration section "RPC.<name>" and the log
 * folder. startMBean then picks a user validator by entity type, creates the server, listens for
 * the agent startup notification, preloads protocol classes and writes the port into the
 * registration file. The server actually starts when "agent.Startup" arrives. applyConfiguration
 * copies new settings into fields and, after boot, restarts the server on a background thread. The
 * fields server, config, port and sessionsStatisticsThread are shared by all of these paths.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1XerEncodeBuffer;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.clu.util.RegistrationFileUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.auth.SceUserValidator;
import com.lorsaza.management.common.auth.SmUserValidator;
import com.lorsaza.management.common.auth.UserValidator;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.AgentDelegateApi;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.GreetingReply;
import com.lorsaza.management.framework.rpc.protocol.KeepAlive;
import com.lorsaza.management.framework.rpc.protocol.Notification;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliGetAttributeCommand;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSetAttributeCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.EventListener;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.RootLogger;

/**
 * Most public operations forward to the server field, which is null until startMBean reaches the
 * Server constructor. So attribute reads, start/stop, user handling and session lookups all need
 * startMBean to have completed first. The class is a NotificationListener only so it can react to
 * the agent startup notification registered in startMBean.
 */
public class RPCMBean extends com.lorsaza.management.framework.jdmk.ExtendedMBean implements javax.management.NotificationListener, ConfigurationProvider, CliParticipant, ConfigurationParticipant, OperationalStateParticipant, OperationalStateAgent
{

	//**************************** CONSTANTS *********************************

	public static final String STATISTICS_LOG_FILE_NAME = "rpc_stat";
	
	/**
	 * The attribute name constants are matched with exact String.equals in getAttribute and
	 * setAttribute, so they must stay identical to the names declared in buildDynamicMBeanInfo and
	 * used by the CLI commands.
	 */
	public static final String ATTRIBUTE_NAME_PORT = "port";
	
	public static final String ATTRIBUTE_NAME_NUMBER_OF_CONNECTIONS = "number_of_connections";
	
	public static final String ATTRIBUTE_NAME_STATUS = "status";
	
    public static final String ATTRIBUTE_NAME_DEBUG_MODE = "debug_mode";
    
    public static final String ATTRIBUTE_NAME_VERSION = "version";
    
    public static final String ATTRIBUTE_NAME_CONFIGURATION = "configuration";
    
    public static final String ATTRIBUTE_NAME_MAX_CONNECTIONS = "max_connections";
    
    public static final String ATTRIBUTE_NAME_INTERFACE = "host_interface";
    
    public static final String ATTRIBUTE_NAME_SESSION_INFO = "sessions";
    
    public static final String ATTRIBUTE_NAME_DEBUG_SESSION_INFO = "sessions_debug";

    public static final String ATTRIBUTE_NAME_NOTIFICATIONS_INFO = "notification_info";
    
    public static final String ATTRIBUTE_ACCEPT_ONLY_LOCAL_CONNECT = "accept_only_local_connections";
    
    public static final String ATTRIBUTE_NAME_CLIENTS = "clients";
    
    public static final String ATTRIBUTE_NAME_OUT_QUEUE_SIZE = "outputQueueSize";

    public static final String ATTRIBUTE_NAMES_TO_DEBUG_INFO = "clients_to_debug";
    
    public static final String ATTRIBUTE_NAME_SECURITY_LEVEL = "security_level";
    

	/**
	 * Returned as a result string by deleteUser instead of being thrown, so callers must compare
	 * the text to detect a refusal.
	 */
	public static final String CANNOT_DELETE_CLU_USER_ERROR = "Cannot delete user 'clu'";

	public static final String SYSTEM_PROPERTY_PREFIX = "prpc.server.";

	/**
	 * Used as the port when the no-argument or empty-argument constructor runs, and as the
	 * fallback when the configuration has no port entry in applyConfiguration.
	 */
	private static final int DEFAULT_PORT = 14374;

	/**
	 * Joined with the server name in init to form the configuration section; the default name
	 * gives "RPC.Server".
	 */
	private static final String RPC_SECTION_PREFIX = "RPC.";
	
	private static final String DEFAULT_RPC_SERVER_NAME = "Server";
	
	/**
	 * startMBean seeds this user into an empty SM/DC users file, and deleteUser refuses to remove
	 * it, comparing without regard to case.
	 */
	public static final String CLU_USER = "clu";

	public static final String CLU_USER_DEFAULT_PWD = "<clu-default-password>";

	/**
	 * Placed directly under FileManagerMBean's root to build the path that SmUserValidator reads.
	 */
	public static final String USERS_FILE_NAME = "prpc.usr";
	
	/**
	 * setAttribute accepts only these three security level strings, compared with exact case, so
	 * "FULL" or "Semi" are rejected.
	 */
	public static final String SECURITY_LEVEL_SEMI = "semi";
	
	public static final String SECURITY_LEVEL_FULL = "full";
	
	public static final String SECURITY_LEVEL_NONE = "none";

	//**************************** MEMBER - ATTRIBUTES **********************

	private Server server;
	/**
	 * Null means the server listens on every interface; getLocaLIP reports that case as
	 * "all-interfaces". applyConfiguration stores an empty configured IP as null through
	 * emptyToNull.
	 */
	private String localIP;
	/**
	 * Holds the port as text and is set only in init. With port 14374 the statistics files live
	 * under getRoot() + "14374", even if the port is changed later.
	 */
	private String logFolder;
	
	private String securityLevel = SECURITY_LEVEL_SEMI;
	/**
	 * dumpConfiguration compares this with port to decide whether a port line is a default. The
	 * CLI "default ip rpc-adapter port" command sets the port back to it.
	 */
	private int userDefaultPort = DEFAULT_PORT;
	private int port = DEFAULT_PORT;
	private int maxNumberOfConnections = 20;
	/**
	 * Decides whether the agent startup notification and delayedApply start the server.
	 * dumpConfiguration treats it as the default online state.
	 */
	private boolean startOnStartup = true;
	/**
	 * The security level from the last applied configuration; dumpConfiguration writes a
	 * security-level line only when the current level differs from it, or on a full dump.
	 */
	private String defaultSecurityLevel = SECURITY_LEVEL_SEMI;
	/**
	 * Milliseconds between statistics log passes: 10*60*1000 = 600000, or ten minutes.
	 * statisticsTask sleeps 10000 ms instead when this is zero.
	 */
	private long sessionsStatisticsPeriod = 10*60*1000;
	private int statisticsPriority = Thread.NORM_PRIORITY;
	/**
	 * Passed unchanged to RollingFileAppender.setMaxFileSize, so it uses log4j size syntax such as
	 * "3MB".
	 */
	private String statisticsLogfileSize = "3MB";
	private boolean debugMode = false;
	private SimpleThread sessionsStatisticsThread;
	/**
	 * A private log4j hierarchy keeps the statistics logger and its rolling file apart from the
	 * process-wide logging tree. Each rebuild shuts the previous hierarchy down first.
	 */
	private Hierarchy statisticsHierarchy;
	private Logger statisticsLogger;
	/**
	 * Pattern that getInfo fills with six arguments, indexes 0 to 5. applyConfiguration replaces
	 * it with the configured pattern.
	 */
	private MessageFormat cluMessageFormat = new MessageFormat(RPCConfiguration.DEFAULT_CLU_MESSAGE_FORMAT);

	/**
	 * Upper bound on load/modify/save rounds in updateRegistrationFile. It is read once from a
	 * system property when the class loads, with 5 when the property is absent.
	 */
	private static final int MAX_REG_FILE_SAVE_ATTEMPTS = SystemProperties.get("com.lorsaza.rmiserver.regfile.maxsaveattempts",5);
	
	// data members
	
	
	private String section = RPC_SECTION_PREFIX;
	/**
	 * Holds the settings of this MBean's section. setAttribute mirrors live changes into it, and
	 * start pushes it into the server before every start.
	 */
	private RPCConfiguration config;
	private static Logger logcat = Logger.getLogger(RPCMBean.class);
	
	//********************************* CONSTRUCTORS *************************

	public RPCMBean()
	{
		// Same setup as the array constructor with no arguments: port 14374 and section
		// "RPC.Server".
		init(DEFAULT_PORT, DEFAULT_RPC_SERVER_NAME);

	}

	
	/**
	 * 
	 * @param args
	 * 		init(String port, String serverName)
	 * 		init()
	 * 		others argument types are invalid
	 * @throws Exception
	 */
	public RPCMBean(String[] args) throws Exception
	{

		// Argument count selects the defaults: {} gives 14374 and "Server"; {"15000"} gives port
		// 15000 and "Server"; {"15000","Backup"} gives section "RPC.Backup". A non-numeric port
		// makes Integer.valueOf throw NumberFormatException.
		if ( args.length == 0 )
			init(DEFAULT_PORT, DEFAULT_RPC_SERVER_NAME);
		else if ( args.length == 1 )
			init(Integer.valueOf(args[0]).intValue(), DEFAULT_RPC_SERVER_NAME);
		else if (args.length == 2)
			init(Integer.valueOf(args[0]).intValue(), args[1]);
		else
			throw new Exception("Invalid number of parameters for RPC c'tor - should be 0-2: " + args.length);
	}

	/**
	 * Called once per instance from a constructor. section is appended to, not replaced, so a
	 * second call would produce "RPC.ServerServer".
	 */
	private void init(int argPort, String name)
	{
		this.port = argPort;
		this.section += name;
		this.logFolder = this.port + "";
		// Built after section is complete, because RPCConfiguration is bound to the section name
		// it receives here.
		this.config = new RPCConfiguration(section);
		verifyLogsFolder();
	}

	/**
	 * Creates the per-port statistics folder when it is absent. A failed mkdirs is only logged,
	 * and the later RollingFileAppender setup then reports its own failure.
	 */
	private void verifyLogsFolder()
	{
		File folder = getLogsFolder(logFolder);
		if (!folder.exists())
		{
			logcat.warn("folder " + folder.getPath() + 
			" doesn't exist. creating it now.");

			if (!folder.mkdirs())
			{
				logcat.error("could not create folder " + logFolder);
			}

		}
	}
	
	/**
	 * Builds a fresh empty configuration and lets the instance method fill it with this MBean's
	 * section.
	 */
	private CompleteConfiguration getConfiguration()
	{
		CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
		getConfiguration(cfg);
		return cfg;
	}

	public RPCConfiguration getPRPCConfiguration()
	{
	    return config;
	}
	
    //***************** Configuration Handling ***************
	public void getConfiguration(CompleteConfiguration cfg) {
		// Writes this MBean's values into the caller's shared configuration object, so several
		// participants can contribute to one CompleteConfiguration.
		config.getConfiguration(cfg);
	}
	
	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		logcat.debug("Validating configuration");
		// Validation is entirely delegated to RPCConfiguration, which gets this class's logger and
		// whether this is the boot-time check.
		return config.validateConfiguration(cfg, logcat, isBoot);
	}
	
	
	/**
	 * Restart sequence run on its own thread by DelayedApplyTask. It waits 5 seconds, stops the
	 * server only if its status string is exactly "ONLINE", rewrites the registration file when
	 * the flag is set, and starts again only if startOnStartup is true. An interrupt during the
	 * wait is logged and the sequence continues.
	 */
	private void delayedApply(boolean portChanged)
	{
		try { Thread.sleep(5000); } catch (java.lang.InterruptedException ignored) { logcat.debug( "Ignored exception: ",ignored); }
		if (server.getStatus().equals("ONLINE")) 
		  stop();
		  
		  try
		  {
		  	// The registration file stores the port, so it is rewritten only when the flag passed
		  	// in is true. Failures are logged and never stop the restart.
		  	if ((portChanged) && !updateRegistrationFile())
		  	{
		  		logcat.warn("failed to update the registration file");
		  	}
		  }
		  catch (Throwable t)
		  {
		  	logcat.error("failed to update the registration file", t);
		  }
		if (startOnStartup) 
		  start();
	}
    
    /**
     * Lets applyConfiguration return at once while the stop/start cycle runs later on a separate
     * thread.
     */
    private class DelayedApplyTask extends Thread
    {
    	/**
    	 * Carries applyConfiguration's portChanged value into delayedApply.
    	 */
    	boolean updateRegFile = false;
    	public DelayedApplyTask(boolean updateFile)
    	{
    		updateRegFile = updateFile;
    	}
    	
        public void run()
        {
            delayedApply(updateRegFile);
        }
    }

	
	public static String emptyToNull(String other)
	{
		if (other == null) return other;
		if (other.length() == 0)
		{
			return null;
		}
		else
		{
			return other;
		}
	}
    
    
    
	/**
	 * At boot both flags stay true, so every setting is applied without comparison. Later calls
	 * compare the incoming configuration with the stored one first and leave early when nothing
	 * differs.
	 */
	public void applyConfiguration(CompleteConfiguration conf, boolean isBoot)
	{
		boolean changed = true;
		boolean portChanged = true;
		if (!isBoot)
		{
			// Both comparisons must run before setConfiguration below replaces the stored values;
			// after that the old port and settings are gone. The new port falls back to
			// DEFAULT_PORT when the section has no port entry.
			changed = config.configurationChanged(conf);
			int newPort = conf.getIntParam(section, ATTRIBUTE_NAME_PORT, DEFAULT_PORT);
			portChanged = newPort != config.getPort();
		}
		config.setConfiguration(conf);
		// The new configuration is stored even on this early return, so later reads see it.
		if (!changed)
		{
			logcat.debug("Configuration was not changed - exiting.");
			return;
		}
		verifyLogsFolder();
		debugMode = config.getDebugMode();
		// Takes the port held before this call; the field port is refreshed from the configuration
		// further down.
		userDefaultPort = port;
		defaultSecurityLevel = config.getSecurityLevel();
		startOnStartup = config.getStartOnStartup(); 
		cluMessageFormat = new MessageFormat(config.getCluMessageFormat());

		this.sessionsStatisticsPeriod = config.getSessionsStatsPeriod();
		this.statisticsLogfileSize = config.getSessionsStatsSize();
		this.statisticsPriority = config.getSessionStatsPriority();
		// Rebuilds the statistics logger so a new file size takes effect. The false argument skips
		// registering the support files again, since startMBean already did that.
		setupStatisticsLogger(false);
		// Uses the debugMode value copied from the configuration just above.
		setDebugMode();
		
		this.port = config.getPort();
		localIP = emptyToNull(config.getLocalIP());
		maxNumberOfConnections = config.getMaxConnections();
		securityLevel = config.getSecurityLevel();
		
		
		// server is null until startMBean, and at boot the server is started by the agent startup
		// notification. So only a live reconfiguration of an existing server schedules the delayed
		// restart.
		if ((server != null) && (!isBoot))
		{
		   DelayedApplyTask dpt = new DelayedApplyTask(portChanged);
		   dpt.start();
		}
	}

	//********************** MBean lifecycle implementation **************


	private static final File getLogsFolder(String argLogFolder)
	{
		return new File(getRoot(), argLogFolder);
	}



	/**
	 * Every failure is caught and logged so the MBean keeps starting. If an exception is thrown
	 * before the Server constructor, server stays null and the operations that forward to it
	 * cannot work.
	 */
	public void startMBean()
	{
		
		try
		{
			logcat.info("starting the MBean");
			
			AgentDelegateApi agentApi = new AgentDelegateApi(
			                                               new ProxyHandlerApiDispatcher(
			                                                                             getMBeanServer()));

			String entityType = (String) agentApi.getEntityType();
			UserValidator validator = null;

			// Data collector and SM entities keep users in a file under the file manager root,
			// matched without regard to case. An empty file gets the clu user so the CLU can
			// always log in.
			if (entityType.equalsIgnoreCase("Data collector")
			    || entityType.equalsIgnoreCase("SM"))
			{
				try
				{
					String usersFilePath = FileManagerMBean.getRoot()
					                       + File.separator + USERS_FILE_NAME;
					validator = new SmUserValidator(usersFilePath);
					if (validator.getUsers().length == 0)
					{
						validator.setUser(CLU_USER, CLU_USER_DEFAULT_PWD, 0x0f);
					}
				}
				catch (Exception ex)
				{
					logcat.error("Failed to create SM/CM user validator: ", ex);
				}

			}
			else if (entityType.startsWith("SE")
			         || entityType.startsWith("SOL"))
			{
				validator = new SceUserValidator(getMBeanServer());
			}
			else
			{
				logcat.error("Failed to create SM/CM user validator: - unknown entity type -" +
				                   entityType);
			}

			// Creation waits until after the validator is chosen because the Server takes it
			// together with the port, connection limit, bind address, broadcaster and security
			// level.
			server = new Server(port, maxNumberOfConnections, localIP, getNotificationBoradcaster(), this, validator,securityLevel);
			// The filter restricts delivery to agent startup notifications, which
			// handleNotification turns into a server start.
			getMBeanServer().addNotificationListener(
			                                         MBeanNames.AGENT_DELEGATE,
			                                         this,
			                                         new com.lorsaza.management.framework.agent.AgentStartedNotificationFilter(),
			                                         null);
		}
		catch (Exception e)
		{
			logcat.error("failed to register to startup notifications", e);
		}
		// Both helpers get the MBean server through static setters, so every session shares the
		// same instance.
		OperationPerformer.setMBeanServer(getMBeanServer());
		GlobalNotificationController.setMBeanServer(getMBeanServer());
		
		//*****************************
		// pre-load several classes
		//*****************************
		try
		{
			// Referencing these classes, and running one real XER encode, loads the protocol and
			// thread classes during startup rather than on the first client message. Any failure
			// here is only logged.
			Class c = SimpleThread.class; // for SimpleThread - timerThread thread
			                              // context
			c = RpcNotification.class; // asn1 class initialisation
			c = ServerSession.class; // ASN1 class initialisations
			encodeDecodeXMLMessageForClassLoading();
			c = ClientMessage.class; // ASN1 class initialisation
			c = KeepAlive.class; // ASN1 class initialisation
			c = Notification.class; // ASN1 class initialisation
			c = ObjectNotificationDispatcher.class; // ObjectNotification
			                                        // context
		}
		catch (Throwable t)
		{
			logcat.error("could not pre-load class ",t);
		}
		//****************************
		
		try
		{
			// Publishes the RPC port in the registration file at MBean start. Both a false result
			// and any exception are only logged.
			if (!updateRegistrationFile())
			{
				logcat.warn("failed to update the registration file");
			}
		}
		catch (Throwable t)
		{
			logcat.error("failed to update the registration file", t);
		}
		// Set configuration debug mode
		setDebugMode();
		// Passing true also registers the statistics file and its two backups as support files;
		// this happens only once, here.
		setupStatisticsLogger(true);
		// The base class start runs last, after the server, listeners and loggers exist.
		super.startMBean();
	}
    
    
    /**
     * Encodes a sample greeting reply as an XER document into an in-memory stream that is then
     * thrown away. The only effect is that the ASN.1 runtime and message classes get loaded and
     * run once.
     */
    private void encodeDecodeXMLMessageForClassLoading() throws Exception
    {
		GreetingReply reply = new GreetingReply("version", "Build",true, "SM PRPC server running on windows",1, 10L,true,true,true);
        ServerMessage message = new ServerMessage();
        message.set_greetingReply(reply);
        Asn1XerEncodeBuffer buf = new Asn1XerEncodeBuffer();
        buf.reset();
        buf.encodeStartDocument();
		message.encode(buf);
        buf.encodeEndDocument();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        buf.write (out);
		
		out.flush();
		out.close();
		
		new ServerMessage ();
    	
    }
	
	/**
	 * Encodes one fixed invoke message amount times with BER into a buffer presized to amount*100
	 * bytes, then decodes amount messages from those bytes. It returns the two elapsed times, e.g.
	 * "encoder=12 millis, decoder=30 millis."; with amount 0 both loops are skipped.
	 */
	public String berEncodeDecodeBenchmark(int amount) throws Exception
	{
		
		ClientMessage message = com.lorsaza.management.framework.rpc.AsnClassesEncoderDecoder.encodeInvoke(1,1,"DefaultDomain:name=functionality","some-operation", new Object[] {"some-string-blabla",new Integer(5), Boolean.TRUE, new String[] {"string1","string2","string3"}, new String[] {"string1","string2","string3"}}, new String[] {"java.lang.String", "int", "boolean", "java.lang.String[]", "java.lang.String[]"});
		BEREncoder encoder = new BEREncoder();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(amount * 100);
		long start = System.currentTimeMillis();
		for (int i=0; i < amount; i++)
		{
			encoder.encode(message, out);
			
		}
		out.close();
		long end = System.currentTimeMillis();
		String result = "encoder=" + (end - start) + " millis, ";
		java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(out.toByteArray());
		BERDecoder decoder = new BERDecoder(in);
		start = System.currentTimeMillis();
		for (int i=0; i < amount; i++)
		{
			new ClientMessage();
			decoder.decode(message);
		}
		end = System.currentTimeMillis();
		result += "decoder=" + (end - start) + " millis.";
		return result;
	}

	/**
	 * Sets or clears DEBUG on the rpc package and ExtendedMBean categories through the LOG4J
	 * MBean. Clearing lets them go back to the levels they inherit, and any failure is logged
	 * rather than thrown.
	 */
	public void setDebugMode()
	{
        try
        {
            if (debugMode)
            {
                getMBeanServer().invoke(MBeanNames.LOG4J,"setCategoryPriority",new Object[]{"com.lorsaza.management.framework.rpc"
                                        ,"DEBUG"}, new String[] {"java.lang.String", "java.lang.String"});
                getMBeanServer().invoke(MBeanNames.LOG4J,"setCategoryPriority",new Object[]{"com.lorsaza.management.framework.jdmk.ExtendedMBean"
                                        ,"DEBUG"}, new String[] {"java.lang.String", "java.lang.String"});
		    }
		    else
		    {
		        getMBeanServer().invoke(MBeanNames.LOG4J,"clearCategoryPriority",new Object[]{"com.lorsaza.management.framework.rpc"}, new String[] {"java.lang.String"});
                getMBeanServer().invoke(MBeanNames.LOG4J,"clearCategoryPriority",new Object[]{"com.lorsaza.management.framework.jdmk.ExtendedMBean"}, new String[] {"java.lang.String"});
		    }
        }
        catch (Throwable t)
        {
            logcat.error("setDebugMode: could not set debug mode (" + debugMode + ')', t);
        }
	}

	
	//******************* MBean interface implementation ***************
	
	
	
	// build dynamic information
	protected void buildDynamicMBeanInfo()
	{
        // The three boolean flags are readable, writable and is-getter. The writable entries are
        // the ones a JMX client may change through setAttribute.
        mBeanAttributes = new MBeanAttributeInfo[]{
          new MBeanAttributeInfo(ATTRIBUTE_NAME_PORT,"int","the server port",true,true,false),
          new MBeanAttributeInfo("userDefaultPort","int","the server default port",true,true,false),

          new MBeanAttributeInfo(ATTRIBUTE_NAME_NUMBER_OF_CONNECTIONS,"int","the number of active conections",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_STATUS,"java.lang.String","online/offline",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_DEBUG_MODE,"boolean","true for debug mode false for regular mode",true,true,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_VERSION,"java.lang.String","version string",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_CONFIGURATION,"java.lang.String[]","Configuation values",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_MAX_CONNECTIONS,"java.lang.Integer","Max number of allowed connections",true,true,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_INTERFACE,"java.lang.String","The local ip on which the server listens",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_SESSION_INFO,"java.lang.String[]","information strings on all sessions",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_NOTIFICATIONS_INFO,"java.lang.String[]","total number of notification listeners",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_ACCEPT_ONLY_LOCAL_CONNECT, "boolean","accepts connections only from the local machine",true, true, false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_CLIENTS,"java.lang.String[]","Client names",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAMES_TO_DEBUG_INFO,"java.lang.String[]","client names to perfrom debug upon",true,false,false),
          new MBeanAttributeInfo(ATTRIBUTE_NAME_SECURITY_LEVEL,"java.lang.String","security level",true,true,false),
        };
        
        // Each entry declares an operation, its parameter types and its return type for JMX
        // clients. Changing a method signature here without changing the matching public method,
        // or the other way round, makes them disagree.
        mBeanOperations = new MBeanOperationInfo[] {
        	new MBeanOperationInfo("getOperationalStateAgents","supplies a list of Operational State Agents of the RPC MBean",null,"com.lorsaza.management.framework.agent.OperationalStateAgent[]", MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("start","start the RPC MBean",null,"void",MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("stop","Stop the RPC MBean (killing all sessions)",null,"void",MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getStatistics","get per connection statistics",null,"java.lang.String",MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("resetStatistics","reset per connection statistics",null,"void",MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getInfo","information string for CLU",null,"java.lang.String",MBeanOperationInfo.ACTION),
            
          new MBeanOperationInfo("berEncodeDecodeBenchmark", "benchmark for encoder/deocde BER messages",
                          new MBeanParameterInfo[] { new MBeanParameterInfo("amount","int","number of messages to encoder/decode")},
                          "java.lang.String", MBeanOperationInfo.ACTION),
          new MBeanOperationInfo("addExceptionToCodeMapping", "benchmark for encoder/deocde BER messages",
          				  new MBeanParameterInfo[] { new MBeanParameterInfo("exception","java.lang.Class","The exception class"),
          				                             new MBeanParameterInfo("code","long","the exception code")},
          "void", MBeanOperationInfo.ACTION),
          						  
          new MBeanOperationInfo("killSession", "benchmark for encoder/deocde BER messages",
          						 new MBeanParameterInfo[] {new MBeanParameterInfo("name","java.lang.String","The name of the session"),
          												   new MBeanParameterInfo("message","java.lang.String","the message to send to the peer")},
          												   "void", MBeanOperationInfo.ACTION),

          new MBeanOperationInfo("getSessionByClientNamePrefix", "Get the first ServerSession object which has the specified prefix",
                                  new MBeanParameterInfo[]{new MBeanParameterInfo("prefix","java.lang.String","The prefix of the name of the session")},
                                  "com.lorsaza.management.framework.rpc.ServerSession", MBeanOperationInfo.ACTION),


          new MBeanOperationInfo("getPeerIpByClientNamePrefix", "Get the first ServerSession's peer IP address which has the specified prefix",
                                  new MBeanParameterInfo[]{new MBeanParameterInfo("prefix","java.lang.String","The prefix of the name of the session")},
                                  "java.lang.String", MBeanOperationInfo.ACTION),

          new MBeanOperationInfo("removeClientNameToDebug", "", new MBeanParameterInfo[] {new MBeanParameterInfo("name","java.lang.String","The name of the client to debug")},"boolean",MBeanOperationInfo.ACTION),
          					
          new MBeanOperationInfo("removeAllClientNamesToDebug", "",null,"void",MBeanOperationInfo.ACTION),

          new MBeanOperationInfo("checkClientNameToDebug", "checks if the specified name exists in one of the client names", new MBeanParameterInfo[] {new MBeanParameterInfo("name","java.lang.String","The name of the client to debug")},"boolean",MBeanOperationInfo.ACTION),

          new MBeanOperationInfo("addClientNameToDebug","adds the specified name to the list", new MBeanParameterInfo[] {new MBeanParameterInfo("name","java.lang.String","The name of the client to debug")},"void",MBeanOperationInfo.ACTION),

          new MBeanOperationInfo("getSessionByName", "Get the ServerSession object which has the specified name",
                          new MBeanParameterInfo[]{new MBeanParameterInfo("sessionName","java.lang.String","The name of the session")},
                          "com.lorsaza.management.framework.rpc.ServerSession", MBeanOperationInfo.ACTION),
	
          new MBeanOperationInfo("addEventListener", "Adds event listener",
            new MBeanParameterInfo[] {new MBeanParameterInfo("priority","int","Priority"),
                                      new MBeanParameterInfo("type","int","Type"),
                                      new MBeanParameterInfo("listener","java.util.EventListener","Listener"),
                                      new MBeanParameterInfo("filter","com.lorsaza.management.common.events.EventFilter","Filter")},
                                            "void", MBeanOperationInfo.ACTION),
              new MBeanOperationInfo("removeEventListener", "Removes event listener",
                                        new MBeanParameterInfo[] {new MBeanParameterInfo("priority","int","Priority"),
                                                                  new MBeanParameterInfo("type","int","Type"),
                                                                  new MBeanParameterInfo("listener","java.util.EventListener","Listener")},
                                                                        "void", MBeanOperationInfo.ACTION),
              new MBeanOperationInfo("setUsername", "Sets username/password",
              new MBeanParameterInfo[] {new MBeanParameterInfo("username","java.lang.String","username"),
                                        new MBeanParameterInfo("password","java.lang.String","password"),
                                        new MBeanParameterInfo("authLevel","long","authLevel")},
                                        "void", MBeanOperationInfo.ACTION),

              new MBeanOperationInfo("deleteUser", "Deletes user",
              new MBeanParameterInfo[] {new MBeanParameterInfo("username","java.lang.String","username")},
                                            "java.lang.String", MBeanOperationInfo.ACTION),

              new MBeanOperationInfo(
                                      "validatePassword", "Validates username/password",
                                      new MBeanParameterInfo[] {
                                                                new MBeanParameterInfo("username","java.lang.String","username"),
                                                                new MBeanParameterInfo("password","java.lang.String","password"),
                                                                new MBeanParameterInfo("authLevel","long","authLevel")},
                                                                      "long", MBeanOperationInfo.ACTION),
              new MBeanOperationInfo("getUsers", "Gets all users",null,"void", MBeanOperationInfo.ACTION),

              new MBeanOperationInfo("secureUsernamePasswordOperation", "Service for secure user/pwd transfer via RPC",
                                     new MBeanParameterInfo[] {
                                                          new MBeanParameterInfo("username",BaseApi.BYTE_ARRAY_CLASS_NAME,"username"),
                                                          new MBeanParameterInfo("password",BaseApi.BYTE_ARRAY_CLASS_NAME,"password"),
                                                          new MBeanParameterInfo("authLevel","long","authLevel"),
                                                          new MBeanParameterInfo("clientIp",BaseApi.STRING_CLASS_NAME,"clientIp"),
                                                          new MBeanParameterInfo("clientName",BaseApi.STRING_CLASS_NAME,"clientName"),
                                                          new MBeanParameterInfo("mbeanName",BaseApi.STRING_CLASS_NAME,"mbeanName"),
                                                          new MBeanParameterInfo("operationName",BaseApi.STRING_CLASS_NAME,"operationName")},
                                                                      "void", MBeanOperationInfo.ACTION),


             new MBeanOperationInfo("debugRegisterSMNotificationsController", "debugRegisterSMNotificationsController",
                                    new MBeanParameterInfo[] {new MBeanParameterInfo("clientName",BaseApi.STRING_CLASS_NAME,"clientName")},"boolean", MBeanOperationInfo.ACTION),
             new MBeanOperationInfo("debugDeregisterSMNotificationsController", "debugDeregisterSMNotificationsController",
                                    new MBeanParameterInfo[] {new MBeanParameterInfo("clientName",BaseApi.STRING_CLASS_NAME,"clientName")},"boolean", MBeanOperationInfo.ACTION),

        };
		// Called after both arrays are filled, because the base class builds its metadata from
		// mBeanAttributes and mBeanOperations.
		super.buildDynamicMBeanInfo();
	}

	
	 // MBean operations
	public void killSession(String name, String message) throws IllegalArgumentException
	{
		server.killSession(name, message);
	}
	
    public void addExceptionToCodeMapping(Class exception, long code) throws IllegalArgumentException
    {
    	com.lorsaza.management.framework.rpc.AsnClassesEncoderDecoder.addExceptionToCodeMapping(exception, code);
    }
	
	/**
	 * Starts the server only for an AgentNotification of type "agent.Startup" while startOnStartup
	 * is true. The registration file is refreshed first, and its result is not checked.
	 */
	public void handleNotification(javax.management.Notification notification, Object handback)
	{
		if (notification instanceof com.lorsaza.management.framework.agent.AgentNotification)
		{
			com.lorsaza.management.framework.agent.AgentNotification agentNotification = (com.lorsaza.management.framework.agent.AgentNotification) notification;
			if (startOnStartup &&
				agentNotification.getType().equals("agent.Startup"))
			{
			    updateRegistrationFile();
				start();
			}

		}
	}
	
	
	/**
	 * Asks the server and the statistics thread to stop before the MBean shuts down; the thread
	 * field is left set.
	 */
	public void preStopMBean()
	{

		server.requestStop(true);
		if (sessionsStatisticsThread != null)
		{
			sessionsStatisticsThread.requestStop();
		}
	}
	
	
	public void stopMBean()
	{

	}
	
	/**
	 * Pushes the current configuration into the server before starting it, so changes made through
	 * setAttribute or applyConfiguration take effect. Any earlier statistics thread is asked to
	 * stop before a new one replaces it, so only one logs at a time.
	 */
	public void start()
	{
		server.applyConfiguration(config);
		server.start();
		if (sessionsStatisticsThread != null)
		{
			sessionsStatisticsThread.requestStop();
		}
		// The thread name carries the live port, e.g. "RPC statistics [14374]". Each doOperation
		// call runs one sleep-and-log pass.
		sessionsStatisticsThread = new SimpleThread("RPC statistics [" + server.getPort() + ']')
		{
			void doOperation()
			{
				statisticsTask();
			}
		};
		sessionsStatisticsThread.setPriority(statisticsPriority);
		sessionsStatisticsThread.start();
	}
	
	/**
	 * Clearing the field means a following start or preStopMBean does not ask an already stopped
	 * thread to stop again.
	 */
	public void stop()
	{
		server.requestStop(true);
		if (sessionsStatisticsThread != null)
		{
			sessionsStatisticsThread.requestStop();
			sessionsStatisticsThread = null;
		}
	}

	/**
	 * Header row of the statistics file: the session statistic names joined with commas, in the
	 * same order as the rows from getBareStatistics.
	 */
	String getStatisticsTitle()
	{
		return com.lorsaza.management.common.ArrayUtilities.stringArrayToString(com.lorsaza.management.framework.rpc.ServerSession.SESSION_STAT_NAMES, ",");
	}

    /**
     * One comma-separated row per session, matching the header from getStatisticsTitle.
     */
    String[] getBareStatistics()
    {
    	return server.getSessionsRawInfo(",");
    }
	
	/**
	 * Builds a multi-line report: session count, invocation and error counters, serialization
	 * counters, then a "Notifications" block. That block holds the controller's info lines, or
	 * "none" when there are none, e.g. "sessions=2", "invocations=140", ..., "none".
	 */
	public String getStatistics()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("sessions=" + server.getNumberOfSessions() + RPCConfiguration.LINE_SEPARATOR);
		buf.append("invocations=" + OperationPerformer.getTotalCounter() + RPCConfiguration.LINE_SEPARATOR);
		buf.append("invoke-errors=" + OperationPerformer.getErrorCounter() + RPCConfiguration.LINE_SEPARATOR);
		buf.append("serialized-operations=" + com.lorsaza.management.framework.rpc.OperationPerformer.getProprietaryOperationsCounter() + RPCConfiguration.LINE_SEPARATOR);
		buf.append("serialized-results=" + com.lorsaza.management.framework.rpc.AsnClassesEncoderDecoder.getSerializedResultCounter() + RPCConfiguration.LINE_SEPARATOR);
		buf.append("Notifications" + RPCConfiguration.LINE_SEPARATOR + "-------------" + RPCConfiguration.LINE_SEPARATOR);
		String[] info = GlobalNotificationController.getInfo();
		if ((info == null) || (info.length == 0))
		{
			buf.append("none"+ RPCConfiguration.LINE_SEPARATOR);
		}
		else
		{
			buf.append(com.lorsaza.management.common.ArrayUtilities.stringArrayToString(info, RPCConfiguration.LINE_SEPARATOR));
		}
		return buf.toString();
	}
	
	/**
	 * Clears the per-session counters, the static operation counters and the serialized-result
	 * counter together, so getStatistics starts from zero in every section.
	 */
	public void resetStatistics()
	{
		server.resetAllSessionsCounters();
		OperationPerformer.resetCounters();
		com.lorsaza.management.framework.rpc.AsnClassesEncoderDecoder.resetSerializedResultCounter();
	}
	
	/**
	 * preGetAttribute is the base class hook run before every lookup. Names not matched here go to
	 * the base class, which handles or rejects them.
	 */
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		preGetAttribute(attributeName);
        if (attributeName.equals("userDefaultPort"))
        {
            return new Integer(userDefaultPort);
        }
        else if (attributeName.equals(ATTRIBUTE_NAME_PORT ))
		{
			return new Integer(server.getPort());
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_NUMBER_OF_CONNECTIONS ))
		{
			return new Integer(server.getNumberOfSessions());
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_STATUS))
		{
			return server.getStatus();
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_DEBUG_MODE))
		{
			return new Boolean(debugMode);
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_VERSION))
		{
			return "1.0";
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_CONFIGURATION))
		{
			return config.getCurrentConfiguration();
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_MAX_CONNECTIONS))
		{
			return new Integer(server.getMaxNumberOfSessions());
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_INTERFACE))
		{
			return getLocaLIP();
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_DEBUG_SESSION_INFO))
		{
			return server.getSessionsDebugInfo(RPCConfiguration.LINE_SEPARATOR);
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_SESSION_INFO))
		{
			return server.getSessionsInfo(RPCConfiguration.LINE_SEPARATOR);
		}

		else if (attributeName.equals(ATTRIBUTE_NAME_NOTIFICATIONS_INFO))
		{
			return GlobalNotificationController.getInfo();
		}
		else if (attributeName.equals(ATTRIBUTE_ACCEPT_ONLY_LOCAL_CONNECT))
		{
			return new Boolean(server.isAcceptingOnlyLocalConnections());
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_CLIENTS ))
		{
			return server.getClientNames();
		}
		else if (attributeName.equals(ATTRIBUTE_NAMES_TO_DEBUG_INFO ))
		{
			return server.getClientNamesToDebug();
		}
		else if (attributeName.equals(ATTRIBUTE_NAME_SECURITY_LEVEL ))
		{
			return server.getSecurityLevel();
		}
		else
		{
			return super.getAttribute(attributeName);
		}
	}
	
	/**
	 * Each recognised attribute updates the field, pushes the value to the server and records it
	 * in config, so the next start and configuration dump agree. Unknown names go to the base
	 * class.
	 */
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		preSetAttribute(attribute);
		if (attribute.getName().equals(ATTRIBUTE_NAME_DEBUG_MODE))
		{
            // new Boolean(String) gives true only for "true" in any case; every other text, such
            // as "yes", becomes false.
            this.debugMode = new Boolean(attribute.getValue().toString()).booleanValue();
            setDebugMode();
            config.setDebugMode(debugMode);
		}
		else if (attribute.getName().equals(ATTRIBUTE_NAME_MAX_CONNECTIONS))
		{
			// The value is parsed from its string form, so a non-numeric value throws
			// NumberFormatException rather than InvalidAttributeValueException.
			maxNumberOfConnections = new Integer(attribute.getValue().toString()).intValue();
			setMaxConnections();
			config.setMaxConnections(maxNumberOfConnections);
		}
		else if (attribute.getName().equals(ATTRIBUTE_NAME_PORT))
		{
			this.port = new Integer(attribute.getValue().toString()).intValue();
			// Out-of-range values are refused before the server or config sees them.
			if (port < ConfigurationUtil.MIN_PORT_VALUE || port > ConfigurationUtil.MAX_PORT_VALUE)
			{
				throw new InvalidAttributeValueException("Invalid range " + port +  ", [should be between the range from  0 to 65535]");
			}
			setPort();
			config.setPort(port);
		}
		else if (attribute.getName().equals(ATTRIBUTE_ACCEPT_ONLY_LOCAL_CONNECT))
		{
			// Applied straight to the server and not recorded in config, so it is not written by
			// dumpConfiguration.
			server.acceptOnlyLocalConnections(new Boolean(attribute.getValue().toString()).booleanValue());
		}
		else if (attribute.getName().equals(ATTRIBUTE_NAME_SECURITY_LEVEL))
		{
			String attrValue = attribute.getValue().toString();
			if ((!attrValue.equals(SECURITY_LEVEL_SEMI)) &&
				(!attrValue.equals(SECURITY_LEVEL_FULL)) &&
				(!attrValue.equals(SECURITY_LEVEL_NONE)) )
			{
				throw new InvalidAttributeValueException("valid values semi/none/full");
			}
			this.securityLevel = attrValue;
			setSecurityLevel();
			config.setSecurityLevel(securityLevel);
		}
		else
		{
			super.setAttribute(attribute);
		}
	}
	
	/**
	 * Calls the server setter only when the value really differs.
	 */
	private void setMaxConnections()
	{
		if (server.getMaxNumberOfSessions() != this.maxNumberOfConnections) server.setMaxNumberOfSessions(this.maxNumberOfConnections);
	}
	
	private void setSecurityLevel()
	{
		// Compared without regard to case, so a level differing only in case is not pushed to the
		// server.
		if (!server.getSecurityLevel().equalsIgnoreCase(securityLevel)) server.setSecurityLevel(securityLevel);
	}
	
	void setPort()
	{
	    // Avoids calling the server setter when the port is unchanged.
	    if (server.getPort() != port)
	    {
	        server.setPort(port);
	    }
		
	}
	
	
	
	/**
	 * Root folder for this MBean's files: the file manager root plus "prpc" and a separator. If
	 * the file manager root cannot be read, it falls back to "./prpc/" relative to the working
	 * directory and prints a note to stderr.
	 */
	static String getRoot()
	{
		try
		{
			return FileManagerMBean.getRoot() + "prpc" +
			File.separator;
		}
		catch (Throwable t)
		{
			System.err.println("could not get root");
			return "." + File.separator + "prpc" + File.separator;
		}
	}
	

	/**
	 * Fills cluMessageFormat with {0} status, {1} port, {2} session count, {3} session limit, {4}
	 * interface and {5} security level. The numbers are passed as strings because MessageFormat
	 * would otherwise format them with locale grouping, e.g. 14374 as "14,374".
	 */
	public String getInfo()
	{
		Object[] obj =
		{
			server.getStatus(),
			server.getPort() + "",
			server.getNumberOfSessions() + "",
			server.getMaxNumberOfSessions() + "",
			getLocaLIP(),
			server.getSecurityLevel() + ""
		};

		
		String message = "-";
		try
		{
			// A pattern that does not fit the arguments throws IllegalArgumentException, which is
			// logged and rethrown to the caller.
			message = cluMessageFormat.format(obj);
			return message;
		}
		catch (IllegalArgumentException iae)
		{
			logcat.error("getCLUInfo: Could not format info message", iae);
			throw iae;
		}
	}
	
	/**
	 * The credentials arrive encrypted by one client session, so exactly one session must match
	 * the client IP and name: none or several is an error. After decryption, the named operation
	 * of the named MBean is invoked with (String, String, long), the same signature as setUsername
	 * and validatePassword here.
	 */
	public Object secureUsernamePasswordOperation(byte[] username, byte[] password, long authLevel, String clientIP, String clientName, String mbeanName, String operationName) throws Exception
	{
		logcat.debug("secureUsernamePasswordOperation called");
		ServerSession[] sessions = server.getSessionByClientIpAndName(clientIP, clientName);
		if (sessions.length == 0)
		{
			throw new IllegalArgumentException("Internal error: client " + clientName + " (" + clientIP + ") does not exist on the server");
		}
		if (sessions.length > 1)
		{
			throw new IllegalArgumentException("Cannot perform thsi operation when more than one client from the same type/machine are connected. Please try again. ");
		}
		// Each session decrypts with its own state, which is why the session lookup must be
		// unique.
		String decryptedUsername = sessions[0].decryptString(username);
		String decryptedPassword = sessions[0].decryptString(password);
		
		try
		{
			return getMBeanServer().invoke(MBeanNames.getObjectName(mbeanName), operationName, new Object[] {decryptedUsername,decryptedPassword,new Long(authLevel)}, new String[] {BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME, "long"});
		}
		catch (Exception ex)
		{
			logcat.error("Failed to set secure name/password: ", ex);
			throw ex;
		}
		
	}
	
	public void setUsername(String username, String password, long authLevel)
	{
		logcat.debug("setUsername: " + username);
		server.setUsername(username, password, authLevel);
	}
	
	public long validatePassword(String username, String password, long authLevel)
	{
		logcat.debug("validatePassword: " + username);
		return server.validatePassword(username, password);
	}

	public String[] getUsers()
	{
		return server.getUsers();
	}
	
	/**
	 * The clu user is refused by a case-insensitive match, so "CLU" is refused too. The refusal
	 * comes back as a result string, not an exception.
	 */
	public String deleteUser(String username)
	{
		logcat.debug("delete: " + username);
		if (username.equalsIgnoreCase(CLU_USER))
		{
			return CANNOT_DELETE_CLU_USER_ERROR;
		}
		return server.deleteUser(username);
		
	}


	//************ CLI participant implementation ******************
	
	
	public CliCommandInfo[] getCliCommands()
	{
		// Each entry gives the CLI token path, two integer settings and the JMX action it
		// triggers. Argument indexes count positions in the token array: for the port command,
		// ip=0, rpc-adapter=1, port=2 and "Type=decimal"=3, so index 3 takes the typed number.
		CliCommandInfo[] commands = new CliCommandInfo[] 
		{
			new CliCommandInfo(
				new String[] {
								"Command=show",
								"Command=ip",
								"Command=rpc-adapter,Help=Show PRPC adapter attributes"
							},
				5,
				0, 
				new CliInvokeCommand(
							getObjectName(),
							null,
				 			new int[] {},
							"getInfo")),
			
			new CliCommandInfo(
					new String[] {
								"Command=show",
								"Command=ip",
								"Command=rpc-adapter,Help=Show PRPC adapter attributes",
								"Command=sessions,Help=Show PRPC session info" },
					5,
					0,
					new CliGetAttributeCommand(
							getObjectName(),
							null,
							"sessions")),			
			
			new CliCommandInfo(
				new String[] {
								"Command=ip",
								"Command=rpc-adapter,Help=Enable PRPC adapter or set attributes"
							},
				10,
				1,
				new CliInvokeCommand(
							getObjectName(),
							null,
							new int[] {},
							"start")),
					
			new CliCommandInfo(
				new String[] {
								"Command=no", 
								"Command=ip",
								"Command=rpc-adapter,Help=Disable PRPC adapter or reset attributes"
							},
				15,
				1,
				new CliInvokeCommand(
							getObjectName(),
							null,
				 			new int[] {},
							"stop")),

			new CliCommandInfo(
				new String[] {
								"Command=ip",
								"Command=rpc-adapter",
								"Command=port,Help=Set PRPC adapter port number",
                                "Type=decimal,Help=port number"
							},
				10,
				1,
				new CliSetAttributeCommand(
							getObjectName(),
							3, 
							ATTRIBUTE_NAME_PORT)),
					
            new CliCommandInfo(
                new String[] {
                                "Command=default",
                                "Command=ip",
                                "Command=rpc-adapter",
                                "Command=port,Help=Reset PRPC adapter port number to default"
                            },
                10,
                1,
                new CliSetAttributeCommand(
                            getObjectName(),
                            userDefaultPort + "", 
                            ATTRIBUTE_NAME_PORT)),
                    
			new CliCommandInfo(
				new String[] {
								"Command=ip",
								"Command=rpc-adapter",
								"Command=security-level,Help=Security level of RPC Server (full/semi/none)",
                                "Type=string,Help=Set RPC server security level"
							},
				10,
				1,
				new CliSetAttributeCommand(
							getObjectName(),
							3, 
							ATTRIBUTE_NAME_SECURITY_LEVEL)),


            new CliCommandInfo(
                new String[] {
                                "Command=debug",
                                "Command=rpc-adapter,Help=PRPC debug commands",
                                "Command=debug-mode,Help=sets the PRPC debug mode",
                                "Command=on,Help=enables debug mode"},
                15, 
                0, 
                new CliSetAttributeCommand(
                            getObjectName(),
                            "true",
                            ATTRIBUTE_NAME_DEBUG_MODE)),

			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=debug-mode", 
								"Command=off,Help=disables debug mode"},
				15, 
				0, 
				new CliSetAttributeCommand(
						getObjectName(),
						"false",
						ATTRIBUTE_NAME_DEBUG_MODE)),

			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=show,Help=shows debug parameters value",
								"Command=debug-mode,Help='true' for enabled"},
				15, 
				0,
				new CliGetAttributeCommand(
							getObjectName(),
							null,
							ATTRIBUTE_NAME_DEBUG_MODE)),
							
			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=show",
								"Command=statistics,Help=Show PRPC adapter statistics"},
				15,
				0, 
				new CliInvokeCommand(
							getObjectName(),
							null,
							new int[] {},
		  					"getStatistics")),

			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=reset-statistics,Help=Reset PRPC adapter statistics"},
				15,
				0, 
				new CliInvokeCommand(
							getObjectName(),
							null,
							new int[] {},
		  					"resetStatistics")),

			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=reload-cfg,Help=Reload configuration from configuration file"},
				15, 
				0,
				new CliInvokeCommand(
							getObjectName(),
							null,
							new int[] {},
							"reloadConfiguration")),

			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=show", 
								"Command=sessions,Help=Show PRPC adapter session information"},
				15, 
				0,
				new CliGetAttributeCommand(
							getObjectName(),
							null,
							ATTRIBUTE_NAME_DEBUG_SESSION_INFO)),

			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=show", 
								"Command=configuration,Help=Show PRPC adapter configuration parameters"},
				15, 
				0,
				new CliGetAttributeCommand(
							getObjectName(),
							null,
							ATTRIBUTE_NAME_CONFIGURATION)),

			new CliCommandInfo(
				new String[] {
								"Command=debug", 
								"Command=rpc-adapter",
								"Command=kill-session,Help=kill a session",
								"Type=string,Help=session name", 
								"Command=message,Help=a message for the peer",
								"Type=string"
							},
				15, 
				0,
				new CliInvokeCommand(
							getObjectName(),
							null,
							new int[] {3,5},
							"killSession"))
			
		};
		// userDefaultPort is read into the "default ... port" command when this array is built, so
		// a later change to it is not reflected in commands already built.
		return commands;
	}

	
	//************ Configuration participant implementation **********************
	
	public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String[] interfaceIds, String domainName)
	{
		// Writes only for table 1 with no domain name; every other table or domain request gets no
		// output.
		if ((tableId != 1) || (domainName != null))
		{
			return;
		}
    	// A port line is written when the port differs from userDefaultPort, or on any full dump.
    	// E.g. with port 15000 and default 14374 it writes "ip rpc-adapter port 15000"; with both
    	// 14374 and nonDefaultOnly false it writes "default ip rpc-adapter port".
    	if (((port != userDefaultPort) || (!nonDefaultOnly)))
    	{
            if (port == userDefaultPort)
            {
                writer.writeln("default ip rpc-adapter port");
            }
            else
            {
                writer.writeln("ip rpc-adapter port " + port);
            }
            
    	}

		
		// The online state counts as non-default when it differs from startOnStartup. Nothing is
		// written before startMBean has created the server.
		if ((server != null) && (server.isOnline() != startOnStartup || !nonDefaultOnly))
		{
			if (server.isOnline())
			{
				writer.writeln("ip rpc-adapter");
			}
			else
			{
				writer.writeln("no ip rpc-adapter");
			}
		}
		
		if ((!this.securityLevel.equals(this.defaultSecurityLevel)) || (!nonDefaultOnly))
		{
			writer.writeln("ip rpc-adapter security-level " + securityLevel);
		}
	}
	
	// Re-applies the stored configuration and stops the server if it should not run on startup
	public void resetConfiguration(CliFeedbackWriter writer)
	{
		CompleteConfiguration agentCfg = MBeanConfigurationManager.getConfiguration();
		// Running as a non-boot apply lets applyConfiguration compare with the stored values and
		// schedule the delayed restart when something differs.
		applyConfiguration(agentCfg, false);
		config.setConfiguration(agentCfg);
		// Stops a running server at once when the configuration says it should not run on startup.
		if ((server != null) && (!startOnStartup) && (server.isOnline()))
		{
			server.requestStop(true);
		}
	}
	
	
	/**
	 * Keeps the null localIP out of CLI output and attribute values by reporting it as
	 * "all-interfaces".
	 */
	private final String getLocaLIP()
	{
		return localIP == null ? "all-interfaces" : localIP;
	}
	
    //******** statistics management ***********************
    void statisticsTask()
    {
        // Called on the statistics thread for each pass. A period of zero becomes 10000 ms, and an
        // interrupt only cuts the sleep short. Nothing is logged when no session is connected.
        long sleepAmont = sessionsStatisticsPeriod == 0 ? 10000 : sessionsStatisticsPeriod;
        try { Thread.sleep(sleepAmont); }
        catch (java.lang.InterruptedException igonred) { logcat.debug("Ignored exception: InterruptedException"); }
        if ((sessionsStatisticsPeriod < 0 ) || (server.getNumberOfSessions() <= 0)) return;
        String[] stats = getBareStatistics();
        for (int i=0; i < stats.length; ++i)
        {
            // Null rows from the server are skipped so only real session rows reach the file.
            if (stats[i] != null)
            {
                statisticsLogger.info(stats[i]);
            }
        }
    }

	
	/**
	 * Builds a fresh rolling statistics log: it shuts the old hierarchy down, opens rpc_stat under
	 * the per-port folder with two backups, and writes a start marker plus the column header.
	 * Failures are logged and leave statisticsLogger as before.
	 */
	private void setupStatisticsLogger(boolean startup)
    {
        try
        {
            if (statisticsHierarchy != null)
            {
                statisticsHierarchy.shutdown();
            }
            // Each line is a timestamp, a comma and the message, so together with the
            // comma-separated rows the file reads as CSV.
            PatternLayout layout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss},%m%n");
            File logfile = new File(getLogsFolder(logFolder), STATISTICS_LOG_FILE_NAME);
            RollingFileAppender rappender = new RollingFileAppender(layout,  logfile.getAbsolutePath());
            // Two backups give exactly rpc_stat, rpc_stat.1 and rpc_stat.2, the three files
            // registered below.
            rappender.setMaxBackupIndex(2);
            rappender.setMaxFileSize(statisticsLogfileSize);
            // The INFO root logger becomes the root of the private hierarchy. The named child
            // logger taken afterwards inherits the rolling appender attached to that root.
            statisticsLogger = new RootLogger(Level.INFO);
            statisticsHierarchy = new Hierarchy(statisticsLogger);
            statisticsHierarchy.getRootLogger().addAppender(rappender);
            statisticsLogger = statisticsHierarchy.getLogger("rpc-statistics");
            statisticsLogger.info("STATISTICS LOGGER STARTED");
            statisticsLogger.info(getStatisticsTitle());
            if (startup)
            {
                com.lorsaza.management.framework.agent.AgentDelegate.addSupportAbsoluteFile(logfile.getAbsolutePath());
                com.lorsaza.management.framework.agent.AgentDelegate.addSupportAbsoluteFile(logfile.getAbsolutePath() + ".1");
                com.lorsaza.management.framework.agent.AgentDelegate.addSupportAbsoluteFile(logfile.getAbsolutePath() + ".2");
            }
        }
        catch (Throwable t)
        {
            logcat.error("setupStatisticsLogger:: failed", t);
        }
    }	

	
	/**
	 * Returns true on success or when the entity type needs no file. "Data collector" maps to
	 * "dc", SE/SOL prefixes return true at once, and every other type maps to "sm". A failed or
	 * null entity type lookup returns false.
	 */
	private boolean updateRegistrationFile()
	{
		String entityType = null;
		
		try
		{
			entityType = getEntityType();
		}
		catch (Exception e)
		{
			logcat.warn("updateRegistrationFile(): failed to get entity type - aborting", e);
			return false;
		}
		
		String entityRegName = null;
		if (entityType != null)
		{
			if (entityType.equals("Data collector"))
			{
				entityRegName = "dc";
			}
			else if (entityType.startsWith("SE") || entityType.startsWith("SOL"))
			{
				// SE/SOL entities have no registration file to update
				return true;
			}
			else if (entityType.equals("SM"))
			{
				entityRegName = "sm";
			}
			else
			{
				entityRegName = "sm";
			}
			
			// update the regristration file
			int cnt = 0;
			boolean scs = false;
			
			// Each round reloads the file, sets the RPC protocol and port, and saves. Only a save
			// that returns true ends the loop. With the default limit of 5 and every save failing,
			// the loop runs five times and returns false.
			while (!scs && (cnt < MAX_REG_FILE_SAVE_ATTEMPTS))
			{
				cnt++;
				try
				{
					RegistrationFileUtils regFile = new RegistrationFileUtils();
					regFile.loadFile();
					regFile.setAgentConnectionProtocol(entityRegName, "RPC");
					java.util.HashMap info = new java.util.HashMap();
					info.put("port", new Integer(port));
					// The save is attempted only when the connection info was accepted; otherwise
					// the round counts as failed.
					if (regFile.setAgentConnectionInfo(entityRegName, "RPC", info))
					{
						try
						{
							scs = regFile.saveFile();
						}
						catch (Throwable t1)
						{
							logcat.error("could not save registration file", t1);
						}
					}
				}
				catch (Throwable t)
				{
					logcat.error("error while handling registration file", t);
				}
			}
			return scs;
		}
		return false;
	}
	
	/**
	 * Reads the entity type attribute of the agent delegate through the MBean server; the caller
	 * handles failures.
	 */
	private String getEntityType() throws Exception
	{
		return (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
	}
	
	public ServerSession getSessionByClientNamePrefix(String prefix)
	{
		return server.getSessionByClientNamePrefix(prefix);
	}

	public String getPeerIpByClientNamePrefix(String prefix)
	{
		return server.getPeerIpByClientNamePrefix(prefix);
	}

	public ServerSession getSessionByName(String sessionName)
	{
		return server.findSessionByName(sessionName);
	}
	
	public void addEventListener(int priority, int type, EventListener listener, com.lorsaza.management.common.events.EventFilter filter) throws Exception
	{
		server.addEventListener(priority, type, listener, filter);
	}
	
    public void removeEventListener(int priority, int type, EventListener listener) throws Exception
	{
		server.removeEventListener(priority, type, listener);
	}

	
	public boolean removeClientNameToDebug(String clientName)
	{
		return server.removeClientNameToDebug(clientName);
	}
	
	public void removeAllClientNamesToDebug()
	{
		server.removeAllClientNamesToDebug();
	}
	
	public boolean checkClientNameToDebug(String clientName)
	{
		return server.checkClientNameToDebug(clientName);
	}
	
	public void addClientNameToDebug(String clientName)
	{
		server.addClientNameToDebug(clientName);
	}

    
    // SM notification controller management

    private static String CONTROLLER_CLASS_NAME = "com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController";
    
	/**
	 * Any failure of the functionality MBean call is turned into false, so the caller cannot see
	 * why it failed.
	 */
	public boolean debugDeregisterSMNotificationsController(String clientName)
	{
		try
		{
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "deregisterSMNotificationsController", new Object[] {clientName}, new String[] {"java.lang.String"});
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * As an operational state agent, going active lets the server accept non-local connections
	 * again. It returns 0 for this outcome.
	 */
	public int makeActive()
	{
		server.acceptOnlyLocalConnections(false);
		logcat.info("Enabled the LEGs via the PRPC server interface successfully");
		return 0;
	}

	/**
	 * Always reports 0.
	 */
	public int monitor()
	{
		return 0;
	}

	public String getCurrentError()
	{
		return "";
	}

	/**
	 * Standby restricts the server to local connections; it does not stop the server.
	 */
	public int makeStandby()
	{
		server.acceptOnlyLocalConnections(true);
		logcat.info("Disabled the LEGs via the PRPC server interface successfuly");
		return 0;
	}

	public String getName()
	{
		return "PRPC-Server LEG Connection Support";
	}

	public String getDescription()
	{
		return "Enables or Disables the LEG connections over PRPC";
	}
	
	/**
	 * This MBean is itself the only agent it returns.
	 */
	public OperationalStateAgent[] getOperationalStateAgents()
	{
		return new OperationalStateAgent[] { this };
	}

}
