package com.lorsaza.management.clu.cmdl.clubatch;

import com.lorsaza.management.clu.cmdl.clureg.CluRegister;
import com.lorsaza.management.clu.cmdlineutils.CommonMain;

import org.apache.log4j.Logger;

/**
 * This is the main class that runs the 'p3batch' command line script 
 */
public class
CluBatch 

extends CommonMain {
//      ---------------------------------------------------------------------
//      ----- constants
//      ---------------------------------------------------------------------

//      ---------------------------------------------------------------------
//      ----- static members
//      ---------------------------------------------------------------------
        // log4j Logger
        private static Logger logcat = Logger.getLogger(CluBatch.class);
//      ---------------------------------------------------------------------
//      ----- members
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- methods
//      ---------------------------------------------------------------------
        /**
         * Constructor 
         */ 
        public
        CluBatch() {
                // The parser supplies the options this command accepts, including --skip-errors on
                // top of the parent's file options.
                super(new CluBatchParser());
                return;
        } // CluBatch()
        /**
         * get the properties file name
         */ 
        public String 
        getDefaultConfFileName() {
                // The configuration name and the resource name are the same file; both must change
                // together.
                return "clubatch.properties";
                }
        /**
         * get the properties file name
         */ 
        public String 
        getDefaultConfFileResourceName() {
                return "clubatch.properties";
                }
        /**
         * perform the command line. The first argument is the command name,
         * the rest are its parameters
         * @param args  Array of command line params
         * @return Result code of this command line operation
         */
        public int
        run(String[] args) {
                // set the option parser
                // usage error message
                String msg = getHelpMessage(System.getProperty("lorsaza.cmdlineutils.clubatch.helpfile"));
                // The usage and version texts are set on the parser before run() parses anything,
                // so help output is ready for the first call.
                myParser.setUsgMsg( msg );
                String versionMsg = getVersionMessage("lorsaza.cmdlineutils.clubatch.version");
                myParser.setVerMsg( versionMsg );
                // realArgs has args.length - 1 slots, so args must hold at least the command name;
                // an empty array throws here before any command runs.
                String[] realArgs = new String[args.length - 1];
                System.arraycopy(args, 1, realArgs, 0, realArgs.length);
                // Only 'p3batch' goes through this class's own parser; every other name is looked
                // up in the registration file and run directly with the remaining arguments.
                if ( args[0].equals("p3batch")) { // we call 'p3batch'
                        logcat.debug("running 'p3batch'");
                        return run( realArgs, null );
                } // if ( args[0].equals("p3batch"))
                else {
                        // run other command preparsed
                        boolean silent = (args[0].compareToIgnoreCase("p3cluster") == 0) ? true : false;
                        logcat.debug("running other command: " + args[0]);
                        return CluBatchOperation.performClu(args[0], realArgs, null, silent);
                }
        } // run()
        /**
         * run the command line registration
         */
        private int
        performCluRegistration(String[] args) {
                // A new registration main class is built on each call, with no session passed in.
                CluRegister cluReg = new CluRegister();
                return cluReg.run(args, null);
        }

} // CluBatch
