package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * Provides a ProxyImpl for a particular transaction.
 * @see ProxyImpl
 * @see RADIUSServer#setProxyImplFactory
 */
public interface ProxyImplFactory {

	/**
	 * Returns a ProxyImpl object containing the server implementation.
	 * @return a ProxyImpl object containing the server implementation
	 * @see ProxyImpl
	 */
	public abstract ProxyImpl createProxyImpl();

}
