package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

/** 
 * A class that allows the creation of API objects that would allow working on Application configurations.
 * Note - each API object that is returned contains its own content, and a call to this factory will return a
 * NEW APPLICATION API instance.
 * In order to work on the same configuration - applications must use the same API instance.
 */
public class ApplicationConfigurationApiFactory
{
    
    /**
    * creates an ApplicationConfiguration API instance
    * that is usable for batch scripts
    * @param batch the batch client that will use the API
    * @return an application configuration api object
    */
    public static ApplicationConfigurationApi createApplicationConfigurationApi(Batch batch)
    {
        // Each call builds a new instance with its own state; callers that share a configuration
        // must keep and reuse one instance.
        return new ApplicationConfigurationApiImpl(new BatchApiDispatcher(batch));
    }
    
    /**
    * creates an ApplicationConfiguration API instance
    * that works through the given MBeanServer
    * @param  mserver the MBeanServer that will use the API
    * @return an application configuration api object
    */
    public static ApplicationConfigurationApi createApplicationConfigurationApi(MBeanServer mserver)
    {
        // Calls are routed through the given MBeanServer by a proxy handler dispatcher.
        return new ApplicationConfigurationApiImpl(new ProxyHandlerApiDispatcher(mserver));
    }
    
    
    /**
    * creates an ApplicationConfiguration API instance
    * that is usable for remote management interface DELTA operations
    * @param  session the session object with a server connection
    * @return an application configuration api object
    */
    public static ApplicationConfigurationApi createApplicationConfigurationApi(SessionObject session)
    {
        // Same dispatcher type as the MBeanServer variant, but built on the session's server
        // connection.
        return new ApplicationConfigurationApiImpl(new ProxyHandlerApiDispatcher(session));
    }
}
