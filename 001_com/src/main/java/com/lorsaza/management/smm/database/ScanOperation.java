/*
 * Runs a throttled scan. performScan pulls elements from the iterator and passes each to the
 * handler, asking handler.abort before each batch and after each element. With a positive rate it
 * handles up to rate elements and then sleeps out the rest of a one-second window, so rate is
 * elements per second. A zero or negative rate handles one element per loop with no pause.
 * iterator.finishup runs on every exit, including abort and exceptions.
 */
package com.lorsaza.management.smm.database;

import org.apache.log4j.Logger;

public class ScanOperation {

	private static Logger logcat = Logger.getLogger(ScanOperation.class);

	public interface Iterator extends java.util.Iterator {
		public void previousCompletedSuccessfuly();
		public void finishup();
		public int getTotal();
	}
	private Iterator iterator;
	private ScannedElementHandler handler;
	private int count;
	private int rate;
	private String name;
	public ScanOperation(
			Iterator iterator,
			ScannedElementHandler handler,
			int rate,
			String name) {
		if(iterator == null) throw new NullPointerException("iterator");
		if(handler == null) throw new NullPointerException("handler");
		this.iterator = iterator;
		this.handler = handler;
		this.name = name != null ? name : "";
		this.rate = rate;
	}
	public int performScan() {
		logcat.debug("starting to perform "+name+" scan");
		try {
			while(iterator.hasNext()){
				if(handler.abort()) {
					logcat.info("Aborting "+name+" scan due to handler request");
					return count;
				}
				if(rate <= 0) {
					singleIteration();
				}
				else {
					long startTime = System.currentTimeMillis();
					for(int i = 0 ; i < rate && iterator.hasNext() ; ++i) {
						singleIteration();
						if(handler.abort()) {
							logcat.info("Aborting "+name+" scan due to handler request");
							return count;
						}
					}
					long endTime = System.currentTimeMillis();
					// Example: with rate 100 and a batch that took 300 ms, sleepTime is 700. A
					// batch taking 990 ms or more skips the sleep, and no sleep follows the last
					// batch.
					long sleepTime = 1000 - (endTime - startTime);
					if(iterator.hasNext() && (sleepTime > 10)) {
						try {
							logcat.debug("sleeping for "+sleepTime+" millis.");
							Thread.sleep(sleepTime);
						} catch (InterruptedException ie) {
							logcat.debug("Interrupted while sleeping");
						}
					}
				}
			}
		}
		finally {
			finishup();
			logcat.debug(name+" scan completed with "+getCount()+" subscribers");
		}
		return count;
	}
	private final void singleIteration() {
				// A null element only triggers a warning and is still passed to the handler.
				Object scannedElement = iterator.next();
				if(scannedElement == null)
				{
					logcat.warn("scan "+name+" - "+" null scanned element returned from iterator");
				}
				try {
					// count rises even when the handler returns false, but not when it throws. A
					// throw is logged and the scan continues with the next element.
					boolean flag = handler.handleScannedElement(scannedElement);
					if(flag) iterator.previousCompletedSuccessfuly();
					count++;
				}
				catch(Throwable t) {
					logcat.error("in scan "+name+" while handling subscriber",t);
				}
	}

	private final void finishup() {
		try {
			iterator.finishup();
		} catch (Throwable t) {
			logcat.error("Error while finishing up "+name,t);
		}
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return iterator.getTotal();
	}
}
