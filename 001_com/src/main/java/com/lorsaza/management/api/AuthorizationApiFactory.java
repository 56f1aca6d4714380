/*
 * Builds AuthorizationApi instances, each wrapping a new AuthorizationApiImpl around a new
 * dispatcher. Only five sources are offered: a Batch, a NetworkModelProxy with element names, or a
 * DomainMediator, the last two each with and without an InvocationResultInspector. There is no
 * MBeanServer or SessionObject overload, so authorization calls can only be routed through these
 * dispatchers.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.misc.AuthorizationApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

public class AuthorizationApiFactory
{
    public static AuthorizationApi createAuthorizationApi( Batch batch )
    {
       return new AuthorizationApiImpl( new BatchApiDispatcher( batch ) );
    }

    public static AuthorizationApi createAuthorizationApi( NetworkModelProxy proxy , String [] neNames , InvocationResultInspector inspector )
    {
       return new AuthorizationApiImpl( new NetworkModelApiDispatcher( proxy , neNames , inspector ) );
    }

    /**
     * Inspector-less form; the dispatcher receives only the proxy and element names.
     */
    public static AuthorizationApi createAuthorizationApi( NetworkModelProxy proxy , String [] neNames  )
    {
       return new AuthorizationApiImpl( new NetworkModelApiDispatcher( proxy , neNames ) );
    }

    public static AuthorizationApi createAuthorizationApi( DomainMediator mediator , InvocationResultInspector inspector )
    {
       return new AuthorizationApiImpl( new DomainMediatorApiDispatcher( mediator , inspector ) );
    }

    public static AuthorizationApi createAuthorizationApi( DomainMediator mediator )
    {
       return new AuthorizationApiImpl( new DomainMediatorApiDispatcher( mediator ) );
    }
}
