package com.lorsaza.management.umserver.networkmodel;

import com.sun.jdmk.ProxyHandler;

import javax.management.NotificationFilter;

import org.apache.log4j.Logger;

/**
 * DomainsRegistry is used to store domain mediator objects that observe a registered domain.
 * The DomainMediatorImpl registers its wishes to hear notifications on a certain domain here.
 * The registration is then held in this registry.
 */
class DomainsNotificationsRegistry {
  // Members
  private static Logger logcat = Logger.getLogger(DomainsNotificationsRegistry.class);
  private static NotificationBrokerManager brokerManager = new NotificationBrokerManager(new NotificationBrokerFactoryImpl());

  static {
    logcat.debug("Started domains registry");
  }

  /**
   * Registers a mediator with the notification broker of the given proxy.
   */
  static void registerMediator(ProxyHandler proxy, NetworkObjectMediator mediator, NotificationFilter filter, Object handback) {
    // getBroker may create a broker for this proxy, so registering always has a broker to join.
    NotificationBroker broker = brokerManager.getBroker(proxy, mediator);
    broker.addMediator(mediator, filter, handback);
  }

  static void deregisterMediator(ProxyHandler proxy, NetworkObjectMediator mediator) {
    // findBroker only looks up; deregistering for a proxy that never had a broker is a no-op.
    NotificationBroker broker = brokerManager.findBroker(proxy);
    if (broker == null) {
      return; // Do nothing!
    }

    broker.removeMediator(mediator);
  }
}
