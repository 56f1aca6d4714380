/*
 * Builds a new SSUApiImpl on each call by wrapping either a client session or an MBeanServer in a
 * ProxyHandlerApiDispatcher.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

public class SSUApiFactory
{
    public static SSUApi createSSUApi(SessionObject session)
    {
        return new SSUApiImpl(new ProxyHandlerApiDispatcher(session));
    }

    public static SSUApi createSSUApi(MBeanServer server)
    {
        return new SSUApiImpl(new ProxyHandlerApiDispatcher(server));
    }
}
