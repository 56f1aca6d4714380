/*
 * Exposes an embedded FTP daemon as a dynamic management bean, letting JMX clients, CLI commands
 * and the configuration framework start, stop and tune it. String-keyed dispatch in invoke,
 * getAttribute and setAttribute handles temporary-user operations and server attributes, passing
 * other names to the superclass. The ftpServer field is the shared running state: null means down,
 * and activateFTPServer and killFTPServer are the only methods that assign it. startMBean must run
 * before postAllRegister, because the authenticator it builds is handed to the daemon and used by
 * every temporary-user operation. The inner CLI command classes and the configuration methods read
 * and change the same port, range and start-flag fields.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.misc.FTPApiImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.StartableMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.se.cli.CliSetAttributeCommand;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The four configuration keys below name properties inside the FTP section that getConfiguration
 * writes and applyConfiguration reads back.
 */
public class FTPServerMBean extends ExtendedMBean implements StartableMBean, CliParticipant, ConfigurationParticipant {

    protected static final String FTP_SECTION = "FTP";
    protected static final String CONTROL_PORT = "port";
    private static int DEFAULT_FTP_PORT = 21000;
    protected static final String FIRST_PASSIVE_PORT = "first_passive_port";
    protected static final String LAST_PASSIVE_PORT = "last_passive_port";
    protected static final String MAX_CONCURRENT_SESSIONS = "max_concurrent_sessions";
    protected static final String START_ON_STARTUP = "start";
    /**
     * Whether the daemon should be running after configuration is applied; also the reference
     * state that dumpConfiguration and resetConfiguration compare the live state against.
     */
    private boolean startOnStartup = false;
    public static final String ATTRIBUTE_NAME_CONTROL_PORT = "controlPort";
    public static final String OPERATION_NAME_SET_PASSIVE_RANGE = "setPassiveModePortsRange";
    public static final String OPERATION_NAME_KILL_SERVER = "killFTPServer";
    public static final String OPERATION_NAME_ACTIVATE_SERVER = "activateFTPServer";
    private static final String PURGE_OLD_FTP_USERS_TASK_NAME = "ftpserver.purge.temoporaryusers";
    private static final String USERLOG_NAME = "FTPServerMBean";
    
    //internal variables:
    private int ftpPort = 0; //server's accept port
	/**
	 * Port fixed at construction; the CLI "default" command, resetConfiguration, dumpConfiguration
	 * and applyConfiguration (when the port key is absent) all fall back to it.
	 */
	private int defaultFtpPort = 0;
    /**
     * A value of -1 means no passive range is set, which showPassivePortRange and
     * activateFTPServer test for.
     */
    private int passiveModeFirstPort = -1; //first port number of range used for PASV mode
    private int passiveModeLastPort = -1;
	/**
	 * Passive range given to the String[] constructor, restored by the CLI default command and
	 * resetConfiguration; stays -1 when no range was given.
	 */
	private int defaultPassiveModeFirstPort = -1;
    private int defaultPassiveModeLastPort = -1;
    /**
     * Session limit kept across restarts and reapplied on each activation; -1 means none has been
     * set.
     */
    private int maximumConcurrentFTPSessions = -1;
    /**
     * Null whenever the server is down; getAttribute, dumpConfiguration and resetConfiguration
     * report status by testing it.
     */
    private FTPDaemon ftpServer = null;  //daemon variable
    /**
     * Created in startMBean from the MBean server; the temporary-user operations and attributes
     * dereference it, so they need startMBean to have run.
     */
    private FTPServerMBeanUserAuthenticatorImpl serverAuthenticator = null;
    private static final String MBEAN_NAME = "FTPServer";

    public FTPServerMBean() {
        super();
        defaultFtpPort = DEFAULT_FTP_PORT;
        ftpPort = DEFAULT_FTP_PORT;
    }
    
