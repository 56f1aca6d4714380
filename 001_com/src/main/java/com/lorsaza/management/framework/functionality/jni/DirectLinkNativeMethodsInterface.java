/*
 * Declares the boolean-returning calls of this jni package for tuneables, lookup tables, pull
 * responses, logins, logouts and handler runs, with no behaviour of its own. Every method takes an
 * Object[] axOutputParams_, and array parameters are the only arguments through which a callee can
 * hand values back, since Java passes primitives and references by value. Many calls come in
 * families that share a core parameter list and add or drop whole groups by suffix: 1, Esa, RP and
 * IPV6. Byte-array forms pair buffers with explicit lengths and take a respDestMemBufferIndex,
 * while the String-form login and logout calls pass bare arrays and take no such index.
 */
package com.lorsaza.management.framework.functionality.jni;

public interface DirectLinkNativeMethodsInterface {

	/**
	 * String-valued form: names and values are both String arrays with an int count, whereas the
	 * compressed calls below carry values as long[] with long counts.
	 */
	boolean setTuneables(int numOfTuneables, String[] names,
			String[] values, Object[] axOutputParams_);

	/**
	 * Adds a boolean[] getAll to the setTuneables shape; because values and getAll are arrays, the
	 * implementation can fill them in and the caller sees the result afterwards.
	 */
	boolean getTuneables(int numOfTuneables, String[] names,
			String[] values, boolean[] getAll, Object[] axOutputParams_);

	/**
	 * Unlike the native method of the same name in BenchmarkNativeMethods, this takes no guid,
	 * adds rmlDataIndex and axOutputParams_, and returns boolean instead of void.
	 */
	boolean setTuneableValuesCompressed(long numOfTuneables, long rmlDataIndex, long metaDataVersion, String[] names, long[] values, Object[] axOutputParams_);
	
	/**
	 * Compared with the BenchmarkNativeMethods method of this name, guid gives way to startIndex,
	 * and a long[] indexes and a boolean[] indexesToRetrieve are inserted before names and values.
	 */
	boolean getTuneableValuesCompressed(long numOfTuneables, long startIndex, long rmlDataIndex, long metaDataVersion, long[] indexes, boolean[] indexesToRetrieve, String[] names, long[] values, Object[] axOutputParams_);
	
	/**
	 * Takes a single tuneable name rather than arrays, with a long[] indexes that, being an array,
	 * can carry values back to the caller.
	 */
	boolean getTuneableData(long numOfTuneables, String name, long[] indexes, Object[] axOutputParams_);
	
	/**
	 * Lookup-table calls name the table as a String and give the key and value arrays a long
	 * length, where the tuneable calls use numOfTuneables.
	 */
	boolean overwriteManyLookupValues(long length, String tableName, String[] keys, String[] values, Object[] axOutputParams_);
	
	/**
	 * Same list as overwriteManyLookupValues without the values array.
	 */
	boolean removeManyLookupValues(long length, String tableName, String[] keys, Object[] axOutputParams_);
	
	/**
	 * Puts a boolean[] keysOutput where overwriteManyLookupValues has its values array, under the
	 * same single length.
	 */
	boolean getFirstLookupKeyValue(long length, String tableName, String[] keys, boolean[] keysOutput, Object[] axOutputParams_);
	
	/**
	 * Takes a startPoint String and a long max alongside keys and values, plus a long[] more whose
	 * elements the implementation can set for the caller to read.
	 */
	boolean getNextLookupBulk(long length, String tableName, String startPoint, long max, long[] more, String[] keys, String[] values, Object[] axOutputParams_);
	
