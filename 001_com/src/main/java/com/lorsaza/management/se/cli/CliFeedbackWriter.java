/*
 * Maps Writer calls and the CLI output helpers onto one abstract sendString, which subclasses
 * implement to deliver text somewhere. Every write here passes waitForMore as true. The closed
 * flag is left for subclasses to set and check.
 */
package com.lorsaza.management.se.cli;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;

import java.io.Writer;

import org.apache.log4j.Logger;

public abstract class CliFeedbackWriter extends Writer {
    protected boolean closed = false;
    
    /* (non-Javadoc)
     * @see java.io.Writer#write(char[], int, int)
     */
    public void write(char[] chars, int offset, int len) {
        sendString(new String(chars, offset, len), true);
    }

    public void write(String text) {
        if (text != null) {
            sendString(text, true);
        }
    }

    public void writeln(String text) {
        if (text != null) {
            sendString(text, true);
            sendString("\n", true);
        }
    }

    public void writeError(String text) {
        sendString("Error - "+text+"\n", true);
    }

    /**
     * Reports the root cause of the exception. A native-method failure shows its error
     * description; anything else shows the given text and the root's message. The same line is
     * also logged together with the root cause.
     */
    public void writeException(String text, Throwable e) {
        Throwable t = Exceptions.getRoot(e);
        String msg = "Error - Internal error, ";
        if (t instanceof NativeMethodStatusFailException) {
            msg += ((NativeMethodStatusFailException) t).getErrorDesc();
        } else {
            msg += "got exception: " + text + " " + t.getMessage();
        }
        msg += "\n";
        sendString(msg, true);
        logcat.error(msg, t);

    }
    
    protected abstract void sendString(String text, boolean waitForMore);

    static Logger logcat = Logger.getLogger(CliFeedbackWriter.class);
}
