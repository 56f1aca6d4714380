package com.lorsaza.management.common.threads;

import org.apache.log4j.Logger;

/**
 * Threaded countdown. At end of countdown executes a method
 * (provided through the Runnable) and then waits for the next restart.
 *
 * New countdown can be forced at any time through calls to restartCountdown.
 *
 */
public class CountdownTimer {

    private CountdownTimerThread internalThread;

    public CountdownTimer(Runnable target, String operationName) {
        // A zero countdown with no secondary countdown leaves the timer idle until setCountdown
        // supplies a positive value.
        this(0, 0, null, target, operationName);
    }

    public CountdownTimer(int countdownMS, Runnable target, String operationName) {
        this(countdownMS, null, target, operationName);
    }
    
    public CountdownTimer(int countdownMS, int secondaryCountdownMS, Runnable target, String operationName) {
        this(countdownMS, secondaryCountdownMS, null, target, operationName);
    }

    /**
     * Constructor for the CountdownTimer object
     *
     * @param countdownMS
     *            number of ms until firing
     * @param group
     *            thread group
     * @param target
     *            thread to run
     * @param operationName
     *            used for debug and for thread name
     */
    public CountdownTimer(int countdownMS, ThreadGroup group, Runnable target, String operationName) {
        this(countdownMS, 0, group, target, operationName);
    }

    /**
     * Constructor for the CountdownTimer that can have both primary and secondary countdown
     *
     * Secondary countdown does not necessary start from the last execution. Counter is running from last execution. If already passed then no wait.
     *
     * @param countdownMS
     *            primary number of ms until firing. Used on every execution. Non-positive is infinity.
     * @param secondaryCountdownMS
     *            only if it is bigger then 0 and bigger then ms passed since the last execution, fires after secondary countdown.
     * @param group
     *            thread group
     * @param target
     *            thread to run
     * @param operationName
     *            used for debug and for thread name
     */
    public CountdownTimer(int countdownMS, int secondaryCountdownMS, ThreadGroup group, Runnable target, String operationName) {
        super();
        internalThread = new CountdownTimerThread(group, target, countdownMS, secondaryCountdownMS, operationName);
        internalThread.start();
    }

    /**
     * Issues a stop order on the internal thread.
     */
    @Override
    protected void finalize() throws Throwable {
        // Relies on finalization, which may never run; the thread holds a reference to this timer,
        // so an unstopped timer is not collected anyway.
        requestStop();
        super.finalize();
    }

    /**
     * A notification method that is called after target.run() is done.
     */
    protected void done() {
    }

    /**
     * Restarts the internal countdown.
     */
    public void restartCountdown() {
        internalThread.restartCountdown();
    }

    public int getCountdown() {
        return internalThread.countdownMS;
    }

    public int getSecondaryCountdown() {
        return internalThread.secondaryCountdownMS;
    }

    public void setCountdown(int countdownMS) {
        internalThread.setCountdown(countdownMS);
    }

    public void setCountdown(int countdownMS, int secondaryCountdownMS) {
        internalThread.setCountdown(countdownMS, secondaryCountdownMS);
    }

    /**
     * Issues a stop order on the internal thread.
     */
    public void requestStop() {
        // Calling requestStop on a thread that has already ended does nothing.
        if (internalThread.isAlive()) {
            internalThread.requestStop();
        }
    }

    /**
     * Threaded countdown handler
     *
     */
    class CountdownTimerThread extends Thread {

        private String name;
        private Runnable operation;
        private long lastExecution;

        /**
         * Volatile because the public getters read them without the thread's lock.
         */
        volatile int countdownMS;
        volatile int secondaryCountdownMS;
 
        private volatile boolean restart;
        private volatile boolean requestStop;

        /**
         * Constructor for the CountdownTimerThread object
         *
         * @param group
         *            the thread group
         * @param target
         *            the thread
         * @param countdownMS
         *            the countdown interval in ms
         * @param secondaryCountdownMS
         *            the secondary countdown interval in ms
         * @param operationName
         *            the operation
         */
        CountdownTimerThread(ThreadGroup group, Runnable target, int countdownMS, int secondaryCountdownMS,
                String operationName) {
            super(group, "CountdownTimerThread:" + operationName);
            this.name = operationName;
            this.operation = target;
            this.countdownMS = countdownMS;
            this.secondaryCountdownMS = secondaryCountdownMS;
            this.requestStop = false;
            // Starts in the restart state, so the first countdown begins as soon as the thread
            // runs.
            this.restart = true;
            logcat.debug("countdown created  (operationName=" + operationName + " countdownMS=" + countdownMS
                    + ", secondaryCountdownMS=" + secondaryCountdownMS + ")");
        }

