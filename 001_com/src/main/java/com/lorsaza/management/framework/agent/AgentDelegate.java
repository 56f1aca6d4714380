package com.lorsaza.management.framework.agent;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.BoxApi;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.FTPUtils;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.HashUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.PlatformUtilities;
import com.lorsaza.management.common.Properties;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.TimeStampLogUtils;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.ZipFileWriter;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.files.FileChecker;
import com.lorsaza.management.common.files.FileCheckerFactory;
import com.lorsaza.management.common.notifications.PropertyChangeNotification;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.authorization.BypassOperationDescriptor;
import com.lorsaza.management.framework.authorization.ContextCheckerMBeanServer;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.jdmk.InformationProviderMBean;
import com.lorsaza.management.framework.jdmk.SCR10778InformationProviderMBean;
import com.lorsaza.management.framework.jdmk.StartableMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.se.seutilities.SEUtilities;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPOutputStream;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Extends ExtendedMBean, so attribute and operation names not handled here fall through to the
 * superclass. It listens both for MBean server registration notifications and for its own agent
 * notifications. It also supplies CLI commands and takes part in configuration loading as a
 * ConfigurationParticipant.
 */
public class AgentDelegate extends ExtendedMBean implements CliParticipant, NotificationListener, ConfigurationParticipant, StartableMBean {
    /**
     * The progress value reported before the MBeans are queried for the support information file.
     */
    private static final double INFO_FILE_BUILD_PROGRESS = 0.05;

    /**
     * Converts minute values into milliseconds. It is used for the init-to-standby countdown and
     * to report the reboot window in minutes: a countdown of 3 minutes becomes 180000 ms, and a
     * reboot window of 1800000 ms is logged as 30.
     */
    private static final int NUM_OF_MILI_IN_MINUTE = 60 * 1000; // 60 * 1000 milli seconds in one minute

    /**
     * Chunk size used by CliUnzip when copying a zip entry to disk; each read fills at most this
     * many bytes before they are written out.
     */
    private static final int BUF_SIZE = 1024;

    private static final int HALF_A_MIN = 30;
    
    /**
     * Configuration files carry the HA timeouts and the sync stop limit in seconds, while
     * OperationalStateManager and smSceSyncStopTimeLimitOnStartup hold milliseconds. This factor
     * converts both ways, e.g. 120 seconds becomes 120000 ms on apply and 120000 ms is reported
     * back as 120.
     */
    private static final int MILLI_PER_SEC = 1000;
    
    /**
     * Name of the empty marker file that agentFlushToDefaults creates under the agent root for SM
     * and "Data collector" entities; only its existence carries meaning, it is written with no
     * content.
     */
    public static final String FLUSH_TO_DEFAULT_FILE_NAME = "flsuhtodefaults.tmp";

    /**
     * Prefix for the keys passed to UserLogMessages, e.g. USERLOG_NAME + ".restart" selects the
     * restart message.
     */
    private static final String USERLOG_NAME = "AgentDelegate";

    /**
     * Relative directory whose files, walked recursively, are added to a verbose zipped support
     * file after the states directory.
     */
    private static final String STATS_DIR = "stats" + "/" + "log";

    /**
     * Second statistics directory collected the same way as STATS_DIR, right after it.
     */
    private static final String STATS_CONFIG_DIR = "stats" + "/" + "config";
    
    private static final String BGP_LEG_LOG_DIR = "../addons/bgpleg";

    /**
     * Passed to getRelativeFile for the csv collection step of a support build; the absolute path
     * of that directory is also the base from which the TIMESTEN_DIR location is derived.
     */
    private static final String AGENTROOT_CONFIG_STRING = "/config";
    
    /**
     * Appended to the config directory's absolute path after its "/sm/server/root/config" part is
     * removed; log files found in the resulting directory are added to a verbose zipped support
     * file when it exists.
     */
    private static final String TIMESTEN_DIR = "/lib/tt/ttdemo";

    public String toString(){
        return super.toString();

    }

    /**
     * Shared log4j logger; support builds use a separate ".support" child logger for the
     * collection log.
     */
    static Logger logcat = Logger.getLogger(AgentDelegate.class);

    /**
     * Static, so it is shared by every instance and overwritten by each constructor call and by
     * the setEntityType operation. Most branches compare it with "SM", "SE", "SOL" (some by
     * prefix) or "Data collector".
     */
    protected static String entityType = "Undefined";
    /**
     * Holds the user name passed to the latest support build; the CLI support-file command resets
     * it to an empty string in its finally block.
     */
    public static String userName="";   //Logged in user
    /**
     * Written only by the setPlatformType operation and read back through getPlatformType and the
     * platformType attribute.
     */
    public static String platformType = "";   //Set by the SE for the platforms that need it (SOL10000, vSCE)

    //Getter
    public static final String getEntityType() {
        return entityType;
    }

    //Getter
    public static final String getPlatformType() {
        return platformType;
    }

    /**
     * Set by the constructor and returned unchanged by the entityDescription attribute.
     */
    protected static String entityDescription = null;    
    private static boolean isSmBeingRestarted = false;  //Set on restart, expires after smSceSyncStopTimeLimitOnStartup
    /**
     * Wall-clock time of the last setSmIsBeingRestarted(true); isSmBeingRestarted compares the
     * time elapsed since then with smSceSyncStopTimeLimitOnStartup.
     */
    private static long smCurrentStartupTime = 0;
    /**
     * Milliseconds; 300000 is five minutes. validateConfiguration divides it by 1000 to get the
     * default value of 300 seconds.
     */
    private static final long DEFAULT_SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP = 300000;
    /**
     * Package-visible and static. applyConfiguration replaces it with the configured seconds times
     * 1000, and getConfiguration reports it divided by 1000.
     */
    static long smSceSyncStopTimeLimitOnStartup = DEFAULT_SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP;

    /**
     * Samplers of the freeMemory and totalMemory attributes. They stay null until postAllRegister
     * creates them, which is why stopMBean checks for null before closing them.
     */
    private StatsVarMBeanAttribute statsVarFreeMemory = null;
    private StatsVarMBeanAttribute statsVarTotalMemory = null;

    /**
     * The owning agent, used for shutdown, for invokeOnAllMBeans during flush-to-defaults, for the
     * trace MBean server flags and for removing non-default MBeans.
     */
    protected NetworkEntityAgent agent;
    /**
     * Backs the hidden bypass-operation and user-context operations, which only delegate to it.
     */
    protected ContextCheckerMBeanServer contextCheckerMBeanServer;
    /**
     * Receives the invocation priority arbitrator in the constructor and is returned by the
     * getForwarderMBeanServer operation.
     */
    protected ForwarderMBeanServer forwarderMBeanServer;

    /**
     * Created in preRegister, so it is null until the MBean is registered; showConfiguration,
     * exportConfiguration, overrideConfiguration and loadConfiguration all use it.
     */
    protected MBeanConfigurationManager configurationManager;

    /**
     * Keeps the byte arrays from consumeMemory reachable until freeConsumedMemory swaps in an
     * empty Vector; the total below counts their sizes in bytes.
     */
    protected Vector allocatedMemory = new Vector();
    protected long totalDebugConsumedMemory = 0;

    /**
     * Providers asked for extra files in a verbose zipped support build, in insertion order. The
     * static initializer puts the default provider first, and addSupportFilesProvider rejects null
     * and duplicates.
     */
    private static Vector supportInfoAppendixFilesProviders = new Vector();
    /**
     * Collects the file names registered through addSupportAbsoluteFile and
     * addSupportRelativeFile, including the ones the constructor registers.
     */
    private static SupportInformationAppendixFilesProviderImpl defaultSupportInfoAppendixFilesProvider = new SupportInformationAppendixFilesProviderImpl();
    /**
     * Points at the most recently constructed delegate and is returned by getAgentDelagate.
     */
    private static AgentDelegate agentDelegate = null;

    /**
     * In-memory property store. How it persists depends on the entity type: SM writes persistent
     * values to propertyDb, while SE and SOL serialize the whole store through saveState.
     */
    private Properties properties;
    /**
     * Set only for SM in postStartMBean. It stays null when the database could not be obtained,
     * and the property writers then skip the database.
     */
    protected DataRepository propertyDb = null;
    /**
     * Message of the database setup failure seen in postStartMBean, or null when setup succeeded;
     * it is returned by getErrorDuringDBSetup.
     */
    protected String errorDuringDBSetup = null;

    /**
     * Chosen by entity type in the constructor, handed to the forwarder MBean server and also
     * returned by the getInvocationPriorityArbitrator operation.
     */
    private InvocationPriorityArbitrator priorityArbitrator;
    /**
     * Built in the constructor and started only by commitSuicide.
     */
    private ShutdownThread shutdownThread = null;

    /**
     * Counter behind getNotificationSequence; it starts at 0, so the first sequence number handed
     * out is 1.
     */
    private static long notificationSeq = 0;
    /**
     * Notification type sent by setProperty for every property write, persistent or not.
     */
    public static final String PROPERTY_CHANGED_NOTIFICATION = "agent.property.changed";

    /**
     * Read once when the class loads, from a system property or else the default 60000000. The CLI
     * support-file command refuses a local absolute path when the free disk space reported is
     * below it.
     */
    public static final long SUPPORT_FILE_AVAILABLE_DISK_SPACE_THRESHOLD = SystemProperties.get("com.lorsaza.support.se.freespace", 60000000);
    /**
     * When true, the temp folder given to SCR10778 providers is the support file's parent
     * directory instead of the agent root's "temp" directory.
     */
    public static final boolean SUPPORT_FILE_USE_RELATIVE_TEMP_FOLDER =  SystemProperties.get("com.lorsaza.support.userelativetmp", false);

    /**
     * Created lazily by initOperationalStateManager or applyConfiguration, whichever runs first.
     * The operational-state operations and the OperationalState attribute use it directly, so one
     * of those two must have run first.
     */
    private OperationalStateManager operationalStateMng = null;
    /**
     * Init-to-standby countdown started on the agent startup notification; stopMBean requests it
     * to stop.
     */
    protected CountdownTimer failureTimer = null;
    /**
     * Derived from the topology in applyConfiguration and passed to OperationalStateManager; it
     * stays false until a configuration is applied.
     */
    private boolean isStandAlone=false;
    /**
     * Static copy of isStandAlone, written in applyConfiguration so code without a delegate
     * reference can read it.
     */
    public static boolean isStandAloneServer=false;
    /**
     * Reboot log kept directly under the agent root; one time stamp is written per SM start once
     * the file exists.
     */
    public static final String REBOOT_LOG_FILE_NAME = "reboot_log";
    /**
     * Default reboot window in milliseconds, 1800000 being 30 minutes. It is a string because it
     * serves as the getProperty default and is parsed with Long.parseLong.
     */
    public static final String REBOOT_FAILURE_TIMEFRAME = "1800000";
    /**
     * Default reboot count that triggers a failure, parsed with Integer.parseInt; with 3, the
     * third start inside the window trips it.
     */
    public static final String REBOOT_FAILURE_NUM_THRESHOLD = "3";

    //Keys for configuration sections
    public static final String HIGH_AVAILABILITY_SECTION = "SM High Availability Setup";
    /**
     * Keys and defaults of the high-availability configuration section. Timeouts are in seconds,
     * except the init-to-standby timeout, which is in minutes.
     */
    public static final String TOPOLOGY = "topology";
    public static final String TOPOLOGY_STANDALONE = "standalone";
    static final String MONITOR_TIMEOUT = "monitor_timeout";
    static final String MAKE_ACTIVE_TIMEOUT = "make_active_timeout";
    static final String MAKE_STANDBY_TIMEOUT = "make_standby_timeout";
    static final String CLEAR_DOMAIN_ASSOCIATIONS = "clear_domain_associations";
    static final String MOVE_FROM_INIT_TO_STBY_TIMEOUT = "move_from_init_to_standby_timeout";
    static final String MOVE_FROM_INIT_TO_STBY_ENABLE = "start_move_from_init_to_standby";
    static final String SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP = "sm_sce_sync_stop_time_limit_on_startup";
    /**
     * Minutes; handleNotification multiplies it by 60000, so the default 3 gives a 180000 ms
     * countdown.
     */
    static final int DEFAULT_MOVE_FROM_INIT_TO_STBY_TIMEOUT = 3;
    static final boolean DEFAULT_MOVE_FROM_INIT_TO_STBY_ENABLE = true;
    static final boolean DEFAULT_CLEAR_DOMAIN_ASSOCIATIONS = true;
    static final String DEFAULT_TOPOLOGY = TOPOLOGY_STANDALONE;
    public static final String TOPOLOGY_CLUSTER = "cluster";

    /**
     * The only topology values validateConfiguration accepts.
     */
    static final String[] TOPOLOGY_RANGE = {TOPOLOGY_STANDALONE, TOPOLOGY_CLUSTER};

    /**
     * Section that holds non-persistent properties, each stored under a key of the form
     * property.<name>.
     */
    static final String AGENT_HIDDEN_SECTION = "Agent";
    /**
     * Prefix prepended by getConfiguration and stripped by applyConfiguration, e.g. "property.foo"
     * maps to the property "foo".
     */
    static final String PROPERTY_PREFIX = "property.";

    /**
     * Agent property names that override the reboot window and the threshold; their values are
     * read through getProperty with the defaults above and then parsed as numbers.
     */
    static final String REBOOT_TIMEFRAME_PROPERTY = "com.lorsaza.agent.rebootlog.timeframe";
    static final String REBOOT_THRESHOLD_PROPERTY = "com.lorsaza.agent.rebootlog.numreboots";

    /**
     * HA values currently in force. They hold the defaults until applyConfiguration reads the
     * configuration, and getConfiguration reports them back.
     */
    private String topology = DEFAULT_TOPOLOGY;
    private int moveFromInitToStbyTimeOut = DEFAULT_MOVE_FROM_INIT_TO_STBY_TIMEOUT;
    private boolean moveFromInitToStbyEnable = DEFAULT_MOVE_FROM_INIT_TO_STBY_ENABLE;
    private boolean clearDomainAssociations = DEFAULT_CLEAR_DOMAIN_ASSOCIATIONS;

    /**
     * Type name strings used in MBeanAttributeInfo and MBeanOperationInfo entries and as invoke
     * signatures.
     */
    private static final String SIG_STRING  = "java.lang.String";
    private static final String SIG_STRING_ARRAY  = "java.lang.String[]";
    private static final String SIG_BOOLEAN = "boolean";
    private static final String SIG_INT     = "int";
    private static final String SIG_LONG    = "long";
    private static final String SIG_VOID    = "void";
    private static final String SIG_IP      = "ip";
    private static final String SIG_HOST    = "host";

    /**
     * Serializes support builds. A second caller waits at most SUPPORT_FILE_LOCK_TIMEOUT for the
     * named lock and then fails with an IOException instead of queuing behind the running build.
     */
    protected LockedObjects supportFileLock = new LockedObjects();
    protected static final String SUPPORT_FILE_LOCK_OBJ = "Support-File-Lock";
    protected static final long SUPPORT_FILE_LOCK_TIMEOUT = 1;

    /**
     * Bold frame lines around each MBean's header block in the support file.
     */
    protected static final String INFO_FILE_SEPARATOR        = "****-------------------------------------------------------------------------------";
    protected static final String INFO_FILE_HEADER_LINE_START= "**** ";

