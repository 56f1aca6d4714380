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

public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant, RpcConnectionEventListener , NotificationListener,SubscriberManagementNotificationsController {
	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

	// Empty arrays
	public static final String[] EMPTY_STR_ARR = new String[0];
	protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
	protected final byte[] EMPTY_BYTES_A = new byte[0];
	protected final int[] EMPTY_INT_A = new int[0];
	protected final long[] EMPTY_LONG_A = new long[0];


	/**
	 * All native login and pull calls go through this interface. It must be set before any login
	 * method is called.
	 */
	protected DirectLinkNativeMethodsInterface directLinkMethods;	// link to jni

	protected long loginCounter = 0, pullCounter = 0; // statistics
	protected boolean onDropPullResponseMode = false; 

	//Statistics Support
	protected StatsVar loginCount;
	protected StatsVar pullResponseCount;


	/**
	 * These counters are updated without synchronisation, so concurrent logins may lose
	 * increments.
	 */
	long loginParamProcessTime = 0;	// temporary for statistics
	long loginNativeProcessTime = 0; // temporary for statistics
	long loginStatsCnt = 0; // temporary for statistics

	long ipv6LoginParamProcessTime = 0;
	long ipv6LoginNativeProcessTime = 0;
	long ipv6LoginStatsCnt = 0;

	// testing switches for the login flow
	boolean skipNativeLogin = false;
	boolean debugLogins = false;
	boolean skipAllLogin = false;
	boolean delayAllLogin = false;

	/**
	 * Manager id sent with IPv6 pull responses. It stays -1 until something assigns it.
	 */
	public static int smManagerId = -1;

	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

	// output buffers filled by a native login call
	protected class LoginData {

		public long[] actualSizes = new long[1];
		public long[] errorCodes = new long[1024];
		public long[] pidsAffected = new long[1024];
		public long[] valueIndexAffected = new long[1024];        

		public String toString() {
			return super.toString();
		}

	}
	/**
	 * Performs login with the given VSA attributes; falls back to the login without them
	 * when the VSA arrays do not match in length.
	 */

	public Arguments login(String partyName,
			String[] variableNames,
			String[] variableValues,
			String[] meterNames,
			String[] meterValues,
			int cpu,
			long[] ips,
			long[] masks,
			String[] vpns,
			byte[] applicativeState,
			boolean create,
			boolean staticParty,
			boolean saveDB,
			boolean isMappingAddative,
			long autoLogoutTime,
			long agingTime,
			int manager,
			boolean convertErrorsResult,
			long[] vsaCodeArray,
			long[] vsaVendorIdArray,         
			byte[] vsaFlagsArray,
			byte[] vsaDataTypeArray,
			String[] vsaDataArray,
			int[] redirectionProfileId)
	throws MBeanException, ReflectionException, InstanceNotFoundException {

		final boolean isDebugEnabled = logcat.isDebugEnabled();

		if (isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		// Single-slot out parameter that the native call fills with error details. The failure
		// branch below dereferences errorData[0], so a failing native call must set it.
		final Object[] errorData = new Object[1];
		loginCounter++;

		// testing only
		if (debugLogins) {
			if (skipAllLogin) {
				return null;
			} else if (delayAllLogin) {
				try {
					Thread.sleep(60000);
				} catch (Exception e) {}
			}
		}

		final long start = System.currentTimeMillis();

		// The buffers are reused from a table, so the size slot is zeroed first. This keeps an
		// earlier call's count from being reported if the native call does not set it.
		final LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;

		if (isDebugEnabled) {
			logcat.debug(
					"calling loginWithVpnEsaRP :" + LINE_SEPARATOR + 
					" name: " + partyName +
					" tuneables: " + stringArrayToString(variableNames) +
					" " + stringArrayToString(variableValues) +
					" meters: " + stringArrayToString(meterNames) +
					" " + stringArrayToString(meterValues) +
					" cpu: " + cpu +
					" ips: " + longArrayToString(ips) +
					" masks: "+ longArrayToString(masks) +
					" vpns: " + ArrayUtilities.stringArrayToString(vpns, ",") + 
					" applicative state size: " + (applicativeState != null ? Integer.toString(applicativeState.length) : "null") +
					" create if not exist: " + create + 
					" create static: " + staticParty+
					" save db: " +saveDB+
					" is mapping addative: "+isMappingAddative +
					" auto logout time: "+autoLogoutTime +
					" aging time: "+agingTime +
					" manager: "+manager +
					" " +
					" convertErrors: " + convertErrorsResult+
					" vsaCodeArray: " + longArrayToString(vsaCodeArray) +
					" vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray) +                   
					" vsaFlagsArray: " + byteArrayToString(vsaFlagsArray) +
					" vsaDataType: " + byteArrayToString(vsaDataTypeArray)+
					" vsaDataArray: " + ArrayUtilities.stringArrayToString(vsaDataArray, ",")+
					" redirectionProfileArray: " + ArrayUtilities.intArrayToStringArray(redirectionProfileId));
		}

		// A replacing (non-additive) login with no IPs and no VPNs would leave the party unmapped,
		// so the party is logged out instead. In that case the method returns null without
		// touching the native login or the statistics.
		if (!isMappingAddative &&
				(ips == null || ips.length == 0) &&
				(vpns == null || vpns.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				logout(partyName, true, true, ips, masks, vpns, saveDB);

				return null;
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
		}

		// Time before this point counts as parameter processing and time after it as native
		// processing. Both are summed into the totals below for averaging over loginStatsCnt.
		long interm = System.currentTimeMillis();


		boolean success = true;
		// Single-slot out flag that the native call sets. It is not read afterwards.
		boolean partyWasCreated[] = new boolean[1];

		// With skipNativeLogin set, success stays true and the buffers keep their previous
		// contents, with only actualSizes[0] reset to 0.
		if (!skipNativeLogin) {

			// VSA arrays of different lengths are ignored and the login without VSA is used
			int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
			// The check runs only when vsaCodeArray has entries. In that case the other VSA arrays
			// must be non-null, or .length throws. vsaFlagsArray is not part of the length check.
			if (numOfVsaParameter > 0
					&& (numOfVsaParameter != vsaVendorIdArray.length
							|| numOfVsaParameter != vsaDataTypeArray.length
							|| numOfVsaParameter != vsaDataArray.length)) {
				// Nulling vendor ids is the signal that picks the plain loginWithVpnRP call below.
				// The other VSA arrays are left as they are and are not used on that path.
				vsaVendorIdArray = null;
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
				strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);

				logcat.warn(strBuilder.toString());
			}

			if(vsaVendorIdArray == null){

				if(isDebugEnabled){
					logcat.debug("Skipping invocation of loginWithVpnEsaRP native call, Using default loginWithVpnRP 	as there is no more extended VSA attributes for this subscriber: " +partyName);
				}

				success = directLinkMethods.loginWithVpnRP(partyName,
						variableNames,
						variableValues,
						meterNames,
						meterValues,
						ips,
						masks,
						vpns,
						applicativeState,
						cpu,
						false,
						create,
						staticParty,
						saveDB,
						isMappingAddative,
						autoLogoutTime,
						agingTime,
						manager,
						redirectionProfileId,
						loginData.errorCodes,
						loginData.pidsAffected,
						loginData.valueIndexAffected,
						loginData.actualSizes, 
						errorData,
						partyWasCreated);
			}else{
				success = directLinkMethods.loginWithVpnEsaRP(partyName,
						variableNames,
						variableValues,
						meterNames,
						meterValues,
						ips,
						masks,
						vpns,
						applicativeState,
						cpu,
						false,
						create,
						staticParty,
						saveDB,
						isMappingAddative,
						autoLogoutTime,
						agingTime,
						manager,
						vsaCodeArray,
						vsaVendorIdArray,
						vsaFlagsArray,                    
						vsaDataTypeArray,
						vsaDataArray,
						redirectionProfileId,
						loginData.errorCodes,
						loginData.pidsAffected,
						loginData.valueIndexAffected,
						loginData.actualSizes, 
						errorData,
						partyWasCreated);

			}
		}

		if (isDebugEnabled)
		{
			StringBuffer msg = new StringBuffer();
			if (!success) {
				msg = msg.append("Unable to call loginWithVpnEsaRP method (success=false)");
			} else {
				msg = msg.append("loginWithVpnEsaRP succeeded: ");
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
		loginParamProcessTime += interm - start;
		loginNativeProcessTime += end - interm;
		loginStatsCnt++;
		loginCount.increaseCount();

		// With convertErrorsResult set, failures are returned as arguments instead of thrown.
		// Otherwise a failure throws MBeanException wrapping the native error text.
		if (convertErrorsResult) {
			return createLoginArguments(success, loginData, errorData);
		} else if (success) {
			Arguments args = new Arguments();
			args.putArgument("errorCodes", loginData.errorCodes);
			args.putArgument("pidsAffected", loginData.pidsAffected);
			args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
			// Only actualSizes[0] entries of the 1024-slot arrays are meaningful; the full arrays
			// are returned as-is.
			args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
			return args;
		} else {
			throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null,
					null, null, "directLinkMethods.loginWithVpnEsaRP()"));
		}
	}
	/**
	 * Login without VSA attributes. It always uses loginWithVpnRP and follows the same logout,
	 * statistics and result rules as the VSA variant.
	 */
	public Arguments login(String partyName,
			String[] variableNames,
			String[] variableValues,
			String[] meterNames,
			String[] meterValues,
			int cpu,
			long[] ips,
			long[] masks,
			String[] vpns,
			byte[] applicativeState,
			boolean create,
			boolean staticParty,
			boolean saveDB,
			boolean isMappingAddative,
			long autoLogoutTime,
			long agingTime,
			int manager,
			boolean convertErrorsResult,
			String[] attributes,
			int[] redirectionProfileIdArray)
	throws MBeanException, ReflectionException, InstanceNotFoundException {

		final boolean isDebugEnabled = logcat.isDebugEnabled();

		if (isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		final Object[] errorData = new Object[1];
		loginCounter++;

		// testing only
		if (debugLogins) {
			if (skipAllLogin) {
				return null;
			} else if (delayAllLogin) {
				try {
					Thread.sleep(60000);
				} catch (Exception e) {}
			}
		}

		final long start = System.currentTimeMillis();

		final LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;


		if (isDebugEnabled) {
			logcat.debug(
					"calling loginWithVpnRP :" + LINE_SEPARATOR + 
					" name: " + partyName +
					" tuneables: " + stringArrayToString(variableNames) +
					" " + stringArrayToString(variableValues) +
					" meters: " + stringArrayToString(meterNames) +
					" " + stringArrayToString(meterValues) +
					" cpu: " + cpu +
					" ips: " + longArrayToString(ips) +
					" masks: "+ longArrayToString(masks) +
					" vpns: " + ArrayUtilities.stringArrayToString(vpns, ",") + 
					" attributes: " + stringArrayToString(attributes) +
					" " +
					" applicative state size: " + (applicativeState != null ? Integer.toString(applicativeState.length) : "null") +
					" create if not exist: " + create + 
					" create static: " + staticParty+
					" save db: " +saveDB+
					" is mapping addative: "+isMappingAddative +
					" auto logout time: "+autoLogoutTime +
					" aging time: "+agingTime +
					" manager: "+manager +
					" " +
					" convertErrors: " + convertErrorsResult+
					" redirectionProfileIdArray: " +ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray));
		}





		if (!isMappingAddative &&
				(ips == null || ips.length == 0) &&
				(vpns == null || vpns.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				logout(partyName, true, true, ips, masks, vpns, saveDB);

				return null;
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
		}

		long interm = System.currentTimeMillis();


		boolean success = true;
		boolean partyWasCreated[] = new boolean[1];

		if (!skipNativeLogin) {

			success = directLinkMethods.loginWithVpnRP(partyName,
					variableNames,
					variableValues,
					meterNames,
					meterValues,
					ips,
					masks,
					vpns,
					applicativeState,
					cpu,
					false,
					create,
					staticParty,
					saveDB,
					isMappingAddative,
					autoLogoutTime,
					agingTime,
					manager,                    
					redirectionProfileIdArray,
					loginData.errorCodes,
					loginData.pidsAffected,
					loginData.valueIndexAffected,
					loginData.actualSizes, 
					errorData,
					partyWasCreated);
		}

		if (isDebugEnabled)
		{
			StringBuffer msg = new StringBuffer();
			if (!success) {
				msg = msg.append("Unable to call fastLogin method (success=false)");
			} else {
				msg = msg.append("fastLogin succeeded: ");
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
		loginParamProcessTime += interm - start;
		loginNativeProcessTime += end - interm;
		loginStatsCnt++;
		loginCount.increaseCount();


		if (convertErrorsResult) {
			return createLoginArguments(success, loginData, errorData);
		} else if (success) {
			Arguments args = new Arguments();
			args.putArgument("errorCodes", loginData.errorCodes);
			args.putArgument("pidsAffected", loginData.pidsAffected);
			args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
			args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
			return args;
		} else {
			throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null,
					null, null, "directLinkMethods.loginWithVpnRP()"));
		}
	}
	/**
	 * Applies a pull response under a new party name for IPv6 mappings. Errors are always
	 * converted into the returned arguments rather than thrown.
	 */
	public Arguments ipv6PullResponse(String oldPartyName,
			String newPartyName,
			String[] variableNames,
			String[] variableValues,
			int cpu,
			int[] ips,
			byte[] prefix,
			byte[] applicativeState,
			boolean isMappingAdditive,
			long[] vsaCodeArray,
			long[] vsaVendorIdArray,
			byte[] vsaFlagsArray,
			byte[] vsaDataTypeArray,
			String[] vsaDataArray,
			int[] redirectionProfileIdArray
			)
	throws MBeanException, ReflectionException, InstanceNotFoundException {

		final boolean isDebugEnabled = logcat.isDebugEnabled();

		if (isDebugEnabled) {
			logcat.debug("ipv6 pull response of " + newPartyName + " from " + oldPartyName);
		}

		final Object[] errorData = new Object[1];
		pullCounter++;

		// In drop mode the pull is counted but otherwise ignored, and the method returns null.
		if (onDropPullResponseMode) return null; // for testing only drop Pull Response


		final long start = System.currentTimeMillis();

		final LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;

		if (isDebugEnabled)
		{
			StringBuilder msgBuilder = new StringBuilder("calling ipv6PullResponse RP :");
			msgBuilder.append(LINE_SEPARATOR);
			msgBuilder.append(" old name: ").append(oldPartyName);
			msgBuilder.append(" new name: ").append(newPartyName);
			msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
			msgBuilder.append(" ").append(stringArrayToString(variableValues));
			msgBuilder.append(" ips: ").append(intArrayToString(ips));
			msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
			msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");                    
			msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
			msgBuilder.append(" vsaCodeArray: " ).append(longArrayToString(vsaCodeArray));
			msgBuilder.append(" vsaVendorIdArray: " ).append(longArrayToString(vsaVendorIdArray));
			msgBuilder.append(" vsaFlagsArray: " ).append(byteArrayToString(vsaFlagsArray));
			msgBuilder.append(" vsaDataType: " ).append(byteArrayToString(vsaDataTypeArray));
			msgBuilder.append(" vsaDataArray: " ).append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
			msgBuilder.append(" redirectionProfileIdArray: " ).append(ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray));

			logcat.debug(msgBuilder);
		}

		boolean success = true;
		// If the native call is skipped, interim stays 0. The parameter and native time sums below
		// are then skewed by the current epoch time.
		long interim = 0;

		if (!skipNativeLogin) {

			int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
			if (numOfVsaParameter > 0) {
				if (numOfVsaParameter != vsaVendorIdArray.length
						|| numOfVsaParameter != vsaDataTypeArray.length
						|| numOfVsaParameter != vsaDataArray.length) {

					// On a length mismatch all five VSA arrays are replaced by empty ones rather
					// than nulled. The native pull call reads every one of their lengths, so none
					// may be null here.
					vsaCodeArray = EMPTY_LONG_A;
					vsaVendorIdArray = EMPTY_LONG_A;
					vsaFlagsArray = EMPTY_BYTES_A;
					vsaDataTypeArray = EMPTY_BYTES_A;
					vsaDataArray = EMPTY_STR_ARR;
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
					strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(newPartyName);

					logcat.warn(strBuilder.toString());
				}
			} else {
				// With no VSA codes, every VSA array is emptied too. This keeps the native call
				// from seeing stray vendor, flag or data entries that have no code.
				vsaCodeArray = EMPTY_LONG_A;
				vsaVendorIdArray = EMPTY_LONG_A;
				vsaFlagsArray = EMPTY_BYTES_A;
				vsaDataTypeArray = EMPTY_BYTES_A;
				vsaDataArray = EMPTY_STR_ARR;
			}

			// The native call reads applicativeState.length, so null is turned into an empty array
			// first.
			if (applicativeState == null) {
				applicativeState = EMPTY_BYTES_A;
			}

			// VSA strings are converted to parallel byte arrays with their own length arrays. Both
			// are sized from vsaDataArray.length, which is zero when the VSA set was dropped
			// above.
			byte[][] vsaDataByteArray = new byte[vsaDataArray.length] [];
			int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
			convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

			byte[][] variablesNamesArray = null;
			byte[][] variablesValuesArray = null;
			int[] variablesNamesLength = null;
			int[] variablesValuesLength = null;

			if (variableNames != null) {
				variablesNamesArray = new byte [variableNames.length][];
				variablesValuesArray = new byte [variableValues.length][];
				variablesNamesLength = new int[variableNames.length];
				variablesValuesLength = new int[variableValues.length];

				convert(variableNames, variablesNamesArray, variablesNamesLength);
				convert(variableValues, variablesValuesArray, variablesValuesLength);
			} else {
				// Without variable names, empty arrays are used so that the .length arguments
				// below are 0 instead of throwing. The values array is sized from variableValues,
				// which is assumed non-null whenever variableNames is.
				variablesNamesArray = EMPTY_BYTES_AA;                    
				variablesValuesArray = EMPTY_BYTES_AA;                    
				variablesNamesLength = EMPTY_INT_A;                    
				variablesValuesLength = EMPTY_INT_A; 
			}

			// No VLANs are sent, and both time arguments passed below are 0.
			int[] vlansArray = EMPTY_INT_A;  

			interim = System.currentTimeMillis();

			// Native strings are passed as the byte array from getBytes() with the char count from
			// length(). The two agree only when the platform encoding maps each char to one byte.
			success = directLinkMethods.fastPullResponseEsaIPV6RP(
					oldPartyName.getBytes(),
					oldPartyName.length(),
					newPartyName.getBytes(),
					newPartyName.length(),
					variablesNamesArray,
					variablesNamesLength,
					variablesNamesArray.length,                    
					variablesValuesArray,
					variablesValuesLength,
					variablesValuesArray.length,
					cpu,
					ips,
					prefix,
					prefix.length,
					vlansArray,
					vlansArray.length,
					applicativeState,
					applicativeState.length,                    
					isMappingAdditive,
					0L,
					0L,
					smManagerId,
					vsaCodeArray,
					vsaCodeArray.length, 
					vsaVendorIdArray,
					vsaVendorIdArray.length,
					vsaFlagsArray,
					vsaFlagsArray.length,
					vsaDataTypeArray,
					vsaDataTypeArray.length, 
					vsaDataByteArray,
					vsaDataByteArrayLength, 
					vsaDataByteArrayLength.length,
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
					errorData.length);
		}

		if (isDebugEnabled) {
			StringBuilder msg = new StringBuilder();

			if (!success) {
				msg = msg.append("Unable to call fastPullResponseEsaIPV6RP method (success=false)");
			} else {
				msg = msg.append("fastPullResponseEsaIPV6RP succeeded: ");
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

		ipv6LoginParamProcessTime += interim - start;
		ipv6LoginNativeProcessTime += end - interim;
		ipv6LoginStatsCnt++;
		pullResponseCount.increaseCount();

		return createLoginArguments(success, loginData, errorData);
	}
}
