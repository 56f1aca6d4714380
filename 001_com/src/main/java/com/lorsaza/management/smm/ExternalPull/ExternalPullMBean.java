/*
 * Relays subscriber operations from the SMM MBean to locally registered pull clients, over two
 * independent paths: IPv4 and IPv6. Registering the first client on a path creates a bounded
 * ObjectFIFO. It then passes that queue and this object to the SMM MBean through a JMX invoke, and
 * starts a receiver thread. The thread takes each ExternalOperation off the queue and gives it to
 * every client whose isOperationSupported accepts the operation's capabilities. Removing the last
 * client of a path unregisters from the SMM MBean and waits up to receiveTimeout milliseconds for
 * that path's thread to end. The two capability flags are shared by both paths.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.HashMap;
import java.util.Iterator;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class ExternalPullMBean extends ExtendedMBean implements ConfigurationParticipant, ExternalPullApi  {

	public ExternalPullMBean() {}
	
	protected boolean register() {
		try {
			// The target is chosen from the agent delegate's entityType: "SM" in any case selects
			// SMM, and anything else selects SMM_AGENT. A failure here, including a null
			// entityType, is caught below and makes register return false.
			String entityType = (String)getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
			ObjectName objectName = (entityType.equalsIgnoreCase("SM") ? MBeanNames.SMM : MBeanNames.SMM_AGENT);
			// JMX resolves the target operation by these type names, so they must match its
			// parameter types in the same order as params.
			String signature[] = {"com.lorsaza.management.common.threads.ObjectFIFO", "com.lorsaza.management.smm.ExternalPull.ExternalPullApi"};
			Object params[] = {queue, this};
			
			getMBeanServer().invoke(objectName, "registerExternalPull", params, signature);

		} catch (Exception e) {
			logcat.error("Cannot register on SMM MBean", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Unlike register, the IPv6 path always targets MBeanNames.SMM, whatever the entity type.
	 */
	protected boolean registerIPv6()
	{
	  try
	  {
	    String signature[] = {"com.lorsaza.management.common.threads.ObjectFIFO", "com.lorsaza.management.smm.ExternalPull.ExternalPullApi"};
	    Object params[] = {ipv6Queue, this};
	    
	    getMBeanServer().invoke(MBeanNames.SMM, "registerIPv6ExternalPull", params, signature);
	  }
	  catch (Exception e)
	  {
	    logcat.error("registerIPv6: Cannot register on SMM MBean", e);
	    return false;
	  }
	  return true;
	}
	
	protected void unregister() {
		try {
			String entityType = (String)getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
			ObjectName objectName = (entityType.equalsIgnoreCase("SM") ? MBeanNames.SMM : MBeanNames.SMM_AGENT);
			String signature[] = {};
			Object params[] = {};
			
			getMBeanServer().invoke(objectName, "unregisterExternalPull", params, signature);
		} catch (Exception e) {
			logcat.error("Cannot unregister from SMM MBean", e);
		}
	}
	
	protected void unregisterIPv6()
	{
	  try
	  {
	    String signature[] = {};
	    Object params[] = {};
	    
	    getMBeanServer().invoke(MBeanNames.SMM, "unregisterIPv6ExternalPull", params, signature);
	  }
	  catch (Exception e)
	  {
	    logcat.error("unregisterIPv6 : Cannot unregister from SMM MBean", e);
	  }
	}
	
	
	/**
	 * The wait is bounded by receiveTimeout, so a false return only loops back to check
	 * signalStop. A stop request is therefore noticed within about one timeout, even when nothing
	 * arrives.
	 */
	protected void startThread() {
		receiveThread = new Thread("ExternalPullReceiver") {
			
			public void run() {
				while (!signalStop) {
					try {
						if (queue.waitWhileEmpty(receiveTimeout)) {
							ExternalOperation operation = (ExternalOperation)queue.remove();
							handleSubscriber(operation);
						}
					} catch (InterruptedException e) {
						logcat.error("ExternalPull receiver thread was interrupted", e);
						break;
					} catch (Throwable t) {
						// Any error thrown by a client ends this thread for good; only a later
						// deinit followed by init starts a new one.
						logcat.error("Got unexpected throwable - receiveThread is terminated", t);
						break;
					}
				}
				// Clearing the flag lets deinit skip the join, or see after the join that the
				// thread has ended.
				isThreadRunning = false;
			}
		};
		receiveThread.start();
	}
	
	protected void startIPv6Thread()
	{
	  ipv6ReceiverThread = new Thread("ExternalPullIPv6Receiver")
	  {

	    public void run()
	    {
	      while (!stopIPv6Queue)
	      {
	        try
	        {
	          if (ipv6Queue.waitWhileEmpty(receiveTimeout))
	          {
	            ExternalOperation operation = (ExternalOperation)ipv6Queue.remove();
	            handleIPv6Subscriber(operation);
	          }
	          // Only the two exception paths fall through to the break, which ends the loop.
	          continue;
	        }
	        catch (InterruptedException e)
	        {
	          logcat.error("ExternalPull IPv6 receiver thread was interrupted", e);
	        }
	        catch (Throwable t)
	        {
	          logcat.error("Got unexpected throwable - ipv6ReceiverThread is terminated", t);
	        }
	        break;
	      }
	      isIPv6ThreadRunning = false;
	    }
	  };
	  ipv6ReceiverThread.start();
	}

	protected void init() {
		// The queue must exist before register, because its reference is what the SMM MBean is
		// given to fill. Its capacity is read from queueSize at this moment.
		queue = new ObjectFIFO(queueSize, false, "ExternalPullQueue");
		
		// When registration fails, no thread is started, but the caller still marks the path as
		// initialized.
		if (register()) {
			signalStop = false;
			startThread();
			isThreadRunning = true;
		}
	}
	
	protected void initIPv6()
	{
	  ipv6Queue = new ObjectFIFO(queueSize, false, "ExternalPullIPv6Queue");
	  
	  if (registerIPv6())
	  {
	    stopIPv6Queue = false;
	    startIPv6Thread();
	    isIPv6ThreadRunning = true;
	  }
	}
	
	protected void deinit() {
		// Setting the stop flag first and then unregistering stops new operations from arriving
		// while the loop winds down. The join then waits at most receiveTimeout milliseconds.
		signalStop = true;
		//wait for the activity to terminate
		unregister();
		try {
			if (isThreadRunning) { 

				receiveThread.join(receiveTimeout);
				if (isThreadRunning) {
					logcat.warn("thread is still alive even after stop signal and wait");
				}
			}
		} catch (InterruptedException e) {
			logcat.warn("thread was interrupted during shutdown", e);
		}
		receiveThread = null;
		//Do not delete the received subscriber logouts data from the queue on deinit.
		
	}
	
	protected void deinitIPv6()
	{
	  stopIPv6Queue = true;
	  unregisterIPv6();
	  try
	  {
	    if (isIPv6ThreadRunning)
	    {
	      ipv6ReceiverThread.join(receiveTimeout);
	      if (isIPv6ThreadRunning)
	        logcat.warn("thread is still alive even after stop signal and wait");
	    }
	  }
	  catch (InterruptedException e)
	  {
	    logcat.warn("thread was interrupted during shutdown", e);
	  }
	  ipv6ReceiverThread = null;
	}
	
	/**
	 * Each path is torn down only if it was initialized, before the base class stops.
	 */
	public void stopMBean() {
		if (isInit) {
			deinit();
			isInit = false;
		}
		if (isIPv6Init)
		{
		  deinitIPv6();
		  isIPv6Init = false;
		}
		super.stopMBean();
	}
	
	
	public void registerExternalPullClient(String clientName, ExternalPullClient client) {

		// The capability flags are ORed in, so a client can turn them on but never off. They are
		// reset only when every client of both paths has unregistered.
		isAutoLogoutEnabled |= client.isOperationSupported(2L);
		isIntroducedPullEnabled |= client.isOperationSupported(131073L);
		// init runs before the client is added, so operations already dispatched by then do not
		// reach this client. A second registration under the same name replaces the earlier
		// client.
		if (!isInit) {
			init();
			isInit = true;
		}
		synchronized (dispatcherClients) {
			dispatcherClients.put(clientName, client);
		}
	}
	
	/**
	 * Any call that leaves the map empty runs deinit again, even when the name was unknown.
	 */
	public void unregisterExternalPullClient(String clientName) {
		ExternalPullClient removedClient;
		
		synchronized (dispatcherClients) {
			removedClient = (ExternalPullClient)dispatcherClients.remove(clientName);
			if (dispatcherClients.isEmpty()) {
				deinit();
				isInit = false;
				// Both flags are cleared only when no clients remain on the IPv6 path either.
				if (ipv6DispatcherClients.isEmpty()) {
					isAutoLogoutEnabled = false;
					isIntroducedPullEnabled = false;
				}
			}
			// The missing-client warning is emitted only when debug logging is enabled.
			if (logcat.isDebugEnabled() && removedClient == null) {
				logcat.warn("unregisterExternalPullClient - removing non existent client Name: "+ clientName);
			}
				
		}
	}
	
	public boolean isAutoLogoutEnabled() {
		return isAutoLogoutEnabled;
	}
	
	public boolean isIntroducedPullEnabled() {
		return isIntroducedPullEnabled;
	}
	
	protected void handleSubscriber(ExternalOperation operation) {
		// Dispatch runs on the receiver thread and holds the map lock. Registration and
		// unregistration wait until every matching client has handled the operation. The same
		// operation object goes to each client, in HashMap order, which is unspecified.
		synchronized (dispatcherClients) {
		    Iterator iter = dispatcherClients.values().iterator();
		    while (iter.hasNext()) {
		    	ExternalPullClient nextClient = (ExternalPullClient)iter.next();
		    	if (nextClient.isOperationSupported(operation.getCapabilities())) {
		    		nextClient.handleSubscriber(operation);
		    	}
		    }
		}
	}
	
	/**
	 * Mirrors the IPv4 registration, with its own init flag, queue, thread and client map, but ORs
	 * into the same two capability flags.
	 */
	public void registerExternalPullIPv6Client(String clientName, ExternalPullIPv6Client client)
	{
	  isAutoLogoutEnabled |= client.isOperationSupported(2L);
	  isIntroducedPullEnabled |= client.isOperationSupported(131073L);
	  if (!isIPv6Init)
	  {
	    initIPv6();
	    isIPv6Init = true;
	  }
	  synchronized (ipv6DispatcherClients)
	  {
	    ipv6DispatcherClients.put(clientName, client);
	  }
	}

	public void unregisterExternalPullIPv6Client(String clientName)
	{
	  synchronized (ipv6DispatcherClients)
	  {
		ExternalPullIPv6Client removedClient = (ExternalPullIPv6Client)ipv6DispatcherClients.remove(clientName);
	    if (ipv6DispatcherClients.isEmpty())
	    {
	      deinitIPv6();
	      isIPv6Init = false;
	      // Clears the shared flags only when no IPv4 clients remain registered.
	      if (dispatcherClients.isEmpty())
	      {
	        isAutoLogoutEnabled = false;
	        isIntroducedPullEnabled = false;
	      }
	    }
		if (logcat.isDebugEnabled() && removedClient == null) {
			logcat.warn("unregisterExternalPullIPv6Client - removing non existent client Name: "+ clientName);
		}
	      
	  }
	}

	/**
	 * Same dispatch rule as handleSubscriber, applied to the IPv6 clients under their own lock.
	 */
	protected void handleIPv6Subscriber(ExternalOperation operation)
	{
	  synchronized (ipv6DispatcherClients)
	  {
	    Iterator iter = ipv6DispatcherClients.values().iterator();
	    do
	    {
	      if (!iter.hasNext())
	        break;
	      ExternalPullIPv6Client nextClient = (ExternalPullIPv6Client)iter.next();
	      if (nextClient.isOperationSupported(operation.getCapabilities()))
	        nextClient.handleIPv6Subscriber(operation);
	    } while (true);
	  }
	}

	//Configuration
	public ValidationResult validateConfiguration(CompleteConfiguration configuration,
			boolean isBoot) {
		// Each key is optional, and an absent key is not checked. A present value is checked as an
		// integer between 0 and Integer.MAX_VALUE. Any message other than the success string is
		// recorded as the single error, and the result is set to FAILURE. Checking stops at the
		// first failure, so a bad queue_size means receive_timeout is never examined.
		ValidationResult res = new ValidationResult();
	    String queueSizeProperty = configuration.getProperty(EXTERNAL_PULL_SECTION, QUEUE_SIZE_LABEL, null);
	    String receiveTimeoutProperty = configuration.getProperty(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, null);
	    String retMessage=null;
	    
	    if (queueSizeProperty != null) {
	    	retMessage = ConfigurationUtil.validateIntegerRange(EXTERNAL_PULL_SECTION, QUEUE_SIZE_LABEL, queueSizeProperty, 0, Integer.MAX_VALUE);
	    	if (!retMessage.equalsIgnoreCase("sucess")) {
	    		res.addError(retMessage);
	    		res.setResult("FAILURE");
	    		return res;
	    	}
	    }
	    if (receiveTimeoutProperty != null) {
	    	retMessage = ConfigurationUtil.validateIntegerRange(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, receiveTimeoutProperty, 0, Integer.MAX_VALUE);
	    	if (!retMessage.equalsIgnoreCase("sucess")) {
	    		res.addError(retMessage);
	    		res.setResult("FAILURE");
	    		return res;
	    	}
	    }
		return res;
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		// A missing key gives 1000 for each value. The new queueSize only affects queues created
		// by a later init or initIPv6. receiveTimeout is read again on every wait and join.
		queueSize = cfg.getIntParam(EXTERNAL_PULL_SECTION,QUEUE_SIZE_LABEL,QUEUE_SIZE_DEFAULT);
		receiveTimeout = cfg.getIntParam(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, RECEIVE_TIMEOUT_DEFAULT);
	}

	/**
	 * Writes the current values as strings, for example queue_size "1000". getConfigurationKeys
	 * reuses this, so the keys are listed with their live values.
	 */
	public void getConfiguration(CompleteConfiguration configuration) {
		logcat.debug("Starting getConfiguration");
		configuration.addSection(EXTERNAL_PULL_SECTION);
		configuration.setProperty(EXTERNAL_PULL_SECTION, QUEUE_SIZE_LABEL, queueSize +"");
		configuration.setProperty(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, receiveTimeout +"");
	}

	public void getConfigurationKeys(CompleteConfiguration configuration) {
		getConfiguration(configuration);
	}

	protected String getMBeanName() {
		return MBEAN_NAME;
	}

	protected String getMBeanDescription() {
		return MBEAN_DESCRIPTION;
	}

	/**
	 * All six attributes are read-only. Their names must match the branches in getAttribute, or
	 * reads fall through to the base class.
	 */
	protected void buildDynamicMBeanInfo() {
		mBeanAttributes = new MBeanAttributeInfo[] {
				new MBeanAttributeInfo("clients", "java.lang.String[]", "client names", true, false, false),
				new MBeanAttributeInfo("queueSize", "java.lang.Integer", "Size of the queue for receving messages from the SM", true, false, false),
				new MBeanAttributeInfo("receiveTimeout", "java.lang.Integer", "Timeout while waiting for incoming messages", true, false, false),
				new MBeanAttributeInfo("isReceiveThreadAlive", "java.lang.Boolean", "Indicates whether receiving thread is alive", true, false, false),
				new MBeanAttributeInfo("isAutoLogoutSupported", "java.lang.Boolean", "Indicates whether an auto logout client is registered", true, false, false),
				new MBeanAttributeInfo("isIntroducedPullSupported", "java.lang.Boolean", "Indicates whether an introdcued pull client is registered", true, false, false)
		};
		super.buildDynamicMBeanInfo();
	}
	
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		// Lists only the IPv4 client names.
		if (attributeName.equals("clients")) {
			String retVal[] = new String[dispatcherClients.size()];
			return (String[])dispatcherClients.keySet().toArray(retVal);
		} else if (attributeName.equals("queueSize")) {
			return new Integer(queueSize);
		} else if (attributeName.equals("receiveTimeout")) {
			return new Integer(receiveTimeout);
		} else if (attributeName.equals("isReceiveThreadAlive")) {
			// receiveThread is null before the first init and after each deinit, so false is
			// reported then. Only the IPv4 thread is reported.
			if (receiveThread == null) {
				return Boolean.valueOf(false);
			} else {
				return new Boolean(receiveThread.isAlive());
			}
		} else if (attributeName.equals("isAutoLogoutSupported")) {
			return new Boolean(isAutoLogoutEnabled);
		} else if (attributeName.equals("isIntroducedPullSupported")) {
			return new Boolean(isIntroducedPullEnabled);
		}
		return super.getAttribute(attributeName);
	}
	
	// members
	private boolean stopIPv6Queue = false;
	private boolean isIPv6ThreadRunning = false;
	private boolean isIPv6Init = false;
	private Thread ipv6ReceiverThread = null;
	private HashMap ipv6DispatcherClients = new HashMap();
	private ObjectFIFO ipv6Queue;

	private ObjectFIFO queue;
	private boolean signalStop = false;
	private boolean isThreadRunning = false;
	private boolean isInit = false;
	
	private Thread receiveThread = null;

	/**
	 * Maps a client name to its ExternalPullClient. Every access in register, unregister and
	 * dispatch synchronizes on the map itself.
	 */
	private HashMap dispatcherClients = new HashMap();

	/**
	 * Shared by both paths; each flag is set when any client on either path supports the
	 * corresponding capability.
	 */
	private boolean isAutoLogoutEnabled = false;
	private boolean isIntroducedPullEnabled = false;
	private static final String MBEAN_NAME = "ExternalPull";
	private static final String MBEAN_DESCRIPTION = "External Pull MBean Base Class";

	private static Logger logcat = Logger.getLogger(ExternalPullMBean.class);
	private static final String EXTERNAL_PULL_SECTION = "External Pull";
	private static final String QUEUE_SIZE_LABEL = "queue_size";
	private static final String RECEIVE_TIMEOUT_LABEL = "receive_timeout";
	/**
	 * Used whenever the configuration lacks the key; getIntParam falls back to these values.
	 */
	private final int QUEUE_SIZE_DEFAULT = 1000;
	private final int RECEIVE_TIMEOUT_DEFAULT = 1000;
	private int queueSize = QUEUE_SIZE_DEFAULT;
	private int receiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
	
	
}
