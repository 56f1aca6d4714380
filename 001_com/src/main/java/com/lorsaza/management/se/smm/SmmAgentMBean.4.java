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
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Management bean that performs IPv6 subscriber logins through the direct native link. It reports
 * the per-login error buffers back as Arguments and accumulates timing counters.
 */
public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport,CliParticipant, RpcConnectionEventListener,NotificationListener,SubscriberManagementNotificationsController {
	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

	/**
	 * Shared static empty array. The empty constants below are per instance and are only used as
	 * placeholders, never written.
	 */
	public static final String[] EMPTY_STR_ARR = new String[0];
	protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
	protected final byte[] EMPTY_BYTES_A = new byte[0];
	protected final int[] EMPTY_INT_A = new int[0];
	protected final long[] EMPTY_LONG_A = new long[0];
	/**
	 * LoginData - the result buffers filled by a native login
	 */
	protected class LoginData {
        /**
         * Keeps the default Object identity string; the buffers are not printed.
         */
        @Override
        public String toString() {
            return super.toString();
        }
		public long[] actualSizes = new long[1];
		public long[] errorCodes = new long[1024];
		public long[] pidsAffected = new long[1024];
		public long[] valueIndexAffected = new long[1024];
	}

	protected DirectLinkNativeMethodsInterface directLinkMethods;


	protected long loginCounter = 0;
	protected StatsVar loginCount;
	long ipv6LoginParamProcessTime = 0;
	long ipv6LoginNativeProcessTime = 0;
	long ipv6LoginStatsCnt = 0;
	boolean skipNativeLogin = false;
	boolean debugLogins = false;
	boolean skipAllLogin = false;
	boolean delayAllLogin = false;
	/**
	 * Static, so every instance passes the same value to each native login.
	 */
	public static int smManagerId = -1;


	/**
	 * Logs in a party with IPv6 mappings. With a full set of extended attributes it uses the ESA
	 * native call; otherwise it uses the plain VPN call. Returns null, without touching the timing
	 * counters or loginCount, when the debug skip switch is on or when a non-additive login
	 * carries no mappings.
	 */
	public Arguments ipv6Login(String partyName, String[] variableNames, String[] variableValues, int cpu, int[] ips, byte[] prefix, byte[] applicativeState, boolean create, boolean staticParty, boolean isMappingAdditive, long []vsaCodeArray, long []vsaVendorIdArray, byte []vsaFlagsArray, byte []vsaDataTypeArray, String []vsaDataArray)
		throws MBeanException,
			ReflectionException,
			InstanceNotFoundException {

		boolean isDebugEnabled = logcat.isDebugEnabled();
		if(isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		// One-slot out-parameter; the native call may store an error object in element 0.
		Object[] errorData;
		errorData = new Object[1];

		loginCounter++;
		// Debug switches. skipAllLogin returns null after loginCounter is bumped but before
		// anything else. delayAllLogin sleeps 60 seconds before the login and ignores any
		// interruption.
		if(debugLogins) {
			if(skipAllLogin) {
				return null;
			}
			if(delayAllLogin) {
				try {
					Thread.sleep(60000);
				} catch(Exception e) {}
			}
		}
		long start = System.currentTimeMillis();

		// The buffers returned here are reused across logins. The size slot is reset so a count
		// left from an earlier login is never reported for this one.
		LoginData loginData = getOrCreateCurrentLoginDataFromTable();

		// Stays 0 when the native call is skipped, so the result reports no entries.
		loginData.actualSizes[0] = 0;

		//call jni interface
		boolean success;

		boolean saveDB = getSaveDB();

		if (isDebugEnabled) {
			StringBuilder msgBuilder = new StringBuilder("calling loginIPV6 :");
			msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
			msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
			msgBuilder.append(" ").append(stringArrayToString(variableValues));
			msgBuilder.append(" ips: ").append(intArrayToString(ips));
			msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
			msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length): "null");
			msgBuilder.append(" create if not exist: ").append(create);
			msgBuilder.append(" create static: ").append(staticParty);
			msgBuilder.append(" save db: ").append(saveDB);
			msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
			msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
			msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
			msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
			msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
			msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));

			logcat.debug(msgBuilder);
		}

		// A non-additive login with no mappings would replace the mappings with nothing, so the
		// party is logged out instead. A failed logout is rethrown as MBeanException. After a
		// successful logout the method returns null and skips the native login.
		if (!isMappingAdditive && (ips == null || ips.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				ipv6Logout(partyName, true, true, null, null);
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
			return null;
		}

		long interim = 0;
		success = true;
		// One-slot out-parameter set by the native call when the login created the party.
		boolean[] partyWasCreated = new boolean[1];
		// When the native login is skipped, success stays true and the result is built from the
		// reset buffers.
		if (!skipNativeLogin) {
			int numOfVsaParameter = (vsaCodeArray  != null ? vsaCodeArray.length : 0);

			byte[][] vsaDataByteArray = null;
			int[] vsaDataByteArrayLength = null;

			// All attribute arrays must match vsaCodeArray in length. If any differs, the whole
			// attribute set is dropped and numOfVsaParameter is set to 0. That routes the login to
			// loginWithVpnIPV6 below rather than failing it.
			if (numOfVsaParameter > 0) {
			    if (numOfVsaParameter != vsaVendorIdArray.length || 
			            numOfVsaParameter != vsaDataTypeArray.length || 
			            numOfVsaParameter != vsaDataArray.length) {
			        // Do not sent any parameter.
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                    logcat.warn(strBuilder.toString());
                    numOfVsaParameter = 0;
			    } else {
		            vsaDataByteArray = new byte[vsaDataArray.length][];
		            vsaDataByteArrayLength = new int[vsaDataArray.length];
		            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
			    }
			}
		    
            // The native call receives applicativeState.length, so null is turned into an empty
            // array first.
            if (applicativeState == null) {
            	applicativeState = EMPTY_BYTES_A;
            }
			
			byte [][] variablesNamesArray = null;
			byte [][] variablesValuesArray = null;
			int [] variablesNamesLength = null;
			int [] variablesValuesLength = null;

			// variableValues is assumed non-null whenever variableNames is. Each array is sized
			// from its own length, so names and values are converted independently.
			if (variableNames != null) {
				variablesNamesArray = new byte[variableNames.length][];
				variablesValuesArray = new byte[variableValues.length][];
				variablesNamesLength = new int[variableNames.length];
				variablesValuesLength = new int[variableValues.length];
				convert(variableNames,variablesNamesArray,variablesNamesLength);
				convert(variableValues,variablesValuesArray,variablesValuesLength);
			} else {
				// Both names and values share the same empty constants; nothing writes into them.
				variablesValuesArray = variablesNamesArray = EMPTY_BYTES_AA;
				variablesValuesLength = variablesNamesLength = EMPTY_INT_A;
			}

			// VPN names are always passed empty
		    byte[][] vpnNamesArray = EMPTY_BYTES_AA;
		    int [] vpnNamesLength = EMPTY_INT_A;
			
			
			interim = System.currentTimeMillis();
			// Chooses the ESA call only when an attribute set passed the length check above.
			if (numOfVsaParameter > 0) {
			    // Use the ESA login if the ESA parameter exists.
    			if (logcat.isDebugEnabled()) {
    			    logcat.debug(" calling loginWithVpnEsaIPV6 ...");
    			}
                success=directLinkMethods.loginWithVpnEsaIPV6(
                        partyName.getBytes(),
                        partyName.length(),
                        variablesNamesArray,
                        variablesNamesLength,
                        variablesNamesArray.length,
                        variablesValuesArray,
                        variablesValuesLength,
                        variablesValuesArray.length,
                        cpu,ips,
                        prefix,prefix.length,
                        vpnNamesArray,vpnNamesLength,vpnNamesArray.length, //VPN addition
                        applicativeState,
                        applicativeState.length,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAdditive,
                        0, // redirectionProfileId
                        0, // numOfAttemptsForProfileId
                        smManagerId,
                        vsaCodeArray.length,
                        vsaCodeArray,
                        vsaVendorIdArray,
                        vsaDataTypeArray,
                        vsaDataByteArray,
                        vsaDataByteArrayLength,
                        loginData.errorCodes,
                        loginData.errorCodes.length,
                        loginData.pidsAffected,
                        loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes,
                        loginData.actualSizes.length,
                        errorData,
                        errorData.length,
                        partyWasCreated);
			} else {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling loginWithVpnIPV6 ...");
                }

                success=directLinkMethods.loginWithVpnIPV6(
                        partyName.getBytes(),
                        partyName.length(),
                        variablesNamesArray,
                        variablesNamesLength,
                        variablesNamesArray.length,
                        variablesValuesArray,
                        variablesValuesLength,
                        variablesValuesArray.length,
                        cpu,ips,
                        prefix,prefix.length,
                        vpnNamesArray,vpnNamesLength,vpnNamesArray.length, //VPN addition
					applicativeState, applicativeState.length, false, create, staticParty, saveDB, isMappingAdditive, 0, // redirectionProfileId
						0,// numOfAttemptsForProfileId
						smManagerId, 
						loginData.errorCodes, loginData.errorCodes.length, loginData.pidsAffected, loginData.pidsAffected.length, loginData.valueIndexAffected,
						loginData.valueIndexAffected.length, loginData.actualSizes, loginData.actualSizes.length, errorData, errorData.length,partyWasCreated);
			}
		}

		if (isDebugEnabled) {
			StringBuilder msg = new StringBuilder();
			if (!success) {
				msg = msg.append("Unable to call loginIPV6 method (success=false)");
			} else {
				msg = msg.append("loginIPV6 succeeded: ");
			}
			if (errorData != null && errorData.length > 0) {
				msg = msg.append(", Error Data is: " + errorData[0]);
			}

			if (loginData.actualSizes != null && loginData.actualSizes.length > 0) {
				msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
			}
			logcat.debug(msg);
		}

		long end = System.currentTimeMillis();
		// Parameter time runs from start to just before the native call. Native time runs from
		// there to after the debug logging, so that logging is counted as native time.
		ipv6LoginParamProcessTime += (interim - start);
		ipv6LoginNativeProcessTime += (end - interim);
		ipv6LoginStatsCnt++;
		loginCount.increaseCount();
		// The result is built whether or not the native call succeeded; callers read success and
		// the error buffers from it.
		return createLoginArguments(success, loginData, errorData);
	}


	/**
	 * Same as the overload above, except that it always uses the RP native call and also passes
	 * redirectionProfileIdArray. When the extended attributes are missing or inconsistent, empty
	 * arrays are passed with a count of zero; the call itself does not change.
	 */
	public Arguments ipv6Login(String partyName, String[] variableNames, String[] variableValues, int cpu, int[] ips, byte[] prefix, byte[] applicativeState, boolean create, boolean staticParty, boolean isMappingAdditive, long []vsaCodeArray, long []vsaVendorIdArray, byte []vsaFlagsArray, byte []vsaDataTypeArray, String []vsaDataArray, int[] redirectionProfileIdArray)
		throws MBeanException,
			ReflectionException,
			InstanceNotFoundException {

		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		Object[] errorData;
		errorData = new Object[1];

		loginCounter++;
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

		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;

		//call jni interface
		boolean success;

		boolean saveDB = getSaveDB();

		if (isDebugEnabled) {
			StringBuilder msgBuilder = new StringBuilder("calling loginWithVpnEsaIPV6RP :");
			msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
			msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
			msgBuilder.append(" ").append(stringArrayToString(variableValues));
			msgBuilder.append(" ips: ").append(intArrayToString(ips));
			msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
			msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");
			msgBuilder.append(" create if not exist: ").append(create);
			msgBuilder.append(" create static: ").append(staticParty);
			msgBuilder.append(" save db: ").append(saveDB);
			msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
			msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
			msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
			msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
			msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
			msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
			msgBuilder.append(" redirectionProfileIdArray: ").append(ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray));
			logcat.debug(msgBuilder);
		}

		// Same rule as the first overload: with no mappings and non-additive mode the party is
		// logged out, and null is returned.
		if (!isMappingAdditive && (ips == null || ips.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				ipv6Logout(partyName, true, true, null, null);
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
			return null;
		}

		long interim = 0;
		success = true;
		boolean[] partyWasCreated = new boolean[1];
		if (!skipNativeLogin) {
			int numOfVsaParameter = (vsaCodeArray != null ? vsaCodeArray.length : 0);

			// Unlike the first overload, mismatched or absent attributes are replaced by empty
			// arrays. That way the single RP call below always receives non-null arrays and a zero
			// count.
			if (numOfVsaParameter > 0) {
				if (numOfVsaParameter != vsaVendorIdArray.length ||
						numOfVsaParameter != vsaDataTypeArray.length ||
						numOfVsaParameter != vsaDataArray.length) {

					vsaCodeArray = EMPTY_LONG_A;
					vsaVendorIdArray = EMPTY_LONG_A;
					vsaFlagsArray = EMPTY_BYTES_A;
					vsaDataTypeArray = EMPTY_BYTES_A;
					vsaDataArray = EMPTY_STR_ARR;
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
					strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
					logcat.warn(strBuilder.toString());
				}
			} else {
				vsaCodeArray = EMPTY_LONG_A;
				vsaVendorIdArray = EMPTY_LONG_A;
				vsaFlagsArray = EMPTY_BYTES_A;
				vsaDataTypeArray = EMPTY_BYTES_A;
				vsaDataArray = EMPTY_STR_ARR;
			}

			if (applicativeState == null) {
				applicativeState = EMPTY_BYTES_A;
			}

			// Runs even with no attributes: an empty vsaDataArray yields zero-length byte and
			// length arrays.
			byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
			int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
			convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

			byte[][] variablesNamesArray = null;
			byte[][] variablesValuesArray = null;
			int[] variablesNamesLength = null;
			int[] variablesValuesLength = null;

			if (variableNames != null) {
				variablesNamesArray = new byte[variableNames.length][];
				variablesValuesArray = new byte[variableValues.length][];
				variablesNamesLength = new int[variableNames.length];
				variablesValuesLength = new int[variableValues.length];

				convert(variableNames, variablesNamesArray, variablesNamesLength);
				convert(variableValues, variablesValuesArray, variablesValuesLength);
			} else {
				variablesValuesArray = variablesNamesArray = EMPTY_BYTES_AA;
				variablesValuesLength = variablesNamesLength = EMPTY_INT_A;
			}

			byte[][] vpnNamesArray = EMPTY_BYTES_AA;
			int[] vpnNamesLength = EMPTY_INT_A;

			interim = System.currentTimeMillis();
			success = directLinkMethods.loginWithVpnEsaIPV6RP(partyName.getBytes(), partyName.length(),
					variablesNamesArray, variablesNamesLength, variablesNamesArray.length,
					variablesValuesArray, variablesValuesLength, variablesValuesArray.length,
					cpu, ips, prefix, prefix.length,
					vpnNamesArray, vpnNamesLength, vpnNamesArray.length, //VPN addition
					applicativeState, applicativeState.length, false, create, staticParty, saveDB,
					isMappingAdditive, 0,
					0,
					smManagerId,
					vsaCodeArray.length,
					vsaCodeArray,
					vsaVendorIdArray,
					vsaDataTypeArray,
					vsaDataByteArray,
					vsaDataByteArrayLength,
					redirectionProfileIdArray,
					loginData.errorCodes,
					loginData.errorCodes.length,
					loginData.pidsAffected,
					loginData.pidsAffected.length,
					loginData.valueIndexAffected,
					loginData.valueIndexAffected.length,
					loginData.actualSizes,
					loginData.actualSizes.length,
					errorData,
					errorData.length,
					partyWasCreated);
		}

		if (isDebugEnabled) {
			StringBuilder msg = new StringBuilder();
			if (!success) {
				msg = msg.append("Unable to call loginWithVpnEsaIPV6RP method (success=false)");
			} else {
				msg = msg.append("loginWithVpnEsaIPV6RP succeeded: ");
			}
			if (errorData != null && errorData.length > 0) {
				msg = msg.append(", Error Data is: " + errorData[0]);
			}

			if (loginData.actualSizes != null && loginData.actualSizes.length > 0) {
				msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
			}
			logcat.debug(msg);
		}

		long end = System.currentTimeMillis();
		ipv6LoginParamProcessTime += (interim - start);
		ipv6LoginNativeProcessTime += (end - interim);
		ipv6LoginStatsCnt++;
		loginCount.increaseCount();
		return createLoginArguments(success, loginData, errorData);
	}

	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
