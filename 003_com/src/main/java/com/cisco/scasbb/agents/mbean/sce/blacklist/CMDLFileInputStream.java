/*
 * Presents a CMDL file, identified by a descriptor supplied by the caller, as an InputStream.
 * read() fetches the file in chunks of up to 512 values through authorized READ_FILE_CMDL
 * invocations on the MBean server and returns them one at a time. close(CliSessionInfo) releases
 * the descriptor with CLOSE_FILE_CMDL under the given session.
 */
package com.cisco.scasbb.agents.mbean.sce.blacklist;

import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.IOException;
import java.io.InputStream;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * Used to read the CMDL file using CMDL commands. Upon closing, uses an
 * authorized CMDL session.
 */
class CMDLFileInputStream extends InputStream {

    private static Category logcat =
        Category.getInstance(CMDLFileInputStream.class);

    private static final int BUFFER_SIZE = 512;

    private Integer fileDescriptor;

    /**
     * Holds the chunk from the last read command. It is null until the first read, and currIndex
     * points at the next value to return.
     */
    private int[] readBuffer = null;

    private MBeanServer mbeanServer = null;

    private int currIndex = 0;

    public CMDLFileInputStream(MBeanServer pMBeanServer,
        Integer pDescriptor) {
        fileDescriptor = pDescriptor;
        mbeanServer = pMBeanServer;

        if (logcat.isDebugEnabled()) {
            logcat.debug("Instantiated.fd=" + fileDescriptor);
        }
    }

    public int read() throws IOException {
        try {
            // Refills on the first call and whenever the whole current chunk has been returned, so
            // one command is issued per chunk rather than per value.
            if (readBuffer == null || (currIndex >= readBuffer.length)) {
                Object[] arguments = new Object[] { fileDescriptor,
                        new Integer(BUFFER_SIZE) };
                Arguments args = (Arguments) CMDLHelper.invokeWithAuth(
                    mbeanServer, CMDLCommandNames.READ_FILE_CMDL,
                    arguments, CMDLHelper.signatures(arguments),
                    15L,
                    "superuser",
                    2L);
                readBuffer = args.getAsIntArray("buffer");
                if (logcat.isDebugEnabled()) {
                    logcat.debug("Read " + readBuffer.length + " bytes");
                }
                currIndex = 0;
            }
            // An empty chunk ends the stream with -1. Because an index of 0 is not below a length
            // of 0, the next read issues the command again.
            return (readBuffer.length > 0 ? readBuffer[currIndex++] : -1);
        } catch (MBeanException e) {
            logcat.error("Exception during file read", e);
            throw new IOException(e.getMessage());
        } catch (InstanceNotFoundException e) {
            logcat.error("Exception during file read", e);
            throw new IOException(e.getMessage());
        } catch (ReflectionException e) {
            logcat.error("Exception during file read", e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * This overload takes the session that authorizes the close. Any failure is only logged and
     * not rethrown, so the caller gets no sign of whether the descriptor was released.
     */
    public void close(CliSessionInfo pSessionInfo) throws IOException {
        try {
            Object[] arguments = new Object[] { fileDescriptor };
            CMDLHelper.invokeWithAuth(mbeanServer,
                CMDLCommandNames.CLOSE_FILE_CMDL, arguments,
                CMDLHelper.signatures(arguments), pSessionInfo);
        } catch (Exception e) {
            logcat.error("Exception during file close", e);
        }
    }


}
