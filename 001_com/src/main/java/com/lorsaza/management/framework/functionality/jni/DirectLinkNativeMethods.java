/*
 * Connects Java callers to natively implemented login, logout, pull-response, handler and tuneable
 * operations, and adapts String-based requests to the byte-oriented native signatures. Each
 * non-native wrapper turns String arrays into parallel byte[][] data and int[] length arrays
 * through convert. It swaps null inputs for shared zero-length arrays and then calls the native
 * overload of the same name, passing most arrays followed by their element counts. Results come
 * back as a boolean return plus caller-allocated arrays such as error codes, affected pids, index
 * lists, an Object[] error holder and a boolean[] flag, whose own lengths are passed with them.
 * One instance is created lazily by getInstance and kept in a static field.
 */
package com.lorsaza.management.framework.functionality.jni;

/**
 * The Class DirectLinkNativeMethods.
 */
public class DirectLinkNativeMethods implements DirectLinkNativeMethodsInterface {

    /**
     * The Constant EMPTY_STR_ARR.
     */
    public static final String[] EMPTY_STR_ARR = new String[0];

    /**
     * The Constant EMPTY_INT_ARR.
     */
    public static final int[] EMPTY_INT_ARR = new int[0];

    /**
     * The Constant EMPTY_LONG_ARR.
     */
    public static final long[] EMPTY_LONG_ARR = new long[0];

    // internal usage empty arrays
    private static final byte[][] EMPTY_BYTES_AA = new byte[0][0];    
    /**
     * Used in place of a null applicativeStateData, so the native call gets an array of length 0
     * and a length argument of 0. A zero-length array has no elements to write, so one shared
     * instance can serve every call without one caller's data reaching another.
     */
    private static final byte[] EMPTY_BYTES_A = new byte[0];
    /**
     * Used in place of null int inputs, such as VLAN id lists and redirection profile id lists,
     * and as the length array paired with an empty byte[][]. The VSA wrappers use the public
     * EMPTY_INT_ARR for the same purpose, which is equally empty.
     */
    private static final int[] EMPTY_INT_A = new int[0];
    /**
     * Used in place of null IPv4 address and mask arrays in the login and logout wrappers, so
     * their .length reads 0 instead of throwing NullPointerException.
     */
    private static final long[] EMPTY_LONG_A = new long[0];

    /**
     * Lazily created shared instance.
     */
    protected static DirectLinkNativeMethods methods;

    /**
     * Implemented natively and takes a scope with names and values String arrays; the Object[]
     * gives the native side a slot to report error information, and the boolean return carries the
     * outcome. Like every native method here, its body is bound through JNI, so the library that
     * exports it must be loaded before the first call, or the JVM throws UnsatisfiedLinkError.
     */
    @Override
    public native boolean setTuneables(int scope, String names[],
            String values[], Object[] error);

    /**
     * Native; besides names, it takes values and isDefault arrays that the native side can fill in
     * place, because Java arrays reach JNI by reference. Callers allocate them before the call,
     * since nothing here sizes them.
     */
    @Override
    public native boolean getTuneables(int scope, String[] names, String[] values, boolean[] isDefault,
            Object[] error);

    /**
     * Native; it addresses a tuneable by two numeric indexes rather than by name and takes key
     * strings with a parallel long[] of per-key flags.
     */
    @Override
    public native boolean setTuneableValuesCompressed(long tableIndex, long tuneableIndex,
            long value, String key[], long keyFlags[], Object[] error);

    /**
     * Native; it takes limitMax and fromIndex with four caller-allocated arrays (lens, isDefault,
     * values, ids) that the native code can write, plus the usual Object[] error holder.
     */
    @Override
    public native boolean getTuneableValuesCompressed(long tableIndex, long tuneableIndex,
            long limitMax, long fromIndex, long lens[], boolean isDefault[],
            String values[], long ids[], Object[] error);

    /**
     * Native; it passes a file name for a table index together with a long[] that the native side
     * can write into.
     */
    @Override
    public native boolean getTuneableData(long tableIndex,
            String fileName, long fileData[], Object[] error);
            
    /**
     * Native; key and value arrive as parallel String arrays for one named tuneable of a table, so
     * entry i of key pairs with entry i of value.
     */
    @Override
    public native boolean overwriteManyLookupValues(long tableIndex,
            String tuneableName, String[] key, String[] value, Object[] error);
           
    /**
     * Native removal counterpart of overwriteManyLookupValues; it takes only the key array for the
     * named tuneable.
     */
    @Override
    public native boolean removeManyLookupValues(long tableIndex,
            String tuneableName, String[] key, Object[] error);

    /**
     * Native; keys is a String[] and values a boolean[], both caller-allocated so the native side
     * can store into them.
     */
    @Override
    public native boolean getFirstLookupKeyValue(long tableIndex,
            String tuneableName, String[] keys, boolean[] values,
            Object[] error);

    /**
     * Native; it takes a single key string and a totalCount, with an optCounts long[] and keys and
     * values String arrays that the native side can write.
     */
    @Override
    public native boolean getNextLookupBulk(long tableIndex,
            String tuneableName, String key, long totalCount, long[] optCounts,
            String[] keys, String[] values, Object[] error);

    /**
     * Encodes each string with String.getBytes(), which uses the platform default charset, stores
     * the bytes in ba[i] and records ba[i].length in la[i]. It loops over sa.length, so ba and la
     * need at least that many slots; every caller here allocates both with exactly sa.length. The
     * recorded value is a byte count, not a char count: with UTF-8 as the default, "é" gives la[i]
     * = 2 while the string's length() is 1. A null element throws NullPointerException part way
     * through, leaving earlier slots filled.
     */
    private static final void convert(String[] sa, byte[][] ba, int[] la) {
        for (int i = 0; i < sa.length; i++) {
            // Each getBytes call returns its own array, so two equal input strings still give the
            // native side two separate buffers.
            ba[i] = sa[i].getBytes();
            la[i] = ba[i].length;
        }
    }

    /**
     * Native IPv6 login with VSA data. Variable keys and values arrive pre-encoded as byte[][]
     * with an int[] of byte lengths and a count. Meter keys arrive as a single byte[] with an
     * int[] of lengths, and VSA attributes come as code, vendor id, flag, payload and
     * payload-length arrays headed by vsaCount. Callers encode, size and null-replace every array
     * themselves, as convert and the String wrappers do for the IPv4 logins.
     */
    public final native boolean loginWithVpnEsaIPV6(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLens, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLens, int vnValuesCount,
            int meterKeysCount, int[] meterKeysLens, byte[] meterKeysData, int meterKeysDataCount,
            byte[][] meterValues, int[] meterValuesLens, int meterValuesCount,
            byte[] applicativeStateData, int applicativeStateDataLen,
            boolean reLogin, boolean save2Db, boolean isStatic,
            boolean saveToDb, boolean unionMapping, long leaseTime,
            long agingTime, int creatorUid,
            int vsaCount, long vsaCode[], long[] vsaVendorId, byte[] vsaFlags,
            byte[][] vsaDataArray, int[] vsaDataLenArray,
            long[] vpnManagementIpv6Data, int vpnManagementIpv6DataCount,
            long[] vpnMasksIpv6Data, int vpnMasksIpv6DataCount,
            long[] mappingsErrorCodes, int mappingsErrorCodesCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            Object[] errorData, int errorDataCount,
            boolean[] isPartyCreated);

    /**
     * Same layout as loginWithVpnEsaIPV6, with two changes: an int[] of redirection profile ids
     * follows the VSA arrays, and a redirectionProfile1Data long[] with its count takes the place
     * of the pids-affected pair.
     */
    public final native boolean loginWithVpnEsaIPV6RP(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLens, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLens, int vnValuesCount,
            int meterKeysCount, int[] meterKeysLens, byte[] meterKeysData, int meterKeysDataCount,
            byte[][] meterValues, int[] meterValuesLens, int meterValuesCount,
            byte[] applicativeStateData, int applicativeStateDataLen,
            boolean reLogin, boolean save2Db, boolean isStatic,
            boolean saveToDb, boolean unionMapping, long leaseTime,
            long agingTime, int creatorUid,
            int vsaCount, long vsaCode[], long[] vsaVendorId, byte[] vsaFlags,
            byte[][] vsaDataArray, int[] vsaDataLenArray,
            int[] redirectionProfile1Ids,
            long[] vpnManagementIpv6Data, int vpnManagementIpv6DataCount,
            long[] vpnMasksIpv6Data, int vpnMasksIpv6DataCount,
            long[] mappingsErrorCodes, int mappingsErrorCodesCount,
            long[] redirectionProfile1Data , int redirectionProfile1DataCount,
            Object[] errorData, int errorDataCount,
            boolean[] isPartyCreated);

