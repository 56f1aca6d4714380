/*
 * Sends CLI output text to a FileWriter it is given, logging any I/O failure instead of throwing
 * it.
 */
package com.lorsaza.management.se.cli;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class CliFeedbackWriterToFile extends CliFeedbackWriter {

    private FileWriter file;

    CliFeedbackWriterToFile (FileWriter file) {
        this.file = file;
    }

    /* (non-Javadoc)
     * @see java.io.Writer#flush()
     */
    public void flush() {
    }

    /* (non-Javadoc)
     * @see java.io.Writer#close()
     */
    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            logcat.error(e, e);
        }
    }

    /**
     * waitForMore is ignored and text goes straight to the FileWriter. flush does nothing here, so
     * buffered text reaches the file only when close is called.
     */
    protected void sendString(String text, boolean waitForMore) {
        try {
            file.write(text);
        } catch (IOException e) {
            logcat.error(e, e);
        }
    }

    static Logger logcat = Logger.getLogger(CliFeedbackWriterToFile.class);
}
