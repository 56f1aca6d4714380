/*
 * Declares the command-line options on top of DeviceFileTransferArgParser and turns the parsed
 * options into a SmConfOperation code. The constructor registers every option and uses
 * needingOption to record which options an action depends on. It also collects the action options
 * into one array and passes it to mutualExclusiveOptionGroup. getOperation returns the parent's
 * operation if there is one. Otherwise it tests the actions in a fixed order and builds a
 * SmConfOperation from the first one set, passing its code and this parser. getDeviceType reports
 * the constant 1001.
 */
package com.lorsaza.management.clu.cmdl.smconf;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.args.FixedValuesOption;
import com.lorsaza.management.clu.args.IpAndPortOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SmConfParser extends DeviceFileTransferArgParser
{

	public String toString()
	{
		return super.toString();
	}

	/**
	 * Written to only once, at debug level, when the support-file action is picked.
	 */
	private static Logger logcat = Logger.getLogger(SmConfParser.class);

	/**
	 * Flags that take no value; getOperation reads each as a Boolean and treats null, meaning not
	 * given, the same as false.
	 */
	public static final CmdLineParser.Option OPTION_SUPPORT_FILE = new CmdLineParser.Option.BooleanOption(null , "extract-support-file");
	public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(null, "show");
	public static final CmdLineParser.Option OPTION_VERSION = new CmdLineParser.Option.BooleanOption(null, "sm-version");
	public static final CmdLineParser.Option OPTION_STATUS = new CmdLineParser.Option.BooleanOption(null, "sm-status");
	public static final CmdLineParser.Option OPTION_RESYNC = new CmdLineParser.Option.BooleanOption(null, "resync");
	public static final CmdLineParser.Option OPTION_RESYNC_ALL = new CmdLineParser.Option.BooleanOption(null, "resync-all");
	public static final CmdLineParser.Option OPTION_LOAD_CONFIG = new CmdLineParser.Option.BooleanOption(null, "load-config");
	public static final CmdLineParser.Option OPTION_SHOW_LOGGING = new CmdLineParser.Option.BooleanOption(null, "show-logging");
	
	/**
	 * A value option rather than a flag, so getOperation casts its value to String, not Boolean.
	 */
	public static final CmdLineParser.Option OPTION_LOGGING = new FixedValuesOption("logging",
		new String[] { "on","off" });
	public static final CmdLineParser.Option OPTION_LEG_CONTROL = new FixedValuesOption("legs",
		new String[] { "on","off" });
	
	/**
	 * Needed by --resync; unlike the action flags it is built with a short form, "n".
	 */
	public static final CmdLineParser.Option OPTION_NE_NAME = new CmdLineParser.Option.StringOption("n" , "ne-name");
	public static final CmdLineParser.Option OPTION_IGNORE_WARNINGS = new CmdLineParser.Option.BooleanOption(null , "ignore-warnings");
	/**
	 * Declared with its own type rather than CmdLineParser.Option; the constructor makes it
	 * mutually exclusive with the inherited OPTION_SOURCE_FILE.
	 */
	public static final IpAndPortOption OPTION_REMOTE = new IpAndPortOption('r' , "remote");

	public static final CmdLineParser.Option OPTION_STOP = new CmdLineParser.Option.BooleanOption(null, "stop");
	public static final CmdLineParser.Option OPTION_RESTART = new CmdLineParser.Option.BooleanOption(null, "restart");

	public static final CmdLineParser.Option OPTION_SHOW_CFG = new CmdLineParser.Option.BooleanOption(null, "show-config");
	public static final CmdLineParser.Option OPTION_EXPORT_CFG = new CmdLineParser.Option.BooleanOption(null, "export-config");
	public static final CmdLineParser.Option OPTION_OVERRIDE_CFG = new CmdLineParser.Option.BooleanOption(null, "override-config");


	public static final CmdLineParser.Option OPTION_SHOW_STATS = new CmdLineParser.Option.BooleanOption(null, "show-stats");
	public static final CmdLineParser.Option OPTION_RESET_STATS = new CmdLineParser.Option.BooleanOption(null, "reset-stats");
	public static final CmdLineParser.Option OPTION_RESET_STATUS = new CmdLineParser.Option.BooleanOption(null, "reset-sm-status");

	/**
	 * Registered after the action array is built, so it is not one of the mutually exclusive
	 * actions, and getOperation does not read it.
	 */
	public static final CmdLineParser.Option OPTION_STATUS_DETAIL = new CmdLineParser.Option.BooleanOption(null, "detail");
	public static final CmdLineParser.Option OPTION_SHOW_STATS_VARS = new CmdLineParser.Option.BooleanOption(null, "show-all-stats-vars");
	
	/**
	 * Value options outside the action group; getOperation never reads them.
	 */
	public static final CmdLineParser.Option OPTION_STATS_PREFIX = new CmdLineParser.Option.StringOption(null, "prefix");
	public static final CmdLineParser.Option OPTION_STATS_SUFFIX = new CmdLineParser.Option.StringOption(null, "suffix");
	
	public static final CmdLineParser.Option OPTION_SET_DEBUG = new CmdLineParser.Option.BooleanOption(null, "set-debug");
	/**
	 * OPTION_PACKAGE is required by --set-debug; it and OPTION_DEBUG_LEVEL are registered but left
	 * out of the action group.
	 */
	public static final CmdLineParser.Option OPTION_PACKAGE = new CmdLineParser.Option.StringOption("p", "package");
	public static final CmdLineParser.Option OPTION_DEBUG_LEVEL = new FixedValuesOption("level",
		new String[] { "fatal" , "error" , "warn" , "info" , "debug" });
	
	public static final CmdLineParser.Option OPTION_RESET_DEBUG = new CmdLineParser.Option.BooleanOption(null, "reset-debug");

	public static final CmdLineParser.Option OPTION_LOAD_SUBAWARE_PROPS = new CmdLineParser.Option.BooleanOption(null, "load-subaware-props");

	/**
	 * The action options, built once in the constructor and passed to mutualExclusiveOptionGroup
	 * as one group.
	 */
	private CmdLineParser.Option[] smConfOperationOptionGroup;

	public SmConfParser()
	{
		super();
		// Only a starting capacity: the list grows past 7 and ends up holding 22 action options.
		final int INIT_OP_OTN_GRP_SIZE = 7;
		ArrayList smConfOperationOptionList = new ArrayList(INIT_OP_OTN_GRP_SIZE);
		
		addOption(OPTION_NE_NAME);
		addOption(OPTION_IGNORE_WARNINGS);
		addOption(OPTION_REMOTE);
		// The remote endpoint and the inherited source file are paired as mutually exclusive.
		mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_SOURCE_FILE);

		addOption(OPTION_STATS_PREFIX);
		addOption(OPTION_STATS_SUFFIX);
		
		addOption(OPTION_SUPPORT_FILE);
		smConfOperationOptionList.add(OPTION_SUPPORT_FILE);

		// needingOption ties an action to an option it depends on; here support-file extraction
		// needs the inherited destination file.
		needingOption(OPTION_SUPPORT_FILE,OPTION_DEST_FILE);

		addOption(OPTION_SHOW);
		smConfOperationOptionList.add(OPTION_SHOW);

		addOption(OPTION_LOAD_CONFIG);
		smConfOperationOptionList.add(OPTION_LOAD_CONFIG);

		addOption(OPTION_RESYNC);
		smConfOperationOptionList.add(OPTION_RESYNC);
 		// --resync depends on --ne-name, while --resync-all below has no such dependency.
 		needingOption(OPTION_RESYNC,OPTION_NE_NAME);

		addOption(OPTION_RESYNC_ALL);
		smConfOperationOptionList.add(OPTION_RESYNC_ALL);

		addOption(OPTION_VERSION);
		smConfOperationOptionList.add(OPTION_VERSION);
		
		addOption(OPTION_STATUS);
		smConfOperationOptionList.add(OPTION_STATUS);
		
		addOption(OPTION_STOP);
		smConfOperationOptionList.add(OPTION_STOP);
		
		addOption(OPTION_RESTART);
		smConfOperationOptionList.add(OPTION_RESTART);

		addOption(OPTION_LOGGING);
		smConfOperationOptionList.add(OPTION_LOGGING);

		addOption(OPTION_SHOW_LOGGING);
		smConfOperationOptionList.add(OPTION_SHOW_LOGGING);

		addOption(OPTION_SHOW_CFG);
		smConfOperationOptionList.add(OPTION_SHOW_CFG);

		addOption(OPTION_SHOW_STATS);
		smConfOperationOptionList.add(OPTION_SHOW_STATS);

		addOption(OPTION_RESET_STATS);
		smConfOperationOptionList.add(OPTION_RESET_STATS);
		
		addOption(OPTION_EXPORT_CFG);
		smConfOperationOptionList.add(OPTION_EXPORT_CFG);
		// Export depends on the destination file, as support-file extraction does.
		needingOption(OPTION_EXPORT_CFG,OPTION_DEST_FILE);

		addOption(OPTION_OVERRIDE_CFG);
		smConfOperationOptionList.add(OPTION_OVERRIDE_CFG);
		// Override depends on the source file, the same option that OPTION_REMOTE is exclusive
		// with.
		needingOption(OPTION_OVERRIDE_CFG,OPTION_SOURCE_FILE);

		addOption(OPTION_LEG_CONTROL);
		smConfOperationOptionList.add(OPTION_LEG_CONTROL);
		
		addOption(OPTION_RESET_STATUS);
		smConfOperationOptionList.add(OPTION_RESET_STATUS);

		addOption(OPTION_SHOW_STATS_VARS);
		smConfOperationOptionList.add(OPTION_SHOW_STATS_VARS);
		
		// Registered without joining the action group; --set-debug below depends on
		// OPTION_PACKAGE.
		addOption(OPTION_PACKAGE);
		addOption(OPTION_DEBUG_LEVEL);
		
		addOption(OPTION_SET_DEBUG);
		smConfOperationOptionList.add(OPTION_SET_DEBUG);
		needingOption(OPTION_SET_DEBUG,OPTION_PACKAGE);
		
		addOption(OPTION_RESET_DEBUG);
		smConfOperationOptionList.add(OPTION_RESET_DEBUG);

		addOption(OPTION_LOAD_SUBAWARE_PROPS);
		smConfOperationOptionList.add(OPTION_LOAD_SUBAWARE_PROPS);


		// toArray with a zero-length typed array returns a new Option[] sized to the list, here 22
		// entries; the cast only narrows the declared type.
		smConfOperationOptionGroup = (CmdLineParser.Option[])smConfOperationOptionList.toArray(new CmdLineParser.Option[0]);

		addOption(OPTION_STATUS_DETAIL);
		// Applied last, once the array holds all 22 actions; OPTION_STATUS_DETAIL, added just
		// before, is not in it.
		mutualExclusiveOptionGroup(smConfOperationOptionGroup);

	}

	/**
	 * The parent's operation wins over any action here. Otherwise the first set option in test
	 * order decides. For example, if both --load-config and --show came through, load is tested
	 * first and code 2 is returned, not 1. Returns null when no branch matches.
	 */
	public Operation getOperation()
	{
		Operation op = super.getOperation();
		if(op !=null)
		{
			return op;
		}
		
		// getOptionValue gives null for a flag that was not on the command line, so each flag test
		// checks for null before calling booleanValue.
		Boolean support = (Boolean)getOptionValue(OPTION_SUPPORT_FILE);
		if(support != null && support.booleanValue())
		{ 
			logcat.debug("support file extraction");
			// Codes do not follow test order: support extraction, tested first, gets 17, and
			// resync's 0 is tested after status 4 and reset-sm-status 13.
			return new SmConfOperation(17,this);
		}
		
		Boolean load = (Boolean)getOptionValue(OPTION_LOAD_CONFIG);
		if(load != null && load.booleanValue())
		{ 
			return new SmConfOperation(2,this);
		}

		Boolean show = (Boolean)getOptionValue(OPTION_SHOW);
		if(show != null && show.booleanValue())
		{ 
			return new SmConfOperation(1,this);
		}

		Boolean show_stats = (Boolean)getOptionValue(OPTION_SHOW_STATS);
		if(show_stats != null && show_stats.booleanValue())
		{ 
			return new SmConfOperation(11,this);
		}
		
		Boolean reset_stats = (Boolean)getOptionValue(OPTION_RESET_STATS);
		if(reset_stats != null && reset_stats.booleanValue())
		{ 
			return new SmConfOperation(12,this);
		}

		Boolean version = (Boolean)getOptionValue(OPTION_VERSION);
		if(version != null && version.booleanValue())
		{ 
			return new SmConfOperation(3,this);
		}

		Boolean status = (Boolean)getOptionValue(OPTION_STATUS);
		if(status != null && status.booleanValue())
		{ 
			return new SmConfOperation(4,this);
		}
		
		Boolean resetStatus = (Boolean)getOptionValue(OPTION_RESET_STATUS);
		if(resetStatus != null && resetStatus.booleanValue())
		{ 
			return new SmConfOperation(13,this);
		}

		Boolean resync = (Boolean)getOptionValue(OPTION_RESYNC);
		if(resync != null && resync.booleanValue())
		{ 
			return new SmConfOperation(0,this);
		}
		
		Boolean resyncAll = (Boolean)getOptionValue(OPTION_RESYNC_ALL);
		if(resyncAll != null && resyncAll.booleanValue())
		{ 
			return new SmConfOperation(16,this);
		}


		Boolean stop = (Boolean)getOptionValue(OPTION_STOP);
		if(stop != null && stop.booleanValue())
		{ 
			return new SmConfOperation(5,this);
		}
		
		Boolean restart = (Boolean)getOptionValue(OPTION_RESTART);
		if(restart != null && restart.booleanValue())
		{ 
			return new SmConfOperation(6,this);
		}

		Boolean showcfg = (Boolean)getOptionValue(OPTION_SHOW_CFG);
		if(showcfg != null && showcfg.booleanValue())
		{ 
			return new SmConfOperation(7,this);
		}

		Boolean exportcfg = (Boolean)getOptionValue(OPTION_EXPORT_CFG);
		if(exportcfg != null && exportcfg.booleanValue())
		{ 
			return new SmConfOperation(8,this);
		}
		
		String logging;
		// Any present value, on or off, selects code 14; the value itself is not checked here.
		logging = (String)getOptionValue(OPTION_LOGGING);
		if(logging != null)
		{
			return new SmConfOperation(14,this);
		}

		Boolean overridecfg = (Boolean)getOptionValue(OPTION_OVERRIDE_CFG);
		if(overridecfg != null && overridecfg.booleanValue())
		{ 
			return new SmConfOperation(9,this);
		}

		// Same presence-only test as --logging, giving code 10.
		String legControl = (String)getOptionValue(OPTION_LEG_CONTROL);
		if(legControl != null)
		{
			return new SmConfOperation(10,this);
		}
		
		Boolean showStatsVars = (Boolean)getOptionValue(OPTION_SHOW_STATS_VARS);
		if(showStatsVars != null && showStatsVars.booleanValue())
		{ 
			return new SmConfOperation(15,this);
		}
		
		Boolean setDebug = (Boolean)getOptionValue(OPTION_SET_DEBUG);
		if(setDebug != null && setDebug.booleanValue())
		{ 
			return new SmConfOperation(18,this);
		}
		
		Boolean resetDebug = (Boolean)getOptionValue(OPTION_RESET_DEBUG);
		if(resetDebug != null && resetDebug.booleanValue())
		{ 
			return new SmConfOperation(19,this);
		}

		Boolean loadSubawareProps = (Boolean)getOptionValue(OPTION_LOAD_SUBAWARE_PROPS);
		if(loadSubawareProps != null && loadSubawareProps.booleanValue())
		{ 
			return new SmConfOperation(20,this);
		}
	
		// Reached when no tested flag is true and neither value option holds a value.
		return null;
	}

	/**
	 * A fixed code, independent of the parsed options.
	 */
	public int getDeviceType()
	{
		return 1001;
	}

}
