/*
 * Runs the FTP show command that FtpConfParser builds: it reads six attributes of the FTP MBean
 * through the session in one call, prints them as a block and records a result code with
 * setResult. The operation type and parser are fixed at construction; run reads the verbose flag
 * from the parser and dispatches on the type. A failed fetch or any missing attribute sets 3001
 * with a formatted message, while a full set of values gives 3000.
 */
package com.lorsaza.management.clu.cmdl.ftpconf;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

public class FtpConfOperation extends Operation {

    private static Logger logcat = Logger.getLogger (FtpConfOperation.class);

    /*
     * CONSTANTS for operation types ...
     * */
    public final static int OPERATION_SHOW = 1;

    private int myOperationType = -1;
    private FtpConfParser myParser = null;


    /**
     * Convenience constructor that supplies a fresh OperationExceptionHandler.
     */
    public FtpConfOperation(int argOperationType, FtpConfParser argParser)
    {
        this(argOperationType, argParser, new OperationExceptionHandler());
    }


    public FtpConfOperation (int argOperationType, FtpConfParser argParser, OperationExceptionHandler argExceptionHandler) {
        super(argExceptionHandler);

        myOperationType  = argOperationType;
        myParser = argParser;
    }

    public void run(SessionObject argSession) {
        boolean verbose = myParser.getVerbose();

        Integer port = (Integer) myParser.getOptionValue(FtpConfParser.OPTION_PORT);
        int[] portRange = (int[]) myParser.getOptionValue(FtpConfParser.OPTION_PASSIVE_PORT_RANGE);

        logcat.debug ("run() called: type=" + myOperationType + " ver=" + verbose);

        // Only OPERATION_SHOW is handled; any other type falls through the switch and sets no
        // result.
        switch (myOperationType) {

            case OPERATION_SHOW:
                showAll(argSession, verbose);
                break;
        }
    }


    void showAll(SessionObject argSession, boolean argVerbose) {
        AttributeList list = null;

        // Progress text appears only in verbose mode; "done" follows only when the fetch did not
        // throw.
        if (argVerbose) printInNewLine("getting the FTP server info ... ");
        try {
            // All six attributes are requested in one call; any exception aborts with 3001 and the
            // root cause's message, and nothing is printed.
            list = argSession.getAttributes(MBeanNames.FTP,
                    new String[]{"passiveModeFirstPort",
                            "passiveModeLastPort",
                            "controlPort",
                            "ftpStatus",
                            "maxConcurrentSessions",
                            "openSessions"});
        } catch (Exception e) {
            logcat.error( e, e );
            setResult (3001, msgFormat.get ("p3ftp.failToGetEx", new String[] { Exceptions.getRoot(e).getMessage() }));
            return;
        }

        if (argVerbose) println("done");

        if (list != null) {
            Integer port = null;
            Integer openSessions = null;
            Integer maxConcurrentSessions = null;
            Integer passiveModeFirstPort = null;
            Integer passiveModeLastPort = null;
            String status = null;

            // Values are matched by attribute name, so the order of the returned list does not
            // matter and unknown names are skipped; a value of another type than the cast expects
            // throws ClassCastException.
            for (Iterator i=list.iterator(); i.hasNext();) {
                Attribute attr = (Attribute) i.next();
                String name = attr.getName();
                if (name.equals("controlPort")) {
                    port = (Integer)attr.getValue();
                }
                else if (name.equals("ftpStatus")) {
                    status = (String)attr.getValue();
                }
                else if (name.equals("openSessions")) {
                    openSessions = (Integer)attr.getValue();
                    // Negative open-session counts are shown as zero, e.g. -1 becomes 0.
                    openSessions = openSessions.intValue() < 0 ? new Integer(0) : openSessions;
                }
                else if (name.equals("maxConcurrentSessions")) {
                    maxConcurrentSessions = (Integer)attr.getValue();
                }
                else if (name.equals("passiveModeFirstPort")) {
                    passiveModeFirstPort = (Integer)attr.getValue();
                }
                else if (name.equals("passiveModeLastPort")) {
                    passiveModeLastPort = (Integer)attr.getValue();
                }
            }

            // If any of the six is absent the failure is recorded; in verbose mode the block is
            // still printed, with each missing value appearing as null.
            if (port==null || openSessions==null || maxConcurrentSessions==null || passiveModeFirstPort==null || passiveModeLastPort==null || status==null) {
                setResult(3001, msgFormat.get ("p3ftp.failToGet", null));
                if (!argVerbose) return;
            } else {
                setResult(3000);
            }

            println("FTP server Information:");
            println("=======================");
            println("Status:                  " + status);
            println("Port:                    " + port);
            println("Passive mode ports:      " + passiveModeFirstPort + " to " + passiveModeLastPort);
            println("Open sessions:           " + openSessions);
            println("Max concurrent sessions: " + maxConcurrentSessions);
        } else {
            // A null list records the same failure code with the generic message and prints
            // nothing.
            setResult(3001, msgFormat.get ("p3ftp.failToGet", null));
        }
    }

}
