package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.UrlUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventGenerator;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.events.MBeanEventManager;
import com.lorsaza.management.common.threads.ThreadPool;
import com.lorsaza.management.common.threads.ThreadPoolController;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.filebatch.FileBatch;
import com.lorsaza.management.framework.client.filebatch.FileBatchExecutionResult;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEventListener;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.ListenerNotFoundException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * <p>
 * <code>NetworkModel</code> is the holder of the network model of the UM Server. The UM Server holds a repository of all
 * the network elements that it manages.
 * <p>
 * 
 * @see NetworkModelMBean
 */
class NetworkModel implements Serializable, EventGenerator {

    /**
     * default serial version UID.
     */
    private static final long serialVersionUID = -7517935274720600672L;

    /**
     * logical name of local server network element.
     */
    public static final String LOCAL_SERVER_LOGICAL_NAME = "Element Manager Server";

    @Override
	public String toString()
	{
		return super.toString();
	}

	/**
     * thread pool for executing multiple tasks simultaneously.
     */
    private static ThreadPool threadPool = null;

    /**
     * number of threads in pool per netweork element (for each netoweok element are needed at least
     * NUMBER_OF_THREADS_IN_POOL_PER_NETWORK_ELEMENT threads.
     */
    private static final int NUMBER_OF_THREADS_IN_POOL_PER_NETWORK_ELEMENT = 5;

    /**
     * number of threads in pool. This is the default value.
     */
    private static final int STARTUP_NUMBER_OF_THREADS_IN_POOL = 10;

   

    /** invoke command, synchronously */
    private static final int EXECUTION_MODE_INVOKE_SYNC = 0;

    /** getAttribute command, synchronously */
    private static final int EXECUTION_MODE_INVOKE_GET_ATTRIBUTE = 1;

    /** setAttribute command, synchronously */
    private static final int EXECUTION_MODE_INVOKE_SET_ATTRIBUTE = 2;

    /** invokeBatch command, synchronously */
    private static final int EXECUTION_MODE_INVOKE_BATCH_SYNC = 3;

    /** add notification listener, synchronously */
    private static final int EXECUTION_MODE_ADD_NOTIFICATION_LISTENER = 4;

    /** remove notification listener, synchronously */
    private static final int EXECUTION_MODE_REMOVE_NOTIFICATION_LISTENER = 5;

    /** prefix to sections containing SCE configuration */
    public static final String SCE_SECTION_PREFIX = "SCE.";

    /** prefix to sections containing CM configuration */
    public static final String CM_SECTION_PREFIX = "CM.";

    /** prefix to sections containing network element configuration */
    public static final String NE_SECTION_PREFIX = "NE.";

    /** suffix of the logical names of cascade SCE elements */
    public static final String SCE_CASCADE_SUFFIX = "_cascade";
    
    /** suffix of the first element of a cascade pair */
    public static final String SCE_CASCADE_SUFFIX_FIRST = SCE_CASCADE_SUFFIX + "1";

    /** suffix of the second element of a cascade pair */
    public static final String SCE_CASCADE_SUFFIX_SECOND = SCE_CASCADE_SUFFIX + "2";
    
    /** utility constant */
    public static final String IP_ADDRESS = "ip";

    /** utility constant */
    public static final String PORT = "port";

    /** utility constant */
    public static final String PROPERTY_PREFIX = "property.";

    /** utility constant */
    public static final String PASSWORD = "password";

    /** utility constant */
    public static final String SUPERUSER_NAME = "superuser";

    /** utility constant */
    public static final String SERVICE_NAME = "service";

    /** utility constant */
    public static final String CM_SCE_LIST = "sce_list";

    /**
     * names of configurable properties
     */
    public static String[] CFG_NAMES = { PORT, SERVICE_NAME };

    /**
     * types of configurable properties
     */
    public static int[] CFG_TYPES = { 0, 4 };

    /**
     * mendadoryness of configurable properties
     */
    public static boolean[] CFG_MANDATORY = { false, false };

    /**
     * notification broadcaster. Needed for notification handling but not for anything else.
     */
    private NotificationBroadcasterSupport notificationBroadcaster = null;

    /**
     * event manager for element-evens
     */
    protected MBeanEventManager elementEventManager = null;

    /**
     * event manager for connection-evens
     */
    protected MBeanEventManager connectionEventManager = null;

    /**
     * map of all network elements.
     */
    private Map networkElementsMap = null;

    /**
     * listener for the connection state notifications of the network elements.
     */
    static NotificationListener connectionListener = null;

    /**
     * maps the ip address of each configured element to its logical name
     */
    public Map networkElements = new HashMap();

    /**
     * the default Invocation inspector
     */
    private static DefaultInvocationInspectorImpl defaultInspector = new DefaultInvocationInspectorImpl();

    private static Logger logcat = Logger.getLogger(NetworkModel.class);

    /**
     * white space char
     */
    final static char WHITE_SPACE = ' ';