    //Public constructor for MBeans (jdmk)
    public AgentDelegate(String type, String desc, NetworkEntityAgent _agent, ContextCheckerMBeanServer mbsChecker, ForwarderMBeanServer mbsForwarder) {

        // entityType and entityDescription are static, so constructing a delegate changes them for
        // the whole class, and agentDelegate now points at this instance.
        objectName = MBeanNames.AGENT_DELEGATE;

        entityType = type;
        entityDescription = desc;
        agent= _agent;
        contextCheckerMBeanServer = mbsChecker;
        forwarderMBeanServer=mbsForwarder;
        properties = new Properties();
        agentDelegate = this;

        // The stream overload of loadState reads both entityType and properties, so both must be
        // assigned before this call. For entity types other than SE and SOL nothing is read.
        loadState();

        // Marks the JVM as running an agent by setting a system property to "true".
        System.setProperty("com.lorsaza.management.isAgent", "true");

        // The arbitrator depends on the entity type already stored above. Handing it to the
        // forwarder lets invocations through that server be arbitrated by priority.
        priorityArbitrator = InvocationPriorityArbitratorFactory.getInvocationPriorityArbitrator(entityType);

        forwarderMBeanServer.setInvocationPriorityArbitrator(priorityArbitrator);

        // Make sure the RMI socket factory instance exists
        AgentRmiSocketFactory.getInstance();

        // The thread is only created here; commitSuicide starts it.
        shutdownThread = new ShutdownThread("Agent Shutdown thread", _agent);

        logcat.debug("Thread is: " + Thread.currentThread().getName());

        // For every entity type except SE, files under the agent root are registered as support
        // appendix files.
        if(!entityType.equals("SE"))
        {
            String localRoot = FileManagerMBean.getRoot();

            File fileList = new File(localRoot);

            // list() returns bare names, so each one is re-resolved under the root to drop
            // directories. A null result, for a missing or unreadable root, skips both the
            // filtering and the loop below.
            String [] rootFiles = fileList.list();

            if(rootFiles!=null && rootFiles.length>0) {

                List<String> filenameList = new ArrayList(Arrays.asList(rootFiles));

                for (int i = 0; i < rootFiles.length; i++)
                {
                    File f = new File(localRoot + File.separator +rootFiles[i]);

                    if(f.isDirectory()) filenameList.remove(rootFiles[i]);

                }

                rootFiles = filenameList.toArray(new String[filenameList.size()]);
            }

            // Every remaining file name containing "clulog" is registered, e.g. "clulog.txt" or
            // "x_clulog_2". These are relative names that the default provider resolves later.
            for(int i=0;rootFiles!=null && i<rootFiles.length;i++)
                if(rootFiles[i].contains("clulog"))
                    addSupportRelativeFile(rootFiles[i]);

            // The configuration file is always added for non-SE entities; support.txt is added
            // only for SM.
            addSupportRelativeFile("config/p3sm.cfg");

            if(entityType.equals("SM")) addSupportRelativeFile("support.txt");
        }
    }

    /**
     * getMBeanServer is used only after super.preRegister has run, so the configuration manager is
     * bound to the server this MBean is being registered in.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        super.preRegister(server,name);
        configurationManager = new MBeanConfigurationManager(getMBeanServer());

        return name;
    }

    public String getErrorDuringDBSetup() {
        return errorDuringDBSetup;
    }

    /**
     * initOperationalStateManager must run first, because fatal below calls into the manager it
     * creates. For SM, a failure to initialize the repository records the message, marks the
     * system fatal and skips loading properties. A failure to get the repository or to load
     * properties is only logged and recorded.
     */
    public void postStartMBean() {
        super.postStartMBean();

        initOperationalStateManager();

        if (entityType.equals("SM")) {
            try {
                DBFactory.initDataRepository();
            } catch (Exception e) {
                logcat.error("Error setting-up SM DB", e);
                String msg = "Failure in setting up SM database : " + e.getMessage();
                UserLog.error("SM", msg);
                errorDuringDBSetup = e.getMessage();
                fatal(msg);
                return;
            }

            // Properties that are already set keep their values, since loadPropertiesFromDb only
            // fills names missing from the store.
            try {
                propertyDb = DBFactory.getDataRepository();
                loadPropertiesFromDb();
            } catch (Exception e) {
                logcat.error("Error setting-up SM DB", e);
                UserLog.error("SM", UserLogMessages.get(USERLOG_NAME + ".smDbSetupError", new String[]{e.getMessage(), e.getClass().getName()}));
                errorDuringDBSetup = e.getMessage();
            }
        }
    }


    /**
     * For SM only, creates the data repository, then validates and applies the current
     * configuration with isBoot true. Applying sets the topology and timeouts and may create the
     * operational state manager.
     */
    public void startMBean() {       
        if (entityType.equals("SM")) {
            DBFactory.createDataRepository();
            validateConfiguration(MBeanConfigurationManager.getConfiguration(),true);
            applyConfiguration(MBeanConfigurationManager.getConfiguration(),true);
        }   
    }

    /**
     * Closes the memory samplers and asks the init-to-standby countdown to stop before the
     * superclass stops the MBean; each is skipped when it was never created.
     */
    public void stopMBean() {
        if (statsVarFreeMemory!=null) statsVarFreeMemory.close();
        if (statsVarTotalMemory!=null) statsVarTotalMemory.close();

        if(failureTimer != null) failureTimer.requestStop();

        super.stopMBean();
    }

    public void commitSuicide() {
        commitSuicide(false);
    }

    /**
     * The reboot-log time stamps are removed, with a zero window, only for a deliberate stop. An
     * error stop keeps them, so they count in the reboot check initOperationalStateManager runs at
     * the next SM start. If starting the shutdown thread throws, the agent is shut down directly
     * and the JVM exits with status 1, and the exit in the finally runs even when shutdownAgent
     * throws.
     */
    public void commitSuicide(boolean stopDueToError) {
        try {
            if (!stopDueToError) {
                logcat.debug("Going to clear the reboot log");
                TimeStampLogUtils tmu = new TimeStampLogUtils(FileManagerMBean.getRoot() + File.separator + REBOOT_LOG_FILE_NAME);
                tmu.removeTimeStamps(0L);
            }
        } catch (IOException io) {
            logcat.warn("failed to clear the reboot log");
        }
        try{
            logcat.debug("Going to commit suicide");
            shutdownThread.start();
        } catch (Throwable t) {
            System.err.println("Error in commit suicide: " + t.getMessage());
            t.printStackTrace();

            try{
                agent.shutdownAgent();
            } finally {
                System.exit(1);
            }
        }
    }

    public void restartAgent(int seconds) throws Exception {
        restartAgent(seconds, false);
    }


    /**
     * setSmIsBeingRestarted(true) runs first and stamps the current time, so isSmBeingRestarted
     * reports true for smSceSyncStopTimeLimitOnStartup ms even if the restart request fails. The
     * reboot log is cleared as in commitSuicide unless the restart is due to an error.
     * RestartManager is initialized from the MBean server cast to ProxyHandler. Runtime and
     * checked exceptions are logged and rethrown unchanged.
     */
    public void restartAgent(int seconds, boolean restartDueToError) throws Exception {
        setSmIsBeingRestarted(true);

        try {
            if(!restartDueToError) {
	            logcat.debug("Going to clear the reboot log");
                TimeStampLogUtils tmu = new TimeStampLogUtils(FileManagerMBean.getRoot() + File.separator + REBOOT_LOG_FILE_NAME);
                tmu.removeTimeStamps(0L);
            }
        } catch (IOException io) {
            logcat.warn("failed to clear the reboot log");
        }
        try
        {
            UserLog.info(UserLogMessages.getCategory(),
                    UserLogMessages.get(USERLOG_NAME+".restart",new String[]{seconds+""}));

            RestartManager rsm = RestartManager.initializeRestartManager((ProxyHandler)getMBeanServer());

            rsm.restartAgent(seconds,restartDueToError);
        }
        catch (java.lang.RuntimeException e1){
            logcat.error("Run time error while restarting agent",e1);
            throw e1;
        }
        catch (Exception e)
        {
            logcat.error("Error while restarting agent",e);
            throw e;
        }
    } // end of restartAgent()

    /**
     * Opening and closing a FileOutputStream creates the file or truncates it to zero length; a
     * failure is only logged, so callers go on without the marker.
     */
    private void createFlushToDefaultsMarkerFile() {
        File flagFile = FileName.createRelative(FLUSH_TO_DEFAULT_FILE_NAME).getAbsoluteFile();
        try{
            FileOutputStream file = new FileOutputStream(flagFile);
            file.close();
        }
        catch (Exception e){
            logcat.warn("Failed in creating flush to defaults flag file: " + flagFile, e);
        }
    }

    /**
     * flushToDefaults is invoked synchronously on every FlushToDefaultsSupport MBean before
     * anything else, whatever the arguments. With shutdownAgent true the remaining steps run on a
     * new thread, so this call returns at once and the JVM later exits with status 0. With false
     * they run in the caller's thread and the start delay is ignored.
     */
    public void agentFlushToDefaults(final boolean shutdownAgent, final int startDelayMS) {

        logcat.debug("agentFlushToDefaults(" + shutdownAgent + ", " + startDelayMS + ')');

        agent.invokeOnAllMBeans(FlushToDefaultsSupport.class.getName(), "flushToDefaults",
                                new Object[] { }, new String [] { },
                                false);
        // The Data collector marker is written immediately, while the SM marker is written inside
        // the operation below, after any start delay.
        if (entityType.equals("Data collector")) {
            createFlushToDefaultsMarkerFile();
        }

        Runnable operation = new Runnable() {
            public void run() {

                // The delay applies only when the agent will shut down; a non-positive value or
                // shutdownAgent false skips it, and an interrupt cuts it short.
                if (startDelayMS > 0 && shutdownAgent) {
                    try { Thread.sleep(startDelayMS);}
                    catch (InterruptedException e) {}
                }

                try{

                    if (entityType.equals("SM")) {
                        createFlushToDefaultsMarkerFile();
                    }

                    // For SE the running configuration is saved after a fixed 30-second wait. When
                    // shutdownAgent is false this wait blocks the caller, since the operation then
                    // runs inline. Any failure in saving is logged and shutdown still proceeds.
                    if (entityType.equals("SE")) {//Save running config to startup configuration
                        try {

                            //Sleep for 30 seconds before saving
                            Thread.sleep(30*1000);
                            SEUtilities.saveAllConfigurationData();

                        } catch (Throwable e) {
                            logcat.error("Unable to save running configuration to startup configuration",e);
                        }
                    }

                    // System.exit(0) sits in a finally, so the JVM exits even when shutdownAgent
                    // throws.
                    if (shutdownAgent) {
                        try{
                            agent.shutdownAgent();
                        } finally {
                            System.exit(0);
                        }
                    }
                } catch(Throwable e){
                    logcat.error(e, e);
                }
            }
        };

        if (shutdownAgent) {
            Thread t = new Thread(operation, "agentFlushToDefaults");
            t.start();
        } else {
            operation.run();
        }
    }

   public Calendar getCalendarInstance(){
        return Calendar.getInstance();
    }

    /**
     * Progress of the current support build, from 0.0 to 1.0, polled through
     * getBuildInformationFileProgress. It is reset to 0.0 at the start of each build.
     */
    protected double infoFileBuildProgress = 0.0;

    /**
     * Identify and version the state file read by loadState and written by saveState; the file
     * name is relative to the agent root.
     */
    protected final static int INTERNAL_STATE_FILE_VER = 1;
    protected final static String INTERNAL_STATE_FILE_ID  = "AgentDelegateState";
    final static String  INTERNAL_STATE_FILENAME = "states" + "/" + "delegate.dat";

    static {
        supportInfoAppendixFilesProviders.add(defaultSupportInfoAppendixFilesProvider);
    }

    /**
     * Changes the JVM-wide system properties, visible to all code in the process and to the
     * System. attributes.
     */
    public void setSystemProperty(String key, String value) {
        System.getProperties().put(key, value);
    }

    public String getSystemProperty(String key) {
        // containsKey separates a missing key, which throws RuntimeException, from a present one;
        // reading the same key through the System. attribute prefix returns null instead.
        if(System.getProperties().containsKey(key)) {
           return (String)System.getProperties().get(key);
        }else {
            throw new RuntimeException("key \"" + key + "\" not found in System properties");
        }
    }

    public void removeSystemProperty(String key) {
        System.getProperties().remove(key);
    }

    public double getBuildInformationFileProgress(){
        return infoFileBuildProgress;
    }

    /**
     * The relative name is resolved by FileName.createRelative before the absolute variant runs,
     * with no feedback writer and an empty user name.
     */
    public String buildInformationFile(String filename, boolean verboseMode, boolean zipped) throws IOException, FTPException{
        return buildInformationFileAbsolute(FileName.createRelative(filename).getAbsolute(), verboseMode, zipped);
    }

    public String buildInformationFileAbsolute(String filename, boolean verboseMode, boolean zipped) throws IOException, FTPException{
        return buildInformationFileAbsolute(filename, verboseMode, zipped, null, "");
    }

    /**
     * Same as the three-argument variant, but records the given user name in the static userName
     * field.
     */
    public String buildInformationFileAbsolute(String filename, boolean verboseMode, boolean zipped, String username) throws IOException, FTPException{
        return buildInformationFileAbsolute(filename, verboseMode, zipped, null, username);
    }

