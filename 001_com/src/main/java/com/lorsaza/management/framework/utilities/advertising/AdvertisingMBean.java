/*
 * Pings a target host on a schedule, keeps the text and time of the last result, and saves its
 * settings to a state file across restarts; it offers these settings through JMX attributes,
 * operations and CLI commands. postAllRegister picks the platform, creates the scheduler client,
 * loads the saved state and, if active, adds one scheduler task that calls pingNow() every
 * _pingInterval seconds. pingNow sends the ping through an MBean server operation on platform 0,
 * or through an OS ping command built from a template on platforms 1 and 2. The setters add,
 * remove or replace that single task, and stopMBean saves state and then removes it.
 */
package com.lorsaza.management.framework.utilities.advertising;

import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.ConfFile;
import com.lorsaza.management.common.Exec;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.PlatformUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.states.StateHandler;
import com.lorsaza.management.framework.agent.AgentDelegateApi;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliGetAttributeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.se.cli.CliSetAttributeCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Serves as a dynamic MBean: attribute names in buildDynamicMBeanInfo must match the string
 * branches in getAttribute and setAttribute. It is also a state handler (loadState/saveState
 * streams) and a CLI participant.
 */
public class AdvertisingMBean extends ExtendedMBean implements StateHandler,
		CliParticipant {

	private static Logger logcat = Logger.getLogger(AdvertisingMBean.class);

	/**
	 * Stays null until postAllRegister; addSchedulerPingTask and removeSchedulerPingTask use it,
	 * so they need that method to have run first.
	 */
	private SchedulerApi _schedulerApi = null;

	private static final boolean DEFAULT_ACTIVE = false;
	private static final String DEFAULT_TARGET = "127.0.0.1";
	private static final long DEFAULT_INTERVAL = 300; // 5 Minutes in seconds

	private boolean _active = DEFAULT_ACTIVE;
	private String _host = DEFAULT_TARGET;
	private String _lastPingResult;
	private long _pingInterval = DEFAULT_INTERVAL; // In seconds
	/**
	 * Set in postAllRegister; -1 from PlatformUtilities means unsupported, and any value other
	 * than 0, 1 or 2 makes pingNow and getOSCommand return NOT_SUPPORTED.
	 */
	private int _platform; // 0 is SE, 1 is Solaris, 2 is Windows
	/**
	 * Stays null until pingNow reaches a supported platform branch; getLastPingDate returns ""
	 * while it is null.
	 */
	private Date _lastPingDate = null;
	/**
	 * When true, setAttribute and stopMBean write the state file; the setters called directly do
	 * not.
	 */
	private boolean autoSaveState = true;
	private DateFormat dateFormat = DateFormat.getDateTimeInstance(
			DateFormat.FULL, DateFormat.FULL);

	/**
	 * "$#" marks where the host goes; a command from the state file replaces this one only if
	 * validateCommand accepts it.
	 */
	private String _solarisCommand = "/usr/sbin/ping $#";
	private String _windowsCommand = "ping $#";

	private static final String COMMAND_SYMBOL = "$#";
	private static final Pattern HOST_PATTERN = Pattern
			.compile("[A-Za-z0-9:][A-Za-z0-9.:-]*");
	private static final String NOT_SUPPORTED = "Ping is not supported on this platform";

	private static final String NATIVE_IDL_PING = "NETWORK_Ping";
	/**
	 * Packet count passed as a Long, because pingSE declares the second parameter as
	 * java.lang.Long.
	 */
	private static final Long NUMBER_OF_PACKETS = new Long(4);
	private static final String RETURN_ARG_NAME = "isReachable";

	private static final String SUCCESS = "Ping to host " + COMMAND_SYMBOL
			+ " Successful";
	private static final String FAIL = "Ping to host " + COMMAND_SYMBOL
			+ " Failed";

	// Attributes
	private static final String ATTR_NAME_ACTIVE = "Active";
	private static final String ATTR_NAME_TARGET_HOST = "TargetHost";
	private static final String ATTR_NAME_PING_INTERVAL = "PingInterval";

	/**
	 * Combined into the task id "advertising_mbean_task.pingNow"; add and remove use the same id,
	 * so at most one ping task is addressed.
	 */
	public static final String SCHEDULER_TASK_PREFIX = "advertising_mbean_task.";
	public static final String SCHEDULER_PING_OPERATION_NAME = "pingNow";

	// Used by the state handler
	protected static final int INTERNAL_STATE_FILE_VER_0 = 0;
	/**
	 * The file id and version 0 must match on save and load; loadState(InputStream,int) accepts
	 * only version 0.
	 */
	protected static final String INTERNAL_STATE_FILE_ID = "AdvertisingMBeanState";
	protected static final String INTERNAL_STATE_FILENAME = "states/ping.dat";
	protected static final String STATE_SECTION = "ADVERTISING MBEAN PROPERTIES";
	protected static final String ACTIVE_PROPERTY = "active";
	protected static final String INTERVAL_PROPERTY = "period";
	protected static final String HOST_PROPERTY = "host";
	protected static final String WINDOWS_PROPERTY = "windowsCommand";
	protected static final String SOLARIS_PROPERTY = "solarisCommand";

	/**
	 * Keeps autoSaveState at its initial true.
	 */
	public AdvertisingMBean() {
	}

	/**
	 * Creates an advertising object Turns Auto save state on if autoSaveState
	 * is "enabled"
	 * 
	 * @param autoSaveStateString
	 *            value should be "enabled" or "disabled"
	 */
	public AdvertisingMBean(String autoSaveStateString) {
		// The comparison ignores case, so "ENABLED" is accepted; any other text throws, and a null
		// argument throws NullPointerException.
		if (autoSaveStateString.compareToIgnoreCase("enabled") == 0)
			this.autoSaveState = true;
		else if (autoSaveStateString.compareToIgnoreCase("disabled") == 0)
			this.autoSaveState = false;
		else
			throw new IllegalArgumentException("autoSaveState = '"
					+ autoSaveStateString
					+ "', allowed values are 'enabled' or 'disabled'.");

		logcat.debug("AdvertisingMBean autoSaveState is " + autoSaveState
				+ ".");
	}

	/**
	 * When this is reached from postAllRegister on an unsupported platform, loadState has not run
	 * yet, so _active still holds its default false and the scheduler is not called.
	 */
	public void stopMBean() {
		super.stopMBean();
		if (autoSaveState) {
			saveState();
		}

		if (_active == true) {
			removeSchedulerPingTask();
		}
	}

	public void postAllRegister() {
		super.postAllRegister();

		// Starts as "" so that a failing getEntityType matches neither prefix and the local
		// platform type is used.
		String entity_type = "";
		AgentDelegateApi agentApi = null;

		agentApi = new AgentDelegateApi(new ProxyHandlerApiDispatcher(
				getMBeanServer()));

		try {
			entity_type = (String) agentApi.getEntityType();
		} catch (Exception e) {
			// Continue and fall back to the local platform type
			logcat.warn(e, e);
		}

		// An entity type starting with "SE" or "SOL" forces the MBean server invocation path
		// (platform 0), whatever the local OS is.
		if (entity_type.startsWith("SE") || entity_type.startsWith("SOL")) {
			_platform = 0;
		} else {
			_platform = PlatformUtilities.getPlatformType();
		}

		if (_platform == -1) {
			logcat.error("Unsupported Platform type");
			stopMBean();
			return;
		}

		// Created before loadState and addSchedulerPingTask, because the task methods depend on
		// it.
		this._schedulerApi = SchedulerApiFactory
				.createSchedulerApi(getMBeanServer());

		// loadState writes the fields directly and does not use the setters, so no task is touched
		// during loading; the task is added once, just below.
		loadState();

		if (_active == true) {
			addSchedulerPingTask(_pingInterval);
		}
	}

	protected void buildDynamicMBeanInfo() {

		// The third boolean on Active marks it as an "is" getter; LastPingResult, LastPingDate and
		// OSCommand are read-only.
		mBeanAttributes = new MBeanAttributeInfo[] {
				new MBeanAttributeInfo(ATTR_NAME_ACTIVE, "boolean",
						"The state of this mbean: ON, OFF", true, true, true),
				new MBeanAttributeInfo(ATTR_NAME_TARGET_HOST,
						"java.lang.String",
						"Target Host IP or Host name", true, true, false),
				new MBeanAttributeInfo(ATTR_NAME_PING_INTERVAL, "long",
						"The number of seconds between pings", true, true,
						false),
				new MBeanAttributeInfo("LastPingResult", "java.lang.String",
						"The result of the last ping", true, false, false),
				new MBeanAttributeInfo("LastPingDate", "java.lang.String",
						"The date of the last ping", true, false, false),
				new MBeanAttributeInfo("OSCommand", "java.lang.String",
						"ping command executed", true, false, false), };
		// Two pingNow operations differ only in signature: the empty one pings _host, and the
		// one-string one pings its argument.
		mBeanOperations = new MBeanOperationInfo[] {
				new MBeanOperationInfo("pingNow",
						"pings the current Host", new MBeanParameterInfo[] {},
						"java.lang.String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("pingNow",
						"pings a given host name",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"host", "java.lang.String",
								"An ip address or a host name") },
						"java.lang.String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("saveState",
						"Saves the intenal state for next restart",
						new MBeanParameterInfo[] {}, "void",
						MBeanOperationInfo.ACTION) };
		super.buildDynamicMBeanInfo();
	}

	// Attribute Support //
	public Object getAttribute(String attributeName)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {

		if (attributeName.equals(ATTR_NAME_ACTIVE)) {
			return new Boolean(getActive());
		} else if (attributeName.equals(ATTR_NAME_TARGET_HOST)) {
			return getHost();
		} else if (attributeName.equals(ATTR_NAME_PING_INTERVAL)) {
			return new Long(getPingInterval());
		} else if (attributeName.equals("LastPingResult")) {
			return getLastPingResult();
		} else if (attributeName.equals("LastPingDate")) {
			return getLastPingDate();
		} else if (attributeName.equals("OSCommand")) {
			return getOSCommand();
		}

		// Names not handled above are passed to the superclass.
		return super.getAttribute(attributeName);
	}

	public void setAttribute(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {

		// A value of the wrong type throws ClassCastException. A rejected interval throws before
		// saveState, so nothing is saved. Unknown names are not sent to the superclass here, but
		// they still trigger a save.
		if (attribute.getName().equals(ATTR_NAME_ACTIVE)) {
			setActive(((Boolean) attribute.getValue()).booleanValue());
		} else if (attribute.getName().equals(ATTR_NAME_TARGET_HOST)) {
			setHost(((String) attribute.getValue()));
		} else if (attribute.getName().equals(ATTR_NAME_PING_INTERVAL)) {
			setPingInterval(((Long) attribute.getValue()).longValue());
		}

		if (autoSaveState) {
			saveState();
		}
	}

	// End Attribute Interface //

	// Get Active command
	public boolean getActive() {
		return _active;
	}

	// Set Active command
	public void setActive(boolean active) {

		// activatePing runs only on a change, so setting true twice does not add a second task; it
		// runs before _active is updated.
		if (active != _active) {
			activatePing(active);
		}
		_active = active;

	}

	// Get Host command
	public String getHost() {
		return _host;
	}

	// Set Host command
	public void setHost(String host) {

		// check if host and ip address are valid
		long longIp = IPUtilities.parseDottedIpToLong(host);
		// The host is stored when parseDottedIpToLong returns a positive value or the host is a
		// valid host name; otherwise the previous host is kept and no error is reported.
		if (longIp > 0 || isValidHost(host)) {
			_host = host;
		}
	}

	// Get Interval command in seconds

	public long getPingInterval() {
		return _pingInterval;
	}

	// Set Interval command in seconds
	public void setPingInterval(long seconds)
			throws InvalidAttributeValueException {

		// For example, 4 is rejected and 5 is accepted.
		if (seconds < 5) {
			throw new InvalidAttributeValueException(
					"Interval between pings must be at least 5 seconds");
		}

		// The task is replaced only when it exists (active) and the period changes; when inactive,
		// the value is only stored and used at the next activation.
		if ((seconds != _pingInterval) && _active) {
			removeSchedulerPingTask();
			addSchedulerPingTask(seconds);
		}

		_pingInterval = seconds;
	}

	// Get host ping result command
	public String getLastPingResult() {
		return _lastPingResult;
	}

	public String getLastPingDate() {
		if (_lastPingDate == null)
			return "";
		return this.dateFormat.format(_lastPingDate);
	}

	// Get the OSCommand
	public String getOSCommand() {

		// Platform 0 pings through the MBean server and not a shell, so it has no OS command and
		// returns "".
		switch (_platform) {
		case 0:
			return "";

		case 1:
			return _solarisCommand;

		case 2:
			return _windowsCommand;
		}

		return NOT_SUPPORTED;
	}

	/**
	 * This method is called internally by the scheduler adapter
	 */
	public String pingNow() {
		return pingNow(_host);
	}

	// Ping the given host and record the result and the time of the ping.
	public String pingNow(String host) {

		// The default branch returns without touching _lastPingResult or _lastPingDate; the other
		// branches record a result and date even when the ping fails.
		switch (_platform) {
		case 0:
			_lastPingResult = pingSE(host);
			break;

		case 1:
			_lastPingResult = pingSolaris(host);
			break;

		case 2:
			_lastPingResult = pingWindows(host);
			break;

		default:
			return NOT_SUPPORTED;
		}

		_lastPingDate = new Date(); // The last execution date is now.

		return _lastPingResult;
	}

	// Activate Ping Command
	// If active is true start the ping task.
	// If active is false stop the ping task.
	private void activatePing(boolean active) {

		if (active) {
			addSchedulerPingTask(_pingInterval);
		} else {
			removeSchedulerPingTask();
		}
	}

	private String pingSE(String host) {
		try {
			// The operation name and signature strings must match the operation on
			// MBeanNames.FUNCTIONALITY. Any exception, including a missing result argument, is
			// logged and ends in the FAIL text.
			Arguments args = (Arguments) getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY,
					NATIVE_IDL_PING,
					new Object[] { host, NUMBER_OF_PACKETS },
					new String[] { "java.lang.String", "java.lang.Long" });

			Boolean bool = args.getAsBoolean(RETURN_ARG_NAME);

			if (bool.booleanValue()) {
				return replaceSymbolWithHost(SUCCESS, host);
			}

		} catch (Exception exp) {
			logcat.error("Error pinging SCE: " + exp.getMessage());
		}

		return replaceSymbolWithHost(FAIL, host);
	}

	private String pingWindows(String host) {
		// The host is checked against HOST_PATTERN before being placed in a shell command line,
		// because a host loaded from the state file does not pass through setHost.
		if (!isValidHost(host)) {
			logcat.warn("Invalid host: " + host);
			return replaceSymbolWithHost(FAIL, host);
		}
		String command = replaceSymbolWithHost(_windowsCommand, host);

		return executeCommand(command);
	}

	private String pingSolaris(String host) {
		if (!isValidHost(host)) {
			logcat.warn("Invalid host: " + host);
			return replaceSymbolWithHost(FAIL, host);
		}
		// For example, the default template with host "web-1" gives "/usr/sbin/ping web-1".
		String command = replaceSymbolWithHost(_solarisCommand, host);

		return executeCommand(command);
	}

	// A host is an ip address or a host name made of letters, digits,
	// '.', ':' and '-', not starting with '-'
	private boolean isValidHost(String host) {
		// A null host returns false and does not reach the matcher.
		return host != null && HOST_PATTERN.matcher(host).matches();
	}

	/**
	 * Never throws. It returns the output on exit code 0, "Error 1 while executing ping h" on exit
	 * code 1, or the error text with the exception message.
	 */
	private String executeCommand(String command) {
		try {
			Exec e = Exec.exec(command);

			int errCode = e.getProcess().exitValue();
			if (errCode != 0) {
				logcat.warn(command + " returned error code " + errCode
						+ " : " + e.getOutput());
				return "Error " + errCode + " while executing " + command;
			}

			return e.getOutput();
		} catch (Exception e) {
			String error = "Error while executing " + command;
			logcat.error(error, e);
			return error + " : " + e.getMessage();
		}
	}

	// Replace the position where '$#' appears in the string with the ip address
	// or host name
	private String replaceSymbolWithHost(String commandString, String host) {

		String result;
		// Only the first "$#" is replaced. The string must contain it: indexOf gives -1 otherwise,
		// and substring throws. For example, "ping $#" gives loc 5 and result "ping " + host + "".
		int loc = commandString.indexOf(COMMAND_SYMBOL);

		result = commandString.substring(0, loc) + host
				+ commandString.substring(loc + COMMAND_SYMBOL.length(),
						commandString.length());

		return result;
	}

	// Validate that the command contains the '$#' symbol exactly once and
	// not at its start.
	// The '$#' symbol indicates the location of the ip address or host name
	private boolean validateCommand(String commandString) {
		boolean retVal = false;
		try {
			// A null command throws here, and the catch then returns false.
			int first = commandString.indexOf(COMMAND_SYMBOL);
			int last = commandString.lastIndexOf(COMMAND_SYMBOL);

			// first < 2 rejects a missing symbol (-1) and positions 0 and 1. "ping $#" (5 == 5)
			// passes; "$# x" and "ping $# $#" (5 != 8) fail.
			if (first < 2 || first != last) {
				logcat.error("Invalid command: " + commandString);
			} else {
				retVal = true;
			}
		} catch (Exception exp) {
			logcat.error("Invalid command: " + exp.getMessage());
		}
		return retVal;
	}

	// Using the scheduler add a new task that will execute the pingNow() method
	// every 'intervalInSeconds' seconds
	synchronized void addSchedulerPingTask(long intervalInSeconds) {
		try {
			_schedulerApi.addTask(SCHEDULER_TASK_PREFIX
					+ SCHEDULER_PING_OPERATION_NAME,
					"Utilities:name=AdvertisingMBean",
					SCHEDULER_PING_OPERATION_NAME, new Object[] {},
					new String[] {}, 0, new Date(),
					intervalInSeconds, 1, true,
					false);
		} catch (WrapperException e) {
			logcat.error("Failed adding ping task ", e);
		}
	}

	void removeSchedulerPingTask() {
		try {
			// Uses the same id as addSchedulerPingTask.
			_schedulerApi.removeTask(SCHEDULER_TASK_PREFIX
					+ SCHEDULER_PING_OPERATION_NAME);
		} catch (WrapperException e) {
			logcat.error("Failed removing ping task", e);
		}

	}

	/**
	 * Saving the current configuration to the states/ping.dat file.
	 */
	public void saveState() {
		// Any exception is logged and not passed on, so callers such as setAttribute and stopMBean
		// go on.
		try {
			saveState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID,
					INTERNAL_STATE_FILE_VER_0);
		} catch (Exception e) {
			logcat.error(e, e);
		}
	}

	public void saveState(OutputStream out) throws IOException {
		// Always writes the version-0 layout.
		versionZeroWriteStream(out);
	}

	public void loadState() {
		try {
			// Any exception is logged, and fields not yet read keep the values they held.
			loadState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID,
					INTERNAL_STATE_FILE_VER_0, INTERNAL_STATE_FILE_VER_0);
		} catch (Exception e) {
			logcat.error("Failed reading internal state from "
					+ INTERNAL_STATE_FILENAME, e);
		}
	}

	public Object loadState(InputStream in, int internalStateVer)
			throws IOException {

		try {
			// Any version other than 0 throws; the method always returns null.
			switch (internalStateVer) {
			case INTERNAL_STATE_FILE_VER_0:
				versionZeroReadStream(in);
				break;
			default:
				throw new InvocationException(
						"Illegal Advertising MBean file state version");
			}
		} catch (IOException e) {
			throw new InvocationException(e);
		}

		return null;
	}

	private void versionZeroReadStream(InputStream inputStream)
			throws IOException {
		ConfFile confFile = new ConfFile(inputStream, null);
		confFile.readConfFile();

		// Each getter falls back to the current field value, so a missing key leaves that setting
		// unchanged.
		_active = confFile.getBooleanParam(STATE_SECTION, ACTIVE_PROPERTY,
				_active);
		// A non-numeric period throws NumberFormatException, and the host and commands after it
		// are not read. This path skips setPingInterval, so the 5-second minimum is not applied.
		_pingInterval = new Long(confFile.getStringParam(STATE_SECTION,
				INTERVAL_PROPERTY, new Long(_pingInterval).toString()))
				.longValue();
		_host = confFile.getStringParam(STATE_SECTION, HOST_PROPERTY, _host);

		String solaris = confFile.getStringParam(STATE_SECTION,
				SOLARIS_PROPERTY, _solarisCommand);
		// An invalid command keeps the previous template, so replaceSymbolWithHost always receives
		// a string that contains "$#".
		_solarisCommand = (validateCommand(solaris)) ? solaris
				: _solarisCommand;

		String windows = confFile.getStringParam(STATE_SECTION,
				WINDOWS_PROPERTY, _windowsCommand);
		_windowsCommand = (validateCommand(windows)) ? windows
				: _windowsCommand;

	}

	private void versionZeroWriteStream(OutputStream outputStream)
			throws IOException {
		// Writes the same five keys, in the same section, that versionZeroReadStream reads.
		ConfFile confFile = new ConfFile(null, outputStream);
		confFile.addSection(STATE_SECTION);

		confFile.setProperty(STATE_SECTION, ACTIVE_PROPERTY, new Boolean(
				_active).toString());
		confFile.setProperty(STATE_SECTION, INTERVAL_PROPERTY, new Long(
				_pingInterval).toString());
		confFile.setProperty(STATE_SECTION, HOST_PROPERTY, _host);
		confFile.setProperty(STATE_SECTION, SOLARIS_PROPERTY, _solarisCommand);
		confFile.setProperty(STATE_SECTION, WINDOWS_PROPERTY, _windowsCommand);
		confFile.writeConfFile();
	}

	/**
	 * Reads getActive directly and prints "enabled" or "disabled"; it is used as the first step of
	 * the combined show command.
	 */
	private class ShowIpAdvertising implements CliCommand {
		public void execute(MBeanServer mbeanServer, String[] args,
				CliSessionInfo sessionInfo, CliFeedbackWriter feedback) {
			feedback.writeln("IP advertising is "
					+ (getActive() ? "enabled" : "disabled"));
		}
	}

	public CliCommandInfo[] getCliCommands() {

		// The same showDestination and showInterval instances are used by both the combined "show
		// ip advertising" entry and the single entries.
		CliGetAttributeCommand showDestination = new CliGetAttributeCommand(
				getObjectName(), "IP advertising destination is {0}",
				ATTR_NAME_TARGET_HOST);

		CliGetAttributeCommand showInterval = new CliGetAttributeCommand(
				getObjectName(), "IP advertising interval is {0} seconds",
				ATTR_NAME_PING_INTERVAL);

		// Set commands go through getObjectName and the attribute names, so they pass through
		// setAttribute and its auto-save. The default entries send DEFAULT_TARGET and "300" as
		// values.
		return new CliCommandInfo[] { new CliCommandInfo(new String[] {
				"Command=show", "Command=ip",
				"Command=advertising,Help=Show advertising parameters" },
				5, 0,
				new CliCommand[] { new ShowIpAdvertising(), showDestination,
						showInterval }),
				new CliCommandInfo(new String[] { "Command=show",
						"Command=ip", "Command=advertising",
						"Command=destination,Help=Show advertising destination" },
						5, 0,
						showDestination),
				new CliCommandInfo(new String[] {
						"Command=show",
						"Command=ip",
						"Command=advertising",
						"Command=interval,Help=Show advertising interval" },
						5, 0,
						showInterval),
				new CliCommandInfo(
						new String[] { "Command=ip",
								"Command=advertising,Help=Enable IP advertising or set parameters" },
						10,
						1,
						new CliSetAttributeCommand(getObjectName(), "true",
								ATTR_NAME_ACTIVE)),
				new CliCommandInfo(
						new String[] {
								"Command=ip",
								"Command=advertising",
								"Command=destination,Help=Set IP advertising destination",
								"Type=string,Help=Destination address" },
						10,
						1,
						new CliSetAttributeCommand(getObjectName(),
								3,
								ATTR_NAME_TARGET_HOST)),
				new CliCommandInfo(
						new String[] {
								"Command=ip",
								"Command=advertising",
								"Command=interval,Help=Set IP advertising interval",
								"Type=decimal,Help=Advertizing interval in seconds" },
						10,
						1,
						new CliSetAttributeCommand(getObjectName(),
								3,
								ATTR_NAME_PING_INTERVAL)),
				new CliCommandInfo(
						new String[] { "Command=no", "Command=ip",
								"Command=advertising,Help=Disable IP advertising" },
						10,
						1,
						new CliSetAttributeCommand(getObjectName(), "false",
								ATTR_NAME_ACTIVE)),
				new CliCommandInfo(
						new String[] { "Command=default", "Command=ip",
								"Command=advertising",
								"Command=destination,Help=Reset IP advertising destination" },
						10,
						1,
						new CliSetAttributeCommand(getObjectName(),
								DEFAULT_TARGET, ATTR_NAME_TARGET_HOST)),
				new CliCommandInfo(
						new String[] { "Command=default", "Command=ip",
								"Command=advertising",
								"Command=interval,Help=Reset IP advertising interval" },
						10,
						1,
						new CliSetAttributeCommand(getObjectName(), String
								.valueOf(DEFAULT_INTERVAL),
								ATTR_NAME_PING_INTERVAL)), };
	}

	public void dumpConfiguration(CliFeedbackWriter feedback,
			boolean showDefaults, int accessDomain,
			String[] objectSelectorElements, String memberName) {

		// Writes output only for access domain 1 and no member name. With showDefaults true,
		// settings equal to their defaults are left out. With false, every setting is written, and
		// default ones appear as "default ..." lines.
		if (accessDomain == 1 && memberName == null) {

			String target = getHost();

			if (!target.equals(DEFAULT_TARGET) || !showDefaults) {
				if (target.equals(DEFAULT_TARGET)) {
					feedback.writeln("default ip advertising destination");
				} else {
					feedback.writeln("ip advertising destination " + target);
				}
			}

			long interval = getPingInterval();

			// For example, interval 60 writes "ip advertising interval 60"; 300 with showDefaults
			// false writes "default ip advertising interval".
			if ((interval != DEFAULT_INTERVAL) || !showDefaults) {
				if (interval == DEFAULT_INTERVAL) {
					feedback.writeln("default ip advertising interval");
				} else {
					feedback.writeln("ip advertising interval " + interval);
				}
			}

			boolean active = getActive();

			// Inactive with showDefaults false writes "no ip advertising"; inactive with
			// showDefaults true writes nothing.
			if (active || !showDefaults) {
				if (active) {
					feedback.writeln("ip advertising");
				} else {
					feedback.writeln("no ip advertising");
				}
			}
		}
	}

	public void resetConfiguration(CliFeedbackWriter feedback) {
		// Deactivating first removes the task, so the setPingInterval call below only stores the
		// value and does not reschedule. These setters do not write the state file.
		setActive(DEFAULT_ACTIVE);
		try {
			setPingInterval(DEFAULT_INTERVAL);
		} catch (InvalidAttributeValueException e) {
			feedback.writeException(
					"Could not reset ip advertising interval, error is: ", e);
		}
		setHost(DEFAULT_TARGET);
	}
}
