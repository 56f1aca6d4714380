/*
 * Runs the SOAP query leg as a read-only dynamic MBean that also takes part in the two-phase
 * configuration cycle. startMBean loads the first user from the users file for secure requests.
 * validateConfiguration reads the leg's own config file, checks the SOAP-LEG, Package and Query
 * sections, test-builds the customizer and query performer, and records the previous SOAP-server
 * and IPv6 flags. applyConfiguration re-reads the file, pushes settings into the shared
 * QueryLegEngine, and rebuilds the customizer or query performer only when their settings changed.
 * It then stops and/or starts the leg, where start registers the engine with the external pull
 * MBean and can start the embedded Axis server. Restart detection for those flags relies on
 * validateConfiguration having run before applyConfiguration.
 */
package com.lanravo.soap.leg;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.auth.SmUserValidator;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.loader.JarClassLoader;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.leg.QueryLegEngine;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.soapserver.UpdateSubscriberImpl;
import com.lanravo.leg.QueryPerformer;
import com.lanravo.soap.leg.wss.PasswordProvider;
import com.lanravo.soap.simulator.AxisSimulator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * SOAP LEG MBean. Registers the ExternalPullClient and ExternalPullIPv6Client
 * with the external pull MBean and unregisters them on stopMBean.
 */
public class SoapLegMBean extends ExtendedMBean implements ConfigurationParticipant {

	/**
	 * Static so the static helpers (initObjectName, createQueryPerformer) can log; it is declared
	 * before SOAP_LEG, so it is already set when SOAP_LEG's initializer runs.
	 */
	private static Logger logcat = Logger.getLogger(SoapLegMBean.class);

	/**
	 * Parsed into SOAP_LEG below and returned by getMBeanName.
	 */
	public static final String MBEAN_NAME = "LEG:name=SoapLeg";
	private static final String MBEAN_DESCRIPTION = "SOAP LEG MBean";

	public static final String SOAP_USERNAME = "soap.username";
	public static final String SOAP_PASSWORD = "soap.password";
	/**
	 * Passed as the prefix argument to customizer.init in both validateConfiguration and
	 * applyConfiguration.
	 */
	public static final String LEG_PREFIX = "SOAP.";
	/**
	 * Static and replaced each time start() runs; while it is still null, getAttribute reports 0
	 * for both updated-policy counters.
	 */
	public static UpdateSubscriberImpl updateSubscriberImpl = null;
	
	// Attributes
	protected String url = "";
	/**
	 * Null until applyConfiguration first initializes a customizer; a null value forces a new
	 * customizer to be created on the next apply.
	 */
	protected SubscriberLogonCustomizer logonCustomizer = null;
	/**
	 * These three customizer fields hold the settings the current logonCustomizer was built from;
	 * applyConfiguration compares them with the file to decide whether to build a new one.
	 */
	protected String customizerPkgFilePath = "";
	protected String customizerClassName = 
		"com.lorsaza.management.leg.GenericSubscriberLogonCustomizer";
	protected String customizerJarPath = PKG_JAR_DEFAULT;
	/**
	 * queryClassName, queryJarPath and url hold the settings the current queryPerformer was built
	 * from, and are updated only when the leg is enabled.
	 */
	protected String queryClassName = "com.lanravo.soap.cisco.CiscoQueryPerformerImpl";
	
    protected String queryJarPath = PKG_JAR_DEFAULT;
    protected QueryPerformer queryPerformer = null;
	/**
	 * The single engine instance shared by every path: it is registered with the external pull
	 * MBean, receives pool size, logging flags, capabilities, customizer and query performer, and
	 * supplies all the counters that getAttribute reports.
	 */
	protected QueryLegEngine engine = new QueryLegEngine("SOAP-LEG"); 
	/**
	 * File name handed to LegUtils.loadConfigFile by both validateConfiguration and
	 * applyConfiguration.
	 */
	private String confFile = SoapLegMBean.CFG_FILE_DEFAULT; 
	/**
	 * Set after applyConfiguration calls start() and cleared after it calls stop(); it gates the
	 * stop/start decision and setUsernamePassword's re-init, and is reported as the isStarted
	 * attribute.
	 */
	private boolean isMBeanStarted = false;
	
	private PasswordProvider passwordProvider;
	/**
	 * Fallback when the file has no soap_request_ttl key; any change between applies forces the
	 * query performer to be rebuilt.
	 */
	private long soapRequestTtl = 300;
	/**
	 * Set by start() after startAxisServer returns and cleared inside stopAxisServer; stop() only
	 * tears the server down when it is true.
	 */
	private boolean soapServerStarted = false;
	private String supportedPullType = "introduced";
	/**
	 * Overwritten from start_soapserver_in_port during validation when the leg is enabled;
	 * startAxisServer and stopAxisServer both use the current value.
	 */
	private int soapServerPort = DEFAULT_SOAP_SERVER_PORT;
	private boolean startSoapServer = false ;
	private  boolean enableIPV6 = false;
	/**
	 * The two old* fields are captured at the top of validateConfiguration, before the live flags
	 * are re-read; applyConfiguration restarts the leg when either live flag differs from its
	 * captured copy.
	 */
	private boolean oldStartSoapServer = false;
	private boolean oldEnableIPV6 = false;
		/**
		 * Current user for secure SOAP requests, set from the users file in startMBean or by
		 * setUsernamePassword, and reported as the username attribute.
		 */
		String username = null;
	String password = null;
	
	// indicates if the last config was valid
	private boolean isValid = false;

	/**
	 * A new simulator is created each time start() starts the SOAP server; stopAxisServer works on
	 * whichever instance was created last.
	 */
	private  AxisSimulator sim = null;
	
	/**
	 * Section and key names read from the leg config file; start, log flags, pool size, TTL, URL,
	 * pull type, SOAP-server switch and port all live in the SOAP-LEG section.
	 */
	protected static final String SOAP_LEG_SECTION = "SOAP-LEG";
	protected static final String START_LABEL = "start";
	protected static final String URL_LABEL = "server_url";
	protected static final String PULL_TYPE_LABEL = "supported_pull_type";
	protected static final String LOG_FAILED_LABEL = "log_failed_queries";
	protected static final String LOG_ALL_LABEL = "log_all_queries";
	protected static final String THREAD_POOL_SIZE_LABEL = "thread_pool_size";
	protected static final String SOAP_REQUEST_TTL_LABEL = "soap_request_ttl";
	protected static final String START_SOAP_SERVER_LABEL = "start_soap_server";
	private String SOAP_SERVER_PORT_LABEL = "start_soapserver_in_port";

