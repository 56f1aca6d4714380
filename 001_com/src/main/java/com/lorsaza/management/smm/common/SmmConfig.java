/*
 * Holds the names of configuration sections and keys, their defaults and ranges, and static
 * helpers that read them from a CompleteConfiguration. Most getters that take a cfg read the value
 * fresh on each call and fall back to a default. The set-from-cfg methods instead copy a value
 * into a static field, and the no-argument getters return that field; until the setter runs, the
 * getter returns the field's initial default. validateParameters and validateDbParameters collect
 * problems into a ValidationResult. validateIPv6Prefix parses the prefix list into shared static
 * state, and setVSAConfig fills a shared attribute map.
 */
package com.lorsaza.management.smm.common;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.radiusproxy.database.DbAttribute;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Every member is static, so callers use the class without an instance, and the cached fields are
 * shared by the whole process.
 */
public class SmmConfig {
	
	/**
	 * Delegates to Object.toString, so the text is the class name and identity hash.
	 */
	@Override
	public String toString() {
        return super.toString();
	}
	
    /**
     * Most keys below are read from this section unless a method names another section.
     */
    public static final String GENERAL_SECTION = "SM General";
    public static final String OUTPUT_QUEUE_THRESHOLD_PERCENT =
        "output_queue_threshold";
    public static final String PULL_MODE_PROPERTY = "introduction_mode";
    public static final String EXTERNAL_PULL_ALWAYS = "externalPullAlways";
    public static final String APPLICATION_SUBSCRIBER_LOCK =
        "application_subscriber_lock";
    public static final String SUBSCRIBER_NAME_CASE_SENSITIVITY =
        "subscriber_id_case_sensitivity";
    public static final String FORCE_SUBSCRIBER_ON_ONE_SCE_LABEL =
        "force_subscriber_on_one_sce";
    public static final String SUBSCRIBER_IPV6_PREFIXES =
        "subscriber_ipv6_prefixes";
    public static final String ENABLE_MULTIPLE_PULL_RESPONSE =
        "enable_ipv6_pd_multiple_pull_response";
    public static final String OVERRIDE_MULTIPLE_PULL_FOR_IPv4 =
            "override_multiple_pull_for_IPv4";
    public static final String SYNC_SUBSCRIBERS = "sync_subscriber_mappings";
    public static final String ENABLE_LOGON_LOGGING_LABEL =
        "logon_logging_enabled";
    public static final String IGNORE_LOGOUT_NOTIFICATION =
        "ignore_logout_notification";
    public static final String UPDATE_PULL_TIMESTAMP_LABEL =
        "update_pull_timestamp";
    public static final String ADDITIVE_MAPPING_PULL_MODE =
        "additive_mapping_pull_mode";
    public static final String LOGIN_BULK_SIZE_FOR_MPLS =
        "mpls_login_bulk_size";
    public static final String APPLICATION_SUBSCRIBER_LOCK_TIMEOUT =
        "application_subscriber_lock_timeout";
    public static final String APPLICATION_SUBSCRIBER_DB_LOCK_TIMEOUT =
        "application_subscriber_db_lock_timeout";
    public static final String PULL_SYNC_TASK_RATE = "pull_sync_task_rate";
    public static final String ALLOWED_SYNC_FAILURES_PERCENTAGE =
        "allowed_sync_task_failures_percentage";
    public static final String ENABLE_EXTENDED_VSA_SUPPORT =
        "enable_extended_vsa_support";
    /**
     * validateParameters checks this key against the range PERCENT_MIN to PERCENT_MAX, that is 0
     * to 100.
     */
    public static final int DEFAULT_ALLOWED_SYNC_FAILURES_PERCENTAGE = 10;
    public static final String ENABLE_ADD_ON_PACKAGE = "enable_add_on_package";
    private static final boolean DEFAULT_ENABLE_LOGON_LOGGING = false;
    /**
     * getIgnoreLogoutNotification keeps values in MIN..MAX, 0 to 2, and replaces anything else
     * with this default.
     */
    private static final int DEFAULT_IGNORE_LOGOUT_NOTIFICATION = 0;
    private static final int IGNORE_LOGOUT_NOTIFICATION_MIN = 0;
    private static final int IGNORE_LOGOUT_NOTIFICATION_MAX = 2;
    private static final boolean DEFAULT_UPDATE_PULL_TIMESTAMP = false;
    private static final int DEFAULT_LOGIN_BULK_SIZE_FOR_MPLS = 100;
    public static final boolean DEFAULT_APPLICATION_SUBSCRIBER_LOCK = true;
    public static final boolean DEFAULT_SUBSCRIBER_NAME_CASE_SENSITIVITY =
        true;
    public static final int DEFAULT_STATISTICS_INTERVAL = 10;
    public static final int DEFAULT_PULL_SYNC_TASK_RATE = -1;
    public static final boolean DEFAULT_ENABLE_MULTIPLE_PULL_RESPONSE = false;
    public static final boolean DEFAULT_OVERRIDE_MULTIPLE_PULL_FOR_IPv4 =
        false;
    public static final String DEFAULT_SYNC_SUBSCRIBERS = "all";
    public static final boolean DEFAULT_EXTENDED_VSA_SUPPORT = false;
    public static final boolean DEFAULT_ENABLE_ADD_ON_PACKAGE = false;
    public static final boolean DEFAULT_ADDITIVE_MAPPING_PULL_MODE = true;
    public static final String LEG_SM_LINK_FAIL_SECTION = "SM-LEG Failure Handling";
    public static final String LEG_SM_LINK_FAIL_TIMEOUT_PROPERTY = "timeout";
    public static final String LEG_SM_LINK_FAIL_CLEAR_MAPPINGS_PROPERTY =
        "clear_all_mappings";
    public static final String SE_SM_LINK_FAIL_SECTION = "SM-SCE Failure Handling";
    public static final String AUTO_RESYNC_MODE_PROPERTY =
        "push_mode_auto_resync";
    /**
     * SLEEP_PERIOD and OP_COUNT are read from SE_SM_LINK_FAIL_SECTION. validateParameters checks
     * the sleep period against MIN_SLEEP_PERIOD..MAX_SLEEP_PERIOD, 50 to 60000.
     */
    public static final String SLEEP_PERIOD = "sleep_period";
    public static final String OP_COUNT = "op_count";
    public static final int DEFAULT_OP_COUNT = 0;
    public static final int DEFAULT_SLEEP_PERIOD = 200;
    public static final int MIN_SLEEP_PERIOD = 50;
    public static final int MAX_SLEEP_PERIOD = 60000;
    
