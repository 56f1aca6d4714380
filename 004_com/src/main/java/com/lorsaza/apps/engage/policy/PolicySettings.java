package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.TimeBasedValue;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptions;
import com.lorsaza.apps.engage.policy.antispam.CommonAntiSpamSettings;
import com.lorsaza.apps.engage.policy.vas.VasConfig;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * The main instance of the general policy settings - see documentation below
 * in fromStream()
 * If you wish to add parameters to this object:
 * 1. See documentation in fromStream() below
 * 2. Make sure you add your new property to clone() below
 */
public class PolicySettings implements Serializable, Cloneable, Formattable {
	
	
	
	// Members
	private static Category logcat = Category.getInstance(PolicySettings.class);


	public static final int LINK_ID_1 = 1;
	public static final int LINK_IDX_0 = LINK_ID_1 - 1;
	public static final int LINK_IDX_1 = LINK_ID_1 - 1 + 1;
	private static final long DEFAULT_BW = 100;
	private static final long DEFAULT_ONGIONG_ADMISSION = 30;
	private static final long MAX_ONGIONG_ADMISSION = 600;
	public static final long MAX_P2P_PORT = 65535;
	private static final long DEFAULT_NUR = 600;
	public static final int MAX_LINKS = 16; 
	public static final int PORT_1 = 1;
	public static final int PORT_2 = 2;
	public static final int PORT_NETWORK = 2;
	public static final int PORT_SUBSCRIBERS = 1;
	
	
	
	// system State
	public static final int SYS_MODE_TRANSPARENT = 0;
	public static final int SYS_MODE_FULLY_FUNCTIONAL = 1;
	public static final int SYS_MODE_REPORT_ONLY = 2;
	
	public static final int SYS_TOPOLOGICAL_MODE_DUPLEX = 0;
	public static final int SYS_TOPOLOGICAL_MODE_SPLIT = 1;
	
	
	
	public static final int TRANSPARENT_SYSTEM_STATE        = SYS_MODE_TRANSPARENT;
	public static final int FULLY_FUNCTIONAL_SYSTEM_STATE   = SYS_MODE_FULLY_FUNCTIONAL;
	public static final int REPORT_ONLY_SYSTEM_STATE       = SYS_MODE_REPORT_ONLY;
	
	public static final int SECONDS_IN_MINUTES = 60;
	public static final int MINIMUM_TRANSACTION_INTERIM_INTERVAL_IN_SECONDS = 5 * SECONDS_IN_MINUTES;
	
	// Members
	/** The Policy instance this object belongs to */
	private transient Policy         m_policy;
	
	private int blockReportFrequency;
	private boolean bwPrioritizationMode;
	private boolean aggregateGcModeEnabled;
	private boolean gcModeSeparateLinkEnabled;
	private boolean isVirtualLinksMode;
	private GlobalControllersArray[] upstreamGlobalControllersArray;
	private GlobalControllersArray[] downstreamGlobalControllersArray;
	private GlobalControllersArray upstreamAggregatedGlobalControllersArray;
	private GlobalControllersArray downstreamAggregatedGlobalControllersArray;
	private boolean enableMidFlowActions;
	/** The is ongoing stream admission enabled? */
	private boolean enableOngoingAdmission;
	private long identifyP2PFromPort;
	private long identifyP2PUntilPort;
	private IgnoreFilterRuleArray ignoreFilterRuleList;
	private long lastApplyTimestamp;
	
	/** Specifies the frequency (in minutes) in which link RDRs are sent */
	private int linkRDRRate;
	
	/** Specifies the frequency (in minutes) in which zone RDRs are sent */
	private int zoneRDRRate;
	private int maxFrequencyOfZoneRealtimeRDRs;
	private int maxFrequencyOfOnlineSubscriberRealtimeRDRs;
	private int maxFrequencyOfSubscriberRealtimeRDRs;
	private int maxFrequencyOfVirtualLinkRealtimeRDRs;
	
	private long networkUsageRDRRate;
	/** The NNTP behavior */
	private boolean nntpEnhancedModeEnabled;
	/** The per GC ongoing stream admission rate (in seconds). */
	private long ongoingAdmissionRate;
	/** Specifies the frequency (in minutes) in which the online subscriber unknown RDRs are sent */
	private int onlineSubscriberRDRRate;
	/** Specifies the frequency (in minutes) in which the online packages RDRs are sent */
	private int packageRDRRate;
	private int virtualLinksRDRRate;
	/** QP breach RDR enabled flag */
	private boolean qpBreachRdrEnabled;
	/** QP Quota RDR enabled flag */
	private boolean qpQuotaRdrEnabled;
	/** QP Quota RDR maximum sampling frequency (in minutes)*/
	private int qpQuotaRdrMaxFreq;
	/** QP Quota RDR sampling rate (in seconds)*/
	private int qpQuotaRdrSampleRate;
	/** QP Threshold RDR enabled flag */
	private boolean qpThresholdRdrEnabled;
	/** QP Threshold RDR measurement limit, in kbytes */
	private int qpThresholdRdrKbytesLimit;
	private boolean qpStateRestorRdrEnabled;
	
	private int systemState;
	private int systemTopologicalMode;
	
	
	private boolean enableTurs;
	private boolean enableIPV6Turs;
	private boolean enableClickStreamTurs;
	private boolean enableProtocolSpecificTurs;
	private boolean enableExtendedTurs;
	private boolean encryptExtendedTurs;
	
	private TotalBwLimitSettings totalBwSettings;
	
	private SpamDetectionSettings spamDetectionSettings;
	
	private RealtimeSignalingRdrSettings realtimeRdrSettings;
	
	private int transactionRDRTotalRate;
	private int transactionUsageRDRThreshold;
	private int interimTransactionUsageRDRInterval;
	
	private AdvancedOptions advancedOptions;
	
	private VasConfig vasConfig;

	/**
	 * The package combos of the policy.
	 */
	private PackageComboArray packageComboList;
	
	
	private CommonAntiSpamSettings commonAntiSpamSettings;
	
	// OperatingSystemFingerprint settings
	
	 
			  private boolean enableDesableOFP;
		      private boolean OSFINGERPRINT_enableOFP;
		      private boolean OSFINGERPRINT_disableOFP;
		      private int OSFINGERPRINT_set_sample_period;
		      private int OSFINGERPRINT_set_sample_interval;
		      private int OSFINGERPRINT_set_flush_interval;
		      private int OSFINGERPRINT_set_nat_detect_window;
		      
		      private boolean enableDefultSamplePeriod;
		      private boolean enableDefultSampleInterval;
		      private boolean enableFlush;
		      private boolean enableNat;
		      private boolean enableDefultScanPort;
		      private boolean enableGXReport;
		      private  int set_scan_port ;

  
	
	private int actualLinksNum;
	private boolean enablePackageSwitchNurs;
	
	
	/**
	 * Constructor
	 */
	public PolicySettings(Policy policy) {
		this( policy, null );
	}

	/**
	 * Constructor
	 * @param policy
	 * @param domainName - optional; it is only logged and otherwise ignored
	 */
	public PolicySettings(Policy policy, String domainName ) {
		// The domain name has no effect on the settings.
		logcat.debug( "domainName " + domainName + " ignored" );

		m_policy = policy;

		packageComboList = new PackageComboArray();
		packageComboList.setPolicy(policy);

		long defaultP2PFromPort = 0;
		long defaultP2PUntilPort = MAX_P2P_PORT;

		// One GC array pair is kept per link for every one of the MAX_LINKS links, whether or not
		// all links are used.
		upstreamGlobalControllersArray = new GlobalControllersArray[MAX_LINKS];
		downstreamGlobalControllersArray = new GlobalControllersArray[MAX_LINKS];

		for (int index = 0; index < MAX_LINKS; index++) {
			// Link ids start at 1. Upstream arrays use the subscribers port and downstream arrays
			// use the network port.
			upstreamGlobalControllersArray[index] = new GlobalControllersArray(m_policy, (index + 1), PORT_SUBSCRIBERS);
			downstreamGlobalControllersArray[index] = new GlobalControllersArray(m_policy, (index + 1), PORT_NETWORK);
		}
		
		
		// link id -1 denotes the aggregated GC arrays
		upstreamAggregatedGlobalControllersArray = new GlobalControllersArray(m_policy, -1, PORT_SUBSCRIBERS);
		downstreamAggregatedGlobalControllersArray = new GlobalControllersArray(m_policy, -1, PORT_NETWORK);
		
		
		// There is one entry per port, two per link, and every entry starts at 100 percent.
		float floats [] = new float[2*MAX_LINKS];
		Arrays.fill(floats, 100);
		
		totalBwSettings = new TotalBwLimitSettings(floats);
		
		realtimeRdrSettings = new RealtimeSignalingRdrSettings();
		
		commonAntiSpamSettings = new CommonAntiSpamSettings(policy);

		networkUsageRDRRate = DEFAULT_NUR;
		enableMidFlowActions = true;
		
		// Ongoing admission is enabled by default
		enableOngoingAdmission = true;
		ongoingAdmissionRate = DEFAULT_ONGIONG_ADMISSION;
		nntpEnhancedModeEnabled = true;
		identifyP2PFromPort = defaultP2PFromPort;
		identifyP2PUntilPort = defaultP2PUntilPort;
		systemState = SYS_MODE_TRANSPARENT;
		
		systemTopologicalMode = SYS_TOPOLOGICAL_MODE_DUPLEX;
		enableTurs = true;
		enableIPV6Turs = false;
		
		
		enableProtocolSpecificTurs = false;

		enableClickStreamTurs = false;
		
		enableExtendedTurs = false;
		
		encryptExtendedTurs = false;

		ignoreFilterRuleList = new IgnoreFilterRuleArray();
		short frequency = 1;
		blockReportFrequency = frequency;
		transactionRDRTotalRate = 100;
		transactionUsageRDRThreshold = 0;
		interimTransactionUsageRDRInterval = 0;
		

		// NEW NUR
		maxFrequencyOfSubscriberRealtimeRDRs = frequency;
		enablePackageSwitchNurs = false;
		
		// NEW VLUR
		maxFrequencyOfVirtualLinkRealtimeRDRs = frequency;
		
		
		

		// Subscriber online RDR
		onlineSubscriberRDRRate = 1;
		maxFrequencyOfOnlineSubscriberRealtimeRDRs = frequency;

		// NEW ZUR
		maxFrequencyOfZoneRealtimeRDRs = frequency;
		
		
		packageRDRRate = 1;
		virtualLinksRDRRate = 1; 
		linkRDRRate = 1;
		zoneRDRRate = 1;
		// A value of -1 means the settings have not been applied yet.
		lastApplyTimestamp = (long) -1;

		qpBreachRdrEnabled = true;
		qpQuotaRdrEnabled = true;
		qpQuotaRdrMaxFreq = 100; // By default, issue a RDR every 100 minutes
		qpQuotaRdrSampleRate = 300;
		qpThresholdRdrEnabled = false;
		// 10 * 1024 KB is 10 MB.
		qpThresholdRdrKbytesLimit = 10 * 1024; // quota threshold (Kbytes) for measurement
		qpStateRestorRdrEnabled = false;

		bwPrioritizationMode = BwPrioritizationMode.SUBSCRIBER.asOsBoolean();
		aggregateGcModeEnabled = false;
		gcModeSeparateLinkEnabled = false;
		isVirtualLinksMode = false;
		
		advancedOptions = new AdvancedOptions(policy);
		vasConfig = new VasConfig(policy);
		// actual links number in SCE
		
		actualLinksNum = MAX_LINKS;
		
		// OperatingSystemFingerprint defaults
		
		        OSFINGERPRINT_set_sample_period = 10;
		        OSFINGERPRINT_set_sample_interval = 10;
		        OSFINGERPRINT_set_flush_interval = 1;
		        OSFINGERPRINT_set_nat_detect_window = 10;
		        
		        enableDesableOFP = false;
		        set_scan_port = 80;
		        
		        enableDefultSamplePeriod = false;
		        enableDefultSampleInterval = false;
		        enableFlush = false;
		        enableNat = false;
		        enableDefultScanPort = false;
		        enableGXReport = false;
		        
	}



