package com.lanravo.sce;

import com.cisco.scasbb.agents.mbean.sce.ScasbbSubscriberOperationHandler;
import com.cisco.scasbb.agents.mbean.sce.SubQuotaRdrListener;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.events.EventManagerApi;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.se.cli.CliSetAttributeCommand;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.se.smm.SceConfigurationEntry;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lanravo.api.sce.DefaultQuotaFactoryImpl;
import com.lanravo.common.ExtendedAttributes;
import com.lanravo.common.LoginPullResponse_BULK;
import com.lanravo.common.Login_BULK;
import com.lanravo.common.NetworkAndSubscriberID_BULK;
import com.lanravo.common.NetworkID;
import com.lanravo.common.PolicyProfile_BULK;
import com.lanravo.common.Quota;
import com.lanravo.common.QuotaOperation_BULK;
import com.lanravo.common.Quota_BULK;
import com.lanravo.common.SCAS_BB_Quota;
import com.lanravo.common.SubscriberData;
import com.lanravo.common.queue.LinkedListQueue;
import com.lanravo.sce.exceptions.FatalException;
import com.lanravo.sce.exceptions.InvalidParameterException;
import com.lanravo.sce.exceptions.NoApplicationException;
import com.lanravo.sce.exceptions.OperationAbortedException;
import com.lanravo.sce.exceptions.ResourceShortageException;
import com.lanravo.sce.exceptions.SubscriberNotExistException;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Implementation of an SCE subscriber MBean. API is expected to use this MBean
 * for connecting an disconnecting from the SE and to provide a simple service
 * for listener registration.
 */
public class SCESubscriberApiMBean extends ExtendedMBean implements CliParticipant {

	private static final int INT_VALUE_100 = 100;

	private static final int MILLI_PER_SEC = 1000;

	private static final String IPV6_LOGIN = "ipv6Login";

	private static final String LOGIN = "login";

	private static final String IPV6_LOGOUT = "ipv6Logout";

	private static final String LOGOUT = "logout";

	private static final String LOGIN_PULL_RESPONSE = "loginPullResponse";

	private static final String POLICY_PROFILE_UPDATE = "policyProfileUpdate";

	private static final String QUOTA_UPDATE = "quotaUpdate";

	private static final String NETWORK_ID_UPDATE = "networkIDUpdate";

    @Override
    public String toString() {
        return super.toString();
    }
	private static Logger logcat = Logger.getLogger(SCESubscriberApiMBean.class);

	final static String USERLOG_KEY = "SCESubscriberApi.";

	final static String SUBSCRIBER_OPERATION = "subscriberOperation";

	final static String SUBSCRIBER_BULK_OPERATION = "subscriberBulkOperation";

	final static String SUBSCRIBER_BULK_OPERATION_END = "subscriberBulkOperationEnd";

    private static final String COMMA_SEPARATOR = ",";

    static final String PACKAGE_ID = "packageId";

    static final int ADD_ON_PACKAGE_ID_MIN = 1;
	
    static final int ADD_ON_PACKAGE_ID_MAX = 200;
    
    static final String ADD_ON_PACKAGE = "addOnPackage";

	public static final String API_SUFFIX = "_SCE.API";

	static final String[] PROTOCOL_NAMES = { "PRPC" };

	ArrayList protocolHelpers = new ArrayList();

	SubscriberOperationHandler subHandler = null;

	SmmAgentMBean smmAgent = null;

	SEApiImpl sceApi;

	int apiProtocol = 0;

	public final static boolean DEFAULT_API_LOGGING = false;

	boolean apiLoggingEnabled = DEFAULT_API_LOGGING;

	long apiDisconnectTimeout = 300;

	final static boolean DEFAULT_IGNORE_CASCADE_VIOLATION = false;

	boolean ignoreCascadeViolation = DEFAULT_IGNORE_CASCADE_VIOLATION;

	private static final String DEBUG_MSG = " operation was called with parameters: ";

	private static final String OPERATION_ERROR_MESSAGE = "Error occured while performing operation "; //NOI18N

	/** registered Subscriber Quota Rdr Listener for sending quota RDRs to the API */
	private SubQuotaRdrListener subQuotaRdrListener = null;

	public static final long DEFAULT_QUOTA_INDICATION_MAX_RATE = 125;

	private long quotaIndicationsInTheLastSec = 0;

	private long lastQuotaIndicationsTimestamp = 0;

	private long quotaIndicationsMaxRate = DEFAULT_QUOTA_INDICATION_MAX_RATE;

	/** Quota indication message types */
	private static final int QUOTA_STATUS = 0;

	private static final int QUOTA_DEPLETED = 1;

	private static final int QUOTA_BELOW_THRESHOLD = 2;

	private static final int QUOTA_STATUS_BULK = 4;

	private static final int QUOTA_DEPLETED_BULK = 5;

	private static final int QUOTA_BELOW_THRESHOLD_BULK = 6;

	private static final int QUOTA_STATE_RESTORE = 7;

	private static final int MIN_BUF_SIZE_VALUE = 100;

	private static final int MAX_BUF_SIZE_VALUE = 5000;

	private static final int DEFAULT_BUF_SIZE_VALUE = 1000;

	private LinkedListQueue quotaMessages = new LinkedListQueue(DEFAULT_BUF_SIZE_VALUE);

	/**
	 * Statistics counter for number of Quota messages that were dropped cause
	 * the queue is full
	 */
	private StatsVar SceQmNumOfDroppedPackets = new StatsVar("QMRDRDropPackets");

	/**
	 * Statistics counter for number of error packets that has been received
	 */
	private StatsVar SceQmNumOfErrorPackets = new StatsVar("QMRDRErrorPackets");

	/** Statistics counter for number of messages that were created to send to API */
	private StatsVar SceQmNumOfCreatedQMIndicationMsgs = new StatsVar("QMRDRQoateIndicationCreation");

	private static final int LOG_OUTPUT_LONG_INTERVAL = 100;

	private final String SLASH_SEPARATOR = "/";

	private static final String CLI_MANAGEMENT_AGENT = "Command=management-agent";

	/**
	 * Subclass represents a Quota Indication Message to be sent to API
	 */
	private class QuotaIndicationMessage {

		private String subscriberID;
		private Quota subscriberQuota;
		private int type;
		private Quota_BULK subs;

		QuotaIndicationMessage(int _type, String _subscriberID, Quota _subscriberQuota, Quota_BULK _subs) {

			type = _type;
			subscriberID = _subscriberID;
			subscriberQuota = _subscriberQuota;
			subs = _subs;

			/* Update number of created quota indication messages */
			SceQmNumOfCreatedQMIndicationMsgs.increaseCount();
		}

		/**
		 * Returns a Quota object.
		 * 
		 * @return a Quota object.
		 */
		public final Quota getQuota() {

			return subscriberQuota;
		}

		/**
		 * Returns a Subscriber ID
		 * 
		 * @return the Subscriber ID
		 */
		public final String getSubsciberID() {

			return subscriberID;
		}

		/**
		 * Returns quota message type
		 * 
		 * @return quota message type
		 */
		public final int getType() {

			return type;
		}

		/**
		 * Returns quota subscriber bulk
		 * 
		 * @return quota subscriber bulk
		 */
		public final Quota_BULK getSubs() {

			return subs;
		}

        /**
         * Accessor for string representation 
         * 
         * @return the string representation
         */
        public String toString() {
            return super.toString();
        }
	}

    
    public MBeanServer getMBeanServer() {
        return super.getMBeanServer();
    }

	/**
	 * Gives subscriber operation handlers access to the event manager API.
	 */
	protected EventManagerApi getEventManagerApiForHandler() {

		return getEventManagerApi();
	}

	/**
	 * Retrieves the name of this MBean.
	 */
	public static String getName() {
		return "SMM:name=SCESubscriberApi";
	}

	/**
	 * @param attributeName  the name of the attribute to get
	 * @return the value of the attribute
	 * @exception AttributeNotFoundException is thrown if the attribute is not found
	 * @exception MBeanException is thrown if an error occurs during getting the attribute
	 * @exception ReflectionException is thrown if there's a Java reflection error
	 * @see #getAttribute
	 */
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {

		preGetAttribute(attributeName);

		if (attributeName.equals("APIs")) {
			return ((ApiProtocolHelper) protocolHelpers.get(apiProtocol)).getApiDescriptions();
		} else if (attributeName.equals("apiLoggingEnabled")) {
			return apiLoggingEnabled ? Boolean.TRUE : Boolean.FALSE;
		} else if (attributeName.equals("redundancyStatus")) {
			return new Integer(smmAgent.getRedundancyStatus());
		} else if (attributeName.equals("quotaIndicationsMaxRate")) {
			return new Long(this.quotaIndicationsMaxRate);
		} else if (attributeName.equals("ignoreCascadeViolation")) {
			return ignoreCascadeViolation ? Boolean.TRUE : Boolean.FALSE;
		} else {
			return super.getAttribute(attributeName);
		}
	}

	/**
	 * @param attribute is the wanted attribute to set
	 * @exception AttributeNotFoundException is thrown if the attribute is not found
	 * @exception InvalidAttributeValueException is thrown if the value is not valid
	 * @exception MBeanException is thrown if some error occurs during setting the
	 * attribute
	 * @exception ReflectionException is thrown if some Java reflection error
	 * occurs during setting the attribute
	 * <code>AttributeNotFoundException</code>
	 * @see #setAttribute
	 */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException {

        preSetAttribute(attribute);

		String attributeName = attribute.getName();
        if (attributeName.equals("apiLoggingEnabled")) {
			if (attribute.getValue() instanceof Boolean) {
				setApiLogging(((Boolean) attribute.getValue()).booleanValue());
			} else
                throw new InvalidAttributeValueException(attribute + "");
        } else if (attributeName.equals("quotaIndicationsMaxRate")) {
			if (attribute.getValue() instanceof Long) {
				// No range check is made. A rate of 0 still lets one send per window pass, because
				// the counter starts at 1.
				quotaIndicationsMaxRate = ((Long) attribute.getValue()).longValue();
			} else
                throw new InvalidAttributeValueException(attribute + "");
        } else if (attributeName.equals("ignoreCascadeViolation")) {
			if (attribute.getValue() instanceof Boolean) {
				setIgnoreCascadeViolation(((Boolean) attribute.getValue()).booleanValue());
			} else
                throw new InvalidAttributeValueException(attribute + "");
        } else {
			super.setAttribute(attribute);
		}
	}

	/**
	 * Meta-data building
	 */
	protected void buildDynamicMBeanInfo() {

		mBeanAttributes = new MBeanAttributeInfo[] {
                new MBeanAttributeInfo("APIs", "java.lang.String[]", "All connected APIs", true, false, false),
				new MBeanAttributeInfo("apiLoggingEnabled", "java.lang.Boolean", "API logging enabled", true, true, false),
				new MBeanAttributeInfo("redundancyStatus", "java.lang.Integer", "redundancy status", true, false, false),
				new MBeanAttributeInfo("quotaIndicationsMaxRate", "java.lang.Long", "quota indication max rate", true, true,
						false),
		        new MBeanAttributeInfo("ignoreCascadeViolation", "java.lang.Boolean", "redundancy status", true, true, false) };

		super.buildDynamicMBeanInfo();
	}

	/**
	 * Default initializations
	 */
	public void postAllRegister() {
	    logcat.info("in postAllRegister");
		// The SCAS BB handler and its quota listener are installed only if no handler was
		// registered before this point. A handler registered earlier is kept.
		if (subHandler == null) {
			// The MBean server is cast to ProxyHandler, so this handler needs a server that
			// implements it.
			subHandler = new ScasbbSubscriberOperationHandler((ProxyHandler) getMBeanServer());
			try {
				// register SubQuotaRdrListener
				subQuotaRdrListener = SubQuotaRdrListener.registerNewInstance(getMBeanServer());
			} catch (Exception e) {
				logcat.error(e.getMessage(), e);
			}
		}

		// Added at index 0 so that apiProtocol's default of 0 resolves to the PRPC helper. Every
		// protocolHelpers.get(apiProtocol) depends on this entry.
		protocolHelpers.add(0, new PrpcApiHelper(this)); // Prpc is the first

		try {
			// If this lookup fails, smmAgent stays null. Every operation that reads redundancy
			// status or calls the agent then fails.
			smmAgent = (SmmAgentMBean) getMBeanServer().invoke(MBeanNames.SMM_AGENT, "getReference", null, null);
		} catch (Exception e) {
			logcat.fatal("Could not retreive reference to SmmAgentMBean - will not be able to process operation calls");
		}

		// get a reference to the SE API handler
		sceApi = (SEApiImpl) SEApiFactory.createSEApi(getMBeanServer());

		super.postAllRegister();
	}

	public void stopMBean() {

		// The parent stops first, then the quota RDR listener is removed. A failure there is only
		// logged.
		super.stopMBean();

		try {
			// remove SubQuotaRdrListener
			disableSubscriberQuotaNotifications();
		} catch (Exception e) {
			logcat.error("error while stopping engage mbean", e); //NOI18N
		}
	}

	/**
	 * Registers the quota RDR listener for the given RDR tags.
	 * 
	 * @param rdrTags
	 * @throws Exception
	 */
	public void enableSubscriberQuotaNotifications(long[] rdrTags) throws Exception {

		SubQuotaRdrListener.registerRdrListener(getMBeanServer(), subQuotaRdrListener, rdrTags);
	}

	/**
	 * Unregisters the quota RDR listener.
	 * 
	 * @throws Exception
	 */
	public void disableSubscriberQuotaNotifications() throws Exception {

		SubQuotaRdrListener.unregisterSubQuotaRdrListsner(getMBeanServer(), subQuotaRdrListener);
	}

	/**
	 * Parses a comma list of RDR tags, trimming spaces. Example: "1, 2,3" becomes [1, 2, 3]. An
	 * empty string gives an empty array, and a non-number throws NumberFormatException.
	 */
	public void enableSubscriberQuotaNotifications(String rdrTags) throws Exception {

		StringTokenizer tokens = new StringTokenizer(rdrTags, COMMA_SEPARATOR, false);
		long[] rdrTagsArr = new long[tokens.countTokens()];

		for (int i = 0; i < rdrTagsArr.length; i++) {
			rdrTagsArr[i] = Long.parseLong(tokens.nextToken().trim());
		}

		enableSubscriberQuotaNotifications(rdrTagsArr);
	}

	/**
	 * @param sessionClientName
	 * @return
	 */
	public static String extractApiName(String sessionClientName, ApiProtocolHelper helper) {
		int helperApiClientSuffixLength = 0;
		if (helper.getApiClientNameSuffix() != null) {
			helperApiClientSuffixLength = helper.getApiClientNameSuffix().length();
		}
		// A negative index means the name is shorter than the suffix. The method returns null
		// instead of letting substring throw.
		int suffixIndex = sessionClientName.length() - helperApiClientSuffixLength;
		if (suffixIndex < 0) {
			logcat.error("Failed to extract api name: failed to cut the suffix (probably the name is too short) - " //NOI18N
					+ sessionClientName);
			return null;
		}
		String sessionNameWithoutSuffix = sessionClientName.substring(0, suffixIndex); // Cut
		// the
		// suffix
		// If agent failed to cut the suffix for some reason, it could just
		// be a name too short. Well, tough shit, cuz we failed.
		int ipAddressUnderscoreIndex = sessionNameWithoutSuffix.lastIndexOf("_");
		// No underscore before the suffix means there is no ip part. This also returns null.
		if (ipAddressUnderscoreIndex < 0) {
			logcat.error("Failed to extract api name: failed to cut the ip (probably the name is too short) - " //NOI18N
					+ sessionClientName);
			return null;
		}
		String apiName = sessionNameWithoutSuffix.substring(0, ipAddressUnderscoreIndex); // Cut
		// the
		// ip
		logcat.debug("Extracted API name " + apiName + " from " + sessionClientName); //NOI18N

		return apiName;
	}