	/**
	 * Base pull-response shape: each byte[] is followed by its int length, and each byte[][] by an
	 * int[] of per-entry lengths and an int entry count, so the used part of a buffer can be
	 * shorter than its Java length. The other fastPullResponse variants add or drop whole groups
	 * from this list.
	 */
	boolean fastPullResponse(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] respEmbdsArrayByteBuffer,
            int[] respEmbdsArrayByteBufferLength, int respEmbdsArrayByteBufferSize,
            byte[][] voArray, int[] voArrayLength,
            int voArraySize, byte[][] statusArray,
            int[] statusArrayLength, int statusArraySize, int pullResponseType,
            long[] pullClReq, int pullClReqLength,
            long[] pullVoReq, int pullVoReqLength, int[] chVOArrayLen, int chVOArrayLenCount, byte[] statusArray1, int statusArray1Length,
            boolean lastBatch,
            long gatewayId, long userId, int duration,
            long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
            long[] roles, int rolesCount, long[] vpnId, int vpnIdCount,
            Object[] axOutputParams_, int respDestMemBufferIndex);
	
	/**
	 * Drops respEmbds, the byte[][] statusArray group, pullResponseType and the pullClReq array,
	 * keeping only pullClReqLength, and adds voIdArray with its size.
	 */
	boolean fastPullResponse1(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] voArray, int[] voArrayLength,
            int voArraySize, int pullClReqLength, long[] voIdArray,
            int voIdArraySize, long[] pullVoReq, int pullVoReqLength, int[] chVOArrayLen, int chVOArrayLenCount, byte[] statusArray1, int statusArray1Length,
            boolean lastBatch, long gatewayId, long userId, int duration,
            long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
            long[] roles, int rolesCount, long[] vpnId, int vpnIdCount,
            Object[] axOutputParams_,
            int respDestMemBufferIndex);
	
	/**
	 * fastPullResponse1's list without vpnId, plus the esa group: esaArray and esaKeyArray with
	 * lengths, esaValueArray with lengths and size, and esaIdArray, esaTimeArray and peerIdArray
	 * with sizes.
	 */
	boolean fastPullResponseEsa1(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] voArray, int[] voArrayLength,
            int voArraySize, int pullClReqLength, long[] voIdArray,
            int voIdArraySize,long[] pullVoReq, int pullVoReqLength, int[] chVOArrayLen, int chVOArrayLenCount, byte[] statusArray1, int statusArray1Length,
            boolean lastBatch, long gatewayId, long userId, int duration,
            long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
            byte[] esaArray, int esaArrayLength, byte[] esaKeyArray, int esaKeyArrayLength,
            byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
            long[] esaIdArray, int esaIdArraySize, long[] esaTimeArray, int esaTimeArraySize,
            long[] peerIdArray, int peerIdArraySize,
            long[] roles, int rolesCount,
            Object[] axOutputParams_,
            int respDestMemBufferIndex);
	
	/**
	 * fastPullResponse's full list without vpnId, plus the same esa group as fastPullResponseEsa1.
	 */
	boolean fastPullResponseEsa(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] respEmbdsArrayByteBuffer,
            int[] respEmbdsArrayByteBufferLength, int respEmbdsArrayByteBufferSize,
            byte[][] voArray, int[] voArrayLength,
            int voArraySize, byte[][] statusArray, int[] statusArrayLength,
            int statusArraySize, int pullResponseType,
            long[] pullClReq, int pullClReqLength, long[] pullVoReq,
            int pullVoReqLength, int[] chVOArrayLen, int chVOArrayLenCount,
            byte[] statusArray1, int statusArray1Length, boolean lastBatch,
            long gatewayId, long userId, int duration,
            long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
            byte[] esaArray, int esaArrayLength, byte[] esaKeyArray, int esaKeyArrayLength,
            byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
            long[] esaIdArray, int esaIdArraySize, long[] esaTimeArray, int esaTimeArraySize, long[] peerIdArray, int peerIdArraySize,
            long[] roles, int rolesCount,
            Object[] axOutputParams_,
            int respDestMemBufferIndex);
	
	/**
	 * Replaces pullClReq, pullVoReq and chVOArrayLen with pullPicsReq, pullInquiryResp and
	 * esaStatusCodes, and adds an int[] esaProviderStatuses that has no count argument beside it.
	 */
	boolean fastPullResponseEsaRP(byte[] response, int responseLength,
			byte[] respHeader, int respHeaderLength,
			byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength, int respBodyArrayByteBufferSize,
			byte[][] respEmbdsArrayByteBuffer, int[] respEmbdsArrayByteBufferLength, int respEmbdsArrayByteBufferSize,
			byte[][] voArray, int[] voArrayLength, int voArraySize, 
			byte[][] statusArray, int[] statusArrayLength, int statusArraySize, 
			int pullResponseType, long[] pullPicsReq, int pullPicsReqLength,
			long[] pullInquiryResp, int pullInquiryRespLength,
			int[] esaStatusCodes, int esaStatusCodesCount, 
			byte[] statusArray1, int statusArray1Length,
			boolean lastBatch,
			long gatewayId, long userId, int duration,
			long[] groupId, int groupIdCount, long[] roleId, int roleIdCount, 
			byte[] esaArray, int esaArrayLength,
			byte[] esaKeyArray, int esaKeyArrayLength,
			byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
			int[] esaProviderStatuses,
			long[] esaIdArray, int esaIdArraySize,
			long[] esaTimeArray, int esaTimeArraySize,
			long[] peerIdArray, int peerIdArraySize,
			long[] roles, int rolesCount,
			Object[] axOutputParams_, int respDestMemBufferIndex);
	
	/**
	 * Byte-array overload of fastLogout, chosen over the String form by argument types; carries
	 * user-id and timestamp arrays with separate counts, routing protocols with a count, and a
	 * boolean[] wait the implementation can set.
	 */
	boolean fastLogout(byte[] logout, int logoutLength,
			boolean authTokenExists, long[] authTokenUserId,
			int authTokenUserIdCount, long[] authTokenTimeStamp,
			int authTokenTimeStampCount, int[] routingProtocol,
			int routingProtocolCount, boolean clearPassword, boolean notify,
			int accessToken, Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] wait);

	/**
	 * Same list as the byte-array fastLogout except that routingProtocol and its count give way to
	 * a byte[][] authToken with per-entry lengths and a count.
	 */
	boolean logoutWithVpn(byte[] logout, int logoutLength,
			boolean authTokenExists, long[] authTokenUserId,
			int authTokenUserIdCount, long[] authTokenTimeStamp,
			int authTokenTimeStampCount, byte[][] authToken,
			int[] authTokenLength, int authTokenCount, boolean clearPassword,
			boolean notify, int accessToken,
			Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] wait);

	/**
	 * One allowIdsLength follows both allowIds and allowIdsTypes, while vpns, avoidUserId and
	 * avoidVpns each have their own length.
	 */
	boolean vpnLogin(byte[] vpnLogin, int vpnLoginLength, int allowTokens,
			long[] allowIds, int[] allowIdsTypes, int allowIdsLength,
			int[] vpns, int vpnsLength, int loginAttemptId, boolean localVpnOnly,
			long[] avoidUserId, int avoidUserIdLength, long[] avoidVpns,
			int avoidVpnsLength,
			Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] waitToRespond);
	
	/**
	 * vpnLogin's list with an int[] avoidGeneralVpns appended after waitToRespond, with no count
	 * of its own.
	 */
	boolean vpnLoginRP(byte[] vpnLogin, int vpnLoginLength, int allowTokens,
			long[] allowIds, int[] allowIdsTypes, int allowIdsLength,
			int[] vpns, int vpnsLength, int loginAttemptId, boolean localVpnOnly,
			long[] avoidUserId, int avoidUserIdLength, long[] avoidVpns,
			int avoidVpnsLength,
			Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] waitToRespond, int[] avoidGeneralVpns);

	/**
	 * A shorter vpn list with no allowTokens, loginAttemptId or avoid arrays, adding notify and
	 * accessToken as the byte-array fastLogout has.
	 */
	boolean vpnLogout(byte[] vpnLogout, int vpnLogoutLength, long[] allowIds,
			int[] allowIdsTypes, int allowIdsLength, int[] vpns,
			int vpnsLength, boolean localVpnOnly, boolean notify,
			int accessToken, Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] waitToRespond);
	
	/**
	 * Takes one userId and a fxnName; owidArr and paramArr are String arrays, and paramArrLen is a
	 * long rather than an int.
	 */
	boolean runPartyHandler(long userId, String fxnName, String[] owidArr,
			String[] paramArr, long paramArrLen,
			Object[] axOutputParams_);
	
	/**
	 * Takes no fxnName, unlike runPartyHandler, and adds relayToAllUsers and an int
	 * pertinentUserProp before the same owidArr, paramArr and long length.
	 */
	boolean runGlobalHandler(long userId, boolean relayToAllUsers,
			int pertinentUserProp, String[] owidArr, String[] paramArr, long paramArrLen,
			Object[] axOutputParams_);


	/**
	 * Byte-array overload of fastLogin: authToken, ntlm, ntHash and ntHash2 are each a byte[][]
	 * with per-entry lengths and a count, followed by avoid lists, flags, appParams with its size,
	 * five booleans and the group, role, roles and vpn id arrays with counts.
	 */
	boolean fastLogin(byte[] login, int loginLength, byte[][] authToken,
			int[] authTokenLength, int authTokenCount, byte[][] ntlm,
			int[] ntlmLength, int ntlmCount, byte[][] ntHash,
			int[] ntHashLength, int ntHashCount, byte[][] ntHash2,
			int[] ntHash2Length, int ntHash2Count, int loginAttemptId,
			long[] avoidUserId, int avoidUserIdLength, long[] avoidVpns,
			int avoidVpnsLength, int[] flags, int flagsCount,
			byte[] appParams, int appParamsSize,
			boolean otherSideHanging, boolean clearPassword,
			boolean resetPassword, boolean isSecondaryVpn,
			boolean localVpnOnly, long gatewayId, long userId, int accessToken,
			long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
			long[] roles, int rolesCount, long[] vpnId, int vpnIdCount,
			Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] waitToRespond);

	/**
	 * String form: arrays arrive without counts, so their Java length is the only size information
	 * the callee receives, and there is no respDestMemBufferIndex.
	 */
	boolean loginWithVpn(String operation, String[] authToken, String[] ntlm,
			String[] ntHash, String[] ntHash2, long[] flags, long[] avoid1,
			String[] tuneables, byte[] appParams,
			int loginAttemptId, boolean otherSideHanging, boolean clearPassword, boolean resetPassword,
			boolean isSecondaryVpn, boolean localVpnOnly, long gatewayId, long userId, int duration,
			long[] avoid2, long[] avoid3,
			long[] avoid4, long[] avoid5,
			Object[] axOutputParams_,
			boolean[] waitToRespond);
	
	/**
	 * loginWithVpn's list with an int[] avoid6 inserted between duration and avoid2; avoid2 to
	 * avoid5 are all long[], so passing them in the wrong order still compiles.
	 */
	boolean loginWithVpnRP(String operation, String[] authToken, String[] ntlm,
			String[] ntHash, String[] ntHash2, long[] flags, long[] avoid1,
			String[] tuneables, byte[] appParams,
			int loginAttemptId, boolean otherSideHanging, boolean clearPassword, boolean resetPassword,
			boolean isSecondaryVpn, boolean localVpnOnly, long gatewayId, long userId, int duration,
			int[] avoid6,
			long[] avoid2, long[] avoid3,
			long[] avoid4, long[] avoid5,
			Object[] axOutputParams_,
			boolean[] waitToRespond);
	
	/**
	 * Different front half: tuneables and values String arrays, panavigroupid, flags and
	 * paxConfigsByString; its five booleans sit where loginWithVpn has its five, under other
	 * names.
	 */
	boolean loginWithVpn1(String operation, String[] tuneables, String[] values,
			long[] panavigroupid, long[] flags, String[] paxConfigsByString, byte[] appParams,
			int loginAttemptId, boolean holding, boolean cleanPassword, boolean tmpPassword,
			boolean isSecondary, boolean localOnly, long gatewayId, long userId, int duration,
			long[] avoid2, long[] avoid3, long[] avoid4,
			long[] avoid5,
			Object[] axOutputParams_,
			boolean[] waitToRespond);
	
	/**
	 * loginWithVpn's list without avoid2 and avoid5, plus esaParams and esaKeyParams bytes, a
	 * String[] esaValueParams and four long[] esa arrays for host ports, statuses, timestamps and
	 * expiry.
	 */
	boolean loginWithVpnEsa(String operation, String[] authToken, String[] ntlm,
			String[] ntHash, String[] ntHash2, long[] flags, long[] avoid1,
			String[] tuneables, byte[] appParams,
			int loginAttemptId, boolean otherSideHanging, boolean clearPassword, boolean resetPassword,
			boolean isSecondaryVpn, boolean localVpnOnly, long gatewayId, long userId, int duration,
			long[] avoid3, long[] avoid4, byte[] esaParams, byte[] esaKeyParams,
			String[] esaValueParams,
			long[] esaHostPortParams, long[] esaStatusParams,
			long[] esaTimestampParams, long[] esaExpiryParams,
			Object[] axOutputParams_,
			boolean[] waitToRespond);
	
	/**
	 * loginWithVpnEsa's list with an int[] esaProviderStatuses inserted after esaValueParams.
	 */
	boolean loginWithVpnEsaRP(String operation, String[] authToken, String[] ntlm,
			String[] ntHash, String[] ntHash2, long[] flags, long[] avoid1,
			String[] tuneables, byte[] appParams,
			int loginAttemptId, boolean otherSideHanging, boolean clearPassword, boolean resetPassword,
			boolean isSecondaryVpn, boolean localVpnOnly, long gatewayId, long userId, int duration,
			long[] avoid3, long[] avoid4, byte[] esaParams, byte[] esaKeyParams,
			String[] esaValueParams, int[] esaProviderStatuses,
			long[] esaHostPortParams, long[] esaStatusParams,
			long[] esaTimestampParams, long[] esaExpiryParams,
			Object[] axOutputParams_,
			boolean[] waitToRespond);
	
	/**
	 * loginWithVpn1's front half joined to loginWithVpnEsa's esa tail.
	 */
	boolean loginWithVpnEsa1(String operation, String[] tuneables, String[] values,
			long[] panavigroupid, long[] flags, String[] paxConfigsByString, byte[] appParams,
			int loginAttemptId, boolean holding, boolean cleanPassword, boolean tmpPassword,
			boolean isSecondary, boolean localOnly, long gatewayId, long userId, int duration,
			long[] avoid3, long[] avoid4, byte[] esaParams, byte[] esaKeyParams,
			String[] esaValueParams,
			long[] esaHostPortParams, long[] esaStatusParams,
			long[] esaTimestampParams, long[] esaExpiryParams,
			Object[] axOutputParams_,
			boolean[] waitToRespond);

	/**
	 * String overload of fastLogin; an int[] statuses stands where loginWithVpn has String[]
	 * tuneables, and the booleans use the holding, cleanPassword and tmpPassword names.
	 */
	boolean fastLogin(String operation, String[] authToken, String[] ntlm,
			String[] ntHash, String[] ntHash2, long[] flags, long[] avoid1,
			int[] statuses, byte[] appParams,
			int loginAttemptId, boolean holding, boolean cleanPassword, boolean tmpPassword, 
			boolean isSecondary, boolean localOnly, long gatewayId, long userId, int duration,
			long[] avoid2, long[] avoid3, long[] avoid4,
			long[] avoid5,
			Object[] axOutputParams_,
			boolean[] waitToRespond);

	/**
	 * String overload of fastLogout: one data string, long[] flags and avoid1, an int[] flags2 and
	 * a boolean[] waitToRespond.
	 */
	boolean fastLogout(String data, boolean holding, long[] flags,
			long[] avoid1, int[] flags2, boolean localOnly, boolean relayParams,
			int accessToken, Object[] axOutputParams_,
			boolean[] waitToRespond);

	/**
	 * Same list as the String fastLogout except that a String[] vpns replaces the int[] flags2.
	 */
	boolean logoutWithVpn(String data, boolean holding, long[] flags,
			long[] avoid1, String[] vpns, boolean localOnly, boolean relayParams,
			int accessToken, Object[] axOutputParams_,
			boolean[] waitToRespond);

	/**
	 * Byte-array IPv6 login with esa data: ntlm is a single buffer here, while authToken, ntHash
	 * and tuneables are byte[][] with per-entry sizes and counts; panavigroupid and guids, after
	 * measuredIpv6Ver and loginVersion, get no counts.
	 */
	boolean loginWithVpnEsaIPV6(byte[] ntlm, int ntlmLength, byte[][] authToken,
            int[] authTokenLength, int authTokenLengthCount, byte[][] ntHash,
            int[] ntHashLength, int ntHashLengthCount,
            int loginAttemptId, int[] flags, byte[] appParams, int appParamsSize,
            byte[][] tuneables, int[] tuneablesSize, int tuneablesCount,
            byte[] peerRouters, int peerRoutersSize, boolean otherSideHanging, boolean clearPassword,
            boolean resetPassword, boolean isSecondaryVpn, boolean localVpnOnly,
            long gatewayId, long userId,
            int measuredIpv6Ver, int loginVersion, long[] panavigroupid, long[] guids, byte[] esaParams,
            byte[][] esaValueParams, int[] esaValueParamsSize, long[] esaTimestamps,
            int esaTimestampsCount, long[] esaHostPorts, int esaHostPortsCount, long[] esaStatuses,
            int esaStatusesCount, long[] esaServicePorts, int esaServicePortsCount,
            Object[] axOutputParams_, int respDestMemBufferIndex,
            boolean[] waitToRespond);
	
	/**
	 * loginWithVpnEsaIPV6's list with an int[] statuses inserted after esaValueParamsSize.
	 */
	boolean loginWithVpnEsaIPV6RP(byte[] ntlm, int ntlmLength, byte[][] authToken,
            int[] authTokenLength, int authTokenLengthCount, byte[][] ntHash,
            int[] ntHashLength, int ntHashLengthCount,
            int loginAttemptId, int[] flags, byte[] appParams, int appParamsSize,
            byte[][] tuneables, int[] tuneablesSize, int tuneablesCount,
            byte[] peerRouters, int peerRoutersSize, boolean otherSideHanging, boolean clearPassword,
            boolean resetPassword, boolean isSecondaryVpn, boolean localVpnOnly,
            long gatewayId, long userId,
            int measuredIpv6Ver, int loginVersion, long[] panavigroupid, long[] guids, byte[] esaParams,
            byte[][] esaValueParams, int[] esaValueParamsSize, int[] statuses, long[] esaTimestamps,
            int esaTimestampsCount, long[] esaHostPorts, int esaHostPortsCount, long[] esaStatuses,
            int esaStatusesCount, long[] esaServicePorts, int esaServicePortsCount,
            Object[] axOutputParams_, int respDestMemBufferIndex,
            boolean[] waitToRespond);
	
	/**
	 * IPv6 login without the esa group or measuredIpv6Ver; panavigroupid and guids gain counts
	 * here, and roles and esaServicePortsParams follow with theirs.
	 */
	boolean loginWithVpnIPV6(byte[] ntlm, int ntlmLength, byte[][] authToken,
            int[] authTokenLength, int authTokenLengthCount, byte[][] ntHash,
            int[] ntHashLength, int ntHashLengthCount,
            int loginAttemptId, int[] flags, byte[] appParams, int appParamsSize,
            byte[][] tuneables, int[] tuneablesSize, int tuneablesCount,
            byte[] peerRouters, int peerRoutersSize, boolean otherSideHanging, boolean clearPassword,
            boolean resetPassword, boolean isSecondaryVpn, boolean localVpnOnly,
            long gatewayId, long userId,
            int loginVersion, long[] panavigroupid, int panavigroupidCount, long[] guids, int guidsCount,
            long[] roles, int rolesCount,
            long[] esaServicePortsParams, int esaServicePortsParamsCount,
            Object[] axOutputParams_, int respDestMemBufferIndex,
            boolean[] waitToRespond);
	
	/**
	 * IPv6 pull response: pullClReq is an int[] and pullClReqIpv6 a byte[], followed by one
	 * pullClReqLength, where the non-IPv6 forms use long[]. Here roles comes before peerIdArray,
	 * the reverse of fastPullResponseEsa; both are long[] with an int count, so arguments in the
	 * other method's order still compile.
	 */
	boolean fastPullResponseEsaIPV6(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength,
            byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize,
            byte[][] voArray, int[] voArrayLength, int voArraySize,
            int pullResponseType, int[] pullClReq, byte[] pullClReqIpv6, int pullClReqLength,
            int[] chVOArrayLen, int chVOArrayLenCount, byte[] statusArray1,
            int statusArray1Length, boolean lastBatch, long gatewayId, long userId,
            int duration, long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
            byte[] esaArray, int esaArrayLength, byte[] esaKeyArray, int esaKeyArrayLength,
            byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
            long[] esaIdArray, int esaIdArraySize, long[] esaTimeArray,
            int esaTimeArraySize, long[] roles, int rolesCount,
            long[] peerIdArray, int peerIdArraySize,
            Object[] axOutputParams_,
            int respDestMemBufferIndex);
	
	/**
	 * fastPullResponseEsaRP's list with the IPv6 pullPicsReq pair and without respEmbds, the
	 * statusArray group and pullInquiryResp; peerIdArray precedes roles as in that RP form.
	 */
	boolean fastPullResponseEsaIPV6RP(
			byte[] response, int responseLength,
			byte[] respHeader, int respHeaderLength,
			byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength, int respBodyArrayByteBufferSize,
			byte[][] voArray, int[] voArrayLength, int voArraySize, 
			int pullResponseType, int[] pullPicsReq, byte[] pullPicsReqIpv6, int pullPicsReqLength,
			int[] esaStatusCodes, int esaStatusCodesCount,
			byte[] statusArray1, int statusArray1Length,
			boolean lastBatch,
			long gatewayId, long userId, int duration,
			long[] groupId, int groupIdCount, long[] roleId, int roleIdCount, 
			byte[] esaArray, int esaArrayLength,
			byte[] esaKeyArray, int esaKeyArrayLength,
			byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
			int[] esaProviderStatuses,
			long[] esaIdArray, int esaIdArraySize,
			long[] esaTimeArray, int esaTimeArraySize,
			long[] peerIdArray, int peerIdArraySize,
			long[] roles, int rolesCount,
			Object[] axOutputParams_, int respDestMemBufferIndex);
	
	/**
	 * fastPullResponse's list with the IPv6 pullClReq pair, keeping vpnId but without respEmbds,
	 * the statusArray group and pullVoReq.
	 */
	boolean fastPullResponseIPV6(
			byte[] response, int responseLength,
			byte[] respHeader, int respHeaderLength,
			byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength, int respBodyArrayByteBufferSize,
			byte[][] voArray, int[] voArrayLength, int voArraySize,
			int pullResponseType, int[] pullClReq, byte[] pullClReqIpv6, int pullClReqLength,
			int[] chVOArrayLen, int chVOArrayLenCount,
			byte[] statusArray1, int statusArray1Length,
			boolean lastBatch,
			long gatewayId, long userId, int duration,
			long[] groupId, int groupIdCount, long[] roleId, int roleIdCount, long[] roles, int rolesCount,
			long[] vpnId, int vpnIdCount,
			Object[] axOutputParams_, int respDestMemBufferIndex);
	
	/**
	 * IPv6 fastLogout: int[] authTokens, byte[] authTokens1 and authTokensVersion stand where the
	 * byte-array fastLogout has user-id and timestamp arrays with counts.
	 */
	boolean fastLogoutIpv6(byte[] logout, int logoutLength,
			boolean authTokenExists, int[] authTokens, byte[] authTokens1,
			int authTokensVersion, int[] routingProtocol,
			int routingProtocolCount, boolean clearPassword, boolean notify,
			int accessToken,
			Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] waitToRespond);
	
	/**
	 * IPv6 logoutWithVpn: isRemove and an int[] vpns with no count open the list, then
	 * mapSessionId with mapSessionIdVersion and the authToken byte[][] group.
	 */
	boolean logoutWithVpnIpv6(byte[] logout, int logoutLength,
			boolean isRemove, int[] vpns, byte[] mapSessionId,
			int mapSessionIdVersion, byte[][] authToken, int[] authTokenLen, int authTokenCount,
			boolean clearPassword, boolean notify, int accessToken,
			Object[] axOutputParams_,
			int respDestMemBufferIndex, boolean[] waitToRespond);
}
