package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.DomainMediatorApiDispatcher;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.SchedulerApiImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.MBeanServer;

/**This class serves as a main factory class in order to create a SchedulerApi Object. */
	
public class SchedulerApiFactory 
{
	/** Create a SchedulerApi Object implementation suitable for dispatching remote calls to the batch/taskCluster method calls
	 * 
	 * @param	batch
	 */
	public static SchedulerApi createSchedulerApi(Batch batch)
	{
		// Each factory wraps its source in a matching dispatcher and returns a new
		// SchedulerApiImpl; the implementation is the same for all, only the dispatcher differs.
		return new SchedulerApiImpl(new BatchApiDispatcher(batch));
	}
		
	/** Create a SchedulerApi Object implementation suitable for dispatching remote calls to the batch/taskCluster method calls, using a NetworkModelProxy Object server infrastructure.
	 * 
	 * @param	nmProxy
	 * @param	neNames
	 * @param	resultInspector		The inspector for figuring out the result that is suitable to the batch and the method invoked
	 */
	public static SchedulerApi createSchedulerApi(NetworkModelProxy nmProxy, String[] neNames, InvocationResultInspector resultInspector)
	{
		return new SchedulerApiImpl(new NetworkModelApiDispatcher(nmProxy, neNames, resultInspector));
	}
	
	/** Create a SchedulerApi Object implementation suitable for dispatching remote calls to the batch/taskCluster method calls, using a NetworkModelProxy Object server infrastructure.
	 * 
	 * @param	nmProxy
	 * @param	neNames
	 */
	public static SchedulerApi createSchedulerApi(NetworkModelProxy nmProxy, String[] neNames)
	{
		// Same as the overload above but without a result inspector.
		return new SchedulerApiImpl(new NetworkModelApiDispatcher(nmProxy, neNames));
	}
	
	/** Create a SchedulerApi Object implementation suitable for dispatching remote calls to the batch/taskCluster method calls, using a DomainMediatorApiDispatcher Object server infrastructure. 
	 * 
	 * @param	dm
	 * @param	resultInspector		The inspector for figuring out the result that is suitable to the batch and the method invoked
	 */
	public static SchedulerApi createSchedulerApi(DomainMediator dm, InvocationResultInspector resultInspector) {
		return new SchedulerApiImpl(new DomainMediatorApiDispatcher(dm, resultInspector));
	}

	/** Create a SchedulerApi Object implementation suitable for dispatching remote calls to the batch/taskCluster method calls, using a DomainMediatorApiDispatcher Object server infrastructure.
	 * 
	 * @param	dm
	 */
	public static SchedulerApi createSchedulerApi(DomainMediator dm) {
		// Same as the overload above but without a result inspector.
		return new SchedulerApiImpl(new DomainMediatorApiDispatcher(dm));
	}

	/** Create a SchedulerApi Object implementation suitable for dispatching remote calls to the batch/taskCluster method calls, using a ProxyHandlerApiDispatcher Object server infrastructure.
	 * 
	 * @param	mbeanServer
	 */
	public static SchedulerApi createSchedulerApi(MBeanServer mbeanServer) {
		return new SchedulerApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
	}

	/** Create a SchedulerApi Object implementation suitable for dispatching remote calls to the batch/taskCluster method calls, using a ProxyHandlerApiDispatcher Object server infrastructure.
	 * 
	 * @param	session
	 */
	public static SchedulerApi createSchedulerApi(SessionObject session) {
		// Uses the same dispatcher type as the MBeanServer overload, built from a client session
		// in place of a local MBean server.
		return new SchedulerApiImpl(new ProxyHandlerApiDispatcher(session));
	}
}
