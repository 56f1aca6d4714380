/*
 * Extends the jargs parser with rules checked after parsing: groups of options that may not appear
 * together, options that need another option, and options whose value another option limits
 * through a Filter. Callers register options and rules first, then call parseArgs, which parses
 * and then runs the three checks in that order, raising InvalidOptionException at the first broken
 * rule. Afterwards getOperation turns --help or --version into a PrintOperation built from the
 * messages set through setUsgMsg and setVerMsg.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.apps.common.operation.Operation;
import com.lorsaza.apps.common.operation.PrintOperation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Arrays;

public class BasicArgParser extends CmdLineParser {
	public static final Option	OPTION_VERSION		= new Option.BooleanOption(null,
														"version");
	public static final Option	OPTION_HELP			= new Option.BooleanOption(null,
														"help");

	/**
	 * Printed for --help and --version; both stay null until their setters are called.
	 */
	private String				usgMsg;
	private String				verMsg;

	/**
	 * Each entry is an Option[] group of which at most one member may be given.
	 */
	private ArrayList			mutexOptionGroupList	= new ArrayList();
	/**
	 * Each entry is {needing Option, needed Option[]}.
	 */
	private ArrayList			needingOptionList		= new ArrayList();
	/**
	 * Each entry is {restricting Option, restricted Option, Filter}.
	 */
	private ArrayList			restrictingOptionList 	= new ArrayList();

	/**
	 * With remainingArgsAllowed false, leftover non-option words fail; with noArgsAllowed false,
	 * an empty command line fails.
	 */
	private boolean				remainingArgsAllowed	= true;
	private boolean				noArgsAllowed			= false;

	/**
	 * Every subclass gets --version and --help through this constructor.
	 */
	public BasicArgParser() {
		this.addOption(OPTION_VERSION);
		this.addOption(OPTION_HELP);

		mutualExclusiveOptionGroup(OPTION_VERSION, OPTION_HELP); // only one of
		// these is allowed
	}

	public void addOptions(Option[] opts) {
		for (int optIndex = 0; optIndex < opts.length; optIndex++) {
			this.addOption(opts[optIndex]);
		}
	}

	public void parseArgs(String[] args) throws UnknownOptionException,
			IllegalOptionValueException, InvalidOptionException, DuplicateOptionException {
		// This check runs before super.parse, so with the default noArgsAllowed of false a bare
		// command fails with "missing arguments".
		if (!noArgsAllowed && args.length == 0)
			throw new InvalidOptionException("missing arguments");

		super.parse(args);
		// Remaining args are the words jargs did not take as options; for example "--help extra"
		// fails here listing [extra] when remainingArgsAllowed is false.
		if (!remainingArgsAllowed && super.getRemainingArgs().length > 0)
			throw new InvalidOptionException("invalid arguments: "
					+ Arrays.asList(super.getRemainingArgs()));

		// The rule checks need the parsed values, so they run only after a successful parse.
		checkMutualExclusiveOptionGroups();
		checkNeedingOptions();
		checkRestrictingOptions();
	}

	/**
	 * Prints a non-empty message, then always the --help hint, both to standard error.
	 */
	public static void printArgsError(String errMsg) {
		if (errMsg != null && !errMsg.equals("")) System.err.println(errMsg);
		System.err.println("use '--help' for more information.");
	}

	public Operation getOperation() {
		// Help is tested before version, so help would win if both were set, though the exclusive
		// group rejects that pair in parseArgs.
		Boolean help = (Boolean) getOptionValue(OPTION_HELP);
		if (help != null && help.booleanValue())
			return new PrintOperation(System.out, usgMsg);
		Boolean version = (Boolean) getOptionValue(OPTION_VERSION);
		if (version != null && version.booleanValue())
			return new PrintOperation(System.out, verMsg);
		// Null when neither flag was given, so subclasses can build their own operation.
		return null;
	}

	public String getUsgMsg() {
		return usgMsg;
	}

	public String getVerMsg() {
		return verMsg;
	}

	public void setUsgMsg(String usgMsg) {
		if (usgMsg == null) throw new NullPointerException();
		this.usgMsg = usgMsg;
	}

	public void setVerMsg(String verMsg) {
		if (verMsg == null) throw new NullPointerException();
		this.verMsg = verMsg;
	}

	private void checkMutualExclusiveOptionGroups() throws InvalidOptionException {
		for (int groupIndex = 0; groupIndex < mutexOptionGroupList.size(); groupIndex++) {
			Option[] opts = (Option[]) mutexOptionGroupList.get(groupIndex);
			ArrayList errOpts = new ArrayList();
			for (int optIndex = 0; optIndex < opts.length; optIndex++) {
				// An option counts as present when it has any value; the error comes at the second
				// present member of a group, e.g. with -S then -M it lists both.
				if (getOptionValue(opts[optIndex]) != null) {
					errOpts.add(opts[optIndex]);
					if (errOpts.size() > 1)
						throw new InvalidOptionException("options cannot be used together: "
								+ errOpts);
				}
			}
		}
	}

	private void checkNeedingOptions() throws InvalidOptionException {
		for (int pairIndex = 0; pairIndex < needingOptionList.size(); pairIndex++) {
			Object[] pair = (Object[]) needingOptionList.get(pairIndex);
			Option needing = (Option) pair[0];
			Option[] needed = (Option[]) pair[1];
			// Only a present needing option is checked; the loop stops at the first needed option
			// that has a value, so one of several is enough.
			if (getOptionValue(needing) != null) {
				Object findOne = null;
				for (int optIndex = 0; optIndex < needed.length && findOne == null; optIndex++)
					findOne = getOptionValue(needed[optIndex]);
				if (findOne == null) {
					if (needed.length == 1) throw new InvalidOptionException(needing
							+ " option requires " + needed[0] + " option");
					else throw new InvalidOptionException(needing
							+ " option requires one of " + Arrays.asList(needed) + " options");
				}
			}
		}
	}

	/**
	 * @param needing the following option requires needed. If needing presents
	 *            in the command line. The needed option must also present
	 * @param needed
	 */
	public void needingOption(Option needing, Option needed) {
		needingOption(needing, new Option[] { needed });
	}

	public void mutualExclusiveOptionGroup(Option opt1, Option opt2) {
		mutualExclusiveOptionGroup(new Option[] { opt1, opt2 });
	}

	public void mutualExclusiveOptionGroup(Option[] opts) {
		mutexOptionGroupList.add(opts);
	}

	public void needingOption(Option needing, Option[] needed) {
		needingOptionList.add(new Object[] { needing, needed });
	}

	public void setRemainingArgsAllowed(boolean remainingArgsAllowed) {
		this.remainingArgsAllowed = remainingArgsAllowed;
	}

	public void setNoArgsAllowed(boolean noArgsAllowed) {
		this.noArgsAllowed = noArgsAllowed;
	}

	/**
	 * @param restricting Ensures that if the restricting option occurs, the
	 *            restricted option does not occur OR if it does then it must
	 *            values that satisfy the accept method of the filter f.
	 * @param restricted
	 * @param f
	 */
	public void restrictAnotherOption(Option restricting, Option restricted, Filter f) {
		restrictingOptionList.add(new Object[] { restricting, restricted, f });
	}

	private void checkRestrictingOptions() throws InvalidOptionException {
		for (int trioIndex = 0; trioIndex < restrictingOptionList.size(); trioIndex++) {
			Object[] trio = (Object[]) restrictingOptionList.get(trioIndex);
			Option restricting = (Option) trio[0];
			Option restricted = (Option) trio[1];
			Filter f = (Filter) trio[2];
			// Nothing is checked unless both options are present; the filter judges the restricted
			// option's parsed value and its description finishes the message.
			if (getOptionValue(restricting) != null && getOptionValue(restricted) != null) {
				if (!f.accept(getOptionValue(restricted)))
					throw new InvalidOptionException(restricting
							+ " option requires that the value of " + restricted + " option ("
							+ getOptionValue(restricted) + ") is " + f.getDescription());
			}
		}
	}

}
