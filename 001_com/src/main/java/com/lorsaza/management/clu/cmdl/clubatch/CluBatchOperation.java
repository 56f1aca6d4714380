package com.lorsaza.management.clu.cmdl.clubatch;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.CluRegistrationFile;
import com.lorsaza.management.clu.util.QuoteTokenizer;
import com.lorsaza.management.clu.util.TextUtils;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Batch operation. 
 * Each line in the batch file is a clu command with all its parameters,
 * and each line is performed as a separate clu command.
 */ 
public class
CluBatchOperation 

extends Operation {
//      ---------------------------------------------------------------------
//      ----- constants
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- static members
//      ---------------------------------------------------------------------
        // log4j Logger
        private static Logger logcat = Logger.getLogger(CluBatchOperation.class);
//      ---------------------------------------------------------------------
//      ----- members
//      ---------------------------------------------------------------------
        // the registration file
        private CluRegistrationFile myRegistry = new CluRegistrationFile();
        // the batch file
        private File myBatchFile = null;
        private boolean myVerbose = false;
        private boolean mySkipErrors = false;
        private int performedLines = 0;
//      ---------------------------------------------------------------------
//      ----- methods
//      ---------------------------------------------------------------------
         /**
         * Constructor 
         * @param argBatchFile the batch file
         * @param argVerbose are we verbose
         * @param argSkipErrors do we skip errors
         */ 
        public
        CluBatchOperation(File argBatchFile, boolean argSkipErrors, boolean argVerbose) {
                myBatchFile = argBatchFile;
                mySkipErrors = argSkipErrors;
                myVerbose = argVerbose;

        } // CluBatchOperation()
        /**
         * run the operation: perform each line of the batch file as a
         * clu command and set the operation result.
         * @param argSession            the session object to perform operation with
         */
        public void
        run(SessionObject argSession) {
                // check the batch file
                if ( myBatchFile == null ) {
                        // A missing file option ends as a RuntimeException rather than a result
                        // code.
                        throw new RuntimeException("Batch File does not exist");
                }
                if ( myVerbose ) print("loading the file ... ");
                // An unreadable file ends as a RuntimeException, so the batch fails with its
                // message.
                String[] lines = getBatchFileLines(myBatchFile);
                if ( myVerbose ) println("done");

                // now for each one of the lines call that operation
                int actualLines = 0;
                int failedLines = 0;
                String failedLineMsg = "";
                // performedLines is a member so getLinesPerformed() can report how far a batch
                // got, including after an early return on error.
                performedLines = 0;
                while ( performedLines < lines.length ) {
                        logcat.debug("calling stringToArray " + lines[performedLines] + " line " + performedLines);
                        String[] lineArgs = stringToArray(lines[performedLines]);                       
                        if ( (lineArgs != null)&&(lineArgs.length > 0) ) {
                                String[] cluArgs = new String[lineArgs.length - 1];
                                System.arraycopy(lineArgs, 1, cluArgs, 0, cluArgs.length);

                                if ( myVerbose ) 
                                        print("performing command '" + lines[performedLines] + "' at line line " + performedLines + " ... ");

                                // Commands inside the batch share this operation's registry object
                                // instead of reloading the registration file for each line, and
                                // they are never silent.
                                int err = internalPerformClu(lineArgs[0], cluArgs, argSession, myRegistry, false);
                                // Only a return value of 1 counts as a failed line; any other
                                // non-zero code is counted as performed.
                                if(err == 1){
                                        failedLines++;
                                        // With skip-errors on, the failure is printed and appended
                                        // to a summary, and the loop goes on; without it the batch
                                        // stops at the first failed line.
                                        if(mySkipErrors){
                                                println(msgFormat.get("p3batch.runCmdFail",
                                                        new String[] {lines[performedLines],""+(performedLines+1)}));
                                                failedLineMsg = failedLineMsg + "- " +
                                                        msgFormat.get("p3batch.runCmdFail",
                                                        new String[] {lines[performedLines],""+(performedLines+1)}) +
                                                        "\n";
                                        }else{
                                                setResult(3001, 
                                                        msgFormat.get("p3batch.runCmdFail", 
                                                        new String[] {lines[performedLines],""+(performedLines+1)}));
                                                return;
                                        }
                                }

                                // Failed lines that were skipped are still counted in actualLines,
                                // so the end message reports commands attempted, not commands that
                                // succeeded.
                                actualLines++;

                                if ( myVerbose ) println("done");
                        } // if ( (lineArgs != null)&&(lineArgs.length > 0) )
                        else {
                                // Blank lines yield no tokens and are neither run nor counted in
                                // actualLines.
                                logcat.debug("skipping empty line: " + lines[performedLines]);
                        }
                        performedLines++;
                } // while ( performedLines < lines.length )

                println(msgFormat.get("p3batch.batchRunEnd", 
                        new String[] { myBatchFile.getName(), "" + actualLines}));
                
                // Any skipped failure turns the whole batch into result 3001, even when every
                // later line succeeded.
                if(failedLines > 0){
                        setResult(3001, 
                        msgFormat.get("p3batch.batchRunFail", new String[] { "" + failedLines, failedLineMsg }));
                }else{
                        setResult(3000);                    
                }
        } // run()
        /**
         * get the number of lines performed
         */ 
        public int
        getLinesPerformed() {
                // Counts lines read, including skipped blank lines, not only commands run.
                return performedLines;
        }
        /**
         * load a file into a String array, where each line is an element in the 
         * String array.
         * <ul>
         * <li>lines are split at the EOL chars '\r' or '\n'; consecutive EOL
         *  chars are skipped.</li>
         * <li>line content includes leading and trailing white spaces.</li>
         * </ul>
         * @param argBatchFile  The batch file
         * @return The array of lines
         * @throws RuntimeException if the file cannot be read
         */
        private String[]
        getBatchFileLines(File argBatchFile) {
                try {
                        String data = TextUtils.contentOf(argBatchFile);
                        logcat.debug("contentOf ot the file \n" + data);
                        if ( data != null ) {
                                int pos = 0;
                                int eol = 0;
                                int dataLen = data.length();
                                ArrayList lines = new ArrayList();
                                while ( pos < dataLen ) {
                                        // The nearest '\r' or '\n' after pos ends the line.
                                        eol = data.indexOf('\r', pos);
                                        int lf = data.indexOf('\n', pos);
                                        if ( eol < 0 || (lf >= 0 && lf < eol) ) {
                                                eol = lf;
                                                if (eol < 0) {
                                                        // there is no eol
                                                        eol = dataLen;
                                                } // if (eol < 0)
                                        } // if ( eol < 0 )
                                        // Example: "a\r\n\r\nb" yields "a" and "b"; because runs
                                        // of EOL chars are skipped as one, blank lines never reach
                                        // the result.
                                        String line = data.substring(pos, eol);
                        
                                        lines.add(line);
                                        // get pos to be after the eol string
                                        // check it take eol when data is "\r\n"
                                        for (pos = eol + 1; pos < dataLen; pos++) {
                                                if (data.charAt(pos) == '\r') {
                                                        continue;
                                                }
                                                else { // may be '\n'
                                                        if  (data.charAt(pos) == '\n') {
                                                                continue;
                                                        }
                                                        else
                                                                break;
                                                } // if (data.charAt(pos) == '\r')
                                        } // for (; pos < data.length(); pos++)
                                } // while ( pos < data.length() )

                                return (String[])lines.toArray(new String[lines.size()]);
                        } // if ( data != null )
                } // try
                catch (FileNotFoundException fnf) {
                        throw new RuntimeException("Cannot read the batch file: " + fnf.getMessage());
                } //catch 
                catch (IOException ie) {
                        throw new RuntimeException("Cannot read the batch file: " + ie.getMessage());
                } //catch 
        
                return new String[0];
        
        } // getBatchFileLines()
        /**
         * Splits a string into a small array of strings
         */
        public String[]
        stringToArray(String line) {
                // Tokens are split on spaces with quoted text kept together by the tokenizer; the
                // first token is taken as the command name.
                QuoteTokenizer qt = new QuoteTokenizer(line, ' ');
                return qt.getRemainingAsArray();
        }
        /**
         *      do perform a command line operation
         */ 
        public static int
        performClu(String argCommand, String[] args, SessionObject argSession, boolean argSilent) {
                // A fresh registry is loaded for each call from outside a batch.
                CluRegistrationFile registry = new CluRegistrationFile();
                
                return internalPerformClu(argCommand, args, argSession, registry, argSilent);
        } // performClu()
        /**
         *      an internal method for perfoming the clu operation
         */ 
        private static int
        internalPerformClu(String  argCommand, 
                                                        String[] args,
                                                        SessionObject argSession,
                                                        CluRegistrationFile argRegistry,
                                                        boolean argSilent) {
                if (!argSilent) logcat.info("executing CLU command: " + argCommand);
                CluRegistrationFile.CluInfo cluInfo = argRegistry.getCommand(argCommand);
                // An unregistered command is reported and returns 1, counted as a failed line.
                if(cluInfo == null){
                        // the command is not registered
                        println("ERROR - unsupported command line '" + argCommand + "'");
                        return 1;
                }
                String className = cluInfo.getImplementatinClassName();
                CommonMain commonMain = null;
                try {
                        // The registered class must have a public no-argument constructor and
                        // extend CommonMain; a failure to load it still exits the JVM.
                        commonMain = (CommonMain)Class.forName(className).newInstance();
                }
                catch (ClassNotFoundException cnfe) {
                        println("ERROR - cannot load the class '" + className + 
                                        "' needed to perform '" + 
                                        argCommand + 
                                        "' (not found)");
                        System.exit(1);
                }
                catch (InstantiationException ie) {
                        println("ERROR - cannot load the class '" + className + 
                                        "' needed to perform '" + 
                                        argCommand + 
                                        "' (cannot instantiate)");
                        System.exit(1);                         
                }
                catch (IllegalAccessException iae) {
                        println("ERROR - cannot load the class '" + className + 
                                        "' needed to perform '" + 
                                        argCommand + 
                                        "' (illegal access)");
                        System.exit(1);                         
                }   
                // The command's own run() result is returned as this line's error code.
                return commonMain.run(args, argSession);
        }                                                       

} // CluBatchOperation
