/*
 * Runs the IPDR leg as a JMX MBean: it validates and applies ipdr.cfg together with device
 * sections from vlink.cfg and a template dictionary, then starts an IPDR collector whose records
 * reach an IPDRDataEngine. Validation and application are separate passes: validation only fills a
 * ValidationResult, while applyConfiguration stores settings in fields and builds the collector,
 * template and exporter tables that invokeCollector later reads. postAllApply or enableLEGs then
 * starts the leg through startIPDRLEG, which creates the engine, connects the collector, can open
 * an SNMP trap receiver and schedules background query tasks. Record maps given to parseMap are
 * either batched per CMTS for SAMIS filtering or queued on one worker thread per CMTS. Many
 * operations and attributes forward to the engine or to the subscriber logon customizer, so those
 * objects must exist before such calls.
 */
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.ipdr.api.IPDRMessageNotifier;
import com.lorsaza.management.framework.ipdr.collector.CollectorAPI;
import com.lorsaza.management.framework.ipdr.collector.ConnectionConfig;
import com.lorsaza.management.framework.ipdr.collector.ExporterConfig;
import com.lorsaza.management.framework.ipdr.collector.SessionConfig;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SNMPTrapReceiver;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;
import com.lorsaza.management.smm.LegEnableSupport;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.MappingPolicyInterface;
import com.lanravo.vlink.VLMLEGInterface;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceRepositoryData;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;
import org.ipdr.api.CollectorManager;

/**
 * The root class of the IPDR LEG.
 * Administrator Configures the class using
 * the IPDR LEG section in ipdr.cfg
 *
 */
public class IPDRLegMBean extends ExtendedMBean implements ConfigurationParticipant, VLMLEGInterface, LegEnableSupport {
    /**
     * Both maps are keyed by the CmtsIpv4Addr value of incoming records and are used by parseMap
     * when SAMIS filtering is off. cmtsMap marks CMTSs that already have a worker and threadMap
     * holds that IPDRThread. Nothing in this class removes entries, so a CMTS keeps its worker for
     * the life of the instance.
     */
    HashMap cmtsMap = new HashMap();
    HashMap threadMap = new HashMap();

    private static Logger logcat = Logger.getLogger(IPDRLegMBean.class);
    private static final String MBEAN_NAME = "IPDRLeg";
    private static final String MBEAN_DESCRIPTION = "IPDR Leg MBean";
    /**
     * Set true by startIPDRLEG after a start attempt and false by stop(). startIPDRLEG only starts
     * the collector while it is false, which is why enableLEGs clears it before forcing a restart.
     */
    private boolean isMBeanStarted = false;
    /**
     * Static, so every instance shares it. enableLEGs(boolean) compares the request against it and
     * ignores calls that repeat the current state; startIPDRLEG sets it true and stop() sets it
     * false.
     */
    static boolean enableLEGs;
    private final static String ATT_VERSION = "version";
    public static final String IPDR_LEG_SECTION = "IPDR LEG";
    public static final String START_LABEL = "start";
    private static final String LOG_ALL_LABEL = "log_all";
    private static final String LOG_FAILURES_LABEL = "log_failures";

    public static final String COLLECTOR_MODE_LABEL = "collector_mode";
    private static final String SNMP_TRAP_PORT_LABEL = "snmp_trap_port";
    private static final String ENABLE_SNMP_TRAPS_LABEL = "enable_traps";

    private static final String CM_MODE = "cm_mode";
    private static final String DEFAULT_DOMAIN_LABEL = "use_default_domain";
    private static final String SUBSCRIBER_AGING_TIMEOUT_LABEL = "subscriber_aging_timeout";
    private static final String LOG_SUBS_DETAILS_LABEL = "log_subs_details";
    public static String LOG_MAPPING_TABLE_LABEL = "log_mapping_table";
    public static String LOG_LOGIN_PARTIAL_SUBS_LABEL = "log_login_partial_subs";
    public final static String TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL = "time_interval_for_aggregated_query";
    public final static String TIME_INTERVAL_FOR_RETRY_QUERY_LABEL = "time_interval_for_retry_query";
    private static final String TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL = "time_interval_to_query_partial_vlink_subs";
    public static final String RETRY_LOGIN_FOR_DOWN_INTERFACE_LABEL = "retry_login_for_down_interface";
    public static final String RECTYPE_FOR_DOCSIS30_LABEL = "rectype_for_docsis30";
    private static final String SNMP_MODE_FOR_BG_LABEL = "snmp_mode_for_BG";
    private static final String AGGREGATED_QUERY_QUEUE_SIZE_LABEL = "aggregated_query_queue_size";
    private static final String ENABLE_BULK_QUERY_LABEL = "enable_bulk_query";
    private static final String BULK_QUERY_SIZE_LABEL = "bulk_query_size";
    private static final String BULK_QUERY_TIME_INTERVAL_LABEL = "bulk_query_time_interval";
    private static final String SNMP_BULK_QUERY_SIZE_MAX = "snmp_bulk_query_size_max";
    private static final String SNMP_BULK_QUERY_SIZE_MIN = "snmp_bulk_query_size_min";
    private static final String RETRY_QUERY_DATA_WAIT_TIME_LABEL = "retry_query_data_wait_time";

    public static final String DEFAULT_ADDRESSLIST_SEPERATOR = " ";
    /**
     * Login index text meaning every entry of the CPE IPv4 address list; applyConfiguration maps
     * it to DEFAULT_ADDRESSLIST_LOGININDEX, which the constructor fills with -1.
     */
    public static String DEFAULT_ADDRESSLIST_LOGININDEX_ALL = "-1";
    /**
     * Shared static list. The constructor appends -1 to it, and applyConfiguration assigns this
     * same list object as the global login index when the configured value is "-1".
     */
    public static final List<Integer> DEFAULT_ADDRESSLIST_LOGININDEX = new ArrayList<Integer>();
    public static final String DEFAULT_IGNOREIPV4ADDRKIST_IP_INDEX = "";

    private static final String IPDR_ADDRESSLIST_SEPERATOR_LABEL = "ipdr_addresslist_seperator";
    private static final String ADDRESSLIST_SEPERATOR_LABEL = "addresslist_seperator";
    private static final String IPDR_IGNOREIPV4ADDRLIST_IP_INDEX_LABEL = "ipdr_cpeipv4list_login_index";
    private static final String LOGIN_IPV4ADDRLIST_IP_INDEX_LABEL = "cpeipv4list_login_index";

    /**
     * Global separator taken from ipdr_addresslist_seperator with double quotes removed and
     * whitespace trimmed; a blank result falls back to a single space. buildExporterConfig copies
     * it for every exporter that has no addresslist_seperator of its own.
     */
    protected String ipdr_addresslist_separator = DEFAULT_ADDRESSLIST_SEPERATOR; /*global value*/
    /**
     * Global login index list applied to any exporter without its own cpeipv4list_login_index;
     * either the shared "all" list or a fresh list parsed from comma-separated integers.
     */
    protected List<Integer> login_ipv4addresslist_index = DEFAULT_ADDRESSLIST_LOGININDEX; /*global value*/
    /**
     * Per-exporter separators keyed by exporter IP. applyConfiguration empties it and
     * buildExporterConfig refills it, both while holding this map's lock.
     */
    protected HashMap<String, String> subs_addrlist_sep = new HashMap<String, String>();
    /**
     * Per-exporter login index lists keyed by exporter IP; an exporter without its own setting
     * gets the global list object itself, not a copy.
     */
    protected HashMap<String, List<Integer>> login_ipv4addr_index = new HashMap<String, List<Integer>>();

    /* Attribute name for the per-exporter CpeIpv4AddrList separators */
    public static final String ATTRIBUTE_CpeIpv4AddrList_SEPARATOR = "CpeIpv4AddrList_SEPARATOR";

    /* Attribute name for the per-exporter CpeIpv4AddrList login indexes */
    public static final String ATTRIBUTE_CpeIpv4AddrList_LOGININDEX = "CpeIpv4AddrList_LOGININDEX";

