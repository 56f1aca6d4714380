/*
 * Declares the P3 IPDR command-line options and turns a parsed command line into an operation. The
 * constructor registers plain value options (qos, device, add and remove level) and a group of
 * boolean operation flags. It declares two flag-to-option dependencies and marks the flag group
 * mutually exclusive. After parseArgs, getOperation maps the first flag that is set to a numbered
 * P3IpdrOperation, passing this parser along. parseArgs also range-checks qos, and getDeviceType
 * supplies a default type.
 */
package com.lorsaza.management.clu.cmdl.p3ipdr;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FreeTextOptionException;
import com.lorsaza.management.clu.args.SeparatedValuesOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.List;

public class P3IpdrParser extends ConnectionArgParser {
	
	/**
	 * Operation flags have only a long name and take no value; the value options below have both a
	 * short and a long name.
	 */
	public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(null,
			"show");
	public static final CmdLineParser.Option OPTION_SHOW_EXPORT = new CmdLineParser.Option.BooleanOption(null,
			"show-exporters");
	public static final CmdLineParser.Option OPTION_SHOW_LOGGER_LEVEL = new CmdLineParser.Option.BooleanOption(null,
			"show-device-logger-level");
	
	public static final CmdLineParser.Option OPTION_QOS = new CmdLineParser.Option.IntegerOption("q",
			"qos");
	/**
	 * The ',' argument is the separator handed to SeparatedValuesOption for these list options.
	 */
	public static final CmdLineParser.Option OPTION_ADD_LEVEL = new SeparatedValuesOption("a",
			"add-level", ',');

	public static final CmdLineParser.Option OPTION_REMOVE_LEVEL = new SeparatedValuesOption("r",
			"remove-level", ',');

	public static final CmdLineParser.Option OPTION_SET = new CmdLineParser.Option.BooleanOption(null,
			"set");
	public static final CmdLineParser.Option OPTION_SHOW_STAT = new CmdLineParser.Option.BooleanOption(null,
			"show-statistics"); 
	public static final CmdLineParser.Option OPTION_RESET_STAT = new CmdLineParser.Option.BooleanOption(null,
			"reset-statistics");
	public static final CmdLineParser.Option OPTION_RESET_SNMP_QUEUE = new CmdLineParser.Option.BooleanOption(null,
			"reset-snmp-queue");
	public static final CmdLineParser.Option OPTION_SHOW_QUEUE_STATISTICS = new CmdLineParser.Option.BooleanOption(null,
			"show-queue-statistics");
	public static final CmdLineParser.Option OPTION_RESET_QUEUE_STATISTICS = new CmdLineParser.Option.BooleanOption(null,
			"reset-queue-statistics");
	public static final CmdLineParser.Option OPTION_SET_DEBUG_SNMP_BG = new CmdLineParser.Option.BooleanOption(null,
			"set-debug-snmp-bg");
	public static final CmdLineParser.Option OPTION_RESET_DEBUG_SNMP_BG = new CmdLineParser.Option.BooleanOption(null,
			"reset-debug-snmp-bg");
	public static final CmdLineParser.Option OPTION_SET_LOGGER_LEVEL_FOR_DEVICE = new CmdLineParser.Option.BooleanOption(null,
	"set-device-logger-level");
	public static final CmdLineParser.Option OPTION_DEVICE = new SeparatedValuesOption("d",
	"device", ',');

	/**
	 * Holds every operation flag registered in the constructor; value options such as qos and
	 * device are left out, so they can be given together with a flag.
	 */
	private CmdLineParser.Option[] p3ipdrOperationOptionGroup;

