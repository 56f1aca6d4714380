package com.lorsaza.management.common.time;

/**
 * This class provides the basic implementation of <bold>TimestampController</bold> interface which returns a timestamp
 * derived from the current system time. A background thread polls the system time periodically by the accuracy
 * interval, so that jumps of the system clock are detected and compensated by an offset.
 * <br>
 *
 */
public class BasicTimestampController
   implements TimestampController, Runnable
{
    /**
     * <p>
     * Default accuracy for this implementation.
     * </p>
     */
    public static final long DEFAULT_ACCURACY_IN_MILLI = 5000;
    
    /**
     * <p>
     * Minimal valid accuracy for this implementation.
     * </p>
     */
    public static final long MIN_ACCURACY_IN_MILLI = 1000;
    
    /**
     * <p>
     * Offset of timestamp to the system time.
     * </p>
     */
    protected long offsetFromSystemTimeInMilli = 0;
    
    /**
     * <p>
     * Requested accuracy of this controller.
     * </p>
     */
    protected volatile long accuracyInMilli = DEFAULT_ACCURACY_IN_MILLI;
    
    /**
     * <p>
     * Required system time corresponding to the last timestamp requested.
     * </p>
     */
    protected long lastSystemTimeInMilli = System.currentTimeMillis();
    
    /**
     * <p>
     * The thread object for timestamp updating.
     * </p>
     */
    protected Thread timestampThread = null;

    
	@Override
	public String toString() {
		return super.toString();
	}

	/**
     * <p>
     * Simple constructor sets the accuracy to DEFAULT.
     * </p>
     */
    public BasicTimestampController() 
    {
        // The default accuracy is 5000 ms, so the polling thread wakes every 2500 ms.
        this(DEFAULT_ACCURACY_IN_MILLI, true);
    }
    
    /**
     * <p>
     * Constructor allows customized accuracy. TimestampController manages the timestamp 
     * in terms of the accuracy specified here.
     * </p>
     * 
     * @param requiredAccuracyInMill   The accuracy of the timestamp controller. 
     */
    public BasicTimestampController(long requiredAccuracyInMill) 
    {
    	this(requiredAccuracyInMill, true);
    }
    
    /**
     * <p>
     * Constructor allows customized accuracy. TimestampController manages the timestamp 
     * in terms of the accuracy specified here.
     * </p>
     * 
     * @param requiredAccuracyInMill   The accuracy of the timestamp controller. 
     * @param runTheThread	Specifies whether the thread is to run.
     */
    public BasicTimestampController(long requiredAccuracyInMill, boolean runTheThread) 
    {
    	// The constructor does not apply the 1000 ms minimum that setAccuracy enforces. A value of
    	// zero or less makes run() exit at once.
    	accuracyInMilli = requiredAccuracyInMill;
        // run a separate thread to maintain the currentTimeMillis
        timestampThread = new Thread(this, "TimestampController");
        timestampThread.setDaemon(true);
        // When runTheThread is false, the thread object is still created so that terminate() can
        // interrupt it. Only backward steps are then corrected, when callers ask for a timestamp.
        if (runTheThread) {
        	timestampThread.start();
        }
   }
    
    /**
     * <p>
     * Returns the timestamp immediately after the method is called.
     * </p>
     * 
     * @return The current timestamp in milli seconds.
     */
    public long getCurrentTimeStampInMilli() 
    {
        // internalGetCurrentTime always returns the correct timestamp,
        // so it is returned directly.
        return internalGetCurrentTime();
    }
    
    /**
     * <p>
     * Set the timestamp controller accuracy to the input valuse.
     * </p>
     * 
     * @param requiredAccuracyInMill   The accuracy of the timestamp controller.
     * 
     * @throws IllegalArgumentException Thrown if the accuracy is less than 1000 milli seconds.
     */
    public void setAccuracy(long requiredAccuracyInMill) throws IllegalArgumentException 
    {
        if (requiredAccuracyInMill < MIN_ACCURACY_IN_MILLI) {
            throw new IllegalArgumentException("Accuracy must be greater than " + MIN_ACCURACY_IN_MILLI + 
                    " (" + requiredAccuracyInMill + ')');
        }
        accuracyInMilli = requiredAccuracyInMill;
    }
    
    /**
     * <p>
     * Get the current time stamp from the controller.
     * </p>
     * 
     * @return The current time stamp from the controller.
     */
    protected synchronized long internalGetCurrentTime() 
    {
        long timestamp = System.currentTimeMillis();
        // While the polling thread runs, a forward step larger than the accuracy counts as a clock
        // jump; any backward step always does. Example: if the last reading was 10000, accuracy is
        // 5000 and the clock now reads 20000, the 10000 ms step is subtracted from the offset. The
        // returned value then stays at the previous timestamp instead of jumping. Without the
        // thread, gaps between requests are ordinary elapsed time.
        if ((timestampThread.isAlive() && (timestamp - lastSystemTimeInMilli) > accuracyInMilli)
            || timestamp < lastSystemTimeInMilli) {
            // the system time has changed b/w (at most) 2 times polls in accuracy time
            offsetFromSystemTimeInMilli -= (timestamp - lastSystemTimeInMilli);
        }
        // Every call records the reading, including reads made by the poller. This keeps normal
        // gaps below the accuracy, so ordinary elapsed time is never treated as a jump.
        lastSystemTimeInMilli = timestamp;
        return timestamp + offsetFromSystemTimeInMilli;
    }
    
    /**
     * Runs the thread to maintain the currentTimeMillis
     */
    public void run() 
    {
        try {
            // run() adjusts the priority of timestampThread itself, since run executes on that
            // thread.
            timestampThread.setPriority(Thread.NORM_PRIORITY + 1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // timestampThread was not changed..
        }
        // terminate() sets the accuracy to -1, and that ends this loop.
        while (accuracyInMilli > 0) {
            // sleep a fraction of time so that we are sure to get the
            // correct system time before accuracy expires
            try {
                // Sleeping for half the accuracy gives at least two polls per accuracy window.
                // Example: with 5000 ms accuracy the poller sleeps 2500 ms.
                Thread.sleep(accuracyInMilli>>1);
                internalGetCurrentTime();
            } catch (InterruptedException ie) {
                // sleep was interrupted; the loop ends once terminate() was called
            } catch (Throwable e) {
                // Other failures are printed and the loop keeps polling, so a single error does
                // not stop offset tracking.
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Terminates the timestamp thread.
     * </p>
     */
    public void terminate() 
    {
        // this will un-block current run loop.
        accuracyInMilli = -1;
        // The interrupt wakes a pending sleep, so the loop re-reads the accuracy without waiting
        // out the rest of the interval.
        timestampThread.interrupt();
    }
}
