package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.CompleteConfFile.Filter;
import com.lorsaza.management.common.CompleteConfFile.Property;
import com.lorsaza.management.common.CompleteConfFile.Section;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Description: Default DHCP implementation to calculate policies for a Subscriber
 * based on values of DHCP options. Each policy is configured in a "DHCP.Policy." section:
 * the configured option values are concatenated to a name which is looked up in the
 * section's "mapping_table." entries. Additional data can be taken from the options
 * configured in the "Additional Data" section.
 */
public class DefaultDhcpPkgAssociation implements SubscriberLogonCustomizer {

    /* line separator */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /* The default DHCP Package Association configuration file name before role prefix */
    public static final String DEFAULT_FILE_NAME = "dhcp_pkg.cfg";
    /* The property name which relating to the package id */
    public static final String DEFAULT_PKG_PROPERTY_NAME = "packageId";
    /* The default value replacing package id */
    public static final int DEFAULT_PKG_PROPERTY_VALUE = 0;
    /* whether to log usage of a default package property or fail */
    public static final boolean DEFAULT_PKG_PROPERTY_USAGE = false;
    /*
     * The default separator when concatenating the option string values to the package name
     */
    public static final String DEFAULT_PKG_NAME_SEPARATOR = "_";

    @Override
    public String toString() {
        return super.toString();
    }

