/*
 * Collects tunable names as string constants so that other classes refer to each one through a
 * single field. The string value, not the field name, is the tunable name; renaming a field leaves
 * the value unchanged, and changing a value changes it for every user of that field. Fields
 * without public can be used only by classes in this package.
 */
package com.lorsaza.apps.engage.policy;

public class Tunables {
    /**
     * The private constructor stops instances being made; the class only serves its static fields.
     */
    private Tunables() {};

    /**
     * In these four and the four GT_LUT_HTTP constants below, the field name and the value are the
     * same text.
     */
    static final String GT_HTTP_FLAVOR_COOKIE_PRESENTED         = "GT_HTTP_FLAVOR_COOKIE_PRESENTED";
    static final String GT_HTTP_FLAVOR_REFERER_PRESENTED        = "GT_HTTP_FLAVOR_REFERER_PRESENTED";
    static final String GT_HTTP_FLAVOR_URL_PRESENTED            = "GT_HTTP_FLAVOR_URL_PRESENTED";
    static final String GT_HTTP_FLAVOR_USER_AGENT_PRESENTED     = "GT_HTTP_FLAVOR_USER_AGENT_PRESENTED";
    static final String GT_LUT_HTTP_Cookies                     = "GT_LUT_HTTP_Cookies";
    static final String GT_LUT_HTTP_Referer                     = "GT_LUT_HTTP_Referer";
    static final String GT_LUT_HTTP_URLs                        = "GT_LUT_HTTP_URLs";
    static final String GT_LUT_HTTP_UserAgents                  = "GT_LUT_HTTP_UserAgents";
    /**
     * From here on, field names and values often differ; e.g. BLOCK_REPOT_FREQUENCY holds
     * "GT_REP_maxBlockRdrsPerSec", so searching for the value does not find the field name.
     */
    static final String BLOCK_REPOT_FREQUENCY                   = "GT_REP_maxBlockRdrsPerSec";
    static final String BWC_GLOBAL_LIMITER_INDEX                = "GT_PRO_globalLimiter";
    static final String CURRENT_MONTH                           = "GT_GLB_currentMonth";
    static final String CURRENT_TIMESLOT                        = "GT_GLB_CurrentTimeSlot";
    static final String ENABLE_NNTP_ENHANCED_MODE               = "GT_GLB_NNTP_enhanced_mode";
    static final String IP_GENERIC_SERVICE_LUT                  = "GT_SER_IPGenServiceMap";
    static final String IP_LIST_MAP                             = "GT_IpListMap";
    static final String LINK_ONLINE_REPORT_RATE                 = "GT_REP_secIntervalBetweenLurs";
    static final String MAX_NUR_FREQUENCY                       = "GT_REP_maxNursPerSec";
    /**
     * Its value has no GT_REP_ prefix, unlike the report-rate constants next to it.
     */
    static final String MAX_VLUR_FREQUENCY                      = "GT_VLinks_rateLimit";

    /**
     * MAX_ONLINE_NUR_FREQUENCY holds the "maxSursPerSec" name, while MAX_NUR_FREQUENCY above holds
     * "maxNursPerSec"; the two are separate tunables.
     */
    static final String MAX_ONLINE_NUR_FREQUENCY                = "GT_REP_maxSursPerSec";
    static final String TUR_VOLUME_THRESHOLD                    = "GT_REP_volumeThresholdForTUR";
    static final String INTERIM_TUR_INTERVAL                    = "GT_REP_reportIntervalForTUR";
    /**
     * Package and service name and status fields come in pairs with GT_PKG_ and GT_SER_ prefixes.
     */
    static final String PACKAGE_NAME_TUNEABLE                   = "GT_PKG_packageName";
    static final String PACKAGE_ONLINE_REPORT_RATE              = "GT_REP_secIntervalBetweenPurs";
    static final String PACKAGE_STATUS_TUNEABLE                 = "GT_PKG_packageStatus";
    static final String SERVICE_ACCESS_REPORT_FREQUENCY         = "GT_REP_minMillisBetweenTrs";
    static final String SERVICE_NAME_TUNEABLE                   = "GT_SER_ServiceName";
    static final String SERVICE_STATUS_TUNEABLE                 = "GT_SER_ServiceStatus";

