/*
 * Stand-in for the SE device's native layer (the device is a host that is not rebuilt): what the
 * agent's functionality MBean calls through JNI on the device, answered in memory so that the
 * agent's own code runs off the device. It serves the functions of the SE agent root's native.idl:
 * the device's command line (SeCommandLine), the assigned application with its global handler,
 * tunables, lookup tables (with atomic updates), subscribers (parties), files read through
 * descriptors, the line card's limits, the bandwidths of its global limiters and the passwords of
 * the command line levels; it sends the device's notifications from its own threads as the
 * device's notification contexts do.
 *
 * Settings (system properties of the agent): standin.device.cli.port - TCP port of the device's
 * command line (not opened when unset); standin.device.application - the application assigned at
 * start (none when unset); standin.device.password.LEVEL - the password of command line level LEVEL (0 user,
 * 10 admin, 15 root; a level without one refuses every password).
 */
package standin.device;

import com.lorsaza.management.framework.functionality.ArgumentDefinition;
import com.lorsaza.management.framework.functionality.Function;
import com.lorsaza.management.framework.functionality.Functions;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.IllegalNativeMethodCallException;
import com.lorsaza.management.framework.functionality.jni.NativeMethodCallOutputParameters;
import com.lorsaza.management.framework.functionality.jni.NativeMethodCallOutputParametersImpl;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsInterface;
import com.lorsaza.management.framework.functionality.jni.NativeNotificationsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

public class SeNativeLayer implements NativeMethodsInterface {

    static final Logger logcat = Logger.getLogger(SeNativeLayer.class);
    private static final Logger userLog = Logger.getLogger("standin.device.userlog");

    /** The global handlers of an application on this device: the one the agent runs after an apply. */
    private static final String[] APPLICATION_HANDLERS = { "afterApply" };

    /**
     * The line card: an SE2000 (four gigabit traffic ports, two links) or, set by standin.device.platform, an
     * SCE8000 (four 10-gigabit traffic ports, two links; setting of the agent, SE2000 when unset); 1000 global limiters, 2000 dynamic ones.
     */
    static final String PLATFORM = System.getProperty("standin.device.platform", "SE2000");
    static final boolean SCE8000 = PLATFORM.equals("SCE8000");
    private static final int TRAFFIC_PORTS = 4;
    private static final int LINK_KBPS = SCE8000 ? 10000000 : 1000000;
    private static final int MAX_LIMITER_INDEX = 999;
    private static final int MAX_DYNAMIC_LIMITER_INDEX = 1999;
    /** It opens flows in enhanced mode, as a line card that may run split flow is set up. */
    private static final boolean ENHANCED_FLOW_OPEN_MODE = true;

    private NativeNotificationsListener listener;
    private Functions functions;
    private final ExecutorService notifications = Executors.newSingleThreadExecutor(threads("SeDeviceNotifications"));
    private final ExecutorService cliNotifications = Executors.newSingleThreadExecutor(threads("SeDeviceCliNotifications"));
    private SeCommandLine commandLine;

    private String application = "";
    private boolean enabled = true;
    private boolean aggregateLimiters;
    final Map limiterKbps = new HashMap();
    final Map tunables = new HashMap();
    final Map lookupTables = new HashMap();
    /** Tables of the atomic update in progress, as they were at its start. */
    private Map atomicUpdate;
    private final Map openFiles = new HashMap();
    private int nextFd = 3;
    final SeSubscriberDatabase subscribers = new SeSubscriberDatabase();
    final SePlatform platform = new SePlatform();
    private final SeSystem system = new SeSystem(this);
    private final SeApplicationTunables applicationTunables = new SeApplicationTunables(this);
    private final SeModuleInstall moduleInstall = new SeModuleInstall(this);
    final SeSubscriberManagement management = new SeSubscriberManagement(subscribers);
    final SeServiceConfiguration serviceConfiguration = new SeServiceConfiguration(this);
    final SeAnonymousGroups anonymousGroups = new SeAnonymousGroups(this);
    final SeOsFingerprint osFingerprint = new SeOsFingerprint();

