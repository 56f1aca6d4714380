/*
 * Shared integer codes for the SCE API PRPC layer, and the string tables they index. The
 * notification type codes 0 to 7 are positions in TYPES, so TYPES[QUOTA_DEPLETED] gives
 * "sce.api.quota.depleted". The listener codes 0 to 2 are positions in LISTENER_NAMES in the same
 * way. The notification constructors look up their type string by code, so each code and its
 * string must stay in the same slot.
 */
package com.lanravo.sce;

/**
 * This class holds SCE API PRPC constants
 */
public class PrpcApiHelperConstants {
    public static final int QUOTA_STATUS = 0;               // Quota status
    public static final int QUOTA_DEPLETED = 1;             // Quota volume depleted
    public static final int QUOTA_THRESHOLD = 2;            // default threshold reached
    public static final int GET_BULK_RESPONSE = 3;

    public static final int QUOTA_STATUS_BULK = 4;          // response to bulk get
    public static final int QUOTA_DEPLETED_BULK = 5;        // response to bulk get
    public static final int QUOTA_THRESHOLD_BULK = 6;       // response to bulk get
    public static final int QUOTA_STATE_RESTORE = 7;        // state restore for quota notifications


    /**
     * The order must match the type codes above one to one. A new code needs its string added at
     * that index, or TYPES[nType] throws ArrayIndexOutOfBoundsException for it.
     */
    public static final String[] TYPES = {"sce.api.quota.status",
                                          "sce.api.quota.depleted",
                                          "sce.api.quota.threshold",
                                          "sce.api.bulk.response",
                                          "sce.api.bulk.quota.status",
                                          "sce.api.bulk.quota.depleted",
                                          "sce.api.bulk.quota.threshold",
                                          "sce.api.quota.stateRestore"
    };

    public static final int DEFAULT_API_DISCONNECT_TIMEOUT = 60000; // 60 seconds in ms

    public static final short LOGIN_PULL_LISTENER      = 0;
    public static final short LOGOUT_LISTENER          = 1;
    public static final short QUOTA_LISTENER           = 2;

    /**
     * Indexed by the short listener codes above, so LISTENER_NAMES[QUOTA_LISTENER] is "quota".
     */
    public static final String[] LISTENER_NAMES = { "login-pull",
                                                    "logout",
                                                    "quota"
    };

    public static final String PULL_REQUEST_NOTIF_NAME = "ASYNC_partySpanwed";
    public static final String LOGOUT_NOTIF_NAME = "ASYNC_partyLoggedOut";
    public static final String LOGOUT_NO_STATE_NOTIF_NAME = "ASYNC_partyLoggedOutExternalWithoutState";
    public static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
    public static final String PULL_REQUEST_IPV6_NOTIF_NAME = "ASYNC_partySpanwedIpv6";
    public static final String API_CLIENT_NAME_SUFFIX = "_SCE.J.API.PRPC";
}
