package com.lorsaza.management.common.threads;

import org.apache.log4j.Logger;

/**
 * Periodic Task Manager
 */
public class PeriodicTask {

    // Members
    private int myInterval;
    private Runnable myThingToCall;
    private boolean active;
    private boolean terminated; // For killing the thread
    private MyThread task;

    /**
     * constructor
     * @param interval sleep interval between calls, in milliseconds
     * @param thingToCall the task to run periodically
     */
    public PeriodicTask( int interval, Runnable thingToCall) {
        myInterval = interval;
        myThingToCall = thingToCall;
        active = false;
        terminated = false;
        task = null;
    } // PeriodicTask

    /**
     * start
     */
    public void start() {
        active = true;
        // Only one thread is ever created; calling start() after stop() just sets active again and
        // reuses it.
        if(task == null)
        {
            task = new MyThread();
            task.start();
        }
    } // start

    /**
     * stop
     */
    public void stop() {
        active = false;
    } // stop
	
	/** terminate the thread */
	public void terminate() {
		active = false;
		terminated = true;
	} // terminate

    /**
     * Class MyThread
     */
    class MyThread extends Thread {

        /**
         * run
         */
        public void run() {

            // Runs until terminate(); stop() only pauses the calls, the thread keeps sleeping and
            // polling, so it can be resumed by start().
            while( !terminated) {
                try {
                    // The sleep comes before each call, so the first call happens one full
                    // interval after start(); an interrupt just cuts the current sleep short.
                    sleep( myInterval);
                }
                catch( Exception e) {}
                if( active)
				{
					// Checked again because terminate() may have been called while this thread was
					// asleep.
					if(!terminated)
					myThingToCall.run();
				}							
					
            }

        } // run

    } // Class MyThread

    static Logger logcat=Logger.getLogger(PeriodicTask.class);


} // PeriodicTask
