/*
 * Loads the RADIUS sniffer leg file rad_snif.cfg and acts on it as a JMX MBean: it validates the
 * file, applies its settings to fields, starts or stops an RDR listener, and pushes RADIUS
 * tunables and lookup tables to each connected SE. validateConfiguration checks the sections in a
 * fixed order and returns at the first failing stage. applyConfiguration fills the general
 * settings first, because later sections read packetTypes and the shared radiusDictionary. Network
 * element events and TASKS_assignCfg notifications keep connectedSEs current and start threads
 * that call configureSE while holding SmmConfig.lutLockObj. postAllApply reconfigures every
 * connected SE and rebuilds the domain alias map, and package-level getters expose the applied
 * values.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.VectorUtilities;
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
import com.lorsaza.management.leg.radius.RadiusConfiguration;
import com.lorsaza.management.leg.radius.RadiusDictionary;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.umserver.networkmodel.DomainManagerMBean;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.TouchyComparingInspector;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Acts as a configuration participant, a listener for network element connection and state events,
 * and a listener for RPC notifications, so configuration changes and SE connection changes both
 * lead to configureSE.
 */
public class RdrRadiusLegMBean extends ExtendedMBean implements ConfigurationParticipant, ElementConnectionEventListener, NetworkElementEventListener, RpcNotificationListener {
   
    /**
     * Kept so that a listener created later by start() receives the same handler;
     * registerRadiusDataHandler also passes it straight to a listener that already exists.
     */
    private RdrRadiusListener.RadiusDataHandler handler; 
	/**
	 * Replaced as a whole in postAllApply and never changed in place, so readers see either the
	 * old map or the fully built new one.
	 */
	private KeyValuesMapper domainAliases = new KeyValuesMapper();
	private RdrRadiusVersion versionInfo = new RdrRadiusVersion();
    /**
     * Created the first time customizer_class is found, during validation or apply, and then
     * reused; later passes only call init on this same instance.
     */
    private SubscriberLogonCustomizer logonCustomizer = null;
	
    /**
     * Shared by all instances for error, info and debug output.
     */
    private static Logger logcat = Logger.getLogger(RdrRadiusLegMBean.class);


    // MBean tuneable section relevant data
    private static final String MBEAN_NAME = "RdrRadiusLeg";
    private static final String MBEAN_DESCRIPTION = "Rdr Radius Leg MBean";

	// Radius Leg uses multiple RADIUS dictionary files
	RadiusDictionary radiusDictionary = new RadiusDictionary();
	

	// Indicates whether the MBean has already been started
    private boolean isMBeanStarted = false;

	// RDR listener code
    private RdrRadiusListener listener;
    private final long rdrTag = -252645309L;

	// SE applications configuration data
	private ArrayList connectedSEs = new ArrayList();

    // Configuration file constants
    public static final String confFile = "rad_snif.cfg";

	/**
	 * Section that holds the general switches: start, log flags, IPv6, network mapping, packet
	 * types, customizer class and interim aging timeout.
	 */
	public static final String RDR_RADIUS_LEG_SECTION = "SCE-Sniffer RADIUS LEG";
	public static final String START_LABEL		= "start";
	public static final String ENABLE_IPV6      = "enable_ipv6";
	public static final String NETWORK_MAPPING_ADDITIVE	= "network_mapping_additive";
	public static final String PACKET_TYPES_LABEL	= "packet_types";
	public static final String LOG_ALL_LABEL 	= "log_all";
	public static final String LOG_FAILURES_LABEL 	= "log_failures";
	public static final String LOGON_CUSTOMIZER_CLASS_LABEL = "customizer_class";

	/**
	 * IP address section name. The methods here read the Subscriber ID and IP sections by literal
	 * strings, not through this constant.
	 */
	public static final String IP_ADDR_SECTION = "RADIUS.Subscriber IP Address";
	public static final String POLICY_SECTION_PREFIX = "RADIUS.Policy.";
	public static final String ATTRIBUTE_TYPE_LABEL = "radius_attribute_type";
	public static final String POLICY_DEFAULT_VALUE_LABEL = "default_value";
	public static final String POLICY_NAME_LABEL = "policy_name";
	public static final String POLICY_MAPPING_TABLE_PREFIX = "mapping_table.";
	/**
	 * Lists the names of extra subscriber attributes; each name must also resolve in the
	 * dictionary, as validateAttributesCfg checks.
	 */
	public static final String SUBSCRIBER_ATTRIBUTES_SECTION= "Radius.Subscriber Attributes";
	public static final String SUBSCRIBER_ATTRIBUTES_LABEL= "attributes_list";

	// RADIUS Packet Types values
	public static final String[] packetTypesArray = {"access-request", "access-accept", "accounting-start", "accounting-stop", "accounting-interim"};

	public static final String INTERIM_AGING_TIME_OUT_LABEL = "interim_aging_timeout";

	// Constants
	public static final boolean START_DEFAULT = false;
	public static final boolean DEFAULT_NETWORK_MAPPING_ADDITIVE = true;
	/**
	 * Used both by the constructor and by applyRdrRadiusLegSection when packet_types is absent.
	 */
	public static final String[] PACKET_TYPES_DEFAULT = {"accounting-start", "accounting-stop"};
	public static final boolean LOG_ALL_DEFAULT = false;
	public static final boolean LOG_FAILURES_DEFAULT = true;

	/**
	 * Fallback attribute number passed together with the name "User-Name" when the Subscriber ID
	 * section names no attribute.
	 */
	public static final int SUBSCRIBER_ID_ATTRIBUTE_DEFAULT = 1;
	public static final int SUBSCRIBER_ID_VENDOR_ID_ATTRIBUTE_DEFAULT = -1;
	public static final int SUBSCRIBER_ID_SUB_ATTRIBUTE_DEFAULT = -1;
	public static final String SUBSCRIBER_ID_STRIP_CHARACTER_DEFAULT = null;
	public static final boolean DEFAULT_ALLOW_NO_PACKAGE = true;

	public static final short INTERIM_AGING_TIME_OUT_DEFAULT = -1;
	public static final boolean DEFAULT_ALLOW_NO_PACKAGE_INTERIM = false;

    // Tuneables
	private boolean isConfigurationApplied = false;
	/**
	 * Copy of the start switch from the last apply; it is compared with isMBeanStarted to decide
	 * on start() or stop().
	 */
	private boolean startCfg = false;
	private boolean enableIPv6 = false;
	private boolean isLogAll = false;
	private boolean isLogFailures = true;
	private boolean isNetworkMappingAdditive = true;
	/**
	 * Replaced, not changed in place, on each apply. configureSE locks the current vector while it
	 * reads it, and applySubscriberIdSection turns it into packet type codes.
	 */
	private Vector packetTypes = new Vector();
	
	/**
	 * Built by applySubscriberIdSection. It is null until the first apply, and
	 * configureRadiusLutInSce reads its field data.
	 */
	ExternalData subscriberIdAttribute = null;

	ExternalData subscriberIPAttribute = null;
	/**
	 * Built only when enable_ipv6 is true; the lookup table code reads it only under the same
	 * flag.
	 */
	private ExternalData subscriberIPv6Attribute = null;
	
    /**
     * Set by applyPolicySection. getAttribute("policies") and the lookup table loop both read its
     * length.
     */
    ExternalData policies[] = null;
	
	// Interim Aging timeout (-1 means no timeout)
	private int interimAgingTimeOut = -1;

	//get attributes from sm
	public static final String PERSIST_ATTRIBUTES_SM = "persist_subscriber_attributes";
	public static final boolean PERSIST_ATTRIBUTES_SM_DEFAULT = false;
	/**
	 * Read from the attributes section. applyAttributesSections also forces it to true once a
	 * non-empty extended VSA list has been published.
	 */
	private boolean persistattr = false;
	
	//extended V(endor)S(pecific)A(ttributes) support
	private boolean enableVSASupport = false;
	/**
	 * Starts as an empty array so that the lookup table loop and getAttribute work before any
	 * apply.
	 */
	private RadiusFieldAttribute[] subscriberAttributes = new RadiusFieldAttribute[0];
	
	/**
	 * The value -1 means not yet applied. applySubscriberIPSection fills this group from the first
	 * field entry of the IP section.
	 */
	private int ipAddrAttribute = -1;
	private int ipAddrAttributeType = PolicyInfo.ATTRIBUTE_TYPE_IP_ADDRESS;
	private long ipAddrVendorIdAttribute = -1;
	private int ipAddrSubAttribute = -1;	
	
