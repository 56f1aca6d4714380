/*
 * Reads version, configuration and live status data from one device over a management session and
 * over SNMP, and keeps it in a tree of property categories, each with an OK, warning or error
 * state. The constructor reuses or opens the management session, reads the platform name to set
 * isSavanna, and opens an SNMP session. init then builds the tree once through createDataModel,
 * sizing the interface and processor sub-groups from SNMP table row counts. fillData refills the
 * properties by calling getters whose side effects set fields such as trafficState, queued or
 * assignedAppInfo, which the state checks read right after. setSNMP and validateSnmp turn SNMP on
 * and make the configured community usable, and closeSession ends both sessions.
 */
package com.cisco.scasbb.dataprovider;

import com.cisco.scasbb.property_model.Property;
import com.cisco.scasbb.snmp.RFC1213_OidTable;
import com.cisco.scasbb.snmp.SnmpSession;
import com.cisco.scasbb.snmp.SnmpTimeoutException;
import com.cisco.scasbb.upgrade.ActionUtilities;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

/**
 * Responsible for getting data about currently selected SCE device and updating provided data model.
 *
 */
public class SCEInfoDataProvider extends DeviceInfoDataProvider {

	/**
	 * Names of the three top-level groups; createDataModel uses name() as each group's title, so
	 * renaming a constant changes the title shown.
	 */
	public enum Categories {
		System, Configuration, Status
	}
	
	/**
	 * log4j logger
	 */
	private final static Category logcat = Category.getInstance(SCEInfoDataProvider.class);

	/**
	 * Codes the device returns for its connection mode; getConnectionModeAsString maps each one to
	 * a message, and any other code is shown as the invalid-mode message followed by the number.
	 */
	private static final int CONNECTION_MODE_RECEIVE_ONLY = 0;
	private static final int CONNECTION_MODE_INLINE = 1;
	private static final int CONNECTION_MODE_RECEIVE_ONLY_CASCADE = 2;
	private static final int CONNECTION_MODE_INLINE_CASCADE = 3;
	
	/**
	 * Units for durationToString. A year is 365 days, or 31,536,000 seconds, which still fits in
	 * an int; leap days are not counted.
	 */
	private static final int SECONDS_IN_MINUTE = 60;
	private static final int SECONDS_IN_HOUR = (SECONDS_IN_MINUTE * 60);
	private static final int SECONDS_IN_DAY = (SECONDS_IN_HOUR * 24);
	private static final int SECONDS_IN_YEAR = (SECONDS_IN_DAY * 365);
	/**
	 * Declared long, but the product of int constants is worked out in int first; 604,800 fits, so
	 * nothing is lost.
	 */
	private static final long SECONDS_IN_WEEK = (SECONDS_IN_DAY * 7);

	/**
	 * Display labels read from the message bundle; each becomes the name of a Property or
	 * sub-category created in createDataModel.
	 */
	public static final String PROP_SYSTEM_MANAGEMENT_VERSION = Messages.getString("SCEInfoDataProvider.MGMT_AGENT_VERSION"); //$NON-NLS-1$
	public static final String PROP_SYSTEM_SML_APP_VERSION = Messages.getString("SCEInfoDataProvider.SML_APP_VERSION"); //$NON-NLS-1$
	public static final String PROP_SYSTEM_LAST_PQI_INSTALLED = Messages.getString("SCEInfoDataProvider.LAST_PQI_INSTALLED"); //$NON-NLS-1$
	public static final String PROP_SYSTEM_UDI = Messages.getString("SCEInfoDataProvider.PLATFORM"); //$NON-NLS-1$
	
	public static final String PROP_STATUS_OPERATIONAL_STATE = Messages.getString("SCEInfoDataProvider.OPERATIONAL_STATE"); //$NON-NLS-1$
	public static final String PROP_STATUS_UPTIME = Messages.getString("SCEInfoDataProvider.UPTIME"); //$NON-NLS-1$
	public static final String PROP_STATUS_SCE_CLOCK = Messages.getString("SCEInfoDataProvider.SCE_CLOCK"); //$NON-NLS-1$
	public static final String PROP_STATUS_LOGGER_COUNTERS = Messages.getString("SCEInfoDataProvider.LOGGER_COUNTERS"); //$NON-NLS-1$
	public static final String PROP_STATUS_RDR_COUNTERS = Messages.getString("SCEInfoDataProvider.RDR_COUNTERS"); //$NON-NLS-1$
	public static final String PROP_STATUS_SUBSCRIBER_INFO = Messages.getString("SCEInfoDataProvider.SUBSCRIBER_INFO"); //$NON-NLS-1$
	public static final String PROP_STATUS_BANDWIDTH = Messages.getString("SCEInfoDataProvider.BANDWIDTH"); //$NON-NLS-1$
	public static final String PROP_STATUS_CPU_UTILIZATION = Messages.getString("SCEInfoDataProvider.CPU_UTILIZATION"); //$NON-NLS-1$
	public static final String PROP_STATUS_MEMORY_UTILIZATION = Messages.getString("SCEInfoDataProvider.MEMORY_UTILIZATION"); //$NON-NLS-1$
	public static final String PROP_STATUS_SERVICE_LOSS = Messages.getString("SCEInfoDataProvider.SERVICE_LOSS"); //$NON-NLS-1$
	public static final String PROP_STATUS_ACTIVE_FLOWS = Messages.getString("SCEInfoDataProvider.ACTIVE_FLOWS"); //$NON-NLS-1$
	public static final String PROP_STATUS_CONNECTIONS_PER_SECOND = Messages.getString("SCEInfoDataProvider.CONNECTIONS_PER_SECOND"); //$NON-NLS-1$
	
	public static final String PROP_CONFIG_SCE_STATUS = Messages.getString("SCEInfoDataProvider.TRAFFIC_PROCESSING"); //$NON-NLS-1$
	public static final String PROP_CONFIG_SCE_CONNECTION_MODE = Messages.getString("SCEInfoDataProvider.CONNECTION_MODE"); //$NON-NLS-1$
	public static final String PROP_CONFIG_VLINK_MODE = Messages.getString("SCEInfoDataProvider.VLINK_MODE"); //$NON-NLS-1$
	public static final String PROP_CONFIG_SPLIT_FLOW_MODE = Messages.getString("SCEInfoDataProvider.SPLIT_FLOW_MODE"); //$NON-NLS-1$
	public static final String PROP_CONFIG_POLICY_MODE = Messages.getString("SCEInfoDataProvider.POLICY_MODE"); //$NON-NLS-1$
	public static final String PROP_CONFIG_HOSTNAME = Messages.getString("SCEInfoDataProvider.HOSTNAME"); //$NON-NLS-1$
	
	/**
	 * OID strings read from the message bundle and passed to SnmpSession.getTable; these are used
	 * when isSavanna is false.
	 */
	public static final String PROP_STATUS_BANDWIDTH_OID = Messages.getString("SCEInfoDataProvider.BANDWIDTH_OID"); //$NON-NLS-1$
	public static final String PROP_STATUS_CPU_UTILIZATION_OID = Messages.getString("SCEInfoDataProvider.CPU_UTILIZATION_OID"); //$NON-NLS-1$
	public static final String PROP_STATUS_MEMORY_UTILIZATION_OID = Messages.getString("SCEInfoDataProvider.MEMORY_UTILIZATION_OID"); //$NON-NLS-1$
	public static final String PROP_STATUS_SERVICE_LOSS_OID = Messages.getString("SCEInfoDataProvider.SERVICE_LOSS_OID"); //$NON-NLS-1$
	public static final String PROP_STATUS_ACTIVE_FLOWS_OID = Messages.getString("SCEInfoDataProvider.ACTIVE_FLOWS_OID"); //$NON-NLS-1$
	public static final String PROP_STATUS_CONNECTION_PER_SECOND_OID = Messages.getString("SCEInfoDataProvider.CONNECTION_PER_SECOND_OID"); //$NON-NLS-1$
	
