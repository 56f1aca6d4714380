/*
 * Static entry point for logging in and for sending notifications. login creates a Connection
 * through its protected constructor and runs Connection.login, and logout closes that connection's
 * session. Listeners are kept in one static list without duplicates, and each fired notification
 * is delivered to them on its own new thread. Class initialization creates the .p-cube folder in
 * the user's home, stores its path in a system property and reads the version string.
 */
package com.lorsaza.apps.engage;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.InputStream;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Class Engage handles login to PQI-SE and creation of a {@link Connection}.
 * 
 */
public final class Engage {
    @Override
    public String toString() {
        return super.toString();
    }

    private static Category logcat = Category.getInstance(Engage.class);

    public static final String TIERED_CONTROL_FUNCTIONALITY = "Enable Active SmartNET";
    public static final String CAPACITY_CONTROL_FUNCTIONALITY = "Enable Capacity Control";

    public static final byte APPLY_FLAG_NO_OVERWRITE = 0;
    public static final byte APPLY_FLAG_OVERWRITE = 1;

    public static final byte LICENSE_VIEW = 1;
    public static final byte LICENSE_CAPACITY_CONTROL = 2;
    public static final byte LICENSE_TIERED_CONTROL = 4;

    public static final String VERSION_STRING;

    /**
     * addNotificationListener keeps duplicates out of this list by using isEqual.
     */
    private static Vector notificationListeners;

    static {
        // The folder is set up before the version is read. If the version resource fails with an
        // IOException, getVersionInfo throws a RuntimeException and the Engage class fails to
        // initialize.
        initUserLorsazaFolder();
        VERSION_STRING = "Version " + EngageVersion.getVersionInfo().getEngageSysVersion().getVersionNumber();
        notificationListeners = new Vector();
    }

    /** 
     * initialize the .p-cube folder in the user's home
     */
    private static void initUserLorsazaFolder() {
        // The result of mkdir is ignored, so an existing folder or a failed creation both carry
        // on, and the property is set to the absolute path either way.
        java.io.File lorsazaFolder = new java.io.File(System.getProperty("user.home"), "/.p-cube");
        lorsazaFolder.mkdir(); // create the .p-cube folder if not already exists
        System.setProperty("user.home.lorsaza", lorsazaFolder.getAbsolutePath());
    }

    /**
     * Calling this method runs the static initializer first, so the property is already set when
     * it is read.
     */
    public final static String getUserHomeLorsazaFolderName() {
        return System.getProperty("user.home.lorsaza");
    }

    private Engage() {
    }

    /**
     * Login to PQI-SE.
     *
     * @param hostName  server location
     * @param userName  name of the user
     * @param password  user's password
     * @return  a Connection object to the device
     * @throws ConnectionFailedException  login was not successful
     */
    public static Connection login(String hostName, String userName, String password) throws ConnectionFailedException {
        // With no device type given, the device is treated as EMS.
        return login(hostName, userName, password, Connection.EMS_DEVICE);
    }

    /**
     * Login to PQI-SE.
     *
     * @param hostName  server location
     * @param userName  name of the user
     * @param password  user's password
     * @return  a Connection object to the device
     * @throws ConnectionFailedException  login was not successful
     */

    public static Connection login(String hostName, String userName, String password, byte deviceType)
        throws ConnectionFailedException {
        Connection connection = null;

        connection = new Connection();
        // The notification is delivered on another thread, so listeners may see it after login has
        // already returned or failed. A failed login throws out of connection.login, and no
        // Connection is returned.
        fireNotification("Connecting to device at " + hostName + " ...", hostName);
        connection.login(hostName, userName, password, deviceType);

        return connection;
    }

    /**
     * Wraps an existing session without authenticating it again.
     */
    static public Connection login(SessionObject sessionObject) {
        Connection connection = null;

        connection = new Connection(sessionObject);

        return connection;
    }

    /**
     * Logout from PQI-SE.
     * 
     * @param connection is the conenction to logout
     */
    static public void logout(Connection connection) {
        SessionObject session = connection.getSessionObject();
        session.logout();
        session = null;
    }

    /**
     * Activates and applies a license.
     *
     * @param activationKey  activation key with all required information
     * @param licenseKey  the actual license key
     */
    static public void activateLicense(String activationKey, String licenseKey) {
    }