    /**
     * Sets both the current and the default port, so a later "default ip ftp-server port" returns
     * to this value rather than to 21000.
     */
    public FTPServerMBean(int port) {
      this();
      defaultFtpPort = port;
      ftpPort = defaultFtpPort;
    }
    
    public FTPServerMBean(String port) {
      this(Integer.parseInt(port));
    }

    /**
     * Expects args[0] = control port, then optionally first and last passive port, then "enabled"
     * or "disabled"; e.g. {"2121","30000","30010","enabled"} gives port 2121, range 30000-30010
     * and startOnStartup true. With exactly two entries args[1] is ignored, and a non-numeric
     * entry raises NumberFormatException.
     */
    public FTPServerMBean(String[] args) {
        this(Integer.parseInt(args[0]));
        if (args.length >= 3) { // passive port range specified?
	    passiveModeFirstPort = Integer.parseInt(args[1]);
	    defaultPassiveModeFirstPort = passiveModeFirstPort;
            passiveModeLastPort = Integer.parseInt(args[2]);
            defaultPassiveModeLastPort = passiveModeLastPort;
        }
        if (args.length >= 4) { // start on startup?
            String defaultState = args[3];
            // The comparison ignores case, so "Enabled" or "DISABLED" are accepted; any other word
            // is rejected.
            if (defaultState.compareToIgnoreCase("enabled") == 0) {
                startOnStartup = true;
            } else if (defaultState.compareToIgnoreCase("disabled") == 0) {
                startOnStartup = false;
            } else {
                throw new IllegalArgumentException("args[3] = '" + defaultState +
                                                   "', allowed values are 'enabled' or 'disabled'.");
            }
        }
    }

