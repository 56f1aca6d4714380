package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Defines and parses connection common options.
 * 
 */
public class ConnectionArgParser extends BasicArgParser {
    public String toString() {
        return super.toString();
    }

    /**
	 * Log4J logger.
	 */
    static private Logger logcat = Logger.getLogger(ConnectionArgParser.class);

    /**
	 * Constant when no device type is chosen.
	 */
    static final public int DEVICE_TYPE_UNDEF = 0x0000;

    /**
	 * Constant when an SE is chosen.
	 */
    static final public int DEVICE_TYPE_SE = 0x3E8;

    /**
	 * Constant when an SM is chosen.
	 */
    static final public int DEVICE_TYPE_SM = 0x3E9;

    /**
	 * Constant when a DC is chosen.
	 */
    static final public int DEVICE_TYPE_DC = 0x3EA;

    /**
	 * Constant when a remote host is chosen.
	 */
    static final public int DEVICE_TYPE_REMOTE_HOST = 0x3EB;

    /**
	 * Constant when an agent is used locally
	 */
    static final public int DEVICE_TYPE_LOCAL_AGENT = 0x3EC;

    /**
	 * A string representation of an SE device.
	 */
    static final public String DEVICE_TYPE_NAME_SE = "SE";

    /**
	 * A string representation of an SM device.
	 */
    static final public String DEVICE_TYPE_NAME_SM = "SM";

    /**
	 * A string representation of a DC device.
	 */
    static final public String DEVICE_TYPE_NAME_DC = "DC";

    /**
	 * The SE command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_SE = new CmdLineParser.Option.StringOption('S', "se");

    /**
	 * The SM command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_SM = new CmdLineParser.Option.BooleanOption('M', "sm");

    /**
	 * The DC command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_DC = new CmdLineParser.Option.BooleanOption('D', "dc");

    /**
	 * The password command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_PASSWORD = new CmdLineParser.Option.StringOption('P', "password");

    /**
	 * The agent command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_AGENT = new CmdLineParser.Option.StringOption(null, "agent");

    /**
	 * The host command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_HOST = new IpAndPortOption("host");

    /**
	 * The timeout command line parameter for the operations issued by the user.
	 */
    static final public CmdLineParser.Option OPTION_TIMEOUT = new CmdLineParser.Option.IntegerOption(null, "timeout");

    /**
	 * The connection option group.
	 */
    private CmdLineParser.Option[] connectionOptionGroup;

    /**
	 * Represents not been set.
	 */
    static public final long NOT_SET = -1;

    /**
	 * Default constructor. Adds the connection options and makes them
	 * a mutually exclusive option group; adds the password option.
	 * Options that are defined and can be parsed by this class: 
	 * -S / --se - gets the address of an SE to connect to
	 * -M / --sm - connects to an SM
	 * -D / --dc - connects to a DC
	 * --agent - connects to a local agent
	 * --host - gets the connection parameters of a remote host
	 * --timeout - the user operation timeout
	 * -P / --password - the password
	 */
    public ConnectionArgParser() {
        // The list collects only the five device-selection options, so timeout and password are
        // registered with the parser but stay outside the mutually exclusive group.
        ArrayList connectionOptionList = new ArrayList(5);
        addOption(OPTION_SE);
        connectionOptionList.add(OPTION_SE);
        addOption(OPTION_SM);
        connectionOptionList.add(OPTION_SM);
        addOption(OPTION_DC);
        connectionOptionList.add(OPTION_DC);
        addOption(OPTION_AGENT);
        connectionOptionList.add(OPTION_AGENT);
        addOption(OPTION_HOST);
        connectionOptionList.add(OPTION_HOST);
        // Timeout is registered before the array is built but never added to the list, so it may
        // be combined with any connection option.
        addOption(OPTION_TIMEOUT);
        connectionOptionGroup = (CmdLineParser.Option[]) connectionOptionList.toArray(new CmdLineParser.Option[0]);
        addOption(OPTION_PASSWORD);
        // Must run after the array is built from the list; the group holds SE, SM, DC, agent and
        // host, so at most one of them may appear.
        mutualExclusiveOptionGroup(getConnectionOptionGroup());
        // With no free arguments allowed, any stray word on the command line fails the parse.
        setRemainingArgsAllowed(false);
    }

    /**
	 * Returns the connection option group.
	 * @return CmdLineParser.Option[], the connection options
	 */
    public final CmdLineParser.Option[] getConnectionOptionGroup() {
        return connectionOptionGroup;
    }

    /**
	 * Calles the <code>parseArgs</code> method of the parent class. 
	 * Logs the result to the predefined logger.
	 * 
	 * @param args String[] the command line options
	 * @throws IllegalOptionValueException when an illegal value is specified
	 * @throws CmdLineParser.UnknownOptionException when an invalid option name is specified
	 * @throws DuplicateOptionException when an option is redundantly inluded 
	 * 	in command line.
	 * 	@see <code>BasicArgParser.parseArgs</code>
	 */
    public void parseArgs(String[] args) throws CmdLineParser.IllegalOptionValueException, CmdLineParser.UnknownOptionException, CmdLineParser.DuplicateOptionException {
        super.parseArgs(args);
        // The remaining arguments can be null when nothing was left over, so the loop is guarded.
        if (remainingArgs != null) for (int i = 0; i < remainingArgs.length; i++) logcat.debug(remainingArgs[i]);
        logcat.debug(options);
        logcat.debug(values);
    }

