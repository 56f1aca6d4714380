/*
 * Holds one complete policy: packages, services, calendars, classification model, attack-detector
 * settings, listeners, time-frame names, redirect data and quota data. It reads and writes the
 * policy as pqb XML text through a Formatter. fromStream reads the sections in a fixed order,
 * choosing sections by the stored format number, then runs clean-up and upgrade passes over the
 * classification model, and runs a PolicyMutator last. toStream writes the same sections in the
 * newest layout and in the same order, so the two must change together. The classification
 * configuration is not created by the constructors; it must be set by fromStream or setClassCfg
 * before any call that reads it. Quota data is created on first use and registered for
 * service-change notifications.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.mng.AnomalyAttackManager;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.cisco.scasbb.backend.classification.mng.SignatureRepository;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.lorsaza.apps.console.quota.data.QuotaData;
import com.lorsaza.apps.console.quota.data.QuotaExternalType;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.PredefinedListenerData;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.RedirectSetParametersModel;
import com.lorsaza.apps.engage.management.RedirectSetParamsList;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;
import com.lorsaza.apps.engage.policy.mutators.ClassificationMutator;
import com.lorsaza.apps.engage.policy.mutators.PolicyMutator;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Category;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A Policy in the form manipulated by Engage.
 */
public class Policy implements java.io.Serializable, Formattable,
		IPolicyDirtyMarker {
	/**
	 * max bandwidth controllers that can be created within a package
	 */
	public static int MAX_BW_CONTROLLERS = 34;

	/**
	 * max number of bandwidth limiters
	 */
	public static int MAX_BW_LIMITERS = 1024;

	/**
	 * Four times MAX_BW_LIMITERS; like MAX_BW_LIMITERS, it is public and not final, and nothing in
	 * this class reads it.
	 */
	public static int MAX_BW_LIMITERS_10G = 4096;

	/** number of calendars in a policy */
	public static final int MAX_CALENDARS = 10;

	/** indicative max number of packages */
	public static int MAX_PACKAGES = EngageSMLConfiguration.getMaxPackages();

	/** the policy-level package that defines global rules */
	public static int GLOBAL_RULE_PACKAGE = EngageSMLConfiguration
			.getGlobalRulePackage();

	/**
	 * indicative max number of strings in a redirect array
	 */
	public static int MAX_REDIRECT_STRING_ARRAY = 128;

	/** indicative max number of services in a policy */
	public static int MAX_SERVICES = EngageSMLConfiguration.getMaxNumberServices();

	/** number of add-on groups; a package combo takes one add-on from each */
	public static final int MAX_ADD_ON_GROUPS = 10;

	/**
	 * number of add-on packages (templates); they take the package indexes above
	 * MAX_POLICY_APPLY_PACKAGES
	 */
	public static int MAX_ADD_ON_PACKAGES = 20;

	/** number of add-on packages one add-on group may hold */
	public static int MAX_ADD_ON_PACKAGES_PER_GROUP = MAX_ADD_ON_PACKAGES;

	/**
	 * the last index of the packages a policy applies: the global rule package; the add-on packages
	 * take the MAX_ADD_ON_PACKAGES indexes above it, below the unknown subscriber package
	 * (MAX_PACKAGES - 2)
	 */
	public static int MAX_POLICY_APPLY_PACKAGES = GLOBAL_RULE_PACKAGE;

	/** the choice, for an add-on package, of keeping the setting of the package it is added to */
	public static final String NO_OVERRIDE_FOR_ADD_ON_PACKAGE = "No Override";

	/** maximum number of timeframes supported by the platform */
	public static int MAX_TIMEFRAMES = 4;

	/** maximum number of time slots in a single rule */
	public static int MAX_RULEFRAMES = 10;

	/**
	 * used with isProtocolRedirectable(..) to signal that all signatures of a
	 * protocol are redirectable
	 */
	public static int PROTOCOL_SIGNATURES_REDIRECTABLE_ALL = 0;

	/**
	 * used with isProtocolRedirectable(..) to signal that some signatures of a
	 * protocol are redirectable
	 */
	public static int PROTOCOL_SIGNATURES_REDIRECTABLE_SOME = 1;

	/**
	 * used with isProtocolRedirectable(..) to signal that no signatures of a
	 * protocol are redirectable
	 */
	public static int PROTOCOL_SIGNATURES_REDIRECTABLE_NONE = 2;

	/**
	 * Public, non-final label string; nothing in this class reads it.
	 */
	public static String PLATFORM = "1GBE Platform";



	/**
	 * log4j category used for the error, warning and debug messages of every method here,
	 * including the static ones.
	 */
	static private Category logcat = Category.getInstance(Policy.class);

	/**
	 * Builds the fallback description from the "user.name" system property and the current time as
	 * printed by java.util.Date. Both constructors use it, the second one whenever it is given a
	 * null or empty text.
	 */
	private static String generateDefaultDescriptionText() {
		StringBuilder sb = new StringBuilder();

		sb.append("username=").append(System.getProperty("user.name"));
		sb.append("; time=").append(new java.util.Date());

		return sb.toString();
	}

	/**
	 * The repository of the anomaly detector configurations the application
	 * has. In SCE 2000, a repository is a list.
	 * This attribute is mandatory.
	 */
	private DetectorRepository anomalyDetectorRepository;

	/**
	 * The current configuration of the attack detector: whether it is enabled
	 * or not.
	 */
	private boolean attackDetectorEnabled;

	/**
	 * Maintains information about the calendars.
	 */
	private CalendarArray calendarList;
	
	/**
	 * Maintains information about markings.
	 */
	private ToSMarkingArray	tosMarkingArray;

    /**
     * Maintains advanced redirect parameters per rule).
     */
    private RedirectSetParamsList advancedRedirectSetDataArray;;
    
	/**
	 * The configuration information about the various classification
	 * entities: zones, services, protocols, signatures, etc.
	 * This attribute is mandatory.
	 */
	private ClassificationConfiguration classCfg;

	/**
	 * An unsynchronized set of (name, value) property pairs of arbitrary type.
	 * The policy writes to this Properties object to preserve all property-like 
	 * values that should not be persisted in the pqb file.
	 * Setting the values from the policy code can trigger PropertyChangeEvents.
	 * Reading values does not force event firing.
	 */
	private transient NotifyingProperties customNonPersistentProperties;
	
	/**
	 * The string form of this policy, as it can be presented to a human.
	 * It is by default autogenerated, if no text has been provided.
	 */
	private String description;

	/**
	 * Version of policy - used to upgrade from older versions. 
	 */
	private String upgradeVersion;
	
	/**
	 * Keeps all the DSS related configuration.
	 */
	private DynamicSignaturesScript dynamicSignaturesScript;

	/** Time of the last apply of the policy, -1 if it was never applied.
	 */
	private long lastApplyTimestamp;

	/**
	 * Maintains the notification (traps) information about listeners.
	 * In SCE 2000 a notification is as a list.
	 * This attribute is mandatory.
	 */
	private PrimitiveList listenersDataList;
	
	/**
	 * In SCE 2000 it is simply an array.
	 * The concept of package is used to separate between 2 sets of traffic
	 * a) Which belong to the known (by IP range) subscribers
	 * b) Which belong to the unknown subscribers.
	 */
	private PackageArray packageList;
	

	/***
	 * Some settings that are specific for the policy.
	 */
	private PolicySettings policySettings;
	

	/***
	 * Maintain information about protocol families.
	 */
	private ProtocolFamilyArray protocolFamilies;

	/**
	 * Maintain Named Redirect Strings. Each entry here defines a name
	 * which is used and the index.
	 */
	private ProtocolRedirectIndexNameArray redirectIndexNameList;

	/**
	 * Maintain information about services.
	 */
	private ServiceArray serviceList;

	/**
	 * Maintain information about notification subscriptions
	 */
	private SubNotificationArray subNotifications;

	/**
	 * Keeps the names of the time-frames. there is a fixed number of
	 * them (MAX_TIMEFRAMES) and they are described in the enumeration
	 * class TimeFrame.
	 */
	private PrimitiveList timeFrameNames;

	/**
	 * Keeps the names of the RuleFrame. there is a fixed number of
	 * them and they are described in the enumeration
	 * class RuleFrame.
	 */
	private PrimitiveList ruleFrameNames;

	/**
	 * Keeps the conditional redirect notifications of the policy.
	 */
	private SubscriberRedirectionArray conditionalRedirectNotificationsArr;

	/**
	 * The add-on groups of the policy's add-on packages.
	 */
	private AddOnGroupArray addOnGroupList = new AddOnGroupArray();

	/**
	 * Created lazily by getQuotaData, which also registers it in myServiceChangeArray; fromStream
	 * loads it from "quota_profiles" or upgrades older formats into it.
	 */
	private QuotaData myQuotaData = null;
	
	/**
	 * Listeners told about service changes by notifyServiceChange. Because it is a HashSet, a
	 * listener added twice is held once, and the notification order is not defined.
	 */
	private HashSet<ServiceChangeListener> myServiceChangeArray = new HashSet<ServiceChangeListener>();
	
	/**
	 * Remember last read pqb format id.
	 */
	float pqbFormat = XMLFormatter.getCurrentXMLFormatId();

        /** indicates if all attack detectors are enabled or not */
    private boolean enableAllAttackFilters = false;
	/**
	 * Constructs a new policy with default start-up configuration values.
	 */
	public Policy() {
		// Delegates to the text constructor, so both constructors build the same start-up lists
		// and packages.
		this(generateDefaultDescriptionText());
	}

	/**
	 * Constructs a new policy with the specified text description and
	 * default start-up configuration values.
	 */
	public Policy(String descriptionText) {
		// Both null and "" fall back to the generated text, so description is never empty after
		// construction.
		if (descriptionText == null || descriptionText.length() == 0)
			descriptionText = generateDefaultDescriptionText();
		
		// The arrays receive this policy and exist before the two start-up packages below are
		// built with it; the classification configuration and the detector repository stay null
		// until fromStream or a setter fills them.
		this.serviceList = new ServiceArray(this);
		this.calendarList = new CalendarArray(this);
		this.tosMarkingArray = new ToSMarkingArray();
        this.advancedRedirectSetDataArray = new RedirectSetParamsList();  
		this.redirectIndexNameList = new ProtocolRedirectIndexNameArray(this);
		this.conditionalRedirectNotificationsArr = new SubscriberRedirectionArray(this);
		this.packageList = new PackageArray(this);
		// Starts with no listeners of the predefined listener type; fromStream fills the list from
		// "listeners_data", or from restoreLostListenerData for formats 30000 to 30006.
		this.listenersDataList = PrimitiveList.createList(PredefinedListenerData.getPredefinedListenerType());

		// A failure to name or add this package is wrapped in RuntimeException, so construction
		// either yields both start-up packages or fails.
		Package pack = new Package(this);
		try {
			pack.setName("Default Package");
			this.packageList.add(pack);
		} catch (Exception exc) {
			logcat.error("Add default Package failed", exc);
			throw new RuntimeException("Add default Package failed");
		}

		pack = new Package(this);
		try {
			pack.setName("Unknown Subscriber Traffic");

			this.packageList.add(pack);
                        // The package is added first and then moved by name to the index
                        // PackageArray reserves for unknown subscribers, so that it does not keep
                        // the ordinary slot add gave it.
                        this.packageList.setPackageIndex(
				"Unknown Subscriber Traffic", packageList.getUnknownSubscriberPackageIndex());
		} catch (Exception exc) {
			logcat.error("Add default Package failed", exc);
			throw new RuntimeException("Add default Package failed");
		}

		// Created after the packages exist, since it is handed the same policy the packages were
		// just added to.
		this.policySettings = new PolicySettings(this);
		
		this.description = descriptionText;
		// Marker value that fromStream overwrites from "upgrade_str" for formats 350338 and above;
		// toStream always writes whatever value is held.
		this.setUpgradeVersion("No Upgrade");

		// Seeded from the enumeration list in its order; getRealTimeFrameName maps a user name
		// back by position, so entry i must stay the name of enumeration entry i.
		this.timeFrameNames = PrimitiveList.createListOfBasicObjects();
		this.timeFrameNames.addAll(Arrays.asList(TimeFrame.timeFrame_List));
		
		// Same position-based mapping as the time-frame names, checked by getRealRuleFrameName
		// against RuleFrame.timeFrame_List.
		this.ruleFrameNames = PrimitiveList.createListOfBasicObjects();
		this.ruleFrameNames.addAll(Arrays.asList(RuleFrame.timeFrame_List));
		
		// -1 marks a policy that was never applied, as the field comment says; fromStream replaces
		// it with the stored "last_apply_timestamp".
		long noTimestamp = -1;
		this.dynamicSignaturesScript = new DynamicSignaturesScript();
		this.lastApplyTimestamp = noTimestamp;
	}

	/**
	 * Reads a policy written by toStream or by an older writer. Every section is read only when
	 * the stored pqb format number says it is present, and in the same order toStream writes it;
	 * reading a section out of order would hand the wrong element to the next parser. After all
	 * sections are in, the classification model is cleaned up and upgraded, and PolicyMutator runs
	 * last with the format number.
	 */
	public void fromStream(BufferedReader in, Formatter f)
			throws ImportExportException {
		f.readChildSeparator(in);

		// Requires an XMLFormatter; any other Formatter fails here with ClassCastException before
		// anything is read.
		XMLFormatter xmlf = (XMLFormatter) f;
		// Kept in the field so getPolicyPqbFormatId reports the loaded format, and so
		// PolicyMutator gets it at the end.
		pqbFormat = xmlf.getPqbFormat();
		
		// Formats below 30001 carry a "version" value; it is read only to move past it and is then
		// thrown away.
		if (pqbFormat < 30001) {
			BasicObject.parseStringValue(in, f, "version");
		}
		
		if (pqbFormat >= 350338 ){
			setUpgradeVersion(BasicObject.parseStringValue(in, f, "upgrade_str"));
		}
		
		// for pqb format 4.1, cut the upgrade string right after the "4.1.0" version
		if ( pqbFormat == 410000 ){
			try {
				if ( getUpgradeVersion() != null ) {
					int index = getUpgradeVersion().indexOf("4.1.0");
					int upgradeVersionLength = getUpgradeVersion().length(); 
					String upgrade_substr = null;
					if ( index != -1 && upgradeVersionLength > index ){
						upgrade_substr = getUpgradeVersion().substring(0, index+5 );
					}
					if ( upgrade_substr != null ){
						this.setUpgradeVersion(upgrade_substr);
					}
				}
				
			} catch (Exception e) {
				logcat.debug("Exception :" + e);
			}
		}
		
		// Very old formats (below 11) have a "new_parameters" element that is consumed and
		// ignored.
		if (pqbFormat < 11) {
			xmlf.readElement(in, "new_parameters");
		}

		// From format 30013 the DSS comes before the classification section, so its signatures can
		// be passed to the classification load below; formats 4 to 30012 read it later, after the
		// timestamp.
		if (pqbFormat >= 30013) {
			f.parse(in, dynamicSignaturesScript, "dynamic_signature_script");
		}
		
		// Formats below 30000 build the classification through ClassificationMutator. setClassCfg
		// is called before parsing, so the service list already points at the mutator's
		// configuration while "lists" and "protocols" fill it in.
		if (pqbFormat < 30000) {
			ClassificationMutator classMutator = new ClassificationMutator();
			setClassCfg(classMutator.getClassCfg());
			f.parse(in, classMutator, "lists");
			f.parse(in, classMutator, "protocols");
		} else {
			try {
				// DSS signatures take part only when DssImporter accepts the script; otherwise the
				// load gets an empty list. For formats 30000 to 30012 the script is still the
				// constructor's one at this point.
				List fromDss = DssImporter.isDssEngageCompatible(dynamicSignaturesScript) ? 
						dynamicSignaturesScript.getSignatures() : Collections.EMPTY_LIST;

				// Names are mapped to their current form before the load, so the loaded protocols
				// can find these signatures under the new names.
				renameSignatures(fromDss);
				
				// The classification section is handed over as its own XML input stream; an
				// IOException there becomes a RuntimeException, not an ImportExportException.
				InputStream xmlInStream = f.createXMLSubSectionInputStream(in);
				this.setClassCfg(ClassificationConfigurationManager.load(
						xmlInStream, fromDss));
			} catch (IOException ioe) {
				logcat.error("Failed parsing classification section.", ioe);
				throw new RuntimeException(ioe);
			}
		}
		
		// Formats 30000 to 30006 carry no "listeners_data" section, so the three default redirect
		// listeners are rebuilt instead of parsed.
		if(
		   (pqbFormat >= 30000) &&
		   (pqbFormat <= 30006)
		  ) {
			 restoreLostListenerData();
			}
		else
			f.parse(in, listenersDataList, "listeners_data");

		// The all-filters flag exists only from format 370001; older files keep the field's
		// initial false.
		if (pqbFormat >= 370001) {
			System.out.println("Inside all filters");
			enableAllAttackFilters = BasicObject.
				parseBooleanValue(in, f, "all_filters_enabled");
		}
		// Formats below 30300 have no detector section: detection is switched on and the default
		// anomaly configuration is loaded. A load failure aborts the import as
		// ImportExportException.
		if (pqbFormat < 30300) {
			attackDetectorEnabled = true;

			try {
				setDetectorRepository(AnomalyAttackManager.loadDefaultAttackConfiguration());
			} catch (IOException ioe) {
				logcat.error("Failed loading default anomaly attack configuration.", ioe);
				throw new ImportExportException(ioe);
			}
		} else {
			attackDetectorEnabled = BasicObject.parseBooleanValue(in, f, "detectors_enable");
			// A policy loaded with detection switched off never keeps the all-filters flag set,
			// even if the file stored it as true.
			if (!attackDetectorEnabled) enableAllAttackFilters = false;
			
			try {
				InputStream xmlInStream = f.createXMLSubSectionInputStream(in);
				setDetectorRepository(AnomalyAttackManager.load(xmlInStream));
			} catch (IOException ioe) {
				logcat.error("Failed parsing anomaly attack section.", ioe);
				throw new ImportExportException(ioe);
			}
		}
		
		// The order services, redirect index names, quota profiles, packages, policy settings
		// matches toStream and must stay that way.
		f.parse(in, this.serviceList, "services");
		f.parse(in, this.redirectIndexNameList, "redirect_index_names");
		// Quota profiles are stored only from format 360002; for older files getQuotaData creates
		// a default here being skipped, and the quota upgrade near the end fills it.
		if (!(pqbFormat < 360002))
			f.parse(in, this.getQuotaData(), "quota_profiles");
		f.parse(in, this.packageList, "packages");
		f.parse(in, this.policySettings, "policy_settings");

		// Formats below 16 hold a single "time_frame_matrix"; it is read into a new matrix and
		// becomes calendar 0. Newer formats read all calendars further down instead.
		if (pqbFormat < 16) {
			TimeSlotMatrix timeSlotMatrix = new TimeSlotMatrix(this);
			f.parse(in, timeSlotMatrix, "time_frame_matrix");
			try {
				calendarList.set(0, timeSlotMatrix);
			} catch (DuplicateItemException dei) {
				logcat.error(dei.getMessage(), dei);
				throw new RuntimeException(dei.toString());
			}
		}

		// The description is stored under the element name "domain", matching toStream.
		description = BasicObject.parseStringValue(in, f, "domain");
		logcat.debug("description=" + description);
		f.parse(in, this.timeFrameNames, "time_frame_names");
		// Rule frame names exist only from format 410000; older files keep the names the
		// constructor set.
		if (pqbFormat >= 410000){
			f.parse(in, this.ruleFrameNames, "rule_frame_names");
		}
		
		this.lastApplyTimestamp = BasicObject.parseLongValue(in, f, "last_apply_timestamp");

		try {
			// Formats 4 to 30012 store the DSS here, after the timestamp; any exception that is
			// not already an ImportExportException is wrapped in one.
			if (pqbFormat >= 4 && pqbFormat < 30013) {
				f.parse(in, this.dynamicSignaturesScript,
						"dynamic_signature_script");
			}
		} catch (Exception exc) {
			if (exc instanceof ImportExportException)
				throw (ImportExportException) exc;
			else
				throw new ImportExportException(exc);
		}

		// Formats 5 to 350336 store old subscriber notifications: they are converted into the
		// conditional redirect array, and rules that redirected through a breach access mode are
		// then pointed at notifications.
		if (pqbFormat >= 5 && pqbFormat < 350337) {
			subNotifications = new SubNotificationArray();
			f.parse(in,	this.subNotifications, "subnotifications");
			subNotifications.convertOldPqbToNewPqb(conditionalRedirectNotificationsArr, this);
			convertRedirectStringToNotification();
		}
		
		// From format 350337 the conditional redirect notifications are stored directly, so the
		// conversion above never runs for those files.
		if (pqbFormat >= 350337) {
			f.parse(in, this.conditionalRedirectNotificationsArr, "conditionalRedirectNotificationArray");
		}

		// Counterpart of the single-matrix branch above: from format 16 the full calendar list is
		// read.
		if (pqbFormat >= 16) {
			f.parse(in, this.calendarList, "calendars");
		}
		
		// A fresh ProtocolFamiliesManager wrapping this policy parses the "protocolfamilies"
		// section; formats below 25501 have none.
		if (pqbFormat >= 25501) {
			f.parse(in, this.getProtocolFamiliesManager(), "protocolfamilies");
		}

		// rename the default calendar
		this.calendarList.getDefaultTimeSlotMatrix().internalSetName(
				"Default Calendar");
		
		
		// ToS markings appear from format 31500; older files keep the empty array the constructor
		// made.
		if (pqbFormat >= 31500) {
			f.parse(in, tosMarkingArray, "tosmarking");
		}
		
		// From format 350159 the advanced redirect parameters are read; below it they are derived
		// from the redirect index names, which were read earlier and must already be in place.
		if (pqbFormat >= 350159) {
		    f.parse(in, advancedRedirectSetDataArray, "redirectSetParamsList");
		}
		
		if (pqbFormat < 350159) {
		    advancedRedirectSetDataArray.convertOldRedirectSetToNew(redirectIndexNameList);
		}
		

		// For formats without quota profiles the quota model is upgraded from the policy, and then
		// every package reconfigures its rules against it.
		if (pqbFormat < 360002) {
			QuotaData.upgradePolicy(this);
			this.refreshQuotaCfg();
		}

		// These passes run for every format; each step looks its item up by name first and does
		// nothing when the item is absent or already in the expected shape.
		modify3_5_0_ClickStreamSignatures();
		this.fixDuplicateProtocolElementYahooMessengerFileTransfer();
                this.fixDuplicateProtocolElementsRelatedToSkype();
		
		// Relinking of protocols to service elements runs only for files older than format 355000.
		if (pqbFormat < 355000) {
			fixSet350BuddyProtocols();
		}

		// The mutator runs after every section is loaded and every clean-up pass is done, and gets
		// the loaded format number.
		Policy policy = this;
		PolicyMutator policyMutator = new PolicyMutator(policy, pqbFormat);

		policyMutator.mutatePolicy();
	}

	/**
	 * Removes a fixed set of named signatures, protocols and services from the classification
	 * model. For each one found it first looks up its users with EcoreUtil.UsageCrossReferencer
	 * (signatures in the protocol list, protocols in the service list), removes those referrers,
	 * and only then removes the object itself, so no protocol or service element is left pointing
	 * at a removed item. Names not found are skipped.
	 */
	private void modify3_5_0_ClickStreamSignatures() {

		SignatureList signatureList = this.classCfg.getSignatureList();
		List signatures = signatureList.getSignatures();

		// 1. remove signature: "Generic Click Stream Event"
		NamedObject object = signatureList
				.findByName("Generic Click Stream Event");
		if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getProtocolList());
			ClassificationModelHelper.removeReferrers(crossReferences);
			signatures.remove(object);
		}

		// 2. remove signature: "Generic Click Stream Event - Unidirectional
		// Client Request"
		object = signatureList
				.findByName("Generic Click Stream Event - Unidirectional Client Request");
		if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getProtocolList());
			ClassificationModelHelper.removeReferrers(crossReferences);
			signatures.remove(object);
		}

		// 3. remove protocol "Generic Click Stream Event"
		ProtocolList protocolList = this.classCfg.getProtocolList();
		List protocols = protocolList.getProtocols();
		object = protocolList.findByName("Generic Click Stream Event");
		if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getServiceList());

			ClassificationModelHelper.removeReferrers(crossReferences);
			protocols.remove(object);
		}

		// 4. remove protocol "Intra Click Stream Event"
		object = protocolList.findByName("Intra Click Stream Event");
		if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getServiceList());

			ClassificationModelHelper.removeReferrers(crossReferences);
			protocols.remove(object);
		}

		// 5. remove protocol "Inter Click Stream Event"
		object = protocolList.findByName("Inter Click Stream Event");
		if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getServiceList());

			ClassificationModelHelper.removeReferrers(crossReferences);
			protocols.remove(object);
		}

		// 6. remove service "General Click Stream"
		ServiceList classServiceList = this.classCfg.getServiceList();
		List services = classServiceList.getServices();
		object = classServiceList.findByName("General Click Stream");
		// Services are removed twice: from the policy's own service array by name (a missing entry
		// is only logged) and from the classification service list.
		if (object != null) {
			try {
				this.getServiceList().remove("General Click Stream");
			} catch (ItemNotFoundException e) {
				logcat.warn("Failed to remove service", e);
			}
			services.remove(object);
		}

		// 7. remove service "General Click Stream" once more
		object = classServiceList.findByName("General Click Stream");
		if (object != null) {
			try {
				this.getServiceList().remove("General Click Stream");
			} catch (ItemNotFoundException e) {
				logcat.warn("Failed to remove service", e);
			}
			services.remove(object);
		}

		// 8. remove service "Inter-Host Click Stream"
		object = classServiceList.findByName("Inter-Host Click Stream");
		if (object != null) {
			try {
				this.getServiceList().remove("Inter-Host Click Stream");
			} catch (ItemNotFoundException e) {
				logcat.warn("Failed to remove service", e);
			}
			services.remove(object);
		}

		// 9. remove service "Intra Click Stream"
		object = classServiceList.findByName("Intra Click Stream");
		if (object != null) {
			try {
				this.getServiceList().remove("Intra Click Stream");
			} catch (ItemNotFoundException e) {
				logcat.warn("Failed to remove service", e);
			}
			services.remove(object);
		}
	}

	/**
	 * When the named signature is used by more than one protocol element in the protocol list,
	 * removes one element using it from the protocol of the same name. Example: two referrers
	 * found means the first matching element in that protocol is removed and one reference
	 * remains. The loop stops after the first removal, so each call removes at most one element.
	 */
	private void fixDuplicateProtocolElementYahooMessengerFileTransfer() {

		SignatureList signatureList = this.classCfg.getSignatureList();
		NamedObject object = signatureList.findByName("Yahoo Messenger File Transfer");
                if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getProtocolList());
                         // check if this is a duplication issue
			 if(crossReferences.size() > 1) {
			 	ProtocolList protocolList = this.classCfg.getProtocolList();
				// The returned list is not used; the lookup below goes through findByName.
				protocolList.getProtocols();
				object = protocolList.findByName("Yahoo Messenger File Transfer");
				if( object != null ) {
				  Protocol p = (Protocol)object;
				  List protocolElements = p.getProtocolElements();
				  for(int i=0 ; i < protocolElements.size() ; i++) {
				    ProtocolElement elem = (ProtocolElement)protocolElements.get(i);
				    if(elem.getSignature().getName().equals("Yahoo Messenger File Transfer")) {
				       protocolElements.remove(i);
					   break;
				    }
				  }
                }
			 }

		}
	}

	/**
	 * Applies the same rule as the previous method to three signatures: whenever one is referenced
	 * by more than one protocol element, the first element using it in the chosen protocol is
	 * removed. The first two checks use the protocol that has the signature's own name; the third
	 * takes the element out of a protocol whose name differs from the signature's.
	 */
	private void fixDuplicateProtocolElementsRelatedToSkype() {

		SignatureList signatureList = this.classCfg.getSignatureList();
		NamedObject object = signatureList.findByName("Behavioral SkypeOUT");
                if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getProtocolList());
                         // check if this is a duplication issue
			 if(crossReferences.size() > 1) {
			 	ProtocolList protocolList = this.classCfg.getProtocolList();
				protocolList.getProtocols();
				object = protocolList.findByName("Behavioral SkypeOUT");
				if( object != null ) {
				  Protocol p = (Protocol)object;
				  List protocolElements = p.getProtocolElements();
				  for(int i=0 ; i < protocolElements.size() ; i++) {
				    ProtocolElement elem = (ProtocolElement)protocolElements.get(i);
				    if(elem.getSignature().getName().equals("Behavioral SkypeOUT")) {
				       protocolElements.remove(i);
					   break;
				    }
				  }
                 }
			 }
		}

		object = signatureList.findByName("Behavioral SkypeIN");
                if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getProtocolList());
                         // check if this is a duplication issue
			 if(crossReferences.size() > 1) {
			 	ProtocolList protocolList = this.classCfg.getProtocolList();
				protocolList.getProtocols();
				object = protocolList.findByName("Behavioral SkypeIN");
				if( object != null ) {
				  Protocol p = (Protocol)object;
				  List protocolElements = p.getProtocolElements();
				  for(int i=0 ; i < protocolElements.size() ; i++) {
				    ProtocolElement elem = (ProtocolElement)protocolElements.get(i);
				    if(elem.getSignature().getName().equals("Behavioral SkypeIN")) {
				       protocolElements.remove(i);
					   break;
				    }
				  }
                 }
			 }
		}

		object = signatureList.findByName("Behavioral Skype VoIP");
                if (object != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) object, this.getClassificationCfg().getProtocolList());
                         // check if this is a duplication issue
			 if(crossReferences.size() > 1) {
			 	ProtocolList protocolList = this.classCfg.getProtocolList();
				protocolList.getProtocols();
				object = protocolList.findByName("Skype");
				if( object != null ) {
				  Protocol p = (Protocol)object;
				  List protocolElements = p.getProtocolElements();
				  for(int i=0 ; i < protocolElements.size() ; i++) {
				    ProtocolElement elem = (ProtocolElement)protocolElements.get(i);
				    if(elem.getSignature().getName().equals("Behavioral Skype VoIP")) {
				       protocolElements.remove(i);
					   break;
				    }
				  }
                 }
		 	  
			 }
		}
	}

	/**
	 * Attaches a named signature to its protocol when no protocol element uses it yet, by creating
	 * a new ProtocolElement through the classification factory. A missing protocol or signature
	 * raises a warning notification instead. It then gives each listed protocol that no service
	 * element refers to yet copies of the service elements of its partner protocol, so that it is
	 * classified into the same services.
	 */
	private void fixSet350BuddyProtocols() {
		ProtocolList protocolList = this.classCfg.getProtocolList();
		SignatureList signatureList = this.classCfg.getSignatureList();

		NamedObject signature = signatureList
				.findByName("Bittorrent Networking - Unidirectional Server Response");
		if (signature != null) {
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
					(EObject) signature, this.getClassificationCfg().getProtocolList());
			 // Only an unreferenced signature is attached, so a second run does not add a second
			 // element for it.
			 if(crossReferences.size() == 0) {
             // add sig to bittorent protocol -- 
                NamedObject protocol = protocolList.findByName("Bittorrent");
                if( protocol != null ) {
                   ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;
                   ProtocolElement pe = cFactory.createProtocolElement();
                   pe.setSignature((Signature)signature);
                   ((Protocol)protocol).getProtocolElements().add(pe);
                } else
                    Engage.fireWarningNotification("Unable to add signature \"Bittorent Networking-unidirectional Server response\" to protocol \"Bittorent\" because the protocol is missing");
			 }
		} else {
			Engage.fireWarningNotification("Unable to add signature \"Bittorent Networking-unidirectional Server response\" to protocol \"Bittorent\" because the signature is missing");
		}
		
		// Each pair is (protocol, buddy). A protocol already used by any service element, or
		// absent from the list, is left as it is.
		createBuddyProtocolServiceElements(protocolList, "BabelGum", "Joost");
		createBuddyProtocolServiceElements(protocolList, "RTMP", "Flash");
		createBuddyProtocolServiceElements(protocolList, "HULU", "Flash");
		createBuddyProtocolServiceElements(protocolList, "BBC iPlayer over RTMP", "BBC iPlayer");
		createBuddyProtocolServiceElements(protocolList, "Ventrilo", "Fring VoIP");
		createBuddyProtocolServiceElements(protocolList, "TeamSpeak", "Fring VoIP");
		createBuddyProtocolServiceElements(protocolList, "TVUPlayer", "BBC iPlayer");
		createBuddyProtocolServiceElements(protocolList, "GMail", "GoogleEarth");
		createBuddyProtocolServiceElements(protocolList, "PPFilm", "PPLive");
		createBuddyProtocolServiceElements(protocolList, "ABC iView", "Flash");
		createBuddyProtocolServiceElements(protocolList, "Naver", "Fring VoIP");
		createBuddyProtocolServiceElements(protocolList, "NateOn", "Fring VoIP");
		createBuddyProtocolServiceElements(protocolList, "pptp", "Hopster");
		createBuddyProtocolServiceElements(protocolList, "CUWorld Voice", "CUWorld");
		createBuddyProtocolServiceElements(protocolList, "Google Talk Voice", "Google Talk");
		createBuddyProtocolServiceElements(protocolList, "QQ Voice", "QQ");
		createBuddyProtocolServiceElements(protocolList, "UC Voice", "UC");
		createBuddyProtocolServiceElements(protocolList, "Google Talk File Transfer", "Google Talk");
		createBuddyProtocolServiceElements(protocolList, "MSN Messenger File Transfer", "MSN Messenger");
		createBuddyProtocolServiceElements(protocolList, "ICQ File Transfer", "ICQ");
		createBuddyProtocolServiceElements(protocolList, "MyJabber File Transfer", "MyJabber");
		createBuddyProtocolServiceElements(protocolList, "QQ File Transfer", "QQ");
		createBuddyProtocolServiceElements(protocolList, "UC File Transfer", "UC");
		createBuddyProtocolServiceElements(protocolList, "Yahoo Messenger File Transfer", "Yahoo Messenger");
		createBuddyProtocolServiceElements(protocolList, "CUWorld over RTP Voice", "CUWorld");
		createBuddyProtocolServiceElements(protocolList, "Yahoo Messenger Video", "Yahoo Messenger");
		createBuddyProtocolServiceElements(protocolList, "MSN Messenger Video", "MSN Messenger");
		createBuddyProtocolServiceElements(protocolList, "Skype File Transfer", "Skype");
		createBuddyProtocolServiceElements(protocolList, "Skype VoIP", "Skype");
		createBuddyProtocolServiceElements(protocolList, "Encrypted Bittorrent", "Bittorrent");
		createBuddyProtocolServiceElements(protocolList, "Behavioral SkypeIN", "Skype");
		createBuddyProtocolServiceElements(protocolList, "Behavioral SkypeOUT", "Skype");
		createBuddyProtocolServiceElements(protocolList, "SMTP Authenticated", "SMTP");
	}

	/**
	 * Looks up the protocol by name and copies service elements from the buddy only when no
	 * service element refers to the protocol yet. A failed copy is logged and reported as a
	 * warning notification, and the remaining pairs are still processed.
	 */
	private void createBuddyProtocolServiceElements(ProtocolList protocolList,
			String protocolName, String buddyName) {
		
		NamedObject protocol = protocolList.findByName(protocolName);
		if(protocol != null) {
			boolean hasServiceRefference = hasServiceRefference(protocol);
			if (! hasServiceRefference){
				// The buddy may not exist; findByName then gives null and the cast passes it on
				// unchanged.
				NamedObject buddy = protocolList.findByName(buddyName);
				try {
					
					createServiceElementsByBuddy((Protocol)protocol,(Protocol) buddy);
				} catch (ImportExportException e) {
					logcat.warn("Failed to set buddy protocol for protocol " + protocolName, e);
					Engage.fireWarningNotification("Failed to set Service element for protocol " + protocolName + " according to buddy protocol " + buddyName );
				}
			}
		}
	}
	
	/**
	 * Wraps the single protocol in a map only to get a Collection for
	 * UsageCrossReferencer.findAll. A non-empty result means at least one element of the service
	 * list refers to the protocol.
	 */
	private boolean hasServiceRefference(Object	protocol) {
		Map	map = new HashMap();
		map.put(protocol,protocol);
		Collection collection = map.values();
		Map serviceCrossReferences = EcoreUtil.UsageCrossReferencer.findAll(collection, this.getClassCfg().getServiceList());
		if (serviceCrossReferences != null && serviceCrossReferences.size() > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * The map's values are the buddies, so findAll returns, per buddy, the settings in the service
	 * list that reference it. Only settings whose service element has no flavor are kept; they are
	 * duplicated with the reference switched to the new protocol, and each copy goes into the
	 * service that holds its original.
	 */
	protected void createServiceElementsByBuddy(Protocol newProtocol, Protocol buddyProtocol) throws ImportExportException {
	    Map protocolToBuddyMap = new HashMap();
	    protocolToBuddyMap.put(newProtocol, buddyProtocol);
	    Collection buddies = protocolToBuddyMap.values();       
	    Map crossReferences = EcoreUtil.UsageCrossReferencer.findAll(buddies, this.getClassCfg().getServiceList());
	    Iterator iter = protocolToBuddyMap.entrySet().iterator();
	    while (iter.hasNext()){
	    	Map.Entry entry = (Map.Entry) iter.next();
	    	List refferrers = (List) crossReferences.get(entry.getValue());
	    	// A buddy with no referrers yields null from the map; the screening step turns that
	    	// into an empty list, so no copies are made.
	    	refferrers = screenServiceElementsWithFlavor(refferrers);
	    	List copies = ClassificationModelHelper.duplicateAndSetValue(refferrers, entry.getKey());
	    	addServiceElementToSameParent(refferrers, copies);
	    }
	}
	
	/**
	 * Keeps only referrers whose service element has a null flavor; a null input yields an empty
	 * list. Every setting's object must be a ServiceElement or the cast fails.
	 */
	protected List screenServiceElementsWithFlavor(List refferrers) {
		List screenList = new ArrayList();
		if (refferrers == null){
			return screenList;
		}
		
		Iterator iter = refferrers.iterator();
		while (iter.hasNext()){
			EStructuralFeature.Setting  pair = (EStructuralFeature.Setting) iter.next();
			if (((ServiceElement)pair.getEObject()).getFlavor() == null){
				screenList.add(pair);
			}	
		}
		return screenList;
	}

	/**
	 * Pairs each copy with the referrer at the same position, so both lists must have the same
	 * order and copies may not be longer than refferrers. Each copy is added to the Service that
	 * contains the original, which places it next to it.
	 */
	protected void addServiceElementToSameParent(List refferrers, List copies){
		
		for (int i = 0; i < copies.size(); i++){
			ServiceElement se =  (ServiceElement)((EStructuralFeature.Setting)refferrers.get(i)).getEObject();
			com.cisco.scasbb.backend.classification.Service srv = (com.cisco.scasbb.backend.classification.Service)se.eContainer();
			srv.getServiceElements().add(copies.get(i));
		}
		
	}
	
	/**
	 * Converts rules that redirect through breach access mode 2 into conditional redirect
	 * notifications. It walks used package indexes below MAX_PACKAGES - 1, every service rule and
	 * every time frame. Example: two rules with redirect index 3 get one new notification named
	 * "converted Redirect 3" with redirect set 3 and activation frequency 0, and both rules point
	 * at its index. Each converted mode is then reset to 0. An ItemNotFoundException stops the
	 * whole conversion and only prints the stack trace.
	 */
	private void convertRedirectStringToNotification() {

		try {
			HashMap<Integer,Integer> mapRedirectIndexToNotificationIndex = new HashMap<Integer,Integer>();
			PackageArray packages = this.getPackageList();
			for (int i = 0; i < Policy.MAX_PACKAGES - 1; i++) {

				if (packages.isPackageIndexUsed(i)) {
					Package pack = packages.getAt(i);
					ServiceRuleArray serviceRuleArray = pack.getServiceRuleList();

					for (int j = 0; j < serviceRuleArray.getSize(); j++) {
						ServiceRule serviceRule = serviceRuleArray.getAt(j);

						for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
							Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);

							int ruleRedirectIndex = rule.getInternalRedirectStringsIndex();
							// breach access mode 2 redirects by a redirect string
							if (rule.getPreBreachAccessMode() == 2 ||
								rule.getPostBreachAccessMode() == 2) {
								
								logcat.debug("rule " + rule.getServiceName() + " package " + 
										pack.getName() + " ruleRedirectIndex " + ruleRedirectIndex + " rule.getPreBreachAccessMode() " + rule.getPreBreachAccessMode());
								// The map from redirect index to notification index makes sure
								// each redirect index yields exactly one notification, however
								// many rules use it.
								if (mapRedirectIndexToNotificationIndex.containsKey(ruleRedirectIndex)) {
									logcat.debug("we allready created notification for this redirect so use it " + mapRedirectIndexToNotificationIndex.get(ruleRedirectIndex));
									if (rule.getPreBreachAccessMode() ==  2) {
										logcat.debug("setting notificatio nfor pre");
										// Each breach mode that is 2 gets its conditional
										// redirect index set, and both modes are reset below.
										rule.setPreConditionalRedirectIndex(mapRedirectIndexToNotificationIndex.get(ruleRedirectIndex));
									}
									if (rule.getPostBreachAccessMode() ==  2) {
										logcat.debug("setting notificatio for post");
										rule.setPostConditionalRedirectIndex(mapRedirectIndexToNotificationIndex.get(ruleRedirectIndex));
									}
								} else {
									SubscriberRedirection newNotification = getSubscriberRedirectionArray().addNewRedirectProfile();
									newNotification.setName("converted Redirect " + ruleRedirectIndex );
									newNotification.setRedirectSetIndex(ruleRedirectIndex);
									newNotification.setActivationFrequency(0);
									mapRedirectIndexToNotificationIndex.put(ruleRedirectIndex, newNotification.getIndex());
									

									if (rule.getPreBreachAccessMode() ==  2) {
										logcat.debug("setting notificatio nfor pre");
										rule.setPreConditionalRedirectIndex(mapRedirectIndexToNotificationIndex.get(ruleRedirectIndex));
									}
									if (rule.getPostBreachAccessMode() ==  2) {
										logcat.debug("setting notificatio for post");
										rule.setPostConditionalRedirectIndex(mapRedirectIndexToNotificationIndex.get(ruleRedirectIndex));
									}
								}
								// The reset comes after both indexes are set, so a rule whose pre
								// and post modes are both 2 gets both conditional indexes.
								if (rule.getPreBreachAccessMode() ==  2) {
									rule.setPreBreachAccessMode((byte) 0);
								}
								if (rule.getPostBreachAccessMode() ==  2) {
									rule.setPostBreachAccessMode((byte) 0);
								}

								// Once a default rule has been converted, its later time frames
								// are skipped and the next service rule is examined.
								if (rule.isDefaultRule()) {
									break;
								}

							}
						}
					}
				}
			}
		} catch (ItemNotFoundException e) {
			e.printStackTrace();
		}

	}

	// Updates all signature that their pqb name and their signature configuration
	// name are not equal
	private static void renameSignatures(List newSignatrueList) {
		// Maps old signature names to new ones using a properties resource found next to
		// ClassificationConfigurationManager; names missing from it stay unchanged. Renaming
		// happens in place on the given signatures, and a read failure becomes a RuntimeException.
		Properties signaturesRenamingMap = new Properties();
		try {
			signaturesRenamingMap.load(ClassificationConfigurationManager.class.
					getResourceAsStream("signatures_renaming.txt"));
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}
			
		for (int i = 0; i < newSignatrueList.size(); i++){
			Signature sig = (Signature) newSignatrueList.get(i);

			String name = sig.getName();
			String newName = (String) signaturesRenamingMap.get(name);
			if (newName != null){
				sig.setName(newName);
			}
		}
	}
	
	/**
	 * Rebuilds three redirectable listeners, each with its protocol name, redirect tunable name
	 * and default redirect string, for formats whose files lost the listener section.
	 */
	private void restoreLostListenerData() {
		PredefinedListenerData httpListenerData =
		  createListenerData("HTTP Browsing",
							 "GT_GLB_httpRedirectUrl",
							 "http://www.my-http-server.com/redirect.cgi");
		listenersDataList.add(httpListenerData);

		PredefinedListenerData streamingListenerData =
		  createListenerData("HTTP Streaming",
							 "GT_GLB_httpStreamingRedirectUrl",
							 "http://www.my-streaming-server.com/redirect.cgi");
		listenersDataList.add(streamingListenerData);

		PredefinedListenerData rtspListenerData =
		  createListenerData("RTSP Streaming",
							 "GT_GLB_rtspRedirectUrl",
							 "rtsp://www.my-streaming-server.com/redirect.rm");
		listenersDataList.add(rtspListenerData);
	}

	/**
	 * Builds one redirectable listener. A malformed redirect string aborts with RuntimeException,
	 * while an ItemNotFoundException is only logged and the listener is returned without that
	 * string.
	 */
	private PredefinedListenerData createListenerData(String protocolName,
													  String redirTunable,
													  String defaultUrl) {
		PredefinedListenerData listenerData =
		  new PredefinedListenerData(protocolName);

		listenerData.getProtocolName();
		listenerData.setIsRedirectable(true);
		listenerData.setPredefinedRedirectTunableName(redirTunable);
		try {
			listenerData.setRedirectString(defaultUrl);
		} catch (MalformedURLException mue) {
			logcat.error(mue, mue);
			throw new RuntimeException(mue);
		} catch (ItemNotFoundException infe) {
			logcat.error(infe, infe);
		}

		return listenerData;
	}


	/**
	 * Created with the policy; this class never reads, writes or streams it itself.
	 */
	public AddOnGroupArray getAddOnGroupList() {
		return addOnGroupList;
	}

	/**
	 * Number of add-on packages (templates) in the package list.
	 */
	public int getAddOnTemplatesSize() {
		int size = 0;
		for (Iterator iter = packageList.iterator(); iter.hasNext();) {
			if (((Package) iter.next()).isAddOnPackage()) {
				size++;
			}
		}
		return size;
	}

	public CalendarArray getCalendarList() {
		return calendarList;
	}

	
	public ToSMarkingArray	getToSMarkingArray()  {
		return	tosMarkingArray;
	}
	
	public ClassificationConfiguration getClassificationCfg() {
		return this.classCfg;
	}

	public DetectorRepository getDetectorRepository() {
		return anomalyDetectorRepository;
	}

	/**
	 * The field is transient, so after Java deserialization it is null; it is recreated empty
	 * here, which means the dirty flag kept in it does not survive serialization.
	 */
	public NotifyingProperties getCustomNonPersistentProperties() {
		if (customNonPersistentProperties == null)
			customNonPersistentProperties = new NotifyingProperties();
		
		return customNonPersistentProperties;
	}

	public DynamicSignaturesScript getDynamicSignatureScript() {
		return dynamicSignaturesScript;
	}

	public long getLastApplyTimestamp() {
		return lastApplyTimestamp;
	}

	public PrimitiveList getListenersDataList() {
		return listenersDataList;
	}

	public PackageArray getPackageList() {
		return this.packageList;
	}

	public PolicySettings getPolicySettings() {
		return this.policySettings;
	}

	/**
	 * @return a new ProtocolFamiliesManager handle that wraps 
	 * this policy
	 */
	public ProtocolFamiliesManager getProtocolFamiliesManager() {
		// A new wrapper on every call, so two calls never return the same object; it works on this
		// policy's own state.
		return new ProtocolFamiliesManager(this);
	}
	
	public ProtocolList getProtocolList() {
		// Goes through the classification configuration, so it requires that setClassCfg or
		// fromStream has run.
		return getClassificationCfg().getProtocolList();
	}

	public ProtocolRedirectIndexNameArray getProtocolRedirectIndexNameArray() {
		return redirectIndexNameList;
	}

	/**
	 * Finds the listener by exact protocol name; an unknown name gives ItemNotFoundException, and
	 * the indexed string comes from that listener.
	 */
	public String getProtocolRedirectString(String protocolName, int redirectIndex) throws ItemNotFoundException {
		PredefinedListenerData listener =
			getPredefinedListenerData(protocolName);
		
		return listener.getRedirectString(redirectIndex);
	}

	/**
	 * The cast assumes each entry of the redirect parameter list is a RedirectSetParametersModel.
	 */
	public RedirectSetParametersModel getProtocolRedirectParams(int redirectIndex) {
    	return (RedirectSetParametersModel) advancedRedirectSetDataArray.get(redirectIndex);
	}

    
    
	/**
	 * Maps a user-visible time-frame name to the enumeration name at the same position. Example:
	 * if entry 1 was renamed "Evening", then "Evening" gives TimeFrame.timeFrame_List[1]. Matching
	 * is exact and case-sensitive, and an unknown name gives ItemNotFoundException.
	 */
	public String getRealTimeFrameName(String name) throws ItemNotFoundException {
		for (int i = 0; i < this.timeFrameNames.size(); i++) {
			String obj =  (String) timeFrameNames.get(i);
			if (name.compareTo(obj) == 0) {
				return TimeFrame.timeFrame_List[i];
			}
		}
		throw new ItemNotFoundException("TimeFrame \"" + name + "\" is not defined in the Policy");
	}

	/**
	 * Same position-based lookup as getRealTimeFrameName, over the rule frame names and
	 * RuleFrame.timeFrame_List.
	 */
	public String getRealRuleFrameName(String name) throws ItemNotFoundException {
		for (int i = 0; i < this.ruleFrameNames.size(); i++) {
			String obj =  (String) ruleFrameNames.get(i);
			if (name.compareTo(obj) == 0) {
				return RuleFrame.timeFrame_List[i];
			}
		}
		throw new ItemNotFoundException("TimeFrame \"" + name + "\" is not defined in the Policy");
	}
	public ServiceArray getServiceList() {
		return this.serviceList;
	}

	/**
	 * Returns the same array as getSubNotifications; both expose the conditional redirect
	 * notifications.
	 */
	public SubscriberRedirectionArray getSubscriberRedirectionArray() {
		return conditionalRedirectNotificationsArr;
	}


	public SubNotificationArray getSubNotifications() {
		return this.conditionalRedirectNotificationsArr;
	}

	/**
	 * Copies the names into a new array of new String objects, so changing the result does not
	 * rename anything in the policy; setTimeFrameName or setTimeFrameNames must be used for that.
	 */
	public String[] getTimeFrameNames() {
		int size = this.timeFrameNames.size();
		String[] result = new String[size];

		for (int i = 0; i < size; i++) {
			String name =  (String) timeFrameNames.get(i);
			result[i] = new String(name);
		}

		return result;
	}
	
	/**
	 * Same copy behaviour as getTimeFrameNames, for the rule frame names.
	 */
	public String[] getRuleFrameNames() {
		int size = this.ruleFrameNames.size();
		String[] result = new String[size];

		for (int i = 0; i < size; i++) {
			String name =  (String) ruleFrameNames.get(i);
			result[i] = new String(name);
		}

		return result;
	}

	/**
	 * this function is for special cases where the user is NOT aware
	 * of the calendar he uses. The default behavior is to use the first 
	 * calendar.
	 */
	public TimeSlotMatrix getTimeSlotMatrix() {
		// Always calendar 0, the same slot setTimeSlotMatrix replaces.
		return calendarList.getDefaultTimeSlotMatrix();
	}

	/**
	 * Same lookup as the indexed variant, but returns the listener's non-indexed redirect string.
	 */
	public String getProtocolRedirectString(String protocolName) throws ItemNotFoundException {
		PredefinedListenerData listener = getPredefinedListenerData(protocolName);
		
		return listener.getRedirectString();
	}

	public ZoneList getZoneList() {
		return getClassificationCfg().getZoneList();
	}
	
	/**
	 * Provides information about the redirect capability of a protocol.
	 * A protocol's redirect capability may be partial, meaning that some
	 * signatures redirect, and others don't, or no redirect at all.
	 * 
	 * @param protocolName  the name of a predefined protocol
	 * @return the possible redirect capabilities
	 */
	public int isProtocolRedirectable(String protocolName) throws ItemNotFoundException {
		// Walks the protocol's elements and keeps the state of the previous one; it returns SOME
		// as soon as two elements disagree. Example: redirectable, redirectable gives ALL; not,
		// redirectable gives SOME; redirectable, not gives SOME. A protocol with no elements gives
		// NONE, and an element without a signature counts as not redirectable.
		Object obj = getClassCfg().getProtocolList().findByName(protocolName);
		if (obj == null) {
			throw new ItemNotFoundException("Protocol " + protocolName + " is not found");
		}
		
		Protocol p = (Protocol) obj;
		Iterator iterator = p.getProtocolElements().iterator();
		int redirectableState = PROTOCOL_SIGNATURES_REDIRECTABLE_NONE;
		boolean firstTime = true;
		while (iterator.hasNext()) {
			ProtocolElement element = (ProtocolElement) iterator.next();
			Signature signature = element.getSignature();
			boolean redirectable = signature==null ? false : signature.isRedirectable();
			// firstTime stops the starting NONE value from being taken as a real non-redirectable
			// element when the first element turns out to be redirectable.
			if ((!firstTime && redirectableState == PROTOCOL_SIGNATURES_REDIRECTABLE_NONE && redirectable) ||
			    (redirectableState == PROTOCOL_SIGNATURES_REDIRECTABLE_ALL && !redirectable)) {
				return PROTOCOL_SIGNATURES_REDIRECTABLE_SOME;
			}
			
			redirectableState = redirectable ? PROTOCOL_SIGNATURES_REDIRECTABLE_ALL : PROTOCOL_SIGNATURES_REDIRECTABLE_NONE;
			firstTime = false;
		}
		
		return redirectableState;
	}
	
	/**
	 * Sets the DSS of the policy and publishes its signatures
	 * to the signature repository.
	 */
	protected void setDynamicSignatureScript(DynamicSignaturesScript newDss) {
		// The signatures go to the class-level SignatureRepository, not into this policy. If
		// publishing fails, or the script is null, the repository is set to null so that it holds
		// no signatures from this script.
		this.dynamicSignaturesScript = newDss;
		if (this.dynamicSignaturesScript != null) {
			try {
				SignatureRepository.setDssSignatures(dynamicSignaturesScript.getSignatures());
			} catch (Exception exc) {
				logcat.error("Failed to set DSS signatures", exc);
				SignatureRepository.setDssSignatures(null);
			}
		} else {
			SignatureRepository.setDssSignatures(null);
		}
	}

	public void setLastApplyTimestamp(long newLastApplyTimestamp) {
		this.lastApplyTimestamp = newLastApplyTimestamp;
	}

	/**
	 * Replaces the whole package list; packages already built keep whatever policy they were
	 * created with.
	 */
	public void setPackageList(PackageArray list) {
		this.packageList = list;
	}

	public void setPolicySettings(PolicySettings settings) {
		this.policySettings = settings;
	}

	/**
	 * The listener must exist under the exact protocol name; the value is checked by the listener
	 * and can be rejected as a malformed URL.
	 */
	public void setProtocolRedirectString(String protocolName, int redirectIndex, String value)
	throws ItemNotFoundException, MalformedURLException {
		PredefinedListenerData listener =
			getPredefinedListenerData(protocolName);
	
		listener.setRedirectString(redirectIndex, value);
	}

	public void setProtocolRedirectString(String protocolName, String value)
	throws ItemNotFoundException, MalformedURLException {
		PredefinedListenerData listener =
			getPredefinedListenerData(protocolName);
	
		listener.setRedirectString(value);
	}

	public void setServiceList(ServiceArray list) {
		this.serviceList = list;
	}

	/**
	 * Replaces the array that both getSubscriberRedirectionArray and getSubNotifications return.
	 */
	public void setSubNotifications(SubscriberRedirectionArray subNotifications) {
		this.conditionalRedirectNotificationsArr = subNotifications;
	}


	/**
	 * Rejects an index outside the list and a name already held by another entry. The entry's own
	 * index is skipped, so renaming a frame to its current name is allowed.
	 */
	public void setTimeFrameName(int index, String newName) throws ItemNotFoundException, DuplicateItemException {
		if (index < 0 || index >= this.timeFrameNames.size()) {
			throw new ItemNotFoundException("TimeFrame index " + index + " is not found");
		}

		for (int i = 0; i < this.timeFrameNames.size(); i++) {
			if (i != index && newName.compareTo((String) this.timeFrameNames.get(i)) == 0) {
				throw new DuplicateItemException("TimeFrame name \"" + newName + "\" is already assigned to a time framme in the Policy");
			}
		}
		this.timeFrameNames.set(index, newName);
	}

	/**
	 * The enumeration's integer value is used as the list position.
	 */
	public void setTimeFrameName(TimeFrame frame, String newName) throws ItemNotFoundException, DuplicateItemException {
		int index = frame.getIntValue();
		setTimeFrameName(index, newName);
	}

	/**
	 * The array must have as many names as there are time frames, and all names must differ.
	 * Example: {"A","B","A","C"} fails when the second "A" is seen. The list is then rebuilt, so
	 * positions follow the array's order.
	 */
	public void setTimeFrameNames(String[] newNames) {
		if (newNames.length != this.timeFrameNames.size()) {
			throw new IllegalArgumentException(
					"Number of new names must be equal to the number of time-frames"
				);
		}
		
		Set names = new HashSet();
		for (int i = 0; i < newNames.length; i++) {
			if (names.contains(newNames[i])) {
				throw new IllegalArgumentException(
						"The specified time-frame name '" + newNames[i] + "' is not unique."
					);
			}
			
			names.add(newNames[i]);
		}
		
		this.timeFrameNames = PrimitiveList.createListOfBasicObjects();
		this.timeFrameNames.addAll(Arrays.asList(newNames));
	}

	/**
	 * this function is for special cases where the user is NOT aware
	 * of the calendar he uses. The default behavior is to use the first 
	 * calendar.
	 */
	public void setTimeSlotMatrix(TimeSlotMatrix newTimeSlotMatrix) {
		// Replaces calendar 0; a DuplicateItemException from the calendar list is logged and
		// rethrown as a RuntimeException.
		try {
			calendarList.set(0, newTimeSlotMatrix);
		} catch (DuplicateItemException dei) {
			logcat.error(dei.getMessage(), dei);
			throw new RuntimeException(dei.toString());
		}
	}

	/**
	 * Writes every section in the newest layout and in the order fromStream expects for the
	 * current format; legacy sections such as "version" or "subnotifications" are never written.
	 * getQuotaData creates default quota data if none exists, and an IOException becomes a
	 * RuntimeException.
	 */
	public void toStream(PrintStream out, Formatter f) {
		f.writeChildSeparator(out);

		try {
			BasicObject.formatValue(out, this.getUpgradeVersion(), "upgrade_str");

			f.format(out, this.dynamicSignaturesScript, "dynamic_signature_script");

			// The classification configuration is written by its manager straight to the stream,
			// not through the Formatter.
			ClassificationConfigurationManager.save(
					this.getClassificationCfg(), out);

			f.format(out, this.listenersDataList, "listeners_data");
			
			// Written before "detectors_enable", as fromStream reads them.
			BasicObject.formatValue(out, this.enableAllAttackFilters, "all_filters_enabled");
			BasicObject.formatValue(out, this.attackDetectorEnabled, "detectors_enable");

			AnomalyAttackManager.save(this.anomalyDetectorRepository, out);

			f.format(out, this.serviceList, "services");
			f.format(out, this.redirectIndexNameList, "redirect_index_names");
			f.format(out, this.getQuotaData(), "quota_profiles");
			f.format(out, this.packageList, "packages");
			f.format(out, this.policySettings, "policy_settings");

			BasicObject.formatValue(out, this.description, "domain");
			f.format(out, this.timeFrameNames, "time_frame_names");
			f.format(out, this.ruleFrameNames, "rule_frame_names");
			BasicObject.formatValue(out, this.lastApplyTimestamp, "last_apply_timestamp");

			f.format(out, this.conditionalRedirectNotificationsArr, "conditionalRedirectNotificationArray");
			f.format(out, this.calendarList, "calendars");
			f.format(out, this.getProtocolFamiliesManager(), "protocolfamilies");
			f.format(out, tosMarkingArray, "tosmarking");
	        f.format(out, advancedRedirectSetDataArray, "redirectSetParamsList");
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	protected ClassificationConfiguration getClassCfg() {
		return this.classCfg;
	}

	/**
	 * Linear search by exact protocol name that returns the first match; no match gives
	 * ItemNotFoundException.
	 */
	protected PredefinedListenerData getPredefinedListenerData(String name) throws ItemNotFoundException {
		for (int i = 0; i < this.listenersDataList.size(); i++) {
			PredefinedListenerData data = (PredefinedListenerData) listenersDataList.get(i);
			String predefinedProtocol = data.getProtocolName();
			if (predefinedProtocol.compareTo(name) == 0) {
				return data;
			}
		}
		throw new ItemNotFoundException("no such predefined protocol \"" + name + "\"");
	}

	protected ProtocolFamilyArray getProtocolFamilies() {
		return protocolFamilies;
	}

	/**
	 * Same search as getPredefinedListenerData, but answers true or false instead of throwing.
	 */
	protected boolean isProtocolPredefined(String name) {
		for (int i = 0; i < this.listenersDataList.size(); i++) {
			PredefinedListenerData data = (PredefinedListenerData) listenersDataList.get(i);
			String predefinedProtocol = data.getProtocolName();
			if (predefinedProtocol.compareTo(name) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Also points the policy's service array at the configuration's service list, so the argument
	 * must not be null and the two stay linked.
	 */
	protected void setClassCfg(ClassificationConfiguration classCfg) {
		this.classCfg = classCfg;
		this.getServiceList().setClassServiceList(classCfg.getServiceList());
	}

	protected void setDetectorRepository(DetectorRepository repository) {
		this.anomalyDetectorRepository = repository;
	}

	protected void setProtocolFamilies(ProtocolFamilyArray protocolFamilies) {
		this.protocolFamilies = protocolFamilies;
	}

	public boolean getAttackDetectorEnabled() {
		return attackDetectorEnabled;
	}

	public void setAttackDetectorEnabled(boolean enable) {
		this.attackDetectorEnabled = enable;
	}

	/**
	 * Stored as the string "true" or "false" under "dirty" in the non-persistent properties; the
	 * field comment notes that setting it may fire property change events.
	 */
	public void setDirty(boolean dirty) {
		this.getCustomNonPersistentProperties().setProperty("dirty", Boolean.toString(dirty));
	}

	/**
	 * Same as setDirty(true).
	 */
	public void setPolicyModified() {
		setDirty(true);
	}

	/**
	 * Checks whether policy mirroring is attached to Subscriber.
	 * @return <code>true</code> if one of the followings - quota, rule ot black list actions
	 *  has mirroring strategy
	 */
	public boolean isMirroringAttached() {
		// Checks used package indexes below MAX_PACKAGES - 1: each rule in each time frame, then
		// each anti-spam action of the package. The first hit returns true, and an
		// ItemNotFoundException is logged and also answered with true.
		try {
			PackageArray packages = getPackageList();
			for (int i = 0; i < Policy.MAX_PACKAGES - 1; i++) {
				
				if (packages.isPackageIndexUsed(i)) {
					Package pack = packages.getAt(i);
					{	// Check mirroring for the rules
						ServiceRuleArray serviceRuleArray = pack.getServiceRuleList();

						for (int j = 0; j < serviceRuleArray.getSize(); j++) {
							ServiceRule serviceRule = serviceRuleArray.getAt(j);

							for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
								Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);
								if (rule.isMirroringAttached())
									return true;
							}
						} 						
					}
					
					{	// Check mirroring for black list strategy
						List antiSpamActionSettings = pack.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList();
						for (Object next : antiSpamActionSettings) {							
							if (next instanceof AntiSpamSettingsAction) {
								if (((AntiSpamSettingsAction)next).isSpamForwardToVasAciton()) {
									return true;
								}
							} 
						}						
					}
				}
			}
		} catch (ItemNotFoundException infe) {
			logcat.error(infe.getMessage(), infe);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only ever marks a policy dirty: with true it calls setDirty, and with false it does nothing,
	 * so a dirty policy stays dirty.
	 */
	public static void updateDirty(Policy policy, boolean newDirty) {
		if (newDirty) {
			setDirty(policy, newDirty);
		}
	}

	/**
	 * A null policy is logged as a warning and ignored, not thrown.
	 */
	public static void setDirty(Policy policy, boolean dirty) {
		if (policy != null) {
			policy.setDirty(dirty);
		} else {
			logcat.warn("setDirty(...) - policy object is null. Call ignored.");
		}
	}
	
	/**
	 * Reports the format of the last loaded file, or the current XML format for a policy that was
	 * only constructed.
	 */
	public float getPolicyPqbFormatId() {
		return this.pqbFormat;
	}

	public void setUpgradeVersion(String upgradeVersion) {
		this.upgradeVersion = upgradeVersion;
	}

	public String getUpgradeVersion() {
		return upgradeVersion;
	}

	/**
	 * Creates default quota data on first use and adds it to the service-change listeners, so it
	 * learns about later service changes.
	 */
	public QuotaData getQuotaData() {

		if (this.myQuotaData == null) {
			this.myQuotaData = QuotaData.createDefault(this);
			this.myServiceChangeArray.add(this.myQuotaData);
		}

		return this.myQuotaData;
	}
	
	/**
	 * Only the field is replaced; the listener set is left as it is.
	 */
	public void setQuotaData(QuotaData quotaData) {
		this.myQuotaData = quotaData;
	}

	/**
	 * Goes through getQuotaData, so default quota data is created first if none exists.
	 */
	public void setQuotaExternalType(QuotaExternalType type) {
		this.getQuotaData().getGeneralSettingData().setExternalType(type);
	}
	
	/**
	 * Calls every registered listener in the set's iteration order; an exception from one listener
	 * stops the remaining ones.
	 */
	protected void notifyServiceChange(ServiceChangeListener.ActionType type, Service srv) {

		Iterator<ServiceChangeListener> iterator = this.myServiceChangeArray
				.iterator();

		while (iterator.hasNext()) {
			ServiceChangeListener next = iterator.next();

			next.serviceChanged(type, srv);
		}
	}

	/**
	 * Makes every package in the list rebuild its rules; fromStream calls it after upgrading quota
	 * data from older formats.
	 */
	public void refreshQuotaCfg() {
		PackageArray packages = this.getPackageList();
		Iterator<Package> iterator = packages.iterator();

		while (iterator.hasNext()) {
			Package pkg = iterator.next();

			pkg.configureRules();
		}
	}

    /**
     * Written as "all_filters_enabled". When loading, fromStream forces it to false if attack
     * detection is switched off.
     */
    public void setAllAttackFilterEnable(boolean b)
    {
        this.enableAllAttackFilters = b;
    }

    /**
     * Reports the flag as held; setAttackDetectorEnabled does not change it.
     */
    public boolean isEnableAllAttackFilters()
    {
        return enableAllAttackFilters;
    }
}
