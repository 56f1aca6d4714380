package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The <code>SceProxyHandlerApiDispatcherWithAuth</code> class implements a Dispatcher which uses ProxyHandler
 * to communicate with the local/remote SE.<br/> 
 * The invoke method here automatically inserts authentication info 
 * (privilegeLevel, userName, userType) into every functionality call. <br/>
 * @see BaseApi
 * @see ProxyHandlerApiDispatcher
 */
public class SceProxyHandlerApiDispatcherWithAuth  extends ProxyHandlerApiDispatcher {

	@Override
	public String toString() {
		return super.toString();
	}
	
    /**
     * Constructs the <code>SceProxyHandlerApiDispatcherWithAuth</code> object.
     * @param sessionObject the SessionObject to use.
     */
	public SceProxyHandlerApiDispatcherWithAuth(SessionObject sessionObject, long _privilegeLevel, String _userName, long _userType) {
		
		// The cast needs sessionObject to also implement ProxyHandler, otherwise it throws
		// ClassCastException.
		this( (ProxyHandler) sessionObject, _privilegeLevel, _userName, _userType);
	}

	/**
	 * Constructs the <code>SceProxyHandlerApiDispatcherWithAuth</code> object.
	 * @param mbeanServer the MBean Server used by the Proxy Handler.
	 */
	public SceProxyHandlerApiDispatcherWithAuth(MBeanServer mbeanServer, long _privilegeLevel, String _userName, long _userType) {
		
		// This cast only succeeds if the MBeanServer also implements ProxyHandler.
		this( (ProxyHandler) mbeanServer, _privilegeLevel, _userName, _userType);
	}
	
	public SceProxyHandlerApiDispatcherWithAuth(ProxyHandler proxyHandler, long _privilegeLevel, String _userName, long _userType) {
		super(proxyHandler);
		
		privilegeLevel = new Long(_privilegeLevel);
		userName = _userName;
		userType = new Long(_userType);
	}
    
	/**
	 * This signature must match the argument order built in invoke: operation, params, signature,
	 * privilegeLevel, userName, userType.
	 */
	private static final String[] INVOKE_WITH_AUTH_SIG = 
		new String[] {String.class.getName(), Object[].class.getName(), String[].class.getName(), 
					  "long", String.class.getName(), "long"};
	
	private Long privilegeLevel;
    private String userName;
    private Long userType;
    
	@Override
	public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)  throws WrapperException, InvocationException {
		
		// Only calls to the functionality MBean are wrapped with authorization data; calls to any
		// other object pass through unchanged.
		if (objectName.equals(MBeanNames.FUNCTIONALITY)) {
			// The original operation, parameters and signature become the first three arguments of
			// invokeWithAuthorization.
			return super.invoke(MBeanNames.FUNCTIONALITY, "invokeWithAuthorization", 
												  new Object[] {operationName, params, signature, privilegeLevel, userName, userType},
						                          INVOKE_WITH_AUTH_SIG);
		} else {
			return super.invoke(objectName, operationName, params, signature);
		}
	}

	
} // end class SceProxyHandlerApiDispatcherWithAuth