    public void init(NativeNotificationsListener notificationsListener, boolean runSubscriberManagementNotifThread,
            Functions functionDefinitions) {
        if (!SCE8000 && !PLATFORM.equals("SE2000")) {
            throw new IllegalArgumentException("the stand-in plays an SE2000 or an SCE8000, not " + PLATFORM);
        }
        listener = notificationsListener;
        functions = functionDefinitions;
        management.init(functionDefinitions);
        management.groups = anonymousGroups;
        subscribers.serviceConfiguration = serviceConfiguration;
        application = System.getProperty("standin.device.application", "");
        commandLine = new SeCommandLine(this);
        String port = System.getProperty("standin.device.cli.port");
        if (port != null) {
            commandLine.listen(Integer.parseInt(port));
        }
        logcat.info("stand-in SE device up, application '" + application + "'");
    }

    public void invoke(int methodNumber, Object[] in, NativeMethodCallOutputParameters out, long userType,
            String user, long privilegeLevel) throws IllegalNativeMethodCallException {
        Function function = functions.get(methodNumber);
        if (function == null) {
            throw new IllegalNativeMethodCallException("no native function " + methodNumber);
        }
        Call call = new Call(function, in, out);
        try {
            run(function.getName(), call);
        } catch (RuntimeException refused) {
            logcat.info(function.getName() + " refused: " + refused.getMessage());
            out.setStatus(false);
            out.setErrorData(1, refused.getMessage(), function.getName() + ": " + refused.getMessage());
        }
    }

    private void run(String name, Call c) {
        if (name.equals("CLI_add")) {
            c.set("handle", new Long(commandLine.add(c.strings("tokens"), (int) c.number("privLevel"),
                    (int) c.number("tableId"))));
        } else if (name.equals("CLI_outputText")) {
            commandLine.output(c.number("sessionId"), c.string("text"), c.bool("waitForMore"));
        } else if (name.equals("BOX_runCliScript") || name.equals("BOX_runCliConfScript")) {
            int[] result = commandLine.runScript(file(c.string("scriptFileName")), c.bool("haltAtErr"),
                    name.equals("BOX_runCliConfScript"));
            c.set("numLinesFailed", new Integer(result[0]));
            c.set("numLinesSucceeded", new Integer(result[1]));
        } else if (name.startsWith("FFS_")) {
            fileFunction(name, c);
        } else if (name.equals("AAA_aaaDoPapLogin")) {
            login(c.string("currUsername"), c.number("privLevel"), c.string("password"));
        } else if (name.equals("TASKS_assignCfg")) {
            assign(c.string("appName"));
        } else if (name.equals("TASKS_unassignCfg")) {
            assign("");
        } else if (name.equals("TASKS_getSlotAppCfg")) {
            c.set("appName", application());
        } else if (name.equals("HND_getHandlerId")) {
            c.set("handlerIndex", new Long(handler(c.string("name")) + 1));
        } else if (name.equals("HND_runGlobalHandler")) {
            runHandler((int) c.number("handlerIndex") - 1);
            c.set("outParams", new String[(int) c.number("outParamsNum")]);
        } else if (name.equals("LGR_addUserMsgToLog")) {
            userLog.info("[" + c.string("severity") + "] " + c.string("msg"));
            system.logged((int) c.number("severity"));
        } else if (name.equals("saveAll")) {
            logcat.info("running configuration saved");
        } else if (name.equals("TUN_getValuesCfg")) {
            c.set("values", values(tunables, c.strings("names")));
        } else if (name.equals("TUN_setValuesCfg")) {
            setValues(tunables, c.strings("names"), c.strings("values"));
        } else if (name.startsWith("LUT_")) {
            lookupTable(name, c);
        } else if (name.equals("PRT_updateSls")) {
            setValues(party(c.string("partyName"), c.bool("createIfNotExists") || c.bool("createStaticIfNotExists")),
                    c.strings("tunableName"), c.strings("tunableValue"));
        } else if (name.equals("PRT_querySls")) {
            c.set("tunableValues", values(party(c.string("partyName"), false), c.strings("tunableName")));
        } else if (name.equals("PSWD_CheckPassword")) {
            String password = System.getProperty("standin.device.password." + c.number("level"));
            if (password == null || !password.equals(c.string("password"))) {
                throw new IllegalArgumentException("wrong password for level " + c.number("level"));
            }
        } else if (!subscribers.run(name, c) && !platform.run(name, c) && !applicationTunables.run(name, c) && !moduleInstall.run(name, c) && !management.run(name, c) && !serviceConfiguration.run(name, c)
                && !anonymousGroups.run(name, c) && !system.run(name, c)
                && !osFingerprint.run(name, c)) {
            lineCard(name, c);
        }
    }

