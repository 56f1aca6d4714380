/*
 * Streams the bytes of a DirectMemory from offset 0 up to a bound computed once at construction
 * from a record header stored in that memory. The stream's offset is the only moving state, shared
 * by read, skip, readShort and readInt, and available counts toward that bound, not buffer
 * capacity.
 */
package com.lorsaza.management.framework.functionality.jni;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class DirectMemoryInputStream extends InputStream
{
	private static Logger logcat = Logger.getLogger(DirectMemoryInputStream.class);
	private DirectMemory directMemory;

	public DirectMemoryInputStream(DirectMemory directMemory_)
	{
		directMemory = directMemory_;
		// offset is already 0 here, since field initializers run before the constructor body even
		// when declared below it.
		calcMax();
	}

	@Override
	public int read() throws IOException
	{
		if (offset == max)
		{
			return -1;
		}

		return (directMemory.read8(offset++, false) & 0xFF);
	}

	@Override
	public int read(byte buffer_[], int offset_, int length_) throws IOException
	{
		if (buffer_ == null)
		{
			throw new NullPointerException();
		}
		else if (offset_ < 0 || offset_ > buffer_.length || length_ < 0 || ((offset_ + length_) > buffer_.length) || ((offset_ + length_) < 0))
		{
			throw new IndexOutOfBoundsException();
		}
		else if (length_ == 0)
		{
			return 0;
		}

		if (max == offset)
		{
			return -1;
		}

		//Optimized
		int limit = Math.min(offset + length_, max);
		int amount = limit - offset;
		int amount4 = amount / 4;
		// Copies whole 4-byte words first, then the remainder: for 10 bytes, two ints give 8 and
		// the loop below gives 2; shifting from 24 down keeps big-endian byte order.
		for (int i=0; i<amount4; i++)
		{
			int num = directMemory.read32n(offset, false);
			buffer_[offset_++] = (byte)((num >> 24) & 0xFF);
			buffer_[offset_++] = (byte)((num >> 16) & 0xFF);
			buffer_[offset_++] = (byte)((num >> 8) & 0xFF);
			buffer_[offset_++] = (byte)((num & 0xFF));
			offset += 4;
		}

		while(offset < limit)
		{
			buffer_[offset_++] = directMemory.read8(offset++, false);
		}
		return amount;
	}

	@Override
	public long skip(long bytesToSkip_) throws IOException
	{
		if (bytesToSkip_ < 0L)
		{
			throw new IllegalArgumentException();
		}
		else if (bytesToSkip_ < (max - offset))
		{
			offset += bytesToSkip_;
		}
		else
		{
			// Clamps to what remains: skipping 50 with 10 left moves to max and reports 10.
			bytesToSkip_ = (max - offset);
			offset = max;
		}

		return bytesToSkip_;
	}
	
	/**
	 * Read short.
	 *
	 * @return the short
	 */
	short readShort()
	{
		// A stored -1 reads the same as too few bytes; available tells the two apart.
		if (offset+2 > max)
		{
			return -1;
		}
		
		short val = directMemory.read16n(offset, false);
		offset += 2;
		return val;
	}
	
	/**
	 * Read int.
	 *
	 * @return the int
	 */
	int readInt()
	{
		if (offset+4 > max)
		{
			return -1;
		}
		
		int val = directMemory.read32n(offset, false);
		offset += 4;
		return val;
	}

	@Override
	public int available() throws IOException
	{
		return (max - offset);
	}

	/**
	 * Calc max.
	 */
	private final void calcMax()
	{
		logcat.debug("calcMax::start");
		max = 0;
		if (directMemory.getSize() > 0)
		{
			// Layout is an int count, then per record an int code, an int size and size payload
			// bytes; adding size + 4 covers the size field too. With count 2 and sizes 10 and 6,
			// max goes 4, 8, 22, then 26, 36.
			int numOfNotifications = directMemory.read32n(max, true);
			max += 4;
			for (int i=0; i<numOfNotifications; i++)
			{
				int tmpCode = directMemory.read32n(max, true);
				max += 4;
				
				int size = directMemory.read32n(max, true);
				
				//DEBUG
				logcat.debug("calcMax code=" + tmpCode + ", size=" + size);
				
				max += (size + 4);
				
				// A code or size read past capacity throws IndexOutOfBoundsException from the
				// buffer before this check is reached.
				if (max > directMemory.getSize())
				{
					throw new ArrayIndexOutOfBoundsException("numOfNotifications=" + numOfNotifications + ", max=" + max + ", size=" + directMemory.getSize() + ", i=" + i);
				}
			}
		}
	}

	private int offset = 0;
	private int max;
}
