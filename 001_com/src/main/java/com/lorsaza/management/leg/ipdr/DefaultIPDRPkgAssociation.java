/*
 * Maps the fields of an IPDR record to numeric policy values, such as a package ID and upstream
 * and downstream vlink IDs, and appends each value found to the subscriber's login property
 * arrays. loadConfiguration turns every "IPDR.Policy." section of the configuration file into a
 * PolicyInfo. Each PolicyInfo holds a mapping table read from the file and an external table
 * filled at run time by addMappingData; takePolicyManagement makes the external table the live
 * one. For each record, convertPolicy builds a lookup key per policy from record fields, from CMTS
 * fields plus the service flow set, or from an SNMP BG association, then falls back to regexp
 * rules when the key is not in the table. A second convert overload resolves vlink IDs for a batch
 * of modems, and instance counters and timing totals accumulate across calls.
 */
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.CompleteConfFile.Property;
import com.lorsaza.management.common.CompleteConfFile.Section;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.leg.DHCPData;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceQueryMngr;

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
 * Implementation of the <code>SubscriberLogonCustomizer</code> interface using
 * general, configurable association scheme.
 * <p>
 * The association data is contained in the package association configuration
 * file. The file contains one section per Policy; the section names start with
 * "IPDR.Policy.". Each section has the following attributes (shown with their
 * default values where applicable):
 * <p>
 * <table>
 * <tr>
 * <td valign="top"><code>fields</code>&nbsp;</td>
 * <td>comma-separated list of keys whose values are concatenated, using the
 * field separator, into the mapping key. This attribute is mandatory.</td>
 * </tr>
 * 
 * <tr>
 * <td valign="top"><code>policy_property_type</code>&nbsp;</td>
 * <td>the data type of the policy property in the system. This value is one of
 * "string" or "integer". </td>
 * </tr>
 * 
 * <tr> 
 * <td valign="top"><code>log_all</code>&nbsp;</td>
 * <td>specifies whether to log all the association attempts (true) or only 
 * errors (false - default)</td> 
 * </tr> 
 * <tr> 
 * <td valign="top"><code>field_separator</code>&nbsp;</td> 
 * <td>specifies the separator between key fields in the package identifier, 
 * when more than one key is used, "_" is the default. </td>
 * </tr>
 * 
 * <tr>
 * <td valign="top"><code>use_default</code>&nbsp;</td>
 * <td>specifies whether to use the default package ID (false is default). If
 * this attribute is true, the value of the <code>default_policy</code>
 * attribute is assigned as the package ID.</td>
 * </tr>
 * 
 * <tr>
 * <td valign="top"><code>default_policy</code>&nbsp;</td>
 * <td>package ID to be used as a default value. See <code>use_default</code>
 * attribute for more details. It must not be part of
 * <code>ignore_policy_list</code>.</td>
 * </tr>
 * 
 * <tr>
 * <td valign="top"><code>policy_property_name</code>&nbsp;</td>
 * <td>the name of the policy property in the system. The configured value will
 * be used when assigning the package ID to a Subscriber.</td>
 * </tr>
 * 
 * <tr>
 * <td valign="top"><code>mapping_table.<i>ppp</i></code>&nbsp;</td>
 * <td>mapping key-value pair, where <code><i>ppp</i></code> is a concatenated
 * string of field values; the value is the numeric package ID to be assigned
 * to a Subscriber, if that mapping key is matched. Matching is
 * case-sensitive.</td>
 * </tr>
 * 
 * <tr>
 * <td valign="top"><code>allow_login_with_no_policy</code>&nbsp;</td>
 * <td>true (default) or false. Whether IPDR Leg Engine will allow to go on with
 * logging in the Subscriber (true) or will it stop (false), if no package ID
 * has been determined.</td>
 * </tr>
 * </table>
 */
public class DefaultIPDRPkgAssociation implements SubscriberLogonCustomizer
{

   /**
    * Platform line separator, placed between the lines that PolicyInfo.toString builds.
    */
   public static final String LINE_SEPARATOR = System
         .getProperty("line.separator");

   /**
    * Init and the load methods take the file name as a parameter and do not read this constant
    * themselves.
    */
   public static final String DEFAULT_FILE_NAME = "ipdr.cfg";

   /**
    * The default property name.
    */
   public static final String DEFAULT_PKG_PROPERTY_NAME = "packageId";

   /**
    * The default property value.
    */
   public static final int DEFAULT_PKG_PROPERTY_VALUE = 0;

   /**
    * The default property usage flag.
    */
   public static final boolean DEFAULT_PKG_PROPERTY_USAGE = false;

   /**
    * Separator between fields used in decision string. Default value.
    */
   public static final String DEFAULT_PKG_NAME_SEPARATOR = "_";

   /**
    * Whether to log all assignments to a policy. Default value.
    */
   public static final boolean DEFAULT_LOG_SUCCESS = false;

   /**
    * Whether to log a default policy was assigned to Subscriber. Default value.
    */
   public static final boolean DEFAULT_LOG_DEFAULT_PKG_SUCCESS = false;

   /**
    * Whether to allow to log in the subscriber if no package ID has been found.
    * Default value.
    */
   public static final boolean DEFAULT_ALLOW_NO_PACKAGE = true;

   /**
    * Value for specifying that current package should be used for this
    * attribute.
    */
   public static final String CURRENT_PACKAGE_LABEL = "current";

   /**
    * Label for specifying list of policy values to be ignored when found as
    * the current package of the subscriber.
    */
   public static final String IGNORE_POLICY_LIST = "ignore_policy_list";

   /**
    * Label for specifying whether to used the default package ID.
    */
   public static final String USE_DEFAULT_LABEL = "use_default";

   /**
    * Key whose value becomes PolicyInfo.propertyName. That name picks the key-building branch in
    * convertPolicy: "packageId", "downVlinkId", "upVlinkId" or any other name.
    */
   public static final String PACKAGE_ID_LABEL = "policy_property_name";

   /**
    * Starts empty, so conversions and lookups find nothing before the first load.
    * loadConfiguration builds a new array and only then assigns it, so readers see either the old
    * array or the complete new one, never a half-built one.
    */
   protected PolicyInfo[] policies = new PolicyInfo[0];

   /**
    * Shared logger. Most conversion messages go through printMessage, which also checks the
    * caller's level set, but errors logged through print or logcat directly are only filtered by
    * log4j.
    */
   protected static Logger logcat = Logger
         .getLogger(DefaultIPDRPkgAssociation.class);

   /**
    * Number of times when a default value was taken for a package ID (see
    * useDefaultValue for details).
    */
   protected long defaultValueTakenCnt = 0;

   /**
    * Number of successful package ID determination.
    */
   protected long successCnt = 0;

   /**
    * Number of times when the package ID could not be determined (see
    * useDefaultValue for details).
    */
   protected long failCnt = 0;

   /**
    * Milliseconds spent inside convertPolicy, summed by convert(Object, ...). resetStatistics
    * leaves it untouched; only the setter clears it.
    */
   protected long totalPolicyConvertTime = 0;

   public long getTotalPolicyConvertTime()
   {
      return totalPolicyConvertTime;
   }

   /**
    * Lets a caller clear or seed the convert timing total, since resetStatistics does not touch
    * it.
    */
   public void setTotalPolicyConvertTime(long val)
   {
      totalPolicyConvertTime = val;
   }

   /**
    * Milliseconds spent in smmIntf.getProperty when convertPolicy reads the subscriber's current
    * package for the ignore list check. Cleared only through its setter.
    */
   protected long totalPolicyRetreiveTime = 0;

   public long getTotalPolicyRetreiveTime()
   {
      return totalPolicyRetreiveTime;
   }

   public void setTotalPolicyRetreiveTime(long val)
   {
      totalPolicyRetreiveTime = val;
   }

   /**
    * Names of policies whose live table is the external one. loadConfiguration consults this set
    * so that those policies keep their run-time entries across a reload, and a name can be added
    * before a policy with that name exists.
    */
   protected HashSet externalyManagedPolicy = new HashSet();

   /**
    * Sorted snapshot of mapping keys, used for paging by getPolicyMappingsFirst and
    * getPolicyMappingsNext. It is a single instance field, so only one paging session runs at a
    * time, and null means no session is open.
    */
   Object[] mappingList = null;

   /**
    * Index in mappingList where the next page starts.
    */
   int mappingIter = 0;

   public static final String IPDR_POLICY_SECTION_PREFIX = "IPDR.Policy.";

   /**
    * Single regexp helper shared by every PolicyInfo. It loads each section's rules and validates
    * them during validateConfiguration.
    */
   private static RegExpUtility regExpUtility = new RegExpUtility("IPDRLeg");

   public static final String FIELD_SEPARATOR_LABEL = "field_separator";

   public static final String DEFAULT_PACKAGE_LABEL = "default_policy";

   public static final String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";

   public static final String POLICY_MAPPING_TABLE_PREFIX = "mapping_table.";

   public static final String LOG_ALL_LABEL = "log_all";

   /**
    * Must be set before convertPolicy reaches the ignore list check. While it is null, the
    * getProperty call throws, and the exception is caught and logged at debug level, so the
    * current policy value stays at its placeholder.
    */
   SubscriberManagementInterface smmIntf = null;
   
   /**
    * Downstream RcsId values below 255 that appear in this list take the SNMP key path in
    * convertPolicy. Values below 255 that are not in the list join the configured fields.
    */
   private List<Integer> rectypeForDocsis30List;
   
   /**
    * Receives a CMTS address for dynamic BG learning when a batch convert finds associations
    * missing from the vlink tables.
    */
   DeviceQueryMngr deviceQueryMngr = DeviceQueryMngr.getInstance();
   
   public DefaultIPDRPkgAssociation()
   {
      super();
      // Seeds the list with the single value 1; the literal 01 is octal but equals 1.
      // setRectypeForDocsis30 can replace the whole list.
      rectypeForDocsis30List = new ArrayList<Integer>();
      rectypeForDocsis30List.add(01);
   }

