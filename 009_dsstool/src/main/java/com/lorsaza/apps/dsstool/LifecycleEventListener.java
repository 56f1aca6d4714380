package com.lorsaza.apps.dsstool;

/**
 * Receives open, save, save-as, import and new events from LifecycleActionManager, often on a
 * background job thread.
 */
public interface LifecycleEventListener {
	/**
	 * @param event
	 *            the LifecycleEvent that occurred
	 */
	public void lifecycleEvent(LifecycleEvent event);
}