	/**
	 * Alternate OIDs chosen instead of the ones above whenever isSavanna is true; there is no
	 * bandwidth variant, so getBandwidth always uses one OID.
	 */
	public static final String PROP_STATUS_CPU_UTILIZATION_OID_8000 = Messages.getString("SCEInfoDataProvider.CPU_UTILIZATION_OID_8000"); //$NON-NLS-1$
	public static final String PROP_STATUS_MEMORY_UTILIZATION_OID_8000 = Messages.getString("SCEInfoDataProvider.MEMORY_UTILIZATION_OID_8000"); //$NON-NLS-1$
	public static final String PROP_STATUS_SERVICE_LOSS_OID_8000 = Messages.getString("SCEInfoDataProvider.SERVICE_LOSS_OID_8000"); //$NON-NLS-1$
	public static final String PROP_STATUS_ACTIVE_FLOWS_OID_8000 = Messages.getString("SCEInfoDataProvider.ACTIVE_FLOWS_OID_8000"); //$NON-NLS-1$
	public static final String PROP_STATUS_CONNECTION_PER_SECOND_OID_8000 = Messages.getString("SCEInfoDataProvider.CONNECTION_PER_SECOND_OID_8000"); //$NON-NLS-1$
	
	/**
	 * Raw counters kept as side effects of getSubNum, getRdrCounters and getLoggerData;
	 * checkRdrCountersState, checkLoggerCountersState and the subscriber check read them, so a
	 * getter must run before its check.
	 */
	protected long activeSubscribers;
	protected long queued;
	protected long thrown;
	protected long fatal;
	protected long error;
	protected long warning;
	
	/**
	 * Set by getTrafficProcessingState, getOperationalState, getPolicyMode and getHostname;
	 * fillData passes them to checkState or compares them right after each getter.
	 */
	protected boolean trafficState;
	protected String operationState;
	protected int policyModeValue;
	public String hostNameStr;
	/**
	 * Set by getSmlAppVersion; null means no application is assigned, and fillData then skips
	 * policy mode and virtual link mode and marks both with a warning.
	 */
	protected Object assignedAppInfo;
	
	/**
	 * Platform name read once in the constructor; checkPlatform compares it to a message string to
	 * set isSavanna.
	 */
	private String platformStr;
	/**
	 * Empty until a caller assigns it; fillData marks the hostname property with a warning when
	 * the trimmed hostname differs from the trimmed deviceName.
	 */
	public String	deviceName = "";
	/**
	 * Fixed in the constructor; selects which OID of each pair every SNMP read uses and how CPU
	 * rows are labelled.
	 */
	private boolean isSavanna;
	/**
	 * Row counts taken once in createDataModel; fillData uses numberOfTrafficProcessors as the
	 * loop bound for memory, service loss, active flows and connections per second.
	 */
	private int numberOfProcessors = 0;
	private int numberOfTrafficProcessors = 0;
	
	/**
	 * API object built on the management session in the constructor; used for the platform name
	 * and the assigned application info.
	 */
	private SEApi seapi;
	private SnmpSession snmpSession;
	
	/**
	 * Groups and sub-groups created in createDataModel; fillData reaches their children through
	 * Category.getAllChildren, so it must not run before createDataModel.
	 */
	private com.cisco.scasbb.property_model.Category systemGroup;
	private com.cisco.scasbb.property_model.Category configurationGroup;
	private com.cisco.scasbb.property_model.Category statusGroup;
	private com.cisco.scasbb.property_model.Category bandwidthSubGroup;
	private com.cisco.scasbb.property_model.Category cpuUtilizationSubGroup;
	private com.cisco.scasbb.property_model.Category memoryUtilizationSubGroup;
	private com.cisco.scasbb.property_model.Category serviceLossSubGroup;
	private com.cisco.scasbb.property_model.Category activeFlowsSubGroup;
	private com.cisco.scasbb.property_model.Category connectionsPerSecondSubGroup;

	/**
	 * Leaf properties created empty in createDataModel and filled by fillData, resetRdrCounters
	 * and resetLoggerCounters.
	 */
	private Property platform;
	private Property managementVersion;
	private Property applicationVersion;
	private Property lastInstalledPQI;
	private Property hostName;
	private Property sceStatus;
	private Property splitFlowMode;
	private Property policyMode;
	private Property connectionMode;
	private Property virtualLinkMode;
	private Property operationalState;
	private Property upTime;
	private Property sceTime;
	private Property loggerData;
	private Property rdrCounters;
	private Property subscribersNumber;
	
	/**
	 * Both default to 0 until setThresholds is called; fillData passes them to checkState for the
	 * CPU and memory rows.
	 */
	public long 	cpuUtilizationErrorThreshold = 0;
	public long 	cpuUtilizationWarningThreshold = 0;
	public int 	memoryUtilizationErrorThreshold = 0;
	public int 	memoryUtilizationWarningThreshold = 0;
	
	/**
	 * Community string used to open the SNMP session and the one setSNMP makes sure exists on the
	 * device.
	 */
	protected String community;
	
	/**
	 * Order matters: the session must exist before seapi is built on it, seapi before
	 * getPlatformName, and platformStr before checkPlatform. isSavanna must be set before any SNMP
	 * table is read, because it chooses the OIDs. The SNMP session must be built before init() calls
	 * createDataModel.
	 */
	public SCEInfoDataProvider(String ip, SessionObject session, String userName, String password, String newCommunity) throws Exception {
		this.session = session;
		this.ip = ip;
		this.userName = userName;
		this.password = password;
		community = newCommunity;
		checkAndCreateSession();
		seapi = SEApiFactory.createSEApi(this.session);
		platformStr = getPlatformName();
		isSavanna = checkPlatform();
		snmpSession = new SnmpSession(ip, community);
		snmpSession.setOidTable(new RFC1213_OidTable());
	}

	/**
	 * Must run after the constructor and before fillData, because fillData writes into the
	 * properties this creates.
	 */
	public void init() throws Exception {
		createDataModel();
	}
	
	/**
	 * Reuses a session passed to the constructor; only when it is null does it log in with the
	 * stored address and credentials. fillData calls this again before each refresh.
	 */
	private void checkAndCreateSession() throws Exception {
		if(session == null) {
			session = ActionUtilities.getSessionObject(Messages.getString("SCEInfoDataProvider.GET_INFO"), ip, userName, password); //$NON-NLS-1$
		}
	}
	
