// Stand-in (com.sun.jdmk, see Trace): passes the TraceNotifications of the given levels and types.
package com.sun.jdmk;

import javax.management.Notification;
import javax.management.NotificationFilter;

public class TraceFilter implements NotificationFilter {
    private static final long serialVersionUID = 1L;
    protected int levels;
    protected int types;

    public TraceFilter(int levels, int types) {
        this.levels = levels;
        this.types = types;
    }

    public boolean isNotificationEnabled(Notification n) {
        if (!(n instanceof TraceNotification))
            return false;
        TraceNotification t = (TraceNotification) n;
        return (t.level & levels) != 0 && (t.type & types) != 0;
    }
}
