package com.lorsaza.management.framework.agent;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.jdmk.StartableMBean;
import com.lorsaza.management.framework.rmi.UMRmiSocketFactory;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.sun.jdmk.comm.RmiConnectorServer;

import java.io.PrintWriter;
import java.rmi.ConnectIOException;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Extended RMI connector server. 
 * The extended server support:
 * 
 * - Control over agent startup sequence
 * - Retry to bring server up if registration fails
 * - create a unique service name. if a service name is not configured is
 * will be calculated dynamically
 * 
 */
public class ExtendedRmiConnectorServer extends RmiConnectorServer implements StartableMBean, NotificationListener, ExtendedRmiConnectorServerMBean {
	/**
	 * user log
	 */
	private static final String USERLOG_NAME="ExtendedRmiConnectorServer";
	
	/**
	 * log4j
	 */
	private static Logger logcat = Logger.getLogger(ExtendedRmiConnectorServer.class);

	/**
	 * constant prefix for a service name to appear in the RMI registry
	 */
	public static final String SERVICE_NAME_PREFIX = "name=RmiConnectorServer:";

	/**
	 * number of sequential restart failures resulting in reboot (if enabled)
	 */
	private static final int RESTART_AGENT_THRESHOLD = SystemProperties.get("com.lorsaza.rmiserver.startfailures.threshold", 10); // system property key "com.lorsaza.rmiserver.startfailures.threshold"

	/**
	 * max attempts on connect errors
	 */
	private static final int RESTART_MAX_CONNECT_ERRORS = SystemProperties.get("com.lorsaza.rmiserver.restart.maxconnecterrors", 10); // system property key "com.lorsaza.rmiserver.restart.maxconnecterrors"
	
	/**
	 * the amount of mili seconds in RMI Watchdog sleep although
	 * this is the amount of time for sleeping it may take more
	 * than that - for logging purpose
	 */
	private static final int RESTART_SLEEP_AMOUNT = SystemProperties.get("com.lorsaza.rmiserver.restart.sleepamount", 2000); // system property key "com.lorsaza.rmiserver.restart.sleepamount"

	/**
	 * max number of retries to save the registry file
	 */
	private static final int MAX_REG_FILE_SAVE_ATTEMPTS = SystemProperties.get("com.lorsaza.rmiserver.regfile.maxsaveattempts", 5); // system property key "com.lorsaza.rmiserver.regfile.maxsaveattempts"

	/**
	 * to reboot or not to reboot on sequential failures (default is yes) 
	 */
	private boolean enableRestartAgent = SystemProperties.get("com.lorsaza.rmiserver.startfailures.enablewatchdog", true); // system property key "com.lorsaza.rmiserver.startfailures.enablewatchdog"

	/**
	 * start called flag
	 */
	private boolean startCalled = false; 

	/**
	 * indicates whether the delayed start is still in progress
	 */
	private boolean delayedStartOngoing = false;
	
	static AgentRmiSocketFactory socketFactory = null;
	
	/**
	 * reference to the original MBeanserver 
	 * before we replaces it with
	 * ForwarderMBeanServer
	 * (the new one `wraps` it)
	 */
	private MBeanServer originalMBeanServer = null;
	
	/**
	 * reference to the RMI restart thread
	 */
	private RMIRestartThread rmiRestartThread = null;

	/**
	 * user defined flag to determine whether RMI should start on agent
	 * start - default is <code>true</code>
	 */
	private boolean startOnStartup = true;
	
	/**
	 * default user defined flag to determine whether RMI should start on agent
	 * start - default is <code>true</code>
	 */
	private boolean defaultStartOnStartup = true;
	
	/**
	 * user defined default port
	 */
	private int userDefaultPort = 0;

	/**
	 * is RMI configured to run
	 */
	private boolean isConfiguredActive = true;

	/**
	 * RMI service name
	 */
	private String serviceName = null;

	/**
	 * RMI registry object
	 */
	private Registry registry = null;

	int failedRestarts = 0;

	boolean validationErrors = false;
	
	private static final long START_DELAY_IN_MILLIS = 10000; // millisecs

	/**
	 * number of failed attemts to stop RMI server before reboot is called (if enabled) - the first time this number
	 * is reached the restart thread will stop running and will leave the RMI server that way (stopped).
	 */
	public static final int STOP_RETRIES_BEFORE_BOOT = SystemProperties.get("com.lorsaza.rmiserver.stopfailures.threshold", 5); // system property key "com.lorsaza.rmiserver.stopfailures.threshold"

	/**
	 * number of failed attempts to stop RMI before no logs will appear in the RMI restart thread log. all errors here will be fatal since we will
	 * reach the point of forced reboot anyway
	 */
	public static final int STOP_RETRIES_BEFORE_SILENCE = 1; // dont change withouth reading the comment above!!!!!!

	/**
	 * rmi stop retries counter
	 */
	private int rmiStopRetriesCounter = 0;

	/**
	 * should boot when stop retries has reached max
	 */
	private boolean shouldBootAfterStopRetries = SystemProperties.get("com.lorsaza.rmiserver.stopfailures.enablewatchdog" , true); // system property key "com.lorsaza.rmiserver.stopfailures.enablewatchdog"
	
