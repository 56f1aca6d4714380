/*
 * Holds the listeners for one object name as entries of listener, filter and handback, and
 * delivers each notification to those whose filter accepts it or that have no filter. An
 * RpcNotificationListener gets a filter built from itself and states which types it wants;
 * getCombinedNotificationTypes and getAllNotifications fold these into the request the dispatcher
 * sends to the server. Any listener of another kind means all notifications are needed.
 */
package com.lorsaza.management.framework.rpc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Keeps the notification listeners registered for a single object and
 * sends notifications to them.
 */
class ClientObjectNotificationBroadcaster
{
	private static Logger logcat = Logger.getLogger(
	                                   				ServerSessionNotificationListener.class);
	//list of ListenerStruct
	private ArrayList listeners = new ArrayList();

	void addNotificationListener(
	    NotificationListener listener
	    , NotificationFilter filter
	    , Object handback)
	{
		if (null == listener)
			throw new IllegalArgumentException("null listener");

		if (listener instanceof RpcNotificationListener) {
			if (null != filter) {
				throw new IllegalArgumentException(
				    "filter should be null when passing RpcNotificationListener");
			}
			// An RpcNotificationListener must come without a filter because one is built from the
			// listener itself.
			filter = new RpcNotificationFilter((RpcNotificationListener) listener);
		}

		for (int i = 0; i < listeners.size(); i++) {
			ListenerStruct l = (ListenerStruct) listeners.get(i);
			// A listener already present keeps its handback and position; only its filter is
			// replaced and no entry is added.
			if (l.listener.equals(listener))
			{
				l.filter = filter;
				return;
			}
		}
		listeners.add(
		    new ListenerStruct(listener, filter, handback));
	}

	boolean removeNotificationListener(NotificationListener listener)
	{
		for (int i = 0, size = listeners.size(); i < size; i++) {
			NotificationListener l = ((ListenerStruct) listeners.get(i)).listener;
			if (l.equals(listener)) {
				listeners.remove(i);
				return true;
			}
		}
		return false;
	}

	void sendNotification(Notification notification)
	{
		for (int i = 0, size = listeners.size(); i < size; i++) {
			ListenerStruct listenerStruct = (ListenerStruct) listeners.get(i);
			if ((listenerStruct.filter == null)
			        || listenerStruct.filter.isNotificationEnabled(notification)) {
				// A failing listener is logged so the listeners after it still receive the
				// notification.
				try {
					listenerStruct.listener.handleNotification(
					    notification, listenerStruct.handback);
				}
				catch (Throwable t) {
					logcat.error(
					    "listener threw an exception while handling notification", t);
				}
			}
		}
	}

	// if at least one of the listeners is not an instance of
	// RpcNotificationListener or if at least one of them wants all
	// notifications then we return null

	String[] getCombinedNotificationTypes()
	{
		HashSet ntfNames = new HashSet(163);
		for (int i = 0, size = listeners.size(); i < size; i++) {
			NotificationListener listener = ((ListenerStruct) listeners.get(
			                                     i)).listener;
			if (!(listener instanceof RpcNotificationListener))
				return null;
			if (((RpcNotificationListener) listener).getAllNotifications())
				return null;
			String[] names = ((RpcNotificationListener) listener).
			                 getNotificationTypes();
			for (int j = 0; j < names.length; j++)
				ntfNames.add(names[j]);
		}
		String[] result = new String[ntfNames.size()];
		ntfNames.toArray(result);
		// Sorting gives a fixed order so the dispatcher's before and after comparison does not
		// depend on set order; listeners wanting [B, A] and [A] yield [A, B].
		Arrays.sort(result);
		return result;
	}

	boolean getAllNotifications()
	{
		// With no listeners this returns false.
		for (int i = 0, size = listeners.size(); i < size; i++) {
			NotificationListener listener = ((ListenerStruct) listeners.get(
			                                     i)).listener;
			if (!(listener instanceof RpcNotificationListener))
				return true;
			if (((RpcNotificationListener) listener).getAllNotifications())
				return true;
		}
		return false;
	}

	int getNumberOfListeners()
	{
		return listeners.size();
	}

	void clear()
	{
		listeners = new ArrayList();
	}
}
