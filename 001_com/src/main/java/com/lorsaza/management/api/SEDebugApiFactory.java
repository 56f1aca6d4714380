/*
 * Builds SEDebugApiImpl objects that route their calls through a ProxyHandlerApiDispatcher made
 * from either a SessionObject or an MBeanServer; every call creates new objects.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.SEDebugApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

public class SEDebugApiFactory {
    public static SEDebugApi create(SessionObject so) {
        return new SEDebugApiImpl(
            new ProxyHandlerApiDispatcher(so)
        );
    }

    public static SEDebugApi create(MBeanServer mbeanServer) {
        return new SEDebugApiImpl(
            new ProxyHandlerApiDispatcher(mbeanServer)
        );
    }
}
