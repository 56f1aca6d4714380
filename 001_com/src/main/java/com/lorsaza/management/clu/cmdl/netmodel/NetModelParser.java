package com.lorsaza.management.clu.cmdl.netmodel;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.IpAndPortOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Command line parser for "netmodel" command. <br>
 * <br>
 * This parser builds a <tt>NetModelOperation</tt> object where the operation's
 * parameters (required/optional) are inferred from the command-line
 * parameters. <br>
 * For usage of <tt>NetModelParser</tt> class see
 * <tt>com.lorsaza.management.clu.args.ArgParser</tt> class (super-class).
 *
 * @see com.lorsaza.management.clu.operation.Operation
 * @see com.lorsaza.management.clu.args.ArgParser
 * @see #getOperation()
 */
public class NetModelParser extends ConnectionArgParser {

	private static Logger logcat = Logger.getLogger(NetModelParser.class);

	// define the program options
    /**
     *  Flag to show all networks's elements 
     */
	public static final CmdLineParser.Option OPTION_SHOW_ALL = new CmdLineParser.Option.BooleanOption(null, "show-all");
    /**
     *  Flag to show a selected network element 
     */
	public static final CmdLineParser.Option OPTION_SHOW_NE = new CmdLineParser.Option.BooleanOption(null, "show");
    /**
     *  Flag to connect to a selected network element 
     */
	public static final CmdLineParser.Option OPTION_CONNECT = new CmdLineParser.Option.BooleanOption(null, "connect");
    /**
     *  Option with the NE's domain name 
     */
	public static final CmdLineParser.Option OPTION_DOMAIN = new CmdLineParser.Option.StringOption("d", "domain");
    /**
     *  Optional option with the NE's IP and port int the form of IP:PORT 
     */
	public static final CmdLineParser.Option OPTION_NE = new IpAndPortOption("ne");
    /**
     *  Optional option with the NE's password 
     */
	public static final CmdLineParser.Option OPTION_NE_PASSWORD = new CmdLineParser.Option.StringOption(null, "ne-pass");
    /**
     *  Optional option with the NE's name 
     */
	public static final CmdLineParser.Option OPTION_NE_NAME = new CmdLineParser.Option.StringOption("n", "ne-name");
    /**
     *  Flag to show not only the NE name and type, but also the NE IP and port 
     */
	public static final CmdLineParser.Option OPTION_DETAIL = new CmdLineParser.Option.BooleanOption(null, "detail");

	// mutually exclusive operation options
	private CmdLineParser.Option[] netModelOperationOptionGroup = null;

	/**
     *  Default constructor; registers the command options
     */
	public NetModelParser() {
		// Collects the operation-selecting flags so that at most one of show, show-all and connect
		// can be given; the capacity of 7 is only an initial size.
		ArrayList netModelOperationOptionList = new ArrayList(7);

		// register the options
		addOption(OPTION_DOMAIN);
		addOption(OPTION_NE);
		addOption(OPTION_NE_PASSWORD);
		addOption(OPTION_NE_NAME);
		addOption(OPTION_DETAIL);

		addOption(OPTION_SHOW_NE);
		netModelOperationOptionList.add(OPTION_SHOW_NE);
		// A single element can only be shown when its name is given with -n or --ne-name.
		needingOption(OPTION_SHOW_NE, OPTION_NE_NAME);

		addOption(OPTION_SHOW_ALL);
		netModelOperationOptionList.add(OPTION_SHOW_ALL);

		addOption(OPTION_CONNECT);
		netModelOperationOptionList.add(OPTION_CONNECT);
		needingOption(OPTION_CONNECT, OPTION_NE_NAME);

		// build the operation type option group
		netModelOperationOptionGroup = (CmdLineParser.Option[]) netModelOperationOptionList
				.toArray(new CmdLineParser.Option[0]);
		// Registers show, show-all and connect as mutually exclusive, so getOperation never has to
		// choose between two set flags.
		mutualExclusiveOptionGroup(netModelOperationOptionGroup);
	}

	/**
     * Parses command-line parameters and prepares an associated <tt>NetModelOperation</tt> object
     * 
     * @return	prepared <tt>NetModelOperation</tt> object
     */
	public Operation getOperation() {
		// A non-null operation from the superclass takes precedence over the netmodel flags.
		Operation op = super.getOperation();
		if (op != null) return op;
		
		// An absent flag yields null, so every flag is checked for null before it is unboxed.
		Boolean show = (Boolean) getOptionValue(OPTION_SHOW_ALL);
		if ((show != null) && (show.booleanValue())) {
		    // Operation types are 1 for show-all, 2 for show and 4 for connect; these values must
		    // match what NetModelOperation expects.
		    return new NetModelOperation(1, this);
		}
		
		show = (Boolean) getOptionValue(OPTION_SHOW_NE);
		if ((show != null) && (show.booleanValue())) {
		    return new NetModelOperation(2, this);
		}

		Boolean connect = (Boolean) getOptionValue(OPTION_CONNECT);
		if ((connect != null) && (connect.booleanValue())) {
		    return new NetModelOperation(4, this);
		}
		
		// Null means that no operation flag was given on the command line.
		return null;
	}
	
	/* (non-Javadoc)
     * @see com.lorsaza.management.clu.args.ConnectionArgParser#getDeviceType()
     */
    public int getDeviceType() {
        int type = super.getDeviceType();
        // Zero from the superclass means no device type was chosen, so 1001 is used as the
        // default.
        if (type == 0) type = 1001;
        return type;
    }
	
}
