package com.lorsaza.management.api.network;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

/**
 * The class that diverts <code>NetworkModelApi</code> requests to
 * one of several Managers across the network, either through a new <code>Session</code>
 * instance, or using an mbs just for local testing purposes.
 */
public class  NetworkModelApiFactory {

	/**
	 * Creates a new instance of <code>NetworkModelApi</code> with all
	 * <code>NetworkModelApi</code> methods being
	 * dispatched through the provided <code>Batch</code> onto the NetworkModel.
	 *
	 * @param batch The <code>Batch</code> through which the invocations are dispatched.
	 *
	 * @return A new instance of NetworkModelApi that diverts
	 * 		 all invocations onto the NetworkModel.
	 */
	public static NetworkModelApi createNetworkModelApi(Batch batch)
	{
		// Calls are dispatched through the given Batch rather than invoked directly; when and how
		// they run depends on that Batch.
		return	new NetworkModelApiImpl(
			new BatchApiDispatcher(batch));
	}

	/**
	 * Creates a new instance of <code>NetworkModelApi</code> with all
	 * <code>NetworkModelApi</code> methods being
	 * diverted from the provided mbs onto the NetworkModel.  These calls
	 * merely wrap the true Network Model API, so they may be used for local testing
	 * purposes.
	 *
	 * @param mbs The mbs to be used to penetrate the true network
	 * model to get to the NetworkModel's Proxy onto which requests are to be diverted.
	 *
	 * @return A new instance of NetworkModelApi that diverts
	 * 		 all invocations onto the NetworkModel.
	 */
	public static NetworkModelApi createNetworkModelApi(MBeanServer mbs)
	{
		// Builds the facade over a local MBeanServer, reaching the NetworkModel registered in it
		// without opening a session.
		return	new NetworkModelApiImpl(
			new ProxyHandlerApiDispatcher(mbs));
	}

	/**
	 * Creates a new instance of <code>NetworkModelApi</code> with all
	 * <code>NetworkModelApi</code> methods being diverted
	 * onto a new <code>Session</code> instance
	 *
	 * @param so The <code>SessionObject</code> to use to create the <code>Session</code>
	 * used to merely wrap the true Network Model API, so an Mbs
	 * may also be used for local testing purposes.
	 *
	 * @return A new instance of NetworkModelApi that diverts
	 * 		 all invocations onto the NetworkModel.
	 */
	public static NetworkModelApi createNetworkModelApi(SessionObject so)
	{
		// Every call goes through a Session made from the given SessionObject.
		return	new NetworkModelApiImpl(
			new ProxyHandlerApiDispatcher(so));
	}

}
