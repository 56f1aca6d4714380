package com.lorsaza.management.se.smm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import java.util.Arrays;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean implements
        FlushToDefaultsSupport, CliParticipant, RpcConnectionEventListener,
        NotificationListener, SubscriberManagementNotificationsController {
    protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

    public static final String[] EMPTY_STR_ARR = new String[0];
    protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
    protected final byte[] EMPTY_BYTES_A = new byte[0];
    protected final int[] EMPTY_INT_A = new int[0];
    protected final long[] EMPTY_LONG_A = new long[0];

    /**
     * Native bridge used for every login, pull response and logout. It is skipped entirely while
     * skipNativeLogin is set.
     */
    protected DirectLinkNativeMethodsInterface directLinkMethods;

    protected long loginCounter = 0;
    protected long logoutCounter = 0;
    protected long pullCounter = 0;

    protected boolean onDropPullResponseMode = false;

    protected StatsVar loginCount;
    protected StatsVar logoutCount;
    protected StatsVar pullResponseCount;

    // statistics
    long loginParamProcessTime = 0;
    long loginNativeProcessTime = 0;
    long loginStatsCnt = 0;

    long ipv6LoginParamProcessTime = 0;
    long ipv6LoginNativeProcessTime = 0;
    long ipv6LoginStatsCnt = 0;

    // For Test:
     boolean skipNativeLogin = false;
     boolean debugLogins = false;
     boolean skipAllLogin = false;
     boolean delayAllLogin = false;

    /**
     * Stays at -1 until it is assigned elsewhere. Pull responses and logouts send it to the native
     * side as the manager id.
     */
    public static int smManagerId = -1;

    protected static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    /**
     * Per-call output buffers handed to the native login and pull-response calls. The native side
     * gets each array together with its length, so errorCodes, pidsAffected and valueIndexAffected
     * can report at most 1024 entries per call. actualSizes[0] carries the count the native side
     * actually filled in.
     */
    protected class LoginData {
        public String toString() {
            return super.toString();
        }

        public long[] actualSizes = new long[1];
        public long[] errorCodes = new long[1024];
        public long[] pidsAffected = new long[1024];
        public long[] valueIndexAffected = new long[1024];
    }

    public Arguments ipv6LoginImport(String partyName, String[] variableNames,
            String[] variableValues, String[] meterNames, String[] meterValues,
            int cpu, int[] ips, byte[] prefix, String[] vpns,
            byte[] applicativeState, boolean create, boolean staticParty,
            boolean saveDb, boolean isMappingAdditive, long autoLogoutTime,
            long agingTime, int manager, boolean convertErrorsResult,
            String[] attributes, long[] vsaCodeArray, long[] vsaVendorIdArray,
            byte[] vsaFlagsArray, byte[] vsaDataTypeArray,
            String[] vsaDataArray) throws MBeanException,
            ReflectionException, InstanceNotFoundException {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }

        Object[] errorData = new Object[1];
        loginCounter++;

        // These test switches only take effect while debugLogins is set. skipAllLogin returns null
        // after the login counter has already been incremented. delayAllLogin sleeps for 60000 ms,
        // and an interruption simply ends the sleep early.
        if (debugLogins) {
            if (skipAllLogin) {
                return null;
            }

            if (delayAllLogin) {
                try {
                    Thread.sleep(60000);
                } catch (Exception e) {
                }
            }
        }

        long start = System.currentTimeMillis();

        // The buffers come from a table and are reused, not allocated per call. actualSizes[0] is
        // therefore reset to 0 so that a count from an earlier call is not read as this call's
        // result.
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();
        loginData.actualSizes[0] = 0;

        final boolean saveDB = saveDb;

        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder(
                    "calling loginWithVpnEsaIPV6 :");
            msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(
                    partyName);
            msgBuilder.append(" tuneables: ").append(
                    stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(Arrays.toString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(
                    applicativeState != null ? Integer
                            .toString(applicativeState.length) : "null");
            msgBuilder.append(" create if not exist: ").append(create);
            msgBuilder.append(" create static: ").append(staticParty);
            msgBuilder.append(" save db: ").append(saveDB);
            msgBuilder.append(" is mapping additive: ").append(
                    isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(
                    longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(
                    longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(
                    byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(
                    byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(
                    ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }

        // A non-additive login with no IP mappings replaces the mappings with nothing. It is
        // therefore turned into a logout that removes the party, and null is returned instead of
        // Arguments. A failed logout is rethrown wrapped in an MBeanException.
        if ((isMappingAdditive == false)
                && ((ips == null) || ips.length == 0)) {
            // logout
            try {

                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName
                            + " because isMappingAddative is false and no mappings were passed");
                }
                ipv6Logout(partyName, true, true, null, null);
                return null;
            } catch (NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat
                            .debug("Login: logout with null mappings thrown NativeMethodStatusFailException "
                                    + ex.getMessage());
                }

                throw new MBeanException(ex);
            }
        }

        long interm = System.currentTimeMillis();

        boolean success = true;
        final boolean[] partyWasCreated = new boolean[1];

        // With skipNativeLogin set, no native call is made and success stays true. The result then
        // holds the zeroed count from the reset above.
        if (!skipNativeLogin) {

            int numOfVsaParameter = vsaCodeArray != null ? vsaCodeArray.length
                    : 0;

            // Only vsaVendorIdArray, vsaDataTypeArray and vsaDataArray are checked against
            // vsaCodeArray's length. On any mismatch, all five ESA arrays are replaced by empty
            // ones and a warning is logged. numOfVsaParameter keeps its original count, so it
            // still decides which native method is called below.
            if (numOfVsaParameter > 0) {
                if (numOfVsaParameter != vsaVendorIdArray.length
                        || numOfVsaParameter != vsaDataTypeArray.length
                        || numOfVsaParameter != vsaDataArray.length) {
                    vsaCodeArray = EMPTY_LONG_A;
                    vsaVendorIdArray = EMPTY_LONG_A;
                    vsaFlagsArray = EMPTY_BYTES_A;
                    vsaDataTypeArray = EMPTY_BYTES_A;
                    vsaDataArray = EMPTY_STR_ARR;
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder
                            .append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append(
                            "Ignoring ESA Parameter for the subscriber: ")
                            .append(partyName);
                    logcat.warn(strBuilder.toString());
                }
            } else {
                vsaCodeArray = EMPTY_LONG_A;
                vsaVendorIdArray = EMPTY_LONG_A;
                vsaFlagsArray = EMPTY_BYTES_A;
                vsaDataTypeArray = EMPTY_BYTES_A;
                vsaDataArray = EMPTY_STR_ARR;
            }

            // The native call reads applicativeState.length, so null becomes an empty array.
            applicativeState = (applicativeState == null) ? EMPTY_BYTES_A
                    : applicativeState;

            // Each ESA string is converted into a byte array plus a matching length entry. Both
            // arrays are sized from vsaDataArray, so index i of each refers to the same attribute.
            byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
            int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

            byte[][] variablesNamesArray = null;

            byte[][] variablesValuesArray = null;

            int[] variablesNamesLength = null;

            int[] variablesValuesLength = null;

            // When variableNames is non-null, variableValues must be non-null as well. Each list
            // is converted separately, and each is passed to the native side with its own count.
            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray,
                        variablesNamesLength);
                convert(variableValues, variablesValuesArray,
                        variablesValuesLength);
            } else {
                variablesNamesArray = EMPTY_BYTES_AA;
                variablesValuesArray = EMPTY_BYTES_AA;
                variablesNamesLength = EMPTY_INT_A;
                variablesValuesLength = EMPTY_INT_A;
            }

            byte[][] vpnNamesArray = EMPTY_BYTES_AA;
            int[] vpnNamesLength = EMPTY_INT_A;

            if (numOfVsaParameter > 0) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling loginWithVpnEsaIPV6 ...");
                }
                // prefix must not be null here, because its length is passed directly. errorData
                // has a single slot, which the native side fills on failure. partyWasCreated is an
                // out-parameter that is not read afterwards.
                success = directLinkMethods.loginWithVpnEsaIPV6(partyName
                        .getBytes(), partyName.length(), variablesNamesArray,
                        variablesNamesLength, variablesNamesArray.length,
                        variablesValuesArray, variablesValuesLength,
                        variablesValuesArray.length, cpu, ips, prefix, prefix.length,
                        vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                        applicativeState, applicativeState.length, false, create,
                        staticParty, saveDB, isMappingAdditive,
                        autoLogoutTime, agingTime, manager, vsaCodeArray.length,
                        vsaCodeArray, vsaVendorIdArray, vsaDataTypeArray,
                        vsaDataByteArray, vsaDataByteArrayLength,
                        loginData.errorCodes, loginData.errorCodes.length,
                        loginData.pidsAffected, loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes, loginData.actualSizes.length,
                        errorData, errorData.length, partyWasCreated);
            } else {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling loginWithVpnIPV6 ...");
                }
                success = directLinkMethods.loginWithVpnIPV6(partyName
                        .getBytes(), partyName.length(), variablesNamesArray,
                        variablesNamesLength, variablesNamesArray.length,
                        variablesValuesArray, variablesValuesLength,
                        variablesValuesArray.length, cpu, ips, prefix, prefix.length,
                        vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                        applicativeState, applicativeState.length, false, create,
                        staticParty, saveDB, isMappingAdditive,
                        autoLogoutTime, agingTime, manager, loginData.errorCodes,
                        loginData.errorCodes.length, loginData.pidsAffected,
                        loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes, loginData.actualSizes.length,
                        errorData, errorData.length, partyWasCreated);
            }
        }

        if (isDebugEnabled) {

            StringBuilder msg = new StringBuilder();

            if (!success) {

                msg = msg.append("Unable to call loginWithVpnEsaIPV6 method (success=false)");

            } else {

                msg = msg.append("loginWithVpnEsaIPV6 succeeded: ");

            }

            if ((errorData != null) && (errorData.length > 0)) {

                msg = msg.append(", Error Data is: " + errorData[0]);

            }

            if ((loginData.actualSizes != null)
                    && (loginData.actualSizes.length > 0)) {

                msg = msg.append(", Login Data size is: "
                        + loginData.actualSizes[0]);

            }

            logcat.debug(msg);

        }

        // Times accumulate across calls. For example, with start=1000, interm=1003 and end=1010, 3
        // ms is added to the parameter time and 7 ms to the native time. The parameter time
        // includes the debug logging and, for a delayed test login, none of the sleep, because
        // start is taken after it.
        long end = System.currentTimeMillis();

        loginParamProcessTime += (interm - start);
        loginNativeProcessTime += (end - interm);
        loginStatsCnt++;
        this.loginCount.increaseCount();

        // With convertErrorsResult set, success and failure are both reported through
        // createLoginArguments. Otherwise the raw arrays are returned on success, and a failure is
        // thrown using the native error text from errorData[0].
        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        }
        if (success) {
            Arguments args = new Arguments();
            args.putArgument("errorCodes", loginData.errorCodes);
            args.putArgument("pidsAffected", loginData.pidsAffected);
            args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
            // Only the first actualSizes[0] entries of the three 1024-entry arrays are meaningful.
            // The remaining entries may hold values from earlier uses of the same buffers.
            args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
            return args;
        }
        throw new MBeanException(new NativeMethodStatusFailException(
                errorData[0].toString(), null, null, null,
                "directLinkMethods.loginWithVpnEsaIPV6()"));
    }

    public Arguments ipv6PullResponse(String oldPartyName,
            String newPartyName, String[] variableNames,
            String[] variableValues, int cpu, int[] ips, byte[] prefix,
            byte[] applicativeState, boolean isMappingAdditive,
            long[] vsaCodeArray, long[] vsaVendorIdArray, byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray, String[] vsaDataArray) throws MBeanException,
            ReflectionException, InstanceNotFoundException {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("ipv6 pull response of " + newPartyName + " from "
                    + oldPartyName);
        }

        Object[] errorData = new Object[1];
        pullCounter++;

        // While drop mode is on, the pull response is counted but not processed, and null is
        // returned.
        if (onDropPullResponseMode) {
            return null;
        }

        long start = System.currentTimeMillis();

        // This method uses the same reused buffers as the login path, so the count is reset here
        // for the same reason.
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();
        loginData.actualSizes[0] = 0;

        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder(
                    "calling ipv6PullResponse :");
            msgBuilder.append(LINE_SEPARATOR).append(" old name: ").append(
                    oldPartyName);
            msgBuilder.append(" new name: ").append(newPartyName);
            msgBuilder.append(" tuneables: ").append(
                    stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(intArrayToString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(
                    applicativeState != null ? Integer
                            .toString(applicativeState.length) : "null");
            msgBuilder.append(" is mapping additive: ").append(
                    isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(
                    longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(
                    longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(
                    byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(
                    byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(
                    ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }

        boolean success = true;
        long interim = 0;
        if (!skipNativeLogin) {
        	
            int numOfVsaParameter = vsaCodeArray != null ? vsaCodeArray.length
                    : 0;
             byte [][] vsaDataByteArray = null;
             int [] vsaDataByteArrayLength = null;
         
            // Unlike the login path, a mismatch here resets numOfVsaParameter to 0, so the plain
            // pull response is used. The converted ESA byte arrays are only built when all checked
            // lengths agree. The ESA call below relies on that, because it reads
            // vsaDataByteArrayLength.length.
            if (numOfVsaParameter > 0) {
                if (numOfVsaParameter == vsaVendorIdArray.length
                        && numOfVsaParameter == vsaDataTypeArray.length
                        && numOfVsaParameter == vsaDataArray.length) {
                	
                	vsaDataByteArray= new byte[vsaDataArray.length][];
                	vsaDataByteArrayLength = new int[vsaDataArray.length];
           		 	convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
                } else {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder
                            .append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append(
                            "Ignoring ESA Parameter for the subscriber: ")
                            .append(newPartyName);
                    logcat.warn(strBuilder.toString());

                    numOfVsaParameter = 0;
                }
            }

            applicativeState = (applicativeState == null) ? EMPTY_BYTES_A
                    : applicativeState;

            byte[][] variablesNamesArray = null;

            byte[][] variablesValuesArray = null;

            int[] variablesNamesLength = null;

            int[] variablesValuesLength = null;

            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray,
                        variablesNamesLength);
                convert(variableValues, variablesValuesArray,
                        variablesValuesLength);
            } else {
                variablesNamesArray = EMPTY_BYTES_AA;
                variablesValuesArray = EMPTY_BYTES_AA;
                variablesNamesLength = EMPTY_INT_A;
                variablesValuesLength = EMPTY_INT_A;
            }

            // vlans array passed on pull response
            int vlansArray[] = EMPTY_INT_A;

            // to monitor the time of ipv6PullResponse
            interim = System.currentTimeMillis();
            
            // without valid ESA parameters the plain pull response is used
            if (numOfVsaParameter > 0) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling fastPullResponseEsaIPV6 ...");
                }
                // Zero is passed for both timing values. The manager id is taken from the static
                // smManagerId rather than from a caller argument. vsaFlagsArray is passed with its
                // own length and was not part of the length check.
                success = directLinkMethods.fastPullResponseEsaIPV6(
                        oldPartyName.getBytes(), oldPartyName.length(),
                        newPartyName.getBytes(), newPartyName.length(),
                        variablesNamesArray, variablesNamesLength,
                        variablesNamesArray.length, variablesValuesArray,
                        variablesValuesLength, variablesValuesArray.length,
                        cpu, ips, prefix, prefix.length,
                        vlansArray, vlansArray.length, applicativeState,
                        applicativeState.length, isMappingAdditive, 0, 0,
                        SmmAgentMBean.smManagerId, vsaCodeArray,
                        vsaCodeArray.length, vsaVendorIdArray,
                        vsaVendorIdArray.length, vsaFlagsArray,
                        vsaFlagsArray.length, vsaDataTypeArray,
                        vsaDataTypeArray.length, vsaDataByteArray,
                        vsaDataByteArrayLength,
                        vsaDataByteArrayLength.length,
                        loginData.errorCodes,
                        loginData.errorCodes.length, loginData.pidsAffected,
                        loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes, loginData.actualSizes.length,
                        errorData, errorData.length);

            } else {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling fastPullResponseIPV6 ...");
                }
                success = directLinkMethods.fastPullResponseIPV6(
                				oldPartyName.getBytes(), oldPartyName.length(),
                				newPartyName.getBytes(), newPartyName.length(),
                				variablesNamesArray, variablesNamesLength,
                				variablesNamesArray.length, variablesValuesArray,
                				variablesValuesLength, variablesValuesArray.length,
                				cpu, ips, prefix, prefix.length,
                				vlansArray, vlansArray.length, applicativeState,
                				applicativeState.length, isMappingAdditive, 0, 0,
                				SmmAgentMBean.smManagerId, loginData.errorCodes,
                				loginData.errorCodes.length,
                				loginData.pidsAffected,
                				loginData.pidsAffected.length,
                				loginData.valueIndexAffected,
                				loginData.valueIndexAffected.length,
                				loginData.actualSizes, loginData.actualSizes.length,
                				errorData, errorData.length);
            }
        }

        if (isDebugEnabled) {

            StringBuilder msg = new StringBuilder();

            if (!success) {

                msg = msg.append("Unable to call ipv6PullResponse method (success=false)");

            } else {

                msg = msg.append("ipv6PullResponse succeeded: ");

            }

            if ((errorData != null) && (errorData.length > 0)) {

                msg = msg.append(", Error Data is: " + errorData[0]);

            }

            if ((loginData.actualSizes != null)
                    && (loginData.actualSizes.length > 0)) {

                msg = msg.append(", Login Data size is: "
                        + loginData.actualSizes[0]);

            }

            logcat.debug(msg);

        }

        long end = System.currentTimeMillis();

        // These totals are kept apart from the login totals. interim stays 0 when the native call
        // is skipped.
        ipv6LoginParamProcessTime += (interim - start);
        ipv6LoginNativeProcessTime += (end - interim);
        ipv6LoginStatsCnt++;

        pullResponseCount.increaseCount();

        // Pull responses always report through createLoginArguments, whether they succeed or fail.
        return createLoginArguments(success, loginData, errorData);

    }

    public void ipv6Logout(String partyName, boolean removeParty,
            boolean removeOnNoMoreMappings, int[] ips, byte[] prefix)
            throws NativeMethodStatusFailException {
        Object[] errorData = new Object[1];
        logoutCounter++;

        // the party is removed also when no mappings are given
        boolean _removeParty = removeParty || (ips == null)
                || (ips.length == 0);
        ips = (ips == null) ? EMPTY_INT_A : ips;
        prefix = (prefix == null) ? EMPTY_BYTES_A : prefix;

        int vlans[] = EMPTY_INT_A;
        // A null name is sent to the native side as an empty name, not rejected.
        partyName = partyName == null ? "" : partyName;
        boolean[] partyWasRemoved = new boolean[1];

        if (logcat.isDebugEnabled()) {
            StringBuilder msgBuilder = new StringBuilder(
                    "Calling direct ipv6Logout:").append(LINE_SEPARATOR);
            msgBuilder.append("  removeParty: ").append(removeParty).append(
                    " removeOnNoMoreMappings: ");
            msgBuilder.append(removeOnNoMoreMappings)
                    .append(" ips: ").append(intArrayToString(ips));
            msgBuilder.append(" prefix: ").append(byteArrayToString(prefix));
            logcat.debug(msgBuilder);
        }

        boolean success = true;
        if (!skipNativeLogin) {
            // The save-to-database flag comes from getSaveDB(), not from the caller.
            // partyWasRemoved is an out-parameter that is not read afterwards.
            success = directLinkMethods.fastLogoutIpv6(partyName.getBytes(),
                    partyName.length(), _removeParty, ips, prefix, prefix.length,
                    vlans, vlans.length, getSaveDB(), removeOnNoMoreMappings,
                    SmmAgentMBean.smManagerId, errorData, errorData.length,
                    partyWasRemoved);
        }

        // logoutCounter has already been incremented, but logoutCount is increased only when the
        // native logout succeeds.
        if (!success) {
            throw new NativeMethodStatusFailException(errorData[0] + "", null,
                    null, null, "directLinkMethods.fastLogoutIpv6("
                            + partyName + ")");
        }

        logoutCount.increaseCount();

    }

}
