package com.lorsaza.management.leg;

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
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.leg.DHCPData.DHCPOption;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.TouchyComparingInspector;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEventListener;
import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.MappingPolicyInterface;
import com.lanravo.vlink.VLMLEGInterface;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
 * LEG MBean bridging DHCP RDRs sent by the SCE to subscriber logon events.
 */
public class RdrDhcpLegMBean extends ExtendedMBean implements
		ConfigurationParticipant, ElementConnectionEventListener,
		NetworkElementEventListener, RpcNotificationListener,
		CliParticipant, VLMLEGInterface {

	/** the version attribute name */
	private static final String ATT_VERSION = "version";
	/** denotes the write back attribute suffix */
	public static final String WB_STR_SUFFIX = "_WB";
	/** denotes the name of the configuration file */
	public static final String CONF_FILE = "dhcpsnif.cfg";
	/** denotes a configuration file for the dhcp pkg association */
	private static final String PKG_CONF_FILE = "dhcp_pkg.cfg";
	/** main section */
	public static final String RDR_DHCP_LEG_SECTION = "SCE Sniffer DHCP LEG";
	/** sniffer section */
	private static final String SNIFFER_SECTION = "Sniffer";
	/**pakcage association section**/
	private static final String PKG_ASSOCIATION_SECTION = "Package";
	/** denotes the start label */
	public static final String START_LABEL = "start";
	/** denotes the log all label */
	private static final String LOG_ALL_LABEL = "log_all";
	/** denotes the log failures label */
	private static final String LOG_FAILURES_LABEL = "log_failures";
	/** cable environment label */
	private static final String IS_CABLE_LABEL = "is_cable";
	/** default domain label */
	private static final String DEFAULT_DOMAIN_LABEL = "use_default_domain";
	/** denotes the packet types label */
	private static final String PACKET_TYPES_LABEL = "packet_types";
	/** denotes the class of wich the pkg assoication is an instance of */
	private static final String PKG_ASSOCIATION_CLASS_LABEL = "class";
	/**
	 * if the feature is enabled the giaddr option is blocked
	 */
	private static final String BLOCK_GIADDR_FEATURE_ENABLED = "block_giaddr_feature_enabled";

	private static final String REG_EXP_ENGINE = "reg_exp_engine";
	/**
	 * giaddr ip label
	 */
	private final static String GIADDR_IP_LABEL = "giaddr_ip";
	/**
	 * the label indicates whether snmp association is preferred for vlinks
	 */
	private final static String IS_ENABLE_SNMP_BG_FOR_VLINKS_LABEL = "is_enable_snmp_bg";

	/**
	 * the section for the subscriber id
	 */
	private static final String SUBSCRIBER_ID_SECTION_LABEL = "Subscriber ID";
	/** denotes a label for the dhcp option */
	private static final String OPTION_LABEL = "dhcp_option";
	/** denotes a label to the dhcp option type */
	private static final String OPTION_TYPE_LABEL = "dhcp_option_type";
	/** denotes the label to the fall back */
	private static final String DEFAULT_ID_LABEL = "default_id";
	/**
	 * if one of the dhcp option is missing if the subscriber id will be
	 * optional
	 */
	private static final String AVOID_SUBS_NAME_IF_MISSING_OPTION_LABEL = "avoid_subs_name_if_missing_option";
	/**
	 * the maximal supported number of options
	 */
	private static final String MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_LABEL = "supported_number_of_options";
	/**
	 * this is the seperator to use if more than one dhcp options are used
	 */
	private static final String DHCP_OPTION_SEPERATOR_LABEL = "dhcp_option_separator";
	/** wn header for the docsis 3.0 detection info **/
	public static final String WN_CM_DETECTION_INFO = "docsis 3.0 detection";
	/** reg exp module support **/
	private static final String FIELD_SECTION_PREFIX = "DHCP.Field.";
	/** denotes the field section identifier */
	private static final String SECTION_FIELD_LABEL = "fields";
	/** the ip as default dhcp option */
	private static final String IP_AS_DEFAULT_ID = "ip";
	/** no default dhcp option */
	private static final String NO_DEFAULT_ID = "none";
	/** binary type option */
	private static final String BINARY_OPTION_TYPE = "binary";
	/** string type option */
	private static final String STRING_OPTION_TYPE = "string";
	/* the default value avoid subscriber name if missing option */
	private static final boolean AVOID_SUBS_NAME_IF_MISSING_DEFAULT = true;
	/* the default number of supported dhcp option - two dhcp option **/
	private static final int MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT = 2;
	/**the default seperator used in a case that the user pick more than one option**/
	private static final String DHCP_OPTION_SEPERATOR_DEFAULT = "_";

	@Override
	public String toString() {
		return super.toString();
	}

	public static String TOTAL_POLICY_CONVERT_TIME = "totalPolicyConvertTime";

	public static String[] packetTypesArray = { "DHCPDISCOVER", "DHCPOFFER",
			"DHCPREQUEST", "DHCPDECLINE", "DHCPACK", "DHCPNACK", "DHCPRELEASE" };

	/** DHCPDISCOVER packet type = DHCP message type option + 1 */
	public static final int DHCPDISCOVER = 1;
	/** DHCPOFFER packet type = DHCP message type option + 1 */
	public static final int DHCPOFFER = 2;
	/** DHCPREQUEST packet type = DHCP message type option + 1 */
	public static final int DHCPREQUEST = 3;
	/** DHCPDECLINE packet type = DHCP message type option + 1 */
	public static final int DHCPDECLINE = 4;
	/** DHCPACK packet type = DHCP message type option + 1 */
	public static final int DHCPACK = 5;
	/** DHCPNACK packet type = DHCP message type option + 1 */
	public static final int DHCPNACK = 6;
	/** DHCPRELEASE packet type = DHCP message type option + 1 */
	public static final int DHCPRELEASE = 7;

	/** holds the 'this' object */
	private RdrDhcpLegMBean mySelf = null;
	/**
	 * holds the MBean configuration initialize strategy (SM or SCE)
	 */
	private RdrDhcpLegMBeanInitialize myRdrDhcpLegMBeanInitialize = new SMRdrDhcpLegMBeanInitialize();

	/** holds the smm mbean */
	private SubscriberManagementInterface smmMbean = null;

	private boolean isVlinkAssociationRequired = false;

	private boolean isSM = true;

	/** denotes if the leg is started */
	private boolean isMBeanStarted = false;
	/** holds the listener for the RDR */
	private RdrDhcpListener myListener;
	/** the file holding the package association data */
	private String myPkgAssociationFile = PKG_CONF_FILE;
	/** Indicates whether the dynamic device creation is enable - used for VLM */
	private boolean isDynamicDeviceCreationEnabled = false;

	/**
	 * the class used for the package association holds the subscriber id
	 * options
	 **/
	private SubscriberLogonCustomizer myPkgHandler = null;

	/** holds the in comming mappings from different mappings clients */
	private MappingPolicyInterface mappingsInterface = null;

	private static final long RDR_TAG = -252645310L;
	/** holds the names of the SCEs which are currently up */
	private Vector connectedSEs = new Vector();

	/** used if now fallback is used */
	public static final int SUB_ID_NO_FALLBACK = 0;
	/** used if ip fall back is used */
	public static final int SUB_ID_IP_FALLBACK = 1;

	/** defines the activity status of the leg at it's start up */
	public static final boolean START_DEFAULT = false;
	/** defines the default log all option */
	private static final boolean LOG_ALL_DEFAULT = false;
	/** defines the log failure option */
	private static final boolean LOG_FAILURES_DEFAULT = true;
	/** defines the default cable environment option */
	private static final boolean IS_CABLE_DEFAULT = true;
	/** defines the default domain */
	private static final boolean DEFAULT_DOMAIN_DEFAULT = true;
	/** held packet types that will be sniffed */
	private static String[] PACKET_TYPES_DEFAULT = { "DHCPACK", "DHCPRELEASE" };
	/** the class of the default package handler which is used by the DHCP LEG */
	private static final String PKG_ASSOCIATION_CLASS_DEFAULT = "com.lorsaza.management.leg.DefaultDhcpPkgAssociation";

	/** falback used by default */
	private static final int DEFULAT_FALLBACK = SUB_ID_NO_FALLBACK;
	/** holds default sub ID option */
	public static final DHCPOption DEFAULT_SUB_ID_OPTION = RdrDhcpListener.RELAY_AGENT_REMOTE_ID_OPTION;
	/*
	 * the different possible values for the GIADDR attribute are kept in an
	 * array
	 */
	public static final String[] GIADDR_IP_VALUES = { "none", "giaddrip",
			"cmtsip" };

	/**
	 * the second element in the above array is the default value
	 */

	public static final String GIADDR_IP_DEFAULT = GIADDR_IP_VALUES[1];
	/** the default value of the IS ENABLE SNMP FOR VLINKS **/
	public static final boolean IS_ENABLE_SNMP_BG_DEFAULT = false;

	/** denotes if configuration has been applied */
	private boolean isConfigurationApplied = false;
	/** defines the activity status of the leg */
	private boolean startCfg = START_DEFAULT;
	/** defines the log all option */
	private boolean isLogAll = LOG_ALL_DEFAULT;
	/** defines the log failure option */
	private boolean isLogFailures = LOG_FAILURES_DEFAULT;
	/** defenes the is cable environment option */
	private boolean isCable = IS_CABLE_DEFAULT;
	/** defenes the default domain */
	private boolean isDefaultDomain = DEFAULT_DOMAIN_DEFAULT;
	/** if the snmp block giaddr feature is enable */
	private boolean isBlockGiaddrFeatureEnable = true;
	/** the packet types that will be sniffed **/
	private Vector myPacketTypes = new Vector();
	/** the package association class name **/
	private String myPkgAssociationClass = PKG_ASSOCIATION_CLASS_DEFAULT;
	/** denotes a giaddr IP value - cable overcome **/
	private String giaddrIp = GIADDR_IP_DEFAULT;
	/** enable the use of snmp information if is avaliable **/
	private boolean isEnableSnmpBg = IS_ENABLE_SNMP_BG_DEFAULT;
	// keys are instances of Short with the option type as the value
	private HashMap myOptionsMap = new HashMap();
	/** denotes the package association options */
	private DHCPOption[] myPkgOptions = null;
	/** denotes the sub ID option */
	protected DHCPOption[] mySubIdOption = { DEFAULT_SUB_ID_OPTION };
	/** the fallback to use besides failure on subscriber id */
	protected int mySubIdFallbackMethod = DEFULAT_FALLBACK;
	/**
	 * if one of the subscriber id option is missing the logon is avoided
	 */
	protected boolean avoidSubsNameIfMissingOption = AVOID_SUBS_NAME_IF_MISSING_DEFAULT;
	/** the maximal supported number of supported dhcp option */
	protected int supportedNnumberOfOptions = MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT;
	/**
	 * if more than one dhcp option is supported this is the seperator used
	 * between the different values of the dhcp option in the final subscriber
	 * id value
	 **/
	protected String dhcpOptionSeparator = DHCP_OPTION_SEPERATOR_DEFAULT;
	/**
	 * when the sub id option is a string and not binary entry represented to
	 * that.
	 **/
	protected boolean[] mySubIdOptionIsString = { false };

	// Regular Expression Rules support
	/**
	 * the data from the subId option will be transfered into a string and if
	 * the subId option is a string no manipulation will be applied on the
	 * option information only RegExp printable chars will be usde
	 */
	protected boolean useRegExp = false;
	/** add version , type to the start line **/
	private RdrDhcpVersion versionInfo;

	private boolean rdrHandlerEnable = true;

	private RegExpUtility regExpUtility;

	private RegExpRules subsIdRegExpRules = null;

	private static Logger logcat = Logger.getLogger(RdrDhcpLegMBean.class);
	// Object Management Stuff
	private static final String MBEAN_NAME = "RdrDhcpLeg";
	private static final String MBEAN_DESCRIPTION = "Rdr Dhcp Leg MBean";

	// Define handles for MBean Attributes

	public static final String SUB_ID_OPTION = "Sub. Id option";
	public static final String SUB_ID_OPTION_FORMAT = "Sub. Id option format";
	public static final String SUB_ID_FALLBACK = "Sub. Id fallback";
	public static final String SUB_ID_MANIPULATION = "Sub. Id manipulation";
	public static final String SUB_ID_SEPERATOR = "Sub. option seperator";
	public static final String SUB_ID_NUMBER_OF_OPTIONS = "Sub. supported number of options";
	public static final String SUB_ID_AVOID_NAME_IF_MISSING = "Sub. avoid subscriber name if missing";

	public static final String SUBS_GIADDR_IP = "Sub. GIADDR";
	public static final String IS_ENABLE_SNMP_BG = "SNMP BG for Subscriber Vlink association";

	// SNMPassociation attributes
	/** vlink mapping table attributes */
	public static final String VLINK_UP_MAPPING_TABLE = "vlinkUpMappingTable";
	public static final String VLINK_DOWN_MAPPING_TABLE = "vlinkDownMappingTable";
	public static final String PACKAGE_MAPPING_TABLE = "packageMappingTable";
	public static final String RDR_HANDLER_ENABLE = "rdrHandlerEnable";
	public static final String MAPPING_INTERFACE = "mappingsInterface";
	/** list of known giaddr values - those values - catched from rdr */
	public static final String KNOWN_GIADDR = "KnownGiaddrList";
	public static final String DEVICE_TO_GIADDR_INFO = "DeviceToGiaddrInfo";
	public static final String GIADDR_TO_OBJECT_FIFO = "GiaddrToObjectFifo";

	/** policy names **/
	private static final String UP_VLINK_ID_POLICY_NAME = "upVlinkId";
	private static final String DOWN_VLINK_ID_POLICY_NAME = "downVlinkId";
	private static final String PACKAGE_ID_POLICY_NAME = "packageId";

	// The Constructor//

	public RdrDhcpLegMBean() {
		// The default packet types are copied in here, so a LEG that has never been configured
		// still has a valid list.
		versionInfo = new RdrDhcpVersion();
		mySelf = this;

		regExpUtility = new RegExpUtility("RdrDhcpLegMBean");
		for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++)
			myPacketTypes.add(PACKET_TYPES_DEFAULT[i]);

	}

	// ConfigurationParticipant//

	public ValidationResult validateConfiguration(CompleteConfiguration cfg,
			boolean isBoot) {
		ValidationResult res = new ValidationResult();

		SMCompleteConf legCfg = null;

		try {
			// When the file fails to load, validation stops at the first problem, so only one
			// error is reported even if there are more.
			legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		} catch (java.lang.IllegalArgumentException ex) {

			// Athough we return at once, there could more than one error
			res.addError(ex.getMessage());
			res.setResult("FAILURE");
			return res;
		}

		if (legCfg == null) {
			String msg = "Cannot load RADIUS Sniffer LEG configuration file "
					+ CONF_FILE;
			res.addError(msg);
			res.setResult("FAILURE");
			return res;
		}

		LegUtils.validateLegConfigurationFile(this, legCfg, CONF_FILE, res);

		boolean lstart = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				START_LABEL, START_DEFAULT);
		boolean llogAll = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				LOG_ALL_LABEL, LOG_ALL_DEFAULT);
		boolean llogFailures = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);
		boolean lisCable = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				IS_CABLE_LABEL, IS_CABLE_DEFAULT);
		boolean lisDefaultDomain = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);

		// the package class is allowed to be filled with an empty string
		String pkgClass = legCfg.getStringParam(PKG_ASSOCIATION_SECTION,
				PKG_ASSOCIATION_CLASS_LABEL, PKG_ASSOCIATION_CLASS_DEFAULT);

		Vector lpacketTypes = legCfg.getPropertyList(SNIFFER_SECTION,
				PACKET_TYPES_LABEL);

		// A missing packet type list is allowed; the defaults are used at apply time.
		if (null != lpacketTypes) {
			int size = lpacketTypes.size();
			String nextType;

			for (int i = 0; i < size; i++) {
				nextType = (String) lpacketTypes.get(i);

				if (null == nextType || nextType.equals("")) {
					String msg = PACKET_TYPES_LABEL + " property contains an"
							+ " empty string";
					res.addError(msg, CONF_FILE);
					res.setResult("FAILURE");
					return res;
				}

				// Names must match packetTypesArray exactly, including case.
				if (ArrayUtilities.findInArray(nextType, packetTypesArray) == -1) {
					String msg = PACKET_TYPES_LABEL + " property contains an"
							+ " unrecognized type: " + nextType;
					res.addError(msg, CONF_FILE);
					res.setResult("FAILURE");
					return res;
				}
			}
		}

		// check value permission
		String giaddr_ip = legCfg.getStringParam(RDR_DHCP_LEG_SECTION,
				GIADDR_IP_LABEL, GIADDR_IP_DEFAULT);

		if (null != giaddr_ip) {

			if (ArrayUtilities.findInArray(giaddr_ip, GIADDR_IP_VALUES) == -1) {
				String msg = GIADDR_IP_LABEL + " property contains an"
						+ " unrecognized value: " + giaddr_ip + "\"";
				res.addError(msg, CONF_FILE);
				res.setResult("FAILURE");
				return res;
			}
		}
		// a missing value is accepted
		boolean is_enable_snmp_bg = legCfg.getBooleanParam(
				RDR_DHCP_LEG_SECTION, IS_ENABLE_SNMP_BG_FOR_VLINKS_LABEL,
				IS_ENABLE_SNMP_BG_DEFAULT);

		// When a fields entry is present, the options are validated in the named field section
		// instead of the Subscriber ID section.
		if (legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL,
				null) != null) {
			validateSubscriberID(res, legCfg, isBoot);

		} else {

			String opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
					OPTION_LABEL, null);

			String[] optionArray = null;
			if (null != opt && opt.length() > 0) {
				// support more than one option for the user id
				optionArray = convertStringToArray(opt);

				try {
					int maxSize = legCfg.getIntParam(
							SUBSCRIBER_ID_SECTION_LABEL,
							MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_LABEL,
							MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT);

					// The maximum is read from the same section. For example, with the default of
					// 2, "82:1,82:2,60" is rejected.
					if (optionArray.length > maxSize) {
						res.addError("Error in [" + SUBSCRIBER_ID_SECTION_LABEL
								+ "] section; too many values in '"
								+ OPTION_LABEL
								+ "' property, only "
								+ (maxSize == 1 ? " a single value is allowed"
										: "" + maxSize + " values are allowed."),
								CONF_FILE);
						res.setResult("FAILURE");
						return res;
					}

					DHCPData.createOption(optionArray, OPTION_LABEL);

				} catch (IllegalArgumentException ex) {
					String msg = ex.getMessage();
					res.addError("Error: " + msg, CONF_FILE);
					res.setResult("FAILURE");
				}
			}

			String fallbackId = legCfg.getStringParam(
					SUBSCRIBER_ID_SECTION_LABEL, DEFAULT_ID_LABEL, NO_DEFAULT_ID);

			String msg = ConfigurationUtil.validate(SUBSCRIBER_ID_SECTION_LABEL,
					DEFAULT_ID_LABEL, fallbackId.toLowerCase(), new String[] {
							NO_DEFAULT_ID, IP_AS_DEFAULT_ID }, true);
			if (!"sucess".equals(msg)) { //$NON-NLS-1$
				res.addError("Error: " + msg, CONF_FILE);
				res.setResult("FAILURE");
			}

			// check value permission
			String optionType = legCfg.getStringParam(
					SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL,
					STRING_OPTION_TYPE);

			if (null != optionType) {

				String[] optionTypeArray = convertStringToArray(optionType
						.toLowerCase());

				// The number of types must equal the number of options. For example, two options
				// with the type "string" alone are rejected.
				if (optionArray != null && optionTypeArray.length != optionArray.length) {
					res.addError("Error in [" + SUBSCRIBER_ID_SECTION_LABEL
							+ "] section; " + "illegal number of values in '"
							+ OPTION_TYPE_LABEL + "' "
							+ "number of values should be as in '"
							+ OPTION_LABEL + "' property", CONF_FILE);
					res.setResult("FAILURE");
					return res;

				}

				String[] typeArray = new String[optionTypeArray.length];

				for (int i = 0; i < typeArray.length; i++)
					typeArray[i] = OPTION_TYPE_LABEL;

				String[] errors = ConfigurationUtil.validate(
						SUBSCRIBER_ID_SECTION_LABEL, typeArray, optionTypeArray,
						new String[] { STRING_OPTION_TYPE, BINARY_OPTION_TYPE },
						true);
				if (errors != null && errors.length > 0) {
					res.addErrors(errors);
					res.setResult("FAILURE");
					return res;
				}

			}

			else if (optionArray != null) {
				res.addError("Error in [" + SUBSCRIBER_ID_SECTION_LABEL
						+ "] section; " + "illegal number of values in '"
						+ OPTION_TYPE_LABEL + "' "
						+ "number of values should be as in '" + OPTION_LABEL
						+ "' property", CONF_FILE);
				res.setResult("FAILURE");
				return res;

			}

		}

		// Validation may create the package handler early, and apply then reuses this same
		// instance.
		if (null == myPkgHandler) {
			myPkgHandler = LegUtils.createSubscriberLogonCustomizer(
					null != pkgClass && pkgClass.length() > 0 ? pkgClass
							: myPkgAssociationClass);
			if (null == myPkgHandler) {
				res.addError("Error: cannot create package association class "
						+ pkgClass, CONF_FILE);
				res.setResult("FAILURE");
				return res;
			}
		}

		// check that the file of the package is of a correct format
		try {
			// The second argument differs from the one apply uses; here it is true, which checks
			// the package file.
			myPkgHandler.init(PKG_CONF_FILE, true, true);
		} catch (IllegalArgumentException ex) {
			String msg = ex.getMessage();
			res.addError("Error: " + msg, PKG_CONF_FILE);
			res.setResult("FAILURE");
			return res;
		}

		// Update the validation result

		if (legCfg.getErrors().length > 0) {
			res.setResult("FAILURE");
		}

		res.addAll(legCfg.getErrors(), legCfg.getWarnings(), CONF_FILE);
		return res;
	}

	/**
	 * The flag is raised at the very start, so configureSCE threads may run even if loading then
	 * fails and the method returns early.
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		this.isConfigurationApplied = true;
		CompleteConfFile legCfg = null;

		try {
			legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		} catch (IllegalArgumentException ex) {
			mySelf.logcat.error(ex);
			return;
		}

		if (legCfg == null) {
			String msg = "Cannot load DHCP Sniffer LEG configuration file "
					+ CONF_FILE;
			mySelf.logcat.error(msg);
			return;
		}

		startCfg = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION, START_LABEL,
				START_DEFAULT);
		isLogAll = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION, LOG_ALL_LABEL,
				LOG_ALL_DEFAULT);
		isLogFailures = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);
		isCable = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION, IS_CABLE_LABEL,
				IS_CABLE_DEFAULT);
		isDefaultDomain = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);
		isBlockGiaddrFeatureEnable = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				BLOCK_GIADDR_FEATURE_ENABLED, true);
		giaddrIp = legCfg.getStringParam(RDR_DHCP_LEG_SECTION, GIADDR_IP_LABEL,
				GIADDR_IP_DEFAULT);
		isEnableSnmpBg = legCfg.getBooleanParam(RDR_DHCP_LEG_SECTION,
				IS_ENABLE_SNMP_BG_FOR_VLINKS_LABEL,
				IS_ENABLE_SNMP_BG_DEFAULT);

		mySelf.logcat.debug(" RDR DHCP Leg configured with giaddr_ip option: "
				+ giaddrIp);

		if (null != myListener) {
			myListener.setIsBlockGiaddrFeatureEnable(isBlockGiaddrFeatureEnable);
			myListener.setGiaddrIp(giaddrIp);
			myListener.setEnableSnmpBg(isEnableSnmpBg);
			myListener.setLoginHandler(getLoginHandler());
		}

		// support more than one option for the user id
		String opt = null;
		String fieldValue = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
				SECTION_FIELD_LABEL, null);

		String dhcpFieldSectionName = null;
		if (fieldValue != null) {
			useRegExp = true;
			dhcpFieldSectionName = FIELD_SECTION_PREFIX + fieldValue.trim();
			opt = legCfg.getStringParam(dhcpFieldSectionName, OPTION_LABEL,
					null);
		} else {
			useRegExp = false;
			opt = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
					OPTION_LABEL, null);
		}

		Vector lPacketTypes = legCfg.getPropertyList(SNIFFER_SECTION,
				PACKET_TYPES_LABEL);

		if (null == lPacketTypes) {
			lPacketTypes = new Vector();

			for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++)
				lPacketTypes.add(PACKET_TYPES_DEFAULT[i]);
		}

		// This synchronizes on the old vector and then replaces the field. Threads already holding
		// the old vector keep a consistent view, but the lock does not exclude a reader that picks
		// up the new vector.
		synchronized (myPacketTypes) {
			myPacketTypes = lPacketTypes;
		}

		String[] optionArray;
		DHCPOption[] localMySubIdOption = null;

		// An empty or missing option setting falls back to the default relay agent remote-id
		// option as a single entry.
		if (null != opt && opt.length() > 0) {
			// support more than one option for the user id
			optionArray = convertStringToArray(opt);

			localMySubIdOption = DHCPData.createOption(optionArray,
					OPTION_LABEL);

		} else
			localMySubIdOption = new DHCPOption[] { DEFAULT_SUB_ID_OPTION };

		// Configured options without a type are string, as validation takes them; only the
		// default option, used when none is configured, is binary.
		String optionType = null;
		if (useRegExp)
			optionType = legCfg.getStringParam(dhcpFieldSectionName,
					OPTION_TYPE_LABEL, null != opt && opt.length() > 0 ? STRING_OPTION_TYPE : BINARY_OPTION_TYPE);
		else
			optionType = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
					OPTION_TYPE_LABEL, null != opt && opt.length() > 0 ? STRING_OPTION_TYPE : BINARY_OPTION_TYPE);

		boolean[] localMySubIdOptionIsString = null;

		// Each comma-separated type maps one to one onto the options by position; any value other
		// than "string", in any letter case, counts as binary. For example, "string,binary" gives
		// {true, false}.
		if (null != optionType && optionType.length() > 0) {
			// support more than on option type
			String[] optionTypeArray = convertStringToArray(optionType);
			localMySubIdOptionIsString = new boolean[optionTypeArray.length];

			for (int i = 0; i < optionTypeArray.length; i++) {
				String type = optionTypeArray[i];

				if (STRING_OPTION_TYPE.equalsIgnoreCase(type))
					localMySubIdOptionIsString[i] = true;
				else
					localMySubIdOptionIsString[i] = false;
			}

		} else {
			localMySubIdOptionIsString = new boolean[1];
			localMySubIdOptionIsString[0] = false;
		}

		// The format array is published before the option array, and the two may briefly differ in
		// length for a reader in between.
		mySubIdOptionIsString = localMySubIdOptionIsString;
		mySubIdOption = localMySubIdOption;

		// This must run after mySubIdOption is set, because the new sub-id options are merged into
		// the option map here.
		applyPackageAssociationAndSubIdOptions(myPkgAssociationFile, true);

		String fallbackId = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
				DEFAULT_ID_LABEL, NO_DEFAULT_ID);

		// Only an exact lower-case "ip" turns on the IP fallback, while validation lowercases the
		// value first. An upper-case "IP" passes validation but applies as no fallback.
		if (IP_AS_DEFAULT_ID.equals(fallbackId))
			mySubIdFallbackMethod = SUB_ID_IP_FALLBACK;
		else

			mySubIdFallbackMethod = SUB_ID_NO_FALLBACK;

		// support more than one dhcp option in the subscriber id
		this.avoidSubsNameIfMissingOption = legCfg.getBooleanParam(
				SUBSCRIBER_ID_SECTION_LABEL,
				AVOID_SUBS_NAME_IF_MISSING_OPTION_LABEL,
				AVOID_SUBS_NAME_IF_MISSING_DEFAULT);

		this.supportedNnumberOfOptions = legCfg.getIntParam(
				SUBSCRIBER_ID_SECTION_LABEL,
				MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_LABEL,
				MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT);

		this.dhcpOptionSeparator = legCfg.getStringParam(
				SUBSCRIBER_ID_SECTION_LABEL, DHCP_OPTION_SEPERATOR_LABEL,
				DHCP_OPTION_SEPERATOR_DEFAULT);

		// The rules are loaded only in field mode; otherwise the previous subsIdRegExpRules object
		// stays in place but is unused, because useRegExp is false.
		if (useRegExp) {
			regExpUtility.setEngine(legCfg.getSection1(RDR_DHCP_LEG_SECTION));
			subsIdRegExpRules = regExpUtility.getRules(legCfg
					.getSection1(SUBSCRIBER_ID_SECTION_LABEL), null);
		}

		// Start and stop follow the configured start flag only when it differs from the current
		// state, so applying the same configuration twice does not register the listener twice.
		if (startCfg && (!isMBeanStarted)) {
			start();
			isMBeanStarted = true;
		}

		if ((!startCfg) && isMBeanStarted) {
			stop();
			isMBeanStarted = false;
		}

		isConfigurationApplied = true;

	}

	/**
	 * This splits on commas only and keeps the spaces around each token. For example, "82:1, 82:2"
	 * gives {"82:1", " 82:2"}. The trimmed copy of opt is never used for tokenizing. An input with
	 * no tokens gives an empty array.
	 */
	private String[] convertStringToArray(String opt) {

		StringTokenizer token = new StringTokenizer(opt, ",");
		String[] optionArray = new String[token.countTokens()];

		int i = 0;
		opt = opt.trim();

		while (token.hasMoreElements() == true) {

			optionArray[i] = (String) token.nextElement();
			i++;

		}

		return optionArray;
	}

	public void getConfiguration(CompleteConfiguration cfg) {
	}

	public void postAllApply(CompleteConfiguration cfg) {
		myRdrDhcpLegMBeanInitialize.postAllApply(cfg);
	}

	public void getConfigurationKeys(CompleteConfiguration cfg) {
		cfg.addSection(RDR_DHCP_LEG_SECTION);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, START_LABEL, START_DEFAULT);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, LOG_ALL_LABEL, LOG_ALL_DEFAULT);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, LOG_FAILURES_LABEL,
				LOG_FAILURES_DEFAULT);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, IS_CABLE_LABEL, IS_CABLE_DEFAULT);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, DEFAULT_DOMAIN_LABEL,
				DEFAULT_DOMAIN_DEFAULT);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, BLOCK_GIADDR_FEATURE_ENABLED,
				true);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, REG_EXP_ENGINE, 1);
		cfg.setProperty(RDR_DHCP_LEG_SECTION, GIADDR_IP_LABEL,
				GIADDR_IP_DEFAULT);
		cfg.setProperty(RDR_DHCP_LEG_SECTION,
				IS_ENABLE_SNMP_BG_FOR_VLINKS_LABEL, false);

		cfg.addSection(PKG_ASSOCIATION_SECTION);
		cfg.setProperty(PKG_ASSOCIATION_SECTION,
				PKG_ASSOCIATION_CLASS_LABEL, PKG_ASSOCIATION_CLASS_DEFAULT);

		cfg.addSection(SNIFFER_SECTION);
		cfg.setProperty(SNIFFER_SECTION, PACKET_TYPES_LABEL, null);

		cfg.addSection(SUBSCRIBER_ID_SECTION_LABEL);

		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, SECTION_FIELD_LABEL, null);

		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, OPTION_LABEL, null);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, OPTION_TYPE_LABEL,
				STRING_OPTION_TYPE);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL, DEFAULT_ID_LABEL,
				NO_DEFAULT_ID);
		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL,
				AVOID_SUBS_NAME_IF_MISSING_OPTION_LABEL,
				AVOID_SUBS_NAME_IF_MISSING_DEFAULT);

		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL,
				MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_LABEL,
				MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT);

		cfg.setProperty(SUBSCRIBER_ID_SECTION_LABEL,
				DHCP_OPTION_SEPERATOR_LABEL,
				DHCP_OPTION_SEPERATOR_LABEL);

		cfg.addSection(FIELD_SECTION_PREFIX);
		cfg.setProperty(FIELD_SECTION_PREFIX, OPTION_LABEL, null);
		cfg.setProperty(FIELD_SECTION_PREFIX, OPTION_TYPE_LABEL,
				BINARY_OPTION_TYPE);
		regExpUtility.getSectionIDCfgKeys(cfg, SUBSCRIBER_ID_SECTION_LABEL,
				true, false);
	}

	// ElementConnectionEventListener

	public void elementStateChanged(NetworkElementEvent event) {
		// Events for data collectors are ignored, so they never enter connectedSEs and never
		// trigger SCE configuration.
		if (event.elementType.equals("Data collector"))
			return;

		// The set of connected SEs grows only when eventCode is 4, or when eventCode is 3 with
		// connectionState 0. Every other event removes the element. Configuration is started only
		// when add() reports that the name was actually added.
		if (event.eventCode != 4
				&& (event.eventCode != 3 || event.connectionState != 0))
			connectedSEs.remove(event.elementName);
		else {
			// Vector.add always returns true, so this starts a configuration thread on every
			// qualifying event, even when the name is already in the vector. That can leave the
			// same name in the vector more than once.
			if (connectedSEs.add(event.elementName))
				configureSCEThread(event.elementName, true);
		}
	}

	public void elementConnected(NetworkElementEvent event) {
		elementStateChanged(event);
	}

	public void networkElementAdded(NetworkElementEvent event) {

	}

	public void networkElementRemoved(NetworkElementEvent event) {
		connectedSEs.remove(event.elementName);
	}

	// RpcNotificationListener //

	public boolean getAllNotifications() {
		return false;
	}

	public String[] getNotificationTypes() {
		return new String[] { "TASKS_assignCfg" };
	}

	public void handleNotification(Notification notification, Object handback) {
		// A plain Notification coming from the native functionality source is wrapped first, so
		// the instanceof test below also accepts it.
		if (null != notification && notification.getClass() == Notification.class
				&& "SE:name=NativeFunctionality".equals(notification.getSource())) {
			notification = new FunctionalityMBeanNotification(notification);
		}
		if (notification instanceof FunctionalityMBeanNotification) {
			String type = notification.getType();
			if (type.equals("TASKS_assignCfg")) {
				// The handback is the SE name that configureSCE passed when it registered this
				// listener.
				String seName = (String) handback;
				configureSCEThread(seName, false);
			}
		}
	}

	/**
	 * Public method for enabling the rdr processing by the rdr handler
	 */
	public void enableRdrHandler() {
		if (myListener != null)
			myListener.enableRdrHandler();

		rdrHandlerEnable = true;
		logcat.info("Enable RDRListener -> disable message blocking operation");
	}

	/**
	 * Public method for blocking the rdr message from being processes
	 */
	public void disableRdrHandler() {
		if (myListener != null)
			myListener.disableRdrHandler();

		rdrHandlerEnable = false;
		logcat
				.info("Disable RDRListener -> Enable message blocking operation");
	}

	/**
	 * takes or releases the management of the given policies
	 **/
	public boolean handlePolicyManagement(String[] policy, boolean[] takeControl) {
		// The arrays are matched by index. A length mismatch is rejected before any policy is
		// changed.
		if (policy.length != takeControl.length)
			return false;

		for (int i = 0; i < policy.length; i++) {
			if (takeControl[i] == true) {
				myPkgHandler.takePolicyManagement(policy[i]);
				// The flag reflects only the last entry processed. For example, taking control of
				// one policy and then releasing another leaves it false.
				isVlinkAssociationRequired = true;
			} else {
				myPkgHandler.releasePolicyManagement(policy[i]);
				isVlinkAssociationRequired = false;
			}
		}

		// The listener gets the flag only if it already exists; start() passes the current value
		// to a new listener.
		if (myListener != null)
			myListener.setVlinkAssociationRequired(isVlinkAssociationRequired);

		return true;

	}

	/**
	 * Enables the option of creating a dynamic device in case that the
	 * relayAgent IP doesn't match known IP
	 * 
	 * @param isEnabled
	 *            if true boot strap event will be generated for unknown device
	 */
	public void setDynamicDeviceCreationEnabled(boolean isEnabled) {
		this.isDynamicDeviceCreationEnabled = isEnabled;

		if (null != myListener)
			myListener.setDynamicDeviceCreationEnabled(isDynamicDeviceCreationEnabled);
	}

	/**
	 * Public method that will retrieve the mapping values from the VLM for the
	 * giaddr snmpInformation
	 * 
	 * @param policy
	 *            the policy name
	 * @param ipAddr
	 *            the giaddr value
	 * @param optionVal
	 *            the sub id value
	 * @param value
	 *            the vlink associated with this giaddr,sub value
	 */
	public void addMappingTableData(String policy, Object[] ipAddr,
			Object[] optionVal, int[] value) {
		myPkgHandler.addMappingData(policy, ipAddr, optionVal, value);

	}

	/**
	 * Public method that will update the RdrDhcpListener cases with removed
	 * giaddr values in order to clear it from additional info
	 * 
	 * @param removedGiaddr
	 *            the removed giaddr value
	 */
	public void updateRemoveGiaddr(Long[] removedGiaddr) {
		if (null != myListener)
			myListener.updateRemoveGiaddr(removedGiaddr);
	}

	/**
	 * Public method that will remove the mapping values from the VLM for the
	 * giaddr snmpInformation
	 * 
	 * @param policy
	 *            the policy name
	 * @param ipAddr
	 *            the giaddr value
	 * @param optionVal
	 *            the sub id value
	 * @param value
	 *            the vlink associated with this giaddr,sub value
	 */
	public void removeMappingTableData(String policy, Object[] ipAddr,
			Object[] optionVal, int[] value) {
		myPkgHandler.removeMappingData(policy, ipAddr, optionVal, value);

	}

	/**
	 * Public method added for receiving callback event when sync for new
	 * GIADDR/DeviceName is done
	 * 
	 * @param deviceGiaddInfo
	 *            info of the new GIADDR/Device sync operation for
	 * @param isSyncAll
	 *            if true all GIADDRs were added
	 */
	public void deviceSyncIsDone(DeviceGiaddInfo deviceGiaddInfo,
			boolean isSyncAll, boolean isOperationCompleted) {
		if (null != myListener)
			myListener.deviceSyncIsDone(deviceGiaddInfo, isSyncAll,
					isOperationCompleted);
	}

	/**
	 * validate the subscriber Id entry in order to check the new possibility to
	 * use more than one dhcp option for the subscriber id
	 * 
	 * @param res
	 * @param legCfg
	 * @param isBoot
	 */
	private void validateSubscriberID(ValidationResult res,
			CompleteConfFile legCfg, boolean isBoot) {

		// This is called only when a fields entry is present, but an empty value still returns
		// without any error.
		String fieldValue = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
				SECTION_FIELD_LABEL, null);

		/** no field section **/
		if (fieldValue == null || (fieldValue.length() == 0))
			return;

		fieldValue = fieldValue.trim();

		String sectionName = FIELD_SECTION_PREFIX + fieldValue;

		CompleteConfFile.Section section = legCfg.getSection1(sectionName);

		// A missing field section is added as an error without setting the result to failure; the
		// final step in validateConfiguration sets the result only from the file's own errors.
		if (section == null) {
			res
					.addError("In [" + SUBSCRIBER_ID_SECTION_LABEL
							+ "]: missing [" + sectionName
							+ "] section definition for attribute "
							+ fieldValue);
			return;
		}

		String fallbackId = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL,
				DEFAULT_ID_LABEL, NO_DEFAULT_ID);

		String msg = ConfigurationUtil.validate(SUBSCRIBER_ID_SECTION_LABEL,
				DEFAULT_ID_LABEL, fallbackId.toLowerCase(), new String[] {
						NO_DEFAULT_ID, IP_AS_DEFAULT_ID }, true);

		if (!"sucess".equals(msg)) { //$NON-NLS-1$
			res.addError("Error: " + msg, CONF_FILE);
			res.setResult("FAILURE");
		}

		// support more than one option for the user id
		String opt = legCfg.getStringParam(sectionName, OPTION_LABEL, null);

		if (null != opt && opt.length() > 0) {
			try {
				DHCPData.createOption(opt, OPTION_LABEL);

			} catch (IllegalArgumentException ex) {
				msg = ex.getMessage();
				res.addError("Error: " + msg, CONF_FILE);
				res.setResult("FAILURE");
			}
		}

		String optionType = legCfg.getStringParam(sectionName, OPTION_TYPE_LABEL,
				STRING_OPTION_TYPE);

		// The option type must be string or binary, compared in lower case.
		msg = ConfigurationUtil.validate(sectionName, OPTION_TYPE_LABEL,
				optionType.toLowerCase(), new String[] { STRING_OPTION_TYPE,
						BINARY_OPTION_TYPE }, true);

		if (!"sucess".equals(msg)) { //$NON-NLS-1$
			res.addError("Error: " + msg, CONF_FILE);
			res.setResult("FAILURE");
		}

		// check the reg exp values
		regExpUtility.validateConfigurationRules(legCfg
				.getSection1(SUBSCRIBER_ID_SECTION_LABEL), res, isBoot, null);

	}

	/**
	 * StartConfigureSCE
	 * 
	 * @param seName
	 *            String
	 * @param onConnectionEstablished
	 *            boolean
	 */
	private void configureSCEThread(final String seName, final boolean onConnectionEstablished) {
		if (onConnectionEstablished == true) {
			logcat.info("staring configuring SCE " + seName
					+ " (connection established)");

			new ObjectHandlingThread("RDR-DHCP-LEG:SE-CONFIG(" + seName + ')',
					seName) {
				public void run() {
					// Configuration runs on its own thread so the event callback is not held up.
					// The shared lock keeps these threads from running at the same time as other
					// users of that lock.
					synchronized (SmmConfig.lutLockObj) {
						String name = (String) getObject();
						configureSCE(name, true);
					}
				}
			}.start();
		} else {
			logcat.info("staring configuring SCE " + seName
					+ " (appilcation assignment)");

			new ObjectHandlingThread("RDR-DHCP-LEG:SE-CONFIG(" + seName + ')',
					seName) {
				public void run() {
					synchronized (SmmConfig.lutLockObj) {
						String name = (String) getObject();
						configureSCE(name, false);
					}
				}
			}.start();
		}
	}

	private boolean reConfigureSceTunables() {
		SEApiImpl seApi = (SEApiImpl) SEApiFactory.createSEApi(getMBeanServer());
		return configureSE(seApi);
	}

	/**
	 * applyPackageAssociationAndSubIdOptions - uses to load the LEG package
	 * association class. It's used by the cofig function, by the 'dhcp cli' and
	 * by 'restore default config' cli command
	 * 
	 * @param fileName
	 * @param cfgFileUnderConfigDir
	 * @return
	 */
	private boolean applyPackageAssociationAndSubIdOptions(String fileName,
			boolean cfgFileUnderConfigDir) {
		boolean success = true;
		// The file name is recorded before init runs, so a file that fails to load is still the
		// one shown by the CLI and dumpConfiguration.
		myPkgAssociationFile = fileName;

		// The handler is created only once. Later changes to the package class setting do not
		// replace it, because myPkgAssociationClass is never reassigned.
		if (null == myPkgHandler) {
			myPkgHandler = LegUtils
					.createSubscriberLogonCustomizer(myPkgAssociationClass);
		}

		// check that the file of the package is of a correct format
		try {
			myPkgHandler.init(myPkgAssociationFile, false,
					cfgFileUnderConfigDir);

			MBeanServer server = getMBeanServer();
			// The SMM interface is fetched again on each apply and passed to the package handler.
			// If it is null, the method reports failure but still rebuilds the options map.
			Object object = server.getAttribute(MBeanNames.SMM,
					"SubscriberManagementInterface");
			if (object != null) {
				smmMbean = (SubscriberManagementInterface) object;
				myPkgHandler.setSubscriberManagementInterface(smmMbean);

			} else {
				logcat
						.error("Failed to retreive SubscriberManagementInterface");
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
		} catch (java.lang.IllegalArgumentException ex) {
			logcat.error(ex, ex);
			success = false;
		}

		// This cast assumes the configured package class is DefaultDhcpPkgAssociation or a
		// subclass of it; any other customizer throws ClassCastException here. The cast also runs
		// after a failed init, so a failure in the try block still goes on to rebuild the map.
		myPkgOptions = ((DefaultDhcpPkgAssociation) myPkgHandler).getOptionArray();

		// now update the list of options since the package might have new
		// options inside
		HashMap map = new HashMap();

		if (myPkgOptions != null) {
			for (int i = 0; i < myPkgOptions.length; i++) {
				map.put(new Short(myPkgOptions[i].type), myPkgOptions[i]);
			}
		}

		if (mySubIdOption != null) {
			for (int i = 0; i < mySubIdOption.length; i++) {
				map.put(new Short(mySubIdOption[i].type), mySubIdOption[i]);
			}
		}

		// 51 - LEASE_TIME_OPTION is always extracted
		map.put(new Short((short) 51), RdrDhcpListener.LEASE_TIME_OPTION_OBJ);

		// 82 - RELAY_AGENT_OPTION is added when not configured
		if (!map.containsKey(new Short((short) 82))) {
			map.put(new Short((short) 82),
					RdrDhcpListener.RELAY_AGENT_REMOTE_ID_OPTION);
		}

		// add the wb detection option if it is configured

		if (null != myPkgHandler) {
			DHCPOption wbDetectionOption = myPkgHandler.getWbDetectionOption();

			if (null != wbDetectionOption) {
				map.put(new Short(wbDetectionOption.type), wbDetectionOption);
			}
		}

		// The whole map is replaced in one assignment, so configureSE reads either the old map or
		// the new one, never a half-built one.
		myOptionsMap = map;

		return success;
	}

	private boolean configureSE(SEApi seApi) {
		try {
			if (isMBeanStarted) {

				// set message types
				synchronized (myPacketTypes) {
					// The seven tunable indexes line up position by position with
					// packetTypesArray, so index i is turned on exactly when myPacketTypes holds
					// packetTypesArray[i]. Reordering either list would switch on the wrong
					// message types on the SCE. The lock matches the one applyConfiguration takes
					// when it swaps the vector.
					seApi.setTuneables(new String[] {
							"PL_DHCP_ExtractedMessageTypes[0]",
							"PL_DHCP_ExtractedMessageTypes[1]",
							"PL_DHCP_ExtractedMessageTypes[2]",
							"PL_DHCP_ExtractedMessageTypes[3]",
							"PL_DHCP_ExtractedMessageTypes[4]",
							"PL_DHCP_ExtractedMessageTypes[5]",
							"PL_DHCP_ExtractedMessageTypes[6]" }, new Object[] {
							new Boolean(myPacketTypes
									.contains(packetTypesArray[0])),
							new Boolean(myPacketTypes
									.contains(packetTypesArray[1])),
							new Boolean(myPacketTypes
									.contains(packetTypesArray[2])),
							new Boolean(myPacketTypes
									.contains(packetTypesArray[3])),
							new Boolean(myPacketTypes
									.contains(packetTypesArray[4])),
							new Boolean(myPacketTypes
									.contains(packetTypesArray[5])),
							new Boolean(myPacketTypes
									.contains(packetTypesArray[6])) });
				}

				// replace contents of PL_DHCP_ExtractOption_LUT with the
				// options in myOptionsMap
				if (myOptionsMap.size() > 0) {
					// first remove everything from the LUT
					logcat.debug("Clearing the PL_DHCP_ExtractOption_LUT"
							+ " table entries");
					// The lookup table is emptied before it is refilled, so options dropped from
					// myOptionsMap stop being extracted. Because this step is skipped when the map
					// is empty, an empty map leaves the SCE table as it was.
					seApi.removeAllLookupValues("PL_DHCP_ExtractOption_LUT");

					Iterator iter = myOptionsMap.values().iterator();

					// Each option type is written as its decimal short value with the value "1".
					// If one write fails, the outer catch ends the whole call with false, and the
					// rest of the table and the enable tunable are never set.
					while (iter.hasNext()) {
						// may raise an exception that we catch
						seApi
								.setLookupEntries(
										"PL_DHCP_ExtractOption_LUT",
										new String[] { Short
												.toString(((DHCPOption) iter
														.next()).type) },
										new String[] { "1" });
					}
				}

				// set enable
				seApi.setTuneables(new String[] { "PL_DHCP_EnableSniffing" },
						new Object[] { Boolean.TRUE });
			} else {
				// When the MBean is stopped, only sniffing is disabled; the message types and
				// option table are left as they are on the SCE.
				try {
					seApi.setTuneables(
							new String[] { "PL_DHCP_EnableSniffing" },
							new Object[] { Boolean.FALSE });
				} catch (Exception e) {
					Throwable t = Exceptions.getRoot(e);

					// An RPC error whose second additional-data element says the tunable name is
					// unknown is accepted quietly, because that SCE's library has no such tunable.
					// Any other RPC error is rethrown, and the outer catch logs it.
					if (t instanceof RpcErrorException) {
						Object[] obj = ((RpcErrorException) t)
								.getAdditionalData();
						// This assumes the additional data has at least two elements; the code
						// does not check the length first.
						if (obj[1].toString().indexOf(
								"No global tunable matches the name "
										+ "'PL_DHCP_EnableSniffing'") != -1) {
							// The SCE's library doesn't support this tunable
						} else {
							throw e;
						}
					}

					// This path returns false even when the unknown-tunable error was accepted, so
					// callers always see false after a failed disable.
					return false;
				}
			}

			// The values are read back from the SCE only for debug logging, and the read costs
			// extra round trips only when debug is on. Index i of the returned values is labelled
			// with packetTypesArray[i].
			if (logcat.isDebugEnabled()) {
				// get message types
				Arguments retArgs = InvocationHelper
						.createArgumentsFromResult(seApi.getTuneables(new String[] {
								"PL_DHCP_ExtractedMessageTypes[0]",
								"PL_DHCP_ExtractedMessageTypes[1]",
								"PL_DHCP_ExtractedMessageTypes[2]",
								"PL_DHCP_ExtractedMessageTypes[3]",
								"PL_DHCP_ExtractedMessageTypes[4]",
								"PL_DHCP_ExtractedMessageTypes[5]",
								"PL_DHCP_ExtractedMessageTypes[6]" }));
				String[] retVals = (String[]) retArgs.get("values");
				for (int i = 0; i < retVals.length; i++) {
					logcat.debug("PL_DHCP_ExtractedMessageTypes[" + i
							+ "] = " + retVals[i] + " ("
							+ packetTypesArray[i] + ')');
				}
				// get options
				Vector vec = (Vector) seApi
						.getAllLookupEntries("PL_DHCP_ExtractOption_LUT");
				logcat.debug("PL_DHCP_ExtractOption_LUT = " + vec.toString());
			}
		} catch (Exception except) {
			logcat.error(except, except);
			return false;
		}

		return true;
	}

	private void configureSCE(String seName, boolean onConnectionEstablished) {
		// SCEs that connect before the first applyConfiguration are skipped. They are configured
		// later through postAllApply or an assignment notification.
		if (!isConfigurationApplied) {
			logcat.info("configureSE - skipping " + seName
					+ " because configuration has not been applied");
			return;
		}
		try {
			NetworkModelApi networkModelApi = NetworkModelApiFactory
					.createNetworkModelApi(getMBeanServer());
			NetworkModelProxy nmProxy = networkModelApi.getNetworkModelProxy();

			SEApi seApi = SEApiFactory.createSEApi(nmProxy,
					new String[] { seName }, new TouchyComparingInspector());

			// verify that there it an application assigned to the SCE
			Arguments retArgs = InvocationHelper
					.createArgumentsFromResult(seApi.getAssignedApplication());

			String appName = (String) retArgs.get("appName");

			logcat.debug("assigned application on SCE " + seName + ": "
					+ appName);

			// Without an assigned application the tunables may not exist, so configuration stops
			// here.
			if (null == appName || appName.length() == 0) {
				logcat.info("application is not assigned on SCE + " + seName
						+ " - skipping configureSE");
				return;
			}

			// The notification listener is registered only on a new connection, so an application
			// assignment does not register it a second time.
			if (onConnectionEstablished) {
				RpcSessionObjectImpl rpcSession = (RpcSessionObjectImpl) mbeanServer
						.invoke(MBeanNames.NETWORK_MODEL, "getSessionObject",
								new Object[] { seName },
								new String[] { "java.lang.String" });

				rpcSession.streamAddNotificationListener(
						MBeanNames.FUNCTIONALITY, this, null, seName);
			}

			// The boolean result is ignored; configureSE has already logged any failure.
			configureSE(seApi);
		} catch (Exception except) {
			logcat.error(except, except);
		}

	}

	// JDMK //

	public void postAllRegister() {

		// The mode-specific registration runs before the base class registration, and the Vlink
		// manager registration runs after both. A failure there is logged and does not stop the
		// MBean.
		myRdrDhcpLegMBeanInitialize.postAllRegister();

		super.postAllRegister();

		try {
			getMBeanServer()
					.invoke(
							new ObjectName("SMM:name=VLinkMngr"),
							"registerToVLM",
							new Object[] { mySelf },
							new String[] { "com.lanravo.vlink.VLMLEGInterface" });

		} catch (Exception e) {
			logcat.error("Failed to register with Vlink Manager Mbean", e);
		}

	}

	public void startMBean() {
		try {
			String entityType = (String) getMBeanServer().getAttribute(new ObjectName("Framework:name=AgentDelegate"),
					"entityType");

			// Any entity type other than "SM" selects the SCE initialization, while a null type
			// keeps the SM mode.
			if (null != entityType && !entityType.equals("SM")) {
				isSM = false;
				myRdrDhcpLegMBeanInitialize = new SCERdrDhcpLegMBeanInitialize();
			} else {
				myRdrDhcpLegMBeanInitialize = new SMRdrDhcpLegMBeanInitialize();
			}
		} catch (Exception except) {
			// assume SM when the entity type can't be retrieved
			myRdrDhcpLegMBeanInitialize = new SMRdrDhcpLegMBeanInitialize();
			logcat.error("Failed to recieve entity type assuming SM", except);
		}

		logcat.info(versionInfo.getVersionString() + " started");
		if (isSM) {
			UserLog.info("DHCP", versionInfo.getVersionString() + " started");
		} else {
			UserLog.info("SCE", versionInfo.getVersionString() + " started");
		}

	}

	public void stopMBean() {

		// The SM listeners are removed before the base MBean is stopped.
		myRdrDhcpLegMBeanInitialize.stopMBean();
		super.stopMBean();

	}

	// Extended MBean//

	protected String getMBeanName() {
		return MBEAN_NAME;
	}

	/** Gets the standard mBeanObjectName for this Mbean **/
	public ObjectName getMbeanObjectName() {
		return MBeanNames.RDR_DHCP_LEG;
	}

	protected String getMBeanDescription() {
		return MBEAN_DESCRIPTION;
	}

	protected void buildDynamicMBeanInfo() {
		/* now we add the attributes */

		mBeanAttributes = new MBeanAttributeInfo[] {
				new MBeanAttributeInfo(ATT_VERSION, "java.lang.String",
						"Version information", true, false, false),
				new MBeanAttributeInfo("isStarted", "java.lang.Boolean",
						"Indicates whether DHCP RDR LEG is started", true,
						false, false),
				new MBeanAttributeInfo("rdrHandlerEnable",
						"java.lang.Boolean",
						"Indicates whether RDR handler is "
								+ "processing events or blocking them", true,
						false, false),
				new MBeanAttributeInfo("DHCPMessageTypes",
						"java.lang.String[]",
						"DHCP message types to listen to", true, false, false),
				new MBeanAttributeInfo("optionsForPkgAssignment",
						"java.lang.String[]",
						"DHCP options containing the package information",
						true, false, false),
				new MBeanAttributeInfo(SUB_ID_OPTION, "String",
						"the DHCP option to extract the subscriber Id from",
						true, false, false),
				new MBeanAttributeInfo(SUB_ID_OPTION_FORMAT, "String",
						"the format of the DHCP option to extract the "
								+ "subscriber Id from", true, false, false),
				new MBeanAttributeInfo(SUB_ID_SEPERATOR, "String",
						"Seperator used cocatenating subscriber option "
								+ "to subscriber id", true, false, false),
				new MBeanAttributeInfo(SUB_ID_AVOID_NAME_IF_MISSING, "String",
						"how to behave if one of the DHCP options is"
								+ " not found", true, false, false),
				new MBeanAttributeInfo(SUB_ID_NUMBER_OF_OPTIONS, "String",
						"maximal number of DHCP option supported", true, false,
						false),
				new MBeanAttributeInfo(SUB_ID_FALLBACK, "String",
						"the falback if the DHCP option is not found", true,
						false, false),
				new MBeanAttributeInfo(SUB_ID_MANIPULATION, "String",
						"the reg Exp manipulation rule define on "
								+ "subscriber Id", true, false, false),
				new MBeanAttributeInfo(VLINK_UP_MAPPING_TABLE, "String",
						"the upstream vlink mapping table", true, false, false),
				new MBeanAttributeInfo(VLINK_DOWN_MAPPING_TABLE, "String",
						"the downstream vlink mapping table", true, false,
						false),
				new MBeanAttributeInfo(PACKAGE_MAPPING_TABLE, "String",
						"the package id mapping table", true, false, false),
				new MBeanAttributeInfo(MAPPING_INTERFACE, "String",
						"the mapping interfaces client", true, false, false),
				new MBeanAttributeInfo(KNOWN_GIADDR, "String",
						"Known Giaddr values catched by the LEG", true, false,
						false),
				new MBeanAttributeInfo(DEVICE_TO_GIADDR_INFO, "String",
						"Device to giaddr map", true, false, false),

				new MBeanAttributeInfo(GIADDR_TO_OBJECT_FIFO, "String",
						"Giaddr To Object Fifo map", true, false, false),
				new MBeanAttributeInfo(TOTAL_POLICY_CONVERT_TIME, "Long",
						"Total policy convert time", true, false, false),

				new MBeanAttributeInfo("totalPolicyRetreiveTime", "Long",
						"Total policy retreive time", true, false, false),

				new MBeanAttributeInfo(SUBS_GIADDR_IP,
						"java.lang.String", "Subscriber GIADDR", true, false,
						false),

				new MBeanAttributeInfo(IS_ENABLE_SNMP_BG,
						"java.lang.Boolean",
						"SNMP BG for Subscriber Vlink association", true,
						false, false) };

		super.buildDynamicMBeanInfo();
	}

	public Object getAttribute(String attributeName)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {
		preGetAttribute(attributeName);

		if (attributeName.equals(ATT_VERSION)) {
			return versionInfo.getVersionString();
		} else if (attributeName.equals("isStarted")) {
			return new Boolean(isMBeanStarted);
		} else if (attributeName.equals("DHCPMessageTypes")) {
			// Message types and package options are reported only while the LEG is started;
			// otherwise the value is null.
			if (!isMBeanStarted)
				return null;

			String[] retVal = new String[myPacketTypes.size()];

			int psize = myPacketTypes.size();

			for (int i = 0; i < psize; i++) {
				retVal[i] = new String((String) myPacketTypes.get(i));
			}

			return retVal;
		} else if (attributeName.equals("optionsForPkgAssignment")) {
			if (!isMBeanStarted)
				return null;
			if (myPkgHandler != null) {
				return myPkgHandler.getConfigurationAsStringArray();
			}
			return null;
		} else if (attributeName.equals(SUB_ID_OPTION)) {

			DHCPOption[] subIdOption = getSubIdOption();
			StringBuffer options = new StringBuffer();
			for (int i = 0; i < subIdOption.length; i++) {
				if (i != 0)
					options.append(',');

				options.append(subIdOption[i].toString());
			}
			return options.toString();
		} else if (attributeName.equals(SUB_ID_OPTION_FORMAT)) {
			StringBuffer subIDisStringBuf = new StringBuffer();
			boolean subIdIsString[] = getSubIdIsString();

			for (int i = 0; i < subIdIsString.length; i++) {
				if (i != 0)
					subIDisStringBuf = subIDisStringBuf.append(",");

				subIDisStringBuf = subIDisStringBuf
						.append(subIdIsString[i] ? STRING_OPTION_TYPE
								: BINARY_OPTION_TYPE);
			}

			return subIDisStringBuf.toString();
		}

		else if (attributeName.equals(SUB_ID_SEPERATOR)) {
			return getDhcpOptionSeparator();
		} else if (attributeName.equals(SUB_ID_NUMBER_OF_OPTIONS)) {
			return String.valueOf(getSupportedNnumberOfOptions());
		} else if (attributeName.equals(SUB_ID_AVOID_NAME_IF_MISSING)) {
			return String.valueOf(isAvoidSubsNameIfMissingOption());
		} else if (attributeName.equals(SUB_ID_FALLBACK)) {
			// This placeholder text shows the IP fallback format rather than a real address.
			return getSubIdFallbackMethod() == SUB_ID_IP_FALLBACK ? "IP_aaa.bbb.ccc.ddd"
					: NO_DEFAULT_ID;

		} else if (attributeName.equals(SUB_ID_MANIPULATION)) {
			return getSubIdRegExp();
		}

		else if (attributeName.equals(PACKAGE_MAPPING_TABLE)) {
			// This reads the package handler directly, so it throws NullPointerException if no
			// handler has been created yet. The same applies to the other myPkgHandler attributes
			// below.
			return myPkgHandler
					.getMappingTable(PACKAGE_ID_POLICY_NAME);
		} else if (attributeName.equals(RDR_HANDLER_ENABLE)) {
			return new Boolean(rdrHandlerEnable);
		} else if (attributeName.equals(MAPPING_INTERFACE)) {
			return mappingsInterface;
		} else if (attributeName.equals(KNOWN_GIADDR)) {
			if (null != myListener) {
				return myListener.getKnownGiaddrValues();
			} else
				return "N/A";
		} else if (attributeName.equals(DEVICE_TO_GIADDR_INFO)) {
			if (null != myListener) {
				return myListener.getDeviceToGiaddrInfo();
			} else
				return "N/A";
		} else if (attributeName.equals(GIADDR_TO_OBJECT_FIFO)) {
			if (null != myListener) {
				return myListener.getGiaddToObjectFifo();
			} else
				return "N/A";
		} else if (attributeName.equals(WN_CM_DETECTION_INFO)) {
			return myPkgHandler.getWbDetectionInfo();
		} else if (attributeName.equals(TOTAL_POLICY_CONVERT_TIME)) {
			return new Long(myPkgHandler.getTotalPolicyConvertTime());
		} else if (attributeName.equals("totalPolicyRetreiveTime")) {
			return new Long(myPkgHandler.getTotalPolicyRetreiveTime());
		} else if (attributeName.equals(IS_ENABLE_SNMP_BG)) {
			if (null != myListener) {
				// When no listener exists, the listener-backed attributes return a placeholder
				// value.
				return myListener.isEnableSnmpBg();
			} else
				return new Boolean(false);
		} else if (attributeName.equals(SUBS_GIADDR_IP)) {
			if (null != myListener) {
				return myListener.getGiaddrIp();
			} else
				return "N/A";
		} else {
			return super.getAttribute(attributeName);
		}
	}

	// Mbean operations

	/**
	 * the method returns the known policys defined for the LEG
	 * 
	 */
	public String[] getPolicyNames() {
		return myPkgHandler.getPolicyNames();
	}

	public String getPolicyInfo(String policyName) {
		return myPkgHandler.getFormattedInfo(policyName);
	}

	public void registerMappingTemplateInterface(
			MappingPolicyInterface mappingIf) {
		this.mappingsInterface = mappingIf;
	}

	public boolean deRegisterMappingTemplateInterface(
			MappingPolicyInterface mappingIf) {
		// Only the interface that is currently registered can deregister itself; any other
		// interface gets false and changes nothing.
		if (null != mappingsInterface && mappingsInterface.equals(mappingIf)) {
			mappingsInterface = null;
			return true;
		}

		return false;
	}

	/**
	 * Only the up and down vlink tables are cleared; the package table is kept.
	 */
	public void clearMappings() {
		clearKnownGiaddrValues();
		myPkgHandler.clearMappingTable(UP_VLINK_ID_POLICY_NAME);
		myPkgHandler.clearMappingTable(DOWN_VLINK_ID_POLICY_NAME);
	}

	/**
	 * Calls the mappings interface to sync in case of missing association for
	 * devices, giaddr
	 * 
	 * @param relayAgent
	 *            the giaddr string to sync DeviceData for
	 * @return DeviceGiaddInfo information about giaddr device sync operation
	 */
	protected DeviceGiaddInfo missingVlinkAssicoation(String relayAgent) {
		if (null != mappingsInterface)
			return mappingsInterface.missingVlinkAssicoation(relayAgent);

		return null;
	}

	/**
	 * Calls the mappings interface to retrieve the mapping of the relayAgent
	 * IP
	 * 
	 * @param relayAgentIp
	 *            the Relay Agent IP that should be used in Cable mode by the
	 *            retriever
	 * @return Map<String, String> the mappings returned by the mappings
	 *         interface, or null if none is registered
	 */
	protected Map<String, String> getDeviceGiaddr(String relayAgentIp) {
		if (null != mappingsInterface)
			return mappingsInterface.getDeviceGiaddr(relayAgentIp);

		return null;
	}

	/**
	 * Registers the relayAgent values and device map at the mappings
	 * interface
	 * 
	 * @param relayAgent
	 *            the device relay agent values
	 * @param sceIPAddress
	 *            the SCE IPV4 address for the device
	 * @return the mappings interface result, or true if none is registered
	 */
	protected boolean setMappingsForIp(String relayAgent, String sceIPAddress) {
		// With no mappings interface, the call reports success, so callers go on as if the mapping
		// was stored.
		if (null != mappingsInterface)
			return mappingsInterface.setMappingsForIp(relayAgent, sceIPAddress);
		if (logcat.isDebugEnabled())
			logcat.debug("mappingsInterface == null");

		return true;
	}

	/**
	 * Checks at the mappings interface whether the SCE exists in the
	 * DeviceData configuration
	 * 
	 * @return the mappings interface result, or true if none is registered
	 */
	protected boolean isSCEExistsForVLM(String sceIP) {
		if (null != mappingsInterface)
			return mappingsInterface.isSCEExistsForVLM(sceIP);
		if (logcat.isDebugEnabled() && null == mappingsInterface)
			logcat.debug("mappingsInterface == null");

		return true;
	}

	/**
	 * Clears Device<-->Giaddr map values from giaddr list
	 * 
	 * @param giaddr
	 *            the values set to remove
	 */
	public void clearGiaddrList(String[] giaddr) {
		if (null != myListener)
			myListener.clearGiaddrList(giaddr);
	}

	/**
	 * Clears the last cached giaddr values
	 */
	public void clearKnownGiaddrValues() {
		if (null != myListener)
			myListener.clearKnownGiaddrValues();
	}

	public String[] getPolicyMappingsFirst(String policyName, int chunkSize) {
		return myPkgHandler.getPolicyMappingsFirst(policyName, chunkSize);
	}

	public String[] getPolicyMappingsNext(String policyName, int chunkSize) {
		return myPkgHandler.getPolicyMappingsNext(policyName, chunkSize);
	}

	private void start() {
		// create the listener and register it at the RDR server
		try {
			// The listener takes a snapshot of the current settings. Later changes reach it only
			// through the setters called in applyConfiguration and in the public methods.
			myListener = new RdrDhcpListener(myPkgHandler, getMBeanServer(), mySelf, isSM, rdrHandlerEnable,
					isVlinkAssociationRequired, isBlockGiaddrFeatureEnable, isDynamicDeviceCreationEnabled,
					giaddrIp, getLoginHandler(), isEnableSnmpBg);

			// A registration failure is only logged, and callers still set isMBeanStarted to true.
			getMBeanServer().invoke(
					new ObjectName("RDR:name=RDRServerMBean"),
					"registerRdrListener", new Object[] {
							myListener, new long[] { 0xf0f0f042L } },
					new String[] {
							"com.lorsaza.management.framework.rdr.mbean.RdrListener",
							BaseApi.LONG_ARRAY_CLASS_NAME });

		} catch (Exception except) {
			logcat.error("count not register listener on RDR MBean",
					except);
		}
	}

	private void stop() {
		try {
			getMBeanServer().invoke(
					new ObjectName("RDR:name=RDRServerMBean"),
					"unregisterRdrListener", new Object[] { myListener },
					new String[] { "com.lorsaza.management.framework.rdr.mbean.RdrListener" });

			// If unregistration throws, close() is skipped and the listener may stay open.
			myListener.close();

		} catch (Exception except) {
			logcat.error(
					"count not unregister listener from RDR MBean", except);
		}
	}

	protected final DHCPOption[] getSubIdOption() {
		return mySubIdOption;
	}

	protected final String getSubIdOptionAsString() {
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < mySubIdOption.length; i++) {
			res.append(mySubIdOption[i].toString());
			if (i + 1 < mySubIdOption.length) {
				res.append('.');
			}
		}
		return res.toString();
	}

	protected final boolean[] getSubIdIsString() {
		return mySubIdOptionIsString;
	}

	protected final int getSubIdFallbackMethod() {
		return mySubIdFallbackMethod;
	}

	protected final String getSubIdRegExp() {
		if (useRegExp) {
			// This assumes the rules were loaded whenever useRegExp is true. applyConfiguration
			// sets both in the same branch.
			return this.subsIdRegExpRules.toString();
		} else
			return null;
	}

	/**
	 * 
	 * @return regExpUtility
	 */
	protected final RegExpUtility getRegExpUtility() {
		return regExpUtility;
	}

	protected final RegExpRules getSubIdRegExpRules() {
		return subsIdRegExpRules;
	}

	/**
	 * @return <code>true</code> if the MBean is set to log all events
	 */
	public final boolean isLogAll() {
		return isLogAll;
	}

	/**
	 * @return <code>true</code> if the MBean is set to log failed logon reports
	 */
	public final boolean isLogFailures() {
		return isLogFailures;
	}

	/**
	 * @return <code>true</code> if the MBean is set to handle cable
	 *         environments
	 */
	public final boolean isCable() {
		return isCable;
	}

	/**
	 * @return <code>true</code> if the MBean is set to use a default domain
	 */
	public final boolean isDefaultDomain() {
		return isDefaultDomain;
	}

	/**
	 * The key must be a Short because the map is filled with Short keys; a plain Integer would not
	 * find the entry.
	 */
	public DHCPOption getOption(short type) {
		return (DHCPOption) myOptionsMap.get(new Short(type));
	}

	// CLI config commands
	// dumps the non default values.
	public void dumpConfiguration(CliFeedbackWriter writer,
			boolean nonDefaultOnly,  int tableId, String[] interfaceIds){

		// Only table 1 writes the start, cable, logging, package file and sub-id lines. The lines
		// after this block are written for every table.
		if (tableId == 1) {

			// The start line is written when the started state differs from the default, so the
			// dump reflects the live state rather than the configured one.
			if (isMBeanStarted != START_DEFAULT)
				writer.writeln("subscriber LEG dhcp-sniffer");

			if (!isMBeanStarted) {

			}

			if (isCable != IS_CABLE_DEFAULT)
				writer.writeln("subscriber LEG dhcp-sniffer is-cable "
						+ (isCable ? "on" : "off"));

			if (isLogAll != LOG_ALL_DEFAULT) {
				if (isLogAll)
					writer
							.writeln("subscriber LEG dhcp-sniffer log-all on");
				else
					writer
							.writeln("subscriber LEG dhcp-sniffer log-all off");
			}

			if (!myPkgAssociationFile.equals(PKG_CONF_FILE))
				writer
						.writeln("subscriber LEG dhcp-sniffer package-association-file "
								+ myPkgAssociationFile);

			if (mySubIdOption != null && mySubIdOptionIsString != null) {

				boolean foundNonDefault = false;

				// Any option that differs from the default makes the whole list non-default, and
				// the full list is then written.
				for (int i = 0; i < this.mySubIdOption.length; i++) {
					if (!mySubIdOption[i].equals(DEFAULT_SUB_ID_OPTION))
						foundNonDefault = true;
				}

				if (mySubIdFallbackMethod != DEFULAT_FALLBACK
						|| mySubIdFallbackMethod != DEFULAT_FALLBACK
						|| foundNonDefault) {
					StringBuffer cmd = new StringBuffer();
					cmd.append("subscriber LEG dhcp-sniffer"
							+ " sub-id-option ");

					for (int i = 0; i < this.mySubIdOption.length; i++) {
						if (i != 0)
							cmd.append(',');

						cmd.append(mySubIdOption[i].getTypeAsString()
								+ ' '
								+ (mySubIdOptionIsString[i] ? " " + "string"
										: "binary"));

					}

					// "ip-fallback" is appended only when the fallback is on.
					if (mySubIdFallbackMethod == SUB_ID_IP_FALLBACK)
						cmd.append(" ip-fallback");
					writer.writeln(cmd.toString());
				}
			}
		}

		if (this.avoidSubsNameIfMissingOption != AVOID_SUBS_NAME_IF_MISSING_DEFAULT)
			writer.writeln("Avoid subscriber name if missing option  "
					+ (avoidSubsNameIfMissingOption ? " true" : "false"));

		if (this.supportedNnumberOfOptions != MAXIMAL_NUMBER_OF_OPTIONS_SUPPORTED_DEFAULT) {
			writer.writeln("maximal number of dhcp option supported "
					+ this.supportedNnumberOfOptions);
		}

		if (!DHCP_OPTION_SEPERATOR_DEFAULT.equals(dhcpOptionSeparator))
			writer.writeln("dhcp options seperator is "
					+ this.dhcpOptionSeparator);

		// A packet types line is written only when exactly one type is
		// configured. Any single type other than DHCPRELEASE is written as DHCPACK.
		if (myPacketTypes.size() == 1) {
			if (myPacketTypes.get(0).equals("DHCPRELEASE"))
				writer.writeln("subscriber LEG dhcp-sniffer packet-types "
						+ "DHCPRELEASE");
			else
				writer.writeln("subscriber LEG dhcp-sniffer packet-types "
						+ "DHCPACK");
		}

	}

	public CliCommandInfo[] getCliCommands() {
		return new CliCommandInfo[] {
				new CliCommandInfo(new String[] { "Command=show",
						"Command=subscriber,Help=Display subscriber information",
						"Command=LEG,Help=Display LEG (logon event generator) "
								+ "information",
						"Command=dhcp-sniffer,Help=Display DHCP sniffer LEG "
								+ "information" }, 5, 0,
						new RDLMCliShow()),
				new CliCommandInfo(new String[] { "Command=show",
						"Command=subscriber,Help=Display subscriber information",
						"Command=LEG,Help=Display LEG (logon event generator) "
								+ "information",
						"Command=dhcp-sniffer,Help=Display DHCP sniffer LEG "
								+ "information",
						"Command=version,Help=Display LEG version" }, 5, 0,
						new RDLMCliShow()),
				new CliCommandInfo(new String[] { "Command=show",
						"Command=subscriber,Help=Display subscriber information",
						"Command=LEG,Help=Display LEG (logon event generator) "
								+ "information",
						"Command=dhcp-sniffer,Help=Display DHCP sniffer LEG "
								+ "information",
						"Command=counters,Help=Display DHCP sniffer LEG "
								+ "statistics" }, 5, 0,
						new RDLMCliShowCounters()),
				new CliCommandInfo(new String[] { "Command=clear",
						"Command=subscriber,Help=Clear subscriber information",
						"Command=LEG,Help=Clear LEG (logon event generator) "
								+ "information",
						"Command=dhcp-sniffer,Help=Clear DHCP sniffer LEG "
								+ "information",
						"Command=counters,Help=Clear DHCP sniffer LEG "
								+ "statistics" }, 10, 0,
						new RDLMCliClearCounters()),
				new CliCommandInfo(new String[] {
						"Command=subscriber,Help=subscriber configuration",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG" + " configuration" },
						10, 1, new RDLMCliConfigure(true)),
				new CliCommandInfo(new String[] {
						"Command=no",
						"Command=subscriber,Help=no subscriber configuration",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration" }, 10, 1,
						new RDLMCliConfigure(false)),
				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=sub-id-option,Help=Set subscriber id option",
						"Type=string,Help=[Option:Sub Option]",
						"Command=string,Help=String id option" }, 10, 1,
						new RDLMCliSetSubIdOption()),
				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=sub-id-option,Help=Set subscriber id option",
						"Type=string,Help=[Option:Sub Option]",
						"Command=binary,Help=Binary id option" }, 10, 1,
						new RDLMCliSetSubIdOption()),

				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=sub-id-option,Help=Set subscriber id option",
						"Type=string,Help=[Option:Sub Option]",
						"Command=binary,Help=Binary id option",
						"Command=ip-fallback,Help=ip-fallback set" }, 10, 1,
						new RDLMCliSetSubIdOption()),

				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=sub-id-option,Help=Set subscriber id option",
						"Type=string,Help=[Option:Sub Option]",
						"Command=string,Help=String id option",
						"Command=ip-fallback,Help=ip-fallback set" }, 10, 1,
						new RDLMCliSetSubIdOption()),

				new CliCommandInfo(new String[] {
						"Command=default",
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=sub-id-option,Help=Set subscriber id option" },
						10, 1, new RDLMCliSetDefaultSubIdOption()),

				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=packet-types,Help=Set subscriber packet types",
						"Command=DHCPACK,Help=Set subscriber packet types to"
								+ " sniff" }, 10, 1, new RDLMCliSetPacketTypes()),
				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=packet-types,Help=Set subscriber packet types",
						"Command=DHCPRELEASE,Help=Set subscriber packet types "
								+ "to sniff" }, 10, 1, new RDLMCliSetPacketTypes()),
				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=packet-types,Help=Set subscriber packet types",
						"Command=ALL,Help=Set subscriber packet types to sniff"
								+ " to ACK and RELEASE" }, 10, 1,
						new RDLMCliSetPacketTypes()),
				new CliCommandInfo(new String[] { "Command=default",
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=packet-types,Help=Set subscriber packet types" },
						10, 1, new RDLMCliSetDefaultPacketTypes()),

				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=is-cable,Help=set cable environment",
						"Command=on" }, 10, 1, new RDLMCliSetisCable()),
				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=is-cable,Help=set cable environment",
						"Command=off" }, 10, 1, new RDLMCliSetisCable()),

				new CliCommandInfo(new String[] {
						"Command=default",
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=is-cable,Help=set cable environment" }, 10, 1,
						new RDLMCliSetisCable()),

				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=log-all,Help=Enable enhanced logging",
						"Command=on" }, 10, 1, new RDLMCliSetLogging()),
				new CliCommandInfo(new String[] {
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=log-all,Help=Enable enhanced logging",
						"Command=off" }, 10, 1, new RDLMCliSetLogging()),


				new CliCommandInfo(new String[] { "Command=default",
						"Command=subscriber",
						"Command=LEG,Help=LEG (logon event generator)"
								+ " configuration",
						"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
								+ " configuration",
						"Command=log-all,Help=set logging to default" }, 10, 1,
								new RDLMCliSetLogging()),

								new CliCommandInfo(new String[] { "Command=default",
										"Command=subscriber",
										"Command=LEG,Help=LEG (logon event generator)"
												+ " configuration",
												"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
														+ " configuration" }, 10, 1,
														new RDLMCliDefaultConfig()),


														new CliCommandInfo(new String[] {
																"Command=subscriber",
																"Command=LEG,Help=LEG (logon event generator)"
																		+ " configuration",
																		"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
																				+ " configuration",
																				"Command=package-association-file,Help=Set package association file",
																				"Type=string" }, 10, 1,
																				new RDLMCliSetPkgAssociation()),
																				new CliCommandInfo(new String[] {
																						"Command=default",
																						"Command=subscriber",
																						"Command=LEG,Help=LEG (logon event generator)"
																								+ " configuration",
																								"Command=dhcp-sniffer,Help=DHCP sniffer LEG"
																										+ " configuration",
																										"Command=package-association-file,Help=Set package association file" }, 10, 1,
																										new RDLMCliSetPkgAssociation()) };
	}

	private class RDLMCliShow implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				String option;

				// An empty token list means the command was dispatched wrongly, so it is reported
				// as an internal error.
				if (tokens == null || tokens.length == 0) {
					writer.writeln("Error : Internal error");
					mySelf.logcat.error("RDLMCliShow : tokens == null");
				} else {
					// The version variant has "version" as its last token; any other variant shows
					// the full status.
					if (tokens[tokens.length - 1].equals("version"))
						writer
								.writeln((String) getAttribute(ATT_VERSION));
					else {
						String types = "";
						int psize = myPacketTypes.size();

						for (int i = 0; i < psize; i++) {
							String next = (String) myPacketTypes.get(i);

							if (i == 0)
								types = next;
							else
								types = types + ',' + next;
						}

						writer.writeln("active:                    "
								+ (isMBeanStarted ? "on" : "off"));
						writer.writeln("packet-types:              "
								+ types);
						writer.writeln("is-cable:                  "
								+ (isCable ? "on" : "off"));
						writer.writeln("log-all:                   "
								+ (isLogAll ? "on" : "off"));
						writer.writeln("package-association-file:  "
								+ myPkgAssociationFile);

						if (mySubIdOption != null) {
							option = "sub-id-option:             ";

							for (int i = 0; i < mySubIdOption.length; i++) {
								option += mySubIdOption[i].getTypeAsString()
										+ ' ';
							}

							writer.writeln(option);
						}

						if (mySubIdOptionIsString != null) {
							String optionType;

							optionType = "format:                    ";

							for (int i = 0; i < mySubIdOptionIsString.length; i++) {
								optionType += (mySubIdOptionIsString[i] ? " string"
										: "binary")
										+ ' ';
							}

							writer.writeln(optionType);
						}

						writer.writeln("ip-fallback:               "
								+ (mySubIdFallbackMethod == SUB_ID_NO_FALLBACK ? "false"
										: "on"));

						if (mySubIdOption != null && mySubIdOption.length > 1)
							writer
									.writeln("dhcp options seperator is "
											+ dhcpOptionSeparator);
					}
				}
			} catch (Exception e) {

				writer.writeException("", e);
			}

		}
	}

	private class RDLMCliShowCounters implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				// The counters come from the listener, which exists only while the LEG is started.
				if (isMBeanStarted) {
					// ask the listener
					String[] counters = myListener.getCounters();
					// output result
					for (int i = 0; i < counters.length; i++)
						writer.writeln(counters[i]);
				} else
					writer
							.writeln("subscriber LEG dhcp-sniffer"
									+ " is not active");

			} catch (Exception e) {

				writer.writeException("", e);
			}
		}
	}

	private class RDLMCliClearCounters implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				if (isMBeanStarted) {
					// ask the listener
					myListener.resetCounters();
				}

			} catch (Exception e) {

				writer.writeException("", e);
			}

		}
	}

	private class RDLMCliConfigure implements CliCommand {
		private boolean isEnabled = false;

		RDLMCliConfigure(boolean enable) {
			isEnabled = enable;
		}

		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				// The flag is set after start() here but before stop() below. Either way it
				// changes even when registration fails, because start and stop only log their
				// errors.
				if (isEnabled) {
					if (!isMBeanStarted) {
						start();
						isMBeanStarted = true;
					}
				} else {
					if (isMBeanStarted) {
						isMBeanStarted = false;
						stop();
					}

				}
			} catch (Exception e) {
				writer.writeException("", e);
			}
		}
	}

	private class RDLMCliSetSubIdOption implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			if (tokens == null || tokens.length == 0) {
				writer.writeln("Error : Internal error");
				mySelf.logcat.error("RDLMCliSetSubIdOption : "
						+ "tokens == null");
			} else {
				try {
					// Token positions follow the command structure registered in getCliCommands.
					// Tokens 4 and 5 are the option text and the format word, and the "default"
					// form arrives with "default" first.
					if (tokens[0].equals("default")) {
						mySubIdOption = new DHCPOption[] { DEFAULT_SUB_ID_OPTION };
						mySubIdOptionIsString = new boolean[1];
						mySubIdOptionIsString[0] = false;
					} else {

						// Several options may be given comma-separated, and the format applies to
						// each of them. For example, "82:1,82:2 string" gives two options and a
						// two-element format array.
						String subOption = tokens[4];

						String subType = tokens[5].toLowerCase();

						if (!subType.equals("string") && !subType.equals("binary"))
							writer.writeln("Illeagal option type ( string | "
									+ "binary )");
						else {

							// The IP fallback can only be switched on here; a command without it
							// leaves the current fallback in place.
							if (tokens[tokens.length - 1].equals("ip-fallback")) {
								mySubIdFallbackMethod = SUB_ID_IP_FALLBACK;
							}
							if (subOption != null && subOption.length() > 0) {

								String[] convertOptionsStringToArray = convertStringToArray(subOption);
								mySubIdOption = DHCPData.createOption(
										convertOptionsStringToArray, OPTION_LABEL);
							}

							if (subType.equals("string")) {
								mySubIdOptionIsString = new boolean[mySubIdOption.length];
								Arrays.fill(mySubIdOptionIsString, true);
							} else {
								mySubIdOptionIsString = new boolean[mySubIdOption.length];
								Arrays.fill(mySubIdOptionIsString, false);
							}

							applyPackageAssociationAndSubIdOptions(
									myPkgAssociationFile, true);
						}

					}

					// The SCE is reconfigured in every branch, including after an illegal option
					// type that changed nothing.
					reConfigureSceTunables();

				} catch (Exception e) {
					writer.writeException("", e);
				}
			}

		}
	}

	private class RDLMCliSetDefaultSubIdOption implements CliCommand {
		public String toString() {
			return "RDLMCliSetDefaultSubIdOption";
		}

		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				mySubIdOption = new DHCPOption[] { DEFAULT_SUB_ID_OPTION };
				mySubIdOptionIsString = new boolean[1];
				mySubIdOptionIsString[0] = false;
				applyPackageAssociationAndSubIdOptions(myPkgAssociationFile,
						true);
				reConfigureSceTunables();

			} catch (Exception e) {

				writer.writeException("", e);
			}

		}
	}

	private class RDLMCliSetPacketTypes implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				String type = tokens[tokens.length - 1];

				// ALL restores the default types, which the help text describes as ACK and
				// RELEASE.
				if (type.equals("ALL")) {
					myPacketTypes = new Vector();
					for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++) {
						myPacketTypes
								.add(PACKET_TYPES_DEFAULT[i]);
					}
				} else if (type.equals("DHCPACK")) {
					myPacketTypes = new Vector();
					myPacketTypes.add("DHCPACK");
				} else {
					myPacketTypes = new Vector();
					myPacketTypes.add("DHCPRELEASE");
				}

				// A new vector is installed before the push. If the push fails, local state keeps
				// the new types and only an error line is printed.
				if (!reConfigureSceTunables()) {
					writer.writeln("Error : failed to change "
							+ "packet-types");
				}

			} catch (Exception e) {
				writer.writeException("", e);
			}

		}
	}

	private class RDLMCliSetDefaultPacketTypes implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {

				myPacketTypes = new Vector();
				for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++) {
					myPacketTypes.add(PACKET_TYPES_DEFAULT[i]);
				}

				if (!reConfigureSceTunables()) {
					writer.writeln("Error : failed to set default "
							+ "packet-types");
				}
			} catch (Exception e) {
				writer.writeException("", e);
			}

		}
	}

	private class RDLMCliSetisCable implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				if (tokens == null || tokens.length == 0) {
					writer.writeln("Error : Internal error");
					mySelf.logcat.error("RDLMCliSetisCable : tokens == null");
				} else {
					// indexOf matches "on" anywhere in the last token, so any token containing
					// that substring counts as on.
					if (tokens[0].equals("default"))
						isCable = IS_CABLE_DEFAULT;
					else if (tokens[tokens.length - 1].indexOf("on") != -1)
						isCable = true;
					else
						isCable = false;
				}
			} catch (Exception e) {

				writer.writeException("", e);
			}
		}
	}

	private class RDLMCliSetLogging implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				if (tokens == null || tokens.length == 0) {
					writer.writeln("Error : Internal error");
					mySelf.logcat.error("RDLMCliSetLogging : tokens == null");
				} else {
					// The logging setting changes only in memory; no SCE tunable depends on it.
					if (tokens[0].equals("default"))
						isLogAll = LOG_ALL_DEFAULT;
					else if (tokens[tokens.length - 1].equals("on"))
						isLogAll = true;
					else
						isLogAll = false;
				}
			} catch (Exception e) {

				writer.writeException("", e);
			}
		}
	}// end of set logging

	private class RDLMCliDefaultConfig implements CliCommand {

		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {

			try {
				// This resets only the settings the CLI can change; separator, option count and
				// avoid-name settings keep their current values.
				myPacketTypes = new Vector();
				for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++) {
					myPacketTypes.add(PACKET_TYPES_DEFAULT[i]);
				}

				isLogAll = LOG_ALL_DEFAULT;

				isCable = IS_CABLE_DEFAULT;

				mySubIdFallbackMethod = DEFULAT_FALLBACK;

				mySubIdOption = new DHCPOption[] { DEFAULT_SUB_ID_OPTION };

				// support more than one dhcp options, add additional
				// bolean[]entry
				mySubIdOptionIsString = new boolean[1];
				mySubIdOptionIsString[0] = false;

				applyPackageAssociationAndSubIdOptions(PKG_CONF_FILE, true);

				if (!reConfigureSceTunables()) {
					writer.writeln("Error : failed to set default "
							+ "packet-types");
				}
			} catch (Exception e) {
				writer.writeException("", e);
			}

		}
	}

	private class RDLMCliSetPkgAssociation implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] tokens,
				CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			try {
				// An empty token list is reported, but execution goes on, and tokens[0] then
				// throws and lands in the catch.
				if (tokens == null || tokens.length == 0) {
					writer.writeln("Error : Internal error");
					mySelf.logcat.error("RDLMCliSetPkgAssociation : "
							+ "tokens == null");
				}

				// A default reset reloads the bundled file from the config directory, while a
				// user-supplied path is loaded with that flag set to false.
				if (tokens[0].equals("default"))
					applyPackageAssociationAndSubIdOptions(PKG_CONF_FILE, true);
				else
					applyPackageAssociationAndSubIdOptions(
							tokens[tokens.length - 1], false);

				reConfigureSceTunables();
			} catch (Exception e) {
				writer.writeException("", e);
			}

		}
	}

	/**
	 * Interface that will be used to store different methods that the LEG class
	 * should expose for different intialization layouts depending on the LEG run :
	 * SM / SCE
	 * 
	 *  
	 */
	interface RdrDhcpLegMBeanInitialize {

		public void postAllApply(CompleteConfiguration cfg);

		public void postAllRegister();

		public void stopMBean();

	}

	/**
	 * Inner class that will implements the SCE mode initialization - version of
	 * the LEG for SCE mode
	 * 
	 *  
	 */
	class SCERdrDhcpLegMBeanInitialize implements RdrDhcpLegMBeanInitialize {

		public void postAllApply(CompleteConfiguration cfg) {
			// In SCE mode the tunables are set on the local device through the local MBean server,
			// with no connection tracking.
			SEApiImpl seApi = (SEApiImpl) SEApiFactory
					.createSEApi(getMBeanServer());
			configureSE(seApi);
		}

		public void postAllRegister() {
			// Do Nothing on the SCE side

		}

		public void stopMBean() {

		}

	}

	/**
	 * Inner class that will implements the SM mode initialization - version of
	 * the LEG for SM mode
	 * 
	 *  
	 */
	class SMRdrDhcpLegMBeanInitialize implements RdrDhcpLegMBeanInitialize {

		public void postAllApply(CompleteConfiguration cfg) {
			// Only SEs connected at the time of the check are configured. The loop reads the size
			// once, so an element removed during the loop can cause an out-of-range read.
			if (connectedSEs.size() > 0) {
				logcat.info("staring configuring all SCES "
						+ "(configuration loading)");

				new ObjectHandlingThread("RDR-DHCP-LEG:postAllApply",
						null) {
					public void run() {
						synchronized (SmmConfig.lutLockObj) {

							int csize = connectedSEs.size();

							for (int i = 0; i < csize; i++) {
								configureSCE((String) connectedSEs.get(i),
										false);
							}
						}
					}
				}.start();
			}

		}

		public void postAllRegister() {

			try {
				// This filter accepts every event; selection happens in elementStateChanged.
				EventFilter f = new EventFilter() {
					public boolean eventEnabled(MBeanEvent event) {
						return true;
					}
				};
				// The listener is registered for two event codes. Both go to elementStateChanged,
				// which decides from the event code what to do.
				EventManagerApiFactory.createEventManagerApi(
						getMBeanServer()).addEventListener(
						MBeanNames.NETWORK_MODEL,
						1,
						4, mySelf, f);

				EventManagerApiFactory.createEventManagerApi(
						getMBeanServer()).addEventListener(
						MBeanNames.NETWORK_MODEL,
						1,
						3, mySelf, f);

			} catch (WrapperException except) {
				logcat.error("could not add event listener", except);
			}

		}

		public void stopMBean() {

			try {
				// The listeners are removed in the reverse order of registration.
				EventManagerApiFactory.createEventManagerApi(
						getMBeanServer()).removeEventListener(
						MBeanNames.NETWORK_MODEL,
						0,
						3, mySelf);

				EventManagerApiFactory.createEventManagerApi(
						getMBeanServer()).removeEventListener(
						MBeanNames.NETWORK_MODEL,
						0,
						4, mySelf);
			} catch (WrapperException except) {
				logcat.error("could not remove " + "event listener");
			}

		}

	}

	public final boolean isAvoidSubsNameIfMissingOption() {
		return avoidSubsNameIfMissingOption;
	}

	public final int getSupportedNnumberOfOptions() {
		return supportedNnumberOfOptions;
	}

	public final String getDhcpOptionSeparator() {
		return dhcpOptionSeparator;
	}

	/***
	 * checks whether the operation with the given signature is supported by
	 * this MBean.
	 */
	public boolean isOperationSupported(String operationName, Object[] params,
			String[] signature) {

		for (MBeanOperationInfo mOper : mBeanOperations) {
			if (mOper.getName().equals(operationName)) {

				MBeanParameterInfo[] pInfo = mOper.getSignature();

				// An operation with no parameters matches a null signature.
				if (signature == null && pInfo.length <= 0)
					return true;

				if (signature != null && signature.length == pInfo.length) {
					// go over parameters

					for (int i = 0; i < signature.length; i++) {
						// Each parameter type must equal the declared type; the contains test is
						// always true once equals is.
						if (!(signature[i].equals(pInfo[i].getType()) && signature[i]
								.contains(pInfo[i].getType()))) {
							return false;
						}
					}

					return true;
				} else
					return false;
			}
		} // for

		// it's not mine by default
		return true;

	}// isOperationSupported

	/**
	 * returns the array of MBeanOperationInfo of this MBean.
	 */
	public MBeanOperationInfo[] getSupportedOperations() {
		return mBeanOperations;
	}

	/**
	 * Retrieves the login handler from the Vlink manager, or null when the
	 * Vlink manager isn't running or can't be reached
	 */
	private LoginHandler getLoginHandler() {
		LoginHandler loginHandler;
		boolean isVlmRunning;
		MBeanServer mbeanServer = getMBeanServer();

		try {
			// Unboxing throws NullPointerException if the attribute is null, and that exception is
			// not among the ones caught.
			isVlmRunning = (Boolean) mbeanServer.getAttribute(
					MBeanNames.VLINK_MNGR, "startValue");

			// When the Vlink manager is not running, the result is null. The listener then works
			// without a login handler.
			if (isVlmRunning == false)
				return null;

			loginHandler = (LoginHandler) mbeanServer
					.getAttribute(MBeanNames.VLINK_MNGR,
							"Login Handler Object");

			return loginHandler;

		} catch (AttributeNotFoundException e) {
			logcat.error("Error while getting LoginHandler : " + e);
			return null;
		} catch (InstanceNotFoundException e) {
			logcat.error("Error while getting LoginHandler : " + e);
			return null;
		} catch (MBeanException e) {
			logcat.error("Error while getting LoginHandler : " + e);
			return null;
		} catch (ReflectionException e) {
			logcat.error("Error while getting LoginHandler : " + e);
			return null;
		}
	}

	/**
	 * Method is getting the configured dhcp policy and calls
	 * DefaultDhcpPkgAssociation policies iterators gets the enabled mapping and
	 * display device wise 
	 */
	public Object showDhcpVlinkMapping(String[] device) {
		// Only configured vlink policies appear in the result, under the keys "UpStream" and
		// "DownStream"; a device filter applies to both.
		HashMap<String, HashMap<String, String>> finalMap = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> upMap = null;
		HashMap<String, String> downMap = null;
		String upStream = null;
		String downStream = null;
		boolean upVlinkExist = false, downVlinkExist = false;
		String[] policyNames = myPkgHandler.getPolicyNames();
		for (String configuredPolicy : policyNames) {
			if ("upVlinkId".equalsIgnoreCase(configuredPolicy)) {
				upVlinkExist = true;
				upStream = myPkgHandler
						.getMappingTable("upVlinkId");
				upMap = dhcpMappingValue(upStream, device);
			}
			if ("downVlinkId".equalsIgnoreCase(configuredPolicy)) {
				downVlinkExist = true;
				downStream = myPkgHandler
						.getMappingTable("downVlinkId");

				downMap = dhcpMappingValue(downStream, device);
			}
		}
		if (upVlinkExist)
			finalMap.put("UpStream", upMap);
		if (downVlinkExist)
			finalMap.put("DownStream", downMap);
		return finalMap;
	}
	/**
	 * Method is used to get the device ip and other parameter , used to fetch information
	 * @param streamValue
	 * @param device
	 */
	public HashMap dhcpMappingValue(String streamValue, String[] device) {
		String deviceIp = null;
		HashMap<String, String> deviceMappingValue = new HashMap<String, String>();
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		DeviceData[] allDevices = deviceContainer.getAllDevices();
		List<String> deviceIpList = new ArrayList<String>();
		// A null device list reports every known device. Otherwise each named device must exist,
		// because a missing name makes getDevice return a value that is then dereferenced.
		if (device ==null) {
			for (int i = 0; i < allDevices.length; i++) {
				deviceIp = allDevices[i].getDeviceIp();
				deviceIpList = Arrays.asList(allDevices[i]
						.GetDeviceAliases());
				String finalValue = getDeviceMapping(deviceIpList, streamValue);
				deviceMappingValue.put(allDevices[i].getName(), finalValue);
			}
		} else {
			for(String deviceName : device){
				DeviceData deviceData = deviceContainer.getDevice(deviceName);
				deviceIp=deviceData.getDeviceIp();
				deviceIpList=Arrays.asList(deviceData.GetDeviceAliases());
				String finalValue = getDeviceMapping(deviceIpList, streamValue);
				deviceMappingValue.put(deviceName, finalValue);
			}
		}
		return deviceMappingValue;
	}
	/**
	 * method is used to fetch the device mapping for particular device
	 * @param deviceIp
	 * @param streamValue
	 * @return
	 */
	public String getDeviceMapping(List deviceIp, String streamValue) {
		StringBuilder str = new StringBuilder();
		// An empty table and a table with no matches both give the same "No mappings found" text.
		if (streamValue.length() > 0) {
			String[] listArrValue = streamValue.split(",");
			for (Object o : deviceIp) {
				String device = o.toString();
				for (String receivedValue : listArrValue) {
					if (receivedValue.trim().startsWith(device)) {
						// Each matched entry keeps a trailing comma, and an entry can appear more
						// than once if it matches several aliases.
						str.append(receivedValue).append(",");
					}
				}
			}
			if(str.length()==0){
				str.append("No mappings found");
			}
		} else {
			str.append("No mappings found");
		}
		return str.toString();
	}
}
