package com.lorsaza.apps.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to the end, always closing the input and closing the output only on request.
 */
public class StreamCopier
{
    public static final int DEFAULT_BUFFER_SIZE = 512;

    /**
     * Calls {@link #copy(InputStream, OutputStream, int, boolean)}, using {@link #DEFAULT_BUFFER_SIZE}.
     */
    public static void copy(InputStream in, OutputStream out, boolean doClose) throws IOException
    {
        copy(in, out, DEFAULT_BUFFER_SIZE, doClose);
    }

    /**
     * Utility method for copying from an InputStream to an OutputStream.
     */
    public static void copy(InputStream in, OutputStream out, int bufSize, boolean doClose) throws IOException
    {
        try
        {
            byte[] b = new byte[bufSize];
            int len;
            while ((len = in.read(b)) != -1)
            {
                out.write(b, 0, len);
            }
        }
        finally
        {
            // The input is closed even when doClose is false; callers give up ownership of it.
            in.close();
            if (doClose)
            {
                out.close();
            }
        }
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private StreamCopier()
    {
    }
}
