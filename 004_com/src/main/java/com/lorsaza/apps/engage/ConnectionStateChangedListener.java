package com.lorsaza.apps.engage;

/**
 * Every connection state change notification listener must implement this interface.
 */
public interface ConnectionStateChangedListener {

    /**
     * This method is called upon receipt of a {@link ConnectionStateChangedNotification} upon which this
     * listener was registered.
     *
     * @param notification contains connection state change notification.
     */
    public abstract void handleNotification(ConnectionStateChangedNotification notification);
}
