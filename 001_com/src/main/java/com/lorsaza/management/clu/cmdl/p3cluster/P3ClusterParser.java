package com.lorsaza.management.clu.cmdl.p3cluster;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FixedValuesOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Command line parser for "p3cluster" command. <br>
 */
public class P3ClusterParser extends ConnectionArgParser {

	private static Logger logcat = Logger.getLogger(P3ClusterParser.class);

	// define the program options
    /**
     *  Flag to make the SM active 
     */
	public static final CmdLineParser.Option OPTION_ACTIVE = new CmdLineParser.Option.BooleanOption(null, "active");
    /**
     *  Flag to make the SM standby 
     */
	public static final CmdLineParser.Option OPTION_STANBY = new CmdLineParser.Option.BooleanOption(null, "standby");
    /**
     *  Flag to show the system operational state 
     */
	public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(null, "show");
    /**
     *  Flag to monitor the system operational state 
     */
	public static final CmdLineParser.Option OPTION_MONITOR = new CmdLineParser.Option.BooleanOption(null, "monitor");

    /**
     *  Optional option indicating to which state to be compared 
     */
	public static final CmdLineParser.Option OPTION_STATE = new FixedValuesOption("state", 
	                                                    new String[] {"active", "standby", "other"});

	private CmdLineParser.Option[] p3clusterOperationOptionGroup = null;

	/**
     *  Default constructor; registers the command options
     */
	public P3ClusterParser() {

		// Collects the operation-selecting flags, which become a mutually exclusive group; the
		// capacity of 13 is only an initial size.
		ArrayList p3clusterOperationOptionList = new ArrayList(13);

		// register the options
        addOption(OPTION_STATE);
        
		addOption(OPTION_ACTIVE);
		p3clusterOperationOptionList.add(OPTION_ACTIVE);
        
		addOption(OPTION_STANBY);
		p3clusterOperationOptionList.add(OPTION_STANBY);
        
		addOption(OPTION_SHOW);
		p3clusterOperationOptionList.add(OPTION_SHOW);
        
        addOption(OPTION_MONITOR);
        p3clusterOperationOptionList.add(OPTION_MONITOR);
        // --monitor is only accepted together with --state, which guarantees a non-null state in
        // the monitor step.
        needingOption(OPTION_MONITOR, OPTION_STATE);
        
		// build the operation type option group
		p3clusterOperationOptionGroup = (CmdLineParser.Option[]) p3clusterOperationOptionList
				.toArray(new CmdLineParser.Option[0]);
		// Only one of --active, --standby, --show and --monitor can be given at a time.
		mutualExclusiveOptionGroup(p3clusterOperationOptionGroup);
	}

	/**
     * Parses command-line parameters and prepares an associated <tt>P3ClusterOperation</tt> object
     * 
     * @return	prepared <tt>P3ClusterOperation</tt> object
     */
	public Operation getOperation() {
	    // A non-null operation from the superclass takes precedence over the p3cluster flags.
	    Operation superOper = super.getOperation();
	    if (superOper != null) {
	        return superOper;
	    }
		Boolean oper = null; 
			
        // Each flag is checked in turn, and absent flags return null; the mutual exclusion makes
        // the order of the checks irrelevant.
        oper = (Boolean) getOptionValue(OPTION_ACTIVE);
        if ((oper != null) && (oper.booleanValue())) {
            return new P3ClusterOperation(P3ClusterOperation.OPERATION_ACTIVE, this);
        }
        
        oper = (Boolean) getOptionValue(OPTION_STANBY);
        if ((oper != null) && (oper.booleanValue())) {
            return new P3ClusterOperation(P3ClusterOperation.OPERATION_STANDBY, this);
        }
        
        oper = (Boolean) getOptionValue(OPTION_SHOW);
        if ((oper != null) && (oper.booleanValue())) {
            return new P3ClusterOperation(P3ClusterOperation.OPERATION_SHOW, this);
        }
        
        oper = (Boolean) getOptionValue(OPTION_MONITOR);
        if ((oper != null) && (oper.booleanValue())) {
            return new P3ClusterOperation(P3ClusterOperation.OPERATION_MONITOR, this);
        }
        
		// Null means that no operation flag was given.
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
