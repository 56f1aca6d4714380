/*
 * Builds a NetworkModelApi for whatever client handle the caller holds by wrapping that handle in
 * a dispatcher. A Batch gets a BatchApiDispatcher; an MBeanServer, SessionObject or ProxyHandler
 * each go to a ProxyHandlerApiDispatcher. Every call creates a new implementation and a new
 * dispatcher, and nothing is cached.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.network.NetworkModelApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import javax.management.MBeanServer;

/**
 * <p>
 * Allows to get a NetworkModelApi instance against a given Batch, MBeanServer,
 * SessionObject or ProxyHandler.
 * </p>
 */
public class NetworkModelApiFactory {

  public static NetworkModelApi createNetworkModelApi(Batch batch) {
    return new NetworkModelApiImpl(new BatchApiDispatcher(batch));
  }
  
  public static NetworkModelApi createNetworkModelApi(MBeanServer mBeanServer) {
    return new NetworkModelApiImpl(new ProxyHandlerApiDispatcher(mBeanServer));
  }
  
  /**
   * A SessionObject takes the ProxyHandlerApiDispatcher path, and the overload is chosen from the
   * argument's static type.
   */
  public static NetworkModelApi createNetworkModelApi(SessionObject sessionObject) {
    return new NetworkModelApiImpl(new ProxyHandlerApiDispatcher(sessionObject));
  }
  
  public static NetworkModelApi createNetworkModelApi(ProxyHandler proxyHandler) {
    return new NetworkModelApiImpl(new ProxyHandlerApiDispatcher(proxyHandler));
  }
}