    /**
     * Writes the file in phases and advances infoFileBuildProgress: 0.05 after the setup, 0.1
     * after the index, up to 0.6 over the MBean sections, 0.7 after the directories, up to 0.95
     * over the providers, and 1.0 in the finally. Returns the name actually written, which is a
     * new temp file name when fileName is null. Directory and provider files and the creation log
     * are added only when zipped.
     */
    public String buildInformationFileAbsolute(String fileName, boolean verboseMode, boolean zipped, CliFeedbackWriter writer, String username) throws IOException, FTPException{
       // A concurrent build makes this call fail with IOException after the lock timeout. The
       // outer finally releases the lock only on the path where it was obtained here.
       if(!supportFileLock.lock(SUPPORT_FILE_LOCK_OBJ, SUPPORT_FILE_LOCK_TIMEOUT)) {
           logcat.info("the support file is already being generated by another thread");
           throw new IOException("the support file is already being generated by another thread");
       }
       try {
            // Stored in a shared static field, so overlapping callers overwrite each other's
            // value; the CLI support-file command resets it afterwards.
            userName=username;
            String infoMsg = UserLogMessages.get(USERLOG_NAME+".buildSupportFile",new String[]{FTPUtils.extractFTPSecurityData(fileName)});
            UserLog.info(UserLogMessages.getCategory(), infoMsg);
            logcat.info(infoMsg);

            try { // To dbg_log
               // Only entity types starting with SE or SOL also send the start message to the box
               // debug log. Any failure there is logged as a warning, so it cannot stop the build.
               if (entityType.startsWith("SE") || entityType.startsWith("SOL")) {
                  BoxApi boxApi = new BoxApi(new ProxyHandlerApiDispatcher(getMBeanServer()));

                  boxApi.addMessageToDbgLog(infoMsg, 3);
               }
            } catch (Throwable t) {
               logcat.warn("Failed to write support starting message to dbg log");
            }

            infoFileBuildProgress = 0.0;

            String filename = fileName;

            // A null name asks the file API for a new temp file with prefix "sup" and suffix
            // "tmp". A WrapperException from that call is rethrown wrapped in InvocationException
            // before any output is opened.
            if (filename == null) {
               try {
                  FileAndStreamOperationsApi api = FileAndStreamApiFactory.createApi(getMBeanServer());

                   filename = (String)api.createTempFile("sup", "tmp");
               } catch (WrapperException e) {
                 throw new InvocationException(e);
               }
            }

            ZipFileWriter zip = null;
            OutputStream stream = null;
            final Logger supplog = Logger.getLogger(getClass().getName() + ".support"); // logger for the support collection log
            infoFileBuildProgress = INFO_FILE_BUILD_PROGRESS;

            try{
               final StringWriter logString = new StringWriter();

               // Each println(String) on this writer stamps the line with the current date into
               // logString, mirrors the bare text to the .support logger, and writes one dot to
               // the CLI writer as progress. Other print methods are not overridden and skip all
               // three.
               final PrintWriter log = new PrintWriter(logString, true) { // print writer for support-file collection logging
                   public void println(String x) {
                       super.println(new Date() + "| " + x);

                       supplog.info(x);

                       if (writer != null) {
                          writer.write("."); // progress feedback
                       }
                   }
               };

               if (filename.startsWith("ftp://")) {
                 FTPUtils.testFtpUrl(filename);
               } else {
                FileChecker fileCheckApi = null;

                // Entity types not starting with SE or SOL get a FileChecker created without the
                // MBean server; SE and SOL get one bound to it.
                if (!entityType.startsWith("SE") && !entityType.startsWith("SOL")) { // SM
                    fileCheckApi = FileCheckerFactory.createFileCheckerApi();
                } else {  // SE
                    fileCheckApi = FileCheckerFactory.createFileCheckerApi(getMBeanServer());
                }

                fileCheckApi.checkFile(filename); // threw IOException if failed to open as a local file
               }

            // The query with two nulls returns every registered MBean, this one included.
            Set mbeanSet = getMBeanServer().queryMBeans(null,null);
            mbeanSet.iterator();

            // Sorting by the object-name string gives the index, the sections and the progress
            // steps the same order, e.g. "Framework:name=A" comes before "Framework:name=B".
            final ObjectInstance [] mbeans = (ObjectInstance[])
                mbeanSet.toArray(new ObjectInstance[mbeanSet.size()]);

            Arrays.sort(mbeans, new Comparator(){
                public int compare(Object obj1, Object obj2) {
                    ObjectInstance o1 = (ObjectInstance) obj1;
                    ObjectInstance o2 = (ObjectInstance) obj2;

                    return o1.getObjectName().toString().compareTo(o2.getObjectName().toString());
                }
            });

            ObjectInstance objectInstance = null;
            Boolean trueObject = Boolean.TRUE;
            Boolean falseObject = Boolean.FALSE;

            // Loop over all MBeans and call prepareInformation of the MBean InformationProvider.
            for (int i = 0; i < mbeans.length; i++) {
                // First pass: each InformationProviderMBean gets prePrintInformation(verbose)
                // before any output is opened. A failure is written to logcat and to the creation
                // log, and the loop goes on with the next MBean.
                objectInstance = mbeans[i];
                try{

                    if(getMBeanServer().isInstanceOf(objectInstance.getObjectName(), InformationProviderMBean.class.getName())){

                        log.println("OK: going to call prepare information of " + objectInstance.getObjectName());

                        // call only on possible information providers - other MBeans wouldn't have the operation (we don't want an error)
                        getMBeanServer().invoke(objectInstance.getObjectName(), "prePrintInformation",
                            new Object[]{(verboseMode ? trueObject : falseObject) }, new String[]{SIG_BOOLEAN});
                    }
                }
                catch(Exception e){
                    String err = "could not prepare information of " + objectInstance.getObjectName();

                    logcat.error(err,e);

                    log.println("Error: " + objectInstance.getObjectName());
                    log.println(Exceptions.getExceptionDumpString(e,false));

                }
            }

            // Only computes the folder, without creating it; it is passed to SCR10778 providers in
            // the second pass.
            File tmpFolder = createSupportTemporaryFolder(filename);

            stream = null;

            // FTPOutputStream is built with false as its second argument; a local name is opened
            // with FileOutputStream, which creates or truncates the file.
            if (filename.startsWith("ftp://")) {
                stream = new BufferedOutputStream(new FTPOutputStream(filename, false));
            } else {
                stream = new BufferedOutputStream(new FileOutputStream(filename));
            }

            // When zipped, the zip writer wraps the stream and takes its place, so everything
            // printed through out goes into the support.html entry.
            if (zipped) {
                zip = new ZipFileWriter(stream);
                stream = zip;

                zip.putNextEntry(new ZipEntry("support.html"));
            }

            // Autoflush PrintWriter. Write errors do not throw but set checkError, which the
            // section loop polls.
            PrintWriter out = new PrintWriter(stream, true);

            // The <pre> wrapper makes the plain-text body render as-is in a browser, while the <b>
            // and <a> tags still apply.
            out.println("<pre>");
            out.println("<b>Cisco Service Control - Network Entity Information File - " + NetworkEntityAgent.getVersionString() + "</b>");

            DateFormat datetime = DateFormat.getDateTimeInstance();

            out.println(datetime.format(new Date()));
            out.println("please provide this file to Cisco System TAC");
            out.println("");
            out.println("verboseMode="+verboseMode);
            out.println("");

            log.println("Information File: " + new Date());
            out.println("<b>Index</b>");

            // Each index link uses the object name as its fragment;
            // printInformationFileMBeanHeader writes a matching anchor name, so every entry jumps
            // to its section.
            for (int i = 0; i < mbeans.length; i++) {
                out.println("<a href=\"#"+ mbeans[i].getObjectName() + "\">"+mbeans[i].getObjectName()+"</a>");
            }

            infoFileBuildProgress = 0.1;

            out.println("");

            log.println("--- Collecting info from MBeans ---");

            // The loop stops at the first MBean after a write error on out, e.g. a dropped FTP
            // connection. The remaining MBeans get no section, and the build still goes on to the
            // later phases.
            for (int i = 0; i < mbeans.length && (!out.checkError()); i++) {
                objectInstance = mbeans[i];

                try{
                    // Every MBean gets a header and an attribute dump, whether or not it is an
                    // information provider.
                    printInformationFileMBeanHeader(out, objectInstance);

                    printAttributesInformation(out, objectInstance.getObjectName());

                    // Loop over all MBeans and call printInformation of a SCR10778 MBean InformationProvider.
                    if(getMBeanServer().isInstanceOf(objectInstance.getObjectName(), SCR10778InformationProviderMBean.class.getName())){

                        // The SCR10778 check comes first, so an MBean that is also an
                        // InformationProviderMBean gets only the three-argument printInformation
                        // with the temp folder. out is a plain PrintWriter, so the signature names
                        // java.io.PrintWriter.
                        log.println("OK [SCR10778]: going to get info from " + objectInstance.getObjectName());

                        // call on SCR10778 InformationProviders, passing the tempFolder
                        getMBeanServer().invoke(
                            objectInstance.getObjectName(),
                            "printInformation",
                            new Object[]{ out, (verboseMode ? trueObject : falseObject), tmpFolder },
                            new String[]{ out.getClass().getName(), SIG_BOOLEAN, "java.io.File" }
                        );
                    }

                    // Loop over all MBeans and call printInformation of a MBean InformationProvider.
                    else if(getMBeanServer().isInstanceOf(objectInstance.getObjectName(), InformationProviderMBean.class.getName())){
                        // Providers without the SCR10778 interface get the two-argument
                        // printInformation; all other MBeans get a fixed "No further information
                        // available" note.
                        log.println("OK: going to get info from " + objectInstance.getObjectName());

                        // call on possible information providers - other MBeans wouldn't have the operation (we don't want an error)
                        getMBeanServer().invoke(objectInstance.getObjectName(), "printInformation",
                            new Object[]{ out, (verboseMode ? trueObject : falseObject) }, new String[]{ out.getClass().getName(),  SIG_BOOLEAN });
                    }

                    else{
                        // no further information is available
                        out.println("");
                        out.println("No further information available");
                    }

                    // A failure anywhere in one MBean's block is caught below. That section may
                    // then be partly written and lacks this end marker, while the loop continues.
                    out.println();
                    out.println("--- end of info block: "+objectInstance.getObjectName()+" ---");

                    log.println("OK: " + objectInstance.getObjectName());
                } catch(Exception e){
                    String err = "could not get information from " + objectInstance.getObjectName();

                    logcat.error(err,e);

                    log.println("Error: " + objectInstance.getObjectName());
                    log.println(Exceptions.getExceptionDumpString(e,false));
                }

                // With 20 MBeans, finishing index 9 sets 0.1 + 10/20*0.5 = 0.35, and the last one
                // reaches 0.6. The float cast keeps (i + 1) / length from being integer division,
                // which would be 0 until the last MBean.
                infoFileBuildProgress = 0.1 + (float)(i + 1) / mbeans.length * 0.5;
            }

            infoFileBuildProgress = 0.6;

            out.println("--- end of info file ---");

            out.println("</pre>");

            // States, stats, stats config, config csv files and the derived log directory are
            // added only for a zipped verbose build. Each directory has its own catch, so a
            // failure in one still lets the next be collected.
            if (zipped) {
                if (verboseMode) {
                    File dir;

                    // A trailing slash on the relative name; the whole states tree is added
                    // recursively, since the last argument is false.
                    dir = getRelativeFile("states/");

                    log.println("--- Collecting state files from " + dir + " ---");

                    try {
                        addFilesFromDirToInformationFile(dir, null, zip, log,false);
                    } catch(Throwable e) {
                        log.println("Error: while collecting states");
                        log.println(Exceptions.getExceptionDumpString(e,false));
                    }

                    dir = getRelativeFile(STATS_DIR);

                    log.println("--- Collecting stat files from " + dir + " ---");

                    try {
                        addFilesFromDirToInformationFile(dir, null, zip, log,false);
                    } catch(Throwable e) {
                        log.println("Error: while collecting stats files");
                        log.println(Exceptions.getExceptionDumpString(e,false));
                    }
                    
                    dir = getRelativeFile(STATS_CONFIG_DIR);

                    log.println("--- Collecting stat/config files from " + dir + " ---");

                    try {
                        addFilesFromDirToInformationFile(dir, null, zip, log,false);
                    } catch(Throwable e) {
                        log.println("Error: while collecting stats config files");
                        log.println(Exceptions.getExceptionDumpString(e,false));
                    } 
                    
                    dir = getRelativeFile(AGENTROOT_CONFIG_STRING);

                    log.println("--- Collecting csv files from " + dir + " ---");

                    try {
                        // true limits the config directory to the names matched in
                        // addFilesFromDirToInformationFile, so the .cfg files there are not
                        // collected in this step.
                        addFilesFromDirToInformationFile(dir, null, zip, log,true);
                    } catch(Throwable e) {
                        log.println("Error: while collecting other than config files");
                        log.println(Exceptions.getExceptionDumpString(e,false));
                    }
                    
                    // Every "/sm/server/root/config" is removed from the config directory's
                    // absolute path and TIMESTEN_DIR is appended, e.g.
                    // /opt/a/sm/server/root/config becomes /opt/a/lib/tt/ttdemo. replaceAll treats
                    // the text as a regex, which here holds no special characters.
                    StringBuffer timesten_dir = new StringBuffer();
                    timesten_dir.append(dir.getAbsolutePath().replaceAll("/sm/server/root/config",""));
                    timesten_dir.append(TIMESTEN_DIR);
                    dir = new File(timesten_dir.toString());
                    
                    // This directory is optional: when it is absent nothing is logged and the step
                    // is skipped.
                    if(dir.exists()) {
                        log.println("--- Collecting timesten log files from " + dir + " ---");

                        try {
                            addFilesFromDirToInformationFile(dir, null, zip, log,true);
                        } catch(Throwable e) {
                            log.println("Error: while collecting timesten log files");
                            log.println(Exceptions.getExceptionDumpString(e,false));
                        }
                    }

                }
            }

            infoFileBuildProgress = 0.7;

            log.println("--- Collecting additional files ---");

            // zip is non-null exactly when zipped is true; closeEntry ends support.html before the
            // appendix files are added.
            if(zip != null) {
                zip.closeEntry();

                // Providers are asked only in verbose mode, in registration order with the default
                // provider first. Each enumeration may yield File objects, added under their own
                // path, or File[] pairs of source file and entry name. Anything else is skipped
                // with a warning.
                if(verboseMode) {
                    Vector v = supportInfoAppendixFilesProviders;
                    int i = 0;
                    int vSize = v.size();
                    SupportInformationAppendixFilesProvider provider = null;

                    // add support files additional support providers may wish to add
                    for(; i < vSize; i++){
                        provider = (SupportInformationAppendixFilesProvider)v.get(i);

                        logcat.debug("interogating supportFilesProvider: " + provider);

                        Enumeration appendixFiles = provider.getSupportInformationAppendixFiles();

                        try {

                            while(appendixFiles.hasMoreElements()) {
                                Object obj = appendixFiles.nextElement();

                                if(obj instanceof File) {
                                    addFileToInformationFile((File)obj, zip, log);
                                }
                                else if(obj instanceof File[]) {
                                    addFileToInformationFile((File[])obj, zip, log);
                                }
                                else {
                                    logcat.warn("could not add entry " + obj + " from support provider");
                                }

                            }

                        } catch(Throwable e) {
                            log.println("Error: interogating provider: " + provider);
                            log.println(Exceptions.getExceptionDumpString(e,false));
                        } finally {
                            // supportInformationFilesAdded runs even when adding this provider's
                            // files failed, and its own failure is recorded separately.
                            try { provider.supportInformationFilesAdded();}
                            catch(Throwable e){
                                log.println("Error: error in supportInformationFilesAdded() of provider: " + provider);
                                log.println(Exceptions.getExceptionDumpString(e,false));
                            }
                        }

                        // With 4 providers, finishing the second sets 0.7 + 2/4*0.25 = 0.825, and
                        // the last reaches 0.95.
                        infoFileBuildProgress = 0.7 + (float)(i + 1) / v.size() * 0.25;
                    }
                }

                logcat.debug("done interogating supportFilesProviders");
                log.println("--- finished build information file ---");

                // The dated collection log becomes creationlog.txt inside the zip, encoded with
                // the platform default charset. An unzipped build leaves it only in the .support
                // logger.
                zip.addToZip(new ByteArrayInputStream(logString.toString().getBytes()), "creationlog.txt");
            }

            infoFileBuildProgress = 0.95;
           }
           finally {
               // Close errors are ignored, so they cannot hide an earlier exception or change the
               // returned name.
               if (zip != null) {
                  try {
                     zip.close();
                  } catch (IOException ignore) {}
               }

               // When zipped, stream is the zip itself, so this check keeps it from being closed a
               // second time; an unzipped build closes its buffered stream here.
               if (stream != null && !stream.equals(zip)) {
                  try {
                     stream.close();
                  } catch (IOException ignore) {}
               }

               // Ends the line of progress dots with a newline, also when the build failed.
               if (writer != null) {
                  writer.writeln(""); // end progress feedback dots
               }

               // Set to 1.0 on failure as well, so a poller cannot tell success from failure by
               // the value alone.
               infoFileBuildProgress = 1.0;
            }

       return filename;
       }

       finally {
           // Releases the lock taken at the start, whether the build returned or threw.
           supportFileLock.unlock(SUPPORT_FILE_LOCK_OBJ);
      }
    }

  /**
   * Without otherthanCfg every entry is added and subdirectories are walked recursively with the
   * same filter. With it, subdirectories are not walked, and regular files are added only by name:
   * (no ".cfg" and has ".csv") or has "ttmesg.log" or "tterrors.log". So "a.csv" is added,
   * "a.cfg.csv" is not, and "x.cfg.ttmesg.log" is.
   */
  private void addFilesFromDirToInformationFile(File dir, FilenameFilter filter, ZipFileWriter zip, PrintWriter log, boolean otherthanCfg) {
      String [] files = dir.list(filter);
      File f = null;

      for (int i = 0; i < files.length; i++) {
          f = new File(dir, files[i]);

          if (f.isDirectory() && !otherthanCfg) {
            addFilesFromDirToInformationFile(f, filter, zip, log, otherthanCfg);
          } else {
              if (otherthanCfg){
                    if (!files[i].contains(".cfg") && files[i].contains(".csv") || files[i].contains("ttmesg.log") || files[i].contains("tterrors.log")) addFileToInformationFile(f, zip, log);
              }else{
                    addFileToInformationFile(f, zip, log);
              }
          }
      } // for

    } // addFilesFromDirToInformationFile()

  /**
   * The folder is not created. With the relative option it is the support file's parent directory;
   * otherwise it is "temp" under the agent root.
   */
  private File createSupportTemporaryFolder(String supportFilename) {
      File tmpFolder = null;

      if (SUPPORT_FILE_USE_RELATIVE_TEMP_FOLDER) {
         tmpFolder = new File(new File(supportFilename).getParent());
      } else {
         tmpFolder = new File(FileManagerMBean.getRoot(), "temp");
      }

      return tmpFolder;
   }

  /**
   * Adds the file under its own path string. Anything that is not a regular file, including a
   * missing path, is skipped silently. A failure is written to the creation log with the size that
   * File.length reports.
   */
  private void addFileToInformationFile(File f, ZipFileWriter zip, PrintWriter log) {
      try {

         if(f.isFile()) {
                          
             logcat.debug("going to add file: " + f);

             zip.addToZip(f.toString());

             logcat.debug("done adding file: " + f);

             log.println("OK: added file \"" + f.toString() + "\" size " + f.length());
         }
      } catch(Exception e){
         log.println("Error: adding file \"" + f.toString() + "\" size " + f.length());
         log.println(Exceptions.getExceptionDumpString(e,false));
      }
   }

