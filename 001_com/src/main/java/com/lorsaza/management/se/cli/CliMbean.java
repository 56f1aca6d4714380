/*
 * Collects CLI commands from MBeans that implement CliParticipant, registers each command with the
 * Functionality MBean through its CLI_add operation, and sends work back to the owning MBeans when
 * Functionality notifies it. postAllRegister subscribes to Functionality and MBeanServerDelegate
 * notifications and then scans all MBeans. MBeans registered later reach addMBeanCommands through
 * handleNotification. Two synchronized maps are shared by the notification thread and the worker
 * threads: registeredCommands maps each handle returned by CLI_add to its CliCommandInfo, and
 * registeredMBeans maps each participant's ObjectName to its command array. Executed commands,
 * configuration dumps and resets each run on a new thread, which either looks up a handle or walks
 * registeredMBeans. saveTempConfig writes a CLI script of the current configuration, and
 * executeTempConfig runs it.
 */
package com.lorsaza.management.se.cli;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Class CliMbean.
 */
public class CliMbean extends ExtendedMBean implements NotificationListener {
    /**
     * CLI table ID for exec commands.
     * @category Constants
     */
    public static final int TABLE_ID_EXEC = 0;

    /**
     * CLI table ID for configuration commands.
     * @category Constants
     */
    public static final int TABLE_ID_CONFIG = 1;

    /**
     * CLI table ID for interface linecard commands.
     * @category Constants
     */
    public static final int TABLE_ID_INT_LINECARD = 2;

    /**
     * CLI table ID for application configuration commands.
     * @category Constants
     */
    public static final int TABLE_ID_APP_CONFIG = 14;

    /**
     * CLI table ID for application interface linecard commands.
     * @category Constants
     */
    public static final int TABLE_ID_APP_INT_LINECARD = 15;

    /**
     * Privilege name for root.
     * @category Constants
     */
    public static final int PRIVILEDGE_ROOT = 15;

    /**
     * Privilege name for admin.
     * @category Constants
     */
    public static final int PRIVILEDGE_ADMIN = 10;

    /**
     * Privilege name for user.
     * @category Constants
     */
    public static final int PRIVILEDGE_USER = 0;

    /**
     * Privilege name for viewer.
     * @category Constants
     */
    public static final int PRIVILEDGE_VIEWER = 5;

    /**
     * Filename of temporary config file.
     */
    private static final String TEMP_CONF_FILE_NAME = "TempConf.txt";

    /**
     * Name of JMX notification issued when a CLI command is executed.
     */
    private static final String NOTIFICATION_COMMAND_EXECUTED = "ASYNC_cliCommandExecuted";

    /**
     * Name of JMX notification issued when requesting all the CLI commands for a certain CLI table.
     */
    private static final String NOTIFICATION_CONFIG_REQUESTED = "ASYNC_cliConfigRequested";

    /**
     * Name of JMX notification issued when requesting flashToDefault.
     */
    private static final String NOTIFICATION_FLUSH_TO_DEFAULT = "BOX_flashToDefaultAllBox";
  
    /**
     * {@inheritDoc}
     */
    public String toString() {
       // Adds nothing to the inherited string form.
       return super.toString();
    }

    //
    // Static class private variables
    //

    /**
     * Notifications listened to from Functionality.
     */
    private final static String[] NOTIFICATIONS = new String[] { NOTIFICATION_COMMAND_EXECUTED,
            NOTIFICATION_CONFIG_REQUESTED, NOTIFICATION_FLUSH_TO_DEFAULT };

    /**
     * {@inheritDoc}
     */
    public void postAllRegister() {

        // Register for some notifications we are interested in
        MBeanServer server = getMBeanServer();
        // Both registrations share one try block. If the standard addNotificationListener call
        // fails, the second registration is skipped too, and either failure is only logged.
        try {
            server.addNotificationListener(MBeanNames.FUNCTIONALITY, this,
                    new FunctionalityNotificationFilter(NOTIFICATIONS), null);

            // Functionality's addNotificationListenerThatMayNotBlock operation also receives the
            // same listener, a second filter over the same three notification types and a null
            // handback. The type names passed follow that operation's parameter order.
            getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "addNotificationListenerThatMayNotBlock",
                    new Object[] { this, new FunctionalityNotificationFilter(NOTIFICATIONS), null },
                    new String[] { "javax.management.NotificationListener", "javax.management.NotificationFilter",
                            "java.lang.Object" });
        } catch (Exception e) {
            logcat.error("could not register to listen to notifications", e);
        }

