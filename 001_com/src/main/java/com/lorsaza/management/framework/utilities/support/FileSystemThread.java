package com.lorsaza.management.framework.utilities.support;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * this is the thread class of the ThreadsFileSystemTest.
 */
public class FileSystemThread extends Thread {

	public FileSystemThread(String name) {
		super(name);
	}

	/**
	 * Shared by all threads and built from the same seed, so every thread draws from one sequence;
	 * rNumber is static too, so one thread can overwrite it between another thread's range checks.
	 */
	static Random rInstance = ThreadsFileSystemTest.newRandomInstance();
	static double rNumber;
	boolean opened = false;
	boolean written = false;

	File file = null;
	/**
	 * The name passed in must be at least 23 characters; the prefix "ThreadsFileSystemTest #" is
	 * exactly 23, so this keeps only the thread index, e.g. "ThreadsFileSystemTest #4 " gives
	 * "thrd4".
	 */
	String thisThreadName = "thrd" + getName().substring(23).trim();
	String fullFileName = ThreadsFileSystemTest.dirPath
	+ thisThreadName
	+ ".txt";

	/**
	 * The draw picks one operation by cumulative ranges: [0,OPEN] opens, up to OPEN+READ reads, up
	 * to OPEN+READ+WRITE writes, and the rest up to 1 deletes. With 0.2/0.3/0.4, delete gets about
	 * 0.1.
	 */
	public void run() {
		while (ThreadsFileSystemTest.runTest) {
			rNumber = rInstance.nextDouble();
			if (rNumber >= 0 && rNumber <= ThreadsFileSystemTest.OPEN) {
				logcat.info("opening");
				ThreadsFileSystemTest.openStatistic++;
				doOpen();
			}
			if ( (rNumber > ThreadsFileSystemTest.OPEN) && (rNumber <=
					ThreadsFileSystemTest.READ + ThreadsFileSystemTest.OPEN)) {
				logcat.info("reading");
				ThreadsFileSystemTest.readStatistic++;
				doRead();
			}
			if ( (rNumber >
					ThreadsFileSystemTest.READ + ThreadsFileSystemTest.OPEN) &&
					(rNumber <= ThreadsFileSystemTest.READ +
					 ThreadsFileSystemTest.OPEN +
					 ThreadsFileSystemTest.WRITE)) {
				logcat.info("writing");
				ThreadsFileSystemTest.writeStatistic++;
				doWrite();
				// Skips the delete check; the ranges do not overlap, so this only saves the last
				// comparison.
				continue;
			}
			if ( (rNumber >
					ThreadsFileSystemTest.READ + ThreadsFileSystemTest.OPEN +
					ThreadsFileSystemTest.WRITE) && (rNumber <= 1)) {
				logcat.info("deleting");
				ThreadsFileSystemTest.deleteStatistic++;
				doDelete();
			}
		}
	} // end of run()

	private static Logger logcat = Logger.getLogger(FileSystemThread.class);

	/**
	 * A second open deletes the file on disk and makes a fresh File object, so repeated opens
	 * discard earlier written content.
	 */
	private void doOpen() {
		logcat.info("------------ doing open -------------");
		try {
			if (file == null) {
				file = new File(fullFileName);
				logcat.info(file.toString() + " has been opened");
				opened = true;
			}
			else {
				logcat.info(file + " is already opened");
				logcat.info("deleting the file ,success = " +
							file.delete());
				file = null;
				file = new File(fullFileName);
				logcat.info("re opened " + file + " again");
			}
		}
		catch (NullPointerException e) {
			// ignored
		}
	} // end of open()

	private void doWrite() {
		logcat.info("------------ doing write -------------");
		int numOfBytesToWrite;
		try {
			// remove a previously written file if there is one
			if (file != null && file.exists()) {

				file.delete();
			}
			file = null;
			file = new File(fullFileName);
			logcat.info(file.toString() + " has been opened");
			// Scales the random fraction by 1048576, giving between 0 and just under one megabyte
			// of characters.
			numOfBytesToWrite = new Double(
					1.048576E06 * rInstance.nextDouble()).intValue(); // up to one megabyte
			logcat.info("" + numOfBytesToWrite);
			FileWriter fWrite = new FileWriter(file);
			// Character '0' is written repeatedly; the file content is only filler.
			int c = 48;
			/* filling the file with meaningless  data */
			for (int i = 0; i < numOfBytesToWrite; i++) {
				fWrite.write(c);
			}
			fWrite.close();
		}
		catch (IOException e) {
			logcat.error("internal failure of " + this.getClass().getName() +
						 " test: " + e.getMessage());
			e.printStackTrace();
		}
	} // end of write()

	private void doRead() {
		logcat.info("------------ doing read -------------");
		try {
			// no proper opening before
			// trying to write the file
			// just to be sure that the file contains some chars
			if (file == null || !file.exists()) {
				// Ensures a file exists before reading; doWrite always leaves file set, so the
				// reader gets a path.
				doWrite();
			}
			FileReader fRead = new FileReader(file);
			int c;
			/* reading the file until there is nothing left */
			while ( (c = fRead.read()) != -1) {
				;
			}
			// finally
			fRead.close();
		}
		catch (IOException e) {
			logcat.error("internal failure of " + this.getClass().getName() +
						 " test: " + e.getMessage());
		}
	} // end of read()

	/**
	 * Only removes the file on disk and clears the reference; the next read or write recreates it.
	 */
	private void doDelete() {
		logcat.info("------------ doing delete -------------");
		// opening is not really neccessary
		// deleting the file system resource
		if (file != null) {
			file.delete();
		}
		file = null;
	} // end of delete()

} // end of FileSystemThread