   public void setSubscriberManagementInterface(
         SubscriberManagementInterface _ref)
   {
      // Stored for the ignore list lookups in convertPolicy; it may be set before or after init.
      smmIntf = _ref;
   }

   /**
    * Replaced on every init call. loadConfiguration uses it to parse each section's fields
    * attribute into IPDRPolicyFields objects.
    */
   IPDRConfig ipdrConfig = null;

   /**
    * Whether to log the mapping tables.
    */
   private boolean logMappingTable = IPDRLegMBean.LOG_MAPPING_TABLE_DEFAULT;

   /**
    * Read from the "IPDR LEG" section on each load, with the MBean default before any load.
    */
   private boolean logLoginPartialSubs = IPDRLegMBean.LOG_LOGIN_PARTIAL_SUBS_DEFAULT;

   /**
    * The label that getCMTSModemType returns when the upstream TcsId is below 255, or when neither
    * a TcsId nor a service flow set is present.
    */
   public static final String DOCSIS_TYPE_2_0 = "docsis20";

   /**
    * The label that getCMTSModemType returns for a TcsId of 255 or more, or when there is no TcsId
    * but a service flow set is present.
    */
   public static final String DOCSIS_TYPE_3_0 = "docsis30";

   /**
    * Returns -1 when the record has no ServiceDirection key, so such records fail both direction
    * tests in convertPolicy. A non-numeric value throws NumberFormatException, which
    * convertPolicy's outer catch handles. For example, "2" gives 2, which only the upVlinkId
    * service-flow path accepts.
    */
   private int getServiceDirection(HashMap ipdrDataMap)
   {
      int serviceDirection = -1;
      if (ipdrDataMap.containsKey("ServiceDirection"))
      {
         serviceDirection = Integer.parseInt((String) ipdrDataMap
               .get("ServiceDirection"));
      }
      return serviceDirection;
   }

   /**
    * Same key that getMappingFromSNMPQuery reads as a literal to decide whether to query the CMTS
    * at all.
    */
   public final String CM_IP_ADDRESS = "CmIpv4Addr";

   public static final String SERVICE_FLOW_DIRECTION_KEY = "ServiceDirection";

   /**
    * Record key for the downstream id. A numeric value below 255 goes through the configured
    * fields or the rectype list rules, and 255 or more goes through the SNMP path.
    */
   public static final String DOWNSTREAM_SERVICE_FLOW_ID = "CmtsRcsId";

   /**
    * Record key for the upstream id, with the same 255 threshold as the downstream id but no
    * rectype list check.
    */
   public static final String UPSTREAM_SERVICE_FLOW_ID = "CmtsTcsId";

   /**
    * Record key whose value becomes the last key part when a record has no RcsId or TcsId but
    * carries a service flow set.
    */
   public static final String SERVICE_FLOW_SET = "ServiceFlowChSet";

   /**
    * First and second key parts on the SNMP and service flow paths are the CMTS address and this
    * MD interface index, joined by the policy separator.
    */
   private static final String CMTS_MD_INDEX = "CmtsMdIfIndex";

   private static final String CMTS_IP = "CmtsIpv4Addr";

   /**
    * convertPolicy compares the parsed direction against the literals 2 and 1 rather than against
    * these constants; both forms must stay in step.
    */
   public static final int UPSTREAM_FLOW_DIRECTION = 2;

   public static final int DOWNSTREAM_FLOW_DIRECTION = 1;

   /**
    * Neither print overload handles this level, so a message sent at level 0 is never logged, even
    * when canPrint accepts it.
    */
   public static final int LEVEL_NOLOGGING = 0;

   /**
    * Severity Level for messages, which are only informative comments & no
    * action is required.
    */
   public static final int LEVEL_INFO = 1;

   /**
    * Severity Level for messages, which are normally not printed but can be
    * turned on for troubleshooting.
    */
   public static final int LEVEL_DEBUG = 2;

   /**
    * Severity Level for messages, indicating that some action should be done.
    */
   public static final int LEVEL_WARN = 3;

   /**
    * Severity Level for messages, indicating that an action must be taken.
    */
   public static final int LEVEL_ERROR = 4;

   /**
    * In a caller's level set, enables both warn and error messages (see canPrint).
    */
   public static final int LEVEL_WE = 5;
   
   /**
    * In a caller's level set, makes canPrint accept every level.
    */
   public static final int LEVEL_PRINTALL = 6;
   
   /**
    * Only the overload of print that takes a Throwable logs at this level; the two-argument print
    * drops it.
    */
   public static final int LEVEL_FATAL = 7;

   /**
    * Synchronized on the instance, like convert, so a reload does not overlap a conversion that
    * goes through convert. A null name throws. With validateOnly, the file is only checked and the
    * first problem is thrown, while the policies array stays as it was. Otherwise the policies are
    * rebuilt.
    */
   public synchronized void init(String configFileName, boolean validateOnly,
         boolean cfgFileUnderConfigDir) throws IllegalArgumentException
   {
      if (configFileName == null)
      {
         throw new IllegalArgumentException(
               "Package Association configuration file name must not be null");
      }
      ipdrConfig = new IPDRConfig();
      if (validateOnly)
      {
         validateConfiguration(configFileName, cfgFileUnderConfigDir);
      }
      else
      {
         loadConfiguration(configFileName, cfgFileUnderConfigDir);
      }
   }

   /**
    * Sections are always picked by IPDR_POLICY_SECTION_PREFIX, whatever prefix is passed here.
    */
   public synchronized void init(String configFileName, boolean validateOnly,
         String policySectionPrefix, boolean cfgFileUnderConfigDir)
         throws IllegalArgumentException
   {
      // policySectionPrefix is ignored
      init(configFileName, validateOnly, cfgFileUnderConfigDir);
   }

   /**
    * Clears only the three outcome counters; the convert and retrieve timing totals are kept.
    */
   public synchronized void resetStatistics()
   {
      defaultValueTakenCnt = 0;
      successCnt = 0;
      failCnt = 0;
   }

   /**
    * Read under the same lock that convert holds, so the three counts come from one consistent
    * moment.
    */
   public synchronized String[] getStatistics()
   {
      return new String[] {
            "Package Association",
            "Success:                " + successCnt,
            "Default value assigned: " + defaultValueTakenCnt,
            "Fail:                   " + failCnt,
      };
   }

   /**
    * Maps a level to a log4j call. A debug message that already passed canPrint is logged at info
    * when log4j debug is off, so a level-2 request from the caller still shows. Levels other than
    * 1 to 4 are dropped.
    */
   private void print(int level, String message)
   {
      if (level == LEVEL_INFO)
      {
         logcat.info(message);
      }
      else
      // debug
      if (level == LEVEL_DEBUG)
      {
         if (logcat.isDebugEnabled())
         {
            logcat.debug(message);
         }
         else
         {
            logcat.info(message);
         }
      }
      else
      // warn
      if (level == LEVEL_WARN)
      {
         logcat.warn(message);
      }
      else
      // error
      if (level == LEVEL_ERROR)
      {
         logcat.error(message);
      }
   }

   /**
    * Same mapping as the two-argument form, with the Throwable attached and fatal handled as well.
    */
   private void print(int level, String message, Throwable e)
   {
      if (level == LEVEL_INFO)
      {
         logcat.info(message, e);
      }
      else
      // debug
      if (level == LEVEL_DEBUG)
      {
         if (logcat.isDebugEnabled())
         {
            logcat.debug(message, e);
         }
         else
         {
            logcat.info(message, e);
         }
      }
      else
      // warn
      if (level == LEVEL_WARN)
      {
         logcat.warn(message, e);
      }
      else
      // error
      if (level == LEVEL_ERROR)
      {
         logcat.error(message, e);
      }
      else if (level == LEVEL_FATAL)
      {
          logcat.fatal(message, e);
      }
   }

   /**
    * The level is boxed to Integer for contains. For example, a set of {5} accepts level 3 and
    * level 4 but rejects 2; a set containing 6 accepts any level; a set of {2} accepts only debug.
    */
   private boolean canPrint(int level, Set<Integer> loglevels)
   {
      if (loglevels.contains(LEVEL_PRINTALL))
      {
         return true;
      }
      if (loglevels.contains(LEVEL_WE) && level == LEVEL_WARN)
      {
         return true;
      }
      if (loglevels.contains(LEVEL_WE) && level == LEVEL_ERROR)
      {
         return true;
      }
      
      return (loglevels.contains(level));
   }

   /**
    * Gate for conversion messages, so that each caller controls which levels it sees per call.
    */
   private void printMessage(int level, String message,
         Set<Integer> loggerlevels)
   {
      if (canPrint(level, loggerlevels))
      {
         print(level, message);
      }
   }

   private void printMessage(int level, String message, Throwable e,
         Set<Integer> loggerlevels)
   {
      if (canPrint(level, loggerlevels))
      {
         print(level, message, e);
      }
   }

   /**
    * Accepts only a HashMap of record fields. Any other params value is logged with a fresh
    * Exception for the stack trace, counts as a failure and yields null. Otherwise it returns what
    * convertPolicy returns and adds the elapsed milliseconds to totalPolicyConvertTime.
    */
   public synchronized SubscriberLoginData convert(Object params,
         SubscriberLoginData subscriberData, String logPrefix,
         Set<Integer> loggingLevels)
   {
      SubscriberLoginData loginData = null;
      if (params instanceof HashMap)
      {
         HashMap ipdrData = (HashMap) params;
         long start = System.currentTimeMillis();
         loginData = convertPolicy(ipdrData, subscriberData, logPrefix,
               loggingLevels);
         long end = System.currentTimeMillis();
         totalPolicyConvertTime = totalPolicyConvertTime + (end - start);
      }
      else
      {
         logcat.error("invalid 'params' parameter: " + params, new Exception());
         failCnt++;
         loginData = null;
      }
      return loginData;
   }

   /**
    * Returns the live table of the first policy whose property name matches, not a copy, so
    * callers read current entries. A null or unknown name gives a new empty map, on which every
    * lookup returns null.
    */
   private HashMap getPolicyPackageName(String policyName)
   {
      if (policyName == null)
      {
         return new HashMap();
      }

      for (int i = 0; i < policies.length; i++)
      {
         if (policies[i].propertyName.equals(policyName))
         {
            logcat.debug("Available " + policies[i].propertyName
                  + " values: \n" + policies[i].pkgNames + "\n");
            return policies[i].pkgNames;
         }
      }
      return new HashMap();
   }

