package com.lorsaza.management.common;

import com.lorsaza.management.common.time.Timestamp;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input queue in front of a stream: a worker thread may call fill() over and over to move
 * what arrives into a bounded buffer, while readers take it from the buffer; without such a
 * worker, a reader fills the buffer itself. Supports mark and reset.
 */
public class BufferedInputStream extends InputStream {

	private static final int DEFAULT_SIZE = 8192;

	private final InputStream in;

	private byte[] buf;

	/** buffered bytes are buf[pos..end) */
	private int pos = 0;

	private int end = 0;

	private int markPos = -1;

	private int markLimit = 0;

	private boolean eof = false;

	private boolean filling = false;

	private long lastReceived = Timestamp.getCurrentTimeStampInMilli();

	public BufferedInputStream(InputStream in) {
		this(in, DEFAULT_SIZE);
	}

	public BufferedInputStream(InputStream in, int size) {
		if (size <= 0)
			throw new IllegalArgumentException("size must be positive: " + size);
		this.in = in;
		this.buf = new byte[size];
	}

	/**
	 * Reads once from the stream into the buffer, waiting while the buffer is full, and returns the
	 * time (ms) data was last received.
	 *
	 * @throws IOException when the stream fails or has ended
	 */
	public long fill() throws IOException {
		int room;
		synchronized (this) {
			try {
				// Waits while another thread's fill() is reading the stream, so only one read is
				// ever in progress, or while no free room is left. The end of the stream stops the
				// wait, and the throw below follows.
				while (filling || (!eof && freeRoom() == 0))
					wait();
			} catch (InterruptedException e) {
				throw new java.io.InterruptedIOException("interrupted while waiting for room");
			}
			if (eof)
				throw new IOException("end of stream");
			// Shifts the bytes that must be kept (from the mark, else from pos) to the front, so
			// the whole tail is free for this read.
			compact();
			room = buf.length - end;
			filling = true;
		}
		// Reads into a separate array outside the lock, so readers can go on taking buffered bytes
		// while the stream blocks.
		byte[] tmp = new byte[room];
		// -2 stands for "read threw". The finally block then leaves eof and end alone, clears
		// filling and wakes the waiters.
		int n = -2;
		try {
			n = in.read(tmp, 0, room);
		} finally {
			synchronized (this) {
				filling = false;
				if (n == -1) {
					eof = true;
				} else if (n >= 0) {
					System.arraycopy(tmp, 0, buf, end, n);
					end += n;
					if (n > 0)
						lastReceived = Timestamp.getCurrentTimeStampInMilli();
				}
				// Wakes both readers waiting for data and fillers waiting for filling to clear.
				notifyAll();
			}
		}
		if (n < 0)
			throw new IOException("end of stream");
		return lastReceived;
	}

	private int freeRoom() {
		// Bytes from the mark, or from pos without one, must be kept. With a length of 8192, a
		// mark at 100 and end at 8000, 8192 - 7900 = 292 bytes are free.
		int keep = markPos >= 0 ? markPos : pos;
		return buf.length - (end - keep);
	}

	private void compact() {
		int keep = markPos >= 0 ? markPos : pos;
		if (keep > 0) {
			System.arraycopy(buf, keep, buf, 0, end - keep);
			end -= keep;
			pos -= keep;
			if (markPos >= 0)
				markPos = 0;
		}
	}

	/**
	 * Waits for buffered data; false at the end of the stream.
	 */
	private boolean awaitData() throws IOException {
		while (true) {
			synchronized (this) {
				if (pos < end)
					return true;
				if (eof)
					return false;
				// Dropping the mark lets fill() discard the marked bytes. Without this it would
				// wait for room that never comes.
				if (markPos >= 0 && freeRoom() == 0) {
					// all buffered bytes are marked and read: the next one passes the mark's limit
					markPos = -1;
					notifyAll();
				}
				if (filling) {
					try {
						wait();
					} catch (InterruptedException e) {
						throw new java.io.InterruptedIOException("interrupted while reading");
					}
					continue;
				}
			}
			// No other thread is filling, so this reader reads the stream itself.
			try {
				fill();
			} catch (IOException e) {
				synchronized (this) {
					if (!eof)
						throw e;
				}
			}
		}
	}

	public int read() throws IOException {
		if (!awaitData())
			return -1;
		synchronized (this) {
			// The mask keeps the result in 0..255, so -1 means only the end of the stream.
			int b = buf[pos++] & 0xFF;
			dropMarkIfPastLimit();
			notifyAll();
			return b;
		}
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// A zero length returns 0 at once, even at the end of the stream.
		if (len == 0)
			return 0;
		if (!awaitData())
			return -1;
		synchronized (this) {
			// Returns what is buffered now, which can be fewer than len bytes.
			int n = Math.min(len, end - pos);
			System.arraycopy(buf, pos, b, off, n);
			pos += n;
			dropMarkIfPastLimit();
			notifyAll();
			return n;
		}
	}

	private void dropMarkIfPastLimit() {
		// Once more than markLimit bytes are read past the mark, the mark goes and reset() throws.
		if (markPos >= 0 && pos - markPos > markLimit)
			markPos = -1;
	}

	public synchronized int available() {
		return end - pos;
	}

	public boolean markSupported() {
		return true;
	}

	/**
	 * Marks the current position; up to readLimit bytes read after it can be read again after
	 * reset(). The buffer grows to readLimit if it is smaller.
	 */
	public synchronized void mark(int readLimit) {
		// Drops the bytes before pos, so the mark sits at 0 and the whole buffer counts toward
		// readLimit.
		compactTo(pos);
		if (buf.length < readLimit) {
			byte[] bigger = new byte[readLimit];
			System.arraycopy(buf, 0, bigger, 0, end);
			buf = bigger;
		}
		markPos = pos;
		markLimit = readLimit;
	}

	private void compactTo(int keep) {
		if (keep > 0) {
			System.arraycopy(buf, keep, buf, 0, end - keep);
			end -= keep;
			pos -= keep;
			if (markPos >= 0)
				markPos = Math.max(0, markPos - keep);
		}
	}

	public synchronized void reset() throws IOException {
		if (markPos < 0)
			throw new IOException("Resetting to invalid mark");
		pos = markPos;
	}

	/**
	 * The capacity of the buffer.
	 */
	public synchronized int getSize() {
		return buf.length;
	}

	/**
	 * The number of bytes waiting in the buffer.
	 */
	public synchronized int getLength() {
		return end - pos;
	}

	/**
	 * Sets eof before closing, so waiting readers return -1 and waiting fillers throw instead of
	 * waiting on.
	 */
	public void close() throws IOException {
		synchronized (this) {
			eof = true;
			notifyAll();
		}
		in.close();
	}
}
