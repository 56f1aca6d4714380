/*
 * Filters JMX notifications for listeners, keeping a prefix string given at construction.
 */
package com.lorsaza.management.umserver.networkmodel;

import javax.management.Notification;
import javax.management.NotificationFilterSupport;

public class UMNotificationFilter extends NotificationFilterSupport {
    private static final long serialVersionUID = 1485640419009904628L;
    private String prefix = null;
    
    public UMNotificationFilter(String prefix) {
        this.prefix = prefix;
    }
    
    /**
     * Always returns true, so the inherited enabled-type list is never consulted.
     */
    @Override
    public boolean isNotificationEnabled(Notification notification) {
        return true;
    }
}
