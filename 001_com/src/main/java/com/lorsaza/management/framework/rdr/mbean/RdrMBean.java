/*
 * Exposes an RDR server through JMX attributes, configuration sections, operational-state control
 * and CLI commands. One RDRServer, bound to a shared dispatcher, is created lazily by initServer
 * from startMBean or validateConfiguration, and every other method assumes it already exists.
 * Whether the server runs depends on two flags: isServerEnabled, set from configuration, and
 * isActiveServer, set by the operational-state agent or by LEG enabling. Configuration starts the
 * server only when both flags are true. Listeners register RDR tags with the dispatcher; the trace
 * loggers are one kind of listener that log each matching RDR and can dump it to a file.
 */
package com.lorsaza.management.framework.rdr.mbean;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rdr.common.ConnectionInfo;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.framework.rdr.server.RDRServer;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.se.cli.CliSetAttributeCommand;
import com.lorsaza.management.smm.LegEnableSupport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * JMX MBean managing RDR server and client connections.
 */
public class RdrMBean extends ExtendedMBean implements ConfigurationParticipant, OperationalStateParticipant, CliParticipant, LegEnableSupport {
    @Override
	public String toString() { return super.toString(); }
	protected static Logger logcat = Logger.getLogger(RdrMBean.class);

    protected RDRServer server = null;
    /**
     * Created eagerly, unlike the server, so listeners can register tags before the server is
     * started, and the server built in initServer hands received RDRs to this same dispatcher.
     */
    protected RdrDispatcher dispatcher = new RdrDispatcher();
    public static final String RDR_SECTION = "RDR Server";
    public static final String PORT_LABEL = "port";
    public static final String MAX_CONNECTIONS_LABEL = "max_connections";
    public static final String ENABLE_LABEL = "start";
    public static final String TIMEOUT_LABEL = "timeout";

    /**
     * Used both as the initial port and as the reference for resetConfiguration and for the
     * non-default check in dumpConfiguration.
     */
    public static final int DEFAULT_PORT = 33001;
    public static final int DEFAULT_MAX_CONNECTIONS = 10;
    /**
     * Equal to the upper bound that validateConfiguration accepts for the timeout.
     */
    public static final int DEFAULT_TIMEOUT = 6000;

    /**
     * True while the operational-state agent holds the active role; applyConfiguration starts the
     * server only when this is set.
     */
    protected boolean isActiveServer = false;
    /**
     * Configured wish to run the server, as written back by getConfiguration; CLI enable and
     * disable change the running state without touching it.
     */
    protected boolean isServerEnabled = false;
    protected OperationalStateAgent rdrOperationalStateAgent = new RdrOperationalStateAgent();
    /**
     * Holds only the most recently created trace logger; rdrLoggers holds all of them for
     * unTraceTags.
     */
    protected RdrLogger rdrLogger = null;
    private final List<RdrLogger> rdrLoggers = new ArrayList<RdrLogger>();

    public void startMBean() {
        // The server must exist before super.startMBean, because later calls such as
        // printInformation and getAttribute dereference it without a null check.
        initServer();
        super.startMBean();
    }

    protected void initServer() {
        // Guard makes the call idempotent, so validateConfiguration can call it again without
        // replacing a running server or its registered settings.
        if (server != null)
            return;
        logcat.info("Starting :" + getMBeanName());
        server = new RDRServer(dispatcher);
        try {
            // setPort compares with the server's current port, so it only reaches the server when
            // the new server's port differs from 33001; a rejected port is logged as a warning and
            // construction continues.
            setPort(DEFAULT_PORT);
        } catch (IllegalArgumentException ex) {
            logcat.warn(ex, ex);
        }
        setMaxConnections(DEFAULT_MAX_CONNECTIONS);
        server.setAllowMulti(false);
        server.setTimeout(DEFAULT_TIMEOUT);
    }