	/**
	 * The Package section configures the subscriber logon customizer and the Query section the
	 * query performer; both use the same class and jar_path keys.
	 */
	protected static final String PACKAGE_SECTION = "Package";
	protected static final String PKG_CFG_FILE_LABEL = "pkg_cfg_file";
	protected static final String CLASS_LABEL = "class";
	protected static final String JAR_LABEL = "jar_path";
	protected static final String QUERY_SECTION = "Query";
	/**
	 * The only two pull type values that validation accepts; a missing value is treated as
	 * introduced.
	 */
	protected static final String PULL_TYPE_ANONYMOUS_LABEL = "anonymous";
	protected static final String PULL_TYPE_INTRODUCED_LABEL = "introduced";
	protected static final String PULL_TYPE_DEFAULT = PULL_TYPE_INTRODUCED_LABEL;
    protected static final int DEFAULT_SOAP_SERVER_PORT = 8090;
	protected static final boolean LOG_FAILED_DEFAULT = true;

	protected static final boolean LOG_ALL_DEFAULT = false;
	protected static final String CFG_FILE_DEFAULT = "soap_leg.cfg";
    protected static final String PKG_CFG_FILE_DEFAULT =
		"soap_pkg.cfg";
	protected static final String PKG_CLASS_DEFAULT = 
		"com.lorsaza.management.leg.GenericSubscriberLogonCustomizer";
    /**
     * A null jar path means the class is loaded through existing class loaders instead of a
     * dedicated jar loader.
     */
    protected static final String PKG_JAR_DEFAULT = null;  
	protected static final String QUERY_CLASS_DEFAULT =
		"com.lanravo.soap.cisco.CiscoQueryPerformerImpl";
	protected static final String QUERY_JAR_DEFAULT = null;	
	protected static final int THREAD_POOL_SIZE_DEFAULT = 10;
	/**
	 * With no start key, the leg stays disabled: validation skips the URL and server checks and
	 * applyConfiguration never calls start().
	 */
	private static final boolean DEFAULT_START_VALUE = false;
	
	
	// Beans Attributes
	public static final String VERSION_STRING = "version"; 
	public static final String SUCCESSFUL_LOGINS = "successfulLogins";
	public static final String FAILED_LOGINS = "failedLogins";
	public static final String FAILED_QUERIES = "failedQueries;";
	public static final String FAILED_CUSTOMIZATIONS = "failedCustomization";
	
	public static final String UPDATED_POLICY_LOGINS = "updatedPolicyLogins";
	
	/**
	 * IPv6 counterparts of the counters above, read from the engine's V6 getters.
	 */
	public static final String SUCCESSFUL_LOGINSV6 = "successfulLoginsv6";
	public static final String FAILED_LOGINSV6 = "failedLoginsv6";
	public static final String FAILED_QUERIESV6 = "failedQueriesv6";
	public static final String FAILED_CUSTOMIZATIONV6 = "failedCustomizationv6";
	public static final String UPDATED_POLICY_LOGINSV6= "updatedPolicyLoginsv6";
	public static final String URL = "url";
	public static final String LOG_FAILED_QUERIES = "logFailedQueries";
	public static final String LOG_ALL_QUERIES = "logAllQueries";
	public static final String CONCURRENT_QUERIES = "concurrentQueries";
	public static final String CONCURRENT_QUERIES_HIGH_WATER_MARK = "concurrentQueriesHighWaterMark";
	public static final String START = "isStarted";
	public static final String USERNAME = "username";
	/**
	 * Used both as an attribute name and as the config key read from the SOAP-LEG section.
	 */
	public static final String ENABLE_IPV6 = "enable_ipv6";
	public static final String SUPPORTED_PULL_TYPE = "supportedPullType";
	public static final String START_SOAP_SERVER = "startSoapServer";
	public static final String SOAP_SERVER_PORT = "soapServerPort";
	/**
	 * Resolved under the file manager root in startMBean.
	 */
	private static final String USERS_FILE_NAME = "soap.usr";
	
    public static final String USERLOG_NAME = "SoapLeg";
    public static final String USER_LOG_PROPERTY_FILE = "soap";
	
	/**
	 * Created in startMBean; setUsernamePassword reads and writes users through it.
	 */
	SoapUserValidator soapUsersFile;
	private SoapLegVersion versionInfo = new SoapLegVersion();
	
	/**
	 * Built once at class load; it is null if the name is rejected, since initObjectName logs and
	 * swallows the error.
	 */
	public static final ObjectName SOAP_LEG = initObjectName(MBEAN_NAME);
	
	/**
	 * Wraps the ObjectName constructor, which throws a checked exception, so it can serve as a
	 * static field initializer; any failure is logged and yields null.
	 */
	private static ObjectName initObjectName(String name) {

		try {

			return new ObjectName(name);

		} catch (Exception e) {

			logcat.error(e, e);

			return null;
		}
	}	
	
	/**
	 * Loads user info before delegating to the base start, so passwordProvider is ready once the
	 * MBean is up; any failure is only logged at debug level and the MBean still starts without a
	 * user.
	 */
	public void startMBean() {
		// load the user set
		try {
			logcat.debug("Going to load user info required for SOAP requests");
			String usersFilePath = 
				FileManagerMBean.getRoot() + File.separator + 
				USERS_FILE_NAME;
			
			soapUsersFile = new SoapUserValidator(usersFilePath);
			// Only the first user in the file is used; with an empty file, username, password and
			// passwordProvider stay null.
			if (soapUsersFile.getUsers().length > 0) {
				username = soapUsersFile.getUsers()[0];
				password = soapUsersFile.getPassword(username);
			
				passwordProvider = PasswordProvider.createPasswordProvider(username, password);
				logcat.debug("Loaded user info for:" + username);
			}
			
		} catch (Throwable t) {
			logcat.debug("Failed to load user info", t);
		}
		
		super.startMBean();
	}	
	
	/**
	 * The invoke signature strings must match the external pull MBean's operation parameter types
	 * exactly, or the lookup fails. Any exception aborts the remaining steps and is only logged,
	 * so a failed IPv4 registration also skips IPv6 registration and the SOAP server start.
	 */
	private void start() {
		try {
            getMBeanServer() .invoke(
                MBeanNames.EXTERNAL_PULL, "registerExternalPullClient", new Object[] {
                    "SOAP LEG", engine
                }, new String[] {"java.lang.String", "com.lorsaza.management.smm.ExternalPull.ExternalPullClient"});
            logcat.debug("Registered ExternalPullClient successfully");
            // The IPv6 client is registered only when enableIPV6 holds true at the time start()
            // runs.
            if (enableIPV6) {
                getMBeanServer() .invoke(
                    MBeanNames.EXTERNAL_PULL, "registerExternalPullIPv6Client", new Object[] {
                        "SOAP LEG", engine
                    }, new String[] {
                        "java.lang.String", "com.lorsaza.management.smm.ExternalPull.ExternalPullIPv6Client"
                    });
                logcat.debug("Registered V6-ExternalPullClient successfully");
            }
            updateSubscriberImpl = new UpdateSubscriberImpl(
				getMBeanServer());
            
            // soapServerStarted is set once startAxisServer returns, and that method catches its
            // own errors.
            if (startSoapServer) {
            	sim = new AxisSimulator();
            	startAxisServer();
                soapServerStarted = true;
            } 
        }
        catch (Exception ex) {
            logcat.error("Failed to registered ExternalPullClient", ex);
        }
    }
	
