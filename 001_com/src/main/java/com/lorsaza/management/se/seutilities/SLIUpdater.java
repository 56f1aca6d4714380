/*
 * Replaces the application assigned on a managed box while carrying its configuration over, and
 * also offers the backup and restore halves of that work on their own. performSLIUpgrade saves the
 * application data under the remote root and copies it without its "application" lines. It then
 * backs up party variables, unassigns the current application, disables line cards and assigns the
 * new one. After that it replays the party variables and the edited script, then puts the card
 * state back. Each method builds its own dispatcher from the shared proxy. Between calls, only the
 * static file names are shared.
 */
package com.lorsaza.management.se.seutilities;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.FileAndStreamOperationsApiImpl;
import com.lorsaza.management.api.se.BoxApi;
import com.lorsaza.management.api.se.CardsApi;
import com.lorsaza.management.api.se.ConfigurationApi;
import com.lorsaza.management.api.se.PartyApi;
import com.lorsaza.management.api.se.TasksApi;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * Process for upgrading SLI code.
 */
public class SLIUpdater {
    private static Logger logcat = Logger.getLogger(SLIUpdater.class);

    /**
     * Fixed names for the intermediate files of performSLIUpgrade. The two application names are
     * joined to the remote root, while the party name is passed as it stands, with false as the
     * second argument.
     */
    static String tmpPartyParametersFileName = "partyTmp.txt";
    static String tmpAppParametersFileName = "appTmp.txt";
    static String tmpAppParametersFileAfterEdit = "appTmp1.txt";

    /**
     * Stays null when the one-argument constructor is used; only performSLIUpgrade reads it, so
     * that constructor fits the backup and restore calls.
     */
    private String newSli;
    private ProxyHandler serverProxy;

    public SLIUpdater(ProxyHandler proxy, String newSli) {
        this.newSli = newSli;
        this.serverProxy = proxy;
    }

    public SLIUpdater(ProxyHandler proxy)
    {
        this.serverProxy = proxy;
    }

    /**
     * Steps run strictly in order with no undo, so if one throws, the later ones never run. If
     * assignment fails, for example, the cards stay disabled and no application is assigned.
     * stopOnError reaches only the final script replay.
     */
    public synchronized void performSLIUpgrade(boolean stopOnError) throws Exception {
        logcat.debug("Started SLI upgrade process. stopOnError=" +stopOnError);

        ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(serverProxy);
        new ConfigurationApi(dispatcher);
        PartyApi partyApi = new PartyApi(dispatcher);
        TasksApi tasksApi = new TasksApi(dispatcher);
        CardsApi cardApi = new CardsApi(dispatcher);
        BoxApi boxApi = new BoxApi(dispatcher);
        FileAndStreamOperationsApiImpl fileApi = new FileAndStreamOperationsApiImpl(dispatcher);

        // The root is joined with no separator added, so a root of "/data/" gives
        // "/data/appTmp.txt".
        String root = (String) fileApi.getRemoteRoot();
        String fileName = root+tmpAppParametersFileName;
        String newTmpFileName = root+tmpAppParametersFileAfterEdit;
        //save app config
        SEUtilities.saveApplicationData(fileName);
        logcat.debug("Finished saveApplicationData");

        //edit app config
        editSavedApplicationData(fileName,newTmpFileName);
        logcat.debug("Finished editSavedApplicationData");
        //save party config
        partyApi.backupVarsDatabaseFile(tmpPartyParametersFileName, false);
        logcat.debug("Finished backupVarsDatabaseFile");
        //un-assign existing application
        tasksApi.unassignApplication();
        logcat.debug("Finished unassignApplication");
        //cards disenable
        boolean currentLineCardState = cardApi.extractLineCardEnabled(cardApi.getEnabledCfg());
        logcat.debug("Finished currentLineCardState");
        cardApi.setEnabledCfg(false);
        logcat.debug("Finished setEnabledCfg");
        //assign new sli
        tasksApi.assignApplication(newSli);
        logcat.debug("Finished assignApplication");
        //load party config
        partyApi.runVarsDatabaseFile(tmpPartyParametersFileName, false, false);
        logcat.debug("Finished runVarsDatabaseFile");
        //load app config
        boxApi.runCliConfScript(tmpAppParametersFileAfterEdit, stopOnError, true);
        logcat.debug("Finished runCliConfScript");
        //restore the original card enabled/disabled state
        cardApi.setEnabledCfg(currentLineCardState);
        logcat.debug("Finished All");
    }

