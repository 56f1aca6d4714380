/*
 * Boots and runs a JMX agent process. main handles help and the states directory, then
 * startupAgent builds one static agent whose constructor layers an optional trace-info server, a
 * context checker and a forwarder over a raw MBean server. It registers default MBeans, then
 * configuration-file MBeans, and drives them through start, postStart, postAllRegister, validation
 * and apply phases. Shutdown can come from console Enter, a JVM shutdown hook or the SCE exit
 * flag; it preStops and stops configuration MBeans before defaults, unregisters them, releases the
 * server and waits for leftover threads. setNetworkElementType must run before main, because
 * getNetworkElementType throws while the type is null.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.time.BasicTimestampController;
import com.lorsaza.management.common.time.Timestamp;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.info.MBeanServerTraceInfo;
import com.lorsaza.management.framework.agent.mbeanconfig.MBeanConfig;
import com.lorsaza.management.framework.agent.mbeanconfig.MBeanConfigEntry;
import com.lorsaza.management.framework.agent.mbeanconfig.MBeanConfigFactory;
import com.lorsaza.management.framework.authorization.ContextCheckerMBeanServer;
import com.lorsaza.management.framework.authorization.UserManagerMBean;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.MBeanInstantiateHelper;
import com.lorsaza.management.framework.loader.LoaderMBean;
import com.lorsaza.management.framework.log4j.Log4j;
import com.sun.jdmk.Trace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/** A generic implementation of a network entity agent.
 */
public class NetworkEntityAgent
{
    /**
     * Prefix for user-log message keys; ".startup" and ".shutdown" are appended to it.
     */
    private static final String USERLOG_NAME = "NetworkEntityAgent";