   /**
    * For each modem id in cmData, asks the SNMP browser for the CMTS at deviceIp for its BG
    * association, then maps the upstream and downstream values through the "upVlinkId" and
    * "downVlinkId" tables. Each result is an Integer[2] indexed by
    * SnmpQueryBrowser.UPSTREAM_MAPPING and DOWNSTREAM_MAPPING, holding -1 where no value was
    * found. The result has one entry per modem, and a duplicate id in cmData overwrites its
    * earlier entry.
    */
   public HashMap<String, Integer[]> convert(String[] cmData, String deviceIp,
         boolean isPrimaryQueue)
   {
      SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance()
            .getSnmpQueryBrowser(deviceIp);
      HashMap upStreamPolicies = getPolicyPackageName("upVlinkId");
      HashMap downStreamPolicies = getPolicyPackageName("downVlinkId");
      boolean requireDyBGLearn = false;
      
      HashMap<String, String[]> mappings = queryBrowser
            .getBGAssociation(cmData);
      HashMap<String, Integer[]> pkgIds = new HashMap<String, Integer[]>();
      Iterator iterator = mappings.keySet().iterator();
      String[] mapArr = null;
      Integer[] pkg = null;
      // Runs over cmData rather than the returned mappings, so modems missing from the SNMP reply
      // still get an entry of [-1, -1].
      for (int i = 0; i < cmData.length; i++)
      {
         // A fresh pair for each modem, because each array is stored in pkgIds and must not be
         // shared.
         pkg = new Integer[2];
         mapArr = mappings.get(cmData[i]);
         if (mapArr != null
               && mapArr[SnmpQueryBrowser.UPSTREAM_MAPPING] != null)
         {
            if (upStreamPolicies.get(mapArr[SnmpQueryBrowser.UPSTREAM_MAPPING]) != null)
            {
               pkg[SnmpQueryBrowser.UPSTREAM_MAPPING] = (Integer) upStreamPolicies
                     .get(mapArr[SnmpQueryBrowser.UPSTREAM_MAPPING]);
            }
            else
            {
               logcat
                     .warn("Upstream vlink mapping not found for subscriber : "
                           + cmData[i]
                           + ", Mapping: "
                           + mapArr[SnmpQueryBrowser.UPSTREAM_MAPPING]);
               // Only an association that exists but is absent from the table asks for dynamic
               // learning; a missing association alone does not.
               requireDyBGLearn = true;
               pkg[SnmpQueryBrowser.UPSTREAM_MAPPING] = -1;
            }
         }
         else
         {
            logcat.warn("Unable to retrive upstream vlink (SNMPBG) "
                  + "for subscriber : " + cmData[i]);

            pkg[SnmpQueryBrowser.UPSTREAM_MAPPING] = -1;
         }

         if (mapArr != null
               && mapArr[SnmpQueryBrowser.DOWNSTREAM_MAPPING] != null)
         {
            if (downStreamPolicies.get(mapArr[SnmpQueryBrowser.DOWNSTREAM_MAPPING]) != null)
            {
               pkg[SnmpQueryBrowser.DOWNSTREAM_MAPPING] = (Integer) downStreamPolicies
                     .get(mapArr[SnmpQueryBrowser.DOWNSTREAM_MAPPING]);
            }
            else
            {
               logcat
                     .warn("Downstream vlink mapping not found for subscriber : "
                           + cmData[i]
                           + ", Mapping: "
                           + mapArr[SnmpQueryBrowser.DOWNSTREAM_MAPPING]);
               requireDyBGLearn = true;
               pkg[SnmpQueryBrowser.DOWNSTREAM_MAPPING] = -1;
            }
         }
         else
         {
            logcat.warn("Unable to retrive downstream vlink (SNMPBG) "
                  + "for subscriber : " + cmData[i]);
            pkg[SnmpQueryBrowser.DOWNSTREAM_MAPPING] = -1;
         }
         pkgIds.put(cmData[i], pkg);
      }
      
      // Only the primary queue triggers learning. For example, one modem whose downstream value is
      // not in the table, processed on the primary queue, adds the device if its DeviceData has
      // dynamic BG enabled; a secondary queue never adds it.
      if (isPrimaryQueue && requireDyBGLearn)
      {
         // The device is found by name through its IP address. An unknown device gives null and no
         // learning is requested.
         DeviceData deviceData = DeviceContainer.getInstance().getDevice(
               DeviceContainer.getInstance().getDeviceName(deviceIp));
         if (deviceData != null && deviceData.isEnableDynamicBG())
         {
            logcat.info("Adding device for Dynamic BG " + deviceIp);
            deviceQueryMngr.addDeviceForDynamicBG(deviceIp);
         }
      }
      return pkgIds;
   }