    /**
	 * Returns the user operation timout.
	 * @return long the timeout. -1 if and only if option was not set.
	 */
    public long getUserOperationTimeout() {
        // The option is an IntegerOption, so its value is an Integer; the int is widened to long,
        // and a user-given -1 reads the same as NOT_SET.
        Integer val = (Integer) getOptionValue(OPTION_TIMEOUT);
        if (val != null) {
            return val.intValue();
        } else {
            return NOT_SET;
        }
    }

    /**
	 * Returns the device type selected by the user.
	 * @returns int, DEVICE_TYPE_UNDEF, DEVICE_TYPE_SE, DEVICE_TYPE_SM, 
	 * 							DEVICE_TYPE_DC, DEVICE_TYPE_REMOTE_HOST, DEVICE_TYPE_LOCAL_AGENT 
	 *          If the user has chosen an IP and port using the <code>OPTION_HOST</code>
	 *          option, then the type is DEVICE_TYPE_REMOTE_HOST, if no options
	 *          were chosen, then the type is DEVICE_TYPE_UNDEF.
	 *@see ConnectionArgParser#OPTION_HOST 
	 */
    public int getDeviceType() {
        // The order of checks sets the precedence: SE, SM, DC, host, then agent. Since the
        // connection options are mutually exclusive, normally only one of them matches.
        Object val = getOptionValue(OPTION_SE);
        if (val != null) {
            return DEVICE_TYPE_SE;
        }
        val = getOptionValue(OPTION_SM);
        // SM and DC are boolean options, so a present but false value does not select them.
        if ((val != null) && (((Boolean) val).booleanValue())) {
            return DEVICE_TYPE_SM;
        }
        val = getOptionValue(OPTION_DC);
        if ((val != null) && (((Boolean) val).booleanValue())) {
            return DEVICE_TYPE_DC;
        }
        val = getOptionValue(OPTION_HOST);
        if (val != null) {
            return DEVICE_TYPE_REMOTE_HOST;
        }
        val = getOptionValue(OPTION_AGENT);
        if (val != null) {
            return DEVICE_TYPE_LOCAL_AGENT;
        }
        return DEVICE_TYPE_UNDEF;
    }

    /**
	 * Returns an ASCII representation of the given device type.
	 * @return String, DEVICE_TYPE_NAME_SE, DEVICE_TYPE_NAME_SM, DEVICE_TYPE_NAME_DC or "unknown" if no known type
	 * @see ConnectionArgParser#DEVICE_TYPE_NAME_SE, DEVICE_TYPE_NAME_SM, DEVICE_TYPE_NAME_DC
	 */
    public String getDeviceTypeName() {
        // Remote host and local agent have no name constant and fall through to "unknown".
        switch(getDeviceType()) {
            case (DEVICE_TYPE_SE):
                return DEVICE_TYPE_NAME_SE;
            case (DEVICE_TYPE_SM):
                return DEVICE_TYPE_NAME_SM;
            case (DEVICE_TYPE_DC):
                return DEVICE_TYPE_NAME_DC;
            default:
                return "unknown";
        }
    }

    /**
	 * Returns the address of the device.
	 * @return String the address of the device, "127.0.0.1" if none was given.
	 * @see ConnectionArgParser#getDeviceType
	 */
    public String getDeviceAddress() {
        if (getDeviceType() == DEVICE_TYPE_SE) {
            return (String) getOptionValue(OPTION_SE);
        } else {
            if (getOptionValue(OPTION_HOST) != null) {
                Object[] val = (Object[]) getOptionValue(OPTION_HOST);
                // The host value is an array whose first element is an InetAddress; the port, if
                // given, is the second.
                if ((val != null) && (val.length >= 1)) {
                    return ((InetAddress) val[0]).getHostAddress();
                }
            }
        }
        // SM, DC, agent and an unset type all fall back to the loopback address.
        return "127.0.0.1";
    }

    /**
	 * Returns the port of the host type device.
	 * @return int, Port number, or -1 if not specified
	 */
    public int getDevicePort() {
        if (getOptionValue(OPTION_HOST) != null) {
            Object[] val = (Object[]) getOptionValue(OPTION_HOST);
            // A host given without ":port" parses to a one-element array, so the port is -1.
            if ((val != null) && (val.length >= 2)) {
                return ((Integer) val[1]).intValue();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
	 * Returns the password given on the command line.
	 * @return String, or null if not password is given
	 */
    public String getPassword() {
        return (String) getOptionValue(OPTION_PASSWORD);
    }
}
