/*
 * Wraps a RedirectListener as a RedirectListenerEx by forwarding both redirect indications
 * unchanged. The two interfaces declare the same methods, so this adds no behaviour of its own.
 */
package com.lanravo.api.sce;

public class RedirectListenerExProxy implements RedirectListenerEx
{
	private RedirectListener listener;
	public RedirectListenerExProxy(RedirectListener listener) 
	{
		this.listener = listener;
	}
	
	public void handleRedirectProfileIndication(String subscriberID, long vlinkId, long prefixInterval)
	{
		listener.handleRedirectProfileIndication(subscriberID, vlinkId, prefixInterval);
	}

	public void handleRedirectResetProfileIndication(long vlinkId, long prefixInterval)
	{
		listener.handleRedirectResetProfileIndication(vlinkId, prefixInterval);
	}
}
