package com.lorsaza.management.umserver.networkmodel;

import com.sun.jdmk.ProxyHandler;

/**
 * Builds the broker that is shared by the mediators on one proxy.
 */
public interface NotificationBrokerFactory {


    /**
        Creates new broker.
        @param proxy object over which broker will be created
        @param mediator mediator the broker is created for
     */
    NotificationBroker createNotificationBroker(ProxyHandler proxy, NetworkObjectMediator mediator);
}