    /**
     * loginWithVpnEsaIPV6RP without the VSA block and without the redirection id array; the
     * redirectionProfile1Data pair still follows the mapping error codes.
     */
    public final native boolean loginWithVpnIPV6(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLens, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLens, int vnValuesCount,
            int meterKeysCount, int[] meterKeysLens, byte[] meterKeysData, int meterKeysDataCount,
            byte[][] meterValues, int[] meterValuesLens, int meterValuesCount,
            byte[] applicativeStateData, int applicativeStateDataLen,
            boolean reLogin, boolean save2Db, boolean isStatic,
            boolean saveToDb, boolean unionMapping, long leaseTime,
            long agingTime, int creatorUid,
            long[] vpnManagementIpv6Data, int vpnManagementIpv6DataCount,
            long[] vpnMasksIpv6Data, int vpnMasksIpv6DataCount,
            long[] mappingsErrorCodes, int mappingsErrorCodesCount,
            long[] redirectionProfile1Data , int redirectionProfile1DataCount,
            Object[] errorData, int errorDataCount,
            boolean[] isPartyCreated);

    /**
     * Native pull response keyed by a messageId byte array as well as the party uid. It carries
     * VLAN ids, application state and IPv6 management addresses with masks, then VSA data split
     * into flag, data type, payload, code and vendor id arrays. Each of these has its own count
     * rather than the single vsaCount used by the login calls.
     */
    public final native boolean fastPullResponseEsaIPV6(byte[] messageId, int messageIdLen,
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            int vnMeterKeysCount,
            int[] vnMeterKeysLens, byte[] vnMeterKeysData, int vnMeterKeysDataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] managementIpv6Data, int managementIpv6DataCount,
            long[] managementIMasksIpv6Data, int managementIMasksIpv6DataCount,
            byte[] vsaFlagData, int vsaFlagDataLength,
            byte[] vsaDataTypeData, int vsaDataTypeDataLength,
            byte[][] vsaDataData, int[] vsaDataDataLength,
            int vsaDataDataCount,
            long[] vsaCodeData, int vsaCodeDataCount,
            long[] vsaVendorIdData, int vsaVendorIdDataCount,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            Object[] errorData, int errorDataCount);
            
    /**
     * fastPullResponseEsaIPV6 with one addition: an int[] of redirection profile ids, placed
     * between the VSA payload count and the VSA code array. Arguments bind by position, so that
     * slot must hold the ids.
     */
    public final native boolean fastPullResponseEsaIPV6RP(byte[] messageId, int messageIdLen,    
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            int vnMeterKeysCount,
            int[] vnMeterKeysLens, byte[] vnMeterKeysData, int vnMeterKeysDataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] managementIpv6Data, int managementIpv6DataCount,
            long[] managementIMasksIpv6Data, int managementIMasksIpv6DataCount,
            byte[] vsaFlagData, int vsaFlagDataLength,
            byte[] vsaDataTypeData, int vsaDataTypeDataLength,
            byte[][] vsaDataData, int[] vsaDataDataLength,
            int vsaDataDataCount,
            int [] redirectionProfile1IdsData,
            long[] vsaCodeData, int vsaCodeDataCount,
            long[] vsaVendorIdData, int vsaVendorIdDataCount,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            Object[] errorData, int errorDataCount);

    /**
     * fastPullResponseEsaIPV6 without any VSA arrays; the arguments that remain keep the same
     * order.
     */
    public final native boolean fastPullResponseIPV6(byte[] messageId, int messageIdLen,
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            int vnMeterKeysCount,
            int[] vnMeterKeysLens, byte[] vnMeterKeysData, int vnMeterKeysDataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] managementIpv6Data, int managementIpv6DataCount,
            long[] managementIMasksIpv6Data, int managementIMasksIpv6DataCount,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            Object[] errorData, int errorDataCount);
   
   
    /**
     * Native IPv6 logout: management addresses arrive as one byte[] with an int[] of per-entry
     * lengths, plus a second lengths array with its own count. removeParty and
     * removeIfPartyHasNoMapings are separate flags, and partyWasRemoved is a boolean[] the native
     * side can set.
     */
    public final native boolean fastLogoutIpv6(byte[] partyUid, int partyUidLen, boolean removeParty,
            int[] vpnIpv6ManagementsLenArray,
            byte[] vpnIpv6ManagementsArray, int vpnManagementsArrayLength,
            int[] vpnManagementsIpv6LensArray, int vpnManagementsIpv6LensArrayLength,
            boolean save2Db, boolean removeIfPartyHasNoMapings, int removerId,
            Object[] logoutPartyErrorData, int logoutPartyErrorDataLen,
            boolean[] partyWasRemoved);

    /**
     * fastLogoutIpv6 with the second lengths array replaced by VPN names, pre-encoded as byte[][]
     * with lengths and a count, which is the shape convert produces.
     */
    public final native boolean logoutWithVpnIpv6(byte[] partyUid, int partyUidLen, boolean removeParty,
            int[] vpnIpv6ManagementsLenArray,
            byte[] vpnIpv6ManagementsArray, int vpnManagementsArrayLength,
            byte[][] vpnManagementsStrings, int[] vpnManagementsStringsLengths, int vpnManagementsLength,
            boolean save2Db, boolean removeIfPartyHasNoMapings, int removerId,
            Object[] logoutPartyErrorData, int logoutPartyErrorDataLen,
            boolean[] partyWasRemoved);

    /**
     * IPv4 pull response. Unlike the IPv6 forms, meter keys and meter values each come as byte[][]
     * with lengths and counts, and a sendCpu int is included. Two more index arrays, for VSA array
     * indexes and affected meter value indexes, follow the pids pair.
     */
    public final native boolean fastPullResponse(byte[] messageId, int messageIdLen,
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            byte[][] vnMeterKeysData, int[] vnMeterKeysDataLens, int vnMeterKeysDataCount,
            byte[][] vnMeterValuesData, int[] vnMeterValuesDataLens,
            int vnMeterValuesDataCount,
            int sendCpu,
            long[] managementIpv4Data, int managementIpv4DataCount,
            long[] managementIMasksIpv4Data, int managementIMasksIpv4DataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData, int errorDataCount);

    /**
     * fastPullResponse with the meter key and value arrays and sendCpu removed; only a bare
     * vnMeterKeysDataCount stays where they stood.
     */
    public final native boolean fastPullResponse1(byte[] messageId, int messageIdLen,
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            int vnMeterKeysDataCount,
            long[] managementIpv4Data, int managementIpv4DataCount,
            long[] managementIMasksIpv4Data, int managementIMasksIpv4DataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData, int errorDataCount);

    /**
     * fastPullResponse with VSA arrays inserted after creatorUid: codes and vendor ids as long[],
     * flags and types as byte[], and payloads as byte[][] with per-entry lengths and a count.
     */
    public final native boolean fastPullResponseEsa(byte[] messageId, int messageIdLen,
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            byte[][] vnMeterKeysData, int[] vnMeterKeysDataLens, int vnMeterKeysDataCount,
            byte[][] vnMeterValuesData, int[] vnMeterValuesDataLens,
            int vnMeterValuesDataCount,
            int sendCpu,
            long[] managementIpv4Data, int managementIpv4DataCount,
            long[] managementIMasksIpv4Data, int managementIMasksIpv4DataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] vsaCodeData, int vsaCodeDataCount,
            long[] vsaVendorIdsData, int vsaVendorIdsDataCount,
            byte[] vsaFlagsData, int vsaFlagsDataLen,
            byte[] vsaTypesData, int vsaTypesDataLen,
            byte[][] vsaStringsDataArray, int[] vsaStringsDataLenArray,
            int vsaStringsDataCount,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData, int errorDataCount);
            
            
    /**
     * fastPullResponseEsa with one int[] of redirection profile ids, placed between the VSA
     * payload count and the mapping error codes.
     */
    public final native boolean fastPullResponseEsaRP(byte[] messageId, int messageIdLen,    
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            byte[][] vnMeterKeysData, int[] vnMeterKeysDataLens, int vnMeterKeysDataCount,
            byte[][] vnMeterValuesData, int[] vnMeterValuesDataLens,
            int vnMeterValuesDataCount,
            int sendCpu,
            long[] managementIpv4Data, int managementIpv4DataCount,
            long[] managementIMasksIpv4Data, int managementIMasksIpv4DataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] vsaCodeData, int vsaCodeDataCount,
            long[] vsaVendorIdsData, int vsaVendorIdsDataCount,
            byte[] vsaFlagsData, int vsaFlagsDataLen,
            byte[] vsaTypesData, int vsaTypesDataLen,
            byte[][] vsaStringsDataArray, int[] vsaStringsDataLenArray,
            int vsaStringsDataCount,
            int[] redirectionProfileIdsData,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData, int errorDataCount);
            

    /**
     * fastPullResponseEsa without the meter arrays and sendCpu, trimmed in the same way that
     * fastPullResponse1 trims fastPullResponse.
     */
    public final native boolean fastPullResponseEsa1(byte[] messageId, int messageIdLen,
            byte[] partyUidData, int partyUidDataLen,
            byte[][] vnKeysData, int[] vnKeysDataLens, int vnKeysDataCount,
            byte[][] vnValuesData, int[] vnValuesDataLens, int vnValuesDataCount,
            int vnMeterKeysDataCount,
            long[] managementIpv4Data, int managementIpv4DataCount,
            long[] managementIMasksIpv4Data, int managementIMasksIpv4DataCount,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            byte[] appStateData, int appStateDataLen,
            boolean includeCalledFlagData,
            long leaseTime, long agingTime, int creatorUid,
            long[] vsaCodeData, int vsaCodeDataCount,
            long[] vsaVendorIdsData, int vsaVendorIdsDataCount,
            byte[] vsaFlagsData, int vsaFlagsDataLen,
            byte[] vsaTypesData, int vsaTypesDataLen,
            byte[][] vsaStringsDataArray, int[] vsaStringsDataLenArray,
            int vsaStringsDataCount,
            long[] mappingsErrorCodesData, int mappingsErrorCodesDataCount,
            long[] pidsAffectedData, int pidsAffectedDataCount,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData, int errorDataCount);

    /**
     * Native IPv4 logout taking management addresses, masks and VLAN ids as primitive arrays, each
     * followed by its count; fastLogout(String, ...) is the String entry that builds these.
     */
    public final native boolean fastLogout(byte[] partyUid, int partyUidLen, boolean removeParty,
            long[] managementsIpv4Data, int managementsIpv4DataLength,
            long[] managementMasksIpv4Data, int managementMasksIpv4DataLength,
            int[] vpnVlanIdsData, int vpnVlanIdsDataCount,
            boolean save2Db, boolean removeIfPartyHasNoMapings, int removerId,
            Object[] logoutPartyErrorData, int logoutPartyErrorDataLen,
            boolean[] partyWasRemoved);

    /**
     * Native fastLogout with VPN names in place of VLAN ids, pre-encoded as byte[][] with byte
     * lengths and a count; logoutWithVpn(String, ...) builds them.
     */
    public final native boolean logoutWithVpn(byte[] partyUid, int partyUidLen, boolean removeParty,
            long[] managementsIpv4Data, int managementsIpv4DataLength,
            long[] managementMasksIpv4Data, int managementMasksIpv4DataLength,
            byte[][] vpnManagementsStrings, int[] vpnManagementsStringsLengths, int vpnManagementsLength,
            boolean save2Db, boolean removeIfPartyHasNoMapings, int removerId,
            Object[] logoutPartyErrorData, int logoutPartyErrorDataLen,
            boolean[] partyWasRemoved);

    /**
     * Native VPN login in which ipv4Data is a long[] with an int[] of per-entry lengths and a
     * count. Lease and aging times are arrays with their own counts, and a single int vpnId is
     * passed with the reLogin flag.
     */
    public final native boolean vpnLogin(byte[] partyUid, int partyUidLen, int sendCpu,
            long[] ipv4Data, int[] ipv4DataLen, int ipv4DataCount,
            int[] vlanIds, int vlanIdsCount,
            int vpnId,
            boolean reLogin,
            long[] leaseTimes, int leaseTimesCount, long[] agingTimes, int agingTimesData,
            Object[] loginPartyErrorData, int loginPartyErrorDataLen,
            boolean[] isPartyCreated);


    /**
     * vpnLogin with one more int[] for a redirection profile id, placed after isPartyCreated;
     * arguments must follow this order, not vpnLogin's.
     */
    public final native boolean vpnLoginRP(byte[] partyUid, int partyUidLen, int sendCpu,
            long[] ipv4Data, int[] ipv4DataLen, int ipv4DataCount,
            int[] vlanIds, int vlanIdsCount,
            int vpnId,
            boolean reLogin,
            long[] leaseTimes, int leaseTimesCount, long[] agingTimes, int agingTimesData,
            Object[] loginPartyErrorData, int loginPartyErrorDataLen,
            boolean[] isPartyCreated,
            int redirectionProfileId[]);
            

    /**
     * Native VPN logout using vpnLogin's address layout (long[] with per-entry lengths and a
     * count, plus VLAN ids). It adds a save flag, a remove-if-no-mappings flag, a remover id and
     * an isPartyRemoved array the native side can set.
     */
    public final native boolean vpnLogout(byte[] partyUid, int partyUidLen,
            long[] ipv4Data, int[] ipv4DataLen, int ipv4DataCount,
            int[] vlanIds, int vlanIdsCount,
            boolean saveToDb, boolean partyRemoveIfNoMapings, int removerId,
            Object[] partyErrorData, int partyErrorDataLen,
            boolean[] isPartyRemoved);

    /**
     * Native; it passes party and handler String arrays with a pid and a tuneable name for a table
     * index. Being final, it cannot be overridden, unlike runGlobalHandler.
     */
    public final native boolean runPartyHandler(long tableIndex,
            String tuneableName, String party[], String handler[], long pid,
            Object[] error);

    /**
     * Native and not final, so a subclass may override it; it takes a flag, a thread count, name
     * and handler String arrays and a long.
     */
    public native boolean runGlobalHandler(long tableIndex, boolean taq,
            int threadCount, String name[], String handler[], long test,
            Object[] error);

    /**
     * Native IPv4 login taking variable and meter keys and values as byte[][] with lengths and
     * counts, one address array and one mask array each with a count, VLAN ids, application state,
     * flags and lease and aging times. Four caller-allocated long[] arrays follow, then the error
     * and party-created holders. fastLogin(String, ...) builds every one of these arguments.
     */
    public final native boolean fastLogin(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLen, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLen, int vnValuesCount,
            byte[][] vnMeterKeys, int[] vnMeterKeysLen, int vnMeterKeysCount,
            byte[][] vnMeterValues, int[] vnMeterValuesLen,
            int vnMeterValuesCount, int sendCpu, long[] ipv4Data,
            int ipv4DataLen, long[] mask, int maskLen, int[] vlanIds,
            int vlanIdsCount, byte[] applicativeStateData,
            int applicativeStateDataLen, boolean reLogin, boolean save2Db,
            boolean isStatic, boolean saveToDb, boolean unionMapping,
            long leaseTime, long agingTime, int creatorUid,
            long[] mappingsErrorCodesData, int mappingsErrorCodesLen,
            long[] pidsAffectedData, int pidsAffectedLen,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData,
            int vnMeterValueIndexAffectedDataCount, Object[] errorData,
            int errorDataLen, boolean[] isPartyCreated);

    /**
     * Encodes variable names and values, meter names and values and VPN names through convert, and
     * replaces null addresses, masks and state with zero-length arrays. It then forwards to the
     * native loginWithVpn, taking each count from the prepared array. Values arrays are read only
     * when the matching names array is non-null, so names present with values null throws
     * NullPointerException. partyUid, the four long[] result arrays and errorData are dereferenced
     * without checks and must be non-null. Example: names {"a","bc"} with values {"1","22"} give
     * vnKeysLens {1,2} and a count of 2 under an ASCII-compatible charset.
     */
    public boolean loginWithVpn(String partyUid, String[] variableNames,
            String[] variableValues, String[] meterNames,
            String[] meterValues, long[] managementIpv4,
            long[] managementMasksIpv4, String[] managementsVpns,
            byte[] applicativeStateData, int sendCpu, boolean reLogin,
            boolean save2Db, boolean isStatic, boolean saveToDb,
            boolean unionMapping, long leaseTime, long agingTime, int creatorUid,
            long[] mappingsErrorCodesData,
            long[] pidsAffectedData,
            long[] vnVsaArrayIndexesData,
            long[] vnMeterValueIndexAffectedData,
            Object[] errorData,
            boolean[] isPartyCreated) {
        // Declared null and assigned on both branches below, so each is non-null by the time the
        // native call reads its length.
        byte[][] vnKeys = null;
        byte[][] vnValues = null;
        int[] vnKeysLens = null;
        int[] vnValuesLens = null;

        byte[][] vnMeterKeys = null;
        byte[][] vnMeterValues = null;
        int[] vnMeterKeysLens = null;
        int[] vnMeterValuesLens = null;

        byte[][] vpnManagementsStringsByteArray = null;
        int[] vpnManagementsStringsLengths = null;	

        // When names are null, keys and values both point at the same empty array, which is
        // harmless because neither has entries. Otherwise each gets arrays sized from its own
        // input, so names and values of different lengths reach the native side as two different
        // counts; nothing here compares them.
        if (variableNames != null) {
            vnKeys = new byte[variableNames.length][];
            vnValues = new byte[variableValues.length][];
            vnKeysLens = new int[variableNames.length];
            vnValuesLens = new int[variableValues.length];
            convert(variableNames, vnKeys, vnKeysLens);
            convert(variableValues, vnValues, vnValuesLens);
        } else {
            vnKeys = EMPTY_BYTES_AA;
            vnValues = vnKeys;
            vnKeysLens = EMPTY_INT_A;
            vnValuesLens = vnKeysLens;
        }

        // Same null handling as the variables above: meterValues is read only when meterNames is
        // non-null, and a null meterNames sends both meter counts as 0.
        if (meterNames != null) {
            vnMeterKeys = new byte[meterNames.length][];
            vnMeterValues = new byte[meterValues.length][];
            vnMeterKeysLens = new int[meterNames.length];
            vnMeterValuesLens = new int[meterValues.length];
            convert(meterNames, vnMeterKeys, vnMeterKeysLens);
            convert(meterValues, vnMeterValues, vnMeterValuesLens);
        } else {
            vnMeterKeys = EMPTY_BYTES_AA;
            vnMeterValues = vnMeterKeys;
            vnMeterKeysLens = EMPTY_INT_A;
            vnMeterValuesLens = vnMeterKeysLens;
        }

        // Null address and mask arrays become zero-length, so the .length arguments in the native
        // call evaluate to 0 instead of throwing.
        managementIpv4 = managementIpv4 == null ? EMPTY_LONG_A : managementIpv4;
        managementMasksIpv4 = managementMasksIpv4 == null ? EMPTY_LONG_A : managementMasksIpv4;
        
        // VPN names are encoded like the variable names; with null, the native side receives an
        // empty byte[][], an empty length array and a count of 0.
        if (managementsVpns != null) {
            vpnManagementsStringsByteArray = new byte[managementsVpns.length][];
            vpnManagementsStringsLengths = new int[managementsVpns.length];
            convert(managementsVpns, vpnManagementsStringsByteArray, vpnManagementsStringsLengths);
        } else {
            vpnManagementsStringsByteArray = EMPTY_BYTES_AA;
            vpnManagementsStringsLengths = EMPTY_INT_A;
        }
		
        applicativeStateData = applicativeStateData == null ? EMPTY_BYTES_A : applicativeStateData;
        
        // Each count argument is the .length of the array passed just before it, so counts always
        // match the arrays handed over. The result arrays' own lengths are passed as their counts,
        // which tells the native side how many slots each holds. partyUid.getBytes() is evaluated
        // here, so a null partyUid fails only after all the conversions above have run.
        return loginWithVpn(partyUid.getBytes(), partyUid.length(), vnKeys,
                vnKeysLens, vnKeys.length, vnValues,
                vnValuesLens, vnValues.length, 
                vnMeterKeys, vnMeterKeysLens, vnMeterKeys.length,
                vnMeterValues, vnMeterValuesLens, vnMeterValues.length, sendCpu, managementIpv4,
                managementIpv4.length, managementMasksIpv4,
                managementMasksIpv4.length, vpnManagementsStringsByteArray,
                vpnManagementsStringsLengths, vpnManagementsStringsByteArray.length,
                applicativeStateData, applicativeStateData.length,
                false, save2Db, isStatic, saveToDb,
                unionMapping, leaseTime, agingTime,
                creatorUid,
                mappingsErrorCodesData, mappingsErrorCodesData.length,
                pidsAffectedData, pidsAffectedData.length,
                vnVsaArrayIndexesData, vnVsaArrayIndexesData.length,
                vnMeterValueIndexAffectedData, vnMeterValueIndexAffectedData.length,
                errorData, errorData.length,
                isPartyCreated);
    }


    /**
     * Same preparation as loginWithVpn(String, ...) plus redirectionProfile1Ids. A null id array
     * becomes a zero-length array, and it is passed without a separate count, so its size reaches
     * the native side only as the array's own length.
     */
    public boolean loginWithVpnRP(String partyUid, String[] variableNames,
            String[] variableValues, String[] meterNames,
            String[] meterValues, long[] managementIpv4,
            long[] managementMasksIpv4, String[] managementsVpns,
            byte[] applicativeStateData, int sendCpu, boolean reLogin,
            boolean save2Db, boolean isStatic, boolean saveToDb,
            boolean unionMapping, long leaseTime, long agingTime, int creatorUid,
            int[] redirectionProfile1Ids,
            long[] mappingsErrorCodesData,
            long[] pidsAffectedData,
            long[] vnVsaArrayIndexesData,
            long[] vnMeterValueIndexAffectedData,
            Object[] errorData,
            boolean[] isPartyCreated) {
        byte[][] vnKeys = null;
        byte[][] vnValues = null;
        int[] vnKeysLens = null;
        int[] vnValuesLens = null;

        byte[][] vnMeterKeys = null;
        byte[][] vnMeterValues = null;
        int[] vnMeterKeysLens = null;
        int[] vnMeterValuesLens = null;

        byte[][] vpnManagementsStringsByteArray = null;
        int[] vpnManagementsStringsLengths = null;	

        // Variable encoding is the same as in loginWithVpn(String, ...): variableValues must be
        // non-null whenever variableNames is.
        if (variableNames != null) {
            vnKeys = new byte[variableNames.length][];
            vnValues = new byte[variableValues.length][];
            vnKeysLens = new int[variableNames.length];
            vnValuesLens = new int[variableValues.length];
            convert(variableNames, vnKeys, vnKeysLens);
            convert(variableValues, vnValues, vnValuesLens);
        } else {
            vnKeys = EMPTY_BYTES_AA;
            vnValues = vnKeys;
            vnKeysLens = EMPTY_INT_A;
            vnValuesLens = vnKeysLens;
        }

        // Meter handling as in loginWithVpn(String, ...); a null meterNames sends empty meter
        // arrays and counts of 0.
        if (meterNames != null) {
            vnMeterKeys = new byte[meterNames.length][];
            vnMeterValues = new byte[meterValues.length][];
            vnMeterKeysLens = new int[meterNames.length];
            vnMeterValuesLens = new int[meterValues.length];
            convert(meterNames, vnMeterKeys, vnMeterKeysLens);
            convert(meterValues, vnMeterValues, vnMeterValuesLens);
        } else {
            vnMeterKeys = EMPTY_BYTES_AA;
            vnMeterValues = vnMeterKeys;
            vnMeterKeysLens = EMPTY_INT_A;
            vnMeterValuesLens = vnMeterKeysLens;
        }

        managementIpv4 = managementIpv4 == null ? EMPTY_LONG_A : managementIpv4;
        managementMasksIpv4 = managementMasksIpv4 == null ? EMPTY_LONG_A : managementMasksIpv4;
        
        if (managementsVpns != null) {
            vpnManagementsStringsByteArray = new byte[managementsVpns.length][];
            vpnManagementsStringsLengths = new int[managementsVpns.length];
            convert(managementsVpns, vpnManagementsStringsByteArray, vpnManagementsStringsLengths);
        } else {
            vpnManagementsStringsByteArray = EMPTY_BYTES_AA;
            vpnManagementsStringsLengths = EMPTY_INT_A;
        }

        // Defaulting the id array keeps the native call from receiving null when the caller has no
        // redirection profiles.
        redirectionProfile1Ids = redirectionProfile1Ids == null ? EMPTY_INT_A : redirectionProfile1Ids;
        applicativeStateData = applicativeStateData == null ? EMPTY_BYTES_A : applicativeStateData;
        
        // Argument order matches the native loginWithVpnRP, in which redirectionProfile1Ids sits
        // after creatorUid and before the mapping error codes.
        return loginWithVpnRP(partyUid.getBytes(), partyUid.length(), vnKeys,
                vnKeysLens, vnKeys.length, vnValues,
                vnValuesLens, vnValues.length, 
                vnMeterKeys, vnMeterKeysLens, vnMeterKeys.length,
                vnMeterValues, vnMeterValuesLens, vnMeterValues.length, sendCpu, managementIpv4,
                managementIpv4.length, managementMasksIpv4,
                managementMasksIpv4.length, vpnManagementsStringsByteArray,
                vpnManagementsStringsLengths, vpnManagementsStringsByteArray.length,
                applicativeStateData, applicativeStateData.length,
                false, save2Db, isStatic, saveToDb,
                unionMapping, leaseTime, agingTime,
                creatorUid,
                redirectionProfile1Ids,
                mappingsErrorCodesData, mappingsErrorCodesData.length,
                pidsAffectedData, pidsAffectedData.length,
                vnVsaArrayIndexesData, vnVsaArrayIndexesData.length,
                vnMeterValueIndexAffectedData, vnMeterValueIndexAffectedData.length,
                errorData, errorData.length,
                isPartyCreated);
   }

    /**
     * loginWithVpn(String, ...) without meter names or values: only variables, addresses, masks,
     * VPN names and state are prepared before calling the native loginWithVpn1.
     */
    public boolean loginWithVpn1(String partyUid, String[] variableNames,
            String[] variableValues, long[] managementIpv4,
            long[] managementMasksIpv4, String[] managementsVpns,
            byte[] applicativeStateData, int sendCpu, boolean reLogin,
            boolean save2Db, boolean isStatic, boolean saveToDb,
            boolean unionMapping, long leaseTime, long agingTime, int creatorUid,
            long[] mappingsErrorCodesData,
            long[] pidsAffectedData,
            long[] vnVsaArrayIndexesData,
            long[] vnMeterValueIndexAffectedData,
            Object[] errorData,
            boolean[] isPartyCreated) {
        byte[][] vnKeys = null;
        byte[][] vnValues = null;
        int[] vnKeysLens = null;
        int[] vnValuesLens = null;

        byte[][] vpnManagementsStringsByteArray = null;
        int[] vpnManagementsStringsLengths = null;	

        // variableValues is dereferenced only inside this branch and must be non-null whenever
        // variableNames is.
        if (variableNames != null) {
            vnKeys = new byte[variableNames.length][];
            vnValues = new byte[variableValues.length][];
            vnKeysLens = new int[variableNames.length];
            vnValuesLens = new int[variableValues.length];
            convert(variableNames, vnKeys, vnKeysLens);
            convert(variableValues, vnValues, vnValuesLens);
        } else {
            vnKeys = EMPTY_BYTES_AA;
            vnValues = vnKeys;
            vnKeysLens = EMPTY_INT_A;
            vnValuesLens = vnKeysLens;
        }

        managementIpv4 = managementIpv4 == null ? EMPTY_LONG_A : managementIpv4;
        managementMasksIpv4 = managementMasksIpv4 == null ? EMPTY_LONG_A : managementMasksIpv4;
        
        // A null VPN list sends an empty byte[][] and a count of 0, as in the other login
        // wrappers.
        if (managementsVpns != null) {
            vpnManagementsStringsByteArray = new byte[managementsVpns.length][];
            vpnManagementsStringsLengths = new int[managementsVpns.length];
            convert(managementsVpns, vpnManagementsStringsByteArray, vpnManagementsStringsLengths);
        } else {
            vpnManagementsStringsByteArray = EMPTY_BYTES_AA;
            vpnManagementsStringsLengths = EMPTY_INT_A;
        }
		
        applicativeStateData = applicativeStateData == null ? EMPTY_BYTES_A : applicativeStateData;
        
        // No meter arguments are passed here; sendCpu follows the variable values count directly,
        // matching the native loginWithVpn1 signature.
        return loginWithVpn1(partyUid.getBytes(), partyUid.length(), vnKeys,
                vnKeysLens, vnKeys.length, vnValues,
                vnValuesLens, vnValues.length, sendCpu, managementIpv4,
                managementIpv4.length, managementMasksIpv4,
                managementMasksIpv4.length, vpnManagementsStringsByteArray,
                vpnManagementsStringsLengths, vpnManagementsStringsByteArray.length,
                applicativeStateData, applicativeStateData.length,
                false, save2Db, isStatic, saveToDb,
                unionMapping, leaseTime, agingTime,
                creatorUid,
                mappingsErrorCodesData, mappingsErrorCodesData.length,
                pidsAffectedData, pidsAffectedData.length,
                vnVsaArrayIndexesData, vnVsaArrayIndexesData.length,
                vnMeterValueIndexAffectedData, vnMeterValueIndexAffectedData.length,
                errorData, errorData.length,
                isPartyCreated);
    }

    /**
     * Native target of loginWithVpn(String, ...). Each byte[][] is followed by its int[] of byte
     * lengths and an element count, and the VPN names sit between the mask pair and the
     * application state.
     */
    public final native boolean loginWithVpn(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLen, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLen, int vnValuesCount,
            byte[][] vnMeterKeys, int[] vnMeterKeysLen, int vnMeterKeysCount,
            byte[][] vnMeterValues, int[] vnMeterValuesLen,
            int vnMeterValuesCount, int sendCpu, long[] ipv4Data,
            int ipv4DataLen, long[] mask, int maskLen,
            byte [][] vpnManagementsStringsByteArray,
            int[] vpnManagementsStringsLengths,
            int vpnManagementsByteArrayLength,
            byte[] applicativeStateData,
            int applicativeStateDataLen, boolean reLogin, boolean save2Db,
            boolean isStatic, boolean saveToDb, boolean unionMapping,
            long leaseTime, long agingTime, int creatorUid,
            long[] mappingsErrorCodesData, int mappingsErrorCodesLen,
            long[] pidsAffectedData, int pidsAffectedLen,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData,
            int errorDataLen, boolean[] isPartyCreated);
            

    /**
     * Native loginWithVpn with an int[] of redirection profile ids inserted after creatorUid;
     * target of loginWithVpnRP(String, ...).
     */
    public final native boolean loginWithVpnRP(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLen, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLen, int vnValuesCount,
            byte[][] vnMeterKeys, int[] vnMeterKeysLen, int vnMeterKeysCount,
            byte[][] vnMeterValues, int[] vnMeterValuesLen,
            int vnMeterValuesCount, int sendCpu, long[] ipv4Data,
            int ipv4DataLen, long[] mask, int maskLen,
            byte [][] vpnManagementsStringsByteArray,
            int[] vpnManagementsStringsLengths,
            int vpnManagementsByteArrayLength,
            byte[] applicativeStateData,
            int applicativeStateDataLen, boolean reLogin, boolean save2Db,
            boolean isStatic, boolean saveToDb, boolean unionMapping,
            long leaseTime, long agingTime, int creatorUid,
            int[] redirectionProfile1Ids,
            long[] mappingsErrorCodesData, int mappingsErrorCodesLen,
            long[] pidsAffectedData, int pidsAffectedLen,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData,
            int errorDataLen, boolean[] isPartyCreated);
            

    /**
     * Native loginWithVpn without meter arrays; target of loginWithVpn1(String, ...).
     */
    public final native boolean loginWithVpn1(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLen, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLen, int vnValuesCount,
            int sendCpu, long[] ipv4Data,
            int ipv4DataLen, long[] mask, int maskLen,
            byte [][] vpnManagementsStringsByteArray,
            int[] vpnManagementsStringsLengths,
            int vpnManagementsByteArrayLength,
            byte[] applicativeStateData,
            int applicativeStateDataLen, boolean reLogin, boolean save2Db,
            boolean isStatic, boolean saveToDb, boolean unionMapping,
            long leaseTime, long agingTime, int creatorUid,
            long[] mappingsErrorCodesData, int mappingsErrorCodesLen,
            long[] pidsAffectedData, int pidsAffectedLen,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData, int vnMeterValueIndexAffectedDataCount,
            Object[] errorData,
            int errorDataLen, boolean[] isPartyCreated);

    /**
     * Native loginWithVpn with a VSA block after creatorUid: an explicit vsaCount, then code,
     * vendor id, flag, payload and payload-length arrays.
     */
    public final native boolean loginWithVpnEsa(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLen, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLen, int vnValuesCount,
            byte[][] vnMeterKeys, int[] vnMeterKeysLen, int vnMeterKeysCount,
            byte[][] vnMeterValues, int[] vnMeterValuesLen,
            int vnMeterValuesCount, int sendCpu, long[] ipv4Data,
            int ipv4DataLen, long[] mask, int maskLen,
            byte [][] vpnManagementsStringsByteArray,
            int[] vpnManagementsStringsLengths,
            int vpnManagementsByteArrayLength,
            byte[] applicativeStateData,
            int applicativeStateDataLen, boolean reLogin, boolean save2Db,
            boolean isStatic, boolean saveToDb, boolean unionMapping,
            long leaseTime, long agingTime, int creatorUid,
            int vsaCount, long vsaCode[], long[] vsaVendorId, byte[] vsaFlags,
            byte[][] vsaDataArray, int[] vsaDataLenArray,
            long[] mappingsErrorCodesData, int mappingsErrorCodesLen,
            long[] pidsAffectedData, int pidsAffectedLen,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData,
            int vnMeterValueIndexAffectedDataCount, Object[] errorData,
            int errorDataLen, boolean[] isPartyCreated);

    /**
     * Native loginWithVpnEsa with redirection profile ids added directly after the VSA block.
     */
    public final native boolean loginWithVpnEsaRP(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLen, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLen, int vnValuesCount,
            byte[][] vnMeterKeys, int[] vnMeterKeysLen, int vnMeterKeysCount,
            byte[][] vnMeterValues, int[] vnMeterValuesLen,
            int vnMeterValuesCount, int sendCpu, long[] ipv4Data,
            int ipv4DataLen, long[] mask, int maskLen,
            byte [][] vpnManagementsStringsByteArray,
            int[] vpnManagementsStringsLengths,
            int vpnManagementsByteArrayLength,
            byte[] applicativeStateData,
            int applicativeStateDataLen, boolean reLogin, boolean save2Db,
            boolean isStatic, boolean saveToDb, boolean unionMapping,
            long leaseTime, long agingTime, int creatorUid,
            int vsaCount, long vsaCode[], long[] vsaVendorId, byte[] vsaFlags,
            byte[][] vsaDataArray, int[] vsaDataLenArray,
            int[] redirectionProfile1Ids,
            long[] mappingsErrorCodesData, int mappingsErrorCodesLen,
            long[] pidsAffectedData, int pidsAffectedLen,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData,
            int vnMeterValueIndexAffectedDataCount, Object[] errorData,
            int errorDataLen, boolean[] isPartyCreated);

    /**
     * Native loginWithVpnEsa without meter arrays; target of loginWithVpnEsa1(String, ...).
     */
    public final native boolean loginWithVpnEsa1(byte[] partyUid, int partyUidLen,
            byte[][] vnKeys, int[] vnKeysLen, int vnKeysCount,
            byte[][] vnValues, int[] vnValuesLen, int vnValuesCount,
            int sendCpu, long[] ipv4Data,
            int ipv4DataLen, long[] mask, int maskLen,
            byte [][] vpnManagementsStringsByteArray,
            int[] vpnManagementsStringsLengths,
            int vpnManagementsByteArrayLength,
            byte[] applicativeStateData,
            int applicativeStateDataLen, boolean reLogin, boolean save2Db,
            boolean isStatic, boolean saveToDb, boolean unionMapping,
            long leaseTime, long agingTime, int creatorUid,
            int vsaCount, long vsaCode[], long[] vsaVendorId, byte[] vsaFlags,
            byte[][] vsaDataArray, int[] vsaDataLenArray,
            long[] mappingsErrorCodesData, int mappingsErrorCodesLen,
            long[] pidsAffectedData, int pidsAffectedLen,
            long[] vnVsaArrayIndexesData, int vnVsaArrayIndexesDataCount,
            long[] vnMeterValueIndexAffectedData,
            int vnMeterValueIndexAffectedDataCount, Object[] errorData,
            int errorDataLen, boolean[] isPartyCreated);

    /**
     * Prepares the same inputs as loginWithVpn(String, ...) plus VSA data, then calls the native
     * loginWithVpnEsa. The VSA block depends on vsaVendorIdData alone. When it is null, the code,
     * vendor id, payload and payload-length arrays all become zero-length and vsaCount becomes 0.
     * When it is non-null, vsaDataStringArray is encoded with convert, and it and vsaCodeData must
     * be non-null. Example: codes {1,2}, vendor ids {10,20} and payloads {"x","yz"} give vsaCount
     * 2 and payload lengths {1,2}.
     */
    public boolean loginWithVpnEsa(String partyUid, String[] variableNames,
            String[] variableValues, String[] meterNames,
            String[] meterValues, long[] managementIpv4,
            long[] managementMasksIpv4, String[] managementsVpns,
            byte[] applicativeStateData, int sendCpu, boolean reLogin,
            boolean save2Db, boolean isStatic, boolean saveToDb,
            boolean unionMapping, long leaseTime, long agingTime, int creatorUid,
            long[] vsaCodeData, long[] vsaVendorIdData,
            byte[] vsaFlagsData, byte [] vsaDataTypeData, String[] vsaDataStringArray,
            long[] mappingsErrorCodesData,
            long[] pidsAffectedData,
            long[] vnVsaArrayIndexesData,
            long[] vnMeterValueIndexAffectedData,
            Object[] errorData,
            boolean[] isPartyCreated) {
        byte[][] vnKeys = null;
        byte[][] vnValues = null;
        int[] vnKeysLens = null;
        int[] vnValuesLens = null;

        byte[][] vnMeterKeys = null;
        byte[][] vnMeterValues = null;
        int[] vnMeterKeysLens = null;
        int[] vnMeterValuesLens = null;

        byte[][] vpnManagementsStringsByteArray = null;
        int[] vpnManagementsStringsLengths = null;	

        if (variableNames != null) {
            vnKeys = new byte[variableNames.length][];
            vnValues = new byte[variableValues.length][];
            vnKeysLens = new int[variableNames.length];
            vnValuesLens = new int[variableValues.length];
            convert(variableNames, vnKeys, vnKeysLens);
            convert(variableValues, vnValues, vnValuesLens);
        } else {
            vnKeys = EMPTY_BYTES_AA;
            vnValues = vnKeys;
            vnKeysLens = EMPTY_INT_A;
            vnValuesLens = vnKeysLens;
        }

        if (meterNames != null) {
            vnMeterKeys = new byte[meterNames.length][];
            vnMeterValues = new byte[meterValues.length][];
            vnMeterKeysLens = new int[meterNames.length];
            vnMeterValuesLens = new int[meterValues.length];
            convert(meterNames, vnMeterKeys, vnMeterKeysLens);
            convert(meterValues, vnMeterValues, vnMeterValuesLens);
        } else {
            vnMeterKeys = EMPTY_BYTES_AA;
            vnMeterValues = vnMeterKeys;
            vnMeterKeysLens = EMPTY_INT_A;
            vnMeterValuesLens = vnMeterKeysLens;
        }

        managementIpv4 = managementIpv4 == null ? EMPTY_LONG_A : managementIpv4;
        managementMasksIpv4 = managementMasksIpv4 == null ? EMPTY_LONG_A : managementMasksIpv4;
        
        if (managementsVpns != null) {
            vpnManagementsStringsByteArray = new byte[managementsVpns.length][];
            vpnManagementsStringsLengths = new int[managementsVpns.length];
            convert(managementsVpns, vpnManagementsStringsByteArray, vpnManagementsStringsLengths);
        } else {
            vpnManagementsStringsByteArray = EMPTY_BYTES_AA;
            vpnManagementsStringsLengths = EMPTY_INT_A;
        }
		
        applicativeStateData = applicativeStateData == null ? EMPTY_BYTES_A : applicativeStateData;

        // Assigned on both branches below, so neither is null at the native call.
        byte[][] vsaDataArray = null;
        int[] vsaDataLenArray = null;
        // Only vsaVendorIdData picks the branch: vsaCodeData is replaced by an empty array here
        // even when the caller supplied codes, so vendor ids are needed for any VSA data to be
        // sent.
        if (vsaVendorIdData == null) {
            vsaCodeData = EMPTY_LONG_ARR;
            vsaVendorIdData = EMPTY_LONG_ARR;
            vsaDataArray = EMPTY_BYTES_AA;
            vsaDataLenArray = EMPTY_INT_ARR;
        } else {
            // Payload arrays are sized from vsaDataStringArray itself and get no separate count;
            // the only VSA count sent is vsaCodeData.length.
            vsaDataArray = new byte[vsaDataStringArray.length][];
            vsaDataLenArray = new int[vsaDataStringArray.length];
            convert(vsaDataStringArray, vsaDataArray, vsaDataLenArray);
        }
        
        // vsaCodeData.length is read after the branch above, so vsaCount is 0 whenever vendor ids
        // were null.
        return loginWithVpnEsa(partyUid.getBytes(), partyUid.length(), vnKeys,
                vnKeysLens, vnKeys.length, vnValues,
                vnValuesLens, vnValues.length, 
                vnMeterKeys, vnMeterKeysLens, vnMeterKeys.length,
                vnMeterValues, vnMeterValuesLens, vnMeterValues.length, sendCpu, managementIpv4,
                managementIpv4.length, managementMasksIpv4,
                managementMasksIpv4.length, vpnManagementsStringsByteArray,
                vpnManagementsStringsLengths, vpnManagementsStringsByteArray.length,
                applicativeStateData, applicativeStateData.length,
                false, save2Db, isStatic, saveToDb,
                unionMapping, leaseTime, agingTime,
                creatorUid,
                vsaCodeData.length, vsaCodeData, vsaVendorIdData, vsaDataTypeData, vsaDataArray, vsaDataLenArray,
                mappingsErrorCodesData, mappingsErrorCodesData.length,
                pidsAffectedData, pidsAffectedData.length,
                vnVsaArrayIndexesData, vnVsaArrayIndexesData.length,
                vnMeterValueIndexAffectedData, vnMeterValueIndexAffectedData.length,
                errorData, errorData.length,
                isPartyCreated);
    }
    
    /**
     * loginWithVpnEsa(String, ...) plus redirectionProfile1Ids, which becomes a zero-length array
     * when null and is passed right after the VSA arrays.
     */
    public boolean loginWithVpnEsaRP(String partyUid, String[] variableNames,
            String[] variableValues, String[] meterNames,
            String[] meterValues, long[] managementIpv4,
            long[] managementMasksIpv4, String[] managementsVpns,
            byte[] applicativeStateData, int sendCpu, boolean reLogin,
            boolean save2Db, boolean isStatic, boolean saveToDb,
            boolean unionMapping, long leaseTime, long agingTime, int creatorUid,
            long[] vsaCodeData, long[] vsaVendorIdData,
            byte[] vsaFlagsData, byte [] vsaDataTypeData, String[] vsaDataStringArray,
            int[] redirectionProfile1Ids,
            long[] mappingsErrorCodesData,
            long[] pidsAffectedData,
            long[] vnVsaArrayIndexesData,
            long[] vnMeterValueIndexAffectedData,
            Object[] errorData,
            boolean[] isPartyCreated) {
        byte[][] vnKeys = null;
        byte[][] vnValues = null;
        int[] vnKeysLens = null;
        int[] vnValuesLens = null;

        byte[][] vnMeterKeys = null;
        byte[][] vnMeterValues = null;
        int[] vnMeterKeysLens = null;
        int[] vnMeterValuesLens = null;

        byte[][] vpnManagementsStringsByteArray = null;
        int[] vpnManagementsStringsLengths = null;	

        // Same variable encoding as the other login wrappers; variableValues is read only when
        // variableNames is non-null.
        if (variableNames != null) {
            vnKeys = new byte[variableNames.length][];
            vnValues = new byte[variableValues.length][];
            vnKeysLens = new int[variableNames.length];
            vnValuesLens = new int[variableValues.length];
            convert(variableNames, vnKeys, vnKeysLens);
            convert(variableValues, vnValues, vnValuesLens);
        } else {
            vnKeys = EMPTY_BYTES_AA;
            vnValues = vnKeys;
            vnKeysLens = EMPTY_INT_A;
            vnValuesLens = vnKeysLens;
        }

        if (meterNames != null) {
            vnMeterKeys = new byte[meterNames.length][];
            vnMeterValues = new byte[meterValues.length][];
            vnMeterKeysLens = new int[meterNames.length];
            vnMeterValuesLens = new int[meterValues.length];
            convert(meterNames, vnMeterKeys, vnMeterKeysLens);
            convert(meterValues, vnMeterValues, vnMeterValuesLens);
        } else {
            vnMeterKeys = EMPTY_BYTES_AA;
            vnMeterValues = vnMeterKeys;
            vnMeterKeysLens = EMPTY_INT_A;
            vnMeterValuesLens = vnMeterKeysLens;
        }

        managementIpv4 = managementIpv4 == null ? EMPTY_LONG_A : managementIpv4;
        managementMasksIpv4 = managementMasksIpv4 == null ? EMPTY_LONG_A : managementMasksIpv4;
        
        if (managementsVpns != null) {
            vpnManagementsStringsByteArray = new byte[managementsVpns.length][];
            vpnManagementsStringsLengths = new int[managementsVpns.length];
            convert(managementsVpns, vpnManagementsStringsByteArray, vpnManagementsStringsLengths);
        } else {
            vpnManagementsStringsByteArray = EMPTY_BYTES_AA;
            vpnManagementsStringsLengths = EMPTY_INT_A;
        }
		
        redirectionProfile1Ids = redirectionProfile1Ids == null ? EMPTY_INT_A : redirectionProfile1Ids;

        applicativeStateData = applicativeStateData == null ? EMPTY_BYTES_A : applicativeStateData;

        byte[][] vsaDataArray = null;
        int[] vsaDataLenArray = null;
        // Same VSA defaulting as loginWithVpnEsa(String, ...): a null vsaVendorIdData empties the
        // whole VSA block, including any codes that were given.
        if (vsaVendorIdData == null) {
            vsaCodeData = EMPTY_LONG_ARR;
            vsaVendorIdData = EMPTY_LONG_ARR;
            vsaDataArray = EMPTY_BYTES_AA;
            vsaDataLenArray = EMPTY_INT_ARR;
        } else {
            vsaDataArray = new byte[vsaDataStringArray.length][];
            vsaDataLenArray = new int[vsaDataStringArray.length];
            convert(vsaDataStringArray, vsaDataArray, vsaDataLenArray);
        }
        
        // Argument order follows the native loginWithVpnEsaRP, in which the redirection ids come
        // after vsaDataLenArray and before the mapping error codes.
        return loginWithVpnEsaRP(partyUid.getBytes(), partyUid.length(), vnKeys,
                vnKeysLens, vnKeys.length, vnValues,
                vnValuesLens, vnValues.length, 
                vnMeterKeys, vnMeterKeysLens, vnMeterKeys.length,
                vnMeterValues, vnMeterValuesLens, vnMeterValues.length, sendCpu, managementIpv4,
                managementIpv4.length, managementMasksIpv4,
                managementMasksIpv4.length, vpnManagementsStringsByteArray,
                vpnManagementsStringsLengths, vpnManagementsStringsByteArray.length,
                applicativeStateData, applicativeStateData.length,
                false, save2Db, isStatic, saveToDb,
                unionMapping, leaseTime, agingTime,
                creatorUid,
                vsaCodeData.length, vsaCodeData, vsaVendorIdData, vsaDataTypeData, vsaDataArray, vsaDataLenArray,
                redirectionProfile1Ids,
                mappingsErrorCodesData, mappingsErrorCodesData.length,
                pidsAffectedData, pidsAffectedData.length,
                vnVsaArrayIndexesData, vnVsaArrayIndexesData.length,
                vnMeterValueIndexAffectedData, vnMeterValueIndexAffectedData.length,
                errorData, errorData.length,
                isPartyCreated);
    }
    
    /**
     * loginWithVpnEsa(String, ...) without meter names and values; it forwards to the native
     * loginWithVpnEsa1.
     */
    public boolean loginWithVpnEsa1(String partyUid, String[] variableNames,
            String[] variableValues, long[] managementIpv4,
            long[] managementMasksIpv4, String[] managementsVpns,
            byte[] applicativeStateData, int sendCpu, boolean reLogin,
            boolean save2Db, boolean isStatic, boolean saveToDb,
            boolean unionMapping, long leaseTime, long agingTime, int creatorUid,
            long[] vsaCodeData, long[] vsaVendorIdData,
            byte[] vsaFlagsData, byte [] vsaDataTypeData, String[] vsaDataStringArray,
            long[] mappingsErrorCodesData,
            long[] pidsAffectedData,
            long[] vnVsaArrayIndexesData,
            long[] vnMeterValueIndexAffectedData,
            Object[] errorData,
            boolean[] isPartyCreated) {
        byte[][] vnKeys = null;
        byte[][] vnValues = null;
        int[] vnKeysLens = null;
        int[] vnValuesLens = null;

        byte[][] vpnManagementsStringsByteArray = null;
        int[] vpnManagementsStringsLengths = null;	

        if (variableNames != null) {
            vnKeys = new byte[variableNames.length][];
            vnValues = new byte[variableValues.length][];
            vnKeysLens = new int[variableNames.length];
            vnValuesLens = new int[variableValues.length];
            convert(variableNames, vnKeys, vnKeysLens);
            convert(variableValues, vnValues, vnValuesLens);
        } else {
            vnKeys = EMPTY_BYTES_AA;
            vnValues = vnKeys;
            vnKeysLens = EMPTY_INT_A;
            vnValuesLens = vnKeysLens;
        }

        managementIpv4 = managementIpv4 == null ? EMPTY_LONG_A : managementIpv4;
        managementMasksIpv4 = managementMasksIpv4 == null ? EMPTY_LONG_A : managementMasksIpv4;
        if (managementsVpns != null) {
            vpnManagementsStringsByteArray = new byte[managementsVpns.length][];
            vpnManagementsStringsLengths = new int[managementsVpns.length];
            convert(managementsVpns, vpnManagementsStringsByteArray, vpnManagementsStringsLengths);
        } else {
            vpnManagementsStringsByteArray = EMPTY_BYTES_AA;
            vpnManagementsStringsLengths = EMPTY_INT_A;
        }
		
        applicativeStateData = applicativeStateData == null ? EMPTY_BYTES_A : applicativeStateData;

        byte[][] vsaDataArray = null;
        int[] vsaDataLenArray = null;
        // As in the other VSA wrappers, vendor ids alone decide whether any VSA data is sent; with
        // them null, vsaCount becomes 0.
        if (vsaVendorIdData == null) {
            vsaCodeData = EMPTY_LONG_ARR;
            vsaVendorIdData = EMPTY_LONG_ARR;
            vsaDataArray = EMPTY_BYTES_AA;
            vsaDataLenArray = EMPTY_INT_ARR;
        } else {
            vsaDataArray = new byte[vsaDataStringArray.length][];
            vsaDataLenArray = new int[vsaDataStringArray.length];
            convert(vsaDataStringArray, vsaDataArray, vsaDataLenArray);
        }
        
        
        // No meter arguments appear here; sendCpu follows the variable values count, matching the
        // native loginWithVpnEsa1.
        return loginWithVpnEsa1(partyUid.getBytes(), partyUid.length(), vnKeys,
                vnKeysLens, vnKeys.length, vnValues,
                vnValuesLens, vnValues.length, 
                sendCpu, managementIpv4,
                managementIpv4.length, managementMasksIpv4,
                managementMasksIpv4.length, vpnManagementsStringsByteArray,
                vpnManagementsStringsLengths, vpnManagementsStringsByteArray.length,
                applicativeStateData, applicativeStateData.length,
                false, save2Db, isStatic, saveToDb,
                unionMapping, leaseTime, agingTime,
                creatorUid,
                vsaCodeData.length, vsaCodeData, vsaVendorIdData, vsaDataTypeData, vsaDataArray, vsaDataLenArray,
                mappingsErrorCodesData, mappingsErrorCodesData.length,
                pidsAffectedData, pidsAffectedData.length,
                vnVsaArrayIndexesData, vnVsaArrayIndexesData.length,
                vnMeterValueIndexAffectedData, vnMeterValueIndexAffectedData.length,
                errorData, errorData.length,
                isPartyCreated);
    }

    /**
     * Prepares a native fastLogin call: variables and meters go through convert, and null
     * addresses, mask, VLAN ids and state become zero-length arrays. Unlike the VPN logins, it
     * takes VLAN ids as int[] instead of VPN name strings. The two index arrays are called
     * failedVnArrayIndexesData and failedMeterIndexesData here. All four long[] result arrays and
     * errorData must be non-null because their lengths are read.
     */
    public boolean fastLogin(String partyUid,
            String[] vnKeys, String[] vnValues, String[] vnMeterKeys,
            String[] vnMeterValues, long[] managementsIpv4, long[] mask,
            int[] vpnVlanIds, byte[] applicativeStateData, int sendCpu,
            boolean reLogin, boolean save2Db, boolean isStatic,
            boolean saveToDb, boolean unionMapping, long leaseTime,
            long agingTime, int creatorUid,
            long[] mappingsErrorCodesData, long[] pidsAffectedData,
            long[] failedVnArrayIndexesData,
            long[] failedMeterIndexesData, Object[] errorData,
            boolean[] isPartyCreated) {
        byte[][] vnKeysBytes = null;
        byte[][] vnValuesBytes = null;
        int[] vnKeysLens = null;
        int[] vnValuesLens = null;

        byte[][] vnMeterKeysBytes = null;
        byte[][] vnMeterValuesBytes = null;
        int[] vnMeterKeysLens = null;
        int[] vnMeterValuesLens = null;

        // vnValues is dereferenced only when vnKeys is non-null; with vnKeys null, both sides send
        // a count of 0.
        if (vnKeys != null) {
            vnKeysBytes = new byte[vnKeys.length][];
            vnValuesBytes = new byte[vnValues.length][];
            vnKeysLens = new int[vnKeys.length];
            vnValuesLens = new int[vnValues.length];
            convert(vnKeys, vnKeysBytes, vnKeysLens);
            convert(vnValues, vnValuesBytes, vnValuesLens);
        } else {
            vnKeysBytes = EMPTY_BYTES_AA;
            vnValuesBytes = vnKeysBytes;
            vnKeysLens = EMPTY_INT_A;
            vnValuesLens = vnKeysLens;
        }

        // Meter keys and values follow the same rule: vnMeterValues is read only when vnMeterKeys
        // is non-null.
        if (vnMeterKeys != null) {
            vnMeterKeysBytes = new byte[vnMeterKeys.length][];
            vnMeterValuesBytes = new byte[vnMeterValues.length][];
            vnMeterKeysLens = new int[vnMeterKeys.length];
            vnMeterValuesLens = new int[vnMeterValues.length];
            convert(vnMeterKeys, vnMeterKeysBytes, vnMeterKeysLens);
            convert(vnMeterValues, vnMeterValuesBytes, vnMeterValuesLens);
        } else {
            vnMeterKeysBytes = EMPTY_BYTES_AA;
            vnMeterValuesBytes = vnMeterKeysBytes;
            vnMeterKeysLens = EMPTY_INT_A;
            vnMeterValuesLens = vnMeterKeysLens;
        }

        // These four defaults keep the .length arguments below valid; for example, a null VLAN
        // list gives vlanIdsCount 0.
        managementsIpv4 = managementsIpv4 == null ? EMPTY_LONG_A : managementsIpv4;
        mask = mask == null ? EMPTY_LONG_A : mask;
        vpnVlanIds = vpnVlanIds == null ? EMPTY_INT_A : vpnVlanIds;
        applicativeStateData = applicativeStateData == null ? EMPTY_BYTES_A : applicativeStateData;

        // Arguments bind by position, so failedVnArrayIndexesData and failedMeterIndexesData fill
        // the native vnVsaArrayIndexesData and vnMeterValueIndexAffectedData parameters.
        return fastLogin(partyUid.getBytes(), partyUid.length(), vnKeysBytes,
                vnKeysLens, vnKeysBytes.length, vnValuesBytes,
                vnValuesLens, vnValuesBytes.length, vnMeterKeysBytes,
                vnMeterKeysLens, vnMeterKeysBytes.length, vnMeterValuesBytes,
                vnMeterValuesLens, vnMeterValuesBytes.length, sendCpu,
                managementsIpv4, managementsIpv4.length, mask, mask.length,
                vpnVlanIds, vpnVlanIds.length, applicativeStateData,
                applicativeStateData.length, false, save2Db, isStatic,
                saveToDb, unionMapping, leaseTime, agingTime, creatorUid,
                mappingsErrorCodesData, mappingsErrorCodesData.length,
                pidsAffectedData, pidsAffectedData.length,
                failedVnArrayIndexesData, failedVnArrayIndexesData.length,
                failedMeterIndexesData, failedMeterIndexesData.length,
                errorData, errorData.length, isPartyCreated);
    }

    /**
     * Defaults null addresses, masks and VLAN ids to zero-length arrays and forwards to the native
     * fastLogout with their lengths as counts. Because arguments bind by position, this method's
     * removeIfPartyHasNoMapings fills the native removeParty parameter, and partyDeleteOnNoMapings
     * fills the native removeIfPartyHasNoMapings. partyUid and logoutPartyErrorData must be
     * non-null.
     */
    public boolean fastLogout(String partyUid,
            boolean removeIfPartyHasNoMapings, long[] managementsIpv4,
            long[] mask, int[] vpnVlanIds, boolean save2Db,
            boolean partyDeleteOnNoMapings, int removerId,
            Object[] logoutPartyErrorData, boolean[] partyWasRemoved) {
        managementsIpv4 = managementsIpv4 == null ? EMPTY_LONG_A : managementsIpv4;
        mask = mask == null ? EMPTY_LONG_A : mask;
        vpnVlanIds = vpnVlanIds == null ? EMPTY_INT_A : vpnVlanIds;

        // logoutPartyErrorData.length is passed as its count, telling the native side how many
        // slots the error holder has.
        return fastLogout(partyUid.getBytes(), partyUid.length(),
                removeIfPartyHasNoMapings, managementsIpv4,
                managementsIpv4.length, mask, mask.length,
                vpnVlanIds, vpnVlanIds.length, save2Db,
                partyDeleteOnNoMapings, removerId, logoutPartyErrorData,
                logoutPartyErrorData.length, partyWasRemoved);
    }

    /**
     * Works like fastLogout(String, ...), but VPN names are encoded with convert in place of VLAN
     * ids. A null name list sends an empty byte[][] with a count of 0.
     */
    public boolean logoutWithVpn(String partyUid,
            boolean removeIfPartyHasNoMapings, long[] managementsIpv4,
            long[] mask, String[] managementsVpn, boolean save2Db,
            boolean partyDeleteOnNoMapings, int removerId,
            Object[] logoutPartyErrorData, boolean[] partyWasRemoved) {
        managementsIpv4 = managementsIpv4 == null ? EMPTY_LONG_A : managementsIpv4;
        mask = mask == null ? EMPTY_LONG_A : mask;
        byte[][] vpnManagementsStringsByteArray = null;
        int[] vpnManagementsStringsLengths = null;	

        // Each name becomes its default-charset bytes plus a byte length, the layout the native
        // logoutWithVpn takes.
        if (managementsVpn != null) {
            vpnManagementsStringsByteArray = new byte[managementsVpn.length][];
            vpnManagementsStringsLengths = new int[managementsVpn.length];
            convert(managementsVpn, vpnManagementsStringsByteArray, vpnManagementsStringsLengths);
        } else {
            vpnManagementsStringsByteArray = EMPTY_BYTES_AA;
            vpnManagementsStringsLengths = EMPTY_INT_A;
        }

        // Positional mapping is the same as in fastLogout(String, ...): the wrapper's
        // removeIfPartyHasNoMapings fills the native removeParty parameter, and
        // partyDeleteOnNoMapings fills the native removeIfPartyHasNoMapings.
        return logoutWithVpn(partyUid.getBytes(), partyUid.length(),
                removeIfPartyHasNoMapings, managementsIpv4,
                managementsIpv4.length, mask, mask.length,
                vpnManagementsStringsByteArray, vpnManagementsStringsLengths, vpnManagementsStringsByteArray.length,
                save2Db, partyDeleteOnNoMapings, removerId, logoutPartyErrorData,
                logoutPartyErrorData.length, partyWasRemoved);
    }

    /**
     * Gets the single instance of DirectLinkNativeMethods.
     * 
     * @return single instance of DirectLinkNativeMethods
     */
    protected static DirectLinkNativeMethods getInstance() {
        // The instance is created on the first call and reused afterwards. The class declares no
        // instance fields, so one object can serve every caller.
        if (methods == null) {
            methods = new DirectLinkNativeMethods();
        }

        return methods;
    }
}
