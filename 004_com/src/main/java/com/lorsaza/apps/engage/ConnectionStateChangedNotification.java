package com.lorsaza.apps.engage;

import com.lorsaza.management.framework.client.ConnectionStateChangeNotification;

import org.apache.log4j.Category;

/**
 * Defines the content of a connection state change notification.
 */
public class ConnectionStateChangedNotification extends Notification {
    private static Category logcat = Category.getInstance(ConnectionStateChangedNotification.class);

    /**
     * Wrapped framework notification; getType is delegated to it, so it must not be null.
     */
    ConnectionStateChangeNotification notification;

    /**
     * Contains the information for the <code>READY</code> state change.
     */
    public static final int STATE_READY = 0;
    /**
     * Contains the information for the <code>HALTED</code> state change.
     */
    public static final int STATE_HALTED = 1;
    /**
     * Contains the information for the <code>connecting</code> state change.
     */
    public static final int STATE_CONNECTING = 2;
    /**
     * Contains the information for the <code>connection recovered</code> state change.
     */
    public static final int STATE_RECOVER_CONNECTION = 3;
    /**
     * Contains the information for the <code>connection dead</code> state change.
     */
    public static final int STATE_CONNECTION_DEAD = 4;

    /**
     * This table presents connection state changes.
     */
    public static final String[] TYPES = ConnectionStateChangeNotification.TYPES;

    /**
     * Takes its message from the wrapped notification and always uses general type, combined
     * clients and low level, so every listener receives it.
     */
    public ConnectionStateChangedNotification(ConnectionStateChangeNotification notification_) {
        super(
            notification_.getMessage(),
            Notification.ENGAGE_GENERAL_NOTIFICATION,
            Notification.POLICY_AND_SUBSCRIBER_CLIENT_NOTIFICATION,
            Notification.NOTIFICATION_LEVEL_LOW);
        notification = notification_;
    }

    /**
     * Get the type of the notification.
     * 
     */
    @Override
    public String getType() {
        // Returns the framework's type string instead of the javax.management type given by the
        // Notification constructor.
        logcat.debug("ConnectionStateChangedNotification getType = " + notification.getType());
        return notification.getType();
    }

}
