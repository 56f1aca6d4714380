package com.lorsaza.management.clu.cmdl.userlog;

import com.lorsaza.management.api.UserLogApi;
import com.lorsaza.management.api.UserLogApiFactory;
import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This class represents the userlog operations: extracting the user log from the
 * remote agent into a local file, clearing the user and debug logs, setting or
 * clearing the priority of a debug log category, and writing a local file to the clu log.
 * <p>The following agent operations are called to perform the operations:
 * <ul>
 * <li> extractUserLog (through {@link UserLogApi})
 * <li> clearUserLog (through {@link UserLogApi})
 * <li> getExtractUserLogProgress
 * <li> clearLogs
 * <li> clearCategoryPriority
 * <li> setcategoryPriority
 * </ul>
 */
public class UserLogOperation extends Operation {
    /**
     * Category logger for this class; writeToCLULog sends every line of the input file to it.
     */
    private static Logger logcat = Logger.getLogger(UserLogOperation.class);

    /** operation type to extract user log to file */
    public static final int OPERATION_EXTRACT = 0;

    /** operation type to clear user log */
    public static final int OPERATION_RESET = 1;

    /** operation type to clear debug log */
    public static final int OPERATION_RESET_DBG = 2;

    /** operation type to set the priority of debug log category */
    public static final int OPERATION_SET_DBG_CATEGORY = 3;

    /** operation type to clear debug log category */
    public static final int OPERATION_RESET_DBG_CATEGORY = 4;

    /** operation type to write the content of an input file to the clu log */
    public static final int OPERATION_WRITE_FILE_TO_CLU_LOG = 5;

    /**
     * -1 matches no OPERATION_* constant, so run() does nothing until a type is set by the
     * constructor.
     */
    private int myOperationType = -1;

    private UserLogParser myParser = null;

    /**
     * Convenient constructor that creates the operation with the given operation type
     */
    public UserLogOperation(int argOperationType, UserLogParser argParser)
    {
        // Uses a fresh default handler for each operation instance.
        this(argOperationType, argParser, new OperationExceptionHandler());
    }

    /**
     * Creates the operation with the operation type and exception handler.
     */
    public UserLogOperation(int argOperationType, UserLogParser argParser,
                            OperationExceptionHandler argExceptionHandler)
    {
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }

    /**
     * If this operation needs a session to the agent. Writing a file to the
     * clu log needs none; otherwise the superclass decides.
     */
    public boolean needsSessionToAgent() {
        // Only this operation is known to need no agent; every other type follows the superclass
        // rule.
        if (myOperationType == OPERATION_WRITE_FILE_TO_CLU_LOG)
            return false;

        return super.needsSessionToAgent();
    }
        /**
     * Run the operation.
     * Implementation sub classes should not throw any exception. If there is any error,
     * operation result, return code and message should be set accordingly.
     * @param argSession the session object to the remote agent if {@link #needsSessionToAgent()} returns true. Otherwise
     * the value of the argSession parameter is undefined.
     */
    public void run(SessionObject argSession)
    {
        boolean verbose = myParser.getVerbose();
        // A type not listed here falls through the switch without calling setResult.
        switch (myOperationType) {
            case OPERATION_EXTRACT :
                // The parser makes --extract require the destination file option, so this value is
                // expected to be present.
                File out = (File) myParser.getOptionValue(UserLogParser.OPTION_DEST_FILE);
                extractLog(argSession, out, verbose);
                break;
            case OPERATION_RESET :
                reset(argSession, verbose);
                break;
            case OPERATION_RESET_DBG :
                resetDbg(argSession, verbose);
                break;
            case OPERATION_SET_DBG_CATEGORY :
            {
                // Both values are required by the parser when -s is given; they are passed to the
                // agent unchecked.
                String category = (String) myParser.getOptionValue(UserLogParser.OPTION_CATEGORY);
                String priority = (String) myParser.getOptionValue(UserLogParser.OPTION_PRIORITY);
                setDbgLoggerPriority(argSession, verbose, category, priority);
                break;
            }
            case OPERATION_RESET_DBG_CATEGORY :
            {
                String category = (String) myParser
                        .getOptionValue(UserLogParser.OPTION_CATEGORY);
                resetDbgLogger(argSession, verbose, category);
                break;
            }
            case OPERATION_WRITE_FILE_TO_CLU_LOG :
            {
                // The parser makes --write-file-to-clu-log require the source file option.
                File in = (File) myParser.getOptionValue(UserLogParser.OPTION_SOURCE_FILE);
                writeToCLULog(argSession, in, verbose);
                break;
            }
        }
    }

