package com.lorsaza.apps.engage;

/**
 * Every notification listener must implement this interface.
 */
public interface NotificationListener {

    /**
     * Used for listener identity when adding and removing, instead of equals.
     */
    boolean isEqual(Object o);
    /**
     * This method is called upon receipt of a <b>Notification</b> upon which this
     * listener was registered.
     *
     * @param notification contains a notification
     */
    public abstract void handleNotification(Notification notification);

    /**
     * The highest notification level this listener accepts; 0 is low and 1 is high.
     */
    public abstract byte getNotificationLevel();
}
