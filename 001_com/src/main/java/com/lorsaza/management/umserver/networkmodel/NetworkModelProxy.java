package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Access to the NetworkModel object on the UMServer side.
 *
 */
public interface NetworkModelProxy {

	
	/**
	 * Form that takes several logical names; the other overload takes a single name.
	 */
	Object invoke(String[] logicalNames, String domain, String operationName,
			Object[] params, String[] signature) 
					throws MBeanException, ReflectionException,
            				InstanceNotFoundException, MalformedObjectNameException;

	Object invoke(String logicalName, String domain, String operationName,
			Object[] params, String[] signature) 
					throws MBeanException, ReflectionException,
            				InstanceNotFoundException, MalformedObjectNameException;


	
	/**
	 * Returns one entry per logical name, each an array of values in the order of attributeNames.
	 * NetworkElementMediatorImpl relies on this.
	 */
	Object[] getNetworkElementAttributes(String[] logicalNames, String[] attributeNames) throws InvocationException;
	

	String[] getNetworkElementsNames() throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	/**
	 * The inspector is passed through with the call for the listed elements;
	 * NetworkElementMediatorImpl expects one result per element in the returned array.
	 */
	Object invokeOnNetworkElements(String[] logicalNames, InvocationResultInspector inspector, ObjectName objectName,
					String operationName, Object[] params, String[] signature)
					throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	Object invokeOnNetworkElements(String[] logicalNames, InvocationResultInspector inspector, String domain,
					String operationName, Object[] params, String[] signature)
					throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException;

	
	Object addNotificationListenerToNetworkElements(String[] logicalNames, InvocationResultInspector inspector, ObjectName objectName,
					NotificationListener listener, NotificationFilter filter, Object handback)
					throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	Object removeNotificationListenerFromNetworkElements(String[] logicalNames, InvocationResultInspector inspector, ObjectName objectName,
					NotificationListener listener)
					throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	Object getAttributeOfNetworkElements(String[] logicalNames, InvocationResultInspector inspector, ObjectName objectName,
					String attributeName) throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	Object setAttributeOfNetworkElements(String[] logicalNames, InvocationResultInspector inspector, ObjectName objectName,
					Attribute attribute) throws MBeanException, ReflectionException, InstanceNotFoundException;

	

	int getSessionMaxReconnectRetries(String logicalName) throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	long getSessionReconnectPeriod(String logicalName)
	throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	/**
	 * Runs a batch on each listed element. Failures are reported as InvocationException.
	 */
	Object invokeBatchOnNetworkElements(String[] logicalNames, InvocationResultInspector inspector, Batch batch) throws InvocationException;

	
			
		
	/**
	 * Returns the names of the Network Elements accepted by the filter
	 * @param filter
	 * @return Array of Network Elements names, acknowledged by the umserver
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws InstanceNotFoundException
	 */
	public String[] getNetworkElements(NetworkElementFilter filter) throws MBeanException, ReflectionException, InstanceNotFoundException;

	/**
	 * Executes addNetworkElement(String logicalName, String host, int port, String type, String connectionInfo) on the UMServer-side
	 * @param logicalName
	 * @param host
	 * @param port
	 * @param type
	 * @param connectionInfo
	 */
	
	void addNetworkElement(String logicalName, String host, int port, String type, String connectionInfo) throws MBeanException, ReflectionException, InstanceNotFoundException;
	
	/**
	 * Executes addNetworkElement(String logicalName, int port, String host, String type) on the UMServer-side
	 * @param logicalName
	 * @param port
	 * @param host
	 * @param type
	 */
	void addNetworkElement(String logicalName, int port, String host, String type) throws MBeanException, ReflectionException, InstanceNotFoundException;

	/**
	 * These overloads differ in argument order and type: in some, port comes before host, and in
	 * one, port is a String. Check the parameter order when choosing one.
	 */
	public void addNetworkElement(
			String logicalName, 
			String host, 
			String type) throws MBeanException, ReflectionException, InstanceNotFoundException;
		
	
	public void addNetworkElement(
			String logicalName, 
			int port, 
			String host, 
			String userName, 
			String password,
			String type,
			String connectionInfo) throws MBeanException, ReflectionException, InstanceNotFoundException;
	
	public void addNetworkElement(
			String logicalName, 
			String host, 
			String port, 
			String type) throws MBeanException, ReflectionException, InstanceNotFoundException;
	

	String getNetworkElementConnectionString(String logicalName);
	
	long getLastReconnectionTryTime(String logicalName);

	long getNextReconnectionTryTime(String logicalName);

	/**
	 * Executes public void removeNetworkElement(String logicalName)
	 * @param logicalName
	 */
		
	void removeNetworkElement(String logicalName) throws MBeanException, ReflectionException, InstanceNotFoundException;
	
	/**
	 * Executes public void connectNetworkElement(String logicalName)
	 * @param logicalName
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws InstanceNotFoundException
	 */
	
	void connectNetworkElement(String logicalName) throws MBeanException, ReflectionException, InstanceNotFoundException;

	/**
	 * Executes public int getNetworkElementsConnectionStates(String[] logicalNames)
	 * @param logicalNames
	 * @return Array of int values, showing the NetworkElements' connection status, informed by the UMServer
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws InstanceNotFoundException
	 */
	
	int[] getNetworkElementsConnectionStates(String[] logicalNames) throws MBeanException, ReflectionException, InstanceNotFoundException;
	
	/**
	 * Returns one exception slot per requested name, in the order of the names.
	 */
	Exception[] getLastConnectionFailureExceptions(String[] logicalNames) throws MBeanException, ReflectionException, InstanceNotFoundException;
	
	/**
	 * Resets the connection of the network element
	 * @param remoteLogicalName
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws InstanceNotFoundException
	 */
	void resetConnection(String remoteLogicalName) throws InstanceNotFoundException, MBeanException, ReflectionException;
	
	
	String[] getNetworkElementName(String remoteLogicalNames) throws MBeanException, ReflectionException, InstanceNotFoundException;

	
	/**
	 * Takes a list of host names, a port and a timeout in seconds for reconnecting the element.
	 */
	String reconnectAndChangeHostname(String remoteLogicalName, String[] remoteHostNames, int remotePort, long remoteTimeoutsSeconds) 
				throws MBeanException, ReflectionException, InstanceNotFoundException;


	/**
	 * Returns one type per logical name, in the same order. NetworkElementMediatorImpl uses this
	 * to replace an "Unknown" type.
	 */
	String[] getElementTypes(String[] logicalNames)
			throws MBeanException, ReflectionException, InstanceNotFoundException;

	
}
