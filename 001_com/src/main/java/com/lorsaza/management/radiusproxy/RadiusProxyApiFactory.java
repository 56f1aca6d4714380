/*
 * Builds a RadiusProxyApiImpl around the given ProxyHandler, or returns null when the handler is
 * null.
 */
package com.lorsaza.management.radiusproxy;

import com.sun.jdmk.ProxyHandler;

public class RadiusProxyApiFactory
{
	static public RadiusProxyApi createRadiusProxyApi(ProxyHandler ph)
	{
		if (ph != null)
			return new RadiusProxyApiImpl(ph);
		else
			return null;
	}
}