	/**
	 * Both IPv4 and IPv6 clients are unregistered regardless of enableIPV6, because
	 * applyConfiguration updates that flag before calling stop() and an earlier start may have
	 * registered IPv6 under the old value. An exception from either invoke skips the rest,
	 * including the SOAP server shutdown.
	 */
	private void stop() {
        try {
            getMBeanServer().invoke(
                MBeanNames.EXTERNAL_PULL, "unregisterExternalPullClient",
                new Object[] {"SOAP LEG"},
                new String[] {"java.lang.String"});
            logcat.debug("Unregistered ExternalPullClient successfully");
            getMBeanServer().invoke(
                MBeanNames.EXTERNAL_PULL, "unregisterExternalPullIPv6Client",
                new Object[] {"SOAP LEG"},
                new String[] {"java.lang.String"});
            logcat.debug("Unregistered V6-ExternalPullClient successfully");
            if (soapServerStarted) {
                stopAxisServer();
            } 
        } catch (Exception ex) {
            logcat.error("Failed to unregistered ExternalPullClient", ex);
        }
    }
	
    /**
     * Starts the server on soapServerPort, then deploys the service from soapserver/deploy.wsdd,
     * which is appended directly to the code root string with no separator added; errors are only
     * logged at debug level.
     */
    private void startAxisServer() {
    	try {
           	sim.startAxisServer(soapServerPort);
            
            String deployPath = FileManagerMBean.getCodeRoot();
            deployPath += "soapserver/deploy.wsdd";
            sim.deployUndeployService(deployPath,soapServerPort);
        } catch (Exception e) {
            logcat.debug("Error Occurred in startAxisServer:" + e);
        }
    }
    
	/**
	 * Undeploys the service before stopping the server; the undeploy call sits outside the try, so
	 * an exception there propagates to stop() and leaves the server running and soapServerStarted
	 * true.
	 */
	private void stopAxisServer() {
      	String deployPath = FileManagerMBean.getCodeRoot();
    	deployPath += "soapserver/undeploy.wsdd";
       	sim.deployUndeployService(deployPath,soapServerPort);
       	try {
       		sim.stopAxisServer();
       		soapServerStarted = false;
       	} catch (Exception ex) {
       		 logcat.debug("Error Occurred in stopAxisServer:" + ex);
       	}
    }    
    
	/**
	 * Declares every attribute as readable, not writable and not an is-getter; each name here
	 * needs a matching branch in getAttribute, and the base class's buildDynamicMBeanInfo runs
	 * after mBeanAttributes is filled.
	 */
	protected void buildDynamicMBeanInfo() {
		mBeanAttributes = new MBeanAttributeInfo[] {
                new MBeanAttributeInfo(START_SOAP_SERVER, "java.lang.boolean",
                                       "Indicates whether we should start the SM soap server",
                                       true, false, false),
                new MBeanAttributeInfo(SOAP_SERVER_PORT, "java.lang.int",
                                       "Indicates the port in which SM should start the SM soap server",
                                       true, false, false),
                new MBeanAttributeInfo("soapServerStarted", "java.lang.boolean",
                                       "Indicates whether SM SOAP SERVER is started",
                                       true, false, false),
                new MBeanAttributeInfo(SUPPORTED_PULL_TYPE, "java.lang.String",
                                       "Supported Pull Type - If anonymous, SOAP LEG will act as Standalone",
                                       true, false, false),
				new MBeanAttributeInfo("isValid", "java.lang.Boolean",
									   "Indicates whether the last config was valid",
									   true, false, false),
				
				new MBeanAttributeInfo("customizerClassName", "java.lang.String",
									   "The customizer class name", 
									   true, false, false),
				new MBeanAttributeInfo("customizerJarPath", "java.lang.String",
									   "The customizer JAR path",
									   true, false, false),
				new MBeanAttributeInfo("customizerPkgFilePath", 
									   "java.lang.String", 
									   "The customizer config file", 
									   true, false, false),
				new MBeanAttributeInfo("customizerStats", "java.lang.String[]",
									   "The customizer statistics", 
									   true, false, false),
				new MBeanAttributeInfo("customizer.toString", "java.lang.String",
									   "The customizer class toString()", 
									   true, false, false),
				new MBeanAttributeInfo("queryClassName", "java.lang.String", 
									   "The Query Performer class name", 
									   true, false, false),
				new MBeanAttributeInfo("queryJarPath", "java.lang.String", 
									   "The Query Performer JAR path",
									   true, false, false),				
				new MBeanAttributeInfo("queryPerformer.toString", 
									   "java.lang.String", 
									   "The Query Performer class toString()", 
									   true, false, false),
				new MBeanAttributeInfo(URL, "java.lang.String", "URL",
									   true, false, false),
				new MBeanAttributeInfo(LOG_FAILED_QUERIES, "java.lang.Boolean",
									   "Whether to log failed queries",
									   true, false, false),
				new MBeanAttributeInfo(LOG_ALL_QUERIES, "java.lang.Boolean",
									   "Whether to log all queries",
									   true, false, false), 
		        new MBeanAttributeInfo("supportedCapabilities", "java.lang.long[]",
			           "External pull capabilities",
			           true, false, false),	
				new MBeanAttributeInfo(FAILED_CUSTOMIZATIONS, 
									   "java.lang.Long",
									   "Failed customization counter",
									   true, false, false),
				new MBeanAttributeInfo(SUCCESSFUL_LOGINS, "java.lang.Long",
									   "Successful login counter",
									   true, false, false),
				new MBeanAttributeInfo(FAILED_LOGINS, "java.lang.Long",
									   "Failed login counter",
									   true, false, false),
				new MBeanAttributeInfo(FAILED_QUERIES, "java.lang.Long",
									   "Failed queries counter",
									   true, false, false),
				new MBeanAttributeInfo(UPDATED_POLICY_LOGINS, "java.lang.Long",
									   "Updated policy counter",
									   true, false, false),
				new MBeanAttributeInfo(FAILED_CUSTOMIZATIONV6, 
									   "java.lang.Long",
									   "Failed customization counter",
									   true, false, false),
				new MBeanAttributeInfo(SUCCESSFUL_LOGINSV6, "java.lang.Long",
									   "Successful login counter",
									   true, false, false),
				new MBeanAttributeInfo(FAILED_LOGINSV6, "java.lang.Long",
									   "Failed login counter",
									   true, false, false),
				new MBeanAttributeInfo(FAILED_QUERIESV6, "java.lang.Long",
									   "Failed queries counter",
									   true, false, false),
				new MBeanAttributeInfo(UPDATED_POLICY_LOGINSV6, "java.lang.Long",
									   "Updated policy counter",
									   true, false, false),
				new MBeanAttributeInfo("handledEventsCounter", "java.lang.Long",
									   "handled events counter",
									   true, false, false),
				new MBeanAttributeInfo(CONCURRENT_QUERIES, "java.lang.Long",
									   "active queries",
									   true, false, false),
				new MBeanAttributeInfo(CONCURRENT_QUERIES_HIGH_WATER_MARK, "java.lang.Long",
									   "maximum active queries since last reset",
									   true, false, false),
				new MBeanAttributeInfo(START, "java.lang.Boolean",
									   "Indicates whether SOAP LEG is started",
									   true, false, false),
				new MBeanAttributeInfo(USERNAME, "java.lang.String",
									   "Username which is used for secure requests",
									   true, false, false),
				new MBeanAttributeInfo(ENABLE_IPV6, "java.lang.boolean",
									   "Indicates whether IPV6 is enabled for SOAP LEG",
									   true, false, false),
		};
		
		super.buildDynamicMBeanInfo();
	}
	
