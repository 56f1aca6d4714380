package com.lorsaza.management.radiusproxy;

/**
 * Callback for aging events; implementations run on the aging thread, inside its iteration over
 * sessions or subscribers.
 */
public interface AgingListener {
	
	/**
	 * this method practically called when aging is detected
	 * 
	 * @param thisObject object on which the aging event occurred
	 * @param nas the nas under which thisObject was created, set to null if nas is not relevant
	 */
	
	
	public void onAgingEvent(Object thisObject, Object nas);
}
