package com.lorsaza.management.framework.agent;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.StartableMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.sun.jdmk.comm.AuthInfo;
import com.sun.jdmk.comm.CommunicationException;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import javax.management.AttributeChangeNotification;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Extends HTMLAdaptorServer.
 * Adds an MBean operation ({@link CliParticipant#getCliCommands()}) so that the MBean will be exposed
 * to the CLI as a participant.
 * <p>Also exposes the {@link HtmlAdaptorServer#addUserAuthenticationInfo(AuthInfo)}
 * and {@link HtmlAdaptorServer#removeUserAuthenticationInfo(AuthInfo)} operations.
 */
public class ExtendedHtmlAdaptorServer extends HtmlAdaptorServer implements StartableMBean, NotificationListener, CliParticipant, ConfigurationParticipant {
    private static final String USERLOG_NAME = "ExtendedHtmlAdaptorServer";
    private static Logger logcat = Logger.getLogger(ExtendedHtmlAdaptorServer.class);
    private static final long START_DELAY_IN_MILLIS = 10000;

    private boolean startOnStartup = true;
    private boolean defaultStartOnStartup = true;
    private boolean isConfiguredActive = true;
    private boolean startCalledFirstTime = true;

    private int defaultPort;

    private MBeanServer originalMBeanServer = null;
    private boolean automaticRecovery = false;
    private NotificationListener automaticRecoveryListener;
    protected MBeanInfo dMBeanInfo;

    /**
     * Constructs an Extended HTML adaptor server with the default port 8082.
     */
    public ExtendedHtmlAdaptorServer() {
        this(8082);
        defaultPort = 8082;
    }

    /**
     * Constructs an Extended HTML adaptor server with the given port.
     *
     * @param portNumber defualt port for the HTML adaptor.
     */
    public ExtendedHtmlAdaptorServer(int portNumber) {
        super(portNumber);
        defaultPort = portNumber;
    }

    /**
     * Constructs an Extended HTML adaptor server with the given port.
     *
     * @param portNumberString defualt port for the HTML adaptor.
     */
    public ExtendedHtmlAdaptorServer(String portNumberString) {
        this(Integer.parseInt(portNumberString));
        // The port is read back from the adaptor after construction, the same value the int
        // constructor has already stored.
        defaultPort = getPort();
    }

    /**
     * Constructs an Extended HTML adaptor server with an initial state.
     *
     * @param portNumberString defualt port for the HTML adaptor.
     * @param defaultStateName Defualt state for HTML adaptor service startup
     *                         (either "enabled" or "disabled").
     *
     */
    public ExtendedHtmlAdaptorServer(String portNumberString, String defaultStateName) {
        this(portNumberString);

        // Any value other than "enabled" or "disabled" (case-insensitive) is rejected. A null
        // value throws NullPointerException.
        if (defaultStateName.compareToIgnoreCase("enabled") == 0) {
            defaultStartOnStartup = true;
            isConfiguredActive = true;
        } else if (defaultStateName.compareToIgnoreCase("disabled") == 0) {
            defaultStartOnStartup = false;
            isConfiguredActive = false;
        } else {
            throw new IllegalArgumentException("defaultState = '" + defaultStateName + "', allowed values are 'enabled' or 'disabled'.");
        }

        startOnStartup = defaultStartOnStartup;

        logcat.info("HTML adaptor is " + defaultStateName + " by default.");
    }

    /**
     * Method for operations invocation.
     * Allows access to {@link HtmlAdaptorServer#addUserAuthenticationInfo(AuthInfo)}
     * and {@link HtmlAdaptorServer#removeUserAuthenticationInfo(AuthInfo)} operations,
     * as well as the CLI, configuration and startable MBean operations.
     * Anything else is passed on to the HTML adaptor.
     *
     * @param actionName Name of the operation to be invoked.
     * @param params     Parameters to be passed to the called operation.
     * @param signature  The signature of the operation, an array
     *                   containing the classes of the parameters.
     * @return result of the invoked operation
     * @throws MBeanException     Wraps a Throwable thrown by the operation being invoked
     *                            in the managed object.
     * @throws ReflectionException Exception thrown if the operation being invoked on the MBean
     *                            throws an exception or if this invoke method cannot invoke
     *                            the operation.
     */
    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        if (actionName.equals("addUserAuthenticationInfo")) {
            if ((params.length == 1) && (params[0] instanceof AuthInfo)) {
                addUserAuthenticationInfo((AuthInfo) params[0]);
                return null;
            }
        } else if (actionName.equals("removeUserAuthenticationInfo")) {
            if ((params.length == 1) && (params[0] instanceof AuthInfo)) {
                removeUserAuthenticationInfo((AuthInfo) params[0]);
                return null;
            }
        } else if (actionName.equals("getCliCommands")) {
            if ((params.length == 0)) {
                return getCliCommands();
            }
        } else if (actionName.equals("dumpConfiguration")) {
            // The parameters are cast without type checks. A wrong type throws ClassCastException
            // instead of falling through to super.invoke.
            if (params.length == 5) {
                dumpConfiguration((CliFeedbackWriter) params[0], ((Boolean) params[1]).booleanValue(), ((Integer) params[2]).intValue(), (String[]) params[3], (String) params[4]);
                return null;
            }

        } else if (actionName.equals("resetConfiguration")) {
            if ((params.length == 1) && (params[0] instanceof CliFeedbackWriter)) {
                resetConfiguration((CliFeedbackWriter) params[0]);
                return null;
            }
        } else if (actionName.equals("postStartMBean")) {
            // Lifecycle operations accept a null params array. The other branches read
            // params.length and would throw NullPointerException if params were null.
            if (params == null || params.length == 0) {
                postStartMBean();
                return null;
            }
        } else if (actionName.equals("startMBean")) {
            if (params == null || params.length == 0) {
                startMBean();
                return null;
            }
        } else if (actionName.equals("postAllRegister")) {
            if (params == null || params.length == 0) {
                postAllRegister();
                return null;
            }
        } else if (actionName.equals("preStopMBean")) {
            if (params == null || params.length == 0) {
                preStopMBean();
                return null;
            }
        } else if (actionName.equals("stopMBean")) {
            if (params == null || params.length == 0) {
                stopMBean();
                return null;
            }
        } else if (actionName.equals("getConfiguration")) {
            if (params.length == 1 && params[0] instanceof CompleteConfiguration) {
                getConfiguration((CompleteConfiguration) params[0]);
                return null;
            }
        } else if (actionName.equals("getConfigurationKeys")) {
            if (params.length == 1 && params[0] instanceof CompleteConfiguration) {
                getConfigurationKeys((CompleteConfiguration) params[0]);
                return null;
            }
        } else if (actionName.equals("validateConfiguration")) {
            if (params.length == 2 && params[0] instanceof CompleteConfiguration) {
                return validateConfiguration((CompleteConfiguration) params[0], ((Boolean) params[1]).booleanValue());
            }
        } else if (actionName.equals("applyConfiguration")) {
            if (params.length == 2 && params[0] instanceof CompleteConfiguration) {
                applyConfiguration((CompleteConfiguration) params[0], ((Boolean) params[1]).booleanValue());
                return null;
            }
        } else if (actionName.equals("postAllApply")) {
            if (params.length == 1 && params[0] instanceof CompleteConfiguration) {
                postAllApply((CompleteConfiguration) params[0]);
                return null;
            }
        }

        // Also reached when an action name matches but its parameters do not fit, so the adaptor
        // handles, or rejects, the mismatched call.
        return super.invoke(actionName, params, signature);
    }

    /**
     * Builds the MBeanInfo, adding this class's operations to those of the HTML adaptor.
     */
    protected void buildDynamicMBeanInfo() {
        // The Operations

        MBeanOperationInfo[] tempOperations = super.getMBeanInfo().getOperations();
        // Eight slots are added after the adaptor's own operations, one for each assignment below.
        // The count must change whenever an operation is added or removed.
        MBeanOperationInfo[] doperations = new MBeanOperationInfo[tempOperations.length + 8];

        MBeanOperationInfo saveStateOperation = new MBeanOperationInfo("saveState", "Save the state of this MBean", null,
                "void", MBeanOperationInfo.ACTION);

        System.arraycopy(tempOperations, 0, doperations, 0, tempOperations.length);

        doperations[tempOperations.length] = saveStateOperation;

        doperations[tempOperations.length + 1] = CliParticipant.GET_CLI_COMMANDS_OPERATION;
        doperations[tempOperations.length + 2] = CliParticipant.DUMP_CONFIGURATION_OPERATION;
        doperations[tempOperations.length + 3] = CliParticipant.RESET_CONFIGURATION_OPERATION;
        doperations[tempOperations.length + 4] = new MBeanOperationInfo("startMBean", "Start this MBean", null, "void", MBeanOperationInfo.ACTION);
        doperations[tempOperations.length + 5] = new MBeanOperationInfo("postAllRegister", "postAllRegister, you know", null, "void", MBeanOperationInfo.ACTION);
        doperations[tempOperations.length + 6] = new MBeanOperationInfo("stopMBean", "Stop this MBean", null, "void", MBeanOperationInfo.ACTION);
        doperations[tempOperations.length + 7] = new MBeanOperationInfo("preStopMBean", "Stop this MBean phase 1", null, "void", MBeanOperationInfo.ACTION);

        // The attributes, constructors and notifications are taken from the adaptor's MBeanInfo;
        // only the operations list is extended. The class name reported is the runtime subclass.
        dMBeanInfo = new MBeanInfo(this.getClass().getName(), super.getMBeanInfo().getDescription(), super.getMBeanInfo().getAttributes(), super.getMBeanInfo().getConstructors(), doperations, super.getMBeanInfo().getNotifications());
    }

    /**
     * @return MBeanInfo describing an {@link ExtendedHtmlAdaptorServer}
     */
    public MBeanInfo getMBeanInfo() {
        // The info is built lazily and only once. preRegister builds it too, so it is normally
        // already present.
        if (dMBeanInfo == null) {
            buildDynamicMBeanInfo();
        }
        return dMBeanInfo;
    }

    /**
     * Implements {@link StartableMBean#startMBean()}.
     * Wraps the MBean server in a forwarder, enables automatic recovery and
     * starts the HTML service once the agent is started.
     */
    public void startMBean() {
        logcat.debug("startMBean(): beginning, startOnStartup=" + startOnStartup);
        InvocationPriorityArbitrator priorityArbitrator = null;
        ForwarderMBeanServer forwarder = null;

        forwarder = new ForwarderMBeanServer(ExtendedMBean.resolveMBeanServer(getMBeanServer()));
	    try {
            priorityArbitrator = (InvocationPriorityArbitrator) getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE, "getInvocationPriorityArbitrator", new Object[0], new String[0]);
            forwarder.setInvocationPriorityArbitrator(priorityArbitrator);
        } catch (Exception e) {
            logcat.error("Failed setting invocation arbitrator for HTML adaptor", e);
        }

        // The MBean server is wrapped only once. Repeated startMBean calls (from start(), the CLI
        // or applyConfiguration) would otherwise wrap the forwarder in another forwarder, and
        // originalMBeanServer would then point at that wrapper instead of the real server.
        if (!(getMBeanServer() instanceof ForwarderMBeanServer)) {
            originalMBeanServer = getMBeanServer();
            logcat.debug("Going to set RMI MBeanserver to ForwarderMBeanServer");

            try {
                setMBeanServer(forwarder);
            } catch (Exception e) {
                logcat.debug("wrapping " + e.getClass() + " in InvocationException", e);
                throw new InvocationException(e);
            }
        }

        enableAutomaticRecovery();
        logcat.debug("startMBean(): before agentIsStarted(), startOnStartup=" + startOnStartup);

        // Before the agent has started, the first call loads the stored configuration once and
        // then waits for the "agent.Startup" notification to start the service. If the listener
        // cannot be registered, the start falls back to a thread delayed by START_DELAY_IN_MILLIS
        // (10 seconds). Once the agent is running, the service starts at once in a separate
        // thread.
        if (!agentIsStarted()) {
            // The flag keeps the stored configuration from being loaded more than once. The loaded
            // configuration can itself call stop() and start(), and start() calls back into
            // startMBean.
            if (startCalledFirstTime) {
                startCalledFirstTime = false;
                applyConfiguration(MBeanConfigurationManager.getConfiguration(), true);
            }
            logcat.debug("startMBean(): after loadState(), startOnStartup=" + startOnStartup);
            try {
                // originalMBeanServer is set only when the server was not already a forwarder at
                // the first wrap. Notifications are registered on the unwrapped server, so they do
                // not go through the priority arbitrator.
                originalMBeanServer.addNotificationListener(MBeanNames.AGENT_DELEGATE, this, new AgentStartedNotificationFilter(), null);
            } catch (Exception e) {
                logcat.error("HTML adaptor failed to register to startup notifications. will start in " + START_DELAY_IN_MILLIS + " milli seconds", e);
                if (startOnStartup) {
                    logcat.debug("startMBean(): in catch(), startOnStartup=true");
                    startInSeparateThread(START_DELAY_IN_MILLIS);
                }
            }
        } else if (startOnStartup) {
            logcat.debug("startMBean(): detected agentIsStarted(), startOnStartup=true");
            startInSeparateThread(0);
        }
    } // end startMBean

    /**
     * Queries the agent delegate to see whether the system is started.
     *
     * @return true iff the agent is started.
     */
    private boolean agentIsStarted() {
        // Queried through the unwrapped server. Any failure is logged and counted as "not
        // started", which makes the caller wait for the startup notification.
        AgentApi agent = AgentApiFactory.createAgentApi(originalMBeanServer);
        try {
            return ((Boolean) agent.isStarted()).booleanValue();
        } catch (Exception e) {
            logcat.error(e, e);
            return false;
        }
    }

    /**
     * Waits the given delay, then starts the HTML service, waiting for the server
     * to leave the STOPPING and STARTING states.
     */
    private void delayedStart(long delay) {
        int START_WAIT_MAX = 240; // 240 seconds
        int WAIT_INTERVAL_IN_TICKS = 10;
        int WAIT_INTERVAL_IN_MILLIS = 1000;
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }
        }

        logcat.debug("Starting");
        int counter = START_WAIT_MAX;
        int tick = 0;
        // Waits up to START_WAIT_MAX (240) one-second polls for a previous stop to finish, because
        // super.start() cannot start a server that is still STOPPING. A warning is logged once, on
        // the eleventh poll.
        while (getState() == HtmlAdaptorServer.STOPPING && (counter--) > 0) {
            if (tick++ == WAIT_INTERVAL_IN_TICKS) {
                logcat.warn("Failed starting HTML adapter server on port " + getPort() + " - server is in STOPPING state, will retry (max=" + (counter) + " seconds)");
            }
            logcat.debug("STATE = " + getStateString());
            sleep(WAIT_INTERVAL_IN_MILLIS);
        }

        if (getState() == HtmlAdaptorServer.STOPPING) {
            String err = "Cannot start the Html adaptor server on port " + getPort() + ", Server is in STOPPING state";
            logcat.error(err);
            UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".startError", new String[]{getPort() + "", getHost()}));
            throw new RuntimeException(err);
        }

        super.start();
        counter = START_WAIT_MAX;
        tick = 0;
        // Waits up to 240 seconds for STARTING to resolve. Any final state other than ONLINE, most
        // often caused by the port already being in use, is reported and thrown as an error.
        while (getState() == HtmlAdaptorServer.STARTING && (counter--) > 0) {
            if (tick++ == WAIT_INTERVAL_IN_TICKS) {
                logcat.warn("Failed creating HTML adapter server on port " + getPort() + " - will retry (max=" + (counter) + " seconds)");
            }
            logcat.debug("STATE = " + getStateString());
            sleep(WAIT_INTERVAL_IN_MILLIS);
        }
        logcat.debug("STATE = " + getStateString());
        if (getState() != HtmlAdaptorServer.ONLINE) {
            String err = "Cannot start the Html adaptor server on port " + getPort() + ", Check that the port is not already used";
            logcat.error(err);
            UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".startError", new String[]{getPort() + "", getHost()}));
            throw new RuntimeException(err);
        }
        logcat.info("[HTML Adaptor] Started on " + getHost() + " port " + getPort());
        // Runs after the server is ONLINE, so the adaptor's threads already exist when the whole
        // thread tree, from the root group down, is searched for them by name.
        setHttpAdaptorServerPriorityToDefault();
        UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".start", new String[]{getPort() + "", getHost()}));

    }

    /**
     * Starts the service in a separate thread.
     */
    private void startInSeparateThread(long delay) {
        final long pass = delay;
        Runnable doRun = new Runnable() {
            public void run() {
                delayedStart(pass);
            }
        };
        Thread thread = new Thread(doRun, "HTML delayed start");
        thread.start();
    }

    /**
     * Marks the HTML service as active and starts it through {@link #startMBean()}.
     */
    public void start() {
        startOnStartup = true;
        isConfiguredActive = true;
        logcat.info("HTML adaptor activated by user");
        startMBean();
    }

    /**
     * Implements {@link StartableMBean#preStopMBean()}.
     */
    public void preStopMBean() {
    }

    /**
     * Implements {@link StartableMBean#stopMBean()}.
     */
    public void stopMBean() {
        // Recovery is disabled before stopping. Otherwise the OFFLINE state change caused by this
        // stop would immediately start the server again.
        disableAutomaticRecovery();
        super.stop();
        logcat.info("[HTML Adaptor " + getHost() + ":" + getPort() + "] Stopped");
        UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".stop", new String[]{getPort() + "", getHost()}));
        final int POLLING_MAX_INTERVALS = 10;
        final int POLLING_INTERVAL = 100;
        int intervalIndex = 0;
        // Polls at most 10 times at 100 ms intervals (about one second) for the server to reach
        // OFFLINE. Interrupted sleeps do not count toward the limit, so repeated interrupts extend
        // the wait.
        while (getState() != HtmlAdaptorServer.OFFLINE && intervalIndex < POLLING_MAX_INTERVALS) {
            try {
                Thread.sleep(POLLING_INTERVAL);
                intervalIndex++;
            } catch (InterruptedException except) {
                logcat.debug("thread interrupted when waiting for the HTTP server to shut down");
            }
        }
    }

    /**
     * Marks the HTML service as inactive and stops it through {@link #stopMBean()}.
     */
    public void stop() {
        startOnStartup = false;
        isConfiguredActive = false;
        logcat.info("HTML adaptor deactivated by user");
        stopMBean();
    }

    protected synchronized void enableAutomaticRecovery() {
        if (automaticRecovery) return;

        // The same listener instance is reused across enable and disable cycles, so that
        // removeNotificationListener in disableAutomaticRecovery removes exactly the listener that
        // was added.
        if (automaticRecoveryListener == null) {
            automaticRecoveryListener = new NotificationListener() {
                public void handleNotification(Notification notif, java.lang.Object handback) {
                    if (notif instanceof AttributeChangeNotification) {
                        AttributeChangeNotification attributeChange = (AttributeChangeNotification) notif;
                        // Recovery is triggered only while it is enabled and only on a State
                        // change of type int. The flag is checked again here because a
                        // notification may arrive after disableAutomaticRecovery has been called.
                        if (isAutomaticRecoveryEnabled() && attributeChange.getAttributeName().equals("State") && attributeChange.getAttributeType().equals("int")) {
                            int newState = ((Integer) attributeChange.getNewValue()).intValue();
                            // The new value and the current state must both be OFFLINE, so that a
                            // server that has already been restarted is not started a second time.
                            // The restart is delayed by one second.
                            if (newState == HtmlAdaptorServer.OFFLINE && getState() == HtmlAdaptorServer.OFFLINE) {
                                logcat.warn("Automatic recovery of HtmlAdaptorServer " + getHost() + ":" + getPort());
                                startInSeparateThread(1000L);
                            }
                        }
                    }
                }
            };
        }
        addNotificationListener(automaticRecoveryListener, null, null);
        logcat.debug("added auto recovery notification listener to HTML adapter - " + getHost() + ":" + getPort());
        automaticRecovery = true;
    }

    protected synchronized boolean isAutomaticRecoveryEnabled() {
        return automaticRecovery;
    }

    protected synchronized void disableAutomaticRecovery() {
        if (!automaticRecovery) return;
        try {
            removeNotificationListener(automaticRecoveryListener);
            logcat.debug("removed auto recovery notification listener to HTML adapter - " + getHost() + ":" + getPort());
        } catch (ListenerNotFoundException e) {
            logcat.warn(e, e);
        }
        automaticRecovery = false;
    }

    /**
     * @see StartableMBean#postAllRegister()
     */
    public void postAllRegister() {
        // do nothing for postAllRegister
    }

    /**
     * Builds the MBeanInfo before registration.
     */
    @Override
    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        ObjectName oName = super.preRegister(server, name);
        if (dMBeanInfo == null) {
            buildDynamicMBeanInfo();
        }
        return oName;
    }

    /**
     * Pauses execution for the given interval.
     *
     * @param millis length of the pause in milli seconds.
     */
    protected static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (java.lang.InterruptedException e) {
            // Do nothing
        }
    }

    protected void doProcess() throws CommunicationException, InterruptedException {
        try {
            super.doProcess();
        } catch (RuntimeException re) {
            // Swallow the runtime exception that follows a security exception caught in doReceive()
            if (!securityExceptionOccured) { throw re; }
            securityExceptionOccured = false;
        }
    }

    protected void doReceive() throws CommunicationException, InterruptedException {
        try {
            super.doReceive();
        } catch (SecurityException se) {
            securityExceptionOccured = true;
            logcat.error("Caught security exception", se);
        }
    }

    /**
     * Starts the service when the agent reports its startup and start on startup is enabled.
     */
    public void handleNotification(Notification notification, Object handback) {
        if (notification instanceof AgentNotification) {
            AgentNotification agentNotification = (AgentNotification) notification;
            // The service starts only if it is still enabled when the notification arrives. A
            // stop() in the meantime clears startOnStartup.
            if (agentNotification.getType().equals("agent.Startup") && startOnStartup) {
                startInSeparateThread(0);
            }
        }
    }

    private boolean securityExceptionOccured = false;

    public void setPort(int port) throws IllegalStateException {
        // The change from the old port to the new one is logged before super.setPort, which may
        // throw IllegalStateException, so the log entry can appear even if the change fails.
        UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".setPort", new String[]{getPort() + "", port + "", getHost()}));
        super.setPort(port);
    }

    private void setHttpAdaptorServerPriorityToDefault() {
        ThreadGroup group;
        Thread[] threads;
        // walk up to the root thread group
        for (group = Thread.currentThread().getThreadGroup(); group.getParent() != null; group = group.getParent()) {
        }
        // activeCount is only an estimate and may change before enumerate runs. Slots can
        // therefore remain null, and threads started in between are missed; this is why each entry
        // is checked for null.
        threads = new Thread[group.activeCount()];
        group.enumerate(threads, true);
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] != null && threads[i].getName().indexOf("HtmlAdaptorServer") >= 0) {
                threads[i].setPriority(Thread.NORM_PRIORITY);
            }
        } // end for loop
    } // end setHttpAdaptorServerPriorityToDefault

    static String HTTP_TECH_IF_SECTION = "HTTP Tech-IF";
    static String PROPERTY_START = "start";
    static String PROPERTY_PORT = "port";

    static boolean DEFAULT_VALUE_START = true;
    static int DEFAULT_VALUE_PORT = 8082;

    private void cliSetPort(int port) {
        // The active flag is captured first because stop() clears isConfiguredActive. The service
        // is restarted on the new port only if it was active before the change.
        boolean isActive = isConfiguredActive;

        if (isActive) {
            stop();
        }
        setPort(port);
        if (isActive) {
            start();
        }
    }

    public class CliShowTechIf implements CliCommand {

        public void execute(MBeanServer server, String[] decodedCmdLine, CliSessionInfo session, CliFeedbackWriter writer) {
            writer.writeln("HTTP server is " + ((isConfiguredActive) ? "enabled" : "disabled"));
            writer.writeln("HTTP server port is " + getPort());
        }
    }

    public class CliTechIfPort implements CliCommand {

        public void execute(MBeanServer server, String[] decodedCmdLine, CliSessionInfo session, CliFeedbackWriter writer) {
            // Assumes the fourth token, after "ip http-tech-if port", is the port. Parsing fails
            // with NumberFormatException if that token is not a decimal number.
            cliSetPort(Integer.parseInt(decodedCmdLine[3]));
        }
    }

    public class CliDefaultTechIfPort implements CliCommand {

        public void execute(MBeanServer server, String[] decodedCmdLine, CliSessionInfo session, CliFeedbackWriter writer) {
            cliSetPort(defaultPort);
        }
    }

    /**
     * Implement {@link CliParticipant#getCliCommands()}
     *This method returns an array containing the CLI command info for starting,
     * stopping and showing the attributes of the HTTP server.
     * @return   CLI command info
     */
    public CliCommandInfo[] getCliCommands() {
        return new CliCommandInfo[] {
                new CliCommandInfo(new String[]{
                        "Command=show",
                        "Command=ip",
                        "Command=http-tech-if,Help=Show HTTP adaptor attributes",}, 15, 0, new CliShowTechIf()),


                new CliCommandInfo(new String[]{
                        "Command=ip",
                        "Command=http-tech-if,Help=Enable HTTP adaptor or set attributes"}, 15, 1, new CliInvokeCommand(MBeanNames.HTML_ADAPTOR, null, new int[0], "start")),

                new CliCommandInfo(new String[]{
                        "Command=no",
                        "Command=ip",
                        "Command=http-tech-if,Help=Disable HTTP adaptor or reset attributes"}, 15, 1, new CliInvokeCommand(MBeanNames.HTML_ADAPTOR, null, new int[0], "stop")),

                new CliCommandInfo(new String[]{
                        "Command=ip",
                        "Command=http-tech-if",
                        "Command=port,Help=Set HTTP adaptor port number",
                        "Type=decimal,Help=port number"}, 15, 1, new CliTechIfPort()),

                new CliCommandInfo(new String[]{
                        "Command=default",
                        "Command=ip",
                        "Command=http-tech-if",
                        "Command=port,Help=Reset HTTP adaptor port number to default"}, 15, 1,
                        new CliDefaultTechIfPort())
        };
    }

    /**
     * Implements {@link com.lorsaza.management.se.cli.CliParticipant#dumpConfiguration(CliFeedbackWriter, boolean, int, String[], String)}.
     * <p>Writes out configuration info for this component to the <code>writer</code>.
     * Each configuration line is in the same form as the corresponding CLI command.
     * <p>Since this is a simple participant with no interfaces or linecards, only unit 1
     * without an interface name is dumped.
     *
     * @param writer         Configuration is written to this object, which is responsible for delivering the configuration to the
     *                       destination stream.
     * @param baseline       Indicates that only non-default parameters are to be dumped.
     * @param unitNumber     Only unit 1 is dumped.
     * @param facilityIds    Not used.
     * @param interfaceNames Must be null for anything to be dumped.
     */
    public void dumpConfiguration(CliFeedbackWriter writer, boolean baseline, int unitNumber, String[] facilityIds, String interfaceNames) {
        if (unitNumber == 1 && interfaceNames == null) {
            int configuredPort = getPort();
            // In baseline mode, values equal to their defaults are skipped. Otherwise the port
            // line is written as "default ..." when it is the default, and the state line is
            // always written.
            if (!(configuredPort == defaultPort && baseline)) {
                if (configuredPort == defaultPort) {
                    writer.writeln("default ip http-tech-if port");
                } else {
                    writer.writeln("ip http-tech-if port " + configuredPort);
                }
            }
            if (!(isConfiguredActive == defaultStartOnStartup && baseline)) {
                if (isConfiguredActive) {
                    writer.writeln("ip http-tech-if");
                } else {
                    writer.writeln("no ip http-tech-if");
                }
            }
        }
    }

    /**
     * Implements {@link CliParticipant#resetConfiguration(CliFeedbackWriter)}.
     *
     * @param writer not used
     */
    public void resetConfiguration(CliFeedbackWriter writer) {
        // In both branches the service is stopped before the port is changed. It is restarted only
        // when the default state is enabled, so the port is never changed while the server is
        // running.
        if (defaultStartOnStartup) {    // if default is on -- stop, set port to default and start
            this.stop();
            this.setPort(defaultPort);
            this.start();
        } else {        // default is off -- stop and set port
            this.stop();
            this.setPort(defaultPort);
        }
    }

    // ======================= Configuration participant compliance ============================
    public CompleteConfiguration getConfiguration() {
        CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
        getConfiguration(cfg);
        return cfg;
    }

    public void getConfiguration(CompleteConfiguration cfg) {
        logcat.debug("Starting getConfiguration");
        cfg.addSection(HTTP_TECH_IF_SECTION);
        cfg.setProperty(HTTP_TECH_IF_SECTION, PROPERTY_START, "" + startOnStartup);
        cfg.setProperty(HTTP_TECH_IF_SECTION, PROPERTY_PORT, "" + getPort());
    }


    public void getConfigurationKeys(CompleteConfiguration cfg) {
        // same as get configuration
        getConfiguration(cfg);
    }

    public void postAllApply(CompleteConfiguration cfg) {
        // no post apply here
    }

    /** flag to indicate that this instance already detected a validation error.
     * used so that if a validation fails then no configuration changes will take place.
     */
    private boolean validationErrors = false;

    /**
     * Perform syntax and range validation fir CLI configuration
     *
     * @param  cfg       reference to complete service configuration
     * @param  bootStage true if the CLI configuration is executed in boot stage - false otherwise
     * @return           a fail result if invalid configuration is received
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean bootStage) {
        logcat.debug("Starting validateConfiguration");
        ValidationResult res = new ValidationResult();

        String Errors[];
        // check syntax and range
        String paramNames[] = new String[] {
                PROPERTY_START,
                PROPERTY_PORT,
        };
        String values[] = new String[] {
                cfg.getProperty(HTTP_TECH_IF_SECTION, PROPERTY_START),
                cfg.getProperty(HTTP_TECH_IF_SECTION, PROPERTY_PORT),
        };
        int valTypes[] = new int[] {
                1,
                0,
        };
        Errors = ConfigurationUtil.validate(HTTP_TECH_IF_SECTION, paramNames, values, valTypes);
        if ((Errors != null) && (Errors.length > 0)) {
            // The result is kept for the next applyConfiguration call, which refuses to apply
            // anything while the last validation failed. Validation must therefore run before
            // apply.
            validationErrors = true;
            res.addErrors(Errors);
            res.setResult("FAILURE");
        } else {
            validationErrors = false;
        }

        return res;
    }

    /**
     * Apply a configuration from a complete configuration object.  This configuration
     * will be applied only if there are no errors and only relevant changes were made
     * @param  configuration complete configuration object which contains all configuration parameters of this participant
     * @param  bootStage     indicates if this configuration is from boot script (applied on an unconfigured system)
     *
     */
    public void applyConfiguration(CompleteConfiguration configuration, boolean bootStage) {
        logcat.debug("Starting to apply configuration.");
        // Changes are detected by comparing the port and start flag only. If neither differs, the
        // running server is left untouched, even when the last validation failed.
        if (!configurationChanged(configuration)) {
            logcat.debug("Configuration was not changed - exiting.");
            return;
        }

        if (validationErrors) {
            logcat.error("Exiting applyConfiguration due to configuration validation errors");
            return;
        }

        // Always stops first, because the port cannot be changed while the server is running.
        // stop() also clears isConfiguredActive, which the start() below sets again.
        stop();

        // A missing property falls back to port 8082 and start=true, the same defaults that
        // configurationChanged compares against.
        int port = configuration.getIntParam(HTTP_TECH_IF_SECTION, PROPERTY_PORT, DEFAULT_VALUE_PORT);
        setPort(port);

        startOnStartup = configuration.getBooleanParam(HTTP_TECH_IF_SECTION, PROPERTY_START, DEFAULT_VALUE_START);
        if (startOnStartup) {
            start();
        }
    }

    /**
     * Checks whether the configuration differs from the current port or start flag.
     */
    private boolean configurationChanged(CompleteConfiguration cfg) {

        if (getPort() != cfg.getIntParam(HTTP_TECH_IF_SECTION, PROPERTY_PORT, DEFAULT_VALUE_PORT)) {
            return true;
        }
        // The comparison uses startOnStartup rather than isConfiguredActive; the constructor's
        // "disabled" state sets both flags to false.
        if (startOnStartup != cfg.getBooleanParam(HTTP_TECH_IF_SECTION, PROPERTY_START, DEFAULT_VALUE_START)) {
            return true;
        }
        return false;
    }

    public void postStartMBean() {
        //no action required
    }
}