	/**
	 * @param sessionClientName
	 * @return
	 */
	public static String convertClientNameToApiName(String sessionClientName, ApiProtocolHelper helper) {
		// The result of extractApiName is not null-checked before the suffix is appended.
		return extractApiName(sessionClientName, helper) + API_SUFFIX;
	}

	public static String extractApiIp(String sessionClientName, ApiProtocolHelper helper) {
		int helperApiClientSuffixLength = 0;
		if (helper.getApiClientNameSuffix() != null) {
			helperApiClientSuffixLength = helper.getApiClientNameSuffix().length();
		}
		int suffixIndex = sessionClientName.length() - helperApiClientSuffixLength;
		if (suffixIndex < 0) {
			logcat.error("Failed to extract api name: failed to cut the suffix (probably the name is too short) - " //NOI18N
					+ sessionClientName);
			return null;
		}
		String sessionNameWithoutSuffix = sessionClientName.substring(0, suffixIndex); // Cut
		// the
		// suffix
		// If agent failed to cut the suffix for some reason, it could just
		// be a name too short. Well, tough shit, cuz we failed.
		int ipAddressUnderscoreIndex = sessionNameWithoutSuffix.lastIndexOf("_");
		if (ipAddressUnderscoreIndex < 0) {
			logcat.error("Failed to extract api name: failed to cut the ip (probably the name is too short) - " //NOI18N
					+ sessionClientName);
			return null;
		}
		String ip = sessionNameWithoutSuffix.substring(ipAddressUnderscoreIndex + 1); // Cut
		// the
		// ip
		logcat.debug("Extracted API IP " + ip + " from " + sessionClientName); //NOI18N

		return ip;
	}

