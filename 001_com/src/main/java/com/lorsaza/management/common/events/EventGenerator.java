package com.lorsaza.management.common.events;

import java.util.EventListener;

/**
 * Interface that should be implemented in the class that is a generator of events
 * that should be propagated (multicasted) to a list of listeners.
 * The events is delivered to each listener through delegated method of the appopriate
 * listener. It is up to EventListener implementation how to interpret event object.  
 */
public interface EventGenerator {
	
	/**
	 * Delivers the event to the given listener.
	 * @param event event that should be delivered 
	 * @param listener listener of the event, should not be null
	 * @param handback some object that will be passed to (optional) listener callback method. Can be null. 
	 */
	public void fireEvent(MBeanEvent event, EventListener listener, Object handback);

}