  /**
   * files[0] is the file read from disk and files[1] the name it gets inside the zip. Both
   * elements must be present, and only a regular files[0] is added.
   */
  private void addFileToInformationFile(File[] files, ZipFileWriter zip, PrintWriter log) {
      try {

         if(files[0].isFile()) {

             logcat.debug("going to add file: " + files[0] +" with name "+files[1]);

             zip.addToZip(files[0].toString(),files[1].toString());

             logcat.debug("done adding file: " + files[1]);

             log.println("OK: added file \"" + files[1].toString() + "\" size " + files[0].length());

         }
      } catch(Exception e){
         log.println("Error: adding file \"" + files[0].toString() + "\" size " + files[0].length());
         log.println(Exceptions.getExceptionDumpString(e,false));
      }
   }

    /**
     * Only a true value records the current time; false clears the flag but keeps the old start
     * time.
     */
    public static void setSmIsBeingRestarted(boolean smIsOnRestart) {

        if(smIsOnRestart) {
            smCurrentStartupTime = System.currentTimeMillis();
        }

        isSmBeingRestarted = smIsOnRestart;
    }

    /**
     * The flag expires lazily: the first call made more than smSceSyncStopTimeLimitOnStartup ms
     * after the last true setting clears it. With the default 300000, a call 299 seconds after a
     * restart returns true and one at 301 seconds returns false. Before any restart the start time
     * is 0, so the flag reads false.
     */
    public static boolean isSmBeingRestarted() {
        if(System.currentTimeMillis() - smCurrentStartupTime > smSceSyncStopTimeLimitOnStartup)
        {
            isSmBeingRestarted = false;
        }

       return isSmBeingRestarted;
    }

    /**
     * Both adders go to the default provider, so the files appear in a verbose zipped support
     * build only.
     */
    public static void addSupportAbsoluteFile(String filename){
        defaultSupportInfoAppendixFilesProvider.addSupportAbsoluteFile(filename);
    }

    public static void addSupportRelativeFile(String filename){
        defaultSupportInfoAppendixFilesProvider.addSupportRelativeFile(filename);
    }

    /**
     * contains uses equals, so a provider equal to one already in the list is rejected as a
     * duplicate; there is no way to remove a provider once added.
     */
    public static void addSupportFilesProvider(SupportInformationAppendixFilesProvider provider) throws IllegalArgumentException{
        if(provider == null) {
            throw new IllegalArgumentException("null provider supplied");
        }

        if(supportInfoAppendixFilesProviders.contains(provider)) {
            throw new IllegalArgumentException("Providers list already contains " + provider);
        }

        supportInfoAppendixFilesProviders.add(provider);
    }

    // prints MBean general information to the output stream
    protected void printInformationFileMBeanHeader(PrintWriter out, ObjectInstance objectInstance){

       // The anchor name written here matches the index link. A failure reading MBeanInfo prints
       // the error in place of the description, while the class name comes from the ObjectInstance
       // without a server call.
       out.println("<b>"+INFO_FILE_SEPARATOR);
       out.println(INFO_FILE_HEADER_LINE_START+"<a name=\""+objectInstance.getObjectName()+"\"></a>Object Name = " + objectInstance.getObjectName());

       try {
           MBeanInfo info = getMBeanServer().getMBeanInfo( objectInstance.getObjectName() );
           out.println(INFO_FILE_HEADER_LINE_START+"Description = " + info.getDescription());
       } catch (Exception e) {
           out.println(INFO_FILE_HEADER_LINE_START+"Error in description getting:"+e);
       }

       out.println(INFO_FILE_HEADER_LINE_START+"Class       = " + objectInstance.getClassName());
       out.println(INFO_FILE_SEPARATOR+"</b>");
       out.println("");
   }

   /**
     * prints information about MBean attributes. Values and info labels are printed
     * @param out an output stream
     * @param mbeanName MBean name to get information for
     */
   protected void printAttributesInformation(PrintWriter out, ObjectName mbeanName){

       // Reads all attributes in one getAttributes call. Under JMX, attributes that cannot be read
       // are left out of the returned list rather than failing the call, so the count printed from
       // MBeanInfo can exceed the lines that follow. Values are keyed by name in a HashMap and
       // printed through HashUtilities.printSorted.
       try{

            MBeanInfo mbeanInfo = getMBeanServer().getMBeanInfo(mbeanName);

            MBeanAttributeInfo [] attributeInfos = mbeanInfo.getAttributes();

            // get the list of its respective attribute names
            String [] attributeNames = new String[attributeInfos.length];

            for(int i = 0; i < attributeInfos.length; i++){
                attributeNames[i] = attributeInfos[i].getName();
            }

            AttributeList list = getMBeanServer().getAttributes(mbeanName, attributeNames);

            out.println("<b>"+"MBean Attributes:</b>"+" (number of attributes = "+attributeNames.length+')');
            out.println("--------------------------------------------------");



            HashMap hash = new HashMap();


            int listSize = list.size();

            for(int i = 0; i < listSize; i++){
                Attribute attribute = (Attribute)list.get(i);

                hash.put(attribute.getName(), attribute.getValue());
            }

            HashUtilities.printSorted(hash, out, 0);



       } catch(Exception e){
           out.println("Error in attributes retrieval for " + mbeanName + " : " + e);

        }
        // The count is the length of the Object[] returned by a no-argument
        // getNotificationListenersData operation.
        try{
            out.println("");
            out.println("<b>Number of registered listeners</b> = "+((Object[])getMBeanServer().invoke(mbeanName, "getNotificationListenersData", null, null)).length);
        }
        catch (Exception e){
            //Intentionally left empty: MBeans without the appropriate operation don't show this information.

        }
    } // end printAttributesInformation()

    /**
     * preGetAttribute runs for every name. A name starting with "System." has those 7 characters
     * stripped and returns that system property, or null when it is unset; e.g. "System.os.name"
     * reads "os.name". Fixed names are then matched in turn, and anything unmatched goes to the
     * superclass.
     */
    public Object getAttribute(String attributeName)
        throws AttributeNotFoundException,MBeanException, ReflectionException {
        preGetAttribute(attributeName);
        //get value of any system property

        if(attributeName.startsWith("System.")){
            return System.getProperty(attributeName.substring(7));
        } else if(attributeName.equals("all_system_properties")){
            // Builds "key=value" strings in Hashtable order, which is unsorted.
            Iterator iter = System.getProperties().keySet().iterator();

            Vector props = new Vector();

            while(iter.hasNext()){
                String key = (String)iter.next();

                props.addElement(key + '=' + System.getProperty(key));
            }

            String [] result = new String[props.size()];

            result = (String [])props.toArray(new String[props.size()]);

            return result;
        }

        // return the appropriate attribute value
        else if(attributeName.equals("entityType")){
            return entityType;
        } else if(attributeName.equals("entityVersion")){
            return NetworkEntityAgent.getVersionString();
        } else if(attributeName.equals("emAgentVersion")) {
            return UMVersion.getVersion();
        } else if(attributeName.equals("smAgentMajorVersion")) {
            return new Integer(UMVersion.getMajorVersion());
        } else if(attributeName.equals("smAgentMinorVersion")) {
            return new Double(UMVersion.getMinorVersion());
        } else if(attributeName.equals("smAgentBuildVersion")) {
            return new Integer(UMVersion.getBuildVersion());
        } else if(attributeName.equals("entityDescription")){
            return entityDescription;
        } else if(attributeName.equals("freeMemory")) {
            return new Long(Runtime.getRuntime().freeMemory());
        } else if(attributeName.equals("totalMemory")) {
            return new Long(Runtime.getRuntime().totalMemory());
        } else if(attributeName.equals("totalDebugConsumedMemory")) {
      return new Long(totalDebugConsumedMemory);
        } else if(attributeName.equals("currentDate")) {
            return new Date().toString();
        } else if(attributeName.equals("currentTimeMillis")) {
            return new Long(System.currentTimeMillis());
        } else if(attributeName.equals("startupTime")) {
            return NetworkEntityAgent.getStartupTime();
        } else if(attributeName.equals("host")) {
            try {
                return InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                throw new MBeanException(e);
            }
        } else if(attributeName.equals("hostAddress")) {
            try {
                return InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                throw new MBeanException(e);
            }
        } else if(attributeName.equals("hostToIpMappings")) {
            // An empty array, not null, is returned when the RMI socket factory has not been
            // created.
            if(ExtendedRmiConnectorServer.socketFactory != null) {
                return(ExtendedRmiConnectorServer.socketFactory.getAllMappingStrings());
            } else {
                return new String[0];
            }
       } else if(attributeName.equals("threadTraceInfo")) {
           // Both trace flags read false when the agent has no trace MBean server, consistent with
           // buildDynamicMBeanInfo advertising them only when it has one.
           if(agent.traceInfoMBeanServer != null && agent.traceInfoMBeanServer.getDebugMode()) {
               return Boolean.TRUE;
           } else {
               return Boolean.FALSE;
           }

       } else if(attributeName.equals("logExceptions")) {
           if(agent.traceInfoMBeanServer != null && agent.traceInfoMBeanServer.getExceptionsLogger()) {
               return Boolean.TRUE;
           } else {
               return Boolean.FALSE;
           }

        } else if(attributeName.equals("agentStarted")) {
            return agent.isStarted() ? Boolean.TRUE : Boolean.FALSE;

        } else if (attributeName.equals("Topology")) {
            return topology;
        } else if (attributeName.equals("OperationalState")) {
            // This branch and the operational-state methods need operationalStateMng to exist.
            return OperationalStateManager.stateToString(operationalStateMng.getState());
        } else if (attributeName.equals("ClearDomain")) {
            return clearDomainAssociations;
        } else if(attributeName.equals("platformType")) {         //A read only Attribute which has the platform type used
            return platformType;
        }
        return super.getAttribute(attributeName);
    }

    /**
     * threadTraceInfo and logExceptions are handled here only when a trace server exists, and the
     * value must be a Boolean or InvalidAttributeValueException is thrown. Without a trace server,
     * and for every other name, the call goes to the superclass.
     */
    public void setAttribute(Attribute attribute)
        throws AttributeNotFoundException, InvalidAttributeValueException,MBeanException, ReflectionException {
        preSetAttribute(attribute);

        String attributeName=attribute.getName();



        // return the appropriate attribute value
        if(attributeName.equals("threadTraceInfo") && agent.traceInfoMBeanServer != null) {
            if(attribute.getValue() instanceof Boolean) {
                agent.traceInfoMBeanServer.setDebugMode((Boolean)attribute.getValue());
            } else {
                throw new InvalidAttributeValueException(attribute+"");
            }

        }
        else if(attributeName.equals("logExceptions") && agent.traceInfoMBeanServer != null) {
        if(attribute.getValue() instanceof Boolean) {
                agent.traceInfoMBeanServer.setExceptionsLogger((Boolean)attribute.getValue());
            } else {
                throw new InvalidAttributeValueException(attribute+"");
            }

        }else{
            super.setAttribute(attribute);
        }
    }

    public Object invoke(String operationName, Object[] params, String[] signature)
        throws MBeanException, ReflectionException {

    // preInvoke runs before any dispatch. Several operations here match only with a specific
    // parameter shape: setEntityType and setPlatformType need one String, sleep one Integer, and
    // the test notifications two parameters. Otherwise they fall through to super.invoke, like
    // every unmatched name.
    preInvoke(operationName, params, signature);

        if(operationName.equals("getForwarderMBeanServer")) {
            return getForwarderMBeanServer();
        } else if(operationName.equals("getInvocationPriorityArbitrator")) {
            return priorityArbitrator;
        } else if(operationName.equals("setEntityType") &&
            params != null && params.length == 1 &&
            (params[0] instanceof String)) {
                // Changes the static entity type, and with it all later SM, SE and SOL branching
                // in every instance.
                entityType = (String)params[0];
                return null;
        } else if(operationName.equals("setPlatformType") &&  params != null && params.length == 1 && (params[0] instanceof String)){
                platformType = (String)params[0];
                return null;
        } else if(operationName.equals("removeNonDefaultMBeans")) {
            agent.removeMBeans(true);
            return null;

        } else if(operationName.equals("addBypassOperationHidden")) {
                // The hidden operations wrap their boolean results as Boolean, since invoke
                // returns Object; params are cast without checks.
                return addBypassOperationHidden((BypassOperationDescriptor)params[0])?Boolean.TRUE:Boolean.FALSE;

        } else if(operationName.equals("addUserContextHidden")) {
                return addUserContextHidden(params[0],
                        (com.lorsaza.management.framework.authorization.SecurityManager)params[1])?Boolean.TRUE:Boolean.FALSE;

        } else if(operationName.equals("removeUserContextHidden")) {
                return removeUserContextHidden(params[0])?Boolean.TRUE:Boolean.FALSE;

        } else if(operationName.equals("getBypassOperationsHidden")) {
                return getBypassOperationsHidden();
        } else if(operationName.equals("consumeMemory")) {
            // Each call keeps a new byte array of the given size reachable; e.g. two calls with
            // 1048576 bring totalDebugConsumedMemory to 2097152.
            int byteSize = ((Integer)params[0]).intValue();

      allocatedMemory.addElement(new byte[byteSize]);

      totalDebugConsumedMemory += (long)byteSize;

            return null;

        } else if(operationName.equals("freeConsumedMemory")) {
        // Replacing the Vector drops every reference to the allocated arrays at once and resets
        // the counter to 0.
        allocatedMemory = new Vector();
        totalDebugConsumedMemory = 0;

            return null;

        } else if(operationName.equals("sleep") &&
          params.length == 1 &&
          (params[0] instanceof Integer)) {
            // Zero or negative values skip the sleep, and an interrupt ends it early without an
            // error.
            if(((Integer)params[0]).intValue() > 0) {
          try { Thread.sleep(((Integer)params[0]).intValue()); } catch(InterruptedException e) {}
            }
            return null;


      } else if(operationName.equals("dumpThreadsInfo")) {
            // Prints the dump to System.out and also returns the same text to the caller.
            return dumpThreads(new PrintWriter(System.out, true));

      } else if(operationName.equals("getMBeanConfig")) {
          return agent.getMBeanConfig();

      } else if(operationName.equals("sendTestNotification") && params.length == 2) {
          // Sends n notifications with sequence numbers 0 to n-1 from this delegate; a null type
          // becomes "agent.test", so message 0 reads "Test Notification0 agent.test".
          int n = ((Integer)params[0]).intValue();
          String type = (String)params[1];
          if(type == null) {
              type = "agent.test";
          }
          for(int i=0; i<n; i++) {
              sendNotification(new Notification(type, this, i,"Test Notification" + i + ' ' + type));
          }
          return null;

      } else if(operationName.equals("sendTestNotificationInThread") && params.length == 2) {
          final int n = ((Integer)params[0]).intValue();
          final String type = params[1]==null?"agent.test":(String)params[1];
          // Inside the anonymous Thread, "this" is the thread object, so these notifications carry
          // the thread rather than the delegate as their source.
          Thread t = new Thread() {
              public void run() {
                  for(int i=0; i<n; i++) {
                     sendNotification(new Notification(type, this, i,"Test Notification" + i + ' ' + type));
                  }
              }
          };

          t.start();
          return null;

      } else if(operationName.equals("testMethodThatSleepsAndReturnsWhatItGets")
          && params.length == 2) {
          int n = ((Integer)params[0]).intValue();
          Object obj = params[1];
          // Sleeps for the given number of milliseconds and then echoes the second parameter; a
          // sleep failure is only logged.
          try{
            Thread.sleep(n);
          } catch (Throwable t){
            logcat.warn("Failed sleeping", t);
          }

          return obj;

      } else if(operationName.equals("testMethodThatdReturnsRandomNumber")
          && params.length == 1) {
          // Folds a random int into 0..num-1: with num 10 and nextInt -37 the result is 37 % 10 =
          // 7. A num of 0 throws ArithmeticException. Seeding with the current time gives equal
          // results for calls in the same millisecond.
          int num = ((Integer)params[0]).intValue();
          Random rndNum = new Random(System.currentTimeMillis());

          int number = rndNum.nextInt();
          number = number<0?(number*-1)%num:number%num;
          return new Integer(number);

      } else if(operationName.equals("testMethodThatAllocatesMemoryAndFreesIt") &&
            params.length == 1) {
          int num = ((Integer)params[0]).intValue();
          return new byte[num];

      } else if(operationName.equals("loadConfiguration"))
      {

        // The restart flag is cleared before a configuration load. params[1] must be a Boolean,
        // while params[0] may be null.
        setSmIsBeingRestarted(false);
          String fileName = (params[0]!=null) ? (String) params[0] : null;
        boolean ignore = ((Boolean) params[1]).booleanValue();

        return loadConfiguration(fileName, ignore);
      }      

      else if(operationName.equals("showConfiguration"))

      {
        return configurationManager.showConfiguration();
      }

        else if(operationName.equals("exportConfiguration"))
      {
        String fileName = (String) params[0];

        return configurationManager.exportConfiguration(fileName);
      }

        else if(operationName.equals("overrideConfiguration"))
      {
          // The second parameter is optional; with one parameter, ignore stays false.
          String fileName = (String) params[0];
          boolean ignore = false;

          if (params.length == 2) {
              ignore = ((Boolean) params[1]).booleanValue();
          }

          return configurationManager.overrideConfiguration(fileName, ignore);
      }
      else {

            return super.invoke(operationName, params, signature);
        }
    }

