package com.lorsaza.apps.engage.policy;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Properties that tell their listeners the name of each property set. Reading values fires
 * nothing.
 */
public class NotifyingProperties extends Properties {

	public interface Listener {
		void propertyChanged(String propertyName);
	}

	private final List listeners = new ArrayList();

	public void addListener(Listener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * setProperty stores through put, so both reach the listeners.
	 */
	public synchronized Object put(Object key, Object value) {
		// The value is stored before listeners run, so they see the new value.
		Object old = super.put(key, value);
		// Fires on every put, even when the value is unchanged, while this object's lock is held.
		firePropertyChanged(String.valueOf(key));
		return old;
	}

	private void firePropertyChanged(String propertyName) {
		Object[] current;
		synchronized (listeners) {
			// Works on a snapshot, so a listener can add another listener during notification
			// without disturbing this loop.
			current = listeners.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			((Listener) current[i]).propertyChanged(propertyName);
		}
	}
}
