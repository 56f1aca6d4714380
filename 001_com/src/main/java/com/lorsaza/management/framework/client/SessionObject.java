package com.lorsaza.management.framework.client;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.framework.authorization.SessionObjectHook;
import com.sun.jdmk.ProxyHandler;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * SessionObject is an abstraction of a JMX compliant access layer to a remote MBEanServer
 * (i.e. MBEanServerConnection). All that a user should do is to login to an MBEanServer and
 * use the provided methods for JMX invocations.
 */
public interface SessionObject extends ProxyHandler{
	
	/** 
	 * Constant that represents the notification push mode state. In push mode every filter
	 * sends a specific invocation that retrieves all notification from the server and dispatches 
	 * them.
	 */
	int PUSH_MODE = 0;

	/** 
	 * Constant that represents the notification pull mode state. In pull mode all notifications 
	 * are retrieved when needed.
	 */
	int PULL_MODE = 1;

	/** 
	 * Constant that represents the notification overflow discard oldest state.
	 */
	int DISCARD_OLD = 10;

	/** 
	 * Constant that represents the notification discard newest state.
	 */
	int DISCARD_NEW = 11;

	/**
	 * A cache size value meaning the client keeps no limit on cached notifications. It is negative
	 * so that it cannot be mistaken for a real size of zero or more.
	 */
	int NO_CACHE_LIMIT = -1;
	
	/**
	 * The connection states returned by getState. Each value is also the index of its text in
	 * CONNECTION_STATE_STRINGS, so the states must stay contiguous from 0, and a new state needs
	 * an entry at the same position.
	 */
	int STATE_READY = 0;
	/**
	 * Shown as "Connection down".
	 */
	int STATE_HALTED = 1;
	/**
	 * Shown as "Connection establishing".
	 */
	int STATE_CONNECTING = 2;
	/**
	 * Shown as "Connection recovering". logout(true) covers the logout that happens when a
	 * connection dies and is being re-established.
	 */
	int STATE_RECOVER_CONNECTION = 3;
	/**
	 * The highest state. Its index 4 is the last entry of CONNECTION_STATE_STRINGS.
	 */
	int STATE_CONNECTION_DEAD = 4;

	/**
	 * The order must match the STATE_ values, e.g.
	 * CONNECTION_STATE_STRINGS[STATE_RECOVER_CONNECTION] is "Connection recovering". A state
	 * outside 0..4 indexes past the array and throws ArrayIndexOutOfBoundsException.
	 */
	String[] CONNECTION_STATE_STRINGS = {
			"Connection ready","Connection down","Connection establishing","Connection recovering",
		    "Connection dead"};
	;
	
