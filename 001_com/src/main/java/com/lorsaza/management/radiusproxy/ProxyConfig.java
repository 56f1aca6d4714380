/*
 * Loads the RADIUS listener's configuration into a shared Database, writes the Database back out
 * as configuration, validates candidate configurations and reports whether a new configuration
 * differs from the loaded one. Loading runs a fixed pipeline of build methods over sections:
 * listener, UM, SMM and aging settings, property mapping sections, subscriber name, IP, IPv6 and
 * VPN fields, an optional VSA attribute list, RADIUS targets, then NAS records. Field lists in
 * these sections name "Radius.Field.<name>" sections that hold an attribute spec and a type,
 * parsed by getAttributeCfg and getAttributeTypeCfg. Properties and RADIUS targets must reach the
 * Database before NAS records, because each NAS is linked to targets by name and receives every
 * property. Validation and change detection read the same keys and defaults as loading, so all
 * three must change together.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.radiusproxy.LorsaZaApi.LogonEngine;
import com.lorsaza.management.radiusproxy.database.Database;
import com.lorsaza.management.radiusproxy.database.DbAttribute;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.NasRecord;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;
import com.lorsaza.management.radiusproxy.database.RadiusTargetRecord;
import com.lorsaza.management.smm.common.SmmConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Every instance reads and writes the Database passed to its constructor. The load methods
 * overwrite its fields in place, so a load that fails partway leaves the steps already run
 * applied. The RegExpUtility is static, so its engine setting and rules are shared by all
 * instances.
 */
