package com.lorsaza.management.clu.cmdl.clubatch;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.io.File;

/**
 * the Option Parser for the <b>clubatch utility</b>
 */
public class
CluBatchParser

extends DeviceFileTransferArgParser {
//      ---------------------------------------------------------------------
//      ----- constants
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- static members
//      ---------------------------------------------------------------------
        // the option for setting the --skip-errors option
        public static final CmdLineParser.Option OPTION_SKIP_ERRORS = 
                new CmdLineParser.Option.BooleanOption(
                        null,
                        "skip-errors");
//      ---------------------------------------------------------------------
//      ----- members
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- methods
//      ---------------------------------------------------------------------
        /**
         * Constructor. <br>
         * Sets up the parent parser with fixed options and adds the
         * --skip-errors option.
         */ 
        public
        CluBatchParser() {
                // The boolean flags pick which of the parent's generic options are turned on; the
                // source-file option read below comes from the parent.
                super(false, true, false, true, false);

                // add the skip errors option
                addOption(OPTION_SKIP_ERRORS);
        } // CluBatchParser()
        /**
         * Get the new operation. <b>Always</b> return a new object
         * @return the operation object created
         */ 
        public Operation
        getOperation() {
                // check the generic options
                Operation superOp = super.getOperation();
                // A generic option handled by the parent, such as help or version, takes priority
                // over running a batch.
                if ( null != superOp ) return superOp;

                
                File batchFile = (File)getOptionValue( OPTION_SOURCE_FILE );

                if ( batchFile != null ) {
                        Boolean skip = (Boolean) getOptionValue(OPTION_SKIP_ERRORS);
                        boolean skipErrors = 
                                (skip == null) ? false : skip.booleanValue();
                        return new CluBatchOperation( batchFile, skipErrors, getVerbose());
                }

                // Without a source file no operation is created.
                return null;
        } // getOperation()
        
} // CluBatchParser
