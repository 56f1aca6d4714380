/*
 * Builds ApplicationConfigurationApi instances. Each overload wraps a new
 * ApplicationConfigurationApiImpl around a dispatcher chosen by the argument: Batch,
 * NetworkModelProxy with element names, DomainMediator, MBeanServer or SessionObject. The network
 * model and mediator forms each come with and without an InvocationResultInspector. No state is
 * kept, so settings such as bulk size or filter live on each returned object and do not carry over
 * between calls.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.ApplicationConfigurationApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

public class ApplicationConfigurationApiFactory
{
    public static ApplicationConfigurationApi createApplicationConfigurationApi( Batch batch )
    {
       return new ApplicationConfigurationApiImpl( new BatchApiDispatcher( batch ) );
    }

    public static ApplicationConfigurationApi createApplicationConfigurationApi( NetworkModelProxy proxy , String [] neNames , InvocationResultInspector inspector )
    {
       return new ApplicationConfigurationApiImpl( new NetworkModelApiDispatcher( proxy , neNames , inspector ) );
    }

    /**
     * Without an inspector argument the dispatcher is built from the proxy and names only.
     */
    public static ApplicationConfigurationApi createApplicationConfigurationApi( NetworkModelProxy proxy , String [] neNames  )
    {
       return new ApplicationConfigurationApiImpl( new NetworkModelApiDispatcher( proxy , neNames ) );
    }

    public static ApplicationConfigurationApi createApplicationConfigurationApi( DomainMediator mediator , InvocationResultInspector inspector )
    {
       return new ApplicationConfigurationApiImpl( new DomainMediatorApiDispatcher( mediator , inspector ) );
    }

    public static ApplicationConfigurationApi createApplicationConfigurationApi( DomainMediator mediator )
    {
       return new ApplicationConfigurationApiImpl( new DomainMediatorApiDispatcher( mediator ) );
    }

    /**
     * Every MBeanServer is routed to ProxyHandlerApiDispatcher; this factory makes no
     * JmxMBeanServer check as the agent factory does.
     */
    public static ApplicationConfigurationApi createApplicationConfigurationApi( MBeanServer server )
    {
       return new ApplicationConfigurationApiImpl( new ProxyHandlerApiDispatcher( server ) );
    }

    public static ApplicationConfigurationApi createApplicationConfigurationApi( SessionObject session )
    {
       return new ApplicationConfigurationApiImpl( new ProxyHandlerApiDispatcher( session ) );
    }
}