    private void lineCard(String name, Call c) {
        if (name.equals("BOX_getPlatform")) {
            c.set("platform", PLATFORM);
        } else if (name.equals("CARDS_GetEnabledCfg")) {
            synchronized (this) {
                c.set("enable", Boolean.valueOf(enabled));
            }
        } else if (name.equals("CARDS_SetEnabledCfg")) {
            synchronized (this) {
                enabled = c.bool("enable");
            }
        } else if (name.equals("NETWORK_getNumberOfPorts")) {
            c.set("trafficPort", new Integer(TRAFFIC_PORTS));
        } else if (name.equals("CARDS_GetMaxLinkAndNetworkSideBandwidth")) {
            c.set("kbps", new Integer(LINK_KBPS));
        } else if (name.equals("CARDS_getMaxLimiterByLink")) {
            c.set("maxGbLimiter", new Integer(MAX_LIMITER_INDEX));
        } else if (name.equals("CARDS_GetMaxDynamicLimiter")) {
            c.set("maxDynamicAGCIndex", new Integer(MAX_DYNAMIC_LIMITER_INDEX));
        } else if (name.equals("CARDS_getEnhancedFlowOpenMode")) {
            c.set("enabled", Boolean.valueOf(ENHANCED_FLOW_OPEN_MODE));
        } else if (name.equals("CARDS_GetAggeregateLimitersEnabled")) {
            synchronized (this) {
                c.set("isEnabled", Boolean.valueOf(aggregateLimiters));
            }
        } else if (name.equals("CARDS_SetAggeregateLimitersEnabled")) {
            synchronized (this) {
                aggregateLimiters = c.bool("enable");
            }
        } else if (name.equals("CARDS_SetLimiterBandwidthCfgByLink")) {
            setLimiter((int) c.number("linkId"), (int) c.number("direction"), (int) c.number("queue"),
                    (int) c.number("kbps"));
        } else {
            throw new UnsupportedOperationException("the stand-in device has no function " + name);
        }
    }

    /** Sets the bandwidth of a global limiter of a link (two traffic ports) in a direction (0 up, 1 down). */
    synchronized void setLimiter(int linkId, int direction, int queue, int kbps) {
        if (linkId < 0 || linkId >= TRAFFIC_PORTS / 2 || direction < 0 || direction > 1) {
            throw new IllegalArgumentException("no link " + linkId + " direction " + direction);
        }
        if (queue < 0 || queue > MAX_LIMITER_INDEX || kbps < 0 || kbps > LINK_KBPS) {
            throw new IllegalArgumentException("limiter " + queue + " cannot be set to " + kbps + " kbps");
        }
        limiterKbps.put(linkId + "/" + direction + "/" + queue, new Integer(kbps));
        logcat.info("limiter " + queue + " of link " + linkId + " direction " + direction + " set to " + kbps + " kbps");
    }

