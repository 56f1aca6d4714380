package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.OperationalStateManagementApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

/**
 * 
 * <p>
 * Provides factory methods for <code>OperationalStateManagementApi</code>.
 * </p>
 * 
 * @see OperationalStateManagementApi
 *  
 */
public class OperationalStateManagementApiFactory {

  /**
     * Creates a new instance of OperationalStateManagementApi that
     * issues all invocations onto the Batch that is given to it as a parameter. 
     */
  public static OperationalStateManagementApi createOperationalStateManagementApi(Batch batch) {
    // Invocations are queued on the Batch rather than sent directly.
    return new OperationalStateManagementApiImpl(new BatchApiDispatcher(batch));
  }
  
  /**
     * Creates a new instance of OperationalStateManagementApi that
     * dispatches through the given NetworkModelProxy to the given NE names,
     * using the given result inspector.
     */ 
  public static OperationalStateManagementApi createOperationalStateManagementApi(NetworkModelProxy networkProxy, String[] mediatorFilterNames, InvocationResultInspector resultInspector) {
    // mediatorFilterNames limits which NE mediators receive each invocation.
    return new OperationalStateManagementApiImpl(new NetworkModelApiDispatcher(networkProxy, mediatorFilterNames, resultInspector));
    
  }
  
  /**
     * Creates a new instance of OperationalStateManagementApi that
     * dispatches through the given NetworkModelProxy to the given NE names.
     */
  public static OperationalStateManagementApi createOperationalStateManagementApi(NetworkModelProxy networkProxy, String[] mediatorFilterNames) {
    // Without a result inspector, per-element failures are handled only as the dispatcher itself
    // chooses.
    return new OperationalStateManagementApiImpl(new NetworkModelApiDispatcher(networkProxy, mediatorFilterNames));
    
  }
  
  /**
     * Creates a new instance of OperationalStateManagementApi that
     * dispatches through the given DomainMediator, using the given result inspector.
     */
  public static OperationalStateManagementApi createOperationalStateManagementApi(DomainMediator domainMediator, InvocationResultInspector resultInspector) {
    return new OperationalStateManagementApiImpl(new DomainMediatorApiDispatcher(domainMediator, resultInspector));
    
  }
  
  /**
     * Creates a new instance of OperationalStateManagementApi that
     * dispatches through the given DomainMediator.
     */
  public static OperationalStateManagementApi createOperationalStateManagementApi(DomainMediator domainMediator) {
    return new OperationalStateManagementApiImpl(new DomainMediatorApiDispatcher(domainMediator));
    
  }
  
  /**
   * Creates a new instance of OperationalStateManagementApi that
   * dispatches through the given MBean server.
   */
  public static OperationalStateManagementApi createOperationalStateManagementApi(MBeanServer server) {
    // All overloads build a fresh implementation around a new dispatcher; nothing is shared
    // between returned instances except the arguments.
    return new OperationalStateManagementApiImpl(new ProxyHandlerApiDispatcher(server));
  }
  
  /**
   * @see #createOperationalStateManagementApi(MBeanServer)
   */
  public static OperationalStateManagementApi createOperationalStateManagementApi(SessionObject sessionObject) {
    // The SessionObject is handed to the same dispatcher class as the MBeanServer overload.
    return new OperationalStateManagementApiImpl(new ProxyHandlerApiDispatcher(sessionObject));
  }
  
}
