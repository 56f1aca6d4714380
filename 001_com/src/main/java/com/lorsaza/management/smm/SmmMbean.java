package com.lorsaza.management.smm;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.StatsVarAttribute;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainEvent;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class SmmMbean extends ExtendedMBean implements FlushToDefaultsSupport,
        ConfigurationParticipant, OperationalStateParticipant, DomainManagerEventListener,
        SupportInformationAppendixFilesProvider, SubscriberManagementInterface {

    private static final String USERLOG_NAME = "SmmMbean";

    /**
     * Returns the fixed log name, not per-instance state.
     */
    public String toString() {
        return USERLOG_NAME;
    }

    public SubscriberManagementInterface getImplementorReference() {
        return this;
    }

    public SmmMbean getThis() {
         return this;
    }
    
    private HashSet<Long> ipv6Cache = new HashSet<Long> ();

    protected DataRepository subscriberDb;
    protected SmmDomainHandler.SEHandler seHandler;
    protected DatabaseOperationalStateAgent dbOperationalStateAgent = new
            DatabaseOperationalStateAgent();
    private LegOperationalStateAgent legOperationalStateAgent = new
            LegOperationalStateAgent();
    private SmmTasksOperationalStateAgent smmTasksOperationalStateAgent = new
            SmmTasksOperationalStateAgent();
    private String errorDuringDBSetup = null;
    /**
     * Shared by all instances. Access goes through synchronized blocks on the current list object.
     */
    private static ArrayList criticalErrors = new ArrayList();
    private HashMap domainManagers;
    
    private ExtendedProperties defaultPolicy = null;
    private volatile boolean broadcastErrorNotifications = true;
    private volatile boolean broadcastUpdateNotifications = true;
    private ExpirationLogout expirationLogout;
    private InactiveSubsRemoval inactiveSubsRemoval;
    private MaxSubscriberCheckTask maxSubscriberCheckTask;
    private ApplicationSubscriberProvider subscriberProvider;
    private boolean performSeResyncOnReconnect = true;
    private boolean performSeResyncOnAppAssign = true;
    /**
     * The L suffixes keep the product in long arithmetic: 17 * 60 * 1000 = 1,020,000 ms.
     */
    public static final long WAIT_TIME_FOR_REMOVAL = 17L * 60L * 1000; // 17 mins
    public static final int WAIT_TIME_FOR_AUTO_LOGOUT_STOP = 10000;
    public static final int DEFAULT_SE_LINK_FAIL_TIMEOUT = 90;

    private boolean legSmLinkFailClearAllMappings = false;
    private int legSmLinkFailTimeout = 60;
    private LEGLinkFailureHandler legFailureHandler;
    private KeyValuesMapper legDomainMapper = new KeyValuesMapper();
    private KeyValuesMapper domainAliases = new KeyValuesMapper();
    private KeyValuesMapper defaultSubscriberPolicies = new KeyValuesMapper();
    private KeyValuesMapper defaultPolicyKeys = new KeyValuesMapper();
    public static final boolean DEFAULT_PROPERTY_BEHAVIOR = true;
    private SubscriberAppInfo appInfo = new SubscriberAppInfo();
    public static final boolean DEFAULT_VERIFY_PROPERTIES = true;
    private boolean verifyProperties = DEFAULT_VERIFY_PROPERTIES;
    private static Logger logcat = Logger.getLogger(SmmMbean.class);
    private LockedObjects lockedSubscribers = new LockedObjects();
    boolean isValid = true;	
    boolean isGetPackageBeforeLogin = false;
    private int outputQueueThresholdPercent = 90;
    private boolean pullMode = false;
    private int pullSyncTaskRate = -1;
    public static final boolean DEFAULT_PULL_MODE = false;
    private boolean isLoggingEnabled = false;
    private static int ignoreLogoutNotification = 0;
    private static boolean additiveMappingPullMode = true;
    private boolean appSubscriberLock = true;

    private boolean subscriberNameCaseSensitivity = true;
    private int loginBulkSizeForMpls = 100;

    private long appSubscriberLockTimout = 30000;

    private boolean enableExtendedVSASupport = false;

    private HashMap vsaConfigMap = new HashMap();
    private boolean clearDomainAssociations = true;
    private boolean syncEnablerFlag = true;
    private int allowedSyncFailuresPercentage = 10;
    private HashSet seSynchParticipants = new HashSet();

    public int getAllowedSyncFailuresPercentage() {
        return allowedSyncFailuresPercentage;
    }

    public static final String STATS_SMM = "Smm";
    public static final String STATS_LOGIN_COUNT = "Smm.loginCount";
    public static final String STATS_LOGOUT_COUNT = "Smm.logoutCount";
    public static final String STATS_PULL_COUNT = "Smm.pullCount";
    public static final String STATS_AUTO_LOGOUT_COUNT = "Smm.autoLogoutCount";
    public static final String STATS_VPN_LOGIN_COUNT = "Smm.vpnLoginCount";
    public static final String STATS_VPN_LOGOUT_COUNT = "Smm.vpnLogoutCount";
    public static final String STATS_LOGIN_TOTAL_TIME = "Smm.loginTotalTime";
    public static final String STATS_PKG_TOTAL_TIME = "Smm.pkgGetTotalTime";
   
    private StatsVar loginCount;
    private StatsVar logoutCount;
    private StatsVar pullCount;
    private StatsVar autoLogoutCount;
    private StatsVar vpnLoginCount;
    private StatsVar vpnLogoutCount;
    private TotalLoginTimeCounter loginTotalTimeInMilli;
    private TotalPkgTimeCounter policyTotalTimeInMilli;
    public boolean externalPullAlways = true;

    private boolean addonPackageEnabled = SmmConfig.isAddonPackageEnabled();

    private ObjectFIFO externalPullOperationQueue;

    private boolean isExternalPullExclusive = false;

    private ExternalPullApi epullApi = null;

    private ObjectFIFO ipv6ExternalPullOperationQueue;

    private ExternalPullApi ipv6EpullApi = null;

    protected static final String SMM_RELATIVE_PATH = "smm";
    protected static final String SMM_FILE_SYSTEM_RELATIVE_PATH = "database";
    public static final String MBEAN_NAME_STRING = "SMM";
    protected static final int INTERNAL_STATE_FILE_VER = 1;
    protected static final String INTERNAL_STATE_FILE_ID = "SmmMBeanState";
    protected static final String INTERNAL_STATE_FILENAME = "states/smm.dat";
    public static final int MINIMAL_SE_FAIL_TIMEOUT = 90;
    public static final int MINIMAL_LEG_FAIL_TIMEOUT = 30;

    /**
     * Accumulates package retrieval time in milliseconds from zero and reports the running total
     * as the counter value.
     */
    class TotalPkgTimeCounter extends StatsVarAttribute {

        private long pkgTotalTimeInMilli = 0;

        public TotalPkgTimeCounter() {
            super(STATS_PKG_TOTAL_TIME);
        }

        protected long getCounterValue() {
            return pkgTotalTimeInMilli;
        }

        public void addToCounter(long value) {
            pkgTotalTimeInMilli += value;
        }
    }

    /**
     * Accumulates login time in milliseconds from zero and reports the running total as the
     * counter value.
     */
    class TotalLoginTimeCounter extends StatsVarAttribute {

        private long loginTotalTimeInMilli = 0;

        public TotalLoginTimeCounter() {
            super(STATS_LOGIN_TOTAL_TIME);

        }

        protected long getCounterValue() {
            return loginTotalTimeInMilli;
        }

        public void addToCounter(long value) {
            loginTotalTimeInMilli += value;
        }
    }

    public SmmMbean() {
        domainManagers = new HashMap();
    }

    public ObjectName getObjectName() {
        return MBeanNames.SMM;
    }

    // Implement SupportInformationAppendixFilesProvider interface
    public Enumeration getSupportInformationAppendixFiles() {
        Vector files = new Vector();
        String[] fileNames =
                new String[] {
                "/var/adm/messages", "/var/log/syslog", "/var/log/messages",
                (String) java.lang.System.getProperties().get("user.home") + "/sm.sh",
                "/etc/system", "/etc/sysctl.conf", "/etc/hosts",
                "/var/TimesTen/sys.odbc.ini",
                FileManagerMBean.getRoot() + "env.txt"};
        try {
            // Any failure reading the topology, including a null value, is caught below. In that
            // case only the base file list is offered.
            String topology =
                    (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE,
                    "Topology");
            // The cluster files are added only when the topology is exactly "cluster".
            if (topology.equals("cluster")) { // Add files only for cluster case, in non- cluster cases, ignore them so not to confuse
                String[] clusterFileNames =
                        new String[] {
                        "/etc/VRTSvcs/conf/config/main.cf", "/var/VRTSvcs/log/engine_A.log",
                        "/opt/VRTSvcs/bin/SubscriberManager/MANIFEST"};
                fileNames = ArrayUtilities.mergeArrays(fileNames, clusterFileNames);
            }
        }
        catch (Exception ex) {
            // Currently ignore the exception (and reduce the file list to a minimum) but this method will probably not throw exceptions anyways.
            logcat.error(ex, ex);
        }

        // Only paths that are existing, readable regular files are returned. Directories and
        // missing paths are silently skipped.
        for (int i = 0; i < fileNames.length; i++) {
            java.io.File file = new java.io.File(fileNames[i]);
            if (file.isFile() && file.canRead())
                files.add(file);
        }

        return files.elements();
    }

    public void supportInformationFilesAdded() {
    } // empty


    public void postDeregister() {
        // A teardown failure is only logged. The database reference is cleared in either case
        // before the superclass deregisters.
        if (subscriberDb != null) {
            try {
                subscriberDb.teardown();
            }
            catch (Exception e) {
                logcat.error("failure in closing SM DB", e);
            }

        }

        subscriberDb = null;
        super.postDeregister();
    }

    public void stopMBean() {
        // Each periodic job has its scheduler task removed before its running work is killed, so
        // the scheduler cannot start a new run after the kill.
        if (expirationLogout != null) {
            expirationLogout.removeExpirationLogoutTask();
            expirationLogout.killExpirationLogoutRun();
        }

        if (inactiveSubsRemoval != null) {
            inactiveSubsRemoval.removeSchedulerTask();
            inactiveSubsRemoval.killInactiveSubsRemovalRun();
        }

        if (maxSubscriberCheckTask != null) {
            maxSubscriberCheckTask.removeSchedulerTask();
            maxSubscriberCheckTask.killMaxSubscriberCheckTaskRun();
        }

        // Listeners are closed before the domains are cleared. Otherwise a domain-added event
        // arriving during shutdown could register a new handler after the clearing.
        closeDomainManagerListener();
        closeLEGFailureListener();
        clearDomains();
        if (SmmConfig.getLoginWithQuotaSupport())
            LogonOperationWithQuota.shutDownThread();
        super.stopMBean();
    }

    public void startMBean() {
        super.startMBean();
    }

    public void postAllRegister() {
        super.postAllRegister();

        // register as a provider of support information files
        AgentDelegate.addSupportFilesProvider(this);

        // The counters are created here, after registration, so they stay null until
        // postAllRegister has run.
        loginCount = new SyncStatsVar(STATS_LOGIN_COUNT);
        logoutCount = new SyncStatsVar(STATS_LOGOUT_COUNT);
        pullCount = new SyncStatsVar(STATS_PULL_COUNT);
        autoLogoutCount = new StatsVar(STATS_AUTO_LOGOUT_COUNT);
        vpnLoginCount = new SyncStatsVar(STATS_VPN_LOGIN_COUNT);
        vpnLogoutCount = new SyncStatsVar(STATS_VPN_LOGOUT_COUNT);
        loginTotalTimeInMilli = new TotalLoginTimeCounter();
        policyTotalTimeInMilli = new TotalPkgTimeCounter();
        expirationLogout = new ExpirationLogout(this, SchedulerApiFactory.createSchedulerApi(getMBeanServer()), epullApi, subscriberDb);
        // The expiration task is always created, but it is only enabled when the tasks'
        // operational state allows auto logout.
        if (smmTasksOperationalStateAgent.canEnableAutoLogoutTask()) {
            expirationLogout.enable();
        }

        inactiveSubsRemoval = new InactiveSubsRemoval(this, SchedulerApiFactory.createSchedulerApi(getMBeanServer()), subscriberDb);
        // 10 * 60 = 600 is the period handed to the scheduler task.
        inactiveSubsRemoval.addSchedulerTask(10 * 60);

        // init the MaxSubscriberCheckTask instance
        maxSubscriberCheckTask = new MaxSubscriberCheckTask(this, SchedulerApiFactory.createSchedulerApi(getMBeanServer()), subscriberDb);
        // The same period of 10 * 60 = 600 as the inactive subscriber removal task.
        maxSubscriberCheckTask.addSchedulerTask(10 * 60);

        subscriberProvider = new ApplicationSubscriberProvider(getMBeanServer());
        // The LEG failure handler must exist before initLEGFailureListener runs, because that
        // method registers this field with the event manager.
        legFailureHandler = new LEGLinkFailureHandler(this);
        initDomainManagerListener();
        initLEGFailureListener();
        initDomains();
        try {
            // The attribute value is cast and unboxed. If the attribute is missing, of another
            // type or null, the exception is only logged and the previous value stays, which
            // starts as true.
            clearDomainAssociations = (Boolean) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "ClearDomain");
        } catch (Exception ex) {
            logcat.error(ex, ex);
        }
        
        try {
            // A failure here is only logged as a warning, so registration still completes without
            // the application subscriber info.
            loadApplicationSubInfo();
        }catch(Exception e) {
            logcat.warn("got an exception during load application file ", e);
        }
    }



    //implement interface DomainManagerEventListener
    public void domainAdded(DomainEvent ev) {
        try {
            logcat.debug("Got event: domain added - " + ev.domainName);
            // Domains that are not subscriber domains raise NotASubscriberDomainException, which
            // is expected and ignored below.
            addDomainHandler(ev.domainName);
        }
        catch (NotASubscriberDomainException e) {
            //do nothing. everything is ok (not a sm domain)
        }
        catch (Exception e) {
            logcat.error("Smm failure while adding a domain handler for " +
                         ev.domainName, e);
        }
    }

    public void domainRemoved(DomainEvent ev) {
        try {
            logcat.debug("Got event: domain removed - " + ev.domainName);
            // DomainNotFoundException means no handler existed for the domain, so there was
            // nothing to stop.
            removeDomain(ev.domainName);
        }
        catch (DomainNotFoundException e) {
            //do nothing nothing was stopped. everything is ok.
        }
        catch (Exception e) {
            logcat.error("Smm failure while removing domain handler of " +
                         ev.domainName, e);
        }
    }

    public void domainNameChanged(DomainEvent ev) {

    }

    public void domainPropertiesUpdated(DomainEvent ev) {

    }

    public void domainPropertiesCleared(DomainEvent ev) {

    }

    private synchronized void initDomainManagerListener() {
        try {
            // The arguments here must match the ones given to removeEventListener in
            // closeDomainManagerListener, or this listener would stay registered.
            getEventManagerApi().
                    addEventListener(MBeanNames.DOMAIN_MANAGER, 0,
                                     2, this, null
                    );
        } catch (Exception e) {
            logcat.error("Failed to register a lsitener to a DomainManager.",
                         e);
        }
    }

    private synchronized void closeDomainManagerListener() {
        try {
            //removing the registered listener for Domain Manager events
            getEventManagerApi().
                    removeEventListener(MBeanNames.DOMAIN_MANAGER,
                                        0,
                                        2, this);

        }
        catch (Exception e) {
            logcat.error(
                    "Failed to unregister a listener from a DomainManager.",
                    e);
        }
    }


    private void initLEGFailureListener() {
        try {
            // The arguments here must match the ones given to removeEventListener in
            // closeLEGFailureListener, or the handler would stay registered.
            getEventManagerApi().
                    addEventListener(MBeanNames.PRPC, 0,
                                     6,
                                     legFailureHandler, null);
        }
        catch (Exception exp) {
            logcat.error("failure in registering LEG failure handler", exp);
        }
    }


    private synchronized void closeLEGFailureListener() {
        // Returns at once if the handler was never created or was already closed, so a repeated
        // stop leaves it untouched.
        if (legFailureHandler == null) {
            return;
        }
        try {
            getEventManagerApi().
                    removeEventListener(MBeanNames.PRPC,
                                        0,
                                        6, legFailureHandler);
        }
        catch (Exception e) {
            logcat.warn("Failure in removing LEG failure handler", e);
        }
        // Clear operations are stopped and the field nulled even when removing the listener
        // failed.
        legFailureHandler.stopAllClearOperations();
        legFailureHandler = null;
    }

    public static String getName() {
        return "SMM:name=SMM";
    }

    public String getErrorDuringDBSetup() {
        return errorDuringDBSetup;
    }

    public static String[] getCriticalErrors(boolean detail) {
        String[] values;

        // The array is filled while holding the list's lock, so its order matches the list, oldest
        // first, at one moment in time.
        synchronized (criticalErrors) {
            values = new String[criticalErrors.size()];

            int criticalErrorSize = criticalErrors.size();
            CriticalError ce;

            for (int i = 0; i < criticalErrorSize; i++) {
                ce = (CriticalError) criticalErrors.get(i);

                // With detail set and an exception present, the entry is the message followed by
                // the full stack trace. Otherwise it is the message, then a space and the
                // exception's own message when there is an exception.
                if (detail && (ce.exception != null)) {
                    StringWriter swriter = new StringWriter(200);
                    PrintWriter pwriter = new PrintWriter(swriter);
                    pwriter.println(ce.msg);
                    ce.exception.printStackTrace(pwriter);
                    pwriter.close();
                    values[i] = swriter.getBuffer().toString();
                }
                else
                    values[i] = ce.msg + (ce.exception != null ? ' ' + ce.exception.getMessage() : "");
            }
        }

        return (values);
    }

    public static void addCriticalError(String error) {
        addCriticalError(error, null, false);
    }

    public static void addCriticalError(String error, Exception exception) {
        addCriticalError(error, exception, false);
    }

    public static void addCriticalError(String error, Exception exception, boolean isConfigurationError) {
        synchronized (criticalErrors) {
            // The list is capped: once it holds more than 100 entries, only the first ten are kept
            // and the new one is appended after them. The list therefore never grows past 101
            // entries, and after a trim it holds 11. Everything between the tenth entry and the
            // newest one is dropped.
            if (criticalErrors.size() > 100) { // this is to prevent an unbounded amount of critical errors

                ArrayList tmp = new ArrayList();

                // keep only the first 10 critical errors
                for (int i = 0; i < 10; i++) {
                    tmp.add(criticalErrors.get(i));
                }

                criticalErrors = tmp;
            }

            criticalErrors.add(new CriticalError(error, exception, isConfigurationError));
        }
    }

    /**
     * One recorded error: its message, an optional exception, and whether
     * clearCriticalConfigurationErrors may remove it.
     */
    private static class CriticalError {

        @Override
        public String toString() {
            return super.toString();
        }

        public CriticalError(String msg, Exception exception, boolean isConfigurationError) {
            this.msg = msg;
            this.exception = exception;
            this.isConfigurationError = isConfigurationError;
        }

        public String msg;
        public Exception exception;
        public boolean isConfigurationError;
    }

    public static void clearCriticalErrors() {
        criticalErrors = new ArrayList();
    }

    public static void clearCriticalConfigurationErrors() {
        synchronized (criticalErrors) {
            // Entries are removed through the iterator while holding the list's lock. Only
            // configuration errors go; all others stay in their order.
            for (Iterator iter = criticalErrors.iterator(); iter.hasNext(); ) {
                CriticalError cur = (CriticalError) iter.next();

                if (cur.isConfigurationError)
                    iter.remove();
            }
        }
    }

    public void setAttribute(javax.management.Attribute attribute) throws
            javax.management.AttributeNotFoundException, javax.management.
            InvalidAttributeValueException, javax.management.MBeanException,
            javax.management.ReflectionException {
        // preSetAttribute runs before any name is examined, including for names passed on to the
        // superclass.
        preSetAttribute(attribute);

        String name = attribute.getName();
        // Each known name needs an exact boxed type: Integer, Boolean or Long as checked below.
        // For example, a Long given for an Integer attribute is rejected with
        // InvalidAttributeValueException. Values of the right type are stored as given.
        if (name.equals("outputQueueThreshold")) {
            if (attribute.getValue() instanceof Integer) {
                outputQueueThresholdPercent = ( (Integer) attribute.getValue()).
                        intValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("broadcastErrorNotifications")) {
            if (attribute.getValue() instanceof Boolean) {
                broadcastErrorNotifications = ( (Boolean) attribute.getValue()).
                        booleanValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("broadcastUpdateNotifications")) {
            if (attribute.getValue() instanceof Boolean) {
                broadcastUpdateNotifications = ( (Boolean) attribute.getValue()).
                        booleanValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("pullMode")) {
            if (attribute.getValue() instanceof Boolean) {
                // pullMode, expiration, logging, ignore-logout, additive-mapping and bulk-size
                // values go through their setters rather than being assigned directly.
                setPullMode( ( (Boolean) attribute.getValue()).booleanValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("linkFail.LegSm.ClearAllMappings")) {
            if (attribute.getValue() instanceof Boolean) {
                legSmLinkFailClearAllMappings = ( (Boolean) attribute.getValue()).
                        booleanValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("linkFail.LegSm.Timeout")) {
            if (attribute.getValue() instanceof Integer) {
                legSmLinkFailTimeout = ( (Integer) attribute.getValue()).
                        intValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("ExpirationLogout.Interval")) {
            // This attribute alone needs a Long, not an Integer.
            if (attribute.getValue() instanceof Long) {
                setExpirationTaskTimeInterval( ( (Long) attribute.getValue()).
                                              longValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting long value");
        }
        else if (name.equals("ExpirationLogout.Rate")) {
            if (attribute.getValue() instanceof Integer) {
                setExpirationTaskMaxRate( ( (Integer) attribute.getValue()).
                                         intValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("isLoggingEnabled")) {
            if (attribute.getValue() instanceof Boolean) {
                setLoggingEnabled( ( (Boolean) attribute.getValue()).booleanValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("ignoreLogoutNotification")) {
            if (attribute.getValue() instanceof Integer) {
                setIgnoreLogoutNotification( ( (Integer) attribute.getValue()).
                                            intValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("additiveMappingPullMode")) {
            if (attribute.getValue() instanceof Boolean) {
                setAdditiveMappingPullMode( ( (Boolean) attribute.getValue()).
                                           booleanValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("loginBulkSizeForMpls")) {
            if (attribute.getValue() instanceof Integer) {
                setLoginBulkSizeForMpls( ( (Integer) attribute.getValue()).
                                        intValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");

        }
        else if (name.equals("appSubscriberLock")) {
            if (attribute.getValue() instanceof Boolean)
                appSubscriberLock = ( (Boolean) attribute.getValue()).booleanValue();
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("isExternalPullExclusive")) {
            if (attribute.getValue() instanceof Boolean)
                isExternalPullExclusive = ( (Boolean) attribute.getValue()).booleanValue();
            else
                throw new javax.management.InvalidAttributeValueException(
                     "Expecting boolean value");
        }
        else if (name.equals("isGetPackageBeforeLogin")) {
            if (attribute.getValue() instanceof Boolean)
                isGetPackageBeforeLogin = ( (Boolean) attribute.getValue()).booleanValue();
            else
                throw new javax.management.InvalidAttributeValueException(
                     "Expecting boolean value");
        }
        else
            super.setAttribute(attribute);
    }
}