	/**
	 * Matches the name against each attribute in turn and returns on the first hit; names not
	 * handled here fall through to the base class. Primitive fields are autoboxed and engine
	 * counters are read live on each call.
	 */
	public Object getAttribute(String attributeName)
	                    throws AttributeNotFoundException, MBeanException,
	                           ReflectionException {
		
		preGetAttribute(attributeName);
		if (attributeName.equals("isValid"))
			return new Boolean(isValid);
		
		if(attributeName.equals(SOAP_SERVER_PORT)) {
			return soapServerPort;
		}
		if (attributeName.equals(START_SOAP_SERVER)) {
			return startSoapServer;
		}
		if (attributeName.equals(ENABLE_IPV6)) {
            return enableIPV6;
        }
		if (attributeName.equals("soapServerStarted")) {
			return soapServerStarted;
		}
		
		if (attributeName.equals(SUPPORTED_PULL_TYPE)) {
			return supportedPullType;
		}
		if (attributeName.equals("customizerClassName")) {
			return customizerClassName;
		}
		if (attributeName.equals("customizerJarPath")) {
			return customizerJarPath;
		}
		if (attributeName.equals("customizerPkgFilePath")) {
			return customizerPkgFilePath;
		}
		// An empty array rather than null is returned before any customizer exists.
		if (attributeName.equals("customizerStats")) {
			return (logonCustomizer == null ?
					new String[0] : logonCustomizer.getStatistics());
		}
		if (attributeName.equals("queryClassName")) {
			return queryClassName;
		}
		if (attributeName.equals("queryJarPath")) {
			return queryJarPath;
		}
		if (attributeName.equals(URL)) {
			return url;
		}
		if (attributeName.equals(LOG_FAILED_QUERIES)) {
			return new Boolean(engine.isLogFailed());
		}
		if (attributeName.equals(LOG_ALL_QUERIES)) {
			return new Boolean(engine.isLogAll());
		}
		if (attributeName.equals("supportedCapabilities")) {
			return engine.getSupportedCapabilities();
		}		
		// The two toString attributes report "N/A" while the object has not been built yet.
		if (attributeName.equals("customizer.toString")) {
			return (logonCustomizer != null ? logonCustomizer.toString() : 
				                              "N/A");
		}
		if (attributeName.equals("queryPerformer.toString")) {
			return (queryPerformer != null ? queryPerformer.toString() : 
				                             "N/A");
		}
		if (attributeName.equals(FAILED_CUSTOMIZATIONS)) {
			return new Long(engine.getFailedCustomization());
		}
		if (attributeName.equals(FAILED_QUERIES)) {
			return new Long(engine.getFailedQueries());
		}
		if (attributeName.equals(SUCCESSFUL_LOGINS)) {
			return new Long(engine.getSuccessfulLogins());
		}
		if (attributeName.equals(FAILED_LOGINS)) {
			return new Long(engine.getFailedLogins());
		}
		if (attributeName.equals(FAILED_CUSTOMIZATIONV6)) {
			return new Long(engine.getFailedCustomizationV6());
		}
		if (attributeName.equals(FAILED_QUERIESV6)) {
			return new Long(engine.getFailedQueriesV6());
		}
		if (attributeName.equals(SUCCESSFUL_LOGINSV6)) {
			return new Long(engine.getSuccessfulLoginsV6());
		}
		if (attributeName.equals(FAILED_LOGINSV6)) {
			return new Long(engine.getFailedLoginsV6());
		}
		if (attributeName.equals("handledEventsCounter")) {
			return new Long(engine.getHandledEventsCounter());
		}
		if (attributeName.equals(CONCURRENT_QUERIES)) {
			return new Long(engine.getActiveQueries());
		}
		if (attributeName.equals(CONCURRENT_QUERIES_HIGH_WATER_MARK)) {
			return new Long(engine.getActiveQueriesHighWaterMark());
		}
		if (attributeName.equals(VERSION_STRING)) {
			return versionInfo.getVersionString();
		}
		if (attributeName.equals(START)) {
			return new Boolean(isMBeanStarted);
		}
		if (attributeName.equals(USERNAME)) {
			return username;
		}
		if(attributeName.equals(UPDATED_POLICY_LOGINS)) {
			// Both updated-policy counters stay 0 until start() has created updateSubscriberImpl
			// at least once.
			return new Long(updateSubscriberImpl == null ? 0L : updateSubscriberImpl.getUpdatedPolicyLogins());
		}
		if(attributeName.equals(UPDATED_POLICY_LOGINSV6)) {
			return new Long(updateSubscriberImpl == null ? 0L : updateSubscriberImpl.getUpdatedPolicyLoginsv6());
		}
		return super.getAttribute(attributeName);
	}

	/**
	 * Only the engine's counters are reset; the updated-policy counters held by
	 * updateSubscriberImpl are not touched.
	 */
	public void resetStatistics() {
		logcat.debug("Reset statistics called");
		engine.resetStatistics();
	}
	