    /**
     * Copies a local text file line by line into the clu log at INFO level; argSession is not
     * used.
     */
    void writeToCLULog(SessionObject argSession, File argIn, boolean argVerbose) {
        if (argVerbose)
            printInNewLine("write input file to clu log... ");
        // A missing path or a directory fails here with an exception, before any result code is
        // set.
        if (! argIn.isFile())
            throw new IllegalArgumentException(argIn.getAbsoluteFile() + " doesn't exist");
        try {
            BufferedReader input = new BufferedReader(new FileReader(argIn));
            try {
                String line = null;
                // Each line is logged separately, so an empty file logs nothing and still ends
                // with result 3000.
                while ((line = input.readLine()) != null) {
                    logcat.info(line);
                }
            } finally {
                // Closed in finally so the reader is released even if logging a line throws.
                input.close();
            }
            if (argVerbose)
                printInNewLine("done... ");
        }
        catch (IOException ex) {
            // The IOException message becomes the result message; the early return keeps 3000 from
            // overwriting it.
            setResult(3001, ex.getMessage());
            return;
        }
        setResult(3000);
    }

    /**
     * Extracts the agent's user log into argOut, given as an absolute path, while a progress line
     * polls the agent.
     */
    void extractLog(SessionObject argSession, File argOut, boolean argVerbose) {
        // start a progress line
        ProgressLine progressLine = new ProgressLine(
                "extracting the user log {0,number,percent} ",
                new UserLogProgressIndicator(argSession, argVerbose),
                500L);
        // Started before the blocking extract call so progress can be shown while the agent works.
        progressLine.start();
        if (argVerbose)
            printInNewLine("calling the agent to create user log ... ");

        try {
            UserLogApi api = UserLogApiFactory.createUserLogApi(argSession);
            // Blocks until the agent finishes; the path is resolved here, so relative names follow
            // this process's working directory.
            api.extractUserLog(argOut.getAbsolutePath());
            if (argVerbose)
                println("done");
            setResult( 3000);
        }
        catch (Exception e) {
            if (argVerbose) {
                println(Exceptions.getRoot(e).getMessage());
                e.printStackTrace();
            }
            // Any failure, including one from creating the API, is reported with the root cause
            // message.
            setResult(3001,
                      msgFormat.get("p3log.failToExtractLog",
                              new String[]{Exceptions.getRoot(e).getMessage()}));
        }
        finally {
            try {
                // Waits longer than the 500 ms poll period so at least one more poll can report
                // the final progress before cancelling. An interrupt is ignored.
                Thread.sleep(600L);
            } catch (Exception ex) {
            }
            progressLine.cancel();
            // Ends the line the progress display was rewriting, so later output starts on a fresh
            // line.
            println("");
        }
    }

    void reset(SessionObject argSession, boolean argVerbose) {
        if (argVerbose)
            printInNewLine("clearing the user log ... ");
        try {
            UserLogApi api = UserLogApiFactory.createUserLogApi(argSession);
            api.clearUserLog();
            if (argVerbose)
                println("done");
            setResult(3000);
        }
        catch (Exception e) {
            setResult(3001,
                      msgFormat.get("p3log.failToClearLog",
                              new String[]{"user",
                                           Exceptions.getRoot(e)
                                               .getMessage()}));
            // Logged with the full exception as well, since the result only carries the root
            // message.
            logcat.error(e, e);
        }
    }

