package com.lorsaza.management.radiusproxy.proxyengine;

/**
 * An abstract class for a listener for a {@link ProxyEngine} class events.
 */
public abstract class ExtProxyEngineListener
{
    
    /**
     * Every callback has an empty body, so a subclass overrides only the events it needs.
     */
    public ExtProxyEngineListener() { }
    
    /**
     * An accounting request was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     */
    public void onAccountingRequest(String name, String nasId) { }

    /**
     * A CoA request was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     */
    public void onCoARequest(String name, String nasId) { }
}