	/**
	 * Reads its own config file and ignores both parameters. Checks run in a fixed order and the
	 * first failure returns a FAILURE result. The customizer and query performer are built only to
	 * prove they can be built and are then discarded. When the leg is enabled, the port, IPv6,
	 * SOAP-server and pull type fields are updated even if a later check fails.
	 */
	public ValidationResult validateConfiguration(CompleteConfiguration cfg,
	                                              boolean isBoot) {
		ValidationResult res = new ValidationResult();
		
		try {
			logcat.debug("validateConfiguration called");
			isValid = false;
			// Captured before the live flags are re-read below, so applyConfiguration can detect
			// that the SOAP-server or IPv6 setting changed.
			oldStartSoapServer = startSoapServer;
			oldEnableIPV6 = enableIPV6;
			CompleteConfFile legCfg = null;
			try {
				legCfg = LegUtils.loadConfigFile(confFile, true);
			} catch (IllegalArgumentException ex) {
				res.addError(ex.getMessage());
				res.setResult("FAILURE");
				return res;
			}
			
			if (legCfg == null) {
				String msg = "Cannot load SOAP LEG configuration file " + 
				             confFile;
				res.addError(msg);
				res.setResult("FAILURE");
				return res;
			}
			// Parse errors fail validation and are reported together with any warnings.
			if (legCfg.getErrors().length > 0) {
				res.addAll(legCfg.getErrors(), legCfg.getWarnings(), confFile);
				res.setResult("FAILURE");
				return res;
			}
			// The four arrays are parallel, one entry per key: label, value read from the file,
			// check code and flag. A non-empty result holds error messages, and all of them are
			// reported.
			String[] results = 
				ConfigurationUtil.validate(
					SOAP_LEG_SECTION, 
					new String[] {LOG_FAILED_LABEL, LOG_ALL_LABEL, 
								  THREAD_POOL_SIZE_LABEL, START_LABEL, SOAP_REQUEST_TTL_LABEL},
					new String[] {
						legCfg.getProperty(SOAP_LEG_SECTION, 
							               LOG_FAILED_LABEL),
						legCfg.getProperty(SOAP_LEG_SECTION, LOG_ALL_LABEL), 
						legCfg.getProperty(SOAP_LEG_SECTION, 
								           THREAD_POOL_SIZE_LABEL),
						legCfg.getProperty(SOAP_LEG_SECTION, START_LABEL),
						legCfg.getProperty(SOAP_LEG_SECTION, SOAP_REQUEST_TTL_LABEL)},
					new int[] {1, 1, 2, 1, 2},
					new boolean[] {false, false, false, false, false});
									  
			if (results.length != 0) {
				res.addErrors(results, confFile);
				res.setResult("FAILURE");
				return res;
			}
			
			
			// The URL and server settings are checked and read only when the leg is enabled;
			// otherwise these fields keep their previous values.
			boolean legEnabled = 
				legCfg.getBooleanParam(SOAP_LEG_SECTION, START_LABEL, 
									   DEFAULT_START_VALUE);
			if (legEnabled) {
				if (legCfg.getProperty(SOAP_LEG_SECTION, URL_LABEL) == null) {
					res.addError("'" + URL_LABEL + 
								 "' parameter cannot be empty.", confFile);
					res.setResult("FAILURE");
					return res;
				} else {
					String urlStr = 
						legCfg.getProperty(SOAP_LEG_SECTION, URL_LABEL);
					try {
						new URL(urlStr);
					} catch (MalformedURLException ex) {
						res.addError("'" + URL_LABEL + 
									 "' parameter is not a valid URL" + 
									 ": " + ex.getMessage(), confFile);
						res.setResult("FAILURE");
						return res;
					}
				}
				soapServerPort =  legCfg.getIntParam(SOAP_LEG_SECTION, SOAP_SERVER_PORT_LABEL, DEFAULT_SOAP_SERVER_PORT);
				logcat.debug("SM soapServerPort=" + soapServerPort);
				// Get the initial value for ENABLE_IPV6 and store it
				enableIPV6 =
					legCfg.getBooleanParam(SOAP_LEG_SECTION, ENABLE_IPV6,
											false);
				startSoapServer = legCfg.getBooleanParam(SOAP_LEG_SECTION, START_SOAP_SERVER_LABEL, false);
				logcat.debug("SM startSoapServer=" + startSoapServer);
				supportedPullType = 
						legCfg.getStringParam(SOAP_LEG_SECTION, PULL_TYPE_LABEL, PULL_TYPE_DEFAULT);
			}
            // The pull type is checked against the two allowed values even when the leg is
            // disabled; only the exact string "sucess", the same spelling this method sets on
            // success, counts as passing.
            String result = 
                ConfigurationUtil.validate(
				SOAP_LEG_SECTION, PULL_TYPE_LABEL,
                legCfg.getProperty(SOAP_LEG_SECTION, PULL_TYPE_LABEL),
                new String[] {PULL_TYPE_ANONYMOUS_LABEL,
                              PULL_TYPE_INTRODUCED_LABEL}, false);
            if (result == null || !result.equals("sucess")) {
                res.addError(result, confFile);
                res.setResult("FAILURE");
                return res;
            }
            
            
            logcat.debug("Finished validating " + SOAP_LEG_SECTION + 
			             " section successfully");
			
			String _customizerClassName = 
				legCfg.getProperty(PACKAGE_SECTION, CLASS_LABEL, 
								   PKG_CLASS_DEFAULT);
			String _customizerJarPath = 
				legCfg.getProperty(PACKAGE_SECTION, JAR_LABEL, 
					               PKG_JAR_DEFAULT);
			// The jar file is checked for existence before any class loading is tried; a null path
			// skips this check.
			if (_customizerJarPath != null) {
				File jarFile = new File(_customizerJarPath);			
				
				if (!jarFile.exists()) {

					res.addError("The file defined in parameter " + JAR_LABEL + 
  								" section [" + PACKAGE_SECTION + 
  								"] does not exist (" + _customizerJarPath + 
  								')', confFile);
					res.setResult("FAILURE");
					return res;
				}
			}
		    SubscriberLogonCustomizer customizer = 
				LegUtils.createSubscriberLogonCustomizer(_customizerClassName, 
						                                 _customizerJarPath);
		    // A null customizer means the class could not be created from the given class name and
		    // jar.
		    if (customizer == null) {
		    	res.addError("The class defined in parameter " + CLASS_LABEL +
			    	" section [" + PACKAGE_SECTION + "] does not exist (" + 
			        _customizerClassName + ')', confFile);
		    	res.setResult("FAILURE");
		    	return res;
		    }
		    String message;
			try {
				String pkgFile = legCfg.getProperty(PACKAGE_SECTION, 
                        PKG_CFG_FILE_LABEL, PKG_CFG_FILE_DEFAULT);
				// Validation passes true as the second argument, while applyConfiguration passes
				// false for the same file.
				customizer.init(pkgFile, true, LEG_PREFIX, true);
			} catch (IllegalArgumentException ex) {
				message = ex.getMessage();
				// Messages starting with "error:" fail validation with the six-character prefix
				// stripped, so "error:bad key" is reported as "bad key"; any other message becomes
				// a warning and validation continues.
				if (message.startsWith("error:")) {
					message = message.substring(6);
				    res.addError(message);
				    res.setResult("FAILURE");
				    return res;
				} else {
					res.addWarning(message);
				}
			}
			
			logcat.debug("Finished validating " + PACKAGE_SECTION + 
			" section successfully");
			
			String _queryClassName = 
				legCfg.getProperty(QUERY_SECTION, CLASS_LABEL, 
								   QUERY_CLASS_DEFAULT);
			String _queryJarPath = 
				legCfg.getProperty(QUERY_SECTION, JAR_LABEL,
								   QUERY_JAR_DEFAULT);
			if (_queryJarPath != null) {
				File jarFile = new File(_queryJarPath);			
				
				if (!jarFile.exists()) {

					res.addError("The file defined in parameter " + JAR_LABEL + 
  								" section [" + QUERY_SECTION + 
  								"] does not exist (" + _queryJarPath + ')');
					res.setResult("FAILURE");
					return res;
				}
			}
			// Created only to prove the class can be loaded and instantiated; the instance is
			// neither initialized nor kept.
			QueryPerformer query = 
				createQueryPerformer(_queryClassName, _queryJarPath);
			if (query == null) {
				res.addError("The class defined in parameter " + CLASS_LABEL +
			    	" section [" + QUERY_SECTION + "] does not exist (" + 
			        _queryClassName + ')' );
		    	res.setResult("FAILURE");
		    	return res;
			}
			
			logcat.debug("Finished validating " + QUERY_SECTION + 
					" section successfully");			

			
			// Reached only when every section passed.
			isValid = true;

			res.setResult("sucess");

			return res;
		} catch (Throwable ex) {
			res.addError("Error occurred: " + ex.getMessage());
			res.setResult("FAILURE");

			return res;
		}
	}
	