    static final String SUBSCRIBER_ONLINE_REPORT_RATE           = "GT_REP_secIntervalBetweenSurs";
    static final String SYSTEM_OPERATIONAL_MODE                 = "GT_GLB_system_mode";
    static final String SYSTEM_TOPOLOGICAL_MODE                 = "GT_PL_SYSTEM_SPLIT_FLOW_MODE_ENABLED";
    static final String TCP_GENERIC_SERVICE_LUT                 = "GT_SER_TCPGenServiceMap";
    static final String TCP_LISTENER_LUT                        = "GT_GLB_TCPListenerMap";
    static final String UDP_GENERIC_SERVICE_LUT                 = "GT_SER_UDPGenServiceMap";
    static final String UDP_LISTENER_LUT                        = "GT_GLB_UDPListenerMap";
    static final String USAGE_SAMPLE_RATE                       = "GT_REP_secIntervalBetweenNurs";
    /**
     * QP_GENERATE_RESTORE_STATE_RDR holds a value without the QP_ part that its neighbours share.
     */
    static final String QP_GENERATE_BREACH_RDR                  = "GT_REP_QP_QuotaBreach_Enable";
    static final String QP_GENERATE_QUOTA_RDR                   = "GT_REP_QP_RemainQuota_Enable";
    static final String QP_GENERATE_RESTORE_STATE_RDR           = "GT_REP_enableStateRestoreReport"; 
    static final String QP_QUOTA_RDR_MAX_FREQ                   = "GT_REP_QP_RemainQuota_MaxFrequency";
    static final String QP_QUOTA_RDR_SAMPLE_RATE                = "GT_REP_QP_RemainQuota_Rate";
    static final String PKG_CALENDAR_INDEX                      = "GT_GLB_pckgToCalendarMap";
    static final String VIRTUAL_LINKS_REPORT_RATE               = "GT_REP_secIntervalBetweenVLurs";
    static final String ZONE_ONLINE_REPORT_RATE                 = "GT_REP_secIntervalBetweenZurs";
    /**
     * Its value, "GT_ZURinSec", has no GT_REP_ prefix, unlike ZONE_ONLINE_REPORT_RATE just above.
     */
    static final String MAX_ZUR_FREQUENCY                       = "GT_ZURinSec";

    static final String ENABLE_CLICKSTREAM_REPORTING            = "GT_ENABLE_ONLY_CLICKSTREAM_REPORTING";

    static final String QP_THRESHOLD_RDR_Kbytes_LIMIT           = "GT_GLB_QuotaThreshold";

    /**
     * Subscriber-scope and global-scope service counters each have a name field and a status
     * field, both package-private.
     */
    static final String SUBS_SCOPE_SVC_COUNTER_NAME             = "GT_SubScopeServiceCounterName";
    static final String SUBS_SCOPE_SVC_COUNTER_STATUS           = "GT_SubScopeServiceCounterStatus";

    static final String GLOBAL_SCOPE_SVC_COUNTER_NAME           = "GT_GlbScopeServiceCounterName";
    static final String GLOBAL_SCOPE_SVC_COUNTER_STATUS         = "GT_GlbScopeServiceCounterStatus";

    /**
     * The package counter pair is public, unlike the service counter pairs above it.
     */
    public static final String PKG_COUNTER_NAME                 = "GT_packageCounterName";
    public static final String PKG_COUNTER_STATUS               = "GT_packageCounterStatus";

    /**
     * These three map names have no GT_ prefix and use camel case.
     */
    static final String GLOBAL_SVC_COUNTER_MAP                  = "serviceToGlobalCounterMap"; 
    static final String SUBS_SVC_COUNTER_MAP                    = "serviceToSubscriberCounterMap"; 
    static final String PKG_COUNTER_MAP                         = "packageToPackageCounterMap"; 

    static final String ZONE_COUNTER_MAP                        = "GT_ZoneToZoneCounterIDMap";
    static final String ZONE_COUNTER_DEFAULT                    = "GT_ZoneCounterDefaultID";

