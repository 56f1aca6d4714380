/*
 * Declares a gate for whether the next notification may be processed, plus a named send.
 */
package com.lorsaza.management.framework.functionality;

import javax.management.Notification;

public interface SubscriberManagementNotificationsController {
	
	public boolean canProcessNextNotification();
	public void sendNotification(String notificationName, Notification notification);

}
