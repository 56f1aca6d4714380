package com.lorsaza.management.api.network;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

/**
 * The class that diverts <code>DomainManagementApi</code> requests to
 * the DomainManager across the network, either through a new <code>Session</code>
 * instance, or using an mbs just for local testing purposes.
 */
public class  DomainManagementApiFactory {

	/**
	 * Creates a new instance of <code>DomainManagementApi</code> with all
	 * <code>DomainManagementApi</code> methods being
	 * diverted from the provided mbs onto the one True Domain Management.  These calls
	 * merely wrap the true Domain Management API, so they may be used for local testing
	 * purposes.
	 *
	 * @param mbs The mbs to be used to penetrate the true domain
	 * 		   management to get to the DomainManager onto which
	 * 		   requests are to be diverted.
	 *
	 * @return A new instance of DomainManagementApi that diverts
	 * 		 all invocations onto the DomainManager.
	 */
	public static DomainManagementApi createDomainManagementApi(MBeanServer mbs)
	{
		// Builds the facade over an in-process MBeanServer; no session is opened, so the calls
		// reach whatever DomainManager is registered in that server.
		return	new DomainManagementApiImpl(
			new ProxyHandlerApiDispatcher(mbs));
	}

	/**
	 * Creates a new instance of <code>DomainManagementApi</code> with all
	 * <code>DomainManagementApi</code> methods being diverted
	 * onto a new <code>Session</code> instance
	 *
	 * @param so The <code>SessionObject</code> to use to create the <code>Session</code>
	 * used to merely wrap the true Domain Management API, so an Mbs
	 * may also be used for local testing purposes.
	 *
	 * @return A new instance of DomainManagementApi that diverts
	 * 		 all invocations onto the DomainManager.
	 */
	public static DomainManagementApi createDomainManagementApi(SessionObject so)
	{
		// Same facade, but every call goes through a Session made from the given SessionObject, so
		// a failure there surfaces as a WrapperException from each call.
		return	new DomainManagementApiImpl(
			new ProxyHandlerApiDispatcher(so));
	}

}
