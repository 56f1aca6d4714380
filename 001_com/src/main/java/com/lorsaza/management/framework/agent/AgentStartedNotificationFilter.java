package com.lorsaza.management.framework.agent;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * Notification filter that will return true when invoked with an AgentNotification
 * object whose Type is agent.Startup
 */
public class AgentStartedNotificationFilter implements NotificationFilter {
    private static final long serialVersionUID = -7610603340728470434L;

    /**
     * Constructs a new <CODE>AgentStartedNotificationFilter</CODE>.
     */
    public AgentStartedNotificationFilter() {
    }

    /**
     * @return true if param is AgentNotification and type is agent.Startup
     */
    public boolean isNotificationEnabled(Notification notification) {
        // A null notification fails the instanceof test and yields false rather than throwing.
        if (notification instanceof AgentNotification) {
            AgentNotification agentNotification = (AgentNotification)notification;
            // Only an AgentNotification with exactly the type "agent.Startup" passes; any other
            // notification class, even one carrying that type string, is filtered out.
            if (agentNotification.getType().equals("agent.Startup")) {
                return true;
            }
        }
        return false;
    }
}