    /**
     * utility method for creating a <code>NetworkModel</code> instacne. Other constructors must call this one.
     */
    private NetworkModel(NotificationBroadcasterSupport _notificationBroadcaster) {
        this.notificationBroadcaster = _notificationBroadcaster;
        // The pool is static but is replaced by every constructor call, so the last NetworkModel
        // built owns the pool that all instances submit work to.
        this.threadPool = new ThreadPool(STARTUP_NUMBER_OF_THREADS_IN_POOL, new ThreadGroup("networkModel.ThreadPool"),
                new ThreadPoolController() {
                    /**
                     * thread pool should be large enough for using all given threads for different network elements.
                     */
                    public boolean canEnlarge(int currentSize) {
                        // The pool may grow to 5 threads per element. With 4 elements it may reach
                        // 20 threads; with no elements it never grows past its 10 starting
                        // threads.
                        if (currentSize < getNumberOfNetworkElements() * NUMBER_OF_THREADS_IN_POOL_PER_NETWORK_ELEMENT) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    /**
                     * temporary threads are always allowed
                     */
                    public boolean shouldUseTempThread(int currentSize) {
                        return true;
                    }
                });
        // Every compound read or iteration over this map must hold its monitor; single get, put
        // and remove calls are already synchronized by the wrapper.
        this.networkElementsMap = Collections.synchronizedMap(new HashMap());
        this.elementEventManager = new MBeanEventManager();
        this.connectionEventManager = new MBeanEventManager();
    }

    /**
     * create an instance of <code>NetworkModel</code> with a connection listener. This should be the common constructor
     * when running the UM Server.
     * 
     * @param _connectionListener
     *            <code>NofificationListener</code> connect and disconnect events should be forwarded to
     * @param _notificationBroadcaster
     *            <code>NotificationBroadcasterSupport</code>
     */
    NetworkModel(NotificationListener _connectionListener, NotificationBroadcasterSupport _notificationBroadcaster) {
        this(_notificationBroadcaster);
        // The listener is static, so a second NetworkModel replaces it for every instance,
        // including connections already registered under the old one.
        this.connectionListener = _connectionListener;
    }

    /**
     * Dispatch event to a specific listener Is called by EventManager after a routing is done
     * 
     * @param event
     *            <code>MBeanEvent</code> event to be sent to listener
     * @param listener
     *            <code>EventListener</code> to receivetheevent.
     * @param handBack
     *            <code>Object</code> user custom stuff
     */
    public void fireEvent(MBeanEvent event, EventListener listener, Object handBack) {
        NetworkElementEvent ev = (NetworkElementEvent) event;
        switch (ev.eventCode) {
        case NetworkElementEvent.ELEMENT_ADDED:
            ((NetworkElementEventListener) listener).networkElementAdded(ev);
            break;
        case NetworkElementEvent.ELEMENT_REMOVED:
            ((NetworkElementEventListener) listener).networkElementRemoved(ev);
            break;
        case NetworkElementEvent.NETWORK_ELEMENT_CONNECTION_STATE_CHANGED:
            ((ElementConnectionEventListener) listener).elementStateChanged(ev);
            break;
        case NetworkElementEvent.NETWORK_ELEMENT_CONNECTED:
            ((ElementConnectionEventListener) listener).elementConnected(ev);
            break;
        default:
            logcat.error("Could not fire NetworkElementEvent event - unknown event code " + ev.eventCode);
            break;
        }
    }

    /**
     * Add a listener for NetworkElementEvent or ElementConnectiosnEvent
     * 
     * @param priority
     *            <code>int</code> priority of the listener
     * @param type
     *            <code>int</code> 3 for a network element event listener, 4 for a connection event listener
     * @param evListener
     *            <code>EventListener</code> must be ElementConnectionEventListener if came with elem connection event
     *            or NetworkElementEventListener if came with ne event
     * 
     * @param eventFilter
     *            <code>EventFilter</code> to determine which NE will match this listener
     * @throws IllegalArgumentException
     *             If listener is null or event type is not supported
     */
    public void addEventListener(int priority, int type, EventListener evListener, EventFilter eventFilter)
            throws IllegalArgumentException {
        if (evListener == null) {
            throw new IllegalArgumentException("Event listener can not be null");
        }
        if (type == 3) {
            elementEventManager.addEventListener(priority, evListener, eventFilter);
        } else if (type == 4) {
            connectionEventManager.addEventListener(priority, evListener, eventFilter);
        } else {
            throw new IllegalArgumentException("Illegal listener type - could not add listener to NetworkModel.");
        }
    }

    /**
     * Remove a listener - if was registered as one for its type
     * 
     * @param priority
     *            <code>int</code> priority of the listener
     * @param type
     *            <code>int</code> 3 for a network element event listener, 4 for a connection event listener
     * @param evListener
     *            <code>EventListener</code> must be ElementConnectionEventListener if came with elem connection event
     *            or NetworkElementEventListener if came with ne event
     * @throws IllegalArgumentException
     *             If event type is not supported
     */
    public void removeEventListener(int priority, int type, EventListener evListener) throws IllegalArgumentException {
        if (type == 3) {
            elementEventManager.removeEventListener(priority, evListener);
        } else if (type == 4) {
            connectionEventManager.removeEventListener(priority, evListener);
        } else {
            throw new IllegalArgumentException("Illegal listener type - could not remove listener from NetworkModel.");
        }
    }

    /**
     * get the size of the thread pool
     * @return int threads pool size
     */
    public int getThreadsPoolSize() {
        return this.threadPool.getPoolSize();
    }

    /**
     * ensure the size of the thread pool is at least as given
     * @param size
     *            minimum number of threads
     * @throws InterruptedException
     *             if current thread was interrupted
     */
    public void ensureThreadsPoolIsAtLeast(int size) throws InterruptedException {
        this.threadPool.ensurePoolIsAtLeast(size);
    }

    /**
     * ensure the size of the thread pool is at most as given
     * @param size
     *            maximum number of threads
     * @throws InterruptedException
     *             if current thread was interrupted
     */
    public void ensureThreadsPoolIsAtMost(int size) throws InterruptedException {
        this.threadPool.ensurePoolIsAtMost(size);
    }

    /**
     * connect the given (identified by logical name) network element. If the given name does not exist, an
     * IllegalArgumentException will be thrown.
     * 
     * @param logicalName
     *            the element to connect.
     * @return true if the connection has been initiated. Will return false only if connection has occuer already or on
     *         the way.
     * @throws IllegalArgumentException
     *             if given logical name cannot be found.
     * @throws ElementAlreadyBeingConnectedException
     *             if element does not have a session configuration or have connection in process
     * @throws InterruptedException
     *             if this thread was interrupted while connecting.
     */
    public boolean connectNetworkElement(String logicalName) throws IllegalArgumentException,
            ElementAlreadyBeingConnectedException, InterruptedException, IllegalStateException, WrapperException {
        logcat.debug("connectNetworkElement(" + logicalName + ')');
        NetworkElementImpl element = getNetworkElement(logicalName);

        // initiate connection to network element if not done yet
        if (element.getSessionObject() == null && connectionListener != null) {
            logcat.debug("connectElement - " + element);

            element.connectElement();

            logcat.debug("connectElement - " + element + " - ok, sending notification");
            // we estlablished connection - now listen to connection events
            element.addConnectionStateNotificationListener(connectionListener, logicalName);
            connectionEventManager.updateListeners(new NetworkElementEvent(NetworkElementEvent.NETWORK_ELEMENT_CONNECTED,
                    logicalName, element.getConnectionState(), element.getType()), this, null);

            if (notificationBroadcaster != null) {
                NetworkModelNotification n = new NetworkModelNotification(NetworkModelNotification.NETWORK_ELEMENT_CONNECTED,
                        logicalName, element.getType(), notificationBroadcaster, "Element has been connected: "
                                + logicalName);
                n.setConnectionState(element.getConnectionState());
                notificationBroadcaster.sendNotification(n);
            }

            logcat.debug("connectElement done - " + element);
            return true;
        } else if (element.getConnectionState() == 1) {
            logcat.debug("reconnect - " + element);
            element.connectElement();

            logcat.debug("reconnect done - " + element);
            return true;
        } else {
            logcat.debug("connectNetworkElement done");
            return false;
        }
    }

    /**
     * reconnect all network elements
     */
    public void reConnectAllElements() {
        String[] elements = getNetworkElements(null);

        for (int i = 0; i < elements.length; i++) {
            NetworkElementImpl impl = getNetworkElement(elements[i]);

            if (impl != null && impl.canConnect()) {
                logcat.info("Initiating a connection attempt to network element " + impl.getLogicalName());
                try {
                    threadPool.execute(new ElementConnect(impl), impl.getLogicalName() + " connecting thread");
                } catch (InterruptedException e) {
                    logcat.error("Connection execution was interrupted." + e);
                }
            }
        }
    }

    /**
     * reset the connection of the given element. If the given name does not exists, an IllegalArgumentException will be
     * thrown.
     * 
     * @param logicalName
     *            the element to connect.
     * @return true if the connection has been initiated. Will return false only if connection has occured already or is
     *         on the way.
     * @throws IllegalArgumentException
     *             if given logical name cannot be found
     * @throws ElementAlreadyBeingConnectedException
     *             if element does not have a session configuration or have connection in process
     * @throws InterruptedException
     *             if this thread was interrupted while connecting.
     */
    public boolean resetConnection(String logicalName) throws IllegalArgumentException,
            ElementAlreadyBeingConnectedException, InterruptedException, IllegalStateException, WrapperException,
            ListenerNotFoundException {
        NetworkElementImpl element = getNetworkElement(logicalName);

        // The listener is removed before stopping, so the old session does not report its shutdown
        // as a connection state change.
        if (element.getSessionObject() != null) {
            element.getSessionObject().removeConnectionStateNotificationListener(connectionListener);
        }

        element.stopElement(false);
        element.setSessionObject(null);

        return connectNetworkElement(logicalName);
    }

    /**
     * get heart beat periods of network elements
     * @param logicalNames
     *            names of the elements
     * @return int[] period of each element in the array
     */
    public int[] getHeartBeatPeriods(String[] logicalNames) {
        NetworkElementImpl[] elements = new NetworkElementImpl[logicalNames.length];

        for (int i = 0; i < logicalNames.length; i++) {
            elements[i] = getNetworkElement(logicalNames[i]);
        }

        int[] ret = new int[logicalNames.length];

        for (int i = 0; i < logicalNames.length; i++) {
            ret[i] = elements[i].getSessionObject().getHeartBeatPeriod();
        }

        return ret;
    }

    /**
     * set the heart beat periods of network elements
     * @param logicalNames
     *            names of the elements
     * @param periods
     *            period for each element in the array
     */
    public void setHeartBeatPeriods(String[] logicalNames, int[] periods) {
        NetworkElementImpl[] elements = new NetworkElementImpl[logicalNames.length];

        for (int i = 0; i < logicalNames.length; i++) {
            elements[i] = getNetworkElement(logicalNames[i]);
        }

        for (int i = 0; i < logicalNames.length; i++) {
            elements[i].getSessionObject().setHeartBeatPeriod(periods[i]);
        }
    }

    /**
     * utility method for creating a network element from given parameters.
     * @param sectionName
     *            <code>String</code> name of configuration section to create a network element with, cannot be null
     * @param logicalName
     *            <code>String</code> logical name of element being added
     * @param ipAddress
     *            <code>String</code> ip address of element being added
     * @param conf
     *            <code>CompleteConfiguration</code> containing all relevant configuration
     * @param connect
     *            <code>Boolean</code> should the element be enabled
     * @return <code>NetworkElementImpl</code> element that was added
     */
    private NetworkElementImpl addNetworkElement(String sectionName, String logicalName, String ipAddress,
            CompleteConfiguration conf, boolean connect) {
        // The text after the first dot is the configuration name and the text up to and including
        // the dot is the prefix. For "SCE.a.b" this gives "a.b" and "SCE.".
        String cfgName = sectionName.substring(sectionName.indexOf(".") + 1);
        String prefix = sectionName.substring(0, sectionName.indexOf(".") + 1);
        NetworkElementImpl ne = null;

        /* keep ip address to logical name mapping */
        this.networkElements.put(ipAddress, logicalName);

        // The name check and the put happen under one lock, so two concurrent adds cannot both
        // pass checkCanAddLogicalName with the same name.
        synchronized (this.networkElementsMap) {
            checkCanAddLogicalName(logicalName);
            ne = new NetworkElementImpl(cfgName, prefix, logicalName, ipAddress, conf);
            if (connect) {
                ne.enableElement();
            } else {
                ne.disableElement();
            }
            this.networkElementsMap.put(logicalName, ne);
        }

        // Listeners and the JMX notification are fired outside the map lock, so listener code
        // cannot block other map users.
        this.elementEventManager.updateListeners(new NetworkElementEvent(
                NetworkElementEvent.ELEMENT_ADDED, logicalName, ne.getType()), this, null);

        if (this.notificationBroadcaster != null) {
            NetworkModelNotification n = new NetworkModelNotification(NetworkModelNotification.NETWORK_ELEMENT_ADDED, logicalName,
                    "Unknown", this.notificationBroadcaster, "Element has been added: " + logicalName);
            n.setConnectionState(1);
            this.notificationBroadcaster.sendNotification(n);
        }
        return ne;
    }

    /**
     * add a network element to the network model. If logicalName does already exists, a
     * LogicalNameAlreadyExistsException will be thrown. If there already is a network element with same host, port and
     * service name, an <code>IllegalArgumentException</code> will be thrown.
     * 
     * @param hostUrl
     *            host name or IP address.
     * @param port
     *            rmi connector port.
     * @param serviceName
     *            service name.
     * @param logicalName
     *            logical name to give this element.
     * @param superuserName
     *            the superuser name used in the login.
     * @param superuserPassword
     *            the password used to login.
     * @param description
     *            description of the element being added.
     * @param connect
     *            should the element be enabled for connection.
     * @throws <code>LogicalNameAlreadyExistsException</code>
     *             if the name is already exists.
     * @throws <code>IllegalArgumentException</code>
     *             If an element with the given host already exists.
     */

    public void addNetworkElement(String hostUrl, int port, String serviceName, String logicalName,
            String superuserName, String superuserPassword, String description, boolean connect)
            throws LogicalNameAlreadyExistsException {
        NetworkElementImpl ne = null;

        // add the network element under lock on the collection
        synchronized (this.networkElementsMap) {
            // have we seen this network element before?
            // check name
            String _host = UrlUtilities.getHost(hostUrl);
            int _port = UrlUtilities.getPort(hostUrl, port);

            String[] logicalNames = getLogicalNames(new String[] { _host }, new int[] { _port },
                    new String[] { serviceName });

            if (logicalNames.length > 0) {
                // A port of -1 means no port was given and is shown as "default port".
                String msg = "host " + _host + ':' + (_port != -1 ? _port + "" : "default port")
                        + " already exists in the system";
                logcat.info("Service name " + serviceName + ' ' + msg);
                throw new IllegalArgumentException(msg);
            }

            checkCanAddLogicalName(logicalName);
            ne = new NetworkElementImpl(hostUrl, port, serviceName, logicalName, superuserName, superuserPassword,
                    description);
            if (connect) {
                ne.enableElement();
            } else {
                ne.disableElement();
            }
            this.networkElementsMap.put(logicalName, ne);
        }

        this.elementEventManager.updateListeners(new NetworkElementEvent(
                NetworkElementEvent.ELEMENT_ADDED, logicalName, ne.getType()), this, null);
        if (this.notificationBroadcaster != null) {
            NetworkModelNotification n = new NetworkModelNotification(NetworkModelNotification.NETWORK_ELEMENT_ADDED, logicalName,
                    "Unknown", this.notificationBroadcaster, "Element has been added: " + logicalName);
            n.setConnectionState(1);
            this.notificationBroadcaster.sendNotification(n);
        }
    }

    /**
     * Get the version of the specified elements
     * 
     * @param logicalNames
     *            names of elements to query
     * @return String[] that contain the version of each element
     * @throws <code>IllegalArgumentException</code>
     *             if an element name cannot be found
     */
    String[] getApplicationVersion(String[] logicalNames) {
        if (logicalNames == null || logicalNames.length == 0) {
            // null area - just return
            return new String[0];
        }

        String[] versions = new String[logicalNames.length];
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, true);

        for (int i = 0; i < logicalNames.length; i++) {
            versions[i] = elems[i].getApplicationVersion();
        }

        return versions;
    }

    /**
     * check if the given logical name can be added. The criteria are: 1. uniqueness. Each logicalname is unique for tis
     * element. 2. Not reserved, eg LOCAL_SERVER_LOGICAL_NAME.
     * @param name
     *            to check for uniquness.
     * @throws LogicalNameAlreadyExistsException
     *             if logical name already exists or is reserved.
     */
    private void checkCanAddLogicalName(String name) throws LogicalNameAlreadyExistsException {
        if (name.equals(LOCAL_SERVER_LOGICAL_NAME)) {
            throw new LogicalNameAlreadyExistsException("Logical name \"" + name + "\" is reserved", name);
        }
        if (this.networkElementsMap.containsKey(name)) {
            throw new LogicalNameAlreadyExistsException("Logical name  \"" + name + "\" already exits", name);
        }
    }

    /**
     * get number of network elements in the network model.
     * @return int, number of network elements in the network model.
     */
    public int getNumberOfNetworkElements() {
        return networkElementsMap.size();
    }

    /**
     * get all network elements strings for display
     * @return formatted string array of all elements
     */
    public String[] getAllNetworkElementsStrings() {
        String[] strings = null;
        synchronized (this.networkElementsMap) {
            Iterator iter = networkElementsMap.keySet().iterator();
            int size = networkElementsMap.size();
            strings = new String[size];
            for (int i = 0; i < size; i++) {
                String key = (String) iter.next();
                NetworkElementImpl value = (NetworkElementImpl) networkElementsMap.get(key);
                strings[i] = key + " => " + value.toString();
            }
        }
        return strings;
    }

    /**
     * get all connection info strings.
     * @return String[], name and connection info for all network elements in network model.
     */
    public String[] getAllNetworkElementsConnectionInfo() {
        String NL = System.getProperty("line.separator");
        String[] info = null;

        synchronized (this.networkElementsMap) {
            Iterator iter = networkElementsMap.keySet().iterator();
            int size = networkElementsMap.size();

            info = new String[size];

            for (int i = 0; i < size; i++) {
                String key = (String) iter.next();
                NetworkElementImpl value = (NetworkElementImpl) networkElementsMap.get(key);
                info[i] = key + " => " + value.toString() + NL + "-----------------------" + NL
                        + value.getConnectionInfo();
            }
        }
        return info;
    }

