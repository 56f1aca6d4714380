package com.lorsaza.management.framework.authorization;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 *  A wrapper class for NotificationListeners.
 * The NotificationsForwarder will block/unblock the delivery of notifications
 * to the wrapped listener.
 */
class NotificationsForwarder implements NotificationListener
{
    boolean blocked; //only accessed in a synchronized block 
    private NotificationListener listener; //never modified, so no need to synchronize.
    NotificationsForwarder(NotificationListener listener)
    {
        this.listener = listener;
        blocked=false;
    }
    
    /**
     * The flag is read under the lock, but delivery happens outside it, so a slow listener never
     * holds up setBlocked.
     */
    public void handleNotification(Notification notification, Object handback)
    {
        boolean blocked;
        synchronized(this){
            blocked = this.blocked;
        }
        // While blocked, notifications are dropped, not queued.
        if(!blocked)
            listener.handleNotification(notification, handback);
    }
    
    synchronized void setBlocked(boolean blocked)
    {
        this.blocked = blocked;
    }
    
}
