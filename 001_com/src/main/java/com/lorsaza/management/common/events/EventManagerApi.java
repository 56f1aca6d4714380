/*
 * Declares the remote calls that register and unregister an event listener on a given MBean, along
 * with the priority and listener-type codes passed to them.
 */
package com.lorsaza.management.common.events;

import com.lorsaza.management.common.WrapperException;

import java.util.EventListener;

import javax.management.ObjectName;

/**
 * This interface represents remote API to EventManager that is a component of multi-element
 * MBeans for managing event listeners.
 */
public interface EventManagerApi {
	
	/**
	 * Priorities index listener groups in MBeanEventManager, which rejects values outside
	 * ROOT_PRIORITY..USER_PRIORITY and delivers to group 0 before group 1.
	 */
	static public int ROOT_PRIORITY = 0;
	static public int USER_PRIORITY = 1;

	static public int DOMAIN_ELEMENT_EVENT_LISTENER = 1;
	static public int DOMAIN_MANAGER_EVENT_LISTENER = 2;
	static public int NETWORK_ELEMENT_EVENT_LISTENER = 3;
	static public int ELEMENT_CONNECTION_EVENT_LISTENER = 4;
	static public int RPC_SERVER_EVENT_LISTENER = 5;
	static public int RPC_CONNECTION_EVENT_LISTENER = 6;
	
	Object addEventListener( ObjectName mbean, int priority, int listenerType, 
		EventListener listener, EventFilter filter ) throws WrapperException ;
	
	
	Object removeEventListener( ObjectName mbean, int priority, int listenerType, 
			EventListener listener ) throws WrapperException ;
	
}
