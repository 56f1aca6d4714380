/*
 * Carries out the SM configurator's command-line operations against a running SM through an RPC
 * session. run switches on the operation code fixed at construction, reads that operation's
 * options from the SmConfParser, and calls one private handler. Each handler invokes MBean
 * operations or reads MBean attributes, prints what it finds, and records success or failure with
 * the inherited setResult. Remote-call exceptions are turned into a failure result carrying the
 * root cause message, and are logged in full. The resync handlers raise the session's operation
 * timeout, and run restores the original value when it finishes. A configuration load can be
 * followed by copying the local config directory to a remote SM and loading it there, and
 * support-file extraction shows progress by polling the agent through the nested
 * ProgressIndicator.
 */
package com.lorsaza.management.clu.cmdl.smconf;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.OperationalStateManagementApi;
import com.lorsaza.management.api.OperationalStateManagementApiFactory;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.cmdlineutils.ProgressSpinner;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.InactiveSubsRemoval;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SmmTechnicianApi;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

/**
 * This class implements a set operations that can be performed with Sm configurator.
 * (sm configurator interacts with SMM and with Agent).
 */
public class SmConfOperation extends Operation {
    /**
     * Adds no behaviour and returns exactly what Operation's toString returns.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Shared by all instances and by the nested progress indicator's enclosing class. Most
     * handlers log the full exception here, while the user sees only the root cause message passed
     * to setResult.
     */
    private static Logger logcat = Logger.getLogger(SmConfOperation.class);

    /**
     * Platform line separator used when printing database setup errors, the critical-error hint
     * and the start of the override error list. overrideConfiguration still ends each listed error
     * with a plain '\n'.
     */
    private static final String NEWLINE = System.getProperty("line.separator");;

    /**
     * SM resync operation
     * with argument: SE unit name.
     */
    public static final int OPERATION_RESYNC = 0;

    /**
     * Show SM status
     * (state, SE-SM synch info).
     */
    public static final int OPERATION_SHOW = 1;

    /**
     * Load configuration to SM
     * (from .cfg with the name received in argument).
     */
    public static final int OPERATION_LOAD_CONFIG = 2;

    /**
     * Show SM version.
     */
    public static final int OPERATION_VERSION = 3;

    /**
     * Show status.
     */
    public static final int OPERATION_STATUS = 4;

    /**
     * Stop SM agent operation.
     */
    public static final int OPERATION_STOP = 5;

    /**
     * Restart SM agent operation.
     */
    public static final int OPERATION_RESTART = 6;

    /**
     * Show current configuration operation.
     */
    public static final int OPERATION_SHOW_CFG = 7;

    /**
     * Export current configuration operation.
     */
    public static final int OPERATION_EXPORT_CFG = 8;

    /**
     * Override current configuration operation.
     */
    public static final int OPERATION_OVERRIDE_CFG = 9;

    /**
     * Set LEG enable flag.
     */
    public static final int OPERATION_LEG_CONTROL = 10;

    /**
     * Show statistics counters.
     */
    public static final int OPERATION_SHOW_STATS = 11;

    /**
     * Reset statistics counters.
     */
    public static final int OPERATION_RESET_STATS = 12;

    /**
     * Reset status.
     */
    public static final int OPERATION_RESET_STATUS = 13;

    /**
     * Set logging flag.
     */
    public static final int OPERATION_SET_LOGGING = 14;

    /**
     * Show the summary of current statistics counters, rate and peak.
     */
    public static final int OPERATION_SHOW_STATS_VARS = 15;

    /**
     * Resync to ALL SEs.
     */
    public static final int OPERATION_RESYNC_ALL = 16;

    /**
     * Create support file.
     */
    public static final int OPERATION_SUPPORT_FILE = 17;

    /**
     * Routes to setDebug, which reads the package, level and optional NE name options from the
     * parser itself instead of receiving them from run.
     */
    public static final int OPERATION_SET_DEBUG = 18;

    /**
     * Routes to resetDebug. The optional NE name option decides whether the SMM MBean or the LOG4J
     * MBean is reset.
     */
    public static final int OPERATION_RESET_DEBUG = 19;

    /**
     * Loads the subscriber properties in SM
     */
    public static final int OPERATION_LOAD_SUBAWARE_PROPS = 20;

    /**
     * Set once by the constructor and read by needsSessionToAgent and run. A value outside the
     * declared codes, including this initial -1, reaches run's empty default branch, so no handler
     * runs and no result is set.
     */
    private int myOperationType = -1;

    /**
     * Supplies every option value and the verbose flag. Callers cast each value to the type the
     * option is expected to hold, such as File for source and destination files, String for names
     * and modes, Boolean for flags and Object[] for the remote target.
     */
    private SmConfParser myParser = null;

    /**
     * Stores max buffer size when sending and copying files.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Prpc port to connect to remote server for copying config.
     */
    private static final int PRPC_PORT = 14374;

    /**
     * Default number of days for 1 month.
     */
    private static final int DAYS_PER_MONTH = 30;

    /**
     * Default number of days for 1 week.
     */
    private static final int DAYS_PER_WEEK = 7;

    /**
     * Default number of minutes for 1 hour.
     */
    private static final int MIN_PER_HOUR = 60;

    /**
     * Default number of seconds per minute.
     */
    private static final int SEC_PER_MIN = 60;

    /**
     * Default number of days for 1 year.
     */
    private static final int DAYS_PER_YEAR = 365;

    /**
     * Hours per day.
     */
    private static final int HOURS_PER_DAY = 24;

    /**
     * Milliseconds per second.
     */
    private static final int MILLI_PER_SEC = 1000;

    /**
     * The spin of the progress spinner in millis.
     */
    private static final int SPINNER_UPDATE_TIMEOUT = 100;

    /**
     * Resync basic timeout.
     */
    private static final long RESYNC_BASIC_TIMEOUT = 15 * SEC_PER_MIN * MILLI_PER_SEC;

    /**
     * Time to wait before cancelling the progress line, in millis.
     */
    private static final int SLEEP_PERIOD = 600;

    /**
     * The resolution of the progress bar in Millis.
     */
    private final static int EXTRACT_SUPPORT_FILE_PROGRESS_PERIOD = 500;

    /**
     * C'tor.
     * @param argOperationType defines the type of operation to be performed
     * @param argParser defines the arguments of the operation to perform
     */
    public SmConfOperation(int argOperationType, SmConfParser argParser) {
        // Builds a fresh OperationExceptionHandler for callers that do not supply one, then
        // delegates to the three-argument constructor.
        this(argOperationType, argParser, new OperationExceptionHandler());
    }

    /**
     * C'tor.
     * @param argOperationType defines the type of operation to be performed
     * @param argParser defines the arguments of the operation to perform
     * @param argExceptionHandler Operation's exceptions handler.
     */
    public SmConfOperation(int argOperationType, SmConfParser argParser,
            OperationExceptionHandler argExceptionHandler) {
        // Passes the exception handler to Operation and keeps the operation code and parser
        // unchanged for run to use later.
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }

    /**
     * Returns a boolean indicating whether the operation requires a session to
     * the agent.
     * @return Returns a boolean indicating whether the operation requires a
     * session to the agent.
     */
    public boolean needsSessionToAgent() {
        // Only the version query works without an agent session, because showVersion reads the
        // installed version locally from UMVersion. Every other code, including unknown ones,
        // reports that a session is needed.
        switch (myOperationType) {
        case OPERATION_VERSION:
            return false;

        default:
            return true;
        }
    }

