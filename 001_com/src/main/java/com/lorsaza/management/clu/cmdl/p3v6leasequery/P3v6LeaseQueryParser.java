/*
 * Parses command-line switches for one tool and turns the chosen switch into a
 * P3v6LeaseQueryOperation carrying an integer code. The constructor registers every option and
 * collects the operation switches into one list. It declares that the import switch needs the
 * file-name option, then passes the list to mutualExclusiveOptionGroup. After parsing,
 * getOperation gives the superclass first choice and then tests the switches in a fixed order.
 * getDeviceType substitutes a default when the inherited value is 0.
 */
package com.lorsaza.management.clu.cmdl.p3v6leasequery;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

public class P3v6LeaseQueryParser extends ConnectionArgParser {

	public static final CmdLineParser.Option OPTION_SHOW = 
		new CmdLineParser.Option.BooleanOption(null,"show");
	public static final CmdLineParser.Option OPTION_SHOW_STAT = 
		new CmdLineParser.Option.BooleanOption(null,"show-statistics");
	public static final CmdLineParser.Option OPTION_SHOW_VERSION = 
		new CmdLineParser.Option.BooleanOption(null,"show-version");
	public static final CmdLineParser.Option OPTION_RESET_STAT = 
		new CmdLineParser.Option.BooleanOption(null,"reset-statistics");
	public static final CmdLineParser.Option OPTION_SHOW_POLICY = 
		new CmdLineParser.Option.BooleanOption(null,"show-policy");
	public static final CmdLineParser.Option OPTION_IMPORT =
		new CmdLineParser.Option.BooleanOption(null, "ia-na-prefix-import");		
	public static final CmdLineParser.Option OPTION_FILE_NAME = 
		new CmdLineParser.Option.StringOption(null,"file-name");
	public static final CmdLineParser.Option OPTION_SHOW_CACHE =
        new CmdLineParser.Option.BooleanOption(null, "show-ia-na-prefix-cache");		
	public static final CmdLineParser.Option OPTION_CLEAR_CACHE =
        new CmdLineParser.Option.BooleanOption(null, "clear-ia-na-prefix-cache");
	
	/**
	 * Operation switches as an array, built once at the end of the constructor from the list
	 * below.
	 */
	private CmdLineParser.Option[] p3leasequeryv6OperationOptionGroup;

	public P3v6LeaseQueryParser()
    {    	
    	ArrayList P3LeaseQueryv6OperationOptionList = new ArrayList();
    	
    	// file-name is registered but never added to the operation list, so it stays outside the
    	// group and can be given alongside an operation.
    	addOption(OPTION_FILE_NAME);
    	addOption(OPTION_SHOW);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_SHOW);
    	
    	addOption(OPTION_SHOW_STAT);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_SHOW_STAT);
    	
    	addOption(OPTION_SHOW_VERSION);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_SHOW_VERSION);
    	
    	addOption(OPTION_RESET_STAT);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_RESET_STAT);
    	
    	addOption(OPTION_SHOW_POLICY);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_SHOW_POLICY);
    	
    	addOption(OPTION_IMPORT);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_IMPORT);
    	// Import is declared as needing the file-name option, which is why file-name was
    	// registered first.
    	needingOption(OPTION_IMPORT, OPTION_FILE_NAME);
    	
       	addOption(OPTION_SHOW_CACHE);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_SHOW_CACHE);
    	
       	addOption(OPTION_CLEAR_CACHE);
    	P3LeaseQueryv6OperationOptionList.add(OPTION_CLEAR_CACHE);
    	
    	// toArray with a typed zero-length array returns an Option[], which makes the cast valid;
    	// a plain toArray() would return Object[] and the cast would throw.
    	p3leasequeryv6OperationOptionGroup = (CmdLineParser.Option[])
    	P3LeaseQueryv6OperationOptionList.toArray(new CmdLineParser.Option[0]);
    	mutualExclusiveOptionGroup(p3leasequeryv6OperationOptionGroup);
    }

    /**
     * @return an P3v6LeaseQueryOperation
     */
    public Operation getOperation()
    {
    	// An operation chosen by the superclass takes precedence over every switch tested below.
    	Operation superOper = super.getOperation();
    	
        if(superOper != null)
            return superOper;
        
        Boolean oper = null;
        
        // getOptionValue yields null for a switch that was not given, hence the null check before
        // unboxing. For example, with only show-statistics given, OPTION_SHOW is null and skipped,
        // and the next test returns code 1.
        oper =	(java.lang.Boolean) (getOptionValue(OPTION_SHOW));
        if(oper!=null && oper.booleanValue())
        	return new P3v6LeaseQueryOperation(0, this);
        
        oper =	(java.lang.Boolean) (getOptionValue(OPTION_SHOW_STAT));
        if(oper!=null && oper.booleanValue())
        	return new P3v6LeaseQueryOperation(1, this);
        
        oper =	(java.lang.Boolean) (getOptionValue(OPTION_SHOW_VERSION));
        if(oper!=null && oper.booleanValue())
        	return new P3v6LeaseQueryOperation(2, this);
        
        oper = (java.lang.Boolean) getOptionValue(OPTION_RESET_STAT);
        if (oper != null && oper.booleanValue())
            return new P3v6LeaseQueryOperation(3, this);

        oper = (java.lang.Boolean) getOptionValue(OPTION_SHOW_POLICY);
        if (oper != null && oper.booleanValue())
            return new P3v6LeaseQueryOperation(4, this);
        
        oper =	(java.lang.Boolean) (getOptionValue(OPTION_IMPORT));
        if(oper!=null && oper.booleanValue())
        	return new P3v6LeaseQueryOperation(5, this);
       
        oper =	(java.lang.Boolean) (getOptionValue(OPTION_SHOW_CACHE));
        if(oper!=null && oper.booleanValue())
        	return new P3v6LeaseQueryOperation(6, this);
        
        oper =	(java.lang.Boolean) (getOptionValue(OPTION_CLEAR_CACHE));
        if(oper!=null && oper.booleanValue())
        	return new P3v6LeaseQueryOperation(7, this);
        
        // No operation switch was set, so no operation is returned.
        return null;
    }

    /**
     * For example, an inherited 0 becomes 1001, while any other value, such as 5, is returned
     * unchanged.
     */
    public int getDeviceType() {

        int type = super.getDeviceType();

        // no device type given: fall back to this tool's default
        if (type == 0)
            type = 1001;

        return type;
    }
}
