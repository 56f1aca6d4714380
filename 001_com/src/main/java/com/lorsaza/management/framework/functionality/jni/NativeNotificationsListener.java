package com.lorsaza.management.framework.functionality.jni;

import java.io.Serializable;

/**
 * Serializable, so listener implementations must be serializable as well.
 */
public interface NativeNotificationsListener extends Serializable {
    /**
     * Used by the native code to post a notification to the user of the API.
     * 
     * @param notificationCode
     *            The type of the notification.
     * @param message
     *            Human readable message of the notification.
     * @param notificationParams
     *            The parameters associated with this notification.
     */

    public void notify(int notificationCode, String message,
			NativeMethodCallOutputParameters notificationParams);

    /**
     * Used by the native code to post a notification to the user of the API.
     * This variant indicates that the caller of this method may block, so
     * listener should handle it.
     * 
     * @param notificationCode
     *            The type of the notification.
     * @param message
     *            Human readable message of the notification.
     * @param notificationParams
     *            The parameters associated with this notification.
     */
    public void notifyThatMayBlock(int notificationCode, String message,
			NativeMethodCallOutputParameters notificationParams);
}