    /**
     * Run operation.
     * @param argSession session object that can be used to make operation
     */
    public void run(SessionObject argSession) {
        // The value -1 stands for no session. The resync handlers compare it against their basic
        // timeout, and the finally block restores it only when a session exists.
        long origTimeout = -1; // no timeout
        if (argSession != null) {
            // The session must be an RpcSessionObjectImpl. This cast runs before the try block, so
            // a session of another type throws ClassCastException straight to the caller.
            origTimeout =
                ((RpcSessionObjectImpl) argSession).getOperationTimeout();
        }

        // Exceptions that escape a branch are only logged by the catch below. They are not turned
        // into a failure result, so the result stays whatever the handler last set.
        try {
            File f;

            switch (myOperationType) {
            case OPERATION_RESYNC:
                // The NE name is passed through unchecked; resyncSe puts it into its progress and
                // failure messages.
                String name =
                    (String) myParser.getOptionValue(SmConfParser.OPTION_NE_NAME);
                resyncSe(argSession, name, myParser.getVerbose(), origTimeout);
                break;

            case OPERATION_SHOW:
                show(argSession, myParser.getVerbose());
                break;

            case OPERATION_LOAD_CONFIG:
                // Only the file's last name component reaches the agent, not the directory the
                // user typed. When the source file option is absent, loadConfig receives a null
                // file name.
                f = (File) myParser.getOptionValue(SmConfParser.OPTION_SOURCE_FILE);
                String fileName = (f == null) ? null : f.getName();
                boolean ignore = false;
                // Ignoring warnings defaults to false when the option is absent. The same flag is
                // reused for the remote load.
                if (myParser.getOptionValue(SmConfParser.OPTION_IGNORE_WARNINGS) != null) {
                    ignore =
                        ((Boolean) myParser.getOptionValue(SmConfParser.OPTION_IGNORE_WARNINGS))
                            .booleanValue();
                }
                loadConfig(argSession, myParser.getVerbose(), fileName, ignore);
                // to remote command addon
                Object[] remote =
                    (Object[]) myParser.getOptionValue(SmConfParser.OPTION_REMOTE);
                // The copy to a remote SM is attempted only after the local load recorded
                // RESULT_SUCCESS. Errors or unignored warnings locally therefore stop the remote
                // step.
                if ((remote != null)
                        && (getResult() == Operation.RESULT_SUCCESS)) {
                    println("configuration loaded on local SM");
                    loadConfigToRemote(argSession, remote, myParser
                        .getVerbose(), ignore);
                }
                // end of to remote
                break;

            case OPERATION_VERSION:
                showVersion(myParser.getVerbose());
                break;

            case OPERATION_STATUS:
                boolean detail = false;
                if (myParser
                    .getOptionValue(SmConfParser.OPTION_STATUS_DETAIL) != null) {
                    detail =
                        ((Boolean) myParser.getOptionValue(SmConfParser.OPTION_STATUS_DETAIL))
                            .booleanValue();
                }
                showStatus(argSession, detail, myParser.getVerbose());
                break;

            case OPERATION_STOP:
                stopAgent(argSession);
                break;

            case OPERATION_RESTART:
                restartAgent(argSession);
                break;

            case OPERATION_SHOW_CFG :
                showConfiguration(argSession, myParser.getVerbose());
                break;

            case OPERATION_EXPORT_CFG :
                // As with loading, only getName() of the destination File is sent, so any
                // directory part the user gave is dropped before the agent sees it.
                f = (File) myParser.getOptionValue(SmConfParser.OPTION_DEST_FILE);
                exportConfiguration(argSession, myParser.getVerbose(), f
                    .getName());
                break;

            case OPERATION_OVERRIDE_CFG :
                f = (File) myParser.getOptionValue(SmConfParser.OPTION_SOURCE_FILE);
                overrideConfiguration(argSession, myParser.getVerbose(), f
                    .getName());
                break;

            case OPERATION_LEG_CONTROL :
                // The raw string goes to enableLEGs, which treats only "on" as enabling and any
                // other value as disabling.
                String legMode =
                    (String) myParser.getOptionValue(SmConfParser.OPTION_LEG_CONTROL);
                enableLEGs(argSession, myParser.getVerbose(), legMode);
                break;

            case OPERATION_SHOW_STATS :
                showStatistics(argSession, myParser.getVerbose());
                break;

            case OPERATION_RESET_STATS :
                resetStatistics(argSession, myParser.getVerbose());
                break;

            case OPERATION_RESET_STATUS :
                resetStatus(argSession, myParser.getVerbose());
                break;

            case OPERATION_SET_LOGGING :
                String mode =
                    (String) myParser
                        .getOptionValue(SmConfParser.OPTION_LOGGING);
                setLogging(argSession, myParser.getVerbose(), mode);
                break;

            case OPERATION_SHOW_STATS_VARS :
                // A suffix option takes precedence. Only when it is absent is the prefix option
                // used, through the prefix lookup; both paths go to showStatsVars with the
                // matching search flag.
                String suffix = (String)
                    myParser.getOptionValue(SmConfParser.OPTION_STATS_SUFFIX);
                if (suffix != null) {
                    showStatsVars(argSession, suffix, false, myParser
                        .getVerbose());
                } else {
                    String prefix = (String) myParser
                        .getOptionValue(SmConfParser.OPTION_STATS_PREFIX);
                    showStatsVars(argSession, prefix, true, myParser
                        .getVerbose());
                }
                break;

            case OPERATION_RESYNC_ALL :
                // origTimeout is passed on so resyncAll can keep a session timeout longer than its
                // basic fifteen minutes.
                resyncAll(argSession, myParser.getVerbose(), origTimeout);
                break;

            case OPERATION_SUPPORT_FILE :
                // Unlike export, the full File is passed here; extractSupportFile sends its
                // absolute path to the agent.
                File destFile = (File) myParser
                    .getOptionValue(SmConfParser.OPTION_DEST_FILE);
                extractSupportFile(argSession, destFile, myParser.getVerbose());
                break;

            case OPERATION_SET_DEBUG :
                setDebug(argSession);
                break;

            case OPERATION_RESET_DEBUG :
                resetDebug(argSession);
                break;

            case OPERATION_LOAD_SUBAWARE_PROPS :
                loadSubAwarePropsInSM(argSession, myParser.getVerbose());
                break;
                
            // Unknown codes do nothing here and set no result.
            default:

            }
        } catch (Exception e) {
            // Logged with the exception as both message and throwable, so the stack trace is
            // recorded.
            logcat.error(e, e);
        } finally {
            // The resync handlers raise the session timeout through setOperationTimeout. Restoring
            // origTimeout here, even when a branch throws, keeps the longer value from carrying
            // over into later calls on the same session.
            if (argSession != null) {
                ((RpcSessionObjectImpl) argSession)
                    .setOperationTimeout(origTimeout);
            }
        }
    }

    /**
     * Triggers the SSU MBean's loadConfigToSM with no arguments. Success is recorded as soon as
     * the invoke returns, and any exception becomes a failure result with its root cause message.
     */
    private void loadSubAwarePropsInSM(
        SessionObject argSession,
        boolean argVerbose) {
        
        if(argVerbose){
            printInNewLine("Loading the subscriber properties to SM");
        }
        try {
            argSession.invoke(
                MBeanNames.SSU, "loadConfigToSM", null, null);
            setResult(Operation.RESULT_SUCCESS);
        } catch (Exception ex) {
            String message = Exceptions.getRoot(ex).getMessage();
            logcat.error(ex, ex);
            setResult(Operation.RESULT_FAILURE, message);
        }
    }

    /**
     * Reads its own options from myParser instead of taking them from run. Without an NE name it
     * changes a log4j category priority through the LOG4J MBean; with one it asks the SMM MBean to
     * set the debug level for that NE.
     */
    private void setDebug(SessionObject argSession) {
        boolean argVerbose = myParser.getVerbose();
        if (argVerbose) {
            printInNewLine("Processing setDebug ");
        }
        try {
            // Kept as a short because the LOG4J call declares that parameter as "short". The SMM
            // branch does not send it.
            short loggingSystem = 0; //(0 is for log4j 1 is for jlf)
            String packageName =
                (String) myParser.getOptionValue(SmConfParser.OPTION_PACKAGE);
            String debugLevel =
                (String) myParser.getOptionValue(SmConfParser.OPTION_DEBUG_LEVEL);
            String seName =
                (String) myParser.getOptionValue(SmConfParser.OPTION_NE_NAME);
            // Any NE name switches to the SMM path, for example "se1" makes loggingSystem 1.
            if (seName != null) {
                loggingSystem = 1;
            }
            // With no level option, "debug" is used, so a bare package option turns on debug
            // output for that package.
            if (debugLevel == null) {
                debugLevel = "debug";
            }
            if (argVerbose) {
                printInNewLine("Debug to packageName : " + packageName);
                printInNewLine("Debug Level to packageName : " + debugLevel);
            }
            // The signature arrays must match the Object arrays position by position. Here the
            // short is boxed automatically and declared as "short".
            if (loggingSystem == 0) {
                argSession.invoke(
                    MBeanNames.LOG4J,
                    "setCategoryPriority",
                    new Object[] { packageName, debugLevel, loggingSystem },
                    new String[] {
                        "java.lang.String",
                        "java.lang.String",
                        "short" });

            } else {
                argSession.invoke(
                    MBeanNames.SMM,
                    "setDebugLevel",
                    new Object[] { packageName, debugLevel, seName },
                    new String[] {
                        "java.lang.String",
                        "java.lang.String",
                        "java.lang.String" });

            }
            setResult(Operation.RESULT_SUCCESS);
        } catch (Exception ex) {
            String message = Exceptions.getRoot(ex).getMessage();
            logcat.error(ex, ex);
            setResult(Operation.RESULT_FAILURE, message);
        }

    }
    
    /**
     * Mirrors setDebug. With no NE name it calls resetDebug on the LOG4J MBean with a zero short;
     * with one it calls resetDebugLevel on the SMM MBean for that NE. Success or the root cause
     * failure is recorded the same way.
     */
    private void resetDebug(SessionObject argSession) {
        boolean argVerbose = myParser.getVerbose();
        if (argVerbose) {
            printInNewLine("Processing resetDebug ");
        }
        try {
            short loggingSystem = 0; //(0 is for log4j 1 is for jlf)
            String seName =
                (String) myParser.getOptionValue(SmConfParser.OPTION_NE_NAME);
            if (seName != null) {
                loggingSystem = 1;
            }
            // The short is boxed into the Object array and declared as "short", matching the LOG4J
            // branch of setDebug.
            if (loggingSystem == 0) {
                argSession.invoke(
                    MBeanNames.LOG4J,
                    "resetDebug",
                    new Object[] { loggingSystem },
                    new String[] { "short" });
            } else {
                argSession.invoke(
                    MBeanNames.SMM,
                    "resetDebugLevel",
                    new Object[] { seName },
                    new String[] { "java.lang.String" });
            }
            setResult(Operation.RESULT_SUCCESS);
        } catch (Exception ex) {
            String message = Exceptions.getRoot(ex).getMessage();
            logcat.error(ex, ex);
            setResult(Operation.RESULT_FAILURE, message);
        }

    }

