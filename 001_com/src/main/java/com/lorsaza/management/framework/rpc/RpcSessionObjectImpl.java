/*
 * Implements a session that reaches a remote MBean server over an RPC link, offering
 * MBeanServer-style calls plus asynchronous "stream" calls. Blocking calls go through the
 * user-mode Client and wait up to the operation timeout. Stream calls go through the machine-mode
 * Client, and the returned request id is handed with a reply handler to a StreamReplyDispatcher.
 * When a value cannot be encoded directly, calls fall back to a serialized proprietary operation
 * and bump a counter. Connect, logout and link-loss events are queued to an inner handler whose
 * thread moves the session between HALTED, READY and RECOVER_CONNECTION, broadcasting each state
 * change to registered listeners.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.MBeanServerOperationDescriptor;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.common.auth.SecurityUtils;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.authorization.SessionObjectHook;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.ConnectionStateChangeNotification;
import com.lorsaza.management.framework.client.InvocationResultListener;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.IOException;
import java.util.Properties;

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
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The STATE_* values and CONNECTION_STATE_STRINGS used unqualified below are not declared in this
 * class, so they come from the implemented interfaces.
 */
public class RpcSessionObjectImpl implements SessionObject, ErrorCodes {
	/**
	 * Assigned in the static block at the end of the class. Static initializers run in textual
	 * order, and this declaration has no initializer of its own.
	 */
	private static Logger logcat;
	/**
	 * Substituted by the main constructor only when the given port is negative. For example, -1
	 * becomes 14374, while 0 is kept as 0.
	 */
	public static final int DEFAULT_PORT = 14374;
	/**
	 * Blank final, assigned in the static block from a system property. It caps how many reconnect
	 * attempts the handler makes before giving up and halting.
	 */
	private static final int DEFAULT_RECONNECT_RETRIES;
	/**
	 * Blank final, assigned in the static block. It is in milliseconds because
	 * reconnectPeriodHasPassed compares it with differences of System.currentTimeMillis. With 35
	 * retries at 20000 ms, recovery gives up after roughly 35 x 20 s = 700 s.
	 */
	private static final long DEFAULT_RECONNECT_PERIOD;
	/**
	 * Same value getAuthLevel returns when neither client exists, and the authLevel the
	 * credential-less constructor passes to the clients.
	 */
	public static final int NOT_AUTHENTICATED = -1;
	public static final int USER_AUTH_LEVEL = 5;
	public static final int ADMIN_AUTH_LEVEL = 10;
	/**
	 * Level the constructors that take a username and password but no level request on the
	 * caller's behalf.
	 */
	public static final int ROOT_AUTH_LEVEL = 15;
	/**
	 * 600000 ms is ten minutes.
	 */
	public static final long DEFAULT_RPC_TIMEOUT = 600000L;
	/**
	 * Same value getStreamOutputQueueUtilization returns when the session has no machine-mode
	 * client.
	 */
	public static final double NO_MACHINE_MODE_UTIL = -1D;
	/**
	 * Created only when withUserMode is true, yet the blocking MBean calls dereference it without
	 * a check. Sessions built without user mode must therefore only use the stream methods.
	 */
	private Client userModeRpcClient;
	/**
	 * Created only when streaming support is requested, always together with
	 * streamReplyDispatcher. Protected so subclasses can reach it.
	 */
	protected Client machineModeRpcClient;
	/**
	 * Exists exactly when machineModeRpcClient exists; initConnection and closeConnections rely on
	 * this pairing when they touch it.
	 */
	private StreamReplyDispatcher streamReplyDispatcher;
	/**
	 * Read at each blocking call and passed to the *AndWait client calls and to
	 * resendGetNotifications, so setOperationTimeout affects later calls only.
	 */
	private long timeout;
	/**
	 * Holds the port after default substitution; initConnection reconnects to this value and
	 * getPort returns it.
	 */
	private int port;
	private String hostname;
	private String name;
	/**
	 * Counts each call that takes the serialization path. Always-serialized methods increment it
	 * before sending, so failed attempts are counted too.
	 */
	private long serializaedOperationsCounter;

