package com.lorsaza.management.clu.cmdl.p3redirect;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

/**
 * P3RedirectParser class is responsible for parsing the user-given
 * command-line options and arguments, such as:
 * <ul>
 * <li><b>show</b>: Shows the redirect RDR server status</li>
 * <li><b>show-stats</b>: Shows the redirect RDR statistics</li>
 * <li><b>reset-stats</b>: Resets the redirect RDR statistics</li>
 * <li><b>n</b> (<i>ne-name</i>): SCE name</li>
 * </ul>
 */
public class P3RedirectParser extends ConnectionArgParser {
	@Override
	public String toString() {
		return super.toString();
	}

	
	/*
	 * ############################### OPTION_SHOW
	 * ##########################################
	 */
	public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption((String) null,
			"show");

	/*
	 * ############################### OPTION_SHOW_STAT
	 * ##########################################
	 */
	public static final CmdLineParser.Option OPTION_SHOW_STAT = new CmdLineParser.Option.BooleanOption(
			(String) null, "show-stats");

	/*
	 * ############################### OPTION_RESET_STAT
	 * ##########################################
	 */
	public static final CmdLineParser.Option OPTION_RESET_STAT = new CmdLineParser.Option.BooleanOption(
			(String) null, "reset-stats");

	/*
	 * ############################### OPTION_SCE_NAME
	 * ##########################################
	 */
	/** <b>n</b> (<i>ne-name</i>) - SCE name */
	public static final CmdLineParser.Option OPTION_SCE_NAME = new CmdLineParser.Option.StringOption("n",
			"ne-name");

	/**
	 * Stores the given operation options, to be used to set mutual exclusive
	 * option group by gnu.jargs parser. The options that stored in this
	 * operation includes {@link P3RedirectParser#OPTION_SHOW}, etc.
	 */
	private CmdLineParser.Option[] p3redirectOperationOptionGroup;

	/**
	 * Constructor. Adds options to the parser and sets the mutual exclusive
	 * operation group.
	 */
	public P3RedirectParser() {
		// The parent constructor runs first, so the connection options it presumably registers
		// exist before the p3redirect options are added.
		super();

		// List to store p3redirectOperationOptionGroup.
		ArrayList p3redirectOperationOptionList = new ArrayList();

		addOption(OPTION_SCE_NAME);

		addOption(OPTION_SHOW);
		p3redirectOperationOptionList.add(OPTION_SHOW);

		addOption(OPTION_SHOW_STAT);
		p3redirectOperationOptionList.add(OPTION_SHOW_STAT);

		addOption(OPTION_RESET_STAT);
		p3redirectOperationOptionList.add(OPTION_RESET_STAT);

		// The three operation flags form a mutually exclusive group, so at most one of show,
		// show-stats or reset-stats can be given at a time. The -n option is kept out of the group
		// so that it can be combined with any of them.
		p3redirectOperationOptionGroup = (CmdLineParser.Option[]) p3redirectOperationOptionList
				.toArray(new CmdLineParser.Option[0]);
		mutualExclusiveOptionGroup(p3redirectOperationOptionGroup);
	}

	@Override
	public Operation getOperation() {
		// An operation from the parent parser takes precedence over the p3redirect flags.
		Operation superOper = super.getOperation();
		if (superOper != null)
			return superOper;

		// An unset flag yields null, so each flag is checked for both null and true.
		Boolean oper = null;

		/* OPERATION_SHOW */
		oper = (Boolean) getOptionValue(OPTION_SHOW);
		if (oper != null && oper.booleanValue()) {
			return new P3RedirectOperation(P3RedirectOperation.OPERATION_SHOW, this);
		}

		/* OPERATION_SHOW_STAT */
		oper = (Boolean) getOptionValue(OPTION_SHOW_STAT);
		if (oper != null && oper.booleanValue()) {
			return new P3RedirectOperation(
					P3RedirectOperation.OPERATION_SHOW_STAT, this);
		}

		/* OPERATION_RESET_STAT */
		oper = (Boolean) getOptionValue(OPTION_RESET_STAT);
		if (oper != null && oper.booleanValue()) {
			return new P3RedirectOperation(
					P3RedirectOperation.OPERATION_RESET_STAT, this);
		}

		// Null is returned when no operation flag was given.
		return null;
	}
}