    /**
     * Adds to the superclass output the configuration, system and agent properties, a thread dump
     * and the configuration manager text. SM also appends shell command output chosen by
     * PlatformUtilities.getPlatformType. Each command blocks until its process ends.
     */
    public void printInformation(PrintWriter out, boolean verbose) {
        super.printInformation(out, verbose);

        out.println("");
        out.println("<b>Configuration:");
        out.println("--------------</b>");

        Configuration.printInfo(out);


        out.println("");
        out.println("<b>System Properties:");
        out.println("-------------------</b>");

        HashUtilities.printSorted(System.getProperties(), out, 0);

        out.println("");
        out.println("<b>Agent Properties:");
        out.println("--------------------</b>");

        HashUtilities.printSorted(properties, out, 0);

        out.println("");
        out.println("<b>Threads Dump:");
        out.println("-------------------</b>");
        dumpThreads(out);

        out.println("");
        out.println("<b>SM Configuration:");
        out.println("-------------------</b>");
        out.println(configurationManager.showConfiguration());

        if (entityType.equals("SM")) {
            out.println("");
            out.println("<b>Netstat output:");
            out.println("-------------------</b>");
            dumpUnixCommandOutput(out, "netstat -a");

            out.println("");
            out.println("<b>Process dump:");
            out.println("-------------------</b>");
            dumpUnixCommandOutput(out, "ps -aef");

            if (PlatformUtilities.getPlatformType() == 3) {// Linux

                String line = null;
                StringBuffer buf = new StringBuffer();
                
                out.println("");
                out.println("<b>Linux Release Version:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "cat /etc/redhat-release");
                out.println("");
                out.println("<b>CPU Info:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "cat /proc/cpuinfo");
                
                out.println("");
                out.println("<b>Memory Info:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "cat /proc/meminfo");

                out.println("");
                out.println("<b>Files System Info:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "df -kh");

                out.println("");
                out.println("<b>Network Interface Info:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "/sbin/ifconfig -a");

                out.println("");
                out.println("<b>System Name:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "uname -a");
                
                out.println("");
                out.println("<b>Timesten Files:");
                out.println("-------------------</b>");
                
                buf = new StringBuffer();
                buf.append("ls -l");
                
                // The first line of pwd output locates the install tree. When it contains the
                // product directory name checked below, the text up to that name is kept, the name
                // and "/var/tt" are appended, and the result is listed. E.g. /opt/M/sm/server,
                // with M being that name, gives "ls -l /opt/M/var/tt".
                try {
                    Process p = Runtime.getRuntime().exec("pwd");
                    BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
                    line = in.readLine();
                               
                    if (line.contains("lorsaza") ){
                        buf.append(" ");
                        buf.append(line.substring(0, line.indexOf("lorsaza")));
                        buf.append("lorsaza/var/tt");
                        
                        dumpUnixCommandOutput(out, buf.toString());
                    } 
                           
                } catch (IOException except) {
                    logcat.error("could not execute ", except);
                }
                

            } else if (PlatformUtilities.getPlatformType() == 1) {// Solaris
                
                // The diagnostic command path is built from the lines of "uname -i", concatenated:
                // an output of "abc" gives /usr/platform/abc/sbin/prtdiag. When uname fails the
                // path lacks that part and the later dump only logs an error.
                String line = null;
                final String  vendorCommandPath = "/usr/platform/";
                StringBuffer buf = new StringBuffer();
                buf.append(vendorCommandPath);

                try {
                    Process p = Runtime.getRuntime().exec("uname -i");
                    BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
                    while ((line = in.readLine()) != null) {
                        buf.append(line);
                    }
                            
                } catch (IOException except) {
                    logcat.error("could not execute ", except);
                }
                buf.append("/sbin/prtdiag");
                out.println("");
                out.println("<b>Solaris Release Version:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "cat /etc/release");
                out.println("");
                out.println("<b>CPU and Memory Info:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, buf.toString());
                out.println("");
                out.println("<b>Files System Info:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "df -k");

                out.println("");
                out.println("<b>Network Interface Info:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "/sbin/ifconfig -a");

                out.println("");
                out.println("<b>System Name:");
                out.println("-------------------</b>");
                dumpUnixCommandOutput(out, "uname -a");
                
                out.println("");
                out.println("<b>Timesten Files:");
                out.println("-------------------</b>");
                
                buf = new StringBuffer();
                buf.append("ls -l");
                
                // Same working-directory lookup and listing as in the type-3 branch above.
                try {
                    Process p = Runtime.getRuntime().exec("pwd");
                    BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
                    line = in.readLine();
                               
                    if (line.contains("lorsaza") ){
                        buf.append(" ");
                        buf.append(line.substring(0, line.indexOf("lorsaza")));
                        buf.append("lorsaza/var/tt");
                        
                        dumpUnixCommandOutput(out, buf.toString());
                    } 
                           
                } catch (IOException except) {
                    logcat.error("could not execute ", except);
                }
                

            }
        }
    }

    protected void buildDynamicMBeanInfo() {
        // Read once per build of the MBean info. It decides whether totalDebugConsumedMemory and
        // the consumeMemory, sleep and freeConsumedMemory operations are advertised.
        boolean debug =  Configuration.getEntry("debugMode").getBoolean();

        // Every name here needs a matching branch in getAttribute; the System.* entries are served
        // by the prefix branch and all of them are read-only.
        mBeanAttributes = new MBeanAttributeInfo[]{
            new MBeanAttributeInfo("agentStarted","boolean",
                "Agent has been started",
                true,
                false,
                false),
           new MBeanAttributeInfo("emAgentVersion", "java.lang.String",
         "EM Agent's Version",
         true,
         false,
         false),
            new MBeanAttributeInfo("smAgentMajorVersion", "int",
                    "SM Agent's Major Version",
                     true,
                     false,
                     false),
            new MBeanAttributeInfo("smAgentMinorVersion", "double",
                    "SM Agent's Minor Version",
                     true,
                     false,
                     false),
            new MBeanAttributeInfo("smAgentBuildVersion", "int",
                    "SM Agent's Build Version",
                     true,
                     false,
                     false),
           new MBeanAttributeInfo("entityType", SIG_STRING,
         "Entity Type String",
         true,
         false,
         false),
           new MBeanAttributeInfo("entityDescription", SIG_STRING,
         "Entity Description String",
         true,
         false,
         false),
           new MBeanAttributeInfo("entityVersion", SIG_STRING,
         "Entity Version String",
         true,
         false,
         false),
           new MBeanAttributeInfo("freeMemory", "java.lang.Long",
         "Free Memory in bytes",
         true,
         false,
         false),
           new MBeanAttributeInfo("totalMemory", "java.lang.Long",
         "Free Memory in bytes",
         true,
         false,
         false),
           new MBeanAttributeInfo("hostToIpMappings", "[Ljava.lang.String;",
         "Mapping of host to ips for rmi (cached)",
         true,
         false,
         false),
           new MBeanAttributeInfo("currentDate", SIG_STRING,
         "Current system date",
         true,
         false,
         false),
           new MBeanAttributeInfo("currentTimeMillis", SIG_LONG,
         "Current system time millis",
         true,
         false,
         false),
           new MBeanAttributeInfo("startupTime", "java.util.Date",
         "Agent startup time",
         true,
         false,
         false),
           new MBeanAttributeInfo("host", SIG_STRING,
         "local host name",
         true,
         false,
         false),
           new MBeanAttributeInfo("hostAddress", SIG_STRING,
         "local host address",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.vendor", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.version", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.vm.name", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.vm.vendor", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.vm.version", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.home", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.os.name", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.os.arch", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.os.version", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.class.path", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.java.class.version", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.user.name", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.user.home", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("System.user.dir", SIG_STRING,
         "",
         true,
         false,
         false),
           new MBeanAttributeInfo("all_system_properties", SIG_STRING_ARRAY,
         "",
         true,
         false,
         false),
            new MBeanAttributeInfo("Topology", SIG_STRING,
         "Agent's topology standalone/cluster",
         true,
         false,
         false),
            new MBeanAttributeInfo("OperationalState", SIG_STRING,
         "Operatioal State of the system",
         true,
         false,
         false),
            new MBeanAttributeInfo("platformType", SIG_STRING,
                    "Platform Type String",
                    true,
                    false,
                    false)
        };

        if(debug){
            addMBeanAttributeInfos(new MBeanAttributeInfo[]{
                new MBeanAttributeInfo("totalDebugConsumedMemory", "java.lang.Long",
                    "total consumed memory in bytes",
                    true,
                    false,
                    false),
            });
        }

        // threadTraceInfo and logExceptions are advertised as writable only when the agent has a
        // trace server, matching the checks in getAttribute and setAttribute.
        if(agent.traceInfoMBeanServer != null) {
                addMBeanAttributeInfos(new MBeanAttributeInfo[]{
                                           new MBeanAttributeInfo("threadTraceInfo", "java.lang.Boolean",
                                               "",
                                               true,
                                               true,
                                               false),
                                       });
                addMBeanAttributeInfos(new MBeanAttributeInfo[]{
                                           new MBeanAttributeInfo("logExceptions", "java.lang.Boolean",
                                               "",
                                               true,
                                               true,
                                               false),
                                       });

        }

        // Each entry advertises a public method of this class by name, parameter types and return
        // type; overloads such as commitSuicide, restartAgent, setProperty and getProperty appear
        // once per signature.
        mBeanOperations = new MBeanOperationInfo[]{
            new MBeanOperationInfo("buildInformationFile",
                "builds versions information file",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("filename - relative to root",SIG_STRING,"file name string"),
                    new MBeanParameterInfo("verbose",SIG_BOOLEAN,"verbose mode"),
                    new MBeanParameterInfo("zipped",SIG_BOOLEAN,"zipped format")
                },
                                                   SIG_STRING,
                                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("buildInformationFileAbsolute",
                "builds versions information file",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("filename - absolute",SIG_STRING,"file name string"),
                    new MBeanParameterInfo("verbose",SIG_BOOLEAN,"verbose mode"),
                    new MBeanParameterInfo("zipped",SIG_BOOLEAN,"zipped format")
                },
                                                   SIG_STRING,
                                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("buildInformationFileAbsolute",
                "builds versions information file",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("filename - absolute",SIG_STRING,"file name string"),
                    new MBeanParameterInfo("verbose",SIG_BOOLEAN,"verbose mode"),
                    new MBeanParameterInfo("zipped",SIG_BOOLEAN,"zipped format"),
                    new MBeanParameterInfo("username",SIG_STRING,"user name")
                },
                                                   SIG_STRING,
                                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getBuildInformationFileProgress",
                "get progress indication on the informaion building progress",
                null, "double", MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("setSystemProperty", "",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("key", SIG_STRING,  "property key (name)"),
                    new MBeanParameterInfo("value", SIG_STRING, "property value")
                },
                                                   SIG_VOID,
                                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getSystemProperty", "",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("key", SIG_STRING,  "property key (name)")
                },
                                                   SIG_STRING,
                                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("removeSystemProperty", "",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("key", SIG_STRING,  "property key (name)")
                },
                                                   SIG_VOID,
                                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("commitSuicide",
                              "commitSuicide(): shutdown JVM",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("dueToError",SIG_BOOLEAN,
                                                                       "indicated whether to clear the reboot log")
                                                      },
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("commitSuicide",
                              "commitSuicide(): shutdown JVM",
                              null,
                              SIG_VOID,
                              MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("restartAgent",
                              "Restarts management agent",
                              new MBeanParameterInfo[]{
                                            new MBeanParameterInfo("seconds",SIG_INT, "seconds after which restart will be activated"),
                                            new MBeanParameterInfo("dueToError",SIG_BOOLEAN, "indicated whether to clear the reboot log")
                              },
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("restartAgent",
                              "Restarts management agent",
                              new MBeanParameterInfo[]{
                                            new MBeanParameterInfo("seconds",SIG_INT, "seconds after which restart will be activated")
                              },
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION),


            new MBeanOperationInfo("addHostToIpMapping",
                              "Add mapping between host and ip for RMI purposes (more than one mapping is allowed)",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("host",SIG_STRING, "an internet hostname"),
                                                new MBeanParameterInfo("ip",SIG_STRING, "an ip address (dotted notation)")
                                                      },
                                                       "boolean",
                                                       MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("removeHostToIpMapping",
                              "remove mapping between host and ip for RMI purposes",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("host",SIG_STRING, "an internet hostname"),
                                                new MBeanParameterInfo("ip",SIG_STRING, "an ip address (dotted notation)")
                                                      },
                                                       "boolean",
                                                       MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("removeAllMappings",
                              "removes all mapping between host and ips",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("host",SIG_STRING, "an internet hostname"),
                                                      },
                                                       "boolean",
                                                       MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("setProperty",
                "Sets a property of a network element",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("property name", "java.lang.String",  "The name of the property"),
                    new MBeanParameterInfo("property value","java.lang.String", "The value of the property")
                },"java.lang.Object", MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("setProperty",
                "Sets a property of a network element",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("property name", "java.lang.String",  "The name of the property"),
                    new MBeanParameterInfo("property value","java.lang.String", "The value of the property"),
                    new MBeanParameterInfo("persistent","boolean", "True to save this property over boots")
                },"java.lang.Object", MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getProperty",
                "Sets a property of a network element",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("property name", "java.lang.String",  "The name of the property")
                },"java.lang.Object", MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getPropertyNames",
                "Sets a property of a network element",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("prefix", "java.lang.String",  "The prefix of the names to get")
                },"java.lang.String[]", MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("clearProperties",
                "Sets a property of a network element",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("prefix", "java.lang.String",  "The prefix of the names to get")
                },SIG_VOID, MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getProperties",
                "Gets a property of a network element",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("prefix", "java.lang.String",  "The prefix of the names to get")
                },"com.lorsaza.management.common.NameValuePair[]", MBeanOperationInfo.ACTION_INFO),

            new MBeanOperationInfo("getProperty",
                "Gets a property of a network element",
                new MBeanParameterInfo[]{
                    new MBeanParameterInfo("property name", "java.lang.String",  "The name of the property"),
                    new MBeanParameterInfo("default value", "java.lang.String", "The default value of the property"),
                },"java.lang.Object", MBeanOperationInfo.ACTION_INFO),

            new MBeanOperationInfo("getErrorDuringDBSetup",
                              "Returns the errors that occured durin the DB initialization",
                              null,
                              SIG_STRING,
                              MBeanOperationInfo.ACTION_INFO),

            new MBeanOperationInfo("agentFlushToDefaults",
                              "Sets agent back to its factory settings",
                              new MBeanParameterInfo[]{
                                                        new MBeanParameterInfo("shutdownAgent", SIG_BOOLEAN, ""),
                                                        new MBeanParameterInfo("startDelayMS", SIG_INT, "Start delay in milliseconds"),
                                                      },
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("loadSupportMBean",
                              "loads a support MBean instance",
                              null,
                              SIG_VOID,
                              MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("getCalendarInstance",
                              "Gets a calendar instance",
                              null,
                              Calendar.class.getName(),
                              MBeanOperationInfo.ACTION_INFO),
            new MBeanOperationInfo("getConfigManager",
                              "Gets the configuration manager",
                              null,
                              "com.lorsaza.management.common.configuration.MBeanConfigurationManager",
                              MBeanOperationInfo.ACTION_INFO),

            new MBeanOperationInfo("nop",
                              "do nothing",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("arg", "java.lang.String", ""),
                                                      },
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION_INFO),
            new MBeanOperationInfo("returnArg",
                              "Echoes the string argument",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("arg", "java.lang.String", ""),
                                                      },
                                                       "java.lang.String",
                                                       MBeanOperationInfo.ACTION_INFO),
            new MBeanOperationInfo("returnArgByteArray",
                              "Echoes the byte array argument",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("arg", "byte[]", ""),
                                                      },
                                                       "byte[]",
                                                       MBeanOperationInfo.ACTION_INFO),
      new MBeanOperationInfo("returnArgIntArray",
                              "Echoes the int array argument",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("arg", "int[]", ""),
                                                      },
                                                       "int[]",
                                                       MBeanOperationInfo.ACTION_INFO),
      new MBeanOperationInfo("returnObjectArg",
                              "Echoes the string argument",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("arg", "java.lang.Object", ""),
                                                      },
                                                       "java.lang.Object",
                                                       MBeanOperationInfo.ACTION_INFO),
      new MBeanOperationInfo("timeLoopOverMBeanServer",
                              "Times x loops over MBean Server",
                              new MBeanParameterInfo[]{
                                                new MBeanParameterInfo("arg", "int", ""),
                                                      },
                                                       SIG_LONG,
                                                       MBeanOperationInfo.ACTION_INFO),
        new MBeanOperationInfo("dumpThreadsInfo",
                              "dump threads info to system.out",
                              null,
                              "java.lang.String",
                              MBeanOperationInfo.INFO),
        new MBeanOperationInfo("sendTestNotification",
                              "fire (emit) a test notification",
                              new MBeanParameterInfo[]{
                                  new MBeanParameterInfo("numberOfNotification", SIG_INT, ""),
                                  new MBeanParameterInfo("notificationType", SIG_STRING, ""),
                              },
                              SIG_VOID,
                              MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("sendTestNotificationInThread",
                              "fire (emit) a test notification",
                              new MBeanParameterInfo[]{
                                  new MBeanParameterInfo("numberOfNotification", SIG_INT, ""),
                                  new MBeanParameterInfo("notificationType", SIG_STRING, ""),
                              },
                              SIG_VOID,
                              MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("fileExists",
                         "Checks whether a file on the agnet exists",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("filename", SIG_STRING, ""),
                         },
                         SIG_BOOLEAN,
                         MBeanOperationInfo.ACTION_INFO),
        new MBeanOperationInfo("monitor",
                         "Checks the state of all operational state agents",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("wantedState", SIG_INT, "state the agent should be in"),
                         },
                         SIG_INT,
                         MBeanOperationInfo.ACTION_INFO),
        new MBeanOperationInfo("makeActive",
                         "changes the operational state to active ",
                         null,
                         SIG_INT,
                         MBeanOperationInfo.ACTION_INFO),
        new MBeanOperationInfo("makeStandby",
                         "changes the operational state to standby ",
                         null,
                         SIG_INT,
                         MBeanOperationInfo.ACTION_INFO),
        new MBeanOperationInfo("getOperationalState",
                         "retreives the operational state of the system",
                         null,
                         SIG_INT,
                         MBeanOperationInfo.ACTION_INFO),
        new MBeanOperationInfo("getOperationalStateAsStrings",
                         "retreives the operational state of the system and the state of all of the agents",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("detail",SIG_BOOLEAN, "return detailed information about all agents"),
                         },
                         "java.lang.String[]",
                         MBeanOperationInfo.ACTION_INFO),
        new MBeanOperationInfo("fatal",
                         "indicate a fatal error has occured",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("message", SIG_STRING, "information about the fatal error"),
                         },
                         SIG_VOID,
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("debugFailure",
                         "FOR DEBUG USE ONLY !!!! - indicate a Failure error has occured",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("message", SIG_STRING, "information about the failure"),
                         },
                         SIG_VOID,
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("registerOperationalStateAgents",
                         "register the MBean's Operational State agents",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("name", "javax.management.ObjectName", "the MBean's object name"),
                         },
                         SIG_VOID,
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("unRegisterOperationalStateAgents",
                         "un-register the MBean's previously registered Operational State agents",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("name", "javax.management.ObjectName", "the MBean's object name"),
                         },
                         SIG_VOID,
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("getCurrentTimeMillis",
                         "Activate System.currentTimeMillis()",
                         null,
                         SIG_LONG,
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("getRunningConfiguration",
                         "Get the current applied CompleteConfFile",
                         null,
                         "com.lorsaza.management.common.CompleteConfFile",
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("readConfigurationFromFile",
                         "Read CompleteConfFile from file",
                         null,
                         "com.lorsaza.management.common.CompleteConfFile",
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("readConfigurationFromFile",
                         "Read CompleteConfFile from file",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("fileName", "java.lang.String", "input file"),
                         },
                         "com.lorsaza.management.common.CompleteConfFile",
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("writeConfigurationToFile",
                         "Write CompleteConfFile to file",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("confFile", "com.lorsaza.management.common.CompleteConfFile", "configuration"),
                         },
                         SIG_VOID,
                         MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("writeConfigurationToFile",
                         "Write CompleteConfFile to file",
                         new MBeanParameterInfo[]{
                          new MBeanParameterInfo("confFile", "com.lorsaza.management.common.CompleteConfFile", "configuration"),
                          new MBeanParameterInfo("fileName", "java.lang.String", "output file"),
                         },
                         SIG_VOID,
                         MBeanOperationInfo.ACTION),

        new MBeanOperationInfo("runGcAndReturnFreeMem",
                         "Return the amount of free memory after running garbage collection",
                         null,
                         SIG_LONG,
                         MBeanOperationInfo.ACTION_INFO)

        };

        if(debug){
            addMBeanOperationInfos(new MBeanOperationInfo[]{
                new MBeanOperationInfo("consumeMemory",
                              "consumeMemory(): allocate memory",
                              new MBeanParameterInfo[]{
                        new MBeanParameterInfo("byteSize", "java.lang.Integer", "byte size of memory to allocate")
                              },
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("sleep",
                              "",
                              new MBeanParameterInfo[]{
                  new MBeanParameterInfo("ms", SIG_INT, "")
                              },
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("freeConsumedMemory",
                              "mark memory allocate by consumeMemory() operation for garbage collection",
                              null,
                                                       SIG_VOID,
                                                       MBeanOperationInfo.ACTION),
            });
        }

        // Declares the AgentNotification types; setProperty also sends PropertyChangeNotification
        // with type PROPERTY_CHANGED_NOTIFICATION.
        mBeanNotifications = new MBeanNotificationInfo[]{
            new MBeanNotificationInfo(
                AgentNotification.notificationTypes,
                AgentNotification.class.getName(),
                "Agent Notification"
            )
        };

        // Called last, after the attribute, operation and notification arrays have been filled.
        super.buildDynamicMBeanInfo();

    }

    public long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Returns false when no RMI socket factory exists. Any exception from addMapping is logged and
     * also reported as false.
     */
    public boolean addHostToIpMapping(String host, String ip) {
        try {
            if(ExtendedRmiConnectorServer.socketFactory == null)
                return false;
            return ExtendedRmiConnectorServer.socketFactory.addMapping(host,ip);
        }
        catch(Exception e) {
            logcat.error("SCR5560 trace - exception in addHostToIpMapping",e);
            return false;
        }
    }

    /**
     * Both removers return false when there is no RMI socket factory; otherwise they return the
     * factory's result.
     */
    public boolean removeHostToIpMapping(String host, String ip) {
        if(ExtendedRmiConnectorServer.socketFactory != null)
            return ExtendedRmiConnectorServer.socketFactory.removeMapping(host,ip);
        return false;
    }

    public boolean removeAllMappings(String host) {
        if(ExtendedRmiConnectorServer.socketFactory != null)
            return ExtendedRmiConnectorServer.socketFactory.removeAllMappings(host);
        return false;
    }

    protected String getMBeanName(){
        return "AgentDelegate";
    }

    protected String getMBeanDescription(){
        return "Cisco Service Control Base Agent Delegate MBean";
    }

    protected ForwarderMBeanServer getForwarderMBeanServer(){
        return forwarderMBeanServer;
    }

    /**
     * Properties set without the flag are persistent.
     */
    public Object setProperty(String propertyName, String propertyValue) {
        return setProperty(propertyName, propertyValue, true);
    }

    /**
     * The value always goes to the in-memory store, and a notification with a fresh sequence
     * number is always sent. For SM, persistence writes the value as platform-default bytes to
     * propertyDb, skipped when the database is missing. Other entity types rewrite the state file
     * through saveState, which writes only for SE and SOL. Returns what properties.setProperty
     * returns.
     */
    public Object setProperty(String propertyName, String propertyValue, boolean persistent) {
        Object o = properties.setProperty(propertyName, propertyValue, persistent);

        if(persistent) {
            if(entityType.equals("SM")) {
                if(propertyDb!=null)
                    propertyDb.setLocalProperty(propertyName,propertyValue.getBytes());
            } else
                saveState();
        }

    sendNotification(new PropertyChangeNotification(PROPERTY_CHANGED_NOTIFICATION, this, getNotificationSequence(), "Property "+propertyName+" set to "+propertyValue,
                    propertyName, propertyValue));

        return o;
    }

    public Object getProperty(String propertyName) {
        return getProperty(propertyName, null);
    }

    /**
     * Returns defaultValue while the name is unset; e.g. getProperty("x", "5") gives "5" until x
     * is set.
     */
    public Object getProperty(String propertyName, String defaultValue) {
        if(properties.getProperty(propertyName) != null) {
            return properties.getProperty(propertyName, defaultValue);
        }
        else{
            return defaultValue;
        }
    }

    public String[] getPropertyNames(String prefix) {
        return properties.getPropertyNames(prefix);
    }

    /**
     * Unlike setProperty, this sends no notification. It mirrors the prefix removal into the SM
     * database, or rewrites the state file for other types.
     */
    public void clearProperties(String prefix) {
        properties.clearProperties(prefix);

        if(entityType.equals("SM")) {
            if(propertyDb!=null)
                propertyDb.clearLocalProperties(prefix);
        } else
            saveState();
    }

    public NameValuePair[] getProperties(String prefix) {
        return properties.getProperties(prefix);
    }

    /**
     * An empty prefix asks for all stored names. Values are decoded with the platform default
     * charset and stored as persistent. A name already present keeps its current value and only a
     * warning is logged.
     */
    private void loadPropertiesFromDb() {
        if(propertyDb!=null) {
            String [] names = propertyDb.getLocalPropertyNames("");

            for(int i=0;i<names.length;i++) {
                if(getProperty(names[i])==null) {
                    byte [] value = propertyDb.getLocalProperty(names[i]);
                    properties.setProperty(names[i],new String(value), true);
                } else
                    logcat.warn("property "+names[i]+" was set before loading properties from the DB");
            }
        }
    }

    /**
     * The hidden operations only delegate to the context-checking MBean server and return its
     * results.
     */
    protected boolean addBypassOperationHidden(BypassOperationDescriptor desc){
        return contextCheckerMBeanServer.addBypassOperation(desc);
    }


    protected boolean addUserContextHidden(Object ctx,
        com.lorsaza.management.framework.authorization.SecurityManager sm){
        return contextCheckerMBeanServer.addUserContext(ctx, sm);
    }

    protected boolean removeUserContextHidden(Object ctx){
        return contextCheckerMBeanServer.removeUserContext(ctx);
    }

    protected Hashtable getBypassOperationsHidden(){
        return contextCheckerMBeanServer.getBypassOperations();
    }

    /**
     * The same thread text is printed and returned, so the dumpThreadsInfo operation both prints
     * to System.out and hands the text to the caller.
     */
    protected String dumpThreads(PrintWriter out){
        String result = ActiveThreadsInformation.getThreadsInformation();

        out.println(" --- All Active Threads ---");
        out.println(result);

        return result;
    }

    /**
     * Copies only the process's standard output, in 1024-char chunks, then waits for the exit code
     * and prints it; standard error is not copied. Any exception, such as a missing command, is
     * logged, and the output keeps whatever was written before it.
     */
    protected void dumpUnixCommandOutput(PrintWriter out, String cmd){
        try
        {
            Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(process.getInputStream());
            final int RECORD_SIZE = 1024;
            char [] buf = new char[RECORD_SIZE];
            int readChars;

            while((readChars = is.read(buf)) != -1) {
                out.write(buf, 0, readChars);
            }

            int retval = process.waitFor();

            out.println("Exit value is "+retval);
        }
        catch (Exception except)
        {
            logcat.error("could not dump " + cmd, except);
        }
    }

    /**
     * Returns the most recently constructed delegate, or null before any construction.
     */
    static AgentDelegate getAgentDelagate() {
        return agentDelegate;
    }

    /**
     * Reads the state file with its id and version 1; any failure is only logged, so construction
     * continues with an empty property store.
     */
    public void loadState() {
        try{
            loadState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID, INTERNAL_STATE_FILE_VER, 1);
        } catch(Exception e){
            logcat.error("Failed to read internal state from " + INTERNAL_STATE_FILENAME, e);
        }
    }

    /**
     * Only SE and SOL entities load properties from the stream; others ignore it. The returned
     * object is always null.
     */
    protected Object loadState(InputStream in, int internalStateVer) throws IOException {
        if((entityType.startsWith("SE")) || (entityType.startsWith("SOL")))
           properties.load(in);

        return null;
    }

    /**
     * Any failure while writing the state file is logged and swallowed, so the in-memory values
     * stay set.
     */
    public void saveState() {
        try{
            saveState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID, INTERNAL_STATE_FILE_VER);
        } catch(Exception e){
            logcat.error(e,e);
        }
    }

    /**
     * Writes the whole property store for SE and SOL only; for other entity types the state stream
     * receives nothing from here.
     */
    public void saveState(OutputStream out) throws IOException {
           if((entityType.startsWith("SE")) || (entityType.startsWith("SOL")))
             properties.store(out, "Agent Delegate Properties");
    }

    /**
     * These echo operations do no work of their own, so a call through the server measures only
     * the round trip; timeLoopOverMBeanServer uses returnArg for that.
     */
    public void  nop(String in){}

    public String returnArg(String in)
    {
        return in;
    }

    public Object returnObjectArg(Object in)
    {
        return in;
    }

    public byte[] returnArgByteArray(byte[] in)
    {
        return in;
    }

    public int[] returnArgIntArray(int[] in)
    {
        return in;
    }

    /**
     * Invokes returnArg on this MBean through the server numberOfLoops times and returns the
     * elapsed milliseconds. It prints progress at i = 0, 1000, 2000 and so on, and zero loops
     * return about 0.
     */
    public long timeLoopOverMBeanServer(int numberOfLoops) throws Exception
    {
        String in = "Management Software Benchmark";
        String[] sig = new String[] {"java.lang.String"};
        Object[] args = new Object[]{in};
        String method = "returnArg";
        MBeanServer mbs = getMBeanServer();
        String s;
        long start = System.currentTimeMillis();
        for (int i=0; i<numberOfLoops; i++)
        {
            s = (String)mbs.invoke(MBeanNames.AGENT_DELEGATE,method,args,sig);
            if (i%1000 == 0) System.out.println(i+" "+s);
        }
        long end = System.currentTimeMillis();
        return end-start;
    }

    /**
     * Synchronized and static, so concurrent senders across instances never get the same number.
     */
    protected static synchronized long getNotificationSequence(){
        return ++notificationSeq;
    }

    /**
     * Creates the support MBean by class name under Framework:name=Support. A second call fails
     * with InstanceAlreadyExistsException, which CliLoadSupportMBean reports as already loaded.
     */
    public void loadSupportMBean()
    throws MalformedObjectNameException, ReflectionException, InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException{
        getMBeanServer().createMBean("com.lorsaza.management.framework.utilities.support.SupportMBean",
            new ObjectName("Framework:name=Support"));
    }

    // Operational State methods.
    public int monitor(int wantedState)
    {
        // monitor, makeActive and makeStandby throw UnsupportedOperationException for every entity
        // type except SM; the other state methods below have no such check.
        if(!entityType.equals("SM")) throw new UnsupportedOperationException();
        return(operationalStateMng.monitor(wantedState));
    }

    public int makeActive() {       
        if(!entityType.equals("SM")) throw new UnsupportedOperationException();
        return(operationalStateMng.makeActive());
    }

    public int makeStandby() {       
        if(!entityType.equals("SM")) throw new UnsupportedOperationException();
        return(operationalStateMng.makeStandby());
    }

    public int getOperationalState()
    {
        return(operationalStateMng.getState());
    }

    public String[] getOperationalStateAsStrings(boolean detail)
    {
        return(operationalStateMng.getStateAsStrings(detail));
    }

    public void fatal(String message)
    {
        operationalStateMng.fatal(message);
    }

    public void debugFailure(String message)
    {
        // Raises a failure with the message prefixed by "Debug Failure : ".
        operationalStateMng.failure("Debug Failure : " + message);
    }

    /**
     * Creates the manager unless applyConfiguration already did, then listens to
     * MBeanServerDelegate notifications, which handleNotification turns into agent registration
     * and removal. For SM it then runs the reboot-count check.
     */
    private void initOperationalStateManager() {    
        MBeanServer server = getMBeanServer();
        if(operationalStateMng==null) {
            operationalStateMng = new OperationalStateManager(server,isStandAlone);
        }
            try {
                server.addNotificationListener(new ObjectName("JMImplementation:type=MBeanServerDelegate"),this,null,null);
            } catch (Exception e) {
                logcat.error("could not register to MBeanServerDelegate notifications",e);
            }

        if(entityType.equals("SM")) {

            try {
                TimeStampLogUtils tmu=new TimeStampLogUtils(FileManagerMBean.getRoot()+File.separator + REBOOT_LOG_FILE_NAME);

                // Both values are read from agent properties with string defaults; a non-numeric
                // value throws NumberFormatException, which the IOException catch below does not
                // handle.
                long rebootTimeFrameInMillis = Long.parseLong((String)getProperty(REBOOT_TIMEFRAME_PROPERTY,REBOOT_FAILURE_TIMEFRAME));

            int numOfPreviousReboots = tmu.getNumberOfLastTimeStamps(rebootTimeFrameInMillis);
            int numOfRebootsThreshold = Integer.parseInt((String)getProperty(REBOOT_THRESHOLD_PROPERTY,REBOOT_FAILURE_NUM_THRESHOLD));

            // The current start is counted as well: with the default threshold 3 and two stamps
            // inside the window, 2 + 1 >= 3 raises a failure. The message gives the window in
            // minutes, so 1800000 ms shows as 30.
            if (numOfPreviousReboots+1 >= numOfRebootsThreshold){ // We need to take into account the current reboot
              operationalStateMng.failure("the system performed " + (numOfPreviousReboots+1) + " in the last " + rebootTimeFrameInMillis/NUM_OF_MILI_IN_MINUTE + " minutes");
            }else{
                logcat.info("reboot-log: the system performed " + (numOfPreviousReboots+1) + " in the last " + rebootTimeFrameInMillis/NUM_OF_MILI_IN_MINUTE + " minutes");
            }

                // Existence is sampled before pruning. Only an existing log gets a new stamp, so
                // the very first load writes none.
                boolean fileExists=tmu.exists();

                tmu.removeTimeStamps(rebootTimeFrameInMillis);

                if(fileExists){ // if the file does not exist, this is the first agent load, so we must not write to the file
                    tmu.writeTimeStamp();
                }
        }
        catch (IOException e)
        {
                logcat.error(e,e);
    }
    }
    }

    /**
     * Registers the agents of every MBean present when this runs, this one included; later
     * arrivals come through handleNotification.
     */
    private void loadOperationalStateAgents(MBeanServer server)
    {
        Set allMBeans = server.queryNames(null,null);
        logcat.debug("Scanning all MBeans");
        Iterator i = allMBeans.iterator();
        while(i.hasNext()) {
            ObjectName name = (ObjectName)i.next();
            logcat.debug("Scanning MBean '"+ name + "'.");
            operationalStateMng.addMBeanAgents(name);
        }
    }

    /**
     * A null name is ignored.
     */
    public void registerOperationalStateAgents(ObjectName name) {
        if (name!=null) {
            operationalStateMng.addMBeanAgents(name);
            logcat.debug("added MBean agents of: " + name);
        }
    }

    public void unRegisterOperationalStateAgents(ObjectName name) {
        if (name!=null) {
            operationalStateMng.removeMBeanAgents(name);
            logcat.debug("removed MBean agents of: " + name);
        }
    }

    /**
     * Server registration and unregistration add or remove that MBean's agents, and any error is
     * only logged. An agent.Startup notification may start the init-to-standby countdown.
     */
    public void handleNotification(Notification notif, Object handback) {    
        if (notif instanceof MBeanServerNotification) {
            logcat.debug("received MBeanServerNotification: "+notif);
            MBeanServerNotification notification=(MBeanServerNotification)notif;
            if (notification.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)) {
                try {
                        ObjectName name=notification.getMBeanName();
                    operationalStateMng.addMBeanAgents(name);
                    logcat.debug("added MBean agents of: " + name);
                        
                } catch (Throwable t) {
                    logcat.error(t,t);
                }
            } else if (notification.getType().equals(MBeanServerNotification.UNREGISTRATION_NOTIFICATION)) {
                try {
                    ObjectName name=notification.getMBeanName();
                    operationalStateMng.removeMBeanAgents(name);
                    logcat.debug("removed MBean agents of: " + name);
                } catch (Throwable t) {
                    logcat.error(t,t);
                }
            }
        } else if (notif instanceof AgentNotification) {
             AgentNotification  agentNotification=(AgentNotification)notif;
             if (agentNotification.getType().equals("agent.Startup")) {
                // In standalone mode makeActive is called and, unlike the cluster case, the method
                // does not return here; the countdown below may still start, but its task acts
                // only if the state is still 0. In cluster mode a state other than 0 ends the
                // handling.
                if (isStandAlone) {
                    operationalStateMng.makeActive();
                } else if (operationalStateMng.getState() != 0) { // not in initialization
                    return;
                }
                
                if (!moveFromInitToStbyEnable) {
                    logcat.info("State is initialization, dynamic standby transition is disabled");
                    return;
                }
                
                logcat.info("State is initialization, running CountdownTimer for "+moveFromInitToStbyTimeOut+" minutes before moving to Standby");
                Runnable dorun = new Runnable() {
                    public void run(){
                        if(operationalStateMng.getState()==0) // still in initialization
                        {
                            logcat.info(moveFromInitToStbyTimeOut+" minutes passed, moving to standby");
                            operationalStateMng.makeStandby();
                        }
                    }
                };
                // The countdown is timeout minutes times 60000 ms, so the default 3 waits 180000
                // ms. The reference is kept so stopMBean can stop it.
                failureTimer = new CountdownTimer(moveFromInitToStbyTimeOut * NUM_OF_MILI_IN_MINUTE, dorun,"initToStandbyCountThread");
            }
        }  
    }
  
    /**
     * Loads the agents of the MBeans already registered before the superclass runs. It then feeds
     * this MBean's own notifications, through AgentStartedNotificationFilter, to
     * handleNotification. The memory samplers are created last and read the freeMemory and
     * totalMemory attributes.
     */
    public void postAllRegister() {
        MBeanServer server = getMBeanServer();
        loadOperationalStateAgents(server);
        try {
            server.addNotificationListener(MBeanNames.AGENT_DELEGATE,this,new AgentStartedNotificationFilter(),null);
        } catch (Exception e) {
                logcat.error(e,e);
        }
        super.postAllRegister();

        statsVarFreeMemory = new StatsVarMBeanAttribute("agentDelegate.FreeMemory",
            getMBeanServer(),
            getObjectName(),
            "freeMemory");

        statsVarTotalMemory = new StatsVarMBeanAttribute("agentDelegate.TotalMemory",
            getMBeanServer(),
            getObjectName(),
            "totalMemory");
    }

    // CLI methods

    public class CliShowProperty implements CliCommand {

        public String toString(){
            return super.toString();
        }

        /**
         * For "show management-agent property foo" the tokens are show, management-agent,
         * property, foo, so index 3 is the property name.
         */
        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            String name = tokens[3];
            Object value = getProperty(name);

            if (value == null) {
                writer.writeln("Property '" + name + "' is not set.");
            } else {
                writer.writeln("Property '" + name + "' has value '" + value.toString() + "'.");
            }
        }
    }

    public class CliShowAllProperties implements CliCommand {
        public String toString(){
            return super.toString();
        }

        /**
         * An empty prefix lists every property in the store.
         */
        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            NameValuePair [] list = getProperties("");

            for(int index = 0; index < list.length; index++){

                writer.writeln("Property '" + list[index].getName() + "' has value '" + list[index].getValue().toString() + "'.");
            }
        }
    }

    public class CliNoProperty implements CliCommand {
        public String toString(){
            return super.toString();
        }

        /**
         * tokens[3] is the name, as in "no management-agent property foo". Unlike setProperty, no
         * change notification is sent.
         */
        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            String name = tokens[3];
            properties.remove(name);

            if(entityType.equals("SM")) {
                if(propertyDb!=null)
                    propertyDb.clearLocalProperty(name);
            } else
                saveState();
        }
    }

    public class CliNoAllProperties implements CliCommand {
        public String toString(){
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // Removes every property through clearProperties with an empty prefix, including its
            // database or state-file update.
            clearProperties("");
        }
    }

    public class CliLoggerGetSupportFile implements CliCommand{
        public String toString(){
            return super.toString();
        }

        /**
         * For "logger get support-file name", tokens[3] is the file name, normalized by the
         * session before use.
         */
        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){
            String fileName=tokens[3];
            fileName = sessionInfo.normalizeFileName(fileName);

            writer.writeln( "Creating support file '" + fileName +"'...");

            int privilegeLevel = sessionInfo.getLevel();

            // do have a permission to create a local file?
            if(!fileName.startsWith("ftp://") && (privilegeLevel < 15)) {
               writer.writeError("You don't have permission to extract support file locally - use ftp instead");
               return;
            }

            // check if we have enough storage on the file system
            if(fileName.startsWith(System.getProperty("file.separator"))){

                writer.write("checking free disk space ... ");

                SEUtilities.initSEUtilities((ProxyHandler)getMBeanServer());
                long freeSpace = 0;

                try{
                    freeSpace = SEUtilities.getFreeDiskSpace();
                } catch(Throwable t) {
                    logcat.error(" could not get free diskspace", t);
                    writer.writeError(Exceptions.getWrappedThrowable(t).getMessage());
                    return;
                }

                if(freeSpace < SUPPORT_FILE_AVAILABLE_DISK_SPACE_THRESHOLD){
                   writer.writeError(freeSpace + " < " + SUPPORT_FILE_AVAILABLE_DISK_SPACE_THRESHOLD + "\nyou can still extract the support-file using FTP");
                   return;
                }else{
                   writer.writeln("OK [" + freeSpace + ']');
                }

            }

            try{
                // The CLI always builds a verbose zipped file and passes its writer for progress
                // dots.
                buildInformationFileAbsolute(fileName, true, true, writer, sessionInfo.getUserName());
            }
            catch (FileNotFoundException e){
                writer.writeError("Could not open " + fileName + ", file not found");
                return;
            }
            catch (FTPException e){
                writer.writeError("Could not open " + fileName + ", ftp error " + e.getMessage());
                return;
            }
            catch (SocketTimeoutException e){
                writer.writeError("Socket error - cannot reach host, " + e.getMessage());
                return;
            }
            catch (IOException e){
                writer.writeError("IO error, " + e.getMessage());
                return;
            } finally {
                userName="";
            }
        }
    }

    public class CliUnzip implements CliCommand{
        public String toString(){
            return super.toString();
        }

        /**
         * For "unzip name", tokens[1] is the archive name. Each entry is extracted only when it
         * passes both the 8.3 name check and the relative-path check; rejected entries are counted
         * and reported at the end.
         */
        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer){

            String zippedFileName = tokens[1];
            zippedFileName = sessionInfo.normalizeFileName(zippedFileName);

            writer.writeln( "Unzipping '" + zippedFileName +"'...");

            ZipFile zipFile = null;

            try
            {
                zipFile = new ZipFile(zippedFileName);
                int numEntries = zipFile.size();

                writer.writeln("Zip file has " + numEntries + " entries:");

                // Loop through all the files.
                Enumeration entries = zipFile.entries();
                byte[] data = new byte[BUF_SIZE];
                int numFilesUnzipped = 0;
                int numFilesProblems = 0;
                File target;
                File parent;
                String fileName;
                ZipEntry entry;
                String entryName;
                FileOutputStream outFile;
                InputStream fileData;

                while(entries.hasMoreElements()){
                    entry = (ZipEntry) entries.nextElement();
                    entryName = entry.getName();

                    writer.write("  " + entryName + ", ");

                    // Directory entries are only reported; directories are created through mkdirs
                    // on the parent of each extracted file.
                    if(entry.isDirectory()){
                        writer.writeln(" directory");
                    } else {
                        if (! FileUtilities.checkTffsFileNameFull(entryName)) {
                            writer.writeln("*** Cannot extract, file path not made of 8.3 components");
                            numFilesProblems++;
                        } else if (! isRelativeZipEntryName(entryName)) {
                            writer.writeln("*** Cannot extract, file path leads outside the current directory");
                            numFilesProblems++;
                        } else {
                        fileName = sessionInfo.normalizeFileName(entryName);
                        target = new File(fileName);
                        parent = target.getParentFile();

                        if (parent != null) {
                            logcat.debug("About to create directory " + parent.getPath());
                            parent.mkdirs();
                        }

                        logcat.debug("About to create file " + fileName);

                        // Read the next entry from the zip file
                        // and write it out to a new file.
                        outFile = new FileOutputStream(fileName);
                        fileData = zipFile.getInputStream(entry);

                        int totalNumRead = 0;
                        for(int numRead = fileData.read(data); numRead != -1; numRead = fileData.read(data)){
                            logcat.debug("numRead " + numRead);
                            outFile.write(data,0,numRead);
                            totalNumRead += numRead;
                        }

                        fileData.close();
                        outFile.close();

                        writer.writeln(totalNumRead + " bytes extracted");

                        numFilesUnzipped++;

                        }
                    }
                }

                writer.writeln("Finished, Extracted " + numFilesUnzipped + " files.");
                if (numFilesProblems > 0) writer.writeln("\nNOTE: "+numFilesProblems+" files not extracted !");

            }
            catch(ZipException e)
            {
                writer.writeError("Zip format error, " + e);
            }
            catch(IOException e)
            {
                writer.writeError("IO error, " + e);
            }
            finally
            {
                if(zipFile != null)
                {
                    try
                    {
                        zipFile.close();
                    }
                    catch(IOException e)
                    {
                        writer.writeError("IO error, " + e);
                    }
                }
            }
        }
    }