	/**
	 * Delegates with silentConnection false to the constructor that enables user mode, uses a
	 * non-reliable machine mode and passes no properties or credentials.
	 */
	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport) throws Exception {
		this(name, host, port, timeout, withStreamingSupport, false);
	}

	/**
	 * Reaches the credential constructor taking silentConnection, which requests ROOT_AUTH_LEVEL
	 * (15) for the given user.
	 */
	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport, String username, String password) throws Exception {
		this(name, host, port, timeout, withStreamingSupport, false, username, password);
	}

	/**
	 * Like the previous constructor, but the caller chooses the authorization level instead of
	 * ROOT_AUTH_LEVEL.
	 */
	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport, String username, String password, long authLevel)
			throws AuthenticationFailedException, Exception {
		this(name, host, port, timeout, withStreamingSupport, false, username, password, authLevel);
	}

	/**
	 * Credential-less form: passes null user and password and authLevel -1 to the main
	 * constructor.
	 */
	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport, boolean withUserMode, boolean machineModeReliable,
			Properties properties, boolean silentConnection) throws Exception {
		this(name, host, port, timeout, withStreamingSupport, withUserMode, machineModeReliable,
				properties, silentConnection, null, null, -1);
	}

	/**
	 * The constructor the others delegate to. It connects before returning, so construction fails
	 * with the connect or authentication exception if the server cannot be reached or refuses the
	 * login.
	 */
	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport, boolean withUserMode, boolean machineModeReliable,
			Properties properties, boolean silentConnection, String user, String password,
			long authLevel) throws AuthenticationFailedException, Exception {
		// The fields are declared at the end of the class without initializers, so they are set
		// here. Setting connectionState directly to HALTED makes the later
		// setConnectionState(STATE_HALTED) a no-op, so no notification is sent.
		this.connectionState = STATE_HALTED;
		this.warnOnSerialization = false;
		this.silentConnection = false;
		this.locks = new LockedObjects();
		// Used only as a key into LockedObjects. One key per session means every stream request on
		// this session is serialized.
		this.streamLock = "STREAM_LOCK";
		// The field holds the substituted port; the creation log line below prints the constructor
		// argument as passed.
		this.port = port < 0 ? DEFAULT_PORT : port;
		hostname = host;
		this.timeout = timeout;
		this.name = name;
		// Instance copies of the static defaults, so setReconnectPeriod and setReconnectRetries
		// affect only this session.
		reconnectPeriod = DEFAULT_RECONNECT_PERIOD;
		reconnectRetries = DEFAULT_RECONNECT_RETRIES;
		serializaedOperationsCounter = 0L;
		// Must exist before any setConnectionState call, because that method sends through it.
		notificationBroadcaster = new NotificationBroadcasterSupport();
		// Created before the clients because each client registers it as its disconnect listener.
		// Its worker threads are named "con." plus the session name plus an index.
		socketEventHandler = new RpcSessionObjectSocketEventHandler("con." + name);
		this.silentConnection = silentConnection;
		// The user-mode client serves the blocking MBean calls and the user-side notification
		// listeners.
		if (withUserMode) {
			userModeRpcClient = new Client("BER", "usr." + name, 1, user,
					password, authLevel);
			userModeRpcClient.setDisconnectListener(socketEventHandler);
			// Properties are applied after the disconnect listener is set and before
			// initConnection connects; null means no extra configuration.
			if (properties != null) {
				userModeRpcClient.init(properties);
			}
		}
		// The machine-mode client delivers its results to the dispatcher, which routes each reply
		// by request id to the handler registered by the stream methods.
		if (withStreamingSupport) {
			machineModeRpcClient = new Client("BER", "mcn." + name, 2, machineModeReliable,
					user, password, authLevel);
			streamReplyDispatcher = new StreamReplyDispatcher();
			machineModeRpcClient.setResultHandler(streamReplyDispatcher);
			machineModeRpcClient.setDisconnectListener(socketEventHandler);
			if (properties != null) {
				machineModeRpcClient.init(properties);
			}
		}
		// No notification here, because connectionState already equals STATE_HALTED.
		setConnectionState(STATE_HALTED);
		// Connects immediately; any exception propagates out of the constructor and the object is
		// not returned.
		initConnection();
		if(!silentConnection) {
			logcat.info((new StringBuilder()).append("New RPC session object [").append(name).append("@").append(host).append(":").append(port).append("] was created ").toString());
		}
	}

	/**
	 * Same as the five-argument constructor but lets the caller silence the info-level connection
	 * logs.
	 */
	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport, boolean silentConnection) throws Exception {
		this(name, host, port, timeout, withStreamingSupport, true, false, null, silentConnection);
	}

	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport, boolean silentConnection, String username,
			String password) throws Exception {
		this(name, host, port, timeout, withStreamingSupport, true, false, null, silentConnection, username, password,
				ROOT_AUTH_LEVEL);
	}

	public RpcSessionObjectImpl(String name, String host, int port, long timeout,
			boolean withStreamingSupport, boolean silentConnection, String username,
			String password, long authlevel) throws Exception {
		this(name, host, port, timeout, withStreamingSupport, true, false, null, silentConnection,
				username, password, authlevel);
	}

	/**
	 * Precondition: the session was built with streaming support, because machineModeRpcClient is
	 * created only then.
	 */
	public long getMachineClientOutputQueueLength() {
		return machineModeRpcClient.getOutputQueueLength();
	}

	public long getMachineClientOutputQueueSize() {
		return machineModeRpcClient.getOutputQueueSize();
	}

	/**
	 * Called by the constructor, by the handler thread on a connect event while HALTED, and by
	 * each reconnect attempt. Only closed clients are reconnected, so if one link survived it is
	 * left alone. If the user-mode connect throws, the machine-mode connect is not tried and the
	 * state is left unchanged.
	 */
	public final void initConnection() throws AuthenticationFailedException, Exception {
		if (userModeRpcClient != null && userModeRpcClient.isClosed()) {
			logcat.debug((new StringBuilder()).append(userModeRpcClient.getName()).append(
					": connecting to ").append(hostname).append(":").append(port).toString());
			userModeRpcClient.connect(hostname, port);
			userModeRpcClient.resendGetNotifications(timeout);
		}
		if (machineModeRpcClient != null && machineModeRpcClient.isClosed()) {
			// Re-enables the dispatcher that closeConnections disables, before the machine-mode
			// client connects again.
			streamReplyDispatcher.enable();
			logcat.debug((new StringBuilder()).append(machineModeRpcClient.getName()).append(
					": connecting to ").append(hostname).append(":").append(port).toString());
			machineModeRpcClient.connect(hostname, port);
			machineModeRpcClient.resendGetNotifications(timeout);
		}
		// The same flag also silences this message on every successful reconnect.
		if(!silentConnection) {
			logcat.info((new StringBuilder()).append("RpcSessionObject [").append(name).append("] successfully connected to ").append(hostname).append(":").append(port).toString());
		}
		// Reached only after both connects succeed. Moving to READY is what ends the handler's
		// recovery loop.
		setConnectionState(STATE_READY);
	}

	public void invokeLater(InvocationDescriptor desc, InvocationResultListener listener,
			Object handback) {
		// Always throws; this session offers no deferred-result invoke.
		throw new RuntimeException("operation is not supported");
	}

	/**
	 * Blocking invoke over the user-mode client. It tries the direct encoding first and falls back
	 * to a serialized InvocationDescriptorImpl, then maps RPC error codes onto the standard JMX
	 * exceptions.
	 */
	public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException, ReflectionException,
			ConnectionDownException {
		Object result = null;
		try {
			try {
				// Null params or signature become empty arrays, so both the encoded call and the
				// serialized descriptor always carry arrays.
				if (params == null) {
					params = new Object[0];
				}
				if (signature == null) {
					signature = new String[0];
				}
				result = userModeRpcClient.invokeAndWait(name.toString(), operationName, params,
						signature, timeout);
			} catch (EncodingException ee) {
				if (warnOnSerialization) {
					logcat.warn((new StringBuilder()).append("serializing invoke ").append(
							name.toString()).append("::").append(operationName).toString());
				}
				serializaedOperationsCounter++;
				result = userModeRpcClient.proprietaryOperationAndWait(
						new InvocationDescriptorImpl(name, operationName, params, signature),
						timeout);
			}
		} catch (RpcErrorException ree) {
			logcat.debug((new StringBuilder()).append("Invoke RPC Error code=").append(
					ree.getCode()).append(", stacktrace=").append(ree.getStackTrace1()).toString());
			// Example: code 1 gives InstanceNotFoundException with the ObjectName text, codes 2
			// and 33009 give ReflectionException, and any other code, such as 5, is wrapped in
			// MBeanException.
			switch ((int) ree.getCode()) {
			case 1:
				throw new InstanceNotFoundException(name.toString());

			case 2:
				throw new ReflectionException(ree);

			case 33009:
				throw new ReflectionException(ree);
			}
			throw new MBeanException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			// I/O and class-loading failures from the serialized path surface as
			// ReflectionException.
			throw new ReflectionException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		}
		// A null result is skipped here because instanceof is false for null.
		bind(result);
		return result;
	}

	/**
	 * Gives results that implement Bindable a reference to this session, so they can issue further
	 * calls through it.
	 */
	private void bind(Object result) {
		if (result instanceof Bindable) {
			((Bindable) result).bind(this);
		}
	}

	/**
	 * Shared by the user-mode and stream listener methods; the client argument decides which link
	 * carries the subscription. Only InterruptedException is translated here.
	 */
	private final void addNotificationListener(Client client, ObjectName name,
			NotificationListener listener, NotificationFilter filter, Object handback)
			throws InstanceNotFoundException, ConnectionDownException {
		try {
			client.getNotifications(name.toString(), listener, filter, handback, timeout);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		}
	}

	/**
	 * Any RpcErrorException, whatever its code, is reported as InstanceNotFoundException for the
	 * given name.
	 */
	private final void removeNotificationListener(Client client, ObjectName name,
			NotificationListener listener) throws InstanceNotFoundException,
			ListenerNotFoundException, ConnectionDownException {
		try {
			client.dontGetNotifications(name.toString(), listener, timeout);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (RpcErrorException ree) {
			throw new InstanceNotFoundException(name.toString());
		}
	}

	/**
	 * Uses the user-mode link; streamAddNotificationListener is the machine-mode counterpart.
	 */
	public void addNotificationListener(ObjectName name, NotificationListener listener,
			NotificationFilter filter, Object handback) throws InstanceNotFoundException,
			ConnectionDownException {
		addNotificationListener(userModeRpcClient, name, listener, filter, handback);
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException, ConnectionDownException {
		removeNotificationListener(userModeRpcClient, name, listener);
	}

	/**
	 * Always sent as a serialized descriptor; there is no direct-encoding attempt. The warning is
	 * logged only when setWarnOnSerialization(true) was called.
	 */
	public AttributeList getAttributes(ObjectName name, String[] attributes)
			throws InstanceNotFoundException, ReflectionException, ConnectionDownException {
		if (warnOnSerialization) {
			logcat.warn((new StringBuilder()).append("getAttributes(").append(name.toString())
					.append(", attributes)").append(" is implemented using serialization")
					.toString());
		}
		serializaedOperationsCounter++;
		try {
			return (AttributeList) userModeRpcClient.proprietaryOperationAndWait(
					new InvocationDescriptorImpl(name, attributes), timeout);
		} catch (RpcErrorException ree) {
			// Only code 1 is singled out; every other code becomes ReflectionException here, not
			// MBeanException as in invoke.
			switch ((int) ree.getCode()) {
			case 1:
				throw new InstanceNotFoundException(name.toString());
			}
			throw new ReflectionException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			throw new ReflectionException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		}
	}

	/**
	 * The Batch object itself is the serialized payload. Any RPC error code is wrapped in
	 * MBeanException.
	 */
	public BatchExecutionResult invokeBatch(Batch batch) throws InstanceNotFoundException,
			MBeanException, ReflectionException, ConnectionDownException {
		if (warnOnSerialization) {
			logcat.warn("invokeBatch() is implemented using serialization");
		}
		serializaedOperationsCounter++;
		try {
			return (BatchExecutionResult) userModeRpcClient.proprietaryOperationAndWait(batch,
					timeout);
		} catch (RpcErrorException ree) {
			throw new MBeanException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			throw new ReflectionException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		}
	}

	/**
	 * Always throws, like invokeLater.
	 */
	public void invokeBatchLater(Batch batch, InvocationResultListener listener, Object handback) {
		throw new RuntimeException("operation is not supported");
	}

	/**
	 * No serialization fallback here: the attribute name and ObjectName string are always
	 * encodable. Code 3 maps to AttributeNotFoundException carrying the server's message.
	 */
	public Object getAttribute(ObjectName name, String attribute) throws MBeanException,
			AttributeNotFoundException, InstanceNotFoundException, ReflectionException,
			ConnectionDownException {
		Object result = null;
		try {
			result = userModeRpcClient.getAttributeAndWait(name.toString(), attribute, timeout);
			return result;
		} catch (RpcErrorException ree) {
			logcat.debug((new StringBuilder()).append("Invoke RPC Error code=").append(
					ree.getCode()).toString());
			switch ((int) ree.getCode()) {
			case 1:
				throw new InstanceNotFoundException(name.toString());

			case 2:
				throw new ReflectionException(ree);

			case 3:
				throw new AttributeNotFoundException(ree.getMessage());

			case 33009:
				throw new ReflectionException(ree);
			}
			throw new MBeanException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		}
	}

	/**
	 * Returns the raw field without locking, so it may lag a transition happening on the handler
	 * thread.
	 */
	public int getState() {
		return connectionState;
	}

	/**
	 * Encoded path first, passing null as the fourth argument. On EncodingException the whole
	 * Attribute is serialized inside an InvocationDescriptorImpl. Code 4 maps to
	 * InvalidAttributeValueException.
	 */
	public void setAttribute(ObjectName name, Attribute attribute)
			throws InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException, ReflectionException,
			ConnectionDownException {
		try {
			try {
				userModeRpcClient.setAttributeAndWait(name.toString(), attribute.getName(),
						attribute.getValue(), null, timeout);
			} catch (EncodingException ee) {
				if (warnOnSerialization) {
					logcat.warn((new StringBuilder()).append("serializing seAttribute(").append(
							attribute.getName()).append(")").toString());
				}
				serializaedOperationsCounter++;
				userModeRpcClient.proprietaryOperationAndWait(new InvocationDescriptorImpl(name,
						attribute), timeout);
			}
		} catch (RpcErrorException ree) {
			logcat.debug((new StringBuilder()).append("Invoke RPC Error code=").append(
					ree.getCode()).toString());
			switch ((int) ree.getCode()) {
			case 1:
				throw new InstanceNotFoundException(name.toString());

			case 2:
				throw new ReflectionException(ree);

			case 3:
				throw new AttributeNotFoundException(ree.getMessage());

			case 4:
				throw new InvalidAttributeValueException(ree.getMessage());

			case 33009:
				throw new ReflectionException(ree);
			}
			throw new MBeanException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			throw new ReflectionException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		}
	}

	/**
	 * Serialized-only, mirroring getAttributes, including its error mapping.
	 */
	public AttributeList setAttributes(ObjectName name, AttributeList attributes)
			throws InstanceNotFoundException, ReflectionException, ConnectionDownException {
		if (warnOnSerialization) {
			logcat.warn((new StringBuilder()).append("setAttributes(").append(name.toString())
					.append(", attributes)").append(" is implemented using serialization")
					.toString());
		}
		serializaedOperationsCounter++;
		try {
			return (AttributeList) userModeRpcClient.proprietaryOperationAndWait(
					new InvocationDescriptorImpl(name, attributes), timeout);
		} catch (RpcErrorException ree) {
			switch ((int) ree.getCode()) {
			case 1:
				throw new InstanceNotFoundException(name.toString());
			}
			throw new ReflectionException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			throw new ReflectionException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		}
	}

	/**
	 * Serialized-only. Code 1 gives InstanceNotFoundException, 330010 gives
	 * IntrospectionException, and any other code gives ReflectionException.
	 */
	public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException,
			IntrospectionException, ReflectionException, ConnectionDownException {
		if (warnOnSerialization) {
			logcat.warn((new StringBuilder()).append("getMBeanInfo(").append(name.toString())
					.append(") is implemented using serialization").toString());
		}
		serializaedOperationsCounter++;
		try {
			return (MBeanInfo) userModeRpcClient.proprietaryOperationAndWait(
					new MBeanServerOperationDescriptor(0, name), timeout);
		} catch (RpcErrorException ree) {
			switch ((int) ree.getCode()) {
			case 1:
				throw new InstanceNotFoundException(name.toString());

			case 330010:
				throw new IntrospectionException(name.toString());
			}
			throw new ReflectionException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			throw new ReflectionException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		}
	}

	/**
	 * Declares no checked exceptions, so every failure, including timeouts and a non-Boolean
	 * reply, is logged and reported as false. A false result means either not registered or the
	 * check could not be made.
	 */
	public boolean isRegistered(ObjectName name) {
		if (warnOnSerialization) {
			logcat.warn((new StringBuilder()).append("isRegistered(").append(name.toString())
					.append(") is implemented using serialization").toString());
		}
		serializaedOperationsCounter++;
		try {
			Object result = userModeRpcClient.proprietaryOperationAndWait(
					new MBeanServerOperationDescriptor(1, name), timeout);
			return ((Boolean) result).booleanValue();
		} catch (Throwable t) {
			logcat.error("could not check if registered", t);
		}
		return false;
	}

	/**
	 * ConnectionDownException is thrown below but is not in this throws clause, so it must be an
	 * unchecked exception type. I/O and class-loading failures become MBeanRegistrationException
	 * here.
	 */
	public void unregisterMBean(ObjectName name) throws InstanceNotFoundException,
			MBeanRegistrationException {
		if (warnOnSerialization) {
			logcat.warn((new StringBuilder()).append("unregisterMBean(").append(name.toString())
					.append(") is implemented using serialization").toString());
		}
		serializaedOperationsCounter++;
		try {
			userModeRpcClient.proprietaryOperationAndWait(new MBeanServerOperationDescriptor(2,
					name), timeout);
		} catch (RpcErrorException ree) {
			switch ((int) ree.getCode()) {
			case 1:
				throw new InstanceNotFoundException(name.toString());
			}
			throw new MBeanRegistrationException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			throw new MBeanRegistrationException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new MBeanRegistrationException(cnfe);
		}
	}

	/**
	 * Sends the class name and ObjectName as one serialized descriptor. Codes 2, 330011, 330012
	 * and 330013 map to their specific JMX exceptions, and any other code is wrapped in
	 * MBeanException.
	 */
	public ObjectInstance createMBean(String classname, ObjectName name)
			throws MBeanRegistrationException, ReflectionException,
			InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException {
		if (warnOnSerialization) {
			logcat.warn((new StringBuilder()).append("createMBean(").append(name.toString())
					.append(") is implemented using serialization").toString());
		}
		serializaedOperationsCounter++;
		try {
			return (ObjectInstance) userModeRpcClient
					.proprietaryOperationAndWait(new MBeanServerOperationDescriptor(3, name,
							classname), timeout);
		} catch (RpcErrorException ree) {
			switch ((int) ree.getCode()) {
			case 2:
				throw new ReflectionException(ree);

			case 330011:
				throw new MBeanRegistrationException(ree);

			case 330012:
				throw new InstanceAlreadyExistsException(name.toString());

			case 330013:
				throw new NotCompliantMBeanException(name.toString());
			}
			throw new MBeanException(ree);
		} catch (InterruptedException ie) {
			throw new ConnectionDownException("Interrupted", ie);
		} catch (OperationTimeoutException ote) {
			throw new ConnectionDownException("Timeout", ote);
		} catch (IOException ioe) {
			throw new ReflectionException(ioe);
		} catch (ClassNotFoundException cnfe) {
			throw new ReflectionException(cnfe);
		}
	}

	/**
	 * Like the other notification cache, forwarding and overflow accessors in this class, it
	 * throws RuntimeException on every call.
	 */
	public void getAllNotificationsInCahce() throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public void setNotificationForwardingMode(int mode) throws IllegalArgumentException,
			ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public int getNotificationForwardingMode() throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public int setNotificationCacheSize(int size, boolean discardOverflow)
			throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public void clearNotificationsCache() throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public void setNotificationForwardingPeriod(int period) throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public int getNotificationForwardingPeriod() throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	/**
	 * Graceful logout, equivalent to logout(false).
	 */
	public void logout() {
		logout(false);
	}

	/**
	 * Queues event type 3 for an abort or 1 for a graceful close, then blocks until the handler
	 * thread has closed the links and marked the event served. If the waiting thread is
	 * interrupted, it returns early while the close may still be pending.
	 */
	public void logout(boolean abort) {
		RpcSessionObjectSocketEvent logoutEvent = new RpcSessionObjectSocketEvent(abort ? 3 : 1);
		socketEventHandler.addSocketEvent(logoutEvent);
		try {
			logoutEvent.waitUntilServed();
		} catch (InterruptedException ie) {
			logcat.warn("logout interrupted");
		}
	}

	/**
	 * Synchronized, and called only from the handler thread, either on logout or when reconnect
	 * retries run out. It always ends in HALTED, which notifies listeners if the state changed.
	 */
	private final synchronized void closeConnections(boolean abort) {
		if (userModeRpcClient != null && !userModeRpcClient.isClosed()) {
			userModeRpcClient.disconnect(abort);
		}
		if (machineModeRpcClient != null) {
			if (!machineModeRpcClient.isClosed()) {
				machineModeRpcClient.disconnect(abort);
			}
			// The isEnabled check means repeated closes inform the stream handlers of the
			// communication error only once, until initConnection enables the dispatcher again.
			if (streamReplyDispatcher.isEnabled()) {
				streamReplyDispatcher.disable();
				streamReplyDispatcher.informCommunicationErrorToAllHandlers();
			}
		}
		setConnectionState(STATE_HALTED);
	}

	public int getNotificationCacheSize() throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public void setNotificationOverflowCount(int count) throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public int getNotificationOverflowCount() throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public void setNotificationOverflowMode(int mode) throws IllegalArgumentException,
			ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	public int getNotificationOverflowMode() throws ConnectionDownException {
		throw new RuntimeException("operation is not supported");
	}

	/**
	 * Queues a connect event and waits for it. When HALTED, the handler calls initConnection; a
	 * failure comes back as the event result and is logged here. The return value is the state
	 * afterwards, e.g. STATE_READY on success or STATE_HALTED on failure. When already READY or
	 * recovering, nothing is done and that state is returned.
	 */
	public int resetConnection() {
		RpcSessionObjectSocketEvent connectEvent = new RpcSessionObjectSocketEvent(0);
		socketEventHandler.addSocketEvent(connectEvent);
		try {
			connectEvent.waitUntilServed();
			if (connectEvent.getResult() instanceof Throwable) {
				logcat.error("resetConnection:: could not connect ",
						(Throwable) connectEvent.getResult());
			}
		} catch (InterruptedException ie) {
			logcat.warn("resetConnection interrupted");
		}
		return getState();
	}

	/**
	 * In milliseconds. The handler reads it on each loop pass, so a change applies to the next
	 * wait between attempts.
	 */
	public void setReconnectPeriod(long period) {
		reconnectPeriod = period;
	}

	/**
	 * Same value as getState.
	 */
	public int checkConnected() {
		return connectionState;
	}

	/**
	 * Read on each loop pass. Lowering it to or below the attempts already made stops recovery on
	 * the next pass with an empty queue.
	 */
	public void setReconnectRetries(int retries) {
		reconnectRetries = retries;
	}

	public int getReconnectRetries() {
		return reconnectRetries;
	}

	public long getReconnectPeriod() {
		return reconnectPeriod;
	}

	/**
	 * Listeners receive a ConnectionStateChangeNotification whenever setConnectionState actually
	 * changes the state.
	 */
	public void addConnectionStateNotificationListener(NotificationListener listener,
			NotificationFilter filter, Object handback) {
		notificationBroadcaster.addNotificationListener(listener, filter, handback);
	}

	public void removeConnectionStateNotificationListener(NotificationListener listener)
			throws ListenerNotFoundException {
		notificationBroadcaster.removeNotificationListener(listener);
	}

	public int getHeartBeatRetries() {
		throw new RuntimeException("operation is not supported");
	}

	/**
	 * Only logs a warning; both links stay as they are.
	 */
	public void killConnection(boolean forceAbort) {
		logcat.warn("kill connection is not supported");
	}

	/**
	 * Prefers the user-mode client's peer and falls back to the machine-mode one. Returns an empty
	 * string when neither exists.
	 */
	public String getHost() {
		if (userModeRpcClient != null) {
			return userModeRpcClient.getPeerAddress().getHostName();
		}
		if (machineModeRpcClient != null) {
			return machineModeRpcClient.getPeerAddress().getHostName();
		} else {
			return "";
		}
	}

	/**
	 * Same preference as getHost; a null host address is turned into an empty string, so the
	 * result is never null.
	 */
	public String getIpAddress() {
		String result = "";
		if (userModeRpcClient != null) {
			result = userModeRpcClient.getPeerAddress().getHostAddress();
		} else if (machineModeRpcClient != null) {
			result = machineModeRpcClient.getPeerAddress().getHostAddress();
		} else {
			result = "";
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	public int getPort() {
		return port;
	}

	public int getHeartBeatPeriod() {
		throw new RuntimeException("operation is not supported");
	}

	public void setHeartBeatPeriod(int period) {
		throw new RuntimeException("operation is not supported");
	}

	public void setHeartBeatRetries(int retries) {
		throw new RuntimeException("operation is not supported");
	}

	/**
	 * Accepts the hook and does nothing with it.
	 */
	public void setPostConnectHook(SessionObjectHook hook) {
	}

	public Exception getLastConnectionFailureException() {
		return null;
	}

	public long getSerializedOperationsCounter() {
		return serializaedOperationsCounter;
	}

	public boolean getWarnOnSerialization() {
		return warnOnSerialization;
	}

	/**
	 * Affects only logging; calls take the serialization path either way.
	 */
	public void setWarnOnSerialization(boolean warnOnSerialization) {
		this.warnOnSerialization = warnOnSerialization;
	}

	/**
	 * Sends only on an actual change: READY to READY sends nothing. The new state indexes
	 * CONNECTION_STATE_STRINGS, so it must be a valid index there. The broadcaster was built
	 * without an executor, so listeners run on the calling thread, often the handler thread, and a
	 * slow listener delays the state machine.
	 */
	private final void setConnectionState(int state) {
		if (state != connectionState) {
			connectionState = state;
			notificationBroadcaster.sendNotification(new ConnectionStateChangeNotification(
					connectionState, this,
					(new StringBuilder()).append("Connection state changed to ").append(
							CONNECTION_STATE_STRINGS[connectionState]).toString(), false));
		}
	}

	/**
	 * Affects later blocking calls; the timed stream variants take their own int timeout instead.
	 */
	public final void setOperationTimeout(long timeout) {
		this.timeout = timeout;
	}

	public final long getOperationTimeout() {
		return timeout;
	}

	/**
	 * The separator is appended even when one client is missing, so with only a machine-mode
	 * client the text starts with a line separator.
	 */
	public String getInfo() {
		String sep = System.getProperty("line.separator");
		StringBuffer buf = new StringBuffer();
		if (userModeRpcClient != null) {
			buf.append(userModeRpcClient.getClientInfoString(sep));
		}
		buf.append(sep);
		if (machineModeRpcClient != null) {
			buf.append(machineModeRpcClient.getClientInfoString(sep));
		}
		return buf.toString();
	}

	/**
	 * Every stream request takes streamLock, so that sending and registering the reply id happen
	 * together. Without the lock, a reply could arrive before its handler is added. The fallback
	 * also uses the machine-mode client, so its reply reaches the machine-mode dispatcher.
	 */
	public void streamInvoke(ObjectName name, String operationName, Object params[],
			String signature[], StreamReplyHandler replyHandler, Object handback)
			throws IOException, ClassNotFoundException, InterruptedException {
		// Placeholder overwritten by one of the two send paths before the id is registered.
		long id = -1L;
		if (params == null) {
			params = new Object[0];
		}
		if (signature == null) {
			signature = new String[0];
		}
		// Built up front so the serialized fallback and the dispatcher registration share the same
		// descriptor.
		InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, operationName,
				params, signature);
		try {
			locks.lock(streamLock);
			try {
				// Non-blocking send; it returns the request id that the reply will carry.
				id = machineModeRpcClient.invoke(name.toString(), operationName, params, signature);
			} catch (EncodingException ee) {
				if (warnOnSerialization) {
					logcat.warn((new StringBuilder()).append("serializing invoke ").append(
							name.toString()).append("::").append(operationName).toString());
				}
				serializaedOperationsCounter++;
				id = machineModeRpcClient.proprietaryOperation(descriptor);
			}
			// Registered while still holding the lock, so no other stream request can interleave
			// between sending this one and registering its handler.
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	public void streamInvoke(ObjectName name, String operationName, Object params[],
			String signature[], StreamReplyHandler replyHandler, Object handback, int timeout)
			throws IOException, ClassNotFoundException, InterruptedException {
		long id = -1L;
		if (params == null) {
			params = new Object[0];
		}
		if (signature == null) {
			signature = new String[0];
		}
		InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, operationName,
				params, signature);
		// Waiting for the lock is bounded by the timeout. Failing to get it is reported as
		// InterruptedException with a timeout message, though the thread was not interrupted.
		if (!locks.lock(streamLock, timeout)) {
			throw new InterruptedException((new StringBuilder()).append(
					"Failed to obtain lock for object ").append(streamLock).append(
					" - operation timed out.").toString());
		}
		try {
			try {
				// The same timeout bounds the send itself.
				id = machineModeRpcClient.invoke(name.toString(), operationName, params, signature,
						timeout);
			} catch (EncodingException ee) {
				if (warnOnSerialization) {
					logcat.warn((new StringBuilder()).append("serializing invoke ").append(
							name.toString()).append("::").append(operationName).toString());
				}
				serializaedOperationsCounter++;
				id = machineModeRpcClient.proprietaryOperation(descriptor, timeout);
			}
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	/**
	 * Skips the direct encoding and always sends a serialized descriptor over the machine-mode
	 * link.
	 */
	public void proprietaryStreamInvoke(ObjectName name, String operationName, Object params[],
			String signature[], StreamReplyHandler replyHandler, Object handback)
			throws IOException, ClassNotFoundException, InterruptedException {
		long id = -1L;
		if (params == null) {
			params = new Object[0];
		}
		if (signature == null) {
			signature = new String[0];
		}
		InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, operationName,
				params, signature);
		try {
			locks.lock(streamLock);
			id = machineModeRpcClient.proprietaryOperation(descriptor);
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	public void proprietaryStreamInvoke(ObjectName name, String operationName, Object params[],
			String signature[], StreamReplyHandler replyHandler, Object handback, int timeout)
			throws IOException, ClassNotFoundException, InterruptedException {
		long id = -1L;
		if (params == null) {
			params = new Object[0];
		}
		if (signature == null) {
			signature = new String[0];
		}
		InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, operationName,
				params, signature);
		// Bounded lock wait, reported as in the timed streamInvoke.
		if (!locks.lock(streamLock, timeout)) {
			throw new InterruptedException((new StringBuilder()).append(
					"Failed to obtain lock for object ").append(streamLock).append(
					" - operation timed out.").toString());
		}
		try {
			id = machineModeRpcClient.proprietaryOperation(descriptor, timeout);
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	/**
	 * The descriptor is built after the send but still under the lock, so registration happens
	 * before the lock is released.
	 */
	public void streamGetAttribute(ObjectName name, String attribute,
			StreamReplyHandler replyHandler, Object handback) throws InterruptedException {
		try {
			locks.lock(streamLock);
			long id = machineModeRpcClient.getAttribute(name.toString(), attribute);
			InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, attribute);
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	public void streamGetAttribute(ObjectName name, String attribute,
			StreamReplyHandler replyHandler, Object handback, int timeout)
			throws InterruptedException {
		if (!locks.lock(streamLock, timeout)) {
			throw new InterruptedException((new StringBuilder()).append(
					"Failed to obtain lock for object ").append(streamLock).append(
					" - operation timed out.").toString());
		}
		try {
			// The int timeout bounds both the lock wait above and this send.
			long id = machineModeRpcClient.getAttribute(name.toString(), attribute, timeout);
			InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, attribute);
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	/**
	 * The descriptor is built before taking the lock because both the serialized fallback and the
	 * dispatcher registration need it.
	 */
	public void streamSetAttribute(ObjectName name, Attribute attribute,
			StreamReplyHandler replyHandler, Object handback) throws IOException,
			ClassNotFoundException, InterruptedException {
		long id = -1L;
		InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, attribute);
		try {
			locks.lock(streamLock);
			try {
				id = machineModeRpcClient.setAttribute(name.toString(), attribute.getName(),
						attribute.getValue(), null);
			} catch (EncodingException ee) {
				if (warnOnSerialization) {
					logcat.warn((new StringBuilder()).append("serializing setAttribute(").append(
							attribute.getName()).append(")").toString());
				}
				serializaedOperationsCounter++;
				id = machineModeRpcClient.proprietaryOperation(descriptor);
			}
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	public void streamSetAttribute(ObjectName name, Attribute attribute,
			StreamReplyHandler replyHandler, Object handback, int timeout) throws IOException,
			ClassNotFoundException, InterruptedException {
		long id = -1L;
		InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, attribute);
		if (!locks.lock(streamLock, timeout)) {
			throw new InterruptedException((new StringBuilder()).append(
					"Failed to obtain lock for object ").append(streamLock).append(
					" - operation timed out.").toString());
		}
		try {
			try {
				// Encoded path with a null fourth argument, as in setAttribute; a serialized
				// descriptor is sent only on EncodingException.
				id = machineModeRpcClient.setAttribute(name.toString(), attribute.getName(),
						attribute.getValue(), null, timeout);
			} catch (EncodingException ee) {
				if (warnOnSerialization) {
					logcat.warn((new StringBuilder()).append("serializing setAttribute(").append(
							attribute.getName()).append(")").toString());
				}
				serializaedOperationsCounter++;
				id = machineModeRpcClient.proprietaryOperation(descriptor, timeout);
			}
			addStreamInvocationDataToReplyDispatcher(id, descriptor, replyHandler, handback);
		} finally {
			locks.unlock(streamLock);
		}
	}

	/**
	 * Subscribes over the machine-mode link instead of the user-mode one.
	 */
	public void streamAddNotificationListener(ObjectName name, NotificationListener listener,
			NotificationFilter filter, Object handback) throws InstanceNotFoundException,
			ConnectionDownException {
		addNotificationListener(machineModeRpcClient, name, listener, filter, handback);
	}

	public void streamRemoveNotificationListener(ObjectName name, NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException, ConnectionDownException {
		removeNotificationListener(machineModeRpcClient, name, listener);
	}

	/**
	 * Protected and final so subclasses can register their own stream request ids with the same
	 * dispatcher. Requires streaming support, since the dispatcher exists only then.
	 */
	protected final void addStreamInvocationDataToReplyDispatcher(long id,
			InvocationDescriptor desc, StreamReplyHandler replyHandler, Object handback)
			throws InterruptedException {
		streamReplyDispatcher.add(id, desc, replyHandler, handback);
	}

	/**
	 * With both clients, the user-mode answer wins and a mismatch is only logged. With neither
	 * client, it returns false.
	 */
	public boolean isAuthenticated() {
		if (userModeRpcClient != null) {
			if (machineModeRpcClient != null) {
				if (userModeRpcClient.isAuthenticated() != machineModeRpcClient.isAuthenticated()) {
					logcat
							.warn((new StringBuilder())
									.append("Machine mode and user mode client have different authentication status: user: ")
									.append(userModeRpcClient.isAuthenticated())
									.append(" machine: ").append(
											machineModeRpcClient.isAuthenticated()).toString());
				}
				return userModeRpcClient.isAuthenticated();
			} else
				return userModeRpcClient.isAuthenticated();
		}
		if (machineModeRpcClient != null) {
			return machineModeRpcClient.isAuthenticated();
		} else {
			return false;
		}
	}

	/**
	 * With both clients, the lower level wins. For example, user 15 and machine 10 return 10 and
	 * log a warning. With neither client, it returns -1, the NOT_AUTHENTICATED value.
	 */
	public long getAuthLevel() {
		if (userModeRpcClient != null) {
			if (machineModeRpcClient != null) {
				long authLevel = Math.min(userModeRpcClient.getAuthLevel(), machineModeRpcClient
						.getAuthLevel());
				if (userModeRpcClient.getAuthLevel() != machineModeRpcClient.getAuthLevel()) {
					logcat
							.warn((new StringBuilder())
									.append("Machine mode and user mode client have different authorization levels: user: ")
									.append(userModeRpcClient.getAuthLevel()).append(" machine: ")
									.append(machineModeRpcClient.getAuthLevel()).toString());
				}
				return authLevel;
			} else
				return userModeRpcClient.getAuthLevel();
		}
		if (machineModeRpcClient != null) {
			return machineModeRpcClient.getAuthLevel();
		} else {
			return -1L;
		}
	}

	/**
	 * Returns -1, the NO_MACHINE_MODE_UTIL value, when the session has no machine-mode client.
	 */
	protected double getStreamOutputQueueUtilization() {
		if (machineModeRpcClient != null)
			return machineModeRpcClient.getOutputQueueUtilization();
		else
			return -1D;
	}

	/**
	 * Needs the user-mode client and non-null username and password. Both are turned into bytes
	 * with the platform default charset and encrypted with the client's key. They are sent with
	 * the client's local IP and name through invoke, so errors map and results bind as there.
	 * authLevel is boxed as Long while the signature names "long", matching the JMX convention for
	 * primitive parameters.
	 */
	protected Object secureUsernamePasswordOperation(String username, String password,
			long authLevel, String mbeanName, String operationName) throws Exception {
		byte[] key = userModeRpcClient.getEncryptionKey();
		byte encryptedUser[] = SecurityUtils.encrypt(username.getBytes(), key);
		byte encryptedPassword[] = SecurityUtils.encrypt(password.getBytes(), key);
		String clientIp = userModeRpcClient.getLocalAddress().getHostAddress();
		String clientName = userModeRpcClient.getName();
		Object ret = invoke(MBeanNames.PRPC, "secureUsernamePasswordOperation", new Object[] {
				encryptedUser, encryptedPassword, new Long(authLevel), clientIp, clientName,
				mbeanName, operationName }, new String[] { BaseApi.BYTE_ARRAY_CLASS_NAME,
				BaseApi.BYTE_ARRAY_CLASS_NAME, "long", BaseApi.STRING_CLASS_NAME,
				BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME });
		return ret;
	}

	static {
		// A process-wide JMX system property selecting a serial form. It is set when this class
		// initializes, before any session exists.
		System.setProperty("jmx.serial.form", "1.0");
		logcat = Logger.getLogger(RpcSessionObjectImpl.class);
		// Both defaults are read once, at class initialization, through SystemProperties.get, with
		// 35 and 20000 supplied next to the keys.
		DEFAULT_RECONNECT_RETRIES = SystemProperties.get(
				"com.lorsaza.sessionobject.reconnect.retries", 35);
		DEFAULT_RECONNECT_PERIOD = SystemProperties.get(
				"com.lorsaza.sessionobject.reconnect.period", 20000);
	}

	/**
	 * Runs connection control on one worker thread at a time: user connect and logout requests,
	 * plus disconnect callbacks from either client. The thread exists only while events are queued
	 * or a recovery is in progress, and a new one is started on demand.
	 */
	class RpcSessionObjectSocketEventHandler implements DisconnectListener, Runnable {

		/**
		 * Suffix for thread names; it grows with each start, giving names such as "con.<name>.0",
		 * then ".1".
		 */
		private int threadNameIndex;
		/**
		 * Holds up to 5 pending events. Its monitor also guards the decision to start or stop the
		 * worker thread.
		 */
		private ObjectFIFO socketEventsQueue;
		private String threadName;
		private boolean running;
		private Thread reconnectThread;
		/**
		 * Zero means long ago, so right after a disconnect the first reconnect attempt happens
		 * without waiting a full period.
		 */
		private long lastReconnectAttemptTime;
		/**
		 * Attempts made since the last move from READY to RECOVER_CONNECTION, counted whether each
		 * attempt succeeded or failed.
		 */
		private int reconnectCounter;
		static final int DEFAULT_SOCKET_EVENT_QUEUE_SIZE = 5;
		/**
		 * Upper bound in milliseconds on waiting for an old worker thread to end before starting a
		 * new one.
		 */
		static final long RECONNECT_THREAD_DEATH_JOIN_TIMEOUT = 10000L;

		RpcSessionObjectSocketEventHandler(String name) {
			threadNameIndex = 0;
			threadName = name;
			socketEventsQueue = new ObjectFIFO(DEFAULT_SOCKET_EVENT_QUEUE_SIZE, true);
		}

		/**
		 * Adds the event and checks running under the same monitor that run uses for its final
		 * empty check. An event added while the worker is deciding to exit is therefore either
		 * seen by that worker or starts a new one.
		 */
		void addSocketEvent(RpcSessionObjectSocketEvent e) {
			synchronized (socketEventsQueue) {
				try {
					socketEventsQueue.add(e);
				} catch (InterruptedException ie) {
					// If the add is interrupted, the event is dropped and only logged; a worker is
					// still started if none is running.
					logcat.error("addSocketEvent:: unexpected error", ie);
				}
				if (!running) {
					startThread();
				}
			}
		}

		/**
		 * Called by either client when its link drops. It only queues event type 2 and returns
		 * without waiting.
		 */
		public void connectionIsDown() {
			addSocketEvent(new RpcSessionObjectSocketEvent(2));
		}

		/**
		 * Interrupts the old thread and joins it in 100 ms slices for up to 10000 ms. The
		 * reference is cleared even if the thread is still alive after that.
		 */
		private final void makeSureReconnectThreadIsDead() {
			if (reconnectThread == null || !reconnectThread.isAlive()) {
				return;
			}
			logcat.debug("reconnect thread has not yet died, trying to kill it");
			reconnectThread.interrupt();
			long startTime = System.currentTimeMillis();
			do {
				try {
					reconnectThread.join(100L);
				} catch (InterruptedException ie) {
					logcat.error("startThread:: could not join dying thread", ie);
				}
			} while (reconnectThread.isAlive()
					&& System.currentTimeMillis() - startTime < RECONNECT_THREAD_DEATH_JOIN_TIMEOUT);
			if (reconnectThread.isAlive()) {
				logcat.error("startThread:: could not join dying thread");
			}
			reconnectThread = null;
		}

		/**
		 * Ends any previous worker first, so at most one thread started here is being waited on at
		 * a time.
		 */
		private final void startThread() {
			makeSureReconnectThreadIsDead();
			running = true;
			reconnectThread = new Thread(this, (new StringBuilder()).append(threadName).append(
					".").append(threadNameIndex++).toString());
			reconnectThread.start();
		}

		public void requestStop() {
			running = false;
			makeSureReconnectThreadIsDead();
		}

		/**
		 * Failures are logged at debug level only. The time and counter advance after every
		 * attempt, so pacing and the retry limit apply to failed and successful attempts alike.
		 */
		private final void reconnectAttempt() {
			try {
				initConnection();
			} catch (Exception e) {
				logcat.debug((new StringBuilder()).append("reconnect attempt failed ").append(
						e.getMessage()).toString(), e);
			}
			lastReconnectAttemptTime = System.currentTimeMillis();
			reconnectCounter++;
		}

		/**
		 * With the default 35 retries, recovery stops once the 35th attempt has been made without
		 * the state reaching READY.
		 */
		private final boolean exceededReconnectRetries() {
			return reconnectCounter >= getReconnectRetries();
		}

		/**
		 * Example: if the last attempt was at time T and the period is 20000, the next is allowed
		 * at T + 20000 or later. It is checked with about 100 ms granularity because of the loop's
		 * sleep.
		 */
		private final boolean reconnectPeriodHasPassed() {
			return System.currentTimeMillis() - lastReconnectAttemptTime >= getReconnectPeriod();
		}

		/**
		 * Only READY moves to RECOVER_CONNECTION. Further disconnect callbacks, for instance from
		 * the second client, are ignored while halted or already recovering.
		 */
		private final void handleSystemDisconnectEvent() {
			switch (getState()) {
			case STATE_READY:
				logcat
						.warn((new StringBuilder()).append("RpcSessionObject [").append(name)
								.append("] disconnected from ").append(hostname).append(":").append(
										port).append(", reconnecting").toString());
				// Resetting both values gives each new outage a full set of retries and an
				// immediate first attempt.
				reconnectCounter = 0;
				lastReconnectAttemptTime = 0L;
				setConnectionState(STATE_RECOVER_CONNECTION);
				break;

			case STATE_HALTED:
			case STATE_RECOVER_CONNECTION:
				break;

			default:
				logcat.error((new StringBuilder()).append(
						"handleSystemDisconnectEvent:: unexpected session state ").append(
						getState()).toString());
				break;
			}
		}

		/**
		 * While READY or recovering, the request is marked served without connecting, so
		 * resetConnection does not force an extra attempt during recovery.
		 */
		private final void handleUserConnectEvent(RpcSessionObjectSocketEvent event) {
			switch (getState()) {
			case STATE_READY:
			case STATE_RECOVER_CONNECTION:
				event.eventServed(null);
				break;

			case STATE_HALTED:
				Object result = null;
				try {
					// Runs on the handler thread; any exception is handed back through the event
					// so the waiting caller can see it.
					initConnection();
				} catch (Exception e) {
					result = e;
				}
				event.eventServed(result);
				break;

			case STATE_CONNECTING:
			default:
				logcat.error((new StringBuilder()).append(
						"handleUserConnectEvent:: unexpected session state ").append(getState())
						.toString());
				break;
			}
		}

		/**
		 * From READY or RECOVER_CONNECTION it closes both links, aborting for type 3. The
		 * resulting HALTED state also stops any recovery in progress.
		 */
		private final void handleUserDisconnectEvent(RpcSessionObjectSocketEvent event) {
			switch (getState()) {
			case STATE_READY:
			case STATE_RECOVER_CONNECTION:
				closeConnections(event.getType() == 3);
				break;

			case STATE_HALTED:
				break;

			case STATE_CONNECTING:
			default:
				logcat.error((new StringBuilder()).append(
						"handleUserDisconnectEvent:: unexpected session state ").append(getState())
						.toString());
				break;
			}
			// Marked served in every branch, so the thread blocked in logout always gets released.
			event.eventServed(null);
		}

		/**
		 * Returns null if interrupted while taking an event; run then skips that pass.
		 */
		private final RpcSessionObjectSocketEvent getNextEvent() {
			RpcSessionObjectSocketEvent event = null;
			try {
				event = (RpcSessionObjectSocketEvent) socketEventsQueue.remove();
			} catch (InterruptedException ie) {
				if (!running) {
					logcat.debug("interrupted while getting event ");
				} else {
					logcat.error("unexpected interrupt", ie);
				}
			}
			return event;
		}

		/**
		 * Handles at most one event per pass, then sleeps 100 ms. Reconnect work runs only when
		 * the queue is empty, so queued user requests take precedence over retries.
		 */
		public void run() {
			do {
				if (socketEventsQueue.isEmpty()) {
					if (getState() == STATE_RECOVER_CONNECTION) {
						if (exceededReconnectRetries()) {
							// With retries used up, closing the links sets HALTED. The next pass
							// with an empty queue then lets the thread end.
							closeConnections(false);
						} else if (reconnectPeriodHasPassed()) {
							reconnectAttempt();
						}
					} else {
						// no pending events and not reconnecting: let the thread end
						synchronized (socketEventsQueue) {
							if (socketEventsQueue.isEmpty()) {
								running = false;
								return;
							}
						}
					}
				} else {
					RpcSessionObjectSocketEvent event = getNextEvent();
					if (event != null) {
						switch (event.getType()) {
						case 0:
							handleUserConnectEvent(event);
							break;

						case 1:
						case 3:
							handleUserDisconnectEvent(event);
							break;

						case 2:
							handleSystemDisconnectEvent();
							break;

						default:
							logcat.error((new StringBuilder()).append(
									"unknonwn socket event type ").append(event.getType())
									.toString());
							break;
						}
					}
				}
				try {
					// The sleep paces polling and is swallowed when interrupted. The loop ends
					// only when running is false, as set by requestStop or the exit check above.
					Thread.sleep(100L);
				} catch (InterruptedException ignored) {
				}
			} while (running);
		}
	}

	/**
	 * After construction it is written only through setConnectionState and read without
	 * synchronization by getState and the handler.
	 */
	private int connectionState;
	private boolean warnOnSerialization;
	/**
	 * Read by the handler on every pass through getReconnectRetries.
	 */
	private int reconnectRetries;
	private long reconnectPeriod;
	/**
	 * Carries the connection-state notifications; it is separate from the MBean notifications
	 * subscribed through the clients.
	 */
	private NotificationBroadcasterSupport notificationBroadcaster;
	/**
	 * Registered as the disconnect listener of both clients; it also receives this session's
	 * connect and logout events.
	 */
	private RpcSessionObjectSocketEventHandler socketEventHandler;
	/**
	 * Suppresses only the info-level creation and connect messages; warnings and debug output are
	 * still logged.
	 */
	private boolean silentConnection;
	/**
	 * Protected so subclasses can serialize their own stream requests under the same streamLock
	 * key.
	 */
	protected LockedObjects locks;
	protected final String streamLock;
}
