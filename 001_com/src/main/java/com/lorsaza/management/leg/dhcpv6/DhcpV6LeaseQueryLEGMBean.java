/*
 * Runs a JMX-managed gateway that takes IPv6 external pull requests and hands them to a shared
 * DHCPv6 lease query session handler, and that feeds a cache of /64 prefixes read from a CSV file.
 * validateConfiguration checks the LEG configuration file, the prefix CSV and the package
 * association class. applyConfiguration then rereads them, pushes each setting into the session
 * handler, builds the client identifier, request pool, watcher and login threads, and starts,
 * stops or restarts the LEG. start and stop register and unregister this object with the external
 * pull service and run the listener and helper threads, while the start and startCfg flags track
 * the running and configured states. startMBean must run before applyConfiguration or
 * getAttribute, because it fetches the session handler singleton that they dereference.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.jagornet.dhcpv6.xml.OpaqueData;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;
import com.lorsaza.management.dhcpv6.util.MACAddressFinder;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.leg.DhcpLeaseQueryVersion;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullIPv6Client;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperation;
import com.lorsaza.management.smm.LegEnableSupport;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Acts as the configuration participant, the IPv6 pull client, the CLI participant and the
 * enable/disable target for the LEG, all through one instance whose fields hold the applied
 * configuration and the running state.
 */
