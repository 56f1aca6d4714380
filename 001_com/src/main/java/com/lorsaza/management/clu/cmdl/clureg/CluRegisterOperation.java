/*
 * Adds or removes a CLU command, and which one is fixed by the constructor used: run dispatches on
 * myIsRegister. Registering can first check that the implementation class loads as a CommonMain.
 * It then writes a launcher script in the bin directory under lorsaza.clu.home, made by copying
 * the sample script and inserting the command name after "CLU_CMDL=", and finally records the
 * command, jar path, class and hidden flag in CluRegistrationFile. Unregistering removes the
 * registry entry when allowed and then deletes the script. Results are 3000 on success and 3001
 * with a message on failure. The static helpers and main run it without a session.
 */
package com.lorsaza.management.clu.cmdl.clureg;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.CluRegistrationFile;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * This operation is responsible for CLU registration file. 
 */ 
public class
CluRegisterOperation 

extends Operation {
//      ---------------------------------------------------------------------
//      ----- constants
//      ---------------------------------------------------------------------
//      ---------------------------------------------------------------------
//      ----- static members
//      ---------------------------------------------------------------------
        // log4j Logger
        private static Logger logcat = Logger.getLogger(CluRegisterOperation.class);
//      ---------------------------------------------------------------------
//      ----- members
//      ---------------------------------------------------------------------
        // the jar file
        private String myJarName = null;
        // the command name
        private String myCommandName = null;
        // the class name
        private String myClassName = null;
        // are we verbose
        private boolean myVerbose = false;
        // do we need to register the command as hidden
        private boolean myIsHidden = false;
        // or do we want to unregister
        private boolean myIsRegister = true;
        // check for the class name
        private boolean myCheckClass = true;
//      ---------------------------------------------------------------------
//      ----- methods
//      --------------------------------------------------------------------- 
        /**
         * Constructor for registering
         * @param argCommandName the command name to register
         * @param argJarFile             the jar file where the implementatino class is in
         * @param argClassName   the name of the implementation class
         * @param argIsHidden    Do we need to register the command as hidden
         * @param argVerbose             Are we verbose
         * @param argCheckClass  Should we check that the class can be instanciated
         */
        public 
        CluRegisterOperation(String argCommandName, 
                                        File   argJarFile,
                                        String argClassName,
                                        boolean argIsHidden,
                                        boolean argVerbose,
                                        boolean argCheckClass) {
                // Stored as an absolute path; it stays null when no jar is given, as
                // registerCommand does, and is passed as is to setCommand.
                myJarName = (argJarFile != null) ? argJarFile.getAbsolutePath() : null;
                myClassName = argClassName;
                myCommandName = argCommandName;
                myVerbose = argVerbose;
                myIsHidden = argIsHidden;
                // Set explicitly so run takes the registration branch.
                myIsRegister = true;            
                // When false, checkInputParams skips loading the class and always returns true;
                // registerCommand passes false.
                myCheckClass = argCheckClass;
        } // CluRegisterOperation()
        /**
         * Constructor for unregistering
         * @param argCommandName the command name to unregister
         * @param argVerbode             Are we verbose
         */
        public 
        CluRegisterOperation(String argCommandName,
                                        boolean argVerbode) {
                // Only the name, verbosity and mode are set; jar, class and hidden flag keep their
                // null or false defaults and are not used on this path.
                myCommandName = argCommandName;
                myVerbose = argVerbode;
                myIsRegister = false;
        } // CluRegisterOperation()
        /**
         * perform the actual operation
         * @param argSession            the session object to perform operation with
         */ 
        public void
        run(SessionObject argSession) {
                // Neither branch uses the session, which is why the static helpers can pass null.
                if ( myIsRegister ) {
                        performRegistration(argSession);
                } // if ( myIsRegister )
                else {
                        performUnRegistration(argSession);
                }
        } // run()
        /**
         * run the register
         */ 
        private void
        performRegistration(SessionObject argSession) {
                // The "done" messages are printed only on the success path, so verbose output
                // stops at the step that failed.
                if ( myVerbose ) print("checking command line parameters ... ");
                // A false return always comes after a 3001 result has been set, so nothing more is
                // done and the registry and bin directory stay untouched.
                if (checkInputParams(myJarName, myClassName, myCommandName)) {
                        if ( myVerbose ) println("done");
                        if ( myVerbose ) print("creating the command line script ... ");
                        // Scripts live in the bin directory under the lorsaza.clu.home system
                        // property; if it is unset the path starts with "null".
                        String dirName = System.getProperty("lorsaza.clu.home") + 
                                                        System.getProperty("file.separator") + 
                                                        "bin";  
                        
                        // A false return means copyAndReplace has already set a 3001 result;
                        // returning here means the registry is only written after the script
                        // exists.
                        if ( copyAndReplace("sample", dirName, myCommandName) == false ) {
                                return;
                        }
                        if ( myVerbose ) println("done");
                        // register
                        if ( myVerbose ) print("registering the command line ... ");
                        // action - update the file and save it
                        CluRegistrationFile registry = new CluRegistrationFile();
                        // The result is set only here, after the script was written; when
                        // setCommand returns false the script created above stays in bin.
                        if ( registry.setCommand( myCommandName, 
                                                                                myJarName, 
                                                                                myClassName, 
                                                                                myIsHidden) ) {
                                if ( myVerbose ) println("done");
                                setResult( 3000 );
                        } // if ( registry.setCommand( myCommandName, myJarName, myClassName, myIsHidden) )
                        else {
                                setResult( 3001, 
                                                                "failed to register command '" + myCommandName + "'");
                        } // else
                } // if (checkInputParams(myJarName, myClassName, myCommandName))
                        
        } // performRegistration()
        /**
         * perform the un-registration
         */ 
        private void
        performUnRegistration(SessionObject argSession) {
                // A fresh CluRegistrationFile is created for each lookup and change, the same as
                // when registering.
                if ( myVerbose ) print("removing command from the registration file ... ");
                CluRegistrationFile registry = new CluRegistrationFile();
                // check if this is in the regular file
                if ( registry.getCommand(myCommandName, true) != null ) {
                        // A command that is found but that removeCommand fails to drop is reported
                        // as an internal error with 3001, and the script is still deleted below.
                        if ( registry.removeCommand(myCommandName) ) {
                                if ( myVerbose ) println("done");
                                setResult( 3000 );
                        } // if ( registry.removeCommand(myCommandName) )
                        else {
                                setResult( 3001, 
                                                                "failed to unregister command '" + myCommandName + "' - internal error");
                        } // else
                } // if ( registry.getCommand(myCommandName, true) )
                else {
                        // check whether the command exists at all, to give a clearer message
                        if ( registry.getCommand(myCommandName, false) != null ) {
                                // This branch covers a command that getCommand finds only with the
                                // flag false; the return below keeps its script in place.
                                setResult( 3001, 
                                                        "failed to unregister command '" + 
                                                        myCommandName + 
                                                        "' - you are not allowed to removed this command");
                                return;
                        } // if ( registry.getCommand(myCommandName, false) != null )
                        else {
                                // A name that is not registered at all still goes on to the delete
                                // below, so a leftover script with that name is removed.
                                setResult( 3001, 
                                                        "failed to unregister command '" + 
                                                        myCommandName + 
                                                        "' - command does not exist");
                        } 
                } // else
        
                // delete the script file anyway
                if ( myVerbose ) print("deleting the command line script... ");
                // Built the same way as in performRegistration, so the script deleted is the one
                // that registration created.
                String dirName = System.getProperty("lorsaza.clu.home") + 
                                                System.getProperty("file.separator") + 
                                                "bin";                  
                // The script is deleted whatever the registry result, except when the command
                // is not allowed to be removed.
                delete(dirName, myCommandName);
        } // performUnRegistration()
        /**
         *      checks if this operation needs to communicate
         *      with an agent or not at all.
         * @return always false, registration needs no agent
         */
        public boolean 
        needsSessionToAgent() {
                return false;
        }                                        
        /**
         * check the parameters that were input to register. 
         * This call checks that the implementation class can be
         * instantiated as a {@link CommonMain}.
         * @param argJarName            the jar name to check
         * @param argClassName  the class name to check (extends {@link CommonMain})
         * @param argCommand            the command name to check    
         * @return true for ok, false otherwise
         */ 
        private boolean
        checkInputParams(String  argJarName, 
                                        String  argClassName, 
                                        String  argCommand) {
                // class name
                if ( myCheckClass ) {
                        // try to load and instantiate the implementation class
                        CommonMain commonMain = null;
                        // Only the class name is checked here; argCommand appears only in the
                        // messages and argJarName is not used.
                        try {
                                // The instance is created only to prove it can be: the no-argument
                                // constructor must be reachable, and the cast throws
                                // ClassCastException when the class does not extend CommonMain.
                                commonMain = (CommonMain)Class.forName(argClassName).newInstance();
                        }
                        catch (ClassNotFoundException cnfe) {
                                // Each failure is logged with its exception and sets the same text
                                // as the 3001 result, then returns false.
                                logcat.error("cannot load the class '" + argClassName + 
                                                "' needed to perform '" + 
                                                argCommand + 
                                                "' (not found)", 
                                                cnfe);
                                setResult(3001, "cannot load the class '" + argClassName + 
                                                                                "' needed to perform '" + 
                                                                                argCommand + 
                                                                                "' (not found)");
                                return false;
                        }
                        catch (InstantiationException ie) {
                                logcat.error("cannot load the class '" + argClassName + 
                                                "' needed to perform '" + 
                                                argCommand + 
                                                "' (cannot instantiate)", 
                                                ie);
                                setResult(3001, "cannot load the class '" + argClassName + 
                                                                                "' needed to perform '" + 
                                                                                argCommand + 
                                                                                "' (cannot instantiate)");
                                return false;                           
                        }
                        catch (ClassCastException cce) {
                                logcat.error("cannot load the class '" + argClassName + 
                                                "' needed to perform '" + 
                                                argCommand + 
                                                "' (not a CommonMain)", 
                                                cce);
                                setResult(3001, "cannot load the class '" + argClassName + 
                                                                                "' needed to perform '" + 
                                                                                argCommand + 
                                                                                "' (not a CommonMain)");
                                return false;
                        }
                        catch (IllegalAccessException iae) {
                                logcat.error("cannot load the class '" + argClassName + 
                                                "' needed to perform '" + 
                                                argCommand + 
                                                "' (illegal access)", 
                                                iae);
                                setResult(3001, "cannot load the class '" + argClassName + 
                                                                                "' needed to perform '" + 
                                                                                argCommand + 
                                                                                "' (illegal access)");
                                return false;                           
                        }   
                } // if ( myCheckClass )        

                // Reached when the class check is off or the class loaded, was instantiated and
                // cast without error.
                return true;
        } // checkInputParams()
        /**
         *      create a command line script
         */ 
        private boolean
        copyAndReplace(String sampleFileName, String dirName, String cluName) {
                // Both streams start null so the finally block closes only those that were opened.
                InputStream sampleFile = null;
                OutputStream cluScriptFile = null;
                boolean status = true;
                // different extensions
                String shExt = ".sh";
                // The script gets no extension when the .sh sample is used; it changes only when
                // the .bat sample is used instead.
                String cluExt = "";
                // Example: with home H and command foo, it reads H/bin/sample.sh and writes
                // H/bin/foo; when sample.sh is missing it reads H/bin/sample.bat and writes
                // H/bin/foo.bat.
                try {
                        try {
                                // try the .sh first
                                sampleFile = 
                                        new FileInputStream( 
                                                        dirName + 
                                                        System.getProperty("file.separator") + 
                                                        sampleFileName + shExt);
                        } // try
                        catch ( FileNotFoundException fnf ) {
                                // just try bat
                                String batExt = ".bat";
                                // delete later looks for both the bare name and the .bat name,
                                // matching the two names this method can create.
                                cluExt = ".bat";
                                sampleFile = 
                                        new FileInputStream( 
                                                        dirName + 
                                                        System.getProperty("file.separator") + 
                                                        sampleFileName + batExt);
                        } // catch
                        // FileOutputStream creates or truncates the target before the sample is
                        // read, so an existing script of that name is replaced.
                        cluScriptFile = 
                                new FileOutputStream( 
                                                dirName + 
                                                System.getProperty("file.separator") + 
                                                cluName + cluExt);
                        // read the sample file content into a string
                        String fileContent = new String();
                        // The sample is read in 1024-byte chunks, and each chunk is decoded with
                        // the platform default charset.
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        // read returns -1 at end of stream, which ends the loop; a zero-byte read
                        // adds nothing and reads again.
                        while ( count >= 0 ) {
                                count = sampleFile.read(buffer);
                                if ( count > 0 ) {
                                        fileContent += new String(buffer, 0, count);
                                } // if ( count > 0 )
                        } // while ( count >= 0 )
                        
                        // now replace the string 
                        String patern = "CLU_CMDL=";
                        // Only the first occurrence is used, and the name is inserted right after
                        // the '=': "CLU_CMDL=\n" becomes "CLU_CMDL=foo\n" for command foo.
                        int pos = fileContent.indexOf( patern );
                        // The pattern must be at a position above zero for the name to be
                        // inserted; otherwise the else branch sets 3001.
                        if ( pos > 0 ) {
                                String cluFileContent = 
                                        fileContent.substring(0, pos + patern.length()) +
                                        cluName + 
                                        fileContent.substring(pos + patern.length());
                                // make the new file from all this stuff
                                byte[] contentInBytes = new byte[cluFileContent.length()];
                                // Each char is cast to a byte, which keeps only its low 8 bits, so
                                // the output matches the sample for single-byte text.
                                for(int i = 0; i < contentInBytes.length; i++)
                                {
                                        contentInBytes[i] = (byte)cluFileContent.charAt(i);
                                }
                                // The whole script is written in one call; closing happens in the
                                // finally block.
                                cluScriptFile.write(contentInBytes);
                        } // if ( pos > 0 )
                        else {
                                // Status false makes performRegistration return before it touches
                                // the registry.
                                setResult(3001, "failed to create the script file - " +
                                                                                "sample file not found");
                                status = false;
                        } // else                 
                } // try
                catch (Exception e) {
                        // Any failure to open, read or write ends here, including a missing .bat
                        // sample after the .sh lookup failed; the message shown is the one from
                        // the root cause that Exceptions.getRoot returns.
                        logcat.error(e, e);
                        setResult(3001, "failed to create the script file\n" +
                                                                        Exceptions.getRoot(e).getMessage());                    
                        status = false;
                } // catch
                finally {
                        // The two closes are in separate try blocks, so a failure closing the
                        // sample does not stop the script from being closed.
                        try {
                                if ( sampleFile != null ) sampleFile.close();
                        } // try
                        catch (IOException e) {
                                // A close failure overrides an earlier success, setting 3001 and
                                // making the method return false.
                                logcat.error(e, e);
                                setResult(3001, "failed to create the script file\n" +
                                               Exceptions.getRoot(e).getMessage());                     
                                status = false;                         
                        }
                        
                        try {
                                // chmod runs whenever the script stream was opened, even when
                                // writing failed.
                                if ( cluScriptFile != null ) {
                                        cluScriptFile.close();
                                        // exec starts chmod and does not wait for it; a failure to
                                        // start it, such as on a system without chmod, is only
                                        // logged and does not change status.
                                        try{
                                                // pass the path as a single argument
                                                Runtime.getRuntime().exec
                                                        (new String[] {"chmod", "755",
                                                        dirName + 
                                                        System.getProperty("file.separator") + 
                                                        cluName + cluExt});
                                        }catch(Exception e){
                                                logcat.error("error during chmod", e);
                                        }
                                }
                        } // try
                        catch (IOException e) {
                                logcat.error(e, e);
                                setResult(3001, "failed to create the script file\n" +
                                                Exceptions.getRoot(e).getMessage());                    
                                status = false;                         
                        }
                } // finally                      

                // True only when no step above set a 3001 result.
                return status;
        } // copyAndReplace()
        /**
         * delete the cl command file
         */ 
        private void
        delete(String dirName, String cluName) {
                // Both script names are tried because copyAndReplace can create either one.
                File cluScriptFile = null;
                try {
                        cluScriptFile = 
                                new File
                                        ( dirName +
                                        System.getProperty("file.separator") + 
                                        cluName);
                        // Each file is deleted only when it exists and is a regular file, so a
                        // directory with that name is left alone.
                        if(cluScriptFile.exists() && cluScriptFile.isFile())
                        {
                                // The boolean returned by delete is ignored, so a file that cannot
                                // be deleted does not change the operation result.
                                cluScriptFile.delete();
                        }
                        File batScriptFile = 
                                new File
                                        ( dirName +
                                        System.getProperty("file.separator") + 
                                        cluName + ".bat");
                        if(batScriptFile.exists() && batScriptFile.isFile())
                        {
                                batScriptFile.delete();
                        }
                }
                catch (Exception e) {
                        // Exceptions are only logged, so the result already set by
                        // performUnRegistration stands.
                        logcat.error(e, e);
                }
        }
        /**
         * run only the register operation from within the code.
         * @param argCommandName  the command name
         * @param argClassName the class name
         * @param argIsHidden should the command be hidden
         * @return true for success, false otherwise
         */ 
        public static boolean
        registerCommand(String argCommandName, String argClassName, boolean argIsHidden) {
                // Logs before running so the command name and class appear in the log even when
                // registration fails.
                logcat.info("registering command " + argCommandName + " at class " + argClassName + 
                                (argIsHidden ? " (hidden)" : " (not-hidden)"));
                // No jar, not verbose and no class check, so only the script and the registry
                // entry are created.
                CluRegisterOperation oper = 
                                new CluRegisterOperation(  argCommandName, 
                                                                                        null, 
                                                                                        argClassName, 
                                                                                        argIsHidden,
                                                                                        false,
                                                                                        false);
                // A null session is enough because registration never uses it.
                oper.run(null);
                // Only 3001 counts as failure; this is the code that every failure path of
                // registration sets.
                if ( oper.getResult() == 3001 ) {
                        logcat.error("failed to register operation: " + oper.getResultString());
                        return false;   
                }

                // Reached when the result is not 3001, which includes success with 3000.
                return true;    
        } // registerCommand()
        /**
         * run only the unregister operation from within the code.
         * @param argCommandName  the command name
         * @return true for success, false otherwise
         */ 
        public static boolean
        unRegisterCommand(String argCommandName) {
                // Same pattern as registerCommand, using the unregistering constructor.
                logcat.info("un-registering command " + argCommandName);
                CluRegisterOperation oper = 
                                new CluRegisterOperation(  argCommandName,
                                                                                        false);
                // The session is null here too, since unregistering only touches the registry and
                // the bin directory.
                oper.run(null);
                // Unregistering a name that is not registered sets 3001, so it returns false even
                // though any leftover script was deleted.
                if ( oper.getResult() == 3001 ) {
                        logcat.error("failed to un-register operation: " + oper.getResultString());
                        return false;   
                }

                return true;    
        } // unRegisterCommand()
        /**
         * command line entry for registering or unregistering a command
         */
        public static void
        main(String[] args) {
                // cluregister register <command> <class> <isHidden>
                // cluregister unregister <command>
                if ( (args.length == 0)||
                        ((args[0].compareToIgnoreCase("register") == 0)&&(args.length < 3))||
                        ((args[0].compareToIgnoreCase("unregister") == 0)&&(args.length < 2))||
                        (args[0].indexOf("register") < 0) ) {
                        // Usage is printed for no arguments, for register with fewer than three,
                        // for unregister with fewer than two, and for a first argument that does
                        // not contain "register" in lower case.
                        println("Usage: java com.lorsaza.management.clu.cmdl.clureg.CluRegisterOperation " +
                                                "register <command> <class> <isHidden>");
                        println("Usage: java com.lorsaza.management.clu.cmdl.clureg.CluRegisterOperation " +
                                                "unregister <command>");
                } // if ( args.length == 0 )
                else {
                        // The match ignores case, so "REGISTER foo C" also registers.
                        if ( args[0].compareToIgnoreCase("register") == 0 ) {
                                boolean hidden = false;
                                // Any fourth argument makes the command hidden, whatever its text:
                                // "register foo C false" still registers it as hidden.
                                if ( args.length > 3 ) hidden = true;
                                // args[1] and args[2] exist here because the usage check required
                                // at least three arguments for register.
                                if ( registerCommand(args[1], args[2], hidden) == false )
                                        println("register failed");
                        } // if ( args[0].compareToIgnoreCase("register") == 0 )
                        else {
                                // args[1] exists here because the usage check required at least
                                // two arguments for unregister.
                                if ( args[0].compareToIgnoreCase("unregister") == 0 )
                                        if ( unRegisterCommand(args[1]) == false )
                                                println("unregister failed");                    
                        }
                } // else 
        } // main()        
} // CluRegisterOperation