    /**
     * Cached copies filled by setOperationCount and setSleepPeriod. Until those run,
     * getOperationCount returns 0 and getSleepPeriod returns 200.
     */
    private static int opCount = DEFAULT_OP_COUNT;
    private static int sleepPeriod = DEFAULT_SLEEP_PERIOD;
    public static final boolean DEFAULT_AUTO_RESYNC_MODE_PROPERTY = true;
    public static final String LEG_DOMAINS_SECTION = "LEG-Domains Association";
    public static final String AUTO_LOGOUT_SECTION = "Auto Logout";
    public static final String INTERVAL_PROPERTY = "auto_logout_interval";
    public static final String GRACE_PERIOD_PROPERTY = "grace_period";
    public static final String MAX_RATE_PROPERTY = "max_rate";
    public static final String LOG_AUTO_LOGOUTS_PROPERTY = "log_auto_logouts";
    public static final String INACTIVE_SUBS_REMOVAL_SECTION =
        "Inactive Subscriber Removal";
    public static final String START_PROPERTY = "start";
    public static final String LOG_REMOVALS_PROPERTY = "log_removals";
    public static final String INACTIVITY_TIMEOUT_PROPERTY =
        "inactivity_timeout";
    public static final String MAX_REMOVAL_RATE_PROPERTY = "max_removal_rate";
    public static final String DEFAULT_DOMAINS_CONFIGURATION_SECTION =
        "Default Domains Configuration";
    /**
     * DOMAIN_NAME_PREFIX is what DomainSectionFilter matches section names against, and getDomains
     * uses that filter.
     */
    public static final String DEFAULT_PROPERTY_PREFIX = "property.";
    public static final String DOMAIN_NAME_PREFIX = "Domain.";
    public static final String DOMAIN_ELEMENTS = "elements";
    public static final String DOMAIN_ALIASES = "aliases";
    public static final String DOMAIN_ALLOWED_TYPES = "types";
    public static final String RESYNC_SECTION = "Re-Sync";
    public static final String PERFORM_RESYNC_ON_APP_ASSIGN_LABEL =
        "perform_resync_on_app_assign";
    public static final boolean DEFAULT_RESYNC_ON_APP_ASSIGN = true;
    public static final String DATA_REPOSITORY_SECTION = "Data Repository";
    public static final String MAX_SUBSCIBER_SEARCH_LABEL = "max_search";
    public static final String TIMESTEN_DATA_REPOSITORY_VALUE = "timesten";
    public static final String TRACK_SUBSCRIBER_SE_LABEL =
        "track_subscriber_se_devices";
    public static final String TIMESTEN_DRIVER_URL_LABEL = "timesten_driver_url";
    public static final String TIMESTEN_DRIVER_NAME_LABEL =
        "timesten_driver_name";
    public static final String MAIN_DSN_LABEL = "main_dsn";
    public static final String LOCAL_DSN_LABEL = "local_dsn";
    public static final String CONNETION_POOL_SIZE_LABEL = "connection_pool_size";
    public static final String TIMELY_OP_CONNETION_POOL_SIZE_LABEL =
        "timely_op_connection_pool_size";
    public static final String SUPPORT_IP_RANGES_LABEL = "support_ip_ranges";
    public static final String SEQ_CACHE_SIZE_LABEL = "sequence_cache";
    public static final String MAX_NUMBER_OF_SUBSCRIBERS_LABEL =
        "max_number_of_subscribers";
    public static final String MAX_NUMBER_OF_VPNS_LABEL = "max_number_of_vpns";
    public static final String MAX_SUBSCRIBER_CHECK_TASK_ENABLE =
        "max_subscribers_check_task";
    public static final String MAX_SUBSCRIBER_CHECK_TASK_INTERVAL =
        "max_subscribers_check_task_interval";
    public static final String MAX_STATE_SIZE_LABEL = "max_state_size";
    public static final String MAX_SUBSCRIBER_NAME_LENGTH_LABEL =
        "max_subscriber_name_length";
    public static final String MAX_VPN_NAME_LENGTH_LABEL =
        "max_vpn_name_length";
    public static final String MAX_DOMAIN_NAME_LENGTH_LABEL =
        "max_domain_name_length";
    public static final String MAX_TUNABLE_NAME_LENGTH_LABEL =
        "max_tunable_name_length";
    public static final String MAX_PROPERTY_NAME_LENGTH_LABEL =
        "max_property_name_length";
    public static final String MAX_ATTRIBUTES_NAME_LENGTH_LABEL =
        "max_attributes_name_length";
    public static final String MAX_SE_NAME_LENGTH_LABEL =
        "max_se_name_length";
    public static final String MAX_LOGOUT_PROCESS_TIME_LABEL =
        "max_se_logout_processing_time";
    public static final String CHECKPOINT_INTERVAL_IN_SECONDS_LABEL =
        "checkpoint_interval_in_seconds";
    public static final String MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_LABEL =
        "max_number_of_tunables_per_subscriber";
    public static final String MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_LABEL =
        "max_number_of_properties_per_subscriber";
    public static final String MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_LABEL =
        "max_number_of_attributes_per_subscriber";
    public static final String MAX_NUMBER_OF_SES_PER_SUBSCRIBER_LABEL =
        "max_number_of_ses_per_subscriber";
    public static final String AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_LABEL =
        "average_number_of_tunables_per_subscriber";
    public static final String
        AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_LABEL =
            "average_number_of_properties_per_subscriber";
    public static final String
        AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_LABEL =
            "average_number_of_attributes_per_subscriber";
    public static final String AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_LABEL =
        "average_number_of_ses_per_subscriber";
    public static final String
        AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_LABEL =
            "average_number_of_mappings_per_subscriber";
    public static final String AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_LABEL =
        "average_number_of_mappings_per_vpn";
    public static final String MAX_LOCAL_PROPERTY_NAME_LENGTH_LABEL =
        "max_local_property_name_length";
    public static final String MAX_LOCAL_PROPERTY_VALUE_LENGTH_LABEL =
        "max_local_property_value_length";
    public static final String MAX_REP_PROPERTY_NAME_LENGTH_LABEL =
        "max_replicated_property_name_length";
    public static final String MAX_REP_PROPERTY_VALUE_LENGTH_LABEL =
        "max_replicated_property_value_length";
    public static final String MAX_ATTRIBUTE_NAME_LENGTH_LABEL =
        "max_attribute_name_length";
    public static final String MAX_ATTRIBUTE_VALUE_LENGTH_LABEL =
        "max_attribute_value_length";
    public static final String OPERATION_BULK_SIZE_LABEL =
        "operation_bulk_size";
    public static final String WARN_ON_LOW_MEMORY_LABEL = "warn_on_low_memory";
    public static final String MAX_RANGE_SIZE_LABEL = "max_range_size";
    public static final String MAX_NUMBER_OF_SUBSCRIBERS_REP_KEY_NAME =
        "maxNumberOfSubsribers";
    public static final String MAX_NUMBER_OF_VPNS_REP_KEY_NAME =
        "maxNumberOfVPNs";
    public static final String AVG_NUM_OF_BUCKET_LABEL = 
	    						"avg_num_of_bucket_per_subscriber";
    public static final String IS_MULTIPLE_SCE_SUPPORT_LABEL = 
		    					"multiple_sce_support";
    /**
     * Public mutable flag that callers may write directly or through its setter. This class never
     * changes it from a configuration file itself.
     */
    public static boolean isHandleMultipleQuotaBreach = false;
    public static boolean isResetAddOnPackageOnPenaltySwitch = true;
    public static final String NOTIFICATIONS_SECTION = "Notifications";
    public static final String ERROR_NOTIFICATIONS_LABEL = "broadcast_errors";
    public static final String SUCCESS_NOTIFICATIONS_LABEL =
        "broadcast_success";
    public static final String UPDATES_NOTIFICATIONS_LABEL = "broadcast_updates";
    /**
     * isPullModeOn compares against PULL_MODE ignoring case. When the key is absent, DEFAULT_MODE
     * makes the result false.
     */
    public static final String PULL_MODE = "pull";
    public static final String PUSH_MODE = "push";
    public static final String DEFAULT_MODE = PUSH_MODE;
    /**
     * These three values are the only ones validateParameters accepts for SYNC_SUBSCRIBERS.
     */
    public static final String SYNC_IPV4 = "ipv4";
    public static final String SYNC_IPV6 = "ipv6";
    public static final String SYNC_ALL = "all";
    public static final boolean DEFAULT_PULL_MODE_ON = false;
    public static final boolean DEFAULT_SAVE_STATE = false;
    public static final int DEFAULT_SAVE_INTERVAL = 0;
    public static final int DEFAULT_PERIODIC_SAVE_INTERVAL = 0;
    public static final int REGULAR_SAVE_INTERVAL = 50;
    public static final int REGULAR_PERIODIC_SAVE_INTERVAL = 60;
    public static final boolean DEFAULT_LINK_FAIL_CLEAR_MAPPING_MODE = false;
    public static final int DEFAULT_LEG_LINK_FAIL_TIMEOUT = 60;
    private static final int PERCENT_MAX = 100;
    private static final int PERCENT_MIN = 0;
    public static final boolean DEFAULT_PERFORM_SE_RESYNC_ON_RECONNECT = true;
    public static final boolean DEFAULT_PERFORM_SE_RESYNC_ON_APP_ASSIGN = true;
    public static final boolean DEFAULT_BROADCAST_NOTIFICATIONS = true;
    public static final long DEFAULT_APPLICATION_SUBSCRIBER_LOCK_TIMEOUT = 30000;
    public static final long DEFAULT_APPLICATION_SUBSCRIBER_DB_LOCK_TIMEOUT = 10000;
    /**
     * validateParameters checks OUTPUT_QUEUE_THRESHOLD_PERCENT against 1..100.
     * getOutputQueueThresholdPercent does not clamp.
     */
    public static final int DEFAULT_OUTPUT_QUEUE_THRESHOLD_PERCENT = 90;
    public static final int OUTPUT_QUEUE_THRESHOLD_PERCENT_MIN = 1;
    public static final int OUTPUT_QUEUE_THRESHOLD_PERCENT_MAX = 100;
    /**
     * Upper bound for each prefix in validateIPv6Prefix. It is also the default key value and the
     * single-entry fallback list when no prefix parses.
     */
    public static final short SM_MAX_SUPPORTED_IPV6_PREFIX = 64;
    public static boolean extendedVSASupport = DEFAULT_EXTENDED_VSA_SUPPORT;
    /**
     * Cached by setIsMultiplePullResponseEnabled. It stays false until that setter runs.
     */
    private static boolean isMultiplePullResponseEnabled =
        DEFAULT_ENABLE_MULTIPLE_PULL_RESPONSE;
    private static boolean isOverrideMultiplePullForIPv4 =
        DEFAULT_OVERRIDE_MULTIPLE_PULL_FOR_IPv4;
    private static String syncSubscribers = DEFAULT_SYNC_SUBSCRIBERS;
    public static boolean isMultipleSceSupport = false;
    public static boolean isProfileRedirectionEnabled = false;
    /**
     * Written only by getPerformSeResyncOnReconnect and read by shouldSmResyncOnSCEReconnect. It
     * stays false until the former has been called once.
     */
    private static boolean shouldResyncOnReconnect = false;
    public static boolean handleMultiBucketInGracePeriod =false;
    /**
     * validateIPv6Prefix replaces this reference with a new list each time it runs, sorted from
     * longest prefix to shortest.
     */
    private static List<Short> ipv6PrefixList = 
        new ArrayList<Short>();
    public static boolean  isLoginWithQuotaSupport = false;
    
