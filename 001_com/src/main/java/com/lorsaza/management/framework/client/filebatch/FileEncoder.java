package com.lorsaza.management.framework.client.filebatch;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * This class provides basic functionality for object serialization to files.
 * The file are meant to be read by its corresponding decoder and its structure
 * is not exposed to in any way
 * 
 * 
 */
public abstract class FileEncoder {
	private static Logger logcat = Logger.getLogger(FileEncoder.class);

	/**
	 * Create a FileEncoder on an existing file. If the file exists it content
	 * will be overriden
	 * 
	 * @param encoderFile
	 *            - the file to be used as output
	 * @throws IOException
	 */
	public FileEncoder(File encoderFile) throws IOException {
		this.encoderFile = encoderFile;
		batchByteOutputStream = new ByteArrayOutputStream();
		// Collects records until the next flush and is replaced after every flush.
		batchObjectOutputStream = new ObjectOutputStream(batchByteOutputStream);

		accessFile = new RandomAccessFile(encoderFile, "rw");

		// Writes a zero header, so the first chunk starts at byte 12.
		reset();
	}

	/**
	 * Insert an object to the file. Due to flush_index objects to a memory
	 * buffer every so often the entries stored in the memory will be saved to
	 * the file.
	 * 
	 * @param obj
	 *            - an object to insert to the file
	 * @throws IOException
	 */
	protected void addObject(Object obj) throws IOException {
		// Externalizable objects are written without class information, so the decoder must supply
		// an instance to read into.
		if (obj instanceof Externalizable) {
			((Externalizable) obj).writeExternal(batchObjectOutputStream);
		} else {
			batchObjectOutputStream.writeObject(obj);
		}
		numOfEntries++;
		// flush_index must be positive, since zero throws ArithmeticException. Example: with 50,
		// records 50 and 100 trigger flushes.
		if (numOfEntries % flush_index == 0) {
			flushEntries();
		}
	}

	/**
	 * reset the file. Essentially work like the first time the file was opened
	 * 
	 * @throws IOException
	 */
	public void reset() throws IOException {
		accessFile.seek(0);
		
		accessFile.writeLong(0);
		accessFile.writeInt(0);
		// Setting the variables doesn't reduce the length;
		numOfEntries = 0;
	}

	/**
	 * Finalise the file. No additional inserts can be done. But must be done to
	 * in order to make sure any entries in the memory buffer will be written.
	 * The method doExtraFinalizationWrite is where additional things should be
	 * written at end of file.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Flushing first leaves the pointer after the last chunk, where the extra data begins. The
		// remaining records form the last chunk; with 100 entries at index 50 it holds none.
		flushEntries();

		long position = accessFile.getFilePointer();
		accessFile.seek(0);
		accessFile.writeLong(position);
		accessFile.writeInt(numOfEntries);
		accessFile.seek(position);
		// Placeholder for the extra data length, overwritten once the length is known.
		accessFile.writeInt(0);
		
		doExtraFinalizationWrite(batchObjectOutputStream);

		byte[] extraData = getObjectOutputStreamAsByteArray();
		writeDataToFile(extraData);
		accessFile.seek(position);
		accessFile.writeInt(extraData.length);
		accessFile.seek(accessFile.length());
		accessFile.close();

	}

	/**
	 * return the number of entries in the file
	 * 
	 * @return
	 */
	public int getNumberOfEntries() {
		return numOfEntries;
	}

	/**
	 * get the current flush index. That is the number of objects it takes to
	 * fill the buffer
	 * 
	 * @return
	 */
	public int getFlushIndex() {
		return flush_index;
	}

	/**
	 * set the flush index. The flush index determines how many objects can be
	 * stored in the memory buffer before they need to be written to the disk.
	 * Changing the flush index will have effect on the performance of the
	 * writing process
	 * 
	 * @param index
	 * @return
	 */
	public int setFlushIndex(int index) {
		flush_index = index;
		return index;
	}

	/**
	 * This method is called in the close method. Allows sub-classes to write
	 * extra things at the end of the file. This is useful only when
	 * serialization of other then single objects is involved. If you do not
	 * need it do not override this method.
	 * 
	 * @param stream
	 * @throws IOException
	 */
	protected void doExtraFinalizationWrite(ObjectOutputStream stream)
			throws IOException {
		// do nothing
	}

	/**
	 * Converts the content of the buffer in the stream into a byte array
	 * 
	 * @return
	 * @throws IOException
	 */
	private byte[] getObjectOutputStreamAsByteArray() throws IOException {
		batchObjectOutputStream.flush();
		byte[] result = batchByteOutputStream.toByteArray();
		batchByteOutputStream.reset();

		// A fresh ObjectOutputStream writes a new stream header, so each chunk can be decoded on
		// its own.
		batchObjectOutputStream = null;
		batchObjectOutputStream = new ObjectOutputStream(batchByteOutputStream);
		return result;
	}

	/**
	 * writes an array of bytes to the encoder's output file
	 * 
	 * @param data
	 * @throws IOException
	 */
	private void writeDataToFile(byte[] data) throws IOException {
		// Write the buffer
		accessFile.write(data);
	}

	/**
	 * Write the memory buffer to the file.
	 * 
	 * @throws IOException
	 */
	private void flushEntries() throws IOException {
		byte[] data = getObjectOutputStreamAsByteArray();
		/*
		 * An expected behavior that might cause this code to be in error is if
		 * the batch objects cause the objects stream to grow more then a certain
		 * number (which is bigger then integer size)
		 */
		accessFile.writeInt(data.length);
		// Records added since the previous flush; 120 entries at index 50 give 50, 50 and 20.
		accessFile.writeInt(numOfEntries - betweenFlushNumOfEntries);
		writeDataToFile(data);

		betweenFlushNumOfEntries = numOfEntries;
	}

	File getEncoderFile() {
		return encoderFile;
	}

	protected int flush_index = 50;

	protected int numOfEntries;

	protected File encoderFile;

	private int betweenFlushNumOfEntries = 0;

	private File tmpFile;

	private ObjectOutputStream batchObjectOutputStream;

	private ByteArrayOutputStream batchByteOutputStream;

	private RandomAccessFile accessFile;

}
