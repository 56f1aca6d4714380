package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.BufferedInputStream;
import com.lorsaza.management.common.time.Timestamp;

import org.apache.log4j.Logger;

/**
 * A thread that continuously fills a buffered input stream and watches
 * for keep-alive timeouts.
 */
class InputQueueWorker extends Thread {

	/**
	 * Constructor.
	 * @param _inputQueue the buffered input stream to fill
	 * @param threadName the thread name
	 * @param priority the thread priority
	 * @param threadGroup the controlling thread-group
	 */
	InputQueueWorker(BufferedInputStream _inputQueue, String threadName, int priority,
			ThreadGroup threadGroup, SessionCloseListener closeListener,
			boolean closeIfNoKeepAlive, long sleepAmount,
			long keepAliveTimeout, long _sessionDeathTimeout) {

		super(threadGroup, threadName);
		inputQueue = _inputQueue;
		setPriority(priority);
		sessionCloseListener = closeListener;
		this.closeIfNoKeepAlive = closeIfNoKeepAlive;
		this.sleepAmount = sleepAmount;
		// 2000 ms of slack is added so that slightly late keep-alives do not count as violations.
		// For example, a 30000 timeout becomes 32000.
		this.keepAliveTimeout = keepAliveTimeout + 2000;
		this.sessionDeathTimeout = _sessionDeathTimeout;
		// At least 20 seconds, or three sleep periods if those are longer. For example, a sleep of
		// 10000 gives 30000.
		CLOCK_CHANGE_MARGIN = Math.max(sleepAmount * 3, 20000);
	}

	/**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString();
	}

	/**
	 * Called by thread.start().
	 */
	public void run() {
		try {
		    long current = 0;
		    long last;
		    long oldCurrentToPreventDisconnectBecauseOfClockChange = 0;
		    while (!done) {
				oldCurrentToPreventDisconnectBecauseOfClockChange = current;
				last = inputQueue.fill();
				current = Timestamp.getCurrentTimeStampInMilli();
				
				if(closeIfNoKeepAlive) {
				    // Exceeding keepAliveTimeout is only logged. The session is closed only when
				    // keepAliveTimeout plus sessionDeathTimeout is exceeded.
				    if(current - last > keepAliveTimeout) {
				        // A gap between this pass's time and the previous pass's time larger than
				        // the margin is treated as a wall-clock jump, not as silence. On the first
				        // pass the previous time is 0, so this branch is taken.
				        if(Math.abs(oldCurrentToPreventDisconnectBecauseOfClockChange - current) < CLOCK_CHANGE_MARGIN) {
				            logcat.debug("keep alive timeout violation detected current=" + current + ", last=" + last);
				            if (current - last > keepAliveTimeout+sessionDeathTimeout){
				                logcat.info("session death timeout violation");
				                sessionCloseListener.close("session death timer expired [did not receive keep alive]", false);
				            }
				        } else {
                            logcat.warn("Clock change event detected updating last-received to current time");
                            // This only changes the local variable, which fill() overwrites on the
                            // next pass.
                            last = System.currentTimeMillis();
				        }
				    }   
				}
	
				// check if there is something to sleep for after reading
				if (sleepAmount == 0)
					yield(); // if not, then release the CPU to someone else
				else
					try {
						Thread.sleep(sleepAmount);
					} catch (InterruptedException ignore) { }
			}
		} catch (Throwable t) {
			// Any fill failure ends the thread quietly, at debug level only. Session closing is
			// left to other code.
			logcat.debug("could not fill buffer, stopping.", t);
		}
	}

	public void start() {
		done = false; // allow thread again
		super.start();
	}

	/**
	 * Stop the thread, waiting up to 10 seconds for it to die.
	 */
	void requestStop() {
		done = true;
		interrupt();
		// wait until it is dead
		try {
			join(10000);
		} catch (InterruptedException ie) { }
	}

	private static Logger logcat =
		Logger.getLogger(InputQueueWorker.class);

	private BufferedInputStream inputQueue;
	private boolean done;
	private SessionCloseListener sessionCloseListener;
	private long sleepAmount;
	private boolean closeIfNoKeepAlive;
	private long keepAliveTimeout;
	private long sessionDeathTimeout;
	private long CLOCK_CHANGE_MARGIN;
}