    /**
     * These four are plain values set through their setters. Nothing in this class reads them from
     * a configuration.
     */
    public static int loginWithQuotaQueueSize=0;
    public static int loginWithQuotaThreadSize=0;
    public static long loginWithQuotaThreadKeepAliveTime=0;
    public static long loginWithQuotaUpdateInterval=0;
    private static boolean  addonPackageEnabled = false;
    /**
     * Stays null until setConfiguredPackageToQuota is called, so the getter can return null.
     */
    public static HashMap<Integer,String> packageAssignToQuota=null;
	/**
	 * Shared object exposed for callers to synchronize on. Nothing in this class locks on it.
	 */
	public static Object lutLockObj = new Object();

    /**
     * Returns whatever integer is configured. The 1..100 range is enforced only as a validation
     * error in validateParameters.
     */
    public static int getOutputQueueThresholdPercent(CompleteConfiguration cfg) {
        return cfg.getIntParam(GENERAL_SECTION, OUTPUT_QUEUE_THRESHOLD_PERCENT,
            DEFAULT_OUTPUT_QUEUE_THRESHOLD_PERCENT);
    }
    public static boolean getExternalPullAlways(CompleteConfiguration cfg) {
        return cfg.getBooleanParam(GENERAL_SECTION, EXTERNAL_PULL_ALWAYS,
            DEFAULT_PULL_MODE_ON);
    }

    public static int getAllowedSyncFailuresPercentage(CompleteConfiguration cfg) {
        return cfg.getIntParam(GENERAL_SECTION, ALLOWED_SYNC_FAILURES_PERCENTAGE,
            DEFAULT_ALLOWED_SYNC_FAILURES_PERCENTAGE);
    }

