package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.sun.jdmk.ProxyHandler;

/**
 * Factory to create a cable adaptor api.
 * 
*/
public class CableAdaptorApiFactory {

	/**
	 * Protected constructor.
	 */
	protected CableAdaptorApiFactory() { }

	/**
	 * Create a cable adaptor api.
	 * @param proxy the proxy handler to communication with the
	 * cable adaptor.
	 * @return the api representing the cable adaptor.
	 */
	public static CableAdaptorApi createCableAdaptorApi(ProxyHandler proxy) {
		// Each call wraps the proxy in a new dispatcher, so every returned api is its own instance
		// over the same proxy.
		return new CableAdaptorApiImpl(new ProxyHandlerApiDispatcher(proxy));
	}

	/**
	 * Create a cable adaptor utility api.
	 * @param proxy the proxy handler to communication with the
	 * cable adaptor.
	 * @return the api representing the cable adaptor.
	 */
	public static CableAdaptorUtilityApi createCableAdaptorUtilityApi(
		ProxyHandler proxy) {
		// Same implementation class as createCableAdaptorApi, exposed through the utility
		// interface.
		return new CableAdaptorApiImpl(new ProxyHandlerApiDispatcher(proxy));
	}

	/**
	 * Same implementation class again, exposed through the cable modem provider interface.
	 */
	public static CMProviderApi createCableAdaptorCMProviderApi(
		ProxyHandler proxy) {
		return new CableAdaptorApiImpl(new ProxyHandlerApiDispatcher(proxy));
	}
}
