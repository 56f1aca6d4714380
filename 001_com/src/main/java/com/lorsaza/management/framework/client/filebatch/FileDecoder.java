package com.lorsaza.management.framework.client.filebatch;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class is the base class for file batch's decoding of result files and
 * batch files
 * 
 * 
 */
public abstract class FileDecoder implements Enumeration {

	/**
	 * @param fullFileName
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public FileDecoder(File fullFileName) throws IOException,
			ClassNotFoundException 
	{
		// Layout: a long offset of the extra data and an int entry count, then chunks of int byte
		// length, int record count and that many bytes; at the offset lie an int length and the
		// extra data.
		file = new RandomAccessFile(fullFileName, "r");
		file.seek(0);
		extraDataPosition = file.readLong();
		numOfEntries = file.readInt();
		// The header takes 8 + 4 bytes, so data begins at byte 12.
		dataBeginPosition = file.getFilePointer();
		internalInitialization();
	}

	/**
	 * Determines if there are more elements to read
	 */
	public boolean hasMoreElements() {
		return numOfReadEntries < numOfEntries;
	}

	/**
	 * Return the next elements from the file
	 */
	public Object nextElement() {
		Object obj = null;
		try {
			obj = null;
			obj = getObject();
			// Must mirror FileEncoder.addObject: an Externalizable written without class data is
			// read back into the instance getObject supplies; anything else is read as a whole
			// object.
			if (obj != null && obj instanceof Externalizable) {
				((Externalizable) obj).readExternal(objectInputStream);
			} else {
				obj = objectInputStream.readObject();
			}
			numOfReadEntries++;
			temporaryLoopNumOfEntries--;
			// Each chunk is its own serialization stream, so a new ObjectInputStream is opened at
			// every chunk boundary, and none once all entries are read. Example: 120 entries at
			// index 50 are chunks of 50, 50 and 20.
			if (temporaryLoopNumOfEntries <= 0
					&& numOfReadEntries < numOfEntries) 
			{
				initFlushLoop();
			}

			return obj;
		} catch (Throwable t) {
			t.printStackTrace();
			// Any read failure surfaces as NoSuchElementException carrying the cause's message.
			throw new NoSuchElementException(t.getMessage());
		}

	}

	/**
	 * return the number of entries, i.e. elements in the file
	 */
	public int getNumberOfEntries() {
		return numOfEntries;
	}

	/**
	 * close the file
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		file.close();
	}

	/**
	 * Reset the decoder so all records can be read from the beginning
	 * 
	 * @throws ClassNotFoundException
	 * 
	 */
	public void reset() throws IOException, ClassNotFoundException {
		internalInitialization();
	}

	/**
	 * Used by the sub classes of FileDecoder. In case we are not only reading
	 * single objects then this method has to be overriden, otherwise it does
	 * nothing.
	 */
	protected void doExtraInitializationRead(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
	}

	/**
	 * @return
	 */
	protected int getNumberOfReadEntries() {
		return numOfReadEntries;
	}

	/**
	 * In case we are reading some other object besides of single objects we
	 * need to override this method and return an class extending Externalizable
	 * interface. The object's readExternal method will be called on nextElement.
	 * This method exists because otherwise we can not used serialized objects
	 * with parameters because on deserialization the object will call static
	 * method which will be wrong. The Externalizable semantics guaranty the
	 * correctness of the call
	 * 
	 * @return
	 */
	protected Object getObject() {
		return null;
	}

	/**
	 * Initialize the special flush loop. This makes sure that for each flush of
	 * the file it can be read as a whole.
	 * 
	 * @throws StreamCorruptedException
	 * @throws IOException
	 */
	private void initFlushLoop() throws StreamCorruptedException, IOException {

		long dataBeginPosition = file.getFilePointer();

		int temporaryLoopObjectSize = file.readInt();
		temporaryLoopNumOfEntries = file.readInt();
		byte bytes[] = new byte[temporaryLoopObjectSize];
		file.read(bytes);
		byteInputStream = new ByteArrayInputStream(bytes);
		objectInputStream = new ObjectInputStream(byteInputStream);
	}

	/**
	 * This method is used internally to initialize the results file
	 */
	private void internalInitialization() throws IOException,
			ClassNotFoundException {
		numOfReadEntries = 0;
		// Extra data is read before any record so subclasses can restore state the records depend
		// on; then the position returns to the first chunk.
		file.seek(extraDataPosition);
		int extraDataSize = file.readInt();
		byte bytes[] = new byte[extraDataSize];
		file.read(bytes);
		byteInputStream = new ByteArrayInputStream(bytes);

		objectInputStream = new ObjectInputStream(byteInputStream);
		doExtraInitializationRead(objectInputStream);
		file.seek(dataBeginPosition);
		initFlushLoop();

	}

	private ByteArrayInputStream byteInputStream;

	private ObjectInputStream objectInputStream;

	private final int numOfEntries;

	private final long extraDataPosition;

	private final RandomAccessFile file;

	private final long dataBeginPosition;

	private int numOfReadEntries;

	private int temporaryLoopNumOfEntries;

}
