/*
 * Defines the techif options: --show selects the single operation, and --port is an integer
 * option. --show is placed in a one-member group passed to mutualExclusiveOptionGroup.
 * getOperation prefers an operation from the base class and otherwise returns a show operation
 * only when --show is true.
 */
package com.lorsaza.management.clu.cmdl.techif;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TechIfParser extends ConnectionArgParser
{
    private static Logger logcat = Logger.getLogger(TechIfParser.class);

    public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(null, "show");
    /**
     * --port is outside the operation group, so it may be given with --show; TechIfOperation.run
     * reads its value.
     */
    public static final CmdLineParser.Option OPTION_PORT = new CmdLineParser.Option.IntegerOption(null, "port");

    private CmdLineParser.Option[] techIfOperationOptionGroup;

    public TechIfParser()
    {
        // Adding another operation flag means adding it both to this list and to getOperation.
        ArrayList techIfOperationOptionList = new ArrayList(7);

        addOption(OPTION_PORT);

        addOption(OPTION_SHOW);
        techIfOperationOptionList.add(OPTION_SHOW);
        
        techIfOperationOptionGroup = (CmdLineParser.Option[])techIfOperationOptionList.toArray(new CmdLineParser.Option[0]);
        mutualExclusiveOptionGroup(techIfOperationOptionGroup);
    }

    @Override
    public Operation getOperation()
    {
        // An operation from the base class takes precedence. Without one, only a true --show
        // yields an operation, and anything else returns null.
        Operation op = super.getOperation();
        if(op!=null)
            return op;

        Boolean arg = (Boolean)getOptionValue(OPTION_SHOW);
        if(arg!=null && arg.booleanValue())
            return new TechIfOperation(TechIfOperation.OPERATION_SHOW, this);
        else
            return null;
    }
}
