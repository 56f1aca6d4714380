package com.lorsaza.management.radiusproxy.proxyengine;

public interface ProxyListenerReg {

	/** registers a listener for the packet types it reports; returns a handle, or -1 on failure. */
	public int setProxyEngineListener(ProxyEngineListener listener);
	
	/**
	 * A handle not currently registered is ignored.
	 */
	public void removeProxyEngineListener(int handle);		
	
}
