/*
 * Decides which notifications reach an RPC listener. The constructor reads the listener once and
 * records either "all types" or a set copied from its type list. Later changes to the listener's
 * list therefore have no effect on this filter.
 */
package com.lorsaza.management.framework.rpc;

import java.util.HashSet;

import javax.management.Notification;
import javax.management.NotificationFilter;

final class RpcNotificationFilter implements NotificationFilter
{
    /**
     * A null list or a null entry throws NullPointerException, naming the bad index.
     */
    RpcNotificationFilter(RpcNotificationListener listener)
    {
        if(listener.getAllNotifications())
            all = true;
        else 
        {
            String list[] = listener.getNotificationTypes();
            if(list != null)
            {
                types = new HashSet(23);
                for(int i = 0; i < list.length; i++)
                {
                    if(list[i] == null)
                        throw new NullPointerException("entry " + i + " is null");
                    types.add(list[i]);
                }
            }
            else
                throw new NullPointerException("null type list");
        }
    }

    public boolean isNotificationEnabled(Notification notification)
    {
        // When all is true, types stays null, and the short-circuit keeps it from being read.
        return all || types.contains(notification.getType());
    }

    private HashSet types = null;
    boolean all;
}
