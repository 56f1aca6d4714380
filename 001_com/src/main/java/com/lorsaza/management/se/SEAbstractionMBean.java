/*
 * Adapts the SE's native management layer to a JMX dynamic MBean. buildDynamicMBeanInfo declares
 * the attributes and operations, and invoke, getAttribute and setAttribute route calls to them.
 * Most of the work is forwarded to SEUtilities helpers, to functionality MBean operations or to
 * the direct-link native interface. postAllRegister derives the entity type from the platform and
 * creates the native interface, partition manager and listeners, and startMBean builds the
 * watchdog that handleStartup and the watchdog attributes need. postAllApply then runs
 * handleStartup at once or after the agent-started notification; handleStartup reports startup,
 * starts the watchdog and sends the final init state once every registered init agent has
 * answered. The class also adds support-information output and files, and registers CLI commands
 * whose settings dumpConfiguration writes back in the same syntax.
 */
package com.lorsaza.management.se;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.BoxApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.SecurityManagerWrapper;
import com.lorsaza.management.common.Services;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.UrlUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.time.SceTimestampController;
import com.lorsaza.management.common.time.Timestamp;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.AgentNotification;
import com.lorsaza.management.framework.agent.AgentStartedNotificationFilter;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.client.RecurringResult;
import com.lorsaza.management.framework.flowfilter.FlowFilterParameterFormatException;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.jdmk.SCR10778InformationProviderMBean;
import com.lorsaza.management.framework.jdmk.StartableMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliGetAttributeCommand;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.se.cli.CliSetAttributeCommand;
import com.lorsaza.management.se.seutilities.FlowFilterPartitionManager;
import com.lorsaza.management.se.seutilities.SEGeneralParameters;
import com.lorsaza.management.se.seutilities.SEUtilities;
import com.lorsaza.management.se.seutilities.SLIUpdater;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPConnectMode;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferType;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Acts as the MBean, a configuration and CLI participant, and a notification listener on itself:
 * handleNotification receives the agent-started event, while the inner
 * FunctionalityNotificationListener handles functionality notifications.
 */
