package com.lorsaza.management.common.events;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;

import java.util.EventListener;

import javax.management.ObjectName;

/**
 * Implementation of EventManagerApi that should be used/instantiated 
 * in various implementation layers to call methods of EventManager either through
 * dispatcher in local VM or remotelly using RPC.
 */
public class EventManagerApiImpl extends BaseApi implements EventManagerApi {

	public EventManagerApiImpl( Api dispatcher ) {
		super( dispatcher );
	}

	public Object addEventListener( ObjectName mbean, int priority, int listenerType, 
		EventListener listener, EventFilter filter ) throws WrapperException {
		// Priority and listener type are boxed, and the signature lists "int" so the target
		// operation is matched by its primitive parameter types.
		return invoke( mbean, "addEventListener", new Object[] { new Integer(priority), 
				new Integer( listenerType ), listener, filter }, 
					new String[] { "int", "int", "java.util.EventListener", "com.lorsaza.management.common.events.EventFilter" } );
	}

	
	public Object removeEventListener( ObjectName mbean, int priority, int listenerType, 
			EventListener listener ) throws WrapperException {
		
		// The filter is not passed; it is bound at add time.
		return invoke( mbean, "removeEventListener", new Object[] { new Integer(priority), 
				new Integer( listenerType ), listener }, 
					new String[] { "int", "int", "java.util.EventListener" } );
	}
	
}
