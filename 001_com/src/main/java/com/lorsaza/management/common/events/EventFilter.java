package com.lorsaza.management.common.events;

/**
 * Defines filter for MBean events.
 */
public interface EventFilter {

	/**
	 * Check if the particular event should be delivered.
	 * @param event event to be checked
	 * @return true if event should be delivered, false otherwise
	 */
	boolean eventEnabled(MBeanEvent event);
	
}
