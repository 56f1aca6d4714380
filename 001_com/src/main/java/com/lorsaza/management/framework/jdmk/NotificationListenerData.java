/*
 * Groups the listener, filter and handback of one JMX notification registration so that
 * registrations can be compared as a unit. equals checks the three fields in turn and treats a
 * pair as matching when both are null or the first one's equals accepts the second. The first
 * mismatch returns false. For example, (L, null, "h") equals (L, null, "h") but not (L, F, "h").
 */
package com.lorsaza.management.framework.jdmk;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public class NotificationListenerData
{
	public NotificationListener	listener		= null;
	public NotificationFilter	filter			= null;
	public Object				handback		= null;

	public NotificationListenerData(NotificationListener listener, NotificationFilter filter, Object handback)
	{
		this.listener = listener;
		this.filter = filter;
		this.handback = handback;
	}

	/**
	 * An argument that is not a NotificationListenerData, including null, returns false before any
	 * field is read.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof NotificationListenerData))
		{
			return false;
		}

		if (this.listener != null)
		{
			if (((NotificationListenerData) obj).listener == null)
			{
				return false;
			}
			/* else compare two listeners */
			if (!this.listener.equals(((NotificationListenerData) obj).listener))
				return false;
		} 
		else if (((NotificationListenerData) obj).listener != null)
		{
			return false;
		}

		if (this.filter != null)
		{
			if (((NotificationListenerData) obj).filter == null)
			{
				return false;
			}
			/* else compare two filters */
			if (!this.filter.equals(((NotificationListenerData) obj).filter))
				return false;
		} 
		else if (((NotificationListenerData) obj).filter != null)
		{
			return false;
		}

		if (this.handback != null)
		{
			if (((NotificationListenerData) obj).handback == null)
			{
				return false;
			}
			/* else compare two handbacks */
			if (!this.handback.equals(((NotificationListenerData) obj).handback))
				return false;
		} 
		else if (((NotificationListenerData) obj).handback != null)
		{
			return false;
		}

		return true;
	}

	public String toString()
	{
		return "NotificationListenerData: listener=" + (listener == null ? "null" : listener.getClass().getName()) + ", filter="
				+ (filter == null ? "null" : filter.getClass().getName() + "[" + filter.toString() + "]");
	}
}
