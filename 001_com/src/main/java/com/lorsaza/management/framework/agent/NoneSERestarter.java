package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exec;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A restarter for non-SE elements, which restarts the process by executing the command returned by {@link #getCommand()}.
 */

abstract class NoneSERestarter extends RestartManager {
    public String toString() {
        return super.toString();
    }

    /** Logger of this class **/
    private static Logger logcat = Logger.getLogger(NoneSERestarter.class);

    NoneSERestarter(ProxyHandler proxy) throws Exception {
    }

    /**
     * Convert a string such as 'sh ./restart.sh -a "-b  -c" -d' into the following string array.<br>
     * sh<br>
     * ./restart.sh<br>
     * -a<br>
     * -b -c<br>
     * -d<br>
     * 
     * @param str
     *            Original string to be tokenized.
     **/
    String[] tokenize(String str) {
        ArrayList list = new ArrayList();
        // A three-state scanner. Only spaces separate tokens; tabs stay inside tokens and there is
        // no escaping.
        final char[] chs = str.toCharArray();
        final int len = str.length();
        final int INITIAL = 0;
        final int NO_QUOTE = 1;
        final int WITH_QUOTE = 2;
        int mode = INITIAL;
        int tokenStart = 0;
        for (int i = 0; i < len; i++) {
            char ch = chs[i];
            switch (mode) {
            case INITIAL:
                // A quote can only open a token at its start; a quote in the middle of an unquoted
                // token is kept as a literal character.
                if (ch == '"') {
                    mode = WITH_QUOTE;
                    tokenStart = i + 1;
                } else if (ch != ' ') {
                    mode = NO_QUOTE;
                    tokenStart = i;
                }
                break;
            case NO_QUOTE:
                if (ch == ' ') {
                    list.add(str.substring(tokenStart, i));
                    mode = INITIAL;
                }
                break;
            case WITH_QUOTE:
                if (ch == '"') {
                    // An empty pair of quotes adds an empty token. A character right after a
                    // closing quote begins a new token.
                    list.add(str.substring(tokenStart, i));
                    mode = INITIAL;
                }
                break;
            }
        }
        // The last unquoted token has no space after it, so it is added here. Empty or all-space
        // input gives an empty array.
        if (mode == NO_QUOTE) {
            list.add(str.substring(tokenStart));
        }
        // A token still open in quoted mode means the closing quote is missing.
        if (mode == WITH_QUOTE) {
            throw new IllegalArgumentException("Missing closing quotes in " + str);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Gets command that this restarter should execute.
     * 
     * @return command used for restarting this MAP process.
     **/
    abstract String getCommand();

    /** Restarts the MAP by executing the command returned by {@link #getCommand()} **/
    void doRestart(boolean restartDueToError) throws Exception {

        String command = getCommand();

        logcat.info("Executing \"" + command + '"');

        String[] tokens = tokenize(command);

        if (logcat.isDebugEnabled()) {
            logcat.debug("tokenized " + command + " into " + tokens.length + " tokens : " + ArrayUtilities.stringArrayToString(tokens, ","));
        }

        Exec e = Exec.exec(tokens);
        // exitValue() throws if the process has not ended, so this relies on Exec.exec having
        // waited for it.
        int errCode = e.getProcess().exitValue();

        // A nonzero exit code is only logged; doRestart does not throw for it.
        if (errCode != 0) {
            logcat.error(command + " returned error code " + errCode + " : [err=" + e.getError() + ", out=" + e.getOutput() + ']');
        } else {
            logcat.info(command + " finished successfully [out=" + e.getOutput() + ']');
        }

    } // doRestart
}