    /** Files of the device: removing, and reading a file through a descriptor. */
    private void fileFunction(String name, Call c) {
        if (name.equals("FFS_RemoveFile")) {
            if (!file(c.string("fileName")).delete()) {
                throw new IllegalArgumentException("cannot remove " + c.string("fileName"));
            }
        } else if (name.equals("FFS_OpenFile")) {
            if (c.number("mode") != 0) {
                throw new IllegalArgumentException("files open for reading only");
            }
            InputStream in;
            try {
                in = new FileInputStream(file(c.string("fileName")));
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot open " + c.string("fileName"));
            }
            synchronized (this) {
                Integer fd = new Integer(nextFd++);
                openFiles.put(fd, in);
                c.set("fd", fd);
            }
        } else if (name.equals("FFS_ReadFile")) {
            byte[] read = new byte[(int) c.number("size")];
            int n;
            try {
                n = Math.max(0, openFile(c).read(read));
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read: " + e.getMessage());
            }
            int[] buffer = new int[n];
            for (int i = 0; i < n; i++) {
                buffer[i] = read[i] & 0xFF;
            }
            c.set("buffer", buffer);
        } else if (name.equals("FFS_CloseFile")) {
            InputStream in = openFile(c);
            synchronized (this) {
                openFiles.remove(new Integer((int) c.number("fd")));
            }
            try {
                in.close();
            } catch (IOException e) {
                // closed
            }
        } else if (!platform.run(name, c) && !system.run(name, c)) {
            throw new UnsupportedOperationException("the stand-in device has no function " + name);
        }
    }

    private synchronized InputStream openFile(Call c) {
        InputStream in = (InputStream) openFiles.get(new Integer((int) c.number("fd")));
        if (in == null) {
            throw new IllegalArgumentException("no open file " + c.string("fd"));
        }
        return in;
    }

    private void lookupTable(String name, Call c) {
        synchronized (this) {
            requireApplication();
            if (name.equals("LUT_startAtomicUpdate")) {
                if (atomicUpdate != null) {
                    throw new IllegalStateException("an atomic update is in progress");
                }
                atomicUpdate = new HashMap();
                String[] names = c.strings("lutNames");
                for (int i = 0; i < names.length; i++) {
                    TreeMap table = (TreeMap) lookupTables.get(names[i]);
                    atomicUpdate.put(names[i], table == null ? new TreeMap() : new TreeMap(table));
                }
                return;
            }
            if (name.equals("LUT_endAtomicUpdate") || name.equals("LUT_rollbackAtomicUpdate")) {
                if (atomicUpdate == null) {
                    throw new IllegalStateException("no atomic update is in progress");
                }
                if (name.equals("LUT_rollbackAtomicUpdate")) {
                    lookupTables.putAll(atomicUpdate);
                }
                atomicUpdate = null;
                return;
            }
            String lutName = c.string("lutName");
            TreeMap table = (TreeMap) lookupTables.get(lutName);
            if (table == null) {
                table = new TreeMap();
                lookupTables.put(lutName, table);
            }
            if (name.equals("LUT_overwriteCfg")) {
                table.put(c.string("key"), c.string("value"));
            } else if (name.equals("LUT_insertCfg")) {
                if (table.containsKey(c.string("key"))) {
                    throw new IllegalArgumentException("key " + c.string("key") + " already in " + lutName);
                }
                table.put(c.string("key"), c.string("value"));
            } else if (name.equals("LUT_replaceCfg")) {
                if (!table.containsKey(c.string("key"))) {
                    throw new IllegalArgumentException("no key " + c.string("key") + " in " + lutName);
                }
                table.put(c.string("key"), c.string("value"));
            } else if (name.equals("LUT_removeCfg")) {
                if (table.remove(c.string("key")) == null) {
                    throw new IllegalArgumentException("no key " + c.string("key") + " in " + lutName);
                }
            } else if (name.equals("LUT_overwriteManyCfg")) {
                String[] keys = c.strings("key");
                String[] values = c.strings("value");
                if (keys.length != values.length) {
                    throw new IllegalArgumentException(keys.length + " keys and " + values.length + " values");
                }
                for (int i = 0; i < keys.length; i++) {
                    table.put(keys[i], values[i]);
                }
            } else if (name.equals("LUT_removeManyCfg")) {
                String[] keys = c.strings("key");
                for (int i = 0; i < keys.length; i++) {
                    if (!table.containsKey(keys[i])) {
                        throw new IllegalArgumentException("no key " + keys[i] + " in " + lutName);
                    }
                }
                table.keySet().removeAll(Arrays.asList(keys));
            } else if (name.equals("LUT_removeAllCfg")) {
                table.clear();
            } else if (name.equals("LUT_getKeyValueCfg")) {
                String value = (String) table.get(c.string("key"));
                c.set("exists", Boolean.valueOf(value != null));
                c.set("result", value == null ? "" : value);
            } else if (name.equals("LUT_getFirstKeyValueCfg")) {
                String key = table.isEmpty() ? null : (String) table.firstKey();
                c.set("exists", Boolean.valueOf(key != null));
                c.set("key", key);
                c.set("result", key == null ? null : table.get(key));
            } else if (name.equals("LUT_getNextKeyValueCfg")) {
                String key = (String) table.higherKey(c.string("keyIn"));
                c.set("exists", Boolean.valueOf(key != null));
                c.set("keyOut", key);
                c.set("result", key == null ? null : table.get(key));
            } else {
                throw new UnsupportedOperationException("the stand-in device has no function " + name);
            }
        }
    }