	/**
	 * Creates a clone of this object. Note: when you add a new parameter to the
	 * object , don't forget to add it to the clone as well
	 */
	@Override
	public Object clone() {
		PolicySettings other;

		// The clone starts as a fresh instance, so any field not copied below keeps its
		// constructor default rather than this object's value.
		other = new PolicySettings(m_policy);

		other.totalBwSettings = (TotalBwLimitSettings) this.totalBwSettings.clone();
		
		other.realtimeRdrSettings = (RealtimeSignalingRdrSettings) this.realtimeRdrSettings.clone();

		// Each GC array is cloned separately, so edits to the copy's arrays do not reach this
		// object.
		for (int i = 0; i < this.upstreamGlobalControllersArray.length; i++) {
			other.upstreamGlobalControllersArray[i] = (GlobalControllersArray) this.upstreamGlobalControllersArray[i].clone();
			other.downstreamGlobalControllersArray[i] = (GlobalControllersArray) this.downstreamGlobalControllersArray[i]
					.clone();			
		}
		
		other.upstreamAggregatedGlobalControllersArray = (GlobalControllersArray) this.upstreamAggregatedGlobalControllersArray.clone();
		other.downstreamAggregatedGlobalControllersArray = (GlobalControllersArray) this.downstreamAggregatedGlobalControllersArray.clone();

		other.networkUsageRDRRate = this.networkUsageRDRRate;
		
		other.enableMidFlowActions = this.enableMidFlowActions;
		other.enableOngoingAdmission = this.enableOngoingAdmission;
		other.ongoingAdmissionRate = this.ongoingAdmissionRate;
		other.nntpEnhancedModeEnabled = this.nntpEnhancedModeEnabled;
		other.identifyP2PFromPort = this.identifyP2PFromPort;
		other.identifyP2PUntilPort = this.identifyP2PUntilPort;
		other.systemState = this.systemState;
		other.systemTopologicalMode = this.systemTopologicalMode;
		other.isVirtualLinksMode = this.isVirtualLinksMode;
		
		other.setEnableTurs(this.enableTurs);
		other.setEnableIPV6Turs(this.enableIPV6Turs);
		other.setEnableProtocolSpecificTurs(this.enableProtocolSpecificTurs);
		other.setEnableClickStreamTurs(this.enableClickStreamTurs);
		other.setEnableExtendedTurs(this.enableExtendedTurs);
		other.setEncryptExtendedTurs(this.encryptExtendedTurs);
		other.ignoreFilterRuleList = (IgnoreFilterRuleArray) this.ignoreFilterRuleList.clone();
		other.blockReportFrequency = this.blockReportFrequency;
		other.transactionRDRTotalRate = this.transactionRDRTotalRate;
		
		
		// NEW NUR
		other.maxFrequencyOfSubscriberRealtimeRDRs = this.maxFrequencyOfSubscriberRealtimeRDRs;
		other.enablePackageSwitchNurs = this.enablePackageSwitchNurs;
		
		
		// NEW VLUR
		other.maxFrequencyOfVirtualLinkRealtimeRDRs = this.maxFrequencyOfVirtualLinkRealtimeRDRs;
		
		
		other.onlineSubscriberRDRRate = this.onlineSubscriberRDRRate;
		other.maxFrequencyOfOnlineSubscriberRealtimeRDRs = this.maxFrequencyOfOnlineSubscriberRealtimeRDRs;
		other.packageRDRRate = this.packageRDRRate;
		other.virtualLinksRDRRate = this.virtualLinksRDRRate;
		other.linkRDRRate = this.linkRDRRate;
		other.zoneRDRRate = this.zoneRDRRate;

		// NEW ZUR
		other.maxFrequencyOfZoneRealtimeRDRs = this.maxFrequencyOfZoneRealtimeRDRs;

		other.transactionUsageRDRThreshold = this.transactionUsageRDRThreshold;
		other.interimTransactionUsageRDRInterval = this.interimTransactionUsageRDRInterval;

		other.qpBreachRdrEnabled = this.qpBreachRdrEnabled;
		other.qpQuotaRdrEnabled = this.qpQuotaRdrEnabled;
		other.qpQuotaRdrMaxFreq = this.qpQuotaRdrMaxFreq;
		other.qpQuotaRdrSampleRate = this.qpQuotaRdrSampleRate;
		other.qpThresholdRdrEnabled = this.qpThresholdRdrEnabled;
		other.qpThresholdRdrKbytesLimit = this.qpThresholdRdrKbytesLimit;
		other.qpStateRestorRdrEnabled = this.qpStateRestorRdrEnabled;

		other.bwPrioritizationMode = this.bwPrioritizationMode;
		other.aggregateGcModeEnabled = this.aggregateGcModeEnabled;

		other.advancedOptions = this.advancedOptions;

		// OperatingSystemFingerprint settings
		other.enableDesableOFP = this.enableDesableOFP;
		other.OSFINGERPRINT_set_sample_period = this.OSFINGERPRINT_set_sample_period;
		other.OSFINGERPRINT_set_sample_interval = this.OSFINGERPRINT_set_sample_interval;
		other.OSFINGERPRINT_set_flush_interval = this.OSFINGERPRINT_set_flush_interval;
		other.OSFINGERPRINT_set_nat_detect_window = this.OSFINGERPRINT_set_nat_detect_window;
		other.set_scan_port = this.set_scan_port;
		other.enableDefultSamplePeriod = this.enableDefultSamplePeriod;
		other.enableDefultSampleInterval = this.enableDefultSampleInterval;
		other.enableFlush = this.enableFlush;
		other.enableNat = this.enableNat;
		other.enableDefultScanPort = this.enableDefultScanPort;
		other.enableGXReport = this.enableGXReport;
		

		return other;
	} // END clone()



