package com.lorsaza.management.se.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.seutilities.SEUtilities;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;

import java.util.ArrayList;
import java.util.Map;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The MBean for the Subscriber manager on SCE side. This MBean is responsible
 * for handling all exchange with the SM including notifications and operations
 * that SM invokes on SCE.
 */
public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant,
        RpcConnectionEventListener, NotificationListener, SubscriberManagementNotificationsController {

    protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

    public static final String[] EMPTY_STR_ARR = new String[0];

    public static final int[] EMPTY_INT_ARR = new int[0];

    protected SEApiImpl _seApi = null;

    protected ExternalPullApi _epullApi = null;

    /**
     * Maps box error values to ErrorCode entries. It must be filled before login errors are
     * formatted.
     */
    protected Map _errorCodesHash;

    /**
     * The value is in seconds. It is used whenever smDisconnectTimeout is -1.
     */
    protected int defaultSmDisconnectTimeout = 90;

    protected int smDisconnectTimeout = -1;

    /**
     * This is volatile because it is read without the MBean lock, while it is changed only inside
     * the synchronized connect and disconnect methods.
     */
    protected volatile boolean isSMConnected = false;

    protected boolean onPullMode = false;

    protected CountdownTimer smDisconnectTimer = null;

    protected ObjectFIFO externalPullOperationQueue = null;

    /** variables associated with External Pull */

    ExternalPullController externalPullController;

    SceConfigurationEntry externalPullEntry;

    LeaseExpireController leaseExpireController = null;

    protected CountdownTimer smConfigurationTimer = null;

    /**
     * This is static, so every instance shares it. Login reads the id from the MBean attribute
     * instead.
     */
    public static int smManagerId = -1;

    class LeaseExpireController implements SubscriberManagementNotificationsController {

        /**
         * The lease controller never holds back the next notification.
         */
        public boolean canProcessNextNotification() {
            return true;
        }

        public void sendNotification(String sourceMBean, Notification _notification) {

            // Only lease-expiry notifications are handled here. Every other type is ignored
            // without any message.
            if (_notification.getType().equals("ASYNC_partyAddrLeaseTimeExpired")) {
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) (FunctionalityMBeanNotification) _notification;
                try {
                    long ip = ((Long) notification.getArgument("ipAddress")).longValue();
                    long mask = ((Long) notification.getArgument("ipMask")).longValue();
                    String subName = (String) notification.getArgument("partyName");
                    // This logs out only the expired IP and mask, with no VLANs. The first flag
                    // stays false and the second true, as passed. Any cast or logout failure is
                    // logged and swallowed, so the notification flow goes on.
                    logout(subName, false, true, new long[] { ip }, new long[] { mask }, new String[0]);
                } catch (Exception except) {
                    logcat.error("Cannot create/send external auto logout operation", except);
                }

            }
        }
    }

    public void logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks,
            int[] vlans) throws NativeMethodStatusFailException {

        // Same as the full logout, with the save flag taken from getSaveDB().
        logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vlans, getSaveDB());
    }

    /**
     * A helper method which formats the output of Login operations to suit SM
     * 
     * @param args
     * @param size
     * @return
     */
    public Arguments formatLoginArguments(Arguments args, int size) {

        String errorData = args.getAsString("errorData");

        // A negative size means the native call failed as a whole. The SM then gets exactly one
        // generic error with index 51, code -1 and the raw error data, and actualSizes is 1.
        if (size < 0) {
            logcat.fatal("Errors size is: " + size + " Error data: " + errorData);
            Arguments result = new Arguments();
            ErrorCode err = new ErrorCode(51, -1L, errorData);
            result.putArgument("errorCodes", new Object[] { err });
            result.putArgument("actualSizes", new Long(1));
            return result;
        }

        boolean isDebugEnabled = logcat.isDebugEnabled(); // avoid excessive
        // method calling

        if (isDebugEnabled) {
            logcat.debug(errorData);
        }

        ArrayList errorCodes = new ArrayList(size);
        long[] boxErrors = args.getAsLongArray("errorCodes");
        // This assumes errorCodes has at least size entries. A longer array is only read up to
        // size.
        for (int i = 0; i < size; i++) {

            if (isDebugEnabled) {
                logcat.debug("Original error code is " + boxErrors[i]);
            }

            long untranslatedCode = boxErrors[i];

            // The box may return a wide code, so only its low byte is used as the key; e.g. 0x1234
            // & 0xFF gives 0x34 (52). The hash holds the box values filled in by
            // translateErrorCodes.
            ErrorCode tmpErr = (ErrorCode) _errorCodesHash.get(new Long(untranslatedCode & 0xFF));
            // Any code the hash doesn't know becomes index 51 and keeps the untranslated value, so
            // SM still sees the original code.
            if (tmpErr == null) {
                String message = "Unrecognized error code " + untranslatedCode;
                if (errorData != null) {
                    message = message + " - " + errorData;
                }
                logcat.error(message);
                errorCodes.add(new ErrorCode(51, untranslatedCode, message));

            } else {

                if (isDebugEnabled) {
                    logcat.debug("errorCode = " + tmpErr.toString());
                }

                // error-code can be excluded by either if the error code is
                // not notified, or if we are on pull mode and receiving
                // PARTY_NOT_EXIST error code
                if (tmpErr.isNotified() && !(onPullMode && tmpErr.equals(ErrorCode.PARTY_NOT_EXIST))) {

                    if (isDebugEnabled) {
                        logcat.debug("Notifying error code...");
                    }

                    // Error data is attached only when the code allows it and data exists.
                    // Otherwise the two-argument ErrorCode form is used.
                    if (errorData != null && tmpErr.shouldContainErrorData()) {

                        if (isDebugEnabled) {
                            logcat.debug("Notifying error code with error data...");
                        }

                        errorCodes.add(new ErrorCode(tmpErr.getIndex(), untranslatedCode, errorData));

                    } else {

                        if (isDebugEnabled) {
                            logcat.debug("Notifying error code without error data...");
                        }

                        errorCodes.add(new ErrorCode(tmpErr.getIndex(), untranslatedCode));
                    }
                }
            }
        }
        // If every code was filtered out, null is returned, the same as when there were no errors
        // at all. Callers cannot tell these two cases apart.
        if (errorCodes.size() == 0) {
            return null;
        }

        Arguments result = new Arguments();
        result.putArgument("errorCodes", errorCodes.toArray());
        result.putArgument("actualSizes", new Long(errorCodes.size()));
        return result;
    }

    /**
     * The actual Login logic. This method does not translate back the errors
     * that returns from CLI before sending it to the SM.<br>
     * <br>
     * Should be called internally inside this MBean or from inheriting
     * MBeans.
     * 
     * @param name
     * @param tunableKeys
     * @param tunableValues
     * @param ips
     * @param masks
     * @return
     */
    protected Arguments seUtilitiesLogin(String name, String[] tunableKeys, String[] tunableValues, long[] ips,
            long[] masks, boolean createStatic, boolean saveDb) {

        Arguments args = null;

        try {
            // This reads the manager id from the MBean attribute into a local variable that hides
            // the static smManagerId field.
            Integer smManagerId = (Integer) getMBeanServer().getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM");
            args = SEUtilities.smartLogin(name, tunableKeys, tunableValues, EMPTY_STR_ARR, // systemLoc
                    EMPTY_STR_ARR, // systemNodeName
                    255, ips, masks, EMPTY_INT_ARR, true, createStatic, saveDb, smManagerId.intValue());
        } catch (Exception e) {
            // A failure to log in returns an empty Arguments, not null. Null is kept for success,
            // so callers can tell a failed call from a clean login.
            return new Arguments();
        }
        if (args == null) {
            return null;
        }

        // The number of errors comes from the length of errorCodes. An empty array means success
        // and returns null.
        int size = args.getAsLongArray("errorCodes").length;
        if (size == 0) {
            return null;
        }

        try {
            // formats error message properly before sending to sm
            args = formatLoginArguments(args, size);
        } catch (Exception e) {
            // internal error while formatting login error codes
            args = new Arguments();
        }
        return args;
    }

    protected int notifNum = 0;

    protected boolean onTest = false;

    /**
     * Used to benchmark pull response times with ipAddress parties on SCE.
     * 
     * @param times
     * @throws Exception
     */
    public synchronized long benchmarkPullResponse(final int times) throws Exception {

        long totalTime = -1;
        // Only one benchmark may run at a time. The finally block clears onTest again even if the
        // benchmark fails.
        if (onTest) {
            throw new InvocationException("Already benchmarking");
        }
        onTest = true;
        synchronized (this) {
            notifNum = 0;
        }

        try {

            // Subscriber notifications are switched off before the listener is added.
            closeSubscriberNotifications();

            // registering a listener

            NotificationListener listener = new NotificationListener() {
                public void handleNotification(javax.management.Notification n, Object handback) {
                    if (n instanceof FunctionalityMBeanNotification) {

                        String type = n.getType();

                        if (type.equals("ASYNC_partySpanwed")) {
                            FunctionalityMBeanNotification funcNotif = (FunctionalityMBeanNotification) n;

                            long ip = ((Long) funcNotif.getArgument("ipAddress")).longValue();
                            synchronized (this) {
                                notifNum++;
                                // Waiters are woken only on the first and the last expected
                                // notification.
                                if (notifNum == 1 || notifNum == times) {
                                    this.notifyAll();
                                }
                            }
                            // doing pull response
                            try {
                                // Each party that shows up is pulled back with a single /32
                                // mapping, and its name is built from "benchmark" plus the numeric
                                // IP.
                                pullResponse((String) funcNotif.getArgument("partyName"), "benchmark"
                                        + ip, null, null, null, null, 255, new long[] {
                                        ip }, new long[] { 32 }, 0L, null, new byte[0], false,
                                        SmmAgentMBean.smManagerId, (long[]) null, (long[]) null, (byte[]) null,
                                        (byte[]) null, (String[]) null);
                            } catch (Exception exp) {
                                logcat.error("unable to do pull response in benchmark", exp);
                            }

                        }

                    }
                }
            };

            getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY, listener,
                    new FunctionalityNotificationFilter(new String[] { "ASYNC_partySpanwed" }), null);

            logcat.info("start pushing cap of " + times + " ips...");

            long timeToSleep = 250;
            int loopTimes = 0;
            // This waits with no time limit until the first notification arrives. Timing starts
            // only after that, so setup delay is not measured.
            while (notifNum == 0) {
                Thread.currentThread().sleep(250);
            }

            long startTime = System.currentTimeMillis();
            logcat.info("STARTING TO RECEIVE NOTIFICATIONS");
            while (notifNum < times) {
                loopTimes++;
                Thread.currentThread().sleep(250);
                // The limit is 4000 sleeps of 250 ms, about 1000 seconds. It applies only after
                // the first notification.
                if (loopTimes > 4000) {
                    throw new Exception("Too much time waiting for subscribers to be pulled to SCE login");
                }
            }
            // The measured time runs from the first notification until notifNum reaches times.
            totalTime = System.currentTimeMillis() - startTime;
            logcat.info("FINISHED TIMING BENCH MARK FOR " + times + "NOTIFICATIONS. time:" + totalTime);

            getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, listener);
        } finally {
            onTest = false;
        }
        return totalTime;
    }

    /**
     * Internal implementation for setting all notifications regarding the
     * subscribers to off.
     */
    protected void closeSubscriberNotifications() throws WrapperException {

        // These notification codes are all switched off in one call.
        int[] notificationCodes = new int[] { 400, 402, 421, 440, 441, 444, 445, 446, 450, 437, 457, 3593, 3594, 3595,
                10040, 4677, 4678, 4674, 4673, 4676, 4614, 4615 };

        _seApi.setNotificationStatus(notificationCodes, false);
    }

    /**
     * goes through all error codes and tests them according to the box.
     */
    protected void translateErrorCodes() {

        // Error indexes 0 to 50 are queried one by one. A failed index is logged and skipped, so
        // its box value is missing from the hash and is later reported as unrecognized with index
        // 51.
        for (int i = 0; i < 51; i++) {
            try // ask the box for the error code value
            {
                Arguments arg = (Arguments) _seApi.dbGetInterface(ErrorCode.getDefaultErrorCode(i).getInterface());

                // hash maps Error code value --> Error code id
                Long errValue = new Long(arg.get(arg.getArgumentNames()[0]).toString());

                // Keys are box values and values are the default ErrorCode for that index. If two
                // indexes share a box value, the later index replaces the earlier one.
                _errorCodesHash.put(errValue, ErrorCode.getDefaultErrorCode(i));

                logcat
                        .debug("translateErrorCodes: added errValue=" + errValue + " "
                                + ErrorCode.getDefaultErrorCode(i).toString());

            } catch (Exception e) {
                logcat.error("Unable to translate error code " + ErrorCode.getDefaultErrorCode(i).toString(), e);
            }
        }
    }

    /**
     * Simply returns all registered error codes from the {@link ErrorCode}
     * class.
     * 
     * @return
     */
    protected String[] getBoxErrorCodes() {

        int length = 0;

        // Length is still 0 at this point, so this line always logs 0.
        logcat.info("Building error codes list: " + length);

        String[] codes = new String[0];

        if (_errorCodesHash != null) {

            length = _errorCodesHash.size();

            codes = new String[length];

            try {
                for (int l = 0; l < length; l++) {
                    // Entries are looked up by keys 0 to size-1. A key that is missing shows up as
                    // "null" in the text.
                    codes[l] = l + " - " + _errorCodesHash.get(new Long(l + ""));

                    logcat.info("added " + codes[l]);
                }
            }

            catch (Exception ex) {
                logcat.error("Error occurred while retreiving SCE error codes", ex);
            }
        }

        return codes;
    }

    boolean _isLeaseExpiredNotfReg = false;

    public static final String SCHEDULER_TASK_PREFIX = "subscriber_mbean_task.";

    static final String SCHEDULER_SAVE_OPERATION_NAME = "saveDB";

    static final String SCHEDULER_USER_CONTEXT_OPERATION_NAME = "userContextMaintenance";

    static final int USER_CONTEXT_INTERVAL_IN_MINUTES = 5;

    /**
     * Used to add this MBean as a listener to the required notifications like
     * activating or deactivating policies.
     */
    private void registerPolicyApplyNotificationListener() {
        try {
            getMBeanServer().addNotificationListener(new ObjectName("Engage:name=SEEngageMBean"), this, null, null);
        } catch (Exception e) {
            logcat.error("Could'nt register the Notification Lisener for Add on packages" + e);
        }

    }

    private void registerLeaseExpireNotificationListener() {
        // Registration is done once. Later calls return at once and keep the existing controller.
        if (_isLeaseExpiredNotfReg) {
            return;
        }
        logcat.info("Lease-Expired-Notification registered");
        leaseExpireController = new LeaseExpireController();
        registerSMNotificationsController(leaseExpireController, "LeaseExpire");
        _isLeaseExpiredNotfReg = true;
    }

    /**
     * Used by the ExternalPullAgent to register to listen to state
     * notifications from SM. and for the FO to communicate to SM using its
     * externalPull logout operation.
     * 
     * @param _externalPullOperationQueue
     * @param epullApi
     */
    public void registerExternalPull(ObjectFIFO _externalPullOperationQueue, ExternalPullApi epullApi) {
        try {
            _epullApi = epullApi;
            externalPullOperationQueue = _externalPullOperationQueue;
            externalPullController = new ExternalPullController(this);
            registerSMNotificationsController(externalPullController, "ExternalPull");
            // Registration order: first the queue and API, then the controller, then the SCE
            // configuration entry. Any failure is logged as fatal and not passed on, so the fields
            // set before it stay set.
            externalPullEntry = new SceConfigurationEntry((short) 2, true, false, false);
            updateSceConfigurationEntry("ExternalPull", // clientId
                    externalPullEntry);
        } catch (Throwable t) {
            logcat.fatal("could not register to listen to functionality notifications", t);
        }
    }

    /**
     * unregister external pull mechanism
     * 
     */
    public void unregisterExternalPull() {
        try {
            deregisterSMNotificationsController(externalPullController, "ExternalPull");
            // remove pull entry
            removeSceConfigurationEntry("ExternalPull");
            // remove all listeners
            getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, this);
            // Party notifications are switched off only if the steps before this succeed. An
            // earlier exception skips the rest of them.
            _seApi.setPartyNotifications(false, false, false);
        } catch (Throwable t) {
            logcat.fatal("could not unregister to listen to functionality notifications");
        }
        // The queue is cleared even when unregistering fails. isExternalPullRegistered then
        // reports false.
        externalPullOperationQueue = null;
    }

    /**
     * used to check if external pull(FO) is registered in SCE subscriber
     * manager
     * 
     * @return
     */
    public boolean isExternalPullRegistered() {
        // Registration is judged only by the queue being non-null.
        if (externalPullOperationQueue == null) {
            return false;
        }
        return true;
    }

    /**
     * 
     * Called by SM on successful connection.
     * 
     */
    public synchronized void smConnectionEstablished() {

        // Any pending disconnect countdown is stopped first, even if the SM is already marked
        // connected. A late timer then cannot mark a live link as down.
        stopSmDsiconnectTimer();
        if (!isSMConnected) {
            isSMConnected = true;
            try {
                // A failure to tell the SCE is logged, but the agent still counts itself as
                // connected.
                _seApi.setSMConnectionState(true);
            } catch (Exception exp) {
                logcat.fatal("Unable to update SCE with SM connection status after finished subscriber synchronization",
                        exp);
            }
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionUp");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);
        } else {
            logcat.debug("SM connection established was called when already connected");
        }

    }

    /**
     * configures SM Agent to use pull mode configurations
     * 
     * @param pullMode
     */
    public void setPullMode(boolean pullMode) {
        logcat.debug("pull mode set to: " + pullMode);
        onPullMode = pullMode;
    }

    /**
     * Restarts {@link #smDisconnectTimer}
     */
    public synchronized void resetFailureCountdown() {
        // With no running timer, a reset does nothing. It does not start a countdown.
        if (smDisconnectTimer != null) {
            logcat.debug("resetFailureCountdown:: restarting countdown");
            smDisconnectTimer.restartCountdown();
        }
    }

    /**
     * Starts the {@link #smDisconnectTimer}
     * 
     */
    protected synchronized void startFailureCountdown() {
        // Only one countdown exists at a time. Calling this again while it runs does not restart
        // it.
        if (smDisconnectTimer == null) {
            logcat.debug("startFailureCountdown:: creating timer");
            Runnable dorun = new Runnable() {
                public void run() {
                    // The timer callback takes the MBean lock and checks the field again. A stop
                    // or reset that ran first leaves it null, so a stale countdown does nothing.
                    // smDisconnected is synchronized on the same object, so calling it while
                    // holding the lock is allowed.
                    synchronized (SmmAgentMBean.this) {
                        if (smDisconnectTimer != null) {
                            smDisconnectTimer.requestStop();
                            smDisconnectTimer = null;
                            smDisconnected();
                        }
                    }
                }
            };
            // Seconds are turned into milliseconds, so the default of 90 gives 90000 ms. The
            // timeout is read once, when the timer is created. A change made later applies only to
            // the next timer.
            smDisconnectTimer = new CountdownTimer(getFailureTimeout() * 1000, // initialDelay
                    dorun, "SMFailureTimer");
        } else {
            logcat.debug("start failure countdown called when already running");
        }
    }

    protected synchronized void stopSmDsiconnectTimer() {
        if (smDisconnectTimer != null) {
            logcat.debug("stopSmDsiconnectTimer - Requesting stop");
            smDisconnectTimer.requestStop();
            smDisconnectTimer = null;
        }
    }

    /**
     * Sets the default SM link failure timeout, used while no explicit
     * timeout was set via {@link #setFailureTimeout(int)}.<br>
     * <br>
     * The value must be positive.
     * 
     * Note that the value is in seconds.
     * 
     * @param seconds
     */
    public void setDefaultSmDisconnectTimeout(int seconds) {

        // Values below 1 are rejected. The default has no lower limit beyond that.
        if (seconds < 1) {
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 1");
        }

        defaultSmDisconnectTimeout = seconds;
    }

    public final int getDefaultFailureTimeout() {
        return defaultSmDisconnectTimeout;
    }

    public void setFailureTimeout(int seconds) {
        // An explicit timeout must be at least 90 seconds, while the default may be as low as 1.
        if (seconds < 90) {
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 90");
        }
        smDisconnectTimeout = seconds;
    }

    public void setFailureTimeoutToDefault() {
        // -1 is the marker for "no explicit timeout", so the default applies.
        smDisconnectTimeout = -1;
    }

    /**
     * Returns the SM link failure timeout, or the default one if none was set.
     * 
     * Note that the value is in seconds.
     * 
     * @return
     */
    public int getFailureTimeout() {
        // For example, with no explicit value and a default of 90, this returns 90. After
        // setFailureTimeout(120) it returns 120.
        return smDisconnectTimeout == -1 ? defaultSmDisconnectTimeout : smDisconnectTimeout;

    }

    /**
     * Called to notify that the connection with SM is down.
     * 
     */
    public synchronized void smDisconnected() {
        logcat.debug("smDisconnected called");
        // Calling this when already disconnected only logs. No user-log entry is written and the
        // SCE is not told again.
        if (isSMConnected) {
            // The countdown is stopped before the state changes, so a timer-triggered call and a
            // direct call cannot both report the link as down.
            stopSmDsiconnectTimer();
            isSMConnected = false;
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionDown");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);

            try {
                _seApi.setSMConnectionState(false);
            } catch (Exception exp) {
                logcat.error("Unable to update SCE with SM connection failure", exp);
            }
        } else {
            logcat.debug("SM connection down was called when not connected");
        }
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization
     * start.
     * 
     */
    public synchronized void signalSyncStart() {
        signalSyncStart(false);
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization
     * start.
     * 
     */
    public synchronized void signalSyncStart(boolean signalToOs) {
        String message = UserLogMessages.get("SmmAgentMBean.syncStart");
        logcat.debug(message + " " + signalToOs);
        UserLog.info(UserLogMessages.getCategory(), message);

        // The OS is signalled only on request. A failure there is logged, and the start message
        // has already been written.
        if (signalToOs) {
            try {
                FunctionalityHelper.signalSyncStart(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization end.
     * 
     */
    public synchronized void signalSyncEnd(boolean success) {
        signalSyncEnd(success, false);
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization end.
     * 
     */
    public synchronized void signalSyncEnd(boolean success, boolean signalToOs) {

        logcat.debug(success + " " + signalToOs);
        if (signalToOs) {
            try {
                FunctionalityHelper.signalSyncEnd(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
                // A failure to signal the OS turns the reported result into a sync failure,
                // whatever value of success the caller passed.
                success = false;
            }

        }

        String message;
        if (success) {

            message = UserLogMessages.get("SmmAgentMBean.syncEnd");
        } else {
            message = UserLogMessages.get("SmmAgentMBean.syncFailed");
        }
        logcat.info(message);
        UserLog.info(UserLogMessages.getCategory(), message);
    }

    /**
     * Called by SM to notify SCE on receiving a Vpn synchronization start.
     * 
     */
    public synchronized void signalVpnSyncStart(boolean signalToOs) {
        String message = UserLogMessages.get("SmmAgentMBean.vpnSyncStart");
        logcat.debug(message + " " + signalToOs);
        UserLog.info(UserLogMessages.getCategory(), message);

        if (signalToOs) {
            try {
                FunctionalityHelper.signalVpnSyncStart(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }
    }

    /**
     * Called by SM to notify SCE on receiving a Vpn synchronization end.
     * 
     */
    public synchronized void signalVpnSyncEnd(boolean success, boolean signalToOs) {

        logcat.debug(success + " " + signalToOs);
        if (signalToOs) {
            try {
                FunctionalityHelper.signalVpnSyncEnd(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
                // As with subscriber sync, a failed OS signal is reported as a failed VPN sync.
                success = false;
            }
        }

        String message;
        if (success) {
            message = UserLogMessages.get("SmmAgentMBean.vpnSyncEnd");
        } else {
            message = UserLogMessages.get("SmmAgentMBean.vpnSyncFailed");
        }
        UserLog.info(UserLogMessages.getCategory(), message);
    }

    /**
     * Removes all introduced parties
     * 
     */
    public void removeAllIntroducedParties() {
        try {
            FunctionalityHelper.removeAllIntroducedParties(getMBeanServer(), smManagerId);
        } catch (Exception e) {
            logcat.error("Error in removeAllIntroducedParties:", e);
        }
    }

    /**
     * Removes the mappings of all introduced parties
     * 
     */
    public void removeAllIntroducedPartiesMappings(boolean sendStates) {
        try {
            FunctionalityHelper.removeAllIntroducedPartiesMappings(getMBeanServer(), smManagerId, sendStates);
        } catch (Exception e) {
            logcat.error("Error in removeAllIntroducedPartiesMappings:", e);
        }
    }

    /**
     * Sends all pull notifications
     * 
     */
    public void sendAllPullNotifications() {
        try {
            FunctionalityHelper.sendAllPullNotifications(getMBeanServer(), smManagerId);
        } catch (Exception e) {
            logcat.error("Error in sendAllPullNotifications:", e);
        }
    }

    /**
     * getIntroducedBulk
     * 
     * @param bulkSize
     * @param iterHigh
     * @param iterLow
     * @return
     */
    public Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) {
        try {

            // Any failure is logged, and null is returned in place of a bulk.
            return FunctionalityHelper.getIntroducedBulk(getMBeanServer(), bulkSize, iterHigh, iterLow, smManagerId);
        } catch (Exception e) {
            logcat.error("Error in getIntroducedBulk:", e);
        }
        return null;
    }

    /**
     * getIntroducedBulkIPV6
     * 
     * @param bulkSize
     * @param iterHigh
     * @param iterLow
     * @return
     */
    public Object getIntroducedBulkIPV6(long bulkSize, long iterHigh, long iterLow) {
        try {

            // Any failure is logged, and null is returned in place of a bulk.
            return FunctionalityHelper.getIntroducedBulkIPv6(getMBeanServer(), bulkSize, iterHigh, iterLow,
                    smManagerId);
        } catch (Exception e) {
            logcat.error("Error in getIntroducedBulkIPV6:", e);
        }
        return null;
    }

    public boolean isClearMappingOnFailure() {
        try {
            int action = _seApi.extractSmConnectionFailAction(_seApi.getSmConnectionFailAction());
            // Any action other than 0 counts as clearing mappings. If the action cannot be read,
            // false is returned.
            return action != 0;
        } catch (Exception exp) {
            logcat.error("unable to get action on SM link failure");
            return false;
        }
    }

    /**
     * bytes and lengths must hold at least strs.length entries. Strings are encoded with the
     * platform default charset, so lengths count bytes, not chars.
     */
    protected static final void convert(String[] strs, byte[][] bytes, int[] lengths) {
        for (int i = 0; i < strs.length; i++) {
            bytes[i] = strs[i].getBytes();
            lengths[i] = bytes[i].length;
        }
    }

    protected synchronized void stopSmConfigurationTimer() {
        if (smConfigurationTimer != null) {
            logcat.info("stopSmConfigurationTimer:: timer was stopped");
            smConfigurationTimer.requestStop();
            smConfigurationTimer = null;
        }
    }

    /**
     * Returns null if the session lookup fails with one of the JMX errors caught here. Other
     * runtime exceptions are passed on to the caller.
     */
    private ServerSession getSmSession() {
        try {
            return (ServerSession) getMBeanServer().invoke(MBeanNames.PRPC, "getSessionByClientNamePrefix",
                    new Object[] { "mcn.SM" }, new String[] { "java.lang.String" });

        } catch (InstanceNotFoundException ex) {
            return null;
        } catch (MBeanException ex1) {
            return null;
        } catch (ReflectionException ex2) {
            return null;
        }
    }
}