	/**
	 * Static factory shared with applyConfiguration. With a jar path, a fresh JarClassLoader
	 * holding only that jar loads the class. Without one, the class is looked up through this
	 * class's own loader, then through the system class loader if not found. It returns null on a
	 * missing class, a failed instantiation or illegal access; a class that does not implement
	 * QueryPerformer throws ClassCastException, which is not caught here.
	 */
	public static QueryPerformer createQueryPerformer(String className, String jarPath) {
		
		logcat.info("Creating Query performer");
		ClassLoader classLoader = null;
	    if (jarPath != null) {
	        try {
	            JarClassLoader jarCL = new JarClassLoader();
	            jarCL.addJarFile(jarPath);
	            classLoader = jarCL;
	        }
	        catch (IOException ioe) {
	            logcat.error("JAR " + jarPath + " not loaded: " +
	                             ioe.getMessage(), ioe);
	            return null;
	        }
	    }
        try {
        	QueryPerformer cls = null;

        	if (classLoader != null) {
        		logcat.info("loading from the the JAR class loader");
                // Class.forName with true initializes the class, and newInstance needs an
                // accessible no-argument constructor.
                cls = (QueryPerformer) Class.forName(className, true, classLoader).newInstance();
        	}
        	else {
	        	try {
	        		logcat.info("loading from the MBean's class loader");
                    cls = (QueryPerformer)Class.forName(className).newInstance();
	        	}
	        	catch (ClassNotFoundException snf1) {
	        		logcat.info("loading from the the system class loader");
	        		classLoader = ClassLoader.getSystemClassLoader();
	                cls = (QueryPerformer) Class.forName(className, true, classLoader).newInstance();
	        	}
        	}
            return cls;
        }
        catch (ClassNotFoundException cnfe) {
            logcat.error("Class " + className + " not found: " + cnfe, cnfe);
            return null;
        }
        catch (InstantiationException ie) {
            logcat.error("Class " + className + " not instantiated: " + ie, ie);
            return null;
        }
        catch (IllegalAccessException iae) {
            logcat.error("Class " + className + " accessed illegally: " + iae, iae);
            return null;
        } 
		
	}	