	/**
	 * Initializes the object from a file, the format documented below
	 * Note: these data come from a file defined by an Engage release. If the format, needed parameters
	 * or default values are changed, a new version of Engage is needed.
	 * When adding new properties, support reading older PQB format versions as well
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		f.readChildSeparator(in);

		float pqbFormat = f.getPqbFormat();

		// Note: This is old (1st version domain name).
		// The PQB format still includes this optional field
		if (pqbFormat < 11.0F) {
			f.readElement(in, "domain");
		}
		// Every read here consumes the next element of the stream, so the sequence of reads must
		// match the order toStream writes. Skipping or reordering one read shifts every later
		// field.
		networkUsageRDRRate = BasicObject.parseLongValue(in, f, "network_usage_rdr_rate");
		
		enableMidFlowActions = BasicObject.parseBooleanValue(in, f, "enable_mid_flow_actions");
		enableOngoingAdmission = BasicObject.parseBooleanValue(in, f, "enable_ongoing_admission");
		// The current value is saved first so an out-of-range rate from the stream does not stay
		// in the object after the exception.
		long currentOngoingAdmissionRate = getOngoingAdmissionRate();
		ongoingAdmissionRate = BasicObject.parseLongValue(in, f, "ongoing_admission_rate");
		// Accepted range is 30 to 600 inclusive, the same range setOngoingAdmissionRate enforces.
		if (getOngoingAdmissionRate() < 30 || getOngoingAdmissionRate() > MAX_ONGIONG_ADMISSION) {
			logcat.error("Ongoing admission rate is " + getOngoingAdmissionRate() +
					" - value must be between " + 30 +  " and " + MAX_ONGIONG_ADMISSION);
			// restore previous value
			setOngoingAdmissionRate(currentOngoingAdmissionRate);
			throw new IllegalArgumentException("Ongoing admission rate must be between 30 and 600");
		}
		nntpEnhancedModeEnabled = BasicObject.parseBooleanValue(in, f, "enable_NNTP_enhanced_mode");
		identifyP2PFromPort = BasicObject.parseLongValue(in, f, "identify_P2P_from_port");
		identifyP2PUntilPort = BasicObject.parseLongValue(in, f, "identify_P2P_until_port");
		systemState = BasicObject.parseIntValue(in, f, "system_state");
		// Note:
		// The system no longer uses the following two parameters; they are only read past
		if (pqbFormat < 11.0F) {
			f.readElement(in,"enable_tos_service");
		}
		if (pqbFormat < 11.0F) {
			f.readElement(in,"tos_direction");
		}
		f.parse(in, ignoreFilterRuleList, "ignore_filter_rules");
		
		// Note:
		// The system no longer uses this parameter; it is only read past
		if (pqbFormat < 11.0F) {
			f.readElement(in, "tos_service_list");
		}
		
		f.parse(in, totalBwSettings, "system_params");
		
		// Spam detection settings were separated to common settings (common to all packages) and non common settings (specific per package).
		// In order to keep the database backwards compatible we need to support database written by older version (where no common settings existed), 
		// by copying common settings to common class, and update other settings to new class.
		
		if (pqbFormat >= 30014.0F && pqbFormat < 350235.0F)
		{
			spamDetectionSettings = new SpamDetectionSettings(m_policy);
			f.parse(in, spamDetectionSettings, "spam_detection_settings");
			
			spamDetectionSettings.convertCommonSpamSettingsFromOldDbtoNewDb(commonAntiSpamSettings);
			
			// Retrieve packages
			PackageArray packages = m_policy.getPackageList();

			// Step through the list of packages.
			Iterator iterator = packages.iterator();

			while (iterator.hasNext()) {
				Package pkg = (Package) iterator.next();
				
				// The global rule package is skipped and keeps its own spam settings.
				if (!pkg.isGlobalRulePackage())
				{
					spamDetectionSettings.updateSpamSettingsPerPackageBasedOnOldPQB(pkg);
					spamDetectionSettings.updateSpamActionSettingsPerPackageBasedOnOldDB(pkg);
					spamDetectionSettings.updateSpamDetectionSettingsPerPackageBasedOnOldDB(pkg);		
				}
			}
		}
		
		// From format 350235 the common anti-spam block is stored directly, so no conversion is
		// needed.
		if (pqbFormat >= 350235.0F)
		{
			f.parse(in, commonAntiSpamSettings, "common_anti_spam_settings");
		}
		
		
		if (pqbFormat >= 30016.0F) {
			f.parse(in, realtimeRdrSettings, "realtime_rdr_settings");
		}
		
		
		// Supporting bypass continuity
		if (pqbFormat >= 355000.0F) {
			this.actualLinksNum = BasicObject.parseIntValue(in, f,  "actual_links_num");
		}
		
		
		// check format
		int maxLinksToProcess;
		// Decides how many link GC array pairs the stream holds. Format 0 holds one link, formats
		// below 355000 hold two, and newer ones hold all MAX_LINKS.
		if (pqbFormat == 0) {
			maxLinksToProcess = PORT_SUBSCRIBERS;
		} 
		else if (pqbFormat < 355000.0F) {
			maxLinksToProcess = PORT_NETWORK;
		}
		else {
			maxLinksToProcess = MAX_LINKS;
		}
		
		
		// The link numbers in the configuration DB start with 1;
		// linkId - 1 is the index into the GC arrays
		for (int linkId = 1; linkId <= maxLinksToProcess; linkId++) {
			f.parse(in, upstreamGlobalControllersArray[linkId - 1], "upstream_bw_limiters_array");
			f.parse(in, downstreamGlobalControllersArray[linkId - 1], "downstream_bw_limiters_array");
		}
		
		// support bypass continuity
		if (maxLinksToProcess == PORT_SUBSCRIBERS) {
			upstreamGlobalControllersArray[1] = (GlobalControllersArray) upstreamGlobalControllersArray[0].clone();
			downstreamGlobalControllersArray[1] = (GlobalControllersArray) downstreamGlobalControllersArray[0].clone();
		}

		// support bypass continuity
		if (maxLinksToProcess == PORT_NETWORK) {
			try {
				// The loop starts at index 2, so indices 0 and 1, read from the stream, are left
				// as read.
				for (int linkId = 2; linkId < MAX_LINKS; linkId++) {
					upstreamGlobalControllersArray[linkId] = (GlobalControllersArray) upstreamGlobalControllersArray[0].clone();
					downstreamGlobalControllersArray[linkId] = (GlobalControllersArray) downstreamGlobalControllersArray[0].clone();
	
					int gcArraySize = upstreamGlobalControllersArray[linkId].getSize();
					for (int j = 0; j < gcArraySize; j++) {
						upstreamGlobalControllersArray[linkId].getAt(j).setBW(-1L);
					}
					gcArraySize = downstreamGlobalControllersArray[linkId].getSize();
					for (int j = 0; j < gcArraySize; j++) {
						downstreamGlobalControllersArray[linkId].getAt(j).setBW(-1L);
					}
				}
			} catch (ItemNotFoundException ex) {
				logcat.error( "Failed to reset GCs array", ex );
				throw new ImportExportException( "Failed to reset GCs array: " + ex.getMessage() );
			}
		}
		
		
		
		
		
		// Formats below 30502 have no aggregated GC arrays. They are built from link 1's GCs,
		// given link id -1 (the aggregated id), and left with no limits (-1 bandwidth).
		if (pqbFormat < 30502.0F) {
			try {
				upstreamAggregatedGlobalControllersArray = (GlobalControllersArray) upstreamGlobalControllersArray[0].clone();
				upstreamAggregatedGlobalControllersArray.setLinkId(-1);
				downstreamAggregatedGlobalControllersArray = (GlobalControllersArray) downstreamGlobalControllersArray[0].clone();
				downstreamAggregatedGlobalControllersArray.setLinkId(-1);

				// The upstream size bounds both loops, which relies on the upstream and downstream
				// aggregated arrays holding the same number of GCs.
				int gcArraySize = upstreamAggregatedGlobalControllersArray.getSize();
				for (int i = 0; i < gcArraySize; i++) {
					upstreamAggregatedGlobalControllersArray.setBW(i, -1L);
					downstreamAggregatedGlobalControllersArray.setBW(i, -1L);
				}
			} catch (ItemNotFoundException ex) {
				logcat.error( "Failed to reset aggregated GC array", ex );
				throw new ImportExportException( "Failed to reset aggregated GC array: " + ex.getMessage() );
			}
		} else {
			f.parse(in, upstreamAggregatedGlobalControllersArray, "upstream_aggregated_bw_limiters_array");
			f.parse(in, downstreamAggregatedGlobalControllersArray, "downstream_aggregated_bw_limiters_array");
		}
		
		
		
		
		// Formats below 350217 kept a total bandwidth percentage per port. That percentage is
		// folded into the GC bandwidths here. Format 0 had 2 ports (one link), and the other old
		// formats had 4 ports (two links).
		if (pqbFormat < 350217.0F) {
						
			int maxPorts;
			if (pqbFormat == 0) {
				maxPorts = 2;
			} 
			else {
				maxPorts = 4;
			}
			
			try {
				updateBwAccordingToTotalBw(maxPorts);
			} catch (ItemNotFoundException ex) {
				logcat.error("Failed to set Gc according to legacy total BW percentage", ex);
				throw new ImportExportException("Failed to set Gc according to legacy total BW percentage: " + ex.getMessage());
			}
		}
		
		
		if (pqbFormat < 11.0F) {
			// Note:
			// The system no longer uses those parameters; they are only read past
			f.readElement(in, "enable_service_access_rdr_for_anonymous_users");
			f.readElement(in, "frequency_of_service_access_rdr_for_anonymous_users");
		}

		blockReportFrequency = BasicObject.parseIntValue(in, f, "block_report_frequency");
		
		transactionRDRTotalRate = BasicObject.parseIntValue(in, f, "total_trans_rate");
		
		if (pqbFormat >= 30019.0F) {
			transactionUsageRDRThreshold = BasicObject.parseIntValue(in, f, "tur_threshold");
			interimTransactionUsageRDRInterval = BasicObject.parseIntValue(in, f, "interim_tur_interval");
		}
		// Formats below 30506 allowed intervals that are not whole minutes. The interval is
		// rounded down to a multiple of 60 seconds and raised to at least 300 seconds. For
		// example, 419 becomes 360, and 250 becomes 240 and then 300. A value of 0 is left as is.
		if (pqbFormat < 30506.0F && interimTransactionUsageRDRInterval > 0) {
			int originalValue = interimTransactionUsageRDRInterval;
			interimTransactionUsageRDRInterval = (originalValue / SECONDS_IN_MINUTES) * SECONDS_IN_MINUTES;
			if (interimTransactionUsageRDRInterval < MINIMUM_TRANSACTION_INTERIM_INTERVAL_IN_SECONDS) {
				interimTransactionUsageRDRInterval = MINIMUM_TRANSACTION_INTERIM_INTERVAL_IN_SECONDS;
				String msg = "Modified Interim Transaction Usage RDR interval from the value " + originalValue + 
				" to the minimum value allowed " + interimTransactionUsageRDRInterval;
				logcat.warn(msg);
				Engage.fireWarningNotification(msg);
				
			} else if (originalValue != interimTransactionUsageRDRInterval) {
				String msg = "Modified Interim Transaction Usage RDR interval from the value " + originalValue + 
				" to " + interimTransactionUsageRDRInterval + " (rounded to be a multiple of " + SECONDS_IN_MINUTES + ")";
				logcat.warn(msg);
				Engage.fireWarningNotification(msg);
			}
		}
		
		
		
		// NEW NUR
		maxFrequencyOfSubscriberRealtimeRDRs = BasicObject.parseIntValue(in, f, "max_nur_freq");
		// Formats below 365005 have no package switch flag, so the constructor default (false)
		// stays.
		if (pqbFormat >= 365005.0F) {
			enablePackageSwitchNurs = BasicObject.parseBooleanValue(in, f, "enable_package_switch_nur");
		}
				

		// NEW VLUR
		if (pqbFormat >= 355001.0F) {
			maxFrequencyOfVirtualLinkRealtimeRDRs = BasicObject.parseIntValue(in, f, "max_vlur_freq");
		}
		else {
			maxFrequencyOfVirtualLinkRealtimeRDRs = 0;
		}
		
		
		
		onlineSubscriberRDRRate = BasicObject.parseIntValue(in, f, "online_report_rate");
		maxFrequencyOfOnlineSubscriberRealtimeRDRs = BasicObject.parseIntValue(in, f, "max_online_nur_freq");
		packageRDRRate = BasicObject.parseIntValue(in, f, "pack_online_report_rate");
		
		if (pqbFormat >= 31002.0F) {
			virtualLinksRDRRate = BasicObject.parseIntValue(in, f, "virtual_links_report_rate");
		}
		
		
		// NEW NUR
		boolean isLinkGenerateSubscriberRealtimeRDR = true;
		if (pqbFormat < 360006.0F) {
			isLinkGenerateSubscriberRealtimeRDR = BasicObject.parseBooleanValue(in, f, "generate_online_nur");
		}
		linkRDRRate = BasicObject.parseIntValue(in, f, "link_online_report_rate");
		if (!isLinkGenerateSubscriberRealtimeRDR) {
			linkRDRRate = 0;
		}

		if (pqbFormat < 11.0F) {
			// Note:
			// The system no longer uses those parameters; they are only read past
			f.readElement(in, "tos_mask");
			f.readElement(in, "tos_coloring_mode");
		}

		// Formats below 365002 store no zone rates, so both keep their constructor value of 1.
		if (pqbFormat >= 365002.0F) {
			zoneRDRRate = BasicObject.parseIntValue(in, f, "zone_online_report_rate");
	
			// NEW ZUR
			maxFrequencyOfZoneRealtimeRDRs = BasicObject.parseIntValue(in, f, "max_zur_freq");
		}

		lastApplyTimestamp = BasicObject.parseLongValue(in, f, "last_apply_timestamp");

		if (pqbFormat < 11.0F) {
			// Note:
			// The system no longer uses those parameters; they are only read past
			f.readElement(in, "new_parameters");
			f.readElement(in, "default_upstream_qos");
			f.readElement(in, "default_downstream_qos");
			f.readElement(in, "default_upstream_band_width");
			f.readElement(in, "default_downstream_band_width");
		}

		if ((pqbFormat >= 3.0F)) {
			qpBreachRdrEnabled = BasicObject.parseBooleanValue(in, f, "qp_breach_rdr_enabled");
			qpQuotaRdrEnabled = BasicObject.parseBooleanValue(in, f, "qp_quota_rdr_enabled");
			qpQuotaRdrSampleRate = BasicObject.parseIntValue(in, f, "qp_quota_rdr_sample_rate");
			qpQuotaRdrMaxFreq = BasicObject.parseIntValue(in, f, "qp_quota_rdr_max_freq");
		}

		// Formats from 7 store the threshold in megabytes, which is converted here. Format 350341
		// itself and formats from 351000 store kilobytes directly.
		if ((pqbFormat >= 7.0F)) {
			qpThresholdRdrEnabled = BasicObject.parseBooleanValue(in, f, "qp_threshold_rdr_enabled");
			if (pqbFormat != 350341.0F && pqbFormat < 351000.0F) {
				// Threshold is measured in MBs
				int qpThresholdRdrMbytesLimit = BasicObject.parseIntValue(in, f, "qp_threshold_rdr_mbytes_limit");
				// Convert it to KBs
				qpThresholdRdrKbytesLimit = qpThresholdRdrMbytesLimit << 10;
			}
			else {
				// Threshold is measured in KBs
				qpThresholdRdrKbytesLimit = BasicObject.parseIntValue(in, f, "qp_threshold_rdr_kbytes_limit");
			}
		}

		if ((pqbFormat >= 30505.0F)) {
			qpStateRestorRdrEnabled = BasicObject.parseBooleanValue(in, f, "qp_restore_state_rdr_enabled");
		}

		if ((pqbFormat >= 15.0F)) {
			bwPrioritizationMode = BasicObject.parseBooleanValue(in, f, "bw_prioritization_mode");
		}
		if ((pqbFormat >= 30012.0F)) {
			aggregateGcModeEnabled = BasicObject.parseBooleanValue(in, f, "aggregate_gc_mode_enabled");
		}

		if ((pqbFormat >= 30013.0F)) {
			f.parse(in, advancedOptions, "advanced_options");
		}

		// The VAS block is present in formats 25702 to 29999 and again from 30017, but not in
		// 30000 to 30016.
		if ((pqbFormat >= 25702.0F && pqbFormat < 30000.0F) || pqbFormat >= 30017.0F) {
				f.parse(in, vasConfig, "vas_config");
		}
		
		
		if ((pqbFormat >= 31000.0F)) {
			systemTopologicalMode = BasicObject.parseIntValue(in, f, "system_topological_mode");
		}
		
		// loading virtual links mode flag
		if ((pqbFormat >= 31001.0F)) {
			isVirtualLinksMode = BasicObject.parseBooleanValue(in, f, "is_virtual_links_mode");
		}
		
		if ((pqbFormat >= 350219.0F)) {
			// All four flags must be read to keep the stream aligned, although the encryption
			// value read here is overwritten right after.
			setEnableTurs(BasicObject.parseBooleanValue(in, f, "enable_turs"));
			setEnableProtocolSpecificTurs(BasicObject.parseBooleanValue(in, f, "enable_protocol_specific_turs"));
			setEnableExtendedTurs(BasicObject.parseBooleanValue(in, f, "enable_enhanced_turs"));
			setEncryptExtendedTurs(BasicObject.parseBooleanValue(in, f, "encrypt_enhanced_turs"));
			
			// encryption of extended TURs follows the extended TURs flag
			setEncryptExtendedTurs(isEnableExtendedTurs());
			
		}
		
		
		if ((pqbFormat >= 375001.0F)) {
			setEnableIPV6Turs(BasicObject.parseBooleanValue(in, f, "enable_ipv6_turs"));
			
		}
		

		if ((pqbFormat >= 365005.0F)) {
			setEnableClickStreamTurs(BasicObject.parseBooleanValue(in, f, "enable_clickstream_specific_turs"));
		}
		
		
		// Virtual links GC types and parameters changes - Note that here we are relying that reading from the db
		// parses the vl gc's before the default gcs parsings - so when we are checking the isVirtualLinks flag - we know the vl gcs are up to day
		if (pqbFormat < 360003.0F && isVirtualLinksMode) {
			GlobalControllersArray vlGcArray;
			
			//upstream template GC
			vlGcArray = getUpstreamTemplateVirtualLinkGlobalControllerArray();
			setVirtualLinkGcType(vlGcArray);
			
			//downstream template GC
			vlGcArray = getDownstreamTemplateVirtualLinkGlobalControllerArray();
			setVirtualLinkGcType(vlGcArray);
			
			//upstream default GC
			vlGcArray = getUpstreamDefaultVirtualLinkGlobalControllerArray();
			setVirtualLinkGcType(vlGcArray);
			
			//downstream default GC
			vlGcArray = getDownstreamDefaultVirtualLinkGlobalControllerArray();
			setVirtualLinkGcType(vlGcArray);
			
			String msg = "As part of the upgrade process the primary BWC is connected to the default virtual-link global controller instead " +
					"of the BWC itself to achieve subscriber level fairness";
			Notification notification = new Notification(msg, (byte) 0, (byte) 2, (byte) 0);
	        notification.setUserData(m_policy);
	        Engage.fireNotification(notification);
		}
		
		
	
		// OperatingSystemFingerprint settings 
		if ((pqbFormat >= 370001.0F)) {
		   enableDesableOFP = BasicObject.parseBooleanValue(in, f, "enable_ospf");
		   OSFINGERPRINT_set_sample_period = BasicObject.parseIntValue(in, f, "osfp_set_sampleperiod");
		   OSFINGERPRINT_set_sample_interval = BasicObject.parseIntValue(in, f, "osfp_set_sampleinterval");
		   OSFINGERPRINT_set_flush_interval = BasicObject.parseIntValue(in, f, "osfp_set_flushinterval");
		   OSFINGERPRINT_set_nat_detect_window = BasicObject.parseIntValue(in, f, "osfp_set_nat");
		   set_scan_port = BasicObject.parseIntValue(in, f, "osfp_set_scanport");
		   
		   enableDefultSamplePeriod = BasicObject.parseBooleanValue(in, f, "osfp_default_sampleperiod");
		   enableDefultSampleInterval = BasicObject.parseBooleanValue(in, f, "osfp_default_sampleinterval");
		   enableFlush = BasicObject.parseBooleanValue(in, f, "osfp_enable_flushinterval");
		   enableNat = BasicObject.parseBooleanValue(in, f, "osfp_enable_nat");
		   enableDefultScanPort = BasicObject.parseBooleanValue(in, f, "osfp_default_scan");
		   enableGXReport = BasicObject.parseBooleanValue(in, f, "osfp_enable_gx");
		   
		}
		
	}
	
	/**
	 * Marks the first GC of the array as type 1 (parent) and every other GC as type 2 (child). A
	 * missing GC is turned into an unchecked exception.
	 */
	private void setVirtualLinkGcType(GlobalControllersArray vlGcArray) {
		for (int i=0; i < vlGcArray.getSize(); i++) {
			try {
				GlobalController gc = vlGcArray.getAt(i);
				// the first GC is the parent, the rest are its children
				if (i==0) {
					gc.setType(1);
				}
				else {
					gc.setType(2);
				}
			} catch (ItemNotFoundException e) {
				logcat.error("setTemplateVirtualLinkGcType:", e);
				throw new RuntimeException(e);
			}
		}
	}



