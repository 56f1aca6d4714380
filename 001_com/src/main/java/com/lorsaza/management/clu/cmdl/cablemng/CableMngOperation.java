/*
 * Carries out one cable-modem management action chosen on the command line: importing or exporting
 * the modem repository through a file, clearing it, or reporting whether dynamic modems are
 * allowed. CableMngParser creates it with an operation type that is an index into
 * CableMngParser.OPTIONS_ARR. run reads the file and verbose settings back from that parser before
 * dispatching. Each action obtains a cable adaptor API for the session and reports through
 * setResult, 3000 on success or 3001 with a formatted message on failure, logging exceptions
 * instead of rethrowing them.
 */
package com.lorsaza.management.clu.cmdl.cablemng;

import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.adaptors.cable.CMProviderApi;
import com.lorsaza.management.smm.adaptors.cable.CableAdaptorApiFactory;
import com.lorsaza.management.smm.adaptors.cable.CableAdaptorUtilityApi;

import jargs.gnu.CmdLineParser;

import java.io.File;

import org.apache.log4j.Logger;

public class CableMngOperation extends Operation {
    private static Logger logcat = Logger.getLogger(CableMngOperation.class);

    /**
     * Name of the results file written next to the source file during import; the error message
     * points users to it for detailed error descriptions.
     */
    public static final String CM_IMPORT_FILE_NAME = "cm-import-results.txt";
    public static final String CM_EXPORT_FILE_NAME = "cm-export-results.txt";

    /**
     * Must hold a valid index into CableMngParser.OPTIONS_ARR (0..3) by the time run is called.
     */
    private int myOperationType = -1;
    private CableMngParser myParser = null;

    public CableMngOperation(int argOperationType, CableMngParser argParser) {
        this(argOperationType, argParser, new OperationExceptionHandler());
    }

    public CableMngOperation(int argOperationType, CableMngParser argParser, OperationExceptionHandler argExceptionHandler) {
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }

    public void run(SessionObject argSession) {
        boolean verbose = myParser.getVerbose();
        File destFile = (File)myParser.getOptionValue(CableMngParser.OPTION_DEST_FILE);
        File srcFile = (File)myParser.getOptionValue(CableMngParser.OPTION_SOURCE_FILE);

        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

        // Dispatch compares option objects by identity, so the type number matters only through
        // its position in OPTIONS_ARR; for example, type 2 selects OPTION_CLEAR_ALL.
        CmdLineParser.Option optionToRun = CableMngParser.OPTIONS_ARR[myOperationType];
        if(optionToRun == CableMngParser.OPTION_IMPORT) {
             importFromFile( argSession, srcFile, verbose);
        }else if( optionToRun == CableMngParser.OPTION_EXPORT) {
            exportToFile( argSession, destFile, verbose);
        } else if (optionToRun == CableMngParser.OPTION_CLEAR_ALL) {
            clearAll(argSession, verbose);
        } else if (optionToRun == CableMngParser.OPTION_SHOW_DYNAMIC) {
            getDynamicCM(argSession, verbose);
        }
    }

    public void clearAll(SessionObject argSession, boolean argVerbose) {
        if(argVerbose) {
            print("removing all of the cable modems from the cable modem repository ... ");
        }
        try {
            CMProviderApi api = CableAdaptorApiFactory.createCableAdaptorCMProviderApi(argSession);
            api.clearAllCM();
            setResult(3000);
            if(argVerbose) {
                println( "done");
            }
        }catch(Exception e) {
            logcat.error(e, e);
            setResult(3001, msgFormat.get("p3cable.clearFail", new String[]{Exceptions.getRootMessage(e)}));
        }
    }

    public void getDynamicCM(SessionObject argSession, boolean argVerbose) {
        try {
            CableAdaptorUtilityApi api = CableAdaptorApiFactory.createCableAdaptorUtilityApi(argSession);
            // getAllowedUnknownCMs returns a number: 0 is read as denied and any other value as
            // allowed.
            println("Dynamic (not imported) cable modems are " + (api.getAllowedUnknownCMs() == 0 ? "DENIED" : "ALLOWED"));
            setResult(3000);
        } catch(Exception e) {
            logcat.error(e, e);
            setResult(3001,
                        msgFormat.get("general.failToGetEx", new String[]{
                            "the dynamic cable modems mode settings",
                            Exceptions.getRoot(e).getMessage()
                        }));
        }
    }

    /**
     * Writes the mode in the same encoding that getDynamicCM reads: 1 for allowed, 0 for denied.
     */
    public void setDynamicCM(SessionObject argSession, boolean argVerbose, boolean allow) {
        try {
            CableAdaptorUtilityApi api = CableAdaptorApiFactory.createCableAdaptorUtilityApi(argSession);
            api.setAllowedUnknownCMs(allow ? 1 : 0);
            setResult(3000);

        } catch(Exception e) {
            logcat.error(e, e);
            setResult(3001,
                        msgFormat.get("general.failToGetEx", new String[]{
                            "the dynamic cable modems mode",
                            Exceptions.getRoot(e).getMessage()
                        }));
        }
    }