	/**
	 * section in configuration file
	 */
	protected static final String RMI_SECTION = "RMI";
	/**
	 * property in configuration file
	 */
	protected static final String PORT_PROPERTY = "port";
	/**
	 * property in configuration file
	 */
	protected static final String START_PROPERTY = "start";
	/**
	 * property in configuration file
	 */
	protected static final String SERVICE_NAME_PROPERTY = "service_name";
	/**
	 * property in configuration file
	 */
	protected static final String ENABLE_RESTART_AGENT_PROPERTY = "enable_restart";
	/**
	 * property in configuration file
	 */
	protected static final String BOOT_ON_STOP_FAIL_PROPERTY = "boot_after_stop_failures";
	
	/**
	 * CTOR
	 *
	 */
	public ExtendedRmiConnectorServer() {
	}

	/**
	 * CTOR
	 * 
	 * @param port
	 */
	public ExtendedRmiConnectorServer(String port) {
		// The port string must be a decimal integer, otherwise NumberFormatException is thrown.
		// The same value becomes the default that the "default ip rmi-adapter port" command and
		// resetConfiguration restore.
		super(Integer.parseInt(port));
		userDefaultPort = Integer.parseInt(port);
	}

	/**
	 * CTOR
	 * 
	 * @param port
	 * @param serviceName
	 */
	public ExtendedRmiConnectorServer(String port, String serviceName) {
		this(port);
		this.serviceName = serviceName;
	}
	
	/**
	 * CTOR
	 * 
	 * @param port
	 * @param serviceName
	 * @param defaultState
	 */
	public ExtendedRmiConnectorServer(String port, String serviceName, String defaultState) {
		this(port, serviceName);

		// The comparison ignores case. "disabled" turns off startup, configured-active and the
		// default start state. Any other value except "enabled" throws.
		if (defaultState.compareToIgnoreCase("enabled") == 0) { // already the default
			
		} else if(defaultState.compareToIgnoreCase("disabled") == 0) {
			defaultStartOnStartup = false;
			startOnStartup = false;
			isConfiguredActive = false;

		} else {
			throw new IllegalArgumentException("defaultState = '" + defaultState + "', allowed values are 'enabled' or 'disabled'.");
		}
		
		logcat.info("RMI connector is "+defaultState+" by default.");
	}

	/**
	 * startMBean() implementation sets ForwarderMBeanServer and start the
	 * delayed start thread.
	 * 
	 * @see com.lorsaza.management.framework.jdmk.StartableMBean#startMBean()
	 */
	public void startMBean() {
		rmiStopRetriesCounter = 0;
		// The original server is captured only the first time. It is still needed for delegate
		// notifications, agent status queries and reboot calls after the connector has been
		// switched to the forwarder. An invoke failure is rethrown as InvocationException.
		if (!(getMBeanServer() instanceof ForwarderMBeanServer)) {
			originalMBeanServer = getMBeanServer();
			
			logcat.debug("Going to set RMI MBeanserver to ForwarderMBeanServer");

			try {
				ForwarderMBeanServer forwarder = (ForwarderMBeanServer) getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE, "getForwarderMBeanServer", new Object[] {}, new String[] {});
				setMBeanServer(forwarder);
			} catch (Exception e) {
				logcat.debug("wrapping " + e.getClass() + " in InvocationException", e);
				throw new InvocationException(e);
			}
		}

		/*
		 * determine service name - if not configured will use dynamic name
		 * scheme based on agent type
		 */
		setServiceName(internalGetServiceName());
		
