package com.lanravo.sce;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;
import com.lanravo.common.NetworkAndSubscriberID_BULK;
import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;
import com.lanravo.sce.notifications.QuotaNotification;
import com.lanravo.sce.notifications.SceApiBulkNotification;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.Notification;

import org.apache.log4j.Logger;

public class PrpcApiHelper
   implements ApiProtocolHelper, RpcConnectionEventListener {

    /**
     * Returns Object's default class-and-hash form; this instance is passed to the
     * SCESubscriberApiMBean name helpers.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    private static Logger logcat = Logger.getLogger(PrpcApiHelper.class);

	/**
	 * The owning MBean, which supplies the MBean server, the event manager, the disconnect timeout
	 * and the removal of SMM configuration entries.
	 */
	SCESubscriberApiMBean apiMbean;

    /**
     * A session counts as able to take another notification only while its output queue is below
     * this share of its capacity; with a queue size of 200, the length must stay under 190.
     */
    protected final static int CONTROLLER_THRESHOLD_PERCENT = 95;

    /**
     * Maps API name to ApiSessionController. Its monitor also guards apiCntrlList, so both
     * collections change only inside synchronized (apiControllers), through addApiController and
     * removeApiController.
     */
    Hashtable apiControllers = new Hashtable();

    /**
     * Holds the same controllers as the map's values, in insertion order, for the send and
     * can-send loops; the add and remove methods keep each controller in it at most once.
     */
    ArrayList apiCntrlList = new ArrayList();

    /**
     * Registers this object for RPC connection events on the PRPC MBean. If that fails, the error
     * is logged as fatal and construction still completes, so connectionClosed will never run for
     * this helper.
     */
    public PrpcApiHelper(SCESubscriberApiMBean mbean) {
        apiMbean = mbean;
        try {
            apiMbean.getEventManagerApiForHandler().addEventListener(MBeanNames.PRPC,
                                                                     0,
                                                                     6, this, null);

        } catch (Throwable t) {
            logcat.fatal("could not register to listen to RPC events", t);
        }
    }

    /**
     * Calls registerSMNotificationsController on the FUNCTIONALITY MBean through JMX. The
     * signature array must list the target operation's parameter types exactly, or invoke cannot
     * resolve the operation. Any exception is logged and turned into false, and the shown callers
     * ignore the result.
     */
    private boolean registerNotificationsController(SubscriberManagementNotificationsController ctrl, String clientID) {
        try {
            logcat.debug("registerNotificationsController " + ctrl + " - " + clientID);
            apiMbean.getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,
                                             "registerSMNotificationsController", new Object[]{ctrl, clientID},
                                             new String[]{"com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController",
                                                          "java.lang.String"});

            return true;
        } catch (Exception e) {
            logcat.error("Error registering subscriber notifications controller", e);
            return false;
        }

    }

    /**
     * Counterpart of registerNotificationsController: deregisters the controller from the
     * FUNCTIONALITY MBean, logs any failure and returns false instead of throwing.
     */
    private boolean unregisterNotificationsController(SubscriberManagementNotificationsController ctrl) {
        try {
            logcat.debug("deregisterSMNotificationsController " + ctrl);
            apiMbean.getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,
                                             "deregisterSMNotificationsController",
                                             new Object[]{ctrl},
                                             new String[]{"com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController"});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            logcat.error("Error deregistering subscriber notifications controller", ex);
            return false;
        }


    }

    /**
     * Listener type codes: 0 is login-pull, 1 is logout and 2 is quota. They index
     * PrpcApiHelperConstants.LISTENER_NAMES in log messages and select the flag changed in
     * ApiSessionController.
     */
    public void registerLoginPullListener(String clientID) {
        registerListener(clientID, (short) 0);
    }

    public void unregisterLoginPullListener(String clientID) {
        unregisterListener(clientID, (short) 0);
    }

    public void registerLogoutListener(String clientID) {
        registerListener(clientID, (short) 1);
    }

    public void unregisterLogoutListener(String clientID) {
        unregisterListener(clientID, (short) 1);
    }

    public void registerQuotaListener(String clientID) {
        registerListener(clientID, (short) 2);
    }

    public void unregisterQuotaListener(String clientID) {
        unregisterListener(clientID, (short) 2);
    }

    /**
     * Prefix put in front of a client ID to form the session-name prefix searched on the PRPC
     * MBean; connectionClosed strips these same four characters back off.
     */
    private static String MACHINE_MODE_PREFIX = "mcn.";

    /**
     * Without a live session it logs and returns, so no controller is created. Under the map lock
     * an existing controller first has its disconnect countdown cancelled, so a pending timer
     * cannot remove it, and is then moved to the new session. Otherwise a new controller is built
     * with the IP taken from the client ID and is added before the listener is set.
     */
    private void registerListener(String clientID, short listenerType) {
        ServerSession session = getServerSession(MACHINE_MODE_PREFIX + clientID);

        if (session != null) {
            String apiName = SCESubscriberApiMBean.convertClientNameToApiName(clientID, this);
            logcat.info("Registering " + PrpcApiHelperConstants.LISTENER_NAMES[listenerType] +
                        " listener for API " + apiName);
            synchronized (apiControllers) {

                if (apiControllers.get(apiName) != null) {
                    ApiSessionController ctrl = (ApiSessionController) apiControllers.get(apiName);
                    ctrl.cancelApiDisconnectCountdown();
                    ctrl.registerIndicationsListener(listenerType);
                    ctrl.apiSession = session;
                    logcat.debug("Updated an existing controller for API " + apiName);
                } else {
                    String apiIp = SCESubscriberApiMBean.extractApiIp(clientID, this);
                    ApiSessionController ctrl = new ApiSessionController(apiName, apiIp, session);
                    addApiController(apiName, ctrl);
                    ctrl.registerIndicationsListener(listenerType);
                    logcat.debug("Created a new controller for API " + apiName);
                }
            }
        } else {
            logcat.fatal("Failed to get session for " + clientID);
        }
    }

    /**
     * Unlike registerListener, this does no session lookup, and it does nothing when no controller
     * exists. Clearing the last flag makes the controller remove itself through
     * removeApiController; that re-enters the apiControllers monitor, which Java monitors allow.
     */
    private void unregisterListener(String clientID, short listenerType) {
        String apiName = SCESubscriberApiMBean.convertClientNameToApiName(clientID, this);
        synchronized (apiControllers) {
            if (apiControllers.get(apiName) != null) {
                logcat.info("Unregistering " + PrpcApiHelperConstants.LISTENER_NAMES[listenerType] +
                            " listener for " + apiName);
                ApiSessionController ctrl = (ApiSessionController) apiControllers.get(apiName);
                ctrl.deregisterIndicationsListener(listenerType);
            }
        }
    }

    /**
     * Removes the controller from the map and the same object from the list, then cancels its
     * countdown so a removed controller's timer cannot later act on it. When the countdown's own
     * runnable calls this, it has already cleared the timer, so the cancel does nothing.
     */
    public void removeApiController(String name) {
        synchronized (apiControllers) {
            Object obj = apiControllers.remove(name);
            if (obj != null) {

                int size = apiCntrlList.size();

                // The search stops at the first match because the list holds each controller only
                // once.
                for (int i = 0; i < size; i++) {
                    if (obj.equals(apiCntrlList.get(i))) {
                        apiCntrlList.remove(i);
                        break;
                    }
                }

                ((ApiSessionController) obj).cancelApiDisconnectCountdown();

            }
        }
    }

    /**
     * Replacing a name drops the old controller from the list, so sends stop reaching it, and the
     * new controller is appended at the end. The old controller's countdown is not touched here.
     */
    public void addApiController(String name, ApiSessionController ctrl) {
        synchronized (apiControllers) {
            Object obj = apiControllers.put(name, ctrl);

            if (obj != null) {

                int apiCntrlListSize = apiCntrlList.size();
                for (int i = 0; i < apiCntrlListSize; i++) {

                    if (obj.equals(apiCntrlList.get(i))) {
                        apiCntrlList.remove(i);
                        break;
                    }

                }
            }

            apiCntrlList.add(ctrl);

        }
    }


    /**
     * Forwards to updateSceConfigurationEntry on the SMM_AGENT MBean. The boxed Integer is paired
     * with the "int" signature entry, and any failure is passed on to the caller.
     */
    public void setNetworkIdMode(String clientName, int mode) throws Exception {
        apiMbean.getMBeanServer().invoke(MBeanNames.SMM_AGENT,
                                         "updateSceConfigurationEntry",
                                         new Object[]{clientName, new Integer(mode)},
                                         new String[]{"java.lang.String", "int"});
    }


    /**
     * The user-requested disconnect path. With userRequest set to true, a controller that has no
     * listeners and no live session is removed at once instead of being given a countdown.
     */
    public void disconnectFromSCE(String clientID) {
        logcat.debug("disconnectFromSCE was called for " + clientID);
        cleanClientResourcesOnDisconnect(clientID, true);
    }

    /**
     * The pending countdown is cancelled first, then the three flags are applied in order:
     * login-pull, logout, quota. Each flag either registers or unregisters its type. For example,
     * a controller that had only login-pull, called with only quotaListener true, is removed along
     * with its config entry by the first step, the second step finds nothing, and the third step
     * creates a fresh controller.
     */
    public void connectToSCE(String clientID, int mode, boolean loginPullListener,
                             boolean logoutListener, boolean quotaListener) throws Exception {
        // cancel disconnect countdown if running for this client
        String apiName = SCESubscriberApiMBean.convertClientNameToApiName(clientID, this);
        synchronized (apiControllers) {
            ApiSessionController ctrl = (ApiSessionController) apiControllers.get(apiName);
            if (ctrl != null) {
                ctrl.cancelApiDisconnectCountdown();
            }
        }

        try {
            if (loginPullListener) {
                registerLoginPullListener(clientID);
            } else {
                unregisterLoginPullListener(clientID);
            }


            if (logoutListener) {
                registerLogoutListener(clientID);
            } else {
                unregisterLogoutListener(clientID);
            }

            if (quotaListener) {
                registerQuotaListener(clientID);
            } else {
                unregisterQuotaListener(clientID);
            }

        } catch (Exception ex) {
            logcat.error("Error occured when connecting to SCE ", ex);
        }
    }

    /**
     * Asks the PRPC MBean for a session whose client name starts with the given prefix. It returns
     * null both when none exists and when the call fails, so callers treat the two cases the same.
     */
    private ServerSession getServerSession(String clientID) {
        logcat.debug("getServerSession " + clientID);
        ServerSession apiSession = null;

        try {
            apiSession = (ServerSession) apiMbean.getMBeanServer().invoke(MBeanNames.PRPC,
                                                                          "getSessionByClientNamePrefix",
                                                                          new Object[]{clientID},
                                                                          new String[]{"java.lang.String"});
            if (apiSession != null) {
                logcat.debug("Retreived session info successfully (" + apiSession + ')');
            }

        } catch (Exception e) {
            logcat.error("Failed to get session info for " + clientID, e);
        }

        return apiSession;
    }

    /**
     * Connection-established and establishment-failed events are ignored; controllers come into
     * being only through the register calls.
     */
    public void connectionEstablishedSuccessfully(RpcEvent event) {

    }

    public void connectionEstablishmentFailed(RpcEvent event) {

    }

    public void connectionClosedNormally(RpcEvent event) {
        connectionClosed(event);
    }

    public void connectionClosedError(RpcEvent event) {
        connectionClosed(event);
    }

    /**
     * Failures are logged and reported to the user log, not rethrown, so disconnect cleanup goes
     * on.
     */
    private void removeApiConfigurationEntry(String apiName) {
        try {
            apiMbean.removeConfigurationEntryFromSmm(apiName);

        } catch (Exception ex) {
            logcat.error("Failed to remove configuration entry " + apiName, ex);
            UserLog.error(UserLogMessages.getCategory(),
                          UserLogMessages.get("SCESubscriberApi.removeSceCfgEntryError",
                                              new String[]{ex.getMessage()}));
        }
    }

    /**
     * The session is looked up before the map lock is taken. With a controller: no session and no
     * listeners on a user request means immediate removal; no session otherwise means a countdown;
     * a live session means the controller is moved onto it. Without a controller, the config entry
     * is removed only if no session exists.
     */
    private void cleanClientResourcesOnDisconnect(String clientID, boolean userRequest) {
        logcat.debug("cleanClientResourcesOnDisconnect was called for " + clientID +
                     " (user request - " + userRequest + ')');
        String apiName = SCESubscriberApiMBean.convertClientNameToApiName(clientID, this);

        // The search prefix is built from the extracted API name rather than the whole client ID,
        // unlike registerListener, which prefixes the full ID.
        String rpcSessionPrefixToSearch = MACHINE_MODE_PREFIX +
                                          SCESubscriberApiMBean.extractApiName(clientID, this);

        logcat.info("Connection closed from API " + apiName + " - checking if active session exists (" +
                    rpcSessionPrefixToSearch + ')');
        ServerSession session = getServerSession(rpcSessionPrefixToSearch);

        synchronized (apiControllers) {

            ApiSessionController ctrl = (ApiSessionController) apiControllers.get(apiName);
            if (ctrl != null) {

                if (session == null) {


                    logcat.info("Starting disconnect countdown for - " + apiName +
                                " - did not find active session for " + rpcSessionPrefixToSearch);
                    // Immediate removal needs both an empty listener set and a user request. A
                    // dropped connection, or a controller that still has listeners, gets the timed
                    // countdown, which checks again for a session before removing anything.
                    if (!ctrl.isRegistered() && userRequest) {
                        logcat.info("Removing controller for API " + apiName + " per user request");
                        removeApiController(apiName);
                        removeApiConfigurationEntry(apiName);
                    } else {
                        ctrl.startApiDisconnectCountdown(rpcSessionPrefixToSearch);
                    }


                } else {
                    // Another live session for this API exists, so the controller is moved onto it
                    // and its IP is refreshed from this client ID.
                    ctrl.ipAddress = SCESubscriberApiMBean.extractApiIp(clientID, this);
                    ctrl.apiSession = session;
                    logcat.info("Switched API " + apiName + " to the new active session - " +
                                session.getName());

                }
                // Returning here, inside the lock, skips the no-controller cleanup below.
                return;
            }
        }

        if (session == null) {
            logcat.info("Did not find active session for API - " + rpcSessionPrefixToSearch +
                        " - removing the configuration entry");
            removeApiConfigurationEntry(apiName);
        } else {
            logcat.info("There is an existing session (" + session.getName() + ") " +
                        "for this API - " + apiName);
        }

    }

    /**
     * Acts only on client names that start with "mcn." and contain the PRPC suffix; substring(4)
     * removes that four-character prefix. userRequest is false, so even a listener-less controller
     * gets a countdown rather than immediate removal.
     */
    private void connectionClosed(RpcEvent event) {

        if (event.clientName.indexOf("_SCE.J.API.PRPC") >= 0 &&
            event.clientName.startsWith(MACHINE_MODE_PREFIX)) {

            String clientID = event.clientName.substring(4);

            cleanClientResourcesOnDisconnect(clientID, false);
        }
    }

    /**
     * The array is sized from the map and filled by enumerating its values.
     */
    public String[] getApiDescriptions() {
        String[] apis = new String[apiControllers.size()];

        Enumeration apiEnum = apiControllers.elements();
        int i = 0;
        while (apiEnum.hasMoreElements()) {
            apis[i++] = ((ApiSessionController) apiEnum.nextElement()).getDescription();
        }

        return apis;
    }

    /**
     * Per-API state: the current session, the three listener flags and an optional disconnect
     * timer. It is registered as a FUNCTIONALITY notifications controller only while login-pull or
     * logout is set; quota alone never registers it, and quota notifications reach it through the
     * helper's send methods.
     */
    class ApiSessionController
       implements SubscriberManagementNotificationsController {

        private static final int INT_VALUE_1000 = 1000;

        ServerSession apiSession;

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Non-null only while a countdown is pending; it is read and written under this
         * controller's monitor.
         */
        CountdownTimer apiDisconnectTimer = null;

        String apiName;

        String ipAddress;

        boolean loginPullListener = false;

        boolean logoutListener = false;

        boolean quotaListener = false;

        public ApiSessionController(String client, String ip, ServerSession s) {
            apiSession = s;
            apiName = client;
            ipAddress = ip;

        }

        /**
         * Builds the text returned by getApiDescriptions; it includes the live queue check, so the
         * text changes as the session's queue fills.
         */
        public String getDescription() {
            return "ID = " + apiName + ", IP = " + ipAddress + " can process = " +
                   canProcessNextNotification();
        }

        /**
         * Sends through the session's notification listener with a fixed source name. It is used
         * by the helper's fan-out loops, while sendNotification takes its source from the caller.
         */
        public void sendSceSubscriberApiNotification(Notification n) {
            apiSession.getServerSessionNotificationListener().sendNotification(
                                                                                 "SMM:name=SCESubscriberApi",
                                                                                 n);
        }

        /**
         * True while any of the three flags is set; cleanClientResourcesOnDisconnect uses it to
         * decide between immediate removal and a countdown.
         */
        public boolean isRegistered() {
            return (loginPullListener || logoutListener || quotaListener);
        }

        /**
         * Login-pull and logout share one FUNCTIONALITY registration, made only when neither flag
         * is set yet. Registering login-pull and then logout gives a single register call, and
         * registering the same type twice never registers again. An unknown type is logged and
         * changes no flag.
         */
        public void registerIndicationsListener(short type) {

            switch (type) {
            case 0: {
                if (!logoutListener && !loginPullListener) {
                    logcat.debug("Adding notifications controller to the native due to new login-pull listener");
                    registerNotificationsController(this, apiName);
                }
                loginPullListener = true;
                break;
            }
            case 1: {
                if (!logoutListener && !loginPullListener) {
                    logcat.debug("Adding notifications controller to the native due to new logout listener");
                    registerNotificationsController(this, apiName);
                }
                logoutListener = true;
                break;
            }
            case 2: {
                quotaListener = true;
                break;
            }
            default: {
                logcat.error("Failed to register listener - unknown listener type " + type);
            }
            }
        }

        /**
         * The shared registration is dropped when the other member of the login-pull and logout
         * pair is not set. Once all three flags are false, even after an unknown type, the SMM
         * config entry and the controller itself are removed. A failure to remove the entry is
         * logged and the controller is removed anyway.
         */
        public void deregisterIndicationsListener(short type) {
            switch (type) {
            case 0: {
                if (!logoutListener) {
                    logcat.debug("Removing notifications controller from the native - " +
                                 "login-pull listener is last listener" + this);
                    unregisterNotificationsController(this);
                }
                loginPullListener = false;
                break;
            }
            case 1: {
                if (!loginPullListener) {
                    logcat.debug(
                       "Removing notifications controller to the native - " +
                       "logout listener is last listener " + this);
                    unregisterNotificationsController(this);
                }
                logoutListener = false;
                break;
            }
            case 2: {
                quotaListener = false;
                break;
            }
            default: {
                logcat.error("Failed to unregister listener - unknown type " + type);
            }
            }

            if (!loginPullListener && !logoutListener && !quotaListener) {
                try {
                    apiMbean.removeConfigurationEntryFromSmm(apiName);
                } catch (Exception ex) {
                    logcat.error("Failed to  remove configuration entry " + apiName, ex);
                    UserLog.error(UserLogMessages.getCategory(),
                                  UserLogMessages.get("SCESubscriberApi.removeSceCfgEntryError",
                                                      new String[]{ex.getMessage()}));
                }
                removeApiController(apiName);
            }
        }

        /**
         * False for a missing or closed session. Both sides of the comparison are scaled instead
         * of dividing, so there is no integer rounding: with a size of 1000, a length of 949 gives
         * 94900 < 95000, which is true, while 950 gives false.
         */
        public boolean canProcessNextNotification() {
            return (
              (apiSession != null) && !apiSession.isClosed()
              && ((apiSession.getOutputQueueLength() * 100) <
                  (apiSession.getOutputQueueSize() * CONTROLLER_THRESHOLD_PERCENT)));

        }


        /**
         * Does nothing if a timer already exists. The timeout is multiplied as a long into
         * milliseconds and then cast to int for the timer. When the runnable runs, it takes this
         * controller's monitor, stops the timer and searches for the session again; if one is
         * found, the countdown is simply discarded.
         */
        public synchronized void startApiDisconnectCountdown(String _rpcSessionPrefixToSearch) {


            if (apiDisconnectTimer == null) {
                logcat.debug("startApiDisconnectCountdown:: creating new API disconnect timer for " +
                             apiName + '_' + ipAddress + "_SCE.API");

                final String rpcSessionPrefixToSearch = _rpcSessionPrefixToSearch;

                Runnable dorun = new Runnable() {
                    public void run() {
                        boolean removeController = false;

                        synchronized (ApiSessionController.this) {

                            // A null timer here means cancelApiDisconnectCountdown ran first, so
                            // the runnable leaves the controller in place.
                            if (apiDisconnectTimer != null) {
                                apiDisconnectTimer.requestStop();
                                // search for session with this name
                                ServerSession session = getServerSession(rpcSessionPrefixToSearch);
                                if (session != null) {
                                    apiDisconnectTimer = null;
                                    logcat.info(
                                       "Found active session for " + rpcSessionPrefixToSearch + " - " +
                                       session.getName() + " - discarding countdown");
                                    return;
                                }
                                removeController = true;
                                apiDisconnectTimer = null;
                            }
                        }

                        // Removal happens after this controller's monitor is released. Helper
                        // paths take the apiControllers lock and then call this controller's
                        // synchronized cancel, so holding the controller monitor while taking
                        // apiControllers would acquire the two locks in the opposite order.
                        if (removeController) {
                            unregisterNotificationsController(ApiSessionController.this);
                            try {
                                apiMbean.removeConfigurationEntryFromSmm(apiName);
                            } catch (Exception ex) {
                                logcat.error("Failed to  remove configuration entry " +
                                             apiName, ex);
                                UserLog.error(UserLogMessages.getCategory(),
                                              UserLogMessages.get("SCESubscriberApi.removeSceCfgEntryError",
                                                                  new String[]{ex.getMessage()}));
                            }
                            PrpcApiHelper.this.removeApiController(ApiSessionController.this.apiName);
                        }
                    }

                };

                // The timer receives the timeout in milliseconds, the runnable and a name built
                // from the API name and IP, as in the log messages.
                apiDisconnectTimer = new CountdownTimer((int) (1000L *
                                                               apiMbean.getApiDisconnectTimeout()), dorun,
                                                        "APIDisconnectTimer_" + apiName + '_' +
                                                        ipAddress + "_SCE.API");
            } else {
                logcat.debug(
                   "start api disconnect countdown called when already running for client " +
                   apiName + '_' + ipAddress + "_SCE.API");
            }

        }

        /**
         * Clearing the field as well as stopping the timer makes a runnable that still gets the
         * monitor later find null and do nothing.
         */
        public synchronized void cancelApiDisconnectCountdown() {
            if (apiDisconnectTimer != null) {
                apiDisconnectTimer.requestStop();
                apiDisconnectTimer = null;
            }
        }

        /**
         * Forwards a notification from the FUNCTIONALITY side to this controller's session, using
         * the caller's source MBean name.
         */
        public void sendNotification(String sourceMBean, Notification notif) {

            this.apiSession.getServerSessionNotificationListener().sendNotification(
                                                                                     sourceMBean,
                                                                                     notif);

        }

    }


    /**
     * Returns false when there are no controllers, when an entry is null, or when any
     * quota-listening controller has a full queue; controllers without the quota flag are ignored.
     * The result is all-or-nothing, so one backed-up quota listener blocks delivery to every quota
     * listener.
     */
    private boolean canSendQuotaNotification() {

        synchronized (apiControllers) {
            int ctrlListSize = apiCntrlList.size();
            if (ctrlListSize == 0) {
                return false;
            }

            ApiSessionController ctrl = null;

            for (int i = 0; i < ctrlListSize; i++) {

                ctrl = (ApiSessionController) apiCntrlList.get(i);
                if (ctrl == null) {
                    return false;
                }
                if (ctrl.quotaListener && !ctrl.canProcessNextNotification()) {
                    return false;
                }

            }
        }

        return true;
    }

    /**
     * Runs under the map lock, so the list cannot change between the size read and the loop; it
     * sends only to controllers whose quota flag is set.
     */
    private void sendQuotaNotification(Notification notif) {


        synchronized (apiControllers) {

            int ctrlListSize = apiCntrlList.size();

            if (ctrlListSize == 0) {
                return;
            }

            ApiSessionController ctrl = null;

            for (int i = 0; i < ctrlListSize; i++) {

                ctrl = (ApiSessionController) apiCntrlList.get(i);
                if (ctrl == null) {
                    return;
                }

                if (ctrl.quotaListener) {
                    ctrl.sendSceSubscriberApiNotification(notif);
                }

            }
        }
    }

    /**
     * Same fan-out as sendQuotaNotification, but it targets controllers with the login-pull flag
     * set.
     */
    private void sendGetSubscribersBulkResponseNotification(Notification notif) {

        synchronized (apiControllers) {

            int ctrlListSize = apiCntrlList.size();

            if (ctrlListSize == 0) {
                return;
            }

            ApiSessionController ctrl = null;

            for (int i = 0; i < ctrlListSize; i++) {

                ctrl = (ApiSessionController) apiCntrlList.get(i);
                if (ctrl == null) {
                    return;
                }

                if (ctrl.loginPullListener) {
                    ctrl.sendSceSubscriberApiNotification(notif);
                }

            }
        }


    }

    /**
     * Unlike canSendQuotaNotification, an empty list gives true here, since no controller fails
     * the check.
     */
    private boolean canSendLoginPullNotification() {


        // for all api controllers that have the loginPullListener set to true
        // make sure that they can send notifications
        synchronized (apiControllers) {
            int apiCntrlListSize = apiCntrlList.size();

            ApiSessionController ctrl = null;

            for (int i = 0; i < apiCntrlListSize; i++) {
                ctrl = (ApiSessionController) apiCntrlList.get(i);
                if (ctrl.loginPullListener && !ctrl.canProcessNextNotification()) {
                    return false;
                }
            }
        }

        return true;

    }


    /**
     * Builds a bulk notification carrying the subscriber batch and both iterator halves. When any
     * login-pull listener is backed up, nothing is sent and false is returned.
     */
    public boolean sendGetSubscribersBulkResponse(NetworkAndSubscriberID_BULK subs, long highIterator,
                                                  long lowIterator) {
        logcat.debug("Sending GetSubscribersBulkResponse - iterator(high) - " + highIterator +
                     " iterator(low) - " + lowIterator);
        if (canSendLoginPullNotification()) {
            sendGetSubscribersBulkResponseNotification(
                                                        new SceApiBulkNotification
                                                        (
                                                          3,
                                                          subs,
                                                          highIterator, lowIterator,
                                                          "Subscribers bulk response -" +
                                                          subs.getSize() + " subscribers")
            );
            return true;
        }

        return false;
    }

    /**
     * Each quota send method builds a QuotaNotification with its own type code, the subscriber ID,
     * the quota as strings and a readable message, and returns whether it was sent after the
     * all-listeners capacity check.
     */
    public boolean sendQuotaStateRestoreIndication(String subscriberID, Quota quota) {
        logcat.debug("Sending quotaStateRestoreIndication for " + subscriberID);
        if (canSendQuotaNotification()) {
            sendQuotaNotification
               (
                 new QuotaNotification
                 (
                   7,
                   subscriberID, quota.getAsStrings(),
                   "Quota state restore for " + subscriberID + ": " +
                   quota.getAsStrings()));
            return true;
        }
        return false;
    }


    /**
     * Same pattern as sendQuotaStateRestoreIndication, with a different type code and message
     * text.
     */
    public boolean sendQuotaStatusIndication(String subscriberID, Quota quota) {
        logcat.debug("Sending quotaStatusIndication for " + subscriberID);
        if (canSendQuotaNotification()) {
            sendQuotaNotification
               (
                 new QuotaNotification

                              (0,
                               subscriberID, quota.getAsStrings(),
                               "Quota status for " +
                               subscriberID + ": " + quota.getAsStrings()));
            return true;
        }
        return false;
    }


    /**
     * Same pattern as the other single-subscriber quota sends; false means at least one quota
     * listener was at its queue threshold.
     */
    public boolean sendQuotaBelowThresholdIndication(String subscriberID, Quota quota) {
        logcat.debug("Sending quotaBelowThresholdIndication for " + subscriberID);
        if (canSendQuotaNotification()) {
            sendQuotaNotification
               (
                 new QuotaNotification
                              (2, subscriberID,
                               quota.getAsStrings(),
                               "Quota below threshold for " + subscriberID + ": " + quota.getAsStrings()));
            return true;
        }
        return false;
    }


    /**
     * Same pattern; the quota is converted to strings twice, once for the payload and once for the
     * message.
     */
    public boolean sendQuotaDepletedIndication(String subscriberID, Quota subscriberQuota) {
        logcat.debug("Sending quotaDepletedIndication for " + subscriberID);
        if (canSendQuotaNotification()) {
            sendQuotaNotification
               (
                 new QuotaNotification
                              (1,
                               subscriberID, subscriberQuota.getAsStrings(),
                               "Quota depleted for  -" + subscriberID + ": " + subscriberQuota.getAsStrings()));
            return true;
        }
        return false;
    }


    /**
     * The bulk quota sends wrap the whole Quota_BULK in one SceApiBulkNotification, each with its
     * own type code, and the message counts the subscribers in it.
     */
    public boolean sendQuotaBelowThresholdBulkIndication(Quota_BULK subs) {
        if (canSendQuotaNotification()) {
            sendQuotaNotification(new SceApiBulkNotification
                                  (6, subs,
                                   "Quota threshold for -" + subs.getSize() + " subscribers"));
            return true;
        }

        return false;

    }

    /**
     * Same bulk pattern as sendQuotaBelowThresholdBulkIndication, with the status type code.
     */
    public boolean sendQuotaStatusBulkIndication(Quota_BULK subs) {
        if (canSendQuotaNotification()) {


            sendQuotaNotification(new SceApiBulkNotification
                                  (
                                    4, subs,
                                    "Quota status for -" + subs.getSize() + " subscribers"));

            return true;
        }

        return false;
    }


    /**
     * Same bulk pattern, with the depleted type code; a blocked send returns false and builds no
     * notification.
     */
    public boolean sendQuotaDepletedBulkIndication(Quota_BULK subs) {
        if (canSendQuotaNotification()) {


            sendQuotaNotification(new
                                  SceApiBulkNotification(5,
                                                         subs, "Quota depleted for -" + subs.getSize() +
                                                               " subscribers"));


            return true;
        }
        return false;
    }

    /**
     * Must match the substring that connectionClosed looks for in closed client names, or close
     * events for these clients are ignored.
     */
    public String getApiClientNameSuffix() {
        return "_SCE.J.API.PRPC";
    }

}
