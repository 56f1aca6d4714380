/*
 * Reads the format FileEncoder writes: a header made of a long offset to the trailing extra-data
 * section and an int entry count, then blocks of serialized objects, each with its byte length and
 * entry count in front, then the extra data prefixed by its int length. The constructor reads the
 * header, and internalInitialization lets the subclass read the extra data before seeking back to
 * the first block. nextElement reads from the current block's stream and loads the next block once
 * the current one is used up.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public abstract class FileDecoder implements Enumeration {

	final RandomAccessFile file;

	/**
	 * Data begins just after the 12-byte header, which is an 8-byte long followed by a 4-byte int.
	 */
	private final long dataBeginPosition, extraDataPosition;

	private final int numOfEntries;

	private int numOfReadEntries;

	private ObjectInputStream objectInputStream;

	private ByteArrayInputStream byteInputStream;

	/**
	 * Entries still unread in the currently loaded block.
	 */
	private int temporaryLoopNumOfEntries; 


	public FileDecoder(File fullFileName) throws IOException, ClassNotFoundException {
		file = new RandomAccessFile(fullFileName, "r");
		file.seek(0);
		extraDataPosition = file.readLong();
		numOfEntries = file.readInt();
		dataBeginPosition = file.getFilePointer();

		internalInitialization();
	}

	public boolean hasMoreElements() {
		return numOfReadEntries < numOfEntries;
	}

	public Object nextElement() {
		try {
			// By default getObject returns null and readObject is used. Externalizable entries are
			// written without class data, so a subclass must supply an instance here for
			// readExternal to fill.
			Object obj = getObject();

			if (obj != null && obj instanceof Externalizable)
				((Externalizable) obj).readExternal(objectInputStream);
			else
				obj = objectInputStream.readObject();

			numOfReadEntries++;
			temporaryLoopNumOfEntries--;

			// With a flush index of 10 and 25 entries, the blocks hold 10, 10 and 5. The next
			// block is loaded after the 10th and 20th reads, but not after the 25th, so nothing is
			// read past the last entry.
			if (temporaryLoopNumOfEntries <= 0 && numOfReadEntries < numOfEntries)
				initFlushLoop();

			return obj;
		} catch (Throwable t) {
            t.printStackTrace();
			// Any read or deserialization failure becomes a NoSuchElementException carrying the
			// original message.
			throw new NoSuchElementException(t.getMessage());
		}
	}

	public int getNumberOfEntries() {
		return numOfEntries;
	}

	public void close() throws IOException {
		file.close();
	}

	/**
	 * Rereads the extra data and restarts reading from the first entry.
	 */
	public void reset() throws IOException, ClassNotFoundException {
		internalInitialization();
	}

	/**
	 * Used for retrieving the extra data written after the entries
	 */
	protected abstract void doExtraInitializationRead(ObjectInputStream stream) throws IOException, ClassNotFoundException;

	protected int getNumberOfReadEntries() {
		return numOfReadEntries;
	}

	protected Object getObject() {
		return null;
	}

	private void initFlushLoop() throws StreamCorruptedException, IOException {
		// Each block header gives its byte length, then its entry count.
		int temporaryLoopObjectSize = file.readInt();
		temporaryLoopNumOfEntries = file.readInt();
		byte[] bytes = new byte[temporaryLoopObjectSize];
		file.read(bytes);
		byteInputStream = new ByteArrayInputStream(bytes);
		objectInputStream = new ObjectInputStream(byteInputStream);
	}
	
	private void internalInitialization() throws IOException, ClassNotFoundException {
		numOfReadEntries = 0;
		// The extra data at the end of the file is read first, so the subclass has it before any
		// entry is decoded.
		file.seek(extraDataPosition);
		int extraDataSize = file.readInt();
		byte[] bytes = new byte[extraDataSize];
		file.read(bytes);
		byteInputStream = new ByteArrayInputStream(bytes);
		objectInputStream = new ObjectInputStream(byteInputStream);

		doExtraInitializationRead(objectInputStream);

		file.seek(dataBeginPosition);
		initFlushLoop();
	}

}