	/**
	 * Scales the per-link GC bandwidths by the legacy total BW percentages and then
	 * recalculates the aggregated GCs.
	 * @param maxNumOfPorts 
	 * @throws ItemNotFoundException 
	 */
	private void updateBwAccordingToTotalBw(int maxNumOfPorts) throws ItemNotFoundException {
		// Each port index covers one direction of one link. Even indices are downstream and odd
		// ones upstream, and the link index is portIdx / 2. For example, port index 5 is upstream
		// of link index 2.
		GlobalControllersArray array = null;
		for (int portIdx = 0; portIdx < MAX_LINKS * 2; portIdx++) {
			double legacyPewcentage = totalBwSettings.getLegacyPercentage(portIdx);
			// A percentage of 100 leaves bandwidth unchanged, and 0 is skipped too, so such ports
			// keep their GCs as is.
			if (legacyPewcentage == 100 || legacyPewcentage == 0) {
				continue;
			}
			// The percentage becomes a fraction. For example, 40 becomes 0.4, so a GC of 1000
			// becomes 400.0 in every timeframe.
			legacyPewcentage = legacyPewcentage/100;

			if ((portIdx % 2) == 0) {
				array = downstreamGlobalControllersArray[portIdx / 2];
			} else {
				array = upstreamGlobalControllersArray[portIdx / 2];
			}

			int arraySize = array.getSize();
			for (int gcIdx = 0; gcIdx < arraySize; gcIdx++) {
				GlobalController gc = array.getAt(gcIdx);
    			TimeBasedValue timeBasedBW = gc.getTimeBasedBW();
    			StringBuffer timeBasedCsv = new StringBuffer("");
				for (int timeframe = 0; timeframe < Policy.MAX_TIMEFRAMES; timeframe++) {
					long bw = timeBasedBW.getLongValue(timeframe);
					// -1 means unlimited
					if (bw == -1L) {
						bw = SePlatformData.getRefferenceDeviceBw();
					}
					double value = (bw * legacyPewcentage);
					if (timeframe > 0) {
						timeBasedCsv.append(",");
					}
					timeBasedCsv.append(value);
				}
				gc.setTimeBasedBw(new TimeBasedValue(timeBasedCsv.toString()));
			}
		}
		
		// Two ports make one link. For example, 4 ports give 2 links and 2 ports give 1 link.
		int maxLink = maxNumOfPorts/2;
		updateAggregatedBwAccordingToPercentage(maxLink, upstreamAggregatedGlobalControllersArray, upstreamGlobalControllersArray);
		updateAggregatedBwAccordingToPercentage(maxLink, downstreamAggregatedGlobalControllersArray, downstreamGlobalControllersArray);
	}

	
	/**
	 * For each GC position, this collects that GC from every link of one direction and
	 * recalculates the aggregated GC at the same position. The number of positions is taken from
	 * link 1's array.
	 */
	private void updateAggregatedBwAccordingToPercentage(int maxLinks, GlobalControllersArray directionalAggregatedGlobalControllersArray, GlobalControllersArray[] directionalGlobalControllersArray) throws ItemNotFoundException {
		int gcArraySize = directionalGlobalControllersArray[0].getSize();
		long refferenceDeviceBw = SePlatformData.getRefferenceDeviceBw();
		for (int gcIdx = 0; gcIdx < gcArraySize; gcIdx++) {
			GlobalController[] directionGCLinkArray = new GlobalController[maxLinks];			
			for (int linkIdx = 0; linkIdx < maxLinks; linkIdx++) {
				directionGCLinkArray[linkIdx] = directionalGlobalControllersArray[linkIdx].getAt(gcIdx);
			}
			
			GlobalController agc = directionalAggregatedGlobalControllersArray.getAt(gcIdx);
			
			updateAggregatedBwAccordingToPercentage(maxLinks, agc, directionGCLinkArray, refferenceDeviceBw);
			
		}
	}
	
	
	/**
	 * Builds the aggregated GC's bandwidth for every timeframe. The aggregated value is split
	 * evenly across the links and expressed as a share of the reference bandwidth. That share is
	 * then applied to the sum of the link values. For example, with an aggregate of 2000, 2 links,
	 * a reference of 1000 and links of 600 and unlimited, the result is 2000/2/1000 = 1.0 times
	 * (600 + 1000) = 1600.0.
	 */
	private void updateAggregatedBwAccordingToPercentage(int maxLinks, GlobalController agc, GlobalController[] directionGCLinkArray, long refferenceDeviceBw) {
		TimeBasedValue agcTimeBasedBW = agc.getTimeBasedBW();
		
		int gcArrayLength = directionGCLinkArray.length;
		TimeBasedValue[] linkTimeBasedBWArray = new TimeBasedValue[gcArrayLength];
		for (int gcIdx = 0; gcIdx < gcArrayLength; gcIdx++) {
			linkTimeBasedBWArray[gcIdx] = directionGCLinkArray[gcIdx].getTimeBasedBW();
		}
	
		StringBuffer timeBasedCsv = new StringBuffer("");
		for (int timeframe = 0; timeframe < Policy.MAX_TIMEFRAMES; timeframe++) {
			if (timeframe > 0) {
				timeBasedCsv.append(",");
			}
			
			
			double agcTimeframeValue = agcTimeBasedBW.getLongValue(timeframe);

			
			double[] directionGCLinkTimeframeValueArray = new double[linkTimeBasedBWArray.length];
			boolean isAllSetToUnlimited = true;
			for (int gcIdx = 0; gcIdx < linkTimeBasedBWArray.length; gcIdx++) {
				directionGCLinkTimeframeValueArray[gcIdx] = linkTimeBasedBWArray[gcIdx].getLongValue(timeframe);
				if (directionGCLinkTimeframeValueArray[gcIdx] != -1.0) {
					isAllSetToUnlimited = false;
				}
			}
			
			// If the aggregate and every link are unlimited in this timeframe, the result stays
			// -1.
			if (isAllSetToUnlimited && agcTimeframeValue == -1.0) {
				//No need to play with the percentages, we're unlimited anyway. 
				timeBasedCsv.append(-1L);
				continue;
			}
			
			// Set GC time based to unlimited? Set percentage to reference device
			if (agcTimeframeValue == -1.0) {
				agcTimeframeValue = refferenceDeviceBw; // Assign device wire bw (consider percentage 100)
			}
			else {
				// Distribute the aggregated link GCs by equally dividing them
				agcTimeframeValue = agcTimeframeValue / (double)maxLinks;
			}
			
			double sumDirectionGCLinkTimeframeValue = 0;
			for (int gcIdx = 0; gcIdx < linkTimeBasedBWArray.length; gcIdx++) {
				// Unlimited link values count as the full reference bandwidth when summed.
				if (directionGCLinkTimeframeValueArray[gcIdx] == -1.0) {
					directionGCLinkTimeframeValueArray[gcIdx] = refferenceDeviceBw; // Assume device wire bw (consider percentage 100)
				}
				
				sumDirectionGCLinkTimeframeValue += directionGCLinkTimeframeValueArray[gcIdx];
			}
			
			// Retrieve what is the percentage out of the total wire bw and apply this percentage to the agc value
			agcTimeframeValue = agcTimeframeValue / (double)refferenceDeviceBw;
			// Apply percentage
			agcTimeframeValue = sumDirectionGCLinkTimeframeValue * agcTimeframeValue;
			
			timeBasedCsv.append(agcTimeframeValue);
		}
		
		agc.setTimeBasedBw(new TimeBasedValue(timeBasedCsv.toString()));
	}


