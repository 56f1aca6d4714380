package com.lorsaza.management.api;

import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.FileAndStreamOperationsApiImpl;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.sun.jdmk.ProxyHandler;

import javax.management.MBeanServer;

/**
 * Provides factory methods for the <code>FileAndStreamOperationsApi</code> offering.
 */
public class FileAndStreamApiFactory 
{	
	/**
	 * Creates a FileAndStreamOperationsApi that dispatches through the given
	 * NetworkModelProxy to the given network element names, using the given
	 * result inspector.
	 */
    public static FileAndStreamOperationsApi createApi(NetworkModelProxy networkModelProxy, String[] neNames, InvocationResultInspector resultInspector)
    {
        // Each call builds a new dispatcher and implementation, so callers get independent
        // instances that share only the proxy and the NE name array passed in.
        return new FileAndStreamOperationsApiImpl(new NetworkModelApiDispatcher(networkModelProxy, neNames, resultInspector));
    }
    
    /**
	 * Creates a FileAndStreamOperationsApi that dispatches through the given
	 * NetworkModelProxy to the given network element names.
	 */
    public static FileAndStreamOperationsApi createApi(NetworkModelProxy networkModelProxy, String[] neNames)
    {
        // Same as the three-argument form but without a result inspector, so result checking is
        // left to the dispatcher's own behaviour.
        return new FileAndStreamOperationsApiImpl(new NetworkModelApiDispatcher(networkModelProxy, neNames));
    }
    
    /**
     * Creates a FileAndStreamOperationsApi that dispatches through the given
     * DomainMediator, using the given result inspector.
     */
    public static FileAndStreamOperationsApi createApi(DomainMediator domainMediator, InvocationResultInspector resultInspector)
    {
        // Targets every element reached through the DomainMediator rather than an explicit list of
        // NE names.
        return new FileAndStreamOperationsApiImpl(new DomainMediatorApiDispatcher(domainMediator, resultInspector));
    }
    
    /**
     * Creates a FileAndStreamOperationsApi that dispatches through the given
     * DomainMediator.
     */
    public static FileAndStreamOperationsApi createApi(DomainMediator domainMediator)
    {
        return new FileAndStreamOperationsApiImpl(new DomainMediatorApiDispatcher(domainMediator));
    }
    
    /**
     * Creates a FileAndStreamOperationsApi that dispatches through the given
     * proxy handler.
     */
    public static FileAndStreamOperationsApi createApi(ProxyHandler proxyHandler)
    {
        // The ProxyHandler and MBeanServer overloads both go through ProxyHandlerApiDispatcher, so
        // calls made through either behave alike apart from the target object.
        return new FileAndStreamOperationsApiImpl(new ProxyHandlerApiDispatcher(proxyHandler));
    }
    
    /**
     * Creates a FileAndStreamOperationsApi that dispatches through the given
     * MBean server.
     */
    public static FileAndStreamOperationsApi createApi(MBeanServer mbeanServer)
    {
        // Passing null selects the ProxyHandler overload only when the argument is cast, since a
        // bare null is ambiguous between the overloads.
        return new FileAndStreamOperationsApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
    }
}
