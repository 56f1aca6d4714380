/*
 * Builds FTPApi instances, each wrapping a new FTPApiImpl around a dispatcher chosen by argument:
 * Batch, NetworkModelProxy with element names, DomainMediator, MBeanServer or SessionObject. The
 * network model and mediator forms exist with and without an InvocationResultInspector. Nothing is
 * shared between calls, so each returned object is independent.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.FTPApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

public class FTPApiFactory
{
    public static FTPApi createFTPApi( Batch batch )
    {
       return new FTPApiImpl( new BatchApiDispatcher( batch ) );
    }

    public static FTPApi createFTPApi( NetworkModelProxy proxy , String [] neNames , InvocationResultInspector inspector )
    {
       return new FTPApiImpl( new NetworkModelApiDispatcher( proxy , neNames , inspector ) );
    }

    public static FTPApi createFTPApi( NetworkModelProxy proxy , String [] neNames  )
    {
       return new FTPApiImpl( new NetworkModelApiDispatcher( proxy , neNames ) );
    }

    public static FTPApi createFTPApi( DomainMediator mediator , InvocationResultInspector inspector )
    {
       return new FTPApiImpl( new DomainMediatorApiDispatcher( mediator , inspector ) );
    }

    public static FTPApi createFTPApi( DomainMediator mediator  )
    {
       return new FTPApiImpl( new DomainMediatorApiDispatcher( mediator ) );
    }

    /**
     * MBeanServer and SessionObject forms both use ProxyHandlerApiDispatcher, with no check of the
     * server's runtime class.
     */
    public static FTPApi createFTPApi( MBeanServer mbeanServer  )
    {
       return new FTPApiImpl( new ProxyHandlerApiDispatcher( mbeanServer ) );
    }

    public static FTPApi createFTPApi( SessionObject sessionObject  )
    {
       return new FTPApiImpl( new ProxyHandlerApiDispatcher( sessionObject ) );
    }
}
