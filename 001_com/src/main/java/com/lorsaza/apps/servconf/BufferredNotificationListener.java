/*
 * Creates an in-memory print stream on the first handleStatus call; getBuffer flushes it and
 * returns the collected text, or null before handleStatus.
 */
package com.lorsaza.apps.servconf;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class BufferredNotificationListener {

    private ByteArrayOutputStream baos;
    private PrintStream ps;

    public void handleStatus() {
	if (ps == null) {
	    baos = new ByteArrayOutputStream();
	    ps = new PrintStream(new BufferedOutputStream(baos));
	}
    }

    public String getBuffer() {
	if (ps == null) {
	    return null;
	}

	ps.flush();
	return baos.toString();
    }
}
