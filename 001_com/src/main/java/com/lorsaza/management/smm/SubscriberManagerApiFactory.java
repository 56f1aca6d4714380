package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.sun.jdmk.ProxyHandler;

/**
 * The SubscriberManagerApiFactory class is used to create a SubscriberManagerApi object.
 */
public class SubscriberManagerApiFactory {


    /********************************************************
     *   Constructors
     ********************************************************/

    /**
     * Prevent undesired direct instantation of the object.
     */
    protected SubscriberManagerApiFactory() {}



    /********************************************************
     *   Public methods (static)
     ********************************************************/

    /**
     * Returns an instance of a SubscriberManagerApi implementation using the given proxy handler.
     *
     * @param handler           the proxy handler.
     *
     * @return                  a SubscriberManagerApi implementation.
     */
    public static SubscriberManagerApi createSubscriberManagerApi (ProxyHandler handler) {
        // Routes through the protected factory, which wraps the handler in a dispatcher.
        return createSubscriberManagerApiImpl (handler);
    }



    /********************************************************
     *   Protected methods (static)
     ********************************************************/

    /**
     * Returns an instance of the SubscriberManagerApiImpl implementation dispatching through the given proxy handler.
     *
     * @param handler           the proxy handler.
     *
     * @return                  a SubscriberManagerApiImpl implementation.
     */
    protected static SubscriberManagerApiImpl createSubscriberManagerApiImpl (ProxyHandler handler) {
        // A new dispatcher is created for each call, so instances do not share one.
        Api dispatcher = new ProxyHandlerApiDispatcher (handler);
        return new SubscriberManagerApiImpl (dispatcher);
    }

    /**
     * Returns an instance of a SubscriberManagerApiImpl implementation using a generic dispatcher object.
     *
     * @param dispatcher        the generic dispatcher object.
     *
     * @return                  a SubscriberManagerApiImpl implementation.
     */
    protected static SubscriberManagerApiImpl createSubscriberManagerApiImpl (Api dispatcher) {
        // Lets code in the package or in subclasses build the API over any Api, without a proxy
        // handler.
        return new SubscriberManagerApiImpl (dispatcher);
    }
}
