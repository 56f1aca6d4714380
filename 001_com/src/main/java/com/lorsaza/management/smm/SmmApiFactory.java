/*
 * Builds client-side subscriber manager APIs by wrapping a connection (a JMX ProxyHandler, an
 * MBeanServer or a prepared Api dispatcher) in a dispatcher and passing it to an implementation
 * class. The SmmApi and SmmTechnicianApi factories both end in createSmmApiImpl, so one SmmApiImpl
 * type serves both interfaces, while the logon factories end in LogonApiImpl.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.invocationstreaming.ReplyHandler;
import com.lorsaza.management.framework.invocationstreaming.StreamApiDispatcher;
import com.sun.jdmk.ProxyHandler;

import javax.management.MBeanServer;

/**
 * <p><b>Title</b>:
 * SmmApiFactory
 * 
 */
public class SmmApiFactory {

	/**
	 * Protected, so only subclasses can construct it; every factory method is static.
	 */
	protected SmmApiFactory() {
	}


	public static SubscriberManagerApi createSubscriberManagerApi( ProxyHandler proxyHandler ) {
		return new SubscriberManagerApiImpl(
			new ProxyHandlerApiDispatcher( proxyHandler ) );
	}


	public static SmmApi createSmmApi( ProxyHandler proxyHandler ) {
		return createSmmApiImpl( proxyHandler );
	}

	
	/**
	 * Creates an {@link SmmApi} object given an {@link MBeanServer} object.
	 */ 
	public static SmmApi createSmmApi( MBeanServer mbs ) {
		
		return createSmmApiImpl( mbs );
	}


	public static SmmTechnicianApi createSmmTechnicianApi( ProxyHandler proxyHandler ) {
	    return createSmmApiImpl( proxyHandler );
	}

	/**
	 * ProxyHandler and MBeanServer inputs are both wrapped in a ProxyHandlerApiDispatcher, while
	 * the Api overload below lets a subclass supply any dispatcher directly.
	 */
	protected static SmmApiImpl createSmmApiImpl( ProxyHandler proxyHandler ) {
		return new SmmApiImpl( new ProxyHandlerApiDispatcher( proxyHandler ));
	}

	
	protected static SmmApiImpl createSmmApiImpl( MBeanServer mbs ) {
		return new SmmApiImpl( new ProxyHandlerApiDispatcher( mbs ));
	}

	
	protected static SmmApiImpl createSmmApiImpl( Api apiDispatcher ) {
		return new SmmApiImpl( apiDispatcher );
	}


	public static LogonApi createLogonApi( ProxyHandler proxyHandler ) {
		// A null handler fails here, before any LogonApiImpl is built.
		if ( proxyHandler == null ) {
			throw new IllegalArgumentException(
				"SmmApiFactory: null proxy handler" );
		}
		
		return new LogonApiImpl( proxyHandler );
	}
	
	
	public static LogonApi createStreamedLogonApi(
		SessionObject sessionObject, ReplyHandler replyHandler
	) throws WrapperException {
		// The StreamApiDispatcher built from the session and reply handler goes to whichever
		// createLogonApi overload its type matches.
		return createLogonApi(
			new StreamApiDispatcher( sessionObject, replyHandler ));
	}
	
	
	protected static LogonApi createLogonApi( Api apiDispatcher ) {
		return new LogonApiImpl( apiDispatcher );
	}
}
