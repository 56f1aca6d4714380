package com.lorsaza.management.framework.rpc;

import javax.management.NotificationListener;

/**
 * The RPC framework sends notifications to clients when
 * various events occur like
 * - an client connected successfully to the RPC server
 * - a client tired to connect but failed
 * - a client shut down his connection normally
 * - a client dropped the connection
 * 
 * To receive RPC Notifications, NotificationLsiteners must
 * implement this interface
 *
 */
public interface RpcNotificationListener extends NotificationListener
{
    /**
     * Implmentation must continously return the list of
     * notification types this NotificationListener
     * is interested in.
     * 
     * CAUTION, the framework will not call this function,
     * once a NotificationListener is added, the implementor
     * should take care of keeping the list up to date himself.
     * 
     * @return list of notification types by name
     */
    public String[]getNotificationTypes();

    /**
     * Criterion, if we are interested in all
     * event types
     * 
     * @return true, if to send all events
     */
    public boolean getAllNotifications();
}