    /**
     * call agent build information file
     * prints pregress bar 
     */
    void extractSupportFile(
        SessionObject argSession,
        File argOut,
        boolean argVerbose) {

        // The pattern formats each polled value as a percentage, so a progress of 0.25 shows as
        // 25%. Values come from SupportFileProgressIndicator.getProgress, which is called every
        // EXTRACT_SUPPORT_FILE_PROGRESS_PERIOD, 500 ms.
        ProgressLine progressLine = new ProgressLine(
            "extracting the support file {0,number,percent} ",
            new SupportFileProgressIndicator(argSession, argVerbose),
            EXTRACT_SUPPORT_FILE_PROGRESS_PERIOD);

        // Started before the agent call so the line keeps updating while the agent builds the
        // file.
        progressLine.start();

        if (argVerbose) {
            printInNewLine("calling the agent to create support file ... ");
        }

        try {
            // The absolute path is sent so the agent writes to the same location the user named,
            // independent of any working directory.
            String fileName = argOut.getAbsolutePath();
            argSession.invoke(
                MBeanNames.AGENT_DELEGATE,
                "buildInformationFileAbsolute",
                new Object[] { fileName, Boolean.TRUE, Boolean.TRUE },
                new String[] {
                    BaseApi.STRING_CLASS_NAME,
                    BaseApi.BOOLEAN_CLASS_NAME,
                    BaseApi.BOOLEAN_CLASS_NAME });
            
            if (argVerbose) {
                println("done");
            }
            setResult(Operation.RESULT_SUCCESS);
        } catch (Exception e) {
            String message = Exceptions.getRoot(e).getMessage();
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3agent.operationFailed",
                    new String[] { "buildInformationFile", message }));
        } finally {
            try {
                // SLEEP_PERIOD of 600 ms is longer than the 500 ms poll period, so the progress
                // line gets at least one more period before it is cancelled. Interruption is
                // ignored.
                Thread.sleep(SLEEP_PERIOD);
            } catch (Exception e) {
            }
            // Runs on success and failure alike, followed by an empty println so later output
            // starts on a fresh line after the progress text.
            progressLine.cancel();
            println("");
        }
    }

    /**
    * Sets SM's logging flag.
    * @param argSession Session object
    * @param argVerbose Flag to set the verbose mode for operation
    * @return true if the operation succeeded false if not
    */
    private boolean setLogging(
        SessionObject argSession,
        boolean argVerbose,
        String loggingMode) {
        try {
            if (argVerbose) {
                printInNewLine("Setting logging flag to " + loggingMode + "...");
            }

            // Only the exact lowercase strings "on" and "off" are accepted. Null, "ON" or "yes"
            // fail with the invalid on/off message before any remote call is made.
            if ((loggingMode == null)
                || (!loggingMode.equals("on") && (!loggingMode.equals("off")))) {
                setResult(RESULT_FAILURE, msgFormat.get("p3sm.invalidOnOff", null));
                return false;
            }

            // After the check above, "on" maps to TRUE and "off" to FALSE, sent to the SMM MBean's
            // setLoggingEnabled as a primitive boolean.
            boolean mode = loggingMode.equals("on");
            // invoke setLoggingEnabled method
            argSession.invoke(
                MBeanNames.SMM,
                "setLoggingEnabled",
                new Object[] { mode ? Boolean.TRUE : Boolean.FALSE },
                new String[] { "boolean" });

            setResult(RESULT_SUCCESS);
            return true;
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("general.failToSetEx",
                    new String[] { "logon logging flag" }));
            return false;
        }
    }

    /**
     * Restart agent operation.
     * @param argSession session object
     * @return true if the operation succeeded false if not
     */
    private boolean restartAgent(SessionObject argSession) {
        println("Restarting the SM");

        try {
            // With no session, only a hint to start the SM is printed, and the method still falls
            // through to RESULT_SUCCESS and returns true. With a session, restartAgent is invoked
            // with int 0, and the reboot log is removed only if that invoke returns without
            // throwing.
            if (argSession == null) {
                println("SM is down, use p3sm --start");
            } else {
                // restart SM
                argSession.invoke(
                    MBeanNames.AGENT_DELEGATE,
                    "restartAgent",
                    new Object[] { new Integer(0)},
                    new String[] { "int" });

                // remove the reboot log file
                removeRebootLog();
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("p3sm.failedRestart",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        setResult(RESULT_SUCCESS);
        return true;
    }

    /**
     * Removes the reboot log file if exists.
     */
    private void removeRebootLog() {
        try {
            // The directory comes from the system property "com.lorsaza.filemanager.defaultPath",
            // joined to the name "reboot_log". Failures here are only logged, so they never change
            // the stop or restart result.
            File rebootLog = new File(System.getProperty(
                    "com.lorsaza.filemanager.defaultPath") + File.separator +
                "reboot_log");
            if (rebootLog.exists()) {
                rebootLog.delete();
            }
        } catch (Exception e) {
            logcat.error(e, e);
        }
    }

    /**
     * Stop agent operation.
     * @param argSession session object
     * @return true if the operation succeeded false if not
     */
    private boolean stopAgent(SessionObject argSession) {
        println("Stopping the SM");

        try {
            // A null session is treated as already stopped and reported as success. Otherwise the
            // agent delegate's commitSuicide is invoked with no arguments, and the reboot log is
            // removed afterwards.
            if (argSession == null) {
                println("SM is already down");
            } else {
                argSession.invoke(
                    MBeanNames.AGENT_DELEGATE,
                    "commitSuicide",
                    null,
                    null);

                // remove the reboot log file
                removeRebootLog();
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failedStop",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        setResult(RESULT_SUCCESS);
        return true;
    }

    /**
     * Resync operation for a single SE unit.
     * @param argSession session object
     * @param argSeName SE unit name
     * @param argVerbose Flag to set the verbose mode for operation
     * @return true if the operation succeeded false if not
     */
    private boolean resyncSe(
        SessionObject argSession,
        String argSeName,
        boolean argVerbose,
        long origTimeout) {

        // Resyncs one named SE through SmmTechnicianApi.synchronizeBox while a spinner runs. The
        // session timeout is raised first, and the spinner is cancelled on both the success and
        // the failure path before returning.
        if (argVerbose) {
            printInNewLine("resyncing SCE '" + argSeName + "' ... ");
        }
        
        // Spins every SPINNER_UPDATE_TIMEOUT, 100 ms, until cancel is called.
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_UPDATE_TIMEOUT);
        spinner.start();

        try {
            // call SE resync
            long timeout = RESYNC_BASIC_TIMEOUT;

            //create the api
            SmmTechnicianApi api =
                SmmApiFactory.createSmmTechnicianApi(argSession);
            // The timeout is the larger of RESYNC_BASIC_TIMEOUT (15 × 60 × 1000 = 900,000 ms) and
            // the session's original timeout. For example, an original of 60,000 ms becomes
            // 900,000 ms, an original of 1,200,000 ms is kept, and the -1 used for no session
            // gives 900,000 ms.
            if (origTimeout > timeout) {
                timeout = origTimeout;
            }

            // The raised timeout stays on the session until run's finally block puts origTimeout
            // back.
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);

            api.synchronizeBox(argSeName, false);

            setResult(RESULT_SUCCESS);
            if (argVerbose) {
                println("done");
            }
            
            // The spinner is cancelled before returning so its output stops; the catch block
            // cancels it as well.
            spinner.cancel();
            return true;
        } catch (Exception e) {
            spinner.cancel();
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failedSync",
                    new String[] {
                        argSeName,
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Calls the SM api to send a re-sync request to all configured SE units.
     * @param argSession session object
     * @param argVerbose Flag to set the verbose mode for operation
     * @return true if the operation succeeded false if not
     */
    private boolean resyncAll(
        SessionObject argSession,
        boolean argVerbose,
        long origTimeout) {
        if (argVerbose) {
            printInNewLine("resyncing all SCEs... ");
        }
        
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_UPDATE_TIMEOUT);
        spinner.start();

        try {
            // call SM resync
            long timeout = RESYNC_BASIC_TIMEOUT;

            //create the api
            SmmTechnicianApi api =
                SmmApiFactory.createSmmTechnicianApi(argSession);

            if (origTimeout > timeout) {
                timeout = origTimeout;
            }

            setOperationTimeout(timeout, myParser.getVerbose(), argSession);

            // A null reply means every SE was resynced. Any other string is the failure text,
            // which is logged and placed into the failure message.
            String res = api.synchronizeAllBoxes(false);
            if(res != null) {
                spinner.cancel();
                logcat.error(res);
                setResult(RESULT_FAILURE, 
                    msgFormat.get("p3sm.failedSyncAll", new String[] { res }));
                return false;
            }

            setResult(RESULT_SUCCESS);
            if (argVerbose) {
                println("done");
            }
            spinner.cancel();
            return true;
        } catch (Exception e) {
            spinner.cancel();
            logcat.error(e, e);
            setResult(RESULT_FAILURE, msgFormat
                .get("p3sm.failedSyncAll",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Shows SM status - SE synch info and SM start info.
     * @param argSession Session object
     * @param argVerbose Flag to set the verbose mode for operation
     * @return true if the operation succeeded false if not
     */
    private boolean show(SessionObject argSession, boolean argVerbose) {
        // Gathers data in five guarded steps: the resync configuration, the SMM attributes, the
        // Smm counters, the LEG enable flag and the agent up time. It prints the report only when
        // all five succeed. Each step that fails sets a failure result with its own message and
        // returns false, so nothing of the report is printed.
        if (argVerbose) {
            printInNewLine("getting the subscriber management module re-sync info ... ");
        }
        
        // The default is always overwritten when the first step succeeds, because that step
        // returns early on a missing or failed value.
        boolean performResyncOnReconnect = true;
        
        try {
            //create the api
            SmmTechnicianApi api =
                SmmApiFactory.createSmmTechnicianApi(argSession);
            Arguments resyncInfo = api.getSESyncConfiguration();
            // A missing performResyncOnReconnect entry is reported as a failure instead of
            // assuming a default.
            Boolean tmp = resyncInfo.getAsBoolean("performResyncOnReconnect");

            if (tmp == null) {
                setResult(
                    RESULT_FAILURE,
                    msgFormat.get("general.failToGet",
                        new String[] {
                            "some of the current resync mode info (performResyncOnReconnect)" }));
                return false;
            } 

            performResyncOnReconnect = tmp.booleanValue();    
            
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("general.failToGetEx",
                    new String[] {
                        "the current resync mode info",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        if (argVerbose) {
            printInNewLine("getting the subscriber management module attributes ... ");
        }

        Boolean pullMode = null;
        Boolean legSmlinkFailClearAllMappings = null;
        Integer legSmlinkFailTimeout = null;
        Boolean isExternalPullRegistered = null;
        Boolean isLogonLoggingEnabled = null;

        Long inactiveSubsRemovalInterval = null;
        Long inactiveSubsRemovalInactivityTimeout = null;
        Integer inactiveSubsRemovalRate = null;
        Boolean inactiveSubsRemovalIsEnabled = null;
        String inactiveSubsRemovalLastRunTimeStamp = null;

        Long autoLogoutInterval = null;
        Integer autoLogoutRate = null;
        Integer autoLogoutGracePeriod = null;
        Boolean isLogAutoLogouts = null;
        String autoLogoutLastRunTimeStamp = null;

        
        try {
            // All attributes are fetched in one call. The loop below matches the returned
            // Attribute names against this list, so a name added here also needs a branch there.
            AttributeList list = argSession.getAttributes(
                MBeanNames.SMM,
                new String[] {
                    "pullMode",
                    "linkFail.LegSm.ClearAllMappings",
                    "linkFail.LegSm.Timeout",
                    "isExternalPullRegistered",
                    "InactiveSubsRemoval.Interval",
                    "InactiveSubsRemoval.InactivityTimeout",
                    "InactiveSubsRemoval.Rate",
                    "InactiveSubsRemoval.isEnabled",
                    "InactiveSubsRemoval.lastRunTimeStamp",
                    "ExpirationLogout.Interval",
                    "ExpirationLogout.Rate",
                    "ExpirationLogout.GracePeriod",
                    "ExpirationLogout.lastRunTimeStamp",
                    "ExpirationLogout.logAutoLogouts",
                    "isLoggingEnabled",
                    });
            if (argVerbose) {
                println("done");
            }

            // Attributes come back in any order and unrecognised names are skipped. A requested
            // attribute that is not returned leaves its local variable null.
            if (list != null) {
                for (Iterator i = list.iterator(); i.hasNext();) {
                    Attribute attr = (Attribute) i.next();
                    String name = attr.getName();

                    if (name.equals("pullMode")) {
                        pullMode = (Boolean) attr.getValue();
                    } else if (
                        name.equals("linkFail.LegSm.ClearAllMappings")) {
                        legSmlinkFailClearAllMappings =
                            (Boolean) attr.getValue();
                    } else if (name.equals("linkFail.LegSm.Timeout")) {
                        legSmlinkFailTimeout = (Integer) attr.getValue();
                    } else if (name.equals("isExternalPullRegistered")) {
                        isExternalPullRegistered = (Boolean) attr.getValue();
                    } else if (name.equals("isLoggingEnabled")) {
                        isLogonLoggingEnabled = (Boolean) attr.getValue();
                    } else if (name.equals("InactiveSubsRemoval.Interval")) {
                        inactiveSubsRemovalInterval = (Long) attr.getValue();
                    } else if (
                        name.equals("InactiveSubsRemoval.InactivityTimeout")) {
                        inactiveSubsRemovalInactivityTimeout =
                            (Long) attr.getValue();
                    } else if (name.equals("InactiveSubsRemoval.Rate")) {
                        inactiveSubsRemovalRate = (Integer) attr.getValue();
                    } else if (
                        name.equals("InactiveSubsRemoval.isEnabled")) {
                        inactiveSubsRemovalIsEnabled =
                            (Boolean) attr.getValue();
                    } else if (
                        name.equals(
                            "InactiveSubsRemoval.lastRunTimeStamp")) {
                        inactiveSubsRemovalLastRunTimeStamp =
                            (String) attr.getValue();
                    } else if (
                        name.equals("ExpirationLogout.Interval")) {
                        autoLogoutInterval = (Long) attr.getValue();
                    } else if (name.equals("ExpirationLogout.Rate")) {
                        autoLogoutRate = (Integer) attr.getValue();
                    } else if (name.equals("ExpirationLogout.GracePeriod")) {
                        autoLogoutGracePeriod = (Integer) attr.getValue();
                    } else if (
                        name.equals("ExpirationLogout.logAutoLogouts")) {
                        isLogAutoLogouts = (Boolean) attr.getValue();
                    } else if (
                        name.equals(
                            "ExpirationLogout.lastRunTimeStamp")) {
                        autoLogoutLastRunTimeStamp =
                            (String) attr.getValue();
                    }
                }

                // The listed values must all be present, since the report dereferences several of
                // them without further checks.
                if (legSmlinkFailClearAllMappings == null
                    || legSmlinkFailTimeout == null
                    || pullMode == null
                    || isExternalPullRegistered == null
                    || isLogonLoggingEnabled == null
                    || inactiveSubsRemovalInterval == null
                    || inactiveSubsRemovalInactivityTimeout == null
                    || inactiveSubsRemovalRate == null
                    || inactiveSubsRemovalIsEnabled == null
                    || inactiveSubsRemovalLastRunTimeStamp == null
                    || autoLogoutInterval == null
                    || autoLogoutRate == null
                    || autoLogoutGracePeriod == null
                    || autoLogoutLastRunTimeStamp == null) {
                    setResult(
                        RESULT_FAILURE,
                        msgFormat
                            .get("general.failToGet",
                                new String[] { "the SM attributes" }));
                    return false;
                }
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("general.failToGetEx",
                    new String[] {
                        "the SM attributes",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }
        if (argVerbose) {
            printInNewLine("getting the subscriber management statistics counters ... ");
        }

        Long loginCount = null;
        Long logoutCount = null;
        Long autoLogoutCount = null;
        Long pullRequestsCount = null;

        try {
            // The counters lookup for the "Smm" prefix returns an Arguments array. Here only
            // element 0, the counts, is needed, so any non-empty array is accepted; showStatistics
            // also needs element 1.
            Arguments[] args =
                (Arguments[]) argSession
                    .invoke(MBeanNames.STATISTICS, "getCounters",
                        new Object[] { "Smm" }, new String[] { "java.lang.String" });
            if (args == null || args.length == 0) {
                setResult(RESULT_FAILURE, msgFormat
                    .get("general.failToGet",
                        new String[] { "the statistics counters" }));
                return false;
            }
            Arguments counts = args[0];
            if (argVerbose) {
                println("done");
            }
            loginCount = (Long) counts.get("Smm.loginCount");
            logoutCount = (Long) counts.get("Smm.logoutCount");
            autoLogoutCount = (Long) counts.get("Smm.autoLogoutCount");
            pullRequestsCount = (Long) counts.get("Smm.pullCount");

            if (loginCount == null
                || logoutCount == null
                || autoLogoutCount == null
                || pullRequestsCount == null) {
                setResult(
                    RESULT_FAILURE,
                    msgFormat.get("general.failToGet",
                        new String[] { "the statistics counters" }));
                return false;
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("general.failToGetEx",
                    new String[] {
                        "the statistics counters",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        boolean legsEnabled = true;
        try {
            if (argVerbose) {
                printInNewLine("getting the LEG enable status ... ");
            }
            // The reply is unboxed directly, so a null reply throws and is reported through the
            // catch below as a failure to read the LEG flag.
            Boolean enable =
                (Boolean) argSession.invoke(
                    MBeanNames.SMM,
                    "areLEGsEnabled",
                    null,
                    null);
            legsEnabled = enable.booleanValue();
            if (argVerbose) {
                println("done");
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "general.failToGetEx",
                    new String[] {
                        "the LEG enable flag status",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        StringBuffer upTime = new StringBuffer();
        try {
            if (argVerbose) {
                printInNewLine("getting the SM up time ... ");
            }
            // The up time is measured from the agent delegate's startupTime to the local clock of
            // this process.
            Date startupTime =
                (Date) argSession.getAttribute(
                    MBeanNames.AGENT_DELEGATE,
                    "startupTime");
            if (argVerbose) {
                println("done");
            }

            // build upTime string
            long upTimeInSec =
                (System.currentTimeMillis() - startupTime.getTime())
                    / MILLI_PER_SEC;

            // Divides the seconds into years of 365 days, months of 30 days, weeks, days, hours,
            // minutes and seconds, subtracting each unit's share before the next. For example,
            // 100,000 s yields 0 years, 0 months, 0 weeks, 1 day (86,400 s), leaving 13,600 s;
            // then 3 hours (10,800 s), leaving 2,800 s; then 46 minutes and 40 seconds.
            long tmp = upTimeInSec;

            // A year is 60 × 60 × 24 × 365 = 31,536,000 s, which still fits in the int product
            // before it is widened for the long division.
            long years =
                tmp
                    / (SEC_PER_MIN * MIN_PER_HOUR
                        * HOURS_PER_DAY
                        * DAYS_PER_YEAR);
            tmp -= years * (SEC_PER_MIN * MIN_PER_HOUR
                        * HOURS_PER_DAY
                        * DAYS_PER_YEAR);
            // Months use a fixed 30 days (2,592,000 s), so month and week counts are approximate
            // calendar units.
            long months =
                tmp
                    / (SEC_PER_MIN * MIN_PER_HOUR
                        * HOURS_PER_DAY
                        * DAYS_PER_MONTH);
            tmp -= months * (SEC_PER_MIN * MIN_PER_HOUR
                        * HOURS_PER_DAY
                        * DAYS_PER_MONTH);
            long weeks =
                tmp
                    / (SEC_PER_MIN * MIN_PER_HOUR
                        * HOURS_PER_DAY * DAYS_PER_WEEK);
            tmp -= weeks * (SEC_PER_MIN * MIN_PER_HOUR
                        * HOURS_PER_DAY * DAYS_PER_WEEK);
            long days =
                tmp / (SEC_PER_MIN * MIN_PER_HOUR * HOURS_PER_DAY);
            tmp -= days * (SEC_PER_MIN * MIN_PER_HOUR * HOURS_PER_DAY);
            long hours = tmp / (SEC_PER_MIN * MIN_PER_HOUR);
            tmp -= hours * (SEC_PER_MIN * MIN_PER_HOUR);
            long minutes = tmp / SEC_PER_MIN;
            long secs = tmp - (minutes * SEC_PER_MIN);

            // Zero units are left out, so 100,000 s prints "1 days 3 hours 46 minutes 40 seconds "
            // with a trailing space. An up time under one second prints an empty string.
            if (years > 0) {
                upTime.append(years + " years ");
            }
            if (months > 0) {
                upTime.append(months + " months ");
            }
            if (weeks > 0) {
                upTime.append(weeks + " weeks ");
            }
            if (days > 0) {
                upTime.append(days + " days ");
            }
            if (hours > 0) {
                upTime.append(hours + " hours ");
            }
            if (minutes > 0) {
                upTime.append(minutes + " minutes ");
            }
            if (secs > 0) {
                upTime.append(secs + " seconds ");
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "general.failToGetEx",
                    new String[] {
                        "the SM's up-time",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        if (argVerbose) {
            printInNewLine("getting the subscriber management module static mode ... ");
        }

        // Everything above is already fetched and validated, so this block only formats the
        // report. Its catch covers failures while printing.
        try {
            if (argVerbose) {
                println("done");
            }

            println("Subscriber Management Module Information:");
            println("=========================================");
            println("Auto-resync at SCE reconnect         : " + performResyncOnReconnect);
            println("Pull mode is on                      : " + pullMode);
            // The SMM reports whether LEGs are enabled, but the report shows block mode, so the
            // value is negated: enabled LEGs print false.
            println("LEG block mode is on                 : " + (! legsEnabled));
            println("Logon logging is on                  : " + isLogonLoggingEnabled);
            println("");
            println("Statistics: ");
            println("Number of logins                     : " + loginCount);
            println("Number of logouts                    : " + logoutCount);
            println("Number of auto-logouts               : " + autoLogoutCount);
            println("Number of pull requests              : " + pullRequestsCount);
            println("");
            println("LEG-SM link failure: ");
            println("Clear all subscribers mappings       : " + legSmlinkFailClearAllMappings);
            println("Timeout                              : " + legSmlinkFailTimeout);
            println("");
            println("Up time                              : " + upTime.toString());
           
            // The external pull line appears only when the MBean reports it registered; otherwise
            // nothing is printed for it.
            if (isExternalPullRegistered.booleanValue()) {
                println("");
                println("External Pull MBean is Registered");
            }
            
            // Removal details are printed only when enabled. The interval and inactivity timeout
            // are seconds converted to configuration notation by
            // InactiveSubsRemoval.convertSecsToCfg.
            if (inactiveSubsRemovalIsEnabled.booleanValue()){
                println("");
                println("Inactive Subscribers Removal: ");
                println("Is Enabled                           : " + inactiveSubsRemovalIsEnabled);
                println("Inactivity timeout                   : " + InactiveSubsRemoval.convertSecsToCfg(inactiveSubsRemovalInactivityTimeout.longValue()));
                println("Max removal rate                     : " + inactiveSubsRemovalRate + " subscribers per second");
                println("Task interval                        : " + InactiveSubsRemoval.convertSecsToCfg(inactiveSubsRemovalInterval.longValue()));
                println("Last run time                        : " + inactiveSubsRemovalLastRunTimeStamp);
            }
            else {
                println("");
                println("Inactive Subscribers Removal         : Disabled");
            }
            
            // Automatic logout counts as enabled exactly when its interval is positive. Inside
            // this branch the interval test is therefore always true, and the task interval prints
            // as seconds.
            if (autoLogoutInterval.intValue() > 0){
                println("");
                println("Automatic Logout (lease-time support): ");
                println("Is Enabled                           : " + (autoLogoutInterval.intValue() > 0));
                println("Max logout rate                      : " + autoLogoutRate + " IP addresses per second");
                println("Task interval                        : " + 
                    (autoLogoutInterval.intValue() > 0 ? autoLogoutInterval.intValue() + " seconds" : "disabled"));
                println("Grace period                         : " + autoLogoutGracePeriod + " seconds");
                println("Logging                              : " + (isLogAutoLogouts.booleanValue() ? "Enabled" : "Disabled"));
                println("Last run time                        : " + autoLogoutLastRunTimeStamp);
            }
            else {
                println("");
                println("Automatic Logout (lease-time support): Disabled");
            }
            setResult(RESULT_SUCCESS);
            return true;
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("general.failToGetEx",
                    new String[] {
                        "the SCE subscriber persistency configuration",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Prints counts and rates from the Smm counters, with two optional sections. External pull
     * figures are required and printed only when the external pull MBean is registered, and
     * inactive-removal figures only when that removal is enabled. Any missing required value fails
     * the whole report before anything is printed.
     */
    private boolean showStatistics(SessionObject argSession, boolean argVerbose) {
        if (argVerbose) {
            printInNewLine("getting the statistics info ... ");
        }

        Boolean isExternalPullRegistered = null;
        Boolean isInactiveSubsRemovalEnabled = null;

        Long loginCount = null;
        Double loginRate = null;

        Long logoutCount = null;
        Double logoutRate = null;

        Long autoLogoutCount = null;
        Double autoLogoutRate = null;

        Long pullRequestsCount = null;
        Double pullRequestsRate = null;

        Long externalPullSentCount = null;
        Double externalPullSentRate = null;

        Long externalPullDroppedCount = null;
        Double externalPullDroppedRate = null;

        Long externalAutoLogoutSentCount = null;
        Double externalAutoLogoutSentRate = null;

        Long externalAutoLogoutDroppedCount = null;
        Double externalAutoLogoutDroppedRate = null;

        Long inactiveSubsRemovedCount = null;
        Double inactiveSubsRemovedRate = null;

        try {
            // Both flags are read first, because they decide which counter values are required
            // below and which sections are printed.
            isExternalPullRegistered = (Boolean) argSession.getAttribute(MBeanNames.SMM, "isExternalPullRegistered");
            if (isExternalPullRegistered == null) {
                setResult(RESULT_FAILURE, msgFormat.get("general.failToGet", new String[] {
                    "the statistics counters" }));
                return false;
            }

            isInactiveSubsRemovalEnabled = (Boolean) argSession.getAttribute(MBeanNames.SMM,
                "InactiveSubsRemoval.isEnabled");
            if (isInactiveSubsRemovalEnabled == null) {
                setResult(RESULT_FAILURE, msgFormat.get("general.failToGet", new String[] {
                    "the statistics counters" }));
                return false;
            }

            // Element 0 holds counts and element 1 holds rates, keyed by the same counter names.
            // Fewer than two elements is a failure.
            Arguments[] args = (Arguments[])
                argSession.invoke(MBeanNames.STATISTICS, "getCounters", new Object[] { "Smm" }, new String[] { "java.lang.String" });
            if (args == null || args.length < 2) {
                setResult(RESULT_FAILURE, msgFormat.get("general.failToGet", new String[] {
                    "the statistics counters" }));
                return false;
            }
            Arguments counts = args[0];
            Arguments rates = args[1];

            if (argVerbose) {
                println("done");
            }

            loginCount = (Long) counts.get("Smm.loginCount");
            loginRate = (Double) rates.get("Smm.loginCount");

            logoutCount = (Long) counts.get("Smm.logoutCount");
            logoutRate = (Double) rates.get("Smm.logoutCount");

            autoLogoutCount = (Long) counts.get("Smm.autoLogoutCount");
            autoLogoutRate = (Double) rates.get("Smm.autoLogoutCount");

            pullRequestsCount = (Long) counts.get("Smm.pullCount");
            pullRequestsRate = (Double) rates.get("Smm.pullCount");

            externalPullSentCount = (Long) counts.get("Smm.externalPullSent");
            externalPullSentRate = (Double) rates.get("Smm.externalPullSent");

            externalPullDroppedCount = (Long) counts.get("Smm.externalPullDropped");
            externalPullDroppedRate = (Double) rates.get("Smm.externalPullDropped");

            externalAutoLogoutSentCount = (Long) counts.get("Smm.externalAutoLogoutSent");
            externalAutoLogoutSentRate = (Double) rates.get("Smm.externalAutoLogoutSent");

            externalAutoLogoutDroppedCount = (Long) counts.get("Smm.externalAutoLogoutDropped");
            externalAutoLogoutDroppedRate = (Double) rates.get("Smm.externalAutoLogoutDropped");

            inactiveSubsRemovedCount = (Long) counts.get("Smm.inactiveSubsRemoval.successfulRemovals");
            inactiveSubsRemovedRate = (Double) rates.get("Smm.inactiveSubsRemoval.successfulRemovals");

            // These four counts and their rates are always required. The external and
            // inactive-removal values may stay null when their feature is off, because their
            // sections are then skipped.
            if (loginCount == null ||
                logoutCount == null ||
                autoLogoutCount == null ||
                pullRequestsCount == null ||
                loginRate == null ||
                logoutRate == null ||
                autoLogoutRate == null ||
                pullRequestsRate == null) {

                setResult(RESULT_FAILURE, msgFormat.get("general.failToGet", new String[] {
                    "the statistics counters" }));
                return false;
            }

            // When removal is enabled, its count and rate must both be present, for example after
            // the removal task has reported at least once.
            if (isInactiveSubsRemovalEnabled.booleanValue()) {
                if (inactiveSubsRemovedCount == null || inactiveSubsRemovedRate == null) {
                    setResult(RESULT_FAILURE, msgFormat.get("general.failToGet", new String[] {
                        "the statistics counters" }));
                    return false;
                }
            }

            // With external pull registered, all eight external sent and dropped counts and rates
            // are required together.
            if (isExternalPullRegistered.booleanValue()) {
                if (externalAutoLogoutSentCount == null ||
                    externalAutoLogoutDroppedCount == null || externalPullSentCount == null ||
                    externalPullDroppedCount == null || externalAutoLogoutSentRate == null ||
                    externalAutoLogoutDroppedRate == null || externalPullSentRate == null ||
                    externalPullDroppedRate == null) {

                    setResult(RESULT_FAILURE, msgFormat.get("general.failToGet", new String[] {
                        "the statistics counters" }));
                    return false;

                }
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "general.failToGetEx",
                    new String[] {
                        "the statistics counters",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        // Uses the default locale with at most two fraction digits, so a rate of 1.23456 prints as
        // 1.23 and 5.0 prints as 5.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        println("Subscriber Management Statistics Information:");
        println("============================================");
        println("Number of logins:                  " + loginCount);
        println("Login rate:                        " + numberFormat.format(loginRate.doubleValue()));
        println("Number of logouts:                 " + logoutCount);
        println("Logout rate:                       " + numberFormat.format(logoutRate.doubleValue()));
        println("Number of auto-logouts:            " + autoLogoutCount);
        println("Auto-logout rate:                  " + numberFormat.format(autoLogoutRate.doubleValue()));
        println("Number of pull requests:           " + pullRequestsCount);
        println("Pull requests rate:                " + numberFormat.format(pullRequestsRate.doubleValue()));

        // These sections repeat the flag checks made during validation, so every value printed
        // here was already confirmed non-null.
        if (isExternalPullRegistered.booleanValue()) {
            println("");
            println("External Pull Information:");
            println("============================================");

            println("Number of pull requests sent:            " + externalPullSentCount);
            println("Pull requests send rate:                 " + numberFormat.format(externalPullSentRate.doubleValue()));
            println("Number of auto-logouts requests sent:    " + externalAutoLogoutSentCount);
            println("Auto-logouts send rate:                  " + numberFormat.format(externalAutoLogoutSentRate.doubleValue()));
            println("");
            println("Number of pull requests dropped:         " + externalPullDroppedCount);
            println("Pull requests drop rate:                 " + numberFormat.format(externalPullDroppedRate.doubleValue()));
            println("Number of auto-logouts dropped:          " + externalAutoLogoutDroppedCount);
            println("Auto-logout drop rate:                   " + numberFormat.format(externalAutoLogoutDroppedRate.doubleValue()));
        }

        if (isInactiveSubsRemovalEnabled.booleanValue()) {
            println("");
            println("Inactive Subscriber Removal Information:");
            println("============================================");
            println("Number of inactive subscribers removed: " + inactiveSubsRemovedCount);
            println("Inactive subscribers removal rate:      " + numberFormat.format(inactiveSubsRemovedRate.doubleValue()));
        }

        setResult(RESULT_SUCCESS);
        return true;
    }

    /**
     * Resets all counters on the STATISTICS MBean, then reads the ResetStatistics attribute of the
     * LEASE_QUERY_LEG MBean. The attribute values returned are not used; only an exception from
     * either call changes the result to failure.
     */
    private boolean resetStatistics(SessionObject argSession, boolean argVerbose) {
        if (argVerbose) {
            printInNewLine("resetting the statistics counters ... ");
        }
        try {

            argSession.invoke(
                MBeanNames.STATISTICS,
                "resetAllCounters",
                new Object[] {
                },
                new String[] {
                });

            // The read is made only for the call itself; its AttributeList is discarded.
            argSession.getAttributes(
                MBeanNames.LEASE_QUERY_LEG,
                new String[] {
                    "ResetStatistics"
                });

        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failToResetStats",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        setResult(RESULT_SUCCESS);
        return true;
    }

    /**
     * Asks the agent delegate to export its configuration under the given file name. The first
     * element of the returned array is a status string compared, ignoring case, with the agent's
     * success token. Any other string yields a failure result with no message.
     */
    private void exportConfiguration(
        SessionObject argSession,
        boolean argVerbose,
        String fileName) {
        if (argVerbose) {
            printInNewLine("exporting the SM's configuration ... ");
        }
        try {
            Object res =
                argSession.invoke(
                    MBeanNames.AGENT_DELEGATE,
                    "exportConfiguration",
                    new String[] { fileName },
                    new String[] { "java.lang.String" });
            // The reply is an Object array whose first element is the status string. A reply of
            // another shape throws and is reported as an export failure.
            Object[] obj = (Object[]) res;
            String errors = (String) obj[0];

            boolean failed = false;

            // The comparison ignores case, so the token in any letter case counts as success.
            if (!errors.equalsIgnoreCase("sucess")) {
                failed = true;
            }

            if (!failed) {
                setResult(RESULT_SUCCESS);
            } else {
                setResult(RESULT_FAILURE);
            }
            if (argVerbose) {
                println("done");
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("general.failToExport", new String[] {
                    "the SM's configuration file",
                    Exceptions.getRoot(e).getMessage()}));
        }
    }

    /**
     * Sends the file name to the agent delegate's overrideConfiguration. The first element of the
     * reply is a String array of errors; an empty or null array means success.
     */
    private void overrideConfiguration(
        SessionObject argSession,
        boolean argVerbose,
        String fileName) {
        if (argVerbose) {
            printInNewLine("overriding SM configuration ... ");
        }
        try {
            Object res =
                argSession.invoke(
                    MBeanNames.AGENT_DELEGATE,
                    "overrideConfiguration",
                    new String[] { fileName },
                    new String[] { "java.lang.String" });
            // Element 0 of the reply is the error array, unlike loadConfiguration, whose errors
            // sit at index 1.
            String[] errors = (String[]) ((Object[]) res)[0];

            // The message starts with NEWLINE so the error list begins on its own line. For
            // example, errors "a" and "b" give NEWLINE + "a\nb\n".
            String errorString = NEWLINE;

            boolean failed = false;

            if (errors != null && errors.length > 0) {
                for (int i = 0; i < errors.length; i++) {
                    errorString += errors[i] + '\n';
                }
                failed = true;
            }

            if (failed) {
                setResult(RESULT_FAILURE, errorString);
            } else {
                setResult(RESULT_SUCCESS);
            }
            if (argVerbose) {
                println("done");
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("p3sm.failToOverrideCfg", new String[] { Exceptions.getRoot(e).getMessage()}));
        }

    }

    /**
     * Prints the text returned by the agent delegate's showConfiguration as is. A failure reuses
     * the load-configuration failure message key.
     */
    private void showConfiguration(
        SessionObject argSession,
        boolean argVerbose) {
        if (argVerbose) {
            printInNewLine("building the SM's configuration ... ");
        }
        try {
            String result =
                (String) argSession.invoke(
                    MBeanNames.AGENT_DELEGATE,
                    "showConfiguration",
                    null,
                    null);
            println(result);
            setResult(RESULT_SUCCESS);
            if (argVerbose) {
                println("done");
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("p3sm.failToLoadCfg", new String[] { Exceptions.getRoot(e).getMessage()}));
        }
    }

    /**
     * Asks the agent delegate to load the named configuration, or the default one when fileName is
     * null, as the remote load does, and prints the errors and warnings it reports. The boolean
     * return only tells whether the call itself went through; a rejected configuration still
     * returns true, with RESULT_FAILURE recorded.
     */
    private boolean loadConfig(
        SessionObject argSession,
        boolean argVerbose,
        String fileName,
        boolean ignoreWarnings) {
        if (argVerbose) {
            printInNewLine("loading the SM's configuration file ... ");
        }
        try {
            Object result =
                argSession.invoke(
                    MBeanNames.AGENT_DELEGATE,
                    "loadConfiguration",
                    new Object[] {
                        fileName,
                        ignoreWarnings ? Boolean.TRUE : Boolean.FALSE },
                    new String[] {
                        "java.lang.String",
                        "java.lang.boolean" });

            // Index 1 carries errors and index 2 warnings; index 0 of the reply is not read here.
            String[] errors = (String[]) ((Object[]) result)[1];
            String[] warnings = (String[]) ((Object[]) result)[2];

            boolean failed = false;

            if (errors != null && errors.length > 0) {
                println("New configuration was not applied due to the following errors:");
                for (int i = 0; i < errors.length; i++) {
                    println("Error - " + errors[i]);
                }
                failed = true;
            }

            // Warnings count only when they are not ignored. With errors present they are listed
            // without the header or the ignore-warnings hint. For example, 0 errors and 2 warnings
            // print the "not applied" header, both warnings and the hint; 1 error and 2 warnings
            // print the error block and then the two warnings.
            if (warnings != null && warnings.length > 0 && !ignoreWarnings) {
                if (!failed) {
                    println("New configuration was not applied due to the following warnings:");
                }
                for (int i = 0; i < warnings.length; i++) {
                    println("Warning - " + warnings[i]);
                }
                if (!failed) {
                    println(
                        "Please use '--ignore-warnings' option to complete the operation.");
                }
                failed = true;
            }

            if (failed) {
                setResult(RESULT_FAILURE);
            } else {
                setResult(RESULT_SUCCESS);
            }
            if (argVerbose) {
                println("done");
            }
            // Reached for both accepted and rejected configurations; the real outcome is in the
            // result set just above.
            return true;
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("p3sm.failToLoadCfg", new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Needs no session. It prints the locally installed version from UMVersion, which is why
     * needsSessionToAgent returns false for this operation.
     */
    private boolean showVersion(boolean argVerbose) {
        try {
            println("Installed SM Version: " + UMVersion.getVersion());

            setResult(RESULT_SUCCESS);
            if (argVerbose) {
                println("done");
            }
            return true;
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failToShowVer",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Clears the SMM MBean's recorded critical errors, the same errors that showStatus lists with
     * a hint to use this reset option.
     */
    private boolean resetStatus(SessionObject argSession, boolean argVerbose) {
        if (argVerbose) {
            printInNewLine("reseting the SM status ... ");
        }

        try {
            argSession.invoke(
                MBeanNames.SMM,
                "clearCriticalErrors",
                null,
                null);
            setResult(RESULT_SUCCESS);
            if (argVerbose) {
                println("done");
            }
            return true;
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failToResetStatus",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Display SM status info.
     * @param argSession Session object
     * @param argVerbose Flag to set the verbose mode for operation
     * @return true if the operation succeeded false if not
     */
    private boolean showStatus(
        SessionObject argSession,
        boolean argDetail,
        boolean argVerbose) {
        
        // The spinner is cancelled as the first step of the try block, so it stops before any
        // status line is printed.
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_UPDATE_TIMEOUT);
        spinner.start();

        // True until a section heading has been printed. It makes the "Errors/warnings" heading
        // appear once, before whichever of the three error sources reports first.
        boolean check = true;

        try {
            spinner.cancel();

            if (argSession == null) {
                println("SM is not running.");
            
            } else {

                println("SM is running.");

                if (argVerbose) {
                    printInNewLine("Getting operational state info ... ");
                }

                //create the api
                OperationalStateManagementApi api =
                    OperationalStateManagementApiFactory
                        .createOperationalStateManagementApi(argSession);
                String[] state = api.getOperationalStateAsStrings(false);

                if (argVerbose) {
                    println("done");
                }

                // Only the first returned state string is printed. An empty or null array records
                // a failure, but the checks below still run.
                if (state != null && state.length >= 1) {
                    println("SM operational state is " + state[0] + ' ');
                } else {
                    setResult(RESULT_FAILURE, msgFormat
                        .get("p3sm.invaludOpState", null));
                }

                // Database setup errors are queried from the SMM MBean first and then from the
                // agent delegate. Each non-null reply is printed under the shared heading.
                String ttError = (String) argSession.invoke(
                    MBeanNames.SMM, "getErrorDuringDBSetup", new Object[0], new String[]{});

                if (ttError != null) {
                    println("Errors/warnings -  during SM startup:");
                    println("====================================");
                    check = false;
                    println("Error - Times-Ten DB is not set up correctly:" + NEWLINE + ttError);
                }

                ttError = (String) argSession.invoke(
                    MBeanNames.AGENT_DELEGATE, "getErrorDuringDBSetup", new Object[0], new String[]{});
                
                if (ttError != null) {
                    if (check) {
                        println("Errors/warnings -  during SM startup:");
                        println("====================================");
                        check = false;
                    }
                    println("Error - Times-Ten DB is not set up correctly:" + NEWLINE + ttError);
                }

                // The detail flag from the status-detail option is forwarded as a primitive
                // boolean, letting the SMM decide how much of each critical error to return.
                String[] errors =
                    (String[]) argSession.invoke(
                        MBeanNames.SMM,
                        "getCriticalErrors",
                        new Object[] {
                            argDetail ? Boolean.TRUE : Boolean.FALSE },
                        new String[] { "boolean" });

                if (errors.length != 0) {
                    if (check) {
                        println("Errors/warnings -  during SM startup:");
                        println("====================================");
                    }

                    for (int i = 0; i < errors.length; i++) {
                        // Numbering starts at one: i + 1 is added as an int before the string is
                        // appended, so i = 0 prints "1) " followed by the first error.
                        println(i + 1 + ") " + errors[i]);
                    }

                    // The reset hint is printed only when at least one critical error was listed.
                    println(NEWLINE + "Use \"--reset-sm-status\" option in order to reset the errors.");
                }
            }
            setResult(RESULT_SUCCESS);
            if (argVerbose) {
                println("done");
            }
            return true;
        } catch (Exception e) {
            spinner.cancel();
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failToVerifyStatus",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Sends the enable flag to the SMM MBean's enableLEGs and prints each line of its String array
     * reply. A null reply is a failure; an empty array succeeds silently.
     */
    private boolean enableLEGs(
        SessionObject argSession,
        boolean argVerbose,
        String mode) {
        try {
            if (argVerbose) {
                printInNewLine("Setting LEG enable flag to " + mode + "...");
            }

            // Only "on" enables. "off" and any other string send FALSE, since this path does not
            // validate the value the way setLogging does.
            boolean enable = mode.equals("on");
            // invoke enableLEGs method
            String[] results =
                (String[]) argSession.invoke(
                    MBeanNames.SMM,
                    "enableLEGs",
                    new Object[] { enable ? Boolean.TRUE : Boolean.FALSE },
                    new String[] { "boolean" });

            // A null reply is treated as the flag value being unavailable and reported as a
            // failure.
            if (results == null) {
                setResult(
                    RESULT_FAILURE,
                    msgFormat.get(
                        "general.failToGet",
                        new String[] { "LEG enable flag value" }));
                return false;
            }

            for (int i = 0; i < results.length; i++) {
                println(results[i]);
            }

            setResult(RESULT_SUCCESS);
            return true;
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get("general.failToGetEx",
                    new String[] {
                        "LEG enable flag value",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }
    }

    /**
     * Opens a secure RPC session to the remote SM, copies every file of the local config directory
     * to it, then loads the configuration there. A failed connection sets a failure result and
     * returns without a disconnect, because no session exists. Once connected, the finally block
     * always disconnects.
     */
    private void loadConfigToRemote(
        SessionObject argSession,
        Object[] argRemote,
        boolean argVerbose,
        boolean argIgnore) {
        SessionObject remoteSo = null;

        try {
            // With two or more elements, the second is the explicit Integer port. With one
            // element, PRPC_PORT is used. Only the host address string of the InetAddress is used
            // to connect.
            if (argRemote.length > 1) {
                // remote address with explicit port
                remoteSo =
                    ConnectUtils.connectRPCSecure(
                        ((InetAddress) argRemote[0]).getHostAddress(),
                        (Integer) argRemote[1],
                        argVerbose);
            } else {
                // remote address with default port
                remoteSo =
                    ConnectUtils.connectRPCSecure(
                        ((InetAddress) argRemote[0]).getHostAddress(),
                        PRPC_PORT,
                        argVerbose);
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failToConnectRemote",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return;

        }

        // A false return from the copy means it already set a failure result, so the remote load
        // is skipped.
        try {
            if (!copyConfigToRemote(argSession, remoteSo, argVerbose)) {
                return;
            }

            // After this message, the remote load is called with a null file name and the same
            // ignore-warnings flag as the local load, and its result replaces the local one.
            println(
                "remote configuration file overwritten, loading configuration ...");

            // load config on the remote site
            loadConfig(remoteSo, argVerbose, null, argIgnore);
        } finally {
            // Runs after the copy and the remote load, whether they succeeded or failed.
            ConnectUtils.disconnect(remoteSo, argVerbose);
        }
    }

    /**
     * Copies each regular file in the local config directory to the remote config directory. Each
     * file is first written to a temporary "_remote" name in chunks and then renamed over the
     * final name, so the remote file is replaced only after a full copy. The first failed rename
     * stops the loop, and files already renamed stay in place on the remote side.
     */
    private boolean copyConfigToRemote(
        SessionObject argSession,
        SessionObject remoteSo,
        boolean argVerbose) {

        try {
            File fileList;
            FileInputStream in;
            int cnt;
                
            // The file manager root is joined directly to "config" with no separator, so the root
            // string must already end with one.
            String localRoot =
                (String) argSession.getAttribute(
                    MBeanNames.FILE_MANAGER,
                    "root");

            // list() returns only names, not paths, and includes subdirectories, which are
            // filtered out below.
            fileList = new File(localRoot + "config");
            String[] confFiles = fileList.list();

            // retrieve confFiles list without the sub-directories
            if (confFiles != null && confFiles.length > 0) {
                // A separate mutable list is filtered, so the loop can keep indexing the original
                // array while names are removed.
                List<String> filenameList =
                    new ArrayList<String>(Arrays.asList(confFiles));
                // Each name is checked as a full path under the config directory. For example, a
                // subdirectory "backup" is removed while "sm.cfg" stays.
                for (int i = 0; i < confFiles.length; i++) {
                    if (new File(localRoot + "config" + File.separator +
                        confFiles[i]).isDirectory()) {
                        filenameList.remove(confFiles[i]);
                    }
                }
                // From here on confFiles holds only plain file names, and its indexes line up with
                // remoteconfFiles.
                confFiles = filenameList.toArray(new String[filenameList.size()]);
            }

            // Parallel array of temporary remote names, one per local file at the same index.
            String[] remoteconfFiles = new String[confFiles.length];

            for (int i = 0; i < remoteconfFiles.length; i++) {
                // Inserts "_remote" before the extension using the text before and after the first
                // dot, so "sm.cfg" becomes "sm_remote.cfg".
                if (confFiles[i].contains(".")) {
                    String[] array = confFiles[i].split("\\.");
                    remoteconfFiles[i] = array[0] + "_remote." + array[1];
                }

            }

            for (int i = 0; i < remoteconfFiles.length; i++) {
                if (argVerbose) {
                    print("copying " + confFiles[i] + " file to remote ...");
                }

                // The remote root is read again for every file and used unchanged with "/"
                // separators to build the remote path.
                String remoteRoot =
                    (String) remoteSo.getAttribute(
                        MBeanNames.FILE_MANAGER,
                        "root");

                String remoteFileName =
                    remoteRoot
                        + "config"
                        + "/"
                        + remoteconfFiles[i];

                // The empty temporary file is created first, because the data is then sent with
                // appendToFile calls that add to it.
                remoteSo.invoke(
                    MBeanNames.FILE_MANAGER,
                    "createNewEmptyFile",
                    new Object[] { remoteFileName },
                    new String[] { "java.lang.String" });

                in =
                    new FileInputStream(
                        localRoot + "config" + File.separator + confFiles[i]);

                try {
                    // Files go over in chunks of BUFFER_SIZE, 2048 bytes. For example, a
                    // 5,000-byte file sends 2048, 2048 and then 904 bytes.
                    byte[] buff = new byte[BUFFER_SIZE];
                    byte[] sentBuff = buff;
                    cnt = 0;
                    while ((cnt = in.read(buff)) > 0) {
                        // A full read sends the shared buffer itself. A shorter read is copied
                        // into an exact-length array, so bytes left in the buffer from the
                        // previous read are never sent.
                        if (cnt == buff.length) {
                            sentBuff = buff;
                        } else {
                            sentBuff = new byte[cnt];
                            System.arraycopy(buff, 0, sentBuff, 0, cnt);
                        }

                        remoteSo.invoke(
                            MBeanNames.FILE_MANAGER,
                            "appendToFile",
                            new Object[] { remoteFileName, sentBuff },
                            new String[] {
                                "java.lang.String",
                                "byte[]" });
                    }
                } finally {
                    // Closes the local stream even when an append fails, before the exception
                    // reaches the outer catch.
                    in.close();
                }

                if (argVerbose) {
                    println(" done");
                    print("renaming remote file to " + confFiles[i] + " ...");
                }

                // Renames the temporary file onto the final name, passing TRUE as the third,
                // boolean argument, and expects a Boolean reply that reports whether the rename
                // happened.
                Boolean scs =
                    (Boolean) remoteSo.invoke(
                        MBeanNames.FILE_MANAGER,
                        "renameFile",
                        new Object[] {
                            remoteFileName,
                            remoteRoot
                                + "config"
                                + "/"
                                + confFiles[i],
                            Boolean.TRUE },
                        new String[] {
                            "java.lang.String",
                            "java.lang.String",
                            "boolean" });
                // A false reply stops the copy with a rename failure result, and the remaining
                // files are not copied.
                if (!scs.booleanValue()) {
                    setResult(
                        RESULT_FAILURE,
                        msgFormat.get("p3sm.failRenameRemote", null));
                    return false;

                }
            }

            if (argVerbose) {
                println(" done");
            }

            return true;

        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "p3sm.failToCopyRemote",
                    new String[] { Exceptions.getRoot(e).getMessage()}));
            return false;
        }

    }

    /**
     * Looks counters up by prefix or by suffix on the STATISTICS MBean and prints one line per
     * counter with its count, rate and peak. The output is sorted and the operation succeeds only
     * if the reply holds at least the three Arguments needed.
     */
    private boolean showStatsVars(
        SessionObject argSession,
        String counterName,
        boolean searchPreffix,
        boolean argVerbose) {
        if (argVerbose) {
            printInNewLine("getting the statistics info ... ");
        }

        Arguments[] countersDump;
        
        try {
            // The prefix lookup is the same getCounters call that show and showStatistics use with
            // "Smm". The suffix lookup uses getCountersBySuffix.
            if (searchPreffix) {
                countersDump =
                    (Arguments[]) argSession.invoke(
                        MBeanNames.STATISTICS,
                        "getCounters",
                        new Object[] { counterName },
                        new String[] { "java.lang.String" });
            } else {
                countersDump =
                    (Arguments[]) argSession.invoke(
                        MBeanNames.STATISTICS,
                        "getCountersBySuffix",
                        new Object[] { counterName },
                        new String[] { "java.lang.String" });
            }

        } catch (Exception e) {
            logcat.error(e, e);
            setResult(
                RESULT_FAILURE,
                msgFormat.get(
                    "general.failToGetEx",
                    new String[] {
                        "the statistics counters",
                        Exceptions.getRoot(e).getMessage()}));
            return false;
        }

        // Element 0 holds counts, element 1 rates and element 2 global peak rates. A null reply or
        // one with fewer than three elements falls through to the failure below.
        if (countersDump != null && countersDump.length >= 3) {
            if (argVerbose) {
                println("done");
            }

            Arguments counters = countersDump[0];
            Arguments rates = countersDump[1];
            Arguments globalPeakRates = countersDump[2];
            // The names come from the counts only; rates and peaks are looked up by the same
            // names, and a name missing there prints as null.
            String[] counterNames = counters.getArgumentNames();
            String[] countersStrings = new String[counterNames.length];

            // Each line has the form "name = { count=5, rate=0.1, peak=2.0 }", with the numbers
            // here only as an example.
            for (int i = 0; i < counterNames.length; i++) {
                StringBuffer stringBuf = new StringBuffer();

                stringBuf.append(counterNames[i]);
                stringBuf.append(" = { count=");
                stringBuf.append(counters.get(counterNames[i]));
                stringBuf.append(", rate=");
                stringBuf.append(rates.get(counterNames[i]));
                stringBuf.append(", peak=");
                stringBuf.append(globalPeakRates.get(counterNames[i]));
                stringBuf.append(" }");

                countersStrings[i] = stringBuf.toString();
            }

            // Sorting the finished strings orders the lines by counter name, since each line
            // begins with its name.
            Arrays.sort(countersStrings);
            for (int i = 0; i < countersStrings.length; i++) {
                println(countersStrings[i]);
            }

            setResult(Operation.RESULT_SUCCESS);
            return true;
        }

        // Reached only when the reply was too short. Remote exceptions returned earlier with their
        // own failure message.
        setResult(
            Operation.RESULT_FAILURE,
            msgFormat
                .get("general.failToGet", new String[] { "the statistics counters" }));
        return false;
    }

    /**
     * manage the progress bar of the extract support file operation.
     */
    public static class SupportFileProgressIndicator
        implements
            ProgressIndicator {

        /**
         * The session polled for progress. It is the same session extractSupportFile uses for the
         * build request, so polls and the build call share one connection.
         */
        SessionObject mySession = null;

        /**
         * When set, every poll prints a progress message, and a failed poll prints the error and
         * its stack trace.
         */
        boolean myVerbose = false;

        /**
         * c'tor.
         * @param argSession a Session object, used for polling
         * @param argVerbose verbose flag
         */
        public SupportFileProgressIndicator(
            SessionObject argSession,
            boolean argVerbose) {

            mySession = argSession;
            myVerbose = argVerbose;
        }

        /**
         * @see com.lorsaza.management.clu.cmdlineutils.ProgressIndicator#getProgress()
         */
        public double getProgress() {
            // Asks the agent delegate for getBuildInformationFileProgress and returns its value;
            // ProgressLine calls this on each period. The value is expected as a fraction, since
            // the line formats it as a percent.
            if (myVerbose) {
                printInNewLine("polling the agent on support file progress ... ");
            }

            try {
                Double progress =
                    (Double) mySession.invoke(
                        MBeanNames.AGENT_DELEGATE,
                        "getBuildInformationFileProgress",
                        null,
                        null);
                if (myVerbose) {
                    println("done");
                }
                // A null reply throws on unboxing and is handled by the catch below like any
                // failed poll.
                return progress.doubleValue();

            } catch (Exception e) {
                if (myVerbose) {
                    println(
                        "ERROR - operation getBuildInformationFileProgress failed");
                    println(Exceptions.getRoot(e).getMessage());
                    e.printStackTrace();
                }
                // A failed poll returns 0.0, so the line shows 0% for that period instead of
                // stopping the progress display.
                return 0.0;
            }
        }
    }
}