    void resetDbg(SessionObject argSession, boolean argVerbose) {
        if (argVerbose)
            printInNewLine("clearing the debug log ... ");
        try {
            // Calls clearLogs on the LOG4J MBean with no arguments, so both argument arrays are
            // null.
            argSession.invoke(MBeanNames.LOG4J, "clearLogs", null, null);
            if (argVerbose)
                println("done");
            setResult(3000);
        }
        catch (Exception e) {
            setResult(3001,
                      msgFormat.get("p3log.failToClearLog",
                              new String[]{"debug",
                                           Exceptions.getRoot(e)
                                               .getMessage()}));
            logcat.error(e, e);
        }
    }

    void resetDbgLogger(SessionObject argSession, boolean argVerbose, String category) {
        if (argVerbose)
            printInNewLine("clearing the debug log category " + category);
        try {

            // The signature array must match the argument types for the MBean operation to be
            // resolved.
            argSession.invoke(MBeanNames.LOG4J,
                              "clearCategoryPriority",
                              new Object[]{category},
                              new String[]{"java.lang.String"});
            if (argVerbose)
                println("done");
            setResult(3000);
        }
        catch (Exception e) {
            setResult(3001,
                      msgFormat.get("p3log.failToClearCat",
                              new String[]{category,
                                           Exceptions.getRoot(e)
                                               .getMessage()}));
            logcat.error(e, e);
        }
    }

    void setDbgLoggerPriority(SessionObject argSession, boolean argVerbose,
                              String category, String priority) {
        if (argVerbose)
            printInNewLine("setting the debug log category " + category + " to " + priority);
        try {

            // Category and priority are passed as two strings in this order; the operation name is
            // spelled with a lowercase "c".
            argSession.invoke(MBeanNames.LOG4J,
                              "setcategoryPriority",
                              new Object[]{category, priority},
                              new String[]{"java.lang.String", "java.lang.String"});
            if (argVerbose)
                println("done");
            setResult(3000);
        }
        catch (Exception e) {
            setResult(3001,
                      msgFormat.get("p3log.failToSetPriority",
                              new String[]{category, priority,
                                           Exceptions.getRoot(e)
                                               .getMessage()}));
            logcat.error(e, e);
        }
    }

    /**
     * A ProgressIndicator implementation for extract user log progress
     */
    public class UserLogProgressIndicator  implements ProgressIndicator {
        /**
         * Session used on every poll; it is the same one handed to the extract call.
         */
        SessionObject mySession = null;
        boolean myVerbose = false;

        /**
         * Constructor of UserLogProgressIndicator
         * @param argSession session to the agent
         * @param argVerbose turn verbose mode if true
         */
        public UserLogProgressIndicator(SessionObject argSession, boolean argVerbose) {
            mySession = argSession;
            myVerbose = argVerbose;
        }

        /**
         * implements getProgress method as part of the ProgressIndicator interface
         * @return current progress, or 0 if the agent could not be polled
         */
        public double getProgress() {
            if (myVerbose)
                printInNewLine("polling the agent on log file extract progress ... ");
            try {
                Double progress = (Double) mySession.invoke(MBeanNames.USER_LOG,
                                                            "getExtractUserLogProgress",
                                                            null,
                                                            null);
                if (myVerbose)
                    println("done");
                // A null or non-Double reply throws here and is handled by the catch below as 0.
                return progress.doubleValue();
            } catch (Exception e) {
                if (myVerbose) {
                    println("ERROR - operation getExtractLogProgress failed");
                    println(Exceptions.getRoot(e).getMessage());
                    e.printStackTrace();
                }
                // Failure is reported as 0 progress instead of thrown, so a failed poll does not
                // stop the progress line.
                return 0.0D;
            }

        }
    }    
}
