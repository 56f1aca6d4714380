package com.lorsaza.apps.engage;

/**
 * Defines the content of a notification.
 *
 */
public class Notification extends javax.management.Notification implements java.io.Serializable {

    /**
     * Low is 0 and high is 1; a listener receives a notification when its own level is at or above
     * the notification's level.
     */
    public static final byte NOTIFICATION_LEVEL_LOW = 0;
    public static final byte NOTIFICATION_LEVEL_HIGH = 1;

    public static final byte ENGAGE_GENERAL_NOTIFICATION = 0;
    public static final byte ENGAGE_WARNING_NOTIFICATION = 1;
    public static final byte ENGAGE_ERROR_NOTIFICATION = 2;

    public static final byte POLICY_CLIENT_NOTIFICATION = 0;
    public static final byte SUBSCRIBER_CLIENT_NOTIFICATION = 1;
    public static final byte POLICY_AND_SUBSCRIBER_CLIENT_NOTIFICATION = 2;

    private byte type;
    private byte notificationClients;
    private byte level;

    /**
     * Creates a Notification with the specified message.
     */
    public Notification(
        String notification,
        Object source,
        byte notificationType,
        byte notificationClients,
        byte notificationLevel) {
        // javax.management.Notification rejects a null source, so a placeholder object is used.
        // The sequence number is always 0.
        super("Notification", source == null ? new Object() : source, 0, notification);
        this.type = notificationType;
        this.notificationClients = notificationClients;
        this.level = notificationLevel;
    }

    /**
     * Creates a Notification with the specified message
     * and no source.
     */
    public Notification(
        String notification,
        byte notificationType,
        byte notificationClients,
        byte notificationLevel) {
        this(notification, null, notificationType, notificationClients, notificationLevel);
    }

    /**
     * Returns the message text passed to the constructor.
     */
    public String getNotification() {
        return getMessage();
    }

    /**
     * Returns the notification type which is one of ENGAGE_GENERAL_NOTIFICATION, ENGAGE_WARNING_NOTIFICATION or ENGAGE_ERROR_NOTIFICATION.
     * @return the notification type
     */
    public byte getNotificationType() {
        return type;
    }

    /**
     * Returns the notification level which is one of NOTIFICATION_LEVEL_LOW or NOTIFICATION_LEVEL_HIGH.
     * Only notification listeners whose level is equal to or higher than this level will be notified.
     * @return the notification level
     */
    public byte getNotificationLevel() {
        return level;
    }

    public byte getNotificationClients() {
        return notificationClients;
    }

    public String toString() {
        return super.toString() + "[message=" + getMessage() + "]";
    }

    /**
     * Default serialization only; the type, client and level bytes are written along with the
     * superclass fields.
     */
    private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, java.io.IOException {
        ois.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
        oos.defaultWriteObject();
    }
}