	/**
	 * Re-reads the config file and ignores both parameters. Engine settings are pushed first, then
	 * the customizer and query performer are reused or rebuilt, and finally the leg is stopped
	 * and/or started. A failed customizer init returns early, after the engine settings and live
	 * flags were already updated but before the performer and start/stop steps run.
	 */
	public void applyConfiguration(CompleteConfiguration configuration,
								   boolean isBoot) {
		logcat.debug("Applying configuration");
		CompleteConfFile legCfg = null;
		try {
			legCfg = LegUtils.loadConfigFile(confFile, true);
		} catch (IllegalArgumentException ex) {
			logcat.error(ex.getMessage());
			return;
		}
		if (legCfg == null) {
			String msg = "Cannot load SOAP LEG configuration file " + 
			             confFile;
			logcat.error(msg);
			return;
		}
		
		boolean legEnabled = 
			legCfg.getBooleanParam(SOAP_LEG_SECTION, START_LABEL, 
								   DEFAULT_START_VALUE);
		// Logging flags and pool size reach the engine on every apply, whether or not the leg is
		// enabled.
		engine.setLogFailed(legCfg.getBooleanParam(SOAP_LEG_SECTION, 
												   LOG_FAILED_LABEL,
												   LOG_FAILED_DEFAULT));
		engine.setLogAll(legCfg.getBooleanParam(SOAP_LEG_SECTION, 
												LOG_ALL_LABEL,
												LOG_ALL_DEFAULT));
		engine.setPoolSize(legCfg.getIntParam(SOAP_LEG_SECTION, 
											  THREAD_POOL_SIZE_LABEL,
											  THREAD_POOL_SIZE_DEFAULT));
		// check if capabilities changed so the LEG can be restarted
        String pullTypeStr =
            legCfg.getProperty(SOAP_LEG_SECTION, PULL_TYPE_LABEL, PULL_TYPE_DEFAULT);
        // Read before the overwrite below so the old and new capabilities can be compared.
        long[] oldCapabilities = engine.getSupportedCapabilities();
        
        // Only the exact value "anonymous" selects the first capability set; any other value,
        // including a missing key (defaulting to introduced), selects the second.
        if (PULL_TYPE_ANONYMOUS_LABEL.equals(pullTypeStr)) {
            engine.setSupportedCapabilities(new long[] {
                65793L
            });
        } else {
            engine.setSupportedCapabilities(new long[] {
                131329L
            });
        }
		
		boolean capabilitiesChanged = false;
		// This is called on initialization 
		if (oldCapabilities == null || isCapabilitiesConfigChanged(oldCapabilities, engine.getSupportedCapabilities())) {
			capabilitiesChanged = true;
		}
		logcat.debug("Capabilities configuration was changed: " + capabilitiesChanged);
		
		boolean restartMBean = false;
		// Get the updated value for ENABLE_IPV6 and store it, based on the new value the LEG might be restarted (stop()/start())
		enableIPV6 =
			legCfg.getBooleanParam(SOAP_LEG_SECTION, ENABLE_IPV6, false);
		startSoapServer = legCfg.getBooleanParam(SOAP_LEG_SECTION, START_SOAP_SERVER_LABEL, false);
		if (oldStartSoapServer != startSoapServer || oldEnableIPV6 != enableIPV6) {
			restartMBean = true;
		} 
		
		String pkgFilePath = 
            legCfg.getProperty(PACKAGE_SECTION, PKG_CFG_FILE_LABEL, 
                               PKG_CFG_FILE_DEFAULT);
		String _customizerClassName = 
			legCfg.getProperty(PACKAGE_SECTION, CLASS_LABEL, 
							   PKG_CLASS_DEFAULT);
		String _customizerJarPath = 
			legCfg.getProperty(PACKAGE_SECTION, JAR_LABEL, 
				               PKG_JAR_DEFAULT);
		
		logcat.debug("Applying customizer config - " + "NEW: class - " + 
				                                _customizerClassName + ", jar - " + 
				                                _customizerJarPath + ", pkgFilePath - " + 
				                                pkgFilePath + " OLD: class -" + 
				                                customizerClassName + ", jar - " + 
				                                customizerJarPath + ",  pkgFilePath - " +
				                                customizerPkgFilePath);
		// The existing customizer is reused unless there is none yet or its class, jar or package
		// file changed; the tracking fields are updated before the new customizer is created.
		SubscriberLogonCustomizer customizer = logonCustomizer;
		if (logonCustomizer == null || 
		    isPackageCustomizationConfigChanged(customizerClassName, 
                                                customizerJarPath, 
                                                customizerPkgFilePath, 
                                                _customizerClassName, 
                                                _customizerJarPath, 
                                                pkgFilePath)) {
			this.customizerClassName = _customizerClassName;
			this.customizerJarPath = _customizerJarPath;
			this.customizerPkgFilePath = pkgFilePath;
		    customizer = 
		    	LegUtils.createSubscriberLogonCustomizer(_customizerClassName, 
		    		                                     _customizerJarPath);
		}
		// Reads the same key as pkgFilePath above, so a reused customizer is re-initialized from
		// the current package file on every apply.
		String pkgFile = legCfg.getProperty(PACKAGE_SECTION, 
                PKG_CFG_FILE_LABEL, PKG_CFG_FILE_DEFAULT);
		try {
			customizer.init(pkgFile, false, LEG_PREFIX, true);
		} catch (IllegalArgumentException ex) {
			logcat.error("SOAP_LEG: " + ex.getMessage());
			return;
		}
		// The customizer is stored and handed to the engine only after its init succeeded.
		this.logonCustomizer = customizer;
		engine.setCustomizer(customizer);
		
		
		String newQueryClassName = 
			legCfg.getProperty(QUERY_SECTION, CLASS_LABEL, 
					           QUERY_CLASS_DEFAULT);
		String newQueryJarPath = 
			legCfg.getProperty(QUERY_SECTION, JAR_LABEL,
					           QUERY_JAR_DEFAULT);
		String newUrl = 
			legCfg.getProperty(SOAP_LEG_SECTION, URL_LABEL, null);
		long newRequestTtl = legCfg.getLongParam(SOAP_LEG_SECTION, SOAP_REQUEST_TTL_LABEL, 
				soapRequestTtl);
		QueryPerformer querier = queryPerformer;
		// The query performer is rebuilt when there is none yet, or when the TTL, class, jar or
		// URL changed. The fields are updated only when the LEG is enabled. Otherwise no new
		// performer is made and the previous one and its fields stay.
		if (queryPerformer == null || 
			this.soapRequestTtl != newRequestTtl ||
			isQueryCustomizationConfigChanged(queryClassName, queryJarPath, url, newQueryClassName, newQueryJarPath, newUrl)) {
		    if (legEnabled) {
		    	this.queryClassName = newQueryClassName;
		    	this.queryJarPath = newQueryJarPath;
		    	this.url = newUrl;
		    	this.soapRequestTtl = newRequestTtl;
				// Built from the fields just updated above; the TTL is set before init, and the
				// performer is not yet registered with the engine.
				querier = createQueryPerformer(queryClassName, queryJarPath);
				querier.setRequestTtl(soapRequestTtl);
				
				querier.init(url, null, false, SOAP_LEG_SECTION);
				
				logcat.debug("Created query perfromer: " + queryClassName);
		    }
		}
		// Logging flags are copied on every apply, so a reused performer also picks up new flag
		// values.
		if (querier != null) {
			querier.setLogAll(engine.isLogAll());
			querier.setLogFailed(engine.isLogFailed());
		}
		
		// The engine always receives the current performer, which stays null until the leg has
		// been enabled at least once.
		this.queryPerformer = querier;
		engine.setQueryPerformer(queryPerformer);
		
		// Stops the leg when it is running and is now disabled, or when its capabilities,
		// SOAP-server or IPv6 setting changed; the next check then starts it again if enabled. For
		// example, a running leg whose pull type changes from anonymous to introduced is stopped
		// and restarted with the new capabilities. On the first apply, nothing is running yet, so
		// it is only started.
		if (isMBeanStarted && 
			(!legEnabled || capabilitiesChanged || restartMBean)) {
			stop();
			isMBeanStarted = false;
		}
		if (legEnabled && !isMBeanStarted) {
			start();
			isMBeanStarted = true;
		}
	}
	

	/**
	 * Logs both arrays when debug logging is on, then reports a change when exactly one array is
	 * null, the lengths differ, or ArrayUtilities.compare finds different contents. For example,
	 * {1} versus {1,2} differ in length and return true. Its only caller passes a non-null old
	 * array and the array just set on the engine.
	 */
	private boolean isCapabilitiesConfigChanged(
			long[] oldCapabilities, long[] newCapabilities) 
	{
		
		if (logcat.isDebugEnabled()) {
			String[] s1 = oldCapabilities != null ? ArrayUtilities.longArrayToStringArray(oldCapabilities) : new String[0];
			String[] s2 = newCapabilities != null ? ArrayUtilities.longArrayToStringArray(newCapabilities) : new String[0];
			logcat.debug("isCapabilitiesConfigChanged called: old: " + 
                ArrayUtilities.stringArrayToString(s1, ",") + 
                " new: " + ArrayUtilities.stringArrayToString(s2, ","));
		}
		
		boolean capabilitiesChanged = false; 
		if ((oldCapabilities == null && newCapabilities != null) ||
            (oldCapabilities != null && newCapabilities == null) ||
			newCapabilities.length != oldCapabilities.length ||
		    !ArrayUtilities.compare(oldCapabilities, newCapabilities)) {
			capabilitiesChanged = true;
		}
		
		return capabilitiesChanged;
		
	}

