/*
 * Delivers CLI output for one session by invoking the CLI_outputText operation on the
 * functionality MBean. The session id, the text and the waitForMore flag are passed as named
 * Arguments.
 */
package com.lorsaza.management.se.cli;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class CliFeedbackWriterToSe extends CliFeedbackWriter {

    private long sessionId;
    private MBeanServer mbeanServer;

    CliFeedbackWriterToSe(long argSessionId, MBeanServer argMbeanServer) {
        sessionId = argSessionId;
        mbeanServer = argMbeanServer;
    }

    /* (non-Javadoc)
     * @see java.io.Writer#flush()
     */
    public void flush() {
    }

    /* (non-Javadoc)
     * @see java.io.Writer#close()
     */
    public synchronized void close() {
        // close is the only caller that passes waitForMore as false, sending empty text. It then
        // sets closed, so every later sendString returns without invoking the MBean. Both methods
        // are synchronized, so this last message cannot interleave with a concurrent write.
        sendString("", false);
        closed = true;
    }

    protected synchronized void sendString(String text, boolean waitForMore) {
        if (closed) {
            return;
        }
        Arguments args = new Arguments(OUTPUT_TEXT_ARGS, new Object[] {new Long(sessionId), text, new Boolean(waitForMore)});
        try {
            mbeanServer.invoke(MBeanNames.FUNCTIONALITY, "CLI_outputText", 
                               new Object[] { args }, 
                               OUTPUT_TEXT_SIG);
        } catch (Exception e) {
            logcat.error(e, e);
        }
    }

    public static final String[] OUTPUT_TEXT_ARGS = {"sessionId", "text", "waitForMore"};
    public static final String[] OUTPUT_TEXT_SIG = { Arguments.class.getName() };

    static Logger logcat = Logger.getLogger(CliFeedbackWriterToSe.class);
}
