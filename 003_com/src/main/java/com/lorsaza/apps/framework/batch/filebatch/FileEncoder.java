package com.lorsaza.apps.framework.batch.filebatch;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

/**
 * Writes objects in blocks. Each block is a separate serialized stream preceded by its byte length
 * and its entry count, and a 12-byte header is patched in by close().
 */
public abstract class FileEncoder {

	protected File encoderFile;

	RandomAccessFile accessFile;

	protected int numOfEntries;

	/**
	 * Default block size is 10 entries.
	 */
	protected int flush_index = 10;
	private int betweenFlushNumOfEntries = 0;

	private ObjectOutputStream batchObjectOutputStream;

	private ByteArrayOutputStream batchByteOutputStream;

	public FileEncoder(File encoderFile) throws IOException {
		this.encoderFile = encoderFile;
		batchByteOutputStream = new ByteArrayOutputStream();
		batchObjectOutputStream = new ObjectOutputStream(batchByteOutputStream);

		accessFile = new RandomAccessFile(encoderFile, "rw");

		reset();
	}

	protected void addObject(Object obj) throws IOException {

		if (obj instanceof Externalizable)
			((Externalizable) obj).writeExternal(batchObjectOutputStream);
		else
			batchObjectOutputStream.writeObject(obj);

		numOfEntries++;

		// Example: 25 entries with flush_index 10 produce blocks of 10, 10 and then 5, the last
		// one written by close().
		if (numOfEntries % flush_index == 0)
			flushEntries();

	}

	/**
	 * This method will reset complete the file
	 */
	public void reset() throws IOException {
		// Reserves 8 + 4 bytes for the header, which close() fills once the sizes are known.
		accessFile.seek(0);
		accessFile.writeLong(0); // space for extra data begin position
		accessFile.writeInt(0); // space for num of entries;

		numOfEntries = 0;
	}

	public void close() throws IOException {

		// Always writes a final block, even one with zero entries. The decoder reads one block
		// header before it checks the count.
		flushEntries();

		long position = accessFile.getFilePointer();

		// write the position of the extra data and the number of entries!
		accessFile.seek(0);
		accessFile.writeLong(position);
		accessFile.writeInt(numOfEntries);

		accessFile.seek(position);
		// A placeholder for the extra-data length, overwritten once the serialized length is
		// known.
		accessFile.writeInt(0); // space for extra data array length;

		doExtraFinalizationWrite(batchObjectOutputStream);

		byte[] extraData = getObjectOutputStreamAsByteArray();

		writeDataToFile(extraData);

		// write the length of the the extra data!
		accessFile.seek(position);
		accessFile.writeInt(extraData.length);

		accessFile.seek(accessFile.length());

		accessFile.close();

	}

	/**
	 * Needs to be overriden is some extra objects are needed to be written to the stream
	 */
	protected abstract void doExtraFinalizationWrite(ObjectOutputStream stream) throws IOException;

	/**
	 * Returns the number of entries
	 */
	public int getNumberOfEntries() {
		return numOfEntries;
	}

	/**
	 * Returns the maximum number of objects that should buffer while writing to file
	 */
	public int getFlushIndex() {
		return flush_index;
	}

	/**
	 * Set the maximum number of objects that should buffer while writing to file
	 */
	public int setFlushIndex(int index) {
		return flush_index = index;
	}

	/**
	 * A fresh ObjectOutputStream per block gives every block its own stream header and no
	 * back-references into earlier blocks, so each block can be decoded alone.
	 */
	private byte[] getObjectOutputStreamAsByteArray() throws IOException {
		batchObjectOutputStream.flush();
		byte[] result = batchByteOutputStream.toByteArray();
		batchByteOutputStream.reset();
		batchObjectOutputStream = null;
		batchObjectOutputStream = new ObjectOutputStream(batchByteOutputStream);
		return result;
	}

	private void writeDataToFile(byte[] data) throws IOException {
		accessFile.write(data);
	}

	private void flushEntries() throws IOException {
		byte[] data = getObjectOutputStreamAsByteArray();

		accessFile.writeInt(data.length);
		// The number of entries in this block only, not the running total.
		accessFile.writeInt(numOfEntries - betweenFlushNumOfEntries);

		writeDataToFile(data);

		betweenFlushNumOfEntries = numOfEntries;
	}

	File getEncoderFile() {
		return encoderFile;
	}

}
