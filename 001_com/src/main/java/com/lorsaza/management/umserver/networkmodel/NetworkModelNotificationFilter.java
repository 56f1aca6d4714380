package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;

import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * Filters notifications by event type index, checked against a list of inclusive ranges. A
 * functionality notification always passes. Every other notification is cast to
 * NetworkModelNotification, so a different notification class makes the cast throw. With no
 * ranges, as after the no-argument constructor, every network model notification is rejected.
 */
public class NetworkModelNotificationFilter implements NotificationFilter {
	
	private static final long serialVersionUID = -320094252912057808L;
	
	private Vector rangesVector = null;
	
	public NetworkModelNotificationFilter() {
		rangesVector = new Vector();
	}
	
	public NetworkModelNotificationFilter(int type) {
		this();
		NotificationsRange range = new NotificationsRange(type, type);
		rangesVector.addElement(range);
	}

	public NetworkModelNotificationFilter(int notificationBeginType, int notificationEndType) {
		this();
		NotificationsRange range =  new NotificationsRange(notificationBeginType, notificationEndType);
		rangesVector.addElement(range);
	}

	public void addNotificationType(int type) {
		NotificationsRange range = new NotificationsRange(type, type);
		rangesVector.addElement(range);
	}

	/**
	 * Ranges accumulate and may overlap. For example, addNotificationRange(0, 1) admits added (0)
	 * and removed (1) but not connected (2). A range whose begin is greater than its end matches
	 * nothing.
	 */
	public void addNotificationRange(int notificationBeginType, int notificationEndType) {
		NotificationsRange range = new NotificationsRange(notificationBeginType, notificationEndType);
		rangesVector.addElement(range);
	}

	public boolean isNotificationEnabled(Notification notification) {
		if(notification instanceof FunctionalityMBeanNotification)
			return true;
	    
		NotificationsRange tmpRange = null;
		int index = ((NetworkModelNotification) notification).getEventTypeIndex();
		
		for(int i=0; i<rangesVector.size(); i++) {
			tmpRange = (NotificationsRange)rangesVector.elementAt(i);
			// Both bounds are inclusive, so a single-type range (t, t) matches exactly t.
			if(index >=tmpRange.begin && index <= tmpRange.end)
				return true;
		}
			    
	    return false;
	}
}