    /**
     * Runs before the field initializers below, so jmx.serial.form selects the JMX 1.0 serialized
     * form before any JMX class is used here, and logcat is assigned before anything logs.
     */
    static
    {
        System.setProperty("jmx.serial.form",
                           "1.0");
        try
        {
            logcat = Logger.getLogger(NetworkEntityAgent.class);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private static Logger logcat;

    /**
     * Read once at class load and defaults to true; it decides whether the constructor inserts the
     * MBeanServerTraceInfo layer into the server chain.
     */
    private static final boolean INSTANTIATE_TRACE_INFO_FORWARDER = SystemProperties.get("com.lorsaza.mbeanServerTraceInfo", true);

    // 0 = new, 1 = started, 2 = shutdown
    private static int agentState = 0;

    /**
     * The raw server from MBeanServerFactory. Registration, invocation and unregistration in this
     * class all go straight to it, not through the wrapper layers.
     */
    protected MBeanServer myMBeanServer;

    /**
     * Wraps the trace-info server when that layer exists, otherwise the raw server; handed to
     * AgentDelegate as a constructor argument.
     */
    protected ContextCheckerMBeanServer contextCheckerMBeanServer;

    /**
     * Outermost layer of the chain, built over the context checker and handed to AgentDelegate.
     */
    protected ForwarderMBeanServer forwarderMBeanServer;

    /** Created only when the com.lorsaza.mbeanServerTraceInfo property is enabled.
     */
    protected MBeanServerTraceInfo traceInfoMBeanServer;

    public String toString()
    {
        return super.toString();
    }

    /**
     * Holds ObjectName strings, not ObjectName objects, of the default MBeans that registered
     * successfully. The stop and remove methods compare name.toString() against it, and
     * startupMBeans uses its size as the count of leading default helpers.
     */
    protected Vector defaultMBeans = new Vector();

    /**
     * Set only after removeMBeans() completes; the shutdown hook checks it so a console or SCE
     * shutdown is not repeated at JVM exit.
     */
    protected boolean shutdownPerformed = false;

    /**
     * Null until addDefaultMBeans parses it, which happens right after the file manager MBean
     * registers.
     */
    private MBeanConfig mbeanConfig;

    /**
     * Stays null for SE/SOL element types or when adding the hook failed; removeShutdownHook
     * returns early in both cases.
     */
    private Thread shutdownHook;

    /**
     * Must be set through setVersionString before startup logs its messages, because
     * getVersionString throws while it is null.
     */
    protected static String
    versionString = null;

    static String networkElementType = null;

    static String networkElementDescription = null;

    /**
     * The single active agent. startupAgent sets it, shutdownAgent clears it, and both refuse to
     * act when it is in the wrong state.
     */
    static NetworkEntityAgent agent = null;

    /**
     * Stored by main; startupAgent reads the config file name from it, so main must have run
     * first.
     */
    static String[] startupArgs = null;

    /**
     * Null until the end of startupAgent.
     */
    static Date startupTime = null;

    /**
     * May be overridden by WAIT_FOR_THREADS_KEY in the constructor; false skips the thread check
     * at shutdown.
     */
    private static boolean waitForUnauthorizedThreads = true;

    private static final int DEFAULT_THREAD_WARN_TIME = 3 * 1000; // ms

    private static final int DEFAULT_THREAD_ERROR_TIME = 12 * 1000; // ms

    private static final String FILE_MANAGER_DEFAULT_PATH = "filemanager.defaultPath";

    /**
     * Starts at 3000 ms and may be overridden by THREAD_WARN_TIME_KEY. A value of zero or less
     * skips the short warning wait.
     */
    private static int
    threadWarnTime = DEFAULT_THREAD_WARN_TIME;

    /**
     * Starts at 12000 ms and may be overridden by THREAD_ERROR_TIME_KEY; it bounds the second,
     * error-level wait.
     */
    private static int
    threadErrorTime = DEFAULT_THREAD_ERROR_TIME;

    public static final String THREAD_WARN_TIME_KEY = "com.lorsaza.shutdown.threadWarnTimeout";

    public static final String THREAD_ERROR_TIME_KEY = "com.lorsaza.shutdown.threadErrorTimeout";

    public static final String WAIT_FOR_THREADS_KEY = "com.lorsaza.shutdown.waitForUnauthorizedThreads";

    /**
     * In SCE mode, help and shutdown set a flag and return instead of calling System.exit.
     */
    private static boolean isSCE = false;
    
    /**
     * Polled by main's SCE loop; set only through triggerExitAgent.
     */
    private static boolean exitAgent = false;
    
    /**
     * Captured during class initialization, so it is the thread that first touched the class,
     * which is the launcher's main thread when main is the entry point. shutdownAgent interrupts
     * it to wake the SCE sleep loop.
     */
    private static Thread networkEntityAgentThread = Thread.currentThread();

    public
    NetworkEntityAgent()
    {
        logcat.info("NetworkEntityAgent started");
        // A new server registered with MBeanServerFactory; shutdownAgent releases it.
        myMBeanServer = MBeanServerFactory.createMBeanServer();

        // The timeout fields are static, so each construction uses the previous value as the
        // default when the property is absent.
        threadWarnTime = SystemProperties.get(THREAD_WARN_TIME_KEY,
                                              threadWarnTime);

        threadErrorTime = SystemProperties.get(THREAD_ERROR_TIME_KEY,
                                               threadErrorTime);

        waitForUnauthorizedThreads = SystemProperties.get(WAIT_FOR_THREADS_KEY,
                                                          waitForUnauthorizedThreads);
        // Builds the chain raw -> [trace info] -> context checker -> forwarder. Only the innermost
        // layer differs between the two branches.
        if (INSTANTIATE_TRACE_INFO_FORWARDER)
        {
            logcat.debug("Instantiating the TraveInfo MBean server");

            traceInfoMBeanServer = new MBeanServerTraceInfo(myMBeanServer);
            traceInfoMBeanServer.setDebugMode(SystemProperties.get("com.lorsaza.mbeanServerTraceInfo.enableThreadTrace",
                                                                   false));
            traceInfoMBeanServer.setExceptionsLogger(SystemProperties.get("com.lorsaza.mbeanServerTraceInfo.logExcceptions",
                                                                          false));
            logcat.debug("Instantiating the ContextChecker MBean server (INSTANTIATE_TRACE_INFO_FORWARDER)");
            contextCheckerMBeanServer = new ContextCheckerMBeanServer(traceInfoMBeanServer);
            // Associates the trace layer with this raw server in ExtendedMBean.
            ExtendedMBean.setMBeanServerTraceInfo(myMBeanServer,
                                                  traceInfoMBeanServer);    
        }
        else
        {
            logcat.debug("Instantiating the ContextChecker MBean server");
            contextCheckerMBeanServer = new ContextCheckerMBeanServer(myMBeanServer);            
        }
        logcat.debug("Instantiating the Forwarder MBean server");
        // Wraps the context checker, so calls through the forwarder pass the context check on the
        // way to the underlying server.
        forwarderMBeanServer = new ForwarderMBeanServer(contextCheckerMBeanServer);
        logcat.debug("Trying to add shutdown hook");
        // addShutdownHook reads the network element type, so the type must already be set when the
        // agent is constructed.
        addShutdownHook();
    }

    /**
     * Uses <filemanager.defaultPath>/states, creating it when missing. Any argument equal to
     * -deleteStates, ignoring case, empties it; a repeated flag just empties it again.
     */
    protected static void
    handleStatesDir(String[] args)
    {
        File dir = new File(Configuration.getValue(FILE_MANAGER_DEFAULT_PATH),
                            "states/");
        if (!dir.exists())
        {
            logcat.info("State files directory '" + dir +
                             "' does not exist, creating it");
            dir.mkdirs();
        }

        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-deleteStates"))
            {
                logcat.info("Deleting all state files under " + dir);
                FileUtilities.deleteDirectoryContents(dir);
            }
        }
    }

    /**
     * The first matching argument wins. Anything starting with -h or -H, such as -help or -Hx, or
     * anything starting with '?', prints the usage. Only the exact string -systemHelp prints the
     * Configuration help. Arguments must be non-empty, because charAt(0) is read when the -h/-H
     * tests fail.
     */
    protected static boolean
    checkDisplayHelp(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].startsWith("-h") || args[i].startsWith("-H") ||
                args[i].charAt(0) == '?')
            {
                showHelp();
                return true;
            }
            else if (args[i].equals("-systemHelp"))
            {
                Configuration.printHelp();
                return true;
            }
        }

        return false;
    }

    protected static void
    showHelp()
    {
        System.out.println("NetworkEntityAgent " + getVersionMessage());
        System.out.println("Usage: Start [mbeancfg] [-help|-systemHelp]");
        System.out.println("   mbeancfg      : a valid MBean config file name");
        System.out.println("   -deleteStates : delete default states directory contents before starting");
        System.out.println("   -help         : display this message");
        System.out.println("   -systemHelp   : display help on system properties configuration");
    }

    /**
     * Returns the first argument that does not start with '-'. For example, {"-deleteStates",
     * "agent.cfg"} yields "agent.cfg"; with no such argument it falls back to the "mbeancfg"
     * configuration value.
     */
    protected static String
    getMBeanConfigFile(String[] args)
    {
        // Search for a file without - (indicating an option) to be used as
        // config file
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].charAt(0) != '-')
            {
                return args[i];
            }
        }

        return Configuration.getValue("mbeancfg");
    }


    public static void
    main(String[] args)
    {
        // logToStdOut needs the network element type, so it must be set before main runs.
        logToStdOut("starting network entity agent main");

        startupArgs = args;

        // Log4j is initialized before the JDMK trace properties are parsed.
        Log4j.initAgent();
        logToStdOut("finished initiating log4j, before parsing JDMK trace properties");

        try
        {
            // A failure here is only logged, and startup continues.
            Trace.parseTraceProperties();
        }
        catch (IOException e)
        {
            logcat.error(e, e);
        }
        logToStdOut("finished parsing JDMK trace properties, before checking whether do display");
		// In SCE mode help only sets the exit flag and returns, leaving the JVM running; otherwise
		// the JVM exits with status 0.
		if (checkDisplayHelp(args))
		{
			if (isSCEAgent())
			{
				triggerExitAgent();
				return;
			}
			else
				System.exit(0);
		}
        logToStdOut("before handling states directory");
        handleStatesDir(args);
        logToStdOut("about to startup agent");
        try
        {
            // Any Throwable from startup is printed and logged, and main still goes on to the wait
            // stage. agent may then be null if construction failed, or set if loading MBeans
            // failed.
            startupAgent();
        }
        catch (Throwable t) {
            t.printStackTrace();
            logcat.error(t, t);
        }
        logToStdOut("startup agent complete");

        // With console shutdown, Enter (or end of input) shuts down the agent and then always
        // exits, even when shutdownAgent throws.
        if (Configuration.getEntry("consoleShutdownEnabled").getBoolean())
        {
            // Main thread
            logcat.debug("waiting for enter...");
            logToStdOut("console shutdown is enabled");
            waitForEnterPressed();
            logcat.debug("main: Finishing up...");

            try
            {
                // Read once into a local, so the null check and the call see the same instance
                // even though shutdownAgent clears the field.
                NetworkEntityAgent myAgent = agent;
                if (myAgent != null)
                {
                    myAgent.shutdownAgent();
                }
            }
            finally
            {
                System.exit(0);
            }
        }
        else
        {
        	logToStdOut("console shutdown is disabled");
            // SCE loop: sleeps 5*100*1000 = 500000 ms (about 8.3 minutes) at a time until the exit
            // flag is set. shutdownAgent interrupts this thread, so the flag is seen at once
            // instead of after the sleep.
            if (isSCEAgent())
            {
                while (!exitAgent())
                {
                    boolean exit = false;
                    try
                    {
                        Thread.sleep(5*100*1000L);                    
                    } 
                    catch (InterruptedException ex)
                    {
                    	exit = exitAgent();
                    }
                    catch (Throwable e)
                    {
                    	exit = exitAgent();
                    } 
                    if (exit) break;	
                }
                // After the exit flag, every live non-daemon thread is interrupted. The map's key
                // set includes the calling thread, which only gets its interrupt flag set before
                // main returns; per-thread failures are ignored.
                Map threadMap = Thread.getAllStackTraces();
                Set threadSet = threadMap.keySet();
                Iterator iterator = threadSet.iterator();
                
                while (iterator.hasNext())
                {
                    String threadName = " No Name ";
                    try
                    {
                        Thread thread = (Thread)iterator.next();
                        threadName = thread.getName();
                        if (!thread.isDaemon() && thread.isAlive())
                        {
                            thread.interrupt();
                        }    
                    }
                    catch (Exception e)
                    {
                        
                    }    
                }
                return;       
            }
            // Without console shutdown and outside SCE mode, main sleeps forever in 500 s steps
            // and ignores every Throwable. The process ends only by System.exit or a JVM exit,
            // which runs the shutdown hook.
            for (;;)
            {
                try
                {
                    Thread.sleep(5*100*1000L);
                }
                catch (Throwable e)
                {

                }
            }
        }
    }

    /**
     * Null until addDefaultMBeans has parsed the configuration.
     */
    final MBeanConfig
    getMBeanConfig()
    {
        return mbeanConfig;
    }

    /**
     * Default helpers fill the front of mbeans in registration order, and config entries are
     * appended after them. Index defaultMBeans.size() therefore splits the two groups, since
     * defaultMBeans is built from the same helpers. For example, 5 defaults plus 3 of 4 config
     * entries registering gives mbeansSize 8, and the config loops run over indexes 5..7. Default
     * MBeans were already started in addDefaultMBeans, so here they only get postStart.
     */
    public void
    startupMBeans(String configFilename)
    {
        logToStdOut("adding default MBeans");
        Vector mbeans = addDefaultMBeans(configFilename);

        logToStdOut("adding MBean config entries");
        // first we start all mbeans to be registered, then we
        // postStart them, then we call afterAllRegister.
        // after that we call apply most mbeans and postApply(), and then
        // we call post allApply()
        Enumeration entries = mbeanConfig.getEntries();
        // Entries run in configuration order; an entry that fails to register is logged and left
        // out of mbeans, so no later phase sees it.
        while (entries.hasMoreElements())
        {
            MBeanConfigEntry entry = (MBeanConfigEntry) entries.nextElement();
            logToStdOut("loading " + entry.getObjectName());
            startMBeanConfigEntry(entry,
                                  mbeans);
        }

        int mbeansSize = mbeans.size();
        int defaultMBeanSize = defaultMBeans.size();

        logToStdOut("calling postStart for default MBeans");
        // call postStart for default MBeans
        for (int i = 0; i < defaultMBeanSize; i++)
        {
            MBeanInstantiateHelper helper = (MBeanInstantiateHelper) mbeans.get(i);
            logToStdOut("post start " + helper.getObjectName());
            helper.postStart();
        }

        logToStdOut("calling validate for all MBeans");
        // Relies on the agent delegate registered by addDefaultMBeans. Validation runs after the
        // defaults' postStart and before any config MBean is started.
        MBeanConfigurationManager configMngr = AgentDelegate.getAgentDelagate().getConfigManager();
        configMngr.validateMBeansConfiguration(true);
        // start all MBeans we have loaded (non default)
        logToStdOut("calling start for all(non-default) MBeans");
        for (int i = defaultMBeans.size(); i < mbeansSize; i++)
        {
            MBeanInstantiateHelper helper = (MBeanInstantiateHelper) mbeans.get(i);
            logToStdOut("start " + helper.getObjectName());
            helper.start();
        }

        // now postStart all relevant MBeans.
        logToStdOut("calling postStart for all(non-default) MBeans");
        for (int i = defaultMBeans.size(); i < mbeansSize; i++)
        {
            MBeanInstantiateHelper helper = (MBeanInstantiateHelper) mbeans.get(i);
            logToStdOut("post start " + helper.getObjectName());
            helper.postStart();
        }

        // All postStarts done, then call postAllRegister().
        logToStdOut("calling post all register for all MBeans");
        // postAllRegister runs over defaults and config MBeans alike, only after every postStart
        // has finished.
        for (int i = 0; i < mbeansSize; i++)
        {
            MBeanInstantiateHelper helper = (MBeanInstantiateHelper) mbeans.get(i);
            logToStdOut("post-all-register " + helper.getObjectName());
            helper.postAllRegister();
        }

        // all mbeans were registered and started, now call applyMBeansConfiguration
        logToStdOut("calling apply for all MBeans");
        // Apply runs only after all MBeans are registered and started, followed by post-all-apply,
        // general validation and error reporting, in that order.
        configMngr.applyMBeansConfiguration(true);

        logToStdOut("calling post-all-apply for all MBeans");
        configMngr.postAllApplyMBeansConfiguration();

        // now run general validations on configuration MBeans
        logToStdOut("calling general config validation");
        configMngr.generalValidateConfiguration();
        // Now after running all configuration validation , we add all configuration
        // errors to SmmMbean
        logcat.debug("Addind validation errors to SmmMbean ");
        configMngr.addErrorsToSmmMbean();
        logToStdOut("about to leave startup mbeans procedure");
    }

    /**
     * The helper is created for the entry's object name and class on the raw server; registration
     * goes through instantiateAndRegister.
     */
    private void
    startMBeanConfigEntry(MBeanConfigEntry entry,
                          Vector mbeans)
    {
        try
        {
            MBeanInstantiateHelper mbeanInstantiator = new MBeanInstantiateHelper(myMBeanServer,
                                                                                  entry.
                                                                                  getObjectName(),
                                                                                  entry.
                                                                                  getClassName());
            ObjectInstance obj = null;

            // The class-to-jar mapping is recorded with LoaderMBean before instantiation, so it
            // exists when instantiateAndRegister runs.
            if (entry.getJarFilename() != null)
            {
                LoaderMBean.addMappingToJars(entry.getClassName(),
                                             entry.getJarFilename());
            }

            // With no parameters the no-argument overload is used.
            if (entry.getParams().length == 0)
            {
                obj = mbeanInstantiator.instantiateAndRegister();
            }
            else
            {
                // Create an array of init params according to signature
                String[] sig = entry.getSignature();
                String stringClass = String.class.getName();
                int i = 0;
                // Stops at the first type that is not java.lang.String. For example,
                // {"java.lang.String", "int"} breaks at i = 1, so the signature is sent, while an
                // all-String signature leaves i == sig.length and only the params are sent.
                for (; i < sig.length; i++)
                {
                    if (!stringClass.equals(sig[i]))
                    {
                        break;
                    }
                }

                if (i == sig.length)
                { // No need to send signature
                    obj = mbeanInstantiator.instantiateAndRegister(entry.
                                                                   getParams());
                }
                else
                { // Send both
                    obj = mbeanInstantiator.instantiateAndRegister(entry.
                        getParams(),
                        sig);
                }
            }

            // Only helpers whose registration returned an instance join the startup phases.
            if (obj != null)
            {
                mbeans.add(mbeanInstantiator);
            }
        }
        catch (Throwable e)
        {
            // If one of the objects fails to create, we make note of that, but
            // keep on going.
            logcat.error("Error while processing mbean config entry - " + entry,
                                      e);
        }
    }

    // Start the default mbeans (loader, file manager, agent delegate, user manager, scheduler)
    public Vector
    addDefaultMBeans(String configFilename)
    {

        // Order matters: the loader, then the file manager, then the configuration parse, which
        // reads FileManagerMBean's static roots, then the agent delegate, user manager and
        // scheduler. Each MBean is started immediately after it registers and is added to v only
        // on success.
        Vector v = new Vector();

        logToStdOut("loading " + MBeanNames.LOADER);
        MBeanInstantiateHelper mbeanInstantiator = new MBeanInstantiateHelper(myMBeanServer,
            MBeanNames.
            LOADER,
            LoaderMBean.class.
            getName());

        if (mbeanInstantiator.instantiateAndRegister(null) != null)
        {
            mbeanInstantiator.start();
            v.add(mbeanInstantiator);
        }

        logToStdOut("loading " + MBeanNames.FILE_MANAGER);
        mbeanInstantiator = new MBeanInstantiateHelper(myMBeanServer,
                                                       MBeanNames.FILE_MANAGER,
                                                       FileManagerMBean.class.
                                                       getName());

        String defaultPath = Configuration.getValue("filemanager.defaultPath");
        String codePath = Configuration.getValue("filemanager.codePath");
        logToStdOut("defaultPath " + defaultPath);
        logToStdOut("codePath " + codePath);

        // The file manager takes the default and code paths from Configuration as its two String
        // arguments.
        if (mbeanInstantiator.instantiateAndRegister(new String[]
                                                     {
                                                     defaultPath, codePath})
            != null)
        {
            mbeanInstantiator.start();
            v.add(mbeanInstantiator);
        }

        mbeanConfig = MBeanConfigFactory.createMBeanConfig(FileManagerMBean.
            getCodeRoot(),
            configFilename,
            FileManagerMBean.
            getRoot());
        mbeanConfig.parse();

        logToStdOut("loading " + MBeanNames.AGENT_DELEGATE);
        // getClass().getName() is the runtime class, so a subclass instance passes its own class
        // name in the signature, matching the object placed in params.
        Object params[] = new Object[]
            {
            getNetworkElementType(), getNetworkElementDescription(), this,
                contextCheckerMBeanServer,
                forwarderMBeanServer};
        String signature[] = new String[]
            {
            String.class.getName(), String.class.getName(),
                getClass().getName(),
                ContextCheckerMBeanServer.class.getName(),
                ForwarderMBeanServer.class.getName()};
        mbeanInstantiator = new MBeanInstantiateHelper(myMBeanServer,
                                                       MBeanNames.
                                                       AGENT_DELEGATE,
                                                       AgentDelegate.class.
                                                       getName());

        if (mbeanInstantiator.instantiateAndRegister(params,
            signature) != null)
        {
            mbeanInstantiator.start();
            // add mbean support files;
            String localRoot = FileManagerMBean.getRoot();
            // list() returns null when the root is not a readable directory, and both the filter
            // and the loop below then do nothing.
            File fileList = new File(localRoot);
            String[] rootFiles = fileList.list();

            if ( (rootFiles != null) && (rootFiles.length > 0) )
            {
                List<String> filenameList = new ArrayList<String>(Arrays.asList(rootFiles));
                // Removes directory entries by name. For example, a root holding file umlog.1 and
                // directory cablelog keeps only umlog.1, which the next loop registers as a
                // support file.
                for(int i=0; i<rootFiles.length; ++i)
                {
                    if((new File(localRoot + File.separator + rootFiles[i]).isDirectory()))
                    {
                        filenameList.remove(rootFiles[i]);
                    }
                }
                rootFiles = (String[])filenameList.toArray(new String[filenameList.size()]);
            }
            for (int i = 0; rootFiles != null && i < rootFiles.length; i++)
            {
                // Only plain files whose names contain umlog, cablelog or qmlog become support
                // files of the agent delegate.
                if ( (rootFiles[i].contains("umlog")) ||
                     (rootFiles[i].contains("cablelog")) ||
                     (rootFiles[i].contains("qmlog")) )                
                {
                    AgentDelegate.addSupportRelativeFile(rootFiles[i]);
                }
            }
            v.add(mbeanInstantiator);
        }

        logToStdOut("loading " + MBeanNames.USER_MANAGER);
        mbeanInstantiator = new MBeanInstantiateHelper(myMBeanServer,
            MBeanNames.USER_MANAGER,
            UserManagerMBean.class.
            getName());
        if (mbeanInstantiator.instantiateAndRegister(null) != null)
        {
            mbeanInstantiator.start();
            v.add(mbeanInstantiator);
        }

        // start the scheduler mbean
        mbeanInstantiator = new MBeanInstantiateHelper(myMBeanServer,
                                                       MBeanNames.SCHEDULER,
                                                       SchedulerMBean.class.
                                                       getName());
        if (mbeanInstantiator.instantiateAndRegister(null) != null)
        {
            mbeanInstantiator.start();
            v.add(mbeanInstantiator);
        }

        // Rebuilt from the helpers that registered, so only successfully registered default MBeans
        // count as defaults when stopping and removing.
        this.defaultMBeans = new Vector();
        int vSize = v.size();
        for (int i = 0; i < vSize; i++)
        {
            defaultMBeans.add( ( (MBeanInstantiateHelper) v.get(i)).getObjectName());
        }
        return v;
    }

    /**
     * The shutdown notification goes out first, while the delegate is still registered. Then all
     * MBeans are preStopped and stopped and the non-defaults are unregistered; a second pass
     * unregisters the defaults without stopping them again. Only then is shutdownPerformed set.
     */
    public synchronized void
    removeMBeans()
    {
        if (AgentDelegate.getAgentDelagate() != null)
        {
            AgentDelegate.getAgentDelagate().sendNotification(new AgentNotification(
                "agent.Shutdown",
                AgentDelegate.getAgentDelagate(),
                0,
                "Agent about to shutdown"));
        }

        removeMBeans(true,
                     true);
        removeMBeans(false,
                     false);
        shutdownPerformed = true;
    }

    /**
     * SE/SOL element types get no JVM shutdown hook. For the rest, the hook runs shutdownAgent at
     * JVM exit unless removeMBeans() has already completed.
     */
    private synchronized void
    addShutdownHook()
    {
        if (getNetworkElementType().startsWith("SE") || getNetworkElementType().startsWith("SOL"))
        {
            return;
        }
        try
        {
            shutdownHook = new Thread("shutdownHook")
            {
                public void run()
                {
                    if (!shutdownPerformed)
                    {
                        logcat.debug("Going to shutdown through shutdownHook (CTRL+C)");
                        shutdownAgent();
                    }
                }
            };
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
        catch (Exception e)
        {
            logcat.warn("Could not add a shutdown hook",
                        e);
        }
    }

    /**
     * Returns quietly for SE/SOL types or when no hook exists, and clears the field after a
     * successful removal.
     */
    private synchronized void
    removeShutdownHook()
    {
        if (getNetworkElementType().startsWith("SE") || getNetworkElementType().startsWith("SOL"))
        {
            return;
        }
        if (shutdownHook == null)
        { // can happen if failure occurred when attempting to add shutdown hook
            return;
        }
        try
        {
            // Throws IllegalStateException while the JVM is shutting down, which is the case when
            // shutdownAgent itself runs from the hook.
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
            shutdownHook = null;
        }
        catch (IllegalStateException e)
        {
            // the virtual machine is already shutting down
        }
        catch (Exception e)
        {
            logcat.error("Could not remove the shutdown hook",
                                      e);
        }
    }

    /** Remove the configuration defined MBeans. If the flag isn't true then the
     *  default MBeans are also removed.*/
    public void
    removeMBeans(boolean onlyNonDefault)
    {
        // Passing true for stopAll means every MBean is preStopped and stopped before the
        // unregistering starts.
        removeMBeans(onlyNonDefault,
                     true);
    }

    /** If the flag is true then the preStop and stop methods run on all the MBeans first*/
    protected void
    removeMBeans(boolean onlyNonDefault,
                 boolean stopAll)
    {
        if (stopAll)
        {
            preStopMBeans();
            stopMBeans();
        }
        Vector notToBeRemoved;
        if (onlyNonDefault)
        {
            // Cloned so that adding the server delegate name below leaves defaultMBeans unchanged.
            notToBeRemoved = (Vector) defaultMBeans.clone();
            logcat.debug("Going to unregister non-default MBeans: Current MBean count = " +
                       myMBeanServer.getMBeanCount());
        }
        else
        {
            notToBeRemoved = new Vector();
            logcat.debug("Going to unregister all MBeans except the MBeanServerDelegate: Current MBean count = "
                       + myMBeanServer.getMBeanCount());
        }
        // The MBeanServerDelegate name is always kept, whichever group is being removed.
        notToBeRemoved.add("JMImplementation:type=MBeanServerDelegate");

        // unregister all other mbeans.
        Set allMBeans = myMBeanServer.queryNames(null,
                                                 null);
        for (Iterator i = allMBeans.iterator(); i.hasNext(); )
        {
            ObjectName name = (ObjectName) i.next();
            if (!notToBeRemoved.contains(name.toString()))
            {
                logcat.debug("Unregistering " + name.toString());
                try
                {
                    // A failed unregistration is logged, and the loop continues with the next
                    // name.
                    myMBeanServer.unregisterMBean(name);
                }
                catch (InstanceNotFoundException e)
                {
                    logcat.error(e, e);
                }
                catch (MBeanRegistrationException e)
                {
                    logcat.error(e, e);
                }
            }
        }
        logcat.debug("After unregistering: Current MBean count = " + myMBeanServer.getMBeanCount());
    }

    /**
     * Phase 0 handles non-default MBeans and phase 1 the defaults, so configuration MBeans are
     * preStopped before the framework ones. Names are queried again in each phase, and only
     * StartableMBean instances get preStopMBean; failures are logged per MBean.
     */
    protected void preStopMBeans()
    {
        logcat.debug("Going to preStop MBeans: Current MBean count = " +
                           myMBeanServer.getMBeanCount());

        for (int phase = 0; phase < 2; phase++)
        {
            Set allMBeans = myMBeanServer.queryNames(null, null);
            for (Iterator i = allMBeans.iterator(); i.hasNext(); )
            {
                ObjectName name = (ObjectName) i.next();
                boolean isDefaultMBean = defaultMBeans.contains(name.toString());
                if ( (phase == 0 && !isDefaultMBean) ||
                    (phase == 1 && isDefaultMBean))
                {
                    try
                    {
                        ObjectInstance objectInstance = myMBeanServer.getObjectInstance(name);
                        if (myMBeanServer.isInstanceOf(objectInstance.getObjectName(),
                            "com.lorsaza.management.framework.jdmk.StartableMBean"))
                        {
                            logcat.debug("going to invoke stopMBean on " +
                                               name);
                            myMBeanServer.invoke(name,
                                                 "preStopMBean",
                                                 (Object[]) null,
                                                 (String[]) null);
                        }
                    }
                    catch (Throwable t)
                    {
                        logcat.error("could not stop MBean: " + name, t);
                    }
                }
            }
        }
    }

    /**
     * Same two phases as preStopMBeans. The StartableSimpleMBean test comes first, so an MBean
     * matching both types receives only "stop"; pure StartableMBean instances receive "stopMBean".
     */
    protected void stopMBeans()
    {
        logcat.debug("Going to stop MBeans: Current MBean count = " +
                           myMBeanServer.getMBeanCount());

        for (int phase = 0; phase < 2; phase++)
        {
            Set allMBeans = myMBeanServer.queryNames(null, null);
            for (Iterator i = allMBeans.iterator(); i.hasNext(); )
            {
                ObjectName name = (ObjectName) i.next();
                boolean isDefaultMBean = defaultMBeans.contains(name.toString());
                if ( (phase == 0 && !isDefaultMBean) ||
                    (phase == 1 && isDefaultMBean))
                {
                    try
                    {
                        ObjectInstance objectInstance = myMBeanServer.getObjectInstance(name);
                        if (myMBeanServer.isInstanceOf(objectInstance.getObjectName(),
                                                       "com.lorsaza.management.framework.jdmk.StartableSimpleMBean"))
                        {
                            logcat.debug("going to invoke stop on " +
                                               name);
                            myMBeanServer.invoke(name,
                                                 "stop",
                                                 (Object[]) null,
                                                 (String[]) null);
                            logcat.info(name.toString() + " Stopped");
                        }
                        else if (myMBeanServer.isInstanceOf(objectInstance.getObjectName(),
                            "com.lorsaza.management.framework.jdmk.StartableMBean"))
                        {
                            logcat.debug("going to invoke stopMBean on " +
                                               name);
                            myMBeanServer.invoke(name,
                                                 "stopMBean",
                                                 (Object[]) null,
                                                 (String[]) null);
                        }
                    }
                    catch (Throwable t)
                    {
                        logcat.error("could not stop MBean: " + name, t);
                    }
                }
            }
        }
    }

    /** Invokes an operation on all MBeans which are instances of the given marker interface.
     * @param markerInterafce is the name of the marker interface.
     * @param operation the operation name
     * @param args the arguments
     * @param signature the argument types
     * @param automaticMBeansFirst indicates whether to invoke on automatic MBeans first or later
    */
    protected void
    invokeOnAllMBeans(String markerInterafce,
                      String operation,
                      Object args[],
                      String signature[],
                      boolean automaticMBeansFirst)
    {
        logcat.debug("Going to invoke " + operation + " on all MBeans (MBean count = " + myMBeanServer.getMBeanCount () + ')');

        // For example, with automaticMBeansFirst false, phase 0 handles non-default MBeans and
        // phase 1 the defaults; with true, the order is reversed.
        for (int phase = 0; phase < 2; phase++)
        {
            // automatic (default) MBeans are handled in the first or the second phase as requested
            boolean doAutomaticMBeans = automaticMBeansFirst ? (phase == 0)
                                                             : (phase == 1);

            Set allMBeans = myMBeanServer.queryNames(null, null);
            for (Iterator i = allMBeans.iterator(); i.hasNext(); )
            {
                ObjectName name = (ObjectName) i.next();
                boolean isAutomaticMBean = defaultMBeans.contains(name.toString());
                if ((doAutomaticMBeans && isAutomaticMBean) || (!doAutomaticMBeans && !isAutomaticMBean))
                {
                    try
                    {
                        ObjectInstance objectInstance = myMBeanServer.getObjectInstance(name);
                        // Only MBeans that are instances of the marker interface get the
                        // operation; an Exception from one MBean is logged and the loop goes on.
                        if (myMBeanServer.isInstanceOf(objectInstance.getObjectName(), markerInterafce))
                        {
                            logcat.debug("going to invoke " + operation + " on " + name);
                            myMBeanServer.invoke(name, operation, args, signature);
                            logcat.debug(name.toString() + '.' + operation + " done");
                        }
                    }
                    catch (Exception e)
                    {
                        logcat.error("failure in invocation of " + operation +  " on " + name, e);
                    }
                }
            }
        }
    }

    synchronized void
    shutdownAgent()
    {
        // Refuses when this is not the active agent, for example on a second call after agent has
        // already been cleared.
        if (agent != this)
        {
            throw new RuntimeException("Attempt to shutdown an inactive agent");
        }
        try
        {
            // The host address is read before removeMBeans, while the agent delegate is still
            // registered.
            ActiveThreadsInformation.setLocalHostIp(
                (String)AgentDelegate.getAgentDelagate().getAttribute("hostAddress"));
        }
        catch(Throwable exp)
        {
            logcat.info("unable to set local host ip", exp);
        }
        // State 2 is final, because setAgentState never lowers the value.
        setAgentState(2);
        agent = null;
        UserLog.info(UserLogMessages.getCategory(),
                     UserLogMessages.get(USERLOG_NAME + ".shutdown"));
        removeMBeans();
        removeShutdownHook();
        // Releases the server from MBeanServerFactory after every MBean except its delegate has
        // been unregistered.
        MBeanServerFactory.releaseMBeanServer(myMBeanServer);

        // Swaps in a basic timestamp controller that keeps the current accuracy.
        Timestamp.setController(new BasicTimestampController(Timestamp.getAccuracy(),
                                                             false));

        try
        {
        	// In SCE mode the exit flag is set and the main thread is interrupted, so its 500 s
        	// sleep ends at once.
        	if(isSCEAgent())
        	{
        		triggerExitAgent();
            	getNetworkEntityAgentThread().interrupt();
        	}  			         
        }
        catch (Exception ex)
        {
            
        }    
        try
        {
            // Any failure while collecting thread information is logged and does not stop the
            // shutdown.
            logUnauthorizedThreads();
        }
        catch (Throwable e)
        {
            logcat.error("Error while extracting thread info ...", e);
        }
        logcat.info("---------- Agent Shutdown ----------");
    }

    /**
     * With the defaults, it waits up to 3000 ms; if threads remain, it logs them at info level and
     * waits up to 12000 ms more, about 15 s in all. Whatever is still listed is then logged as an
     * error. A warn time of zero or less skips the first wait.
     */
    private void
    logUnauthorizedThreads()
    {
        if (!waitForUnauthorizedThreads)
        {
            // check of unauthorized threads disabled
            return;
        }

        String threadsInformation;

        if (threadWarnTime > 0)
        { // check for shorter period - logs warning
            threadsInformation = waitForUnauthorizedThreads(threadWarnTime);
            if (threadsInformation.length() == 0)
            { // all threads exited
                return;
            }

            logcat.info("some threads are alive, waiting " + threadErrorTime +
                             "ms for following threads to finish:" +
                             System.getProperty("line.separator") +
                             threadsInformation);
        }

        // check for the longer period - logs error
        threadsInformation = waitForUnauthorizedThreads(threadErrorTime);
        if (threadsInformation.length() == 0)
        {// all threads exited
            return;
        }
        logcat.error("some unauthorized threads are active (attempting exit):" +
                  System.getProperty("line.separator") + threadsInformation);
    }

    /**
     * Polls at most every 1000 ms until the information string is empty or the deadline passes.
     * The sleep is clamped to the time left but at least 1 ms, so 3000 ms gives about three polls.
     * A timeout of zero or less means a single check with no sleep. Interrupts are ignored, and an
     * empty result means no unauthorized threads remain.
     */
    private String
    waitForUnauthorizedThreads(long timeoutMs)
    {
        int sleepQuota = 1000; // ms
        long endTime = System.currentTimeMillis() + timeoutMs;

        String threadsInformation = ActiveThreadsInformation.getUnauthorizedThreadsInformation();

        while ( (threadsInformation.length() > 0) &&
               (System.currentTimeMillis() < endTime))
        {
            long leftPeriod = endTime - System.currentTimeMillis();
            try
            {
                Thread.sleep(Math.max(1, Math.min(sleepQuota, leftPeriod)));
            }
            catch (InterruptedException exp)
            {
            }

            threadsInformation = ActiveThreadsInformation.getUnauthorizedThreadsInformation();
        }
        return threadsInformation;
    }

    /**
     * Throws when an agent is already active. Otherwise it constructs the agent, loads its MBeans
     * from the file named in startupArgs, records the startup time, logs the version, sets state 1
     * and sends the startup notification. The version string must be set, or the version messages
     * throw.
     */
    protected static void
    startupAgent()
    {
        logToStdOut("starting to load MBeans");
        if (agent != null)
        {
            throw new RuntimeException("Agent is already active");
        }

        logcat.debug("creating an instance of NetworkEntityAgent");
        logToStdOut("after first debug message");
        agent = new
              NetworkEntityAgent();
        logToStdOut("constructed new network entity agent, about to load MBeans");
        agent.startupMBeans(getMBeanConfigFile(startupArgs));
        logToStdOut("all mbeans are loaded");
        logToStdOut("mbeans configuration is loaded");

        startupTime = new Date();
        
        logcat.info("========== Agent Started: " + getVersionMessage() +
                         " ==========");
        UserLog.info(UserLogMessages.getCategory(),
                     UserLogMessages.get(USERLOG_NAME + ".startup",
                                         new String[] {getVersionMessage()}));
        setAgentState(1);

        AgentDelegate.getAgentDelagate().sendNotification(new AgentNotification(
            "agent.Startup",
            AgentDelegate.getAgentDelagate(),
            0,
            "Agent Started - " + getVersionMessage()));
    }

    /**
     * Only raises the state, so 0 -> 1 -> 2 is the only progression. For example, after 2, a call
     * with 1 does nothing.
     */
    private static synchronized void
    setAgentState(int value)
    {
        if (value > agentState)
        {
            agentState = value;
        }
    }

    /** Indicates whether agent is in state 'started' (between startupAgent() and shutdownAgent() methods
     * @return true if agent state is 'started'
     */
    public boolean isStarted()
    {
        // True only between startupAgent's setAgentState(1) and shutdownAgent's setAgentState(2).
        return agentState == 1;
    }

    protected static void
    sleep(int millis)
    {
        try
        {
            // An interrupt ends the sleep early and is swallowed.
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {}
    }

    protected static void
    waitForEnterPressed()
    {
        try
        {
            boolean done = false;
            while (!done)
            {
                // Reads one byte at a time; -1 (end of input) or '\n' ends the wait, so a
                // preceding '\r' is skipped. An IOException exits the JVM without calling
                // shutdownAgent.
                int ch = System.in.read();
                if ( (ch < 0) || (ch == '\n'))
                {
                    logcat.debug("finishing - got " + ch +
                                      " from System.in");
                    done = true;
                }
            }
        }
        catch (IOException e)
        {
            logcat.error(e, e);
            System.exit(0);
        }
    }

    public static Date
    getStartupTime()
    {
        return startupTime;
    }

    public static String
    getVersionString()
    {
        // Throws instead of returning null, so callers get the version only after
        // setVersionString.
        if (versionString == null)
        {
            String err = "Network Element version string not set";
            logcat.error(err);
            throw new RuntimeException(err);
        }
        return versionString;
    }

    public static void
    setVersionString(String str)
    {
        versionString = str;
    }

    /**
     * Protected static hook; the version text comes only from getVersionString.
     */
    protected static String
    getVersionMessage()
    {
        return getVersionString();
    }

    /**
     * Sets type and description together; the type must be set before main, the constructor and
     * any logToStdOut call.
     */
    public static void
    setNetworkElementType(String type,
                          String desc)
    {
        networkElementType = type;
        networkElementDescription = desc;
    }

    protected static String
    getNetworkElementType()
    {
        if (networkElementType == null)
        {
            String err = "network element Type not set";
            logcat.error(err);
            throw new RuntimeException(err);
        }
        return networkElementType;
    }

    protected static String
    getNetworkElementDescription()
    {
        // May return null, with no check as in getNetworkElementType.
        return networkElementDescription;
    }

    private static void logToStdOut(String message)
    {
        // SE/SOL elements print to STDOUT, others log it
        final String formattedMessage = "-- " + message;
        // Throws when the network element type is unset. For example, type "SE1" prints "--
        // message" to stdout, and any other type logs it at info level.
        if (getNetworkElementType().startsWith("SE") || getNetworkElementType().startsWith("SOL"))
        {
            System.out.println(formattedMessage);
        }
        else
        {
            logcat.info(formattedMessage);
        }
    }

    public static void setSCEAgent(boolean isSCE)
    {
        NetworkEntityAgent.isSCE = isSCE;    	
    }
    
    /**
     * Set through setSCEAgent and checked by main and shutdownAgent.
     */
    public static boolean isSCEAgent()
    {
    	return isSCE;
    }
    
    public static void triggerExitAgent()
    {
    	// Read by main's SCE loop, which stops sleeping once it sees the flag.
    	exitAgent = true;
    }
    
    /**
     * Polled by main's SCE loop around each sleep.
     */
    public static boolean exitAgent()
    {
    	return exitAgent;
    }
    
    public static Thread getNetworkEntityAgentThread()
    {
    	// Returns the thread captured at class initialization.
    	return networkEntityAgentThread;
    }
}