	/**
	 * Gets the block report frequency value
	 * 
	 * @return the block report frequency value
	 */
	public int getBlockReportFrequency() {
		return blockReportFrequency;
	}

	public BwPrioritizationMode getBwPrioritizationMode() {
		return BwPrioritizationMode.getByOsBooleanValue(bwPrioritizationMode);
	}

	
	/**
	 * Gets the p2p port
	 * 
	 * @return the p2p port
	 */
	public long getIdentifyP2PFromPort() {
		return identifyP2PFromPort;
	}

	/**
	 * Gets the p2p port
	 * 
	 * @return the p2p port
	 */
	public long getIdentifyP2PUntilPort() {
		return identifyP2PUntilPort;
	}


	public IgnoreFilterRuleArray getIgnoreFilterRuleList() {
		return this.ignoreFilterRuleList;
	}

	
	/**
	 * Get frequency for Link RDRs (in minutes).
	 * @return the frequency for Link RDRs specified in minutes
	 */
	public int getLinkRDRRate() {
		return linkRDRRate;
	}

	/**
	 * Gets the overall nur rate for the policy
	 * 
	 * @return the overall nur rate for the policy
	 */
	public long getNetworkUsageRDRRate() {
		return networkUsageRDRRate;
	}

	public long getOngoingAdmissionRate() {
		return ongoingAdmissionRate;
	}
	
	/**
	 * Get frequency for Package RDRs (in minutes).
	 * @return the frequency for Package RDRs specified in minutes
	 */
	public int getPackageRDRRate() {
		return packageRDRRate;
	}

	public int getVirtualLinksRDRRate() {
		return virtualLinksRDRRate;
	}
	

	
	/**
	 * Ports are numbered 1 to 2*MAX_LINKS and map to a link and a port within it. For example,
	 * port 3 is link 2, port 1.
	 */
	public float getPortTotalWireBWLimit(int port) {
		// port [1-4] --> converted to [link-id, port-id]
		return getPortTotalWireBWLimit(portToLinkId(port), portToPortId(port));
	}


	public float getPortTotalWireBWLimit(int linkId, int port) {
		return totalBwSettings.getPortTotalWireBWLimitValue(getPortIndex(linkId, port));
	}

	public RealtimeSignalingRdrSettings getRealtimeRdrSettings() {
		return realtimeRdrSettings;
	}

	/**
	 * Gets the qp quota RDR maximum sampling frequency (in minutes)
	 * @return the qp quota RDR maximum sampling frequency (in minutes)
	 */
	public int getQpQuotaRdrMaxFreq() {
		return qpQuotaRdrMaxFreq;
	}
	/**
	 * Gets the qp quota RDR sampling rate (in seconds)
	 * @return the qp quota RDR sampling rate (in seconds)
	 */
	public int getQpQuotaRdrSampleRate() {
		return qpQuotaRdrSampleRate;
	}
	/**
	 * Get the qp threshold RDR limit (in mega-bytes)
	 * @return the qp threshold RDR measurement limit (in mega-bytes)
	 */
	public int getQpThresholdRdrMbytesLimit() {
		// Threshold is stored as KB and is displayed to the user as MB
		return (qpThresholdRdrKbytesLimit >> 10);
	}
	/**
	 * Get the qp threshold RDR limit (in kbytes)
	 * @return the qp threshold RDR measurement limit (in kbytes)
	 */
	public int getQpThresholdRdrKbytesLimit() {
		return qpThresholdRdrKbytesLimit;
	}
	
	
	public int getRealtimeSubscriberRdrInterval() {
		return onlineSubscriberRDRRate;
	}
	
	public int getRealtimeSubscriberRdrMaxRate() {
		return maxFrequencyOfOnlineSubscriberRealtimeRDRs;
	}
	
	public int getSubscriberUsageRdrMaxRate() {
		return maxFrequencyOfSubscriberRealtimeRDRs;
	}
	
	public int getZoneUsageRdrMaxRate() {
		return maxFrequencyOfZoneRealtimeRDRs;
	}
	
	public int getVirtualLinkUsageRdrMaxRate() {
		return maxFrequencyOfVirtualLinkRealtimeRDRs;
	}

	
	/**
	 * Returns the system state
	 * 
	 * @return the system state
	 */
	public int getSystemState() 	{
		return systemState;
	}

	public int getTransactionRDRTotalRate() {
		return transactionRDRTotalRate;
	}

	public GlobalControllersArray[] getUpstreamGlobalControllersArray() {
		return upstreamGlobalControllersArray;
	}
	
	public GlobalControllersArray getUpstreamAggregatedGlobalControllersArray() {
		return upstreamAggregatedGlobalControllersArray;
	}

	/**
	 * The default virtual link GCs live in link index 1 (link 2), and the template GCs in link
	 * index 0 (link 1).
	 */
	public GlobalControllersArray getUpstreamDefaultVirtualLinkGlobalControllerArray() {
		return upstreamGlobalControllersArray[LINK_IDX_1];
	}

