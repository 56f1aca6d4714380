/*
 * Builds DatedTuneableChangerApi instances by wrapping a new DatedTuneableChangerApiImpl around a
 * dispatcher picked from the argument: Batch, NetworkModelProxy, DomainMediator, a ProxyHandler or
 * an MBeanServer. The network model and mediator forms come with and without an
 * InvocationResultInspector. No SessionObject overload is offered here. Nothing is cached between
 * calls.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerJmxApiDispatcher;
import com.lorsaza.management.api.misc.DatedTuneableChangerApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.sun.jdmk.ProxyHandler;
import com.sun.jmx.mbeanserver.JmxMBeanServer;

import javax.management.MBeanServer;

public class DatedTuneableChangerApiFactory
{
    public static DatedTuneableChangerApi createApi( Batch batch )
    {
       return new DatedTuneableChangerApiImpl( new BatchApiDispatcher( batch ) );
    }

    public static DatedTuneableChangerApi createApi( NetworkModelProxy proxy , String [] neNames , InvocationResultInspector inspector )
    {
       return new DatedTuneableChangerApiImpl( new NetworkModelApiDispatcher( proxy , neNames , inspector ) );
    }

    public static DatedTuneableChangerApi createApi( NetworkModelProxy proxy , String [] neNames  )
    {
       return new DatedTuneableChangerApiImpl( new NetworkModelApiDispatcher( proxy , neNames ) );
    }

    public static DatedTuneableChangerApi createApi( DomainMediator mediator , InvocationResultInspector inspector )
    {
       return new DatedTuneableChangerApiImpl( new DomainMediatorApiDispatcher( mediator , inspector ) );
    }

    public static DatedTuneableChangerApi createApi( DomainMediator mediator )
    {
       return new DatedTuneableChangerApiImpl( new DomainMediatorApiDispatcher( mediator ) );
    }

    /**
     * Takes a ProxyHandler directly rather than an MBeanServer or session.
     */
    public static DatedTuneableChangerApi createApi( ProxyHandler handler )
    {
       return new DatedTuneableChangerApiImpl( new ProxyHandlerApiDispatcher( handler ) );
    }

    /**
     * The dispatcher depends on the server's runtime class: a JmxMBeanServer, or any subclass of
     * it, gets ProxyHandlerJmxApiDispatcher and any other server gets ProxyHandlerApiDispatcher.
     */
    public static DatedTuneableChangerApi createApi( MBeanServer mbeanServer )
    {
       if ( mbeanServer instanceof JmxMBeanServer )
       {
           return new DatedTuneableChangerApiImpl( new ProxyHandlerJmxApiDispatcher( mbeanServer ) );
       }
       else
       {
           return new DatedTuneableChangerApiImpl( new ProxyHandlerApiDispatcher( mbeanServer ) );
       }
    }
}
