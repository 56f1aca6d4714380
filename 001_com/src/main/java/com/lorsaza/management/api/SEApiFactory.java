package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerJmxApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.api.se.SceProxyHandlerApiDispatcherWithAuth;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.sun.jdmk.ProxyHandler;
import com.sun.jmx.mbeanserver.JmxMBeanServer;

import javax.management.MBeanServer;

/**
 * A factory of {@link SEApi} objects depending on the client type.
 */
public final class SEApiFactory
{
	/**
	 * No instances; all creation goes through the static methods.
	 */
	private SEApiFactory() {}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Creates a new SE API object.
	 */
	public static SEApi createSEApi(Batch batch)
	{
		// Every overload wraps the SEApiImpl around a different dispatcher; the API calls are the
		// same, only the transport differs.
		return new SEApiImpl(new BatchApiDispatcher(batch));
	}

	/**
	 * Creates a new SE API object.
	 */
	public static SEApi createSEApi(NetworkModelProxy modelNetwork,
	                                  String[] neNames,
	                                  InvocationResultInspector listener)
	{
		// listener is handed to the dispatcher, which can use it to inspect results per network
		// element in neNames.
		return new SEApiImpl(new NetworkModelApiDispatcher(modelNetwork, neNames, listener));
	}

    /**
     * Creates a new SE API object.
     */
    public static SEApi createSEApi(NetworkModelProxy modelNetwork,
                                      String[] neNames)
    {
        return new SEApiImpl(new NetworkModelApiDispatcher(modelNetwork, neNames));
    }

	/**
	 * Creates a new SE API object.
	 */
	public static SEApi createSEApi(DomainMediator domainMediator,
	                                  InvocationResultInspector listener)
	{
		return new SEApiImpl(new DomainMediatorApiDispatcher(domainMediator, listener));
	}

    /**
     * Creates a new SE API object.
     */
    public static SEApi createSEApi(DomainMediator domainMediator)
    {
        return new SEApiImpl(new DomainMediatorApiDispatcher(domainMediator));
    }

	/**
	 * Creates a new SE API object.
	 */
	public static SEApi createSEApi(SessionObject sessionObject)
	{
		return new SEApiImpl(new ProxyHandlerApiDispatcher(sessionObject));
	}

	/**
     * Creates a new SE API object.
     */
    public static SEApi createSEApi(MBeanServer mbeanServer)
    {
        // A JmxMBeanServer gets the JMX dispatcher; any other MBeanServer falls back to the
        // proxy-handler dispatcher.
        if ( mbeanServer instanceof JmxMBeanServer )
        {
            return new SEApiImpl(new ProxyHandlerJmxApiDispatcher(mbeanServer));
        }
        else
        {
            return new SEApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
        }
    }

    /**
     * Creates a new SE API object.
     */
    public static SEApi createSEApi(ProxyHandler proxy)
    {
        return new SEApiImpl(new ProxyHandlerApiDispatcher(proxy));
    }

    /**
     * Creates a new SE API object.
     * @param level - Privilege level used for the user.
     * @param userName - User name for context RBAC
     * @param contextId - Context id for context RBAC.
     */
    public static SEApi createSEApi(SessionObject sessionObject, long level,String userName,long contextId)
    {
        // level, userName and contextId are passed on to the dispatcher so calls carry the user's
        // privilege and context for RBAC.
        return new SEApiImpl(new SceProxyHandlerApiDispatcherWithAuth(sessionObject,level,userName,contextId));
    }

    /**
     * Creates a new SE API object.
     * @param level - Privilege level used for the user.
     * @param userName - User name for context RBAC
     * @param contextId - Context id for context RBAC.
     */
    public static SEApi createSEApi(MBeanServer sessionObject, long level,String userName,long contextId)
    {
        return new SEApiImpl(new SceProxyHandlerApiDispatcherWithAuth(sessionObject,level,userName,contextId));
    }

    /**
     * Creates a new SE API object.
     * @param level - Privilege level used for the user.
     * @param userName - User name for context RBAC
     * @param contextId - Context id for context RBAC.
     */
    public static SEApi createSEApi(ProxyHandler proxyHandler, long level,String userName,long contextId)
    {
        return new SEApiImpl(new SceProxyHandlerApiDispatcherWithAuth(proxyHandler,level,userName,contextId));
    }
}
