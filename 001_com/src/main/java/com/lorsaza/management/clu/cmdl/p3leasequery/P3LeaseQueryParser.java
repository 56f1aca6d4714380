/*
 * Registers four boolean command-line options (show, show-statistics, show-version,
 * reset-statistics) in addition to the inherited connection options, and groups them as mutually
 * exclusive. getOperation() maps whichever flag is set to a P3LeaseQueryOperation with the
 * matching code. It passes the parser itself, so the operation can read the verbose flag later.
 */
package com.lorsaza.management.clu.cmdl.p3leasequery;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

public class P3LeaseQueryParser extends ConnectionArgParser
{
	public static final CmdLineParser.Option     OPTION_SHOW              = new CmdLineParser.Option.BooleanOption ( null, "show" );
	public static final CmdLineParser.Option     OPTION_SHOW_STAT         = new CmdLineParser.Option.BooleanOption ( null, "show-statistics" );
	public static final CmdLineParser.Option     OPTION_SHOW_VERSION      = new CmdLineParser.Option.BooleanOption ( null, "show-version" );
	public static final CmdLineParser.Option     OPTION_RESET_STAT        = new CmdLineParser.Option.BooleanOption ( null, "reset-statistics" );

	/**
	 * Built from the list in registration order and passed as an array to
	 * mutualExclusiveOptionGroup.
	 */
	private CmdLineParser.Option[]   p3leasequeryOperationOptionGroup;

	public P3LeaseQueryParser()
	{
		ArrayList p3leasequeryOperationOptionList = new ArrayList();

		// Each option is both registered with the parser and added to the exclusive group.
		addOption( OPTION_SHOW );
		p3leasequeryOperationOptionList.add( OPTION_SHOW );
		addOption( OPTION_SHOW_STAT );
		p3leasequeryOperationOptionList.add( OPTION_SHOW_STAT );
		addOption( OPTION_SHOW_VERSION );
		p3leasequeryOperationOptionList.add( OPTION_SHOW_VERSION );
		addOption( OPTION_RESET_STAT );
		p3leasequeryOperationOptionList.add( OPTION_RESET_STAT );

		p3leasequeryOperationOptionGroup = (CmdLineParser.Option[]) p3leasequeryOperationOptionList.toArray( new CmdLineParser.Option [0] );
		mutualExclusiveOptionGroup( p3leasequeryOperationOptionGroup );
	}

	public Operation getOperation()
	{
		// An operation chosen by the superclass takes priority; the lease-query flags are checked
		// only when it returns null.
		Operation superOper = super.getOperation();
		if ( superOper != null )
		{
			return superOper;
		}

		Boolean oper = null;

		// The flags are checked in a fixed order, so the first one set wins. A null value means
		// that flag was not given, and null is returned when none of the four is set.
		oper = (Boolean) getOptionValue( OPTION_SHOW );
		if ( oper != null && oper.booleanValue() == true )
		{
			return new P3LeaseQueryOperation( P3LeaseQueryOperation.OPERATION_SHOW, this );
		}

		oper = (Boolean) getOptionValue( OPTION_SHOW_STAT );
		if ( oper != null && oper.booleanValue() == true )
		{
			return new P3LeaseQueryOperation( P3LeaseQueryOperation.OPERATION_SHOW_STAT, this );
		}


		oper = (Boolean) getOptionValue( OPTION_SHOW_VERSION );
		if ( oper != null && oper.booleanValue() == true )
		{
			return new P3LeaseQueryOperation( P3LeaseQueryOperation.OPERATION_SHOW_VERSION, this );
		}
		
		oper = (Boolean) getOptionValue( OPTION_RESET_STAT);
		if ( oper != null && oper.booleanValue() == true )
		{
			return new P3LeaseQueryOperation( P3LeaseQueryOperation.OPERATION_RESET_STAT, this );
		}

		return null;
	}

	public int getDeviceType()
	{
		int type = super.getDeviceType();

		// A device type of 0 from the superclass is replaced with 1001; any other value is kept.
		if ( type == 0 )
		{
			type = 1001;
		}

		return type;
	}
}
