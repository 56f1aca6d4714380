/*
 * Declares the operations a client can call on the SE agent. They cover reading and setting the
 * save-DB interval and counters, many login, logout and pull-response overloads built from
 * parallel arrays of addresses and attributes, VPN and IPv6 variants, failure-timeout and sync
 * signalling, and introduced-party cleanup. Every method returns Object and declares only
 * WrapperException, so callers cast each result themselves and handle one checked exception type
 * for all operations. Overloads of one name differ only in trailing or swapped parameter types, so
 * the compile-time types of the arguments decide which variant runs. SmmSEAgentApiFactory builds
 * instances by pairing an implementation with a dispatcher.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

public interface SmmSEAgentApi {
 public Object getVersion() throws WrapperException;
 /**
  * The parameter is a boxed Long, unlike the primitive ints used elsewhere, so a null reference
  * compiles here. This setter and the next one have identical parameter lists and differ only by
  * name, so calling the wrong one still compiles without any warning.
  */
 public Object setSaveDBIntervalInMinutes(Long maxSaveDBActionsCount) throws WrapperException;
 public Object setSaveDBInterval(Long maxSaveDBActionsCount) throws WrapperException;
 /**
  * getSaveDBIntervalInMinutes, declared further down, is a separate getter. Read with the getter
  * whose name matches the setter that was used.
  */
 public Object getSaveDBInterval() throws WrapperException;
 public Object getSaveDBActionsCounter() throws WrapperException;
 public Object getSaveDBLastOperationTime() throws WrapperException;
 /**
  * Every login overload with an int bindOptions[] has a twin that takes String sourceRange[] in
  * the same ninth position with all other parameters equal. If that argument is a literal null,
  * the call fails to compile as ambiguous, so it needs a cast such as (int[]) null or (String[])
  * null.
  */
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,boolean isIGPenable) throws WrapperException;
 /**
  * Apart from the type of that ninth array, these variants differ only by trailing arguments. This
  * one lacks the isIGPenable boolean of the previous form, and the next one appends int
  * optionCode[], so adding or dropping one trailing argument switches variants.
  */
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,int optionCode[]) throws WrapperException;
 /**
  * This form adds bindBandwidth and bindCellRate as long arrays, plus two byte arrays and
  * introducedIP. The form after it appends optionCode, and the same with/without-optionCode
  * pairing recurs in the pullResponse and pullResponseIPv6 groups.
  */
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,long bindBandwidth[],long bindCellRate[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[]) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,long bindBandwidth[],long bindCellRate[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[],int optionCode[]) throws WrapperException;
 /**
  * This shorter form takes addressType as an int array rather than the single int of the longer
  * forms. A later overload of the same shape takes String ipVersion[] there instead, so a null in
  * that position also needs a cast.
  */
 public Object login(String userName,String sourceAddr[],String destinationAddr[],long srcAsid[],long destAsid[],int addressType[]) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],boolean isEgressSupport,boolean isPrefixCaching) throws WrapperException;
 public Object login(String userName,String sourceAddr[],String destinationAddr[],long srcAsid[],long destAsid[],int addressType[],boolean isEgressSupport) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive) throws WrapperException;
 /**
  * mplsLogin takes bindCellRate as int[], whereas the login variants take long[]. A long[]
  * argument therefore will not compile here, and asId is a single int rather than an array.
  */
 public Object mplsLogin(String userName,String exerciserAddress[],String address[],int asId,long bindBandWidth[],int bindCellRate[]) throws WrapperException;
 public Object vpnLogin(String linkToModify,int bindOption,long rd[],int drCount[],int drOption[]) throws WrapperException;
 /**
  * Differs from the previous vpnLogin only by the trailing int drukTlv[], so leaving that argument
  * out selects the shorter form.
  */
 public Object vpnLogin(String linkToModify,int bindOption,long rd[],int drCount[],int drOption[],int drukTlv[]) throws WrapperException;
 public Object vpnLogout(String destination,long rd[],int tlvOptionCode[],int tlvInfoOption[],boolean isPullLogout,boolean isDrukLogout) throws WrapperException;
 public Object getSaveDBIntervalInMinutes() throws WrapperException;
 public Object saveDB() throws WrapperException;
 /**
  * The logout forms that carry isDrukLogout come in pairs, with and without a trailing flushQueue.
  * Each pair has a twin further down that takes operationCode as String[] instead of int[], so a
  * null operationCode needs a cast.
  */
 public Object logout(String userName,boolean isPullLogout,boolean isDrukLogout,long exerciserAddr[],long destAddr[],int operationCode[],boolean flushQueue) throws WrapperException;
 public Object logout(String userName,boolean isPullLogout,boolean isDrukLogout,long exerciserAddr[],long destAddr[],int operationCode[]) throws WrapperException;
 public Object mplsLogout(String userName,boolean isPullLogout,boolean isDrukLogout,long exerciserAddr[],int operationCode[]) throws WrapperException;
 /**
  * These two shortest logout forms take no address or code arrays at all, only the user name and
  * optionally the pull flag.
  */
 public Object logout(String userName,boolean isPullLogout) throws WrapperException;
 public Object logout(String userName) throws WrapperException;
 /**
  * Like the six-parameter isDrukLogout form above, this takes a String, a boolean and two long
  * arrays before an int array, but its sixth parameter is a boolean where that form's is an int
  * array. Moving a boolean argument between the second-to-third and the last position therefore
  * selects a different overload.
  */
 public Object logout(String userName,boolean isPullLogout,long exerciserAddr[],long destAddr[],int bindCellRate[],boolean flushQueue) throws WrapperException;
 public Object logout(String userName,boolean isPullLogout,long exerciserAddr[],long destAddr[],int bindCellRate[]) throws WrapperException;
 /**
  * benchmarkFastLogin and benchmarkLogin start with the same (String, int, int, int, boolean)
  * list. The fast form adds aggressiveTest and names its third count asIdIncrAndTstSubCount
  * instead of loginIPIncr.
  */
 public Object benchmarkFastLogin(String sourceAddrBase,int loadCount,int asIdIncrAndTstSubCount,int startAS,boolean isGracefulTimeSynchup,boolean aggressiveTest) throws WrapperException;
 public Object benchmarkLogin(String sourceAddrBase,int loadCount,int loginIPIncr,int startAS,boolean isGracefulTimeSynchup) throws WrapperException;
 public Object benchmarkLogout(String sourceAddrBase,int logoutCount,int logoutIPIncr,int startAS,boolean isGracefulTimeSynchup) throws WrapperException;
 /**
  * The pullResponse forms insert requestId after userName, and they place flowSpecDataSource after
  * isEgressSupport, whereas login places it before. Arguments cannot be copied positionally from a
  * login call, and this group has no sourceRange twin.
  */
 public Object pullResponse(String userName,String requestId,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],boolean isEgressSupport,byte flowSpecDataSource[]) throws WrapperException;
 public Object pullResponse(String userName,String requestId,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],boolean isEgressSupport,byte flowSpecDataSource[],int optionCode[]) throws WrapperException;
 public Object pullResponse(String userName,String requestId,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],boolean isEgressSupport,byte flowSpecDataSource[],long bindBandwidth[],long bindCellRate[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[]) throws WrapperException;
 public Object pullResponse(String userName,String requestId,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],int bindOptions[],boolean isEgressSupport,byte flowSpecDataSource[],long bindBandwidth[],long bindCellRate[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[],int optionCode[]) throws WrapperException;
 /**
  * The IPv6 pull response takes prefixLength per entry and the IPv6 source address as one byte
  * array. It also moves srcAsInEx and destAsInEx after flowSpecDataSource, unlike the IPv4 forms.
  */
 public Object pullResponseIPv6(String userName,String requestId,String sourceAddr[],String destinationAddr[],int addressType,int prefixLength[],byte sourceIPv6Address[],boolean isEgressSupport,byte flowSpecDataSource[],long srcAsInEx[],long destAsInEx[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[]) throws WrapperException;
 public Object pullResponseIPv6(String userName,String requestId,String sourceAddr[],String destinationAddr[],int addressType,int prefixLength[],byte sourceIPv6Address[],boolean isEgressSupport,byte flowSpecDataSource[],long srcAsInEx[],long destAsInEx[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[],int optionCode[]) throws WrapperException;
 public Object setDefaultFailureTimeout(int failureTimeout) throws WrapperException;
 public Object getDefaultFailureTimeout() throws WrapperException;
 public Object smConnectionEstablished() throws WrapperException;
 public Object smDisconnected() throws WrapperException;
 public Object resetFailureCountdown() throws WrapperException;
 public Object setPullMode(boolean pullMode) throws WrapperException;
 public Object isClearMappingOnFailure() throws WrapperException;
 public Object removeSceConfigurationEntry(String seObjectName) throws WrapperException;
 /**
  * pcRPort is a short, so an int port must be cast, and values above 32767 wrap: (short) 40000
  * becomes -25536.
  */
 public Object updateSceConfigurationEntry(String networkElementName,short pcRPort,boolean removeEntry,boolean oldEntryRemoved,boolean isAtmSe) throws WrapperException;
 public Object getCliManagerId() throws WrapperException;
 public Object getSmManagerId() throws WrapperException;
 public Object signalSyncStart() throws WrapperException;
 /**
  * signalSyncStart exists with and without a notify flag, and signalSyncEnd with and without an
  * ipv6 flag. Nothing in these signatures links a given start call to a given end call.
  */
 public Object signalSyncStart(boolean notify) throws WrapperException;
 public Object signalSyncEnd(boolean timeoutStatus) throws WrapperException;
 public Object signalSyncEnd(boolean timeoutStatus,boolean ipv6) throws WrapperException;
 public Object signalVpnSyncStart(boolean notify) throws WrapperException;
 public Object signalVpnSyncEnd(boolean timeoutStatus,boolean notify) throws WrapperException;
 /**
  * This method takes a single boolean named dummy, while removeAllIntroducedParties takes none.
  * They are separate methods, not overloads of one name.
  */
 public Object removeAllIntroducedPartyMappings(boolean dummy) throws WrapperException;
 public Object removeAllIntroducedParties() throws WrapperException;
 public Object sendAllPullNotifications() throws WrapperException;
 /**
  * The ip, filterParty and mask arguments are plain long values, unlike the String address arrays
  * of the login methods.
  */
 public Object getIntroducedBulk(long ip,long filterParty,long mask) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],String sourceRange[],boolean isEgressSupport,boolean isPrefixCaching) throws WrapperException;
 public Object login(String userName,String sourceAddr[],String destinationAddr[],long srcAsid[],long destAsid[],String ipVersion[]) throws WrapperException;
 public Object login(String userName,String sourceAddr[],String destinationAddr[],long srcAsid[],long destAsid[],String ipVersion[],boolean isEgressSupport) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],String sourceRange[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],String sourceRange[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,boolean isIGPenable) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],String sourceRange[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],String sourceRange[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,int optionCode[]) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],String sourceRange[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,long bindBandwidth[],long bindCellRate[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[]) throws WrapperException;
 public Object login(String userName,String vrf[],String sourceAddr[],String destinationAddr[],String destExerciser[],int addressType,long srcAsInEx[],long destAsInEx[],String sourceRange[],byte flowSpecDataSource[],boolean isEgressSupport,boolean isPrefixCaching,boolean noKeepAlive,long bindBandwidth[],long bindCellRate[],byte mplsAtmBinding[],byte mplsAtmPartyInfo[],String introducedIP[],int optionCode[]) throws WrapperException;
 public Object logout(String userName,boolean isPullLogout,boolean isDrukLogout,long exerciserAddr[],long destAddr[],String operationCode[],boolean flushQueue) throws WrapperException;
 public Object logout(String userName,boolean isPullLogout,boolean isDrukLogout,long exerciserAddr[],long destAddr[],String operationCode[]) throws WrapperException;
 /**
  * The two ipv6Login forms differ only by the trailing int tlvcode[]. They take separate byte
  * arrays for the source and destination IPv6 addresses beside the String address arrays.
  */
 public Object ipv6Login(String userName,String sourceAddr[],String destinationAddr[],int addressType,int prefixLength[],byte sourceIPv6Address[],byte destinationIpv6Address[],boolean isEgressSupport,boolean isPrefixCaching,boolean flag1,long srcAsInEx[],long destAsInEx[],byte flowSpecDataSource[],byte mplsAtmBinding[],String introducedIp[]) throws WrapperException;
 public Object ipv6Login(String userName,String sourceAddr[],String destinationAddr[],int addressType,int prefixLength[],byte sourceIPv6Address[],byte destinationIpv6Address[],boolean isEgressSupport,boolean isPrefixCaching,boolean flag1,long srcAsInEx[],long destAsInEx[],byte flowSpecDataSource[],byte mplsAtmBinding[],String introducedIp[],int tlvcode[]) throws WrapperException;
 /**
  * ipv6Logout takes the address prefix as one byte array and has no userName-only shortcut like
  * the IPv4 logout.
  */
 public Object ipv6Logout(String userName,boolean isPullLogout,boolean isDrukLogout,int tlvcode[],byte ipv6AddressPrefix[]) throws WrapperException;
}
