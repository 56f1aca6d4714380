/*
 * Works the same way as SmmSEAgentApiFactory but for UserLogApi: each method wraps a newly built
 * dispatcher, chosen by the argument's type, in a new UserLogApiImpl. The log operations then
 * travel through whichever channel the caller supplied. MBeanServer and SessionObject both lead to
 * ProxyHandlerApiDispatcher, each through its own constructor.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.UserLogApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

public class UserLogApiFactory {

    /**
     * As in the other factory, several overloads take one reference argument, so a plain null must
     * be cast to the intended type to compile.
     */
    public static UserLogApi createUserLogApi(Batch batch) {        
        return new UserLogApiImpl(new BatchApiDispatcher(batch));        
    }

    /**
     * Supplying resultInspector is the only difference from the next overload, which builds the
     * NetworkModelApiDispatcher without one.
     */
    public static UserLogApi createUserLogApi(NetworkModelProxy networkModelProxy, String[] groupName, InvocationResultInspector resultInspector) {
        return new UserLogApiImpl(new NetworkModelApiDispatcher(networkModelProxy, groupName, resultInspector));        
    }

    public static UserLogApi createUserLogApi(NetworkModelProxy networkModelProxy, String[] groupName) {
        return new UserLogApiImpl(new NetworkModelApiDispatcher(networkModelProxy, groupName));
    }

    public static UserLogApi createUserLogApi(DomainMediator domainMediator, InvocationResultInspector resultInspector) {
        return new UserLogApiImpl(new DomainMediatorApiDispatcher(domainMediator, resultInspector));
    }

    public static UserLogApi createUserLogApi(DomainMediator domainMediator) {
        return new UserLogApiImpl(new DomainMediatorApiDispatcher(domainMediator));
    }

    public static UserLogApi createUserLogApi(MBeanServer mbeanServer) {
        return new UserLogApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
    }

    public static UserLogApi createUserLogApi(SessionObject sessionObject) {
        return new UserLogApiImpl(new ProxyHandlerApiDispatcher(sessionObject));
    }

}
