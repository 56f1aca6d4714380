/*
 * Extends the device file-transfer argument parser with the pqi operations and turns the parsed
 * options into a single PqiOperation. The constructor registers each option and ties install,
 * uninstall, rollback, upgrade and describe to the source-file option. It then makes six operation
 * flags mutually exclusive. getOperation lets the base class claim the command first, and
 * otherwise tests the flags in a fixed order. The parser instance stays shared with the operation
 * it returns, which reads option values from it at run time.
 */
package com.lorsaza.management.clu.cmdl.pqi;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A wrapper for <code>CmdLineParser</code> which simplifies the use of
 * command-line parsing for the pqi command line tool
 *
 */
public class PqiParser extends DeviceFileTransferArgParser
{
    private static Logger logcat = Logger.getLogger(PqiParser.class);
	public static final CmdLineParser.Option OPTION_INSTALL = new CmdLineParser.Option.BooleanOption('i', "install");
	public static final CmdLineParser.Option OPTION_UNISTALL = new CmdLineParser.Option.BooleanOption(null, "uninstall");
	public static final CmdLineParser.Option OPTION_ROLLBACK = new CmdLineParser.Option.BooleanOption(null, "rollback");
	public static final CmdLineParser.Option OPTION_UPGRADE = new CmdLineParser.Option.BooleanOption(null, "upgrade");
    public static final CmdLineParser.Option OPTION_STATUS = new CmdLineParser.Option.BooleanOption('t', "status");
    public static final CmdLineParser.Option OPTION_DESCRIBE = new CmdLineParser.Option.BooleanOption('d', "describe");
    public static final CmdLineParser.Option OPTION_SHOW_LAST = new CmdLineParser.Option.BooleanOption(null, "show-last");
    /**
     * --arg takes a string that only install and upgrade use; the other operations ignore it.
     */
    public static final CmdLineParser.Option OPTION_ARGS = new CmdLineParser.Option.StringOption(null, "arg");

	private CmdLineParser.Option[] pqiOperationOptionGroup;


	public PqiParser()
	{
		// set list of available options
	    super();
		// Collects the operation flags for the exclusive group. The initial capacity of 2 is only
		// a sizing hint, and the list grows to six entries.
		ArrayList pqiOperationOptionList = new ArrayList(2);
		// --arg is registered without a needingOption call, so no other option is tied to it here.
		addOption(OPTION_ARGS);
		addOption(OPTION_INSTALL);
		pqiOperationOptionList.add(OPTION_INSTALL);
		needingOption(OPTION_INSTALL, OPTION_SOURCE_FILE);

		addOption(OPTION_UNISTALL);
		pqiOperationOptionList.add(OPTION_UNISTALL);
		needingOption(OPTION_UNISTALL, OPTION_SOURCE_FILE);

		addOption(OPTION_ROLLBACK);
		pqiOperationOptionList.add(OPTION_ROLLBACK);
		needingOption(OPTION_ROLLBACK, OPTION_SOURCE_FILE);

		addOption(OPTION_UPGRADE);
		pqiOperationOptionList.add(OPTION_UPGRADE);
		needingOption(OPTION_UPGRADE, OPTION_SOURCE_FILE);

		addOption(OPTION_DESCRIBE);
        pqiOperationOptionList.add(OPTION_DESCRIBE);
		needingOption(OPTION_DESCRIBE, OPTION_SOURCE_FILE);

        // show-last reads device state only, so it is not tied to the source-file option.
        addOption(OPTION_SHOW_LAST);
        pqiOperationOptionList.add(OPTION_SHOW_LAST);

        // Status is registered outside the exclusive group. When it is combined with another flag,
        // getOperation's test order decides which operation runs.
        addOption(OPTION_STATUS);
        pqiOperationOptionGroup = (CmdLineParser.Option[]) pqiOperationOptionList.toArray(new CmdLineParser.Option[0]);
        mutualExclusiveOptionGroup(pqiOperationOptionGroup);
	}

    /**
     * Returns the base parser's operation when there is one, so device file-transfer commands take
     * precedence. Otherwise the first true flag in the order install, uninstall, rollback,
     * upgrade, status, describe, show-last wins. A flag absent from the command line yields null
     * and counts as false, and null is returned when no flag is set.
     */
    public Operation getOperation() {
	    // check device operation
	    Operation op = super.getOperation();
	    if (op != null) return op;

	    // check pqi operation
	      Boolean option = (Boolean)getOptionValue(OPTION_INSTALL);
	      if (option != null && option.booleanValue() == true) {
		  return new PqiOperation(PqiOperation.OPERATION_INSTALL, this);
	      } else {
		  option = (Boolean)getOptionValue(OPTION_UNISTALL);
		  if (option != null && option.booleanValue() == true) {
		      return new PqiOperation(PqiOperation.OPERATION_UNINSTALL, this);
		  } else  {
		      option = (Boolean)getOptionValue(OPTION_ROLLBACK);
		      if (option != null && option.booleanValue() == true) {
			  return new PqiOperation(PqiOperation.OPERATION_ROLLBACK, this);
		      } else  {

		      option = (Boolean)getOptionValue(OPTION_UPGRADE);
		      if (option != null && option.booleanValue() == true) {
		          return new PqiOperation(PqiOperation.OPERATION_UPGRADE, this);
		      } else {
		      option = (Boolean)getOptionValue(OPTION_STATUS);
		      if (option != null && option.booleanValue() == true) {
			  return new PqiOperation(PqiOperation.OPERATION_STATUS, this);
		      } else {
			  option = (Boolean)getOptionValue(OPTION_DESCRIBE);
			  if (option != null && option.booleanValue() == true) {
			      return new PqiOperation(PqiOperation.OPERATION_DESCRIBE, this);
			  } else {
			      option = (Boolean)getOptionValue(OPTION_SHOW_LAST);
			      if (option != null && option.booleanValue() == true) {
				  return new PqiOperation(PqiOperation.OPERATION_SHOW_LAST, this);
			      }
			  }
		      }

	      }

	}
	}
	}
	return null;
    }


    /**
     * Returns 1001 when the base class reports 0; any other device type passes through unchanged.
     */
    public int getDeviceType() {
	    int type = super.getDeviceType();

	    // no device type given: fall back to the default type
	    if (type == 0)
		type =  1001;

	    return type;
	}
}