public class ProxyConfig {
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return super.toString();
    }
    
    private static Logger logcat = Logger.getLogger(ProxyConfig.class);
    
    
    /**
     * Attribute number that getAttributeCfg refuses in bare form when it is given a
     * ValidationResult. For example, "26" alone is an error, while "26(9;1)" is accepted with
     * vendor 9 and sub-attribute 1.
     */
    public static final int VSA_TYPE_VALUE = 26;
    /**
     * Classpath resource that loadInternalConfiguration falls back to when no rpi.ini file exists
     * under the given root directory.
     */
    public static final String INTERNAL_CLASSPATH_CONFIG_FILE_NAME = "com/lorsaza/management/radiusproxy/rpi.ini";
    public static final String DEFAULT_INTERNAL_CONFIG_FILE_NAME = "rpi.ini";
    /**
     * Used only as the source label in validation messages, and when cfg's own errors and warnings
     * are copied into a ValidationResult.
     */
    public static final String CONF_FILE = "p3sm.cfg";    
    
    
    /**
     * Listener section read by buildGeneralDb, validateGeneralCfg and generalCfgChanged; its keys
     * are the label constants that follow.
     */
    public static final String RADIUS_LISTENER_SECTION_LABEL = "Radius Listener";    
    public static final String IP_LABEL = "ip";
    public static final String START_LABEL = "start";
    public static final String ENABLE_IPV6_LABEL = "enable_ipv6";
    public static final String AUTHENTICATION_PORT_LABEL = "authentication_port";
    public static final String ACCOUNTING_PORT_LABEL = "accounting_port";
    public static final String COA_PORT_LABEL = "coa_port";  
    public static final String COA_ENABLE_LABEL = "coa_enable";  
    public static final String ACCT_PACKET_TYPES_LABEL = "packet_types";
    public static final String MAX_LISTENER_THREAD_LABEL = "max_listener_thread";
    public static final String RADIUS_QUEUE_SIZE_LABEL = "radius_queue_size";
    public static final String SOCKET_RECV_BUFFER_LABEL = "socket_recv_buffer";
    public static final String SOCKET_SEND_BUFFER_LABEL = "socket_send_buffer";
    /**
     * Written by getGeneralCfg with the engine RegExpUtility currently holds. On load,
     * buildGeneralDb hands the whole listener section to regExpUtility.setEngine instead of
     * reading this key itself.
     */
    private static final String REG_EXP_ENGINE = "reg_exp_engine";
    
    public static final String PROXY_ALL_PT_LABEL = "proxy_all_packet_types";
    public static final String RADIUS_MSG_LOGGING_LABEL = "radius_message_logging";
    public static final String RADIUS_MSG_DEBUG_LOGGING_LABEL = "radius_message_debug_logging";
    
    public static final String STANDALONE_LABEL = "standalone";
    public static final String LISTEN_ONLY_LABEL = "listen_only";
    public static final String REPLY_ON_LISTEN_ONLY_LABEL = "reply_on_mode_listen_only";
    public static final String HANDLE_PROPERTIES_ON_LOGOUT_LABEL = "handle_properties_on_logout";
    
    public static final String SMM_SECTION_LABEL = "Radius.SMM";
    public static final String LOGIN_LABEL = "login_operation";
    public static final String LOGOUT_LABEL = "logout_operation";
    public static final String API_LABEL = "api";

    public static final String AGING_SECTION_LABEL = "Radius.Aging";
    public static final String SUBSCRIBER_THRESHOLD_LABEL = "subscriber_threshold";
    public static final String SESSION_THRESHOLD_LABEL = "session_threshold";
    public static final String INTERVAL_LABEL = "interval";
    public static final String INTERIM_AGING_TIME_OUT_LABEL = "interim_aging_timeout";
    
    public static final String UM_SECTION_LABEL = "Radius.UM";
    public static final String USER_LABEL = "user";
    public static final String PASSWORD_LABEL = "password";
    public static final String IP_ADDRESS_LABEL = "IP_address";
    
    /**
     * Per-record section prefixes. The trailing dot lets substring(prefix.length()) yield the
     * record name: "Radius.NAS.edge" gives the NAS name "edge", and "Radius.Radius.main" gives the
     * target id "main" that NAS target lists refer to.
     */
    public static final String RADIUS_SECTION_LABEL = "Radius.Radius.";
    public static final String NAS_SECTION_LABEL = "Radius.NAS.";
    public static final String DOMAIN_NAME_LABEL = "domain";
    public static final String IDENTIFIER_LABEL = "NAS_identifier";
    public static final String SECRET_LABEL = "secret";
    public static final String AUTH_RADIUS_TARGETS_LABEL = "authentication_radius_targets";
    public static final String ACCT_RADIUS_TARGETS_LABEL = "accounting_radius_targets";
    public static final String WAIT_4_ACCT_LABEL = "wait_for_accounting";
    public static final String FAILOVER_RETX_LABEL = "failover_retransmission_threshold";
    
    public static final String SUBSCRIBER_ID_SECTION_LABEL = "Radius.Subscriber ID";
    
    public static final String ATTRIBUTE_LABEL = "radius_attribute";
    public static final String ATTRIBUTE_TYPE_LABEL = "radius_attribute_type";
    public static final String VENDOR_ID_LABEL = "radius_attribute_vendor_id";
    public static final String SUB_ATTRIBUTE_LABEL = "radius_sub_attribute";
    
    public static final String SUBSCRIBER_ID_SECTION_LABEL_UPPER = "RADIUS.Subscriber ID";
    
    public static final String IP_ADDR_SECTION_LABEL_UPPER =     "RADIUS.Subscriber IP Address";
    public static final String IP_ADDR_SECTION_LABEL       = "Radius.Subscriber IP Address";
    public static final String IPV6_ADDR_SECTION_LABEL     = "Radius.Subscriber IPv6 Address";
    public static final String VPN_ATTRIBUTE_LABEL = "vpn_field";    
    
    /**
     * Every section starting with this prefix becomes one ExternalData in buildProperties, named
     * by the rest of the section name.
     */
    public static final String PROPERTY_SECTION_PREFIX = "Radius.Property.";
    public static final String POLICY_SECTION_PREFIX = "RADIUS.Policy.";
    
    public static final String PACKET_TYPE_LABEL = "packet_types";
    public static final String ENABLED_LABEL = "enabled";
    
    public static final String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";
    public static final String IGNORE_POLICY_LIST = "ignore_policy_list";
    public static final String USE_DEFAULT_LABEL = "use_default";
    public static final String DEFAULT_PACKAGE_LABEL = "default_policy";    
    public static final boolean DEFAULT_PKG_PROPERTY_USAGE = false;
   
    public static final String ALLOW_NO_PACKAGE_INTERIM_LABEL = "skip_policy_update_on_interim";

    public static final String RADIUS_POLICY_PACKAGE_LABEL_LOWER   = "RADIUS.Policy.package";
    public static final String RADIUS_POLICY_PACKAGE_LABEL_UPPER_P = "RADIUS.Policy.Package";
    /**
     * validatePropertiesCfg compares section names with this one case-insensitively, and applies
     * its extra policy-association rules only to the matching section.
     */
    public static final String RADIUS_PROPERTY_PACKAGE_SECTION_LABEL = "Radius.Property.Package";
        
    public static final String QUOTA_MANAGER_SECTION= "Quota Manager";
    public static final String QUOTA_ALLOCATION_BASED_ON_ATTRIBUTE_LABEL= "quota_allocation_based_on";
    
    public static final String PROPERTY_NAME_LABEL = "property_name";
    public static final String PROPERTY_TYPE_LABEL = "property_type";
    public static final String ATTRIBUTE_VALUES_LABEL = "radius_attribute_values";
    public static final String PROPERTY_VALUES_LABEL = "property_values";
    /**
     * Alternative to the paired radius_attribute_values and property_values lists. A key
     * "mapping_table.7" with value "bronze" maps attribute value "7" to property value "bronze".
     * buildProperties reads these keys only when no paired list is given, and getPropertiesCfg
     * always writes mappings back in this form.
     */
    public static final String MAPPING_TABLE_LABEL_PREFFIX = "mapping_table.";
    public static final String CUSTOM_PROPERTY_LABEL = "is_custom";
    public static final String MANDATORY_LABEL = "is_mandatory";
    
    /**
     * A name listed under "fields" resolves to the section FIELD_SECTION_PREFIX + name. For
     * example, field "user" resolves to "Radius.Field.user", which holds radius_attribute and
     * radius_attribute_type.
     */
    public static final String FIELD_SECTION_PREFIX = "Radius.Field.";
    public static final String SECTION_FIELD_LABEL = "fields";
        
    public static final String SUBSCRIBER_ATTRIBUTES_SECTION = "Radius.Subscriber Attributes";
    public static final String SUBSCRIBER_ATTRIBUTES_LABEL = "attributes_list";
    public static final String FILE_NAME_LABEL = "file_name";
        
    /**
     * Result markers. ValidationResult.getResult is compared with FAILURE, and ConfigurationUtil
     * messages are compared with SUCCESS, so SUCCESS must equal the exact text ConfigurationUtil
     * returns for a passed check.
     */
    protected static final String FAILURE = "FAILURE";
    protected static final String SUCCESS = "sucess";
    public final String DEFAULT_ROOT =  System.getProperty("user.dir");
    public static final int DEFAULT_AGING_INTERVAL   = 30;
    
    public static final boolean DEFAULT_STANDALONE             = false;
    public static final boolean DEFAULT_RADIUS_MSG_DEBUG_LOGGING = false;
    public static final boolean DEFAULT_RADIUS_MSG_LOGGING= false;
    public static final boolean DEFAULT_RUNNING                  = false;
    public static final boolean DEFAULT_ENABLE_IPV6              = false;
    
    public static final boolean DEFAULT_PROXY_ALL_PT = true;
    
    /**
     * The default SMM operations are the entries at index 1 of LogonEngine's value lists, so
     * reordering those lists changes these defaults.
     */
    public static final String DEFAULT_LOGIN_OP = LogonEngine.LOGIN_OPERATION_VALS[1];
    public static final String DEFAULT_LOGOUT_OP = LogonEngine.LOGOUT_OPERATION_VALS[1];    
    public static final String DEFAULT_API_CLASS = "com.lorsaza.management.radiusproxy.LorsaZaApi.LoginApi_1_3";
    public static final int DEFAULT_SUBSCRIBER_THRESHOLD = 300;
    public static final int DEFAULT_SESSION_THRESHOLD = 180;
    /**
     * The string form is the fallback handed to the timeout validator when the key is absent. In
     * buildGeneralDb, any converted value of zero or less is replaced by
     * Database.DEFAULT_INTERIM_AGING_TIME_OUT.
     */
    public static final int DEFAULT_INTERIM_AGING_TIME_OUT =  0;
    public static final String DEFAULT_INTERIM_AGING_TIME_OUT_STRING = "0";

    public static final boolean DEFAULT_LISTEN_ONLY=true;
    public static final boolean DEFAULT_REPLY_ON_LISTEN_ONLY=true;
    public static final boolean DEFAULT_HANDLE_PROPERTIES_ON_LOGOUT=false;
    
    public static final int DEFAULT_AUTHENTICATION_PORT = 1812;
    public static final int DEFAULT_ACCOUNTING_PORT = 1813;
    public static final int DEFAULT_COA_PORT = 3799;
    public static final boolean DEFAULT_COA_ENABLE = false;
    public static final boolean DEFAULT_WAIT_4_ACCT = true;
    /**
     * Passed as maxAttributesAllowed. validateAttribute enforces a limit only when it is above
     * zero, so -1 leaves the attributes list uncapped.
     */
    public static final int MAX_NUMBER_OF_ATTRIBUTES =-1;
    
    public static final int DEFAULT_PKG_PROPERTY_VALUE =0;

    /**
     * Sentinel default for string lookups: getting this value back means the key was absent. A key
     * whose literal value is ERROR is therefore treated as missing.
     */
    public static final String STRING_ERROR = "ERROR";
    public static final int INTEGER_ERROR = -2;
    /**
     * Attribute and sub-attribute numbers must lie in -1..255, where -1 marks "not set". Both
     * loading and validation check this bound.
     */
    public static final int MAX_VALUE_OF_ATTRIBUTE_ID = 255;
    
    public static final String PTYPE_ACCT_START = "accounting-start";
    public static final String PTYPE_ACCT_INTERIM = "accounting-interim";
    public static final String PTYPE_ACCT_STOP = "accounting-stop";
    /**
     * Accounting packet types used when packet_types is absent from the listener section.
     * validateGeneralCfg accepts only these three names, compared case-insensitively.
     */
    public static final String[] DEFAULT_ACCT_PACKET_TYPES = {PTYPE_ACCT_START, PTYPE_ACCT_INTERIM, PTYPE_ACCT_STOP};
    
    public static final String PTYPE_ACCESS_REQUEST = "access-request";
    public static final String PTYPE_ACCESS_ACCEPT = "access-accept";
    public static final String PTYPE_ACCOUNT_REQUEST = "accounting-request";
    public static final String PTYPE_ACCOUNT_RESPONSE = "accounting-response";
    public static final String PTYPE_COA_REQUEST = "coa-request";
    public static final String PTYPE_ALL = "all";
    public static final String PTYPE_NONE = "none";
    /**
     * Default packet_types for property sections; decodePacketTypes expands "all" to five codes.
     */
    public final String[] DEFAULT_PACKET_TYPES = {PTYPE_ALL};
    
    public static final String ATT_TYPE_INTEGER = "integer";
    public static final String ATT_TYPE_STRING = "string";
    public static final String ATT_TYPE_IP_ADDR = "ip_address";
    public static final String ATT_TYPE_BIN = "binary";
    public static final String ATT_TYPE_IPV6_ADDR = "ipv6_prefix";    
    public static final String DEFAULT_ATT_TYPE = ATT_TYPE_STRING;
    
    public static final String PROP_TYPE_INTEGER = "integer";
    public static final String PROP_TYPE_STRING = "string";
    public static final String PROP_TYPE_BOOLEAN = "boolean";
    
    public static final boolean DEFAULT_ALLOW_NO_PACKAGE = false;
    public static final boolean DEFAULT_ALLOW_NO_PACKAGE_INTERIM = false;
    
    public static final String DEFAULT_SUB_ID_ATTRIBUTE_TYPE = ATT_TYPE_STRING;
    public static final int DEFAULT_SUB_ID_ATTRIBUTE_NUM = 1;
    public static final String DEFAULT_SUB_ID_ATTRIBUTE_NAME = "user_name";
    
    public static final String DEFAULT_IP_ADDR_ATTRIBUTE_TYPE = ATT_TYPE_STRING;
    public static final int DEFAULT_IP_ADDR_ATTRIBUTE_NUM = -1;        
    
    public static final boolean DEFAULT_MANDATORY = false;    
    public static final boolean DEFAULT_USE_DEFAULT = false;
    public static final boolean DEFAULT_ENABLED = true;
    
    /**
     * -1 is the "not set" marker for attribute, vendor and sub-attribute numbers. Placeholder
     * fields built with it carry attribute -1 and leave their ExternalData disabled.
     */
    public static final int DEFAULT_ATTRIBUTE_NUM     = -1;
    public static final int DEFAULT_VENDOR_ID         = -1;
    public static final int DEFAULT_SUB_ATTRIBUTE_NUM = -1;
    public static final String DEFAULT_ATTRIBUTE_NAME="-1";
    
    /**
     * Upper bounds on the number of names in a "fields" list. The subscriber ID limit can be
     * overridden per configuration through the max_fields_attribute key, and the IP limit also
     * applies to vpn_field.
     */
    public static final String SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES_STR = "max_fields_attribute";
    public static final int SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES     = 5;
    public static final int SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES     = 1;
    public static final int POLICY_MAX_FIELD_ATTRIBUTES            = 3;
 
    /**
     * Parallel arrays for ConfigurationUtil.validate: the code at index i of
     * GENERAL_PARAMETERS_TYPES is the check applied to the label at index i. Both arrays hold 13
     * entries, so a new label needs its code at the same position.
     */
    private static final String[] GENERAL_PARAMETERS_LABELS =
    {STANDALONE_LABEL, START_LABEL,PROXY_ALL_PT_LABEL, IP_LABEL,
        AUTHENTICATION_PORT_LABEL, ACCOUNTING_PORT_LABEL, RADIUS_MSG_LOGGING_LABEL, RADIUS_MSG_DEBUG_LOGGING_LABEL,
        LISTEN_ONLY_LABEL, REPLY_ON_LISTEN_ONLY_LABEL,
        COA_ENABLE_LABEL, COA_PORT_LABEL,ENABLE_IPV6_LABEL};
    /**
     * Per-label check codes for the labels above, interpreted by ConfigurationUtil.validate. The
     * SMM and aging arrays below follow the same positional rule, with three entries each.
     */
    private static final int[] GENERAL_PARAMETERS_TYPES =     
    {1, 1, 1, 3,
        0, 0, 1, 1,
        1, 1,
        1, 0, 1};
    
    private static final String[] SMM_PARAMETERS_LABELS = 
        { LOGIN_LABEL,LOGOUT_LABEL,API_LABEL};
    private static final int[] SMM_PARAMETERS_TYPES =
            {4, 4, 4};
    
    private static final String[] AGING_PARAMETERS_LABELS = 
        { INTERVAL_LABEL, SUBSCRIBER_THRESHOLD_LABEL,SESSION_THRESHOLD_LABEL };
    private static final int[] AGING_PARAMETERS_TYPES = { 2, 2, 2 };
    
    private static final boolean VALIDATE_IN_APPLY = true;
    
    /**
     * The configuration target. Build methods write its fields directly, and the get and
     * change-detection methods read them back.
     */
    Database db;
    
    /**
     * Static, so the engine set by buildGeneralDb is shared by every ProxyConfig. Loading one
     * configuration changes the engine used for rules built afterwards by any instance.
     */
    private static RegExpUtility regExpUtility= new RegExpUtility("RadiusListener");  
    
    public ProxyConfig(Database db){
        this.db = db;
    }
    
    //return false in case of unrecoverable error.
    //Missing field of section with some default value is not unrecoverable.
    //return true in case cfg was read and properly set in database
    public boolean readCfgFile(String fileName){
        // Reads the named file directly, without merging the internal rpi.ini. Unlike
        // readConfiguration, it builds no IPv6 address data and handles the VSA attribute list
        // before the RADIUS and NAS sections. Steps that already succeeded stay applied to db when
        // a later one fails.
        SMCompleteConf cfg = new SMCompleteConf();
        try{
            cfg.readConfFile(fileName);
        }catch(IOException ioe){
            logcat.error("RadiusProxy:Error while opening " + fileName,ioe);
            return false;
        }        
        
        if(!buildGeneralDb(cfg)){
            logcat.error("RadiusProxy: Error while reading general configuration");
            return false;
        }
        
        // Properties go into db before buildNASDb runs, because each NAS is given every entry from
        // db.getAllProperties.
        ExternalData[] properties = buildProperties(cfg);
        if(properties==null){
            logcat.error("RadiusProxy: Error while reading property configuration");
            return false;
        }
        db.setProperties(properties);
        
        ExternalData name = buildSubscriberIDProperty(cfg);
        if(name==null){
            logcat.error("RadiusProxy: Error while reading subscriber name configuration");
            return false;
        }
        db.setSubscriberNameData(name);
        
        ExternalData ip = buildSubscriberIpAddrProperty(cfg);
        if(ip==null){
            logcat.error("RadiusProxy: Error while reading subscriber IP address configuration");
            return false;
        }
        db.setSubscriberIpAddr(ip);
        
        ExternalData vpn = buildSubscriberVpnProperty(cfg);
        if(vpn==null){
            logcat.error("RadiusProxy: Error while reading subscriber VPN configuration");
            return false;
        }
        db.setSubscriberVpn(vpn);

        // A null result means no attributes_list is configured, which is allowed. A non-null
        // result with null field data means one listed field had an out-of-range number.
        ExternalData attData = buildsubscriberVSAAttributes(cfg);
        if(attData!=null){
            if(attData.getProprtyFieldData() ==null){
                logcat.error("RadiusProxy: Error while reading subscriber Attributes");
                return false;
            }
            db.setSubscriberAttributeData(attData);
            // The flag is stored on db on every load, but SmmConfig is switched only when the
            // listener is configured to start and SmmConfig's flag is still off, so a reload never
            // turns it off there. The VSA field layout is pushed whenever the db flag is true.
            db.enableExtendedVSASupport=cfg.getBooleanParam(SUBSCRIBER_ATTRIBUTES_SECTION,"enable_extended_vsa_support" , false);
            if(db.isRunning&&!SmmConfig.getExtendedVSASupport()){
                SmmConfig.setExtendedVSASupport(db.enableExtendedVSASupport);
            }
            if(db.enableExtendedVSASupport)
            	SmmConfig.setVSAConfig(attData.getProprtyFieldData());
        }
        
        // RADIUS targets must be loaded before NAS sections, since buildNASDb resolves each NAS
        // target name through db.getRadius.
        if(!buildRadiusDb(cfg)){
            logcat.error("RadiusProxy: Error while reading radius configuration");
            return false;
        }
        
        if(!buildNASDb(cfg)){
            logcat.error("RadiusProxy: Error while reading NAS configuration");
            return false;
        }
        
        return true;
    }
    
    /**
     * Writes db back into templateCfg section by section. getGeneralCfg adds an empty Subscriber
     * Attributes section, and getAttributesCfg runs last so it can fill that section when
     * attribute data exists. No IPv6 address section is written here.
     */
    public void getConfiguration(CompleteConfiguration templateCfg){
        getGeneralCfg(templateCfg);
        getNASCfg(templateCfg);
        getRadiusCfg(templateCfg);
        getPropertiesCfg(templateCfg);
        getSubscriberIDCfg(templateCfg);
        getSubscriberIpAddrCfg(templateCfg);
        getAttributesCfg(templateCfg);
    }
    
    /**
     * Writes the attribute list only when db holds attribute data with at least one field. The
     * list is the comma-joined field names, for example "acct,class", plus one Radius.Field
     * section per name.
     */
    private void getAttributesCfg(CompleteConfiguration templateCfg){
        ExternalData subscriberAttributes = db.getSubscriberAttributeData();
        if(subscriberAttributes!=null){
            RadiusFieldAttribute[] attributeData=subscriberAttributes.getProprtyFieldData();
            if(attributeData.length>0){
                templateCfg.addSection(SUBSCRIBER_ATTRIBUTES_SECTION);
                String dataArray = externalFieldDataArrayToFieldCfg(subscriberAttributes);
                templateCfg.setProperty(SUBSCRIBER_ATTRIBUTES_SECTION, SUBSCRIBER_ATTRIBUTES_LABEL, dataArray);
                templateCfg.setProperty(SUBSCRIBER_ATTRIBUTES_SECTION, "enable_extended_vsa_support", db.getVSASupport());
                externalFieldDataToSectionConfig(templateCfg,subscriberAttributes);
            }
        }
    }
    
    /**
     * Fills cfg with every section and key this class reads, mostly with empty values, as a key
     * template. Per-record sections appear under their bare prefixes, such as "Radius.NAS." and
     * "Radius.Field.". getGeneralCfgKeys copies current db values rather than empty strings.
     */
    public void getConfigurationKeys(CompleteConfiguration cfg)
    {
        getGeneralCfgKeys(cfg);
        getNASCfgKeys(cfg);
        getRadiusCfgKeys(cfg);
        getFieldConfigKeys(cfg);
        getPropertiesCfgKeys(cfg);
        getSubscriberIDCfgKeys(cfg);
        getSubscriberIpAddrCfgKeys(cfg);
        getAttributesCfgKeys(cfg);
        getSubscriberIpv6AddrCfgKeys(cfg);
    }
    
    /**
     * Same as the one-argument overload, starting from an empty configuration created by
     * MBeanConfigurationManager.
     */
    public CompleteConfiguration getConfiguration(){
        CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
        getConfiguration(cfg);
        return cfg;
    }
    
    /**
     * Runs the section validators in a fixed order and returns the first result marked FAILURE, so
     * errors from later groups are not collected in that case. When all pass, the attributes
     * result is returned.
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg){
        ValidationResult res = new ValidationResult();
        res = validateGeneralCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        res = validateNASCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        res = validateRadiusCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        res = validatePropertiesCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        res = validateSubscriberCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        res = validateSubscriberIpAddrCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        res = validateSubscriberIpv6AddrCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        	
        res = validateAttributesCfg(cfg);
        if (res.getResult().equals(FAILURE))
        {
            return res;
        }
        return res;
    }
    /**
     * Passes with no errors when attributes_list is absent or empty. Otherwise every listed field
     * section is checked, with no limit on the count because MAX_NUMBER_OF_ATTRIBUTES is -1. Field
     * types are checked against the attributes section's wider type set.
     */
    public ValidationResult validateAttributesCfg(CompleteConfiguration legCfg){
        ValidationResult res = new ValidationResult();
        Vector attrVector = legCfg.getPropertyList(SUBSCRIBER_ATTRIBUTES_SECTION, SUBSCRIBER_ATTRIBUTES_LABEL);
        if(attrVector==null||attrVector.size()==0)
            return res;
        
        legCfg.getBooleanParam(SUBSCRIBER_ATTRIBUTES_SECTION,"enable_extended_vsa_support" , false);
        boolean isFieldPropertyExist = validateAttribute(legCfg ,res,SUBSCRIBER_ATTRIBUTES_SECTION,SUBSCRIBER_ATTRIBUTES_LABEL,MAX_NUMBER_OF_ATTRIBUTES,false,ATT_TYPE_STRING,DEFAULT_USE_DEFAULT);
        if(!isFieldPropertyExist){
            res.addError( "Missing mandatory property '" +SUBSCRIBER_ATTRIBUTES_LABEL + "' in section [" +SUBSCRIBER_ATTRIBUTES_SECTION+ ']');
            res.setResult(FAILURE);
        }
        return res;
    }
    
    /**
     * Loads the internal configuration and runs mcm's generic validation on it, which records
     * problems on the loaded object. Returns those errors, or null when there are none; null is
     * also returned when the internal configuration cannot be loaded.
     */
    protected static String[] validateInternalConfiguration(String root,MBeanConfigurationManager mcm){
        SMCompleteConf cfg = loadInternalConfiguration(root);
        if(cfg!=null){
            logcat.info("validating RADIUS internal configuration");
            mcm.generalValidateConfiguration(cfg);
            logcat.info("done validating RADIUS internal configuration");
            String[] errors = cfg.getErrors();
            if(errors!=null&&errors.length>0){
                return errors;
            } // else - no errors
        }
        return null;        
    }
    
    /**
     * root is prefixed to the file name as is, so it must end with a path separator: root "conf/"
     * gives "conf/rpi.ini", while "conf" gives "confrpi.ini". A file on disk wins over the
     * classpath resource, and any read failure returns null.
     */
    protected static SMCompleteConf loadInternalConfiguration(String root){
        SMCompleteConf cfg = new SMCompleteConf();
        logcat.debug("Radius Listener LEG - reading internal configuration...");
        String internalFilePath =root+ DEFAULT_INTERNAL_CONFIG_FILE_NAME;
        boolean internalFileExists = false;
        try{
            File internalInRootFile = new File(internalFilePath);  
            if(internalInRootFile.exists()){
                logcat.debug("Radius Listener LEG -reading internal configuration from "+internalFilePath);
                cfg.readConfFile(internalFilePath);
                internalFileExists =true;
            }
        }catch(IOException ioe){
            String error = "Error while opening " + internalFilePath;
            cfg.addError(error);
            return null;
        }
        
        if (!internalFileExists){            
            logcat.debug("Radius Listener LEG - reading internal configuration from JAR");
            try {
                // getSystemResourceAsStream searches the system class loader and returns null when
                // the resource is absent; that case is reported as a load failure.
                InputStream in = ClassLoader.getSystemResourceAsStream(INTERNAL_CLASSPATH_CONFIG_FILE_NAME);
                if (in != null) {
                    cfg.readConfFile(in);
                	return cfg;
                } else {
                	String s = "Failed to read the internal configuration from " +
                    INTERNAL_CLASSPATH_CONFIG_FILE_NAME;
                	cfg.addError(s);
                    return null;
                }
            } catch(Exception ex) {
                String s = "could perform default init from " +
                    INTERNAL_CLASSPATH_CONFIG_FILE_NAME + ": " + ex.getMessage();
                cfg.addError(s);
                return null;
            }
        }
        return cfg;
    }
    
    /**
     * Loads the internal configuration and merges it into generalCfg through
     * overrideExistingSections. The returned object is generalCfg itself, now changed, not a copy.
     */
    public static CompleteConfiguration combineConfiguration(String root,CompleteConfiguration generalCfg){
        SMCompleteConf internalCfg = loadInternalConfiguration(root);
        logcat.debug("Going to combine internal and external configuration");
        generalCfg.overrideExistingSections(internalCfg);            
        return generalCfg;
    }
    
    /**
     * Same pipeline as readCfgFile, run on generalCfg merged with the internal configuration. It
     * adds the IPv6 address step and reads the VSA attribute list last, after the NAS records.
     */
    public boolean readConfiguration(String root,CompleteConfiguration generalCfg){
        CompleteConfiguration cfg = combineConfiguration(root,generalCfg);
        if(cfg==null){
            logcat.error("Radius Listener LEG: error  - combineConfiguration() returned null");
            return false;
        }
        
        logcat.debug("calling buildGeneralDb");
        if(!buildGeneralDb(cfg)){
            logcat.error("RadiusProxy: error while reading general configuration");
            return false;
        }
        
        logcat.debug("calling buildProperties");
        ExternalData[] properties = buildProperties(cfg);
        if(properties==null){
            logcat.error("RadiusProxy: Error while reading property configuration");
            return false;
        }
        db.setProperties(properties);
        
        logcat.debug("calling buildSubscriberIDProperty");
        ExternalData name = buildSubscriberIDProperty(cfg);
        if(name==null){
            logcat.error("RadiusProxy: Error while reading subscriber name configuration");
            return false;
        }
        db.setSubscriberNameData(name);
        
        logcat.debug("calling buildSubscriberIpAddrProperty");
        ExternalData ip = buildSubscriberIpAddrProperty(cfg);
        if(ip==null){
            logcat.error("RadiusProxy: Error while reading subscriber IP address configuration");
            return false;
        }
        db.setSubscriberIpAddr(ip);
        
        // isenableIPV6 was just set by buildGeneralDb from enable_ipv6 in this same configuration,
        // so this step must stay after buildGeneralDb.
        if(db.isenableIPV6){
            ExternalData ipv6 = buildSubscriberIpv6AddrProperty(cfg);
            if(ipv6==null){
                logcat.error("RadiusProxy: Error while reading subscriber IPV6 address configuration");
                return false;
            }
            db.setSubscriberIpv6Addr(ipv6);
        }
        
        ExternalData vpn = buildSubscriberVpnProperty(cfg);
        if(vpn==null){
            logcat.error("RadiusProxy: Error while reading subscriber VPN configuration");
            return false;
        }
        db.setSubscriberVpn(vpn);
        
        logcat.debug("calling buildRadiusDb");
        if(!buildRadiusDb(cfg)){
            logcat.error("RadiusProxy: Error while reading radius configuration");
            return false;
        }
        
        logcat.debug("calling buildNASDb");
        if(!buildNASDb(cfg)){
            logcat.error("RadiusProxy: Error while reading NAS configuration");
            return false;
        }
        
        ExternalData attrData = buildsubscriberVSAAttributes(cfg);
        if(attrData!=null){
            if(attrData.getProprtyFieldData() ==null){
                logcat.error("RadiusProxy: Error while reading subscriber Attributes");
                return false;
            }
            db.setSubscriberAttributeData(attrData);
            db.enableExtendedVSASupport=cfg.getBooleanParam(SUBSCRIBER_ATTRIBUTES_SECTION,"enable_extended_vsa_support" , false);
            if(db.isRunning&&!SmmConfig.getExtendedVSASupport()){
                SmmConfig.setExtendedVSASupport(db.enableExtendedVSASupport);
            }
            if(db.enableExtendedVSASupport)
            	SmmConfig.setVSAConfig(attrData.getProprtyFieldData());
        }

        return true;
    }
    
    
    
    //returns null in case of unrecoverable error - all error messages were already printed
    private RadiusFieldAttribute[] getRadiusFieldAttributeArray(CompleteConfiguration cfg,String sectionLabel,
            String defaultAttributeName,
            int defaultAttributeNumber,
            String defaultAttType){
        // A default attribute number of zero or more suppresses the missing-key warning in
        // getFieldsAttributes. That method returns an empty list, not null, when "fields" is
        // absent, so this path yields an empty array in that case.
        ArrayList list = getFieldsAttributes(cfg,sectionLabel, SECTION_FIELD_LABEL,defaultAttributeNumber>=0);         
        return getRadiusFieldAttributeArray(cfg,sectionLabel,defaultAttributeName ,
                defaultAttributeNumber,defaultAttType,list);
        
        
    }
    /**
     * Builds one RadiusFieldAttribute per field name in list. Each name's Radius.Field section is
     * read without a ValidationResult, so malformed values come back silently as attribute -1.
     * Returns null when an attribute or sub-attribute number is out of range, which callers treat
     * as a failed load.
     */
    private RadiusFieldAttribute[] getRadiusFieldAttributeArray(CompleteConfiguration cfg,String sectionLabel,
            String defaultAttributeName,
            int defaultAttributeNumber,
            String defaultAttType,
            ArrayList list)
    {
        boolean validateInApply = true;
        
        String fieldSectionPrefix = FIELD_SECTION_PREFIX;
        DbAttribute attr = null;        
        RadiusFieldAttribute[] fieldValue = null;
        // Only a null list reaches this branch. With defaultAttributeNumber 1 and name user_name,
        // it builds one string-typed field (code 3) for attribute 1; with -1, it returns an empty
        // array.
        if(list==null){ // will create only one object in case defaultAttributeNumber>-1           
            if(defaultAttributeNumber> DEFAULT_ATTRIBUTE_NUM){                
                fieldValue = new RadiusFieldAttribute[1];
                fieldValue[0]= new RadiusFieldAttribute(defaultAttributeName, 
                        new DbAttribute(defaultAttributeNumber),
                        3);
            }else{
                fieldValue=new RadiusFieldAttribute[0];
            }
            return fieldValue;
        }
        
        int fieldListSize = list.size();
        fieldValue= new RadiusFieldAttribute[fieldListSize];
        String fieldName =null;
        for(int fieldIndex = 0; fieldIndex < fieldListSize; fieldIndex++){
            fieldName =  list.get(fieldIndex).toString() ;
            String sectionFieldName= fieldSectionPrefix + fieldName ;
            // The default is the number as text (for example -1 gives "-1") and is used when the
            // field section has no radius_attribute key. A missing field section yields attribute
            // -1.
            attr = getAttributeCfg(cfg,null,sectionFieldName, defaultAttributeNumber+"");
            int attributeNum = attr.getAttributeNumber();
            // The tunnel tag carries the sub-attribute parsed from the vendor form N(vendor;sub),
            // and is -1 for a bare attribute number.
            int subAttributeNum =attr.getTunnelTag();
            if(attributeNum<-1||attributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error radius_attribute value for " + sectionFieldName+ " is out of bounds (-1 - 255)");
                return null;
                
            }
            if(subAttributeNum<-1||subAttributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error radius_sub_attribute value for " + sectionFieldName+ " is out of bounds (-1 - 255)");
                return null;
            }
            
            // The owning section decides which type names are allowed. With no ValidationResult, a
            // name outside that set comes back as "string" rather than failing.
            String type  = getAttributeTypeCfg(cfg,null,ATTRIBUTE_TYPE_LABEL,sectionFieldName,defaultAttType,sectionLabel);
            int attType;
            // Case-insensitive mapping to type codes: string→3, integer→1, binary→4,
            // ipv6_prefix→5, and anything else, including ip_address, →2. For example, "Integer"
            // maps to 1.
            if(type.compareToIgnoreCase(ATT_TYPE_STRING)==0){
                attType = 3;
            }else if(type.compareToIgnoreCase(ATT_TYPE_INTEGER)==0){
                attType = 1;
            }
            else if(type.compareToIgnoreCase(ATT_TYPE_BIN)==0){
                attType=4;
            }else if(type.compareToIgnoreCase(ATT_TYPE_IPV6_ADDR)==0){
                attType = 5;
            }else {
            	attType = 2;
            }
            fieldValue[fieldIndex]= new RadiusFieldAttribute(fieldName,attr,attType);
            
        }// for loop over list element
        return fieldValue;
    }
    
    /**
     * Builds one ExternalData per Radius.Property section, in configuration order. The first
     * invalid section makes the whole method return null, and both load methods then stop before
     * db.setProperties.
     */
    private ExternalData[] buildProperties(CompleteConfiguration cfg){
        Vector properties = new Vector();
        String[] errorStringArray = new String[]{STRING_ERROR};
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(PROPERTY_SECTION_PREFIX));
        RadiusFieldAttribute[] fieldValue = null;
        
        int numOfSections = sections.length;
        ExternalData sectionData=null;
        for(int sectionIndex = 0; sectionIndex< numOfSections; sectionIndex++){
            String section = sections[sectionIndex].getName();
            // Default attribute -1 means fields with no radius_attribute key are read as attribute
            // -1. Integer is the default attribute type for property fields.
            fieldValue=getRadiusFieldAttributeArray(cfg,section,"-1",-1,ATT_TYPE_INTEGER);
            // A null field array means a field could not be read, and the whole load fails.
            if(fieldValue==null){
                logcat.error("fields does not avaialble for "+section);
                return null;
            }
            String[] packetTypes = cfg.getPropertyArray(section, PACKET_TYPE_LABEL, DEFAULT_PACKET_TYPES);
            // Names become numeric codes here; for example, {"access-request","coa-request"} gives
            // {1,43}.
            int[] packetTypesI = decodePacketTypes(packetTypes, section);
            
            String name = cfg.getStringParam(section, PROPERTY_NAME_LABEL, STRING_ERROR);
            if(name.equals(STRING_ERROR)){
                logcat.error("Error missing " + PROPERTY_NAME_LABEL + " value for " + section);
                return null;
            }
            
            // Property type codes used by ExternalData: string→0, boolean→2, and integer or any
            // other text→1. These differ from the codes validatePropertiesCfg hands to
            // ConfigurationUtil.
            String type= cfg.getStringParam(section,PROPERTY_TYPE_LABEL, PROP_TYPE_INTEGER);
            int propType;
            if(type.equals(PROP_TYPE_STRING)){
                propType=0;
            }else if(type.equals(PROP_TYPE_BOOLEAN)){
                propType =2;
            }else{//integer and default;
                propType =1;
            }
            
            // A one-element array holding STRING_ERROR means the key was absent. It is turned into
            // an empty array, so the length comparison below treats absent and empty alike.
            String[] attVals = cfg.getPropertyArray(section, ATTRIBUTE_VALUES_LABEL, errorStringArray);
            if(attVals.length==1 && attVals[0].equals(STRING_ERROR))
                attVals = new String[0];
            String[] propVals = cfg.getPropertyArray(section, PROPERTY_VALUES_LABEL, errorStringArray);
            if(propVals.length==1 && propVals[0].equals(STRING_ERROR))
                propVals = new String[0];
            
            // The two lists pair up by position, so unequal lengths cannot be paired. For example,
            // attribute values {"1","2"} with property values {"gold","silver"} map 1→gold and
            // 2→silver.
            if(attVals.length != propVals.length ){
                logcat.error("Error " + PROPERTY_VALUES_LABEL + " and " + ATTRIBUTE_VALUES_LABEL + " do not have the same number of elements, for " + section);
                return null;
            }
            // mapping_table.* keys are read only when no paired lists exist. The text after the
            // prefix is the attribute value, and the key's value is the property value.
            if(attVals.length==0){
                CompleteConfFile.Property[] props = cfg.getProperties(SMCompleteConf.getPropertiesFilter(section, MAPPING_TABLE_LABEL_PREFFIX));
                if(props!=null && props.length>0){
                    propVals = new String[props.length];
                    attVals=new String[props.length];
                    for(int i=0; i< props.length; i++){
                        attVals[i]=props[i].getName().substring(MAPPING_TABLE_LABEL_PREFFIX.length());
                        propVals[i]=props[i].getValue();
                    }
                }
            }
            boolean isCustom = cfg.getBooleanParam(section,CUSTOM_PROPERTY_LABEL, DEFAULT_PKG_PROPERTY_USAGE);
            boolean isMandatory = cfg.getBooleanParam(section,MANDATORY_LABEL,DEFAULT_MANDATORY);
            boolean allowNoPolicy = cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);
            Vector ignorePolicyList = cfg.getPropertyList(section, IGNORE_POLICY_LIST);
            boolean useDefault = cfg.getBooleanParam(section,USE_DEFAULT_LABEL,DEFAULT_USE_DEFAULT);
            int defaultValue = cfg.getIntParam(section,DEFAULT_PACKAGE_LABEL,DEFAULT_PKG_PROPERTY_VALUE);
            boolean isEnable = cfg.getBooleanParam(section,ENABLED_LABEL,DEFAULT_ENABLED);
            boolean allowNoPolicyInterim = cfg.getBooleanParam(section,ALLOW_NO_PACKAGE_INTERIM_LABEL,DEFAULT_ALLOW_NO_PACKAGE_INTERIM);
            
            // The ExternalData name is the section name without its prefix; for example,
            // "Radius.Property.Package" gives "Package".
            sectionData = new ExternalData(section.substring(PROPERTY_SECTION_PREFIX.length()),
                    fieldValue,
                    packetTypesI,
                    name,
                    propType,
                    isCustom,
                    isMandatory,
                    allowNoPolicy,
                    allowNoPolicyInterim,
                    ignorePolicyList,
                    useDefault,defaultValue,isEnable);
            // Conversions are registered after construction, one per pair, in list or key order.
            for(int i=0; i<propVals.length; i++){
                sectionData.setAttributePropertyConversion(attVals[i],propVals[i]);
            }
            // Manipulation rules are read from the property section itself through the shared
            // RegExpUtility.
            RegExpRules regExpRules=regExpUtility.getRules(sections[sectionIndex],null);
            sectionData.setRegExpRule(regExpUtility,regExpRules);
            properties.addElement(sectionData);
        }
        // Copies the Vector into a typed array, keeping section order.
        ExternalData[] data = new ExternalData[properties.size()];
        int propSize = properties.size();
        for(int propCnt = 0; propCnt < propSize; propCnt++){
            data[propCnt] = (ExternalData)properties.elementAt(propCnt);
        }
        return data;
    }
    
    /**
     * Returns null when attributes_list is absent or empty, which callers treat as "not
     * configured". Otherwise the listed names are passed explicitly, so the null-list default
     * branch of getRadiusFieldAttributeArray is never taken. Field data is null when a field is
     * out of range, and packet types are left null.
     */
    private ExternalData buildsubscriberVSAAttributes(CompleteConfiguration cfg){
        RadiusFieldAttribute[] data = null;
        
        Vector attrVector = cfg.getPropertyList(SUBSCRIBER_ATTRIBUTES_SECTION, SUBSCRIBER_ATTRIBUTES_LABEL);
        if(attrVector==null||attrVector.size()==0)
            return null;
        data = getRadiusFieldAttributeArray(cfg,SUBSCRIBER_ATTRIBUTES_SECTION,null,1,ATT_TYPE_STRING ,new ArrayList(attrVector));
        ExternalData externalData = new ExternalData("SubscriberName",
                data,
                null,
                "SubscriberName",
                0,
                true,true,false,false,
                null,false,0,true);
        return externalData;        
    }
    
    /**
     * Reads the subscriber ID "fields" with default attribute 1, named user_name, of string type;
     * packet types are all five codes. Field data is null when a listed field is out of range, and
     * empty when "fields" is absent.
     */
    private ExternalData buildSubscriberIDProperty(CompleteConfiguration cfg){
        
        RadiusFieldAttribute[] data = null;
        
        data = getRadiusFieldAttributeArray(cfg,SUBSCRIBER_ID_SECTION_LABEL,DEFAULT_SUB_ID_ATTRIBUTE_NAME,DEFAULT_SUB_ID_ATTRIBUTE_NUM,DEFAULT_SUB_ID_ATTRIBUTE_TYPE);
        ExternalData externalData = new ExternalData("SubscriberName",
                data,
                decodePacketTypes(new String[]{PTYPE_ALL} , SUBSCRIBER_ID_SECTION_LABEL),
                "SubscriberName",
                0,
                true,true,false,false,
                null,false,0,true);
        /**** create manipulation rules *********/
        if (cfg.getProperty(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL)!=null) {
            RegExpRules regExpRules=regExpUtility.getRules(cfg.getSection1(SUBSCRIBER_ID_SECTION_LABEL),null);
            externalData.setRegExpRule(regExpUtility,regExpRules);
        }
        return externalData;
    }
    
    /**
     * Reads vpn_field from the subscriber IP address section; at most one name is allowed. With no
     * name, a placeholder field named "" with attribute -1 is stored and the data stays disabled.
     * Type mapping here is string→3, ip_address→2 and anything else→1, defaulting to integer.
     */
    private ExternalData buildSubscriberVpnProperty(CompleteConfiguration cfg){
        
        ArrayList list=getFieldsAttributes(cfg,IP_ADDR_SECTION_LABEL, VPN_ATTRIBUTE_LABEL,true);
        int listSize = list.size();
        if(listSize>1){
            logcat.error("Error " + FIELD_SECTION_PREFIX + " number of values for " + IP_ADDR_SECTION_LABEL+ " is bigger than 1");
            return null;
        }
        RadiusFieldAttribute[] data = new RadiusFieldAttribute[1];
        boolean isEnable=  false;
        if(listSize==1){
            String fieldName =  list.get(0).toString() ;
            String sectionFieldName= FIELD_SECTION_PREFIX + fieldName ;
            DbAttribute attr = getAttributeCfg(cfg,null,sectionFieldName, DEFAULT_ATTRIBUTE_NUM+"");
            int attributeNum = attr.getAttributeNumber();
            boolean validateInApply = true;
            int subAttributeNum =attr.getTunnelTag();
            if(attributeNum<-1||attributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error " +ATTRIBUTE_LABEL+ " value for " + IP_ADDR_SECTION_LABEL+ " is out of bounds (-1 - 255)");
                return null;
            }
            if(subAttributeNum<-1||subAttributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error " + SUB_ATTRIBUTE_LABEL+" value for " + IP_ADDR_SECTION_LABEL+ " is out of bounds (-1 - 255)");
                return null;
            }
            
            // The four-argument lookup passes the field section as the owning section, so the
            // general type set (string, integer, ip_address) applies.
            String type  = getAttributeTypeCfg(cfg,null,sectionFieldName,ATT_TYPE_INTEGER);
            int attType;
            if(type.compareToIgnoreCase(ATT_TYPE_STRING)==0){
                attType = 3;
            }else if(type.compareToIgnoreCase(ATT_TYPE_IP_ADDR)==0){
                attType = 2;
            }else {
                attType = 1;
            }
            
            data[0] = new RadiusFieldAttribute(fieldName,attr,attType);
            // The data is enabled only for a positive attribute number; 0 or -1 leaves it
            // disabled.
            if (attributeNum>0) {
                isEnable=true;
            }
        }//if more the one was already sent error
        else{
            data[0]=  new RadiusFieldAttribute("",new DbAttribute(DEFAULT_ATTRIBUTE_NUM),3);
        }
        
        ExternalData externalData = new ExternalData("SubscriberVpn",
                data,
                decodePacketTypes(new String[]{PTYPE_ALL},IP_ADDR_SECTION_LABEL),
                "SubscriberVpn",
                0,
                true,true,false,false,
                null,false,0,isEnable);
        return externalData;
    }
    
    /**
     * Same as the VPN reader, but for the "fields" key of the same section. Being static, it needs
     * no Database, and callers store the result themselves. For example, fields "framed" with
     * radius_attribute 8 and type ip_address gives attribute 8, type code 2, enabled.
     */
    public static ExternalData buildSubscriberIpAddrProperty(CompleteConfiguration cfg) {
        
        ArrayList list=getFieldsAttributes(cfg,IP_ADDR_SECTION_LABEL, SECTION_FIELD_LABEL,true);
        int listSize = list.size();
        if(listSize>1){
            logcat.error("Error " + FIELD_SECTION_PREFIX + " number of values for "
                    + IP_ADDR_SECTION_LABEL+ " is " + listSize+ ": bigger than 1");
            return null;
        }
        RadiusFieldAttribute[] data = new RadiusFieldAttribute[1];
        boolean isEnable=  false;
        if(listSize==1){
            String fieldName =  list.get(0).toString() ;
            String sectionFieldName= FIELD_SECTION_PREFIX + fieldName ;
            DbAttribute attr = getAttributeCfg(cfg,null,sectionFieldName, DEFAULT_ATTRIBUTE_NUM+"");
            int attributeNum = attr.getAttributeNumber();
            boolean validateInApply = true;
            int subAttributeNum =attr.getTunnelTag();
            if(attributeNum<-1||attributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error " +ATTRIBUTE_LABEL+ " value for " + IP_ADDR_SECTION_LABEL+ " is out of bounds (-1 - 255)");
                return null;
            }
            if(subAttributeNum<-1||subAttributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error " + SUB_ATTRIBUTE_LABEL+" value for " + IP_ADDR_SECTION_LABEL+ " is out of bounds (-1 - 255)");
                return null;
            }
            
            String type  = getAttributeTypeCfg(cfg,null,sectionFieldName,ATT_TYPE_INTEGER);
            int attType;
            if(type.compareToIgnoreCase(ATT_TYPE_STRING)==0){
                attType = 3;
            }else if(type.compareToIgnoreCase(ATT_TYPE_IP_ADDR)==0){
                attType = 2;
            }else {
                attType = 1;
            }
            
            data[0] = new RadiusFieldAttribute(fieldName,attr,attType);
            if (attributeNum>0) {
                isEnable=true;
            }
        }//if more the one was already sent error
        else {
            data[0]=  new RadiusFieldAttribute("",new DbAttribute(DEFAULT_ATTRIBUTE_NUM),3);
        }
        
        ExternalData externalData = new ExternalData("IpAddr",
                data,
                decodePacketTypes(new String[]{PTYPE_ALL},IP_ADDR_SECTION_LABEL),
                "IpAddr",
                0,
                true,true,false,false,
                null,false,0,isEnable);
        return externalData;
    }
    
    
    /**
     * IPv6 counterpart: at most one field, ipv6_prefix by default. "string" maps to code 3 and
     * every other accepted name to 5. The owning section passed to the type lookup limits names to
     * string and ipv6_prefix, and any other name is replaced by "string".
     */
    public static ExternalData buildSubscriberIpv6AddrProperty(CompleteConfiguration cfg) {
        ArrayList list=getFieldsAttributes(cfg,IPV6_ADDR_SECTION_LABEL, SECTION_FIELD_LABEL,true);
        int listSize = list.size();
        if(listSize>1){
            logcat.error("Error " + FIELD_SECTION_PREFIX + " number of values for "
                    + IPV6_ADDR_SECTION_LABEL+ " is " + listSize+ ": bigger than 1");
            return null;
        }
        
        RadiusFieldAttribute[] data = new RadiusFieldAttribute[1];
        boolean isEnable=  false;
        if(listSize==1){
            String fieldName =  list.get(0).toString() ;
            String sectionFieldName= FIELD_SECTION_PREFIX + fieldName ;
            DbAttribute attr = getAttributeCfg(cfg,null,sectionFieldName, DEFAULT_ATTRIBUTE_NUM+"");
            int attributeNum = attr.getAttributeNumber();
            boolean validateInApply = true;
            int subAttributeNum =attr.getTunnelTag();
            if(attributeNum<-1||attributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error " +ATTRIBUTE_LABEL+ " value for " + IP_ADDR_SECTION_LABEL+ " is out of bounds (-1 - 255)");
                return null;
            }
            if(subAttributeNum<-1||subAttributeNum>MAX_VALUE_OF_ATTRIBUTE_ID){
                logcat.error("Error " + SUB_ATTRIBUTE_LABEL+" value for " + IP_ADDR_SECTION_LABEL+ " is out of bounds (-1 - 255)");
                return null;
            }
            String type  = getAttributeTypeCfg(cfg,null,ATTRIBUTE_TYPE_LABEL,sectionFieldName,ATT_TYPE_IPV6_ADDR,IPV6_ADDR_SECTION_LABEL);
            int attType;
            if(type.compareToIgnoreCase(ATT_TYPE_STRING)==0){
                attType = 3;
            }else {
                attType = 5;
            }
            data[0] = new RadiusFieldAttribute(fieldName,attr,attType);
            if (attributeNum>0) {
                isEnable=true;
            }
            
            
        }//if more the one was already sent error
        else {
            data[0]=  new RadiusFieldAttribute("",new DbAttribute(DEFAULT_ATTRIBUTE_NUM),3);
        }
        
        ExternalData externalData = new ExternalData("Ipv6Addr",
                data,
                decodePacketTypes(new String[]{PTYPE_ALL},IPV6_ADDR_SECTION_LABEL),
                "Ipv6Addr",
                0,
                true,true,false,false,
                null,false,0,isEnable);
        return externalData;
    }
    
    
    
    /**
     * Joins field names with commas, the form getFieldsAttributes splits again; for example, names
     * user and nas give "user,nas". Null data or null field data gives "".
     */
    private String externalFieldDataArrayToFieldCfg(ExternalData data){
        if(data==null)
            return "";
        RadiusFieldAttribute[]  attributeData= data.getProprtyFieldData();
        if(attributeData==null)
            return "";
        int attLength = attributeData.length;
        String attName=null;
        StringBuffer res=new StringBuffer();
        for(int i=0; i<attLength; i++){
            attName=attributeData[i].getAttributeName();
            if(i==0)
                res.append(attName);
            else
                res.append(',' + attName);
        }
        return res.toString();
    }
    
    /**
     * Joins the static per-field forms with commas, for example "1,VSA(9;1)". Returns "" for null
     * or empty data.
     */
    public static String externalDataArrayToAttrCfg(ExternalData data){
        if(data==null)
            return "";
        RadiusFieldAttribute[]  attributeData= data.getProprtyFieldData();
        if(attributeData==null || attributeData.length==0)
            return "";
        String res=null;
        String[] attr = externalDataToAttrCfg(data);
        int attLength=attr.length;
        for(int i=0; i<attLength; i++){
            if(res==null)
                res=attr[i];
            else
                res = res.concat(',' + attr[i]);
        }
        return res;
    }
    
    /**
     * Fields with a tunnel tag are written as N(vendorId;subAttribute), for example 26(9;1).
     * All other fields are written as the bare attribute number.
     */
    public String externalDataToAttrCfg(RadiusFieldAttribute attributeData){
        // The "26(9;1)" form round-trips through getAttributeCfg, which splits it on "(", ";" and
        // ")" into six tokens: 26, (, 9, ;, 1, ).
        if(attributeData==null)
            return "";
        DbAttribute dbAtt = attributeData.getAttribute();
        int subAtt = dbAtt.getTunnelTag();   
        if(subAtt!=-1){
            return dbAtt.getAttributeNumber() + "(" + dbAtt.getVendorID() +';'+subAtt + ')';
        }
        
        return dbAtt.getAttributeNumber() + "";
    }
    
    /**
     * Unlike the instance overload, a field with a tunnel tag is written with the literal "VSA" in
     * place of its attribute number, for example "VSA(9;1)". Fields without a tunnel tag give the
     * bare number.
     */
    public static String[] externalDataToAttrCfg(ExternalData data){
        if(data==null)
            return new String[0];
        RadiusFieldAttribute[] attributeData = data.getProprtyFieldData();
        int size = attributeData.length;
        String[] retData = new String[size];
        for(int i=0; i<size; i++){
            DbAttribute dbAtt = attributeData[i].getAttribute();
            int subAtt = dbAtt.getTunnelTag();   
            if(subAtt!=-1){
                //(vendorId;subAttId)
                retData[i] = "VSA(" + dbAtt.getVendorID() +';'+subAtt + ')';
            }else{
                retData[i] = dbAtt.getAttributeNumber() + "";
            }
        }
        return retData;
    }
    
    
    
    /**
     * Writes one Radius.Field section per field, holding its attribute spec and type name, but
     * only when addSection returns true for that name. A placeholder field named "" gives the
     * section "Radius.Field.".
     */
    private void externalFieldDataToSectionConfig( CompleteConfiguration cfg, ExternalData data)
    {
        RadiusFieldAttribute[] radiusDataArr = data.getProprtyFieldData();
        int radiusDataLength = radiusDataArr.length;
        String sectionName = null;
        for(int i=0; i< radiusDataLength; i++)
        {
            sectionName = FIELD_SECTION_PREFIX + radiusDataArr[i].getAttributeName();
            if (cfg.addSection(sectionName))
            {
                cfg.setProperty(sectionName, ATTRIBUTE_LABEL, externalDataToAttrCfg(radiusDataArr[i])); // attribute
                
                cfg.setProperty(sectionName, ATTRIBUTE_TYPE_LABEL, externalDataToAttrTypeCfg(radiusDataArr[i]));
                
            }
        }
    }
    
    /**
     * Comma-joins the static per-field type names, for example "integer,string". Returns "" for
     * null data or no fields.
     */
    public String externalDataArrayToAttrTypeCfg(ExternalData data){
        if(data==null)
            return "";
        String res=null;
        String[] attr = externalDataToAttrTypeCfg(data);
        if(attr==null||attr.length==0)
            return "";
        for(int i=0; i<attr.length; i++){
            if(res==null)
                res=attr[i];
            else
                res = res.concat(',' + attr[i]);
        }
        return res;
    }
    
    /**
     * Checks the types in the order integer, string, ip, binary. Anything else is reported as
     * ipv6_prefix.
     */
    public String externalDataToAttrTypeCfg(RadiusFieldAttribute attributeValue){
        // The names returned are the ones getAttributeTypeCfg accepts back on load.
        if(attributeValue==null)
            return "";
        if(attributeValue.isAttributeInteger())
            return ATT_TYPE_INTEGER;
        else if(attributeValue.isAttributeString())
            return ATT_TYPE_STRING;
        else if(attributeValue.isAttributeIpAddr())
            return ATT_TYPE_IP_ADDR;
        else if(attributeValue.isAttributeBinary())
            return ATT_TYPE_BIN;
        else return ATT_TYPE_IPV6_ADDR;
    }
    
    /**
     * Tests integer, string and binary, and maps every other type to ip_address. An ipv6_prefix
     * field is therefore reported as ip_address here, while the instance overload reports it as
     * ipv6_prefix.
     */
    public static String[] externalDataToAttrTypeCfg(ExternalData data){
        if(data==null)
            return new String[0];
        RadiusFieldAttribute[] attributeValue = data.getProprtyFieldData();
        int size = attributeValue.length;
        String[] strRetVal = new String[size];
        for(int i=0; i<size; i++){
            if(attributeValue[i].isAttributeInteger())
                strRetVal[i]=ATT_TYPE_INTEGER;
            else if(attributeValue[i].isAttributeString())
                strRetVal[i]=ATT_TYPE_STRING;
            else if(attributeValue[i].isAttributeBinary())
                strRetVal[i]=ATT_TYPE_BIN;
            else
                strRetVal[i]=ATT_TYPE_IP_ADDR;
        }
        return strRetVal;
    }
    
    /**
     * Key template for field sections, under the bare prefix.
     */
    private void getFieldConfigKeys( CompleteConfiguration cfg) {
        String section = FIELD_SECTION_PREFIX;
        cfg.addSection( section );
        cfg.setProperty( section ,ATTRIBUTE_LABEL, "");
        cfg.setProperty( section ,ATTRIBUTE_TYPE_LABEL, "");
    }
    /**
     * Writes the subscriber ID section only when db holds at least one field: the joined names,
     * their field sections and the manipulation rules. Always returns true.
     */
    private boolean getSubscriberIDCfg(CompleteConfiguration templateCfg){
        
        ExternalData subscriberName = db.getSubscriberNameData();
        if(subscriberName!=null){
            RadiusFieldAttribute[]  attributeData= subscriberName.getProprtyFieldData();
            if(attributeData.length>0){
                templateCfg.addSection(SUBSCRIBER_ID_SECTION_LABEL);
                String dataArray = externalFieldDataArrayToFieldCfg(subscriberName);
                templateCfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL, dataArray);
                externalFieldDataToSectionConfig(templateCfg,subscriberName);
                regExpUtility.getManipulationConfiguration(templateCfg,SUBSCRIBER_ID_SECTION_LABEL,subscriberName.getManipulationRuleObj());
            }
        }
        
        return true;
    }
    /**
     * Key template for the subscriber ID section, including max_fields_attribute and the
     * manipulation keys from RegExpUtility.
     */
    private void getSubscriberIDCfgKeys(CompleteConfiguration cfg){        
        cfg.addSection(SUBSCRIBER_ID_SECTION_LABEL);
        cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL, "");
        cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES_STR, "");
        regExpUtility.getSectionIDCfgKeys(cfg,SUBSCRIBER_ID_SECTION_LABEL,true,false);
    }
    /**
     * The IPv4 field and the VPN field share one section, stored under "fields" and vpn_field.
     * Loading stores a placeholder named "" when none is configured, so the written value can be
     * "" and a "Radius.Field." section can appear.
     */
    private boolean getSubscriberIpAddrCfg(CompleteConfiguration templateCfg){
        
        ExternalData subscriber = db.getSubscriberIpAddr();
        if(subscriber!=null){
            templateCfg.addSection(IP_ADDR_SECTION_LABEL);
            String dataArray = externalFieldDataArrayToFieldCfg(subscriber);
            templateCfg.setProperty(IP_ADDR_SECTION_LABEL, SECTION_FIELD_LABEL, dataArray);
            externalFieldDataToSectionConfig(templateCfg,subscriber);
        }
        subscriber = db.getSubscriberVpn();
        if(subscriber!=null){
            templateCfg.addSection(IP_ADDR_SECTION_LABEL);
            String dataArray = externalFieldDataArrayToFieldCfg(subscriber);
            templateCfg.setProperty(IP_ADDR_SECTION_LABEL, VPN_ATTRIBUTE_LABEL, dataArray);
            externalFieldDataToSectionConfig(templateCfg,subscriber);
        }
        return true;
    }
    private void getSubscriberIpAddrCfgKeys(CompleteConfiguration cfg) {
        cfg.addSection(IP_ADDR_SECTION_LABEL);
        cfg.setProperty(IP_ADDR_SECTION_LABEL, SECTION_FIELD_LABEL, "");
        cfg.setProperty(IP_ADDR_SECTION_LABEL, VPN_ATTRIBUTE_LABEL, "");
    }
    
    /**
     * Template only; getConfiguration writes no IPv6 address data.
     */
    private void getSubscriberIpv6AddrCfgKeys(CompleteConfiguration cfg) {
        cfg.addSection(IPV6_ADDR_SECTION_LABEL);
        cfg.setProperty(IPV6_ADDR_SECTION_LABEL, SECTION_FIELD_LABEL, "");
    }
    
    /**
     * Maps names to codes, case-sensitively: access-accept→2, access-request→1,
     * accounting-request→4, accounting-response→5, coa-request→43. "all" anywhere returns
     * {2,1,4,5,43} regardless of the other entries, "none" returns an empty array, and an unknown
     * name is logged and returns null. property is used only in the log message.
     */
    public static int[] decodePacketTypes(String[] packetTypes, String property){
        int[] packetTypesI;
        packetTypesI = new int[packetTypes.length];
        for(int i=0; i<packetTypes.length; i++){
            if(packetTypes[i].equals(PTYPE_ACCESS_ACCEPT)){
                packetTypesI[i] = 2;
            }else if(packetTypes[i].equals(PTYPE_ACCESS_REQUEST)){
                packetTypesI[i] = 1;
            }else if(packetTypes[i].equals(PTYPE_ACCOUNT_REQUEST)){
                packetTypesI[i] = 4;
            }else if(packetTypes[i].equals(PTYPE_ACCOUNT_RESPONSE)){
                packetTypesI[i] = 5;
            }else if(packetTypes[i].equals(PTYPE_COA_REQUEST)){
                packetTypesI[i] = 43;
            }else if(packetTypes[i].equals(PTYPE_ALL)){
                packetTypesI = new int[5];
                packetTypesI[0] = 2;
                packetTypesI[1] = 1;
                packetTypesI[2] = 4;
                packetTypesI[3] = 5;
                packetTypesI[4] = 43;
                return packetTypesI;
            }else if(packetTypes[i].equals(PTYPE_NONE)){
                // "none" returns an empty array and ignores the other entries.
                return new int[0];
            }else{
                logcat.error("Error missing " + PACKET_TYPE_LABEL + " value for " + property+ '(' + packetTypes[i] + ')');
                return null;
            }
        }
        return packetTypesI;
    }
    
    /**
     * Collects one message per unrecognised name. The accepted set matches decodePacketTypes.
     */
    public Vector validatePacketTypes(String property, String[] packetTypes){
        // Collected messages name the property argument, so validatePropertiesCfg, which passes
        // the key label, gets messages without the section name. An empty Vector means every name
        // is accepted.
        Vector v = new Vector();
        for(int i=0; i<packetTypes.length; i++){
            if(!(packetTypes[i].equals(PTYPE_ACCESS_ACCEPT) || packetTypes[i].equals(PTYPE_ACCESS_REQUEST) || packetTypes[i].equals(PTYPE_ACCOUNT_REQUEST) || packetTypes[i].equals(PTYPE_ACCOUNT_RESPONSE)
            || packetTypes[i].equals(PTYPE_COA_REQUEST) || packetTypes[i].equals(PTYPE_ALL) || packetTypes[i].equals(PTYPE_NONE)))
                v.addElement("Error " + PACKET_TYPE_LABEL + " value for " + property+ '(' + packetTypes[i] + ')');
        }
        return v;
    }
    
    /**
     * An empty array becomes "none" and an array of exactly five codes becomes "all". Otherwise
     * each code is named, and an unknown code returns null.
     */
    public static Vector encodePacketTypes(int[] packetTypes, String property){
        // Length is the only test for "all": any five codes, such as {2,1,4,5,43} from decoding
        // "all", encode as "all". Five names listed one by one therefore come back as "all", and
        // any other length comes back name by name.
        Vector vec = new Vector();
        if(packetTypes.length ==0){
            vec.addElement(PTYPE_NONE);
            return vec;
        }else if(packetTypes.length ==5){
            vec.addElement(PTYPE_ALL);
            return vec;
        }else {
            for(int i =0; i< packetTypes.length; i++){
                if(packetTypes[i] ==  2)
                    vec.addElement(PTYPE_ACCESS_ACCEPT);
                else if(packetTypes[i] ==  1)
                    vec.addElement(PTYPE_ACCESS_REQUEST);
                else if(packetTypes[i] ==  4)
                    vec.addElement(PTYPE_ACCOUNT_REQUEST);
                else if(packetTypes[i] ==  5)
                    vec.addElement(PTYPE_ACCOUNT_RESPONSE);
                else if(packetTypes[i]==43)
                    vec.addElement(PTYPE_COA_REQUEST);
                else{
                    logcat.error("Error failed encoding " + PACKET_TYPE_LABEL + " value for " + property + '(' + packetTypes[i] + ')');
                    return null;
                }
            }
        }
        return vec;
    }
    
    /**
     * Comma-joins the names; for example, {1,4} gives "access-request,accounting-request" and {}
     * gives "none". "dummy" only fills the log text.
     */
    public static String encodePacketTypes(int[] packetTypes){
        Vector types = encodePacketTypes(packetTypes,"dummy");
        String str;
        if(types.size()> 0){
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(types.elementAt(0).toString());
            int trypesSize=types.size();
            for(int i =1; i<trypesSize; i++){
                strBuffer.append(',' + types.elementAt(i).toString());
            }
            str = strBuffer.toString();
        }else str = new String();
        return str;
    }
    
    /**
     * Comma-joins msgs in order; an empty array gives "".
     */
    public static String toSeparatedString(String[] msgs){
        String str;
        if(msgs.length> 0){
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(msgs[0]);
            for(int i =1; i<msgs.length; i++){
                strBuffer.append(',' + msgs[i]);
            }
            str = strBuffer.toString();
        }else str = new String();
        return str;
    }
    
    /**
     * Builds one NasRecord per Radius.NAS section. domain, NAS_identifier, IP_address and secret
     * are required, and the IP must pass IpAddress.parseIp. Target lists are optional in
     * listen-only mode and only warned about otherwise, but every named target must already exist
     * in db. Returns false at the first bad section, leaving earlier NASes added.
     */
    private boolean buildNASDb(CompleteConfiguration cfg){
        String[] errorStringArray = new String[]{STRING_ERROR};
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(NAS_SECTION_LABEL));
        NasRecord nas = null;
        String section;
        String domain;
        String id;
        String ip;
        String secret;
        for(int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++){
            section = sections[sectionIndex].getName();
            logcat.debug("reading section " + section);
            domain = cfg.getStringParam(section, DOMAIN_NAME_LABEL, STRING_ERROR);
            if(domain.equals(STRING_ERROR)){
                logcat.error("Error missing " + DOMAIN_NAME_LABEL +" value for " + section);
                return false;
            }
            
            id = cfg.getStringParam(section, IDENTIFIER_LABEL, STRING_ERROR);
            if(id.equals(STRING_ERROR)){
                logcat.error("Error missing " + IDENTIFIER_LABEL + " value for " + section);
                return false;
            }
            
            ip = cfg.getStringParam(section, IP_ADDRESS_LABEL, STRING_ERROR);
            if(ip.equals(STRING_ERROR)){
                logcat.error("Error missing " + IP_ADDRESS_LABEL + " value for " + section);
                return false;
            }
            try{
                // A NumberFormatException from the parse is the rejection signal; only the
                // original text is stored in the record.
                IpAddress.parseIp(ip);
            }catch(NumberFormatException nfe){
                logcat.error("Error invalid " + IP_ADDRESS_LABEL + " value for " + section);
                return false;
            }
            
            secret = cfg.getStringParam(section, SECRET_LABEL, STRING_ERROR);
            if(secret.equals(STRING_ERROR)){
                logcat.error("Error missing " + SECRET_LABEL + " value for " + section);
                return false;
            }
            logcat.debug("creating NAS section " + section);
            // The NAS name is the section suffix; NAS_identifier is kept separately as its id.
            nas  = new NasRecord(section.substring(NAS_SECTION_LABEL.length()), id , ip, domain ,secret);
            
            // A one-element STRING_ERROR array marks an absent key. A present list is resolved
            // name by name, and an unknown name fails the load.
            String[] authRadiuses = cfg.getPropertyArray(section, AUTH_RADIUS_TARGETS_LABEL, errorStringArray);
            if(authRadiuses.length == 1 && authRadiuses[0].equals(STRING_ERROR) ){
                if(!db.listenOnly){
                    logcat.warn("WARNING missing " + AUTH_RADIUS_TARGETS_LABEL + " value for " + section);
                } //else -listen_only mode - this parameter is optional
            }else{            
                
                for(int i = 0; i < authRadiuses.length; i++){
                    RadiusTargetRecord rt = db.getRadius(authRadiuses[i]);
                    if(rt == null ){
                        logcat.error("Error in " + AUTH_RADIUS_TARGETS_LABEL
                                + '@' + section + ": invalid radius name - " + authRadiuses[i]);
                        return false;
                    }
                    nas.addAuthenticationRadius(rt);
                }
            }
            
            String[] acctRadiuses = cfg.getPropertyArray(section, ACCT_RADIUS_TARGETS_LABEL, errorStringArray);
            if(acctRadiuses.length ==1 && acctRadiuses[0].equals(STRING_ERROR)){
                if(!db.listenOnly){
                    logcat.warn("WARNINIG missing " + ACCT_RADIUS_TARGETS_LABEL + " value for " + section);
                } //else - listen_only mode - this parameter is optional
            }else{                        
                for(int i = 0; i < acctRadiuses.length; i++){
                    RadiusTargetRecord rt = db.getRadius(acctRadiuses[i]);
                    if(rt == null ){
                        logcat.error("Error in " + ACCT_RADIUS_TARGETS_LABEL + '@' + section
                                + ": invalid radius name - " + acctRadiuses[i]);
                        return false;
                    }
                    nas.addAccountingRadius(rt);
                }
            }
            
            // Every property already in db is attached to this NAS. addExternalData returns false
            // for a duplicate name, which fails the load.
            ExternalData[] eds = db.getAllProperties();
            for(int i=0; i<eds.length; i++){
                if(!nas.addExternalData(eds[i])){
                    logcat.error("Error: a property with the same name already exists - " + eds[i] + ',' + nas.getId());
                    return false;
                }
            }
            
            boolean waitForAccounting = cfg.getBooleanParam(section, WAIT_4_ACCT_LABEL, DEFAULT_WAIT_4_ACCT);
            // Default failover threshold 10. NASCfgChanged uses the same default, so both must
            // change together.
            int failoverThreshold = cfg.getIntParam(section, FAILOVER_RETX_LABEL, 10);
            nas.setWaitForAccounting(waitForAccounting);
            nas.setFailOverThreshold(failoverThreshold);
            //add the NAS to the DB
            logcat.debug("applying NAS " + nas.getName());
            if(!db.addNas(nas)){
                logcat.debug("failed to apply NAS " + nas.getName());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds one RadiusTargetRecord per Radius.Radius section, named by the section suffix.
     * IP_address must be present and parse, secret is required, and ports default to 1812 and
     * 1813. Returns false on the first bad section.
     */
    private boolean buildRadiusDb(CompleteConfiguration cfg){
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(RADIUS_SECTION_LABEL));
        String ip;
        String secret;
        int authPort;
        int acctPort;
        RadiusTargetRecord radius = null;
        for(int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++){
            String section = sections[sectionIndex].getName();
            ip = cfg.getStringParam(section, IP_ADDRESS_LABEL, STRING_ERROR);
            if(ip.equals(STRING_ERROR)){
                logcat.error("Error missing " + IP_ADDRESS_LABEL + " value for " + section );
                return false;
            }
            try{
                IpAddress.parseIp(ip);
            }catch(NumberFormatException nfe){
                logcat.error("Error invalid " + IP_ADDRESS_LABEL + " value for " + section);
                return false;
            }
            
            secret = cfg.getStringParam(section, SECRET_LABEL, STRING_ERROR);
            if(secret.equals(STRING_ERROR)){
                logcat.error("Error missing " + SECRET_LABEL + " value for " + section );
                return false;
            }
            
            authPort = cfg.getIntParam(section, AUTHENTICATION_PORT_LABEL, DEFAULT_AUTHENTICATION_PORT);
            acctPort = cfg.getIntParam(section, ACCOUNTING_PORT_LABEL, DEFAULT_ACCOUNTING_PORT);
            
            radius = new RadiusTargetRecord(section.substring(RADIUS_SECTION_LABEL.length()), ip, secret );
            radius.setPorts(authPort, acctPort);
            //add radius to DB
            db.addRadius(radius);
        }
        return true;
    }
    
    /**
     * Copies listener, UM, SMM and aging settings into db fields. Returns false only when
     * standalone is on and a UM key is missing, and by then the listener fields are already set.
     */
    private boolean buildGeneralDb(CompleteConfiguration cfg){
        db.standalone = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, STANDALONE_LABEL, DEFAULT_STANDALONE);
        db.isRunning = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, START_LABEL, DEFAULT_RUNNING);
        // runCfg keeps the configured start value. getGeneralCfg writes runCfg, while readCfgFile
        // and readConfiguration test isRunning.
        db.runCfg = db.isRunning;
        db.proxyAllPacketTypes = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, PROXY_ALL_PT_LABEL, DEFAULT_PROXY_ALL_PT);
        db.acctPacketTypes = cfg.getPropertyArray(RADIUS_LISTENER_SECTION_LABEL, ACCT_PACKET_TYPES_LABEL, DEFAULT_ACCT_PACKET_TYPES) ;
        db.isenableIPV6=cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, ENABLE_IPV6_LABEL, DEFAULT_ENABLE_IPV6);
        
        // A blank or absent ip leaves listenerIp null. A name InetAddress.getByName cannot resolve
        // is logged and also leaves it null, so the load continues.
        try{
            String ip = getListenerIp(cfg);
            if (ip!=null) {
                db.listenerIp = InetAddress.getByName(ip);
            }
            else {
                db.listenerIp = null;
            }
        }catch(UnknownHostException uhe){
            logcat.error(uhe,uhe);
            db.listenerIp = null;
        }
        db.authPort =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, AUTHENTICATION_PORT_LABEL, DEFAULT_AUTHENTICATION_PORT);
        db.acctPort =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, ACCOUNTING_PORT_LABEL, DEFAULT_ACCOUNTING_PORT);
        db.coaPort =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, COA_PORT_LABEL, DEFAULT_COA_PORT);
        db.coaEnabled=cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, COA_ENABLE_LABEL, DEFAULT_COA_ENABLE);
        
        // These defaults (8 threads, queue 20000, receive buffer 1048576 and send buffer 131072)
        // appear again as literals in validateGeneralCfg and generalCfgChanged, and all three
        // places must agree.
        int maxListenerThread =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL,
                MAX_LISTENER_THREAD_LABEL, 8 );
        db.setMaxListenerThread(maxListenerThread);
        
        int maxRadiusQueueSize =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL,
                RADIUS_QUEUE_SIZE_LABEL,
                20000);
        db.setRadiusQueueSize(maxRadiusQueueSize);
        
        int maxSocketBufferSize =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL,
                SOCKET_RECV_BUFFER_LABEL,
                1048576);
        db.setSocketRecvBuffer(maxSocketBufferSize);
        
        maxSocketBufferSize =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL,
                SOCKET_SEND_BUFFER_LABEL,
                131072);
        db.setSocketSendBuffer(maxSocketBufferSize);
        // The raw text, null when absent, is converted by InterimAgingTimeOut. A result of zero or
        // below, such as for "0", falls back to the Database default.
        String timeOut = cfg.getProperty(RADIUS_LISTENER_SECTION_LABEL, INTERIM_AGING_TIME_OUT_LABEL);
        int interimAgingTimeOut = InterimAgingTimeOut.convertCfgToSecs(timeOut,true);
        db.setInterimAgingTimeOut(interimAgingTimeOut > 0? interimAgingTimeOut :Database.DEFAULT_INTERIM_AGING_TIME_OUT);        
        
        db.enableProxyEngineLogSuccess = cfg.getBooleanParam( RADIUS_LISTENER_SECTION_LABEL,
                RADIUS_MSG_LOGGING_LABEL, DEFAULT_RADIUS_MSG_LOGGING);
        
        db.enableProxyEngineInternalDebug = cfg.getBooleanParam( RADIUS_LISTENER_SECTION_LABEL,
                RADIUS_MSG_DEBUG_LOGGING_LABEL, DEFAULT_RADIUS_MSG_DEBUG_LOGGING);
        db.listenOnly = cfg.getBooleanParam (RADIUS_LISTENER_SECTION_LABEL,
                LISTEN_ONLY_LABEL, DEFAULT_LISTEN_ONLY);
        db.sendResponseWhenListenOnly = cfg.getBooleanParam (RADIUS_LISTENER_SECTION_LABEL,
                REPLY_ON_LISTEN_ONLY_LABEL, DEFAULT_REPLY_ON_LISTEN_ONLY);
        db.handlePropertiesOnLogout = cfg.getBooleanParam (RADIUS_LISTENER_SECTION_LABEL,
                HANDLE_PROPERTIES_ON_LOGOUT_LABEL,DEFAULT_HANDLE_PROPERTIES_ON_LOGOUT);
        
        // UM address, user and password are required only in standalone mode; any absent key fails
        // the load.
        if(db.standalone){
            db.umIp = cfg.getStringParam(UM_SECTION_LABEL, IP_ADDRESS_LABEL, STRING_ERROR);
            if(db.umIp.equals(STRING_ERROR)){
                logcat.error("Error missing " + IP_ADDRESS_LABEL + " value for " + UM_SECTION_LABEL);
                return false;
            }
            
            db.umUser = cfg.getStringParam(UM_SECTION_LABEL, USER_LABEL, STRING_ERROR);
            if(db.umUser.equals(STRING_ERROR)){
                logcat.error("Error missing " + USER_LABEL + " value for " + UM_SECTION_LABEL);
                return false;
            }
            db.umPassword = cfg.getStringParam(UM_SECTION_LABEL, PASSWORD_LABEL, STRING_ERROR);
            if(db.umPassword.equals(STRING_ERROR)){
                logcat.error("Error missing " + PASSWORD_LABEL + " value for " + UM_SECTION_LABEL);
                return false;
            }
        }
        
        // SMM and aging keys fall back to the class defaults; no range checks run here.
        db.loginOp= cfg.getStringParam(SMM_SECTION_LABEL,LOGIN_LABEL,DEFAULT_LOGIN_OP);
        db.logoutOp = cfg.getStringParam(SMM_SECTION_LABEL,LOGOUT_LABEL,DEFAULT_LOGOUT_OP);
        db.apiClass = cfg.getStringParam(SMM_SECTION_LABEL,API_LABEL,DEFAULT_API_CLASS);
        
        db.agingInterval = cfg.getIntParam(AGING_SECTION_LABEL, INTERVAL_LABEL, DEFAULT_AGING_INTERVAL);
        db.agingSubscriberThreshold = cfg.getIntParam(AGING_SECTION_LABEL, SUBSCRIBER_THRESHOLD_LABEL, DEFAULT_SUBSCRIBER_THRESHOLD);
        db.agingSessionThreshold = cfg.getIntParam(AGING_SECTION_LABEL,SESSION_THRESHOLD_LABEL, DEFAULT_SESSION_THRESHOLD);
        // Hands the whole listener section to the static RegExpUtility, which every ProxyConfig
        // shares.
        regExpUtility.setEngine(cfg.getSection1(RADIUS_LISTENER_SECTION_LABEL));
        return true;
    }
    
    
    
    /**
     * Unlike validateConfiguration, collects every problem in the general sections before
     * returning, marking the result FAILURE on each.
     */
    private ValidationResult validateGeneralCfg(CompleteConfiguration cfg)
    {
        ValidationResult res = new ValidationResult();
        String[] errors = ConfigurationUtil.validate(RADIUS_LISTENER_SECTION_LABEL, GENERAL_PARAMETERS_LABELS, cfg, GENERAL_PARAMETERS_TYPES);
        if (errors != null && errors.length>0 )
        {
            res.addErrors(errors);
            res.setResult(FAILURE);
        }
        
        // Each accounting packet type must be start, interim or stop, compared case-insensitively;
        // the three defaults pass when the key is absent.
        String[] acctPacketTypes = cfg.getPropertyArray(RADIUS_LISTENER_SECTION_LABEL, ACCT_PACKET_TYPES_LABEL, DEFAULT_ACCT_PACKET_TYPES) ;
        if (acctPacketTypes!=null)
        {
            for (int i=0; i< acctPacketTypes.length; i++)
            {
                if (!acctPacketTypes[i].equalsIgnoreCase(PTYPE_ACCT_START) &&
                        !acctPacketTypes[i].equalsIgnoreCase(PTYPE_ACCT_INTERIM) &&
                        !acctPacketTypes[i].equalsIgnoreCase(PTYPE_ACCT_STOP))
                {
                    res.addError("Unknown packet type " + acctPacketTypes[i] + " in parameter " + ACCT_PACKET_TYPES_LABEL + " in section " + RADIUS_LISTENER_SECTION_LABEL);
                    res.setResult(FAILURE);
                }
                
            }
        }
        
        try
        {
            // A host name is resolved here, so validation may perform a name lookup. A blank or
            // absent ip is not checked.
            String listenerIPStr=getListenerIp(cfg);
            if (listenerIPStr!=null) {
                InetAddress.getByName(listenerIPStr);
            }
        }
        catch(UnknownHostException uhe)
        {
            res.addError("Unknown IP address in parameter " + IP_LABEL + " in section " + RADIUS_LISTENER_SECTION_LABEL);
            res.setResult(FAILURE);
        }
        
        boolean standalone = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, STANDALONE_LABEL, DEFAULT_STANDALONE);
        if(standalone){
            // UM keys are validated only in standalone mode, matching the condition in
            // buildGeneralDb.
            String error = ConfigurationUtil.validate(UM_SECTION_LABEL, IP_ADDRESS_LABEL, cfg.getProperty(UM_SECTION_LABEL, IP_ADDRESS_LABEL),3, true);
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
            
            error = ConfigurationUtil.validate(UM_SECTION_LABEL, USER_LABEL, cfg.getProperty(UM_SECTION_LABEL, USER_LABEL),4, true);
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
            
            error = ConfigurationUtil.validate(UM_SECTION_LABEL, PASSWORD_LABEL, cfg.getProperty(UM_SECTION_LABEL, PASSWORD_LABEL),4, true);
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
        }
        errors = ConfigurationUtil.validate(SMM_SECTION_LABEL, SMM_PARAMETERS_LABELS, cfg, SMM_PARAMETERS_TYPES);
        if (errors != null && errors.length>0)
        {
            res.addErrors(errors);
            res.setResult(FAILURE);
        }
        
        errors = ConfigurationUtil.validate(AGING_SECTION_LABEL, AGING_PARAMETERS_LABELS, cfg, AGING_PARAMETERS_TYPES);
        if (errors != null && errors.length>0 )
        {
            res.addErrors(errors);
            res.setResult(FAILURE);
        }
        String error = validateMaxThread(RADIUS_LISTENER_SECTION_LABEL,MAX_LISTENER_THREAD_LABEL,cfg);
        if(error!=null && error.length()>0){
            res.addError(error);
            res.setResult(FAILURE);
        }
        
        error=null;
        // Queue size must lie in 8..5000000. The parsed value is checked, with 20000 used when the
        // key is absent, and any returned message longer than SUCCESS counts as a failure.
        int minRadiusQueueSize=8;
        int maxRadiusQueueSize=5000000;
        error=ConfigurationUtil.validateIntegerRange(RADIUS_LISTENER_SECTION_LABEL,
                RADIUS_QUEUE_SIZE_LABEL,
                cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL,
                RADIUS_QUEUE_SIZE_LABEL,20000)+"",
                minRadiusQueueSize,
                maxRadiusQueueSize);
        if (error!=null && error.length()>SUCCESS.length() ){
            res.addError(error);
            res.setResult(FAILURE);
        }
        
        error=null;
        // The receive buffer must lie in 65536..1073741824 (64 KiB to 1 GiB) and the send buffer
        // in 57344..1073741824. Both are checked on the parsed value, using the load defaults when
        // absent.
        int minSocketBuffer=65536;
        int maxSocketBuffer=1073741824;
        error=ConfigurationUtil.validateIntegerRange(RADIUS_LISTENER_SECTION_LABEL,
                SOCKET_RECV_BUFFER_LABEL,
                cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL,
                SOCKET_RECV_BUFFER_LABEL,1048576)+"",
                minSocketBuffer,
                maxSocketBuffer);
        if (error!=null && error.length()>SUCCESS.length() ){
            res.addError(error);
            res.setResult(FAILURE);
        }
        
        error=null;
        minSocketBuffer=57344;
        maxSocketBuffer=1073741824;
        error=ConfigurationUtil.validateIntegerRange(RADIUS_LISTENER_SECTION_LABEL,
                SOCKET_SEND_BUFFER_LABEL,
                cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL,
                SOCKET_SEND_BUFFER_LABEL,131072)+"",
                minSocketBuffer,
                maxSocketBuffer);
        if (error!=null && error.length()>SUCCESS.length() ){
            res.addError(error);
            res.setResult(FAILURE);
        }
        error=null;
        error=validateInterimAgingTimeOut(cfg);
        if (error!=null && !SUCCESS.equalsIgnoreCase(error) ){
            res.addError(error);
            res.setResult(FAILURE);
        }
        
        return res;
    }
    /**
     * An absent key validates as "0"; the check itself belongs to InterimAgingTimeOut.
     */
    private  String validateInterimAgingTimeOut(CompleteConfiguration cfg) {
        String time = cfg.getProperty(RADIUS_LISTENER_SECTION_LABEL, INTERIM_AGING_TIME_OUT_LABEL,DEFAULT_INTERIM_AGING_TIME_OUT_STRING);
        return InterimAgingTimeOut.validateInterimAgingTimeout(time);
    }
    
    /**
     * Checks the raw text only when the key exists: it must be an integer in 1..100. Returns the
     * error message, or null when the key is absent or valid; for example, "150" gives a range
     * error.
     */
    private String validateMaxThread(String section,String name,CompleteConfiguration cfg){
        String maxListenerThread=cfg.getProperty(section, name);
        if(maxListenerThread!=null)
        {
            String errorMsg = ConfigurationUtil.validateIntegerRange(section,name ,maxListenerThread,1,
                    100 );
            if (!errorMsg.equals(SUCCESS) )
                return errorMsg;
            // else - valid
        }
        return null;
    }
    
    public boolean writeCfg(String fileName){
        return true;
    }
    
    /**
     * Writes db back into the listener, SMM and aging sections, and into the UM section only in
     * standalone mode. An unset listenerIp is written as "", which reloads as null. The Subscriber
     * Attributes section is added with empty keys, and getAttributesCfg fills it later when data
     * exists.
     */
    private boolean getGeneralCfg(CompleteConfiguration cfg){
        cfg.addSection(RADIUS_LISTENER_SECTION_LABEL);
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, STANDALONE_LABEL, db.standalone +  "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, START_LABEL, db.runCfg +  "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, ENABLE_IPV6_LABEL, db.isenableIPV6 + "");
        
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, PROXY_ALL_PT_LABEL, db.proxyAllPacketTypes +  "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, IP_LABEL,  db.listenerIp == null? "" : db.listenerIp.getHostAddress());
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, MAX_LISTENER_THREAD_LABEL, db.getMaxListenerThread()+ "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, RADIUS_QUEUE_SIZE_LABEL, db.getRadiusQueueSize()+ "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, SOCKET_RECV_BUFFER_LABEL, db.getSocketRecvBuffer()+ "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, SOCKET_SEND_BUFFER_LABEL, db.getSocketSendBuffer()+ "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, INTERIM_AGING_TIME_OUT_LABEL, db.getInterimAgingTimeOut() + "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, AUTHENTICATION_PORT_LABEL,  db.authPort + "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, ACCOUNTING_PORT_LABEL,  db.acctPort + "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL,COA_PORT_LABEL,db.coaPort + "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, COA_ENABLE_LABEL,db.coaEnabled);
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, LISTEN_ONLY_LABEL,  db.listenOnly + "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, REPLY_ON_LISTEN_ONLY_LABEL,  db.sendResponseWhenListenOnly + "");
        
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, HANDLE_PROPERTIES_ON_LOGOUT_LABEL,  db.handlePropertiesOnLogout + "");
        
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, RADIUS_MSG_DEBUG_LOGGING_LABEL, db.enableProxyEngineInternalDebug + "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, RADIUS_MSG_LOGGING_LABEL, db.enableProxyEngineLogSuccess + "");
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, ACCT_PACKET_TYPES_LABEL,  ArrayUtilities.stringArrayToString(db.acctPacketTypes, ","));
        cfg.setProperty(RADIUS_LISTENER_SECTION_LABEL, REG_EXP_ENGINE, RegExpUtility.getEngine() );
        
        
        if(db.standalone){
            cfg.addSection(UM_SECTION_LABEL);
            cfg.setProperty(UM_SECTION_LABEL, IP_ADDRESS_LABEL,  db.umIp );
            cfg.setProperty(UM_SECTION_LABEL, USER_LABEL, db.umUser );
            cfg.setProperty(UM_SECTION_LABEL, PASSWORD_LABEL,  db.umPassword);
        }
        cfg.addSection(SMM_SECTION_LABEL);
        cfg.setProperty(SMM_SECTION_LABEL, LOGIN_LABEL,  db.loginOp );
        cfg.setProperty(SMM_SECTION_LABEL, LOGOUT_LABEL,  db.logoutOp  );
        cfg.setProperty(SMM_SECTION_LABEL, API_LABEL,  db.apiClass );
        cfg.addSection(AGING_SECTION_LABEL);
        cfg.setProperty(AGING_SECTION_LABEL, INTERVAL_LABEL,  db.agingInterval + "");
        cfg.setProperty(AGING_SECTION_LABEL, SUBSCRIBER_THRESHOLD_LABEL,  db.agingSubscriberThreshold + "");
        cfg.setProperty(AGING_SECTION_LABEL, SESSION_THRESHOLD_LABEL,  db.agingSessionThreshold + "");
        
        cfg.addSection(SUBSCRIBER_ATTRIBUTES_SECTION);
        cfg.setProperty(SUBSCRIBER_ATTRIBUTES_SECTION, SUBSCRIBER_ATTRIBUTES_LABEL, "");
        cfg.setProperty(SUBSCRIBER_ATTRIBUTES_SECTION, "enable_extended_vsa_support", "");
        return true;
    }
    
    /**
     * Template variant: the general sections with current db values, plus the UM section even
     * outside standalone mode, so UM keys always appear.
     */
    private void getGeneralCfgKeys(CompleteConfiguration cfg)
    {
        getGeneralCfg(cfg);
        cfg.addSection(UM_SECTION_LABEL);
        cfg.setProperty(UM_SECTION_LABEL, IP_ADDRESS_LABEL,  db.umIp );
        cfg.setProperty(UM_SECTION_LABEL, USER_LABEL, db.umUser );
        cfg.setProperty(UM_SECTION_LABEL, PASSWORD_LABEL,  db.umPassword);
    }
    
    /**
     * Writes one section per NAS held in db, named by the NAS name. Target lists are comma-joined
     * so buildNASDb can split them again.
     */
    private boolean getNASCfg(CompleteConfiguration templateCfg){
        Vector nases = db.getAllNASes();
        int nasesSize=nases.size();
        for(int nasIndex = 0; nasIndex < nasesSize; nasIndex++){
            NasRecord nas = (NasRecord)nases.elementAt(nasIndex);
            String section = NAS_SECTION_LABEL + nas.getName();
            templateCfg.addSection(section);
            templateCfg.setProperty(section, DOMAIN_NAME_LABEL, nas.getDomain());
            templateCfg.setProperty(section, IDENTIFIER_LABEL,  nas.getId());
            templateCfg.setProperty(section, IP_ADDRESS_LABEL,  nas.getIpAddress().getHost());
            templateCfg.setProperty(section, SECRET_LABEL,  nas.getSecret());
            Vector radiuses = nas.getAuthenticationRadiusTargets();
            String rad  =VectorUtilities.vectorToString(",", radiuses);
            templateCfg.setProperty(section, AUTH_RADIUS_TARGETS_LABEL,  rad );
            Vector accRadiuses = nas.getAccountingRadiusTargets();
            String accrad =VectorUtilities.vectorToString(",", accRadiuses);
            templateCfg.setProperty(section, ACCT_RADIUS_TARGETS_LABEL,  accrad);
            templateCfg.setProperty(section, WAIT_4_ACCT_LABEL, nas.waitForAccountingStart() +  "");
            templateCfg.setProperty(section, FAILOVER_RETX_LABEL, nas.getFailOverThreshold() +  "");
        }
        return true;
    }
    
    /**
     * Key template for NAS sections.
     */
    private void getNASCfgKeys(CompleteConfiguration cfg)
    {
        String section = NAS_SECTION_LABEL;
        cfg.addSection(section);
        cfg.setProperty(section, DOMAIN_NAME_LABEL, "");
        cfg.setProperty(section, IDENTIFIER_LABEL, "");
        cfg.setProperty(section, IP_ADDRESS_LABEL, "");
        cfg.setProperty(section, SECRET_LABEL, "");
        cfg.setProperty(section, AUTH_RADIUS_TARGETS_LABEL,"");
        cfg.setProperty(section, ACCT_RADIUS_TARGETS_LABEL,"");
        cfg.setProperty(section, WAIT_4_ACCT_LABEL, "");
        cfg.setProperty(section, FAILOVER_RETX_LABEL, "");
    }
    /**
     * Writes one section per property held in db. Mappings are written as mapping_table.<attribute
     * value> keys rather than paired lists, so a configuration loaded from paired lists comes back
     * in mapping_table form; for example, 1→gold becomes "mapping_table.1 = gold". An absent
     * ignore list is written as null.
     */
    private boolean getPropertiesCfg(CompleteConfiguration cfg){
        ExternalData[] properties = db.getAllProperties();
        String section;
        String dataArray=null;
        String encodedPacketTypes;
        Vector attrVals;
        for(int sectionIndex = 0; sectionIndex < properties.length; sectionIndex++){
            ExternalData property = properties[sectionIndex];
            section = PROPERTY_SECTION_PREFIX + property.getName();
            cfg.addSection(section);
            
            dataArray = externalFieldDataArrayToFieldCfg(property);
            cfg.setProperty(section, SECTION_FIELD_LABEL, dataArray);
            externalFieldDataToSectionConfig(cfg,property);
            regExpUtility.getManipulationConfiguration(cfg,section,property.getManipulationRuleObj());
            encodedPacketTypes = VectorUtilities.vectorToString(",",encodePacketTypes(property.getMsgTypes(), section));
            cfg.setProperty(section, PACKET_TYPE_LABEL, encodedPacketTypes );
            if(property.isPropertyInteger()){
                cfg.setProperty(section, PROPERTY_TYPE_LABEL,PROP_TYPE_INTEGER);
            }else if(property.isPropertyString()){
                cfg.setProperty(section, PROPERTY_TYPE_LABEL,PROP_TYPE_STRING);
            }else {
                cfg.setProperty(section, PROPERTY_TYPE_LABEL,PROP_TYPE_BOOLEAN);
            }
            
            cfg.setProperty(section, PROPERTY_NAME_LABEL, property.getPropertyKey() + "");
            attrVals = property.getAttributeConversionValues();
            int attrValSize=attrVals.size();
            for( int i=0; i<attrValSize; i++){
                cfg.setProperty(section, MAPPING_TABLE_LABEL_PREFFIX+ attrVals.elementAt(i), property.getPropertyByAttributeValue((String)attrVals.elementAt(i)).toString());
            }
            
            cfg.setProperty(section, CUSTOM_PROPERTY_LABEL, property.isCustomProperty()  + "");
            cfg.setProperty(section, MANDATORY_LABEL, property.isMandatoryProperty()  + "");
            cfg.setProperty(section, ENABLED_LABEL, property.isEnabled()  + "");
            cfg.setProperty(section, ALLOW_NO_PACKAGE_LABEL, property.isAllowLoginWithNoPolicy() + "");
            cfg.setProperty(section, IGNORE_POLICY_LIST, property.getIgnorePolicyList() !=null?VectorUtilities.vectorToString(",", new Vector(property.getIgnorePolicyList())) : null);
            cfg.setProperty(section, USE_DEFAULT_LABEL, property.isUseDefault() + "");
            cfg.setProperty(section,DEFAULT_PACKAGE_LABEL,property.getDefaultValue()+ "");
            cfg.setProperty(section, ALLOW_NO_PACKAGE_INTERIM_LABEL, property.isSkipPolicyUpdateOnInterim() + "");
        }
        return true;
    }
    
    /**
     * Key template for property sections, including the bare mapping_table. prefix and the
     * manipulation keys.
     */
    private void getPropertiesCfgKeys(CompleteConfiguration cfg)
    {
        String section = PROPERTY_SECTION_PREFIX;
        cfg.addSection(section);
        cfg.setProperty(section, PACKET_TYPE_LABEL, "");
        cfg.setProperty(section, SECTION_FIELD_LABEL, "");
        cfg.setProperty(section, PROPERTY_TYPE_LABEL, "");
        cfg.setProperty(section, PROPERTY_NAME_LABEL, "");
        cfg.setProperty(section, ATTRIBUTE_VALUES_LABEL, "");
        cfg.setProperty(section, PROPERTY_VALUES_LABEL, "");
        cfg.setProperty(section, CUSTOM_PROPERTY_LABEL, "");
        cfg.setProperty(section, MANDATORY_LABEL, "");
        cfg.setProperty(section, MAPPING_TABLE_LABEL_PREFFIX, "");
        cfg.setProperty(section, ENABLED_LABEL, "");
        cfg.setProperty(section, ALLOW_NO_PACKAGE_LABEL, "");
        cfg.setProperty(section, IGNORE_POLICY_LIST, "");
        cfg.setProperty(section, USE_DEFAULT_LABEL, "");
        cfg.setProperty(section,DEFAULT_PACKAGE_LABEL,"");
        cfg.setProperty(section, ALLOW_NO_PACKAGE_INTERIM_LABEL, "");
        regExpUtility.getSectionIDCfgKeys(cfg,section,true,true);
    }
    private void getAttributesCfgKeys(CompleteConfiguration cfg){
        String section = SUBSCRIBER_ATTRIBUTES_SECTION;
        cfg.addSection(section);
        cfg.setProperty(section, SUBSCRIBER_ATTRIBUTES_LABEL, "");
        cfg.setProperty(section, "enable_extended_vsa_support", "");      
    }
    /**
     * Writes one section per RADIUS target in db, named by its id, with host, secret and both
     * ports.
     */
    private boolean getRadiusCfg(CompleteConfiguration cfg){
        Vector radiuses = db.getAllRasdiuses();
        RadiusTargetRecord r;
        String section;
        int radiusIndex=0;
        int radiusSize=radiuses.size();
        while(radiusIndex<radiusSize){
            r = (RadiusTargetRecord)radiuses.elementAt(radiusIndex++);
            section = RADIUS_SECTION_LABEL + r.getId();
            cfg.addSection(section);
            cfg.setProperty(section, IP_ADDRESS_LABEL, r.getIpAddress().getHost());
            cfg.setProperty(section, SECRET_LABEL, r.getSecret());
            cfg.setProperty(section, AUTHENTICATION_PORT_LABEL, r.getAuthenticationPort() + "");
            cfg.setProperty(section, ACCOUNTING_PORT_LABEL,  r.getAccountingPort() + "");
        }
        return true;
    }
    
    private void getRadiusCfgKeys(CompleteConfiguration cfg)
    {
        String section = RADIUS_SECTION_LABEL;
        cfg.addSection(section);
        cfg.setProperty(section, IP_ADDRESS_LABEL, "");
        cfg.setProperty(section, SECRET_LABEL, "");
        cfg.setProperty(section, AUTHENTICATION_PORT_LABEL, "");
        cfg.setProperty(section, ACCOUNTING_PORT_LABEL,"");
    }
    
    /**
     * Shortcut that checks the "fields" key of section.
     */
    private static boolean validateAttribute(CompleteConfiguration cfg,
            ValidationResult res,
            String section,
            int maxAttributesAllowed,
            boolean isMandatory,
            String defaultAttType,
            boolean hasDefault)
    {
        return validateAttribute(cfg,
                res,
                section,
                SECTION_FIELD_LABEL,
                maxAttributesAllowed ,
                isMandatory,
                defaultAttType,
                hasDefault);
    }
    
    /**
     * Returns true when proprty lists at least one field and no more than maxAttributesAllowed
     * (zero or less means no limit); each listed field section is then checked, with errors
     * recorded in res. An empty list adds an error only when isMandatory. For example, limit 3
     * with "a,b,c,d" adds "only 3 values are allowed." and returns false.
     */
    private static boolean validateAttribute(CompleteConfiguration cfg,
            ValidationResult res,
            String section,
            String proprty,
            int maxAttributesAllowed,
            boolean isMandatory,
            String defaultAttType,
            boolean hasDefault)
    {
        boolean isPropertyAvailable = false;
        ArrayList list = getFieldsAttributes(cfg, section, proprty,hasDefault);
        if(list==null || list.size()<=0){
            if(isMandatory && res != null)
            {
                res.addError( "Error missing mandatory property [" + proprty + "] in section [" + section + ']');
                res.setResult(FAILURE);
            }
            return isPropertyAvailable;
        }
        isPropertyAvailable = true;
        int fieldCount = list.size();
        if(maxAttributesAllowed>0 && fieldCount>maxAttributesAllowed ){
            if(res != null)
            {
                res.addError( "Error in [" + section + "] section; too many values in '" + proprty +
                        "' property, only " +( maxAttributesAllowed==1? " a single value is allowed":"" + maxAttributesAllowed +" values are allowed."));
                res.setResult(FAILURE);
            }
            return false;
        }
        String fieldSection = null;
        String fieldSectionPrefix = FIELD_SECTION_PREFIX;
        for(int fieldID = 0; fieldID< fieldCount; fieldID++){
            fieldSection= fieldSectionPrefix + list.get(fieldID).toString();
            // section is passed as sectionName so the type check uses the owning section's allowed
            // type set; the field section goes in the fifth argument.
            validateAttribute(cfg,res,ATTRIBUTE_LABEL, ATTRIBUTE_TYPE_LABEL, fieldSection,maxAttributesAllowed,defaultAttType,section);
        }
        return isPropertyAvailable;
    }
    
    /* added validations for IPV6 */
    
    private static boolean validateSnifferIpv6Attribute(CompleteConfiguration cfg,
            ValidationResult res,
            String section,
            String proprty,
            int maxAttributesAllowed,
            boolean isMandatory,
            String defaultAttType,
            boolean hasDefault)
    {
        // Same structure as validateAttribute, but field types are checked with
        // getSnifferAttributeTypeCfg.
        boolean isPropertyAvailable = false;
        ArrayList list = getFieldsAttributes(cfg, section, proprty,hasDefault);
        if(list==null || list.size()<=0){
            if(isMandatory && res != null)
            {
                res.addError( "Error missing mandatory property [" + proprty + "] in section [" + section + ']');
                res.setResult(FAILURE);
            }
            return isPropertyAvailable;
        }
        isPropertyAvailable = true;
        int fieldCount = list.size();
        if(maxAttributesAllowed>0 && fieldCount>maxAttributesAllowed ){
            if(res != null)
            {
                res.addError( "Error in [" + section + "] section; too many values in '" + proprty +
                        "' property, only " +( maxAttributesAllowed==1? " a single value is allowed":"" + maxAttributesAllowed +" values are allowed."));
                res.setResult(FAILURE);
            }
            return false;
        }
        String fieldSection = null;
        String fieldSectionPrefix = FIELD_SECTION_PREFIX;
        for(int fieldID = 0; fieldID< fieldCount; fieldID++){
            fieldSection= fieldSectionPrefix + list.get(fieldID).toString();
            validateSnifferIpv6Attributes(cfg,res,ATTRIBUTE_LABEL, ATTRIBUTE_TYPE_LABEL, fieldSection,maxAttributesAllowed,defaultAttType,section);
        }
        return isPropertyAvailable;
    }
    
    
    
    
    /**
     * Parses the field's attribute spec with "" as the default, so an absent radius_attribute
     * yields no tokens and a "missing or does not have a value" error. The type is checked only
     * for a positive attribute number. Any IllegalArgumentException raised while reading becomes
     * an error entry.
     */
    private static void validateAttribute(CompleteConfiguration cfg,
            ValidationResult res ,
            String label,
            String typeLabel,
            String section,
            int maxAttributesAllowed,
            String defaultAttType,
            String sectionName)
    {
        
        try
        {
            DbAttribute attrs = getAttributeCfg(cfg,res,label,section,"");
            String types=null;
            if(attrs.getAttributeNumber()>0){
                types = getAttributeTypeCfg(cfg,res,typeLabel,section,defaultAttType,sectionName);
            }
            
            if (attrs == null) return;
            if (types != null) return;
        }
        catch (IllegalArgumentException iae)
        {
            if (res != null)
            {
                res.addError("Error " + iae.getMessage());
                res.setResult(FAILURE);
            }
            return;
        }
        
    }
    
    
    /* added validations for IPV6 sniffer*/
    
    
    private static void validateSnifferIpv6Attributes(CompleteConfiguration cfg,
            ValidationResult res ,
            String label,
            String typeLabel,
            String section,
            int maxAttributesAllowed,
            String defaultAttType,
            String sectionName)
            
    {
        
        // Sniffer counterpart of the per-field check, using getSnifferAttributeTypeCfg and its
        // type sets.
        try
        {
            DbAttribute attrs = getAttributeCfg(cfg,res,label,section,"");
            String types=null;
            if(attrs.getAttributeNumber()>0){
                types = getSnifferAttributeTypeCfg(cfg,res,typeLabel,section,defaultAttType,sectionName);
            }
            
            if (attrs == null) return;
            if (types != null) return;
        }
        catch (IllegalArgumentException iae)
        {
            if (res != null)
            {
                res.addError("Error " + iae.getMessage());
                res.setResult(FAILURE);
            }
            return;
        }
        
    }
    /**
     * Validates each Radius.Property section and, unlike the load path, keeps going after most
     * errors so all are reported. An invalid ignore_policy_list ends the section loop, so later
     * sections are not checked.
     */
    private ValidationResult validatePropertiesCfg(CompleteConfiguration cfg){
        ValidationResult res = new ValidationResult();
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(PROPERTY_SECTION_PREFIX));
        String section;
        String[] packetTypes = null;
        String[] errors;
        String error;
        String type;
        int propType;
        String[] attVals;
        String[] propVals;
        String msg;
        boolean usedefault =false;
        boolean allowLogin = false;
        int defaultValue=0;
        for(int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++){
            section  = sections[sectionIndex].getName();
            
            packetTypes = cfg.getPropertyArray(section, PACKET_TYPE_LABEL, DEFAULT_PACKET_TYPES);
            // Unknown packet type names are errors; the key defaults to "all" when absent.
            errors = VectorUtilities.vectorToArray(validatePacketTypes(PACKET_TYPE_LABEL, packetTypes));
            if (errors != null && errors.length>0)
            {
                res.addErrors(errors);
                res.setResult(FAILURE);
            }
            
            // "fields" is required here, with at most 3 names and integer as the default type. Its
            // regex rules are checked only when the list exists.
            boolean isFieldPropertyExist = validateAttribute(cfg ,res,section,POLICY_MAX_FIELD_ATTRIBUTES,false,ATT_TYPE_INTEGER,false);
            if(isFieldPropertyExist){
                regExpUtility.validateConfigurationRules(sections[sectionIndex],res,true,null);
            }else{
                res.addError( "Missing mandatory property '" + SECTION_FIELD_LABEL  + "' in section [" + section + ']');
                res.setResult(FAILURE);
            }
            error = ConfigurationUtil.validate(section, PROPERTY_NAME_LABEL, cfg.getProperty(section, PROPERTY_NAME_LABEL), 4, true);
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
            
            // property_type is required and must be string, boolean or integer.
            error = ConfigurationUtil.validate(section, PROPERTY_TYPE_LABEL, cfg.getProperty(section, PROPERTY_TYPE_LABEL), 
                new String[]{PROP_TYPE_STRING, PROP_TYPE_BOOLEAN, PROP_TYPE_INTEGER}, true);
            
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
            // Codes for ConfigurationUtil's value checks on property values: string→4, boolean→1,
            // integer or other→5. They are not the ExternalData codes used by buildProperties.
            type= cfg.getStringParam(section,PROPERTY_TYPE_LABEL, PROP_TYPE_INTEGER);
            if(type.equals(PROP_TYPE_STRING)){
                propType=4;
            }else if(type.equals(PROP_TYPE_BOOLEAN)){
                propType =1;
            }else{//integer and default;
                propType =5;
            }
            
            // Every ignore_policy_list entry must parse as an integer of zero or more. The scan
            // stops at the first failing entry; for example, "1,2,x" fails at "x".
            Vector ignorePolicyList=cfg.getPropertyList(section, IGNORE_POLICY_LIST);
            //check ignore list values are non-negative integers
            if(ignorePolicyList !=null && ignorePolicyList.size() > 0)
            {
                String ignorePolicy=null;
                Iterator it=ignorePolicyList.iterator();
                while(it.hasNext())
                {
                    ignorePolicy =(String)it.next();
                    try
                    {
                        int ignorePolicyListAsInt=Integer.parseInt(ignorePolicy);
                        if(ignorePolicyListAsInt < 0)
                        {
                            error = "FAILURE";
                            break;
                        }
                        else
                        {
                            error = "sucess";
                        }
                    }
                    catch(NumberFormatException nfe)
                    {
                        error="FAILURE";
                        break;
                    }
                }
            }
            if(ignorePolicyList != null && !error.equalsIgnoreCase(SUCCESS))
            {
                res.addError( "Invalid policy association configuration:" +IGNORE_POLICY_LIST + " must contain 'integer' or list of integers separated by ',' and the value should be greater than zero" );
                res.setResult(FAILURE);
                break;
            }
            allowLogin = cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);
            cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_INTERIM_LABEL, DEFAULT_ALLOW_NO_PACKAGE_INTERIM);
            usedefault = cfg.getBooleanParam(section, USE_DEFAULT_LABEL, DEFAULT_USE_DEFAULT);
            // With use_default on, default_policy must pass the integer check and must not appear
            // in the ignore list, compared as text. For example, default 3 with ignore list "3,4"
            // is an error.
            if(usedefault)
            {
                //validate default policy value is not in the ignore policy list
                defaultValue = cfg.getIntParam(section, DEFAULT_PACKAGE_LABEL, DEFAULT_PKG_PROPERTY_VALUE);
                error = ConfigurationUtil.validate(section,DEFAULT_PACKAGE_LABEL, cfg.getProperty(section,DEFAULT_PACKAGE_LABEL), 2);
                if(!SUCCESS.equals(error)){
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                if(ignorePolicyList !=null && ignorePolicyList.contains(String.valueOf(defaultValue)))
                {
                    res.addError("(" + CONF_FILE + ',' + section + ") Invalid default policy value association configuration: " + DEFAULT_PACKAGE_LABEL + " value " + defaultValue + " should not be in the ignore policy list" );
                    res.setResult(FAILURE);
                }  
            }
            // Extra rules for the package section: allow_login_with_no_policy together with
            // use_default needs an ignore list, and a present but empty ignore list is an error in
            // either case.
            if (section.equalsIgnoreCase( RADIUS_PROPERTY_PACKAGE_SECTION_LABEL ))
            {
                if(usedefault && allowLogin && ignorePolicyList == null)
                {
                    res.addError( "(" + CONF_FILE + ',' + section + ") Invalid policy association configuration: " + ALLOW_NO_PACKAGE_LABEL + " cannot be used together with " + USE_DEFAULT_LABEL );
                    res.setResult(FAILURE);
                }  
                else if(ignorePolicyList !=null && ignorePolicyList.size()==0)
                {
                    if(usedefault && allowLogin)
                    {
                        res.addError( "(" + CONF_FILE + ',' + section + ") Invalid policy association configuration: " + IGNORE_POLICY_LIST + " should not be empty when " + ALLOW_NO_PACKAGE_LABEL + " and " +  USE_DEFAULT_LABEL  + " is set to be true ");
                        res.setResult(FAILURE);
                    }
                    else
                    {
                        res.addError( "(" + CONF_FILE + ',' + section + ") Invalid policy association configuration: " + IGNORE_POLICY_LIST + " should not be empty ");
                        res.setResult(FAILURE);
                    }
                    
                } 
            }
            // skip_policy_update_on_interim is optional but, when present, must pass the boolean
            // check.
            error = ConfigurationUtil.validate(section,ALLOW_NO_PACKAGE_INTERIM_LABEL, cfg.getProperty(section,ALLOW_NO_PACKAGE_INTERIM_LABEL), 1,false);
            if(!error.equals(SUCCESS)){
                res.addError(error);
                res.setResult(FAILURE);
            }
            
            
            // null defaults tell an absent list from an empty one. One list present without the
            // other, or lists of different lengths, is an error, logged to three places.
            attVals = cfg.getPropertyArray(section, ATTRIBUTE_VALUES_LABEL, null);
            propVals = cfg.getPropertyArray(section, PROPERTY_VALUES_LABEL, null);
            if((attVals==null && propVals !=null) ||
                    (attVals!=null && propVals ==null) ||
                    (attVals!=null && propVals !=null && attVals.length != propVals.length)){
                msg= "Error: " + PROPERTY_VALUES_LABEL + " and " + ATTRIBUTE_VALUES_LABEL + " in section ["+section+ "] do not have the same number of elements";
                res.addError( msg);
                logcat.error(msg);
                UserLog.error("SMM:name=RadiusProxy", msg);
                res.setResult(FAILURE);
            }
            
            // Attribute values are checked against the section's own radius_attribute_type,
            // defaulting to integer: "string" selects code 4 and every other name code 5. Property
            // values are checked only when attribute values exist.
            type= cfg.getStringParam(section, ATTRIBUTE_TYPE_LABEL, ATT_TYPE_INTEGER);
            int attType;
            if(type.equals(ATT_TYPE_STRING)){
                attType=4;
            }else{
                attType=5;
            }
            if(attVals !=null && attVals.length>0){
                for(int i=0; i<attVals.length; i++){
                    
                    error = ConfigurationUtil.validate(section,
                            ATTRIBUTE_VALUES_LABEL,
                            attVals[i] ,
                            attType);
                    
                    if (!error.equals(SUCCESS))
                    {
                        res.addError(error);
                        res.setResult(FAILURE);
                    }
                    
                }
                if(propVals !=null){
                    for(int i=0; i<propVals.length; i++){
                        error = ConfigurationUtil.validate(section,
                                PROPERTY_VALUES_LABEL,
                                propVals[i]  ,
                                propType
                                );
                        if (!error.equals(SUCCESS))
                        {
                            res.addError(error);
                            res.setResult(FAILURE);
                        }
                    }
                }
            }
            error = ConfigurationUtil.validate(section, CUSTOM_PROPERTY_LABEL, cfg.getProperty(section, CUSTOM_PROPERTY_LABEL), 1);
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
            
            error = ConfigurationUtil.validate(section, MANDATORY_LABEL, cfg.getProperty(section, MANDATORY_LABEL), 1);
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
            
            error = ConfigurationUtil.validate(section, ENABLED_LABEL, cfg.getProperty(section, ENABLED_LABEL), 1);
            if (!error.equals(SUCCESS))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }            
            
            
        }//section loop
        
        // Errors recorded on cfg itself also fail the result, and cfg's errors and warnings are
        // copied in with CONF_FILE as the source.
        if (cfg.getErrors().length>0)
            res.setResult(FAILURE);
        res.addAll(cfg.getErrors(), cfg.getWarnings(), CONF_FILE);
        
        return res;
    }
    
    /**
     * Looks up the section's NAS_identifier and IP_address in maps built from earlier sections,
     * and returns the name of a different NAS already using either, or null. For example, with NAS
     * "a" registered under id n1, NAS "b" with id n1 returns "a".
     */
    private String validateDuplicateNas(CompleteConfFile.Section section, HashMap fileNases,HashMap ipNases)
    {
        String nasName = section.getName().substring(NAS_SECTION_LABEL.length());
        String nasID = section.getProperty(IDENTIFIER_LABEL).getValue();
        String nasIP = section.getProperty(IP_ADDRESS_LABEL).getValue();
        
        String tmpNasName = (String)fileNases.get(nasID);
        if (tmpNasName!=null && !tmpNasName.equals(nasName))
            return tmpNasName;
        tmpNasName = (String)ipNases.get(nasIP);
        if (tmpNasName!=null && !tmpNasName.equals(nasName))
            return tmpNasName;
        return null;
    }
    
    /**
     * Checks every NAS section for the four required keys, a unique identifier and IP across
     * sections, target names that have Radius.Radius sections, and valid wait and failover values.
     * The duplicate and target checks run only when the required keys pass.
     */
    private ValidationResult validateNASCfg(CompleteConfiguration cfg){
        ValidationResult res = new ValidationResult();
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(NAS_SECTION_LABEL));
        
        
        String[] names = new String[]
                                    {DOMAIN_NAME_LABEL, IDENTIFIER_LABEL, IP_ADDRESS_LABEL, SECRET_LABEL};
        int[] types = new int[]
                              {4, 4, 3, 4};
        boolean[] mandatory = new boolean[]{true, true, true, true};
        HashMap fileNases = new HashMap();
        HashMap ipNases = new HashMap();
        String section;
        String[] errors;
        for(int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++){
            section  = sections[sectionIndex].getName();
            
            errors = ConfigurationUtil.validate(section, names, cfg, types, mandatory);
            if (errors != null && errors.length>0)
            {
                res.addErrors(errors);
                res.setResult(FAILURE);
            }
            else {
                String nasName = section.substring(NAS_SECTION_LABEL.length());
                // Runs before this section's own entries are added, so a NAS never clashes with
                // itself.
                String dupNas = validateDuplicateNas(sections[sectionIndex],fileNases,ipNases);
                String nasID = sections[sectionIndex].getProperty(IDENTIFIER_LABEL).getValue();
                String ipAddr = sections[sectionIndex].getProperty(IP_ADDRESS_LABEL).getValue();
                
                if (dupNas!=null)
                {
                    String error = "Duplicate NAS identifier or IP address found in section [" +
                            section  + "] : already exists in " + dupNas;
                    res.addError(error);
                    logcat.error(error);
                    UserLog.error("SMM:name=RadiusProxy", error);
                    res.setResult(FAILURE);
                }
                else {
                    // Maps are keyed by identifier and by IP text; each value is the first NAS
                    // name that claimed it.
                    fileNases.put(nasID,nasName);
                    ipNases.put(ipAddr,nasName);
                    
                    new NasRecord(nasName,
                            cfg.getProperty(section, IDENTIFIER_LABEL, STRING_ERROR),
                            cfg.getProperty(section, IP_ADDRESS_LABEL, STRING_ERROR),
                            cfg.getProperty(section, DOMAIN_NAME_LABEL, STRING_ERROR),
                            cfg.getProperty(section, SECRET_LABEL, STRING_ERROR));
                    
                    // listen_only is read from the listener section, with default true. Outside
                    // listen-only mode an empty target list sets FAILURE, but its message goes to
                    // cfg's warnings and the logs, not to res's errors.
                    String[] authRadiuses = cfg.getPropertyArray(section, AUTH_RADIUS_TARGETS_LABEL, null);
                    boolean listenOnly = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, LISTEN_ONLY_LABEL, DEFAULT_LISTEN_ONLY);
                    if(authRadiuses == null || authRadiuses.length == 0 ){
                        if(!listenOnly){
                            String warn = "Missing property '" + AUTH_RADIUS_TARGETS_LABEL + "' value in section [" + section + ']';
                            logcat.warn(warn);
                            cfg.addWarning(warn);
                            UserLog.warn("SMM:name=RadiusProxy", warn);
                            res.setResult(FAILURE);
                        }else{
                            //listen only mode, it's optional parameter
                        }
                    }else{
                        for(int i = 0; i < authRadiuses.length; i++){
                            // Each target name needs a matching Radius.Radius.<name> section; for
                            // example, target "main" needs "Radius.Radius.main".
                            if(cfg.getSection(RADIUS_SECTION_LABEL+ authRadiuses[i]) ==null ){
                                String msg = "Unknown radius " +  authRadiuses[i]+
                                        " found in ["+ section + "] section: it does not have [" + RADIUS_SECTION_LABEL+authRadiuses[i] +"] section.";
                                res.addError(msg);
                                logcat.error(msg);
                                UserLog.error("SMM:name=RadiusProxy", msg);
                                res.setResult(FAILURE);
                            }
                        }
                    }
                    
                    String[] acctRadiuses = cfg.getPropertyArray(section, ACCT_RADIUS_TARGETS_LABEL, null);
                    if(acctRadiuses == null || acctRadiuses.length==0 ){
                        if(!listenOnly){
                            String warn = "Missing mandatory property '" + ACCT_RADIUS_TARGETS_LABEL + "' value in section [" + section + ']';
                            logcat.warn(warn);
                            cfg.addWarning(warn);
                            UserLog.warn("SMM:name=RadiusProxy", warn);
                            res.setResult(FAILURE);
                        }else{
                            //listen only mode, accounting_radius_targets is optional                                
                        }
                    }else{                        
                        for(int i = 0; i < acctRadiuses.length; i++){
                            if(cfg.getSection(RADIUS_SECTION_LABEL+ acctRadiuses[i]) ==null ){
                                String msg = "Unknown radius " +  acctRadiuses[i]+
                                        " found in ["+ section + "] section: it does not have [" + RADIUS_SECTION_LABEL+acctRadiuses[i] +"] section.";
                                logcat.error(msg);
                                res.addError(msg);
                                UserLog.error("SMM:name=RadiusProxy", msg);
                                res.setResult(FAILURE);
                            }                            
                        }
                    }
                    
                    String error = ConfigurationUtil.validate(section, WAIT_4_ACCT_LABEL, cfg.getProperty(section, WAIT_4_ACCT_LABEL), 1);
                    if (!error.equals(SUCCESS))
                    {
                        res.addError(error);
                        res.setResult(FAILURE);
                    }
                    
                    error = ConfigurationUtil.validate(section, FAILOVER_RETX_LABEL, cfg.getProperty(section, FAILOVER_RETX_LABEL), 2);
                    if (!error.equals(SUCCESS))
                    {
                        res.addError(error);
                        res.setResult(FAILURE);
                    }
                }
            }//else 
        }//section loop
        return res;
    }
    
    /**
     * Each Radius.Radius section needs IP_address and secret; the two port keys are passed as
     * optional.
     */
    private ValidationResult validateRadiusCfg(CompleteConfiguration cfg)
    {
        ValidationResult res = new ValidationResult();
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(RADIUS_SECTION_LABEL));
        
        
        String[] names = new String[]
                                    {IP_ADDRESS_LABEL, SECRET_LABEL, AUTHENTICATION_PORT_LABEL, ACCOUNTING_PORT_LABEL};
        int[] types = new int[]
                              {3, 4, 0, 0};
        boolean[] mandatory = new boolean[]{true, true, false, false};
        String section;
        String[] errors;
        for(int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++){
            section  = sections[sectionIndex].getName();
            errors = ConfigurationUtil.validate(section, names, cfg, types, mandatory);
            if (errors != null && errors.length>0)
            {
                res.addErrors(errors);
                res.setResult(FAILURE);
            }
        }//for loop
        
        return res;
        
    }
    
    /**
     * Passes when the subscriber ID section is absent. The field limit comes from
     * max_fields_attribute (default 5), "fields" is optional, and regex rules are checked only
     * when it exists.
     */
    private ValidationResult validateSubscriberCfg(CompleteConfiguration cfg)
    {
        ValidationResult res = new ValidationResult();
        CompleteConfFile.Section section = cfg.getSection1(SUBSCRIBER_ID_SECTION_LABEL);
        if(section==null)
            return res;
        int maxFieldAttribute = cfg.getIntParam(SUBSCRIBER_ID_SECTION_LABEL,
                SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES_STR,
                SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES);
        
        boolean isFieldPropertyExist = validateAttribute(cfg,
                res,
                SUBSCRIBER_ID_SECTION_LABEL,
                maxFieldAttribute,
                false,
                DEFAULT_ATT_TYPE,
                true);
        if(isFieldPropertyExist){
            regExpUtility.validateConfigurationRules(section,res,true,null);
        }
        return res;
    }
    
    /**
     * Passes when the IP address section is absent. "fields" and vpn_field may each list at most
     * one name, with integer as the default type.
     */
    public static ValidationResult validateSubscriberIpAddrCfg(CompleteConfiguration cfg)
    {
        ValidationResult res = new ValidationResult();
        if(cfg.getSection(IP_ADDR_SECTION_LABEL) ==null){
            return res;
            
        }
        validateAttribute(cfg,
                res,
                IP_ADDR_SECTION_LABEL,
                SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES,
                false,
                ATT_TYPE_INTEGER,
                true);
        
        
        validateAttribute(cfg, res, IP_ADDR_SECTION_LABEL, VPN_ATTRIBUTE_LABEL,SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES,false,ATT_TYPE_INTEGER,true);
        return res;
    }
    
    /**
     * Passes when the section is absent; otherwise at most one field is allowed, checked with
     * ipv6_prefix as the default type.
     */
    public static ValidationResult validateSubscriberIpv6AddrCfg(CompleteConfiguration cfg) {
        ValidationResult res = new ValidationResult();
        if(cfg.getSection(IPV6_ADDR_SECTION_LABEL) ==null){
            return res;
            
        }
        validateAttribute(cfg,
                res,
                IPV6_ADDR_SECTION_LABEL,
                SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES,
                false,
                ATT_TYPE_IPV6_ADDR,
                true);
        return res;
    }
    
    /**
     * added codes for IPV6 validations in sniffer
     */
    public static ValidationResult validateSubIpv6AddrSnifferCfg(CompleteConfiguration cfg) {
        // Sniffer variant: the same one-field limit, with field types checked by
        // getSnifferAttributeTypeCfg.
        ValidationResult res = new ValidationResult();
        if(cfg.getSection(IPV6_ADDR_SECTION_LABEL) ==null){
            return res;
            
        }
        validateSnifferIpv6Attribute(cfg,
                res,
                IPV6_ADDR_SECTION_LABEL,
                SECTION_FIELD_LABEL,
                SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES,
                false,
                ATT_TYPE_IPV6_ADDR,
                true);
        return res;
    }
    
    
    /**
     * Compares only the general, NAS and RADIUS target settings with db, stopping at the first
     * difference. Property and subscriber field sections are not compared.
     */
    public boolean configurationChanged(CompleteConfiguration newCfg){
        if(generalCfgChanged(newCfg)){
            return true;
        }
        if(NASCfgChanged(newCfg)){
            return true;
        }
        
        if(radiusCfgChanged(newCfg)){
            return true;
        }
        
        return false;
    }
    
    /**
     * Compares each listener value, read with the same defaults as buildGeneralDb, against db and
     * returns at the first difference. It then checks the UM and SMM sections.
     */
    private boolean generalCfgChanged(CompleteConfiguration cfg)
    {
        String sectionMsg = '[' + RADIUS_LISTENER_SECTION_LABEL + "]: ";
        boolean standalone = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, STANDALONE_LABEL, DEFAULT_STANDALONE);
        if(db.standalone != standalone){
            logcat.debug(sectionMsg + " '" + STANDALONE_LABEL + "' property changed: old - " + db.standalone + " new - " + standalone);
            return true;
        }
        boolean running = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, START_LABEL, DEFAULT_RUNNING);
        if(db.isRunning != running){
            logcat.debug(sectionMsg + " '" + START_LABEL + "' property changed: old - " + db.isRunning + " new - " + running);
            return true;
        }
        
        boolean proxyAll = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, PROXY_ALL_PT_LABEL, DEFAULT_PROXY_ALL_PT);
        if(db.proxyAllPacketTypes != proxyAll){
            logcat.debug(sectionMsg + '\'' + PROXY_ALL_PT_LABEL + "' property changed: old - " + db.proxyAllPacketTypes + " new - " + proxyAll);
            return true;
        }
        
        String listenerIp = getListenerIp(cfg);        
        InetAddress dbListenerIp = db.listenerIp;
        
        
        // A listener IP set on one side only counts as a change. When both are set, db's address
        // text is compared with the configured text.
        if((listenerIp == null && dbListenerIp != null) || (listenerIp != null && dbListenerIp == null)){         
            logcat.debug(sectionMsg + '\'' + IP_LABEL + "' property changed: old - " + dbListenerIp + " new - " + listenerIp);
            return true;
        }
        if(listenerIp != null && dbListenerIp != null){   
            if(!dbListenerIp.getHostAddress().equals(listenerIp)){
                logcat.debug(sectionMsg + '\'' + IP_LABEL + "' property changed: old - " + dbListenerIp.getHostAddress() + " new - " + listenerIp);
                return true;
            }
        }
        
        int maxListenerThread =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, MAX_LISTENER_THREAD_LABEL, 8 );
        if(db.getMaxListenerThread()!=maxListenerThread)
        {
            if(logcat.isDebugEnabled()){
                logcat.debug(sectionMsg + " '" + MAX_LISTENER_THREAD_LABEL + "' property changed: old - " + db.getMaxListenerThread()+ " new - " + maxListenerThread);
            }
            return true;
        }
        
        
        
        // The literal defaults here must match those in buildGeneralDb, or an absent key would
        // compare unequal to the loaded value.
        int minRadiusQueueSize =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, RADIUS_QUEUE_SIZE_LABEL, 20000);
        if (db.getRadiusQueueSize()!=minRadiusQueueSize)
        {
            if(logcat.isDebugEnabled()){
                logcat.debug(sectionMsg + " '" + RADIUS_QUEUE_SIZE_LABEL + "' property changed: old - " + db.getRadiusQueueSize()+ " new - " + minRadiusQueueSize);
            }
            return true;
        }
        
        int minSocketBuffer =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, SOCKET_RECV_BUFFER_LABEL, 1048576);
        if (db.getSocketRecvBuffer()!=minSocketBuffer)
        {
            if(logcat.isDebugEnabled()){
                logcat.debug(sectionMsg + " '" + SOCKET_RECV_BUFFER_LABEL + "' property changed: old - " + db.getSocketRecvBuffer()+ " new - " + minSocketBuffer);
            }
            return true;
        }
        
        minSocketBuffer =cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, SOCKET_SEND_BUFFER_LABEL, 131072);
        if (db.getSocketSendBuffer()!=minSocketBuffer)
        {
            if(logcat.isDebugEnabled()){
                logcat.debug(sectionMsg + " '" + SOCKET_SEND_BUFFER_LABEL + "' property changed: old - " + db.getSocketSendBuffer()+ " new - " + minSocketBuffer);
            }
            return true;
    
        }
            
        int authPort = cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, AUTHENTICATION_PORT_LABEL, DEFAULT_AUTHENTICATION_PORT);
        if(db.authPort != authPort){
            logcat.debug(sectionMsg + " '" + AUTHENTICATION_PORT_LABEL + "' property changed: old - " + db.authPort + " new - " + authPort);
            return true;
        }
        int acctPort = cfg.getIntParam(RADIUS_LISTENER_SECTION_LABEL, ACCOUNTING_PORT_LABEL, DEFAULT_ACCOUNTING_PORT);
        if(db.acctPort != acctPort){
            logcat.debug(sectionMsg + " '" + ACCOUNTING_PORT_LABEL + "' property changed: old - " + db.acctPort + " new - " + acctPort);
            return true;
        }
        
        boolean enableDebug = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, RADIUS_MSG_DEBUG_LOGGING_LABEL, DEFAULT_RADIUS_MSG_DEBUG_LOGGING);
        if(db.enableProxyEngineInternalDebug != enableDebug){
            logcat.debug(sectionMsg + " '" + RADIUS_MSG_LOGGING_LABEL + "' property changed: old - " + db.enableProxyEngineInternalDebug + " new - " + enableDebug);
            return true;
        }
        
        boolean listenOnly = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, LISTEN_ONLY_LABEL, DEFAULT_LISTEN_ONLY);
        if(db.listenOnly != listenOnly){
            logcat.debug(sectionMsg + " '" + LISTEN_ONLY_LABEL + "' property changed: old - " + db.listenOnly + " new - " + listenOnly);
            return true;
        }
        
        boolean replyOnListenOnly = cfg.getBooleanParam(RADIUS_LISTENER_SECTION_LABEL, REPLY_ON_LISTEN_ONLY_LABEL, DEFAULT_REPLY_ON_LISTEN_ONLY);
        if(db.sendResponseWhenListenOnly != replyOnListenOnly){
            logcat.debug(sectionMsg + " '" + REPLY_ON_LISTEN_ONLY_LABEL + "' property changed: old - " + db.sendResponseWhenListenOnly + " new - " + replyOnListenOnly);
            return true;
        }
        
        if(umGeneralCfgChanged(cfg)){
            return true;
        }
        
        if(smmGeneralCfgChanged(cfg)){
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Runs whatever the standalone setting. An absent key reads as "", and a null db value equals
     * "", so a configuration without the UM section matches a db that never loaded one.
     */
    private boolean umGeneralCfgChanged(CompleteConfiguration cfg){
        String sectionMsg = '[' + UM_SECTION_LABEL + "]: ";
        String umIP = cfg.getStringParam(UM_SECTION_LABEL, IP_ADDRESS_LABEL, "");
        if((db.umIp == null && umIP.length() > 0)|| (db.umIp != null && !db.umIp.equals(umIP))){
            logcat.debug(sectionMsg + " '" + IP_ADDRESS_LABEL + "' property changed: old - " + db.umIp + " new - " + umIP);
            return true;
        }
        
        String user = cfg.getStringParam(UM_SECTION_LABEL, USER_LABEL, "");
        if((db.umUser == null && user.length() > 0)|| (db.umUser != null && !db.umUser.equals(user))){
            logcat.debug(sectionMsg + " '" + USER_LABEL + "' property changed: old - " + db.umUser+ " new - " + user);
            return true;
        }
        
        String password = cfg.getStringParam(UM_SECTION_LABEL, PASSWORD_LABEL, "");
        if((db.umPassword == null && password.length() > 0 ) || (db.umPassword != null && !db.umPassword.equals(password))){
            logcat.debug(sectionMsg + " '" + PASSWORD_LABEL + "' property changed");
            return true;
        }
        return false;
    }
    
    /**
     * SMM values are read with the load defaults; a null db value differs only from a non-empty
     * configured value.
     */
    private boolean smmGeneralCfgChanged(CompleteConfiguration cfg){
        String sectionMsg = '[' + SMM_SECTION_LABEL + "] section: ";
        String logOp = cfg.getStringParam(SMM_SECTION_LABEL, LOGIN_LABEL, DEFAULT_LOGIN_OP);
        if((db.loginOp == null && logOp.length() > 0)|| (db.loginOp != null && !db.loginOp.equals(logOp))){
            logcat.debug(sectionMsg + " '" + LOGIN_LABEL + "' property changed: old - " + db.loginOp+ " new - " + logOp);
            return true;
        }
        String logoutOp = cfg.getStringParam(SMM_SECTION_LABEL, LOGOUT_LABEL, DEFAULT_LOGOUT_OP);
        if((db.logoutOp == null && logoutOp.length() > 0)|| (db.logoutOp != null && !db.logoutOp.equals(logoutOp))){
            logcat.debug(sectionMsg + " '" + LOGOUT_LABEL + "' property changed: old - " + db.logoutOp+ " new - " + logoutOp);
            return true;
        }
        String api = cfg.getStringParam(SMM_SECTION_LABEL, API_LABEL, DEFAULT_API_CLASS);
        if((db.apiClass == null && api.length() > 0 )|| (db.apiClass != null && !db.apiClass.equals(api))){
            logcat.debug(sectionMsg + " '" + API_LABEL + "' property changed: old - " + db.apiClass+ " new - " + api);
            return true;
        }
        return false;
    }
    
    /**
     * First checks every NAS in db against its section. A removed section, or a changed domain,
     * identifier, IP, secret, wait flag, failover threshold or target list, counts as a change.
     * Then any NAS section whose name db lacks counts as added.
     */
    private boolean NASCfgChanged(CompleteConfiguration cfg){
        Vector nases = db.getAllNASes();
        NasRecord nas;
        int nasesSize=nases.size();
        for(int i=0;i<nasesSize;i++){
            nas = (NasRecord)nases.elementAt(i);
            String section = NAS_SECTION_LABEL + nas.getName();
            if(cfg.getSection(section) ==null ){
                logcat.debug("Radius NAS configuration changed: section " + section + " was removed");
                return true;
            }
            // Domain, identifier, IP and secret are trimmed and compared case-insensitively.
            String domain = cfg.getStringParam(section, DOMAIN_NAME_LABEL, "").trim();
            String curDomain = nas.getDomain();
            if((curDomain == null && domain.length() > 0) || (curDomain != null && !curDomain.equalsIgnoreCase(domain))){
                logcat.debug("Section " + section + " changed:" + DOMAIN_NAME_LABEL+ ": old - " + curDomain+ " new - " + domain);
                return true;
            }
            
            String id = cfg.getStringParam(section, IDENTIFIER_LABEL, "").trim();
            String curId = nas.getId();
            if((curId == null && id.length()> 0) || (curId != null && !curId.equalsIgnoreCase( id))){
                logcat.debug("Section " + section + " changed:" + IDENTIFIER_LABEL + ": old - " + curId+ " new - " + id);
                return true;
            }
            
            String ip = cfg.getStringParam(section, IP_ADDRESS_LABEL, "").trim();
            String curIp = nas.getIpAddress().toString();
            if((curIp == null && ip.length()> 0) || (curIp != null && !curIp.equalsIgnoreCase( ip))){
                logcat.debug("Section " + section + " changed:" + IP_ADDRESS_LABEL + ": old - " + curIp+ " new - " + ip);
                return true;
            }
            
            String secret = cfg.getStringParam(section, SECRET_LABEL, "").trim();
            String curSecret = nas.getSecret();
            if((curSecret == null && secret.length()> 0) || (curSecret != null && !curSecret.equalsIgnoreCase(secret))){
                logcat.debug("Section " + section + " changed:" + SECRET_LABEL);
                return true;
            }
            
            boolean waitForAccounting = cfg.getBooleanParam(section, WAIT_4_ACCT_LABEL, true);
            if(nas.waitForAccountingStart() != waitForAccounting){
                logcat.debug("Section " + section + " changed:" + WAIT_4_ACCT_LABEL + ": old - " + nas.waitForAccountingStart()+ " new - " + waitForAccounting);
                return true;
            }
            
            int failoverThreshold = cfg.getIntParam(section, FAILOVER_RETX_LABEL, 10);
            if(nas.getFailOverThreshold()!= failoverThreshold){
                logcat.debug("Section " + section + " changed:" + FAILOVER_RETX_LABEL + ": old - " + nas.getFailOverThreshold()+ " new - " + failoverThreshold);
                return true;
            }
            
            // Target lists are compared in order, so "r1,r2" against a stored "r2,r1" counts as a
            // change.
            String[] authRadiuses = cfg.getPropertyArray(section, AUTH_RADIUS_TARGETS_LABEL, new String[0]);
            String[] curAuthRad = VectorUtilities.vectorToArray(nas.getAuthenticationRadiusTargets());
            if(!Arrays.equals(authRadiuses, curAuthRad)){
                logcat.debug("Section " + section + " changed:" + AUTH_RADIUS_TARGETS_LABEL + ": old - " +
                        ArrayUtilities.stringArrayToString(curAuthRad,",") + " new - " + ArrayUtilities.stringArrayToString(authRadiuses,",") );
                return true;
            }
            
            String[] acctRadiuses = cfg.getPropertyArray(section, ACCT_RADIUS_TARGETS_LABEL, new String[0]);
            String[] curAcctRad = VectorUtilities.vectorToArray(nas.getAccountingRadiusTargets());
            if(!Arrays.equals(acctRadiuses, curAcctRad)){
                logcat.debug("Section " + section + " changed:" + ACCT_RADIUS_TARGETS_LABEL + ": old - " +
                        ArrayUtilities.stringArrayToString(curAcctRad,",") + " new - " + ArrayUtilities.stringArrayToString(acctRadiuses,",") );
                return true;
            }
        } //loop
        
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(NAS_SECTION_LABEL));
        for(int i=0;i<sections.length;i++){
            String nasName = sections[i].getName().substring(NAS_SECTION_LABEL.length());
            if(db.getNasByName(nasName) == null){
                logcat.debug("Configuration changed: section " + sections[i].getName() + " was added.");
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Same two-pass check for RADIUS targets: each db target against its section, then any new
     * section. IP text is compared exactly and the secret case-insensitively, and ports use the
     * load defaults.
     */
    private boolean radiusCfgChanged(CompleteConfiguration cfg){
        Vector radiuses = db.getAllRasdiuses();
        RadiusTargetRecord radius;
        int radiusesSize = radiuses.size();
        for(int i=0; i< radiusesSize; i++){
            radius = (RadiusTargetRecord)radiuses.elementAt(i);
            String section = RADIUS_SECTION_LABEL + radius.getId();
            if(cfg.getSection(section) ==null ){
                logcat.debug("Radius configuration changed: section " + section + " was removed");
                return true;
            }
            String sectionMsg = '[' + section + "]: property ";
            
            String ip = cfg.getStringParam(section, IP_ADDRESS_LABEL, "");
            String curIp = radius.getIpAddress().toString() ;
            if((curIp == null && ip.length() > 0)|| (curIp != null && !ip.equals(curIp))){
                logcat.debug(sectionMsg + IP_ADDRESS_LABEL + "changed: old - " + radius.getIpAddress()+ " new - " + ip);
                return true;
            }
            
            String secret = cfg.getStringParam(section, SECRET_LABEL, "");
            String curSecret = radius.getSecret();
            if((curSecret == null && secret.length() > 0)|| (curSecret != null && !curSecret.equalsIgnoreCase(secret))){
                logcat.debug(sectionMsg + SECRET_LABEL + "changed");
                return true;
            }
            
            int authPort = cfg.getIntParam(section, AUTHENTICATION_PORT_LABEL, DEFAULT_AUTHENTICATION_PORT);
            if(authPort != radius.getAuthenticationPort()){
                logcat.debug(sectionMsg + AUTHENTICATION_PORT_LABEL + "changed: old - " + radius.getAuthenticationPort()+ " new - " + authPort);
                return true;
            }
            
            int acctPort = cfg.getIntParam(section, ACCOUNTING_PORT_LABEL, DEFAULT_ACCOUNTING_PORT);
            if(acctPort != radius.getAccountingPort()){
                logcat.debug(sectionMsg + ACCOUNTING_PORT_LABEL + "changed: old - " + radius.getAccountingPort()+ " new - " + acctPort);
                return true;
            }
        }
        
        CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(RADIUS_SECTION_LABEL));
        for(int i=0; i< sections.length; i++){
            String rad = sections[i].getName().substring(RADIUS_SECTION_LABEL.length());
            if(db.getRadius(rad) == null){
                logcat.debug("Configuration changed: section " + sections[i].getName() + " was added.");
                return true;
            }
        }
        return false;
    }
    
    /**
     * Passes the field section as the owning section too, so the general type set (string,
     * integer, ip_address) applies.
     */
    private static String getAttributeTypeCfg(CompleteConfiguration cfg, ValidationResult res, String section,String defaultType)
    {
        return getAttributeTypeCfg(cfg, res, ATTRIBUTE_TYPE_LABEL, section,defaultType,section);
    }
    
    /**
     * Sniffer type check with narrower sets. The attributes section allows string, integer,
     * ip_address and binary; the IPv6 section allows only string; others allow string, integer and
     * ip_address. An invalid name adds an error when res is given and returns "string".
     */
    private static String getSnifferAttributeTypeCfg(CompleteConfiguration cfg,
            ValidationResult res,
            String label,
            String fieldSection,
            String defaultType,
            String sectionName)
    {
        String attrs=null;
        attrs = cfg.getProperty(fieldSection,label, defaultType).trim();
       
        if (attrs == null)
            return null;
       
        if (attrs.length()==0)
            attrs = defaultType;
        if(sectionName.equals(SUBSCRIBER_ATTRIBUTES_SECTION)){
            if(attrs.compareToIgnoreCase(ATT_TYPE_STRING)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_INTEGER)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_IP_ADDR)!=0 && 
                    attrs.compareToIgnoreCase(ATT_TYPE_BIN)!=0 ){
                
                if(res != null)
                {
                    String error = null;
                    if (attrs.length()==0)
                        error = label + " property in section " + fieldSection + " is either missing or does not have a value." ;
                    else error = UserLogMessages.get("ConfigurationUtil.errorValue",new String[]{attrs, label, fieldSection, "string,integer,binary"});
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return  ATT_TYPE_STRING;
            }
        }else if(sectionName.equals(IPV6_ADDR_SECTION_LABEL)){
            if(attrs.compareToIgnoreCase(ATT_TYPE_STRING)!=0 ){
                
                if(res != null)
                {
                    String error = null;
                    if (attrs.length()==0)
                        error = label + " property in section " + fieldSection + " is either missing or does not have a value." ;
                    else error = UserLogMessages.get("ConfigurationUtil.errorValue",
                            new String[]{attrs, label, fieldSection, "string"});
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return  ATT_TYPE_STRING;
            }
        }else{
            if(attrs.compareToIgnoreCase(ATT_TYPE_STRING)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_INTEGER)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_IP_ADDR)!=0  ){
                if(res != null)
                {
                    String error = null;
                    if (attrs.length()==0)
                        error = label + " property in section " + fieldSection + " is either missing or does not have a value." ;
                    else error = UserLogMessages.get("ConfigurationUtil.errorValue",
                            new String[]{attrs, label, fieldSection, "string,integer"});
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return  ATT_TYPE_STRING;
            }
        }
        return attrs;
    }
    
    
    
    
    /**
     * Reads the field's type and checks it case-insensitively against a set chosen by the owning
     * section. The attributes section allows string, integer, ip_address, binary and ipv6_prefix;
     * the IPv6 section allows string and ipv6_prefix; others allow string, integer and ip_address.
     * A valid name is returned as written, and an invalid one adds an error when res is given and
     * returns "string".
     */
    private static String getAttributeTypeCfg(CompleteConfiguration cfg,
            ValidationResult res,
            String label,
            String fieldSection,
            String defaultType,
            String sectionName)
    {
        String attrs=null;
        attrs = cfg.getProperty(fieldSection,label, defaultType).trim();
        if (attrs == null)
            return null;
        // An empty value falls back to defaultType before the check; for example, a blank type in
        // the IPv6 section becomes ipv6_prefix and passes.
        if (attrs.length()==0)
            attrs = defaultType;
        if(sectionName.equals(SUBSCRIBER_ATTRIBUTES_SECTION)){
            if(attrs.compareToIgnoreCase(ATT_TYPE_STRING)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_INTEGER)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_IP_ADDR)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_BIN)!=0   &&
                    attrs.compareToIgnoreCase(ATT_TYPE_IPV6_ADDR)!=0 ){
                
                if(res != null)
                {
                    String error = null;
                    if (attrs.length()==0)
                        error = label + " property in section " + fieldSection + " is either missing or does not have a value." ;
                    else error = UserLogMessages.get("ConfigurationUtil.errorValue",
                            new String[]{attrs, label, fieldSection, "string,integer,binary,ipv6_prefix"});
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return  ATT_TYPE_STRING;
            }
        }else if(sectionName.equals(IPV6_ADDR_SECTION_LABEL)){
            if(attrs.compareToIgnoreCase(ATT_TYPE_STRING)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_IPV6_ADDR)!=0 ){
                
                if(res != null)
                {
                    String error = null;
                    if (attrs.length()==0)
                        error = label + " property in section " + fieldSection + " is either missing or does not have a value." ;
                    else error = UserLogMessages.get("ConfigurationUtil.errorValue",
                            new String[]{attrs, label, fieldSection, "string,ipv6_prefix"});
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return  ATT_TYPE_STRING;
            }
        }else{
            if(attrs.compareToIgnoreCase(ATT_TYPE_STRING)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_INTEGER)!=0 &&
                    attrs.compareToIgnoreCase(ATT_TYPE_IP_ADDR)!=0 ){
                if(res != null)
                {
                    String error = null;
                    if (attrs.length()==0)
                        error = label + " property in section " + fieldSection + " is either missing or does not have a value." ;
                    else error = UserLogMessages.get("ConfigurationUtil.errorValue",
                            new String[]{attrs, label, fieldSection, "string,integer"});
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return  ATT_TYPE_STRING;
            }
        }
        return attrs;
    }
    
    /** Valid formats:
     *  1. [attr-number]
     *  2. [attr-number](vendor-Id;sub-attribute)
     */
    private static DbAttribute getAttributeCfg(CompleteConfiguration cfg, ValidationResult res,String section,String defaultAttr)
    {
        return getAttributeCfg(cfg,res,ATTRIBUTE_LABEL,section,defaultAttr);
    }
    
    /**
     * Parses a field section's attribute spec. The text is split on "(", ";" and ")" with
     * delimiters kept, so "8" is one token and "26(9;1)" is six; any other count, such as four for
     * "26(9)", is invalid. Every failure returns attribute -1, recording an error only when res is
     * given.
     */
    private static DbAttribute getAttributeCfg(CompleteConfiguration cfg,
            ValidationResult res,
            String label,
            String fieldSection,
            String defaultAttr)
    {
        DbAttribute dbAttribute = null;
        // A missing field section yields attribute -1, with an error recorded only during
        // validation.
        CompleteConfFile.Section section = cfg.getSection1(fieldSection);
        if(section== null)
        {
            if (res!=null)
            {
                res.addError("Section '" + fieldSection + "' is missing in configuration file");
                res.setResult(FAILURE);
            }
            return  new DbAttribute(DEFAULT_ATTRIBUTE_NUM);
        }
        String attrs = cfg.getProperty(fieldSection,label, defaultAttr).trim();
        if (attrs.length()==0)
        {
            attrs = defaultAttr;
        }
        StringTokenizer attrTokenizer = new StringTokenizer(attrs, "(;)", true);
        int numOfParts = attrTokenizer.countTokens();
        if(numOfParts!=1 && numOfParts!= 6){
            if(res != null)
            {
                String error = null;
                if (numOfParts==0)
                    error = label + " property in section " + fieldSection + " is either missing or does not have a value." ;
                else error = "Invalid value '" +  attrs + "' for " + label + " parameter in section " + fieldSection;
                res.addError(error);
                res.setResult(FAILURE);
            }
            return new DbAttribute(DEFAULT_ATTRIBUTE_NUM);
        }
        int type = -1;
        int subType = -1;
        int vendorId = -1;
        try{
            type =Integer.parseInt(attrTokenizer.nextToken());
        }catch(NumberFormatException nfe){
            if(res != null)
            {
                String error = "Non-numeric value '" +  attrs + "' for " + label + " parameter in section " + fieldSection;
                res.addError(error);
                res.setResult(FAILURE);
            }
            return new DbAttribute(DEFAULT_ATTRIBUTE_NUM);
        }
        if(numOfParts ==1){
            // Bare 26 is rejected only when res is given; on load, with res null, it is accepted
            // as attribute 26.
            if(res != null && type== VSA_TYPE_VALUE){
                String error = "Invalid VSA format '" +  attrs + "' for " + label + " parameter in section " +
                        fieldSection + " - the correct format is " + VSA_TYPE_VALUE + "(vendor-Id;sub-attribute)";
                res.addError(error);
                res.setResult(FAILURE);
                return new DbAttribute(DEFAULT_ATTRIBUTE_NUM);
            }
            dbAttribute = new DbAttribute(type);
        }else{
            // Tokens alternate value and delimiter: after the type come "(", the vendor id, ";",
            // then the sub-attribute. The two nextToken calls whose results are not kept skip the
            // delimiters.
            attrTokenizer.nextToken();
            try{
                vendorId=Integer.parseInt(attrTokenizer.nextToken());
            }catch(NumberFormatException nfe){
                if(res != null)
                {
                    String error = "Non-numeric vendor-Id value '" +  attrs + "' for " + label + " parameter in section " + fieldSection;
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return new DbAttribute(DEFAULT_ATTRIBUTE_NUM);
            }
            if(vendorId<0){
                if(res != null)
                {
                    String error = "vendor-Id has a negative value '" +  attrs + "' for " + label + " parameter in section " + fieldSection;
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return new DbAttribute(DEFAULT_ATTRIBUTE_NUM);
            }
            attrTokenizer.nextToken();
            try{
                subType =Integer.parseInt(attrTokenizer.nextToken());
            }catch(NumberFormatException nfe){
                if(res != null)
                {
                    String error = "Non-numeric sub-attribute value '" +  attrs + "' for " + label + " parameter in section " + fieldSection;
                    res.addError(error);
                    res.setResult(FAILURE);
                }
                return new DbAttribute(DEFAULT_ATTRIBUTE_NUM);
            }
            dbAttribute = new DbAttribute(type,subType);
            dbAttribute.setVendorId(vendorId);
        }
        // Range checks run only during validation; the load path applies its own -1..255 bounds to
        // the attribute and tunnel tag.
        if(res != null){
            if( type>MAX_VALUE_OF_ATTRIBUTE_ID|| type <-1){
                String error = UserLogMessages.get("ConfigurationUtil.errorValue",
                        new String[]{type + "", label, fieldSection, "0..255"});
                if(res != null){
                    res.addError(error);
                    res.setResult(FAILURE);
                }
            }
            if(subType>MAX_VALUE_OF_ATTRIBUTE_ID|| subType <-1){
                String error = UserLogMessages.get("ConfigurationUtil.errorValue",
                        new String[]{subType + "", label, fieldSection, "0..255"});
                if(res != null){
                    res.addError(error);
                    res.setResult(FAILURE);
                }
            }
            if(vendorId< -1){
                String error = UserLogMessages.get("ConfigurationUtil.errorValue",
                        new String[]{vendorId + "", label, fieldSection, "0..2147483647"});
                if(res != null){
                    res.addError(error);
                    res.setResult(FAILURE);
                }
            }
        }
        
        return dbAttribute;
    }
    
    /**
     * Returns the trimmed ip value, or null when it is absent or blank.
     */
    protected String getListenerIp(CompleteConfiguration cfg){
        String ip=cfg.getStringParam(RADIUS_LISTENER_SECTION_LABEL, IP_LABEL,null);
        if (ip!=null)  {
            ip=ip.trim();
            if (ip.length()>0) {
                return ip;
            }
        }
        return null;
        
    }
    
    /**
     * Splits a comma list into trimmed names; for example, " a , b " gives [a, b]. Never returns
     * null: an absent or empty value gives an empty list, with a warning logged only when
     * hasDefault is false.
     */
    private static ArrayList getFieldsAttributes(CompleteConfiguration cfg,String section,String property,boolean hasDefault){
        String fieldStr = cfg.getProperty(section,property);
        ArrayList list = new ArrayList();
        if (fieldStr!=null && fieldStr.length()>0) {
            StringTokenizer tokenizer =  new StringTokenizer(fieldStr.trim(), ",", true);
            while(tokenizer.hasMoreElements()){
                list.add(tokenizer.nextToken().trim());
                // skip the ',' delimiter token
                if(tokenizer.hasMoreElements())
                    tokenizer.nextToken();
            }
        }else if(!hasDefault){
            logcat.warn("getFieldsAttributes failed to load property "+ property + " from section "+section);
        }
        return list;
    }
    
}