    /** The application's table of subscriber tunables. */
    private synchronized Map party(String partyName, boolean create) {
        requireApplication();
        return subscribers.tunables(partyName, create);
    }

    /**
     * Values of the named tunables; a tunable never set has the default the application file declares, else
     * it is empty.
     */
    synchronized String[] values(Map table, String[] names) {
        requireApplication();
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String value = (String) table.get(names[i]);
            String declared = value != null || table != tunables ? null : applicationTunables.defaultOf(names[i]);
            values[i] = value != null ? value : declared != null ? declared : "";
        }
        return values;
    }

    /** Sets the application's (global) tunables. */
    void setTunables(String[] names, String[] values) {
        setValues(tunables, names, values);
    }

    synchronized void setValues(Map table, String[] names, String[] values) {
        requireApplication();
        if (names.length != values.length) {
            throw new IllegalArgumentException(names.length + " names and " + values.length + " values");
        }
        for (int i = 0; i < names.length; i++) {
            table.put(names[i], values[i]);
        }
    }

    private synchronized int handler(String name) {
        requireApplication();
        int index = Arrays.asList(APPLICATION_HANDLERS).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("application " + application + " has no handler " + name);
        }
        return index;
    }

    private synchronized void runHandler(int index) {
        requireApplication();
        if (index < 0 || index >= APPLICATION_HANDLERS.length) {
            throw new IllegalArgumentException("no handler " + (index + 1));
        }
        logcat.info("global handler " + APPLICATION_HANDLERS[index] + " of " + application + " ran");
    }

    /**
     * The device's user log-in (the agent's RPC server checks each client's name and password
     * here): the password must be the one of the privilege level asked for, as on the command line.
     */
    private void login(String user, long level, String password) {
        String levelPassword = System.getProperty("standin.device.password." + level);
        if (levelPassword == null || !levelPassword.equals(password)) {
            throw new IllegalArgumentException("login failed for user " + user + " at level " + level);
        }
    }

    /** Whether the line card is configured to process traffic. */
    synchronized boolean enabledCfg() {
        return enabled;
    }

    synchronized String application() {
        return application;
    }

    private void requireApplication() {
        if (application.length() == 0) {
            throw new IllegalStateException("no application is assigned");
        }
    }

    /**
     * Loads an application (empty: none): its tunables, tables and subscribers start empty; the
     * device reports the assignment and then that the application is configured.
     */
    private void assign(String appName) {
        synchronized (this) {
            application = appName;
            tunables.clear();
            lookupTables.clear();
            subscribers.clear();
        }
        logcat.info("application '" + appName + "' assigned");
        notify(notifications, "TASKS_assignCfg", new Object[] { new Integer(0), appName }, false);
        if (appName.length() > 0) {
            notify(notifications, "ASYNC_appConfigAppliedAfterReload", new Object[0], false);
        }
    }

    /** A command typed on the device's command line, for the agent MBean that registered it. */
    void commandTyped(long handle, long sessionId, String[] tokens, String[] sessionContext) {
        notify(cliNotifications, "ASYNC_cliCommandExecuted", new Object[] { new Long(handle), new Long(sessionId),
                tokens, sessionContext }, true);
    }

    /** Sends a notification with its arguments in the order of its definition. */
    private void notify(ExecutorService context, final String name, final Object[] values, final boolean mayNotBlock) {
        final Function notification = functions.getNotification(name);
        context.execute(new Runnable() {
            public void run() {
                NativeMethodCallOutputParametersImpl params = new NativeMethodCallOutputParametersImpl();
                for (int i = 0; i < values.length; i++) {
                    params.setObjectOutputParameter(values[i], i);
                }
                if (mayNotBlock) {
                    listener.notify(notification.getCode(), name, params);
                } else {
                    listener.notifyThatMayBlock(notification.getCode(), name, params);
                }
            }
        });
    }

    /** A file of the device: a relative name is in the device's working directory. */
    static File file(String name) {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(System.getProperty("user.dir"), name);
    }

    public void callFinish() {
        commandLine.close();
        system.close();
        notifications.shutdown();
        cliNotifications.shutdown();
        management.close();
    }

    public NativeNotificationsListener getNotifications() {
        return listener;
    }

    public void setupNotificationPolling(int notificationQueueCode, int dataLength, ByteBuffer data) {
        // notifications are sent from the stand-in's own threads
    }

    public void getNotifications(int notificationQueueCode) {
        // notifications are sent from the stand-in's own threads
    }

    public void jniCallPerformanceTest() {
        throw new UnsupportedOperationException("no JNI on the stand-in device");
    }

    public String jniPerformanceTest(int numOfInvocations) {
        throw new UnsupportedOperationException("no JNI on the stand-in device");
    }

    public void sendFakeSubscriberPullNotification(long ip) {
        throw new UnsupportedOperationException("no subscriber management notifications on the stand-in device");
    }

    public void sendFakeIPv6SubscriberPullNotification(long[] ip, short prefix) {
        throw new UnsupportedOperationException("no subscriber management notifications on the stand-in device");
    }

    public boolean registerSMNotificationsController(SubscriberManagementNotificationsController c, String clientName) {
        return management.register(c, clientName);
    }

    public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController c) {
        return management.deregister(c);
    }

    public boolean deregisterSMNotificationsController(String clientName) {
        return management.deregister(clientName);
    }

    public String[] getControllersDescriptions() {
        return management.descriptions();
    }

    private static ThreadFactory threads(final String name) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** One call: its input values (strings or string arrays, in definition order) and its outputs by name. */
    static final class Call {
        private final Function function;
        private final Object[] in;
        private final NativeMethodCallOutputParameters out;

        Call(Function function, Object[] in, NativeMethodCallOutputParameters out) {
            this.function = function;
            this.in = in;
            this.out = out;
        }

        private Object value(String name) {
            ArgumentDefinition[] defs = function.getInputArgumentDefinitionArray();
            for (int i = 0; i < defs.length; i++) {
                if (defs[i].getName().equals(name)) {
                    return in[i];
                }
            }
            throw new IllegalArgumentException(function.getName() + " has no argument " + name);
        }

        String string(String name) {
            Object v = value(name);
            return v == null ? null : v.toString();
        }

        String[] strings(String name) {
            Object[] v = (Object[]) value(name);
            if (v == null) {
                return new String[0];
            }
            String[] strings = new String[v.length];
            for (int i = 0; i < v.length; i++) {
                strings[i] = v[i] == null ? null : v[i].toString();
            }
            return strings;
        }

        long number(String name) {
            return Long.parseLong(string(name).trim());
        }

        boolean bool(String name) {
            return Boolean.valueOf(string(name).trim()).booleanValue();
        }

        void set(String name, Object value) {
            ArgumentDefinition[] defs = function.getArgumentDefinitionArray();
            int index = 0;
            for (int i = 0; i < defs.length; i++) {
                if (defs[i].isOut()) {
                    if (defs[i].getName().equals(name)) {
                        out.setObjectOutputParameter(value, index);
                        return;
                    }
                    index++;
                }
            }
            throw new IllegalArgumentException(function.getName() + " has no output " + name);
        }
    }
}
