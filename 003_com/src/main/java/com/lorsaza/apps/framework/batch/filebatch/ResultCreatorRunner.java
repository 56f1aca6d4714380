package com.lorsaza.apps.framework.batch.filebatch;

import java.io.IOException;
import java.util.Vector;

/**
 * Producer and consumer: the executor thread queues results and this thread encodes them in order,
 * bounded by the water marks.
 */
class ResultCreatorRunner implements Runnable {

	private FileBatchResultEncoder resultEncoder;

	private Vector invocationsResults;

	private boolean toContinue;

	private Throwable theError = null;

	private final int upperWaterMark;

	private final int lowerWaterMark;

	private Object endSync;

	private Object waterMarkSync;

	private Object hasMoreResultSync;

	ResultCreatorRunner(FileBatchResultEncoder resultEncoder, int lowerWaterMark, int uperWaterMark) {
		this.resultEncoder = resultEncoder;
		invocationsResults = new Vector();
		setToContinue(true);

		upperWaterMark = uperWaterMark;
		this.lowerWaterMark = lowerWaterMark;
		endSync = new Object();
		waterMarkSync = new Object();
		hasMoreResultSync = new Object();
	}

	/**
	 * Adds a result to list and waits if the list is big enough
	 */
	public void addResult(Object result) {

		// After an encoding failure, later results are dropped without notice.
		if (getThrowable() != null)
			return;

		invocationsResults.addElement(result);

		synchronized (waterMarkSync) {
			// The producer blocks while the queue is above the upper mark. It is woken when the
			// consumer drains the queue to exactly the lower mark, or on error. This needs 0 <=
			// lowerWaterMark <= upperWaterMark.
			while (invocationsResults.size() > upperWaterMark) {
				try {
					waterMarkSync.wait();
				} catch (Exception e) {
					FileBatchExecutor.logcat.error("Failed on wait in ResultCreatorRunner:addResult", e);
				}
			}
		}

		synchronized (hasMoreResultSync) {
			// The consumer waits only on an empty queue, so a notify is needed only when the queue
			// goes from empty to one entry.
			if (invocationsResults.size() == 1) {
				hasMoreResultSync.notifyAll();
			}
		}
	}

	public void finish() throws IOException {
		// Tells the runner that no more results are going to be added
		synchronized (hasMoreResultSync) {
			setToContinue(false);
			// In case the thread is waiting at hasMoreResultSync notifies to continue
			hasMoreResultSync.notifyAll();
		}

		// The encoding thread has already stopped, so the file is closed without waiting for the
		// queue.
		if (getThrowable() != null) {
			resultEncoder.close();
			FileBatchExecutor.logcat.error("Error occured while encoding result file", getThrowable());
			return;
		}

		// It will block until an exception occurs in the thread or
		// until all the result will be encoded

		synchronized (endSync) {
			// Blocks until run() has drained the queue. run() notifies endSync on both normal and
			// error exit.
			while (invocationsResults.size() > 0)
				try {
					FileBatchExecutor.logcat.debug("Waiting for results to finish");
					endSync.wait();
				} catch (InterruptedException e) {
					throw new IllegalStateException("ResultEncoderRunner was interrupted");
				}
		}

		resultEncoder.close();
		FileBatchExecutor.logcat.debug("Finished encoding result");
	}

	synchronized Throwable getThrowable() {
		return theError;
	}

	public void run() {
		try {
			while (toContinue() || invocationsResults.size() > 0) {
				if (invocationsResults.size() > 0) {
					resultEncoder.addInvocationResult(invocationsResults.elementAt(0));
					invocationsResults.removeElementAt(0);

					synchronized (waterMarkSync) {
						if (invocationsResults.size() == lowerWaterMark)
							waterMarkSync.notifyAll();
					}
				} else {
					synchronized (hasMoreResultSync) {
						// Wait while there is no result to encode and
						// more results may still be added
						while (invocationsResults.size() == 0 && toContinue()) {
							hasMoreResultSync.wait();
						}
					}
				}
			}

		} catch (Throwable t) {
			FileBatchExecutor.logcat.error("Upper water mark :" + upperWaterMark);
			FileBatchExecutor.logcat.error("Lower water mark :" + lowerWaterMark);
			FileBatchExecutor.logcat.error("Flush index: " + resultEncoder.getFlushIndex() + ". Number of elements in vector :"
					+ invocationsResults.size());

			FileBatchExecutor.logcat.error("Error while coding FileBatch result", t);
			// Clearing the queue lets the wait loop in finish() end despite the failure.
			invocationsResults.removeAllElements();
			setThrowable(t);

			// If there is any thread added at the result make sure it get's out of the waiting queue
			synchronized (waterMarkSync) {
				waterMarkSync.notifyAll();
			}
		}

		// Notify the other threads that the results are all encoded
		synchronized (endSync) {
			endSync.notifyAll();
		}
	}

	private synchronized void setThrowable(Throwable t) {
		theError = t;
	}

	private synchronized void setToContinue(boolean flag) {
		toContinue = flag;
	}

	private synchronized boolean toContinue() {
		return toContinue;
	}
}