    /**
     * Case-insensitive match, so "PULL" or "Pull" gives true, while "push", any other text or a
     * missing key gives false.
     */
    public static boolean isPullModeOn(CompleteConfiguration cfg) {
        String mode = cfg.getStringParam(GENERAL_SECTION, PULL_MODE_PROPERTY,
            DEFAULT_MODE);
        if (mode.equalsIgnoreCase(PULL_MODE)) { return true; }
        return false;
    }
 
    /**
     * Reads the flag once and caches it. isMultiplePullResponseEnabled returns the cached value,
     * not a fresh read.
     */
    public static void setIsMultiplePullResponseEnabled(CompleteConfiguration cfg) {
    	isMultiplePullResponseEnabled =cfg.getBooleanParam(GENERAL_SECTION,
            ENABLE_MULTIPLE_PULL_RESPONSE, DEFAULT_ENABLE_MULTIPLE_PULL_RESPONSE);
    }

    public final static boolean isMultiplePullResponseEnabled() {
        return isMultiplePullResponseEnabled;
    }

    /**
     * Same pattern as setIsMultiplePullResponseEnabled. The getter below returns false until this
     * runs.
     */
    public static void setIsOverrideMultiplePullForIPv4(CompleteConfiguration cfg) {
        isOverrideMultiplePullForIPv4 =cfg.getBooleanParam(GENERAL_SECTION,
            OVERRIDE_MULTIPLE_PULL_FOR_IPv4, DEFAULT_OVERRIDE_MULTIPLE_PULL_FOR_IPv4);
    }

    public final static boolean isOverrideMultiplePullForIPv4Enabled() {
        return isOverrideMultiplePullForIPv4;
    }
 
    /**
     * Stores the text as configured without checking it. validateParameters reports values other
     * than ipv4, ipv6 or all.
     */
    public static void setSyncSubscribers(CompleteConfiguration cfg) {
    	syncSubscribers = cfg.getStringParam(GENERAL_SECTION, SYNC_SUBSCRIBERS,
            DEFAULT_SYNC_SUBSCRIBERS);
    }
    
    
    
    public static boolean isAddonPackageEnabled() {
		return addonPackageEnabled;
	}

    /**
     * Caches the add-on package flag. isAddonPackageEnabled returns false until this setter runs.
     */
    public static void setAddonPackageEnabled(CompleteConfiguration cfg) {
		SmmConfig.addonPackageEnabled = cfg.getBooleanParam(GENERAL_SECTION,
				ENABLE_ADD_ON_PACKAGE, DEFAULT_ENABLE_ADD_ON_PACKAGE);
					
	}
  

	public final static String getSyncSubscribers() {
        return syncSubscribers;
    }

    /**
     * Reads the flag on each call. It defaults to true when the key is missing.
     */
    public static boolean getAppSubscriberLock(CompleteConfiguration cfg) {
        return cfg.getBooleanParam(GENERAL_SECTION, APPLICATION_SUBSCRIBER_LOCK,
            DEFAULT_APPLICATION_SUBSCRIBER_LOCK);
    }

    public static boolean getSubscriberNameCaseSensitivity(CompleteConfiguration cfg) {
        return cfg.getBooleanParam(GENERAL_SECTION,
            SUBSCRIBER_NAME_CASE_SENSITIVITY,
            DEFAULT_SUBSCRIBER_NAME_CASE_SENSITIVITY);
    }
     
    public static boolean getExtendedVSASupport() {
    	return extendedVSASupport;
    }
    
    /**
     * The setters and getters from here to getLoginWithQuotaSupport only assign or return the
     * matching public static field. Direct writes to those fields bypass them, so both routes
     * change the same value.
     */
    public static void setExtendedVSASupport(boolean vsaSupport) {
    	extendedVSASupport = vsaSupport;
    }
    public static void setisMultipleSceSupport(boolean MultipleSceSupport){
    	isMultipleSceSupport = MultipleSceSupport;
    }
    public static boolean getisMultipleSceSupport(){
    	return isMultipleSceSupport;
    }
    
    public static void setisHandleMultipleQuotaBreach(boolean HandleMultipleQuotaBreach){
    	isHandleMultipleQuotaBreach = HandleMultipleQuotaBreach;
    }
    public static boolean getisHandleMultipleQuotaBreach(){
    	return isHandleMultipleQuotaBreach;
    }
    
	public static void setHandleMultiBucketInGracePeriod(
			boolean handleMultiBucket) {
		 handleMultiBucketInGracePeriod = handleMultiBucket;
	}
	
	public static void setisResetAddOnPackageOnPenaltySwitch(
			boolean resetAddOnPackageOnPenaltySwitch) {
		isResetAddOnPackageOnPenaltySwitch = resetAddOnPackageOnPenaltySwitch;
	}
	
	public static boolean getisResetAddOnPackageOnPenaltySwitch() {
		return isResetAddOnPackageOnPenaltySwitch;
	}
	
	public static boolean getHandleMultiBucketInGracePeriod(){
		return handleMultiBucketInGracePeriod;
	}
	public static void setLoginWithQuotaSupport(
			boolean loginWithQuotaSupport) {
			SmmConfig.isLoginWithQuotaSupport = loginWithQuotaSupport;
	}
	public static boolean getLoginWithQuotaSupport(){
		return isLoginWithQuotaSupport;
	}
	/**
	 * Keeps the very map it is given, using a raw type, so later changes by the caller show
	 * through getConfiguredPackageToQuota.
	 */
	public static void setConfiguredPackageToQuota(HashMap packageToQuotatemp) {
		packageAssignToQuota = packageToQuotatemp;
	} 
	public static HashMap<Integer,String> getConfiguredPackageToQuota() {		
		return packageAssignToQuota;		
	}  
    /**
     * Both lock timeouts are read as longs with defaults of 30000 and 10000. validateParameters
     * checks their keys with type code 2.
     */
    public static long getAppSubscriberLockTimout(CompleteConfiguration cfg) {
        return cfg.getLongParam(GENERAL_SECTION,
            APPLICATION_SUBSCRIBER_LOCK_TIMEOUT,
            DEFAULT_APPLICATION_SUBSCRIBER_LOCK_TIMEOUT);
    }

    public static long getAppSubscriberDbLockTimout(CompleteConfiguration cfg) {
        return cfg.getLongParam(GENERAL_SECTION,
            APPLICATION_SUBSCRIBER_DB_LOCK_TIMEOUT,
            DEFAULT_APPLICATION_SUBSCRIBER_DB_LOCK_TIMEOUT);
    }

    public static boolean getLogonLoggingEnabled(CompleteConfiguration cfg) {
        return cfg.getBooleanParam(GENERAL_SECTION, ENABLE_LOGON_LOGGING_LABEL,
            DEFAULT_ENABLE_LOGON_LOGGING);
    }