    // copies the saved configuration, dropping the lines that start with "application"
    private void editSavedApplicationData(String fileName, String newFile) throws Exception {
        ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(serverProxy);

        FileAndStreamOperationsApiImpl fileApi = new FileAndStreamOperationsApiImpl(dispatcher);
        InputStream inputStream = (InputStream) fileApi.getAbsoluteInputStream(fileName);
        OutputStream outputStream = (OutputStream) fileApi.getAbsoluteOutputStream(newFile);
        // No charset is given, so both the reader and the writer use the JVM default encoding.
        InputStreamReader reader = new InputStreamReader(inputStream);
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        BufferedReader bufferReader = new BufferedReader(reader);
        BufferedWriter bufferWriter = new BufferedWriter(writer);

        try {
            // The copy runs until readLine() reports the end of the stream.
            String s;
            while ((s = bufferReader.readLine()) != null) {
                // The test is case-sensitive and applies to the untrimmed line, so " application
                // x" and "Application x" are both kept.
                if (!s.startsWith("application")) {
                    bufferWriter.write(s);
                    // newLine writes the local JVM line separator, so the copy's line endings may
                    // differ from the source's.
                    bufferWriter.newLine();
                }
            }
        } finally {
            // Runs even if reading fails partway, so whatever lines were copied so far are still
            // flushed to the output file.
            bufferReader.close();
            bufferWriter.flush();
            bufferWriter.close();
        }
    }

    // when relativePaths is set, the application file name is resolved against the file manager root
    public void backupSLIRelatedData(String applicationFilename, String partyFilename, boolean relativePaths) throws Exception
    {
        logcat.debug("backupApplicationRelatedData: start appfile="+applicationFilename+", partyfile="+partyFilename);
        ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(serverProxy);
        PartyApi partyApi = new PartyApi(dispatcher);
        ConfigurationApi confApi = new ConfigurationApi(dispatcher);

        // editSavedApplicationData opens absolute paths, so a relative name is joined to the file
        // manager root first; for example, root "/r/" and "a.cfg" give "/r/a.cfg".
        if (relativePaths)
        {
            String root = FileManagerMBean.getRoot();
            applicationFilename = root+applicationFilename;
        }
        logcat.debug("backupApplicationRelatedData: fixed appfile="+applicationFilename);
        // Raw data goes to a temporary name derived from the target, and the filtered copy is then
        // written to the target itself.
        String tmpName = FileUtilities.createTempFilename(applicationFilename);
        confApi.saveApplicationConfigurationData(tmpName,true,true);
        logcat.debug("backupApplicationRelatedData: Finished saveApplicationData");

        editSavedApplicationData(tmpName,applicationFilename);
        logcat.debug("backupApplicationRelatedData: Finished editSavedApplicationData");
        File f = new File(tmpName);
        logcat.debug("backupApplicationRelatedData: about to delete "+tmpName);
        f.delete();
        // A failed delete is only logged, so a leftover temporary file does not stop the party
        // backup.
        if (f.exists())
        {
            logcat.warn("backupApplicationRelatedData: could not delete "+tmpName);
        }

        // The party flag is the inverse of relativePaths, which is true for absolute names,
        // matching the replay in restoreSLIRelatedData.
        partyApi.backupVarsDatabaseFile(partyFilename, !relativePaths);
        logcat.debug("backupApplicationRelatedData: Finished backupVarsDatabaseFile");
    }

    /**
     * Replays the application script and then the party variables. It passes false where
     * performSLIUpgrade passes stopOnError, and false as the third party argument, as the upgrade
     * does.
     */
    public void restoreSLIRelatedData(String applicationFilename, String partyFilename, boolean relativePaths) throws Exception
    {
        logcat.debug("restoreApplicationRelatedData: start appfile="+applicationFilename+", partyfile="+partyFilename);
        ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(serverProxy);
        PartyApi partyApi = new PartyApi(dispatcher);
        BoxApi boxApi = new BoxApi(dispatcher);
        boxApi.runCliConfScript(applicationFilename, false, relativePaths);
        logcat.debug("restoreApplicationRelatedData: Finished runCliConfScript");
        partyApi.runVarsDatabaseFile(partyFilename, !relativePaths, false);
        logcat.debug("restoreApplicationRelatedData: Finished runVarsDatabaseFile");
    }

}
