package com.lorsaza.apps.common.se;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;

/**
 * Exception handler for file transfer tools.
 */
public class FileTransferExceptionHandler extends DeviceExceptionHandler {

    /**
     * Creates a new instance of this file transfer exception handler.
     */
    public FileTransferExceptionHandler() {
    }

    ////////////////////////////////////////////////////////////////////////////
    // DeviceExceptionHandler

    /**
     * Handles an exception
     *
     * @param t The exception to handle
     */
    public void handle(final Throwable t) {
        // Device-level handling runs first, so only exceptions it leaves unconsumed reach the
        // checks below.
        super.handle(t);

        if (isConsumed())
            return;

        // FileNotFoundException is an IOException, so it has to be checked before the general
        // IOException branch or its own message would never be shown.
        if (t instanceof BindException) {
            setConsumed(true);
            printError("failed to open FTP port on local machine");
            return;
        } else if (t instanceof FileNotFoundException) {
            setConsumed(true);
            printError("file not found" + " (" + t.getMessage() + ")");
            return;
        } else if (t instanceof IOException) {
            setConsumed(true);
            printError(t.getMessage());
            return;
        }
    }

}