    /**
     * get all network elements logical names and their sections prefixes in their respoective configuration file
     * 
     * @return Hashtable
     */
    public Hashtable getNetworkElementsHashtable() {
        Hashtable SEs = null;
        synchronized (this.networkElementsMap) {
            String[] seNames = getNetworkElements(null);
            SEs = new Hashtable();
            for (int i = 0; i < seNames.length; i++) {
                NetworkElementImpl value = (NetworkElementImpl) networkElementsMap.get(seNames[i]);
                SEs.put(seNames[i], value.getSectionPrefix());
            }
        }
        return SEs;
    }

    /**
     * get connection states of all the network elements.
     * @return String[] network elements connection info.
     */
    public String[] getNetworkElementsConnectionStateStrings() {
        String[] strings = null;
        synchronized (this.networkElementsMap) {
            Iterator iter = networkElementsMap.keySet().iterator();
            int size = networkElementsMap.size();
            strings = new String[size];
            for (int i = 0; i < size; i++) {
                String key = (String) iter.next();
                strings[i] = key + " => " + getNetworkElementConnectionString(key);
            }
        }
        return strings;
    }

    /**
     * get the connection state of the specified element, with the failure reason if it is not connected
     * @param neName
     *            <code>String</code> logical name of element to get connection on
     * @return <code>String</code> connection information
     */

    public String getNetworkElementConnectionString(String neName) {
        synchronized (this.networkElementsMap) {
            NetworkElementImpl value = getNetworkElement(neName);
            if (value == null) {
                throw new IllegalArgumentException("Network element \"" + neName
                        + "\" does not exist in the network model");
            }
            // The connection state is used directly as the index into CONNECTION_STATE_STRINGS.
            // Any state other than 0 gets the failure reason appended.
            String str = SessionObject.CONNECTION_STATE_STRINGS[value.getConnectionState()];
            if (value.getConnectionState() != 0) {
                str += " (" + getConnectionFailureDescription(value.getLastConnectionFailureException()) + ')';
            }
            return str;
        }
    }

    /**
     * get next reconnection try time for an element
     * @param logicalName
     *            name of the element
     * @return time in milliseconds
     */
    public long getNextReconnectionTryTime(String logicalName) {
        NetworkElementImpl element = (NetworkElementImpl) this.networkElementsMap.get(logicalName);

        return element.getNextReconnectionTryTime();
    }

    /**
     * get last reconnection try time for an element
     * @param logicalName
     *            name of the element
     * @return <code>long</code> time in milliseconds
     */
    public long getLastReconnectionTryTime(String logicalName) {
        NetworkElementImpl element = (NetworkElementImpl) this.networkElementsMap.get(logicalName);
        return element.getLastReconnectionTryTime();
    }

    /**
     * get the connection state description
     * @param e
     *            <code>Exception</code> reason for connection failure, can be null
     * @return <code>String</code> description
     */
    private String getConnectionFailureDescription(Exception e) {
        if (e == null) {
            return "no error identified";
        }
        LoginApi loginApi = LoginApiFactory.createLoginApi();
        return loginApi.getExceptionTranslation(e);
    }

    /**
     * get the states of the connections of the specified elements
     * @param logicalNames
     *            <code>String[]</code> array of logical names of elements
     * @return int[] connection states, non null
     * @throws <code>IllegalArgumentException</code>
     *             if an element name cannot be found
     */
    public int[] getNetworkElementsConnectionStates(String[] logicalNames) {
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, true);
        int[] result = new int[elems.length];

