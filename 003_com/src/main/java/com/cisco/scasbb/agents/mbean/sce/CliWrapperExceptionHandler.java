package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.se.cli.CliFeedbackWriter;

import org.apache.log4j.Category;

/**
 * Handles exceptions thrown by the JMX solution, namely {@link com.lorsaza.management.common.WrapperException} 
 * and {@link com.lorsaza.management.framework.functionality.NativeMethodStatusFailException}.
 * 
 */
public class CliWrapperExceptionHandler {

    /**
     * Stateless singleton that logs a failure and reports its message on the CLI.
     */
    private static final Category logcat = Category.getInstance(CliWrapperExceptionHandler.class);

    private static final CliWrapperExceptionHandler instance = new CliWrapperExceptionHandler();

    public static CliWrapperExceptionHandler getInstance() {
        return instance;
    }

    /**
     * Logs and writes a throwable.
     * @param writer
     *                a CLI feedback writer to write the throwable to
     * @param t
     *                the throwable to handle.
     * @param msg
     *                the message to display.
     */
    public void handle(CliFeedbackWriter writer, Throwable t, String msg) {
        logcat.warn(msg, t);
        // The writer must not be null, and the message may be null when the throwable has none.
        writer.writeError(msg);
    }

    /**
     * Logs and writes a throwable.
     * @param writer
     *                a CLI feedback writer to write the throwable to
     * @param t
     *                the throwable to handle.
     */
    public void handle(CliFeedbackWriter writer, Throwable t) {
        // Overload choice is static: a WrapperException passed as Throwable or Exception comes
        // here, not to the root-unwrapping overload.
        handle(writer, t, t.getMessage());
    }

    /**
     * Logs and writes an exception.
     * @param writer
     *                a CLI feedback writer to write the throwable to
     * @param nmsfe
     *                the throwable to handle.
     */
    public void handle(CliFeedbackWriter writer, NativeMethodStatusFailException nmsfe) {
        handle(writer, nmsfe, nmsfe.getErrorDesc());
    }

    /**
     * Logs and writes an exception.
     * @param writer
     *                a CLI feedback writer to write the throwable to
     * @param e
     *                the exception to handle. We extract the root cause and pass it along
     *                to {@link #handle(CliFeedbackWriter, Throwable)}.
     */
    public void handle(CliFeedbackWriter writer, WrapperException e) {
        // Shows the innermost cause's message instead of the wrapper's.
        Throwable root = Exceptions.getRoot(e);
        handle(writer, root);
    }

    private CliWrapperExceptionHandler() { }
}
