/*
 * Creates notification brokers, but only for DomainMediator instances; the proxy is passed through
 * and any other mediator type gets IllegalArgumentException.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.sun.jdmk.ProxyHandler;

public class NotificationBrokerFactoryImpl implements NotificationBrokerFactory{

    public NotificationBroker createNotificationBroker(ProxyHandler proxy, NetworkObjectMediator mediator){

        // The mediator is used only for this type check and is not handed to the broker.
        if (mediator instanceof DomainMediator){
            return new DomainNotificationBroker(proxy);
        }
        else
            throw new IllegalArgumentException("Do not support brokers for other mediators beside  DomainMediator");
    }
}
