package com.lorsaza.management.framework.rpc;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * A struct holding notification listener related information.
 */
final class ListenerStruct {

	/**
	 * Constructor.
	 * @param listener the notification listener
	 * @param filter a notification filter or null
	 * @param handback a handback object or null
	 */
	ListenerStruct(NotificationListener listener,
		NotificationFilter filter, Object handback)	{
		this.filter = filter;
		this.handback = handback;
		this.listener = listener;
	}

	/**
	 * Test if this listener has a notification filter.
	 * @return true if this listener has a filter
	 */
    final boolean hasFilter() {
        // A null filter means every notification is passed to this listener.
        return filter != null;
    }

	/**
	 * Test if this listener has a handback object.
	 * @return true if this listener has a handback
	 */
    final boolean hasHandback() {
        return handback != null;
    }

	/**
	 * The listener.
	 */
    NotificationListener listener;

	/**
	 * The listener's filter.
	 */
    NotificationFilter filter;

	/**
	 * The listener's handback object.
	 */
    Object handback;

}
