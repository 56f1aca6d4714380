/*
 * Builds AdvertizingApi instances. Each method wraps a new AdvertizingApiImpl around a new
 * dispatcher chosen by the argument: a Batch, a NetworkModelProxy with element names, a
 * DomainMediator, an MBeanServer or a SessionObject. The inspector overloads pass an
 * InvocationResultInspector through to the network model or mediator dispatcher. No state is kept
 * between calls, so two calls with the same argument yield two independent objects.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.AdvertizingApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

public class AdvertizingApiFactory
{
    /**
     * Batch variant; unlike the other overloads it is reached under the name createAgentApi, so
     * callers must use that name.
     */
    public static AdvertizingApi createAgentApi( Batch batch )
    {
       return new AdvertizingApiImpl( new BatchApiDispatcher( batch ) );
    }

    public static AdvertizingApi createAdvertizingApi( NetworkModelProxy proxy , String [] neNames , InvocationResultInspector inspector )
    {
       return new AdvertizingApiImpl( new NetworkModelApiDispatcher( proxy , neNames , inspector ) );
    }

    /**
     * Same as the overload above, but the dispatcher is built without an inspector.
     */
    public static AdvertizingApi createAdvertizingApi( NetworkModelProxy proxy , String [] neNames  )
    {
       return new AdvertizingApiImpl( new NetworkModelApiDispatcher( proxy , neNames ) );
    }

    public static AdvertizingApi createAdvertizingApi( DomainMediator mediator , InvocationResultInspector inspector )
    {
       return new AdvertizingApiImpl( new DomainMediatorApiDispatcher( mediator , inspector ) );
    }

    public static AdvertizingApi createAdvertizingApi( DomainMediator mediator  )
    {
       return new AdvertizingApiImpl( new DomainMediatorApiDispatcher( mediator ) );
    }

    /**
     * Any MBeanServer goes to ProxyHandlerApiDispatcher here, with no check of the server's class
     * as AgentApiFactory makes.
     */
    public static AdvertizingApi createAdvertizingApi( MBeanServer mbeanServer  )
    {
       return new AdvertizingApiImpl( new ProxyHandlerApiDispatcher( mbeanServer ) );
    }

    public static AdvertizingApi createAdvertizingApi( SessionObject session  )
    {
       return new AdvertizingApiImpl( new ProxyHandlerApiDispatcher( session ) );
    }
}
