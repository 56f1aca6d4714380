/*
 * Maps DHCPv6 vendor-specific sub-options seen at subscriber login to numeric policy properties on
 * SubscriberLoginData. init either validates or loads a config file, turning each "DHCPv6.Policy."
 * section into a PolicyInfo with an option order, per-option value types, a key-to-integer mapping
 * table, and fallback, ignore and logging rules. convert walks the policies in order, builds a key
 * from the converted options, looks it up and appends the property, then attaches labelled
 * Additional Data values. The policies array is replaced whole on each load and read by every
 * other method; counters, timers and one mapping-paging cursor are shared instance state.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.leg.DHCPData;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;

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
 * The working paths are init, convert and the read-out methods that walk the loaded policies;
 * policies starts as an empty array, so conversions and listings before init simply find nothing
 * to do.
 */
public class DefaultDhcpV6PkgAssociation implements SubscriberLogonCustomizer
{
	/** system dependent line separator character(s) */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); // \n on LINUX, \r\n on Win*

	
	/** default name of the configuration file */
        public static final String DEFAULT_FILE_NAME = "dhcpv6_pkg.cfg";                                                                                                                                                             

	/** default name of package property: "packageId" */
	public static final String DEFAULT_PKG_PROPERTY_NAME = "packageId";
	/** default default package value: 0 */
	public static final int DEFAULT_PKG_PROPERTY_VALUE = 0;
	/** default value of flag which indicates that default package is used */
	public static final boolean DEFAULT_PKG_PROPERTY_USAGE = false;
	/** default package name separator: "_" */
	public static final String DEFAULT_PKG_NAME_SEPARATOR = "_";
	/** vendor specific option code */
        private final String VENDOR_SPECIFIC_OPTION_CODE = "17";       
	/** list of all configured policies */
	protected PolicyInfo[] policies = new PolicyInfo[0];

	/** default order in which DHCP options are enumerated when generating policy name */
	public static final DHCPv6Data.DHCPv6Option[] DEFAULT_OPTION_ORDER = new DHCPv6Data.DHCPv6Option[]
	{
		
	};

	/** default value for logSuccess flag */
	public static final boolean DEFAULT_LOG_SUCCESS = false;
	/** default value for logDefaultSuccess flag */
	public static final boolean DEFAULT_LOG_DEFAULT_PKG_SUCCESS = false;

	/** default value for allowNoPackageLogin flag */
	public static final boolean DEFAULT_ALLOW_NO_PACKAGE = true;

	/** option type integer */
	public static final String OPTION_TYPE_INT = "integer";
	/** option type string */
	public static final String OPTION_TYPE_STR = "string";
	/** option type binary */
	public static final String OPTION_TYPE_BIN = "binary";

	
	/**
	 * Parallel arrays for the Additional Data section: index i pairs an option with its output
	 * label and its value type. They stay empty until a configuration containing that section is
	 * loaded.
	 */
	protected DHCPv6Data.DHCPv6Option[] additionalDataOptions = DEFAULT_OPTION_ORDER;
	protected String[] additionalDataLabels = new String[0];
	protected String[] additionalDataOptionsTypes = new String[0];

	/** logger prefix */
	protected static final String USERLOG_NAME = "DefaultDhcpV6PkgAssociation";
	/** user log properties */
	protected static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.DhcpV6PkgAssociation";

	/** user log formatter */
	protected CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);

	/** Stores the total time required for converting packets into policies */
	private long totalPolicyConvertTime = 0;
	/** Stores the total time required for retreiving policies */
	protected long totalPolicyRetreiveTime = 0;

	/**
	 * Paging cursor for getPolicyMappingsFirst/Next: a sorted snapshot of one policy's mapping
	 * keys plus the index of the next key to return. There is one cursor for all policies, so
	 * starting a listing for another policy replaces the snapshot.
	 */
	Object[] mappingsList = null;
        int mappingsIter = 0;
	
	/**
	 * Property names whose mapping table is held outside the config file; loadConfiguration gives
	 * such policies the map of the previously loaded policy with the same property name instead of
	 * the file's mapping_table entries.
	 */
	protected HashSet<String> externallyManagedPolicy=new HashSet<String>();

	/** logging */
	protected static Logger logcat = Logger.getLogger(DefaultDhcpV6PkgAssociation.class);

	/** count of package assignments that used the default value */
	protected long defaultValueTakenCnt = 0;
	/** count of successful package assignment */
	protected long successCnt = 0;
	/** count of failed package assignments */
	protected long failCnt = 0;
	
	/**
	 * Read only when a policy has an ignore list, to fetch the subscriber's current value of that
	 * policy's property.
	 */
	SubscriberManagementInterface smmIntf = null;

	/** configuration section and property names */
	public static final String DHCP_POLICY_SECTION_PREFIX = "DHCPv6.Policy.";
	/**
	 * Property names read inside each "DHCPv6.Policy." section; the label_* names below belong to
	 * the separate Additional Data section.
	 */
	public static final String NAME_SEPARATOR_LABEL = "name_seperator_value";
	public static final String OPTION_ORDER_LABEL = "options_order_for_policy_name";
	public static final String IGNORE_POLICY_LIST = "ignore_policy_list";
	public static final String OPTIONS_TYPE = "options_type";
	public static final String USE_DEFAULT_LABEL = "use_default";
	public static final String DEFAULT_PACKAGE_LABEL = "default_policy";
	public static final String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";
	public static final String PACKAGE_ID_LABEL = "policy_property_name";
	/**
	 * Mapping properties are written as this prefix followed by the package name, for example
	 * "mapping_table.gold_a = 5"; the part after the prefix becomes the lookup key and the value
	 * the property number.
	 */
	public static final String POLICY_MAPPING_TABLE_PREFIX = "mapping_table.";
	public static final String LOG_DEFAULT_PKG_ASSIGN_LABEL = "log_default_assignment";
	public static final String LOG_ALL_LABEL = "log_all";
	public static final String ADDITIONAL_DATA_SECTION = "Additional Data";
	public static final String ADDITIONAL_DATA_OPTIONS_LABEL = "label_options";
	public static final String ADDITIONAL_DATA_KEYS_LABEL = "label_keys";
	public static final String ADDITIONAL_DATA_OPTIONS_TYPES = "label_options_type";

	/** record to hold configuration info and state for one policy */
	static class PolicyInfo
	{
		/**
		 * Field initializers run before this body, so internalPkgNames is already a fresh map and
		 * pkgNames starts as an alias of it. loadConfiguration later replaces internalPkgNames,
		 * which is why it also reassigns pkgNames in both the internal and external case.
		 */
		public PolicyInfo(){
			pkgNames = internalPkgNames;
		}

		/** list of all packages supported by this policy */
		public HashMap<String, Integer> pkgNames = null;
		/** list of all internal packages supported by this policy */
		public HashMap<String, Integer> internalPkgNames = new HashMap<String, Integer>();
		/** list of the ignore policys to be ignored for this policy */
		public HashSet<String> ignorePolicyList = null;
		/** list of all external packages supported by this policy */
		public HashMap<String, Integer> externalPkgNames = new HashMap<String, Integer>();		
		/** separator in the package name */
		public String pkgNameSeparator = DEFAULT_PKG_NAME_SEPARATOR;
		/** name of policy to set in SubscriberLoginData */
		public String propertyName = DEFAULT_PKG_PROPERTY_NAME;
		/** default value for policy if none are found */
		public boolean useDefaultValue = DEFAULT_PKG_PROPERTY_USAGE;
		/** value for policy when it is not found, only valid if useDefaultValue is true */
		public int defaultValue = DEFAULT_PKG_PROPERTY_VALUE;
		/** flag whether to simply allow subscriber login with no policy set */
		public boolean allowNoPackage = DEFAULT_ALLOW_NO_PACKAGE;
		/** order in which DHCPOptions must be concatenated */
		public DHCPv6Data.DHCPv6Option[] concatOptions = DEFAULT_OPTION_ORDER;
		/** format of concatenated options */
		public String[] concatOptionsType = new String[0];

		/** values of the ignore policy list */
		public String[] ignorePolicyValues = new String[0];

		/** flag whether to log subscribers who got turned on successfully */
		public boolean logSuccess = DEFAULT_LOG_SUCCESS;
		/** flag whether to log subscribers who were turned on with default policy successfully */
		public boolean logDefaultSuccess = DEFAULT_LOG_DEFAULT_PKG_SUCCESS;

		/**
		 * Builds the multi-line summary returned by getFormattedInfo. The underline grows with the
		 * property name length, and the mapping count reports whichever map pkgNames points to,
		 * internal or external.
		 */
		public String toString(){
			StringBuffer strBuff = new StringBuffer();
			String lineSeparator = LINE_SEPARATOR;

			strBuff.append("Policy Name: ");
			strBuff.append(propertyName);
			strBuff.append(lineSeparator);
			strBuff.append("==============");
			int propertyNameLength = propertyName.length();
			for (int i=0; i < propertyNameLength; i++)
				strBuff.append("=");
			strBuff.append(lineSeparator);
			strBuff.append("separator           : ");
			strBuff.append(pkgNameSeparator);
			strBuff.append(lineSeparator);
			strBuff.append("use default         : ");
			strBuff.append(useDefaultValue);
			strBuff.append(lineSeparator);
			strBuff.append("default value       : ");
			strBuff.append(defaultValue);
			strBuff.append(lineSeparator);
			strBuff.append("allow no package    : ");
			strBuff.append(allowNoPackage);
			strBuff.append(lineSeparator);

                        // The ignore line is added only when the utility returns a string; without
                        // an ignore list, ignorePolicyValues is an empty array.
                        String ignoreList = ArrayUtilities.stringArrayToString(ignorePolicyValues, ",");
                        if(ignoreList != null)
                        {
                                strBuff.append("ignore policy list  : ");
                                strBuff.append(ignoreList);
                                strBuff.append(lineSeparator);
                        }

			int concatOptionLength = concatOptions.length;
			// Option values are joined with commas on one line, with the label written only before
			// the first; with no options nothing is written.
			for (int i = 0; i < concatOptions.length; i++)
			{
				if (i == 0)
					strBuff.append("concat option       : ");

				strBuff.append(concatOptions[i].getOptionValue());
				if (i + 1 < concatOptionLength)
					strBuff.append(',');
			}
			// Types are printed only when an options_type list was loaded.
			if (concatOptionsType.length > 0)
			{
				strBuff.append(lineSeparator);
				strBuff.append("concat option type  : ");
				strBuff.append(ArrayUtilities.stringArrayToString(concatOptionsType, ","));
				strBuff.append(lineSeparator);
			}
			strBuff.append("log success         : ");
			strBuff.append(logSuccess);
			strBuff.append(lineSeparator);
			strBuff.append("log default success : ");
			strBuff.append(logDefaultSuccess);
			strBuff.append(lineSeparator);
			strBuff.append("Number of mappings  : ");
			strBuff.append(pkgNames.size());
			strBuff.append(lineSeparator);
                        return strBuff.toString();
		}
	}

	public void setSubscriberManagementInterface(SubscriberManagementInterface _ref)
	{
		smmIntf = _ref;
	}

	public String toString() {
		return super.toString();
	}

	/**
	 * Total milliseconds spent in convertPolicy, added to by convert on every DHCPv6 call; the
	 * setter lets callers reset or seed it.
	 */
	public void setTotalPolicyConvertTime(long val)
	{
	  totalPolicyConvertTime = val;
	}

	public long getTotalPolicyConvertTime()
	{
	  return totalPolicyConvertTime;
	}

	public long getTotalPolicyRetreiveTime()
	{
	  return totalPolicyRetreiveTime;
	}

	/**
	 * Total milliseconds spent in smmIntf.getProperty for ignore-list checks, accumulated in
	 * convertPolicy.
	 */
	public void setTotalPolicyRetreiveTime(long val)
	{
	  totalPolicyRetreiveTime = val;
	}

	public int getVlink(String policyName, String mapping)
	{
		return -1;
	}
	
	/**
	 * A null file name is rejected before any file access. Validation reads the file and throws on
	 * the first problem but leaves the current policies untouched, while loading replaces them.
	 */
	public void init(String configFileName, boolean validateOnly, boolean cfgFileUnderConfigDir) throws IllegalArgumentException{
		if(configFileName == null) {
			throw new IllegalArgumentException("Package Association configuration file name must not be null");
		}
		if(validateOnly){
			validateConfiguration(configFileName, cfgFileUnderConfigDir );
		}else{
			loadConfiguration(configFileName, cfgFileUnderConfigDir);
		}
	}

	// legPrefix is not used
	public void init(String configFileName, boolean validateOnly, String legPrefix, boolean cfgFileUnderConfigDir) throws IllegalArgumentException{
		// legPrefix is dropped; behaviour matches the three-argument init.
		init(configFileName, validateOnly, cfgFileUnderConfigDir);
	}

	
	/**
	 * Parses every policy section into a new PolicyInfo array, then the optional Additional Data
	 * section. Any IllegalArgumentException from option parsing or mapping validation propagates
	 * out of this method.
	 */
	protected void loadConfiguration(String configFileName, boolean cfgFileUnderConfigDir) throws IllegalArgumentException{
		CompleteConfFile cfg = LegUtils.loadConfigFile(configFileName, cfgFileUnderConfigDir);
		// Only sections whose names start with "DHCPv6.Policy." become policies, in the order the
		// config returns them; that order is the order convertPolicy applies them.
		CompleteConfFile.Section[] sections = cfg.getSections(new SectionsFilter());
		PolicyInfo[] _policies = new PolicyInfo[sections.length];
		
		PolicyInfo tmpPolicy=null;
		for(int i=0; i < sections.length; i++){
			CompleteConfFile.Section curSection = sections[i];
			String curSectionName = curSection.getName();
			
			_policies[i] = new PolicyInfo();
			// Throws unless each entry is "17:sub"; if options_order_for_policy_name is absent the
			// policy gets an empty array and its lookup key is an empty string.
			_policies[i].concatOptions = getDHCPOptionArray(cfg, configFileName, curSectionName);
			Vector<String> types = cfg.getPropertyList(curSectionName, OPTIONS_TYPE);
			if(types != null) {
				// Sized to the option count so type index i lines up with option i;
				// validateConfiguration rejects lists of differing size, and toArray leaves any
				// surplus slots null.
				_policies[i].concatOptionsType =
					types.toArray(new String[_policies[i].concatOptions.length]);
			}
			Vector<String> ignorePolicyList = cfg.getPropertyList(curSectionName, IGNORE_POLICY_LIST);
			if(ignorePolicyList != null) {
				// The set removes duplicate entries; the array copy is used only for display in
				// PolicyInfo.toString.
				_policies[i].ignorePolicyList = new HashSet<String>(ignorePolicyList);
				_policies[i].ignorePolicyValues = _policies[i].ignorePolicyList.toArray(
													 new String[_policies[i].ignorePolicyList.size()]);
			}
			_policies[i].pkgNameSeparator = cfg.getStringParam(curSectionName, NAME_SEPARATOR_LABEL, DEFAULT_PKG_NAME_SEPARATOR);
			_policies[i].useDefaultValue = cfg.getBooleanParam(curSectionName, USE_DEFAULT_LABEL, DEFAULT_PKG_PROPERTY_USAGE);
			// default_policy is read only when use_default is true; otherwise defaultValue stays
			// 0.
			if(_policies[i].useDefaultValue)
				_policies[i].defaultValue = cfg.getIntParam(curSectionName, DEFAULT_PACKAGE_LABEL, DEFAULT_PKG_PROPERTY_VALUE);
			_policies[i].allowNoPackage =cfg.getBooleanParam(curSectionName, ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);
			_policies[i].propertyName =  cfg.getStringParam(curSectionName, PACKAGE_ID_LABEL, DEFAULT_PKG_PROPERTY_NAME);
			_policies[i].logSuccess = cfg.getBooleanParam(curSectionName, LOG_ALL_LABEL, DEFAULT_LOG_SUCCESS);
			_policies[i].logDefaultSuccess = cfg.getBooleanParam(curSectionName, LOG_DEFAULT_PKG_ASSIGN_LABEL, DEFAULT_LOG_DEFAULT_PKG_SUCCESS);
			// Also runs the per-mapping validation and the duplicate-key check, so a bad mapping
			// aborts the whole load.
			_policies[i].internalPkgNames = getPkgNames(cfg, curSection, configFileName);
			
			// findPolicy searches the policies array from the previous load, because policies is
			// replaced only at the end of this method. An externally managed policy therefore
			// keeps the map it already had, or gets a new empty map on first load.
			if(externallyManagedPolicy.contains(_policies[i].propertyName))
			{
				tmpPolicy=findPolicy(_policies[i].propertyName);
				if(tmpPolicy == null){
					_policies[i].externalPkgNames=new HashMap();
				}else{
					_policies[i].externalPkgNames=findPolicy(_policies[i].propertyName).pkgNames;
				}
				_policies[i].pkgNames = _policies[i].externalPkgNames;
				logcat.info(curSectionName+" - pkgNames: is being handled externally");
			}else{
				_policies[i].pkgNames = _policies[i].internalPkgNames;
				logcat.debug(curSectionName+" - pkgNames: "+_policies[i].pkgNames);
			}
		}

		// load additional data. while its possible the Additional Data Section
		// may not be in the config file we check before loading. When its present
		// we also do matching options to keys
		if(cfg.getSection(ADDITIONAL_DATA_SECTION) != null) {
			// Labels and types are sized to the option count so they index in step with
			// additionalDataOptions; when the section is absent the previous additional-data
			// arrays are kept.
			additionalDataOptions = getDHCPOptionArray(cfg, configFileName,
				ADDITIONAL_DATA_SECTION, ADDITIONAL_DATA_OPTIONS_LABEL);
			additionalDataLabels = (String[]) cfg.getPropertyList(ADDITIONAL_DATA_SECTION, ADDITIONAL_DATA_KEYS_LABEL)
						.toArray(new String[additionalDataOptions.length]);
			additionalDataOptionsTypes = (String[]) cfg.getPropertyList(ADDITIONAL_DATA_SECTION, ADDITIONAL_DATA_OPTIONS_TYPES)
						.toArray(new String[additionalDataOptions.length]);
		}
		// Published only after every section parsed, so an exception earlier leaves the old
		// configuration in effect.
		policies = _policies;
	}

	
	/**
	 * Applies per-section checks in order and throws on the first failure: option/type pairing,
	 * integer ignore entries, flag combinations, default value use, boolean parsing and the
	 * mapping table. Nothing is stored.
	 */
	protected void validateConfiguration(String configFileName, boolean cfgFileUnderConfigDir) throws IllegalArgumentException{
		CompleteConfFile cfg = LegUtils.loadConfigFile(configFileName, cfgFileUnderConfigDir);

		CompleteConfFile.Section[] sections = cfg.getSections(new SectionsFilter());
		for(int i = 0; i < sections.length; i++) {
			CompleteConfFile.Section curSection = sections[i];
			String sectionName = curSection.getName();

			/**
			 * check if options exists
			 */
			DHCPv6Data.DHCPv6Option[] opts =
				getDHCPOptionArray(cfg, configFileName, sectionName);		
			// Each option needs exactly one type, and only integer, string or binary are accepted,
			// compared without regard to case.
			if(opts != null && opts.length  > 0){
				Vector<String> optionsType = cfg.getPropertyList(sectionName, OPTIONS_TYPE);
				int numOfOptions = opts.length;
				if(optionsType == null || numOfOptions != optionsType.size()) {
					throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
						") Invalid policy association configuration: " +
						OPTION_ORDER_LABEL + " and " + OPTIONS_TYPE + " must be the same size");
				}
				int optionsTypeSize = optionsType.size();
				for(int optIndex = 0; optIndex < optionsTypeSize; optIndex++) {
					String type = optionsType.get(optIndex);
					if(!type.equalsIgnoreCase(OPTION_TYPE_BIN) &&
						!type.equalsIgnoreCase(OPTION_TYPE_STR) &&
						!type.equalsIgnoreCase(OPTION_TYPE_INT)) {
						throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
							") Invalid policy association configuration: " +
							OPTIONS_TYPE + " contains unknown type " + type);
					}
				}
			}
			Vector<String> ignorePolicyList = cfg.getPropertyList(sectionName, IGNORE_POLICY_LIST);
			if(ignorePolicyList != null) {
				Iterator<String> it = ignorePolicyList.iterator();
				while(it.hasNext()) {
					String ignorePolicy = it.next();
					try {
						// Only the number format is checked; at login the entries are compared as
						// strings with the subscriber's current property value.
						Integer.parseInt(ignorePolicy);
					}
					catch(NumberFormatException e) {
						throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
							") Invalid policy association configuration: " +
							IGNORE_POLICY_LIST + " must contain 'integer' or list of integers separated by ',' and not '" +
							ignorePolicy + "'");
					}
				}
			}
			/**
			 * check if use default flag has a default value
			 *     but not together with the allow no policy flag set
			 */
			boolean useDef = cfg.getBooleanParam(sectionName, USE_DEFAULT_LABEL,
												 DEFAULT_PKG_PROPERTY_USAGE);
			boolean useNone = cfg.getBooleanParam(sectionName, ALLOW_NO_PACKAGE_LABEL,
												  DEFAULT_ALLOW_NO_PACKAGE);
			int _defaultValue = cfg.getIntParam(sectionName, DEFAULT_PACKAGE_LABEL,
												DEFAULT_PKG_PROPERTY_VALUE);

			// With an ignore list the two flags may be combined; without one, use_default and
			// allow_login_with_no_policy are mutually exclusive.
			if(ignorePolicyList == null) {
				if(useDef && useNone)
					throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
						") Invalid policy association configuration: " +
						ALLOW_NO_PACKAGE_LABEL + " cannot be used together with " +
						USE_DEFAULT_LABEL);
			}
			// getDHCPOptionArray returns an empty array rather than null, so this check is reached
			// for every section; a section with no options must either use a default or allow
			// login with no policy.
			if(opts.length == 0 && !useDef && !useNone)
				throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
					") Invalid policy association configuration: you must specify options to handle or use default");

			// Example: use_default false with default_policy 7 fails, while default_policy 0
			// passes because it equals the built-in default and is treated as not set.
			if(!useDef && _defaultValue != DEFAULT_PKG_PROPERTY_VALUE)
				throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
					") Invalid policy association configuration: default value is specified but use_default is false");

			/* ensure these parse to booleans */
			cfg.getBooleanParam(sectionName, LOG_ALL_LABEL, DEFAULT_LOG_SUCCESS);
			// Result ignored; the call is made only so a malformed boolean throws here.
			cfg.getBooleanParam(sectionName, LOG_DEFAULT_PKG_ASSIGN_LABEL,
										DEFAULT_LOG_DEFAULT_PKG_SUCCESS);

			/**
			 * check if duplicate package IDs exist
			 */
			getPkgNames(cfg, curSection, configFileName);
		}
	}

	
	/**
	 * For each policy, builds a key from the packet options, optionally skips the policy because
	 * of the subscriber's current value, then appends the mapped, default or no property. Returns
	 * subscriberData, or null on the first failing policy; properties appended by earlier policies
	 * stay on subscriberData.
	 */
	public SubscriberLoginData convertPolicy(DHCPv6Data dhcpV6Data, SubscriberLoginData subscriberData,
											  String logPrefix){

		PolicyInfo curPolicy=null;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		Logger lclLogCat = logcat;

			   
		// Each policy appends at most one property to subscriberData per call.
		for(int policyIndex = 0; policyIndex < policies.length; policyIndex++){
			curPolicy = policies[policyIndex];
			StringBuffer packageName = new StringBuffer();
			//ignorePolicy will be set to true if there is an ignorePolicyList configured
			//and if the current policy exists in the policy list
			//in that case we continue with the next policy in the policies list
			boolean ignorePolicy = false;

			// Example: options 17:1 and 17:2, both typed string, separator "_", with data "Gold "
			// and "A" give the key "gold_a".
			for(int i = 0; i < curPolicy.concatOptions.length; i++){
				String converted = "";
				DHCPv6Data.DHCPv6Option lclConcatOption = curPolicy.concatOptions[i];
				DHCPv6Data.DHCPv6Option option = dhcpV6Data.isDHCPv6OptionExists(lclConcatOption);
				if(option != null){
					// A type matching none of the three leaves converted empty, and the empty
					// segment is still joined.
					if(curPolicy.concatOptionsType[i].equalsIgnoreCase(DefaultDhcpV6PkgAssociation.OPTION_TYPE_BIN)){
						converted = LegUtils.byteArrayToHexString(option.data).toLowerCase().trim();
					}else if(curPolicy.concatOptionsType[i].equalsIgnoreCase(DefaultDhcpV6PkgAssociation.OPTION_TYPE_STR)){
						converted = new String(option.data).toLowerCase().trim();
					}else if(curPolicy.concatOptionsType[i].equalsIgnoreCase(DefaultDhcpV6PkgAssociation.OPTION_TYPE_INT)){
						// Integer options are read as an int and rendered with
						// IPUtilities.ipLongToString.
						converted = IPUtilities.ipLongToString(LegUtils.byteArrayToInt(option.data));
					}

					// The separator goes only between segments, never before the first.
					if(packageName.length() > 0){
						packageName.append(curPolicy.pkgNameSeparator);
						packageName.append(converted);
					}else{
						packageName.append(converted);
					}
				}else{
					if(isDebugEnabled)
						lclLogCat.debug("did not find option " + i);
					// The first missing option ends key building, and the partial key is still
					// looked up: in the example above, a packet carrying only 17:1 gives "gold".
					break;
				}
			}

			// Check if the policy currently set for the subscriber is in the ignore list
			// for the current policy.

			if((curPolicy.ignorePolicyList != null) &&
			   (curPolicy.ignorePolicyList.size() > 0))
			{
				if(isDebugEnabled)
					lclLogCat.debug("ignore_policy_list is configured with a value " + curPolicy.ignorePolicyList);

				// check if subscriber already has a policy
				// set if yes -> check with ignore list
				// if the currently set policy is part of the ignore list
				// -> continue with next policy

				String currentPolicyValue = " ";
				// If the lookup throws, including when no interface was set, currentPolicyValue
				// keeps the single space and matches only if that exact string is in the list.
				try{
				    long start1 = System.currentTimeMillis();
					currentPolicyValue = smmIntf.getProperty(subscriberData.subscriberName,
														 curPolicy.propertyName);
					long end1 = System.currentTimeMillis();
					totalPolicyRetreiveTime = totalPolicyRetreiveTime + (end1-start1);
				}catch(Exception ex){
					// did not find current subscriber
					if(isDebugEnabled)
						lclLogCat.debug("Did not find current package for " + subscriberData.subscriberName);
				}
			
				// A match skips this policy without adding a property. It counts as success when
				// no-policy login is allowed, otherwise it logs an error and counts a failure, but
				// unlike the later failures the conversion continues with the next policy.
				if(curPolicy.ignorePolicyList.contains(currentPolicyValue))
				{
					if(isDebugEnabled) {
						lclLogCat.debug("Subscriber: " + subscriberData.subscriberName + " - " +
							"Current policy '" + currentPolicyValue + "' exists in ignore_policy_list " +
							curPolicy.ignorePolicyList);
					}
					if(curPolicy.allowNoPackage)
					{
						if( isDebugEnabled)					
							lclLogCat.debug("allow_login_with_no_policy is set to true; Proceeding further...");
						if (curPolicy.logSuccess){
							UserLog.info("SM", userLogFormatter.get
								("DefaultDhcpV6PkgAssociation.noPkgFound", new String[] {
									subscriberData.subscriberName, packageName.toString(), curPolicy.propertyName}));
						}

						ignorePolicy = true;
						successCnt++;
						continue;
					}else {
						UserLog.error("SM", userLogFormatter.get
							("DefaultDhcpV6PkgAssociation.noPkgFound", new String[] {
								subscriberData.subscriberName, packageName.toString(), curPolicy.propertyName}));

						ignorePolicy= true;
						failCnt++;
						continue;
					}
				}
			}
		

			// Mapping keys are trimmed and lowercased at load, and string and binary values are
			// lowercased and trimmed here, so case in packet strings does not affect matching.
			Integer pkgId = curPolicy.pkgNames.get(packageName.toString());
			if(isDebugEnabled)
				lclLogCat.debug("packageName=" + packageName + " pkgId=" + pkgId);
			if(pkgId == null){
				if(curPolicy.useDefaultValue && !ignorePolicy){
					// addPolicy fails only for null subscriberData; returning null abandons all
					// remaining policies.
					if (! addPolicy(subscriberData, curPolicy.propertyName, curPolicy.defaultValue) ){
				  	  UserLog.error("SM", userLogFormatter
						.get("DefaultDhcpV6PkgAssociation.defaultPkgFailed", new String[] {
							subscriberData.subscriberName, curPolicy.defaultValue + "",
							curPolicy.propertyName }));
				  	  failCnt++;
				  	  return null;
					}

					if ((curPolicy.logDefaultSuccess) || (curPolicy.logSuccess))
					{
				  	  UserLog.info("SM", userLogFormatter.
								   get("DefaultDhcpV6PkgAssociation.defaultPkgAssigned",
									   new String[] { subscriberData.subscriberName,
													  curPolicy.defaultValue + "",
													  curPolicy.propertyName }));
					}

					defaultValueTakenCnt++;
					successCnt++;
				}else{
					// No mapping and no default: either the login fails with null, or it proceeds
					// without setting this property and still counts as success.
					if(!curPolicy.allowNoPackage){
						UserLog.error("SM", userLogFormatter.get(
							"DefaultDhcpV6PkgAssociation.noPkgFound", new String[] {
								subscriberData.subscriberName, packageName.toString(),
								curPolicy.propertyName }));
						failCnt++;
						return null;
					}else if (curPolicy.logSuccess){
						UserLog.info("SM", userLogFormatter.get(
							"DefaultDhcpV6PkgAssociation.noPkgFound", new String[] {
								subscriberData.subscriberName, packageName.toString(),
								curPolicy.propertyName }));
					}
					successCnt++;
				}
			}else{
				// Mapped value found; it is appended as the decimal string of the integer.
				if (! addPolicy(subscriberData, curPolicy.propertyName, pkgId.intValue()) ){
				 	UserLog.error("SM", userLogFormatter.get(
								  "DefaultDhcpV6PkgAssociation.pkgFailed", new String[] {
									  subscriberData.subscriberName, pkgId.toString(),
									  curPolicy.propertyName }));
					failCnt++;
					return null;
				}
				if (curPolicy.logSuccess){
					UserLog.info("SM", userLogFormatter.get(
								 "DefaultDhcpV6PkgAssociation.pkgAssigned", new String[] {
									 subscriberData.subscriberName, pkgId.toString(),
									 curPolicy.propertyName }));
				}
				successCnt++;
			}

		}
	// The same object passed in, now carrying any appended properties.
	return subscriberData;
		
	}
	
	/**
	 * Keeps propertyKeys, propertyValues and overwriteIfExists as parallel arrays of equal length
	 * and expects the latter two to be null exactly when propertyKeys is. The first property
	 * creates one-element arrays; later ones are appended. Every entry is marked to overwrite.
	 * Returns false only when subscriberData is null.
	 */
	protected boolean addPolicy(SubscriberLoginData subscriberData, String policyName, int policyValue){
		/**
		 * if packageId property is not set yet, create and initialize
		 * the corresponding arrays
		 * else - append the property and mark it as being overwriten
		 * if exists
		 */
		if(subscriberData != null){
			if(subscriberData.propertyKeys == null){
				subscriberData.propertyKeys = new String[1];	
				subscriberData.propertyKeys[0] = policyName;

				subscriberData.propertyValues = new String[1];
				subscriberData.propertyValues[0] = Integer.toString(policyValue);

				subscriberData.overwriteIfExists = new boolean[1];
				subscriberData.overwriteIfExists[0] = true;

			}else{
					subscriberData.propertyKeys = ArrayUtilities
							.appendToArray(policyName, subscriberData.propertyKeys);
					subscriberData.propertyValues = ArrayUtilities
							.appendToArray(Integer.toString(policyValue), subscriberData.propertyValues);
					subscriberData.overwriteIfExists = ArrayUtilities
							.appendToArray(true, subscriberData.overwriteIfExists);
			}
		}else{
			return false;
		}
		return true;

	}

	/**
	 * Only DHCPv6Data input is handled; the time spent in convertPolicy is added to the running
	 * total. A null from convertPolicy passes through, because convertAdditionalData returns its
	 * input unchanged when it is null.
	 */
	public SubscriberLoginData convert(Object params, SubscriberLoginData subscriberData, String logPrefix, Set<Integer> loggingLevels){
		SubscriberLoginData loginData = null;
		if ( params instanceof DHCPv6Data)
		{
			DHCPv6Data dhcpV6Data = (DHCPv6Data) params;
			long start = System.currentTimeMillis();
			loginData = convertPolicy(dhcpV6Data, subscriberData, logPrefix);
			long end = System.currentTimeMillis();
			totalPolicyConvertTime = totalPolicyConvertTime + (end-start);		
			return convertAdditionalData(dhcpV6Data, loginData, logPrefix);
		}else{
			// Logging a new Exception puts the caller's stack trace in the log.
			logcat.error("invalid 'params' parameter: " + params, new Exception());
			failCnt++;
			return null;
		}
	}

	/**
	 * Copies option values into an Arguments under the configured labels and replaces
	 * subscriberData.additionalData. Nothing changes when subscriberData is null or no Additional
	 * Data options are loaded.
	 */
	public SubscriberLoginData convertAdditionalData(DHCPv6Data dhcpV6Data, SubscriberLoginData subscriberData,
													 String logPrefix) {
		if(subscriberData != null && additionalDataOptions != null && additionalDataOptions.length != 0) {
			Arguments additionalArgs = new Arguments();
			boolean isDebugEnabled = logcat.isDebugEnabled();

			for(int i = 0; i < additionalDataOptions.length; i++) {
				String value = null;
				DHCPv6Data.DHCPv6Option lclAdditionalDataOption = additionalDataOptions[i];
				DHCPv6Data.DHCPv6Option option = dhcpV6Data.isDHCPv6OptionExists(lclAdditionalDataOption);
				if(option != null) {
					// An unrecognised type leaves value null, and the label is still stored with
					// that null.
					if(additionalDataOptionsTypes[i].equalsIgnoreCase(DefaultDhcpV6PkgAssociation.OPTION_TYPE_BIN)) {
						value = LegUtils.byteArrayToHexString(option.data).toLowerCase().trim();
					}else if(additionalDataOptionsTypes[i].equalsIgnoreCase(DefaultDhcpV6PkgAssociation.OPTION_TYPE_STR)){
						value = new String(option.data).toLowerCase().trim();
					}else if(additionalDataOptionsTypes[i].equalsIgnoreCase(DefaultDhcpV6PkgAssociation.OPTION_TYPE_INT)){
						value = IPUtilities.ipLongToString(LegUtils.byteArrayToInt(option.data));
					}
					additionalArgs.putArgument(additionalDataLabels[i], value);
				}else{
					if(isDebugEnabled)
						logcat.debug("did not find option " + i);
					// The first missing option stops the loop, so later labels are absent; if the
					// first option is missing, additionalData becomes an empty Arguments.
					break;
				}
			}
			subscriberData.additionalData = additionalArgs;
		}
		return subscriberData;
	} 
	
	public HashMap<String, Integer[]> convert(String[] cmData, String deviceIp){
		return null;
	}

	public void setRectypeForDocsis30(List<Integer> rectypeList){
		
	}
	
	/**
	 * Builds the key-to-number table for one section from its mapping_table.* properties, throwing
	 * on a validation failure or a duplicate key.
	 */
	protected HashMap<String, Integer> getPkgNames(CompleteConfFile cfg, CompleteConfFile.Section section,
			 String configFileName) throws IllegalArgumentException{
		HashMap<String, Integer> pkgs = new HashMap<String, Integer>();

		/* cycle through the properties and find package section info */
		CompleteConfFile.Property[] properties = cfg.getProperties(section, new PropertiesFilter());
		for(int j = 0; j < properties.length; j++) {
		CompleteConfFile.Property curProperty = properties[j];
		// Each mapping property goes through ConfigurationUtil.validate, and any result other than
		// its success token aborts with that text as the message.
		String retStr = ConfigurationUtil.validate(section.getName(),
                                                    curProperty.getName(),
                                                    curProperty.getValue(),
                                                    2);
			if(!retStr.equals("sucess")){
				throw new IllegalArgumentException('(' + configFileName + ',' + section.getName() +
		                ") " + retStr);
			}
		// Example: "mapping_table. Gold_A " yields the key "gold_a".
		String hashKey = curProperty.getName().substring(
                                POLICY_MAPPING_TABLE_PREFIX.length()).trim().toLowerCase();
		// A property named only by the prefix, or the prefix plus spaces, gives an empty key and
		// is skipped.
		if(!hashKey.equals("")){
			// A value that is not an integer surfaces through getIntParam; 0 is the fallback
			// passed in.
			int hashValue = cfg.getIntParam(section.getName(),
                                                curProperty.getName(),
                                                0);
              	// Duplicates are detected after normalisation, so "mapping_table.ABC" and
              	// "mapping_table.abc" in one section collide.
              	if(pkgs.put(hashKey, new Integer(hashValue)) != null) {
	                throw new IllegalArgumentException('(' + configFileName + ',' + section.getName() +
        	                ") Duplicate package ID " + curProperty.getName());
			} 
		 }
		}

		return pkgs;
	}

	private DHCPv6Data.DHCPv6Option[] getDHCPOptionArray(CompleteConfFile cfg,
			String configFileName, String sectionName) throws IllegalArgumentException {
		// Policy sections list their options under options_order_for_policy_name.
		return getDHCPOptionArray(cfg, configFileName, sectionName, OPTION_ORDER_LABEL);
	}

	private DHCPv6Data.DHCPv6Option[] getDHCPOptionArray(CompleteConfFile cfg,
			String configFileName, String sectionName, String _propertyName) throws IllegalArgumentException {
		// A missing section throws here; the Additional Data caller checks that its section exists
		// before calling.
		if(cfg.getSection(sectionName) == null) {
			throw new IllegalArgumentException('(' + configFileName + ") missing section: " + sectionName);
		}
		Vector<String> v = cfg.getPropertyList(sectionName, _propertyName);

		if (v != null) {
			DHCPv6Data.DHCPv6Option[] res = new DHCPv6Data.DHCPv6Option[v.size()];
			for(int i = 0, vSize = v.size(); i < vSize; ++i) {
				String result = v.elementAt(i);
				int colonPos = result.indexOf(":");
				// An entry without a colon is rejected in both cases: a number such as "17" gets
				// the missing sub option message, and a non-number such as "abc" gets the invalid
				// definition message.
				if( colonPos < 0) {
					try{
						Short.parseShort(result);
					}catch(NumberFormatException nfe){
						nfe.printStackTrace();
					throw new IllegalArgumentException('(' + configFileName + ") Invalid option defenition: " + result);
					}
					throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
							") Invalid policy association configuration: " + OPTION_ORDER_LABEL + " must contain sub option. Invalid option defenition: " + result);
				}
				try{
					String optCodeString = result.substring(0, colonPos);
                                        // The option code is compared as text, so "17" is accepted
                                        // but "017" is not. The part after the colon must parse as
                                        // a short as given, so "17:5" becomes code 17 with
                                        // sub-option 5 while "17:x" is rejected. The non-17
                                        // IllegalArgumentException is not a NumberFormatException,
                                        // so it bypasses the catch below with its own message.
                                        if(optCodeString.equals(VENDOR_SPECIFIC_OPTION_CODE))
					{
						res[i] = new DHCPv6Data.DHCPv6Option(Short.parseShort(result.substring(0, colonPos)), 
								Short.parseShort(result.substring(colonPos + 1)));
					}else{  //option specified other than code 17
						throw new IllegalArgumentException('(' + configFileName + ',' + sectionName +
				                        ") Invalid policy association configuration: " + OPTION_ORDER_LABEL + 
						         " must contain " + VENDOR_SPECIFIC_OPTION_CODE + " as vendor specific option code. " + 
					  	         "Invalid option defenition: " + result);
					}	
				}catch(NumberFormatException nfe){
					nfe.printStackTrace();
					throw new IllegalArgumentException('(' + configFileName + ") Invalid option defenition: " + result);
				}
			}
			return res;
		}
		// Absent property: the shared empty array, which callers treat as no options.
		return DEFAULT_OPTION_ORDER;
	}

	/**
	 * All options of every policy in policy order, followed by the Additional Data options;
	 * duplicates are kept.
	 */
	public DHCPv6Data.DHCPv6Option[] getOptionArray() {
		ArrayList<DHCPv6Data.DHCPv6Option> options = new ArrayList<DHCPv6Data.DHCPv6Option>();
		for(int policyIndex = 0; policyIndex < policies.length; policyIndex++){
			DHCPv6Data.DHCPv6Option[] data = policies[policyIndex].concatOptions;
			for (int i = 0; i < data.length; i++) {
				options.add(data[i]);
			}
		}
		for (int i = 0; i < additionalDataOptions.length; i++) {
			options.add(additionalDataOptions[i]);
		}
		return options.toArray(
			   new DHCPv6Data.DHCPv6Option[options.size()]); 
	}

	/**
	 * One line per policy that has at least one option, listing the option codes; policies without
	 * options are left out.
	 */
	public String[] getConfigurationAsStringArray() {
		ArrayList<String> retVal = new ArrayList<String>();
		StringBuffer policyString = new StringBuffer();
		for(int policyIndex = 0; policyIndex < policies.length; policyIndex++) {
			PolicyInfo curPolicy = policies[policyIndex];
			if((curPolicy.concatOptions != null) && (curPolicy.concatOptions.length != 0)) {
				for (int i = 0; i < curPolicy.concatOptions.length; i++) {
					if (i == 0) {
						// The buffer is shared across policies, so it is cleared when each
						// policy's first option is written.
						policyString.setLength(0);
						policyString.append("Property " + curPolicy.propertyName + ": ");
					} else {
						policyString.append(',');
					}
					policyString.append( curPolicy.concatOptions[i].getCodeAsString());
				}
				retVal.add(policyString.toString()); 
			}	
		}
		return retVal.toArray(new String[retVal.size()]);
	}

	/** filter to identify DHCPv6 policy mapping properties */
	static class PropertiesFilter implements CompleteConfFile.Filter {
		/**
		 * Used by getPkgNames: every section passes, and acceptProperty keeps only mapping_table.*
		 * properties inside policy sections.
		 */
		public boolean acceptSection(CompleteConfFile.Section s) { return true; }

		/**
		 * accept properties in DHCPv6.Policy sections
		 * whose names start with "mapping_table."
		 */
		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
			// The section name is checked here too, because acceptProperty receives properties of
			// any section.
			if(s.getName().length() < DHCP_POLICY_SECTION_PREFIX.length())
				return false;
			else if(!s.getName().startsWith(DHCP_POLICY_SECTION_PREFIX))
				return false;
			else if(p.getName().length() < POLICY_MAPPING_TABLE_PREFIX.length())
				return false;
			else if(!p.getName().startsWith(POLICY_MAPPING_TABLE_PREFIX))
				return false;
			else
				return true;
		}
	}

	/** filter to identify DHCPv6 policy sections */
	static class SectionsFilter implements CompleteConfFile.Filter {
		/**
		 * Used by both loadConfiguration and validateConfiguration to pick the policy sections by
		 * name prefix.
		 */
		public boolean acceptSection(CompleteConfFile.Section s) {
			if(s.getName().length() < DHCP_POLICY_SECTION_PREFIX.length())
				return false;
			else if(!s.getName().startsWith(DHCP_POLICY_SECTION_PREFIX))
				return false;
			else
				return true;
		}

		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
			return true;
		}
	
	}	

	/**
	 * Only the counters are cleared; the convert and retrieve timers keep their totals.
	 */
	public void resetStatistics(){
		defaultValueTakenCnt = 0;
		successCnt = 0;
		failCnt = 0;
		
	}
	public String[] getStatistics(){
		return new String[] {"Package Association",
							"Success:                " + successCnt,
							"Default value assigned: " + defaultValueTakenCnt,
							"Fail:                   " + failCnt
		};
	}

	public void addMappingData(String policy, Object[] ipAddr, Object[] optionVal, int[] value)
	{
	}
	
	public void removeMappingData(String policy, Object[] ipAddr, Object[] optionVal, int[] value)
	{
	}

	/**
	 * Clears only the external map. For an externally managed policy that is the map pkgNames
	 * points to, so later lookups find nothing; for an internally managed policy pkgNames is a
	 * separate map and lookups are unchanged.
	 */
	public void removeMappings(String policyName){
		PolicyInfo policy  = findPolicy(policyName);
		if(policy == null) {
			logcat.warn("removeMappings: could not find policy " + policyName);
			return;
		}
		policy.externalPkgNames.clear();
	}

	public void takePolicyManagement(String policy){
	}
	
	public void releasePolicyManagement(String policy){
	}

	/**
	 * Property names in policy order; sections that share a property name appear once per section.
	 */
	public String[] getPolicyNames(){
		String[] formattedInfo = new String[policies.length];

		for(int i=0; i<policies.length; i++){
			formattedInfo[i] = policies[i].propertyName;
		}
		return formattedInfo;
	}

	/**
	 * Returns the first policy whose property name matches, so a later section with the same name
	 * is never found here.
	 */
	private DefaultDhcpV6PkgAssociation.PolicyInfo findPolicy(String policyName){
		for(int i=0; i < policies.length; i++){
			if(policies[i].propertyName.equals(policyName))
				return policies[i];
		}
		return null;
	}

	/**
	 * Null for a null name or an unknown policy, otherwise the PolicyInfo summary.
	 */
	public String getFormattedInfo(String policyName){
		DefaultDhcpV6PkgAssociation.PolicyInfo policy = null;

		if(policyName == null) 
			return null;

		policy = findPolicy(policyName);

		if(policy == null) 
			return null;

		return policy.toString();
	}

	public String getMappingTable(String policyName){
		return null;
	}

	public String getWbDetectionInfo(){
		return null;
	}

	public boolean clearMappingTable(String policyName){
		return false;
	}
	
	/**
	 * Takes a sorted snapshot of the policy's current keys, resets the cursor and returns the
	 * first chunk. The keys are copied while holding the map's monitor; the value lookups in
	 * getPolicyMappingsNext run without it.
	 */
	public String[] getPolicyMappingsFirst(String policyName, int chunkSize){
		PolicyInfo policy = findPolicy(policyName);
		
		if(policy == null) return null;

		synchronized(policy.pkgNames){
			mappingsList = policy.pkgNames.keySet().toArray();
		}
		
		Arrays.sort(mappingsList);
		mappingsIter = 0;
		
		return getPolicyMappingsNext(policyName, chunkSize);
	}

	/**
	 * Returns up to chunkSize "key=value" strings from the snapshot, skipping keys whose mapping
	 * was removed since the snapshot. Example: keys a, b, c and chunk 2 return a and b, then c,
	 * then empty arrays.
	 */
	public String[] getPolicyMappingsNext(String policyName, int chunkSize){
		ArrayList<Object> retPolicyMapping = new ArrayList<Object>();
		Object value = null;
		
        // No snapshot, or one cleared below: an empty array.
        if(mappingsList == null) return (new String[0]);
        
		PolicyInfo policy = findPolicy(policyName);
		
		int arrayPosition = mappingsIter;
		int numOfElements = 0;
		
        while((arrayPosition < mappingsList.length) && (numOfElements < chunkSize)){
            value = policy.pkgNames.get(mappingsList[arrayPosition]);
            //check if the mapping entry has not been deleted.
            if(value != null) {
                retPolicyMapping.add(mappingsList[arrayPosition] + "=" + value);
                numOfElements++;
            }
            arrayPosition++;
		}
        mappingsIter = arrayPosition;
        
        // arrayPosition is 0 only when nothing was scanned from the start, an empty snapshot or a
        // chunkSize of zero or less, and then the cursor is cleared; after the end is reached the
        // snapshot stays and later calls return empty arrays.
        if(arrayPosition == 0){
            mappingsList = null;
            mappingsIter = 0; 
        }else{
            mappingsIter = arrayPosition;
        }
		
		
        return retPolicyMapping.toArray(new String[retPolicyMapping.size()]);
    }
	
	
	
	/**
	 * no WbDetection option is configured here
	 * @return always null
	 */
	 public DHCPData.WbDHCPParam getWbDetectionOption(){
		 return null;
	 }
	 
	 /**
	 * Not supported here; always returns null.
	 */
	 public HashMap<String, Integer[]> convert(String[] cmData, String deviceIp, boolean isPrimaryQueue){
		 return null;
	 }
}
