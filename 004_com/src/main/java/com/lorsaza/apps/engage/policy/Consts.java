/*
 * Holds the fixed strings and numbers shared across the policy package: property values, tunable
 * keys, lookup-table names, XML tag names, domain types and a few defaults. Tunable keys group by
 * a shared prefix, such as GT_RUL_ for rule tunables and GT_PRO_ for bandwidth tunables. Callers
 * read these fields directly, and nothing here holds state or needs a call order. Because the
 * fields are protected members of a final class in this package, in practice only classes in this
 * package can reach them.
 */
package com.lorsaza.apps.engage.policy;

/**
 * The class is final and its constructor is private, so it can be neither subclassed nor
 * instantiated, and its fields are reached only statically.
 */
final class Consts 
{
    /**
     * prevent construction of this class
     */
    private Consts()
    {
    
    }

    /**
     * Factor for converting megabytes to kilobytes. For example, 5 MB times 1024 gives 5120 KB.
     */
    protected static final long KILOBYTES_IN_MEGABYTE = 1024;

    // Snowshore general property values
    protected static final String SERVICE_PROPERTY_VALUE = "Service";

    /**
     * Property value strings compared against general object properties. They must match the
     * stored text exactly, including case and spaces, as in "SmartNET Settings".
     */
    protected static final String PROFILE_PROPERTY_VALUE = "PolicyData";
    
    protected static final String PACKAGE_PROPERTY_VALUE = "Package";

    protected static final String RULE_PROPERTY_VALUE = "Rule";

    protected static final String SMARTNET_SETTINGS_PROPERTY_VALUE = "SmartNET Settings";

    /**
     * Key of the package tunable that holds the quota management mode.
     */
    protected static final String PACKAGE_QUOTA_MANAGMENT_MODE = "GT_PKG_pkgTimeFrame";

    protected static final String METER_LINK_TO_TOTAL = "GT_PRO_metersLinkToTotal";

    // snowshore rules tuneable names - (SnowSHore.Body.Module.Parameter)

    protected static final String RULE_COS = "GT_RUL_class";

    protected static final String RULE_MAX_SESSIONS = "GT_RUL_max_sessions";

    protected static final String RULE_BLOCK_REPORT = "GT_RUL_blocking_report";

    /**
     * Breach and pre-breach meter index keys come in up/down pairs, so a change to one direction
     * usually needs the matching change to the other.
     */
    protected static final String RULE_BREACH_UP_METER_INDEX = "GT_RUL_breach_up_meterNumber";

    protected static final String RULE_BREACH_DOWN_METER_INDEX = "GT_RUL_breach_down_meterNumber";
    
    protected static final String RULE_PRE_BREACH_UP_METER_INDEX = "GT_RUL_pre_breach_up_meterNumber";

    protected static final String RULE_PRE_BREACH_DOWN_METER_INDEX = "GT_RUL_pre_breach_down_meterNumber";

    /**
     * RULE_MAX_VOLUME covers total volume, while the up and down variants below cover each
     * direction separately.
     */
    protected static final String RULE_MAX_VOLUME = "GT_RUL_max_volume";

    protected static final String RULE_MAX_UP_VOLUME = "GT_RUL_max_up_volume";

    protected static final String RULE_MAX_DOWN_VOLUME = "GT_RUL_max_down_volume";

    protected static final String RULE_REDIRECT_STRINGS_INDEX = "GT_RUL_redirectIndex";

    protected static final String RULE_PRE_BREACH_ACCESS = "GT_RUL_pre_breach_access";

    protected static final String RULE_PRE_BREACH_UP_BW = "GT_RUL_pre_breach_up_BW";

    protected static final String RULE_PRE_BREACH_DOWN_BW = "GT_RUL_pre_breach_down_BW";

    protected static final String RULE_PRE_BREACH_CONC_SESSIONS = "GT_RUL_pre_breach_conc_sessions";

    protected static final String RULE_BREACH_ACCESS = "GT_RUL_breach_access";

    protected static final String RULE_BREACH_UP_BW = "GT_RUL_breach_up_BW";

    protected static final String RULE_BREACH_DOWN_BW = "GT_RUL_breach_down_BW";

    protected static final String RULE_BREACH_CONC_SESSIONS = "GT_RUL_breach_conc_sessions";
    
    protected static final String RULE_BREACH_REPORT = "GT_RUL_breach_report";

    protected static final String RULE_BILLING_REPORT = "GT_RUL_billing_report";

    protected static final String RULE_TRANSACTION_USAGE_REPORT = "GT_RUL_transaction_usage_RDR";
    
    protected static final String RULE_STATE = "GT_RUL_state";

    /**
     * Holds the same key string as RULE_MAX_DOWN_VOLUME, so both names address one tunable.
     */
    protected static final String RULE_DOWNSTREAM_BUCKET = "GT_RUL_max_down_volume";