    /* order of the options that represent the package name */
    public static final DHCPData.DHCPParam DEFAULT_OPTION_ORDER[] = new DHCPData.DHCPParam[0];
    /* whether to log success */
    public static final boolean DEFAULT_LOG_SUCCESS = false;
    /* whether to log success on default package value assigned */
    public static final boolean DEFAULT_LOG_DEFAULT_PKG_SUCCESS = false;
    /* whether to allow a login if no policy was found */
    public static final boolean DEFAULT_ALLOW_NO_PACKAGE = true;
    /* A `special` label which is used to indicate that a subscriber already has a package */
    public static final String CURRENT_PACKAGE_LABEL = "current";
    /* An integer option type */
    public static final String OPTION_TYPE_INT = "integer";
    /* A string option type */
    public static final String OPTION_TYPE_STR = "string";
    /* A binary option type */
    public static final String OPTION_TYPE_BIN = "binary";
    /* Policies definitions */
    protected PolicyInfo[] policies = new PolicyInfo[0];
    /* Additional data options order */
    protected DHCPData.DHCPParam additionalDataOptions[] = DEFAULT_OPTION_ORDER;
    /* labels for Additional data options */
    protected String additionalDataLabels[] = new String[0];
    /* Additional data options types order */
    protected String[] additionalDataOptionsTypes = new String[0];
    /* name of the userlog section handled by this class */
    protected static final String USERLOG_NAME = "DefaultDhcpPkgAssociation";
    /* The property file where user log messages are kept */
    protected static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.PkgAssociation";
    /* Customizer User log formatter */
    protected CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);
    /* local reference for this class to speed up log */
    protected static Logger logcat = Logger.getLogger(DefaultDhcpPkgAssociation.class);
    /* number of times default value was assigned to a subscriber */
    protected long defaultValueTakenCnt = 0;
    /* number of times a package was successfully assigned to a subscriber */
    protected long successCnt = 0;
    /* number of times package assignment failed for a subscriber */
    protected long failCnt = 0;
    /** The total timestamp taken to convert the object of DHCPData to SubscriberData */
    protected long totalPolicyConvertTime = 0;
    /** The total timestamp taken to fetch all policies from user profile */
    protected long totalPolicyRetreiveTime = 0;

    /*
     * Retreive the total timestamp taken to convert the object of DHCPData to
     * SubscriberData
     * */
    public long getTotalPolicyConvertTime() {
        return this.totalPolicyConvertTime;
    }

    /** Set the total timestamp taken to converts the object of DHCPData */
    public void setTotalPolicyConvertTime(long totalPolicyConvertTime) {
        this.totalPolicyConvertTime = totalPolicyConvertTime;
    }

    /** Retrieve the total timestamp taken to fetch all policies from user profile */
    public long getTotalPolicyRetreiveTime() {
        return this.totalPolicyRetreiveTime;
    }

    /** Set the total timestamp taken to fetch all policies from user profile */
    public void setTotalPolicyRetreiveTime(long totalPolicyRetreiveTime) {
        this.totalPolicyRetreiveTime = totalPolicyRetreiveTime;
    }

    public int getVlink(String policyName, String mapping) {
        return -1;
    }

    /** Set of policies which handle by external entity */
    protected HashSet externalyManagedPolicy = new HashSet();
    /** Internal Map list to use with iterator */
    Object[] mappingList = null;
    /** Iterator reference */
    int mappingIter = 0;
    /** Optional CM detection by DHCP data */
    DHCPData.WbDHCPParam modemTypeData = null;
    // ///////////////////////////////////////////////////////////////////////
    // Configuration section
    // ///////////////////////////////////////////////////////////////////////
    public static final String DHCP_POLICY_SECTION_PREFIX = "DHCP.Policy.";
    public static final String NAME_SEPARATOR_LABEL = "name_seperator_value";
    public static final String OPTION_ORDER_LABEL = "options_order_for_policy_name";
    public static final String IGNORE_POLICY_LIST = "ignore_policy_list";
    public static final String OPTIONS_TYPE = "options_type";
    public static final String USE_DEFAULT_LABEL = "use_default";
    public static final String DEFAULT_PACKAGE_LABEL = "default_policy";
    public static final String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";
    public static final String PACKAGE_ID_LABEL = "policy_property_name";
    public static final String POLICY_MAPPING_TABLE_PREFIX = "mapping_table.";
    public static final String LOG_DEFAULT_PKG_ASSIGN_LABEL = "log_default_assignment";
    public static final String LOG_ALL_LABEL = "log_all";
    public static final String ADDITIONAL_DATA_SECTION = "Additional Data";
    public static final String ADDITIONAL_DATA_OPTIONS_LABEL = "label_options";
    public static final String ADDITIONAL_DATA_KEYS_LABEL = "label_keys";
    public static final String ADDITIONAL_DATA_OPTIONS_TYPES = "label_options_type";
    public static final String DOCSIS_CM_DETECTION_SECTION_NAME = "docsis_3_cm_detection";
    public static final String WB_CM_DETECTION_SECTION = "Modem_Type.DOCSIS3.0";
    public static final String OPTION_PATTERN_LABEL = "option_pattern";
    public static final String OPTION_PATTERN_DEFAULT_VALUE = "3.0";
    public static final String OPTION_WB_DETECTION_LABEL = "option";
    public static final String OPTION_WB_DETECTION_TYPE_LABEL = "option_type";
    public static final String OPTION_PATTERN_DEFAULT_ID = "67";
    private static final String WB_SUFFIX_OPTION = "suffix";
    private static final String DEFAULT_WB_SUFFIX_VALUE = "_WB";

    /**
     * Set the reference of the SubscriberManagementInterface to retreive all
     * policies based on a user profile
     *
     * @param _ref A reference to an SubscriberManagementInterface
     */
    @Override
    public void setSubscriberManagementInterface(SubscriberManagementInterface _ref) {
        this.smmIntf = _ref;
    }
    SubscriberManagementInterface smmIntf = null;

    /**
     * Initialization of this class based on DHCP Package Association configuration file
     *
     * @param configFileName Configuration file name
     * @param validateOnly If true, validating configuration (checking values).
     * Otherwise, creating the local variables based on the configuration
     * @param cfgFileUnderConfigDir Flag to determine whether configFileName is
     * under LEG configuration directory or not
     * @exception IllegalArgumentException Illegal attribute value
     */
    @Override
    public synchronized void init(String configFileName,
            boolean validateOnly,
            boolean cfgFileUnderConfigDir)
            throws IllegalArgumentException {

        // A null file name is rejected before the validate or load path is chosen.
        if (configFileName == null) {
            throw new IllegalArgumentException("Package Association configuration file name must not be null");
        }
        if (validateOnly) {
            validateConfiguration(configFileName, cfgFileUnderConfigDir);
        } else {
            loadConfiguration(configFileName, cfgFileUnderConfigDir);
        }
    }

    public String getWbDetectionInfo() {
        StringBuffer strBuff = new StringBuffer();
        String lineSeparator = System.getProperty("line.separator");
        strBuff.append("DOCSIS 3.0 CM detection" + lineSeparator);
        // This requires modem detection to be configured; modemTypeData is null otherwise.
        strBuff.append("\toption " + this.modemTypeData.getTypeAsString());
        strBuff.append(", type " + (this.modemTypeData.isString ? "string" : "binary"));
        strBuff.append(", pattern '" + this.modemTypeData.cmWbPatternStr);
        strBuff.append('\'' + lineSeparator);
        return strBuff.toString();
    }
    
    public final DHCPData.WbDHCPParam getWbDetectionOption() {
        return this.modemTypeData;
    }

    /**
     * Initialization of this class based on DHCP Package Association configuration file
     *
     * @param configFileName Configuration file name
     * @param validateOnly If true, validating configuration (checking values).
     * Otherwise, creating the local variables based on the configuration
     * @param policySectionPrefix This parameter isn't used
     * @param cfgFileUnderConfigDir Flag to determine whether configFileName is
     * under LEG configuration directory or not
     * @exception IllegalArgumentException Illegal attribute value
     */
    @Override
    public synchronized void init(String configFileName,
            boolean validateOnly,
            String policySectionPrefix,
            boolean cfgFileUnderConfigDir)
            throws IllegalArgumentException {
        // The section prefix argument is ignored; sections are always matched on "DHCP.Policy.".
        init(configFileName, validateOnly, cfgFileUnderConfigDir);
    }

    /** Reset the statistics */
    @Override
    public synchronized void resetStatistics() {
        // Only the counters are reset; the accumulated timing totals are kept.
        defaultValueTakenCnt = 0;
        successCnt = 0;
        failCnt = 0;
    }

    /**
     * Get statistic data
     * @return statistics data - printable lines
     */
    @Override
    public synchronized String[] getStatistics() {
        return new String[]{
                    "Package Association",
                    "Success:                " + successCnt,
                    "Default value assigned: " + defaultValueTakenCnt,
                    "Fail:                   " + failCnt
                };
    }

    /**
     * Assigns a package to a subscriber (translation from DHCP parameters to subscriber attributes)
     * @param params DHCP parameters (DHCPData)
     * @param subscriberData subscriber data (SubscriberLoginData) - in & out parameter
     * @param logPrefix logging prefix
     * @param loggerLevel Holder of loggers to write
     * @return converted subscriber data
     */
    public synchronized SubscriberLoginData convert(Object params,
            SubscriberLoginData subscriberData, String logPrefix, Set<Integer> loggerLevel) {

        if (params instanceof DHCPData) {
            DHCPData dhcpData = (DHCPData) params;
            // Updating policy after all DHCP options in message had been
            // processed
            long start = System.currentTimeMillis();
            SubscriberLoginData loginData = convertPolicy(dhcpData, subscriberData, logPrefix);
            long end = System.currentTimeMillis();
            // Only the policy conversion time is accumulated here. Additional-data conversion is
            // not timed.
            totalPolicyConvertTime += (end - start);
            // Updating additional data after all DHCP options in message had
            // been
            // processed
            return convertAdditionalData(dhcpData, loginData, logPrefix);
        }
        // Anything other than DHCPData is counted as a failure and yields null.
        logcat.error("invalid 'params' parameter: " + params, new Exception());
        failCnt++;
        return null;
    }

    public SubscriberLoginData convertPolicy(DHCPData dhcpData,
            SubscriberLoginData subscriberData, String logPrefix) {
        String packageName;
        Integer pkgId = null;
        PolicyInfo curPolicy = null;
        boolean isDebugEnabled = logcat.isDebugEnabled();
        final short lclRelayAgentIpAddress = 256;
        final short lclCurrentPolicy = 257;
        final Logger lclLogCat = logcat;
        /* Go over all the policies and assign them to the subscriber */
        for (int policyIndex = 0; policyIndex < policies.length; policyIndex++) {
            curPolicy = policies[policyIndex];
            StringBuffer packageNameBuffer = new StringBuffer();
            boolean ignorePolicy = false;
            // Building the package name by concatenating the options values
            for (int i = 0; i < curPolicy.concatOptions.length; i++) {
                String converted = "";
                DHCPData.DHCPParam lclConcatOption = curPolicy.concatOptions[i];
                if (lclConcatOption instanceof DHCPData.DHCPField) {
                    DHCPData.DHCPField field = (DHCPData.DHCPField) lclConcatOption;
                    // Field 256 is the relay agent address (giaddr), rendered in dotted form.
                    if (field.type == lclRelayAgentIpAddress) {
                        converted = IPUtilities.ipLongToString(dhcpData.relayAgentIp);
                    } else if (field.type == lclCurrentPolicy) {
                        String currentValue;
                        try {
                            // check if subscriber already has a package
                            long start = System.currentTimeMillis();
                            currentValue = this.smmIntf.getProperty(subscriberData.subscriberName,
                                    curPolicy.propertyName);
                            converted = currentValue;
                            long end = System.currentTimeMillis();
                            totalPolicyRetreiveTime += (end - start);
                        } catch (Exception ex) {
                            if (isDebugEnabled) {
                                lclLogCat.debug("Did not find current package for "
                                        + subscriberData.subscriberName);
                            }
                            // If the current value cannot be read, the loop stops. The lookup then
                            // uses the name built from the options before this one.
                            break;
                        }
                    }
                } else {
                    DHCPData.DHCPParam param = dhcpData.findDHCPParam(lclConcatOption);
                    if (param == null) {
                        if (isDebugEnabled) {
                            lclLogCat.debug("did not find option " + i);
                        }
                        // A missing option also stops the loop. The partial name is still looked
                        // up, and normally it falls through to the default or no-package handling.
                        break;
                    }
                    DHCPData.DHCPOption option = (DHCPData.DHCPOption) param;
                    // we have found one of the options of this package
                    if (this.policies[policyIndex].concatOptionsType[i].equalsIgnoreCase(OPTION_TYPE_BIN)) {
                        // Binary data is turned into lowercase hex, so mapping keys must be
                        // written in hex.
                        converted = LegUtils.byteArrayToHexString(option.data).toLowerCase().trim();
                    } else if (this.policies[policyIndex].concatOptionsType[i].equalsIgnoreCase(OPTION_TYPE_STR)) {
                        // String data is decoded with the platform charset, then lowercased and
                        // trimmed to match the normalised mapping keys.
                        converted = new String(option.data).toLowerCase().trim();
                    } else if (this.policies[policyIndex].concatOptionsType[i].equalsIgnoreCase(OPTION_TYPE_INT)) {
                        converted = IPUtilities.ipLongToString(LegUtils.byteArrayToInt(option.data));
                    }
                }
                // The separator goes only between values, never before the first one.
                if (packageNameBuffer.length() > 0) {
                    packageNameBuffer.append(this.policies[policyIndex].pkgNameSeparator);
                    packageNameBuffer.append(converted);
                } else {
                    packageNameBuffer.append(converted);
                }
            }

            // A DOCSIS 3.0 cable modem gets the configured suffix after the joined values. For
            // example, "gold1_domain1" with suffix "_WB" gives "gold1_domain1_WB".
            if (dhcpData.isRelatedToWbInterface(dhcpData, curPolicy)) {
                if (curPolicy.wbCmSuffix != null) {
                    packageNameBuffer.append(curPolicy.wbCmSuffix);
                }
            }
            packageName = packageNameBuffer.toString();
            // We need to check if current policy got value that need to ignored
            // If ignore_policy_list exists, and the current policy has some value, using
            // the same method to get current policy for subscriber
            if (curPolicy.propertyName.equals(DEFAULT_PKG_PROPERTY_NAME)) {
                if ((curPolicy.ignorePolicyList != null) && (curPolicy.ignorePolicyList.size() > 0)) {
                    if (isDebugEnabled) {
                        lclLogCat.debug(IGNORE_POLICY_LIST + " is configured with a value " + curPolicy.ignorePolicyList);
                    }
                    // The blank starting value is kept when the lookup fails. It cannot match the
                    // list, since validation allows only integers there.
                    String currentPolicyValue = " ";

                    try {
                        // check if subscriber already has a package
                        long start = System.currentTimeMillis();
                        currentPolicyValue = this.smmIntf.getProperty(subscriberData.subscriberName,
                                curPolicy.propertyName);
                        long end = System.currentTimeMillis();
                        totalPolicyRetreiveTime += (end - start);
                    } catch (Exception ex) {
                        if (isDebugEnabled) {
                            lclLogCat.debug("Did not find current package for "
                                    + subscriberData.subscriberName);
                        }
                    }
                    // A subscriber whose current policy is in the list skips this policy entirely.
                    // With allow_login_with_no_policy the skip counts as a success; otherwise it
                    // counts as a failure, but the remaining policies are still processed.
                    if (curPolicy.ignorePolicyList.contains(currentPolicyValue)) {
                        if (isDebugEnabled) {
                            lclLogCat.debug("Subscriber: " + subscriberData.subscriberName + " - Current policy '" + currentPolicyValue + "' exists in " + IGNORE_POLICY_LIST + " " + curPolicy.ignorePolicyList);
                        }
                        if (curPolicy.allowNoPackage) {
                            if (isDebugEnabled) {
                                lclLogCat.debug(ALLOW_NO_PACKAGE_LABEL + " is set to true; Proceeding further...");
                            }
                            if (curPolicy.logSuccess) {
                                UserLog.info("SM",
                                        userLogFormatter.get("DefaultDhcpPkgAssociation.noPkgFound",
                                        new String[]{subscriberData.subscriberName, packageName,
                                            curPolicy.propertyName}));
                            }
                            ignorePolicy = true;
                            successCnt++;
                            continue;
                        }
                        UserLog.error("SM",
                                userLogFormatter.get("DefaultDhcpPkgAssociation.noPkgFound",
                                new String[]{subscriberData.subscriberName, packageName,
                                    curPolicy.propertyName}));
                        ignorePolicy = true;
                        failCnt++;
                        continue;
                    }
                }
            }

// Check if we know this package id

            pkgId = (Integer) curPolicy.pkgNames.get(packageName);
            if (isDebugEnabled) {
                lclLogCat.debug("packageName=" + packageName + " pkgId=" + pkgId);
            }
            if (pkgId == null) {
                // No package found
                if (curPolicy.useDefaultValue && !ignorePolicy) {
                    if (!addPolicy(subscriberData, curPolicy.propertyName, curPolicy.defaultValue)) {
                        UserLog.error("SM",
                                userLogFormatter.get("DefaultDhcpPkgAssociation.defaultPkgFailed",
                                new String[]{subscriberData.subscriberName, curPolicy.defaultValue
                                    + "", curPolicy.propertyName}));
                        failCnt++;
                        // Returning null rejects the whole login. Properties already appended for
                        // earlier policies stay in subscriberData.
                        return null;
                    }
                    if (curPolicy.logDefaultSuccess || curPolicy.logSuccess) {
                        UserLog.info("SM",
                                userLogFormatter.get("DefaultDhcpPkgAssociation.defaultPkgAssigned",
                                new String[]{subscriberData.subscriberName, curPolicy.defaultValue
                                    + "", curPolicy.propertyName}));
                    }
                    defaultValueTakenCnt++;
                    successCnt++;
                } else {
                    // login fails unless a login without a package is allowed
                    if (!curPolicy.allowNoPackage) {
                        UserLog.error("SM",
                                userLogFormatter.get("DefaultDhcpPkgAssociation.noPkgFound",
                                new String[]{subscriberData.subscriberName, packageName,
                                    curPolicy.propertyName}));
                        failCnt++;
                        return null;
                    }
                    // we allow login even if no package was found
                    if (curPolicy.logSuccess) {
                        UserLog.info("SM",
                                userLogFormatter.get("DefaultDhcpPkgAssociation.noPkgFound",
                                new String[]{subscriberData.subscriberName, packageName,
                                    curPolicy.propertyName}));
                    }
                    successCnt++;
                }
            } else {
                // Package found, add it to the subscriber login data
                if (!addPolicy(subscriberData, curPolicy.propertyName, pkgId.intValue())) {
                    UserLog.error("SM",
                            userLogFormatter.get("DefaultDhcpPkgAssociation.pkgFailed",
                            new String[]{subscriberData.subscriberName, pkgId.toString(),
                                curPolicy.propertyName}));
                    failCnt++;
                    return null;
                }
                if (curPolicy.logSuccess) {
                    // user log package
                    UserLog.info("SM",
                            userLogFormatter.get("DefaultDhcpPkgAssociation.pkgAssigned",
                            new String[]{subscriberData.subscriberName, pkgId.toString(),
                                curPolicy.propertyName}));
                }
                successCnt++;
            }
        }
        return subscriberData;
    }

    public SubscriberLoginData convertAdditionalData(DHCPData dhcpData,
            SubscriberLoginData subscriberData, String logPrefix) {
        // When no additional data is configured, subscriberData is returned untouched, and its
        // previous additionalData is kept.
        if ((this.additionalDataOptions == null) || (this.additionalDataOptions.length == 0)) {
            return subscriberData;
        }

        Arguments additionalArgs = new Arguments();
        String value;
        boolean isDebugEnabled = logcat.isDebugEnabled();
        DHCPData.DHCPParam[] lclAdditionalDataOptions = this.additionalDataOptions;
        String[] lclAdditionalDataOptionsTypes = this.additionalDataOptionsTypes;

        for (int i = 0; i < this.additionalDataOptions.length; i++) {
            value = null;
/* Get the value of current DHCP option */
            if (lclAdditionalDataOptions[i] instanceof DHCPData.DHCPField) {
                DHCPData.DHCPField field = (DHCPData.DHCPField) lclAdditionalDataOptions[i];

                // Only giaddr (256) is supported as a field here. Any other field leaves the value
                // null for its label.
                if (field.type == 256) {
                    value = IPUtilities.ipLongToString(dhcpData.relayAgentIp);
                }
            } else {
                DHCPData.DHCPParam param = dhcpData.findDHCPParam(lclAdditionalDataOptions[i]);
                if (param == null) {
                    if (isDebugEnabled) {
                        logcat.debug("did not find option " + i);
                    }
                    // A missing option stops processing. Labels after it are not added, but those
                    // already collected are still stored.
                    break;
                }
                DHCPData.DHCPOption option = (DHCPData.DHCPOption) param;
                // we have found one of the options of this package
                if (lclAdditionalDataOptionsTypes[i].equalsIgnoreCase(OPTION_TYPE_BIN)) {
                    value = LegUtils.byteArrayToHexString(option.data).toLowerCase().trim();
                } else if (lclAdditionalDataOptionsTypes[i].equalsIgnoreCase(OPTION_TYPE_STR)) {
                    value = new String(option.data).toLowerCase().trim();
                } else if (lclAdditionalDataOptionsTypes[i].equalsIgnoreCase(OPTION_TYPE_INT)) {
                    value = IPUtilities.ipLongToString(LegUtils.byteArrayToInt(option.data));
                }
            }
            // Labels are matched to options by position. Validation keeps the two lists the same
            // length.
            additionalArgs.putArgument(additionalDataLabels[i], value);
        }
        subscriberData.additionalData = additionalArgs;
        return subscriberData;
    }

    /**
     * Add/update external management mapping to a policy package table. All parameters are arrays
     * parallel to each other. If a key didn't exists its insert, otherwise its overwrite.
     *
     * @param policyName Policy name (ie. policy_property_name)
     * @param ipAddr Array of IP String arrays
     * <UL><LI>String[0]= byte objects array</LI>
     * <LI>String[1]= int objects array</LI>
     * <LI>String[2]= String objects array</LI>
     * <LI>...</LI></UL>
     * "." delimiter must exist between IP's octets<BR/>
     * @param optionVal Array of Objects arrays
     * <UL><LI>String[0]= byte objects array</LI>
     * <LI>String[1]= int objects array</LI>
     * <LI>String[2]= String objects array</LI>
     * <LI>...</LI></UL>
     * All objects types must exist
     * @param value Array of associated values represents by integer
     */
    @Override
    public void addMappingData(String policyName, Object ipAddr[], Object optionVal[], int value[]) {
        PolicyInfo policy = findPolicy(policyName);
        if (policy == null) {
            logcat.warn("addMappingData: could not find policy " + policyName);
            return;
        }

        Object[] strIPAddress = null;
        Object[] strOptionVal = null;
        String separator = policy.pkgNameSeparator;
        StringBuffer mappingEntry = null;
        Integer valueId = null;
        // Insert mapping
        synchronized (this) {
        synchronized (policy.pkgNames) {
            for (int i = 0; i < ipAddr.length; i++) {
                strIPAddress = (Object[]) ipAddr[i];
                strOptionVal = (Object[]) optionVal[i];
                // The same value applies to every IP/option pair in the i-th group. Each key is
                // built as IP + separator + option value.
                valueId = new Integer(value[i]);
                for (int j = 0; j < strIPAddress.length; j++) {
                    mappingEntry = new StringBuffer();
                    mappingEntry.append(strIPAddress[j].toString());
                    mappingEntry.append(separator);
                    mappingEntry.append(strOptionVal[j].toString());
                    // An existing key is overwritten. Keys are stored as given, without
                    // lowercasing.
                    policy.externalPkgNames.put(mappingEntry.toString(), valueId);
                }
            }
        }
        }

    }

    /**
     * Remove external management mapping from a policy package table. All parameters are arrays
     * parallel to each other.
     *
     * @param policyName Policy name (ie. policy_property_name
     * @param ipAddr Array of IP String arrays
     * <UL><LI>String[0]= byte objects array</LI>
     * <LI>String[1]= int objects array</LI>
     * <LI>String[2]= String objects array</LI>
     * <LI>...</LI></UL>
     * "." delimiter must exist between IP's octets<BR/>
     * @param optionVal Array of Objects arrays
     * <UL><LI>String[0]= byte objects array</LI>
     * <LI>String[1]= int objects array</LI>
     * <LI>String[2]= String objects array</LI>
     * <LI>...</LI></UL>
     * All objects types must exist
     * @param value Array of associated values represents by integer
     */
    @Override
    public void removeMappingData(String policyName, Object ipAddr[], Object optionVal[],
            int value[]) {
        PolicyInfo policy = findPolicy(policyName);
        if (policy == null) {
            logcat.warn("removeMappingData: could not find policy " + policyName);
            return;
        }

        Object[] strIPAddress = null;
        Object[] strOptionVal = null;
        String separator = policy.pkgNameSeparator;
        StringBuffer mappingEntry = null;

        synchronized (this) {
        for (int i = 0; i < ipAddr.length; i++) {
            strIPAddress = (Object[]) ipAddr[i];
            strOptionVal = (Object[]) optionVal[i];
            for (int j = 0; j < strIPAddress.length; j++) {
                mappingEntry = new StringBuffer();
                mappingEntry.append(strIPAddress[j]);
                mappingEntry.append(separator);
                mappingEntry.append(strOptionVal[j]);
                // Keys are built exactly as in addMappingData, so removal only matches entries
                // added the same way.
                policy.externalPkgNames.remove(mappingEntry.toString());
            }
        }
        }
    }

    /**
     * Remove external management mapping table.
     *
     * @param policyName Policy name from which mapping removes.
     */
    @Override
    public void removeMappings(String policyName) {
        PolicyInfo policy = findPolicy(policyName);
        if (policy == null) {
            logcat.warn("removeMappings: could not find policy " + policyName);
            return;
        }
        // Only the external table is cleared; the internal table from the configuration file is
        // kept.
        synchronized (this) {
            policy.externalPkgNames.clear();
        }
    }

    /**
     * Retrieve a given policy mapping table.
     *
     * @param policyName Policy name from which mapping come
     * @return String representation of map (key=value), each mapping separate by ","
     */
    @Override
    public String getMappingTable(String policyName) {
        PolicyInfo policy = findPolicy(policyName);
        if (policy == null) {
            return "";
        }
        HashMap pkgNames = policy.pkgNames;
        StringBuilder sb = new StringBuilder();
        String key = null;
        Iterator iterator = pkgNames.keySet().iterator();

        while (iterator.hasNext()) {
            key = iterator.next().toString();
            sb.append(key).append("=").append(pkgNames.get(key)).append(", ");
        }
        return sb.toString();
    }

    /**
     * Clear (remove) a given policy mapping table.
     *
     * @param policyName Policy name which mapping table to remove
     * @return true if done, false if the policy was not found
     */
    @Override
    public boolean clearMappingTable(String policyName) {
        PolicyInfo policy = findPolicy(policyName);
        if (policy == null) {
            return false;
        }
        // This clears whichever table is currently active, which may be the internal table loaded
        // from the configuration file. The table stays empty until the next reload.
        synchronized (this) {
            policy.pkgNames.clear();
        }
        return true;
    }

    /**
     * Takes control of external management mapping. When Takes control an HashSet("externalyManagedPolicy")
     * is used to mark what policy is externally manages, and the policy's mapping table is
     * switched to the external mapping table.
     *
     * @param policy Policy to be externally managed
     */
    @Override
    public void takePolicyManagement(String policy) {
        // The name is recorded even when no such policy exists yet. A later reload then starts
        // that policy on an external map.
        if (externalyManagedPolicy.contains(policy)) {
            logcat.debug(policy + " is already exist in externalyManagedPolicy");
            return;
        }
        externalyManagedPolicy.add(policy);
        PolicyInfo policyInfo = findPolicy(policy);
        if (policyInfo != null) {
            // From here on, pkgNames and externalPkgNames are the same map. Mappings added later
            // through addMappingData take effect immediately.
            policyInfo.pkgNames = policyInfo.externalPkgNames;
        }
    }

    /**
     * Released external management of policy table. When released an HashSet("externalyManagedPolicy")
     * is used to mark what policy is internally manages, the policy is switched back to its
     * internal mapping table and its external mapping table is cleared.
     *
     * @param policy Policy to be external release
     */
    @Override
    public void releasePolicyManagement(String policy) {
        if (!externalyManagedPolicy.contains(policy)) {
            logcat.debug(policy + " does not exist in externalyManagedPolicy");
            return;
        }

        PolicyInfo policyInfo = findPolicy(policy);
        if (policyInfo != null) {
            // The policy switches back to the internal table before the external one is cleared,
            // so lookups never see the emptied map.
            policyInfo.pkgNames = policyInfo.internalPkgNames;
            policyInfo.externalPkgNames.clear();
        }
        externalyManagedPolicy.remove(policy);
    }

    /**
     * return a policy based on the policy name.
     *
     * @param policyName policy name
     * @return PolicyInfo object, or null if not found
     */
    private PolicyInfo findPolicy(String policyName) {
        for (int i = 0; i < policies.length; i++) {
            // The first policy with a matching property name wins.
            if (policies[i].propertyName.equals(policyName)) {
                return policies[i];
            }
        }
        return null;
    }

    @Override
    public String[] getPolicyNames() {
        String[] formattedInfo = new String[policies.length];
        for (int i = 0; i < policies.length; i++) {
            formattedInfo[i] = policies[i].propertyName;
        }
        return formattedInfo;
    }

    /**
     * Retreive chunk to policy mapping. Taking the keys of the map is synchronized on the map.
     *
     * @param policyName Policy name from which mapping come
     * @param chunkSize Maximum number of mappings in a chunk
     * @return String array key=value separate by "="
     */
    @Override
    public String[] getPolicyMappingsFirst(String policyName, int chunkSize) {
        PolicyInfo policy = findPolicy(policyName);
        if (policy == null) {
            return null;
        }

        synchronized (policy.pkgNames) {
            // The key list is a snapshot taken under the map lock. Later chunks read from this
            // snapshot, not from the live map.
            mappingList = policy.pkgNames.keySet().toArray();
        }

        // The keys are strings, so the chunks come out in lexical order.
        Arrays.sort(mappingList);
        // The cursor and snapshot are instance fields shared by all callers, so only one chunked
        // listing can run at a time.
        mappingIter = 0;

        return getPolicyMappingsNext(policyName, chunkSize);
    }

    /**
     * Take the next policy mapping chunk based on a policy, using class var as iterator.
     * Must invoke {@link DefaultDhcpPkgAssociation#getPolicyMappingsFirst} before use!!!
     *
     * @param chunkSize Maximum number of mappings in a chunk
     * @return String[] The next chunk
     */
    @Override
    public String[] getPolicyMappingsNext(String policyName, int chunkSize) {
        ArrayList retPolicyMapping = new ArrayList();
        if (mappingList == null) {
            // Without a prior call to getPolicyMappingsFirst, or once the snapshot has been
            // dropped, an empty array is returned.
            return new String[]{};
        }

        PolicyInfo policy = findPolicy(policyName);
        Object value = null;
        int numOfElements = 0;
        // Put objects into retPolicyMapping to max of chunkSize
        int arrayPosition;
        // A chunkSize of 0 or less returns an empty chunk without advancing the cursor.
        for (arrayPosition = mappingIter; (arrayPosition < mappingList.length)
                && (numOfElements < chunkSize); arrayPosition++) {
            value = policy.pkgNames.get(mappingList[arrayPosition]);
            // Keys removed from the map after the snapshot are skipped and do not count toward
            // chunkSize.
            if (value == null) {
                continue;
            }
            retPolicyMapping.add(mappingList[arrayPosition] + "=" + value);
            numOfElements++;
        }

        // The cursor points at the first key not yet returned.
        mappingIter = arrayPosition;

        // if iterator reach end of map, reset properties
        if (arrayPosition == 0) {
            mappingList = null;
            mappingIter = 0;
        } else {
            mappingIter = arrayPosition;
        }
        // return the results
        return (String[]) retPolicyMapping.toArray(new String[retPolicyMapping.size()]);
    }

    @Override
    public String getFormattedInfo(String policyName) {
        PolicyInfo policy = null;
        if (policyName == null) {
            return null;
        }
        policy = findPolicy(policyName);
        if (policy == null) {
            return null;
        }
        return policy.toString();
    }

    /**
     * This appends and never replaces, so the same key can appear more than once. Every entry is
     * marked to overwrite the subscriber's stored value.
     */
    protected boolean addPolicy(SubscriberLoginData subscriberData, String policyName, int policyValue) {
        // A null subscriberData returns false, which the callers count as a failed assignment.
        if (subscriberData != null) {
            if (subscriberData.propertyKeys == null) {
                subscriberData.propertyKeys = new String[1];
                subscriberData.propertyKeys[0] = policyName;
                subscriberData.propertyValues = new String[1];
                subscriberData.propertyValues[0] = Integer.toString(policyValue);
                subscriberData.overwriteIfExists = new boolean[1];
                subscriberData.overwriteIfExists[0] = true;
            } else {

                // The three arrays grow together and stay parallel by index.
                subscriberData.propertyKeys = ArrayUtilities.appendToArray(
                        policyName, subscriberData.propertyKeys);

                subscriberData.propertyValues = ArrayUtilities.appendToArray(
                        Integer.toString(policyValue), subscriberData.propertyValues);

                subscriberData.overwriteIfExists = ArrayUtilities.appendToArray(
                        true, subscriberData.overwriteIfExists);

            }
            return true;
        }
        return false;
    }

    /**
     * validate the configuration file.
     * @param configFileName the configuration file
     * @param cfgFileUnderConfigDir whether the configuration file is under
     * configuration folder
     * @exception IllegalArgumentException illegal attribute value or mandatory
     * value missing
     */
    protected void validateConfiguration(String configFileName,
            boolean cfgFileUnderConfigDir)
            throws IllegalArgumentException {
        CompleteConfFile cfg = LegUtils.loadConfigFile(configFileName, cfgFileUnderConfigDir);

// check to resolve each policy
        Section sections[] = cfg.getSections(new SectionsFilter());
        for (int i = 0; i < sections.length; i++) {
            Section curSection = sections[i];
            String sectionName = curSection.getName();

            DHCPData.DHCPParam opts[] = getDHCPParamArray(cfg, configFileName, sectionName);
            if ((opts != null) && (opts.length > 0)) {
/* there are packet options, there must be a defined type for each */
                Vector optionsType = cfg.getPropertyList(sectionName, OPTIONS_TYPE);
                int numOfOptions = opts.length;
                // A trailing "current" entry (field 257) needs no entry in options_type, so it is
                // left out of the count. For example, "82:1,current" with options_type "string"
                // gives 2 options and 1 type, which passes. "current" is only exempt when it is
                // the last entry.
                if (opts[numOfOptions - 1].type == 257) {
                    numOfOptions--;
                }
                if ((optionsType == null) || (numOfOptions != optionsType.size())) {
                    throw new IllegalArgumentException('(' + configFileName + ','
                            + sectionName + ") Invalid policy association configuration: "
                            + OPTION_ORDER_LABEL + " and " + OPTIONS_TYPE + " must be the same size");
                }
                for (int optIndex = 0, optionsTypeSize = optionsType.size();
                        optIndex < optionsTypeSize; optIndex++) {
                    String type = (String) optionsType.get(optIndex);
                    if (!type.equalsIgnoreCase(OPTION_TYPE_BIN)
                            && !type.equalsIgnoreCase(OPTION_TYPE_STR)
                            && !type.equalsIgnoreCase(OPTION_TYPE_INT)) {
                        throw new IllegalArgumentException('(' + configFileName + ','
                                + sectionName + ") Invalid policy association configuration: "
                                + OPTIONS_TYPE + " contains unknown type " + type);
                    }
                    // giaddr (field 256) is rendered as a dotted IP address, so its type must be
                    // "integer".
                    if ((opts[optIndex].type == 256)
                            && !type.equalsIgnoreCase(OPTION_TYPE_INT)) {
                        throw new IllegalArgumentException('(' + configFileName + ','
                                + sectionName + ") Invalid policy association configuration: "
                                + OPTIONS_TYPE + " which relates to "
                                + "giaddr" + " must be '" + OPTION_TYPE_INT
                                + "' and not '" + type + '\'');
                    }
                }
            }
            Vector ignorePolicyList = cfg.getPropertyList(sectionName, IGNORE_POLICY_LIST);
            if (ignorePolicyList != null) {
                String ignorePolicy;
                for (Iterator it = ignorePolicyList.iterator(); it.hasNext();) {
                    ignorePolicy = (String) it.next();
                    try {
                        Integer.parseInt(ignorePolicy);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException('(' + configFileName + ','
                                + sectionName + ") Invalid policy association configuration: "
                                + IGNORE_POLICY_LIST
                                + " must contain '"
                                + OPTION_TYPE_INT
                                + "' or list of integers separated by ',' and not '"
                                + ignorePolicy + '\'');
                    }
                }
            }
            boolean useDef = cfg.getBooleanParam(sectionName, USE_DEFAULT_LABEL, DEFAULT_PKG_PROPERTY_USAGE);
            boolean useNone = cfg.getBooleanParam(sectionName, ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);
            int _defaultValue = cfg.getIntParam(sectionName, DEFAULT_PACKAGE_LABEL, DEFAULT_PKG_PROPERTY_VALUE);
            // use_default and allow_login_with_no_policy exclude each other, unless an
            // ignore_policy_list is configured. In that case allow_login_with_no_policy decides
            // what happens when the current policy is in the ignore list.
            if ((ignorePolicyList == null) && (useDef && useNone)) {
                throw new IllegalArgumentException('(' + configFileName + ','
                        + sectionName + ") Invalid policy association configuration: "
                        + ALLOW_NO_PACKAGE_LABEL + " cannot be used together with " + USE_DEFAULT_LABEL);
            }
            // opts is never null here, because getDHCPParamArray returns the empty default order
            // when options_order_for_policy_name is missing. A policy with no options must then
            // use a default or allow login without a policy.
            if ((opts.length == 0) && !useDef && !useNone) {
                throw new IllegalArgumentException('(' + configFileName + ','
                        + sectionName + ") Invalid policy association configuration: "
                        + "you must specify options to handle or use default");
            }
            // A non-zero default_policy is rejected unless use_default is true. A value of 0 is
            // indistinguishable from "not set".
            if (!useDef && (_defaultValue != 0)) {
                throw new IllegalArgumentException('(' + configFileName + ','
                        + sectionName + ") Invalid policy association configuration: "
                        + "default value is specified but " + USE_DEFAULT_LABEL + " is false");
            }
            // Both values are read only so that a malformed boolean is recorded in cfg.getErrors()
            // and reported below.
            cfg.getBooleanParam(sectionName, LOG_ALL_LABEL, DEFAULT_LOG_SUCCESS);
            cfg.getBooleanParam(sectionName, LOG_DEFAULT_PKG_ASSIGN_LABEL, DEFAULT_LOG_DEFAULT_PKG_SUCCESS);

            getPkgNames(cfg, curSection, configFileName);
            validateWbCmDataToPolicy(cfg, sections[i].getName());
        }

        if (cfg.getSection(ADDITIONAL_DATA_SECTION) != null) {
/* there are packet options, there must be a defined label for each */
            DHCPData.DHCPParam _additionalDataOptions[] =
                    getDHCPParamArray(cfg, configFileName,
                    ADDITIONAL_DATA_SECTION, ADDITIONAL_DATA_OPTIONS_LABEL);
            Vector _additionalDataLabels = cfg.getPropertyList(ADDITIONAL_DATA_SECTION,
                    ADDITIONAL_DATA_KEYS_LABEL);
            Vector _additionalDataOptionsTypes = cfg.getPropertyList(ADDITIONAL_DATA_SECTION,
                    ADDITIONAL_DATA_OPTIONS_TYPES);
            if (_additionalDataOptions == null) {
                throw new IllegalArgumentException('(' + configFileName + ')'
                        + " Invalid policy association configuration: "
                        + ADDITIONAL_DATA_OPTIONS_LABEL + " does not exist");
            }

            if (_additionalDataLabels == null) {
                throw new IllegalArgumentException('(' + configFileName + ')'
                        + " Invalid policy association configuration: "
                        + ADDITIONAL_DATA_KEYS_LABEL + " does not exist");
            }
            if (_additionalDataOptionsTypes == null) {
                throw new IllegalArgumentException('(' + configFileName + ')'
                        + " Invalid policy association configuration: "
                        + ADDITIONAL_DATA_OPTIONS_TYPES + " does not exist");
            }
            if (_additionalDataOptions.length > 0) {
                if (_additionalDataOptions.length != _additionalDataLabels.size()) {
                    throw new IllegalArgumentException('(' + configFileName + ')'
                            + " Invalid policy association configuration: "
                            + ADDITIONAL_DATA_OPTIONS_LABEL + " and "
                            + ADDITIONAL_DATA_KEYS_LABEL + " must be the same size");
                }
                if (_additionalDataOptions.length != _additionalDataOptionsTypes.size()) {
                    throw new IllegalArgumentException('(' + configFileName + ')'
                            + " Invalid policy association configuration: "
                            + ADDITIONAL_DATA_OPTIONS_LABEL + " and "
                            + ADDITIONAL_DATA_OPTIONS_TYPES + " must be the same size");
                }
            }
            // Additional data accepts only string and binary types, unlike policies, which also
            // accept integer.
            for (int i = 0,
                    _additionalDataOptionsTypesSize = _additionalDataOptionsTypes.size();
                    i < _additionalDataOptionsTypesSize;
                    i++) {
                String type = (String) _additionalDataOptionsTypes.get(i);
                if (!type.equalsIgnoreCase(OPTION_TYPE_BIN)
                        && !type.equalsIgnoreCase(OPTION_TYPE_STR)) {
                    throw new IllegalArgumentException('(' + configFileName + ')'
                            + " Invalid policy association configuration: "
                            + ADDITIONAL_DATA_OPTIONS_TYPES + " contains unknown type " + type);
                }
            }
        }

        validateWbCmDetection(cfg);

        // Format errors are collected by the parser during every read above. Only the first one is
        // reported, after all explicit checks have passed.
        String formatErrors[] = cfg.getErrors();
        if (formatErrors.length > 0) {
            throw new IllegalArgumentException('(' + configFileName + ") " + formatErrors[0]);
        }
    }

    /* Load a configuration file */
    protected void loadConfiguration(String filename,
            boolean cfgFileUnderConfigDir)
            throws IllegalArgumentException {
        CompleteConfFile cfg = LegUtils.loadConfigFile(filename, cfgFileUnderConfigDir);
        // DOCSIS 3.0 CM detection is applied only on the SM entity
        if (AgentDelegate.getEntityType().equals("SM")) {
            applyWbCmDetection(cfg);
        }
        Section sections[] = cfg.getSections(new SectionsFilter());
        PolicyInfo _policies[] = new PolicyInfo[sections.length];
        String curSectionName;
        Vector types = null;

        PolicyInfo tmpPolicy = null;
        for (int i = 0; i < sections.length; i++) {
            Section curSection = sections[i];
            curSectionName = curSection.getName();

            _policies[i] = new PolicyInfo();
            _policies[i].concatOptions = getDHCPParamArray(cfg, filename, curSectionName);

            types = cfg.getPropertyList(curSectionName, OPTIONS_TYPE);
            if (types != null) {
// Reassigns the concat options type based on current building entry parameters
                _policies[i].concatOptionsType = (String[]) types.toArray(new String[_policies[i].concatOptions.length]);
            }
            Vector ignorePolicyList = cfg.getPropertyList(curSectionName, IGNORE_POLICY_LIST);
            if (ignorePolicyList != null) {
                // The ignore list is kept both as a set, for lookups, and as an array, for
                // toString.
                _policies[i].ignorePolicyList = new HashSet(ignorePolicyList);
                _policies[i].ignorePolicyValues = (String[]) _policies[i].ignorePolicyList.toArray(new
                        String[_policies[i].ignorePolicyList.size()]);
            }
            _policies[i].pkgNameSeparator = cfg.getStringParam(curSectionName, NAME_SEPARATOR_LABEL,
                    DEFAULT_PKG_NAME_SEPARATOR);
            _policies[i].useDefaultValue = cfg.getBooleanParam(curSectionName, USE_DEFAULT_LABEL,
                    DEFAULT_PKG_PROPERTY_USAGE);
            // defaultValue is only read when use_default is true; otherwise it keeps its initial
            // 0.
            if (_policies[i].useDefaultValue) {
                _policies[i].defaultValue = cfg.getIntParam(curSectionName, DEFAULT_PACKAGE_LABEL,
                        DEFAULT_PKG_PROPERTY_VALUE);
            }
            _policies[i].allowNoPackage = cfg.getBooleanParam(curSectionName, ALLOW_NO_PACKAGE_LABEL,
                    DEFAULT_ALLOW_NO_PACKAGE);
            // propertyName identifies the policy for findPolicy and for external management. Two
            // sections with the same name shadow each other.
            _policies[i].propertyName = cfg.getStringParam(curSectionName, PACKAGE_ID_LABEL, DEFAULT_PKG_PROPERTY_NAME);
            _policies[i].logSuccess = cfg.getBooleanParam(curSectionName, LOG_ALL_LABEL, DEFAULT_LOG_SUCCESS);
            _policies[i].logDefaultSuccess = cfg.getBooleanParam(curSectionName,
                    LOG_DEFAULT_PKG_ASSIGN_LABEL,
                    DEFAULT_LOG_DEFAULT_PKG_SUCCESS);
            _policies[i].internalPkgNames = getPkgNames(cfg, curSection, filename);

// A check if a external manager is taking control on this policy
// If so, just assign an reference to external managed map

// If the policy is not externally managed, point policies' pkgNames
// property to the internal map.

            if (externalyManagedPolicy.contains(_policies[i].propertyName)) {
                tmpPolicy = findPolicy(_policies[i].propertyName);

                if (tmpPolicy == null) {
                    _policies[i].externalPkgNames = new HashMap();
                } else {
                    // findPolicy still searches the previous `policies` array here, because the
                    // new array is only installed at the end of this method. An externally managed
                    // policy therefore keeps its live external map across a reload instead of
                    // starting empty.
                    _policies[i].externalPkgNames = findPolicy(_policies[i].propertyName).pkgNames;
                }
                _policies[i].pkgNames = _policies[i].externalPkgNames;
                logcat.info(curSectionName + " - pkgNames: is being " + "handled externally");
            } else {
                _policies[i].pkgNames = _policies[i].internalPkgNames;
                logcat.debug(curSectionName + " - pkgNames: " + _policies[i].pkgNames);
            }
            applyWbCmDataToPolicy(cfg, _policies[i], sections[i].getName());
        }

        if (cfg.getSection(ADDITIONAL_DATA_SECTION) != null) {
            additionalDataOptions = getDHCPParamArray(cfg, filename,
                    ADDITIONAL_DATA_SECTION, ADDITIONAL_DATA_OPTIONS_LABEL);
            // The labels and types are padded to the number of options, and they are matched by
            // position in convertAdditionalData.
            additionalDataLabels = (String[]) cfg.getPropertyList(ADDITIONAL_DATA_SECTION,
                    ADDITIONAL_DATA_KEYS_LABEL).toArray(new String[additionalDataOptions.length]);

            additionalDataOptionsTypes = (String[]) cfg.getPropertyList(ADDITIONAL_DATA_SECTION,
                    ADDITIONAL_DATA_OPTIONS_TYPES).toArray(new String[additionalDataOptions.length]);
        }
        // The new policies are published in one assignment after every section is built. convert()
        // never sees a half-built array, and the lookup above can still reach the old policies.
        policies = _policies;
    }

    /**
     * Initial configuration of DOCSIS 3.0 CM detection algorithm.
     * @param cfg My configuration file reference.
     */
    private void applyWbCmDetection(CompleteConfFile cfg) {
        final String wbCmDetectionSection = WB_CM_DETECTION_SECTION;
        String opt = cfg.getStringParam(wbCmDetectionSection, OPTION_WB_DETECTION_LABEL,
                OPTION_PATTERN_DEFAULT_ID);
        // The option defaults to "67", so detection is only off when the option is set to an empty
        // value.
        if ((opt == null) || (opt.length() == 0)) {
            this.modemTypeData = null;
            return;
        }
        String pattern = cfg.getStringParam(wbCmDetectionSection,
                OPTION_PATTERN_LABEL, OPTION_PATTERN_DEFAULT_VALUE);
        DHCPData.DHCPOption wbCmOption = DHCPData.createOption(opt, OPTION_WB_DETECTION_LABEL);
        this.modemTypeData = new DHCPData.WbDHCPParam(wbCmOption, pattern);
        String optionType = cfg.getStringParam(wbCmDetectionSection, OPTION_WB_DETECTION_TYPE_LABEL, OPTION_TYPE_STR);
        // Any type other than "string" is treated as binary. Validation limits it to string or
        // binary.
        if (optionType.equalsIgnoreCase(OPTION_TYPE_STR)) {
            this.modemTypeData.isString = true;
        } else {
            this.modemTypeData.isString = false;
        }        
        this.modemTypeData.suffix = cfg.getStringParam(wbCmDetectionSection, WB_SUFFIX_OPTION,DEFAULT_WB_SUFFIX_VALUE );
    }

    /**
     * Validate my Option detection property values.
     * @param cfg My configuration reference.
     * @param sectionName Current policy section.
     * @throws IllegalArgumentException
     */
    private void validateWbCmDataToPolicy(CompleteConfFile cfg, String sectionName)
            throws IllegalArgumentException {
        // A blank or missing reference means this policy has no modem detection.
        String lclwbCmDetectionSection = cfg.getStringParam(
                sectionName, DOCSIS_CM_DETECTION_SECTION_NAME, null);
        if ((lclwbCmDetectionSection == null) || (lclwbCmDetectionSection.length() == 0)) {
            // In case there is no definition
            return;
        }
        // The reference may only name the fixed "Modem_Type.DOCSIS3.0" section.
        if (!lclwbCmDetectionSection.equals(WB_CM_DETECTION_SECTION)) {
            // '{propertyName} shall be empty or {wbCmDetectionSection}'
            throw new IllegalArgumentException("In " + sectionName + ": value of property "
                    + DOCSIS_CM_DETECTION_SECTION_NAME + " shall be empty or "
                    + WB_CM_DETECTION_SECTION);
        }
        // Verify that a section exists
        Section opt = cfg.getSection1(lclwbCmDetectionSection);
        if (opt == null) {
            throw new IllegalArgumentException("In " + sectionName
                    + ": expecting to have a section with value of " + lclwbCmDetectionSection);
        }
    }

    /**
     * Applies a DOCSIS 3.0 CM detection information into a given entry.<br>
     * Creates the following references:<br>
     * <UL><LI>wbCmDetectionSection - If not null, document has a reference to the CM detection instance name</LI>
     * <LI>wbCmOption, wbCmSuffix - The CM detection option and the package name suffix</LI></UL>
     * Note:<BR>
     * Detection section has validated at validateWbCmDataToPolicy.
     * @param cfg My configuration reference.
     * @param policy Currently processed entry.
     * @param sectionName Current policy section.
     */
    private void applyWbCmDataToPolicy(CompleteConfFile cfg, PolicyInfo policy, String sectionName) {
        policy.wbCmDetectionSection = cfg.getStringParam(sectionName, DOCSIS_CM_DETECTION_SECTION_NAME, null);
        if (policy.wbCmDetectionSection == null) {
            return;
        }
        // At this point we expects that this reference exists since validation has passed.
        String opt = cfg.getStringParam(WB_CM_DETECTION_SECTION, OPTION_WB_DETECTION_LABEL, null);
        if ((opt == null) || (opt.length() == 0) || (this.modemTypeData == null)) {
            policy.wbCmOption = null;
            policy.wbCmSuffix = null;
            return;
        }
        // All policies share the one modemTypeData instance, so its settings hold for every policy
        // that refers to it.
        policy.wbCmOption = this.modemTypeData;
        policy.wbCmOption.isString = this.modemTypeData.isString;		// copy the string value
        policy.wbCmSuffix = this.modemTypeData.suffix;
    }

    /**
     * Validate only the validity of DOCSIS 3.0 detection data which exists in Modem_Type section.
     * @param legCfg My configuration reference.
     */
    private void validateWbCmDetection(CompleteConfFile legCfg) {
        // Without an explicit option, modem detection is not validated at all.
        if (legCfg.getStringParam(WB_CM_DETECTION_SECTION, OPTION_WB_DETECTION_LABEL, null) == null) {
            // Non existing Modem_Type section - disabling CM detection.
            return;
        }
        String opt = legCfg.getStringParam(WB_CM_DETECTION_SECTION,
                OPTION_WB_DETECTION_LABEL, null);
        if ((opt != null) && (opt.length() > 0)) {
            try {
                // Parsing the option here surfaces a bad option string at validation time instead
                // of at load time.
                DHCPData.createOption(opt, OPTION_WB_DETECTION_LABEL);
            } catch (IllegalArgumentException ex) {
                String msg = ex.getMessage();
                throw new IllegalArgumentException("Error: " + msg);
            }
        }
        String optionType = legCfg.getStringParam(WB_CM_DETECTION_SECTION, OPTION_WB_DETECTION_TYPE_LABEL, OPTION_TYPE_STR);
        if (optionType != null) {
            if (opt == null) {
                throw new IllegalArgumentException("Error in [" + WB_CM_DETECTION_SECTION + "] section; "
                        + "'" + OPTION_WB_DETECTION_TYPE_LABEL + "' must be defined since "
                        + "'" + OPTION_WB_DETECTION_LABEL + "' was already defined");
            }
            String errors = ConfigurationUtil.validate(WB_CM_DETECTION_SECTION,
                    OPTION_WB_DETECTION_TYPE_LABEL, optionType,
                    new String[]{OPTION_TYPE_STR, OPTION_TYPE_BIN}, true);
            // "sucess" is the token ConfigurationUtil returns on success, spelled this way, and it
            // must match exactly.
            if (!"sucess".equals(errors)) {
                throw new IllegalArgumentException(errors);
            }
        } else if (opt != null) {
            throw new IllegalArgumentException("Error in [" + WB_CM_DETECTION_SECTION + "] section; "
                    + "'" + OPTION_WB_DETECTION_LABEL + "' must be defined since "
                    + "'" + OPTION_WB_DETECTION_TYPE_LABEL + "' was already defined");
        }
        String wbCmPatternStr = legCfg.getStringParam(WB_CM_DETECTION_SECTION, OPTION_PATTERN_LABEL,
                OPTION_PATTERN_DEFAULT_VALUE);
        try {
            // The regular expression is compiled only to check its syntax; the result is
            // discarded.
            new RE(wbCmPatternStr);
        } catch (REException e) {
            throw new IllegalArgumentException("Error in [" + WB_CM_DETECTION_SECTION
                    + "] section; Pattern '" + wbCmPatternStr + "' is illegal regullar "
                    + "expression pattern" + e.getMessage());
        }
    }

    /**
     * Get all package ID's (all entries with prefix
     * "mapping_table.") from a policy section.
     *
     * @param cfg CompleteConfFile class
     * @param section Policy section from which package ID's read
     * @param configFileName the configuration file
     * @exception IllegalArgumentException Illegal attribute value
     */
    @SuppressWarnings("unchecked")
    protected HashMap getPkgNames(CompleteConfFile cfg,
            Section section,
            String configFileName)
            throws IllegalArgumentException {
        HashMap pkgs = new HashMap();

        Property properties[] = cfg.getProperties(section, new PropertiesFilter());
        for (int j = 0; j < properties.length; j++) {
            Property curProperty = properties[j];
            String retStr = ConfigurationUtil.validate(section.getName(),
                    curProperty.getName(), curProperty.getValue(),
                    2);
            // Each mapping entry must pass the ConfigurationUtil check before it is parsed.
            if (!retStr.equals("sucess")) {
                throw new IllegalArgumentException('(' + configFileName + ','
                        + section.getName() + ") " + retStr);
            }
            // The mapping key is the text after "mapping_table.", trimmed and lowercased. For
            // example, "mapping_table.Gold1_Domain1 = 5" gives key "gold1_domain1" with value 5.
            // String and binary option values are lowercased too, so the lookup ignores case.
            String hashKey = curProperty.getName().substring(
                    POLICY_MAPPING_TABLE_PREFIX.length()).trim().toLowerCase();
// skip keys which are made of blanks only
            if (hashKey.equals("")) {
                continue;
            }
            // A mapping value that is not an integer falls back to 0, and the error is recorded in
            // cfg.getErrors().
            int hashValue = cfg.getIntParam(section.getName(), curProperty.getName(), 0);
            // Save the package ID (+ description)
            if (pkgs.put(hashKey, new Integer(hashValue)) != null) {
                throw new IllegalArgumentException('(' + configFileName + ','
                        + section.getName() + ") Duplicate package ID " + curProperty.getName());
            }
        }
        return pkgs;
    }

    /**
     * Get Vector of options in a given configuration property from configuration file.
     *
     * @param cfg CompleteConfFile class
     * @param configFileName Configuration file name
     * @param sectionName Configuration section name
     * @param _propertyName Configuration property name
     * @return The DHCP Parameters array, or default if it is not defined
     * @exception IllegalArgumentException Illegal attribute value
     */
    private DHCPData.DHCPParam[] getDHCPParamArray(CompleteConfFile cfg,
            String configFileName, String sectionName, String _propertyName)
            throws IllegalArgumentException {
// If there is no such section, can't get the data from the file
        if (cfg.getSection(sectionName) == null) {
            // Only a missing section is fatal. A missing property inside an existing section is
            // not.
            throw new IllegalArgumentException('(' + configFileName
                    + ") missing section: " + sectionName);
        }
// Else, if there is not such property, return the default option order
        Vector v = cfg.getPropertyList(sectionName, _propertyName);
        if (v != null) {
            DHCPData.DHCPParam[] res = new DHCPData.DHCPParam[v.size()];
            for (int i = 0, vSize = v.size(); i < vSize; i++) {
                String result = (String) v.elementAt(i);
                // "current" becomes field 257 (the subscriber's existing property value) and
                // "giaddr" becomes field 256. "bootFileName" becomes option 255 with no
                // sub-option. A plain number is an option with sub-option -1, and "43:201" is
                // option 43, sub-option 201.
                if (result.equalsIgnoreCase(CURRENT_PACKAGE_LABEL)) {
                    res[i] = new DHCPData.DHCPField((short) 257);
                } else {
                    int colonPos = result.indexOf(":");
                    if (colonPos < 0) {
                        if (result.equalsIgnoreCase("giaddr")) {
                            res[i] = new DHCPData.DHCPField((short) 256);
                        } else if (result.equalsIgnoreCase("bootFileName")) {
                            res[i] = new DHCPData.DHCPOption((short) 255, (short) -1);
                        } else {
                            try {
                                res[i] = new DHCPData.DHCPOption(Short.parseShort(result),
                                        (short) -1);
                            } catch (NumberFormatException nfe) {
                                throw new IllegalArgumentException('(' + configFileName
                                        + ") Invalid option defenition: " + result);
                            }
                        }
                    } else {
                        try {
                            res[i] = new DHCPData.DHCPOption(
                                    Short.parseShort(result.substring(0, colonPos)),
                                    Short.parseShort(result.substring(colonPos + 1)));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            throw new IllegalArgumentException('(' + configFileName
                                    + ") Invalid option defenition: " + result);
                        }
                    }
                }
            }
            return res;
        }
        // A missing property yields the shared empty array, not null. Callers rely on this for the
        // length checks.
        return DEFAULT_OPTION_ORDER;
    }

    /* Create an array of options relevant to this policy package */
    public DHCPData.DHCPOption[] getOptionArray() {
        ArrayList options = new ArrayList();
        for (int policyIndex = 0; policyIndex < policies.length; policyIndex++) {
            DHCPData.DHCPParam params[] = policies[policyIndex].concatOptions;
            for (int i = 0; i < params.length; i++) {
                // Fields (giaddr, current) are not DHCP options and are left out. An option used
                // by several policies appears once per use.
                if (params[i] instanceof DHCPData.DHCPOption) {
                    options.add(params[i]);
                }
            }
        }
        for (int i = 0; i < additionalDataOptions.length; i++) {
            if (additionalDataOptions[i] instanceof DHCPData.DHCPOption) {
                options.add(additionalDataOptions[i]);
            }
        }
        return (DHCPData.DHCPOption[]) options.toArray(new DHCPData.DHCPOption[options.size()]);
    }

    /**
     * Get Vector of options in a given section from configuration file.
     *
     * @param cfg CompleteConfFile class
     * @param configFileName Configuration file name
     * @param sectionName Configuration section name
     * @return The DHCP Parameters array, or default if it is not defined
     * @exception IllegalArgumentException Illegal attribute value
     */
    private DHCPData.DHCPParam[] getDHCPParamArray(CompleteConfFile cfg,
            String configFileName, String sectionName)
            throws IllegalArgumentException {
        return getDHCPParamArray(cfg, configFileName,
                sectionName, OPTION_ORDER_LABEL);
    }

    /**
     * Create an array of configuration string based on all policies
     *
     * @return one description line for each policy that has options
     */
    @Override
    public String[] getConfigurationAsStringArray() {
        ArrayList retVal = new ArrayList();
        PolicyInfo curPolicy = null;
        StringBuffer policyString = new StringBuffer();
        for (int policyIndex = 0; policyIndex < this.policies.length; policyIndex++) {
            curPolicy = this.policies[policyIndex];
            // Policies with no options produce no line.
            if ((curPolicy.concatOptions == null) || (curPolicy.concatOptions.length == 0)) {
                continue;
            }
            for (int i = 0; i < curPolicy.concatOptions.length; i++) {
                if (i == 0) {
                    // The buffer is reset at each policy's first option so that it can be reused
                    // across policies.
                    policyString.setLength(0);
                    policyString.append("Property " + curPolicy.propertyName + ": ");
                } else {
                    policyString.append(',');
                }
                policyString.append(curPolicy.concatOptions[i].getTypeAsString());
            }
            retVal.add(policyString.toString());
        }
        return (String[]) retVal.toArray(new String[retVal.size()]);
    }

    static class SectionsFilter implements Filter {

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * The section must be a DHCP Policy section
         * @param s The examined section
         * @return whether the section should be kept or not
         */
        @Override
        public boolean acceptSection(Section s) {
// A filter out of the mapping table, avoid length exception
            if (s.getName().length() < DHCP_POLICY_SECTION_PREFIX.length()) {
                return false;
            }
            if (!s.getName().startsWith(DHCP_POLICY_SECTION_PREFIX)) {
                return false;
            }
            return true;
        }

        /**
         * The property can be anything in a correct section
         * @param s The property source section
         * @param p The examined property
         * @return whether the property should be kept or not
         */
        @Override
        public boolean acceptProperty(Section s, Property p) {
            return true;
        }
    }

    static class PropertiesFilter implements Filter {

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * The section can be of any type
         * @param s The section
         * @return whether the section should be kept or not
         */
        @Override
        public boolean acceptSection(Section s) {
            return true;
        }

        /**
         * The property must be in a DHCP Policy section and be in the 
         * mapping table
         * @param s The here property source section
         * @param p The tested property
         * @return whether the property should be kept or not
         */
        @Override
        public boolean acceptProperty(Section s, Property p) {
// A filter out of the mapping table (prefix), avoid length exception
            if (s.getName().length() < DHCP_POLICY_SECTION_PREFIX.length()) {
                return false;
            }
            if (!s.getName().startsWith(DHCP_POLICY_SECTION_PREFIX)) {
                return false;
            }
            // Only properties starting with "mapping_table." inside "DHCP.Policy." sections are
            // treated as mapping entries.
            if (p.getName().length() < POLICY_MAPPING_TABLE_PREFIX.length()) {
                return false;
            }
            if (!p.getName().startsWith(POLICY_MAPPING_TABLE_PREFIX)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Wrapper class for DOCSIS 3.0 modem type detection forming from CM DHCPOption
     * plus regular expression data.
     */
    static class ModemTypeData {

        DHCPData.WbDHCPParam option;
        String type;
        String pattern;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * For test purposes
     * @param args
     */
    public static void main(String[] args) {
        SubscriberLogonCustomizer cust = new DefaultDhcpPkgAssociation();
        // The configuration is validated first and then loaded, in the same order as a normal
        // start-up.
        cust.init(args[0], true, true);
        cust.init(args[0], false, true);
        SubscriberLoginData subData = new SubscriberLoginData();
        subData.subscriberName = "sub";
        DHCPData data = new DHCPData();
        String goldValue = "gold1";
        String domainValue = "domain1";
        data.options = new DHCPData.DHCPOption[]{
            new DHCPData.DHCPOption((short) 43, (short) 201, goldValue.getBytes()),
            new DHCPData.DHCPOption((short) 43, (short) 203, domainValue.getBytes()),
            new DHCPData.DHCPOption((short) 43, (short) 202, domainValue.getBytes())
        };

        subData = cust.convert(data, subData, "test", null);
        // A package is only printed when exactly one property was assigned.
        if ((subData.propertyKeys != null) && (subData.propertyKeys.length == 1)) {
            System.out.println("package Id is : " + subData.propertyValues[0]);
        } else {
            System.out.println("no package Ids");
        }
    }

    /** Policy data structure */
    static class PolicyInfo {
// The following property is saved as we have two hash maps, one is default , created internally based
// on 'mapping_table' from config file. Other is used when externally managed.
// 'pkgNames' representing the mapping table actually used in run time.

        public HashMap pkgNames = null;

        public PolicyInfo() {
            // Field initialisers run before this body, so pkgNames starts out on the empty
            // internal map. loadConfiguration reassigns it later.
            pkgNames = internalPkgNames;
        }

        @Override
        public String toString() {
            StringBuffer strBuff = new StringBuffer();
            String lineSeparator = LINE_SEPARATOR;
            strBuff.append("Policy Name: " + propertyName + lineSeparator);
            strBuff.append("==============");
            int propertyNameLength = propertyName.length();
            // The underline is 14 "=" characters plus one per character of the name. This matches
            // the length of "Policy Name: " plus the name.
            for (int i = 0; i < propertyNameLength; i++) {
                strBuff.append("=");
            }
            strBuff.append(lineSeparator);
            strBuff.append("separator:" + pkgNameSeparator + lineSeparator);
            strBuff.append("use default: " + useDefaultValue + lineSeparator);
            strBuff.append("default value: " + defaultValue + lineSeparator);
            strBuff.append("allow no package: " + allowNoPackage + lineSeparator);
            String ignoreList = ArrayUtilities.stringArrayToString(ignorePolicyValues, ",");
            if (ignoreList != null) {
                strBuff.append("ignore policy list: "
                        + ignoreList + lineSeparator);
            }

            int concatOptionLength = concatOptions.length;

            for (int i = 0; i < concatOptions.length; i++) {
                strBuff.append("concat option:" + concatOptions[i].toString());
                if (i + 1 < concatOptionLength) {
                    strBuff.append(',');
                }
                strBuff.append(lineSeparator);
            }
            strBuff.append("concat option type: "
                    + ArrayUtilities.stringArrayToString(concatOptionsType, ",") + lineSeparator);
            strBuff.append("log success: " + logSuccess + lineSeparator);
            strBuff.append("log default success: " + logDefaultSuccess + lineSeparator);
            // wbCmOption is only printed when a detection section is referenced.
            if (wbCmDetectionSection != null) {
                strBuff.append("DOCSIS 3.0 CM detection: " + wbCmOption.toString()
                        + lineSeparator);
            }
            // This counts the active table, internal or external.
            strBuff.append("Number of mappings: " + pkgNames.size()
                    + lineSeparator);

            return strBuff.toString();
        }

        /** Internal map table */
        public HashMap internalPkgNames = new HashMap();
        /** Current policy values for which this policy is ignored */
        public HashSet ignorePolicyList = null;
        /** External mapping table */
        public HashMap externalPkgNames = new HashMap();
        /** The separator between the concatenation of the options names in case of
         * more than one option must be specified to get the package name
         */
        public String pkgNameSeparator = DEFAULT_PKG_NAME_SEPARATOR;
        /** The package property name */
        public String propertyName = DEFAULT_PKG_PROPERTY_NAME;
        /* Flag to determine if a default value must be assumed */
        public boolean useDefaultValue = DEFAULT_PKG_PROPERTY_VALUE > 0;
        /* The default package value */
        public int defaultValue = DEFAULT_PKG_PROPERTY_VALUE;
        /* Flag to determine whether the subscriber can log in without a package */
        public boolean allowNoPackage = DEFAULT_ALLOW_NO_PACKAGE;
        /* The DHCP options on which the package is made of (and their order) */
        public DHCPData.DHCPParam[] concatOptions = DEFAULT_OPTION_ORDER;
        /* The DHCP options type array that package is made of */
        public String concatOptionsType[] = new String[0];
        /* List of values to ignore */
        public String[] ignorePolicyValues = new String[0];
        /* Optional configuration of DOCSIS 3.0 detection */
        public DHCPData.WbDHCPParam wbCmOption = null;
        /* Flag to determine if assign package log is required */
        public boolean logSuccess = DEFAULT_LOG_SUCCESS;
        /* Flag to determine if assign default package log is required */
        public boolean logDefaultSuccess = DEFAULT_LOG_DEFAULT_PKG_SUCCESS;
        /* DOCSIS 3.0 CM detection section name */
        public String wbCmDetectionSection = null;
        /* Suffix appended to the package name of a DOCSIS 3.0 CM */
        public String wbCmSuffix = null;
    }

    @Override
    public HashMap<String, Integer[]> convert(String[] cmData, String deviceIp, boolean isPrimaryQueue) {
        return null;
    }    

    @Override
    public void setRectypeForDocsis30(List<Integer> rectypeList) {}
}
