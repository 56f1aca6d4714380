package com.lorsaza.management.framework.utilities.support;

import java.util.Random;

import org.apache.log4j.Logger;

/**
 * This Class can be used to test the I/O-FileIO System on your Machine.
 * The strategy is to create a number of threads which randomly open, read,
 * write and delete files in the given ratios.
 */
public class ThreadsFileSystemTest {

	protected static boolean runTest = true;
	protected static double OPEN, READ, WRITE;
	private static Long seedForRandomTests;
    protected static int openStatistic = 0;
	protected static int readStatistic = 0;
	protected static int writeStatistic = 0;
	protected static int deleteStatistic = 0;
	protected static String dirPath = null;

	/**
	 * Creates all thread objects and start them.
	 * @param open s percantage of open-operations which the test-threads will
	 * perform
	 * @param read s percantage of read-operations which the test-threads will
	 * perform
	 * @param write s percantage of write-operations which the test-threads will
	 * perform
	 * @param numOfThreads s number of threads which will be create and started
	 * inside this method
	 * @param seedForRTests the seed for the random-creation of double-values
	 * which define the operation type
	 * @param AbsoluteDirPath s Absolute path in which the files for open and
	 * read operations are saved
	 */
	public static void startFileSystemTest(double open, double read,
										   double write, int numOfThreads,
										   long seedForRTests,
										   String AbsoluteDirPath) {
		// The three ratios must sum to less than 1 so that delete keeps a nonzero share of the
		// range.
		if ( (open + read + write) < 1) {
			OPEN = open;
			READ = read;
			WRITE = write;
			dirPath = new String(AbsoluteDirPath);
			// Stored before any thread is made, so each thread's Random uses this seed and runs
			// repeat.
			seedForRandomTests = new Long(seedForRTests);
			runTest = true;
			// Each thread writes its own file, named from its index, in dirPath; dirPath must end
			// with a separator.
			for (int i = 0; i < numOfThreads; i++) {
				new FileSystemThread("ThreadsFileSystemTest #" + i + " ").
						start();
			}
		}
		else {
			runTest = false;
			logcat.error("wrong parameters given: open + read + write " +
						 "must be less than 1");
		}
	}

	/**
	 * Stops a runnin Test and prints out in case some Statistics heve already
	 * been collected.
	 */
	public static void stopFileSystemTest() {
		// Threads see the flag only at the top of their loop, so they may still finish one
		// operation after the statistics are printed.
		runTest = false;
		printStatistics();
	}

	/**
	 * This method checks whether all neccessary Informations to start the Test
	 * like seed are stored in the static variabel or not. If not it creates
	 * them randomly and saves them.
	 * @return the current seed as Long
	 */
	public static Long getSeedForRandomTests() {
		// Only runs when no seed was set, so later Random instances reuse the seed made here.
		if (seedForRandomTests == null) {
			// no seed computed yet
			// create randmly and get the value
			// imho the max value will be enought
			// casting of course neccessary
			long randomSeed = (long) (Math.random() * Long.MAX_VALUE);
			logcat.info("randomly created seed=" + randomSeed);
			seedForRandomTests = new Long(randomSeed);
			logcat.info("final seed=" + seedForRandomTests);
		}
		return seedForRandomTests;
	}

	/**
	 * Only accessed by the potentially following runnables.
	 * @return reference on a new Java Standard Random Class initialized by the
	 * previously calculated seed. Means that the series of numbers will be the
	 * same as by the very first creation.
	 */
	public static Random newRandomInstance() {
		return new Random(getSeedForRandomTests().longValue());
	}

    /**
     * Logs the collected statistics.
     */
    protected static void printStatistics() {
        // The counters are updated by many threads without locking, so the totals may fall short
        // of the real operation count.
        int sum = openStatistic + readStatistic + writeStatistic +
				  deleteStatistic;
		logcat.info("------------- statistics -------------- ");
		logcat.info("--------- sum of " + sum + " events ----------");
		logcat.info("------------- open: " + openStatistic + " -------------");
		logcat.info("------------ read: " + readStatistic + " -------------");
		logcat.info("------------ write: " + writeStatistic + " -------------");
		logcat.info("------------ delete: " + deleteStatistic + " -------------");
    }

	private static Logger logcat = Logger.getLogger(ThreadsFileSystemTest.class);

} // end of ThreadsFileSystemTest.java
