package com.lorsaza.management.smm.ssu;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Wrapper for underlying reader which counts number of bytes (chars) which were read.
 * Those values could be of interest when doing upload/download of subscribers data
 * for example.
 * When reset is invoked, the count is decreased by the number of chars read since
 * the last mark. Once the count is queried
 * for it does not make the code forget its value, it still hold it.
 */
public class ByteCountingReader extends Reader
{

	private Reader in;
	/**
	 * Counts chars, not bytes. count is the total and interimCount is the number read since the
	 * last mark.
	 */
	private long count;
	private long interimCount;

	
	public ByteCountingReader(InputStream in)
	{
		// The stream is decoded with the platform default charset, so counts are in decoded chars.
		this(new InputStreamReader(in));
	}
	
	public ByteCountingReader(Reader in)
	{
		super();
		this.in = in;
		count = 0L;
		interimCount = 0L;
	}
	

	/**
	 * @see java.io.Reader#read(char[], int, int)
	 */
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		int amount = in.read(cbuf,off,len);
		// The amount returned by the underlying reader is added exactly as it is returned.
		count += amount;
		interimCount += amount;
		return amount;
	}

	/**
	 * @see java.io.Reader#close()
	 */
	public void close() throws IOException
	{
		in.close();
	}

	/**
	 * @see java.io.Reader#read(char[])
	 */
	public int read(char[] cbuf) throws IOException
	{
		int amount = in.read(cbuf);
		count += amount;
		interimCount += amount;
		return amount;
	}

	/**
	 * @see java.io.Reader#ready()
	 */
	public boolean ready() throws IOException
	{
		return in.ready();
	}

	/**
	 * @see java.io.Reader#read()
	 */
	public int read() throws IOException
	{
		int c = in.read();
		count ++;
		interimCount ++;
		return c;
	}

	/**
	 * @see java.io.Reader#skip(long)
	 */
	public long skip(long n) throws IOException
	{
		long skipped = in.skip(n);
		count += skipped;
		interimCount += skipped;
		return skipped;
	}

	/**
	 * @see java.io.Reader#reset()
	 */
	public void reset() throws IOException
	{
		in.reset();
		// Example: 50 chars read, mark, 20 more read; count is 70, and reset brings it back to 50.
		count -= interimCount;
		interimCount = 0L;
	}

	/**
	 * @see java.io.Reader#markSupported()
	 */
	public boolean markSupported()
	{
		return in.markSupported();
	}

	/**
	 * @see java.io.Reader#mark(int)
	 */
	public void mark(int readAheadLimit) throws IOException
	{
		in.mark(readAheadLimit);
		// Restarts the interim count so reset removes only the chars read after this mark.
		interimCount = 0L;
	}

	/**
	 * Return the number of bytes read so far
	 * @return
	 */
	public long getConsumedBytesCount() {
		return count;
	}

}