	/**
	 * IPv6 counterpart of the group above, filled only when IPv6 is enabled.
	 */
	private int ipv6AddrAttribute = -1;
	private int ipv6AddrAttributeType = PolicyInfo.ATTRIBUTE_TYPE_IP_ADDRESS;
	private long ipv6AddrVendorIdAttribute = -1;
	private int ipv6AddrSubAttribute = -1;
	
	
    
	/**
	 * Static, so one rule set serves all instances; it is used for the Subscriber ID rules and for
	 * policy parsing.
	 */
	private static RegExpUtility regExpUtility = new RegExpUtility("RdrRadiusLeg");
	
	//////////////////////////////////////////////////////////////////////////////////////
	// HIGH LEVEL SERVICES
	//////////////////////////////////////////////////////////////////////////////////////
    public RdrRadiusLegMBean() {
	
	  // Initialize default packet types
	  for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++) {
		
		// Seeds the defaults so that getAttribute("RadiusPacketTypes") and configureSE see
		// accounting-start and accounting-stop before any apply.
		this.packetTypes.add(PACKET_TYPES_DEFAULT[i]);
	  }
    }


	
	/**
	 * Checks whether the RADIUS Sniffer LEG configuration file is complete and syntactically correct. 
	 * 
	 * @param cfg the CompleteConfiguration object (not used, the LEG file is loaded separately).
	 * @return ValidationResult holding the errors and warnings found
	 */
 	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		// Each later stage assigns a new result to res, so only the result of the stage that
		// stopped validation, or of the last stage, is returned, and warnings from earlier passing
		// stages are dropped.
		ValidationResult res = new ValidationResult();
		CompleteConfFile legCfg = null;

	
		try {
			// An IllegalArgumentException from loading becomes the only error, and a null return
			// is treated as a load failure; both return FAILURE at once.
			legCfg = LegUtils.loadConfigFile(confFile, true);
		} 
		catch (IllegalArgumentException ex) {
			res.addError(ex.getMessage());
			res.setResult("FAILURE");
			return res;
		}

		if (legCfg == null) {
		
			String msg = "Cannot load RADIUS Sniffer LEG configuration file " + confFile;
			res.addError(msg);
			res.setResult("FAILURE");
			return res;
		}

		// Validate general section
		res = validateGeneralSection(legCfg);
		// The general section is checked first, because it also creates and initialises the logon
		// customizer.
		if (res.getResult().equals("FAILURE")) {
		
			return res;
		}
		
		// Build Fields Dictionary (keep it here so that following validation method can reference to the fields in dictionary)
		buildFieldsDictionary(legCfg);
        
		// Validate Subscriber ID section 
		res = RadiusConfiguration.validateSubscriberIdCfg((CompleteConfiguration)legCfg, regExpUtility, radiusDictionary);
		if (res.getResult().equals("FAILURE")) {
		
			return res;
		}
		
		// Validate Fields section
		List fieldNames = new ArrayList();
		// The Subscriber ID field names are checked as type "string" against a new, empty
		// RadiusDictionary rather than the shared one.
		fieldNames = RadiusConfiguration.getFieldsPropertyList((CompleteConfiguration)legCfg, "Radius.Subscriber ID", "fields", true);
		if (fieldNames != null && fieldNames.size() > 0) {
			res = new RadiusDictionary().validateFieldSectionForSection("rad_snif.cfg",fieldNames, "string");
			if (res.getResult().equals("FAILURE")) {
			
				return res;
			}
		}

		// Validate Subscriber IP Address section 
		res = RadiusConfiguration.validateSubscriberIpAddrCfg((CompleteConfiguration)legCfg);

		if (res.getResult().equals("FAILURE")) {
		
			return res;
		}

		// Validate Fields section
		fieldNames.clear();
		// fieldNames now refers to the list returned here, so the earlier clear() only emptied the
		// Subscriber ID list.
		fieldNames = RadiusConfiguration.getFieldsPropertyList((CompleteConfiguration)legCfg, "Radius.Subscriber IP Address", "fields", true);
		if (fieldNames != null && fieldNames.size() > 0) {
			res = new RadiusDictionary().validateFieldSectionForSection("rad_snif.cfg",fieldNames, "string");
			if (res.getResult().equals("FAILURE")) {
			
				return res;
			}
		}

		// Validate Subscriber IPv6 Address section 
		res = RadiusConfiguration.validateSubscriberIpv6AddrCfg((CompleteConfiguration)legCfg);

		if (res.getResult().equals("FAILURE")) {
		
			return res;
		}
		

		
		// Policy validation uses the shared dictionary built above, so it can resolve fields
		// defined in the leg file.
		res = RadiusConfiguration.validatePoliciesCfg((CompleteConfiguration)legCfg, regExpUtility, radiusDictionary);
				
		if (res.getResult().equals("FAILURE")) {
		
			return res;
		}
		// Field names from every section matched by the "Radius.Property." filter are merged into
		// one list and validated together with no type (null).
		CompleteConfFile.Section policySections[] = legCfg.getSections(SMCompleteConf.getSectionsFilter("Radius.Property."));
		fieldNames.clear();
		for (int sectionIndex = 0; sectionIndex < policySections.length; sectionIndex++) {
		
			String section = policySections[sectionIndex].getName();
			List policyFiledNames = RadiusConfiguration.getFieldsPropertyList((CompleteConfiguration)legCfg, section, "fields", false);
			
			for (int i = 0; i < policyFiledNames.size(); i++) {
			    
				fieldNames.add(policyFiledNames.get(i));
			}
		}
		if (fieldNames != null && fieldNames.size() > 0) {
			res = new RadiusDictionary().validateFieldSectionForSection("rad_snif.cfg", fieldNames, null);
			if (res.getResult().equals("FAILURE")) {
			
				return res;
			}
		}
		
		// Runs last among the section checks; it reports every unknown attribute name before
		// returning.
		res = validateAttributesCfg((CompleteConfiguration)legCfg, radiusDictionary);
		if (res.getResult().equals("FAILURE")) {
	
			return res;
		}
		// Check for cfg file errors
		if (legCfg.getErrors().length > 0) {
		
			// Errors the parser itself recorded fail the result even when every section check
			// passed; those errors and warnings are then added, tagged with the file name.
			res.setResult("FAILURE");
		}

		res.addAll(legCfg.getErrors(), legCfg.getWarnings(), confFile);
		
		return res;
	}
	
	/**
	 * Checks that each name in attributes_list resolves in the given dictionary. The loop does not
	 * stop at the first miss: for the list [A, B] with B unknown it records one error and returns
	 * FAILURE, and the field-section check is skipped.
	 */
	public ValidationResult validateAttributesCfg(CompleteConfiguration legCfg, 
												  RadiusDictionary dictionary) {
		
		ValidationResult res = new ValidationResult();
		String attrName;
		Vector attrVector = legCfg.getPropertyList(SUBSCRIBER_ATTRIBUTES_SECTION, SUBSCRIBER_ATTRIBUTES_LABEL);
		List fieldNames = new ArrayList();
		
		if (attrVector != null && attrVector.size() > 0) {
			int numOfSubscriberAttributes = attrVector.size();
			for (int i = 0; i < numOfSubscriberAttributes; i++) {
				attrName = (String)attrVector.get(i);
				if(dictionary.getAttribute(attrName) == null){	
				    res.addError("Unknown attribute " + attrName + " - must have [Radius.Field." +
				    		attrName + "] section");
				    res.setResult("FAILURE");
				}
				
				fieldNames.add(attrName);
			}
		}
		
		if (res.getResult().equals("FAILURE")) {	
			
			return res;
		}
		// Only reached when every name resolved; the field sections are then checked with a fresh
		// dictionary and no type.
		RadiusDictionary tmp = new RadiusDictionary();
		if (fieldNames.size() > 0) {
		    res = tmp.validateFieldSectionForSection(confFile, fieldNames, null);
		    if (res.hasErrors()) {
		    
		        res.setResult("FAILURE");
		    }
		}

		return res;
	}
	
	/**
	 * start, log_all and log_failures are checked together, and any returned message fails at
	 * once. The remaining settings are optional.
	 */
	private ValidationResult validateGeneralSection(CompleteConfFile legCfg) {
	
		ValidationResult res = new ValidationResult();
		
		// Check mandatory booleans
		String[] errors = ConfigurationUtil.validate(RDR_RADIUS_LEG_SECTION, 
													 new String[]{START_LABEL, LOG_ALL_LABEL, LOG_FAILURES_LABEL},
													 new String[]{legCfg.getProperty(RDR_RADIUS_LEG_SECTION, START_LABEL),
																   legCfg.getProperty(RDR_RADIUS_LEG_SECTION, LOG_ALL_LABEL),
																   legCfg.getProperty(RDR_RADIUS_LEG_SECTION, LOG_FAILURES_LABEL)},
													 new int[]{1, 1, 1});
		if (errors.length != 0) {
		
			res.addErrors(errors, confFile);
			res.setResult("FAILURE");
			return res;
		}

		// Check optional network mapping additive
		String error = ConfigurationUtil.validate(RDR_RADIUS_LEG_SECTION, 
												  NETWORK_MAPPING_ADDITIVE, 
												  legCfg.getStringParam(RDR_RADIUS_LEG_SECTION, 
																		NETWORK_MAPPING_ADDITIVE, 
																		new String("true")), 
												  new String[]{"false", "true"});
		// ConfigurationUtil.validate returns the token "sucess" on success; anything else is the
		// error message.
		if (!error.equals("sucess")) {
		
			res.addError(error);
			res.setResult("FAILURE");
			return res;
		}

		// Check optional packet types
		Vector packetTypes = legCfg.getPropertyList(RDR_RADIUS_LEG_SECTION, PACKET_TYPES_LABEL);
		if(packetTypes != null) {
		
			for(int i = 0; i < packetTypes.size(); i++) {
			
				String nextType = (String)packetTypes.get(i);
				// Stops at the first unknown entry. For example, "accounting-on" fails with a
				// single error.
				if(ArrayUtilities.findInArray(nextType, packetTypesArray) == -1) {
					// Invalid packet type found
					String msg = "packet_types property contains an unrecognized type: " + nextType;
					res.addError(msg, confFile);
					res.setResult("FAILURE");
					return res;
				}
			}
		}

		// The customizer is created here if needed and initialised with true as the second
		// argument; apply calls init with false instead.
		String logonCustomizerClass = legCfg.getStringParam(RDR_RADIUS_LEG_SECTION, LOGON_CUSTOMIZER_CLASS_LABEL, null);
		if (logonCustomizerClass != null) {

			if (logonCustomizer == null) {

				logonCustomizer = LegUtils.createSubscriberLogonCustomizer(logonCustomizerClass);
			}

			try {
	
				logonCustomizer.init(confFile, true, true);
			}
			catch (IllegalArgumentException ex) {

				// During validation an init failure becomes an error; during apply the same
				// failure is only logged.
				String msg = ex.getMessage();
				res.addError(msg, confFile);
				res.setResult("FAILURE");

				return res;
			}
		}
		
		// Runs last and adds to res without returning early, so a bad timeout still yields
		// FAILURE.
		validateInterimAgingTimeout(legCfg, res);
		
		return res;
	}

	private void validateInterimAgingTimeout(CompleteConfFile legCfg, ValidationResult res) {
	
		// The raw property, which may be absent, is handed to InterimAgingTimeOut; a null return
		// means it is valid.
		String time = legCfg.getProperty(RDR_RADIUS_LEG_SECTION, INTERIM_AGING_TIME_OUT_LABEL);
		String error = InterimAgingTimeOut.validateInterimAgingTimeout(time);
		if (error != null) {
		
			res.addError(error, confFile);
			res.setResult("FAILURE");
		}
	}

	/**
	 * Must run before the other apply steps, because applySubscriberIdSection reads packetTypes
	 * and applyAttributesSections reads startCfg.
	 */
	private void applyRdrRadiusLegSection(CompleteConfFile legCfg) {
	
		// General section
		startCfg = legCfg.getBooleanParam(RDR_RADIUS_LEG_SECTION, START_LABEL, START_DEFAULT);
		isLogAll = legCfg.getBooleanParam(RDR_RADIUS_LEG_SECTION, LOG_ALL_LABEL, LOG_ALL_DEFAULT);
		isLogFailures = legCfg.getBooleanParam(RDR_RADIUS_LEG_SECTION, LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);			
		// Defaults to false; applyConfiguration and the lookup table code use it to decide whether
		// the IPv6 section is used.
		setEnableIPv6( legCfg.getBooleanParam(RDR_RADIUS_LEG_SECTION, ENABLE_IPV6, false) );		
		isNetworkMappingAdditive = legCfg.getBooleanParam(RDR_RADIUS_LEG_SECTION, 
														  NETWORK_MAPPING_ADDITIVE, 
														  DEFAULT_NETWORK_MAPPING_ADDITIVE);	
		String timeOut = legCfg.getProperty(RDR_RADIUS_LEG_SECTION, INTERIM_AGING_TIME_OUT_LABEL);
		// The converted value is normalised right away: for example 0 becomes -1 and 300 stays
		// 300.
		interimAgingTimeOut = InterimAgingTimeOut.convertCfgToSecs(timeOut, true);
		interimAgingTimeOut = interimAgingTimeOut <= 0 ? -1 : interimAgingTimeOut; 
	
		// Packet Types
		Vector myPacketTypes = legCfg.getPropertyList(RDR_RADIUS_LEG_SECTION, PACKET_TYPES_LABEL);			
		// A missing list gets a fresh default vector, so the old vector is never reused.
		if(myPacketTypes == null) {
		    // If no packet types are configured, set default
		    myPacketTypes = new Vector();
				for (int i = 0; i < PACKET_TYPES_DEFAULT.length; i++) {
		        
						myPacketTypes.add(PACKET_TYPES_DEFAULT[i]);
				}
		}
		
		// The reference is swapped while holding the monitor of the current vector, so a
		// configureSE that is reading that vector finishes before the swap.
		synchronized (packetTypes) {
		
		  // Set packet types
		  packetTypes = myPacketTypes;
		}

		String logonCustomizerClass = legCfg.getStringParam(RDR_RADIUS_LEG_SECTION, LOGON_CUSTOMIZER_CLASS_LABEL, null);
		if (logonCustomizerClass != null) {

			if (logonCustomizer == null) {

				logonCustomizer = LegUtils.createSubscriberLogonCustomizer(logonCustomizerClass);
			}

			try {
	
				logonCustomizer.init(confFile, false, true);
			}
			catch (IllegalArgumentException ex) {

				// An init failure during apply is logged and apply continues, leaving the
				// customizer in place.
				logcat.error(ex, ex);
			}
		}
	}

	
	/**
	 * The packet type names become numeric codes through decodePacketTypes, so this must run after
	 * applyRdrRadiusLegSection.
	 */
	private void applySubscriberIdSection(CompleteConfFile legCfg) {
	
		// Retreive the Subscriber ID attribute
		
		
		int packetTypesInt[] = RadiusConfiguration.decodePacketTypes(
										   VectorUtilities.vectorToArray(packetTypes),
										   RDR_RADIUS_LEG_SECTION);
	
												   
		// Reads the attribute list from the Subscriber ID section, falling back to "User-Name"
		// with the default number and type "string", and resolves it through the shared
		// dictionary.
		RadiusFieldAttribute subscriberIdAttributes[] = RadiusConfiguration.getPropertyFieldAttributeArray((CompleteConfiguration)legCfg, 
											"Radius.Subscriber ID",
											"User-Name",
											SUBSCRIBER_ID_ATTRIBUTE_DEFAULT,
											"string",
											radiusDictionary);
												
		// Create SubscriberIdField object
		subscriberIdAttribute = new ExternalData("SubscriberName",
															subscriberIdAttributes,
															packetTypesInt,
															"SubscriberName",
															0,
															true,
															true,
															false,
															false,
															true);
													 
		// Regular-expression rules are attached only when the section defines "fields".
		if (legCfg.getProperty("Radius.Subscriber ID", "fields") != null) {
		
			RegExpRules regExpRules = regExpUtility.getRules(legCfg.getSection1("Radius.Subscriber ID"), null);
			subscriberIdAttribute.setRegExpRule(regExpUtility, regExpRules);
		}						 
	}
	
	private void applySubscriberIPSection(CompleteConfFile legCfg) {

		// Only the first field entry feeds the cached number, vendor, sub-attribute and type
		// fields, so the built section is expected to have at least one entry.
		subscriberIPAttribute = RadiusConfiguration.buildSubscriberIPSection((CompleteConfiguration)legCfg);

		// Fill Subscriber IP Address attribute fields	
		RadiusFieldAttribute radiusAttributeCfg = subscriberIPAttribute.getProprtyFieldData()[0];
		ipAddrAttribute = radiusAttributeCfg.getAttribute().getAttributeNumber();
		ipAddrVendorIdAttribute = radiusAttributeCfg.getAttribute().getVendorID();
		// The tunnel tag of the attribute is what is stored as the sub-attribute.
		ipAddrSubAttribute = radiusAttributeCfg.getAttribute().getTunnelTag();
		ipAddrAttributeType = radiusAttributeCfg.getAttributeType();
	}
	
	/**
	 * Called only when enable_ipv6 is true; it stores the IPv6 counterparts from the first field
	 * entry.
	 */
	private void applySubscriberIPv6Section(CompleteConfFile legCfg) {

		setSubscriberIPv6Attribute( RadiusConfiguration.buildSubscriberIPv6Section((CompleteConfiguration)legCfg) );

		// Fill Subscriber IPv6 Address attribute fields	
		RadiusFieldAttribute radiusAttributeCfg = getSubscriberIPv6Attribute().getProprtyFieldData()[0];
		ipv6AddrAttribute = radiusAttributeCfg.getAttribute().getAttributeNumber();
		ipv6AddrVendorIdAttribute = radiusAttributeCfg.getAttribute().getVendorID();
		ipv6AddrSubAttribute = radiusAttributeCfg.getAttribute().getTunnelTag();
		ipv6AddrAttributeType = radiusAttributeCfg.getAttributeType();
	}
	
	
	
	private void applyPolicySection(CompleteConfFile legCfg) {

		// The result replaces the whole policies array on each apply.
		policies = RadiusConfiguration.retreiveProperties((CompleteConfiguration)legCfg, regExpUtility, radiusDictionary, true, false);
	}
	
	/**
	 * Called first with no argument and then with the leg file name; both validate and apply call
	 * it before any dictionary lookup.
	 */
	private void buildFieldsDictionary(CompleteConfFile legCfg) {
		    
		radiusDictionary.init();
		radiusDictionary.init(confFile);
	}
	
	private ValidationResult validateFieldsConfiguration(CompleteConfFile legCfg) {
		
	    // Uses a throwaway dictionary to check radius_dictionary.cfg and then the leg file.
	    RadiusDictionary tmp = new RadiusDictionary();
	    ValidationResult res = tmp.validateDictionary("radius_dictionary.cfg");
	    if (res.hasErrors()) {
	    
	        res.setResult("FAILURE");
	    }

	    res = tmp.validateDictionary(confFile);
	    if (res.hasErrors()) {
	    
	        res.setResult("FAILURE");
	    }
		
		return res;
	}

	private void applyAttributesSections(CompleteConfFile legCfg) {
		
		// Both flags are read on every apply, but SmmConfig is updated only when start is true;
		// with start=false, SmmConfig keeps its earlier VSA settings.
		enableVSASupport		= legCfg.getBooleanParam(SUBSCRIBER_ATTRIBUTES_SECTION, "enable_extended_vsa_support", false);
		persistattr				= legCfg.getBooleanParam(SUBSCRIBER_ATTRIBUTES_SECTION, PERSIST_ATTRIBUTES_SM, PERSIST_ATTRIBUTES_SM_DEFAULT);	
		
		if (startCfg) {
		
			SmmConfig.setExtendedVSASupport(enableVSASupport);
				
			if (enableVSASupport) {
				
				Vector attrVector = legCfg.getPropertyList(SUBSCRIBER_ATTRIBUTES_SECTION, SUBSCRIBER_ATTRIBUTES_LABEL);
				
				// An empty or missing list publishes an empty array, and persistattr keeps its
				// configured value.
				if (attrVector == null || attrVector.isEmpty()) {
				
					subscriberAttributes = new RadiusFieldAttribute[0];
					SmmConfig.setVSAConfig(subscriberAttributes);
					return;
				}
				
				int numOfSubscriberAttributes = attrVector.size();
				subscriberAttributes = new RadiusFieldAttribute[numOfSubscriberAttributes];
				
				// Slots follow the list order, and names are looked up in the dictionary built
				// earlier in this apply.
				for (int count = 0; count < numOfSubscriberAttributes; count++) {
				
					String attributeName = (String) attrVector.get(count);
										
					RadiusFieldAttribute attr = radiusDictionary.getAttribute(attributeName);
					if (attr != null) {
					
						subscriberAttributes[count] = attr;
					}
					else {
					
						logcat.error("Could not find configuration for " +
								   attributeName + 
								   " attribute in the dictionary");
					}
				}
					
				SmmConfig.setVSAConfig(subscriberAttributes);
				// A published non-empty VSA list forces attribute persistence on, whatever
				// persist_subscriber_attributes says.
				persistattr = true;
			}
			else {
				// With extended VSA support off, an empty array is published so that SmmConfig
				// holds no stale attributes.
				subscriberAttributes = new RadiusFieldAttribute[0];
				SmmConfig.setVSAConfig(subscriberAttributes);
			}
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////
	// ConfigurationParticipant
	//////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Applies the RADIUS Sniffer LEG configuration file and starts or stops the RDR listener
	 * accordingly. Load errors are logged and the apply is skipped.
	 * 
	 * @param cfg the CompleteConfiguration (not used, the LEG file is loaded separately). 
	 */	
    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		isConfigurationApplied = true;
		
		CompleteConfFile legCfg = null;
		
		try {
			// A load failure is logged and apply stops before any field changes, so the previous
			// settings remain.
			legCfg = LegUtils.loadConfigFile(confFile, true);
		}
		catch (IllegalArgumentException ex) {
		
			logcat.error(ex.getMessage());
			return;
		}
		
		if (legCfg == null) {
		
			String msg = "Cannot load RADIUS Sniffer LEG configuration file " + confFile;
			logcat.error(msg);
			return;
		}
		
		// The order matters: general settings first for packetTypes and startCfg, then the
		// dictionary, then the sections that resolve names through it.
		applyRdrRadiusLegSection(legCfg);
		
		buildFieldsDictionary(legCfg);
		applySubscriberIdSection(legCfg);
		applySubscriberIPSection(legCfg);
		// The IPv6 section is built only when enabled, so subscriberIPv6Attribute keeps its old
		// value or stays null otherwise.
		if (isEnableIPv6()) {
		
			applySubscriberIPv6Section(legCfg);
		}
		applyPolicySection(legCfg);
		applyAttributesSections(legCfg);
		
		// start() and stop() run only when the switch changes; applying the same start value again
		// leaves the listener as it is.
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
	 * Does nothing; this participant contributes no configuration.
	 * 
	 * @param cfg the CompleteConfiguration.
	 */ 
    public void getConfiguration(CompleteConfiguration cfg) {
    }
	
	/** Called after all configuration files have been applied.
	 * Reconfigures the connected SCEs and rebuilds the domain aliases.
	 */
	public void postAllApply(CompleteConfiguration cfg) {
	
		// Runs in a background thread that holds SmmConfig.lutLockObj, so it cannot overlap with
		// per-SE configuration threads. Nothing is started when no SE is listed.
		if (connectedSEs.size() > 0) {

			logcat.info("staring configuring all SCES (configuration loading)");
			new ObjectHandlingThread("RDR-RADIUS-LEG:postAllApply", null) {
				
					public void run() {

						synchronized (SmmConfig.lutLockObj) {

							for (int i = 0; i < connectedSEs.size(); i++) {
								
								// false means the RPC notification listener is not added again for
								// these SEs.
								configureSE((String)connectedSEs.get(i), false); 						
							}
						}
					}
				}.start();
		}

		try {
		
            // Builds into a temporary mapper and swaps it in at the end, so an exception leaves
            // the previous alias map in place.
            KeyValuesMapper domainAliasesTemp = new KeyValuesMapper();
			CompleteConfFile.Section[] domainSections = cfg.getSections(SMCompleteConf.getDomainsFilter());
			
			for (int i = 0; i < domainSections.length; i++) {
			
				String fullName = domainSections[i].getName();
				// The domain name is the section name with the domain prefix length removed.
				String domainName = fullName.substring(DomainManagerMBean.DOMAIN_SECTION_PREFIX_LENGTH);

                // Retreive aliases
                Vector aliasesCfg = cfg.getPropertyList(fullName, "aliases");
                
				if (aliasesCfg == null) {
				    
					aliasesCfg = new Vector();
				}
				
				// Add also the domain name
				aliasesCfg.add(domainName);
                domainAliasesTemp.addValuesStringArray(domainName, VectorUtilities.vectorToArray(aliasesCfg));
            }
			
			domainAliases = domainAliasesTemp;
		}
		catch (Exception except) {
			logcat.error(except, except);
		}
    }
	
	/**
	 * Does nothing; this participant contributes no configuration keys.
	 * 
	 * @param cfg the CompleteConfiguration.
	 */
    public void getConfigurationKeys(CompleteConfiguration cfg) {
    }
	
	//////////////////////////////////////////////////////////////////////////////////////
	// NetworkElement events
	//////////////////////////////////////////////////////////////////////////////////////	
	public void elementStateChanged(NetworkElementEvent event) {

		// Events for elements of type "Data collector" are ignored completely.
		if (event.elementType.equalsIgnoreCase("Data collector")) {
		
			return; /* don't update DC data */
		}
			
		// event code 4, or event code 3 with connection state 0, means the SE is connected
		if ((event.eventCode == 4) || 
			((event.eventCode == 3) && 
			 (event.connectionState == 0))) {
		
			// ArrayList.add returns true on every call, so each connected event starts a
			// configuration thread for that SE.
			if (connectedSEs.add(event.elementName)) { 
				
				startConfigureSCEThread(event.elementName, true);
			}
		}
		else {
		
				// Any other state removes the name; ArrayList.remove removes only the first
				// matching entry.
				connectedSEs.remove(event.elementName);
		}
	}
	
	public void elementConnected(NetworkElementEvent event) {

		// Connection events go through the same state logic.
		elementStateChanged(event);
	}
	
	public void networkElementAdded(NetworkElementEvent event) {
	}
	
	public void networkElementRemoved(NetworkElementEvent event) {
	
		// A removed element is dropped from the list without any SE call.
		connectedSEs.remove(event.elementName);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// RpcNotificationListener
	//////////////////////////////////////////////////////////////////////////////////////		
public boolean getAllNotifications() {

		// Returns false and names a single type, so only TASKS_assignCfg is asked for.
		return false;
	}
	
	public String[] getNotificationTypes() {

		return new String[] {"TASKS_assignCfg"};
	}
	
	public void handleNotification(Notification notification, Object handback) {
		
		// A plain Notification from SE:name=NativeFunctionality is wrapped so that the instanceof
		// check below accepts it.
		if (notification != null && notification.getClass() == Notification.class && "SE:name=NativeFunctionality".equals(notification.getSource()))
			notification = new FunctionalityMBeanNotification(notification);
		
		if (notification instanceof FunctionalityMBeanNotification) {
			
			String type = notification.getType();
			if (type.equals("TASKS_assignCfg")) {
				
				// The handback is the SE name that configureSE passes when it adds this listener.
				String seName = (String)handback;
				startConfigureSCEThread(seName, false);
			}
		}
	}
	
	/**
	 * Both branches differ only in the log text and the flag. The SE name travels as the thread
	 * object and is read back with getObject, and each run holds SmmConfig.lutLockObj.
	 */
	private void startConfigureSCEThread(String seName, boolean onConnectionEstablished) {
	
		if (onConnectionEstablished) {

			logcat.info("staring configuring SCE " + seName + " (connection established)");
			new ObjectHandlingThread("RDR-RADIUS-LEG:SE-CONFIG(" + seName + ")", seName) {
					
				public void run() {
					
					synchronized (SmmConfig.lutLockObj) {
						
						String name = (String)getObject();
						configureSE(name, true); 
					}
				}
			}.start();
		}
		else {

			logcat.info("staring configuring SCE " + seName + " (appilcation assignment)");
			new ObjectHandlingThread("RDR-RADIUS-LEG:SE-CONFIG(" + seName + ")", seName) {
					
				public void run() {
					
					synchronized (SmmConfig.lutLockObj) {
						
						String name = (String)getObject();
						configureSE(name, false);
					}
				}
			}.start();
		}
	}

	
	/**
	 * Configures the RADIUS sniffing tunables and lookup tables on the given SE.
	 */	
	private void configureSE(String seName, boolean onConnectionEstablished) {
	
		// SEs are left untouched until an apply has set the flag.
		if (!isConfigurationApplied) {
		
			logcat.info("configureSE - skipping " + seName + " because configuration has not been applied");
			return;
		}
		
		try {
		    
            NetworkModelApi networkModelApi = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
            NetworkModelProxy nmProxy = networkModelApi.getNetworkModelProxy();
			// The SE API is built for this one SE only.
			SEApi seApi = SEApiFactory.createSEApi(nmProxy, new String[] {seName}, new TouchyComparingInspector());
	
			Arguments retArgs = InvocationHelper.createArgumentsFromResult(seApi.getAssignedApplication());
			String appName = (String)retArgs.get("appName");
			logcat.debug("assigned application on SCE " + seName + ": " + appName);
			// An SE with no assigned application is skipped before any tunable or listener call.
			if (appName == null || appName.length() == 0) {

				logcat.info("Applcation is not assigned on SCE + " + seName + " - skipping configureSE");
				return;
			}
			
			// Only on a new connection is this MBean added as a notification listener, with the SE
			// name as the handback that handleNotification reads.
			if (onConnectionEstablished) {

				RpcSessionObjectImpl rpcSession = (RpcSessionObjectImpl)mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "getSessionObject", new Object[] {seName}, new String[] {String.class.getName()});
				rpcSession.streamAddNotificationListener(MBeanNames.FUNCTIONALITY, this, null, seName);
			}
			
			// When started, the tunables are pushed and both lookup table pairs are filled; when
			// not started, sniffing is turned off instead.
			if (isMBeanStarted) {
				
				synchronized (packetTypes) {
					
					// Slot 0 is access-request, slot 1 is access-accept, slot 3 is any accounting
					// type, and the rest are false. With the defaults the result is [false, false,
					// false, true, false, false].
					seApi.setTuneables(new String[] {"PL_RADIUS_ReportedPacketTypes[0]", "PL_RADIUS_ReportedPacketTypes[1]", "PL_RADIUS_ReportedPacketTypes[2]", "PL_RADIUS_ReportedPacketTypes[3]", "PL_RADIUS_ReportedPacketTypes[4]", "PL_RADIUS_ReportedPacketTypes[5]"},
									   new Object[] {new Boolean(packetTypes.contains("access-request")),
													 new Boolean(packetTypes.contains("access-accept")),
													 Boolean.FALSE,
													 new Boolean(packetTypes.contains("accounting-start") || 
																 packetTypes.contains("accounting-stop") ||
																 packetTypes.contains("accounting-interim")),
													 Boolean.FALSE, Boolean.FALSE});
	
					// Slots 0, 1 and 2 are start, stop and interim. With the defaults the result
					// is [true, true, false, false, false].
					seApi.setTuneables(new String[] {"PL_RADIUS_ReportedAcctStatus[0]", "PL_RADIUS_ReportedAcctStatus[1]", "PL_RADIUS_ReportedAcctStatus[2]", "PL_RADIUS_ReportedAcctStatus[3]", "PL_RADIUS_ReportedAcctStatus[4]"},
									   new Object[] {new Boolean(packetTypes.contains("accounting-start")),
													 new Boolean(packetTypes.contains("accounting-stop")),
													 new Boolean(packetTypes.contains("accounting-interim")),
													 Boolean.FALSE, Boolean.FALSE});
				}
				
				// The primary and backup table pairs get the same content.
				configureRadiusLutInSce("PL_RADIUS_ExtractedAttribute_LUT", "PL_RADIUS_ExtractedVSA_LUT", seApi);
				configureRadiusLutInSce("PL_RADIUS_ExtractedAttribute_Backup_LUT", "PL_RADIUS_ExtractedVSA_Backup_LUT", seApi);
			}
			else {
			    
			    try {
			        seApi.setTuneables(new String[] {"PL_RADIUS_EnableSniffing"}, new Object[] {Boolean.FALSE});
			    }
			    catch (Exception e) {
			        
			        Throwable t = Exceptions.getRoot(e);
			        
	                // A missing PL_RADIUS_EnableSniffing tunable ends the method quietly. Any
	                // other RpcErrorException root cause is rethrown to the outer catch, while a
	                // root cause of any other type also ends the method without logging.
	                if (t instanceof RpcErrorException &&
	                        ((RpcErrorException)t).getAdditionalData()[1].toString().indexOf("No global tunable matches the name 'PL_RADIUS_EnableSniffing'") == -1) { 
	                
	                    throw e;
	                }
	                
	                // tunable missing on the SE - nothing to disable
	                return;
			    }
			}
			
			// Reads the tunables and the primary tables back only when debug logging is on.
			if (logcat.isDebugEnabled()) {
			
				retArgs = InvocationHelper.createArgumentsFromResult(seApi.getTuneables(new String[] {"PL_RADIUS_ReportedPacketTypes[0]", "PL_RADIUS_ReportedPacketTypes[1]", "PL_RADIUS_ReportedPacketTypes[2]", "PL_RADIUS_ReportedPacketTypes[3]", "PL_RADIUS_ReportedPacketTypes[4]", "PL_RADIUS_ReportedPacketTypes[5]"}));
				String[] retVals = (String[])retArgs.get("values");
				for (int i = 0; i < retVals.length; i++) {
	
					logcat.debug("PL_RADIUS_ReportedPacketTypes[" + i + "] = " + retVals[i]);
				}
				
				retArgs = InvocationHelper.createArgumentsFromResult(seApi.getTuneables(new String[] {"PL_RADIUS_ReportedAcctStatus[0]", "PL_RADIUS_ReportedAcctStatus[1]", "PL_RADIUS_ReportedAcctStatus[2]", "PL_RADIUS_ReportedAcctStatus[3]", "PL_RADIUS_ReportedAcctStatus[4]"}));
				retVals = (String[])retArgs.get("values");
				for (int i = 0; i < retVals.length; i++) {
	
					logcat.debug("PL_RADIUS_ReportedAcctStatus[" + i + "] = " + retVals[i]);
				}
				
				
				Vector vec = (Vector)seApi.getAllLookupEntries("PL_RADIUS_ExtractedAttribute_LUT");
				logcat.debug("PL_RADIUS_ExtractedAttribute_LUT = " + vec.toString());
				
				vec = (Vector) seApi.getAllLookupEntries("PL_RADIUS_ExtractedVSA_LUT");
				logcat.debug("PL_RADIUS_ExtractedVSA_LUT = " + vec.toString());
			}
		}
		catch (Exception except) {
		
			// Every failure is logged here and not passed on, so the thread simply ends.
			logcat.error(except, except);
		}
	}
	
	/**
	 * Clears both tables, then writes each key with the value "1". Attribute keys are decimal
	 * numbers, and vendor-specific keys have the form vendorId:tunnelTag, for example "1234:5".
	 * Sniffing is turned on only after every entry is written.
	 */
	private void configureRadiusLutInSce(String extractedAttributeLUT, String extractedVsaLUT, SEApi seApi) {
	
		try {
	
			seApi.removeAllLookupValues(extractedAttributeLUT);
			seApi.removeAllLookupValues(extractedVsaLUT);
			
			RadiusFieldAttribute[] subIdAttrs = subscriberIdAttribute.getProprtyFieldData();
			for (int index = 0; subIdAttrs != null && index < subIdAttrs.length; index++) {
			
				RadiusFieldAttribute attr = subIdAttrs[index];
				seApi.setLookupEntries(extractedAttributeLUT, new String[] {new Integer(attr.getAttribute().getAttributeNumber()).toString()}, new String[] {"1"});
				if (attr.isVendorSpecificAttribute()) {
				
					String key = Long.toString(attr.getAttribute().getVendorID()) + ":" +
								  Integer.toString(attr.getAttribute().getTunnelTag());
					seApi.setLookupEntries(extractedVsaLUT, new String[] {key}, new String[] {"1"});
				}				
			}
			
			RadiusFieldAttribute[] subIPAttrs = subscriberIPAttribute.getProprtyFieldData();
			for (int index = 0; subIPAttrs != null && index <subIPAttrs.length; index++) {
			
				RadiusFieldAttribute attr = subIPAttrs[index];
				seApi.setLookupEntries(extractedAttributeLUT, new String[] {new Integer(attr.getAttribute().getAttributeNumber()).toString()}, new String[] {"1"});
				if (attr.isVendorSpecificAttribute()) {
				
					String key = Long.toString(attr.getAttribute().getVendorID()) + ":" +
								  Integer.toString(attr.getAttribute().getTunnelTag());
					seApi.setLookupEntries(extractedVsaLUT, new String[] {key}, new String[] {"1"});
				}				
			}			
			
			// The IPv6 entries and the two fixed extra numbers are added only when IPv6 is
			// enabled.
			if( enableIPv6 ) {
			
				RadiusFieldAttribute[] subIPv6Attrs = subscriberIPv6Attribute.getProprtyFieldData();
				for (int index = 0; subIPv6Attrs != null && index < subIPv6Attrs.length; index++) {
				
					RadiusFieldAttribute attr = subIPv6Attrs[index];
					seApi.setLookupEntries(extractedAttributeLUT, new String[] {new Integer(attr.getAttribute().getAttributeNumber()).toString()}, new String[] {"1"});
					if (attr.isVendorSpecificAttribute()) {
					
						String key = Long.toString(attr.getAttribute().getVendorID()) + ":" +
									  Integer.toString(attr.getAttribute().getTunnelTag());
						seApi.setLookupEntries(extractedVsaLUT, new String[] {key}, new String[] {"1"});
					}				
				}
				seApi.setLookupEntries(extractedAttributeLUT, new String[] {Integer.toString(97), Integer.toString(99)}, new String[] {"1", "1"});
			}
			
			// attributes that are always extracted
			seApi.setLookupEntries(extractedAttributeLUT, new String[] {Integer.toString(8), Integer.toString(9),
				Integer.toString(22), Integer.toString(32),
				Integer.toString(4) }, new String[] {"1", "1", "1", "1", "1"});
			
			// attribute 40 is extracted only when accounting start/stop packets are reported
			if (packetTypes.contains("accounting-start") || packetTypes.contains("accounting-stop")) {
			
			    // Interim alone does not add this entry; start or stop must be reported.
			    seApi.setLookupEntries(extractedAttributeLUT, new String[] {Integer.toString(40)}, new String[] {"1"});
			}
			// Relies on policies having been set by an apply; configureSE runs only after one.
			for (int i = 0; i < policies.length; i++) {
			
				RadiusFieldAttribute[] policyAttrs = policies[i].getProprtyFieldData();
				for (int index = 0; policyAttrs != null && index < policyAttrs.length; index++) {
				
					RadiusFieldAttribute attr = policyAttrs[index];
					seApi.setLookupEntries(extractedAttributeLUT, new String[] {Integer.toString(attr.getAttribute().getAttributeNumber())}, new String[] {"1"});
					if (attr.isVendorSpecificAttribute()) {
					
						String key = Long.toString(attr.getAttribute().getVendorID()) + ":" +
									  Integer.toString(attr.getAttribute().getTunnelTag());
						seApi.setLookupEntries(extractedVsaLUT, new String[] {key}, new String[] {"1"});
					}
				}
			}
			for(int i = 0; i < subscriberAttributes.length; i++) {
				
				// These extra attributes use getTag() as the key, while the other groups use
				// getAttributeNumber().
				seApi.setLookupEntries(extractedAttributeLUT, new String[] {Integer.toString(subscriberAttributes[i].getAttribute().getTag())}, new String[] {"1"});
				if (subscriberAttributes[i].isVendorSpecificAttribute()) {
				
					String key = Long.toString(subscriberAttributes[i].getAttribute().getVendorID()) + ":" +
								  Integer.toString(subscriberAttributes[i].getAttribute().getTunnelTag());
					seApi.setLookupEntries(extractedVsaLUT, new String[] {key}, new String[] {"1"});
				}
			}
			
			// Reached only if every write succeeded; an exception skips this step and logs both
			// table names.
			seApi.setTuneables(new String[] {"PL_RADIUS_EnableSniffing"}, new Object[] {Boolean.TRUE});
		}
		catch (Exception ex) {
		
			logcat.error(" Could not fill LUT(\"" + extractedAttributeLUT + "," + extractedVsaLUT + " for Radius Sniffer ", ex);
		}
	}
			
	//////////////////////////////////////////////////////////////////////////////////////
	// MBeanRegistration interface
	//////////////////////////////////////////////////////////////////////////////////////	
	
	public void postAllRegister() {

		try {

			// Accepts every event, so all filtering happens in elementStateChanged.
			EventFilter f = new EventFilter() {
				public boolean eventEnabled(MBeanEvent event) {
					return true;
				}
			}; 
			// Registers twice on the network model with different numeric arguments; stopMBean
			// removes both registrations.
			EventManagerApiFactory.createEventManagerApi(getMBeanServer()).addEventListener(MBeanNames.NETWORK_MODEL, 1, 4, this, f);
			EventManagerApiFactory.createEventManagerApi(getMBeanServer()).addEventListener(MBeanNames.NETWORK_MODEL, 1, 3, this, f);
		} 
		catch(WrapperException except) {

			logcat.error("could not add event listener", except);
		}
		
		// Runs even when registration failed.
		super.postAllRegister();
	}
	
	public void startMBean() {

		// Only logs the version; the listener is registered by applyConfiguration, not here.
		logcat.info(versionInfo.getVersionString() + " started");
		UserLog.info("RADIUS", versionInfo.getVersionString() + " started");
	}
	
	public void stopMBean() {
	
		try {
		
			EventManagerApiFactory.createEventManagerApi(getMBeanServer()).removeEventListener(MBeanNames.NETWORK_MODEL, 0, 3, this);
			EventManagerApiFactory.createEventManagerApi(getMBeanServer()).removeEventListener(MBeanNames.NETWORK_MODEL, 0, 4, this);
		}
		catch(WrapperException except) {

			// The failure is logged without the exception, and super.stopMBean still runs.
			logcat.error("could not remove event listener");
		}
		
		super.stopMBean();
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// ExtendedMBean
	//////////////////////////////////////////////////////////////////////////////////////		
    
    protected String getMBeanName() {
	
		return MBEAN_NAME;
    }


    protected String getMBeanDescription() {
	
		return MBEAN_DESCRIPTION;
    }


    protected void buildDynamicMBeanInfo() {

		// Declares read-only attributes before super builds the info. getAttribute also answers
		// names not listed here, such as interimAgingTimeOut, subAttributes and isMappingAdditive.
		mBeanAttributes = new MBeanAttributeInfo[] {
		
			new MBeanAttributeInfo("version", "java.lang.String", "Version information", true, false, false),
			new MBeanAttributeInfo("isStarted", "java.lang.Boolean", "Indicates whether RADIUS RDR LEG is started", true, false, false),
			
			new MBeanAttributeInfo("RadiusPacketTypes", "java.lang.String[]", "RADIUS packet types to listen to", true, false, false),

			new MBeanAttributeInfo("subIdAttribute", "java.lang.Integer", "The RADIUS attribute for subsciber ID", true, false, false),
			new MBeanAttributeInfo("ipAddrAttribute", "java.lang.Integer", "The RADIUS attribute for IP Address", true, false, false),
			new MBeanAttributeInfo("ipAddrVendorIdAttribute", "java.lang.Long", "The vendor ID to use for IP Address (if association is based on VSA)", true, false, false),
			new MBeanAttributeInfo("ipAddrSubAttribute", "java.lang.Integer", "The sub attribute for IP Address (if association is based on VSA)", true, false, false),
			new MBeanAttributeInfo("ipAddrAttributeType", "java.lang.String", "The RADIUS attribute type for IP Address", true, false, false),
			new MBeanAttributeInfo("policies", "java.lang.String[]", "The RADIUS attributes for policy association", true, false, false),		
			new MBeanAttributeInfo("domainAliases", "java.lang.String", "Domain aliases", true, false, false),
			new MBeanAttributeInfo("isEnableIPv6", "java.lang.Boolean", "Indicates whether RADIUS Sniffer LEG should process IPv6", true, false, false),
			new MBeanAttributeInfo("ipv6AddrAttribute", "java.lang.String", "The RADIUS attribute for IPv6 Address", true, false, false)
		};

		super.buildDynamicMBeanInfo();
	}
    
    /**
     * Get the value of a specific attribute of the Dynamic MBean.
     *
     * @param attributeName A String: The name of the attribute to be retrieved
     * @return The value of the attribute retrieved
     * @exception AttributeNotFoundException
     * @exception MBeanException
     * @exception ReflectionException
     */    
    public Object getAttribute(String attributeName) throws AttributeNotFoundException,
	MBeanException,
	ReflectionException {

		// Called before any name is matched.
		preGetAttribute(attributeName);
		
		if (attributeName.equals("version")) {

			return versionInfo.getVersionString();
		}

		if (attributeName.equals("isStarted")) {
		
	    	return new Boolean(isMBeanStarted);
		}

		if(attributeName.equals("isEnableIPv6")) {
			
			return new Boolean(this.enableIPv6);
		}
		
		if (attributeName.equals("RadiusPacketTypes")) {
		
			// Copy from Vector to String[]
			String[] retVal = new String[this.packetTypes.size()];
			// Copies into a new array so callers do not get the live vector.
			for (int i = 0; i < this.packetTypes.size(); i++) {
		
				retVal[i] = new String((String)this.packetTypes.get(i));
			}
			
	    	return retVal;
		}
		
		if (attributeName.equals("interimAgingTimeOut")) {
		
			return new Integer(interimAgingTimeOut());
		}

		if (attributeName.equals("subIdAttribute")) {
			
			return RadiusConfiguration.getSectionFormattedInfo(subscriberIdAttribute);
	    }

		if (attributeName.equals("ipAddrAttribute")) {
			
			return RadiusConfiguration.getSectionFormattedInfo(subscriberIPAttribute);
	    }

		if (attributeName.equals("ipv6AddrAttribute")) {
			
			return RadiusConfiguration.getSectionFormattedInfo( getSubscriberIPv6Attribute() );
	    }
	
		if (attributeName.equals("ipAddrVendorIdAttribute")) {
			
			// A value of -1 means not set and is returned as null.
			return  (this.ipAddrVendorIdAttribute == -1) ? null: new Long(this.ipAddrVendorIdAttribute);
			
	    }
		if (attributeName.equals("ipv6AddrVendorIdAttribute")) {
			
			return  (this.ipv6AddrVendorIdAttribute == -1) ? null: new Long(this.ipv6AddrVendorIdAttribute);
			
	    }
		
		if (attributeName.equals("ipAddrSubAttribute")) {
			
			return (this.ipAddrSubAttribute == -1) ? null: new Integer(this.ipAddrSubAttribute);
	    }

		if (attributeName.equals("ipAddrAttributeType")) {
			
			// Every type other than integer, including the default IP address type, is reported as
			// "string".
			return new String(this.ipAddrAttributeType == PolicyInfo.ATTRIBUTE_TYPE_INTEGER ? "integer" : "string");
	    }

		if (attributeName.equals("ipv6AddrAttributeType")) {
			
			// Every type other than the IPv6 address type is reported as "string".
			return new String(this.ipv6AddrAttributeType == PolicyInfo.ATTRIBUTE_TYPE_IPv6_ADDRESS ? "ipv6_prefix" : "string");
	    }
		
		if (attributeName.equals("policies")) {

			String[] retVal = new String[this.policies.length];
			for (int i = 0; i < this.policies.length; i++) {
			    
				retVal[i] = RadiusConfiguration.getSectionFormattedInfo(this.policies[i]);
			}
			
			return retVal;
	    }
		
		// subAttributes is answered here only while persistattr is true; otherwise the name falls
		// through to super.
		if (attributeName.equals("subAttributes") && persistattr) {
			if (this.subscriberAttributes != null && this.subscriberAttributes.length > 0) {
				String[] retVal = new String[this.subscriberAttributes.length];
				for (int i = 0; i < this.subscriberAttributes.length; i++) {
				
					// The name and toString() are joined with no separator.
					retVal[i] = this.subscriberAttributes[i].getAttributeName()+this.subscriberAttributes[i].toString();
				}
			    return retVal;
			}
			return null;
		}
		
		if (attributeName.equals("domainAliases")) {
		
			return this.domainAliases.toString();
		}

		if (attributeName.equals("isMappingAdditive")) {
		
			return new Boolean(this.isNetworkMappingAdditive);
		}
		
		// Names not matched above are handled by the superclass.
		return super.getAttribute(attributeName);
    }
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Operations
	//////////////////////////////////////////////////////////////////////////////////////	

	private void start() {

		// Register Rdr Listener
		try {
			// A new listener is created on each start, and a handler registered earlier is
			// attached before the listener is given to the RDR server MBean.
			listener = new RdrRadiusListener(getMBeanServer(), this);
			
			if(handler != null) {
			  
			  listener.registerRadiusDataHandler(handler);
			}
			
			
			getMBeanServer().invoke(new ObjectName("RDR:name=RDRServerMBean"),
									"registerRdrListener",
									new Object[] {listener, new long[] {4042321987L}},
									new String[] {"com.lorsaza.management.framework.rdr.mbean.RdrListener", BaseApi.LONG_ARRAY_CLASS_NAME});
		}
		catch (Exception except) {
		
			// Failure is logged only; the caller still marks the MBean as started.
			logcat.error("count not register listener on RDR MBean", except);
		}
	}

	private void stop() {
	
		try {
		
			// Unregister Rdr Listener
			getMBeanServer().invoke(new ObjectName("RDR:name=RDRServerMBean"),
									"unregisterRdrListener",
									new Object[] {listener},
									new String[] {"com.lorsaza.management.framework.rdr.mbean.RdrListener"});
				
			// The listener is closed only after unregistering succeeds; an exception skips close.
			listener.close();
		}
		catch (Exception except) {
		
			logcat.error("count not unregister listener from RDR MBean", except);
		}
	}

	
	//////////////////////////////////////////////////////////////////////////////////////
	// GETTERS
	//////////////////////////////////////////////////////////////////////////////////////	

	boolean isLogAll() {
	    return isLogAll;
	}
	
	boolean isLogFailures() {

		return isLogFailures;
	}
	
	boolean isNetworkMappingAdditive() {

		return isNetworkMappingAdditive;
	}

	boolean isextendedVSAEnabled() {
		
		return enableVSASupport;
	}
	
	Vector getPacketTypes() {

	    // Returns the live vector; a later apply replaces the field, so a caller keeps the list it
	    // already holds.
	    return packetTypes;
	}
	
	ExternalData[] getPolicies() {
	
	    return policies;
	}
	
	KeyValuesMapper getDomainAliases() {
	    
	    return domainAliases;
	}

	SubscriberLogonCustomizer getLogonCustomizer() {
	    
	    // Null when no customizer_class has ever been configured.
	    return logonCustomizer;
	}

	int ipAddrAttribute() {

		return ipAddrAttribute;
	}
	
	int ipv6AddrAttribute() {

		return ipv6AddrAttribute;
	}
	
	int ipAddrAttributeType() {

		return ipAddrAttributeType;
	}
	
	int ipv6AddrAttributeType() {

		return ipv6AddrAttributeType;
	}
	
	long ipAddrVendorIdAttribute() {

		return ipAddrVendorIdAttribute;
	}
	
	long ipv6AddrVendorIdAttribute() {

		return ipv6AddrVendorIdAttribute;
	}
	
	int ipAddrSubAttribute() {

		return ipAddrSubAttribute;
	}
	
	int ipv6AddrSubAttribute() {

		return ipv6AddrSubAttribute;
	}
	
	int interimAgingTimeOut() {

		// Returns -1 when no timeout is configured.
		return interimAgingTimeOut;
	}

	
	boolean persist_attributes_sm() {
	
		return persistattr;
	}
	
	/**
	 * Type codes 1 to 5 match the attribute types read by getAttribute. toString adds the vendor
	 * and sub-attribute only when attribute is 26, and prints any type other than integer as
	 * "string".
	 */
	public class PolicyInfo {

		public static final int ATTRIBUTE_TYPE_INTEGER	= 1;
		public static final int ATTRIBUTE_TYPE_STRING	= 2;
		public static final int ATTRIBUTE_TYPE_IP_ADDRESS	= 3;
		public static final int ATTRIBUTE_TYPE_BINARY	= 4;
		public static final int ATTRIBUTE_TYPE_IPv6_ADDRESS	= 5;
		public int attribute = 0;
		public long vendorIdAttribute = -1;
		public int subAttribute = -1;
		public int attributeType = ATTRIBUTE_TYPE_INTEGER;
		public boolean useDefault = false;
		public int defaultValue = 0;
		public String policyName = null;
		HashMap mappingTable = null;
		
		public String toString() {
		
			return new String("attribute=" + attribute + ", " +
							  (attribute == 26 ? "vendorIdAttribute=" + vendorIdAttribute + ", " : "") +
							  (attribute == 26 ? "subAttribute=" + subAttribute + ", " : "") +
							  "attributeType=" + (attributeType == ATTRIBUTE_TYPE_INTEGER ? "integer" : "string") + ", " +
							  "useDefault=" + useDefault + ", " +
							  (useDefault ? "defaultValue=" + defaultValue + ", " : "") +
							  "policyName=" + policyName);
		}
	}
	
	/**
	 * Accepts only sections whose names start with the case-sensitive policy prefix:
	 * "RADIUS.Policy.gold" is accepted and "Radius.Policy.gold" is not. Every property is
	 * accepted.
	 */
	class SectionsFilter implements CompleteConfFile.Filter 
	{
		public boolean acceptSection(CompleteConfFile.Section s) {
			
			// Filter sections: names just of RADIUS.Policy.* 
			if (s.getName().length() < POLICY_SECTION_PREFIX.length()) {
			
				return false;
			}
			if (!s.getName().startsWith(POLICY_SECTION_PREFIX)) {
			
				return false;
			}
			return true;
		}

		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
			return true;
		}
	}
	
	/**
	 * Accepts every section but only properties named with the mapping_table. prefix inside policy
	 * sections, for example "mapping_table.5" in "RADIUS.Policy.gold".
	 */
	class PropertiesFilter implements CompleteConfFile.Filter {
		
		public boolean acceptSection(CompleteConfFile.Section s) {
			return true;
		}

		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
			
			// Filter properties: names of mapping_table.* in RADIUS.Policy.* sections
			if (s.getName().length() < POLICY_SECTION_PREFIX.length()) {
				
				return false;
			}
			if (!s.getName().startsWith(POLICY_SECTION_PREFIX)) {
				
				return false;
			}
			if (p.getName().length() < POLICY_MAPPING_TABLE_PREFIX.length()) {
			
				return false;
			}
			if (!p.getName().startsWith(POLICY_MAPPING_TABLE_PREFIX)) {
			
				return false;
			}
			return true;
		}
	}

	
	public RadiusFieldAttribute[] getSubscriberAttributes() {
		return subscriberAttributes;
	}

	public ExternalData getSubscriberIdAttribute() {
		
		return subscriberIdAttribute;
	}


	public void setSubscriberIdAttribute(ExternalData subscriberIdAttribute) {
		
		this.subscriberIdAttribute = subscriberIdAttribute;
	}
	
	public ExternalData getSubscriberIPAttribute() {
	    
		return subscriberIPAttribute;
	}


	public void setSubscriberIPAttribute(ExternalData subscriberIPAttribute) {
		
		this.subscriberIPAttribute = subscriberIPAttribute;
	}

	public void registerRadiusDataHandler(  RdrRadiusListener.RadiusDataHandler handler) {
		
	  // Stored for listeners created later by start(), and also passed to the current listener if
	  // there is one.
	  this.handler = handler;
	  
	  if(listener != null) listener.registerRadiusDataHandler(handler);
	} // registerRadiusDataHandler method
	
    public void removeRadiusHandler(  final RdrRadiusListener.RadiusDataHandler handler) {
      // Clears the stored handler whatever is passed; the current listener is told to remove the
      // given handler.
      this.handler = null;
      
      if(listener != null) listener.removeRadiusHandler(handler);
    } // removeRadiusHandler method

	public ExternalData getSubscriberIPv6Attribute() {
		return subscriberIPv6Attribute;
	}

	public void setSubscriberIPv6Attribute(ExternalData subscriberIPv6Attribute) {
		this.subscriberIPv6Attribute = subscriberIPv6Attribute;
	}

	public boolean isEnableIPv6() {
		return enableIPv6;
	}

	public void setEnableIPv6(boolean enableIPv6) {
		// Only sets the flag; the IPv6 section is built in applyConfiguration.
		this.enableIPv6 = enableIPv6;
	}
	
	

} // RdrRadiusLegMBean class
