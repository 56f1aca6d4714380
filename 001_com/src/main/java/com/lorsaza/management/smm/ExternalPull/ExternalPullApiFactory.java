/*
 * Builds ExternalPullApi instances that all share one implementation, ExternalPullApiImpl, and
 * differ only in the dispatcher that carries its calls: a batch, a network model proxy addressed
 * by element names, a domain mediator, or a proxy handler backed by an MBean server or a session
 * object.
 */
package com.lorsaza.management.smm.ExternalPull;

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
 * Factory for creating external pull api objects.
 */
public class ExternalPullApiFactory
{
    public static ExternalPullApi createExternalPullApi(Batch batch)
    {
        return new ExternalPullApiImpl(new BatchApiDispatcher(batch));
    }

    /**
     * The inspector goes to the dispatcher together with the proxy and element names; the next
     * overload omits it.
     */
    public static ExternalPullApi createExternalPullApi(NetworkModelProxy proxy, String[] neNames, InvocationResultInspector inspector)
    {
        return new ExternalPullApiImpl(new NetworkModelApiDispatcher(proxy, neNames, inspector));
    }

    public static ExternalPullApi createExternalPullApi(NetworkModelProxy proxy, String[] neNames)
    {
        return new ExternalPullApiImpl(new NetworkModelApiDispatcher(proxy, neNames));
    }

    /**
     * Same pairing as the network model overloads: with or without an InvocationResultInspector.
     */
    public static ExternalPullApi createExternalPullApi(DomainMediator mediator, InvocationResultInspector inspector)
    {
        return new ExternalPullApiImpl(new DomainMediatorApiDispatcher(mediator, inspector));
    }

    public static ExternalPullApi createExternalPullApi(DomainMediator mediator)
    {
        return new ExternalPullApiImpl(new DomainMediatorApiDispatcher(mediator));
    }

    /**
     * This and the SessionObject overload both use ProxyHandlerApiDispatcher, fed from different
     * sources.
     */
    public static ExternalPullApi createExternalPullApi(MBeanServer server)
    {
        return new ExternalPullApiImpl(new ProxyHandlerApiDispatcher(server));
    }

    public static ExternalPullApi createExternalPullApi(SessionObject so)
    {
        return new ExternalPullApiImpl(new ProxyHandlerApiDispatcher(so));
    }
}
