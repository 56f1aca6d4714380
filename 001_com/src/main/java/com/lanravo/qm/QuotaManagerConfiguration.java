/*
 * Validates, applies and serves the quota manager's settings, which come from two places: the
 * Quota Manager and SCE sections of the main configuration passed in, and the quota profile and
 * QuotaRDRServer sections of the separate p3qm.cfg file loaded through LegUtils.
 * validateConfiguration checks both sources in stages and collects errors and warnings in a
 * ValidationResult. applyConfiguration then copies the values into fields, pushing several of them
 * into SmmConfig as well. It also rebuilds the profile and package maps, syncs SCE API
 * connections, and restarts the quota RDR listener when its settings or the started state change.
 * Getters expose the stored values, the profile maps are swapped under this object's lock which
 * the synchronized readers share, and the profile map can be persisted to and restored from the
 * data repository.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MultiHashMap;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.LogonOperationWithQuota;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The settings fields start at the declared defaults and are replaced by applyConfiguration.
 * readConfigurationFromDb adds profiles to the held map, and setLogPenalty sets one flag directly.
 */
public class QuotaManagerConfiguration {

    /**
     * Name of the quota file. validateConfiguration registers its full path under the config
     * directory, and both validation and apply load it by this name through LegUtils.
     */
    public static final String QUOTA_MANAGER_CONFIGURATION_FILE_NAME = "p3qm.cfg";
    /**
     * Platform line separator, used to break the longer validation messages onto several lines.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /* Quota Manager Section */
    public static final String QUOTA_MANAGER_SECTION = "Quota Manager";
    /**
     * Property names of the Quota Manager section. validateQuotaManagerSection and
     * applyConfiguration read all of them from the main configuration passed in, not from the
     * quota file.
     */
    public static final String QUOTA_MANAGER_START = "start";
    public static final String QUOTA_MANAGER_DEBUG_MODE = "debug_mode";
    public static final String QUOTA_MANAGER_LOG_ALL = "log_all";
    public static final String QUOTA_MANAGER_LOG_ALL_RDR = "log_all_rdr";
    public static final String QUOTA_MANAGER_LOG_FAILURES = "log_failures";
    public static final String QUOTA_MANAGER_LOG_BREACH = "log_breach_events";
    public static final String QUOTA_MANAGER_LOG_ADJACENT = "log_adjacent_events";
    public static final String QUOTA_MANAGER_LOG_PENALTY = "log_penalty_events";
    public static final String QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION = "grace_period_after_provision";
    public static final String QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN = "quota_set_operation_on_login";
    public static final String QUOTA_MANAGER_HANDLE_QS_LOGOUT_RDR_IN_GRACE_PERIOD = "handle_quota_status_logout_rdr_in_grace_period";
    public static final String QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY = "rem_quota_on_penalty_switch_with_history";
    public static final String QUOTA_MANAGER_HANDLE_MULTI_BUCKET_IN_GRACE_PERIOD = "handle_multi_bucket_in_grace_period";
    public static final String QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY = "grace_period_for_penalty";
    public static final String QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH = "reset_quota_on_profile_switch";
    public static final String QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH = "reset_quota_on_penalty_profile_switch";
    public static final String QUOTA_MANAGER_HANDLE_AGGREGATION_PERIOD_IN_CALENDAR = "handle_aggregation_period_in_calendar";
    public static final String QUOTA_MANAGER_NO_OF_DAYS = "no_of_days";
    public static final String QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END = "handle_out_of_penalty_on_aggregation_period_end";
    public static final String QUOTA_MANAGER_MAINTAIN_EXCESS_CONSUMPTION_HISTORY_ON_PENALTY_PROFILE_SWITCH = "maintain_excess_consumption_history_with_multi_bucket_config";
    public static final String QUOTA_MANAGER_HANDLE_POST_PENALTY_WITH_HIGH_PRIORITY_ON_AGGREGATION_END = "handle_post_penalty_with_high_priority_on_aggregation_end";
    public static final String QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT = "multiple_sce_support";
    public static final String QUOTA_MANAGER_HANDLE_MULTIPLE_QUOTA_BREACH = "handle_multiple_quota_breach";
    public static final String QUOTA_MANAGER_RESET_ADD_ON_PACKAGE_ON_PENALTY_SWITCH = "reset_add_on_package_on_penalty_switch";
    public static final String QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON = "quota_allocation_based_on";
    public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT = "login_with_quota_support";
    public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE = "login_with_quota_queue_size";
    public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE = "login_with_quota_thread_size";
    public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME = "login_with_quota_thread_keep_alive_time";
    public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL = "login_with_quota_update_interval";
    public static final String QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE = "grace_period_for_quota_re_update";
    public static final String QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE = "quota_re_update_on_failure";
    /* Quota Profile Section */
    public static final String QUOTA_PROFILE_SECTION = "QuotaProfile.";
    /**
     * Property names inside each profile section; packages, bucket_sizes, dosage_sizes and
     * penalty_profile are read as lists through getPropertyList.
     */
    public static final String QUOTA_PROFILE_PACKAGES = "packages";
    public static final String QUOTA_PROFILE_BUCKET_SIZES = "bucket_sizes";
    public static final String QUOTA_PROFILE_DOSAGE_SIZES = "dosage_sizes";
    public static final String QUOTA_PROFILE_AGGR_PERIOD = "aggregation_period";
    public static final String QUOTA_PROFILE_DAY_OF_MONTH = "day_of_month";
    public static final String QUOTA_PROFILE_DAY_OF_WEEK = "day_of_week";
    public static final String QUOTA_PROFILE_TIME = "time_of_day";
    public static final String QUOTA_PROFILE_GAP = "gap";
    public static final String QUOTA_PROFILE_SLICE_PERIOD = "slice_period";
    public static final String QUOTA_PROFILE_PENALTY_PROFILE = "penalty_profile";
    public static final String QUOTA_PROFILE_PENALTY_PERIOD = "penalty_period";
    /**
     * Post-penalty properties are named this prefix plus a threshold, such as 'post_penalty.[50]'
     * or 'post_penalty.500|800', and their value names the target profile.
     */
    public static final String QUOTA_PROFILE_POST_PENALTY_PREFIX = "post_penalty.";
    /* Quota RDR Server section */
    public static final String QUOTA_RDR_SERVER_SECTION = "QuotaRDRServer";
    public static final String QUOTA_RDR_SERVER_START = "start";
    public static final String QUOTA_RDR_SERVER_IP = "ip";
    public static final String QUOTA_RDR_SERVER_PORT = "port";
    public static final String QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER = "socket_recv_buffer";
    public static final String QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER = "socket_send_buffer";
    public static final String QUOTA_RDR_SERVER_SOCKET_BACKLOG_OLD = "socket_backlog";
    public static final String QUOTA_RDR_SERVER_SOCKET_BACKLOG = "server_socket_backlog";
    public static final String QUOTA_RDR_SERVER_SOCKET_TIMEOUT = "server_socket_timeout";
    public static final String QUOTA_RDR_CLIENT_SOCKET_TIMEOUT = "client_socket_timeout";
    public static final String QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD = "max_processing_thread";
    public static final String QUOTA_RDR_SERVER_MAX_CONNECTIONS = "max_connections";
    public static final String QUOTA_RDR_SERVER_QUEUE_SIZE = "rdr_queue_size";
    public static final String QUOTA_RDR_SERVER_QUEUE_THRESHOLD = "queue_threshold";
    public static final String QUOTA_RDR_SERVER_MAX_ATTEMPTS = "max_attempts";
    public static final String QUOTA_RDR_SERVER_SUBSCRIBER_LOCK = "subscriber_lock";
    public static final String QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT = "subscriber_lock_timeout";
    /* Quota Server Section default values */
    public static final boolean QUOTA_RDR_SERVER_START_DEFAULT = false;
    public static final String QUOTA_RDR_SERVER_IP_DEFAULT = "";
    public static final int QUOTA_RDR_SERVER_PORT_DEFAULT = 32145;
    public static final int QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER_DEFAULT = 65536;   //64K
    public static final int QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER_DEFAULT = 65536;   //64K
    public static final int QUOTA_RDR_SERVER_SOCKET_BACKLOG_DEFAULT = 0;
    public static final int QUOTA_RDR_SERVER_SOCKET_TIMEOUT_DEFAULT = 0;
    public static final int QUOTA_RDR_CLIENT_SOCKET_TIMEOUT_DEFAULT = 0;
    public static final int QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD_DEFAULT = 1;
    public static final int QUOTA_RDR_SERVER_MAX_CONNECTIONS_DEFAULT = 8;
    public static final int QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT = 100000;
    public static final int QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT = 90;
    public static final short QUOTA_RDR_SERVER_MAX_ATTEMPTS_DEFAULT = 6;
    public static final boolean QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_DEFAULT = false;
    public static final int QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT = 10;
    /* Quota Manager and Quota Profile default values */
    public static final boolean QUOTA_MANAGER_START_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_LOG_ALL_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_LOG_ALL_RDR_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_LOG_FAILURES_DEFAULT = true;
    public static final boolean QUOTA_MANAGER_LOG_BREACHES_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_LOG_ADJACENT_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH_DEFAULT = true;
    public static final boolean QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_HANDLE_AGGREGATION_PERIOD_IN_CALENDAR_DEFAULT = true;
    public static final int QUOTA_MANAGER_NO_OF_DAYS_DEFAULT = 0;
    public static final boolean QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_HANDLE_MULTIPLE_QUOTA_BREACH_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_RESET_ADD_ON_PACKAGE_ON_PENALTY_SWITCH_DEFAULT = true;
    public static final boolean QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_MAINTAIN_EXCESS_CONSUMPTION_HISTORY_ON_PENALTY_PROFILE_SWITCH_DEFAULT = true;
    public static final boolean QUOTA_MANAGER_HANDLE_POST_PENALTY_WITH_HIGH_PRIORITY_ON_AGGREGATION_END_DEFAULT = false;
    public static final int QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE_DEFAULT = 100000;
    public static final int QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE_DEFAULT = 1;
    public static final long QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME_DEFAULT = 100;
    public static final long QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL_DEFAULT = 0;
    public static final int QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE_DEFAULT = 10;
    public static final int QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT = 10;
    public static final boolean QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_HANDLE_QS_LOGOUT_RDR_IN_GRACE_PERIOD_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_HANDLE_MULTI_BUCKET_IN_GRACE_PERIOD_DEFAULT = false;
    public static final boolean QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE_DEFAULT = true;
    public static final String QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT = "consumption";
    public static final int QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT = 45;
    /**
     * Profile defaults come from QuotaProfile's own tables, so they follow any change to those
     * arrays.
     */
    public static final String QUOTA_PROFILE_AGGR_PERIOD_DEFAULT = QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_DAILY;
    public static final int QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT = 1;
    public static final String QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT = QuotaProfile.DAYS_OF_WEEK[0];
    public static final String QUOTA_PROFILE_TIME_DEFAULT = "00:00";
    public static final int QUOTA_PROFILE_GAP_DEFAULT = 0;
    /**
     * A slice period of -1 means no slicing: the whole aggregation period is a single slice.
     */
    public static final int QUOTA_PROFILE_SLICE_PERIOD_DEFAULT = -1;
    public static final int QUOTA_PROFILE_NUMBER_OF_SLICES_DEFAULT = 1;
    /**
     * -2 marks a failed slice or aggregation check and is kept apart from -1, which means the
     * value is unset.
     */
    public static final int INVALID_SLICE_PERIOD = -2;
    public static final int INVALID_AGGREGATION_PERIOD = -2;
    /* Quota Validation Values */
    public static final int MIN_NUMBER_OF_SLICE = 1;
    public static final int MAX_NUMBER_OF_SLICE = 24;
    public static final long MIN_BUCKET_SIZE = 0L;
    /**
     * 10 * 1024 * 1024 * 1024 = 10737418240, the upper bound each bucket_sizes entry is checked
     * against.
     */
    public static final long MAX_BUCKET_SIZE = 10L * 1024L * 1024L * 1024L;  // 10 G
    /**
     * At most 16 entries are allowed in a profile's bucket_sizes list.
     */
    public static final int MAX_NUMBER_OF_BUCKETS = 16;
    public static final long MIN_DOSAGE_SIZE = 0L;
    /**
     * 100 * 1024 * 1024 = 104857600, the upper bound each dosage_sizes entry is checked against.
     */
    public static final long MAX_DOSAGE_SIZE = 100L * 1024L * 1024L;  // 100 M
    /* SCE section */
    public static final String SCE_SECTION_PREFIX = "SCE.";
    public static final String SCE_IP_LABEL = "ip";
    /* Objects */
    private QuotaManagerMBean qmMbean = null;
    /**
     * Created lazily by getDataRepository on first use.
     */
    private DataRepository subscriberDb = null;
    /**
     * Maps each profile name to its QuotaProfile, in the order the sections appear in the quota
     * file. applyConfiguration replaces it as a whole, and readConfigurationFromDb adds to it.
     */
    private LinkedHashMap quotaProfiles = new LinkedHashMap();
    /**
     * Maps each package id (an Integer) to its profile name. It is replaced together with
     * quotaProfiles under this object's lock.
     */
    private HashMap packageToQuota = new HashMap();
    /**
     * The current RDR listener; startServer stops it before creating a replacement.
     */
    private QuotaRdrListener rdrListener = null;
    /**
     * Holds the start flag from the last apply. applyConfiguration compares it with the new value
     * before overwriting it at the end.
     */
    private boolean isStarted = false;
    private boolean isLogAll = false;
    private boolean isLogAllRdr = false;
    private boolean isLogFailures = true;
    private boolean isLogBreaches = false;
    private boolean isLogAdjacent = false;
    private boolean isResetNeededOnProfileSwitch = true;
    private boolean isResetNeededOnPenaltyProfileSwitch = false;
    private boolean isHandleAggregationPeriodInCalender = true;
    private int noOfDaysAsAggregationPeriod = QUOTA_MANAGER_NO_OF_DAYS_DEFAULT;
    private boolean isHandleOutOfPenaltyNeededOnAggregationPeriodEnd = false;
    private boolean isMultipleSceSupport = false;
    private boolean isHandleMultipleQuotaBreach = false;
    private boolean isResetAddOnPackageOnPenaltySwitch = true;
    private String quotaAllocationBasedOn = QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT;
    private int gracePeriodAfterProvision = QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT;
    private boolean quotaSetOperationOnLogin = false;
    private boolean handleQuotaLogoutRdrInGracePeriod = false;
    private boolean remQuotaOnPenaltySwitchWithHistory = false;
    private boolean handleMultiBucketInGracePeriod = false;
    private boolean maintainExcessConsumptionHistory = true;
    private boolean handlePostPenaltyWithHighPriorityOnAggregationEnd = false;
    private int gracePeriodForPenalty = QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT;
    private boolean isLoginWithQuotaSupport = false;
    private int gracePeriodForQuotaReUpdate = QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE_DEFAULT;
    /**
     * Set by validateConfiguration to the file manager root followed by 'config' and a separator.
     */
    private String confDir = null;
    private int loginWithQuotaQueueSize = QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE_DEFAULT;
    private int loginWithQuotaThreadSize = QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE_DEFAULT;
    private long loginWithQuotaThreadKeepAliveTime = QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME_DEFAULT;
    private long loginWithQuotaUpdateInterval = QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL_DEFAULT;
    /**
     * Exposed through isQuotaReUpdateOnFailure only in combination with login-with-quota support.
     */
    private boolean isQuotaReUpdateOnFailure = true;
    /* Quota Rdr Server members configuration */
    private boolean isQuotaRDRServerStarted = false;
    private String quotaRDRServerIp = QUOTA_RDR_SERVER_IP_DEFAULT;
    private int quotaRDRServerPort = QUOTA_RDR_SERVER_PORT_DEFAULT;
    private int quotaRDRServerSocketRecvBuffer = QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER_DEFAULT;
    private int quotaRDRServerSocketSendBuffer = QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER_DEFAULT;
    private int quotaRDRServerSocketBacklog = QUOTA_RDR_SERVER_SOCKET_BACKLOG_DEFAULT;
    private int quotaRDRServerSocketTimeout = QUOTA_RDR_SERVER_SOCKET_TIMEOUT_DEFAULT;
    private int quotaRDRClientSocketTimeout = QUOTA_RDR_CLIENT_SOCKET_TIMEOUT_DEFAULT;
    private int quotaRDRServerMaxProcessingThread = QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD_DEFAULT;
    private int quotaRDRServerMaxConnections = QUOTA_RDR_SERVER_MAX_CONNECTIONS_DEFAULT;
    private int quotaRDRServerQueueSize = QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT;
    private int quotaRDRServerQueueThreshold = QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT;
    private short quotaRDRServerMaxAttempts = QUOTA_RDR_SERVER_MAX_ATTEMPTS_DEFAULT;
    private boolean quotaRDRServerSubscriberLock = QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_DEFAULT;
    private int quotaRdrServerSubscriberLockTimeout = QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT;
    /* SCE Map <String, Vector> members configuration */
    private HashMap sceMap = new HashMap();
    /**
     * Base key for persisted profiles: the count sits under this key, and each profile sits under
     * this key plus its 1-based index.
     */
    private static final String PROFILE_CONFIGURATION_DATABASE_KEY = "quota-profiles";
    private static Logger logcat = Logger.getLogger(QuotaManagerConfiguration.class);
    /**
     * Upper bound for day_of_month.
     */
    private static final int MAX_DAYS_OF_MONTH = 31;
    /**
     * Upper bound for gap and for percentage thresholds, and the divisor that turns a percentage
     * into a fraction of a bucket.
     */
    private static final int MAX_PERCENT = 100;
    private static final boolean QUOTA_MANAGER_DEBUG_MODE_DEFAULT = false;
    private static final boolean QUOTA_MANAGER_LOG_PENALTY_DEFAULT = false;
    /**
     * Package-private and not final. applyConfiguration sets it, and profile building then uses it
     * to pick the relaxed minimums of 3 minutes for aggregation and 1 minute for slices.
     */
    boolean isDebugMode = QUOTA_MANAGER_DEBUG_MODE_DEFAULT;
    boolean isLogPenalty = QUOTA_MANAGER_LOG_PENALTY_DEFAULT;
    /**
     * Profile types returned by getProfileType. The type depends on whether a section has a
     * penalty_profile other than 'none' and whether it has any post_penalty.* property.
     */
    private static final short NON_EXISING_PROFILE = 0;
    private static final short NON_PENALTY_PROFILE = 1;
    private static final short PENALTY_PROFILE_START = 2;
    private static final short PENALTY_PROFILE_MIDDLE = 3;
    private static final short PENALTY_PROFILE_LAST = 4;
    /**
     * Threshold syntax markers: brackets make thresholds percentages of the bucket sizes, and '|'
     * separates one threshold per bucket.
     */
    public static final String POST_PENALTY_PERCENTAGE_START = "[";
    public static final String POST_PENALTY_PERCENTAGE_END = "]";
    public static final String POST_PENALTY_OR = "|";
    /**
     * Upper bound for max_connections in the RDR server section.
     */
    public static final int MAX_CONNECTIONS = 200;

