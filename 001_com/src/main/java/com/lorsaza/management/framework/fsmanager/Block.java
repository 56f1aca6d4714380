package com.lorsaza.management.framework.fsmanager;

import java.io.Serializable;

/**
 * Convenience class, representing dirty/valid blocks in this
 * cached filesystem. This is used in the block cache.
 */
final class Block implements Serializable {   
    
	/**
	 * The serialized form of this class depends on this value, so it must change whenever an
	 * incompatible field change is made.
	 */
	private static final long serialVersionUID = -7386944334426026601L;
	public static final int BUFSIZE = 32768;
    
    public long number;       // block number in file.
    public int pos;           // First free position in this buffer.
    public int length;        // buf.length (final)
    public byte[] buf;        // The data bytes.
    public boolean dirty;     // Does this buffer need writing?
    
    public Block() {
        // Block number -1 marks a block that is not yet tied to any position in a file.
        this(-1);
    }
    
    public Block(long n) {
        this(null, n);
    }
    
    /**
     * Create a new block out of given data. The new Block will
     * not be dirty.
     */
    public Block(byte[] b, long n) {
        // The given bytes are copied, so later changes to the caller's array do not reach this
        // block; a null array gives an empty BUFSIZE buffer instead.
        if (b != null) {
            length = b.length;
            buf = new byte[length];
            System.arraycopy(b, 0, buf, 0, length);
        }
        else {
        	length = BUFSIZE;
            buf = new byte[length];
        }
        pos = 0;
        number = n;
        dirty = false;
    }
    
    /**
     * Blocks are equal when their block numbers match, whatever their data or dirty state, so two
     * buffers for the same file block count as one.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        else if (o == null) {
            return false;
        }
        else if (o instanceof Block) {
            return (this.number == ((Block) o).number);
        }
        else {
            return false;
        }
    }
}