    /**
     * Out-of-range values fall back to the default rather than being clamped. For example, 3 or -1
     * gives 0, while 2 stays 2.
     */
    public static int getIgnoreLogoutNotification(CompleteConfiguration cfg) {

        int ignoreLogoutNotification = DEFAULT_IGNORE_LOGOUT_NOTIFICATION;
        ignoreLogoutNotification = cfg.getIntParam(GENERAL_SECTION,
            IGNORE_LOGOUT_NOTIFICATION, DEFAULT_IGNORE_LOGOUT_NOTIFICATION);
        if (ignoreLogoutNotification < IGNORE_LOGOUT_NOTIFICATION_MIN
            || ignoreLogoutNotification > IGNORE_LOGOUT_NOTIFICATION_MAX) {
            ignoreLogoutNotification = DEFAULT_IGNORE_LOGOUT_NOTIFICATION;
        }
        return ignoreLogoutNotification;
    }

    public static boolean getAdditiveMappingPullMode(CompleteConfiguration cfg) {
        return cfg.getBooleanParam(GENERAL_SECTION, ADDITIVE_MAPPING_PULL_MODE,
            DEFAULT_ADDITIVE_MAPPING_PULL_MODE);
    }

    public static boolean getUpdatePullTimestamp(CompleteConfiguration cfg) {
        return cfg.getBooleanParam(GENERAL_SECTION, UPDATE_PULL_TIMESTAMP_LABEL,
            DEFAULT_UPDATE_PULL_TIMESTAMP);
    }

    public static int getLoginBulkSizeForMpls(CompleteConfiguration cfg) {
        return cfg.getIntParam(GENERAL_SECTION, LOGIN_BULK_SIZE_FOR_MPLS,
            DEFAULT_LOGIN_BULK_SIZE_FOR_MPLS);
    }

    /**
     * Defaults to -1 when the key is missing. No range check is made here or in
     * validateParameters.
     */
    public static int getPullSyncTaskRate(CompleteConfiguration cfg) {
        return cfg.getIntParam(GENERAL_SECTION, PULL_SYNC_TASK_RATE,
            DEFAULT_PULL_SYNC_TASK_RATE);
    }

    /**
     * Reads the same section and key as getSmLinkFailTimeout, with a caller-supplied default.
     */
    public static int getLegSmLinkFailTimeout(CompleteConfiguration cfg, int defaultVal) {
        return cfg.getIntParam(LEG_SM_LINK_FAIL_SECTION,
            LEG_SM_LINK_FAIL_TIMEOUT_PROPERTY,
            defaultVal);
    }

    /**
     * The auto-logout getters take their defaults from the caller. validateParameters checks these
     * keys with type code 2 for the numbers and 1 for the log flag.
     */
    public static int getGracePeriod(CompleteConfiguration cfg, int defaultVal) {
        return cfg.getIntParam(AUTO_LOGOUT_SECTION, GRACE_PERIOD_PROPERTY,
            defaultVal);
    }

    public static int getExpirationMaxRate(CompleteConfiguration cfg, int defaultVal) {
        return cfg.getIntParam(AUTO_LOGOUT_SECTION, MAX_RATE_PROPERTY,
            defaultVal);
    }

    public static boolean getLogAutoLogouts(CompleteConfiguration cfg,
        boolean defaultVal) {
        return cfg.getBooleanParam(AUTO_LOGOUT_SECTION,
            LOG_AUTO_LOGOUTS_PROPERTY,
            defaultVal);
    }
     
    public static int getLoginWithQuotaQueueSize() {
		return loginWithQuotaQueueSize;
	}
    public static void setLoginWithQuotaQueueSize(int loginQueueSize) {
    	SmmConfig.loginWithQuotaQueueSize = loginQueueSize;
	}
    public static int getLoginWithQuotaThreadSize() {
		return loginWithQuotaThreadSize;
	}
    public static void setLoginWithQuotaThreadSize(int coreSize) {
    	SmmConfig.loginWithQuotaThreadSize = coreSize;
	}
	
	
	public static long getLoginWithQuotaThreadKeepAliveTime() {
		return loginWithQuotaThreadKeepAliveTime;
	}
	public static void setLoginWithQuotaThreadKeepAliveTime(long 
			keepAliveTime) {
		SmmConfig.loginWithQuotaThreadKeepAliveTime = keepAliveTime;
	}
	
	public static long getLoginWithQuotaUpdateInterval() {
		return loginWithQuotaUpdateInterval;
	}
	public static void setLoginWithQuotaUpdateInterval(long delayTime) {
		SmmConfig.loginWithQuotaUpdateInterval = delayTime;
	}
	
	
    /**
     * Returns null when the section is absent. Otherwise it returns only the properties that pass
     * SMCompleteConf's properties filter.
     */
    public static CompleteConfFile.Property[] getDefaultProperties(CompleteConfiguration cfg) {
        CompleteConfFile.Section s = cfg.getSection1(DEFAULT_DOMAINS_CONFIGURATION_SECTION);
        if (s != null) {
            return cfg.getProperties(s, SMCompleteConf.getPropertiesFilter());
        }
        return null;
    }

    public static boolean getLegSmLinkFailClearAllMappings(CompleteConfiguration cfg,
        boolean defaultValue) {
        return cfg.getBooleanParam(LEG_SM_LINK_FAIL_SECTION,
            LEG_SM_LINK_FAIL_CLEAR_MAPPINGS_PROPERTY, defaultValue);
    }

    public static int getSmLinkFailTimeout(CompleteConfiguration cfg,
        int defaultValue) {
        return cfg.getIntParam(LEG_SM_LINK_FAIL_SECTION,
            LEG_SM_LINK_FAIL_TIMEOUT_PROPERTY, defaultValue);
    }

    /**
     * Reads the same key as getPerformSeResyncOnReconnect but with a fixed default of true, and
     * caches nothing.
     */
    public static boolean getAutoResyncSeModeOn(CompleteConfiguration cfg) {
        return cfg.getBooleanParam(SE_SM_LINK_FAIL_SECTION,
            AUTO_RESYNC_MODE_PROPERTY, DEFAULT_AUTO_RESYNC_MODE_PROPERTY);
    }
    
    public static int getSleepPeriod() {
    	return sleepPeriod;
    }
    
	
	public static int getOperationCount() {
    	return opCount;
    }
	
