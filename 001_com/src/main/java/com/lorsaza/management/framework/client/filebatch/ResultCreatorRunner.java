/*
 * Runs as a consumer thread that drains a shared Vector of invocation results into a
 * FileBatchResultEncoder, while producers call addResult and a final caller calls finish. Three
 * monitors coordinate them: waterMarkSync throttles producers between the two marks,
 * hasMoreResultSync wakes the idle consumer, and endSync tells finish that run has ended. If
 * encoding throws, the error is recorded, the queue is cleared and later results are dropped.
 * finish must follow the last addResult, and it closes the encoder either way.
 */
package com.lorsaza.management.framework.client.filebatch;

import java.io.IOException;
import java.util.Vector;

/**
 * The class that takes in invocation results and encodes them into the
 * result file
 */
class ResultCreatorRunner implements Runnable {
	private FileBatchResultEncoder resultEncoder;
	private Vector invocationsResults;
	private boolean toContinue;
	private Throwable theError = null;
	private final int upperWaterMark;
	private final int lowerWaterMark;

	private Object waterMarkSync, endSync, hasMoreResultSync;

	ResultCreatorRunner(FileBatchResultEncoder resultEncoder, int lowerWaterMark, int uperWaterMark) {
		this.resultEncoder = resultEncoder;
		this.invocationsResults = new Vector();
		setToContinue(true);
		this.upperWaterMark = uperWaterMark;
		this.lowerWaterMark = lowerWaterMark;

		endSync = new Object();
		waterMarkSync = new Object();
		hasMoreResultSync = new Object();
	}

	public void run() {
		try {
			// Keeps draining after finish clears toContinue, so results queued before finish are
			// still encoded.
			while (toContinue() || invocationsResults.size() > 0) {
				if (invocationsResults.size() > 0) {
					resultEncoder.addInvocationResult(invocationsResults
							.elementAt(0));
					invocationsResults.removeElementAt(0);
					synchronized (waterMarkSync) {
						// Producers are released only when the queue falls to exactly
						// lowerWaterMark; with upper 100 and lower 50, a producer blocked at 101
						// entries resumes once 50 remain.
						if (invocationsResults.size() == lowerWaterMark)
							waterMarkSync.notifyAll();
					}
				} else {
					synchronized (hasMoreResultSync) {
						while (invocationsResults.size() == 0 && toContinue()) {
							hasMoreResultSync.wait();
						}
					}
				}
			}
		} catch (Throwable t) {
			FileBatchExecutor.logcat.error("Upper water mark :"
					+ this.upperWaterMark);
			FileBatchExecutor.logcat.error("Lower water mark :"
					+ this.lowerWaterMark);
			FileBatchExecutor.logcat.error("Flush index: "
					+ resultEncoder.getFlushIndex()
					+ ". Number of elements in vector :"
					+ invocationsResults.size());
			FileBatchExecutor.logcat.error(
					"Error while coding FileBatch result", t);
			// Clearing the queue and waking producers keeps addResult from blocking forever on a
			// consumer that has stopped.
			invocationsResults.removeAllElements();
			setThrowable(t);
			synchronized (waterMarkSync) {
				waterMarkSync.notifyAll();
			}
		}

		synchronized (endSync) {
			endSync.notifyAll();
		}
	}

	public void addResult(Object result) {

		if (getThrowable() != null) {
			return;
		}

		invocationsResults.addElement(result);

		synchronized (waterMarkSync) {
			while (invocationsResults.size() > upperWaterMark) {
				try {
					waterMarkSync.wait();
				} catch (Exception e) {
					FileBatchExecutor.logcat.error(
							"Failed on wait in ResultCreatorRunner:addResult",
							e);
				}
			}
		}

		synchronized (hasMoreResultSync) {
			// A size of 1 means the queue was just empty, the only state in which run waits on
			// this monitor.
			if (invocationsResults.size() == 1) {
				hasMoreResultSync.notifyAll();
			}
		}

	}

	public void finish() throws IOException {
		synchronized (hasMoreResultSync) {
			// Cleared under hasMoreResultSync so a consumer waiting in run sees the change and
			// leaves its loop.
			setToContinue(false);
			hasMoreResultSync.notifyAll();

		}

		if (getThrowable() != null) {
			resultEncoder.close();
			FileBatchExecutor.logcat.error(
					"Error occured while encoding result file", getThrowable());
		} else {
			synchronized (endSync) {
				// run notifies endSync as it exits, which ends this wait once the queue is empty.
				while (invocationsResults.size() > 0) {
					try {
						FileBatchExecutor.logcat
								.debug("Waiting for results to finish");
						endSync.wait();
					} catch (InterruptedException e) {
						throw new IllegalStateException(
								"ResultEncoderRunner was interrupted");
					}
				}
			}

			resultEncoder.close();
			FileBatchExecutor.logcat.debug("Finished encoding result");
		}
	}

	private synchronized void setThrowable(Throwable t) {
		theError = t;
	}

	synchronized Throwable getThrowable() {
		return theError;
	}

	private synchronized void setToContinue(boolean flag) {
		toContinue = flag;
	}

	private synchronized boolean toContinue() {
		return toContinue;
	}
}
