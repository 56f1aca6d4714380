package com.lorsaza.management.framework.functionality;

import java.util.HashSet;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * The purpose of this class is to define which notifications are defined in the Functionality and therefore can be sent
 * to the NotificationBroadcaster
 * importantly -- this allows to start filtering notifications by name, regardless of source 
 */
public class FunctionalityNotificationFilter implements NotificationFilter {
	private static final long serialVersionUID = 7402713553575094318L;
	
	protected HashSet notificationTypes;
	/**
	 * Duplicate names collapse into one entry; a null array fails at once.
	 */
	public FunctionalityNotificationFilter(String[] notificationNames) {
		notificationTypes = new HashSet(notificationNames.length);
		for (int i = 0; i < notificationNames.length; i++) {
			notificationTypes.add(notificationNames[i]);
		}
	}
	public boolean isNotificationEnabled(Notification n) {
		// Only FunctionalityMBeanNotification instances can pass, so a plain Notification with a
		// matching type is rejected.
		if (n instanceof FunctionalityMBeanNotification) {
			return notificationTypes.contains(n.getType());
		} else {
			return false;
		}
	}
}
