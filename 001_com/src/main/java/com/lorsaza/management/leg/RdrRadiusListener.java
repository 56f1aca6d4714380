/*
 * Turns RDR records that carry captured RADIUS packets into subscriber login and logout calls on
 * the subscriber management MBean. handle is the entry point. getReport decodes the raw fields,
 * parseRadiusData builds a RadiusData with its attributes, and the access or accounting handler
 * then derives the subscriber id, IPv4 and IPv6 mappings, domain and policy properties, using
 * rules held by the leg MBean. Logins and logouts go through MBeanServer.invoke on MBeanNames.SMM.
 * One current-package lookup instead uses the SubscriberManagementInterface that the constructor
 * fetches once. Outcomes are tallied in SyncStatsVar counters, which the constructor creates and
 * close releases, and failures also reach the user log when the leg enables failure or full
 * logging. Once the access or start/interim flow reaches its login step, a registered
 * RadiusDataHandler receives the final login data.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;
import com.lorsaza.management.smm.SubscriberAttributesLoginData;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.lorsaza.management.smm.SubscriberMappings;

import java.util.ArrayList;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class RdrRadiusListener implements RdrListener {

    private static Logger logcat = Logger.getLogger(RdrRadiusListener.class);

    /**
     * Incremented first thing in handle, before any decoding, so it also counts records that later
     * turn out invalid.
     */
    private SyncStatsVar totalReceivedRdrs;

    /**
     * Counts packets with RADIUS code 4, whatever their Acct-Status-Type turns out to be; the
     * three counters below split them by status.
     */
    private SyncStatsVar accountingRdrs;

    private SyncStatsVar accountingStartRdrs;

    private SyncStatsVar accountingStopRdrs;

    private SyncStatsVar accountingInterimRdrs;

    /**
     * Counts codes 1 and 2 together; accessRequestRdrs and accessAcceptRdrs split them.
     */
    private SyncStatsVar accessRdrs;

    private SyncStatsVar accessRequestRdrs;

    private SyncStatsVar accessAcceptRdrs;

    /**
     * Shared by many paths: undecodable records, unsupported codes or status types, a missing
     * subscriber id, a failed policy and every bad mapping attribute.
     */
    private SyncStatsVar invalidRdrs;

    /**
     * Counts SMM login calls that did not throw and were made with statsFlag true, which covers
     * IPv4 logins and logins without mappings.
     */
    private SyncStatsVar loginRdrs;

    /**
     * Counts successful logouts by name plus logouts by mapping with any mapping type other than
     * 3.
     */
    private SyncStatsVar logoutRdrs;

    /**
     * Counts successful login calls made with statsFlag false, which only the IPv6 branch of the
     * start/interim flow does.
     */
    private SyncStatsVar loginIPv6Rdrs;

    /**
     * Counts successful logoutIPV6 calls and logouts by mapping made with mapping type 3.
     */
    private SyncStatsVar logoutIPv6Rdrs;

    /**
     * Incremented only when the SMM invoke itself throws, not when a record is rejected before
     * login.
     */
    private SyncStatsVar loginErrors;

    private SyncStatsVar logoutErrors;

    /**
     * User log keys are built as USERLOG_NAME followed by one of the suffixes below, and
     * userLogFormatter looks that key up to format the message with its String[] arguments.
     */
    private static final String USERLOG_NAME = "RdrRadiusLeg";

    private static final String USER_LOG_CAT = "RADIUS";

    private static final String USER_LOG_MISS_SUB_ID = ".missingSubscriberId";

    private static final String USER_LOG_BAD_ATT = ".badAttribute";

    private static final String USER_LOG_UNSUPPORTED_CODE = ".unsupportedCode";

    private static final String USER_LOG_INVALID_IP_ROUTE_ATT = ".invalidIpRoute";

    private static final String USER_LOG_INVALID_IP_STR_ATT = ".invalidIpAttribute";

    private static final String USER_LOG_INVALID_IP_INT_ATT = ".invalidIpAttributeInt";

    private static final String USER_LOG_INVALID_FRAMED_IP_ATT = ".invalidFramedIp";

    private static final String USER_LOG_INVALID_FRAMED_IPv6_ATT = ".invalidFramedIpv6";

    private static final String USER_LOG_INVALID_IPv6_ROUTE_ATT = ".invalidIpv6Route";

    private static final String USER_LOG_INVALID_IPv6_STR_ATT = ".invalidIpv6Attribute";

    private static final String USER_LOG_LOGOUT_NO_ATTS = ".logoutNoAttributes";

    private static final String USER_LOG_UNSUPPORTED_ACCT_STATUS_TYPE = ".unsupportedAcctStatusType";

    private static final String USER_LOG_MISS_ACCT_STATUS_TYPE = ".missingAcctStatusType";

    private static final String USER_LOG_WRONG_PKG_TYPE = ".wrongPackageType";

    private static final String USER_LOG_WRONG_ATTR_LENGTH = ".wrongAttributeLength";

    /**
     * Plain log4j message fragments, shared by several error paths so the wording stays the same.
     */
    private static final String LOG_ATT_TO_POLICY = "attribute for policy ";

    private static final String LOG_VSA_TOO_SMALL = "vendor specific attribute size is too small";

    private static final String LOG_COULD_NOT_LOGOUT = "could not logout subscriber";

    /**
     * Resource name that CustomUserLogMessages loads the user log message texts from.
     */
    private static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.rdradius";

    private static CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);

    /**
     * Each SyncStatsVar is created under one of these names, so renaming a constant changes the
     * name the counter is exposed under.
     */
    public final static String STATS_RDR_RADIUS_LEG = "RdrRadiusLeg";

    public final static String STATS_TOTAL_RECEIVED_RDRS = STATS_RDR_RADIUS_LEG + ".totalReceivedRdrs";

    public final static String STATS_ACCOUNTING_RDRS = STATS_RDR_RADIUS_LEG + ".accountingRdrs";

    public final static String STATS_ACCOUNTING_START_RDRS = STATS_RDR_RADIUS_LEG + ".accountingStartRdrs";

    public final static String STATS_ACCOUNTING_STOP_RDRS = STATS_RDR_RADIUS_LEG + ".accountingStopRdrs";

    public final static String STATS_ACCOUNTING_INTERIM_RDRS = STATS_RDR_RADIUS_LEG + ".accountingInterimRdrs";

    public final static String STATS_ACCESS_RDRS = STATS_RDR_RADIUS_LEG + ".accessReceivedRdrs";

    public final static String STATS_ACCESS_REQUEST_RDRS = STATS_RDR_RADIUS_LEG + ".accessRequestRdrs";

    public final static String STATS_ACCESS_ACCEPT_RDRS = STATS_RDR_RADIUS_LEG + ".accessAcceptRdrs";

    public final static String STATS_INVALID_RDRS = STATS_RDR_RADIUS_LEG + ".invalidRdrs";

    public final static String STATS_LOGIN_RDRS = STATS_RDR_RADIUS_LEG + ".loginRdrs";

    public final static String STATS_LOGOUT_RDRS = STATS_RDR_RADIUS_LEG + ".logoutRdrs";

    public final static String STATS_LOGIN_ERRORS = STATS_RDR_RADIUS_LEG + ".loginErrors";

    public final static String STATS_LOGOUT_ERRORS = STATS_RDR_RADIUS_LEG + ".logoutErrors";

    public final static String STATS_IPv6_LOGIN_RDRS = STATS_RDR_RADIUS_LEG + ".ipv6loginRdrs";

    public final static String STATS_IPv6_LOGOUT_RDRS = STATS_RDR_RADIUS_LEG + ".ipv6logoutRdrs";

    /**
     * Used for every SMM login and logout call; set once by the constructor.
     */
    private MBeanServer mBeanServer = null;

    /**
     * Source of all runtime configuration: logging flags, subscriber id, IP and IPv6 attribute
     * rules, policies, domain aliases, packet types and the logon customizer.
     */
    private RdrRadiusLegMBean legMBean = null;

    /**
     * Acct-Status-Type values as defined by RADIUS accounting; other values are counted invalid.
     */
    private static final int ACCT_STATUS_TYPE_START = 1;

    private static final int ACCT_STATUS_TYPE_STOP = 2;

    private static final int ACCT_STATUS_TYPE_INTERIM = 3;

    /**
     * Passed to the logon customizer as the name of the calling leg.
     */
    private static final String LEG_NAME = "RDR RADIUS LEG";

    /**
     * Logged when determineSubscriberId finds none of the configured subscriber id attributes.
     */
    private static final String MISS_SUB_ID_ATT = "missing attribute for subscriber ID association - " + "ignoring RDR";

    private static final String INVALID_STR_MAPPING = "Invalid string attribute for mapping";

    private static final String INVALID_IP_ROUTE = "Invalid IP route attribute";

    private static final String INVALID_IPv6_ROUTE = "Invalid IPv6 route attribute";

    /**
     * Default netmask used when a packet has Framed-IP-Address but no usable Framed-IP-Netmask, so
     * the mapping covers one address.
     */
    private static final long FULL_MASK = 0xFFFFFFFFL;

    /**
     * Byte offset inside rdr.getEncode() where the first field begins; getReport never reads the
     * bytes before it.
     */
    private static final int RDR_FIRST_PARAM_OFFSET = 20;

    /**
     * Separates the destination from the gateway and metrics in Framed-Route and Framed-IPv6-Route
     * text.
     */
    private static final String SPACE = " ";

    private static final String COMMA = ",";

    // Signatures used for reflection (dynamic invocation)
    private static final String SIG_STRING = "java.lang.String";

    /**
     * Signature strings passed to MBeanServer.invoke; they must match the parameter types of the
     * SMM operation or the invoke fails.
     */
    private static final String SIG_STRING_ARRAY = "java.lang.String[]";

    // WiMAX vendor id
    public static int WIMAX_VENDOR_ID = 24757;

    /**
     * Adds up the milliseconds spent in smmIntf.getProperty during determinePolicy; this class
     * only ever adds to it.
     */
    protected long totalPolicyRetreiveTime = 0;

    /**
     * Set by the constructor if the SMM MBean exposes the attribute; stays null otherwise, and
     * determinePolicy then catches the resulting exception and uses a single space as the current
     * package.
     */
    SubscriberManagementInterface smmIntf = null;

    public String toString() {
        return getClass().getName();
    }

    /**
     * The counters must exist before handle is called, since every path increments them without
     * null checks.
     */
    public RdrRadiusListener(MBeanServer mbeanServer, RdrRadiusLegMBean legMbean) {
        mBeanServer = mbeanServer;
        legMBean = legMbean;

        // create statistics objects
        totalReceivedRdrs = SyncStatsVar.createSyncStatsVar(STATS_TOTAL_RECEIVED_RDRS);
        accountingRdrs = SyncStatsVar.createSyncStatsVar(STATS_ACCOUNTING_RDRS);
        accountingStartRdrs = SyncStatsVar.createSyncStatsVar(STATS_ACCOUNTING_START_RDRS);
        accountingStopRdrs = SyncStatsVar.createSyncStatsVar(STATS_ACCOUNTING_STOP_RDRS);
        accountingInterimRdrs = SyncStatsVar.createSyncStatsVar(STATS_ACCOUNTING_INTERIM_RDRS);
        accessRdrs = SyncStatsVar.createSyncStatsVar(STATS_ACCESS_RDRS);
        accessRequestRdrs = SyncStatsVar.createSyncStatsVar(STATS_ACCESS_REQUEST_RDRS);
        accessAcceptRdrs = SyncStatsVar.createSyncStatsVar(STATS_ACCESS_ACCEPT_RDRS);
        invalidRdrs = SyncStatsVar.createSyncStatsVar(STATS_INVALID_RDRS);
        loginRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGIN_RDRS);
        logoutRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_RDRS);
        loginErrors = SyncStatsVar.createSyncStatsVar(STATS_LOGIN_ERRORS);
        logoutErrors = SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_ERRORS);
        loginIPv6Rdrs = SyncStatsVar.createSyncStatsVar(STATS_IPv6_LOGIN_RDRS);
        logoutIPv6Rdrs = SyncStatsVar.createSyncStatsVar(STATS_IPv6_LOGOUT_RDRS);

        // A failed lookup is only logged, so the listener is still built and works, except that
        // package lookups in determinePolicy fail.
        try {
            Object object = mbeanServer.getAttribute(MBeanNames.SMM, "SubscriberManagementInterface");
            if (object != null)
                smmIntf = (SubscriberManagementInterface)object;
        } catch (Exception e) {
            logcat.error("Exception e" + e);
        } 
    }

    /**
     * Releases the counters that handle increments; call it once the listener receives no more
     * records.
     */
    public void close() {
		// destroy statistics objects
		totalReceivedRdrs.close();
		accountingRdrs.close();
		accountingStartRdrs.close();
		accountingStopRdrs.close();
		accountingInterimRdrs.close();
		accessRdrs.close();
		accessRequestRdrs.close();
		accessAcceptRdrs.close();
		invalidRdrs.close();
		loginRdrs.close();
		logoutRdrs.close();
		loginErrors.close();
		logoutErrors.close();
		loginIPv6Rdrs.close();
		logoutIPv6Rdrs.close();
    }

    /**
     * Decodes the record, counts it, and routes it by RADIUS code: 1 and 2 to the access handler,
     * 4 to the accounting handler, anything else counted invalid. Errors from the handlers never
     * leave this method.
     */
    public void handle(EncodedRDR rdr) {
        totalReceivedRdrs.increaseCount();
        RadiusData radiusData = null;
        try {
            // getReport throws IllegalArgumentException when the field layout overruns the buffer;
            // parseRadiusData returns null for its own problems. Both cases end in the null check
            // below.
            radiusData = parseRadiusData(getReport(rdr));
        } catch (IllegalArgumentException iae) {
            logcat.debug(iae, iae);
        }
        if (radiusData == null) {
            logcat.debug("Could not parse RADIUS data");
            invalidRdrs.increaseCount();

            return;
        }

        // With full logging on, every decoded packet is logged at info level before it is acted
        // on.
        if (legMBean.isLogAll()) {
            logcat.info(radiusData.toString());
        }

        // The mapping helpers throw IllegalArgumentException after they have already counted the
        // record invalid and written the user log, so that exception type needs no further
        // handling here.
        try {
            // 1 = Access-Request, 2 = Access-Accept, 4 = Accounting-Request
            if (radiusData.code == 1 || radiusData.code == 2) {
                accessRdrs.increaseCount();
                handleAccessPacket(rdr, radiusData);
            }
            else if (radiusData.code == 4) {
                accountingRdrs.increaseCount();
                handleAccountingPacket(rdr, radiusData);
            }
            else {
                invalidRdrs.increaseCount();

                logcat.error("unsupported radius packet, code = " + radiusData.code);
            }
        } catch (IllegalArgumentException iae) {
        } catch (Exception e) {
            // Anything else, for example a ClassCastException from a policy value, is logged with
            // its stack trace and the record is dropped.
            logcat.error(e, e);
        }
    }

    /**
     * Access-Request logs the subscriber in with a domain from the NAS attributes and no mappings.
     * Access-Accept logs in with IP mappings and either no domain or the fixed "subscribers"
     * domain. Both need a subscriber id and passing policies, and both end in one login call
     * followed by the handler notification.
     */
    private void handleAccessPacket(EncodedRDR rdr, RadiusData radiusData) throws IllegalArgumentException {
        SubscriberLoginData loginData = new SubscriberLoginData();

        if (radiusData.code == 1) {
            accessRequestRdrs.increaseCount();

            // The request carries the NAS identity, so the domain comes from it; mappings and
            // their types are cleared explicitly.
            loginData.domain = determineDomain(radiusData);
            loginData.mappings = null;
            loginData.mappingTypes = null;
        }
        else if (radiusData.code == 2) {
            accessAcceptRdrs.increaseCount();

            // When access-request packets are also configured, the accept sends a null domain;
            // otherwise it uses the fixed default domain that determineDomain also falls back to.
            if (legMBean.getPacketTypes().contains("access-request")) {
                loginData.domain = null;
            }
            else {
                loginData.domain = "subscribers";
            }

            // May throw IllegalArgumentException for a bad IP attribute, which aborts the packet
            // before any login.
            loginData.mappings = determineMappings(radiusData);
            // Types are set only when mappings were found, so SMM gets either both or neither.
            loginData.mappingTypes = (loginData.mappings == null) ? null: SubscriberMappings.ALL_IP_MAPPINGS ;
            }
        else {
            // Only reached for a code other than 1 or 2.
            logcat.error("unsupported RADIUS code: " + radiusData.code + ", ignoring RDR");

            invalidRdrs.increaseCount();

            if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_UNSUPPORTED_CODE, new String[] { Integer
                        .toString(radiusData.code) }));
            }

            return;
        }

        // Null means none of the configured subscriber id attributes appear in the packet; a
        // partial match still yields a name.
        loginData.subscriberName = determineSubscriberId(radiusData);
        if (loginData.subscriberName == null) {
            logcat.warn(MISS_SUB_ID_ATT);

            invalidRdrs.increaseCount();

            if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                // Reports the attribute number of the first configured subscriber id field only,
                // and expects at least one field to be configured.
                int attributeNumber = legMBean.subscriberIdAttribute.getProprtyFieldData()[0].getAttribute().getAttributeNumber();

                UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_MISS_SUB_ID, new String[] {
                        Integer.toString(attributeNumber), Integer.toString(radiusData.code) }));
            }

            return;
        }

        // Three parallel lists filled together by determinePolicy: entry i in each belongs to the
        // same property.
        ArrayList propertyKeys = new ArrayList();
        ArrayList propertyValues = new ArrayList();
        ArrayList overwriteIfExists = new ArrayList();

        // False means a policy refused the login; the packet is counted invalid and nothing is
        // sent to SMM.
        boolean is_ok = determinePolicies(radiusData, propertyKeys, propertyValues, overwriteIfExists, loginData.subscriberName);
        if (!is_ok) {
            invalidRdrs.increaseCount();

            return;
        }

        loginData.propertyKeys = (String[]) propertyKeys.toArray(new String[propertyKeys.size()]);
        loginData.propertyValues = (String[]) propertyValues.toArray(new String[propertyValues.size()]);
        loginData.overwriteIfExists = ArrayUtilities.convertToBasicTypeArray((Boolean[]) overwriteIfExists
                .toArray(new Boolean[overwriteIfExists.size()]));
        // login overwrites this with legMBean.isNetworkMappingAdditive() before invoking SMM, so
        // the leg setting is the value that is sent.
        loginData.isMappingAdditive = true;

        // SMM receives the leg's interim aging timeout as the automatic logout time.
        loginData.autoLogoutTime = legMBean.interimAgingTimeOut();

        if (legMBean.getLogonCustomizer() != null) {
            // The customizer may return a different object; everything below, including the
            // handler notification, uses the returned one.
            loginData = legMBean.getLogonCustomizer().convert(radiusData, loginData, LEG_NAME, null);
        }

        SubscriberAttributesLoginData attributesData = null;

        // Extra subscriber attributes are collected only when persistence is enabled; otherwise
        // null is passed to SMM.
        if (legMBean.persist_attributes_sm()) {
            attributesData = determineSubscriberAttributes(radiusData, loginData.subscriberName);
        }

        // statsFlag true makes a success count in loginRdrs rather than the IPv6 counter.
        login(loginData, attributesData, true);

        // Called even when login failed, because login catches and logs its own errors.
        notifyRadiusHandler(loginData, attributesData, rdr, radiusData);
    }

    /**
     * Dispatches on Acct-Status-Type (40): start and interim both become a login, stop becomes a
     * logout, and any other value or a missing attribute is counted invalid.
     */
    private void handleAccountingPacket(EncodedRDR rdr, RadiusData radiusData) throws IllegalArgumentException {
        // 40 = Acct-Status-Type
        RadiusData.RadiusAttribute acctStatusAttr = radiusData.findAttributeByType(40);

        // Only a 4-byte value is accepted; an attribute of any other length is handled as if it
        // were missing.
        if (acctStatusAttr != null && acctStatusAttr.data.length == 4) { // make sure attribute is of int type
            int acctStatusType = LegUtils.byteArrayToInt(acctStatusAttr.data);

            if (acctStatusType == ACCT_STATUS_TYPE_START) {
                accountingStartRdrs.increaseCount();

                handleAccountingStartOrInterim(rdr, radiusData);
            }
            else if (acctStatusType == ACCT_STATUS_TYPE_INTERIM) {
                accountingInterimRdrs.increaseCount();

                handleAccountingStartOrInterim(rdr, radiusData);
            }
            else if (acctStatusType == ACCT_STATUS_TYPE_STOP) {
                accountingStopRdrs.increaseCount();

                handleAccountingStop(radiusData);
            }
            else {
                invalidRdrs.increaseCount();

                logcat.error("unsupported ACCT_STATUS_TYPE - skipping RDR");

                if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_UNSUPPORTED_ACCT_STATUS_TYPE,
                            new String[] { Integer.toString(acctStatusType) }));
                }
            }
        }
        else {
            // Reached both when attribute 40 is absent and when its data is not exactly 4 bytes.
            logcat.error("missing ACCT_STATUS_TYPE attribute in ACCOUNTING_REQUEST - ignoring RDR");
            invalidRdrs.increaseCount();

            if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_MISS_ACCT_STATUS_TYPE, new String[] {}));
            }

            return;
        }
    }

    /**
     * Logs in on Accounting-Start or Interim. IPv4 mapping errors are tolerated only when IPv6 is
     * enabled, and IPv6 errors only when IPv4 mappings were found. With IPv6 enabled and both
     * Framed-IP-Address and Framed-IPv6-Prefix present, two login calls are made with the same
     * loginData: first the IPv4 mappings, counted in loginRdrs, then the IPv6 ones, counted in
     * loginIPv6Rdrs. With only IPv6 mappings, just the IPv6 login runs. With neither kind, one
     * login runs with no mappings.
     */
    private void handleAccountingStartOrInterim(EncodedRDR rdr, RadiusData radiusData) throws IllegalArgumentException {
        SubscriberLoginData loginData = new SubscriberLoginData();
        String[] ipv6mappings = null;

        // The subscriber id is checked first, so a packet without one is rejected before any
        // mapping attribute is parsed or reported.
        loginData.subscriberName = determineSubscriberId(radiusData);
        if (loginData.subscriberName == null) {
            logcat.warn(MISS_SUB_ID_ATT);

            invalidRdrs.increaseCount();

            if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                int attrNum = legMBean.subscriberIdAttribute.getProprtyFieldData()[0].getAttribute().getAttributeNumber();

                UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_MISS_SUB_ID, new String[] {
                        Integer.toString(attrNum), Integer.toString(radiusData.code) }));
            }

            return;
        }
        try {
            // When this throws and IPv6 is enabled, loginData.mappings stays null, and the IPv6
            // step below then decides whether the packet survives.
            loginData.mappings = determineMappings(radiusData);
            loginData.mappingTypes = (loginData.mappings == null) ? null: SubscriberMappings.ALL_IP_MAPPINGS ;
        }
        catch (IllegalArgumentException iae) {
            // in case of IPv6 ignore this exception
            if (!legMBean.isEnableIPv6()) {
                // determineMappings has already counted the record invalid and written the user
                // log, so only the exception is replaced.
                throw new IllegalArgumentException("Invalid IPv4 mapping Attribute");
            }
        }

        // determine IPv6 mappings
        // if IPv6 is enabled
        if (legMBean.isEnableIPv6()) {
            try {
                // Runs even when IPv4 mappings were found, so a dual-stack session logs in once
                // for each address family.
                ipv6mappings = determineIPv6Mappings(radiusData);
            }
            catch (IllegalArgumentException iae) {
                // ignore this exception if IPv4 mappings were found
                if (loginData.mappings == null) {
                    // Neither address family produced a mapping, so the packet is dropped.
                    throw new IllegalArgumentException("Invalid IPv6 mapping Attribute");
                }
            }
        }

        // Unlike Access-Accept, accounting logins always resolve a domain from the NAS attributes.
        loginData.domain = determineDomain(radiusData);

        ArrayList propertyKeys = new ArrayList();
        ArrayList propertyValues = new ArrayList();
        ArrayList overwriteIfExists = new ArrayList();

        // On interim packets, policies flagged to skip updates on interim add nothing here (see
        // determinePolicies).
        boolean is_ok = determinePolicies(radiusData, propertyKeys, propertyValues, overwriteIfExists, loginData.subscriberName);
        if (!is_ok) {
            invalidRdrs.increaseCount();

            return;
        }

        loginData.propertyKeys = (String[]) propertyKeys.toArray(new String[propertyKeys.size()]);
        loginData.propertyValues = (String[]) propertyValues.toArray(new String[propertyValues.size()]);
        loginData.overwriteIfExists = ArrayUtilities.convertToBasicTypeArray((Boolean[]) overwriteIfExists
                .toArray(new Boolean[overwriteIfExists.size()]));
        loginData.isMappingAdditive = true;

        loginData.autoLogoutTime = legMBean.interimAgingTimeOut();

        if (legMBean.getLogonCustomizer() != null) {
            loginData = legMBean.getLogonCustomizer().convert(radiusData, loginData, LEG_NAME, null);
        }

        SubscriberAttributesLoginData attributesData = null;

        // Computed once and reused by both the IPv4 and the IPv6 login calls below.
        if (legMBean.persist_attributes_sm()) {
            attributesData = determineSubscriberAttributes(radiusData, loginData.subscriberName);
        }

        // login with IPv4 mappings, or without mappings if none were found
        if (loginData.mappings != null || ipv6mappings == null)
            login(loginData, attributesData, true);

        // login IPv6 subscribers
        if (legMBean.isEnableIPv6() && ipv6mappings != null) {
            // set mappings to IPv6 mappings
            loginData.mappings = ipv6mappings;
            // ipv6mappings is non-null inside this branch, so the types are always the IPv6 set.
            loginData.mappingTypes = (loginData.mappings == null) ? null: SubscriberMappings.ALL_IPV6_MAPPINGS ;
        
            // login using IPv6 mappings
            login(loginData, attributesData, false);
        }

        // If the IPv6 login ran, loginData now holds the IPv6 mappings, so the handler sees those
        // rather than the IPv4 ones.
        notifyRadiusHandler(loginData, attributesData, rdr, radiusData);
    }

    /**
     * Logs out on Accounting-Stop. With a subscriber name, it logs out by name with the IPv4
     * mappings (or none) and with the first IPv6 mapping if any. Without a name, it logs out by
     * the first mapping of each family. The record is counted invalid only when the name and both
     * kinds of mapping are all missing.
     */
    private void handleAccountingStop(RadiusData radiusData) throws IllegalArgumentException {
        String subscriberName = determineSubscriberId(radiusData);
        String[] mappings = null;

        try {
            // Uses the same tolerance rule as the start/interim path: an IPv4 error survives only
            // when IPv6 is enabled, and an IPv6 error only when IPv4 mappings exist.
            mappings = determineMappings(radiusData);
        }
        catch (IllegalArgumentException iae) {
            // in case of IPv6 ignore this exception
            if (!legMBean.isEnableIPv6()) {
                throw new IllegalArgumentException("Invalid IPv4 mapping Attribute");
            }
        }

        // determine IPv6 mappings
        // if IPv6 is enabled
        String[] ipv6mappings = null;
        if (legMBean.isEnableIPv6()) {
            try {
                ipv6mappings = determineIPv6Mappings(radiusData);
            }
            catch (IllegalArgumentException iae) {
                // ignore this exception if IPv4 mappings were found
                if (mappings == null) {
                    throw new IllegalArgumentException("Invalid IPv6 mapping Attribute");
                }
            }
        }

        if (subscriberName != null) {
            // Runs when IPv4 mappings exist, or when no IPv6 mappings exist either, so a named
            // stop without any mapping still logs out by name alone.
            if (mappings != null || ipv6mappings == null)
                logout(subscriberName, mappings);

            // log out IPv6 subscribers
            if (legMBean.isEnableIPv6() && ipv6mappings != null) {
                // Only the first IPv6 mapping is sent to SMM.
                logoutIPv6(subscriberName, ipv6mappings[0].toString());
            }
        }
        else {
            if (mappings != null) {
                // Mapping type 0 is used for IPv4; logoutByMappings sends only mappings[0].
                logoutByMappings(mappings, (short) 0);
            }

            // log out IPv6 subscribers
            if (legMBean.isEnableIPv6() && ipv6mappings != null) {
                // Mapping type 3 is used for IPv6, and logoutByMappings counts it in
                // logoutIPv6Rdrs.
                logoutByMappings(ipv6mappings, (short) 3);
            }

            // Nothing left to identify the session, so nothing was sent to SMM.
            if (mappings == null && ipv6mappings == null) {
                logcat.warn("Both user name and mappings are missing from Accounting-Stop - ignoring RDR");

                invalidRdrs.increaseCount();

                if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_LOGOUT_NO_ATTS, new String[] {}));
                }
            }
        }
    }

    // Go throw the attributes provided in the configuration
    private SubscriberAttributesLoginData determineSubscriberAttributes(RadiusData radiusData, String subName) {
        // For each attribute configured for persistence, finds it in the packet and stores its
        // value as text under the configured name. Type 1 needs exactly 4 bytes and becomes a
        // decimal; type 2 becomes a dotted IPv4 address; type 4 becomes hex; other types become
        // trimmed text decoded with the platform default charset, except Framed-IPv6-Prefix, which
        // goes through IPV6Utilities. Absent attributes are skipped, not stored empty.
        SubscriberAttributesLoginData attrLoginData = new SubscriberAttributesLoginData();

        RadiusFieldAttribute[] attributes = legMBean.getSubscriberAttributes();

        for (int i = 0; i < attributes.length; i++) {
            RadiusFieldAttribute attribute = attributes[i];

            RadiusData.RadiusAttribute attr = radiusData.findAttributeByType(attribute.getAttribute().getTag(), attribute
                    .getAttribute().getVendorID(), attribute.getAttribute().getTunnelTag());

            if (attr == null) {
                // TODO: Maybe putting an empty string would be a better
                // solution.
                continue;
            }

            // attribute types: 1 = integer, 2 = IP address, 4 = hexadecimal
            if (attribute.getAttributeType() == 1) {
                // A wrong-size integer is only warned about and left out; unlike determinePolicy,
                // it does not reject the login.
                if (attr.data.length != 4) {
                    logcat.warn("Attribute " + attribute.getAttributeName() + " is not of size 4");

                    if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_WRONG_ATTR_LENGTH, new String[] {
                                attribute.getAttributeName(),
                                Integer.toString(attribute.getAttribute().getAttributeNumber()),
                                Integer.toString(attr.data.length), subName }));
                    }
                } else {
                    long val = LegUtils.byteArrayToInt(attr.data);
                    attrLoginData.addAttribute(attribute.getAttributeName(), String.valueOf(val));
                }
            } else if (attribute.getAttributeType() == 2) {
                // No length check is made for IP-typed attributes here, unlike integer ones.
                long val = LegUtils.byteArrayToInt(attr.data);
                String dottedIp = IPUtilities.ipLongToString(val);
                attrLoginData.addAttribute(attribute.getAttributeName(), dottedIp);
            } else if (attribute.getAttributeType() == 4) {
                String val = LegUtils.byteArrayToHexString(attr.data);
                attrLoginData.addAttribute(attribute.getAttributeName(), val);
            } else {
                // string and others; 97 = Framed-IPv6-Prefix
                if (attr.type != 97)
                    attrLoginData.addAttribute(attribute.getAttributeName(), new String(attr.data, 0, attr.data.length).trim());
                else
                    attrLoginData.addAttribute(attribute.getAttributeName(), new String(IPV6Utilities
                            .getRADIUSIPv6PrefixAsString(attr.data)));
            }
        }

        if (logcat.isDebugEnabled())
            logcat.debug("Attributes Login Data:" + attrLoginData.toString());

        return attrLoginData;
    }

    // collects the values of all configured subscriber ID attributes and
    // builds the subscriber name from them
    private String determineSubscriberId(RadiusData radiusData) {
        // initiate for the subscriberCfg the number of attributes that holds
        // this subscriber cfg
        RadiusFieldAttribute[] subIdCfgAttributes = legMBean.subscriberIdAttribute.getProprtyFieldData();
        // fieldsValues runs parallel to the configured fields: slot i holds the text of field i,
        // or null when that attribute is absent, and performManipulation receives the whole array
        // in that order.
        int numOfAttributesForSubIdCfg = subIdCfgAttributes.length;
        String[] fieldsValues = new String[numOfAttributesForSubIdCfg];

        // Stays true only if no configured attribute is present; a single present field is enough
        // to build a name.
        boolean subIdIsEmpty = true;

        for (int index = 0; index < numOfAttributesForSubIdCfg; index++) {
            RadiusFieldAttribute radiusAttributeCfg = legMBean.subscriberIdAttribute.getProprtyFieldData()[index];
            int attrId = radiusAttributeCfg.getAttribute().getTag();
            int vendorId = radiusAttributeCfg.getAttribute().getVendorID();
            int subAttrId = radiusAttributeCfg.getAttribute().getTunnelTag();

            RadiusData.RadiusAttribute attr = radiusData.findAttributeByType(attrId, vendorId, subAttrId);

            if (attr != null) {
                subIdIsEmpty = false;
                // Integers become signed decimal text; IP-typed fields become dotted IPv4 text;
                // everything else is raw text.
                if (radiusAttributeCfg.isAttributeInteger()) {
                    String attributeValue = String.valueOf(LegUtils.byteArrayToInt(attr.data));
                    fieldsValues[index] = attributeValue;
                }
                else if (radiusAttributeCfg.isAttributeIpAddr()) {
                    String attributeValue = IPUtilities.ipLongToString(LegUtils.byteArrayToInt(attr.data));
                    fieldsValues[index] = attributeValue;
                }
                else {
                    try {
                         // ISO-8859-1 maps each byte to exactly one char, so no byte is lost or
                         // merged. The charset is required on every Java platform, so the catch
                         // does not fire in practice.
                         String attributeValue = new String(attr.data,"ISO-8859-1");
                         fieldsValues[index] = attributeValue;
                    }catch (Exception e){
                           e.printStackTrace();
                    }
                }
            }
            else {
                fieldsValues[index] = null;
            }
        }

        // check if the attributes did not contain any of the subscribers
        if (!subIdIsEmpty) {
            String name = legMBean.subscriberIdAttribute.performManipulation(fieldsValues);
            return name;
        }

        return null;
    }

    /**
     * Returns the IPv4 mappings of a packet, or null when it has none. A configured IP attribute
     * wins; otherwise all Framed-Route (22) values are used; otherwise Framed-IP-Address (8)
     * masked by Framed-IP-Netmask (9). A malformed candidate counts the record invalid, writes the
     * user log and throws IllegalArgumentException instead of falling back to the next source.
     */
    private String[] determineMappings(RadiusData radiusData) throws IllegalArgumentException {
        String[] mappings = null;

        logcat.debug("determineMappings: called");

        // a configured IP address attribute takes precedence over Framed-Route

        if (legMBean.ipAddrAttribute() > 0) {
            // ipAddrAttribute() of 0 or below means no attribute is configured. If a configured
            // attribute is simply absent from the packet, the framed attributes below are tried.
            RadiusData.RadiusAttribute ipAttr = radiusData.findAttributeByType(legMBean.ipAddrAttribute(), legMBean
                    .ipAddrVendorIdAttribute(), legMBean.ipAddrSubAttribute());

            if (ipAttr != null) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("determineMappings: found attribute " + ipAttr);
                }

                // 1 = integer attribute type
                if (legMBean.ipAddrAttributeType() == 1) {
                    // An integer-typed address must be exactly 4 bytes and always yields a single
                    // host mapping with "/32" appended.
                    if (ipAttr.data.length == 4) {
                        long ipAddr = LegUtils.byteArrayToInt(ipAttr.data);

                        mappings = new String[] { IPUtilities.ipLongToString(ipAddr) + "/32" };
                    }
                    else {
                        invalidRdrs.increaseCount();

                        if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                            UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IP_INT_ATT,
                                    new String[] { ipAttr.toString() }));
                        }

                        throw new IllegalArgumentException("Invalid integer attribute for mapping");
                    }
                }
                else {
                    // attribute is string or hexadecimal
                    String ipAddr = new String(ipAttr.data, 0, ipAttr.data.length).trim();

                    try {
                        //validation
                        IPUtilities.parseToRange(ipAddr);

                        mappings = new String[] { ipAddr };
                    }
                    catch (NumberFormatException nfe) {
                        invalidRdrs.increaseCount();
                        if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                            UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IP_STR_ATT,
                                    new String[] { ipAttr.toString(), ipAddr }));
                        }

                        throw new IllegalArgumentException(INVALID_STR_MAPPING);
                    }
                    catch (IllegalArgumentException iae) {
                        invalidRdrs.increaseCount();

                        if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                            UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IP_STR_ATT,
                                    new String[] { ipAttr.toString(), ipAddr }));
                        }

                        throw new IllegalArgumentException(INVALID_STR_MAPPING);
                    }
                }

                return mappings;
            }
        }

        // 22 = Framed-Route
        RadiusData.RadiusAttribute[] ipRouteAttrs = radiusData.findAttributesByType(22);

        // Each route becomes one mapping, in attribute order. A single bad route throws, so no
        // partial list is returned.
        if (ipRouteAttrs != null && ipRouteAttrs.length > 0) {
            // calculate range from attributes
            if (logcat.isDebugEnabled()) {
                logcat.debug("determineMappings: found " + ipRouteAttrs.length + " IP-Route attributes");
            }

            mappings = new String[ipRouteAttrs.length];

            for (int i = 0; i < ipRouteAttrs.length; i++) {
                String route = new String(ipRouteAttrs[i].data, 0, ipRouteAttrs[i].data.length);
                String gateway = "";

                int pos = route.indexOf(SPACE);
                if (pos > 0) {
                    if (pos + 1 < route.length()) {
                        gateway = route.substring(pos + 1);
                    }

                    route = route.substring(0, pos);

                    // check if there is another space there
                    pos = gateway.indexOf(SPACE);
                    if (pos > 0) {
                        gateway = gateway.substring(0, pos);
                    }
                }

                try {
                    route = route.trim();

                    // parse route; if it is 0 then use the gateway
                    IpRange ip = IPUtilities.parseToRange(route);
                    if (ip.getIpAddr() == 0) {
                        gateway = gateway.trim();
                        IPUtilities.parseToRange(gateway); //validation
                        mappings[i] = gateway; //only set it if it valid
                    }else
                    mappings[i] = route;
                }
                catch (NumberFormatException nfe) {
                    invalidRdrs.increaseCount();

                    if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IP_ROUTE_ATT,
                                new String[] { new String(ipRouteAttrs[i].data,0, ipRouteAttrs[i].data.length) }));
                    }

                    throw new IllegalArgumentException(INVALID_IP_ROUTE);
                }
                catch (IllegalArgumentException iae) {
                    invalidRdrs.increaseCount();

                    if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IP_ROUTE_ATT,
                                new String[] { new String(ipRouteAttrs[i].data, 0, ipRouteAttrs[i].data.length) }));
                    }
                    throw new IllegalArgumentException(INVALID_IP_ROUTE);
                }
            }

            return mappings;
        }

        // Try to take from Framed-IP-Address attribute (8) - if supplied
        RadiusData.RadiusAttribute ipAttr = radiusData.findAttributeByType(8);

        // Reached only when no configured attribute and no Framed-Route was found; a null return
        // here means the packet has no IPv4 mapping at all.
        if (ipAttr != null) {
            logcat.debug("determineMappings: found Framed-IP-Address attribute");

            if (ipAttr.data.length != 4) {
                invalidRdrs.increaseCount();

                if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_FRAMED_IP_ATT, new String[] {}));
                }

                throw new IllegalArgumentException("Invalid Framed-IP attribute");
            }

            long ipAddr = LegUtils.byteArrayToInt(ipAttr.data);
            long mask = FULL_MASK;

            // Try to take from Framed-IP-Netmask attribute (9) - if supplied
            RadiusData.RadiusAttribute maskAttr = radiusData.findAttributeByType(9);

            // A netmask of any length other than 4 bytes is ignored and the full mask is used.
            if ((maskAttr != null) && (maskAttr.data.length == 4)) {
                mask = LegUtils.byteArrayToInt(maskAttr.data) & 0xFFFFFFFFL;
            }

            mappings = new String[] { IPUtilities.ipLongToString(ipAddr & mask) + '/' + IpRange.maskToRange(mask) };
        }

        return mappings;
    }

    /**
     * IPv6 counterpart of determineMappings. A configured attribute wins, then Framed-IPv6-Prefix
     * (97), then every Framed-IPv6-Route (99). A malformed candidate counts the record invalid,
     * writes the user log and throws IllegalArgumentException; null means no IPv6 data was found.
     */
    private String[] determineIPv6Mappings(RadiusData radiusData) throws IllegalArgumentException {
        String[] mappings = null;

        logcat.debug("determineIPv6Mappings: called");

        // a configured IPv6 address attribute takes precedence over the framed attributes

        if (legMBean.ipv6AddrAttribute() > 0) {
            // As on the IPv4 side, a configured attribute missing from the packet falls through to
            // the framed attributes.
            RadiusData.RadiusAttribute ipv6Attr = radiusData.findAttributeByType(legMBean.ipv6AddrAttribute(), legMBean
                    .ipv6AddrVendorIdAttribute(), legMBean.ipv6AddrSubAttribute());

            if (ipv6Attr != null) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("determineIPv6Mappings: found attribute " + ipv6Attr);
                }

                String ipAddr = null;

                try {

                    ipAddr = IPV6Utilities.getRADIUSIPv6PrefixAsString(ipv6Attr.data);

                    mappings = new String[] { ipAddr };
                }
                catch (NumberFormatException nfe) {
                    invalidRdrs.increaseCount();
                    if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                        // ipAddr is still null in this message when the conversion itself threw.
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IPv6_STR_ATT,
                                new String[] { ipv6Attr.toString(), ipAddr }));
                    }

                    throw new IllegalArgumentException(INVALID_STR_MAPPING);
                }
                catch (IllegalArgumentException iae) {
                    invalidRdrs.increaseCount();

                    if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IPv6_STR_ATT,
                                new String[] { ipv6Attr.toString(), ipAddr }));
                    }

                    throw new IllegalArgumentException(INVALID_STR_MAPPING);
                }

                return mappings;
            }
        }

        // Try to take from Framed-IPv6-Prefix attribute (97) - if supplied
        RadiusData.RadiusAttribute ipAttr = radiusData.findAttributeByType(97);

        // Prefix data arrives padded to 18 bytes by parseSimpleAttribute; the conversion reads it
        // from that buffer.
        if (ipAttr != null) {
            logcat.debug("determineIPv6Mappings: found Framed-IPv6-Prefix attribute");

            String ipAddr = null;

            try {

                ipAddr = IPV6Utilities.getRADIUSIPv6PrefixAsString(ipAttr.data);

                mappings = new String[] { ipAddr };
            }
            catch (NumberFormatException nfe) {
                invalidRdrs.increaseCount();
                if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_FRAMED_IPv6_ATT,
                            new String[] {}));
                }

                throw new IllegalArgumentException("Invalid Framed-IPv6 Prefix attribute");
            }
            catch (IllegalArgumentException iae) {
                invalidRdrs.increaseCount();

                if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_FRAMED_IPv6_ATT,
                            new String[] {}));
                }

                throw new IllegalArgumentException("Invalid Framed-IPv6 Prefix attribute");
            }

            return mappings;
        }

        // 99 = Framed-IPv6-Route
        RadiusData.RadiusAttribute[] ipRouteAttrs = radiusData.findAttributesByType(99);

        // Each route becomes one mapping; any bad route aborts the whole list.
        if (ipRouteAttrs != null && ipRouteAttrs.length > 0) {
            // calculate range from attributes

            if (logcat.isDebugEnabled()) {
                logcat.debug("determineIPv6Mappings: found " + ipRouteAttrs.length + " Framed-IPv6-Route attributes");
            }

            mappings = new String[ipRouteAttrs.length];

            String route;
            String gateway;
            int pos;
            for (int i = 0; i < ipRouteAttrs.length; i++) {
                route = new String(ipRouteAttrs[i].data, 0, ipRouteAttrs[i].data.length);
                gateway = "";

                pos = route.indexOf(SPACE);
                if (pos > 0) {
                    if (pos + 1 < route.length()) {
                        gateway = route.substring(pos + 1);
                    }

                    route = route.substring(0, pos);

                    // check if there is another space there
                    pos = gateway.indexOf(SPACE);
                    if (pos > 0) {
                        gateway = gateway.substring(0, pos);
                    }
                }
                try {
                    route = route.trim();

                    // Only the text before the first space is parsed; unlike the IPv4 routes, a
                    // zero address is rejected outright rather than replaced.
                    IpRange ip = IPUtilities.parseIPV6ToRange(route);
                    if (ip.getIpAddr() == 0) {
                        throw new NumberFormatException("Invalid IPv6 Prefix fomat");
                    } else {
                        mappings[i] = route;
                    }

                }
                catch (NumberFormatException nfe) {
                    invalidRdrs.increaseCount();

                    if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IPv6_ROUTE_ATT,
                                new String[] { new String(ipRouteAttrs[i].data, 0, ipRouteAttrs[i].data.length) }));
                    }

                    throw new IllegalArgumentException(INVALID_IPv6_ROUTE);

                }
                catch (IllegalArgumentException iae) {
                    invalidRdrs.increaseCount();

                    if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_INVALID_IPv6_ROUTE_ATT,
                                new String[] { new String(ipRouteAttrs[i].data, 0, ipRouteAttrs[i].data.length) }));
                    }

                    throw new IllegalArgumentException(INVALID_IPv6_ROUTE);

                }
            }
            return mappings;
        }
        return mappings;
    }

    /**
     * Collects candidate aliases in order: the NAS-Identifier (32) text, the NAS-IP-Address (4) in
     * dotted form, and always the NAS address taken from the record header. The leg's alias table
     * is then asked for a domain matching any of them, and "subscribers" is returned when none
     * matches.
     */
    private String determineDomain(RadiusData radiusData) {
        String domain = null;
        ArrayList matchAliases = new ArrayList();

        // try NAS-IDENTIFIER (32)
        RadiusData.RadiusAttribute nasIdAttr = radiusData.findAttributeByType(32);

        if (nasIdAttr != null) {
            // Decoded with the platform default charset and trimmed before matching.
            domain = new String(nasIdAttr.data, 0, nasIdAttr.data.length).trim();

            logcat.debug("NAS-IDENTIFER = " + domain);

            matchAliases.add(domain);
        }

        // try NAS-IP-Address (4)
        RadiusData.RadiusAttribute nasIpAttr = radiusData.findAttributeByType(4);

        if (nasIpAttr != null) {
            // The attribute is read as a 4-byte address without checking its length.
            domain = IPUtilities.ipLongToString(LegUtils.byteArrayToInt(nasIpAttr.data));

            logcat.debug("NAS-IP-Address = " + domain);

            matchAliases.add(domain);
        }

        // also match the NAS-IP that was in the IP header of the packet
        domain = IPUtilities.ipLongToString(radiusData.NasIP);

        logcat.debug("NAS IP = " + domain);

        // Always added, so the alias list is never empty even when the packet has neither NAS
        // attribute.
        matchAliases.add(domain);

        domain = getDomainByAlias((String[]) matchAliases.toArray(new String[matchAliases.size()]));
        if (domain != null) {
            return domain;
        }

        return "subscribers";
    }

    private String getDomainByAlias(String[] aliasNames) {
        // Asks the leg's domain alias table for the key matching the given values; null means no
        // domain matched.
        return legMBean.getDomainAliases().getKeyByValues(aliasNames);
    }

    /**
     * Evaluates one policy for one packet. It reads the policy's configured attributes into a
     * value array, builds a property from them, and appends the key, the value and the overwrite
     * flag to the three lists. A packageId property is left out when the subscriber's current
     * package is in the policy's ignore list. Returns false to reject the whole login.
     */
    private boolean determinePolicy(RadiusData radiusData, ExternalData curPolicy, ArrayList propertyKeys,
            ArrayList propertyValues, ArrayList overwriteIfExists, String subName) {
        RadiusFieldAttribute[] radiusAttributeCfg = curPolicy.getProprtyFieldData();
        String[] fieldValues = new String[radiusAttributeCfg.length];
        boolean attributeExist = false;
        // look for attributes
        for (int index = 0; index < radiusAttributeCfg.length; index++) {

            int attrId = radiusAttributeCfg[index].getAttribute().getTag();
            int vendorId = radiusAttributeCfg[index].getAttribute().getVendorID();
            int subAttrId = radiusAttributeCfg[index].getAttribute().getTunnelTag();
            // fieldValues stays null for absent attributes; attributeExist records whether any
            // were present, which decides the outcome when no property can be built.
            RadiusData.RadiusAttribute attr = radiusData.findAttributeByType(attrId, vendorId, subAttrId);
            if (attr != null) {
                attributeExist = true;

                if (radiusAttributeCfg[index].isAttributeInteger()) { // integer
                    // A wrong-size integer rejects the whole login, not just this policy.
                    if (attr.data.length != 4) { // not integer
                        logcat.warn(LOG_ATT_TO_POLICY + radiusAttributeCfg[index].getAttributeName() + " is not of size 4");

                        if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                            UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_WRONG_PKG_TYPE,
                                    new String[] { radiusAttributeCfg[index].getAttributeName(),
                                            Integer.toString(radiusAttributeCfg[index].getAttribute().getAttributeNumber()),
                                            Integer.toString(attr.data.length), subName }));
                        }

                        return false; // @todo: perhaps should ignore this
                        // policy
                    } else {
                        fieldValues[index] = Integer.toString(LegUtils.byteArrayToInt(attr.data));
                    }
                } else if (radiusAttributeCfg[index].isAttributeString()) { 
                	try {
                        // ISO-8859-1 keeps a one-to-one byte-to-char mapping, as in
                        // determineSubscriberId.
                        fieldValues[index] = new String(attr.data, 0, attr.data.length, "ISO-8859-1");  
                     }
                	catch (Exception e) {
                		  e.printStackTrace();
                	}
        	   } else if (radiusAttributeCfg[index].isAttributeIpAddr()) { // ip attribute
                    fieldValues[index] = IPUtilities.ipLongToString(LegUtils.byteArrayToInt(attr.data));
                } else { // HEXA attribute
                    fieldValues[index] = LegUtils.byteArrayToHexString(attr.data);
                }
            }
        }//end of for
        // The combined text is also used in the debug and user log messages when no property
        // results.
        String manipualtionRes = curPolicy.performManipulation(fieldValues);

        ExternalData newProperty = null;
        boolean pkgIdFlag = true;
        boolean exceptionHappen = false;
        try {
            newProperty = curPolicy.createExternalData(manipualtionRes);
        }catch(NumberFormatException e)
        {
            // A value that cannot be converted is handled as if no property had been created.
            exceptionHappen = true;
        }
        if (newProperty != null && !exceptionHappen) {
            // Check ignorePolicyFlag

            if (newProperty.getPropertyKey().equals("packageId")) {
                // The ignore list is checked only for packageId properties whose policy defines an
                // ignore list.
                Integer pkgId = (Integer) newProperty.getPropertyValue();
                if (pkgId != null
                        && curPolicy.getIgnorePolicyList() != null) {

                    String currentPolicyValue = " ";
                    try {
                        long startPolicy = System.currentTimeMillis();
                        // Looks up the subscriber's current package. Any failure, including a null
                        // smmIntf, leaves the value as a single space, which is then compared
                        // against the ignore list.
                        currentPolicyValue = smmIntf.getProperty(subName, newProperty.getPropertyKey());
                        long endPolicy = System.currentTimeMillis();
                        totalPolicyRetreiveTime += (endPolicy - startPolicy);
                    } catch (Exception ex) {
                        logcat.warn("Did not find current package for " + subName);
                    }

                    // If the current package is listed, the new package is not added, but the
                    // policy still passes.
                    if (curPolicy.getIgnorePolicyList().contains(currentPolicyValue)) {
                        //Do Not Update Policy, ignore current policy
                        pkgIdFlag = false;
                    }
                }
            }

            if (pkgIdFlag) {
                propertyKeys.add(newProperty.getPropertyKey());
                // The property value must be an Integer; anything else throws here and ends in the
                // general catch in handle.
                propertyValues.add(Integer.toString(((Integer) newProperty.getPropertyValue()).intValue()));

                // A behavior of 0 means keep an existing value; any other value means overwrite
                // it.
                boolean overrideIfExists = curPolicy.getBehavior() == 0 ? false : true;
                overwriteIfExists.add(new Boolean(overrideIfExists));
            }
            return true;
        }
		// no policy value could be created from the attributes
		// ** CASE A
        if (!curPolicy.isAllowLoginWithNoPolicy() && !attributeExist) {
            // No property and no attribute, with login without policy not allowed: the login is
            // refused.
            if (logcat.isDebugEnabled()) {
                logcat.debug("determinePolicy: Can not login with out policy for " + subName + " [manipualtionRes :" + manipualtionRes + "]"
                        + " for property Key" + curPolicy.getPropertyKey());
            }
            return false;
        }
		// **CASE B
        else if (curPolicy.isAllowLoginWithNoPolicy()) {
            // Login without a policy is allowed, so the policy is skipped whether or not
            // attributes were present.
            if (logcat.isDebugEnabled()) {
                logcat.debug("determinePolicy: Allow login with no policy mapping " + "identified for " + curPolicy.getPropertyKey());
            }
            return true;
        }
		// **CASE C
        else if (!attributeExist) {
            logcat.warn("determinePolicy: Allow login with no attribute value exist " + "for  " + curPolicy.getPropertyKey());
            return true;
        } else {
            // Attributes were present but produced no property, and login without policy is not
            // allowed: the login is refused.
            logcat.error(LOG_ATT_TO_POLICY + curPolicy.getPropertyKey() + " cannot be associated");

            if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".missingPackage", new String[] {
                        curPolicy.getPropertyKey(), manipualtionRes, subName }));
            }
            return false; // @todo: perhaps should ignore this policy
        }
    }

    /**
     * Runs every configured policy in order and stops at the first one that refuses. Keys added by
     * earlier policies stay in the lists, but the callers discard them when false is returned.
     */
    private boolean determinePolicies(RadiusData radiusData, ArrayList propertyKeys, ArrayList propertyValues,
            ArrayList overwriteIfExists, String subName) {
        ExternalData[] policies = legMBean.getPolicies();
        boolean isDebugEnabled = logcat.isDebugEnabled();

        for (int i = 0; i < policies.length; i++) {
            ExternalData curPolicy = policies[i];

            // Check for interim message (Acct-Status-Type 40), need to skip policy update
            RadiusData.RadiusAttribute acctStatusAttr;
            int acctStatusType;
            // Attribute 40 is read again for every policy. On an interim packet, a policy flagged
            // to skip interim updates adds nothing to the lists and cannot refuse the login.
            if ((acctStatusAttr = radiusData.findAttributeByType(40)) != null
                    && (acctStatusType = LegUtils.byteArrayToInt(acctStatusAttr.data)) == ACCT_STATUS_TYPE_INTERIM
                    && curPolicy.isSkipPolicyUpdateOnInterim()) {

                if (isDebugEnabled) {
                    logcat.debug("determinePolicy: Interim message allow login with no" + " policy update for subsciber: " + subName);
                }
            }
            else if (!determinePolicy(radiusData, curPolicy, propertyKeys, propertyValues, overwriteIfExists, subName)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Parse the encoded fields of the radius RDR into a RadiusData object - use this with the fields returned by
     * getReport(EncodedRDR).
     * 
     * The format of the RDR is the following: fieldArray[0] - server IP address, long fieldArray[1] - server port,
     * integer fieldArray[2] - client IP address, long fieldArray[3] - client port, integer fieldArray[4] - initiating
     * side, integer fieldArray[5] - radius code, integer fieldArray[6] - radius identifier, integer fieldArray[7..] -
     * attributes (as byte arrays)
     * 
     * @param rdrReportFields the encoded fields of the RDR
     */
    public static RadiusData parseRadiusData(Object[] rdrReportFields, boolean logFailures, boolean logAll) {
        // Any exception, such as a ClassCastException when a header field decoded to a different
        // type, is caught at the end and turns into a null result.
        try {
            final int SERVER_IP_INDEX = 0;
            final int SERVER_PORT_INDEX = 1;
            final int CLIENT_IP_INDEX = 2;
            final int CLIENT_PORT_INDEX = 3;
            final int INITIATING_SIDE_INDEX = 4;
            final int CODE_INDEX = 5;
            final int IDENTIFIER_INDEX = 6;
            final int ATTRIBUTE_START_INDEX = 7;

            // The seven header fields are required; a record with only headers parses into a
            // packet with no attributes.
            if (rdrReportFields.length < ATTRIBUTE_START_INDEX) {
                logcat.error("Invalid RDR - its size is too small");

                if (logFailures || logAll) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".badRDR", new String[] {}));
                }

                return null;
            }

            // parse RDR header
            RadiusData radiusData = new RadiusData();
            // Header slots must hold a Long for the two addresses and an Integer for the rest, as
            // getReport decodes them; a mismatch throws and yields null.
            radiusData.RadiusServerIP = ((Long) rdrReportFields[SERVER_IP_INDEX]).longValue();
            radiusData.RadiusServerPort = ((Integer) rdrReportFields[SERVER_PORT_INDEX]).intValue();
            radiusData.NasIP = ((Long) rdrReportFields[CLIENT_IP_INDEX]).longValue();
            radiusData.NasPort = ((Integer) rdrReportFields[CLIENT_PORT_INDEX]).intValue();
            radiusData.initiatingSide = ((Integer) rdrReportFields[INITIATING_SIDE_INDEX]).intValue();
            radiusData.code = ((Integer) rdrReportFields[CODE_INDEX]).intValue();
            radiusData.identifier = ((Integer) rdrReportFields[IDENTIFIER_INDEX]).intValue();

            if (logcat.isDebugEnabled()) {
                logcat.debug("server IP = " + IPUtilities.ipLongToString(radiusData.RadiusServerIP));
                logcat.debug("server port = " + radiusData.RadiusServerPort);
                logcat.debug("client IP = " + IPUtilities.ipLongToString(radiusData.NasIP));
                logcat.debug("client port = " + radiusData.NasPort);
                logcat.debug("initiating size = " + radiusData.initiatingSide);
                logcat.debug("radius code = " + radiusData.code);
                logcat.debug("radius identifier = " + radiusData.identifier);
            }

            // parse radius attributes
            final int rdrSize = rdrReportFields.length;

            for (int attrIndex = ATTRIBUTE_START_INDEX; attrIndex < rdrSize; attrIndex++) {
                byte[] attributeData = (byte[]) rdrReportFields[attrIndex];

                // it is possible that the RDR may have an empty attribute
                if (attributeData == null || attributeData.length == 0 || (attributeData.length == 1 && attributeData[0] == 0x30)) {
                    // The attribute list ends at the first null or empty entry, or at a single
                    // 0x30 byte; later entries are not read.
                    break; // done with attributes
                }

                // check the attribute length
                if (attributeData.length == 1 || attributeData.length != unsignedByteToInt(attributeData, 1)) {
                    // An attribute is skipped unless its second byte, read unsigned, equals the
                    // array length. For example {8,6,10,0,0,1} is kept because 6 matches its
                    // length. A single-byte entry is rejected before index 1 is read.
                    logcat.error("wrong length of the attribute data - ignoring attribute " + attributeData[0] + " "
                            + attributeData.length + " - " + attributeData[1]);

                    if (logFailures || logAll) {
                        UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_BAD_ATT, new String[] { Integer
                                .toString(attributeData[0]) }));
                    }

                    continue;
                }

                // The type byte is read signed here, so types of 128 and above compare as
                // negative; parseSimpleAttribute reads it again unsigned.
                int type = attributeData[0];

                // 26 = Vendor-Specific
                if (type == 26) {
                    // Vendor-Specific attributes can hold several sub-attributes, each stored as
                    // its own RadiusAttribute of type 26.
                    parseVendorSpecificAttribute(attributeData, radiusData.attributes, logFailures, logAll);
                }
                else {
                    parseSimpleAttribute(attributeData, radiusData.attributes, logFailures, logAll);
                }
            }

            return radiusData;
        } catch (Exception except) {
            logcat.debug(except, except);
        }

        return null;
    }

    private RadiusData parseRadiusData(Object[] rdrReportFields) {
        return parseRadiusData(rdrReportFields, legMBean.isLogFailures(), legMBean.isLogAll());
    }

    private static void parseSimpleAttribute(byte[] attributeData, ArrayList attributes, boolean logFailures, boolean logAll) {
        final int TYPE_OFFSET = 0;
        final int TYPE_SIZE = 1;

        final int LENGTH_OFFSET = TYPE_OFFSET + TYPE_SIZE;
        final int LENGTH_SIZE = 1;

        final int DATA_OFFSET = LENGTH_OFFSET + LENGTH_SIZE;

        RadiusData.RadiusAttribute attribute = RadiusData.createAttribute();

        // The layout is one type byte, one length byte that includes both header bytes, then data:
        // {8,6,10,0,0,1} gives type 8 and 4 bytes of data {10,0,0,1}.
        attribute.type = unsignedByteToInt(attributeData, TYPE_OFFSET);

        // length - 1 byte for the type, 1 for the length, and the rest is data
        int dataSize = unsignedByteToInt(attributeData, LENGTH_OFFSET) - 2;

        // A length of 2 or less leaves no data, and the attribute is dropped with a log entry.
        if (dataSize <= 0) {
            logcat.error("No data in attribute " + attribute.type);

            if (logFailures || logAll) {
                UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_BAD_ATT, new String[] { Integer
                        .toString(attribute.type) }));
            }

            return;
        }

        // 97 = Framed-IPv6-Prefix
        if (attribute.type != 97) {
            // Other attributes get a buffer of exactly their data size.
            attribute.data = new byte[dataSize];
            System.arraycopy(attributeData, DATA_OFFSET, attribute.data, 0, dataSize);

        }
        else {
            // Framed-IPv6-Prefix data is kept in a fixed size buffer
            attribute.data = new byte[18];
            // Prefix data is zero-padded into 18 bytes; data longer than 18 makes arraycopy throw,
            // and parseRadiusData then returns null for the whole packet.
            System.arraycopy(attributeData, DATA_OFFSET, attribute.data, 0, dataSize);

        }
        attributes.add(attribute);

        if (logcat.isDebugEnabled()) {
            logcat.debug("found attribute " + attribute.type + " with data " + LegUtils.byteArrayToHexString(attribute.data));
        }
    }

    /**
     * Splits a Vendor-Specific attribute (type, length, 4-byte vendor id, then sub-attributes of
     * subtype, length and data) into one RadiusAttribute for each sub-attribute, all tagged with
     * type 26 and the vendor id. A malformed sub-attribute stops parsing; sub-attributes already
     * added are kept.
     */
    private static void parseVendorSpecificAttribute(byte[] attributeData, ArrayList attributes, boolean logFailures, boolean logAll) {
        final int TYPE_OFFSET = 0;
        final int TYPE_SIZE = 1;

        final int LENGTH_OFFSET = TYPE_OFFSET + TYPE_SIZE;
        final int LENGTH_SIZE = 1;

        final int VENDOR_ID_OFFSET = LENGTH_OFFSET + LENGTH_SIZE;
        final int VENDOR_ID_SIZE = 4;

        final int SUB_TYPES_START_OFFSET = VENDOR_ID_OFFSET + VENDOR_ID_SIZE;
        final int SUB_TYPE_SIZE = 1;
        final int SUB_TYPE_LENGTH_SIZE = 1;

        final int CONTINUATION_SIZE = 1;

        // Seven bytes are the minimum that fits the header plus one sub-attribute header.
        if (attributeData.length <= SUB_TYPES_START_OFFSET) {
            logcat.error(LOG_VSA_TOO_SMALL);

            if (logFailures || logAll) {
                UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_BAD_ATT, new String[] { Integer
                        .toString(26) }));
            }

            return;
        }

        // read the vendor id
        byte[] vendorIDbuf = new byte[VENDOR_ID_SIZE];
        // Read from bytes 2 to 5, so offset 6 is where the first sub-attribute starts.
        System.arraycopy(attributeData, VENDOR_ID_OFFSET, vendorIDbuf, 0, VENDOR_ID_SIZE);
        int vendorId = LegUtils.byteArrayToInt(vendorIDbuf);

        // now go through all vendor specific attributes
        int offset = SUB_TYPES_START_OFFSET;

        // Walks the sub-attributes back to back until the array ends; each must fit completely.
        while (offset < attributeData.length) {
            if (attributeData.length < (offset + SUB_TYPE_SIZE + SUB_TYPE_LENGTH_SIZE)) {
                logcat.error(LOG_VSA_TOO_SMALL);

                if (logFailures || logAll) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_BAD_ATT, new String[] { Integer
                            .toString(26) }));
                }

                return;
            }

            // read attribute data length
            // subtract header length size and & sub type size from attribute
            // body length
            int dataSize = unsignedByteToInt(attributeData, offset + SUB_TYPE_SIZE) - SUB_TYPE_LENGTH_SIZE - SUB_TYPE_SIZE;

            // A sub-length of 0 or 1 gives a negative data size and a length past the array
            // overruns it; either case stops parsing.
            if ((attributeData.length < (offset + SUB_TYPE_SIZE + SUB_TYPE_LENGTH_SIZE + dataSize)) || (dataSize < 0)) {
                logcat.error(LOG_VSA_TOO_SMALL);

                if (logFailures || logAll) {
                    UserLog.error(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + USER_LOG_BAD_ATT, new String[] { Integer
                            .toString(26) }));
                }

                return;
            }

            RadiusData.RadiusAttribute attribute = RadiusData.createAttribute();

            attribute.type = 26;
            attribute.vendorId = vendorId;
            attribute.subType = unsignedByteToInt(attributeData, offset);

            attribute.data = new byte[dataSize];

            // in case of WiMAX remove the continuation byte
            if (vendorId == WIMAX_VENDOR_ID) {
                // For WiMAX the byte after the sub-attribute header is dropped, so a sub-attribute
                // {1,6,c,x,y,z} stores {x,y,z}. The offset still advances over all 4 data bytes.
                logcat.info("Found WiMax attribute " + attribute.subType + " - skipping continuation");

                attribute.data = new byte[dataSize - CONTINUATION_SIZE];
                System.arraycopy(attributeData, offset + SUB_TYPE_SIZE + SUB_TYPE_LENGTH_SIZE + CONTINUATION_SIZE, attribute.data, 0,
                        dataSize - CONTINUATION_SIZE);
            }
            else {
                System.arraycopy(attributeData, offset + SUB_TYPE_SIZE + SUB_TYPE_LENGTH_SIZE, attribute.data, 0, dataSize);
            }

            attributes.add(attribute);

            if (logcat.isDebugEnabled()) {
                logcat.debug("found attribute " + attribute.type + '(' + attribute.vendorId + ':' + attribute.subType + ')'
						+ " with data " + LegUtils.byteArrayToHexString(attribute.data));
            }

            // Advances by the sub-attribute's full declared length: {1,5,x,y,z} moves the offset
            // forward by 5.
            offset += (SUB_TYPE_SIZE + SUB_TYPE_LENGTH_SIZE + dataSize);
        } // end while (offset < attributeData.length)
    }

    /**
     * Sends one login to SMM and records the result. statsFlag selects loginRdrs (true) or
     * loginIPv6Rdrs (false), and any failure is counted in loginErrors and logged, never thrown to
     * the caller.
     */
    private void login(SubscriberLoginData loginData, SubscriberAttributesLoginData attributesData, boolean statsFlag) {
        if (logcat.isDebugEnabled()) {
            logcat.debug("calling login with:" + loginData);
            logcat.debug("attributes -  " + attributesData);
        }

		try {
			// The leg setting overrides whatever the caller put in isMappingAdditive.
			loginData.isMappingAdditive = legMBean.isNetworkMappingAdditive();
			// The third argument is always false, and its signature string must match the SMM
			// login operation exactly for the invoke to resolve.
			mBeanServer.invoke(MBeanNames.SMM, "login", new Object[] { loginData, attributesData, new Boolean(false) }, new String[] { "com.lorsaza.management.smm.SubscriberLoginData", "com.lorsaza.management.smm.SubscriberAttributesLoginData", "java.lang.boolean" });

			if (statsFlag) {
				loginRdrs.increaseCount();
			} else {
				loginIPv6Rdrs.increaseCount();
			}

			if (legMBean.isLogAll()) {
				UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".loginSuccessful", new String[] { loginData.subscriberName, (loginData.mappings == null || loginData.mappings.length == 0) ? null : loginData.mappings[0], loginData.domain }) );
			}
		} catch (Exception except) {
			logcat.error("could not login subscriber", except);

			loginErrors.increaseCount();
			if (legMBean.isLogFailures() || legMBean.isLogAll()) {
				UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".loginFailure", new String[] { loginData.subscriberName, (loginData.mappings == null || loginData.mappings.length == 0) ? null : loginData.mappings[0], Exceptions.getRootMessage(except) }));
			}
		}
	}

    /**
     * Logs out by subscriber name, passing the IPv4 mappings (possibly null) and two null extra
     * arguments; failures are counted and logged, never thrown.
     */
    private void logout(String subName, String[] mappings) {
        if (logcat.isDebugEnabled()) {
            logcat.debug("calling logout with subscriber name = " + subName + ", and mappings = "
                    + ArrayUtilities.stringArrayToString(mappings, COMMA));
        }

		try {
			mBeanServer.invoke(MBeanNames.SMM,"logout", new Object[] { subName, mappings, null, null }, new String[] { SIG_STRING, SIG_STRING_ARRAY, SIG_STRING_ARRAY, SIG_STRING });

			logoutRdrs.increaseCount();

			if (legMBean.isLogAll()) {
				UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".logoutSuccessful", new String[] { subName, (mappings == null || mappings.length == 0) ? null : mappings[0] }));
			}
		} catch (Exception except) {
			logcat.error(LOG_COULD_NOT_LOGOUT, except);

			logoutErrors.increaseCount();

			if (legMBean.isLogFailures() || legMBean.isLogAll()) {
				UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".logoutFailure", new String[] { subName, Exceptions.getRootMessage(except) }));
			}
		}
	}

    /**
     * Sends a single IPv6 mapping string; the signature differs from logout only in its second
     * entry.
     */
    private void logoutIPv6(String subName, String mappings) {
        if (logcat.isDebugEnabled()) {
            logcat.debug("calling logout with subscriber name = " + subName + ", and mappings = " + mappings);
        }
		try {
			mBeanServer.invoke(MBeanNames.SMM, "logoutIPV6", new Object[] { subName, mappings, null, null },	new String[] { SIG_STRING, SIG_STRING, SIG_STRING_ARRAY, SIG_STRING });

			logoutIPv6Rdrs.increaseCount();

			if (legMBean.isLogAll()) {
				UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".logoutSuccessful", new String[] { subName, mappings }));
			}

		} catch (Exception except) {
			logcat.error(LOG_COULD_NOT_LOGOUT, except);

			logoutErrors.increaseCount();

			if (legMBean.isLogFailures() || legMBean.isLogAll()) {
				UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".logoutFailure", new String[] { subName, Exceptions.getRootMessage(except) }));
			}
		}
	}

    /**
     * Only mappings[0] is sent, and the caller must pass a non-empty array. A type of 3 counts as
     * an IPv6 logout, any other type as IPv4.
     */
    private void logoutByMappings(String[] mappings, short mapppings_type) {
        if (logcat.isDebugEnabled()) {
            logcat.debug("calling logoutByMapping with mappings = " + ArrayUtilities.stringArrayToString(mappings, COMMA));
        }

        try {
             mBeanServer.invoke(MBeanNames.SMM,
                    "logoutByMapping", new Object[] { mappings[0], new Short(mapppings_type), null }, new String[] { SIG_STRING,
                            "java.lang.short", SIG_STRING });

            if (mapppings_type == 3)
                logoutIPv6Rdrs.increaseCount();
            else
                logoutRdrs.increaseCount();


            if (legMBean.isLogAll()) {
                UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".logoutByMappingSuccessful",
                        new String[] { mappings[0] }));
            }
        } catch (Exception except) {
            logcat.error(LOG_COULD_NOT_LOGOUT, except);

            logoutErrors.increaseCount();

            if (legMBean.isLogFailures() || legMBean.isLogAll()) {
                UserLog.info(USER_LOG_CAT, userLogFormatter.get(USERLOG_NAME + ".logoutMappingFailure", new String[] {
                        mappings[0], Exceptions.getRootMessage(except) }));
            }
        }
    }

    /**
     * Reads one byte as 0 to 255: byte 0xFF gives 255, not -1.
     */
    private static final int unsignedByteToInt(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /**
     * Sign-extends one byte: 0xF0 gives 240, which has bit 7 set, so OR with 0xffffff00 gives -16.
     */
    private static final int signedByteToInt(byte[] data, int offset) {
        int int8 = data[offset] & 0xFF;

        return (int8 & 0x80) == 0 ? int8 : int8 | 0xffffff00;
    }

    /**
     * Big-endian 16-bit read: {0x01,0x02} gives 0x0102 = 258.
     */
    private static final int unsignedShortToInt(byte[] data, int offset) {
        return (data[offset] << 8) & 0xFF00 | data[offset + 1] & 0xFF;
    }

    /**
     * Big-endian 32-bit read into an int, which may be negative.
     */
    private static final long unsignedIntToLong(byte[] data, int offset) {
        int val = (data[offset] << 24) & 0xFF000000 | (data[offset + 1] << 16) & 0x00FF0000 | (data[offset + 2] << 8) & 0x0000FF00
                | data[offset + 3] & 0x000000FF;

        // val & 0x80000000L widens val to long and keeps only bit 31, so the result is unsigned:
        // {0xFF,0xFF,0xFF,0xFF} gives 4294967295 instead of -1.
        return ((val & 0x7FFFFFFF) | (val & 0x80000000L));
    }

    /**
     * Same big-endian read, returned as a signed int.
     */
    private static final int signedIntToInt(byte[] data, int offset) {
        return (data[offset] << 24) & 0xFF000000 | (data[offset + 1] << 16) & 0x00FF0000 | (data[offset + 2] << 8) & 0x0000FF00
                | data[offset + 3] & 0x000000FF;
    }

    // decodes the RDR fields into Integer, Long or byte[] values
    public final Object[] getReport(EncodedRDR rdr) {
        // Decodes the record's fields into an Object array, in order, starting
        // RDR_FIRST_PARAM_OFFSET bytes into the encoded buffer. Each field is one type byte, a
        // 4-byte length and that many data bytes.
        byte[] rawData = rdr.getEncode();

        int numParams = rdr.getNumParams();

        // every field has at least a 1 byte type and a 4 byte length
        if (numParams < 0 || (numParams > 0 && numParams > (rawData.length - RDR_FIRST_PARAM_OFFSET) / 5)) {
            // Each field takes at least 5 bytes, so a 60-byte buffer allows at most (60 - 20) / 5
            // = 8 fields; a larger or negative count is rejected before any field is read.
            throw new IllegalArgumentException("RDR: invalid number of fields " + numParams);
        }

        Object[] fieldArray = new Object[numParams];
        int current_offset = RDR_FIRST_PARAM_OFFSET;

        for (int i = 0; i < numParams; i++) {
            // Each field header must fit before it is read; a short buffer throws here rather than
            // reading past the end.
            checkAvailable(rawData, current_offset, 5);
            int fieldType = EncodedRDR.unsignedByteToInt(rawData, current_offset++);
            // The length is read signed, so a negative length is caught by the checkAvailable call
            // below.
            int fieldLen = EncodedRDR.signedIntToInt(rawData, current_offset);

            current_offset += 4;

            // The declared data must fit in the buffer; this also rejects a length that would move
            // the offset backwards.
            checkAvailable(rawData, current_offset, fieldLen);

            // Types 11, 14, 15 and 16 become an Integer from a signed byte, an Integer from an
            // unsigned byte, an Integer from an unsigned short, and a Long from an unsigned int.
            // Type 41 becomes a byte array copy.
            switch (fieldType) {
            case 11:
                checkAvailable(rawData, current_offset, 1);
                // Numeric types read a fixed number of bytes from the start of the data, whatever
                // fieldLen says; the offset still advances by fieldLen.
                fieldArray[i] = new Integer(EncodedRDR.signedByteToInt(rawData, current_offset));
                break;

            case 14:
                checkAvailable(rawData, current_offset, 1);
                fieldArray[i] = new Integer(EncodedRDR.unsignedByteToInt(rawData, current_offset));
                break;

            case 15:
                checkAvailable(rawData, current_offset, 2);
                fieldArray[i] = new Integer(EncodedRDR.unsignedShortToInt(rawData, current_offset));
                break;

            case 16:
                checkAvailable(rawData, current_offset, 4);
                fieldArray[i] = new Long(EncodedRDR.unsignedIntToLong(rawData, current_offset));
                break;

            case 41:
                fieldArray[i] = new byte[fieldLen];
                System.arraycopy(rawData, current_offset, fieldArray[i], 0, fieldLen);
                break;

            default:
                // An unknown type leaves a String in the slot; parseRadiusData then fails to cast
                // it and returns null for the whole record.
                fieldArray[i] = "RDR: couldn't decode type " + fieldType;
                break;
            }

            // Skips the whole declared data length, so the next field header follows immediately.
            current_offset += fieldLen;
        }

        return fieldArray;
    }

    private static void checkAvailable(byte[] data, int offset, int size) {
        // Written as size > length - offset instead of offset + size > length so that a large size
        // cannot overflow int and pass the check.
        if (offset < 0 || size < 0 || size > data.length - offset) {
            throw new IllegalArgumentException("RDR: field of length " + size + " at offset " + offset
                    + " exceeds data length " + data.length);
        }
    }

    /**
     * Holds at most one handler; registering another replaces it.
     */
    private RadiusDataHandler radiusHandler;

    /**
     * Receives the final login data, the optional attribute data, the raw record and its parsed
     * form after an access or start/interim login attempt.
     */
    public interface RadiusDataHandler {
        public void handleRadiusData(SubscriberLoginData subLoginData, SubscriberAttributesLoginData subAttribData, EncodedRDR rdr,
                RadiusData data);
    }

    /**
     * Replaces any handler registered before.
     */
    public void registerRadiusDataHandler(RadiusDataHandler handler) {
        radiusHandler = handler;
    }

    public void removeRadiusHandler(RadiusDataHandler handler) {
        radiusHandler = null;
    }

    /**
     * Does nothing when no handler is registered; an exception from the handler reaches the
     * general catch in handle.
     */
    private void notifyRadiusHandler(SubscriberLoginData subLoginData, SubscriberAttributesLoginData subAttribData, EncodedRDR rdr,
            RadiusData data) {
        if (radiusHandler != null) {
            radiusHandler.handleRadiusData(subLoginData, subAttribData, rdr, data);
        }
    }
}
