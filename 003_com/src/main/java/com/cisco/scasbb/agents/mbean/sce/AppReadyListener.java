package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Singleton for subscribing to a JMX notification that indicates that the app is ready for
 * execution of "startup-config" commands. The subscription is made when the singleton is first
 * obtained. Commands are stored via the <a href="#addDelayedCliLine">addDelayedCliLine</a> method.
 * If and when the expected notification is received, the listener runs all stored commands.
 *
 */
class AppReadyListener
    implements NotificationListener {

    /**
     * Lazily created without synchronization, so concurrent first calls could each build an
     * instance and each open the script file.
     */
    private static AppReadyListener instance;
    private static Logger logger = Logger.getLogger(AppReadyListener.class);

    static final String NOTIF_APP_READY = "ASYNC_appConfigAppliedAfterReload";
    private static final FunctionalityNotificationFilter NOTIF_FILTER =
        new FunctionalityNotificationFilter(new String[]{NOTIF_APP_READY});
    private CliStorage cliStorage;
    private boolean notificationReceived = false;

    public static AppReadyListener getInstance(MBeanServer mbeanServer)
        throws Exception {

        // The listener is built before subscribing, so a failed subscription still leaves a usable
        // store that is never flushed by a notification.
        if (instance == null) {
            instance = new AppReadyListener(mbeanServer);
            try {
                // With a null server no subscription is made, and stored lines wait for a
                // notification that never arrives.
                if (mbeanServer != null) {
                    mbeanServer.addNotificationListener(MBeanNames.FUNCTIONALITY, instance,
                                                        NOTIF_FILTER, null);
                }

            } catch (InstanceNotFoundException e) {
                // A missing functionality MBean is only logged; other exceptions propagate to the
                // caller.
                logger.error("Failed to register listener", e);
            }
        }

        return instance;
    }

    private AppReadyListener(MBeanServer mbeanServer) throws Exception {
        cliStorage = new CliStorage(mbeanServer);
    }

    /**
     * Stores an incoming "startup-config" line to be executed when the application has loaded.
     * @param tokens the line to execute - a String array
     */
    public void addDelayedCliLine(String [] tokens) {
        cliStorage.store(tokens);
    }

    /**
     * The filter already limits types, but the type is checked again here too.
     */
    public void handleNotification(Notification n, Object handback) {
        if (n instanceof FunctionalityMBeanNotification
            && n.getType().equals(NOTIF_APP_READY)) {
            // Set before running the script, so readiness checks during execution run commands
            // directly.
            notificationReceived = true;
            // Closes the script file; a later store writes to the closed stream.
            cliStorage.executeAndClear();
        }
    }

    public boolean isNotificationReceived() {
        return notificationReceived;
    }
}
