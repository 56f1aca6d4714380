package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * A notification filter that filters out only the notifications that are of the specialized notification for the registered domain.
 * <p/>
 * UmServer notifies all of its listeners on any change done on the UmServer.
 * But, here we are only interested in listening to changes in a specific domain, and thus,
 * we need a filter that allows us to receive notifications only for the changes done in that specific domain.
 */
class DomainNotificationFilter implements NotificationFilter, Serializable {
  /**
   * @param domainName The domain this filter filters notifications for.
   */
  public DomainNotificationFilter(String domainName) {
    this.domainName = domainName;
  }

  public boolean isNotificationEnabled(Notification notification) {
    notification = DomainMediatorImpl.tryConvertToDomainManagerMBeanNotification(notification);
    // Plain notifications are converted first so that raw DomainManager notifications can also
    // match by domain name.
    if (notification instanceof DomainManagerNotification) {
      DomainManagerNotification ntf = (DomainManagerNotification) notification;
      String d = ntf.getDomainName();
      // A notification with no domain name is always rejected, as is any non
      // DomainManagerNotification.
      if ((d != null) && d.equals(domainName)) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return "Filter for domain '" + domainName + "'";
  }

  private String domainName;
}
