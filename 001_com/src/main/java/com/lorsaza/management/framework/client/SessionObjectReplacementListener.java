package com.lorsaza.management.framework.client;

/**
 * A listener that register for SesiionObject replacement notifications in a SessionObjectWatcher.
 * Such a notification is sent when the SessionObject is replaced by a new SessionObject. 
 */
public interface SessionObjectReplacementListener {

	/**
	 * A notification of a SessionObject replacement from the watcher.
	 * @param newSessionObject
	 */
	public void sessionObjectReplaced(SessionObject newSessionObject);
}
