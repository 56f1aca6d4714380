/*
 * Stand-in for the SE device's subscriber (party) database (the device is a host that is not
 * rebuilt): what the agent's SM MBean (SE:name=SmmAgent) calls on the device, through the direct
 * link (DirectLinkNativeMethodsInterface) and through the native functions of the SE agent root's
 * native.idl (owners, the device's constants, SM connection state, synchronization signals), kept
 * in memory. SeNativeLayer keeps the subscribers' tunables here too.
 *
 * The device numbers its party error codes (CcConstDb.party.*) in the order of
 * se.smm.ErrorCode.INTERFACE_NAMES; it runs stand-alone (no redundancy peer).
 */
package standin.device;

import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.se.smm.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SeSubscriberDatabase implements DirectLinkNativeMethodsInterface {

    private static final Logger logcat = Logger.getLogger(SeSubscriberDatabase.class);

    /** The redundancy states of the device, in the order of their constants' codes. */
    private static final String[] REDUNDANCY_STATES = { "Init", "Active", "Stadnby", "Failure", "ForceFailure",
            "Standalone", "HandshakeNe", "ConfigMismatch" };
    private static final int STANDALONE = 5;
    /** The connection mode of the line card: inline (1). */
    private static final int INLINE = 1;

    /** The owners (managers) of subscribers that the device knows, by id. */
    private static final String[] OWNERS = { "sm", "cli", "super", "dontcare" };
    private static final int DEFAULT_SCMP_ID = 100;
    private static final String DEFAULT_SCMP_NAME = "default";

    /** The device's constants database: name -> value. */
    private final Map constants = new HashMap();

    /** name -> Party */
    final Map parties = new HashMap();

    /** notification code -> enabled */
    private final Map notificationStatus = new HashMap();

    private boolean smConnectionUp = false;

    /** Where the device's subscriber management towards its managers runs (SeSubscriberManagement). */
    SeSubscriberManagement management;
    private int smFailureTimeout = 0;

    public SeSubscriberDatabase() {
        for (int i = 0; i < OWNERS.length; i++) {
            constants.put("CcDb.party." + OWNERS[i] + "OwnerId", String.valueOf(i + 1));
        }
        constants.put("CcDb.party.defaultScmpId", String.valueOf(DEFAULT_SCMP_ID));
        constants.put("CcDb.party.defaultScmpName", DEFAULT_SCMP_NAME);
        for (int i = 0; i < REDUNDANCY_STATES.length; i++) {
            constants.put("CcConstDb.topology.redundancyStatus" + REDUNDANCY_STATES[i], String.valueOf(i));
        }
        for (int i = 0; i < ErrorCode.UNRECOGNIZED_ERR_IND; i++) {
            constants.put(ErrorCode.INTERFACE_NAMES[i], String.valueOf(i));
        }
    }

    /** One subscriber of the device. */
    static final class Party {
        final Map tunables = new HashMap();
        /** {ip, mask} pairs */
        final List mappings = new ArrayList();
        /** IPv6 mappings: {high 64 bits, low 64 bits, prefix} */
        final List mappings6 = new ArrayList();
        final List vpns = new ArrayList();
        int owner;
        boolean isStatic;
        byte[] state;

        /** Whether the subscriber is mapped to an address (IPv4 or IPv6). */
        boolean mapped() {
            return !mappings.isEmpty() || !mappings6.isEmpty();
        }
    }

    // ---- native functions (SeNativeLayer hands these to run) ----

    /** Runs the native function name; false when it is none of the subscriber database's. */
    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("BOX_dbGetInterface")) {
            String value;
            synchronized (this) {
                value = (String) constants.get(c.string("name"));
            }
            if (value == null) {
                throw new IllegalArgumentException("no database interface " + c.string("name"));
            }
            c.set("value", value);
        } else if (name.equals("JDMK_setNotificationStatus")) {
            String[] codes = c.strings("notificationCodes");
            synchronized (this) {
                for (int i = 0; i < codes.length; i++) {
                    notificationStatus.put(Integer.valueOf(codes[i].trim()), Boolean.valueOf(c.bool("status")));
                }
            }
        } else if (name.equals("LC_getTopologyInfoFields")) {
            c.set("status", new Integer(STANDALONE));
            c.set("connectionMode", new Integer(INLINE));
        } else if (name.equals("PRT_getNumParties")) {
            long introduced = 0;
            long all;
            synchronized (this) {
                all = parties.size();
                for (Iterator it = parties.values().iterator(); it.hasNext();) {
                    if (((Party) it.next()).mapped()) {
                        introduced++;
                    }
                }
            }
            // anonymous subscribers are the ones the device makes for traffic of unknown addresses: the stand-in does not count them
            c.set("numParties", new Long(all));
            c.set("currentNumAnonymous", new Long(0));
            c.set("currentNumIntroduced", new Long(introduced));
        } else if (name.equals("PRT_getNumPartiesWithFlows")) {
            // no traffic passes the stand-in device: no subscriber has flows
            c.set("numPartiesWithFlows", new Long(0));
        } else if (name.equals("LC_setSMFailureTimeout")) {
            synchronized (this) {
                smFailureTimeout = (int) c.number("timeout");
            }
        } else if (name.equals("PRT_removeParty")) {
            synchronized (this) {
                Party party = (Party) parties.get(c.string("partyName"));
                if (party == null || party.isStatic && !c.bool("evenIfStatic")) {
                    throw new IllegalArgumentException((party == null ? "no subscriber named " : "static subscriber ")
                            + c.string("partyName"));
                }
                parties.remove(c.string("partyName"));
            }
        } else if (name.equals("PRT_findNextPid")) {
            // the device's pids: 1 on, in name order; 0xFFFFFFFF starts and ends
            long next = c.number("pid") == 0xFFFFFFFFL ? 1 : c.number("pid") + 1;
            synchronized (this) {
                c.set("foundPid", new Long(next <= parties.size() ? next : 0xFFFFFFFFL));
            }
        } else if (name.equals("PRT_getPartyName")) {
            synchronized (this) {
                c.set("partyName", byPid().get((int) c.number("pid") - 1));
            }
        } else if (name.equals("PRT_findParty")) {
            synchronized (this) {
                int place = byPid().indexOf(c.string("partyName"));
                if (place < 0) {
                    throw new IllegalArgumentException("no subscriber named " + c.string("partyName"));
                }
                c.set("pid", new Long(place + 1));
            }
        } else if (name.equals("PRT_GetSubscriberOnlineStaus")) {
            // online: mapped to an address (logged in, or spawned by its traffic)
            synchronized (this) {
                Object partyName = byPid().get((int) c.number("pid") - 1);
                c.set("onlineStatus", Boolean.valueOf(((Party) parties.get(partyName)).mapped()));
            }
        } else if (name.equals("PRT_setVariablesValue")) {
            String[] names = c.strings("names");
            String[] values = c.strings("values");
            synchronized (this) {
                Map tunables = tunables(c.string("partyName"), c.bool("createIfNotExists"));
                for (int i = 0; i < names.length; i++) {
                    tunables.put(names[i], values[i]);
                }
            }
        } else if (name.equals("PRT_setSmConnectionState")) {
            synchronized (this) {
                smConnectionUp = c.bool("up");
            }
            logcat.info("SM connection " + (c.bool("up") ? "up" : "down"));
        } else {
            return false;
        }
        return true;
    }

    /** The names of the subscribers in the order of their pids (1 on). */
    private List byPid() {
        return new ArrayList(new java.util.TreeSet(parties.keySet()));
    }

    /** The tunables of a subscriber (created on request; else an unknown one is refused). */
    synchronized Map tunables(String partyName, boolean create) {
        Party party = (Party) parties.get(partyName);
        if (party == null) {
            if (!create) {
                throw new IllegalArgumentException("no subscriber named " + partyName);
            }
            party = new Party();
            parties.put(partyName, party);
        }
        return party.tunables;
    }

    /** A new application starts with no subscribers. */
    synchronized void clear() {
        parties.clear();
    }

    // ---- the direct link: login and logout ----

    /**
     * Logs a subscriber in: creates it when asked (else an unknown one is an error), sets its
     * tunables and maps it to the IP ranges (added to its mappings, or replacing them); an IP range
     * mapped to another subscriber moves to this one.
     */
    public synchronized boolean loginWithVpn1(String operation, String[] tuneables, String[] values,
            long[] panavigroupid, long[] flags, String[] paxConfigsByString, byte[] appParams, int loginAttemptId,
            boolean holding, boolean cleanPassword, boolean tmpPassword, boolean isSecondary, boolean localOnly,
            long gatewayId, long userId, int duration, long[] avoid2, long[] avoid3, long[] avoid4, long[] avoid5,
            Object[] axOutputParams_, boolean[] waitToRespond) {
        // name, tunable names and values, ips, masks, vpns, state, cpu, -, create, static, save,
        // additive mappings, auto logout time, aging time, owner; out: error codes, subscribers and
        // value indexes affected, their count, error text, subscriber created
        return login(operation, tuneables, values, panavigroupid, flags, null, null, paxConfigsByString, appParams,
                cleanPassword, tmpPassword, localOnly, duration, avoid2, avoid5, axOutputParams_, waitToRespond);
    }

    /** As loginWithVpn1, with IPv6 ranges as well: four 32-bit words of ips6 and a prefix each. */
    private boolean login(String name, String[] names, String[] values, long[] ips, long[] masks, int[] ips6,
            byte[] prefixes6, String[] vpns, byte[] state, boolean create, boolean isStatic, boolean additive,
            int owner, long[] errorCodes, long[] errorCount, Object[] errorData, boolean[] created) {
        errorCount[0] = 0;
        created[0] = false;
        if (name == null || name.length() == 0) {
            return error(ErrorCode.PARTY_NAME_IND, "no subscriber name", errorCodes, errorCount, errorData);
        }
        Party party = (Party) parties.get(name);
        if (party == null) {
            if (!create) {
                return error(ErrorCode.PARTY_NOT_EXIST_IND, "no subscriber named " + name, errorCodes, errorCount,
                        errorData);
            }
            party = new Party();
            party.owner = owner;
            party.isStatic = isStatic;
            parties.put(name, party);
            created[0] = true;
        }
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                party.tunables.put(names[i], values[i]);
            }
        }
        if (!additive) {
            party.mappings.clear();
            party.mappings6.clear();
            party.vpns.clear();
        }
        if (ips != null) {
            for (int i = 0; i < ips.length; i++) {
                long[] mapping = { ips[i], masks[i] };
                unmap(mapping);
                party.mappings.add(mapping);
            }
        }
        for (int i = 0; ips6 != null && i < prefixes6.length; i++) {
            long[] mapping = { (long) ips6[4 * i] << 32 | ips6[4 * i + 1] & 0xFFFFFFFFL,
                    (long) ips6[4 * i + 2] << 32 | ips6[4 * i + 3] & 0xFFFFFFFFL, prefixes6[i] & 0xFF };
            unmap(mapping);
            party.mappings6.add(mapping);
        }
        if (vpns != null) {
            for (int i = 0; i < vpns.length; i++) {
                party.vpns.add(vpns[i]);
            }
        }
        if (state != null) {
            party.state = state;
        }
        logcat.info("login of " + name + ": " + party.mappings.size() + " IP mappings, " + party.mappings6.size()
                + " IPv6 mappings, tunables " + party.tunables);
        return true;
    }

    /** Takes the IP range (IPv4 or IPv6) off the subscriber that has it. */
    private void unmap(long[] mapping) {
        for (Iterator it = parties.values().iterator(); it.hasNext();) {
            Party other = (Party) it.next();
            for (Iterator m = (mapping.length == 2 ? other.mappings : other.mappings6).iterator(); m.hasNext();) {
                if (java.util.Arrays.equals((long[]) m.next(), mapping)) {
                    m.remove();
                }
            }
        }
    }

    /**
     * Logs a subscriber out of the IP ranges and VPNs given; removes it when asked, or when it has
     * no mappings left and that was asked.
     */
    public synchronized boolean logoutWithVpn(String data, boolean holding, long[] flags, long[] avoid1,
            String[] vpns, boolean localOnly, boolean relayParams, int accessToken, Object[] axOutputParams_,
            boolean[] waitToRespond) {
        // name, remove subscriber, ips, masks, vpns, save, remove on no more mappings, owner;
        // out: error text, subscriber removed
        waitToRespond[0] = false;
        Party party = (Party) parties.get(data);
        if (party == null) {
            axOutputParams_[0] = ErrorCode.getDefaultErrorCode(ErrorCode.PARTY_NOT_EXIST_IND).getDescription() + ": "
                    + data;
            return false;
        }
        for (int i = 0; i < flags.length; i++) {
            for (Iterator m = party.mappings.iterator(); m.hasNext();) {
                long[] mapped = (long[]) m.next();
                if (mapped[0] == flags[i] && mapped[1] == avoid1[i]) {
                    m.remove();
                }
            }
        }
        party.vpns.removeAll(java.util.Arrays.asList(vpns));
        if (holding || (relayParams && party.mappings.isEmpty() && party.vpns.isEmpty())) {
            parties.remove(data);
            waitToRespond[0] = true;
            management.partyClosed(data);
        }
        logcat.info("logout of " + data + (waitToRespond[0] ? ": removed" : ": " + party.mappings.size()
                + " IP mappings left"));
        return true;
    }

    private static boolean error(int index, String text, long[] errorCodes, long[] errorCount, Object[] errorData) {
        errorCodes[0] = index;
        errorCount[0] = 1;
        errorData[0] = ErrorCode.getDefaultErrorCode(index).getDescription() + ": " + text;
        return false;
    }

    /** The device's global tunables and lookup tables, which the direct link's tunable calls set. */
    SeServiceConfiguration serviceConfiguration;

    // ---- direct link calls the stand-in device does not take ----

    private static UnsupportedOperationException notOnStandIn(String call) {
        return new UnsupportedOperationException("the stand-in SE device has no direct link call " + call);
    }

    public boolean setTuneables(int numOfTuneables, String[] names, String[] values, Object[] axOutputParams_) {
        return serviceConfiguration.setTuneables(names, values, axOutputParams_);
    }

    public boolean getTuneables(int numOfTuneables, String[] names, String[] values, boolean[] getAll,
            Object[] axOutputParams_) {
        throw notOnStandIn("getTuneables");
    }

    public boolean setTuneableValuesCompressed(long numOfTuneables, long rmlDataIndex, long metaDataVersion,
            String[] names, long[] values, Object[] axOutputParams_) {
        return serviceConfiguration.setTuneableValuesCompressed(rmlDataIndex, metaDataVersion, names, values,
                axOutputParams_);
    }

    public boolean getTuneableValuesCompressed(long numOfTuneables, long startIndex, long rmlDataIndex,
            long metaDataVersion, long[] indexes, boolean[] indexesToRetrieve, String[] names, long[] values,
            Object[] axOutputParams_) {
        throw notOnStandIn("getTuneableValuesCompressed");
    }

    public boolean getTuneableData(long numOfTuneables, String name, long[] indexes, Object[] axOutputParams_) {
        return serviceConfiguration.getTuneableData(name, indexes, axOutputParams_);
    }

    public boolean overwriteManyLookupValues(long length, String tableName, String[] keys, String[] values,
            Object[] axOutputParams_) {
        return serviceConfiguration.overwriteManyLookupValues(tableName, keys, values, axOutputParams_);
    }

    public boolean removeManyLookupValues(long length, String tableName, String[] keys, Object[] axOutputParams_) {
        throw notOnStandIn("removeManyLookupValues");
    }

    public boolean getFirstLookupKeyValue(long length, String tableName, String[] keys, boolean[] keysOutput,
            Object[] axOutputParams_) {
        throw notOnStandIn("getFirstLookupKeyValue");
    }

    public boolean getNextLookupBulk(long length, String tableName, String startPoint, long max, long[] more,
            String[] keys, String[] values, Object[] axOutputParams_) {
        throw notOnStandIn("getNextLookupBulk");
    }

    public boolean fastPullResponse(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength,
            byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength, int respBodyArrayByteBufferSize,
            byte[][] respEmbdsArrayByteBuffer, int[] respEmbdsArrayByteBufferLength, int respEmbdsArrayByteBufferSize,
            byte[][] voArray, int[] voArrayLength, int voArraySize, byte[][] statusArray, int[] statusArrayLength,
            int statusArraySize, int pullResponseType, long[] pullClReq, int pullClReqLength, long[] pullVoReq,
            int pullVoReqLength, int[] chVOArrayLen, int chVOArrayLenCount, byte[] statusArray1,
            int statusArray1Length, boolean lastBatch, long gatewayId, long userId, int duration, long[] groupId,
            int groupIdCount, long[] roleId, int roleIdCount, long[] roles, int rolesCount, long[] vpnId,
            int vpnIdCount, Object[] axOutputParams_, int respDestMemBufferIndex) {
        throw notOnStandIn("fastPullResponse");
    }

    public boolean fastPullResponse1(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength,
            byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength, int respBodyArrayByteBufferSize,
            byte[][] voArray, int[] voArrayLength, int voArraySize, int pullClReqLength, long[] voIdArray,
            int voIdArraySize, long[] pullVoReq, int pullVoReqLength, int[] chVOArrayLen, int chVOArrayLenCount,
            byte[] statusArray1, int statusArray1Length, boolean lastBatch, long gatewayId, long userId,
            int duration, long[] groupId, int groupIdCount, long[] roleId, int roleIdCount, long[] roles,
            int rolesCount, long[] vpnId, int vpnIdCount, Object[] axOutputParams_, int respDestMemBufferIndex) {
        // a manager's answer to a pull request (SeSubscriberManagement.trafficFrom): old (anonymous) and new
        // name, tunable names and values, cpu, ips, masks, vpns, state, additive mappings, auto logout time, -,
        // owner; out: error codes, subscribers and value indexes affected, their count, error text. The new
        // subscriber is logged in with the address; the anonymous one was never kept.
        synchronized (this) {
            return login(new String(respHeader, 0, respHeaderLength),
                    strings(respBodyArrayByteBuffer, respBodyArrayByteBufferLength, respBodyArrayByteBufferSize),
                    strings(voArray, voArrayLength, voArraySize), voIdArray, pullVoReq, null, null, null,
                    statusArray1, true, false, lastBatch, duration, groupId, vpnId, axOutputParams_, new boolean[1]);
        }
    }

    private static String[] strings(byte[][] bytes, int[] lengths, int count) {
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = new String(bytes[i], 0, lengths[i]);
        }
        return strings;
    }

    public boolean fastPullResponseEsa1(byte[] response, int responseLength, byte[] respHeader,
            int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] voArray, int[] voArrayLength, int voArraySize,
            int pullClReqLength, long[] voIdArray, int voIdArraySize, long[] pullVoReq, int pullVoReqLength,
            int[] chVOArrayLen, int chVOArrayLenCount, byte[] statusArray1, int statusArray1Length,
            boolean lastBatch, long gatewayId, long userId, int duration, long[] groupId, int groupIdCount,
            long[] roleId, int roleIdCount, byte[] esaArray, int esaArrayLength, byte[] esaKeyArray,
            int esaKeyArrayLength, byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
            long[] esaIdArray, int esaIdArraySize, long[] esaTimeArray, int esaTimeArraySize, long[] peerIdArray,
            int peerIdArraySize, long[] roles, int rolesCount, Object[] axOutputParams_, int respDestMemBufferIndex) {
        throw notOnStandIn("fastPullResponseEsa1");
    }

    public boolean fastPullResponseEsa(byte[] response, int responseLength, byte[] respHeader,
            int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] respEmbdsArrayByteBuffer, int[] respEmbdsArrayByteBufferLength,
            int respEmbdsArrayByteBufferSize, byte[][] voArray, int[] voArrayLength, int voArraySize,
            byte[][] statusArray, int[] statusArrayLength, int statusArraySize, int pullResponseType,
            long[] pullClReq, int pullClReqLength, long[] pullVoReq, int pullVoReqLength, int[] chVOArrayLen,
            int chVOArrayLenCount, byte[] statusArray1, int statusArray1Length, boolean lastBatch, long gatewayId,
            long userId, int duration, long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
            byte[] esaArray, int esaArrayLength, byte[] esaKeyArray, int esaKeyArrayLength, byte[][] esaValueArray,
            int[] esaValueArrayLength, int esaValueArraySize, long[] esaIdArray, int esaIdArraySize,
            long[] esaTimeArray, int esaTimeArraySize, long[] peerIdArray, int peerIdArraySize, long[] roles,
            int rolesCount, Object[] axOutputParams_, int respDestMemBufferIndex) {
        throw notOnStandIn("fastPullResponseEsa");
    }

    public boolean fastPullResponseEsaRP(byte[] response, int responseLength, byte[] respHeader,
            int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] respEmbdsArrayByteBuffer, int[] respEmbdsArrayByteBufferLength,
            int respEmbdsArrayByteBufferSize, byte[][] voArray, int[] voArrayLength, int voArraySize,
            byte[][] statusArray, int[] statusArrayLength, int statusArraySize, int pullResponseType,
            long[] pullPicsReq, int pullPicsReqLength, long[] pullInquiryResp, int pullInquiryRespLength,
            int[] esaStatusCodes, int esaStatusCodesCount, byte[] statusArray1, int statusArray1Length,
            boolean lastBatch, long gatewayId, long userId, int duration, long[] groupId, int groupIdCount,
            long[] roleId, int roleIdCount, byte[] esaArray, int esaArrayLength, byte[] esaKeyArray,
            int esaKeyArrayLength, byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
            int[] esaProviderStatuses, long[] esaIdArray, int esaIdArraySize, long[] esaTimeArray,
            int esaTimeArraySize, long[] peerIdArray, int peerIdArraySize, long[] roles, int rolesCount,
            Object[] axOutputParams_, int respDestMemBufferIndex) {
        throw notOnStandIn("fastPullResponseEsaRP");
    }

    public boolean fastLogout(byte[] logout, int logoutLength, boolean authTokenExists, long[] authTokenUserId,
            int authTokenUserIdCount, long[] authTokenTimeStamp, int authTokenTimeStampCount, int[] routingProtocol,
            int routingProtocolCount, boolean clearPassword, boolean notify, int accessToken,
            Object[] axOutputParams_, int respDestMemBufferIndex, boolean[] wait) {
        throw notOnStandIn("fastLogout");
    }

    public boolean logoutWithVpn(byte[] logout, int logoutLength, boolean authTokenExists, long[] authTokenUserId,
            int authTokenUserIdCount, long[] authTokenTimeStamp, int authTokenTimeStampCount, byte[][] authToken,
            int[] authTokenLength, int authTokenCount, boolean clearPassword, boolean notify, int accessToken,
            Object[] axOutputParams_, int respDestMemBufferIndex, boolean[] wait) {
        throw notOnStandIn("logoutWithVpn");
    }

    public boolean vpnLogin(byte[] vpnLogin, int vpnLoginLength, int allowTokens, long[] allowIds,
            int[] allowIdsTypes, int allowIdsLength, int[] vpns, int vpnsLength, int loginAttemptId,
            boolean localVpnOnly, long[] avoidUserId, int avoidUserIdLength, long[] avoidVpns, int avoidVpnsLength,
            Object[] axOutputParams_, int respDestMemBufferIndex, boolean[] waitToRespond) {
        throw notOnStandIn("vpnLogin");
    }

    public boolean vpnLoginRP(byte[] vpnLogin, int vpnLoginLength, int allowTokens, long[] allowIds,
            int[] allowIdsTypes, int allowIdsLength, int[] vpns, int vpnsLength, int loginAttemptId,
            boolean localVpnOnly, long[] avoidUserId, int avoidUserIdLength, long[] avoidVpns, int avoidVpnsLength,
            Object[] axOutputParams_, int respDestMemBufferIndex, boolean[] waitToRespond, int[] avoidGeneralVpns) {
        throw notOnStandIn("vpnLoginRP");
    }

    public boolean vpnLogout(byte[] vpnLogout, int vpnLogoutLength, long[] allowIds, int[] allowIdsTypes,
            int allowIdsLength, int[] vpns, int vpnsLength, boolean localVpnOnly, boolean notify, int accessToken,
            Object[] axOutputParams_, int respDestMemBufferIndex, boolean[] waitToRespond) {
        throw notOnStandIn("vpnLogout");
    }

    public boolean runPartyHandler(long userId, String fxnName, String[] owidArr, String[] paramArr,
            long paramArrLen, Object[] axOutputParams_) {
        // handler index, subscriber, in parameters, out parameters, their number; out: error text
        return management.runPartyHandler(userId, fxnName, owidArr, paramArr, paramArrLen, axOutputParams_);
    }

    public boolean runGlobalHandler(long userId, boolean relayToAllUsers, int pertinentUserProp, String[] owidArr,
            String[] paramArr, long paramArrLen, Object[] axOutputParams_) {
        throw notOnStandIn("runGlobalHandler");
    }

    public boolean fastLogin(byte[] login, int loginLength, byte[][] authToken, int[] authTokenLength,
            int authTokenCount, byte[][] ntlm, int[] ntlmLength, int ntlmCount, byte[][] ntHash, int[] ntHashLength,
            int ntHashCount, byte[][] ntHash2, int[] ntHash2Length, int ntHash2Count, int loginAttemptId,
            long[] avoidUserId, int avoidUserIdLength, long[] avoidVpns, int avoidVpnsLength, int[] flags,
            int flagsCount, byte[] appParams, int appParamsSize, boolean otherSideHanging, boolean clearPassword,
            boolean resetPassword, boolean isSecondaryVpn, boolean localVpnOnly, long gatewayId, long userId,
            int accessToken, long[] groupId, int groupIdCount, long[] roleId, int roleIdCount, long[] roles,
            int rolesCount, long[] vpnId, int vpnIdCount, Object[] axOutputParams_, int respDestMemBufferIndex,
            boolean[] waitToRespond) {
        throw notOnStandIn("fastLogin");
    }

    public boolean loginWithVpn(String operation, String[] authToken, String[] ntlm, String[] ntHash,
            String[] ntHash2, long[] flags, long[] avoid1, String[] tuneables, byte[] appParams, int loginAttemptId,
            boolean otherSideHanging, boolean clearPassword, boolean resetPassword, boolean isSecondaryVpn,
            boolean localVpnOnly, long gatewayId, long userId, int duration, long[] avoid2, long[] avoid3,
            long[] avoid4, long[] avoid5, Object[] axOutputParams_, boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpn");
    }

    public boolean loginWithVpnRP(String operation, String[] authToken, String[] ntlm, String[] ntHash,
            String[] ntHash2, long[] flags, long[] avoid1, String[] tuneables, byte[] appParams, int loginAttemptId,
            boolean otherSideHanging, boolean clearPassword, boolean resetPassword, boolean isSecondaryVpn,
            boolean localVpnOnly, long gatewayId, long userId, int duration, int[] avoid6, long[] avoid2,
            long[] avoid3, long[] avoid4, long[] avoid5, Object[] axOutputParams_, boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpnRP");
    }

    public boolean loginWithVpnEsa(String operation, String[] authToken, String[] ntlm, String[] ntHash,
            String[] ntHash2, long[] flags, long[] avoid1, String[] tuneables, byte[] appParams, int loginAttemptId,
            boolean otherSideHanging, boolean clearPassword, boolean resetPassword, boolean isSecondaryVpn,
            boolean localVpnOnly, long gatewayId, long userId, int duration, long[] avoid3, long[] avoid4,
            byte[] esaParams, byte[] esaKeyParams, String[] esaValueParams, long[] esaHostPortParams,
            long[] esaStatusParams, long[] esaTimestampParams, long[] esaExpiryParams, Object[] axOutputParams_,
            boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpnEsa");
    }

    public boolean loginWithVpnEsaRP(String operation, String[] authToken, String[] ntlm, String[] ntHash,
            String[] ntHash2, long[] flags, long[] avoid1, String[] tuneables, byte[] appParams, int loginAttemptId,
            boolean otherSideHanging, boolean clearPassword, boolean resetPassword, boolean isSecondaryVpn,
            boolean localVpnOnly, long gatewayId, long userId, int duration, long[] avoid3, long[] avoid4,
            byte[] esaParams, byte[] esaKeyParams, String[] esaValueParams, int[] esaProviderStatuses,
            long[] esaHostPortParams, long[] esaStatusParams, long[] esaTimestampParams, long[] esaExpiryParams,
            Object[] axOutputParams_, boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpnEsaRP");
    }

    public boolean loginWithVpnEsa1(String operation, String[] tuneables, String[] values, long[] panavigroupid,
            long[] flags, String[] paxConfigsByString, byte[] appParams, int loginAttemptId, boolean holding,
            boolean cleanPassword, boolean tmpPassword, boolean isSecondary, boolean localOnly, long gatewayId,
            long userId, int duration, long[] avoid3, long[] avoid4, byte[] esaParams, byte[] esaKeyParams,
            String[] esaValueParams, long[] esaHostPortParams, long[] esaStatusParams, long[] esaTimestampParams,
            long[] esaExpiryParams, Object[] axOutputParams_, boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpnEsa1");
    }

    public boolean fastLogin(String operation, String[] authToken, String[] ntlm, String[] ntHash,
            String[] ntHash2, long[] flags, long[] avoid1, int[] statuses, byte[] appParams, int loginAttemptId,
            boolean holding, boolean cleanPassword, boolean tmpPassword, boolean isSecondary, boolean localOnly,
            long gatewayId, long userId, int duration, long[] avoid2, long[] avoid3, long[] avoid4, long[] avoid5,
            Object[] axOutputParams_, boolean[] waitToRespond) {
        throw notOnStandIn("fastLogin");
    }

    public boolean fastLogout(String data, boolean holding, long[] flags, long[] avoid1, int[] flags2,
            boolean localOnly, boolean relayParams, int accessToken, Object[] axOutputParams_,
            boolean[] waitToRespond) {
        throw notOnStandIn("fastLogout");
    }

    public boolean loginWithVpnEsaIPV6(byte[] ntlm, int ntlmLength, byte[][] authToken, int[] authTokenLength,
            int authTokenLengthCount, byte[][] ntHash, int[] ntHashLength, int ntHashLengthCount, int loginAttemptId,
            int[] flags, byte[] appParams, int appParamsSize, byte[][] tuneables, int[] tuneablesSize,
            int tuneablesCount, byte[] peerRouters, int peerRoutersSize, boolean otherSideHanging,
            boolean clearPassword, boolean resetPassword, boolean isSecondaryVpn, boolean localVpnOnly,
            long gatewayId, long userId, int measuredIpv6Ver, int loginVersion, long[] panavigroupid, long[] guids,
            byte[] esaParams, byte[][] esaValueParams, int[] esaValueParamsSize, long[] esaTimestamps,
            int esaTimestampsCount, long[] esaHostPorts, int esaHostPortsCount, long[] esaStatuses,
            int esaStatusesCount, long[] esaServicePorts, int esaServicePortsCount, Object[] axOutputParams_,
            int respDestMemBufferIndex, boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpnEsaIPV6");
    }

    public boolean loginWithVpnEsaIPV6RP(byte[] ntlm, int ntlmLength, byte[][] authToken, int[] authTokenLength,
            int authTokenLengthCount, byte[][] ntHash, int[] ntHashLength, int ntHashLengthCount, int loginAttemptId,
            int[] flags, byte[] appParams, int appParamsSize, byte[][] tuneables, int[] tuneablesSize,
            int tuneablesCount, byte[] peerRouters, int peerRoutersSize, boolean otherSideHanging,
            boolean clearPassword, boolean resetPassword, boolean isSecondaryVpn, boolean localVpnOnly,
            long gatewayId, long userId, int measuredIpv6Ver, int loginVersion, long[] panavigroupid, long[] guids,
            byte[] esaParams, byte[][] esaValueParams, int[] esaValueParamsSize, int[] statuses,
            long[] esaTimestamps, int esaTimestampsCount, long[] esaHostPorts, int esaHostPortsCount,
            long[] esaStatuses, int esaStatusesCount, long[] esaServicePorts, int esaServicePortsCount,
            Object[] axOutputParams_, int respDestMemBufferIndex, boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpnEsaIPV6RP");
    }

    public boolean loginWithVpnIPV6(byte[] ntlm, int ntlmLength, byte[][] authToken, int[] authTokenLength,
            int authTokenLengthCount, byte[][] ntHash, int[] ntHashLength, int ntHashLengthCount, int loginAttemptId,
            int[] flags, byte[] appParams, int appParamsSize, byte[][] tuneables, int[] tuneablesSize,
            int tuneablesCount, byte[] peerRouters, int peerRoutersSize, boolean otherSideHanging,
            boolean clearPassword, boolean resetPassword, boolean isSecondaryVpn, boolean localVpnOnly,
            long gatewayId, long userId, int loginVersion, long[] panavigroupid, int panavigroupidCount,
            long[] guids, int guidsCount, long[] roles, int rolesCount, long[] esaServicePortsParams,
            int esaServicePortsParamsCount, Object[] axOutputParams_, int respDestMemBufferIndex,
            boolean[] waitToRespond) {
        throw notOnStandIn("loginWithVpnIPV6");
    }

    public boolean fastPullResponseEsaIPV6(byte[] response, int responseLength, byte[] respHeader,
            int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] voArray, int[] voArrayLength, int voArraySize,
            int pullResponseType, int[] pullClReq, byte[] pullClReqIpv6, int pullClReqLength, int[] chVOArrayLen,
            int chVOArrayLenCount, byte[] statusArray1, int statusArray1Length, boolean lastBatch, long gatewayId,
            long userId, int duration, long[] groupId, int groupIdCount, long[] roleId, int roleIdCount,
            byte[] esaArray, int esaArrayLength, byte[] esaKeyArray, int esaKeyArrayLength, byte[][] esaValueArray,
            int[] esaValueArrayLength, int esaValueArraySize, long[] esaIdArray, int esaIdArraySize,
            long[] esaTimeArray, int esaTimeArraySize, long[] roles, int rolesCount, long[] peerIdArray,
            int peerIdArraySize, Object[] axOutputParams_, int respDestMemBufferIndex) {
        throw notOnStandIn("fastPullResponseEsaIPV6");
    }

    public boolean fastPullResponseEsaIPV6RP(byte[] response, int responseLength, byte[] respHeader,
            int respHeaderLength, byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength,
            int respBodyArrayByteBufferSize, byte[][] voArray, int[] voArrayLength, int voArraySize,
            int pullResponseType, int[] pullPicsReq, byte[] pullPicsReqIpv6, int pullPicsReqLength,
            int[] esaStatusCodes, int esaStatusCodesCount, byte[] statusArray1, int statusArray1Length,
            boolean lastBatch, long gatewayId, long userId, int duration, long[] groupId, int groupIdCount,
            long[] roleId, int roleIdCount, byte[] esaArray, int esaArrayLength, byte[] esaKeyArray,
            int esaKeyArrayLength, byte[][] esaValueArray, int[] esaValueArrayLength, int esaValueArraySize,
            int[] esaProviderStatuses, long[] esaIdArray, int esaIdArraySize, long[] esaTimeArray,
            int esaTimeArraySize, long[] peerIdArray, int peerIdArraySize, long[] roles, int rolesCount,
            Object[] axOutputParams_, int respDestMemBufferIndex) {
        throw notOnStandIn("fastPullResponseEsaIPV6RP");
    }

    public boolean fastPullResponseIPV6(byte[] response, int responseLength, byte[] respHeader, int respHeaderLength,
            byte[][] respBodyArrayByteBuffer, int[] respBodyArrayByteBufferLength, int respBodyArrayByteBufferSize,
            byte[][] voArray, int[] voArrayLength, int voArraySize, int pullResponseType, int[] pullClReq,
            byte[] pullClReqIpv6, int pullClReqLength, int[] chVOArrayLen, int chVOArrayLenCount,
            byte[] statusArray1, int statusArray1Length, boolean lastBatch, long gatewayId, long userId,
            int duration, long[] groupId, int groupIdCount, long[] roleId, int roleIdCount, long[] roles,
            int rolesCount, long[] vpnId, int vpnIdCount, Object[] axOutputParams_, int respDestMemBufferIndex) {
        // a manager's answer to an IPv6 pull request (SeSubscriberManagement.trafficFrom6), as fastPullResponse1
        // with the IPv6 ranges: four 32-bit words each and their prefixes, in place of ips and masks
        synchronized (this) {
            return login(new String(respHeader, 0, respHeaderLength),
                    strings(respBodyArrayByteBuffer, respBodyArrayByteBufferLength, respBodyArrayByteBufferSize),
                    strings(voArray, voArrayLength, voArraySize), null, null, pullClReq, pullClReqIpv6, null,
                    statusArray1, true, false, lastBatch, duration, groupId, vpnId, axOutputParams_, new boolean[1]);
        }
    }

    public boolean fastLogoutIpv6(byte[] logout, int logoutLength, boolean authTokenExists, int[] authTokens,
            byte[] authTokens1, int authTokensVersion, int[] routingProtocol, int routingProtocolCount,
            boolean clearPassword, boolean notify, int accessToken, Object[] axOutputParams_,
            int respDestMemBufferIndex, boolean[] waitToRespond) {
        throw notOnStandIn("fastLogoutIpv6");
    }

    public boolean logoutWithVpnIpv6(byte[] logout, int logoutLength, boolean isRemove, int[] vpns,
            byte[] mapSessionId, int mapSessionIdVersion, byte[][] authToken, int[] authTokenLen, int authTokenCount,
            boolean clearPassword, boolean notify, int accessToken, Object[] axOutputParams_,
            int respDestMemBufferIndex, boolean[] waitToRespond) {
        throw notOnStandIn("logoutWithVpnIpv6");
    }
}