    /**
     * Only stores the MBean; nothing is read or loaded until validateConfiguration or
     * applyConfiguration runs.
     */
    public QuotaManagerConfiguration(QuotaManagerMBean qm) {
        this.qmMbean = qm;
    }

    /**
     * Fetches the repository from DBFactory on the first call and reuses it afterwards, so
     * repository access waits until profiles are persisted or subscribers are queried.
     */
    private DataRepository getDataRepository() {
        if (subscriberDb == null) {
            subscriberDb = DBFactory.getDataRepository();
        }

        return subscriberDb;
    }

    /**
     * Selects the SCE sections of the main configuration for applyConfiguration; every property in
     * an accepted section passes.
     */
    static class SCESectionFilter implements CompleteConfFile.Filter {

        @Override
        public String toString() {
            return(super.toString());
        }

        /**
         * Accepts only names that start with 'SCE.', such as 'SCE.east'. A bare 'SCE' fails the
         * length test before the prefix test is reached.
         */
        public boolean acceptSection(CompleteConfFile.Section s) {
            String section = s.getName();

            if (section.length() < SCE_SECTION_PREFIX.length()) {
                return false;
            }

            if (section.startsWith(SCE_SECTION_PREFIX)) {
                return true;
            }

            return false;
        }

        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
            return true;
        }
    };

    /**
     * Selects every QuotaProfile.* section of the quota file, in file order, both for validation
     * and for building profiles.
     */
    static class QuotaProfileSectionFilter implements CompleteConfFile.Filter {

        @Override
        public String toString() {
            return(super.toString());
        }

        public boolean acceptSection(CompleteConfFile.Section s) {
            String section = s.getName();

            if (section.length() < QUOTA_PROFILE_SECTION.length()) {
                return false;
            }

            if (section.startsWith(QUOTA_PROFILE_SECTION)) {
                return true;
            }

            return false;
        }

        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
            return true;
        }
    }

    /**
     * Matches by prefix, so any section whose name begins with QuotaRDRServer is accepted.
     */
    static class QuotaRDRServerSectionFilter implements CompleteConfFile.Filter {

        @Override
        public String toString() {
            return(super.toString());
        }

        public boolean acceptProperty(CompleteConfFile.Section section, CompleteConfFile.Property property) {
            return true;
        }

        public boolean acceptSection(CompleteConfFile.Section section) {
            String s = section.getName();

            if (s.length() < QUOTA_RDR_SERVER_SECTION.length()) {
                return false;
            }

            if (s.startsWith(QUOTA_RDR_SERVER_SECTION)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Checks the Quota Manager section of the main configuration by passing three position-aligned
     * arrays to ConfigurationUtil.validate: property names, raw values and a type code per
     * property. A missing section is accepted so that defaults apply, and any returned messages
     * become errors with a false result.
     */
    private boolean validateQuotaManagerSection(CompleteConfiguration cfg, ValidationResult res) {
        CompleteConfFile.Section quotaManagerSection = cfg.getSection1(QUOTA_MANAGER_SECTION);

        if (quotaManagerSection == null) {
            return(true);
        }

        // The order here must match values and types entry by entry, so adding a property means
        // adding it at the same index in all three arrays.
        String[] names = new String[]{
                QUOTA_MANAGER_START,
                QUOTA_MANAGER_LOG_ALL,
                QUOTA_MANAGER_LOG_ALL_RDR,
                QUOTA_MANAGER_LOG_FAILURES,
                QUOTA_MANAGER_LOG_BREACH,
                QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION,
                QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN,
                QUOTA_MANAGER_HANDLE_QS_LOGOUT_RDR_IN_GRACE_PERIOD,
                QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY,
                QUOTA_MANAGER_HANDLE_MULTI_BUCKET_IN_GRACE_PERIOD,
                QUOTA_MANAGER_LOG_ADJACENT,
                QUOTA_MANAGER_DEBUG_MODE,
                QUOTA_MANAGER_LOG_PENALTY,
                QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH,
                QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH,
                QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END,
                QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT,
                QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON,
                QUOTA_MANAGER_HANDLE_AGGREGATION_PERIOD_IN_CALENDAR,
                QUOTA_MANAGER_NO_OF_DAYS,
                QUOTA_MANAGER_MAINTAIN_EXCESS_CONSUMPTION_HISTORY_ON_PENALTY_PROFILE_SWITCH,
                QUOTA_MANAGER_HANDLE_POST_PENALTY_WITH_HIGH_PRIORITY_ON_AGGREGATION_END,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL,
                QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE,
                QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE,
                QUOTA_MANAGER_HANDLE_MULTIPLE_QUOTA_BREACH,
                QUOTA_MANAGER_RESET_ADD_ON_PACKAGE_ON_PENALTY_SWITCH
        };

        // Raw strings read from the main configuration, in the same order as names.
        String[] values = new String[]{
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL_RDR),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_QS_LOGOUT_RDR_IN_GRACE_PERIOD),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_MULTI_BUCKET_IN_GRACE_PERIOD),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_PENALTY),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_AGGREGATION_PERIOD_IN_CALENDAR),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_NO_OF_DAYS),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MAINTAIN_EXCESS_CONSUMPTION_HISTORY_ON_PENALTY_PROFILE_SWITCH),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_POST_PENALTY_WITH_HIGH_PRIORITY_ON_AGGREGATION_END),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_MULTIPLE_QUOTA_BREACH),
                cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_ADD_ON_PACKAGE_ON_PENALTY_SWITCH)
        };

        // Type codes interpreted by ConfigurationUtil.validate, where index i applies to names[i].
        // For example, index 5 belongs to grace_period_after_provision and index 17 to
        // quota_allocation_based_on.
        int[] types = new int[]{
                1,
                1,
                1,
                1,
                1,
                5,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                4,
                1,
                2,
                1,
                1,
                1,
                5,
                5,
                5,
                5,
                5,
                1,
                1,
                1
        };
        // Returns one message per failing property; an empty array means every property passed.
        String[] result = ConfigurationUtil.validate(QUOTA_MANAGER_SECTION, names, values, types);

        if (result.length != 0) {
            res.addErrors(result);
            return(false);
        }

        return(true);
    }

    /**
     * Verify number of buckets, bucket sizes and dosage sizes are valid.
     */
    private boolean validateQuotaProfileSection(CompleteConfiguration cfg, CompleteConfFile qmCfg,
        ValidationResult res, boolean debugMode) {
        /* Validate Quota Manager "quota_allocation_based_on" on property */
        boolean isStartedCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);
        // Start and allocation are read from the main configuration, but every profile property
        // comes from the quota file. quota_allocation_based_on accepts 'consumption' or
        // 'provisioned' in any letter case; a bad value is recorded, and the profile checks still
        // run instead of returning.
        String allocationBasedOn = cfg.getStringParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON,
            QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT);

        if (allocationBasedOn != null) {
            if ((!allocationBasedOn.equalsIgnoreCase("consumption"))
                && (!allocationBasedOn.equalsIgnoreCase("provisioned"))) {
                res.addError(QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON + " can have only the values consumption/provisioned");
            }
        }

        CompleteConfFile.Section[] quotaProfileSections = null;
        HashMap packageIdsMap = new HashMap();

        // The sections come back in file order, which the penalty-chain pass below depends on.
        quotaProfileSections = qmCfg.getSections(new QuotaProfileSectionFilter());

        // With start set, a quota file that has no profile sections is an error.
        // validateConfiguration only calls this method when start is set.
        if (((quotaProfileSections == null) || (quotaProfileSections.length == 0)) && isStartedCfg) {
            res.addError("no quota profiles are configured");

            return(false);
        }

        /* Start Map the penalty chain by its first profile name with all of its associated profiles */
        HashMap<String, ArrayList> chainProfilesMap = new HashMap<String, ArrayList>();
        ArrayList<String> chainProfiles = null;
        // Index of the most recent start section, used to key the chain when its last section is
        // reached.
        int startIndex = 0;

        // Chains are built from section order: a start profile opens a list, and middle and last
        // profiles are added to it, so a middle or last section placed before any start section
        // finds no open list and is left out of the chain bucket-count check.
        for (int i = 0; i < quotaProfileSections.length; i++) {
            String quotaProfileSectionName = quotaProfileSections[i].getName();
            short penaltyType = getProfileType(qmCfg.getSection1(quotaProfileSectionName));

            // Non-penalty profiles neither open nor close a chain, so they may sit between chain
            // members.
            if (penaltyType != NON_PENALTY_PROFILE) {
                if (penaltyType != PENALTY_PROFILE_START && chainProfiles == null) {
                    continue;
                }

                // A new start replaces the open list, so an earlier start that never reached a
                // last section never enters the map.
                if (penaltyType == PENALTY_PROFILE_START) {
                    chainProfiles = new ArrayList<String>();
                    startIndex = i;
                } else if (penaltyType == PENALTY_PROFILE_MIDDLE) {
                    chainProfiles.add(quotaProfileSectionName);
                } else { // Last profile in chain
                    chainProfiles.add(quotaProfileSectionName);
                    // Keyed by the start section's full name, such as 'QuotaProfile.base', which
                    // validateLinkedProfiles uses to read its bucket count.
                    chainProfilesMap.put(quotaProfileSections[startIndex].getName(), chainProfiles);
                }
            }
        }

        /* End Map the penalty chain by its first profile name with all of its associated profiles */
        if (!validateLinkedProfiles(chainProfilesMap, qmCfg, res)) {
            return(false);
        }

        // Per-profile checks stop at the first failing rule and return false. Warnings are added
        // along the way without stopping anything.
        for (int i = 0; i < quotaProfileSections.length; i++) {
            String quotaProfileSectionName = quotaProfileSections[i].getName();
            String quotaProfileName = quotaProfileSectionName.substring(QUOTA_PROFILE_SECTION.length());
            Vector packages = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_PACKAGES);

            // packages must be a non-empty list of integers from 0 to Integer.MAX_VALUE; the
            // Integer.valueOf parse below relies on this check having passed.
            if (!validateIntVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QUOTA_PROFILE_PACKAGES,
                    packages, 0, Integer.MAX_VALUE, cfg, res)) {
                return(false);
            }

            int packagesSize = packages.size();
            for (int j = 0; j < packagesSize; j++) {
                Integer packageId = Integer.valueOf((String) packages.get(j)); 

                // Package ids must be unique across all profiles. For example, if profile a lists
                // packages 1,2 and profile b then lists 2, validation fails on b and names a.
                if (packageIdsMap.containsKey(packageId)) {
                    String msg = quotaProfileSectionName + ": " + QUOTA_PROFILE_PACKAGES
                        + " configuration contains package ID " + packageId + " which is already defined for "
                        + (String) packageIdsMap.get(packageId);
                    res.addError(msg);

                    return(false);
                }

                packageIdsMap.put(packageId, quotaProfileName);
            }

            Vector bucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES);

            // More than 16 bucket sizes is rejected before any value is parsed.
            if (bucketSizes.size() > MAX_NUMBER_OF_BUCKETS) {
                String msg = quotaProfileSectionName + ": " + QUOTA_PROFILE_BUCKET_SIZES + " configuration contains "
                    + bucketSizes.size() + " buckets. " + "Max number of buckets is " + MAX_NUMBER_OF_BUCKETS;
                res.addError(msg);
                logcat.debug(msg);

                return(false);
            }

            // Each bucket size must parse as a long between 0 and 10737418240.
            if (!validateLongVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES,
                    bucketSizes, MIN_BUCKET_SIZE, MAX_BUCKET_SIZE, cfg, res)) {
                return(false);
            }

            Vector dosageSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_DOSAGE_SIZES);

            // Dosage sizes get the same check against the range 0 to 104857600.
            if (!validateLongVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QUOTA_PROFILE_DOSAGE_SIZES,
                    dosageSizes, MIN_DOSAGE_SIZE, MAX_DOSAGE_SIZE, cfg, res)) {
                return(false);
            }

            // Buckets and dosages pair by position, so their counts must match; three buckets need
            // three dosages.
            if (bucketSizes.size() != dosageSizes.size()) {
                String msg = QUOTA_PROFILE_BUCKET_SIZES + " and " + QUOTA_PROFILE_DOSAGE_SIZES
                    + " must be the same size";
                res.addError(msg);
                logcat.debug(msg);

                return(false);
            }

            /* validate aggreagtion period */
            String aggregationPeriodValue = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD);

            // Accepts either the 'N minutes' form or one of the names in
            // QuotaProfile.AGGREGATION_PERIODS_TYPES.
            if (!validateAggregationPeriod(quotaProfileSectionName, aggregationPeriodValue, res, debugMode)) {
                return(false);
            }

            /* validate day_of_month */
            String result = ConfigurationUtil.validate(quotaProfileSectionName,
                    QUOTA_PROFILE_DAY_OF_MONTH,
                    qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_MONTH), 1,
                        MAX_DAYS_OF_MONTH);

            // The single-value ConfigurationUtil.validate overloads return the literal compared
            // here when the value passes, and the error text otherwise.
            if (!result.equals("sucess")) {
                res.addError(result);
                logcat.error(result);

                return(false);
            }

            /* validate day_of_week */
            result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_WEEK,
                    qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_WEEK), QuotaProfile.DAYS_OF_WEEK,
                    false);

            if (!result.equals("sucess")) {
                res.addError(result);
                logcat.error(result);

                return(false);
            }

            /* validate time_of_day */
            result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_TIME,
                    qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_TIME),
                    6, false);

            if (!result.equals("sucess")) {
                res.addError(result);
                logcat.error(result);

                return(false);
            }

            /* Validate gap */
            result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_GAP,
                    qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_GAP, "0"), 0, MAX_PERCENT);

            // gap defaults to '0' when absent and is checked against the range 0 to MAX_PERCENT.
            if (!result.equals("sucess")) {
                res.addError(result);
                logcat.error(result);

                return(false);
            }

            /* Warn about settings that have no effect with the configured aggregation period */
            String aggrPeriod = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD,
                    QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
            // Values are read with defaults, so an absent day_of_month counts as 1 and never
            // triggers the warning below.
            int dayOfMonth = qmCfg.getIntParam(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_MONTH,
                    QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT);

            // For example, day_of_month 15 with a daily period adds a warning, but the profile
            // still passes.
            if ((dayOfMonth != QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT)
                    && (!aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_MONTHLY))) {
                String msg = noEffectConfigurationMsg(quotaProfileName, QUOTA_PROFILE_DAY_OF_MONTH, dayOfMonth + "",
                        aggrPeriod);
                res.addWarning(msg);
                logcat.warn(msg);
            }

            String dayOfWeek = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_WEEK,
                    QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT);

            // The same pattern applies to day_of_week against the weekly period, and below to
            // time_of_day against the none period.
            if ((!dayOfWeek.equalsIgnoreCase(QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT))
                    && (!aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_WEEKLY))) {
                String msg = noEffectConfigurationMsg(quotaProfileName, QUOTA_PROFILE_DAY_OF_WEEK, dayOfWeek,
                        aggrPeriod);
                res.addWarning(msg);
                logcat.warn(msg);
            }

            String timeOfDay = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_TIME,
                    QUOTA_PROFILE_TIME_DEFAULT);

            if ((!timeOfDay.equalsIgnoreCase(QUOTA_PROFILE_TIME_DEFAULT))
                    && (aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_NONE))) {
                String msg = noEffectConfigurationMsg(quotaProfileName, QUOTA_PROFILE_TIME, timeOfDay, aggrPeriod);
                res.addWarning(msg);
                logcat.warn(msg);
            }

            /* Validate slice_period */
            String slicePeriod = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_SLICE_PERIOD,
                    QUOTA_PROFILE_SLICE_PERIOD_DEFAULT + "");
            // The full slice check runs here and fails the profile only on -2. The valid result is
            // discarded, because the slice count is recomputed further down.
            int slicePeriodValidation = validateAndGetSlicePeriod(quotaProfileSectionName, slicePeriod, aggrPeriod, res,
                    debugMode);
            if (slicePeriodValidation == INVALID_SLICE_PERIOD) {
                return(false);
            }

            // The penalty-specific checks run only for start, middle and last profiles.
            short sectionType = getProfileType(quotaProfileSections[i]);

            if (sectionType == PENALTY_PROFILE_START || sectionType == PENALTY_PROFILE_MIDDLE
                || sectionType == PENALTY_PROFILE_LAST) {
                if (!validatePenaltyParameters(quotaProfileSections[i], cfg, qmCfg, res, debugMode)) {
                    return(false);
                }
            }

            // Computes the aggregation length again for the fractional-quota warning; weekly, for
            // example, gives 7 * 1440 = 10080 minutes.
            int aggPeriodValueInMinues = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriod,
                res, debugMode);
            // This overload returns the configured slice exactly as parsed, so -1 stays -1 here
            // instead of being replaced by the aggregation length.
            int slicePeriodValidated = validateAndGetSlicePeriod(quotaProfileSectionName, slicePeriod, res, debugMode);
            // For example, a daily period with slice 60 gives 1440 / 60 = 24 slices.
            int numberOfSlices = aggPeriodValueInMinues / slicePeriodValidated;

            // Warning of no fixed division of bucket size per slice
            if (numberOfSlices > 1) {
                // For example, a bucket of 1000 over 24 slices leaves 1000 % 24 = 16, so the
                // warning names 16 as the fractional part that is ignored.
                int size = bucketSizes.size();
                for (int j = 0; j < size; j++) {
                    long bucketValue = Long.parseLong((String) bucketSizes.get(j));
                    long elapsedQuota = bucketValue % numberOfSlices;
                    if (elapsedQuota > 0) {
                        String msg = "Slice Quota should be a whole number. (" + bucketValue + "/" + numberOfSlices
                            + ") is a fractional number for bucket " + (j + 1) + " in " + quotaProfileSectionName
                            + LINE_SEPARATOR + "Please change the values appropriately else the fractional value: "
                            + elapsedQuota + " will be ignored in quota calculation. ";
                        res.addWarning(msg);
                        logcat.warn(msg);
                    }
                }
            }
        }

        return(true);
    }

    /**
     * For each chain, reads the start section's bucket_sizes count and requires every middle and
     * last section to have the same count; a start with 3 buckets and a last with 2 fails. It
     * stops at the first mismatch with an error naming both sections, and an empty map passes.
     */
    private boolean validateLinkedProfiles(HashMap<String, ArrayList> chainProfilesMap, CompleteConfFile qmCfg,
        ValidationResult res) {
        Iterator iter = chainProfilesMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String sourceProfile = (String) entry.getKey();
            int soruceBucketSize = qmCfg.getPropertyList(sourceProfile, QUOTA_PROFILE_BUCKET_SIZES).size();
            ArrayList<String> chainProfiles = (ArrayList) entry.getValue();
            Iterator<String> iterator = chainProfiles.iterator();

            while (iterator.hasNext()) {
                String linkProfile = iterator.next();

                if (soruceBucketSize != qmCfg.getPropertyList(linkProfile, QUOTA_PROFILE_BUCKET_SIZES).size()) {
                    String msg = "Number of buckets "
                        + " in penalty chain " + sourceProfile + " and " + linkProfile + " must be the same";
                    res.addError(msg);
                    logcat.info(msg);

                    return(false);
                }
            }
        }

        return(true);
    }

    /**
     * Values ending in ' minutes' go to the numeric parser. Anything else, null included, must
     * match one of AGGREGATION_PERIODS_TYPES through ConfigurationUtil.validate.
     */
    private boolean validateAggregationPeriod(String quotaProfileSectionName, String aggPeriodStr, ValidationResult res,
        boolean debugMode) {
        if (aggPeriodStr != null && aggPeriodStr.endsWith(" minutes")) {
            long value = validateAndGetMinutesAggregationPeriodType(quotaProfileSectionName, aggPeriodStr, res,
                debugMode);

            if (value == INVALID_AGGREGATION_PERIOD) {
                return(false);
            }
        } else {
            String result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD,
                    aggPeriodStr, QuotaProfile.AGGREGATION_PERIODS_TYPES, false);

            if (!result.equals("sucess")) {
                res.addError(result);
                logcat.error(result);

                return(false);
            }
        }

        return(true);
    }

    /**
     * Parses the number before ' minutes' and enforces a minimum of 30, or 3 in debug mode. '45
     * minutes' returns 45, '20 minutes' returns -2 outside debug, and 'x minutes' fails parsing. A
     * null res suppresses the error text, as when applyConfiguration computes slices.
     */
    private int validateAndGetMinutesAggregationPeriodType(String quotaProfileSectionName, String aggPeriodStr,
        ValidationResult res, boolean debugMode) {
        int value = INVALID_AGGREGATION_PERIOD;
        String valueString;

        try {
            // indexOf finds the first occurrence, so '45 minutes' gives position 2 and the value
            // string '45'.
            int pos = aggPeriodStr.indexOf(" minutes");
            valueString = aggPeriodStr.substring(0, pos);
            // Surrounding spaces in the number make parseInt throw; ' 45 minutes', for example,
            // yields ' 45', which is reported as not a valid integer.
            value = Integer.parseInt(valueString);

            if (!debugMode) {
                if (value < 30L) {
                    if (res != null) {
                        addValidationErrorMessage(quotaProfileSectionName, 30L, res);
                    }

                    return(INVALID_AGGREGATION_PERIOD);
                }

                return(value);
            } else {
                if (value < 3L) {
                    if (res != null) {
                        addValidationErrorMessage(quotaProfileSectionName, 3L, res);
                    }

                    return(INVALID_AGGREGATION_PERIOD);
                }

                return(value);
            }

        } catch (NumberFormatException ex) {
            if (res != null) {
                String msg = QUOTA_PROFILE_AGGR_PERIOD + " in " + quotaProfileSectionName
                    + " must be a valid integer";
                res.addError(msg);
                logcat.debug(msg);
            }

            return(INVALID_AGGREGATION_PERIOD);
        }
    }

    /**
     * Builds the 'must be equal or greater than' error for an aggregation period below its minimum
     * and adds it to res and to the debug log. res must not be null, which is why the callers test
     * it first.
     */
    public void addValidationErrorMessage(String quotaProfileSectionName, long agg_period, ValidationResult res) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(QUOTA_PROFILE_AGGR_PERIOD).append(" in ");
        strBuilder.append(quotaProfileSectionName);
        strBuilder.append(" must be equal or greater than ");
        strBuilder.append(agg_period);
        res.addError(strBuilder.toString());
        logcat.debug(strBuilder);
    }

    /**
     * Converts an aggregation period string into minutes: N minutes gives N (or -2 if invalid),
     * hourly 60, daily 1440, weekly 10080, and anything else -2. Monthly uses the current calendar
     * month, so a 31-day month gives 44640 and a 30-day month 43200. aggPeriodStr must not be
     * null.
     */
    private int validateAndGetAggregationPeriodInMinutes(String quotaProfileSectionName, String aggPeriodStr,
        ValidationResult res, boolean debugMode) {
        int aggPeriodValueInMinues = INVALID_AGGREGATION_PERIOD;

        if (aggPeriodStr.endsWith(" minutes")) {
            aggPeriodValueInMinues = validateAndGetMinutesAggregationPeriodType(quotaProfileSectionName, aggPeriodStr,
                    res, debugMode);
        } else if (aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_HOURLY)) {
            aggPeriodValueInMinues = 60;
        } else if (aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_DAILY)) {
            aggPeriodValueInMinues = 60 * 24; // minutes in hour * hours in day
        } else if (aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_WEEKLY)) {
            aggPeriodValueInMinues = 7 * (60 * 24); // minutes in hour * hours in day * days in week
        } else if (aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_MONTHLY)) {
            // days in the current month * minutes in day
            aggPeriodValueInMinues = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) * (60 * 24);
        } else { // If the aggregation period is not supported no need to continue the validation
            aggPeriodValueInMinues = INVALID_AGGREGATION_PERIOD;
        }

        return(aggPeriodValueInMinues);
    }

    /**
     * Validates slice_period against the profile's aggregation period and returns the slice in
     * minutes, or -2. An empty value or -1 means one slice covering the whole period (daily
     * returns 1440), or -1 if the period has no length. Otherwise the value must pass the minimum,
     * must not be 0, must not be combined with a period of no length or the
     * AGGREGATION_PERIODS_TYPES[3] type, must divide the period evenly, and must give 1 to 24
     * slices.
     */
    private int validateAndGetSlicePeriod(String quotaProfileSectionName, String strSlicePeriod, String aggrPeriodStr,
        ValidationResult res, boolean debugMode) {
        int aggPeriodValueInMinues = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriodStr,
                res, debugMode);

        // Without a slice period the whole aggregation period is a single slice
        if (strSlicePeriod == null || strSlicePeriod.length() == 0 || strSlicePeriod.equalsIgnoreCase("-1")) {
            if (aggPeriodValueInMinues == INVALID_AGGREGATION_PERIOD) { // No aggregation period length to use
                return(QUOTA_PROFILE_SLICE_PERIOD_DEFAULT);
            } else {
                return(aggPeriodValueInMinues);
            }
        }

        // The short overload applies the integer parse and the minimum of 10, or 1 in debug mode.
        int slicePeriod = validateAndGetSlicePeriod(quotaProfileSectionName, strSlicePeriod, res, debugMode);
        if (slicePeriod == INVALID_SLICE_PERIOD) {// We have to exit
            return(INVALID_SLICE_PERIOD);
        }

        // Guards the modulo and division below against a zero slice.
        if (slicePeriod == 0) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(QUOTA_PROFILE_SLICE_PERIOD).append(" in ");
            strBuilder.append(quotaProfileSectionName).append(" is not valid.").append(LINE_SEPARATOR)
                .append(QUOTA_PROFILE_SLICE_PERIOD);
            strBuilder.append(" must be equal or greater than ");
            if (!debugMode) {
                strBuilder.append(10L);
            } else {
                strBuilder.append(1L);
            }

            res.addError(strBuilder.toString());
            logcat.debug(strBuilder);

            return(INVALID_SLICE_PERIOD);
        }

        // Parses the string a second time; it already parsed successfully above, so no exception
        // is expected here.
        boolean isMonthlyWithSlice = ((aggrPeriodStr != null)
                && (aggrPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIODS_TYPES[3])) && (Integer
                    .parseInt(strSlicePeriod) != -1));
        // For example, none or an unrecognised period gives -2 minutes, so any explicit slice is
        // rejected here.
        if ((aggPeriodValueInMinues == INVALID_AGGREGATION_PERIOD) || (isMonthlyWithSlice && slicePeriod != -1)) {
            String msg = QUOTA_PROFILE_SLICE_PERIOD + " in " + quotaProfileSectionName + " is not valid."
                + LINE_SEPARATOR + "In case of monthly or none(infinity) aggregation period types "
                + QUOTA_PROFILE_SLICE_PERIOD + " should not be set or left empty.";
            res.addError(msg);
            logcat.debug(msg);

            return(INVALID_SLICE_PERIOD);
        }

        // For example, daily 1440 with slice 100 leaves a remainder of 40 and is rejected.
        if (aggPeriodValueInMinues % slicePeriod > 0) {
            String msg = QUOTA_PROFILE_SLICE_PERIOD + " in " + quotaProfileSectionName + " is not valid."
                + LINE_SEPARATOR
                + "Aggregation period devided by Slice period that represent number of slices per aggregation period must be a whole number";
            res.addError(msg);
            logcat.debug(msg);

            return(INVALID_SLICE_PERIOD);
        }

        // For example, hourly 60 / 10 = 6 slices passes, while daily 1440 / 30 = 48 slices exceeds
        // 24 and fails.
        int numberOfSlices = aggPeriodValueInMinues / slicePeriod;
        if (numberOfSlices < MIN_NUMBER_OF_SLICE || numberOfSlices > MAX_NUMBER_OF_SLICE) {
            String msg = QUOTA_PROFILE_SLICE_PERIOD + " in " + quotaProfileSectionName + " is not valid."
                + LINE_SEPARATOR
                + "Number of slices which is calculated by aggregation period devided by slice period "
                + " is " + numberOfSlices + ". This number must be equal or greater than " + MIN_NUMBER_OF_SLICE
                + " and equal or smaller than " + MAX_NUMBER_OF_SLICE;
            res.addError(msg);
            logcat.debug(msg);

            return(INVALID_SLICE_PERIOD);
        }

        return(slicePeriod);
    }

    /**
     * Parses slice_period and enforces only the minimum. Outside debug, any value other than -1
     * that is below 10 fails; in debug, the limit is below 1. So '5' gives -2 normally and 5 in
     * debug mode. Non-integer text gives -2, and errors are recorded only when res is non-null.
     */
    private int validateAndGetSlicePeriod(String quotaProfileSectionName, String strSlicePeriod, ValidationResult res,
        boolean debugMode) {
        try {
            int slicePeriod = Integer.parseInt(strSlicePeriod);

            if (!debugMode) {
                if ((slicePeriod != -1) && (slicePeriod < 10L)) {
                    if (res != null) {
                        String msg = QUOTA_PROFILE_SLICE_PERIOD + " in " + quotaProfileSectionName
                            + " must be equal or greater than " + 10L;

                        res.addError(msg);
                        logcat.debug(msg);
                    }

                    return(INVALID_SLICE_PERIOD);
                }

                return(slicePeriod);
            } else {
                if (!(slicePeriod == -1) && (slicePeriod < 1L)) {
                    if (res != null) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(QUOTA_PROFILE_SLICE_PERIOD).append(" in ");
                        strBuilder.append(quotaProfileSectionName + " must be equal or greater than ");
                        strBuilder.append(1L);

                        res.addError(strBuilder.toString());
                        logcat.debug(strBuilder);
                    }

                    return(INVALID_SLICE_PERIOD);
                }

                return(slicePeriod);
            }
        } catch (NumberFormatException ex) {
            if (res != null) {
                String msg = QUOTA_PROFILE_SLICE_PERIOD + " in " + quotaProfileSectionName
                    + " must be a valid integer";
                res.addError(msg);
                logcat.debug(msg);
            }

            return(INVALID_SLICE_PERIOD);
        }
    }

    /**
     * Checks one start, middle or last penalty profile in this order: a single package, the
     * penalty_profile targets, penalty_period, a measurable aggregation period, and a defined
     * slice that divides penalty_period. It then checks each post_penalty.* property's threshold
     * syntax, target and slice period. It returns false at the first failure after adding one
     * error.
     */
    private boolean validatePenaltyParameters(CompleteConfFile.Section quotaProfileSection, CompleteConfiguration cfg,
        CompleteConfFile qmCfg, ValidationResult res, boolean debugMode) {
        String quotaProfileSectionName = quotaProfileSection.getName();
        logcat.debug(quotaProfileSectionName + " is a penalty profile");
        String result = null;

        Vector packages = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_PACKAGES);

        // A penalty profile maps to exactly one package; more than one fails, and an empty list
        // was already rejected by the packages check.
        if (packages.size() > 1) {
            result = quotaProfileSectionName + " is a penalty profile, therefore it must have a single '"
                + QUOTA_PROFILE_PACKAGES + "' value";
            res.addError(result);
            logcat.error(result);

            return(false);
        }

        Vector penaltyProfileBucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES);
        CompleteConfFile.Property penaltyProfile = quotaProfileSection.getProperty(QUOTA_PROFILE_PENALTY_PROFILE);

        if (penaltyProfile != null) { // Empty field is valid (missing profile)
            String penaltyProfileVal = penaltyProfile.getValue();

            // 'none' ends a chain, so it is accepted only where getProfileType returns last,
            // meaning the section also carries post_penalty properties.
            if (penaltyProfileVal.equalsIgnoreCase("none")) {
                short profileType = getProfileType(quotaProfileSection);

                if (profileType != PENALTY_PROFILE_LAST) {
                    result = quotaProfileSectionName + ": Property '" + QUOTA_PROFILE_PENALTY_PROFILE
                        + "'; none value is valid only for the last penalty profile in chain.";
                    res.addError(result);
                    logcat.error(result);

                    return(false);
                }
            } else { // validate non-empty penalty_profile
                // penalty_profile names one target per bucket, so two buckets need two
                // comma-separated names; a last profile is exempt from this count check.
                Vector penaltyProfileSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_PENALTY_PROFILE);
                if (penaltyProfileBucketSizes.size() != penaltyProfileSizes.size()
                    && getProfileType(quotaProfileSection) != PENALTY_PROFILE_LAST) {
                    result = "The Number of " + QUOTA_PROFILE_PENALTY_PROFILE + " and " + QUOTA_PROFILE_BUCKET_SIZES
                        + " in " + quotaProfileSectionName + " should be same.";
                    res.addError(result);
                    logcat.error(result);

                    return(false);
                }

                String[] penaltyProfileValue = penaltyProfileVal.split(",");

                for (int i = 0; i < penaltyProfileValue.length; i++) {
                    String fullPenaltyProfileName = QUOTA_PROFILE_SECTION + penaltyProfileValue[i];
                    // Each target must exist in the quota file and must carry post_penalty
                    // properties; a target whose type is start (penalty_profile only) is rejected.
                    short penaltyProfileType = getProfileType(qmCfg.getSection1(fullPenaltyProfileName));

                    if (penaltyProfileType == NON_EXISING_PROFILE) {
                        result = quotaProfileSectionName + ": Property '" + QUOTA_PROFILE_PENALTY_PROFILE + "'; "
                            + penaltyProfileValue[i] + " profile does not exist in configuration file";
                        res.addError(result);
                        logcat.error(result);

                        return(false);
                    }

                    if (penaltyProfileType == PENALTY_PROFILE_START) {
                        result = quotaProfileSectionName + ": Property '" + QUOTA_PROFILE_PENALTY_PROFILE + "'; "
                            + penaltyProfile.getName() + " does not have post penalty property, therefore is "
                             + "can not be a penalty profile";
                        res.addError(result);
                        logcat.error(result);

                        return(false);
                    }
                }
            } // valid penalty_profile
        }

        // An absent or 'NONE' penalty_period counts as 0 (the comparison ignores letter case),
        // which passes the slice-multiple test below.
        String penaltyPeriod = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_PENALTY_PERIOD, null);
        long penaltyPeriodAsInt = 0;

        try {
            if ((penaltyPeriod != null) && (!penaltyPeriod.equalsIgnoreCase("NONE"))) {
                penaltyPeriodAsInt = Long.parseLong(penaltyPeriod);
            }
        } catch (NumberFormatException e) {
            result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_PENALTY_PERIOD + '=' + penaltyPeriod
                + " must be an integer value";
            res.addError(result);
            logcat.error(result);

            return(false);
        }

        String aggregationPeriodValue = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD);

        // Penalty profiles need a measurable period, so the AGGREGATION_PERIODS_TYPES[5] type is
        // rejected outright.
        if (aggregationPeriodValue.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIODS_TYPES[5])) { // Aggregation Period NONE
            result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_AGGR_PERIOD + " can not have "
                + QuotaProfile.AGGREGATION_PERIODS_TYPES[5] + " aggragation values";
            res.addError(result);
            logcat.error(result);

            return(false);
        }

        String aggrPeriod = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD,
                QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);

        // Returns -2 for an unknown type, which ends the check without adding a further message.
        long aggragationPeriodInMinutes = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriod,
                res, debugMode);

        if (aggragationPeriodInMinutes == INVALID_AGGREGATION_PERIOD) {
            return(false);
        }

        String strSlicePeriod = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_SLICE_PERIOD,
                QUOTA_PROFILE_SLICE_PERIOD_DEFAULT + "");
        long slicePeriod = validateAndGetSlicePeriod(quotaProfileSectionName, strSlicePeriod, aggrPeriod, res,
                debugMode);

        // Because the aggregation period is already known to have a length, -1 cannot come back
        // here, and a penalty profile always ends up with a concrete slice in minutes.
        if (slicePeriod == INVALID_SLICE_PERIOD || slicePeriod == QUOTA_PROFILE_SLICE_PERIOD_DEFAULT) {
            return(false);
        }

        // A monthly penalty period is not bound to the slice period
        if ((!aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIODS_TYPES[3]))
                && (penaltyPeriodAsInt % slicePeriod > 0)) {
            // For example, slice 60 with penalty_period 180 passes, while 90 leaves a remainder of
            // 30 and fails.
            result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_PENALTY_PERIOD
                + " value must be expressed as a product of the slice period";
            res.addError(result);
            logcat.error(result);

            return(false);
        }

        // Looks this same section up again through getSection, recomputes its slice from the raw
        // properties, and requires the result to equal slicePeriod.
        long penaltySlicePeriod = validateAndGetSlicePeriodFromPenaltyProfile(qmCfg, quotaProfileSectionName,
                quotaProfileSectionName, res, debugMode);

        if (penaltySlicePeriod == INVALID_SLICE_PERIOD) {
            return(false);
        }

        if (!validatePenaltySlicePeriod(quotaProfileSectionName, slicePeriod, quotaProfileSectionName,
                penaltySlicePeriod, res)) {
            return(false);
        }

        /* Start Check Post Penalty properties ,check only if there is a post penalty property */
        CompleteConfFile.Property[] matchProperties = quotaProfileSection
                .getProperties(SMCompleteConf.getPropertiesFilter(QUOTA_PROFILE_POST_PENALTY_PREFIX));
        // Threshold state is declared outside the loop, so thresholdValue and thresholdValues
        // carry over from one property to the next.
        String threshold = null;
        String[] thresholdValues = null;
        long thresholdValue = 0;
        Vector bucketSizes = null;
        String bucketSize = null;
        // Maps each target profile name to the first property that named it, so that two
        // thresholds leading to the same profile can be rejected.
        HashMap postPenaltyPackages = new HashMap();

        for (int j = 0; j < matchProperties.length; j++) {
            // The property value is the target profile name; the threshold is the part of the
            // property name after 'post_penalty.'.
            String tmpFullPenaltyProfileName = QUOTA_PROFILE_SECTION + matchProperties[j].getValue();
            threshold = matchProperties[j].getName().substring(QUOTA_PROFILE_POST_PENALTY_PREFIX.length());
            // Bracketed form: the name contains '[' and ends with ']', as in '[50]' or '[40|60]'.
            if (threshold.indexOf(POST_PENALTY_PERCENTAGE_START, 0) != -1
                    && threshold.indexOf(POST_PENALTY_PERCENTAGE_END, threshold.length() - 1) != -1) {
                if (threshold.indexOf(POST_PENALTY_OR) != -1) {
                    // Strips the outer brackets and splits on '|', which is escaped because split
                    // takes a regex; '[40|60]' gives 40 and 60.
                    thresholdValues = threshold.substring(1, threshold.length() - 1).split("\\" + POST_PENALTY_OR);

                    // One percentage per bucket, so the count must equal this profile's
                    // bucket_sizes count.
                    if (!validateNumOfThresholdsAndBuckets(thresholdValues, penaltyProfileBucketSizes,
                            quotaProfileSectionName, matchProperties, res, j)) {
                        return(false);
                    }

                    for (int k = 0; k < thresholdValues.length; k++) {
                        try {
                            thresholdValue = Long.parseLong(thresholdValues[k].trim());
                        } catch (NumberFormatException e) {
                            // Records an error but does not return, so checking continues with the
                            // previous thresholdValue.
                            validateThresholdType(quotaProfileSectionName, thresholdValue, matchProperties, j, res);
                        }

                        // Each percentage must lie between 1 and 100; both 0 and 150 fail.
                        if (!validateThresholdValueWithinHundred(quotaProfileSectionName, thresholdValue,
                                matchProperties, j, res)) {
                            return(false);
                        }
                    }
                } else {
                    // Single percentage: '[50]' becomes '50' and applies to every bucket.
                    threshold = threshold.substring(1, threshold.length() - 1);
                    try {
                        thresholdValue = Long.parseLong(threshold.trim());
                        thresholdValues = new String[1];
                        thresholdValues[0] = threshold.trim();
                    } catch (NumberFormatException e) {
                        validateThresholdType(quotaProfileSectionName, thresholdValue, matchProperties, j, res);
                    }
                    if (!validateThresholdValueWithinHundred(quotaProfileSectionName, thresholdValue,
                            matchProperties, j, res)) {
                        return(false);
                    }
                }
            } else {
                // The unbracketed form may not contain a stray bracket; '50]', for example, fails.
                if (threshold.indexOf(POST_PENALTY_PERCENTAGE_START) != -1
                        || threshold.indexOf(POST_PENALTY_PERCENTAGE_END) != -1) {
                    result = quotaProfileSectionName + ": Property " + matchProperties[j].getName()
                        + " threshold value(s) should be inside the square brackets " + POST_PENALTY_PERCENTAGE_START
                        + " " + POST_PENALTY_PERCENTAGE_END + "if threshold value is configured as percentage";
                    res.addError(result);
                    logcat.error(result);

                    return(false);
                }

                if (threshold.indexOf(POST_PENALTY_OR) != -1) {
                    // Absolute thresholds per bucket, such as '500|800', with one value for each
                    // bucket.
                    thresholdValues = threshold.split("\\" + POST_PENALTY_OR);
                    if (!validateNumOfThresholdsAndBuckets(thresholdValues, penaltyProfileBucketSizes,
                            quotaProfileSectionName, matchProperties, res, j)) {
                        return(false);
                    }
                    for (int k = 0; k < thresholdValues.length; k++) {
                        try {
                            thresholdValue = Long.parseLong(thresholdValues[k].trim());
                        } catch (NumberFormatException e) {
                            validateThresholdType(quotaProfileSectionName, thresholdValue, matchProperties, j, res);
                        }
                    }
                } else {
                    try {
                        // A single absolute threshold is kept as a one-element array, so the
                        // bucket loop below uses it for every bucket.
                        thresholdValue = Long.parseLong(threshold.trim());
                        thresholdValues = new String[1];
                        thresholdValues[0] = threshold.trim();
                    } catch (NumberFormatException e) {
                        validateThresholdType(quotaProfileSectionName, thresholdValue, matchProperties, j, res);
                    }
                }
                // Absolute thresholds must not exceed their bucket; with buckets 1000,2000, the
                // threshold '500|2500' fails on bucket[2].
                bucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES);
                int bucketSizesSize = bucketSizes.size();
                for (int k = 0; k < bucketSizesSize; k++) {
                    bucketSize = bucketSizes.get(k).toString();
                    // A single unbracketed value applies to every bucket, as the loader repeats it
                    // once per bucket.
                    if (Long.parseLong(thresholdValues[thresholdValues.length == 1 ? 0 : k])
                            > Long.parseLong(bucketSize)) {
                        result = quotaProfileSectionName + ": Property " + matchProperties[j].getName()
                            + " threshold value is bigger than bucket[" + (k + 1) + "]=" + bucketSize;
                        res.addError(result);
                        logcat.error(result);

                        return(false);
                    }
                }
            }

            // Add+Chk post penalty packages; post penalty packages must not post on the same penalty profile.
            Object tmp = postPenaltyPackages.get(matchProperties[j].getValue());
            if (tmp != null) {
                result = quotaProfileSectionName + ": Both '" + matchProperties[j].getName() + "' and '"
                    + tmp.toString() + "' properties has the same " + matchProperties[j].getValue() + " profile value";
                res.addError(result);
                logcat.error(result);

                return(false);
            }

            postPenaltyPackages.put(matchProperties[j].getValue(), matchProperties[j].getName());
            // End Add+Chk post penalty packages

            short postPenaltyProfileType = getProfileType(qmCfg.getSection1(tmpFullPenaltyProfileName));

            // The target named by the property value must exist in the quota file.
            if (postPenaltyProfileType == NON_EXISING_PROFILE) {
                result = quotaProfileSectionName + ": Property '" + matchProperties[j].getName() + "'; "
                    + matchProperties[j].getValue() + " profile does not exist in configuration file";
                res.addError(result);
                logcat.error(result);

                return(false);
            }

            // A target with neither penalty_profile nor post_penalty properties is not part of any
            // chain and is rejected.
            if (postPenaltyProfileType == NON_PENALTY_PROFILE) {
                result = quotaProfileSectionName + ": Property " + matchProperties[j].getName()
                    + " is related to non penalty profile " + matchProperties[j].getValue();
                res.addError(result);
                logcat.error(result);

                return(false);
            }

            // Every post-penalty target must use the same slice period as this profile; a slice of
            // 60 here and 30 in the target fails.
            long tmpPenaltySlicePeriod = validateAndGetSlicePeriodFromPenaltyProfile(qmCfg, quotaProfileSectionName,
                    tmpFullPenaltyProfileName, res, debugMode);

            if (tmpPenaltySlicePeriod == INVALID_SLICE_PERIOD) {
                return(false);
            }

            if (!validatePenaltySlicePeriod(quotaProfileSectionName, slicePeriod, tmpFullPenaltyProfileName,
                    tmpPenaltySlicePeriod, res)) {
                return(false);
            }
        }
        /* End Check Post Penalty properties */

        return(true);
    }

    /*
     * Make sure that if a penalty profile is configured the # of thresholds provided is equal to the # of buckets in
     * the profile
     */
    private boolean validateNumOfThresholdsAndBuckets(String[] thresholdValues, Vector penaltyProfileBucketSizes,
        String quotaProfileSectionName, CompleteConfFile.Property[] matchProperties, ValidationResult res, int count) {
        // For example, '[40|60]' against three buckets fails with this error, which names the
        // property.
        if (thresholdValues.length != penaltyProfileBucketSizes.size()) {
            String result = quotaProfileSectionName + ": Property " + matchProperties[count].getName()
                + " Number of threshold value should be same as bucket sizes";
            res.addError(result);
            logcat.error(result);

            return(false);
        }

        return(true);
    }

    /**
     * Accepts percentages from 1 to 100 inclusive: 100 passes and 0 fails.
     */
    private boolean validateThresholdValueWithinHundred(String quotaProfileSectionName, long thresholdValue,
        CompleteConfFile.Property[] matchProperties, int count, ValidationResult res) {
        if (!(thresholdValue > 0 && thresholdValue <= MAX_PERCENT)) {
            String result = quotaProfileSectionName + ": Property " + matchProperties[count].getName()
                + " threshold value should be between 1 - 100 % if threshold value is configured as percentage";
            res.addError(result);
            logcat.error(result);

            return(false);
        }

        return(true);
    }

    /**
     * Always adds the integer-format error and returns false; thresholdValue is not read.
     */
    private boolean validateThresholdType(String quotaProfileSectionName, long thresholdValue,
        CompleteConfFile.Property[] matchProperties, int count, ValidationResult res) {
        String result = quotaProfileSectionName + ": Property '" + matchProperties[count].getName()
            + "' threshold part must be an integer value within the brackets " + POST_PENALTY_PERCENTAGE_START + " "
            + POST_PENALTY_PERCENTAGE_END + "if threshold value is configured as percentage";
        res.addError(result);
        logcat.error(result);

        return(false);
    }

    /**
     * Plain equality of two slice periods in minutes; the error names both profiles and both
     * values.
     */
    private boolean validatePenaltySlicePeriod(String quotaProfileSectionName, long slicePeriod, String penaltyProfile,
        long penaltuSlicePeriod, ValidationResult res) {
        if (penaltuSlicePeriod != slicePeriod) {
            String result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_SLICE_PERIOD + " must be equal to "
                + "all associate penalty profile slice period." + LINE_SEPARATOR + QUOTA_PROFILE_SLICE_PERIOD
                + " in " + quotaProfileSectionName + " profile equal to " + slicePeriod + " while "
                + QUOTA_PROFILE_SLICE_PERIOD + " in " + penaltyProfile + " penalty profile equal to "
                + penaltuSlicePeriod;
            res.addError(result);
            logcat.error(result);

            return(false);
        }

        return(true);
    }

    /**
     * Looks the section up as Properties and computes its slice with the five-argument overload,
     * using its own aggregation period. An absent slice falls back to -1 and an absent period to
     * QUOTA_PROFILE_AGGR_PERIOD_DEFAULT. Returns -2 for a missing section, an invalid slice or a
     * resulting slice of -1.
     */
    private long validateAndGetSlicePeriodFromPenaltyProfile(CompleteConfFile qmCfg, String profileSectionName,
        String penaltyProfileSectionName, ValidationResult res, boolean debugMode) {
        Properties penaltyProperty = qmCfg.getSection(penaltyProfileSectionName);

        if (penaltyProperty == null) {
            String msg = profileSectionName + ": Property '" + QUOTA_PROFILE_PENALTY_PROFILE + "'; "
                + penaltyProfileSectionName + " profile does not exist in configuration file";
            res.addError(msg);
            logcat.error(msg);

            return(INVALID_SLICE_PERIOD);
        }

        String penaltyStrSlicePeriod = penaltyProperty.getProperty(QUOTA_PROFILE_SLICE_PERIOD,
                QUOTA_PROFILE_SLICE_PERIOD_DEFAULT + "");
        String penaltyStrAggPeriod = penaltyProperty.getProperty(QUOTA_PROFILE_AGGR_PERIOD,
                QUOTA_PROFILE_AGGR_PERIOD_DEFAULT + "");

        long penaltySlicePeriod = validateAndGetSlicePeriod(penaltyProfileSectionName, penaltyStrSlicePeriod,
                penaltyStrAggPeriod, res, debugMode);

        if (penaltySlicePeriod == INVALID_SLICE_PERIOD || penaltySlicePeriod == QUOTA_PROFILE_SLICE_PERIOD_DEFAULT) {
            return(INVALID_SLICE_PERIOD);
        }

        return(penaltySlicePeriod);
    }

    /**
     * Classifies a section from two facts: a penalty_profile other than 'none', and at least one
     * post_penalty.* property. Both give middle, only post-penalty gives last, only
     * penalty_profile gives start, and neither gives non-penalty. A null section gives
     * non-existing.
     */
    private short getProfileType(CompleteConfFile.Section profileSection) {
        if (profileSection == null) {
            return NON_EXISING_PROFILE;
        }

        boolean isPenaltyProfileExists = false;
        CompleteConfFile.Property prop = profileSection.getProperty(QUOTA_PROFILE_PENALTY_PROFILE);

        if (prop != null) {
            // 'none' in any letter case counts as having no penalty_profile, which lets a last
            // profile declare it.
            if (!prop.getValue().equalsIgnoreCase("none")) {
                isPenaltyProfileExists = true;
            }
        }

        boolean isPostPenaltyExists = false;
        CompleteConfFile.Property[] props = profileSection
                .getProperties(SMCompleteConf.getPropertiesFilter(QUOTA_PROFILE_POST_PENALTY_PREFIX));

        if (props != null && props.length > 0) {
            isPostPenaltyExists = true;
        }

        if (isPenaltyProfileExists && isPostPenaltyExists) {
            return(PENALTY_PROFILE_MIDDLE);
        }

        if (isPostPenaltyExists) {
            return(PENALTY_PROFILE_LAST);
        }

        if (isPenaltyProfileExists) {
            return(PENALTY_PROFILE_START);
        }

        return(NON_PENALTY_PROFILE);
    }

    /**
     * For example, ('gold', 'day_of_month', '15', 'daily') gives 'gold: the configuration of
     * day_of_month to 15 has no effect since the aggregation period is configured to daily'.
     */
    private String noEffectConfigurationMsg(String section, String property, String value, String aggrPeriod) {
        return(section + ": the configuration of " + property + " to " + value
            + " has no effect since the aggregation period is configured to " + aggrPeriod);
    }

    /**
     * Requires a non-empty list in which every entry parses as an int between minValue and
     * maxValue. The first bad entry adds an error, marks res as FAILURE and returns false.
     */
    private boolean validateIntVector(CompleteConfiguration cfg, String sectionName, String propertyName, Vector vec,
        int minValue, int maxValue, CompleteConfiguration errorCfg, ValidationResult res) {
        String msgPrefix = sectionName + ": property '" + propertyName + "' ";

        // A missing property and an empty list fail with the same message.
        if ((vec == null) || (vec.size() == 0)) { // no vector, or vector with null value
            String msg = msgPrefix + "does not exist or empty";
            res.addError(msg);
            res.setResult("FAILURE");

            return(false);
        }

        int vecSize = vec.size();

        for (int i = 0; i < vecSize; i++) {
            try {
                int val = Integer.parseInt((String) vec.get(i));

                // Both bounds are inclusive, so minValue and maxValue themselves pass.
                if ((val < minValue) || (val > maxValue)) { // wrong value
                    String msg = msgPrefix + "must be in range (" + minValue + '-' + maxValue + ')';
                    res.addError(msg);
                    res.setResult("FAILURE");

                    return(false);
                }
            } catch (NumberFormatException ex) { // wrong value
                String msg = msgPrefix + "must be a list of integer types " + '(' + ((String) vec.get(i)) + ')';
                res.addError(msg);
                res.setResult("FAILURE");

                return(false);
            }
        }

        return(true);
    }

    /**
     * The long counterpart of validateIntVector, used for bucket and dosage sizes; '-1' fails the
     * lower bound of 0, and '1.5' fails parsing.
     */
    private boolean validateLongVector(CompleteConfiguration cfg, String sectionName, String propertyName, Vector vec,
        long minValue, long maxValue, CompleteConfiguration errorCfg, ValidationResult res) {
        String msgPrefix = sectionName + ": property '" + propertyName + "' ";

        if ((vec == null) || (vec.size() == 0)) { // no vector, or vector with null value
            String msg = msgPrefix + "does not exist or empty";
            res.addError(msg);
            res.setResult("FAILURE");

            return(false);
        }

        int vecSize = vec.size();

        for (int i = 0; i < vecSize; i++) {
            try {
                long val = Long.parseLong((String) vec.get(i));

                if ((val < minValue) || (val > maxValue)) { // wrong value
                    String msg = msgPrefix + "must be in range (" + minValue + '-' + maxValue + ')';
                    res.addError(msg);
                    res.setResult("FAILURE");

                    return(false);
                }
            } catch (NumberFormatException ex) { // wrong value
                String msg = msgPrefix + "must be a list of long types " + '(' + ((String) vec.get(i)) + ')';
                res.addError(msg);
                res.setResult("FAILURE");

                return(false);
            }
        }

        return(true);
    }

    /**
     * Runs the checks in stages and stops at the first failing one: the Quota Manager section of
     * cfg, then, only when start is set, loading p3qm.cfg, the profile sections and the RDR server
     * section. With start off, the file and profile errors are never looked for. It also sets
     * confDir along the way.
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg) {
        ValidationResult res = new ValidationResult();

        // Start Initialize config directory member
        StringBuffer confDirBuff = new StringBuffer();
        // For example, a root of '/opt/x' gives '/opt/x/config/' on a system whose separator is
        // '/'.
        confDirBuff.append(FileManagerMBean.getRoot());

        // The separator is added only when the root lacks one, so the path never gets a doubled
        // separator.
        if (!confDirBuff.toString().endsWith(File.separator)) {
            confDirBuff.append(File.separator);
        }

        confDirBuff.append("config");
        confDirBuff.append(File.separator);
        this.confDir = confDirBuff.toString();
        // Registers the full path of the quota file with AgentDelegate.
        AgentDelegate.addSupportAbsoluteFile(confDir + QUOTA_MANAGER_CONFIGURATION_FILE_NAME);

        // End Initialize config directory member
        if (!validateQuotaManagerSection(cfg, res)) {
            res.setResult("FAILURE");

            return(res);
        }

        // Read again from cfg, since validateQuotaManagerSection reports only pass or fail and not
        // the parsed values.
        boolean isStartedCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);

        if (!isStartedCfg) {
            return(res);
        }

        // Debug mode lowers the minimum aggregation and slice periods during profile validation.
        boolean isDebug = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE,
                QUOTA_MANAGER_DEBUG_MODE_DEFAULT);

        // Start P3QM.CFG file load in try-catch block to cover unreadable file
        CompleteConfFile qmCfg = null;

        // LegUtils.loadConfigFile can throw IllegalArgumentException, whose message becomes the
        // validation error.
        try {
            qmCfg = LegUtils.loadConfigFile(QUOTA_MANAGER_CONFIGURATION_FILE_NAME, true);
        } catch (IllegalArgumentException ex) {
            res.addError(ex.getMessage());
            res.setResult("FAILURE");

            return(res);
        }

        if (qmCfg == null) {
            res.addError("Failed loading " + QUOTA_MANAGER_CONFIGURATION_FILE_NAME);
            res.setResult("FAILURE");

            return(res);
        }

        // Parse errors kept by the loaded file are copied into res and stop validation.
        if ((qmCfg.getErrors() != null) && (qmCfg.getErrors().length > 0)) {
            res.addErrors(qmCfg.getErrors());
            res.setResult("FAILURE");

            return(res);
        }

        // End P3QM.CFG file load in try-catch block to cover unreadable file
        if (!validateQuotaProfileSection(cfg, qmCfg, res, isDebug)) {
            res.setResult("FAILURE");

            return(res);
        }

        if (!validateQuotaRDRServerSection(qmCfg, res)) {
            res.setResult("FAILURE");

            return(res);
        }

        return(res);
    }

    /**
     * Validates the RDR server section of the quota file with the same three-array call as the
     * Quota Manager section; a missing section passes and defaults apply. max_connections must
     * also lie between 1 and 200, and it is read with a default of 8 when absent.
     */
    private boolean validateQuotaRDRServerSection(CompleteConfFile qmCfg, ValidationResult res) {
        CompleteConfFile.Section quotaRDRServerSection = qmCfg.getSection1(QUOTA_RDR_SERVER_SECTION);

        if (quotaRDRServerSection == null) {
            return(true);
        }

        // validate quota RDR server parameters
        String[] names = new String[]{
                QUOTA_RDR_SERVER_START,
                QUOTA_RDR_SERVER_IP,
                QUOTA_RDR_SERVER_PORT,
                QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER,
                QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER,
                QUOTA_RDR_SERVER_SOCKET_BACKLOG,
                QUOTA_RDR_SERVER_SOCKET_TIMEOUT,
                QUOTA_RDR_CLIENT_SOCKET_TIMEOUT,
                QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD,
                QUOTA_RDR_SERVER_MAX_CONNECTIONS,
                QUOTA_RDR_SERVER_QUEUE_SIZE,
                QUOTA_RDR_SERVER_QUEUE_THRESHOLD,
                QUOTA_RDR_SERVER_MAX_ATTEMPTS,
                QUOTA_RDR_SERVER_SUBSCRIBER_LOCK,
                QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT
        };

        // The values and the type codes below follow names position by position.
        String[] values = new String[]{
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_START),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_IP),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_PORT),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_BACKLOG),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_TIMEOUT),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_CLIENT_SOCKET_TIMEOUT),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_CONNECTIONS),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_QUEUE_SIZE),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_QUEUE_THRESHOLD),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_ATTEMPTS),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK),
                qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT)
        };

        // Index i applies to names[i]; for example, index 1 belongs to ip and index 2 to port.
        int[] types = new int[]{
                1,
                3,
                0,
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
                2
        };

        String[] result = ConfigurationUtil.validate(QUOTA_RDR_SERVER_SECTION, names, values, types);
        if (result.length != 0) {
            res.addErrors(result);

            return(false);
        }

        // For example, 0 or 250 fails and 8 passes.
        int max = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_CONNECTIONS,
                QUOTA_RDR_SERVER_MAX_CONNECTIONS_DEFAULT);

        if ((max < 1) || (max > MAX_CONNECTIONS)) {
            res.addError("quota rdr server max connections must be in range (1-200)");

            return(false);
        }

        return(true);
    }

    /**
     * Parses each entry with Long.parseLong. The entries must be decimal strings, as checked
     * during validation, or a NumberFormatException propagates.
     */
    private long[] stringVectorToLongArray(Vector vec) {
        int vecSize = vec.size();
        long[] arr = new long[vecSize];

        for (int i = 0; i < vecSize; i++) {
            arr[i] = Long.parseLong((String) vec.get(i));
        }

        return(arr);
    }

    /**
     * Returns the target profile names of the section's post_penalty.* properties in the order
     * getProperties gives them, or null when there are none.
     */
    private String[] getPostPenaltyProfiles(CompleteConfiguration cfg, CompleteConfFile.Section section) {
        CompleteConfFile.Property[] cfgProfiles = cfg.getProperties(section, new PenaltyProfileFilter());
        int numOfProfiles = cfgProfiles.length;
        String[] post_penalty_profile;
        if (numOfProfiles > 0) {
            post_penalty_profile = new String[numOfProfiles];
            for (int i = 0; i < numOfProfiles; i++) {
                post_penalty_profile[i] = cfgProfiles[i].getValue().toString();
            }
            return(post_penalty_profile);
        }
        return(null);
    }

    /**
     * Turns each post_penalty.* name into one threshold per bucket, keyed by the property's
     * 1-based position. 'N' repeats N for every bucket, 'N|M' gives one value each, '[P]' gives P
     * percent of each bucket, and '[P|Q]' gives P percent of bucket 1 and Q percent of bucket 2.
     * Returns null when there are no post_penalty properties.
     */
    private MultiHashMap getPostPenaltyProfilesThresholds(CompleteConfiguration cfg, CompleteConfFile.Section section) {
        CompleteConfFile.Property[] cfgProfiles = cfg.getProperties(section, new PenaltyProfileFilter());
        int numOfProfiles = cfgProfiles.length;
        // Bucket sizes are parsed before the property count is checked, so they are parsed even
        // when there are no thresholds to compute.
        long[] bucketSizes = stringVectorToLongArray(section.getPropertyList(QUOTA_PROFILE_BUCKET_SIZES));
        if (numOfProfiles > 0) {
            MultiHashMap thresholdToBucketMap = new MultiHashMap();
            for (int i = 0; i < numOfProfiles; i++) {
                CompleteConfFile.Property curProfile = cfgProfiles[i];
                String thresholdValue = curProfile.getName().substring(QUOTA_PROFILE_POST_PENALTY_PREFIX.length());
                Long thLong = null;
                // With buckets 1000,2000, the threshold '300' adds 300 twice under the property's
                // key.
                if (thresholdValue.indexOf(POST_PENALTY_PERCENTAGE_START) == -1
                        && thresholdValue.indexOf(POST_PENALTY_OR) == -1) {
                    thLong = Long.valueOf(thresholdValue.trim());
                    for (int j = 0; j < bucketSizes.length; j++) {
                        thresholdToBucketMap.add(i + 1, thLong);
                    }
                }
                // With two buckets, '300|900' adds 300 and then 900.
                if (thresholdValue.indexOf(POST_PENALTY_PERCENTAGE_START) == -1
                        && thresholdValue.indexOf(POST_PENALTY_OR) != -1) {
                    String[] thresholdValues = thresholdValue.split("\\" + POST_PENALTY_OR);
                    for (int k = 0; k < thresholdValues.length; k++) {
                        thLong = Long.valueOf(thresholdValues[k].trim());
                        long thLongValue = thLong.longValue();
                        thresholdToBucketMap.add(i + 1, thLongValue);
                    }
                }
                if (thresholdValue.indexOf(POST_PENALTY_PERCENTAGE_START) != -1
                        && thresholdValue.indexOf(POST_PENALTY_OR) != -1) {
                    String[] thresholdValues = thresholdValue.substring(1, thresholdValue.length() - 1)
                            .split("\\" + POST_PENALTY_OR);
                    for (int k = 0; k < thresholdValues.length; k++) {
                        thLong = Long.valueOf(thresholdValues[k].trim());
                        // With buckets 1000,2000, '[50|25]' gives 50 / 100f * 1000 = 500 and 25 /
                        // 100f * 2000 = 500; the cast truncates the float product.
                        long thLongValue = (long) (((thLong.longValue() / (float) MAX_PERCENT)) * bucketSizes[k]);
                        thresholdToBucketMap.add(i + 1, thLongValue);
                    }
                }
                if (thresholdValue.indexOf(POST_PENALTY_PERCENTAGE_START) != -1
                        && thresholdValue.indexOf(POST_PENALTY_OR) == -1) {
                    String threshold = thresholdValue.substring(1, thresholdValue.length() - 1).trim();
                    for (int j = 0; j < bucketSizes.length; j++) {
                        thLong = Long.valueOf(threshold);
                        // With buckets 1000,2000, '[10]' gives 100 for the first bucket and 200
                        // for the second.
                        long thLongValue = (long) (((thLong.longValue() / (float) MAX_PERCENT)) * bucketSizes[j]);
                        thresholdToBucketMap.add(i + 1, thLongValue);
                    }
                }
            }
            return(thresholdToBucketMap);
        }
        return(null);
    }

    /**
     * Copies the Quota Manager flags from cfg into fields, loads p3qm.cfg, rebuilds profiles when
     * start is set, reads the RDR server settings, syncs SCE APIs, and restarts the listener if
     * needed. isBoot turns off change detection, so a boot apply never restarts the listener here.
     * If the section is absent, it returns before changing anything.
     */
    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        boolean startCfg;
        boolean isQmStateChanged = false;
        CompleteConfFile.Section quotaManagerSection = cfg.getSection1(QUOTA_MANAGER_SECTION);

        if (quotaManagerSection == null) {
            return;
        }

        // startCfg is kept apart from isStarted until the end, because the old value decides API
        // teardown and state-change detection.
        startCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);
        isLogAll = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL, QUOTA_MANAGER_LOG_ALL_DEFAULT);
        isLogAllRdr = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL_RDR,
                QUOTA_MANAGER_LOG_ALL_RDR_DEFAULT);
        isLogFailures = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES,
                QUOTA_MANAGER_LOG_FAILURES_DEFAULT);
        isLogBreaches = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH,
                QUOTA_MANAGER_LOG_BREACHES_DEFAULT);
        isLogAdjacent = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT,
                QUOTA_MANAGER_LOG_ADJACENT_DEFAULT);
        isResetNeededOnProfileSwitch = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH_DEFAULT);
        isResetNeededOnPenaltyProfileSwitch = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH,
                QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH_DEFAULT);
        gracePeriodAfterProvision = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION,
                QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT);
        quotaSetOperationOnLogin = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN_DEFAULT);
        handleQuotaLogoutRdrInGracePeriod = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_HANDLE_QS_LOGOUT_RDR_IN_GRACE_PERIOD,
                QUOTA_MANAGER_HANDLE_QS_LOGOUT_RDR_IN_GRACE_PERIOD_DEFAULT);
        remQuotaOnPenaltySwitchWithHistory = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY,
                QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY_DEFAULT);
        handleMultiBucketInGracePeriod = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_HANDLE_MULTI_BUCKET_IN_GRACE_PERIOD,
                QUOTA_MANAGER_HANDLE_MULTI_BUCKET_IN_GRACE_PERIOD_DEFAULT);
        isHandleAggregationPeriodInCalender = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_HANDLE_AGGREGATION_PERIOD_IN_CALENDAR,
                QUOTA_MANAGER_HANDLE_AGGREGATION_PERIOD_IN_CALENDAR_DEFAULT);
        noOfDaysAsAggregationPeriod = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_NO_OF_DAYS,
                QUOTA_MANAGER_NO_OF_DAYS_DEFAULT);
        // Several values are also pushed into SmmConfig right after being read, for code that
        // reads them from there.
        SmmConfig.setHandleMultiBucketInGracePeriod(handleMultiBucketInGracePeriod);
        gracePeriodForPenalty = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY,
                QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT);
        quotaAllocationBasedOn = cfg.getStringParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON,
                QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT);
        isDebugMode = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE,
                QUOTA_MANAGER_DEBUG_MODE_DEFAULT);
        isLogPenalty = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_PENALTY,
                QUOTA_MANAGER_LOG_PENALTY_DEFAULT);
        isHandleOutOfPenaltyNeededOnAggregationPeriodEnd = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END,
                QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END_DEFAULT);
        isMultipleSceSupport = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT,
                QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT_DEFAULT);
        SmmConfig.setisMultipleSceSupport(isMultipleSceSupport);
        isHandleMultipleQuotaBreach = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_HANDLE_MULTIPLE_QUOTA_BREACH, QUOTA_MANAGER_HANDLE_MULTIPLE_QUOTA_BREACH_DEFAULT);
        SmmConfig.setisHandleMultipleQuotaBreach(isHandleMultipleQuotaBreach);
        isResetAddOnPackageOnPenaltySwitch = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_RESET_ADD_ON_PACKAGE_ON_PENALTY_SWITCH,
                QUOTA_MANAGER_RESET_ADD_ON_PACKAGE_ON_PENALTY_SWITCH_DEFAULT);
        SmmConfig.setisResetAddOnPackageOnPenaltySwitch(isResetAddOnPackageOnPenaltySwitch);
        maintainExcessConsumptionHistory = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_MAINTAIN_EXCESS_CONSUMPTION_HISTORY_ON_PENALTY_PROFILE_SWITCH,
                QUOTA_MANAGER_MAINTAIN_EXCESS_CONSUMPTION_HISTORY_ON_PENALTY_PROFILE_SWITCH_DEFAULT);
        handlePostPenaltyWithHighPriorityOnAggregationEnd = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_HANDLE_POST_PENALTY_WITH_HIGH_PRIORITY_ON_AGGREGATION_END,
                QUOTA_MANAGER_HANDLE_POST_PENALTY_WITH_HIGH_PRIORITY_ON_AGGREGATION_END_DEFAULT);
        isLoginWithQuotaSupport = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT_DEFAULT);
        SmmConfig.setLoginWithQuotaSupport(isLoginWithQuotaSupport);
        loginWithQuotaQueueSize = cfg.getIntParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE, QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE_DEFAULT);
        SmmConfig.setLoginWithQuotaQueueSize(loginWithQuotaQueueSize);
        loginWithQuotaThreadSize = cfg.getIntParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE_DEFAULT);        
        SmmConfig.setLoginWithQuotaThreadSize(loginWithQuotaThreadSize);
        loginWithQuotaThreadKeepAliveTime = cfg.getLongParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME_DEFAULT);
        SmmConfig.setLoginWithQuotaThreadKeepAliveTime(loginWithQuotaThreadKeepAliveTime);
        loginWithQuotaUpdateInterval = cfg.getLongParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL, QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL_DEFAULT);
        SmmConfig.setLoginWithQuotaUpdateInterval(loginWithQuotaUpdateInterval);
        gracePeriodForQuotaReUpdate = cfg.getIntParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE_DEFAULT);
        isQuotaReUpdateOnFailure = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE_DEFAULT);
        /* Quota Profiles configuration */
        // start Load the profiles configuration from p3qm.cfg in case of start is true
        CompleteConfFile qmCfg = null;

        // The file is loaded again rather than reused from validation. A load failure is only
        // logged, and it happens after the Quota Manager fields above have already been updated.
        try {
            qmCfg = LegUtils.loadConfigFile(QUOTA_MANAGER_CONFIGURATION_FILE_NAME, true);
        } catch (IllegalArgumentException ex) {
            logcat.error(ex.getMessage());

            return;
        }

        if (qmCfg == null) {
            logcat.error("Failed loading " + QUOTA_MANAGER_CONFIGURATION_FILE_NAME);

            return;
        }

        // Profiles are built into temporary maps, so readers never see a partly built set.
        if (startCfg) {
            LinkedHashMap quotaProfilesTemp = new LinkedHashMap();
            HashMap packageToQuotaTemp = new HashMap();
            QuotaProfile quotaProfile = null;
            QuotaProfile existingQuotaProfile = null;
            String quotaProfileName = null;
            String sectionName = null;
            CompleteConfFile.Section[] quotaProfileSections = qmCfg.getSections(new QuotaProfileSectionFilter());
            // Parses time_of_day as a 24-hour HH:mm value, such as '06:30'.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            // If a time fails to parse, date keeps its previous value: the current time for the
            // first profile, otherwise the previous profile's time.
            Date date = new Date(System.currentTimeMillis());
            int[] profilePackages = null;

            for (int i = 0; i < quotaProfileSections.length; i++) {
                sectionName = quotaProfileSections[i].getName();
                // The profile name is the section name without its prefix, the same as in
                // validation.
                quotaProfileName = sectionName.substring(QUOTA_PROFILE_SECTION.length());
                quotaProfile = new QuotaProfile();
                quotaProfile.setName(quotaProfileName);
                Vector vec = qmCfg.getPropertyList(sectionName, QUOTA_PROFILE_PACKAGES);
                int vecSize = vec.size();
                profilePackages = new int[vecSize];
                
                for (int j = 0; j < vecSize; j++) {
                    Integer packageId = Integer.valueOf((String) vec.get(j));
                    // If a package id appears in two profiles, it maps to the later one;
                    // validation rejects such duplicates.
                    packageToQuotaTemp.put(packageId, quotaProfileName);
                    profilePackages[j] = packageId.intValue();
                }
                
                quotaProfile.setPackages(profilePackages);

                // Bucket and dosage lists were checked during validation, so every entry parses.
                long[] bucketSizes = stringVectorToLongArray(qmCfg.getPropertyList(sectionName,
                    QUOTA_PROFILE_BUCKET_SIZES));
                quotaProfile.setQuotaBuckets(bucketSizes);

                long[] dosageSizes = stringVectorToLongArray(qmCfg.getPropertyList(sectionName,
                    QUOTA_PROFILE_DOSAGE_SIZES));
                quotaProfile.setDosageSizes(dosageSizes);

                String aggrPeriod = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_AGGR_PERIOD,
                    QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
                // A space marks the 'N minutes' form: '45 minutes' gives the value 45, and the
                // type is the index found for 'minutes' in AGGREGATION_PERIODS_TYPES.
                int whiteSpacePose = aggrPeriod.indexOf(' ');

                if (whiteSpacePose != -1) { // user entered X minutes aggregation period
                    String valueString = aggrPeriod.substring(0, whiteSpacePose);
                    String typeString = aggrPeriod.substring(whiteSpacePose + 1);
                    int type = ArrayUtilities.findInArrayIgnoreCase(typeString, // Get the MINUTE type
                            QuotaProfile.AGGREGATION_PERIODS_TYPES);
                    quotaProfile.setAggregationPeriodType(type);
                    quotaProfile.setAggregationPeriod((Integer.valueOf(valueString)).intValue()); // Set X value
                } else { // Daily, weekly, monthly, none
                    // Named periods also set day_of_month and day_of_week; the minutes form leaves
                    // both at QuotaProfile's own values.
                    String aggrPeriodString = qmCfg.getStringParam(sectionName,
                            QUOTA_PROFILE_AGGR_PERIOD, QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
                    quotaProfile.setAggregationPeriodType(ArrayUtilities.findInArrayIgnoreCase(aggrPeriodString,
                            QuotaProfile.AGGREGATION_PERIODS_TYPES));
                    int dayOfMonth = qmCfg.getIntParam(sectionName, QUOTA_PROFILE_DAY_OF_MONTH,
                            QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT);
                    quotaProfile.setDayOfMonth(dayOfMonth);

                    String dayOfWeek = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_DAY_OF_WEEK,
                            QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT);
                    quotaProfile.setDayOfWeek(ArrayUtilities.findInArrayIgnoreCase(dayOfWeek, QuotaProfile.DAYS_OF_WEEK));
                }

                String timeOfDay = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_TIME, QUOTA_PROFILE_TIME_DEFAULT);

                try {
                    date = dateFormat.parse(timeOfDay);
                } catch (ParseException ex) {
                    logcat.debug(ex, ex);
                }

                quotaProfile.setTimeofDay(date);

                int gap = qmCfg.getIntParam(sectionName, QUOTA_PROFILE_GAP, QUOTA_PROFILE_GAP_DEFAULT);
                quotaProfile.setAggregationPeriodGap(gap);

                // When the properties are absent, penalty_profile defaults to 'NONE' and
                // penalty_period to -1.
                String penaltyProfileName = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_PENALTY_PROFILE,
                        "NONE");
                long penaltyPeriod = qmCfg.getLongParam(sectionName, QUOTA_PROFILE_PENALTY_PERIOD,
                        -1L);
                quotaProfile.setPenaltyProfile(penaltyProfileName);
                quotaProfile.setPenaltyPeriod(penaltyPeriod);

                /* Start Add post penalty profiles */
                String[] postPenalty = getPostPenaltyProfiles(cfg, quotaProfileSections[i]);
                quotaProfile.setPostPenaltyProfiles(postPenalty);
                // Thresholds are keyed by property position, and they are built with the same
                // filter and section as the post-penalty names set just above.
                MultiHashMap postPenaltyThresholds = getPostPenaltyProfilesThresholds(cfg, quotaProfileSections[i]);
                quotaProfile.setThresholdToPenaltyParameter(postPenaltyThresholds);

                /* End Add post penalty profiles */
                String aggrPeriodString = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_AGGR_PERIOD,
                        QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
                String strSlicePeriod = qmCfg.getProperty(sectionName, QUOTA_PROFILE_SLICE_PERIOD,
                        QUOTA_PROFILE_SLICE_PERIOD_DEFAULT + "");
                // Passing null for res computes values without recording errors, since the file
                // was validated before apply.
                int slicePeriod = validateAndGetSlicePeriod(sectionName, strSlicePeriod, null,
                        isDebugMode);
                int aggregationPeriodInMinutes = validateAndGetAggregationPeriodInMinutes(sectionName,
                        aggrPeriodString, (ValidationResult) null, isDebugMode);
                int numberOfSlices = 1;

                // For example, daily with slice 60 gives 24 slices of 60, and daily with the slice
                // unset (-1) gives one slice of 1440. If the period has no length, the count stays
                // at 1 and the parsed slice value is kept.
                if (aggregationPeriodInMinutes != INVALID_AGGREGATION_PERIOD) {
                    if (slicePeriod != -1) {
                        numberOfSlices = aggregationPeriodInMinutes / slicePeriod;
                    } else { // if SlicePeriod is not set or set to -1 fill slicePeriod with aggregationPeriodInMinutes
                             // no slice
                        slicePeriod = aggregationPeriodInMinutes;
                    }
                }

                quotaProfile.setNumberOfSlices(numberOfSlices);
                quotaProfile.setSlicePeriod(slicePeriod);
                // Keep the modification time of an unchanged profile, stamp a new one otherwise
                if (!quotaProfiles.isEmpty()) {
                    // A profile equal to the held one keeps its timestamp, and a changed or new
                    // one gets the current time. On the first apply, with no profiles held, no
                    // timestamp is set here.
                    existingQuotaProfile = (QuotaProfile) quotaProfiles.get(quotaProfileName);

                    if (existingQuotaProfile != null) {
                        if (quotaProfile.equals(existingQuotaProfile)) {
                            quotaProfile
                                .setModificationTimestamp(existingQuotaProfile.getModificationTimestamp());
                        } else {
                            quotaProfile.setModificationTimestamp(System.currentTimeMillis());
                        }
                    } else {
                        quotaProfile.setModificationTimestamp(System.currentTimeMillis());
                    }
                }

                quotaProfilesTemp.put(quotaProfileName, quotaProfile);
            }

            // Both maps and SmmConfig are swapped in one block under this object's lock, which the
            // synchronized readers share.
            synchronized (this) {
                quotaProfiles = quotaProfilesTemp;
                packageToQuota = packageToQuotaTemp;
                SmmConfig.setConfiguredPackageToQuota(packageToQuotaTemp);
            }
        }

        // End quota profiles configuration
        boolean cfgServerChanged = false;
        boolean cfgClientChanged = false;

        // Change detection must run before the fields below are overwritten, because it compares
        // the previous values with the file.
        if (!isBoot) {
            cfgServerChanged = isServerConfigChanged(qmCfg);
            cfgClientChanged = isClientConfigChanged(qmCfg);
        }

        isQuotaRDRServerStarted = qmCfg.getBooleanParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_START,
                QUOTA_RDR_SERVER_START_DEFAULT);
        quotaRDRServerIp = qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_IP,
                QUOTA_RDR_SERVER_IP_DEFAULT);
        quotaRDRServerPort = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_PORT,
                QUOTA_RDR_SERVER_PORT_DEFAULT);
        quotaRDRServerSocketRecvBuffer = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER, QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER_DEFAULT);
        quotaRDRServerSocketSendBuffer = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER, QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER_DEFAULT);
        quotaRDRServerSocketBacklog = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_BACKLOG,
                QUOTA_RDR_SERVER_SOCKET_BACKLOG_DEFAULT);
        quotaRDRServerSocketTimeout = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_TIMEOUT,
                QUOTA_RDR_SERVER_SOCKET_TIMEOUT_DEFAULT);
        quotaRDRClientSocketTimeout = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_CLIENT_SOCKET_TIMEOUT, QUOTA_RDR_CLIENT_SOCKET_TIMEOUT_DEFAULT);
        quotaRDRServerMaxProcessingThread = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD, QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD_DEFAULT);
        quotaRDRServerMaxConnections = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_CONNECTIONS,
                QUOTA_RDR_SERVER_MAX_CONNECTIONS_DEFAULT);
        quotaRDRServerQueueSize = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_QUEUE_SIZE,
                QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT);
        quotaRDRServerQueueThreshold = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_QUEUE_THRESHOLD, QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT);
        quotaRDRServerMaxAttempts = qmCfg.getShortParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_ATTEMPTS,
                QUOTA_RDR_SERVER_MAX_ATTEMPTS_DEFAULT);
        quotaRDRServerSubscriberLock = qmCfg.getBooleanParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_SUBSCRIBER_LOCK, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_DEFAULT);
        quotaRdrServerSubscriberLockTimeout = qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT);

        // isStarted still holds the previous state here, so turning the manager off destroys every
        // existing SCE API.
        if (!startCfg && this.isStarted) {
            QuotaManagerApiConnections apiConnections = qmMbean.getApiConnections();
            String[] existingSCEs = apiConnections.getAllSceIps();
            for (int i = 0; i < existingSCEs.length; i++) {
                apiConnections.destroyApi(existingSCEs[i]);
            }
        } else if (startCfg) {
            QuotaManagerApiConnections apiConnections = qmMbean.getApiConnections();
            String existingSceIps[] = apiConnections.getAllSceIps();
            HashMap tempSceMap = new HashMap();
            ArrayList<String> configuredSceIps = new ArrayList<String>();
            Vector sceIps = null; // Populate with **comma separated ip list** value from several SCE sections
            // SCE sections are read from cfg, not from the quota file.
            CompleteConfFile.Section[] SCESections = cfg.getSections(new SCESectionFilter());
            int ipIndex = 0;
            String sceName = null;
            String ip = null;

            if (SCESections != null) {
                for (int i = 0; i < SCESections.length; i++) {
                    // Convert [SCE.scename] to scename
                    sceName = SCESections[i].getName().substring(SCE_SECTION_PREFIX.length());
                    sceIps = cfg.getPropertyList(SCESections[i].getName(), SCE_IP_LABEL);

                    if (sceIps != null) {
                        // An SCE whose ip list is null is left out of sceMap.
                        tempSceMap.put(sceName, sceIps);

                        int sceIpsSize = sceIps.size();
                        for (ipIndex = 0; ipIndex < sceIpsSize; ipIndex++) {
                            ip = (String) sceIps.get(ipIndex);
                            configuredSceIps.add(ip);

                            // An API is created only for an address not already in the existing
                            // list.
                            if (ArrayUtilities.findInArray(ip, existingSceIps) == -1) { // Create API
                                apiConnections.createApi(ip);
                            }
                        }
                    }
                }
            }

            // sceMap is replaced as a whole, so SCE sections removed from cfg disappear from
            // lookups.
            this.sceMap = tempSceMap;

            // Addresses that are no longer configured lose their API.
            if (existingSceIps != null && existingSceIps.length > 0) {
                for (int i = 0; i < existingSceIps.length; i++) {
                    if (!configuredSceIps.contains(existingSceIps[i])) { // Destroy an API
                        apiConnections.destroyApi(existingSceIps[i]);
                    }
                }
            }

            // The add-on package flag comes from the 'SM General' section and is set only when at
            // least one SCE address is configured.
            if (configuredSceIps != null && configuredSceIps.size() > 0) {
                boolean sm_enable_addon_pkg = cfg.getBooleanParam("SM General",
                        "enable_add_on_package", false);
                apiConnections.setAddOnPackage(sm_enable_addon_pkg);
            }

            // Runs after the SCE APIs above have been created and pruned.
            if (isLoginWithQuotaSupport()) {
                LogonOperationWithQuota.setApiConnection();
                logcat.info("LogonOperaionWithQuota Thread is initiated ");
            }

            // Connections are opened only while the MBean reports an active operational state.
            if (qmMbean.IsOperationalStateActive()) {
                apiConnections.connectAll();
            }
        }

        /* Quota Server and Client members configuration */
        if ((!isBoot) && (((!startCfg) && isStarted) || (startCfg && (!isStarted)))) {
            // A state change counts only after boot and only when start flips, from true to false
            // or from false to true.
            isQmStateChanged = true;
        }

        // isStarted is updated only after the API handling and state comparison above have used
        // the old value.
        isStarted = startCfg;

        // On boot all three flags stay false, so the listener is not touched here.
        if (isQmStateChanged || cfgServerChanged || cfgClientChanged) {
            startServer();
        }
    }

    /*
     * Restarts the quota RDR server when the quota manager state or the quota RDR configuration changed
     */
    void startServer() {
        // Any running listener is stopped first, so a restart always runs with the freshly applied
        // settings.
        if (rdrListener != null) {
            rdrListener.stopServer();
            qmMbean.setQuotaRdrServerActive(false);
            logcat.info("Quota RDR Server is stopped");
        }

        // A new listener starts only when both the manager and its RDR server are enabled;
        // otherwise the server stays stopped.
        if (isStarted() && isQuotaRDRServerStarted()) {
            rdrListener = new QuotaRdrListener(qmMbean);
            // Server and client settings are set on the listener before its thread starts.
            rdrListener.setQuotaRdrServerConfig();
            rdrListener.setClientConfig();

            qmMbean.setQuotaRdrServerActive(true);
            qmMbean.setQuotaRdrListener(rdrListener);
            logcat.info("Quota RDR Server is starting up");

            Thread quotaRdrListenerThread = new Thread(rdrListener, "QuotaRdrListener");
            quotaRdrListenerThread.start();
        }
    }

    /**
     * Compares each held server field with the file value, using the same defaults as apply, and
     * returns true if any differs. Changing port from 32145 to 32146, for example, returns true.
     */
    private boolean isServerConfigChanged(CompleteConfFile qmCfg) {
        // Start check changes for quota server parameters
        boolean ipChanged = !(getquotaRDRServerIp().equals(qmCfg.getProperty(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_IP, QUOTA_RDR_SERVER_IP_DEFAULT)));
        boolean portChanged = getquotaRDRServerPort() != qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_PORT, QUOTA_RDR_SERVER_PORT_DEFAULT);
        boolean maxconChanged = getQuotaRdrServerMaxConnections() != qmCfg.getIntParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_CONNECTIONS,
                QUOTA_RDR_SERVER_MAX_CONNECTIONS_DEFAULT);
        boolean enableChanged = this.isQuotaRDRServerStarted != qmCfg.getBooleanParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_START, QUOTA_RDR_SERVER_START_DEFAULT);
        boolean timeoutChanged = getquotaRDRServerSocketTimeout() != qmCfg.getIntParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_TIMEOUT,
                QUOTA_RDR_SERVER_SOCKET_TIMEOUT_DEFAULT);
        boolean recvBufferChanged = getquotaRDRServerSocketRecvBuffer() != qmCfg.getIntParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER,
                QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER_DEFAULT);
        boolean sendBufferChanged = getquotaRDRServerSocketSendBuffer() != qmCfg.getIntParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER,
                QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER_DEFAULT);
        boolean backLogChanged = getquotaRDRServerSocketBacklog() != qmCfg.getIntParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_BACKLOG,
                QUOTA_RDR_SERVER_SOCKET_BACKLOG_DEFAULT);
        boolean maxProcessingThreadChanged = getquotaRDRServerMaxProcessingThread() != qmCfg
                .getIntParam(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD,
                        QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD_DEFAULT);
        boolean subscriberLockChanged = getQuotaRdrServerSubscriberLock() != qmCfg.getBooleanParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK,
                QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_DEFAULT);
        boolean subscriberLockTimeoutChanged = getQuotaRdrServerSubscriberLockTimeout() != qmCfg
                .getIntParam(QUOTA_RDR_SERVER_SECTION,
                        QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT,
                        QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT);
        // End check changes for quota server parameters
        return(ipChanged || portChanged || maxconChanged || enableChanged || timeoutChanged || recvBufferChanged
            || sendBufferChanged || backLogChanged || maxProcessingThreadChanged | subscriberLockChanged
            || subscriberLockTimeoutChanged);
    }

    /**
     * Client-side change check covering the client timeout, queue size and queue threshold, each
     * compared with the file value using the apply defaults.
     */
    private boolean isClientConfigChanged(CompleteConfFile qmCfg) {
        // Start check changes for quota client parameters
        boolean timeoutChanged = getquotaRDRClientSocketTimeout() != qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_CLIENT_SOCKET_TIMEOUT, QUOTA_RDR_CLIENT_SOCKET_TIMEOUT_DEFAULT);
        boolean queueChanged = getquotaRDRServerQueueSize() != qmCfg.getIntParam(QUOTA_RDR_SERVER_SECTION,
                QUOTA_RDR_SERVER_QUEUE_SIZE, QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT);
        boolean queueThresholdChanged = getquotaRDRServerQueueThreshold() != qmCfg.getIntParam(
                QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_QUEUE_THRESHOLD,
                QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT);
        // End check changes for quota client parameters
        return(timeoutChanged || queueChanged || queueThresholdChanged);
    }

    /**
     * Writes the held Quota Manager and RDR server values into cfg, adding both sections. The
     * values come from the last apply, or from the field defaults if nothing has been applied yet.
     */
    public void getConfiguration(CompleteConfiguration cfg) {
        // Quota Manager Section
        cfg.addSection(QUOTA_MANAGER_SECTION);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, isStarted);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL, isLogAll);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL_RDR, isLogAllRdr);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES, isLogFailures);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH, isLogBreaches);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT, isLogAdjacent);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH,
                isResetNeededOnProfileSwitch);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH,
                isResetNeededOnPenaltyProfileSwitch);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION,
                gracePeriodAfterProvision);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN,
                quotaSetOperationOnLogin);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_QS_LOGOUT_RDR_IN_GRACE_PERIOD,
                handleQuotaLogoutRdrInGracePeriod);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY,
                remQuotaOnPenaltySwitchWithHistory);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_MULTI_BUCKET_IN_GRACE_PERIOD,
                handleMultiBucketInGracePeriod);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY,
                gracePeriodForPenalty);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON, quotaAllocationBasedOn);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE, isDebugMode);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END,
                isHandleOutOfPenaltyNeededOnAggregationPeriodEnd);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT, isMultipleSceSupport);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_MULTIPLE_QUOTA_BREACH,
                isHandleMultipleQuotaBreach);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_ADD_ON_PACKAGE_ON_PENALTY_SWITCH,
                isResetAddOnPackageOnPenaltySwitch);
        cfg.setProperty(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_MAINTAIN_EXCESS_CONSUMPTION_HISTORY_ON_PENALTY_PROFILE_SWITCH,
                maintainExcessConsumptionHistory);
        cfg.setProperty(QUOTA_MANAGER_SECTION,
                QUOTA_MANAGER_HANDLE_POST_PENALTY_WITH_HIGH_PRIORITY_ON_AGGREGATION_END,
                handlePostPenaltyWithHighPriorityOnAggregationEnd);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT, isLoginWithQuotaSupport);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE, loginWithQuotaQueueSize);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE, loginWithQuotaThreadSize);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME, loginWithQuotaThreadKeepAliveTime);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL, loginWithQuotaUpdateInterval);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE,
                gracePeriodForQuotaReUpdate);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE, isQuotaReUpdateOnFailure);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_AGGREGATION_PERIOD_IN_CALENDAR, isHandleAggregationPeriodInCalender);
        cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_NO_OF_DAYS, noOfDaysAsAggregationPeriod);
        // Quota RDR Server Section
        cfg.addSection(QUOTA_RDR_SERVER_SECTION);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_START, isQuotaRDRServerStarted);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_IP, quotaRDRServerIp);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_PORT, quotaRDRServerPort);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_RECV_BUFFER,
                quotaRDRServerSocketRecvBuffer);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_SEND_BUFFER,
                quotaRDRServerSocketSendBuffer);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_BACKLOG, quotaRDRServerSocketBacklog);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SOCKET_TIMEOUT, quotaRDRServerSocketTimeout);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_CLIENT_SOCKET_TIMEOUT, quotaRDRClientSocketTimeout);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_PROCESSING_THREAD,
                quotaRDRServerMaxProcessingThread);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_QUEUE_SIZE, quotaRDRServerQueueSize);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_CONNECTIONS, quotaRDRServerMaxConnections);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_QUEUE_THRESHOLD, quotaRDRServerQueueThreshold);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_MAX_ATTEMPTS, quotaRDRServerMaxAttempts);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK, quotaRDRServerSubscriberLock);
        cfg.setProperty(QUOTA_RDR_SERVER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT,
                quotaRdrServerSubscriberLockTimeout);
    }

    /**
     * Fills cfg exactly as getConfiguration does.
     */
    public void getConfigurationKeys(CompleteConfiguration cfg) {
        getConfiguration(cfg);
    }

    /**
     * Do not return a copy, but the pointer rather to the underline int array Do not modify the returned array
     */
    public int[] getPackagesRelatedToQuotaProfile(String quotaProfileName) {
        // Keys are profile names without the 'QuotaProfile.' prefix.
        QuotaProfile profile = (QuotaProfile) quotaProfiles.get(quotaProfileName);

        if (profile == null) { // Should not occur
            return null;
        }

        return(profile.getPackages());
    }

    /**
     * Returns null for an unknown name.
     */
    public QuotaProfile getQuotaProfileByName(String quotaProfileName) {
        return((QuotaProfile) quotaProfiles.get(quotaProfileName));
    }

    /**
     * Makes two lookups, package id to profile name and then name to profile, under the lock that
     * guards the map swap, so both come from the same applied set.
     */
    public synchronized QuotaProfile getQuotaProfileByPackage(int packageId) {
        String quotaProfileName = (String) packageToQuota.get(Integer.valueOf(packageId));

        if (quotaProfileName == null) {
            return(null);
        }

        return(getQuotaProfileByName(quotaProfileName));
    }

    /**
     * Return the quota profile name per package.
     */
    public String getQuotaProfileNameByPackage(int packageId) {
        // Returns null when the package has no profile.
        return((String) packageToQuota.get(Integer.valueOf(packageId)));
    }

    /**
     * Passes the arguments straight to the repository, reordered to match its parameter order.
     */
    public String[] getSubscribersInPenalty(int packageId, long currentDate, int numOfSubs, String lastBulkEnd) {
        return(getDataRepository().getSubsInPenalty(packageId, currentDate, lastBulkEnd, numOfSubs));
    }

    public String[] getSubscribersInBreachPerProfile(int packageId, int numOfSubs, String lastBulkEnd) {
        return(getDataRepository().getSubsInBreachPerProfile(packageId, lastBulkEnd, numOfSubs));
    }

    public String[] getSubscribersInBreach(int numOfSubs, String lastBulkEnd) {
        return(getDataRepository().getSubsInBreach(lastBulkEnd, numOfSubs));
    }

    /**
     * The start flag as set at the end of the last applyConfiguration.
     */
    public final boolean isStarted() {
        return(isStarted);
    }

    public final boolean isLogAll() {
        return(isLogAll);
    }

    public final boolean isLogAllRdr() {
        return(isLogAllRdr);
    }

    public final boolean isLogFailures() {
        return(isLogFailures);
    }

    public final boolean isLogBreaches() {
        return(isLogBreaches);
    }

    public final boolean isLogAdjacent() {
        return(isLogAdjacent);
    }

    public final boolean isResetNeededOnProfileSwitch() {
        return isResetNeededOnProfileSwitch;
    }

    public final boolean isResetNeededOnPenaltyProfileSwitch() {
        return isResetNeededOnPenaltyProfileSwitch;
    }

    public final int gracePeriodAfterProvision() {
        return gracePeriodAfterProvision;
    }

    public final boolean quotaSetOperationOnLogin() {
        return quotaSetOperationOnLogin;
    }

    public final boolean handleQuotaLogoutRdrInGracePeriod() {
        return handleQuotaLogoutRdrInGracePeriod;
    }

    public final boolean remQuotaOnPenaltySwitchWithHistory() {
        return remQuotaOnPenaltySwitchWithHistory;
    }

    public final boolean handleMultiBucketInGracePeriod() {
        return handleMultiBucketInGracePeriod;
    }

    /**
     * The login-with-quota sizes and intervals are also pushed into SmmConfig when applied.
     */
    public int loginWithQuotaQueueSize() {
        return loginWithQuotaQueueSize;
    }

    public int loginWithQuotaThreadSize() {
        return loginWithQuotaThreadSize;
    }

    public long loginWithQuotaThreadKeepAliveTime() {
        return loginWithQuotaThreadKeepAliveTime;
    }

    public long loginWithQuotaUpdateInterval() {
        return loginWithQuotaUpdateInterval;
    }

    public final int gracePeriodForPenalty() {
        return gracePeriodForPenalty;
    }

    public final String quotaAllocationBasedOn() {
        return quotaAllocationBasedOn;
    }

    public final int gracePeriodForQuotaReUpdate() {
        return gracePeriodForQuotaReUpdate;
    }

    public final boolean isHandleAggregationPeriodInCalender() {
        return isHandleAggregationPeriodInCalender;
    }

    public final int noOfDaysAsAggregationPeriod() {
        return noOfDaysAsAggregationPeriod;
    }

    public final boolean isHandleOutOfPenaltyNeededOnAggregationPeriodEnd() {
        return isHandleOutOfPenaltyNeededOnAggregationPeriodEnd;
    }

    public final boolean isMultipleSceSupport() {
        return isMultipleSceSupport;
    }

    public final boolean isHandleMultipleQuotaBreach() {
        return isHandleMultipleQuotaBreach;
    }

    public final boolean isLoginWithQuotaSupport() {
        return isLoginWithQuotaSupport;
    }

    /**
     * Returns true only when both re-update on failure and login-with-quota support are set;
     * re-update true with support false gives false.
     */
    public final boolean isQuotaReUpdateOnFailure() {
        return isQuotaReUpdateOnFailure && isLoginWithQuotaSupport;
    }

    /**
     * The RDR server enable flag from the quota file; startServer also requires isStarted.
     */
    public final boolean isQuotaRDRServerStarted() {
        return isQuotaRDRServerStarted;
    }

    /**
     * An empty string by default.
     */
    public final String getquotaRDRServerIp() {
        return quotaRDRServerIp;
    }

    public final int getquotaRDRServerPort() {
        return quotaRDRServerPort;
    }

    public final int getquotaRDRServerSocketRecvBuffer() {
        return quotaRDRServerSocketRecvBuffer;
    }

    public final int getquotaRDRServerSocketSendBuffer() {
        return quotaRDRServerSocketSendBuffer;
    }

    public final int getquotaRDRServerSocketBacklog() {
        return quotaRDRServerSocketBacklog;
    }

    public final int getquotaRDRServerSocketTimeout() {
        return quotaRDRServerSocketTimeout;
    }

    public final int getquotaRDRClientSocketTimeout() {
        return quotaRDRClientSocketTimeout;
    }

    public final int getquotaRDRServerMaxProcessingThread() {
        return quotaRDRServerMaxProcessingThread;
    }

    public final int getquotaRDRServerQueueSize() {
        return quotaRDRServerQueueSize;
    }

    /**
     * Values above 100 fall back to the default of 90, so 150 returns 90, while 100 is returned as
     * is.
     */
    public final int getquotaRDRServerQueueThreshold() {
        return quotaRDRServerQueueThreshold <= MAX_PERCENT
                ? quotaRDRServerQueueThreshold : QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT;
    }

    public final int getQuotaRdrServerMaxConnections() {
        return quotaRDRServerMaxConnections;
    }

    public final short getQuotaRdrServerMaxAttempts() {
        return quotaRDRServerMaxAttempts;
    }

    public final boolean maintainExcessConsumptionHistory() {
        return maintainExcessConsumptionHistory;
    }

    public final boolean handlePostPenaltyWithHighPriorityOnAggregationEnd() {
        return handlePostPenaltyWithHighPriorityOnAggregationEnd;
    }

    public final boolean getQuotaRdrServerSubscriberLock() {
        return quotaRDRServerSubscriberLock;
    }

    public final int getQuotaRdrServerSubscriberLockTimeout() {
        return quotaRdrServerSubscriberLockTimeout;
    }

    /**
     * Persists quotaProfiles as the count under the base key, then one property per profile. Each
     * record is the name length as an int, the name as two-byte chars, then the length of
     * getAsBuffer() as an int followed by those bytes; 'gold' takes 4 + 8 + 4 bytes before its
     * buffer. IO errors are logged and end the write.
     */
    public synchronized void writeConfigurationToDb() {
        try {
            getDataRepository().clearAllLocalProperties();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The profile count is stored under the base key, each profile under the base key
            // followed by its 1-based index (quota-profiles1, quota-profiles2, ...)
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(quotaProfiles.size());
            out.flush();
            getDataRepository().setLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY, buf.toByteArray());
            // Resetting after each property keeps every stored array to its own record; without
            // it, the next record's bytes would follow the earlier ones.
            buf.reset();

            // The index starts at 1 to match the keys that readConfigurationFromDb asks for.
            int prof = 1;
            Iterator iter = quotaProfiles.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String profileName = (String) entry.getKey();
                QuotaProfile profile = (QuotaProfile) entry.getValue();

                out.writeInt(profileName.length());
                out.writeChars(profileName);

                // QuotaProfile's byte-array constructor in readConfigurationFromDb decodes this
                // layout.
                byte[] profileBuf = profile.getAsBuffer();

                out.writeInt(profileBuf.length);
                out.write(profileBuf);
                out.flush();
                getDataRepository().setLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY + prof, buf.toByteArray());
                prof = prof + 1;
                buf.reset();
            }
        } catch (IOException ex) {
            logcat.error(ex, ex);
        }
    }

    /**
     * Reads the count from the base key, then keys 1 to count, decoding each record in the layout
     * written by writeConfigurationToDb and putting each profile into quotaProfiles without
     * clearing the map first. Nothing happens when the base key is absent. If a per-profile key is
     * absent, the method returns and keeps the profiles read so far.
     */
    public synchronized void readConfigurationFromDb() {
        try {
            byte[] buf = getDataRepository().getLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY);

            if (buf != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
                int numOfProfiles = in.readInt();
                int profile_count = 1;

                for (int i = 0; i < numOfProfiles; i++) {
                    // Read profile keys from 1 -- Number of profiles according to first stored property
                    byte[] buff = getDataRepository().getLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY + profile_count);

                    if (buff == null) { // stored in the older format, not one property per profile
                        logcat.info("On upgrade to 4.x. ,local DB repository returns null due to the changes in persisting quota profiles.");

                        return;
                    }

                    profile_count = profile_count + 1;

                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(buff));
                    int profileNameLength = input.readInt();
                    StringBuffer stringBuf = new StringBuffer(profileNameLength);
                    // Reads the name one two-byte char at a time, mirroring writeChars.
                    for (int j = 0; j < profileNameLength; j++) {
                        stringBuf.append(input.readChar());
                    }

                    String profileName = stringBuf.toString();
                    int profileSize = input.readInt();
                    byte[] profileBuf = new byte[profileSize];
                    // Reading from an in-memory stream returns the remaining record bytes, up to
                    // profileSize, in one call.
                    input.read(profileBuf);

                    QuotaProfile profile = new QuotaProfile(profileBuf);
                    quotaProfiles.put(profileName, profile);
                }
            }
        } catch (IOException ex) {
            logcat.error(ex, ex);
        }
    }

    /**
     * With a package id, returns that package's profile as a one-element array, or an empty array.
     * With null, returns every profile's toString in map order.
     */
    public synchronized String[] getQuotaProfilesAsString(Integer packageId) {
        if (packageId != null) {
            QuotaProfile quotaProfile = getQuotaProfileByPackage(packageId.intValue());

            if (quotaProfile == null) {
                return(new String[0]);
            }

            return(new String[]{quotaProfile.toString()});
        }

        String[] retVal = new String[quotaProfiles.size()];
        Iterator iter = quotaProfiles.values().iterator();
        int i = 0;

        while (iter.hasNext()) {
            retVal[i] = iter.next().toString();
            i++;
        }

        return(retVal);
    }

    /**
     * Returns the names in the map's insertion order.
     */
    public String[] getQuotaProfileNames() {
        return(((String[]) quotaProfiles.keySet().toArray(new String[quotaProfiles.size()])));
    }

    public String getPackageToQuotaAsString() {
        return(packageToQuota.toString());
    }

    /**
     * Returns null for an SCE name not in the last applied configuration; otherwise the Vector
     * holds the IP strings of that SCE's ip property.
     */
    public Vector getSceIpsByName(String sceName) {
        return((Vector) this.sceMap.get(sceName));
    }

    public String[] getAllSceNames() {
        return(((String[]) this.sceMap.keySet().toArray(new String[this.sceMap.size()])));
    }

    /**
     * Used with getProperties to pick post_penalty.* properties from QuotaProfile.* sections.
     * acceptProperty re-checks the section, so a property from any other section is refused.
     */
    static class PenaltyProfileFilter implements CompleteConfFile.Filter {

        @Override
        public String toString() {
            return(super.toString());
        }

        public boolean acceptSection(CompleteConfFile.Section s) {
            if (s.getName().length() < QUOTA_PROFILE_SECTION.length()) {
                return false;
            }

            if (!s.getName().startsWith(QUOTA_PROFILE_SECTION)) {
                return false;
            }

            return true;
        }

        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
            if (!acceptSection(s)) {
                return false;
            }

            if (p.getName().length() < QUOTA_PROFILE_POST_PENALTY_PREFIX.length()) {
                return false;
            }

            if (!p.getName().startsWith(QUOTA_PROFILE_POST_PENALTY_PREFIX)) {
                return false;
            }

            return true;
        }
    };

    /**
     * The last value applied from log_penalty_events or set through setLogPenalty.
     */
    public final boolean isLogPenalty() {
        return isLogPenalty;
    }

    /**
     * Sets the flag directly; the next applyConfiguration overwrites it from log_penalty_events.
     */
    public final void setLogPenalty(boolean logAll) {
        this.isLogPenalty = logAll;
    }

    @Override
    public String toString() {
        return(super.toString());
    }

} // of class QuotaManagerConfiguration
