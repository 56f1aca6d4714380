/*
 * Exposes a model of remote network elements as a dynamic JMX MBean, and forwards almost every
 * operation, attribute read and configuration call to one NetworkModel built in the constructor.
 * The isConnectAllowed flag gates every connect-type call. makeActive and makeStandby flip that
 * flag through enableConnect, and add or remove a recurring reconnect task on the scheduler MBean
 * in an order that keeps the task from firing while connecting is blocked. A separate
 * quarantine-check task is scheduled in postAllRegister and removed in stopMBean. The inner
 * ConnectionStateNotificationListener turns connection state changes into log entries, a
 * NetworkElementEvent and a NetworkModelNotification, and tries to reset connections that reach
 * the last-listed state.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.ConnectionStateChangeNotification;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.invocationstreaming.InvocationStream;
import com.lorsaza.management.framework.invocationstreaming.InvocationStreamFactory;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.sun.jdmk.ProxyHandler;

import java.io.Serializable;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * That MBean represents the Network Model mechanism. Its MBean
 * name is NetworkModel 
 * 
 */
public class NetworkModelMBean extends ExtendedMBean
implements FlushToDefaultsSupport,
ConfigurationParticipant,
OperationalStateParticipant,
OperationalStateAgent
{

	// Logging
	private static final String USERLOG_NAME = "NetworkModelMBean";

	/**
	 * Class-level log4j logger used for diagnostics; user-facing messages go through UserLog with
	 * keys looked up in UserLogMessages instead.
	 */
	private static Logger logcat = Logger.getLogger(NetworkModelMBean.class);

	// Constants
	public static final  String LOCAL_SERVER_LOGICAL_NAME = "Element Manager Server";
	public static final  String NE_LOGICAL_NAME = "Logical Name";
	public static final  String NE_TYPE = "Type";
	public static final  String NE_DESCRIPTION = "Description";
	public static final  String NE_IP = "IP";
	public static final  String NE_HOST_NAME = "Host Name";
	public static final  String NE_PORT = "Port";
	public static final  String NE_CM_LIST = "CM List";
	public static final  String NE_PAIR_LOGICAL_NAME = "Pair";

	/**
	 * Value returned by getMBeanName, so it is the name under which the framework identifies this
	 * MBean.
	 */
	protected static final String MBEAN_NAME = "NetworkModel";

	/**
	 * The two mode constants match positions in EXECUTION_MODES: MODE_RETURN_ALL is 0, which
	 * indexes "Return all", and MODE_THROW_EXCEPTION is 1, which indexes "Throw Exception". Keep
	 * the array order in step with these values, because the array is what the executionModes
	 * attribute returns.
	 */
	public static final int MODE_RETURN_ALL = 0;
	public static final int MODE_THROW_EXCEPTION = 1;
	public static final String[]EXECUTION_MODES = {"Return all","Throw Exception"};


	/**
	 * This one string has two jobs: it is the system property key for the reconnect interval, and
	 * it is the task name under which the reconnect task is added to and removed from the
	 * scheduler. Both scheduler helpers pass this same constant, so a rename must keep them
	 * matched.
	 */
	private static final String CONNECT_ELEMENTS_TASK_NAME 	= "networkmodel.connect.elements";
	private static final String CONNECT_ELEMENTS_MAX_INTERVAL_PROPERTY = "networkmodel.connect.elements.max_interval";
	private static final String CONNECT_ELEMENTS_SUCCESSIVE_TRIES_PROPERTY = "networkmodel.connect.elements.successive";
	/**
	 * Interval handed to the scheduler for the recurring reconnectAllElements task, read once at
	 * class load from the property named by CONNECT_ELEMENTS_TASK_NAME with a default of 30.
	 * Because it is static and final, a property change only takes effect after a restart.
	 */
	final static long CONNECT_ELEMENTS_TASK_INTERVAL 	= SystemProperties.get(CONNECT_ELEMENTS_TASK_NAME, 30);
	final static long CONNECT_ELEMENTS_TASK_MAX_INTERVAL 	= SystemProperties.get(CONNECT_ELEMENTS_MAX_INTERVAL_PROPERTY, 300 * 60);
	final static int CONNECT_ELEMENTS_TASK_SUCCESSIVE_TRIES = SystemProperties.get(CONNECT_ELEMENTS_SUCCESSIVE_TRIES_PROPERTY, 5);

	/**
	 * Task name under which the recurring quarantine check is registered with the scheduler and
	 * later removed by the same name.
	 */
	private static final String QUARANTINE_MNG_TASK_NAME = "networkmodel.quarantine.mng";
	private static final String QUARANTINE_MNG_MAX_INTERVAL_PROPERTY = "networkmodel.quarantine.mng.max_interval";
	/**
	 * Interval passed to the scheduler for the recurring checkQuarantineOfAllElements call. It is
	 * read at class load from the property named by QUARANTINE_MNG_MAX_INTERVAL_PROPERTY,
	 * defaulting to 30.
	 */
	final static long QUARANTINE_MNG_TASK_INTERVAL 	= SystemProperties.get(QUARANTINE_MNG_MAX_INTERVAL_PROPERTY, 30);

	///////////////////////////
	// Instance Data members //
	///////////////////////////

	// Network model
	private NetworkModel networkModel = null;
	/**
	 * Whether connect-type operations may run. It starts false, so connectNetworkElement,
	 * resetConnection, reConnectAllElements and reconnectAndChangeHostname all throw
	 * IllegalStateException until makeActive turns it on through enableConnect. Its value is also
	 * passed to the model whenever an element is added or a configuration is applied.
	 */
	private boolean isConnectAllowed = false;
	/**
	 * Cached reference to the model's element map. applyConfiguration reassigns it, and
	 * getNeworkElements returns it, so it only reflects the model as of the last configuration
	 * apply.
	 */
	private Map networkElements = new HashMap();

	/**
	 * Returns the part of the name before the first "_cascade", or the name unchanged when that
	 * marker is absent. For example, "sce1_cascade2" gives "sce1", "sce1" gives "sce1", and
	 * "_cascadeX" gives an empty string. A null argument raises NullPointerException from indexOf.
	 */
	public static String extractSceLogicalName(String sceLongName){
		int pos = sceLongName.indexOf("_cascade");
		if(pos != -1){
			return sceLongName.substring(0, pos);
		}

		return sceLongName;
	}

	/////////////////////////////////////////
	// Construction and Helper functions   //
	/////////////////////////////////////////

	/** 
	 * C'tor.
	 */
	public NetworkModelMBean()
	{
		// The listener is a non-static inner class, so it holds this MBean and can later call
		// resetConnection, getElementType and sendNotification. Its handleNotification treats the
		// handback as the element's logical name.
		ConnectionStateNotificationListener list = new ConnectionStateNotificationListener();
		// The model receives both the connection listener and this MBean's notification
		// broadcaster, so it can deliver connection events back here. Every other method relies on
		// networkModel being non-null after this line.
		networkModel = new NetworkModel(list, getNotificationBoradcaster());
	}

	public void addNetworkElement(String host, int rmiPort, String serviceName, String logicalName, String superuserName, 
			String superuserPassword, String description) {
		// Public entry point. It forwards the current isConnectAllowed value, so an element added
		// while the MBean is on standby is passed false and one added while active is passed true.
		addNetworkElement(host,rmiPort,serviceName,logicalName,superuserName,superuserPassword,description,isConnectAllowed);
	}

	protected void addNetworkElement(String host,
			int rmiPort,
			String serviceName,
			String logicalName,
			String superuserName,
			String superuserPassword,
			String description,
			boolean isConnectAllowed) {

		// The element is registered with the model before anything is logged, so if the model
		// throws, neither log entry is written.
		networkModel.addNetworkElement(host,
				rmiPort,
				serviceName,
				logicalName,
				superuserName,
				superuserPassword,
				description,
				isConnectAllowed);
		// The diagnostic log records host, port, logical name and service, and the user log
		// records host, logical name, superuser name and description. Neither log includes
		// superuserPassword.
		logcat.info("addNetworkElement:: host="+host+", port="+rmiPort+", logical name="+logicalName+", service="+serviceName);
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("NetworkModelMBean.addNetworkElement",
				new String[]{host, logicalName, superuserName, description}));
	}

	public void connectNetworkElement(String logicalName)
	throws ElementAlreadyBeingConnectedException, InterruptedException, IllegalStateException, WrapperException {
		// The permission check runs before the null check, so on standby even a null name throws
		// IllegalStateException.
		if(!isConnectAllowed) {
			throw new IllegalStateException("connecting to the network elements is not allowed");
		}

		// A null logical name is ignored without an error once connecting is allowed.
		if (logicalName != null) {
			networkModel.connectNetworkElement(logicalName);
		}
	}

	/**
	 * Create an invocation stream.   
	 * @param logicalName
	 * @return the invocation stream created
	 * @throws WrapperException 
	 */
	public InvocationStream createInvocationStream(String logicalName) throws WrapperException {
		// The element lookup and the session fetch happen before the stream is built, so an
		// unknown logical name fails inside the model before InvocationStreamFactory is reached.
		return InvocationStreamFactory.createStream(networkModel.getNetworkElement(logicalName).getSessionObject()); 
	}

	/**
	 * Create <code>InvocationStream</code> with notification source and notification listener   
	 * @param logicalName
	 * @param notificationListener
	 * @param notificationFilter
	 * @param notificationSources
	 * @param owner
	 * @return the invocation stream created
	 * @throws WrapperException 
	 */
	public InvocationStream createInvocationStream(String logicalName,
			NotificationListener notificationListener,
			NotificationFilter notificationFilter,
			ObjectName	notificationSources[],
			String owner) throws WrapperException {
		// Same lookup as the one-argument overload, but the factory also receives the listener,
		// filter, notification source names and owner string, so the stream can carry
		// notifications from those sources to the listener.
		return InvocationStreamFactory.createStream(networkModel.getNetworkElement(logicalName).getSessionObject(),
				notificationListener,
				notificationFilter,
				notificationSources, owner);
	}


	/** This method returns the session object of the given logical name. 
	 * 
	 * @param logicalName
	 * @return the session object correspondent to the name
	 * @throws WrapperException 
	 */
	public SessionObject getSessionObject(String logicalName) throws WrapperException {
		// Returns the session of the element found by logical name; what happens for an unknown
		// name is decided by NetworkModel.getNetworkElement.
		return networkModel.getNetworkElement(logicalName).getSessionObject();
	}
	
	/**
	 * This method returns the CM names which are connected to this SCE.
	 * @param logicalName the SCE logical name
	 * @return the array which contains the CM names.
	 * @throws WrapperException
	 */
	public String[] getCMNamesConnectedToSE(String logicalName) throws WrapperException{
		// Looks up the element, then asks it for the CM names. The model only finds the element,
		// and the element itself builds the array.
		return networkModel.getNetworkElement(logicalName).getCMNamesConnectedToSE();
	}

	/** 
	 * Gets heart beat periods for the sessions of the given network elements 
	 * @param logicalNames The names of the network elements
	 * @return heart beat period for each session 
	 */
	public int[] getHeartBeatPeriods(String[]logicalNames) {
		// The result is produced by the model from the given names; the array order follows
		// whatever order the model uses for logicalNames.
		return networkModel.getHeartBeatPeriods(logicalNames);
	}

	/** 
	 * Sets heart beat periods for the sessions of the given network elements 
	 * @param logicalNames The names of the network elements
	 * @param periods The heart beat periods
	 */
	public void setHeartBeatPeriods(String[]logicalNames,int[] periods) {
		// Both arrays go to the model together, so it can pair each name with the period at the
		// same position.
		networkModel.setHeartBeatPeriods(logicalNames,periods);
	}
	/** 
	 * 
	 * @param logicalName
	 * @return the network element type
	 */
	String getElementType(String logicalName) {
		// Wraps the single name in a one-element array for the bulk getElementTypes call and
		// returns slot 0. The connection listener uses it to tag each outgoing notification with
		// the element's type.
		return networkModel.getElementTypes(new String[]{logicalName})[0];
	}

	/**
	 * Removes the scheduled quarantine check by its task name through the scheduler MBean. Any
	 * failure, such as the scheduler not being registered, is logged and swallowed so that
	 * stopMBean can go on to stop the model.
	 */
	private void removeQuarantineMngTaskFromScheduler() {
		try {
			// The signature array must match the parameter types exactly, because the MBean server
			// chooses the scheduler operation by name and signature.
			getMBeanServer().invoke(MBeanNames.SCHEDULER,"removeTasks",new Object[]{QUARANTINE_MNG_TASK_NAME},	
					new String[]{"java.lang.String"});
		} catch (Exception e) {
			logcat.error(e,e);
		}
	}

	/**
	 * Registers a recurring task that makes the scheduler call checkQuarantineOfAllElements on
	 * this MBean's ObjectName every QUARANTINE_MNG_TASK_INTERVAL. Errors are logged, not thrown,
	 * so registration of this MBean still completes if the scheduler is unavailable.
	 */
	private void addQuarantineMngTaskToScheduler() {
		try {
			// The Long, Integer and Boolean wrappers line up with the primitive long, int and
			// boolean names in the signature array. The operation name string must match the
			// public method name here, or the scheduled call will not resolve.
			getMBeanServer().invoke(MBeanNames.SCHEDULER,"addSimpleRecurringTask",new Object[]{
					QUARANTINE_MNG_TASK_NAME,getObjectName(),"checkQuarantineOfAllElements",new Long(QUARANTINE_MNG_TASK_INTERVAL),new Integer(1),new Boolean(true)
			},	
			new String[]{"java.lang.String","javax.management.ObjectName","java.lang.String","long","int","boolean"});
		} catch (Exception e) {
			logcat.error(e,e);
		}
	}

	/** 
	 * Check the quarantine state of all elements 
	 */
	public void checkQuarantineOfAllElements() {
		// Called by the recurring scheduler task set up in postAllRegister, as well as by any
		// direct JMX caller.
		networkModel.checkQuarantineOfAllElements();
	}

	/** 
	 * Quarantine the given network element. 
	 * @param logicalName The name of the network element
	 * @param reason Describes the reason for quarantining the network element
	 */
	public void quarantine(String logicalName,String reason) {
		// Delegates to the model; the reason string is passed through unchanged.
		networkModel.quarantine(logicalName, reason);
	}

	/** 
	 * 
	 * @param logicalName The name of the network element
	 * @return The quarantine state of the given network element
	 */
	public int getQuarantineState(String logicalName) {
		// Returns the model's integer quarantine state for the element; the meaning of each value
		// is defined by NetworkModel.
		return networkModel.getQuarantineState(logicalName);
	}

	/** 
	 * 
	 * @param logicalName The name of the network element
	 * @return The quarantine end time of the given network element
	 */
	public long getQuarantineEndTime(String logicalName) {
		// End of the current quarantine period as reported by the model, which the MBean operation
		// info describes as meaningful only while the element is quarantined.
		return networkModel.getQuarantineEndTime(logicalName);
	}

	/** 
	 * 
	 * @param logicalName The name of the network element
	 * @return The post quarantine end time of the given network element
	 */
	public long getPostQuarantineEndTime(String logicalName) {
		// End of the post-quarantine period as reported by the model, which the MBean operation
		// info describes as meaningful only in that state.
		return networkModel.getPostQuarantineEndTime(logicalName);
	}

	/**
	 * Refresh the connection with a clean user context. The quarantine state
	 * of the element is reset first.
	 * @param logicalName logical name of the network element to reset its connection
	 * @return true when the method was successful, otherwise false
	 * @throws ElementAlreadyBeingConnectedException
	 * @throws InterruptedException
	 * @throws IllegalStateException
	 * @throws WrapperException
	 */
	public boolean resetConnection(String logicalName) throws ElementAlreadyBeingConnectedException, InterruptedException, IllegalStateException, WrapperException, ListenerNotFoundException {
		// Name validation comes before the permission check, so a null name always gives
		// IllegalArgumentException, whatever the connect state.
		if(logicalName == null) {
			throw new IllegalArgumentException("logicalName can't be null");
		}

		if(!isConnectAllowed) {
			throw new IllegalStateException("connecting to the network elements is not allowed");
		}
		// The quarantine state is cleared before the reconnect, so the fresh connection attempt
		// starts from a reset quarantine state rather than an earlier one. The boolean result
		// comes straight from the model's resetConnection.
		networkModel.resetQuarantineState(logicalName);
		return networkModel.resetConnection(logicalName);
	}

	/**
	 * Removes the network element from the network model
	 * @param logicalName The logical name of the network element to remove
	 */
	public void removeNetworkElement(String logicalName) {

		// The element is removed from the model first and only then logged. If the model throws,
		// no removal is logged.
		networkModel.removeNetworkElement(logicalName);

		logcat.info("removeNetworkElement:: logical name="+logicalName);
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("NetworkModelMBean.removeElement",
				new String[]{logicalName}));
	}

	/**
	 * Checks whether the type to check is a sub element of the wanted type
	 * @param wantedType
	 * @param typeToCheck
	 */
	public static boolean isOfType(String wantedType,String typeToCheck) {
		// Both strings must be exact members of NetworkElement.NE_TYPES, or
		// IllegalArgumentException is thrown before any comparison. A null argument fails with
		// NullPointerException inside the check.
		checkTypeString(wantedType);
		checkTypeString(typeToCheck);

		// "all" as the wanted type matches everything. "all" as the checked type matches only when
		// "all" is also wanted, which the line above already handled, so it is false here.
		if(wantedType.equals("all")) return true;
		if(typeToCheck.equals("all")) return false;

		// Subtyping is a prefix test. For example, wanted "A" and checked "AB" gives true, wanted
		// "AB" and checked "A" gives false, and equal strings give true.
		return (typeToCheck.startsWith(wantedType));
	}

	/**
	 * Linear, case-sensitive scan of NetworkElement.NE_TYPES; returns on the first exact match and
	 * otherwise reports the offending string in the exception message.
	 */
	private static void checkTypeString(String typeString) throws IllegalArgumentException {
		for(int i = 0;i < NetworkElement.NE_TYPES.length;i++) {
			if(typeString.equals(NetworkElement.NE_TYPES[i])) return;
		}

		throw new IllegalArgumentException("Invalid type " + typeString);
	}

	/**
	 * @param type the type used as a filter
	 * @return the logical names of the network elements of the given type
	 */
	public String[] getNetworkElementsNames(String type) {
		// Returns the logical names of elements whose type the model accepts for the given filter
		// type.
		return networkModel.getNetworkElementsNameVector(type);
	}

	public String[] getNetworkElementName(String sceCfgName) {
		// Maps a configuration-side name to the model's full element names. The result is an
		// array, because the model may return more than one name for a single configuration name.
		return networkModel.getNetworkElementName(sceCfgName);
	}

	public String getNetworkElementNameByIp(String ipAddress) {
		// Reverse lookup from an IP address string to a logical name, done entirely by the model.
		return networkModel.getNetworkElementNameByIp(ipAddress);
	}


	/**
	 * Invokes a method on one or more elements of this network model. 
	 * @param logicalNames
	 * @param objectName
	 * @param operationName
	 * @param params
	 * @param signature
	 * @return the return value of the invoked method
	 * @throws InstanceNotFoundException 
	 * @throws ReflectionException 
	 * @throws MBeanException  
	 */
	public Object invokeElement(String[] logicalNames, ObjectName objectName, String operationName,
			Object[] params, String[] signature) 
	throws InstanceNotFoundException, MBeanException, ReflectionException {
		// Passes a null inspector, so unlike invokeOnNetworkElements no result filtering or
		// transformation is requested from the model.
		return networkModel.invoke(logicalNames,null,objectName,operationName,params,signature);
	}



	/** 
	 * @return A new proxy to that MBean
	 */
	public NetworkModelProxy createProxy() {
		// The MBean server is cast to ProxyHandler, so this call throws ClassCastException if the
		// hosting server does not implement that interface. The proxy targets this MBean's own
		// ObjectName.
		return new NetworkModelProxyImpl((ProxyHandler)getMBeanServer(),getObjectName());
	}


	/** 
	 * @return A set of mediators to all network elements
	 * @throws Exception 
	 */
	public NetworkElementMediator[] createNetworkElementMediators() throws Exception {
		// A null filter is passed to the model. The names returned here decide which elements get
		// mediators.
		String[] elementsNames = networkModel.getNetworkElements(null);
		Vector result = new Vector();
		for(int i = 0;i < elementsNames.length;i++) {
			// The lookup sits outside the try block, so a lookup failure aborts the whole call.
			// Only IllegalArgumentException from the mediator constructor is caught.
			NetworkElement element = networkModel.getNetworkElement(elementsNames[i]);
			try {
			NetworkElementMediatorImpl med = new NetworkElementMediatorImpl(getMBeanServer(),element);
			result.addElement(med);
			} catch (IllegalArgumentException x) {
				// An element whose mediator cannot be built is logged and skipped. For example,
				// with three names where the second fails, the result has two mediators, for the
				// first and third names, in that order.
				logcat.error("Failed creating NetworkElementMediator",x);
			}
		}

		
		// Copies the Vector into a typed array by hand, in insertion order, so that callers get
		// NetworkElementMediator[] and not Object[].
		NetworkElementMediator[] elementsResult = new NetworkElementMediator[result.size()];
		for(int i = 0;i < elementsResult.length;i++) {
			elementsResult[i] = (NetworkElementMediator)result.elementAt(i);
		}
		
		
		return elementsResult;
	}
	
	public NetworkElementMediator createNetworkElementMediator( String logicalName ) throws Exception {
		// The null check happens before the try block, so this IllegalArgumentException reaches
		// the caller rather than falling into the catch below, which would build a name-only
		// mediator.
		if( logicalName == null ){
			throw new IllegalArgumentException("NULL logical name was given to createNetworkElementMediator");
		}
		// If either the lookup or the element-based mediator constructor throws
		// IllegalArgumentException, the fallback mediator is built from the logical name alone.
		// The caller therefore gets a mediator even for a name the model does not hold.
		try {
			NetworkElement element = networkModel.getNetworkElement(logicalName);
			return new NetworkElementMediatorImpl(getMBeanServer(),element);
		} catch (IllegalArgumentException x) {
			// Element not found: create a mediator by its logical name only
			return new NetworkElementMediatorImpl(getMBeanServer(), logicalName);
		}
		
	}
	
	

	/**
	 * Invokes a method on the given network elements
	 * @param logicalNames
	 * @param inspector
 	 * @param objectName
	 * @param operationName
	 * @param params
	 * @param signature
	 * @return the results array of the invoked method
	 * @throws ResultNotApprovedException if no result is approved 
	 */
	public Object invokeOnNetworkElements(String[] logicalNames,InvocationResultInspector inspector,ObjectName objectName, 
			String operationName, Object[] params, String[] signature) throws ResultNotApprovedException {
		// The inspector goes to the model along with the target ObjectName and operation details.
		// The model's invoke runs the operation on the named elements and, per the documented
		// contract, throws ResultNotApprovedException when no result is approved.
		return networkModel.invoke(logicalNames, inspector, objectName, operationName, params, signature);
	}

	/******************************************************************
	 * Add a notification listener to the given network elements
	 * @param logicalNames
	 * @param inspector
	 * @param objectName
	 * @param listener
	 * @param filter
	 * @param handback
	 * @return the results array of the invoked method
	 * @throws ResultNotApprovedException if no result is approved 
	 */
	public Object addNotificationListenerToNetworkElements(String[] logicalNames,
			InvocationResultInspector inspector,
			ObjectName objectName, 
			NotificationListener listener, 
			NotificationFilter filter, 
			Object handback) throws ResultNotApprovedException {
		// Forwards the listener, filter and handback with the inspector. The model's result object
		// is returned as is.
		return networkModel.addNotificationListener(logicalNames, inspector, objectName, listener, filter, handback);
	}

	/******************************************************************
	 * Remove a notification listener from the given network elements
	 * @param logicalNames
	 * @param inspector
	 * @param objectName
	 * @param listener
	 * @return the results array of the invoked method
	 * @throws ResultNotApprovedException if no result is approved 
	 */
	public Object removeNotificationListenerFromNetworkElements(String[] logicalNames,
			InvocationResultInspector inspector,
			ObjectName objectName,
			NotificationListener listener) throws ResultNotApprovedException {
		// Removal takes no filter or handback, unlike the add call above.
		return networkModel.removeNotificationListener(logicalNames, inspector, objectName,listener);
	}

	/*******************************************************************
	 * Get an attribute value
	 * @param logicalNames
	 * @param inspector
	 * @param objectName
	 * @param attributeName
	 * @return the results array of the invoked method
	 * @throws ResultNotApprovedException if no result is approved 
	 */
	public Object getAttributeOfNetworkElements(String[] logicalNames,
			InvocationResultInspector inspector,
			ObjectName objectName,
			String attributeName) 
	throws ResultNotApprovedException {
		// Reads one attribute from the given ObjectName on each named element, with the inspector
		// passed on to the model.
		return networkModel.getAttribute(logicalNames,inspector,objectName,attributeName);
	}

	/*******************************************************************
	 * Set an attribute value
	 * @param logicalNames
	 * @param inspector
	 * @param objectName
	 * @param attribute
	 * @return the results array of the invoked method
	 * @throws ResultNotApprovedException if no result is approved 
	 */
	public Object setAttributeOfNetworkElements(String[] logicalNames,
			InvocationResultInspector inspector,
			ObjectName objectName,
			Attribute attribute) throws ResultNotApprovedException {
		// Writes the given Attribute on each named element through the model, with the inspector
		// passed on.
		return networkModel.setAttribute(logicalNames, inspector, objectName, attribute);
	}

	/***************************************************************************
	 * Invoke a batch of operations on the network elements list given
	 * @param logicalNames
	 * @param inspector
	 * @param batch
	 * @return BatchExecutionResult[]
	 * @throws ResultNotApprovedException if no result is approved 
	 */
	public Object invokeBatchOnNetworkElements(String[] logicalNames,
			InvocationResultInspector inspector,
			Batch batch) throws ResultNotApprovedException {
		// The whole batch is handed to the model in one call. The operation info declares the
		// result as BatchExecutionResult[].
		return networkModel.invokeBatch(logicalNames, inspector, batch);
	}

	public String[] getNetworkElements(NetworkElementFilter filter) {
		// The filter is passed through unchanged; the model decides which element names match.
		return networkModel.getNetworkElements(filter);
	}

	/**
	 * Returns the attributes of this network element
	 * @param logicalNames
	 * @param attributes
	 * @return The array of this element attributes
	 */
	public Object[] getNetworkElementAttributes(String[] logicalNames, String[] attributes) {
		// The model pairs the requested attribute names with each named element and returns the
		// values as an Object array.
		return networkModel.getNetworkElementAttributes(logicalNames,attributes);
	}

	/**
	 * Adds a notification listener to the given elements
	 * @param logicalNames
	 * @param objectName
	 * @param listener
	 * @throws InstanceNotFoundException 
	 * @throws ReflectionException 
	 * @throws MBeanException  
	 */
	public void addElementNotificationListener(String[] logicalNames, ObjectName objectName, NotificationListener listener)
	throws InstanceNotFoundException, MBeanException, ReflectionException {
		// Inspector, filter and handback are all null here, so every notification from the
		// ObjectName reaches the listener without model-side filtering and with a null handback.
		networkModel.addNotificationListener(logicalNames, null, objectName, listener, null, null);
	}

	/**
	 * Invokes a session method on one or more elements of this network model. 
	 * @param logicalNames
	 * @param method
	 * @param args
	 * @param signature
	 */
	public void invokeSession(String[] logicalNames, String method, Object[] args, Class[]signature) {
		// Calls a method by name directly on each named element's session object; signature holds
		// Class objects, not the class-name strings used by the JMX-level calls.
		networkModel.invokeSession(logicalNames, method, args, signature);
	}

	//////////////////////////
	// Methods              //
	//////////////////////////



	/**
	 * Handles the parameterless flushToDefaults operation; everything else goes to the superclass.
	 */
	public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		// Only the parameterless flushToDefaults is handled here. The one-argument
		// flushToDefaults(logicalName) and every other operation go to the superclass. Checked
		// exceptions from the flush are wrapped in MBeanException, as the JMX invoke contract
		// requires.
		if(operationName.equals("flushToDefaults") && params.length == 0) {
			try {
				flushToDefaults();
				return null;
			} catch(Exception e) {
				throw new MBeanException(e,e.toString());
			}
		}
		return super.invoke(operationName,params,signature);
	}


	/**
	 * Returns the value of the given attribute; unknown names are passed to the superclass.
	 * @param attributeName
	 * @return Object
	 * @throws AttributeNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * 
	 */
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		// Each name compared below must match a name declared in buildDynamicMBeanInfo exactly,
		// including the spaced names "number of notification listeners" and "is connect allowed".
		// Any other name falls through to the superclass.
		if(attributeName.equals("numberOfNetworkElements")) {
			return new Integer(networkModel.getNumberOfNetworkElements());
		} else if(attributeName.equals("networkElementsDescriptions")) {
			return networkModel.getAllNetworkElementsStrings();
		} else if(attributeName.equals("threadsInExecPool")) {
			return new Integer(networkModel.getThreadsPoolSize());
		} else if(attributeName.equals("networkElementsTypes")) {
			return NetworkElement.NE_TYPES;
		} else if(attributeName.equals("executionModes")) {
			return EXECUTION_MODES;
		} else if(attributeName.equals("networkElementsConnectionState")) {
			return networkModel.getNetworkElementsConnectionStateStrings();
		} else if(attributeName.equals("networkElementsConnectionInfo")) {
			// Each connection info string is wrapped in PRE tags and written back into the array
			// returned by the model. For example, "ne1 connected" becomes "<PRE>ne1
			// connected</PRE>".
			String[] info = networkModel.getAllNetworkElementsConnectionInfo();
			for(int i = 0;i < info.length;i++) {
				info[i] = "<PRE>"+info[i]+"</PRE>";
			}

			return info;
		} else if(attributeName.equals("number of notification listeners")) {
			return (new Integer(getNumberOfNotificationListeners()));
		} else if(attributeName.equals("is connect allowed")) {
			// Reports the same flag that gates connecting, so a caller can read whether the MBean
			// is active or on standby.
			return (new Boolean(isConnectAllowed));
		} 
		return super.getAttribute(attributeName);
	}


	/**
	 * Ensures that the executor threads pool is at least of a specified size.
	 * 
	 * @param n the minimum number of threads in the threads pool
	 * @exception InterruptedException when allocating new threads and the allocation got interrupted
	 */
	public void ensureThreadsPoolIsAtLeast(int n) throws InterruptedException {
		// Grows the model's executor pool to at least n threads; by its documented contract it may
		// block and throw InterruptedException while allocating.
		networkModel.ensureThreadsPoolIsAtLeast(n);
	}

	/**
	 * Ensures the executor threads pool is at most a specified size.
	 * 
	 * @param n the maximum number of threads in the threads pool
	 */
	public void ensureThreadsPoolIsAtMost(int n) throws InterruptedException {
		// Shrinks the model's executor pool to at most n threads.
		networkModel.ensureThreadsPoolIsAtMost(n);
	}

	/** 
	 * Gets the connection state of the given list of network elements 
	 * @param logicalNames
	 * @return the array of connection states of those network elements
	 */
	public int[] getNetworkElementsConnectionStates(String[] logicalNames) {
		// One state per name, as integers from the model, in contrast to the string form returned
		// by the networkElementsConnectionState attribute.
		return networkModel.getNetworkElementsConnectionStates(logicalNames);
	}

	/** 
	 * Gets the last connection failure exceptions given network elements 
	 * @param logicalNames
	 * @return the array of the exceptions
	 */
	public Exception[] getLastConnectionFailureExceptions(String[]logicalNames) {
		// Returns the model's most recent connection failure exception for each given element.
		return networkModel.getLastConnectionFailureExceptions(logicalNames);
	}

	/**
	 * Tries to connect to all network elements that currently are not connected 
	 */
	public void reConnectAllElements() {
		// The recurring reconnect task calls this method. makeStandby removes that task before it
		// clears the flag, and makeActive sets the flag before it adds the task, so scheduled
		// calls do not reach this throw.
		if(!isConnectAllowed) {
			throw new IllegalStateException("connecting to the network elements is not allowed");
		}

		networkModel.reConnectAllElements();
	}

	/** 
	 * Returns the versions of the applications running on the given network elements
	 * 
	 * @param logicalNames
	 * @return the names of applications and their version  
	 */
	public String[] getApplicationVersion(String[] logicalNames) {
		// Application names and versions for the given elements, as strings assembled by the
		// model.
		return networkModel.getApplicationVersion(logicalNames);
	}

	/**
	 * Removes the recurring reconnect task by name; a scheduler failure is logged and not
	 * rethrown, so makeStandby still goes on to disable connecting.
	 */
	private void removeReconnectTaskFromScheduler() {
		try {
			getMBeanServer().invoke(MBeanNames.SCHEDULER,"removeTasks",new Object[]{CONNECT_ELEMENTS_TASK_NAME},	
					new String[]{"java.lang.String"});
		} catch (Exception e) {
			logcat.error(e,e);
		}
	}

	/**
	 * Schedules reConnectAllElements on this MBean every CONNECT_ELEMENTS_TASK_INTERVAL, using the
	 * same six-part signature as the quarantine task. Failures are logged and swallowed, so
	 * makeActive still goes on to reconnect right away.
	 */
	private void addReconnectTaskToScheduler() {
		try {
			getMBeanServer().invoke(MBeanNames.SCHEDULER,"addSimpleRecurringTask",new Object[]{
					CONNECT_ELEMENTS_TASK_NAME,getObjectName(),"reConnectAllElements",new Long(CONNECT_ELEMENTS_TASK_INTERVAL),new Integer(1),new Boolean(true)
			},	
			new String[]{"java.lang.String","javax.management.ObjectName","java.lang.String","long","int","boolean"});
		} catch (Exception e) {
			logcat.error(e,e);
		}
	}


	/******************************
	 * Overridden DynamicMBean Methods 
	 */

	/**
	 * Schedules the periodic quarantine check.
	 */
	public void postAllRegister() {
		// Runs after registration, so getObjectName() is available for the scheduler to target.
		// Only the quarantine task is scheduled here; the reconnect task is added only by
		// makeActive.
		addQuarantineMngTaskToScheduler();
	}

	/**
	 * Errors of the super class start are logged and not thrown.
	 */
	public void startMBean() {
		// Any Throwable from the superclass start, including Errors, is logged and suppressed, so
		// the MBean stays usable even if its base start fails.
		try {
			super.startMBean();
		} catch(Throwable t) {
			logcat.error(t,t);
		}
	}
	/**
	 */
	public void stopMBean() {
		// Order: base stop first, then the quarantine task is unscheduled, then the model is
		// stopped.
		super.stopMBean();
		removeQuarantineMngTaskFromScheduler();
		networkModel.stop();
	}

	/**
	 * Buildup the MBean Info
	 */
	protected void buildDynamicMBeanInfo() {
		// The notification, attribute and operation descriptors are assigned to the inherited
		// fields before the superclass call on the last line of this method. Attribute names here
		// must match the strings tested in getAttribute, and operation names must match the public
		// methods reached through invoke.
		mBeanNotifications = 
			new MBeanNotificationInfo[]  {
				NetworkModelNotification.getNotificationInfo()
		};

		// All attributes are read-only: each is declared readable, not writable, and not an
		// is-getter.
		mBeanAttributes = new MBeanAttributeInfo[]{
				new MBeanAttributeInfo("number of notification listeners",
						"int",
						"number of listeners of notification from this MBean",
						true,false,false),
						new MBeanAttributeInfo("numberOfNetworkElements",
								"int",
								"number of all network elements under this Network Model MBean",
								true,false,false),
								new MBeanAttributeInfo("threadsInExecPool",
										"int",
										"total number of threads in async execution threadas pool (idle + working threads)",
										true,false,false),
										new MBeanAttributeInfo("networkElementsDescriptions",
												"java.lang.String[]",
												"Description strings for each and every network element in this network model",
												true,false,false),
												new MBeanAttributeInfo("networkElementsTypes",
														"java.lang.String[]",
														"Type strings for all network elements",
														true,false,false),
														new MBeanAttributeInfo("networkElementsConnectionState",
																"java.lang.String[]",
																"Conection state of all network elements",
																true,false,false),
																new MBeanAttributeInfo("networkElementsConnectionInfo",
																		"java.lang.String[]",
																		"Conection state of all network elements",
																		true,false,false),
																		new MBeanAttributeInfo("executionModes",
																				"java.lang.String[]",
																				"Execution modes for this network model",
																				true,false,false),
																				new MBeanAttributeInfo("is connect allowed",
																						"boolean",
																						"whether connect is allowed or blocked",
																						true,false,false)
		};

		// Operation metadata for JMX clients; several names here, such as flushToDefaults with a
		// logicalName parameter and the two getNetworkElementProperty overloads, depend on
		// superclass dispatch by name and signature.
		mBeanOperations = new MBeanOperationInfo[] {
				new MBeanOperationInfo("getOperationalStateAgents",
						"",
						null,
						"com.lorsaza.management.framework.agent.OperationalStateAgent[]",
						MBeanOperationInfo.ACTION),
						/**********************************
						 * Network Model Owned commands.
						 ***********************************/
						new MBeanOperationInfo("addNetworkElement",
								"Add a new network element to this network model",
								new MBeanParameterInfo[] {
										new MBeanParameterInfo("host","java.lang.String","The path of the new file (relative to the UM root)"),
										new MBeanParameterInfo("rmiPort","int","The port on which the rim connector server of this network element listens"),
										new MBeanParameterInfo("serviceName","java.lang.String","The RMI service name to use"),
										new MBeanParameterInfo("logicalName","java.lang.String","The logical name of this network element"),
										new MBeanParameterInfo("superuserName","java.lang.String","The name of the superuser to use"),
										new MBeanParameterInfo("superuserPassword","java.lang.String","The password of the superuser"),
										new MBeanParameterInfo("description","java.lang.String","A short description of this network element")
								},
								"void",
								MBeanOperationInfo.ACTION),
								new MBeanOperationInfo("removeNetworkElement",
										"Removes a network element from this network model",
										new MBeanParameterInfo[] {
												new MBeanParameterInfo("logicalName","java.lang.String","The logical name of the network element"),
										},
										"void",
										MBeanOperationInfo.ACTION),
										new MBeanOperationInfo("removeAllElements",
												"Removes all network elements from this network model",
												null,
												"void",
												MBeanOperationInfo.ACTION),
												new MBeanOperationInfo("connectNetworkElement",
														"Connects a network element to the network host",
														new MBeanParameterInfo[] {
																new MBeanParameterInfo("logicalName","java.lang.String","A logicalName to the network element")
														},
														"void",
														MBeanOperationInfo.ACTION),
														new MBeanOperationInfo("createInvocationStream",
																"Creates an invocation stream",
																new MBeanParameterInfo[] {
																		new MBeanParameterInfo("logicalName","java.lang.String","The logical name of the network element")
																},
																InvocationStream.class.getName(),
																MBeanOperationInfo.ACTION),
																new MBeanOperationInfo("createInvocationStream",
																		"Creates an invocation stream",
																		new MBeanParameterInfo[] {
																				new MBeanParameterInfo("logicalName",
																						"java.lang.String",
																						"The logical name of the network element"),
																						new MBeanParameterInfo("notificationListenr",
																								"javax.management.NotificationListener",
																								"The logical name of the network element"),
																								new MBeanParameterInfo("notificationFilter",
																										"javax.management.NotificationFilter",
																										"The logical name of the network element"),
																										new MBeanParameterInfo("notificationSources",
																												"javax.management.ObjectName[]",
																												"The logical name of the network element"),
																												new MBeanParameterInfo("owner",
																														"java.lang.String",
																														"The logical name of the network element")
																		},
																		InvocationStream.class.getName(),
																		MBeanOperationInfo.ACTION),
																		new MBeanOperationInfo("getSessionObject",
																				"gets a session object of a network element",
																				new MBeanParameterInfo[] {
																						new MBeanParameterInfo("logicalName",
																								"java.lang.String",
																								"The logical name of the network element")
																				},
																				SessionObject.class.getName(),
																				MBeanOperationInfo.ACTION),
																				new MBeanOperationInfo("getCMNamesConnectedToSE",
																						"gets CM names related to the network element",
																						new MBeanParameterInfo[] {
																								new MBeanParameterInfo("logicalName",
																										"java.lang.String",
																										"The logical name of the network element")
																						},
																						SessionObject.class.getName(),
																						MBeanOperationInfo.ACTION),
																						new MBeanOperationInfo("getHeartBeatPeriods",
																								"Get configured heart bead periods of sessions to NEs",
																								new MBeanParameterInfo[] {
																										new MBeanParameterInfo("logicalNames","java.lang.String[]","")
																								},
																								"int[]",
																								MBeanOperationInfo.INFO),
																								new MBeanOperationInfo("setHeartBeatPeriods",
																										"Get configured heart bead periods of sessions to NEs",
																										new MBeanParameterInfo[] {
																												new MBeanParameterInfo("logicalNames","java.lang.String[]",""),
																												new MBeanParameterInfo("periods","int[]","")
																										},
																										"void",
																										MBeanOperationInfo.ACTION),
																										new MBeanOperationInfo("isOfType",
																												"Returns true if the type given is a sub type of the wanted type",
																												new MBeanParameterInfo[] {
																														new MBeanParameterInfo("wanted type name","java.lang.String","A type name string"),
																														new MBeanParameterInfo("type name","java.lang.String","A type name string")
																												},
																												"boolean",
																												MBeanOperationInfo.ACTION),
																												new MBeanOperationInfo("resetConnection",
																														"Refresh the connection with a clean user context",
																														new MBeanParameterInfo[] {
																																new MBeanParameterInfo("logicalName","java.lang.String","A logicalName to the network element")
																														},
																														"boolean",
																														MBeanOperationInfo.ACTION),
																														new MBeanOperationInfo("createNetworkElementMediators",
																																"Creates a mediators to the all network elements",
																																new MBeanParameterInfo[0],
																																"com.lorsaza.management.umserver.networkmodel.NetworkElementMediator[]",
																																MBeanOperationInfo.ACTION),
																																new MBeanOperationInfo("createNetworkElementMediator",
																																		"Creates a mediator to the given network element",
																																		new MBeanParameterInfo[] {
																																				new MBeanParameterInfo("logicalName","java.lang.String","A logicalName to the network element")
																																		},
																																		NetworkElementMediator.class.getName(),
																																		MBeanOperationInfo.ACTION),
																																		new MBeanOperationInfo("getNetworkElementsConnectionStates",
																																				"Gets network elements connection states",
																																				new MBeanParameterInfo[] {
																																						new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of valid network element logicalNames")
																																				},
																																				"int[]",
																																				MBeanOperationInfo.ACTION),
																																				new MBeanOperationInfo("getLastConnectionFailureExceptions",
																																						"Gets network connection attempts exceptions",
																																						new MBeanParameterInfo[] {
																																								new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of valid network element logicalNames")
																																						},
																																						"Exception[]",
																																						MBeanOperationInfo.ACTION),
																																						new MBeanOperationInfo("getNetworkElements",
																																								"Gets network elements matching the filter given",
																																								new MBeanParameterInfo[] {
																																										new MBeanParameterInfo("filter","com.lorsaza.management.umserver.networkmodel.NetworkElementFilter","The network element filter")
																																								},
																																								"void",
																																								MBeanOperationInfo.ACTION),
																																								new MBeanOperationInfo("createProxy",
																																										"Create a new proxy for this network model",
																																										null,
																																										"com.lorsaza.management.umserver.networkmodel.NetworkModelProxy",
																																										MBeanOperationInfo.ACTION),
																																										new MBeanOperationInfo("reConnectAllElements",
																																												"Tries to connect to all network elements that currently are not connected",
																																												null,
																																												"void",
																																												MBeanOperationInfo.ACTION),
																																												new MBeanOperationInfo("getNetworkElementsNames",
																																														"Returns a logicalName vector of all network elements",
																																														new MBeanParameterInfo[] {
																																																new MBeanParameterInfo("type","java.lang.String","The type (as a filter) of this network element")
																																														},
																																														"java.lang.String[]",
																																														MBeanOperationInfo.ACTION),
																																														new MBeanOperationInfo("getNetworkElementConnectionString",
																																																"Returns a string describing this element connection state",
																																																new MBeanParameterInfo[] {
																																																		new MBeanParameterInfo("logicalName","java.lang.String","A valid logical name of the network element")
																																																},
																																																"long",
																																																MBeanOperationInfo.ACTION),
																																																new MBeanOperationInfo("getNetworkElementNameByIp",
																																																		"get NE name on a give IP",
																																																		new MBeanParameterInfo[] {
																																																				new MBeanParameterInfo("ipAddress","java.lang.String","A valid ip of the network element")
																																																		},
																																																		"java.lang.String",
																																																		MBeanOperationInfo.ACTION),
																																																		new MBeanOperationInfo("getLastReconnectionTryTime",
																																																				"Returns a long of the last reconnection retry time",
																																																				new MBeanParameterInfo[] {
																																																						new MBeanParameterInfo("logicalName","java.lang.String","A valid logical name of the network element")
																																																				},
																																																				"long",
																																																				MBeanOperationInfo.ACTION),
																																																				new MBeanOperationInfo("getNextReconnectionTryTime",
																																																						"Returns a long of the next reconnection retry time",
																																																						new MBeanParameterInfo[] {
																																																								new MBeanParameterInfo("logicalName","java.lang.String","A valid logical name of the network element")
																																																						},
																																																						"long",
																																																						MBeanOperationInfo.ACTION),
																																																						new MBeanOperationInfo("invokeElement",
																																																								"Invokes an operation on a network element",
																																																								new MBeanParameterInfo[] {
																																																										new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																										new MBeanParameterInfo("objectName","javax.management.ObjectName","The network element object on which to perform the operation"),
																																																										new MBeanParameterInfo("operationName","java.lang.String","A file created by this file manager"),
																																																										new MBeanParameterInfo("parmeters","java.lang.Object[]","an array of parameters to pass to the network element's operation"),
																																																										new MBeanParameterInfo("signature","java.lang.String[]","a signature array for the parameterss given")
																																																								},
																																																								"java.lang.Object[]",
																																																								MBeanOperationInfo.ACTION),
																																																								new MBeanOperationInfo("getElementTypes",
																																																										"A getter for network element types",
																																																										new MBeanParameterInfo[] {
																																																												new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames")
																																																										},
																																																										"java.lang.String[]",
																																																										MBeanOperationInfo.ACTION),
																																																										new MBeanOperationInfo("reconnectAndChangeHostname",
																																																												"Invokes an operation on a network element",
																																																												new MBeanParameterInfo[] {
																																																														new MBeanParameterInfo("logicalName","java.lang.String","Network element logicalName"),
																																																														new MBeanParameterInfo("hostnames","[Ljava.lang.String;","The list of hostnames"),
																																																														new MBeanParameterInfo("numberOfRetries","int","number of times to try to reconnect"),
																																																														new MBeanParameterInfo("signature","long","A sleep period")
																																																												},
																																																												"java.lang.String",
																																																												MBeanOperationInfo.ACTION),

																																																												new MBeanOperationInfo("getSessionMaxReconnectRetries",
																																																														"",
																																																														new MBeanParameterInfo[] {
																																																																new MBeanParameterInfo("logicalName","java.lang.String","Network element logicalName")
																																																														},
																																																														"int",
																																																														MBeanOperationInfo.ACTION_INFO),
																																																														new MBeanOperationInfo("getSessionReconnectPeriod",
																																																																"",
																																																																new MBeanParameterInfo[] {
																																																																		new MBeanParameterInfo("logicalName","java.lang.String","Network element logicalName")
																																																																},
																																																																"long",
																																																																MBeanOperationInfo.ACTION_INFO),

																																																																new MBeanOperationInfo("getNetworkElementAttributes",
																																																																		"Returns the attributes of this network element",
																																																																		new MBeanParameterInfo[] {
																																																																				new MBeanParameterInfo("logicalNames","java.lang.String[]","A logicalName to the network elements whom attributes are wanted"),
																																																																				new MBeanParameterInfo("attributes","java.lang.String[]","the names of the attributes to retreive")
																																																																		},
																																																																		"java.lang.Object[]",
																																																																		MBeanOperationInfo.ACTION),
																																																																		new MBeanOperationInfo("addElementNotificationListener",
																																																																				"Adds a notification listener to the given element",
																																																																				new MBeanParameterInfo[] {
																																																																						new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																						new MBeanParameterInfo("objectName","javax.management.ObjectName","The network element object on which to perform the operation"),
																																																																						new MBeanParameterInfo("notificationListener","javax.management.NotificationListener","The notification listener to add")
																																																																				},
																																																																				"void",
																																																																				MBeanOperationInfo.ACTION),
																																																																				new MBeanOperationInfo("invokeSession",
																																																																						"Invokes a method directly on the session object",
																																																																						new MBeanParameterInfo[] {
																																																																								new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																								new MBeanParameterInfo("operationName","java.lang.String","A file created by this file manager"),
																																																																								new MBeanParameterInfo("parmeters","java.lang.Object[]","an array of parameters to pass to the network element's operation"),
																																																																								new MBeanParameterInfo("signature","java.lang.String[]","a signature array for the parameterss given")
																																																																						},
																																																																						"void",
																																																																						MBeanOperationInfo.ACTION),
																																																																						new MBeanOperationInfo("invokeOnNetworkElements",
																																																																								"Invokes a method on the network elements given",
																																																																								new MBeanParameterInfo[] {
																																																																										new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																										new MBeanParameterInfo("inspector","com.lorsaza.management.umserver.networkmodel.InvocationResultInspector","A filtering and result transformation class"),
																																																																										new MBeanParameterInfo("objectName","javax.management.ObjectName","THe name of the object on which to invoke the operation"),
																																																																										new MBeanParameterInfo("operationName","java.lang.String","A file created by this file manager"),
																																																																										new MBeanParameterInfo("parmeters","java.lang.Object[]","an array of parameters to pass to the network element's operation"),
																																																																										new MBeanParameterInfo("signature","java.lang.String[]","a signature array for the parameterss given")
																																																																								},
																																																																								"java.lang.Object[]",
																																																																								MBeanOperationInfo.ACTION),
																																																																								new MBeanOperationInfo("addNotificationListenerToNetworkElements",
																																																																										"Adds a notification listener to the network elements given",
																																																																										new MBeanParameterInfo[] {
																																																																												new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																												new MBeanParameterInfo("inspector","com.lorsaza.management.umserver.networkmodel.InvocationResultInspector","A filtering and result transformation class"),
																																																																												new MBeanParameterInfo("objectName","javax.management.ObjectName","THe name of the object on which to invoke the operation"),
																																																																												new MBeanParameterInfo("listener","javax.management.NotificationListener","A serializeable listener class"),
																																																																												new MBeanParameterInfo("filter","javax.management.NotificationFilter","an array of parameters to pass to the network element's operation"),
																																																																												new MBeanParameterInfo("handback","java.lang.Object","A serializeable object to be handed back with each notification")
																																																																										},
																																																																										"java.lang.Object[]",
																																																																										MBeanOperationInfo.ACTION),
																																																																										new MBeanOperationInfo("removeNotificationListenerFromNetworkElements",
																																																																												"Removes the notification listener from the network elements given",
																																																																												new MBeanParameterInfo[] {
																																																																														new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																														new MBeanParameterInfo("inspector","com.lorsaza.management.umserver.networkmodel.InvocationResultInspector","A filtering and result transformation class"),
																																																																														new MBeanParameterInfo("objectName","javax.management.ObjectName","THe name of the object on which to invoke the operation"),
																																																																														new MBeanParameterInfo("listener","javax.management.NotificationListener","A serializeable listener class")
																																																																												},
																																																																												"java.lang.Object[]",
																																																																												MBeanOperationInfo.ACTION),
																																																																												new MBeanOperationInfo("getAttributeOfNetworkElements",
																																																																														"Get an attribute value",
																																																																														new MBeanParameterInfo[] {
																																																																																new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																																new MBeanParameterInfo("inspector","com.lorsaza.management.umserver.networkmodel.InvocationResultInspector","A filtering and result transformation class"),
																																																																																new MBeanParameterInfo("objectName","javax.management.ObjectName","THe name of the object on which to invoke the operation"),
																																																																																new MBeanParameterInfo("attributeName","java.lang.String","The name of the attribute")
																																																																														},
																																																																														"java.lang.Object[]",
																																																																														MBeanOperationInfo.ACTION),
																																																																														new MBeanOperationInfo("setAttributeOfNetworkElements",
																																																																																"Set an attribute value",
																																																																																new MBeanParameterInfo[] {
																																																																																		new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																																		new MBeanParameterInfo("inspector","com.lorsaza.management.umserver.networkmodel.InvocationResultInspector","A filtering and result transformation class"),
																																																																																		new MBeanParameterInfo("objectName","javax.management.ObjectName","THe name of the object on which to invoke the operation"),
																																																																																		new MBeanParameterInfo("attribute","javax.management.Attribute","The attribute class")
																																																																																},
																																																																																"java.lang.Object[]",
																																																																																MBeanOperationInfo.ACTION),
																																																																																new MBeanOperationInfo("invokeBatchOnNetworkElements",
																																																																																		"Invoke a batch of operations on the network elements list given",
																																																																																		new MBeanParameterInfo[] {
																																																																																				new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of network element logicalNames"),
																																																																																				new MBeanParameterInfo("inspector","com.lorsaza.management.umserver.networkmodel.InvocationResultInspector","A filtering and result transformation class"),
																																																																																				new MBeanParameterInfo("batch","com.lorsaza.management.framework.client.Batch","The operation batch")
																																																																																		},
																																																																																		"com.lorsaza.management.framework.client.BatchExecutionResult[]",
																																																																																		MBeanOperationInfo.ACTION),
																																																																																		new MBeanOperationInfo("setNetworkElementProperty",
																																																																																				"Sets a property of a network element",
																																																																																				new MBeanParameterInfo[] {
																																																																																						new MBeanParameterInfo("logical name","java.lang.String","A valid element logical name"),
																																																																																						new MBeanParameterInfo("property name","java.lang.String","The name of the property"),
																																																																																						new MBeanParameterInfo("property value","java.lang.String","The value of the property")
																																																																																				},
																																																																																				"java.lang.Object",
																																																																																				MBeanOperationInfo.ACTION),
																																																																																				new MBeanOperationInfo("getNetworkElementProperty",
																																																																																						"Sets a property of a network element",
																																																																																						new MBeanParameterInfo[] {
																																																																																								new MBeanParameterInfo("network element name","java.lang.String","A valid network element name"),
																																																																																								new MBeanParameterInfo("property name","java.lang.String","The name of the property")
																																																																																						},
																																																																																						"java.lang.Object",
																																																																																						MBeanOperationInfo.ACTION),
																																																																																						new MBeanOperationInfo("getNetworkElementPropertyNames",
																																																																																								"Sets a property of a network element",
																																																																																								new MBeanParameterInfo[] {
																																																																																										new MBeanParameterInfo("network element name","java.lang.String","A valid network element name"),
																																																																																										new MBeanParameterInfo("prefix","java.lang.String","The prefix of the names to get")
																																																																																								},
																																																																																								"java.lang.String[]",
																																																																																								MBeanOperationInfo.ACTION),
																																																																																								new MBeanOperationInfo("clearNetworkElementProperties",
																																																																																										"Sets a property of a network element",
																																																																																										new MBeanParameterInfo[] {
																																																																																												new MBeanParameterInfo("network element name","java.lang.String","A valid network element name"),
																																																																																												new MBeanParameterInfo("prefix","java.lang.String","The prefix of the names to get")
																																																																																										},
																																																																																										"void",
																																																																																										MBeanOperationInfo.ACTION),
																																																																																										new MBeanOperationInfo("getNetworkElementProperties",
																																																																																												"Sets a property of a network element",
																																																																																												new MBeanParameterInfo[] {
																																																																																														new MBeanParameterInfo("network element name","java.lang.String","A valid network element name"),
																																																																																														new MBeanParameterInfo("prefix","java.lang.String","The prefix of the names to get")
																																																																																												},
																																																																																												"com.lorsaza.management.common.NameValuePair[]",
																																																																																												MBeanOperationInfo.ACTION),
																																																																																												new MBeanOperationInfo("getNetworkElementProperty",
																																																																																														"Sets a property of a network element",
																																																																																														new MBeanParameterInfo[] {
																																																																																																new MBeanParameterInfo("network element name","java.lang.String","A valid network element name"),
																																																																																																new MBeanParameterInfo("property name","java.lang.String","The name of the property"),
																																																																																																new MBeanParameterInfo("default value","java.lang.String","The default value of the property")
																																																																																														},
																																																																																														"java.lang.Object",
																																																																																														MBeanOperationInfo.ACTION),

																																																																																														new MBeanOperationInfo("flushToDefaults",
																																																																																																"reset a network element back to defaults (and remove it from network model)",
																																																																																																new MBeanParameterInfo[] {
																																																																																																		new MBeanParameterInfo("logicalName", "java.lang.String", "A valid network element name"),
																																																																																																},
																																																																																																"void",
																																																																																																MBeanOperationInfo.ACTION),
																																																																																																new MBeanOperationInfo("ensureThreadsPoolIsAtLeast",
																																																																																																		"Ensures async threads pool is at least of a specified size",
																																																																																																		new MBeanParameterInfo[] {
																																																																																																				new MBeanParameterInfo("size","int","")
																																																																																																		},
																																																																																																		"void",
																																																																																																		MBeanOperationInfo.ACTION),
																																																																																																		new MBeanOperationInfo("ensureThreadsPoolIsAtMost",
																																																																																																				"Ensures async threads pool is at most of a specified size",
																																																																																																				new MBeanParameterInfo[] {
																																																																																																						new MBeanParameterInfo("size","int","")
																																																																																																				},
																																																																																																				"void",
																																																																																																				MBeanOperationInfo.ACTION),
																																																																																																				new MBeanOperationInfo("getApplicationVersion",
																																																																																																						"Gets network elements connection states",
																																																																																																						new MBeanParameterInfo[] {
																																																																																																								new MBeanParameterInfo("logicalNames","java.lang.String[]","An array of valid network element logicalNames")
																																																																																																						},
																																																																																																						"java.lang.String[]",
																																																																																																						MBeanOperationInfo.ACTION),

																																																																																																						new MBeanOperationInfo("applyConfiguration",
																																																																																																								"Applies new configuration",
																																																																																																								new MBeanParameterInfo[] {
																																																																																																										new MBeanParameterInfo("config", "com.lorsaza.management.common.configuration.Configuration",
																																																																																																										"New configuration to apply")
																																																																																																								},
																																																																																																								"com.lorsaza.management.common.configuration.CompleteConfiguration",
																																																																																																								MBeanOperationInfo.ACTION),
																																																																																																								new MBeanOperationInfo("addEventListener",
																																																																																																										"Adds event listener",
																																																																																																										new MBeanParameterInfo[] {
																																																																																																												new MBeanParameterInfo("priority","int","Priority"),
																																																																																																												new MBeanParameterInfo("type","int","Type"),
																																																																																																												new MBeanParameterInfo("listener","java.util.EventListener","Listener"),
																																																																																																												new MBeanParameterInfo("filter","com.lorsaza.management.common.events.EventFilter","Filter")
																																																																																																										},
																																																																																																										"void",
																																																																																																										MBeanOperationInfo.ACTION),
																																																																																																										new MBeanOperationInfo("removeEventListener",
																																																																																																												"Removes event lsitener",
																																																																																																												new MBeanParameterInfo[] {
																																																																																																														new MBeanParameterInfo("priority","int","Priority"),
																																																																																																														new MBeanParameterInfo("type","int","Type"),
																																																																																																														new MBeanParameterInfo("listener","java.util.EventListener","Listener")
																																																																																																												},
																																																																																																												"void",
																																																																																																												MBeanOperationInfo.ACTION),
																																																																																																												new MBeanOperationInfo("getNetworkElementName",
																																																																																																														"Gets NetworkElement full name according to the configutration name",
																																																																																																														new MBeanParameterInfo[] {
																																																																																																																new MBeanParameterInfo("sceCfgName","java.lang.String","sceCfgName"),
																																																																																																														},
																																																																																																														BaseApi.STRING_ARRAY_CLASS_NAME,
																																																																																																														MBeanOperationInfo.ACTION),
																																																																																																														new MBeanOperationInfo("checkQuarantineOfAllElements",
																																																																																																																"check the quarantine state of all elements",
																																																																																																																null,
																																																																																																																"void",
																																																																																																																MBeanOperationInfo.ACTION),
																																																																																																																new MBeanOperationInfo("quarantine",
																																																																																																																		"quarantine a network element",
																																																																																																																		new MBeanParameterInfo[] {
																																																																																																																				new MBeanParameterInfo("logicalName","java.lang.String","network element name"),
																																																																																																																				new MBeanParameterInfo("reason","java.lang.String","reason description")
																																																																																																																		},
																																																																																																																		"void",
																																																																																																																		MBeanOperationInfo.ACTION),
																																																																																																																		new MBeanOperationInfo("getQuarantineState",
																																																																																																																				"retreives the quarantine state of the a network element",
																																																																																																																				new MBeanParameterInfo[] {
																																																																																																																						new MBeanParameterInfo("logicalName","java.lang.String","network element name")
																																																																																																																				},
																																																																																																																				"int",
																																																																																																																				MBeanOperationInfo.ACTION),
																																																																																																																				new MBeanOperationInfo("getQuarantineEndTime",
																																																																																																																						"retreives the quarantine end time (in GMT) of the a network element (relevant only if in quarantine state)",
																																																																																																																						new MBeanParameterInfo[] {
																																																																																																																								new MBeanParameterInfo("logicalName","java.lang.String","network element name")
																																																																																																																						},
																																																																																																																						"long",
																																																																																																																						MBeanOperationInfo.ACTION),
																																																																																																																						new MBeanOperationInfo("getPostQuarantineEndTime",
																																																																																																																								"retreives the post-quarantine end time (in GMT) of the a network element (relevant only if in post-quarantine state)",
																																																																																																																								new MBeanParameterInfo[] {
																																																																																																																										new MBeanParameterInfo("logicalName","java.lang.String","network element name")
																																																																																																																								},
																																																																																																																								"long",
																																																																																																																								MBeanOperationInfo.ACTION)
		};

		// Called last, after the three descriptor arrays are filled.
		super.buildDynamicMBeanInfo();
	}


	/** 
	 * @return MBean description string
	 */
	protected String getMBeanDescription() {
		// Fixed human-readable description of this MBean.
		return "Cisco Service Control's Network Model MBean";
	}

	/** 
	 * @return MBean name 
	 */
	protected String getMBeanName() {
		// Returns the MBEAN_NAME constant.
		return MBEAN_NAME;
	}

	/**
	 * Logs connection state changes of network elements and forwards them
	 * as events and notifications.
	 */
	class ConnectionStateNotificationListener implements NotificationListener,Serializable {
		/**
		 * The notification is cast to ConnectionStateChangeNotification and the handback to String
		 * without checks, so any other notification or handback type raises ClassCastException.
		 */
		public void handleNotification(Notification n, Object handback) {
			ConnectionStateChangeNotification notification = 
				(ConnectionStateChangeNotification)n;
			String logicalName = (String)handback;
			String mode = null;

			// Log and add to user log
			for(int i = 0;i < ConnectionStateChangeNotification.TYPES.length;i++) {
				// The position of the matching type in TYPES selects the case below. Positions 0,
				// 3 and 4 also write user-log entries, while 1 and 2 only write to the diagnostic
				// log. The break after the switch stops the scan at the first match.
				if(notification.getType().equals(ConnectionStateChangeNotification.TYPES[i])) {
					// Found Text
					switch(i) {
					case 0:
						logcat.info("Connection to " + logicalName + " is ready.");
						UserLog.info(UserLogMessages.getCategory(), 
								UserLogMessages.get("NetworkModelMBean.connectionReady",new String[]{logicalName}),false);
						mode = "ready";
						break;
					case 1:
						logcat.info("Connection to " + logicalName + " is halted.");
						mode = "halted";
						break;
					case 2:
						logcat.info("Trying to connect, not yet succeed to " + logicalName);
						mode = "connecting";
						break;
					case 3: 
						logcat.warn("Connection to " + logicalName + " is lost, trying to establish connection...");
						UserLog.warn(UserLogMessages.getCategory(), 
								UserLogMessages.get("NetworkModelMBean.connectionResumed",new String[]{logicalName}),false);
						mode = "recovering-connection";
						break;
					case 4:
						logcat.warn("Connection to " + logicalName + " lost");
						UserLog.warn(UserLogMessages.getCategory(), 
								UserLogMessages.get("NetworkModelMBean.connectionDead",new String[]{logicalName}),false);
						mode = "dead";
						break;
					default:	// do nothing
					}		
					break;
				}
			}
			// A type not found in TYPES still produces a notification, with the raw type in the
			// mode text. For example, "x.y" gives "undefined (x.y)".
			if(mode == null) {
				// Not recognised
				mode = "undefined (" + notification.getType() + ")";
			}
			// For example, a TYPES[2] notification for element "ne1" produces the message
			// "Connection changed to connecting : ne1". getElementType needs the element to still
			// exist in the model when this runs.
			NetworkModelNotification newNotification = new NetworkModelNotification(NetworkModelNotification.NETWORK_ELEMENT_CONNECTION_STATE_CHANGED,logicalName, 
					getElementType(logicalName),
					NetworkModelMBean.this,
			"Connection changed to " + mode + " : " + logicalName);

			String typeString = notification.getType();
			// For the TYPES[4] state, an immediate reset is attempted. A true result sets state 0.
			// A false result leaves the state unset. Any Throwable, including the
			// IllegalStateException thrown on standby, is logged and sets state 1.
			if(typeString.equals(ConnectionStateChangeNotification.TYPES[4])){
				try {
					if(resetConnection(logicalName)){
						newNotification.setConnectionState(0);
					}
				}catch (Throwable t) {
					logcat.error(t,t);
					newNotification.setConnectionState(1);
				}
			}else {
				// For every other type, the connection state is the type's position in TYPES. For
				// example, TYPES[3] gives state 3. An unrecognised type leaves the state at the
				// notification's initial value.
				for(int index=0; index < ConnectionStateChangeNotification.TYPES.length; index++){
					if(ConnectionStateChangeNotification.TYPES[index].equals(typeString)){
						newNotification.setConnectionState(index);
					}
				}
			}
			logcat.info("Sending a new connection state changed event/notification for " + logicalName + " state = " + typeString);

			// The in-process event goes to the model's connection event manager before the JMX
			// notification is sent, and it carries the same connection state value, so both kinds
			// of listener see the same state.
			networkModel.connectionEventManager.updateListeners(
					new NetworkElementEvent(NetworkElementEvent.NETWORK_ELEMENT_CONNECTION_STATE_CHANGED,
							logicalName,newNotification.getConnectionState(),networkModel.getNetworkElement(logicalName).getType()),networkModel,null);
			sendNotification(newNotification);
		}
	}

	/**
	 * 
	 * @param logicalNames array of logical network object names
	 * @return the String array of the network object types.
	 */
	public String[] getElementTypes(String[] logicalNames) {
		// Bulk type lookup that the single-name getElementType helper builds on.
		return networkModel.getElementTypes(logicalNames);
	}

	/** 
	 * Describes what is the status of the network element
	 * @param logicalName the network element whose status we ask for
	 * @return String describing the connection state 
	 */
	public String getNetworkElementConnectionString(String logicalName) {
		// Human-readable connection state of one element, composed by the model.
		return networkModel.getNetworkElementConnectionString(logicalName);
	}

	/**
	 * Returns the next time in which a reconnection try will be made
	 * @param logicalName network element name 
	 * @return the next reconnection try time
	 */
	public long getNextReconnectionTryTime(String logicalName) {
		// Time of the next planned reconnection attempt for the element, as tracked by the model.
		return networkModel.getNextReconnectionTryTime(logicalName);
	}

	/**
	 * Returns the last time in which a reconnection try was made
	 * @param logicalName network element name  
	 * @return the last reconnection try time
	 */
	public long getLastReconnectionTryTime(String logicalName) {
		// Time of the most recent reconnection attempt for the element, as tracked by the model.
		return networkModel.getLastReconnectionTryTime(logicalName);
	}

	/**
	 * Try to reconnect to the server. Change the hostnames and total retries number.
	 * 
	 * @param logicalName
	 * @param hostnames
	 * @param numberOfRetries
	 * @param sleepPeriod
	 * @return the result of the reconnection
	 * @throws InterruptedException 
	 * @throws IllegalStateException 
	 */
	public String reconnectAndChangeHostname(String logicalName,
			String[]hostnames,
			int numberOfRetries,
			long sleepPeriod) 
	throws InterruptedException, IllegalStateException {
		// Gated like the other connect operations. The host names, retry count and sleep period go
		// to the model, which returns a result string.
		if(!isConnectAllowed) {
			throw new IllegalStateException("connecting to the network elements is not allowed");
		}

		return networkModel.reconnectAndChangeHostname(logicalName,hostnames,numberOfRetries,sleepPeriod);
	}

	/***********************
	 * Get session defaults and max retries configuration values
	 */
	/**
	 * @param logicalName network element logicalName
	 * @return Max number of times to try reconnecting to this element
	 */ 
	public int getSessionMaxReconnectRetries(String logicalName) {
		// Maximum reconnect attempts configured for the element's session, read from the model.
		return networkModel.getSessionMaxReconnectRetries(logicalName);
	}


	/**
	 * @param logicalName network element logicalName 
	 * @return Time between session reconnect retries
	 */ 
	public long getSessionReconnectPeriod(String logicalName) {
		// Time between reconnect attempts for the element's session, read from the model.
		return networkModel.getSessionReconnectPeriod(logicalName);
	}

	/** 
	 * Sets a property of a network element
	 * @param logicalName The name of the network element
	 * @param propertyName property name to set
	 * @param propertyValue value of the property
	 * @return Object which was set
	 */
	public Object setNetworkElementProperty(String logicalName, String propertyName, String propertyValue) {
		// Stores the value under the property name for that element and returns the model's
		// result.
		return networkModel.setNetworkElementProperty(logicalName, propertyName, propertyValue);
	}

	/** 
	 * Gets a property of a network element
	 * @param logicalName The name of the network element
	 * @param propertyName the name of the property to get
	 * @return The property with the specified name of that network element
	 */
	public Object getNetworkElementProperty(String logicalName, String propertyName) {
		// Property lookup without a default; what an absent property yields is decided by the
		// model.
		return networkModel.getNetworkElementProperty(logicalName, propertyName);

	}

	/** 
	 * Gets a property of a network element
	 * @param logicalName The name of the network element
	 * @param propertyName the name of the property to get
	 * @param defaultValue
	 * @return The property with the specified name of that network element
	 */
	public Object getNetworkElementProperty(String logicalName, String propertyName, String defaultValue) {
		// Same lookup, with defaultValue passed so the model can use it when the property is
		// absent.
		return networkModel.getNetworkElementProperty(logicalName, propertyName, defaultValue);
	}

	/** 
	 * Gets the names of sub-properties
	 * 
	 * @param logicalName The name of the network element
	 * @param prefix The required prefix of the names
	 * @return String[] with the names of the properties.
	 */
	public String[] getNetworkElementPropertyNames(String logicalName, String prefix) {
		// Names of the element's properties that start with the given prefix.
		return networkModel.getNetworkElementPropertyNames(logicalName, prefix);
	}

	/** 
	 * Clears whole or part of the properties of a network element
	 * @param logicalName The name of the network element
	 * @param prefix the prefix of the properties to clear
	 */
	public void clearNetworkElementProperties(String logicalName, String prefix) {
		// Clears the element's properties under the prefix; the model decides how broad a prefix
		// clears.
		networkModel.clearNetworkElementProperties(logicalName, prefix);
	}

	/** 
	 * Return properties of a network element under a certain prefix.
	 * @param logicalName The name of the network element
	 * @param prefix filter of the properties to get
	 * @return NameValuePair[] with key,value pairs. 
	 */
	public NameValuePair[] getNetworkElementProperties(String logicalName, String prefix) {
		// Name and value pairs of the element's properties under the prefix, in the model's order.
		return networkModel.getNetworkElementProperties(logicalName, prefix);

	}

	/**
	 * Removes all network elements from the network model.
	 */
	public void removeAllElements() {

		// The model is emptied before the user log entry is written, so a failure in the model
		// leaves no removal entry.
		networkModel.removeAllNetworkElements();
		logcat.info("Removed all network elements from network model");
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("NetworkModelMBean.removeAll"));
	}


	/**
	 * Resets all network elements of the network model back to defaults.
	 */

	public void flushToDefaults() throws Exception {
		// The user log entry is written before the flush, so it appears even if the model's flush
		// throws. This MBean is passed to the model along with the request.
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("NetworkModelMBean.defaultsAll"));
		networkModel.flushToDefaultsAllElements(this);
	}


	/**
	 * Resets one network element back to defaults.
	 */
	public void flushToDefaults(String logicalName)  throws Exception {
		// The user log entry for this element is written first, then the model resets it, with
		// this MBean passed along.
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("NetworkModelMBean.defaults",new String[]{logicalName}));
		networkModel.flushToDefaults(logicalName,this);
	}


	/*************************************************
	 * getConfiguration of this MBean
	 */
	/** Fills this MBean's part of the given configuration. 
	 * @param templateConfig configuration to fill 
	 */
	public void getConfiguration(CompleteConfiguration templateConfig) {
		// The model writes this MBean's settings into the supplied configuration object.
		networkModel.getConfiguration(templateConfig);
	}

	/** Validates the given configuration of this MBean.
	 * A validation must be returned using the return value.
	 */
	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		logcat.debug("starting validateConfiguration");
		// isBoot is not passed on, so validation at boot and at runtime take the same path in the
		// model.
		return networkModel.validateConfiguration(cfg);
	}

	///////////////////////////////////
	// Methods Implementing ConfigurationParticipant
	//////////////////////////////////
	public void getConfigurationKeys(CompleteConfiguration cfg) {
		// The model contributes the configuration keys it owns to cfg.
		networkModel.getConfigurationKeys(cfg);
	}

	private CompleteConfiguration getConfiguration() {
		return networkModel.getConfiguration();
	}

	/** Applies the given configuration of this MBean.
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		// The model receives the current connect permission instead of isBoot, so elements created
		// from the configuration follow the active or standby state. Afterwards the cached map is
		// pointed at the model's own networkElements map.
		networkModel.applyConfiguration(cfg, isConnectAllowed);
		networkElements = networkModel.networkElements;
	}

	public Map getNeworkElements(){
		CompleteConfiguration cfg = null;
		try {
			// Loads the named configuration file through LegUtils. Only IllegalArgumentException
			// is caught; in that case the failure is logged and cfg remains null when it is handed
			// to applyConfiguration.
			cfg = LegUtils.loadConfigFile("p3sm.cfg", true);
		}
		catch(IllegalArgumentException ex) {
			logcat.info("load config failed");
		}
		// Applying the configuration again refreshes the networkElements field before it is
		// returned.
		applyConfiguration(cfg,false);
		return networkElements;
	}

	//////////////////////////////////////
	// Required interface for         //
	// OperationalStateParticipant    //
	//////////////////////////////////////
	public OperationalStateAgent[] getOperationalStateAgents()
	{
		// This MBean is its own single operational state agent.
		return (new OperationalStateAgent[]{this});
	}

	//////////////////////////////////////////////
	// Required interface for                   //
	// OperationalStateAgent                    //
	//////////////////////////////////////////////

	/** description of the state of the system.
	 */
	public int getState() {
		// Returns the constant 0 in every case.
		return 0;
	}

	/** description of the internal condition of the system.
	 */
	public int monitor() {
		// Returns the constant 0 in every case.
		return 0;
	}

	public String getDescription() {
		return new String("Handles the connectios to the SCEs");
	}

	public int makeActive() {
		// Only acts when on standby; a second call while active returns 0 without doing anything.
		// Order: permission is enabled first, then the reconnect task is scheduled, then an
		// immediate reconnect runs, so a scheduled call never finds connecting blocked.
		if (!isConnectAllowed){
			try {
				enableConnect( true );
			} catch (Exception x) {
				logcat.error("makeActive failed to enableConnect(true)", x);
				// Returns 1 if enabling fails; the task has not been scheduled yet at that point.
				return 1;
			}
			addReconnectTaskToScheduler();
			try {
				reConnectAllElements();
			} catch (Exception e) {
				logcat.error("makeActive failed to reConnectAllElements()", e);
				// Returns 1 if the immediate reconnect fails, but connecting stays enabled and the
				// recurring task stays scheduled, so later scheduled attempts continue.
				return 1;
			}
		}
		return 0;
	}

	public int makeStandby() {
		// Only acts when active. The reconnect task is removed before connecting is disabled, so
		// the scheduler cannot call reConnectAllElements after the flag is cleared.
		if (isConnectAllowed){
			removeReconnectTaskFromScheduler();
			try {
				enableConnect( false );
			} catch (Exception e) {
				logcat.error("makeAcive failed to enableConnect(false)", e);
				// Returns 1 when disabling fails. The reconnect task has already been removed and
				// the flag is still true.
				return 1;
			}
		}
		return 0;
	}

	public String getName() {
		return "Network-Model";
	}

	/** Current error
	 * 
	 */
	public String getCurrentError() {
		// Always null; no error is tracked.
		return null;
	}

	/////////////////////////////////////////
	// Private methods                     //
	/////////////////////////////////////////
	/**
	 * Turns connecting on or off on all elements of the network model.
	 * 
	 */
	private void enableConnect( boolean onOff ) {
		// A request that matches the current state does nothing. The flag is updated only after
		// the model call returns, so if the model throws, isConnectAllowed keeps its old value.
		if( isConnectAllowed != onOff ) {
			networkModel.enableConnectOnAllElements( onOff );
			isConnectAllowed = onOff;
		}
	}

	public void addEventListener( int priority, int type, EventListener listener, EventFilter filter ) throws IllegalArgumentException {
		// The priority, type, listener and filter go to the model's event handling, which is where
		// connection events from the inner listener are delivered.
		networkModel.addEventListener( priority, type, listener, filter );
	}

	public void removeEventListener( int priority, int type, EventListener listener ) throws Exception {
		// Removal is matched by priority, type and listener; no filter is needed.
		networkModel.removeEventListener( priority, type, listener );
	}
}
