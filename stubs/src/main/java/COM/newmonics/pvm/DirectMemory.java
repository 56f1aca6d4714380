package COM.newmonics.pvm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the direct memory class of the PERC virtual machine (not available): a block of
 * memory outside the Java heap, held in a direct ByteBuffer. Only the members the project calls.
 * The boolean of the reads is taken as the project's own copy
 * (framework.functionality.jni.DirectMemory) takes it: the buffer checks its bounds itself.
 */
public class DirectMemory {

	private final ByteBuffer buffer;

	public DirectMemory(int size) {
		buffer = ByteBuffer.allocateDirect(size);
	}

	public final byte read8(int offset, boolean check) {
		return buffer.get(offset);
	}

	/** A 32-bit value in network (big-endian) order. */
	public final int read32(int offset, boolean check) {
		return buffer.order(ByteOrder.BIG_ENDIAN).getInt(offset);
	}

	/** A 32-bit value in the machine's native order. */
	public final int read32n(int offset, boolean check) {
		return buffer.order(ByteOrder.nativeOrder()).getInt(offset);
	}
}
