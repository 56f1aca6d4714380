/*
 * Client-side session to a remote management agent that puts state checks, keep-alive, heartbeat,
 * reconnection and logout around a remote MBean server connection. startConnection opens the
 * connection, wraps it in a SessionObjectContextChecker stored in server, and starts an executor
 * thread and a keep-alive thread; each synchronous call first passes checkStateIsReady and then
 * goes through server. Failures found by sendKeepAlive or checkConnected move the state to recover
 * and drive reconnect, which re-runs startConnection, restores the notification settings and
 * re-registers listeners. Every state change goes through setState, which may abort sockets and
 * sends a ConnectionStateChangeNotification to state listeners. Construction does not connect; the
 * connection is first opened when a deserialized copy runs readObject.
 */
package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.framework.agent.ForwarderMBeanServer;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.ConnectionStateChangeNotification;
import com.lorsaza.management.framework.client.InvocationResultListener;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.filebatch.FileBatch;
import com.lorsaza.management.framework.client.filebatch.FileBatchExecutionResult;
import com.lorsaza.management.framework.rmi.UMRmiSocketFactory;
import com.lorsaza.management.framework.utilities.AsyncExecutor;
import com.sun.jdmk.ProxyHandler;
import com.sun.jdmk.comm.CommunicationException;
import com.sun.jdmk.comm.HeartBeatClientHandler;
import com.sun.jdmk.comm.RemoteMBeanServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.AlreadyBoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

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
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