	public GlobalControllersArray getUpstreamTemplateVirtualLinkGlobalControllerArray() {
		return upstreamGlobalControllersArray[LINK_IDX_0];
	}

	public GlobalControllersArray[] getDownstreamGlobalControllersArray() {
		return downstreamGlobalControllersArray;
	}
	
	public GlobalControllersArray getDownstreamAggregatedGlobalControllersArray() {
		return downstreamAggregatedGlobalControllersArray;
	}
	
	public GlobalControllersArray getDownstreamDefaultVirtualLinkGlobalControllerArray() {
		return downstreamGlobalControllersArray[LINK_IDX_1];
	}

	public GlobalControllersArray getDownstreamTemplateVirtualLinkGlobalControllerArray() {
		return downstreamGlobalControllersArray[LINK_IDX_0];
	}
	
	public boolean isEnableMidFlowActions() {
		return enableMidFlowActions;
	}
	
	/**
	 * Consult this flag for ongoing stream admission activation
	 * 
	 * @return is the ongoing stream admission enabled?
	 */
	public boolean isEnableOngoingAdmission() {
		return enableOngoingAdmission;
	}

	/**
	 * Is per-link RDR frequency enabled?
	 * @return
	 */
	public boolean isLinkRdrEnabled() {
		// A rate of 0 means link RDRs are disabled.
		if (linkRDRRate != 0) 
			return true;
		else
			return false; 
	}
	/**
	 * Will NNTP enhanced mode be enabled? 
	 * @return
	 */
	public boolean isNNTPEnahncedModeEnabled() {
		return nntpEnhancedModeEnabled;
	}

	public boolean isQpBreachRdrEnabled() {
		return qpBreachRdrEnabled;
	}
	
	public boolean isQpQuotaRdrEnabled() {
		return qpQuotaRdrEnabled;
	}
	
	public boolean isQpThresholdRdrEnabled() {
		return qpThresholdRdrEnabled;
	}
	
	public boolean isQpStateRestorRdrEnabled() {
		return qpStateRestorRdrEnabled;
	}

	// SET API

	public void setBlockReportFrequency(int newFrequency) {
		blockReportFrequency = newFrequency;
	}
	

	public void setBwPrioritizationMode(BwPrioritizationMode inBwPrioritizationMode) {
		bwPrioritizationMode = inBwPrioritizationMode.asOsBoolean();
	}
	
	/**
	 * Sets the enable mid flow actions
	 * 
	 * @param value flag
	 */
	public void setEnableMidFlowActions(boolean value) {
		enableMidFlowActions = value;
	}
	
	/**
	 * Sets the enable ongoing admission - a.k.a stream admission
	 * 
	 * @param value
	 */
	public void setEnableOngoingAdmission(boolean value) {
		enableOngoingAdmission = value;
	}
	
	/**
	 * Sets the p2p from port
	 * 
	 * @param value
	 */
	public void setIdentifyP2PFromPort(long value) {
		// Accepted values are 0 to 65535 inclusive.
		if (value < 0 || value > MAX_P2P_PORT) {
			logcat.error("P2P port must be between 0 and " + MAX_P2P_PORT + " . " + value + " is an illegal value");
			throw new IllegalArgumentException("P2P port must be between 0 and " + MAX_P2P_PORT + " . " +
					value + " is an illegal value");
		}
		this.identifyP2PFromPort = value;
	}

	/**
	 * Sets the p2p until port
	 * 
	 * @param value
	 */
	public void setIdentifyP2PUntilPort(long value) {
		if (value < 0 || value > MAX_P2P_PORT) {
			logcat.error("P2P port must be between 0 and " + MAX_P2P_PORT + " . " + value + " is an illegal value");
			throw new IllegalArgumentException("P2P port must be between 0 and " + MAX_P2P_PORT + " . " + value + " is an illegal value");
		}
		this.identifyP2PUntilPort = value;
	}


	public void setIgnoreFilterRuleList(IgnoreFilterRuleArray newIgnoreFilterList) {
		this.ignoreFilterRuleList = newIgnoreFilterList;
	}
	
	/**
	 * Enable \ disable Link RDRs.
	 * @param value
	 */
	public void setLinkRdrEnabled(boolean value) {
		// Enabling keeps an existing non-zero rate and only sets 300 when the rate was 0.
		if (value) {
			if (linkRDRRate == 0) {
				// A suitable default
				linkRDRRate = 300;
			}
		}
		else {
			linkRDRRate = 0;
		}
	}
	
	public void setLinkRDRRate(int rate) {
		this.linkRDRRate = rate;
	}
	
	/**
	 * Sets the overall nur rate for the policy
	 * 
	 * @param newNetworkUsageRDRRate the nur rate
	 */
	public void setNetworkUsageRDRRate(long newNetworkUsageRDRRate) {
		this.networkUsageRDRRate = newNetworkUsageRDRRate;
	}

	/**
	 * Sets the nntp enhanced mode
	 * 
	 * @param value flag
	 */
	public void setNNTPEnahncedModeEnabled(boolean value) {
		this.nntpEnhancedModeEnabled = value;
	}

	public void setOngoingAdmissionRate(long value) {
		// Accepted values are 30 to 600 inclusive.
		if (value < 30 || value > MAX_ONGIONG_ADMISSION) {
			throw new IllegalArgumentException("Illegal ongoing admission rate" +
					" - value should be between " + 30
					+ " and " + MAX_ONGIONG_ADMISSION);
		}
		
		ongoingAdmissionRate = value;
	}
	/**
	 * Set frequency for Package RDRs (in minutes).
	 * @param rate
	 */
	public void setPackageRDRRate(int rate) {
		this.packageRDRRate = rate;
	}

	public void setVirtualLinksRDRRate(int rate) {
		this.virtualLinksRDRRate = rate;
	}
	
	public void setPortTotalWireBWLimit(int port, float value) {
		setPortTotalWireBWLimit(portToLinkId(port), portToPortId(port), value);
	}


	public void setPortTotalWireBWLimit(int linkId, int port, float value) {
		totalBwSettings.setPortTotalWireBWLimitValue(getPortIndex(linkId, port), value);
	}

	public void setPortTotalWireBWLimit(int linkId, int port, long value) {
		totalBwSettings.setPortTotalWireBWLimitValue(getPortIndex(linkId, port), value);
	}

	
	/**
	 * Transpose the qp breach RDR enable
	 * @param inUpBreachRdrEnabled the qp breach RDR enable
	 */
	public void setQpBreachRdrEnabled(boolean inUpBreachRdrEnabled) {
		qpBreachRdrEnabled = inUpBreachRdrEnabled;
	}

	/**
	 * Transpose the qp quota RDR enable
	 * @param inQpQuotaRdrEnabled the qp quota RDR enable flag
	 */
	public void setQpQuotaRdrEnabled(boolean inQpQuotaRdrEnabled) {
		qpQuotaRdrEnabled = inQpQuotaRdrEnabled;
	}

	/**
	 * Transpose the qp quota RDR maximum sampling frequency (in minutes)
	 * @param inQpQuotaRdrMaxFreq the qp quota RDR maximum sampling frequency (in minutes)
	 */
	public void setQpQuotaRdrMaxFreq(int inQpQuotaRdrMaxFreq) {
		qpQuotaRdrMaxFreq = inQpQuotaRdrMaxFreq;
	}

	/**
	 * Transpose the qp quota RDR sampling rate (in seconds)
	 * @param inQpQuotaRdrSampleRate the qp quota RDR sampling rate (in seconds)
	 */
	public void setQpQuotaRdrSampleRate(int inQpQuotaRdrSampleRate) {
		qpQuotaRdrSampleRate = inQpQuotaRdrSampleRate;
	}

	/**
	 * Transpose the qp threshold RDR enable flag
	 * @param inQpThresholdRdrEnabled the qp threshold RDR enable flag
	 */
	public void setQpThresholdRdrEnabled(boolean inQpThresholdRdrEnabled) {
		qpThresholdRdrEnabled = inQpThresholdRdrEnabled;
	}
	/**
	 * Transpose the flag that represent if to send RDR or not when the BWC policy is restored
	 * @param qbStateRestorRdrEnabled
	 */
	public void setQpStateRestorRdrEnabled(boolean qbStateRestorRdrEnabled) {
		this.qpStateRestorRdrEnabled = qbStateRestorRdrEnabled;
	}

	
	/**
	 * Transpose the qp threshold RDR limit (in mega-bytes)
	 * @param qpThresholdRdrMbytesLimit the qp threshold RDR limit (in mega-bytes)
	 */
	public void setQpThresholdRdrMbytesLimit(int qpThresholdRdrMbytesLimit) {
		// Threshold is stored as KB and is displayed to the user as MB
		this.qpThresholdRdrKbytesLimit = (qpThresholdRdrMbytesLimit << 10);
	}
	/**
	 * Transpose the qp threshold RDR limit (in kbytes)
	 * @param qpThresholdRdrKbytesLimit the qp threshold RDR limit (in kbytes)
	 */
	public void setQpThresholdRdrKbytesLimit(int qpThresholdRdrKbytesLimit) {
		this.qpThresholdRdrKbytesLimit = qpThresholdRdrKbytesLimit;
	}
	
	public void setRealtimeSubscriberRdrInterval(int interval) {
		this.onlineSubscriberRDRRate = interval;
	}
	
	public void setRealtimeSubscriberRdrMaxRate(int rate) {
		this.maxFrequencyOfOnlineSubscriberRealtimeRDRs = rate;
	}
	
	/**
	 * Set NUR frequency - NUR is sent <rate> minutes
	 * after subscriber status change, or due to sampling
	 * @param rate
	 */
	public void setSubscriberUsageRdrMaxRate(int rate) {
		this.maxFrequencyOfSubscriberRealtimeRDRs = rate;
	}
	
	/**
	 * Set ZUR frequency - ZUR is sent <rate> minutes
	 * after zone status change, or due to sampling
	 * @param rate
	 */
	public void setZoneUsageRdrMaxRate(int rate) {
		this.maxFrequencyOfZoneRealtimeRDRs = rate;
	}
	
	/**
	 * Set VLUR frequency - VLUR is sent <rate> minutes
	 * after virtual link state change, or due to sampling
	 * @param rate
	 */
	public void setVirtualLinkUsageRdrMaxRate(int rate) {
		this.maxFrequencyOfVirtualLinkRealtimeRDRs = rate;
	}
	
