/*
 * Subscribes a notification broker to all notifications of the domain manager MBean reached
 * through the given proxy handler; the broker cannot be built when that MBean is not registered.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.MBeanNames;
import com.sun.jdmk.ProxyHandler;

import javax.management.InstanceNotFoundException;

import org.apache.log4j.Logger;

/**
 * Notification broker that listens to notifications from the DomainManagerMBean.
 */
class DomainNotificationBroker extends NotificationBroker {
  private static Logger logcat =
      Logger.getLogger("com.lorsaza.management.umserver.networkmodel.DomainNotificationBroker");

  DomainNotificationBroker(ProxyHandler proxy) {

    super(proxy);
    try {
      // No filter is passed, so every notification from the MBean reaches the broker, and the
      // broker itself is passed as the handback.
      proxy.addNotificationListener(MBeanNames.DOMAIN_MANAGER, this, null, this);
    } catch (InstanceNotFoundException e) {
      logcat.error("Failed registering for notifications from DomainManagerMBean", e);
      // The cause is not chained into this exception; only the log keeps it.
      throw new RuntimeException("Failed registering as a listener for DomainManagerMBean notifications");
    }

    logcat.debug("DomainNotificationBroker was successfully added as a listener to DomainManagerMBean");
  }
}
