/*
 * Command-line parser for the cable-modem tool. It adds four boolean action flags on top of the
 * file-transfer options from DeviceFileTransferArgParser, declares which options they depend on
 * and that they exclude one another, and turns the selected flag into a CableMngOperation.
 */
package com.lorsaza.management.clu.cmdl.cablemng;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import org.apache.log4j.Logger;

public class CableMngParser extends DeviceFileTransferArgParser{
    private static Logger logcat = Logger.getLogger(CableMngParser.class);
    public static final CmdLineParser.Option OPTION_IMPORT  = new CmdLineParser.Option.BooleanOption(null, "import-cm");
    public static final CmdLineParser.Option OPTION_EXPORT  = new CmdLineParser.Option.BooleanOption(null, "export-cm");
    public static final CmdLineParser.Option OPTION_CLEAR_ALL  = new CmdLineParser.Option.BooleanOption(null, "clear-all-cm");
    public static final CmdLineParser.Option OPTION_SHOW_DYNAMIC  = new CmdLineParser.Option.BooleanOption(null, "show-dynamic-mode");

    // the index of an option in this array is the operation type passed to CableMngOperation
    public static final CmdLineParser.Option[] OPTIONS_ARR = { OPTION_IMPORT,
                                                 OPTION_EXPORT,
                                                 OPTION_CLEAR_ALL,
                                                 OPTION_SHOW_DYNAMIC
                                                };

    public CableMngParser() {
        super(false,true,true,true,false);
        for( int i = 0; i < OPTIONS_ARR.length; i++) {
            addOption(OPTIONS_ARR[i]);
        }
        // --import-cm requires the source-file option and --export-cm the destination-file option;
        // CableMngOperation reads these as its files.
        needingOption(OPTION_IMPORT, OPTION_SOURCE_FILE);
        needingOption(OPTION_EXPORT, OPTION_DEST_FILE);
        mutualExclusiveOptionGroup( OPTIONS_ARR);
    }

    public Operation getOperation() {
        // An operation from the base parser takes precedence over the cable-modem flags.
        Operation op =  super.getOperation();
        if(op != null) {
            return op;
        }
        // Returns an operation for the first flag set to true, passing its array index as the
        // operation type; for example, --export-cm alone yields type 1. If no flag is set, the
        // result is null.
        for( int i = 0; i < OPTIONS_ARR.length; i++){
                Boolean tmp = (Boolean)getOptionValue( OPTIONS_ARR[i]);
                if(tmp != null && tmp.booleanValue()) {
                    return new CableMngOperation( i, this);
                }
        }
        return null;
    }

    public int getDeviceType() {
        int type =  super.getDeviceType();
        // A base device type of 0 is replaced by 1001 for this tool; any other value is kept.
        if (type == 0) {
            type = 1001;
        }
        return type;
    }
}