   /**
    * For each configured policy, builds a lookup key from the record, finds its value in the live
    * table or through regexp rules, and appends the property name, the value as a string and an
    * overwrite flag of true to the three parallel arrays of subscriberData. It returns the same
    * subscriberData object. It returns null only when the packageId policy finds no value, has no
    * default and disallows login without a policy. Any exception is logged and the object is
    * returned with whatever was appended before the exception.
    */
   public SubscriberLoginData convertPolicy(HashMap ipdrData,
         SubscriberLoginData subscriberData, String logPrefix,
         Set<Integer> logginglevels)
   {
      try
      {

         PolicyInfo curPolicy = null;
         boolean ignorePolicy;
         Integer pkgId;
         boolean isDebugEnabled = logcat.isDebugEnabled();
         Logger lclLogCat = logcat;

         // Cached SNMP association for this record, so the downVlinkId and upVlinkId policies
         // share one query. A null result is retried by the next policy that needs it.
         String[] mappings = null;

         // Records carrying CpeMacAddr first run the packageId fields through getPolicyIndex,
         // which logs each key field at debug level into a buffer local to this block.
         if (ipdrData.containsKey("CpeMacAddr"))
         {
            // CPE registration: build the package name of the packageId policy
            StringBuffer packageName = new StringBuffer();
            for (int policyIndex = 0; policyIndex < policies.length; policyIndex++)
            {

               if (policies[policyIndex].propertyName
                     .equals(DefaultIPDRPkgAssociation.DEFAULT_PKG_PROPERTY_NAME))
               {
                  curPolicy = policies[policyIndex];
                  getPolicyIndex(ipdrData, curPolicy, isDebugEnabled,
                        packageName, isDebugEnabled, lclLogCat, logginglevels);
               }
            }
         }
         // First key part on every SNMP and service flow path; a null address is appended as the
         // text "null".
         String cmtsIP = (String) ipdrData.get(CMTS_IP);

         for (int policyIndex = 0; policyIndex < policies.length; policyIndex++)
         {
            // A new buffer for each policy, so one policy's key parts never carry over to the
            // next.
            StringBuffer packageName = new StringBuffer();
            curPolicy = policies[policyIndex];
            ignorePolicy = false;
            // Three key-building branches, chosen by property name. For any other property name
            // the key stays empty, so the lookup below uses the empty string, which getPkgNames
            // never stores from the file.
            if (curPolicy.propertyName
                  .equals(DefaultIPDRPkgAssociation.DEFAULT_PKG_PROPERTY_NAME))
            {
               getPolicyIndex(ipdrData, curPolicy, isDebugEnabled, packageName,
                     isDebugEnabled, lclLogCat, logginglevels);
            }
            else if (curPolicy.propertyName
                  .equals("downVlinkId"))
            {      
               // With an RcsId present, the key depends on its value; without one, it is built
               // from the service flow set instead.
               if (ipdrData.containsKey(DOWNSTREAM_SERVICE_FLOW_ID))
               {
                  // A non-numeric RcsId throws here and ends the whole conversion through the
                  // outer catch.
                  int downStreamId = Integer.parseInt((String) ipdrData
                        .get(DOWNSTREAM_SERVICE_FLOW_ID));
                  // ids below 255 indicate a DOCSIS 2.0 modem
                  if (downStreamId < 255)
                  {
                     ignorePolicy = false;
                     // Ids in the rectype list take the SNMP path only when SNMP BG lookup or SNMP
                     // traps are enabled or the record carries an "inqueue" key. For example, CMTS
                     // address A, MD index 5 and downstream mapping 12 give "A_5_12" with the
                     // default separator.
                     if(rectypeForDocsis30List.contains(downStreamId) &&
                           (IPDRDataEngine.snmp_for_BG 
                                 || ipdrData.containsKey("inqueue")
                                 || IPDRDataEngine.isSNMPTrapEnabled))
                     {
                        printMessage(2, "Queriying CMTS via SNMP for sub : "
                              + subscriberData.subscriberName
                              + " : with downstreamid as   ...." + downStreamId, logginglevels);
                        packageName.append(cmtsIP);
                        String converted = (String) ipdrData
                                    .get(CMTS_MD_INDEX);
                        packageName
                                    .append(curPolicy.pkgNameSeparator);
                        packageName.append(converted);
                        packageName
                                    .append(curPolicy.pkgNameSeparator);
                        if (mappings == null)
                        {
                           mappings = getMappingFromSNMPQuery(ipdrData);
                        }
                        // Without a downstream mapping the key ends with the separator, such as
                        // "A_5_", which then usually goes to the regexp fallback.
                        if (mappings != null
                                    && mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING] != null)
                        {
                           

                           packageName
                                    .append(mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING]);
                        }
                        
                     }
                     else if(!rectypeForDocsis30List.contains(downStreamId))
                     {
                        for (int i = 0; i < curPolicy.fields.length; i++)
                        {
                           String converted = "";
                           IPDRPolicyFields lclConcatOption = curPolicy.fields[i];
                           converted = (String) ipdrData
                                 .get(lclConcatOption.key);

                           // The separator goes only between parts, so fields with values x and y
                           // give "x_y". A missing field is appended as the text "null".
                           if (packageName.length() > 0)
                           {
                              packageName.append(curPolicy.pkgNameSeparator);
                              packageName.append(converted);
                           }
                           else
                           {
                              packageName.append(converted);
                           }
                        }
                     }
                  }
                  else
                  {
                     // RcsId of 255 or more uses the same CMTS-index-mapping key as the listed
                     // ids. When no SNMP condition holds, only an info message is written and the
                     // key stays empty.
                     if (IPDRDataEngine.snmp_for_BG 
                           || IPDRDataEngine.isSNMPTrapEnabled 
                           || ipdrData.containsKey("inqueue"))
                     {
                        printMessage(2, "Queriying CMTS (" + cmtsIP
                                    + ") for SNMP BG info for sub : "
                                    + subscriberData.subscriberName + 
                                    " with RcsId: " +downStreamId, logginglevels);
                        packageName.append(cmtsIP);
                        String converted = (String) ipdrData
                              .get(CMTS_MD_INDEX);
                        packageName
                              .append(curPolicy.pkgNameSeparator);
                        packageName.append(converted);
                        packageName
                              .append(curPolicy.pkgNameSeparator);
                        if (mappings == null)
                        {
                           mappings = getMappingFromSNMPQuery(ipdrData);
                        }
                        if (mappings != null
                              && mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING] != null)
                        {
                           converted = mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING];

                           packageName.append(converted);
                        }
                     }
                     else
                     {
                     printMessage(1, "Docis 3.0 CM REG template with: "
                                 + "CM MAC Addr: "
                                 + (String) ipdrData.get("CmMacAddr")
                                 + " RcsId : "
                                 + ipdrData.get(DOWNSTREAM_SERVICE_FLOW_ID), logginglevels);
                     }
                      
                  }
               }
               else
               {
                  // Without an RcsId, only records that have a service flow set and direction 1
                  // build a key. Other records skip this policy entirely, with no lookup and no
                  // counter change.
                  int serviceDirection = getServiceDirection(ipdrData);
                  if (!ipdrData.containsKey(SERVICE_FLOW_SET)
                        || serviceDirection != 1)
                  {
                     continue;
                  }

                  // prepare the package name
                  packageName.append(cmtsIP);
                  String converted = (String) ipdrData
                        .get(CMTS_MD_INDEX);
                  packageName
                        .append(curPolicy.pkgNameSeparator);
                  packageName.append(converted);

                  // get the service flow set from packet.
                  // and append the id to it.
                  converted = (String) ipdrData.get(SERVICE_FLOW_SET);
                  packageName.append(curPolicy.pkgNameSeparator);
                  packageName.append(converted);
                  printMessage(2, "Package Property Key  "
                        + "SERVICE_FLOW_SET value for the key: "
                        + converted, logginglevels);
               }
            }
            else if (curPolicy.propertyName
                  .equals("upVlinkId"))
            {
               // Mirrors the downstream branch for TcsId. Ids below 255 always join the configured
               // fields, whatever the rectype list holds.
               if (ipdrData.containsKey(UPSTREAM_SERVICE_FLOW_ID))
               {
                  String upStreamId = (String) ipdrData
                        .get(UPSTREAM_SERVICE_FLOW_ID);
                  // A non-numeric TcsId throws here and ends the conversion through the outer
                  // catch.
                  if (Integer.parseInt(upStreamId) < 255)
                  {
                     ignorePolicy = false;
                     for (int i = 0; i < curPolicy.fields.length; i++)
                     {
                        String converted = "";
                        IPDRPolicyFields lclConcatOption = curPolicy.fields[i];
                        converted = (String) ipdrData
                              .get(lclConcatOption.key);

                        if (packageName.length() > 0)
                        {
                           packageName.append(curPolicy.pkgNameSeparator);
                           packageName.append(converted);
                        }
                        else
                        {
                           packageName.append(converted);
                        }
                     }  
                  }
                  else
                  {
                     // Same SNMP key shape as downstream, but the last part is the upstream
                     // mapping taken from the shared cached query.
                     if (IPDRDataEngine.snmp_for_BG 
                           || IPDRDataEngine.isSNMPTrapEnabled
                           || ipdrData.containsKey("inqueue"))
                     {
                        printMessage(2, "Queriying CMTS (" + cmtsIP
                                    + ") for SNMP BG info for sub : "
                                    + subscriberData.subscriberName + 
                                    " with TcsId: " + upStreamId, logginglevels);
                        packageName.append(cmtsIP);
                        String converted = (String) ipdrData
                              .get(CMTS_MD_INDEX);
                        packageName
                              .append(curPolicy.pkgNameSeparator);
                        packageName.append(converted);
                        packageName
                              .append(curPolicy.pkgNameSeparator);
                        if (mappings == null)
                        {
                           mappings = getMappingFromSNMPQuery(ipdrData);
                        }
                        if (mappings != null
                              && mappings[SnmpQueryBrowser.UPSTREAM_MAPPING] != null)
                        {
                           converted = mappings[SnmpQueryBrowser.UPSTREAM_MAPPING];

                           packageName.append(converted);
                        }
                     }
                     else
                     {
                     printMessage(1, "Docis 3.0 CM REG template with: "
                                 + "CM MAC Addr: "
                                 + (String) ipdrData.get("CmMacAddr")
                                 + " TcsId : "
                                 + ipdrData.get(UPSTREAM_SERVICE_FLOW_ID), logginglevels);
                     }
                  }
               }
               else
               {
                  // Only direction 2 records with a service flow set build an upstream key; all
                  // other records skip this policy.
                  int serviceDirection = getServiceDirection(ipdrData);
                  if (!ipdrData.containsKey(SERVICE_FLOW_SET)
                        || serviceDirection != 2)
                  {
                     continue;
                  }

                  // prepare the package name
                  packageName.append(cmtsIP);
                  String converted = (String) ipdrData
                        .get(CMTS_MD_INDEX);
                  packageName
                        .append(curPolicy.pkgNameSeparator);
                  packageName.append(converted);

                  // get the service flow set from packet.
                  // and append the id to it.
                  converted = (String) ipdrData.get(SERVICE_FLOW_SET);
                  packageName.append(curPolicy.pkgNameSeparator);
                  packageName.append(converted);
               }
            }

            // Exact, case-sensitive lookup in the live table, which may be the file table or the
            // external one.
            pkgId = (Integer) curPolicy.pkgNames.get(packageName.toString());
            if (pkgId == null)
            {
               RegExpUtility regEx = curPolicy.regEx;
               RegExpRules regExpRules = curPolicy.rules;
               // The fallback splits the key back into field values and hands them to the policy's
               // rules. String.split reads the separator as a regular expression, so a separator
               // such as "." or "|" splits differently from the way the key was joined.
               if (regExpRules != null)
               {
                  try
                  {
                     String[] fieldValues = packageName.toString().split(curPolicy.pkgNameSeparator);
                     RegExpUtility.RegExpResult result = regEx
                           .manipulateString(fieldValues, regExpRules);
                     // A return code of 1 counts as a match. The result must parse as an integer;
                     // otherwise the Integer constructor throws, and the catch below logs the
                     // exception while the value stays null.
                     if (result.returnCode == 1)
                     {
                        pkgId = new Integer(result.result);
                     }
                     else
                     {
                        printMessage(
                              LEVEL_WARN,
                              "Tunable not found for the property : "
                                    + curPolicy.propertyName
                                    + " for the mapping : "
                                    + packageName.toString()
                                    + " for the subscriber:"
                                    + subscriberData.subscriberName, logginglevels);
                     }
                  }
                  catch (Exception e)
                  {
                     // Logged through print directly, so this error ignores the caller's level
                     // set.
                     print(LEVEL_ERROR, "Error while converting packageId:" + e);
                  }
               }
               else
               {
                  printMessage(
                        LEVEL_WARN,
                        "(No Regexp rules) Tunable not "
                              + "found for the property : "
                              + curPolicy.propertyName + " for the mapping : "
                              + packageName.toString()
                              + " for the subscriber:"
                              + subscriberData.subscriberName, logginglevels);
               }
            }
            // Only the packageId policy has defaults, ignore lists and the rule that can abort
            // login; other policies are handled in the branch further down.
            if (curPolicy.propertyName.equals(DEFAULT_PKG_PROPERTY_NAME))
            {
               // The current package is fetched only when there is something to assign, either a
               // found value or a default, and an ignore list is configured.
               if ((pkgId != null || curPolicy.useDefaultValue)
                     && curPolicy.ignorePolicyList != null)
               {
                  printMessage(
                        LEVEL_DEBUG,
                        "ignore_policy_list is configured " + "with a value "
                              + curPolicy.ignorePolicyList, logginglevels);
                  // query for the current policy value
                  String currentPolicyValue = " ";
                  try
                  {
                     long start1 = System.currentTimeMillis();
                     currentPolicyValue = smmIntf.getProperty(
                           subscriberData.subscriberName,
                           curPolicy.propertyName);
                     long end1 = System.currentTimeMillis();
                     totalPolicyRetreiveTime = totalPolicyRetreiveTime
                           + (end1 - start1);
                  }
                  catch (Exception ex)
                  {
                     printMessage(
                           LEVEL_DEBUG,
                           "Did not find " + "current package for "
                                 + subscriberData.subscriberName, ex, logginglevels);
                  }
                  // String comparison against the configured entries. For example, a current value
                  // "7" with a list of {"7","9"} skips assignment, so the subscriber keeps package
                  // 7.
                  if (curPolicy.ignorePolicyList
                        .contains(currentPolicyValue))
                  {
                     printMessage(LEVEL_DEBUG, "Subscriber: "
                           + subscriberData.subscriberName
                           + " - Current policy '" + currentPolicyValue
                           + "' exists in ignore_policy_list "
                           + curPolicy.ignorePolicyList, logginglevels);
                     // Both outcomes move on to the next policy without appending anything. With
                     // allowNoPackage set, the skip counts as a success; otherwise it counts as a
                     // failure, but the method still does not return null here.
                     if (curPolicy.allowNoPackage)
                     {
                        printMessage(LEVEL_DEBUG,
                              "allow_login_with_no_policy is set to "
                                    + "true; Proceeding further...", logginglevels);
                        if (curPolicy.logSuccess)
                        {
                           printMessage(LEVEL_DEBUG,
                                 "No policy value was found for "
                                       + subscriberData.subscriberName
                                       + " under the name of "
                                       + packageName.toString()
                                       + " (policy name "
                                       + curPolicy.propertyName + ")", logginglevels);

                        }

                        ignorePolicy = true;
                        successCnt++;
                        continue;
                     }
                     else
                     {
                        print(LEVEL_ERROR, "No policy value was found for "
                              + subscriberData.subscriberName
                              + " under the name of "
                              + packageName.toString() + " (policy name "
                              + curPolicy.propertyName + ")");
                        ignorePolicy = true;
                        failCnt++;
                        continue;
                     } // end of else allowNoPackage

                  } // end of if ignorePolicyList contains
                  // currentPolicyValue
               } // end of ignorePolicyList not null

               if (pkgId == null)
               {
                  // could not find a suitable package ID, we should use a
                  // default value
                  if (curPolicy.useDefaultValue)
                  {
                     // assign the default value
                     subscriberData.propertyKeys = ArrayUtilities
                           .appendToArray(curPolicy.propertyName,
                                 subscriberData.propertyKeys);
                     subscriberData.propertyValues = ArrayUtilities
                           .appendToArray(Integer
                                 .toString(curPolicy.defaultValue),
                                 subscriberData.propertyValues);
                     subscriberData.overwriteIfExists = ArrayUtilities
                           .appendToArray(true,
                                 subscriberData.overwriteIfExists);

                     /************** Log the default policy assignment **************/
                     if (curPolicy.logDefaultSuccess || curPolicy.logSuccess)
                     {
                        printMessage(LEVEL_DEBUG, "Assigned a default "
                              + "policy to "
                              + subscriberData.subscriberName
                              + ", (policy value "
                              + curPolicy.defaultValue + ", policy name "
                              + curPolicy.propertyName + ").", logginglevels);
                     }
                     /***************** End of default policy logging *****************/

                     defaultValueTakenCnt++;
                     successCnt++;
                  }
                  else if (!curPolicy.allowNoPackage)
                  {
                     print(LEVEL_ERROR, "No policy value was found for "
                           + subscriberData.subscriberName
                           + " under the name of " + packageName.toString()
                           + " (policy name " + curPolicy.propertyName + ")");
                     failCnt++;
                     return null;
                  }
               }
               else
               {
                  // On successful classification, check to see if we need
                  // to override with the
                  // default
                  if (curPolicy.useDefaultValue)
                  {
                     subscriberData.propertyKeys = ArrayUtilities
                           .appendToArray(curPolicy.propertyName,
                                 subscriberData.propertyKeys);
                     subscriberData.propertyValues = ArrayUtilities
                           .appendToArray(Integer
                                 .toString(curPolicy.defaultValue),
                                 subscriberData.propertyValues);

                     subscriberData.overwriteIfExists = ArrayUtilities
                           .appendToArray(true,
                                 subscriberData.overwriteIfExists);
                  }
                  else // set the package ID
                  {
                     // Normal case: the found value is appended as a decimal string with the
                     // overwrite flag set.
                     subscriberData.propertyKeys = ArrayUtilities
                           .appendToArray(curPolicy.propertyName,
                                 subscriberData.propertyKeys);
                     subscriberData.propertyValues = ArrayUtilities
                           .appendToArray(Integer.toString(pkgId
                                 .intValue()), subscriberData.propertyValues);

                     subscriberData.overwriteIfExists = ArrayUtilities
                           .appendToArray(true,
                                 subscriberData.overwriteIfExists);
                  }

                  /************** Log policy/property assignment **************/
                  printMessage(LEVEL_DEBUG, "Assigned a policy to "
                        + subscriberData.subscriberName
                        + " (policy value " + pkgId.toString()
                        + ", policy name " + curPolicy.propertyName + ").", logginglevels);
                  /***************** End of policy logging *****************/

                  successCnt++;
               }
            }
            else if (!curPolicy.propertyName
                  .equals(DEFAULT_PKG_PROPERTY_NAME))
            {
               // assign the property only when a value was found; no default
               // handling
               if (pkgId != null)
               {
                  // The three arrays stay parallel; every append must touch the key, the value and
                  // the overwrite flag together, or the indexes drift apart.
                  subscriberData.propertyKeys = ArrayUtilities.appendToArray(
                        curPolicy.propertyName, subscriberData.propertyKeys);
                  subscriberData.propertyValues = ArrayUtilities
                        .appendToArray(Integer.toString(pkgId.intValue()),
                              subscriberData.propertyValues);

                  subscriberData.overwriteIfExists = ArrayUtilities
                        .appendToArray(true, subscriberData.overwriteIfExists);

                  /************** Log property assignment **************/
                  if (curPolicy.logSuccess)
                  {
                     printMessage(LEVEL_DEBUG, "Assigned a policy to "
                           + subscriberData.subscriberName
                           + " (policy value " + pkgId.toString()
                           + ", policy name " + curPolicy.propertyName + ").", logginglevels);
                  }

                  /***************** End of property logging *****************/
                  successCnt++;
               }
            }
         } // end of for policyIndex

         // The same object that was passed in, now carrying every property appended in this call.
         return subscriberData;
      }
      catch (Exception e)
      {
         // Returns the partly updated object rather than null, so a thrown exception does not
         // block the login the way an explicit null does.
         print(LEVEL_ERROR,
               "Exception:  while converting the policy for subscriber "
                     + subscriberData, e);
         return subscriberData;
      }

   }

   /**
    * Queries the BG association only for records carrying CmIpv4Addr. Records without it are
    * treated as CPE and get null. The query goes to the SNMP browser registered for the CMTS
    * address, keyed by the record's CmMacAddr value. No browser, or any exception, also gives
    * null. The returned array is indexed by SnmpQueryBrowser's UPSTREAM_MAPPING and
    * DOWNSTREAM_MAPPING constants.
    */
   private String[] getMappingFromSNMPQuery(HashMap ipdrData)
   {
      String[] mappings = null;
      try
      {
         String cmtsIP = (String) ipdrData.get(CMTS_IP);
         String cmIP = (String) ipdrData.get("CmIpv4Addr");
         String cmtsMac = (String) ipdrData.get("CmMacAddr");
         if (cmIP != null)
         {
            logcat.debug("Querying Service Flow Set for " + cmtsIP
                  + " CM :: " + cmIP);
            SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer
                  .getInstance().getSnmpQueryBrowser(cmtsIP);
            // A CMTS whose device query has not finished has no browser yet, so no association is
            // available.
            if(queryBrowser == null)
            {
               logcat.error(cmtsIP + " cannot be queried "
                     + "for SNMP BG association untill "
                     + "device query is been completed successfully.");
               return null;
            }
            mappings = queryBrowser.getBGAssociation(cmtsMac);
            if (logcat.isDebugEnabled())
            {
                logcat.debug("Service Flow Set for " + cmtsIP
                    + " CM :: " + cmIP
                    + " " + "CMTS MAC INDEX :: "
                    + cmtsMac + " is "
                    + Arrays.toString(mappings) + " ,"
                    + "first up vlink and next down vlink ids");
            }
         }
         else
         {
            logcat.debug("Ignore Querying Service Flow "
                  + "Set for CPE");
         }
      }
      catch (Exception ex)
      {
         logcat.warn(ex.getMessage(), ex);
      }
      return mappings;
   }

   /**
    * Appends the policy's field values to the given buffer, joined by the policy separator, and
    * logs each field key and value at debug level through the caller's level set. Any text already
    * in the buffer gets a separator before the first new value.
    */
   private void getPolicyIndex(HashMap ipdrData, PolicyInfo curPolicy,
         boolean ignorePolicy, StringBuffer packageName, boolean isDebugEnabled,
         Logger lclLogCat, Set<Integer> logginglevels)
   {
      String converted;
      for (int i = 0; i < curPolicy.fields.length; i++)
      {
         converted = "";
         IPDRPolicyFields lclConcatOption = curPolicy.fields[i];
         converted = (String) ipdrData.get(lclConcatOption.key);

         // Same joining rule as in convertPolicy, so keys built here and there have the same form.
         if (packageName.length() > 0)
         {
            packageName.append(curPolicy.pkgNameSeparator);
            packageName.append(converted);
         }
         else
         {
            packageName.append(converted);
         }
         printMessage(
               LEVEL_DEBUG,
               "Package Property Key  " + lclConcatOption.key + ": "
                     + "value for the key: " + converted, logginglevels);
      }
   }

   /**
    * Adds the mapping table entries for a policy. In addition IP address and
    * option value it also needs the value and the associated policy.
    * 
    * @param policyName
    *           Policy name
    * @param ipAddr
    *           IP address array
    * @param optionVal
    *           option id sub property
    * @param value
    *           value for the policy
    */
   public void addMappingData(String policyName, Object[] ipAddr,
         Object[] optionVal, int[] value)
   {
      PolicyInfo policy = findPolicy(policyName);
      if (policy == null)
      {
         logcat.warn("addMappingData: could not find policy " + policyName);
         return;
      }

      Object[] strIPAddress = null;
      Object[] strOptionVal = null;
      // Keys here are always joined with an underscore, whatever the policy's field_separator is.
      String separator = "_";
      StringBuffer mappingEntry = null;
      Integer valueId = null;

      // Locks the live table, which is the same object as the external table only after
      // takePolicyManagement.
      synchronized (policy.pkgNames)
      {
         // File entries are copied into the external table first, so they stay present once the
         // policy switches to it; run-time keys added afterwards override file keys of the same
         // name.
         if (policy.internalPkgNames != null
               && policy.internalPkgNames.size() > 0)
         {
            policy.externalPkgNames.putAll(policy.internalPkgNames);
         }

         for (int i = 0; i < ipAddr.length; i++)
         {
            strIPAddress = (Object[]) ipAddr[i];
            strOptionVal = (Object[]) optionVal[i];
            valueId = new Integer(value[i]);

            for (int j = 0; j < strIPAddress.length; j++)
            {
               mappingEntry = new StringBuffer();

               mappingEntry.append(strIPAddress[j].toString());
               mappingEntry.append(separator);
               mappingEntry.append(strOptionVal[j].toString());
               policy.externalPkgNames.put(mappingEntry.toString(), valueId);
            }
         }

         if (logMappingTable)
         {
            logcat.info("Mapping Table: " + policy.externalPkgNames);
         }
         
         logcat.debug("Dynamic Mappings learnt from the CMTS are: " + policy.externalPkgNames);
      }
   }
   
   /**
    * A TcsId below 255 means "docsis20" and 255 or more means "docsis30". With no TcsId, a service
    * flow set means "docsis30". Otherwise the result is "docsis20". A non-numeric TcsId throws
    * NumberFormatException.
    */
   private String getCMTSModemType(HashMap ipdrDataMap)
   {
      String upStreamId = null;
      if ((upStreamId = (String) ipdrDataMap.get(UPSTREAM_SERVICE_FLOW_ID)) != null)
      {
         if (Integer.parseInt(upStreamId) < 255)
         {
            return DOCSIS_TYPE_2_0;
         }
         else
         {
            return DOCSIS_TYPE_3_0;
         }
      }
      else if (ipdrDataMap.containsKey(SERVICE_FLOW_SET))
      {

         return DOCSIS_TYPE_3_0;
      }
      return DOCSIS_TYPE_2_0;
   }

   /**
    * Removes the mapping table entries for a policy. In addition IP address and
    * option value it also needs the value and the associated policy.
    * 
    * @param policyName
    *           Policy name
    * @param ipAddr
    *           IP address array
    */
   public void removeMappingData(String policyName, Object[] ipAddr,
         Object[] optionVal, int[] value)
   {

      PolicyInfo policy = findPolicy(policyName);
      if (policy == null)
      {
         logcat.warn("removeMappingData: could not find policy " + policyName);
         return;
      }

      Object[] strIPAddress = null;
      Object[] strOptionVal = null;
      String separator = policy.pkgNameSeparator;
      StringBuffer mappingEntry = null;

      for (int i = 0; i < ipAddr.length; i++)
      {
         strIPAddress = (Object[]) ipAddr[i];
         strOptionVal = (Object[]) optionVal[i];

         for (int j = 0; j < strIPAddress.length; j++)
         {
            mappingEntry = new StringBuffer();
            mappingEntry.append(strIPAddress[j]);
            mappingEntry.append(separator);
            mappingEntry.append(strOptionVal[j]);

            policy.externalPkgNames.remove(mappingEntry.toString());
         }
      }
   }

   /**
    * Removes the mapping table entries for a policy.
    * 
    * @param policyName
    *           Policy name
    */
   public void removeMappings(String policyName)
   {
      PolicyInfo policy = findPolicy(policyName);
      if (policy == null)
      {
         logcat.warn("removeMappings: could not find policy " + policyName);
         return;
      }

      policy.externalPkgNames.clear();
   }

   /**
    * Returns a string with all mapping table entries.
    * 
    * @param policyName
    *           Policy name
    * @return String
    */
   public String getMappingTable(String policyName)
   {
      PolicyInfo policy = findPolicy(policyName);
      if (policy == null)
      {
         return "";
      }

      HashMap pkgNames = policy.pkgNames;
      StringBuilder sb = new StringBuilder();
      String key = null;

      Iterator iterator = pkgNames.keySet().iterator();
      while (iterator.hasNext())
      {
         key = iterator.next().toString();
         sb.append(key).append("=").append(pkgNames.get(key)).append(", ");
      }

      return sb.toString();
   }

   /**
    * Finds the policy value for a mapping entry.
    * 
    * @param policyName
    *           Policy name
    * @return vlink
    */
   public int getVlink(String policyName, String mapping)
   {
      PolicyInfo policy = findPolicy(policyName);
      if (policy == null)
      {
         return 0;
      }

      HashMap pkgNames = policy.pkgNames;
      if (pkgNames.get(mapping) != null)
      {
         return Integer.parseInt(pkgNames.get(mapping).toString());
      }

      return 0;
   }

   /**
    * Clears the mapping table entries for a policy.
    * 
    * @param policyName
    *           Policy name
    * @return boolean true, if mapping table cleared successfully; otherwise,
    *         false
    */
   public boolean clearMappingTable(String policyName)
   {
      PolicyInfo policy = findPolicy(policyName);
      if (policy == null)
      {
         return false;
      }

      policy.pkgNames.clear();
      return true;
   }

   /**
    * Lets the Package Association take control over the policy. The policy
    * then uses its external mapping table.
    * 
    * @param policy
    *           Policy name
    */
   public void takePolicyManagement(String policy)
   {
      if (externalyManagedPolicy.contains(policy))
      {
         logcat.debug(policy
               + " is already exist in externalyManagedPolicy");
         return;
      }

      externalyManagedPolicy.add(policy);

      PolicyInfo policyInfo = findPolicy(policy);
      if (policyInfo != null)
      {
         policyInfo.pkgNames = policyInfo.externalPkgNames;
         logcat.debug("Mapping tables : " + policyInfo.pkgNames);
      }
   }

   /**
    * Releases the control of the policy from Package Association.
    * 
    * @param policy
    *           Policy name
    */
   public void releasePolicyManagement(String policy)
   {
      if (!externalyManagedPolicy.contains(policy))
      {
         logcat.debug(policy
               + " does not exist in externalyManagedPolicy");
         return;
      }

      PolicyInfo policyInfo = findPolicy(policy);
      if (policyInfo != null)
      {
         policyInfo.pkgNames = policyInfo.internalPkgNames;
         policyInfo.externalPkgNames.clear();
      }

      externalyManagedPolicy.remove(policy);
   }

   /**
    * Returns PolicyInfo object for a specified policy.
    * 
    * @param policyName
    *           Name of the policy
    * @return PolicyInfo
    */
   private PolicyInfo findPolicy(String policyName)
   {
      for (int i = 0; i < policies.length; i++)
      {
         if (policies[i].propertyName.equals(policyName))
         {
            return policies[i];
         }
      }

      return null;
   }

   /**
    * Gives list of the policies configured
    * 
    * @return String[] with the policy names
    */
   public String[] getPolicyNames()
   {
      String[] formattedInfo = new String[policies.length];
      for (int i = 0; i < policies.length; i++)
      {
         formattedInfo[i] = policies[i].propertyName;
      }

      return formattedInfo;
   }

   /**
    * Gives mapping table by policy name. The first element is put into array,
    * the iterator is then, moved to chunkSize+1th element.
    * 
    * @return String array of formatted mapping table elements
    */
   public String[] getPolicyMappingsFirst(String policyName, int chunkSize)
   {
      // Find the specified policy info
      PolicyInfo policy = findPolicy(policyName);
      if (policy == null)
      {
         return null;
      }

      synchronized (policy.pkgNames)
      {
         mappingList = policy.pkgNames.keySet().toArray();
      }

      Arrays.sort(mappingList);

      mappingIter = 0;
      return getPolicyMappingsNext(policyName, chunkSize);
   }

   /**
    * Get the mapping table by policy name. The first element is put into array,
    * the iterator is then, moved to chunkSize+1th element.
    * 
    * @return String array of formatted mapping table elements
    */
   public String[] getPolicyMappingsNext(String policyName, int chunkSize)
   {
      ArrayList retPolicyMapping = new ArrayList();
      if (mappingList == null)
      {
         return new String[0];
      }

      // Find the specified policy info
      PolicyInfo policy = findPolicy(policyName);
      Object value = null;
      int numOfElements = 0;
      int arrayPosition;

      for (arrayPosition = mappingIter; arrayPosition < mappingList.length
            && numOfElements < chunkSize; arrayPosition++)
      {
         value = policy.pkgNames.get(mappingList[arrayPosition]);
         if (value != null)
         {
            retPolicyMapping.add(mappingList[arrayPosition] + "=" + value);
            numOfElements++;
         }
         else
         {
            // ignore null values
            continue;
         }
      }

      mappingIter = arrayPosition;
      if (arrayPosition == 0)
      {
         mappingList = null;
         mappingIter = 0;
      }
      else
      {
         mappingIter = arrayPosition;
      }

      return (String[]) retPolicyMapping.toArray(new String[retPolicyMapping
            .size()]);
   }

   /**
    * get formatted info for a given policy
    * 
    * @param policyName
    *           ipdr policy name
    * @return string representation of packageInfo
    */
   public String getFormattedInfo(String policyName)
   {
      PolicyInfo policy = null;

      if (policyName == null)
      {
         return null;
      }

      policy = findPolicy(policyName);

      if (policy == null)
      {
         return null;
      }

      return policy.toString();
   }

   /**
    * Validates the contents of the configuration file to make sure that all
    * entries are errors free.
    * 
    * @param configFileName
    *           path to configuration file
    * @throws IllegalArgumentException
    *            if Configuration file has any mistake.
    */
   protected void validateConfiguration(String configFileName,
         boolean cfgFileUnderConfigDir) throws IllegalArgumentException
   {
      Section section;
      String section_name;
      {

         CompleteConfiguration cfg = LegUtils.loadConfigFile(configFileName,
               cfgFileUnderConfigDir);
         Section[] sections = cfg.getSections(new SectionsFilter());
         String error;
         String type;
         boolean useDefault, allowLogin;
         int propType;
         for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
         {
            section = sections[sectionIndex];
            section_name = section.getName();
            error = null;
            type = null;
            useDefault = allowLogin = false;

            ValidationResult res = new ValidationResult();

            /**
             * Check for the existence of the "fields" attribute. No further
             * validation is done.
             */
            boolean isFieldPropertyExist = IPDRLegMBean.validateAttribute(cfg,
                  res, section_name, 3, false, "integer",false);
            
            if (isFieldPropertyExist == false)
            {
                throw new IllegalArgumentException("Missing mandatory property 'fields' in section ["
                        + section_name + ']');
            }
            
            // Rule errors are collected into res. On "FAILURE" their messages are concatenated
            // with no separator into one exception.
            regExpUtility.validateConfigurationRules(section, res, true, null);
            
            if (res.getResult().equals("FAILURE"))
            {
               String[] errors = res.getErrors();
               StringBuilder errorBuilder = new StringBuilder();
               for (int i = 0; i < errors.length; i++)
               {
                  errorBuilder.append(errors[i]);
               }
               throw new IllegalArgumentException(errorBuilder.toString());
            }
            
            error = ConfigurationUtil.validate(section_name,
                  PACKAGE_ID_LABEL, cfg.getProperty(section_name,
                        PACKAGE_ID_LABEL), 4, true);

            // Any result other than the literal the code expects is itself the error text, and is
            // thrown.
            if (!error.equals("sucess"))
            {
               throw new IllegalArgumentException(error);
            }

            error = ConfigurationUtil.validate(section_name,
                  "policy_property_type", cfg.getProperty(section_name,
                        "policy_property_type"), new String[]
                        { "string",
                              "integer" }, true);

            if (!error.equals("sucess"))
            {
               throw new IllegalArgumentException(error);
            }
            
            // Every ignore list entry must parse as an integer; for example "7,abc" fails on
            // "abc".
            Vector ignorePolicyList = cfg.getPropertyList(section_name,
                  IGNORE_POLICY_LIST); // get the values into an array
            if ((ignorePolicyList != null) && (ignorePolicyList.size() > 0))
            {
               Iterator it = ignorePolicyList.iterator();
               while (it.hasNext())
               {
                  String ignorePolicy = (String) it.next();
                  try
                  {
                     Integer.parseInt(ignorePolicy);
                  }
                  catch (NumberFormatException e)
                  {
                     throw new IllegalArgumentException('(' + configFileName
                           + ',' + section_name + ") "
                           + "Invalid policy association configuration: "
                           + IGNORE_POLICY_LIST
                           + " must contain 'integer' or "
                           + "list of integers separated by ',' and not '"
                           + ignorePolicy + '\'');
                  }
               }
            }

            type = cfg.getStringParam(section_name, "policy_property_type",
                    "integer");
            if(type.equals("string")){
                propType = 4;
            }else
                propType = 5;

            allowLogin = cfg.getBooleanParam(section_name, ALLOW_NO_PACKAGE_LABEL, true);
            useDefault = cfg.getBooleanParam(section_name, USE_DEFAULT_LABEL, false);
            // Default value should not belong to ignore policy list
            int defaultPolicy = cfg.getIntParam(section_name, DEFAULT_PACKAGE_LABEL, DEFAULT_PKG_PROPERTY_VALUE);
            // The default is compared as a decimal string, so default_policy 7 with a list holding
            // "7" is rejected, but only when use_default is on.
            if(useDefault 
                  && (ignorePolicyList != null) 
                  && ignorePolicyList.contains(String.valueOf(defaultPolicy)))
            {
               throw new IllegalArgumentException('(' + configFileName
                     + ',' + section_name + ") "
                     + "Invalid default policy value association configuration: "
                     + DEFAULT_PACKAGE_LABEL
                     + " value should not be in the ignore policy list '"
                     + defaultPolicy + '\'');
            }

            // Extra rules apply only to the section named "IPDR.Policy.packageId", compared
            // case-insensitively. With use_default and allow_login_with_no_policy both on, an
            // ignore list is required. An ignore list that is present but empty is always
            // rejected.
            if (section_name.equalsIgnoreCase(IPDR_POLICY_SECTION_PREFIX
                  + DEFAULT_PKG_PROPERTY_NAME))
            {
               // case 1
               if (useDefault && allowLogin && ignorePolicyList == null)
               {
                  throw new IllegalArgumentException('(' + configFileName
                        + ',' + section_name + ") "
                        + "Invalid policy association configuration: "
                        + ALLOW_NO_PACKAGE_LABEL
                        + " cannot be used together with " + USE_DEFAULT_LABEL);
               }
               // case 2
               if ((ignorePolicyList != null) && (ignorePolicyList.size() == 0))
               {
                  if (useDefault && allowLogin)
                  {
                     throw new IllegalArgumentException('(' + configFileName
                           + ',' + section_name + ") "
                           + "Invalid policy association configuration: "
                           + IGNORE_POLICY_LIST + " should not be "
                           + "empty when " + ALLOW_NO_PACKAGE_LABEL
                           + " and " + USE_DEFAULT_LABEL
                           + " is set to be true");

                  }
                  else
                  {
                     throw new IllegalArgumentException('(' + configFileName
                           + ',' + section_name + ") "
                           + "Invalid policy association configuration: "
                           + IGNORE_POLICY_LIST + " "
                           + "should not be empty ");
                  }

               }
            }

            cfg.getPropertyArray(section_name,
                  "property_values", null);
            cfg.getBooleanParam(section_name, LOG_ALL_LABEL, false);

            // Parses the mapping_table entries only for their checks; the map it returns is
            // discarded.
            getPkgNames((CompleteConfFile) cfg, sections[sectionIndex], configFileName);
         }
      }

   }

   /**
    * Read the configuration file and initiate the mapping table (packageNames).
    * 
    * @throws IllegalArgumentException
    *            if Configuration file has any error
    */
   protected void loadConfiguration(String configFileName,
         boolean cfgFileUnderConfigDir) throws IllegalArgumentException
   {
      {

         SMCompleteConf cfg = LegUtils.loadConfigFile(configFileName,
               cfgFileUnderConfigDir);

         logMappingTable = cfg.getBooleanParam("IPDR LEG",
               IPDRLegMBean.LOG_MAPPING_TABLE_LABEL,
               IPDRLegMBean.LOG_MAPPING_TABLE_DEFAULT);

         logLoginPartialSubs = cfg.getBooleanParam("IPDR LEG",
               IPDRLegMBean.LOG_LOGIN_PARTIAL_SUBS_LABEL,
               IPDRLegMBean.LOG_LOGIN_PARTIAL_SUBS_DEFAULT);

         Section[] sections = cfg.getSections(new SectionsFilter());
         PolicyInfo[] _policies = new PolicyInfo[sections.length];
         PolicyInfo tmpPolicy = null;

         for (int i = 0; i < sections.length; i++)
         {
            Section curSection = sections[i];
            String curSectionName = curSection.getName();

            _policies[i] = new PolicyInfo();

            // load fields that we need to use to create mapping entry
            _policies[i].fields = ipdrConfig.getIPDRFieldAttributeArray(
                  cfg, curSectionName, DEFAULT_PACKAGE_LABEL,
                  "string");

            cfg.getPropertyList(curSectionName, "fields");

            Vector ignorePolicyList = cfg.getPropertyList(curSectionName,
                  IGNORE_POLICY_LIST); // get the values into an array
            // Duplicate entries collapse in the HashSet. The array copy is kept for display in
            // toString, and its order follows the set.
            if (ignorePolicyList != null)
            {
               _policies[i].ignorePolicyList = new HashSet(ignorePolicyList);
               _policies[i].ignorePolicyValues = (String[]) _policies[i].ignorePolicyList
                     .toArray(new String[_policies[i].ignorePolicyList.size()]);
            }

            // load the field separator
            _policies[i].pkgNameSeparator = cfg.getStringParam(curSectionName,
                  FIELD_SEPARATOR_LABEL, DEFAULT_PKG_NAME_SEPARATOR);

            // load flag specifying whether use default, default value
            _policies[i].useDefaultValue = cfg.getBooleanParam(curSectionName,
                  USE_DEFAULT_LABEL, DEFAULT_PKG_PROPERTY_USAGE);
            // The default value is read only when use_default is on; otherwise it stays 0.
            if (_policies[i].useDefaultValue)
            {
               // load the default value
               _policies[i].defaultValue = cfg.getIntParam(curSectionName,
                     DEFAULT_PACKAGE_LABEL, DEFAULT_PKG_PROPERTY_VALUE);
            }

            // load the allow no package type
            _policies[i].allowNoPackage = cfg.getBooleanParam(curSectionName,
                  ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);

            // load the policy property name
            _policies[i].propertyName = cfg.getStringParam(curSectionName,
                  PACKAGE_ID_LABEL, DEFAULT_PKG_PROPERTY_NAME);

            // load whether to log all assignments
            _policies[i].logSuccess = cfg.getBooleanParam(curSectionName,
                  LOG_ALL_LABEL, DEFAULT_LOG_SUCCESS);

            // load regexp rules, if any
            _policies[i].regEx = regExpUtility;
            // Null when the section has no rules, in which case convertPolicy logs a miss instead
            // of trying the regexp fallback.
            _policies[i].rules = regExpUtility.getRules(curSection, null);

            // load the mapping table
            _policies[i].internalPkgNames = getPkgNames(cfg, curSection,
                  configFileName);

            // An externally managed policy keeps its run-time entries: its new external table
            // starts as the old policy's live table, which findPolicy still returns because
            // policies has not been swapped yet.
            if (externalyManagedPolicy.contains(_policies[i].propertyName))
            {
               tmpPolicy = findPolicy(_policies[i].propertyName);
               if (tmpPolicy == null)
               {
                  _policies[i].externalPkgNames = new HashMap();
               }
               else
               {
                  // The old live HashMap object itself is reused, so code still holding the old
                  // PolicyInfo sees the same changes.
                  _policies[i].externalPkgNames = findPolicy(_policies[i].propertyName).pkgNames;
                  HashMap tmpInternalPkgNames = findPolicy(
                        _policies[i].propertyName).internalPkgNames;
                  // Drops old file entries whose value is unchanged. For example, with old file
                  // {k1:3} and run-time {k2:5, k1:8}, k1 stays because 8 differs from 3. With k1
                  // still at 3, k1 is removed before the new file entries are added.
                  if (!tmpInternalPkgNames.isEmpty())
                  {
                     for (Iterator tmpIte = tmpInternalPkgNames.keySet()
                           .iterator(); tmpIte.hasNext();)
                     {
                        Object obj = tmpIte.next();

                        if (tmpInternalPkgNames.get(obj).equals(
                              _policies[i].externalPkgNames.get(obj)))
                        {
                           logcat.debug("Removing the key:"
                                 + obj.toString());
                           _policies[i].externalPkgNames.remove(obj);
                        }
                     }
                  }
               }

               if ((_policies[i].internalPkgNames != null)
                     && (_policies[i].internalPkgNames.size() > 0))
               {
                  // New file entries are then added, overriding run-time keys of the same name.
                  _policies[i].externalPkgNames
                        .putAll(_policies[i].internalPkgNames);
               }

               _policies[i].pkgNames = _policies[i].externalPkgNames;

               if (logMappingTable)
               {
                  logcat.info("Mapping Table: " + curSectionName
                        + " - pkgNames: is being handled externally"
                        + _policies[i].pkgNames);
               }
            }
            else
            {
               // Not externally managed: the live table is the file table just read.
               _policies[i].pkgNames = _policies[i].internalPkgNames;
               if (logMappingTable)
               {
                  logcat.info("Mapping Table: " + curSectionName
                        + " - pkgNames: " + _policies[i].pkgNames);
               }
            }
         }

         policies = _policies;
      }
   }

   /**
    * Returns the HashMap with mapping table entries and the value pointed out.
    * 
    * @param cfg -
    *           CompleteConfFile
    * @param section -
    *           section in the config file
    * @param configFileName -
    *           config file pathname
    * @return HashMap
    * @throws IllegalArgumentException
    */
   protected HashMap getPkgNames(CompleteConfFile cfg, Section section,
         String configFileName) throws IllegalArgumentException
   {
      HashMap pkgs = new HashMap();

      Property[] properties = cfg.getProperties(section,
            new PropertiesFilter());
      Property curProperty;
      int hashValue;
      String hashKey;
      String retStr;
      for (int j = 0; j < properties.length; j++)
      {
         curProperty = properties[j];
         retStr = ConfigurationUtil.validate(section.getName(), curProperty
               .getName(), curProperty.getValue(),
               2);

         if (!retStr.equals("sucess"))
         {
            throw new IllegalArgumentException('(' + configFileName + ','
                  + section.getName() + ") " + retStr);
         }

         // remove the mapping table prefix
         hashKey = curProperty.getName().substring(
               POLICY_MAPPING_TABLE_PREFIX.length()).trim();

         if (!hashKey.equals(""))
         {
            hashValue = cfg.getIntParam(section.getName(), curProperty
                  .getName(), 0);

            // Keys that trim to the same text, such as "mapping_table.a" and "mapping_table. a",
            // collide and throw as a duplicate.
            if (pkgs.put(hashKey, new Integer(hashValue)) != null)
            {
               throw new IllegalArgumentException('(' + configFileName + ','
                     + section.getName() + ") " + "Duplicate package ID "
                     + curProperty.getName());
            }
         }
      }

      return pkgs;
   }

   /**
    * Retrieves all policy field objects across all policies.
    * 
    * @return <code>IPDRPolicyFields</code> array
    */
   public IPDRPolicyFields[] getFieldArray()
   {
      ArrayList fieldArray = new ArrayList();

      for (int policyIndex = 0; policyIndex < policies.length; policyIndex++)
      {
         IPDRPolicyFields[] params = policies[policyIndex].fields;

         for (int i = 0; i < params.length; i++)
         {
            if (params[i] instanceof IPDRPolicyFields)
            {
               fieldArray.add(params[i]);
            }
         }
      }

      return (IPDRPolicyFields[]) fieldArray
            .toArray(new IPDRPolicyFields[fieldArray.size()]);
   }

   /**
    * Produces one line per policy that has fields, such as "Property packageId: f1,f2"; policies
    * with null or empty fields are left out. The buffer is reset at the first field of each
    * policy.
    */
   public String[] getConfigurationAsStringArray()
   {
      String[] retVal = null;
      ArrayList retArray = new ArrayList();
      StringBuffer policyString = new StringBuffer();
      PolicyInfo curPolicy;
      for (int policyIndex = 0; policyIndex < policies.length; policyIndex++)
      {
         curPolicy = policies[policyIndex];
         if ((curPolicy.fields == null) || (curPolicy.fields.length == 0))
         {
            continue;
         }
         for (int i = 0; i < curPolicy.fields.length; i++)
         {
            if (i == 0)
            {
               policyString.setLength(0);
               policyString.append("Property " + curPolicy.propertyName
                     + ": ");
            }
            else
            {
               policyString.append(',');
            }
            policyString.append(curPolicy.fields[i].toString());
         }

         retArray.add(policyString.toString());

      }
      retVal = (String[]) retArray.toArray(new String[retArray.size()]);
      return retVal;
   }

   // Inner classes

   static class SectionsFilter implements CompleteConfFile.Filter
   {
      public SectionsFilter()
      {
         super();
      }

      public boolean acceptSection(Section s)
      {
         if (s.getName().length() < IPDR_POLICY_SECTION_PREFIX.length())
         {
            return false;
         }
         if (!s.getName().startsWith(IPDR_POLICY_SECTION_PREFIX))
         {
            return false;
         }
         return true;
      }

      public boolean acceptProperty(Section s, Property p)
      {
         return true;
      }
   }

   /**
    * Accepts only properties that start with "mapping_table." inside sections that start with
    * "IPDR.Policy.", so getPkgNames sees mapping entries alone.
    */
   static class PropertiesFilter implements CompleteConfFile.Filter
   {
      public PropertiesFilter()
      {
         super();
      }

      public boolean acceptSection(Section s)
      {
         return true;
      }

      public boolean acceptProperty(Section s, Property p)
      {
         if (s.getName().length() < IPDR_POLICY_SECTION_PREFIX.length())
         {
            return false;
         }
         if (!s.getName().startsWith(IPDR_POLICY_SECTION_PREFIX))
         {
            return false;
         }
         if (p.getName().length() < POLICY_MAPPING_TABLE_PREFIX.length())
         {
            return false;
         }
         if (!p.getName().startsWith(POLICY_MAPPING_TABLE_PREFIX))
         {
            return false;
         }
         return true;
      }
   }

   /**
    * Per-policy settings and tables. pkgNames is a reference that points at either
    * internalPkgNames or externalPkgNames; every lookup goes through it, and switching it changes
    * the table used without copying any entries.
    */
   static class PolicyInfo
   {
      /**
       * The live table read by all lookups, paging and vlink queries.
       */
      public HashMap pkgNames = null;

      /**
       * Entries parsed from the file's mapping_table lines.
       */
      public HashMap internalPkgNames = new HashMap();

      /**
       * Null when the section has no ignore_policy_list, which turns off the current-package check
       * in convertPolicy.
       */
      public HashSet ignorePolicyList = null;

      /**
       * Run-time entries, filled by addMappingData and carried across reloads while the policy is
       * externally managed.
       */
      public HashMap externalPkgNames = new HashMap();

      /**
       * Joins key parts, and splits them again for the regexp fallback.
       */
      public String pkgNameSeparator = DEFAULT_PKG_NAME_SEPARATOR;

      public String propertyName = DEFAULT_PKG_PROPERTY_NAME;

      public boolean useDefaultValue = DEFAULT_PKG_PROPERTY_USAGE;

      public int defaultValue = DEFAULT_PKG_PROPERTY_VALUE;

      public boolean allowNoPackage = DEFAULT_ALLOW_NO_PACKAGE;

      public IPDRPolicyFields[] fields = null;

      public String[] ignorePolicyValues = new String[0];

      public RegExpUtility regEx = null;

      public RegExpRules rules = null;

      public boolean logSuccess = DEFAULT_LOG_SUCCESS;

      public boolean logDefaultSuccess = DEFAULT_LOG_DEFAULT_PKG_SUCCESS;

      /**
       * A new policy starts on its file table.
       */
      public PolicyInfo()
      {
         pkgNames = internalPkgNames;
      }

      /**
       * Multi-line description of the policy. The underline is 14 '=' characters plus one per
       * character of the name. The mapping count comes from the live table. fields must not be
       * null here, or the length read throws.
       */
      public String toString()
      {
         StringBuffer strBuff = new StringBuffer();
         String lineSeparator = LINE_SEPARATOR;

         strBuff.append(lineSeparator + "Policy Name  : " + propertyName
               + lineSeparator);
         strBuff.append("==============");
         int propertyNameLength = propertyName.length();
         for (int i = 0; i < propertyNameLength; i++)
         {
            strBuff.append("=");
         }
         strBuff.append(lineSeparator);
         strBuff.append("separator           : " + pkgNameSeparator
               + lineSeparator);
         strBuff.append("use default         : " + useDefaultValue
               + lineSeparator);
         strBuff.append("default value       : " + defaultValue
               + lineSeparator);
         strBuff.append("allow no package    : " + allowNoPackage
               + lineSeparator);
         String ignoreList = ArrayUtilities.stringArrayToString(
               ignorePolicyValues, ",");
         if (ignoreList != null)
         {
            strBuff.append("ignore policy list  : " + ignoreList
                  + lineSeparator);
         }
         int concatOptionLength = fields.length;
         for (int i = 0; i < fields.length; i++)
         {
            strBuff.append("concat option       : " + fields[i].toString());
            if ((i + 1) < concatOptionLength)
            {
               strBuff.append(',');
            }
            strBuff.append(lineSeparator);
         }
         strBuff.append("log success         : " + logSuccess
               + lineSeparator);
         strBuff.append("log default success : " + logDefaultSuccess
               + lineSeparator);
         strBuff.append("Number of mappings  : " + pkgNames.size()
               + lineSeparator);
         return strBuff.toString();
      }
   }

   public String getWbDetectionInfo()
   {
      // NOT USED - returns null
      return null;
   }

   public DHCPData.WbDHCPParam getWbDetectionOption()
   {
      // NOT USED - returns null
      return null;
   }
   
   /**
    * Stores the caller's list itself, so later changes the caller makes to it affect which
    * downstream ids take the SNMP path.
    */
   public void setRectypeForDocsis30(List<Integer> rectypeList)
   {
      rectypeForDocsis30List = rectypeList;
   }

}