    /**
     * Stores the configured value without applying MIN_SLEEP_PERIOD..MAX_SLEEP_PERIOD. Only
     * validateParameters reports values outside that range.
     */
    public static void setSleepPeriod(CompleteConfiguration cfg) {
		sleepPeriod = cfg.getIntParam(SE_SM_LINK_FAIL_SECTION,
                SLEEP_PERIOD, DEFAULT_SLEEP_PERIOD);
		
    }
    /**
     * Caches op_count from the SM-SCE section. validateParameters checks it with type code 2.
     */
    public static void setOperationCount(CompleteConfiguration cfg) {
    	opCount = cfg.getIntParam(SE_SM_LINK_FAIL_SECTION,
                OP_COUNT,DEFAULT_OP_COUNT); 	
    }

    public static long getExpirationInterval(CompleteConfiguration cfg,
        long defaultValue) {
        return cfg.getLongParam(AUTO_LOGOUT_SECTION, INTERVAL_PROPERTY,
            defaultValue);
    }

    /**
     * Returns the whole LEG-Domains section as Properties, one entry per key in that section.
     */
    public static Properties getLEGDomainsMappings(CompleteConfiguration cfg) {
        return cfg.getSection(LEG_DOMAINS_SECTION);
    }

    /**
     * Picks out sections whose names begin with DOMAIN_NAME_PREFIX and keeps every property inside
     * them.
     */
    public static class DomainSectionFilter implements CompleteConfFile.Filter {
    	
    	/**
    	 * Same as Object.toString: class name and identity hash.
    	 */
    	@Override
    	public String toString() {
            return super.toString();
    	}
    	
        /**
         * The length test only short-circuits names too short to hold the prefix. For example,
         * "Domain" (6 characters) is rejected, while "Domain.x" is accepted by startsWith.
         */
        public boolean acceptSection(CompleteConfFile.Section s) {
            if (s.getName().length() < DOMAIN_NAME_PREFIX.length()) { return false; }
            if (s.getName().startsWith(DOMAIN_NAME_PREFIX)) { return true; }
            return false;
        }

