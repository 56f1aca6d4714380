/*
 * Persists and restores an object's state through a StateHandler, using files under states/ with a
 * fallback to init/ when loading. Saving writes a two-line text header (state ID, then version
 * number) before the handler's bytes. The versioned load checks that header before handing the
 * rest of the stream, with the version read, to the handler. All loads and saves share one lock
 * object, and saveState passes the ID and version to the save callback through instance fields.
 */
package com.lorsaza.management.common.states;

import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.IncompatibleFormatException;
import com.lorsaza.management.framework.fsmanager.FileName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class MBeanStateHandler {

    private static Logger logcat = Logger.getLogger(MBeanStateHandler.class);

    public final static String INIT_STATES_DIR = "init/";
    public final static String STATES_DIR = "states/";

    /**
     * The handler that writes and reads the body of each state file; the header is handled here.
     */
    private StateHandler _handler;

    public MBeanStateHandler(StateHandler handler) {
        _handler = handler;
    }

    /**
     * Serializes loads and saves on this instance, so the ID and version stored by saveState stay
     * the ones its own callback writes.
     */
    private Object stateFileLoadSaveSynchronizationObject = new Object();
    /**
     * Set by saveState just before the save callback runs and read by doInternalStateSave for the
     * header; null until the first save.
     */
    private String stateFileID = null;
    private int stateFileVer;

    /**
     *
     * @param relFilename
     *            pass the relative filename such as id="SS7Router.Net.3507.km"
     * @param id
     *            the state ID written to the header
     * @param ver
     *            the state version written to the header
     * @throws Exception
     */
    public void saveState(String relFilename, String id, int ver)
        throws Exception {

        // Saves always go under states/; init/ is only read as a fallback.
        relFilename = STATES_DIR + relFilename;

        synchronized (stateFileLoadSaveSynchronizationObject) {
            stateFileID = id;
            stateFileVer = ver;
            FileName filename = FileName.createRelative(relFilename);
            // The save body is passed as a reflective Method so FileUtilities can invoke
            // doInternalStateSave with its own OutputStream; the name string must match that
            // method.
            FileUtilities.backupToFile(filename.getAbsolute(), this, getClass()
                .getMethod("doInternalStateSave",
                    new Class[] {OutputStream.class}));
        }
    }

    public Object loadState(String relFilename, String id, int minVer,
        int maxVer) throws IOException, IncompatibleFormatException {

    	FileName filename = FileName.createRelative(STATES_DIR + relFilename);
        // A saved state in states/ takes priority over the initial one in init/.
        if(!new File(filename.getAbsolute()).isFile())
        {
        	filename = FileName.createRelative(INIT_STATES_DIR + relFilename);
        }

        // Check if file exists, if not then no saved state. This is not an
        // error.
        if (!new File(filename.getAbsolute()).isFile()) {
            return null;
        }

        synchronized (stateFileLoadSaveSynchronizationObject) {
            logcat.debug("Internal state load from " + filename);

            FileInputStream in = null;
            Object ret = null;
            try {
                in = new FileInputStream(filename.getAbsolute());
                // The header is consumed first so the handler's stream starts at its body; a
                // mismatched ID or out-of-range version throws IncompatibleFormatException and the
                // handler is not called.
                int ver = readInternalStateHeader(in, id, minVer, maxVer);
                ret = _handler.loadState(in, ver);
            } finally {
                if (in != null) {
                    try {
                        // Close failures are only logged, so they do not replace the loaded result
                        // or an exception already thrown in the try block.
                        in.close();
                    } catch (Exception e) {
                        logcat.error(e, e);
                    }
                }
            }

            logcat.debug("Internal state load done");
            return ret;
        }

    }

    /**
     * Reads the chosen file without checking any header, so the handler gets the stream from its
     * first byte with version 0.
     */
    protected Object loadState(String relFilename) throws IOException,
        IncompatibleFormatException {

        FileName filename = FileName.createRelative(STATES_DIR + relFilename);
        if (!new File(filename.getAbsolute()).isFile()) {
            filename = FileName.createRelative(INIT_STATES_DIR + relFilename);
        }

        // Check if file exists, if not then no saved state. This is not an
        // error.
        if (!new File(filename.getAbsolute()).isFile()) {
            return null;
        }

        synchronized (stateFileLoadSaveSynchronizationObject) {
            logcat.debug("Internal state load from " + filename);

            FileInputStream in = null;
            Object ret = null;
            try {
                in = new FileInputStream(filename.getAbsolute());
                ret = _handler.loadState(in, 0);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        logcat.error(e, e);
                    }
                }
            }

            logcat.debug("Internal state load done");
            return ret;
        }
    }

    /**
     * Do not used directly. Instead it is referenced by reflection when making
     * the backup to file.
     */
    public void doInternalStateSave(OutputStream out) throws IOException {
        logcat.debug("Internal state save");
        // The header must precede the handler's data because readInternalStateHeader expects it at
        // the start of the file.
        writeInternalStateHeader(out, stateFileID, stateFileVer);
        _handler.saveState(out);
        logcat.debug("Internal state save done");
    }

    protected void writeInternalStateHeader(OutputStream out, String id, int ver)
        throws IOException {
        // Each header value ends with '\n'; ID "Net" and version 3 produce "Net\n3\n" before the
        // body.
        out.write((encodeInternalStateID(id) + '\n').getBytes());
        out.write((ver + "\n").getBytes());
    }

    protected static String encodeInternalStateID(String id) {
        // Replacing line breaks one-for-one keeps the ID on a single line and the same length as
        // the input, which readInternalStateHeader relies on when it reads id.length() bytes.
        return id.replace('\n', '_').replace('\r', '_');
    }

    /**
     * Accepts "\n" or "\r\n"; anything else, including a lone '\r' or end of stream, throws
     * IOException.
     */
    private static void eatLineSeperator(InputStream in) throws IOException {
        int c = in.read();
        if (c == '\n') {
            return;
        }
        if (c == '\r') {
            c = in.read();
            if (c == '\n') {
                return;
            }
        }
        throw new IOException("Expecting a line seperator");
    }

    /**
     * Read the header from in stream.
     *
     * @return the read state version
     * @throws IncompatibleFormatException
     *             will be thrown if version number does not match range
     * @throws IOException
     */
    protected static int readInternalStateHeader(InputStream in, String id,
        int minVer, int maxVer) throws IncompatibleFormatException, IOException {

        // Reads as many bytes as the expected ID has characters, then compares them with the
        // encoded form.
        byte[] b = new byte[id.length()];
        in.read(b);
        String readID = new String(b);

        if (!encodeInternalStateID(id).equals(readID)) {
            throw new IncompatibleFormatException("unexpected state ID - "
                + readID + " (expecting " + encodeInternalStateID(id) + ")");
        }

        eatLineSeperator(in);

        StringBuffer buf = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            // Version digits stop at the first line break or after 20 characters, so an overlong
            // line cannot grow the buffer further.
            if (c == '\n' || c == '\r' || buf.length() >= 20) {
                break;
            }
            buf.append((char) c);
        }
        // For "3\r\n" the loop stops at '\r' with buf "3", and this read consumes the '\n' so the
        // handler starts at the body.
        if (c == '\r') {
            in.read(); // Read also the delimiter.
        }

        String readVer = buf.toString();
        int v = 0;
        try {
            v = Integer.parseInt(readVer);
        } catch (NumberFormatException e) {
            throw new IncompatibleFormatException(
                "unexpected state file version (ID=" + id + ", ver=" + readVer
                    + ")");
        }

        // For minVer 1 and maxVer 3, a stored version 4 is rejected here rather than passed to the
        // handler.
        if (v < minVer || v > maxVer) {
            throw new IncompatibleFormatException(
                "unexpected state file version (ID=" + id + ", ver=" + v + ")");
        }

        return v;
    }

}