public class SEAbstractionMBean extends ExtendedMBean implements StartableMBean,
		FlushToDefaultsSupport,  NotificationListener,
		SCR10778InformationProviderMBean,
		CliParticipant, ConfigurationParticipant 
{
	public String toString() {
		return super.toString();					
	}

	
	/**
	 * 20 * 1024 = 20480 bytes: the buffer size printInformation uses to copy html.txt into the
	 * support output.
	 */
	private static final int COPY_CHUNK = 20*1024; 
	/**
	 * Used only as KB/4, which gives the 256-byte buffer that prePrintInformation uses to copy
	 * each native.txt section.
	 */
	private static final int KB = 1024; 
	private static final String USERLOG_NAME = SEAbstractionMBean.class.getSimpleName();
	/**
	 * Separator passed to ArrayUtilities when partition names are listed in user log messages.
	 */
	private static final String STRING_ARR_DELIMITER = ", ";
	
	private static Logger logcat = Logger.getLogger(SEAbstractionMBean.class);
	/**
	 * Separate logger category for direct-link failures, so its level can be set apart from
	 * logcat.
	 */
	private static Logger directLinkLogger = 
		Logger.getLogger("com.lorsaza.management.se.SEAbstractionMBean.directLink");
	/**
	 * Shared boxed zero. It fills the major, minor and build numbers of the startup report, and it
	 * is the code given to NativeMethodStatusFailException when the manager id lookup fails.
	 */
	private static final Integer ZERO_INTEGER = new Integer(0);
	
	/**
	 * Operation name used in buildDynamicMBeanInfo; it matches the rebootSE method, so the base
	 * class can dispatch it by name.
	 */
	public static final String REBOOT_SE = "rebootSE";
	public static final String GET_APPLICATIONS_DATA = "getApplicationsData";
	
	private static SEAbstractionMBean currentSEAbstractionMBean = null ;
	/**
	 * Assigned in postAllRegister from NativeMethodsFactory. Every direct-link method dereferences
	 * it, so it must be set before any such call.
	 */
	private DirectLinkNativeMethodsInterface directLinkMethods;
	
	/**
	 * Created in postAllRegister. Partition operations, the applicativeFFPartitions attribute, the
	 * partition CLI commands and dumpConfiguration all read it.
	 */
	private FlowFilterPartitionManager partitionManager = null; 
	/**
	 * Wraps directLinkMethods for the paged and recurring retrievals; it is created right after
	 * directLinkMethods and shares its null-until-registered state.
	 */
	private RecurringRetrieveOperations retrieveOperations = null;
	
	/**
	 * Read once when the class loads, in seconds, with a default of 5*60 = 300. It is the timeout
	 * the watchdog is built with, the value resetConfiguration and the "default" CLI command
	 * restore, and the baseline dumpConfiguration compares against.
	 */
	private static final int DEFAULT_WATCHDOG_TIMEOUT = SystemProperties.get("com.lorsaza.se.watchdog.period", 5*60); // in seconds;
	/**
	 * Lower bound, also 300 seconds by default, that setAttribute enforces only for the
	 * watchdogTimeoutCLI attribute.
	 */
	private static final int MIN_WATCHDOG_TIMEOUT = SystemProperties.get("com.lorsaza.se.watchdog.minimum", 5*60); // in seconds;
	/**
	 * Created in startMBean, so getAttribute, setAttribute, the CLI watchdog commands and
	 * handleStartup need startMBean to have run first.
	 */
	private WatchdogHandler watchdog = null;
	
	/**
	 * Maps each registered init agent handle to its latest result: SE_INIT_NO_RESULT when added by
	 * addSeInitAgent, then whatever seInitAgentResult stores. Keys are matched with equals and
	 * hashCode.
	 */
	private HashMap seInitializationAgents = new HashMap() ;
	/**
	 * Result codes for init agents. handleSeInitResults ranks FATAL above WARN above SUCCESS, and
	 * any NO_RESULT postpones the final report.
	 */
	public static final Integer SE_INIT_NO_RESULT = new Integer(-1);
	public static final Integer SE_INIT_SUCCESS = new Integer(0);
	public static final Integer SE_INIT_WARN = new Integer(1);
	public static final Integer SE_INIT_FATAL = new Integer(2);
	/**
	 * Attribute name. setAttribute accepts any name starting with it, so "watchdogTimeoutCLI" goes
	 * through the same branch.
	 */
	public static final String WATCHDOG_TIMEOUT = "watchdogTimeout";
	/**
	 * Trap type shared by the "finished startup" and "finished initialization" traps.
	 */
	public static final String EM_AGENT_BOOT_TRAP = "EM agent boot"; 

	/**
	 * File that prePrintInformation writes into the temp folder; printInformation reads it back
	 * under the literal name "html.txt", so the two names must stay equal.
	 */
	protected static final String NATIVE_HTML_FILE_NAME = "html.txt";
	
	/**
	 * Module key to version text. Access is guarded by synchronizing on the map itself, and
	 * updateSEWithVersionString joins all values into one string.
	 */
	private HashMap verStringsMap = new HashMap();
	
	/**
	 * Port passed to both FTP copier factories and used by the copy-passive CLI when the URL gives
	 * none.
	 */
	private static final int FTP_DEFAULT_PORT = 21;

	/**
	 * specifies whether the method handleStartup is called
	 * */
	boolean isHandleStartupCalled = false ;
	
	public static final long PARTY_NO_AGING = 0xffffffffL;
	public static final long PARTY_DEFAULT_AGING = 0L;
	private static final String WHITESPACE = " ";
	/**
	 * Platform line separator; it starts the multi-part debug message of directLinkSmartLogin on a
	 * new line.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String COMMA = ",";
	
	/**
	 * Constructors
	 */
	public SEAbstractionMBean()
	{
		super();
	}
	
	
	/**
	 * ExtendedMbean functions to override
	 */
	
	public void postAllRegister()
	{
		
		// First stage: the entity and platform type are set from the platform string. A failure
		// anywhere in this try skips everything after it inside the same try.
		try {
			// A new SEApiImpl dispatches through this MBean server. Configuration notifications
			// are switched off before the platform is queried.
			SEApiImpl seApi = new SEApiImpl(
					new ProxyHandlerApiDispatcher(getMBeanServer()));
			closeNotifications(seApi);
			Arguments args = (Arguments)seApi.getPlatform();
			// The platform string s decides the entity type, and in the SOL10000 and vSCE branches
			// it also sets the platform type.
			String s = args.getAsString("platform"); 
			
			// The branches are tested in order and the first match wins. The entity type set here
			// is what isSolEntity later reads; for example an isSOL2000 match stores "SOL2000",
			// which starts with "SOL" and enables the SOL-only CLI commands.
			if (seApi.isSOL10000(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SOL10000" },
						new String[] { String.class.getName() });
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setPlatformType",
						new Object[] { s },
						new String[] { String.class.getName() });
					
				
			}else if(seApi.isSE1000(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
				"setEntityType",
				new Object[] { "SE1000" },
				new String[] { String.class.getName() });
				
			}else if(seApi.isSE100(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
				"setEntityType",
				new Object[] { "SE100" },
				new String[] { String.class.getName() });
				
			}else if(seApi.isSE10(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SE100" },
						new String[] { String.class.getName() });
			
			}else if(seApi.isSE200(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SE200" },
						new String[] { String.class.getName() });

			}else if(seApi.isSE2000(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SE2000" },
						new String[] { String.class.getName() });

			}else if(seApi.isSE100(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SE100" },
						new String[] { String.class.getName() });
			
			}else if(seApi.isSOL10(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SOL100" },
						new String[] { String.class.getName() });
				
			}else if(seApi.isSOL100(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SOL100" },
						new String[] { String.class.getName() });

			}else if(seApi.isSOL2000(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SOL2000" },
						new String[] { String.class.getName() });

			}else if(seApi.isSOL8000(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SOL8000" },
						new String[] { String.class.getName() });

			}else if(seApi.isSolNmeApa(s)){
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SOLNME_APA" },
						new String[] { String.class.getName() });

			}else if(seApi.isvSCE(s)){
				// vSCE stores "SOL_" + s as the entity type, then queries the flavor and stores s
				// + flavor as the platform type.
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SOL_"+s },
						new String[] { String.class.getName() });

				args = (Arguments)seApi.getvSCEFlavorType(); 
				String flavor = args.getAsString("flavor"); 
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setPlatformType",
						new Object[] { s+flavor },
						new String[] { String.class.getName() });

			}else{
				// Fallback for an unmatched platform: an error is logged and "SE" + s is stored,
				// so isSolEntity returns false.
				logcat.error("unsuported platform: "+ s);
				getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
						"setEntityType",
						new Object[] { "SE"+s },
						new String[] { String.class.getName() });
				
			}
			// Created only after the platform step has succeeded, so an exception above leaves
			// directLinkMethods and retrieveOperations null.
			directLinkMethods = NativeMethodsFactory.getDirectLinkNativeMethods();
			retrieveOperations = new RecurringRetrieveOperations(directLinkMethods);
			// Pushes the joined version strings to the native side; the map is empty here unless
			// addVersionString ran earlier.
			updateSEWithVersionString();
			
			Timestamp.setController(new SceTimestampController());
		} catch (Exception e) {
			logcat.error(e,e);
		}
		
		// Each later setup step has its own try, so one failure is logged and the remaining steps
		// still run.
		try {
			// Installs SEPasswordSource in the user manager. The functionality listener later asks
			// the user manager to refresh from that source when a password change is notified.
			getMBeanServer().invoke(MBeanNames.USER_MANAGER, "setPasswordSource",
					new Object[] {new SEPasswordSource()},
					new String[] {"com.lorsaza.management.framework.authorization.PasswordSource"});
		} catch (Exception e) {
			logcat.error(e, e);
		}
		
		try {
			// The same listener instance is registered twice for the same three notification
			// types: once with the MBean server and once through the functionality MBean's
			// addNotificationListenerThatMayNotBlock operation.
			FunctionalityNotificationListener listener = new FunctionalityNotificationListener();
			
			getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY,
					listener,
					new FunctionalityNotificationFilter(new String[] {
				PASSWORD_CHANGED_NOTIFICATION_STRING,
				REBOOT_NOTIFICATION_STRING,
				SHUTDOWN_NOTIFICATION_STRING
					}), null);
			
			
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "addNotificationListenerThatMayNotBlock",
					new Object [] { listener,
					new FunctionalityNotificationFilter(new String[] {
							PASSWORD_CHANGED_NOTIFICATION_STRING,
							REBOOT_NOTIFICATION_STRING,
							SHUTDOWN_NOTIFICATION_STRING
					}),
					null },
					new String[] { NotificationListener.class.getName(),
					"javax.management.NotificationFilter",
					Object.class.getName() } );
		} catch (Exception e) {
			logcat.error(e, e);
		}
		
		
		try {
			// Gives the security MBean an SEACLProvider as its ACL provider; a failure is logged
			// only.
			getMBeanServer().invoke(MBeanNames.SECURITY, "setACLProvider", 
					new Object [] { new SEACLProvider() },
					new String[] { "com.lorsaza.management.framework.agent.ACLProvider" });
		} catch (Exception e) {
			logcat.error(e, e);
		} 
		
		// Runs outside any try, so an exception here would stop the rest of postAllRegister.
		SecurityManagerWrapper.wrapSecurityManager(new SESecurityManager());
		
		// Created outside any try, so partition operations work even when the platform step
		// failed.
		partitionManager = new FlowFilterPartitionManager();
		
		// Makes sure the applications and firmware directories exist before they are used as move
		// targets and listing roots.
		prepareFolders();

		try {
			// Schedules a recurring task that calls clearRecurringRetrieveOperationsStates on the
			// SE_ABSTRUCTION MBean, passing 60, 2 and true as long, int and boolean as the
			// signature declares.
			getMBeanServer().invoke(MBeanNames.SCHEDULER,
					"addSimpleRecurringTask",
				new Object[] { "se_abstraction.clear_recurring_retrieve_states",
					MBeanNames.SE_ABSTRUCTION,
					"clearRecurringRetrieveOperationsStates",
					new Long(60), new Integer(2), Boolean.TRUE },
				new String[] { String.class.getName(),
				"javax.management.ObjectName",
				String.class.getName(),
				Long.TYPE.getName(),
				Integer.TYPE.getName(),
				Boolean.TYPE.getName() } );
		} catch (Exception e) {
			logcat.error(e, e);
		}
	}//postAllRegister

	/**
	 * Contributes nothing to the stored configuration; this MBean keeps its settings through the
	 * CLI dumpConfiguration path.
	 */
	public void getConfiguration(CompleteConfiguration config) {
	}

	/**
	 * Always returns an empty ValidationResult, so validation never objects to a configuration.
	 */
	public ValidationResult validateConfiguration (
			CompleteConfiguration config, boolean isBoot)
	{
		return new ValidationResult();
	}
	
	public void applyConfiguration(CompleteConfiguration config, boolean isBoot)
	{
	}//applyConfiguration
	
	/**
	 * Runs handleStartup now if the agent has already started; otherwise it registers for the
	 * agent-started notification, which runs handleStartup later.
	 */
	public void postAllApply(CompleteConfiguration config)
	{
		// agentIsStarted returns false on any error, so a failed lookup falls back to waiting for
		// the notification.
		if(!agentIsStarted()){
			try {
				getMBeanServer().addNotificationListener(
						MBeanNames.AGENT_DELEGATE,
						this,
						new AgentStartedNotificationFilter(),
						null);
			} catch (Exception e) {
				logcat.error("failed to register to startup notifications.", e);
			}
		}else{
			handleStartup();
		}
		
		// Sets the timestamp controller again, as postAllRegister does, so it is in place even if
		// the first stage of postAllRegister threw before reaching it.
		Timestamp.setController(new SceTimestampController());

	}//postAllApply
	
	public void getConfigurationKeys(CompleteConfiguration config)
	{
	}
	
	/**
	 * Returns null until postAllRegister has created the native interface.
	 */
	public final DirectLinkNativeMethodsInterface getDirectLinkNativeMethodsInstance()
	{
		return directLinkMethods;
	}

    private void prepareFolders()
    {
    	createFolder(SEGeneralParameters.APPLICATIONS_DIR);    	
    	createFolder(SEGeneralParameters.FIRMWARE_DIR);
    }
    
    /**
     * Resolves the name through Services. A regular file that has the folder's name is deleted so
     * the folder can be made, and mkdirs creates any missing parents. Failures are logged, never
     * thrown.
     */
    private void createFolder(String name)
    {
    	File f = null;
    	try {
    		f = Services.getAbsoluteFile((ProxyHandler)getMBeanServer(), name);
    		// A plain file in the way is removed first; if deletion fails, the mkdirs below also
    		// fails and is logged.
    		if (f.exists() && !f.isDirectory()) {
    			if (!f.delete()) {
    				logcat.error("Failed to delete " + name);
    			}
    		}
    		if (!f.exists() && !f.isDirectory()) {
    			if (!f.mkdirs()) {
    				logcat.error("Failed to create folder " + name);
    			}
    		}
    	} catch (Throwable t) {
    		logcat.error(t, t);
    	} finally {
    		// The resolved File is handed back to Services in every case, including after an
    		// exception.
    		if (f != null) {
    			try {
    				Services.disposeOfFile((ProxyHandler)getMBeanServer(), f);
    			} catch (Throwable tt) {
    				logcat.error(tt, tt);
    			}
    		}
    	}
    }
    
	/**
	 * Returns true when the name is missing, is a directory (left untouched) or was deleted. It
	 * returns false only when a regular file could not be deleted or resolution threw.
	 */
	private boolean deleteFile(String name)
	{
		boolean retval = false;
    	File f = null;
    	try {
    		f = Services.getAbsoluteFile((ProxyHandler)getMBeanServer(), name);
    		// Example: for an existing regular file whose delete() returns false, an error is
    		// logged and false is returned.
    		if (f.exists() && !f.isDirectory() && !f.delete()) {
    			logcat.error("Failed to delete " + name);
    		}else{
    			retval =true;
    		}
    	} catch (Throwable t) {
    		logcat.error(t, t);
    	} finally {
    		if (f != null) {
    			try {
    				Services.disposeOfFile((ProxyHandler)getMBeanServer(), f);
    			} catch (Throwable tt) {
    				logcat.error(tt, tt);
    			}
    		}
    	}
		return retval ;
	}//deleteFile


	/**
	 * notifies the native agent about our status
	 */
	
    private void notifyNativeAgentFinishedStartup()
    {
    	try {
    		// Sends the agent version string with major, minor and build numbers set to zero. The
    		// argument keys are passed exactly as spelled here.
    		Arguments args = new Arguments(
    				new String[] { "argVesrionStr",
    						"argMajorVesrion", "argMinorVesrion",
    						"argBuildVesrion" },
    						new Object[] { NetworkEntityAgent.getVersionString(),
    				ZERO_INTEGER, ZERO_INTEGER, ZERO_INTEGER });
    		
    		// The trap is sent only after JDMK_finishedStartUp returns normally, because both
    		// calls share one try.
    		invokeFunctionality("JDMK_finishedStartUp", args);
    		sendSnmpTrap(EM_AGENT_BOOT_TRAP, "finished startup");
    	} catch (Exception e) {
    		logcat.error(e, e);
    	}
    }


    /**
     * Reports the init state, its remark and the watchdog timeout in seconds to the native side,
     * then sends a trap. It needs watchdog to exist. Errors are logged, never thrown.
     */
    private void notifyNativeAgentFinishedInitialization(Integer argState, String argStateMsg)
    {
    	String trapMsg = null;
    	
    	try {
    		// A null remark becomes an empty string, so the native side always gets a String.
    		argStateMsg = (argStateMsg == null ? new String() : argStateMsg);
    		
    		Arguments args = new Arguments(
    				new String[] { "argState", "argStateRemark",
    						"argWatchDogTimeoutInSeconds" },
    						new Object[] { argState, argStateMsg, new Long(watchdog.getTimeout()) });

    		invokeFunctionality("JDMK_operationalStatusReport", args);
    		if ( argStateMsg == null )
    			argStateMsg = "";

    		// Trap text by state: SE_INIT_SUCCESS gives "finished initialization: successfully",
    		// SE_INIT_WARN gives "... warning - 1", SE_INIT_FATAL gives "... fatal error - 2", and
    		// any other value gives "invalid state".
    		if ( argState.equals( SE_INIT_SUCCESS ) )
    			trapMsg = "successfully";    		
    		else if ( argState.equals(SE_INIT_WARN) )
    			trapMsg = "warning - " + argState;
    		else if ( argState.equals( SE_INIT_FATAL ) )
    			trapMsg = "fatal error - " + argState;
    		else
    			trapMsg = "invalid state"; 

    		sendSnmpTrap(EM_AGENT_BOOT_TRAP, "finished initialization: " + trapMsg);
    	} catch (Exception e) {
    		logcat.error(e, e);
    	}    	
    }
    
    /**
     * Exposed as an MBean operation. It packs the type and description into Arguments for
     * JDMK_sendSnmpTrap; failures are logged and never reach the caller.
     */
    public void sendSnmpTrap(String argTrapType, String argDescription)
    {
    	try {
    		Arguments args = new Arguments(
    				new String[] { "argTrapType", "argDescription" },
    				new Object[] { argTrapType, argDescription });
    		invokeFunctionality("JDMK_sendSnmpTrap", args);
    	} catch (Exception e) {
    		logcat.error(e, e);
    	}
    }


    
	protected void closeNotifications(SEApiImpl seApi)
	{
		try{
			// Switches off notifications for the listed lookup-table and tunable configuration
			// operations. Any Throwable is logged, so registration continues.
			SEUtilities.setNotificationsEnabled(new String[]{
					"LUT_overwriteManyCfg",
					"LUT_removeManyCfg",
					"TUN_setValuesCfg",
					"TUN_setTunableValuesCompressed",
					"LUT_insertCfg",
					"LUT_replaceCfg",
					"LUT_overwriteCfg",
					"LUT_removeCfg",
					"LUT_removeAllCfg",
			},false);
		}catch (Throwable t){
			logcat.error("could not close notifications", t);
		}
	}

	/**
	 * Collects every .sli file under the file-system root and moves each into the applications
	 * directory, except the currently assigned application.
	 */
	public void rebuildAppDirectory()
	{
		String currentApplication = "";
		try{
			// If the lookup throws or returns null, the name becomes "", which matches no file, so
			// every .sli file is moved.
			currentApplication = SEUtilities.getAssignedApplication();
		}catch(Exception e){
			logcat.error(e,e);
		}
		if (currentApplication == null) {
			currentApplication = "";
		}
		FilenameFilter filter= new FilenameFilter()
		{
			public boolean accept(File dir,String name)
			{
				// The extension is matched case-insensitively, so "A.SLI" is included.
				if(name.toLowerCase().endsWith(".sli")){
					return true;	
				}
				return false;
			}
		};
		String [] list = FileUtilities.findFiles((ProxyHandler)getMBeanServer(), SEGeneralParameters.FILE_SYSTEM_ROOT,true,true, filter);
		for(int i=0;i<list.length;i++){
			// The assigned application is compared by full path, ignoring case, and is never
			// moved; a warning is logged if it lies outside the applications directory.
			if (list[i].toLowerCase().equals(currentApplication.toLowerCase()))
			{
				if(!FileUtilities.extractFolderNameFromFullPath(currentApplication).toLowerCase().
						equals(SEGeneralParameters.APPLICATIONS_DIR.toLowerCase()))
				{
					logcat.warn("Current application: " + currentApplication + " should be moved to " + SEGeneralParameters.APPLICATIONS_DIR);
				}
			}else{
				logcat.debug("rebuildAppDirectory:: moving " + list[i]);
				// A failed move is logged at debug level and the loop goes on with the next file.
				if(!FileUtilities.moveToFolder((ProxyHandler)getMBeanServer(), list[i], SEGeneralParameters.APPLICATIONS_DIR, true))
				{
					logcat.debug("rebuildAppDirectory:: failed moving " + list[i]);
				}
			}
		}
	}//rebuildAppDirectory
	

	/**
	 * Deletes every .pkg file under the file-system root except the one whose bare name equals the
	 * current package name, ignoring case.
	 */
	public void cleanPackageFiles()
	{
		String tmp = "";
		try{
			// If the lookup throws, tmp stays "". A null or "" name matches no file, so every .pkg
			// file is deleted.
			tmp = SEUtilities.getCurrentPacakgeName(true);
		}catch(Throwable unexpected){
			logcat.error("Unexpected exception",unexpected);
		}
		// Copied into a final local so the anonymous filter can read it.
		final String currentPacakge = tmp;
		
		FilenameFilter filter= new FilenameFilter()
		{
			public boolean accept(File dir,String name)
			{
				// The filter sees the bare file name, so the current package is kept wherever it
				// sits under the root.
				if(name.equalsIgnoreCase(currentPacakge)) return false;
				if(name.toLowerCase().endsWith(".pkg")){
					return true;	
				}
				return false;
			}
		};
		String [] list = FileUtilities.findFiles((ProxyHandler)getMBeanServer(), SEGeneralParameters.FILE_SYSTEM_ROOT,true,true, filter);
		for(int i=0;i<list.length;i++){
			logcat.debug("cleanPackcage:: deleteing " + list[i]);
			// deleteFile logs its own failures; its result is ignored and the loop continues.
			deleteFile(list[i]);
		}
		
	}//cleanPackageFiles
	
	
	public void rebootSE(int delaySeconds)
	{
		SEUtilities.rebootSE(delaySeconds);
	}
	
	
	//-----------------------------------
	
	
	public  Vector getFirmwarePackageFilesInformation() 
	throws MBeanException, ReflectionException,
	MalformedObjectNameException, InstanceNotFoundException, IOException {
		return SEUtilities.getPackagesData(true);
	}
	//--------------------------------------------------
	
	public void flushToDefaults() throws WrapperException {

		// Resets the box through BoxApi. A WrapperException propagates before the user-log entry,
		// so the entry is written only on success.
		BoxApi api = new BoxApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
		api.flashToDefault();
		UserLog.info(UserLogMessages.getCategory(), 
				UserLogMessages.get("SEAbstractionMBean.defaults")); 
	}

	
	public Object invoke(String operationName, Object[] params,
			String[] signature) throws MBeanException, ReflectionException {
		
		// preInvoke runs before any dispatch, including calls that end in super.invoke.
		preInvoke(operationName, params, signature);
		try {
			logcat.debug("OPERATION " + operationName + " CALLED");
			
			// Each branch needs both the name and the exact argument count to match. A known name
			// with another count falls through to the later checks and finally to super.invoke.
			if (operationName.equals("runGlobalHandler") && params.length == 5) 
			{
				logcat.debug("Going to run runGlobalHandler");
				return (Object) runGlobalHandler(
						((Long)params[0]).longValue(),
						((Boolean)params[1]).booleanValue(),
						((Integer)params[2]).intValue(),
						(String[])params[3],
						((Long)params[4]).longValue());
				
			}else if (operationName.equals("directLinkRecurringGetLookupKeys") && params.length == 2){
				return (Object)directLinkRecurringGetLookupKeys((String)params[0], ((Long)params[1]).longValue());
				
			}else if (operationName.equals("directLinkGetTuneableData") && params.length == 1) {
				return (Object)directLinkGetTuneableData((String)params[0]);

			}else if(operationName.equals("directLinkRecurringGetTuneableValuesCompressed") && params.length == 2){
				return (Object)directLinkRecurringGetTuneableValuesCompressed((String)params[0], ((Long)params[1]).longValue());
			
			}else if (operationName.equals("directLinkOverwriteManyLookupValues") && params.length == 3) {
				 directLinkOverwriteManyLookupValues((String)params[0], (String[])params[1], (String[])params[2]);
				 return null;
			
			}else if (operationName.equals("directLinkRemoveManyLookupValues") && params.length == 2) {
				directLinkRemoveManyLookupValues((String)params[0], (String[])params[1]) ;
				return null;

			}else if (operationName.equals("directLinkSetTuneables") && params.length == 2){
				directLinkSetTuneables((String[])params[0], (String[])params[1]);
				return null;
										
			}else if (operationName.equals("directLinkGetTuneables") && params.length == 1){
				return (Object) directLinkGetTuneables((String[])params[0]);
				
			}else if (operationName.equals("directLinkSmartLogin") && params.length == 12){
				return (Object) directLinkSmartLogin(
						(String)params[0],
						(String[])params[1],
						(String[])params[2],
						(String[])params[3],
						(String[])params[4],
						((Integer)params[5]).intValue(),
						(long[])params[6],
						(long[])params[7],
						(int[])params[8],
						((Boolean)params[9]).booleanValue(),
						((Boolean)params[10]).booleanValue(),
						((Boolean)params[11]).booleanValue()
				);
				
			}else if (operationName.equals("directLinkSmartLogout") && params.length == 6){
				directLinkSmartLogout(
						(String)params[0],
						(Boolean)params[1],
						(long[])params[2],
						(long[])params[3],
						(int[])params[4],
						(Boolean)params[5]
				);
				return null;
			}else if (operationName.equals("printInformation") && params.length == 3 &&
					params[0] instanceof PrintWriter && params[1] instanceof Boolean && params[2] instanceof File){
				printInformation((PrintWriter)params[0], ((Boolean)params[1]).booleanValue(), (File)params[2]);
				return null;
			}else if(operationName.equals("directLinkRunPartyHandler") && params.length == 4) {
				return (Object) directLinkRunPartyHandler((Long) params[0], (String) params[1], (String[]) params[2], ((Long)params[3]).longValue());
			}

			
		}catch(ClassCastException ce){
			logcat.error("invoke:: caught reflection exception ", ce);
			throw new ReflectionException(ce);
		}catch(Exception e){
			throw new MBeanException(e);
			
		}
		//---------------------
		if(operationName.equals("flushToDefaults") && params.length == 0) {
			try {
				flushToDefaults();
			}
			catch(WrapperException e) {
				// If the wrapped cause is an Exception, it becomes the MBeanException's cause
				// directly; an Error cause makes the WrapperException itself the cause.
				if ( e.getWrappedThrowable() instanceof Exception )
				{
					throw new MBeanException( (Exception)e.getWrappedThrowable(), 
							e.getWrappedThrowable().toString( ) );
				}
				else
					throw new MBeanException( e, e.toString( ) );
			}
			return null;
		}

		//--------------------
		return super.invoke(operationName, params, signature);
	}//invoke
	
	
	public byte[] getPartyState(String partyName) throws MBeanException, ReflectionException, InstanceNotFoundException {
		return SEUtilities.getPartyState(partyName);
	}

	
	public void setDNSArray (String [] dnsArray) throws MBeanException, ReflectionException,InstanceNotFoundException, MalformedObjectNameException {
		SEUtilities.setDNSServersArray(dnsArray);
	}
	
	
	public void setFormatterDestinationsList(Vector destinationsList, Boolean force) throws MBeanException, ReflectionException,InstanceNotFoundException, MalformedObjectNameException {
		SEUtilities.setSEFromatterData(destinationsList, force);
	}

	
	public NameValuePair [] getAllPartyViewablesValues (String partyName) throws MBeanException, ReflectionException,InstanceNotFoundException{
		return SEUtilities.getAllPartyViewablesValues(partyName);
	} //getAllPartyViewablesValues
	
	
	public Vector  getFromatterDestinationsList()  throws MBeanException, ReflectionException,InstanceNotFoundException, MalformedObjectNameException {
		return SEUtilities.getSEFromatterDestinationsList();
	}

	
	public Arguments  getActiveFormatterDestination()  throws MBeanException, ReflectionException,InstanceNotFoundException, MalformedObjectNameException {
		return SEUtilities.getActiveFormatterDestination();
	}

	
	public Vector getCommunityStrings()  throws MBeanException, ReflectionException,InstanceNotFoundException {
		return SEUtilities.getCommunityStringsList();
	}

	
	public void setCommunityStrings(Vector communityStrings)  throws MBeanException, ReflectionException,InstanceNotFoundException {
		 SEUtilities.setCommunityStringsList(communityStrings);
	}

	public Vector getTrapsDestinations() throws MBeanException, ReflectionException,InstanceNotFoundException {
		return SEUtilities.getTrapsDestinationList();
	}
	
	public void setTrapsDestinations (Vector destinations) throws MBeanException, ReflectionException,InstanceNotFoundException {
		SEUtilities.setTrapsDestinations(destinations);
	}

	
	public Boolean getTrapsStatus() throws MBeanException, ReflectionException,InstanceNotFoundException {
		// Maps the boolean from SEUtilities to the shared Boolean constants.
		return (SEUtilities.getTrapsStatus()?Boolean.TRUE:Boolean.FALSE);
	}
	
	
	public void setTrapsStatus(Boolean flag) throws MBeanException, ReflectionException,InstanceNotFoundException {
		SEUtilities.enableTraps (flag);
	}
	
	
	/**
	 * SLI functionality
	 */
	
	 public synchronized void swapSLI(String fullNewSliPath, boolean stopOnError)  throws Exception{
			
		 // The file must exist before the application check, otherwise an Exception naming its
		 // absolute path is thrown. The method is synchronized, so two upgrades never run at once
		 // on this instance.
		 File f = new File(fullNewSliPath);
		 if(!f.exists()) throw new Exception("File " + f.getAbsolutePath() + " doesn't exist, can't perform SLI upgrade");
		SEApiImpl seApi = new SEApiImpl(new ProxyHandlerApiDispatcher(getMBeanServer()));
		// A null or empty assigned application means there is nothing to replace, and an Exception
		// is thrown.
		if(seApi.getAssignedApplication()==null||seApi.getAssignedApplication().equals("")){
			throw new Exception("No assigned application to upgrade");
		}else{
			// SLIUpdater does the upgrade; stopOnError is passed through unchanged. Any exception
			// it throws propagates and skips the debug line below.
			SLIUpdater updater = new SLIUpdater ((ProxyHandler)getMBeanServer(),fullNewSliPath);
			updater.performSLIUpgrade(stopOnError);
		
		}
		logcat.debug("I'm after SLI upgrade No Exception was thrown");		
    } //swapSLI
	 
	 public void backupSLIRelatedData(String applicationFilename,String partyFilename, boolean relativePaths)  throws Exception{
		 		 
		 logcat.debug("backupSLIRelatedData start: appfile=" + applicationFilename +
				 ", partyfile=" + partyFilename);
		 
		 // Built without an SLI path, since backup only needs the server. Both file names and the
		 // relativePaths flag are passed unchanged.
		 SLIUpdater updater = new SLIUpdater ((ProxyHandler)getMBeanServer());
		 updater.backupSLIRelatedData(applicationFilename,partyFilename,relativePaths);
		 
		 logcat.debug("backupSLIRelatedData done");
	 }//backupSLIRelatedData
	 
	 
	 public void restoreSLIRelatedData(String applicationFilename,String partyFilename, boolean relativePaths)  throws Exception{
		 
		 logcat.debug("restoreSLIRelatedData start: appfile=" + applicationFilename +
				 ", partyfile=" + partyFilename);
		 
		 // Counterpart of backupSLIRelatedData, taking the same three arguments.
		 SLIUpdater updater = new SLIUpdater ((ProxyHandler)getMBeanServer());
		 updater.restoreSLIRelatedData(applicationFilename,partyFilename,relativePaths);
		 
		 logcat.debug("restoreSLIRelatedData done");
	 }//restoreSLIRelatedData
	 
	 
	 public String getSliApplicationsDir(){
		 return SEGeneralParameters.APPLICATIONS_DIR;
	 }
	 
	 public void assignApplicationFromApplicationsDir(String application) throws Exception{
		 // The name is resolved and checked against the applications directory before assignment.
		 String applicationPath = getApplicationPathInApplicationsDir(application);
		 SEApiImpl seApi = new SEApiImpl(new ProxyHandlerApiDispatcher(getMBeanServer()));
		 seApi.assignApplication(applicationPath);
	 }
	 
	 public void deleteApplicationFromApplicationsDir(String application)throws Exception{
		 // The same directory check as in assignment applies before the file is deleted.
		 String applicationPath = getApplicationPathInApplicationsDir(application);
		 SEApiImpl seApi = new SEApiImpl(new ProxyHandlerApiDispatcher(getMBeanServer()));
		 seApi.deleteFile(applicationPath);
	 }
	 
	 /**
	  * Builds the path by appending the name to the applications directory, and rejects any name
	  * whose canonical form lies outside it. The raw, not canonical, path is returned.
	  */
	 private String getApplicationPathInApplicationsDir(String application) throws IOException {
		 String dir = getSliApplicationsDir();
		 // Joined without a separator, so the directory constant must end with one for the name to
		 // land inside it.
		 String path = dir + application;
		 String basePath = new File(dir).getCanonicalPath();
		 String targetPath = new File(path).getCanonicalPath();
		 // Adding the separator stops a sibling directory with the same leading text from passing
		 // the startsWith test.
		 String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		 // Example: "../x.sli" canonicalizes above the directory and throws
		 // IllegalArgumentException, while "a.sli" passes and the joined path is returned.
		 if (application == null || !targetPath.startsWith(prefix)) {
			 throw new IllegalArgumentException("SLI file must reside in application directory: " + application);
		 }
		 return path;
	 }
	 
	 public void deleteAllApplicationsFromApplicationsDir(){
		 File f = new File(SEGeneralParameters.APPLICATIONS_DIR);
		 // Lists bare entry names of the applications directory, which are then prefixed with the
		 // directory constant for deletion.
		 String[] files = f.list();
		 SEApiImpl seApi = new SEApiImpl(new ProxyHandlerApiDispatcher(getMBeanServer()));
		 for(int i=0; i<files.length; i++){
			 // Each deletion has its own try, so one failure is logged as a warning and the rest
			 // still run.
			 try{
				 seApi.deleteFile(SEGeneralParameters.APPLICATIONS_DIR + files[i]);
			 }catch(Exception e){
				 logcat.warn("Failed deleting: " + files[i], e);
			 }
		 }
	 }
	 
	 
	 public Vector getApplicationsData() throws MBeanException, ReflectionException,InstanceNotFoundException,IOException, MalformedObjectNameException{
		 return SEUtilities.getSEApplicationsData();
	 }
	 
	 public Arguments getAssignedApplicationData() throws Exception {
		return SEUtilities.getAssignedApplicationData();
	}
	 
	 /**
	  * @return Vector with the names of the changed tuneables
	  * @throws Exception
	  */
	 public Vector getChangedTuneablesNames(boolean party, String partyName)throws Exception{
		 return SEUtilities.getChangedTuneablesNames(party,partyName);
	 }
	 
	 
	 public NameValuePair getSingleTunable(boolean party, String partyName, String tunableName) throws Exception{
		 return SEUtilities.getSingleTuneables(party,partyName, tunableName);
	 }
	 
	 public Vector getFragmentedLookupTable (String lookupName, int beginIndex, int numOfEntries) throws Exception {
		 return SEUtilities.getFragmentedLookupEntries(lookupName, beginIndex, numOfEntries);
	 }
	 
	 public void setSequencialSparseArrayEntries (String tunableName, SparseArrayEntry [] sparseArrayEntries) throws Exception {
		 SEUtilities.setSequencialSparseArrayEntries(tunableName, sparseArrayEntries);
	 }
	
	 
	 /**
	  * For each listed key, the value is read as a relative file name and replaced in args with
	  * its absolute form; then the functionality operation runs. A null key list leaves args
	  * unchanged.
	  */
	 public Arguments invokeFunctionalityAndFixFilenames(
			 String operation,
			 Arguments args,
			 String[] relativeFilenameKeys)
	 throws InstanceNotFoundException, ReflectionException, MBeanException
	 {
		 if ( relativeFilenameKeys != null )
			 for ( int i = 0;  i < relativeFilenameKeys.length;  ++i )
			 {
				 String key = relativeFilenameKeys[ i ];
				 // Changes the caller's Arguments object in place, so the caller sees the absolute
				 // names afterwards.
				 args.putArgument(
						 key,
						 FileName.createRelative(
								 args.getAsString( key ) ).getAbsolute( ) );
			 }
		 return invokeFunctionality( operation, args );
	 } //invokeFunctionalityAndFixFilenames
	 

	//---------------------------------------------------------------------------------------
	public Object getAttribute (String attribute_name)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException
	{
		// Handles three attribute names here and passes all others to the base class.
		preGetAttribute( attribute_name );
		
		if (attribute_name.equals("applicativeFFPartitions")){
			// Answered from the partition manager, which postAllRegister must have created.
			return (Object) partitionManager.getAllPartitionsInfo();
			
		}else if (attribute_name.equals(WATCHDOG_TIMEOUT)) {
			// Boxes the watchdog's current timeout; it needs startMBean to have created the
			// watchdog.
			return new Long(watchdog.getTimeout());

		}else if (attribute_name.equals(
				ATTRIBUTE_NAME_USED_FILE_DESCRIPTORS)) {
			// If reading the descriptor count throws, the stack trace is printed and the name
			// falls through to super.getAttribute.
			try {
				return SEUtilities.getUsedFileDescriptors();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		return super.getAttribute(attribute_name);
		
	}//getAttribute



	public void setAttribute(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		
		// preSetAttribute runs before either branch.
		preSetAttribute( attribute );
		
		String name = attribute.getName();
		// Prefix match, so both watchdogTimeout and watchdogTimeoutCLI are handled here and never
		// reach the base class.
		if ( name.startsWith( WATCHDOG_TIMEOUT ) )
		{
			if ( attribute.getValue() instanceof Long )
			{
				long timeout = ((Long) attribute.getValue()).longValue();
				// Only the CLI attribute enforces the minimum. With the default minimum of 300, a
				// CLI value of 120 is rejected, while 120 set through watchdogTimeout is accepted.
				if (name.equals("watchdogTimeoutCLI")) {
					if (timeout < MIN_WATCHDOG_TIMEOUT) {
						throw new InvalidAttributeValueException("watchdog timeout must be greater or equal to " + MIN_WATCHDOG_TIMEOUT);
					}
				}
				watchdog.setTimeout(timeout);
			} else {
				// Any value that is not a Long, including null, is rejected.
				throw new InvalidAttributeValueException( "Expecting long value" );
			}
			return;
		}

		super.setAttribute(attribute);
	} //setAttribute

	
	protected void buildDynamicMBeanInfo()
	{
		// watchdogTimeoutCLI is declared write-only, so only the CLI path sets it and reads go
		// through watchdogTimeout.
		mBeanAttributes = new MBeanAttributeInfo[]
		{
			new MBeanAttributeInfo(
					"applicativeFFPartitions",
					String[].class.getName(),
					"Flow Filter Applicative Paritions",
					true, //readable
					false, //writable
					false ),
			new MBeanAttributeInfo(
					WATCHDOG_TIMEOUT,
					Long.TYPE.getName(),
					"interval of the agent's watchdog handling time",
					true, //readable
					true, //writable
					false ),
			new MBeanAttributeInfo(
					"watchdogTimeoutCLI",
					Long.TYPE.getName(),
					"interval of the agent's watchdog handling time",
					false, //readable
					true, //writable
					false ),
			new MBeanAttributeInfo(
					ATTRIBUTE_NAME_USED_FILE_DESCRIPTORS,
					Long.TYPE.getName(),
					"number of used file descriptors",
					true, //readable
					false, //writable
					false )
		};

		// operations
		mBeanOperations = new MBeanOperationInfo[]
		{
			new MBeanOperationInfo(
					"sendSnmpTrap",
					"send a special SNMP trap",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "argTrapType", String.class.getName(), "type of the SNMP trap" ),
						new MBeanParameterInfo( "argDescription", String.class.getName(), "a description related to this trap" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"runGlobalHandler",
					"Run global handler",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "handlerIndex", "long", "" ),
						new MBeanParameterInfo( "percentEncode", "boolean", "" ),
						new MBeanParameterInfo( "cpu", "int", "" ),
						new MBeanParameterInfo( "inParams", "java.lang.String[]", "" ),
						new MBeanParameterInfo( "outParamsNum", "long", "" ) },
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo( "iAmDead",
					"signal the native that the agent had encountered a fatal error",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "msg", String.class.getName( ), "Reason for the I Am Dead event" ) },
					"void", MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo( "removeWatchdogSheep",
					"remove a previously added watchdog sheep",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "sheep", WatchdogSheep.class.getName( ), "Sheep implementation" ) },
					"boolean", MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo( "addWatchdogSheep",
					"add a watchdog sheep to the system",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "sheep", WatchdogSheep.class.getName( ), "Sheep implementation" ) },
					"boolean", MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo( "seInitAgentResult",
					"set a result of the init process of a previously registered 'init agent'",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "agent", Object.class.getName( ), "handle for this agent" ),
						new MBeanParameterInfo( "result", Integer.class.getName( ),
								"use one of the results SE_INIT_SUCCESS/SE_INIT_WARN/SE_INIT_FATAL" ),
						new MBeanParameterInfo( "errorMsg", String.class.getName( ), "reason of the unsuccessful init event" ) },
					"boolean", MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"addSeInitAgent",
					"register an 'init agent' that the system waits for it's result before the end of initialization event",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "agent", Object.class.getName( ), "handle for this agent" ) },
					"boolean", MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getFirmwarePackageFilesInformation",
					"Returns firmware packages file information",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"setToDefaultFlowFilterPartitions",
					"Sets flow filter partitions to factory state",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getOccupiedRulesOfFlowFilterPartitions",
					"Returns indices of flow filter lines which velue is different from default.",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "partitionNames", "java.lang.String[]", "Partitions names" ) },
					"java.lang.Object[]",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"deleteAllApplicationsFromApplicationsDir",
					"Clears applications directory",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"deleteApplicationFromApplicationsDir",
					"Deletes SLI application by it\'s file name. SLI file must reside in application directory",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "sliName", String.class.getName( ), "SLI file name" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"assignApplicationFromApplicationsDir",
					"Assgins SLI application by it\'s file name. SLI file must reside in application directory",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "sliName", String.class.getName( ), "SLI file name" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getSliApplicationsDir",
					"Returns the directory for SLI repository",
					null,
					String.class.getName( ),
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"swapSLI",
					"Swaps running SLI file with new SLI file",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "newSliFullPath", String.class.getName( ), "New SLI" ),
						new MBeanParameterInfo( "stopOnError", "boolean", " " ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"setDNSArray",
					"Sets SCE DNS servers  array",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "dnsArray", "java.lang.String[]", "DNS array" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getAssignedApplicationData",
					"Get assigned SLI application data ",
					null,
					Arguments.class.getName( ),
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					SEAbstractionMBean.GET_APPLICATIONS_DATA,
					"Get the SCE SLI applications data ",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo( "setFormatterDestinationsList", "Sets RDR formatter destinations table ",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "destinationsList", "java.util.Vector", "" ),
						new MBeanParameterInfo( "forceReconnect", "java.lang.Boolean", "A flag for forcing reconnection of formatter" ) },
					"void", MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getActiveFormatterDestination",
					"Get the active formetter destination (active DC)",
					null,
					Arguments.class.getName( ),
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo( "getFromatterDestinationsList", "Get the SCE Formatter destinations list ",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"setTrapsDestinations",
					"Sets SNMP traps destinations table",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "trapDestinations", "java.util.Vector", "Vector of traps destinations Arguments" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getTrapsDestinations",
					"Returns a Vector of Arguments each Argument object has one trap destination parameters",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getCommunityStrings",
					"Returns a Vector of Arguments each Argument object has one community string  parameters",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"setCommunityStrings",
					"Returns a Vector of Arguments each Argument object has one community string  parameters",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "communityStrings", "java.util.Vector", "Vector of communityStrings Arguments" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getTrapsStatus",
					"Returns  True if any trap is being sent out side else returns false",
					null,
					"Boolean",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"setTrapsStatus",
					"Set SNMP traps to be disabled/enabled",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "status", "java.lang.Boolean", "New traps status (enabled/disabled)" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getCurrentXMLSection",
					"Get the xml section of the current application assigned",
					null,
					"byte[]",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"rebuildAppDirectory",
					"Moves all sli files to the applications directory",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"cleanPackageFiles",
					"Cleans all package files from box except the current control image (if exists).",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getChangedTuneables",
					"Get a vector of name value pairs of changed tuneables",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getRucCounters",
					"Get a vector ruc counters (counters from the se command)",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"saveAllConfigurationData",
					"Saves all configuration data for after reboot",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"saveGeneralConfigurationData",
					"Saves general configuration data for after reboot",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"saveGeneralConfigurationDataLowerPriority",
					"Saves general configuration data for after reboot" +
					" it does this in the lowest Java priority",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"saveApplicationConfigurationData",
					"Saves application configuration data for after reboot",
					null,
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getAllNonDefaultFlowFilterLines",
					"Get a vector of all flow filter lines that are not default",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getFlowFilterLines",
					"Get a vector of flow filter lines from a certain range",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "minRange", "int", "The lower range bound" ),
						new MBeanParameterInfo( "maxRange", "int", "The upper range bound" ) },
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"setFlowFilterLines",
					"Set a vector of flow filter lines to the flow filter",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "lines", "java.util.Vector", "A vector of flow filter lines" ) },
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getAllPartyNames",
					"Get a vector of Strings current party names",
					null,
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getChangedPartyTuneables",
					"Get a vector of name value pairs of changed party tuneables",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "partyName", "java.lang.String", "The name of party" ) },
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getAllLookupEntries",
					"Get a vector of name value pairs of lookup entries of a specific lookup",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "lookupName", "java.lang.String", "The name of the lookup table" ) },
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getFragmentedLookupTable",
					" ",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "lookupName", "java.lang.String", "The name of the lookup table" ),
						new MBeanParameterInfo( "beginIndex", "int", "Begin entry index" ),
						new MBeanParameterInfo( "numOfEntries", "int", "Num of entries to get" ) },
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getSingleTunable",
					" ",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "isParty", "boolean", " " ),
						new MBeanParameterInfo( "partyName", "java.lang.String", " " ),
						new MBeanParameterInfo( "tunableName", "java.lang.String", " " ) },
					NameValuePair.class.getName(),
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getChangedTuneablesNames",
					" ",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "isParty", "boolean", " " ),
						new MBeanParameterInfo( "partyName", "java.lang.String", " " ) },
					"java.util.Vector",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"setSequencialSparseArrayEntries",
					"Sets array tunables with SparseArrayEntries ",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "name", "java.lang.String", "The name of the tunable" ),
						new MBeanParameterInfo( "sparseArrayEntries", "com.lorsaza.management.common.SparseArrayEntry[]", "Array of SparseArrayEntry" ) },
					"void",
					MBeanOperationInfo.ACTION ),
			new MBeanOperationInfo(
					"getPartyIpMappings",
					"Gets all the ip mappings for a given party",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "name", "java.lang.String", "The name of the party" ) },
					"java.util.Vector",
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"getPartyMappings",
					"Gets all mappings for a given party",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "name", "java.lang.String", "The name of the party" ) },
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"extractPackageFile",
					"Extracts a pacakge file in the SCE",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "filename", "java.lang.String", "The name of the package file" ),
						new MBeanParameterInfo( "outputDirectory", "java.lang.String", "The name of the the output directory" ) },
					"void",
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"installUmPackage",
					"installs a package file assumed to contain an update for the um agent",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "filename", "java.lang.String", "The name of the package file" ) },
					"void",
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"setGigabitBandwidth",
					"Sets the total bandwidth of the gigabit port",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "port", "int", "Must be 1 or 2" ),
						new MBeanParameterInfo( "bandwidth", "int", "If negative then default is used" ),
						new MBeanParameterInfo( "burstSize", "int", "If negative then default is used" ) },
					"void",
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"setGigabitQueueBandwidth",
					"Sets the total bandwidth of the gigabit port",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "port", "int", "Must be 1 or 2" ),
						new MBeanParameterInfo( "queue", "int", "Must be a legal queue number" ),
						new MBeanParameterInfo( "bandwidth", "int", "If negative then default is used" ),
						new MBeanParameterInfo( "burstSize", "int", "If negative then default is used" ) },
					"void",
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"installFirmwarePackage",
					"installs a pacakge file assumed to contain new firmware",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo( "filename", "java.lang.String", "The name of the package file" ),
						new MBeanParameterInfo( "reboot", "boolean", "If true the SCE will reboot after the installation" ) },
					"void",
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					REBOOT_SE, 
					"reboot SCE",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("delaySeconds",
								"int",
								"seconds to wait before rebooting"
						)
					}, 
					"void",
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"createSEFTPFileCopier", 
					"creates a new FileCopier object",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("clientDefaultPath",
								"java.lang.String",
								"A path on the client machine to be used as default path"
						),
						new MBeanParameterInfo("serverDefaultPath",
								"java.lang.String",
								"A path on the local (server) machine to be used as default path"
						)
					}, 
					com.lorsaza.management.se.SEFTPFileCopier.class.getName(),
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"createAbsoluteSEFTPFileCopier", 
					"creates a new FileCopier object",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("clientDefaultPath",
								"java.lang.String",
								"A path on the client machine to be used as default path"
						),
						new MBeanParameterInfo("serverDefaultPath",
								"java.lang.String",
								"A path on the local (server) machine to be used as default path"
						)
					}, 
					com.lorsaza.management.se.SEFTPFileCopier.class.getName(),
					MBeanOperationInfo.ACTION
					),
			// flow filter partitions operations: 
			new MBeanOperationInfo(
					"getFlowFilterPartitionInfo", 
					"get Flow Filter Partition Info",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("names", "java.lang.String[]", "names")
					}, 
					Object.class.getName(), MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"addFlowFilterPartitions", 
					"adds new partitions to the partition manager",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("names", "java.lang.String[]", "the names of the new partitions"),
						new MBeanParameterInfo("sizes", "int[]", "an array of partition sizes")
					}, 
					Object.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"addFlowFilterPartitions", 
					"adds new partitions to the partition manager",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("names", "java.lang.String[]", "the names of the new partitions"),
						new MBeanParameterInfo("min", "int[]", " the min range values (the numbers of the first flow filter rules included in this partition)"),
						new MBeanParameterInfo("max", "int[]", " the max range values (the numbers of the last flow filter rules included in this partition)")
					}, 
					Object.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"getFreeDiskSpace", 
					"retreived the free disk space based on the native FFS_GetDiskStats function",
					null, 
					Object.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"clearFlowFilterPartitions", 
					"clears all the partitions",
					null, 
					"void",
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"clearRulesOfFlowFilterPartitions", 
					"clears all the rules in the given partitions",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("names", "java.lang.String[]", "the names of the new partitions null for all the partitions")
					}, 
					"void",
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"getAllPartyViewablesValues", 
					"get All Party Viewables Values",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("partyName", String.class.getName(), "party Name")
					}, 
					NameValuePair.class.getName()+"[]",
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"getPartyState", 
					"get Party State",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("partyName", String.class.getName(), "party Name")
					}, 
					"byte[]",
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"invokeFunctionalityAndFixFilenames", 
					"invoke Functionality Method after fixing relative file names",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("operation", String.class.getName(), "Functionality MBean operation"),
						new MBeanParameterInfo("arguments", Arguments.class.getName(), "Arguments hash (keys->values)"),
						new MBeanParameterInfo("relativeFilenameKeys", "java.lang.String[]", "Relative file name keys to b fixed")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"directLinkSmartLogin", 
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("partyName", String.class.getName(), ""),
						new MBeanParameterInfo("variableNames", "java.lang.String[]", ""),
						new MBeanParameterInfo("variableValues", "java.lang.String[]", ""),
						new MBeanParameterInfo("meterNames", "java.lang.String[]", ""),
						new MBeanParameterInfo("meterValues", "java.lang.String[]", ""),
						new MBeanParameterInfo("wantedCpu", Integer.TYPE.getName(), ""),
						new MBeanParameterInfo("ips", "long[]", ""),
						new MBeanParameterInfo("masks", "long[]", ""),
						new MBeanParameterInfo("vlans", "int[]", ""),
						new MBeanParameterInfo("createIfNotExist", Boolean.TYPE.getName(), ""),
						new MBeanParameterInfo("createStaticIfNotExist", Boolean.TYPE.getName(), ""),
						new MBeanParameterInfo("saveDB", Boolean.TYPE.getName(), "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"directLinkSmartLogin", 
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("partyName", String.class.getName(), ""),
						new MBeanParameterInfo("variableNames", "java.lang.String[]", ""),
						new MBeanParameterInfo("variableValues", "java.lang.String[]", ""),
						new MBeanParameterInfo("meterNames", "java.lang.String[]", ""),
						new MBeanParameterInfo("meterValues", "java.lang.String[]", ""),
						new MBeanParameterInfo("wantedCpu", Integer.TYPE.getName(), ""),
						new MBeanParameterInfo("ips", "long[]", ""),
						new MBeanParameterInfo("masks", "long[]", ""),
						new MBeanParameterInfo("vpns", "java.lang.String[]", ""),
						new MBeanParameterInfo("createIfNotExist", Boolean.TYPE.getName(), ""),
						new MBeanParameterInfo("createStaticIfNotExist", Boolean.TYPE.getName(), ""),
						new MBeanParameterInfo("saveDB", Boolean.TYPE.getName(), ""),
						new MBeanParameterInfo("vsaCodeArray", "long[]", ""),
						new MBeanParameterInfo("vsaVendorIdArray", "long[]", ""),
						new MBeanParameterInfo("vsaFlagsArray", "byte[]", ""),
						new MBeanParameterInfo("vsaDataTypeArray", "byte[]", ""),
						new MBeanParameterInfo("vsaDataArray", "java.lang.String[]", "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"directLinkSmartLogout", 
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("partyName", String.class.getName(), ""),
						new MBeanParameterInfo("removeParty", Boolean.TYPE.getName(), ""),
						new MBeanParameterInfo("ips", "long[]", ""),
						new MBeanParameterInfo("masks", "long[]", ""),
						new MBeanParameterInfo("vlans", "int[]", ""),
						new MBeanParameterInfo("saveDB", Boolean.TYPE.getName(), "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkGetFirstLookupKey", 
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("name", String.class.getName(), "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkGetTuneableData", 
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("name", String.class.getName(), "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkGetNextLookupBulk", 
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("lut name", String.class.getName(), ""),
						new MBeanParameterInfo("key in", String.class.getName(), ""),
						new MBeanParameterInfo("bulk size", Long.TYPE.getName(), "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkGetTunableValuesCompressed", 
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("index", Long.TYPE.getName(), ""),
						new MBeanParameterInfo("elementIndex", Long.TYPE.getName(), ""),
						new MBeanParameterInfo("bulk size", Long.TYPE.getName(), "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),

			// Recurring Directlink functions:
			new MBeanOperationInfo(
					"directLinkRecurringGetLookupKeys",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("name", String.class.getName(), ""),
						new MBeanParameterInfo("bulk size", Long.TYPE.getName(), ""),
					}, 
					RecurringResult.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkRecurringGetTuneableValuesCompressed",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("name", String.class.getName(), ""),
						new MBeanParameterInfo("bulk size", Long.TYPE.getName(), ""),
					}, 
					RecurringResult.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkSetTuneableValuesCompressed",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("name", String.class.getName(), ""),
						new MBeanParameterInfo("element index", Long.TYPE.getName(), ""),
						new MBeanParameterInfo("values", "java.lang.String[]", ""),
						new MBeanParameterInfo("repeat counts", "long[]", "")
					}, 
					null,
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkSetTuneableValuesCompressed",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("index", Long.TYPE.getName(), ""),
						new MBeanParameterInfo("element index", Long.TYPE.getName(), ""),
						new MBeanParameterInfo("values", "java.lang.String[]", ""),
						new MBeanParameterInfo("repeat counts", "long[]", "")
					}, 
					null,
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkOverwriteManyLookupValues",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("lutName", String.class.getName(), ""),
						new MBeanParameterInfo("keys", "java.lang.String[]", ""),
						new MBeanParameterInfo("values", "java.lang.String[]", "")
					}, 
					null,
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"directLinkRemoveManyLookupValues",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("lutName", String.class.getName(), ""),
						new MBeanParameterInfo("keys", "java.lang.String[]", "")
					}, 
					null,
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"directLinkSetTuneables",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("names", "java.lang.String[]", ""),
						new MBeanParameterInfo("values", "java.lang.String[]", "")
					}, 
					null,
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"directLinkGetTuneables",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("names", "java.lang.String[]", "")
					}, 
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"directLinkRunPartyHandler",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("handlerIndex", Long.TYPE.getName(), ""),
						new MBeanParameterInfo("partyName", String.class.getName(), ""),
						new MBeanParameterInfo("inParams", "java.lang.String[]", ""),
						new MBeanParameterInfo("outParamsNum", Long.TYPE.getName(), "")
					},
					Arguments.class.getName(),
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"resetRecurringRetrieveOperations",
					"",
					null,
					"void",
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"clearRecurringRetrieveOperationsStates",
					"",
					null,
					"void",
					MBeanOperationInfo.ACTION),

			new MBeanOperationInfo(
					"getRecurringOperationsStatistics",
					"",
					null,
					String.class.getName(),
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo (
					"backupSLIRelatedData",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("applicationFilename", String.class.getName(), "Filename for global tuneables"),
						new MBeanParameterInfo("partyFilename", String.class.getName(), "Filename for party tuneables"),
						new MBeanParameterInfo("relativePaths", Boolean.TYPE.getName(), "Indicates whether the paths are relative or not")  
					},
					null,
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo (
					"restoreSLIRelatedData",
					"",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("applicationFilename", String.class.getName(), "Filename for global tuneables"),
						new MBeanParameterInfo("partyFilename", String.class.getName(), "Filename for party tuneables"),
						new MBeanParameterInfo("relativePaths", Boolean.TYPE.getName(), "Indicates whether the paths are relative or not")  
					},
					null,
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"addVersionString",
					"Add a version string to be shown in show version CLI",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo("key",String.class.getName(), "a unique key to identify the module"),
						new MBeanParameterInfo("value",String.class.getName(), "the version string of the module")
					},
					null,
					MBeanOperationInfo.ACTION
					),
			new MBeanOperationInfo(
					"removeVersionString",
					"Remove a version string from show version CLI",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo("key",String.class.getName(), "a unique key to identify the module")
					},
					null,
					MBeanOperationInfo.ACTION
					) 

		};

		// The base builder is called last, after mBeanAttributes and mBeanOperations have been
		// assigned above.
		super.buildDynamicMBeanInfo( );


	}//buildDynamicMBeanInfo

	/**
	 * Formats values separated by spaces inside braces: {1, 2} gives "{ 1 2 }", an empty array
	 * gives "{ }", and null gives "null". The three helpers below follow the same pattern.
	 */
	protected String longArrayToString(long [] arr){
		if (arr == null) return "null";
		String arrStr = "{ ";
		for (int i = 0 ; i < arr.length ; i++){
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}
	
	protected String intArrayToString(int[] arr) {
		if (arr == null) return "null";
		String arrStr = "{ ";
		for (int i = 0 ; i < arr.length ; i++){
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}
	
	protected String byteArrayToString(byte[] arr) {
		if (arr == null) return "null";
		String arrStr = "{ ";
		for (int i = 0 ; i < arr.length ; i++){
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}
	
	protected String stringArrayToString(String[] arr) {
		if (arr == null) return "null";
		String arrStr = "{ ";
		for (int i = 0 ; i < arr.length ; i++){
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}

	public byte[] getCurrentXMLSection() throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException, IOException
	{
		// Reads the assigned application fresh on every call.
		String applicationAssigned = SEUtilities.getAssignedApplication();
		// With no application assigned there is no XML section, and the failure is wrapped in
		// MBeanException.
		if (applicationAssigned==null || applicationAssigned.equals(""))
		{
			Exception e = new Exception("Cann't get XML section, no application is assigned");
			throw new MBeanException(e);
		}

		return SEUtilities.getTuneableXMLSection(applicationAssigned);
		
	}//getCurrentXMLSection

	public Vector getChangedTuneables()
	throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException{
		// false and "" ask for global tunables rather than a party's.
		return SEUtilities.getChangedTuneables(false, "");
	}//getChangedTuneables
	
	public Vector getAllNonDefaultFlowFilterLines()
	throws ReflectionException, InstanceNotFoundException, MBeanException, FlowFilterParameterFormatException{
		return SEUtilities.getAllNonDefaultFlowFilterLines();
	}//getAllNonDefaultFlowFilterLines
	
	public Vector getFlowFilterLines(int minRange, int maxRange) throws ReflectionException, InstanceNotFoundException, MBeanException, FlowFilterParameterFormatException {
		return SEUtilities.getFlowFilterLines(minRange, maxRange);
	}//getFlowFilterLines
	
	public void setFlowFilterLines(Vector lines) throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		SEUtilities.setFlowFilterLines(lines);
	}//setFlowFilterLines
	
  	public Object getFlowFilterPartitionInfo(String[] names) {
		return partitionManager.getFlowFilterPartitionInfo(names);
	}
	
	
	public Object addFlowFilterPartitions( String[] names, int[] sizes){ 
		// The names are logged before the partition manager runs, so the log line appears even
		// when the add fails.
		String partitionsNames = ArrayUtilities.stringArrayToString(names, STRING_ARR_DELIMITER);
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("SEAbstractionMBean.addPartitions", new String[] {partitionsNames})); 
		return partitionManager.addFlowFilterPartitions(names, sizes); 
	}

	public Object addFlowFilterPartitions( String[] names, int[] min, int[] max){
		String partitionsNames = ArrayUtilities.stringArrayToString(names, STRING_ARR_DELIMITER);
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("SEAbstractionMBean.addPartitions", new String[] {partitionsNames})); 
		// The range form passes first and last rule numbers per partition, where the form above
		// passes sizes.
		return partitionManager.addFlowFilterPartitions(names, min, max); 
	}

	public void clearFlowFilterPartitions() {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("SEAbstractionMBean.clearPartitions")); 
		// The user-log entry is written before the partitions are cleared.
		partitionManager.clearFlowFilterPartitions();
	}

	public void setToDefaultFlowFilterPartitions() {
		// The log entry follows initDefault, so it is skipped if initDefault throws.
		partitionManager.initDefault(); 
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("SEAbstractionMBean.defaultPartitions")); 
	}


	public void clearRulesOfFlowFilterPartitions(String [] names)throws MBeanException, ReflectionException,InstanceNotFoundException, FlowFilterParameterFormatException{
		// The rules are cleared first and logged after; a null name array is logged as "All
		// partitions".
		partitionManager.clearRulesOfFlowFilterPartitions(names);
		String partitionsNames;
		if (names == null) {
			partitionsNames = "All partitions";
		} else {
			partitionsNames = ArrayUtilities.stringArrayToString(names, STRING_ARR_DELIMITER);
		}
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("SEAbstractionMBean.clearRules", new String[] {partitionsNames})); 
	}//clearRulesOfFlowFilterPartitions

	public Object[] getOccupiedRulesOfFlowFilterPartitions(String [] names) throws MBeanException, ReflectionException, InstanceNotFoundException, FlowFilterParameterFormatException
	{
		return partitionManager.getOccupiedRulesOfFlowFilterPartitions(names);
	}//getOccupiedRulesOfFlowFilterPartitions
	
	public Vector getChangedPartyTuneables( String partyName)
	throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException{
		// A null or empty party name returns null without querying.
		if ((partyName==null)||(partyName.length()==0)) return null;
		return SEUtilities.getChangedTuneables(true, partyName);
	}//getChangedPartyTuneables
	
	
	public Vector getAllPartyNames()
	throws ReflectionException, InstanceNotFoundException, MBeanException{
		return SEUtilities.getAllPartyNames();
	}//getAllPartyNames
	
	public Vector getAllLookupEntries( String lookupName)
	throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException{
		return SEUtilities.getAllLookupEntries(lookupName);
	}//getAllLookupEntries
	
	public void saveAllConfigurationData()
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		SEUtilities.saveAllConfigurationData();
	}//saveAllConfigurationData
	
	public void saveGeneralConfigurationData()
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		SEUtilities.saveGeneralConfigurationData();
	}//saveGeneralConfigurationData
	
	
	public void saveGeneralConfigurationDataLowerPriority()
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		// The current priority is saved so it can be restored after the save.
		Thread currentThread = Thread.currentThread( );
		int priority = currentThread.getPriority( );
		try 
		{
			logcat.debug( "setting priority to " + priority );
			// The save runs at the lowest thread priority.
			currentThread.setPriority( Thread.MIN_PRIORITY );
			logcat.debug( "calling saveGeneralConfigurationData" );
			SEUtilities.saveGeneralConfigurationData( );
		}
		finally
		{
			try {
				// Restored in finally so the thread regains its priority even when the save
				// throws; a failed restore is only logged.
				currentThread.setPriority( priority );
			}
			catch ( Exception x ) {
				logcat.warn( "failed to return to previous priority " + priority, x );
			}
		}
	} // saveGeneralConfigurationDataLowerPriority
	
	
	public void saveApplicationConfigurationData()
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		SEUtilities.saveApplicationConfigurationData();
	}//saveApplicationConfigurationData
	
	/**
	 * Static, like the installers and bandwidth setters below; each forwards to the matching
	 * SEUtilities call with its arguments unchanged.
	 */
	public static Vector getPartyIpMappings(String partyName)
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		return SEUtilities.getPartyIpMappings(partyName);
	}
	
	public Arguments getPartyMappings(String partyName)
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		return SEUtilities.getPartyMappings(partyName);
	} //getPartyMappings
	
	public static void extractPackageFile(String filename,String outputDirectory)
	throws ReflectionException, InstanceNotFoundException, MBeanException,IOException
	{
		SEUtilities.extractPackageFile( filename, outputDirectory );
	}
	
	
	public static void installUmPackage(String filename)
	throws ReflectionException, InstanceNotFoundException, MBeanException,IOException
	{
		SEUtilities.installUmPacakge( filename );
	}
	
	public static void installFirmwarePackage(String filename, boolean reboot)
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		SEUtilities.installFirmwarePacakge( filename, reboot );
	}
	
	
	public static Vector getRucCounters()
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		return SEUtilities.getRucCounters();
	}
	
	
	public static void setGigabitBandwidth(int port,int bandwidth,int burstSize)
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		SEUtilities.setGigabitBandwidth( port, bandwidth, burstSize );
	}
	
	public static void setGigabitQueueBandwidth(int port,int queue,int bandwidth,int burstSize)
	throws ReflectionException, InstanceNotFoundException, MBeanException
	{
		SEUtilities.setGigabitQueueBandwidth( port,queue, bandwidth, burstSize );
	}

	/**
	 * Creates a new object of class SEFTPFileCopier 
	 */
	public SEFTPFileCopier createSEFTPFileCopier(String clientDefaultPath, String serverDefaultPath) {
		try {
			// Builds a copier rooted at the file manager root with the integer flag set to 1. Any
			// exception is turned into a RuntimeException carrying its text.
			return new SEFTPFileCopier(FileManagerMBean.getRoot(),
					clientDefaultPath, serverDefaultPath,
					(ProxyHandler)getMBeanServer(), MBeanNames.FILE_MANAGER,
					1, null, null, null, FTP_DEFAULT_PORT );
		} catch (Exception e) {
			// this should not happen!
			throw new RuntimeException("Unexpected error " + e);
		}
	}
	

	/**
	 * Creates a new object of class SEFTPFileCopier 
	 * with default paths without filename mapping
	 */
	public SEFTPFileCopier createAbsoluteSEFTPFileCopier(String clientDefaultPath, String serverDefaultPath) {
		try {
			// Same as createSEFTPFileCopier except that the flag is 0, which the javadoc above
			// ties to copying without filename mapping.
			return new SEFTPFileCopier(FileManagerMBean.getRoot(),
					clientDefaultPath, serverDefaultPath,
					(ProxyHandler)getMBeanServer(), MBeanNames.FILE_MANAGER,
					0, null, null, null, FTP_DEFAULT_PORT );
		} catch (Exception e) {
			// this should not happen!
			throw new RuntimeException("Unexpected error " + e);
		}
	}
	// -------- DirectLink methods



	public Arguments directLinkGetTuneableData(String name) throws NativeMethodStatusFailException {
		// Native outputs: out[0] gets the tunable index and out[1] the total element count;
		// errorData[0] receives the failure detail.
		long[] out = new long[2];
		Object[] errorData = new Object[1];
		boolean success = false;
		
		try {
			// A Throwable from the native call is logged and leaves success false, so the failure
			// branch below handles it.
			success = directLinkMethods.getTuneableData (0L, name, out, errorData);
		} catch (Throwable t) {
			directLinkLogger.error("directLinkGetTuneableData(" + name + ')',t);
		}
		
		if (success) {
			Arguments args = new Arguments( );
			args.putArgument("tunableIndex",new Long( out[ 0 ] ));
			args.putArgument("totalNumElements", new Long( out[ 1 ] ));
			return args;
		} else {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from getTuneableData(0, " + name + ", " + out + ", " + errorData[0] + ')' );
			
			// The native error text becomes the exception message, with the native method named as
			// its source.
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.getTuneableData");
		}

	}

	public Arguments directLinkSmartLogin(
			String partyName, String[] variableNames, String[] variableValues,
			String[] meterNames, String[] meterValues, int wantedCpu, long[] ips,
			long[] masks,
			int[] vlans, 
			boolean createIfNotExist, boolean createStaticIfNotExist, boolean saveDB) throws NativeMethodStatusFailException
	{
		// The int[] form sends no VPN list: vpns is null and the vlans argument is not passed on.
		String vpns[] = null;
		return directLinkSmartLogin(partyName, variableNames, variableValues, meterNames, meterValues,
				wantedCpu, ips,
				masks,
				vpns,
				createIfNotExist, createStaticIfNotExist, saveDB);
	}

	
	public Arguments directLinkSmartLogin(
			String partyName, String[] variableNames, String[] variableValues,
			String[] meterNames, String[] meterValues, int wantedCpu, long[] ips, long[] masks,
			String[] vpns,
			boolean createIfNotExist, boolean createStaticIfNotExist, boolean saveDB) throws NativeMethodStatusFailException
	{
		// Adds null for all five VSA arrays and delegates to the full form.
		return directLinkSmartLogin(partyName, variableNames, variableValues, meterNames, meterValues,
				wantedCpu, ips, masks, vpns,
				createIfNotExist, createStaticIfNotExist, saveDB, null, null, null, null, null);
	}
		
	public Arguments directLinkSmartLogin(
			String partyName, String[] variableNames, String[] variableValues,
			String[] meterNames, String[] meterValues, int wantedCpu, long[] ips, long[] masks,
			String[] vpns,
			boolean createIfNotExist, boolean createStaticIfNotExist, boolean saveDB,
			long[] vsaCodeArray, long[] vsaVendorIdArray,
			byte[] vsaFlagsArray, byte[] vsaDataTypeArray, String[] vsaDataArray) throws NativeMethodStatusFailException
	{
		// Output buffers for the native login: error codes, affected pids and affected value
		// indexes get 1024 slots each, actualSizes[0] receives the used count, and errorData[0]
		// the failure text.
		Object[] errorData = new Object[1];
		long[] actualSizes = new long[1];
		long[] errorCodes = new long[1024];
		long[] pidsAffected = new long[1024];
		long[] valueIndexAffected = new long[1024];
		boolean[] partyWasCreated = new boolean[1];

		Integer smManagerId = null;
		try {
			// The manager id comes from the SMM agent's MANAGER_ID_SM attribute; if the read
			// fails, the call fails before the native code is reached.
			smManagerId = (Integer)getMBeanServer().getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM");
		} catch (Exception ex) {
			throw new NativeMethodStatusFailException(ex.getMessage(), ZERO_INTEGER, ex.getMessage(),"");
		}
		
		// The level check is made once and reused for the long debug message and the failure
		// message.
		final boolean isDebugEnabled = directLinkLogger.isDebugEnabled();
		if (isDebugEnabled) {
			logcat.debug("calling loginWithVpnEsa :"+
					LINE_SEPARATOR +
					" name: " + partyName + 
					" tuneables: " + SEAbstractionMBean.this.stringArrayToString(variableNames) + " " +
					SEAbstractionMBean.this.stringArrayToString(variableValues) +
					" meters: " + SEAbstractionMBean.this.stringArrayToString(meterNames) + " " +
					SEAbstractionMBean.this.stringArrayToString(meterValues) +
					" cpu: " + wantedCpu +
					" ips: " + SEAbstractionMBean.this.longArrayToString(ips) +
					" masks: " + SEAbstractionMBean.this.longArrayToString(masks) + 
					" vpns: " + ArrayUtilities.stringArrayToString(vpns, ",") +
					" create if not exist: " + createIfNotExist +
					" create static: " + createStaticIfNotExist +
					" save db: " + saveDB + 
					" manager: " + smManagerId + " " +
					" vsaCodeArray: " + SEAbstractionMBean.this.longArrayToString(vsaCodeArray) +
					" vsaVendorIdArray: " + SEAbstractionMBean.this.longArrayToString(vsaVendorIdArray) +
					" vsaFlagsArray: " + SEAbstractionMBean.this.byteArrayToString(vsaFlagsArray) +
					" vsaDataType: " + SEAbstractionMBean.this.byteArrayToString(vsaDataTypeArray) +
					" vsaDataArray: " + ArrayUtilities.stringArrayToString(vsaDataArray, ",") );
		}
		
		// The literal false, true, 0L and 0xffffffffL arguments are fixed for every call made
		// through this method.
		boolean success = directLinkMethods.loginWithVpnEsa(
				partyName, variableNames, variableValues, meterNames, meterValues,
				ips, masks, vpns, null,  wantedCpu, false, createIfNotExist, createStaticIfNotExist, saveDB, true, 0L, 0xffffffffL,
				smManagerId,
				vsaCodeArray, vsaVendorIdArray, vsaFlagsArray, vsaDataTypeArray, vsaDataArray,
				errorCodes, pidsAffected, valueIndexAffected, actualSizes, errorData, partyWasCreated);

		// The full 1024-slot arrays are returned; actualSizes tells the caller how many entries
		// are meaningful.
		if (success) {
			Arguments args = new Arguments();
			args.putArgument("errorCodes", errorCodes);
			args.putArgument("pidsAffected", pidsAffected);
			args.putArgument("valueIndexAffected", valueIndexAffected);
			args.putArgument("actualSizes", new Long(actualSizes[0]));
			return args;
		} else {
			if (isDebugEnabled)
				directLinkLogger.debug("got error from loginWithVpnEsa(" + partyName + "..., " + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.loginWithVpnEsa()");
		}
	}

	public void directLinkSmartLogout(
			String partyName, boolean removeParty, long[] ips, long[] masks,
			int[] vlans, boolean saveDB) throws NativeMethodStatusFailException
	{
		Object[] errorData = new Object[1];
		boolean[] partyWasRemoved = new boolean[1];

		Integer smManagerId = null; 
		try {
			smManagerId = (Integer)getMBeanServer().getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM");
		} catch (Exception ex) {
			throw new NativeMethodStatusFailException(ex.getMessage(), ZERO_INTEGER, ex.getMessage(),"");
		}

		// intValue() needs the manager id attribute to be non-null.
		logcat.debug("directLinkSmartLogout: party - " + partyName + " ownerid - " + smManagerId.intValue() + " removeParty - " + removeParty);		
		// removeParty, the address arrays and saveDB are passed through unchanged, with a fixed
		// false after saveDB.
		boolean success = directLinkMethods.fastLogout(partyName, removeParty, ips, masks, vlans, saveDB, false, smManagerId.intValue(), errorData, partyWasRemoved);

		if ( !success ) {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from fastLogout(" + partyName + "..., " + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.fastLogout()");
		}		
	}

	public RecurringResult directLinkRecurringGetLookupKeys(String name, long bulkSize) throws Exception {
		// The paging state is kept by RecurringRetrieveOperations, not here.
		return retrieveOperations.directLinkRecurringGetLookupKeys( name, bulkSize);
	}
	
	public Arguments directLinkGetNextLookupBulk(String lutName, String key, long bulkSize) throws NativeMethodStatusFailException {
		long [] actualReturned = new long[1];
		// bulkSize is cast to int to size both output arrays. Slots the native call leaves
		// unfilled stay null, and actualSize reports how many were returned.
		String [] keysOut = new String[(int)bulkSize];
		String [] valuesOut = new String[(int)bulkSize];
		Object [] errorData = new Object[1]; 
		boolean success = directLinkMethods.getNextLookupBulk(0L, lutName, key, bulkSize, actualReturned, keysOut, valuesOut, errorData);

		if (success) {
			Arguments args = new Arguments();
			args.putArgument("keyOut", keysOut);
			args.putArgument("valueOut", valuesOut);
			args.putArgument("actualSize", new Long(actualReturned[0]));
			return args;
		} else {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from getNextLookupBulk(0, " + lutName + ", " + key + ", " + bulkSize + "..., " + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.getNextLookupBulk()");
		}
	}
	
	public Arguments directLinkGetFirstLookupKey(String lutName) throws NativeMethodStatusFailException {
		// Delegated to the recurring helper rather than calling the native interface directly.
		return retrieveOperations.getFirstLookupKey( lutName );
	}
	
	public RecurringResult directLinkRecurringGetTuneableValuesCompressed(String name, long bulkSize) throws Exception {
		return retrieveOperations.directLinkRecurringGetTuneableValuesCompressed(name, bulkSize);
	} // directLinkRecurringGetTuneableValuesCompressed
	
	public Arguments directLinkGetTunableValuesCompressed(long index, long elementIndex, long bulkSize) throws NativeMethodStatusFailException {
		long []   actualReturned = new long[1];
		boolean[] isOk = new boolean[1];
		// Both arrays get bulkSize slots. Each value is paired with the repeat count at the same
		// index, and actualSize gives how many pairs are valid.
		String [] valuesOut = new String[(int)bulkSize];
		long [] repeatCounts = new long[(int)bulkSize];

		Object [] errorData = new Object[1];
		boolean success = directLinkMethods.getTuneableValuesCompressed(0L, index, elementIndex, bulkSize, actualReturned, isOk, valuesOut , repeatCounts, errorData);
		if (success) {
			Arguments args = new Arguments();
			
			args.putArgument("values", valuesOut);
			args.putArgument("repeatCounts", repeatCounts);
			// isOk is returned as a shared Boolean constant alongside the values.
			args.putArgument("isOk", isOk[0] ? Boolean.TRUE : Boolean.FALSE );
			args.putArgument("actualSize", new Long(actualReturned[0]) );			
			return args;
		} else {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from getTuneableValuesCompressed(0, " + index + ", " + elementIndex + ", " + bulkSize + "..., " + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.getTuneableValuesCompressed()");
		}
	} // directLinkGetTunableValuesCompressed
	
	public void directLinkSetTuneableValuesCompressed(long index, long elementIndex, String[] values, long[] repeatCount) throws NativeMethodStatusFailException {
		Object [] errorData = new Object[1];
		// Addresses the tunable by index; the name-based overload below goes through
		// retrieveOperations instead.
		boolean success = directLinkMethods.setTuneableValuesCompressed(0L, index, elementIndex, values, repeatCount, errorData);
		if (!success) {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from setTuneableValuesCompressed(" + index + ", " + elementIndex + "..., " + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.setTuneableValuesCompressed()");
		}
	} // directLinkSetTuneableValuesCompressed
	
	
	public void directLinkSetTuneableValuesCompressed(String name,long elementIndex,String[] values,long[] repeatCount) throws NativeMethodStatusFailException{
		retrieveOperations.directLinkSetTuneableValuesCompressed(name,elementIndex,values,repeatCount);
	} //directLinkSetTuneableValuesCompressed
	
	static final Long TASK_VALUE = new Long(0);
	static final String SLOT = "slot";
	static final String LUT_NAME = "lutName";
	static final String KEY = "key";
	static final String VALUE = "value";
	/**
	 * Attribute read by getAttribute and by the "debug ffs show used-fds" CLI command.
	 */
	public static final String ATTRIBUTE_NAME_USED_FILE_DESCRIPTORS = "usedFileDescriptors";
	/**
	 * Functionality notification types that the inner listener reacts to; postAllRegister
	 * subscribes to exactly these three.
	 */
	private static final String PASSWORD_CHANGED_NOTIFICATION_STRING = "PSWD_SetPasswordCfg";
	private static final String SHUTDOWN_NOTIFICATION_STRING = "ASYNC_shutdownJVM";
	private static final String REBOOT_NOTIFICATION_STRING = "ASYNC_aboutToReboot";
	
	public void directLinkOverwriteManyLookupValues(String name, String[] keys, String[] values) throws NativeMethodStatusFailException{	
		Object[] errorData = new Object[1];
		// Keys and values are passed as parallel arrays.
		boolean success = directLinkMethods.overwriteManyLookupValues(0L, name, keys, values, errorData); 
		if(!success){
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from overwriteManyLookupValues(" + name + "..., " + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.overwriteManyLookupValues");
		}
	} //directLinkOverwriteManyLookupValues
	

	
	public void directLinkRemoveManyLookupValues(String name,String[] keys) throws NativeMethodStatusFailException
	{
		Object[] errorData = new Object[1];
		boolean success = directLinkMethods.removeManyLookupValues(0L, name, keys, errorData); 
		if(!success){
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from removeManyLookupValues(0,"+name+"..., "+errorData[0]+')');
			
			// Unlike its siblings, this failure is logged as a warning at every log level before
			// the exception is thrown.
			directLinkLogger.warn("got error from removeManyLookupValues(0,"+name+"..., "+errorData[0]+')');
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.removeManyLookupValues");
		}
	} //directLinkRemoveManyLookupValues
	
	
	public void directLinkSetTuneables(String[] names, String[] values) throws Exception {
		Object [] errorData = new Object[1];
		// Names and values are parallel arrays; the failure text is logged at warn level but only
		// while debug is on.
		boolean success = directLinkMethods.setTuneables(0, names, values, errorData);
		if (!success) {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.warn("got error from setTuneables(0, ...," + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.setTuneables");
		}
	} //directLinkSetTuneables
	
	public Arguments directLinkGetTuneables(String[] names) throws NativeMethodStatusFailException  {
		Arguments args = new Arguments();
		// Output arrays are sized from names, so names must be non-null. values[i] and
		// isDefaults[i] describe names[i].
		String [] values = new String[names.length];
		boolean [] isDefaults = new boolean[names.length];
		Object [] errorData = new Object[1];
		boolean success = directLinkMethods.getTuneables(0, names, values, isDefaults, errorData);
		if (!success) {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.debug("got error from getTuneables(0, ..., " + errorData[0] + ')' );
			
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.getTuneables");
		}
		args.putArgument("values", values);
		args.putArgument("isDefaults", isDefaults);
		return args;
	} //directLinkGetTuneables
	
	
	public Arguments directLinkRunPartyHandler(long handlerIndex, String partyName, String[] inParams, long outParamsNum) throws Exception {
		Arguments args = new Arguments();
		Object [] errorData = new Object[1];
		// outParamsNum is cast to int to size the output array that the handler fills.
		String [] outParams = new String[(int)outParamsNum];
		boolean success = directLinkMethods.runPartyHandler(handlerIndex, partyName, inParams, outParams, outParamsNum, errorData);

		if (!success) {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.warn("got error from runPartyHandler(...,"+errorData[0]+')');
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.runPartyHandler");
		}
		
		args.putArgument("outParams", outParams);
		return args;
	} //directLinkRunPartyHandler


	public Arguments runGlobalHandler(long handlerIndex, boolean percentEncode, int cpu, String[] inParams, long outParamsNum) throws Exception {
		Arguments args = new Arguments();
		Object [] errorData = new Object[1];
		String [] outParams = new String[(int)outParamsNum];
		long   [] numOutParamsUsed = new long[1];
		// The handler index, percent-encode flag, cpu and inputs are passed through; outParams is
		// filled by the native call.
		boolean success = directLinkMethods.runGlobalHandler(handlerIndex, percentEncode, cpu, inParams, outParams, outParamsNum, errorData);

		if (!success) {
			if (directLinkLogger.isDebugEnabled())
				directLinkLogger.warn("got error from runGlobalPartyHandler(...,"+errorData[0]+')');
			throw new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.runGlobalPartyHandler");
		}
		
		args.putArgument("outParams", outParams);
		// numOutParamsUsed is returned as a one-slot array.
		args.putArgument("numOutParamsUsed", numOutParamsUsed);
		return args;
	} //runGlobalHandler
	 
	public void resetRecurringRetrieveOperations()
	{
		retrieveOperations.resetRecurringRetrieveOperations();
	} //resetRecurringRetrieveOperations
	
	public void clearRecurringRetrieveOperationsStates()
	{
		// Called by the recurring scheduler task set up in postAllRegister; the MBean server is
		// passed so old states can be cleared.
		retrieveOperations.clearOldStates( getMBeanServer() );
	} //clearRecurringRetrieveOperationsStates
	
	public String getRecurringOperationsStatistics()
	{
		// Returns the retrieval helper's statistics as text.
		return retrieveOperations.getStatistics( );
	}
	
	//-------------------------------------------------------------------------------------------------------
	
	protected String getMBeanDescription() 
	{
		return "Acme Service Control's SEAbstraction";
	}

	protected String getMBeanName()
	{
		return "SEAbstraction";
	}	
	
	
	public void startMBean()
	{
		// Publishes this instance in the static field before anything else starts.
		currentSEAbstractionMBean = this; 
		// SEUtilities is bound to this server before the base start and the watchdog creation, so
		// calls made after start can use it.
		SEUtilities.initSEUtilities((ProxyHandler)getMBeanServer());
		super.startMBean();
		// The watchdog is created here with the default timeout but started later, in
		// handleStartup or resetConfiguration.
		watchdog = new WatchdogHandler( DEFAULT_WATCHDOG_TIMEOUT, getMBeanServer( ) );
	} //startMBean

	
	public boolean addWatchdogSheep( WatchdogSheep sheep )
	{
		// Returns whatever the watchdog reports for registration.
		return watchdog.register( sheep );
	} //addWatchdogSheep
	
	public boolean removeWatchdogSheep( WatchdogSheep sheep )
	{
		return watchdog.unregister( sheep );
	} //removeWatchdogSheep
	
	
	public void iAmDead(String msg){
		// Passes the fatal-error message straight to the watchdog.
		watchdog.iAmDead(msg);
	} //iAmDead
	
	/**
	 * NotificationListener
	 */
	public void handleNotification(Notification notification, Object handback)
	{
		// Only AgentNotification instances trigger startup; the filter given in postAllApply
		// limits what arrives here.
		if (notification instanceof AgentNotification){
			Runnable dorun = new Runnable(){
				public void run(){
					handleStartup();
				}
			};
			// Startup runs on its own thread so that notification delivery is not held up by the
			// native calls and the config replay.
			Thread handleStartupThread = new Thread(dorun, "handleStartup");
			handleStartupThread.start();
			// The listener is removed right away, so later agent-started notifications do not run
			// startup again.
			try {
				getMBeanServer().removeNotificationListener(
						MBeanNames.AGENT_DELEGATE, this);
			} catch (InstanceNotFoundException e) {
				logcat.error(e,e);
			} catch (ListenerNotFoundException e) {
				logcat.error(e,e);
			}
		}
	}//handleNotification


	private void handleStartup() {
		isHandleStartupCalled = true;
		// Any value of the WarmStart system property counts. The saved temp config is replayed
		// through the SE CLI MBean; the functionality listener saves that config on shutdown.
		if(System.getProperty("com.lorsaza.WarmStart")!=null) {
			logcat.debug("Warm-start detected.");
			try {
				MBeanServer server=getMBeanServer();
				server.invoke(MBeanNames.SE_CLI,"executeTempConfig", new Object[0],new String[0]);		
			} catch (InstanceNotFoundException e) {
				logcat.error(e,e);
			} catch (MBeanException e) {
				logcat.error(e,e);				
			} catch (ReflectionException e) {
				logcat.error(e,e);				
			} 
		}else{
			logcat.debug("Cold-start detected.");
		}
		// Order matters: the native side hears "finished startup" first, then the watchdog starts,
		// then the init result is evaluated. With no init agents registered, success is reported
		// immediately.
		notifyNativeAgentFinishedStartup();
		watchdog.start();
		handleSeInitResults(null);
	} //handleStartup
	
	/**
	 * checks whether the agent already started
	 * @return whether the agent is in started state or not
	 */
	private boolean agentIsStarted(){
		try {
			AgentApi agent = AgentApiFactory.createAgentApi(getMBeanServer());
			// Any failure, including a null or non-Boolean result, is logged and treated as not
			// started.
			return ((Boolean)agent.isStarted()).booleanValue();
		} catch (Exception e) {
			logcat.error(e,e);
		}
		return false;
	}


	/**
	 * Unknown agents are rejected with false. Otherwise the result is stored and all results are
	 * evaluated again, and this call's errorMsg is the one reported if evaluation completes.
	 */
	public boolean seInitAgentResult(Object agent, Integer result, String errorMsg) {
		if(seInitializationAgents.containsKey(agent)){
			seInitializationAgents.put(agent, result);
			return handleSeInitResults(errorMsg);
		}else{
			return false;
		}
	}//seInitAgentResult
	
	/**
	 * Returns true without reporting while any agent still has SE_INIT_NO_RESULT. Otherwise it
	 * reports the worst state, for example {SUCCESS, WARN} gives WARN and {WARN, FATAL} gives
	 * FATAL. An unknown value logs an error and returns false.
	 */
	private boolean handleSeInitResults(String errorMsg){
		Integer finalState = SE_INIT_SUCCESS;
		if(seInitializationAgents.size()>0){
			Vector agents = new Vector( seInitializationAgents.keySet( ) );
			for(int i=0;i<agents.size();i++){
				// The value looked up here is the agent's result, not the agent itself.
				Object agent = seInitializationAgents.get(agents.elementAt(i));
				if(agent.equals(SE_INIT_SUCCESS)){
					continue;
				}else if(agent.equals(SE_INIT_FATAL)){
					finalState = SE_INIT_FATAL;
				}else if (agent.equals(SE_INIT_WARN)){
					// WARN never replaces an already found FATAL, so the order of agents does not
					// change the outcome.
					if (!finalState.equals(SE_INIT_FATAL)) finalState = SE_INIT_WARN;
				}else if(agent.equals(SE_INIT_NO_RESULT)){
					// still waiting for this agent's result
					return true;
					
				}else{
					logcat.error("handleSeInitResults() invalid result");
					return false;
				}
			}
		}
		notifyNativeAgentFinishedInitialization( finalState, errorMsg);
		return true;
	}

	public boolean addSeInitAgent(Object agent) {
		// Registering the same handle twice returns false and keeps its current result.
		if(!seInitializationAgents.containsKey(agent)){
			seInitializationAgents.put(agent,SE_INIT_NO_RESULT);
			return true;
		}else{
			return false;
		}
	}//addSeInitAgent
	
	public void stopMBean() {
		// The watchdog is stopped before SEUtilities is unbound and the base class stops.
		watchdog.stop();
		SEUtilities.initSEUtilities(null);
		super.stopMBean();
	} //stopMBean

	public void printInformation( PrintWriter out, boolean verbose) {
		logcat.info("printInformation with 2 arguments called");
		// Uses the relative "temp" folder, the same one prePrintInformation writes html.txt into.
		printInformation(out, verbose, new File(FileName.createRelative("temp").getAbsolute()));
	}
	
	public void prePrintInformation(boolean verbose) {
		PrintWriter out = null;
		
		try {
			// Writes html.txt in the temp folder; printInformation later appends its content to
			// the support output.
			File tmpFolder = new File(FileName.createRelative("temp").getAbsolute());
			String targetDir = tmpFolder.getAbsolutePath () + '/';
			out = new PrintWriter( new FileOutputStream ( targetDir + NATIVE_HTML_FILE_NAME ) );
			
			String textOutputFileName = targetDir + "native.txt";
			
			// The first request passes 0xffffffff as iteratorIn, and iteratorOut starts at 0 so
			// the loop body runs at least once.
			long iteratorIn = 0xffffffffL;
			long iteratorOut = 0;
			int cnt = 0;
			
			// the native returns 0xffffffff as iterator when there are no more sections
			while (iteratorOut != 0xffffffffL) {
				Arguments args = new Arguments(
						new String[] { "textOutputFileName", "targetDir", "iteratorIn" },
						new Object[] { textOutputFileName, targetDir, new Long(iteratorIn) });
				
				// The description is empty, so no header is printed. Each call asks the native
				// side for one section, written to native.txt, plus an optional list of files.
				args = addInfoFromFunctionality(out, "BOX_getSupportFileSection", "", args, new String[0]);
				logcat.debug("args = " + args);
				
				String[] fileNames = args.getAsStringArray("fileNames");
				
				// iterator - prepare for the next operation:
				Long iter = args.getAsLong("iteratorOut");
				
				// A missing iteratorOut ends the loop, as the 0xffffffff sentinel does.
				if (iter == null) { 
					iteratorOut = 0xffffffffL;
				} else {
					iteratorOut = iter.longValue();					
				}
				iteratorIn = iteratorOut;
				
				out.println ("<b>Native Information #" + cnt + ":</b>");
				
				cnt++;
				
				try {
					FileInputStream textFile = new FileInputStream (  textOutputFileName );
					// Copies the section text into html.txt in 256-byte reads. A missing
					// native.txt is logged at debug level and the section keeps only its header.
					byte[] buf = new byte [KB/4];
					int readBytes = 0;
					while ( (readBytes = textFile.read (  buf ) ) > 0 )
						out.write ( new String ( buf, 0, readBytes ) );
					
					textFile.close ( );
					
				} catch (FileNotFoundException fnf) {
					logcat.debug(fnf, fnf);
				} catch ( IOException io ) {
					out.print ( "failed to read the native output file" );
					logcat.error(io,io);
				}
				
				out.println("");
				
				if (fileNames != null) {
					logcat.debug("the native supplied " + fileNames.length + " files");
					for (int i = 0; i < fileNames.length; i++) {
						out.println("adding file from native: " + fileNames[i]);
						// Each native file is paired with an entry holding just its base name, and
						// it is flagged for deletion once the support files have been collected.
						seSupportFilesProvider.addFile(new File[] {new File ( fileNames[i] ),
							new File ( new File ( fileNames[i] ).getName() ) }, true);
					}
				} else {
					logcat.debug("the native supplied no files");
				}
			} // while ( iteratorOut != 0xffffffff )
			
		} catch ( IOException io) {
			logcat.error(io,io);	
			
		} finally
		{
			// The writer is always flushed and closed, so printInformation can read a complete
			// html.txt.
			if ( out != null ) {
				out.flush( );
				out.close( );
			}
		}		
	}	// prePrintInformation
	
	public void printInformation( PrintWriter out,boolean verbose, File tmpFolder)		
	{
		// Base information comes first, followed by the running configuration and the native
		// html.txt content.
		super.printInformation( out, verbose );
		out.println("");
		
		File file = new File (
				tmpFolder,
				"conf.tmp" );
		// Any conf.tmp left in the temp folder is removed before the native side writes a new one.
		file.delete( );
		Arguments args = new Arguments( ); 
		// nonDefaultOnly is false, so the dump holds the full configuration of the type that
		// getConfAllConstant reports.
		args.putArgument("confFileType", new Integer(getConfAllConstant()));
		args.putArgument("nonDefaultOnly", Boolean.FALSE);
		args.putArgument("fileName", file + "");
		addInfoFromFunctionality( out, "CONF_getCurrent", "", args, new String[ 0 ] );
		
		out.println ( "\n<B>Dump of running config:</b>" );
		
		FileInputStream inStream = null;
		try {
			// If the native side wrote no file, the header is printed with nothing after it.
			if (file.exists()) {
				inStream = new FileInputStream (file);
			LineNumberReader in = new LineNumberReader( new InputStreamReader( inStream ) );
			// Copies lines only while the reader reports ready.
			while ( in.ready( ) )
				out.println( in.readLine( ) );
			}
		} catch ( Exception e ) {
			out.println( "failed to dump running config: " + e );
		} finally
		{
			if ( inStream != null ) {
				try { inStream.close(); } catch ( IOException x ) { }
			}
			// conf.tmp is deleted in finally, whether or not the dump succeeded.
			file.delete( );
		}
		
		
		// Append the content of the native html.txt output to the support information
		try {
			// A missing html.txt is caught below as an IOException and reported in the output.
			FileInputStream htmlFile = new FileInputStream (
					tmpFolder.getAbsolutePath ( ) + File.separator +
					"html.txt" );
			BufferedInputStream bufIn = new BufferedInputStream ( htmlFile );
			byte[] chunk = new byte[ COPY_CHUNK ];
			int c = 0;
			while ( (c = bufIn.read (  chunk ) ) >= 0 ) {
				// A full read prints the whole chunk; a shorter one is copied into an exact-size
				// array first. A 46080-byte file prints as 20480, 20480 and 5120.
				if ( c == chunk.length )
					out.print ( new String ( chunk ) );
				else {
					byte[] smallChunk = new byte [ c ];
					System.arraycopy ( chunk, 0, smallChunk, 0, c );
					out.print ( new String ( smallChunk ) );
				}
			}	// while ( c = bufIn.read ( chunk ) >= 0 )
		} catch ( IOException ioe ) {
			logcat.error(ioe,ioe);
			out.println ( "failed to copy html.txt into the support file:" + ioe.getMessage ( ) );
		}
	} // printInformation
	
	/**
	 * Calls a functionality operation and prints chosen output values as "operation.name = value".
	 * A null desc becomes the operation name, and "" prints no header. It returns the output
	 * Arguments, or null on failure.
	 */
	private Arguments addInfoFromFunctionality(PrintWriter out, String operation, String desc,
			Arguments args, String[] valueNames) {
		boolean printedOutput = false;
		if ( desc == null )
			desc = operation;
		if ( ! desc.equals( "" ) ) {
			out.println( "<b>" + desc + "</b>" );
			printedOutput = true;
		}
		try {
			args = (Arguments) getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY,
					operation,
					new Object[] { args },
					new String[] { args.getClass( ).getName( ) });
			if ( logcat.isDebugEnabled( ) )
				logcat.debug( "addInfoFromFunctionality(operation=" + operation +
						", desc=" + desc + ", output-args=" + args + ')' );
			
			// if no args from the caller use all that came from the method:
			if(valueNames==null) {
				// A null name list prints every returned argument; an empty array prints none.
				valueNames=args.getArgumentNames();
			}
			
			for (int i = 0; i < valueNames.length; i++) {
				out.println (operation + '.' + valueNames[ i ] + " = " +
						args.get( valueNames[ i ] ) );
				printedOutput = true;
			}
		} catch ( Exception e ) {
			// On failure the exception and its dump are printed into the output, and null is
			// returned.
			out.println( operation + " exception: " + e);
			out.println(Exceptions.getExceptionDumpString(e,true));
			printedOutput = true;
			args = null;
		}
		finally {
			// A blank separator line is printed only if something was printed above.
			if ( printedOutput ) out.println( "" );	
		}
		return args;
	}
	
	
	/**
	 * Listens to notifications from core functionality.
	 */
	class FunctionalityNotificationListener implements NotificationListener{
		public String toString() {
			return super.toString();					
		}

		public void handleNotification(Notification notification, Object handback) {
			try {
				// A notification of another class fails this cast; the Throwable handler below
				// logs it and nothing else happens.
				FunctionalityMBeanNotification functionalityNotification = (FunctionalityMBeanNotification)notification;
				logcat.debug("Got notification " + functionalityNotification.getType());
				
				String type = functionalityNotification.getType();
				
				if (type.equals(PASSWORD_CHANGED_NOTIFICATION_STRING)) {
					// Makes the user manager reload from the SEPasswordSource installed in
					// postAllRegister.
					getMBeanServer().invoke(MBeanNames.USER_MANAGER, "refreshFromPasswordSource",
							new Object[]{}, new String[] {});
					
				} else if (type.equals(SHUTDOWN_NOTIFICATION_STRING)) {
					// The temp config is saved first, and commitSuicide runs in finally, so it
					// happens even if saving fails.
					try {
						getMBeanServer().invoke(MBeanNames.SE_CLI, "saveTempConfig",
								new Object[]{}, new String[] {});
					} finally {
						getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
								"commitSuicide", new Object[]{}, new String[] {});
					}
				} else if (type.equals(REBOOT_NOTIFICATION_STRING)) {
					// Before a reboot the JVM exits at once, without saving the temp config.
					System.exit(0);
				}
				 
			} catch (Throwable t) {
				logcat.error(t);
			}
		}		
	}//class FunctionalityNotificationListener



	
	private int getConfAllConstant()
	{
		// Reads the conf-all constant from the box database. A WrapperException falls back to 2,
		// while a value that is not a number still throws.
		try {
			BoxApi api = new BoxApi(
					new ProxyHandlerApiDispatcher(getMBeanServer()));
			Arguments args = (Arguments) api.dbGetInterface( "ccConstDb.conf.all" );
			return Integer.parseInt ( args.getAsString( "value" ) );
		} catch (WrapperException e) {
			logcat.error(e, e);
			return 2; //on error return default.
		}
	}//getConfAllConstant
	
	private Arguments invokeFunctionality(String operation, Arguments args)
	throws InstanceNotFoundException, ReflectionException, MBeanException
	{
		// Sends one Arguments object to a functionality operation and casts the result back to
		// Arguments.
		return (Arguments)getMBeanServer().invoke(
				MBeanNames.FUNCTIONALITY,
				operation,
				new Object[] { args },
				new String[] { Arguments.class.getName() });
	}//invokeFunctionality


	//----------------------------

	static SESupportFilesProvider seSupportFilesProvider = new SESupportFilesProvider();

	static
	{
		// Runs when the class loads, so the provider is registered with AgentDelegate before any
		// instance exists.
		AgentDelegate.addSupportFilesProvider( seSupportFilesProvider );
	}


	/**
	 * Collects files to append to support information, each with a delete flag. Every method is
	 * synchronized on the provider.
	 */
	static class SESupportFilesProvider implements SupportInformationAppendixFilesProvider {
		public String toString() {
			return super.toString();					
		}

		/**
		 * files and deleteFiles are parallel: deleteFiles at index i holds the Boolean flag for
		 * the entry at index i in files, and every add appends to both.
		 */
		Vector files = new Vector();
		Vector deleteFiles = new Vector();

		public synchronized Enumeration getSupportInformationAppendixFiles()
		{
			// The enumeration walks the live vector.
			return files.elements();
		}

		public synchronized void supportInformationFilesAdded()
		{
			// Each flagged entry is deleted; for a File[] pair only element 0, the real file, is
			// deleted. Both lists are then emptied for the next collection.
			for ( int i = 0; i < files.size( ); ++i )
				if ( ( (Boolean) deleteFiles.elementAt( i ) ).booleanValue( ) )
				{
					Object obj = files.elementAt( i );
					if ( obj instanceof File )
						( (File) obj ).delete( );
					else if (obj instanceof File[]){
						File[] arr = (File[])obj;
						arr[ 0 ].delete( );
					}
				}

			files.removeAllElements( );
			deleteFiles.removeAllElements( );
		}//supportInformationFilesAdded

		public synchronized void addRelativeFile( String filename )
		{
			// Relative names are resolved to absolute files and always flagged for deletion.
			File f = FileName.createRelative( filename ).getAbsoluteFile( );

			if ( ! files.contains( f ) )
			{
				files.addElement( f );
				deleteFiles.addElement( Boolean.TRUE );
			}
		} //addRelativeFile

		public synchronized void addAbsoluteFile(File filename,boolean delete)
		{
			if ( ! files.contains( filename ) )
			{
				files.addElement( filename );
				deleteFiles.addElement( ( delete ? Boolean.TRUE : Boolean.FALSE ) );
			}
		}
		
		public synchronized void addFile(File[] fileWithEntry,boolean delete)
		{
			// Arrays compare by reference, so every new File[] is added, even one naming a file
			// already listed.
			if ( ! files.contains( fileWithEntry ) )
			{
				files.addElement( fileWithEntry );
				deleteFiles.addElement( ( delete ? Boolean.TRUE : Boolean.FALSE ) );
			}
		}
	} // SESupportFilesProvider
	
	//---------------------
	// CLI Participant functionality
	//
	
	private void showPartition(CliFeedbackWriter w, Object partitionInfo)
	{
		int minRule = FlowFilterPartitionManager.getPartitionMinVal(partitionInfo);
		int maxRule = FlowFilterPartitionManager.getPartitionMaxVal(partitionInfo);
		String name = FlowFilterPartitionManager.getPartitionName(partitionInfo);
		// Example: rules 100 to 149 print "uses rules 100 - 149, total 50 Rules."
		w.writeln("Partition '"+name+"' uses rules " + minRule + " - " + maxRule +
				", total " + (maxRule-minRule+1) + " Rules.");
	} // showPartition
	
	private class CliShowPartitions implements CliCommand
	{
		public String toString() {
			return super.toString();					
		}

		public void execute(MBeanServer mbeanServer,
				String[] tokens,
				CliSessionInfo sessionInfo,
				CliFeedbackWriter w)
		{
			// null asks the partition manager for every partition.
			Object[] info = partitionManager.getFlowFilterPartitionInfo(null);
			if (info.length == 0) {
				w.writeln("No flow-filter partitions are defined");
				return;
			}
			w.writeln("There are "+ info.length+" flow-filter partitions defined:");
			for (int i=0; i<info.length; i++) {
				showPartition(w, info[i]);
			}
		}
	} //CliShowPartitions


	private class CliShowPartition implements CliCommand
	{
		public String toString() {
			return super.toString();					
		}

		public void execute(MBeanServer mbeanServer,
				String[] tokens,
				CliSessionInfo sessionInfo,
				CliFeedbackWriter w)
		{
			// For the linecard form, the name is token 7: show(0) interface(1) linecard(2)
			// number(3) flow-filter(4) partition(5) name(6) value(7).
			String name = tokens[7];
			Object[] info =
				partitionManager.getFlowFilterPartitionInfo(new String[] {name});
			// A missing partition may come back as an empty array or as a null slot; both are
			// reported as not defined.
			if (info.length==0 || info[0]==null) {
				w.writeError("Partition '"+name+"' not defined");
				return;
			}
			showPartition(w, info[0]);
		}
	} //CliShowPartition


	private class CliClearPartition implements CliCommand
	{
		public String toString() {
			return super.toString();					
		}

		public void execute(MBeanServer mbeanServer,
				String[] tokens,
				CliSessionInfo sessionInfo,
				CliFeedbackWriter w)
		{
			String name = tokens[7];
			try {
				// Clears the rules of the one named partition; any exception is written back to
				// the CLI.
				partitionManager.clearRulesOfFlowFilterPartitions(new String[]{name});
			} catch (Exception e) {
				w.writeException("", e);
			}
		}
	} //CliClearPartition

	
	private class CliAddPartition implements CliCommand
	{
		public String toString() {
			return super.toString();					
		}

		public void execute(MBeanServer mbeanServer,
				String[] tokens,
				CliSessionInfo sessionInfo,
				CliFeedbackWriter w)
		{
			// Token positions: flow-filter(0) partition(1) name(2) value(3) first-rule(4) value(5)
			// num-rules(6) value(7).
			String name = tokens[3];
			int first = Integer.parseInt(tokens[5]);
			int num = Integer.parseInt(tokens[7]);
			// The CLI gives a count, while the manager takes an inclusive range; first 100 with 50
			// rules gives last 149.
			int last = first + num - 1 ;
			boolean[] info =
				partitionManager.addFlowFilterPartitions(
						new String[] {name}, new int[]{first}, new int[]{last});
			// false for the single partition means the range overlaps rules of an existing
			// partition.
			if (!info[0]) {
				w.writeError("Could not add partition '"+name+"', some rules "+
						"already used by another partition.");
			}
		}
	} //CliAddPartition


	private class CliCopyPassive implements CliCommand
	{
		public String toString() {
			return super.toString();					
		}

		public void execute(MBeanServer mbeanServer,
				String[] tokens,
				CliSessionInfo sessionInfo,
				CliFeedbackWriter w)
		{
			/*
			 * Command format is:
			 * copy-passive (ftp://host.example/filename | filename)
			 *     (ftp://host.example/filename | filename)
			 */
			boolean overwrite = false;
			// A fourth token of "overwrite" allows replacing an existing local file when
			// downloading.
			if (tokens.length >= 4 && tokens[3].equals("overwrite")) {
				overwrite = true;
			}

			boolean upload = false;
			boolean download = false;
			int numFtp = 0;
			String url = "";
			String local = "";
			// Checks both file tokens. An FTP URL in token 1 means a download into token 2, an FTP
			// URL in token 2 means an upload from token 1, and tokens that do not parse as a
			// protocol are ignored.
			for (int i=1; i<=2; i++) {
				String protocol;
				try {
					protocol = UrlUtilities.getProtocol(tokens[i], null);
					if (protocol != null) {
						if (protocol.equals("ftp")) {
							numFtp++;
							if (i==1) {
								download = true;
								local = tokens[2];
							} else {
								upload = true;
								local = tokens[1];
							}
							url = tokens[i];
						} 
					}
				} catch(IllegalArgumentException ign) {
					// Something which doesn't look like a protocol, 
					// just ignore.
				}
			}
			
			// Exactly one FTP URL is required; zero or two are rejected before anything is
			// touched.
			if (numFtp == 0) {
				w.writeError("One of the files must be a valid FTP URL.");
				return;
			} else if (numFtp == 2) {
				w.writeError("Two valid FTP URLs given, only one is allowed.");
				return;
			}
			
			// The local name is resolved against the session before the existence checks.
			local = sessionInfo.normalizeFileName(local);
			// Upload needs the local file to exist; download refuses to replace an existing file
			// unless overwrite was given.
			if (upload && !new File(local).exists()) {
				w.writeError("File '"+local+"' not found, aborting.");
				return;
			} else if (download && new File(local).exists() && !overwrite) {
				w.writeError("File '"+local+"' exists, use 'overwrite' flag to "+
				"over-write it.");
				return;
			}

			UrlUtilities.FtpParseResults results;
			try {
				// The session's FTP user and password fill in whatever the URL leaves out, and 21
				// is the fallback port.
				results = UrlUtilities.parseFtp(url, 
						sessionInfo.getFtpUser(), 
						sessionInfo.getFtpPassword(),
						FTP_DEFAULT_PORT);
			} catch (IllegalArgumentException e) {
				w.writeError(e.getMessage());
				return;
			}
			
			try {
				// The password is shown as asterisks in the progress message.
				String message = "Connecting to " + results.host + " (user name '"+
				results.user + "' password '****') to ";
				if (upload) {
					message += "upload local file '"+local+"' to '"+
					results.file+"' (In directory '"+results.directory+"')...";
				} else {
					message += "download file '"+results.file+"' (From directory '"+
					results.directory+"') to local file '"+local+"'...";
				}
				w.writeln(message);		

				FTPClient client = new FTPClient(results.host, results.port);
				client.login(results.user, results.password);
				// Transfers use passive mode and binary type; the client changes directory only
				// when the URL names one.
				client.setConnectMode(FTPConnectMode.PASV);
				client.setType(FTPTransferType.BINARY);
				if (results.directory.length()!=0) {
					client.chdir(results.directory);
				}
				if (upload) {
					client.put(local, results.file);
				} else {
					client.get(local, results.file);
				}
				// quit is reached only on success; FTP and I/O errors are reported as CLI errors.
				client.quit();
			} catch(FTPException e) {
				w.writeError(e.getMessage());
			} catch(IOException e) {
				w.writeError(e.getMessage());
			}
		}
	} //CliCopyPassive
	
	
	private class CliWatchdogEnableCfg implements CliCommand
	{
		public String toString() {
			return super.toString();					
		}

		/**
		 * true for the "management-agent watchdog" command and false for its "no" form.
		 */
		boolean myEnable = true;
		
		public CliWatchdogEnableCfg(boolean enable) {
			myEnable = enable;
		}

		public void execute(MBeanServer mbeanServer,
				String[] tokens,
				CliSessionInfo sessionInfo,
				CliFeedbackWriter w)
		{
			if (myEnable) {
				if (!watchdog.isEnabled()) {
					// Starting is attempted only when the watchdog is disabled; false from start
					// means it is still shutting down.
					if (!watchdog.start()) {
						w.writeError("watchdog is shutting down, please try again later");
					}
				}
			} else {
				if (watchdog.isEnabled()) {
					watchdog.stop(); 
					// After stop, isActive is polled up to 10 times, 500 ms apart, so shutdown
					// gets about 5 seconds before a timeout error is reported.
					for (long cnt=0; cnt<10; cnt++) {
						if (!watchdog.isActive()) {
							return;
						}
						try {
							Thread.sleep(500);
						} catch (Exception ign) {}
					}
					w.writeError("internal error - watchdog shutting down timed out");
					return;
				}
			}
		}
	} //CliWatchdogEnableCfg
	
	private class CliShowWatchdog implements CliCommand
	{
		public String toString() {
			return super.toString();					
		}

		public void execute(MBeanServer mbeanServer,
				String[] tokens,
				CliSessionInfo sessionInfo,
				CliFeedbackWriter w)
		{
			// Prints the enabled state and the current timeout in seconds.
			w.writeln("watchdog is " + (watchdog.isEnabled() ? "enabled" : "disabled"));
			w.writeln("timeout: " + watchdog.getTimeout());
		}
	} //CliShowWatchdog

	protected boolean isSolEntity() {
		String entityType = "";
		try{
			entityType = (String)getMBeanServer().
					getAttribute(MBeanNames.AGENT_DELEGATE,
							"entityType");
		}catch(Exception e){
			logcat.error(e,e);
		}
		// A failed lookup leaves "", which is not SOL. Entity types such as "SOL2000" or "SOL_" +
		// platform, set in postAllRegister, count as SOL.
		return entityType.startsWith("SOL");
	}

	
	public CliCommandInfo[] getCliCommands()
	{
		// Computed once; it decides whether the SOL-only commands are added below.
		boolean isSol = isSolEntity();
		
		ArrayList cliCmds = new ArrayList();
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=show",
								"Command=interface",
								"Command=linecard",
								"Type=decimal",
								"Command=flow-filter",
								"Command=partitions,Help=Show all partitions"
						},
						15,
						0,
						new CliShowPartitions()));
		
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=show",
								"Command=interface",
								"Command=linecard",
								"Type=decimal",
								"Command=flow-filter",
								"Command=partition,Help=Show a single partition",
								"Command=name,Help=Specify partition name",
								"Type=string,Help=Partition name"
						},
						15,
						0,
						new CliShowPartition()));
		
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=clear",
								"Command=interface",
								"Command=linecard",
								"Type=decimal",
								"Command=flow-filter",
								"Command=partition,Help=Clear all flow-filter rules belonging "+
								"to a single partition",
								"Command=name,Help=Specify partition name",
								"Type=string,Help=Partition name"
						},
						15,
						0,
						new CliClearPartition()));

		// Kept in a variable so a SOL clone can be made from it below.
		CliCommandInfo cliClearFlowFilterPartitions =
			new CliCommandInfo(
					new String[] {
							"Command=no",
							"Command=flow-filter",
							"Command=partition",
							"Command=all,Help=Remove all partitions"
					},
					15,
					2,
					new CliInvokeCommand(
							getObjectName(),
							null,
							null,
							"clearFlowFilterPartitions"));
		cliCmds.add(cliClearFlowFilterPartitions);
		
		CliCommandInfo cliAddPartition =
			new CliCommandInfo(
					new String[] {
							"Command=flow-filter",
							"Command=partition,Help=Add a partition",
							"Command=name,Help=Specify partition name",
							"Type=string,Help=Partition name",
							"Command=first-rule,Help=Specify first rule number in partition",
							"Type=decimal,Help=First rule number in partition",
							"Command=num-rules,Help=Specify number of rules in partition",
							"Type=decimal,Help=Number of rules in partition"
					},
					15,
					2,
					new CliAddPartition());
		cliCmds.add(cliAddPartition);
		

		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=management-agent",
								"Command=watchdog,Help=enable the agent watchdog"
						},
						15,
						1,
						new CliWatchdogEnableCfg(true)));
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=show",
								"Command=management-agent",
								"Command=watchdog,Help=enable the agent watchdog"
						},
						15,
						0,
						new CliShowWatchdog()));
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=no",
								"Command=management-agent",
								"Command=watchdog,Help=enable the agent watchdog"
						},
						15,
						1,
						new CliWatchdogEnableCfg(false)));
		// Writes through watchdogTimeoutCLI, so setAttribute's minimum check applies to values
		// typed at the CLI.
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=management-agent",
								"Command=watchdog,Help=",
								"Command=timeout,Help=interval of the watchdog agent",
								"Type=decimal,Help=inteval in seconds"
						},
						15,
						1,
						new CliSetAttributeCommand(
								getObjectName(),
								3,
								"watchdogTimeoutCLI")));
		// Writes the default timeout as a string through the same CLI attribute, so the minimum
		// check also applies to it.
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=default",
								"Command=management-agent",
								"Command=watchdog,Help=",
								"Command=timeout,Help=interval of the watchdog agent"
						},
						15,
						1,
						new CliSetAttributeCommand(
								getObjectName(),
								"" + DEFAULT_WATCHDOG_TIMEOUT,
								"watchdogTimeoutCLI")));

		
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=copy-passive,Help=download/upload a file using passive FTP",
								"Type=string,Help=source file name or URL",
								"Type=string,Help=destination file name or URL,AllowCR",
								"Command=overwrite,Help=Allow overwriting existing file (Use when downloading)"
						},
						10,
						0,
						new CliCopyPassive()));
		
		// Shows the usedFileDescriptors attribute that getAttribute computes.
		cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=debug",
								"Command=ffs,Help=FFS debug commands",
								"Command=show,Help=Show commands",
								"Command=used-fds,Help=Show available file descriptors"
						},
						15,
						0,
						new CliGetAttributeCommand(
								getObjectName(),
								null,
								ATTRIBUTE_NAME_USED_FILE_DESCRIPTORS)));

		
		// SOL entities also get the shorter partition commands without the interface linecard
		// prefix.
		if ( isSol ){ // SOL only cmds [cmds should not simultaneously exist in SOL and SE]: 
			cliCmds.add(
					new CliCommandInfo(
							new String[] {
								"Command=show",
								"Command=flow-filter",
								"Command=partitions,Help=Show all partitions"
								},
							15,
							0,
							new CliShowPartitions()));
			
			cliCmds.add(
				new CliCommandInfo(
						new String[] {
								"Command=show",
								"Command=flow-filter",
								"Command=partition,Help=Show a single partition",
								"Command=name,Help=Specify partition name",
								"Type=string,Help=Partition name"
						},
						15,
						0,
						new CliShowPartition()));
			
			cliCmds.add(
					new CliCommandInfo(
							new String[] {
									"Command=clear",
									"Command=flow-filter",
									"Command=partition,Help=Clear all flow-filter rules belonging "+
									"to a single partition",
									"Command=name,Help=Specify partition name",
									"Type=string,Help=Partition name"
							},
							15,
							0,
							new CliClearPartition()));
				
			try {
				// Clones of the "no partition all" and add-partition commands are moved to table
				// 1, the table dumpConfiguration uses for partitions on SOL entities.
				CliCommandInfo clone = (CliCommandInfo)cliClearFlowFilterPartitions.clone();
				clone.setTableId(1);
				cliCmds.add(clone);
				
				clone = (CliCommandInfo)cliAddPartition.clone();
				clone.setTableId(1);
				cliCmds.add(clone);
			} catch (CloneNotSupportedException ce) {
				logcat.warn(ce,ce);
			}
		}

		return (CliCommandInfo[])cliCmds.toArray(new CliCommandInfo[cliCmds.size()]);
	} //getCliCommands
	

	public void dumpConfiguration(CliFeedbackWriter w,
			boolean nonDefaultOnly,
			int tableId,
			String[] interfaceIds,
			String domainName)
	{
		// Partitions are dumped into table 1 for SOL entities and table 2 otherwise, matching the
		// table ids given to the partition commands.
		int flowFilterConfigTable = isSolEntity()?1:2;
		
		if ((tableId == flowFilterConfigTable) && (domainName == null)) {
			Object[] info = partitionManager.getFlowFilterPartitionInfo(null);
			for (int i=0; i<info.length; i++) {
				String name =
					FlowFilterPartitionManager.getPartitionName(info[i]);
				int minRule =
					FlowFilterPartitionManager.getPartitionMinVal(info[i]);
				int maxRule =
					FlowFilterPartitionManager.getPartitionMaxVal(info[i]);
				// Output uses the add-partition CLI syntax; rules 100 to 149 give "first-rule 100
				// num-rules 50".
				int numRules = maxRule - minRule + 1;
				w.writeln("flow-filter partition name \""+name+"\" first-rule "+
						minRule+" num-rules "+numRules);
			}
		}

		if ((tableId == 1) && (domainName == null)) {
			// An active watchdog counts as default, so with nonDefaultOnly only the "no
			// management-agent watchdog" line is written.
			boolean isDefault = watchdog.isActive();
			if (!isDefault || nonDefaultOnly==false)
				w.writeln((watchdog.isActive() ? "" : "no ") +
						"management-agent watchdog");
			// The timeout line is written when it differs from the class-load default, or when
			// every value is requested.
			isDefault = watchdog.getTimeout() == DEFAULT_WATCHDOG_TIMEOUT;
			if (!isDefault || nonDefaultOnly==false)
				w.writeln("management-agent watchdog timeout "+
					watchdog.getTimeout());
		}
	} //dumpConfiguration


	public void resetConfiguration(CliFeedbackWriter w) {
		// Restores default partitions and the default timeout and starts the watchdog, undoing
		// what dumpConfiguration can write.
		partitionManager.initDefault(); 
		watchdog.setTimeout(DEFAULT_WATCHDOG_TIMEOUT);
		watchdog.start();
	}
	
	
	private void updateSEWithVersionString(){
		String concatedVersionString = "";
		synchronized(verStringsMap){
			Iterator iter = verStringsMap.entrySet().iterator();
			while(iter.hasNext()){
				// Each value is followed by a newline, in the map's iteration order; values "X"
				// and "Y" give "X\nY\n" or "Y\nX\n".
				concatedVersionString += "" + ((Map.Entry)iter.next()).getValue() + '\n';
			}
		}
		try {
			Arguments args = new Arguments(new String[]{
					"argString"				
			}, new Object[]{
					concatedVersionString
			});
			// The joined text is sent outside the lock, and failures are logged only.
			invokeFunctionality("JDMK_setShowVersionString",args);
		} catch (Exception e) {
			logcat.error(e, e);
		} 
	} 
	
	public void addVersionString(String key, String version){
		synchronized(verStringsMap){
			// An existing key is replaced, and the full joined string is sent again after each
			// change.
			verStringsMap.put(key, version);
		}
		updateSEWithVersionString();
	}
	
	public void removeVersionString(String key){
		synchronized(verStringsMap){
			// Removing an unknown key still sends the joined string again.
			verStringsMap.remove(key);
		}
		updateSEWithVersionString();
	}

	public Object getFreeDiskSpace() throws WrapperException, InstanceNotFoundException, MBeanException, ReflectionException{
		Arguments args=new Arguments( );
		// Asks the native FFS_GetDiskStats operation about the file manager root and returns its
		// raw result.
		args.putArgument("device", FileManagerMBean.getRoot( ));
		return getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,
				"FFS_GetDiskStats", new Object[]{args}, new String[]{Arguments.class.getName()});
	}
	
	
} //class SEAbstractionMBean