    /**
     * Holds the same key string as RULE_MAX_UP_VOLUME.
     */
    protected static final String RULE_UPSTREAM_BUCKET = "GT_RUL_max_up_volume";
    
    protected static final String RULE_SUB_NOTIFICATION = "GT_RUL_notificationIndex";

    // Service report tunable
    protected static final String SERVICE_SAMPLE_RATE = "GT_REP_serviceAccessReportSampleRate";

    // bwc tunables
    protected static final String CIR_VALUES = "GT_PRO_cirValues";

    /**
     * CIR and PIR value keys pair with the assurance level, class and direction keys below to
     * describe per-entry bandwidth settings.
     */
    protected static final String PIR_VALUES = "GT_PRO_pirValues";

    protected static final String BWC_ASSURANCE_LEVEL_VALUES = "GT_PRO_AL";

    protected static final String BWC_COS_VALUES = "GT_PRO_class";

    protected static final String BWC_DIRECTION_VALUES = "GT_PRO_direction";

    // total bwc cir & pir
    protected static final String TOTAL_BWC_CIR_VALUES = "GT_PRO_totalContCirValues";
    /**
     * Totals counterpart of the per-entry CIR, PIR and assurance level keys above.
     */
    protected static final String TOTAL_BWC_PIR_VALUES = "GT_PRO_totalContPirValues";
    protected static final String TOTAL_BWC_ASSURANCE_LEVEL_VALUES = "GT_PRO_totalContAL"; 

    // LUT
    protected static final String TCP_PORT_SERVICE_LUT = "GT_GLB_TCPListenerOrServiceMap";

    /**
     * The TCP and UDP lookup-table names form matching triples: a port map, an IP prefix map and a
     * combined map.
     */
    protected static final String TCP_IP_RANGE_LUT = "GT_SER_TCPIPPrefixServiceMap";

    protected static final String TCP_COMBINED_SERVICE_LUT = "GT_SER_TCPCombinedServiceMap";

    protected static final String UDP_PORT_SERVICE_LUT = "GT_GLB_UDPListenerOrServiceMap";

    protected static final String UDP_IP_RANGE_LUT = "GT_SER_UDPIPPrefixServiceMap";

    protected static final String UDP_COMBINED_SERVICE_LUT = "GT_SER_UDPCombinedServiceMap";

    // xml tags
    protected static final String PROTOCOL_NAME = "Protocol";

    /**
     * XML tag and property names used when reading policy descriptions. They are matched as
     * literal text.
     */
    protected static final String PROTOCOL_NUMBER = "ProtocolNumber";

    protected static final String REDIRECT_PROPERTY = "RedirectTunable";

    protected static final String LIST_SUPPORT_PROPERTY = "ListSupport";

    protected static final String IP_LUT_PROPERTY = "FullIPLut";

    protected static final String IP_RANGE_LUT_PROPERTY = "IPListArray";

    protected static final String STRING_LUT_PROPERTY = "StringLut";

    protected static final String MAP_BY_PROPERTY = "MapBy";

    protected static final String DEFAULT_SERVICE_PROPERTY = "DefaultService";

    protected static final String SELF_PROVISIONING_PROPERTY = "SelfProvisioning";

    /**
     * Display string, unlike SELF_PROVISIONING_PROPERTY above, which is a property key.
     */
    protected static final String SELF_PROVISIONED = "Self Provisioned";
    
    protected static final String NEW_PARAMETER_GROUP_PROPERTY = "PropertyGroup";
    
    // domains
    protected static final String POLICY_DOMAIN_TYPE = "Policy";
    
    /**
     * Domain type names that separate policy-level objects from subscriber-level ones.
     */
    protected static final String SUBSCRIBER_DOMAIN_TYPE = "Subscriber";

    // defaults
    protected static TimeFrame DEFAULT_TIMEFRAME = TimeFrame.T1;

    /**
     * Default time frame and rule frame for new objects. These two fields are not final.
     */
    protected static RuleFrame DEFAULT_RULEFRAME = RuleFrame.R1;

    // tos mutation
    protected static String TOS_MUTATION = "GT_SER_ToSMutation";
    /**
     * The ToS mutation tunable and its service lookup table go together. A value of
     * TOS_MUTATION_DISABLED (0) turns the mutation off.
     */
    protected static String TOS_MUTATION_LUT = "GT_SER_ToSServiceMutation";
    protected static int TOS_MUTATION_DISABLED = 0;

    // generic helper constants
    protected static final long DEFAULT_PORT = -1;

    // 255.255.255.0 range
    protected static final byte RANGE_MASK = (byte) 24;
    
    /**
     * Tunable key under which a subscriber name is stored, with the value used when the subscriber
     * is unknown.
     */
    protected static final String TUNABLE_SUBSCRIBER_NAME="subscriberName";
    
    protected static final String TUNABLE_SUBSCRIBER_UNKNOWN="UnknownSubscriber";

}