	/**
	 * Compares the class name, jar path and package file pairs in that order, treating two nulls
	 * as equal. It returns true at the first differing pair and logs which one changed. For
	 * example, an old jar of null and a new jar of "/tmp/c.jar" returns true with "new jar".
	 */
	private boolean isPackageCustomizationConfigChanged(
			String oldCustomizerClassName, String oldJarClassName, String oldPkgFilePath,
			String newCustomizerClassName, String newJarClassName, String newPkgFilePath) {
		

		if (logcat.isDebugEnabled()) {
			logcat.debug("isPackageCustomizationConfigChanged called: old: class-" + 
                oldCustomizerClassName + " jar-" + oldJarClassName + 
                " pkg-" + oldPkgFilePath + 
                "new: class-" + newCustomizerClassName + " jar-" + newJarClassName + 
                " pkg-" + newPkgFilePath );
		}
		
		if ((oldCustomizerClassName == null && newCustomizerClassName != null) ||
            (oldCustomizerClassName != null && newCustomizerClassName == null) || 
			(oldCustomizerClassName != null && newCustomizerClassName != null && 
		     !oldCustomizerClassName.equals(newCustomizerClassName))) {
			logcat.debug("Customizer configuration changed - new class");
			return true;
		} else if ((oldJarClassName == null && newJarClassName != null) ||
                (oldJarClassName != null && newJarClassName == null) || 
			    (oldJarClassName != null && newJarClassName != null &&
				 !oldJarClassName.equals(newJarClassName))) {
			logcat.debug("Customizer configuration changed - new jar");
			return true;
		} else if ((oldPkgFilePath == null && newPkgFilePath != null) ||
                (oldPkgFilePath != null && newPkgFilePath == null) || 
			    (oldPkgFilePath != null && newPkgFilePath != null &&
				 !oldPkgFilePath.equals(newPkgFilePath))) {
			logcat.debug("Customizer configuration changed - new package file");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Applies the same null-aware comparison to the class name, jar path and URL of the query
	 * performer, combined into one boolean with no per-field log line; the TTL is compared
	 * separately by the caller.
	 */
	private boolean isQueryCustomizationConfigChanged(
			String oldCustomizerClassName, String oldJarClassName, String oldUri,
			String newCustomizerClassName, String newJarClassName, String newUri) {
		
		if (logcat.isDebugEnabled()) {
			logcat.debug("isQueryCustomizationConfigChanged called: old: class-" + 
                oldCustomizerClassName + " jar-" + oldJarClassName + " url-" + oldUri + 
                "new: class-" + newCustomizerClassName + " jar-" + newJarClassName + 
				" url-" + newUri );
		}
		
		return 
            ((oldCustomizerClassName == null && newCustomizerClassName != null) ||
             (oldCustomizerClassName != null && newCustomizerClassName == null) || 
			 (oldCustomizerClassName != null && newCustomizerClassName != null && 
			  !oldCustomizerClassName.equals(newCustomizerClassName))) ||
			((oldJarClassName == null && newJarClassName != null) ||
             (oldJarClassName != null && newJarClassName == null) || 
			 (oldJarClassName != null && newJarClassName != null &&
             !oldJarClassName.equals(newJarClassName))) ||
           ((oldUri == null && newUri != null) ||
            (oldUri != null && newUri == null) || 
			(oldUri != null && newUri != null &&
			 !oldUri.equals(newUri)));
	}

	/**
	 * Adds nothing to the shared configuration; this leg's settings come only from its own file.
	 */
	public void getConfiguration(CompleteConfiguration cfg) {
	}
	
 	public void getConfigurationKeys(CompleteConfiguration configuration) {}


    protected String getMBeanName() {
    	return MBEAN_NAME;
	}

    protected String getMBeanDescription() {
    	return MBEAN_DESCRIPTION;
	}

	/**
	 * Sets the engine's logging flags to their defaults after registration; applyConfiguration
	 * later overwrites them with the file's values.
	 */
	public void postAllRegister() {
        super.postAllRegister();
        engine.setLogAll(LOG_ALL_DEFAULT);
        engine.setLogFailed(LOG_FAILED_DEFAULT);
    }
	
	  /**
	   * Unregisters both external pull clients, logging any failure, then stops the engine before
	   * the base class stop; isMBeanStarted and the SOAP server are left as they are.
	   */
	  public void stopMBean() {
	        try {

	            getMBeanServer().invoke(
	                MBeanNames.EXTERNAL_PULL, "unregisterExternalPullClient",
	                new Object[] {"SOAP LEG"},
	                new String[] {"java.lang.String"});

	             getMBeanServer().invoke(
	                MBeanNames.EXTERNAL_PULL, "unregisterExternalPullIPv6Client",
	                new Object[] {"SOAP LEG"},
	                new String[] {"java.lang.String"});


	        }
	        catch (Exception except) {

	            logcat.error(except, except);

	        }
	        
	        engine.stop();
	        super.stopMBean();
	    }		
	/**
	 * Computes the two transition flags before the fields change: userFirstSet when there was no
	 * user and a non-empty name arrives, and userReset when a non-empty user is replaced by null.
	 * It then swaps the user in the users file and in the static PasswordProvider. The performer's
	 * service is re-initialized only on those transitions while the leg runs, so "a" to "b"
	 * triggers none. Any exception, such as soapUsersFile still being null, is logged and skips
	 * the remaining steps.
	 */
	public void setUsernamePassword(String argUsername, String argPassword, long authLevel) {
		logcat.debug("Setting user info for SOAP requests: " + 
				(argUsername == null ? "" : argUsername));
		try {
			boolean userFirstSet = 
				this.username == null && 
				argUsername != null && argUsername.length() > 0;
			boolean userReset = 
				this.username != null && this.username.length() > 0 && 
				argUsername == null;
			
			// delete the previous user
			if (this.username != null && this.username.length() > 0) {
				soapUsersFile.deleteUser(username);
			}
			this.username = argUsername;
			this.password = argPassword;
			// An empty, non-null name is still written to the users file, but it triggers neither
			// transition flag.
			if (argUsername != null) {
				soapUsersFile.setUser(argUsername, argPassword);
			}
			
			// Update the local SOAP leg password provider
			PasswordProvider.setUsername(argUsername);
			PasswordProvider.setPassword(argPassword);
			if (isMBeanStarted && queryPerformer != null && (userFirstSet || userReset)) {
				queryPerformer.initService();
			}
		} catch (Exception ex) {
			logcat.error("Failed to set user info for SOAP requests", ex);
		}
	}
	
	/**
	 * Adds a password lookup to the base validator: the value is read from the "password" key
	 * under the user's name in the base class's encFile, and null is returned when the key is
	 * missing.
	 */
	private class SoapUserValidator extends SmUserValidator {

		public SoapUserValidator(String filePath) {
			super(filePath);
		}
		
		public String getPassword(String _username) {
			return usersFile.encFile.getStringParam(_username, 
					                               "password", null);
		}
	}

	public boolean isSoapServerStarted() {
		return soapServerStarted;
	}	
	/**
	 * Lets outside code overwrite the flag that stop() checks before shutting down the SOAP
	 * server.
	 */
	public void setSoapServerStarted(boolean soapServerStarted) {
		this.soapServerStarted = soapServerStarted;
	}
		
}
