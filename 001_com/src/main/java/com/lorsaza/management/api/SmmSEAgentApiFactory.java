/*
 * Builds SmmSEAgentApi instances by wrapping a dispatcher in SmmSEAgentApiImpl, with the
 * dispatcher class chosen by argument type. A Batch gives BatchApiDispatcher, a NetworkModelProxy
 * with group names gives NetworkModelApiDispatcher, a DomainMediator gives
 * DomainMediatorApiDispatcher, and an MBeanServer or SessionObject gives ProxyHandlerApiDispatcher
 * through different constructors. Every call constructs a new dispatcher and a new implementation,
 * so nothing is cached or shared between returned instances.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

public class SmmSEAgentApiFactory {

    /**
     * Four overloads here take one reference argument (Batch, DomainMediator, MBeanServer,
     * SessionObject). A literal null argument is therefore ambiguous and needs a cast to pick one.
     */
    public static SmmSEAgentApi createSmmSEAgentApi(Batch batch) {        
        return new SmmSEAgentApiImpl(new BatchApiDispatcher(batch));        
    }

    /**
     * The InvocationResultInspector is the only difference from the overload below, which builds
     * the dispatcher from the proxy and group names alone.
     */
    public static SmmSEAgentApi createSmmSEAgentApi(NetworkModelProxy networkModelProxy, String[] groupName, InvocationResultInspector networkModelHelper) {
        return new SmmSEAgentApiImpl(new NetworkModelApiDispatcher(networkModelProxy, groupName, networkModelHelper));
    }

    public static SmmSEAgentApi createSmmSEAgentApi(NetworkModelProxy networkModelProxy, String[] groupName) {
        return new SmmSEAgentApiImpl(new NetworkModelApiDispatcher(networkModelProxy, groupName));
    }

    public static SmmSEAgentApi createSmmSEAgentApi(DomainMediator domainMediator, InvocationResultInspector networkModelHelper) {
        return new SmmSEAgentApiImpl(new DomainMediatorApiDispatcher(domainMediator, networkModelHelper));
    }

    public static SmmSEAgentApi createSmmSEAgentApi(DomainMediator domainMediator) {
        return new SmmSEAgentApiImpl(new DomainMediatorApiDispatcher(domainMediator));
    }

    public static SmmSEAgentApi createSmmSEAgentApi(MBeanServer mbeanServer) {
        return new SmmSEAgentApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
    }
    public static SmmSEAgentApi createSmmSEAgentApi(SessionObject sessionObject) {
        return new SmmSEAgentApiImpl(new ProxyHandlerApiDispatcher(sessionObject));
    }

}