    /**
     * Builds the CpeIpv4AddrList_SEPARATOR attribute text. Each entry is written as "[ key ="
     * followed by the quoted separator and " ]", with nothing between entries, so key X with
     * separator "," gives [ X ="," ]. An empty map yields "Not Available".
     */
    private String formatCpeIpv4AddrListSEPARATOR() {
        StringBuffer data = new StringBuffer();
        Set keys = subs_addrlist_sep.keySet();
        Iterator<String> itr = keys.iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            data.append("[ ");
            data.append(key);
            data.append(" =");
            data.append("\"");
            data.append(subs_addrlist_sep.get(key));
            data.append("\"");
            data.append(" ]");
        }
        return data.length() > 0 ? data.toString() : "Not Available";
    }

    /**
     * Builds the CpeIpv4AddrList_LOGININDEX attribute text. Each list is printed through its
     * toString with the brackets stripped, so key X holding [0, 2] gives "[ X =0, 2 ]"; a list
     * whose text trims to "-1" is shown as ALL. An empty map yields "Not Available".
     */
    private String formatCpeIpv4AddrListLoginIndex() {
        StringBuffer data = new StringBuffer();
        Set keys = login_ipv4addr_index.keySet();
        Iterator<String> itr = keys.iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            data.append("[ ");
            data.append(key);
            data.append(" =");
            String value = login_ipv4addr_index.get(key).toString();
            value = value.replace("[", "").replace("]", "");
            if ("-1".equals(value.trim())) {
                value = "ALL";
            }
            data.append(value);
            data.append(" ]");
        }
        return data.length() > 0 ? data.toString() : "Not Available";
    }

    /**
     * True only when Integer.parseInt accepts the whole string: "12" and "-3" pass, while " 1",
     * "1.5", "" and null fail. Used to reject numeric separators and non-numeric login indexes.
     */
    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Subscriber addresses which are ignored on login.
     */
    private final static String DEFAULT_IGNORE_IPADDRESS_VALUE_IPv4=null;
    /**
     * Raw comma-separated text of ignore_subs_ipv4_list, or null when the property is absent;
     * getIgnoreSubscribeIPv4List splits it each time it is called.
     */
    private String ignoreSubscribeIPv4List=DEFAULT_IGNORE_IPADDRESS_VALUE_IPv4;

    private final static String IGNORE_SUBSCRIBER_IPv6_LIST="ignore_subs_ipv6_list";
    private final static String DEFAULT_IGNORE_IPADDRESS_VALUE_IPv6=null;
    private String ignoreSubscribeIPv6List=DEFAULT_IGNORE_IPADDRESS_VALUE_IPv6;

    /**
     * The logging level of LOG components will be changed runtime.
     */
    private final static String LOG_BY_LEVEL_LABEL = "enable_logging_by_level";
    /**
     * Read from enable_logging_by_level on every apply; exposed through isLoggingByLevelEnabled
     * and the attribute of the same label.
     */
    private boolean log_by_level =false;
    public final static boolean ENABLE_LOGGING_BYLEVEl=false;
    private final static String EXPORTER_LOGGING_LEVEL_LABLE = "logging_level";
    public final static int LEVEL_NOLOGGING=0;
    public final static int LEVEL_INFO=1;
    public final static int LEVEL_DEBUG=2;
    public final static int LEVEL_WARN=3;
    public final static int LEVEL_ERROR=4;
    public final static int LEVEL_WE=5;
    public final static int LEVEL_PRINTALL=6;
    public final static int	LEVEL_FATAL=7;
    /**
     * For values 0 to 6 each level constant equals its index in both arrays, which
     * getLoggerLevelByLabel relies on when it returns an array index as the level. LEVEL_FATAL (7)
     * has no label, so no label lookup produces it.
     */
    public int [] LOGGING_LEVELS=new int []{LEVEL_NOLOGGING,LEVEL_INFO,LEVEL_DEBUG,LEVEL_WARN,LEVEL_ERROR,LEVEL_WE,LEVEL_PRINTALL};
    public String [] LOGGING_LEVEL_LABELS=new String[]{"NOLOGGING","INFO","DEBUG","WARN","ERROR","WRN,ERR","PRINTAll"};

    /**
     * IPV6 Configuration Labels
     */
    private static final String GLOBAL_IPV6_PREFIX = "global_ipv6_prefix";
    private static final String IPV6_PREFIX = "ipv6_prefix";
    private static final String ENABLE_IPV6 = "enable_ipv6";
    private static final String IGNORE_SUBSCRIBER_IPv4_LIST = "ignore_subs_ipv4_list";

    private static final int GLOBAL_IPV6_PREFIX_DEFAULT_VALUE = 64;
    private static final int IPV6_PREFIX_DEFAULT_VALUE = 64;
    private static final boolean DEFAULT_ENABLE_IPV6 = false;
    /**
     * Changed only through setGlobalIpv6Prefix; buildExporterConfig reads global_ipv6_prefix
     * straight from the file instead of from this field.
     */
    private int globalIpv6Prefix= GLOBAL_IPV6_PREFIX_DEFAULT_VALUE;
    private int ipv6Prefix=IPV6_PREFIX_DEFAULT_VALUE;
    private boolean enable_ipv6=DEFAULT_ENABLE_IPV6;
    public static final String IPDR_MODE="ipdr";
    public static final String IPDR_SNMP_MODE="ipdr_snmp";
    static final boolean ENABLE_TRAPS_DEFAULT=false;
    private static final int SNMP_TRAP_PORT_DEFAULT =16200;
    /**
     * A trap port passes validation only when above PRIVILEGED_PORT and not above MAX_PORT, so
     * 1024 through 65534 are accepted.
     */
    private static final int PRIVILEGED_PORT =1023;
    private static final int MAX_PORT =65534;
    private static final long MILLI_IN_SEC =1000L;
    public static final boolean START_DEFAULT=false;
    private static final boolean LOG_ALL_DEFAULT=false;
    private static final boolean LOG_FAILURES_DEFAULT=true;
    private static final boolean CM_MODE_DEFAULT=false;
    private static final boolean DEFAULT_DOMAIN_DEFAULT=true;
    private static final boolean LOG_SUBS_DETAILS_DEFAULT = false; //by default, don't log subscribers details.
    public static boolean LOG_MAPPING_TABLE_DEFAULT = false;//by default, don't log mappings details
    public static boolean LOG_LOGIN_PARTIAL_SUBS_DEFAULT = false;//by default, don't log logged in partial subscribers details.
    private static final String TIME_INTERVAL_DEFAULT ="60";
    /**
     * Both query interval bounds are compared in seconds: MINIMUM_TIME_INTERVAL parses to 15 for
     * the lower bound and TIME_INTERVAL_DEFAULT_IN_MINUTES (900) is the upper bound.
     */
    private static final String MINIMUM_TIME_INTERVAL =""+15;

    private static final boolean SNMP_MODE_FOR_BG_DEFAULT=false;
    private static final int TIME_INTERVAL_DEFAULT_IN_MINUTES = 15*60; //15 minutes in seconds
    private static final int AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT=100000;
    public static final boolean ENABLE_BULK_QUERY_DEFAULT=false;
    public static final int BULK_QUERY_SIZE_DEFAULT = 20;
    public static final long BULK_QUERY_TIME_INTERVAL_DEFAULT = 1000; //in Milliseconds
    /**
     * 900000 ms is 15 minutes.
     */
    public static final long RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT = 900000;//in Milliseconds
    /**
     * A value of 0 makes startIPDRLEG remove the partial vlink subscriber task instead of
     * scheduling it.
     */
    public static final int DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS = 0; //in minutes
    public static final int SNMP_BULK_QUERY_SIZE_MAX_DEFAULT = 100;
    public static final int SNMP_BULK_QUERY_SIZE_MIN_DEFAULT = 50;
    public static final boolean RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT = true;
    public static final String RECTYPE_FOR_DOCSIS30_DEFAULT = "1";
    /**
     * "-1" means no aging timeout: validation skips it, and applyConfiguration stores -1 for both
     * "-1" and "0".
     */
    private static final String SUBSCRIBER_AGING_TIMEOUT_DEFAULT="-1";
    private static final boolean ENABLE_BG_QUERY_ON_CPE_DEFAULT = false;

    public static final String VLINK_UP_MAPPING_TABLE = "vlinkUpMappingTable";
    public static final String VLINK_DOWN_MAPPING_TABLE = "vlinkDownMappingTable";

    private static final String PACKAGE_ID_POLICY_NAME="packageId";
    public static final String UP_VLINK_ID_POLICY_NAME="upVlinkId";
    public static final String DOWN_VLINK_ID_POLICY_NAME="downVlinkId";

    // General Params
    private boolean isConfigurationApplied = false;
    private boolean startCfg = START_DEFAULT, isLogAll = LOG_ALL_DEFAULT, isLogFailures = LOG_FAILURES_DEFAULT,
            cmMode = CM_MODE_DEFAULT, isDefaultDomain = DEFAULT_DOMAIN_DEFAULT;
    static boolean isLogSubsDetails = false;
    private boolean logMappingTable = LOG_MAPPING_TABLE_DEFAULT, logLoginPartialSubs = LOG_LOGIN_PARTIAL_SUBS_DEFAULT;
    boolean cmMacAddrFlag = false;

    /**
     * Kept both as configured text, returned by getAttribute, and as seconds from
     * InterimAgingTimeOut.convertCfgToSecs; the seconds set the scheduled query periods and the
     * engine's SNMP timeout. The initial long values come from parsing "60".
     */
    private String time_interval = TIME_INTERVAL_DEFAULT, time_interval_retry = TIME_INTERVAL_DEFAULT;
    private long time_interval_l = Long.parseLong(TIME_INTERVAL_DEFAULT),
            time_interval_retry_l = Long.parseLong(TIME_INTERVAL_DEFAULT);
    private boolean snmp_mode_for_BG = SNMP_MODE_FOR_BG_DEFAULT;
    private int aggregated_query_queue_size = AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT;

    private boolean enable_bulk_query = ENABLE_BULK_QUERY_DEFAULT;
    private int bulk_query_size = BULK_QUERY_SIZE_DEFAULT;
    /**
     * Static so the static getters can serve callers without an instance; each applyConfiguration
     * overwrites them.
     */
    private static long bulk_query_time_interval = BULK_QUERY_TIME_INTERVAL_DEFAULT; //in Milliseconds
    private static int time_interval_to_query_partial_vlink_subs = DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS;
    private static int snmpBulkQuerySizeMax = SNMP_BULK_QUERY_SIZE_MAX_DEFAULT;
    private static int snmpBulkQuerySizeMin = SNMP_BULK_QUERY_SIZE_MIN_DEFAULT;
    private long retry_query_data_wait_time = RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT; //in Milliseconds

    private boolean isRetryLoginForDownInterface = RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT;
    private String rectypeForDocsis30 = RECTYPE_FOR_DOCSIS30_DEFAULT;
    /**
     * Rebuilt on every apply from rectype_for_docsis30: "1,3" gives [1, 3] and empty items are
     * skipped. The list is handed to the package handler when one exists.
     */
    private List<Integer> rectypeForDocsis30List = new ArrayList<Integer>();

    private int subscriber_aging_timeout = Integer.parseInt(SUBSCRIBER_AGING_TIMEOUT_DEFAULT);
    /**
     * Changed only through setAttribute("subscribers_for_snmp_bg"); isPeriodicSnmpBgSubscribers is
     * true only while it equals "all".
     */
    private String periodicSnmpBgSubscribers = "all";
    private boolean ignoreSubscriberIp = false;
    private boolean globalIgnoreSubscriberIp = false;
    private boolean ignoreSubscriberIP_Logout = false;
    private boolean globalIgnoreSubscriberIP_Logout = false;
    /**
     * These three collections are rebuilt per exporter IP by buildExporterConfig and handed as the
     * same objects to the engine in start() and applyConfiguration.
     */
    private Set<String> ignoreSubsIpDevices = new HashSet<String>();
    private Set<String> ignoreSubsIpDevices_Logout = new HashSet<String>();
    private Map<String, String> ipv6Prefixes = new HashMap<String, String>();

    protected static final String FIELD_SECTION_PREFIX = "IPDR.Field.";
    private static final String TEMPLATE_SECTION_PREFIX = "IPDR.Template.";
    /**
     * The only names accepted in template_types; validateGeneralSection rejects anything else
     * through ArrayUtilities.findInArray, and the constructor copies them into myTemplateTypes.
     */
    private static final String[] TEMPLATE_TYPE = { "SAMIS-TYPE-1_3.5.1-A.1", "CMTS-CM-REG-STATUS-TYPE_3.5.1-A.1","CPE-TYPE_3.5.1-A.1","CMTS-TOPOLOGY-TYPE_3.5.1-A.1" };
    private static String TEMPLATE_TYPE_LABLE = "template_types";
    private static final String IPDR_COLLECTOR_SECTION="IPDR.Collector";
    private static final String IPDR_COLLECTOR_IP="collector_ip";
    private static final String IPDR_COLLECTOR_PORT = "collector_port";
    private static final String TEMPLATE_NEGOTIATION_LABLE= "template_negotiation";
    private static final String SUPPORT_DISCOVERY_LABLE = "support_discovery";
    private static final String START_INTERVAL_LABLE = "start_interval";
    private static final String PROTOCOL_VERSION_LABLE = "protocol_version";
    private static final String VENDOR_LABLE = "vendor";
    private static final String ACCEPT_TIMEOUT_LABLE = "accept_timeout";
    private static final String STRICT_TEMPLATES_LABLE = "strict_templates";
    private static final String UDP_DISCOVERY_TIMEOUT_LABLE = "udp_discovery_timeout";
    private static final String UDP_DISCOVERY_PORT_LABLE = "udp_discovery_port";
    private static final String SUPPORT_CRANE_LABLE = "support_CRANE";
    private static final String IPDR_COLLECTOR_START_INTERVAL = "collector_start_interval";
    private static final String IPDR_LOCAL_PORT = "local_port";
    private static final String IPDR_COLLECTOR_BACK_LOG_SIZE = "back_log_size";
    public static final String ENABLE_BG_QUERY_ON_CPE = "enable_bg_query_on_cpe";

    private static final String IGNORE_SUBSCRIBER_IP_LABEL = "ignore_subscriber_ip";
    private static final String GLOBAL_IGNORE_SUBSCRIBER_IP_LABEL = "global_ignore_subscriber_ip";
    private static final String IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL = "ignore_subscriber_ip_logout";
    private static final String GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL = "global_ignore_subscriber_ip_logout";

    public static final String ENABLE_SUBSCRIBER_ZONE = "enable_subscriber_zone";
    public static final boolean  DEFAULT_ENABLE_SUBSCRIBER_ZONE = false;
    private boolean isEnableSubscriberZone = false;
    private static final String ZONE_CSV_FILE = "zoneip.csv";
    /**
     * Zone file path under the code root's config directory; readZoneFile fills zoneMap from it,
     * and that same map object is handed to the engine.
     */
    private String csvfilename = FileManagerMBean.getCodeRoot() + "config" + File.separator + ZONE_CSV_FILE;
    private HashMap<String, String> zoneMap = new HashMap<String, String>();
    /**
     * STRING_ERROR is passed as the default when reading required string properties, so a missing
     * property reads back as "ERROR"; INTEGER_ERROR plays the same role for integers.
     */
    public static final String STRING_ERROR = "ERROR";
    public static final int INTEGER_ERROR = -2;

    private static final String TEMPLATE_TYPE_DEFAULT = "SAMIS";
    private static final boolean TEMPLATE_NEGOTIATION_DEFAULT = false;
    private static final boolean SUPPORT_DISCOVERY_LABLE_DEFAULT = true;
    private static final int START_INTERVAL_DEFAULT = 30;
    private static final String PROTOCOL_VERSION_DEFAULT = "2";
    private static final String VENDOR_DEFAULT = "Cisco";
    private static final int ACCEPT_TIMEOUT_DEFAULT = 30;
    private static final boolean STRICT_TEMPLATES_DEFAULT = false;
    private static final int UDP_DISCOVERY_TIMEOUT_DEFAULT =30;
    private static final int UDP_DISCOVERY_PORT_DEFAULT = 4739;
    private static final boolean SUPPORT_CRANE_DEFAULT = false;
    private static final int COLLECTOR_START_INTERVAL_DEFAULT = 0;
    private static final int COLLECTOR_LOCAL_PORT = 4738;
    private static final int COLLECTOR_BACK_LOG_SIZE = 1024;
    private static final boolean IGNORE_SUBSCRIBER_IP_DEFAULT = false;
    private static final boolean GLOBAL_IGNORE_SUBSCRIBER_IP_DEFAULT = false;
    private static final boolean IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT = false;
    private static final boolean GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT = false;

    public static final String EXPORTER_SECTION="IPDR.Exporter";
    public static final String EXPORTER_LIST_LABEL = "exporters_list";
    public static final String EXPORTER_SECTION_PREFIX = "IPDR.Exporter.";
    /**
     * Set to this instance by the constructor.
     */
    private IPDRLegMBean mySelf = null;
    private Vector myTemplateTypes = new Vector();

    private static final String EXPORTER_IP_LABLE = "exporter_ip";
    private static final String EXPORTER_PORT_LABLE = "port";
    private static final String SESSION_ID_LABLE = "session_id";

    private static final String SAMIS_PERIODIC_LABEL = "samis_periodic_interval";
    private static final String SAMIS_FILTERING_LABEL = "enable_samis_filtering";

    private static final String QUEUE_SIZE_LABEL = "queue_size";

    private static final String SUBSCRIBER_IP_FIELD = "subscriber_ip_field";
    private static final String DOMAIN_LABEL = "domain" ;

    private static final int EXPORTER_PORT_DEFAULT_VALUE = 4737;
    private static final int SAMIS_PERIODIC_DEFAULT = 30000;
    private static final boolean SAMIS_FILTERING_DEFAULT = false;
    private static final boolean ENABLE_SNMP_TRAPS_DEFAULT = false;
    private static final int QUEUE_SIZE_DEFAULT = 10000;

    private static final String EXPORTER_START_LABLE="start";
    private static final String COUNT_LABLE="count";
    private static final int COUNT_DEFAULT_VALUE=1;
    private static final String TIME_OUT_LABLE="connect_time_out";
    private static final int TIME_OUT_DEFAULT_VALUE=100;
    private static final String KEEP_ALIVE_LABLE="keep_alive";
    private static final int KEEP_ALIVE_DEFAULT_VALUE=15;

    private static final String CONNECTION_COUNT_LABEL="connection_count";
    private static final int CONNECTION_COUNT_DEFAULT_VALUE=10;
    private static final String RETRY_COUNT_LABEL="retry_count";
    private static final int RETRY_COUNT_DEFAULT_VALUE=-1;
    private static final String RETRY_INTERVAL_LABEL="retry_interval";
    private static final int RETRY_INTERVAL_DEFAULT_VALUE=15;
    private static final String EXPORTER_CONNECTION_TYPE="exporter_connection_type";

    private static final String DEVICE_SECTION_PREFIX = "Device.";
    private static final String DEVICE_IP_LABLE = "ip";
    private static final String DEVICE_SCE_NAME_LABLE = "sce_name";

    /**
     * Rebuilt by buildIPDRCollector on every apply; null when the local host address cannot be
     * resolved.
     */
    IPDRCollector collector = null;

    /**
     * Template type name to its field attributes with assigned key ids; filled by init and read by
     * buildTemplateConfig.
     */
    private HashMap<String, ArrayList<IPDRFieldAttribute>> templateFieldsMap = new HashMap<String, ArrayList<IPDRFieldAttribute>>();
    /**
     * Exporter IP to the key of its subscriber_ip_field definition, filled by buildExporterConfig.
     */
    protected HashMap subIp_CMTS = new HashMap();

    public static final String CONF_FILE = "ipdr.cfg";
    public static final String TEMPL_CONF_FILE = "ipdr_templates_dict.cfg";
    private SubscriberLogonCustomizer myPkgHandler = null;
    private MappingPolicyInterface mappingsInterface = null;
    private IPDRConfig ipdrConfig = null;
    /**
     * Static manager returned by CollectorAPI.startCollector; stopIpdrCollector disconnects it and
     * clears the reference.
     */
    private static CollectorManager collectorMgr = null;

    private static final String LOGIN_REC_TYPE_LABEL = "login_rec_type";
    private static final String INTERIM_REC_TYPE_LABEL = "interim_rec_type";
    private static final String LOGOUT_REC_TYPE_LABEL = "logout_rec_type";
    private static final String LOGIN_REC_TYPE_DEFAULT = "3";
    private static final String INTERIM_REC_TYPE_DEFAULT = "1";
    private static final String LOGOUT_REC_TYPE_DEFAULT = "2";
    /**
     * Static record type codes, trimmed on each apply and readable by other classes.
     */
    public static String loginRecType = LOGIN_REC_TYPE_DEFAULT;
    public static String interimRecType = INTERIM_REC_TYPE_DEFAULT;
    public static String logoutRecType = LOGOUT_REC_TYPE_DEFAULT;

    private Vector templateTypes = null;
    private String subscriberID = null;
    private final static String PKG_CONF_FILE = "ipdr.cfg";
    public  final static String ATT_TYPE_INTEGER = "integer";
    public  final static String ATT_TYPE_STRING  = "string";
    public  final static String DEFAULT_ATT_TYPE = ATT_TYPE_STRING;
    private boolean isVlinkAssociationRequired = false;
    private boolean isDynamicDeviceCreationEnabled = true;
    private RegExpRules subIdRules;
    /**
     * Static, default "ipdr"; overwritten by every applyConfiguration and returned by
     * getCollectorMode.
     */
    static String collectorMode="ipdr";
    private boolean enableSNMPTraps = false;
    private boolean enable_bg_query_on_cpe = false;
    /**
     * Static receiver created by startIPDRLEG when traps are enabled and cleared by
     * stopSnmpTrapReceiver.
     */
    private static SNMPTrapReceiver snmpTrapReceiver=null;
    /**
     * Exporter IPs added by buildExporterConfig; startIPDRLEG gives the list to the SNMP trap
     * receiver.
     */
    private ArrayList<String> exporterIpList=new ArrayList<String>();
    private int snmpTrapPort = SNMP_TRAP_PORT_DEFAULT;
    private boolean samisFiltering = false;
    /**
     * Length in ms of each per-CMTS SAMIS collection window in parseMap; 30000 gives 30 seconds.
     */
    private int samisPeriodic = SAMIS_PERIODIC_DEFAULT;
    private int queueSize = QUEUE_SIZE_DEFAULT;

    public final static String IPDR_POLICY_LABEL= "IPDR.Policy.";
    public final static String IPDR_POLICY_PACKAGE_LABEL= IPDR_POLICY_LABEL + "package";
    public final static String PROPERTY_NAME_LABEL ="policy_property_name";
    public final static String PROPERTY_TYPE_LABEL = "policy_property_type";
    public final static String PROPERTY_VALUES_LABEL = "property_values";
    public final static String MAPPING_TABLE_LABEL_PREFFIX = "mapping_table.";
    public final static String CUSTOM_PROPERTY_LABEL = "is_custom";
    public final static String MANDATORY_LABEL = "is_mandatory";
    public final static String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";
    public final static String PROP_TYPE_INTEGER ="integer";
    public final static String PROP_TYPE_STRING ="string";
    public final static String PROP_TYPE_BOOLEAN="boolean";

    public final static boolean DEFAULT_ALLOW_NO_PACKAGE = false;
    public final static boolean DEFAULT_ALLOW_NO_PACKAGE_INTERIM = false;

    public static final String SUBSCRIBER_ID_SECTION_LABEL = "IPDR.Subscriber ID";
    public static final String ATTRIBUTE_LABEL = "ipdr_key";
    public static final String ATTRIBUTE_TYPE_LABEL = "ipdr_key_type";
    public static final int SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES = 3;
    public static final int SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES = 1;
    public static final int POLICY_MAX_FIELD_ATTRIBUTES = 3;
    public static final String SECTION_FIELD_LABEL = "fields";
    public static final String FIELD_SEPARATOR_LABEL = "field_separator";
    public static final String DEFAULT_PKG_NAME_SEPARATOR = "_";


    /**
     * Created lazily by start() or invokeCollector and kept across stop(); most forwarding methods
     * do nothing while it is null.
     */
    IPDRDataEngine ipdrEngine = null;
    /**
     * Passed to the engine's constructor, so enableRdrHandler and disableRdrHandler also decide
     * the mode of an engine created later.
     */
    private boolean receiveIPDRMessages =true;
    private final String SVC_FLOW_CHANNEL_SET = "ServiceFlowChSet";
    private final String REC_TYPE = "RecType";
    public static final String CM_MAC_ADDRESS = "CmMacAddr";
    private static final String CMTS_IP = "CmtsIpv4Addr";
    private static final String SVC_DIRECTION = "ServiceDirection";
    /**
     * CMTS IP to the end time in ms of its open SAMIS window; its lock also guards
     * exporterListMap.
     */
    HashMap<String, Long> CMTSMap = new HashMap<String, Long>();
    /**
     * Bucket most recently created for a new SAMIS window; each bucket is also stored in
     * exporterListMap under its CMTS IP.
     */
    HashMap tempIPDRFieldsMap;
    /**
     * CMTS IP to its SAMIS bucket, which maps the key "direction_MAC" to the newest record seen
     * for it.
     */
    HashMap<String, HashMap> exporterListMap = new HashMap<String, HashMap>();
    /**
     * Parses RecCreationTime values of the form year-month-day, a literal T, then
     * hour:minute:second with a fraction.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.S" );
    long startTime;

    private String myPkgAssociationFile = CONF_FILE;
    private String myPkgAssociationClass = PKG_ASSOCIATION_CLASS_DEFAULT;
    private static final String PKG_ASSOCIATION_CLASS_DEFAULT =
        "com.lorsaza.management.leg.ipdr.DefaultIPDRPkgAssociation";
    private SubscriberManagementInterface smmMbean = null;
    /**
     * Option name to field definition, rebuilt by applyPackageAssociationAndSubIdOptions from
     * package fields and subscriber ID fields.
     */
    private HashMap myOptionsMap = new HashMap();
    private IPDRPolicyFields[] myPkgFields = null;
    private IPDRPolicyFields[] mySubIdOption = null;
    private String mySubIDFieldSeparator = null;
    public static final String DEFAULT_SUB_ID_ATTRIBUTE_TYPE =
        ATT_TYPE_STRING;
    public static final String DEFAULT_SUB_ID_ATTRIBUTE_NAME = "CMmacAddress";


    IPDRPolicyFields[] subsIdConf = null;

    public static final String DEFAULT_IP_ADDR_ATTRIBUTE_TYPE =
        ATT_TYPE_STRING;
    public static final int DEFAULT_IP_ADDR_ATTRIBUTE_NUM = -1;
    public static final boolean DEFAULT_MANDATORY = false;
    public static final boolean DEFAULT_USE_DEFAULT = false;
    public static final boolean DEFAULT_ENABLED = true;

    protected boolean useRegExp = false;
    private RegExpUtility regExpUtility = new RegExpUtility("IPDRLegMBean");
    private RegExpRules subsIdRegExpRules = null;

    /**
     * Validates the IPDR LEG configuration file ipdr.cfg.
     * @param cfg not used; the configuration is loaded from ipdr.cfg.
     * @return result of the validation of the configuration.
     */
    @Override
    public ValidationResult validateConfiguration( CompleteConfiguration cfg, boolean isBoot) {

        // Runs the stages in order: load ipdr.cfg, check the general section, check the subscriber
        // ID section, then run the package handler's own init. A failing stage returns at once, so
        // later stages report nothing.
        ValidationResult res = new ValidationResult();
        logcat.info("IPDR Validate Configuration called");
        CompleteConfiguration legCfg = null;
        try {
            // loadConfigFile can throw IllegalArgumentException; its message becomes the only
            // error.
            legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
        }
        catch (IllegalArgumentException ex) {
            res.addError(ex.getMessage());
            res.setResult("FAILURE");
            return res;
        }

        if( legCfg == null ) {
            String msg = "Cannot load IPDR LEG configuration file " + CONF_FILE;
            res.addError(msg);
            res.setResult("FAILURE");
            return res;
        }

        // Each stage returns a fresh ValidationResult that replaces res, so what is returned is
        // the result of the last stage that ran plus legCfg's own messages.
        res = validateGeneralSection((CompleteConfFile)legCfg);
        if (res.getResult().equals("FAILURE")) {
            return res;
        }

        //Subscriber ID configuration validation.
        res = validateSubscriberCfg(legCfg);
        if (res.getResult().equals("FAILURE"))
            return res;

        // The handler is created here if applyConfiguration has not yet done so, and
        // applyPackageAssociationAndSubIdOptions reuses it.
        if(myPkgHandler == null){
            myPkgHandler = LegUtils.createSubscriberLogonCustomizer(myPkgAssociationClass);
        }
        try {
            // Differs from the call in applyPackageAssociationAndSubIdOptions only in its second
            // argument, true here and false there.
            myPkgHandler.init(CONF_FILE, true, true);
        }catch (IllegalArgumentException ex) {
            String msg = ex.getMessage();
            res.addError("Error: " + msg, CONF_FILE);
            res.setResult("FAILURE");
            return res;
        }

        // Messages recorded inside legCfg while parameters were read are merged last; any error
        // there turns the result to FAILURE, while warnings are only attached.
        if( legCfg.getErrors().length > 0 ) {
            res.setResult( "FAILURE" );
        }
        res.addAll(legCfg.getErrors(), legCfg.getWarnings(), CONF_FILE);

        return res;
    }

    /**
     * Checks the IPDR LEG section in a fixed order and returns at the first failing rule, except
     * the aging timeout, rectype, global IPv6 prefix, zone file, collector and exporter checks,
     * which record a FAILURE and carry on. It also stores snmpTrapPort, templateTypes and
     * enable_bg_query_on_cpe on the instance while validating.
     */
    private ValidationResult validateGeneralSection( CompleteConfFile legCfg ) {
        ValidationResult res = new ValidationResult();
        // start, log_all and log_failures are checked together with type code 1; any error here
        // ends the check.
        String [] errors = ConfigurationUtil.validate(IPDR_LEG_SECTION,
                                                      new String []{START_LABEL,
                                                      LOG_ALL_LABEL, LOG_FAILURES_LABEL},
                                                      new String[] {
                                                      legCfg.getProperty(IPDR_LEG_SECTION, START_LABEL),
                                                      legCfg.getProperty(IPDR_LEG_SECTION, LOG_ALL_LABEL),
                                                      legCfg.getProperty(IPDR_LEG_SECTION, LOG_FAILURES_LABEL)
                                                      }, new int[] {1, 1, 1});
        if( errors.length != 0 ) {
            res.addErrors( errors, CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }

        boolean start = legCfg.getBooleanParam(IPDR_LEG_SECTION, START_LABEL, START_DEFAULT);
        // Values are read and discarded; validateConfiguration later merges legCfg's own errors
        // and warnings into the result.
        legCfg.getBooleanParam(IPDR_LEG_SECTION, CM_MODE, CM_MODE_DEFAULT);
        legCfg.getBooleanParam(IPDR_LEG_SECTION, DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);
        legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_SUBS_DETAILS_LABEL, LOG_SUBS_DETAILS_DEFAULT);
        legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_MAPPING_TABLE_LABEL,  LOG_MAPPING_TABLE_DEFAULT);
        legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_LOGIN_PARTIAL_SUBS_LABEL,  LOG_LOGIN_PARTIAL_SUBS_DEFAULT);

        // The three record type properties must appear together or not at all. With only
        // login_rec_type present, the first clause is true and validation fails; with all three
        // present or all absent, every clause is false.
        if ((legCfg.isPropertyExist(IPDR_LEG_SECTION, "login_rec_type"))
              	&& (!legCfg.isPropertyExist(IPDR_LEG_SECTION, "interim_rec_type") || !legCfg.isPropertyExist(
              		IPDR_LEG_SECTION, "logout_rec_type"))
                || (legCfg.isPropertyExist(IPDR_LEG_SECTION, "interim_rec_type"))
              	&& (!legCfg.isPropertyExist(IPDR_LEG_SECTION, "login_rec_type")|| !legCfg.isPropertyExist(
              	IPDR_LEG_SECTION,"logout_rec_type"))
                || (legCfg.isPropertyExist(IPDR_LEG_SECTION, "logout_rec_type"))
                && (!legCfg.isPropertyExist(IPDR_LEG_SECTION,"interim_rec_type")||!legCfg.isPropertyExist(
                IPDR_LEG_SECTION,"login_rec_type"))) {
            String recTypeError = new String(
            	"login_rec_type, interim_rec_type and logout_rec_type parameters must exists together. Empty values can be provided, if no records wants to be generated for the respective type.");
            res.addError(recTypeError, CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }

        legCfg.getStringParam(IPDR_LEG_SECTION, IGNORE_SUBSCRIBER_IPv4_LIST, DEFAULT_IGNORE_IPADDRESS_VALUE_IPv4);
        legCfg.getStringParam(IPDR_LEG_SECTION, IGNORE_SUBSCRIBER_IPv6_LIST, DEFAULT_IGNORE_IPADDRESS_VALUE_IPv6);

        legCfg.getStringParam(IPDR_LEG_SECTION, LOGIN_REC_TYPE_LABEL, LOGIN_REC_TYPE_DEFAULT);
        legCfg.getStringParam(IPDR_LEG_SECTION, INTERIM_REC_TYPE_LABEL, INTERIM_REC_TYPE_DEFAULT);
        legCfg.getStringParam(IPDR_LEG_SECTION, LOGOUT_REC_TYPE_LABEL, LOGOUT_REC_TYPE_DEFAULT);

        // The collector mode and the values below are checked here as local values; apply stores them.
        String collectorMode=legCfg.getStringParam(IPDR_LEG_SECTION, COLLECTOR_MODE_LABEL, IPDR_MODE);

        // Records an error without returning, so the mode check below still runs.
        validateSubscriberAgingTimeout((CompleteConfiguration)legCfg, res);

        // Only "ipdr" and "ipdr_snmp" are accepted.
        if (! (collectorMode.equals(IPDR_MODE) || collectorMode.equals(IPDR_SNMP_MODE))) {
            StringBuilder modeError = new StringBuilder("Invalid IPDR Leg Collector Mode. Mode can be ");
            modeError.append(IPDR_MODE).append(" or ").append(IPDR_SNMP_MODE);
            res.addError(modeError.toString(), CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }

        // A value that converts to 10 seconds fails, 60 or 900 seconds passes and 901 seconds
        // fails; the retry interval below has the same bounds.
        String time_interval = legCfg.getStringParam(IPDR_LEG_SECTION, TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL, TIME_INTERVAL_DEFAULT);
        int time_interval_in_secs = InterimAgingTimeOut.convertCfgToSecs(time_interval,false);
        if (time_interval_in_secs < Integer.parseInt(MINIMUM_TIME_INTERVAL) || time_interval_in_secs > TIME_INTERVAL_DEFAULT_IN_MINUTES){
            String msg = new String("value for " + TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL + " should not be either < 15 seconds or > 15 minutes");
            res.addError(msg, CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }

        String time_interval_retry = legCfg.getStringParam(IPDR_LEG_SECTION, TIME_INTERVAL_FOR_RETRY_QUERY_LABEL, TIME_INTERVAL_DEFAULT);
        time_interval_in_secs = InterimAgingTimeOut.convertCfgToSecs(time_interval_retry,false);
        if (time_interval_in_secs < Integer.parseInt(MINIMUM_TIME_INTERVAL) || time_interval_in_secs > TIME_INTERVAL_DEFAULT_IN_MINUTES) {
            String msg = new String("value for " + TIME_INTERVAL_FOR_RETRY_QUERY_LABEL + " should not be either < 15 seconds or > 15"+ " minutes");
            res.addError(msg, CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }
        int time_interval_to_query_partial_vlink_subs = legCfg.getIntParam(IPDR_LEG_SECTION, TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL, DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS);
        // This setting is in minutes and, unless 0, must be at least the retry interval rounded up
        // to whole minutes: a 90 second retry gives ceil(1.5) = 2, so 1 fails and 2 passes.
        if(time_interval_to_query_partial_vlink_subs != 0 &&
           time_interval_to_query_partial_vlink_subs < Math.ceil(InterimAgingTimeOut.convertCfgToSecs(time_interval_retry,false)/60.0)) {
            String msg = new String("value for " + TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL + " should be minimum 1 min and greater than or equal to " + TIME_INTERVAL_FOR_RETRY_QUERY_LABEL);
            res.addError(msg, CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }
        boolean snmp_mode_for_bg = legCfg.getBooleanParam(IPDR_LEG_SECTION,SNMP_MODE_FOR_BG_LABEL,SNMP_MODE_FOR_BG_DEFAULT);
        legCfg.getBooleanParam(IPDR_LEG_SECTION, RETRY_LOGIN_FOR_DOWN_INTERFACE_LABEL, RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT);

        boolean enable_bulk_query = legCfg.getBooleanParam(IPDR_LEG_SECTION,ENABLE_BULK_QUERY_LABEL,ENABLE_BULK_QUERY_DEFAULT);
        // Bulk query needs collector_mode ipdr_snmp.
        if (!collectorMode.equals(IPDR_SNMP_MODE) && enable_bulk_query) {
            res.addError("'collector_mode' should be configured as 'ipdr_snmp' before enabling the enable_bulk_query.", CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }

        // Read and discarded; only legCfg's own messages about them reach the result.
        legCfg.getIntParam(IPDR_LEG_SECTION,AGGREGATED_QUERY_QUEUE_SIZE_LABEL,AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT);
        legCfg.getIntParam(IPDR_LEG_SECTION,BULK_QUERY_SIZE_LABEL,BULK_QUERY_SIZE_DEFAULT);
        legCfg.getLongParam(IPDR_LEG_SECTION,BULK_QUERY_TIME_INTERVAL_LABEL,BULK_QUERY_TIME_INTERVAL_DEFAULT);
        legCfg.getLongParam(IPDR_LEG_SECTION,RETRY_QUERY_DATA_WAIT_TIME_LABEL,RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT);

        legCfg.getIntParam(IPDR_LEG_SECTION,SNMP_BULK_QUERY_SIZE_MAX,SNMP_BULK_QUERY_SIZE_MAX_DEFAULT);
        legCfg.getIntParam(IPDR_LEG_SECTION,SNMP_BULK_QUERY_SIZE_MIN, SNMP_BULK_QUERY_SIZE_MIN_DEFAULT);

        // SNMP mode for background queries also needs ipdr_snmp.
        if (!collectorMode.equals(IPDR_SNMP_MODE) && snmp_mode_for_bg) {
            res.addError("'collector_mode' should be configured as 'ipdr_snmp' before enabling the " + SNMP_MODE_FOR_BG_LABEL +".", CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }
        legCfg.getBooleanParam(IPDR_LEG_SECTION,SNMP_MODE_FOR_BG_LABEL,SNMP_MODE_FOR_BG_DEFAULT);

        // In plain ipdr mode the aggregated query interval must be absent, although the range
        // check above already ran on its value or default.
        if (!collectorMode.equals(IPDR_SNMP_MODE)) {
            if(legCfg.isPropertyExist(IPDR_LEG_SECTION,TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL)) {
                res.addError("Remove '" + TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL + "' property when collector mode is not configured as 'ipdr_snmp'.",CONF_FILE);
                res.setResult( "FAILURE" );
                return res;
            }
        }

        // Stored on the instance during validation; 1023 and 65535 fail, 1024 and 65534 pass.
        snmpTrapPort=legCfg.getIntParam(IPDR_LEG_SECTION,SNMP_TRAP_PORT_LABEL,SNMP_TRAP_PORT_DEFAULT);

        if(snmpTrapPort<=PRIVILEGED_PORT || snmpTrapPort>MAX_PORT) {
            String snmpPortError=new String("Invalid SNMP Trap Port. SNMP Trap port cannot be well defined port or out of range port.");
            res.addError(snmpPortError, CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }

        legCfg.getBooleanParam(IPDR_LEG_SECTION,ENABLE_SNMP_TRAPS_LABEL,ENABLE_TRAPS_DEFAULT);

        // Also stored on the instance; at least one type must be listed.
        templateTypes = legCfg.getPropertyList(IPDR_LEG_SECTION, TEMPLATE_TYPE_LABLE);
        if ((templateTypes == null) || (templateTypes.size() <= 0)) {
            String msg = new String("At least one template type should be configured ");
            res.addError(msg, CONF_FILE);
            res.setResult( "FAILURE" );
            return res;
        }else {
            for (int i = 0; i < templateTypes.size(); i++) {
                String nextType = (String) templateTypes.get(i);
                int index = ArrayUtilities.findInArray(nextType, TEMPLATE_TYPE);
                if (index == -1) {
                    String msg = new String("template_types contains an unrecognized template: " + nextType);
                    res.addError(msg, CONF_FILE);
                    res.setResult( "FAILURE" );
                    // The unknown name is removed from the Vector before returning, and only the
                    // first unknown name is reported.
                    templateTypes.removeElement(nextType);
                    return res;
                }
            }
        }

        // configuration for cable labs Docsis 3.0 compliant template creation/parsing.
        String rectype_for_docsis30=legCfg.getStringParam(IPDR_LEG_SECTION, RECTYPE_FOR_DOCSIS30_LABEL, RECTYPE_FOR_DOCSIS30_DEFAULT);
        // Accepts the default "1" or comma-joined integers such as "1,3" or "-1,2"; anything else
        // records a FAILURE while validation continues.
        if(!(RECTYPE_FOR_DOCSIS30_DEFAULT.equals(rectype_for_docsis30) || rectype_for_docsis30.matches("(-?[\\d*]+,?)+"))){
             res.addError("Invalid value for " + RECTYPE_FOR_DOCSIS30_LABEL, CONF_FILE);
             res.setResult( "FAILURE" );
        }

        enable_bg_query_on_cpe = legCfg.getBooleanParam(IPDR_LEG_SECTION, ENABLE_BG_QUERY_ON_CPE, ENABLE_BG_QUERY_ON_CPE_DEFAULT);

        int ipv6Prefix = legCfg.getIntParam(IPDR_LEG_SECTION, GLOBAL_IPV6_PREFIX,GLOBAL_IPV6_PREFIX_DEFAULT_VALUE);
        // The global prefix may not exceed 64; the per-exporter prefix checked later may go up to
        // 128.
        if(ipv6Prefix > 64){
        	String error = "IPV6 prefix cannot be greater than 64 in IPDR LEG section.";
        	logcat.error(error);
        	res.addError(error);
        	res.setResult( "FAILURE" );

        }
        legCfg.getBooleanParam(IPDR_LEG_SECTION, ENABLE_IPV6, DEFAULT_ENABLE_IPV6);

        boolean isEnableSubscriberZone = legCfg.getBooleanParam(IPDR_LEG_SECTION,ENABLE_SUBSCRIBER_ZONE,false);
        // The zone file is checked only when subscriber zones are enabled.
        if(isEnableSubscriberZone){
        	validateSubscriberZoneConfigFile(csvfilename, res);
        }

        // The collector section is always checked; exporter sections only when start is true.
        validateCollectorConfiguration((CompleteConfiguration)legCfg, res);
        if (start){
        	validateExporterConfiguration((CompleteConfiguration)legCfg, res);
        }

        return res;
    }

    /**
     * Each non-blank line must be range=zone with exactly one '='; every non-blank line starting
     * with '#' is reported as an error. After reading, every pair of range keys is parsed with
     * IPUtilities.parseToRange and a FAILURE is added for each pair where one range contains the
     * other, tested in both directions. A missing file is also a FAILURE.
     */
    public void validateSubscriberZoneConfigFile(String filename,ValidationResult result){
    	File createFile = new File(filename);
    	HashMap<String, String> ipMap = new HashMap<String, String>();
    	if (createFile.exists()) {
    		try {
    			BufferedReader br = new BufferedReader(new FileReader(createFile)); // Reads the file.
    			String line="";
    			String[] firstTokens = null;
    			/* Content sample
    			 *	192.168.0.1-10=lan1.0
    			 *	192.168.0.11-20=lan1.1
    			 * 	192.168.0.21-30=lan1.2
    			 *	192.168.180.0/24=inet.0*/
    			while ((line = br.readLine()) != null) {
    				if(line.trim().length() != 0) {
    					firstTokens = line.split("=");
    					if (firstTokens == null || (firstTokens.length == 2 && firstTokens[0] != null && firstTokens[1] != null)) {
    						if(line.charAt(0) != '#'){
    							// The range key is trimmed and the zone value kept as written; a
    							// repeated range keeps the later line's zone.
    							ipMap.put(firstTokens[0].trim(), firstTokens[1]);
    						}else {
    							result.addError("Invalid ip " + line,"in file " + filename );
    							result.setResult("FAILURE");
    							logcat.error(result);
    						}
    					}
    					else {
    						result.addError("Invalid value " + line, filename );
    						result.setResult("FAILURE");
    						logcat.error("Invalid value " + line + " in file " + filename );
    					}
    				}
    			}
    			IpRange ipRange = new IpRange();
				IpRange ipRange2 = new IpRange();
				// Each unordered pair is compared once because j starts at i+1, so n ranges take
				// n(n-1)/2 comparisons; a range string that parseToRange rejects ends the check
				// through the NumberFormatException handler.
				String[] values = ipMap.keySet().toArray(new String[ipMap.size()]);
				int i;
				int j;
				for(i=0; i<values.length; i++){
					for(j=i+1; j<values.length;j++){
						ipRange = IPUtilities.parseToRange(values[i]);
						ipRange2 = IPUtilities.parseToRange(values[j]);
						if (ipRange.contains(ipRange2)){
							result.addError(values[j]+" already present in the range "+values[i]);
							result.setResult("FAILURE");
							logcat.error(result);
						}

						if (ipRange2.contains(ipRange)){
							result.addError(values[i]+" already present in the range "+values[j]);
							result.setResult("FAILURE");
							logcat.error(result);
						}
					}
				}
    		} catch (FileNotFoundException e) {
    			result.addError("No file found  "  , filename  );
    			result.setResult("FAILURE");
    			logcat.error("No file found : ", e);
    		}
    		catch (IOException e) {
    			result.addError("Error occured in validating "  , filename );
    			result.setResult("FAILURE");
    			logcat.error("Error occured in validating " + filename , e);
    		}catch (NumberFormatException e){
    			result.addError("Error occured in parsing zone ip "  , filename );
    			result.setResult("FAILURE");
    			logcat.error("Error occured in validating " + filename , e);
    		}
    	}
    	else {
    		result.addError("No file found ", filename);
    		result.setResult("FAILURE");
    		logcat.error("No file found: " + filename);
    	}
    }

    /**
     * Rebuilds zoneMap from the file: the map is cleared, each range=zone line is stored with a
     * trimmed key and the value as written, and a line starting with '#' removes its key if an
     * earlier line of the same file added it. When the file does not exist, zoneMap keeps its
     * previous content. I/O errors are logged and the partly filled map is returned; the returned
     * object is zoneMap itself.
     */
    public Object readZoneFile(String srcFileName) {
    	File createNewFile = new File(srcFileName);
    	try {
    		if (createNewFile.exists()) {
    			BufferedReader br = new BufferedReader(new FileReader(createNewFile));

    			String line="";
    			String[] firstTokens = null;
    			zoneMap.clear();
    			while ((line = br.readLine()) != null) {
    				if(line.trim().length() != 0) {
    					// a commented-out entry removes the zone
    					if (line.charAt(0) == '#') {
    						// Every '#' becomes a space before splitting, so a commented line for
    						// range R gives the key " R", which the trim turns back into R.
    						firstTokens  = line.replace('#', ' ').split("=");
    						if (zoneMap.containsKey(firstTokens[0].trim())) {
    							zoneMap.remove(firstTokens[0].trim());
    						}
    					}else {
    						firstTokens = line.split("=");
    						zoneMap.put(firstTokens[0].trim(), firstTokens[1]);
    					}
    				}
    			}
    		}
    	} catch (FileNotFoundException e) {
    		logcat.error("Error in reading, File not found " + srcFileName, e);
    	}
    	catch (IOException e) {
    		logcat.error("Error in reading, I/O Error " + srcFileName, e);
    	}
    	logcat.debug("Subscriber zone configuration: " + zoneMap);
    	return zoneMap;
    }

    /**
     * "-1" is not checked; any other value, including "0", goes to
     * InterimAgingTimeOut.validateInterimAgingTimeout, and a non-null message from it becomes an
     * error.
     */
    private void validateSubscriberAgingTimeout(CompleteConfiguration legCfg, ValidationResult res)
    {
        String time = legCfg.getProperty(IPDR_LEG_SECTION, SUBSCRIBER_AGING_TIMEOUT_LABEL, SUBSCRIBER_AGING_TIMEOUT_DEFAULT);
        String error = null;
        if (!"-1".equals(time)) {
            error = InterimAgingTimeOut.validateInterimAgingTimeout(time);
            if(error != null){
                res.addError(error, CONF_FILE);
                res.setResult( "FAILURE" );
            }
        }
    }

    /**
     * An absent IPDR.Collector section is accepted with nothing to check; otherwise its fifteen
     * properties are all optional and checked with type code 4, the code validatePropertiesCfg
     * picks for string properties.
     */
    private ValidationResult validateCollectorConfiguration(CompleteConfiguration legCfg, ValidationResult _res) {
        ValidationResult res = _res;
        CompleteConfFile.Section section = legCfg.getSection1(IPDR_COLLECTOR_SECTION);
        if (section == null) {
            return res;
        }

        String[] names = { IPDR_COLLECTOR_IP, IPDR_COLLECTOR_PORT, TEMPLATE_NEGOTIATION_LABLE,
            SUPPORT_DISCOVERY_LABLE, START_INTERVAL_LABLE, PROTOCOL_VERSION_LABLE, VENDOR_LABLE,
            ACCEPT_TIMEOUT_LABLE, STRICT_TEMPLATES_LABLE, UDP_DISCOVERY_TIMEOUT_LABLE, UDP_DISCOVERY_PORT_LABLE,
            SUPPORT_CRANE_LABLE,IPDR_COLLECTOR_START_INTERVAL,IPDR_LOCAL_PORT,IPDR_COLLECTOR_BACK_LOG_SIZE};

        int[] types
            = { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        boolean[] mandatory = { false, false, false,
            false, false, false,
            false, false, false,
            false, false, false, false,false,false};

        String[] errors = ConfigurationUtil.validate(section.getName(), names, legCfg, types, mandatory);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
            res.setResult( "FAILURE" );
        }
        return res;
    }

    private ValidationResult validateExporterConfiguration(CompleteConfiguration legCfg, ValidationResult _res) {
        ValidationResult res = _res;
        // All sections whose names start with "IPDR.Exporter.".
        CompleteConfFile.Section sections[] = legCfg.getSections(SMCompleteConf.getSectionsFilter(EXPORTER_SECTION_PREFIX));
        String[] names = { EXPORTER_PORT_LABLE, COUNT_LABLE,TIME_OUT_LABLE,KEEP_ALIVE_LABLE,
                           CONNECTION_COUNT_LABEL,RETRY_COUNT_LABEL, RETRY_INTERVAL_LABEL};
        int[] types
            = { 5, 5, 5, 5, 5, 5, 5};
        boolean[] mandatory = { true, false, false,
                                false, false, false, false};

        String error;
        boolean isStarted = legCfg.getBooleanParam(IPDR_LEG_SECTION, START_LABEL, START_DEFAULT);
        // The check runs only when start is true, so it catches an enabled leg with no exporter
        // sections.
        if((sections == null || sections.length == 0) && (isStarted == true)){
              error = "Atleast one Exporter section needs to be configured in the configuration file when the leg is enabled";
              res.addError(error);
              logcat.error(error);
              UserLog.error("LEG:name=" + MBEAN_NAME, error);
              res.setResult( "FAILURE" );
              return res;
        }

        // Exporter section "IPDR.Exporter.CMTS1" needs a "Device.CMTS1" section in vlink.cfg with
        // ip and sce_name; the first device problem returns at once and skips the remaining
        // exporters.
        CompleteConfiguration vlinkCfg = LegUtils.loadConfigFile("vlink.cfg", true);
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            String section = sections[sectionIndex].getName();
            CompleteConfFile.Section devSection
                = vlinkCfg.getSection1(DEVICE_SECTION_PREFIX + section.substring(EXPORTER_SECTION_PREFIX.length()));
            if (devSection == null) {
                error = "Device :" + DEVICE_SECTION_PREFIX + section.substring(EXPORTER_SECTION_PREFIX.length()) + " is missing in the vlink.cfg file";
                logcat.error(error);
                res.addError(error);
                res.setResult( "FAILURE" );
                return res;
            }
            if (devSection.getProperty(DEVICE_IP_LABLE) == null) {
                error = "Error ip value is missing for section " + DEVICE_SECTION_PREFIX + section.substring(EXPORTER_SECTION_PREFIX.length())
                    + " in the vlink.cfg file";
                logcat.error(error);
                res.addError(error);
                res.setResult( "FAILURE" );
                return res;
            } else {
                String ipAddr = devSection.getProperty(DEVICE_IP_LABLE).getValue();
                try {
                    // Used only as a format check; the value is discarded and a
                    // NumberFormatException marks the IP invalid.
                    IPUtilities.parseDottedIpToLong(ipAddr);
                } catch (NumberFormatException e) {
                    error = "Error invalid ip value for section " + DEVICE_SECTION_PREFIX + section.substring(EXPORTER_SECTION_PREFIX.length())
                        + " in the vlink.cfg file";
                    logcat.error(error);
                    res.addError(error);
                    res.setResult( "FAILURE" );
                    return res;
                }
            }
            if (devSection.getProperty(DEVICE_SCE_NAME_LABLE) == null) {
                error = "Error " + DEVICE_SCE_NAME_LABLE + " lable is missing for section " + DEVICE_SECTION_PREFIX
                    + section.substring(EXPORTER_SECTION_PREFIX.length()) + " in the vlink.cfg file";
                logcat.error(error);
                res.addError(error);
                res.setResult( "FAILURE" );
                return res;
            }

            // port is mandatory and these seven properties are checked with type code 5, the code
            // validatePropertiesCfg picks for integer properties.
            String[] errors = ConfigurationUtil.validate(section, names, legCfg, types, mandatory);
            if (errors != null && errors.length > 0) {
                res.addErrors(errors);
                res.setResult( "FAILURE" );
            }
            else {
                //validate the session ids
                String sessionIds = legCfg.getStringParam(section, SESSION_ID_LABLE, STRING_ERROR);
                // A missing session_id reads back as "ERROR"; the comparison ignores case, so a
                // literal value "error" is treated as missing too.
                if (sessionIds.equalsIgnoreCase(STRING_ERROR) || sessionIds.length() == 0) {
                    //session values cannot be empty
                    res.addError("session id for the exporter " + section + "cannot be empty");
                    res.setResult( "FAILURE" );
                }
                else {
                    try {
                        // Parsed only as a check: "1,2" passes, while "1, 2" fails because the
                        // token " 2" reaches Integer.parseInt untrimmed.
                        convertStringToArray(sessionIds);
                    }
                    catch (NumberFormatException nfe) {
                        res.addError("Invalid values for the session ids, only comma separated integer values are allowed");
                        res.setResult( "FAILURE" );
                        // Skips the subscriber IP, ignore flag and IPv6 checks of this exporter
                        // only; later exporters are still checked.
                        continue;
                    }

                    String subscriber_ip_key = legCfg.getStringParam(section, SUBSCRIBER_IP_FIELD, STRING_ERROR);
                    // The subscriber IP field is optional; when present it may name only one field
                    // definition.
                    if (!subscriber_ip_key.equals(STRING_ERROR)) {
                        IPDRConfig.validateAttribute(legCfg, res, ATTRIBUTE_LABEL, ATTRIBUTE_TYPE_LABEL, subscriber_ip_key,
                            SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES, DEFAULT_SUB_ID_ATTRIBUTE_TYPE, section);
                    }
                    legCfg.getStringParam(section, DOMAIN_LABEL, STRING_ERROR);
                    legCfg.getBooleanParam(section, IGNORE_SUBSCRIBER_IP_LABEL, IGNORE_SUBSCRIBER_IP_DEFAULT);
                    legCfg.getBooleanParam(section, GLOBAL_IGNORE_SUBSCRIBER_IP_LABEL, GLOBAL_IGNORE_SUBSCRIBER_IP_DEFAULT);
                    legCfg.getBooleanParam(section, IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL, IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);
                    legCfg.getBooleanParam(section, GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL, GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);

                    int ipv6Prefix = legCfg.getIntParam(section, IPV6_PREFIX,IPV6_PREFIX_DEFAULT_VALUE);
                	// The per-exporter prefix may go up to 128; a larger value records a FAILURE
                	// and the loop continues.
                	if(ipv6Prefix > 128 ) {
                		error = "IPV6 prefix cannot be greater than 128 for Exporter: " + DEVICE_SECTION_PREFIX + section.substring(EXPORTER_SECTION_PREFIX.length());
                		logcat.error(error);
                		res.addError(error);
                		res.setResult( "FAILURE" );
                	}
                }
            }
        }
        return res;
    }

    /**
     * Looks up the exporter's exporter_ip in ipExporters (IP to exporter name) and returns the
     * other exporter name already using that IP, or null when the IP is unknown or already belongs
     * to this exporter. The section must define exporter_ip.
     */
    private String validateDuplicateExporter( CompleteConfFile.Section section, HashMap ipExporters ) {
        String exporterName = section.getName().substring(EXPORTER_SECTION_PREFIX.length());
        String exporterIP = section.getProperty(EXPORTER_IP_LABLE).getValue();
        String tmpExpIP = (String) ipExporters.get(exporterIP);
        if (tmpExpIP == null || tmpExpIP.equals(exporterName)) {
            //either exporter name or IP address is not present previously.
            return null;
        }
        else {
            //both exporter name and IP address is present previously.
            return tmpExpIP;
        }
    }

    /**
     * The IPDR.Subscriber ID section is optional; when present its fields property may list up to
     * three names, each needing an IPDR.Field.<name> section, and the regular expression rules are
     * checked only when that property lists something.
     */
    private ValidationResult validateSubscriberCfg( CompleteConfiguration cfg ) {
        ValidationResult res = new ValidationResult();
        CompleteConfFile.Section section = cfg.getSection1(SUBSCRIBER_ID_SECTION_LABEL);

        if( section == null ) return res;
        boolean propertyExists = validateAttribute(cfg, res, SUBSCRIBER_ID_SECTION_LABEL, SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES, false,
            DEFAULT_SUB_ID_ATTRIBUTE_TYPE, true);

        if(propertyExists) {
            // processing the regular expression information
            regExpUtility.validateConfigurationRules(section, res, true, null);
        }
        return res;
    }

    /**
     * Checks every IPDR.Policy.* section: its fields (up to three, integer default type), a
     * mandatory policy_property_name and a mandatory policy_property_type that must be string or
     * integer. ConfigurationUtil.validate reports success with the literal "sucess", which is what
     * the comparisons test.
     */
    private ValidationResult validatePropertiesCfg( CompleteConfiguration cfg ) {
        ValidationResult res = new ValidationResult();
        CompleteConfFile.Section sections[] = cfg.getSections(SMCompleteConf.getSectionsFilter(IPDR_POLICY_LABEL));
        String section = null;
        String error = null;
        String type = null;
        for(int i =0 ; i< sections.length ; i ++){
            section = sections[i].getName();
            error = null;
            type = null;

            validateAttribute(cfg, res, section, POLICY_MAX_FIELD_ATTRIBUTES, false, PROP_TYPE_INTEGER, false);

            /*Validating property name.*/
            error = ConfigurationUtil.validate(section, PROPERTY_NAME_LABEL, cfg.getProperty(section, PROPERTY_NAME_LABEL), 4, true);
            if(!error.equals("sucess")){
                res.addError(error);
                res.setResult("FAILURE");
            }

            /*Validating property type. must be either string or integer only.*/
            error = ConfigurationUtil.validate(section, PROPERTY_TYPE_LABEL, cfg.getProperty(section, PROPERTY_TYPE_LABEL), new String[]{PROP_TYPE_STRING, PROP_TYPE_INTEGER}, true);
            if(!error.equals("sucess")){
                res.addError(error);
                res.setResult("FAILURE");
            }
            type = cfg.getStringParam(section, PROPERTY_TYPE_LABEL, ATT_TYPE_INTEGER);
            int propType;
            if(type.equals(PROP_TYPE_STRING)){
                propType = 4;
            }
            else{
                propType = 5;
            }

            cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);
            if(!error.equals("sucess")){
                res.addError(error);
                res.setResult("FAILURE");
            }

            cfg.getPropertyArray(section, PROPERTY_VALUES_LABEL, null);
        }
        return res;
    }

    /**
     * Uses the "fields" property of the given section.
     */
    protected static boolean validateAttribute(CompleteConfiguration cfg,
                                               ValidationResult res,
                                               String section,
                                               int maxAttributesAllowed, boolean isMandatory,
                                               String defaultAttType,
                                               boolean hasDefault){

        return validateAttribute(cfg, res, section, SECTION_FIELD_LABEL, maxAttributesAllowed, isMandatory, defaultAttType, hasDefault);
    }
    /**
     * Reads the named list through IPDRConfig.getFieldsAttributes. With a limit of 3 and four
     * names it adds "... only 3 values are allowed." and returns false; a limit of 1 says a single
     * value is allowed, and 0 or less disables the limit. Each name must resolve to an
     * IPDR.Field.<name> section, and the first missing one fails. An absent list is an error only
     * when isMandatory; res may be null, leaving only the boolean.
     */
    private static boolean validateAttribute(CompleteConfiguration cfg,
                                               ValidationResult res,
                                               String section, String proprty,
                                               int maxAttributesAllowed,
                                               boolean isMandatory,
                                               String defaultAttType,
                                               boolean hasDefault) {

        boolean isPropertyAvailable = false;
        ArrayList list = IPDRConfig.getFieldsAttributes(cfg, section, proprty, hasDefault);

        if (list != null && list.size() > 0) {
            isPropertyAvailable = true;
            int fieldCount = list.size();
            if (maxAttributesAllowed > 0 && fieldCount > maxAttributesAllowed) {
                if (res != null) {
                    res.addError("Error in [" + section +"] section; too many values in '" +
                                 proprty + "' property, only " +
                                 (maxAttributesAllowed == 1 ?
                                  " a single value is allowed":
                                  "" + maxAttributesAllowed + " values are allowed."));
                    res.setResult("FAILURE");
                }
                return false;
            }

            String fieldSection = null;
            String fieldSectionPrefix = FIELD_SECTION_PREFIX;
            for (int fieldID = 0; fieldID < fieldCount; fieldID++) {
                fieldSection = fieldSectionPrefix + list.get(fieldID).toString();
                IPDRConfig.validateAttribute(cfg, res, ATTRIBUTE_LABEL, ATTRIBUTE_TYPE_LABEL,fieldSection , maxAttributesAllowed, defaultAttType, section);
                IPDRPolicyFields fieldDefn = IPDRConfig.getIPDRPolicyField(cfg, fieldSection);
                if (fieldDefn == null) {
                    if (res != null) {
                        res.addError("'" + fieldSection + "' section missing in " + CONF_FILE + " .");
                        res.setResult("FAILURE");
                    }
                    return false;
                }
            }
        }
        else {
            if (isMandatory && res != null) {
                res.addError("Error missing mandatory property [" + proprty + "] in section [" + section + ']');
                res.setResult("FAILURE");
            }
        }

        return isPropertyAvailable;
    }


    @Override
    public void getConfiguration( CompleteConfiguration cfg ) {}

    /** Apply the configuration and make it effective */
    @Override
    public void applyConfiguration( CompleteConfiguration cfg, boolean isBoot ){
        // Set at entry, so it reads true even when loading fails and the method returns early.
        isConfigurationApplied = true;

        CompleteConfFile legCfg = null;
        try {
            legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
        }
        catch (IllegalArgumentException ex) {
            logcat.error(ex);
            return;
        }

        if( legCfg == null ) {
            String msg = "Cannot load IPDR LEG configuration file " + CONF_FILE;
            logcat.error(msg);
            return;
        }

        // The general flags are read before anything that can return early, so they are always
        // refreshed.
        startCfg = legCfg.getBooleanParam(IPDR_LEG_SECTION, START_LABEL, START_DEFAULT);
        isLogAll = legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_ALL_LABEL, LOG_ALL_DEFAULT);

        isLogFailures = legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);
        cmMode = legCfg.getBooleanParam(IPDR_LEG_SECTION, CM_MODE, CM_MODE_DEFAULT);
        // Writes the static field, so getCollectorMode reflects the last applied file for every
        // caller.
        collectorMode=legCfg.getStringParam(IPDR_LEG_SECTION, COLLECTOR_MODE_LABEL, IPDR_MODE);

        time_interval = legCfg.getStringParam(IPDR_LEG_SECTION, TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL, TIME_INTERVAL_DEFAULT);
        time_interval_l = InterimAgingTimeOut.convertCfgToSecs(time_interval,false);

        time_interval_retry = legCfg.getStringParam(IPDR_LEG_SECTION, TIME_INTERVAL_FOR_RETRY_QUERY_LABEL, TIME_INTERVAL_DEFAULT);
        time_interval_retry_l = InterimAgingTimeOut.convertCfgToSecs(time_interval_retry,false);

        String timeOut = legCfg.getProperty(IPDR_LEG_SECTION, SUBSCRIBER_AGING_TIMEOUT_LABEL, SUBSCRIBER_AGING_TIMEOUT_DEFAULT);
        // "0" is treated as "-1" and stored as -1; any other value is converted to seconds with
        // convertCfgToSecs.
        if (timeOut.equals("0")) {
            timeOut = SUBSCRIBER_AGING_TIMEOUT_DEFAULT;
        }
        if(!timeOut.equals(SUBSCRIBER_AGING_TIMEOUT_DEFAULT)) {
            subscriber_aging_timeout = InterimAgingTimeOut.convertCfgToSecs(timeOut, true);
        }
        else {
            subscriber_aging_timeout = Integer.parseInt(SUBSCRIBER_AGING_TIMEOUT_DEFAULT);
        }

        snmp_mode_for_BG=legCfg.getBooleanParam(IPDR_LEG_SECTION,SNMP_MODE_FOR_BG_LABEL,SNMP_MODE_FOR_BG_DEFAULT);
        log_by_level=legCfg.getBooleanParam(IPDR_LEG_SECTION,LOG_BY_LEVEL_LABEL,ENABLE_LOGGING_BYLEVEl);

        enable_bulk_query = legCfg.getBooleanParam(IPDR_LEG_SECTION,ENABLE_BULK_QUERY_LABEL,ENABLE_BULK_QUERY_DEFAULT);
        bulk_query_size = legCfg.getIntParam(IPDR_LEG_SECTION,BULK_QUERY_SIZE_LABEL,BULK_QUERY_SIZE_DEFAULT);
        bulk_query_time_interval = legCfg.getLongParam(IPDR_LEG_SECTION,BULK_QUERY_TIME_INTERVAL_LABEL,BULK_QUERY_TIME_INTERVAL_DEFAULT);
        time_interval_to_query_partial_vlink_subs = legCfg.getIntParam(IPDR_LEG_SECTION, TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL, DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS);
        retry_query_data_wait_time = legCfg.getLongParam(IPDR_LEG_SECTION,RETRY_QUERY_DATA_WAIT_TIME_LABEL,RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT);

        aggregated_query_queue_size = legCfg.getIntParam(IPDR_LEG_SECTION,AGGREGATED_QUERY_QUEUE_SIZE_LABEL,AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT);

        //reset the values.
        synchronized (subs_addrlist_sep) {
            subs_addrlist_sep.clear();
        }
        synchronized (login_ipv4addr_index) {
            login_ipv4addr_index.clear();
        }

        String _addresslist_separator = legCfg.getStringParam(IPDR_LEG_SECTION, IPDR_ADDRESSLIST_SEPERATOR_LABEL, DEFAULT_ADDRESSLIST_SEPERATOR);
        // A numeric separator ends this apply here, so the collector, exporter, subscriber ID and
        // engine settings below keep their previous values.
        if (isInteger(_addresslist_separator)) {
            logcat.error("the default " + IPDR_ADDRESSLIST_SEPERATOR_LABEL + " should not be number");
            return;
        }
        // Quotes are stripped and the rest trimmed: a quoted single space becomes empty and falls
        // back to the default single space.
        ipdr_addresslist_separator = _addresslist_separator.replace("\"", "").trim();
        if (ipdr_addresslist_separator.equals("")) {
            ipdr_addresslist_separator = DEFAULT_ADDRESSLIST_SEPERATOR;
        }

        String loginindex = legCfg.getStringParam(IPDR_LEG_SECTION, IPDR_IGNOREIPV4ADDRLIST_IP_INDEX_LABEL, DEFAULT_ADDRESSLIST_LOGININDEX_ALL);

        // "-1" selects the shared all-addresses list; "0,2" builds [0, 2]; a non-numeric item such
        // as "x" ends the apply through return.
        if (DEFAULT_ADDRESSLIST_LOGININDEX_ALL.equals(loginindex)) { //if default - 1
            login_ipv4addresslist_index = DEFAULT_ADDRESSLIST_LOGININDEX;
        } else { //else comma separated values provided.
            login_ipv4addresslist_index = new ArrayList<Integer>();
            String[] index = loginindex.split(",");

            for (int x = 0; x < index.length; x++) {
                try {
                    if (!isInteger(index[x])) {
                        logcat.error("the default " + IPDR_IGNOREIPV4ADDRLIST_IP_INDEX_LABEL + " should be number only");
                        return;
                    }

                    login_ipv4addresslist_index.add(Integer.parseInt(index[x]));
                } catch (Exception e) {
                    logcat.error("Can't convert the Global cpeipv4addr list login index s", e);
                }
            }
        }

        snmpBulkQuerySizeMax = legCfg.getIntParam(IPDR_LEG_SECTION,SNMP_BULK_QUERY_SIZE_MAX,SNMP_BULK_QUERY_SIZE_MAX_DEFAULT);
        snmpBulkQuerySizeMin = legCfg.getIntParam(IPDR_LEG_SECTION,SNMP_BULK_QUERY_SIZE_MIN, SNMP_BULK_QUERY_SIZE_MIN_DEFAULT);

        isRetryLoginForDownInterface = legCfg.getBooleanParam(IPDR_LEG_SECTION, RETRY_LOGIN_FOR_DOWN_INTERFACE_LABEL, RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT);
        isDefaultDomain = legCfg.getBooleanParam(IPDR_LEG_SECTION, DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);

        isLogSubsDetails = legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_SUBS_DETAILS_LABEL, LOG_SUBS_DETAILS_DEFAULT);
        logMappingTable = legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_MAPPING_TABLE_LABEL,  LOG_MAPPING_TABLE_DEFAULT);
        logLoginPartialSubs = legCfg.getBooleanParam(IPDR_LEG_SECTION, LOG_LOGIN_PARTIAL_SUBS_LABEL,  LOG_LOGIN_PARTIAL_SUBS_DEFAULT);

        loginRecType = legCfg.getStringParam(IPDR_LEG_SECTION, LOGIN_REC_TYPE_LABEL, LOGIN_REC_TYPE_DEFAULT);
        interimRecType = legCfg.getStringParam(IPDR_LEG_SECTION, INTERIM_REC_TYPE_LABEL, INTERIM_REC_TYPE_DEFAULT);
        logoutRecType = legCfg.getStringParam(IPDR_LEG_SECTION, LOGOUT_REC_TYPE_LABEL, LOGOUT_REC_TYPE_DEFAULT);

        // Trimmed so values written with spaces compare equal to the bare codes.
        loginRecType = loginRecType.trim();
        interimRecType =interimRecType.trim();
        logoutRecType=logoutRecType.trim();

        // Rebuilds the collector and, as a side effect, collectorConfigMap, which invokeCollector
        // reads later.
        collector = buildIPDRCollector((CompleteConfiguration)legCfg);
        if (collector == null) {
            String msg = "Cannot load collector configuration Properly";
            logcat.error(msg);
        }
        // With start false the leg is stopped if it is running, and the settings below (exporters,
        // subscriber ID, SAMIS, zones, engine updates) keep their previous values.
        if (!startCfg) {
            isConfigurationApplied=true;
            if(isMBeanStarted){
                stopMBean();
            }
            return ;
        }

        if(startCfg){
            buildExporterConfig(legCfg);
        }
        enableSNMPTraps=legCfg.getBooleanParam(IPDR_LEG_SECTION,ENABLE_SNMP_TRAPS_LABEL,ENABLE_TRAPS_DEFAULT);

        // Without a configured subscriber ID, a single CMmacAddress field of string type is used.
        mySubIdOption = buildSubscriberIDProperty((CompleteConfiguration)legCfg);
        if (mySubIdOption == null) {
            mySubIdOption = new IPDRPolicyFields[1];
            mySubIdOption[0] = new IPDRPolicyFields(DEFAULT_SUB_ID_ATTRIBUTE_NAME,
                                                    DEFAULT_SUB_ID_ATTRIBUTE_TYPE);
        }
        // Depends on mySubIdOption being set just above.
        cmMacAddrFlag = getCmMacAddrFlag();
        mySubIDFieldSeparator = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
            FIELD_SEPARATOR_LABEL, DEFAULT_PKG_NAME_SEPARATOR);
        samisFiltering = legCfg.getBooleanParam(IPDR_LEG_SECTION, SAMIS_FILTERING_LABEL, SAMIS_FILTERING_DEFAULT);
        samisPeriodic = legCfg.getIntParam(IPDR_LEG_SECTION, SAMIS_PERIODIC_LABEL, SAMIS_PERIODIC_DEFAULT);
        queueSize = legCfg.getIntParam(IPDR_LEG_SECTION, QUEUE_SIZE_LABEL, QUEUE_SIZE_DEFAULT);

        // Runs after mySubIdOption is set because it copies the subscriber ID fields into
        // myOptionsMap.
        applyPackageAssociationAndSubIdOptions(CONF_FILE, true);

        rectypeForDocsis30=legCfg.getStringParam(IPDR_LEG_SECTION, RECTYPE_FOR_DOCSIS30_LABEL, RECTYPE_FOR_DOCSIS30_DEFAULT);
        // "1,3" gives [1, 3]; empty pieces are skipped and each non-numeric piece is logged and
        // skipped.
        String[] arr=rectypeForDocsis30.split(",");
        rectypeForDocsis30List.clear();
        for(int i=0;i<arr.length;i++){
        	try{
        		if(arr[i]!=null && arr[i].length()>0)
        			rectypeForDocsis30List.add(Integer.parseInt(arr[i]));
        	}catch(NumberFormatException nfe){
        		logcat.error("Error while converting retype for docsis 3.0 property value : "+rectypeForDocsis30);
        	}
        }
        if(myPkgHandler != null){
        	myPkgHandler.setRectypeForDocsis30(rectypeForDocsis30List);
        }
        StringBuilder sb = new StringBuilder();

        enable_bg_query_on_cpe = legCfg.getBooleanParam(IPDR_LEG_SECTION, ENABLE_BG_QUERY_ON_CPE, ENABLE_BG_QUERY_ON_CPE_DEFAULT);
        enable_ipv6  = legCfg.getBooleanParam(IPDR_LEG_SECTION, ENABLE_IPV6, DEFAULT_ENABLE_IPV6);
        ignoreSubscribeIPv4List = legCfg.getStringParam(IPDR_LEG_SECTION, IGNORE_SUBSCRIBER_IPv4_LIST, DEFAULT_IGNORE_IPADDRESS_VALUE_IPv4);
        ignoreSubscribeIPv6List = legCfg.getStringParam(IPDR_LEG_SECTION, IGNORE_SUBSCRIBER_IPv6_LIST, DEFAULT_IGNORE_IPADDRESS_VALUE_IPv6);

        isEnableSubscriberZone = legCfg.getBooleanParam(IPDR_LEG_SECTION,ENABLE_SUBSCRIBER_ZONE,false);
        // Zones enabled reloads the map from the file; disabled empties it, and since the engine
        // holds the same map object it sees the change too.
        if(isEnableSubscriberZone){
        	readZoneFile(csvfilename);
        }else{
        	zoneMap.clear();
        }

        // Only an existing engine is updated here; before the leg first starts there is no engine,
        // and start() pushes the same values when it runs.
        if(ipdrEngine != null){
            ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
            ipdrEngine.setSnmp_timeout(time_interval_l);
            ipdrEngine.setSNMPTrapEnabled(enableSNMPTraps);
            ipdrEngine.setEnable_bulk_query(enable_bulk_query);
            ipdrEngine.setBulkQuerySize(bulk_query_size);
            ipdrEngine.setBulkQueryTimeInterval(bulk_query_time_interval);
            ipdrEngine.setTimeIntervalToQueryPartialVlinkSubs(time_interval_to_query_partial_vlink_subs);
            ipdrEngine.setRetryQueryDataWaitTime(retry_query_data_wait_time);
            ipdrEngine.setCPEBGQueryEnabled(enable_bg_query_on_cpe);
            ipdrEngine.setIgnoreIpDevices(ignoreSubsIpDevices);
            ipdrEngine.setIgnoreIpDevices_Logout(ignoreSubsIpDevices_Logout);
            ipdrEngine.setIpv6Prefixes(ipv6Prefixes);
            ipdrEngine.setEnable_ipv6(enable_ipv6);
            ipdrEngine.setIgnoreSubscribeIPv4List(getIgnoreSubscribeIPv4List());
            ipdrEngine.setIgnoreSubscribeIPv6List(getIgnoreSubscribeIPv6List());
            ipdrEngine.setEnableZoneSubscriber(isEnableSubscriberZone);
            ipdrEngine.setZoneMap(zoneMap);
            if (logcat.isDebugEnabled()) {
                sb.append("snmp_mode_for_BG: " + snmp_mode_for_BG);
                sb.append("\ntime_interval_l: " + time_interval_l);
                sb.append("\nenableSNMPTraps: " + enableSNMPTraps);
                sb.append("\nenable_bulk_query: " + enable_bulk_query);
                sb.append("\nbulk_query_size: " + bulk_query_size);
                sb.append("\nbulk_query_time_interval: " + bulk_query_time_interval);
                sb.append("\ntime_interval_to_query_partial_vlink_subs: " + time_interval_to_query_partial_vlink_subs);
                sb.append("\nretry_query_data_wait_time: " + retry_query_data_wait_time);
                sb.append("\nenable_bg_query_on_cpe :" + enable_bg_query_on_cpe);
                sb.append("\nignoreSubsIpDevices : " + ignoreSubsIpDevices);
                sb.append("\n").append(ENABLE_IPV6).append(" : ").append(enable_ipv6);
                sb.append("ipv6Prefixes : " + ipv6Prefix).append("\n");
                sb.append(IGNORE_SUBSCRIBER_IPv4_LIST).append(" : ").append(getIgnoreSubscribeIPv4List()).append("\n");
                sb.append(IGNORE_SUBSCRIBER_IPv6_LIST).append(" : ").append(getIgnoreSubscribeIPv6List()).append("\n");
                sb.append(ENABLE_SUBSCRIBER_ZONE).append(" : ").append(isEnableSubscriberZone).append("\n");
                sb.append("zoneip.csv").append(" : ").append(zoneMap);
                logcat.debug(sb.toString());
            }

            // Per exporter, the device's logging levels are cleared by IP and reapplied by device
            // name. The name is the text after the first '.' found from index 5: in
            // "IPDR.Exporter.CMTS1" that dot is at index 13, giving "CMTS1".
            Iterator<IPDRExporterConfigObject> ie = expListObj.iterator();
            while (ie.hasNext()) {
                IPDRExporterConfigObject obj = ie.next();
                clearLoggingLevelForDevice(obj.getExpIp());
                setLoggingLevelForDevice(obj.getExporterName().substring(obj.getExporterName().indexOf(".",5) + 1), obj.getLoggingLevel(), true);
            }
        }

        //Stop if any delayed login handler for device which does not exists now.
        removeUnusedIPDRdelayedLoginHandlers();
        isConfigurationApplied = true;

        logcat.info("the ipdr CpeIpv4AddrList Separators " + subs_addrlist_sep);
        logcat.info("the ipdr CpeIpv4AddrList login index  " + login_ipv4addr_index);
    }

    /**
     * Stops the delayed login handler of every exporter IP that was in the previous list but is
     * absent from the new one, then empties the previous list so the next buildExporterConfig can
     * refill it.
     */
    private void removeUnusedIPDRdelayedLoginHandlers(){
        Set<String> deviseList = exporterList_old.keySet();
        Iterator<String> i = deviseList.iterator();
        logcat.debug("Exporter List Old :" + exporterList_old);
		logcat.debug("Exporter List New :" + exporterList);
        while(i.hasNext()){
        	String deviceIp = i.next();
			if(!exporterList.containsKey(deviceIp) && ipdrEngine != null){ //Deleted one
				// Before the LEG was first started there is no engine and no handler to stop.
				ipdrEngine.stopDelayedLoginHandler(deviceIp);
			}
        }
        exporterList_old.clear();
    }

    /**
     * True only when the subscriber ID consists of exactly one field whose key is CmMacAddr.
     */
    private boolean getCmMacAddrFlag() {
        IPDRPolicyFields[] subIdFields = getSubIdOption();
        if(subIdFields != null){
            if (subIdFields.length == 1 &&
                subIdFields[0].key.equals(CM_MAC_ADDRESS)) {
                return true;
            }
            return false;
        }

        return false;

    }

    private void setSubIdRegExRules(RegExpRules regExpRules) {
        subIdRules = regExpRules;
    }
    /**
     * Get the RegExRule object for the subId.
     * @return RegExpRules
     */
    protected final RegExpRules getSubIdRegExRules() {
        return subIdRules;
    }

    protected final RegExpUtility getRegExpUtility() {
        return regExpUtility;
    }

    protected final IPDRPolicyFields[] getSubIdOption() {
        return mySubIdOption;
    }
    /**
     * Returns the field separator label of the subscriber ID.
     * @return String
     */
    protected final String getSubIDFieldSeparator() {
        return mySubIDFieldSeparator;
    }


    public boolean isSNMPTrapsEnabled(){
        return enableSNMPTraps;
    }

    /**
     * Joins each subscriber ID field's toString with '.', with no trailing dot: fields A and B
     * give "A.B". mySubIdOption must already be set by applyConfiguration.
     */
    protected final String getSubIdOptionAsString() {
        StringBuffer res = new StringBuffer();
        for(int i = 0; i < mySubIdOption.length; i++){
            res.append(mySubIdOption[i].toString());
                if (i+1 < mySubIdOption.length){
                     res.append('.');
                }
        }
        return res.toString();
    }

    /**
     * Seconds, or -1 when no aging timeout is configured.
     */
    public int getSubscriberAgingTimeout(){
        return subscriber_aging_timeout;
    }

    public boolean isPeriodicSnmpBgSubscribers() {
        return "all".equals(periodicSnmpBgSubscribers);
    }


    /**
     * Creates the engine on first use with the handler, message flag, vlink association flag and
     * queue size current at that moment, then pushes every runtime setting and reapplies
     * per-device logging levels. Later changes to those constructor arguments reach an existing
     * engine only through their own setters.
     */
    private void start(){
        if (ipdrEngine == null) {
            ipdrEngine = new IPDRDataEngine(myPkgHandler, getMBeanServer(), this, receiveIPDRMessages,
            		isVlinkAssociationRequired, queueSize);
        }
        ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
        ipdrEngine.setSnmp_timeout(time_interval_l);
        ipdrEngine.setSNMPTrapEnabled(enableSNMPTraps);
        ipdrEngine.setEnable_bulk_query(enable_bulk_query);
        ipdrEngine.setBulkQuerySize(bulk_query_size);
        ipdrEngine.setBulkQueryTimeInterval(bulk_query_time_interval);
        ipdrEngine.setTimeIntervalToQueryPartialVlinkSubs(time_interval_to_query_partial_vlink_subs);
        ipdrEngine.setRetryQueryDataWaitTime(retry_query_data_wait_time);

        ipdrEngine.setIgnoreIpDevices(ignoreSubsIpDevices);
        ipdrEngine.setIgnoreIpDevices_Logout(ignoreSubsIpDevices_Logout);
        ipdrEngine.setCPEBGQueryEnabled(enable_bg_query_on_cpe);
        ipdrEngine.setIpv6Prefixes(ipv6Prefixes);
        ipdrEngine.setEnable_ipv6(enable_ipv6);
        ipdrEngine.setIgnoreSubscribeIPv4List(getIgnoreSubscribeIPv4List());
        ipdrEngine.setIgnoreSubscribeIPv6List(getIgnoreSubscribeIPv6List());
        ipdrEngine.setEnableZoneSubscriber(isEnableSubscriberZone);
		ipdrEngine.setZoneMap(zoneMap);

        Iterator<IPDRExporterConfigObject> ie = expListObj.iterator();
        while (ie.hasNext()) {
            IPDRExporterConfigObject obj = ie.next();
            clearLoggingLevelForDevice(obj.getExpIp());
            setLoggingLevelForDevice(obj.getExporterName().substring(obj.getExporterName().indexOf(".",5) + 1), obj.getLoggingLevel(), true);
        }
    }

    /**
     * Clears the flags first so enableLEGs sees the leg as off, then stops the trap receiver,
     * clears the SNMP queue, removes the three scheduled tasks and the SNMP browser devices,
     * resets per-CMTS statistics and disconnects the collector. The engine object is kept for a
     * later start.
     */
    private void stop() {
        isMBeanStarted = false;
        enableLEGs = false;
        stopSnmpTrapReceiver();
        clearSnmpQueue();
        removeQueryTask();
        removePartialVlinkSubsQueryTask();
        SNMPQueryBrowserContainer.getInstance().removeAllDevices();
        if(ipdrEngine != null){
            resetCmtsIPDRStatistics();
        }
        stopIpdrCollector();
        logcat.info(" IPDR LEG is disabled");
    }

    /**
     * Stored and forwarded to the engine when one exists.
     */
    public void setDynamicDeviceCreationEnabled(boolean isEnabled) {
        isDynamicDeviceCreationEnabled = isEnabled;
        if (ipdrEngine != null) {
            ipdrEngine.setDynamicDeviceCreationEnabled(isDynamicDeviceCreationEnabled);
        }
    }

    public void clearSnmpQueue(){
        if(ipdrEngine != null){
            ipdrEngine.clearSnmpQueue();
        }
    }

    public String getQueueStatistics(){
        if(ipdrEngine != null){
            return ipdrEngine.getQueueStatistics();
        }else {
            return "No Queue Statistics available.";
        }
    }

    public String getQueueStatistics(String deviceName) throws DeviceDoesNotExistException{
        if(ipdrEngine != null){
            return ipdrEngine.getQueueStatistics(deviceName);
        }else {
            return "No Queue Statistics available.";
        }
    }

    /**
     * Returns the engine's reply, or an empty string when there is no engine.
     */
    public String setDebugSnmpBg(ArrayList device, boolean isDebug){
        if(ipdrEngine != null){
            return ipdrEngine.setDebug(device,isDebug);
        }else {
            return "";
        }
    }

    /**
     * Sets the log category of the given package through the LOG4J MBean to "debug" or "info";
     * failures are only logged.
     */
    public void enableSNMPDebugForDevice(String packageid, boolean isToLog){
        logcat.info("enable " + packageid + " Debug:" + isToLog);
        try {
            getMBeanServer().invoke(MBeanNames.LOG4J, "setCategoryPriority",
                                new Object[]{packageid, isToLog?"debug":"info"},
                                new String[]{"java.lang.String", "java.lang.String"});
        }catch (InstanceNotFoundException e) {
               logcat.error("Category Not Set For Package " + packageid + " Level" + (isToLog?"debug":"info") +" InstanceNotFoundException " + e.getMessage());
        } catch (ReflectionException e) {
             logcat.error("Category Not Set For Package " + packageid + " Level" + (isToLog?"debug":"info") +" ReflectionException " + e.getMessage());
        } catch (MBeanException e) {
            logcat.error("Category Not Set For Package " + packageid + " Level" + (isToLog?"debug":"info") +" MBeanException " + e.getMessage());
        }

    }

    /**
     * Concatenates the statistics of every exporter. The device name is the third dot-separated
     * part of the section name: "IPDR.Exporter.CMTS1" gives "CMTS1", which the name always ends
     * with.
     */
    public String getCmtsIPDRStatistics(){
        StringBuilder sb = new StringBuilder();
        Iterator expListItr = expListObj.iterator();
        if(ipdrEngine != null){
            while(expListItr.hasNext()){
                IPDRExporterConfigObject configObj = (IPDRExporterConfigObject)expListItr.next();
                String[] s=configObj.getExporterName().split("\\.");
                if(configObj.getExporterName().endsWith(s[2])){
                    sb.append(ipdrEngine.getCmtsIPDRStatistics(s[2],configObj.getExpIp()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the statistics of the first exporter whose section name ends with deviceName, or a
     * "does not exist" message.
     */
    public String getCmtsIPDRStatistics(String deviceName){
        Iterator expListItr = expListObj.iterator();
        if(ipdrEngine != null){
            while(expListItr.hasNext()){
                IPDRExporterConfigObject configObj = (IPDRExporterConfigObject)expListItr.next();
                if(configObj.getExporterName().endsWith(deviceName)){
                    return ipdrEngine.getCmtsIPDRStatistics(deviceName,configObj.getExpIp());
                }
            }
        }
        return "Device " + deviceName + " does not exist";
    }

    /**
     * Resets statistics for every exporter, deriving device names as getCmtsIPDRStatistics does.
     */
    public void resetCmtsIPDRStatistics(){
        Iterator expListItr = expListObj.iterator();
        if(ipdrEngine != null){
            while(expListItr.hasNext()){
                IPDRExporterConfigObject configObj = (IPDRExporterConfigObject)expListItr.next();
                String[] s = configObj.getExporterName().split("\\.");
                if (configObj.getExporterName().endsWith(s[2])) {
                    ipdrEngine.resetCmtsIPDRStatistics(s[2], configObj.getExpIp());
                }
            }
        }
    }

    /**
     * Resets the first exporter whose section name ends with deviceName and returns "success".
     */
    public String resetCmtsIPDRStatistics(String deviceName){
        Iterator expListItr = expListObj.iterator();
        if(ipdrEngine != null){
            while(expListItr.hasNext()){
                IPDRExporterConfigObject configObj = (IPDRExporterConfigObject)expListItr.next();
                if(configObj.getExporterName().endsWith(deviceName)){
                    ipdrEngine.resetCmtsIPDRStatistics(deviceName,configObj.getExpIp());
                    return "success";
                }
            }
        }
        return "Device " + deviceName + " does not exist";
    }

    public void resetQueueStatistics(){
        if(ipdrEngine != null){
             ipdrEngine.resetQueueStatistics();
        }
    }

    public void resetQueueStatistics(String deviceName) throws DeviceDoesNotExistException{
        if(ipdrEngine != null){
            ipdrEngine.resetQueueStatistics(deviceName);
        }
    }

    /**
     * Queues the given subscribers of a device for login.
     * @param subsData
     * @param deviceIp
     * @param isClu
     */
    public void addToLoginQueue(String[] subsData, String deviceIp, boolean isClu){
        // Subscribers are queued only for explicit requests (isClu) or when
        // retry_login_for_down_interface is on; without an engine they are dropped.
        if(isClu || isRetryLoginForDownInterface){
            if(ipdrEngine != null){
                ipdrEngine.addToLoginQueue(subsData,deviceIp);
            }
       }
    }

    /**
     * These mapping calls use myPkgHandler directly, so validation or apply must have created it
     * first.
     */
    public void addIPDRMappingTableData(String policy, Object[] ipAddr, Object[] optionVal, int[] value){
        myPkgHandler.addMappingData(policy, ipAddr, optionVal, value);
    }

    public void removeIPDRMappingTableData(String policy, Object[] ipAddr, Object[] optionVal, int[] value){
        myPkgHandler.removeMappingData(policy, ipAddr, optionVal, value);
    }

    public void removeMappings(String policyName){
        myPkgHandler.removeMappings(policyName);
    }

    public void parseMap(List<Map<String, String>> list){
    	parseMap(list, ipdrEngine);
    }

    /**
     * Routes each record, copied first, by SAMIS filtering. With filtering on, records carrying
     * ServiceFlowChSet with RecType 1 or 3 are held per CMTS for samisPeriodic ms and reduced to
     * the newest record per service direction and CM MAC; other records go straight to the engine.
     * With filtering off, each CMTS gets one IPDRThread whose queue receives its records. An
     * exception logs and skips only that record.
     */
    public void parseMap(List<Map<String, String>> list, IPDRDataEngine ipdrEngine) {
    	long startTime = System.currentTimeMillis();
        for (Map hashMap : list) {
            try {
                HashMap ipdrMap = new HashMap(hashMap);
                if (samisFiltering){
                    String strRecType = (String) ipdrMap.get(REC_TYPE);
                    // RecType is only read once ServiceFlowChSet is found; a record with
                    // ServiceFlowChSet but no RecType throws and is skipped by the handler at the
                    // end of the loop.
                    if (ipdrMap.containsKey(SVC_FLOW_CHANNEL_SET) &&
                        (strRecType.equalsIgnoreCase("1") || strRecType.equalsIgnoreCase("3"))) {
                        String CmtsIpv4Addr = (String)ipdrMap.get(CMTS_IP);
                        // CMTSMap's lock guards CMTSMap and exporterListMap together, here and in
                        // the worker threads.
                        synchronized (CMTSMap) {
                        if (!CMTSMap.containsKey(CmtsIpv4Addr)) {
                            tempIPDRFieldsMap = new HashMap();
                            exporterListMap.put(CmtsIpv4Addr, tempIPDRFieldsMap);
                            // Window end for this CMTS: with samisPeriodic 30000 and the first
                            // record arriving at time t, records are merged until t + 30000 ms.
                            final long time = System.currentTimeMillis() + samisPeriodic;
                            CMTSMap.put(CmtsIpv4Addr, time);
                            // collects the records of this CMTS until the SAMIS period elapses, then hands them over
                            new Thread(CmtsIpv4Addr) {
                            	@Override
                                public void run() {
                                    logcat.debug("***New Thread " + Thread.currentThread().getName() +
                                                 " is created for the CMTS " +
                                                 CmtsIpv4Addr + " at " +
                                                 System.currentTimeMillis());
                                    // The loop stores the triggering record once, using flag, and
                                    // then keeps checking the clock until the deadline passes;
                                    // records arriving during the window are merged by the
                                    // caller's other branch.
                                    boolean flag = false;
                                    while (System.currentTimeMillis() <= time){
                                        if (flag == false) {
                                          synchronized (CMTSMap) {
                                            String strCMMacAddr = (String)ipdrMap.get(CM_MAC_ADDRESS);
                                            String strSvcDirection = (String)ipdrMap.get(SVC_DIRECTION);
                                            // Bucket key is the service direction, an underscore
                                            // and the CM MAC: direction "1" and MAC "M" give
                                            // "1_M".
                                            HashMap tempipdrMap = (HashMap)exporterListMap.get(CmtsIpv4Addr).get(strSvcDirection + "_" + strCMMacAddr);
                                            if (tempipdrMap != null) {
                                                String strRecCreationTime = (String)ipdrMap.get("RecCreationTime");
                                                String strTempRecCreationTime = (String)tempipdrMap.get("RecCreationTime");
                                                try {
                                                    Date d1 = simpleDateFormat.parse(strRecCreationTime);
                                                    Date d2 = simpleDateFormat.parse(strTempRecCreationTime);
                                                    // The stored record is replaced when the new
                                                    // RecCreationTime is equal or later; when either
                                                    // time fails to parse, the stored record stays.
                                                    if (d1.compareTo(d2) >= 0) {
                                                        exporterListMap.get(CmtsIpv4Addr).put(strSvcDirection + "_" + strCMMacAddr, ipdrMap);
                                                    }
                                                }catch (ParseException ex) {
                                                    logcat.error("Parse Exception - " + ex);
                                                }
                                            }else {
                                              exporterListMap.get(CmtsIpv4Addr).put(strSvcDirection + "_" + strCMMacAddr, ipdrMap);
                                            }
                                          }
                                            flag = true;
                                      }
                                    }
                                    logcat.info("Before passing messages to internal handle for CMTS " + CmtsIpv4Addr);
                                    HashMap tempMap;
                                    synchronized (CMTSMap) {
                                        // Removing both entries under the lock lets the next
                                        // record for this CMTS open a new window with a new
                                        // thread.
                                        tempMap = exporterListMap.remove(CmtsIpv4Addr);
                                        CMTSMap.remove(CmtsIpv4Addr);
                                    }
                                    Collection coll = tempMap.values();
                                    Iterator it = coll.iterator();
                                    // Each surviving record is passed to the engine once, in the
                                    // bucket's iteration order.
                                    while (it.hasNext()) {
                                        HashMap hm = (HashMap)it.next();
                                        ipdrEngine.internalHandle(hm, true,samisFiltering);
                                    }
                                    logcat.debug("After passing messages to internal handle for CMTS " + CmtsIpv4Addr);
                                    logcat.debug("Size of CMTS " + CmtsIpv4Addr +  " is " + tempMap.size());
                                    logcat.debug("CMTS " + CmtsIpv4Addr + "is removed from CMTSMap");
                                }
                            }
                            .start();
                        }else {
                            // A record arriving after the deadline but before the worker has
                            // removed this CMTS is not stored, so it never reaches the engine.
                            long time = CMTSMap.get(CmtsIpv4Addr);
                            if (System.currentTimeMillis() <= time) {
                                String strCMMacAddr = (String)ipdrMap.get(CM_MAC_ADDRESS);
                                String strSvcDirection = (String)ipdrMap.get(SVC_DIRECTION);
                                HashMap tempipdrMap = (HashMap)exporterListMap.get(CmtsIpv4Addr).get(strSvcDirection + "_" + strCMMacAddr);
                                if (tempipdrMap != null) {
                                    //keep the most recent record: compare "RecCreationTime"
                                    String strRecCreationTime = (String)ipdrMap.get("RecCreationTime");
                                    String strTempRecCreationTime = (String)tempipdrMap.get("RecCreationTime");

                                    try {
                                        Date d1 = simpleDateFormat.parse(strRecCreationTime);
                                        Date d2 = simpleDateFormat.parse(strTempRecCreationTime);
                                        // Same newest-wins rule as in the worker thread.
                                        if (d1.compareTo(d2) >= 0) {
                                            exporterListMap.get(CmtsIpv4Addr).put(strSvcDirection + "_" + strCMMacAddr, ipdrMap);
                                        }
                                    }catch (ParseException ex) {
                                        logcat.error("Parse Exception - " + ex);
                                    }
                                }else {
                                  exporterListMap.get(CmtsIpv4Addr).put(strSvcDirection + "_" + strCMMacAddr, ipdrMap);
                                }
                            }
                        }
                        }
                    }else{
                        ipdrEngine.internalHandle(ipdrMap, true,samisFiltering);
                    }
                }else{
                	logcat.debug("SAMIS Filtering is disabled...");
                    boolean useThread = true;
                    if (useThread) {
                        String CmtsIpv4Addr = (String)ipdrMap.get(CMTS_IP);
                        // The first record for a CMTS creates its IPDRThread with the configured
                        // queue size; later records reuse it.
                        if (cmtsMap.containsKey(CmtsIpv4Addr)) {
                            IPDRThread ipdrThread = (IPDRThread)threadMap.get(CmtsIpv4Addr);
                            ipdrThread.insertDataToQueue(ipdrMap);
                        } else {
                            IPDRThread ipdrThread = new IPDRThread(CmtsIpv4Addr, ipdrEngine, queueSize);
                            threadMap.put(CmtsIpv4Addr, ipdrThread);
                            cmtsMap.put(CmtsIpv4Addr, CmtsIpv4Addr);
                            ipdrThread.insertDataToQueue(ipdrMap);
                        }
                    }
                    else{
                        ipdrEngine.internalHandle(ipdrMap, true);
                        long endtime = System.currentTimeMillis();
                        long timetaken=(endtime-startTime);
                        logcat.debug("Time taken for completion................"+timetaken/1000);
                    }
                }
            }
            catch (Exception e) {
            	logcat.warn(e.getMessage(), e);
            }
        }
        long endTime = System.currentTimeMillis();
        long timetaken=(endTime-startTime);
        // Logged in seconds with a fraction: 1500 ms is logged as 1.5.
        logcat.debug("not-using-thread-Time-taken--"+timetaken/1000.0+" secs");
    }

    public void deviceSyncIsDone(DeviceGiaddInfo deviceGiaddInfo, boolean isSyncAll, boolean isOperationCompleted){
        if(ipdrEngine != null){
            ipdrEngine.deviceSyncIsDone(deviceGiaddInfo,isSyncAll, isOperationCompleted);
        }
    }

    public String[] getPolicyNames(){
        return myPkgHandler.getPolicyNames();
    }

    public String getPolicyInfo(String policyName){
        return myPkgHandler.getFormattedInfo(policyName);
    }

    /**
     * Only one mapping interface is kept; a later registration replaces the earlier one.
     */
    public void registerMappingTemplateInterface(MappingPolicyInterface mappingIf){
        mappingsInterface = mappingIf;
    }

    /**
     * Unregisters only when the given interface equals the registered one and reports whether it
     * did.
     */
    public boolean deRegisterMappingTemplateInterface(MappingPolicyInterface mappingIf){
        if(mappingsInterface != null && mappingsInterface.equals(mappingIf)){
            mappingsInterface = null;
            return true;
        }else
            return false;
    }

    public void clearMappings(){
        // Empties both the upstream and downstream vlink mapping tables.
        myPkgHandler.clearMappingTable(UP_VLINK_ID_POLICY_NAME);
        myPkgHandler.clearMappingTable(DOWN_VLINK_ID_POLICY_NAME);
    }

    /**
     * The flag is stored as well, so an engine created later starts in the same mode.
     */
    public void enableRdrHandler() {
        if (ipdrEngine != null) {
            ipdrEngine.processIpdrMessages();
        }
        receiveIPDRMessages = true;
        logcat.info("Enable IPDREngine -> disable message blocking operation");
    }

    public void disableRdrHandler() {
        if (ipdrEngine != null) {
            ipdrEngine.sleepIPDRCollector();
        }
        receiveIPDRMessages = false;
        logcat.info("Disable IPDREngine -> Enable message blocking operation");
    }

    /**
     * Returns false without changes when the arrays differ in length. isVlinkAssociationRequired
     * ends as the choice of the last entry: [true, false] leaves it false.
     */
    public boolean handlePolicyManagement(String[] policy, boolean[] takeControl) {
        if (policy.length != takeControl.length)
            return false;

        myPkgHandler.getPolicyNames();
        for (int i = 0; i < policy.length; i++) {
            if (takeControl[i]) {
                myPkgHandler.takePolicyManagement(policy[i]);
                isVlinkAssociationRequired = true;
            }
            else {
                myPkgHandler.releasePolicyManagement(policy[i]);
                isVlinkAssociationRequired = false;
            }
        }

        if(ipdrEngine != null){
            ipdrEngine.setVlinkAssociationRequired(isVlinkAssociationRequired);
        }

        return true;
    }

    /**
     * Returns null when no mapping interface is registered.
     */
    protected DeviceGiaddInfo missingVlinkAssicoation(String relayAgent){
        if(mappingsInterface != null){
            return mappingsInterface.missingVlinkAssicoation(relayAgent);
        }else{
            return null;
        }
    }

    /**
     * Returns true when no mapping interface is registered.
     */
    protected boolean setMappingsForIPDRIp(String relayAgent){
        if(mappingsInterface != null){
            return mappingsInterface.setMappingsForIPDRIp(relayAgent);
        }else{
            if(logcat.isDebugEnabled()){
                logcat.debug("mappingsInterface == null");
            }
            return true;
        }
    }

    /**
     * Returns true when no mapping interface is registered.
     */
    protected boolean isSCEExistsForVLM(String sceIP){
        if(mappingsInterface != null){
            return mappingsInterface.isSCEExistsForVLM(sceIP);
        }else{
            if(logcat.isDebugEnabled() && mappingsInterface == null){
                logcat.debug("mappingsInterface == null");
            }
            return true;
        }
    }

    public void clearGiaddrList(String[]giaddr){
        if(ipdrEngine != null){
            ipdrEngine.clearGiaddrList(giaddr);
        }
    }

    public void clearKnownGiaddrValues(){
        if(ipdrEngine != null){
            ipdrEngine.clearKnownGiaddrValues();
        }
    }

    /**
     * Called by the scheduled tasks with the queue flag. It moves that queue's expected next run
     * forward: a 60 second interval gives now + 60000 ms.
     */
    public void loginDelayedIPDRMessages(boolean isPrimaryQueue){
        if(ipdrEngine != null){
            ipdrEngine.loginDelayedIPDRMessages(isPrimaryQueue);
        }
        if(isPrimaryQueue){
            nextExpectedSnmpQueryOperation  = new Date().getTime() + time_interval_l* 1000;
        }else{
            nextExpectedSnmpRetryQueryOperation = new Date().getTime() + time_interval_retry_l* 1000;
        }
    }

    /**
     * Initializes the package association handler and the option map.
     * returns true if all is ok
     * otherwise false.
     */
    private boolean applyPackageAssociationAndSubIdOptions(String fileName,
                                                           boolean cfgFileUnderConfigDir){
        // Failures to init the handler or to fetch the SMM interface are logged and make the
        // result false, but the options map below is still rebuilt.
        boolean success = true;

        myPkgAssociationFile = fileName;
        if (myPkgHandler == null) {
            myPkgHandler = LegUtils.createSubscriberLogonCustomizer(myPkgAssociationClass);
        }

        try {
            myPkgHandler.init(myPkgAssociationFile, false, cfgFileUnderConfigDir);
            //Getting The SMM managemnt interface.
            MBeanServer server = getMBeanServer();
            // The SubscriberManagementInterface attribute of the SMM MBean is handed to the
            // package handler.
            Object object = server.getAttribute(MBeanNames.SMM, "SubscriberManagementInterface");
            if (object != null) {
                this.smmMbean = (SubscriberManagementInterface)object;
                myPkgHandler.setSubscriberManagementInterface(this.smmMbean);
            }else {
                logcat.error("Failed to retreive SubscriberManagementInterface");
                success = false;
            }
        }
        catch (ReflectionException e) {
            logcat.error(e, e);
            success = false;
        }
        catch (InstanceNotFoundException e) {
            logcat.error(e, e);
            success = false;
        }
        catch (AttributeNotFoundException e) {
            logcat.error(e, e);
            success = false;
        }
        catch (MBeanException e) {
            logcat.error(e, e);
            success = false;
        }
        catch (IllegalArgumentException ex) {
            logcat.error(ex, ex);
            success = false;
        }

        // Requires the configured association class to be DefaultIPDRPkgAssociation or a subclass;
        // any other class makes this cast throw ClassCastException.
        myPkgFields = ((DefaultIPDRPkgAssociation) myPkgHandler).getFieldArray();

        //Make part of the policy option
        HashMap map = new HashMap();
        if (myPkgFields != null)
            for ( int i = 0 ; i < myPkgFields.length ; i ++) {
                map.put(myPkgFields[i].key, myPkgFields[i]);
            }
        //Subscriber ID field.
        if (mySubIdOption != null) {
            for (int i = 0; i < mySubIdOption.length; i++) {
                map.put(mySubIdOption[i].key, mySubIdOption[i]);
            }
        }

        myOptionsMap = map;
        return success;
    }


    private IPDRPolicyFields[] buildSubscriberIDProperty(CompleteConfiguration cfg) {
        // Uses the IPDRConfig created in the constructor.
        IPDRPolicyFields[] data =
                this.ipdrConfig.getIPDRFieldAttributeArray(cfg,
                SUBSCRIBER_ID_SECTION_LABEL,
                DEFAULT_SUB_ID_ATTRIBUTE_NAME, DEFAULT_SUB_ID_ATTRIBUTE_TYPE);
        return data;
    }

    public final boolean isLogAll(){ return isLogAll; }
    public final boolean isLogFailures(){ return isLogFailures; }
    public final boolean cmMode(){ return cmMode; }
    public final boolean isDefaultDomain() {
        return isDefaultDomain;
    }
    public final String time_interval(){ return time_interval; }
    public final boolean snmp_mode_for_BG() { return snmp_mode_for_BG; }
    public final int getAggregatedQueryQueueSize() { return aggregated_query_queue_size; }


    /**
     * Clears the static receiver after stopping it; if stopReceiving throws, the exception is
     * swallowed and the reference stays.
     */
    private void stopSnmpTrapReceiver(){
        try{
            if(snmpTrapReceiver!=null){
                snmpTrapReceiver.stopReceiving();
                snmpTrapReceiver=null;
            }
        }catch(Exception ex){
            return;
        }
    }

    /**
     * Disconnects every collector connection and clears the static manager; a failure is logged at
     * debug level only and the reference stays.
     */
    private void stopIpdrCollector(){
        if(logcat.isDebugEnabled()){
            logcat.debug("Stopping Ipdr Collector, Collector Manager : " + collectorMgr);
        }
        try{
            if(collectorMgr != null){
                collectorMgr.disconnectAll();
                collectorMgr = null;
            }
        }catch(Exception ex){
            if(logcat.isDebugEnabled()){
                logcat.debug(" Unable to stop the internal collector ", ex);
            }
            return;
        }
    }

    /**
     * Builds the collector from collectorConfigMap, declares templates, adds one connection per
     * exporter with one session per session id and every template on each session, creates the
     * engine if needed and starts the collector with an observer feeding the engine. expListObj,
     * templateGlobalIdMap and templateFieldsMap must come from buildExporterConfig in the last
     * apply.
     */
    private void invokeCollector() throws UnknownHostException {
        logcat.info("Starting the IPDR Collector");

        CollectorAPI collectorapi = new CollectorAPI();
        collectorapi.initConfig(collectorConfigMap);

        // Declares each template id and its fields from templateGlobalIdMap and templateFieldsMap,
        // which init filled during buildExporterConfig.
        buildTemplateConfig (collectorapi);
        //add templates only the configuration are done.
        collectorapi.addTemplateConfig();

        //each exporter
        for (int i = 0; i < expListObj.size(); i++) {
            IPDRExporterConfigObject ipdrConfigObj = expListObj.get(i);
            // The exporter IP must resolve to an IPv4 address for the Inet4Address cast; an
            // UnknownHostException propagates to startIPDRLEG, which logs it.
            ExporterConfig exporter = collectorapi.buildExporterConfig((Inet4Address) Inet4Address.getByName(ipdrConfigObj.getExpIp()));
            //add connection to exporter
            ConnectionConfig conConfig = collectorapi.
                addConnectionToExporter(exporter, ipdrConfigObj.getExporterPort(),
                                        ipdrConfigObj.getTimeOut(),
                                        ipdrConfigObj.getKeepAlive(),
                                        ipdrConfigObj.getConnectCount(),
                                        ipdrConfigObj.getRetryCount(),
                                        ipdrConfigObj.getRetryInterval(),
                                        ipdrConfigObj.getExporterConnectionType(),
                                        ipdrConfigObj.getExporterName());
            //add exportersession
            collectorapi.addExporterConfig();
            //add all configured templates to each session
            int[] sessionId = ipdrConfigObj.getSessionId();
            for(int sessLen=0; sessLen<sessionId.length;sessLen++) {
              // Session ids are the protocol's unsigned byte, so 0..255 are narrowed to a byte as
              // they go on the wire (200 is sent as 200).
              SessionConfig expSession=collectorapi.addSessionToConnection(conConfig,(byte)sessionId[sessLen],
                                       ipdrConfigObj.getExporterName(),ipdrConfigObj.getExporterName());
                // Every configured template id is added to every session of every exporter.
                Object[] al = templateGlobalIdMap.values().toArray();
                for (int j = 0; j < al.length; j++) {
                    try {
                        // Template ids are stored as strings, so each is parsed back; failures are
                        // printed and that template is skipped.
                        collectorapi.addTemplateToSession(expSession, Integer.parseInt((String) al[j]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Covers the case where start() has not created the engine; only two settings are pushed
        // here, start() pushes the rest.
        if (ipdrEngine == null) {
            ipdrEngine = new IPDRDataEngine(myPkgHandler, getMBeanServer(), this, receiveIPDRMessages,
            		isVlinkAssociationRequired, queueSize);
            ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
            ipdrEngine.setSnmp_timeout(time_interval_l);
        }
        IPDRMessageNotifier messNotif = new IPDRMessageNotifier();
        // The observer is attached to the notifier before run() is called, and the manager is
        // stored only after run() returns.
        CollectorManager startCollector = collectorapi.startCollector(messNotif);

        IPDRDataObserver ipdrDataObs = new IPDRDataObserver(messNotif, this.ipdrEngine, samisFiltering, samisPeriodic, queueSize);
        messNotif.addObserver(ipdrDataObs);

        startCollector.run();
        collectorMgr = startCollector;
        logcat.info("Started the IPDR Collector");
    }

    @Override
    public void postAllRegister() {
        super.postAllRegister();
        try {
            getMBeanServer().invoke(new ObjectName("SMM:name=VLinkMngr"), "registerToVLM",
                                    new Object[]{this},
                                    new String[]{"com.lanravo.vlink.VLMLEGInterface"});
        }
        catch (Exception e) {
            logcat.error("Failed to register with Vlink Manager Mbean"
                         , e);
        }
    }

    /**
     * Fetches the device's cable MACs and IP from VLinkMngr. With an output file, each subscriber
     * is written as a line "name,giaddr" where giaddr is the device IP converted by
     * parseDottedIpToLong; without one, each subscriber is imported through SMM
     * importSubsWithGiaddr with an additive mapping and the giaddr custom property. Returns the
     * names, or null when VLinkMngr returns none.
     */
    public String[] importSubsOnDevice(String deviceName, String outputFile) throws InstanceNotFoundException, MalformedObjectNameException, MBeanException, ReflectionException, NullPointerException, DeviceDoesNotExistException{

        String[] subsInfo = (String[])
                    getMBeanServer().invoke(new ObjectName("SMM:name=VLinkMngr"), "getCableMacs", new Object[]{deviceName},
                            new String[]{STRING_CLASS_NAME});
        String deviceIP = (String)
                    getMBeanServer().invoke(new ObjectName("SMM:name=VLinkMngr"), "getDeviceIP", new Object[]{deviceName},
                            new String[]{STRING_CLASS_NAME});
        // sceList holds SCE names after buildExporterConfig and, once domainNamesMapping has run,
        // domain names.
        String domain = (String)sceList.get(deviceIP);
        if(subsInfo == null){
            return null;
        }
        if(outputFile != null){
            File localResultFile = null;
            BufferedWriter bw = null;
            try {
                localResultFile = new File(outputFile);
                // An existing file is deleted first; a failed delete is only reported, and
                // FileWriter then overwrites the file anyway.
                if (localResultFile.exists() && !localResultFile.delete()) {
                    String msg = "Unable to clear results file: " + localResultFile;
                    System.out.println(msg);
                    logcat.info(msg);
                }

                bw = new BufferedWriter(new FileWriter(localResultFile));
                long giaddr = IPUtilities.parseDottedIpToLong(deviceIP);
                for (String subName : subsInfo) {
                    bw.append(subName);
                    bw.append(",");
                    bw.append(String.valueOf(giaddr));
                    bw.append("\n");
                }
                logcat.info("Number of subscriber exported to file is "+ subsInfo.length);
            } catch (IOException e) {
                logcat.error("Exception occured in writing the file "+localResultFile+" : "+e);
            }
            finally{
                try{
                    if(bw != null){
                        bw.flush();
                        bw.close();
                    }
                }catch(IOException e){
                    logcat.error("Exception occured in closing the file "+localResultFile+" : "+ e);
                }
            }
        }else {
            SubscriberLoginData subData = new SubscriberLoginData();
            for (String subName : subsInfo) {
                subData = new SubscriberLoginData();
                subData.subscriberName = subName;
                subData.isMappingAdditive = true;
                subData.customPropertyKeys = new String[]{"giaddr"};
                subData.customPropertyValues = new long[]{IPUtilities.parseDottedIpToLong(deviceIP)};
                subData.domain = domain;
                getMBeanServer().invoke(MBeanNames.SMM, "importSubsWithGiaddr", new Object[]{subData, new Boolean(false)}, new String[]{"com.lorsaza.management.smm.SubscriberLoginData", "java.lang.boolean"});
            }
        }
        return subsInfo;
    }

    /**
     * Signature strings for MBean invoke calls; the String[] class name is "[Ljava.lang.String;".
     */
    public static final String STRING_ARRAY_CLASS_NAME = new String[0].getClass().getName();
    public static final String STRING_CLASS_NAME = String.class.getName();

    /**
     * Exporter settings built by buildExporterConfig on each apply, in section order.
     */
    ArrayList<IPDRExporterConfigObject> expListObj = new ArrayList<IPDRExporterConfigObject>();
    /**
     * Exporter IP to device name, the section name after "IPDR.Exporter."; buildExporterConfig
     * copies it into exporterList_old before clearing it.
     */
    HashMap<String,String> exporterList = new HashMap<String,String>();
    HashMap<String,String> exporterList_old = new HashMap<String,String>();
    /**
     * Exporter IP to SCE name, later replaced by the first domain name in domainNamesMapping.
     */
    HashMap sceList = new HashMap();
    /**
     * Template type to its global id as text, filled by init.
     */
    private HashMap<String, String> templateGlobalIdMap = new HashMap<String, String>();

    /**
     * IPDR Collector configuration map.
     */
    Map<String, String> collectorConfigMap = new HashMap<String, String>();

    /**
     * Asks VLinkMngr to start queries on the named devices; failures are only logged.
     */
    public void startQueryOnDevice(String[] deviceName){
        try {
            getMBeanServer().invoke(new ObjectName("SMM:name=VLinkMngr"), "startQueryOnDevice", new Object[]{deviceName},
                    new String[]{STRING_ARRAY_CLASS_NAME});
        }
        catch (Exception e) {
            logcat.error("Failed to register with Vlink Manager Mbean"
                         , e);
        }
    }

    @Override
    public void postAllApply( CompleteConfiguration cfg ){
        // Stays -1 when the agent delegate cannot report its state.
        int operationalState = -1;
        try {
            operationalState = ((Integer)getMBeanServer().invoke(
                MBeanNames.AGENT_DELEGATE, "getOperationalState",
                null, null)).intValue();
            } catch (Exception ex) {
            if( logcat.isDebugEnabled())
                logcat.debug("Couldn't get operationalState", ex);
            }

        if( logcat.isDebugEnabled()) {
            logcat.debug( " IPDR LEG post All Apply invoked start: " +
                startCfg + " isMBeanStarted: " + isMBeanStarted +
                " operationalState " + operationalState +
                "AgentDelegate.isStandAloneServer " +
                AgentDelegate.isStandAloneServer );
            }

        // The leg starts only on a standalone server or when the operational state is 1.
        if (AgentDelegate.isStandAloneServer || operationalState == 1) {
            domainNamesMapping();
            startIPDRLEG();
        }
     }

    /**
     * For each exporter IP, asks the domain manager which domains contain the stored element name
     * and replaces that name with the first domain found. Exporters with no domain keep their SCE
     * name; buildExporterConfig puts SCE names back on each apply.
     */
    private void domainNamesMapping(){
        try{
            if(this.exporterList != null && this.exporterList.size()>0){
                Iterator it=this.sceList.keySet().iterator();
                while(it.hasNext()){
                    String expIp= (String)it.next();
                    String elementName=(String)this.sceList.get(expIp);
                    String[] domainNames=(String[])mbeanServer.invoke(MBeanNames.DOMAIN_MANAGER, "getDomainsThatContainElement", new Object[]{elementName}, new String[]{"java.lang.String"});
                    if (domainNames != null && domainNames.length > 0) {
                        this.sceList.put(expIp, domainNames[0]);
                    }
                }
            }
            logcat.info("IPDR Collection mode: " + collectorMode);
        }catch(Exception e){
            logcat.error("Error applying IPDR LEG config: post all apply: ", e);
       }
    }

    @Override
	public void startMBean() {
        super.startMBean();
    }


    /**
     * Starts the leg once per stop/start cycle: only when start is configured and isMBeanStarted
     * is false are the engine, collector and trap receiver set up. The engine settings, engine
     * init and background tasks below are refreshed on every call.
     */
    private void startIPDRLEG() {

        if (startCfg && (!isMBeanStarted)) {
            logcat.info(" IPDR LEG is enabled");
            enableLEGs = true;
            try {
                start();
                stopSnmpTrapReceiver();//Make sure if the traps receiver is nullified before re-starting it again.
                stopIpdrCollector();//Make sure if the ipdr collector is disconnected,
                                    //nullified before re-starting it again.
                if(collectorMode.equals(IPDR_MODE)){
                    invokeCollector();
                }else if(collectorMode.equals(IPDR_SNMP_MODE)){
                    invokeCollector();
                }
                // The trap receiver gets its own notifier and observer, both feeding the same
                // engine.
                if(enableSNMPTraps){
                    IPDRMessageNotifier messNotif = new IPDRMessageNotifier();
                    logcat.info("Enabling SNMp Traps on :"+exporterIpList + "on the port"+snmpTrapPort);
                    snmpTrapReceiver=new SNMPTrapReceiver(messNotif, exporterIpList, snmpTrapPort);
                    snmpTrapReceiver.startReceiving();
                    IPDRDataObserver ipdrDataObs = new IPDRDataObserver(messNotif, this.ipdrEngine, samisFiltering, samisPeriodic, queueSize);
                    messNotif.addObserver(ipdrDataObs);
                }
            }catch(UnknownHostException e){
                logcat.error(e.getMessage(), e);
            }
            isMBeanStarted = true;
        }

        if(ipdrEngine != null){
            ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
            ipdrEngine.setSnmp_timeout(time_interval_l);
            ipdrEngine.setSNMPTrapEnabled(enableSNMPTraps);
            // The engine is initialised only when start is set and at least one exporter exists.
            if(startCfg && (exporterList != null) && (exporterList.size() > 0)){
                ipdrEngine.init((ProxyHandler) getMBeanServer(), exporterList, samisFiltering);
            }
        }

        // Background query tasks run in ipdr_snmp mode or with traps enabled; otherwise the SNMP
        // queue, tasks and browser devices are cleared.
        if(startCfg && (IPDR_SNMP_MODE.equals(collectorMode) ||
                        enableSNMPTraps)){
            addBgQuerytasks();
            if (time_interval_to_query_partial_vlink_subs == 0) {
                removePartialVlinkSubsQueryTask();
            } else {
                addPartialVlinkSubsQueryTask(time_interval_to_query_partial_vlink_subs);
            }

        }else{
            clearSnmpQueue();
            removeQueryTask();
            removePartialVlinkSubsQueryTask();
            SNMPQueryBrowserContainer.getInstance().removeAllDevices();
        }


        isConfigurationApplied=true;
    }

    /**
     * The primary task uses the aggregated query interval and the retry task the retry interval,
     * both in seconds.
     */
    private void addBgQuerytasks() {
        addQueryTask(time_interval_l, true);         //true when primary queue
        addQueryTask(time_interval_retry_l, false);  //false-when retry queue
    }

    public static String getCollectorMode(){
        return collectorMode;
    }

    ///------------------Query BG task ---------------


    private SchedulerApi schedulerApi=null;
    private String SCHEDULER_MONITOR_TASK_NAME = "ipdr.SNMPQueryMonitorTask";
    private String SCHEDULER_MONITOR_RETRY_TASK_NAME = "ipdr.SNMPRetryQueryMonitorTask";
    private String SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME = "ipdr.SNMPSubsVlinkAssociationQueryMonitorTask";

    private long nextExpectedSnmpQueryOperation = 0;
    private long nextExpectedSnmpRetryQueryOperation = 0;

    /**
     * Schedules loginDelayedIPDRMessages on this MBean with the queue flag as its argument, using
     * the primary or retry task name. Scheduling failures are only logged.
     */
    public void addQueryTask(long monitorTime, boolean isPrimaryQueue){
        if(schedulerApi == null)
        createScheduler();

        String name=null;
        if(isPrimaryQueue){
            name=SCHEDULER_MONITOR_TASK_NAME;
        }else{
            name=SCHEDULER_MONITOR_RETRY_TASK_NAME;
        }

        try{
            Date date = new Date();
            schedulerApi.addTask(name,
                             "LEG:name=" + MBEAN_NAME,
                             "loginDelayedIPDRMessages",
                             new Object[] {isPrimaryQueue},
                             new String[] {boolean.class.getName()},
                             0, date, monitorTime, 1, true, false);
            // Both expected times are set here whichever queue is added; loginDelayedIPDRMessages
            // later moves only its own queue's time.
            nextExpectedSnmpQueryOperation = date.getTime() + monitorTime;
            nextExpectedSnmpRetryQueryOperation = date.getTime() + monitorTime;

            if(logcat.isDebugEnabled()) logcat.debug("Adding a new SNMP BG query task at: " + date + ", expecting to have primary queue callback at " + (new Date(nextExpectedSnmpQueryOperation).toString()) + ", Retry queue callback at " + (new Date(nextExpectedSnmpRetryQueryOperation).toString()));
        }catch(Exception e){
            logcat.error("Failed adding statistics task dumpToFile", e);
        }
    }

    /**
     * Removes both query tasks and then stops the engine's delayed login handlers; a
     * WrapperException on the first removal skips the second.
     */
    public void removeQueryTask(){
        if(schedulerApi == null)
            createScheduler();
        try{
            schedulerApi.removeTask(SCHEDULER_MONITOR_TASK_NAME);
            if(logcat.isDebugEnabled()) {
                logcat.debug("Removing " + SCHEDULER_MONITOR_TASK_NAME + " task at: " + new Date());
            }

            schedulerApi.removeTask(SCHEDULER_MONITOR_RETRY_TASK_NAME);
            if(logcat.isDebugEnabled()) {
                logcat.debug("Removing " + SCHEDULER_MONITOR_RETRY_TASK_NAME + " task at: " + new Date());
            }
        }catch(WrapperException e){
            logcat.error("Error while removing scheduled BG query tasks " + e);
        }
        if(ipdrEngine != null){
            ipdrEngine.stopDelayedLoginHandlers();
        }

    }

    /**
     * Schedules partialVlinkSubsQueryTask on this MBean with no arguments; failures are only
     * logged.
     */
    public void addPartialVlinkSubsQueryTask(long monitorTime) {
        if(schedulerApi == null)
            createScheduler();
        String name = SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME;
        try {
            Date date = new Date();
            schedulerApi.addTask(name, "LEG:name=" + MBEAN_NAME, "partialVlinkSubsQueryTask", new Object[] {}, new String[] {}, 0, date, monitorTime, 2, true, false);
            if(logcat.isDebugEnabled()) logcat.debug("Adding a new scheduler for vlink convergence query task at: " + date);
        } catch(Exception e) {
            logcat.error("Failed adding scheduler for vlink convergence query task", e);
        }
    }

    /**
     * For every device of every SCE and each of its giaddr aliases, collects subscribers related
     * to that giaddr through the up and down vlink policies and queues them for login as an
     * explicit request.
     */
    public void partialVlinkSubsQueryTask() {
        SceObject[] sceList = SceContainer.getInstance().getAllSces();
        String[] subsList = null;
        //All Repository
        DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
        String[] directionAsStr = {UP_VLINK_ID_POLICY_NAME, DOWN_VLINK_ID_POLICY_NAME};

        for (int i = 0; i < sceList.length; i ++) {
            DeviceData[] deviceList = sceList[i].getAllDevices();
            for (int j = 0; j < deviceList.length; j ++) {
                String[] aliases = deviceList[j].GetDeviceAliases();
                long aliasValue = 0;
                try {
                    for(int ipIndex=0;ipIndex<aliases.length; ipIndex++){
                        try {
                            // An alias that does not parse is logged and skipped; the device's
                            // other aliases are still processed.
                            aliasValue = IPUtilities.parseDottedIpToLong(aliases[ipIndex]);
                        }
                        catch(Exception e) {
                            logcat.error("Error - Failed to get all subscribers. related to giaddr " + aliases[ipIndex], e);
                            continue;
                        }
                        logcat.debug("Get Subscriber without vlink for the device " + deviceList[j].getName());
                        // Which subscribers are returned depends on isPeriodicSnmpBgSubscribers,
                        // that is on subscribers_for_snmp_bg being "all".
                        subsList = sceRepository.getSubsRelatedToDevice(aliasValue, directionAsStr, isPeriodicSnmpBgSubscribers());
                        // isClu is true, so the subscribers are queued regardless of
                        // retry_login_for_down_interface.
                        addToLoginQueue(subsList,aliases[ipIndex] ,true);
                        if(subsList != null)logcat.debug(subsList);
                    }
                }
                catch (Exception e) {
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("Error - Failed to get all subscribers. related to device ");
                    strBuf.append(deviceList[j].getName());
                    strBuf.append(", giaddr=");
                    // aliasValue holds the last alias parsed, or 0 if none was.
                    strBuf.append(IPUtilities.ipLongToString(aliasValue));
                    logcat.error(strBuf.toString() + ", ERROR:" + e, e);
                }
            }
        }
    }

    /**
     * Removes the partial vlink subscriber task; a WrapperException is logged.
     */
    public void removePartialVlinkSubsQueryTask() {
        if(schedulerApi == null)
            createScheduler();
        try {
            schedulerApi.removeTask(SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME);
            if(logcat.isDebugEnabled()) {
                logcat.debug("Removing " + SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME + " task at: " + new Date());
            }
        } catch(WrapperException e) {
            logcat.error("Error while removing scheduled Convergence of subscriber's vlink associations query tasks " + e);
        }
    }

    @Override
    public void stopMBean() {
        super.stopMBean();
        // The base class stops first, then the leg's own teardown runs.
        stop();
    }

    @Override
    protected String getMBeanName(){ return MBEAN_NAME; }

    public ObjectName getMbeanObjectName() {
        return MBeanNames.IPDR_LEG;
    }

    @Override
    protected String getMBeanDescription(){ return MBEAN_DESCRIPTION; }

    /**
     * An operation whose name is unknown is reported as supported. For a known name, a null
     * signature matches only a parameterless operation, and otherwise the counts must match and
     * each type must pass the check below.
     */
    public boolean isOperationSupported(String operationName, Object[] params, String[] signature){
        for (MBeanOperationInfo mOper : mBeanOperations) {
            if (mOper.getName().equals(operationName)) {
                MBeanParameterInfo[] pInfo = mOper.getSignature();
                if (signature == null && pInfo.length <= 0) return true;
                else if ((signature != null) && (signature.length == pInfo.length)) {
                    for (int i = 0; i < signature.length; i++) {
                        // Fails unless each type string equals the declared type, since equality
                        // already implies containment.
                        if ((!signature[i].equals(pInfo[i].getType())) ||
                            (!signature[i].contains(pInfo[i].getType())))
                            return false;
                    }
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * templateFieldsMap must hold an entry for every key of templateGlobalIdMap; init fills both
     * for the same templates.
     */
    private void buildTemplateConfig(CollectorAPI collectorapi) {
        Set keySet = templateGlobalIdMap.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            int globalRefId = Integer.parseInt(templateGlobalIdMap.get(key));
            collectorapi.buildTemplateConfig(globalRefId, globalRefId);
            ArrayList<IPDRFieldAttribute> tempFields = templateFieldsMap.get(key);
            for (int i = 0; i < tempFields.size(); i++) {
                IPDRFieldAttribute ipdrfield = tempFields.get(i);
                collectorapi.addFieldConfig(globalRefId, ipdrfield.getKeyId(), ipdrfield.getKeyType(),
                                            ipdrfield.getKeyName(), ipdrfield.isKeyUsed());
            }
        }
    }

    @Override
    protected void buildDynamicMBeanInfo() {
        // Only four attributes are declared here; getAttribute answers many more names.
        mBeanAttributes = new MBeanAttributeInfo[] {
            new MBeanAttributeInfo(ATT_VERSION,
                                   "java.lang.String",
                                   "Version information",
                                   true, /* isReadable*/
                                   false, /* isWritable */
                                   false), /* is Is*/
            new MBeanAttributeInfo("isStarted",
                                   "java.lang.Boolean",
                                   "Indicates whether IPDR LEG is started",
                                   true, /* isReadable*/
                                   false, /* isWritable */
                                   false), /* is Is*/
            new MBeanAttributeInfo(VLINK_UP_MAPPING_TABLE,
                                   "String",
                                   "the upstream vlink mapping table",
                                   true, /* isReadable*/
                                   false, /* isWritable */
                                   false), /* is Is*/
            new MBeanAttributeInfo(VLINK_DOWN_MAPPING_TABLE,
                                   "String",
                                   "the downstream vlink mapping table",
                                   true, /* isReadable*/
                                   false, /* isWritable */
                                   false)/* is Is*/
        };
        super.buildDynamicMBeanInfo();
    }

    /**
     * Only subscribers_for_snmp_bg is writable; any other name returns false and changes nothing.
     */
    public boolean setAttribute(String attributeName , Object value)
        throws AttributeNotFoundException, MBeanException, ReflectionException {

    	if("subscribers_for_snmp_bg".equals(attributeName)){
			this.periodicSnmpBgSubscribers = (String)value;
			return true;
    	}

    	return false;
    }

    @Override
    public Object getAttribute(String attributeName)
        throws AttributeNotFoundException, MBeanException, ReflectionException {
        // Names not matched below fall through to the base class.
        preGetAttribute(attributeName);
        if (attributeName.equals(ATT_VERSION)) {
            return getVersionString();
        } else if (attributeName.equals("isStarted")) {
            return new Boolean(isMBeanStarted);
        } else if (attributeName.equals("cmMode")) {
            return new Boolean(cmMode);
        } else if (attributeName.equals(TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL)) {
            return new String(time_interval);
        } else if (attributeName.equals(TIME_INTERVAL_FOR_RETRY_QUERY_LABEL)) {
            return new String(time_interval_retry);
        } else if ("nextExpectedSnmpQueryOperation".equals(attributeName)) {
            return new Long(nextExpectedSnmpQueryOperation);
        } else if ("nextExpectedSnmpRetryQueryOperation".equals(attributeName)) {
            return new Long(nextExpectedSnmpRetryQueryOperation);
        } else if (attributeName.equals(SNMP_MODE_FOR_BG_LABEL)) {
            return Boolean.valueOf(snmp_mode_for_BG);
        } else if (attributeName.equals(LOG_BY_LEVEL_LABEL)) {
            return Boolean.valueOf(log_by_level);
        } else if (attributeName.equals(AGGREGATED_QUERY_QUEUE_SIZE_LABEL)) {
            return new Integer(aggregated_query_queue_size);
        } else if (attributeName.equals(COLLECTOR_MODE_LABEL)) {
            return new String(collectorMode);
        } else if (attributeName.equals("templateType")) {
            return new Vector(templateTypes);
        } else if (attributeName.equals("SubscriberID")) {
            return getSubIdOptionAsString();
        } else if (attributeName.equals("PackageID")) {
            // formatted info of the policy
            return myPkgHandler.getFormattedInfo(PACKAGE_ID_POLICY_NAME);
        } else if (attributeName.equals("upVlinkID")) {
            // formatted info of the policy
            return myPkgHandler.getFormattedInfo(UP_VLINK_ID_POLICY_NAME);
        } else if (attributeName.equals("downVlinkID")) {
            // formatted info of the policy
            return myPkgHandler.getFormattedInfo(DOWN_VLINK_ID_POLICY_NAME);
        } else if (attributeName.equals("exporters")) {
            return printExporters();
        } else if ("snmpBGqueuesize".equals(attributeName)){
            // These engine-backed attributes need the engine; before the leg has first started
            // ipdrEngine is null.
            return ipdrEngine.getBGQueueSize();
        } else if("enable_traps".equals(attributeName)){
            return ipdrEngine.isSNMPTrapEnabled();
        } else if("snmpTrapPort".equals(attributeName)){
            return new Integer(snmpTrapPort);
        } else if("enable_bulk_query".equals(attributeName)){
            return new Boolean(enable_bulk_query);
        } else if("bulk_query_size".equals(attributeName)){
            return new Integer(bulk_query_size);
        } else if("bulk_query_time_interval".equals(attributeName)){
            return new Long(bulk_query_time_interval);
        } else if("time_interval_to_query_partial_vlink_subs".equals(attributeName)){
            return new Integer(time_interval_to_query_partial_vlink_subs);
        } else if("retry_query_data_wait_time".equals(attributeName)){
            return ipdrEngine.getRetryQueryDataWaitTime();
        } else if("enable_bg_query_on_cpe".equals(attributeName)) {
            return ipdrEngine.isCPEBGQueryEnabled();
        } else if(LOG_SUBS_DETAILS_LABEL.equals(attributeName)) {
            return Boolean.valueOf(isLogSubsDetails);
        } else if(LOG_MAPPING_TABLE_LABEL.equals(attributeName)) {
            return Boolean.valueOf(logMappingTable);
        } else if(LOG_LOGIN_PARTIAL_SUBS_LABEL.equals(attributeName)) {
            return Boolean.valueOf(logLoginPartialSubs);
        }else if(SUBSCRIBER_AGING_TIMEOUT_LABEL.equals(attributeName)) {
            return Integer.valueOf(getSubscriberAgingTimeout());
        } else if(ENABLE_SUBSCRIBER_ZONE.equals(attributeName)) {
            return Boolean.valueOf(isEnableSubscriberZone);
        }
        else if (ATTRIBUTE_CpeIpv4AddrList_SEPARATOR.equals(attributeName)) {
            return formatCpeIpv4AddrListSEPARATOR();
        } else if (ATTRIBUTE_CpeIpv4AddrList_LOGININDEX.equals(attributeName)) {
            return formatCpeIpv4AddrListLoginIndex();
        }
        return super.getAttribute(attributeName);
    }

    /**
     * Created lazily by the task methods.
     */
    private void createScheduler()
    {
      schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
    }

    @Override
    public Object invoke( String operationName , Object[] _params , String[] _signature )
        throws MBeanException, ReflectionException {
        return super.invoke(operationName, _params, _signature);
    }

    /**
     * Accepts sections whose names start with "IPDR.Field." and all their properties.
     */
    class FieldsSectionsFilter implements CompleteConfFile.Filter {
        public boolean acceptSection(CompleteConfFile.Section s) {
            if (s.getName().length() < FIELD_SECTION_PREFIX.length())
                return false;
            if (!s.getName().startsWith(FIELD_SECTION_PREFIX))
                return false;
            return true;
        }

        public boolean acceptProperty(CompleteConfFile.Section s,
                                      CompleteConfFile.Property p) {
            return true;
        }
    }

    public HashMap<String, ArrayList<IPDRFieldAttribute>> getTemplateFieldsMap(){
        return templateFieldsMap;
    }

    public MBeanOperationInfo[] getSupportedOperations() {
        return this.mBeanOperations;
    }


    /**
     * The array is sized by the token count, so "1,,2" gives [1, 2]; tokens are not trimmed, so
     * "1, 2" throws NumberFormatException.
     */
    private int[] convertStringToArray(String opt)throws NumberFormatException {

        StringTokenizer token=new StringTokenizer(opt,",");
        int[] optionArray =  new int[token.countTokens()];
        int i=0;
        opt=opt.trim();
        while(token.hasMoreTokens()){
           optionArray[i]=Integer.parseInt(token.nextToken());
           i++;
        }
        return optionArray;
    }

  protected HashMap getExporterList() {
      return exporterList;
      }
  protected HashMap getSCEList() {
      return sceList;
      }
  /**
   * Rebuilds the exporter tables from the IPDR.Exporter.* sections and the matching vlink.cfg
   * devices and reloads the template dictionary. Returns false at the first bad exporter, leaving
   * earlier exporters in place and later ones missing.
   */
  private boolean buildExporterConfig(CompleteConfFile cfg) {
    expListObj.clear();
    // The previous list is kept so removeUnusedIPDRdelayedLoginHandlers can find exporters that
    // were dropped.
    exporterList_old.putAll(exporterList);
    exporterList.clear();
    ignoreSubsIpDevices.clear();
    ignoreSubsIpDevices_Logout.clear();
    ipv6Prefixes.clear();

    Vector templateTypes = cfg.getPropertyList(IPDR_LEG_SECTION, TEMPLATE_TYPE_LABLE);

    // Template ids and fields are rebuilt from the dictionary file for the configured template
    // types.
    init((CompleteConfFile)LegUtils.loadConfigFile( IPDRLegMBean.TEMPL_CONF_FILE, true),
         templateTypes);

    CompleteConfFile.Section[] sections = cfg
        .getSections(SMCompleteConf.getSectionsFilter(EXPORTER_SECTION_PREFIX));
    // With no exporter sections nothing more is built.
    if (sections.length == 0) {
        logcat.error("No exporters are defined in the configuration file");
        return false;
    }

    CompleteConfiguration vlinkCfg = LegUtils.loadConfigFile("vlink.cfg", true);

    for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
        String section = sections[sectionIndex].getName();

        logcat.debug("reading section " + section);

        //read the ip address from the vlink cfg.
        CompleteConfFile.Section devSection
            = vlinkCfg.getSection1(DEVICE_SECTION_PREFIX
                                                      + section.substring(EXPORTER_SECTION_PREFIX.
            length()));
        if (devSection == null) {
            logcat.error("Error missing " + DEVICE_SECTION_PREFIX
                                  + section.substring(EXPORTER_SECTION_PREFIX.length())
                                  + "section in vlink config");
            return false;
        }

        String expIp = devSection.getProperty(DEVICE_IP_LABLE).getValue();
        logcat.debug("IP For the device: " + DEVICE_SECTION_PREFIX + section.substring(
            EXPORTER_SECTION_PREFIX.length()) + " is " + expIp);
        // Exporter IP to device name: section "IPDR.Exporter.CMTS1" stores "CMTS1".
        exporterList.
            put(expIp,
                section.substring(EXPORTER_SECTION_PREFIX.length()));

        String sceName = devSection.getProperty(DEVICE_SCE_NAME_LABLE).getValue();

        sceList.put(expIp, sceName);

        //start
        boolean start = cfg.getBooleanParam(section, EXPORTER_START_LABLE, true);

        //exporter connection type
        String exporterConnectionType = cfg.getStringParam(section, EXPORTER_CONNECTION_TYPE, "ERROR");
        if (exporterConnectionType.equals("ERROR")) {
            logcat.error("Error missing " + EXPORTER_CONNECTION_TYPE + " value for " + section);
            return false;
        }

        //time out
        int timeOut = cfg.getIntParam(section, TIME_OUT_LABLE, TIME_OUT_DEFAULT_VALUE);

        //Keep Alive
        int keepAlive = cfg.getIntParam(section, KEEP_ALIVE_LABLE,
                                        KEEP_ALIVE_DEFAULT_VALUE);

        //Port
        int exporterPort = cfg.getIntParam(section, EXPORTER_PORT_LABLE,
                                           EXPORTER_PORT_DEFAULT_VALUE);

        //Count
        int connectCount = cfg.getIntParam( section, CONNECTION_COUNT_LABEL,
                                            CONNECTION_COUNT_DEFAULT_VALUE );

        //Retry Count
        int retryCount = cfg.getIntParam( section, RETRY_COUNT_LABEL,
                                          RETRY_COUNT_DEFAULT_VALUE );

        //Retry interval
        int retryTimeInterval = cfg.getIntParam( section, RETRY_INTERVAL_LABEL,
                                                 RETRY_INTERVAL_DEFAULT_VALUE );

        //validate the session ids
        String sessionIds = cfg.getStringParam(section, SESSION_ID_LABLE,
                                               STRING_ERROR);
        int[] sessionIdArray = null;
        if (sessionIds.equalsIgnoreCase(STRING_ERROR) ||
            sessionIds.length() == 0) {
            //session values cannot be empty
            logcat.error("Error missing " + SESSION_ID_LABLE + " value for " + section);
            return false;
        }
        try {
            sessionIdArray = convertStringToArray(sessionIds);
        }
        catch (NumberFormatException nfe) {
            logcat.error(
                "Invalid values for the session ids, only comma separated integer values are allowed");
            logcat.error("FAILURE");
            return false;
        }

        //process the subscriber IP Field.
        String subscriber_ip_key = cfg.getStringParam(section,
            SUBSCRIBER_IP_FIELD,
            STRING_ERROR);
        ValidationResult res = new ValidationResult();
        if (!subscriber_ip_key.equals(STRING_ERROR)) {
            IPDRPolicyFields data
                    = IPDRConfig.getIPDRPolicyField((CompleteConfiguration)cfg, subscriber_ip_key);
            // The subscriber IP field's key is remembered per exporter IP.
            subIp_CMTS.put(expIp, data.key);
            IPDRConfig.
                    validateAttribute((CompleteConfiguration)cfg, res, ATTRIBUTE_LABEL,
                                      ATTRIBUTE_TYPE_LABEL,
                                      subscriber_ip_key,
                                      SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES,
                                      DEFAULT_SUB_ID_ATTRIBUTE_TYPE,
                                      section);
        }
        if (res.getErrors() != null && res.getErrors().length > 0) {
            logcat.error(
                "Error while reading SUBSCRIBER IP Field for the CMTS : " +
                section);
            logcat.error("FAILURE");
            return false;
        }
        exporterIpList.add(expIp);

        /* get list of strings into array */
        String loggLevel = cfg.getStringParam(section,EXPORTER_LOGGING_LEVEL_LABLE,STRING_ERROR);
        ArrayList<Integer> level = new ArrayList<Integer>();
        StringBuffer error = new StringBuffer();
        level = convertLoggingDataToList(level, loggLevel, error);
        if (error.length() > 0) {
            logcat.error(
                "Invalid Logger Vales for " + section.substring(EXPORTER_SECTION_PREFIX.length())
                + ", only comma separated Logger values are allowed.");
            logcat.error(error);
            logcat.error("FAILURE");
            return false;
        }
        IPDRExporterConfigObject expObj = new IPDRExporterConfigObject(
            section,
            expIp,
            start,
            exporterConnectionType,
            timeOut,
            keepAlive,
            exporterPort,
            sessionIdArray,
            connectCount,
            retryCount,
            retryTimeInterval
        );

        expObj.setLoggingLevel(level);

        logcat.info(
            "adding exporting object : " + expObj.toDisplayString());

        expListObj.add(expObj);

        // Quotes are stripped but not trimmed; numeric separators stop the build, and an empty
        // value takes the global separator.
        String sep = cfg.getStringParam(section, ADDRESSLIST_SEPERATOR_LABEL, "");
        sep = sep.replace("\"", ""); /* strip double quotes */
        if (isInteger(sep)) {
            logcat.error("the " + ADDRESSLIST_SEPERATOR_LABEL + " should not be number");
            return false;
        }

        synchronized (subs_addrlist_sep) {
            if (sep.equals("")) {
                sep = ipdr_addresslist_separator; //default value.
            }
            subs_addrlist_sep.put(expIp, sep);
        }

        String loginindex = cfg.getStringParam(section, LOGIN_IPV4ADDRLIST_IP_INDEX_LABEL, "");
        // Without its own cpeipv4list_login_index an exporter shares the global list; "0,2" gives
        // [0, 2], and a non-numeric item stops the build.
        if (loginindex.equals("")) { // not configured
            login_ipv4addr_index.put(expIp, login_ipv4addresslist_index);
        } else {
            List<Integer> _tmpIndex = new ArrayList<Integer>();
            String[] index = loginindex.split(",");

            for (int x = 0; x < index.length; x++) {
                try {
                    if (!isInteger(index[x])) {
                        logcat.error("the " + LOGIN_IPV4ADDRLIST_IP_INDEX_LABEL + " shoapuld be number " + index[x]);
                        return false;
                    }

                    _tmpIndex.add(Integer.parseInt(index[x]));
                } catch (Exception e) {
                    logcat.error("Can't convert the Global cpeipv4addr list login index s", e);
                }
            }
            synchronized (login_ipv4addr_index) {
                login_ipv4addr_index.put(expIp, _tmpIndex);
            }
        }

        // the exporter setting overrides the global one
        boolean ignoreSubscriberIp = cfg.getBooleanParam(IPDR_LEG_SECTION, GLOBAL_IGNORE_SUBSCRIBER_IP_LABEL, IGNORE_SUBSCRIBER_IP_DEFAULT);
        if (cfg.isPropertyExist(section, IGNORE_SUBSCRIBER_IP_LABEL)) {
            ignoreSubscriberIp = cfg.getBooleanParam(section, IGNORE_SUBSCRIBER_IP_LABEL, IGNORE_SUBSCRIBER_IP_DEFAULT);
        }
        if (ignoreSubscriberIp) {
            ignoreSubsIpDevices.add(expIp);
        }

        // Same override rule for the logout variant.
        boolean ignoreSubscriberIp_Logout = cfg.getBooleanParam(IPDR_LEG_SECTION, GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL, IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);
        if (cfg.isPropertyExist(section, IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL)) {
            ignoreSubscriberIp_Logout = cfg.getBooleanParam(section, IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL, IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);
        }
        if (ignoreSubscriberIp_Logout) {
            ignoreSubsIpDevices_Logout.add(expIp);
        }

        // The global prefix applies unless the exporter sets ipv6_prefix; the value is stored as
        // text.
        int ipv6Prefix = cfg.getIntParam(IPDR_LEG_SECTION, GLOBAL_IPV6_PREFIX, GLOBAL_IPV6_PREFIX_DEFAULT_VALUE);
        if (cfg.isPropertyExist(section, IPV6_PREFIX)) {
            ipv6Prefix = cfg.getIntParam(section, IPV6_PREFIX, IPV6_PREFIX_DEFAULT_VALUE);
        }
        ipv6Prefixes.put(expIp, String.valueOf(ipv6Prefix));
    }

    logcat.debug("Completed reading the exporter sections");
    return true;
  }

  /**
   * String formatted exporter objects.
   * @return string value of Exporter objects.
   */
  private String printExporters() {
      StringBuffer sb = new StringBuffer();
      Iterator expListItr = expListObj.iterator();
      while (expListItr.hasNext()) {
          IPDRExporterConfigObject configObj = (IPDRExporterConfigObject) expListItr
                  .next();
          sb.append(configObj.toDisplayString());
          sb.append("\n==================\n");
      }
      return sb.toString();
  }

/**
 * Initializes the template id and field maps
 * for the configured template types.
 */
public void init(CompleteConfFile dictionaryFile, Vector tempTypes)
{

  int keyId= 100;
  final CompleteConfFile dictFile = dictionaryFile;
  CompleteConfFile.Section[] templateSections = dictFile.getSections(SMCompleteConf.getSectionsFilter(TEMPLATE_SECTION_PREFIX));
  for(int i = 0 ; i < templateSections.length ; i ++){
    CompleteConfFile.Section section= templateSections[i];
    //get the section name
    final String sectionName = section.getName().substring(TEMPLATE_SECTION_PREFIX.length());
    //If the template type is not configured, skip it.
    if (ArrayUtilities.findInArray(sectionName, tempTypes.toArray()) != -1) {
    	templateGlobalIdMap.put(sectionName, ""+(10+i));
    	Vector attrVector=dictFile.getPropertyList(section.getName(), SECTION_FIELD_LABEL);
    	ArrayList<IPDRFieldAttribute> tempFieldObject=new ArrayList<IPDRFieldAttribute>();
    	IPDRFieldAttribute tempField=null;
    	for(int att=0;att<attrVector.size();att++){
    	  // Each field reads IPDR.Field.<name>: keyUsed defaults to true, keyName to null, and
    	  // keyType comes from IPDRConfig with a string default.
    	  boolean keyUsed=dictFile.getBooleanParam(FIELD_SECTION_PREFIX+attrVector.get(att),"keyUsed",true);
    	  String keyName=dictFile.getStringParam(FIELD_SECTION_PREFIX+attrVector.get(att),"keyName",null);
    	  int keyType=this.ipdrConfig.getKeyTypeCfg(dictFile,"keyType",FIELD_SECTION_PREFIX+attrVector.get(att),ATT_TYPE_STRING);
    	  keyId=keyId+1;
    	  tempField=new IPDRFieldAttribute(keyId,keyName,keyType,keyUsed);
    	  tempFieldObject.add(tempField);
    	  logcat.debug("Creating an template field object for the template:" + sectionName + ", with values:" + keyId+","+ keyName+","+ keyType+","+ keyUsed);
    	}
    	templateFieldsMap.put(sectionName,tempFieldObject);
    }
  }
}

    /**
     * Reads the IPDR.Collector section, falling back to the local host address for the collector
     * IP, fills collectorConfigMap and returns a matching IPDRCollector. Returns null when the
     * local host address cannot be resolved.
     */
    private IPDRCollector buildIPDRCollector(CompleteConfiguration cfg) {
        int collectorPort = cfg.getIntParam(IPDR_COLLECTOR_SECTION, IPDR_COLLECTOR_PORT, COLLECTOR_LOCAL_PORT);
        String collectorIP = null;
        try {
            collectorIP = cfg.getStringParam(IPDR_COLLECTOR_SECTION, IPDR_COLLECTOR_IP,
                                             InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            logcat.error(e);
            return null;
        }
        boolean templateNego = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION, TEMPLATE_NEGOTIATION_LABLE, TEMPLATE_NEGOTIATION_DEFAULT);
        boolean supportDisc = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION, SUPPORT_DISCOVERY_LABLE, SUPPORT_DISCOVERY_LABLE_DEFAULT);
        int startInterval = cfg.getIntParam(IPDR_COLLECTOR_SECTION, START_INTERVAL_LABLE, START_INTERVAL_DEFAULT);
        String protocolVersion = cfg.getStringParam(IPDR_COLLECTOR_SECTION, PROTOCOL_VERSION_LABLE, PROTOCOL_VERSION_DEFAULT);
        String vendor = cfg.getStringParam(IPDR_COLLECTOR_SECTION, VENDOR_LABLE, VENDOR_DEFAULT);
        int acceptTimeOut = cfg.getIntParam(IPDR_COLLECTOR_SECTION, ACCEPT_TIMEOUT_LABLE, ACCEPT_TIMEOUT_DEFAULT);
        boolean strictTemp = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION, STRICT_TEMPLATES_LABLE, STRICT_TEMPLATES_DEFAULT);
        int updDiscTimeOut = cfg.getIntParam(IPDR_COLLECTOR_SECTION, UDP_DISCOVERY_TIMEOUT_LABLE, UDP_DISCOVERY_TIMEOUT_DEFAULT);
        int udpDiscPort = cfg.getIntParam(IPDR_COLLECTOR_SECTION, UDP_DISCOVERY_PORT_LABLE, UDP_DISCOVERY_PORT_DEFAULT);
        boolean cranseSupp = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION, SUPPORT_CRANE_LABLE, SUPPORT_CRANE_DEFAULT);
        int collectorStartInt = cfg.getIntParam(IPDR_COLLECTOR_SECTION, IPDR_COLLECTOR_START_INTERVAL, COLLECTOR_START_INTERVAL_DEFAULT);
        int collectorLocalPort = cfg.getIntParam(IPDR_COLLECTOR_SECTION, IPDR_LOCAL_PORT, COLLECTOR_LOCAL_PORT);
        int backLogSize = cfg.getIntParam(IPDR_COLLECTOR_SECTION, IPDR_COLLECTOR_BACK_LOG_SIZE, COLLECTOR_BACK_LOG_SIZE);
        collectorConfigMap.put("collectorAddress", collectorIP);
        collectorConfigMap.put("collectorStartInterval", collectorStartInt + "");
        collectorConfigMap.put("acceptTimeout", acceptTimeOut + "");
        collectorConfigMap.put("collectorProtocolVersion", protocolVersion);
        collectorConfigMap.put("vendorId", vendor);
        collectorConfigMap.put("localPort", collectorLocalPort + "");
        collectorConfigMap.put("backLogSize", backLogSize + "");
        collectorConfigMap.put("udpDiscoveryPort", udpDiscPort + "");
        collectorConfigMap.put("udpDiscoveryTimeout", updDiscTimeOut + "");
        // The map entry is "true" whatever support_discovery says; the configured value goes only
        // to the IPDRCollector object.
        collectorConfigMap.put("collectorSupportDiscovery", "true");
        IPDRCollector collector = new IPDRCollector("collector", collectorPort, collectorIP, templateNego, supportDisc,
                startInterval, protocolVersion, vendor, acceptTimeOut, strictTemp, updDiscTimeOut, udpDiscPort,
                cranseSupp);
        return collector;
    }

    /**
     * Appends -1 to the shared default login index list, copies the accepted template types and
     * creates the IPDRConfig used by later builds.
     */
    public IPDRLegMBean() {
        super();
        DEFAULT_ADDRESSLIST_LOGININDEX.add(Integer.valueOf(-1));
        Collections.unmodifiableList(DEFAULT_ADDRESSLIST_LOGININDEX);
        mySelf = this;
        for (int i = 0; i < TEMPLATE_TYPE.length; i++) {
            myTemplateTypes.add(TEMPLATE_TYPE[i]);
        }
        ipdrConfig = new IPDRConfig();
    }

    public static final int MAJOR_VERSION = UMVersion.getMajorVersion();
    public static final double MINOR_VERSION = UMVersion.getMinorVersion();
    private static final String RELEASE_ADD_STR = UMVersion.getReleaseAdditionalString();
    public static final int BUILD_VERSION = UMVersion.getBuildVersion();
    public static final String EQUALS_TO_SEPERATOR = "=";

    /**
     * MINOR_VERSION is a double, so its text carries a decimal point: a minor version 1 prints as
     * "1.0".
     */
    public String getVersionString() {
        return "IPDR LEG " + MAJOR_VERSION + "." + MINOR_VERSION + RELEASE_ADD_STR;
    }

    public static void processSNMPTrapMessage(String communityName, String cmtsIp, String[] cmIp, String cmOnOff) {}

    public static int processSNMPTrapMessage() {
        return 0;
    }

    public static int getSnmpBulkQuerySizeMax() {
        return snmpBulkQuerySizeMax;
    }

    public static void setSnmpBulkQuerySizeMax(int snmpBulkQuerySizeMax) {
        IPDRLegMBean.snmpBulkQuerySizeMax = snmpBulkQuerySizeMax;
    }

    public static int getSnmpBulkQuerySizeMin() {
        return snmpBulkQuerySizeMin;
    }

    public static void setSnmpBulkQuerySizeMin(int snmpBulkQuerySizeMin) {
        IPDRLegMBean.snmpBulkQuerySizeMin = snmpBulkQuerySizeMin;
    }

    public static long getBulkQueryTimeInterval() {
        return bulk_query_time_interval;
    }

    public static int getTimeIntervalToQueryPartialVlinkSubs() {
        return time_interval_to_query_partial_vlink_subs;
    }

    /**
     * Acts only when the request differs from the current state. Enabling with start configured
     * clears isMBeanStarted, refreshes domain names and starts the leg; enabling with start off,
     * or disabling, stops it.
     */
    public void enableLEGs(boolean enable) {
        if (enable != enableLEGs) {
            if (enable) {
                if (startCfg) {
                    isMBeanStarted = false;
                    logcat.info("enabling the IPDR LEGs");
                    domainNamesMapping();
                    startIPDRLEG();
                } else {
                    logcat.info("disabling the IPDR LEGs");
                    stop();
                }
            } else {
                logcat.info("disabling the IPDR LEGs");
                stop();
            }
        }
    }

    public String getLegName() {
        return IPDR_LEG_SECTION;
    }

    public int getGlobalIpv6Prefix() {
        return globalIpv6Prefix;
    }

    public void setGlobalIpv6Prefix(int globalIpv6Prefix) {
        this.globalIpv6Prefix = globalIpv6Prefix;
    }

    /**
     * Returns null when the property is absent; otherwise splits on commas and trims each item:
     * "a, b" gives [a, b], and an empty value gives a list with one empty string.
     */
    public ArrayList<String> getIgnoreSubscribeIPv4List() {
        if (ignoreSubscribeIPv4List == null) {
            return null;
        }
        String[] ignoreList = ignoreSubscribeIPv4List.split(",");
        ArrayList<String> ignoreIPv4List = new ArrayList<String>();
        if (ignoreList.length > 1) {
            for (int i = 0; i < ignoreList.length; i++) {
                ignoreIPv4List.add(ignoreList[i].trim());
            }
        } else {
            ignoreIPv4List.add(ignoreList[0].trim());
        }
        return ignoreIPv4List;
    }

    public void setIgnoreSubscribeIPv4List(String ignoreSubscribeIPv4List) {
        this.ignoreSubscribeIPv4List = ignoreSubscribeIPv4List;
    }

    /**
     * Same rules as the IPv4 list.
     */
    public ArrayList<String> getIgnoreSubscribeIPv6List() {
        if (ignoreSubscribeIPv6List == null) {
            return null;
        }
        String[] ignoreList = ignoreSubscribeIPv6List.split(",");
        ArrayList<String> ignoreIPv6List = new ArrayList<String>();
        if (ignoreList.length > 1) {
            for (int i = 0; i < ignoreList.length; i++) {
                ignoreIPv6List.add(ignoreList[i].trim());
            }
        } else {
            ignoreIPv6List.add(ignoreList[0].trim());
        }
        return ignoreIPv6List;
    }

    public void setIgnoreSubscribeIPv6List(String ignoreSubscribeIPv6List) {
        this.ignoreSubscribeIPv6List = ignoreSubscribeIPv6List;
    }

    /**
     * Builds "UpStream" and "DownStream" entries, each mapping device name to its mapping text,
     * for whichever vlink policies the package handler has configured; a missing policy leaves its
     * entry out.
     */
    public Object showIpdrVlinkMapping(String[] device) {
        HashMap<String, HashMap<String, String>> finalMap = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> upMap = null;
        HashMap<String, String> downMap = null;
        String upStream = null;
        String downStream = null;
        boolean upVlinkExist = false;
        boolean downVlinkExist = false;
        String[] policyNames = myPkgHandler.getPolicyNames();
        for (String configuredPolicy : policyNames) {
            if (UP_VLINK_ID_POLICY_NAME.equalsIgnoreCase(configuredPolicy)) {
                upVlinkExist = true;
                upStream = myPkgHandler.getMappingTable(UP_VLINK_ID_POLICY_NAME);
                upMap = ipdrMappingValue(upStream, device);
            }
            if (DOWN_VLINK_ID_POLICY_NAME.equalsIgnoreCase(configuredPolicy)) {
                downVlinkExist = true;
                downStream = myPkgHandler.getMappingTable(DOWN_VLINK_ID_POLICY_NAME);
                downMap = ipdrMappingValue(downStream, device);
            }
        }
        if (upVlinkExist) {
            finalMap.put("UpStream", upMap);
        }
        if (downVlinkExist) {
            finalMap.put("DownStream", downMap);
        }
        return finalMap;
    }

    /**
     * Direction 0 reads the upstream policy and 1 the downstream one; any other value is logged
     * and gives 0.
     */
    public int getVlinkForMapping(Integer direction, String deviceIP, String Mapping) {
        if (direction.intValue() == 0) {
            return myPkgHandler.getVlink(UP_VLINK_ID_POLICY_NAME, Mapping);
        }
        if (direction.intValue() == 1) {
            return myPkgHandler.getVlink(DOWN_VLINK_ID_POLICY_NAME, Mapping);
        }
        logcat.info("Mpping Not found for " + deviceIP + " Mappping " + Mapping + "Direction " + direction);
        return 0;
    }

    /**
     * A null device array covers every device in the DeviceContainer; otherwise each named device
     * must exist there.
     */
    public HashMap ipdrMappingValue(String streamValue, String[] device) {
        String deviceIp = null;
        HashMap<String, String> deviceMappingValue = new HashMap<String, String>();
        DeviceContainer deviceContainer = DeviceContainer.getInstance();
        DeviceData[] allDevices = deviceContainer.getAllDevices();
        if (device == null) {
            for (int i = 0; i < allDevices.length; i++) {
                deviceIp = allDevices[i].getDeviceIp();
                String finalValue = getDeviceMapping(deviceIp, streamValue);
                deviceMappingValue.put(allDevices[i].getName(), finalValue);
            }
        } else {
            for (String deviceName : device) {
                DeviceData deviceData = deviceContainer.getDevice(deviceName);
                deviceIp = deviceData.getDeviceIp();
                String finalValue = getDeviceMapping(deviceIp, streamValue);
                deviceMappingValue.put(deviceName, finalValue);
            }
        }
        return deviceMappingValue;
    }

    /**
     * Keeps the comma-separated entries that, after trimming, begin with the device IP, each
     * followed by a comma; an empty table text gives "No mappings found", and no match gives an
     * empty string.
     */
    public String getDeviceMapping(String deviceIp, String streamValue) {
        StringBuilder str = new StringBuilder();
        if (streamValue.length() > 0) {
            String[] listArrValue = streamValue.split(",");
            for (String receivedValue : listArrValue) {
                if (receivedValue.trim().startsWith(deviceIp)) {
                    str.append(receivedValue).append(",");
                }
            }
        } else {
            str.append("No mappings found");
        }
        return str.toString();
    }

    public boolean isLoggingByLevelEnabled() {
        return log_by_level;
    }

    /**
     * Splits on commas, trims and upper-cases each token and appends its level: "info, debug"
     * gives [1, 2]. An unknown token adds a message to error and is skipped, so callers test
     * error's length.
     */
    private ArrayList<Integer> convertLoggingDataToList(ArrayList<Integer> al, String opt, StringBuffer error)
            throws NumberFormatException {
        StringTokenizer token = new StringTokenizer(opt, ",");
        int i = 0;
        opt = opt.trim();
        String lvl = null;
        while (token.hasMoreTokens()) {
            lvl = token.nextToken().trim().toUpperCase();
            int x = getLoggerLevelByLabel(lvl);
            if (x < 0) {
                error.append("Invalid Logging Level in the Exporter Config for Level" + lvl);
                continue;
            }
            al.add(Integer.valueOf(x));
        }
        return al;
    }

    /**
     * Case-insensitive position of the label in LOGGING_LEVEL_LABELS, which equals the level
     * value; -1 when none matches.
     */
    public int getLoggerLevelByLabel(String logLevel) {
        for (int i = 0; i < LOGGING_LEVEL_LABELS.length; i++) {
            if (LOGGING_LEVEL_LABELS[i].equalsIgnoreCase(logLevel)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Valid for 0 to 6; other values throw ArrayIndexOutOfBoundsException.
     */
    public String getLoggerLabelForLoggerLevel(int lvl) {
        return LOGGING_LEVEL_LABELS[lvl];
    }

    /**
     * Unknown labels become -1 in the result.
     */
    private ArrayList<Integer> convertLoggingLableToLoggingLevel(ArrayList<String> levels) {
        ArrayList<Integer> ai = new ArrayList<Integer>();
        Iterator<String> li = levels.iterator();
        while (li.hasNext()) {
            ai.add(Integer.valueOf(getLoggerLevelByLabel(li.next())));
        }
        return ai;
    }

    /**
     * Converts the label lists to levels once, then for each device present in the DeviceContainer
     * adds and removes levels through the engine, collecting each non-empty reply on its own line.
     * Missing devices are reported and skipped; the engine must exist.
     */
    public String setLoggingLevelForDevice(ArrayList device, ArrayList addlevel, ArrayList removelevel) {
        StringBuffer sb = new StringBuffer();
        String dev = null;
        String str = null;
        Iterator<String> ie = device.iterator();
        ArrayList<Integer> _addlevel = null;
        ArrayList<Integer> _removelevel = null;
        if (addlevel != null) {
            _addlevel = convertLoggingLableToLoggingLevel(addlevel);
        }
        if (removelevel != null) {
            _removelevel = convertLoggingLableToLoggingLevel(removelevel);
        }
        while (ie.hasNext()) {
            dev = ie.next();
            if (DeviceContainer.getInstance().getDevice(dev) == null) {
                sb.append("Device does not exist " + dev + "\n");
                continue;
            }
            if (addlevel != null) {
                str = ipdrEngine.setDeviceLogLevel(dev, _addlevel, true);
                if (str.length() > 0) {
                    sb.append(str);
                    sb.append("\n");
                }
            }
            if (removelevel != null) {
                str = ipdrEngine.setDeviceLogLevel(dev, _removelevel, false);
                if (str.length() > 0) {
                    sb.append(str);
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Forwards directly to the engine, which must exist.
     */
    public void setLoggingLevelForDevice(String device, ArrayList level, boolean add) {
        ipdrEngine.setDeviceLogLevel(device, level, add);
    }

    public String showLoggingPerDevice(ArrayList devices) {
        return ipdrEngine.showLoggingPerDevice(devices);
    }

    /**
     * Forwards directly to the engine, which must exist.
     */
    public boolean clearLoggingLevelForDevice(String deviceip) {
        return ipdrEngine.clearLoggingLevelForDevice(deviceip);
    }
}