	/**
	 * Sets the system state
	 * @param newSystemState the system state
	 */
	public void setSystemState(int newSystemState) {
		// A notification is fired only when the state actually changes.
		boolean changed = (this.systemState != newSystemState);
		this.systemState = newSystemState;

		if (changed) {
			Notification notification = new Notification("System mode changed to " + getSystemModeName(newSystemState),
					(byte) 0, (byte) 2, (byte) 0);
	        notification.setUserData(m_policy);
			Engage.fireNotification(notification);
		}
	}
	
	/**
	 * Any value other than the three system modes throws.
	 */
	private String getSystemModeName(int systemMode) {
		switch (systemMode) {
			case PolicySettings.SYS_MODE_TRANSPARENT:
				return "Transparent";
			case PolicySettings.SYS_MODE_FULLY_FUNCTIONAL:
				return "Full Functionality";
			case PolicySettings.SYS_MODE_REPORT_ONLY:
				return "Report Only";
			default:
				throw new RuntimeException();
		}
	}
	
	public void setTransactionRDRTotalRate(int rate) {
		this.transactionRDRTotalRate = rate;
	}	
	
	/**
	 * Saves the object's content into a stream, the format documented below in fromStream() 
	 */
	public void toStream(PrintStream out, Formatter f) {
		// Always saves to the most up to date version 
		f.writeChildSeparator(out);

		BasicObject.formatValue(out, networkUsageRDRRate, "network_usage_rdr_rate");
		
		
		
		BasicObject.formatValue(out, enableMidFlowActions, "enable_mid_flow_actions");
		BasicObject.formatValue(out, enableOngoingAdmission, "enable_ongoing_admission");
		BasicObject.formatValue(out, ongoingAdmissionRate, "ongoing_admission_rate");
		BasicObject.formatValue(out, nntpEnhancedModeEnabled, "enable_NNTP_enhanced_mode");
		BasicObject.formatValue(out, identifyP2PFromPort, "identify_P2P_from_port");
		BasicObject.formatValue(out, identifyP2PUntilPort, "identify_P2P_until_port");
		
		BasicObject.formatValue(out, systemState, "system_state");
		
		
		
		f.format(out, ignoreFilterRuleList, "ignore_filter_rules");
		
		f.format(out, totalBwSettings, "system_params");
		
		f.format(out, commonAntiSpamSettings, "common_anti_spam_settings");
		
		
		f.format(out, realtimeRdrSettings, "realtime_rdr_settings");
		
		
		// Supporting bypass continuity
		BasicObject.formatValue(out, actualLinksNum,  "actual_links_num");
		
		
		// The link numbers in the configuration DB start with 1
		
		for (int linkIdx = 0; linkIdx < upstreamGlobalControllersArray.length; linkIdx++) {
			f.format(out, upstreamGlobalControllersArray[linkIdx], "upstream_bw_limiters_array");
			f.format(out, downstreamGlobalControllersArray[linkIdx], "downstream_bw_limiters_array");	
		}
		

		f.format(out, upstreamAggregatedGlobalControllersArray, "upstream_aggregated_bw_limiters_array");
		f.format(out, downstreamAggregatedGlobalControllersArray, "downstream_aggregated_bw_limiters_array");
		

		BasicObject.formatValue(out, blockReportFrequency, "block_report_frequency");
		
		// Transactions RDRs
		BasicObject.formatValue(out, transactionRDRTotalRate, "total_trans_rate");
		BasicObject.formatValue(out, transactionUsageRDRThreshold, "tur_threshold");
		BasicObject.formatValue(out, interimTransactionUsageRDRInterval, "interim_tur_interval");

		
		// NEW NUR
		BasicObject.formatValue(out, maxFrequencyOfSubscriberRealtimeRDRs, "max_nur_freq");
		BasicObject.formatValue(out, enablePackageSwitchNurs, "enable_package_switch_nur");

		// NEW VLUR
		BasicObject.formatValue(out, maxFrequencyOfVirtualLinkRealtimeRDRs, "max_vlur_freq");

		
		BasicObject.formatValue(out, onlineSubscriberRDRRate, "online_report_rate");
		BasicObject.formatValue(out, maxFrequencyOfOnlineSubscriberRealtimeRDRs, "max_online_nur_freq");
		BasicObject.formatValue(out, packageRDRRate, "pack_online_report_rate");
		BasicObject.formatValue(out, virtualLinksRDRRate, "virtual_links_report_rate");
		BasicObject.formatValue(out, linkRDRRate, "link_online_report_rate");
		BasicObject.formatValue(out, zoneRDRRate, "zone_online_report_rate");

		// NEW ZUR
		BasicObject.formatValue(out, maxFrequencyOfZoneRealtimeRDRs, "max_zur_freq");
		


		BasicObject.formatValue(out, lastApplyTimestamp, "last_apply_timestamp");

		// QB
		BasicObject.formatValue(out, qpBreachRdrEnabled, "qp_breach_rdr_enabled");
		BasicObject.formatValue(out, qpQuotaRdrEnabled, "qp_quota_rdr_enabled");
		BasicObject.formatValue(out, qpQuotaRdrSampleRate, "qp_quota_rdr_sample_rate");
		BasicObject.formatValue(out, qpQuotaRdrMaxFreq, "qp_quota_rdr_max_freq");
		
		BasicObject.formatValue(out, qpThresholdRdrEnabled, "qp_threshold_rdr_enabled");
		BasicObject.formatValue(out, qpThresholdRdrKbytesLimit, "qp_threshold_rdr_kbytes_limit");
		
		BasicObject.formatValue(out, qpStateRestorRdrEnabled, "qp_restore_state_rdr_enabled");
		
		BasicObject.formatValue(out, bwPrioritizationMode, "bw_prioritization_mode");
		
		BasicObject.formatValue(out, aggregateGcModeEnabled, "aggregate_gc_mode_enabled");
		
		f.format(out, advancedOptions, "advanced_options");
		
		f.format(out, vasConfig, "vas_config");

		
		
		BasicObject.formatValue(out, systemTopologicalMode, "system_topological_mode");
		
		BasicObject.formatValue(out, isVirtualLinksMode, "is_virtual_links_mode");
		
		
		BasicObject.formatValue(out, isEnableTurs(), "enable_turs");
		BasicObject.formatValue(out, isEnableProtocolSpecificTurs(), "enable_protocol_specific_turs");
		BasicObject.formatValue(out, isEnableExtendedTurs(), "enable_enhanced_turs");
		BasicObject.formatValue(out, isEncryptExtendedTurs(), "encrypt_enhanced_turs");
		BasicObject.formatValue(out, isEnableIPV6Turs(), "enable_ipv6_turs");
		
		BasicObject.formatValue(out, isEnableClickStreamTurs(), "enable_clickstream_specific_turs");
		
		// Operating system fingerprint settings 
		BasicObject.formatValue(out, enableDesableOFP, "enable_ospf");
		BasicObject.formatValue(out, OSFINGERPRINT_set_sample_period, "osfp_set_sampleperiod");
		BasicObject.formatValue(out, OSFINGERPRINT_set_sample_interval, "osfp_set_sampleinterval");
		BasicObject.formatValue(out, OSFINGERPRINT_set_flush_interval, "osfp_set_flushinterval");
		BasicObject.formatValue(out, OSFINGERPRINT_set_nat_detect_window , "osfp_set_nat");
		BasicObject.formatValue(out, set_scan_port , "osfp_set_scanport");
		
		BasicObject.formatValue(out, enableDefultSamplePeriod , "osfp_default_sampleperiod");
		BasicObject.formatValue(out, enableDefultSampleInterval , "osfp_default_sampleinterval");
		BasicObject.formatValue(out, enableFlush, "osfp_enable_flushinterval");
		BasicObject.formatValue(out, enableNat, "osfp_enable_nat");
		BasicObject.formatValue(out, enableDefultScanPort, "osfp_default_scan");
		BasicObject.formatValue(out, enableGXReport, "osfp_enable_gx");
		
	}// END toStream()



	/**
	 * Converts a 1-based link and port to the flat index into totalBwSettings. For example, link
	 * 2, port 2 gives (2-1)*2 + (2-1) = 3.
	 */
	private int getPortIndex(int linkId, int portId) {
		return (linkId-1)*2 + (portId-1);
	}

	
	/**
	 * For example, ports 1 and 2 map to link 1, and ports 3 and 4 map to link 2.
	 */
	private int portToLinkId(int port) {
		return 1 + (port-1)/2;
	}

	
	/**
	 * Odd ports map to port 1 and even ports to port 2.
	 */
	private int portToPortId(int port) {
		return 1 + (port-1)%2;
	}

	
	protected long getLastApplyTimestamp() {
		return lastApplyTimestamp;
	}
	
	protected void setLastApplyTimestamp(long newLastApplyTimestamp) {
		lastApplyTimestamp = newLastApplyTimestamp;
	}
	
	public boolean isAggregateGcModeEnabled() {
		return aggregateGcModeEnabled;
	}
	
	public void setAggregateGcModeEnabled(boolean inAggregateGcModeEnabled) {
		this.aggregateGcModeEnabled = inAggregateGcModeEnabled;
	}
	
	public boolean isGcModeSeparateLinkEnabled() {
		return gcModeSeparateLinkEnabled;
	}
	
	public void setGcModeSeparateLinkEnabled(boolean inGcModeSeparateLinkEnabled) {
		this.gcModeSeparateLinkEnabled = inGcModeSeparateLinkEnabled;
	}
	
	public AdvancedOptions getAdvancedOptions() {
		return advancedOptions;
	}
	
	public PackageComboArray getPackageComboList() {
		return packageComboList;
	}

	public VasConfig getVasConfig() {
		return vasConfig;
	}
	

	public int getTransactionUsageRDRThreshold() {
		return transactionUsageRDRThreshold;
	}

	public void setTransactionUsageRDRThreshold(int inTransactionUsageRDRThreshold) {
		transactionUsageRDRThreshold = inTransactionUsageRDRThreshold;
	}

	public int getInterimTransactionUsageRDRInterval() {
		return interimTransactionUsageRDRInterval;
	}

	/**
	 * Setter of the property <tt>interimTransactionUsageRDRInterval</tt>
	 * @param interimtransactionUsageRDRInterval  the interimTransactionUsageRDRInterval to set.
	 */
	public void setInterimTransactionUsageRDRInterval(
			int interimtransactionUsageRDRInterval) {
		this.interimTransactionUsageRDRInterval = interimtransactionUsageRDRInterval;
	}
	
	

