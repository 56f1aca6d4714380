/*
 * Defines the FTP tool's options and maps --show to an FtpConfOperation of type OPERATION_SHOW.
 * --port and --passive-port-range are registered but do not join the exclusive group, which holds
 * --show alone.
 */
package com.lorsaza.management.clu.cmdl.ftpconf;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.RangeOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class FtpConfParser extends ConnectionArgParser{

    private static Logger logcat =  Logger.getLogger(FtpConfParser.class);

    public static final CmdLineParser.Option OPTION_SHOW 		 = new CmdLineParser.Option.BooleanOption(null,  "show"  );

		//options: --port <port> and --passive-port-range <range>
	public static final CmdLineParser.Option  OPTION_PORT             = new CmdLineParser.Option.IntegerOption(null, "port");
	/**
	 * The value of this RangeOption is read back as an int[] by FtpConfOperation.run.
	 */
	public static final CmdLineParser.Option  OPTION_PASSIVE_PORT_RANGE= new RangeOption(null, "passive-port-range");
    

    private CmdLineParser.Option[] ftpConfOperationOptionGroup;
    public FtpConfParser(){
        super();

        // The initial capacity is only a sizing hint; the list ends up holding just OPTION_SHOW.
        ArrayList  ftpConfOperationOptionList = new ArrayList(7);


        addOption( OPTION_PORT                 );
        addOption( OPTION_PASSIVE_PORT_RANGE   );

        addOption( OPTION_SHOW              );
        ftpConfOperationOptionList.add( OPTION_SHOW              );



        ftpConfOperationOptionGroup  =  (CmdLineParser.Option[])  ftpConfOperationOptionList.toArray(new CmdLineParser.Option[0]);
        
        mutualExclusiveOptionGroup(ftpConfOperationOptionGroup);        

    }

    /**
     * Defers to the connection parser first; returns null when --show is absent or false.
     */
    public Operation getOperation() {
        Operation op = super.getOperation();
        if (op != null){
            return op;
        }

        // getOptionValue yields null for an unset flag, hence the null check before unboxing.
        Boolean show=(Boolean) getOptionValue(OPTION_SHOW);
        if (show !=null && show.booleanValue()){
            return new FtpConfOperation(FtpConfOperation.OPERATION_SHOW,this);
        }

        return null;
    }

}
