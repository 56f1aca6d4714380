package com.lorsaza.management.common.events;

import java.util.ArrayList;
import java.util.EventListener;

import org.apache.log4j.Logger;

/**
 * Manages the list of event listeners and their filters. It updates listeners
 * using supplied event generator. It supports priority to manage disptach
 * order. Higher priority listeners will receive events before lower priority.
 * There is only two priority value defined through USER_PRIORITY and ROOT_PRIORITY. 
 */
public class MBeanEventManager {

	/**
	 * Number of priority groups
	 */
	public static final int PRIORITY_GROUPS_NUM = 2;
	
	private static Logger logcat = Logger.getLogger(  MBeanEventManager.class );
	
	/**
	 * listeners and filters are parallel lists: entry j of a group's filters belongs to entry j of
	 * that group's listeners, so adds and removes must always touch both.
	 */
	ArrayList[] listeners = new ArrayList[PRIORITY_GROUPS_NUM];
	ArrayList[] filters = new ArrayList[PRIORITY_GROUPS_NUM];
	
	public MBeanEventManager() {
		for( int i=0; i<PRIORITY_GROUPS_NUM; i++ ) {
			listeners[i] = new ArrayList();
			filters[i] = new ArrayList();
		}
	}
	
	
	public void addEventListener( int priority, EventListener listener, EventFilter filter )
		throws IllegalArgumentException {
		verifyPriority( priority );
		listeners[priority].add( listener );
		// A null filter is allowed and means every event is delivered.
		filters[priority].add( filter );
		logcat.debug( "Added event listener " + listener );
	}
	
	public void removeEventListener( int priority, EventListener listener )
			throws IllegalArgumentException {
		verifyPriority( priority );
		for( int i=0; i<listeners[priority].size(); i++ ) {
			// Every equal entry is removed, not just the first; a null listener throws
			// NullPointerException.
			if( listener.equals( (EventListener)listeners[priority].get(i)) ) {
				listeners[priority].remove( i );
				filters[priority].remove( i );
				// Steps back so the element shifted into index i is checked too.
				i--;
				logcat.debug( "Removed event listener " + listener );
			}
		}
	}
	
	/**
	 * Update listeners using given event and generator.
	 * @param event event to be delivered
	 * @param generator generator used to deliver the event to each listener
	 * @param handback object passed to the generator together with the event
	 */
	public void updateListeners( MBeanEvent event, EventGenerator generator, Object handback ) {
		
		// listeners are grouped by priority; groups are processed in index order
		for( int i=0; i<PRIORITY_GROUPS_NUM; i++ ) {
			// Index 0 (ROOT_PRIORITY) is delivered before index 1 (USER_PRIORITY).
			ArrayList listeners_set = listeners[i];
			ArrayList filters_set = filters[i];
			for( int j=0; j<listeners_set.size(); j++ ) {
				EventListener curr_listener = (EventListener)listeners_set.get(j);
				EventFilter curr_filter = (EventFilter)filters_set.get(j);
				try {
					if( curr_filter != null && !curr_filter.eventEnabled( event ) ) {
						continue;
					}
					
					generator.fireEvent( event, curr_listener, handback );
					logcat.debug( "Fired event " + event.toString() + " to listener " + curr_listener );
				} catch( Throwable t ) {
					logcat.error( "Error occured when updating listeners ", t );
				}
			}
		}
		
	}
	
	private void verifyPriority( int priority ) 
		throws IllegalArgumentException {
		// Only 0 and 1 are valid, matching PRIORITY_GROUPS_NUM; any other value would index
		// outside the arrays.
		if( priority < EventManagerApi.ROOT_PRIORITY || priority > EventManagerApi.USER_PRIORITY ) {
			throw new IllegalArgumentException( 
					"Invalid priority value - " + priority );
		}
	}
	
}