	/**
	 * A synchronous invocation of a single operation. 
	 * @param objectName The name of the remote MBean that this operation belongs to
	 * @param operationName The name of the operation
	 * @param params The parameters of the operation
	 * @param signature The signature of the operation
	 * @return The result of the operation
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws ConnectionDownException
	 */
	public Object invoke(ObjectName objectName, String operationName, Object[] params,
			String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException,
			ConnectionDownException;
	
		/**
		 * An asynchronous invocation of a single operation. 
		 * @param descriptor The descriptor of this invocation
		 * @param listener The result listener that the result will be passed to
		 * @param handback A handback object that will be passed to the listener with result
		 */
	public void invokeLater(InvocationDescriptor descriptor,
			InvocationResultListener listener, Object handback);

	/**
	 * Similar to {@link #invoke} only this is a batch invocation
	 * @param batch The batch to be executed at the remote MBeanServer
	 * @return The result of the execution
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws ConnectionDownException
	 */
	public BatchExecutionResult invokeBatch(Batch batch)
			throws InstanceNotFoundException, MBeanException,
			ReflectionException, ConnectionDownException;
	
	/**
	 * An asynchronous invocation of a batch. 
	 * @param batch The batch to be executed at the remote MBeanServer
	 * @param listener The result listener that the result will be passed to
	 * @param handback A handback object that will be passed to the listener with result
	 */	
	public void invokeBatchLater(Batch batch, InvocationResultListener listener, Object handback);

	/**
	 * A synchronous attribute retrieval  
	 * @param objectName The name of the remote MBean that this attribute belongs to
	 * @param attribute The name of the attribute
	 * @return The result of the operation
	 * @throws MBeanException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws ReflectionException
	 * @throws ConnectionDownException
	 */
	public Object getAttribute(ObjectName objectName, String attribute)
			throws MBeanException, AttributeNotFoundException,
			InstanceNotFoundException, ReflectionException,
			ConnectionDownException;

	/**
	 * A synchronous multiple attribute retrieval  
	 * @param objectName The name of the remote MBean that these attributes belongs to
	 * @param attribute An array of the attribute names to be retrieved
	 * @return A result list that contains the retrieved attributes
	 * @throws InstanceNotFoundException
	 * @throws ReflectionException
	 * @throws ConnectionDownException
	 */
	public AttributeList getAttributes(ObjectName objectName, String[] attribute)
			throws InstanceNotFoundException, ReflectionException,
			ConnectionDownException;

	/**
	 * The synchronous write of one attribute, the counterpart of getAttribute.
	 * InvalidAttributeValueException reports a value that the remote MBean rejects, and
	 * AttributeNotFoundException reports a name it does not expose.
	 */
	public void setAttribute(ObjectName objectName, Attribute attribute)
			throws InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException,
			ReflectionException, ConnectionDownException;

	/**
	 * Writes several attributes in one call. Following the JMX setAttributes contract, the
	 * returned list holds only the attributes that were actually set, so compare it with the input
	 * to find the ones that failed.
	 */
	public AttributeList setAttributes(ObjectName objectName,
			AttributeList attributes) throws InstanceNotFoundException,
			ReflectionException, ConnectionDownException;

	/**
	 * Fetches the metadata of a remote MBean. IntrospectionException is the JMX signal that the
	 * MBean's management interface could not be analysed.
	 */
	public MBeanInfo getMBeanInfo(ObjectName objectName)
			throws InstanceNotFoundException, IntrospectionException,
			ReflectionException, ConnectionDownException;

	/**
	 * Notification is forwarded from the server to the client if needed (depends mainly on push/pull 
	 * mode. 
	 * @param objectName The name of the remote MBean that we're interested is
	 * @param listener The notification listener that wants to get notifications from the remote MBean 
	 * @param filter Notification filter
	 * @param handback The handback to be passed to the listener when a notification of interest is 
	 * 				   received.
	 * @throws InstanceNotFoundException
	 * @throws ConnectionDownException
	 */
	public void addNotificationListener(ObjectName objectName,
			NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException,
			ConnectionDownException;

	/**
	 * Undoes addNotificationListener for this objectName. ListenerNotFoundException is raised when
	 * the listener was never added to that MBean.
	 */
	public void removeNotificationListener(ObjectName objectName,  
			NotificationListener listener) throws InstanceNotFoundException,
			ListenerNotFoundException, ConnectionDownException;
		
	/**
	 * Sets the notification push/pull mode. The push/pull mode represents the way in which 
	 * notification are forwared from the agent to the client. In push mode once a single notification 
	 * has been received, all notifications that accumulated in the client will be forwarded
	 * for it, and then will be removed from the client. In pull mode all notifications that 
	 * have been caught in the client side can be retrieved by the user when needed. 
	 * @param mode A constant that indicates the forwarding mode.
	 * @see #PUSH_MODE
	 * @see #PULL_MODE
	 * @throws IllegalArgumentException
	 * @throws ConnectionDownException
	 */
	public void setNotificationForwardingMode(int mode)
			throws IllegalArgumentException, ConnectionDownException;

	/**
	 * Retrieves the current notification push/pull mode. The user can check which notification
	 * forwarding mode is currently in effect.  
	 * @return A constant that indicates the current forwarding mode.
	 * @see #setNotificationForwardingMode(int)
	 * @see #PUSH_MODE
	 * @see #PULL_MODE
	 * @throws ConnectionDownException
	 */
	public int getNotificationForwardingMode()
			throws ConnectionDownException;

	/**
	 * Retrieves all notifications that are cached in the client side.
	 * @throws ConnectionDownException
	 */
	public void getAllNotificationsInCahce()
			throws ConnectionDownException;

	/**
	 * Clears all notifications that are kept in cached in the client side.
	 * @throws ConnectionDownException
	 */
	
	public void clearNotificationsCache() throws ConnectionDownException;
	
	/**
	 * Sets the period of notification forwarding to the client when works in push mode. 
	 * @param seconds The pushing period in seconds 
	 * @throws ConnectionDownException
	 */	
	public void setNotificationForwardingPeriod(int seconds)
			throws ConnectionDownException;

	/**
	 * Gets the period of notification forwarding to the client when works in push mode. 
	 * @return The period (in seconds) of notification forwarding
	 * @throws ConnectionDownException
	 */		
	public int getNotificationForwardingPeriod()
			throws ConnectionDownException;

	/**
	 * Sets the notification cache size in the client side, by limiting the number of notifications
	 * kept in this client side cache for a given filter remote MBean. 
	 * @param size The maximal number of notifications kept in the cache
	 * @param flush When we set the cache for N notifications and it already has more than N
	 * notifications then run over the entire cache extra items and remove them (preserving order).
	 * @return The notification cache size for this filter
	 * @throws ConnectionDownException
	 */
	public int setNotificationCacheSize(int size, boolean flush)
			throws ConnectionDownException;

	/**
	 * Returns the notification cache size for notification filter in the client side. 
	 * @see #setNotificationCacheSize(int, boolean)
	 * @return The current cache size
	 * @throws ConnectionDownException
	 */
	public int getNotificationCacheSize()
			throws ConnectionDownException;
	
	/**
	 * Explicitly sets the amount of notifications that will trigger an overflow filtering
	 * and cache cleanups. 
	 * @param count The amount of notifications 
	 * @throws ConnectionDownException
	 */	
	public void setNotificationOverflowCount(int count)
			throws ConnectionDownException;

	/**
	 * Returns the amount of notifications that will trigger an overflow filtering
	 * and cache cleanups.
	 * @throws ConnectionDownException
	 */
	public int getNotificationOverflowCount()
			throws ConnectionDownException;
	
	
	/**
	 * Explicitly sets the notifications filter overflow mode. When a notification filter 
	 * cache exceeds it amount the it is discareded according to this mode.  
	 * @param mode overflow mode 
	 * @throws ConnectionDownException
	 */
	public void setNotificationOverflowMode(int mode)
			throws IllegalArgumentException, ConnectionDownException;

	/**
	 * Returns current notifications filter overflow mode.
	 * @throws ConnectionDownException
	 */
	public int getNotificationOverflowMode()
			throws ConnectionDownException;

	/**
	 * Logout for the remote server.
	 */
	public void logout();

	/**
	 * Logout for the remote server.
	 * @param isReconnecting  If true its a logout because of a connection dead then the logout
	 * shoudn't  send a logout request to the remote server and shouldn't stop the heart beater thread  
	 */
	public void logout(boolean isReconnecting);

	/**
	 * Connect to remote server.
	 */
	public int resetConnection();
	
	/**
	 * Returns the connection state
	 */
	public int getState();

	/**
	 * Get the current state of the connection.
	 */
	public int checkConnected();

	/**
	 * Define the number of retries to reconnect to the server.
	 * @param retries - number of retries
	 */
	public void setReconnectRetries(int retries);

	/**
	 * @return the number of retries to reconnect to the server.
	 */
	public int getReconnectRetries();

	/**
	 * Define the period of retries to reconnect to the server.
	 * @param period - period between retries
	 */
	public void setReconnectPeriod(long period);

	/**
	 * @return the period of retries to reconnect to the server.
	 */
	public long getReconnectPeriod();

	/**
	 * These listeners receive changes in this session's own connection state (see the STATE_
	 * constants), not notifications from remote MBeans. Unlike addNotificationListener, it
	 * declares no checked exceptions.
	 */
	public void addConnectionStateNotificationListener(NotificationListener listener,
			NotificationFilter filter,Object handback);

	/**
	 * The counterpart of addConnectionStateNotificationListener. ListenerNotFoundException is
	 * raised for a listener that was never added.
	 */
	public void removeConnectionStateNotificationListener(NotificationListener listener) 
			throws ListenerNotFoundException;
	
	/**
	 * The flag decides whether the heart beater is involved. Compare logout(boolean), where a
	 * reconnecting logout must leave the heart beat thread running.
	 */
	public void killConnection(boolean heartBeater);
	
	/**
	 * Get the host name of the server.
	 */
	public String getHost();
	/**
	 * Get the port of the server.
	 */
	public int getPort();
	
	/**
	 * Get the heart beat period.
	 */
	public int getHeartBeatPeriod();
	
	/**
	 * Get the number of heart beat retries.
	 */
	public int getHeartBeatRetries();
	
	/**
	 * Set the heart beat rate of the client.
	 */
	public void setHeartBeatPeriod(int seconds);
	
	/**
	 * Set the number of heart beat retries.
	 */
	public void setHeartBeatRetries(int retries);

	/**
	 * Set the post connection hook.
	 */
	public void setPostConnectHook(SessionObjectHook hook);
	
	/**
	 * Get the last connection failure exception.
	 */
	public Exception getLastConnectionFailureException();
	
	/**
	 * Unlike the other remote calls, this declares no checked exceptions, so the caller gets a
	 * plain boolean answer.
	 */
	public boolean isRegistered(ObjectName objectName);

	/**
	 * Unlike invoke and the attribute calls, this one and createMBean declare no
	 * ConnectionDownException.
	 */
	public void unregisterMBean(ObjectName objectName) throws InstanceNotFoundException,
			MBeanRegistrationException;
	
	/**
	 * No constructor arguments can be passed, so className must be creatable without arguments.
	 * InstanceAlreadyExistsException means objectName is already registered.
	 */
	public ObjectInstance createMBean(String className,ObjectName objectName)
		throws MBeanRegistrationException,ReflectionException,
		InstanceAlreadyExistsException,MBeanException,NotCompliantMBeanException;
}
