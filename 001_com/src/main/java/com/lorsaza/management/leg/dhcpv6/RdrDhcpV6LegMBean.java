/*
 * Runs a DHCPv6 sniffing component that takes DHCPv6 records from the RDR server bean and
 * configures the connected service elements to produce them. validateConfiguration checks the
 * sectioned configuration file and the package file without changing this bean's settings.
 * applyConfiguration copies the values into fields and rebuilds the option map through
 * applyPackageAssociationAndSubIdOptions. It then creates and registers a RdrDhcpV6Listener, or
 * unregisters it, according to the start flag. Element connection events and assignment
 * notifications start threads that hold SmmConfig.lutLockObj and call configureSE, which pushes
 * message-type tunables and an option lookup table. An initializer object chosen in startMBean by
 * entity type decides how postAllApply and postAllRegister behave.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.common.threads.ObjectHandlingThread;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.TouchyComparingInspector;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEventListener;
import com.lanravo.vlink.MappingPolicyInterface;
import com.lanravo.vlink.VLMLEGInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The bean implements configuration, network-element event, RPC notification, CLI and vlink LEG
 * roles. Its state is shared between the configuration calls and the configuration threads it
 * starts.
 */
public class RdrDhcpV6LegMBean extends ExtendedMBean implements ConfigurationParticipant,
		ElementConnectionEventListener, NetworkElementEventListener, RpcNotificationListener, CliParticipant,
		VLMLEGInterface {

	private static final String ATT_VERSION = "version";

	public static final String WB_STR_SUFFIX = "_WB";

	/**
	 * Read again by both validateConfiguration and applyConfiguration, so the two see the file as
	 * it is at the time of each call.
	 */
	public static final String CONF_FILE = "dhcpv6sniff.cfg";
	/**
	 * Validation always initializes the package handler with this file, while applyConfiguration
	 * uses pkgAssociationFile, which starts with the same name.
	 */
	private static final String PKG_CONF_FILE = "dhcpv6_pkg.cfg";

	// Section labels
	public static final String RDR_DHCPV6_LEG_SECTION = "SCE Sniffer DHCPv6 LEG";
	/**
	 * Holds the packet_types list; a missing list means PACKET_TYPES_DEFAULT.
	 */
	private static final String SNIFFER_SECTION = "DHCPv6.Sniffer";

	// Labels in the SCE Sniffer DHCPV6 LEG section
	public static final String START_LABEL = "start";
	private static final String LOG_ALL_LABEL = "log_all";
	private static final String LOG_FAILURES_LABEL = "log_failures";
	private static final String IS_CABLE_LABEL = "is_cable";
	private static final String DEFAULT_DOMAIN_LABEL = "use_default_domain";
	private static final String IA_NA_SUPPORTED_LABEL = "ia_na_supported";
	private static final String IA_NA_PREFIX_LENGTH_LABEL = "ia_na_prefix_length";

	// Labels in the SnifferDHCPV6 section
	private static final String PACKET_TYPES_LABEL = "packet_types";

	// Labels in the Subscriber ID section
	private static final String SUBSCRIBER_ID_SECTION_LABEL = "Subscriber ID";
	private static final String OPTION_LABEL = "dhcpv6_option";
	private static final String OPTION_TYPE_LABEL = "dhcpv6_option_type";
	private static final String MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_LABEL = "supported_number_of_options";
	private static final String DHCPV6_OPTION_SEPERATOR_LABEL = "dhcpv6_option_separator";

	public static final String WN_CM_DETECTION_INFO = "docsis 3.0 detection";

	/**
	 * The trimmed value of the Subscriber ID "fields" key is appended to this prefix to name a
	 * section; for example fields = " mac " selects section "DHCP.Field.mac".
	 */
	private static final String FIELD_SECTION_PREFIX = "DHCP.Field.";
	private static final String SECTION_FIELD_LABEL = "fields";

	// Option types
	private static final String BINARY_OPTION_TYPE = "binary";
	private static final String STRING_OPTION_TYPE = "string";
	/**
	 * Used when the Subscriber ID section has no supported_number_of_options key.
	 */
	private static final int MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT = 2;

	/**
	 * Used when the Subscriber ID section has no separator key.
	 */
	private static final String DHCPV6_OPTION_SEPERATOR_DEFAULT = "_";

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Attribute name answered by getAttribute with the package handler's convert time.
	 */
	public static String TOTAL_POLICY_CONVERT_TIME = "totalPolicyConvertTime";

	public static final String IA_NA_SUPPORTED = "IA_NA Supported";
	public static final String IA_NA_PREFIX_LENGTH = "IA_NA Prefix Length";

	// Packet types
	public static String packetTypesArray[] = { "SOLICIT", "ADVERTISE", "REQUEST", "CONFIRM", "RENEW", "REBIND",
			"REPLY", "RELEASE", "DECLINE", "RECONFIGURE", "INFO_REQUEST", "RELAY_FORW", "RELAY_REPL" };
	/**
	 * The codes run one above their index in packetTypesArray; for example REPLY = 7 sits at index
	 * 6, which is also the index of the matching PL_DHCPV6_ExtractedMessageTypes tunable.
	 */
	public static final int SOLICIT = 1;
	public static final int ADVERTISE = 2;
	public static final int REQUEST = 3;
	public static final int CONFIRM = 4;
	public static final int RENEW = 5;
	public static final int REBIND = 6;
	public static final int REPLY = 7;
	public static final int RELEASE = 8;
	public static final int DECLINE = 9;
	public static final int RECONFIGURE = 10;
	public static final int INFO_REQUEST = 11;
	public static final int RELAY_FORW = 12;
	public static final int RELAY_REPL = 13;

	/**
	 * Points to this instance, so the nested initializer classes can pass the outer bean as the
	 * event listener.
	 */
	private RdrDhcpV6LegMBean rdrDhcpV6LegMBean = null;

	private SubscriberManagementInterface smmMbean = null;

	/**
	 * Default strategy until startMBean replaces it according to the entity type.
	 */
	private RdrDhcpV6LegMBeanInitialize rdrDhcpV6LegMBeanInitialize = new SMRdrDhcpV6LegMBeanInitialize();

	/**
	 * Passed to the listener constructor in start(); the shown code does not change it.
	 */
	private boolean isVlinkAssociationRequired = false;

	/**
	 * Cleared by startMBean when the entity type is neither null nor "SM"; passed to the listener.
	 */
	private boolean isSM = true;

	/**
	 * Tracks whether start() has run. configureSE turns sniffing on or off from it, and
	 * getAttribute returns null for the lists while it is false.
	 */
	private boolean isMBeanStarted = false;

	private String pkgAssociationFile = PKG_CONF_FILE;

	/**
	 * Passed unchanged to the listener constructor.
	 */
	private boolean isDynamicDeviceCreationEnabled = false;

	/**
	 * Created lazily from pkgAssociationClass by whichever of validation or application runs
	 * first, and reused afterwards.
	 */
	private SubscriberLogonCustomizer pkgHandler = null;

	/**
	 * Returned as is by the mappingsInterface attribute.
	 */
	private MappingPolicyInterface mappingsInterface = null;
	/**
	 * Null until start() runs; getAttribute reports "N/A" for listener-backed attributes while it
	 * is null.
	 */
	private RdrDhcpV6Listener rdrDhcpV6Listener;
	private static final long RDR_TAG = -252645308L;
	// used to keep a list of SCEs connected, at any given time
	private ArrayList<String> connectedSEs = new ArrayList<String>();

	// Default values
	public static final boolean START_DEFAULT = false;
	/**
	 * Default values, also written as the declared keys in getConfigurationKeys.
	 */
	private static final boolean LOG_ALL_DEFAULT = false;
	private static final boolean LOG_FAILURES_DEFAULT = true;
	private static final boolean DEFAULT_DOMAIN_DEFAULT = true;
	/**
	 * Seeds packetTypes in the constructor and replaces a missing packet_types list in
	 * applyConfiguration.
	 */
	private static String PACKET_TYPES_DEFAULT[] = { "REPLY", "RELEASE", "RELAY_FORW", "RELAY_REPL" };

	/**
	 * Class loaded for the package handler. applyPackageAssociationAndSubIdOptions casts the
	 * handler to DefaultDhcpV6PkgAssociation.
	 */
	private static final String PKG_ASSOCIATION_CLASS_DEFAULT = "com.lorsaza.management.leg.dhcpv6.DefaultDhcpV6PkgAssociation";

	/**
	 * Subscriber id option used when the configuration names none; applyConfiguration copies it
	 * rather than sharing it.
	 */
	public static final DHCPv6Data.DHCPv6Option DEFAULT_SUB_ID_OPTION = RdrDhcpV6Listener.RELAY_AGENT_REMOTE_ID_OPTION;

	// configuration file content
	private boolean isConfigurationApplied = false;

	/**
	 * Desired running state from the file; applyConfiguration compares it with isMBeanStarted to
	 * decide between start() and stop().
	 */
	private boolean startCfg = START_DEFAULT;

	private boolean isLogAll = LOG_ALL_DEFAULT;

	private boolean isLogFailures = LOG_FAILURES_DEFAULT;

	private boolean isDefaultDomain = DEFAULT_DOMAIN_DEFAULT;

	/**
	 * Passed to the listener constructor in start().
	 */
	private boolean isBlockGiaddrFeatureEnable = true;

	private Vector<String> packetTypes = new Vector<String>();

	/**
	 * Fully qualified class name handed to LegUtils.createSubscriberLogonCustomizer.
	 */
	private String pkgAssociationClass = PKG_ASSOCIATION_CLASS_DEFAULT;

	/**
	 * Pushed to the listener on start() and on each apply while a listener exists.
	 */
	private boolean isIANASupported = false;
	/**
	 * Bounds of the accepted IA_NA prefix length, checked in validation only when IA_NA is
	 * enabled; for example 70 with IA_NA on fails, and 70 with IA_NA off passes.
	 */
	private final short MIN_IPV6_PREFIX = 32;
	private final short MAX_IPV6_PREFIX = 64;

	/**
	 * Replaced only when IA_NA is enabled in the applied file; otherwise the previous value stays.
	 */
	private short iaNaPrefixLength = MAX_IPV6_PREFIX;

	/**
	 * Options to extract, keyed by the option code or, when that code is 0, by the vendor-specific
	 * option code. It is replaced whole, so readers see either the old map or the new one.
	 */
	private HashMap<Short, DHCPv6Data.DHCPv6Option> optionsMap = new HashMap<Short, DHCPv6Data.DHCPv6Option>();

	// the options used to extract packages assignment informations
	private DHCPv6Data.DHCPv6Option pkgOptions[] = null;

	// options used for subscriber id
	protected DHCPv6Data.DHCPv6Option subIdOption[] = { DEFAULT_SUB_ID_OPTION };

	// maximal number of options supported for the aggregation
	protected int supportedNnumberOfOptions = MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT;

	// Separator used between the subscriber option and the subscriber id
	protected String dhcpV6OptionSeparator = DHCPV6_OPTION_SEPERATOR_DEFAULT;

	/**
	 * Flags that run beside subIdOption, where true means the option value is read as a string.
	 */
	protected boolean subIdOptionIsString[] = { false };
	/**
	 * Set when the Subscriber ID section has a "fields" key. It makes the option come from the
	 * DHCP.Field section and enables the regular-expression rules.
	 */
	protected boolean useRegExp = false;
	private RdrDhcpV6Version versionInfo = new RdrDhcpV6Version();

	/**
	 * Passed to the listener and reported by the rdrHandlerEnable attribute.
	 */
	private boolean rdrHandlerEnable = true;

	private RegExpUtility regExpUtility = new RegExpUtility("RdrDhcpV6LegMBean");

	/**
	 * Built only when useRegExp is set; getSubIdRegExp reads it only in that case.
	 */
	private RegExpRules subsIdRegExpRules = null;

	private static Logger logcat = Logger.getLogger(RdrDhcpV6LegMBean.class);

	// Monitorable attributes
	public static final String SUB_ID_OPTION = "Sub. Id option";
	/**
	 * Attribute names for the subscriber id settings; getAttribute matches them exactly.
	 */
	public static final String SUB_ID_OPTION_FORMAT = "Sub. Id option format";
	public static final String SUB_ID_MANIPULATION = "Sub. Id manipulation";
	public static final String SUB_ID_NUMBER_OF_OPTIONS = "Sub. supported number of options";
	public static final String SUB_ID_SEPERATOR = "Sub. option seperator";

	/**
	 * Extra attribute names that getAttribute answers, although they are not listed in
	 * buildDynamicMBeanInfo.
	 */
	public static final String VLINK_UP_MAPPING_TABLE = "vlinkUpMappingTable";
	public static final String VLINK_DOWN_MAPPING_TABLE = "vlinkDownMappingTable";
	public static final String PACKAGE_MAPPING_TABLE = "packageMappingTable";
	public static final String RDR_HANDLER_ENABLE = "rdrHandlerEnable";
	public static final String MAPPING_INTERFACE = "mappingsInterface";
	public static final String KNOWN_GIADDR = "KnownGiaddrList";
	public static final String DEVICE_TO_GIADDR_INFO = "DeviceToGiaddrInfo";
	public static final String GIADDR_TO_OBJECT_FIFO = "GiaddrToObjectFifo";

	/**
	 * Policy names passed to the package handler's mapping-table calls.
	 */
	private static final String UP_VLINK_ID_POLICY_NAME = "upVlinkId";

	private static final String DOWN_VLINK_ID_POLICY_NAME = "downVlinkId";

	private static final String PACKAGE_ID_POLICY_NAME = "packageId";

	// Subscribers options array
	private static int subOptionsArray[];

	/**
	 * Fills packetTypes with the defaults, so configureSE and the DHCPV6MessageTypes attribute
	 * have a list before any configuration is applied.
	 */
	public RdrDhcpV6LegMBean() {
		super();
		rdrDhcpV6LegMBean = this;
		for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++) {
			packetTypes.add(PACKET_TYPES_DEFAULT[i]);
		}
	}

	/**
	 * Returns at the first error found in the load step, the IA_NA range, the packet types, the
	 * subscriber option, its type or the package file, each time with result FAILURE. Otherwise it
	 * ends by merging the errors and warnings collected by legCfg. Apart from creating pkgHandler,
	 * it does not change the bean's settings.
	 */
	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		ValidationResult res = new ValidationResult();
		SMCompleteConf legCfg = null;
		try {
			// A load that throws puts the exception message in the result; a load that returns
			// null gets a fixed message. Both end as FAILURE.
			legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		} catch (IllegalArgumentException ex) {
			res.addError(ex.getMessage());
			res.setResult("FAILURE");
			return res;
		}
		if (legCfg == null) {
			String msg = "Cannot load DHCPV6 Sniffer LEG configuration file " + CONF_FILE;
			res.addError(msg);
			res.setResult("FAILURE");
			return res;
		}

		LegUtils.validateLegConfigurationFile(this, legCfg, CONF_FILE, res);

		// now let's validate the sections and their key-value pairs
		legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, START_LABEL, START_DEFAULT);
		legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);
		legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, LOG_ALL_LABEL, LOG_ALL_DEFAULT);
		legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);

		boolean iaNaSupported = legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, IA_NA_SUPPORTED_LABEL, false);
		int iaNaPrefixLength = legCfg.getIntParam(RDR_DHCPV6_LEG_SECTION, IA_NA_PREFIX_LENGTH_LABEL, MAX_IPV6_PREFIX);
		if (iaNaSupported && (iaNaPrefixLength < MIN_IPV6_PREFIX || iaNaPrefixLength > MAX_IPV6_PREFIX)) {
			String msg = "Invalid IA_NA prefix length " + iaNaPrefixLength + ". Prefix length should be between "
					+ MIN_IPV6_PREFIX + " to " + MAX_IPV6_PREFIX;
			res.addError(msg);
			res.setResult("FAILURE");
			return res;
		}

		// validate the packet types property
		Vector<String> lpacketTypes = legCfg.getPropertyList(SNIFFER_SECTION, PACKET_TYPES_LABEL);
		// An absent list is allowed here; applyConfiguration then uses PACKET_TYPES_DEFAULT.
		if (lpacketTypes != null) {
			int size = lpacketTypes.size();
			for (int i = 0; i < size; i++) {
				String nextType = lpacketTypes.get(i);
				if (nextType == null || nextType.equals("")) {
					String msg = PACKET_TYPES_LABEL + " property contains an empty string";
					res.addError(msg, CONF_FILE);
					res.setResult("FAILURE");
					return res;
				}
				// A name that is not in packetTypesArray fails the whole validation; for example
				// "SOLICIT,FOO" is rejected at "FOO".
				if (ArrayUtilities.findInArray(nextType, packetTypesArray) == -1) {
					String msg = PACKET_TYPES_LABEL + " property contains an unrecognized type: " + nextType;
					res.addError(msg, CONF_FILE);
					res.setResult("FAILURE");
					return res;
				}
			}
		}

		// validate the option type and the option property
		if (legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL, null) == null) {
			String opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_LABEL, null);

			if (opt != null && opt.length() > 0) {
				// then it's not the default
				try {
					// The option is built only to see whether it throws; the result is discarded.
					DHCPv6Data.checkAndCreateDHCPv6Option(opt, OPTION_LABEL);
				} catch (IllegalArgumentException ex) {
					res.addError("Error: " + ex.getMessage(), CONF_FILE);
					res.setResult("FAILURE");
					return res;
				}
			}

			String optionType = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL,
					STRING_OPTION_TYPE);

			// The type is lowercased before checking, so "String" or "BINARY" pass validation, and
			// applyConfiguration likewise ignores case, treating anything other than "string" as
			// binary.
			String msg = ConfigurationUtil.validate(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL, optionType.toLowerCase(),
					new String[] { STRING_OPTION_TYPE, BINARY_OPTION_TYPE }, true);
			// Any message other than the success token that ConfigurationUtil.validate returns
			// counts as a failure.
			if (!"sucess".equals(msg)) { //$NON-NLS-1$
				res.addError("Error: " + msg, CONF_FILE);
				res.setResult("FAILURE");
				return res;
			}
		}

		// Create the package association class
		if (pkgHandler == null)
			pkgHandler = LegUtils.createSubscriberLogonCustomizer(pkgAssociationClass);

		try {
			// The fixed package file is parsed with the first flag set to true, whereas
			// applyPackageAssociationAndSubIdOptions passes false; a parse error becomes a FAILURE
			// entry for that file.
			pkgHandler.init(PKG_CONF_FILE, true, true);
		} catch (IllegalArgumentException ex) {

			String msg = ex.getMessage();
			res.addError("Error: " + msg, PKG_CONF_FILE);
			res.setResult("FAILURE");
			return res;
		}

		// Errors gathered by legCfg during the reads above mark failure even when every explicit
		// check passed; warnings alone do not.
		if (legCfg.getErrors().length > 0)
			res.setResult("FAILURE");

		res.addAll(legCfg.getErrors(), legCfg.getWarnings(), CONF_FILE);

		return res;
	}

	/**
	 * Copies the file's values into fields, rebuilds the options, and then starts or stops the
	 * listener. If the file cannot be loaded, the method logs and returns with the previous values
	 * still in place.
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		// Set before the file is read, so configureSE stops skipping elements even when the load
		// below returns early.
		isConfigurationApplied = true;
		CompleteConfFile legCfg = null;
		try {
			legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		} catch (IllegalArgumentException ex) {
			logcat.error(ex);
			return;
		}
		if (legCfg == null) {
			String msg = "Cannot load DHCPV6 Sniffer LEG configuration file " + CONF_FILE;
			logcat.error(msg);
			return;
		}

		// read the general LEG settings
		startCfg = legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, START_LABEL, START_DEFAULT);
		isLogAll = legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, LOG_ALL_LABEL, LOG_ALL_DEFAULT);

		isLogFailures = legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);

		isDefaultDomain = legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);

		isIANASupported = legCfg.getBooleanParam(RDR_DHCPV6_LEG_SECTION, IA_NA_SUPPORTED_LABEL, false);
		if (isIANASupported)
			iaNaPrefixLength = legCfg.getShortParam(RDR_DHCPV6_LEG_SECTION, IA_NA_PREFIX_LENGTH_LABEL, MAX_IPV6_PREFIX);
		// A listener that is already running gets the IA_NA settings at once; a listener created
		// later gets them in start().
		if (rdrDhcpV6Listener != null) {
			rdrDhcpV6Listener.setIANASupported(isIANASupported);
			if (isIANASupported)
				rdrDhcpV6Listener.setIaNaPrefixLength(iaNaPrefixLength);
		}
		// Process option
		String opt = null;
		String fieldValue = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL, null);

		String dhcpFieldSectionName = null;

		// search if there is the field option defined
		// if defined use defined attributes
		if (fieldValue != null) // use reg.exp rules
		{
			useRegExp = true;
			dhcpFieldSectionName = FIELD_SECTION_PREFIX + fieldValue.trim();
			opt = legCfg.getStringParam(dhcpFieldSectionName, OPTION_LABEL, null);

		} else // use all default parameters
		{
			useRegExp = false;
			opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_LABEL, null);
		}

		// check whether packet types were specified
		Vector<String> lPacketTypes = legCfg.getPropertyList(SNIFFER_SECTION, PACKET_TYPES_LABEL);
		// A missing list falls back to a new vector of the defaults.
		if (lPacketTypes == null) {
			lPacketTypes = new Vector<String>();
			for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++) {
				lPacketTypes.add(PACKET_TYPES_DEFAULT[i]);
			}
		}

		// The lock is taken on the current vector while its reference is replaced, because
		// configureSE reads the list under a lock on packetTypes.
		synchronized (packetTypes) {
			packetTypes = lPacketTypes;
		}

		DHCPv6Data.DHCPv6Option localSubIdOption = null;
		// A non-empty option string is parsed; otherwise the default option is copied.
		if (opt != null && opt.length() > 0) {
			// then it's not the default
			localSubIdOption = DHCPv6Data.checkAndCreateDHCPv6Option(opt, OPTION_LABEL);

		} else {
			localSubIdOption = new DHCPv6Data.DHCPv6Option(DEFAULT_SUB_ID_OPTION);
		}

		// A configured option without a type is string, as validation takes it; only the default
		// option, used when none is configured, is binary.
		String optionType = null;
		if (useRegExp) {
			// With no type key, a configured option is read as string and the default option as
			// binary; for example no option and no type gives "binary".
			optionType = legCfg.getStringParam(dhcpFieldSectionName, OPTION_TYPE_LABEL, opt != null && opt.length() > 0 ? STRING_OPTION_TYPE : BINARY_OPTION_TYPE);
		} else {
			optionType = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL, opt != null && opt.length() > 0 ? STRING_OPTION_TYPE : BINARY_OPTION_TYPE);
		}

		boolean[] localSubIdOptionIsString = null;
		// The type string is comma-split into one flag per entry, e.g. "string,binary" gives
		// {true, false}; only "string", in any letter case, yields true. Only one subscriber option is
		// created, so extra flags have no matching option.
		if (optionType != null && optionType.length() > 0) {
			String optionTypeArray[] = convertStringToArray(optionType);
			localSubIdOptionIsString = new boolean[optionTypeArray.length];
			for (int i = 0; i < optionTypeArray.length; i++) {
				String type = optionTypeArray[i];
				if (STRING_OPTION_TYPE.equalsIgnoreCase(type)) {
					localSubIdOptionIsString[i] = true;
				} else {
					localSubIdOptionIsString[i] = false;
				}
			}
		} else {
			localSubIdOptionIsString = new boolean[1];
			localSubIdOptionIsString[0] = false;
		}

		// now let's configure the LEG according to the configuration file
		// content
		// option for subscriber id assignment
		subIdOptionIsString = localSubIdOptionIsString;

		// A single option is installed, and it must be set before the call below, which reads
		// subIdOption to build the map.
		subIdOption = new DHCPv6Data.DHCPv6Option[] { localSubIdOption };

		applyPackageAssociationAndSubIdOptions(pkgAssociationFile, true);

		// general configuration
		supportedNnumberOfOptions = legCfg.getIntParam(SUBSCRIBER_ID_SECTION_LABEL,
				MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_LABEL, MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT);

		dhcpV6OptionSeparator = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
				DHCPV6_OPTION_SEPERATOR_LABEL, DHCPV6_OPTION_SEPERATOR_DEFAULT);

		if (useRegExp) {
			// The engine comes from the LEG section and the rules from the Subscriber ID section;
			// both are set only on the regular-expression path.
			regExpUtility.setEngine(legCfg.getSection1(RDR_DHCPV6_LEG_SECTION));

			subsIdRegExpRules = regExpUtility.getRules(legCfg.getSection1(SUBSCRIBER_ID_SECTION_LABEL), null);
		}

		// The listener is created or closed only when the state changes; for example applying
		// start=true twice creates one listener, and start=false afterwards stops it.
		if (startCfg && !isMBeanStarted) {
			start();
			isMBeanStarted = true;
		}
		if (!startCfg && isMBeanStarted) {
			stop();
			isMBeanStarted = false;
		}
		isConfigurationApplied = true;
	}

	/**
	 * clear current mappings from the up and down vlink mapping tables
	 */
	public void clearMappings() {
		// Clears only the up and down vlink policies; the package policy table is left as it is.
		pkgHandler.clearMappingTable(UP_VLINK_ID_POLICY_NAME);
		pkgHandler.clearMappingTable(DOWN_VLINK_ID_POLICY_NAME);
	}

	/**
	 * Delegates to the package handler, which must already exist from a validation or an apply.
	 */
	public String[] getPolicyNames() {
		return pkgHandler.getPolicyNames();
	}

	public String getPolicyInfo(String policyName) {
		return pkgHandler.getFormattedInfo(policyName);
	}

	/**
	 * Builds a new listener from the current flags, registers it with the RDR server bean by a
	 * reflective invoke, and then passes it the IA_NA settings. A failure is only logged, and the
	 * caller still records the bean as started.
	 */
	private void start() {

		try {
			rdrDhcpV6Listener = new RdrDhcpV6Listener(pkgHandler, getMBeanServer(), this, isSM, rdrHandlerEnable,
					isVlinkAssociationRequired, isBlockGiaddrFeatureEnable, isDynamicDeviceCreationEnabled);
			getMBeanServer().invoke(new ObjectName("RDR:name=RDRServerMBean"), "registerRdrListener",
					new Object[] { rdrDhcpV6Listener, new long[] { 4042321988L } },
					new String[] { "com.lorsaza.management.framework.rdr.mbean.RdrListener", BaseApi.LONG_ARRAY_CLASS_NAME });
			rdrDhcpV6Listener.setIANASupported(isIANASupported);
			if (isIANASupported)
				rdrDhcpV6Listener.setIaNaPrefixLength(iaNaPrefixLength);
		} catch (Exception except) {
			logcat.error("count not register listener on RDR MBean", except);
		}
	}

	/**
	 * Unregisters the current listener from the RDR server bean and then closes it; any exception
	 * is logged.
	 */
	private void stop() {
		try {
			getMBeanServer().invoke(new ObjectName("RDR:name=RDRServerMBean"), "unregisterRdrListener",
					new Object[] { rdrDhcpV6Listener },
					new String[] { "com.lorsaza.management.framework.rdr.mbean.RdrListener" });
			rdrDhcpV6Listener.close();
		} catch (Exception except) {
			logcat.error("count not unregister listener from RDR MBean", except);
		}
	}

	/**
	 * Configures one element on a new named thread. Holding SmmConfig.lutLockObj keeps it from
	 * running at the same time as the all-element pass in SMRdrDhcpV6LegMBeanInitialize. A true
	 * flag also subscribes the bean to the element's notifications.
	 */
	private void startConfigureSCEThread(String seName, boolean onConnectionEstablished) {
		if (onConnectionEstablished) {
			logcat.info("Starting configuring SCE " + seName + " (connection established)");
			new ObjectHandlingThread("RDR-DHCPv6-LEG:SE-CONFIG(" + seName + ')', seName) {
				public void run() {
					synchronized (SmmConfig.lutLockObj) {
						String name = (String) getObject();
						configureSE(name, true);
					}
				}
			}.start();
		} else {
			logcat.info("Starting configuring SCE " + seName + " (appilcation assignment)");
			new ObjectHandlingThread("RDR-DHCPv6-LEG:SE-CONFIG(" + seName + ')', seName) {
				public void run() {
					synchronized (SmmConfig.lutLockObj) {
						String name = (String) getObject();
						configureSE(name, false);
					}
				}
			}.start();

		}
	}

	/**
	 * Initializes the package handler from the given file and attaches the subscriber management
	 * interface. It then builds a new option map from the package options and the subscriber id
	 * options, and publishes the merged vendor sub-type array. Returns false if the handler init
	 * or the bean lookup fails, but it still rebuilds the map.
	 */
	private boolean applyPackageAssociationAndSubIdOptions(String fileName, boolean cfgFileUnderConfigDir) {
		boolean success = true;

		// read the information about the package mapping, filters etc.
		// and build the package customizer
		pkgAssociationFile = fileName;
		if (pkgHandler == null) {
			pkgHandler = LegUtils.createSubscriberLogonCustomizer(pkgAssociationClass);
		}
		// read the information from the package file and reflect it on option
		// maps
		try {
			pkgHandler.init(pkgAssociationFile, false, cfgFileUnderConfigDir);
			MBeanServer server = getMBeanServer();
			// The subscriber management interface is fetched from the SMM bean as an attribute and
			// passed to the handler; a null result counts as failure.
			Object object = server.getAttribute(MBeanNames.SMM, "SubscriberManagementInterface");
			if (object != null) {
				smmMbean = (SubscriberManagementInterface) object;
				pkgHandler.setSubscriberManagementInterface(smmMbean);
			} else {
				logcat.error("Failed to retrieve SubscriberManagementInterface");
				success = false;
			}
		} catch (ReflectionException e) {
			logcat.error(e, e);
			success = false;
		} catch (InstanceNotFoundException e) {
			logcat.error(e, e);
			success = false;
		} catch (AttributeNotFoundException e) {
			logcat.error(e, e);
			success = false;
		} catch (MBeanException e) {
			logcat.error(e, e);
			success = false;
		} catch (IllegalArgumentException ex) {
			logcat.error(ex, ex);
			success = false;
		}

		// these are the package informations DHCPv6 options
		pkgOptions = ((DefaultDhcpV6PkgAssociation) pkgHandler).getOptionArray();

		int pkgIdSubOption[] = null;

		// Stays null when there are no package options; it is then merged as is.
		if (pkgOptions != null && pkgOptions.length > 0) {
			pkgIdSubOption = new int[pkgOptions.length];
		}

		// create the options map
		HashMap<Short, DHCPv6Data.DHCPv6Option> map = new HashMap<Short, DHCPv6Data.DHCPv6Option>();

		if (pkgOptions != null) {
			for (int i = 0; i < pkgOptions.length; i++) {
				// Package options are keyed by vendor-specific option code, so two options with
				// the same code leave only the later one.
				map.put(new Short(pkgOptions[i].vendorSpecificOptionCode), pkgOptions[i]);
				pkgIdSubOption[i] = pkgOptions[i].vendorSpecificSubType;
			}
		}

		int subIdSubOption[] = null;

		if (subIdOption != null) {
			// count the number of sub types
			int length = 0;
			// Counts the options with a nonzero vendor-specific code to size the sub-type array.
			for (int i = 0; i < subIdOption.length; i++) {
				if (subIdOption[i].vendorSpecificOptionCode != 0)
					length++;
			}

			subIdSubOption = new int[length];

			// insert sub-ids options to the map
			for (int i = 0; i < subIdOption.length; i++) {
				// An option with a nonzero code is keyed by that code. Otherwise it is keyed by
				// its vendor-specific code, and its vendor sub-type is recorded.
				if (subIdOption[i].code != 0) {
					map.put(new Short(subIdOption[i].code), subIdOption[i]);
				} else {
					map.put(new Short(subIdOption[i].vendorSpecificOptionCode), subIdOption[i]);
					subIdSubOption[i] = subIdOption[i].vendorSpecificSubType;
				}
			}
		}

		// The whole map is swapped in one assignment, so getV6Option and configureSE see it
		// complete.
		this.optionsMap = map;
		// Stored in a static field shared by all instances and read through getSubOptionsArray.
		setSubOptionsArray(ArrayUtilities.mergeArrays(pkgIdSubOption, subIdSubOption));

		return success;
	}

	/**
	 * When the bean is started, it sets the 13 message-type tunables, refills the option lookup
	 * table, and turns sniffing on. When stopped, it turns sniffing off. Returns false on any
	 * failure, with exceptions logged by the outer catch.
	 */
	private boolean configureSE(SEApi seApi) {
		try {
			if (isMBeanStarted) {
				synchronized (packetTypes) {
					// Tunable i is true when packetTypes contains packetTypesArray[i]; with the
					// defaults, indices 6, 7, 11 and 12 (REPLY, RELEASE, RELAY_FORW, RELAY_REPL)
					// are true and the rest false.
					seApi.setTuneables(new String[] { "PL_DHCPV6_ExtractedMessageTypes[0]",
							"PL_DHCPV6_ExtractedMessageTypes[1]", "PL_DHCPV6_ExtractedMessageTypes[2]",
							"PL_DHCPV6_ExtractedMessageTypes[3]", "PL_DHCPV6_ExtractedMessageTypes[4]",
							"PL_DHCPV6_ExtractedMessageTypes[5]", "PL_DHCPV6_ExtractedMessageTypes[6]",
							"PL_DHCPV6_ExtractedMessageTypes[7]", "PL_DHCPV6_ExtractedMessageTypes[8]",
							"PL_DHCPV6_ExtractedMessageTypes[9]", "PL_DHCPV6_ExtractedMessageTypes[10]",
							"PL_DHCPV6_ExtractedMessageTypes[11]", "PL_DHCPV6_ExtractedMessageTypes[12]" },
							new Object[] { new Boolean(packetTypes.contains(packetTypesArray[0])),
									new Boolean(packetTypes.contains(packetTypesArray[1])),
									new Boolean(packetTypes.contains(packetTypesArray[2])),
									new Boolean(packetTypes.contains(packetTypesArray[3])),
									new Boolean(packetTypes.contains(packetTypesArray[4])),
									new Boolean(packetTypes.contains(packetTypesArray[5])),
									new Boolean(packetTypes.contains(packetTypesArray[6])),
									new Boolean(packetTypes.contains(packetTypesArray[7])),
									new Boolean(packetTypes.contains(packetTypesArray[8])),
									new Boolean(packetTypes.contains(packetTypesArray[9])),
									new Boolean(packetTypes.contains(packetTypesArray[10])),
									new Boolean(packetTypes.contains(packetTypesArray[11])),
									new Boolean(packetTypes.contains(packetTypesArray[12])) });
				}

				// The table is cleared and refilled only when the map has entries; with an empty
				// map the element keeps its previous entries.
				if (optionsMap.size() > 0) {
					logcat.debug("Clearing the PL_DHCPV6_ExtractOption_LUT table entries");

					seApi.removeAllLookupValues("PL_DHCPV6_ExtractOption_LUT");
					Iterator<DHCPv6Data.DHCPv6Option> iter = optionsMap.values().iterator();
					while (iter.hasNext()) {
						DHCPv6Data.DHCPv6Option dhcpv6Option = iter.next();
						// The key is the option code, or the vendor-specific code when the code is
						// 0, mapped to the value "1".
						short code = (dhcpv6Option.code != 0 ? dhcpv6Option.code
								: dhcpv6Option.vendorSpecificOptionCode);
						// add to key mapping table
						seApi.setLookupEntries("PL_DHCPV6_ExtractOption_LUT",
								new String[] { Short.toString(code) }, new String[] { "1" });
					}
				}

				seApi.setTuneables(new String[] { "PL_DHCPV6_EnableSniffing" }, new Object[] { Boolean.TRUE });
			} else {
				try {
					seApi.setTuneables(new String[] { "PL_DHCPV6_EnableSniffing" }, new Object[] { Boolean.FALSE });
				} catch (Exception e) {
					// If the root cause is an RPC error whose data mentions that no global tunable
					// is named PL_DHCPV6_EnableSniffing, the method returns false quietly. Other
					// RPC errors are rethrown to the outer catch, which logs them. A root cause of
					// any other type returns false without logging.
					Throwable t = Exceptions.getRoot(e);
					if (t instanceof RpcErrorException) {
						Object[] obj = ((RpcErrorException) t).getAdditionalData();
						if (obj[1].toString().indexOf("No global tunable matches the name 'PL_DHCPV6_EnableSniffing'") == -1) {
							throw e;
						}
					}
					return false;
				}
			}
			// Reads the tunables and the table back only for debug logging; a disabled element
			// that reaches this point also returns true.
			if (logcat.isDebugEnabled()) {
				Arguments retArgs = InvocationHelper.createArgumentsFromResult(seApi
						.getTuneables(new String[] { "PL_DHCPV6_ExtractedMessageTypes[0]",
								"PL_DHCPV6_ExtractedMessageTypes[1]", "PL_DHCPV6_ExtractedMessageTypes[2]",
								"PL_DHCPV6_ExtractedMessageTypes[3]", "PL_DHCPV6_ExtractedMessageTypes[4]",
								"PL_DHCPV6_ExtractedMessageTypes[5]", "PL_DHCPV6_ExtractedMessageTypes[6]",
								"PL_DHCPV6_ExtractedMessageTypes[7]", "PL_DHCPV6_ExtractedMessageTypes[8]",
								"PL_DHCPV6_ExtractedMessageTypes[9]", "PL_DHCPV6_ExtractedMessageTypes[10]",
								"PL_DHCPV6_ExtractedMessageTypes[11]", "PL_DHCPV6_ExtractedMessageTypes[12]" }));
				String[] retVals = (String[]) retArgs.get("values");
				for (int i = 0; i < retVals.length; i++) {
					logcat.debug("PL_DHCPV6_ExtractedMessageTypes[" + i + "] = " + retVals[i] + " (" + packetTypesArray[i]
							+ ')');
				}
				Vector vec = (Vector) seApi.getAllLookupEntries("PL_DHCPV6_ExtractOption_LUT");
				logcat.debug("PL_DHCPV6_ExtractOption_LUT = " + vec.toString());
			}

			return true;
		} catch (Exception except) {
			logcat.error(except, except);
			return false;
		}
	}

	/**
	 * Configures one named element. It skips the element until a configuration has been applied,
	 * and also skips it when no application is assigned to the element. Errors are logged and not
	 * rethrown.
	 */
	private void configureSE(String seName, boolean onConnectionEstablished) {
		if (!isConfigurationApplied) {
			logcat.info("configureSE - skipping " + seName + " because configuration has not been applied");
			return;
		}
		try {
			NetworkModelApi networkModelApi = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
			NetworkModelProxy nmProxy = networkModelApi.getNetworkModelProxy();
			// Builds an element API for this single element through the network model proxy.
			SEApi seApi = SEApiFactory.createSEApi(nmProxy, new String[] { seName }, new TouchyComparingInspector());

			Arguments retArgs = InvocationHelper.createArgumentsFromResult(seApi.getAssignedApplication());
			String appName = (String) retArgs.get("appName");
			logcat.debug("assigned application on SCE " + seName + ": " + appName);
			if (appName == null || appName.length() == 0) {
				logcat.info("application is not assigned on SCE + " + seName + " - skipping configureSE");
				return;
			}

			// On a new connection the bean subscribes to the element's functionality
			// notifications, with the element name as handback; handleNotification casts that
			// handback back to the name.
			if (onConnectionEstablished) {
				RpcSessionObjectImpl rpcSession = (RpcSessionObjectImpl) mbeanServer.invoke(MBeanNames.NETWORK_MODEL,
						"getSessionObject", new Object[] { seName }, new String[] { "java.lang.String" });
				rpcSession.streamAddNotificationListener(MBeanNames.FUNCTIONALITY, this, null, seName);
			}

			configureSE(seApi);
		} catch (Exception except) {
			logcat.error(except, except);
		}
	}

	/**
	 * Runs the chosen initializer's registration before the base class's, and then registers with
	 * the vlink manager bean; a failure to register is only logged.
	 */
	public void postAllRegister() {
		this.rdrDhcpV6LegMBeanInitialize.postAllRegister();

		super.postAllRegister();
		try {
			getMBeanServer().invoke(new ObjectName("SMM:name=VLinkMngr"), "registerToVLM", new Object[] { this },
					new String[] { "com.lanravo.vlink.VLMLEGInterface" });
		} catch (Exception e) {
			logcat.error("Failed to register with Vlink Manager Mbean", e);
		}
	}

	/**
	 * Chooses the initializer by entity type: null or "SM" selects the SM version, and any other
	 * value selects the SCE version and clears isSM. If the lookup fails, the SM version is used.
	 */
	public void startMBean() {
		try {
			String entityType = (String) getMBeanServer().getAttribute(new ObjectName("Framework:name=AgentDelegate"),
					"entityType");
			if (entityType == null || entityType.equals("SM")) {
				rdrDhcpV6LegMBeanInitialize = new SMRdrDhcpV6LegMBeanInitialize();
			} else {
				isSM = false;
				rdrDhcpV6LegMBeanInitialize = new SCERdrDhcpV6LegMBeanInitialize();
			}
			logcat.info(versionInfo.getVersionString() + " started");
			UserLog.info("DHCP", versionInfo.getVersionString() + " started");
		} catch (Exception except) {

			rdrDhcpV6LegMBeanInitialize = new SMRdrDhcpV6LegMBeanInitialize();
			logcat.error("Failed to recieve entity type assuming SM", except);
		}
	}

	/**
	 * Splits on commas without trimming the pieces, and StringTokenizer drops empty pieces; for
	 * example "string,,binary" gives two entries, and "string, binary" gives " binary", which then
	 * counts as binary.
	 */
	private String[] convertStringToArray(String opt) {

		StringTokenizer token = new StringTokenizer(opt, ",");
		String optionArray[] = new String[token.countTokens()];
		int i = 0;

		opt = opt.trim();
		while (token.hasMoreTokens()) {
			optionArray[i] = (String) token.nextElement();
			i++;
		}
		return optionArray;
	}

	public void getConfiguration(CompleteConfiguration cfg) {

	}

	/**
	 * Delegates to the initializer selected in startMBean.
	 */
	public void postAllApply(CompleteConfiguration cfg) {
		this.rdrDhcpV6LegMBeanInitialize.postAllApply(cfg);
	}

	/**
	 * Declares the known sections and keys with their default values. The DHCP.Field prefix itself
	 * is declared as a section name.
	 */
	public void getConfigurationKeys(CompleteConfiguration cfg) {
		cfg.addSection(RDR_DHCPV6_LEG_SECTION);
		cfg.setProperty(RDR_DHCPV6_LEG_SECTION, START_LABEL, START_DEFAULT);
		cfg.setProperty(RDR_DHCPV6_LEG_SECTION, LOG_ALL_LABEL, LOG_ALL_DEFAULT);
		cfg.setProperty(RDR_DHCPV6_LEG_SECTION, LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);
		cfg.setProperty(RDR_DHCPV6_LEG_SECTION, DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);

		cfg.setProperty(RDR_DHCPV6_LEG_SECTION, IA_NA_SUPPORTED_LABEL, false);
		cfg.setProperty(RDR_DHCPV6_LEG_SECTION, IA_NA_PREFIX_LENGTH_LABEL, (int) MAX_IPV6_PREFIX);
		cfg.addSection(SNIFFER_SECTION);
		cfg.setProperty(SNIFFER_SECTION, PACKET_TYPES_LABEL, null);
		cfg.addSection(SUBSCRIBER_ID_SECTION_LABEL);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL, null);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, OPTION_LABEL, null);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL, STRING_OPTION_TYPE);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_LABEL,
				MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, DHCPV6_OPTION_SEPERATOR_LABEL, DHCPV6_OPTION_SEPERATOR_LABEL);
		cfg.addSection(FIELD_SECTION_PREFIX);
		cfg.setProperty(FIELD_SECTION_PREFIX, OPTION_LABEL, null);
		cfg.setProperty(FIELD_SECTION_PREFIX, OPTION_TYPE_LABEL, BINARY_OPTION_TYPE);
	}

	/**
	 * A plain Notification whose source is the native functionality bean is first wrapped as a
	 * FunctionalityMBeanNotification. Only the TASKS_assignCfg type then starts a configuration
	 * thread, using the handback as the element name.
	 */
	public void handleNotification(Notification notification, Object handback) {
		if (notification != null && notification.getClass() == Notification.class
				&& "SE:name=NativeFunctionality".equals(notification.getSource())) {
			notification = new FunctionalityMBeanNotification(notification);
		}
		if (notification instanceof FunctionalityMBeanNotification) {
			String type = notification.getType();
			if (type.equals("TASKS_assignCfg")) {
				String seName = (String) handback;
				startConfigureSCEThread(seName, false);
			}
		}
	}

	public MBeanOperationInfo[] getSupportedOperations() {
		return mBeanOperations;
	}

	/**
	 * An operation name that is not listed returns true. For a listed name, a null signature
	 * matches only an operation with no parameters, and a given signature must have the same
	 * length and equal type strings.
	 */
	public boolean isOperationSupported(String operationName, Object params[], String signature[]) {
		for (MBeanOperationInfo mOper : mBeanOperations) {
			if (mOper.getName().equals(operationName)) {
				MBeanParameterInfo[] pInfo = mOper.getSignature();
				if (signature != null || pInfo.length > 0) {
					if (signature != null && signature.length == pInfo.length) {
						for (int i = 0; i < signature.length; i++)
							if (!signature[i].equals(pInfo[i].getType()) || signature[i].contains(pInfo[i].getType()) == false) {
								return false;
							}
						return true;
					} else
						return false;
				} else
					return true;
			}
		}
		return true;
	}

	public ObjectName getMbeanObjectName() {
		return MBeanNames.RDR_DHCPV6_LEG;
	}

	/**
	 * Lists the one type that handleNotification acts on.
	 */
	public String[] getNotificationTypes() {
		return new String[] { "TASKS_assignCfg" };
	}

	public boolean getAllNotifications() {
		return false;
	}

	public void networkElementAdded(NetworkElementEvent event) {
	}

	/**
	 * Removes one occurrence of the element name from the tracked list.
	 */
	public void networkElementRemoved(NetworkElementEvent event) {
		connectedSEs.remove(event.elementName);
	}

	/**
	 * Data collector elements are ignored. The two listed cases add the element to the tracked
	 * list and start a configuration thread; any other code or state removes one occurrence of its
	 * name.
	 */
	public void elementStateChanged(NetworkElementEvent event) {
		if (event.elementType.equals("Data collector")) {
			return;
		}

		// event code 4: connector refreshed; event code 3 with state 0: connected
		if (event.eventCode == 4 || (event.eventCode == 3 && event.connectionState == 0)) {
			if (connectedSEs.add(event.elementName)) // avoid multiple conf
			// for the same SCE
			{
				startConfigureSCEThread(event.elementName, true);
			}
		} else {
			connectedSEs.remove(event.elementName);
		}
	}

	/**
	 * A connection goes through the same state handling as any other change.
	 */
	public void elementConnected(NetworkElementEvent event) {
		elementStateChanged(event);
	}

	/**
	 * Declares the listed attributes before the base class builds the bean info; getAttribute also
	 * answers further names, such as the mapping tables and giaddr data.
	 */
	protected void buildDynamicMBeanInfo() {
		mBeanAttributes = new MBeanAttributeInfo[] {
				new MBeanAttributeInfo(ATT_VERSION, "java.lang.String", "Version information", true, false, false),
				new MBeanAttributeInfo("isStarted", "java.lang.Boolean", "Indicates whether DHCPV6 RDR LEG is started", true,
						false, false),
				new MBeanAttributeInfo(RDR_HANDLER_ENABLE, "java.lang.Boolean",
						"Indicates whether RDR handler is processing events or blocking them", true, false, false),
				new MBeanAttributeInfo("DHCPV6MessageTypes", "java.lang.String[]", "DHCPV6 message types to listen to",
						true, false, false),
				new MBeanAttributeInfo("optionsForPkgAssignment", "java.lang.String[]",
						"DHCPV6 options containing the package information", true, false, false),
				new MBeanAttributeInfo(SUB_ID_OPTION, "String", "the DHCPV6 option to extract the subscriber Id from",
						true, false, false),
				new MBeanAttributeInfo(SUB_ID_OPTION_FORMAT, "String",
						"the format of the DHCPV6 option to extract the subscriber Id from", true, false, false),
				new MBeanAttributeInfo(SUB_ID_SEPERATOR, "String", "Separator used concatenating subscriber option to subscriber id",
						true, false, false),
				new MBeanAttributeInfo(SUB_ID_NUMBER_OF_OPTIONS, "String", "maximal number of DHCPV6 option supported", true,
						false, false),
				new MBeanAttributeInfo(SUB_ID_MANIPULATION, "String", "the reg Exp manipulation rule define on subscriber Id",
						true, false, false) };
		super.buildDynamicMBeanInfo();
	}

	/**
	 * Calls preGetAttribute first and then matches the name exactly against a chain of names.
	 * Unknown names go to the base class. The listener-backed names return the string "N/A" when
	 * there is no listener, so their result type varies.
	 */
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException,
			ReflectionException {
		preGetAttribute(attributeName);
		if (attributeName.equals(ATT_VERSION)) {
			return versionInfo.getVersionString();
		} else if (attributeName.equals("isStarted")) {
			return new Boolean(isMBeanStarted);
		} else if (attributeName.equals("DHCPV6MessageTypes")) {
			// Returns null while the bean is not started; otherwise it returns a copy of the
			// current packet type names.
			if (!isMBeanStarted)
				return null;
			String retVal[] = new String[packetTypes.size()];
			int psize = packetTypes.size();
			for (int i = 0; i < psize; i++) {
				retVal[i] = new String(packetTypes.get(i));
			}
			return retVal;

		} else if (attributeName.equals("optionsForPkgAssignment")) {
			if (!isMBeanStarted)
				return null;
			if (pkgHandler != null)
				return pkgHandler.getConfigurationAsStringArray();
			else
				return null;

		} else if (attributeName.equals(SUB_ID_OPTION)) {

			// Joins the subscriber options with commas, for example two options give "a,b".
			DHCPv6Data.DHCPv6Option subIdOption[] = getSubIdOption();

			StringBuffer options = new StringBuffer();

			for (int i = 0; i < subIdOption.length; i++) {
				if (i != 0) {
					options.append(',');
				}
				options.append(subIdOption[i].toString());
			}
			return options.toString();
		} else if (attributeName.equals(SUB_ID_OPTION_FORMAT)) {
			// Turns the flags into names; for example {true, false} gives "string,binary".
			StringBuffer subIDisStringBuf = new StringBuffer();
			boolean subIdIsString[] = getSubIdIsString();
			for (int i = 0; i < subIdIsString.length; i++) {
				if (i != 0) {
					subIDisStringBuf = subIDisStringBuf.append(",");
				}
				subIDisStringBuf = subIDisStringBuf.append(subIdIsString[i] ? STRING_OPTION_TYPE : BINARY_OPTION_TYPE);
			}
			return subIDisStringBuf.toString();
		} else if (attributeName.equals(SUB_ID_SEPERATOR)) {
			return getDhcpV6OptionSeparator();
		} else if (attributeName.equals(SUB_ID_NUMBER_OF_OPTIONS)) {
			return String.valueOf(getSupportedNnumberOfOptions());
		} else if (attributeName.equals(SUB_ID_MANIPULATION)) {
			return getSubIdRegExp();
		} else if (attributeName.equals(VLINK_UP_MAPPING_TABLE)) {
			return pkgHandler.getMappingTable(UP_VLINK_ID_POLICY_NAME);
		} else if (attributeName.equals(VLINK_DOWN_MAPPING_TABLE)) {
			return pkgHandler.getMappingTable(DOWN_VLINK_ID_POLICY_NAME);
		} else if (attributeName.equals(PACKAGE_MAPPING_TABLE)) {
			return pkgHandler.getMappingTable(PACKAGE_ID_POLICY_NAME);
		} else if (attributeName.equals(RDR_HANDLER_ENABLE)) {
			return new Boolean(rdrHandlerEnable);
		} else if (attributeName.equals(MAPPING_INTERFACE)) {
			return mappingsInterface;
		} else if (attributeName.equals(KNOWN_GIADDR)) {
			if (rdrDhcpV6Listener != null)
				return rdrDhcpV6Listener.getKnownGiaddrValues();
			else
				return "N/A";
		} else if (attributeName.equals(DEVICE_TO_GIADDR_INFO)) {
			if (rdrDhcpV6Listener != null)
				return rdrDhcpV6Listener.getDeviceToGiaddrInfo();
			else
				return "N/A";
		} else if (attributeName.equals(GIADDR_TO_OBJECT_FIFO)) {
			if (rdrDhcpV6Listener != null)
				return rdrDhcpV6Listener.getGiaddToObjectFifo();
			else
				return "N/A";

		} else if (attributeName.equals(TOTAL_POLICY_CONVERT_TIME)) {
			return new Long(pkgHandler.getTotalPolicyConvertTime());
		} else if (attributeName.equals("totalPolicyRetreiveTime")) {
			return new Long(pkgHandler.getTotalPolicyRetreiveTime());

		} else if (attributeName.equals(IA_NA_SUPPORTED)) {
			if (rdrDhcpV6Listener != null)
				return rdrDhcpV6Listener.isIANASupported();
			else
				return "N/A";
		} else if (attributeName.equals(IA_NA_PREFIX_LENGTH)) {
			if (rdrDhcpV6Listener != null)
				return rdrDhcpV6Listener.getIaNaPrefixLength();
			else
				return "N/A";
		}
		return super.getAttribute(attributeName);
	}

	/**
	 * Starts chunked paging through a policy's mappings; later chunks come from
	 * getPolicyMappingsNext with the same policy name.
	 */
	public String[] getPolicyMappingsFirst(String policyName, int chunkSize) {
		return pkgHandler.getPolicyMappingsFirst(policyName, chunkSize);
	}

	public String[] getPolicyMappingsNext(String policyName, int chunkSize) {
		return pkgHandler.getPolicyMappingsNext(policyName, chunkSize);
	}

	/**
	 * Returns the field's own array, so callers see the array that the latest apply installed.
	 */
	protected final DHCPv6Data.DHCPv6Option[] getSubIdOption() {
		return subIdOption;
	}

	protected final boolean[] getSubIdIsString() {
		return subIdOptionIsString;
	}

	/**
	 * Returns null unless the regular-expression path is active.
	 */
	protected final String getSubIdRegExp() {
		if (useRegExp)
			return subsIdRegExpRules.toString();
		else
			return null;
	}

	protected final RegExpUtility getRegExpUtility() {
		return regExpUtility;
	}

	protected final RegExpRules getSubIdRegExpRules() {
		return subsIdRegExpRules;
	}

	public final boolean isLogAll() {
		return isLogAll;
	}

	public final boolean isLogFailures() {
		return isLogFailures;
	}

	public final boolean isDefaultDomain() {
		return isDefaultDomain;
	}

	/**
	 * Looks up by option code, or by vendor code for options whose code is 0, and returns null
	 * when the key is absent.
	 */
	public DHCPv6Data.DHCPv6Option getV6Option(short type) {
		return optionsMap.get(new Short(type));
	}

	/**
	 * Strategy used when the entity is not an SM. postAllApply configures the local element
	 * straight away on the calling thread; no event listeners are added.
	 */
	class SCERdrDhcpV6LegMBeanInitialize implements RdrDhcpV6LegMBeanInitialize {

		public void postAllApply(CompleteConfiguration cfg) {
			SEApiImpl seApi = (SEApiImpl) SEApiFactory.createSEApi(getMBeanServer());
			configureSE(seApi);
		}

		public void postAllRegister() {
		}

		public void stopMBean() {
		}
	}

	/**
	 * Strategy used on an SM. It tracks connections through network-model events and configures
	 * the connected elements on a background thread.
	 */
	class SMRdrDhcpV6LegMBeanInitialize implements RdrDhcpV6LegMBeanInitialize {

		public void postAllApply(CompleteConfiguration cfg) {

			// Does nothing when no elements are tracked. Otherwise one thread holds the shared
			// lock and configures each tracked element, using the list size read at the start of
			// the loop.
			if (connectedSEs.size() > 0) {
				logcat.info("Starting configuring all SCES (configuration loading)");
				new ObjectHandlingThread("RDR-DHCPv6-LEG:postAllApply", null) {
					public void run() {
						synchronized (SmmConfig.lutLockObj) {
							int csize = connectedSEs.size();
							for (int i = 0; i < csize; i++) {
								String seName = connectedSEs.get(i);
								configureSE(seName, false);
							}

						}
					}
				}.start();
			}
		}

		/**
		 * Registers the outer bean twice with the network model event manager, with a filter that
		 * accepts every event; a failure is only logged.
		 */
		public void postAllRegister() {
			try {

				EventFilter f = new EventFilter() {
					public boolean eventEnabled(MBeanEvent event) {
						return true;
					}
				};
				EventManagerApiFactory.createEventManagerApi(getMBeanServer()).addEventListener(MBeanNames.NETWORK_MODEL,
						1, 4, rdrDhcpV6LegMBean, f);
				EventManagerApiFactory.createEventManagerApi(getMBeanServer()).addEventListener(MBeanNames.NETWORK_MODEL,
						1, 3, rdrDhcpV6LegMBean, f);
			} catch (WrapperException except) {
				logcat.error("could not add event listener", except);
			}
		}

		/**
		 * Removes the outer bean as a listener on the network model; a failure is logged without
		 * the exception.
		 */
		public void stopMBean() {
			try {
				EventManagerApiFactory.createEventManagerApi(getMBeanServer()).removeEventListener(MBeanNames.NETWORK_MODEL,
						0, 3, rdrDhcpV6LegMBean);
				EventManagerApiFactory.createEventManagerApi(getMBeanServer()).removeEventListener(MBeanNames.NETWORK_MODEL,
						0, 4, rdrDhcpV6LegMBean);
			} catch (WrapperException except) {
				logcat.error("could not remove event listener");
			}
		}

	}

	public final int getSupportedNnumberOfOptions() {
		return supportedNnumberOfOptions;
	}

	public final String getDhcpV6OptionSeparator() {
		return dhcpV6OptionSeparator;
	}

	/**
	 * Static and shared by all instances; it holds the last array published by
	 * applyPackageAssociationAndSubIdOptions.
	 */
	public static int[] getSubOptionsArray() {
		return subOptionsArray;
	}

	public static void setSubOptionsArray(int[] subOptionsArray) {
		RdrDhcpV6LegMBean.subOptionsArray = subOptionsArray;
	}

	private RdrDhcpV6Listener getRdrDhcpV6Listener() {
		return rdrDhcpV6Listener;
	}

	private void setRdrDhcpV6Listener(RdrDhcpV6Listener rdrDhcpV6Listener) {
		this.rdrDhcpV6Listener = rdrDhcpV6Listener;
	}

	/**
	 * Lets the SM and SCE variants differ in how they apply configuration, register and stop.
	 */
	interface RdrDhcpV6LegMBeanInitialize {
		void postAllApply(CompleteConfiguration cfg);

		void postAllRegister();

		void stopMBean();
	}

}
