package com.lorsaza.management.smm.api;

import com.lorsaza.management.smm.common.SubscriberApplicationControl;
import com.lorsaza.management.smm.common.SubscriberControl;
import com.sun.jdmk.ProxyHandler;

/**
 * the factory methods to create different kinds of APIs
 * goal is to encapsulate the access (creation) for the specialized apis
 * returned objects will be based on interface
 * so the implementation may change
 * 
 */
public class SmmApiFactory
{
  protected SmmApiFactory() {}
  
  /**
   * The control, application-control and technician factories all return the same kind of SmmApi
   * object, configured with the given proxy.
   */
  public static SubscriberControl createSubscriberControlApi(ProxyHandler proxyHandler)
  {
    return createSmmApi(proxyHandler);
  }
  
  public static SubscriberApplicationControl createSubscriberApplicationControlApi(ProxyHandler proxyHandler)
  {
    return createSmmApi(proxyHandler);
  }
  
  public static SmmTechnicianAPI createSmmTechnicianApi(ProxyHandler proxyHandler)
  {
    return createSmmApi(proxyHandler);
  }

  
  protected static SmmApi createSmmApi(ProxyHandler proxyHandler)
  {
    SmmApi api = new SmmApi();
    api.setProxyHandler(proxyHandler);
    return api;
  }
  
	/**
	 * Only the logon factory rejects a null proxy handler; createSmmApi accepts it unchecked.
	 */
	public static LogonAPI createLogonApi(ProxyHandler proxyHandler) {
		if (proxyHandler == null) {
			throw new IllegalArgumentException("SmmApiFactory: null proxy handler");
		}
    return new LogonAPIImpl(proxyHandler);

	}
}
