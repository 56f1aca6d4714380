package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.CompleteConfFile.Filter;
import com.lorsaza.management.common.CompleteConfFile.Property;
import com.lorsaza.management.common.CompleteConfFile.Section;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: GenericSubscriberLogonCustomizer
 * </p>
 * <p>
 * Description: Implementation for the {@link SubscriberLogonCustomizer}
 * interface. This class provides a package association mechanism based on
 * the subscriber's additional data. All configuration options are read from
 * a configuration file.
 * </p>
 */
public class GenericSubscriberLogonCustomizer implements
		SubscriberLogonCustomizer {

	// ////////////////////////////////////////////////////////////////////////
	// DEFAULT PARAMETER DEFINITIONS

	/**
	 * default configuration file name, empty string
	 */
	public final static String DEFAULT_FILE_NAME = "";

	/**
	 * Default subscriber's property name for upstream policy
	 */
	public final static String DEFAULT_POLICY_PROPERTY_NAME = "packageId";

	/**
	 * Default value in case no policy could be associated with the subscriber,
	 * -1
	 */
	public final static int DEFAULT_POLICY_PROPERTY_VALUE = -1;

	/**
	 * Default usage of subscriber's current property for the upstream policy,
	 * false
	 */
	public final static boolean DEFAULT_POLICY_PROPERTY_USAGE = false;

	/**
	 * Default separator for name tokens, "_"
	 */
	public final static String DEFAULT_POLICY_NAME_SEPARATOR = "_";

	/**
	 * default policy logging type, false
	 */
	public final static boolean DEFAULT_LOG_SUCCESS = false;

	/**
	 * default default policy logging type, true
	 */
	public final static boolean DEFAULT_LOG_DEFAULT_POLICY_SUCCESS = true;

	/**
	 * default configurable parameter for allowing a subscriber to log in
	 * without a policy
	 */
	public static final boolean DEFAULT_ALLOW_NO_POLICY = true;

	/**
	 * default policy name format, "" (empty string)
	 */
	private final static String POLICY_NAME_FORMAT_DEFAULT = "";

	/**
	 * default configurable parameter for logging info of missing policy for a
	 * subscriber
	 */
	private final static boolean LOG_MISSING_POLICY_DEFAULT = false;

	// ////////////////////////////////////////////////////////////////////////
	// OTHER INTERNAL CONSTANTS

	protected static final String USERLOG_NAME = "GenericSubscriberLogonCustomizer";

	protected String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.PkgAssociation";

	protected CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(
			USER_LOG_PROPERTY_FILE);

	protected static Logger logcat = Logger
			.getLogger(GenericSubscriberLogonCustomizer.class);

	// Holds synchronized statistics information
	protected SyncStatsVar defaultValueTakenCnt;

	protected SyncStatsVar missingPkgNameCnt;

	protected SyncStatsVar successCnt;

	protected SyncStatsVar failCnt;

	Object[] mappingList = null;

	int mappingIter = 0;

	// ////////////////////////////////////////////////////////////////////////
	// CONFIGURATION FILE KEYS

	public final static String POLICY_SECTION_PREFIX = "Policy.";

	public final static String POLICY_LOGGING_SECTION = "Policy Logging";

	public final static String NAME_SEPARATOR_LABEL = "name_seperator_value";

	private final static String POLICY_NAME_FORMAT_LABEL = "policy_name_format";

	public final static String DEFAULT_VALUE_LABEL = "default_value";

	public final static String ALLOW_NO_POLICY_LABEL = "allow_login_with_no_policy";

	public final static String POLICY_ID_LABEL = "policy_property_name";

	private final static String LOG_MISSING_POLICY_LABEL = "log_missing_policy_name";

	public final static String LOG_DEFAULT_POLICY_ASSIGN_LABEL = "log_default_policy_assignment";

	public final static String LOG_ALL_LABEL = "log_all";

	public final static String MAPPING_TABLE_PREFIX = "mapping_table.";

	/**
	 * Represents the sections names prefix, default is <code>Policy.</code>.
	 */
	public String policySectionPrefix = POLICY_SECTION_PREFIX;

	/**
	 * Represents the logging section name, default is
	 * <code>Policy Logging</code>.
	 */
	public String loggingSection = POLICY_LOGGING_SECTION;

	// ////////////////////////////////////////////////////////////////////////
	// CONFIGURATION MEMBERS

	/**
	 * Log missing policy name configuration parameter
	 */
	protected boolean logMissingPolicyName = LOG_MISSING_POLICY_DEFAULT;

	/**
	 * Log success type configuration parameter
	 */
	protected boolean logSuccess = DEFAULT_LOG_SUCCESS;

	/**
	 * Log default success type configuration parameter
	 */
	protected boolean logDefaultSuccess = DEFAULT_LOG_DEFAULT_POLICY_SUCCESS;

	/**
	 * <p>
	 * Title: GenericSubscriberLogonCustomizer
	 * </p>
	 * <p>
	 * Description: Holds all configuration members for a single policy type.
	 * </p>
	 */
	public class PolicyData {

		/**
		 * Stores the runtime mapping of policy name to policy id. The mapping
		 * is cached to allow efficient access when associating new subscribers
		 * with the policy.
		 */
		protected HashMap mappingTable;

		// //////////////////////////////////
		// CONFIGURATION DATA

		/**
		 * Name separator configuration parameter
		 */
		protected String nameSeparator;

		/**
		 * Policy name format configuration parameter. Contains an array of
		 * additional data keys used to compose the policy name
		 */
		protected String[] additionalDataKeys;

		/**
		 * Policy property name in the subscriber's property list configuration
		 * parameter
		 */
		protected String propertyName;

		/**
		 * Default policy id configuration parameter
		 */
		protected int defaultValue;

		/**
		 * Allows to login with no policy
		 */
		protected boolean allowNoPolicy;

		/**
		 * Default <code>Constructor</code>, creates a new instance and uses
		 * default values.
		 */
		public PolicyData ()
		{
			mappingTable = new HashMap();
			nameSeparator = DEFAULT_POLICY_NAME_SEPARATOR;
			additionalDataKeys = new String[0];
			propertyName = DEFAULT_POLICY_PROPERTY_NAME;
			defaultValue = DEFAULT_POLICY_PROPERTY_VALUE;
			allowNoPolicy = DEFAULT_ALLOW_NO_POLICY;

		}

		@Override
		public String toString ()
		{
			String labels = ArrayUtilities.stringArrayToString(
					additionalDataKeys, ",");

			return "Package keys: " + labels + '\n' + "login without pkg: "
					+ allowNoPolicy + '\n' + "default pkg: " + defaultValue
					+ '\n';
		}

		/**
		 * Returns the policy configuration as a formatted String.
		 * @return The PolicyData instance as formatted String.
		 */
		public String getFormattedInfo ()
		{
			StringBuffer strBuff = new StringBuffer();
			String lineSeparator = LINE_SEPARATOR;

			strBuff.append("Policy Name: " + this.propertyName + lineSeparator);

			strBuff.append("==============");

			// The underline is the width of "Policy Name: " plus the name; no line separator
			// follows it.
			for (int i = 0; i < this.propertyName.length(); i++)
			{
				strBuff.append("=");
			}

			strBuff.append("separator:" + this.nameSeparator + lineSeparator);

			strBuff.append("default value: " + this.defaultValue + lineSeparator);

			strBuff.append("allow no policy: " + this.allowNoPolicy + lineSeparator);

			strBuff.append("additional data key: " + ArrayUtilities.stringArrayToString(this.additionalDataKeys, ",")
					+ lineSeparator);

			strBuff.append("Mapping Table size: " + this.mappingTable.size() + lineSeparator);

			return strBuff.toString();
		}

	}

	/**
	 * The actual configuration instance, set when the <code>init</code> method
	 * is invoked.
	 */
	private PolicyData[] policies = new PolicyData[0];

	/**
	 * Stores line separator as in the specific system.
	 */
	public final static String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/**
	 * Returns string representation of the object. Includes all configuration
	 * data of the class in the following format: "<key: value>".
	 * @return String representation of the object
	 */
	@Override
	public String toString ()
	{

		String res = "log success: " + logSuccess + '\n'
				+ "log default success: " + logDefaultSuccess + '\n'
				+ "log missing pkg: " + logMissingPolicyName + '\n';

		for (int index = 0; index < policies.length; index++)
		{
			res += policies[index].toString() + '\n';
		}

		return res;
	}

	/**
	 * Allows the ability to configure the policy section prefix allowing
	 * multiple configuration from a single file.
	 * @param policyPrefix the policy section prefix
	 */
	protected void setPolicySectionsPrefix ( String policyPrefix )
	{
		policySectionPrefix = policyPrefix;
	}

	/**
	 * @see GenericSubscriberLogonCustomizer#init(String,boolean,boolean)
	 */
	public void init ( String configFileName, boolean validateOnly,
			String legPrefix, boolean cfgFileUnderConfigDir )
			throws IllegalArgumentException
	{
		// Both the section prefix and the logging section name are set before delegating, so the
		// filters and loaders use the prefixed names.
		policySectionPrefix = legPrefix + POLICY_SECTION_PREFIX;

		loggingSection = legPrefix + POLICY_LOGGING_SECTION;
		init(configFileName, validateOnly, cfgFileUnderConfigDir);
	}

	/**
	 * Initializes the statistics counters and validates or loads the
	 * configuration.
	 *      <p>
	 *      <b>Exceptions:</b>
	 *      <ul>
	 *      <li> <code>java.lang.IllegalArgumentException</code> if the
	 *      configuration file name is null, the format is not valid or a
	 *      problem is found in the configured data.
	 * </ul>
	 * </p>
	 */
	public void init ( String configFileName, boolean validateOnly,
			boolean cfgFileUnderConfigDir ) throws IllegalArgumentException
	{

		// The counters are created before the null-name check, so they exist even when init
		// throws.
		defaultValueTakenCnt = SyncStatsVar
				.createSyncStatsVar(GenericSubscriberLogonCustomizer.class
						+ ".defaultValueTakenCnt");
		missingPkgNameCnt = SyncStatsVar
				.createSyncStatsVar(GenericSubscriberLogonCustomizer.class
						+ ".missingPkgNameCnt");
		successCnt = SyncStatsVar
				.createSyncStatsVar(GenericSubscriberLogonCustomizer.class
						+ ".successCnt");
		failCnt = SyncStatsVar
				.createSyncStatsVar(GenericSubscriberLogonCustomizer.class
						+ ".failCnt");

		// check that a valid configuration file name is specified
		if (configFileName == null)
		{
			throw new IllegalArgumentException(
					"Package Association configuration file name must not be null");
		}

		// validate and load configuration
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
	 * @see SubscriberLogonCustomizer#getVlink(String,String)
	 */
	public int getVlink ( String policyName, String mapping )
	{
		return -1;
	}

	/**
	 * @see SubscriberLogonCustomizer#convert(Object, SubscriberLoginData,
	 *      String, Set<Integer>)
	 */
	public SubscriberLoginData convert ( Object params,
			SubscriberLoginData subscriberDataActual, String logPrefix,
			Set<Integer> loggerLevel )
	{

		SubscriberLoginData subscriberData = null;
		if (subscriberDataActual != null)
		{
			try
			{
				// Work on a clone so the caller's data is left unchanged if a policy rejects the
				// subscriber. If cloning fails, subscriberData stays null and the call is counted
				// as a failure below.
				subscriberData = (SubscriberLoginData) subscriberDataActual
						.clone();
			}
			catch (CloneNotSupportedException e)
			{
				logcat.error("Error Cloning Subscriber Data" + e.toString());
			}
		}

		if (subscriberData != null)
		{
			logcat.debug("convert called for " + subscriberData.subscriberName);
			// look for a policy based on each configured policy's name format
			for (int index = 0; index < policies.length; index++)
			{
				PolicyData policy = policies[index];
				if (policy.additionalDataKeys.length > 0)
				{

					// apply the policy
					boolean isFirst = true;
					String val;
					String policyName = null;
					for (int i = 0; i < policy.additionalDataKeys.length; i++)
					{

						if (subscriberData.additionalData == null)
						{
							logcat.debug(policy.additionalDataKeys[i]
									+ " not found for "
									+ subscriberData.subscriberName);
						}
						else
						{
							val = subscriberData.additionalData
									.getAsString(policy.additionalDataKeys[i]);

							if (val == null || val.length() == 0)
							{
								logcat.debug(policy.additionalDataKeys[i]
										+ " not found for "
										+ subscriberData.subscriberName);
							}
							else if (isFirst)
							{
								policyName = val;
								isFirst = false;

								logcat.debug(policy.additionalDataKeys[i]
										+ " found (first) for "
										+ subscriberData.subscriberName);
							}
							else
							{
								// Keys are joined in configured order and empty or missing values
								// are skipped. With keys "a,b,c", the separator "_" and values
								// "x", "" and "z", the name is "x_z".
								policyName = policyName + policy.nameSeparator
										+ val;

								logcat.debug(policy.additionalDataKeys[i]
										+ " found for "
										+ subscriberData.subscriberName);
							}
						}
					}
					logcat.debug("convert: policyName " + policyName);
					if (policyName != null)
					{
						// Mapping keys are trimmed and lower-cased when loaded, so the composed
						// name is normalised the same way before lookup. Values read from the
						// config are Strings and entries added through addMappingData are
						// Integers, so the value is taken as text.
						Object mapped = policy.mappingTable.get(policyName.trim()
								.toLowerCase());
						val = (mapped == null) ? null : mapped.toString();
						if (val != null)
						{
							subscriberData.setProperty(val, policy.propertyName);
							if (logSuccess)
							{
								UserLog
										.info("SM", userLogFormatter
												.get(
														"GenericSubscriberLogonCustomizer.pkgNameFound",
														new String[] {
																policyName,
																val,
																subscriberData.subscriberName }));
							}
							successCnt.increaseCount();
							// A match settles this policy, so the fallback below is skipped and
							// the next policy is tried.
							continue;
						}
						else
						{
							if (logMissingPolicyName)
							{
								UserLog
										.warn("SM", userLogFormatter
												.get(
														"GenericSubscriberLogonCustomizer.missingPkgName",
														new String[] {
																policyName,
																subscriberData.subscriberName }));
							}
							missingPkgNameCnt.increaseCount();
						}
					}
					else // policyName == null (possible when all additional
							// data missing)
					{

						if (logSuccess)
							UserLog.warn("SM", userLogFormatter.get(
									"GenericSubscriberLogonCustomizer.nullPkgNameCreated",
									new String[] { subscriberData.subscriberName }));
					}

					// Reached when no name could be composed or the name has no mapping. One
					// policy that refuses login makes convert return null for the whole
					// subscriber, even if earlier policies already set properties on the clone.
					if (!handleNoPolicyFromServer(subscriberData, policy))
					{
						return null;
					}

				}
				else
				// policy.additonalDataKeys.length == 0
				// use the package already set on the subscriber or the default
				{
					if (!handleNoPolicyFromServer(subscriberData, policy))
					{
						return null;
					}

				}
			}
			return subscriberData;
		}
		else
		{
			UserLog.error("SM", userLogFormatter.get(
					"GenericSubscriberLogonCustomizer.nullSub", new String[] {}));
			failCnt.increaseCount();
			return null;
		}
	}

	/**
	 * Keeps the policy already set on the subscriber, otherwise assigns the
	 * default policy or allows login without a policy if configured.
	 * @param subscriberData the subscriber data
	 * @param policy the policy configuration
	 * @return <code>false</code> if the subscriber must not log in
	 */
	protected boolean handleNoPolicyFromServer (
			SubscriberLoginData subscriberData, PolicyData policy )
	{
		String policyVal;
		// try to use the policy already set on the subscriber
		policyVal = subscriberData.getProperty(policy.propertyName);
		// A value already on the subscriber is kept as it is, whatever it holds, and counts as a
		// success rather than as a default.
		if (policyVal != null)
		{
			if (logSuccess)
			{
				UserLog
						.info("SM", userLogFormatter
								.get(
										"GenericSubscriberLogonCustomizer.originalPolicyUsed",
										new String[] {
												subscriberData.subscriberName,
												policyVal }));
			}
			successCnt.increaseCount();
			return true;
		}

		// No policy found, revert to default otherwise fail.
		logcat.debug("No package found - Going to try default package for "
				+ subscriberData.subscriberName);
		// A default of zero or more wins over allowNoPolicy. validateConfiguration rejects a
		// section that sets both, but loadConfiguration does not check this itself.
		if (policy.defaultValue >= 0)
		{
			logcat.debug("Assigning default package for "
					+ subscriberData.subscriberName);
			subscriberData.setProperty(Integer.toString(policy.defaultValue),
					policy.propertyName);
			if (logDefaultSuccess)
			{
				UserLog.info("SM", userLogFormatter.get(
						"GenericSubscriberLogonCustomizer.pkgNameDefault",
						new String[] { "" + policy.defaultValue,
								subscriberData.subscriberName }));
			}
			defaultValueTakenCnt.increaseCount();
			return true;
		}
		else if (policy.allowNoPolicy == true)
		{
			// In case no default is found but subscribers
			// with no configured policy are allowed to log in
			logcat
					.info("No default package - logging in subscriber without package (allowed): "
							+ subscriberData.subscriberName);
			if (logSuccess)
			{
				UserLog.info("SM", userLogFormatter.get(
						"GenericSubscriberLogonCustomizer.allowNoPkg",
						new String[] { subscriberData.subscriberName }));
			}
			successCnt.increaseCount();
			return true;
		}

		// No policy name match, no original policy and no default:
		// prevent subscriber from logging on
		else
		{
			UserLog.info("SM", userLogFormatter.get(
					"GenericSubscriberLogonCustomizer.noDefault",
					new String[] { subscriberData.subscriberName }));
		}
		// Only the refusal path reaches here, because every other branch returns true before it.
		failCnt.increaseCount();
		return false;
	}

	/**
	 * @see SubscriberLogonCustomizer#resetStatistics()
	 */
	public void resetStatistics ()
	{

		defaultValueTakenCnt.reset();
		missingPkgNameCnt.reset();
		failCnt.reset();
		successCnt.reset();
	}

	/**
	 * @see SubscriberLogonCustomizer#getStatistics()
	 */
	public String[] getStatistics ()
	{
		// The order is success, fail, default taken, then missing name; callers depend on these
		// positions.
		String[] stats = new String[4];

		stats[0] = Long.toString(successCnt.getCounter());
		stats[1] = Long.toString(failCnt.getCounter());
		stats[2] = Long.toString(defaultValueTakenCnt.getCounter());
		stats[3] = Long.toString(missingPkgNameCnt.getCounter());
		return stats;
	}

	// ////////////////////////////////////////////////////////////////////////
	// RUNTIME CONFIGURATION METHODS

	/**
	 * @see SubscriberLogonCustomizer#addMappingData(String,Object[],Object[],int[])
	 */
 	public void addMappingData (String policyName, Object[] ipAddr,
			Object[] optionVal, int[] value )
	{
		PolicyData policy = findPolicy(policyName);
		if (policy == null)
		{
			logcat.error("addMappingData: could not find policy "
					+ policyName);
			return;
		}

		Object[] strIPAddress = null;
		Object[] strOptionVal = null;

		String separator = policy.nameSeparator;
		StringBuffer mappingEntry = new StringBuffer();
		Integer valueId = null;
		// Entries are inserted while holding the map's monitor; getPolicyMappingsFirst holds the
		// same lock while it snapshots the keys. ipAddr[i] and optionVal[i] must be equally long
		// arrays.
		synchronized (policy.mappingTable)
		{
			for (int i = 0; i < ipAddr.length; i++)
			{
				strIPAddress = (Object[]) ipAddr[i];
				strOptionVal = (Object[]) optionVal[i];
				// Values are stored as Integers, unlike the String values loaded from the config
				// file.
				valueId = new Integer(value[i]);
				for (int j = 0; j < strIPAddress.length; j++)
				{
					mappingEntry.setLength(0);
					mappingEntry.append(strIPAddress[j].toString());
					mappingEntry.append(separator.toString());
					mappingEntry.append(strOptionVal[j].toString());
					policy.mappingTable.put(mappingEntry.toString(),
							valueId);
				}
			}
		}
	}

	/**
	 * @see SubscriberLogonCustomizer#removeMappingData(String,Object[],
	 *      Object[], int[])
	 */
	public void removeMappingData ( String policyName, Object[] ipAddr,
			Object[] optionVal, int[] value )
	{
		PolicyData policy = findPolicy(policyName);
		if (policy == null)
		{
			logcat.error("addMappingData: could not find policy "
					+ policyName);
			return;
		}

		String[] strIPAddress = null;
		String[] strOptionVal = null;

		String separator = policy.nameSeparator;
		StringBuffer mappingEntry = new StringBuffer();

		// The map is changed here under the same lock that addMappingData takes. The casts need
		// String[] elements, while addMappingData accepts any Object[].
		synchronized (policy.mappingTable)
		{
			for (int i = 0; i < ipAddr.length; i++)
			{
				strIPAddress = (String[]) ipAddr[i];
				strOptionVal = (String[]) optionVal[i];
				for (int j = 0; j < strIPAddress.length; j++)
				{
					mappingEntry.setLength(0);
					mappingEntry.append(strIPAddress[j]);
					mappingEntry.append(separator);
					mappingEntry.append(strOptionVal[j]);
					policy.mappingTable.remove(mappingEntry.toString());
				}
			}
		}

	}

	/**
	 * @see SubscriberLogonCustomizer#removeMappings(String)
	 */
	public void removeMappings ( String policyName )
	{
	}

	/**
	 * @see SubscriberLogonCustomizer#getMappingTable(String)
	 */
	public String getMappingTable ( String policyName )
	{
		PolicyData policy = findPolicy(policyName);
		if (policy != null)
		{
			return policy.mappingTable.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * @see SubscriberLogonCustomizer#clearMappingTable(String)
	 */
	public boolean clearMappingTable ( String policyName )
	{

		PolicyData policy = findPolicy(policyName);
		if (policy != null)
		{
			synchronized (policy.mappingTable)
			{
				policy.mappingTable.clear();
			}
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Finds the configured policy with the given property name.
	 */
	private PolicyData findPolicy ( String policyName )
	{
		for (int i = 0; i < policies.length; i++)
		{
			// The first policy with this property name wins, so two sections sharing a property
			// name leave the later one unreachable here.
			if (policies[i].propertyName.equals(policyName))
			{
				return policies[i];
			}
		}
		return null;
	}

	/**
	 * @see SubscriberLogonCustomizer#getPolicyNames()
	 */
	public String[] getPolicyNames ()
	{
		String[] formattedInfo = new String[policies.length];
		for (int i = 0; i < policies.length; i++)
		{
			formattedInfo[i] = policies[i].propertyName;
		}
		return formattedInfo;

	}

	/**
	 * @see SubscriberLogonCustomizer#getFormattedInfo(String)
	 */
	public String getFormattedInfo ( String policyName )
	{
		PolicyData policy = null;
		if (policyName == null)
		{
			return null;
		}
		policy = findPolicy(policyName);
		if (policy == null)
		{
			return null;
		}

		// This returns the short toString, not getFormattedInfo.
		return policy.toString();
	}

	/**
	 * @see SubscriberLogonCustomizer#getPolicyMappingsFirst(String,int)
	 */
	public String[] getPolicyMappingsFirst ( String policyName, int chunkSize )
	{
		PolicyData policy = findPolicy(policyName);
		if (policy == null)
		{
			return null;
		}

		synchronized (policy.mappingTable)
		{
			this.mappingList = policy.mappingTable.keySet().toArray();
		}
		// The keys are sorted outside the lock, on the snapshot copy. Paging state lives on the
		// instance, so only one walk is active at a time across all policies.
		Arrays.sort(this.mappingList);

		mappingIter = 0;

		return getPolicyMappingsNext(policyName, chunkSize);
	}

	/**
	 * @see SubscriberLogonCustomizer#getPolicyMappingsNext(String,int)
	 */
	public String[] getPolicyMappingsNext ( String policyName, int chunkSize )
	{
		ArrayList retPolicyMapping = new ArrayList();

		if (mappingList == null)
		{
			return new String[0];
		}

		PolicyData policy = findPolicy(policyName);
		Object value = null;

		int mappingListLen;
		int numOfElements = 0;
		int arrayPosition = mappingIter;
		mappingListLen = mappingList.length;
		while (arrayPosition < mappingListLen && numOfElements < chunkSize)
		{
			// Keys removed since the snapshot return null and are skipped; they do not count
			// toward chunkSize.
			value = policy.mappingTable.get(this.mappingList[arrayPosition]);
			if (value != null)
			{
				retPolicyMapping.add(this.mappingList[arrayPosition] + "="
						+ value);
				numOfElements++;
			}
			arrayPosition++;
		}

		mappingIter = arrayPosition;
		// A position of zero means the snapshot was empty or chunkSize was not positive, and the
		// iteration state is reset. At the end of a non-empty list the state is kept, so later
		// calls return empty arrays.
		if (arrayPosition == 0)
		{
			this.mappingList = null;
			this.mappingIter = 0;
		}
		else
		{
			mappingIter = arrayPosition;
		}

		return (String[]) retPolicyMapping.toArray(new String[retPolicyMapping
				.size()]);
	}

	/*
	 * @see SubscriberLogonCustomizer#takePolicyManagement(String)
	 */
	public void takePolicyManagement ( String policy )
	{
		;
	}

	/*
	 * @see SubscriberLogonCustomizer#releasePolicyManagement(String)
	 */
	public void releasePolicyManagement ( String policy )
	{
		;
	}

	// ////////////////////////////////////////////////////////////////////////
	// CONFIGURATION HELPER METHODS

	/**
	 * Used by the <code>init</code> method to validate the configuration from
	 * a file. Each configured property is handled as a possible policy, thus
	 * the structure of the file and the configured options are validated.
	 * @param configFileName the configuration file name
	 * @param cfgFileUnderConfigDir <code>boolean</code>
	 * @throws IllegalArgumentException if the file name is invalid, the
	 *         configuration file is invalid, or the configured settings are
	 *         bogus.
	 */
	protected void validateConfiguration ( String configFileName,
			boolean cfgFileUnderConfigDir ) throws IllegalArgumentException
	{
		CompleteConfFile cfg = LegUtils.loadConfigFile(configFileName,
				cfgFileUnderConfigDir);

		Section[] sections;
		Property[] props;

		// read and validate logging parameters
		cfg.getBooleanParam(loggingSection, LOG_MISSING_POLICY_LABEL, false);
		cfg.getBooleanParam(loggingSection, LOG_ALL_LABEL, false);
		cfg.getBooleanParam(loggingSection, LOG_DEFAULT_POLICY_ASSIGN_LABEL,
				true);

		sections = cfg.getSections(new SectionsFilter());

		// examine properties under existing sections
		for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
		{
			String sectionName = sections[sectionIndex].getName();
			boolean useNone = cfg.getBooleanParam(sectionName,
					ALLOW_NO_POLICY_LABEL, true);
			int defaultValue = cfg.getIntParam(sectionName, DEFAULT_VALUE_LABEL,
					-1);
			// allow_login_with_no_policy is read with a default of true, so a section that sets a
			// non-negative default_value must also set allow_login_with_no_policy to false
			// explicitly, or validation fails.
			if (defaultValue >= 0 && useNone)
			{
				throw new IllegalArgumentException(
						"error: Invalid package association configuration: "
								+ ALLOW_NO_POLICY_LABEL
								+ " cannot be used together with "
								+ DEFAULT_VALUE_LABEL);
			}

			// load and validate mapping table data (mapping_table.*)
			props = cfg.getProperties(sections[sectionIndex],
					new PropertiesFilter());
			// The result is discarded; the call is made only for its exceptions on bad, negative
			// or duplicate ids.
			getMappingTable(cfg, configFileName, props);
		}

		// now check if any errors were found and, if so, notify user
		String[] generalErrors = cfg.getErrors();
		// Only the first collected error is reported, and it is reported after every section has
		// been examined.
		if (generalErrors.length > 0)
		{
			throw new IllegalArgumentException("error: " + generalErrors[0]);
		}

		// check for, and warn user, about any possible warning messages, if
		// any.
		String[] generalWarnings = cfg.getWarnings();
		// Warnings are fatal in validation mode too, and only the first one is reported.
		if (generalWarnings.length > 0)
		{
			throw new IllegalArgumentException(generalWarnings[0]);
		}
	}

	/**
	 * Used by the <code>init</code> method to simplify the
	 * initialization of the instance of the class.
	 * @param configFileName the configuration file name
	 * @throws IllegalArgumentException if the file name is invalid, the
	 *         configuration file is invalid, or the configured settings are
	 *         bogus
	 */
	@SuppressWarnings ( { "unchecked" } )
	protected void loadConfiguration ( String configFileName,
			boolean cfgFileUnderConfigDir ) throws IllegalArgumentException
	{
		CompleteConfFile cfg = LegUtils.loadConfigFile(configFileName,
				cfgFileUnderConfigDir);

		Section[] sections;
		Property[] props;

		// read logging parameters
		this.logMissingPolicyName = cfg.getBooleanParam(loggingSection,
				LOG_MISSING_POLICY_LABEL, LOG_MISSING_POLICY_DEFAULT);
		this.logSuccess = cfg.getBooleanParam(loggingSection, LOG_ALL_LABEL,
				DEFAULT_LOG_SUCCESS);
		this.logDefaultSuccess = cfg.getBooleanParam(loggingSection,
				LOG_DEFAULT_POLICY_ASSIGN_LABEL, DEFAULT_LOG_DEFAULT_POLICY_SUCCESS);

		sections = cfg.getSections(new SectionsFilter());

		// read all policies
		this.policies = new PolicyData[sections.length];
		for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
		{
			String sectionName = sections[sectionIndex].getName();
			this.policies[sectionIndex] = new PolicyData();
			String[] labels = ArrayUtilities.stringToArray(cfg.getStringParam(
					sectionName, POLICY_NAME_FORMAT_LABEL,
					POLICY_NAME_FORMAT_DEFAULT));
			// A null result, for example from the empty default format, leaves the policy with no
			// keys. convert then uses only the existing property or the default.
			if (labels == null)
			{
				this.policies[sectionIndex].additionalDataKeys = new String[0];
			}
			else
			{
				this.policies[sectionIndex].additionalDataKeys = labels;
			}
			this.policies[sectionIndex].nameSeparator = cfg.getStringParam(
					sectionName, NAME_SEPARATOR_LABEL,
					DEFAULT_POLICY_NAME_SEPARATOR);
			this.policies[sectionIndex].defaultValue = cfg.getIntParam(
					sectionName, DEFAULT_VALUE_LABEL,
					DEFAULT_POLICY_PROPERTY_VALUE);
			this.policies[sectionIndex].allowNoPolicy = cfg.getBooleanParam(
					sectionName, ALLOW_NO_POLICY_LABEL, DEFAULT_ALLOW_NO_POLICY);
			// propertyName is also the name that findPolicy matches, so the runtime mapping
			// methods address a policy by this value, not by its section name.
			this.policies[sectionIndex].propertyName = cfg.getStringParam(
					sectionName, POLICY_ID_LABEL, DEFAULT_POLICY_PROPERTY_NAME);

			props = cfg.getProperties(sections[sectionIndex],
					new PropertiesFilter());
			this.policies[sectionIndex].mappingTable = getMappingTable(cfg,
					configFileName, props);

		}
	}

	/**
	 * Used by the <code>validateConfiguration</code> and <code>loadConfiguration</code>
	 * methods to simplify the handling of the additional properties under the
	 * sections holding the policies names and IDs.
	 * @param cfg the <code>CompleteConfFile</code> instance
	 * @param configFileName the configuration file name
	 * @param props the array of properties
	 * @return map of the found policies names and values
	 * @throws IllegalArgumentException if the properties values are invalid (bad
	 *         integer substitute etc.), duplicated or negative IDs are read
	 */
	@SuppressWarnings ("unchecked")
	protected HashMap getMappingTable ( CompleteConfFile cfg,
			String configFileName, Property[] props )
			throws IllegalArgumentException
	{
		HashMap mappingTable = new HashMap();
		if (props != null)
		{
			for (int index = 0; index < props.length; index++)
			{
				Property policy = props[index];
				String policyName = policy.getName();
				Integer policyId = null;
				// Check that the property value is an integer
				try
				{
					// The value must parse as an int and be zero or more; otherwise the whole
					// configuration is rejected. The parse error and the negative-id error are
					// both reported as IllegalArgumentException.
					policyId = new Integer(policy.getValue());
					if (policyId.intValue() < 0)
					{
						throw new IllegalArgumentException("(" + configFileName
								+ ") Negative policy ID " + policyName);
					}
				}
				catch (NumberFormatException nfe)
				{
					throw new IllegalArgumentException("(" + configFileName
							+ ") Invalid policy ID " + policyName + ": "
							+ nfe.getMessage());
				}
				logcat.debug("package name read: '" + policyName + "' "
						+ policyId);

				// The map key is the property name minus the "mapping_table." prefix, trimmed and
				// lower-cased, so "mapping_table. Gold_A " becomes "gold_a". convert looks names
				// up the same way, which makes matching case-insensitive. A name equal to the bare
				// prefix gives an empty key and is skipped without error.
				String hashKey = policy.getName().substring(
						MAPPING_TABLE_PREFIX.length()).trim().toLowerCase();
				if (!hashKey.equals(""))
				{
					// The value is stored as the decimal string of the id, so convert can cast it
					// to String. A repeated key after trimming and lower-casing, such as
					// "mapping_table.A" and "mapping_table.a", throws here. Entries stored before
					// the throw are discarded with the local map.
					if (mappingTable.put(hashKey, policyId.toString()) != null)
					{
						throw new IllegalArgumentException("(" + configFileName
								+ ") Duplicate policy ID " + policyName);
					}
					logcat.debug("getMappingTable:  added " + hashKey + ' '
							+ policyId.toString());

				}
			}
		}

		return mappingTable;
	}

	/**
	 * @see SubscriberLogonCustomizer#getConfigurationAsStringArray()
	 */
	public String[] getConfigurationAsStringArray ()
	{
		if (this.policies == null)
		{
			return null;
		}

		String[] retVal = new String[this.policies.length];

		for (int i = 0; i < this.policies.length; i++)
		{
			PolicyData curPolicy = this.policies[i];
			retVal[i] = curPolicy.propertyName + " assigned by labels: "
					+ ArrayUtilities.stringArrayToString(
							curPolicy.additionalDataKeys, ",");
		}
		return retVal;
	}

	/**
	 * <p>
	 * Title: GenericSubscriberLogonCustomizer
	 * </p>
	 * <p>
	 * Description: A filter for properties under sections.
	 * </p>
	 */
	class PropertiesFilter implements Filter {

		/**
		 * @see Object#toString()
		 * @return object String representation
		 */
		@Override
		public String toString ()
		{
			return super.toString();
		}

		/**
		 * @see Filter#acceptSection(Section)
		 * @param s <code>Section</code>
		 * @return <code>true</code> for all sections.
		 */
		public boolean acceptSection ( Section s )
		{
			return true;
		}

		/**
		 * Returns <code>true</code> for all mapping table properties under
		 * sections starting with the desired policies prefix.
		 * @see Filter#acceptProperty(Section,Property)
		 * @return <code>true</code> for all mapping table properties in policy
		 *         configuration sections, <code>false</code> for all other
		 *         properties.
		 */
		public boolean acceptProperty ( Section s, Property p )
		{
			// The length check is covered by startsWith, which is false for shorter names.
			if (s.getName().length() < policySectionPrefix.length())
			{
				return false;
			}
			if (!s.getName().startsWith(policySectionPrefix))
			{
				return false;
			}

			// Only properties named with the "mapping_table." prefix become mapping entries. Other
			// keys in the section are read by name elsewhere.
			if (p.getName().length() < MAPPING_TABLE_PREFIX.length())
			{
				return false;
			}
			if (!p.getName().startsWith(MAPPING_TABLE_PREFIX))
			{
				return false;
			}
			return true;
		}
	} // end class PropertiesFilter

	/**
	 * <p>
	 * Title: GenericSubscriberLogonCustomizer
	 * </p>
	 * <p>
	 * Description: A filter for policy configuration sections.
	 * </p>
	 */
	class SectionsFilter implements Filter {

		/**
		 * @see Object#toString()
		 * @return object String representation
		 */
		@Override
		public String toString ()
		{
			return super.toString();
		}

		/**
		 * Returns <code>true</code> for all sections starting with the desired
		 * policies prefix.
		 * @see Filter#acceptSection(Section)
		 * @param s <code>Section</code>
		 * @return <code>true</code> for all policy configuration sections,
		 *         <code>false</code> for all others.
		 */
		public boolean acceptSection ( Section s )
		{
			if (s.getName().length() < policySectionPrefix.length())
			{
				return false;
			}
			if (!s.getName().startsWith(policySectionPrefix))
			{
				return false;
			}
			return true;
		}

		/**
		 * @see Filter#acceptProperty(Section,Property)
		 * @return <code>true</code> for all properties.
		 */
		public boolean acceptProperty ( Section s, Property p )
		{
			return true;
		}
	}

	/**
	 * Overridden for customizers that implement subscriber management trap services
	 * @see SubscriberLogonCustomizer#setSubscriberManagementInterface(SubscriberManagementInterface)
	 */
	public void setSubscriberManagementInterface ( SubscriberManagementInterface smi )
	{
	//Doesnt do anything in here.
	}

	/* (non-Javadoc)
	 * @see SubscriberLogonCustomizer#getTotalPolicyConvertTime()
	 */
	public long getTotalPolicyConvertTime() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see SubscriberLogonCustomizer#getWbDetectionInfo()
	 */
	public String getWbDetectionInfo() {
		return null;
	}

	/* (non-Javadoc)
	 * @see SubscriberLogonCustomizer#getWbDetectionOption()
	 */
	public DHCPData.WbDHCPParam getWbDetectionOption() {

		return null;
	}

	/* (non-Javadoc)
	 * @see SubscriberLogonCustomizer#getTotalPolicyRetreiveTime()
	 */
	public long getTotalPolicyRetreiveTime() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SubscriberLogonCustomizer#convert(java.
	 * lang.String[], java.lang.String, boolean)
	 */
	public HashMap<String, Integer[]> convert(String[] cmData, String deviceIp, boolean isPrimaryQueue) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SubscriberLogonCustomizer#setRectypeForDocsis30(java.
	 * util.List)
	 */
	public void setRectypeForDocsis30(List<Integer> rectypeList) {

	}
	
	

}
