/*
 * Builds DomainManagementApi instances; each of the three overloads wraps a new
 * DomainManagementApiImpl around a ProxyHandlerApiDispatcher made from a ProxyHandler, an
 * MBeanServer or a SessionObject. No Batch, network model or mediator form exists, and no
 * JmxMBeanServer check is made.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.network.DomainManagementApiImpl;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import javax.management.MBeanServer;

public class DomainManagementApiFactory
{
    public static DomainManagementApi createDomainManagementApi( ProxyHandler handler )
    {
       return new DomainManagementApiImpl( new ProxyHandlerApiDispatcher( handler ) );
    }

    public static DomainManagementApi createDomainManagementApi( MBeanServer mbeanServer )
    {
       return new DomainManagementApiImpl( new ProxyHandlerApiDispatcher( mbeanServer ) );
    }

    public static DomainManagementApi createDomainManagementApi( SessionObject session )
    {
       return new DomainManagementApiImpl( new ProxyHandlerApiDispatcher( session ) );
    }
}