	public P3IpdrParser() {
		List p3ipdrOperationOptionList = new ArrayList(13);

		// normal options
		super.addOption(OPTION_QOS);
		super.addOption(OPTION_DEVICE);
		super.addOption(OPTION_ADD_LEVEL);
		super.addOption(OPTION_REMOVE_LEVEL);
		
		super.addOption(OPTION_SHOW);
		p3ipdrOperationOptionList.add(OPTION_SHOW);
		super.addOption(OPTION_SHOW_STAT);
		p3ipdrOperationOptionList.add(OPTION_SHOW_STAT);
		super.addOption(OPTION_SHOW_EXPORT);
		p3ipdrOperationOptionList.add(OPTION_SHOW_EXPORT);
		super.addOption(OPTION_RESET_STAT);
		p3ipdrOperationOptionList.add(OPTION_RESET_STAT);
		super.addOption(OPTION_RESET_SNMP_QUEUE);
		p3ipdrOperationOptionList.add(OPTION_RESET_SNMP_QUEUE);
		super.addOption(OPTION_SHOW_QUEUE_STATISTICS);
		p3ipdrOperationOptionList.add(OPTION_SHOW_QUEUE_STATISTICS);
		super.addOption(OPTION_RESET_QUEUE_STATISTICS);
		p3ipdrOperationOptionList.add(OPTION_RESET_QUEUE_STATISTICS);
		super.addOption(OPTION_SET_DEBUG_SNMP_BG);
		p3ipdrOperationOptionList.add(OPTION_SET_DEBUG_SNMP_BG);
		super.addOption(OPTION_RESET_DEBUG_SNMP_BG);
		p3ipdrOperationOptionList.add(OPTION_RESET_DEBUG_SNMP_BG);
		
		super.addOption(OPTION_SET);
		p3ipdrOperationOptionList.add(OPTION_SET);
		// --set is declared as needing --qos, whose range parseArgs checks.
		super.needingOption(OPTION_SET, OPTION_QOS);
		
		super.addOption(OPTION_SET_LOGGER_LEVEL_FOR_DEVICE);
		p3ipdrOperationOptionList.add(OPTION_SET_LOGGER_LEVEL_FOR_DEVICE);
		// Setting a device logger level is declared as needing --device.
		super.needingOption(OPTION_SET_LOGGER_LEVEL_FOR_DEVICE, OPTION_DEVICE);
		super.addOption(OPTION_SHOW_LOGGER_LEVEL);
		p3ipdrOperationOptionList.add(OPTION_SHOW_LOGGER_LEVEL);
		
		// The list is copied to an array only after the last flag is added, so the group covers
		// all twelve flags.
		p3ipdrOperationOptionGroup = (CmdLineParser.Option[]) p3ipdrOperationOptionList
				.toArray(new CmdLineParser.Option[0]);
		super.mutualExclusiveOptionGroup(p3ipdrOperationOptionGroup);
	}

	/**
	 * Returns the operation chosen on the command line and expects parseArgs to have run. An
	 * operation from the base parser wins. Otherwise the flags are tested in a fixed order, and
	 * the first one set yields a P3IpdrOperation with its number; for example, --reset-statistics
	 * gives 4 and --show-device-logger-level gives 12.
	 */
	public Operation getOperation() {
		Operation superOper = super.getOperation();
		if (superOper != null)
			return superOper;

		Boolean oper = null;

		// getOptionValue gives null for a flag that is absent from the command line, hence the
		// null test before booleanValue.
		oper = (Boolean) getOptionValue(OPTION_SHOW);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(1, this);

		oper = (Boolean) getOptionValue(OPTION_SET);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(2, this);

		oper = (Boolean) getOptionValue(OPTION_SHOW_STAT);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(3, this);

		oper = (Boolean) getOptionValue(OPTION_RESET_STAT);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(4,
					this);
		
		oper = (Boolean) getOptionValue(OPTION_SHOW_EXPORT);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(5,
					this);
		
		oper = (Boolean) getOptionValue(OPTION_RESET_SNMP_QUEUE);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(6,
					this);
		
		oper = (Boolean) getOptionValue(OPTION_SHOW_QUEUE_STATISTICS);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(7,
					this);
		
		oper = (Boolean) getOptionValue(OPTION_RESET_QUEUE_STATISTICS);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(8,
					this);
		
		oper = (Boolean) getOptionValue(OPTION_SET_DEBUG_SNMP_BG);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(9, this);

		oper = (Boolean) getOptionValue(OPTION_RESET_DEBUG_SNMP_BG);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(10, this);
		
		oper = (Boolean) getOptionValue(OPTION_SET_LOGGER_LEVEL_FOR_DEVICE);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(11, this);
		
		oper = (Boolean) getOptionValue(OPTION_SHOW_LOGGER_LEVEL);
		if (oper != null && oper.booleanValue())
			return new P3IpdrOperation(12, this);
		
		// No flag is set and the base parser chose nothing, so the caller gets null.
		return null;
	}

	/**
	 * The base parse runs first so that option values exist, then qos is checked; a non-integer
	 * qos is already rejected by the IntegerOption during parsing.
	 */
	public void parseArgs(String[] args)
			throws jargs.gnu.CmdLineParser.IllegalOptionValueException,
			jargs.gnu.CmdLineParser.UnknownOptionException,
			jargs.gnu.CmdLineParser.DuplicateOptionException {
		super.parseArgs(args);

		Integer qos = (Integer) getOptionValue(OPTION_QOS);

		// qos is optional; without -q nothing is checked.
		if (qos == null)
			return;

		// valid QOS values are 1 to 3
		try {
			// An out-of-range value throws inside the try, and the catch reports it as a
			// FreeTextOptionException on the qos option: -q 0 or -q 4 fail, while -q 1 to -q 3
			// pass.
			if (qos.intValue() < 1 || qos.intValue() > 3)
				throw new Exception("test");
		} catch (Exception e) {
			throw new FreeTextOptionException(
					P3IpdrParser.OPTION_QOS, "Not a valid QOS Value");
		}
	}

	/**
	 * Falls back to device type 1001 when the base parser reports 0; any other value passes
	 * through unchanged.
	 */
	public int getDeviceType() {
		int type = super.getDeviceType();

		if (type == 0)
			type = 1001;

		return type;
	}
}