    /**
     * Backslashes become slashes before the checks. "a\\..\\b" becomes "a/../b" and is rejected
     * for its ".." part; "/x", "C:x" and "a/.." are rejected too, while "dir/file.txt" passes.
     */
    private static boolean isRelativeZipEntryName(String entryName) {
        String name = entryName.replace('\\', '/');
        if (name.startsWith("/") || name.indexOf(':') >= 0) {
            return false;
        }
        String[] parts = name.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("..")) {
                return false;
            }
        }
        return true;
    }

    public class CliLoadSupportMBean implements CliCommand {
        public String toString(){
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try{
                loadSupportMBean();
            } catch(InstanceAlreadyExistsException e){
                writer.writeError("support MBean already loaded");
            } catch(Throwable t){
                logcat.error("load support MBean failed: " + t.getMessage(), t);
                writer.writeError("failed to load the Support MBean");
            }
        }
    }

    /**
     * Each CliCommandInfo pairs a token pattern with a handler. The property-setting command calls
     * the setProperty operation through CliInvokeCommand, passing tokens 2 and 3:
     * "management-agent property foo bar" passes foo and bar.
     */
    public CliCommandInfo[] getCliCommands(){
        return
            new CliCommandInfo [] {
                new CliCommandInfo(new String[] {
                    "Command=logger",
                    "Command=get",
                    "Command=support-file,Help=Create support file for Cisco Service Control tech support",
                    "Type=string,Help=Support file name to create"},
                    10,
                    0,
                    new CliLoggerGetSupportFile()),
                new CliCommandInfo(new String[] {
                    "Command=unzip",
                    "Type=string,Help=zip file name to extract",},
                    10,
                    0,
                    new CliUnzip()),
                new CliCommandInfo(new String[] {
                    "Command=show",
                    "Command=management-agent,Help=show management-agent stuff",
                    "Command=property,Help=Show the value of a property",
                    "Type=string,Help=Property name",},
                    15,
                    0,
                    new CliShowProperty()),
                new CliCommandInfo(new String[] {
                    "Command=show",
                    "Command=management-agent",
                    "Command=all-properties,Help=Show the value of all properties",},
                    15,
                    0,
                    new CliShowAllProperties()),
                new CliCommandInfo(new String[] {
                    "Command=management-agent",
                    "Command=property,Help=Set a management agent property",
                    "Type=string,Help=Property name",
                    "Type=string,Help=Property value",},
                    15,
                    1,
                    new CliInvokeCommand(
                        getObjectName(),
                        "",
                        new int [] {2,3},
                        "setProperty")),
                new CliCommandInfo(new String[] {
                    "Command=no",
                    "Command=management-agent",
                    "Command=property,Help=Remove a management agent property",
                    "Type=string,Help=Property name",},
                    15,
                    1,
                    new CliNoProperty()),
                new CliCommandInfo(new String[] {
                    "Command=no",
                    "Command=management-agent",
                    "Command=all-properties,Help=Remove all management agent properties",},
                    15,
                    1,
                    new CliNoAllProperties()),
                new CliCommandInfo(new String[]{
                    "Command=debug",
                    "Command=management-agent",
                    "Command=load",
                    "Command=support-mbean,Help=Loads the Support MBean"},
                15,
                0,
                new CliLoadSupportMBean()),
        };
    }

    /**
     * Only table 1 with no domain produces output, one line per property in the same form the CLI
     * set command takes, e.g. management-agent property "foo" "bar".
     */
    public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String[] interfaceIds, String domainName) {
        if(tableId == 1 &&
            domainName == null) {
            NameValuePair [] list = getProperties("");

            if(list != null && list.length > 0) {
                for(int index = 0; index < list.length; index++) {
                    writer.writeln("management-agent property \"" + list[index].getName() + "\" \"" + list[index].getValue().toString() + '"');
                }
            }
        }
    }

    public void resetConfiguration(CliFeedbackWriter writer) {
    }

	/**
	 * A relative name resolves against the JVM working directory, not the agent root.
	 */
	public boolean fileExists(String filename) {
		File f = new File(filename);
	    return f.exists();
	}

    /**
     * Gets all configuration
     */
    public void getConfiguration(CompleteConfiguration cfg){
        // Timeouts are written in seconds, e.g. a monitor timeout of 120000 ms becomes 120. Before
        // a manager exists the three timeouts are reported as 120. Non-persistent properties
        // follow in the hidden section as property.<name>, the form applyConfiguration reads back.
        logcat.debug("Retreiving configuration.");
        cfg.addSection(HIGH_AVAILABILITY_SECTION);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION,TOPOLOGY, topology);
        if(operationalStateMng != null) {
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MONITOR_TIMEOUT, OperationalStateManager.getMonitorTimeout()/MILLI_PER_SEC);
                        cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_ACTIVE_TIMEOUT, OperationalStateManager.getMakeActiveTimeout()/MILLI_PER_SEC);
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_STANDBY_TIMEOUT, OperationalStateManager.getMakeStandbyTimeout()/MILLI_PER_SEC);
        } else{
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MONITOR_TIMEOUT, 120L);
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_ACTIVE_TIMEOUT, 120L);
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_STANDBY_TIMEOUT, 120L);
        }
        
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP, smSceSyncStopTimeLimitOnStartup/MILLI_PER_SEC);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_TIMEOUT, moveFromInitToStbyTimeOut);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_ENABLE, moveFromInitToStbyEnable);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, CLEAR_DOMAIN_ASSOCIATIONS, clearDomainAssociations);

        cfg.addSection(AGENT_HIDDEN_SECTION);

        String [] propNames = properties.getNonPersistentPropertiesNames();
        for(int i=0;i<propNames.length;i++) {
            String propValue = properties.getProperty(propNames[i]);
            cfg.setProperty(AGENT_HIDDEN_SECTION,PROPERTY_PREFIX+propNames[i],propValue);
        }
    }
    /**
     * The same keys as getConfiguration, except that the hidden section gets a single "property."
     * key with an empty value instead of one key per property.
     */
    public void getConfigurationKeys(CompleteConfiguration cfg) {
        cfg.addSection(HIGH_AVAILABILITY_SECTION);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION,TOPOLOGY, topology);
        cfg.addSection(AGENT_HIDDEN_SECTION);
        cfg.setProperty(AGENT_HIDDEN_SECTION,PROPERTY_PREFIX,"");

        if(operationalStateMng!=null) {
            cfg.setProperty(HIGH_AVAILABILITY_SECTION,MONITOR_TIMEOUT,OperationalStateManager.getMonitorTimeout()/MILLI_PER_SEC);
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_ACTIVE_TIMEOUT, OperationalStateManager.getMakeActiveTimeout()/MILLI_PER_SEC);
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_STANDBY_TIMEOUT, OperationalStateManager.getMakeStandbyTimeout()/MILLI_PER_SEC);
        } else {
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MONITOR_TIMEOUT, 120L);
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_ACTIVE_TIMEOUT, 120L);
            cfg.setProperty(HIGH_AVAILABILITY_SECTION, MAKE_STANDBY_TIMEOUT, 120L);
        }
                
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP, smSceSyncStopTimeLimitOnStartup/MILLI_PER_SEC);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_TIMEOUT, moveFromInitToStbyTimeOut);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_ENABLE, moveFromInitToStbyEnable);
        cfg.setProperty(HIGH_AVAILABILITY_SECTION, CLEAR_DOMAIN_ASSOCIATIONS, clearDomainAssociations);
    }

    /**
     * Each check that returns anything but the success marker adds its message and sets FAILURE.
     * All checks run, so every error is reported together. Missing keys fall back to the running
     * or default values, e.g. an absent monitor timeout is checked as the current one in seconds.
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot){
        ValidationResult result = new ValidationResult();
        logcat.debug("Validating configuration");

        String error = ConfigurationUtil.validate(HIGH_AVAILABILITY_SECTION, TOPOLOGY,cfg.getProperty(HIGH_AVAILABILITY_SECTION, TOPOLOGY),TOPOLOGY_RANGE);

        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }

        String monitorTimeout = "120";
        String makeActiveTimeout = "120";
        String makeStandbyTimeout = "120";

        if(operationalStateMng != null) {
            monitorTimeout = OperationalStateManager.getMonitorTimeout()/MILLI_PER_SEC + "";
            makeActiveTimeout = OperationalStateManager.getMakeActiveTimeout()/MILLI_PER_SEC + "";
            makeStandbyTimeout = OperationalStateManager.getMakeStandbyTimeout()/MILLI_PER_SEC + "";
        }

        // The three HA timeouts must lie between 5 and 3600 seconds; the init-to-standby timeout
        // and the sync stop limit need only parse as integers.
        error = ConfigurationUtil.validateIntegerRange(HIGH_AVAILABILITY_SECTION, MONITOR_TIMEOUT, cfg.getProperty(HIGH_AVAILABILITY_SECTION, MONITOR_TIMEOUT, monitorTimeout), 5, 3600);
        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }
        error = ConfigurationUtil.validateIntegerRange(HIGH_AVAILABILITY_SECTION, MAKE_ACTIVE_TIMEOUT, cfg.getProperty(HIGH_AVAILABILITY_SECTION, MAKE_ACTIVE_TIMEOUT, makeActiveTimeout), 5, 3600);
        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }
        error = ConfigurationUtil.validateIntegerRange(HIGH_AVAILABILITY_SECTION, MAKE_STANDBY_TIMEOUT, cfg.getProperty(HIGH_AVAILABILITY_SECTION, MAKE_STANDBY_TIMEOUT, makeStandbyTimeout), 5, 3600);
        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }
        error = ConfigurationUtil.validateInteger(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_TIMEOUT, cfg.getProperty(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_TIMEOUT,String.valueOf(DEFAULT_MOVE_FROM_INIT_TO_STBY_TIMEOUT)));
        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }
        error = ConfigurationUtil.validateBoolean(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_ENABLE, cfg.getProperty(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_ENABLE,String.valueOf(DEFAULT_MOVE_FROM_INIT_TO_STBY_ENABLE)));
        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }
        error = ConfigurationUtil.validateInteger(HIGH_AVAILABILITY_SECTION, SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP, cfg.getProperty(HIGH_AVAILABILITY_SECTION, SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP,String.valueOf(DEFAULT_SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP/MILLI_PER_SEC)));
        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }
        error = ConfigurationUtil.validateBoolean(HIGH_AVAILABILITY_SECTION, CLEAR_DOMAIN_ASSOCIATIONS, cfg.getProperty(HIGH_AVAILABILITY_SECTION, CLEAR_DOMAIN_ASSOCIATIONS,String.valueOf(clearDomainAssociations)));
        if (!error.equals("sucess")) {
            result.addError(error);
            result.setResult("FAILURE");
        }
        
        // For SM at boot only, an IPv6 prefix problem is added as a warning, which leaves the
        // result successful.
        if(entityType.equals("SM") && isBoot) {
            error = SmmConfig.validateIPv6Prefix(cfg);
            if(error!=null && error.length()>0)
                result.addWarning(error);
        }
        
        return result;
    }

    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot){
        logcat.info("Applying configuration");

        // Any topology other than "cluster", including a missing key that defaults to standalone,
        // makes the agent standalone.
        topology = cfg.getStringParam(HIGH_AVAILABILITY_SECTION,TOPOLOGY,DEFAULT_TOPOLOGY);
        if(topology.equals(TOPOLOGY_CLUSTER))
          isStandAlone=false;
        else
            isStandAlone=true;
        isStandAloneServer=isStandAlone;

        if(operationalStateMng==null) {
            operationalStateMng = new OperationalStateManager(getMBeanServer(),isStandAlone);
                    }
                    // Runs on a manager created here or earlier, so a changed topology also
                    // reaches a manager that already exists.
                    operationalStateMng.setStandAlone(isStandAlone);
        // Configured seconds become milliseconds, e.g. 120 gives 120000, and missing keys give 120
        // seconds.
        operationalStateMng.setMonitorTimeout(MILLI_PER_SEC * cfg.getLongParam(HIGH_AVAILABILITY_SECTION,MONITOR_TIMEOUT,120L));
        operationalStateMng.setMakeActiveTimeout(MILLI_PER_SEC * cfg.getLongParam(HIGH_AVAILABILITY_SECTION,MAKE_ACTIVE_TIMEOUT,120L));
        operationalStateMng.setMakeStandbyTimeout(MILLI_PER_SEC * cfg.getLongParam(HIGH_AVAILABILITY_SECTION,MAKE_STANDBY_TIMEOUT,120L));
        
        moveFromInitToStbyTimeOut = cfg.getIntParam(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_TIMEOUT, DEFAULT_MOVE_FROM_INIT_TO_STBY_TIMEOUT);
        moveFromInitToStbyEnable = cfg.getBooleanParam(HIGH_AVAILABILITY_SECTION, MOVE_FROM_INIT_TO_STBY_ENABLE, DEFAULT_MOVE_FROM_INIT_TO_STBY_ENABLE);
        // The default sync stop limit is 300 seconds, stored as 300000 ms.
        smSceSyncStopTimeLimitOnStartup = (MILLI_PER_SEC * cfg.getLongParam(HIGH_AVAILABILITY_SECTION,SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP,DEFAULT_SM_SCE_SYNC_STOP_TIME_LIMIT_ON_STARTUP/MILLI_PER_SEC));
        clearDomainAssociations = cfg.getBooleanParam(HIGH_AVAILABILITY_SECTION, CLEAR_DOMAIN_ASSOCIATIONS, DEFAULT_CLEAR_DOMAIN_ASSOCIATIONS);

        CompleteConfFile.Section section = cfg.getSection1(AGENT_HIDDEN_SECTION);

        if(section != null) {
            // Each "property.<name>" entry is set without persistence, e.g. "property.foo" becomes
            // foo. Every set sends a change notification and none touches the database or state
            // file.
            CompleteConfFile.Property [] p = cfg.getProperties(section, SMCompleteConf.getPropertiesFilter());
            for(int i=0;i<p.length;i++) {
                setProperty(p[i].getName().substring(PROPERTY_PREFIX.length()),p[i].getValue(),false);
            }

            // Non-persistent properties missing from the section are dropped, so the section
            // replaces the whole non-persistent set; the ones just set are present and stay.
            // Without the section nothing is cleared.
            String [] np = properties.getNonPersistentPropertiesNames();

            for(int i=0;np!=null && i<np.length;i++) {
                String npName = PROPERTY_PREFIX+np[i];

                if(section.getProperty(npName) == null){
                    properties.clearProperty(np[i]);
                }
            }
        }
    }

    /**
     * System.gc is only a request to the JVM, so the free memory returned reflects whatever
     * collection actually ran.
     */
    public long runGcAndReturnFreeMem()   {
        System.gc();
        return Runtime.getRuntime().freeMemory();
    }
    
    public ValidationResult loadConfiguration(String fileName, boolean ignore)
    {
      ValidationResult result;
      // Synchronized on this delegate, so concurrent loads through it run one at a time.
      synchronized(this) {
        result = configurationManager.loadConfiguration(fileName, ignore);
      }
      return result;
    }
    public final MBeanConfigurationManager getConfigManager(){
        return(configurationManager);
    }

    public CompleteConfFile getRunningConfiguration()    {
        // Casts the manager's current configuration to CompleteConfFile.
        return (CompleteConfFile)(MBeanConfigurationManager.getConfiguration());
    }

    public CompleteConfFile readConfigurationFromFile()throws Exception{
        return readConfigurationFromFile(null);
    }

    public CompleteConfFile readConfigurationFromFile(String filename)throws Exception{
        CompleteConfFile confFile = new CompleteConfFile();
        // A null name falls back to the agent's configuration-file system property and then to
        // p3sm.cfg. The name is always placed under the root's config directory, so an absolute
        // name is still prefixed.
        String fileName =  (filename!=null) ? filename : System.getProperty("com.lorsaza.agent.cfg.file", "p3sm.cfg");
        String root = FileManagerMBean.getRoot() + "config" + System.getProperty("file.separator");
        confFile.readConfFile(root + fileName);
        return confFile;
    }

    public void writeConfigurationToFile(CompleteConfFile confFile) throws Exception{
        writeConfigurationToFile(confFile,null);
    }

    public void writeConfigurationToFile(CompleteConfFile confFile, String filename) throws Exception{
        // A null configuration is ignored; otherwise the file is written under the config
        // directory, with the same default name as readConfigurationFromFile.
        if(confFile == null) return;
        String fileName =  (filename!=null) ? filename : System.getProperty("com.lorsaza.agent.cfg.file", "p3sm.cfg");
        String root = FileManagerMBean.getRoot() + "config" + System.getProperty("file.separator");
        confFile.writeConfFile(root + fileName);
    }   
    
}
