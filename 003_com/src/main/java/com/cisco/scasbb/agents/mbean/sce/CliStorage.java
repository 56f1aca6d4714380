/*
 * Collects delayed CLI lines in a script file and later runs that file through SEApi. The
 * constructor resolves the path, opens the file and writes a header ending in the lines configure
 * and interface LineCard 0; store then appends one line per call. executeAndClear closes out the
 * script, runs it, logs its timing and line counts and deletes the file, so store is meant only
 * for calls before it.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class CliStorage {

    private static Logger logger = Logger.getLogger(CliStorage.class);

    private static final String SCRIPT_FILENAME = "/engage/script.cli";

    private MBeanServer mbeanServer;

    private PrintStream printStream;

    private String scriptFilename;

    public CliStorage(MBeanServer mbeanServer) throws Exception {
        this.mbeanServer = mbeanServer;
        // The path must be set first, since openCliScriptFile opens exactly that file.
        this.scriptFilename = initScriptFilename();
        openCliScriptFile();
    }

    public void executeAndClear() {
        // One exit for each of the two mode lines the header wrote.
        store("exit");
        store("exit");

        // The stream is not auto-flushing, so closing it is what writes buffered lines to disk
        // before the script is read.
        printStream.close();

        SEApi seApi = SEApiFactory.createSEApi(mbeanServer);
        try {
            boolean haltAtErr = false;
            boolean fileIsRelative = false;
            logger.info("app is ready, executing CLI script of delayed startup-config commands from file '"
                        + scriptFilename
                        + "'");
            long startTimeMillis = System.currentTimeMillis();
            // Both flags are false and the path from fetchUserDir is passed unchanged; a failure
            // here is only logged and the file is still deleted below.
            Arguments cliScriptResult = (Arguments) seApi.runCliScript(scriptFilename, haltAtErr, fileIsRelative);
            long endTimeMillis = System.currentTimeMillis();
            long durationMillis = endTimeMillis - startTimeMillis;
            logger.info(scriptFilename + " execution duration was " + durationMillis + " milliseconds");
            Integer numLinesFailed = cliScriptResult.getAsInteger("numLinesFailed");
            Integer numLinesSucceeded = cliScriptResult.getAsInteger("numLinesSucceeded");
            logger.info(scriptFilename + " results: numLinesFailed=" + numLinesFailed
                        + "; numLinesSucceeded=" + numLinesSucceeded);
        } catch (WrapperException e) {
            logger.error("failed run cli script '" + scriptFilename + "'", e);
        }

        try {
            seApi.deleteFile(scriptFilename);
        } catch (WrapperException e) {
            logger.warn("failed to delete '" + scriptFilename + "'", e);
        }
    }

    public void store(String line) {
        logger.debug("storing: '" + line + "'");
        printStream.println(line);
    }

    public void store(String [] tokens) {
        store(tokensToLine(tokens));
    }

    private String initScriptFilename() throws Exception {
        return SEEngageMBean.fetchUserDir(mbeanServer, SCRIPT_FILENAME);
    }

    private void openCliScriptFile() {
        logger.info("app is not ready, storing CLI script of delayed startup-config commands in file '"
                    + scriptFilename
                    + "'");
        try {
            // FileOutputStream truncates any existing file, so each new storage starts an empty
            // script.
            printStream = new PrintStream(new FileOutputStream(scriptFilename), false);
        } catch (FileNotFoundException e) {
            logger.error(e.getMessage(), e);
            // Rethrown unchecked, so the constructor fails and AppReadyListener keeps no instance,
            // retrying on its next getInstance call.
            throw new RuntimeException(e.getMessage());
        }

        storeHeader();
    }

    private void storeHeader() {
        store("# holds an ordered list of CLI commands during SCE startup,");
        store("# to be executed in an orderly manner when the application is ready.");
        store("# created at " + new Date());
        store("");
        store("configure");
        store("interface LineCard 0");
        store("");
    }

    private String tokensToLine(String [] tokens) {
        logger.debug("tokensToLine: " + Arrays.asList(tokens));
        StringBuffer sb = new StringBuffer(128);
        int len = tokens.length;
        for (int tokenIdx = 0; tokenIdx < len; tokenIdx++) {
            String token = tokens[tokenIdx];
            // Only a space triggers quoting; for example {"description", "my link"} becomes
            // description "my link", and an empty array gives an empty line.
            boolean tokenShouldBeQuoted = token.indexOf(' ') >= 0;

            if (tokenShouldBeQuoted) {
                sb.append('"');
            }

            sb.append(token);

            if (tokenShouldBeQuoted) {
                sb.append('"');
            }

            boolean isLast = tokenIdx + 1 == len;
            if (!isLast) {
                sb.append(' ');

            }
        }

        return sb.toString();
    }
}
