package com.lorsaza.management.framework.authorization;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 *  An entry on the NotificationListener list. Cpontains the
 * relevant notification information to perform the defered
 * listener operation.
 */
class NotificationListenerDescriptor
{
    /** ObjectName of the MBean */
    final ObjectName objectName;

    /** Default notification listener. */
    final NotificationListener listener;

    /** Notification forwarder */
    final NotificationsForwarder forwarder;

    /** Notification filter. */
    final NotificationFilter filter;

    /** Handback object. */
    final Object handback;
    

    /**
     * Constructor.
     */
    NotificationListenerDescriptor(ObjectName objectName,
                                   NotificationListener listener,
                                   NotificationsForwarder forwarder,
                                   NotificationFilter filter,
                                   Object handback)
    {
        this.objectName = objectName;
        this.listener = listener;
        this.forwarder = forwarder;
        this.filter = filter;
        this.handback = handback;
    }

}