    /**
     * The value joins protocol, list and service in one tunable name.
     */
    static final String PROTOCOL_LIST_TO_SERVICE                = "GT_SER_ProtocolAndListToService";
    /**
     * Only the package counter index is public; the global and subscriber versions below it are
     * package-private.
     */
    public static final String LAST_ACTIVE_PKG_COUNTER          = "GT_REP_maxPackageCounterIndex";
    static final String LAST_ACTIVE_GLB_COUNTER                 = "GT_REP_maxGlobalCounterIndex";
    static final String LAST_ACTIVE_SUBS_COUNTER                = "GT_REP_maxSubscriberCounterIndex";

    static final String UPDATING_CONF_STATE                     = "GT_RUL_UPDATING_CONF";

    /**
     * Six spam detection fields: one enable flag, one service, one notification and three action
     * fields.
     */
    static final String SPAM_DETECTION_ENABLE                   = "GT_GLB_EnableSpamDetection";
    static final String SPAM_DETECTION_SERVICE                  = "GT_GLB_SuspectedSpamService";
    static final String SPAM_DETECTION_NOTIFICATION             = "GT_GLB_SpamNotification";
    static final String SPAM_DETECTION_FORWARD_TO_VAS_ACTION    = "GT_GLB_SpamVasForwarding";
    static final String SPAM_DETECTION_SEND_RDR_ACTION          = "GT_GLB_SpamRDRSending";
    static final String SPAM_DETECTION_BLOCK_FLOW_ACTION        = "GT_GLB_SpamBlockFlow";
    static final String RT_SIGNAL_INTERIM_SECONDS               = "GT_REP_secIntervalBetweenRealtimeRDR";
    static final String PKG_SIGNAL_ATTACK_ENABLED               = "GT_REP_realtimeAttackRDR";
    static final String PKG_VAS_TABLE_INDEX                     = "GT_PackageToRoutingTableMap";
    /**
     * VAS_MODE and MIRRORING_STOP_CONDITION are public and share the GT_VAS_ prefix.
     */
    public static final String VAS_MODE                         = "GT_VAS_Classification";
    public static final String MIRRORING_STOP_CONDITION         = "GT_VAS_volumeStopCondition";

    /**
     * Conditional redirect fields are all public; the white list and the dismissal each have a LUT
     * field and a separate plain field.
     */
    public static final String CONDITIONAL_REDIRECT_REDIRECT_SET = "GT_SubsNotificationRedirectSet";

    public static final String CONDITIONAL_REDIRECT_FLOW_TYPE = "GT_SubsNotificationFlowType";

    public static final String CONDITIONAL_REDIRECT_WHITE_LIST_LUT = "GT_NotificationWhiteListLUT";
    public static final String CONDITIONAL_REDIRECT_WHITE_LIST = "GT_NotificationWhiteList";

    public static final String CONDITIONAL_REDIRECT_DISMISSAL_URL_LUT = "GT_NotificationDismissalLUT";

    public static final String CONDITIONAL_REDIRECT_DISMISSAL = "GT_NotificationDismissal";

    public static final String CONDITIONAL_REDIRECT_HOW_TO_ACTIVATE_METHOD = "GT_SubsNotificationDismissMethod";

    public static final String CONDITIONAL_REDIRECT_PERIODIC_VALUE = "GT_SubsNotificationConditionalParameter";

    /**
     * Its value ends in _Enabled, while MAX_VLUR_FREQUENCY, also a GT_VLinks_ name, does not.
     */
    public static final String VIRTUAL_LINK_MODE                = "GT_VLinks_Mode_Enabled";

    /**
     * Six module flags numbered 1 to 6; the number is only the order of declaration, e.g.
     * DSS_MODULE_4_ENABLED holds the PRECHECK_PL_TOR value, and every value has a double
     * underscore after GT_PL_MODULE.
     */
    public static final String DSS_MODULE_1_ENABLED             = "GT_PL_MODULE__DSS_PL_TOR_ENABLED";
    public static final String DSS_MODULE_2_ENABLED             = "GT_PL_MODULE__DSS_PL_TEE_ENABLED";
    public static final String DSS_MODULE_3_ENABLED             = "GT_PL_MODULE__DSS_HTTP_BASED_PL_TOR_ENABLED";
    public static final String DSS_MODULE_4_ENABLED             = "GT_PL_MODULE__DSS_PRECHECK_PL_TOR_ENABLED";
    public static final String DSS_MODULE_5_ENABLED             = "GT_PL_MODULE__DSS_PRECHECK_PL_TEE_ENABLED";
    public static final String DSS_MODULE_6_ENABLED             = "GT_PL_MODULE__DSS_HTTP_BASED_PRECHECK_PL_TOR_ENABLED";

