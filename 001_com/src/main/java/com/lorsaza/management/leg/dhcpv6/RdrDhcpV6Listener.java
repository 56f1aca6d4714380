/*
 * Turns encoded RDR records that carry DHCPv6 data into subscriber login and logout calls on the
 * subscriber-management MBean. handle first waits while RDR handling is disabled. getReport then
 * decodes the raw typed fields, and parseDHCPV6Data maps them into an ExtendedDHCPV6Data holding
 * the DUID, relay agent address, message type, IA_PD and optional IA_NA prefixes with lease times,
 * and the configured options. internalHandle dispatches on the message type: a REPLY builds a
 * SubscriberLoginData named by retrieveSubId and completed by the SubscriberLogonCustomizer, while
 * a RELEASE logs out each prefix in turn. Results pass through the LoginLogutApi, which writes
 * user-log lines, and are counted in SyncStatsVar counters that can be read, reset or closed.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.common.userlog.FlowControlMessages;
import com.lorsaza.management.common.userlog.FlowControlMessagesBase;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.leg.dhcpv6.DHCPv6Data.DHCPv6Option;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * The constructor fixes every flag except the IA_NA settings, which the protected setters near the
 * end of the class can change afterwards; all configuration lookups go through legMBean at the
 * time each RDR is handled.
 */
public class RdrDhcpV6Listener implements RdrListener {

    //--- Constants -----------------------------------------------------------

    /**
     * DHCPv6 relay agent remote-id option code.
     */
    public static final byte RELAY_AGENT_INFORMATION_OPTION = 37;

    /**
     * Prefix of the names of the statistics counters created in this class.
     */
    public static final String STATS_RDR_DHCPV6_LEG = "RdrDhcpV6Leg";
    /**
     * The total number of the RDR received by this class.
     */
    public static final String STATS_RECEIVED_RDRS = STATS_RDR_DHCPV6_LEG + ".receivedRdrs";
    /**
     * The total number of the invalid RDR received by this class.
     */
    public static final String STATS_INVALID_RDRS = STATS_RDR_DHCPV6_LEG + ".invalidRdrs";
    /**
     * The total number of the RDR with no option ( insertDefaultRelayAgent ) received by this class.
     */
    public static final String STATS_NO_OPTION37_RDRS = STATS_RDR_DHCPV6_LEG + ".noOption37Rdrs";
    /**
     * The total number RDR with login success message received by this class.
     */
    public static final String STATS_LOGIN_RDRS = STATS_RDR_DHCPV6_LEG + ".loginRdrs";
    /**
     * The total number RDR with logout success message received by this class.
     */
    public static final String STATS_LOGOUT_RDRS = STATS_RDR_DHCPV6_LEG + ".logoutRdrs";
    /**
     * The total number RDR with login failed messages received by this class.
     */
    public static final String STATS_LOGIN_ERROR_RDRS = STATS_RDR_DHCPV6_LEG + ".loginErrorRdrs";
    /**
     * The total number RDR with logout failed messages received by this class.
     */
    public static final String STATS_LOGOUT_ERROR_RDRS = STATS_RDR_DHCPV6_LEG + ".logoutErrorRdrs";

    /**
     * Serves two purposes: getReport starts decoding at this byte offset, and the IA_NA loop uses
     * it as the entry size of 16 address bytes plus 4 lease-time bytes.
     */
    private static final int INT_VALUE_20 = 20;
    private final int INT_VALUE_1 = 1;
    private final int INT_VALUE_4 = 4;
    private final int INT_VALUE_16 = 16;
    /**
     * One IA_PD entry as parsed in parseDHCPV6Data: 16 prefix bytes, 1 prefix-length byte and 4
     * lease-time bytes, so 16 + 1 + 4 = 21.
     */
    private final int IA_PD_ENTRY_LENGTH = 21;
    /**
     * Used both to join prefixes and lease times while parsing and to split them again, so a
     * formatted prefix must never contain a comma or the lists would fall out of step.
     */
    private final String COMMA_SEPARATOR = ",";
    /**
     * The known GIADDR values.
     */
    private HashSet<String> knownGiaddr = new HashSet<String>();
    /**
     * A map which holds the giaddr values that were queued before they were
     * created in the system.
     */
    private HashMap<String, String> giaddToObjectFifo = null;
    /**
     * A map which holds the devices found in the system with their related
     * GIADDR values.
     */
    private HashMap<String, String> deviceToGiaddrInfo = null;
    /**
     * The total number of the DHCPv6 received by this class.
     */
    SyncStatsVar receivedRdrs;
    /**
     * The total number of the invalid DHCPv6 received by this class.
     */
    SyncStatsVar invalidRdrs;
    /**
     * The total number of the DHCPv6 with no option ( insertDefaultRelayAgent ) received by this class.
     */
    SyncStatsVar noSubIdOptionRdrs;
    /**
     * The total number DHCPv6 with login success message received by this class.
     */
    SyncStatsVar loginRdrs;
    /**
     * The total number DHCPv6 with logout success message received by this class.
     */
    SyncStatsVar logoutRdrs;
    /**
     * The total number DHCPv6 with login failed messages received by this class.
     */
    SyncStatsVar loginErrorRdrs;
    /**
     * The total number DHCPv6 with logout failed messages received by this class.
     */
    SyncStatsVar logoutErrorRdrs;
    /**
     * Whether RDR handling is enabled; handling threads block while it is false.
     */
    private boolean enableRdrHandler;
    /**
     * the package handler
     */
    private SubscriberLogonCustomizer pkgHandler = null;
    /**
     * MBean server instance
     */
    private MBeanServer mbeanServer = null;
    /**
     * RdrDhcpV6Leg MBean
     */
    private RdrDhcpV6LegMBean legMBean = null;
    private boolean isVlinkAssociationRequired = false;
    private boolean isSM = false;
    /**
     * Category name for every UserLog call here and for the flow-control object; field
     * initializers run before the constructor body, so it already holds this value when
     * FlowControlMessages is built.
     */
    private String logLogger = "DHCPv6";
    /**
     * The message flow control object instance
     */
    FlowControlMessagesBase msgOperationFlowControl = null;
    /**
     * Whether the blocking giaddr feature is enabled or not
     */
    private boolean isBlockGiaddrFeatureEnable = true;

    @Override
    public String toString() {
        return super.toString();
    }

    //=========================================================================
    //--- Utilities -----------------------------------------------------------

