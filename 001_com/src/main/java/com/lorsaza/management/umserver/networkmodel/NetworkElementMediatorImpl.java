/*
 * Keeps a client-side mediator for a single network element, wrapping the base mediator so each
 * multi-element call and result is cut down to this one logical name. When the first network event
 * listener is added, it registers itself on the network model MBean with a filter for its own
 * name. handleNotification then updates the cached host, port, type and existence flag from added
 * and removed events and forwards all four event kinds to its listeners. The transient isListening
 * flag ties registration to serialization, finalization and disposal: each of these removes the
 * server listener, and writeObject registers it again afterwards.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

class NetworkElementMediatorImpl extends NetworkObjectMediatorImpl implements
		NetworkElementMediator, NotificationListener {
	
	private static final long serialVersionUID = -6570882135928208264L; 
	
	private static Logger logcat = Logger.getLogger("com.lorsaza.management.umserver.networkmodel.NetworkElementMediatorImpl");

	/**
	 * Copies name, host, port and type from an existing element; elementNames always holds just
	 * this one name, which is what the index-0 unwrapping elsewhere relies on.
	 */
	public NetworkElementMediatorImpl(MBeanServer server, NetworkElement element)
				throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
		
		super(server);
		
		logicalName = element.getLogicalName();
		elementNames = new String[] {logicalName};
		
		host = element.getHost();
		port = element.getPort();
		
		type = element.getType();
	
	}
	
	/**
	 * Builds a mediator knowing only the name, with host, port and type unset, and binds directly
	 * to the server; the cast requires the given server object to also implement ProxyHandler.
	 */
	public NetworkElementMediatorImpl(MBeanServer server, String logicalName)
				throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
		
		this.logicalName = logicalName;
		elementNames = new String[] {this.logicalName};
		host = null;
		port = -1;
		type = null;
		bind((ProxyHandler) server);
	}
	

	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#bind(com.sun.jdmk.ProxyHandler)
	 */
	public void bind(ProxyHandler proxyHandler) {
		super.bind(proxyHandler);
	}
	
	/**
	 * The server-side listener is detached for the duration of default serialization and attached
	 * again in the finally block, so this happens even when writing fails.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		if(isListening) {
			try {
				proxy.removeNotificationListener(MBeanNames.NETWORK_MODEL, this);
			} catch(Exception e) {
				logcat.error(e, e);
			}
		}
		try {
			stream.defaultWriteObject();
		} finally {
			if(isListening) {
				try {
					proxy.addNotificationListener(MBeanNames.NETWORK_MODEL, this, new NetworkElementMediatorNotificationFilter(getNetworkElementName()),null);
				} catch(Exception e) {
					logcat.error(e, e);
					// Clearing the flag lets a later addNetworkEventListener try the registration
					// again.
					isListening = false;
				}
			}
		}
	}
	
	protected void finalize() throws Throwable {
		stopListeningToServer();
	
		super.finalize();
	}
	
	
	/**
	 * Transient, so a deserialized copy starts out not registered on the server.
	 */
	private transient boolean isListening = false; 
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#addNetworkEventListener(com.lorsaza.management.umserver.networkmodel.NetworkEventListener, java.lang.Object)
	 */
	public void addNetworkEventListener(NetworkEventListener listener, Object handback) {		  	
		// Registers with the server only once per mediator; later listeners are kept by the base
		// class and share the same registration.
		if(!isListening) {
			try {
				proxy.addNotificationListener(MBeanNames.NETWORK_MODEL, this, new NetworkElementMediatorNotificationFilter(getNetworkElementName()),null);
				isListening = true;
			}catch (Exception e) {
				logcat.error("Error while registering for notification", e);
				// On failure the listener is not added to the base class and the flag stays false.
				throw new InvocationException(e, "Error while registering for notification");
			}
		}
		super.addNetworkEventListener(listener, handback);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getElementNames()
	 */
	public String[] getElementNames() {
		return elementNames;
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getName()
	 */
	public String getName() {
		return logicalName;
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getNetworkElementName()
	 */
	public String getNetworkElementName() {
		return logicalName;
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getConnectionState()
	 */
	public int getConnectionState() throws WrapperException {
		// The base class answers per element; this mediator has exactly one, so index 0 is its own
		// state.
		return getElementsConnectionStates()[0];
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getLastConnectionFailureException()
	 */
	public Exception getLastConnectionFailureException() throws WrapperException {
		return getLastConnectionFailureExceptions()[0];
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#isConnected()
	 */
	public boolean isConnected() throws WrapperException {
		// A state of 0 is read as connected; any other value is read as not connected.
		return getConnectionState() == 0 ? true : false;
	}
	
	
	public String getHost() {
		return host;
	}
	public int getPort() {
		return port;
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#equals(java.lang.Object)
	 */
	public boolean equals(Object element) {
		
		// Equality is by logical name only, so two mediators for the same element are equal even
		// if their host, port or type differ.
		if (!(element instanceof NetworkElementMediatorImpl))
			return false;
		else {
			return (((NetworkElementMediatorImpl)element).getName().equals(logicalName));
		}
	}
	/**
	 * Matches a requested type against this element's type. A null request never matches, and
	 * "all" matches even an untyped element. "SE" and "SOL" also match the listed concrete models,
	 * so isType("SE") is true for "SE200" but false for "SE300". Anything else needs an exact
	 * match. getType may query the server first.
	 */
	public boolean isType(String type) throws WrapperException {
		String myType = getType();
		if (type==null){
			return false;
		}
		if (type.equals("all")) {
			return true;
		}
		else if (myType==null) {
			return false;
		}
		else if (type.equals("SE") &&
				 (myType.equals("SE100") ||
				  myType.equals("SE1000") ||
				  myType.equals("SE200") ||
				  myType.equals("SE2000"))) {
			return true;
		}
		else if (type.equals("SOL") &&
						 (myType.equals("SOL10000") ||
				 		 myType.equals("SOL10") ||
				 		 myType.equals("SOL100") ||
				 		 myType.equals("SOL2000") ||
				 		 myType.equals("SOL8000") ||
				 		 myType.equals("SOLNME_APA"))) {
			return true;
		}
		else if (type.equals(myType)) {
			return true;
		}
		else {
			return false;
		}
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getAppVersion()
	 */
	public String getAppVersion() throws WrapperException {
		
		// The API is created outside the try block, so failures here are not turned into "n/a".
		NetworkModelApi networkApi = NetworkModelApiFactory.createNetworkModelApi(proxy);
	    try {
	    	String[] versions = networkApi.getNetworkElementsApplicationVersion(new String[]{logicalName});
	    	return versions[0];
	    }
	    catch(Exception e) {
	    	// Any failure while reading the version is logged and reported as "n/a" instead of
	    	// being thrown.
	    	logcat.error(e,e);
	    	return "n/a";
	    }
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getType()
	 */
	public String getType() throws WrapperException {
		// An "Unknown" type is looked up again on the server
		if(type!=null && type.equals("Unknown")) {
			try {
				// The server's answer replaces the cached "Unknown", so the server is asked again
				// only while it still reports "Unknown".
				type = networkModelProxy.getElementTypes(getElementNames())[0];
			} catch(MBeanException e) {
				throw new WrapperException(e);
			} catch(ReflectionException e) {
				throw new InvocationException(e);
			} catch(InstanceNotFoundException e) {
				throw new InvocationException(e);
			}
		}
		return type;
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#exists()
	 */
	public boolean exists() {
		return exist;
	}
	void setExists(boolean exist) {
		this.exist = exist;
	}
	/* (non-Javadoc)
	 * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
	 */
	public void handleNotification(Notification notification, Object object) {
		
		// A plain notification from the network model is rebuilt as a NetworkModelNotification;
		// anything else that is not already one is ignored below.
		notification = tryConvertToNetworkModelNotification(notification);
		
		if(notification != null && notification instanceof NetworkModelNotification) {
			NetworkModelNotification ntf = 
									(NetworkModelNotification)notification; 

			if(ntf.getType().equals(NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_CONNECTION_STATE_CHANGED]) || ntf.getType().equals(NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_CONNECTED]))
			{
				// Forwarding the event
				fireNetworkEvent(new NetworkElementMediatorEvent(this, ntf));
			
			}
			else if(ntf.getType().equals(NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_REMOVED])) {
				// Mark the element as no longer existing and clear its attributes
				exist = false;
				host = null;
				port = -1;
				type = null;
			
				// Forwarding the event
				fireNetworkEvent(new NetworkElementMediatorEvent(this, ntf));
			
				
			}
			else if(ntf.getType().equals(NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_ADDED])) {
				// Mark the element as existing and reload its attributes
				exist = true;
				// A failed lookup is only logged; the event is still forwarded, and host, port and
				// type keep their previous values, which are the cleared ones if a removal came
				// first.
				Object[] attrs = null;
				try {
					attrs = networkModelProxy.getNetworkElementAttributes(
						elementNames, 
						new String[] {"Host Name", 
						              "Port", 
						              "Type"});
					}
					catch(Exception e) {
						logcat.error(e,e);
					}
				
				if(attrs != null) {
					// The result holds one entry per element name; entry 0 is this element's
					// values, in the requested order of host, port and type.
					attrs = (Object[])attrs[0];
					host = (String)attrs[0];
					port = ((Integer)attrs[1]).intValue();
					type = (String)attrs[2];
				}
				// Forwarding the event
				fireNetworkEvent(new NetworkElementMediatorEvent(this, ntf));
			
				
			}
		}
	}
	
	/**
	 * Shared with the notification filter so both recognize the same notifications. Only
	 * notifications whose source equals the network model name string are converted; all others,
	 * including null, are returned unchanged.
	 */
	static final Notification tryConvertToNetworkModelNotification(Notification notification) {
		if(notification != null) {
			if(!(notification instanceof NetworkModelNotification) && notification.getSource().equals("EMS:name=NetworkModel")) {
				notification = new NetworkModelNotification(notification);
			}
		}
		return notification;
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#disposeMediator()
	 */
	public void disposeMediator() throws WrapperException {
		// The server registration is removed before the base class disposes of the mediator.
		stopListeningToServer();
	
		super.disposeMediator();
	}
	
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getInspectorForCurrentExecutionMode()
	 */
	public InvocationResultInspector getInspectorForCurrentExecutionMode() {
	
		return null;
	}
	
	private void stopListeningToServer() {
		// Does nothing if the proxy was never set or no registration was made; removal errors are
		// logged only at debug level.
		if(proxy != null && isListening) {
			try {
				proxy.removeNotificationListener(MBeanNames.NETWORK_MODEL, this);
			} catch(Exception e) {
				logcat.debug(e);
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#invoke(javax.management.ObjectName, java.lang.String, java.lang.Object[], java.lang.String[])
	 */
	public Object invoke(InvocationResultInspector inspector, ObjectName objectName, String operationName, Object[] params,
					String[] signature) throws WrapperException {
		// The base call returns one result per element; with a single element, index 0 is this
		// element's result. The same unwrapping is used by getAttribute, setAttribute and the
		// notification listener methods below.
		Object[] arr = (Object[])super.invoke(inspector, objectName, operationName, params, signature);
		return arr[0];	
	}
	


	/* (non-Javadoc)
	 * @see com.lorsaza.management.umserver.networkmodel.NetworkElementMediator#getAttribute(javax.management.ObjectName, java.lang.String)
	 */
	public Object getAttribute(InvocationResultInspector inspector, ObjectName name, String attribute)
					throws WrapperException {
		Object[] arr = (Object[])super.getAttribute(inspector, name, attribute);
		return arr[0];		
	}
	
	public Object setAttribute(InvocationResultInspector inspector, ObjectName name, Attribute attribute)
		throws WrapperException {
		Object[] arr = (Object[])super.setAttribute(inspector, name, attribute);
		return arr[0];		
	}

	public Object addNotificationListener(InvocationResultInspector inspector, ObjectName name, NotificationListener listener,
					NotificationFilter filter, Object handback) throws WrapperException {
		Object[] arr = (Object[])super.addNotificationListener(inspector, name, listener, filter, handback);
		return arr[0];
	}

	public Object removeNotificationListener(InvocationResultInspector inspector, ObjectName name, NotificationListener listener)
					throws WrapperException {
		Object[] arr = (Object[])super.removeNotificationListener(inspector, name, listener);
		return arr[0];		
	}

	String logicalName;
	String[] elementNames;
	String host;
	String type;
	int port;
	/**
	 * Starts true and is changed only by added and removed notifications or by setExists.
	 */
	boolean exist = true;

}
