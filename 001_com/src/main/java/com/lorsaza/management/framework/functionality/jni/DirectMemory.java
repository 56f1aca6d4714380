/*
 * Wraps one fixed-size direct ByteBuffer in big-endian order and reads bytes, shorts and ints at
 * absolute offsets, which leave the buffer's position untouched.
 */
package com.lorsaza.management.framework.functionality.jni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DirectMemory {
	private ByteBuffer _directByteBuffer = null;

	public DirectMemory(int capacity_)
	{
		_directByteBuffer = ByteBuffer.allocateDirect(capacity_);
		_directByteBuffer.order(ByteOrder.BIG_ENDIAN);
		_directByteBuffer.clear();
	}

	public final int getSize()
	{
		return _directByteBuffer.capacity();
	}
	
	public final byte read8(int offset_, boolean isBigEndian)
	{
		return _directByteBuffer.get(offset_);
	}

	public final short read16n(int offset_, boolean isBigEndian)
	{
		return _directByteBuffer.getShort(offset_);
	}

	public final int read32n(int offset_, boolean isBigEndian)
	{
		return _directByteBuffer.getInt(offset_);
	}
	
	public final ByteBuffer getBase()
	{
		return _directByteBuffer;
	}
	
	/**
	 * Resets position and limit but not contents; a limit lowered through getBase would otherwise
	 * make absolute reads past it throw.
	 */
	final void clear()
	{
		_directByteBuffer.clear();
	}
}