		if (!agentIsStarted()) 
		{
			/*
			 * RMI is started before agent finished bootstrapping.
			 * 
			 * after finished bootstrapping the agent delegate
			 * is expected to send an AgentStarted notification.
			 * in case registering for it fails we will invoke creation
			 * of RMI connector server after 'START_DELAY_IN_MILLIS' miliseconds  
			 */
			if (!startCalled)
			{
				startCalled = true;
				
				/* read configuration */
				applyConfiguration(MBeanConfigurationManager.getConfiguration(), true);
			}
			
			try 
			{
				/* register for notifications from agent delegate */
				originalMBeanServer.addNotificationListener(MBeanNames.AGENT_DELEGATE, this, new AgentStartedNotificationFilter(), null);
			} 
			catch (Exception e) 
			{
				logcat.error("RMI connector failed to register to startup notifications. " +
						"will start in " + START_DELAY_IN_MILLIS + " milli seconds", e);
				
				if (startOnStartup)
					startInSeparateThread(START_DELAY_IN_MILLIS);
			}
		} 
		else 
		{
			/*
			 * we are started ... if the agent has finished bootstrapping and
			 * if the user defined start on startup then we can do it immediately
			 */
			if (startOnStartup) 
			{
				startInSeparateThread(0);
			} 
		}
	}

	/**
	 * @return whether the agent has finished starting
	 */
	private boolean agentIsStarted() 
	{
		// Any failure while querying the agent is treated as "not started". startMBean then
		// registers for the startup notification instead of starting at once.
		AgentApi agent = AgentApiFactory.createAgentApi(originalMBeanServer);
		try {
			return ((Boolean) agent.isStarted()).booleanValue();
		} catch (Exception e) {
			logcat.error(e, e);
			return false;
		}
	}
	
	/**
	 * create the agent RMI socket factory for the connector port
	 * 
	 * @see com.lorsaza.management.framework.jdmk.StartableMBean#postAllRegister()
	 */
	public void postAllRegister() {
		socketFactory = AgentRmiSocketFactory.getInstance(getPort());
	}
	
	/**
	 * Unbinds every name in the local registry on port 1099 that starts with lookupString, so a
	 * stale binding from an earlier run is removed before a new bind. If the registry cannot be
	 * listed, the method returns without doing anything. A failed unbind is logged and the loop
	 * goes on with the next entry.
	 */
	void clearRegistryEntries(String lookupString) {
		String[] objects = null;
		
		try
		{
			objects = Naming.list("rmi://127.0.0.1:1099");
		} catch (Throwable t) {
			logcat.debug("List failed - there is not local rmi registry", t);
			return;
		}

		try
		{
			for (int i = 0; i < objects.length; i++) {
				if (("rmi:" + objects[i]).startsWith(lookupString)) {
					logcat.warn("Unbinding " + objects[i] +
							". RMI Connector server either was not shutdown properly " +
							"or there is another agent that is already running.");
	
					try {
						
						Naming.unbind(objects[i]);
					} catch (Throwable tt) {
						logcat.error("Error while unbinding " + objects[i], tt);
					}
				}
			}
		} catch (Throwable t) {
			logcat.error("Error while clearing registry entries ", t);
		}

	}

	/**
	 * Runs on the "RMI delayed start" thread. It replaces any running restart thread first,
	 * because that thread's lookup string is built in its constructor from the current port and
	 * service name. The new thread is started on both the success and the failure path, so the
	 * registry keeps being watched even after a failed start.
	 */
	void delayedStart(long delay) {
		killRestartThread();
		rmiRestartThread = new RMIRestartThread();

		if (delay > 0) {
			try {
				Thread.currentThread().sleep(delay);
			} catch (InterruptedException ignored) {
			}
		}

		/*
		 * clear all entries that bind to the same port in rmi registry
		 */
		clearRegistryEntries(rmiRestartThread.getLookupString());
		logcat.debug("Starting");
		super.start();
		// The loop polls once a second while the state is 3 (starting), for at most 240 polls,
		// which is about four minutes. The warning is logged once, on the eleventh poll, and
		// reports the polls still left. For example, after 11 polls countdown is 229.
		int countdown = 240; // try for 4 minutes
		int attempt = 0;
		while (getState() == STARTING && 
				countdown-- > 0) {
			if (attempt++ == 10) { // warn after 10 sec elapsed
				logcat.warn("Failed creating RMI connector server on port " + getPort() + " - will retry (max" + "=" + countdown + " seconds)");
			}
			logcat.debug("STATE = " + getStateString());
			sleep(1000); // wait 1 sec and retry
		}
		logcat.debug("STATE = " + getStateString());

		// Any state other than 0 (online) counts as a failed start. That includes a start still in
		// state 3 after the countdown runs out.
		if (getState() != ONLINE) {
			String err = "Cannot start the RMI connector server on port " + getPort() + ", Check that the port is not already used";
			logcat.error(err);
			UserLog.error(UserLogMessages.getCategory(),UserLogMessages.get("ExtendedRmiConnectorServer.startError", new String[]{getPort()+"",getHost()}));
			
			// failedRestarts counts consecutive failures and is reset to 0 only on a successful
			// start. With the default threshold of 10, the tenth failure in a row calls bootAgent,
			// but only if enableRestartAgent is set. The RuntimeException is thrown after the
			// watchdog has been started.
			failedRestarts++;
			if (failedRestarts >= RESTART_AGENT_THRESHOLD && enableRestartAgent) {
				bootAgent("failing to restart RMI Server " + failedRestarts + " times.");	
			}
			rmiRestartThread.start();
			throw new RuntimeException(err);
		}

		logcat.info("[RMI Connector] Started on " + getHost() + " port " + getPort());
		UserLog.info(UserLogMessages.getCategory(),UserLogMessages.get("ExtendedRmiConnectorServer.start", new String[]{getPort()+"",getHost()}));
		
		failedRestarts = 0;
		
		/*
		 * now we should patch some threads created by RMI - change priorities
		 * to default.
		 */
		setRMIThreadsPriorityToDefault();
		rmiRestartThread.start();
	}


	/**
	 * Starts from the root thread group and picks the first group whose name contains "RMI". If
	 * none matches, tg1 stays the root group and every thread in the JVM gets priority 5. The
	 * second pass walks all threads from the root again and matches on the thread name
	 * "RmiConnectorServer".
	 */
	private void setRMIThreadsPriorityToDefault() {
		ThreadGroup tg1 = null;

		// go up to the beginning of the tree
		for (tg1 = Thread.currentThread().getThreadGroup(); tg1.getParent() != null; ) {
			tg1 = tg1.getParent();
		}

		ThreadGroup tg[] = new ThreadGroup[tg1.activeGroupCount()];
		tg1.enumerate(tg, true);
		for (int i = 0; i < tg.length; i++) {
			if (tg[i] != null && tg[i].getName().indexOf("RMI") >= 0) {
				tg1 = tg[i];
				break;
			}
		}

		Thread thr[] = new Thread[tg1.activeCount()];
		tg1.enumerate(thr, true);

		for (int i = 0; i < thr.length; i++) {
			if (thr[i] != null) {
				thr[i].setPriority(5);
			}
		}

		// now go up again in order to find the right sub group
		// in which the threads of interest reside ..
		for (tg1 = Thread.currentThread().getThreadGroup(); tg1.getParent() != null; ) {
			tg1 = tg1.getParent();
		}

		thr = new Thread[tg1.activeCount()];
		tg1.enumerate(thr, true);
		for (int i = 0; i < thr.length; i++) {
			if (thr[i] != null && thr[i].getName().indexOf("RmiConnectorServer") >= 0) {
				thr[i].setPriority(5);
			}
		}
	}

	/**
	 * get number of times of consequtive restart failures
	 * this value is reset to 0 on successfull start
	 * 
	 * @return number of restart failures
	 */
	public int getFailedRestartCount() {
		return failedRestarts;
	}

	@Override
	public void start() 
	{
		// Returns without starting if the connector is already configured active. A start is
		// therefore triggered only by a transition from inactive to active. The restart thread
		// calls internalStart directly so that it bypasses this check.
		if (isConfiguredActive) {
			logcat.info("RMI connector started by user, already active");
			return;
		}

		isConfiguredActive = true;
		
		logcat.info("RMI connector started by user");

		internalStart();
	}
	
	public void internalStart() 
	{
		startOnStartup = true;

		startMBean();
	}

	@Override
	public void stop() {
		startOnStartup = false;
		isConfiguredActive = false;
		
		logcat.info("RMI connector stopped by user");
		
		preStopMBean();
		
		stopMBean();
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.framework.jdmk.StartableMBean#preStopMBean()
	 */
	public void preStopMBean() 
	{
		/* do nothing, needs to be overriden by
		 * implementors that want to act upon
		 * first state of the MBean shutdown.
		 */
	}
	
	/**
	 * stops the RMI restart thread and then the RMI connector server.
	 * 
	 * @see com.lorsaza.management.framework.jdmk.StartableMBean#stopMBean()
	 */
	public void stopMBean() {
		logcat.debug("stopMBean() called");
		killRestartThread();
		
		internalStop();
	}
	
	
	/**
	 * Resets the shared AgentRmiSocketFactory instance, if one exists, after the connector has
	 * stopped.
	 */
	private void internalStop() {
		super.stop();

		AgentRmiSocketFactory factory = AgentRmiSocketFactory.getInstance();
		if (factory != null)  {
			AgentRmiSocketFactory.getInstance().reset();
		}
		
		logcat.info("[RMI Connector] Stopped");
		
		UserLog.info(UserLogMessages.getCategory(),UserLogMessages.get("ExtendedRmiConnectorServer.stop", new String[]{getPort()+"",getHost()}));
	}

	/**
	 * destroy RMI thread
	 */
	private void killRestartThread() {
		if (rmiRestartThread != null) {
			rmiRestartThread.stopRunning();
			rmiRestartThread.interrupt();
		}
		try {
			/* give the restart thread a moment to exit */
			Thread.currentThread().sleep(100);
		} catch (Exception ignored) {
		}
	}
	
	
	/**
	 * start RMI thread in separate thread
	 * @param delay this is the amount of time that the thread will sleep before starting the RMI connector server
	 */
	private void startInSeparateThread(long delay) {
		Runnable doRun = new DelayedStartRunnable(delay);

		/* this will start the RMI server in a separate thread. */
		Thread t = new Thread(doRun, "RMI delayed start");
		logcat.debug("startInSeparateThread(): service=" + getServiceName() + ", port=" + getPort());
		t.start();
	}

	/**
	 * get communicator state
	 * 
	 * @return communicator state
	 */
	private int getCommunicatorState() {
		return getState();
	}

	/**
	 * thread that check binding in RMI registry
	 * and restart the RMIConnectorServer Objet if it is not bound
	 */
	class RMIRestartThread extends Thread { 
		RMIRestartThread() {
			super("RMI Restart [" + new Date() + "]");
			lookupString = lookupString + getPort() + "/" + getServiceName();
			
			logcat.debug("lookup string=" + lookupString);
		}

		/**
		 * Watchdog loop. Every RESTART_SLEEP_AMOUNT ms it looks up lookupString in the registry.
		 * If the binding is lost, it stops the connector, waits for the offline state, and then
		 * starts it again. The loop ends only when doRun is false.
		 */
		public void run() { 
			int connectErrors = 0;
			
			while (doRun) {
				/* while not stopped */
				try {
					Thread.currentThread().sleep(RESTART_SLEEP_AMOUNT); // sleep a while before looking up
				} catch (Exception interrupted) {
					if (!doRun) {
						// if thread gets interrupted, make sure that we exit
						break;
					}
				}
				Object remote = null;

				if (!isConfiguredActive) {
					// if we are not configured to run (either manually or by configuration) skip lookup
					continue;
				}

				try {
					logcat.debug("about to lookup RMI object in the registry");
					remote = Naming.lookup(lookupString);	
					/* reinitialize connect errors counter */
					connectErrors = 0;
					logcat.debug("lookup success [connectErrors=0]");
				} catch(Throwable t) { 
					// ConnectIOException is tolerated up to RESTART_MAX_CONNECT_ERRORS - 1 times
					// in a row. With the default of 10, the tenth consecutive one falls through to
					// a restart. Any other Throwable restarts at once.
					if(t instanceof ConnectIOException)
					{
						/* handle connect errors specific: attempt to
						 * do more lookups before actually restarting RMI
						 */
						connectErrors++;
						if (connectErrors < RESTART_MAX_CONNECT_ERRORS)
						{
							sendWarning("Connect excepion while looking up " + lookupString, t);
							continue;
						}
						
						/* intentionally fall through to stop RMI */
					}
					
					/* if we get to this point it means we stop RMI */
					sendWarning("Exception while looking up " + lookupString, t);
					logcat.debug("lookup error [connectErrors=" + connectErrors + "]" +
							", throwable=" + t.getClass().getName() +
							", message=" + t.getMessage());
					remote = null;
				} 
		
				if(remote == null) { 
					sendWarning("lost binding in the RMI Server, restarting ...", null);
					
					if(!doRun) {
						break;
					}

					logcat.debug("calling internalStop()");
					internalStop();
					
					/* verify that the communicator has indeed stopped 
					 * (we would not want to call internalStart()
					 * and get an AlreadyStartedException) */
					int count = 0;
					/* wait at most 25 seconds */
					while (getCommunicatorState() != 1 /* offline */ && count < 50) {
						try {
							Thread.currentThread().sleep(500);
						} catch (InterruptedException ignored) {
							// ignore
						} 
						count++;
					}
					
					/* if the communicator did not stop - dont restart it but only log error */
					if (getCommunicatorState() != 1 /* offline */) {
						sendFatal("Could not stop RMI Server");
						rmiStopRetriesCounter++;
					} else {
						logcat.debug("calling internalStart()");
						internalStart();
					}
				} 
				
				// Once the counter reaches STOP_RETRIES_BEFORE_SILENCE (1), sendWarning and
				// sendFatal stop logging. This one warning is logged only when the counter is
				// exactly 1, so it appears once.
				if (rmiStopRetriesCounter == STOP_RETRIES_BEFORE_SILENCE) {
					/*
					 * we have reached the number in which we no longer log anything. log a last message, informing admin.
					 */
					logcat.warn("Tried " + rmiStopRetriesCounter + " times to stop RMI." +
							"RMI Restart log output will be silenced. Will try " + (STOP_RETRIES_BEFORE_BOOT - STOP_RETRIES_BEFORE_SILENCE) + " more times.");
				}
				/*
				 * reboot the agent if all previous attempts to stop the server have failed. 
				 */
				if (rmiStopRetriesCounter >= STOP_RETRIES_BEFORE_BOOT && shouldBootAfterStopRetries) {
					/* marking as not running guaranties that the thread will exit */
					stopRunning();

					bootAgent("failing to stop RMI Server " + rmiStopRetriesCounter + " times.");
				}
			}
		}

		public void stopRunning() {
			doRun = false;
		}

		public String getLookupString() {
			return lookupString;
		}
		
		private void sendFatal(String msg) {
			/* print fatal message if log silencing has not been done */
			if (rmiStopRetriesCounter < STOP_RETRIES_BEFORE_SILENCE) {
				logcat.fatal(msg);
			}
		}
		
		private void sendWarning(String msg, Throwable t) {
			if (rmiStopRetriesCounter < STOP_RETRIES_BEFORE_SILENCE) {
				if (t != null) {
					logcat.warn(msg, t);
				} else {
					logcat.warn(msg);
				}
			}
		}

		private boolean doRun = true;
		private String lookupString = "rmi://127.0.0.1:";
	} /* end of class RMIRestartThread */

	private class DelayedStartRunnable implements Runnable {
		long delay;
		
		DelayedStartRunnable(long delay) {
			this.delay = delay;
		}
		
		/**
		 * The method is synchronized on the runnable itself. Each call to startInSeparateThread
		 * creates a new runnable, so the delayedStartOngoing field of the outer class is what
		 * makes an overlapping delayed start return immediately.
		 */
		synchronized public void run() {
			/* verify that this thread is the only running */
			if (delayedStartOngoing) {
				return;
			}
		
			try {
				delayedStartOngoing = true;
				delayedStart(delay);
			} finally {
				delayedStartOngoing = false;
			}
		}
	}

	public String[] getRegistryEntries() throws Exception {
		String[] objects = {"no lookup String"};
		if(rmiRestartThread != null) {
			// The first element of the returned array is a header line. The remaining elements are
			// the registry names paired with their looked-up stubs. Any exception from list or
			// lookup is passed on to the caller.
			String[] tmp = Naming.list(rmiRestartThread.getLookupString());
			objects = new String[tmp.length + 1];
			objects[0] = "lookup string =" + rmiRestartThread.getLookupString();
			for(int i=1;i<objects.length;i++) {
				objects[i] = tmp[i-1];
			}
			tmp = null;
			for(int i=1;i<objects.length;i++) {
				objects[i] = objects[i] + " :\t\t" + Naming.lookup(objects[i]);
			}
		}
		return objects;
	} /* end of method getRegistryEntries() */

	public boolean setPortAndRestart(int port) {
		/** check if port is already set */
		if (getPort() == port && isActive()) {
			return true;
		} else {
			/* stop rmi before setting port only if rmi is active otherwise exception will be thrown */
			if (isConfiguredActive) {
				stop();
			}
			try {
				/** try to set port and fail if an exception occurs */
				setPort(port);
			} catch (Exception exp) {
				return false;
				
			}
			start();
			return true;
		}
	}

	
	/**
	 * last method to be called before rebooting an agent.
	 * exceptions are caught and only reported.
	 * 
	 * @param reason the reason for calling this method
	 */
	public void bootAgent(String reason) {
		try
		{
			String type = getEntityType();
			if (type == null) return;
			
			if (type.startsWith("SE")) {
				String msg = "Rebooting SE after " + reason;
				System.err.println(msg);
				try{logcat.fatal(msg);}catch(Exception exp){}	
				try {
					originalMBeanServer.invoke(MBeanNames.SE_ABSTRUCTION, "iAmDead", new Object[] {msg}, new String[] {"java.lang.String"});
				} catch (Throwable t) { 
					logcat.error("couldn't reboot SE", t);   
				}
			} 
			else if (type.equals("SM")) {
				String msg = "Restarting SM in 1 seconds after " + reason;
				System.err.println(msg);
				try{logcat.fatal(msg);}catch(Exception exp){}	
				try {
					AgentApi agentApi = AgentApiFactory.createAgentApi(originalMBeanServer);
					agentApi.agentRestart(1);
				} catch (Throwable t) { 
					logcat.error("couldn't restart agent", t);   
				}
			}
		} catch (Throwable exp) {
			System.err.println("unable to boot agent: " + exp.getMessage());
		}
	}

	/**
	 * get entity type from agent delegate 
	 * @return entity type
	 * @throws Exception
	 */
	private String getEntityType() throws Exception {
		return (String) originalMBeanServer.getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
	}
	
	/**
	 * sleep millis - utility method
	 * @param millis
	 */
	protected static void sleep(int millis) { 
		try { 
			Thread.sleep(millis); 
		} catch (InterruptedException e) { }
	}
	
	/**
	 * handle agent notification
	 * 
	 * @param notification agent notification
	 * @param handback handback (not used)
	 */
	public void handleNotification(Notification notification, Object handback)
	{
		Notification not = notification;
		if (not instanceof AgentNotification)
		{
			AgentNotification agentNotification = (AgentNotification) not;
			// Agent startup starts the connector only if it is configured active. This does not
			// check startOnStartup, unlike the failure path in startMBean.
			if (agentNotification.getType().equals("agent.Startup"))
			{
				if (!isConfiguredActive)
					return;

				startInSeparateThread(0);
			}
		}
	}

	/**
	 * override setPort for user log
	 * @param port
	 * @throws IllegalStateException
	 */
	@Override
	public void setPort(int port) throws IllegalStateException {
		UserLog.info(UserLogMessages.getCategory(),UserLogMessages.get("ExtendedRmiConnectorServer.setPort", new String[]{getPort()+"",port+"",getHost()}));

		super.setPort(port);
	}
	
	/**
	 * determine service name based on agent type -
	 * dynamic service name assignment should only be used
	 * for backwards compatibility to existing adapters
	 */
	private String internalGetServiceName() {
		String serviceNameSuffix = "Unknown";
		
		// The service name is resolved only once. Even on failure, the finally block always stores
		// a name, using the "Unknown" suffix, so later calls return the cached value. The agent
		// type "SM" maps to the suffix "EMS".
		if (serviceName == null) {
			try {				
				AgentApi agentApi = AgentApiFactory.createAgentApi(originalMBeanServer);
				String type = (String) (agentApi.getAgentType());
				
				if (type.equals("SE")) {
					serviceNameSuffix = "SE";
				} else if (type.equals("Data collector")) {
					serviceNameSuffix = "DC";
				} else if (type.equals("SM")) {
					serviceNameSuffix = "EMS";
				}
				
			} catch (Throwable t) {
				logcat.fatal("Could not create service name ", t);
			} finally {
				/* set to same value regardless of actual result */
				serviceName = SERVICE_NAME_PREFIX + serviceNameSuffix;
			}
		}
		
		return serviceName;
	}
	
	
	/**
	 * start the RMI registry on the connector port
	 */
	public void startRMIRegistry() {
		// start RMI registry
		try {
			registry = LocateRegistry.createRegistry(getPort());
			if (registry == null) {
				logcat.error("Could not create RMI registry (null)");
			}
		} catch (Throwable t) {
			logcat.error("could not create RMI Registry", t);
		}
	}
	
	public int getContextMappedSockets() {
		return UMRmiSocketFactory.getUMRmiScoketFactory().getContextMappedSockets();
	}
	
	public long getActiveRMISockets() {
		return UMRmiSocketFactory.getActiveRMISocketsCount();
	}
	
	public long getSocketsCreateCount() {
		return UMRmiSocketFactory.getSocketsCreateCount();
	}
	
	public long getSocketsCloseCount() {
		return UMRmiSocketFactory.getSocketsCloseCount();
	}
	
	public long getSocketsFinalizeCloseCount() {
		return UMRmiSocketFactory.getSocketsFinalizeCloseCount();
	}	
	
	public int getPortRangeStart() {
		return AgentRmiSocketFactory.getInstance().getPortRangeStart();
	}
	
	public int getPortRangeEnd() {
		return AgentRmiSocketFactory.getInstance().getPortRangeEnd();
	}

	public boolean getRestartOnSequentialStartFailures() {
		return enableRestartAgent; 
	}
	
	public void setRestartOnSequentialStartFailures(boolean val) {
		enableRestartAgent = val; 
	}
	
	public boolean getBootOnSequentialStopFailures() {
		return shouldBootAfterStopRetries;
	}
	
	public void setBootOnSequentialStopFailures(boolean val) {
		shouldBootAfterStopRetries = val;
	}
	
	public void prePrintInformation(boolean verbose) 
	{
	}

	public void printInformation(PrintWriter out, boolean verbose) 
	{
		UMRmiSocketFactory.getUMRmiScoketFactory().printMappedSockets(out);
	}
	
	public void printSocketMappings() {
		UMRmiSocketFactory.getUMRmiScoketFactory().printMappedSockets(new PrintWriter(System.out, true));
	}

	
	
	/**
	 * The connector is restarted on the new port only if it was active before. setPort is called
	 * on a stopped connector.
	 */
	private void cliSetPort(int port) {
		boolean isActive = isActive();
		if (isActive)
		{
			stop();
		}

		setPort(port);
		
		if (isActive)
		{
			start();
		}
	}

	
	
	/*
	 * CLI commands for RMI adapter
	 */
	
	/**
	 * Cli command for "show rmi-adapter" command
	 */
	public class CliShowRmiAdapter implements CliCommand 
	{
		/**
		 * Implementation of CLI command for "show rmi-adapter" command
		 * 
		 * @param mbeanServer              instantiated mbean server for the agent
		 * @param tokens                   manipulated tokens
		 * @param sessionInfo              cli session info
		 * @param writer                   writer to provide feedback to the user
		 */
		public void execute(MBeanServer mbeanServer, String [] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			writer.writeln("RMI server is " + getStateString());
			writer.writeln("RMI server port is " + getPort());
		}
	}


	/**
	 * Cli command for "ip rmi-adapter port <port number>"
	 */
	public class CliRmiAdapterPort implements CliCommand 
	{
		/**
		 * Implementation of CLI command for "ip rmi-adapter port <port number>"
		 * 
		 * @param mbeanServer              instantiated mbean server for the agent
		 * @param tokens                   manipulated tokens
		 * @param sessionInfo              cli session info
		 * @param writer                   writer to provide feedback to the user
		 */
		public void execute(MBeanServer mbeanServer, String [] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			// tokens[3] is the port number in "ip rmi-adapter port <n>". A non-numeric token
			// throws NumberFormatException.
			cliSetPort(Integer.parseInt(tokens[3]));
		}
	}
	
	
	/**
	 * Cli command for "default ip rmi-adapter port"
	 */
	public class CliDefaultRmiAdapterPort implements CliCommand 
	{
		/**
		 * Implementation of CLI command for "default ip rmi-adapter port"
		 * 
		 * @param mbeanServer              instantiated mbean server for the agent
		 * @param tokens                   manipulated tokens
		 * @param sessionInfo              cli session info
		 * @param writer                   writer to provide feedback to the user
		 */
		public void execute(MBeanServer mbeanServer, String [] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			cliSetPort(userDefaultPort);
		}
	}
	
	

	/**
	 * Get CLI commands which are supported by this MBean.
	 * @return cli commands      CLI commands supported by this MBean.
	 */
	public CliCommandInfo [] getCliCommands() 
	{
		return new CliCommandInfo [] {

				// show rmi-adapter
				new CliCommandInfo(
					new String [] { 
							"Command=show",
							"Command=ip",
							"Command=rmi-adapter,Help=Show RMI adapter attributes"
						},
					10,
					0,
					new CliShowRmiAdapter()
				),
				
				// ip rmi-adapter
				new CliCommandInfo(
					new String [] { 
							"Command=ip",
							"Command=rmi-adapter,Help=Enable RMI adapter or set attributes"
						},
					10,
					1,
					new CliInvokeCommand(MBeanNames.RMI_CONNECTOR, null, new int[]{}, "start")
				),
				
				// no ip rmi-adapter
				new CliCommandInfo(
					new String [] { 
							"Command=no",
							"Command=ip",
							"Command=rmi-adapter,Help=Disable RMI adapter or reset attributes"
						},
					10,
					1,
					new CliInvokeCommand(MBeanNames.RMI_CONNECTOR, null, new int[]{}, "stop")
				),
				
				// ip rmi-adapter port <port number>
				new CliCommandInfo(
					new String [] { 
							"Command=ip",
							"Command=rmi-adapter",
							"Command=port,Help=Set RMI adapter port number",
							"Type=decimal,Help=port number"
						},
					10,
					1,
					new CliRmiAdapterPort()
				),
				
				// default ip rmi-adapter port
				new CliCommandInfo(
					new String [] { 
							"Command=default",
							"Command=ip",
							"Command=rmi-adapter",
							"Command=port,Help=Reset RMI adapter port number to default"
						},
					10,
					1,
					new CliDefaultRmiAdapterPort()
				)			
				
		};
	}


	/**
	 * Dump MBean configuration.
	 * 
	 * @param writer                   output stream to dump the output into.
	 * @param nonDefaultOnly           if set to true only non-default CLI commands should be dumped.
	 * @param tableId                  dumping mode flag for bits which are turned on only specific tables should be dumped.
	 * @param interfaceIds             list of interface ids (or null if all interfaces should be dumped)
	 * @param domainName               domain name for which the configuration should be dumped; or null if for all.
	 */
	public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, 
			int tableId, String [] interfaceIds, String domainName) 
	{
		
		// Only table 1 is written, and only when no domain is given. In non-default-only mode, a
		// port or active state that matches the defaults is omitted.
		if (tableId == 1 && domainName == null)
		{
			int port = getPort();
			if (port != userDefaultPort || !nonDefaultOnly)
			{
				if (port == userDefaultPort)
					writer.writeln("default ip rmi-adapter port");
				else
					writer.writeln("ip rmi-adapter port " + port);
			}
			
			boolean isActive = isConfiguredActive;
			if (isActive != defaultStartOnStartup || !nonDefaultOnly)
				if (isActive)
					writer.writeln("ip rmi-adapter");
				else
					writer.writeln("no ip rmi-adapter");
			}
	}

	/**
	 * Reset MBean to 'default' configuration state.
	 * @param writer                   output stream to dump the output into.
	 */
	public void resetConfiguration(CliFeedbackWriter writer) 
	{
		// Returns the connector to the constructor defaults: the constructor port and
		// defaultStartOnStartup. start runs only when the default is enabled.
		if (isConfiguredActive)
			stop();
		
		setPort(userDefaultPort);
		
		if (defaultStartOnStartup)
			start();
	}


	
	
	/*
	 * Configuration interface methods for RMI Adapter
	 */
	/**
	 * get configuration of RMI adapter
	 * @return configuration properties of RMI adapter 
	 */
	private CompleteConfiguration getConfiguration() {
		logcat.debug("getConfiguration (private)");
		CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
		getConfiguration(cfg);
		return cfg;
	}

	/**
	 * get configuration of RMI adapter
	 * @param cfg instance of CompleteConfiguration
	 */
	public void getConfiguration(CompleteConfiguration cfg) {
		logcat.debug("getConfiguration");

		cfg.addSection(RMI_SECTION);
		// get configuration properties from RMI adapter
		cfg.setProperty(RMI_SECTION, PORT_PROPERTY, ""+getPort());
		cfg.setProperty(RMI_SECTION, SERVICE_NAME_PROPERTY, getServiceName());
		cfg.setProperty(RMI_SECTION, START_PROPERTY, ""+startOnStartup);
		cfg.setProperty(RMI_SECTION, ENABLE_RESTART_AGENT_PROPERTY, ""+getRestartOnSequentialStartFailures());
		cfg.setProperty(RMI_SECTION, BOOT_ON_STOP_FAIL_PROPERTY, ""+shouldBootAfterStopRetries);
	}
	
	/**
	 * get configuration keys
	 * @param cfg instance of CompleteConfiguration
	 */
	public void getConfigurationKeys(CompleteConfiguration cfg) {
		getConfiguration(cfg);
	}
	
	/**
	 * validate configuration
	 * errors found in the configuration are added to the result,
	 * which is then marked as failed.
	 * 
	 * @return validation result
	 */
	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		logcat.debug("Starting validate configuration.");
		
		ValidationResult res = new ValidationResult();
		
		String [] names =  new String [] { PORT_PROPERTY, START_PROPERTY, ENABLE_RESTART_AGENT_PROPERTY, BOOT_ON_STOP_FAIL_PROPERTY}; 

		
		String [] values = new String [] {
				cfg.getProperty(RMI_SECTION, PORT_PROPERTY), 
				cfg.getProperty(RMI_SECTION, START_PROPERTY), 
				cfg.getProperty(RMI_SECTION, ENABLE_RESTART_AGENT_PROPERTY), 
				cfg.getProperty(RMI_SECTION, BOOT_ON_STOP_FAIL_PROPERTY)
		};
		
		// numeric port followed by three boolean flags
		int [] types = new int [] {
				0, 
				1, 
				1, 
				1
		};

		// The type codes are 0 for the numeric port and 1 for the boolean flags. validationErrors
		// is remembered here, and applyConfiguration checks it afterwards, so validation must run
		// before apply.
		String [] errors = ConfigurationUtil.validate(RMI_SECTION, names, values, types);

		if (errors != null && errors.length > 0) {
			res.addErrors(errors);
			res.setResult("FAILURE");
			validationErrors = true;
		} else {
			validationErrors = false;
		}
		

		return res;
	}
	
	/**
	 * apply configuration
	 */
	public void applyConfiguration(CompleteConfiguration confFile, boolean isBoot) {
		logcat.debug("Starting apply configuration.");
		
		// Returns early when no tracked value differs from the current state, so an unchanged file
		// never restarts the connector. Missing keys fall back to the current values.
		boolean changed = configurationChanged(confFile);
		
		if (!changed) {
			logcat.debug("Configuration was not changed - exiting.");
			return;
		}
		
		if (validationErrors) {
			logcat.error("Exiting applyConfiguration due to configuration validation errors...");
			return;
		}


		/* stop RMI only if there is configuration change */
		boolean previousStartOnStartup = startOnStartup;
		if (startOnStartup) {
			// The connector is stopped before the port changes because a new port cannot be set on
			// a running connector, as setPortAndRestart also notes. start only takes effect when
			// isConfiguredActive is false, and stop above clears that flag.
			stop();
		}

		setPort(confFile.getIntParam(RMI_SECTION, PORT_PROPERTY, getPort()));
		setServiceName(confFile.getStringParam(RMI_SECTION, SERVICE_NAME_PROPERTY, getServiceName()));
		setRestartOnSequentialStartFailures(confFile.getBooleanParam(RMI_SECTION, ENABLE_RESTART_AGENT_PROPERTY, getRestartOnSequentialStartFailures()));
		startOnStartup = confFile.getBooleanParam(RMI_SECTION, START_PROPERTY, previousStartOnStartup);
		shouldBootAfterStopRetries = confFile.getBooleanParam(RMI_SECTION, BOOT_ON_STOP_FAIL_PROPERTY, shouldBootAfterStopRetries);

		/* start RMI only if there is a configuration change  */
		if (startOnStartup) {
			start();
		}
	}

	private boolean configurationChanged(CompleteConfiguration cfg) {
		
		if (getPort() != cfg.getIntParam(RMI_SECTION, PORT_PROPERTY, getPort())) return true;
		
		if (!getServiceName().equals(cfg.getStringParam(RMI_SECTION, SERVICE_NAME_PROPERTY, getServiceName()))) return true;
		
		if (getRestartOnSequentialStartFailures() != 
			cfg.getBooleanParam(RMI_SECTION, ENABLE_RESTART_AGENT_PROPERTY, getRestartOnSequentialStartFailures())) return true;
		
		if (startOnStartup != cfg.getBooleanParam(RMI_SECTION, START_PROPERTY, startOnStartup)) return true;
		
		if (shouldBootAfterStopRetries != 
			cfg.getBooleanParam(RMI_SECTION, BOOT_ON_STOP_FAIL_PROPERTY, shouldBootAfterStopRetries)) return true;
		
		return false;
	}

	/**
	 * post apply configuration
	 */
	public void postAllApply(CompleteConfiguration confFile) {
		// nothing to do
	}

	public void postStartMBean() {
	}
}