        /**
         * Sets the CountdownMS attribute of the CountdownTimerThread object
         * @param countdownMS
         */
        public void setCountdown(int countdownMS) {
            this.countdownMS = countdownMS;
            restartCountdown();
        }

        /**
         * Set primary and secondary countdown.
         * @param countdownMS
         * @param secondaryCountdownMS
         */
        public synchronized void setCountdown(int countdownMS, int secondaryCountdownMS) {
            this.countdownMS = countdownMS;
            this.secondaryCountdownMS = secondaryCountdownMS;
            lastExecution = System.currentTimeMillis();
            restartCountdown();
        }

        /**
         * Restarts countdown and execution of target. The restarted countdown will be the activate countdown.
         */
        public synchronized void restartCountdown() {
            logcat.debug("countdown restarted (countdownMS=" + countdownMS
                    + ", secondaryCountdownMS=" + secondaryCountdownMS + ")");

            // lastExecution is reset only when idle, so repeated restarts during a pending
            // countdown keep the original secondary reference point.
            if (!restart) {
                lastExecution = System.currentTimeMillis();
                restart = true;
            }
            // Wakes run() out of its wait so the new countdown starts from now.
            interrupt();
        }

        /**
         * Signals the timer to shut down. Join three seconds for timer to really
         * do so.
         */
        public void requestStop() {
            requestStop = true;
            // Skips the join when called from the timer thread itself, for example from the
            // target, because a thread joining itself would wait the full three seconds.
            if (!equals(Thread.currentThread())) {
                interrupt();
                try {
                    // Thirty 100 ms joins bound the wait to about 3 seconds.
                    for (int i = 0; i < 30; i++) {
                        join(100);
                    }
                } catch (InterruptedException ie) {
                    logcat.warn("could not join countdown timer " + getName(), ie);
                }

                if (isAlive()) {
                    logcat.warn("Failed waiting 3 seconds for countdown timer " + getName() + " to stop");
                }
            }
        }

        /**
         * Executes the target after the countdown and then waits for the next restart.
         *
         */
        @Override
        public synchronized void run() {

            logcat.debug("countdown thread start: " + getName());
            lastExecution = System.currentTimeMillis();

            try {
                while (!requestStop) {
                    try {
                        // With both countdowns non-positive nothing can fire, so the thread goes
                        // idle until a restart.
                        if (countdownMS <= 0 && secondaryCountdownMS <= 0) {
                            restart = false;
                        }
                        while (!restart) {
                            // The 5 second limit lets the loop check restart again even without an
                            // interrupt.
                            wait(5 * 1000);
                        }

                        long l = getSleepPeriod();
                        // -1 means no primary and no pending secondary; continue goes back to the
                        // top, where restart has already been set, so the loop repeats until a
                        // countdown changes.
                        if (l == -1) {
                            continue;
                        }

                        if (l > 0) {
                            // An interrupt during this wait skips execution and goes back to the
                            // top of the loop, which is how a restart makes the countdown start
                            // over.
                            wait(l);
                        }

                        logcat.debug("countdown finished, going to execute " + name);
                        restart = false;

                        // Taken before the target runs, so the secondary countdown measures from
                        // the start of the last execution.
                        lastExecution = System.currentTimeMillis();
                        // An exception from the target ends the outer loop and the thread; the
                        // timer never fires again.
                        operation.run();
                        logcat.debug("done executing " + name);

                        CountdownTimer.this.done();
                    } catch (InterruptedException e) {
                        // ignore, happens when calling interrupt
                    }
                }

                logcat.debug("countdown stop was requested - ending " + getName());
            } catch (Exception e) {
                logcat.error(e, e);
            }

            logcat.debug("countdown thread end: " + name);
        }

        /**
         * Returns -1 when nothing should fire, 0 to fire now, otherwise the wait in ms. Example:
         * primary 10000, secondary 3000, 1000 ms since the last run gives min(10000, 2000) = 2000.
         */
        private long getSleepPeriod() {
            long l = countdownMS <= 0 ? -1 : countdownMS;
            if (secondaryCountdownMS > 0) {
                long j = secondaryCountdownMS - (System.currentTimeMillis() - lastExecution);
                // With no primary, l is -1 and min would stay -1, so a pending secondary only
                // fires when its time has already passed.
                l = j <= 0 ? 0 : Math.min(l, j);
            }
            return l;
        }

        private Logger logcat = Logger.getLogger(CountdownTimerThread.class.getName());

    }

}