    /**
     * These three names have no GT_ prefix; the last two end in TUNABLE_NAME, but the first does
     * not.
     */
    public static final String DSS_SUBSTRING_SEARCH_STRS        = "p2p_complex_exp_substring_search_strs";
    public static final String DSS_SUBSTRING_SEARCH_STR_AS_BYTES_TUNABLE_NAME = "dssSubStringBytesArray";
    public static final String DSS_SUBSTRING_LENGTH_TUNABLE_NAME = "dssSubStringLengthsArray";
    /**
     * These four values hold a {0} slot inside the brackets, so a caller fills it with an index,
     * e.g. 2 gives "p2p_leader_exp_strings[2].split_flow_mode_state".
     */
    public static final String DSS_STRING_SPLIT_FLOW_MODE_STATE = "p2p_leader_exp_strings[{0}].split_flow_mode_state";
    public static final String DSS_STRING_FLOW_TYPE          = "p2p_leader_exp_strings[{0}].split_flow_type_support";
    public static final String DSS_PAYLOAD_LENGTH_SPLIT_FLOW_MODE_STATE = "p2p_leader_exp_payload_lengths[{0}].split_flow_mode_state";
    public static final String DSS_PAYLOAD_LENGTH_FLOW_TYPE = "p2p_leader_exp_payload_lengths[{0}].split_flow_type_support";
    
    /**
     * Reporting enable flags; ENCRYPT_EXTENDED_TURS holds the ANONYMOUS_EXTENDED name.
     */
    public static final String ENABLE_TURS                      = "GT_ENABLE_GENERIC_TUR_REPORTING";
    public static final String ENABLE_PROTOCOL_SPECIFIC_TURS    = "GT_ENABLE_SPECIFIC_PROTOCOLS_REPORTING";
    public static final String ENABLE_EXTENDED_TURS             = "GT_ENABLE_EXTENDED_REPORTING";
    public static final String ENCRYPT_EXTENDED_TURS            = "GT_ENABLE_ANONYMOUS_EXTENDED_REPORTING";
    public static final String PACKAGE_SWITCH_NURS              = "GT_REP_PackageSwitchNurGenerate";

    /**
     * Spam hardware blocking and per-second message limits are public, but SPAM_DETECTION_SESSIONS
     * and SPAM_DETECTION_INTERVAL below are package-private.
     */
    public static final String SPAM_HARDWARE_BLOCK              = "GT_GLB_SpamHwBlockMode";
    public static final String SPAM_HARDWARE_BLOCK_DURATION     = "GT_GLB_SpamHardwareBlockInterval";
    public static final String NUM_SPAM_MESSAGES                = "GT_GLB_NumSpamMessages";
    static final String SPAM_DETECTION_SESSIONS                 = "GT_GLB_NumSpamSessions";
    static final String SPAM_DETECTION_INTERVAL                 = "GT_GLB_SpamInterval";
    public static final String GLOBAL_SPAM_MESSAGEINTERVAL      = "GT_GLB_SpamMessageInterval";
    public static final String GLOBAL_NUM_SPAM_MESSAGE_PS       = "GT_GLB_NumSpamMessagesPS";
    public static final String GLOBAL_NUM_SPAM_FAILED_MESSAGE_PS = "GT_GLB_NumEmailHarvestMessagesPS";
    /**
     * The field name is spelled GLOABL and must be used exactly as it stands; its value is the
     * FailedMessagesPercentPS name.
     */
    public static final String GLOABL_FAILED_MESSAGE_PERCENT_PS = "GT_GLB_FailedMessagesPercentPS";
    public static final String GLOBAL_SPAM_SMTP_PCCHECK         = "GT_GLB_SpamSmtpPCcheck";
    /**
     * Its prefix is GT_REDIRECT_, not GT_GLB_ like the spam fields before it.
     */
    public static final String GLOBAL_REDIRECT_MAX_URL_LENGTH   = "GT_REDIRECT_MAX_URL_LENGTH";

}