	public void setPortTotalWireBWLimit(int linkId, int port, TimeBasedValue value) {
		totalBwSettings.setPortTotalWireTimeBasedBWLimitValue(getPortIndex(linkId, port), value);
		
	}
	
	public void resetTotalBwLimitSettings(float value) {
		totalBwSettings.resetTotalBwLimitSettings(value);		
	}	

	public TimeBasedValue getPortTotalWireTimeBasedBWLimit(int linkId, int port) {
		return totalBwSettings.getPortTotalWireTimeBasedBWLimitValue(getPortIndex(linkId, port));
	}



	public int getSystemTopologicalMode() {
		return systemTopologicalMode;
	}
	
	public void setSystemTopologicalMode(int newSystemTopologicalMode) {
		// Only the duplex (0) and split (1) modes are accepted. A notification is fired only on a
		// real change.
		boolean validValue = newSystemTopologicalMode == SYS_TOPOLOGICAL_MODE_DUPLEX  ||
								newSystemTopologicalMode == SYS_TOPOLOGICAL_MODE_SPLIT;
		
		if (validValue == false)
		{	
			throw new IllegalArgumentException("Invalid system topological mode = " + newSystemTopologicalMode);
		}
		boolean changed = systemTopologicalMode != newSystemTopologicalMode;
		systemTopologicalMode = newSystemTopologicalMode;
		if (changed) {
			Notification notification = new Notification(getNotificationMessage(systemTopologicalMode),
					(byte) 0, (byte) 2, (byte) 0);
	        notification.setUserData(m_policy);
	        Engage.fireNotification(notification);
		}
		
	}


	private String getNotificationMessage(int mode) {
		return "Asymmetric Routing Classification Mode is now " + (mode == SYS_TOPOLOGICAL_MODE_DUPLEX ? "disabled" : "enabled");
	}	


	public boolean isVirtualLinksMode() {
		return isVirtualLinksMode;
	}
	
	/**
	 * Virtual links can only be enabled in duplex topological mode. Disabling is always allowed.
	 */
	public void setVirtualLinkMode(boolean enabled)  {
		//do not allow virtual links enabling when asymmetric mode is on
		int systemTopologicalMode = getSystemTopologicalMode();
		if (enabled && systemTopologicalMode != SYS_TOPOLOGICAL_MODE_DUPLEX) {
			throw new IllegalArgumentException("Virtual Links cannot work in system topological mode "
					+ getSystemModeName(systemTopologicalMode));
		}
		
		isVirtualLinksMode = enabled;
		
		GlobalControllersArray upDefaultGCArray = getUpstreamDefaultVirtualLinkGlobalControllerArray();
		GlobalControllersArray downDefaultGCArray = getDownstreamDefaultVirtualLinkGlobalControllerArray();
		GlobalControllersArray upTemplateGCArray = getUpstreamTemplateVirtualLinkGlobalControllerArray();
		GlobalControllersArray downTemplateGCArray = getDownstreamTemplateVirtualLinkGlobalControllerArray();
		
		
		// Enabling moves the default and template GC arrays to link id -1 and turns on aggregate
		// GC mode. Disabling returns them to links 2 and 1 but leaves aggregate mode as it was.
		if (isVirtualLinksMode) {
			setAggregateGcModeEnabled(true);
			
			//Update default GC's linkId to the aggregated link id (-1)
			upDefaultGCArray.setLinkId(-1);
			downDefaultGCArray.setLinkId(-1);
			
			//Update template GC's linkId to the aggregated link id (-1)
			upTemplateGCArray.setLinkId(-1);
			downTemplateGCArray.setLinkId(-1);
			
			upDefaultGCArray.updateDefaultGloablContoller(true);
			downDefaultGCArray.updateDefaultGloablContoller(true);
			
			upTemplateGCArray.updateDefaultGloablContoller(true);
			downTemplateGCArray.updateDefaultGloablContoller(true);
		}
		else {
			//Update all default GC's linkId to link 2
			upDefaultGCArray.setLinkId(2);
			downDefaultGCArray.setLinkId(2);
			
			//Update template GC's linkId to link 1
			upTemplateGCArray.setLinkId(1);
			downTemplateGCArray.setLinkId(1);
			
			upDefaultGCArray.updateDefaultGloablContoller(false);
			downDefaultGCArray.updateDefaultGloablContoller(false);
			
			upTemplateGCArray.updateDefaultGloablContoller(false);
			downTemplateGCArray.updateDefaultGloablContoller(false);
		}
	}
	
	

	public void setEnableTurs(boolean inEnableTurs) {
		this.enableTurs = inEnableTurs;
	}

	/*
	 * @return the enableTurs
	 */
	public boolean isEnableTurs() {
		return enableTurs;
	}
	

	public void setEnableProtocolSpecificTurs(boolean inEnableProtocolSpecificTurs) {
		this.enableProtocolSpecificTurs = inEnableProtocolSpecificTurs;
	}

	public boolean isEnableProtocolSpecificTurs() {
		return this.enableProtocolSpecificTurs;
	}

	public void setEnableExtendedTurs(boolean inEnableExtendedTurs) {
		this.enableExtendedTurs = inEnableExtendedTurs;
	}

	public boolean isEnableExtendedTurs() {
		return this.enableExtendedTurs;
	}
	
	public void setEncryptExtendedTurs(boolean inEncryptExtendedTurs) {
		this.encryptExtendedTurs = inEncryptExtendedTurs;
	}

	public boolean isEncryptExtendedTurs() {
		return this.encryptExtendedTurs;
	}
	

	public CommonAntiSpamSettings getCommonAntiSpamSettings() {
		return this.commonAntiSpamSettings;
	}
	

	public SpamDetectionSettings getSpamDetectionSettings() {
		// Created on first use, because it is only filled when loading formats from 30014 to
		// 350234.
		if (spamDetectionSettings==null) {
			spamDetectionSettings = new SpamDetectionSettings(m_policy);
		}
		return this.spamDetectionSettings;
	}


	public int getActualLinksNum() {
		return actualLinksNum;
	}

	public void setActualLinksNum(int actualLinksNum) {
		// A value of 2 or less is kept as given. Anything larger is replaced by MAX_LINKS, so for
		// example 5 becomes 16.
		if (actualLinksNum <= 2) {
			this.actualLinksNum = actualLinksNum;
			logcat.info("Links number in SCE is " + actualLinksNum);
		}
		else {
			this.actualLinksNum = MAX_LINKS;
			logcat.info("Links number in SCE is " + actualLinksNum + ", since its greater than 2 use default, which is: " + this.actualLinksNum);
		}
		
		
	}

	public void setZoneRDRRate(int rate) {
		this.zoneRDRRate = rate;
	}
	
	public int getZoneRDRRate() {
		return this.zoneRDRRate;
	}

	public boolean isEnableClickStreamTurs() {
		return enableClickStreamTurs;
	}

	public void setEnableClickStreamTurs(boolean selected) {
		enableClickStreamTurs = selected;
	}
	//NUR over Package switch
	public void setPackageSwitchNurs(boolean selected)
	{
		enablePackageSwitchNurs = selected;
	}
	
	public boolean getPackageSwitchNurs()
	{
		return enablePackageSwitchNurs;
	}
	public void setOSFPEnableDisable(boolean enableDesableOFP)
	{
		this.enableDesableOFP = enableDesableOFP;
	}
	
	public boolean getOSFPEnableDesable()
	{
		return enableDesableOFP;
	}

	public void setOSFPSamplePeriod(int OSFINGERPRINT_set_sample_period)
	{
		this.OSFINGERPRINT_set_sample_period = OSFINGERPRINT_set_sample_period;
	}
	
	public int getOSFPSamplePeriod()
	{
		return OSFINGERPRINT_set_sample_period;
	}
	public void setOSFPSampleInterval(int OSFINGERPRINT_set_sample_interval)
	{
		this.OSFINGERPRINT_set_sample_interval = OSFINGERPRINT_set_sample_interval;
	}
	
	public int getOSFPSampleInterval()
	{
		return OSFINGERPRINT_set_sample_interval;
	}
	
	public void setOSFPFlushInterval(int OSFINGERPRINT_set_flush_interval)
	{
		this.OSFINGERPRINT_set_flush_interval = OSFINGERPRINT_set_flush_interval;
	}
	
	public int getOSFPFlushInterval()
	{
		return OSFINGERPRINT_set_flush_interval;
	}
	public void setOSFPNATDetuctWindow(int OSFINGERPRINT_set_nat_detect_window)
	{
		this.OSFINGERPRINT_set_nat_detect_window = OSFINGERPRINT_set_nat_detect_window;
	}
	
	public int getOSFPNATDetuctWindow()
	{
		return OSFINGERPRINT_set_nat_detect_window;
	}
	
	public void setDefaultSamplePeriod(boolean enableDefultSamplePeriod)
	{
		this.enableDefultSamplePeriod = enableDefultSamplePeriod;
	}

	public void setDefaultSampleInterval(boolean enableDefultSampleInterval)
	{
		this.enableDefultSampleInterval = enableDefultSampleInterval;
	}

	public void setEnableFlush(boolean enableFlush)
	{
		this.enableFlush = enableFlush;
	}

	public void setEnableNat(boolean enableNat)
	{
		this.enableNat = enableNat;
	}

	public void setDefaultScanPort(boolean enableDefultScanPort)
	{
		this.enableDefultScanPort = enableDefultScanPort;
	}

	public void setEnableGxReport(boolean enableGXReport)
	{
		this.enableGXReport = enableGXReport;
	}


	
	public boolean getDefaultSamplePeriod()
	{
		return enableDefultSamplePeriod;
	}

	public boolean getDefaultSampleInterval()
	{
		return enableDefultSampleInterval;
	}

	public boolean getEnableFlush()
	{
		return enableFlush;
	}

	public boolean getEnableNat()
	{
		return enableNat;
	}

	public boolean getDefaultScanPort()
	{
		return enableDefultScanPort;
	}

	public boolean getEnableGxReport()
	{
		return enableGXReport;
	}
	public void setScanPort(int set_scan_port)
	{
		this.set_scan_port = set_scan_port;
	}

	public int getScanPort()
	{
		return set_scan_port;
	}


	public boolean isEnableIPV6Turs() {
		return enableIPV6Turs;
	}

	public void setEnableIPV6Turs(boolean selected) {
		this.enableIPV6Turs = selected;
	}

}