    /**
     * Logs the old and new port before storing. A running daemon is stopped and started again on
     * the new port, which takes at least the two-second pause in killFTPServer; a stopped one just
     * picks up the port on its next activation.
     */
    public void setPort(int ftpPort) {
        UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".setPort",
        new String[]{this.ftpPort + "", ftpPort + ""}));
        this.ftpPort = ftpPort;
        if (ftpServer != null) {
            killFTPServer();
            activateFTPServer();
        }
    }

    /**
     * Stops the daemon so it does not keep listening after the bean is stopped.
     */
    public void stopMBean() {
        super.stopMBean();
        killFTPServer();
    }

    public void startMBean() {
        super.startMBean();
        // The MBean server is cast to ProxyHandler, so this fails with ClassCastException on a
        // server that does not implement it.
        serverAuthenticator = new FTPServerMBeanUserAuthenticatorImpl((ProxyHandler)getMBeanServer());
    }
    
    /**
     * Runs once all beans are registered: the current configuration is validated and applied, the
     * daemon may be started, and a recurring cleanup task is registered with the scheduler bean.
     */
    public void postAllRegister() {
    	CompleteConfiguration cfg = MBeanConfigurationManager.getConfiguration();
        // The validation result is not inspected here; applyConfiguration runs in any case.
        validateConfiguration(cfg, true);
        applyConfiguration(cfg, true);
		try {
			// applyConfiguration may already have started the daemon when the start flag is set;
			// activateFTPServer then returns early because ftpServer is non-null.
			if(startOnStartup){
				activateFTPServer();
			}
        } catch (Exception ex) {
			logcat.error(ex,ex);
		}

        try { 
			// Asks the scheduler to call clearFTPServerTemporaryUsersByUserContext on the
			// MBeanNames.FTP bean as a recurring task; signature lists the parameter types in the
			// same order as params.
			Object[] params    = {PURGE_OLD_FTP_USERS_TASK_NAME, MBeanNames.FTP, "clearFTPServerTemporaryUsersByUserContext", new Long(5),new Integer(4), new Boolean(true) }; 
			String[] signature = {"java.lang.String", "javax.management.ObjectName", "java.lang.String", "long", "int", "boolean" };
			getMBeanServer().invoke(MBeanNames.SCHEDULER, "addSimpleRecurringTask", params, signature);		
		} 
        catch(Exception e){ logcat.error(e,e); throw new RuntimeException("Unexpected Exception " + e); }
		
		super.postAllRegister();
    }

    /**
     * Synchronized so concurrent JMX calls do not interleave on the authenticator. Each special
     * operation matches on both its name and its parameter count; a matching name with another
     * count goes to the superclass.
     */
    public synchronized Object invoke(String operationName, Object[] params,
            String[] signature) throws MBeanException, ReflectionException {
        if ((operationName != null) && (operationName.equals("addTemporaryUser")) &&
            (params.length == 2)) {
            // New temporary users are rooted at the file manager's root directory, the same value
            // getRootDir returns.
            serverAuthenticator.addTemporaryUser((String)params[0],
                                                 (String)params[1],
                                                 FileManagerMBean.getRoot());
            return null;
        } else if ((operationName != null) && (operationName.equals("removeTemporaryUser")) &&
                   (params.length == 1)) {
            serverAuthenticator.removeTemporaryUser((String)params[0]);
            return null;
        } else if ((operationName != null) && (operationName.equals("removeAllTemporaryUsers")) &&
                   (params.length == 0)) {
            serverAuthenticator.clearTemporaryUsersTable();
            return null;
        } else if ((operationName != null) && (operationName.equals("createRandomUserName")) &&
                   (params.length == 0)) {
            return serverAuthenticator.createRandomUserName();
        }
        return super.invoke(operationName, params, signature);
    }

    public String getRootDir() {
        return FileManagerMBean.getRoot();
    }

    /**
     * Attributes answered here reflect live state; the status-dependent ones return placeholders
     * while the daemon is down.
     */
    public Object getAttribute(String attributeName) throws AttributeNotFoundException,
            MBeanException, ReflectionException {
        if (attributeName.equals(ATTRIBUTE_NAME_CONTROL_PORT)) {
            return new Integer(ftpPort);
        }
        if (attributeName.equals("temporaryUsersNum")) {
            return new Integer(serverAuthenticator.getNumberOfTemporaryUsers());
        } else if (attributeName.equals("ftpStatus")) {
            return new String(ftpServer == null ? "Not Active" : "Active");
        } else if (attributeName.equals("openSessions")) {
            // While down, openSessions reports -1; while up, it counts the live threads of the
            // daemon's thread group.
            return (ftpServer == null ? new Integer("-1") :
                    new Integer(ftpServer.getFTPThreadGroup().activeCount()));
        } else if (attributeName.equals("maxConcurrentSessions")) {
            // 65535 is reported while the daemon is down, even if a limit is stored in
            // maximumConcurrentFTPSessions.
            return (ftpServer == null ? new Integer(65535) :
                    new Integer(ftpServer.getMaxConcurrentSessions()));
        } else if (attributeName.equals("passiveModeFirstPort")) {
            return new Integer(passiveModeFirstPort);
        } else if (attributeName.equals("passiveModeLastPort")) {
            return new Integer(passiveModeLastPort);
        }
        return super.getAttribute(attributeName);
    }

    /**
     * Values are cast to Integer, so a value of another type raises ClassCastException instead of
     * InvalidAttributeValueException.
     */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException {
        if (attribute.getName().equals(ATTRIBUTE_NAME_CONTROL_PORT)) {
            setPort(((Integer)attribute.getValue()).intValue());
        } else if (attribute.getName().equals("maxConcurrentSessions")) {
            // While the daemon is down the new limit is dropped, not stored, so it is not
            // reapplied at the next activation.
            if (ftpServer == null) {
                return;
            }
            maximumConcurrentFTPSessions = ((Integer)attribute.getValue()).intValue();
            ftpServer.setMaxConcurrentSessions(maximumConcurrentFTPSessions);
        } else {
            super.setAttribute(attribute);
        }
    }

    /**
     * Builds a daemon on the stored port with the shared authenticator, applies the stored passive
     * range and starts it; ftpServer is assigned before start so the catch below can reset it.
     */
    public void activateFTPServer() {
        if (ftpServer != null) {
            logcat.debug("FTP server already working");
            return;
        }
        try {
            ftpServer = FTPApiImpl.createFTPServer(ftpPort, serverAuthenticator);
            ftpServer.setPassiveModePorts(passiveModeFirstPort, passiveModeLastPort);
            ftpServer.start();
            // Suffix for the log line, left empty when the daemon reports no passive range.
            String s = "";
            if (ftpServer.getPassiveModeFirstPort() != -1) {
                s =" (passive mode ports: " + ftpServer.getPassiveModeFirstPort() +
                   " to " + ftpServer.getPassiveModeLastPort() + ")";
                // The daemon limits the sessions to the passive range's size; a stored limit
                // (not -1) that the range can hold replaces it.
                if (maximumConcurrentFTPSessions != -1 && maximumConcurrentFTPSessions <=
                    ftpServer.getPassiveModeLastPort() - ftpServer.getPassiveModeFirstPort() + 1) {
                    // E.g. range 30000-30009 holds 10 sessions: a stored limit of 8 is applied,
                    // while 20 is skipped and the daemon keeps its range-based limit.
                    ftpServer.setMaxConcurrentSessions(maximumConcurrentFTPSessions);
                }
            } else {
                // Without a passive range the stored limit is applied as it is (-1: no limit).
                ftpServer.setMaxConcurrentSessions(maximumConcurrentFTPSessions);
            }
            logcat.info("FTP server is up and working on port:" + ftpPort + s);
            UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".start",
            new String[]{ftpPort + "", passiveModeFirstPort + "", passiveModeLastPort + ""}));
        } catch (IOException ex) {
            // Clearing the field keeps the bean in the "down" state after a failed bind or start,
            // so a later activation tries again.
            ftpServer = null;
            logcat.error("Failed starting FTP server on port:" + ftpPort, ex);
            UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".startError",
            new String[]{ftpPort + ""}));
        }
        return;
    }

    /**
     * A no-op when already down. Errors from stopDaemon are swallowed so the field is always
     * cleared and the stop is always logged.
     */
    public void killFTPServer() {
        if (ftpServer == null) {
            return;
        }
        try {
            ftpServer.stopDaemon();
        } catch (Throwable t) {
        };
        try {
            // Blocks the caller for two seconds before marking the server down, so a restart that
            // follows (as in setPort) begins only after that pause.
            Thread.sleep(2000);
        } catch (Exception e) {
           logcat.warn("failed on sleep", e);
        };
        ftpServer = null;
        UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".stop",
        new String[]{ftpPort + ""}));
        return;
    }

    /**
     * A running daemon gets the new range at once; the stored values are what later activations
     * use. The log call comes before the assignments so it records the old range followed by the
     * new one.
     */
    public void setPassiveModePortsRange(int fpm, int lpm) {
        if (ftpServer != null) {
            ftpServer.setPassiveModePorts(fpm, lpm);
        }
        UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".setPassivePorts",
        new String[]{passiveModeFirstPort + "", passiveModeLastPort + "", fpm + "", lpm + ""}));
        passiveModeFirstPort = fpm;
        passiveModeLastPort = lpm;
    }

    /**
     * Target of the recurring scheduler task set up in postAllRegister; needs startMBean to have
     * created the authenticator.
     */
    public void clearFTPServerTemporaryUsersByUserContext() {
        serverAuthenticator.removeUsersByUserContext();
    }

    private void showPort(CliFeedbackWriter cliWriter) {
        cliWriter.writeln("FTP server port is " + ftpPort);
    }

    /**
     * Only the first port is tested; a configured range prints as "first-last", e.g. "Passive FTP
     * port range is 30000-30010".
     */
    private void showPassivePortRange(CliFeedbackWriter cliWriter) {
        if (passiveModeFirstPort == -1) {
            cliWriter.writeln("No passive FTP port range is configured");
        } else {
            cliWriter.writeln("Passive FTP port range is " +
                              passiveModeFirstPort + "-" + passiveModeLastPort);
        }
    }
	
    /**
     * The CLI command classes are inner classes so they read and change this bean's fields and
     * call its private helpers directly.
     */
    public class CliShowFtpServer implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens,
                            CliSessionInfo sessionInfo, CliFeedbackWriter cliWriter) {
            cliWriter.writeln("FTP server is " + (ftpServer == null ? "down" : "up"));
            showPort(cliWriter);
            showPassivePortRange(cliWriter);
        }

    }

    public class CliShowPort implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens,
                            CliSessionInfo sessionInfo, CliFeedbackWriter cliWriter) {
            showPort(cliWriter);
        }

    }

    public class CliShowFtpPassivePortRange implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens,
                            CliSessionInfo sessionInfo, CliFeedbackWriter cliWriter) {
            showPassivePortRange(cliWriter);
        }

    }

    /**
     * Goes through setPort, so a running daemon is restarted on the default port.
     */
    public class CliDefaultFtpPort implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens,
                            CliSessionInfo sessionInfo, CliFeedbackWriter cliWriter) {
            setPort(defaultFtpPort);
        }

    }
    
    /**
     * Restores the range given at construction, or -1/-1 (no range) when none was given.
     */
    public class CliDefaultFtpPassivePortRange implements CliCommand {

        public void execute(MBeanServer mbeanServer, String[] tokens,
                            CliSessionInfo sessionInfo, CliFeedbackWriter cliWriter) {
            setPassiveModePortsRange(defaultPassiveModeFirstPort, defaultPassiveModeLastPort);
        }

    }


    /**
     * Each entry gives the command's token pattern, two numeric settings and the handler; help
     * text rides along on the tokens.
     */
    public CliCommandInfo[] getCliCommands() {

        // In the port-setting entry the decimal value is token 3 (ip, ftp-server, port, value),
        // which matches the index given to CliSetAttributeCommand; in the range entry the decimal
        // tokens sit at positions 4 and 6, after "min" and "max", matching the int array passed to
        // CliInvokeCommand.
        return new CliCommandInfo[] {
                // show ip ftp-server
                new CliCommandInfo(new String[] {"Command=show", "Command=ip", "Command=ftp-server,Help=Show FTP server attributes"},
                                   15, 0,
                                   new CliShowFtpServer()),

                // show ip ftp-server port
                new CliCommandInfo(new String[] {"Command=show", "Command=ip", "Command=ftp-server", "Command=port,Help=Show FTP server port number"},
                                   15, 0,
                                   new CliShowPort()),

                // show ip ftp-server passive-port-range
                new CliCommandInfo(new String[] {"Command=show", "Command=ip", "Command=ftp-server", "Command=passive-port-range,Help=Show range of port numbers used for passive FTP"},
                                   15, 0,
                                   new CliShowFtpPassivePortRange()),

                // ip ftp-server port
                new CliCommandInfo(new String[] {"Command=ip", "Command=ftp-server", "Command=port,Help=Set FTP server port number", new String("Type=decimal,Help=port number to listen on")},
                                   15, 1,
                                   new CliSetAttributeCommand(getObjectName(), 3,
                ATTRIBUTE_NAME_CONTROL_PORT)),
				
		// default ip ftp-server port
                new CliCommandInfo(new String[] {"Command=default", "Command=ip", "Command=ftp-server", "Command=port,Help=Reset FTP server port number to default"},
                                   15, 1,
                                   new CliDefaultFtpPort()),

                // ip ftp-server passive-port-range
                new CliCommandInfo(new String[] {"Command=ip", "Command=ftp-server", "Command=passive-port-range,Help=Set range of port numbers used for passive FTP", "Command=min,Help=Specify minimal port number", new String("Type=decimal"), "Command=max,Help=Specify maximal port number", new String("Type=decimal")},
                                   15, 1,
                                   new CliInvokeCommand(getObjectName(), null, new int[] {4, 6},
                                                        OPERATION_NAME_SET_PASSIVE_RANGE)),

                // default ip ftp-server passive-port-range
                new CliCommandInfo(new String[] {"Command=default", "Command=ip", "Command=ftp-server", "Command=passive-port-range,Help=Unconfigure range of port numbers used for passive FTP"},
                                   15, 1,
                                   new CliDefaultFtpPassivePortRange()),

                // ip ftp-server
                new CliCommandInfo(new String[] {"Command=ip", "Command=ftp-server,Help=Enable the FTP server or set server parameters"},
                                   15, 1,
                                   new CliInvokeCommand(getObjectName(), null, null,
                                                        OPERATION_NAME_ACTIVATE_SERVER)),

                // no ip ftp-server
                new CliCommandInfo(new String[] {"Command=no", "Command=ip", "Command=ftp-server,Help=Disable the FTP server"},
                                   15, 1,
                                   new CliInvokeCommand(getObjectName(), null, null,
                                                        OPERATION_NAME_KILL_SERVER))
        };
    }

    /**
     * Writes the CLI commands that would rebuild the current state. Only table 1 without a domain
     * produces output; with nonDefaultOnly set, settings equal to their defaults are skipped.
     */
    public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly,
		int tableId, String[] interfaceIds, String domainName)
	{
		if (tableId != 1 || domainName != null)
			return;

		// FTP port
		if (ftpPort != defaultFtpPort || !nonDefaultOnly) {
			// E.g. ftpPort 2121 with default 21000 writes "ip ftp-server port 2121"; equal values
			// write the "default" form, which appears only when every setting is dumped.
			if (ftpPort == defaultFtpPort)
				writer.writeln("default ip ftp-server port");
			else
				writer.writeln("ip ftp-server port " + ftpPort);
		}

		// Passive port range
		boolean passiveRangeIsDefault =
			((passiveModeFirstPort == defaultPassiveModeFirstPort)
			 && (passiveModeLastPort == defaultPassiveModeLastPort));
		// The range counts as default only when both ends match the construction-time values.
		if (!passiveRangeIsDefault || !nonDefaultOnly) {
			if (passiveRangeIsDefault)
				writer.writeln("default ip ftp-server passive-port-range");
			else {
				writer.writeln("ip ftp-server passive-port-range " +
					       "min " + passiveModeFirstPort +
					       " max " + passiveModeLastPort);
			}
		}

		// Is FTP enabled?
		if (((ftpServer != null) != startOnStartup) || !nonDefaultOnly) {
			// Prefixing "no " yields "no ip ftp-server" for a stopped server.
			if (ftpServer == null)
				writer.write("no ");

			writer.writeln("ip ftp-server");
		}
	}

	/**
	 * Restores the default port and range, then starts or stops the daemon only when its state
	 * differs from startOnStartup; the writer is not used.
	 */
	public void resetConfiguration(CliFeedbackWriter writer)
	{
		// If the daemon is running, this restarts it; the range set next is then applied to the
		// live daemon as well.
		setPort(defaultFtpPort);
		setPassiveModePortsRange(defaultPassiveModeFirstPort,
					 defaultPassiveModeLastPort);

		boolean ftpEnabled = (ftpServer != null);
		if (ftpEnabled != startOnStartup) {
			if (startOnStartup)
				activateFTPServer();
			else
				killFTPServer();
		}
	}

    protected String getMBeanName() {
        return MBEAN_NAME;
    }

    /**
     * Arrays are filled before super.buildDynamicMBeanInfo runs. controlPort and
     * maxConcurrentSessions are readable and writable, matching the two names setAttribute
     * handles; the other attributes are read-only.
     */
    protected void buildDynamicMBeanInfo() {
        mBeanNotifications = new MBeanNotificationInfo[0];
        mBeanAttributes = new MBeanAttributeInfo[]{
                          new MBeanAttributeInfo(ATTRIBUTE_NAME_CONTROL_PORT,
                "java.lang.Integer",
                "Current FTP's server accept port",
                true, true, false),
                          new MBeanAttributeInfo("maxConcurrentSessions",
                "java.lang.Integer",
                "Maximum number of concurrent sessions",
                true, true, false),
                          new MBeanAttributeInfo("passiveModeFirstPort",
                "java.lang.Integer",
                "First port in range of ports created in passive mode",
                true, false, false),
                          new MBeanAttributeInfo("passiveModeLastPort",
                "java.lang.Integer",
                "Last port in range of ports created in passive mode",
                true, false, false),
                          new MBeanAttributeInfo("ftpStatus",
                "java.lang.String",
                "The status of the FTP server (Active/Not active)",
                true, false, false),
                          new MBeanAttributeInfo("temporaryUsersNum",
                "java.lang.Integer",
                "Number of temporary users",
                true, false, false),
                          new MBeanAttributeInfo("openSessions",
                "java.lang.Integer",
                "Number of open client sessions",
                true, false, false)
        };

        // The temporary-user operations handled directly in invoke are not listed here apart from
        // removeAllTemporaryUsers.
        mBeanOperations = new MBeanOperationInfo[]{
                new MBeanOperationInfo("getRootDir",
                                       "Returns the root dir for temporary users",
                                       null,
                                       "java.lang.String",
                                       MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(OPERATION_NAME_ACTIVATE_SERVER,
                                       "Starts FTP server",
                                       null,
                                       "void",
                                       MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("removeAllTemporaryUsers",
                                       "Cleans temporary resources from this ftp server",
                                       null,
                                       "void",
                                       MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("clearFTPServerTemporaryUsersByUserContext",
                                       "Cleans unused temporary resources from this ftp server",
                                       null,
                                       "void",
                                       MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(OPERATION_NAME_KILL_SERVER,
                                       "Kills FTP server",
                                       null,
                                       "void",
                                       MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("saveState",
                                       "Saves FTPMBean state",
                                       null,
                                       "void",
                                       MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(OPERATION_NAME_SET_PASSIVE_RANGE,
                                       "",
                                       new MBeanParameterInfo[]{
                                       new MBeanParameterInfo("firstPort", "int", ""),
                                       new MBeanParameterInfo("lastPort", "int", "")
                                       },
                                       "void",
                                       MBeanOperationInfo.ACTION)
        };
	super.buildDynamicMBeanInfo();
    }

    // ==================================
    // ============= CONFIGURATION PART =
    // ==================================
    /*
     * Get the configuration and stores it in the CompleteConfiguration object
     */
    public void getConfiguration(CompleteConfiguration cfg) {
        // All five values are written as strings; -1 is written as "-1" for an unset passive range
        // or session limit, which applyConfiguration reads back unchanged.
        logcat.debug("Starting getConfiguration");
        cfg.addSection(FTP_SECTION);
        cfg.setProperty(FTP_SECTION, CONTROL_PORT, ftpPort + "");
        cfg.setProperty(FTP_SECTION, FIRST_PASSIVE_PORT, passiveModeFirstPort + "");
        cfg.setProperty(FTP_SECTION, LAST_PASSIVE_PORT, passiveModeLastPort + "");
        cfg.setProperty(FTP_SECTION, MAX_CONCURRENT_SESSIONS, maximumConcurrentFTPSessions + "");
        cfg.setProperty(FTP_SECTION, START_ON_STARTUP, startOnStartup + "");
    }

    /**
     * Snapshot of the current state in a fresh, empty configuration object.
     */
    private CompleteConfiguration getConfiguration() {
        logcat.debug("Starting getConfiguration (private)");
        CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
        getConfiguration(cfg);
        return cfg;
    }

    /**
     * Validates a given configuration.
     * @param cfg the configuration
     * @param isBoot was this part of the boot process
     * @return the result of the validation
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        logcat.debug("Starting validate configuration.");
        ValidationResult res = new ValidationResult();

        // Validate ports and start flag
        String names[] = {CONTROL_PORT, FIRST_PASSIVE_PORT, LAST_PASSIVE_PORT, START_ON_STARTUP};
        String values[] = {cfg.getProperty(FTP_SECTION, CONTROL_PORT),
                           cfg.getProperty(FTP_SECTION, FIRST_PASSIVE_PORT),
                           cfg.getProperty(FTP_SECTION, LAST_PASSIVE_PORT),
                           cfg.getProperty(FTP_SECTION, START_ON_STARTUP)
        };
        // Type codes for the batch check; the start flag gets a different code from the three
        // ports.
        int types[] = {0,
                       0,
                       0,
                       1};
        // The session limit may be -1 (unset) up to Integer.MAX_VALUE; any return other than the
        // success marker is taken as the error text.
        String errorMes = ConfigurationUtil.validate(FTP_SECTION, MAX_CONCURRENT_SESSIONS,
                                                     cfg.getProperty(FTP_SECTION, MAX_CONCURRENT_SESSIONS), -1, Integer.MAX_VALUE);
        if (!errorMes.equals("sucess")) {
            res.addError(errorMes);
            res.setResult("FAILURE");
        }
        String[] errors = ConfigurationUtil.validate(FTP_SECTION, names, values, types);
        if (errors != null && errors.length > 0) {
            res.addErrors(errors);
            res.setResult("FAILURE");
        }
        return res;
    }

    /**
     * Applies the configuration.
     * @param cfg the configuration
     * @param isBoot was this part of the boot process
     */
    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        logcat.debug("Starting apply configuration.");
        boolean changed = configurationChanged(cfg);
        if (!changed) {
            logcat.debug("Configuration was not changed - exiting.");
            return;
        }

        // A missing port key falls back to the construction default, while the other keys fall
        // back to the current values and so stay as they are.
        ftpPort = cfg.getIntParam(FTP_SECTION, CONTROL_PORT, defaultFtpPort);
        passiveModeFirstPort = cfg.getIntParam(FTP_SECTION, FIRST_PASSIVE_PORT, passiveModeFirstPort);
        passiveModeLastPort = cfg.getIntParam(FTP_SECTION, LAST_PASSIVE_PORT, passiveModeLastPort);
        maximumConcurrentFTPSessions = cfg.getIntParam(FTP_SECTION, MAX_CONCURRENT_SESSIONS,
                                                       maximumConcurrentFTPSessions);
        // Stopping before reading the flag means a configuration with start=false leaves the
        // daemon down even if it was running.
        killFTPServer();
        startOnStartup = cfg.getBooleanParam(FTP_SECTION, START_ON_STARTUP, startOnStartup);
        if (startOnStartup) {
            activateFTPServer();
        }
    }

    /**
     * True if changed.
     *
     * @param cfg a parameter of type CompleteConfiguration
     * @return true if the configurations needs to be changed
     */
    private boolean configurationChanged(CompleteConfiguration cfg) {
        if (ftpPort != cfg.getIntParam(FTP_SECTION, CONTROL_PORT, defaultFtpPort)) {
            return true;
        }
        if (passiveModeFirstPort != cfg.getIntParam(
            FTP_SECTION, FIRST_PASSIVE_PORT, passiveModeFirstPort)) {
            return true;
        }
        if (passiveModeLastPort != cfg.getIntParam(
            FTP_SECTION, LAST_PASSIVE_PORT, passiveModeLastPort)) {
            return true;
        }
        if (maximumConcurrentFTPSessions != cfg.getIntParam(FTP_SECTION, MAX_CONCURRENT_SESSIONS,
                                                            maximumConcurrentFTPSessions)) {
            return true;
        }
        if (startOnStartup != cfg.getBooleanParam(FTP_SECTION, START_ON_STARTUP, startOnStartup)) {
            return true;
        }
        return false;
    }

    /**
     * Static logger shared by all instances, used for the debug and error output above.
     */
    private static Logger logcat = Logger.getLogger(FTPServerMBean.class);

}
