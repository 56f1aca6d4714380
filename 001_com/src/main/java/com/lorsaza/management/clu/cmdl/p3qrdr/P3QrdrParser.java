/*
 * Declares this command's options and turns the chosen one into a P3QrdrOperation. The constructor
 * registers ne-name, five operation flags and detail, and passes only the five operation flags to
 * mutualExclusiveOptionGroup. getOperation() first lets ConnectionArgParser return its own
 * operation, then tests the flags in a fixed order. The operation it builds keeps this parser and
 * reads -n and --detail from it later.
 */
package com.lorsaza.management.clu.cmdl.p3qrdr;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

public class P3QrdrParser extends ConnectionArgParser{
    @Override
    public String toString() {
       
    	return super.toString();
    }


	//////////////////////////////////////////////////
    // Data members
    //////////////////////////////////////////////////
    public static final CmdLineParser.Option
        OPTION_SHOW               = new CmdLineParser.Option.BooleanOption(null,"show"),
        OPTION_SHOW_CONFIG        = new CmdLineParser.Option.BooleanOption(null,"show-config"),
        OPTION_SHOW_CONNECTIONS   = new CmdLineParser.Option.BooleanOption(null,"show-connections"),
        OPTION_SHOW_STAT          = new CmdLineParser.Option.BooleanOption(null,"show-stats"),
        OPTION_RESET_STAT         = new CmdLineParser.Option.BooleanOption(null,"reset-stats"),
        OPTION_SCE_NAME           = new CmdLineParser.Option.StringOption("n","ne-name"),
        OPTION_DETAIL             = new CmdLineParser.Option.BooleanOption(null,"detail");

    /**
     * Holds only the five operation flags. Ne-name and detail are left out of the group.
     */
    private CmdLineParser.Option[] p3qrdrOperationOptionGroup;
    
    //////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////
    public P3QrdrParser() {
        // A raw list is enough here, because it only collects the group members before they become
        // an array.
        ArrayList p3qrdrOperationOptionList = new ArrayList();
        // ne name
        addOption(OPTION_SCE_NAME);
        // show
        addOption(OPTION_SHOW);
        p3qrdrOperationOptionList.add(OPTION_SHOW);
        // show config
        addOption(OPTION_SHOW_CONFIG);
        p3qrdrOperationOptionList.add(OPTION_SHOW_CONFIG);
        // show connections
        addOption(OPTION_SHOW_CONNECTIONS);
        p3qrdrOperationOptionList.add(OPTION_SHOW_CONNECTIONS);
        // show stat
        addOption(OPTION_SHOW_STAT);
        p3qrdrOperationOptionList.add(OPTION_SHOW_STAT);
        // reset stat
        addOption(OPTION_RESET_STAT);
        p3qrdrOperationOptionList.add(OPTION_RESET_STAT);
        
        // The array is built before detail is registered, so detail stays outside the group.
        this.p3qrdrOperationOptionGroup = (CmdLineParser.Option[])p3qrdrOperationOptionList.toArray(new CmdLineParser.Option[0]);
        addOption(OPTION_DETAIL);
        
        mutualExclusiveOptionGroup(p3qrdrOperationOptionGroup);
    }
    /**
     * Creates the operation selected by the command line options.
     */
    public Operation getOperation()
    {
        // An operation from ConnectionArgParser wins over every flag of this command.
        Operation superOper = super.getOperation();     

        if (superOper != null) {
        	return superOper;
        }



        else {
        	// Unset flags come back as null, hence the null checks. Flags are tested in the order
        	// show, show-config, show-connections, show-stats, reset-stats, and the first true one
        	// wins.
        	Boolean  oper = null;
            oper = (Boolean)getOptionValue(OPTION_SHOW);
            if(oper != null && oper)
                return new P3QrdrOperation(P3QrdrOperation.OPERATION_SHOW, this);
            oper = (Boolean)getOptionValue(OPTION_SHOW_CONFIG);
            if(oper != null && oper)
                return new P3QrdrOperation(P3QrdrOperation.OPERATION_SHOW_CONFIG, this);
            oper = (Boolean)getOptionValue(OPTION_SHOW_CONNECTIONS);
            if(oper != null && oper)
                return new P3QrdrOperation(P3QrdrOperation.OPERATION_SHOW_CONNECTIONS, this);
            oper = (Boolean)getOptionValue(OPTION_SHOW_STAT);
            if(oper != null && oper)
                return new P3QrdrOperation(P3QrdrOperation.OPERATION_SHOW_STAT, this);
            oper = (Boolean)getOptionValue(OPTION_RESET_STAT);
            if(oper != null && oper)
                return new P3QrdrOperation(P3QrdrOperation.OPERATION_RESET_STAT, this);
    	}
    	// Null when no operation flag was set and the superclass had none.
    	return null;
    }
    /**
     * A 0 from the superclass is replaced by 1001. Any other value is returned unchanged.
     */
    public int getDeviceType(){
    	int type = super.getDeviceType();
        if (type == 0){
        	type = 1001;
        }
    	return type;
    }
}