	/**
	 * Builds the category tree and adds it to dataModel. Bandwidth rows are named after the SNMP
	 * interface names, and processor rows are sized from SNMP row counts, so the shape is fixed
	 * here and is not rebuilt later.
	 */
	public void createDataModel() throws Exception {
		
		systemGroup = new com.cisco.scasbb.property_model.Category(Categories.System.name(),"");
		configurationGroup = new com.cisco.scasbb.property_model.Category(Categories.Configuration.name(), "");
		statusGroup = new com.cisco.scasbb.property_model.Category(Categories.Status.name(), "");
		
		platform = new Property(PROP_SYSTEM_UDI, "");
		managementVersion = new Property(PROP_SYSTEM_MANAGEMENT_VERSION, "");
		applicationVersion = new Property(PROP_SYSTEM_SML_APP_VERSION, "");
		lastInstalledPQI = new Property(PROP_SYSTEM_LAST_PQI_INSTALLED, "");
		
		systemGroup.add(platform);
		systemGroup.add(managementVersion);
		systemGroup.add(applicationVersion);
		systemGroup.add(lastInstalledPQI);
		
		hostName = new Property(PROP_CONFIG_HOSTNAME, "");
		sceStatus = new Property(PROP_CONFIG_SCE_STATUS, "");
		splitFlowMode = new Property(PROP_CONFIG_SPLIT_FLOW_MODE, "");
		policyMode = new Property(PROP_CONFIG_POLICY_MODE, "");
		connectionMode = new Property(PROP_CONFIG_SCE_CONNECTION_MODE, "");
		virtualLinkMode = new Property(PROP_CONFIG_VLINK_MODE, "");
		
		configurationGroup.add(hostName);
		configurationGroup.add(sceStatus);
		configurationGroup.add(splitFlowMode);
		configurationGroup.add(policyMode);
		configurationGroup.add(connectionMode);
		configurationGroup.add(virtualLinkMode);
		
		operationalState = new Property(PROP_STATUS_OPERATIONAL_STATE, "");
		upTime = new Property(PROP_STATUS_UPTIME, "");
		sceTime = new Property(PROP_STATUS_SCE_CLOCK, "");
		loggerData = new Property(PROP_STATUS_LOGGER_COUNTERS, "");
		rdrCounters = new Property(PROP_STATUS_RDR_COUNTERS, "");
		subscribersNumber = new Property(PROP_STATUS_SUBSCRIBER_INFO, "");
		
		statusGroup.add(operationalState);
		statusGroup.add(upTime);
		statusGroup.add(sceTime);
		statusGroup.add(loggerData);
		statusGroup.add(rdrCounters);
		statusGroup.add(subscribersNumber);
		
		bandwidthSubGroup = new com.cisco.scasbb.property_model.Category(PROP_STATUS_BANDWIDTH, "");
		// Each interface name becomes one bandwidth row, in table order; fillData later fills
		// these rows by position from getBandwidth.
		Object[] ifaceNames = getDataInterfacesNames(true).toArray();
		Property property = null;
		for (int i = 0; i < ifaceNames.length; i++) {
			property = new Property((String)ifaceNames[i], "");
			bandwidthSubGroup.add(property);
		}
		cpuUtilizationSubGroup = new com.cisco.scasbb.property_model.Category(PROP_STATUS_CPU_UTILIZATION, "");
		memoryUtilizationSubGroup = new com.cisco.scasbb.property_model.Category(PROP_STATUS_MEMORY_UTILIZATION, "");
		serviceLossSubGroup = new com.cisco.scasbb.property_model.Category(PROP_STATUS_SERVICE_LOSS, "");
		activeFlowsSubGroup = new com.cisco.scasbb.property_model.Category(PROP_STATUS_ACTIVE_FLOWS, "");
		connectionsPerSecondSubGroup = new com.cisco.scasbb.property_model.Category(PROP_STATUS_CONNECTIONS_PER_SECOND, "");
		
		// With isSavanna, the first count comes from the CPU table and the second from the service
		// loss table; otherwise both come from the service loss table, so the two counts are
		// equal.
		numberOfProcessors = getNumberOfProcessors(true, true);
		numberOfTrafficProcessors = getNumberOfProcessors(true, false);
		
		// If either count is 0, no processor rows are added to any of the five sub-groups and a
		// warning is raised instead; fillData then has no rows to fill for them.
		if ((numberOfProcessors != 0 )&&(numberOfTrafficProcessors != 0)) {
			for (int i=0; i < numberOfProcessors; i++) {
				// With isSavanna, row 0 is the control processor and later rows are numbered from
				// 1, so 3 rows become "Control Processor", "Traffic Processor1", "Traffic
				// Processor2"; otherwise 3 rows become "Traffic Processor1" to "Traffic
				// Processor3".
				if (isSavanna) {
					if (i == 0) {
						cpuUtilizationSubGroup.add(new Property("Control Processor", "0"));
					} else {
						cpuUtilizationSubGroup.add(new Property("Traffic Processor" + (i), "0"));
					}
				} else {
					cpuUtilizationSubGroup.add(new Property("Traffic Processor" + (i +1), "0"));
				}
			}
			// These four sub-groups get one row per traffic processor, numbered from 1, and each
			// starts at "0".
			for (int i=0; i < numberOfTrafficProcessors ; i++) {
				memoryUtilizationSubGroup.add(new Property("Traffic Processor" + (i +1), "0"));
				serviceLossSubGroup.add(new Property("Traffic Processor" + (i +1), "0"));
				activeFlowsSubGroup.add(new Property("Traffic Processor" + (i +1), "0"));
				connectionsPerSecondSubGroup.add(new Property("Traffic Processor" + (i +1), "0"));
			}
		} else {
			// The message is sent both as a notification and to the log, the pattern used for
			// every warning in this class.
			final String warnMessage = Messages.format("SCEInfoDataProvider.SNMP_AGENT_WARNING_STR", getIp()); //$NON-NLS-1$
	
			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		
		// Sub-groups are added to the status group even when they are empty, so the tree always
		// has the same six sub-categories.
		statusGroup.add(bandwidthSubGroup);	
		statusGroup.add(cpuUtilizationSubGroup);
		statusGroup.add(memoryUtilizationSubGroup);
		statusGroup.add(serviceLossSubGroup);
		statusGroup.add(activeFlowsSubGroup);
		statusGroup.add(connectionsPerSecondSubGroup);
		
		dataModel.add(systemGroup);
		dataModel.add(configurationGroup);
		dataModel.add(statusGroup);
	}
	
	/**
	 * Refreshes the device data already shaped by createDataModel. Most values come from
	 * management calls; bandwidth and the processor tables come from SNMP. An SNMP failure with
	 * rows returned raises a warning and continues, while an exception from any call stops the
	 * refresh partway.
	 */
	public void fillData() throws Exception {
		String warnMessage = ""; //$NON-NLS-1$
		// Recreates the session if it has become null since the last refresh.
		checkAndCreateSession();

		platform.setValue(getUDI());
		
		managementVersion.setValue(this.getManagementVersion()); 
		// getSmlAppVersion must run here, before the checks below, because it is what sets
		// assignedAppInfo.
		applicationVersion.setValue(this.getSmlAppVersion()); 
		// The state is reset to OK first so that a warning from an earlier refresh does not stay
		// after an application is assigned.
		applicationVersion.setState(Property.STATE_OK);
		if (assignedAppInfo == null) {
			applicationVersion.setState(Property.STATE_WARNING);
		}
		
		lastInstalledPQI.setValue(this.getLastInstallData());
		
		hostName.setValue(getHostname());
		hostName.setState(Property.STATE_OK);
		// hostNameStr was just set by getHostname; trimming both sides means a trailing space is
		// not a mismatch.
		if (!hostNameStr.trim().equals(deviceName.trim())) {
			hostName.setState(Property.STATE_WARNING);
		}
		
		sceStatus.setValue(this.getTrafficProcessingState());
		// trafficState is set by the getTrafficProcessingState call on the line above, so the two
		// lines must stay in this order.
		sceStatus.checkState(trafficState, false, true, false);
		
		splitFlowMode.setValue(this.getSplitFlowMode());
		
		// Policy mode and virtual link mode are only read when an application is assigned;
		// otherwise the property keeps its previous value and gets a warning.
		if (assignedAppInfo != null) {
			policyMode.setValue(this.getPolicyMode());
			policyMode.checkState(policyModeValue, 0L, true, false);
		} else {
			policyMode.setState(Property.STATE_WARNING);
			warnMessage = Messages
					.format("SCEInfoDataProvider.PQI_WARNING_STR", new Object[] { PROP_CONFIG_POLICY_MODE, getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		
		connectionMode.setValue(this.getSCEConnnectionMode());
		
		if (assignedAppInfo != null) {
			virtualLinkMode.setValue(this.getVirtualLinksMode());
		} else {
			virtualLinkMode.setState(Property.STATE_WARNING);
			warnMessage = Messages
					.format("SCEInfoDataProvider.PQI_WARNING_STR", new Object[] { PROP_CONFIG_VLINK_MODE, getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		
		operationalState.setValue(this.getOperationalState());
		// operationState was set by the getOperationalState call just before, and is passed with
		// the warning and failure strings to checkState.
		operationalState.checkState(operationState, "Warning", "Failure", true, true);
		
		upTime.setValue(getUptime());
		sceTime.setValue(this.getSceTime());
		
		loggerData.setValue(this.getLoggerData());
		// getLoggerData sets fatal, error and warning, which the state check then reads.
		checkLoggerCountersState();
		
		rdrCounters.setValue(this.getRdrCounters());
		// getRdrCounters sets queued and thrown, which the state check then reads.
		checkRdrCountersState();
		
		subscribersNumber.setValue(this.getSubNum());
		// activeSubscribers was set by getSubNum on the previous line.
		subscribersNumber.checkState(activeSubscribers, 0L, true, false);
		
		// Get Bandwidth utilization
		ArrayList<String> ifaceBandwidth = getBandwidth(true);
		ArrayList<Property> bandwidthSubProperties = com.cisco.scasbb.property_model.Category.getAllChildren(bandwidthSubGroup);
		// An empty SNMP result fills no rows and raises a warning; rows keep their last values.
		if(ifaceBandwidth.size() > 0) {
			// A row count that differs from the interface list is only reported; the loop below
			// still fills rows by position.
			if (ifaceBandwidth.size() != bandwidthSubProperties.size() ) {
				warnMessage = Messages
						.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { Messages.getString("SCEInfoDataProvider.BANDWIDTH_STR"), getIp() }); //$NON-NLS-1$
	
				Engage.fireWarningNotification(warnMessage);
				logcat.warn(warnMessage);
			}
	
			// The loop runs over the rows built in createDataModel, taking the bandwidth value at
			// the same position for each.
			int size = bandwidthSubProperties.size();
			for (int index = 0; index < size; index++) {
				bandwidthSubProperties.get(index).setValue(ifaceBandwidth.get(index));
				// The values come from getBandwidth as decimal strings, so parseLong here reads
				// back what was computed there.
				bandwidthSubProperties.get(index).checkState(Long.parseLong(ifaceBandwidth.get(index)), 0L, true, false);
			}
		} else {
			warnMessage = Messages
			.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { Messages.getString("SCEInfoDataProvider.BANDWIDTH_STR"), getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		bandwidthSubGroup.setValue(2, null);
		
		// Get CPU utilization
		ArrayList<String> cpuUtilization = getPropertyValueUsingSnmp(
				Messages.getString("SCEInfoDataProvider.CPU_UTILIZATION_STR"), //$NON-NLS-1$
				PROP_STATUS_CPU_UTILIZATION_OID,
				PROP_STATUS_CPU_UTILIZATION_OID_8000, true);
		ArrayList<Property> cpuUtilizationSubProperties = com.cisco.scasbb.property_model.Category.getAllChildren(cpuUtilizationSubGroup);
		if(cpuUtilization.size() > 0) {
			if (cpuUtilization.size() != cpuUtilizationSubProperties.size()) {
				warnMessage = Messages
						.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { Messages.getString("SCEInfoDataProvider.CPU_UTILIZATION_STR"), getIp() }); //$NON-NLS-1$
	
				Engage.fireWarningNotification(warnMessage);
				logcat.warn(warnMessage);
			}
	
			// Unlike bandwidth, this loop is bounded by the number of SNMP values rather than by
			// the number of rows.
			int size = cpuUtilization.size();
			for (int index = 0; index < size; index++) {
				cpuUtilizationSubProperties.get(index).setValue(cpuUtilization.get(index));
				// Each CPU value is checked against the warning and error thresholds from
				// setThresholds, which are 0 if setThresholds was never called.
				cpuUtilizationSubProperties.get(index).checkState(Long.parseLong(cpuUtilization.get(index)), cpuUtilizationWarningThreshold, cpuUtilizationErrorThreshold, true, true);
			}
		} else {
			warnMessage = Messages
					.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { Messages.getString("SCEInfoDataProvider.CPU_UTILIZATION_STR"), getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		cpuUtilizationSubGroup.setValue(1, null);
		
		// Get Memory utilization
		ArrayList<String> memoryUtilization = getPropertyValueUsingSnmp(
				Messages.getString("SCEInfoDataProvider.MEMORY_UTILIZATION_STR"), //$NON-NLS-1$
				PROP_STATUS_MEMORY_UTILIZATION_OID,
				PROP_STATUS_MEMORY_UTILIZATION_OID_8000, true);
		ArrayList<Property> memoryUtilizationSubProperties = com.cisco.scasbb.property_model.Category.getAllChildren(memoryUtilizationSubGroup);
		if(memoryUtilization.size() > 0) {
			if (memoryUtilization.size() != memoryUtilizationSubProperties.size()) {
				warnMessage = Messages
						.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { Messages.getString("SCEInfoDataProvider.MEMORY_UTILIZATION_STR"), getIp() }); //$NON-NLS-1$
	
				Engage.fireWarningNotification(warnMessage);
				logcat.warn(warnMessage);
			}
	
			// Bounded by numberOfTrafficProcessors from createDataModel, so the row count and
			// value count are both indexed up to that number.
			for (int index = 0; index < numberOfTrafficProcessors; index++) {
				memoryUtilizationSubProperties.get(index).setValue(memoryUtilization.get(index));
				memoryUtilizationSubProperties.get(index).checkState(Long.parseLong(memoryUtilization.get(index)), memoryUtilizationWarningThreshold, memoryUtilizationErrorThreshold, true, true);
			}
		} else {
			warnMessage = Messages
					.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { Messages.getString("SCEInfoDataProvider.MEMORY_UTILIZATION_STR"), getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		memoryUtilizationSubGroup.setValue(1, null);
		
		// Get Service Loss utilization
		ArrayList<String> serviceLoss = getPropertyValueUsingSnmp(
				Messages.getString("SCEInfoDataProvider.SERVICE_LOSS"), //$NON-NLS-1$
				PROP_STATUS_SERVICE_LOSS_OID,
				PROP_STATUS_SERVICE_LOSS_OID_8000, true);
		ArrayList<Property> serviceLossSubProperties = com.cisco.scasbb.property_model.Category.getAllChildren(serviceLossSubGroup);
		if(serviceLoss.size() > 0) {
			if (serviceLoss.size() != serviceLossSubProperties.size()) {
				warnMessage = Messages
						.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { PROP_STATUS_SERVICE_LOSS, getIp() }); //$NON-NLS-1$
	
				Engage.fireWarningNotification(warnMessage);
				logcat.warn(warnMessage);
			}
	
			for (int index = 0; index < this.numberOfTrafficProcessors; index++) {
				serviceLossSubProperties.get(index).setValue(serviceLoss.get(index));
				// Service loss is passed zero thresholds with different flags from the CPU and
				// memory checks.
				serviceLossSubProperties.get(index).checkState(Long.parseLong(serviceLoss.get(index)), 0L, 0L, false, true);
			}
		} else {
			warnMessage = Messages
					.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { PROP_STATUS_SERVICE_LOSS, getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		serviceLossSubGroup.setValue(2, null);
		
		// Get Active flows
		ArrayList<String> activeFlows = getPropertyValueUsingSnmp(
				Messages.getString("SCEInfoDataProvider.ACTIVE_FLOWS"), //$NON-NLS-1$
				PROP_STATUS_ACTIVE_FLOWS_OID,
				PROP_STATUS_ACTIVE_FLOWS_OID_8000, true);
		ArrayList<Property> activeFlowsSubProperties = com.cisco.scasbb.property_model.Category.getAllChildren(activeFlowsSubGroup);
		if(activeFlows.size() > 0) {
			if (activeFlows.size() != activeFlowsSubProperties.size()) {
				warnMessage = Messages
						.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { PROP_STATUS_ACTIVE_FLOWS, getIp() }); //$NON-NLS-1$
	
				Engage.fireWarningNotification(warnMessage);
				logcat.warn(warnMessage);
			}
	
			for (int index = 0; index < numberOfTrafficProcessors; index++) {
				activeFlowsSubProperties.get(index).setValue(activeFlows.get(index));
				activeFlowsSubProperties.get(index).checkState(Long.parseLong(activeFlows.get(index)), 0L, true, false);
			}
		} else {
			warnMessage = Messages
					.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { PROP_STATUS_ACTIVE_FLOWS, getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		activeFlowsSubGroup.setValue(2, null);
		
		// Get Connections per second
		ArrayList<String> connectionsPerSecond = getPropertyValueUsingSnmp(
				Messages.getString("SCEInfoDataProvider.CONNECTIONS_PER_SECOND"), //$NON-NLS-1$
				PROP_STATUS_CONNECTION_PER_SECOND_OID,
				PROP_STATUS_CONNECTION_PER_SECOND_OID_8000, true);
		ArrayList<Property> connectionsPerSecondSubProperties = com.cisco.scasbb.property_model.Category.getAllChildren(connectionsPerSecondSubGroup);
		if(connectionsPerSecond.size() > 0) {
			if (connectionsPerSecond.size() != connectionsPerSecondSubProperties.size()) {
				warnMessage = Messages
						.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { PROP_STATUS_CONNECTIONS_PER_SECOND, getIp() }); //$NON-NLS-1$
	
				Engage.fireWarningNotification(warnMessage);
				logcat.warn(warnMessage);
			}
	
			for (int index = 0; index < numberOfTrafficProcessors; index++) {
				connectionsPerSecondSubProperties.get(index).setValue(connectionsPerSecond.get(index));
				connectionsPerSecondSubProperties.get(index).checkState(Long.parseLong(connectionsPerSecond.get(index)), 0L, true, false);
			}
		} else {
			warnMessage = Messages
					.format("SCEInfoDataProvider.SNMP_WARNING_STR", new Object[] { PROP_STATUS_CONNECTIONS_PER_SECOND, getIp() }); //$NON-NLS-1$

			Engage.fireWarningNotification(warnMessage);
			logcat.warn(warnMessage);
		}
		connectionsPerSecondSubGroup.setValue(2, null);
		
		// Group summaries call getUDI, getHostname and getOperationalState again, so each is one
		// more device call, and getHostname updates hostNameStr once more.
		systemGroup.setValue(this.getUDI());
		configurationGroup.setValue(this.getHostname());
		statusGroup.setValue(this.getOperationalState()+", Total Traffic: "+bandwidthSubGroup.getValue()); //$NON-NLS-1$
	}
	
	/**
	 * Get SML Application version
	 * 
	 * @throws Exception
	 */
	public String getSmlAppVersion() throws Exception {
		// Stores the application info in assignedAppInfo as a side effect; fillData relies on this
		// to decide policy mode and virtual link handling.
		assignedAppInfo = seapi.getAssignedApplicationInfo();
		// With no application assigned, returns the no-application message; otherwise reads the
		// application name field from the returned argument array.
		String appVersion = (assignedAppInfo == null ? Messages.getString("SCEInfoDataProvider.NO_APPLICATION") : new Arguments((Object[])assignedAppInfo).getAsString(Messages.getString("SCEInfoDataProvider.APPLICATION_NAME"))); //$NON-NLS-1$
		return appVersion;
	}

	public String getPlatformName() throws WrapperException {
		Object platformInfo = seapi.getPlatform();
		// The lookup key is the platform label lowercased, so it depends on the message bundle
		// text.
		String platformName = new Arguments((Object[])platformInfo).getAsString(Messages.getString("SCEInfoDataProvider.PLATFORM").toLowerCase());
		return platformName;
	}

	public String getOperationalState() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_SYSTEM_OPERATIONAL_STATUS"); //$NON-NLS-1$
		Object response = session.invoke(MBeanNames.FUNCTIONALITY, methodName, null, null);
		Arguments args = new Arguments((Object[]) response);
		int status = args.getAsInteger(Messages.getString("SCEInfoDataProvider.STATUS")); //$NON-NLS-1$
		// Codes 0 to 3 map to booting, operational, failure and warning text, kept in
		// operationState for fillData's state check.
		switch (status) {
			case 0:
				operationState = Messages.getString("SCEInfoDataProvider.BOOTING"); //$NON-NLS-1$
				break;
			case 1:
				operationState = Messages.getString("SCEInfoDataProvider.OPERATIONAL"); //$NON-NLS-1$
				break;
			case 2:
				operationState = Messages.getString("SCEInfoDataProvider.FAILURE"); //$NON-NLS-1$
				break;
			case 3:
				operationState = Messages.getString("SCEInfoDataProvider.WARNING_STR"); //$NON-NLS-1$
				break;
			default:
				// Any other code throws, which also ends fillData before the status properties are
				// filled.
				throw new Exception(Messages.getString("SCEInfoDataProvider.INVALID_OPERATIONAL_STATUS")); //$NON-NLS-1$
		}
		
		return operationState;
	}

	public String getTrafficProcessingState() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_ENABLED"); //$NON-NLS-1$
		// Asks for traffic processing state with one integer argument 0; the boolean answer is
		// kept in trafficState for the check in fillData.
		Object[] arguments = new Object[] {new Integer(0)};
		String[] signature = new String[] {Integer.class.toString()};
		Object response = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		Arguments args = new Arguments((Object[]) response);
		trafficState = args.getAsBoolean(Messages.getString("SCEInfoDataProvider.ENABLE")); //$NON-NLS-1$
		return trafficState ? Messages.getString("SCEInfoDataProvider.STARTED") : Messages.getString("SCEInfoDataProvider.STOPPED"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getManagementVersion() throws Exception {
		String attribute = Messages.getString("SCEInfoDataProvider.ENTITY_VERSION"); //$NON-NLS-1$
		// Read as an attribute of the agent delegate MBean and cast to String, so a non-String
		// answer throws ClassCastException.
		Object response = session.getAttribute(MBeanNames.AGENT_DELEGATE, attribute);
		
		return (String)response;
	}

	public String getLastInstallData() throws Exception {
		String attribute = Messages.getString("SCEInfoDataProvider.LAST_ACTIVATED_OPERATION"); //$NON-NLS-1$
		Object response = session.getAttribute(MBeanNames.INSTASLL_EXECUTOR, attribute);
		StringBuffer info = new StringBuffer();
		// Each part is added only when its attribute is non-null and non-empty, and the version is
		// read only when a package is present; operation "install", package "p" and version "1"
		// give "Operation: install; Package: p 1".
		if (response!=null && ((String)response).length()>0) {
			info.append("Operation: " + (String)response + "; ");
		}
		attribute = Messages.getString("SCEInfoDataProvider.LAST_ACTIVATED_PACKAGE"); //$NON-NLS-1$
		response = session.getAttribute(MBeanNames.INSTASLL_EXECUTOR, attribute);
		if (response!=null && ((String)response).length()>0) {
			info.append("Package: " + (String)response + " ");
			attribute = Messages.getString("SCEInfoDataProvider.LAST_ACTIVATED_VERSION"); //$NON-NLS-1$
			response = session.getAttribute(MBeanNames.INSTASLL_EXECUTOR, attribute);
			info.append((String)response);
		}
		return info.toString();
	}
	
	public String getLoggerData() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_LOGGER_COUNTERS"); //$NON-NLS-1$
		Object[] arguments = new Object[] {};
		String[] signature = new String[] {};
		Object response = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		Arguments args = new Arguments((Object[]) response);
		// Keeps the three counts in fields for checkLoggerCountersState; the returned string is
		// only for display.
		fatal = args.getAsLong(Messages.getString("SCEInfoDataProvider.FATAL_RDR")); //$NON-NLS-1$
		error = args.getAsLong(Messages.getString("SCEInfoDataProvider.ERROR_RDR")); //$NON-NLS-1$
		warning = args.getAsLong(Messages.getString("SCEInfoDataProvider.WARNING_S")); //$NON-NLS-1$
		String summary = "Fatals: " + fatal + "; Errors: " + error + "; Warnings: " + warning;
		return summary;
	}
	
	public String getHostname() throws Exception {
		Object result = session.invoke(MBeanNames.FUNCTIONALITY, Messages.getString("SCEInfoDataProvider.GET_HOSTNAME"), null, null); //$NON-NLS-1$
		// Sets hostNameStr as well as returning it, which fillData's comparison with deviceName
		// relies on.
		hostNameStr = new Arguments((Object[]) result).getAsString(Messages.getString("SCEInfoDataProvider.HOSTNAME_STR")); //$NON-NLS-1$
		
		return hostNameStr;
	}
	
	public boolean setHostNameToSCE(String host) throws Exception {
		// Allows only letters, digits, underscore and hyphen after trimming, so "sce-1" is sent
		// while "sce.lab" or a name with an inner space returns false without any device call.
		Pattern pattern = Pattern.compile("[a-zA-Z_0-9-]*");
		Matcher m = pattern.matcher(host.trim());
		boolean isMatch = m.matches();
		if (isMatch){
			Object[] arguments = new Object[] {host.trim()};
			String[] signature = new String[] {String.class.getName()};
			session.invoke(MBeanNames.FUNCTIONALITY, Messages.getString("SCEInfoDataProvider.SET_HOSTNAME"), arguments, signature); //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	
	public String getUptime() throws Exception {
		Object result =  session.invoke(MBeanNames.FUNCTIONALITY, Messages.getString("SCEInfoDataProvider.GET_SYS_UPTIME"), null, null); //$NON-NLS-1$
		// The uptime comes back in whole seconds and is turned into words by durationToString.
		Long upTimeInSeconds = new Arguments((Object[]) result).getAsLong(Messages.getString("SCEInfoDataProvider.UPTIME_SECONDS")); //$NON-NLS-1$

		return durationToString(upTimeInSeconds);
	}
	
	private String pluralSuffix(long count) {
		// Only a count of exactly 1 is singular, so 0 gives "0 seconds".
		return (count == 1) ? "" : "s"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getSCEConnnectionMode() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_TOPOLOGY_INFO"); //$NON-NLS-1$
		// The single argument 0 is paired with an Integer signature; the returned mode code is
		// mapped to text by getConnectionModeAsString.
		Object[] arguments = new Object[] {0};
		String[] signature = new String[] {Integer.class.getName()};
		Object result = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		Arguments args = new Arguments((Object[]) result);
		int modeIndex = args.getAsInteger(Messages.getString("SCEInfoDataProvider.CONNECTION_MODE_STR")); //$NON-NLS-1$

		return getConnectionModeAsString(modeIndex);
	}
	
	/**
	 * Splits a seconds count into years, weeks, days, hours, minutes and seconds. 90,061 gives 0
	 * years, 0 weeks, 1 day, 1 hour, 1 minute and 1 second, printed as "1 day, 1 hour, 1 minute
	 * and 1 second".
	 */
	private String durationToString(long durationInSeconds) {
		long years = durationInSeconds / SECONDS_IN_YEAR;
		long weeks = (durationInSeconds % SECONDS_IN_YEAR) / SECONDS_IN_WEEK;
		long days = (durationInSeconds % SECONDS_IN_YEAR % SECONDS_IN_WEEK) / SECONDS_IN_DAY;
		// Hours, minutes and seconds are taken from remainders of a day, an hour and a minute,
		// which stay correct whatever the larger units were.
		long hours = (durationInSeconds % SECONDS_IN_DAY) / SECONDS_IN_HOUR;
		long minutes = (durationInSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE;
		long seconds = durationInSeconds % SECONDS_IN_MINUTE;// 60

		boolean isYears = (years != 0);
		String yearStr = isYears ? years + " year" + pluralSuffix(years) //$NON-NLS-1$
				+ ", " : ""; //$NON-NLS-1$ //$NON-NLS-2$

		// Once a larger unit is printed, the smaller ones are printed too, even when 0: 3,600
		// gives "1 hour, 0 minutes and 0 seconds".
		boolean isWeeks = isYears || (weeks != 0);
		String weeksStr = isWeeks ? weeks + " week" + pluralSuffix(weeks) //$NON-NLS-1$
				+ ", " : ""; //$NON-NLS-1$ //$NON-NLS-2$

		// Days are forced on by years, not by weeks, so 604,800 seconds gives "1 week, 0 hours, 0
		// minutes and 0 seconds".
		boolean isDays = isYears || (days != 0);
		String daysStr = isDays ? days + " day" + pluralSuffix(days) //$NON-NLS-1$
				+ ", " : ""; //$NON-NLS-1$ //$NON-NLS-2$

		boolean isHours = isDays || (hours != 0);
		String hoursStr = isHours ? hours + " hour" + pluralSuffix(hours) //$NON-NLS-1$
				+ ", " : ""; //$NON-NLS-1$ //$NON-NLS-2$

		boolean isMinutes = isHours || (minutes != 0);
		String minutesStr = isMinutes ? minutes + " minute" + pluralSuffix(minutes) //$NON-NLS-1$
				+ " and " : ""; //$NON-NLS-1$ //$NON-NLS-2$

		// Seconds are always printed, so 59 gives just "59 seconds".
		String secondsStr = Long.toString(seconds) + " second" + pluralSuffix(seconds); //$NON-NLS-1$

		return yearStr + weeksStr + daysStr + hoursStr + minutesStr + secondsStr;
	}
	
	public String getVirtualLinksMode() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.IS_VLINK_ENABLED"); //$NON-NLS-1$
		// The call returns a Boolean that is unboxed here; a null answer would throw
		// NullPointerException.
		boolean VLinkMode = (Boolean)session.invoke(EngageMBeanNames.ENGAGE_SE, methodName, null, null);
		return VLinkMode ? "Enabled" : "Disabled"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getSceTime() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_TIME"); //$NON-NLS-1$
		Object response = session.invoke(MBeanNames.FUNCTIONALITY, methodName, null, null);
		Arguments args = new Arguments((Object[]) response);
		// Reads the device clock as separate fields, then asks the device to format them, so the
		// text shown is the device's own format.
		int hour = args.getAsInteger(Messages.getString("SCEInfoDataProvider.HOUR_STR")); //$NON-NLS-1$
		int min = args.getAsInteger(Messages.getString("SCEInfoDataProvider.MIN_STR")); //$NON-NLS-1$
		int sec = args.getAsInteger(Messages.getString("SCEInfoDataProvider.SEC_STR")); //$NON-NLS-1$
		int weekday = args.getAsInteger(Messages.getString("SCEInfoDataProvider.WEEKDAY_STR")); //$NON-NLS-1$
		int monthday = args.getAsInteger(Messages.getString("SCEInfoDataProvider.MONTHDAY_STR")); //$NON-NLS-1$
		int month = args.getAsInteger(Messages.getString("SCEInfoDataProvider.MONTH_STR")); //$NON-NLS-1$
		int year = args.getAsInteger(Messages.getString("SCEInfoDataProvider.YEAR_STR")); //$NON-NLS-1$
		String zone = args.getAsString(Messages.getString("SCEInfoDataProvider.ZONE_STR")); //$NON-NLS-1$
		String methodName2 = Messages.getString("SCEInfoDataProvider.FORMAT_TIME"); //$NON-NLS-1$
		// The order here, with year before month, must match the eight-entry signature and the
		// order the format call expects.
		Object[] arguments2 = new Object[] {hour, min, sec, weekday, monthday, year, month, zone};
		String[] signature2 = new String[] {Integer.class.getName(), Integer.class.getName(), Integer.class.getName(), Integer.class.getName(), Integer.class.getName(), Integer.class.getName(), Integer.class.getName(), String.class.getName()};
		Object response2 = session.invoke(MBeanNames.FUNCTIONALITY, methodName2, arguments2, signature2);
		Arguments args2 = new Arguments((Object[]) response2);
		String formattedTime = args2.getAsString(Messages.getString("SCEInfoDataProvider.ASCII_TIME")); //$NON-NLS-1$
		return formattedTime;
	}
	
	public String getSubNum() throws Exception {
		// Makes two device calls: active subscribers with flows, kept in activeSubscribers for
		// fillData's check, then anonymous and introduced counts that are only shown.
		String methodName = Messages.getString("SCEInfoDataProvider.GET_NUM_PARTIES_WITH_FLOWS"); //$NON-NLS-1$
		Object[] arguments = new Object[] {0};
		String[] signature = new String[] {Integer.class.toString()};
		Object response = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		Arguments args = new Arguments((Object[]) response);
		activeSubscribers = args.getAsLong(Messages.getString("SCEInfoDataProvider.NUM_PARTIES_WITH_FLOWS")); //$NON-NLS-1$
		String summary = "Active: " + activeSubscribers;

		String methodName2 = Messages.getString("SCEInfoDataProvider.GET_AGGR_PARTIES"); //$NON-NLS-1$
		Object response2 = session.invoke(MBeanNames.FUNCTIONALITY, methodName2, null, null);
		Arguments args2 = new Arguments((Object[]) response2);
		summary += ";  Anonymous: " + args2.getAsLong(Messages.getString("SCEInfoDataProvider.CURRENT_NUM_ANONYMOUS")) + ";  Introduced: " + args2.getAsLong(Messages.getString("SCEInfoDataProvider.CURRENT_NUM_INTRODUCED")); //$NON-NLS-1$
		return summary;
	}

	public String getRdrCounters() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_RDR_COUNTERS"); //$NON-NLS-1$
		Object response = session.invoke(MBeanNames.FUNCTIONALITY, methodName, null, null);
		Arguments args = new Arguments((Object[]) response);
		thrown = args.getAsLong(Messages.getString("SCEInfoDataProvider.EVENT_THROWN_STR")); //$NON-NLS-1$
		long sent = args.getAsLong(Messages.getString("SCEInfoDataProvider.EVENT_SENT_STR")); //$NON-NLS-1$
		// Queued is derived as read minus sent minus thrown: 100 read, 90 sent and 4 thrown give
		// "Queued: 6;  Sent: 90;  Thrown: 4".
		queued = (args.getAsLong(Messages.getString("SCEInfoDataProvider.EVENT_READ_STR")) - (sent + thrown)); //$NON-NLS-1$
		String summary = "Queued: " + queued + ";  Sent: " + sent + ";  Thrown: " + thrown;
		return summary;
	}

	public String getSplitFlowMode() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_ASYMMETRIC_ROUTING"); //$NON-NLS-1$
		Object[] arguments = new Object[] {0};
		String[] signature = new String[] {Integer.class.getName()};
		Object response = session.invoke(MBeanNames.FUNCTIONALITY,  methodName, arguments, signature);
		Arguments args = new Arguments((Object[]) response);
		// Uses the same enable field name as the traffic processing call but returns fixed English
		// text rather than bundle messages.
		boolean splitSCEFlowMode = args.getAsBoolean(Messages.getString("SCEInfoDataProvider.ENABLE")); //$NON-NLS-1$
		return splitSCEFlowMode ? "Enabled" : "Disabled"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getUDI() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_DESCRIPTION"); //$NON-NLS-1$
		Object response = session.invoke(MBeanNames.FUNCTIONALITY,  methodName, null, null);
		Arguments args = new Arguments((Object[]) response);
		// The device description is used both as the platform property and as the System group
		// summary.
		String description = args.getAsString(Messages.getString("SCEInfoDataProvider.DESC_STR")); //$NON-NLS-1$
		return description;
	}
	
	public String getPolicyMode() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.GET_VALUES"); //$NON-NLS-1$
		// Asks for one named value with index 0 and reads back a string array; only values[0] is
		// used, and a non-numeric value throws NumberFormatException.
		String[] names = new String[] {Messages.getString("SCEInfoDataProvider.GET_SYS_MODE")}; //$NON-NLS-1$
		Object[] arguments = new Object[] {0, names};
		String[] signature = new String[] {Integer.class.getName(), String[].class.getName()};
		Object response = session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
		Arguments args = new Arguments((Object[]) response);
		String[] values = args.getAsStringArray(Messages.getString("SCEInfoDataProvider.VALUES_STR")); //$NON-NLS-1$
		// Kept in policyModeValue so fillData can pass it to checkState after this returns.
		policyModeValue = Integer.parseInt(values[0]);
		
		switch (policyModeValue) {
			case 0:
				return Messages.getString("SCEInfoDataProvider.TRANSPARENT_MODE"); //$NON-NLS-1$
			case 1:
				return Messages.getString("SCEInfoDataProvider.FULL_FUNCTION_MODE"); //$NON-NLS-1$
			case 2:
				return Messages.getString("SCEInfoDataProvider.REPORT_ONLY_MODE"); //$NON-NLS-1$
			default:
				return Messages.getString("SCEInfoDataProvider.INVALID_MODE") + policyModeValue; //$NON-NLS-1$
		}
	}

	/**
	 * Clears the counters on the device, then reads them again so the property and its state show
	 * the values after clearing. Needs createDataModel to have created rdrCounters.
	 */
	public void resetRdrCounters() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.CLEAR_RDR_COUNTERS"); //$NON-NLS-1$
		session.invoke(MBeanNames.FUNCTIONALITY, methodName, null, null);
		rdrCounters.setValue(getRdrCounters());
		checkRdrCountersState();
	}
	
	/**
	 * Same clear, re-read and re-check sequence as resetRdrCounters, for the logger counters.
	 */
	public void resetLoggerCounters() throws Exception {
		String methodName = Messages.getString("SCEInfoDataProvider.CLEAR_LOGGER_COUNTERS"); //$NON-NLS-1$
		session.invoke(MBeanNames.FUNCTIONALITY, methodName, null, null);
		loggerData.setValue(getLoggerData());
		checkLoggerCountersState();
	}
	
	/**
	 * Ends the management session and then the SNMP session; both were created in the constructor.
	 */
	public void closeSession() {
		session.logout();
		snmpSession.close();
	}
	
	private String getConnectionModeAsString(int modeIndex) {
		switch (modeIndex) {
		case CONNECTION_MODE_RECEIVE_ONLY:
			return Messages.getString("SCEInfoDataProvider.RECEIVE_ONLY_MODE"); //$NON-NLS-1$
		case CONNECTION_MODE_INLINE:
			return Messages.getString("SCEInfoDataProvider.INLINE_MODE"); //$NON-NLS-1$
		case CONNECTION_MODE_RECEIVE_ONLY_CASCADE:
			return Messages.getString("SCEInfoDataProvider.RECEIVE_ONLY_CASCADE_MODE"); //$NON-NLS-1$
		case CONNECTION_MODE_INLINE_CASCADE:
			return Messages.getString("SCEInfoDataProvider.INLINE_CASCADE_MODE"); //$NON-NLS-1$
		default:
			return Messages.getString("SCEInfoDataProvider.INVALID_CONNECTION_MODE") + modeIndex; //$NON-NLS-1$
		}
	}
	
	/**
	 * Turns SNMP on if needed, then checks the device's community list against community. Returns
	 * true when community is or becomes a level-0 entry, in which case the SNMP session is set to
	 * use it, and false otherwise.
	 */
	public boolean setSNMP() throws Exception {
		String setSNMP;
		
		//If snmp disable
		if (!isSNMPEnabled()) {
			setSNMP = Messages.getString("SCEInfoDataProvider.SET_SNMP_ENABLED"); //$NON-NLS-1$
			Object[] arguments = new Object[] {true};
			String[] signature = new String[] {Boolean.class.getName()};
			session.invoke(MBeanNames.FUNCTIONALITY, setSNMP, arguments, signature);
		}
		
		String getCommunity = Messages.getString("SCEInfoDataProvider.GETCOMMUNITY"); //$NON-NLS-1$
		String communityNumber = Messages.getString("SCEInfoDataProvider.GETCOMMUNITY_NUMBER"); //$NON-NLS-1$
		// The number of configured communities decides whether the list is searched or a community
		// is added at once.
		Object objCommunityNumber = session.invoke(MBeanNames.FUNCTIONALITY, communityNumber,null,null);
		Arguments args = new Arguments((Object[]) objCommunityNumber);
		int numOfCommunities = args.getAsInteger("numCommunities"); //$NON-NLS-1$
		int authLevel;
		String communityString;
		
		if(numOfCommunities>0) {
			boolean isRWOnlyExist = true;
			// Entries are read by index and the loop returns at the first entry whose string
			// equals community.
			for (int i=0; i<numOfCommunities; i++) {
				Object objCommunity = session.invoke(MBeanNames.FUNCTIONALITY, getCommunity,new Object[] {new Integer(i)},new String[] {"java.lang.Integer"});
				Arguments args1 = new Arguments((Object[]) objCommunity);
				authLevel  = args1.getAsInteger("autorizationLevel"); //$NON-NLS-1$
				communityString = args1.getAsString("communityString").toString(); //$NON-NLS-1$
				if (authLevel == 0) { //RO community
					isRWOnlyExist = false;
					// A level-0 match is accepted as is and switched into the SNMP session.
					if (communityString.equals(community)) {
						snmpSession.setCommunity(community);
						return true;
					}
				} else if (authLevel == 1) { //RW community
					// A level-1 match returns false with nothing changed on the device.
					if (communityString.equals(community)) {
						return false;
					}
				}
			}
			// Reached only when no entry had level 0; community is then added with arguments 0 and
			// 0 and used for SNMP.
			if (isRWOnlyExist) {
				String setCommunity = Messages.getString("SCEInfoDataProvider.SETCOMMUNITY");
				Object[] arguments_setCom = new Object[] {community, 0, 0};
				String[] signature_setCom = new String[] {String.class.getName(), Integer.class.getName(), Integer.class.getName()};
				session.invoke(MBeanNames.FUNCTIONALITY, setCommunity, arguments_setCom, signature_setCom);
				snmpSession.setCommunity(community);
				return true;
			} 
			// Some level-0 entry exists but none matches, so nothing is added.
			return false;
		} else {
			// With no communities configured, community is added with arguments 0 and 0 straight
			// away.
			String setCommunity = Messages.getString("SCEInfoDataProvider.SETCOMMUNITY");
			Object[] arguments_setCom = new Object[] {community, 0, 0};
			String[] signature_setCom = new String[] {String.class.getName(), Integer.class.getName(), Integer.class.getName()};
			session.invoke(MBeanNames.FUNCTIONALITY, setCommunity, arguments_setCom, signature_setCom);
			snmpSession.setCommunity(community);
			return true;
		}
	}
	
	public boolean isSNMPEnabled() throws Exception {
		String getSNMP = Messages.getString("SCEInfoDataProvider.GET_SNMP_ENABLED");

		Object response = session.invoke(MBeanNames.FUNCTIONALITY, getSNMP, null, null);
		Arguments args = new Arguments((Object[]) response);
		// Reads the enabled flag from the returned arguments; setSNMP and validateSnmp both call
		// this first.
		boolean enabled = args.getAsBoolean(Messages.getString("SCEInfoDataProvider.IS_ENABLED"));

		return enabled;
	}
	
	public ArrayList<String> getDataInterfacesNames(boolean firstTime) throws SnmpTimeoutException {
		ArrayList<String> interfaces = new ArrayList<String>();
		try {
			// Reads the interface description column as a list of strings, one per row.
			interfaces = snmpSession.getTable("ifDescr", false);
			int size = interfaces.size();
			// With more than two rows, the first row is dropped, and a second one too when the
			// count is even: 5 rows leave 4, 6 rows leave 4. With two rows or fewer, nothing is
			// dropped and a warning is logged.
			if (size > 2) {
				interfaces.remove(0);
				if (size % 2 == 0) {
					interfaces.remove(0);
				}
			} else {
				logcat.warn(Messages.getString("SCEInfoDataProvider.NO_MANAGEMENT_INTERFACE_WARNING_STR"));
			}
		} catch (SnmpTimeoutException e) {
			// On the first timeout, reports the retry and tries once more with firstTime false; a
			// second timeout throws a new exception with the timeout message.
			if (firstTime) {
				writeErrorMessageToConsole(Messages
						.getString("SCEInfoDataProvider.DATA_INTERFACES"));
				return getDataInterfacesNames(false);
			}
			throw new SnmpTimeoutException(
					Messages.getString("SCEInfoDataProvider.TIMEOUT") + Messages.getString("SCEInfoDataProvider.DATA_INTERFACES"));
		}
		return interfaces;
	}
	
	/**
	 * Samples the bandwidth table twice, one second apart, and turns the difference into a rate
	 * per row, trimming leading rows the same way as the interface names.
	 */
	public ArrayList<String> getBandwidth(boolean firstTime) throws SnmpTimeoutException, InterruptedException {
		ArrayList<String> bandwidth = new ArrayList<String>();
		try {
			ArrayList<String> firstSample = snmpSession.getTable(PROP_STATUS_BANDWIDTH_OID, true);
			// The one-second gap is the time base for the rate; changing it without changing the
			// formula changes every value shown.
			Thread.sleep(1000);
			ArrayList<String> secondSample = snmpSession.getTable(PROP_STATUS_BANDWIDTH_OID, true);
			
			int index = 0;
			
			for (String item : secondSample) {
				// Rows are matched by position between the two samples: 1,000,000 then 1,128,000
				// gives 128,000 × 8 / 1024 = 1000, with integer division dropping any fraction.
				bandwidth.add(String.valueOf((Long.parseLong(item) - Long.parseLong(firstSample.get(index)))*8/1024));
				index++;
			}
			
			int size = bandwidth.size();
			// From two rows up, the first row is dropped and a second when the count is even, so
			// exactly two rows leave an empty list, which fillData reports as a warning.
			if (size >= 2) {
				bandwidth.remove(0);
				if (size % 2 == 0) {
					bandwidth.remove(0);
				}
			} else {
				logcat.warn(Messages.getString("SCEInfoDataProvider.NO_MANAGEMENT_INTERFACE_WARNING_STR"));
			}
		} catch (SnmpTimeoutException e) {
			if (firstTime) {
				writeErrorMessageToConsole(Messages
						.getString("SCEInfoDataProvider.BANDWIDTH_STR"));
				return getBandwidth(false);
			}
			throw new SnmpTimeoutException(
					Messages.getString("SCEInfoDataProvider.TIMEOUT") + Messages.getString("SCEInfoDataProvider.BANDWIDTH_STR"));
		}
		return bandwidth;
	}
	
	/**
	 * Counts processors as the number of rows in one SNMP table. includeCPU only matters with
	 * isSavanna, choosing the CPU table over the service loss table.
	 */
	public int getNumberOfProcessors(boolean firstTime, boolean includeCPU) throws SnmpTimeoutException {
			int numberOfSCEProcessors = 0;
		try {
			if (isSavanna) {
				if (includeCPU) {
					numberOfSCEProcessors = snmpSession.getTable(
							PROP_STATUS_CPU_UTILIZATION_OID_8000, true).size();
				} else {
					numberOfSCEProcessors = snmpSession.getTable(
							PROP_STATUS_SERVICE_LOSS_OID_8000, true).size();
				}
			} else {
				numberOfSCEProcessors = snmpSession.getTable(
						PROP_STATUS_SERVICE_LOSS_OID, true).size();
			}
		} catch (SnmpTimeoutException e) {
			// Same single retry on timeout as the other SNMP reads, keeping includeCPU for the
			// second try.
			if (firstTime) {
				writeErrorMessageToConsole(Messages
						.getString("SCEInfoDataProvider.TRAFFIC_PROCESSOR"));
				return getNumberOfProcessors(false, includeCPU);
			}
			throw new SnmpTimeoutException(
					Messages.getString("SCEInfoDataProvider.TIMEOUT") + Messages.getString("SCEInfoDataProvider.TRAFFIC_PROCESSOR"));
		}
		return numberOfSCEProcessors;
	}
	
	/**
	 * Reads one SNMP table, choosing oidSavanna or oid by isSavanna; name only labels the timeout
	 * notifications.
	 */
	public ArrayList<String> getPropertyValueUsingSnmp(String name, String oid, String oidSavanna, boolean firstTime) throws SnmpTimeoutException {
		ArrayList<String> list = new ArrayList<String>();
		
		try {
			if (isSavanna) {
				list = snmpSession.getTable(oidSavanna, true);
			} else {
				list = snmpSession.getTable(oid, true);
			}
		} catch (SnmpTimeoutException e) {
			// The first timeout notifies and retries once with firstTime false; the second throws
			// with name appended to the timeout message.
			if (firstTime) {
				writeErrorMessageToConsole(name);
				return getPropertyValueUsingSnmp(name, oid, oidSavanna, false);
			}
			throw new SnmpTimeoutException(
					Messages.getString("SCEInfoDataProvider.TIMEOUT") + name);
		}
		return list;
	}
	
	/**
	 * Reads queued and thrown as left by the last getRdrCounters call.
	 */
	private void checkRdrCountersState() {
		// Set state for RDR counters property
		rdrCounters.setState(Property.STATE_OK);
		if (queued > 0) {
			rdrCounters.setState(Property.STATE_WARNING);
		}
		// Checked after queued so that an error overrides a warning when both counts are above 0.
		if (thrown > 0) {
			rdrCounters.setState(Property.STATE_ERROR);
		}
	}

	/**
	 * Same pattern for the logger counters: OK, then warning if any warnings, then error if any
	 * errors or fatals, with the later check winning.
	 */
	private void checkLoggerCountersState() {
		loggerData.setState(Property.STATE_OK);
		if (warning > 0) {
			loggerData.setState(Property.STATE_WARNING);
		}
		if (error > 0 || fatal > 0) {
			loggerData.setState(Property.STATE_ERROR);
		}
	}
	
	/**
	 * Sends an error notification built from the timeout message, the property name and the retry
	 * message.
	 */
	private void writeErrorMessageToConsole(String propertyName) {
		Engage.fireErrorNotification(Messages
				.getString("SCEInfoDataProvider.TIMEOUT") + propertyName + Messages.getString("SCEInfoDataProvider.RETRY"));
	}
	
	/**
	 * isSavanna is true only when the platform name equals the SCE8000 message string exactly,
	 * case included.
	 */
	private boolean checkPlatform() {
		if (platformStr.equals(Messages.getString("SCEInfoDataProvider.SCE8000"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only stores the values; they take effect at the next fillData, which passes them to the CPU
	 * and memory checks.
	 */
	public void setThresholds(long sceCpuUtilizationErrorThreshold,
			long sceCpuUtilizationWarningThreshold,
			int sceMemoryUtilizationErrorThreshold,
			int sceMemoryUtilizationWarningThreshold) {
			
			cpuUtilizationErrorThreshold = sceCpuUtilizationErrorThreshold;
			cpuUtilizationWarningThreshold = sceCpuUtilizationWarningThreshold;	
			memoryUtilizationErrorThreshold = sceMemoryUtilizationErrorThreshold;
			memoryUtilizationWarningThreshold = sceMemoryUtilizationWarningThreshold;		
		}
	
	/**
	 * Calls setSNMP only when SNMP is off, and ignores its result, so a community mismatch is not
	 * reported from here.
	 */
	public void validateSnmp() throws Exception {
		if (!isSNMPEnabled()) {
			setSNMP();
		}
	}
	
	/**
	 * Uses deviceName and hostNameStr as they stand, so hostNameStr is null before the first
	 * getHostname call.
	 */
	public String toString() {
		return "Name:" + deviceName + " Host:" + hostNameStr ;
	}
}
