package com.lorsaza.management.clu.cmdl.demo;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.InvalidOptionException;
import com.lorsaza.management.clu.args.IpRangeOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A <code>CmdLineParser</code> for demo executable.
 *
 */
public class DemoParser extends ConnectionArgParser {
  private static Logger logcat = Logger.getLogger(DemoParser.class);

  public static final CmdLineParser.Option OPTION_ECHO = new CmdLineParser.Option.BooleanOption(null, "echo");
  public static final CmdLineParser.Option OPTION_CHECK = new CmdLineParser.Option.BooleanOption(null, "check");

  /**
   * Parsed as an IP range option, but parseArgs narrows it to a single address.
   */
  public static final CmdLineParser.Option OPTION_ADDRESS = new IpRangeOption("address");

  private CmdLineParser.Option[] demoOperationOptionGroup;

  /**
   * Echo and check both need an address and cannot be given together.
   */
  public DemoParser() {
    ArrayList demoOperationOptionList = new ArrayList(2);

    // ADDRESS OPTION
    addOption(OPTION_ADDRESS);

    // ECHO OPTION
    addOption(OPTION_ECHO);
    demoOperationOptionList.add(OPTION_ECHO);

    // Needing
    needingOption(OPTION_ECHO, OPTION_ADDRESS);

    // CHECK OPTION
    addOption(OPTION_CHECK);
    demoOperationOptionList.add(OPTION_CHECK);

    // Needing
    needingOption(OPTION_CHECK, OPTION_ADDRESS);
    
    // Mutually exclusive options
    demoOperationOptionGroup = (CmdLineParser.Option[])demoOperationOptionList.toArray(
        new CmdLineParser.Option[0]);
    mutualExclusiveOptionGroup(demoOperationOptionGroup);
  }

  /**
   * Returns the operation that was requested via the command line or null if an
   * inappropriate operation was requested.
   *
   * @return the requested operation, or null
   */

  public Operation getOperation() {
    // An operation chosen by the parent parser, such as help, takes precedence over echo and
    // check.
    Operation op = super.getOperation();

    if (op != null) {
      return op;
    }
    Boolean option;

    option = (Boolean)getOptionValue(OPTION_ECHO);
    if (option != null && option.booleanValue()) {
      return new DemoOperation(DemoOperation.OPERATION_ECHO, this);
    }

    option = (Boolean)getOptionValue(OPTION_CHECK);
    if (option != null && option.booleanValue()) {
      return new DemoOperation(DemoOperation.OPERATION_CHECK, this);
    }

    // Returned when neither echo nor check was given.
    return null;
  }

  /**
   * Parses the command line and throws an exception if the command line is
   * malformed.
   */
  public void parseArgs(String[] argv) throws CmdLineParser.IllegalOptionValueException, CmdLineParser.UnknownOptionException,
  InvalidOptionException, CmdLineParser.DuplicateOptionException {
    // Parse first; the address check below reads the values just parsed.
    super.parseArgs(argv);

    ArrayList addressList;

    // check if there is more than one address
    addressList = (ArrayList)getOptionValue(OPTION_ADDRESS);
    // Each list entry is an Object array {address, prefix length}: a prefix shorter than 32 is a
    // range.
    if (addressList != null) {
      if (addressList.size() != 1) {
        throw new InvalidOptionException("only one address is allowed");
      }
      Object[] address = (Object[])addressList.get(0);
      if (address != null && address.length == 2 && ((Integer) address[1]).intValue() != 32) {
        throw new InvalidOptionException("the address should not contain a range");
      }
    }
  }
}
