package com.lorsaza.management.clu.cmdl.clureg;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.CluRegistrationFile;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.PrintStream;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Prints all the CLU Commands, sorted by the default locale.
 * An optional first operation can be performed before printing.
 */ 
public class
CluPrintOperation 

extends Operation {
//      ---------------------------------------------------------------------
//      ----- constants
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- static members
//      ---------------------------------------------------------------------
        // log4j Logger
        private static Logger logcat = Logger.getLogger(CluPrintOperation.class);
//      ---------------------------------------------------------------------
//      ----- members
//      ---------------------------------------------------------------------
        // are we verbose
        private boolean myVerbose = false;
        // the stream
        private PrintStream myOut = null;
        // the first operation to perform before actually printing
        private Operation myFirstOperation = null;
//      ---------------------------------------------------------------------
//      ----- methods
//      --------------------------------------------------------------------- 
        /**
         * Constructor 
         * @param argOut                The print stream to print to
         * @param argVerbode    Are we verbose
         */
        public 
        CluPrintOperation(PrintStream argOut, boolean argVerbode) {
                myOut = argOut;
                myVerbose = argVerbode;
                
        } // CluPrintOperation
        /**
         * Constructor 
         * @param argOut                The print stream to print to
         * @param argFirstOperation     the first operation to perform 
         * before the rest of this implementation
         * @param argVerbode    Are we verbose
         */
        public 
        CluPrintOperation(PrintStream argOut, Operation argFirstOperation, boolean argVerbode) {
                myOut = argOut;
                myVerbose = argVerbode;
                myFirstOperation = argFirstOperation;
                
        } // CluPrintOperation
        /**
         * run the operation: perform the first operation (if any) and
         * print the registered commands. When this method ends its
         * execution the operation result is set.
         * @param argSession            the session object to perform operation with
         */ 
        public void
        run(SessionObject argSession) 

        throws Exception {
                // When a first operation is set, nothing is printed unless it finishes with result
                // 3000.
                if ( myFirstOperation != null ) {
                        myFirstOperation.run(argSession);
                        if ( myFirstOperation.getResult() != 3000 )
                                // the first operation failed, do not print
                                return;
                }

                CluRegistrationFile registry = new CluRegistrationFile();
                // get the print information as a String array
                String[] cluCommands = registry.getCommandNames(true);
                // sort it by the default locale
                if ( cluCommands.length > 0 ) {
                        // sort the array
                        Collator collator = Collator.getInstance();
                        // Collation keys in a TreeSet give locale-aware order and also drop names
                        // that collate as equal, so duplicates print once.
                        TreeSet set = new TreeSet();
                        for(int i=0;i<cluCommands.length;i++){
                                set.add(collator.getCollationKey(cluCommands[i]));
                        }
                        Iterator iterator = set.iterator();
                        while(iterator.hasNext()){
                                CollationKey key = (CollationKey)iterator.next();
                                myOut.println(key.getSourceString());
                        }                       
                } // if ( cluCommands.length > 0 )
                else {
                        // An empty registry still ends with result 3000.
                        myOut.println("there are no commands");
                }

                setResult(3000);                    
        } // run()
        /**
         *      checks if this operation needs to communicate
         *      with an agent or not at all.
         * @return always false, printing the commands needs no agent
         */  
        public boolean 
        needsSessionToAgent() {
                // Listing commands reads only the local registration file, so no agent session is
                // opened.
                return false;
        }                                        
} // CluPrintOperation
