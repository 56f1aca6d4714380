/*
 * Runs once a session is connected. It registers every local host name and address pair on the
 * agent, then checks that notifications actually reach this client. The check subscribes a
 * listener on the user manager MBean, asks the server to send test notifications and waits on the
 * listener. If push delivery fails within its timeout, the session is switched to pull mode and
 * tested again. Timeouts come from system properties, and a value of zero or less skips that
 * mode's test. Exceptions are logged instead of being thrown out of run.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.authorization.SessionObjectHook;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * The management of notifications on the client side for rmi, run after
 * a session has been connected.
 */
class PostConnectRmiHook implements SessionObjectHook {

    /**
     * Ten seconds; used when the matching system property is unset or cannot be parsed as an int.
     */
    public static final int DEFAULT_NOTIFICATION_PUSH_MODE_TIMEOUT_MS = 10 * 1000;
    public static final int DEFAULT_NOTIFICATION_PULL_MODE_TIMEOUT_MS = 10 * 1000;

    ////////
    //
    // implementation
    //
    ////////
    public void run(SessionObject so) {
        // Mapping errors are caught inside this call, so validation still runs when registration
        // fails.
        addHostToIpMapping(so);
        try {
            validateNotificationsForwardingMode(so);
        } catch(Exception e) {
            logcat.error("Error while validating notifications forwarding mode", e);
        }
    }

    ////////
    //
    // Private
    //
    ////////
    /**
     * Registers the host name to ip address mappings of the local host on the
     * agent, so that notifications can be forwarded to this client.
     *
     * @param so the session to register the mappings on
     */
    private void addHostToIpMapping(SessionObject so) {
        // Declared outside the try so the generic catch can name the host and address in its
        // warning once the lookup has succeeded.
        InetAddress localhost = null;
        try {
            localhost = InetAddress.getLocalHost();

            InetAddress[] addresses = null;
            // Resolves every address the local host name maps to; a host with two addresses yields
            // two mappings.
            addresses = InetAddress.getAllByName(localhost.getHostName());
            if (addresses != null) {
                // All mappings are queued in one Batch, one addHostToIpMapping call per address,
                // and sent together by the single invokeBatch below.
                Batch batch = new Batch();

                for (int i = 0; i < addresses.length; i++) {

                    logcat.debug("addHostToIpMapping:: adding " + addresses[i].getHostName()
                            + "=>" + addresses[i].getHostAddress());
                    batch.invoke(MBeanNames.AGENT_DELEGATE,
                            "addHostToIpMapping",
                            new Object[]{addresses[i].getHostName(),
                                    addresses[i].getHostAddress()},
                            new String[]{"java.lang.String", "java.lang.String"});
                }

                so.invokeBatch(batch);
            }
            else
                logcat.warn("Could not get local host (for notifications). No host to ip entries added to " + so.getHost());
            // if addresses was null
        }
        catch (UnknownHostException unh) {
            // Thrown by getLocalHost or getAllByName before the batch is built, so in that case no
            // mapping reaches the agent.
            logcat.error("Could not get all host addresses (for notifications). No host to ip entries added to " + so.getHost(), unh);
        }
        catch (Exception ex) {
            if (localhost != null)
                logcat.warn("Could not add host(" + localhost.getHostName() + ")" +
                        " to ip(" + localhost.getHostAddress() + ") mapping (for notifications) on " + so.getHost(), ex);
            else
                logcat.warn("Could not add host to ip mapping (for notifications) to " + so.getHost(), ex);
        }
    }

    /**
     * Reads the push-test timeout in milliseconds from a system property; for example "5000" gives
     * five seconds. A non-numeric value is logged and replaced by the default, and zero or less
     * disables the push test.
     */
    protected int getNotificationPushModeTestTimeout() {
        try {
            String s = System.getProperty("com.lorsaza.rmi.notifcationPushModeTestTimeout");
            if (s == null)
                return DEFAULT_NOTIFICATION_PUSH_MODE_TIMEOUT_MS;
            return  Integer.parseInt(s);
        }
        catch(Exception e) {
            logcat.warn("error in getNotificationPushModeTimeout", e);
            return DEFAULT_NOTIFICATION_PUSH_MODE_TIMEOUT_MS;
        }
    }