        for (int i = 0; i < elems.length; i++) {
            result[i] = elems[i].getConnectionState();
        }
        return result;
    }

    /**
     * get the exceptions of the connections of the specified elements
     * @param logicalNames
     *            <code>String[]</code> array of logical names of elements
     * @return Exception[] connection exceptions, non null
     * @throws <code>IllegalArgumentException</code>
     *             if an element name cannot be found
     */
    public Exception[] getLastConnectionFailureExceptions(String[] logicalNames) {
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, true);
        Exception[] result = new Exception[elems.length];

        for (int i = 0; i < elems.length; i++) {
            result[i] = elems[i].getLastConnectionFailureException();
        }
        return result;
    }

    /**
     * remove network element from the network model.
     * @param logicalName
     *            <code>String</code>name of network element to remove
     * @return <code>String</code> type the element that was removed
     * @throws <code>IllegalArgumentException</code>
     *             If the element was not found.
     */
    public String removeNetworkElement(String logicalName) {
        if (logicalName == null) {
            throw new IllegalArgumentException("logicalName = null");
        }
        if (logicalName.equals(LOCAL_SERVER_LOGICAL_NAME)) {
            throw new IllegalArgumentException("removing local server reference is forbidden");
        }

        // The element is removed from the map first, so after this point it can no longer be
        // found. The type and connection state are then read from the removed object.
        NetworkElementImpl element = (NetworkElementImpl) this.networkElementsMap.remove(logicalName);

        if (element == null) {
            throw new IllegalArgumentException('\"' + logicalName + "\" not found");
        }

        logcat.debug("going to stop element " + logicalName);

        if (element.getSessionObject() != null) {
            try {
                element.getSessionObject().removeConnectionStateNotificationListener(connectionListener);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }

        elementEventManager.updateListeners(new NetworkElementEvent(
                NetworkElementEvent.ELEMENT_REMOVED, logicalName, element.getType()), this, null);
        fireRemoveElementNotification(logicalName, element.getType(), element.getConnectionState());
        // The element is stopped only after listeners and notification subscribers have been told
        // it was removed.
        element.stopElement(false);

        return element.getType();
    }

    /**
     * fire notification that the given element has been removed from the network
     */
    void fireRemoveElementNotification(String logicalName, String type, int connectionState) {
        if (notificationBroadcaster != null) {
            NetworkModelNotification n = new NetworkModelNotification(NetworkModelNotification.NETWORK_ELEMENT_REMOVED,
                    logicalName, type, this, "Element has been removed: " + logicalName);
            n.setConnectionState(connectionState);
            notificationBroadcaster.sendNotification(n);
        }
    }

    /**
     * get the first network element in the network model thet match NetworkElementFilter ne.
     * @param ne
     *            part of matching criteria, can be null.
     * @return String, logical name of network element matches all specified criteria, null if no element found.
     */
    public String getFirstNetworkElement(NetworkElementFilter ne) {
        synchronized (this.networkElementsMap) {
            Iterator iter = networkElementsMap.keySet().iterator();
            String name = null;

            while (iter.hasNext()) {
                name = (String) iter.next();
                if (ne == null || ne.accpet((NetworkElement) networkElementsMap.get(name))) {
                    NetworkElementImpl ne1 = (NetworkElementImpl) networkElementsMap.get(name);
                    // The cascade suffix is removed from the returned name, so a match on a
                    // cascade member returns its configuration name.
                    return NetworkModelMBean.extractSceLogicalName(ne1.getLogicalName());
                }
            }

            return null;
        }
    }

    /**
     * get all the network elements that match all constraints of NetworkElementFilter ne. If ne in null
     * than return all network elements.
     * @param ne
     *            <code>NetworkElementFilter</code> matchig criteria.
     * @return String[] of network elements logical names that matches all specified criteria, non null.
     */
    public String[] getNetworkElements(NetworkElementFilter ne) {
        ArrayList list = new ArrayList();

        synchronized (this.networkElementsMap) {
            Iterator iter = this.networkElementsMap.keySet().iterator();

            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (ne == null || ne.accpet((NetworkElement) this.networkElementsMap.get(name))) {
                    list.add(name);
                }
            }
        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    public Object addNotificationListener(String[] logicalNames, InvocationResultInspector inspector,
            ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
            throws ResultNotApprovedException {
                return doOperation(logicalNames, inspector, EXECUTION_MODE_ADD_NOTIFICATION_LISTENER, name,
                        null, null, null, null, null, null, listener, filter, handback);
    }

    public Object removeNotificationListener(String[] logicalNames, InvocationResultInspector inspector,
            ObjectName name, NotificationListener listener) throws ResultNotApprovedException {
                return doOperation(logicalNames, inspector, EXECUTION_MODE_REMOVE_NOTIFICATION_LISTENER, name,
                        null, null, null, null, null, null, listener, null, null);
    }

    /**
     * get all the elements of specific type. If type is "all" all network elements will be returned.
     * @param type
     *            type of network element to get all elements of this type.
     * @return String[] names of network elements of type "type", non null.
     */
    public String[] getNetworkElementsNameVector(final String type) {
        if (type.equals("all")) {
            return getNetworkElements(null);
        } else {
            return getNetworkElements(new NetworkElementFilter() {
                public boolean accpet(NetworkElement ne) {
                    // Types are matched by prefix, so any type that begins with the given string
                    // matches.
                    return ne.getType().startsWith(type);
                }
            });
        }
    }

    /**
     * stop all network elements and then the idle workers of the thread pool.
     */
    public void stop() {
        NetworkElementImpl[] tmpElements = new NetworkElementImpl[0];

        synchronized (this.networkElementsMap) {
            tmpElements = new NetworkElementImpl[this.networkElementsMap.size()];

            int index = 0;

            // The elements are copied under the lock and stopped outside it, so slow stops do not
            // block other users of the map.
            for (Iterator iter = this.networkElementsMap.values().iterator(); iter.hasNext(); tmpElements[index++] = (NetworkElementImpl) iter
                    .next())
                ;
        }

        for (int i = 0; i < tmpElements.length; i++) {
            try {
                if (tmpElements[i].getSessionObject() != null) {
                    try {
                        tmpElements[i].getSessionObject().removeConnectionStateNotificationListener(
                                connectionListener);
                    } catch (ListenerNotFoundException l) {
                        logcat.error(l, l);
                    }
                }

                tmpElements[i].stopElement(false);
            } catch (Throwable t) {
                logcat.error(t, t);
            }
        }

        this.threadPool.stopRequestIdleWorkers();
    }

    /**
     * get the values of the specified attributes of the specified network elements
     * @param logicalNames
     *            <code>String[]</code> array of names of elements, non null
     * @param attributeNames
     *            <code>String[]</code> array of names of attributes to get, non null
     * @return Object[] array of arrays containing results for each element and for each attribute within the element,
     *         in matching order of given arrays, non null
     */
    public Object[] getNetworkElementAttributes(String[] logicalNames, String[] attributeNames) {
        NetworkElementImpl element = null;
        Object[] elementsObj = new Object[logicalNames.length];
        Object[] results = null;

        for (int i = 0; i < logicalNames.length; i++) {
            element = getNetworkElement(logicalNames[i]);

            if (element == null) {
                logcat.error("could not find element " + logicalNames[i]);
            } else {
                results = new Object[attributeNames.length];

                for (int j = 0; j < results.length; j++) {
                    results[j] = element.getElementAttribute(attributeNames[j]);
                }

                elementsObj[i] = results;
            }
        }

        return elementsObj;
    }

    /**
     * invoke a method for each element's session using the given parameters and signatures
     * @param logicalNames
     *            <code>String[]</code> array of logical names of elements
     * @param methodName
     *            <code>String</code> name of method to invoke
     * @param params
     *            <code>Object[]</code> arraty of parameters for invocation
     * @param signatures
     *            <code>Class[]</code> arraty of types of invocation params
     * @return Object[] array of results for each element, element ordering is same as in made in arguments. If the
     *         invocation on an element failed, the correspondent result is the thrown object
     */
    public Object[] invokeSession(String[] logicalNames, String methodName, Object[] params, Class[] signatures) {
        NetworkElementImpl element = null;
        Object[] result = new Object[logicalNames.length];

        for (int i = 0; i < logicalNames.length; i++) {
            element = (NetworkElementImpl) this.networkElementsMap.get(logicalNames[i]);
            try {
                result[i] = element.invokeSession(methodName, params, signatures);
            } catch (Throwable t) {
                result[i] = t;
            }
        }

        return result;
    }

    /**
     * invoke an MBean method for specified elements in the same time With the given parameters/signature
     * @param logicalNames
     *            <code>String[]</code> array of names of elements to invoke the command, non null
     * @param inspector
     *            <code>InvocationResultInspector</code> to retrieve errors/invocation transformations
     * @param objectName
     *            <code>ObjectName</code> name of MBean to invoke method on
     * @param operationName
     *            <code>String</code> name of method to invoke
     * @param params
     *            <code>Object[]</code> array of params for invocation
     * @param  signature
     *            <code>String[]</code> array of types of params for invocation and signature
     * @return results for each element, non null
     * @throws ResultNotApprovedException
     */
    public Object invoke(String[] logicalNames, InvocationResultInspector inspector,
            ObjectName objectName, String operationName, Object[] params, String[] signature)
            throws ResultNotApprovedException {
                return doOperation(logicalNames, inspector, EXECUTION_MODE_INVOKE_SYNC, objectName,
                        operationName, params, signature, null, null, null, null, null, null);
    }

    /**
     * Get an attribute for specified elements in the same time With the given parameters/signature
     * @param logicalNames
     *            <code>String[]</code> array of names of elements to invoke the command, non null
     * @param inspector
     *            <code>InvocationResultInspector</code> to retrieve errors/invocation transformations
     * @param objectName
     *            <code>ObjectName</code> name of MBean to invoke method on
     * @param attributeName
     *            <code>String</code> attribute name
     * @return results for each element, non null
     * @throws ResultNotApprovedException
     */
    public Object getAttribute(String[] logicalNames, InvocationResultInspector inspector,
            ObjectName objectName, String attributeName) throws ResultNotApprovedException {
            return doOperation(logicalNames, inspector, EXECUTION_MODE_INVOKE_GET_ATTRIBUTE, objectName,
                    null, null, null, attributeName, null, null, null, null, null);
    }

    /**
     * set the given attribute with its value for specified elements in the same time With the given parameters/signature
     * @param logicalNames
     *            <code>String[]</code> array of names of elements to invoke the command, non null
     * @param inspector
     *            <code>InvocationResultInspector</code> to retrieve errors/invocation transformations
     * @param objectName
     *            <code>ObjectName</code> name of MBean to invoke method on
     * @param attribute
     *            <code>Attribute</code> attribute to set, includes name and value
     * @throws ResultNotApprovedException
     */
    public Object setAttribute(String[] logicalNames, InvocationResultInspector inspector, ObjectName objectName,
            Attribute attribute) throws ResultNotApprovedException {
                return doOperation(logicalNames, inspector, EXECUTION_MODE_INVOKE_SET_ATTRIBUTE, objectName,
                        null, null, null, null, attribute, null, null, null, null);
    }

    /**
     * reconnect to a given network element using all possible host names given.
     * @param logicalName
     *            <code>String</code> network element logical name.
     * @param hostnames
     *            <code>String[]</code> element host names.
     * @param tries
     *            int, number of tries to reconnect.
     * @param timeout
     *            long, period passed to the element between tries.
     * @return the host name of the element after the reconnection.
     * @throws InterruptedException
     *             if this thread was interrupted while reconnecting.
     */
    public String reconnectAndChangeHostname(String logicalName, String[] hostnames, int tries, long timeout)
            throws InterruptedException {
        if (hostnames == null || hostnames.length == 0) {
            throw new IllegalArgumentException("hostnames array can't be null or empty");
        }

        NetworkElementImpl elem = getNetworkElement(logicalName);
        String host = elem.getHost();
        ArrayList v = new ArrayList();

        synchronized (this.networkElementsMap) {
            String[] logicalNames = getNetworkElements(null);
            String[] currentNames = getHostnames(logicalNames);
            HashSet hosts = new HashSet();

            for (int i = 0; i < currentNames.length; i++) {
                hosts.add(currentNames[i]);
            }

            // A new hostname is accepted only if it is the element's own host or belongs to no
            // other element. Hostnames already used by another element are dropped.
            for (int i = 0; i < hostnames.length; i++) {
                if (hostnames[i] == null) {
                    throw new IllegalArgumentException("hostname array can't have a null entry");
                }
                if (hostnames[i].equals(host) || !hosts.contains(hostnames[i])) {
                    v.add(hostnames[i]);
                }
            }
        }

        // If every candidate was dropped, the current host is returned and no reconnect is
        // attempted.
        if (v.size() == 0) {
            logcat.debug("No hostnames found in reconnect and change host name");

            return elem.getHost();
        }

        String[] newNames = new String[v.size()];

        v.toArray(newNames);

        return elem.reconnectAndChangeHostname(newNames, tries, timeout);
    }

    /**
     * get the maximal number of tries to reconect the session, if connection is lost.
     * @param logicalName
     *            name of element
     * @return int max tries
     */
    public int getSessionMaxReconnectRetries(String logicalName) {
        NetworkElementImpl elem = getNetworkElement(logicalName);

        return elem.getSessionMaxReconnectRetries();
    }

    /**
     * get the reconnection period of the session.
     * @param logicalName
     *            name of element
     * @return long reconnect period
     */
    public long getSessionReconnectPeriod(String logicalName) {
        NetworkElementImpl elem = getNetworkElement(logicalName);

        return elem.getSessionReconnectPeriod();
    }

    /**
     * find all hostnames of logical names.
     * @param logicalNames
     *            <code>String[]</code> logical names of elements to check and resolve host names.
     * @return String[] of all hostnames of given element names, with matching indices.
     * @throws <code>IllegalArgumentException</code>
     *             if an element name cannot be found
     */
    public String[] getHostnames(String[] logicalNames) throws IllegalArgumentException {
        String[] names = new String[logicalNames.length];
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, true);

        for (int i = 0; i < names.length; i++) {
			names[i] = elems[i].getHost();
		}

        return names;
    }

    /**
     * find the logical names of the elements matching any of the given host, port and service name triples.
     * @param hostnames
     *            <code>String[]</code> of hostnames to check.
     * @param ports 
     * 			  <code>int[]</code> ports of hosts, -1 matches any port
     * @param  serviceNames
     * 			  <code>String[]</code> service names of hosts
     * @return String[] of the logical names of all matching elements, non null.
     * @throws <code>IllegalArgumentException</code>
     *             if hostnames or ports is null or their lengths differ.
     */

    public String[] getLogicalNames(String[] hostnames, final int[] ports, final String[] serviceNames)
            throws IllegalArgumentException {
        // A null serviceNames array passes this check. Any non-null hostname then fails later with
        // a NullPointerException when its service name is read.
        if ((hostnames == null) || (ports == null) || (ports.length != hostnames.length)) {
            throw new IllegalArgumentException("hostnames=" + hostnames + ", ports=" + ports);
        }

        final String[] names = hostnames;
        final String[] rmiServiceNames = serviceNames;
        final int[] rmiPorts = ports;

        NetworkElementFilter filter = new NetworkElementFilter() {
            public boolean accpet(NetworkElement elem) {
                String tmpHost = null;
                String tmpIP = null;
                String elementHost = null;

                for (int i = 0; i < names.length; i++) {
                    if (names[i] != null) {
                        //check that host name match to element host name
                        try {
                            // Each candidate is resolved through DNS for every element being
                            // checked, so the cost grows with elements times names. Names that do
                            // not resolve are skipped.
                            InetAddress addr = InetAddress.getByName(names[i]);

                            tmpIP = addr.getHostAddress();
                            tmpHost = addr.getHostName();
                        } catch (Exception e) {
                            logcat.error(e, e);
                            continue;
                        }

                        elementHost = elem.getHost();

                        // convert "localhost" to universal hostname
                        try {
                            // Loopback forms are turned into the local host name on both sides, so
                            // "localhost" and the machine's real name match each other.
                            if (elementHost.equals("localhost") || elementHost.equals("127.0.0.1")) {
								elementHost = InetAddress.getLocalHost().getHostName();
							}

                            if (tmpHost != null && tmpHost.equals("localhost") || tmpIP.equals("127.0.0.1")) {
                                tmpHost = InetAddress.getLocalHost().getHostName();
                                tmpIP = InetAddress.getLocalHost().getHostAddress();
                            }
                        } catch (UnknownHostException e) {
                            logcat.error(e, e);
                            throw new RuntimeException("Can't get localhost");
                        }

                        //check host and name
                        if ((elementHost.equals(tmpHost) || elementHost.equals(tmpIP))
                                && elem.getServiceName().equals(rmiServiceNames[i])
                                && (rmiPorts[i] == -1 || elem.getPort() == rmiPorts[i])) {
                            return true;
                        }

                    }
                }
                return false;
            }
        };
        return getNetworkElements(filter);
    }

    /**
     * invoke a batch of commands with the given batch parameter on all the specified elements
     * @param logicalNames
     *            <code>String[]</code> array of names of elements to invoke the command
     * @param inspector
     *            <code>InvocationResultInspector</code> to retrieve errors/invcation transformations
     * @param batch
     *            <code>Batch</code> to invoke
     * @return results for each element
     * @throws ResultNotApprovedException
     *             if inspector did not approve a result
     */
    public Object invokeBatch(String[] logicalNames, InvocationResultInspector inspector, Batch batch)
            throws ResultNotApprovedException {
        Object result = null;
        try {
            result = doOperation(logicalNames, inspector, EXECUTION_MODE_INVOKE_BATCH_SYNC, null, null,
                    null, null, null, null, batch, null, null, null);
        } finally {
            // A batch file that was not created locally is deleted after every invocation,
            // including ones that throw.
            if (batch instanceof FileBatch
                    && !((FileBatch) batch).wasCreatedLocally()) {
                if (!((FileBatch) batch).deleteLocalFile()) {
					logcat.error("Failed deleting FileBatch after invoking it on network elements");
				} else {
					logcat.debug("Deleted batch file Failed");
				}
            }
        }
        return result;
    }

    /**
     * get the logical names of the element with the given name, including its cascade pair if it has one.
     * @param cfgNeName
     *            name of the element
     * @return the logical name and cascade pair name, null if cfgNeName is null
     */
    public String[] getNetworkElementName(String cfgNeName) {
        if (cfgNeName == null) {
			return null;
		}

        NetworkElementImpl ne = getNetworkElement(cfgNeName);

        if (ne == null) {
			return null;
		}

        String[] res = null;

        if (ne.getCascadePair() != null) {
            res = new String[] { ne.getLogicalName(), ne.getCascadePair() };
        } else {
            res = new String[] { ne.getLogicalName() };
        }
        return res;
    }

    /**
     * get the name of a network element given its ip.
     * @param neIpAddress
     *            <code>String</code> ip of network element to find.
     * @return String logical name of network element, null if not found.
     */
    public String getNetworkElementNameByIp(final String neIpAddress) {
        return getFirstNetworkElement(new NetworkElementFilter() {
            public boolean accpet(NetworkElement ne) {
                return (ne.getIp().equals(neIpAddress));
            }
        });
    }

    /**
     * get the logical names of given elements.
     * @param logicalNames
     *            <code>String[]</code> logical names of elements to check names.
     * @return String[] of the logical names of the given elements, with matching indices.
     * @throws <code>IllegalArgumentException</code>
     *             if an element name cannot be found
     */
    public String[] getLogicalNames(String[] logicalNames) throws IllegalArgumentException {
        if (logicalNames == null || logicalNames.length == 0) {
            // null area - just return
            return new String[0];
        }
        String[] names = new String[logicalNames.length];
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, true);

        for (int i = 0; i < logicalNames.length; i++) {
			names[i] = elems[i].getLogicalName();
		}

        return names;
    }

    /**
     * execute the operation on the given elements one after the other in the calling thread.
     * @return results for each element, transformed by the inspector if given
     * @throws ResultNotApprovedException
     */
    private Object oldDoOperation(String[] logicalNames, InvocationResultInspector inspector, int command,
            ObjectName name, String operationName, Object[] params, String[] signature, String attributeName,
            Attribute attribute, Batch batch, NotificationListener listener, NotificationFilter filter,
            Object handback) throws ResultNotApprovedException {
        // Unknown names give null entries, which the loop reports as per-element
        // IllegalArgumentException results instead of stopping the whole call.
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, false);
        Object[] results = new Object[elems.length];

        Object tmpResult = null;

        if (inspector != null) {
            inspector.reset();
        }

        for (int i = 0; i < results.length; i++) {
            tmpResult = null;

            if (elems[i] == null) {
                tmpResult = new IllegalArgumentException(logicalNames[i]);
            } else if (inspector != null && inspector.skip(elems[i], i, logicalNames[i])) {
                tmpResult = new NetworkElementSkippedException(elems[i].getLogicalName());
            } else if (elems[i].getSessionObject() != null && elems[i].getSessionObject().getState() == 0) {
                try {
                    tmpResult = executeSynchrnously(logicalNames[i], elems[i].getSessionObject(), command, name,
                            operationName, params, signature, attributeName, attribute, batch, listener, filter,
                            handback);
                } catch (Throwable t) {
                    tmpResult = t;
                }
            } else if (elems[i].getSessionObject() == null) {
                tmpResult = new ConnectionDownException("No connection to " + logicalNames[i]);
            } else {
                tmpResult = new ConnectionDownException("Connection to " + logicalNames[i] + " is "
                        + SessionObject.CONNECTION_STATE_STRINGS[elems[i].getSessionObject().getState()]);
            }

            // An inspector rejection propagates right away, so the elements after it are never
            // invoked.
            results[i] = logicalNameResultWithInspector(inspector, tmpResult, i, logicalNames[i]);
        }
        if (inspector != null) {
			return inspector.transform(results);
		}
		return results;
    }

    /**
     * preform an operation on the given elements with given parameters. A single element, or the "sync" execution mode
     * system property, runs the operation synchronously; otherwise it runs on the thread pool.
     * @param logicalNames
     *            <code>String[]</code> logical names of elements to perform operation on.
     * @param inspector
     *            <code>InvocationResultInspector</code> to inspect and control operation.
     * @param command
     *            <code>int</code> action code of operation to be performed.
     * @param name
     *            <code>ObjectName</code> for remote invocation.
     * @param operationName
     *            <code>String</code> for remote invocation.
     * @param params
     *            <code>Object[]</code> for remote invocation.
     * @param signature
     *            <code>String[]</code> for remote invocation.
     * @param attributeName
     *            <code>String</code> for remote invocation.
     * @param attribute
     *            <code>Attribute</code> for remote invocation.
     * @param batch
     *            <code>Batch</code> for remote invocation.
     * @param listener
     *            <code>NotificationListener</code> for listener binding.
     * @param filter
     *            <code>NotificationFilter</code> for listener binding.
     * @param handback
     *            <code>Object</code> for listener binding.
     * @return remote execution result.
     * @throws ResultNotApprovedException
     *             when result has not been approved.
     */
    private Object doOperation(String[] logicalNames, InvocationResultInspector inspector, int command,
            ObjectName name, String operationName, Object[] params, String[] signature, String attributeName,
            Attribute attribute, Batch batch, NotificationListener listener, NotificationFilter filter,
            Object handback) throws ResultNotApprovedException {
        boolean orderedExecution;
        String executionMode = System.getProperty("com.lorsaza.management.networkmodel.executionMode", "");

        // A single element, or the "sync" system property, runs in the calling thread. Any other
        // value apart from "asyncNotOrdered" or the empty default throws.
        if (logicalNames.length == 1 || executionMode.equalsIgnoreCase("sync")) {
            return oldDoOperation(logicalNames, inspector, command, name, operationName, params, signature,
                    attributeName, attribute, batch, listener, filter, handback);
        }

        orderedExecution = true;

        if (executionMode.equalsIgnoreCase("asyncNotOrdered")) {
            orderedExecution = false;
        } else if (!executionMode.equals("")) {
            RuntimeException rte = new RuntimeException("unknown execution mode \"" + executionMode + '\"');

            logcat.error(rte, rte);
            throw rte;
        }

        // A missing element gives a null entry here instead of an exception, so preExecution
        // reports it as that element's result.
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, false);

        AsynchronousExecutor executor = new AsynchronousExecutor(logicalNames, inspector, command, name,
                operationName, params, signature, attributeName, attribute, batch, listener, filter, handback,
                elems, orderedExecution);

        return executor.execute();
    }

    /**
     * execute the desired command synchronously at network element specified by its name, with the given parameters and
     * signature. Executes the command on element's session and returns the result as object. Any exception thrown
     * while invoking the command is passed on to the caller.
     * @param logicalName
     *            <code>String</code> name of element to invoke the command on
     * @param so
     *            <code>SessionObject</code> the session of the element
     * @param command
     *            <code>int</code> the command to invoke
     * @param name
     *            <code>ObjectName</code> name of the MBean to operate on
     * @param operationName
     *            <code>String</code> name of operation to invoke on mbean
     * @param params
     *            <code>Object[]</code> of params for invocation
     * @param signature
     *            <code>String[]</code> of types of params for invocation
     * @param attributeName
     *            <code>String</code> the name of attribute to get
     * @param attribute
     *            <code>Attribute</code> the attribute to set
     * @param batch
     *            <code>Batch</code> a batch to invoke
     * @param listener
     *            <code>NotificationListener</code> used for connection with other listeners
     * @param filter
     *            <code>NotificationFilter</code> used for connection with other listeners
     * @param handback
     *            <code>Object</code> used for connection with other listeners, defaults to the logical name
     * @return Object result of invoking the desired command
     */
    private Object executeSynchrnously(String logicalName, SessionObject so, int command, ObjectName name,
            String operationName, Object[] params, String[] signature, String attributeName, Attribute attribute,
            Batch batch, NotificationListener listener, NotificationFilter filter, Object handback)
            throws Throwable {
        switch (command) {
        case EXECUTION_MODE_INVOKE_SYNC:
            return so.invoke(name, operationName, params, signature);

        case EXECUTION_MODE_INVOKE_GET_ATTRIBUTE:
            return so.getAttribute(name, attributeName);

        case EXECUTION_MODE_INVOKE_SET_ATTRIBUTE:
            so.setAttribute(name, attribute);
            return null;

        case EXECUTION_MODE_INVOKE_BATCH_SYNC:
            // invoke batch, a file batch is cloned for each element
            Batch toInvokeBatch = batch;
            // Each element gets its own FileBatch clone so that concurrent executions do not share
            // file state.
            if (batch instanceof FileBatch) {
                toInvokeBatch = (Batch) ((FileBatch) batch).clone();
            }
            return so.invokeBatch(toInvokeBatch);

        case EXECUTION_MODE_ADD_NOTIFICATION_LISTENER:
            // add notification
            if (handback == null) {
                handback = logicalName;
            }
            so.addNotificationListener(name, listener, filter, handback);
            return null;

        case EXECUTION_MODE_REMOVE_NOTIFICATION_LISTENER:
            // remove notification
            so.removeNotificationListener(name, listener);
            return null;

        default:
            RuntimeException rte = new RuntimeException("Unexpected command " + command
                    + " given to this method.");

            logcat.error(rte, rte);
            throw rte;
        }
    }

    /**
     * remove all network elements except the local server.
     * @return pairs of logical name and type of the removed elements, null if there are no elements
     */
    String[][] removeAllNetworkElements() {
        String[] elementNames = getNetworkElements(null);

        if (elementNames == null || elementNames.length == 0) {
            return null;
        }

        // The rows are sized for every name, including the skipped local server, so the last row
        // can stay null.
        String[][] returnValue = new String[elementNames.length][2];
        int index = 0;

        for (int i = 0; i < elementNames.length; i++) {
            if (!elementNames[i].equals(LOCAL_SERVER_LOGICAL_NAME)) {
                returnValue[index][0] = elementNames[i];
                // The type is read before removal, because the element can no longer be found once
                // it is removed.
                returnValue[index++][1] = getNetworkElement(elementNames[i]).getType();
                try {
                    removeNetworkElement(elementNames[i]);
                } catch (IllegalArgumentException e) {
                    continue; // eat execption - we can't do anything at this stage
                }
            }
        }

        return returnValue;
    }

    /**
     * Flushes to Defaults all Elements
     */
    void flushToDefaultsAllElements(NetworkModelMBean model) {
        String[] elements = getNetworkElements(null);
        for (int i = 0; i < elements.length; i++) {
            if (!elements[i].equals(LOCAL_SERVER_LOGICAL_NAME)) {
                try {
                    flushToDefaults(elements[i], model);
                } catch (IllegalArgumentException e) {
                    continue; // eat execption - we can't do anything at this stage
                }
            }
        }
    }

    /**
     * Flushes to Defaults the specified elements
     */
    void flushToDefaults(String name, NetworkModelMBean model) {
        if (name.equals(LOCAL_SERVER_LOGICAL_NAME)) { throw new IllegalArgumentException(
                "Cannot reset UM Server via network model"); }

        logcat.debug("flushToDefaults(" + name + ')');
        // The element leaves the model before the remote reset, and it is never put back. A failed
        // reset still leaves it removed from the model.
        NetworkElementImpl tmpElement = (NetworkElementImpl) this.networkElementsMap.remove(name);
        if (tmpElement == null) { throw new IllegalArgumentException('\"' + name + "\" not fuond in network model"); }
        fireRemoveElementNotification(name, tmpElement.getType(), tmpElement.getConnectionState());

        if (tmpElement.getSessionObject() != null) {
            try {
                logcat.debug("call flushToDefaults on " + name);

                tmpElement.getSessionObject().invoke(MBeanNames.AGENT_DELEGATE, "agentFlushToDefaults",
                        new Object[] { Boolean.FALSE, new Integer(0) }, new String[] { "boolean", "int" });
            } catch (Exception e) {
                logcat.error(e, e);
            }
            try {
                tmpElement.getSessionObject().removeConnectionStateNotificationListener(connectionListener);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }
        try {
			tmpElement.flushToDefaultsRestart();
		} catch (WrapperException e) {
			logcat.error(e,e);			
		}

        logcat.debug("flushToDefaults(" + name + ") done");
    }

    /**
     * get the types of given elements.
     * @param logicalNames
     *            <code>String[]</code> logical names of elements to check.
     * @return <code>String[]</code> of the types of the given elements, with matching indices.
     * @throws <code>IllegalArgumentException</code>
     *             if an element name cannot be found
     */
    public String[] getElementTypes(String[] logicalNames) throws IllegalArgumentException {
        if (logicalNames == null || logicalNames.length == 0) {
            // null area - just return
            return new String[0];
        }
        String[] types = new String[logicalNames.length];
        NetworkElementImpl[] elems = getNetworkElementsForNames(logicalNames, true);

        for (int i = 0; i < logicalNames.length; i++) {
			types[i] = elems[i].getType();
		}

        return types;
    }

    /**
     * Apply the result of an operation on a single element, on the inspector, and catch every errors and transform
     * every results on the inspector
     */
    private Object logicalNameResultWithInspector(InvocationResultInspector inspector, Object result, int i,
            String logicalName) throws ResultNotApprovedException {
        // if no inspector given, return the result "as is"
        if (inspector != null) {
            boolean approved;

            try {
                approved = inspector.approve(result, i, logicalName);

            } catch (ResultNotApprovedException e) {
                ResultNotApprovedException exc = new ResultNotApprovedException("Result not approved on: "
                        + logicalName + " : " + result, logicalName, result);
                exc.setWrappedThrowable(e);
                throw exc;
            }

            if (!approved) {
                ResultNotApprovedException exc = new ResultNotApprovedException("Result not approved on: "
                        + logicalName + " : " + result, logicalName, result);
                exc.setWrappedThrowable(inspector.nonApprovalCause(result, i, logicalName));
                throw exc;
            }

            result = inspector.transform(result, i, logicalName);
        }

        return result;
    }

    /**
     * @param logicalNames
     *            names of the elements, null gives an empty array
     * @param throwIllegalArgOnElementNotFound
     *            boolean, true if should throw IllegalArgumentException on element not found, or put null in the array
     *            returned
     * @return NetworkElementImpl[] with matching indices (null entry possible if this method set so, see
     *         throwIllegalArgOnElementNotFound parameter)
     * @throws IllegalArgumentException
     *             if an element not found and throwIllegalArgOnElementNotFound param is set to true
     */
    private NetworkElementImpl[] getNetworkElementsForNames(String[] logicalNames,
            boolean throwIllegalArgOnElementNotFound) {
        if (logicalNames == null) {
			return new NetworkElementImpl[0];
		}

        NetworkElementImpl[] array = new NetworkElementImpl[logicalNames.length];

        for (int i = 0; i < logicalNames.length; i++) {
            if (throwIllegalArgOnElementNotFound) {
                array[i] = getNetworkElement(logicalNames[i]);
            } else {
                array[i] = (NetworkElementImpl) this.networkElementsMap.get(logicalNames[i]);
            }
        }

        return array;
    }

	/**
	 * Get <code>NetworkElementImpl</code> by logical name.<p> Will look up the network model for the element with the
	 * given logical name, or with the name with suffix _cascade1 or _cascade2.
	 * @param logicalName
	 *            name of element to get.
	 * @return <code>NetworkElementImpl</code> the Network element.
	 * @throws IllegalArgumentException
	 *             if the name is null or no such element found.
	 */
	NetworkElementImpl getNetworkElement(String logicalName)
	{
		if (logicalName == null)
		{
			throw new IllegalArgumentException("Null logical name");
		}
		
		// The lookup falls back to the cascade names: for "x" it tries "x", then "x_cascade1",
		// then "x_cascade2". A cascade pair is therefore reachable by its configuration name.
		NetworkElementImpl impl = (NetworkElementImpl) this.networkElementsMap.get(logicalName);

		if (impl == null)
		{
			impl = (NetworkElementImpl) this.networkElementsMap.get(logicalName + SCE_CASCADE_SUFFIX_FIRST);
		}

		if (impl == null)
		{
			impl = (NetworkElementImpl) this.networkElementsMap.get(logicalName + SCE_CASCADE_SUFFIX_SECOND);
		}
		// This never returns null, so the null checks on its result in callers are never true.
		if (impl == null)
		{
			throw new IllegalArgumentException("Network element \"" + logicalName
					+ "\" does not exist in the network model");
		}

		return impl;
	}
	
    /**
     * check the quarantine state of all elements.
     */
    public void checkQuarantineOfAllElements() {
        String[] elements = getNetworkElements(null);

        for (int i = 0; i < elements.length; i++) {
            NetworkElementImpl impl = getNetworkElement(elements[i]);

            if (impl != null) {
                impl.checkQuarentineState();
            }
        }
    }

    /**
     * put this element in quarantine with info part
     * @param logicalName
     *            <code>String</code> name of element to quarantine
     * @param info
     *            <code>String</code> info to attache to the quarantine
     */
    public void quarantine(String logicalName, String info) {
        NetworkElementImpl elem = getNetworkElement(logicalName);

        elem.quarantine(info);
    }

    /**
     * reset the quarantine info of this element, meaning the element will be out of quarantine
     * @param logicalName
     *            <code>String</code> name of element to reset quarantine info
     */
    public void resetQuarantineState(String logicalName) {
        NetworkElementImpl elem = getNetworkElement(logicalName);

        elem.resetQuarantineState();
    }

    /**
     * get the quarantine state
     * @param logicalName
     *            <code>String</code> name of element
     * @return <code>int</code> quarantine state of the element
     */
    protected int getQuarantineState(String logicalName) {
        NetworkElementImpl elem = getNetworkElement(logicalName);

        return elem.getQuarantineState();
    }

    /**
     * get the timestamp of quarantine end
     * @param logicalName
     *            <code>String</code> name of element
     * @return <code>long</code> timestamp in mili-seconds
     */
    protected long getQuarantineEndTime(String logicalName) {
        NetworkElementImpl elem = getNetworkElement(logicalName);

        return elem.getQuarantineEndTime();
    }

    /**
     * get the timestamp of post-quarantine state end
     * @param logicalName
     *            <code>String</code> name of element
     * @return <code>long</code> timestamp in mili-seconds
     */
    protected long getPostQuarantineEndTime(String logicalName) {
        NetworkElementImpl elem = getNetworkElement(logicalName);

        return elem.getPostQuarantineEndTime();
    }

    /**
     * set a property of the element
     * @param logicalName
     *            <code>String</code> name of element to set the property on
     * @param propertyName
     *            <code>String</code> name of property to set
     * @param propertyValue
     *            <code>String</code> value of property
     * @return the result of setting the property on the element
     */
	public Object setNetworkElementProperty(String logicalName, String propertyName, String propertyValue)
	{
		NetworkElementImpl ne = getNetworkElement(logicalName);		
		return ne.setProperty(propertyName, propertyValue);
	}

    /**
     * get a property of the element
     * @param logicalName
     *            <code>String</code> name of element to get property from
     * @param propertyName
     *            <code>String</code> name of property to get
     * @return value of property
     */
	public Object getNetworkElementProperty(String logicalName, String propertyName)
	{
		NetworkElementImpl ne = getNetworkElement(logicalName);
		return ne.getProperty(propertyName);
	}

    /**
     * get a property with the given default value
     * @param logicalName
     *            <code>String</code> name of element to get property from
     * @param propertyName
     *            <code>String</code> name of property to get
     * @param defaultPropValue
     *            <code>String</code> default value of property
     * @return value of property
     */
	public Object getNetworkElementProperty(String logicalName, String propertyName, String defaultPropValue)
	{
		NetworkElementImpl ne = getNetworkElement(logicalName);
		return ne.getProperty(propertyName, defaultPropValue);
	}
    /**
     * get property names that match the given prefix.
     * @param logicalName
     *            <code>String</code> name of element to get property from
     * @param prefix
     *            <code>String</code> prefix to property name
     * @return <code>String[]</code> names of the matching properties
     */
	public String[] getNetworkElementPropertyNames(String logicalName, String prefix)
	{
		NetworkElementImpl ne = getNetworkElement(logicalName);
		return ne.getPropertyNames(prefix);
	}

    /**
     * clear properties whose names match the given prefix.
     * @param logicalName
     *            <code>String</code> name of element to clear properties of
     * @param prefix
     *            <code>String</code> prefix to property name
     */
	public void clearNetworkElementProperties(String logicalName, String prefix)
	{
		NetworkElementImpl ne = getNetworkElement(logicalName);
		ne.clearProperties(prefix);
	}

    /**
     * get properties whose names match the given prefix.
     * @param logicalName
     *            <code>String</code> name of element to get property from
     * @param prefix
     *            <code>String</code> prefix to property name
     * @return <code>NameValuePair[]</code> names and values of the matching properties
     */
	public NameValuePair[] getNetworkElementProperties(String logicalName, String prefix)
	{
		NetworkElementImpl ne = getNetworkElement(logicalName);
		return ne.getProperties(prefix);
	}

    /**
     * utility method for handling cascase applying a SCE configuration.
     * @param ne1
     *            <code>NetworkElementImpl</code> cascade element
     * @param ne2
     *            <code>NetworkElementImpl</code> cascade element
     * @param sectionName
     *            <code>String</code> new configuration's section name
     * @param cfg
     *            <code>CompleteConfiguration</code> configuration containing section
     * @param connect
     *            <code>Boolean</code> should the element be enabled?
     */
    private void handleCascadeApply(NetworkElementImpl ne1, NetworkElementImpl ne2, String sectionName,
            CompleteConfiguration cfg, boolean connect) {
        String[] ips = cfg.getPropertyArray(sectionName, IP_ADDRESS, null);
        String sceConfigName = sectionName.substring(SCE_SECTION_PREFIX.length());
        String prefix = sectionName.substring(0, sectionName.indexOf(".") + 1);// configuration_name.prefix.
        String logicalName = sceConfigName;
        boolean removed1 = false;
        boolean removed2 = false;
        String ip = null;
        String name = null;
        if (ne2 != null) {// both elements of the pair are in the network model
                                    // re-add those whose connection settings changed
            if (ne1.connectConfigChanged(sectionName, cfg)) {
                removeNetworkElement(ne1.getLogicalName());
                removed1 = true;
            }
            if (ne2.connectConfigChanged(sectionName, cfg)) {
                removeNetworkElement(ne2.getLogicalName());
                removed2 = true;
            }

            // Only the member whose connection settings changed is removed and re-added. It takes
            // whichever ip and suffix the surviving member does not hold.
            if (removed1) { // ne1 was removed
                if (removed2) {
                    ne1 = addNetworkElement(sectionName, logicalName + SCE_CASCADE_SUFFIX_FIRST, ips[0], cfg, connect);
                    ne2 = addNetworkElement(sectionName, logicalName + SCE_CASCADE_SUFFIX_SECOND, ips[1], cfg, connect);
                } else {
                    // add ne1 and update ne2
                    ip = (ne2.getHost().equals(ips[0])) ? ips[1] : ips[0];
                    name = (ne2.getLogicalName().endsWith(SCE_CASCADE_SUFFIX_FIRST)) ? logicalName
                            + SCE_CASCADE_SUFFIX_SECOND : logicalName + SCE_CASCADE_SUFFIX_FIRST;

                    ne1 = addNetworkElement(sectionName, name, ip, cfg, connect);
                    ne2.updateConfig(sceConfigName, prefix, ne2.getLogicalName(), ne2.getHost(), cfg);
                }
            } else {
                if (removed2) {
                    // add ne2 and update ne1
                    ip = (ne1.getHost().equals(ips[0])) ? ips[1] : ips[0];
                    name = (ne1.getLogicalName().endsWith(SCE_CASCADE_SUFFIX_FIRST)) ? logicalName
                            + SCE_CASCADE_SUFFIX_SECOND : logicalName + SCE_CASCADE_SUFFIX_FIRST;
                    
                    ne2 = addNetworkElement(sectionName, name, ip, cfg, connect);
                    ne1.updateConfig(sceConfigName, prefix, ne1.getLogicalName(), ne1.getHost(), cfg);

                } else { // update both
                    ne1.updateConfig(sceConfigName, prefix, ne1.getLogicalName(), ne1.getHost(), cfg);
                    ne2.updateConfig(sceConfigName, prefix, ne2.getLogicalName(), ne2.getHost(), cfg);
                }
            }
        } else {// the element was standalone
            // replace it by a cascade pair
            removeNetworkElement(ne1.getLogicalName());
            ne1 = addNetworkElement(sectionName, logicalName + SCE_CASCADE_SUFFIX_FIRST, ips[0], cfg, connect);
            ne2 = addNetworkElement(sectionName, logicalName + SCE_CASCADE_SUFFIX_SECOND, ips[1], cfg, connect);
        }
    }

    /**
     * handle applying a section for stand alone SCE
     * @param ne1
     *            <code>NetworkElementImpl</code> element present in network model
     * @param ne2
     *            <code>NetworkElementImpl</code> element present in network model pair of ne1 or null if has no pair
     * @param sectionName
     *            <code>String</code> section to apply to the element
     * @param cfg
     *            <code>CompleteConfiguration</code> all configuration
     * @param connect
     *            <code>Boolean</code> should the element be enabled?
     */
    private void handleStandaloneApply(NetworkElementImpl ne1, NetworkElementImpl ne2, String sectionName,
            CompleteConfiguration cfg, boolean connect) {
        int indexOfDot = sectionName.indexOf(".") + 1;
        String sceConfigName = sectionName.substring(indexOfDot);
        String sectionPrefix = sectionName.substring(0, indexOfDot);
        String logicalName = sceConfigName;
        String[] ips = cfg.getPropertyArray(sectionName, IP_ADDRESS, null);
        // A cascade pair reduced to one ip is removed entirely and re-added under the bare
        // configuration name.
        if (ne2 != null) {// cascade pair is replaced by a single element
            removeNetworkElement(ne1.getLogicalName());
            removeNetworkElement(ne2.getLogicalName());
            addNetworkElement(sectionName, logicalName, ips[0], cfg, connect);
        } else {
            logicalName = sceConfigName;
            if (ne1.connectConfigChanged(sectionName, cfg)) {// connection settings changed - re-add the element
                removeNetworkElement(ne1.getLogicalName());
                addNetworkElement(sectionName, logicalName, ips[0], cfg, connect);
            } else {
                ne1.updateConfig(sceConfigName, sectionPrefix, logicalName, ips[0], cfg);
            }
        }
    }

    /**
     * utility method for applying SCE configuration section to an element.
     * @param sectionName
     *            <code>String</code> new configuration section of the element to apply to network model
     * @param cfg
     *            <code>CompleteConfiguration</code> configuration containing section to apply
     * @param connect
     *            <code>Boolean</code> should the element be enabled?
     */
    private void applySceConfig(String sectionName, CompleteConfiguration cfg, boolean connect) {
        NetworkElementImpl sce = null;
        NetworkElementImpl scePair = null;

        int index = sectionName.indexOf(".");
        if (index == -1) {
			return;
		}// illegal section name
        String[] ips = cfg.getPropertyArray(sectionName, IP_ADDRESS, null);
        // Exactly two ips make a cascade pair; any other count is treated as standalone, and only
        // ips[0] is used.
        boolean isCascade = ips.length == 2;
        String sceConfigName = sectionName.substring(index + 1);
        String logicalName = sceConfigName;
        try {
            // A missing element shows up as IllegalArgumentException and leads to the add path
            // below. An IllegalArgumentException thrown while handling an existing element also
            // lands there.
            sce = getNetworkElement(sceConfigName); 
            // throws IllegalArgumentException in the case that the element doesn't
            // exist in the network model
            if (sce.getCascadePair() != null) {
				scePair = getNetworkElement(sce.getCascadePair());
			}
            if (isCascade) {
                handleCascadeApply(sce, scePair, sectionName, cfg, connect);
            } else {
                handleStandaloneApply(sce, scePair, sectionName, cfg, connect);
            }
        } catch (IllegalArgumentException e) {
            if (isCascade) {
                addNetworkElement(sectionName, logicalName + SCE_CASCADE_SUFFIX_FIRST, ips[0], cfg, connect);
                addNetworkElement(sectionName, logicalName + SCE_CASCADE_SUFFIX_SECOND, ips[1], cfg, connect);
            } else {
                addNetworkElement(sectionName, logicalName, ips[0], cfg, connect);
            }
        }
    }

    /**
     * add a relation to the given CM on every element listed in the CM's sce_list.
     * @param ne
     *            <code>NetworkElementImpl</code> CM to relate
     */
    private void relateCmToSce(NetworkElementImpl ne) {
        String[] seList = ne.getCMNamesConnectedToSE();
        String[] seNames = null;
        for (int i = 0; i < seList.length; i++) {
            // An sce_list entry with no matching element gets a null name array here.
            seNames = getNetworkElementName(seList[i]);
            for (int j = 0; j < seNames.length; j++) {
                ((NetworkElementImpl) networkElementsMap.get(seNames[j])).addRelationToCM(ne.getLogicalName());
            }
        }
    }

    /* ============================================================================= */
    /* === HELPER CLASSES === */
    /* ============================================================================= */

    class NetworkElementTypeFilter implements NetworkElementFilter {
        private String[] validTypes;

        private boolean accept;

        
        
        @Override
		public String toString()
		{
			return super.toString();
		}

		public NetworkElementTypeFilter(String[] types, boolean valid) {
            this.validTypes = types;
            this.accept = valid;
        }

        /**
         * @see NetworkElementFilter#accpet(NetworkElement)
         */
        public boolean accpet(NetworkElement ne) {
            // The accept flag inverts the filter: true keeps only the listed types, false keeps
            // every other type.
            for (int i = 0; i < validTypes.length; i++) {
                if (ne.getType().equals(validTypes[i])) {
					return this.accept;
				}
            }
            return !this.accept;
        }

    }

    /**
     * utility method for stripping out the cascade suffix, if exists.
     * @param name
     *            element name
     * @return the name without the cascade suffix
     */
    private String cutCascadeSuffixIfExists(String name) {

        String result = name;
        if (name.endsWith(SCE_CASCADE_SUFFIX_FIRST) || name.endsWith(SCE_CASCADE_SUFFIX_SECOND)) {
			// The name is cut at the first "_cascade", so for "a_cascade_b_cascade1" the result is
			// "a".
			result = name.substring(0, name.indexOf(SCE_CASCADE_SUFFIX));
		}
        return result;
    }

    /**
     * apply the given complete configuration to the network model.
     * <p>
     * If a network model element i not found in the new
     * configuration it will be removed from the system. If a new section found in configuration, a new network element
     * will be add to the system, with given parameter in the configuration.
     * @param templateConfig
     *            <code>CompleteConfiguration</code> configuration to apply to system
     * @param enableTheNe
     *            should the elements be enabled
     */
    public void applyConfiguration(CompleteConfiguration templateConfig, boolean enableTheNe) {

        // get network element sections
        CompleteConfFile.Section[] NEsSections = templateConfig.getSections(new NESectionFilter());
        // A configuration with no network element sections returns here, before the removal pass,
        // so existing elements are kept.
        if (NEsSections == null) {
			return; 
		}// not a single network element section found in configuration

        // for every section, first get a NetworkElement
        for (int i = 0; i < NEsSections.length; i++) {
            applySceConfig(NEsSections[i].getName(), templateConfig, enableTheNe);
        }

        // remove all elements not in new configuration
        ArrayList elementsToRemove = new ArrayList();
        // The names to remove are collected first and removed afterwards, so the map is not
        // changed while its key iterator is in use.
        Iterator iterator = this.networkElementsMap.keySet().iterator();

        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            // Cascade members are matched to their section by the name without the suffix, so
            // "a_cascade1" is kept when section "SCE.a" exists.
            String shortName = cutCascadeSuffixIfExists(name);

            if ((templateConfig.getSection(NE_SECTION_PREFIX + shortName) == null)
                    && (templateConfig.getSection(SCE_SECTION_PREFIX + shortName) == null)
                    && templateConfig.getSection(CM_SECTION_PREFIX + shortName) == null) {
                elementsToRemove.add(name);
            }
        }

        for (int i = 0; i < elementsToRemove.size(); i++) {
            String elementName = (String) elementsToRemove.get(i);

            try {
				removeNetworkElement(elementName);
			} catch (IllegalArgumentException e) {
				// doing nothing...
			}
        }

        // set connect list of CM
        NetworkElementImpl element = null;

        for (iterator = this.networkElementsMap.keySet().iterator(); iterator.hasNext();) {
            element = getNetworkElement((String) iterator.next());
            // CM relations are built only after every SCE has been added, because relateCmToSce
            // looks up the SCE elements by name.
            if (element.getType().equals("Data collector")) {
				relateCmToSce(element);
			}
        }
    }

    /**
     * Let every element in the NetworkModel put its configuration in the configuration object
     * @return configuration object that represents the configuration of all the
     *         elements in the model, each in a section named by its section prefix and logical name
     */
    public CompleteConfiguration getConfiguration() {
        CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
        getConfiguration(cfg);
        return cfg;
    }

    /**
     * get configuration of all network elements
     * @param templateConfig
     *            <code>CompleteConfiguration</code> configuration to fill with the elements configuration
     */
    public void getConfiguration(CompleteConfiguration templateConfig) {
        String[] NEs = getNetworkElements(null);
        String section = null;
        NetworkElementImpl NE = null;

        for (int j = 0; j < NEs.length; j++) {
            NE = getNetworkElement(NEs[j]);
            section = NE.getSectionPrefix() + NEs[j];
            templateConfig.addSection(section);
            NE.getConfiguration(templateConfig); /* get para. from specific NE only */
        }    
    }

    /**
     * add elements keys and empty values to the given configuration
     * @param cfg
     *            <code>CompleteConfiguration</code> configuration to fill details in
     */
    public void getConfigurationKeys(CompleteConfiguration cfg) {
        // SCE specific
        cfg.addSection(SCE_SECTION_PREFIX);
        cfg.setProperty(SCE_SECTION_PREFIX, IP_ADDRESS, "");
        cfg.setProperty(SCE_SECTION_PREFIX, PORT, "");
        cfg.setProperty(SCE_SECTION_PREFIX, PROPERTY_PREFIX, "");
        cfg.setProperty(SCE_SECTION_PREFIX, SERVICE_NAME, "");

        // CM specific
        cfg.addSection(CM_SECTION_PREFIX);
        cfg.setProperty(CM_SECTION_PREFIX, IP_ADDRESS, "");
        cfg.setProperty(CM_SECTION_PREFIX, PORT, "");
        cfg.setProperty(CM_SECTION_PREFIX, PROPERTY_PREFIX, "");
        cfg.setProperty(CM_SECTION_PREFIX, SERVICE_NAME, "");
        cfg.setProperty(CM_SECTION_PREFIX, CM_SCE_LIST, "");

        // general
        cfg.addSection(NE_SECTION_PREFIX);
        cfg.setProperty(NE_SECTION_PREFIX, IP_ADDRESS, "");
        cfg.setProperty(NE_SECTION_PREFIX, PORT, "");
        cfg.setProperty(NE_SECTION_PREFIX, PROPERTY_PREFIX, "");
        cfg.setProperty(NE_SECTION_PREFIX, SERVICE_NAME, "");
    }

    /**
     * validate the configuration of sce/cm
     * @param tempCfg
     *            <code>CompleteConfiguration</code> configuration to validate
     * @return <code>ValidationResult</code> after validation
     */
    public ValidationResult validateConfiguration(CompleteConfiguration tempCfg) {
        ValidationResult res = new ValidationResult();
        CompleteConfFile.Section[] tempElements = tempCfg.getSections(new NESectionFilter());
        String section = null;
        String[] errors = null;
        String msg = null;
        Hashtable elementsTable = new Hashtable();
        String cmStr = null;
        StringTokenizer cmSceTokens = null;
        String nextToken = null;
        String cmSectionName = null;
        String sePrefix = "SCE.";
        for (int i = 0; i < tempElements.length; i++) {
            section = tempElements[i].getName();
			// A section name containing a space fails validation, and its other checks are
			// skipped.
			if (section.indexOf(WHITE_SPACE) > -1) {
				msg = "Error section  " + section + ": cannot contain white spaces.";
				res.addError(msg);
				res.setResult("FAILURE");
			} else {
				String[] ips = tempCfg.getPropertyArray(section, IP_ADDRESS, null);

				if ((ips != null) && (ips.length > 0)) {
					for (int index = 0; index < ips.length; index++) {
						String error = ConfigurationUtil.validateIP(section, IP_ADDRESS, ips[index]);
						if (!error.equals("sucess")) {
							res.addError(error);
							res.setResult("FAILURE");
						} else {
							String tmpIp = ips[index];
							// Duplicate ips are detected across all sections. The first section to
							// use an ip keeps it, and each later use is reported.
							if (elementsTable.containsKey(tmpIp)) {
								String tmpSection = (String) elementsTable.get(tmpIp);
								msg = "Error in section " + section + ": host " + tmpIp + " already exists in section "
										+ tmpSection;

								res.addError(msg);
								res.setResult("FAILURE");
							} else {
								elementsTable.put(tmpIp, section);
							}
						}
					}
				} else {
					msg = "ip in section " + section + "cannot be empty.";
					res.addError(msg);
					res.setResult("FAILURE");
				}

				errors = ConfigurationUtil.validate(section, CFG_NAMES, tempCfg, CFG_TYPES, CFG_MANDATORY);
				if (errors != null && errors.length > 0) {
					res.addErrors(errors);
					res.setResult("FAILURE");
				}

				cmStr = tempCfg.getStringParam(section, CM_SCE_LIST, "");
				cmSceTokens = new StringTokenizer(cmStr, ",");
				cmSectionName = null;
				nextToken = null;
				// Only SCE sections may not list CMs. Other sections must have an SCE section for
				// every comma-separated name in sce_list.
				if (section.startsWith(SCE_SECTION_PREFIX)) {
					if (cmSceTokens.hasMoreTokens()) {
						res.addError(section + " section shall not have property " + CM_SCE_LIST);
						res.setResult("FAILURE");
					}
				} else {
					while (cmSceTokens.hasMoreTokens()) {
						nextToken = cmSceTokens.nextToken();
						cmSectionName = sePrefix + nextToken;
	
						if (tempCfg.getSection1(cmSectionName) == null) {
							res.addError(section + ": Missing SCE Section definition for " + nextToken
									+ " attribute value");
							res.setResult("FAILURE");
						}
					}
				}
			}
        }

        return res;
    }

    /**
     * Enable or disable connect on all elements
     * @param connectOnAllElements
     *            <code>Boolean</code> should the elements be enabled
     */
    protected void enableConnectOnAllElements(boolean connectOnAllElements) {
        String[] elements = getNetworkElements(null);
        for (int i = 0; i < elements.length; i++) {
            NetworkElementImpl impl = getNetworkElement(elements[i]);
            if (impl != null) {
                if (connectOnAllElements) {
					impl.enableElement();
				} else {
					impl.disableElement();
				}
            }
        }
    }

    /**
     * <p>
     * The <code>ElementConnect</code>.
     * <p>
     * 
     * <p>
     * This class implements the <code>Runnable</code> interface, is responsible for network element connection. The
     * run method connects the element through connectNetworkElement().
     * <p>
     */

    class ElementConnect implements Runnable {

        /**
         * Network Element to be connected.
         */
        NetworkElementImpl element;

        
        
        @Override
		public String toString()
		{
			return super.toString();
		}

		/**
         * create a runnable runnable for connection NE of given parameter.
         * @param element
         *            <code>NetworkElementImpl</code>, to use its connection
         */
        ElementConnect(NetworkElementImpl element) {
            this.element = element;
        }

        /**
         * execute the connection to the element
         */
        public void run() {
            try {
                logcat.debug("connect to " + this.element);
                NetworkModel.this.connectNetworkElement(this.element.getLogicalName());
                logcat.debug("done connect to " + this.element);
            } catch (ElementAlreadyBeingConnectedException e) {
                // eat, no big deal to try to connect 2 times
            } catch (Exception e) {
                logcat.warn("Failed to connect network element " + this.element, e);
            }
        }
    }

    class AsynchronousExecutor {
        private String[] logicalNames;

        private InvocationResultInspector inspector;

        private int command;

        private ObjectName name;

        private String operationName;

        private Object[] params;

        private String[] signature;

        private String attributeName;

        private Attribute attribute;

        private Batch batch;

        private NotificationListener listener;

        private NotificationFilter filter;

        private Object handback;

        private NetworkElementImpl[] elems;

        private boolean orderedExecution;

        private Object[] tmpResults;

        private boolean[] gotResult;

        private int resultsCount;

        private int resultsInspected;

        private Object[] results;

        private RuntimeException executionStopper;

        
        
        @Override
		public String toString()
		{
			return super.toString();
		}

		AsynchronousExecutor(String[] logicalNames, InvocationResultInspector inspector, int command,
                ObjectName name, String operationName, Object[] params, String[] signature, String attributeName,
                Attribute attribute, Batch batch, NotificationListener listener, NotificationFilter filter,
                Object handback, NetworkElementImpl[] elems, boolean orderedExecution) {
            this.logicalNames = logicalNames;
            this.inspector = inspector;
            this.command = command;
            this.name = name;
            this.operationName = operationName;
            this.params = params;
            this.signature = signature;
            this.attributeName = attributeName;
            this.attribute = attribute;
            this.batch = batch;
            this.listener = listener;
            this.filter = filter;
            this.handback = handback;
            this.elems = elems;
            this.orderedExecution = orderedExecution;

            executionStopper = null;
        }

        abstract class IndexedRunnable implements Runnable {

            int index;

            
            
            @Override
			public String toString()
			{
				return super.toString();
			}

			IndexedRunnable(int index) {
                this.index = index;
            }

            public abstract void run();

        }

        private synchronized void setResult(int index, Object result) {
            gotResult[index] = true;
            tmpResults[index] = result;
            resultsCount++;

            // Once stopped, results are still counted so the final notify still happens, but they
            // skip the inspector, because the caller will throw the stopper and not return any
            // results.
            if (executionStopper != null) {
                logcat.debug("set result for " + logicalNames[index] + " ignored (execution stopped) ");

                if (resultsCount >= results.length) {
                    logcat.debug("Notyfying on end of execution from (executionStopper != null)"
                            + logicalNames[index]);
                    notify();
                }
                return;
            }

            logcat.debug("set result for " + logicalNames[index] + " : " + result);

            try {
                if (orderedExecution) {
                    // In ordered mode results pass through the inspector strictly by index. A
                    // result arriving early is only stored, and the thread that fills the gap
                    // inspects it along with every later result that has already arrived. For
                    // example, if results arrive in the order 2, 0, 1, then result 2 waits, result
                    // 0 is inspected alone, and result 1 inspects both 1 and 2.
                    while (resultsInspected == index) {
                        results[index] = postExecution(index, logicalNames[index], inspector, tmpResults[index]);
                        resultsInspected++;

                        // Advancing only when the next result is present ends the loop, because
                        // resultsInspected then moves past index. At the last index the bound
                        // check stops the loop the same way.
                        if ((index + 1 < gotResult.length) && gotResult[index + 1]) {
                            index++;
                        }
                    }
                } else {
                    results[index] = postExecution(index, logicalNames[index], inspector, tmpResults[index]);
                    resultsInspected++;
                }
            } catch (RuntimeException e) {
                executionStopper = e;

                String desc = "cmd=" + command + " on " + name + " in " + logicalNames[index];
                logcat.debug("Execution Failed in setResult: " + desc, e);
                logcat.debug("Wating for results to finish");
            }
            logcat.debug("Result length = " + results.length + " Result at end count " + resultsCount);

            if (resultsCount >= results.length) {
                logcat.debug("Notyfying on end of execution from end of set result" + logicalNames[index]);

                notify();
            }
        }

        public synchronized Object execute() throws ResultNotApprovedException {
            boolean executionLoopStopped = false;

            // A default inspector is used so that preExecution and the result inspection never
            // need to check for null.
            if (inspector == null) {
				inspector = defaultInspector;
			}
            results = new Object[elems.length];
            tmpResults = new Object[elems.length];
            gotResult = new boolean[elems.length];

            inspector.reset();

            resultsCount = 0;
            resultsInspected = 0;

            try {
                // for every network element, get its Session OBject or
                // inspector skip indication, and calls runnable
                for (int i = 0; i < elems.length; i++) {
                    Object tmpResult = null;

                    tmpResult = preExecution(elems[i], i, logicalNames[i], inspector);

                    if (tmpResult != null) {
                        setResult(i, tmpResult);
                    } else {
                        IndexedRunnable runnable = new IndexedRunnable(i) {
                            public void run() {
                                Object tmp;

                                String desc = "cmd=" + command + " on " + name + " in " + logicalNames[index]
                                        + "operation=" + operationName + " element =" + elems[index];

                                try {
                                    logcat.debug("going to execute " + desc);

                                    tmp = executeSynchrnously(logicalNames[index],
                                            elems[index].getSessionObject(), command, name, operationName,
                                            params, signature, attributeName, attribute, batch, listener,
                                            filter, handback);

                                    logcat.debug("done executing " + desc);

                                } catch (Throwable t) {
                                    logcat.debug("caught exception while executing " + desc, t);
                                    tmp = t;
                                }
                                logcat.debug("Setting result after exec");
                                setResult(index, tmp);
                            }
                        };

                        threadPool.execute(runnable, "AsyncExec cmd=" + command + " on " + name + " in "
                                + logicalNames[i]);
                    }
                }
            } catch (RuntimeException e) {
                executionLoopStopped = true;

                logcat.debug(e, e);
                executionStopper = e;
            } catch (Throwable t) {
                executionLoopStopped = true;
                logcat.error(t, t);
                executionStopper = new InvocationException(t);
            }

            // waiting all results to be filled
            if ((resultsCount < results.length) && !executionLoopStopped) {
                logcat.debug("waiting for finish of execution of cmd=" + command + " on " + name
                        + " in all network element");

                try {
                    wait();
                } catch (InterruptedException e) {
                    logcat.error(e, e);
                }

                logcat.debug("Finish waiting, number of results : " + resultsCount);
            }
            if (executionStopper != null) {
                logcat.debug("done execution of cmd=" + command + " on " + name
                        + " with an execution stopper", executionStopper);

                // On failure, any result files already fetched are deleted, because the caller
                // receives only the exception and never sees them.
                disposeOfTemporaryResult();
                throw executionStopper;
            }

            logcat.debug("done execution of cmd=" + command + " on " + name + " in all network element");
            if (inspector != null) {
				return inspector.transform(results);
			}
			return results;
        }

        private synchronized Object preExecution(NetworkElementImpl elem, int index, String logicalName,
                InvocationResultInspector inspector) {
            // Once execution has stopped, the stopper is returned as the result, so the element is
            // not dispatched. The stopper still ends the call with an exception.
            if (executionStopper != null) {
				return executionStopper;
			}

            logcat.debug("preExecution(" + index + ", " + logicalName + ')');

            // check with the inspector if we should execute a command
            // on this element (if it was previously skipped)
            if (inspector.skip(elem, index, logicalName)) {
				return new NetworkElementSkippedException(logicalName);
			}

            // check if element was found or connection is established
            if ((elem == null) || (elem.getSessionObject() == null)
                    || (elem.getSessionObject().getState() != 0)) {
                if (elem == null) {
					return new IllegalArgumentException("Element " + logicalName
                            + " is not in SM network repository ");
				} else if (elem.getSessionObject() == null) {
					return new ConnectionDownException("No connection to " + logicalName);
				} else {
					return new ConnectionDownException("Connection to " + logicalName + " is "
							+ SessionObject.CONNECTION_STATE_STRINGS[elem.getSessionObject().getState()]);
				}
            }

            // normal execution continues
            return null;
        }

        private Object postExecution(int index, String logicalName, InvocationResultInspector inspector,
                Object result) {
            // apply inspector on result
            return logicalNameResultWithInspector(inspector, result, index, logicalName);
        }

        private void disposeOfTemporaryResult() {
            if (tmpResults == null) {
				return;
			}

            for (int i = 0; i < tmpResults.length; i++) {
                if ((tmpResults[i] != null) && tmpResults[i] instanceof FileBatchExecutionResult) {
                    FileBatchExecutionResult tmpRes = (FileBatchExecutionResult) tmpResults[i];
                    if (tmpRes.hasResultFile()) {
                        logcat.debug("Trying to delete " + tmpRes.getLocalFile().getName());
                        if (tmpRes.deleteLocalFile()) {
							logcat.debug("Deleted FileBatch");
						} else {
							logcat.error("Failed deleting FileBatch");
						}
                    }
                }
            }
        }

        private Logger logcat = Logger.getLogger(AsynchronousExecutor.class);
    }

    class NESectionFilter implements CompleteConfFile.Filter {

        
        
        @Override
		public String toString()
		{
			return super.toString();
		}

		public boolean acceptSection(CompleteConfFile.Section s) {
            String section = s.getName();
            // Sections shorter than "NE." are rejected before the prefix checks.
            if (section.length() < NE_SECTION_PREFIX.length()) {
				return false;
			}
            if (!section.startsWith(NE_SECTION_PREFIX) &&
                !section.startsWith(SCE_SECTION_PREFIX) &&
                !section.startsWith(CM_SECTION_PREFIX)) {
				return false;
			}
            return true;
        }

        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
            return true;
        }

    }

}
