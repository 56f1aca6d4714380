package com.lorsaza.management.smm.ssu;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class resembles InputStream but counts how many bytes were read
 * from the underlying stream. Once the stream is reset, the count is
 * decreased by the number of bytes read since the last mark.
 */
public class ByteCountingInputStream extends InputStream
{
    private InputStream in;
    /**
     * count is the running total. interimCount holds only the bytes read since the last mark, so
     * reset can take them back off.
     */
    private long count;
    private long interimCount;


    public ByteCountingInputStream(InputStream in)
    {
        super();
        this.in = in;
        count = 0L;
        interimCount = 0L;
    }

	/**
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException
	{
        int b = in.read();
		count ++;
		interimCount ++;
        return b;
	}

	/**
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		int amount = in.read(b,off,len);
		// The amount returned by the underlying stream is added exactly as it is returned.
		count += amount;
		interimCount += amount;
        return amount;
	}

	/**
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] b) throws IOException
	{
		int amount = in.read(b);
		count += amount;
		interimCount += amount;
        return amount;
	}

	/**
	 * @see java.io.InputStream#mark(int)
	 */
	public synchronized void mark(int readlimit)
	{
		in.mark(readlimit);
		// Restarts the interim count at the mark, so a later reset rewinds only the bytes read
		// after this point.
		interimCount = 0L;
	}

	/**
	 * @see java.io.InputStream#skip(long)
	 */
	public long skip(long n) throws IOException
	{
		long skipped = in.skip(n);
		count += skipped;
		interimCount += skipped;
        return skipped;
	}

	/**
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException
	{
	    return in.available();
	}

	/**
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException
	{
		in.close();
	}

	/**
	 * @see java.io.InputStream#reset()
	 */
	public void reset() throws IOException
	{
		in.reset();
		// Example: read 100 bytes, mark, then read 30 more; count is 130, and reset brings it back
		// to 100.
		count -= interimCount;
		interimCount = 0L;
	}

	/**
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported()
	{
		return in.markSupported();
	}

    /**
     * Return the number of bytes consumed so far.
     * @return
     */
    public long getConsumedBytesCount() {
        // Reading the count does not change it.
        return count;
    }

}