public class DhcpV6LeaseQueryLEGMBean extends ExtendedMBean 
                                    implements ConfigurationParticipant, ExternalPullIPv6Client, CliParticipant, LegEnableSupport
{
    private static Logger logcat = Logger.getLogger(DhcpV6LeaseQueryLEGMBean.class);
    
    // Configuration parameters 
    protected String confFile = "leaseqv6.cfg";
    protected String fileName = "ia_na_prefix.csv";
 
    protected static final String USERLOG_NAME = "DhcpV6LeaseQueryLEGMBean";
    protected static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.leaseqv6";
    /**
     * Formats user-log messages from the leaseqv6 property bundle. The same formatter is handed to
     * the session handler in startMBean and to the watcher thread when that thread is created, so
     * all three log through the same message keys.
     */
    protected CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);
    /**
     * Passed to the watcher thread on every apply. No method in this class changes it, so the
     * watcher always gets 1 unless a subclass sets it.
     */
    protected int delayBetweenBatches = 1;
    /**
     * Resolved in applyConfiguration only when start is configured, then used for the listener and
     * for the session handler's ports. When start is configured off, it keeps whatever an earlier
     * apply resolved, or stays null.
     */
    private InetAddress clientAddress = null;
    
    /**
     * Singleton fetched in startMBean. Nearly every other method dereferences it without a null
     * check, so startMBean has to run before any configuration or attribute call.
     */
    protected Dhcpv6LeaseQuerySessionHandler leaseQuerySessionHandler = null;
    
    /**
     * Created on the first apply that gets past client-id building. Later applies only update its
     * logging flag and delay, and start and stop reuse the same object.
     */
    protected Dhcpv6LeaseQuerySessionWatcherThread leaseQuerySessionMonitor = null;
    
    /**
     * A fresh listener is built on each successful start, bound to the listening port and client
     * address given to start. stop only asks it to end.
     */
    protected Dhcpv6LeaseQueryListener dhcpv6LeaseQueryListener = null;
    
    /**
     * True while applyConfiguration is pushing new settings. handleIPv6Subscriber drops pull
     * requests while it is set, and the finally block of apply resets it on every exit.
     */
    private boolean loadingConfiguration = false;
    
    // Start value -- whether to start the LEG
    private static final String LEG_SECTION = "DHCPv6-Lease-Query";
    private static final String START_LABEL = "start";
    private static final String MAX_CONCURRENT_SESSIONS_LABEL = "max_concurrent_sessions";
    /**
     * Used both as the session repository size and as the request object pool's maximum when the
     * file has no max_concurrent_sessions entry.
     */
    private static final int DEFAULT_MAX_CONCURRENT_SESSIONS = 256;
    private static final String MAX_DHCP_SERVERS_LABEL = "max_allowed_servers";
    /**
     * Fallback server list that apply uses when the file yields no servers. Validation rejects a
     * missing list, so this is reached only if the two disagree.
     */
    private static final String[] SERVER_DEFAULT_VALUE = {"::1"};
    /**
     * Limit for active_active mode only. active_standby is capped at two servers whatever this
     * value is.
     */
    private static final int  DEFAULT_MAX_DHCP_SERVERS = 3;
    /**
     * Server mode key and its two accepted values. Validation accepts only these exact strings;
     * apply compares against active_active without regard to case.
     */
    public  static final String SERVER_MODE = "server_mode";
    public  static final String DEFAULT_SERVER_MODE = "active_standby";
    public  static final String ACTIVE_ACTIVE_MODE = "active_active";
    
    public static final String SERVER_IPS_LABEL = "dhcpv6_servers";
    private static final String SERVER_PORT_LABEL = "server_port";
    private static final String LISTENNING_PORT_LABEL = "listening_port";
    private static final String CLIENT_PORT_LABEL = "client_port";
    private static final String CLIENT_ADDRESS_LABEL = "client_ipv6_address";
    private static final String SESSION_TIMEOUT_LABEL = "ipv6_session_timeout";
    private static final String NUM_OF_RETRIES_LABEL = "fail_over_criteria";
    private static final String USE_FORWARDER_LABEL = "use_forwarder";
    private static final String LOG_TIMED_OUT_QUERIES_LABEL = "log_timed_out_queries";
    private static final String LOG_FAILED_QUERIES_LABEL = "log_failed_queries";
    private static final String LOG_ALL_QUERIES_LABEL = "log_all_queries";
    private static final String LOG_LOGIN_FAILURES_LABEL = "log_login_failures";
    private static final String SUPPORT_AUTO_LOGOUT = "support_auto_logout";
    private static final String IA_NA_SUPPORTED_LABEL = "ia_na_supported";
    private static final String IA_NA_PREFIX_LENGTH_LABEL = "ia_na_prefix_length";
    /**
     * Logging switches loaded by applyConfiguration. The failed, all and login-failure flags go to
     * the session handler, while the timed-out flag goes to the watcher thread.
     */
    boolean logTimedoutQueries = true;
    boolean logFailedQueries = true;
    boolean logAllQueries = false;
    boolean logLoginFailures = true;

    
    /**
     * Seconds are not implied here; the value is passed to setDhcpServers as read. Negative values
     * from the file are replaced by 30 in apply and rejected in validation; 0 is accepted.
     */
    private int sessionTimeout = 30;
      
    /**
     * Passed to setDhcpServers together with the server list. Negative values fall back to 3 in
     * apply; 0 passes validation.
     */
    private int numberRetries = 3;
    
    /**
     * The auto logout value read by the latest apply; isOperationSupported answers capability 2
     * from it.
     */
    private boolean supportAutoLogout = false;
    /**
     * The auto logout value from the previous apply. apply compares it with supportAutoLogout to
     * decide whether a running LEG must be restarted, then copies the new value in.
     */
    private boolean supportAutoLogoutCfg = false;
    
    // Subscriber id section
    private static final String SUBSCRIBER_ID_SECTION_LABEL = "Subscriber ID";
    private static final String OPTION_LABEL = "dhcpv6_option";
    private static final String OPTION_TYPE_LABEL = "dhcpv6_option_type";
    private static final boolean DEFAULT_SUPPORT_AUTO_LOGOUT = false;
    private static final boolean DEFAULT_START_VALUE = false;
    /**
     * Running state: set only by a successful start() and cleared by stop().
     */
    private boolean start = DEFAULT_START_VALUE;
    /**
     * Configured state read from the start key on each apply. It decides whether apply starts or
     * stops the LEG, whether enableLEGs may restart it, and whether stop clears the prefix cache.
     */
    private boolean startCfg = DEFAULT_START_VALUE;
    
    /**
     * Written as the first two big-endian bytes of the client identifier built in
     * buildClientIdentifierOption, followed by CLIENT_HARDWARE_TYPE and then the MAC bytes.
     */
    public  static final short CLIENT_DUID_TYPE = 3;
    public  static final short CLIENT_HARDWARE_TYPE = 1;

    /**
     * Default UDP ports used when the file omits a port or gives one outside 0..65535.
     */
    public static final int CLIENT_PORT = 8546;
    public static final int SERVER_PORT = 9547;
    public static final int LISTENING_PORT = 8547;
    
    // The UDP port on which the LEG receives queries 
    private int listeningPort = LISTENING_PORT;
    // The UDP port from which the LEG sends queries
    private int clientPort = CLIENT_PORT;
    // The UDP port on which the servers await queries
    private int serverPort = SERVER_PORT;
    
    // DHCPv6 Lease Query  version info
    public static final boolean DEFAULT_IS_ENABLE_SNMP_BG_FOR_VLINKS = false;
    /**
     * Configured wish for SNMP BG support on vlinks. The value actually applied also needs a login
     * handler from the Vlink manager; see setEnableSnmpBgForVlinks.
     */
    private boolean isEnableSnmpBgforVlinks =  DEFAULT_IS_ENABLE_SNMP_BG_FOR_VLINKS;
    /**
     * Supplies the version string that is logged at startMBean and returned for the version
     * attribute.
     */
    private DhcpLeaseQueryVersion  versionInfo = new DhcpLeaseQueryVersion();
  
    // MBean attributes 
    public static final String  VERSION_STRING = "version";
    /**
     * Attribute names. getAttribute matches requests against these strings, and
     * buildDynamicMBeanInfo publishes them, so a renamed constant changes the name JMX clients
     * must use.
     */
    public static final String USE_FORWARDER = "Using forwarder";
    public static final String IS_RUNNING = "Is the LEG running";
    public static final String NUM_FAILED_QUERIES = "Number of failed queries";
    public static final String NUM_CONSEQUTIVE_FAILED_QUERIES = "Number of consequtive failed queries";
    public static final String NUM_FAILOVERS = "Number of fail overs";
    public static final String LISTENING_PORT_STRING = "Input port of the LEG";
    public static final String CLIENT_PORT_STRING = "Client output port";
    public static final String SERVER_PORT_STRING = "Server's port";
    public static final String SUB_ID_OPTION = "Sub. Id option";
    public static final String SUB_ID_OPTION_FORMAT = "Sub. Id option format";
    public static final String ACTIVE_SERVER = "Active DHCPv6 server";
    public static final String REDUNDANT_SERVER = "Redundant server";
    public static final String NUM_OF_ACTIVE_SESSSIONS = "Number of active sessions";
    public static final String ACTIVE_SESSSION_HIGH_WATTER =
        "Maximum number of active sessions";
    public static final String NUM_QUERIES_SENT = "Number of sent queries";
    public static final String NUM_RECEIVED_REPLIES = "Number of received replies";
    public static final String NUM_DISCARDED_REPLIES = "Number of discarded replies";
    public static final String NUM_LEASE_ACTIVE_REPLIES = "Number of active lease replies";
    public static final String NUM_LEASE_NOT_ACTIVE_REPLIES =
        "Number of not-active lease replies";
    public static final String NUM_ANONYMOUS_REPLIES = "Number of anonymous replies";
    public static final String NUM_FAILED_LOGINS = "Number of failed logins";
    public static final String NUM_FAILED_LOGOUTS = "Number of failed logouts";
    public static final String LOG_TIMED_OUT_QUERIES = "Log Timedout Queries";
    public static final String LOG_FAILED_QUERIES = "Log Failed Queries";
    public static final String LOG_ALL_QUERIES = "Log All Queries";
    public static final String LOG_LOGIN_FAILURES = "Log Login Failures";
    public static final String SESSION_TIMEOUT = "Session Timeout";
    public static final String NUM_OF_RETRIES = "Number of retries";
    public static final String CLIENT_IPV6_ADDRESS = "Client ipv6 Address";
    public static final String  PKG_OPTIONS = "DHCPv6 Options for package association";
    public static final String IA_NA_SUPPORTED = "IA_NA Supported";
    public static final String IA_NA_PREFIX_LENGTH = "IA_NA Prefix Length";
    
    // to speed up debug logging
    private boolean isDebugEnabled = logcat.isDebugEnabled();

    // Policy handler for this application
    
    // Configuration file for the logon handler 
    private static final String PKG_CONF_FILE = "dhcpv6_pkg.cfg";
    /**
     * Package association class used when the Package section names none. apply casts the handler
     * to this class to fetch options, so any other class leaves the package options unset.
     */
    private static final String PKG_ASSOCIATION_CLASS_DEFAULT = 
        "com.lorsaza.management.leg.dhcpv6.DefaultDhcpV6PkgAssociation";
    // Package association class name
    private String pkgAssociationClass = PKG_ASSOCIATION_CLASS_DEFAULT;
    
    // Package configuration information
    private static final String PACKAGE_SECTION = "Package";
    private static final String CLASS_LABEL = "class";
    // Subscriber logon handler
    private SubscriberLogonCustomizer pkgHandler = null;
    
    // DHCPv6 login handler thread
    private Dhcpv6LoginHandlerThread dhcpv6LoginHandlerThread = null;

    // Queue size for login messages
    private static final int INITIAL_LOGIN_QUEUE_SIZE = 1000;
    /**
     * Rebuilt on every apply with the new client identifier and session limit, then handed to the
     * session handler in place of the previous pool.
     */
    protected Dhcpv6RequestObjectPool dhcpv6RequestObjectPool = null;

    // Flag to indicate if snmp BG for the vlinks support enabled
    private static final String SNMP_BG_FOR_VLINKS_LABEL = "enable_snmp_bg_for_vlinks";
    
	//Configuration Parameters Ends
    private static String csvfilename = FileManagerMBean.getCodeRoot() + "config" 
	         + File.separator + "ia_na_prefix.csv";
	
    public static final String CSV_COMMA_SEPARATOR = ",";
    public static final String CSV_COLON_SEPARATOR = ":";

    /**
     * Called when the MBean starts. It logs the version and binds the session handler singleton,
     * which applyConfiguration and getAttribute rely on.
     */
    @Override
	public void startMBean() 
    {
    	logcat.info(versionInfo.getDhcpv6VersionString() + " started");
		UserLog.info("DHCP",versionInfo.getDhcpv6VersionString() + " started"); 

		// getInstance returns the shared handler, so several calls to startMBean bind the same
		// object and reset its formatter.
		leaseQuerySessionHandler = Dhcpv6LeaseQuerySessionHandler.getInstance();
		
		leaseQuerySessionHandler.setUserLogFormatter(userLogFormatter);
	}
    
    // Set the state of the snmp BG support for vlinks
    private void setEnableSnmpBgForVlinks()
    {
    	// Combines the configured flag with the Vlink manager's state. For example, a configured
    	// true with the Vlink manager stopped gives false on the thread. The caller must have
    	// created dhcpv6LoginHandlerThread first; apply does so just before calling.
    	LoginHandler loginHandler = getLoginHandler();
    	boolean isEnableSnmpBgVlinks = 
    		isEnableSnmpBgforVlinks && (loginHandler != null);
    	
    	// The thread always receives the combined value, which overrides the raw configured value
    	// set when the thread was first created.
    	dhcpv6LoginHandlerThread.setEnableSnmpBgforVlinks(isEnableSnmpBgVlinks);
    	
    	if(isEnableSnmpBgVlinks) {
    		// Set the LoginHandler object if snmp BG support is on
    		dhcpv6LoginHandlerThread.setLoginHandler(loginHandler);
    	}
    }
    
    // Get the LoginHandler of the Vlink manager,
    // or null if the Vlink manager is not running or cannot be queried.
    private LoginHandler getLoginHandler()
    {
    	// Reads the Vlink manager's startValue attribute and, only when it is true, its login
    	// handler object. Each listed JMX failure is logged and yields null, so SNMP BG support is
    	// then turned off rather than failing the apply.
    	MBeanServer mbeanServer = getMBeanServer();
    	LoginHandler loginHandler = null;
    	
    	try {
    		boolean isVlmRunning = ((Boolean) mbeanServer.getAttribute(
                    MBeanNames.VLINK_MNGR,
                            "startValue")).booleanValue();
    		// Check if the Vlink manager application is running 
    		// Set the loginHandler only if the application is running
		    if (isVlmRunning) {
		    	// Get the login handler
		        loginHandler = (LoginHandler) mbeanServer.getAttribute(
		                    MBeanNames.VLINK_MNGR,
		                    "Login Handler Object");
		    }
    	} catch (AttributeNotFoundException e) {
    		logcat.error("Error while getting LoginHandler : "+e);
    	} catch (InstanceNotFoundException e) {
    		logcat.error("Error while getting LoginHandler : "+e);
		} catch (MBeanException e) {
			logcat.error("Error while getting LoginHandler : "+e);
		} catch (ReflectionException e) {
			logcat.error("Error while getting LoginHandler : "+e);
		}
    	
		// Null means either the Vlink manager is stopped or one of the JMX reads failed.
		return loginHandler;
    }
    
    /**
     * Name under which the framework registers this MBean; it differs from the LEG name used when
     * registering with the pull service.
     */
    @Override
    protected String getMBeanName()
    {
        return "DhcpV6LeaseQueryLEG";
    }

	/**
	 * IPv4 pull requests are accepted from the pull service but do nothing; this LEG only queries
	 * IPv6 leases.
	 */
	public void handleSubscriber(ExternalOperation executingoperation)
    {
        if(logcat.isDebugEnabled()) 
            logcat.debug("DhcpV6LeaseQueryLEG :: Ignoring IPV4 Pull requests");
        // No-op for IPv4
    }
    
    // Handle requests from the external pull mechanism
	public void handleIPv6Subscriber(ExternalOperation executingoperation)
    {
	    // Refreshed here because this is the hot path; the debug checks below then use the cached
	    // value.
	    isDebugEnabled = logcat.isDebugEnabled();
	    
	    // Requests are dropped silently, apart from a debug log, when the LEG is not running or an
	    // apply is in progress.
	    if(start && !loadingConfiguration) {
	        SubscriberLoginData queriedData = executingoperation.getQueriedSubData();
	        // Only the first mapping is examined. The operation is accepted when its first mapping
	        // type equals the first IPv6 mapping type; its first mapping is then taken as the
	        // address to query.
	        if (queriedData != null && queriedData.mappings != null 
	                && queriedData.mappingTypes[0] == SubscriberMappings.ALL_IPV6_MAPPINGS[0]) {
	            String ip = queriedData.mappings[0];
	            try {
	                if (isDebugEnabled) {
		                logcat.debug("Going to send dhcpv6 lease query ");
	                }
	                // The handler returns whether the query went out; false only suppresses the
	                // debug message, and nothing is retried here.
	                if (leaseQuerySessionHandler.sendQueryRequest(executingoperation)) {
	                    if (isDebugEnabled) {
		                    logcat.debug("Query for IPv6=" + ip + " has been sent");
	                    }
	    	        }
	            } catch (Exception ex) {
	                logcat.error("Failed to send query for IP=" + ip, ex);
	            }
	            // Returning here keeps the error below for malformed operations only; a failed
	            // send has already been logged with its exception.
	            return;
	        }
	        // Reached when the operation carries no subscriber data, no mappings, or a first
	        // mapping that is not IPv6.
	        logcat.error("Invalid IP range in the operation, pull request dropped");
    	} else {
    	    if (isDebugEnabled) {
    	        logcat.debug("Loading configurations...Returing");
    	    }
    	}
    }
    /**
     * Drives noOfRepeated synthetic pull requests through handleIPv6Subscriber, one at a time on
     * the caller's thread. It returns false for a non-literal address or the first time an
     * operation cannot be built, which ends the loop early; otherwise true, whether or not queries
     * were sent.
     */
    public boolean generateDhcpv6LeaseQueryIncementIP(String ipv6address,int noOfRepeated)
    {
    	if(!IPV6Utilities.isIPv6LiteralAddress(ipv6address)) {
    		logcat.error("\tInvalid IPV6 address " + ipv6address);
    		return false;
    	}
    	long startTime = System.currentTimeMillis();
    	// The address is split into two longs, the upper and lower 64 bits, so each half can be
    	// stepped on its own.
    	long[] ipv6 = IPV6Utilities.getIPv6StringNonPrefixAsLong(ipv6address);
    	
    	// One data object is reused; its mappings, types and domain are overwritten on each pass
    	// before a new operation is built from it.
    	SubscriberLoginData subData = new SubscriberLoginData();
    	for(int i=0;i<noOfRepeated;i++) {
    		// i is added to both halves. With i = 2, the upper and lower 64 bits each grow by 2,
    		// so successive requests differ in both halves of the address.
    		long[] ip = {ipv6[0]+i,ipv6[1]+i};
    		subData.mappings = new String[] {IPV6Utilities.getIPv6As128BitsString(ip)} ;
    		subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
    		subData.domain = "subscribers";
            ExternalPullOperation pullOperation = null;
           
            try {
                // Only the subscriber data is supplied; the other constructor arguments are null.
                pullOperation = new ExternalPullOperation(null, null, subData, null);
            } catch (SubscriberMappingException e) {
                logcat.error("SubscriberMappingException -->>Failed to create operation "+e.getMessage());
                return false;
            } catch (SubscriberDomainException e) {
                logcat.error("SubscriberDomainException -->>Failed to create operation "+e.getMessage());
                return false;
            }
            handleIPv6Subscriber(pullOperation);
    	}
    	long endTime = System.currentTimeMillis();
    	long totalTime = endTime - startTime;
    	logcat.error("totalTime -->>>"+totalTime);
    	return true;
    }

	/**
	 * No CLI dump is produced for this LEG; the configuration lives in its own files.
	 */
	@Override
    public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String[] interfaceIds,
            String domainName) 
    {
    }

	/**
	 * Nothing to reset from the CLI; the body is empty.
	 */
	@Override
    public void resetConfiguration(CliFeedbackWriter writer) {	
    }
	
    // Validate the configuration file.
    @Override
	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
    {
		
		// Checks the LEG configuration in a fixed order and stops at the first problem, returning
		// a FAILURE result with that single message. It reads files only; the package handler,
		// though, is created and initialised here and kept for apply.
		ValidationResult res = new ValidationResult();
        SMCompleteConf legCfg = null;
        try {
            // Load problems surface either as the two exceptions caught below or as a null result,
            // which is checked after the CSV step.
            legCfg = LegUtils.loadConfigFile(confFile, true);
            
            // The CSV is checked before the config file's null check, so a bad prefix file fails
            // validation even when the config file could not be loaded.
            String importResult = importCSVFile(csvfilename);
            if(importResult == null){
            	String msg = "Cannot load an Empty File ..." + csvfilename;
                logcat.info(msg);
            	}
            else if(importResult.equalsIgnoreCase("NOFILE")) {
            	String msg = "File does not exist..." + csvfilename;
            	logcat.info(msg);
            }
            else if(!importResult.equalsIgnoreCase("success")){
            	String msg = "Cannot load IPV6_Prefix file " + csvfilename + ": Invalid 64 bit Ip Found :" + importResult;
            	res.addError(msg);
            	res.setResult("FAILURE");
            	return res;
            }
        } catch (IllegalArgumentException ex) {
            res.addError(ex.getMessage());
            res.setResult("FAILURE");
            return res;
        } catch (IOException e) 
        {
            res.addError(e.getMessage());
            res.setResult("FAILURE");
            return res;
		}
               
        // A null config means the file could not be read; nothing further can be checked.
        if (legCfg == null) {
            String msg = "Cannot load DHCPV6 Lease Query LEG configuration file " + confFile;
            res.addError(msg);
            res.setResult("FAILURE");
            return res;
        }
        // Read early because it decides whether the client address checks further down apply.
        boolean legStart = legCfg.getBooleanParam(LEG_SECTION,
                        START_LABEL, DEFAULT_START_VALUE);
        
        int numSessionsProperty = legCfg.getIntParam(LEG_SECTION, 
                        MAX_CONCURRENT_SESSIONS_LABEL, DEFAULT_MAX_CONCURRENT_SESSIONS);
        // At least one concurrent session is required; 0 or any negative count fails.
        if (numSessionsProperty < 1) {
            String msg = "numberSession property is too small";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        } 
  
        // Only matters in active_active mode; see the server count check below.
        int maxPermittedServers =  legCfg.getIntParam(LEG_SECTION, 
                MAX_DHCP_SERVERS_LABEL, DEFAULT_MAX_DHCP_SERVERS);
        
        String server_mode = legCfg.getStringParam(LEG_SECTION, SERVER_MODE, DEFAULT_SERVER_MODE);
        // The match is exact and case-sensitive, so a value such as Active_Active fails here.
        if(!(server_mode.equals(DEFAULT_SERVER_MODE) || server_mode.equals(ACTIVE_ACTIVE_MODE))) 
        {
            String msg = "Server mode can only be active_active or active_standby.";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
        
        // Mandatory here; apply would fall back to ::1 but validation never lets an empty entry
        // through.
        String[] ips = legCfg.getPropertyArray(LEG_SECTION, SERVER_IPS_LABEL, null);
        if (ips == null) {
            String msg = "dhcpv6_servers (mandatory) does not exist in configuration file";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
        
        // With the defaults, active_standby allows at most 2 servers and active_active at most 3.
        // Three servers in active_standby fail; four in active_active fail.
        if((server_mode.equals(DEFAULT_SERVER_MODE) && ips.length > 2) || 
                (server_mode.equals(ACTIVE_ACTIVE_MODE) && ips.length > maxPermittedServers))
        {
            String msg = "Too many DHCP servers configured";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res; 
        }
                
        // Every entry must be an IPv6 literal; the first one that is not ends validation.
        for(int i = 0; i < ips.length; i++) {
            if (!IPV6Utilities.isIPv6LiteralAddress(ips[i])) {
                String msg = "Invalid IPV6 address " + ips[i];
                res.addError(msg, confFile);
                res.setResult("FAILURE");
                return res;
            }
        }
        // Is there enough servers ?
        if (ips.length > 1) {
            // Sort the array and search for identical items
            Arrays.sort(ips);
            // After sorting, equal strings sit next to each other, so one pass over neighbours
            // finds any repeat. The comparison is on the text as written.
            for(int i = 0; i < ips.length-1; i++) {
                if (ips[i].equals(ips[i+1])) {
                    String msg = "Identical DHCP servers configured.";
                    res.addError(msg, confFile);
                    res.setResult("FAILURE");
                    return res;
                }
            }
        }
        // Ports are checked as 0..65535 inclusive, so 0 passes validation.
        int serverPort = legCfg.getIntParam(LEG_SECTION, SERVER_PORT_LABEL,
                SERVER_PORT);
        if (serverPort > 65535 || serverPort < 0) {
            String msg = "Invalid port number " + serverPort;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
        int listeningPort = legCfg.getIntParam(LEG_SECTION, LISTENNING_PORT_LABEL,
                LISTENING_PORT);
        if (listeningPort > 65535 || listeningPort < 0) {
            String msg = "Invalid Listening port number " + listeningPort;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
        int clientPort = legCfg.getIntParam(LEG_SECTION, CLIENT_PORT_LABEL, CLIENT_PORT);
        if (clientPort > 65535 || clientPort < 0) {
            String msg = "Invalid Client port number " + clientPort;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
        
        // The client address checks run only when the LEG is configured to start, because apply
        // resolves the address only in that case.
        if(legStart)
        {
        	// The client address key is optional; when absent, the localhost6 check below is used
        	// instead.
        	String clientAddress = legCfg.getStringParam(LEG_SECTION, CLIENT_ADDRESS_LABEL, null);
        	if (clientAddress != null ) {
	        	// Loopback is rejected in both spellings before the literal check, so ::1 gets its
	        	// own message even though it is a valid literal.
	        	if(clientAddress.equals("::1") ||
		             clientAddress.equals("0:0:0:0:0:0:0:1")) {
	        		String msg = "Client IP address is ::1.It should be 128 bit unicast ipv6 address";
	                res.addError(msg, confFile);
	                res.setResult("FAILURE");
	                return res;
	            }
	        	// Host names fail here; validation accepts only literals, although apply would
	        	// resolve a name.
	        	if (!IPV6Utilities.isIPv6LiteralAddress(clientAddress)) {
	                String msg = "Invalid Client IPV6 address " + clientAddress;
	                res.addError(msg, confFile);
	                res.setResult("FAILURE");
	                return res;
	            }
	        }
        	
        	// With no address configured, apply falls back to localhost6, so that name must not
        	// resolve to the loopback address.
        	try {
        		 if (clientAddress == null && ((InetAddress.getByName("localhost6").
        				 getHostAddress()).equals("0:0:0:0:0:0:0:1") 
        				 || InetAddress.getByName("localhost6").toString().equals("::1"))) 
        		 {
        			 String msg = "localhost6 address is ::1. It should be 128 bit unicast ipv6 address";
                     res.addError(msg, confFile);
                     res.setResult("FAILURE");
		             return res;
        		 }
		        } catch (UnknownHostException ex) {
		        	 logcat.error(ex.getMessage());
		            String msg = "localhost6 is not configured in the etc/hosts .. UnknownHostException Details " + ex.getMessage();
		            res.addWarning(msg, confFile);
		            res.setResult("FAILURE");
		            return res;
		        }
        }
        
        // Timeout and retry counts only need to be non-negative; 0 passes.
        int sessionTimeout = legCfg.getIntParam(LEG_SECTION, SESSION_TIMEOUT_LABEL, 
                30);
        if (sessionTimeout < 0) {
            String msg = "Invalid session timeout " + sessionTimeout;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        int numberRetries = legCfg.getIntParam(LEG_SECTION, NUM_OF_RETRIES_LABEL,
                3);
        if (numberRetries < 0) {
            String msg = "Invalid number of retries " + numberRetries;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
 
        // These reads keep no value; validation does not check them further.
        legCfg.getBooleanParam(LEG_SECTION, 
                USE_FORWARDER_LABEL, true);
        
        legCfg.getBooleanParam(LEG_SECTION, 
                LOG_TIMED_OUT_QUERIES_LABEL, true);

        legCfg.getBooleanParam(LEG_SECTION, 
                LOG_FAILED_QUERIES_LABEL, true);

        legCfg.getBooleanParam(LEG_SECTION, 
                LOG_ALL_QUERIES_LABEL, false);

        legCfg.getBooleanParam(LEG_SECTION, 
                LOG_LOGIN_FAILURES_LABEL, true);
        
        legCfg.getBooleanParam(LEG_SECTION, 
                SUPPORT_AUTO_LOGOUT,DEFAULT_SUPPORT_AUTO_LOGOUT);
        
        legCfg.getBooleanParam(LEG_SECTION, 
                SNMP_BG_FOR_VLINKS_LABEL, false);
        
        boolean iaNaSupported = legCfg.getBooleanParam(LEG_SECTION, 
                IA_NA_SUPPORTED_LABEL, true);
        
        // The length is checked only when IA_NA is supported. It may be 1 to 64, or exactly 128:
        // 64 and 128 pass, while 0, 65 and 96 fail.
        int iaNaPrefixLength = legCfg.getIntParam(LEG_SECTION, 
                IA_NA_PREFIX_LENGTH_LABEL, 128);
        
        // Check prefix length... up to 64 or exactly 128 bits are valid values
        if (iaNaSupported && (iaNaPrefixLength <= 0 ||
                (iaNaPrefixLength > 64 && 
                        iaNaPrefixLength != 128))) {
            String msg = "Invalid IA_NA prefix length " +
                                iaNaPrefixLength + ".Prefix length should be between 32 to " +
                                64 + " or it can be 128";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
        
        // The subscriber id option is optional; when given, DHCPv6Data parses it and throws
        // IllegalArgumentException on a bad value.
        String opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, 
                OPTION_LABEL, null);
        if (opt != null && opt.length() > 0) {
            try {
                DHCPv6Data.checkAndCreateDHCPv6Option(opt, OPTION_LABEL);
            } catch(IllegalArgumentException ex) {
                res.addError("Error: " + ex.getMessage(), confFile);
                res.setResult("FAILURE");
                return res; 
            }
        }      
        
        // The type defaults to string and is lowercased, so STRING and Binary are accepted as
        // string and binary.
        String optionType = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, 
                OPTION_TYPE_LABEL, "string");
        
        // validate returns its success marker or an error text; anything other than the marker is
        // added as the error.
        String msg = ConfigurationUtil.validate(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL, 
                optionType.toLowerCase(), new String[] {"string", "binary"}, true);
        if (!"sucess".equals(msg)) {
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }
        
        // The handler created during validation is kept and reused by applyConfiguration. It is
        // created with the class configured in the Package section.
        if (pkgHandler == null) {
            // Only the first successful validation creates the handler. Later runs keep it even if
            // the class name in the Package section changes.
            pkgHandler = LegUtils.createSubscriberLogonCustomizer (legCfg.getStringParam(PACKAGE_SECTION,
                    CLASS_LABEL, pkgAssociationClass));
            if (pkgHandler == null) {
                res.addError("Error: cannot create package association class", confFile);
                res.setResult("FAILURE");
                return res;
            }
        } 
       
        try {
                // init reads the package file; any IllegalArgumentException it raises is reported
                // against that file rather than the LEG file.
                pkgHandler.init(PKG_CONF_FILE, true, true);
        } 
        catch (IllegalArgumentException ex) {
                String erroMsg = ex.getMessage();
                res.addError("Error: " + erroMsg, PKG_CONF_FILE);
                res.setResult("FAILURE");
                return res; 
        }

        // Errors recorded by the config reader during the reads above turn the result into FAILURE
        // even though every explicit check passed.
        if (legCfg.getErrors().length > 0) {
            res.setResult("FAILURE");
        }

        // Errors and warnings from the config reader are attached to the result in both the
        // success and failure cases.
        res.addAll(legCfg.getErrors(), legCfg.getWarnings(), confFile);
        return res;
    }

    @Override
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
    {
    	 // Applies the validated configuration. It rereads the LEG file and prefix CSV, pushes
    	 // each value into the session handler, rebuilds the helper objects, and finally starts,
    	 // stops or restarts the LEG by comparing the configured and running states. Load failures
    	 // return early and leave the earlier settings in force.
    	 SMCompleteConf legCfg = null;
         try {
             // The file is loaded again rather than reused from validation, so edits made between
             // the two calls are picked up here.
             legCfg = LegUtils.loadConfigFile(confFile, true);
             // Reading the CSV also pushes the prefixes into the SMM cache, and this happens
             // before the config file is checked, so the cache changes even if the apply then
             // stops.
             readCSVFile(csvfilename);
         } catch (IllegalArgumentException ex) {
        	 logcat.error(ex);
             return;
         } catch (IOException e) 
         {
        	 logcat.error(e);
             return;
 		}
         
        // Returns before loadingConfiguration is set, so pull requests keep flowing under the old
        // settings.
        if (legCfg == null) {
            String msg = "Cannot load DHCPV6 Lease Query LEG configuration file";
            logcat.error(msg);
            return;
        }
              
        // The client identifier comes from this machine's MAC address. Null ends the apply before
        // any session handler setting changes.
        DhcpClientIdOption dhcpClientIdOption =  buildClientIdentifierOption();
        
        if(dhcpClientIdOption == null) {
            String msg = "Cannot apply DHCPV6 Lease Query LEG configuration. Unable to build client identifier option ";
            logcat.error(msg);
            return;
        }
        
        // propagate DHCP Client Identifier Option to the Session Handler
        leaseQuerySessionHandler.setClientIdentifierOption(dhcpClientIdOption);
        
        try {

            // Set inside the try so that the finally block clears it on every exit, including the
            // early return when the client address fails to resolve.
            loadingConfiguration = true;
            // The same session count sizes both the session repository and the request pool.
            int numberSessions = legCfg.getIntParam(LEG_SECTION, 
                    MAX_CONCURRENT_SESSIONS_LABEL, DEFAULT_MAX_CONCURRENT_SESSIONS);
            
            // An empty or missing server list falls back to SERVER_DEFAULT_VALUE, a single ::1
            // entry.
            String[] ips = legCfg.getPropertyArray(LEG_SECTION,
                            SERVER_IPS_LABEL, null);
            // we checked the ips to be valid, so if we don't get it in the configuration
            // the default value must be used
            if (ips == null || ips.length == 0) {
                // The default array is shared; its length, 1, becomes the server count below.
                ips = SERVER_DEFAULT_VALUE;
            }
            // Out-of-range ports fall back to the defaults here instead of failing, as validation
            // would.
            serverPort =  legCfg.getIntParam(LEG_SECTION,
                        SERVER_PORT_LABEL, SERVER_PORT);
            if (serverPort > 65535 || serverPort < 0) {
                serverPort =  SERVER_PORT;
            }
            // Kept local because the field holds the port currently in use; the two are compared
            // below to detect a change before the field is updated.
            int listenPort = legCfg.getIntParam(LEG_SECTION,LISTENNING_PORT_LABEL, LISTENING_PORT);
                   
            if (listenPort > 65535 || listenPort < 0) {
                listenPort = LISTENING_PORT;
            }
            // Stored straight into the field, where the session handler and getAttribute read it.
            clientPort = legCfg.getIntParam(LEG_SECTION,CLIENT_PORT_LABEL, CLIENT_PORT);
            if (clientPort > 65535 || clientPort < 0) {
                clientPort = CLIENT_PORT;
            }
            
            // Stored before the client address is resolved, so a failed resolution leaves startCfg
            // updated but the remaining settings unchanged.
            startCfg = legCfg.getBooleanParam(LEG_SECTION, START_LABEL, DEFAULT_START_VALUE);
            
            if(startCfg)
            {
                // A configured value may be a literal or a host name; without one, localhost6 is
                // resolved.
                String cAddr = legCfg.getStringParam(LEG_SECTION,CLIENT_ADDRESS_LABEL,null);
                try {
                	if(cAddr != null)
                		clientAddress = Inet6Address.getByName(cAddr);
                	else
                		clientAddress = Inet6Address.getByName("localhost6");
                } catch (Exception e) {
                	// Any resolution failure aborts the rest of the apply; the finally block still
                	// clears loadingConfiguration.
                	logcat.error("DHCPV6_LEASE_QUERY_LEG: " + e.getMessage());
                	return;
                }
            }
            
            // Negative values fall back to the defaults instead of failing as they do in
            // validation.
            sessionTimeout = legCfg.getIntParam(LEG_SECTION, SESSION_TIMEOUT_LABEL, 
                            30);
            if (sessionTimeout < 0) {
                sessionTimeout =  30;
            }
            
            numberRetries = legCfg.getIntParam(LEG_SECTION, NUM_OF_RETRIES_LABEL,
                            3);
            if (numberRetries < 0) {
                numberRetries = 3;
            }
            
            // Kept local and handed to the session handler further down together with the logging
            // flags.
            boolean useForwarder = legCfg.getBooleanParam(LEG_SECTION, 
                    USE_FORWARDER_LABEL, true);

            logTimedoutQueries = legCfg.getBooleanParam(LEG_SECTION, 
                    LOG_TIMED_OUT_QUERIES_LABEL, true);
            
            logFailedQueries = legCfg.getBooleanParam(LEG_SECTION, 
                    LOG_FAILED_QUERIES_LABEL, true);
            
            logAllQueries = legCfg.getBooleanParam(LEG_SECTION, 
                    LOG_ALL_QUERIES_LABEL, false);
            
            logLoginFailures = legCfg.getBooleanParam(LEG_SECTION, 
                    LOG_LOGIN_FAILURES_LABEL, true);
            supportAutoLogout = legCfg.getBooleanParam(LEG_SECTION, 
                    SUPPORT_AUTO_LOGOUT, DEFAULT_SUPPORT_AUTO_LOGOUT);
            
            // Pushed to the session handler straight away, before the server list and the other
            // settings.
            boolean isIANASupported = legCfg.getBooleanParam(LEG_SECTION, 
                    IA_NA_SUPPORTED_LABEL, true);
            	leaseQuerySessionHandler.setIANASupported(isIANASupported);
            	
            // Read as a short here, while validation reads the same key as an int.
            short prefixLength = legCfg.getShortParam(LEG_SECTION, 
                    IA_NA_PREFIX_LENGTH_LABEL, (short) 128);
            	leaseQuerySessionHandler.setIaNaPrefixLength(prefixLength);
            	
            this.isEnableSnmpBgforVlinks = legCfg.getBooleanParam(LEG_SECTION, 
                    SNMP_BG_FOR_VLINKS_LABEL, false);
            
            // The handler gets both the mode text and a flag; the flag test ignores case.
            String server_mode = legCfg.getStringParam(LEG_SECTION, SERVER_MODE, DEFAULT_SERVER_MODE);
            leaseQuerySessionHandler.setServerMode(server_mode);
            leaseQuerySessionHandler.setActiveActiveMode(server_mode.equalsIgnoreCase(ACTIVE_ACTIVE_MODE));
            
            // Falls back to the handler's default subscriber id option when none is configured.
            DHCPv6Data.DHCPv6Option dhcpv6SubIdOption = null;
            String opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, 
                    OPTION_LABEL, null);
            if (opt != null && opt.length() > 0) {
                dhcpv6SubIdOption = 
                    DHCPv6Data.checkAndCreateDHCPv6Option(opt, OPTION_LABEL);
            } else {
                // No option configured, use the default subscriber id option
                dhcpv6SubIdOption = Dhcpv6LeaseQuerySessionHandler.DEFAULT_SUB_ID_OPTION;
            }
            // A configured option without a type is "string", as validation takes it; only the
            // default option, used when none is configured, is "binary".
            String optionDataType = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, 
                    OPTION_TYPE_LABEL, opt != null && opt.length() > 0 ? "string" : "binary");
            // The option and its data type are set together, so the handler never sees a new
            // option paired with the old type.
            leaseQuerySessionHandler.setSubscriberIdOption(dhcpv6SubIdOption, optionDataType);
    
            leaseQuerySessionHandler.setUseForwarder(useForwarder);
            // Only three of the four logging flags go to the session handler; the timed-out flag
            // goes to the watcher thread.
            leaseQuerySessionHandler.setLoggingFlags(logFailedQueries,
                    logAllQueries, logLoginFailures);
          
            
            // Created here only when validation did not already create it, using the Package
            // section class or the default.
            if (pkgHandler == null) {
                String pkgAssociationClassName = 
                        legCfg.getStringParam(PACKAGE_SECTION, CLASS_LABEL, 
                                              PKG_ASSOCIATION_CLASS_DEFAULT);
                pkgHandler = LegUtils.createSubscriberLogonCustomizer
                                      (pkgAssociationClassName); 
            } 
           
            try {
                // Uses a different init overload from validation. A failure is logged and the
                // handler is still installed below.
                pkgHandler.init(PKG_CONF_FILE, false, null, true);
            } 
            catch (IllegalArgumentException ex) {
                logcat.error("DHCP_LEASE_QUERY_LEG: " + ex.getMessage());
            }
            // The handler is installed before its options are fetched.
            leaseQuerySessionHandler.setSubscriberLogonCustomizer(pkgHandler);
            // Pass the package association options to the session handler
            try {
                // The cast works only for the default association class; any other class throws
                // here, the exception is logged, and the package options are not set.
                DHCPv6Data.DHCPv6Option[] options = 
                    ((DefaultDhcpV6PkgAssociation)pkgHandler).getOptionArray();
                leaseQuerySessionHandler.setPackageAssociationOptions(options);
            } 
            catch (Exception e) {
                logcat.error("DHCP_LEASE_QUERY_LEG: " + e.getMessage(),e);
            }
            // A configured start gives the handler its ports and client address; otherwise the
            // handler is stopped. This happens before the server list is set.
            if(startCfg)
            	leaseQuerySessionHandler.setDhcpv6Ports(serverPort,clientPort,clientAddress);
            else
            	leaseQuerySessionHandler.stop();
            // Server and repository failures are logged to both the log and the user log, and the
            // apply carries on with the remaining settings.
            try {
                leaseQuerySessionHandler.setDhcpServers(ips, numberRetries, sessionTimeout);
                leaseQuerySessionHandler.setServerCount(ips.length);
            } catch (Exception ex) {
                String errorInfo = "Failed to set DHCPv6 Servers parameters, info:" 
                        + ex.getMessage();
                logcat.error(errorInfo);
                // User log
                UserLog.error("SM",
                        userLogFormatter.get("DhcpV6LeaseQueryLEGMBean.initFail",
                                new String[] { errorInfo }));
            }
          // The repository is resized to the session count on every apply.
          try {
              leaseQuerySessionHandler.setSessionRepository(numberSessions);
            } catch (Exception ex) {
              String errorInfo = "Failed to set session repository, info:" 
                      + ex.getMessage();
              logcat.error(errorInfo);
              // User log
              UserLog.error("SM",
                      userLogFormatter.get("DhcpV6LeaseQueryLEGMBean.initFail",
                              new String[] { errorInfo }));
            }
            // Built once; later applies only update its logging flag and delay, and start and stop
            // control it.
            if (leaseQuerySessionMonitor == null) {
            	leaseQuerySessionMonitor = new Dhcpv6LeaseQuerySessionWatcherThread(delayBetweenBatches, logTimedoutQueries,userLogFormatter);
            } 
            // Applied every time, including just after creation, so the watcher always carries the
            // latest flag.
            leaseQuerySessionMonitor.setLogTimedOutQueries(logTimedoutQueries);
            leaseQuerySessionMonitor.setDelayBetweenBatches(delayBetweenBatches);
            
            // Take care of the dhcpv6LoginHandlerThread
            if(this.dhcpv6LoginHandlerThread == null) {
                // Built once with a queue of 1000 login messages; later applies keep the same
                // thread.
                this.dhcpv6LoginHandlerThread = new Dhcpv6LoginHandlerThread();
                this.dhcpv6LoginHandlerThread.setLoginQueueSize(INITIAL_LOGIN_QUEUE_SIZE);
                // Set the snmp bg support for vlinks.
                dhcpv6LoginHandlerThread.setEnableSnmpBgforVlinks(isEnableSnmpBgforVlinks);
            }
            
            // Recomputed on every apply, because the Vlink manager may have started or stopped
            // since the last one.
            setEnableSnmpBgForVlinks();
            	
            leaseQuerySessionHandler.setDhcpv6LoginHandlerThread(this.dhcpv6LoginHandlerThread);
            
            // The pool is replaced on each apply so that it carries the new client identifier and
            // session limit.
            this.dhcpv6RequestObjectPool = new Dhcpv6RequestObjectPool(dhcpClientIdOption);
            this.dhcpv6RequestObjectPool.setMaxObjects(numberSessions);
            
            leaseQuerySessionHandler.setDhcpv6RequestObjectPool(dhcpv6RequestObjectPool);

            // Four cases. Configured on and not running: start. Configured off and running: stop.
            // Running and still on, with a new listening port or auto logout setting: stop then
            // start. Otherwise nothing. For example, running on 8547 with the file now giving 9000
            // restarts the listener on 9000.
            if(startCfg != start)
            {
                if(startCfg) {
                   start(listenPort, clientAddress);
                } else {
                    stop();
                }
            } else if (start && (listenPort != this.listeningPort ||
                    supportAutoLogoutCfg != supportAutoLogout)) {
                // The port or the auto logout setting has changed while the LEG is running... restart it 
                stop();
                start(listenPort, clientAddress);
            }
            // Updated after the comparison above so that the comparison saw the old port. It is
            // updated even when start failed.
            this.listeningPort = listenPort;
            // Remembers the applied auto logout value for the next apply's change check.
            supportAutoLogoutCfg = supportAutoLogout;
                        
        } catch (RuntimeException e) {
            // Runtime failures are logged with their dump and rethrown to the configuration
            // framework after the finally block.
            logcat.error("Error in DHCP Lease Query " + Exceptions.getExceptionDumpString(e, false));
            throw e;
        } finally {	    
            // Reopens pull request handling on every exit path.
            loadingConfiguration = false;
        }
    }

    @Override
	public void getConfiguration(CompleteConfiguration cfg)
    {
    }

    @Override
    public void getConfigurationKeys(CompleteConfiguration cfg)
    {
    }

    @Override
    public void stopMBean() {
        // stop runs even if the LEG never started. It then tries to unregister, and it clears the
        // prefix cache when start is configured off.
        super.stopMBean();
        // Stop the thread and deregisters myself from pull module
        stop();
    }
    
    // Checks whether the operation described by the capabilities is supported
	public boolean isOperationSupported(long capabilities)
    {
        // The low byte selects the operation. Low byte 1 is supported only when bits 16 to 23
        // equal 1, so 0x10001 gives true and 0x1 gives false. Low byte 2 answers with
        // supportAutoLogout, whatever the other bits are, so 0x10002 does the same.
        if((capabilities & 0xFF) == 1 && 
                (capabilities & 0xFF0000) == 0x10000)
            return true;
        else if ((capabilities & 0xFF) == 2) {
            return supportAutoLogout;
        }
        return false;
    }
        
    /**
     * Requires pkgHandler, which is set only after validation or apply; getAttribute checks it
     * before reaching here.
     */
    public String[] getPolicyNames()
    {
        return pkgHandler.getPolicyNames();
    }
    
    /**
     * Returns the handler's formatted text for one policy; buildPolicyDetails joins these with
     * newlines.
     */
    public String getPolicyInfo(String policyName)
    {
        return pkgHandler.getFormattedInfo(policyName);
    }
    
    /**
     * Activates the LEG component:
     *  Registers the LEG's callback
     *  Create a listener on the defined port
     *  Starts the Watcher thread
     */
    private synchronized boolean start(int port, InetAddress clientAddress)
    {
        // Registration comes first and the listener second. If either throws, the error is logged,
        // start stays false and false is returned; registration may already have succeeded at that
        // point.
        try {
            getMBeanServer().invoke(
                    MBeanNames.EXTERNAL_PULL,
                    "registerExternalPullIPv6Client",
                    new Object[] { "DHCPv6 Lease Query LEG",
                            this },
                    new String[] { "java.lang.String",
                            "com.lorsaza.management.smm.ExternalPull.ExternalPullIPv6Client" });    
            // A new listener is created on each start, bound to the given port and client address.
            dhcpv6LeaseQueryListener = new Dhcpv6LeaseQueryListener(port, clientAddress);
            dhcpv6LeaseQueryListener.start();
        } catch (Exception ex) {
            String errorInfo = "Failed to activate Lease Query LEG"
                            + ex.getMessage();
            logcat.error(errorInfo, ex);
            // User log
            UserLog.error("SM",
                    userLogFormatter.get("DhcpV6LeaseQueryLEGMBean.initFail",
                            new String[] { errorInfo }));
            return false;
        }
        
        // Activate the leaseQuerySessionMonitor thread
        if (leaseQuerySessionMonitor != null) {
            // The watcher and login threads are started only after registration and the listener
            // have succeeded. After apply both exist; before one, they are skipped.
            leaseQuerySessionMonitor.start();
        }
        // Start login thread  
        if(dhcpv6LoginHandlerThread != null ) {
            this.dhcpv6LoginHandlerThread.start();
        }

        // Set started mode
        start = true;
        // start is set only here, so IS_RUNNING reports true only after a fully successful
        // activation.
        return true;
    }
    
    /**
     * Tears down in the reverse direction. Each step runs even if an earlier one failed, and the
     * unregister failure is only logged. Synchronized with start, so the two never interleave.
     */
    private synchronized void stop()
    {
        // Unregister from the pull service    
        try {
            // The name given must match the one used in start's registration.
            getMBeanServer().invoke(
                    MBeanNames.EXTERNAL_PULL,
                    "unregisterExternalPullIPv6Client",
                    new Object[] {"DHCPv6 Lease Query LEG" },
                    new String[] {"java.lang.String" });
        } 
        catch(Exception except) {
            logcat.error(except,except);
        }
        // The listener is only asked to stop; this method does not wait for it to finish.
        if (dhcpv6LeaseQueryListener != null) {
            // Tell the main thread to end
            dhcpv6LeaseQueryListener.requestStop();
        }
        // Stop the leaseQuerySessionMonitor thread
        if (leaseQuerySessionMonitor != null) {
            leaseQuerySessionMonitor.terminate();
        }
        // And the dhcpv6LoginHandlerThread
        if(dhcpv6LoginHandlerThread != null)
            dhcpv6LoginHandlerThread.stop();
        // The prefix cache is cleared only when the LEG is configured off, so a restart driven by
        // a port change keeps the cached prefixes.
        if(!startCfg) {
        	clearCacheValue();
        }
        // Cleared even when some teardown steps failed.
        start = false;
        
    }

	/**
	 * Lets an outside caller pause and resume the LEG without touching its configuration.
	 */
	public void enableLEGs(boolean enable) {
        // Enabling acts only when the LEG is configured on and not running. The ports are then
        // handed to the session handler even if start returned false.
        if(enable) {
            if(startCfg && !start) {
                start(listeningPort, clientAddress);
                leaseQuerySessionHandler.setDhcpv6Ports(serverPort,clientPort,clientAddress);
            }
        } else {
            // Disabling also stops the session handler, which stop() alone does not do.
            if (start) {
                stop();
                leaseQuerySessionHandler.stop();
            }
        }
    }
    // Standard getter for the attributes 
    @Override
    public Object getAttribute(String attributeName)
            throws AttributeNotFoundException, MBeanException,
            ReflectionException {
        // The base class gets the first look at each request before the names below are matched.
        preGetAttribute(attributeName);

        // Names are compared one by one in this order; the first match returns, and unknown names
        // go to the base class.
        if (attributeName.equals(VERSION_STRING)) {
            return versionInfo.getDhcpv6VersionString();
        }

        if (attributeName.equals(SERVER_MODE)) {
            return leaseQuerySessionHandler.getServerMode();
        }

        // Server addresses are joined with commas and the trailing comma is removed. For two
        // servers a and b, the buffer holds a,b, and after deletion it reads a,b.
        if (attributeName.equals(SERVER_IPS_LABEL)) {
            InetAddress[] server = leaseQuerySessionHandler.getServers();
            if (server != null && server.length > 0)
            {
            	StringBuffer sbr = new StringBuffer();
            	for(InetAddress i:server)
            		sbr.append(i.getHostAddress()+",");
            	// Safe to delete because the list has at least one server, so at least one comma
            	// exists.
            	sbr.deleteCharAt(sbr.lastIndexOf(","));
                return sbr.toString();
            }
            else
                return "N/A";
        }

        if (attributeName.equals(ACTIVE_SERVER)) {
            InetAddress server = leaseQuerySessionHandler.getActiveServer();
            if (server != null)
                return server.getHostAddress();
            else
                return "N/A";
        }

        if (attributeName.equals(REDUNDANT_SERVER)) {
            InetAddress server = leaseQuerySessionHandler.getRedundantServer();
            if (server != null)
                return server.getHostAddress();
            else
                return "N/A";
        }

        if (attributeName.equals(LISTENING_PORT_STRING)) {
            return new Integer(listeningPort);
        }

        if (attributeName.equals(SERVER_PORT_STRING)) {
            return new Integer(serverPort);
        }

        if (attributeName.equals(CLIENT_PORT_STRING)) {
            return new Integer(clientPort);
        }
        
        if (attributeName.equals(CLIENT_IPV6_ADDRESS)) {
            // InetAddress.toString gives the host name and address separated by a slash, not just
            // the address.
            return clientAddress != null ? new String(clientAddress.toString()) : "N/A";
        }

        if (attributeName.equals(USE_FORWARDER)) {
            return new Boolean(leaseQuerySessionHandler.getUseForwarder());
        }

        if (attributeName.equals(NUM_OF_ACTIVE_SESSSIONS)) {
            return new Integer(leaseQuerySessionHandler.getNumberOfActiveSession());
        }

        if (attributeName.equals(ACTIVE_SESSSION_HIGH_WATTER)) {
            return new Long(leaseQuerySessionHandler.getConcurrentSessionHighWater());
        }

        if (attributeName.equals(NUM_QUERIES_SENT)) {
            return new Long(leaseQuerySessionHandler.getNumSentQueries());
        }

        if (attributeName.equals(NUM_RECEIVED_REPLIES)) {
            return new Long(leaseQuerySessionHandler.getNumReceivedReplies());
        }

        if (attributeName.equals(NUM_DISCARDED_REPLIES)) {
            return new Long(leaseQuerySessionHandler.getNumDiscardedReplies());
        }

        if (attributeName.equals(NUM_LEASE_ACTIVE_REPLIES)) {
            return new Long(leaseQuerySessionHandler.getNumLeaseActiveReplies());
        }

        if (attributeName.equals(NUM_LEASE_NOT_ACTIVE_REPLIES)) {
            return new Long(leaseQuerySessionHandler.getNumLeaseNotActiveReplies());
        }

        if (attributeName.equals(NUM_FAILED_LOGINS)) {
            return new Long(leaseQuerySessionHandler.getNumFailedLogins());
        }
        
        if (attributeName.equals(NUM_FAILED_LOGOUTS)) {
            return new Long(leaseQuerySessionHandler.getNumFailedLogouts());
        }
        
        if (attributeName.equals(NUM_FAILED_QUERIES)) {
            return new Long(leaseQuerySessionHandler.getNumFailedQueries());
        }
        
        if (attributeName.equals(NUM_CONSEQUTIVE_FAILED_QUERIES)) {
            return new Long(leaseQuerySessionHandler.getNumConsequtiveFailedQueries());
        }
        
        if (attributeName.equals(NUM_FAILOVERS)) {
            return new Long(leaseQuerySessionHandler.getNumFailovers());
        }
        
        if (attributeName.equals(IS_RUNNING)) {
            return new Boolean(start);
        }

        if (attributeName.equals(LOG_ALL_QUERIES)) {
            return new Boolean(leaseQuerySessionHandler.getLogAllQueries());
        }

        if (attributeName.equals(LOG_FAILED_QUERIES)) {
            return new Boolean(leaseQuerySessionHandler.getLogFailedQueries());
        }

        if (attributeName.equals(LOG_LOGIN_FAILURES)) {
            return new Boolean(leaseQuerySessionHandler.getLogLoginFailure());
        }

        if (attributeName.equals(LOG_TIMED_OUT_QUERIES)) {
            // Reports true before the watcher exists, matching the flag's default.
            return new Boolean(leaseQuerySessionMonitor != null ? 
                    leaseQuerySessionMonitor.getLogTimedOutQueries() : true);
        }

        if (attributeName.equals(SESSION_TIMEOUT)) {
            return new Integer(sessionTimeout);
        }

        if (attributeName.equals(NUM_OF_RETRIES)) {
            return new Integer(numberRetries);
        }

        if (attributeName.equals(SUB_ID_OPTION)) {
            return leaseQuerySessionHandler.getSubIdOption().getCodeAsString();
        }

        if (attributeName.equals(SUB_ID_OPTION_FORMAT)) {
            return leaseQuerySessionHandler.getSubIdIsString() ? "string" : "binary";
        }

        // With a handler, this returns the newline-joined policy text; without one, a one-element
        // array holding N/A.
        if(attributeName.equals(PKG_OPTIONS)) {
            if(pkgHandler != null) {
                return buildPolicyDetails();
            } else {
                return new String[] {"N/A"};
            }
        }
        
        if (attributeName.equals(IA_NA_SUPPORTED)) {
        	return new Boolean(leaseQuerySessionHandler.isIANASupported());
        }
        
        if (attributeName.equals(IA_NA_PREFIX_LENGTH)) {
        	return new Integer(leaseQuerySessionHandler.getIaNaPrefixLength());
        }
        
        // Reports the value actually set on the login thread, which includes the Vlink manager
        // check, and false before that thread exists.
        if (attributeName.equals(SNMP_BG_FOR_VLINKS_LABEL)) {
            if (dhcpv6LoginHandlerThread!= null) {
                return new Boolean(dhcpv6LoginHandlerThread.isEnableSnmpBgforVlinks());
            } else {
                return false;
            }
        }
        // Names not handled above are resolved by the base class.
        return super.getAttribute(attributeName);
    }
    
    /**
     * Concatenates each policy's formatted info, each followed by a newline. A null name array
     * gives No policies, and an empty one gives an empty string.
     */
    public String buildPolicyDetails(){
        String policyNames[] = getPolicyNames();
        StringBuilder sbr = new StringBuilder();
        if(policyNames != null) {
            for(String currentPolicy : policyNames) {
               sbr.append(getPolicyInfo(currentPolicy)+"\n");
            }
            return sbr.toString();
        }
        return "No policies";
    }
    
    @Override
    public void buildDynamicMBeanInfo() {
        // Publishes the attribute descriptors, all read-only. getAttribute also answers
        // server_mode and dhcpv6_servers, which are not listed here.
        mBeanAttributes = new MBeanAttributeInfo[] {
                new MBeanAttributeInfo(VERSION_STRING,
                        "String", "version information", true, false, false),
                        new MBeanAttributeInfo(IS_RUNNING,
                                "boolean", "is the LEG running", true, false, false),
                        new MBeanAttributeInfo(USE_FORWARDER,
                                "boolean", "Use the  DHCPv6 forwarder application", true, false, false),
                        new MBeanAttributeInfo(LOG_ALL_QUERIES,
                                "boolean", "log all queries", true, false, false),
                        new MBeanAttributeInfo(LOG_FAILED_QUERIES,
                                "boolean", "log failed queries", true, false, false),
                        new MBeanAttributeInfo(LOG_LOGIN_FAILURES,
                                "boolean", "log login failures", true, false, false),
                        new MBeanAttributeInfo(LOG_TIMED_OUT_QUERIES, 
                                "boolean", "log timed-out queries", true, false, false),
                        new MBeanAttributeInfo(ACTIVE_SERVER, 
                                "java.lang.String", "the active DHCP server", true, false, false),
                        new MBeanAttributeInfo(REDUNDANT_SERVER, 
                                "java.lang.String", "the redundant DHCP server", true, false, false),
                        new MBeanAttributeInfo(CLIENT_PORT_STRING, 
                                        "int", "the client port", true, false, false),
                        new MBeanAttributeInfo(CLIENT_IPV6_ADDRESS, 
                                        "String", "the client IP address", true, false, false),
                        new MBeanAttributeInfo(LISTENING_PORT_STRING, 
                                        "int", "the listening port", true, false, false),
                        new MBeanAttributeInfo(SERVER_PORT_STRING, 
                                        "int", "the server port", true, false, false),
                        new MBeanAttributeInfo(SUB_ID_OPTION,
                                        "String", "the DHCP option to extract the subscriber Id from", true, false, false),
                        new MBeanAttributeInfo(SUB_ID_OPTION_FORMAT,
                                        "String", "the format of the DHCP option to extract the subscriber Id from", true, false, false),
                        new MBeanAttributeInfo(NUM_OF_ACTIVE_SESSSIONS, 
	                 			"int", "the number of active sessions", true, false, false),
                         new MBeanAttributeInfo(ACTIVE_SESSSION_HIGH_WATTER, 
	                 			"long", "the maximum number of active sessions", true, false, false),
                         new MBeanAttributeInfo(NUM_QUERIES_SENT, 
	                 			"long", "the number of queries sent", true, false, false),
                         new MBeanAttributeInfo(NUM_RECEIVED_REPLIES, 
	                 			"long", "the number of received replies", true, false, false),
                         new MBeanAttributeInfo(NUM_DISCARDED_REPLIES, 
	                 			"long", "the number of discarded replies", true, false, false),
                         new MBeanAttributeInfo(NUM_LEASE_ACTIVE_REPLIES, 
	                 			"long", "the number of lease active replies", true, false, false),
                         new MBeanAttributeInfo(NUM_LEASE_NOT_ACTIVE_REPLIES, 
	                 			"long", "the number of lease not-active replies", true, false, false),
                         new MBeanAttributeInfo(NUM_FAILED_LOGINS, 
	                 			"long", "the number of failed login operations", true, false, false),
                         new MBeanAttributeInfo(NUM_FAILED_LOGOUTS, 
	                 			"long", "the number of failed logout operations", true, false, false),
                         new MBeanAttributeInfo(NUM_FAILED_QUERIES, 
	                 			"long", "the number of failed queries", true, false, false),
                         new MBeanAttributeInfo(NUM_CONSEQUTIVE_FAILED_QUERIES, 
	                 			"long", "the number of consequtive failed queries", true, false, false),
                        new MBeanAttributeInfo(NUM_FAILOVERS, 
	                        "long", "the number of fail overs", true, false, false),
                        new MBeanAttributeInfo(SESSION_TIMEOUT, 
	                        "int", "the number of session timeouts", true, false, false),
                        new MBeanAttributeInfo(NUM_OF_RETRIES, 
	                        "long", "the number of retires before toggling servers", true, false, false),
	                    new MBeanAttributeInfo(PKG_OPTIONS,
                                        "java.lang.String[]", "DHCPv6 options containing the package information", true, false, false),
	                    new MBeanAttributeInfo(IA_NA_SUPPORTED, "boolean", "IA_NA supported", true, false, false),
	                    new MBeanAttributeInfo(IA_NA_PREFIX_LENGTH, "int", "IA_NA prefix length", true, false, false),
	                    new MBeanAttributeInfo (SNMP_BG_FOR_VLINKS_LABEL,
                                                "boolean", "enable_snmp_bg_for_vlinks", true, false, false)
        };
        // The base class builds the MBean info from the array set above, so the array must be
        // assigned first.
        super.buildDynamicMBeanInfo();
    }
   
    /**
     * This is the same name that start and stop use when registering and unregistering with the
     * pull service.
     */
    public String getLegName() {
        return "DHCPv6 Lease Query LEG";
    }
    
    /**
     * Builds the client identifier from this machine's MAC. The value is two big-endian shorts,
     * type 3 and hardware type 1, followed by the MAC bytes; a 6-byte MAC gives 10 bytes starting
     * 00 03 00 01. Failures are logged to both logs, and apply treats a null result as fatal.
     */
    private DhcpClientIdOption buildClientIdentifierOption(){
  
        DhcpClientIdOption dhcpClientId = null;
        
        try{
            
            // The MAC is looked up on every apply rather than cached.
            String smMacAddress = MACAddressFinder.getMacAddress();
            logcat.info("SM Machine MAC Address is " + smMacAddress);
            
            byte[] macAddressBytes = MACAddressFinder.parseMacAddressToBytes(smMacAddress);
      
            dhcpClientId = new DhcpClientIdOption();
            OpaqueData opaque = OpaqueData.Factory.newInstance();
            // Four extra bytes hold the two 16-bit type fields written ahead of the MAC.
            ByteBuffer bb = ByteBuffer.allocate(macAddressBytes.length+4);
            bb.putShort(CLIENT_DUID_TYPE);
            bb.putShort(CLIENT_HARDWARE_TYPE);
            bb.put(macAddressBytes);
            // The bytes pass through a temporary opaque object and are then copied into the
            // option's own opaque data.
            opaque.setHexValue(bb.array());
            dhcpClientId.getOpaqueDataOptionType().getOpaqueData().setHexValue(opaque.getHexValue());
        }
        catch(Exception e){
            String msg = "Exception occurred during client id population " + e.getMessage();
            logcat.error(msg);
            // User log
            UserLog.error("SM",
                    userLogFormatter.get("DhcpV6LeaseQueryLEGMBean.initFail",
                            new String[] { msg }));
        }
       
        // Null when the option could not be constructed; the caller stops the apply in that case.
        return dhcpClientId;
    }
    
	/**
	 * Checks every comma-separated token of the prefix file. It returns SUCCESS when all are
	 * valid, including an empty file, NOFILE when the file is absent, or the first invalid token,
	 * which stops the scan. It also leaves the shared isValidIp field set to the last check's
	 * result.
	 */
	public String importCSVFile(String filename) throws IOException {
    	
    	String receivedfilename = filename;
    	String result = null;
    	File createFile = new File(receivedfilename);
    	// A missing file is not an error here; the caller decides what NOFILE means.
    	if(createFile.exists()){
	    	BufferedReader br = new BufferedReader(new FileReader(createFile));
	    	try {
	    	String line;
	    	while ((line = br.readLine()) != null) {
	    		// Empty tokens, such as the one between two adjacent commas, are skipped.
	    		String[] firstTokens = line.split(",");
			        for (String itrString : firstTokens) {
			        	// A leading '#' marks a removed prefix
			        	if(itrString.length() == 0)
			        		continue;
			        	// Every # in the token becomes a space, which the trim below removes, so a
			        	// removal entry is validated as a plain prefix.
			        	if(itrString.charAt(0) == '#')
			        		itrString = itrString.replace('#',' ');
			        	// The token is trimmed only for the check; when it fails, the untrimmed
			        	// text is what gets returned.
			        	isValidIp = IPV6Utilities.isValidIp(itrString.trim());
			        	if(!isValidIp) {
			        		logcat.info("Invalid Ip : "+itrString);
				    		result = itrString;
				    		return result;
				     	}
			        }
	    	}
	    	} finally {
	    		br.close();
	    	}
	        // Reached only after the whole file has been read with no invalid token.
	        result = "SUCCESS";
	        return result;
    	}
    	else {
    		// The marker string the validation step tests for.
    		result = "NOFILE";
    		logcat.info("No such file found: " + receivedfilename);
    		return result;
    	}	
    }

	/**
	 * Upper 64-bit halves of the /64 prefixes to be cached. They persist across calls, so prefixes
	 * from an earlier file stay until marked removed or cleared.
	 */
	public HashSet<Long> finalResult = new HashSet<Long>();
	/**
	 * Upper halves marked for removal in the latest file, mapped to the token text with # turned
	 * into a space. readCSVFile empties it at the start of each read.
	 */
	public HashMap<Long, String> removedIp = new HashMap<Long, String>();
	/**
	 * Prefix strings added from the file and not yet removed; readCSVFile returns this set.
	 */
	public HashSet<String> cluResult = new HashSet<String>();
	/**
	 * Keys sent to the SMM for removal. It grows across calls and clearCacheValue leaves it as it
	 * is, so each removal call resends earlier keys too.
	 */
	public HashSet<Long> removedIpSet = new HashSet<Long>();
	/**
	 * Scratch result of the last prefix parse; only element [0][0], the upper half, is used.
	 */
	public long[][] ipv6PrefixAddr = new long[0][];
	/**
	 * Scratch result shared by importCSVFile and addToCache; it holds the last validity check made
	 * by either.
	 */
	public boolean isValidIp = false;
	/**
	 * Formatted prefixes collected by showCacheValue. It accumulates across calls until
	 * clearCacheValue empties it.
	 */
	public HashSet<String> showResult = new HashSet<String>();
	/**
	 * Appended to each token so that it parses as a /64 prefix whose upper half becomes the cache
	 * key.
	 */
	public static final String PREFIX_64 = "/64";
	   
	/**
	 * Parses the prefix file into the shared sets and pushes them to the SMM cache through
	 * addToCache. Plain tokens are added; tokens starting with # are recorded for removal. A
	 * missing file skips the cache push and returns the current set.
	 */
	public Object readCSVFile(String srcFileName) throws IOException {
	    File createNewFile = new File(srcFileName);
	    if (createNewFile.exists()) {
	    	BufferedReader br = new BufferedReader(new FileReader(createNewFile));
	    	try {
	        String line;
	        // Only the removal map is reset per read; the add sets keep entries from earlier
	        // reads.
	        removedIp.clear();
	        while ((line = br.readLine()) != null) {
	        	String[] splitedValue = line.split(",");
	        	for(String receivedValue : splitedValue){
	        		// A leading '#' marks a prefix to be removed from the cache
	        		if(receivedValue.length() == 0)
	        			continue;
	        		// A removal token's key is first added to finalResult so that addToCache can
	        		// find it in the map, then removes it again before pushing the cache.
	        		if(receivedValue.charAt(0) == '#'){
	        			receivedValue = receivedValue.replace('#', ' ');
	        			// The token is trimmed before parsing, so the space left by the replaced #
	        			// does not reach the parser.
	        			ipv6PrefixAddr = IPV6Utilities.getIPv6StringAsLong(receivedValue.trim() + PREFIX_64);
	        			// The map keeps the untrimmed text, with a leading space where the # was.
	        			removedIp.put(ipv6PrefixAddr[0][0], receivedValue);
	        			// The trimmed text is removed from cluResult, so a prefix added earlier
	        			// and then marked with # drops out of the returned set.
	        			finalResult.add(ipv6PrefixAddr[0][0]);
	        			cluResult.remove(receivedValue.trim());
	        		}
	        		else{
	        			// Plain tokens are parsed without trimming. For example, a token
	        			// 2001:db8:1:: gives the key for 2001:db8:1::/64.
	        			ipv6PrefixAddr = IPV6Utilities.getIPv6StringAsLong(receivedValue + PREFIX_64);
	        	    	finalResult.add(ipv6PrefixAddr[0][0]);
		        		cluResult.add(receivedValue);
	        		}
		        }
	       }
	    	} finally {
	    		br.close();
	    	}
    	// The result message is not checked, so an invalid key clears the sets without any error
    	// reaching apply.
    	addToCache(finalResult);
	    }
    
    // Returns the live set, which later reads and clears go on to change.
    return cluResult;
  }
    
	/**
	 * Formats each key back into an address and checks it. The first invalid key clears
	 * finalResult and cluResult and returns a message without calling the SMM. Otherwise it
	 * removes the keys marked for removal, sends the removal set to the SMM, then sends the
	 * remaining set as the cache content; JMX failures are only logged.
	 */
	public String addToCache(HashSet<Long> hashset) {
	    String result = null;
	    String stringVar = null;
	    String convertBigIntToString = null;
	    BigInteger bigIntVar = null;
	    // The loop walks the set passed in, which readCSVFile gives as finalResult itself; adding
	    // a key that is already present leaves it unchanged.
	    for (Long receivedSet : hashset) {
	    	stringVar = receivedSet.toString();
	        bigIntVar = new BigInteger(stringVar);
	        // A leading minus sign means the key's top bit is set, so it is shifted into the upper
	        // 64 bits and formatted with the 64-bit formatter rather than read as a plain
	        // non-negative number.
	        if(stringVar.charAt(0) == '-')
	        	convertBigIntToString = IPV6Utilities.getIPv6As64BitsString(BigInteger.valueOf(receivedSet).shiftLeft(64));
	        else    	
	        	convertBigIntToString = IPV6Utilities.getIPv6AsString(bigIntVar);
	               
	        // Overwrites the shared flag; the last key checked decides its value.
	        isValidIp = IPV6Utilities.isValidIp(convertBigIntToString);
	        if (isValidIp) {
	            finalResult.add(receivedSet);
	            continue;
	        }
	        // One bad key discards the whole batch, including entries kept from earlier files.
	        result = "Unable to Load in cache because of invalid ip ";
	        finalResult.clear();
	        cluResult.clear();
	        return result;
	    }
	    try {
	            // The removal call to the SMM is made only when the latest file had # entries.
	            if (!removedIp.isEmpty()) {
		        	for(Map.Entry<Long, String> map:removedIp.entrySet()){
		        		if(hashset.contains(map.getKey())){
		        			finalResult.remove(map.getKey());
		        			removedIpSet.add(map.getKey());
		        		}
		        	}
		        	// The whole accumulated removal set is sent, not just this file's removals.
		        	getMBeanServer().invoke(MBeanNames.SMM, "removeIpv6AddressesInCache",new Object[] {removedIpSet}, new String[] {"java.util.HashSet"});
	            }
	            logcat.debug("Added Cache Values are " + finalResult);
	            if (result == null) {
	        	    // The cache content sent is finalResult after the removals above, so a prefix
	        	    // both added and removed in one file is not sent.
	        	    getMBeanServer().invoke(MBeanNames.SMM, "addIpv6AddressFromFileToCache",new Object[] {finalResult}, new String[] {"java.util.HashSet"});
	            }
	    } catch (InstanceNotFoundException e) {
		            String msg = "Exception occurred while creating instance " + e.getMessage();
		            logcat.error(msg);
	    } catch (ReflectionException re) {
		            String msg = "Reflection Exception occurred " + re.getMessage();
		            logcat.error(msg);
	    } catch (MBeanException me) {
		            String msg = "MBeanException occurred " + me.getMessage();
		            logcat.error(msg);
	    }
	    return result;
	  }
    
	/**
	 * Asks the SMM to clear its IPv6 cache, then empties the local add and display sets. If the
	 * call throws, the local sets are left as they were.
	 */
	public void clearCacheValue(){
		try {
			// No arguments or signature are passed; the SMM operation takes none.
			getMBeanServer().invoke(MBeanNames.SMM, "clearIPV6Cache",null, null);
			finalResult.clear();
			showResult.clear();
			cluResult.clear();
		    } catch (InstanceNotFoundException e) {
			            String msg = "Exception occurred while creating instance " + e.getMessage();
			            logcat.error(msg);
		    } catch (ReflectionException re) {
			            String msg = "Reflection Exception occurred " + re.getMessage();
			            logcat.error(msg);
		    } catch (MBeanException me) {
			            String msg = "MBeanException occurred " + me.getMessage();
			            logcat.error(msg);
		    }
	    }
    
	  /**
	   * Fetches the SMM's cached keys and adds each one to showResult in prefix form. Failures are
	   * only logged, and the earlier contents are returned.
	   */
	  public Object showCacheValue() {
		    try {
		        // The reply is cast to a set of longs; a null reply adds nothing.
		        Object obj = getMBeanServer().invoke(MBeanNames.SMM, "getIpv6AddressFromCache",null, null);
		        HashSet<Long> showValueSet = (HashSet<Long>) obj;
		        String stringVar = null;
		        String convertBigIntToString = null;
		        if (showValueSet != null) {
		            for (Long receivedSet : showValueSet) {
		            	stringVar = receivedSet.toString();
		            	// Every key is shifted left 64 bits so that it fills the upper half of a
		            	// 128-bit value, then formatted as a 64-bit prefix; this applies to
		            	// negative and positive keys alike.
		            	convertBigIntToString = IPV6Utilities.getIPv6As64BitsString(BigInteger.valueOf(receivedSet).shiftLeft(64));
		                showResult.add(convertBigIntToString);
		            }
		        }
		    } catch (InstanceNotFoundException e) {
		            String msg = "Exception occurred while creating instance " + e.getMessage();
		            logcat.error(msg);
		    } catch (ReflectionException re) {
		            String msg = "Reflection Exception occurred " + re.getMessage();
		            logcat.error(msg);
		    } catch (MBeanException me) {
		            String msg = "MBeanException occurred " + me.getMessage();
		            logcat.error(msg);
		    }
		    // Because the set accumulates, prefixes that have since left the SMM cache stay listed
		    // until clearCacheValue runs.
		    return showResult;
	  }   

}
