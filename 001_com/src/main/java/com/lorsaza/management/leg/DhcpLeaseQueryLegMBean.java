/*
 * Runs a DHCP lease-query logon event generator (LEG) as a JMX MBean. applyConfiguration reads
 * leaseq.cfg and pushes servers, ports, timeouts, subscriber-ID and package-association settings
 * into the shared LeaseQuerySessionHandler, then starts or stops the LEG. Starting registers this
 * object with the external pull MBean and starts a LeaseQueryListener and the
 * LeaseQuerySessionMonitor; each pulled ExternalOperation that reaches handleSubscriber is passed
 * to the session handler as a query. validateConfiguration checks the same file without applying
 * it, and getAttribute reports settings and counters read back from the handler. CLI commands,
 * dumpConfiguration, resetConfiguration and enableLEGs act through the same start/stop pair, and
 * startMBean must run before applyConfiguration because it fetches the session handler that
 * applyConfiguration calls into.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullClient;
import com.lorsaza.management.smm.LegEnableSupport;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * LEG that sends DHCP lease-query packets to the configured DHCP server(s).
 * The servers are used either in active_standby mode (an active and an
 * optional redundant server) or in active_active mode.
 */
public class DhcpLeaseQueryLegMBean
        extends ExtendedMBean
        implements ConfigurationParticipant, ExternalPullClient, CliParticipant, LegEnableSupport {

    // A reference to the session monitor
    protected LeaseQuerySessionMonitor leaseQuerySessionMonitor = null;

    // A reference to the LeaseQueryListener
    protected LeaseQueryListener leaseQueryListener = null;

    // A reference to the LeaseQuerySessionHandler
    protected LeaseQuerySessionHandler leaseSessionHandler = null;

    // Configuration read at start from the configuration file
    protected int delayBetweenBatches = 1;
    /**
     * Package association file set through the CLI, in the form the CLI session normalized it to;
     * null means the default dhcp_pkg.cfg is in use. CliShow prints dhcp_pkg.cfg for null, and
     * dumpConfiguration writes a package-association-file line only when this is set and differs
     * from the default file's full path.
     */
    protected String pkgConfFile = null;
    /**
     * Class instantiated by validateConfiguration and applyConfiguration when the Package section
     * names no class, and the only class setPackageAssociationConfig ever creates.
     * applyConfiguration and setPackageAssociationConfig cast pkgHandler to
     * DefaultDhcpPkgAssociation to read its option array; with another class that cast throws, and
     * the exception is caught and logged.
     */
    public final static String DEFAULT_PKG_CLASS_NAME = "com.lorsaza.management.leg.DefaultDhcpPkgAssociation";
    protected String pkgAssociationClassName = DEFAULT_PKG_CLASS_NAME;
    /**
     * Created only while it is still null, by whichever of validateConfiguration or
     * applyConfiguration runs first, and then kept, so a later change to the Package class entry
     * is not picked up by either of them. The package-association CLI commands and
     * resetConfiguration replace it through setPackageAssociationConfig, and the same instance is
     * handed to the session handler.
     */
    protected SubscriberLogonCustomizer pkgHandler = null; // handles package association

    // references to the Log4J category and the user log formatter
    private static Logger logcat =
            Logger.getLogger(DhcpLeaseQueryLegMBean.class);
    protected static final String USERLOG_NAME = "DhcpLeaseQueryLegMBean";
    /**
     * Resource name given to CustomUserLogMessages; keys such as DhcpLeaseQueryLegMBean.initFail
     * are looked up in it when start or applyConfiguration reports a failure to the user log.
     */
    protected static final String USER_LOG_PROPERTY_FILE =
            "com.lorsaza.management.leg.userlog.leaseq";
    /**
     * A single formatter is shared: startMBean hands it to the session handler, and
     * applyConfiguration passes it to the session monitor when it creates one.
     */
    protected CustomUserLogMessages userLogFormatter =
            new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);

    // configuration file, not configurable at run time
    protected String confFile = "leaseq.cfg";

    /**
     * Section of leaseq.cfg that holds the LEG settings; the lease-query message ids, the
     * subscriber ID settings and the package class are read from their own sections.
     */
    private static final String LEG_SECTION = "DHCP-Lease-Query-LEG";
    private static final String START_LABEL = "start";
    private static final String MAX_CONCURRENT_SESSIONS_LABEL = "max_concurrent_sessions";
    /**
     * Limits the number of servers only in active_active mode; validateConfiguration caps
     * active_standby at two servers whatever this key says.
     */
    private static final String MAX_DHCP_SERVERS_LABEL = "max_allowed_servers";
    /**
     * The same string is both the configuration key and the attribute name that getAttribute
     * answers, so renaming it changes both.
     */
    public static final String SERVER_MODE = "server_mode";
    /**
     * Also an attribute name: getAttribute returns the handler's servers joined by commas under
     * this key.
     */
    public static final String SERVER_IPS_LABEL = "dhcp_servers";
    private static final String USE_FORWARDER_LABEL = "use_forwarder";
    private static final String SUPPORT_CNR_LABEL = "support_cnr";
    private static final String SERVER_PORT_LABEL = "server_port";
    private static final String LISTENNING_PORT_LABEL = "listening_port";
    private static final String CLIENT_PORT_LABEL = "client_port";
    private static final String CLIENT_ADDRESS_LABEL = "client_ip_address";
    private static final String SESSION_TIMEOUT_LABEL = "session_timeout";
    /**
     * Key fail_over_criteria feeds numberRetries, which setDhcpServers receives together with the
     * server list; the CLI calls the same setting failover-criteria.
     */
    private static final String NUM_OF_RETRIES_LABEL = "fail_over_criteria";
    private static final String LOG_TIMED_OUT_QUERIES_LABEL = "log_timed_out_queries";
    private static final String LOG_FAILED_QUERIES_LABEL = "log_failed_queries";
    private static final String LOG_ALL_QUERIES_LABEL = "log_all_queries";
    private static final String LOG_LOGIN_FAILURES_LABEL = "log_login_failures";
    /**
     * Both ids are read from the DHCP-Lease-Query-Ids section and cast to byte, with defaults 10
     * for the query and 13 for the active reply. Values outside -128..127 wrap: 266 becomes 10.
     */
    private static final String LEASE_QUERY_ID_LABEL = "lease_query";
    private static final String LEASE_ACTIVE_ID_LABEL = "lease_active";
    /**
     * Read into supportAutoLogout, which decides whether isOperationSupported accepts logout
     * operations.
     */
    private static final String SUPPORT_AUTO_LOGOUT = "support_auto_logout";
    private static final String LEASE_QUERY_IDS_SECTION = "DHCP-Lease-Query-Ids";

    /**
     * The Package section's class entry names the SubscriberLogonCustomizer to create, and it is
     * read only while pkgHandler is still null.
     */
    private static final String PACKAGE_SECTION = "Package";
    private static final String CLASS_LABEL = "class";

    /**
     * Only takes effect when getLoginHandler finds a login handler, that is on an SM entity whose
     * vlink manager reports it is started.
     */
    private static final String SNMP_BG_FOR_VLINKS_LABEL ="enable_snmp_bg_for_vlinks";
    /**
     * Logging flags loaded by applyConfiguration. logTimedoutQueries goes to the session monitor,
     * the other three go to the session handler through setLoggingFlags, and CliSetLoggingConfig
     * changes logAllQueries only.
     */
    boolean logTimedoutQueries = true;
    boolean logFailedQueries = true;
    boolean logAllQueries = false;
    boolean logLoginFailures = true;

    // defaults
    private static final String[] SERVER_PORT_DEFAULT_VALUE = { "127.0.0.1" };
    // subscriber id option
    private static final String SUBSCRIBER_ID_SECTION_LABEL = "Subscriber ID";
    /**
     * The dhcp_option value is parsed by DHCPData.createOption; the CLI help gives its form as
     * n[:m], with m a sub-option. An absent or empty value makes applyConfiguration use
     * LeaseQuerySessionHandler.DEFAULT_SUB_ID_OPTION.
     */
    private static final String OPTION_LABEL = "dhcp_option";
    /**
     * Chooses whether the subscriber ID option is read as string or binary; validateConfiguration
     * accepts only these two words, compared in lower case.
     */
    private static final String OPTION_TYPE_LABEL = "dhcp_option_type";
    /**
     * default_id may be empty, meaning no fallback (method 0), or ip, meaning fall back to the
     * queried IP (method 1); validateConfiguration rejects any other value.
     */
    private static final String DEFAULT_ID_LABEL = "default_id";
    private static final String IP_AS_DEFAULT_ID = "ip";
    private static final String NO_DEFAULT_ID = "";
    private static final String BINARY_OPTION_TYPE = "binary";
    private static final String STRING_OPTION_TYPE = "string";

    /**
     * The LEG stays off unless start is set in the file; resetConfiguration also returns the
     * running state to this value.
     */
    private static final boolean DEFAULT_START_VALUE = false;
    /**
     * active_standby uses at most an active and a redundant server, active_active up to
     * max_allowed_servers; validateConfiguration accepts only these two exact strings.
     */
    public static final String DEFAULT_SERVER_MODE = "active_standby";
    public static final String ACTIVE_ACTIVE_MODE = "active_active";
    /**
     * Default for max_allowed_servers, so three servers pass validation in active_active mode
     * unless the file sets another limit.
     */
    private static final int DEFAULT_MAX_DHCP_SERVERS = 3;
    /**
     * Default for max_concurrent_sessions, passed to setSessionRepository; validateConfiguration
     * rejects values below 1.
     */
    private static final int DEFAULT_MAX_CONCURRENT_SESSIONS = 256;
    private static final boolean DEFAULT_SUPPORT_AUTO_LOGOUT = false;

    // variables
    private boolean start = false;
    /**
     * start value most recently read from the file by applyConfiguration. enableLEGs(true) starts
     * the LEG only when this is set, while the CLI enable command ignores it.
     */
    private boolean startCfg = false;
    /**
     * Set for the length of applyConfiguration and cleared in its finally block, so
     * handleSubscriber drops pulled operations while settings are only partly applied.
     */
    private boolean loadingConfiguration = false;
    /**
     * Read by isOperationSupported on each capability check, so logout support follows the value
     * from the most recent applyConfiguration.
     */
    private boolean supportAutoLogout = false;
    /**
     * Value of supportAutoLogout at the end of the previous applyConfiguration; when the new value
     * differs, a running LEG is stopped and started again, which unregisters it from the external
     * pull server and registers it anew.
     */
    private boolean supportAutoLogoutCfg = false;
    public static final boolean DEFAULT_IS_ENABLE_SNMP_BG_FOR_VLINKS=false;

    /**
     * Configured enable_snmp_bg_for_vlinks flag; setEnableSnmpBgForVlinks ANDs it with a login
     * handler being available before it reaches the session handler.
     */
    private boolean isEnableSnmpBgforVlinks=false;

    /**
     * Port values are kept here after applyConfiguration has brought them into 0..65535, falling
     * back to 9067, 8067 and 8068; the CLI enable paths and enableLEGs reuse them when calling
     * setDhcpPorts.
     */
    private int serverPort = 9067;
    /**
     * Port the listener was last started on; applyConfiguration compares the newly read port with
     * it to decide whether a running LEG must be restarted.
     */
    private int listeningPort = 8067;
    private int clientPort = 8068;
    /**
     * Resolved from client_ip_address or, when that is absent, from InetAddress.getLocalHost(); an
     * UnknownHostException is only logged and leaves the previous value in place.
     */
    private InetAddress clientAddress = null;
    /**
     * Session timeout in seconds according to the CLI help. Timeout and retries are passed to
     * setDhcpServers with the server list, and the CLI commands also push them on their own.
     */
    private int sessionTimeout = 20;
    private int numberRetries = 3;

    // Attribute names
    public static final String VERSION_STRING = "version";
    /**
     * Attribute names are the display strings getAttribute matches exactly; renaming one changes
     * the JMX attribute name, and buildDynamicMBeanInfo declares the same constants.
     */
    public static final String USE_FORWARDER = "Using forwarder";
    public static final String SUPPORT_CNR = "Support CNR transactions";
    public static final String IS_RUNNING = "Is the LEG running";
    public static final String SERVERWISE_STATS = "Serverwise Statistics";
    public static final String NUM_FAILED_QUERIES = "Number of failed queries";
    public static final String NUM_CONSEQUTIVE_FAILED_QUERIES = "Number of consequtive failed queries";
    public static final String NUM_FAILOVERS = "Number of fail overs";
    public static final String LISTENING_PORT = "Input port of the LEG";
    public static final String CLIENT_PORT = "Client output port";
    public static final String SERVER_PORT = "Server's port";
    public static final String PKG_OPTIONS = "DHCP Options for package association";
    public static final String CLIENT_ADDRESS = "Client IP address";
    public static final String SUB_ID_OPTION = "Sub. Id option";
    public static final String SUB_ID_OPTION_FORMAT = "Sub. Id option format";
    public static final String SUB_ID_FALLBACK = "Sub. Id fallback";
    public static final String ACTIVE_SERVER = "Active DHCP server";
    public static final String REDUNDANT_SERVER = "Redundant server";
    public static final String NUM_OF_ACTIVE_SESSSIONS = "Number of active sessions";
    public static final String ACTIVE_SESSSION_HIGH_WATTER = "Maximum number of active sessions";
    public static final String NUM_QUERIES_SENT = "Number of sent queries";
    public static final String NUM_RECEIVED_REPLIES = "Number of received replies";
    public static final String NUM_DISCARDED_REPLIES = "Number of discarded replies";
    public static final String NUM_LEASE_ACTIVE_REPLIES = "Number of active lease replies";
    public static final String NUM_LEASE_NOT_ACTIVE_REPLIES = "Number of not-active lease replies";
    public static final String NUM_ANONYMOUS_REPLIES = "Number of anonymous replies";
    public static final String NUM_FAILED_LOGINS = "Number of failed logins";
    public static final String NUM_FAILED_LOGOUTS = "Number of failed logouts";
    public static final String LOG_TIMED_OUT_QUERIES = "Log Timedout Queries";
    public static final String LOG_FAILED_QUERIES = "Log Failed Queries";
    public static final String LOG_ALL_QUERIES = "Log All Queries";
    public static final String LOG_LOGIN_FAILURES = "Log Login Failures";
    public static final String SESSION_TIMEOUT = "Session Timeout";
    public static final String NUM_OF_RETRIES = "Number of retries";


    /**
     * Source of the version string that startMBean logs and the version attribute and CLI command
     * return.
     */
    private DhcpLeaseQueryVersion versionInfo = new DhcpLeaseQueryVersion();

    /**
     * startMBean method
     *
     */
    public void startMBean() {
        // user log
        logcat.info(versionInfo.getVersionString() + " started");
        // The start message goes both to log4j and to the user log under the DHCP category.
        UserLog.info("DHCP", versionInfo.getVersionString() + " started");
        // obtain the LeaseQuerySessionHandler
        leaseSessionHandler = LeaseQuerySessionHandler.getInstance();
        // Uses whatever isEnableSnmpBgforVlinks holds now, which is its initial false until
        // applyConfiguration reads the file; applyConfiguration calls this again with the
        // configured value.
        setEnableSnmpBgForVlinks();
        // Shares this MBean's formatter with the handler so both look up user-log texts in the
        // same resource.
        leaseSessionHandler.setUserLogFormatter(userLogFormatter);
    }

    /**
     * The handler flag is the configured flag AND a non-null login handler, so a configured true
     * with no login handler gives false. The handler's login handler is only set when the result
     * is true; a false result leaves any earlier one in place.
     */
    private void setEnableSnmpBgForVlinks() {
        LoginHandler loginHandler=getLoginHandler();
        boolean isEnableSnmpBgVlinks=isEnableSnmpBgforVlinks&& loginHandler!=null;
        leaseSessionHandler.setEnableSnmpBgforVlinks(isEnableSnmpBgVlinks);
        if (isEnableSnmpBgVlinks)
            leaseSessionHandler.setLoginHandler(loginHandler);
    }

    private LoginHandler getLoginHandler()
    {
        // Returns null on any entity type other than SM, when the vlink manager's startValue is
        // false, or when one of the four caught JMX exceptions occurs, in which case it is logged.
        // Otherwise the vlink manager's Login Handler Object attribute is cast and returned.
        MBeanServer mbeanServer=this.getMBeanServer();
        try {
          if(!AgentDelegate.getEntityType().equals("SM")) return null;
          boolean isVlmRunning=(Boolean)mbeanServer.getAttribute(MBeanNames.VLINK_MNGR, "startValue");
          if (!isVlmRunning)
              return null;
          LoginHandler loginHandler=(LoginHandler)mbeanServer.getAttribute(
                                MBeanNames.VLINK_MNGR ,"Login Handler Object");
          return loginHandler;
        } catch (AttributeNotFoundException e) {
            logcat.error("Error while getting LoginHandler : " + e);
        } catch (InstanceNotFoundException e) {
            logcat.error("Error while getting LoginHandler : " + e);
        } catch (MBeanException e) {
            logcat.error("Error while getting LoginHandler : " + e);
        } catch (ReflectionException e) {
            logcat.error("Error while getting LoginHandler : " + e);
        }
        return null;
    }
    /**
     * This method is called when the MBean is stopped.
     * It performs cleanup work (e.g terminates the session monitor etc.)
     *
     */
    public void stopMBean() {
        // Be sure the listener is terminated
        if ( leaseQueryListener != null )
            leaseQueryListener.requestStop();

        // Be sure the session monitor is terminated
        if ( leaseQuerySessionMonitor != null )
            leaseQuerySessionMonitor.terminate();

        // Unlike stop(), this path neither unregisters from the external pull server nor stops the
        // session handler; it asks the listener and monitor to end and marks the LEG as not
        // running, which makes handleSubscriber drop operations.
        start = false;
    }

    /**
     * Check if an operation is supported by this leg.
     * @param capabilities capabilities mask (from ExternalOperation)
     * @return <code>true</code> if supported, <code>false</code> otherwise
     */
    public boolean isOperationSupported(long capabilities) {
        // Support logins (operation code 1) with initiator code 0x10000
        if ( (capabilities & 0xffL) == 1L &&
                (capabilities & 0xff0000L) == 65536L ) {
            // Worked example: capabilities 0x10001 gives 0x10001 & 0xff = 1 and 0x10001 & 0xff0000
            // = 0x10000 = 65536, so it is accepted, while 0x20001 has the same low byte but
            // 0x20000 in the second mask and falls through. Bits outside both masks are ignored.
            return true;
        }

        // Support logouts (operation code 2) only if enabled
        if ( (capabilities & 0xffL) == 2L) {
            // Logout acceptance ignores the initiator bits, so 0x2, 0x10002 and 0xff0002 all
            // return supportAutoLogout.
            return supportAutoLogout;
        }


        // Any other operation code, including 0, is refused.
        return false;
    }

    /**
     * Accessor to the auto logout flag.
     * @return <code>true</code> if auto logout should be performed on cleansweep events.
     *          <code>false</code> if not
     */
    public boolean isAutoLogoutEnabled() {
        // Returns the same flag isOperationSupported uses for logouts, so both answer alike after
        // each applyConfiguration.
        return supportAutoLogout;
    }

    /**
     * handleSubscriber method
     *
     * @param operation operation (login, logout etc.) as described by the external background operation
     */
    public void handleSubscriber(ExternalOperation operation) {
        // Operations that arrive while the LEG is stopped or while applyConfiguration runs are
        // dropped without logging.
        if (!start || loadingConfiguration)
            return; // non initialised

        // get the subscriber IP address from the subscriber data
        SubscriberLoginData queriedData = operation.getQueriedSubData();
        // A missing subscriber data object or mapping array is logged and dropped instead of being
        // queried.
        if ( queriedData == null || queriedData.mappings == null ) {
            logcat.error("Invalid IP range in the operation, pull request dropped");
            return;
        }

        // Only the first mapping is read, and only for the log text; the whole operation is passed
        // to sendQueryRequest.
        String ip = queriedData.mappings[0];
        try {
            // A false return from sendQueryRequest is neither logged nor retried; any exception is
            // logged with the IP and swallowed, so the pull caller sees no failure.
            if (leaseSessionHandler.sendQueryRequest(operation) )
                logcat.debug("Query for IP=" + ip + " has been sent");
        } catch ( Exception ex) {
            logcat.error("Failed to send query for IP=" + ip, ex);
        }
    }

    /**
     * getMBeanName method
     *
     * @return String
     */
    protected String getMBeanName() {
        // Name reported to the ExtendedMBean base; registration with the external pull server and
        // getLegName use the separate string DHCP Lease Query LEG.
        return "DhcpLeaseQueryLeg";
    }

    /**
     * getMBeanDescription method
     *
     * @return String
     */
    protected String getMBeanDescription() {
        return "DHCP Lease Query LEG";
    }

    /**
     * getConfiguration method
     *
     * @param cfg CompleteConfiguration
     */
    public void getConfiguration(CompleteConfiguration cfg) {
        // do nothing for now
    }

    /**
     * validateConfiguration method - returns a validation error in case a mandatory
     * configuration entry is not found or a value is invalid.
     * @param cfg CompleteConfiguration - not used at present
     * @param isBoot boolean true when the SM is being booted, false otherwise - not used at present
     * @return ValidationResult result of validation
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg,
                                                  boolean isBoot) {
        // Checks run in a fixed order and the first failure returns at once with result FAILURE
        // and one error, so later problems show up only once earlier ones pass. None of the values
        // read here are stored, except that pkgHandler may be created.
        ValidationResult res = new ValidationResult();
        SMCompleteConf legCfg = null;

        try {
            // The file is loaded from disk on every call; the message of an
            // IllegalArgumentException becomes the error, and a null result means the file could
            // not be loaded at all.
            legCfg = LegUtils.loadConfigFile(confFile, true);
        } catch ( IllegalArgumentException ex ) {
            res.addError(ex.getMessage());
            res.setResult("FAILURE");
            return res;
        }

        if (legCfg == null) {
            String msg = "Cannot load DHCP Lease Query LEG configuration file " + confFile;
            res.addError(msg);
            res.setResult("FAILURE");
            return res;
        }
        // start
        boolean legStart = legCfg.getBooleanParam(LEG_SECTION, START_LABEL, DEFAULT_START_VALUE);

        // max concurrent sessions
        int numSessionsProperty = legCfg.getIntParam(LEG_SECTION,
                                                     MAX_CONCURRENT_SESSIONS_LABEL,
                                                     DEFAULT_MAX_CONCURRENT_SESSIONS);
        // Zero or negative max_concurrent_sessions fails, with no upper limit; an absent key
        // yields 256 and passes.
        if (numSessionsProperty < 1) { // error
            String msg = "numberSession property is too small";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // Max_allowed_servers
        int maxPermittedServers = legCfg.getIntParam(LEG_SECTION,
                                                     MAX_DHCP_SERVERS_LABEL,
                                                     DEFAULT_MAX_DHCP_SERVERS);

        // SERVER MODE LABEL
        String server_mode = legCfg.getStringParam(
                LEG_SECTION, SERVER_MODE, DEFAULT_SERVER_MODE);
        // The mode must match one of the two strings exactly, case included, so Active_Active is
        // rejected.
        if (! (server_mode.equals(DEFAULT_SERVER_MODE) || server_mode.equals(
                ACTIVE_ACTIVE_MODE))) {
    		String msg = "Server mode can only be "+ACTIVE_ACTIVE_MODE + 
    		" or " + DEFAULT_SERVER_MODE +".";
    		res.addError(msg, confFile);
    		res.setResult("FAILURE");
    		return res;
        }
        // DHCP Servers
        String[] ips = legCfg.getPropertyArray(LEG_SECTION, SERVER_IPS_LABEL, null);
        if ( ips == null ) {
            String msg = SERVER_IPS_LABEL + " (mandatory) does not exist in configuration file";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // Example: three servers fail in active_standby, where the limit is two, but pass in
        // active_active with the default max_allowed_servers of 3; four servers need
        // max_allowed_servers of at least 4.
        if ( (server_mode.equals(DEFAULT_SERVER_MODE) && ips.length>2) ||
                (server_mode.equals(ACTIVE_ACTIVE_MODE) && ips.length>maxPermittedServers)) {
            String msg = "Too many DHCP servers configured";
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        for ( int i=0; i<ips.length; i++ ) {
            // isIpAddress accepts anything InetAddress.getByName resolves, so host names pass as
            // well as literal addresses, and the check may involve a name lookup.
            if ( !isIpAddress(ips[i]) ) {
                String msg = "Invalid IP address " + ips[i];
                res.addError(msg, confFile);
                res.setResult("FAILURE");
                return res;
            }
        }

        if ( ips.length > 1 ) {
            Arrays.sort(ips);
            for ( int i=0; i<ips.length-1; i++ )
                if ( ips[i].equals(ips[i+1]) ) {
                    String msg = "Identical DHCP servers configured.";
                    res.addError(msg, confFile);
                    res.setResult("FAILURE");
                    return res;
                }
        }

        // Server port
        int serverPort = legCfg.getIntParam(LEG_SECTION, SERVER_PORT_LABEL, 9067);
        // Ports 0 to 65535 pass, so 0 is allowed while 65536 or -1 fail. The listening and client
        // ports below use the same range, and applyConfiguration falls back to the defaults
        // instead of failing.
        if ( serverPort > 65535 || serverPort < 0 ) {
            String msg = "Invalid port number " + serverPort;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // Listening port
        int listeningPort = legCfg.getIntParam(LEG_SECTION, LISTENNING_PORT_LABEL, 8067);
        if ( listeningPort > 65535 || listeningPort < 0 ) {
            String msg = "Invalid port number " + listeningPort;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // Client port
        int clientPort = legCfg.getIntParam(LEG_SECTION, CLIENT_PORT_LABEL, 8068);
        if ( clientPort > 65535 || clientPort < 0 ) {
            String msg = "Invalid port number " + clientPort;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // Client address
        String clientAddress = legCfg.getStringParam(LEG_SECTION, CLIENT_ADDRESS_LABEL, null);
        // client_ip_address is optional, but when it is given it must resolve.
        if ( clientAddress != null &&
                !isIpAddress(clientAddress) ) {
            String msg = "Invalid IP address " + clientAddress;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        if ( clientAddress == null ||
                clientAddress.equals("127.0.0.1") ) {
            try {
                if ( InetAddress.getLocalHost().toString().equals("127.0.0.1") ) {
                    String msg = "Loopback IP address is 127.0.0.1";
                    res.addError(msg, confFile);
                    res.setResult("FAILURE");
                    return res;
                }
            } catch ( UnknownHostException ex) {
                logcat.error(ex.getMessage()); // shouldn't really happen
            }
        }

        // Session timeout
        int sessionTimeout = legCfg.getIntParam(LEG_SECTION, SESSION_TIMEOUT_LABEL, 20);
        // Zero passes and only negative values fail, the same bound the CLI session-timeout
        // command uses.
        if ( sessionTimeout < 0 ) {
            String msg = "Invalid session timeout " + sessionTimeout;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // Number of retries
        int numberRetries = legCfg.getIntParam(LEG_SECTION, NUM_OF_RETRIES_LABEL, 3);
        // Zero retries pass here, while the CLI failover-criteria command requires at least 1.
        if ( numberRetries < 0 ) {
            String msg = "Invalid number of retries " + numberRetries;
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // use forwarder
        legCfg.getBooleanParam(LEG_SECTION, USE_FORWARDER_LABEL, true);
        // use forwarder
        boolean useForwarder = legCfg.getBooleanParam(LEG_SECTION,USE_FORWARDER_LABEL, true);
        // log timed-out queries label
        boolean logTimedoutQueries = legCfg.getBooleanParam(LEG_SECTION, LOG_TIMED_OUT_QUERIES_LABEL,true);
        // log failed queries label
        boolean logFailedQueries = legCfg.getBooleanParam(LEG_SECTION, LOG_FAILED_QUERIES_LABEL,true);
        // log all queries label
        boolean logAllQueries = legCfg.getBooleanParam(LEG_SECTION, LOG_ALL_QUERIES_LABEL,false);
        // log login failures label
        boolean logLoginFailures = legCfg.getBooleanParam(LEG_SECTION, LOG_LOGIN_FAILURES_LABEL,true);

        // supportAutoLogout
        boolean legSupportAutoLogout = legCfg.getBooleanParam(LEG_SECTION, SUPPORT_AUTO_LOGOUT, false);
        // lease-query Id
        byte leaseQueryType = (byte) legCfg.getIntParam(LEASE_QUERY_IDS_SECTION, LEASE_QUERY_ID_LABEL, 10);
        //enable_snmp_bg_for_vlink
        boolean isEnableSnmpBgforVlinks = legCfg.getBooleanParam(LEG_SECTION,
                SNMP_BG_FOR_VLINKS_LABEL,DEFAULT_IS_ENABLE_SNMP_BG_FOR_VLINKS);

        // ACTIVE lease-query Id

        byte leaseActiveId =(byte) legCfg.getIntParam(LEASE_QUERY_IDS_SECTION, LEASE_ACTIVE_ID_LABEL, 13);
        // Subscriber Id option
       String opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_LABEL , null);

        // Only a non-empty option is parsed; createOption throws IllegalArgumentException on a bad
        // value, and the parsed option is discarded, so this is a syntax check only.
        if ( opt != null && opt.length()> 0)
        try {
          DHCPData.createOption(opt, OPTION_LABEL);
      } catch (IllegalArgumentException ex) {
          res.addError("Error: " + ex.getMessage(), confFile);
          res.setResult("FAILURE");
          return res;
      }

         // subscriber ID default fallback
        String fallbackId = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, DEFAULT_ID_LABEL, NO_DEFAULT_ID);

        // The fallback is lower-cased before it is checked against the allowed set {"", "ip"}.
        // ConfigurationUtil.validate returns the success marker compared below when the value is
        // allowed, and otherwise a message that becomes the error.
        String msg = ConfigurationUtil.validate(SUBSCRIBER_ID_SECTION_LABEL, DEFAULT_ID_LABEL, fallbackId.toLowerCase(), new String[] {NO_DEFAULT_ID, IP_AS_DEFAULT_ID}, true);
        if (!"sucess".equals(msg) ) { // error
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }

        // subscriber ID option type
        String optionType = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL, STRING_OPTION_TYPE);
        // An absent entry is string, as applyConfiguration takes it for a configured option.
        msg = ConfigurationUtil.validate(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL, optionType.toLowerCase(), new String[] {STRING_OPTION_TYPE, BINARY_OPTION_TYPE}, true);
        // Same success test as for the fallback; any message other than the marker is added as the
        // error for leaseq.cfg.
        if (!"sucess".equals(msg) ) { // error
            res.addError(msg, confFile);
            res.setResult("FAILURE");
            return res;
        }


        // Side effect of validation: the package-association customizer is created if none exists
        // and kept, so a later applyConfiguration reuses it instead of reading the Package class
        // entry again.
        if ( pkgHandler == null ) {
            String pkgAssociationClassName = legCfg.getStringParam(
                    PACKAGE_SECTION, CLASS_LABEL, DEFAULT_PKG_CLASS_NAME);
            pkgHandler =LegUtils.createSubscriberLogonCustomizer(pkgAssociationClassName);
        }
        try {
            // Checks dhcp_pkg.cfg through the customizer; an IllegalArgumentException fails
            // validation, and the error is attributed to dhcp_pkg.cfg rather than leaseq.cfg.
            pkgHandler.init("dhcp_pkg.cfg", true, true);
        } catch (IllegalArgumentException ex) {
            res.addError("Error: " + ex.getMessage(), "dhcp_pkg.cfg");
            res.setResult("FAILURE");
            return res;
        }
        // Finally check if we have any errors.
        if (legCfg.getErrors().length > 0)
            res.setResult("FAILURE");
        // Errors and warnings collected by legCfg are added after the result is decided; with only
        // warnings the result keeps its initial value.
        res.addAll(legCfg.getErrors(), legCfg.getWarnings(), confFile);
        return res;
    }

    // return true if this is an IP address, false otherwise
    private boolean isIpAddress( String ip ) {
        // Any exception from getByName counts as not an address, not only UnknownHostException.
        try {
            InetAddress.getByName(ip);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Start the MBean.
     * Registers the DHCP Lease Query LEG as an external pull background client
     * and activates the LeaseQueryListener and LeaseQuerySessionMonitor
     *
     * @param port int the listening port
     * @return boolean <code>true</code> if succesfully started, <code>false</code> otherwise
     */
    private synchronized boolean start(int port) {
        // Synchronized like stop, so the two cannot interleave on this MBean. Registration comes
        // first; if it or the listener fails, false is returned, start stays false and the monitor
        // is not started. The callers in this class do not check the return value.
        try {
            // register Lease Query Leg as an external pull background client
            getMBeanServer().invoke(MBeanNames.EXTERNAL_PULL,
                                    "registerExternalPullClient",
                                    new Object[] {"DHCP Lease Query LEG",
                                    this},
                                    new String[] {"java.lang.String",
                                    "com.lorsaza.management.smm.ExternalPull.ExternalPullClient"});
            // activate the listener
            leaseQueryListener = new LeaseQueryListener(port);
            // A new LeaseQueryListener replaces the field on each call that gets past
            // registration; on the restart path of applyConfiguration the previous one has already
            // been asked to stop by stop().
            leaseQueryListener.start();
        } catch (Exception ex) {
            String errorInfo = "Failed to activate Lease Query Listener on port " + port + " : " + ex.getMessage();
            logcat.error(errorInfo, ex);
            // The same failure text goes to log4j with the stack trace and to the user log through
            // the shared formatter.
            UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.initFail", new String[] {errorInfo}));
            return false;
        }
        // activate the session monitor
        if ( leaseQuerySessionMonitor != null )
            leaseQuerySessionMonitor.start();

        // The monitor exists only after applyConfiguration has run once, so a CLI enable before
        // that starts the listener alone.
        start = true;
        return true;
    }

    /**
     * Disable the LEG.
     * De-registers the LEG from the external operation server, and terminates
     * the listener and the session monitor
     */
    private synchronized void stop() {
        try {
            // An unregistration failure is logged and ignored so that the listener and monitor are
            // still shut down. The session handler is not stopped here; CliDisable, enableLEGs and
            // resetConfiguration call leaseSessionHandler.stop() themselves, and
            // applyConfiguration calls it earlier when the file disables the LEG.
            getMBeanServer().invoke(MBeanNames.EXTERNAL_PULL,
                                    "unregisterExternalPullClient",
                                    new Object[] {"DHCP Lease Query LEG"},
                                    new String[] {"java.lang.String"});
        } catch (Exception except) {
            logcat.error(except,except);
        }
        // Terminate the listener
        if ( leaseQueryListener != null )
            leaseQueryListener.requestStop();

        // Terminate the session monitor
        if ( leaseQuerySessionMonitor != null )
            leaseQuerySessionMonitor.terminate();

        // Cleared even when unregistration failed, so getAttribute and the CLI report the LEG as
        // stopped.
        start = false;
    }

    /**
     * Apply the configuration as done on start and after the configuration was changed.
     * Reads the configuration (from the configuration file) and sets all parameters.
     * If enabled, starts the LEG and the session monitor.
     * If not enabled, shuts down both, if they were running before.
     *
     * @param cfg CompleteConfiguration configuration repartiy - not used at present
     * @param isBoot boolean <code>true</code> when the SM is being booted, <code>false</code> otherwise. not used at present
     */
    public void applyConfiguration(CompleteConfiguration cfg,
                                   boolean isBoot) {
        // Unlike validateConfiguration, invalid values are replaced by defaults rather than
        // rejected, and failures while pushing single settings are logged so the rest is still
        // applied. Only a file that cannot be loaded returns before anything changes.
        SMCompleteConf legCfg = null;

        try {
            // Loaded again from disk, not taken from the cfg argument, so whatever
            // validateConfiguration checked is read a second time.
            legCfg = LegUtils.loadConfigFile(confFile, true);
        } catch ( IllegalArgumentException ex ) {
            logcat.error(ex);
            return;
        }

        if (legCfg == null) {
            String msg = "Cannot load DHCP Lease Query LEG configuration file";
            logcat.error(msg);
            return;
        }
        // The try/finally clears loadingConfiguration even when a RuntimeException escapes; such
        // an exception is logged with a dump and rethrown to the caller.
        try {
            // Labels from the configuration file
            loadingConfiguration = true;

            // number session and client port
            int numberSessions = legCfg.getIntParam(LEG_SECTION, MAX_CONCURRENT_SESSIONS_LABEL, DEFAULT_MAX_CONCURRENT_SESSIONS);

            // A missing or empty server list becomes the single address 127.0.0.1.
            String[] ips = legCfg.getPropertyArray(LEG_SECTION, SERVER_IPS_LABEL, null);
            if ( ips == null ||
                    ips.length == 0 ) {
                ips = SERVER_PORT_DEFAULT_VALUE;
            }
            // Each port falls back to its default when outside 0..65535, so server_port=70000
            // becomes 9067.
            serverPort = legCfg.getIntParam(LEG_SECTION, SERVER_PORT_LABEL, 9067);
            if ( serverPort > 65535 || serverPort < 0) {
                serverPort = 9067;
            }
            // The listening port stays in a local until the end because the old listeningPort is
            // needed to detect a port change.
            int listenPort = legCfg.getIntParam(LEG_SECTION, LISTENNING_PORT_LABEL, 8067);
            if ( listenPort > 65535 || listenPort < 0) {
                listenPort = 8067;
            }
            clientPort = legCfg.getIntParam(LEG_SECTION, CLIENT_PORT_LABEL, 8068);
            if ( clientPort > 65535 || clientPort < 0) {
                clientPort = 8068;
            }
            // An absent client address means the local host address; a failed lookup is only
            // logged and the previous clientAddress stays.
            String cAddr = legCfg.getStringParam(LEG_SECTION, CLIENT_ADDRESS_LABEL, null);
            try {
                if ( cAddr != null )
                    clientAddress = InetAddress.getByName(cAddr);
                else
                    clientAddress = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                logcat.error("DHCP_LEASE_QUERY_LEG: " + e.getMessage());
            }

            // Negative timeouts and retry counts fall back to 20 and 3; zero is kept.
            sessionTimeout = legCfg.getIntParam(LEG_SECTION, SESSION_TIMEOUT_LABEL, 20);
            if ( sessionTimeout < 0) {
                sessionTimeout = 20;
            }

            // Zero retries are kept here, as in validateConfiguration.
            numberRetries = legCfg.getIntParam(LEG_SECTION, NUM_OF_RETRIES_LABEL, 3);
            if ( numberRetries < 0) {
                numberRetries = 3;
            }

            // use forwarder
            boolean useForwarder = legCfg.getBooleanParam(LEG_SECTION,USE_FORWARDER_LABEL, true);
            // support CNR label
            boolean supportCnr = legCfg.getBooleanParam(LEG_SECTION,SUPPORT_CNR_LABEL, true);
            // log timed-out queries label
            logTimedoutQueries = legCfg.getBooleanParam(LEG_SECTION, LOG_TIMED_OUT_QUERIES_LABEL,true);
            // log failed queries label
            logFailedQueries = legCfg.getBooleanParam(LEG_SECTION, LOG_FAILED_QUERIES_LABEL,true);
            // log all queries label
            logAllQueries = legCfg.getBooleanParam(LEG_SECTION, LOG_ALL_QUERIES_LABEL,false);
            // log login failures label
            logLoginFailures = legCfg.getBooleanParam(LEG_SECTION, LOG_LOGIN_FAILURES_LABEL,true);

            // The new value is compared with supportAutoLogoutCfg near the end to decide whether a
            // running LEG must re-register.
            supportAutoLogout = legCfg.getBooleanParam(LEG_SECTION, SUPPORT_AUTO_LOGOUT, DEFAULT_SUPPORT_AUTO_LOGOUT);
            // Stored before setEnableSnmpBgForVlinks runs below, so that call uses the value just
            // read.
            isEnableSnmpBgforVlinks= legCfg.getBooleanParam(LEG_SECTION,
                      SNMP_BG_FOR_VLINKS_LABEL ,DEFAULT_IS_ENABLE_SNMP_BG_FOR_VLINKS);
    
            // The byte casts wrap values outside -128..127; example: lease_query=266 is sent as
            // 10.
            byte leaseQueryType = (byte) legCfg.getIntParam(LEASE_QUERY_IDS_SECTION, LEASE_QUERY_ID_LABEL, 10);
            byte leaseActiveId =(byte) legCfg.getIntParam(LEASE_QUERY_IDS_SECTION, LEASE_ACTIVE_ID_LABEL, 13);
            String server_mode = legCfg.getStringParam(LEG_SECTION, SERVER_MODE,
				DEFAULT_SERVER_MODE);
			// The mode string is passed on as read; the exact-match check only exists in
			// validateConfiguration.
			leaseSessionHandler.setServerMode(server_mode);
			// subscriber ID option
			DHCPData.DHCPOption subIdOption = null;
			// createOption can throw IllegalArgumentException here; it is not caught locally, so
			// it reaches the outer catch, is logged and rethrown, and the settings after this
			// point are not applied.
			String opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_LABEL , null);
			if ( opt != null && opt.length()>0)
					subIdOption = DHCPData.createOption(opt, OPTION_LABEL);
			else
					subIdOption = LeaseQuerySessionHandler.DEFAULT_SUB_ID_OPTION;

			// subscriber ID default fallback: 1 = IP address, 0 = none
			String fallbackId = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, DEFAULT_ID_LABEL, NO_DEFAULT_ID);

			// An exact, case-sensitive match of ip selects method 1; any other value, the empty
			// default included, selects 0.
			int subIdFallbackMethod = 0;
			if ( IP_AS_DEFAULT_ID.equals(fallbackId) )
					subIdFallbackMethod = 1;
			else subIdFallbackMethod = 0;
            
            // A configured option without a type is string, as validation takes it; only the
            // default option, used when none is configured, is binary.
            String optionType = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL, opt != null && opt.length() > 0 ? STRING_OPTION_TYPE : BINARY_OPTION_TYPE);
            // Example: with dhcp_option set and no type the default is string, with no option it
            // is binary. The comparison ignores case, so STRING selects string format, and any
            // other word means binary.
            boolean subIdIsString = false;
            if ( STRING_OPTION_TYPE.equalsIgnoreCase(optionType))
                subIdIsString = true;
            else
                subIdIsString = false;
    
            // Created only while still null; after validateConfiguration or a CLI package command,
            // the existing instance is reused.
            if ( pkgHandler == null ) {
                String pkgAssociationClassName = legCfg.getStringParam(
                        PACKAGE_SECTION, CLASS_LABEL, DEFAULT_PKG_CLASS_NAME);
                pkgHandler =LegUtils.createSubscriberLogonCustomizer(pkgAssociationClassName);
            }
            try {
                // A different init overload from the one validateConfiguration calls; a failure is
                // only logged, and the customizer is still handed to the session handler below.
                pkgHandler.init("dhcp_pkg.cfg", false, null, true);
            } catch (IllegalArgumentException ex) {
                logcat.error("DHCP_LEASE_QUERY_LEG: " + ex.getMessage());
            }
          
            try {
		// have to cast to the derived class in order to get options.
                DHCPData.DHCPOption[] options = ((DefaultDhcpPkgAssociation) pkgHandler).getOptionArray();
                leaseSessionHandler.setPackageAssociationOptions(options);
            } catch (Exception e) {
                logcat.error("DHCP_LEASE_QUERY_LEG: " + e.getMessage(), e);
            }
    
            // Read near the end so that the decision below uses the current file while start still
            // reflects the running state.
            startCfg = legCfg.getBooleanParam(LEG_SECTION, START_LABEL, DEFAULT_START_VALUE);
            leaseSessionHandler.setUseForwarder(useForwarder);
            leaseSessionHandler.setSupportCnr(supportCnr);
            leaseSessionHandler.setLoggingFlags(logFailedQueries, logAllQueries, logLoginFailures);
            leaseSessionHandler.setSubscriberLogonCustomizer(pkgHandler);
            // Recomputed on every apply, so a changed flag or a change in the vlink manager's
            // state takes effect here.
            setEnableSnmpBgForVlinks();

    
            // Ports reach the handler only when the file enables the LEG; when it is disabled the
            // handler is stopped before servers and other settings are updated.
            if ( startCfg ) {
                leaseSessionHandler.setDhcpPorts(serverPort, clientPort, clientAddress);
            } else {
                leaseSessionHandler.stop();
            }
    
            // Applied on every pass, also while the LEG is off, so the values are ready when it is
            // started later.
            leaseSessionHandler.setSubIdCfg(subIdOption, subIdFallbackMethod, subIdIsString);
    
            try {
                // A failure is logged to log4j and the user log, and the message ids and session
                // repository are still set afterwards.
                leaseSessionHandler.setDhcpServers(ips, numberRetries, sessionTimeout);
            } catch ( Exception ex) {
                String errorInfo = "Failed to set DHCP Servers parameters, info:" + ex.getMessage();
                logcat.error(errorInfo);
                UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.initFail", new String[] {errorInfo}));
            }
    
            leaseSessionHandler.setLeaseQueryMessageType(leaseQueryType);
            leaseSessionHandler.setActiveMessageType(leaseActiveId);
    
            try {
                // Sets the session pool size from max_concurrent_sessions; a failure is reported
                // like the server failure above.
                leaseSessionHandler.setSessionRepository(numberSessions);
            } catch ( Exception ex) {
                String errorInfo = "Failed to set session repository, info:" + ex.getMessage();
                logcat.error(errorInfo);
                UserLog.error("SM", userLogFormatter.get("DhcpLeaseQueryLegMBean.initFail", new String[] {errorInfo}));
            }
    
            // The monitor is created once, on the first apply, with the current flags; later
            // applies update it through the setters. delayBetweenBatches is not changed anywhere
            // in this class, so it stays 1.
            if (leaseQuerySessionMonitor == null)
                leaseQuerySessionMonitor = new LeaseQuerySessionMonitor(
                        delayBetweenBatches, logTimedoutQueries, userLogFormatter);
    
            leaseQuerySessionMonitor.setLogTimedOutQueries(logTimedoutQueries);
            leaseQuerySessionMonitor.setDelayBetweenBatches(delayBetweenBatches);
    
            // Decision: file on and LEG off starts it; file off and LEG on stops it; both on with
            // a changed listening port or auto-logout flag stops and then starts on the new port.
            // Example: listening_port changed from 8067 to 8070 while running restarts the
            // listener on 8070; both off does nothing.
            if (startCfg != start) {
                if (startCfg)
                    start(listenPort);
                else
                    stop();
            } else if (start
                       && (listenPort != listeningPort || supportAutoLogoutCfg != supportAutoLogout)) {
                stop();
                start(listenPort);
            }
            // Recorded on each pass after the decision, so the next apply compares against the
            // values applied now.
            listeningPort = listenPort;
            supportAutoLogoutCfg = supportAutoLogout;
        } catch (RuntimeException e) {
            logcat.error("Error in DHCP Lease Query " + Exceptions.getExceptionDumpString(e, false));
            // The exception is rethrown after logging; the finally block still clears
            // loadingConfiguration.
            throw e;
        } finally {
            // Without this reset, handleSubscriber would keep dropping every operation after a
            // failed apply.
            loadingConfiguration = false;
        }
    }

    /**
     * getConfigurationKeys method
     *
     * @param cfg CompleteConfiguration
     */
    public void getConfigurationKeys(CompleteConfiguration cfg) {
        // do nothing
    }

    /**
     * getAttribute method
     *
     * @param attributeName String
     * @return Object
     * @throws AttributeNotFoundException AttributeNotFoundException
     * @throws MBeanException MBeanException
     * @throws ReflectionException ReflectionException
     */
    public Object getAttribute(String attributeName) throws AttributeNotFoundException,
            MBeanException, ReflectionException {
        // preGetAttribute runs first for every name. Two if/else chains follow: the first handles
        // version, mode, server list, ResetStatistics and per-server statistics; the second
        // handles everything else and passes unknown names to super.getAttribute.
        preGetAttribute(attributeName);

        if (attributeName.equals(VERSION_STRING)) {
            return versionInfo.getVersionString();
        }  else if (attributeName.equals(SERVER_MODE)) {
    		return leaseSessionHandler.getServerMode();
        } else if (attributeName.equals(SERVER_IPS_LABEL)) {
			InetAddress[] server = leaseSessionHandler.getServers();
			if (server != null && server.length > 0) {
				StringBuffer sbr = new StringBuffer();
				for (InetAddress i : server)
					sbr.append(i.getHostAddress() + ",");
				sbr.deleteCharAt(sbr.lastIndexOf(","));
				return sbr.toString();
            }
                return "N/A";
        } else if (attributeName.equals("ResetStatistics")) {
                // Resetting is a side effect of reading this name. Control then falls into the
                // second chain, which has no match, so the name goes to super.getAttribute and its
                // result is returned.
                leaseSessionHandler.resetCountersObjects();
        } else if (attributeName.equals(SERVERWISE_STATS)) {
                StringBuffer sBuf = new StringBuffer();
                // Per-server statistics exist only in active_active mode; otherwise N/A is
                // returned. HashMap iteration order is undefined, so the server blocks may come in
                // any order.
                if (leaseSessionHandler.isActiveActive()) {
                    HashMap<InetAddress, LeaseQuerySessionHandler.Stats> counterObjs = leaseSessionHandler.getCounterObjects();
                    sBuf.append("\nServer-Wise Statistics    :\n");
                    sBuf.append("===========================\n");
                    Iterator<InetAddress> itr = counterObjs.keySet().iterator();
                    while (itr.hasNext()) {
                        InetAddress serv = itr.next();
                        LeaseQuerySessionHandler.Stats tempStatObj = counterObjs.get(serv);
                        sBuf.append("\n SERVER ADDRESS                  : " +
                                    serv.getHostAddress()
                                    + "\n Lease-Queries Sent              : "
                                    +tempStatObj.numSentQueries.getCounter()
                                    + "\n Lease-Queries Replied           : "
                                    +tempStatObj.numReceivedReplies.getCounter()
                                    + "\n Active Lease Replies            : "
                                    +tempStatObj.numLeaseActiveReplies.getCounter()
                                    + "\n Non-Active Lease Replies        : "
                                    +tempStatObj.numLeaseNotActiveReplies.getCounter()
                                    + "\n Total timed-out sessions        : "
                                    +tempStatObj.numFailedQueries.getCounter()
                                    + "\n Invalid Replies                 : "
                                    +tempStatObj.numDiscardedReplies.getCounter()
                                    + "\n Failed log-in operations        : "
                                    +tempStatObj.numFailedLogins.getCounter()
                                    + "\n Failed log-out operations       : "
                                    +tempStatObj.numFailedLogouts.getCounter()+"\n");
                    }
                } else {
                    sBuf.append("N/A");
                }
                return sBuf.toString();
        }

        // Active and redundant servers are shown as literal addresses, or N/A when the handler has
        // none.
        if (attributeName.equals(ACTIVE_SERVER)) {
            InetAddress server = leaseSessionHandler.getActiveServer();
            if (server != null)
                return server.getHostAddress();
            return "N/A";
        } else if (attributeName.equals(REDUNDANT_SERVER)) {
            InetAddress server = leaseSessionHandler.getRedundantServer();
            if (server != null)
                return server.getHostAddress();
            return "N/A";
        } else if (attributeName.equals(LISTENING_PORT)) {
            // Returns the port the listener was last started on or configured with, not a freshly
            // read file value.
            return new Integer(listeningPort);
        } else if ( attributeName.equals(SERVER_PORT) ) {
            return new Integer(serverPort);
        } else if ( attributeName.equals(CLIENT_PORT) ) {
            return new Integer(clientPort);
        } else if ( attributeName.equals(CLIENT_ADDRESS) ) {
            return new String(clientAddress.toString());
        } else if ( attributeName.equals(LISTENING_PORT) ) {
            return new Integer(listeningPort);
        } else if ( attributeName.equals(NUM_OF_ACTIVE_SESSSIONS) ) {
            // Active sessions are returned as Integer and the other counters as Long, the types
            // CliShowStatistics casts to.
            return new Integer(leaseSessionHandler.getNumberOfActiveSession());
        } else if ( attributeName.equals(ACTIVE_SESSSION_HIGH_WATTER) ) {
            return new Long(leaseSessionHandler.getConcurrentSessionHighWater());
        } else if ( attributeName.equals(NUM_QUERIES_SENT) ) {
            return new Long(leaseSessionHandler.getNumSentQueries());
        } else if ( attributeName.equals(NUM_RECEIVED_REPLIES) ) {
            return new Long(leaseSessionHandler.getNumReceivedReplies());
        } else if ( attributeName.equals(NUM_DISCARDED_REPLIES) ) {
            return new Long(leaseSessionHandler.getNumDiscardedReplies());
        } else if ( attributeName.equals(NUM_LEASE_ACTIVE_REPLIES) ) {
            return new Long(leaseSessionHandler.getNumLeaseActiveReplies());
        } else if ( attributeName.equals(NUM_LEASE_NOT_ACTIVE_REPLIES) ) {
            return new Long(leaseSessionHandler.getNumLeaseNotActiveReplies());
        } else if ( attributeName.equals(NUM_ANONYMOUS_REPLIES) ) {
            return new Long(leaseSessionHandler.getAnonymousReplies());
        } else if ( attributeName.equals(NUM_FAILED_LOGINS) ) {
            return new Long(leaseSessionHandler.getNumFailedLogins());
        } else if ( attributeName.equals(NUM_FAILED_LOGOUTS) ) {
            return new Long(leaseSessionHandler.getNumFailedLogouts());
        } else if ( attributeName.equals(NUM_FAILED_QUERIES) ) {
            return new Long(leaseSessionHandler.getNumFailedQueries());
        } else if ( attributeName.equals(NUM_CONSEQUTIVE_FAILED_QUERIES) ) {
            return new Long(leaseSessionHandler.getNumConsequtiveFailedQueries());
        } else if ( attributeName.equals(NUM_FAILOVERS) ) {
            return new Long(leaseSessionHandler.getNumFailovers());
        } else if ( attributeName.equals(IS_RUNNING) ) {
            // Reflects the start field, so it is false after stopMBean or stop and also after a
            // failed start.
            return new Boolean(start);
        } else if ( attributeName.equals(USE_FORWARDER) ) {
            return new Boolean(leaseSessionHandler.getUseForwarder());
        } else if ( attributeName.equals(SUPPORT_CNR) ) {
            return new Boolean(leaseSessionHandler.getSupportCnr());
        } else if ( attributeName.equals(LOG_ALL_QUERIES) ) {
            return new Boolean(leaseSessionHandler.getLogAllQueries());
        } else if ( attributeName.equals(LOG_FAILED_QUERIES) ) {
            return new Boolean(leaseSessionHandler.getLogFailedQueries());
        } else if ( attributeName.equals(LOG_LOGIN_FAILURES) ) {
            return new Boolean(leaseSessionHandler.getLogLoginFailure());
        } else if ( attributeName.equals(LOG_TIMED_OUT_QUERIES) ) {
            // Before the session monitor exists the timed-out logging flag is reported as true,
            // the file default.
            return new Boolean((leaseQuerySessionMonitor!=null)?
                                       leaseQuerySessionMonitor.getLogTimedOutQueries():true);
        } else if ( attributeName.equals(SESSION_TIMEOUT) ) {
            return new Integer(sessionTimeout);
        } else if ( attributeName.equals(NUM_OF_RETRIES) ) {
            return new Integer(numberRetries);
        } else if ( attributeName.equals(PKG_OPTIONS) ) {
            if (pkgHandler != null) {
                // Asks the customizer for its configuration; before one exists the single entry
                // N/A is returned.
                return ((pkgHandler).getConfigurationAsStringArray());
            } else {
                return new String[] {"N/A"};
            }
        } else if ( attributeName.equals(SUB_ID_OPTION) ) {
            // The option's toString form is also what dumpConfiguration writes back as a CLI
            // argument.
            return leaseSessionHandler.getSubIdOption().toString();
        } else if ( attributeName.equals(SUB_ID_OPTION_FORMAT) ) {
            return leaseSessionHandler.getSubIdIsString() ? STRING_OPTION_TYPE : BINARY_OPTION_TYPE;
        } else if ( attributeName.equals(SUB_ID_FALLBACK) ) {
            // Fallback method 1 is shown as the placeholder text IP_aaa.bbb.ccc.ddd, any other
            // value as none.
            return leaseSessionHandler.getSubIdFallbackMethod() == 1 ? "IP_aaa.bbb.ccc.ddd" : "none";
        }  else
            return super.getAttribute(attributeName);
    }

    /**
     * Build the MBean Info.
     * Statistics etc. are only built here, parameters are loaded
     * from the configuration.
     */
    protected void buildDynamicMBeanInfo() {

        // Every attribute is declared readable, not writable and not an is-getter, so JMX clients
        // can only read them. The names are the same constants getAttribute compares against, and
        // super.buildDynamicMBeanInfo runs after the array has been assigned.
        mBeanAttributes =
                new MBeanAttributeInfo[]
        {

                new MBeanAttributeInfo(VERSION_STRING, "String",
                                       "version information", true, false, false),
                new MBeanAttributeInfo(IS_RUNNING, "boolean",
                                       "is the LEG running", true, false, false),
                new MBeanAttributeInfo(SERVER_MODE, "boolean",
              	 	                   "Current Server Mode",true, false, false),
                new MBeanAttributeInfo(USE_FORWARDER, "boolean",
                                       "Use the  DHCP forwarder application", true, false, false),
                new MBeanAttributeInfo(SUPPORT_CNR, "boolean",
                                       "Support the DHCP Lease-Query like the CNR does", true, false, false),
                new MBeanAttributeInfo(LOG_ALL_QUERIES, "boolean",
                                       "log all queries", true, false, false),
                new MBeanAttributeInfo(LOG_FAILED_QUERIES, "boolean",
                                       "log failed queries", true, false, false),
                new MBeanAttributeInfo(LOG_LOGIN_FAILURES, "boolean",
                   					   "log login failures", true, false, false),
                new MBeanAttributeInfo(LOG_TIMED_OUT_QUERIES, "boolean",
                                       "log timed-out queries", true, false, false),
                new MBeanAttributeInfo(ACTIVE_SERVER, "java.lang.String",
                                       "the active DHCP server", true, false, false),
                new MBeanAttributeInfo(REDUNDANT_SERVER, "java.lang.String",
                                       "the redundant DHCP server", true, false, false),
                new MBeanAttributeInfo(CLIENT_PORT, "int",
                                       "the client port", true, false, false),
                new MBeanAttributeInfo(CLIENT_ADDRESS, "String",
                                       "the client IP address", true, false, false),
                new MBeanAttributeInfo(LISTENING_PORT, "int",
                                       "the listening port", true, false, false),
                new MBeanAttributeInfo(SERVER_PORT, "int",
                                       "the server port", true, false, false),
                new MBeanAttributeInfo(PKG_OPTIONS, "java.lang.String[]",
                                       "DHCP options containing the package information", true, false, false),
                new MBeanAttributeInfo(SUB_ID_OPTION, "String",
                                       "the DHCP option to extract the subscriber Id from", true, false, false),
                new MBeanAttributeInfo(SUB_ID_OPTION_FORMAT, "String",
                                       "the format of the DHCP option to extract the subscriber Id from", true, false, false),
                new MBeanAttributeInfo(SUB_ID_FALLBACK, "String",
                                       "the falback if the DHCP option is not found", true, false, false),
                new MBeanAttributeInfo(NUM_OF_ACTIVE_SESSSIONS, "int",
                                       "the number of active sessions", true, false, false),
                new MBeanAttributeInfo(ACTIVE_SESSSION_HIGH_WATTER, "long",
                                       "the maximum number of active sessions", true, false, false),
                new MBeanAttributeInfo(NUM_QUERIES_SENT, "long",
                                       "the number of queries sent", true, false, false),
                new MBeanAttributeInfo(NUM_ANONYMOUS_REPLIES, "long",
                        			   "the number of anonymous replies sent", true, false, false),
                new MBeanAttributeInfo(NUM_RECEIVED_REPLIES, "long",
                                       "the number of received replies", true, false, false),
                new MBeanAttributeInfo(NUM_DISCARDED_REPLIES, "long",
                                       "the number of discarded replies", true, false, false),
                new MBeanAttributeInfo(NUM_LEASE_ACTIVE_REPLIES, "long",
                                       "the number of lease active replies", true, false, false),
                new MBeanAttributeInfo(NUM_LEASE_NOT_ACTIVE_REPLIES, "long",
                                       "the number of lease not-active replies", true, false, false),
                new MBeanAttributeInfo(NUM_FAILED_LOGINS, "long",
                                       "the number of failed login operations", true, false, false),
                new MBeanAttributeInfo(NUM_FAILED_LOGOUTS, "long",
                                       "the number of failed logout operations", true, false, false),
                new MBeanAttributeInfo(NUM_FAILED_QUERIES, "long",
                                       "the number of failed queries", true, false, false),
                new MBeanAttributeInfo(NUM_CONSEQUTIVE_FAILED_QUERIES, "long",
                                       "the number of consequtive failed queries", true, false, false),
                new MBeanAttributeInfo(NUM_FAILOVERS, "long",
                                       "the number of fail overs", true, false, false),
                new MBeanAttributeInfo(SESSION_TIMEOUT, "int",
                                       "the number of session timeouts", true, false, false),
                new MBeanAttributeInfo(NUM_OF_RETRIES, "long",
                                       "the number of retires before toggling servers", true, false, false),
                new MBeanAttributeInfo(SERVERWISE_STATS, "String","Serverwise statistics",
                                       true, false, false),
         };

        // Called last so the base class sees the complete attribute array.
        super.buildDynamicMBeanInfo();
    }

    /**
     * Get all the Cli commands that this MBeans supports.
     * @return CliCommandInfo[]
     */
    public CliCommandInfo[] getCliCommands() {
        // Each entry is a token path with help text, two numbers and a handler; show commands use
        // 5 and 0, configuration commands 10 and 1. Several paths share a handler class:
        // CliEnableServers serves the one- and two-server forms and CliSetSubscriberIdConfig four
        // forms, so those handlers branch on the token count. Arguments are read by position, and
        // after subscriber, LEG, dhcp-lease-query and the sub-command the first argument is
        // tokens[4].
        return new CliCommandInfo[] {
                new CliCommandInfo(new String[] {"Command=show",
                                   "Command=subscriber,Help=Display subscriber information",
                                   "Command=LEG,Help=Display LEG (logon event generator) information",
                                   "Command=dhcp-lease-query,Help=Display DHCP lease query LEG information"},
                                   5, 0, new CliShow()),
                new CliCommandInfo(new String[] {"Command=show",
                                   "Command=subscriber,Help=Display subscriber information",
                                   "Command=LEG,Help=Display LEG (logon event generator) information",
                                   "Command=dhcp-lease-query,Help=Display DHCP lease query LEG information",
                                   "Command=counters,Help=Display DHCP lease query LEG counters"},
                                   5, 0, new CliShowStatistics()),
                new CliCommandInfo(new String[] {"Command=clear",
                                   "Command=subscriber,Help=Clear subscriber information",
                                   "Command=LEG,Help=Clear LEG (logon event generator) information",
                                   "Command=dhcp-lease-query,Help=Clear DHCP lease query LEG information",
                                   "Command=counters,Help=Clear DHCP lease query LEG counters"},
                                   10, 0, new CliClearStatistics()),
                new CliCommandInfo(new String[] {"Command=show",
                                   "Command=subscriber,Help=Display subscriber information",
                                   "Command=LEG,Help=Display LEG (logon event generator) information",
                                   "Command=dhcp-lease-query,Help=Display DHCP lease query LEG information",
                                   "Command=version,Help=Display DHCP lease query LEG version number"},
                                   5, 0, new CliShowVersion()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG"},
                                   10, 1, new CliEnable()),
                new CliCommandInfo(new String[] {"Command=no",
                                   "Command=subscriber,Help=No subscriber commands menu",
                                   "Command=LEG,Help=No Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Disable the DHCP lease query LEG"},
                                   10, 1, new CliDisable()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=servers,Help=Set DHCP servers",
                                   "Type=string,Help=DHCP server hostname or IP address"},
                                   10, 1, new CliEnableServers()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=servers,Help=Set DHCP servers",
                                   "Type=string,Help=DHCP server hostname or IP address",
                                   "Type=string,Help=Redundant DHCP server hostname or IP address"},
                                   10, 1, new CliEnableServers()),
                new CliCommandInfo(new String[] {"Command=no",
                                   "Command=subscriber,Help=No subscriber commands menu",
                                   "Command=LEG,Help=No Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Disable the DHCP lease query LEG",
                                   "Command=servers,Help=Remove all DHCP servers"},
                                   10, 1, new CliDisableServers()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=session-timeout,Help=Set session timeout",
                                   "Type=decimal,Help=session timeout in seconds"},
                                   10, 1, new CliSetSessionTimeout()),
                new CliCommandInfo(new String[] {"Command=default",
                                   "Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=DHCP lease query LEG commands",
                                   "Command=session-timeout,Help=Set session timeout to default"},
                                   10, 1, new CliDefaultSessionTimeout()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=failover-criteria,Help=Set number of retries on timeout",
                                   "Type=decimal,Help=number of retries (positive number)"},
                                   10, 1, new CliSetNumberRetries()),
                new CliCommandInfo(new String[] {"Command=default",
                                   "Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=DHCP lease query LEG commands",
                                   "Command=failover-criteria,Help=Set number of retries to default"},
                                   10, 1, new CliDefaultNumberRetries()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=package-association-file,Help=Set and load configuration file for package association",
                                   "Type=string,Help=Configuration File Name"},
                                   10, 1, new CliSetPackageAssociationConfig()),
                new CliCommandInfo(new String[] {"Command=default",
                                   "Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=DHCP lease query LEG commands",
                                   "Command=package-association-file,Help=Set package association configuration to default"},
                                   10, 1, new CliDefaultPackageAssociationConfig()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=sub-id-option,Help=Set DHCP option for subscriber ID",
                                   "Type=string,Help=subscriber ID option in the format n[:m] (m is a sub option)",
                                   "Command=binary,Help=set DHCP option type to binary"},
                                   10, 1, new CliSetSubscriberIdConfig()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=sub-id-option,Help=Set DHCP option for subscriber ID",
                                   "Type=string,Help=subscriber ID option in the format n[:m] (m is a sub option)",
                                   "Command=string,Help=set DHCP option type to string"},
                                   10, 1, new CliSetSubscriberIdConfig()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=sub-id-option,Help=Set DHCP option for subscriber ID",
                                   "Type=string,Help=subscriber ID option in the format n[:m] (m is a sub option)",
                                   "Command=binary,Help=set DHCP option type to binary",
                                   "Command=ip-fallback,Help=enable IP fallback"},
                                   10, 1, new CliSetSubscriberIdConfig()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=sub-id-option,Help=Set DHCP option for subscriber ID",
                                   "Type=string,Help=subscriber ID option in the format n[:m] (m is a sub option)",
                                   "Command=string,Help=set DHCP option type to string",
                                   "Command=ip-fallback,Help=enable IP fallback"},
                                   10, 1, new CliSetSubscriberIdConfig()),
                new CliCommandInfo(new String[] {"Command=default",
                                   "Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=DHCP lease query LEG commands",
                                   "Command=sub-id-option,Help=Set subscriber ID DHCP option to default"},
                                   10, 1, new CliDefaultSubscriberIdConfig()),
                new CliCommandInfo(new String[] {"Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=Enable the DHCP lease query LEG",
                                   "Command=log-all-queries,Help=Turn logging on - for integration purposes"},
                                   10, 1, new CliSetLoggingConfig(true)),
                new CliCommandInfo(new String[] {"Command=default",
                                   "Command=subscriber,Help=Subscriber commands",
                                   "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                   "Command=dhcp-lease-query,Help=DHCP lease query LEG commands",
                                   "Command=log-all-queries,Help=Set logging to default"},
                                   10, 1, new CliSetLoggingConfig(false)),
                new CliCommandInfo(new String[] {"Command=default",
                                    "Command=subscriber,Help=Subscriber commands",
                                    "Command=LEG,Help=Subscriber LEG (logon event generator) commands",
                                    "Command=dhcp-lease-query,Help=DHCP lease query LEG commands"},
                                    10, 1, new CliDefaultConfig()),
        };
    }

    /**
     * Prints running state, servers, timers, subscriber ID settings and package file. Most values
     * come through getAttribute, while timeout and retries are read from the fields directly.
     */
    private class CliShow implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try {
                // Any exception in this block is written to the CLI and ends the output at that
                // point.
                writer.writeln("Active: " + (((Boolean)DhcpLeaseQueryLegMBean.this.getAttribute(IS_RUNNING)).booleanValue() ? "TRUE" : "FALSE"));
                writer.writeln("DHCP Servers");
                writer.writeln("\tActive: " + (String)DhcpLeaseQueryLegMBean.this.getAttribute(ACTIVE_SERVER));
                writer.writeln("\tStandby: " + (String)DhcpLeaseQueryLegMBean.this.getAttribute(REDUNDANT_SERVER));
                writer.writeln("\tSession timeout: " + DhcpLeaseQueryLegMBean.this.sessionTimeout);
                writer.writeln("\tFailover criteria: " + DhcpLeaseQueryLegMBean.this.numberRetries);
                writer.writeln("Subscriber ID option");
                writer.writeln("\tOption: " + (String)DhcpLeaseQueryLegMBean.this.getAttribute(SUB_ID_OPTION));
                writer.writeln("\tFormat: " + (String)DhcpLeaseQueryLegMBean.this.getAttribute(SUB_ID_OPTION_FORMAT));
                writer.writeln("\tFallback: " + (String)DhcpLeaseQueryLegMBean.this.getAttribute(SUB_ID_FALLBACK));
                // A null pkgConfFile means the default file is loaded, so its bare name is shown.
                if (pkgConfFile != null) {
                    writer.writeln("Package Association File: " + pkgConfFile);
                } else {
                    writer.writeln("Package Association File: " + "dhcp_pkg.cfg");
                }
            } catch (Exception e) {
                writer.writeException("", e);
                return;
            }
        }
    }

    /**
     * Collects every counter first and prints nothing unless all of them were obtained.
     */
    private class CliShowStatistics implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try {
                // The casts follow getAttribute's return types, Long for counters and Integer for
                // active sessions; a mismatch raises ClassCastException, which is caught below and
                // written to the CLI.
                Long discardedReplies = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_DISCARDED_REPLIES);
                Long failedQueries = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_FAILED_QUERIES);
                Long consequtiveFailedQueries = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_CONSEQUTIVE_FAILED_QUERIES);
                Long activeLeaseReplies = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_LEASE_ACTIVE_REPLIES);
                Long nonActiveLeaseReplies = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_LEASE_NOT_ACTIVE_REPLIES);
                Long anonymousReplies = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_ANONYMOUS_REPLIES);
                Long numFailedLogins = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_FAILED_LOGINS);
                Long numFailedLogouts = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_FAILED_LOGOUTS);
                Long queriesSent = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_QUERIES_SENT);
                Long queriesReplied = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_RECEIVED_REPLIES);
                Long numFailovers = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_FAILOVERS);
                Integer activeSessions = (Integer)DhcpLeaseQueryLegMBean.this.getAttribute(NUM_OF_ACTIVE_SESSSIONS);
                Long activeSessionsHighWater = (Long)DhcpLeaseQueryLegMBean.this.getAttribute(ACTIVE_SESSSION_HIGH_WATTER);
                // Any null attribute aborts the display with one error line instead of printing
                // partial counters.
                if (discardedReplies == null || failedQueries == null || consequtiveFailedQueries == null || activeLeaseReplies == null || nonActiveLeaseReplies == null || queriesSent == null || queriesReplied == null || activeSessions == null || activeSessionsHighWater == null || numFailovers == null || numFailedLogins == null || numFailedLogouts == null || anonymousReplies == null) {
                    writer.writeError("Failed to retreive some of the DHCP Lease-Query LEG attributes");
                    return;
                }
                writer.writeln("Lease-Queries Sent:             " + queriesSent);
                writer.writeln("Lease-Queries Replied:          " + queriesReplied);
                writer.writeln("Active Lease Replies:           " + activeLeaseReplies);
                writer.writeln("Non-Active Lease Replies:       " + nonActiveLeaseReplies);
                writer.writeln("Anonymous Replies:              " + anonymousReplies);
                writer.writeln("Total timed-out sessions:       " + failedQueries);
                writer.writeln("Consecutive timed-out sessions: " + consequtiveFailedQueries);
                writer.writeln("Number of fail-overs:           " + numFailovers);
                writer.writeln("Invalid Replies:                " + discardedReplies);
                writer.writeln("Failed log-in operations:       " + numFailedLogins);
                writer.writeln("Failed log-out operations:      " + numFailedLogouts);
                writer.writeln("Sessions in process:            " + activeSessions);
                writer.writeln("Max-Concurrent sessions:        " + activeSessionsHighWater);
            } catch (Exception e) {
                writer.writeException("", e);
                return;
            }
        }
    }

    private class CliClearStatistics implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try {
                // Counters are reset through the statistics MBean under the group name
                // DHCP.LeaseQueryLEG, not through the ResetStatistics attribute read in
                // getAttribute.
                mbeanServer.invoke(MBeanNames.STATISTICS,
                                   "resetCounters",
                                   new Object[] {new String("DHCP.LeaseQueryLEG")},
                                   new String[] {"java.lang.String"});
            } catch (Exception e) {
                writer.writeException("", e);
                return;
            }
        }
    }

    private class CliShowVersion implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try {
                // Prints the same string getAttribute returns for the version attribute.
                writer.writeln((String)DhcpLeaseQueryLegMBean.this.getAttribute(VERSION_STRING));
            } catch (Exception e) {
                writer.writeException("", e);
                return;
            }
        }
    }

    private class CliEnable implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // Starts regardless of startCfg and then pushes the stored ports to the handler, the
            // same pair enableLEGs runs. startCfg is left unchanged, so a later applyConfiguration
            // with start still off in the file finds startCfg different from start and stops the
            // LEG again.
            if (!start) {
                DhcpLeaseQueryLegMBean.this.start(listeningPort);
                leaseSessionHandler.setDhcpPorts(serverPort, clientPort, clientAddress);
            }
        }
    }

    private class CliDisable implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // Stops the LEG and then the session handler, as enableLEGs(false) does; nothing
            // happens when the LEG is already stopped.
            if (DhcpLeaseQueryLegMBean.this.start) {
                DhcpLeaseQueryLegMBean.this.stop();
                DhcpLeaseQueryLegMBean.this.leaseSessionHandler.stop();
            }
        }
    }

    private class CliEnableServers implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // The command path subscriber LEG dhcp-lease-query servers <active> [<redundant>] puts
            // the active server at index 4. Example: 5 tokens give a one-element array, 6 tokens
            // give two, with the redundant server in servers[1].
            final int ACTIVE_SERVER_INDEX = 4;
            // Validate server IP addresses and for active != backup
            String[] servers = new String[tokens.length - 4];
            servers[0] = tokens[ACTIVE_SERVER_INDEX];
            if (tokens.length == ACTIVE_SERVER_INDEX+2) {
                servers[1] = tokens[ACTIVE_SERVER_INDEX+1];
            }
            for (int i = 0; i < servers.length; i++) {
                // Every given server must resolve; the first bad one is reported and nothing is
                // changed.
                if (!isIpAddress(servers[i])) {
                    writer.writeError(servers[i] + " is not a valid hostname or IP address");
                    return;
                }
            }
            // Servers are compared as text, and then the list goes to setDhcpServers with the
            // current retries and timeout; an exception is written to the CLI.
            if (servers.length == 2 && servers[0].equals(servers[1])) {
                writer.writeError("active and redundant servers are identical");
                return;
            }
            try {
                leaseSessionHandler.setDhcpServers(servers, numberRetries, sessionTimeout);
            } catch (Exception e) {
                writer.writeException("", e);
                return;
            }
        }
    }

    private class CliDisableServers implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try {
                // A two-element array of nulls is passed as the server list, the same call
                // CliDefaultConfig and resetConfiguration make.
                leaseSessionHandler.setDhcpServers(new String[2], numberRetries, sessionTimeout);
            } catch (Exception e) {
                writer.writeException("", e);
                return;
            }
        }
    }

    private class CliSetSessionTimeout implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            int numberToValidate = 0;
            try {
                // tokens[4] holds the value; 0 is accepted, while negatives and non-integers are
                // refused with a message and nothing changes.
                numberToValidate = Integer.parseInt(tokens[4]);
                if (numberToValidate < 0) {
                    writer.writeError("value must be a positive integer");
                    return;
                }
            } catch (NumberFormatException except) {
                writer.writeError("timeout must be an integer value");
                return;
            }
            // The field is updated before the handler so that CliShow and dumpConfiguration report
            // the new value.
            sessionTimeout = numberToValidate;
            leaseSessionHandler.setSessionTimeout(sessionTimeout);
        }
    }

    private class CliDefaultSessionTimeout implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // 20 matches the file default and the value dumpConfiguration leaves out.
            final int DEFAULT_SESSION_TIMEOUT = 20;
            sessionTimeout = DEFAULT_SESSION_TIMEOUT;
            leaseSessionHandler.setSessionTimeout(sessionTimeout);
        }
    }

    private class CliSetNumberRetries implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            int numberToValidate = 0;
            try {
                // Values of 1 or more are accepted, so 1 is valid and 0 is refused.
                numberToValidate = Integer.parseInt(tokens[4]);
                if (numberToValidate < 1) {
                    writer.writeError("value must be greater than 1");
                    return;
                }
            } catch (NumberFormatException except) {
                writer.writeError("value must be an integer");
                return;
            }
            numberRetries = numberToValidate;
            leaseSessionHandler.setNumberRetries(numberRetries);
        }
    }

    private class CliDefaultNumberRetries implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // 3 matches the file default and the value dumpConfiguration leaves out.
            final int DEFAULT_NUMBER_OF_RETRIES = 3;
            numberRetries = DEFAULT_NUMBER_OF_RETRIES;
            leaseSessionHandler.setNumberRetries(numberRetries);
        }
    }

    /**
     * Builds a new DefaultDhcpPkgAssociation whatever class the Package section names and
     * initializes it twice with the same file, first with the flag validateConfiguration also
     * passes as true, then with false. pkgHandler is replaced before either init runs; if one
     * throws, the IllegalArgumentException goes to the caller and the session handler keeps its
     * previous customizer, because the last statement is not reached.
     */
    private void setPackageAssociationConfig(String confFile, boolean isUnderConfigDir) throws IllegalArgumentException {
        pkgHandler = LegUtils.createSubscriberLogonCustomizer(DEFAULT_PKG_CLASS_NAME);
        pkgHandler.init(confFile, true, isUnderConfigDir);
        pkgHandler.init(confFile, false, isUnderConfigDir);

        try {
            // have to cast to the derived class in order to get options.
            DHCPData.DHCPOption[] options = ((DefaultDhcpPkgAssociation) pkgHandler).getOptionArray();
            // A failure to read the option array is logged, and the customizer is still handed to
            // the session handler below.
            leaseSessionHandler.setPackageAssociationOptions(options);
        } catch (Exception e) {
            logcat.error("DHCP_LEASE_QUERY_LEG: " + e.getMessage(), e);
        }
        leaseSessionHandler.setSubscriberLogonCustomizer(pkgHandler);
    }


    private class CliSetPackageAssociationConfig implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){
            boolean isValid = true;
            // The file name is normalized by the CLI session and recorded only when loading
            // succeeds, so CliShow and dumpConfiguration never report a file that failed.
            String fileToValidate = sessionInfo.normalizeFileName(tokens[4]);
            try {
                setPackageAssociationConfig(fileToValidate, false);
            } catch (IllegalArgumentException e) {
                isValid = false;
                writer.writeError("configuration file is not valid - " + e.getMessage());
            }
            if (isValid) {
                pkgConfFile = fileToValidate;
            }
        }
    }

    private class CliDefaultPackageAssociationConfig implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){
            boolean isValid = true;
            try {
                // Reloads dhcp_pkg.cfg from the configuration directory; on success pkgConfFile
                // goes back to null, which CliShow prints as dhcp_pkg.cfg and dumpConfiguration
                // skips.
                setPackageAssociationConfig("dhcp_pkg.cfg", true);
            } catch (IllegalArgumentException e) {
                isValid = false;
                writer.writeException("configuration file is not valid", e);
            }
            if (isValid) {
                pkgConfFile = null;
            }
        }
    }

    private class CliSetSubscriberIdConfig implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){
            try {
                // Layout from the command paths: tokens[4] is the option, tokens[5] the type
                // keyword, and tokens[6], when present, the ip-fallback keyword. A bad option
                // makes createOption throw, and the error is written without changing the handler.
                DHCPData.DHCPOption subIdOption = DHCPData.createOption(tokens[4], OPTION_LABEL);
                // Only the exact keyword string selects string format; binary, the other keyword
                // in the command paths, selects binary.
                boolean isString = tokens[5].equals(STRING_OPTION_TYPE) ? true : false;
                // 1 = fall back to the IP address, 0 = no fallback
                int ipFallback = tokens.length == 7 ? 1 : 0;
                // All three settings are replaced together; a command without ip-fallback turns
                // the fallback off.
                leaseSessionHandler.setSubIdCfg (subIdOption, ipFallback, isString);
            } catch (IllegalArgumentException except) {
                writer.writeError("subscriber ID option is not valid - " + except.getMessage());
            }
        }
    }

    private class CliDefaultSubscriberIdConfig implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){
            // Default option, binary format and no fallback are the three values dumpConfiguration
            // treats as default and leaves out.
            DHCPData.DHCPOption subIdOption = LeaseQuerySessionHandler.DEFAULT_SUB_ID_OPTION;
            boolean isString = false;
            int ipFallback = 0;
            leaseSessionHandler.setSubIdCfg (subIdOption, ipFallback, isString);
        }
    }

    private class CliSetLoggingConfig implements CliCommand {

        /**
         * Fixed per command entry: true for the log-all-queries command, false for its default
         * form.
         */
        private boolean logging;

        CliSetLoggingConfig(boolean logging) {
            this.logging = logging;
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){
            logAllQueries = logging;
            // Only logAllQueries changes; the other two flags are passed with their current values
            // because setLoggingFlags takes all three.
            leaseSessionHandler.setLoggingFlags (logFailedQueries, logAllQueries, logLoginFailures);
        }
    }

    private class CliDefaultConfig implements CliCommand {

        /**
         * Resets timeout, retries, servers, package file, subscriber ID and log-all-queries in
         * that order and leaves the running state alone; resetConfiguration additionally stops a
         * running LEG. A failure while resetting servers or the package file is written to the
         * CLI, and the later resets still run.
         */
        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){

            // session timeout
            sessionTimeout = 20;
            leaseSessionHandler.setSessionTimeout(sessionTimeout);

            // number of retries
            numberRetries = 3;
            leaseSessionHandler.setNumberRetries(numberRetries);

            // reset servers
            try {
                // Runs after timeout and retries were set back to 20 and 3, so the server reset
                // passes those defaults.
                leaseSessionHandler.setDhcpServers(new String[2], numberRetries, sessionTimeout);
            } catch (Exception e) {
                writer.writeException("", e);
            }

            // package
            boolean isValid = true;
            try {
                setPackageAssociationConfig("dhcp_pkg.cfg", true);
            } catch (IllegalArgumentException e) {
                isValid = false;
                writer.writeException("configuration file is not valid", e);
            }
            if (isValid) {
                pkgConfFile = null;
            }

            // Subscriber ID configuration
            DHCPData.DHCPOption subIdOption = LeaseQuerySessionHandler.DEFAULT_SUB_ID_OPTION;
            boolean isString = false;
            int ipFallback = 0;
            // Same defaults as CliDefaultSubscriberIdConfig.
            leaseSessionHandler.setSubIdCfg (subIdOption, ipFallback, isString);

            // Log All Queries
            logAllQueries = false;
            // The failed-query and login-failure flags keep their current values.
            leaseSessionHandler.setLoggingFlags (logFailedQueries, logAllQueries, logLoginFailures);
        }
    }

    /**
     * Dump the running configuration of the LEG as CLI commands.
     *
     * @param writer         the CLI output
     * @param nonDefaultOnly not used
     * @param tableId        determines the type of information to output
     * @param interfaceIds   not used
     * @param domainName     output is only written when no domain is given
     */
    public void dumpConfiguration(
            CliFeedbackWriter writer, boolean nonDefaultOnly,
            int tableId, String[] interfaceIds, String domainName)
    {
        // Writes commands that would recreate the current state, only for tableId 1 with no domain
        // name; other calls write nothing. nonDefaultOnly is not consulted: the enable line and
        // the servers line always appear, while timeout, retries, package file and subscriber ID
        // appear only when they differ from defaults.
        if (tableId == 1)
        {
	    if (domainName == null)
	    {
		if (start)
		    writer.writeln("subscriber LEG dhcp-lease-query");
		else
		    writer.writeln("no subscriber LEG dhcp-lease-query");

		// With no active server, getActiveServer returns null and no servers line is written.
		InetAddress activeAddr = leaseSessionHandler.getActiveServer();
		String activeServer =
		    activeAddr == null ? null : activeAddr.getHostAddress();
		InetAddress redundantAddr =
		    leaseSessionHandler.getRedundantServer();
		if (activeServer == null)
		{
		    // no servers configured
		}
		else if (redundantAddr == null)
		{
		    writer.writeln("subscriber LEG dhcp-lease-query servers " +
				   activeServer);
		}
		else
		{
		    writer.writeln("subscriber LEG dhcp-lease-query servers " +
				   activeServer + " " +
				   redundantAddr.getHostAddress());
		}

		// Package config file
		//
		String defaultPath =
		    MBeanConfigurationManager.getConfigurationFileFullPath("dhcp_pkg.cfg");
		// Written only when pkgConfFile is set and differs from the default file's full path; when
		// the configuration manager returns no path, the line is never written.
		if (defaultPath != null && pkgConfFile != null &&
		    !pkgConfFile.equals(defaultPath))
		{
		    writer.writeln("subscriber LEG dhcp-lease-query package-association-file " +
				   pkgConfFile);
		}

		// 20 and 3 are the defaults used by applyConfiguration and the CLI default commands, so
		// only changed values are written.
		if (sessionTimeout != 20)
		{
		    writer.writeln("subscriber LEG dhcp-lease-query session-timeout " +
				   sessionTimeout);
		}

		if (numberRetries != 3)
		{
		    writer.writeln("subscriber LEG dhcp-lease-query failover-criteria " +
				   numberRetries);
		}

		// Sub Id Option
		//
		if (!leaseSessionHandler.getSubIdOption().equals(LeaseQuerySessionHandler.DEFAULT_SUB_ID_OPTION) ||
		    leaseSessionHandler.getSubIdIsString() ||
		    leaseSessionHandler.getSubIdFallbackMethod() != 0)
		{
		    // The line is written when any of option, format or fallback differs from the
		    // defaults, and it then carries all three so that replaying it sets them together.
		    // With no fallback the line ends in a space after the type.
		    String option = leaseSessionHandler.getSubIdOption().toString();
		    String type = leaseSessionHandler.getSubIdIsString() ?
			"string" : "binary";
		    String fallback = leaseSessionHandler.getSubIdFallbackMethod() == 0 ?
			"" : "ip-fallback";
		    writer.writeln("subscriber LEG dhcp-lease-query sub-id-option " +
				   option + " " + type + " " + fallback);
		}
	    }
	}
    }

    /** Restore the default configuration for this MBean.
     *  Afterwards the LEG is brought to its default running state
     *  (DEFAULT_START_VALUE, disabled): a running LEG is stopped.
     *
     * @param writer to output feedback
     */
    public void resetConfiguration(CliFeedbackWriter writer)
    {
	// Reset the servers
	//
	try {
	    // Order: servers, package file, timeout, retries, subscriber ID, then running state.
	    // Failures in the first two are reported to the CLI or log and do not stop the rest. The
	    // server reset runs before timeout and retries are restored, so it passes the values
	    // current on entry.
	    leaseSessionHandler.setDhcpServers(new String[2], numberRetries, sessionTimeout);
	} catch (Exception e) {
	    writer.writeException("", e);
	}

	// Set package config file to default
	//
	try {
	    // Reloads the default package file; a failure is logged only, while pkgConfFile is left as
	    // it is.
	    setPackageAssociationConfig("dhcp_pkg.cfg", true);
	} catch (IllegalArgumentException e) {
	    logcat.error("default configuration file is not valid", e);
	}

	// Set session timeout to default
	//
	if (sessionTimeout != 20)
	{
	    // Timeout and retries reach the handler only when they differ from 20 and 3, so an
	    // unchanged value causes no handler call.
	    sessionTimeout = 20;
	    leaseSessionHandler.setSessionTimeout(sessionTimeout);
	}

	// Set retry count to default
	//
	if (numberRetries != 3)
	{
	    numberRetries = 3;
	    leaseSessionHandler.setNumberRetries(numberRetries);
	}

	// Reset Subscriber ID option
	//
	leaseSessionHandler.setSubIdCfg (LeaseQuerySessionHandler.DEFAULT_SUB_ID_OPTION,
					 0,
					 false);

	// The running state goes back to the default, DEFAULT_START_VALUE: a running LEG is stopped, a
	// stopped one is started only if the default were enabled.
	if (start && !DEFAULT_START_VALUE)
	{
	    // Stops the LEG and the session handler in the same order as CliDisable and
	    // enableLEGs(false).
	    stop();
	    leaseSessionHandler.stop();
	}
	else if (!start && DEFAULT_START_VALUE)
	{
	    start(listeningPort);
	    leaseSessionHandler.setDhcpPorts(serverPort, clientPort, clientAddress);
	}
    }

    /** Enable or disable the LEG.
     *  Enabling only starts the LEG if it is enabled in the configuration.
     *
     * @param enable if true enables else disables the LEG
     */
    public void enableLEGs(boolean enable)
    {
	// Both branches pair the LEG with the session handler as the CLI commands do: setDhcpPorts
	// after start, leaseSessionHandler.stop after stop. Enabling a running LEG or disabling a
	// stopped one does nothing.
	if (enable)
	{
	    if (startCfg && !start)
	    {
		start(listeningPort);
		leaseSessionHandler.setDhcpPorts(serverPort, clientPort, clientAddress);
	    }
	}
	else if (start)
	{
	    stop();
	    leaseSessionHandler.stop();
	}
    }

    /**
     * Get the name of the LEG.
     *
     * @return the name of the LEG
     */
    public String getLegName()
    {
	// The same name is used when registering and unregistering with the external pull server.
	return "DHCP Lease Query LEG";
    }
}