    public void printInformation(PrintWriter out, boolean verbose) {
        super.printInformation(out, verbose);
        server.displayStatus(out);
    }

    public void stopMBean() {
        stopServer();
        super.stopMBean();
    }

    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        // When no key differs from the current server state, the method does nothing, so an
        // unchanged configuration never bounces a running server.
        boolean cfgChanged = this.configurationChanged(cfg);
        if (cfgChanged) {
            // Read before stopServer because the default is taken from the running state; reading
            // it afterwards would default to disabled.
            boolean enabled = cfg.getBooleanParam(RDR_SECTION, ENABLE_LABEL, !server.isServerStopped());
            // The server is stopped first, so the following setPort changes the port without its
            // own stop and restart cycle.
            stopServer();
            try {
                // An IllegalArgumentException here is swallowed, so the remaining settings are
                // still applied.
                setPort(cfg.getIntParam(RDR_SECTION, "port", server.getRdrPort()));
            } catch (IllegalArgumentException ex) {
            }
            setMaxConnections(cfg.getIntParam(RDR_SECTION, MAX_CONNECTIONS_LABEL, server.getMaxConnections()));
            server.setTimeout(cfg.getIntParam(RDR_SECTION, TIMEOUT_LABEL, server.getTimeout()));
            // After a change the server stays stopped unless it is both enabled and active; an
            // enabled standby node only records the flag and starts later through makeActive.
            if (enabled) {
                isServerEnabled = true;
                if (isActiveServer) {
                    runServer();
                }
            } else {
                isServerEnabled = false;
            }
        }
    }

    /**
     * Detect any changes.
     */
    protected boolean configurationChanged(CompleteConfiguration cfg) {
        // Every key defaults to the server's current value, so a missing key counts as unchanged
        // rather than as a reset.
        boolean portChanged = server.getRdrPort() != cfg.getIntParam(RDR_SECTION, PORT_LABEL, server.getRdrPort());
        boolean maxconChanged = server.getMaxConnections() != cfg.getIntParam(RDR_SECTION, MAX_CONNECTIONS_LABEL, server.getMaxConnections());
        // Compares the configured start flag with the running state rather than with
        // isServerEnabled, so a server stopped from the CLI while the configuration says start is
        // seen as a change.
        boolean enableChanged = !server.isServerStopped() != cfg.getBooleanParam(RDR_SECTION, ENABLE_LABEL, !server.isServerStopped());
        boolean timeoutChanged = server.getTimeout() != cfg.getIntParam(RDR_SECTION, TIMEOUT_LABEL, server.getTimeout());
        return portChanged || maxconChanged || enableChanged || timeoutChanged;
    }

    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        // Validation can run before startMBean, so the server is created here to supply the
        // current values used as defaults.
        RdrMBean.this.initServer();
        ValidationResult res = new ValidationResult();

        // get port
        int port = cfg.getIntParam(RDR_SECTION, PORT_LABEL, server.getRdrPort());
        // Checks stop at the first failure, so only one error is reported; for example port 80
        // fails here and max_connections and timeout are not examined.
        if (port < 1024 || port > 65535) {
            res.addError(RDR_SECTION + " - invalid RDR port (" + port + ") the port must be in the range of 1024-65535");
            res.setResult("FAILURE");
            return res;
        }

        // get max Connections
        int maxCon = cfg.getIntParam(RDR_SECTION, MAX_CONNECTIONS_LABEL, server.getMaxConnections());
        // Accepted range is 1 to 200 inclusive; 0 fails here and 201 fails on the next branch.
        if (maxCon <= 0) {
            res.addError(RDR_SECTION + " - " + MAX_CONNECTIONS_LABEL + " must be set a possitive value");
            res.setResult("FAILURE");
            return res;
        } else if (maxCon > 200) {
            res.addError(RDR_SECTION + " - invalid RDR maximum connection value (" + maxCon + ") the value must be lower than " + 200);
            res.setResult("FAILURE");
            return res;
        }

        // get timeout
        int timeout = cfg.getIntParam(RDR_SECTION, TIMEOUT_LABEL, server.getTimeout());
        // Accepted range is 0 to 6000 inclusive, matching DEFAULT_TIMEOUT as the maximum.
        if (timeout < 0 || timeout > 6000) {
            res.addError(RDR_SECTION + " - invalid RDR timeout (" + timeout + ") the timeout must be in the range of " + 0 + '-' + 6000);
            res.setResult("FAILURE");
            return res;
        }

        return res;
    }

    public void getConfiguration(CompleteConfiguration cfg) {
        logcat.debug("Starting getConfiguration");
        cfg.addSection(RDR_SECTION);
        // Writes the configured flag, not whether the server is running at this moment.
        cfg.setProperty(RDR_SECTION, ENABLE_LABEL, isServerEnabled);
        cfg.setProperty(RDR_SECTION, PORT_LABEL, server.getRdrPort());
        cfg.setProperty(RDR_SECTION, MAX_CONNECTIONS_LABEL, server.getMaxConnections());
        cfg.setProperty(RDR_SECTION, TIMEOUT_LABEL, server.getTimeout());
    }

    /**
     * Fill in a list of configuration keys.
     */
    public void getConfigurationKeys(CompleteConfiguration configuration) {
        // The key list is produced by writing the current values, so the keys match exactly what
        // getConfiguration emits.
        getConfiguration(configuration);
    }

    /**
     * Get the logical name of this MBean.
     */
    protected String getMBeanName() {
        return RDR_SECTION;
    }

    protected void buildDynamicMBeanInfo() {
        // numOfConnections, isRunning and connections are read-only; maxConnections and port are
        // the writable attributes handled in setAttribute.
        mBeanAttributes = new MBeanAttributeInfo[]
                {
                                new MBeanAttributeInfo("numOfConnections", "int", "", true, false, false),
                                new MBeanAttributeInfo("isRunning", "boolean", "", true, false, false),
                                new MBeanAttributeInfo("maxConnections", "int", "", true, true, false),
                                new MBeanAttributeInfo("port", "int", "", true, true, false),
                                new MBeanAttributeInfo("connections", "java.lang.String[]", "", true, false, false)
                };
        super.buildDynamicMBeanInfo();
    }


    public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
        // Unknown names fall through to super.getAttribute at the end.
        preGetAttribute(attributeName);

        if (attributeName.equals("numOfConnections")) {
            return new Integer(server.getNumberConnections());
        }

        if (attributeName.equals("isRunning")) {
            // Reported as the inverse of isServerStopped.
            return server.isServerStopped() ? Boolean.FALSE : Boolean.TRUE;
        }

        if (attributeName.equals("maxConnections")) {
            return new Integer(server.getMaxConnections());
        }

        if (attributeName.equals("port")) {
            return new Integer(server.getRdrPort());
        }

        if (attributeName.equals("connections")) {
            ConnectionInfo[] cons = server.getConnectionInfoArray();
            String[] conStrs = new String[cons.length];
            for (int i = 0; i < conStrs.length; i++)
                conStrs[i] = "IP=" + cons[i].getIpAddress() + ", port=" + cons[i].getPortNumber()
                        + ", rate=" + cons[i].getRdrRate() + ", peak-rate=" + cons[i].getPeakRate();
            return conStrs;
        }

        return super.getAttribute(attributeName);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        preSetAttribute(attribute);

        String name = attribute.getName();

        if (name.equals("maxConnections")) {
            // Only Integer values are accepted; a Long or a String is rejected with
            // InvalidAttributeValueException.
            if (attribute.getValue() instanceof Integer) {
                setMaxConnections(((Integer) attribute.getValue()).intValue());
            } else {
                throw new InvalidAttributeValueException("Expecting integer value");
            }
            return;
        }

        if (name.equals("port")) {
            if (attribute.getValue() instanceof Integer) {
                try {
                    setPort(((Integer) attribute.getValue()).intValue());
                } catch (IllegalArgumentException ex) {
                    // An IllegalArgumentException from setPort is reported to the JMX caller as an
                    // invalid attribute value with the same message.
                    throw new InvalidAttributeValueException(ex.getMessage());
                }
            } else {
                throw new InvalidAttributeValueException("Expecting integer value");
            }
            return;
        }
    }

    /**
     * Run the RDR server
     */
    public void runServer() {
        // A server that is already running is left as is and nothing is logged.
        if (server.isServerStopped()) {
            logcat.info("Running the RDR Server");
            int trials = 0;
            // Makes at most four start attempts, with a one-second sleep after each failure, so a
            // port that stays busy logs the fatal message after about four seconds.
            do {
                // try to start the server, if succeeded, return.
                if (server.startServer()) {
                    return;
                }
                logcat.info("RDR port " + server.getRdrPort() + " busy, retrying.");
                trials++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {  /* ignore */ }
            } while (trials <= 3);
            logcat.fatal("Fatal error starting RDR service on port " + server.getRdrPort());
        }
    }

    /**
     * Stop the RDR server
     */
    public void stopServer() {
        if (!server.isServerStopped()) {
            logcat.info("Stopping the RDR Server");
            // The stop request is issued once, and the loop below only polls for the server to
            // finish stopping.
            server.stopServer();
            int trials = 0;
            // Polls six times, one second apart, so a server that never stops is reported after
            // about six seconds and the method returns anyway.
            do {
                // check whether the server has stopped, if so, return.
                if (server.isServerStopped()) {
                    return;
                }
                trials++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {  /* ignore */ }
            } while (trials <= 5);
            logcat.error("Fatal error stopping RDR service");
        }
    }

    /**
     * Register to receive RDRs of specific type (using tags)
     */
    public boolean registerRdrListener(RdrListener listener, long[] tags) {
        // The return value is the dispatcher's own result for the registration.
        return dispatcher.register(listener, tags);
    }

    /**
     * Unregister from receiving RDRs of specific type
     */
    public boolean unregisterRdrListener(RdrListener listener) {
        return dispatcher.unregister(listener);
    }

    /**
     * Set the number of allowed connections
     */
    public void setMaxConnections(int maxConnections) {
        // Only a different value reaches the server, so reapplying the same limit has no effect on
        // it.
        if (maxConnections != server.getMaxConnections()) {
            server.setMaxConnections(maxConnections);
        }
    }

    /**
     * Get the clients connected by the RDR server
     */
    public String[] getClients() {
        return server.getClients();
    }

    /**
     * Set the RDR port
     */
    public void setPort(int port) {
        // An unchanged port is a no-op, so a running server is not restarted needlessly.
        if (port != server.getRdrPort()) {
            // Remembers the state before stopping so only a server that was running gets
            // restarted.
            boolean wasStopped = server.isServerStopped();
            if (!wasStopped) {
                logcat.info("Setting the port - stopping the server");
                stopServer();
            }

            try {
                server.setRdrPort(port);
            } finally {
                if (!wasStopped) {
                    logcat.info("Setting the port - re-starting the server");
                    runServer();
                }
            }
        }
    }

    /**
     * Tracing a specified RDR tag by dispatching it to the RdrLogger
     */
    public void traceTag(long tag, boolean isFileDump) {

        // creates an RDR listener to log all required RDR tags including RDR body
        rdrLogger = new RdrLogger(isFileDump);
        // The list is guarded because traceTag and unTraceTags can be called from different
        // threads; registration happens outside the lock.
        synchronized (rdrLoggers) {
            rdrLoggers.add(rdrLogger);
        }
        // Each call adds a new logger for a single tag, so tracing the same tag twice logs every
        // matching RDR twice until unTraceTags.
        registerRdrListener(rdrLogger, new long[]{tag});
    }

    /**
     * Removing all requested tags for tracing
     */
    public void unTraceTags() {
        // Every logger created by traceTag is unregistered.
        synchronized (rdrLoggers) {
            // Unregisters under the same lock that traceTag uses to add loggers, then clears the
            // list so a second call finds nothing.
            for (RdrLogger logger : rdrLoggers) {
                unregisterRdrListener(logger);
            }
            rdrLoggers.clear();
        }
    }

    /**
     * Logs an RDR in a format specified by logging facility.
     * If file-dump is set to true the encoded RDR is also written to a file.
     */
    public class RdrLogger implements RdrListener {
        @Override
        public String toString() { return super.toString(); }

        /**
         * The dump flag is fixed per logger; to switch it, a new trace has to be started.
         */
        public RdrLogger(boolean isFileDump) {
            this.isFileDump = isFileDump;
        }

        public void handle(EncodedRDR rdr) {
            // calls the RdrDispatcher (static method) for forming the string to log
            logcat.info(RdrDispatcher.rdrToString(rdr));

            // dump the RDR to a file
            if (isFileDump) {
                dumpRdrToFile(rdr);
            }
        }

        /**
         * Writes the RDR (encoded) to an out&lt;index&gt;.rdr file
         */
        private void dumpRdrToFile(EncodedRDR rdr) {
            try {
                // The file name uses this logger's own counter, giving out1.rdr, out2.rdr and so
                // on in the working directory.
                FileOutputStream outStream = new FileOutputStream(new String("out" + fileIndex + ".rdr"));
                outStream.write(rdr.getEncode());
                outStream.close();
                // The counter moves only after a successful write and close, so a failed write
                // reuses the same name on the next RDR.
                fileIndex++;
            } catch (Exception except) {
                // Failures are only logged, so a write error never reaches the dispatcher or stops
                // logging.
                logcat.error(except, except);
            }
        }

        boolean isFileDump = false;
        /**
         * Starts at 1 for each logger instance.
         */
        int fileIndex = 1;
    }


    /**
     * Gets the file name and sends the file (bulk) as an RDR request (single stream)
     */
    public void sendRdrFromFile(String fileName) {
        try {
            // Connects to the local host on the server's own port, so the file's bytes reach this
            // MBean's server as if sent by a client.
            Socket socket = new Socket(InetAddress.getLocalHost(), server.getRdrPort());
            try {
                OutputStream out = socket.getOutputStream();
                InputStream in = new FileInputStream(fileName);
                try {
                    byte buffer[] = new byte[1024];
                    int readBytes;
                    // Copies in chunks of at most 1024 bytes, bounded by what available reports; a
                    // 2500-byte file goes out as 1024, 1024 and 452 bytes.
                    while (in.available() > 0) {
                        readBytes = in.read(buffer, 0, Math.min(buffer.length, in.available()));
                        out.write(buffer, 0, readBytes);
                    }
                } finally {
                    in.close();
                }
            } finally {
                socket.close();
            }
        } catch (Exception except) {
            // Any failure, such as a refused connection or a missing file, is only logged and
            // never propagated.
            logcat.error(except, except);
        }
    }

    /**
     * Returns a list of OperationalStateAgents that are associated with this Participant.
     */
    public OperationalStateAgent[] getOperationalStateAgents() {
        // A new array is returned on each call, but it always wraps the same agent instance.
        return new OperationalStateAgent[]{rdrOperationalStateAgent};
    }

    /**
     * Moves the RDR server back and forth between active and standby roles.
     */
    public class RdrOperationalStateAgent implements OperationalStateAgent {
        @Override
        public String toString() { return super.toString(); }

        public int monitor() {
            // Always returns 0.
            return 0;
        }

        public synchronized int makeActive() {
            // The role flag is set even when the server is disabled, so a later applyConfiguration
            // that enables it starts the server right away.
            isActiveServer = true;
            if (isServerEnabled) {
                // Server runs only when the node is active and configuration enables it.
                runServer();
            }
            return 0;
        }

        public synchronized int makeStandby() {
            isActiveServer = false;
            // When the server is disabled there is nothing to stop, because configuration already
            // stopped it.
            if (isServerEnabled) {
                stopServer();
            }
            return 0;
        }

        /**
         * Get the name of this agent.
         */
        public String getName() {
            return "RDR Connection Support";
        }

        /**
         * Get a textual description of this agent.
         */
        public String getDescription() {
            return "Enables or Disables the RDR connections";
        }


        /**
         * Get the current error, if any.
         */
        public String getCurrentError() {
            return "";
        }
    }

    /**
     * Get CLI support for the MBean.
     *
     * @return CliCommandInfo [] - CLI commands array.
     */

    public CliCommandInfo[] getCliCommands() {
        // Each entry pairs a token path such as "show RDR-server counters" with the command object
        // that runs it; the two "show RDR-server" paths differ only by the trailing counters
        // token.
        return new CliCommandInfo[]{
                        // show RDR-server
                        new CliCommandInfo(
                                        new String[]{"Command=show", "Command=RDR-server,Help=Display RDR Server configuration"},
                                        15, 0, new CliShow()),
                        new CliCommandInfo(
                                        new String[]{"Command=show", "Command=RDR-server,Help=Display RDR Server configuration", "Command=counters,Help=Display RDR Server counters"},
                                        15, 0, new CliShowStatistics()),
                        new CliCommandInfo(
                                        new String[]{"Command=clear", "Command=RDR-server,Help=Clear RDR Server counters"},
                                        15, 0, new CliClearStatistics()),
                        // [no] RDR-server
                        new CliCommandInfo(
                                        new String[]{"Command=RDR-server,Help=RDR Server commands"},
                                        15, 1, new CliEnable()),
                        new CliCommandInfo(
                                        new String[]{"Command=no", "Command=RDR-server,Help=No RDR-Server commands menu"},
                                        15, 1, new CliDisable()),
                        // RDR-server port
                        new CliCommandInfo(
                                        new String[]{"Command=RDR-server,Help=Enable RDR Server", "Command=port,Help=Set RDR server port", "Type=decimal,Help=port number"},
                                        15, 1, new CliSetAttributeCommand(getObjectName(), 2, "port")),
                        new CliCommandInfo(
                                        new String[]{"Command=default", "Command=RDR-server,Help=Reset stuff to default", "Command=port,Help=Reset the RDR server port"},
                                        15, 1, new CliSetAttributeCommand(getObjectName(), "" + RdrMBean.DEFAULT_PORT, "port"))
        };
    }

    private class CliShow implements CliCommand {
        @Override
        public String toString() { return super.toString(); }

        /**
         * Reports only running state and port, not max connections or timeout.
         */
        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            if (!server.isServerStopped())
                writer.writeln("RDR server is ONLINE");
            else
                writer.writeln("RDR server is OFFLINE");
            writer.writeln("RDR server port is " + server.getRdrPort());
        }
    }

    private static class CliShowStatistics implements CliCommand {
        @Override
        public String toString() { return super.toString(); }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try {
                // The statistics MBean returns an array in which the code reads totals from index
                // 0, current rate from index 1 and peak rate from index 2, all under the same
                // counter keys.
                Arguments[] counters = (Arguments[]) mbeanServer.invoke(MBeanNames.STATISTICS, "getCounters", new Object[]{"RdrServer"}, new String[]{"java.lang.String"});
                Long totalNumOfRdrs = (Long) counters[0].get("RdrServer.receivedRdrs");
                Double totalRdrRate = (Double) counters[1].get("RdrServer.receivedRdrs");
                Double peakRdrRate = (Double) counters[2].get("RdrServer.receivedRdrs");
                Long totalNumOfBadRdrs = (Long) counters[0].get("RdrServer.badRdrs");
                NumberFormat numberFormat = NumberFormat.getInstance();
                // Rates print with at most two fraction digits, for example 12.3456 is shown as
                // 12.35.
                numberFormat.setMaximumFractionDigits(2);
                writer.writeln("Handled RDRs: " + totalNumOfRdrs);
                writer.writeln("Bad RDRs:     " + totalNumOfBadRdrs);
                writer.writeln("Current rate: " + numberFormat.format(totalRdrRate) + " RDRs per second");
                writer.writeln("Peak rate:    " + numberFormat.format(peakRdrRate) + " RDRs per second");
            } catch (Exception e) {
                writer.writeException("", e);
            }
        }
    }

    private static class CliClearStatistics implements CliCommand {
        @Override
        public String toString() { return super.toString(); }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            try {
                mbeanServer.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[]{"RdrServer"}, new String[]{"java.lang.String"});
                // Clears both the server-wide and the per-connection counter groups, each with its
                // own invoke.
                mbeanServer.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[]{"RdrConnection"}, new String[]{"java.lang.String"});
            } catch (Exception e) {
                writer.writeException("", e);
            }
        }
    }

    private class CliEnable implements CliCommand {
        @Override
        public String toString() { return super.toString(); }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // Starts the server without setting isServerEnabled, so the configured flag and the
            // running state can differ afterwards.
            if (server.isServerStopped())
                runServer();  // restart server
        }
    }

    private class CliDisable implements CliCommand {
        @Override
        public String toString() {
            return super.toString();
        }

        public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
            // Stops the server without clearing isServerEnabled, so a later makeActive can start
            // it again.
            if (!server.isServerStopped())
                stopServer();  // stop server
        }
    }

    /**
     * Dump configuration.
     *
     * @param writer          CLI feedback writer.
     * @param nonDefaultOnly  Dump non default settings only.
     * @param tableId         Dump configuration of the specified table only.
     * @param interfaceIds    List of interfaceId values.
     * @param domainName      Domain name; the RDR server settings are dumped only when it is null.
     */
    public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String interfaceIds[], String domainName) {
        // RDR settings belong only to table 1 and to the dump without a domain; any other request
        // writes nothing.
        if (tableId == 1 && domainName == null) {
            // In a non-default dump the line is written only when the running state differs from
            // isServerEnabled, for example after "no RDR-server" on an enabled server.
            if (isServerEnabled != !server.isServerStopped() || !nonDefaultOnly) {
                if (server.isServerStopped())
                    writer.writeln("no RDR-server");
                else
                    writer.writeln("RDR-server");
            }
            // Port 33001 is omitted from a non-default dump; any other port, or a full dump,
            // prints it.
            if (server.getRdrPort() != DEFAULT_PORT || !nonDefaultOnly)
                writer.writeln("RDR-server port " + server.getRdrPort());
        }
    }

    /**
     * Reset configuration to default.
     */
    public void resetConfiguration(CliFeedbackWriter writer) {
        // The server is stopped before the port is reset, so setPort changes it without
        // restarting, and the server stays stopped afterwards.
        if (!server.isServerStopped())
            stopServer();
        if (server.getRdrPort() != DEFAULT_PORT)
            setPort(DEFAULT_PORT);
    }


    /**
     * Supporting enable and disable of sniffer LEGs
     */
    public void enableLEGs(boolean enable) {
        if (enable) {
            // LEG enabling shares the agent's role flag, so it behaves exactly like an active or
            // standby transition.
            rdrOperationalStateAgent.makeActive();
        } else {
            rdrOperationalStateAgent.makeStandby();
        }

    }

    /**
     * Retrieve LEG Name
     */
    public String getLegName() {
        return "RDR Server (Sniffer LEGs)";
    }
}