// package access
class SessionObjectImpl extends NotificationBroadcasterSupport implements
        SessionObject, Serializable, ProxyHandler {
    /**
     * Fixed so that readObject can rebuild an instance serialized by another build of this class,
     * as long as the serialized fields still match.
     */
    private static final long serialVersionUID = -5672319188261774971L;

    /**
     * Controls whether TCP connections are actively released/aborted when the
     * session object goes into reconnection. If the connections belonging to a
     * session object that went down are not released, ports may leak until
     * resources are exhausted.
     * <p>
     * You may disable this option (
     * "com.lorsaza.sessionobject.killSocketsIOnReconnection" = false). However
     * you should then be aware that on a very unstable network, cycling of
     * sessionObjects may lead to a situation where resources are exhausted.
     * <p>
     * This is true by default
     */
    private static final boolean KILL_SOCKETS_ON_RECONNECTION = SystemProperties.get(
            "com.lorsaza.sessionobject.killSocketsIOnReconnection", true);
    /**
     * See comment on KILL_SOCKETS_ON_RECONNECTION. Controls whether
     * connections are aborted when the session object becomes dead.
     * "com.lorsaza.sessionobject.killSocketsIOnHaltOrDead" = true
     * <p>
     * This is false by default
     * 
     */
    public static final boolean KILL_SOCKETS_ON_HALT_OR_DEAD = SystemProperties
    		.get("com.lorsaza.sessionobject.killSocketsIOnHaltOrDead", false);

    /**
     * Keep alive interval (in minutes).
     * <p>
     * The default value is one minute.
     */
    public static final int KEEP_ALIVE_INTERVAL_IN_MINUTES = SystemProperties
    		.get("com.lorsaza.sessionobject.keepalive.interval", 1);

    /**
     * Read once when the class loads; each new instance copies it into reconnectRetries, so
     * changing the property later has no effect on loaded code.
     */
    private static final int DEFAULT_RECONNECT_RETRIES = SystemProperties.get(
            "com.lorsaza.sessionobject.reconnect.retries", 35);

    /**
     * In milliseconds; copied into reconnectPeriod. With the default 35 retries, a reconnect that
     * fails every time sleeps 35 × 20000 ms = 700 s (about 11 minutes 40 seconds) before giving
     * up.
     */
    private static final long DEFAULT_RECONNECT_PERIOD = SystemProperties.get(
            "com.lorsaza.sessionobject.reconnect.period", 20000); // 20 seconds

    /**
     * Fallback for getDefaultHeartBeatRetries when the heartbeat retries property is not set.
     */
    private static final int DEFAULT_HEART_BEAT_RETRIES = 3;

    /**
     * Fallback for getDefaultHeartBeatPeriod; the value is handed unchanged to the heartbeat
     * client.
     */
    private static final int DEFAULT_HEART_BEAT_PERIOD = 10000;

    /**
     * Milliseconds a READY connection may go without a completed keep-alive before checkConnected
     * forces one and waits for it.
     */
    private static final long ALLOWED_KEEP_ALIVE_DELTA = SystemProperties.get(
            "com.lorsaza.sessionobject.keepalive.delta", 3000); // 3 secs

    /**
     * Initial value of maxBatchSize, which invokeBatch passes to Batch.divide to split large
     * batches into several server calls.
     */
    private static final int DEFAULT_MAX_BATCH_SIZE = SystemProperties.get(
            "com.lorsaza.sessionobject.batch.maxcommands", 200);

    /**
     * The priority assigned the keepalive thread.
     */
    private static final int KEEP_ALIVE_THREAD_PRIORITY = SystemProperties.get(
            "com.lorsaza.sessionobject.keepalive.threadpriority",
            Thread.MAX_PRIORITY - 1);

    /**
     * Transient, so a deserialized copy starts without a connector; startConnection obtains a new
     * one through setConnector.
     */
    private transient RemoteMBeanServer remoteMBeanServer;
    /**
     * Set together with remoteMBeanServer in setConnector and cleared to null by logoutWorks; the
     * heartbeat methods skip their work while it is null.
     */
    private transient HeartBeatClientHandler heartBeatHandler;

    /**
     * Throughout this implementation, whenever an invocation is made to the
     * server this reference is used.
     */
    private SessionObjectContextChecker server;

    /**
     * Serialized with the object; supplies the connector client, the connector address and the
     * host, port and info used in log and exception text.
     */
    private UMConnectorAddress serverAddress;

    /**
     * Sent to the agent as the operation context on connect, and as the argument of every
     * keep-alive and of the logout call.
     */
    private UserContext userContext;
    /**
     * Handed to each new SessionObjectContextChecker built by startConnection.
     */
    private Hashtable bypassOps;
    /**
     * Handed to each new SessionObjectContextChecker built by startConnection.
     */
    private SecurityManager sm;

	/**
	 * Only records the collaborators and creates the listener collection; state stays at its
	 * initial halted value and server stays null until startConnection runs. The MBeanServer
	 * argument is not stored.
	 */
	protected SessionObjectImpl(SecurityManager sm, Hashtable bypassOperations,
			UserContext ctx, MBeanServer mbs, UMConnectorAddress conHelper) {
		this.sm = sm;
		bypassOps = bypassOperations;
		userContext = ctx;
		serverAddress = conHelper;
		// Must run here as well as in readObject, because notificationListeners is transient and
		// has no initializer.
		initNotificationListeners();
		logcat.debug("ctor finished successfully");
	}

    public Object invoke(ObjectName name, String operationName, Object[] params,
            String[] signature) throws InstanceNotFoundException, MBeanException,
            ReflectionException, ConnectionDownException {
        // Checked before anything else so that a call on a connection that is not ready fails at
        // once with ConnectionDownException instead of reaching a null or broken server.
        checkStateIsReady();

        // A null argument array or signature becomes an empty array, so a call to an operation
        // without parameters can be made by passing null for both.
        if (params == null) {
            params = new Object[0];
        }

        if (signature == null) {
            signature = new String[0];
        }

        try {
            // Only transport failures (CommunicationException) are turned into
            // ConnectionDownException; JMX exceptions from the target MBean reach the caller
            // unchanged.
            return server.invoke(name, operationName, params, signature);
        } catch (CommunicationException e) {
            logcat.error("Error in invoke method", e);
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Passes in two cases: the state is READY, or the caller is the thread running
     * startConnection. Any other state throws ConnectionDownException naming the state, so the
     * state value must stay a valid index into CONNECTION_STATE_STRINGS.
     */
    protected void checkStateIsReady() throws ConnectionDownException {
        int state = getState();
        if (state == STATE_READY) {
            return;
        }

        /*
         * The thread that is starting the connection is allowed to invoke
         * operations (settings restore, listener registration) before the
         * connection is declared ready.
         */
        if (isConnectionStartupThread()) {
            return;
        }

        throw new ConnectionDownException("Connection to " + getHostId()
                + " is not ready (state=" + CONNECTION_STATE_STRINGS[state] + ")");
    }

    /**
     * Performs no state check itself; the descriptor is queued on the executor created by
     * startThreads, which was built around the server reference in use when the threads started.
     */
    public void invokeLater(InvocationDescriptor desc,
            InvocationResultListener listener, Object handback) {
        executor.invokeLater(desc, listener, handback);
    }

    public BatchExecutionResult invokeBatch(Batch batch)
            throws InstanceNotFoundException, MBeanException, ReflectionException,
            ConnectionDownException {
        // File batches go through invokeFileBatch as one unit and are not split by maxBatchSize.
        checkStateIsReady();

        if (batch instanceof FileBatch) {
            return invokeFileBatch((FileBatch) batch);
        }

        // The pieces run one after another, each as its own server call, and their results are
        // merged into one BatchExecutionResult in order.
        Batch[] batches = batch.divide(maxBatchSize);
        BatchExecutionResult results = new BatchExecutionResult();

        for (int i = 0; i < batches.length; i++) {
            BatchExecutionResult result = (BatchExecutionResult) server.invoke(
                    ForwarderMBeanServer.BATCH_OPERATION_OBJECT_NAME,
                    "_RE34F545e5vhfd_BATCH", new Object[] { batches[i] },
                    new String[] { "com.lorsaza.management.framework.client.Batch" });

            results.addResults(result);

            // errorOccured is read from the merged results, so an error in any piece already run
            // stops the loop when the batch is in stop-on-exception mode; pieces after it are
            // never sent.
            if (batch.getExecutionMode().equals(Batch.STOP_ON_EXCEPTION_MODE)
                    && results.errorOccured()) {
                // no need to execute the rest of the batch
                break;
            }
        }

        // The merged results are written back into the original batch, so callers can read them
        // from the batch as well as from the return value.
        batch.setInvocationDescriptors(results);

        return results;
    }

    public void invokeBatchLater(Batch batch, InvocationResultListener listener,
            Object handback) {
        // Builds the same batch call that invokeBatch makes, but passes the whole batch without
        // splitting it and without a state check; the executor thread performs it later.
        InvocationDescriptorImpl desc = new InvocationDescriptorImpl(
                ForwarderMBeanServer.BATCH_OPERATION_OBJECT_NAME,
                "_RE34F545e5vhfd_BATCH", new Object[] { batch },
                new String[] { "com.lorsaza.management.framework.client.Batch" });

        executor.invokeLater(desc, listener, handback);
    }

    public Object getAttribute(ObjectName name, String attribute)
            throws MBeanException, AttributeNotFoundException,
            InstanceNotFoundException, ReflectionException, ConnectionDownException {
        checkStateIsReady();
        try {
            return server.getAttribute(name, attribute);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes)
            throws InstanceNotFoundException, ReflectionException,
            ConnectionDownException {
        checkStateIsReady();
        try {
            return server.getAttributes(name, attributes);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public void setAttribute(ObjectName name, Attribute attribute)
            throws InstanceNotFoundException, AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException,
            ConnectionDownException {
        checkStateIsReady();
        try {
            server.setAttribute(name, attribute);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
            throws InstanceNotFoundException, ReflectionException,
            ConnectionDownException {
        checkStateIsReady();
        try {
            return server.setAttributes(name, attributes);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException,
            IntrospectionException, ReflectionException, ConnectionDownException {
        checkStateIsReady();
        try {
            return server.getMBeanInfo(name);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * The caller's listener is never registered remotely. A NotificationsForwarder stands in for
     * it, so removal can block delivery and reconnection can register the same forwarder again.
     */
    public void addNotificationListener(ObjectName name,
            NotificationListener listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, ConnectionDownException {
        checkStateIsReady();
        NotificationsForwarder forwarder = new NotificationsForwarder(listener);
        try {
            server.addNotificationListener(name, forwarder, filter, handback);

            // remembered so that the listener can be registered again after
            // a reconnection.
            notificationListeners.add(new NotificationListenerDescriptor(name,
                    listener, forwarder, filter, handback));
        } catch (CommunicationException e) {
            // If the root cause is an AlreadyBoundException this logs the session out; in both
            // cases the caller still gets ConnectionDownException.
            checkForAlreadyBoundException(e);
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Follows getTargetException through nested CommunicationExceptions to the innermost cause. If
     * that chain ends in null the result is false; if the innermost cause is an
     * AlreadyBoundException the session is logged out and the result is true. A first target that
     * is not a CommunicationException is checked directly.
     */
    private boolean checkForAlreadyBoundException(CommunicationException e) { 
        Throwable exp = e.getTargetException();
        boolean result = false;
        
        while(exp instanceof CommunicationException) {
            exp = ((CommunicationException)exp).getTargetException();
            
            if(exp == null) {
                return result;
            }
        }

        // check the innermost target exception
        if(exp instanceof AlreadyBoundException) {
            logcat.error("Got Already Bound Exception, Logging out of Session Object");
            logout();
            
            result = true;
        }

        return result;
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException,
            ConnectionDownException {
        checkStateIsReady();
        NotificationsForwarder fwd = null;
        // Only the first descriptor whose listener is the same object and whose ObjectName is
        // equal is removed. Its forwarder is blocked before the remote removal, so no further
        // notifications reach the caller even if that removal fails.
        synchronized (notificationListeners) {
            Iterator i = notificationListeners.iterator();

            while (i.hasNext()) {
                NotificationListenerDescriptor s = (NotificationListenerDescriptor) i
                        .next();
                if (s.listener == listener && s.objectName.equals(name)) {
                    fwd = s.forwarder;
                    fwd.setBlocked(true);

                    // the collection is locked by the enclosing synchronized
                    // block while iterating.
                    i.remove();
                    break;
                }
            }
        }

        // A listener that was never added through this object gives an unchecked RuntimeException
        // here rather than ListenerNotFoundException.
        if (fwd == null) {
            throw new RuntimeException("Forwarder not found for listener: "
                            + listener + " (" + name + ")");
        }

        try {
            // The forwarder is removed remotely, because the forwarder, not the caller's listener,
            // was registered.
            server.removeNotificationListener(name, fwd);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    private void removeAllNotificationListeners() {
        // toArray on the synchronized collection takes a snapshot while holding its lock, so the
        // remote calls below run without the lock and concurrent changes do not break the loop. A
        // failure for one listener is logged and the loop goes on.
        NotificationListenerDescriptor[] descriptors = (NotificationListenerDescriptor[]) notificationListeners
                .toArray(new NotificationListenerDescriptor[notificationListeners
                        .size()]);
        for (int i = 0; i < descriptors.length; i++) {
            NotificationListenerDescriptor s = descriptors[i];
            try {
                server.removeNotificationListener(s.objectName, s.listener);
            } catch (Throwable t) {
                logcat.warn("Could not remove listener to " + s.objectName, t);
            }
        }
    }

    /**
     * Blocks or unblocks every forwarder in a snapshot of the list; logout blocks them all so that
     * notifications arriving after logout are dropped.
     */
    private void setBlockingOfAllNotificationListeners(boolean block) {
        NotificationListenerDescriptor[] descriptors = (NotificationListenerDescriptor[]) notificationListeners
                .toArray(new NotificationListenerDescriptor[notificationListeners
                        .size()]);
        for (int i = 0; i < descriptors.length; i++) {
            NotificationListenerDescriptor s = descriptors[i];
            s.forwarder.setBlocked(block);
        }
    }

    public void setNotificationForwardingMode(int mode)
            throws IllegalArgumentException, ConnectionDownException {
        // Flag and value are recorded before the remote call, so a value set while the connection
        // is failing is still applied by restoreSettings on the next connect. This setter has no
        // state check, which lets restoreSettings call it during startup.
        notificationsFowardingModeModified = true;
        notificationsFowardingMode = mode;
        try {
            getRemoteMBeanServer().setMode(mode);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Unlike the setter, this getter requires a ready connection (or the startup thread).
     */
    public int getNotificationForwardingMode() throws ConnectionDownException {
        checkStateIsReady();
        try {
            return getRemoteMBeanServer().getMode();
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public void getAllNotificationsInCahce() throws ConnectionDownException {
        checkStateIsReady();
        try {
            getRemoteMBeanServer().getNotifications();
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public void clearNotificationsCache() throws ConnectionDownException {
        checkStateIsReady();
        try {
            getRemoteMBeanServer().clearCache();
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Recorded for restoreSettings in the same way as the forwarding mode, before the remote call.
     */
    public void setNotificationForwardingPeriod(int period)
            throws ConnectionDownException {
        notificationsFowardingPeriodModified = true;
        notificationsFowardingPeriod = period;

        try {
            getRemoteMBeanServer().setPeriod(period);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * No state check; only a CommunicationException from the remote server is reported, as
     * ConnectionDownException.
     */
    public int getNotificationForwardingPeriod() throws ConnectionDownException {
        try {
            return getRemoteMBeanServer().getPeriod();
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Records size and discard mode for restoreSettings, then returns whatever the remote server
     * returns for the new cache size.
     */
    public int setNotificationCacheSize(int size, boolean discardOverflow)
            throws ConnectionDownException {
        notificationsCacheSizeModified = true;
        notificationsCacheSize = size;
        notificationsCacheSizeDiscardMode = discardOverflow;
        try {
            return getRemoteMBeanServer().setCacheSize(size, discardOverflow);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public int getNotificationCacheSize() throws ConnectionDownException {
        try {
            return getRemoteMBeanServer().getCacheSize();
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * The overflow count is not recorded, so restoreSettings does not set it again after a
     * reconnect.
     */
    public void setNotificationOverflowCount(int count)
            throws ConnectionDownException {
        try {
            getRemoteMBeanServer().setOverflowCount(count);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Read by invokeBatch on each call; it has no range check and only affects batches started
     * later.
     */
    public void setMaxBatchSize(int size) {
        maxBatchSize = size;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public int getNotificationOverflowCount() throws ConnectionDownException {
        try {
            return getRemoteMBeanServer().getOverflowCount();
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Recorded for restoreSettings before the remote call, like the other notification settings.
     */
    public void setNotificationOverflowMode(int of)
            throws IllegalArgumentException, ConnectionDownException {
        notificationsCacheOverflowModeModified = true;
        notificationsCacheOverflowMode = of;
        try {
            getRemoteMBeanServer().setOverflowMode(of);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public int getState() {
        return connectionState;
    }

    /**
     * Returns the connection state after performing a connection check. If
     * there wasn't a keep alive in the last configured keep alive delta,
     * attempts to load one.
     */
    public int checkConnected() {
        // Acts only when READY and the last completed keep-alive is older than
        // ALLOWED_KEEP_ALIVE_DELTA. Example: lastKeepAlive 10000, now 14000, delta 3000 gives 4000
        // > 3000, so a keep-alive is forced and waited for.
        if (getState() == STATE_READY) {
            long startTime = System.currentTimeMillis();
            long methodStartKeepAlive = lastKeepAlive;
            if (startTime - methodStartKeepAlive > ALLOWED_KEEP_ALIVE_DELTA) {
                // Without a keep-alive runnable (threads not started or already stopped) nothing
                // can be forced, so the current state is returned unchanged.
                if (keepAlive == null) {
                    return getState();
                }

                // Wakes the keep-alive runnable early, then polls lastKeepAlive every 100 ms; any
                // change, even one from a keep-alive whose result was bad, ends the wait.
                keepAlive.stopWaiting();
                int count = 0;

                // allow up to about 5 seconds for a keep alive to be completed.
                do {
                    try {
                        Thread.currentThread();
                        Thread.sleep(100); // sleep for a tenth of a second.
                    } catch (InterruptedException ignored) {
                    };
                    if(methodStartKeepAlive != lastKeepAlive) {
                        // quit when keep alive loaded, even if it loads bad.
                        return getState();
                    }
                } while (count++ <= 50);

                // no keep alive completed in time - go into connection recover.
                setState(STATE_RECOVER_CONNECTION);
                logcat.info("Setting to connection recover!!!!!!!!!!!!", new RuntimeException(
                        "locator helper"));
            }
        }

        return getState();
    }

    protected void setState(int state) {
        // Setting the current state again does nothing and sends no notification.
        if (connectionState == state) return;

        // Only values 0 to 4 are accepted; each is also used as an index into
        // CONNECTION_STATE_STRINGS in the log messages below.
        if (state < 0 || state > 4) {
            throw new IllegalArgumentException("setSatate(" + state + ")");
        }
        // A dead object never changes state again, so logout is final; even reconnect and
        // resetConnection cannot bring it back.
        if (connectionState == STATE_CONNECTION_DEAD) {
            // a dead connection object never changes its state again.
            logcat.debug(
                    "prevented an attempt to set " + this + " from CONNECTION_DEAD to "
                    + CONNECTION_STATE_STRINGS[state]
                    );
            return;
        }

        int lastState = connectionState;
        // The new state is stored before the follow-up work, because the getAttribute call below
        // goes through checkStateIsReady and would fail if the state were not yet READY.
        connectionState = state;
        if (keepAliveLogcat.isDebugEnabled()) {
            keepAliveLogcat.debug(
                    "Session object (" + this + ") state changed from "
                    + CONNECTION_STATE_STRINGS[lastState] + " to "
                    + CONNECTION_STATE_STRINGS[state],
                    new Exception("Locator helper (SCR5848)")
                    );
        }

        try {
            boolean restartOccurred = false;
            // An agent restart is detected by comparing startup times: the first READY only
            // records the time, and a later READY with a different time sets restartOccurred.
            // Failing to read it is logged and the notification is still sent.
            if (state == STATE_READY) {
                try {
                    Date d = (Date) getAttribute(agentDelegateObjectname, "startupTime");
                    if (agentStartupTime != null && agentStartupTime.getTime() != d.getTime()) {
                        restartOccurred = true;
                    }
                    agentStartupTime = d;
                } catch (Exception e) {
                    logcat.warn(
                            "Failure in retrieving startupTime in " + this,
                            e
                            );
                }
            }
            else if ((state == STATE_RECOVER_CONNECTION && KILL_SOCKETS_ON_RECONNECTION)
                    || state == STATE_HALTED
                    || state == STATE_CONNECTION_DEAD && KILL_SOCKETS_ON_HALT_OR_DEAD)
            {
                killConnection(false);
            }
            // Listeners are called through the inherited NotificationBroadcasterSupport; a
            // RuntimeException from that path is logged and rethrown after the new state has
            // already been stored.
            sendNotification(createStateNotification(restartOccurred));
            logcat.debug(
                    "Done sending notification on setting state to "
                    + CONNECTION_STATE_STRINGS[state]
                    );
        } catch (RuntimeException e) {
            logcat.error(
                    "State change notification (to " + state
                    + ") notification failure from " + this,
                    e
                    );
            throw e;
        }
    }

    /**
     * Built from connectionState rather than a parameter, so it reports the value just stored by
     * setState.
     */
    private ConnectionStateChangeNotification createStateNotification(boolean restartOccurred) {
        return new ConnectionStateChangeNotification(connectionState, this,
                "Connection state changed to " + CONNECTION_STATE_STRINGS[connectionState],
                restartOccurred);
    }

    /**
     * Registers on this object's own broadcaster, not on the remote server, so only state-change
     * notifications from setState are delivered and no connection is needed.
     */
    public void addConnectionStateNotificationListener(NotificationListener listener,
            NotificationFilter filter, Object handback) {
        addNotificationListener(listener, filter, handback);
    }

    public void removeConnectionStateNotificationListener(NotificationListener listener)
            throws ListenerNotFoundException {
        removeNotificationListener(listener);
    }

    public int getNotificationOverflowMode() throws ConnectionDownException {
        try {
            return getRemoteMBeanServer().getOverflowMode();
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Needs a ready connection like the other remote calls; a CommunicationException is reported
     * as ConnectionDownException.
     */
    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException,
            MBeanRegistrationException, ConnectionDownException {
        checkStateIsReady();
        try {
            server.unregisterMBean(name);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /*
     * Connects to the server once the object is deserialized.
     */
    private void readObject(ObjectInputStream stream) throws IOException {
        try {
            // Java serialization does not run field initializers for this class, so transient
            // fields come back null, false or zero; the lines below rebuild the listener
            // collection and the heartbeat listener by hand. The inherited broadcaster is rebuilt
            // by its no-argument constructor, so state listeners from before serialization are
            // gone.
            stream.defaultReadObject();
            initNotificationListeners();
            heartBeatNotificationListener = new InternalHeartBeatNotificationListener(this);

            // If the serialized state was dead, startConnection returns at once and setState
            // refuses READY, so the copy stays dead without connecting.
            startConnection();
            setState(STATE_READY);

            logcat.debug("SessionObjectImpl::readObject completed successfuly");

        } catch (Exception e) {
            // Any failure halts the copy and is rethrown wrapped in InvocationException, which is
            // unchecked since readObject declares only IOException.
            setState(STATE_HALTED);
            logcat.error(e, e);
            throw new InvocationException(e);
        }
    }

    /**
     * This method is intended to be called on construction and de-serialization
     */
    private void initNotificationListeners() {
        // The synchronized wrapper guards single calls; loops over it either take a toArray
        // snapshot or hold its lock, as removeNotificationListener does.
        notificationListeners = Collections.synchronizedCollection(new ArrayList());
    }

    /**
     * Things that need to be initialized following de-serialization.
     * 
     * This method may be invoked later on to re-connect
     */
    private void startConnection() {
        // Reached from readObject, reconnect and resetConnection; a dead object is never connected
        // again.
        if (getState() == STATE_CONNECTION_DEAD) {
            // the session object was killed by a logout attempt
            return;
        }

        try {
            /*
             * Here, we want the socket factory to sniff the socket opened by
             * the following operation, in order to associate the current
             * thread with the socket. These sockets are used later when
             * aborting the connections of this session object.
             */
            EncapsulatedConnector connector = serverAddress.getConnectorClient();
            setConnector(
                    connector.getRemoteMBeanServer(),
                    connector.getHeartBeatClientHandler()
                    );

            UMRmiSocketFactory.getUMRmiScoketFactory().setupSniffing(
                    Thread.currentThread()
                    );

            try {
                getRemoteMBeanServer().connect(serverAddress.getConnectorAddress());
                getRemoteMBeanServer().setOperationContext(userContext);
                // A new connection always starts with a cache of 256 entries with discard mode on;
                // a size set by the user is applied again later by restoreSettings.
                getRemoteMBeanServer().setCacheSize(
                        DEFAULT_NOTIFICATION_CACHE_SIZE,
                        true
                        );

                Socket[] sockets = UMRmiSocketFactory.getUMRmiScoketFactory().getSniffedSockets(
                        Thread.currentThread()
                        );

                // Only the first sniffed socket's address is kept; with none, getSocketAddresss
                // falls back to the server host.
                if (sockets != null && sockets.length > 0) {
                    socketAddress = sockets[0].getInetAddress();
                } else {
                    socketAddress = null;
                }

            } finally {
                UMRmiSocketFactory.getUMRmiScoketFactory().finishSniffing(
                        Thread.currentThread()
                        );
            }

            // Uses the stored heartbeat period and retries, so values set before or between
            // connections take effect on each connect.
            startHeartBeat();

            // this must be executed after the above connect operation
            SessionObjectRemoteMBeanServerWrapper wrapper = new SessionObjectRemoteMBeanServerWrapper(
                    getRemoteMBeanServer(),
                    this
                    );
            // A new checker and wrapper are built on each connect, so references to the old server
            // held elsewhere are stale after a reconnect; startThreads therefore builds a new
            // executor around this one.
            server = new SessionObjectContextChecker(wrapper, sm, bypassOps);

            // From here on the object counts as connected, so finalize will log it out.
            local = false;

            // the current thread may invoke operations before the connection
            // is declared ready (see checkStateIsReady).
            setConnectionStartupThread(true);
            try {
                // Forced keep-alive: failure is only logged, so a failing keep-alive during
                // startup cannot start a nested reconnect from inside startConnection.
                sendKeepAlive(new BooleanEncapsulator(true));

                // If logout ran during the keep-alive, the new connection is closed and the
                // threads are not started. lastConnectionFailureException is not cleared on this
                // path.
                if (getState() == STATE_CONNECTION_DEAD) {
                    // logout was invoked meanwhile...
                    getRemoteMBeanServer().disconnect();
                    return;
                }

                // Threads start before settings are restored; restoreSettings and the hook rely on
                // this being the startup thread, since the state is not yet READY.
                startThreads();
                restoreSettings();

                // the hook is run before notification listeners are added back
                if (connectHook != null) {
                    try {
                        connectHook.run(this);
                    } catch (Throwable e) {
                        logcat.error(e, e);
                    }
                }

                // Listeners are registered last, after the settings and the hook, so the restored
                // cache and forwarding settings are in place before they are added.
                addAllNotificationListeners();
            } finally {
                // Cleared in finally so a failed startup never leaves this thread able to bypass
                // checkStateIsReady.
                setConnectionStartupThread(false);
            }

            // resetting connection failure in case of all successes.
            lastConnectionFailureException = null;
        } catch (RuntimeException e) {
            // Kept for getLastConnectionFailureException; only RuntimeExceptions are recorded, and
            // the exception is still rethrown so reconnect can count the attempt as failed.
            lastConnectionFailureException = e;
            throw e;
        }
    }

    /**
     * A single slot; if two threads ran startConnection together, the later one would replace the
     * earlier.
     */
    private synchronized void setConnectionStartupThread(boolean setup) {
        if (setup) {
            connectionStartupThread = Thread.currentThread();
        } else {
            connectionStartupThread = null;
        }
    }

    private synchronized boolean isConnectionStartupThread() {
        return Thread.currentThread() == connectionStartupThread;
    }

    /**
     * Only settings changed through their setters since this object was created or deserialized
     * are applied again; these flags are transient, so a deserialized copy restores nothing.
     */
    protected void restoreSettings() {
        if (notificationsFowardingModeModified) {
            setNotificationForwardingMode(notificationsFowardingMode);
        }
        if (notificationsFowardingPeriodModified) {
            setNotificationForwardingPeriod(notificationsFowardingPeriod);
        }
        if (notificationsCacheSizeModified) {
            setNotificationCacheSize(
                    notificationsCacheSize,
                    notificationsCacheSizeDiscardMode
                    );

        }
        if (notificationsCacheOverflowModeModified) {
            setNotificationOverflowMode(notificationsCacheOverflowMode);
        }
    }

    /**
     * Each stored forwarder is registered again with its filter and handback; a failure for one
     * listener is logged and the rest are still added.
     */
    private void addAllNotificationListeners() {
        NotificationListenerDescriptor[] descriptors = (NotificationListenerDescriptor[]) notificationListeners
                .toArray(new NotificationListenerDescriptor[notificationListeners
                        .size()]);
        for (int i = 0; i < descriptors.length; i++) {
            NotificationListenerDescriptor s = descriptors[i];
            try {
                getRemoteMBeanServer().addNotificationListener(
                        s.objectName,
                        s.forwarder,
                        s.filter,
                        s.handback
                        );
            } catch (Exception e) {
                logcat.error("Failed adding notification listener to "
                                + s.objectName, e);
            }
        }
    }

    /**
     * Called by setState with forceAbort false; both the flag and the sniffed socket address (or
     * the host) are passed to the socket factory, which decides what to abort.
     */
    public void killConnection(boolean forceAbort) {
        if (logcat.isDebugEnabled()) {
            logcat.debug("attempt to kill connection (force=" + forceAbort + ") " + this,
                    new Exception("locator helper"));
        } else {
            logcat.info("attempt to kill connection (force=" + forceAbort + ") " + this);
        }

        UMRmiSocketFactory.abortContextConnectionsIfThereIsNoRMIConnection(
                getSocketAddresss(),
                forceAbort
                );
    }

    /**
     * The address of the first socket sniffed when connecting, or the host of
     * the server address if no socket was sniffed.
     */
    private String getSocketAddresss() {
        if (socketAddress != null) return socketAddress.getHostAddress();

        return getHost();
    }

    /**
     * Read from serverAddress without a null check; getHostId and every exception message call it
     * as well.
     */
    public String getHost() {
        return serverAddress.getHost();
    }

    public int getPort() {
        return serverAddress.getPort();
    }

    /**
     * The abort flag is ignored.
     * 
     *  @see com.lorsaza.management.framework.client.SessionObject#logout(boolean)
     *      logout(boolean abort)
     */
    public void logout(boolean abort) {
        // Both forms of logout do the same work.
        logout();
    }

    /**
     * Terminate the session.
     */
    public void logout() {
        logcat.debug("logout called " + this);

        // The check and the state change run under the object lock, so only the first of several
        // concurrent logout calls does the work; later ones see the dead state and return.
        synchronized (this) {
            if (getState() == STATE_CONNECTION_DEAD) return;
            // prevent reconnection attempts.
            reconnectAllowed = false;

            // stop accepting notifications for this session object after a
            // logout was performed.
            stopThreads();
            setBlockingOfAllNotificationListeners(true);
            // Dead is final (see setState); it aborts sockets here only when
            // KILL_SOCKETS_ON_HALT_OR_DEAD is true.
            setState(STATE_CONNECTION_DEAD);
            logcat.debug("logout set state to DEAD " + this);
        }

        // the remote part of the logout is performed in a separate thread.
        LogoutThread t = new LogoutThread(this);
        // Started outside the lock so a slow or broken remote call cannot block other threads
        // waiting on this object.
        t.start();

        logcat.debug("logout thread started.");
    }

    /**
     * Does nothing unless a connector exists and reports connected. The logout call goes straight
     * to server rather than through invoke, because the state is already dead and
     * checkStateIsReady would reject it.
     */
    void logoutWorks() throws Exception {
        if (getRemoteMBeanServer() != null && getRemoteMBeanServer().isConnected()) {
            logcat.debug("Performing logout");
            stopHeartBeat();
            // invoke the remote user manager in order to have it stop keepalive.
            server.invoke(
                    MBeanNames.USER_MANAGER,
                    "logoutHidden",
                    new Object[] { userContext },
                    new String[] { "java.lang.Object" }
               );
            getRemoteMBeanServer().disconnect();
            // Clearing the connector makes later heartbeat and connector calls in this class see
            // null and skip their work.
            setConnector(null, null);
        }
    }

    /**
     * Idempotent: each thread is stopped once and its field cleared, so repeated calls from
     * logout, reconnect and startThreads do no harm.
     */
    private synchronized void stopThreads() {
        if (executor != null) {
            logcat.debug("stop executor thread");
            executor.stopExecuting();
            executor.interrupt();
            executor = null;
        }

        if (keepAlive != null) {
            logcat.debug("stop keepAlive");
            keepAlive.finish();
            keepAlive = null;
        }
    }

    private synchronized void startThreads() {
        // Re-checked under the lock so threads are not started after a logout that ran during
        // startup.
        if (getState() == STATE_CONNECTION_DEAD) return;

        logcat.debug("starting " + this + " threads");

        // Any threads from an earlier connection are stopped first so at most one executor and one
        // keep-alive runnable exist per object.
        stopThreads();

        // The group is created once and reused across reconnects; it is transient, so a
        // deserialized copy creates its own.
        if (threadGroup == null) {
            threadGroup = new ThreadGroup("SessionObject@"
                    + System.identityHashCode(this) + "-" + getHostId());
        }

        // The executor takes the server reference current at this point, which is why it is
        // recreated on each connect.
        executor = new AsyncExecutor(server, threadGroup);
        executor.start();

        // keepalive to keep the session object alive at the user manager
        keepAlive = new KeepAliveRunnable(userContext, this);
        Thread t = new Thread(threadGroup, keepAlive, "KeepAlive:"
                + System.identityHashCode(this) + " " + getHostId());
        t.start();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only an object that started a connection is logged out when it is garbage-collected.
        if (!local) {
            logout();
        }
    }

    /**
     * Set the number of times to try and reconnect when losing the
     * connection. Setting this to zero disables reconnect in this session.
     * <p>
     * This value is set by default to 35 or the value of
     * "com.lorsaza.sessionobject.reconnect.retries" if specified.
     * 
     * @param retries
     *            the number of time to try and reconnect. Negative values are
     *            not allowed.
     */
    public void setReconnectRetries(int retries) {
        // Zero is allowed: the reconnect loop then never runs, and a lost connection goes straight
        // to HALTED.
        if (retries < 0) throw new IllegalArgumentException(
                "number of retries must be positive " + retries);

        reconnectRetries = retries;
    }

    /**
     * Return the number of time attempts to reconnect are made before
     * resignation.
     */
    public int getReconnectRetries() {
        return reconnectRetries;
    }

    /**
     * Set the time interval between reconnection attempts (in milliseconds).
     * The value is required to be no less than 1 second, and is defaulted to 20
     * seconds (unless specified otherwise by
     * "com.lorsaza.sessionobject.reconnect.period")
     * 
     * @param period
     *            the interval in ms
     */
    public void setReconnectPeriod(long period) {
        // Example: 500 is rejected, 1000 is accepted; reconnect reads the value once, at the start
        // of each reconnect.
        if (period < 1000) throw new IllegalArgumentException(
                "reconnect period must be at least 1 second (" + period + " < 1000ms)");

        reconnectPeriod = period;
    }

    /**
     * The interval between reconnect attempts (in ms)
     */
    public long getReconnectPeriod() {
        return reconnectPeriod;
    }

    /**
     * perform a reconnection - make sure old connector is disconnected, start a
     * new connection, forward state through this object.
     */
    protected void reconnect() {
        // The flag is tested and set under the lock, so concurrent callers such as the keep-alive
        // thread and a user thread cannot run two reconnects at once.
        synchronized (this) {
            // only one reconnect attempt at a time - any others that happen
            // when one is taking place simply return
            if (reconnecting) return;
            reconnecting = true;
        }

        // Copied once, so changing retries or period during a reconnect affects only the next one.
        long period = reconnectPeriod;
        int retries = reconnectRetries;

        try {
            logcat.info("Reconnecting " + this);
            reconnectLogcat.debug(
                    "Reconnecting " + this,
                    new RuntimeException("locator helper (SCR6545)")
                    );

            if (getRemoteMBeanServer() != null) {
                try {
                    // The threads are stopped before the disconnect so they do not make calls on a
                    // connection that is being closed.
                    stopThreads(); // do this BEFORE disconnecting
                    logcat.debug("disconnecting mbean server");
                    getRemoteMBeanServer().disconnect();
                } catch (Throwable t) {
                    // the old connection is broken anyway
                    logcat.debug("caught exception while closing old connection", t);
                }
            }

            // The loop ends early when logout clears reconnectAllowed. A failed attempt sleeps the
            // full period, including after the last one, before the state becomes HALTED.
            for (int i = 0; i < retries && reconnectAllowed; i++) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("reconnect attempt #" + i + " " + this);
                }

                try {
                    stopThreads();
                } catch (Throwable ignored) {
                    logcat.debug("Exception in reconnect", ignored);
                }

                try {
                    // Runs on the calling thread (the keep-alive thread when sendKeepAlive
                    // triggers it), so that thread is busy for the whole reconnect.
                    startConnection();
                } catch (Throwable t) {
                    logcat.debug("Exception in reconnect", t);
                    try {
                        Thread.currentThread();
                        Thread.sleep(period); // wait before trying again
                    } catch (InterruptedException ignored) {
                    };

                    continue;
                }

                // success?
                if (!reconnectAllowed) {
                    // user logged out while we were trying to reconnect
                    reconnecting = false;
                    // reconnecting is cleared first; if the object is already dead, logout returns
                    // at once.
                    logout();
                    logcat.info("Reconnect failed (1-"
                                    + " no reconnect allowed) - " + this);
                    return;
                }

                if (getState() == STATE_CONNECTION_DEAD) {
                    // some body logged out while we were in this procedure...
                    reconnecting = false;
                    logcat.info("Reconnect failed (2"
                                    + " - state is dead) - " + this);
                    return;
                }

                // READY triggers the agent restart check in setState, so listeners learn whether
                // the agent restarted while it was unreachable.
                setState(STATE_READY);
                reconnecting = false;
                logcat.info("Reconnect success - " + this);
                return;
            }

            // failure
            setState(STATE_HALTED);
            reconnecting = false;
            logcat.info("Reconnect failed (3 - maximal reconnect retries) - "
                            + this);
        } finally {
            reconnectLogcat.debug(
                    "Reconnect (finally) - " + this + ", reconnecting = " + reconnecting
                    );
        }
    }

    /**
     * Unlike reconnect, this makes one attempt on the calling thread, and a failure from
     * startConnection reaches the caller with the state left HALTED.
     */
    public int resetConnection() {
        synchronized (this) {
            // do not allow reset during a reconnect, or going back to life
            // after logout was invoked.
            if (reconnecting || getState() == STATE_CONNECTION_DEAD)
                return getState();

            // Allows reconnection again; setting HALTED aborts sockets, since halted always does
            // so in setState.
            reconnectAllowed = true;
            setState(STATE_HALTED);
        }

        // Errors are ignored here, including a missing connector, because the old connection is
        // replaced anyway.
        try {
            stopThreads();
            getRemoteMBeanServer().disconnect();
        } catch (Throwable t) {
        }

        startConnection();
        setState(STATE_READY);

        return getState();
    }

    /**
     * stops the heart beat mechanism used to ping the server, in case it went
     * down.
     */
    private void stopHeartBeat() {
        // The listener is removed first, so notifications from the heartbeat client during
        // shutdown no longer reach this object; period and retries are then set to zero.
        if (getHeartBeatClient() != null) {
            getHeartBeatClient().removeHeartBeatNotificationListener(
                    heartBeatNotificationListener
                    );
            getHeartBeatClient().setHeartBeatPeriod(0);
            getHeartBeatClient().setHeartBeatRetries(0);
        }
    }

    private void startHeartBeat() {
        if (getHeartBeatClient() != null) {
            // The listener is added with no filter and no handback, so it receives every heartbeat
            // notification.
            getHeartBeatClient().addHeartBeatNotificationListener(
                    heartBeatNotificationListener,
                    null,
                    null
                    );
            getHeartBeatClient().setHeartBeatPeriod(heartBeatPeriod);
            getHeartBeatClient().setHeartBeatRetries(heartBeatRetries);
        }
    }

    public int getHeartBeatPeriod() {
        return heartBeatPeriod;
    }

    public int getHeartBeatRetries() {
        return heartBeatRetries;
    }

    /**
     * The value is stored even without a heartbeat client, so startHeartBeat applies it on the
     * next connect.
     */
    public void setHeartBeatPeriod(int period) {
        heartBeatPeriod = period;
        if (getHeartBeatClient() != null) {
            getHeartBeatClient().setHeartBeatPeriod(period);
        }
    }

    /**
     * Stored for the next connect and applied at once if a heartbeat client exists.
     */
    public void setHeartBeatRetries(int retries) {
        heartBeatRetries = retries;
        if (getHeartBeatClient() != null) {
            getHeartBeatClient().setHeartBeatRetries(retries);
        }
    }

    public void setPostConnectHook(SessionObjectHook hook) {
        // The hook can be set only once per object; it is transient, so a deserialized copy has
        // none.
        if (connectHook != null) throw new RuntimeException(
                "post connect hook already set");
        connectHook = hook;
    }

    /**
     * Goes through invoke, so the state check applies; only the startup thread may send it before
     * READY. lastKeepAlive changes only after a successful call, which is what checkConnected
     * polls for.
     */
    void sendKeepAlive(BooleanEncapsulator force) {
        try {
            long t = System.currentTimeMillis();
            keepAliveLogcat.debug("invoking keepalive on " + getHostId());
            invoke(
                    userManagerObjectname,
                    "keepAliveHidden",
                    new Object[] { userContext },
                    new String[] { "java.lang.Object" }
                    );
            lastKeepAlive = System.currentTimeMillis();

            t = lastKeepAlive - t;
            keepAliveLogcat.debug(
                    "Keepalive " + getHostId() + " took " + t + " ms"
                    );

        } catch (ConnectionDownException e) {
            keepAliveLogcat.warn(
                    "sendKeepAlive:: caught connection down exception "
                    + serverAddress.getHost() + ": force="
                    + force.encapsulatedBoolean,
                    e
                    );
            // Only an unforced keep-alive (from the keep-alive thread) moves to recover and
            // reconnects; the forced one made by startConnection just logs.
            if (!force.encapsulatedBoolean) {
                setState(STATE_RECOVER_CONNECTION);
                reconnectLogcat.debug(
                        "attempting to start a reconnect thread - " + this,
                        new RuntimeException("locator helper (SCR6545)")
                        );
                reconnect();
            }
        } catch (Exception e) {
            // a security exception means the user context was lost
            if (Exceptions.getWrappedThrowable(e) instanceof SecurityException) {
                keepAliveLogcat.warn("Lost user context, stopping " + this);
                logout();
            } else {
                keepAliveLogcat.debug("SessionObject keep alive thread " + this, e);
            }
        }
    }

    /**
     * Handy method for checking for the existance of an MBean in the agent.
     */
    public boolean isRegistered(ObjectName name) throws ConnectionDownException {
        // No state check here; only transport failures are reported, as ConnectionDownException.
        try {
            return server.isRegistered(name);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    public ObjectInstance createMBean(String classname, ObjectName name)
            throws MBeanRegistrationException, ReflectionException,
            InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException {
        // No state check. ConnectionDownException is thrown without being declared, so it must be
        // an unchecked exception.
        try {
            return server.createMBean(classname, name);
        } catch (CommunicationException e) {
            throw new ConnectionDownException("connection is down " + getHostId(), e);
        }
    }

    /**
     * Three steps in order: copy the batch file to the agent, run it through the batch operation,
     * and fetch a result file if the agent wrote one. Failures in the copy and fetch steps become
     * MBeanException; a failure inside the agent's run becomes InvocationException.
     */
    private FileBatchExecutionResult invokeFileBatch(FileBatch fileBatch)
            throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        FileBatchExecutionResult fileBatchResult;
        // 1) Send the file to the agent
        try {
            logcat.debug("fileBatch.copyBatchToAgent");
            fileBatch.copyBatchToAgent(this);
        } catch (Exception e) {
            logcat.error("Failed copying FileBatch file to agent", e);
            throw new MBeanException(
                    e,
                    "Failed copying batch file to remote agent : "
                    + e.getMessage()
                    );
        }

        // 2) Execute the file batch.
        logcat.debug("execute filebatch");
        fileBatchResult = (FileBatchExecutionResult) server.invoke(
                ForwarderMBeanServer.BATCH_OPERATION_OBJECT_NAME,
                "_RE34F545e5vhfd_BATCH",
                new Object[] { fileBatch },
                new String[] { "com.lorsaza.management.framework.client.filebatch.FileBatch" }
                );

        // The remote call can complete normally yet carry a failure from the agent side; it is
        // rethrown here so callers never receive a result for a batch that did not run.
        if (fileBatchResult.getExecutionThrowable() != null) {
            logcat.error(
                    "Internal error while executing FileBatch",
                    fileBatchResult.getExecutionThrowable()
                    );
            throw new InvocationException(fileBatchResult.getExecutionThrowable());
        }

        // 3) if there is a result file, retrieve it from the agent
        if (fileBatchResult.getRemoteResultFilePath() != null) {
            try {
                logcat.debug("Beginning loading result from remote agent");
                fileBatchResult.getResultsFromAgent(this);
            } catch (Exception e) {
                logcat.error("Failed preparing file batch results", e);
                throw new MBeanException(e);
            }
        }

        // The result is bound to this session last, after any result file has been fetched.
        fileBatchResult.bind(this);

        logcat.debug("filebatch done");

        return fileBatchResult;
    }

    /**
     * Get the default value for the heart beat period.
     */
    private static int getDefaultHeartBeatPeriod() {
        // Called from a field initializer, so the property is read once per new instance; a
        // deserialized copy keeps the serialized value instead.
        return SystemProperties.get(
                "com.lorsaza.sessionobject.heartbeat.period",
                DEFAULT_HEART_BEAT_PERIOD
                );
    }

    /**
     * Get the default value for the heart beat amount of retries.
     */
    private static int getDefaultHeartBeatRetries() {
        // Like the period default, read in a field initializer on construction only.
        return SystemProperties.get(
                "com.lorsaza.sessionobject.heartbeat.retries",
                DEFAULT_HEART_BEAT_RETRIES
            );
    }

    /**
     * returns last connection failing exception for latter inquiry
     */
    public Exception getLastConnectionFailureException() {
        // Null after a successful connect or before any attempt; otherwise the last
        // RuntimeException thrown by startConnection.
        return lastConnectionFailureException;
    }

    /*
     * Data
     */
    /**
     * Differentiates between the agent's and the client implementations;
     * becomes false once a connection was started.
     */
    private boolean local = true;

    /**
     * Name is built from the identity hash and host id, for example
     * SessionObject@1234-host:port/info.
     */
    private transient ThreadGroup threadGroup;

    /**
     * Null whenever the threads are stopped; invokeLater and invokeBatchLater call it without
     * checking.
     */
    private transient AsyncExecutor executor;

    /**
     * Also used by checkConnected to force a keep-alive; null when threads are stopped.
     */
    private transient KeepAliveRunnable keepAlive;

    /**
     * when the last keep alive completed; -1 until a first keep alive
     * completes.
     */
    private transient long lastKeepAlive = -1;

    /**
     * Not transient, so a value set with setReconnectRetries survives serialization.
     */
    private int reconnectRetries = DEFAULT_RECONNECT_RETRIES;

    /**
     * Not transient; read once at the start of each reconnect.
     */
    private long reconnectPeriod = DEFAULT_RECONNECT_PERIOD;

    /**
     * Volatile so that state checks on any thread see the latest value without taking the object
     * lock; serialized, so a dead object is still dead after deserialization.
     */
    private volatile int connectionState = STATE_HALTED;

    // if true, a reconnection is in progress. This is used to lock out other
    // reconnect attempts.
    private volatile boolean reconnecting = false;

    /**
     * if true a reconnect attempt can be made after a connection failure.
     * On logout this is set to false to disable any further reconnect
     * attempts.
     */
    private volatile boolean reconnectAllowed = true;

    /**
     * Set only for the duration of the startup section of startConnection.
     */
    private transient Thread connectionStartupThread;

    /**
     * Transient with an initializer, which serialization does not rerun; readObject creates it
     * again.
     */
    private transient InternalHeartBeatNotificationListener heartBeatNotificationListener = new InternalHeartBeatNotificationListener(
            this);

    /**
     * Run by startConnection after settings are restored and before listeners are added;
     * exceptions it throws are logged and ignored.
     */
    private transient SessionObjectHook connectHook;

    // this is the frequency of heartbeat pinging, not the timeout to wait.
    private int heartBeatPeriod = getDefaultHeartBeatPeriod();

    /**
     * Sent to the heartbeat client by startHeartBeat and by setHeartBeatRetries.
     */
    private int heartBeatRetries = getDefaultHeartBeatRetries();

    /**
     * Applied with discard mode on right after each connect.
     */
    private static final int DEFAULT_NOTIFICATION_CACHE_SIZE = 256;

    /* cached objectnames for efficiency */
    private static ObjectName userManagerObjectname = MBeanNames.USER_MANAGER;

    /**
     * Source of the startupTime attribute that setState compares to detect an agent restart.
     */
    private static ObjectName agentDelegateObjectname = MBeanNames.AGENT_DELEGATE;

    /**
     * Not transient, so a size set with setMaxBatchSize survives serialization.
     */
    private int maxBatchSize = DEFAULT_MAX_BATCH_SIZE;

    // notification settings, restored after a reconnection
    private transient boolean notificationsFowardingModeModified = false;

    /**
     * Meaningful only while notificationsFowardingModeModified is true.
     */
    private transient int notificationsFowardingMode;

    /**
     * Set by setNotificationForwardingPeriod; tells restoreSettings to apply the stored period.
     */
    private transient boolean notificationsFowardingPeriodModified = false;

    /**
     * Meaningful only while the matching modified flag is true.
     */
    private transient int notificationsFowardingPeriod;

    /**
     * Set by setNotificationCacheSize; tells restoreSettings to apply the stored size and discard
     * mode.
     */
    private transient boolean notificationsCacheSizeModified = false;

    /**
     * Restored together with notificationsCacheSizeDiscardMode.
     */
    private transient int notificationsCacheSize;

    /**
     * The discard flag last passed to setNotificationCacheSize.
     */
    private transient boolean notificationsCacheSizeDiscardMode;

    /**
     * Set by setNotificationOverflowMode; tells restoreSettings to apply the stored mode.
     */
    private transient boolean notificationsCacheOverflowModeModified = false;

    /**
     * Meaningful only while the matching modified flag is true.
     */
    private transient int notificationsCacheOverflowMode;

    // when the agent start up time is changed, it means the agent has been restarted
    private transient Date agentStartupTime;

    // address of the first socket sniffed on connection
    private transient InetAddress socketAddress;

    /**
     * Transient, so a deserialized copy starts with no recorded failure.
     */
    private transient Exception lastConnectionFailureException;

    private transient boolean sessionObjectOperational = false; 

    /**
     * Holds NotificationListenerDescriptor entries; created in the constructor and again in
     * readObject because it is transient.
     */
    private transient Collection notificationListeners;

    /**
     * returns true if the connector is in reconnect mode, after a problem in
     * the established connection was detected.
     */
    protected boolean getReconnecting() {
        // Reads the volatile flag without the lock, so the value may change as soon as it is
        // returned.
        return reconnecting;
    }

    /**
     * Both references are replaced together so the heartbeat client always belongs to the current
     * remote server; logoutWorks clears both with nulls.
     */
    private void setConnector(
            RemoteMBeanServer remoteMBeanServer,
            HeartBeatClientHandler heartBeatHandler)
    {
        this.remoteMBeanServer = remoteMBeanServer;
        this.heartBeatHandler = heartBeatHandler;
    }

    protected RemoteMBeanServer getRemoteMBeanServer() {
        return remoteMBeanServer;
    }

    protected HeartBeatClientHandler getHeartBeatClient() {
        return heartBeatHandler;
    }

    private String getStateString() {
        int i = getState();
        // Guards the array lookup, so toString still works if the state ever holds a value outside
        // the known names.
        if (i < 0 || i >= CONNECTION_STATE_STRINGS.length) return "unknown state " + i;
        else
            return CONNECTION_STATE_STRINGS[i];
    }

    /**
     * For logger messages. Return some string identifing this
     * session object.
     */
    @Override
    public String toString() {
        // Identity hash rather than hashCode, so the text stays the same for the life of the
        // object and distinguishes sessions to the same host.
        return "SessionObject@" + System.identityHashCode(this) + "[" + getHostId()
                + ",state=" + getStateString() + "]";
    }

    private String getHostId() {
        // Only the info part checks serverAddress for null; getHost and getPort read it directly.
        return getHost() + ":" + getPort() + "/" + (serverAddress != null ? serverAddress.getInfoString() : "NA");
    }

    private static Logger logcat = Logger.getLogger(SessionObjectImpl.class);

    /**
     * Separate logger for keep-alive and state-change tracing so that it can be enabled on its
     * own.
     */
    private static Logger keepAliveLogcat = Logger.getLogger("SCR5848");

    /**
     * Separate logger for reconnect tracing, enabled independently of the class logger.
     */
    private static Logger reconnectLogcat = Logger.getLogger("SCR6545");
}