        /**
         * No property-level filtering: every property of an accepted section is kept.
         */
        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
            return true;
        }
    }

    /**
     * Runs every check in turn and never stops early, so one call reports all problems found.
     * Single-key checks return a message string, and any string other than "sucess" is added as an
     * error. Multi-key checks return an array, and a non-empty array is added as errors.
     */
    public static ValidationResult validateParameters(CompleteConfiguration cfg) {

        ValidationResult res = new ValidationResult();
        String error = ConfigurationUtil.validate(GENERAL_SECTION,
            PULL_MODE_PROPERTY, cfg.getProperty(GENERAL_SECTION, PULL_MODE_PROPERTY),
            new String[]{PUSH_MODE, PULL_MODE});
        if (!error.equals("sucess")) {
            res.addError(error);
        }

        error = ConfigurationUtil.validate(GENERAL_SECTION,
            SYNC_SUBSCRIBERS, cfg.getProperty(GENERAL_SECTION, SYNC_SUBSCRIBERS),
            new String[]{SYNC_IPV4, SYNC_IPV6, SYNC_ALL});
        if (!error.equals("sucess")) {
            res.addError(error);
        }
        
        // The percentage key is checked against 0..100, using the raw property text from the file.
        error = ConfigurationUtil.validate(GENERAL_SECTION, 
        		ALLOWED_SYNC_FAILURES_PERCENTAGE, 
        				cfg.getProperty(GENERAL_SECTION, ALLOWED_SYNC_FAILURES_PERCENTAGE), 
        					PERCENT_MIN, PERCENT_MAX);
        if (!error.equals("sucess")) {
            res.addError(error);
        }
        
        // names and types are parallel arrays: types[i] is the check code for names[i], so both
        // must keep the same length and order. Here there are ten of each. Every key in this list
        // read elsewhere with getBooleanParam has code 1, and every key read with getIntParam or
        // getLongParam has code 2.
        String[] names = new String[]{APPLICATION_SUBSCRIBER_LOCK,
                ENABLE_LOGON_LOGGING_LABEL, APPLICATION_SUBSCRIBER_LOCK_TIMEOUT,
                APPLICATION_SUBSCRIBER_DB_LOCK_TIMEOUT, LOGIN_BULK_SIZE_FOR_MPLS,
                SUBSCRIBER_NAME_CASE_SENSITIVITY, EXTERNAL_PULL_ALWAYS,
                ENABLE_MULTIPLE_PULL_RESPONSE,OVERRIDE_MULTIPLE_PULL_FOR_IPv4,
                ENABLE_ADD_ON_PACKAGE};

        int[] types = new int[]{1, 1, 2, 2, 2, 1, 1, 1, 1, 1};

        String[] errors = ConfigurationUtil.validate(GENERAL_SECTION, names, cfg,
            types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }

        // Range 1..100, matching OUTPUT_QUEUE_THRESHOLD_PERCENT_MIN and _MAX.
        error =
            ConfigurationUtil.validateIntegerRange(GENERAL_SECTION, 
            		OUTPUT_QUEUE_THRESHOLD_PERCENT,
            		cfg.getProperty(GENERAL_SECTION, OUTPUT_QUEUE_THRESHOLD_PERCENT),
            						OUTPUT_QUEUE_THRESHOLD_PERCENT_MIN, 
            							OUTPUT_QUEUE_THRESHOLD_PERCENT_MAX);
        if (!error.equals("sucess")) {
            res.addError(error);
        }

        // The timeout key gets code 2 and clear_all_mappings gets code 1, again matched by
        // position.
        names = new String[]{LEG_SM_LINK_FAIL_TIMEOUT_PROPERTY,
                LEG_SM_LINK_FAIL_CLEAR_MAPPINGS_PROPERTY};

        types = new int[]{2, 1};

        errors = ConfigurationUtil.validate(LEG_SM_LINK_FAIL_SECTION, names, cfg,
            types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }

        names = new String[]{AUTO_RESYNC_MODE_PROPERTY};

        types = new int[]{1};

        errors = ConfigurationUtil.validate(SE_SM_LINK_FAIL_SECTION, names, cfg,
            types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }
        
        
        // op_count is validated separately from push_mode_auto_resync, though both belong to the
        // SM-SCE section.
        names = new String[]{OP_COUNT};

        types = new int[]{2};

        errors = ConfigurationUtil.validate(SE_SM_LINK_FAIL_SECTION, names, cfg,
            types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }
                
        

        // Unlike the other range checks, this one passes "200" as the fallback text. A missing
        // sleep_period therefore validates as 200, inside 50..60000, and raises no error.
        error =
            ConfigurationUtil.validateIntegerRange(SE_SM_LINK_FAIL_SECTION, 
            		SLEEP_PERIOD,
            		cfg.getProperty(SE_SM_LINK_FAIL_SECTION, SLEEP_PERIOD, "200"),
            						MIN_SLEEP_PERIOD, 
            							MAX_SLEEP_PERIOD);
        if (!error.equals("sucess")) {
            res.addError(error);
        }
        
        // additive_mapping_pull_mode is checked on its own, with code 1, like the other boolean
        // keys of the general section.
        names = new String[]{ADDITIVE_MAPPING_PULL_MODE};
        types = new int[]{1};

        errors = ConfigurationUtil.validate(GENERAL_SECTION, names, cfg, types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }

        // Four auto-logout keys matched by position: interval, grace_period and max_rate get code
        // 2, log_auto_logouts gets code 1.
        names = new String[]{INTERVAL_PROPERTY, GRACE_PERIOD_PROPERTY,
                MAX_RATE_PROPERTY, LOG_AUTO_LOGOUTS_PROPERTY};

        types = new int[]{2, 2, 2, 1};

        errors = ConfigurationUtil.validate(AUTO_LOGOUT_SECTION, names, cfg,
            types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }

        names = new String[]{PERFORM_RESYNC_ON_APP_ASSIGN_LABEL};

        types = new int[]{1};

        errors = ConfigurationUtil.validate(RESYNC_SECTION, names, cfg, types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }

        // All three notification flags get code 1.
        names = new String[]{ERROR_NOTIFICATIONS_LABEL,
                SUCCESS_NOTIFICATIONS_LABEL, UPDATES_NOTIFICATIONS_LABEL};
        types = new int[]{1, 1, 1};

        errors = ConfigurationUtil.validate(NOTIFICATIONS_SECTION, names, cfg,
            types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
        }

        // The value is first read with getIntParam and turned back into text, so the check sees
        // the parsed integer or the default 0. A failure here is only a warning, since
        // getIgnoreLogoutNotification already falls back to 0 for bad values.
        error =
            ConfigurationUtil.validateIntegerRange(GENERAL_SECTION, 
            		IGNORE_LOGOUT_NOTIFICATION,
            		cfg.getIntParam(GENERAL_SECTION, IGNORE_LOGOUT_NOTIFICATION,
                                     DEFAULT_IGNORE_LOGOUT_NOTIFICATION) + "",
            						IGNORE_LOGOUT_NOTIFICATION_MIN, 
            							IGNORE_LOGOUT_NOTIFICATION_MAX);

        if (!error.equals("sucess")) {
            res.addWarning(error);
        }

        return res;
    }

    /**
     * Adds errors to the caller's ValidationResult and returns false when either key group
     * reported any error. It returns true only when both groups were clean.
     */
    public static boolean validateDbParameters(CompleteConfiguration cfg,
        ValidationResult res) {
        boolean scs = true;

        // Thirty-three Data Repository keys, matched by index with the thirty-three codes below.
        // Adding or moving a key requires the same change in types. The keys paired with code 1
        // are track_subscriber_se_devices, support_ip_ranges, warn_on_low_memory and
        // max_subscribers_check_task. All others have code 2.
        String[] names = new String[]{MAX_SUBSCIBER_SEARCH_LABEL,
                TRACK_SUBSCRIBER_SE_LABEL, CONNETION_POOL_SIZE_LABEL,
                TIMELY_OP_CONNETION_POOL_SIZE_LABEL, SUPPORT_IP_RANGES_LABEL,
                MAX_STATE_SIZE_LABEL, MAX_SUBSCRIBER_NAME_LENGTH_LABEL,
                MAX_DOMAIN_NAME_LENGTH_LABEL, MAX_TUNABLE_NAME_LENGTH_LABEL,
                MAX_PROPERTY_NAME_LENGTH_LABEL, MAX_SE_NAME_LENGTH_LABEL,
                MAX_LOGOUT_PROCESS_TIME_LABEL,
                CHECKPOINT_INTERVAL_IN_SECONDS_LABEL,
                MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_LABEL,
                MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_LABEL,
                MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_LABEL,
                MAX_NUMBER_OF_SES_PER_SUBSCRIBER_LABEL,
                AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_LABEL,
                AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_LABEL,
                AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_LABEL,
                AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_LABEL,
                AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_LABEL,
                MAX_LOCAL_PROPERTY_NAME_LENGTH_LABEL,
                MAX_LOCAL_PROPERTY_VALUE_LENGTH_LABEL,
                MAX_REP_PROPERTY_NAME_LENGTH_LABEL,
                MAX_REP_PROPERTY_VALUE_LENGTH_LABEL,
                MAX_ATTRIBUTE_NAME_LENGTH_LABEL,
                MAX_ATTRIBUTE_VALUE_LENGTH_LABEL, OPERATION_BULK_SIZE_LABEL,
                WARN_ON_LOW_MEMORY_LABEL, MAX_RANGE_SIZE_LABEL,
                MAX_SUBSCRIBER_CHECK_TASK_ENABLE,
                MAX_SUBSCRIBER_CHECK_TASK_INTERVAL};

        int[] types = new int[]{2, 1, 2, 2, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 2, 1, 2};

        String[] errors = ConfigurationUtil.validate(DATA_REPOSITORY_SECTION,
            names, cfg, types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
            scs = false;
        }
        // force_subscriber_on_one_sce lives in the general section but is validated here with the
        // data repository checks, using code 1.
        names = new String[]{FORCE_SUBSCRIBER_ON_ONE_SCE_LABEL};
        types = new int[]{1};
        errors = ConfigurationUtil.validate(GENERAL_SECTION,
            names, cfg, types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
            scs = false;
	    }

        return scs;
    }

    /**
     * Reads the search limit from the Data Repository section, with a default chosen by the
     * caller.
     */
    public static int getMaxSubscriberSerachSize(CompleteConfiguration cfg,
        int defaultValue) {
        return cfg.getIntParam(DATA_REPOSITORY_SECTION,
            MAX_SUBSCIBER_SEARCH_LABEL, defaultValue);
    }

    public static boolean getBroadcastErrorNotifications(CompleteConfiguration cfg,
        boolean defaultValue) {
        return cfg.getBooleanParam(NOTIFICATIONS_SECTION,
            ERROR_NOTIFICATIONS_LABEL, defaultValue);
    }

    public static boolean getBroadcastUpdateNotifications(CompleteConfiguration cfg,
        boolean defaultValue) {
        return cfg.getBooleanParam(NOTIFICATIONS_SECTION,
            UPDATES_NOTIFICATIONS_LABEL, defaultValue);
    }

    /**
     * Builds a new DomainSectionFilter on each call, so every section named "Domain." followed by
     * anything is returned.
     */
    public static CompleteConfFile.Section[] getDomains(CompleteConfiguration cfg) {
        return cfg.getSections(new DomainSectionFilter());
    }

    public static boolean getPerformSeResyncOnAppAssign(CompleteConfiguration cfg,
        boolean defaultValue) {
        return cfg.getBooleanParam(RESYNC_SECTION,
            PERFORM_RESYNC_ON_APP_ASSIGN_LABEL, defaultValue);
    }

    /**
     * This read also updates the cached shouldResyncOnReconnect. Calling it again with a different
     * default can change what shouldSmResyncOnSCEReconnect returns when the key is absent.
     */
    public static boolean getPerformSeResyncOnReconnect(CompleteConfiguration cfg,
        boolean defaultValue) {
        shouldResyncOnReconnect = cfg.getBooleanParam(SE_SM_LINK_FAIL_SECTION,
            AUTO_RESYNC_MODE_PROPERTY, defaultValue);
        return shouldResyncOnReconnect;
    }

    /**
     * Returns the value cached by the last getPerformSeResyncOnReconnect call, or false if it was
     * never called.
     */
    public static boolean shouldSmResyncOnSCEReconnect() {
        return shouldResyncOnReconnect;
    }

    /**
     * Raw map keyed by attribute name. Each value is a three-element list built by setVSAConfig.
     * Entries are only added or overwritten, never removed.
     */
    static HashMap vsaConfig = new HashMap();

    /**
     * Each attribute becomes a list of three values: a number, a vendor id and the type as text.
     * When the attribute number is 26 the tunnel tag is stored instead, and a vendor id of -1 is
     * stored as 0. For example, number 26, tunnel tag 9, vendor -1 and type 3 give [9, 0, "3"]. A
     * name seen twice keeps the later entry.
     */
    public static void setVSAConfig(RadiusFieldAttribute[] subscriberAttributes) {
        for (int i = 0; i < subscriberAttributes.length; i++) {
            ArrayList al = new ArrayList(3);
            RadiusFieldAttribute attr = subscriberAttributes[i];
            DbAttribute dbattr = attr.getAttribute();
            String attrName = attr.getAttributeName();
            al.add(new Long(dbattr.getAttributeNumber() == 26 ? dbattr
                .getTunnelTag() : dbattr.getAttributeNumber()));
            al.add(new Long(dbattr.getVendorID() == -1 ? 0L : dbattr.getVendorID()));
            al.add("" + attr.getAttributeType());
            vsaConfig.put(attrName, al);
        }
    }

    /**
     * Returns the live shared map, so changes by the caller affect every later reader.
     */
    public static HashMap getVSAConfig() {
        return vsaConfig;
    }

    /**
     * Reads a comma-separated list, with "64" as the default. Each entry is trimmed, blank entries
     * are skipped, and each value must lie in 32..64 and appear only once. For example, "48,
     * 56,48,,x,70" keeps [56, 48] and reports the duplicate 48, "x" and "70". Messages end with a
     * newline and quote the untrimmed entry. Text too large for a short is reported as plain
     * invalid, without the range text.
     */
    public static String validateIPv6Prefix(CompleteConfiguration cfg) {
        String ipv6Prefix =
            cfg.getStringParam(GENERAL_SECTION, SUBSCRIBER_IPV6_PREFIXES,
                SM_MAX_SUPPORTED_IPV6_PREFIX + "");
        String[] ipv6PrefixArr = ipv6Prefix.split(",");
        StringBuilder msgBuilder = new StringBuilder();
        List<Short> tempIPv6PrefixList = new ArrayList<Short>();
        for (int i = 0; i < ipv6PrefixArr.length; i++) {
            // Bounds are reset on each pass. Only prefix is reassigned from the parsed text.
            short minPrefix = 32;
            short prefix = 32;
            short maxPrefix = SM_MAX_SUPPORTED_IPV6_PREFIX;
            try {
                // The continue sits inside the try, so a blank entry such as the gap in "48,,56"
                // is skipped without any message.
                if (ipv6PrefixArr[i].trim().length() == 0) continue;
                prefix = Short.parseShort(ipv6PrefixArr[i].trim());
                if (prefix > maxPrefix || prefix < minPrefix) {
                    msgBuilder.append("Invalid IPv6 Prefix value");
                    msgBuilder.append(" : [").append(ipv6PrefixArr[i]);
                    msgBuilder.append("] should be between the range of "
                            + minPrefix + " to " + maxPrefix + " for \"");
                    msgBuilder.append(SUBSCRIBER_IPV6_PREFIXES)
                              .append("\"");
                    msgBuilder.append("\n");
                } else {
                    // The short is boxed to Short, whose equals compares by value, so a second
                    // "48" is found and reported as a duplicate.
                    if (!tempIPv6PrefixList.contains(prefix)) {
                        tempIPv6PrefixList.add(prefix);
                    } else {
                        msgBuilder.append("Duplicated IPV6 Prefix value");
                        msgBuilder.append(" : [").append(ipv6PrefixArr[i])
                                  .append("] for \"")
                                  .append(SUBSCRIBER_IPV6_PREFIXES);
                        msgBuilder.append("\"");
                        msgBuilder.append("\n");
                    }
                }
            } catch (NumberFormatException npe) {
                msgBuilder.append("Invalid IPv6 Prefix value");
                msgBuilder.append(" : [").append(ipv6PrefixArr[i])
                          .append("] for \"");
                msgBuilder.append(SUBSCRIBER_IPV6_PREFIXES).append("\"");
                msgBuilder.append("\n");
            }
        }
        // Keep prefixes longest first; fall back to the maximum when none is valid
        if (tempIPv6PrefixList.size() > 0) {
            // The old list object is not changed. Holders of an earlier getIPv6PrefixList result
            // keep the previous prefixes.
            ipv6PrefixList = tempIPv6PrefixList;
            Collections.sort(ipv6PrefixList, Collections.reverseOrder());
        } else {
        	tempIPv6PrefixList.add(SM_MAX_SUPPORTED_IPV6_PREFIX);
        	ipv6PrefixList = tempIPv6PrefixList;
        }
        String strMsg = msgBuilder.toString();
        // Every message ends in a newline after visible text, so a non-blank result means at least
        // one entry was rejected. If none was rejected, the method returns null.
        if (strMsg.trim().length() > 0) {
            return strMsg;
        }
        return null;
    }

    /**
     * Returns the live list, [64] when nothing valid was configured. Callers see the
     * reverse-sorted order set by validateIPv6Prefix.
     */
    public static List<Short> getIPv6PrefixList() {
        return ipv6PrefixList;
    }

	public static boolean isProfileRedirectionEnabled() {
		return isProfileRedirectionEnabled;
	}

	/**
	 * Sets the public static flag that isProfileRedirectionEnabled returns. It is false until set.
	 */
	public static void setProfileRedirectionEnabled(boolean isEnabled)
	{
		isProfileRedirectionEnabled = isEnabled;
	}
    
}