        // In addition to Functionality also listen to MBean registrations
        try {
            // No filter is given, so every delegate notification arrives, and handleNotification
            // acts only on registrations. This subscription comes before the scan below, so an
            // MBean registered during the scan is still picked up, possibly by both paths.
            server.addNotificationListener(new ObjectName("JMImplementation:type=MBeanServerDelegate"), this, null,
                    null);
        } catch (Exception e) {
            logcat.error("could not register to MBeanServerDelegate notifications", e);
        }

        // Collect the CLI commands from other MBeans
        Set allMBeans = server.queryNames(null, null);
        // queryNames with two nulls returns every registered name, including this MBean and the
        // delegate. addMBeanCommands passes over those that are not CliParticipant.
        logcat.debug("Scanning all MBeans");
        Iterator i = allMBeans.iterator();
        while (i.hasNext()) {
            ObjectName tempName = (ObjectName) i.next();
            logcat.debug("Scanning MBean '" + tempName + "'.");
            // Checked JMX failures for one MBean are logged inside addMBeanCommands, and the scan
            // goes on with the next name.
            addMBeanCommands(tempName);
        }
    }

    /**
     * Returns true when the MBean's commands were registered or the MBean is not a CliParticipant.
     * Returns false when the MBean is gone or getCliCommands failed with a reflection or MBean
     * exception. Other exceptions reach the caller, and both callers here ignore the boolean.
     */
    protected boolean addMBeanCommands(ObjectName tempName) {
        try {
            MBeanServer server = getMBeanServer();
            // Only MBeans the server reports as instances of CliParticipant are queried; the rest
            // count as handled.
            if (server.isInstanceOf(tempName, CliParticipant.class.getName())) {
                try {
                    // Get all the registered CLI commands for this MBean
                    logcat.debug("Retrieving list from MBean '" + tempName + "'.");
                    Object result = server.invoke(tempName, "getCliCommands", new Object[0], new String[0]);

                    // The result is cast to CliCommandInfo[], the return type declared by
                    // CliParticipant.GET_CLI_COMMANDS_OPERATION. A result of another type throws
                    // ClassCastException, which this method does not catch.
                    CliCommandInfo[] cliCommandsInfos = (CliCommandInfo[]) result;

                    registerCommands(cliCommandsInfos, tempName);

                    return true;
                } catch (ReflectionException e) {
                    logcat.error(e, e);
                } catch (MBeanException e) {
                    logcat.error(e, e);
                }
            } else {
                // This MBean does not support interface CliParticipant, ignore
                return true;
            }
        } catch (InstanceNotFoundException e) {
            logcat.error(e, e);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    protected String getMBeanName() {
        return "CliMbean";
    }

    /**
     * {@inheritDoc}
     */
    protected void buildDynamicMBeanInfo() {

        // Impact 1 is MBeanOperationInfo.ACTION. The list is assigned before the superclass build
        // is called.
        mBeanOperations = new MBeanOperationInfo[] {
                new MBeanOperationInfo("postAllRegister", "Reads all CLI commands from all MBeans", null, "void", 1),
                new MBeanOperationInfo("saveTempConfig", "Saves current CLI configuration in a temporary file", null,
                        "void", 1),
                new MBeanOperationInfo("executeTempConfig", "Executes temporary file with CLI configuration commands",
                        null, "void", 1),
                new MBeanOperationInfo("getRegisteredCommands",
                        "Returns string shownig all CLI commands registered by all MBeans",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("html", "boolean",
                                "Show output in HTML format") }, "void", MBeanOperationInfo.INFO) };

        super.buildDynamicMBeanInfo();
    }

    /**
     * Returns string showing all CLI commands registered by all MBeans.
     */
    public String getRegisteredCommands(boolean html) {
        StringBuffer result = new StringBuffer();
        // HTML output separates lines with <br>; plain output uses the platform line separator.
        final String newLine = html ? "<br>" : System.getProperty("line.separator");

        // Iterating a synchronizedMap's key set requires holding the map's own lock. Holding it
        // also blocks registerCommands from adding an MBean in the middle of the listing.
        synchronized (registeredMBeans) {
            Iterator it = registeredMBeans.keySet().iterator();
            while (it.hasNext()) {
                ObjectName mBeanName = (ObjectName) it.next();
                if (html) {
                    result.append("<b>");
                }
                result.append("MBean " + mBeanName);
                if (html) {
                    result.append("</b>");
                }
                result.append(newLine);
                // With plain output and one MBean holding two commands, the text is the line MBean
                // plus its name, then each command's asString on its own line, then one empty
                // line. HTML ends each MBean block with <hr> instead. MBean order follows HashMap
                // iteration and is unspecified.
                CliCommandInfo[] commandInfos = (CliCommandInfo[]) registeredMBeans.get(mBeanName);
                for (int i = 0; i < commandInfos.length; i++) {
                    result.append(commandInfos[i].asString(html));
                    result.append(newLine);
                }
                if (html) {
                    result.append("<hr>");
                } else {
                    result.append(newLine);
                }
            }
        }

        return result.toString();
    }

    /**
     * Saves current CLI configuration in a temporary file.
     */
    public void saveTempConfig() {
        // The relative name TempConf.txt is resolved to an absolute path, and executeTempConfig
        // resolves the same name to find the file.
        String fileName = FileName.createRelative(TEMP_CONF_FILE_NAME).getAbsolute();
        logcat.info("Creating temporary configuration file '" + fileName + "'...");

        try {
            // Open destination file
            FileWriter fileWriter = new FileWriter(fileName);
            CliFeedbackWriterToFile cliWriter = new CliFeedbackWriterToFile(fileWriter);

            MBeanServer server = getMBeanServer();
            // Arguments follow DUMP_CONFIG_SIGNATURE: the file writer, nonDefaultOnly true, the
            // configuration table, no interface identifiers and a null domain name.
            Object[] args = { cliWriter, Boolean.TRUE, new Integer(TABLE_ID_CONFIG), new String[] {}, null };

            // Every registered participant appends its commands to the same file, in map order. An
            // exception from any one of them ends the whole save, and the catch below deletes the
            // file.
            synchronized (registeredMBeans) {
                Iterator it = registeredMBeans.keySet().iterator();
                while (it.hasNext()) {
                    ObjectName mBeanName = (ObjectName) it.next();
                    logcat.debug("Attempting to invoke dumpConfiguration on " + mBeanName);
                    server.invoke(mBeanName, "dumpConfiguration", args, DUMP_CONFIG_SIGNATURE);
                }
            }

            // Enter the linecard interface table and dump its configuration for slot 0
            cliWriter.writeln("interface linecard 0");
            // The header line comes before the linecard commands, so that on replay those commands
            // follow it. The identifier pair slot, 0 asks each participant for linecard 0 only.
            args = new Object[] { cliWriter, Boolean.TRUE, new Integer(TABLE_ID_INT_LINECARD),
                    new String[] { "slot", "0" }, null };
            synchronized (registeredMBeans) {
                Iterator it = registeredMBeans.keySet().iterator();
                while (it.hasNext()) {
                    ObjectName mBeanName = (ObjectName) it.next();
                    server.invoke(mBeanName, "dumpConfiguration", args, DUMP_CONFIG_SIGNATURE);
                }
            }

            // Close output file
            fileWriter.close();
        } catch (Exception e) {
            logcat.error("Exception during writing of temporary configuration file, removing file '" + fileName + "'.",
                    e);
            // Removing the partial file means a later executeTempConfig finds nothing and returns
            // without running anything.
            File file = new File(fileName);
            file.delete();
        }
    }

    /**
     * Executes current CLI configuration in a temporary file.
     */
    public void executeTempConfig() {
        String fileName = FileName.createRelative(TEMP_CONF_FILE_NAME).getAbsolute();

        // A missing file, for example after a failed save, is not an error; the method only logs
        // at debug level.
        if (!new File(fileName).exists()) {
            logcat.debug("skipping execution of temporary config ('" + fileName + "' does not exist)");
            return;
        }

        logcat.info("Executing temporary configuration file '" + fileName + "'...");
        try {
            SEApi seApi = SEApiFactory.createSEApi(getMBeanServer());
            // The script runs through the SE API. The returned Arguments carry numLinesFailed, the
            // count of script lines that failed. The file is left in place afterwards.
            Arguments argsOut = (Arguments) seApi.runCliConfScript(
                    fileName,
                    false,
                    false
            );
            int numFailed = argsOut.getAsInteger("numLinesFailed");
            // A result of 3 failed lines logs an error naming the file and the count, while 0 logs
            // success at debug level. Failed lines neither stop nor undo anything here.
            if (numFailed > 0) {
                logcat.error("While executing temporary configuration file '" + fileName + "', " + numFailed
                        + " lines failed.");
            } else {
                logcat.debug("Temporary configuration executed OK.");
            }
        } catch (Exception e) {
            logcat.error("Exception during execution of temporary configuration file '" + fileName + "'.", e);
        }

    }

    //
    // Private helper classes
    //

    class RunCommand extends Thread {
        /**
         * handle selects the entry in registeredCommands, and sessionId picks the output session
         * and names the thread. args holds the command tokens, passed unchanged to every
         * CliCommand. sessionContext is parsed into a CliSessionInfo in run.
         */
        private long handle;
        private long sessionId;
        private String[] args;
        private String[] sessionContext;

        /**
         * {@inheritDoc}
         */
        public String toString() {
           return super.toString();
        }

        public RunCommand(long handle, long sessionId, String[] args, String[] sessionContext) {
            this.handle = handle;
            this.sessionId = sessionId;
            this.args = args;
            this.sessionContext = sessionContext;
            logcat.debug("RunCommand ctor called, handle=" + handle + ", sessionId=" + sessionId);
        }

        public void run() {
            // Output goes back to the originating session through CliFeedbackWriterToSe.
            CliFeedbackWriter out = new CliFeedbackWriterToSe(sessionId, getMBeanServer());

            // Locate command info based on handle
            CliCommandInfo cmdInfo = (CliCommandInfo) registeredCommands.get(new Long(handle));
            // The lookup key is boxed as Long because registerCommands stores the Long handles
            // returned by CLI_add. An unknown handle only produces an internal error message for
            // the session.
            if (cmdInfo == null) {
                out.writeError("Internal error, could not find CLI command with handle " + handle + '\n');
            } else {
                try {
                    // Parsing happens inside the try, so a context value such as slot=abc throws
                    // NumberFormatException, and that is reported to the session rather than
                    // ending the thread silently.
                    CliSessionInfo sessionInfo = new CliSessionInfo(sessionContext);

                    // For session 7 and short name show, the thread is renamed Cli7show.
                    String newName = "Cli" + sessionId + cmdInfo.getShortName();
                    setName(newName);

                    logcat.debug("RunCommand " + getName() + " is running");

                    CliCommand[] cliCommands = cmdInfo.getCliCommands();
                    // The CliCommand objects run in array order with the same tokens, session info
                    // and writer. The catch sits outside the loop, so the first one that throws
                    // stops the rest.
                    for (int i = 0; i < cliCommands.length; i++) {
                        cliCommands[i].execute(getMBeanServer(), args, sessionInfo, out);
                    }
                } catch (Throwable e) {
                    out.writeException("", e);
                }
            }

            // The writer is closed in every case, including an unknown handle or a failed command.
            // A failure while closing is written to that same writer.
            try {
                logcat.debug("Attempting to close session");
                out.close();
            } catch (Throwable e) {
                out.writeException("", e);
            }
        }
    }

    /**
     * Thread that answers a configuration request by asking every registered participant to dump
     * its configuration for one table into the requesting session.
     */
    class DumpConfig extends Thread {
        private int tableId;
        private String[] interfaceId;
        private long sessionId;
        private boolean nonDefaultOnly;
        private String domainName;

        /**
         * {@inheritDoc}
         */
        public String toString() {
           return super.toString();
        }

        public DumpConfig(int tableId, String[] interfaceId, long sessionId, boolean nonDefaultOnly, String domainName) {
            this.tableId = tableId;
            this.interfaceId = interfaceId;
            this.sessionId = sessionId;
            this.nonDefaultOnly = nonDefaultOnly;
            this.domainName = domainName;

            // The thread is named CliConf plus the session number, e.g. CliConf12 for session 12.
            this.setName("CliConf" + sessionId);
            logcat.debug("DumpConfig ctor called, tabldId=" + tableId + ", domainName=" + domainName);
        }

        public void run() {
            logcat.debug("DumpConfig " + getName() + " is running");

            CliFeedbackWriter out = new CliFeedbackWriterToSe(sessionId, getMBeanServer());
            // Argument order matches DUMP_CONFIG_SIGNATURE and CliParticipant.dumpConfiguration.
            // The boolean is boxed so that invoke can carry it in the Object array.
            Object[] args = { out, nonDefaultOnly ? Boolean.TRUE : Boolean.FALSE, new Integer(tableId), interfaceId,
                    domainName };

            MBeanServer server = getMBeanServer();
            // The map lock is held for the whole dump, so registerCommands waits until every
            // participant has finished writing. A participant that throws is reported to the
            // session, and the loop moves on to the next.
            synchronized (registeredMBeans) {
                Iterator it = registeredMBeans.keySet().iterator();
                while (it.hasNext()) {
                    ObjectName mBeanName = (ObjectName) it.next();
                    try {
                        logcat.debug("Attempting to invoke dumpConfiguration on " + mBeanName);
                        server.invoke(mBeanName, "dumpConfiguration", args, DUMP_CONFIG_SIGNATURE);
                    } catch (Exception e) {
                        out.writeException("", e);
                    }
                }
            }

            try {
                logcat.debug("Attempting to close session");
                out.close();
            } catch (Exception e) {
                out.writeException("", e);
            }
        }
    }

    /**
     * Type names passed to invoke, in the same order as the parameters of
     * CliParticipant.DUMP_CONFIGURATION_OPERATION. String[].class.getName() yields the JVM array
     * name rather than String[].
     */
    private static final String[] DUMP_CONFIG_SIGNATURE = new String[] { CliFeedbackWriter.class.getName(), "boolean",
            "int", String[].class.getName(), String.class.getName() };

    /**
     * Thread that asks every registered participant to reset its configuration to default. It has
     * no originating session.
     */
    class ResetConfig extends Thread {
        /**
         * {@inheritDoc}
         */
        public String toString() {
           return super.toString();
        }

        public ResetConfig() {
            this.setName("CliResetConfig");
            logcat.debug("CliResetConfig ctor called");
        }

        public void run() {
            logcat.debug("CliResetConfig is running");

            // Reset feedback goes to the CliFeedbackWriter logger at warn level. flush and close
            // do nothing because there is no session to send to.
            CliFeedbackWriter out = new CliFeedbackWriter() {
                protected void sendString(String s, boolean more) {
                    CliFeedbackWriter.logcat.warn(s);
                };

                public void flush() {
                }

                public void close() {
                }
            };
            Object[] args = { out };

            MBeanServer server = getMBeanServer();
            // Per-MBean failures are logged through that writer, and the loop continues with the
            // next participant.
            synchronized (registeredMBeans) {
                Iterator it = registeredMBeans.keySet().iterator();
                while (it.hasNext()) {
                    ObjectName mBeanName = (ObjectName) it.next();
                    try {
                        logcat.debug("Attempting to invoke resetConfiguration on " + mBeanName);
                        server.invoke(mBeanName, "resetConfiguration", args, RESET_CONFIG_SIGNATURE);
                    } catch (Exception e) {
                        out.writeException("", e);
                    }
                }
            }

            try {
                logcat.debug("Attempting to close session");
                out.close();
            } catch (Exception e) {
                out.writeException("", e);
            }
        }
    }

    /**
     * Matches the single writer parameter of CliParticipant.RESET_CONFIGURATION_OPERATION.
     */
    private static final String[] RESET_CONFIG_SIGNATURE = new String[] { CliFeedbackWriter.class.getName() };

    /**
     * Handle JMX notification.
     */
    public void handleNotification(Notification notif, Object handback) {
        //
        // Check for notifications from Functionality
        //
        if (notif instanceof FunctionalityMBeanNotification) {
            FunctionalityMBeanNotification funcNotif = (FunctionalityMBeanNotification) notif;
            // Each handled type starts a new thread, so the notification handler returns without
            // waiting for any MBean call.
            if (funcNotif.getType().equals(NOTIFICATION_COMMAND_EXECUTED)) {
                // Execute the CLI command in its own thread

                Arguments args = funcNotif.getArguments();
                int handle = args.getAsLong("handle").intValue();
                int sessionId = args.getAsLong("sessionId").intValue();
                String[] tokens = args.getAsStringArray("tokens");

                // Commands starting with "embeddedTest" are ignored
                if (tokens[0].equals("embeddedTest")) {
                    // tokens must hold at least one entry. A command whose first token is
                    // embeddedTest gets no thread and no reply from this MBean.
                    return;
                }

                String[] sessionContext = args.getAsStringArray("sessionContext");

                RunCommand cmd = new RunCommand(handle, sessionId, tokens, sessionContext);
                cmd.start();
            } else if (funcNotif.getType().equals(NOTIFICATION_CONFIG_REQUESTED)) {
                // Execute dumpConfig in its own thread

                Arguments args = funcNotif.getArguments();
                int tableId = args.getAsLong("tableId").intValue();
                boolean nonDefaultOnly = args.getAsBoolean("nonDefaultOnly");
                String[] interfaceIds = args.getAsStringArray("interfaceId");
                long sessionId = args.getAsLong("sessionId").intValue();

                String domainName = args.getAsString("domainName");
                // An empty domain name is passed on as null: "" becomes null, while "abc" stays
                // "abc".
                domainName = (domainName != null && domainName.length() > 0) ? domainName : null;

                DumpConfig dumpConfig = new DumpConfig(tableId, interfaceIds, sessionId, nonDefaultOnly, domainName);
                dumpConfig.start();
            } else if (funcNotif.getType().equals(NOTIFICATION_FLUSH_TO_DEFAULT)) {
                // Execute resetConfig in its own thread

                ResetConfig resetConf = new ResetConfig();
                resetConf.start();
            }
        }

        //
        // Check for MBeanServer notifications
        //
        else if (notif instanceof MBeanServerNotification) {
            logcat.debug("received MBeanServerNotification: " + notif);
            // Notifications regarding MBean registrations
            MBeanServerNotification mbsNotif = (MBeanServerNotification) notif;
            // Only registrations are handled. When an MBean is unregistered, its entries stay in
            // both maps.
            if (mbsNotif.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)) {
                try {
                    ObjectName mBean = mbsNotif.getMBeanName();
                    addMBeanCommands(mBean);
                    logcat.debug("added MBean commands of: " + mBean);
                } catch (Throwable t) {
                    // Throwable is caught, so a failing participant never propagates out of this
                    // listener.
                    logcat.error(t, t);
                }
            }
        }
    }

    /**
     * Register arrays with commands for some MBean.
     */
    private void registerCommands(CliCommandInfo[] cliCmds, ObjectName mBeanName) {
        // Register all commands for this MBean
        MBeanServer server = getMBeanServer();
        // Each command is described to CLI_add by its spec as tokens, its privilege as privLevel
        // and its table as tableId, with both numbers boxed as Long. The returned handle becomes
        // its key in registeredCommands.
        for (int i = 0; i < cliCmds.length; i++) {
            CliCommandInfo cmdInfo = cliCmds[i];
            // Register command info as functionality
            Arguments args = new Arguments();
            int tableId = cmdInfo.getTableId();

            args.putArgument("tokens", cmdInfo.getCommandSpec());
            args.putArgument("privLevel", new Long(cmdInfo.getPrivilege()));
            args.putArgument("tableId", new Long(tableId));

            Long handle;
            try {
                Object result = server.invoke(MBeanNames.FUNCTIONALITY, "CLI_add", new Object[] { args },
                        new String[] { Arguments.class.getName() });
                Arguments argsOut = (Arguments) result;

                handle = argsOut.getAsLong("handle");
            } catch (Exception e) {
                // A failed CLI_add logs the full Arguments dump and skips only that command; the
                // remaining commands are still registered.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                args.dump(baos);
                logcat.error(e + " Full Arguments information: " + baos.toString(), e);
                continue;
            }
            // A duplicate handle is logged, but the put below still replaces the earlier command
            // under that handle.
            if (registeredCommands.containsKey(handle)) {
                logcat.error("CliMbean for handle " + handle + " for CLI command, " + "handle already used by "
                        + "another command.");
            }

            // Save in local map for later reference
            registeredCommands.put(handle, cmdInfo);
        }
        // The whole array is stored, including commands whose CLI_add failed, and a later call for
        // the same MBean replaces it. Dumps and resets reach every MBean stored here, even one
        // with no commands.
        registeredMBeans.put(mBeanName, cliCmds);
    }

    /**
     * Map of CliCommandInfo objects, keyed by handle.
     */
    private Map registeredCommands = Collections.synchronizedMap(new HashMap());

    /**
     * Map of CliCommandInfo arrays. Keyed by the ObjectName of the MBean.
     */
    private Map registeredMBeans = Collections.synchronizedMap(new HashMap());

    /**
     * Logger.
     * @category Members
     */
    static Logger logcat = Logger.getLogger(CliMbean.class);
}
