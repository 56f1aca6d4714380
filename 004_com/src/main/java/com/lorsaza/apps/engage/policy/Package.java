package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.console.quota.data.QuotaDataException;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.UsableArrayElement;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.foundations.CollectionChangeEvent;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.foundations.VetoableCollectionChangeListener;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingPerPackage;
import com.lorsaza.apps.engage.policy.mutators.BWCMutator;
import com.lorsaza.apps.engage.policy.mutators.RuleMutator;
import com.lorsaza.apps.quota.api.QuotaBucketWrapper;
import com.lorsaza.apps.quota.api.QuotaBucketsProfile;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Each <code>Package</code> represents the set of <code>Service Rules</code>
 * that can be instantiated and resolved simultaneously. Based on the quota
 * management mode, each <code>Package</code> can be assigned to internal
 * (local) or external quota management.
 */

public class Package extends UsableArrayElement implements Serializable,
		Formattable, Rule.RuleResourceProvider {

	/**
	 * Aggregation period of Quota Calculation. Determines the resolution of reports.
	 */
	public final static byte AGGREGATED_PERIOD_HOURLY = 0;
	/**
	 * @see #AGGREGATED_PERIOD_HOURLY
	 */
	public final static byte AGGREGATED_PERIOD_DAILY = 1;
	/**
	 * @see #AGGREGATED_PERIOD_HOURLY
	 */
	public final static byte AGGREGATED_PERIOD_WEEKLY = 2;
	/**
	 * @see #AGGREGATED_PERIOD_HOURLY
	 */
	public final static byte AGGREGATED_PERIOD_MONTHLY = 3;
	/**
	 * @see #AGGREGATED_PERIOD_HOURLY
	 */
	public final static byte AGGREGATED_PERIOD_ONE_SHOT = 4;

	/**
	 * The maximum number of service rules that may be used within a single
	 * service rule chain.
	 */
	public final static int MAX_NUMBER_SERVICE_RULES = EngageSMLConfiguration
			.getNumberPartySessionCounters();

	/**
	 * The maximum number of periodic notification that may be used within a single
	 * service rule chain.
	 */
	public final static int MAX_NUMBER_PERIODIC_NOTIFICATION = 8;

	private static Category logcat = Category.getInstance(Package.class);

	/**
	 * The aggregation period is used for quota reports. Byte type that
	 * represents one of the identifies in
	 * {@link Package#AGGREGATED_PERIOD_HOURLY Package.AGGREGATED_PERIOD_HOURLY},
	 * {@link Package#AGGREGATED_PERIOD_DAILY Package.AGGREGATED_PERIOD_DAILY},
	 * {@link Package#AGGREGATED_PERIOD_MONTHLY Package.AGGREGATED_PERIOD_MONTHLY}.
	 */
	private byte aggPeriodType;

	/**
	 * The index of the calendar set that is assigned to the package. The index
	 * refers to an item of the {@link Policy} that the package exists in.
	 * <p>
	 * Can be set to <code>0</code> for default calendar.
	 */
	private int calendarIndex;

	/**
	 * Index of the counter in which the traffic of all Subscribers with the
	 * package is accumulated; <code>-1</code> when the package has no
	 * exclusive counter.
	 */
	private int counterIndex;

	/**
	 * A description of the package.
	 */
	private String description;

	/**
	 * The index of the parent package within the package list of the
	 * {@link #getPolicy Policy}.
	 */
	private int parentPkgIndex;

	/**
	 * The element encapsulates the resource consumption information of the
	 * Package.
	 */
	private IPackageData pkgData;

	/**
	 * The {@link Policy} to which the Package belongs.
	 */
	private transient Policy policy;

	/**
	 * Read only from older policy formats.
	 */
	private QuotaBucketsArray quotaBucketsArray;

	private AntiSpamSettingPerPackage antiSpamSettingPerPackage;

	/**
	 * Defines if Quota for this Package is managed internally, or externally
	 * by an external Quota Management system.
	 * <p>
	 * Can be set to <code>0</code> (internal) or <code>1</code> (external).
	 */
	private int quotaMgmtMode;

	/**
	 * Defines the set of service rules of the package. Each service rule is
	 * associated with a service.
	 * <p>
	 * Can be set to an array of Service Rules.
	 * 
	 * @see #setServiceRule
	 */
	private ServiceRuleArray serviceRuleListArray;

	/**
	 * Index of the VAS table used by this package.
	 */
	private int vasTableIndex;

	/**
	 * Used for RDR export of account attack notifications. If true, the Package
	 * will be exported in the RDR.
	 */
	private boolean attackSignalingRdrEnabled;

	// holds the quota bucket profile data
	private QuotaProfileData myProfileData = null;

	private boolean isContentFilteringEnabled = false;

	/**
	 * The add-on group of an add-on package, counted from 1, and that group's name; 0 for a
	 * package that is no add-on.
	 */
	private int addOnGroupIndex;
	private String addOnGroupName;

	/**
	 * The combo index of a package that stands for a package combo, counted from 1, and its
	 * combo; 0 for any other package.
	 */
	private int packageComboIndex;
	private transient PackageCombo packageCombo;

	/**
	 * The package name. Must be unique.
	 */
	String name;

	/**
	 * Flag set while duplicating a Package
	 */
	private static boolean isDuplicatePackage = false;

	/**
	 * Construct an unused Package, setting the resolution to daily and
	 * allocating a free counter index if the policy has a package list.
	 * 
	 * @param policy
	 *            An initiated Policy, which specifies the parent policy that
	 *            this package belongs to.
	 */
	public Package(Policy policy) {
		this.policy = policy;
		setUsed(false);
		initPackage();
	}

	public boolean areLimitsSetForServiceRules() {
		for (int i = 0; i < getServiceRuleListArray().getSize(); i++) {
			ServiceRule serviceRule = getServiceRuleListArray().getAt(i);
			for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; ++tfIdx) {
				Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);
				// The four bandwidth values are compared against 4294967295 (2^32-1), which marks
				// a bandwidth as not limited. Any other value in any time frame of any service
				// rule counts as a set limit.
				if ((rule.getPreBreachUpstreamBW() != Rule.UNLIMITED_BANDWIDTH)
						|| (rule.getPreBreachDownstreamBW() != Rule.UNLIMITED_BANDWIDTH)
						|| (rule.getPostBreachUpstreamBW() != Rule.UNLIMITED_BANDWIDTH)
						|| (rule.getPostBreachDownstreamBW() != Rule.UNLIMITED_BANDWIDTH))
					return true;
			}
		}
		return false;
	}

	/**
	 * @return An identical copy of this <code>Package</code> instance,
	 *         attached to the same {@link Policy}. The counter index is not
	 *         copied, therefore the cloned package will use the
	 *         parent-package-shared counter.
	 */
	public Object clone() {
		// The constructor may allocate a free counter index. The clone overwrites it with -1
		// below, so the clone shares its parent's counter.
		Package obj = new Package(policy);

		// initializing simple properties
		obj.name = name;
		obj.description = description;

		// initializing service rule chain properties
		obj.serviceRuleListArray = (ServiceRuleArray) getServiceRuleListArray()
				.clone();
		obj.parentPkgIndex = parentPkgIndex;
		// For the default package the copied parent index is replaced with the default package
		// index.
		if (isDefaultPackage())
			obj.parentPkgIndex = getPkgList().getDefaultPackageIndex();
		obj.counterIndex = -1;
		// The profile data is deep-copied through NewPackageData.clone, so the clone does not
		// share the controllers with this package.
		obj.pkgData = (IPackageData) ((NewPackageData) getDefaultProfileObj())
				.clone();
		obj.aggPeriodType = aggPeriodType;
		obj.calendarIndex = calendarIndex;
		obj.attackSignalingRdrEnabled = attackSignalingRdrEnabled;
		obj.vasTableIndex = vasTableIndex;
		obj.quotaMgmtMode = quotaMgmtMode;
		obj.isContentFilteringEnabled = isContentFilteringEnabled;
		obj.addOnGroupIndex = addOnGroupIndex;
		obj.packageComboIndex = packageComboIndex;

		// any fields that use services must be attached to the policy
		obj.setPolicy(policy);
		return obj;
	}

	/**
	 * isDuplicatePackage is static and is read by fromStream during Utilities.copy. It tells
	 * fromStream not to replace the profile data that was set in advance. If the copy throws, the
	 * flag stays true.
	 */
	public Package duplicatePkg() {
		isDuplicatePackage = true;
		// The free counter index is taken before the new Package is built, because the constructor
		// itself may allocate one. It is only used if this package has an exclusive counter.
		int freeCounterIndex = policy.getPackageList().getNextFreeCounterIndex();
		Package newPkg = new Package(policy);
		newPkg.setProfileData(myProfileData);
		try {
			Utilities.copy(this, newPkg);
			isDuplicatePackage = false;
		} catch (ImportExportException e1) {
			logcat.error(e1.getMessage(), e1);
			throw new RuntimeException(e1.getMessage());
		}

		if (isExclusivePackageCounterEnabled()) {
			newPkg.counterIndex = freeCounterIndex;
		} else {
			newPkg.counterIndex = -1;
		}

		// The copy gets this package's name with any trailing " (n)" removed, then " (n)" added
		// with the first n not already in use.
		setDuplicatePkgName(this, newPkg);

		return newPkg;
	}

	/**
	 * Read a Package from the specified <code>BufferedReader</code> .
	 * <p>
	 * The method implements version backward compatibility.
	 * 
	 * @see Utilities
	 */
	public void fromStream(BufferedReader in, Formatter f)
			throws ImportExportException {
		f.readChildSeparator(in);
		// An unused package stores only its active flag, so nothing more is read for it.
		super.fromStream(in, f, "is_package_active");
		if (!isUsed())
			return;

		name = BasicObject.parseStringValue(in, f, "name");

		description = BasicObject.parseStringValue(in, f, "description");

		XMLFormatter xmlf = (XMLFormatter) f;
		float pqbFormat = xmlf.getPqbFormat();
		// Stream versions are compared as floats, so each threshold below selects which elements
		// exist in the input. Elements read only to skip them must still be consumed in order, or
		// every later parse reads the wrong element.
		if (pqbFormat <= 24.0f) {
			xmlf.readElement(in, "enable_network_usage_RDR");
			xmlf.readElement(in, "generate_online_nur");
			xmlf.readElement(in, "block_reports_quota_per_TimeFrame");
		}

		f.parse(in, getServiceRuleListArray(), "service_rule_array");
		// Formats up to 13 may lack a rule for the default service, so one is created here and the
		// rules are given this package's index.
		if (pqbFormat <= 13.0f) {
			createDefaultRuleForDefaultService();
			getServiceRuleListArray().setPackageIndex(getPackageIndex());
		}

		parentPkgIndex = BasicObject.parseIntValue(in, f, "parent_package_index");
		// Formats before 18 have no usable parent index. The first package in the list has no
		// parent (-1), and every other package gets the default package as its parent.
		if (pqbFormat < 18.0f) {
			if (getPkgList().getInternalList().indexOf(this) == 0)
				parentPkgIndex = -1;
			else
				parentPkgIndex = getPkgList().getDefaultPackageIndex();
		}

		if (pqbFormat < 11.0f) {
			// just here to read exported policies
			xmlf.readElement(in, "childen_packages_indexes");
		}

		PrimitiveList ruleBWCArray = null;
		if (pqbFormat < 21.0) {
			ruleBWCArray = initDeprecatedPackageDataArray();
			BasicObject.parseListValue(ruleBWCArray, in, f, "profiles_array");
		}

		// The mutator is set on the profile before parsing, so that legacy BWC information read
		// during parsing is collected for the conversion below.
		BWCMutator bwcMutator = new BWCMutator();
		NewPackageData pkgData = (NewPackageData) getDefaultProfileObj();
		pkgData.setBwcMutator(bwcMutator);
		f.parse(in, pkgData, "default_profile");

		if (pqbFormat < 21.0) {
			xmlf.readElement(in, "is_Profile_set_for_time_frame");
		}
		if (pqbFormat < 30.0) {
			bwcMutator.parseLegacyUsedBWC(in, f);
		}

		// all formats have aggregation period
		aggPeriodType = BasicObject.parseByteValue(in, f, "resolution");
		// but weekly/monthly aggregation periods are no longer supported
		if (aggPeriodType == AGGREGATED_PERIOD_MONTHLY
				|| aggPeriodType == AGGREGATED_PERIOD_WEEKLY) {
			aggPeriodType = AGGREGATED_PERIOD_DAILY;
			Engage
					.fireWarningNotification("Package '"
							+ name
							+ "': Weekly/monthly aggregation periods are no longer supported, changed to daily.");
		}

		if (pqbFormat < 21.0) {
			xmlf.readElement(in, "is_abstract_package");
		}

		if (pqbFormat < 11.0) {
			// just here to read exported policies
			xmlf.readElement(in, "new_parameters");
		}

		if (pqbFormat >= 1.0f)
			quotaMgmtMode = BasicObject.parseIntValue(in, f, "quota_managment_mode");

		if (pqbFormat >= 16.0f)
			calendarIndex = BasicObject.parseIntValue(in, f, "calendar_index");

		// The VAS table index exists in two separate version ranges: from 25702 up to but not
		// including 30000, and from 30017 on. Formats 30000 to 30016 have no such element.
		if ((pqbFormat < 30000.0f && pqbFormat >= 25702.0f) || pqbFormat >= 30017.0f) {
			vasTableIndex = BasicObject.parseIntValue(in, f, "vas_table_index");
		}

		if (pqbFormat >= 30017.0f) {
			attackSignalingRdrEnabled = BasicObject.parseBooleanValue(in, f,
					"attack_signaling_rdr_enabled");
		}

		// Streams older than 18 carry no counter index, so it is derived from the list position.
		// Position 64 maps to the last usage counter, position 63 to no exclusive counter (-1),
		// and any other position to its own index. For example, position 5 gives counter 5.
		if (pqbFormat >= 18.0f) {
			counterIndex = BasicObject.parseIntValue(in, f, "counter_index");
		} else {
			int numericId = getPkgList().getInternalList().indexOf(this);
			if (numericId == 64)
				counterIndex = PackageArray.getMaxUsageCounters() - 1;
			else if (numericId == 63)
				counterIndex = -1;
			else
				counterIndex = numericId;
		}

		// Quota buckets are read only from format 19 up to but not including 360002. From 360002
		// on, buckets come from the named quota profile read at the end.
		if (pqbFormat >= 19.0f && pqbFormat < 360002.00) {
			f.parse(in, getQuotaBucketsObj(), "quota_buckets");
		}

		if (pqbFormat >= 350235.0f) {
			f.parse(in, getAntiSpamSettingPerPackage(),
					"anti_spam_settings_per_package");
		}

		if (xmlf.getPqbFormat() >= 30016.0) {
			isContentFilteringEnabled = BasicObject.parseBooleanValue(in, xmlf,
					"is_content_filtering_enabled");
		}

		// For formats before 30, the controllers are rebuilt by the mutator from legacy data. The
		// veto listener must then be attached again, because the controller array has been
		// replaced.
		if (pqbFormat < 30.0) {
			pkgData.setBWControllers(bwcMutator.mutateBWControllers());
			pkgData.getBWControllers().setVetoChangeListener(createBWCVetoListener());
		}

		// This runs after the default profile and the legacy BWC data have been parsed.
		// ruleBWCArray is null for formats 21 and newer.
		RuleMutator.mutateRules(this, getDefaultProfile(), ruleBWCArray, pqbFormat);

		// Formats before 29 have the upstream controller at index 0 and the downstream controller
		// at index 1. Both are renamed to fixed names.
		if (pqbFormat < 29.0) {
			try {
				getBWControllers().getAt(1).setName("Default Downstream BWC");
				getBWControllers().getAt(0).setName("Default Upstream BWC");
			} catch (IllegalArgumentException e) {
				throw new ImportExportException(e);
			} catch (ItemNotFoundException e) {
				throw new ImportExportException(e);
			}
		}

		// The periodic notification elements are read only to consume them. At most 360003 one
		// counter element is read, at exactly 360004 a different one, and up to 360004 the usage
		// list; none of the values is kept.
		if (pqbFormat >= 350337.0) {
			if (pqbFormat <= 360003.0)
				BasicObject.parseIntValue(in, f,
						"conditional_redirect_periodic_method_counter");
			else if (pqbFormat == 360004)
				BasicObject.parseIntValue(in, f,
						"number_of_periodic_notification_used");
			if (pqbFormat <= 360004.0) {
				PrimitiveList tmpList = PrimitiveList.createListOfBasicObjects();
				f.parse(in, tmpList, "is_periodic_counter_notification_used");
			}
		}

		// While duplicating, the profile data was already set before the copy. Looking the profile
		// up by name here would replace it.
		if (!(pqbFormat < 360002.00)) {
			String pName = BasicObject.parseStringValue(in, f, "qpName");
			// While duplicating, myProfileData is already set
			if (!isDuplicatePackage) {
				setProfileData(policy.getQuotaData().getProfile(pName));
			}
			// A stream naming a quota profile that the policy does not hold fails the whole
			// import.
			if (myProfileData == null) {
				throw new ImportExportException("No matching quota profile found : "
						+ pName);
			}
			configureRules(myProfileData);
		}
	}

	/**
	 * This returns the counter of the nearest ancestor that has an exclusive counter, which may be
	 * this package itself.
	 */
	public int getActualCounterIndex() {
		return PackageArray.findNearestAncestorWithExclusiveCounter(policy, this,
				getParentPkgName(), isExclusivePackageCounterEnabled())
				.getCounterIndexObj();
	}

	public boolean isAddOnPackage() {
		return addOnGroupIndex != 0;
	}

	public int getAddOnGroupIndex() {
		return addOnGroupIndex;
	}

	public void setAddOnGroupIndex(int addOnGroupIndex) {
		this.addOnGroupIndex = addOnGroupIndex;
	}

	public void setAddOnGroupname(String addOnGroupName) {
		this.addOnGroupName = addOnGroupName;
	}

	public boolean isComboPackage() {
		return packageComboIndex != 0;
	}

	public int getPackageComboIndex() {
		return packageComboIndex;
	}

	public void setPackageComboIndex(int packageComboIndex) {
		this.packageComboIndex = packageComboIndex;
	}

	public void setPackageCombo(PackageCombo packageCombo) {
		this.packageCombo = packageCombo;
	}

	/**
	 * The usage counter of the package itself, -1 when it has none of its own.
	 */
	public int getCounterIndex() {
		return getCounterIndexObj();
	}

	public byte getAggregationPeriod() {
		return aggPeriodType;
	}

	/** Gets Bandwidth Controllers array */
	public BWControllerArray getBWControllers() {
		return ((NewPackageData) getDefaultProfile()).getBWControllers();
	}

	/**
	 * Gets the calendar index
	 * 
	 * @return Calendar index.
	 */

	public int getCalendarIndex() {
		return calendarIndex;
	}

	/**
	 * Gets the children packages in the package list of <code>Policy</code>.
	 * 
	 * @return Children packages in the package list of <code>Policy</code>
	 */
	public Package[] getChildrenPackages() {
		ArrayList list = new ArrayList();
		Iterator iter = getPkgList().iterator(false);
		while (iter.hasNext()) {
			Package otherPkg = (Package) iter.next();
			if (otherPkg.isGlobalRulePackage())
				continue;
			// Children are matched by comparing their parent index with this package's position in
			// the list. The global rule package is never counted as a child.
			if (otherPkg.getParentPkgIndex() == getNumericId())
				list.add(otherPkg);
		}
		return (Package[]) list.toArray(new Package[0]);
	}

	/**
	 * Gets the Counter Name associated from this Package.
	 * 
	 * @return The CounterName.
	 */
	public String getCounterName() {
		return PackageArray.generatetHypotheticalCounterName(policy, this,
				getParentPkgName(), isExclusivePackageCounterEnabled());
	}

	/**
	 * Gets description
	 * 
	 * @return The description of package
	 */
	public String getDescription() {
		return description;
	}

	public BWController getDownstreamPrimaryBWC() {
		return ((NewPackageData) getDefaultProfileObj()).getDownPrimaryBWC();
	}

	/**
	 * Gets the name of the package
	 * 
	 * @return The name of the package
	 */
	public String getName() {
		return name;
	}

	/**
	 * The method returns the index representing the current element in the array
	 * whose type is {@link PackageArray PackageArray}.
	 */
	public int getNumericId() {
		return getPkgList().getIndexOfItem(getName());
	}

	/**
	 * Gets the package index of service rule list array
	 * 
	 * @return The package index of service rule list array
	 */
	public int getPackageIndex() {
		return getServiceRuleListArray().getPackageIndex();
	}

	/**
	 * Gets parent package index
	 * 
	 * @return the parent package index
	 */
	public int getParentPkgIndex() {
		return parentPkgIndex;
	}

	/**
	 * Gets Parent package name.
	 * 
	 * @return The parent name of package if the parent name exists, else
	 *         <code> null </code>
	 */
	public String getParentPkgName() {
		// The default package has no parent and returns null. For any other package, a parent
		// index with no package there is rethrown unchecked.
		if (isDefaultPackage())
			return null;
		try {
			return getPkgList().getAt(getParentPkgIndex()).getName();

		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}
	}

	public Policy getPolicy() {
		return policy;
	}

	public BWController getPrimaryBWC(int direction) {
		// Direction 1 means upstream and 2 means downstream. Any other value is rejected.
		if (direction != 1 && direction != 2) {
			throw new IllegalArgumentException("Direction value " + direction
					+ " is an invalid value");
		}
		return direction == 2 ? getDownstreamPrimaryBWC()
				: getUpstreamPrimaryBWC();
	}

	/**
	 * Gets list of QuotaBuckets array
	 * 
	 * @return The list of {@link QuotaBucket QuotaBuckets} object
	 */
	public QuotaBucketsArray getQuotaBuckets() {
		return getQuotaBucketsObj();
	}

	/**
	 * Gets anti-spam settings per package
	 * 
	 * @return antiSpamSettingPerPackage
	 */
	public AntiSpamSettingPerPackage getAntiSpamSettingPerPackage() {
		if (antiSpamSettingPerPackage == null) {
			antiSpamSettingPerPackage = new AntiSpamSettingPerPackage(policy);
		}
		return antiSpamSettingPerPackage;
	}

	/**
	 * Gets quota manager mode
	 * 
	 * @return The quota manager mode
	 */
	public int getQuotaManagmentMode() {
		return quotaMgmtMode;
	}

	/**
	 * Gets the service rule which represents the input service name.
	 * 
	 * @param serviceRuleName
	 *            The name of the service
	 * @return The service rule of the service
	 */
	public ServiceRule getRule(String serviceRuleName)
			throws ItemNotFoundException {
		return getServiceRuleListArray().getServiceRule(serviceRuleName);
	}

	/**
	 * Gets the Used Bandwidth Controllers set of this package.
	 * 
	 * @return The Used Bandwidth Controllers set of this package
	 */
	public Set getRulesBWCSet() {
		HashSet usedBWCSet = new HashSet();
		Iterator iter = getServiceRuleList().iterator();
		while (iter.hasNext()) {
			ServiceRule srvRule = (ServiceRule) iter.next();
			for (Iterator ruleIter = srvRule.iterateRules(); ruleIter.hasNext();) {
				addRuleBWCsToSet(usedBWCSet, (Rule) ruleIter.next());
			}
		}

		return usedBWCSet;
	}

	/**
	 * Gets a <code>ServiceRule</code> for the input service rule index if
	 * one exists
	 * 
	 * @param serviceRuleIndex
	 *            The index of the service rule
	 * @return The service rule
	 */
	public ServiceRule getServiceRule(int serviceRuleIndex) {
		return getServiceRuleListArray().getAt(serviceRuleIndex);
	}

	/**
	 * Gets array of Service Rule list
	 * 
	 * @return The array of Service Rules
	 */
	public ServiceRuleArray getServiceRuleList() {
		return getServiceRuleListArray();
	}

	public BWController getUpstreamPrimaryBWC() {
		return ((NewPackageData) getDefaultProfileObj()).getUpPrimaryBWC();
	}

	public int getVasTableIndex() {
		return vasTableIndex;
	}

	/**
	 * This method returns if this package is the default package
	 */
	public boolean isDefaultPackage() {
		// This compares the object's own position in the internal list, not a lookup by name, so
		// it also works before the name is registered.
		int numericId = getPkgList().getInternalList().indexOf(this);
		int defaultPackageIndex = getPkgList().getDefaultPackageIndex();
		if (numericId == defaultPackageIndex)
			return true;

		return false;
	}

	/**
	 * Returns true if this Package assigned a Counter exclusively.<br>
	 * 
	 * @return true if this Package assigned a Counter exclusively
	 * 
	 */
	public boolean isExclusivePackageCounterEnabled() {
		// A counter index of -1 means no exclusive counter. Any other value, including 0, means
		// the package has one.
		if (counterIndex != -1)
			return true;

		return false;
	}

	/**
	 * This method returns if this package is under external quota management
	 * 
	 * @return true if the package is external quota management
	 */
	public boolean isExternalQuotaManagment() {
		if (getQuotaManagmentMode() == 1)
			return true;

		return false;
	}

	/**
	 * Returns whether subs is unknown
	 * 
	 * @return true if subs is unknown
	 */

	public boolean isUnknownSubs() {
		if (getNumericId() == getPkgList().getUnknownSubscriberPackageIndex())
			return true;

		return false;
	}

	/**
	 * Returns whether this is the global rule package
	 * 
	 * @return true if this is the global rule package
	 */

	public boolean isGlobalRulePackage() {
		if (getNumericId() == getPkgList().getGlobalRulePackageIndex())
			return true;

		return false;
	}

	/**
	 * Sets Quota Resolution (Aggregation period)
	 * 
	 * @param newAggregationPeriod
	 *            The new Aggregation period
	 */
	public void setAggregationPeriod(byte newAggregationPeriod) {
		switch (newAggregationPeriod) {
		case AGGREGATED_PERIOD_HOURLY:
		case AGGREGATED_PERIOD_DAILY:
		case AGGREGATED_PERIOD_WEEKLY:
		case AGGREGATED_PERIOD_MONTHLY:
			aggPeriodType = newAggregationPeriod;
			break;

		default:
			throw new IllegalArgumentException("Quota Resolution "
					+ newAggregationPeriod + " is an illegal value");
		}
	}

	/**
	 * Sets the calendar index.
	 * 
	 * @param calendarIndex
	 *            The index of calendar.
	 */
	public void setCalendarIndex(int calendarIndex) {
		this.calendarIndex = calendarIndex;
	}

	/**
	 * Sets the index of counter.
	 * 
	 * @param counterIndex
	 *            The index of the counter.
	 */
	public void setCounterIndex(int counterIndex) {
		this.counterIndex = counterIndex;
	}

	/**
	 * Sets description
	 * 
	 * @param newDescription
	 *            The description name of package
	 */
	public void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Sets a new name for the Package.
	 * 
	 * @param newName
	 *            The new name for the Package
	 * @throws DuplicateItemException
	 *             If newName is already used by another Package
	 */
	public void setName(String newName) throws DuplicateItemException {
		// The equality check comes before the null check, so name must not be null here, while
		// newName may be null. The same name is a no-op and does not count as a duplicate.
		if (name.equals(newName))
			return;

		if (newName == null || newName.length() == 0) {
			String msg = "Illegal empty Package name";
			logcat.error(msg);
			throw new IllegalArgumentException(msg);
		}

		PackageArray packageArray = getPkgList();
		verifyUniqueName(newName, packageArray);

		int pkgIndex = getNumericId();
		String oldName = name;
		HashMap nameToIndexMap = policy.getPackageList().getNameToIndexMap();
		// The name-to-index map is updated only if this exact object is in the package list. A
		// package that is not yet added only changes its own name field.
		if (pkgObjContainedInPkgArray()) {
			nameToIndexMap.remove(oldName);
			nameToIndexMap.put(newName, new Integer(pkgIndex));
		}

		name = newName;
	}

	public void setParentPackageIndex(int newParentPackageIndex)
			throws ItemNotFoundException {
		// The default package is the root of the hierarchy, so it cannot be given a parent.
		if (isDefaultPackage())
			throw new UnsupportedOperationException(
					"cannot set parent to default package");
		if (!getPkgList().isPackageIndexUsed(newParentPackageIndex))
			throw new ItemNotFoundException("no package at index "
					+ newParentPackageIndex);

		parentPkgIndex = newParentPackageIndex;
	}

	public void setParentPkg(String pkgName) throws ItemNotFoundException {
		setParentPackageIndex(getPkgList().getIndexOfItem(pkgName));
	}

	/**
	 * Sets the Quota manager mode. It can be external manager or internal
	 * manager.
	 * 
	 * @param mode
	 *            The quota manager mode
	 */
	public void setQuotaManagmentMode(int mode)
			throws IllegalArgumentException {
		if (mode != 0
				&& mode != 1) {
			throw new IllegalArgumentException("Illegal Quota Managment Mode.");
		}
		quotaMgmtMode = mode;
		// The new mode is also passed to every service rule, so the package and its rules stay in
		// step.
		for (Iterator sIter = getServiceRuleListArray().iterator(); sIter
				.hasNext();) {
			ServiceRule sRule = (ServiceRule) sIter.next();
			sRule.setQuotaManagmentMode(mode);
		}
	}

	/**
	 * Installs a new service rule in the rule set for the package.
	 * 
	 * @param serviceRule
	 *            The service rule to be installed in the package
	 */
	public void setServiceRule(ServiceRule serviceRule)
			throws DuplicateItemException, ItemNotFoundException {
		getServiceRuleListArray().add(serviceRule);
	}

	public void setUsed(boolean newUsed) {
		super.setUsed(newUsed);
	}

	public void setVasTableIndex(int vasTableIndex) {
		this.vasTableIndex = vasTableIndex;
	}

	public void toStream(PrintStream out, Formatter f) {
		f.writeChildSeparator(out);
		super.toStream(out, "is_package_active");
		// This mirrors fromStream: an unused package writes only its active flag. The fields are
		// written in the order the current format reads them.
		if (!isUsed())
			return;

		BasicObject.formatValue(out, name, "name");
		BasicObject.formatValue(out, description, "description");

		f.format(out, getServiceRuleListArray(), "service_rule_array");
		BasicObject.formatValue(out, parentPkgIndex, "parent_package_index");
		f.format(out, getDefaultProfileObj(), "default_profile");
		BasicObject.formatValue(out, aggPeriodType, "resolution");
		BasicObject.formatValue(out, getQuotaManagmentModeObj(),
				"quota_managment_mode");
		BasicObject.formatValue(out, calendarIndex, "calendar_index");
		BasicObject.formatValue(out, vasTableIndex, "vas_table_index");
		BasicObject.formatValue(out, attackSignalingRdrEnabled,
				"attack_signaling_rdr_enabled");
		BasicObject.formatValue(out, getCounterIndexObj(), "counter_index");

		f.format(out, getAntiSpamSettingPerPackage(),
				"anti_spam_settings_per_package");

		BasicObject.formatValue(out, isContentFilteringEnabled(),
				"is_content_filtering_enabled");

		// If no quota profile is set, the name "Default Profile" is written. On import, that name
		// must exist among the policy's quota profiles, or the import fails.
		BasicObject.formatValue(out, getProfileData() != null ? getProfileData()
				.getMyName() : "Default Profile", "qpName");

	}

	/**
	 * Generates a string representation of this UsableArrayElement.
	 */
	public String toString() {
		return "Package[name=" + name + ",id="
				+ (new Integer(getNumericId())) + "]";
	}

	private void addBWCtoSet(Set usedBWCSet, int index) {
		try {
			// An index with no controller (ItemNotFoundException) is skipped, so rules whose index
			// is unset add nothing.
			usedBWCSet.add(getBWControllers().getAt(index));
		} catch (ItemNotFoundException e) {
		}
	}

	private void addRuleBWCsToSet(Set usedBWCSet, Rule rule) {
		addBWCtoSet(usedBWCSet, rule.getPreDownBWCIdx());
		addBWCtoSet(usedBWCSet, rule.getPreUpBWCIdx());
		addBWCtoSet(usedBWCSet, rule.getPostDownBWCIdx());
		addBWCtoSet(usedBWCSet, rule.getPostUpBWCIdx());
	}

	/**
	 * A new package gets an exclusive counter only if the policy already has a package list.
	 * Otherwise the counter index stays at -1.
	 */
	private void allocateFreeCounterIndex() {
		if (policy != null && policy.getPackageList() != null) {
			int nextFreeCounterIndex = policy.getPackageList()
					.getNextFreeCounterIndex();

			counterIndex = nextFreeCounterIndex;
		}
	}

	private VetoableCollectionChangeListener createBWCVetoListener() {
		return new VetoableCollectionChangeListener() {
			public void vetoableAdd(CollectionChangeEvent evt)
					throws CollectionVetoException {
			}

			// A controller that is still referenced by any rule of this package cannot be removed.
			// A controller that is not in this package's array is not checked.
			public void vetoableRemove(CollectionChangeEvent evt)
					throws CollectionVetoException {
				BWController bwc = (BWController) evt.getElement();
				int bwcIdx = getBWControllers().getIndexOfItem(bwc.getName());
				if (bwcIdx == -1)
					return;
				Set usedBWCSet = getRulesBWCSet();
				if (usedBWCSet.contains(bwc))
					throw new CollectionVetoException("The BWC "
							+ bwc.getName() + " cannot be removed; "
							+ "There is a rule in this package that routes"
							+ " traffic through this BWC.");
			}
		};
	}

	private void createDefaultRuleForDefaultService() {
		try {
			Service defaultSrv = policy.getServiceList().getDefaultService();
			String svcName = defaultSrv.getName();
			// If a rule for the default service already exists, nothing is done, so the call can
			// safely be repeated.
			if (getServiceRuleList().contains(svcName)) {
				return;
			}

			ServiceRule rule = new ServiceRule(this);
			// State 1 is set on the default rule of the new service rule.
			rule.getDefaultRule().setState(Rule.RULE_STATE_ENABLED);
			rule.setServiceName(svcName);
			getServiceRuleList().add(rule);
		} catch (ItemNotFoundException e) {
			logcat.error(e, e);
			throw new RuntimeException(
					"Failed to create default rule for default service.");
		} catch (DuplicateItemException e) {
			logcat.error(e, e);
			throw new RuntimeException(
					"Failed to create default rule for default service.");
		}
	}

	// Appends " (n)" with the first n that gives an unused package name
	private String createDuplicatePkgName(String basicName) {
		// Trimming first turns "Gold (2)" into "Gold", so duplicating a duplicate yields "Gold
		// (3)" and not "Gold (2) (1)". The result can be the trimmed name itself if that is free.
		String origName = trimPkgName(basicName);
		String defaultName = origName;
		int counter = 0;
		Set pkgNames = new HashSet(Arrays.asList(policy.getPackageList()
				.getPackagesNames()));
		while (pkgNames.contains(defaultName))
			defaultName = origName + " (" + (++counter) + ")";

		return defaultName;
	}

	private void createNewProfileData() {
		pkgData = new NewPackageData(policy);
		getBWControllers().setVetoChangeListener(createBWCVetoListener());
	}

	private int getCounterIndexObj() {
		return counterIndex;
	}

	/**
	 * The method returns the profile for the package.
	 */
	private IPackageData getDefaultProfileObj() {
		if (pkgData == null) {
			createNewProfileData();
		}
		return pkgData;
	}

	private PackageArray getPkgList() {
		return policy.getPackageList();
	}

	private QuotaBucketsArray getQuotaBucketsObj() {
		if (quotaBucketsArray == null) {
			quotaBucketsArray = new QuotaBucketsArray();
		}
		return quotaBucketsArray;
	}

	private int getQuotaManagmentModeObj() {
		return quotaMgmtMode;
	}

	/**
	 * Gets the service rule list.
	 * 
	 * @return The service rule list.
	 */
	private ServiceRuleArray getServiceRuleListArray() {
		// Creating the array lazily also adds the default service rule. That needs a policy with a
		// service list, and it must happen before the array is used.
		if (serviceRuleListArray == null) {
			serviceRuleListArray = new ServiceRuleArray(this);
			createDefaultRuleForDefaultService();
		}
		return serviceRuleListArray;
	}

	private PrimitiveList initDeprecatedPackageDataArray() {
		ElementType pkgDataType = new ElementType("profile",
				DeprecatedPackageData.class);
		pkgDataType.setFactory(new TypedElementFactory() {
			public Object newInstance() {
				return new DeprecatedPackageData(policy);
			}
		});
		PrimitiveList arr = PrimitiveList.createList(pkgDataType);
		DeprecatedPackageData pkgData;
		// One legacy profile is created for each time frame, so that the old per-time-frame
		// "profiles_array" can be parsed into it.
		for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
			pkgData = new DeprecatedPackageData(policy);
			arr.add(pkgData);
		}
		return arr;
	}

	private void initPackage() {
		aggPeriodType = AGGREGATED_PERIOD_DAILY;
		calendarIndex = 0;
		attackSignalingRdrEnabled = false;
		vasTableIndex = 0;
		counterIndex = -1;
		description = "";
		name = "";
		parentPkgIndex = 0;
		// New packages start with external quota management (1), not internal.
		quotaMgmtMode = 1;
		allocateFreeCounterIndex();
	}

	private boolean pkgObjContainedInPkgArray() {
		Iterator iter = policy.getPackageList().iterator();
		while (iter.hasNext()) {
			if (this == iter.next()) {
				return true;
			}
		}
		return false;
	}

	private void setDuplicatePkgName(Package origPack, Package newPkg) {
		String dupName = createDuplicatePkgName(origPack.getName());
		newPkg.name = dupName;
	}

	private String trimPkgName(String name) {
		int lastSpaceIndex = name.lastIndexOf(" (");
		if (lastSpaceIndex < 0)
			return name;
		return name.substring(0, lastSpaceIndex);
	}

	private void verifyUniqueName(String newName, PackageArray packageArray)
			throws DuplicateItemException {
		if (packageArray.getNameToIndexMap().get(newName) != null) {
			throw new DuplicateItemException(newName);
		}
	}

	protected IPackageData getDefaultProfile() {
		return getDefaultProfileObj();
	}

	protected void removeServiceRules(String serviceName)
			throws ItemNotFoundException {
		getServiceRuleListArray().removeServiceRules(serviceName);
	}

	protected void renameServiceName(String oldServiceName,
			String newServiceName) {
		getServiceRuleListArray().renameServiceName(oldServiceName,
				newServiceName);
	}

	/**
	 * The method sets the package index.
	 */
	protected void setPackageIndex(int index) {
		getServiceRuleListArray().setPackageIndex(index);
	}

	protected void setPolicy(Policy policy) {
		this.policy = policy;
		getServiceRuleListArray().setPolicy(this.policy);
	}

	protected void setValueFrom(Package other) {
		this.policy = other.policy;
		this.name = other.name;
		this.description = other.description;
		getServiceRuleListArray().setValueFrom(other.getServiceRuleListArray());
		this.parentPkgIndex = other.parentPkgIndex;
		// As in clone, the counter index is not copied. The profile data is shared, not copied.
		this.counterIndex = -1;
		this.pkgData = other.getDefaultProfileObj();
		this.aggPeriodType = other.aggPeriodType;
		this.calendarIndex = other.calendarIndex;
		this.vasTableIndex = other.getVasTableIndex();
		this.attackSignalingRdrEnabled = other.attackSignalingRdrEnabled;
		this.setUsed(other.isUsed());
		this.quotaMgmtMode = other.getQuotaManagmentModeObj();
		this.addOnGroupIndex = other.addOnGroupIndex;
		this.packageComboIndex = other.packageComboIndex;
	}

	/**
	 * Packages are detected as duplicates by their toString form, which is the name plus the
	 * numeric id.
	 */
	protected void validateObject(HashMap map) throws Exception {
		if (map != null) {
			String str = this.toString();
			if (map.containsKey(str)) {
				throw new DuplicateItemException("Package already in PackageArray");
			} else {
				map.put(str, str);
			}
		}
		HashMap ruleMap = new HashMap();
		this.getServiceRuleListArray().validateObject(ruleMap);
	}

	/**
	 * returns: Map[QuotaBucket -> List[Rule]]
	 */
	public Map getBucketToRulesMapping() {
		HashMap bucketToRules = new HashMap();
		Iterator iter = getServiceRuleList().iterator();
		while (iter.hasNext()) {
			ServiceRule srvRule = (ServiceRule) iter.next();
			for (Iterator ruleIter = srvRule.iterateRules(); ruleIter.hasNext();)
				addBucketToRuleEntry(bucketToRules, (Rule) ruleIter.next());
		}
		return bucketToRules;
	}

	/**
	 * Adds the rule to the rule list of each of its quota buckets.
	 */
	private void addBucketToRuleEntry(HashMap bucketToRules, Rule rule) {
		QuotaBucketInterface bucket = rule.getDownQuotaBucket();
		addBucketToRuleEntry(bucketToRules, bucket, rule);
		// When the up and down buckets are the same object, the rule is added only once for it.
		// The session bucket is always added, so one rule can appear twice under the same bucket.
		if (bucket != rule.getUpQuotaBucket()) {
			addBucketToRuleEntry(bucketToRules, rule.getUpQuotaBucket(), rule);
		}
		addBucketToRuleEntry(bucketToRules, rule.getSessionQuotaBucket(), rule);
	}

	private void addBucketToRuleEntry(HashMap bucketToRules,
			QuotaBucketInterface bucket, Rule rule) {
		List rules = (List) bucketToRules.get(bucket);
		if (rules == null) {
			rules = new LinkedList();
			bucketToRules.put(bucket, rules);
		}
		rules.add(rule);
	}

	public boolean isAttackSignalingRdrEnabled() {
		return attackSignalingRdrEnabled;
	}

	public void setAttackSignalingRdrEnabled(boolean attackSignalingRdrEnabled) {
		this.attackSignalingRdrEnabled = attackSignalingRdrEnabled;
	}

	public boolean isContentFilteringEnabled() {
		return isContentFilteringEnabled;
	}

	public void setContentFilteringEnabled(boolean isContentFilteringEnabled) {
		this.isContentFilteringEnabled = isContentFilteringEnabled;
	}

	public boolean isAssignedConditionalRedirectToRule(
			int notificationIndex) {

		ServiceRuleArray serviceRuleArray = getServiceRuleList();
		for (int j = 0; j < serviceRuleArray.getSize(); j++) {
			// The default rule may stand in for several time frames, so it is checked only the
			// first time it is seen.
			boolean isDefaultRuleWasChecked = false;
			ServiceRule serviceRule = serviceRuleArray.getAt(j);
			for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
				Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);
				if (rule == null
						|| (isDefaultRuleWasChecked && rule == serviceRule
								.getDefaultRule())) {
					continue;
				}

				int preConRedirectIndex = rule.getPreConditionalRedirectIndex();
				int postConRedirectIndex = rule
						.getPostConditionalRedirectIndex();
				if (preConRedirectIndex == notificationIndex
						|| postConRedirectIndex == notificationIndex) {
					return true;
				}
				isDefaultRuleWasChecked |= rule == serviceRule.getDefaultRule();
			}
		}
		return false;
	}

	/***************************************************************************
	 * Number of distinct periodic conditional redirects assigned to the rules
	 */
	public int numOfAssignedPeriodicConditionalRedirect() {
		return countAssignedPeriodicConditionalRedirect().size();
	}

	/***************************************************************************
	 * Maps each periodic conditional redirect index to the number of times it
	 * is assigned to the rules
	 */
	public HashMap<Integer, Integer> countAssignedPeriodicConditionalRedirect() {
		ServiceRuleArray serviceRuleArray = getServiceRuleList();
		HashMap<Integer, Integer> countAssignedPeriodicConRedirect = new HashMap<Integer, Integer>();
		for (int j = 0; j < serviceRuleArray.getSize(); j++) {
			boolean isDefaultRuleWasChecked = false;
			ServiceRule serviceRule = serviceRuleArray.getAt(j);
			for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
				Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);
				if (rule == null
						|| (isDefaultRuleWasChecked && rule == serviceRule
								.getDefaultRule())) {
					continue;
				}

				int preConRedirectIndex = rule.getPreConditionalRedirectIndex();
				int postConRedirectIndex = rule
						.getPostConditionalRedirectIndex();
				updateRedirectHash(policy, countAssignedPeriodicConRedirect,
						preConRedirectIndex);
				updateRedirectHash(policy, countAssignedPeriodicConRedirect,
						postConRedirectIndex);
				isDefaultRuleWasChecked |= rule == serviceRule.getDefaultRule();
			}
		}
		return countAssignedPeriodicConRedirect;
	}

	/**
	 * Increments the count of the redirect index if it is periodic.
	 */
	private void updateRedirectHash(Policy policy,
			HashMap<Integer, Integer> countAssignedPeriodicConRedirect,
			int conRedirectIndex) {
		if (SubscriberRedirection.isPeriodicallyActivationFrequency(policy,
				conRedirectIndex)) {
			Integer conRedirectKeyIndex = new Integer(conRedirectIndex);
			Integer counter = countAssignedPeriodicConRedirect
					.get(conRedirectKeyIndex);
			if (counter == null) {
				counter = new Integer(1);
			} else {
				counter = new Integer(counter.intValue() + 1);
			}
			countAssignedPeriodicConRedirect.put(conRedirectKeyIndex, counter);
		}

	}

	public QuotaProfileData getProfileData() {
		return this.myProfileData;
	}

	public void setProfileData(QuotaProfileData profileData) {
		this.myProfileData = profileData;
		configureRules(profileData);
	}

	public void configureRules() {
		if (this.myProfileData != null)
			configureRules(this.myProfileData);
	}

	public void setQuotaBucketsArray(QuotaBucketsProfile profile)
			throws QuotaDataException {
		// The profile is registered in the policy only if its name is new. The package then keeps
		// its own converted copy of the profile.
		if (!(policy.getQuotaData().getProfilesList().isProfileNameExists(profile.getMyName()))) {
			policy.getQuotaData().getProfilesList().addProfile(QuotaBucketWrapper.getQuotaProfileData(profile));
		}

		QuotaProfileData pd = QuotaBucketWrapper.getQuotaProfileData(profile);
		pd.isExternal();
		myProfileData = QuotaBucketWrapper.getQuotaProfileData(profile);
		configureRules();
	}

	protected void configureRules(QuotaProfileData profileData) {
		ServiceRuleArray arr = getServiceRuleList();
		for (Iterator<ServiceRule> ir = arr.iterator(); ir.hasNext();) {
			ServiceRule next = ir.next();
			Rule r = next.getDefaultRule();

			try {
				Service service = r.getService();
				int upId = profileData.getUploadBucket(service, r).getId();
				int downId = profileData.getDownloadBucket(service, r).getId();
				int sessionId = profileData.getSessionBucket(service, r).getId();

				r.setUpQuotaBucket(upId);
				r.setDownQuotaBucket(downId);
				r.setSessionQuotaBucket(sessionId);

				// A non-zero bucket on the default rule turns off the global rule flag and the
				// rule frame flag.
				if (upId != 0
						|| downId != 0
						|| sessionId != 0) {
					r.setGlobalRule(false);
					r.setRuleFrame(false);
					r.setRuleFrameIndex(0);
				}

				// Gx profiles set only the default rule. Other types also fill each time-frame
				// rule, in TimeFrame.VALUES order, using the position i.
				if (profileData.getType() != QuotaInterfaceType.Gx) {

					// seed TF rules with values from profile
					Iterator tfIter = TimeFrame.VALUES.iterator();
					int i = 0;
					while (tfIter.hasNext()) {
						Rule rule = next
								.getRuleForTimeFrame((TimeFrame) tfIter.next());
						rule.setUpQuotaBucket(profileData.getUploadBucket(service,
								rule, i).getId());
						rule.setDownQuotaBucket(profileData.getDownloadBucket(
								service, rule, i).getId());
						rule.setSessionQuotaBucket(profileData.getSessionBucket(
								service, rule, i).getId());
						i++;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