	/**
	 * Called when an API connects using the given helper. Updates the SMM
	 * configuration.
	 * 
	 * @param clientID
	 *            the name of the client
	 * @param protocol
	 *            the wanted protocol
	 * @param loginPullListener
	 *            <code>true</code> if SCE needs to register loginPull
	 * @param logoutListener
	 *            <code>true</code> if SCE needs to register logout listener with
	 *            the API
	 * @param quotaListener
	 *            the quota listener
	 * @exception Exception
	 *                is thrown if some error occurs during connection
	 */
	public void connectAndRegisterListeners(String clientID, int protocol, boolean loginPullListener, boolean logoutListener, boolean quotaListener)
			throws Exception {

		String lpListener = loginPullListener ? "login-pull " : ""; //NOI18N
		String lListener = logoutListener ? "logout " : ""; //NOI18N
		String qListener = quotaListener ? "quota" : ""; //NOI18N
		String listeners = lpListener + lListener + qListener;
		// Example: pull and logout give "login-pull logout ", and no listeners gives "none".
		String finalString = (listeners.length() > 0) ? listeners : "none"; //NOI18N

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "connect", new String[] {
				clientID,
				finalString }));

		// The index must be a helper already added in postAllRegister, otherwise get throws.
		// apiProtocol is set only after the SMM entry is updated, so a failed update leaves the
		// previous protocol in place.
		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(protocol);

		String apiName = convertClientNameToApiName(clientID, helper);
		SceConfigurationEntry entry = smmAgent.getSceConfigurationEntry(apiName);

		// A login-pull listener selects pull mode, and otherwise push mode. The same value is
		// stored in the SMM entry and passed to the helper, so the two agree.
		short mode = (short) getIntroductionMode(loginPullListener);

		if (entry == null) {
			entry = new SceConfigurationEntry(mode, loginPullListener, logoutListener, false);
		} else {
			entry.setAll(mode, loginPullListener, logoutListener, false);
		}

		smmAgent.updateSceConfigurationEntry(apiName, entry);

		apiProtocol = protocol;
		helper.connectToSCE(clientID, mode, loginPullListener, logoutListener, quotaListener);
	}

	private int getIntroductionMode(boolean loginPullListener) {
		// 3 is push mode, 2 is pull mode
		int mode = 3;
		if (loginPullListener) {
			mode = 2;
		}

		return mode;
	}

	/**
	 * Removes the configuration entry for the given API.
	 * 
	 * @param apiName
	 * @throws Exception
	 */
	public void removeConfigurationEntryFromSmm(String apiName) throws Exception {
		smmAgent.removeSceConfigurationEntry(apiName);
	}

	/**
	 * Called when an API disconnects and must stop being noticed. It is assumed
	 * that the connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client that disconnects
	 * @param protocol
	 *            the wanted protocol
	 */
	public void disconnect(String clientID, int protocol) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "disconnect", new String[] { clientID }));

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(protocol);
		helper.disconnectFromSCE(clientID);
	}

	/**
	 * Gets the version of the agent.
	 * 
	 * @param clientID
	 * @return
	 */
	public String getSceAgentVersion(String clientID) {

		if (apiLoggingEnabled) {
			// Call user log only if api logging is enabled
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "getSceAgentVersion",
					new String[] { clientID }));
		}

		try {
			return (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "emAgentVersion");
		} catch (Exception e) {
			logcat.error(e, e);
		}

		return null;
	}

	/**
	 * Called when an API registers a listener. It is assumed that the
	 * connection is done using the default helper.
	 * 
	 * @param clientName
	 *            the client object name as string
	 * @param pullListener
	 *            <code>true</code> if the client is register for login-pull
	 * @param logoutListener
	 *            <code>true</code> if the clients is registered for logout
	 * @param quotaListener
	 *            <code>true</code> if the client is registered for quota
	 * @exception Exception
	 *                thrown if object name type is incorrect
	 */
	private void registerListener(String clientName, boolean pullListener, boolean logoutListener, boolean quotaListener) throws Exception {
		// Always uses the last connected protocol. The protocol argument of the public register
		// methods is not consulted.
		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);

		String apiName = convertClientNameToApiName(clientName, helper);
		SceConfigurationEntry entry = smmAgent.getSceConfigurationEntry(apiName);
		// A missing entry is created in push mode. The flags below then switch it to pull if
		// login-pull is registered.
		if (entry == null) {
			entry = new SceConfigurationEntry((short) 3, pullListener, logoutListener, false);
		}

		if (pullListener) {
			logcat.debug("Registering login-pull listener for " + clientName); //NOI18N
			entry.setPullNotification(true);
			entry.setMode((short) 2);
			helper.registerLoginPullListener(clientName);
		}

		if (logoutListener) {
			logcat.debug("Registering logout listener for " + clientName); //NOI18N
			entry.setLogoutNotification(true);
			helper.registerLogoutListener(clientName);
		}

		if (quotaListener) {
			logcat.debug("Registering quota listener for " + clientName); //NOI18N
			helper.registerQuotaListener(clientName);
		}

		// The entry is written back once, after all helper registrations succeed. If a helper
		// throws first, the SMM entry is not updated.
		smmAgent.updateSceConfigurationEntry(apiName, entry);
	}

	/**
	 * Called when an API registers a loginPull listener. It is assumed that the
	 * connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client object name as string
	 * @exception Exception
	 *                thrown if object name type is incorrect
	 */
	public void registerLoginPullListener(int protocol, String clientID) throws Exception {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "registerListener", new String[] {
				clientID,
				"login-pull" }));

		registerListener(clientID, true, false, false);
	}

	/**
	 * Called when an API registers a logout listener. It is assumed that the
	 * connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client object name as string
	 * @exception Exception
	 *                thrown if object name type is incorrect
	 */
	public void registerLogoutListener(int protocol, String clientID) throws Exception {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "registerListener", new String[] {
				clientID,
				"logout" }));

		registerListener(clientID, false, true, false);
	}

	/**
	 * Called when an API registers a quota listener. It is assumed that the
	 * connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client object name as string
	 * @exception Exception
	 *                thrown if object name type is incorrect
	 */
	public void registerQuotaListener(int protocol, String clientID) throws Exception {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "registerListener", new String[] {
				clientID,
				"quota" }));

		registerListener(clientID, false, false, true);
	}

	/**
	 * Called when an API unregisters a listener. It is assumed that the
	 * connection is done using the default helper.
	 * 
	 * @param clientName
	 *            the client object name as string
	 * @param pullListener
	 *            <code>true</code> if the client is register for login-pull
	 * @param logoutListener
	 *            <code>true</code> if the clients is registered for logout
	 * @param quotaListener
	 *            <code>true</code> if the client is registered for quota
	 */
	private void unregisterListener(String clientName, boolean pullListener, boolean logoutListener, boolean quotaListener) {
		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);

		String apiName = convertClientNameToApiName(clientName, helper);
		SceConfigurationEntry entry = smmAgent.getSceConfigurationEntry(apiName);
		// Unlike register, unregister does not create a missing entry and does not write the
		// changed entry back to SMM. It only edits the entry object that was returned.
		if (entry != null) {
			if (pullListener) {
				logcat.debug("Unregistering login-pull listener for " + apiName); //NOI18N
				entry.setPullNotification(false);
				entry.setMode((short) 3);
				helper.unregisterLoginPullListener(clientName);
			}

			if (logoutListener) {
				logcat.debug("Unregistering logout listener for " + apiName); //NOI18N
				entry.setLogoutNotification(false);
				helper.unregisterLogoutListener(clientName);
			}

			if (quotaListener) {
				logcat.debug("Unegistering quota listener for " + apiName); //NOI18N
				helper.unregisterQuotaListener(clientName);
			}
		} else {
			logcat.error("No configuration entry exists for " + clientName + " cannot unregister a listener"); //NOI18N
		}
	}

	/**
	 * Called when an API unregisters a loginPull listener. It is assumed that
	 * the connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client object name as string
	 */
	public void unregisterLoginPullListener(int protocol, String clientID) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "unregisterListener", new String[] {
				clientID,
				"login-pull" }));

		unregisterListener(clientID, true, false, false);
	}

	/**
	 * Called when an API unregisters a logout listener. It is assumed that the
	 * connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client object name as string
	 */
	public void unregisterLogoutListener(int protocol, String clientID) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "unregisterListener", new String[] {
				clientID,
				"logout" }));

		unregisterListener(clientID, false, true, false);
	}

	/**
	 * Called when an API unregisters a quota listener. It is assumed that the
	 * connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client object name as string
	 */
	public void unregisterQuotaListener(int protocol, String clientID) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "unregisterListener", new String[] {
				clientID,
				"quota" }));

		unregisterListener(clientID, false, false, true);
	}

	/**
	 * Register default handler
	 */
	public final void registerDefaultSubscriberOperationHandler() {
		registerSubscriberOperationHandler(new DefaultSubscriberOperationHandler());
	}

	/**
	 * Sets the SubscriberOperationHandler of this class
	 * 
	 * @param handler
	 *            the new SubscriberOperationHandler
	 */
	public final void registerSubscriberOperationHandler(SubscriberOperationHandler handler) {
		// Replacing the handler also removes the quota RDR listener, so quota RDRs stop reaching
		// this MBean until notifications are enabled again.
		subHandler = handler;

		// unregisterListener from SubQuotaRdrListener
		try {
			if (subQuotaRdrListener != null) {
				disableSubscriberQuotaNotifications();
			}
		} catch (Exception e) {
			logcat.error("Failed to unregister from SubQuotaRdrListener", e);
		}
	}

	/**
	 * Restores the SCAS BB subscriber operation handler.
	 */
	public void unregisterSubscriberOperationHandler() {
		// Restores SCAS BB handling but does not re-register the quota RDR listener.
		subHandler = new ScasbbSubscriberOperationHandler((ProxyHandler) getMBeanServer());
	}

	/**
	 * Registers a test subscriber operation handler, which only logs quota
	 * updates at debug level and does nothing else.
	 */
	public void registerTestSubscriberOperationHandler() {
		// Every method returns false, so the standard SMM path still runs after this handler. Only
		// quotaUpdate does anything, and only at debug level.
		subHandler = new SubscriberOperationHandler() {

			public boolean getQuotaStatus(SubscriberOperation op) throws Exception {
				return false;
			}

			public boolean login(SubscriberOperation op) throws Exception {
				return false;
			}

			public boolean loginPullResponse(SubscriberOperation op) throws Exception {
				return false;
			}

			public boolean logout(SubscriberOperation op) throws Exception {
				return false;
			}

			public boolean quotaUpdate(SubscriberOperation op) throws Exception {

				if (logcat.isDebugEnabled()) {
					String[] quota = op.getQuota();
					if (quota != null) {
						for (int i = 0; i < quota.length; i++) {
							logcat.debug("updating quota for subscriber " //NOI18N
									+ op.getSubscriberID() + ": " + quota[i]); //NOI18N
						}
					}
				}
				return false;
			}

			public boolean updateNetworkID(SubscriberOperation op) throws Exception {
				return false;
			}

			public boolean updatePolicyProfile(SubscriberOperation op) throws Exception {
				return false;
			}
		};
	}

	/**
	 * Formats parameters as debug messages that are used for all API operations
	 * 
	 * @param subscriberID
	 * @param anonymousID
	 * @param mappings
	 * @param types
	 * @param networkIdAdditive
	 * @param policy
	 * @param quota
	 * @param attributes
	 * @return
	 */
	private String formatOperationDebugMessage(String subscriberID, String anonymousID, String[] mappings, short[] types, boolean networkIdAdditive,
			String[] policy, String[] quota, String[] attributes) {

		// format parameters as messages if not empty and not null
		String mappingsString = null;
		String additiveString = null;
		// Additive is printed only when mappings are present, because it has no meaning without
		// them.
		if (mappings != null && mappings.length > 0) {
			mappingsString = ArrayUtilities.stringArrayToString(mappings, ","); //NOI18N
			additiveString = networkIdAdditive + "";
		}

		String typesString = "";
		if (types != null && types.length > 0) {
			for (int i = 0; i < types.length; i++) {
				if (i != 0) {
					// types values index NetworkID.TYPE_LABELS directly, so each must be a valid
					// label index.
					typesString = typesString.concat(',' + NetworkID.TYPE_LABELS[types[i]]);
				} else {
					typesString = typesString.concat(NetworkID.TYPE_LABELS[types[i]]);
				}
			}
		}

		String policyString = null;
		if (policy != null && policy.length > 0) {
			policyString = ArrayUtilities.stringArrayToString(policy, ","); //NOI18N
		}

		String quotaString = null;
		if (quota != null && quota.length > 0) {
			quotaString = ArrayUtilities.stringArrayToString(quota, ","); //NOI18N
		}

		String attrString = null;
		if (attributes != null && attributes.length > 0) {
			attrString = ArrayUtilities.stringArrayToString(attributes, ","); //NOI18N
		}

		// build operation string representing all parameters that are not empty
		String opMsg = "ID: " + (subscriberID == null ? "N/A" : subscriberID) + (anonymousID == null ? "" : ", AnonymousID: " + anonymousID) //NOI18N
				+ (mappingsString == null ? "" : ", mappings: " + mappingsString) //NOI18N
				+ (typesString.length() == 0 ? "" : ", types: " + typesString) //NOI18N
				+ (additiveString == null ? "" : ", additive: " + additiveString) //NOI18N
				+ (policyString == null ? "" : ", policy: " + policyString) //NOI18N
				+ (quotaString == null ? "" : ", quota: " + quotaString) //NOI18N
				+ (attrString == null ? "" : ", attributes: " + attrString); //NOI18N

		return opMsg;
	}

	/**
	 * @param operationName  the operation name
	 * @param params  the parameters
	 * @param signature  the operation's signature
	 * @return the result
	 * @throws MBeanException is thrown if some error occurs during operation
	 * invocation
	 * @throws ReflectionException is thrown if some Java reflection error occurs
	 * during operation invocation
	 * <code>MBeanException</code>
	 * @see #invoke
	 */
	public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {

		if (operationName.equals(IPV6_LOGIN)) {
			try {
				return this.ipv6Login((String) params[0], (String[]) params[1], (short[]) params[2], ((Boolean) params[3]).booleanValue(),
						(String[]) params[4], (String[]) params[5], (String[]) params[6], (int[]) params[7], (byte[]) params[8]);
			} catch (Exception ex) {
				logcat.error(IPV6_LOGIN + " invoke failure :: " + (String) params[0], ex); //NOI18N
				throw new MBeanException(ex);
			}
		} else if (operationName.equals(LOGIN)) {
			// Overloads are chosen by argument count. 6 is the plain login and 11 is the login
			// with extended attributes. Any other count drops through to super.invoke.
			if (params.length == 6) {
				try {
					return this.login((String) params[0], (String[]) params[1], (short[]) params[2], ((Boolean) params[3]).booleanValue(),
							(String[]) params[4], (String[]) params[5]);
				} catch (Exception ex) {
					logcat.error(LOGIN + " invoke failure :: " + (String) params[0], ex); //NOI18N
					throw new MBeanException(ex);
				}
			} else if (params.length == 11) {
				try {
					return this.login((String) params[0], (String[]) params[1], (short[]) params[2], ((Boolean) params[3]).booleanValue(),
							(String[]) params[4], (String[]) params[5], (long[]) params[6], (long[]) params[7], (byte[]) params[8],
							(byte[]) params[9], (String[]) params[10]);
				} catch (Exception ex) {
					logcat.error(LOGIN + " with ESA invoke failure :: " + (String) params[0], ex); //NOI18N
					throw new MBeanException(ex);
				}
			}
		} else if (operationName.equals(IPV6_LOGOUT)) {
			try {
				this.ipv6Logout((String) params[0], (short[]) params[1], (long[]) params[2], (long[]) params[3], (short[]) params[4]);
				return null;
			} catch (Exception ex) {
				logcat.error(IPV6_LOGOUT + " invoke failure :: " + (String) params[0], ex); //NOI18N
				throw new MBeanException(ex);
			}
		} else if (operationName.equals(LOGOUT)) {
			try {
				this.logout((String) params[0], (String[]) params[1], (short[]) params[2]);
				return null;
			} catch (Exception ex) {
				logcat.error(LOGOUT + " invoke failure :: " + (String) params[0], ex); //NOI18N
				throw new MBeanException(ex);
			}
		} else if (operationName.equals(LOGIN_PULL_RESPONSE)) {
			// Pull-response overloads by count: 6 plain, 7 with additive flag, 11 with extended
			// attributes, 12 with extended attributes and additive flag.
			if (params.length == 6) {
				try {
					this.loginPullResponse((String) params[0], (String) params[1], (String[]) params[2], (short[]) params[3], (String[]) params[4], (String[]) params[5]);
					return null;
				} catch (Exception ex) {
					logcat.error(LOGIN_PULL_RESPONSE + "_6 invoke failure :: " + (String) params[0], ex); //NOI18N
					throw new MBeanException(ex);
				}
			} else if (params.length == 7) {
				try {
					this.loginPullResponse((String) params[0], (String) params[1], (String[]) params[2], (short[]) params[3], (String[]) params[4], (String[]) params[5], ((Boolean) params[6]).booleanValue());
					return null;
				} catch (Exception ex) {
					logcat.error(LOGIN_PULL_RESPONSE + "_7 invoke failure :: " + (String) params[0], ex); //NOI18N
					throw new MBeanException(ex);
				}
			} else if (params.length == 11) {
				try {
					this.loginPullResponse((String) params[0], (String) params[1], (String[]) params[2], (short[]) params[3], (String[]) params[4], (String[]) params[5], (long[]) params[6], (long[]) params[7], (byte[]) params[8], (byte[]) params[9], (String[]) params[10]);
					return null;
				} catch (Exception ex) {
					logcat.error(LOGIN_PULL_RESPONSE + "_11 invoke failure :: " + (String) params[0], ex); //NOI18N
					throw new MBeanException(ex);
				}
			} else if (params.length == 12) {
				try {
					this.loginPullResponse((String) params[0], (String) params[1], (String[]) params[2], (short[]) params[3], (String[]) params[4], (String[]) params[5], (long[]) params[6], (long[]) params[7], (byte[]) params[8], (byte[]) params[9], (String[]) params[10], ((Boolean) params[11]).booleanValue());
					return null;
				} catch (Exception ex) {
					logcat.error(LOGIN_PULL_RESPONSE + "_12 invoke failure :: " + (String) params[0], ex); //NOI18N
					throw new MBeanException(ex);
				}
			}
		} else if (operationName.equals(POLICY_PROFILE_UPDATE)) {
			try {
				this.policyProfileUpdate((String) params[0], (String[]) params[1]);
				return null;
			} catch (Exception ex) {
				logcat.error(POLICY_PROFILE_UPDATE + " invoke failure :: " + (String) params[0], ex); //NOI18N
				throw new MBeanException(ex);
			}
		} else if (operationName.equals(QUOTA_UPDATE)) {
			try {
				this.quotaUpdate((String) params[0], (String[]) params[1]);
				return null;
			} catch (Exception ex) {
				logcat.error(QUOTA_UPDATE + " invoke failure :: " + (String) params[0], ex); //NOI18N
				throw new MBeanException(ex);
			}
		} else if (operationName.equals(NETWORK_ID_UPDATE)) {
			try {
				this.networkIDUpdate((String) params[0], (String[]) params[1], (short[]) params[2], ((Boolean) params[3]).booleanValue());
				return null;
			} catch (Exception ex) {
				logcat.error(NETWORK_ID_UPDATE + " invoke failure :: " + (String) params[0], ex); //NOI18N
				throw new MBeanException(ex);
			}
		}

		return super.invoke(operationName, params, signature);
	}

	public Arguments login(String subscriberID, String[] mappings, short[] types, boolean networkIdAdditive, String[] policy, String[] quota)
			throws Exception {
		String[] attriubtes = null;
		return login(subscriberID, mappings, types, networkIdAdditive, policy, quota, attriubtes);
	}

	/**
	 * Called when a login operation should be performed to the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param mappings
	 *            a list of mappings for the subscriber
	 * @param types
	 *            a list of network IDtypes for each mapping
	 * @param networkIdAdditive
	 *            network ID addition flag value
	 * @param policy
	 *            the policy that the SCE should set
	 * @param quota
	 *            the quota requests that the SCE should perform as well as other
	 *            Quota information arguments
	 * @param esaCodeArray
	 *            network order format int.
	 * @param esaVendorIdArray
	 *            network order format int.
	 * @param esaFlagsArray
	 *            list of flags asist.
	 * @param esaDataTypeArray
	 *            list of data-type of the esaData element.
	 * @param esaDataArray
	 *            list of actual data in base64 encoded string form.
	 * @return a set of input statistics variables and output statistics
	 * variables.
	 * @throws Exception
	 *             is throw if not all subscribers and mappings were logged.
	 */
	public Arguments login(String subscriberID, String[] mappings, short[] types, boolean networkIdAdditive, String[] policy, String[] quota,
			long[] esaCodeArray, long[] esaVendorIdArray, byte[] esaFlagsArray, byte[] esaDataTypeArray, String[] esaDataArray) throws Exception {

		// This variant checks standby before logging, so an ignored call leaves no API log entry.
		// The other login forms log first.
		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring login operation on standby SCE"); //NOI18N
			return null;
		}

		Arguments result = null;
		try {
			ExtendedAttributes esa = new ExtendedAttributes(esaCodeArray, esaVendorIdArray, esaDataTypeArray, esaDataArray);

			if (apiLoggingEnabled) {

				String params = formatOperationDebugMessage(subscriberID, null, mappings, types, networkIdAdditive, policy, quota, null);

				UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] { LOGIN,
						params + esa.toString() }));
			}

			SubscriberOperation op = new SubscriberOperation(subscriberID, null, mappings == null ? null : new NetworkID(mappings, types),
					networkIdAdditive, policy, quota);

			// A handler returning true has fully handled the login. The SMM call and the SML
			// handlers are then skipped.
			if (!subHandler.login(op)) {

				// With add-on packages enabled, the packageId tunable is checked and rewritten
				// before it reaches SMM. An invalid value aborts the login with
				// IllegalArgumentException.
				if (SmmAgentMBean.isAddOnPackagesEnabled() && op.tunable_names != null) {
                 
					// find the packageID index
					int index = findPackageIndex(op.tunable_names);
					if (index >= 0) {
						op.tunable_values[index] = validateAndReturnBaseAndAddOnPackage(op.tunable_values[index]);
					}

				}

				// A subscriber is created only when mappings are given. A login without mappings
				// only updates an existing subscriber.
				boolean createSubIfNotExists = (mappings != null);

				// type 3 is an IPv6 mapping
				if (types != null && (types == SubscriberMappings.ALL_IPV6_MAPPINGS || types[0] == 3)) {
					int[] ips = null;
					byte[] prefix = null;
					NetworkID nid = op.networkIDs;
					if (nid != null) {
						long[] ipv6Part1 = nid.getIPs();
						long[] ipv6Part2 = nid.getIPsPart2();
						ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
						prefix = IPV6Utilities.getIPv6PrefixAsByteArray(nid.getIPV6Prefix());
					}
					// IPv6 addresses go as 32-bit words plus prefix bytes.
					result = smmAgent.ipv6Login(subscriberID, op.tunable_names, op.tunable_values, 255, ips, prefix,
							null /* vpns */, createSubIfNotExists, false, networkIdAdditive, esaCodeArray, esaVendorIdArray, esaFlagsArray,
							esaDataTypeArray, esaDataArray);
				} else {
					long[] ips = null;
					long[] masks = null;
					String[] vpns = null;
					NetworkID nid = op.networkIDs;
					// If VPN names are present, the tunneled addresses and masks are sent in place
					// of the plain ones.
					if (nid != null) {
						vpns = nid.getVpnNames();
						if (vpns == null) {
							ips = nid.getIPs();
							masks = nid.getMasks();
						} else {
							ips = nid.getTunneledIPs();
							masks = nid.getTunneledMasks();
						}
					}
					result = smmAgent.login(subscriberID, op.tunable_names, op.tunable_values, ips, masks, vpns, createSubIfNotExists,
							networkIdAdditive, esaCodeArray, esaVendorIdArray, esaFlagsArray, esaDataTypeArray, esaDataArray);
				}

				// SML party handlers run only after the SMM login returned. They are skipped when
				// the handler took over.
				runSMLHandlers(op);
			}
		} catch (Exception ex) {

			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + LOGIN, ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { LOGIN,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		// A null result, from standby or a handled login, skips error mapping. A non-null result
		// throws if its error codes map to any exception.
		if (result != null) {
			handleOperationErrors(subscriberID, LOGIN, result);
		}

		return result;
	}

	/**
	 * Called when a login operation should be performed to the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param mappings
	 *            a list of mappings for the subscriber
	 * @param types
	 *            a list of network IDtypes for each mapping
	 * @param policy
	 *            the policy that the SCE should set
	 * @param quota
	 *            the quota requests that the SCE should perform as well as other
	 *            Quota information arguments
	 * @param attributes
	 *            extended attributes
	 * @return a set of input statistics variables and output statistics
	 *         variables.
	 * @throws Exception
	 *             is throw if not all subscribers and mappings were logged.
	 */
	public Arguments login(String subscriberID, String[] mappings, short[] types, boolean networkIdAdditive, String[] policy, String[] quota,
			String[] attributes) throws Exception {

		if (apiLoggingEnabled) {

			String params = formatOperationDebugMessage(subscriberID, null, mappings, types, networkIdAdditive, policy, quota, attributes);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] { LOGIN, params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring login operation on standby SCE"); //NOI18N
			return null;
		}

		Arguments result = null;
		try {
			SubscriberOperation op = new SubscriberOperation(subscriberID, null, mappings == null ? null : new NetworkID(mappings, types),
					networkIdAdditive, policy, quota, attributes);

			if (!subHandler.login(op)) {

				if (SmmAgentMBean.isAddOnPackagesEnabled() && op.tunable_names != null) {
	                int index = findPackageIndex(op.tunable_names);
	                if(index >= 0) {
	                    op.tunable_values[index]=validateAndReturnBaseAndAddOnPackage(op.tunable_values[index]);
	                }
	            }

				boolean createSubIfNotExists = (mappings != null);

				// Same IPv6 selection as the extended-attribute login. Only the first type or the
				// shared constant is checked.
				if (types != null && (types == SubscriberMappings.ALL_IPV6_MAPPINGS || types[0] == 3)) {
					int[] ips = null;
					byte[] prefix = null;
					NetworkID nid = op.networkIDs;
					if (nid != null) {
						long[] ipv6Part1 = nid.getIPs();
						long[] ipv6Part2 = nid.getIPsPart2();
						ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
						prefix = IPV6Utilities.getIPv6PrefixAsByteArray(nid.getIPV6Prefix());
					}
					result = smmAgent.ipv6Login(subscriberID, op.tunable_names, op.tunable_values, 255, ips, prefix,
							null /* vpns */, createSubIfNotExists, false, networkIdAdditive, null, null, null, null, null);
				} else {
					long[] ips = null;
					long[] masks = null;
					String[] vpns = null;
					NetworkID nid = op.networkIDs;
					if (nid != null) {
						vpns = nid.getVpnNames();
						if (vpns == null) {
							ips = nid.getIPs();
							masks = nid.getMasks();
						} else {
							ips = nid.getTunneledIPs();
							masks = nid.getTunneledMasks();
						}
					}
					result = smmAgent.login(subscriberID, op.tunable_names, op.tunable_values, ips, masks, vpns, createSubIfNotExists, networkIdAdditive, (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
				}

				runSMLHandlers(op);
			}
		} catch (Exception ex) {

			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + LOGIN, ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { LOGIN,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, LOGIN, result);
		}

		return result;
	}

	/**
	 * Return base Package and Add On Package value
	 * 
	 * @param tunablevalue
	 * @return base Package and Add On Package value
	 * @throws Exception
	 */
	 private String validateAndReturnBaseAndAddOnPackage(String tunablevalue) throws Exception {
	        
	        // [0] = base package and [1] = add-on packages
	        String[] baseAndAddOn = new String[2];
	        try {
	            logcat.debug("PackageID String is " + tunablevalue);
	            // With no comma the value must be a plain integer base package and is returned
	            // unchanged. Example: "7" returns "7" and "x" throws.
	            if (!tunablevalue.contains(COMMA_SEPARATOR)) {
	                 
	                // First check if its a base package
	                try {
	                    Integer.valueOf(tunablevalue).intValue();
	                    return tunablevalue;
	                 } catch (NumberFormatException numex) {
	                     logcat.error("Illegal PackageId" + numex.getMessage());
	                     throw new IllegalArgumentException("Illegal PackageId");
	                 }

	            } else {
	                
	                // Now check if they are add-on packages. String will be in the format packageId,add1,add2,...
	                String[] stokens = tunablevalue.split(COMMA_SEPARATOR);
	                // Example: "5,30,7" gives count 3, base "5" and add-ons [30, 7].
	                int count = stokens.length; // Total tokens including base package
	                logcat.debug(" Total tokens in the packageId string including base package "+count);
	                // tokenize the packageId string
	                String basepackageValue = stokens[0];
	                int[] addonpackages = new int[count - 1];
	                // create a list of the add-on packages to be used for checking duplicate values.
	                List<Integer> addOnIntList = new ArrayList<Integer>();
	                StringBuffer addOnPackageValue = new StringBuffer();
	                
	                baseAndAddOn[0] = basepackageValue;
	                logcat.debug("Base package value "+baseAndAddOn[0]);
	                // at most 10 add-on packages besides the base package
	                if (count > 1 && count <= 11) {

	                    for (int i = 0; i < count - 1; i++) {
	                        String val = null;
	                        try {
	                            val = stokens[i + 1];
	                            addonpackages[i] = Integer.parseInt(val);
	                        } catch (NumberFormatException e) {
	                            logcat.error("NumberFormatException..Illegal Add-On Package values "+val);
	                            throw new IllegalArgumentException("Illegal Add-On Package values");
	                        }

	                        // Each add-on must be new and within 1..200. Example: "5,3,3" fails as
	                        // a duplicate, and "5,0" fails the range check.
	                        if (!addOnIntList.contains(addonpackages[i])) {
	                            // Check range
	                            if (addonpackages[i] >= ADD_ON_PACKAGE_ID_MIN && addonpackages[i] <= ADD_ON_PACKAGE_ID_MAX ) {
	                                // add this value in the list
	                                addOnIntList.add(addonpackages[i]);
	                            } else {
	                                logcat.error("Add-On Package values should be between "+ADD_ON_PACKAGE_ID_MIN+" to "+ADD_ON_PACKAGE_ID_MAX +". The current value is  " + val);
	                                throw new IllegalArgumentException("Add-On Package values should be between "+ADD_ON_PACKAGE_ID_MIN+" to "+ADD_ON_PACKAGE_ID_MAX);
	                            }

	                        } else {
	                            logcat.error("Add-On Package values should be unique.The current value is "+val);
	                            throw new IllegalArgumentException("Add-On Package values should be unique");
	                        }
	                       
	                    }
	                    
	                 // sorting of integer Array   
	                    Arrays.sort(addonpackages,0,addonpackages.length);
	                    for(int i =0 ; i< addonpackages.length ; i++){
	                        addOnPackageValue = addOnPackageValue.append(String.valueOf(addonpackages[i]));
	                        if(i != addonpackages.length -1){
	                            addOnPackageValue = addOnPackageValue.append(COMMA_SEPARATOR);
	                        }
	                    }
	                    
	                    logcat.debug(" Add on package value "+addOnPackageValue.toString());
	                    
	                    baseAndAddOn[1] = addOnPackageValue.toString();
	                    
	                } else if(count > 11){
	                    throw new IllegalArgumentException("Add on Package can't be more than 10");
	                    
	                  }
	            }

	        } catch (Exception ex) {
	            throw ex;
	        }
	    // Return the string with base package(integer) + "," + all add-on packages.
	      if(baseAndAddOn[1] != null){
	          return baseAndAddOn[0].concat("," + baseAndAddOn[1]);
	      }
	      return baseAndAddOn[0];
	   }

	/**
	 * @param tunable_names
	 */
	private int findPackageIndex(String[] tunable_names) {
		
		// find the packageID index
		int index = 0;
		// Matches "packageId" without regard to case and returns the first match, or -1 when
		// absent.
		for (; index < tunable_names.length; index++) {
			if (tunable_names[index].equalsIgnoreCase(PACKAGE_ID)) {
				break;
			}
		}

		// if found return index
		if (index < tunable_names.length) {
			return index;

		}
		
		return -1;

	}

	/**
	 * Called when a IPv6 login operation should be performed to the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param mappings
	 *            a list of mappings for the subscriber
	 * @param types
	 *            a list of network IDtypes for each mapping
	 * @param networkIdAdditive
	 *            network ID addition flag value
	 * @param policy
	 *            the policy that the SCE should set
	 * @param quota
	 *            the quota requests that the SCE should perform as well as other
	 *            Quota information arguments
	 * @param attributes
	 *            extended attributes
	 * @param ips
	 *            IPv6 addresses as int array
	 * @param prefix
	 *            IPv6 prefixes
	 * @return a set of input statistics variables and output statistics
	 *         variables.
	 * @throws Exception
	 *             is throw if not all subscribers and mappings were logged.
	 */
	public Arguments ipv6Login(String subscriberID, String[] mappings, short[] types, boolean networkIdAdditive, String[] policy, String[] quota,
			String[] attributes, int[] ips, byte[] prefix) throws Exception {
		
		if (apiLoggingEnabled) {
			String params = formatOperationDebugMessage(subscriberID, null, mappings, types, networkIdAdditive, policy, quota, attributes);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] { LOGIN, params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring login operation on standby SCE"); //NOI18N
			return null;
		}

		Arguments result = null;
		try {
			SubscriberOperation op = new SubscriberOperation(subscriberID, null, mappings == null ? null : new NetworkID(mappings, types),
					networkIdAdditive, policy, quota, attributes);

			if (!subHandler.login(op)) {

				if (SmmAgentMBean.isAddOnPackagesEnabled() && op.tunable_names != null) {

					// find the packageID index
					int index = findPackageIndex(op.tunable_names);
					if (index >= 0) {
						op.tunable_values[index] = validateAndReturnBaseAndAddOnPackage(op.tunable_values[index]);
					}

				}

				boolean createSubIfNotExists = (mappings != null);
				// The caller supplies ips and prefix directly. mappings only decide subscriber
				// creation and the handler input, and are not converted here.
				result = smmAgent.ipv6Login(subscriberID, op.tunable_names, op.tunable_values, 255, ips, prefix,
						null /* vpns */, createSubIfNotExists, false, networkIdAdditive, null, null, null, null, null);

				runSMLHandlers(op);
			}

		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + LOGIN, ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { LOGIN,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, LOGIN, result);
		}

		return result;
	}

	/**
	 * Called when a bulk login operation should be performed to the SCE. The
	 * operation is performed on all subscribers in the given bulk.
	 * 
	 * @param subsBulk
	 *            the subscibers as bulk information
	 * @return the operation results, <code>null</code> for a successful
	 *         operation and an exception for a failed operation
	 */
	public Object[] loginBulk(Login_BULK subsBulk) {

		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION, new String[] { "loginBulk",
					subsBulk.getSize() + "" }));
		}

		// The bulk is processed one subscriber at a time through the single-login path. Each
		// failure is stored at its index and does not stop the rest.
		SubscriberData[] subs = subsBulk.getSubscribers();
		Object[] result = new Object[subs.length];

		// On an ignored standby call, the all-null array looks the same as full success.
		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring loginBulk operation on standby SCE"); //NOI18N
			return result;
		}

		for (int i = 0; i < subs.length; i++) {
			try {
				SubscriberData sub = subs[i];
				ExtendedAttributes esa = sub.getExtendedAttributes();
				// Subscribers with extended attributes take the 11-argument login, and the rest
				// take the plain one.
				if (esa != null) {
					login(sub.getSubscriberID(), sub.getMappings(), sub.getTypes(), sub.getAdditiveFlag(), sub.getPolicyStrings(), sub
							.getQuotaOperationStrings(), esa.getEsaCode(), esa.getVendorId(), esa.getEsaFlags(), esa.getEsaDataType(),
							esa.getEsaData());
				} else {
					login(sub.getSubscriberID(), sub.getMappings(), sub.getTypes(), sub.getAdditiveFlag(), sub.getPolicyStrings(), sub
							.getQuotaOperationStrings());
				}
				result[i] = null;
			} catch (Exception ex) {
				result[i] = ex;
			}
		}

		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION_END, new String[] {
					"loginBulk",
					subsBulk.getSize() + "" }));
		}

		return result;
	}

	/**
	 * Called when a login pull response should be performed to the SCE.
	 * 
	 * @param subscriberID
	 *            the real subscriber ID
	 * @param anonymousSubscriberID
	 *            the anonymous subscriber ID
	 * @param mappings
	 *            a list of mappings for the subscriber
	 * @param types
	 *            a list of network IDtypes for each mapping
	 * @param policy
	 *            the policy that the SCE should set
	 * @param quota
	 *            the quota requests that the SCE should perform as well as other
	 *            Quota information arguments
	 * @throws Exception
	 *             is throw if not all subscribers and mappings were logged.
	 */
	public void loginPullResponse(String subscriberID, String anonymousSubscriberID, String[] mappings, short[] types, String[] policy,
			String[] quota) throws Exception {

		String[] attributes = null;
		this.loginPullResponse(subscriberID, anonymousSubscriberID, mappings, types, policy, quota, attributes);
	}

	public void loginPullResponse(String subscriberID, String anonymousSubscriberID, String[] mappings, short[] types, String[] policy,
			String[] quota, boolean isNetworkAdditive) throws Exception {

		String[] attributes = null;
		this.loginPullResponse(subscriberID, anonymousSubscriberID, mappings, types, policy, quota, attributes, isNetworkAdditive);
	}

	public void loginPullResponse(String subscriberID, String anonymousSubscriberID, String[] mappings, short[] types, String[] policy,
			String[] quota, long[] esaCodeArray, long[] esaVendorIdArray, byte[] esaFlagsArray, byte[] esaDataTypeArray, String[] esaDataArray,
			boolean isNetworkAdditive) throws Exception {

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring loginPullResponse operation on standby SCE"); //NOI18N
			return;
		}

		Arguments result = null;
		try {
			ExtendedAttributes esa = new ExtendedAttributes(esaCodeArray, esaVendorIdArray, esaDataTypeArray, esaDataArray);

			if (apiLoggingEnabled) {
				String params = formatOperationDebugMessage(subscriberID, anonymousSubscriberID, mappings, types, isNetworkAdditive, policy,
						quota, null);

				UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] {
						LOGIN_PULL_RESPONSE,
						params + esa.toString() }));
			}

			NetworkID nid = mappings == null ? null : new NetworkID(mappings, types);
			SubscriberOperation op = new SubscriberOperation(subscriberID, anonymousSubscriberID, nid, isNetworkAdditive, policy, quota);
			if (!subHandler.login(op)) {
				if (SmmAgentMBean.isAddOnPackagesEnabled() && op.tunable_names != null) {

					// find the packageID index
					int index = findPackageIndex(op.tunable_names);
					if (index >= 0) {
						op.tunable_values[index] = validateAndReturnBaseAndAddOnPackage(op.tunable_values[index]);
					}

				}

				if (types != null && (types == SubscriberMappings.ALL_IPV6_MAPPINGS || types[0] == 3)) {
					int[] ips = null;
					byte[] prefix = null;

					if (nid != null) {
						long[] ipv6Part1 = nid.getIPs();
						long[] ipv6Part2 = nid.getIPsPart2();
						ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
						prefix = IPV6Utilities.getIPv6PrefixAsByteArray(nid.getIPV6Prefix());
					}

					result = smmAgent.ipv6PullResponse(anonymousSubscriberID, subscriberID, op.tunable_names, op.tunable_values,
							255, ips, prefix, null /* vpns */, isNetworkAdditive, esaCodeArray, esaVendorIdArray,
							esaFlagsArray, esaDataTypeArray, esaDataArray);
				} else {
					// In pull mode, VPN mappings are rejected before SMM is called.
					if (nid != null && nid.getVpnNames() != null) {
						throw new SubscriberMappingException("VPNs are not supported in pull mode");
					}
					String[] vpns = null;
					// This path reads op.networkIDs directly, so a non-IPv6 pull response needs
					// non-null mappings.
					result = smmAgent.pullResponse(anonymousSubscriberID, subscriberID, op.tunable_names, op.tunable_values,
							op.networkIDs.getIPs(), op.networkIDs.getMasks(), 0L, vpns, op.networkIdAdditive, esaCodeArray, esaVendorIdArray,
							esaFlagsArray, esaDataTypeArray, esaDataArray);
				}

				runSMLHandlers(op);
			}
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] {
						LOGIN_PULL_RESPONSE,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, LOGIN_PULL_RESPONSE, result);
		}
	}

	public void loginPullResponse(String subscriberID, String anonymousSubscriberID, String[] mappings, short[] types, String[] policy,
			String[] quota, long[] esaCodeArray, long[] esaVendorIdArray, byte[] esaFlagsArray, byte[] esaDataTypeArray, String[] esaDataArray)
			throws Exception {

		// Without an explicit flag, pull responses add network IDs to existing ones.
		boolean isNetworkAdditive = true;
		this.loginPullResponse(subscriberID, anonymousSubscriberID, mappings, types, policy, quota, esaCodeArray, esaVendorIdArray, esaFlagsArray,
				esaDataTypeArray, esaDataArray, isNetworkAdditive);
	}

	public void loginPullResponse(String subscriberID, String anonymousSubscriberID, String[] mappings, short[] types, String[] policy,
			String[] quota, String[] attributes, boolean isNetworkAdditive) throws Exception {

		if (apiLoggingEnabled) {
			String params = formatOperationDebugMessage(subscriberID, anonymousSubscriberID, mappings, types, isNetworkAdditive, policy, quota, attributes);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] {
					LOGIN_PULL_RESPONSE,
					params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring loginPullResponse operation on standby SCE"); //NOI18N
			return;
		}

		Arguments result = null;
		try {
			NetworkID nid = mappings == null ? null : new NetworkID(mappings, types);
			SubscriberOperation op = new SubscriberOperation(subscriberID, anonymousSubscriberID, nid, isNetworkAdditive, policy, quota, attributes);
			if (!subHandler.login(op)) {
				if (SmmAgentMBean.isAddOnPackagesEnabled() && op.tunable_names != null) {

					// find the packageID index
					int index = findPackageIndex(op.tunable_names);
					if (index >= 0) {
						op.tunable_values[index] = validateAndReturnBaseAndAddOnPackage(op.tunable_values[index]);
					}

				}

				if (types != null && (types == SubscriberMappings.ALL_IPV6_MAPPINGS || types[0] == 3)) {
					int[] ips = null;
					byte[] prefix = null;

					if (nid != null) {
						long[] ipv6Part1 = nid.getIPs();
						long[] ipv6Part2 = nid.getIPsPart2();
						ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
						prefix = IPV6Utilities.getIPv6PrefixAsByteArray(nid.getIPV6Prefix());
					}

					result = smmAgent.ipv6PullResponse(anonymousSubscriberID, subscriberID, op.tunable_names, op.tunable_values,
							255, ips, prefix, null /* vpns */, isNetworkAdditive, null, null, null, null, null);
				} else {
					if (nid != null && nid.getVpnNames() != null) {
						throw new SubscriberMappingException("VPNs are not supported in pull mode");
					}
					String[] vpns = null;
					result = smmAgent.pullResponse(anonymousSubscriberID, subscriberID, op.tunable_names, op.tunable_values, op.networkIDs.getIPs(), op.networkIDs.getMasks(), 0L, vpns, op.networkIdAdditive, (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
				}

				runSMLHandlers(op);
			}
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] {
						LOGIN_PULL_RESPONSE,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, LOGIN_PULL_RESPONSE, result);
		}
	}

	public void loginPullResponse(String subscriberID, String anonymousSubscriberID, String[] mappings, short[] types, String[] policy,
			String[] quota, String[] attributes) throws Exception {
		boolean isNetworkAdditive = true;
		this.loginPullResponse(subscriberID, anonymousSubscriberID, mappings, types, policy, quota, attributes, isNetworkAdditive);
	}

	/**
	 * Called when a bulk login pull response operation should be performed to
	 * the SCE. The operation is performed on all subscribers in the given bulk.
	 * 
	 * @param subsBulk
	 *            the subscibers as bulk information
	 * @return the operation results, <code>null</code> for a successful
	 *         operation and an exception for a failed operation
	 */
	public Object[] loginPullResponseBulk(LoginPullResponse_BULK subsBulk) {

		SubscriberData[] subs = subsBulk.getSubscribers();
		Object[] result = new Object[subs.length];

		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION, new String[] { "loginPullBulkResponse",
					subsBulk.getSize() + "" }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring loginPullResponseBulk operation on standby SCE"); //NOI18N
			return result;
		}

		for (int i = 0; i < subs.length; i++) {
			try {
				SubscriberData sub = subs[i];
				ExtendedAttributes esa = sub.getExtendedAttributes();
				if (esa != null) {
					loginPullResponse(sub.getSubscriberID(), sub.getAnonymousID(), sub.getMappings(), sub.getTypes(), sub.getPolicyStrings(), sub.getQuotaOperationStrings(), esa.getEsaCode(), esa.getVendorId(), esa.getEsaFlags(), esa.getEsaDataType(), esa.getEsaData());
				} else {
					loginPullResponse(sub.getSubscriberID(), sub.getAnonymousID(), sub.getMappings(), sub.getTypes(), sub.getPolicyStrings(), sub.getQuotaOperationStrings());
				}
                result[i] = null;
            } catch (Exception e) {
                result[i] = e;
            }
        }

        if (apiLoggingEnabled) {
            UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION_END, new String[] { "loginPullBulkResponse",
                    subsBulk.getSize() + "" }));
        }

        return result;
    }

	/**
	 * Called when a network ID change operation should be performed to the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param mappings
	 *            a list of mappings for the subscriber
	 * @param types
	 *            a list of network ID types for each mapping
	 * @param additive
	 *            if <code>true</code> network IDs should be added to existing
	 *            ones, otherwise should replace them
	 * @throws Exception
	 *             is throw if not all subscribers and mappings were logged.
	 */
	public void networkIDUpdate(String subscriberID, String[] mappings, short[] types, boolean additive) throws Exception {

		if (apiLoggingEnabled) {
			String params = formatOperationDebugMessage(subscriberID, null, mappings, types, additive, null, null, null);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] { NETWORK_ID_UPDATE,
					params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring networkIDUpdate operation on standby SCE"); //NOI18N
			return;
		}

		Arguments result = null;
		try {
			SubscriberOperation op = new SubscriberOperation(subscriberID, null, mappings == null ? null : new NetworkID(mappings, types),
					additive, null, null);

			if (types != null && (types == SubscriberMappings.ALL_IPV6_MAPPINGS || types[0] == 3)) {
				int[] ips = null;
				byte[] prefix = null;

				NetworkID nid = op.networkIDs;
				if (nid != null) {
					long[] ipv6Part1 = nid.getIPs();
					long[] ipv6Part2 = nid.getIPsPart2();
					ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
					prefix = IPV6Utilities.getIPv6PrefixAsByteArray(nid.getIPV6Prefix());
				}
				if (!subHandler.updateNetworkID(op)) {
					// Updates network IDs through login with no tunables and no creation, so a
					// missing subscriber is not created.
					result = smmAgent.ipv6Login(subscriberID, null, null, 255, ips, prefix, null /* vpns */, false, false, additive, null, null, null, null, null);

					runSMLHandlers(op);
				}
			} else {
				long[] ips = null;
				long[] masks = null;
				String[] vpns = null;

				NetworkID nid = op.networkIDs;
				if (nid != null) {
					if (nid != null) {
						vpns = nid.getVpnNames();
						if (vpns == null) {
							ips = nid.getIPs();
							masks = nid.getMasks();
						} else {
							ips = nid.getTunneledIPs();
							masks = nid.getTunneledMasks();
						}
					}
				}

				if (!subHandler.updateNetworkID(op)) {
					// Same as the IPv6 branch: login with null tunables and no creation, only
					// changing mappings.
					result = smmAgent.login(subscriberID, null, null, ips, masks, vpns, false, additive, (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);

					runSMLHandlers(op);
				}
			}
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + NETWORK_ID_UPDATE, ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { NETWORK_ID_UPDATE,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, NETWORK_ID_UPDATE, result);
		}
	}

	/**
	 * Called when a logout operation should be performed by the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param mappings
	 *            a list of mappings for the subscriber
	 * @param types
	 *            a list of network IDtypes for each mapping
	 * @throws Exception
	 */
	public void logout(String subscriberID, String[] mappings, short[] types) throws Exception {

		if (apiLoggingEnabled) {
			String params = formatOperationDebugMessage(subscriberID, null, mappings, types, false, null, null, null);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] { LOGOUT, params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring logout operation on standby SCE"); //NOI18N
			return;
		}

		try {
			SubscriberOperation op = new SubscriberOperation(subscriberID, null, mappings == null ? null : new NetworkID(mappings, types), false,
					(String[]) null, (String[]) null);

			if (types != null && (types == SubscriberMappings.ALL_IPV6_MAPPINGS || types[0] == 3)) {
				int[] ips = null;
				byte[] prefix = null;

				NetworkID nid = op.networkIDs;
				if (nid != null) {
					long[] ipv6Part1 = nid.getIPs();
					long[] ipv6Part2 = nid.getIPsPart2();
					ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
					prefix = IPV6Utilities.getIPv6PrefixAsByteArray(nid.getIPV6Prefix());
				}

				if (!subHandler.logout(op)) {
					// Positional flags to smmAgent.ipv6Logout, matching those used in ipv6Logout
					// below.
					smmAgent.ipv6Logout(subscriberID, false, true, ips, prefix);
				}
			} else {
				long[] ips = null;
				long[] masks = null;
				String[] vpns = null;

				NetworkID nid = op.networkIDs;
				if (nid != null) {
					vpns = nid.getVpnNames();
					if (vpns == null) {
						ips = nid.getIPs();
						masks = nid.getMasks();
					} else {
						ips = nid.getTunneledIPs();
						masks = nid.getTunneledMasks();
					}
				}

				if (!subHandler.logout(op)) {
					smmAgent.logout(subscriberID, false, true, ips, masks, vpns, false);
				}
			}
		} catch (Exception ex) {
			if (apiLoggingEnabled) {
				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { LOGOUT,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}
	}

	/**
	 * Called when a IPv6 logout operation should be performed by the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param types
	 *            a list of network IDtypes for each mapping
	 * @param ipv6Part1
	 *            higher part of IP address
	 * @param ipv6Part2
	 *            lower part of IPv6 address
	 * @param ipv6Prefix
	 *            prefix of IPv6 address
	 * @throws Exception
	 */
	public void ipv6Logout(String subscriberID, short[] types, long[] ipv6Part1, long[] ipv6Part2, short[] ipv6Prefix) throws Exception {

		if (apiLoggingEnabled) {
			String mapping = IPV6Utilities.getIPv6As128BitsString(ipv6Part1, ipv6Part2, ipv6Prefix);
			String[] mappings = ArrayUtilities.stringToArray(mapping, false, ","); //NOI18N
			String params = formatOperationDebugMessage(subscriberID, null, mappings, types, false, null, null, null);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] { LOGOUT, params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring logout operation on standby SCE"); //NOI18N
			return;
		}

		try {
			int[] ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
			byte[] prefix = IPV6Utilities.getIPv6PrefixAsByteArray(ipv6Prefix);
			smmAgent.ipv6Logout(subscriberID, false, true, ips, prefix);
		} catch (Exception ex) {
			if (apiLoggingEnabled) {
				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { LOGOUT,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}
	}

	/**
	 * Called when a quota update operation should be performed by the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param quota
	 *            the quota requests that the operation should perform as well
	 *            as other changed Quota information
	 * @throws Exception
	 *             is thrown on errors
	 */
	public void quotaUpdate(String subscriberID, String[] quota) throws Exception {

		if (apiLoggingEnabled) {
			String params = formatOperationDebugMessage(subscriberID, null, null, null, false, null, quota, null);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] { QUOTA_UPDATE,
					params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring quotaUpdate operation on standby SCE"); //NOI18N
			return;
		}

		Arguments result = null;
		try {
			SubscriberOperation op = new SubscriberOperation(subscriberID, null, null, false, null, quota);

			if (!subHandler.quotaUpdate(op)) {
				// A quota with no resulting tunables skips the SMM call, but SML handlers still
				// run.
				if (op.tunable_names != null) {
					String[] vpns = null;
					// Quota changes are pushed as tunables through login with no network IDs and
					// additive true. Existing mappings are kept and nothing is created.
					result = smmAgent.login(subscriberID, op.tunable_names, op.tunable_values, (long[]) null, (long[]) null, vpns, false, true, (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
				}

				runSMLHandlers(op);
			}
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				logcat.warn(OPERATION_ERROR_MESSAGE + QUOTA_UPDATE, ex); //NOI18N

				UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { QUOTA_UPDATE,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, QUOTA_UPDATE, result);
		}
	}

	/**
	 * Called when a policy profile update operation should be performed by the
	 * SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param policy
	 *            the policy changes that the SCE should set
	 * @throws Exception
	 */
	public void policyProfileUpdate(String subscriberID, String[] policy) throws Exception {

		if (apiLoggingEnabled) {
			String params = formatOperationDebugMessage(subscriberID, null, null, null, false, policy, null, null);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] {
					POLICY_PROFILE_UPDATE,
					params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring policyProfileUpdate operation on standby SCE"); //NOI18N
			return;
		}

		Arguments result = null;
		try {
			SubscriberOperation op = new SubscriberOperation(subscriberID, null, null, false, policy, null);

			if (!subHandler.updatePolicyProfile(op)) {
				if (op.tunable_names != null) {
					if (SmmAgentMBean.isAddOnPackagesEnabled()) {
						// find the packageID index
						int index = findPackageIndex(op.tunable_names);
						if (index >= 0) {
							op.tunable_values[index] = validateAndReturnBaseAndAddOnPackage(op.tunable_values[index]);
						}
					}
					String[] vpns = null;
					// Policy updates reuse the same tunables-only login as quota updates. The
					// packageId is checked first when add-ons are enabled.
					result = smmAgent.login(subscriberID, op.tunable_names, op.tunable_values, (long[]) null, (long[]) null, vpns, false, true, (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
				}

				runSMLHandlers(op);
			}
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + POLICY_PROFILE_UPDATE, ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] {
						POLICY_PROFILE_UPDATE,
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, POLICY_PROFILE_UPDATE, result);
		}
	}

	/**
	 * Called when a quota status operation should be performed by the SCE.
	 * 
	 * @param subscriberID
	 *            the subscriber ID
	 * @param quota
	 *            the quota requests that the operation should perform
	 * @throws Exception
	 *             is thrown on errors
	 */
	public void getQuotaStatus(String subscriberID, String[] quota) throws Exception {

		if (apiLoggingEnabled) {
			String params = formatOperationDebugMessage(subscriberID, null, null, null, false, null, quota, null);

			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_OPERATION, new String[] {
					"getQuotaStatus",
					params }));
		}

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring getQuotaStatus operation on standby SCE"); //NOI18N
			return;
		}

		Arguments result = null;
		try {
			SubscriberOperation op = new SubscriberOperation(subscriberID, null, null, false, null, quota);

			if (!subHandler.getQuotaStatus(op)) {
				if (op.tunable_names != null) {

					// If add On packages are enabled
					if (SmmAgentMBean.isAddOnPackagesEnabled()) {
						// find the packageID index
						int index = findPackageIndex(op.tunable_names);
						if (index >= 0) {
							op.tunable_values[index] = validateAndReturnBaseAndAddOnPackage(op.tunable_values[index]);
						}
					}
					String[] vpns = null;
					result = smmAgent.login(subscriberID, op.tunable_names, op.tunable_values, (long[]) null, (long[]) null, vpns, false, true, (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
				}

				runSMLHandlers(op);
			}
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + "getQuotaStatus", ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] {
						"getQuotaStatus",
						subscriberID, ex.getMessage() }));
			}

			throw ex;
		}

		if (result != null) {
			handleOperationErrors(subscriberID, "getQuotaStatus", result);
		}
	}

    /**
     * Called when a bulk quota status operation should be performed by the
     * SCE. The operation is performed on all subscribers in the given bulk.
     *
     * @param subsBulk
     *            the subscibers as bulk information
     * @return the operation results, <code>null</code> for a successful
     *         operation and an exception for a failed operation
     */
    public Object[] getQuotaStatusBulk(Quota_BULK subsBulk) {
        if (apiLoggingEnabled) {
            UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION, new String[] {

                            "getQuotaStatusBulk", subsBulk.getSize() + "" }));
        }
        SubscriberData[] subs = subsBulk.getSubscribers();
        Object[] result = new Object[subs.length];

        if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
            logcat.debug("Ignoring getQuotaStatusBulk operation on standby SCE"); //NOI18N
            return result;
        }

        for (int i = 0; i < subs.length; i++) {
            try {
                // Reads getQuotaStrings, while quotaUpdateBulk reads getQuotaOperationStrings. A
                // successful entry is left null in the result array.
                getQuotaStatus(subs[i].getSubscriberID(), subs[i].getQuotaStrings());

            } catch (Exception ex) {
                result[i] = ex;
            }
        }
        if (apiLoggingEnabled) {
            UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION_END, new String[] {
                            "getQuotaStatusBulk", subsBulk.getSize() + "" }));
        }

        return result;

    }

	/**
	 * Called when a bulk logout operation should be performed to the SCE. The
	 * operation is performed on all subscribers in the given bulk.
	 * 
	 * @param subsBulk
	 *            the subscibers as bulk information
	 * @return the operation results, <code>null</code> for a successful
	 *         operation and an exception for a failed operation
	 */
	public Object[] logoutBulk(NetworkAndSubscriberID_BULK subsBulk) {
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION, new String[] { "logoutBulk",
					subsBulk.getSize() + "" }));
		}

		SubscriberData[] subs = subsBulk.getSubscribers();
		Object[] result = new Object[subs.length];

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring logoutBulk operation on standby SCE"); //NOI18N
			return result;
		}

		for (int i = 0; i < subs.length; i++) {
			try {
				logout(subs[i].getSubscriberID(), subs[i].getMappings(), subs[i].getTypes());

			} catch (Exception ex) {
				result[i] = ex;
			}
		}
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION_END, new String[] {
					"logoutBulk", subsBulk.getSize() + "" }));
		}

		return result;
	}

	/**
	 * Called when a bulk policy profile update operation should be performed to
	 * the SCE. The operation is performed on all subscribers in the given bulk.
	 * 
	 * @param subsBulk
	 *            the subscibers as bulk information
	 * @return the operation results, <code>null</code> for a successful
	 *         operation and an exception for a failed ope
	 */
	public Object[] policyProfileUpdateBulk(PolicyProfile_BULK subsBulk) {
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION, new String[] {
					"policyProfileUpdateBulk",
					subsBulk.getSize() + "" }));
		}

		SubscriberData[] subs = subsBulk.getSubscribers();
		Object[] result = new Object[subs.length];

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring policyProfileUpdateBulk operation on standby SCE"); //NOI18N
			return result;
		}

		for (int i = 0; i < subs.length; i++) {
			try {
				policyProfileUpdate(subs[i].getSubscriberID(), subs[i].getPolicyStrings());

			} catch (Exception ex) {
				result[i] = ex;
			}
		}
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION_END, new String[] {
					"policyProfileUpdateBulk",
					subsBulk.getSize() + "" }));
		}

		return result;
	}

	/**
	 * Called when a bulk network id update operation should be performed to the
	 * SCE. The operation is performed on all subscribers in the given bulk.
	 * 
	 * @param subsBulk
	 *            the subscibers as bulk information
	 * @return the operation results, <code>null</code> for a successful
	 *         operation and an exception for a failed ope
	 */
	public Object[] networkIDUpdateBulk(NetworkAndSubscriberID_BULK subsBulk) {
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION, new String[] {
					"networkIDUpdateBulk",
					subsBulk.getSize() + "" }));
		}

		SubscriberData[] subs = subsBulk.getSubscribers();
		Object[] result = new Object[subs.length];

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring networkIDUpdateBulk operation on standby SCE"); //NOI18N
			return result;
		}

		for (int i = 0; i < subs.length; i++) {
			try {
				networkIDUpdate(subs[i].getSubscriberID(), subs[i].getMappings(), subs[i].getTypes(), subs[i].getAdditiveFlag());

			} catch (Exception ex) {
				result[i] = ex;
			}
		}
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION_END, new String[] {
					"networkIDUpdateBulk",
					subsBulk.getSize() + "" }));
		}

		return result;
	}

	/**
	 * Called when a bulk quota update operation should be performed to the SCE.
	 * The operation is performed on all mappings in the given bulk.
	 * 
	 * @param subsBulk
	 *            the subscibers as bulk information
	 * @return the operation results, <code>null</code> for a successful
	 *         operation and an exception for a failed ope
	 */
	public Object[] quotaUpdateBulk(QuotaOperation_BULK subsBulk) {
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION, new String[] {
					"quotaUpdateBulk",
					subsBulk.getSize() + "" }));
		}

		SubscriberData[] subs = subsBulk.getSubscribers();
		Object[] result = new Object[subs.length];

		if (!smmAgent.isRedundancyStatusActive() && ignoreCascadeViolation) {
			logcat.debug("Ignoring quotaUpdateBulk operation on standby SCE"); //NOI18N
			return result;
		}

		for (int i = 0; i < subs.length; i++) {
			try {
				quotaUpdate(subs[i].getSubscriberID(), subs[i].getQuotaOperationStrings());

			} catch (Exception ex) {
				result[i] = ex;
			}
		}
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + SUBSCRIBER_BULK_OPERATION_END, new String[] {
					"quotaUpdateBulk",
					subsBulk.getSize() + "" }));
		}

		return result;
	}

	/**
	 * Perform all the registered SML parties according to the ordered list of
	 * indexes.
	 * 
	 * @param op
	 *            the operation to pass to the handlers
	 * @throws WrapperException
	 */
	private void runSMLHandlers(SubscriberOperation op) throws WrapperException {

		// Each handler is run in array order by party index. The first one that throws aborts the
		// rest.
		if (op.handlers != null) {
			for (int i = 0; i < op.handlers.length; i++) {
				SubscriberOperation.SMLHandler h = op.handlers[i];
				sceApi.runPartyHandler(h.index, op.subscriberID, h.inParams, h.outParamsNum);
			}
		}
	}

	/**
	 * Starts synchronization using the given helper in push mode. It is assumed
	 * that the connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client id
	 */
	public void synchronizePushStart(String clientID) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "synchronizePushStart", new String[] { clientID }));

		smmAgent.signalSyncStart(true);
	}

	/**
	 * Ends synchronization using the given helper in push mode. It is assumed
	 * that the connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client id
	 * @param success
	 *            <code>true</code> is synch was successful, otherwise
	 *            <code>false</code>
	 */
	public void synchronizePushEnd(String clientID, boolean success) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "synchronizePushEnd", new String[] {
				clientID,
				Boolean.toString(success) }));

		smmAgent.signalSyncEnd(success, true);
	}

	/**
	 * Starts synchronization using the given helper in pull mode. It is assumed
	 * that the connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client id
	 */
	public void synchronizePullStart(String clientID) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "synchronizePullStart", new String[] { clientID }));

		// Pull sync starts the sync and then asks SMM to resend all pending pull notifications.
		smmAgent.signalSyncStart();
		smmAgent.sendAllPullNotifications();
	}

	/**
	 * Ends synchronization using the given helper in pull mode. It is assumed
	 * that the connection is done using the default helper.
	 * 
	 * @param clientID
	 *            the client id
	 * @param success
	 *            <code>true</code> is synch was successful, otherwise
	 *            <code>false</code>.
	 */
	public void synchronizePullEnd(String clientID, boolean success) {

		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "synchronizePullEnd", new String[] {
				clientID,
				Boolean.toString(success) }));

		smmAgent.signalSyncEnd(success);
	}

	private NetworkAndSubscriberID_BULK prepareSubscribersBulk(ArrayList res) {
		final NetworkAndSubscriberID_BULK subsBulk = new NetworkAndSubscriberID_BULK();
		String[] names = (String[]) res.get(2);
		if (names != null) {
			long[] ips = (long[]) res.get(3);
			long[] masks = (long[]) res.get(4);
			int[] vlans = (int[]) res.get(5);
			String subId = null;

			// Only the first entry of each subscriber carries a name. Null names reuse the last
			// seen subscriber ID.
			for (int i = 0; i < names.length; i++) {
				try {
					if (names[i] != null) {
						subId = names[i];
					} // each subscriber has only first entry associated with its
					  // name, all the rest don't
					NetworkID netId = null;
					// A zero IP means the entry is a VLAN tag. Example: ip 0 with vlan 12 gives
					// NetworkID "12" of type 1.
					if (ips[i] != 0) {
						// type 0 is an IP range, type 1 is a VLAN tag
						netId = new NetworkID(IPUtilities.ipLongToString(ips[i]) + '/' + IpRange.maskToRange(masks[i]), (short) 0);
					} else {
						netId = new NetworkID(vlans[i] + "", (short) 1);
					}

					subsBulk.addBulkEntry(subId, netId, false);
				} catch (Exception e) {
					logcat.error(e, e);
				}
			}
		}

		return subsBulk;
	}

	private NetworkAndSubscriberID_BULK prepareIPv6SubscribersBulk(ArrayList res) {
		final NetworkAndSubscriberID_BULK subsBulk = new NetworkAndSubscriberID_BULK();
		String[] names = (String[]) res.get(2);
		if (names != null) {
			long[] ips = (long[]) res.get(3);
			int[] prefixes = (int[]) res.get(4);
			String subId = null;
			// The word counter moves 4 per entry while names and prefixes use i, so ips must hold
			// exactly 4 words per name.
			int ipv6AddrCnt = 0;
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < names.length; i++) {
				try {
					if (names[i] != null) {
						subId = names[i];
					} // each subscriber has only first entry associated with its
					  // name, all the rest don't
					long[] ipv6 = new long[2];
					// each address is stored as four 32-bit words
					long[] ipv6Addr = new long[] { ips[ipv6AddrCnt++], ips[ipv6AddrCnt++], ips[ipv6AddrCnt++], ips[ipv6AddrCnt++] };
					// Joins four 32-bit words into two 64-bit halves. Example: words 0x20010db8,
					// 0, 0, 1 give high 0x20010db800000000 and low 1.
					ipv6[0] = (ipv6Addr[0] << 32) | ipv6Addr[1];
					ipv6[1] = (ipv6Addr[2] << 32) | ipv6Addr[3];
					String strIPv6 = IPV6Utilities.getIPv6As128BitsString(ipv6);
					sb.setLength(0);
					sb.append(strIPv6).append(SLASH_SEPARATOR).append(prefixes[i]);
					NetworkID netId = new NetworkID(sb.toString(), (short) 3);

					subsBulk.addBulkEntry(subId, netId, false);
				} catch (Exception e) {
					logcat.error(e, e);
				}
			}
		}

		return subsBulk;
	}

	/**
	 * Retrieves a bulk of subscribers.
	 * 
	 * @param bulkSize
	 *            the wanted number of subscribers
	 * @param highIterator
	 *            iterator on introduced subscribers
	 * @param lowIterator
	 *            iterator of subscriber's network IDs
	 * @exception Exception
	 *                is thrown by operation
	 */
	public void getSubscribersBulk(long bulkSize, long highIterator, long lowIterator) throws Exception {
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), "getSubscribersBulk" + DEBUG_MSG + "bulk size - " + bulkSize + ", iterator(high) - "
					+ highIterator + ", iterator(low) - " + lowIterator);
		}

		try {
			ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);
			Object o = smmAgent.getIntroducedBulk(bulkSize, highIterator, lowIterator);

			ArrayList res = sceApi.extractGetIntroducedBulkResults(o);

			// The first two results are the next iterators. They are returned to the API so the
			// next request continues from there.
			long _highIterator = ((Long) res.get(0)).longValue();
			long _lowIterator = ((Long) res.get(1)).longValue();
			NetworkAndSubscriberID_BULK subsBulk = prepareSubscribersBulk(res);

			helper.sendGetSubscribersBulkResponse(subsBulk, _highIterator, _lowIterator);
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + "getSubscribersBulk", ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] {
						"getSubscribersBulk",
						"N/A (bulk)", ex.getMessage() }));
			}

			throw ex;
		}
	}

	/**
	 * Retrieves a bulk of IPv6 subscribers.
	 *
	 * @param bulkSize
	 *            the wanted number of subscribers
	 * @param highIterator
	 *            iterator on introduced subscribers
	 * @param lowIterator
	 *            iterator of subscriber's network IDs
	 * @exception Exception
	 *                is thrown by operation
	 */
	public void getSubscribersBulkIPv6(long bulkSize, long highIterator, long lowIterator) throws Exception {
		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), "getSubscribersBulkIPv6" + DEBUG_MSG + "bulk size - " + bulkSize + ", iterator(high) - "
					+ highIterator + ", iterator(low) - " + lowIterator);
		}

		try {
			ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);
			Object o = smmAgent.getIntroducedBulkIPV6(bulkSize, highIterator, lowIterator);

			ArrayList resIPv6 = sceApi.extractGetIntroducedBulkIPv6Results(o);

			long highIteratorIPV6 = ((Long) resIPv6.get(0)).longValue();
			long lowIteratorIPV6 = ((Long) resIPv6.get(1)).longValue();
			NetworkAndSubscriberID_BULK subsBulk = prepareIPv6SubscribersBulk(resIPv6);

			helper.sendGetSubscribersBulkResponse(subsBulk, highIteratorIPV6, lowIteratorIPV6);
		} catch (Exception ex) {
			if (apiLoggingEnabled) {

				logcat.error(OPERATION_ERROR_MESSAGE + "getSubscribersBulkIPv6", ex); //NOI18N

				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] {
						"getSubscribersBulkIPv6",
						"N/A (bulk)", ex.getMessage() }));
			}

			throw ex;
		}
	}

	/**
	 * Gets the broadcaster to be used in order to send a notification
	 * 
	 * @return the broadcaster
	 */
	public NotificationBroadcasterSupport getBroadcaster() {

		return getNotificationBoradcaster();
	}

	public boolean sendQuotaStateRestoreIndication(String subscriberID, Quota quota) {
		return sendPendingQuotaIndication(QUOTA_STATE_RESTORE, subscriberID, quota, null);
	}

	public boolean handleSendQuotaStateRestoreIndication(String subscriberID, Quota quota) {

        // Returning true on a non-active SCE makes the caller treat the message as delivered. It
        // is therefore neither queued nor retried.
        if(!this.smmAgent.isRedundancyStatusActive()) {
            logcat.debug("not sending quota state restore indication because redundancy mode is " + smmAgent.getRedundancyStatus());
            return true;
        }

		if (apiLoggingEnabled) {
			String[] quotaStrArr = null;
			if (quota != null) {
				quotaStrArr = quota.getAsStrings();
			}
			UserLog.info(UserLogMessages.getCategory(), "quotaStateRestoreIndication" + DEBUG_MSG
					+ formatOperationDebugMessage(subscriberID, null, null, null, false, null, quotaStrArr, null));
		}

		// Check if we can send/delay quota state restore above the allowed rate
		long timeTillOkToSend = canSendQuotaIndication();
		// State restore is delayed rather than dropped when over the rate. The sleep blocks the
		// calling thread, and an interrupt just ends the wait early.
		if (timeTillOkToSend > 0) {
			logcat.debug("delaying a quota state restore");
			try {
				Thread.sleep(timeTillOkToSend);
			} catch (InterruptedException e) {
			}
		}

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);

		return helper.sendQuotaStateRestoreIndication(subscriberID, quota);
	}

	public boolean sendQuotaStatusIndication(String subscriberID, Quota quota) {
		return sendPendingQuotaIndication(QUOTA_STATUS, subscriberID, quota, null);
	}

	private boolean handleSendQuotaStatusIndication(String subscriberID, Quota quota) {

        if(!this.smmAgent.isRedundancyStatusActive()) {
            logcat.debug("not sending quota status indication because redundancy mode is " + smmAgent.getRedundancyStatus());
            return true;
        }

		if (apiLoggingEnabled) {
			String[] quotaStrArr = null;
			if (quota != null) {
				quotaStrArr = quota.getAsStrings();
			}
			UserLog.info(UserLogMessages.getCategory(), "quotaStatusIndication" + DEBUG_MSG
					+ formatOperationDebugMessage(subscriberID, null, null, null, false, null, quotaStrArr, null));
		}

		// Check if the rate limit allows sending now
		long timeTillOkToSend = canSendQuotaIndication();
		// If the rate limit is exceeded, drop it
		if (timeTillOkToSend > 0) {
			logcat.debug("dropping a quota status");
			return true;
		}

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);

		return helper.sendQuotaStatusIndication(subscriberID, quota);
	}

	public boolean sendQuotaStatusBulkIndication(Quota_BULK subs) {

		return sendPendingQuotaIndication(QUOTA_STATUS_BULK, null, null, subs);
	}

	private boolean handleSendQuotaStatusBulkIndication(Quota_BULK subs) {

        if(!this.smmAgent.isRedundancyStatusActive()) {
            logcat.debug("not sending quota status bulk indication because redundancy mode is " + smmAgent.getRedundancyStatus());
            return true;
        }

		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), "quotaStatusBulkIndication" + DEBUG_MSG + "bulk size - " + subs.getSize());
		}

		// Check if the rate limit allows sending now
		long timeTillOkToSend = canSendQuotaIndication();
		// If the rate limit is exceeded, drop it
		if (timeTillOkToSend > 0) {
			logcat.debug("dropping a quota status bulk");
			return true;
		}

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);

		return helper.sendQuotaStatusBulkIndication(subs);
	}

	public boolean sendQuotaBelowThresholdIndication(String subscriberID, Quota quota) {
		return sendPendingQuotaIndication(QUOTA_BELOW_THRESHOLD, subscriberID, quota, null);
	}

	private boolean handleSendQuotaBelowThresholdIndication(String subscriberID, Quota quota) {

        if(!this.smmAgent.isRedundancyStatusActive()) {
            logcat.debug("not sending quota below threshold indication because redundancy mode is " + smmAgent.getRedundancyStatus());
            return true;
        }
		if (apiLoggingEnabled) {

			String[] quotaStrArr = null;
			if (quota != null) {
				quotaStrArr = quota.getAsStrings();
			}
			UserLog.info(UserLogMessages.getCategory(), "quotaBelowThresholdIndication" + DEBUG_MSG
					+ " operation with parameters "
					+ formatOperationDebugMessage(subscriberID, null, null, null, false, null, quotaStrArr, null));
		}

		// Check if the rate limit allows sending now
		long timeTillOkToSend = canSendQuotaIndication();
		// If the rate limit is exceeded, drop it
		if (timeTillOkToSend > 0) {
			logcat.debug("dropping a quota below threshold");
			return true;
		}

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);
		return helper.sendQuotaBelowThresholdIndication(subscriberID, quota);
	}

	public boolean sendQuotaBelowThresholdBulkIndication(Quota_BULK subs) {
		return sendPendingQuotaIndication(QUOTA_BELOW_THRESHOLD_BULK, null, null, subs);
	}

	private boolean handleSendQuotaBelowThresholdBulkIndication(Quota_BULK subs) {

        if(!this.smmAgent.isRedundancyStatusActive()) {
            logcat.debug("not sending quota below threshold bulk indication because redundancy mode is " + smmAgent.getRedundancyStatus());
            return true;
        }

		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), "quotaBelowThresholdBulkIndication" + DEBUG_MSG + "bulk size - " + subs.getSize());
		}

		// Check if the rate limit allows sending now
		long timeTillOkToSend = canSendQuotaIndication();
		// If the rate limit is exceeded, drop it
		if (timeTillOkToSend > 0) {
			logcat.debug("dropping a quota below threshold bulk");
			return true;
		}

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);
		return helper.sendQuotaBelowThresholdBulkIndication(subs);
	}

	public boolean sendQuotaDepletedIndication(String subscriberID, Quota quota) {
		return sendPendingQuotaIndication(QUOTA_DEPLETED, subscriberID, quota, null);
	}

	private boolean handleSendQuotaDepletedIndication(String subscriberID, Quota quota) {

        if(!this.smmAgent.isRedundancyStatusActive()) {
            logcat.debug("not sending quota depleted indication because redundancy mode is " + smmAgent.getRedundancyStatus());
            return true;
        }

		if (apiLoggingEnabled) {

			// Unlike the other handlers, quota is dereferenced here without a null check, so this
			// logging path needs a non-null quota.
			UserLog.info(UserLogMessages.getCategory(), "quotaDepletedIndication" + DEBUG_MSG
					+ formatOperationDebugMessage(subscriberID, null, null, null, false, null, quota.getAsStrings(), null));
		}

		// Check if we can send/delay quota depleted above the allowed rate
		long timeTillOkToSend = canSendQuotaIndication();
		// Depleted indications are never dropped for rate. The calling thread sleeps until the
		// window ends and then sends.
		if (timeTillOkToSend > 0) {
			logcat.debug("delaying a quota depleted");
			try {
				Thread.sleep(timeTillOkToSend);
			} catch (InterruptedException e) {
			}
		}

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);

		return helper.sendQuotaDepletedIndication(subscriberID, quota);
	}

	public boolean quotaDepletedBulkIndication(Quota_BULK subs) {
		return sendPendingQuotaIndication(QUOTA_DEPLETED_BULK, null, null, subs);
	}

	private boolean handleQuotaDepletedBulkIndication(Quota_BULK subs) {

        if(!this.smmAgent.isRedundancyStatusActive()) {
            logcat.debug("not sending quota depleted bulk indication because redundancy mode is " + smmAgent.getRedundancyStatus());
            return true;
        }

		if (apiLoggingEnabled) {
			UserLog.info(UserLogMessages.getCategory(), "quotaBelowThresholdBulkIndication" + DEBUG_MSG + "bulk size - " + subs.getSize());
		}

		ApiProtocolHelper helper = (ApiProtocolHelper) protocolHelpers.get(apiProtocol);

		// Check if we can send/delay quota depleted above the allowed rate
		long timeTillOkToSend = canSendQuotaIndication();
		if (timeTillOkToSend > 0) {
			logcat.debug("delaying a quota depleted bulk");
			try {
				Thread.sleep(timeTillOkToSend);
			} catch (InterruptedException e) {
			}
		}

		return helper.sendQuotaDepletedBulkIndication(subs);
	}

	/**
	 * Prints up to max error codes, each followed by a comma. The final comma is then replaced by
	 * the closing bracket.
	 */
	private String debugErrorArrayToString(Object[] arr, long max) {
		StringBuffer buf = new StringBuffer("[");
		long min = Math.min(arr.length, max);
		for (int i = 0; i < min; i++) {
			buf.append((ErrorCode) arr[i]);
			buf.append(',');
		}
		
		buf.setCharAt(buf.length() - 1, ']');
		
		return buf.toString();
	}

	private void handleOperationErrors(String subName, String operationName, Arguments args) throws Exception {

		// Keyed by exception category, so repeated codes of the same kind collapse into one entry.
		// The number of distinct keys decides between a single typed exception and a combined
		// FatalException.
		Hashtable tempErrors = new Hashtable(5);
		int errorIndex = 0;
		Object[] errorCodes = (Object[]) args.get("errorCodes");
		
		boolean logcatEnabled = logcat.isDebugEnabled();

		if (logcatEnabled) {
			int size;
			if (errorCodes != null) {
				size = errorCodes.length;
			} else {
				size = 0;
			}
			String errorCodesString = debugErrorArrayToString(errorCodes, size);
			if (logcatEnabled) {
				logcat.debug("handleOperationErrors: " + "errorCodes=" + errorCodesString + " size=" + size);
			}
		}
		
		// Needs a non-null errorCodes entry in the result. It is only reached when smmAgent
		// returned a non-null result.
		int errorCodesLen = errorCodes.length;
		
		while (errorIndex < errorCodesLen) {

			ErrorCode code = (ErrorCode) errorCodes[errorIndex];

			int codeIndex = code.getIndex();

			if (logcatEnabled) {
				logcat.debug("Handling error code " + codeIndex + ' ' + code.getDescription());
			}

			// errors of the same kind are collapsed under a single key
			switch (codeIndex) {

                case 0: {
                    tempErrors.put(new Long(500000L), new FatalException(code.getDescription()));
                    break;
                }

                case 1: {
                    tempErrors.put(new Long(100004L), new SubscriberNotExistException(code.getDescription()));
                    break;
                }

                // Codes 2 and 25 share one key, so both together still produce a single
                // OperationAbortedException.
                case 2:
                case 25: {
                	tempErrors.put(new Long(500002L), new OperationAbortedException(code.getDescription()));
                    break;
                }

                case 3:
				case 4:
				case 5:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 15:
				case 26:
				case 41: {
                    tempErrors.put(new Long(500003L), new InvalidParameterException(code.getDescription()));
                    break;
                }

                case 16:
				case 17:
				case 20:
				case 21:
				case 22:
				case 24: {
                    tempErrors.put(new Long(500001L), new ResourceShortageException(code.getDescription()));
                    break;
                }

                // Codes 18 and 19 add nothing, so a result containing only these does not throw.
                case 18:
				case 19:
                    break;

                case 33: {

					tempErrors.put(new Long(500004L), new NoApplicationException(code.getDescription()));
					break;
				}
				case 40: {

					// The standby violation error is reported only when ignoreCascadeViolation is
					// off. When it is on, this code is silently skipped.
					if (ignoreCascadeViolation == false) {
						logcat.debug("Adding standby violation error");
						tempErrors.put(new Long(500005L), new OperationAbortedException(code
								.getDescription()));
						break;
					}
					logcat.debug("Ignoring standby violation error");
					break;
				}
				default: {

					logcat.info("handleOperationErrors: default in switch reached" + " - OperationException");

					// All unmapped codes share key 0, so several unknown codes yield one
					// FatalException built from the default description.
					tempErrors.put(new Long(0L), new FatalException(code.getDefaultDescription()));
				}
			}

			++errorIndex;
		}

		throwOperationException(subName, operationName, tempErrors);
	}

	private void throwOperationException(String subName, String operationName, Hashtable errors) throws Exception {

		// With no collected errors the method returns normally, which is the success path for a
		// result without reportable codes.
		int errorsNum = errors.size();
		logcat.debug("throwOperationException: " + errorsNum);

		// With several categories, all messages are joined with newlines into one FatalException.
		// The Hashtable's key order is not defined, so the order of the messages can vary.
		if (errorsNum > 1) {
			Enumeration exceptions = errors.keys();
			String fatalMessage = "";
			while (exceptions.hasMoreElements()) {
				Exception ex = (Exception) errors.get(exceptions.nextElement());
				fatalMessage = fatalMessage.concat('\n' + ex.getMessage());
			}

			if (apiLoggingEnabled) {
				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationFatalError", new String[] {
						operationName,
						subName, fatalMessage }));
			}

			throw new FatalException(fatalMessage);
		} else if (errorsNum == 1) {

			Enumeration exceptions = errors.keys();
			Exception exToThrow = (Exception) errors.get(exceptions.nextElement());
			String sName = subName;
			if (subName == null) {
				sName = "";
			}

			if (apiLoggingEnabled) {
				UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_KEY + "operationError", new String[] { operationName,
						sName, exToThrow.getMessage() }));
			}

			throw exToThrow;
		}
	}

	/**
	 * The impl of sending a quota indication to API
	 * 
	 * @param type
	 * @param subscriberID
	 * @param subscriberQuotaStrings
	 */
	public void sendQuotaIndication(int type, String subscriberID, String[] subscriberQuotaStrings) {
		Quota quota = null;

		try {
			DefaultQuotaFactoryImpl factory = new DefaultQuotaFactoryImpl();
			quota = factory.getQuotaObject(subscriberQuotaStrings, SmmAgentMBean.isAddOnPackagesEnabled());
		} catch (Exception ex) {
			// Quota parsing failures count as error packets, and the indication is not sent or
			// queued.
			logcat.error("Could not get quota Object, subscriberQuota = " + subscriberQuotaStrings.toString(), ex);
			SceQmNumOfErrorPackets.increaseCount();
			return;

		}
		// Send the indication
		sendPendingQuotaIndication(type, subscriberID, quota, null);

	}

	/**
	 * Sends a quota indication, queuing it when it cannot be sent now.
	 * 
	 * @return <code>false</code> if the queue was full and the message was
	 *         dropped
	 **/
	private synchronized boolean sendPendingQuotaIndication(int type, String subscriberID, Quota quota, Quota_BULK bulk) {

		// Stays true unless the queue was full and the new message was dropped. A message that was
		// queued, or sent later, still counts as true.
		boolean retVal = true;

		// check if there are quota indications that where not succesfully send
		// to API, in case there are:
		// 1. Queue the current quota object
		// 2. Send the oldest quota object in the buffer
		if (!quotaMessages.isEmpty()) {
			// Building the message increments the created-messages counter even if the enqueue
			// below fails.
			QuotaIndicationMessage quotaMsg = new QuotaIndicationMessage(type, subscriberID, quota, bulk);
			if (quotaMessages.enqueue(quotaMsg) == false) {
				SceQmNumOfDroppedPackets.increaseCount();
				retVal = false;
				long dropPackets = SceQmNumOfDroppedPackets.getCounter();
				// Logs the first drop and then every 100th drop, so a long outage does not flood
				// the log.
				if (dropPackets == 1 || dropPackets % LOG_OUTPUT_LONG_INTERVAL == 0) {
					logcat.info("quota queue is full, need to drop message, total dropped messages=" + dropPackets);
				}
			}

			// now send the oldest quota object in the buffer until an error
			// will occur or the buffer will will be empty
			boolean toContinue = true;
			quotaMsg = null;
			// Drains from the front and stops at the first failed send. The failed message stays
			// at the front for the next call, so order is kept.
			while (toContinue && !quotaMessages.isEmpty()) {
				quotaMsg = (QuotaIndicationMessage) quotaMessages.getFront();
				if (sendQuotaIndicationMessage(quotaMsg.getType(), quotaMsg.getSubsciberID(), quotaMsg.getQuota(), quotaMsg.getSubs()) == true)
					// if sent successfull, remove the message from the buffer,
					// else stop
					quotaMessages.dequeue();
				else
					toContinue = false;
			}

		} else {
			// queue is empty, try to send the quota message, if send operation
			// failed than queue the message
			if (sendQuotaIndicationMessage(type, subscriberID, quota, bulk) == false) {
				QuotaIndicationMessage quotaMsg = new QuotaIndicationMessage(type, subscriberID, quota, bulk);
				quotaMessages.enqueue(quotaMsg);
			}
		}
		return retVal;
	}

	/**
	 * Routes a message to its handler by type. An unknown type returns true, so it is treated as
	 * sent and never queued.
	 */
	private boolean sendQuotaIndicationMessage(int type, String subscriberID, Quota subscriberQuota, Quota_BULK bulk) {

		boolean result = true;

		switch (type) {
		case QUOTA_STATUS:
			result = handleSendQuotaStatusIndication(subscriberID, subscriberQuota);
			break;

		case QUOTA_DEPLETED:
			result = handleSendQuotaDepletedIndication(subscriberID, subscriberQuota);
			break;

		case QUOTA_BELOW_THRESHOLD:
			result = handleSendQuotaBelowThresholdIndication(subscriberID, subscriberQuota);
			break;
		case QUOTA_STATUS_BULK:
			result = handleSendQuotaStatusBulkIndication(bulk);
			break;
		case QUOTA_DEPLETED_BULK:
			result = handleQuotaDepletedBulkIndication(bulk);
			break;
		case QUOTA_BELOW_THRESHOLD_BULK:
			result = handleSendQuotaBelowThresholdBulkIndication(bulk);
			break;
		case QUOTA_STATE_RESTORE:
			result = handleSendQuotaStateRestoreIndication(subscriberID, subscriberQuota);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Sets the api logging flag
	 * 
	 * @param enable
	 *            <code>true</code> for api loggin enabled
	 */
	public final void setApiLogging(boolean enable) {
		apiLoggingEnabled = enable;
	}

	public final void setIgnoreCascadeViolation(boolean ignore) {
		ignoreCascadeViolation = ignore;
	}

	public class CliSetApiLogging implements CliCommand {

		boolean enable;

        public String toString() {
            return super.toString();
        }

        public CliSetApiLogging(boolean value) {

			enable = value;
		}

		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {

			setApiLogging(enable);
		}
	}

	public class CliSetDeafultsDisconnecTimeout implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {

			apiDisconnectTimeout = 300; // 5 minutes default
		}
	}

	public class CliSetQueueBufferSize implements CliCommand {
        
        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {

			// tokens[3] is the value after "management-agent sce-api quota-buffer-size".
			String strSize = tokens[3];
			int intSize;
			long removedElements;
			int i;

			try {
				intSize = Integer.valueOf(strSize).intValue();
				// Allowed range is 100 to 5000. Messages cut off by shrinking the queue are
				// counted as dropped.
				if ((intSize >= MIN_BUF_SIZE_VALUE) && (intSize <= MAX_BUF_SIZE_VALUE)) {
					removedElements = quotaMessages.setQueuSize(intSize);
					for (i = 0; i < removedElements; i++) {
						SceQmNumOfDroppedPackets.increaseCount();
					}
				} else {
					writer.writeln("Invalid buffer size value - must be between " + MIN_BUF_SIZE_VALUE + " to " + MAX_BUF_SIZE_VALUE);
				}
			} catch (NumberFormatException e) {
				writer.writeln("Invalid buffer size value: " + strSize + " - must be a number.");
			}
		}

	}

	public class CliSetDisconnecTimeout implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {

			String timeoutStr = tokens[3];

			try {
				// Parsed as int, so values beyond the int range are rejected as non-numbers. 0 is
				// accepted.
				long timeout = Integer.valueOf(timeoutStr).intValue();
				if (timeout >= 0) {
					apiDisconnectTimeout = timeout;
				} else {
					writer.writeln("Invalid timeout value - must be non-negative");
				}
			} catch (NumberFormatException e) {
				writer.writeln("Invalid timeout value: " + timeoutStr + " - must be a number.");
			}
		}
	}

	public final long getApiDisconnectTimeout() {
		return apiDisconnectTimeout;
	}

	public class CliShowAll implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			String mode = "disabled";

			if (apiLoggingEnabled) {
				mode = "enabled";
			}

			writer.write("API logging             : " + mode + '\n');
			writer.write("API disconnect timeout  : " + apiDisconnectTimeout + '\n');
            writer.write("Ignore cascade violation: " + ignoreCascadeViolation + '\n');
		}

	}

	public class CliShowQuotaParams implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {

			writer.write("Quota rate control            : " + quotaIndicationsMaxRate + '\n');
			writer.write("Quota max buffer size         : " + quotaMessages.getQueueSize() + '\n');
			writer.write("Quota msg in buffer           : " + quotaMessages.getNumOfElements() + '\n');

		}

	}

	/**
	 * Implements a sendQuotaStateRestoreIndication command.
	 */
	public class CliSendQuotaStateRestore implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			String packageIdStr = tokens[6];
			int packageId;
			try {
				packageId = Integer.parseInt(packageIdStr);
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + packageIdStr + " for bucket-size.");
				return;
			}

			try {
				String subId = tokens[4];
				// Builds a quota with no buckets, used only to carry the package id.
				sendQuotaStateRestoreIndication(subId, new SCAS_BB_Quota(new String[] {}, new long[] {}, packageId, -1, System.currentTimeMillis() / MILLI_PER_SEC));
			} catch (Exception e) {
				logcat.error("Error occured when trying to activate sendQuotaStatusIndication: ", e);
                }
            }
	}

	/**
	 * Implements a sendQuotaStatusIndication command.
	 */
	public class CliSendQuotaStatus implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			// Token positions follow the command layout: 4 subscriber, 6 bucket ids, 8 sizes, 10
			// package id.
			String bucketIdsStr = tokens[6];
			String bucketSizesStr = tokens[8];
			String packageIdStr = tokens[10];
			StringTokenizer tokenizer = new StringTokenizer(bucketIdsStr, COMMA_SEPARATOR);
			int[] bucketIds = new int[tokenizer.countTokens()];
			for (int i = 0; i < bucketIds.length; i++) {
				String nextToken = tokenizer.nextToken();
				try {
					bucketIds[i] = Integer.parseInt(nextToken);
				} catch (NumberFormatException e) {
					writer.writeln("Invalid value " + nextToken + " for Bucket-Id.");
					return;
				}
			}

			tokenizer = new StringTokenizer(bucketSizesStr, COMMA_SEPARATOR);
			long[] values = new long[tokenizer.countTokens()];
			// Ids and sizes pair by position, so the two comma lists must have the same length.
			if (values.length != bucketIds.length) {
				writer.writeln("Bucket Ids and bucket sizes must be of the same size");
				return;
			}
			for (int i = 0; i < values.length; i++) {
				String nextToken = tokenizer.nextToken();
				try {
					values[i] = Long.parseLong(nextToken);
				} catch (NumberFormatException e) {
					writer.writeln("Invalid value " + nextToken + " for Bucket-size.");
					return;
				}
			}

			int packageId;
			try {
				packageId = Integer.parseInt(packageIdStr);
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + packageIdStr + " for bucket-size.");
				return;
			}

			try {
				String subId = tokens[4];
				sendQuotaStatusIndication(subId, new SCAS_BB_Quota(ArrayUtilities.intArrayToStringArray(bucketIds), values, packageId, 0,
						System.currentTimeMillis() / MILLI_PER_SEC));
			} catch (Exception e) {
				logcat.error("Error occured when trying to activate sendQuotaStatusIndication: ", e);
			}
		}
	}

	/**
	 * Implements a sendQuotaBelowThreshold command.
	 */
	public class CliSendQuotaBelowThreshold implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			String bucketId = tokens[6];
			String bucketSize = tokens[8];
			String packageIdStr = tokens[10];

			long size;
			try {
				Integer.parseInt(bucketId);
				size = -1;
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + bucketId + " for Bucket-Id.");
				return;
			}

			try {
				size = Long.parseLong(bucketSize);
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + bucketSize + " for bucket-size.");
				return;
			}

			int packageId;
			try {
				packageId = Integer.parseInt(packageIdStr);
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + packageIdStr + " for bucket-size.");
				return;
			}

			try {
				String subId = tokens[4];
				sendQuotaBelowThresholdIndication(subId, new SCAS_BB_Quota(new String[] { bucketId }, new long[] { size }, packageId, -1,
						System.currentTimeMillis() / MILLI_PER_SEC));
			} catch (Exception e) {
				logcat.error("Error occured when trying to activate sendQuotaBelowThresholdIndication: ", e);
			}
		}
	}

	/**
	 * Implements a sendQuotaDepleted command.
	 */
	public class CliSendQuotaDepleted implements CliCommand {

        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
			String bucketId = tokens[6];
			String bucketSize = tokens[8];
			String packageIdStr = tokens[10];

			long size = -1;
			try {
				Integer.parseInt(bucketId);
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + bucketId + " for Bucket-Id.");
				return;
			}

			try {
				size = Long.parseLong(bucketSize);
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + bucketSize + " for bucket-size.");
				return;
			}

			int packageId;
			try {
				packageId = Integer.parseInt(packageIdStr);
			} catch (NumberFormatException e) {
				writer.writeln("Invalid value " + packageIdStr + " for bucket-size.");
				return;
			}

			try {
				String subId = tokens[4];
				sendQuotaDepletedIndication(subId, new SCAS_BB_Quota(new String[] { bucketId }, new long[] { size }, packageId, -1, System
						.currentTimeMillis() / MILLI_PER_SEC));
			} catch (Exception e) {
				logcat.error("Error occured when trying to activate sendQuotaDepletedIndication: ", e);
                }
            }
	}

    /**
     * Commands implemented or extended by this participant.
     *
     * @return reference to the command info objects
     */
	public CliCommandInfo[] getCliCommands() {
		// The subscriber keyword can be renamed through a system property, and the debug commands
		// use it.
		String CLI_SUBSCRIBER_STR = System.getProperty("com.lanravo.sce.cli.subscriberString", "subscriber");

		return new CliCommandInfo[] {

        new CliCommandInfo(new String[] {
                CLI_MANAGEMENT_AGENT,
                "Command=sce-api",
                "Command=logging,Help=enable API logging"
            },  10, 1, new CliSetApiLogging(true)),

        new CliCommandInfo(new String[] {
                "Command=no",
                CLI_MANAGEMENT_AGENT,
                "Command=sce-api",
                "Command=logging,Help=disable API logging"
            },  10, 1, new CliSetApiLogging(false)),

            
        new CliCommandInfo(new String[] {
                    CLI_MANAGEMENT_AGENT,
                    "Command=sce-api",
                    "Command=ignore-cascade-violation,Help=signals the agent to ignore the errors issued when logon operations are activated on a non-active SCE"
                },  10, 1, new CliSetAttributeCommand(
                MBeanNames.SCE_SUBSCRIBER_API, Boolean.toString(true), "ignoreCascadeViolation")),

        new CliCommandInfo(new String[] {
                    "Command=no",
                    CLI_MANAGEMENT_AGENT,
                    "Command=sce-api",
                    "Command=ignore-cascade-violation,Help=signals the agent to issue the errors when logon operations are activated on a non-active SCE"
                },  10, 1, new CliSetAttributeCommand(
                MBeanNames.SCE_SUBSCRIBER_API, Boolean.toString(false), "ignoreCascadeViolation")),
            
        new CliCommandInfo(new String[] {
                "Command=default",
                CLI_MANAGEMENT_AGENT,
                "Command=sce-api",
                "Command=ignore-cascade-violation,Help=sets ignore-cascade-violation flag to default value"
            },  10, 1, new CliSetAttributeCommand(
            MBeanNames.SCE_SUBSCRIBER_API, Boolean.toString(DEFAULT_IGNORE_CASCADE_VIOLATION), "ignoreCascadeViolation")),

		new CliCommandInfo(new String[] {
				CLI_MANAGEMENT_AGENT,
				"Command=sce-api",
				"Command=timeout,Help=the timeout to wait for an API connection failure",
				"Type=decimal,Help=timeout in seconds"
			},  10, 1, new CliSetDisconnecTimeout()),

		new CliCommandInfo(new String[] {
				"Command=default",
				CLI_MANAGEMENT_AGENT,
				"Command=sce-api",
				"Command=timeout,Help=the timeout to wait for an API connection failure to default"
			},  10, 1, new CliSetDeafultsDisconnecTimeout()),

		new CliCommandInfo(new String[] {
				CLI_MANAGEMENT_AGENT,
				"Command=sce-api",
				"Command=quota-rate-control,Help=the maximum rate of quota indications (events per second)",
				"Type=decimal,Help=rate (events per second)"
			},  15, 1, new CliSetAttributeCommand(
			MBeanNames.SCE_SUBSCRIBER_API, 3, "quotaIndicationsMaxRate")),

		new CliCommandInfo(new String[] {
				CLI_MANAGEMENT_AGENT,
				"Command=sce-api",
				"Command=quota-buffer-size,Help=size of the message queue that stores QM indication when QM is down.",
				"Type=decimal,Help=buffer size (100-5000)"
			},  15, 1, new CliSetQueueBufferSize()),

		new CliCommandInfo(new String[] {
				"Command=show",
				CLI_MANAGEMENT_AGENT,
				"Command=sce-api,Help=show API logging",
				"Command=quota,Help=show quota parameter"
			},  10, 0, new CliShowQuotaParams()),

		new CliCommandInfo(new String[] {
				"Command=show",
				CLI_MANAGEMENT_AGENT,
				"Command=sce-api,Help=show API logging"
			},  10, 0, new CliShowAll()),

		new CliCommandInfo(new String[] { "Command=debug", "Command=sm,Help=SM-related commands",
				"Command=send-quota-status,Help=Send a Quota Status Indication", "Command=" + CLI_SUBSCRIBER_STR, "Type=string,Help=Suscriber-Id", "Command=bucket-Ids",
				"Type=string,Help=List of buckets seperated by comma", "Command=size",
				"Type=string,Help=List of bucket sizes seperated by comma",
				"Command=package-id", "Type=decimal,Help=package ID number" }, 15, 0, new CliSendQuotaStatus()),

		new CliCommandInfo(new String[] { "Command=debug", "Command=sm,Help=SM-related commands",
				"Command=send-quota-below-threshold,Help=Send a Quota Below Threshold Indication", "Command=" + CLI_SUBSCRIBER_STR, "Type=string,Help=Suscriber-Id", "Command=bucket-Id",
				"Type=decimal,Help=Number of the bucket", "Command=size", "Type=decimal,Help=Size of the bucket", "Command=package-id",
				"Type=decimal,Help=package ID number" }, 15, 0, new CliSendQuotaBelowThreshold()),

		new CliCommandInfo(new String[] { "Command=debug", "Command=sm,Help=SM-related commands",
				"Command=send-quota-depleted,Help=Send a Quota Depleted Indication", "Command=" + CLI_SUBSCRIBER_STR, "Type=string,Help=Suscriber-Id", "Command=bucket-Id",
				"Type=decimal,Help=Number of the bucket", "Command=size", "Type=decimal,Help=Size of the bucket", "Command=package-id",
				"Type=decimal,Help=package ID number" }, 15, 0, new CliSendQuotaDepleted()),

		new CliCommandInfo(new String[] { "Command=debug", "Command=sm,Help=SM-related commands",
			"Command=send-quota-state-restore,Help=Send a Quota Status Indication", "Command=" + CLI_SUBSCRIBER_STR, "Type=string,Help=Suscriber-Id",
			"Command=package-id", "Type=decimal,Help=package ID number" }, 15, 0, new CliSendQuotaStateRestore()), };
	}

	/**
	 * Dumps the configuration of a table using the given writer.
	 * 
	 * @param writer
	 *            the writer to use
	 * @param nonDefaultOnly
	 *            indicates whether we should dumps only non-defaults or all
	 *            entries
	 * @param tableId
	 *            the id that matches the table implemented in the participant
	 * @param interfaceIds
	 *            the interface IDs of interest
	 * @param domainName
	 *            the domain name of interest
	 */
	public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String[] interfaceIds, String domainName) {

		// Only table 1 without a domain holds these settings. Each default compared here matches
		// the field defaults: 300 s timeout, 1000 buffer, rate 125.
		if (tableId != 1 || domainName != null) {
			return;
		}

		if (apiLoggingEnabled || !nonDefaultOnly) {
			if (apiLoggingEnabled) {
				writer.writeln("management-agent sce-api logging");
			} else {
				writer.writeln("no management-agent sce-api logging");
			}
		}

		if (apiDisconnectTimeout != 300 || !nonDefaultOnly) {
			writer.writeln("management-agent sce-api timeout " + apiDisconnectTimeout);
		}

		if (quotaMessages.getQueueSize() != DEFAULT_BUF_SIZE_VALUE || !nonDefaultOnly) {
			int quotaSize = quotaMessages.getQueueSize();
			writer.writeln("management-agent sce-api quota-buffer-size " + quotaSize);
		}

		if (quotaIndicationsMaxRate != DEFAULT_QUOTA_INDICATION_MAX_RATE || !nonDefaultOnly) {
			writer.writeln("management-agent sce-api quota-rate-control " + quotaIndicationsMaxRate);
		}

		if (ignoreCascadeViolation || !nonDefaultOnly) {
			if (ignoreCascadeViolation) {
				writer.writeln("management-agent sce-api ignore-cascade-violation");
			} else {
				writer.writeln("no management-agent sce-api ignore-cascade-violation");
			}
		}
	}

	/**
	 * Resets the configuration to the default values.
	 * 
	 * @param writer
	 *            the writer to use
	 */
	public void resetConfiguration(CliFeedbackWriter writer) {

		// Rate limit and buffer size are not reset here.
		apiLoggingEnabled = DEFAULT_API_LOGGING;
		apiDisconnectTimeout = 300; // 5 minutes default
		ignoreCascadeViolation = DEFAULT_IGNORE_CASCADE_VIOLATION;
	}

	/**
	 * Helper method that gets a current timestamp and checks if we can send a
	 * quota indication based on the current number of allowed RDRs
	 * 
	 * If yes => return zero If no => return how long between we need to wait
	 * until we can send again
	 * 
	 * @return ZERO if we can send now, otherwise time we neet to wait
	 */
	protected synchronized long canSendQuotaIndication() {

		// Fixed one-second window rate limiter, synchronized because indications can arrive on
		// several threads. A return of 0 means send now and counts the send. A positive return is
		// how many milliseconds remain until the current window ends.
		long currentTimestamp = System.currentTimeMillis();

		// A window older than one second has expired. The window restarts at now with this send
		// counted as the first.
		if (lastQuotaIndicationsTimestamp <= currentTimestamp - MILLI_PER_SEC) {
			// last second, we can send
			lastQuotaIndicationsTimestamp = currentTimestamp;
			quotaIndicationsInTheLastSec = 1;

			return 0;
		} else if (lastQuotaIndicationsTimestamp > currentTimestamp) {
			// clock changed - reset

			logcat.debug("clock change identified"); // NOI18N

			lastQuotaIndicationsTimestamp = currentTimestamp;
			quotaIndicationsInTheLastSec = 1;

			return 0;
		} else // within a second already sent a lot - indeed, there is an
		// overflow
		if (quotaIndicationsInTheLastSec > quotaIndicationsMaxRate) {
			return (MILLI_PER_SEC + lastQuotaIndicationsTimestamp - currentTimestamp);
		} else {
			// we are within number of allowed events within the current
			// timeframe
			quotaIndicationsInTheLastSec++;
			return 0;
		}
	}
}