    /**
     * Returns the acivated licenses types. Types are : LICENSE_VIEW, LICENSE_CAPACITY_CONTROL and LICENSE_TIERED_CONTROL
     * 
     * @return byte
     */
    static public byte getLicenseType() {
        return LICENSE_TIERED_CONTROL;
    }

    /**
     * Each stored listener's isEqual is called with the new one; on the first match nothing is
     * added.
     */
    static synchronized public void addNotificationListener(NotificationListener notificationListener) {
        int notificationListenersSize = notificationListeners.size();
        NotificationListener notificationListener_ = null;

        for (int i = 0; i < notificationListenersSize; i++) {
            notificationListener_ = (NotificationListener) notificationListeners.get(i);
            if (notificationListener_.isEqual(notificationListener))
                return;
        }
        logcat.debug("Adding Engage notification listener " + notificationListener);
        notificationListeners.add(notificationListener);
    }

    /**
     * Removes only the first match and throws if there is none.
     */
    static synchronized public void removeNotificationListener(NotificationListener notificationListener) {
        NotificationListener notificationListener_ = null;

        for (int i = 0; i < notificationListeners.size(); i++) {
            notificationListener_ = (NotificationListener) notificationListeners.get(i);
            if (notificationListener_.isEqual(notificationListener)) {
                notificationListeners.remove(i);
                return;
            }
        }

        throw new IllegalArgumentException("The NotificationListener was not added");
    }

    /**
     * Logs synchronously at a level chosen by the notification type, then starts a new thread for
     * each call. Delivery order across calls is therefore not fixed, and an exception from a
     * handler stays in that thread.
     */
    static synchronized public void fireNotification(final Notification notification) {
        logcat.log(convertNotificationTypeToLog4jPriority(notification), "Notification data=" + notification.toString());
        Thread t = new Thread("notif") {
            public void run() {
                int notificationListenersSize = notificationListeners.size();
                NotificationListener notificationListener = null;

                for (int i = 0; i < notificationListenersSize; i++) {
                    notificationListener = (NotificationListener) notificationListeners.get(i);
                    logcat.debug("Got listener ");
                    // Every helper here sends NOTIFICATION_LEVEL_LOW (0), so listeners at LOW (0)
                    // or HIGH (1) both receive them.
                    if (notificationListener.getNotificationLevel() >= notification.getNotificationLevel()) {
                        logcat.debug("Sending notification");
                        notificationListener.handleNotification(notification);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * General notifications and any unknown type are logged at INFO.
     */
    static private Priority convertNotificationTypeToLog4jPriority(Notification notification) {
        switch (notification.getNotificationType()) {
            case Notification.ENGAGE_WARNING_NOTIFICATION :
                return Priority.WARN;
            case Notification.ENGAGE_ERROR_NOTIFICATION :
                return Priority.ERROR;
            default :
                return Priority.INFO;
        }
    }

    static public boolean isPolicyCompatibleWithLicense(Policy policy) {
        return true;
    }

    static public boolean isAllowedFullyFunctionalMode() {
        return true;
    }

    static public void fireNotification(String notification, Object source) {
        fireNotification(
            new Notification(
                notification,
                source,
                Notification.ENGAGE_GENERAL_NOTIFICATION,
                Notification.POLICY_AND_SUBSCRIBER_CLIENT_NOTIFICATION,
                Notification.NOTIFICATION_LEVEL_LOW));
    }

    static public void fireWarningNotification(String notification, Object source) {
        fireNotification(
            new Notification(
                notification,
                source,
                Notification.ENGAGE_WARNING_NOTIFICATION,
                Notification.POLICY_AND_SUBSCRIBER_CLIENT_NOTIFICATION,
                Notification.NOTIFICATION_LEVEL_LOW));
    }

    public static InputStream getDefaultProtocolFamilies() {
        // Looked up relative to this class's package; returns null if the resource is absent.
        return Engage.class.getResourceAsStream("defaultProtocolFamilies.xml");
    }

    static public void fireNotification(String notification) {
        fireNotification(notification, null);
    }

    static public void fireWarningNotification(String notification) {
        fireWarningNotification(notification, null);
    }

    /**
     * A null source is replaced by a new Object inside the Notification constructor.
     */
    static public void fireErrorNotification(String notification) {
        fireNotification(
            new Notification(
                notification,
                null,
                Notification.ENGAGE_ERROR_NOTIFICATION,
                Notification.POLICY_AND_SUBSCRIBER_CLIENT_NOTIFICATION,
                Notification.NOTIFICATION_LEVEL_LOW));
    }

}
