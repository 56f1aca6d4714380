package com.lanravo.vlink;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

/**
 * Creates VLinkApi objects over an agent session or inside the agent.
 */
public class VLinkApiFactory
{
	/**
	 * Only static factory methods, so no instances.
	 */
	private VLinkApiFactory()
	{
	}

	/**
	 * Calls go over the agent session. The MBeanServer variant invokes in the agent process; apart
	 * from that the two behave alike.
	 */
	public static VLinkApi createVlinkManagerApi(SessionObject sessionObject)
	{
		return new VLinkApiImpl(new ProxyHandlerApiDispatcher(sessionObject));
	}

	public static VLinkApi createVlinkManagerApi(MBeanServer mbeanServer)
	{
		return new VLinkApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
	}
}
