/*
 * Builds the command line parser for the userlog utility and turns the parsed flags into one
 * UserLogOperation. The constructor registers six operation flags, declares which value options
 * each one requires, and makes the six mutually exclusive. getOperation lets the superclass answer
 * first, then maps the first set flag to its operation type. The parser is passed to the operation
 * it creates, so that operation reads the file, category and priority values back from it when it
 * runs.
 */
package com.lorsaza.management.clu.cmdl.userlog;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class represents a command line parser to parse the command line
 * arguments for userlog command. 
 * 
 * Operations (mutually exclusive):
 * <ul>
 * <li> --extract (needs a destination file)
 * <li> --reset
 * <li> --reset-dbg
 * <li> -s|--set-dbg-category (needs -c|--category and -p|--priority)
 * <li> -r|--clear-dbg-category (needs -c|--category)
 * <li> --write-file-to-clu-log (needs a source file)
 * </ul>
 */
public class UserLogParser extends DeviceFileTransferArgParser {
    private static Logger logcat = Logger.getLogger(UserLogParser.class);

    /**
     * These operation flags are long-form only: they have no short letter, unlike the set and
     * clear category flags below.
     */
    public static final CmdLineParser.Option OPTION_EXTRACT =
            new CmdLineParser.Option.BooleanOption(null, "extract");
    public static final CmdLineParser.Option OPTION_RESET =
            new CmdLineParser.Option.BooleanOption(null, "reset");
    public static final CmdLineParser.Option OPTION_RESET_DBG =
            new CmdLineParser.Option.BooleanOption(null, "reset-dbg");
    public static final CmdLineParser.Option OPTION_WRITE_FILE_TO_CLU_LOG =
            new CmdLineParser.Option.BooleanOption(null, "write-file-to-clu-log");

    public static final CmdLineParser.Option OPTION_SET_DBG_CATEGORY =
            new CmdLineParser.Option.BooleanOption('s', "set-dbg-category");
    public static final CmdLineParser.Option OPTION_RESET_DBG_CATEGORY =
            new CmdLineParser.Option.BooleanOption('r', "clear-dbg-category");
    /**
     * Category and priority carry string values and are not in the exclusive group, so they can
     * appear alongside an operation flag.
     */
    public static final CmdLineParser.Option OPTION_CATEGORY =
            new CmdLineParser.Option.StringOption('c', "category");
    public static final CmdLineParser.Option OPTION_PRIORITY =
            new CmdLineParser.Option.StringOption('p', "priority");

    /**
     * Holds the six operation flags as an array, the form mutualExclusiveOptionGroup takes.
     */
    private CmdLineParser.Option[] userLogOperationOptionGroup;

	/**
	 * Constructor of the UserLogParser.
	 */
	public UserLogParser() {
		super(false, true, true);
        ArrayList<CmdLineParser.Option> userLogOperationOptionList = new ArrayList<CmdLineParser.Option >(2);
        addOption(OPTION_CATEGORY);
        addOption(OPTION_PRIORITY);
        addOption(OPTION_EXTRACT);
        userLogOperationOptionList.add(OPTION_EXTRACT);
        // The destination file option is inherited, not declared in this class; extract is
        // rejected without it.
        needingOption(OPTION_EXTRACT, OPTION_DEST_FILE);
        addOption(OPTION_RESET);
        userLogOperationOptionList.add(OPTION_RESET);
        addOption(OPTION_RESET_DBG);
        userLogOperationOptionList.add(OPTION_RESET_DBG);

        addOption(OPTION_SET_DBG_CATEGORY);
        userLogOperationOptionList.add(OPTION_SET_DBG_CATEGORY);
        // Setting a category priority needs both a category and a priority, so two separate
        // requirements are declared.
        needingOption(OPTION_SET_DBG_CATEGORY, OPTION_CATEGORY);
        needingOption(OPTION_SET_DBG_CATEGORY, OPTION_PRIORITY);

        addOption(OPTION_RESET_DBG_CATEGORY);
        userLogOperationOptionList.add(OPTION_RESET_DBG_CATEGORY);
        needingOption(OPTION_RESET_DBG_CATEGORY, OPTION_CATEGORY);

        addOption(OPTION_WRITE_FILE_TO_CLU_LOG);
        userLogOperationOptionList.add(OPTION_WRITE_FILE_TO_CLU_LOG);
        // Requires the inherited source file option, which UserLogOperation later reads as a File.
        needingOption(OPTION_WRITE_FILE_TO_CLU_LOG, OPTION_SOURCE_FILE);

        // The list is converted only after all six flags are added, so the exclusive group covers
        // every operation flag.
        userLogOperationOptionGroup =
                userLogOperationOptionList.toArray(new CmdLineParser.Option[0]);
        mutualExclusiveOptionGroup(userLogOperationOptionGroup);
	}

	/**
	 * Return the operation to perform base on the user provided command line
	 * arguments.
     * @return the UserLogOperation instance.
	 */
	public Operation getOperation() {
        // Options handled by the superclass take precedence: a non-null operation from it is
        // returned before any userlog flag is checked.
        Operation op = super.getOperation();
        if (op != null)
            return op;

        // Each flag value is checked for null before unboxing, so an absent flag is skipped rather
        // than failing; the first flag found true decides the operation.
        Boolean extract = (Boolean)getOptionValue(OPTION_EXTRACT);
        if (extract != null && extract.booleanValue())
            return new UserLogOperation(UserLogOperation.OPERATION_EXTRACT, this);
        Boolean reset = (Boolean)getOptionValue(OPTION_RESET);
        if (reset != null && reset.booleanValue())
            return new UserLogOperation(UserLogOperation.OPERATION_RESET, this);
        Boolean resetDbg = (Boolean)getOptionValue(OPTION_RESET_DBG);
        if (resetDbg != null && resetDbg.booleanValue())
            return new UserLogOperation(UserLogOperation.OPERATION_RESET_DBG, this);

        Boolean setDbgLogger = (Boolean)getOptionValue(OPTION_SET_DBG_CATEGORY);
        if (setDbgLogger != null && setDbgLogger.booleanValue())
            return new UserLogOperation(UserLogOperation.OPERATION_SET_DBG_CATEGORY, this);

        Boolean resetDbgLogger = (Boolean)getOptionValue(OPTION_RESET_DBG_CATEGORY);
        if (resetDbgLogger != null && resetDbgLogger.booleanValue())
            return new UserLogOperation(UserLogOperation.OPERATION_RESET_DBG_CATEGORY, this);

        Boolean writeFileToLog = (Boolean)getOptionValue(OPTION_WRITE_FILE_TO_CLU_LOG);
        if (writeFileToLog != null && writeFileToLog.booleanValue())
            return new UserLogOperation(UserLogOperation.OPERATION_WRITE_FILE_TO_CLU_LOG, this);

        // Reached when neither the superclass nor any of the six userlog flags selects an
        // operation.
        return null;
	}
}
