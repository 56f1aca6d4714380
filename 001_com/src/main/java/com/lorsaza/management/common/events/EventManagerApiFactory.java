/*
 * Builds EventManagerApiImpl instances, each wrapping a different dispatcher so the same listener
 * calls can run through a batch, a network model proxy, a domain mediator, an MBean server or a
 * client session. Callers pick the overload that matches the context they hold, and the factory
 * itself keeps no state between calls.
 */
package com.lorsaza.management.common.events;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

/**
 * Creates various instances of EventManagerApi objects to be 
 * used in upper layers. 
 */
public class EventManagerApiFactory {

	public static EventManagerApi createEventManagerApi( Batch batch ) {
		return new EventManagerApiImpl( new BatchApiDispatcher( batch ) );
	}

	/**
	 * The neNames array and the optional inspector are handed to NetworkModelApiDispatcher as
	 * given; the shorter overload below leaves out the inspector.
	 */
	public static EventManagerApi createEventManagerApi( NetworkModelProxy model, String[] neNames,
			InvocationResultInspector inspector ) {
		return new EventManagerApiImpl( new NetworkModelApiDispatcher( model, neNames, inspector ) );
	}

	public static EventManagerApi createEventManagerApi( NetworkModelProxy model, String[] neNames ) {
		return new EventManagerApiImpl( new NetworkModelApiDispatcher( model, neNames ) );
	}

	public static EventManagerApi createEventManagerApi( DomainMediator mediator, InvocationResultInspector inspector ) {
		return new EventManagerApiImpl( new DomainMediatorApiDispatcher( mediator, inspector ) );
	}

	public static EventManagerApi createEventManagerApi( DomainMediator mediator ) {
		return new EventManagerApiImpl( new DomainMediatorApiDispatcher( mediator ) );
	}

	/**
	 * This overload and the SessionObject one both use ProxyHandlerApiDispatcher, differing only
	 * in what it is built from.
	 */
	public static EventManagerApi createEventManagerApi( MBeanServer server ) {
		return new EventManagerApiImpl( new ProxyHandlerApiDispatcher( server ) );
	}

	public static EventManagerApi createEventManagerApi( SessionObject so ) {
		return new EventManagerApiImpl( new ProxyHandlerApiDispatcher( so ) );
	}
}
