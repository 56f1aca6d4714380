/*
 * Builds AgentApi instances by wrapping a new AgentApiImpl around a new dispatcher picked from the
 * argument type: Batch, NetworkModelProxy with element names, DomainMediator, MBeanServer or
 * SessionObject. The network model and mediator forms each come with and without an
 * InvocationResultInspector. The MBeanServer form also checks the server's runtime class before
 * choosing a dispatcher. Nothing is cached, so each call yields a fresh object.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerJmxApiDispatcher;
import com.lorsaza.management.api.misc.AgentApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.sun.jmx.mbeanserver.JmxMBeanServer;

import javax.management.MBeanServer;

public class AgentApiFactory
{
    public static AgentApi createAgentApi( Batch batch )
    {
       return new AgentApiImpl( new BatchApiDispatcher( batch ) );
    }

    public static AgentApi createAgentApi( NetworkModelProxy proxy , String [] neNames , InvocationResultInspector inspector )
    {
       return new AgentApiImpl( new NetworkModelApiDispatcher( proxy , neNames , inspector ) );
    }

    public static AgentApi createAgentApi( NetworkModelProxy proxy , String [] neNames  )
    {
       return new AgentApiImpl( new NetworkModelApiDispatcher( proxy , neNames ) );
    }

    public static AgentApi createAgentApi( DomainMediator mediator , InvocationResultInspector inspector )
    {
       return new AgentApiImpl( new DomainMediatorApiDispatcher( mediator , inspector ) );
    }

    public static AgentApi createAgentApi( DomainMediator mediator )
    {
       return new AgentApiImpl( new DomainMediatorApiDispatcher( mediator ) );
    }

    /**
     * The choice of dispatcher depends on the concrete server class, not on the declared parameter
     * type.
     */
    public static AgentApi createAgentApi( MBeanServer server )
    {
       // instanceof also matches subclasses, so any server derived from JmxMBeanServer takes the
       // Jmx dispatcher; every other MBeanServer falls to the else branch.
       if ( server instanceof JmxMBeanServer )
       {
           return new AgentApiImpl( new ProxyHandlerJmxApiDispatcher( server ) );
       }
       else
       {
           return new AgentApiImpl( new ProxyHandlerApiDispatcher( server ) );
       }
    }

    public static AgentApi createAgentApi( SessionObject session )
    {
       return new AgentApiImpl( new ProxyHandlerApiDispatcher( session ) );
    }
}
