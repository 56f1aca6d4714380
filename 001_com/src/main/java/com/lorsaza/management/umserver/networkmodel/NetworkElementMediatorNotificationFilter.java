/*
 * Accepts only network model notifications that carry the logical name the filter was built with.
 * This is how each mediator limits the server's notifications to its own element. The filter is
 * Serializable because it is handed to the remote proxy when the listener is registered.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

import javax.management.Notification;
import javax.management.NotificationFilter;

class NetworkElementMediatorNotificationFilter implements NotificationFilter, Serializable {

	private static final long serialVersionUID = 1195253434687078487L;
	private String logicalName;
	
	
	public NetworkElementMediatorNotificationFilter(String logicalName) {
		this.logicalName = logicalName;
	}
	

	/* (non-Javadoc)
	 * @see javax.management.NotificationFilter#isNotificationEnabled(javax.management.Notification)
	 */
	public boolean isNotificationEnabled(Notification notification) {
		// A plain notification from the network model is converted to a NetworkModelNotification first
		notification = NetworkElementMediatorImpl.tryConvertToNetworkModelNotification(notification);
		
		// A notification that cannot be converted is rejected.
		if(notification !=null && notification instanceof NetworkModelNotification) {
			NetworkModelNotification ntf = (NetworkModelNotification)notification;
			// A notification with no logical name is rejected, even when the filter's own name is
			// null.
			if(ntf.getLogicalName() != null && ntf.getLogicalName().equals(logicalName)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return "Filter for " + logicalName;
	}
}