    private void importFromFile(SessionObject argSession, File srcFile, boolean argVerbose) {
        String fileName = srcFile != null ? srcFile.getAbsolutePath() : "";

        if(argVerbose) {
            printInNewLine( "preparing ... ");
        }
        String linePattern = "Importing cable modems ... {0,number,percent} \n";
        // The ProgressLine fills the percent pattern from ImportExportProgressIndicator, with
        // 1000L as its interval argument; it is created here but started only after the results
        // file has been cleared.
        ProgressLine progressLine = new ProgressLine(linePattern, new ImportExportProgressIndicator(argSession), 1000L);
        CMProviderApi api = CableAdaptorApiFactory.createCableAdaptorCMProviderApi(argSession);

        // The results file lives in the source file's directory, so importing /data/cms.txt writes
        // /data/cm-import-results.txt.
        String dir = srcFile.getAbsoluteFile().getParent();
        try {
            File localResultFile = new File(dir, CM_IMPORT_FILE_NAME);
            // A results file left from an earlier run is deleted first, so any errors found
            // afterwards come only from this import; if the deletion fails, the import is
            // abandoned through the catch block.
            if(localResultFile.exists() && !localResultFile.delete()) {
                throw new Exception("Unable to clear results file: " + CM_IMPORT_FILE_NAME);
            }

            progressLine.start();
            if(argVerbose) {
                println( "done");
                print("importing cable modems from the file '" + fileName + "' ... ");
            }

            api.importCM(fileName, localResultFile.getPath());
            // finish is called once importCM has returned and before the counters are read.
            progressLine.finish();
            String totalCms = "Imported " + api.getImportExportCMNum() + " CM(s). ";
            int errors = api.getImportExportErrorsNum();
            // Any per-modem error is turned into an exception so that the run ends on the failure
            // path. The message carries the counts, for example "Imported 10 CM(s).  2 Error(s).",
            // plus a pointer to the results file.
            if (errors > 0) {
                throw new Exception(totalCms + " " + errors + " Error(s).\nSee " + CM_IMPORT_FILE_NAME + " for detailed errors description.");
            } else {
                println(totalCms);
            }
            if(argVerbose) {
                println( "done");
            }
            setResult(3000);
        }catch(Exception e) {
            logcat.error(e, e);
            setResult(3001,
                        msgFormat.get("general.failToImport", new String[]{
                            fileName,
                            Exceptions.getRoot(e).getMessage()
                        }));
        } finally {
            // Runs on both paths, so the progress line is stopped even when importCM throws.
            progressLine.cancel();
        }
    }

    private void exportToFile(SessionObject argSession, File destFile, boolean argVerbose) {
        String fileName = destFile != null ? destFile.getAbsolutePath() : "";

        if(argVerbose) {
            printInNewLine( "preparing ... ");
        }
        String linePattern = "Exporting cable modems ... {0,number,percent} \n";
        ProgressLine progressLine = new ProgressLine(linePattern, new ImportExportProgressIndicator(argSession), 1000L);
        CMProviderApi api = CableAdaptorApiFactory.createCableAdaptorCMProviderApi(argSession);

        // Export mirrors import: the results file goes into the destination file's directory and
        // is cleared first, and then exportCM writes to the destination path.
        String dir = destFile.getAbsoluteFile().getParent();
        try {
            File localResultFile = new File(dir, CM_EXPORT_FILE_NAME);
            if(localResultFile.exists() && !localResultFile.delete()) {
                throw new Exception("Unable to clear results file: " + CM_EXPORT_FILE_NAME);
            }

            progressLine.start();
            if(argVerbose) {
                println( "done");
                print("exporting cable modems from the file '" + fileName + "' ... ");
            }

            api.exportCM(fileName, localResultFile.getPath());
            progressLine.finish();
            String totalCms = "Exported " + api.getImportExportCMNum() + " CM(s). ";
            int errors = api.getImportExportErrorsNum();
            // As with import, a nonzero error count is reported as a failure, with the totals in
            // the message.
            if (errors > 0) {
                throw new Exception(totalCms + " " + errors + " Error(s).\nSee " + CM_EXPORT_FILE_NAME + " for detailed errors description.");
            } else {
                println(totalCms);
            }
            if(argVerbose) {
                println( "done");
            }
            setResult(3000);
        }catch(Exception e) {
            logcat.error(e, e);
            setResult(3001,
                        msgFormat.get("general.failToImport", new String[]{
                            fileName,
                            Exceptions.getRoot(e).getMessage()
                        }));
        } finally {
            // Stops the progress line on every exit from the try block.
            progressLine.cancel();
        }
    }
}
