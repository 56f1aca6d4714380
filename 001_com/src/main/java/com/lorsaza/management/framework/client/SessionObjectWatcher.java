/*
 * Keeps a list of replacement listeners, and when replaceSessionObject gets a new session object
 * it tells each registered listener in registration order. A null session object or a null
 * listener is rejected with IllegalArgumentException before any listener is touched.
 */
package com.lorsaza.management.framework.client;

import java.util.Vector;

/**
 * This class represents a watchset of SessionObjects. It notifies its listeners when
 * a SessionObject is replaced.
 */
public abstract class SessionObjectWatcher
{
	private Vector listeners = null;
	
	public SessionObjectWatcher()
	{
		listeners = new Vector();
	}
	
	public void replaceSessionObject(SessionObject newSo)
	{
		if (newSo == null)
		{
			throw new IllegalArgumentException("null SessionObject");
		}
		for (int i=0;i<listeners.size();i++)
		{
			((SessionObjectReplacementListener)listeners.elementAt(i)).sessionObjectReplaced(newSo);
		}
	}
	
	public void addSessionObjectReplacmentListener(SessionObjectReplacementListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("null listener");
		}
		// Removing first keeps each listener in the list at most once, so adding it again only
		// moves it to the end, and it is still told once per replacement.
		removeSessionObjectReplacmentListener(listener);
		listeners.addElement(listener);
	}
	
	public void removeSessionObjectReplacmentListener(SessionObjectReplacementListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("null listener");
		}
		listeners.removeElement(listener);
	}
}
