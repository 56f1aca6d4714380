package com.lorsaza.management.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class BufferedInputStreamTest {

    /** A worker fills the queue while the reader takes from it; reset goes back to the mark. */
    @Test
    public void workerFillsWhileReaderReadsAndResets() throws Exception {
        // A capacity of 4 is smaller than the 14-byte text, so the queue is filled many times
        // while the reader takes bytes.
        final BufferedInputStream q = new BufferedInputStream(new ByteArrayInputStream("<?xml greeting".getBytes()), 4);
        Thread worker = new Thread() {
            public void run() {
                try {
                    // fill is called until it throws at end of stream, which ends the worker.
                    while (true)
                        q.fill();
                } catch (IOException e) {
                    // end of stream
                }
            }
        };
        worker.start();
        // The mark comes before any read, so reset goes back to the first byte.
        q.mark(100);
        byte[] head = new byte[5];
        int pos = 0;
        // read may return fewer bytes than asked, so this loops until all five are in.
        while (pos < head.length)
            pos += q.read(head, pos, head.length - pos);
        assertEquals("<?xml", new String(head));
        q.reset();
        StringBuilder all = new StringBuilder();
        int c;
        while ((c = q.read()) >= 0)
            all.append((char) c);
        worker.join(5000);
        assertEquals("<?xml greeting", all.toString());
        assertEquals(0, q.getLength());
        // After mark(100), the size reports the mark limit, not the capacity of 4.
        assertEquals(100, q.getSize());
    }

    /** A reader that has read all of a full mark's bytes reads on past the mark's limit. */
    @Test(timeout = 5000)
    public void readsOnPastAFullMark() throws Exception {
        BufferedInputStream q = new BufferedInputStream(new ByteArrayInputStream("abcdef".getBytes()), 4);
        // The mark limit equals the capacity. Reading 'e' must not block once the mark is full,
        // and the timeout catches a hang.
        q.mark(4);
        byte[] head = new byte[4];
        int pos = 0;
        while (pos < head.length)
            pos += q.read(head, pos, head.length - pos);
        assertEquals("abcd", new String(head));
        assertEquals('e', q.read());
    }

    /** Without a worker the reader fills the queue itself. */
    @Test
    public void readerFillsWithoutAWorker() throws Exception {
        BufferedInputStream q = new BufferedInputStream(new ByteArrayInputStream("abc".getBytes()));
        byte[] b = new byte[10];
        // Asking for 10 bytes returns the 3 there are. The next read reports end of stream.
        assertEquals(3, q.read(b, 0, 10));
        assertEquals(-1, q.read());
    }
}