    //=========================================================================
    /**
     * The logger to be used by this class.
     */
    private static Logger logcat = Logger.getLogger(RdrDhcpV6Listener.class);
    /**
     * Written between each key and value, and after each value, in getGiaddToObjectFifo.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    //=========================================================================

    public static final DHCPv6Option RELAY_AGENT_REMOTE_ID_OPTION = new DHCPv6Option(RELAY_AGENT_INFORMATION_OPTION);

    /**
     * Passed as the rate argument when the FlowControlMessages instance is built in the
     * constructor.
     */
    public static final int MESSAGE_FLOW_CONTROL_RATE = 100;
    //=========================================================================
    private LoginLogutApi loginLogoutApi = null;

    /**
     * Only stores references and flags and creates the counters; no RDR is read here. The
     * enableRdr argument decides whether handle threads block from the first call onward.
     */
    public RdrDhcpV6Listener(
            SubscriberLogonCustomizer subscriberLogonCustomizer,
            MBeanServer mbeanServer,
            RdrDhcpV6LegMBean rdrDhcpV6LegMBean,
            boolean isSM, boolean enableRdr,
            boolean _isVlinkAssociationRequired,
            boolean _isBlockGiaddrFeatureEnable,
            boolean _isDynamicDeviceCreationEnabled) {
        pkgHandler = subscriberLogonCustomizer;
        this.mbeanServer = mbeanServer;
        legMBean = rdrDhcpV6LegMBean;
        this.isSM = isSM;
        // While this stays false, every call to handle loops in checkIfLegIsBlocked and decodes
        // nothing.
        enableRdrHandler = enableRdr;
        isVlinkAssociationRequired = _isVlinkAssociationRequired;
        isBlockGiaddrFeatureEnable = _isBlockGiaddrFeatureEnable;
        // Both maps start empty; in this class they are only read by the string getters below.
        giaddToObjectFifo = new HashMap<String, String>();
        deviceToGiaddrInfo = new HashMap<String, String>();

        // Each counter is created under its STATS_ name; close() and resetCounters() act on these
        // same seven counters.
        receivedRdrs = SyncStatsVar.createSyncStatsVar(STATS_RECEIVED_RDRS);
        invalidRdrs = SyncStatsVar.createSyncStatsVar(STATS_INVALID_RDRS);
        noSubIdOptionRdrs = SyncStatsVar.createSyncStatsVar(STATS_NO_OPTION37_RDRS);
        loginRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGIN_RDRS);
        logoutRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_RDRS);
        loginErrorRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGIN_ERROR_RDRS);
        logoutErrorRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_ERROR_RDRS);

        // Uses logcat and logLogger, which already hold their initial values at this point because
        // static and instance initializers run before the constructor body.
        msgOperationFlowControl = new FlowControlMessages(logcat, logLogger, MESSAGE_FLOW_CONTROL_RATE);

        // SMLoginLogutApi is an inner class, so its calls go through this listener's mbeanServer
        // and legMBean.
        loginLogoutApi = new SMLoginLogutApi();
        logLogger = "DHCPv6";
    }

    // SEMANTIC SUGAR CLASSES ------------------------------------------------------------------

    private static final class ExtendedDHCPV6Data extends DHCPv6Data {

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Set from report field 3 in parseDHCPV6Data; internalHandle acts only on 7 and 8, and the
         * default of 0 falls into its ignore branch.
         */
        public int messageType = 0;
    }

    /**
     * Non-static inner class so it can reach the outer mbeanServer, logcat and user-log helpers;
     * each call reports success as its boolean result and never throws.
     */
    class SMLoginLogutApi implements LoginLogutApi {

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Returns true only when the JMX invoke completes without throwing; any exception is
         * logged with its stack trace and its root message is handed to the user log.
         */
        public boolean login(SubscriberLoginData loginData) {
            boolean isSuccess = true;
            String exceptionMessage = null;
            try {
                // The signature strings must match the target operation's parameter types exactly,
                // or the MBean server cannot resolve the operation and throws, which this method
                // reports as a failed login.
                mbeanServer.invoke(MBeanNames.SMM,
                        "login",
                        new Object[]{loginData, false},
                        new String[]{"com.lorsaza.management.smm.SubscriberLoginData", "boolean"});

            } catch (Exception except) {
                exceptionMessage = Exceptions.getRootMessage(except);
                logcat.error("could not login subscriber", except);
                isSuccess = false;
            }

            // Called on both outcomes; handleLoginUserLog decides from the MBean's log flags
            // whether anything is written.
            handleLoginUserLog(isSuccess, loginData, exceptionMessage);
            return isSuccess;
        }

        /**
         * Logs out a single mapping (one formatted IPv6 prefix when called from
         * handleReleasePacket) within the given domain, returning false if the invoke throws.
         */
        public boolean logout(String mapping, String domain) {
            boolean isSuccess = true;
            String exceptionMessage = null;
            // perform logout
            try {
                // The boxed Short is unboxed to match the "short" entry in the signature array;
                // the value 3 is sent unchanged on every logout.
                mbeanServer.invoke(MBeanNames.SMM, "logoutByMapping",
                        new Object[]{mapping, new Short((short) 3), domain},
                        new String[]{"java.lang.String", "short", "java.lang.String"});
            } catch (Exception except) {
                exceptionMessage = Exceptions.getRootMessage(except);
                logcat.error("Cannot perform logout", except);
                isSuccess = false;
            }

            handleLogoutUserLog(isSuccess, mapping, exceptionMessage);
            return isSuccess;
        }
    }

    // PRIVATE METHODS -------------------------------------------------------------------------
    private void handleLoginUserLog(boolean isSuccess, SubscriberLoginData loginData, String exceptionMessage) {
        // Success is written only when isLogAll is set; failure is written when either
        // isLogFailures or isLogAll is set. Name, mappings and times (or the exception message)
        // are appended back to back with no separator between the parts.
        StringBuilder sb = new StringBuilder();
        if (isSuccess && legMBean.isLogAll()) {
            sb.append("Successfully Logged in: ").append(loginData.subscriberName).
                    append(ArrayUtilities.stringArrayToString(loginData.mappings, COMMA_SEPARATOR)).
                    append(ArrayUtilities.longArrayToString(loginData.autoLogoutTimes, COMMA_SEPARATOR));
            UserLog.info(logLogger, sb.toString());
        } else if (!isSuccess && (legMBean.isLogFailures() || legMBean.isLogAll())) {
            sb.append("Failed to Login: ").append(loginData.subscriberName).
                    append(ArrayUtilities.stringArrayToString(loginData.mappings, COMMA_SEPARATOR)).
                    append(exceptionMessage);

            UserLog.error(logLogger, sb.toString());
        }
    }

    /**
     * Same flag rules as handleLoginUserLog: info on success only under isLogAll, error on failure
     * under isLogFailures or isLogAll.
     */
    private void handleLogoutUserLog(boolean isSuccess, String mapping, String exceptionMessage) {
        StringBuilder sb = new StringBuilder();
        if (isSuccess && legMBean.isLogAll()) {
            sb.append("Successfully logged out: ").append(mapping);

            UserLog.info(logLogger, sb.toString());
        } else if (!isSuccess && (legMBean.isLogFailures() || legMBean.isLogAll())) {
            sb.append("Failed to logout: ").append(mapping).append(exceptionMessage);
            UserLog.error(logLogger, sb.toString());
        }
    }
    // PUBLIC METHODS --------------------------------------------------------------------------

    //=========================================================================
    public void handle(EncodedRDR rdr) {

        // Runs before any decoding, so a disabled handler holds the calling thread here and the
        // RDR is neither parsed nor counted until handling is enabled again.
        checkIfLegIsBlocked();

        // getReport throws IllegalArgumentException on a bad field length, and nothing here
        // catches it; parseDHCPV6Data returns null when fewer than six fields are present.
        ExtendedDHCPV6Data dhcpV6Data = parseDHCPV6Data(rdr, getReport(rdr));

        if (dhcpV6Data == null) {
            // something was wrong in the parsing
            return;
        }
        // Only RDRs that parsed are counted as received, so rejected ones never appear in this
        // counter.
        receivedRdrs.increaseCount();
        // true marks first-time processing; internalHandle uses it to choose the user-log line
        // over the logcat reprocess line and passes it on to handleReplyPacket.
        internalHandle(dhcpV6Data, true);
    }

    /**
     * Picks the subscriber domain and routes by message type; types other than 7 and 8 are dropped
     * without touching any counter.
     */
    private void internalHandle(ExtendedDHCPV6Data dhcpV6Data, boolean stopOnMissingMappings) {
        if (legMBean.isLogAll()) {
            if (stopOnMissingMappings) {
                // A fresh RDR (stopOnMissingMappings true) goes to the user log through the
                // "RdrDhcpV6Leg.receivedData" message; a reprocessed one only to logcat at info.
                UserLog.info(logLogger, userLogFormatter.get("RdrDhcpV6Leg.receivedData", new String[]{dhcpV6Data.toString()}));

            } else {
                logcat.info("Reprocess (after explicit delay) of DHCPV6Data related to MAC " + dhcpV6Data.duId);
            }
        }

        // get subscriber domain
        String domain = legMBean.isDefaultDomain() ? "subscribers" : dhcpV6Data.seBoxIPAsString;

        // Read once so the debug checks below do not query the logger repeatedly.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("domain = " + domain);
        }

        // handle according to packet type
        // 7 => REPLY ; 8 => RELEASE
        if (dhcpV6Data.messageType == 7) {
            // REPLY leads to a login attempt.
            handleReplyPacket(dhcpV6Data, domain, stopOnMissingMappings);
        } else if (dhcpV6Data.messageType == 8) {
            // RELEASE leads to logout of each prefix; the domain chosen above must match the one
            // used at login for the mapping to be found.
            handleReleasePacket(dhcpV6Data, domain);
        } else {
            if (isDebugEnabled) {
                logcat.debug("unsupported message type " + dhcpV6Data.messageType + " - ignoring rdr");
            }

        }
    }

    /**
     * Builds the subscriber ID from the configured options, in order. Each option found
     * contributes either its trimmed text (when isString is set) or its hex form; missing options
     * contribute null. isString must be at least as long as subId. With regex enabled the array
     * goes to the MBean's rules; otherwise the non-null values are joined by separator, e.g.
     * ["A","B"] with "-" gives "A-B". If every value is null the result is "", which
     * handleReplyPacket rejects.
     */
    public String retrieveSubId(
            DHCPv6Data dhcpV6Data,
            DHCPv6Option[] subId,
            boolean[] isString,
            String separator) {
        String[] regData = new String[subId.length];
        DHCPv6Option option = null;
        for (int i = 0; i < subId.length; i++) {
            option = dhcpV6Data.isDHCPv6OptionExists(subId[i]);
            if (option == null || option.data == null) {
                regData[i] = null;
            } else if (isString[i]) {
                // Decodes with the platform default charset; the trim removes leading and trailing
                // whitespace and control bytes.
                regData[i] = (new String(option.data)).trim();
            } else {
                regData[i] = LegUtils.byteArrayToHexString(option.data);
            }
        }

        // The regex path receives the raw array, null entries included, and returns whatever
        // result the rules produce.
        if (legMBean.useRegExp) {
            RegExpUtility.RegExpResult result = legMBean.getRegExpUtility().manipulateString(regData, legMBean.getSubIdRegExpRules());
            return result.result;
        } else {
            StringBuffer subsIdString = new StringBuffer();
            boolean isAdded = false;
            for (int j = 0; j < regData.length; j++) {
                if (regData[j] != null) {
                    if (isAdded) {
                        subsIdString.append(separator);
                    }
                    subsIdString.append(regData[j]);
                    isAdded = true;
                } else {
                    isAdded = false;
                }
            }
            return subsIdString.toString();
        }
    }

    private void handleReplyPacket(DHCPv6Data dhcpV6Data, String domain, boolean stopOnMissingMappings) {
        boolean isDebugEnabled = logcat.isDebugEnabled();

        // A REPLY needs a DUID and at least one kind of prefix; otherwise it counts as invalid
        // and, under isLogAll, an "invalidAck" warning is logged.
        if (dhcpV6Data.duId == null || (dhcpV6Data.ipv6Prefix == null && dhcpV6Data.iaNAPrefix == null)) {
            if (isDebugEnabled) {
                logcat.debug("DHCPv6 Packet: DUID (or) IPv6 prefix (or) IANA prefix is null - ignoring RDR");
            }
            if (legMBean.isLogAll()) {
                UserLog.warn(logLogger, userLogFormatter.get("RdrDhcpV6Leg.invalidAck", null));
            }
            invalidRdrs.increaseCount();

            return;
        }

        String[] ipv6AddressToLogin = null;
        // When both are present the IA_PD prefixes come first. String.split drops trailing empty
        // strings, so "p1/56,p2/56," from parsing becomes ["p1/56","p2/56"] with no empty entry.
        if (dhcpV6Data.ipv6Prefix != null && dhcpV6Data.iaNAPrefix != null) {
            ipv6AddressToLogin = ArrayUtilities.mergeArrays(dhcpV6Data.ipv6Prefix.split(COMMA_SEPARATOR), dhcpV6Data.iaNAPrefix.split(COMMA_SEPARATOR));
        } else if (dhcpV6Data.ipv6Prefix != null) {
            ipv6AddressToLogin = dhcpV6Data.ipv6Prefix.split(COMMA_SEPARATOR);
        } else if (dhcpV6Data.iaNAPrefix != null) {
            ipv6AddressToLogin = dhcpV6Data.iaNAPrefix.split(COMMA_SEPARATOR);
        }

        String subId;
        DHCPv6Option[] subIdOption = legMBean.getSubIdOption();
        // The option list, string flags and separator all come from the MBean, so changes there
        // take effect on the next RDR.
        subId = this.retrieveSubId(dhcpV6Data, subIdOption, legMBean.getSubIdIsString(), legMBean.getDhcpV6OptionSeparator());

        //----------------------------------------------------------------------
        if ((subId == null) || (subId.equals(""))) {
            // An empty or null ID means none of the configured options yielded data, so the RDR is
            // counted invalid and no login is attempted.
            if (isDebugEnabled) {
                logcat.debug("could not determine subscriber Id - ignoring RDR");
            }
            invalidRdrs.increaseCount();
            return;
        }

        StringBuffer debugData = null;
        if (isDebugEnabled) {
            debugData = new StringBuffer();
            debugData.append("Sub-Id = " + subId);
        }

        // Lease times are merged from the same two sources in the same order as the mappings
        // above, so the mapping list and the time list are built in step.
        long[] autoLogoutTimes = ArrayUtilities.mergeArrays(dhcpV6Data.leaseTime, dhcpV6Data.iaNaLeaseTime);

        // perform login
        if (isDebugEnabled && debugData != null) {
            // Only built when debug is on; debugData is null otherwise, hence the extra null
            // check.
            debugData.append(", auto logout times = ");
            debugData.append(ArrayUtilities.longArrayToString(autoLogoutTimes, COMMA_SEPARATOR));
            logcat.debug(debugData.toString());
        }

        // build subscriberLoginData

        SubscriberLoginData subData = new SubscriberLoginData();
        // The login adds mappings (isMappingAdditive), covers all IPv6 mapping types, and names
        // the subscriber by the ID found above.
        subData.isMappingAdditive = true;
        subData.domain = domain;
        subData.mappings = ipv6AddressToLogin;
        subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
        subData.autoLogoutTimes = autoLogoutTimes;
        subData.subscriberName = subId;

        // handle PACKAGE
        subData = pkgHandler.convert(dhcpV6Data, subData, "RDRDhcpV6Listener", null);
        // something was wrong in getting the packages of the subscriber
        if (subData == null) {
            // A null from the customizer aborts the login; the RDR counts as invalid, and a
            // "missingPackage" error carrying the subscriber ID is logged under either failure
            // flag.
            if (isDebugEnabled) {
                logcat.debug("Error occurred on package association (probably no package could be found) - ignoring rdr");
            }
            invalidRdrs.increaseCount();
            if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                UserLog.error(logLogger, userLogFormatter.get("RdrDhcpV6Leg.missingPackage", new String[]{subId}));
            }
            return;
        }
        if (isDebugEnabled) {
            logcat.debug("performing login - Subscriber Login Data:" + subData.toString());
        }

        // Login success or failure only moves counters here; logging of the outcome happens inside
        // the LoginLogutApi.
        if (loginLogoutApi.login(subData)) {
            loginRdrs.increaseCount();
        } else {
            loginErrorRdrs.increaseCount();
        }
    }

    //=========================================================================
    private void handleReleasePacket(DHCPv6Data dhcpV6Data, String domain) {

        // if prefix is not set, return without logout
        if (dhcpV6Data.ipv6Prefix == null && dhcpV6Data.iaNAPrefix == null) {
            // RELEASE needs neither DUID nor subscriber ID, since logout works by mapping alone;
            // it only needs at least one prefix.
            logcat.warn("RELEASE packet: IPv6 Prefix (or) IANA prefix is invalid/null - ignoring RDR");
            invalidRdrs.increaseCount();
            return;
        }

        String[] ipv6AddressToLogout = null;
        // Same merge and split as in handleReplyPacket, so the same prefix strings used at login
        // are logged out here.
        if (dhcpV6Data.ipv6Prefix != null && dhcpV6Data.iaNAPrefix != null) {
            ipv6AddressToLogout = ArrayUtilities.mergeArrays(dhcpV6Data.ipv6Prefix.split(COMMA_SEPARATOR), dhcpV6Data.iaNAPrefix.split(COMMA_SEPARATOR));
        } else if (dhcpV6Data.ipv6Prefix != null) {
            ipv6AddressToLogout = dhcpV6Data.ipv6Prefix.split(COMMA_SEPARATOR);
        } else if (dhcpV6Data.iaNAPrefix != null) {
            ipv6AddressToLogout = dhcpV6Data.iaNAPrefix.split(COMMA_SEPARATOR);
        }

        // perform logout
        boolean logoutError = false;
        // Every address is attempted even after a failure; a single failed logout marks the whole
        // RDR as an error.
        for (String ipToLogoutStr : ipv6AddressToLogout) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("Performing logout: IPv6=" + ipToLogoutStr + ", domain=" + domain);
            }
            if (!loginLogoutApi.logout(ipToLogoutStr, domain)) {
                logoutError = true;
            }
        }

        // Exactly one counter moves per RELEASE RDR, not one per address; e.g. three prefixes with
        // one failure give logoutErrorRdrs + 1.
        if (!logoutError) {
            logoutRdrs.increaseCount();
        } else {
            logoutErrorRdrs.increaseCount();
        }
    }

    /**
     * Polls enableRdrHandler every 250 ms until it is true. "Blocking" is logged once on entry and
     * "Releasing" only if the thread actually waited.
     */
    private void checkIfLegIsBlocked() {
        boolean isFirst = true;
        boolean wasBlock = false;

        final int INT_SLEEP_TIME = 250;
        int lclSleepTime = INT_SLEEP_TIME;
        final boolean isDebugEnabled = logcat.isDebugEnabled();


        // The flag is re-read on each pass, so setting it true releases waiting threads within
        // about one sleep period.
        while (enableRdrHandler == false) {
            if (isFirst) {
                logcat.info("Blocking RDR Thread " + Thread.currentThread().getName());
                wasBlock = true;
                isFirst = false;
            }
            try {
                if (isDebugEnabled) {
                    logcat.debug(Thread.currentThread().getName() + " is going to sleep.");
                }
                // An interrupt only ends the current sleep; the loop continues until the flag
                // changes.
                Thread.sleep(lclSleepTime);
            } catch (InterruptedException e) {
                //Do nothing...
            }

        }
        if (wasBlock) {
            logcat.info("Releasing RDR Thread " + Thread.currentThread().getName());
        }

    }
    //=========================================================================

    /**
     * The method is given an RDR object and returns the fields in clear type
     * (not in RDR format).
     *
     * @param rdr - The current raw bytes of the RDR
     * @return an array of Objects that holds the relevant fields of the current
     * RDR
     */
    public final Object[] getReport(EncodedRDR rdr) {

        // Decoding starts 20 bytes into the encoded buffer. Each field is 1 type byte, a 4-byte
        // length, then the value; e.g. a uint32 field with length 4 at offset 20 has its type at
        // 20, length at 21 to 24, value at 25 to 28, and the next field begins at 29.
        int offset = INT_VALUE_20;

        int lclUnit8Type = 14;
        int lclUnit16Type = 15;
        int lclUnit32Type = 16;
        int lclStrType = 41;
        // The declared parameter count drives the loop; if the buffer is shorter than these fields
        // need, the length check below throws.
        int numOfFields = rdr.getNumParams();
        Object[] fieldArray = new Object[numOfFields];
        byte[] rawData = rdr.getEncode();

        for (int fieldIdx = 0; fieldIdx < numOfFields; fieldIdx++) {

            int fieldType = EncodedRDR.unsignedByteToInt(rawData, offset++);
            int fieldLen = EncodedRDR.signedIntToInt(rawData, offset);
            offset += 4;

            // The long cast keeps offset + fieldLen from wrapping to a negative int when fieldLen
            // is huge, which would otherwise slip past the bound check.
            if (fieldLen < 0 || (long) offset + fieldLen > rawData.length) {
                throw new IllegalArgumentException("Invalid RDR field length " + fieldLen + " for field " + fieldIdx);
            }

            switch (fieldType) {
                case 16: // uint32
                    // Numeric values are read at the current offset by type alone; the offset
                    // still moves forward by the declared fieldLen afterwards.
                    fieldArray[fieldIdx] = new Long(EncodedRDR.unsignedIntToLong(rawData, offset));
                    break;
                case 15: // uint16
                    fieldArray[fieldIdx] = new Integer(EncodedRDR.unsignedShortToInt(rawData, offset));
                    break;
                case 14: // uint8
                    fieldArray[fieldIdx] = new Integer(EncodedRDR.unsignedByteToInt(rawData, offset));
                    break;
                case 41: // string
                    // String fields are copied as raw bytes; parseDHCPV6Data relies on them being
                    // byte[].
                    fieldArray[fieldIdx] = new byte[fieldLen];
                    System.arraycopy(rawData, offset, fieldArray[fieldIdx], 0, fieldLen);
                    break;
                default:
                    // --------- SHOULD NEVER GET HERE!
                    fieldArray[fieldIdx] = "RDR: couldn't decode type " + fieldType;
                    // Unknown types yield this String in place of a value; the option loop in
                    // parseDHCPV6Data skips such values through its instanceof byte[] check.
                    break;
            } // end switch

            // Keeps the offset on the next field's type byte whatever the field's type was.
            offset += fieldLen;  // push forward
        } // end for
        return fieldArray;
    }

    //============================================================
    private ExtendedDHCPV6Data parseDHCPV6Data(EncodedRDR rdr, Object[] rdrReportFields) {
        // Returns null only when fewer than six fields are present; casting errors on the fixed
        // fields are not caught here and propagate out of handle.
        ExtendedDHCPV6Data dhcpV6Data = new ExtendedDHCPV6Data();
        boolean isDebugEnabled = logcat.isDebugEnabled();

        // -------------------------------
        int DUID_INDEX = 0;
        // Fixed layout: DUID, relay IP, transaction ID, message type, IA_PD data, IA_NA data, then
        // option type/value pairs from index 6.
        int RELAY_AGENT_IP_INDEX = 1;
        int TRANSACTION_ID_INDEX = 2;
        int MESSAGE_TYPE_INDEX = 3;
        int IPV6_PREFIX_INDEX = 4;
        int IANA_PREFIX_INDEX = 5;
        int NUM_OF_RDR_MANDATORY_FIELDS = 6;
        // -------------------------------
        if (rdrReportFields.length < NUM_OF_RDR_MANDATORY_FIELDS) {
            // No counter moves here, so short RDRs are neither received nor invalid in the
            // statistics.
            logcat.error("Invalid RDR - its size is too small");
            return null;
        }

        // parse DUID
        byte[] strDuid = (byte[]) rdrReportFields[DUID_INDEX];
        // The DUID is kept as hex text and is only used as a presence check and in log lines.
        dhcpV6Data.duId = LegUtils.byteArrayToHexString(strDuid);

        // retrieve CMTS IPv6 address
        byte[] cmts_ipv6 = (byte[]) rdrReportFields[RELAY_AGENT_IP_INDEX];
        if (cmts_ipv6 != null && cmts_ipv6.length > 0) {
            // Left null when the field is empty.
            dhcpV6Data.relayAgentIp = LegUtils.byteArrayToHexStringWithColon(cmts_ipv6);
        }
        // retrieve DHCPv6 message type
        dhcpV6Data.messageType = (Integer) rdrReportFields[MESSAGE_TYPE_INDEX];

        // retrieve IPv6 prefix and lease time from IA_PD Prefix Option
        byte[] ipv6Prefix = (byte[]) rdrReportFields[IPV6_PREFIX_INDEX];
        // Parses consecutive 21-byte IA_PD entries; leftover bytes shorter than one entry are
        // ignored, e.g. 45 bytes give two entries and the last 3 bytes are dropped.
        if (ipv6Prefix != null && ipv6Prefix.length > 0) {

            int index = 0;
            StringBuilder sbPrefixAddress = new StringBuilder();
            StringBuilder prefixLeaseTimes = new StringBuilder();

            // Prefix = 16 bytes; Prefix Length = 1 byte; Lease Time = 4 bytes
            byte[] ipv6PrefixAddressArray = new byte[16];
            byte[] ipv6PrefixLengthArray = new byte[1];
            byte[] ipv6LeaseTimeArray = new byte[4];

            while (index + IA_PD_ENTRY_LENGTH <= ipv6Prefix.length) {
                //16 bytes of IPv6 address
                System.arraycopy(ipv6Prefix, index, ipv6PrefixAddressArray, 0, 16);
                index += 16;
                //1 byte of IPv6 Prefix
                System.arraycopy(ipv6Prefix, index, ipv6PrefixLengthArray, 0, 1);
                // Parsing the single byte as hex gives its unsigned value, e.g. 0x38 becomes 56; a
                // value outside 32 to 64 makes getIPv6PrefixAsString throw NumberFormatException,
                // which is not caught here.
                int prefix = Integer.parseInt(LegUtils.byteArrayToHexString(ipv6PrefixLengthArray), 16);
                index += 1; //increase by 1 byte
                //4 bytes of IPv6 Prefix Lease Time
                System.arraycopy(ipv6Prefix, index, ipv6LeaseTimeArray, 0, 4);
                // The 4 lease-time bytes are parsed as hex into a long, so the full unsigned
                // 32-bit range is kept.
                long leaseTime = Long.parseLong(LegUtils.byteArrayToHexString(ipv6LeaseTimeArray), 16);
                index += 4; //increase by 4 bytes

                sbPrefixAddress.append(this.getIPv6PrefixAsString(ipv6PrefixAddressArray, prefix));
                // Prefix and lease time are appended in the same step, so index i of each list
                // refers to the same entry.
                prefixLeaseTimes.append(leaseTime);

                sbPrefixAddress.append(COMMA_SEPARATOR);
                prefixLeaseTimes.append(COMMA_SEPARATOR);
            }

            // Both strings end in a trailing comma, which the later splits drop, e.g. "3600,7200,"
            // gives [3600, 7200].
            dhcpV6Data.ipv6Prefix = sbPrefixAddress.toString();
            dhcpV6Data.leaseTime = ArrayUtilities.stringArrayToLongArray(prefixLeaseTimes.toString().split(COMMA_SEPARATOR));
        } else if (isDebugEnabled) {
            logcat.debug("IA_PD Prefix Option not found in the RDR");
        }

        // IA_NA data is parsed only when enabled through setIANASupported; by default the field is
        // ignored and iaNAPrefix stays null.
        if (isIANASupported) {
            // retrieve IA_NA Prefix Option
            byte[] iaNAPrefix = (byte[]) rdrReportFields[IANA_PREFIX_INDEX];
            if (iaNAPrefix != null && iaNAPrefix.length > 0) {

                int index = 0;
                StringBuilder iaNaPrefixOptions = new StringBuilder();
                StringBuilder iaNaPrefixLeaseTimes = new StringBuilder();

                // Prefix = 16 bytes, Lease Time = 4 bytes
                byte[] iaNAPrefixAddressArray = new byte[16];
                byte[] iaNaLeaseTimeArray = new byte[4];

                // IA_NA entries are 20 bytes with no length byte of their own, so each address
                // gets the configured iaNaPrefixLength (default 64) appended with no range check.
                while (index + INT_VALUE_20 <= iaNAPrefix.length) {
                    //16 bytes of IPv6 address
                    System.arraycopy(iaNAPrefix, index, iaNAPrefixAddressArray, 0, 16);
                    index += 16;
                    //4 bytes of IPv6 Prefix Lease Time
                    System.arraycopy(iaNAPrefix, index, iaNaLeaseTimeArray, 0, 4);
                    long leaseTime = Long.parseLong(LegUtils.byteArrayToHexString(iaNaLeaseTimeArray), 16);
                    index += 4; //increase by 4 bytes

                    iaNaPrefixOptions.append(this.getIPv6PrefixAsString(iaNAPrefixAddressArray)).append(IPV6_PREFIX_SEPARATOR).append(iaNaPrefixLength);
                    iaNaPrefixLeaseTimes.append(leaseTime);

                    iaNaPrefixOptions.append(COMMA_SEPARATOR);
                    iaNaPrefixLeaseTimes.append(COMMA_SEPARATOR);
                }

                dhcpV6Data.iaNAPrefix = iaNaPrefixOptions.toString();
                dhcpV6Data.iaNaLeaseTime = ArrayUtilities.stringArrayToLongArray(iaNaPrefixLeaseTimes.toString().split(COMMA_SEPARATOR));
            } else if (isDebugEnabled) {
                logcat.debug("IA_NA Prefix Option not found in the RDR");
            }
        }

        // retrieve the SE box IP of the RDR
        dhcpV6Data.seBoxIPAsString = rdr.getSeBoxIPAsString();

        // The labels are appended without separators between fields, so the debug line runs them
        // together.
        if (isDebugEnabled) {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("DU ID = ");
            strBuff.append(dhcpV6Data.duId);
            strBuff.append("Relay Agent IP = ");
            strBuff.append(dhcpV6Data.relayAgentIp);

            strBuff.append("Message type = ");
            strBuff.append(dhcpV6Data.messageType);
            strBuff.append("IPv6 Prefix = ");
            strBuff.append(dhcpV6Data.ipv6Prefix);

            if (isIANASupported) {
                strBuff.append("IANA Prefix = ");
                strBuff.append(dhcpV6Data.iaNAPrefix);
            }

            strBuff.append("Transaction ID = ");
            // Field 2 is cast to Long only here, so a non-uint32 transaction ID fails only when
            // debug logging is on.
            strBuff.append(Long.toHexString((Long) rdrReportFields[TRANSACTION_ID_INDEX]).toUpperCase());

            logcat.debug(strBuff.toString());
        }

        // parse options
        ArrayList<DHCPv6Option> dhcpV6Options = new ArrayList<DHCPv6Option>();

        int rpsize = rdrReportFields.length;

        // Options come in type/value pairs; e.g. fields 6 = 37, 7 = bytes, 8 = 0 give one option
        // and then stop at the end marker. Each type field must hold an Integer, meaning a uint8
        // or uint16 field.
        for (int optionIndex = NUM_OF_RDR_MANDATORY_FIELDS; optionIndex < rpsize; optionIndex += 2) {
            int optionType = (Integer) rdrReportFields[optionIndex];
            if (optionType == 0) {
                // end marker
                break;
            }

            // Only option types the MBean knows are kept; every other type is skipped silently
            // without touching any counter.
            DHCPv6Option pkgOption = legMBean.getV6Option((short) optionType);
            if (pkgOption == null) {
                continue;
            }

            // A value must be a byte[] of at least 4 bytes, because the first 4 bytes are always
            // dropped before the payload is parsed; shorter or non-byte values count as invalid.
            if (!(rdrReportFields[optionIndex + 1] instanceof byte[])
                    || ((byte[]) rdrReportFields[optionIndex + 1]).length < 4) {
                logcat.error("could not parse option " + optionType + " - ignoring this option");
                invalidRdrs.increaseCount();
                continue;
            }

            // A sub-type of -1 means the whole payload becomes a single option; any other value
            // means the payload holds sub-options.
            if (pkgOption.vendorSpecificSubType == -1) {
                byte[] optionData = (byte[]) rdrReportFields[optionIndex + 1];
                // get the data

                byte[] destArray = new byte[optionData.length - 4];

                // Copies everything after the first 4 bytes, e.g. a 10-byte value yields a 6-byte
                // payload.
                System.arraycopy(optionData, 4, destArray, 0, destArray.length);

                DHCPv6Option dhcpV6Option = this.parseDHCPv6OptionWithoutSubType((short) optionType, destArray);

                dhcpV6Options.add(dhcpV6Option);
                if (isDebugEnabled) {
                    logcat.debug("option type value: " + dhcpV6Option.toString() + " exists - size " + optionData.length);
                }

            } else {
                // Sub-typed options may yield zero or many entries; a malformed payload yields an
                // empty list rather than an exception.
                byte[] optionData = (byte[]) rdrReportFields[optionIndex + 1];
                // get the data

                byte[] destArray = new byte[optionData.length - 4];

                System.arraycopy(optionData, 4, destArray, 0, destArray.length);

                ArrayList<DHCPv6Option> options = parseDHCPv6OptionWithSubType((short) optionType, destArray);

                dhcpV6Options.addAll(options);
                if (isDebugEnabled) {
                    logcat.debug("option " + optionType + " exists with " + options.size() + " sub type(s)");
                }

            }
        }


        // Replaces any option array on the new object with exactly the kept options, in RDR order.
        dhcpV6Data.dhcpv6Options = new DHCPv6Option[dhcpV6Options.size()];
        dhcpV6Options.toArray(dhcpV6Data.dhcpv6Options);
        return dhcpV6Data;
    }


    //============================================================

    /**
     * Converts hexa-decimal to Text
     *
     * @param txtInHex hex text
     * @return String of plain text
     */
    public String hexToString(String txtInHex) {
        // Each pair of hex digits becomes one byte, e.g. "4142" gives bytes 0x41 and 0x42, decoded
        // with the platform default charset; the input needs an even length for the substring
        // calls to stay in range.
        byte[] txtInByte = new byte[txtInHex.length() / 2];
        int j = 0;
        for (int i = 0; i < txtInHex.length(); i += 2) {
            txtInByte[j++] = (byte) Integer.parseInt(txtInHex.substring(i, i + 2), 16);
        }
        return new String(txtInByte);
    }

    protected static final String IPV6_PREFIX_SEPARATOR = "/";
    /**
     * Inclusive bounds on the prefix length accepted by the two-argument getIPv6PrefixAsString.
     */
    private final short MIN_IPV6_PREFIX = 32;
    private final short MAX_IPV6_PREFIX = 64;

    /**
     * Formats the 16 address bytes through IPV6Utilities and appends "/length". The BigInteger is
     * built from the bytes as a signed two's-complement value. The range check runs after
     * formatting, so out-of-range lengths throw rather than return a partial string.
     */
    public String getIPv6PrefixAsString(byte[] ipv6, int ipv6Prefix) {
        if (ipv6 != null && ipv6.length != 16) {
            throw new NumberFormatException("Invalid IPv6 Prefix value");
        }
        BigInteger ipv6Address = new BigInteger(ipv6);
        StringBuilder br = new StringBuilder();
        br.append(IPV6Utilities.getIPv6As64BitsString(ipv6Address));

        if (ipv6Prefix >= MIN_IPV6_PREFIX && ipv6Prefix <= MAX_IPV6_PREFIX) {
            br.append(IPV6_PREFIX_SEPARATOR);
            br.append(ipv6Prefix);
        } else {
            throw new NumberFormatException("Invalid IPV6 Address prefix " + ipv6Prefix);
        }

        return br.toString();
    }

    /**
     * Same formatting without a length suffix; the IA_NA loop appends its own configured length.
     */
    public String getIPv6PrefixAsString(byte[] ipv6) {
        if (ipv6 != null && ipv6.length != 16) {
            throw new NumberFormatException("Invalid IPv6 Prefix value");
        }
        BigInteger ipv6Address = new BigInteger(ipv6);
        return IPV6Utilities.getIPv6As64BitsString(ipv6Address);
    }

    /**
     * Used to parse DHCPv6 options with no sub type
     *
     * @param opt DHCPv6 option value.
     * @param optionData
     * @return DHCPv6Option object.
     */
    private DHCPv6Option parseDHCPv6OptionWithoutSubType(short opt, byte[] optionData) {
        // Wraps the payload unchanged; the option type is the only other data it carries.
        return new DHCPv6Option(opt, optionData);
    }

    /**
     * Used to parse DHCPv6 options with sub type. Exceptions are handled inside
     * this method so that the overall DHCPv6 RDR processing does not fail.
     *
     * @param vendorOption Vendor specific option
     * @param optionData
     */
    private ArrayList<DHCPv6Option> parseDHCPv6OptionWithSubType(short vendorOption, byte[] optionData) {
        // Walks the payload as sub-options of a 2-byte type, a 2-byte length and data, both
        // numbers read big-endian through hex. E.g. 00 01 00 03 x y z 00 02 00 01 w gives sub-type
        // 1 with 3 bytes, then sub-type 2 with 1 byte at index 11. Only sub-types listed in the
        // MBean's sub-options array are kept.
        ArrayList<DHCPv6Option> arrayList = new ArrayList<DHCPv6Option>();

        try {

            boolean lclIsLogCatEnabled = logcat.isDebugEnabled();
            boolean isLogAll = legMBean.isLogAll();
            Logger lclLogcat = logcat;

            byte[] subOptionArray = new byte[2];
            byte[] lengthArray = new byte[2];
            int subType = 0;
            int length = 0;
            // The wanted sub-types come from a static MBean array, so they are shared by all
            // listeners.
            int[] subOptionsArray = RdrDhcpV6LegMBean.getSubOptionsArray();
            SyncStatsVar lclinvalidRdrs = invalidRdrs;

            // The loop needs 4 header bytes left; after the header, index moves past the declared
            // length, so a non-matching sub-type with an overlong length simply ends the loop.
            for (int index = 0; index + 4 <= optionData.length; index += length) {

                // sub-type
                System.arraycopy(optionData, index, subOptionArray, 0, 2);
                subType = Integer.parseInt(LegUtils.byteArrayToHexString(subOptionArray), 16);
                index += 2;
                //length
                System.arraycopy(optionData, index, lengthArray, 0, 2);
                length = Integer.parseInt(LegUtils.byteArrayToHexString(lengthArray), 16);
                index = index + 2;

                //data

                // if the subtype exists then create the option and add to the options array list
                if (ArrayUtilities.findInArray(subType, subOptionsArray) >= 0) {
                    // the sub type we are looking for exists

                    if (index + length > optionData.length) {
                        // error - there's no data for option
                        lclLogcat.error("could not parse option " + vendorOption + " - ignoring this option");
                        lclinvalidRdrs.increaseCount();

                        // reset options in order to prevent further parsing
                        return new ArrayList<DHCPv6Option>();
                    }

                    byte[] data = new byte[length];
                    System.arraycopy(optionData, index, data, 0, length);

                    // Each kept sub-option records the vendor option and its sub-type together
                    // with its own copy of the data; the first two arguments are always 0 here.
                    DHCPv6Option dhcpV6Option = new DHCPv6Option((short) 0, 0, vendorOption, (short) subType, data);
                    arrayList.add(dhcpV6Option);

                    // When only isLogAll is set the message still goes through logcat.debug, so it
                    // appears only if that logger level is enabled.
                    if (lclIsLogCatEnabled || isLogAll) {
                        lclLogcat.debug("option " + vendorOption + ":" + subType + " exists - size: " + length + " value: " + dhcpV6Option.toString());
                    }
                }
            }

            return arrayList;
        } catch (Exception except) {
            logcat.error("could not parse option in " + vendorOption + " - ignoring this option", except);
            invalidRdrs.increaseCount();
            return new ArrayList<DHCPv6Option>();
        }
    }

    /**
     * Default for whether IANA prefixes are parsed and supported.
     */
    public static final boolean DEFAULT_IA_NA_SUPPORT = false;
    /**
     * Default IANA prefix length.
     */
    public static final short DEFAULT_IA_NA_PREFIX_LENGTH = 64;

    /**
     * Is IANA prefix are support or not
     */
    private boolean isIANASupported = DEFAULT_IA_NA_SUPPORT;
    /**
     * The IANA prefix length value.
     */
    private short iaNaPrefixLength = DEFAULT_IA_NA_PREFIX_LENGTH;

    /**
     * Enables or disables IANA prefix parsing.
     *
     * @param isIANASupported <code>true</code> if IANA prefix support is needed.
     */
    protected void setIANASupported(boolean isIANASupported) {
        // Takes effect from the next parsed RDR, since parseDHCPV6Data reads the field on each
        // call.
        this.isIANASupported = isIANASupported;
    }

    /**
     * Returns is IANA support is enabled or not.
     *
     * @return IANA support status.
     */
    protected boolean isIANASupported() {
        return isIANASupported;
    }

    /**
     * Set the IANA prefix length value.
     *
     * @param iaNaPrefixLength Ipv6 prefix length value.
     */
    protected void setIaNaPrefixLength(short iaNaPrefixLength) {
        // Not validated; the value is appended as-is after each IA_NA address.
        this.iaNaPrefixLength = iaNaPrefixLength;
    }

    /**
     * Returns the IANA prefix length value.
     *
     * @return IPv6 prefix length value.
     */
    protected short getIaNaPrefixLength() {
        return iaNaPrefixLength;
    }

    //=========================================================================
    /**
     * @return String list of all giaddr values
     */
    public final String getKnownGiaddrValues() {
        // Each entry is followed by a comma, including the last; an empty set gives an empty
        // string.
        StringBuffer strBuf = new StringBuffer();
        Object[] list = knownGiaddr.toArray();
        for (int i = 0; i < list.length; i++) {
            strBuf.append(IPUtilities.ipLongToString(((Long) list[i]).longValue()) + ',');
        }
        return strBuf.toString();
    }

    /**
     * @return String list of all giaddr values that were queued before they were
     * created
     */
    public final String getGiaddToObjectFifo() {
        // Writes each key and then its value, each followed by the platform line separator.
        StringBuffer strBuf = new StringBuffer();
        Object[] obj = giaddToObjectFifo.keySet().toArray();
        String lineSeparator = LINE_SEPARATOR;
        for (int i = 0; i < obj.length; i++) {
            strBuf.append(IPUtilities.ipLongToString(((Long) obj[i]).longValue()));
            strBuf.append(lineSeparator); //new line
            strBuf.append(giaddToObjectFifo.get(obj[i]));
            strBuf.append(lineSeparator); //new line
        }
        return strBuf.toString();
    }

    /**
     * @return String form of the map of devices to their related GIADDR values
     */
    public final String getDeviceToGiaddrInfo() {
        // Uses HashMap.toString, so the entry order is not defined.
        return deviceToGiaddrInfo.toString();
    }

    //=========================================================================
    public void close() {
        // Closes the same seven counters created in the constructor.
        receivedRdrs.close();
        invalidRdrs.close();
        noSubIdOptionRdrs.close();
        loginRdrs.close();
        logoutRdrs.close();
        loginErrorRdrs.close();
        logoutErrorRdrs.close();
    }
    //=========================================================================

    public void resetCounters() {
        // Resets the counters in place; they stay usable afterwards, unlike after close().
        receivedRdrs.reset();
        invalidRdrs.reset();
        noSubIdOptionRdrs.reset();
        loginRdrs.reset();
        logoutRdrs.reset();
        loginErrorRdrs.reset();
        logoutErrorRdrs.reset();
    }

    public String[] getCounters() {
        // The labels are padded to a common width so the values line up when printed.
        return new String[]{ //------------------
                    "DHCPv6-Sniffer Rdrs Received:              " + receivedRdrs.getCounter(),
                    "DHCPv6-Sniffer Invalid Rdrs:               " + invalidRdrs.getCounter(),
                    "DHCPv6-Sniffer no-sub-id-option Rdrs:      " + noSubIdOptionRdrs.getCounter(),
                    "DHCPv6-Sniffer Login Rdrs:                 " + loginRdrs.getCounter(),
                    "DHCPv6-Sniffer Logout Rdrs:                " + logoutRdrs.getCounter(),
                    "DHCPv6-Sniffer Login Error Rdrs:           " + loginErrorRdrs.getCounter(),
                    "DHCPv6-Sniffer Logout Error Rdrs:          " + logoutErrorRdrs.getCounter()
                };
    }
    //### End of methods
    //=========================================================================
    // USER LOG HANDLING ##################################################
    private static final String USERLOG_NAME = "RdrDhcpV6Leg";
    /**
     * Property bundle from which userLogFormatter takes messages such as
     * "RdrDhcpV6Leg.receivedData" and "RdrDhcpV6Leg.missingPackage".
     */
    private static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.rdrdhcpv6";
    /**
     * An instance field initializer, so it is ready before the constructor body runs and before
     * any RDR reaches internalHandle.
     */
    private CustomUserLogMessages userLogFormatter =
            new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);

    /**
     * Each method reports success as a boolean; handleReplyPacket and handleReleasePacket choose
     * counters from that result and leave user logging to the implementation.
     */
    interface LoginLogutApi {
        boolean login(SubscriberLoginData loginData);

        boolean logout(String mapping, String domain);
    }
}
