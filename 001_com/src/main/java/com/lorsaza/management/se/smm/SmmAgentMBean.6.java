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
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean
		implements
			FlushToDefaultsSupport,
			CliParticipant,
			RpcConnectionEventListener,
			NotificationListener, SubscriberManagementNotificationsController {

	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

	public static final String[] EMPTY_STR_ARR = {};

	/**
	 * Shared zero-length arrays passed in place of null; being empty they cannot be modified.
	 */
	protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
	protected final byte[] EMPTY_BYTES_A = new byte[0];
	protected final int[] EMPTY_INT_A = new int[0];
	protected final long[] EMPTY_LONG_A = new long[0];

	protected DirectLinkNativeMethodsInterface directLinkMethods;
	/**
	 * Counts every pull response request, including those dropped in onDropPullResponseMode.
	 */
	protected long pullCounter = 0L;
	protected boolean onDropPullResponseMode = false;
	protected StatsVar pullResponseCount;
	protected StatsVar vpnLoginCount;
	protected StatsVar vpnLogoutCount;
	long loginParamProcessTime = 0L;
	long loginNativeProcessTime = 0L;
	long loginStatsCnt = 0L;
	boolean skipNativeLogin = false;
	/**
	 * Passed to every native login and logout as the manager id; -1 until it is set elsewhere.
	 */
	public static int smManagerId = -1;
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Output buffers filled by the native calls: actualSizes[0] receives how many entries were
	 * written, and each error list holds at most 1024 entries.
	 */
	protected class LoginData {
		public long[] actualSizes = new long[1];
		public long[] errorCodes = new long[1024];
		public long[] pidsAffected = new long[1024];
		public long[] valueIndexAffected = new long[1024];
		@Override
		public String toString(){
			return super.toString();
		}
	}
	public Arguments vpnLogin(String vpnName,
			      int cpu,
			      long[] _peIps,
			      int[] _labels,
			      int[] _vlans){
		logcat.debug("login of " + vpnName);
		Object[] errorData = new Object[1];
		// Null arrays are replaced by shared empty ones so the native call and the .length
		// arguments never see null.
		long[] peIps = _peIps == null ? EMPTY_LONG_A : _peIps;
		int[] labels = _labels == null ? EMPTY_INT_A : _labels;
		int[] vlans = _vlans == null ? EMPTY_INT_A : _vlans;
		
		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;
		if(logcat.isDebugEnabled()){
			logcat.debug("calling direct link vpn login:" + LINE_SEPARATOR +
				" name: " + vpnName + 
				" peIps: " + longArrayToString(peIps) +
				" labels: " + intArrayToString(labels) +
				" vlans: " + intArrayToString(vlans));
		}

		boolean[] vpnWasCreated = new boolean[1];
		boolean success = true;
			
		// When skipNativeLogin is set the native layer is never called and success stays true, so
		// callers see a successful login with zero error entries.
		if(!skipNativeLogin){
			// The name is sent as platform-default bytes, but the length passed is the char count;
			// they differ for names with multi-byte characters.
			success = directLinkMethods.vpnLogin(vpnName.getBytes(),
						     vpnName.length(),
						     cpu, 
						     peIps,
						     labels,
						     labels.length,
						     vlans,
						     vlans.length,
						     smManagerId,
						     false,
						     loginData.errorCodes,
						     loginData.errorCodes.length,
						     loginData.actualSizes,
						     loginData.actualSizes.length,
						     errorData,
						     errorData.length,
						     vpnWasCreated);
		}
		// A failed login is only logged at debug level; unlike vpnLogout it does not throw, and
		// the failure is reported through the returned Arguments.
		if(!success && logcat.isDebugEnabled()){
			String msg = "Unable to call vpn login direct method (success=false)";
			if(errorData != null && errorData.length > 0){
				msg += ", Error Data is: " + errorData[0];
			}
			if(loginData.actualSizes != null && loginData.actualSizes.length > 0){
				msg += ", Login Data size is: " + loginData.actualSizes[0];
			}
			logcat.debug(msg);
		}

		// Counted whether or not the native call succeeded.
		vpnLoginCount.increaseCount();
 
		return createLoginArguments(success,loginData,errorData);
	}

	public void vpnLogout(String name, long[] peIps, int[] labels,int[] vlans,boolean removeVpn,boolean removeOnNoMoreMappings)
		throws NativeMethodStatusFailException
	{
		Object[] errorData = new Object[1];
		peIps = peIps == null ? EMPTY_LONG_A : peIps;
		labels = labels == null ? EMPTY_INT_A : labels;
		vlans = vlans == null ? EMPTY_INT_A : vlans;
		// A null name is sent as an empty name rather than causing a NullPointerException on
		// getBytes.
		if(name == null){
			name = "";
		}
		byte nameBytes[] = name.getBytes();
		int nameLen = name.length();
		boolean[] vpnWasRemoved = new boolean[1];
		if(logcat.isDebugEnabled()){
			logcat.debug("calling direct link vpn logout:" + LINE_SEPARATOR +
				     " name: " + name + 
				     " peIps: " + longArrayToString(peIps) + 
				     " labels: " + intArrayToString(labels) + 
				     " vlans: " + intArrayToString(vlans) + 
				     " remove vpn: " + removeVpn + 
				     " removeOnNoMoreMappings: " + removeOnNoMoreMappings);
		}
		boolean success = true;
		
		if(!skipNativeLogin){
			success = directLinkMethods.vpnLogout(nameBytes,
						      nameLen,
						      peIps,
						      labels,
						      labels.length,
						      vlans,
						      vlans.length,
						      removeVpn,
						      removeOnNoMoreMappings,
						      smManagerId,
						      errorData,
						      errorData.length,
						      vpnWasRemoved);
		}
		
		if(!success && logcat.isDebugEnabled()){
			String msg = "Unable to call vpn logout direct method (success=false)";
			if(errorData != null && errorData.length > 0){
				msg += ", Error Data is: " + errorData[0];
			}
			logcat.debug(msg);
		}

		// Failure turns into an exception carrying the first error data entry, so vpnLogoutCount
		// counts only successful logouts.
		if(success == false){
			throw new NativeMethodStatusFailException(errorData[0] + "", null, null, null, "directLinkMethods.vpnLogout(" + name + ",...)");
		}
		
		vpnLogoutCount.increaseCount();
	}

	public Arguments pullResponse(String oldPartyName,
				 String newPartyName,
				 String[] variableNames,
				 String[] variableValues,
				 String[] meterNames,
				 String[] meterValues,
				 int cpu,
				 long[] ips,
				 long[] masks,
				 long autoLogoutTime, 
				 String[] vpns,
				 byte[] applicativeState,
				 boolean isMappingAddative,
				 int ownerid,
				 long[] vsaCodeArray,
				 long[] vsaVendorIdArray,
				 byte[] vsaFlagsArray,
				 byte[] vsaDataTypeArray,
				 String[] vsaDataArray){
		logcat.debug("pull response of " + newPartyName + " from " + oldPartyName);
		Object[] errorData = new Object[1];
		pullCounter++;
		// In drop mode the request is counted but nothing else runs and null is returned instead
		// of an Arguments result.
		if(onDropPullResponseMode){return null;}
		// The login buffers are reused between calls, so the reported size is reset to zero first;
		// otherwise a stale count from an earlier call could be read back.
		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;
		// start to interim times parameter conversion and interim to end times the native call;
		// both are added to running totals with loginStatsCnt so averages can be derived.
		long start = System.currentTimeMillis();
		if(logcat.isDebugEnabled()){
			logcat.debug("Calling direct link pull response ESA:" + LINE_SEPARATOR +
				 " old name: " + oldPartyName + 
				 " name: " + newPartyName +
				 " tuneables: " + ArrayUtilities.stringArrayToString(variableNames,",")
				 + " " + ArrayUtilities.stringArrayToString(variableValues,",") + 
				 " meters: " + ArrayUtilities.stringArrayToString(meterNames, ",")
				 + " " + ArrayUtilities.stringArrayToString(meterValues, ",") + 
				 " cpu: " + cpu + 
				 " ips: " + longArrayToString(ips) + 
				 " masks: " + longArrayToString(masks) +
				 " vpns: " + ArrayUtilities.stringArrayToString(vpns,",") + 
				 " applicative state size: " + (applicativeState!=null?Integer.toString(applicativeState.length):"null") +
				 " is mapping addative: " + isMappingAddative + 
				 " auto logout time: " + autoLogoutTime +
				 " manager: " + ownerid + 
				 " vsaCodeArray: " + longArrayToString(vsaCodeArray) +
				 " vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray) +
				 " vsaFlagsArray: " + byteArrayToString(vsaFlagsArray) +
				 " vsaDataType: " +  byteArrayToString(vsaDataTypeArray) +
				 " vsaDataArray: " +  ArrayUtilities.stringArrayToString(vsaDataArray, ","));
		}

		byte[][] variablesNamesArray = null;
		byte[][] variablesValuesArray = null;
		int[] variablesNamesLength = null;
		int[] variablesValuesLength = null;

		
		if(variableNames!=null) {
		   variablesNamesArray = new byte[variableNames.length][];
		   // The values array is sized from variableValues, not variableNames; when names are
		   // present, values must be non-null and the two arrays are passed with their own
		   // lengths.
		   variablesValuesArray = new byte[variableValues.length][];
		   variablesNamesLength = new int[variableNames.length];
		   variablesValuesLength = new int[variableValues.length];
		   
		   convert(variableNames,variablesNamesArray,variablesNamesLength);
		   convert(variableValues,variablesValuesArray,variablesValuesLength);
		}
		else {
		   variablesNamesArray = EMPTY_BYTES_AA;
		   variablesValuesArray = EMPTY_BYTES_AA;
		   variablesNamesLength = EMPTY_INT_A;
		   variablesValuesLength = EMPTY_INT_A;
		}

		ips = ips == null ? EMPTY_LONG_A : ips;
		masks = masks == null ? EMPTY_LONG_A : masks;
		applicativeState = applicativeState == null ? EMPTY_BYTES_A : applicativeState;


		// Validate and convert the ESA parameters
		byte[][] vsaDataByteArray = null;
		int[] vsaDataByteArrayLength = null;
		int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
		
		if (numOfVsaParameter > 0) {
			// Only vendor id, data type and data lengths are compared with the code count;
			// vsaFlagsArray is passed with its own length, unchecked.
			if ((numOfVsaParameter == vsaVendorIdArray.length)        &&
				(numOfVsaParameter == vsaDataTypeArray.length)        &&
				(numOfVsaParameter == vsaDataArray.length)){
				vsaDataByteArray = new byte[vsaDataArray.length][];
				vsaDataByteArrayLength = new int[vsaDataArray.length];
				convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
			}
			else {
				StringBuilder strBuilder = new StringBuilder();						
				strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
				strBuilder.append("Ignoring ESA Parameter for the subscriber:OldPartyName: ");
				strBuilder.append(oldPartyName).append(" : newPartyName: ").append(newPartyName);
				logcat.warn(strBuilder.toString());
				// Resetting the count to zero routes the call to fastPullResponse1 below, dropping
				// all ESA parameters for this subscriber rather than failing the pull.
				numOfVsaParameter = 0;
			}
		}
		
			
		boolean success = true;
		long interim = System.currentTimeMillis();
			
		if(!skipNativeLogin){

			// The ESA variant is chosen only when at least one ESA code survived validation;
			// otherwise the plain variant runs and the vsa arrays are not used.
			if (numOfVsaParameter > 0) {
						if (logcat.isDebugEnabled()) {
							logcat.debug(" calling fastPullResponseEsa1 ...");
						}

				
						success = directLinkMethods.fastPullResponseEsa1(oldPartyName.getBytes(),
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
				      ips.length,
				      masks,
				      masks.length,
				      null,
				      0,
				      applicativeState,
				      applicativeState.length,
				      isMappingAddative,
				      autoLogoutTime,
				      0,
				      ownerid,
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
				      loginData.errorCodes,
				      loginData.errorCodes.length,
				      loginData.pidsAffected,
				      loginData.pidsAffected.length,
				      loginData.valueIndexAffected,
				      loginData.valueIndexAffected.length,
				      loginData.actualSizes,
				      loginData.actualSizes.length,
				      errorData,
				      errorData.length); }
					else {

						if (logcat.isDebugEnabled()) {
							logcat.debug(" calling fastPullResponse1 ...");
						}
					    success = directLinkMethods.fastPullResponse1(oldPartyName.getBytes(),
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
						ips.length,
						masks,
						masks.length,
						null,
						0,
						applicativeState,
						applicativeState.length,
						isMappingAddative,
						autoLogoutTime,
						0,
						ownerid,
						loginData.errorCodes,
						loginData.errorCodes.length,
						loginData.pidsAffected,
						loginData.pidsAffected.length,
						loginData.valueIndexAffected,
						loginData.valueIndexAffected.length,
						loginData.actualSizes,
						loginData.actualSizes.length,
						errorData,
						errorData.length); }
		}
		long end = System.currentTimeMillis();
		// For example, start=1000, interim=1003, end=1010 adds 3 ms to parameter time and 7 ms to
		// native time for this call.
		loginParamProcessTime += (interim - start);
		loginNativeProcessTime += (end - interim);
		loginStatsCnt++;
			
		pullResponseCount.increaseCount();
		return createLoginArguments(success,loginData,errorData);

	}

		public Arguments pullResponse(String oldPartyName,
				 String newPartyName,
				 String[] variableNames,
				 String[] variableValues,
				 String[] meterNames,
				 String[] meterValues,
				 int cpu,
				 long[] ips,
				 long[] masks,
				 long autoLogoutTime, 
				 String[] vpns,
				 byte[] applicativeState,
				 boolean isMappingAddative,
				 int ownerid,
				 long[] vsaCodeArray,
				 long[] vsaVendorIdArray,
				 byte[] vsaFlagsArray,
				 byte[] vsaDataTypeArray,
				 String[] vsaDataArray,int[] redirectionProfileIdArray){
	logcat.debug("pull response of " + newPartyName + " from " + oldPartyName);
	Object[] errorData = new Object[1];
	pullCounter++;
	if(onDropPullResponseMode){return null;}
	LoginData loginData = getOrCreateCurrentLoginDataFromTable();
	loginData.actualSizes[0] = 0;
	long start = System.currentTimeMillis();
	if(logcat.isDebugEnabled()){
		logcat.debug("Calling direct link pull response ESA:" + LINE_SEPARATOR +
 			 " old name: " + oldPartyName + 
 			 " name: " + newPartyName +
		 " tuneables: " + ArrayUtilities.stringArrayToString(variableNames,",")
		 + " " + ArrayUtilities.stringArrayToString(variableValues,",") +
		 " meters: " + ArrayUtilities.stringArrayToString(meterNames,",")
		 + " " + ArrayUtilities.stringArrayToString(meterValues,",") +
		 " cpu: " + cpu + 
		 " ips: " + longArrayToString(ips) + 
		 " masks: " + longArrayToString(masks) +
		 " vpns: " + ArrayUtilities.stringArrayToString(vpns,",") + 
		 " applicative state size: " + (applicativeState!=null?Integer.toString(applicativeState.length):"null") +
		 " is mapping addative: " + isMappingAddative +
		 " auto logout time: " + autoLogoutTime +
		 " manager: " + ownerid + 
		 " vsaCodeArray: " + longArrayToString(vsaCodeArray) +
		 " vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray) +
		 " vsaFlagsArray: " + byteArrayToString(vsaFlagsArray) +
		 " vsaDataType: " +  byteArrayToString(vsaDataTypeArray) +
		 " vsaDataArray: " +  ArrayUtilities.stringArrayToString(vsaDataArray, ",") +
		 " redirectionProfileIdArray: " +  ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray)
  			 	);
	}

	byte[][] variablesNamesArray = null;
	byte[][] variablesValuesArray = null;
	int[] variablesNamesLength = null;
	int[] variablesValuesLength = null;
	byte[][] meterNamesArray = null;
	byte[][] meterValuesArray = null;
	int[] meterNamesLength = null;
	int[] meterValuesLength = null;
	
	if(variableNames!=null) {
		variablesNamesArray = new byte[variableNames.length][];
		variablesValuesArray = new byte[variableValues.length][];
		variablesNamesLength = new int[variableNames.length];
		variablesValuesLength = new int[variableValues.length];
		
		convert(variableNames,variablesNamesArray,variablesNamesLength);
		convert(variableValues,variablesValuesArray,variablesValuesLength);
	}
	else {
		variablesNamesArray = EMPTY_BYTES_AA;
		variablesValuesArray = EMPTY_BYTES_AA;
		variablesNamesLength = EMPTY_INT_A;
		variablesValuesLength = EMPTY_INT_A;
	}
	
	// When meterNames is present, meterValues must be non-null too, since its length sizes the
	// values arrays.
	if(meterNames!=null) {
		meterNamesArray = new byte[meterNames.length][];
		meterValuesArray = new byte[meterValues.length][];
		meterNamesLength = new int[meterNames.length];
		meterValuesLength = new int[meterValues.length];
		
		convert(meterNames,meterNamesArray,meterNamesLength);
		convert(meterValues,meterValuesArray,meterValuesLength);
	}
	else {
		meterNamesArray = EMPTY_BYTES_AA;
		meterValuesArray = EMPTY_BYTES_AA;
		meterNamesLength = EMPTY_INT_A;
		meterValuesLength = EMPTY_INT_A;
	}


	ips = ips == null ? EMPTY_LONG_A : ips;
	masks = masks == null ? EMPTY_LONG_A : masks;
	applicativeState = applicativeState == null ? EMPTY_BYTES_A : applicativeState;


	// Validate and convert the ESA parameters; invalid or missing ones are sent as empty arrays
	byte[][] vsaDataByteArray = null;
	int[] vsaDataByteArrayLength = null;
	int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
	
	if (numOfVsaParameter > 0) {
		// Only the vendor id, data type and data arrays are checked against the code count;
		// vsaFlagsArray is not compared, so a flags array of another length is passed through
		// unchanged.
		if ((numOfVsaParameter != vsaVendorIdArray.length)        ||
			(numOfVsaParameter != vsaDataTypeArray.length)        ||
			(numOfVsaParameter != vsaDataArray.length)){
			// On a length mismatch all five ESA arrays are replaced by empty ones, so the native
			// call still runs, just without extended attributes.
			vsaCodeArray = EMPTY_LONG_A;
			vsaVendorIdArray = EMPTY_LONG_A;
			vsaFlagsArray = EMPTY_BYTES_A;
			vsaDataTypeArray = EMPTY_BYTES_A;
			vsaDataArray = EMPTY_STR_ARR;
			
			StringBuilder strBuilder = new StringBuilder();						
			strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
			strBuilder.append("Ignoring ESA Parameter for the subscriber:OldPartyName: ");
			strBuilder.append(oldPartyName).append(" : newPartyName: ").append(newPartyName);
			logcat.warn(strBuilder.toString());
		}
	}
	else
	{
		vsaCodeArray = EMPTY_LONG_A;
		vsaVendorIdArray = EMPTY_LONG_A;
		vsaFlagsArray = EMPTY_BYTES_A;
		vsaDataTypeArray = EMPTY_BYTES_A;
		vsaDataArray = EMPTY_STR_ARR;
	}

	// Runs for every path, including the emptied case, so vsaDataByteArray and its length array
	// are never null when handed to the native call.
	vsaDataByteArray = new byte[vsaDataArray.length][];
	vsaDataByteArrayLength = new int[vsaDataArray.length];
	convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
	
		
	boolean success = true;
	long interim = System.currentTimeMillis();
		
	if(!skipNativeLogin){
	
	// Unlike the other overload, the ESA arrays are always passed (possibly empty) and only one
	// native entry point is used; redirectionProfileIdArray is passed as given, with no null
	// substitution.
	success = directLinkMethods.fastPullResponseEsaRP(oldPartyName.getBytes(),
 oldPartyName.length(),
 newPartyName.getBytes(),
 newPartyName.length(),
 variablesNamesArray,
 variablesNamesLength,
 variablesNamesArray.length,
 variablesValuesArray,
 variablesValuesLength,
 variablesValuesArray.length,
 meterNamesArray,
 meterNamesLength,
 meterNamesArray.length,
 meterValuesArray,
 meterValuesLength,
 meterValuesArray.length,
 cpu,
 ips,
 ips.length,
 masks,
 masks.length,
 null,
 0,
 applicativeState,
 applicativeState.length,
 isMappingAddative,
 autoLogoutTime,
 0,
 ownerid,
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
	long end = System.currentTimeMillis();
	loginParamProcessTime += (interim - start);
	loginNativeProcessTime += (end - interim);
	loginStatsCnt++;
		
	pullResponseCount.increaseCount();
	
	return createLoginArguments(success,loginData,errorData);

}

	

    /**
     * Debug formatting helper: returns "null" for a null array, otherwise the elements in braces,
     * e.g. {1,2} gives "{ 1 2 }". The three helpers below follow the same format.
     */
    protected String longArrayToString(long[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }
    

    protected String intArrayToString(int[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }
    
    protected String byteArrayToString(byte[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }

    protected String stringArrayToString(String[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }



}