    /**
     * Same rules as the push timeout, using the pull property; zero or less disables the pull
     * test.
     */
    protected int getNotificationPullModeTestTimeout() {
        try {
            String s = System.getProperty("com.lorsaza.rmi.notifcationPullModeTestTimeout");
            if (s == null)
                return DEFAULT_NOTIFICATION_PULL_MODE_TIMEOUT_MS;
            return Integer.parseInt(s);
        }
        catch(Exception e) {
            logcat.warn("error in getNotificationPullModeTimeout", e);
            return DEFAULT_NOTIFICATION_PULL_MODE_TIMEOUT_MS;
        }
    }
    /**
     * Tries push first and falls back to pull. Push is kept only if a test notification arrives
     * within the push timeout; otherwise, or if the push attempt throws, the session is switched
     * to pull mode and tested once more, and a pull failure is only logged.
     */
    private void validateNotificationsForwardingMode(SessionObject so) throws Exception {
        // 1 is the pull forwarding mode
        if(so.getNotificationForwardingMode() == 1)
            return;
        logcat.debug("validating notifications forwarding mode " + so);
        ValidatorNotificationsModeListener listener = new ValidatorNotificationsModeListener();

        // The filter matches by prefix, so this type also lets through the warm-up types ending in
        // .push and .pull.
        String notificationType = "test.notificationsMode";
        boolean listenerAdded = false;
        try {
            if (getNotificationPushModeTestTimeout() > 0) {
                try {
                    logcat.debug("add push listener");
                    so.addNotificationListener(MBeanNames.USER_MANAGER,
                            listener, new TestFilter(notificationType), null);
                    // Recorded so the pull branch does not subscribe a second time and the finally
                    // block knows whether to unsubscribe.
                    listenerAdded = true;

                    // first, a warm-up notification whose result is ignored
                    logcat.debug("test push listener");
                    // Waits only 1 ms, and its outcome plays no part in the mode decision.
                    testNotification(so, notificationType + ".push", listener, 1);

                    // An arrived notification proves push delivery works, so the session keeps its
                    // mode; the finally block still removes the listener on this return.
                    if (testNotification(so, notificationType, listener, getNotificationPushModeTestTimeout()))
                        return;
                    logcat.info("Switch " + so + " to notifications pull mode");
                } catch (Exception e) {
                    logcat.info("Switch " + so + " to notifications pull mode", e);
                }
            } else
                logcat.debug("Push mode test disabled (timeout=0)");
            // switch to pull

            if (getNotificationPullModeTestTimeout() > 0) {
                // The mode is switched before the pull test, so the test notification has to come
                // through pull forwarding.
                switchToPullMode(so);
                if (!listenerAdded) {
                    so.addNotificationListener(MBeanNames.USER_MANAGER,
                            listener, new TestFilter(notificationType), null);
                    listenerAdded = true;
                }

                // a warm-up notification whose result is ignored
                testNotification(so, notificationType + ".pull", listener, 1);

                // A failed pull test is only logged and the session stays in pull mode.
                if (!testNotification(so, notificationType, listener, getNotificationPullModeTestTimeout())) {
                    logcat.error("failure in validating notifications pull forwarding");
                }
            }
            else
                logcat.debug("Pull mode test disabled (timeout=0)");
        }
        finally {
            // 0 is the push forwarding mode
            logcat.debug("done validating notifications forwarding mode " + so +
                    " mode=" +
                    (so.getNotificationForwardingMode() == 0 ? "push" : "pull"));
            if (listenerAdded) {
                so.removeNotificationListener(MBeanNames.USER_MANAGER, listener);
            }
        }
    }

    /**
     * Clears the listener flag before asking the user manager to emit a notification of the given
     * type, so a notification left over from an earlier test cannot count. Returns whether one
     * arrived within timeout milliseconds.
     */
    private boolean testNotification(SessionObject so,
                                     String notificationType,
                                     ValidatorNotificationsModeListener listener,
                                     long timeout) throws Exception {
        listener.reset();

        so.invoke(MBeanNames.USER_MANAGER, "sendTestNotification", new Object[] {notificationType, getClass().getName()},
                new String[] {String.class.getName(), String.class.getName()});
        return listener.waitForNotification(timeout);
    }

    private void switchToPullMode(SessionObject so) throws Exception {
        so.clearNotificationsCache();// no one care about messages from push mode
        so.setNotificationForwardingMode(1);
        so.setNotificationCacheSize(100, true);
    }

    /**
     * A notification listener made for notifications mode validation
     */
    static class ValidatorNotificationsModeListener implements
            NotificationListener {
        /**
         * Read and written only under the listener's own monitor, which all three methods lock.
         */
        boolean gotNotifiction = false;

        public synchronized void handleNotification(Notification notification,
                                                    Object handback) {
            logcat.debug("got " + notification.getType() + " notification");
            gotNotifiction = true;
            // Wakes a thread blocked in waitForNotification.
            notifyAll();
        }

        public synchronized void reset() {
            gotNotifiction = false;
        }

        public synchronized boolean waitForNotification(long timeout) {
            // Returns at once if the notification arrived before waiting began, since its
            // notifyAll has already happened.
            if (gotNotifiction)
                return true;
            try {
                // A single wait of up to timeout ms; an interrupt is ignored and the flag alone
                // decides the result.
                wait(timeout);
            }
            catch (InterruptedException e) {
            }
            return gotNotifiction;
        }
    }

    /**
     * Accepts notifications whose type starts with the stored prefix; for example, the prefix
     * test.notificationsMode accepts test.notificationsMode.push.
     */
    static class TestFilter implements NotificationFilter {
        String type;

        TestFilter(String type) {
            this.type = type;
        }

        public boolean isNotificationEnabled(Notification n) {
            return n.getType().startsWith(type);
        }
    }

    ////////
    //
    // Data members

    private static Logger logcat = Logger.getLogger(PostConnectRmiHook.class);
}
