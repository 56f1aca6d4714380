/*
 * Defines the RDR tool's command-line options and maps the parsed ones to a P3RdrOperation. The
 * constructor registers four boolean operation flags and the trace option and passes those five as
 * a group to mutualExclusiveOptionGroup. The tag option is added outside the group, so it can
 * accompany trace. getOperation defers to the parent parser first, then checks the options in a
 * fixed order. getDeviceType defaults to 1001 when the parent reports zero.
 */
package com.lorsaza.management.clu.cmdl.p3rdr;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FixedValuesOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

public class P3RdrParser extends ConnectionArgParser
{

	//----------------------------------------------------------------------------------------
	// various options
	//----------------------------------------------------------------------------------------
	public static final CmdLineParser.Option OPTION_SHOW                = new CmdLineParser.Option.BooleanOption(null, "show");
	public static final CmdLineParser.Option OPTION_SHOW_STAT           = new CmdLineParser.Option.BooleanOption(null, "show-statistics");
	public static final CmdLineParser.Option OPTION_SHOW_CONNECTIONS    = new CmdLineParser.Option.BooleanOption(null, "show-connections");
	public static final CmdLineParser.Option OPTION_RESET_STAT          = new CmdLineParser.Option.BooleanOption(null, "reset-statistics");
	/**
	 * Takes a value, on or off, rather than being a plain flag, so getOperation tests it for
	 * presence instead of truth.
	 */
	public static final CmdLineParser.Option OPTION_TRACE_TAG          = new FixedValuesOption("trace", new String[] {"on","off"});	
	public static final CmdLineParser.Option OPTION_TAG                 = new CmdLineParser.Option.StringOption(null, "tag");	

	private CmdLineParser.Option[] p3rdrOperationOptionGroup;

	/** Default creator for P3RdrParser */
	public P3RdrParser()
	{
		super();

		ArrayList p3rdrOperationOptionList = new ArrayList();

		this.addOption(OPTION_SHOW); 
		p3rdrOperationOptionList.add(OPTION_SHOW);

		this.addOption(OPTION_SHOW_STAT); 
		p3rdrOperationOptionList.add(OPTION_SHOW_STAT);
	
		this.addOption(OPTION_SHOW_CONNECTIONS); 
		p3rdrOperationOptionList.add(OPTION_SHOW_CONNECTIONS);
		
		this.addOption(OPTION_RESET_STAT); 
		p3rdrOperationOptionList.add(OPTION_RESET_STAT);
					
		this.addOption(OPTION_TRACE_TAG); 
		p3rdrOperationOptionList.add(OPTION_TRACE_TAG);		
				
		// Not part of the group and not declared as needed by trace, so a missing tag is only
		// noticed when tracing is enabled.
		this.addOption(OPTION_TAG); 

		// The typed empty array gives the result a runtime type of Option[], so the cast succeeds.
		p3rdrOperationOptionGroup = (CmdLineParser.Option[])p3rdrOperationOptionList.toArray(new CmdLineParser.Option[0]);

		mutualExclusiveOptionGroup(p3rdrOperationOptionGroup);
	}

	public Operation getOperation()
	{
		Operation superOper = super.getOperation(); 

		if (superOper != null)
			return superOper;

		Boolean oper = null;

		// get show option
		oper = (Boolean)getOptionValue(OPTION_SHOW);
		// Earlier checks win: the first true flag decides the operation type passed, with this
		// parser, to P3RdrOperation.
		if (oper != null && oper.booleanValue())
			return new P3RdrOperation(P3RdrOperation.OPERATION_SHOW,
											  this);
		
		// get show-statistics value
		oper = (Boolean)getOptionValue(OPTION_SHOW_STAT);
		if (oper != null && oper.booleanValue())
			return new P3RdrOperation(P3RdrOperation.OPERATION_SHOW_STAT,
											  this);

		// get show-connections value
		oper = (Boolean)getOptionValue(OPTION_SHOW_CONNECTIONS);
		if (oper != null && oper.booleanValue())
			return new P3RdrOperation(P3RdrOperation.OPERATION_SHOW_CONNECTIONS,
											  this);

		// get reset-statistics value
		oper = (Boolean)getOptionValue(OPTION_RESET_STAT);
		if (oper != null && oper.booleanValue())
			return new P3RdrOperation(P3RdrOperation.OPERATION_RESET_STAT,
											  this);

		// get trace-tag option
		String traceOper = (String)getOptionValue(OPTION_TRACE_TAG);
		// Any value of trace, on or off, selects tracing; the operation reads the mode itself
		// later.
		if (traceOper != null)
			return new P3RdrOperation(P3RdrOperation.OPERATION_TRACE_TAG,  this);


		return null;
	}

	public int getDeviceType()
	{
		int type = super.getDeviceType();
		// Zero from the parent becomes 1001; any other value passes through unchanged.
		return  (type == 0) ? 1001 : type;
	}
}
