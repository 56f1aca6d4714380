package com.lorsaza.management.framework.utilities.support;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/** 
 * Use this to test and debug load of the system. 
 * Run this on a system under test to see what happens. 
 */
public class LoadMonitor 
{
    private MonitorThread[] threads = null;
    
    public static final int DEFAULT_WARN_THRESHOLD = 200;
    public static final Priority DEFAULT_WARN_PRIORITY = Priority.WARN;
    public static final Priority DEFAULT_REGULAR_PRIORITY = Priority.INFO;

    private int warnThreshold = DEFAULT_WARN_THRESHOLD;
    private Priority warnEventPriority = DEFAULT_WARN_PRIORITY;
    private Priority regularEventPriority = DEFAULT_REGULAR_PRIORITY;
    
    /**
     * Get the lag threshold (in percent deviation) above which warning events are logged.
     */
    public int getWarnThreshold () { return warnThreshold; }

    /**
     * Get event level that is logged when warning occurs.
     */
    public Priority getWarnEventPriority () { return warnEventPriority; }

    /**
     * Get event level that is logged for regular events (each tick in each monitor
     * thread and each start/stop event).
     */
    public Priority getRegularEventPriority () { return regularEventPriority; }
    
    /**
     * Sets the lag threshold to cause warning events to be generated. Default is
     * <code>DEFAULT_WARN_THRESHOLD</code>.
     */
    public void setWarnThreshold (int threshold)
    {
        warnThreshold = threshold;
    }

    /**
     * Sets priority for warning events. Default is <code>DEFAULT_WARN_PRIORITY</code>.
     */
    public void setWarnEventPriority (Priority priority)
    {
        warnEventPriority = priority;
    }

    /**
     * Sets priority for regular events. Default is <code>DEFAULT_REGULAR_PRIORITY</code>.
     */
    public void setRegularEventPriority (Priority priority)
    {
        regularEventPriority = priority;
    }

    /**
     * Start monitor that uses all standard Java priorities.
     */
    public void startMonitor (int period)
    {
        // One entry per Java priority, from MIN_PRIORITY (1) to MAX_PRIORITY (10), giving values
        // 1..10.
        int[] priorities = new int[Thread.MAX_PRIORITY-Thread.MIN_PRIORITY+1];
        for (int i=0; i<priorities.length; i++)
            priorities[i] = i+1;
        this.startMonitor(priorities, period);
    }
    
    /**
     * Start monitor that uses priorities listed in priorities array.
     */
    public void startMonitor (int[] priorities, int period)
    {
        // A monitor runs only one set of threads at once; stop it before starting again.
        if (threads != null)
            throw new IllegalStateException("monitor has already been started");
        threads = new MonitorThread[priorities.length];
        for (int i=0; i<threads.length; i++) {
            threads[i] = new MonitorThread(period, priorities[i]);
            threads[i].start();
        }

    }

    /**
     * If monitor has been started <code>startMonitor</code> it will attempt to stop the monitor.
     */
    public void stopMonitor ()
    {
        if (threads == null)
            throw new IllegalStateException("monitor has not been started");
        for (int i=0; i<threads.length; i++) {
            threads[i].requestStop();
        }
        // Threads are only asked to stop; each exits after its current wait, and a new start may
        // begin before they end.
        threads = null;
    }
    
    class MonitorThread extends Thread
    {
        private boolean stop = false;
        private int _period;
        private int _priority;
        
        public MonitorThread (int period, int priority)
        {
            super("MonitorThread.priority="+priority);
            _period = period;
            _priority = priority;

            setPriority(priority);
        }

        
        public synchronized void run()
        {
            try
            {
                // Set again inside the thread, so the priority applies while the thread is
                // running.
                setPriority(_priority);
                logcat.log(regularEventPriority, "Monitor started "+this);
                while (!stop) {
                    long l = System.currentTimeMillis();
                    // Waiting holds this object's lock only around the timed sleep; the measured
                    // lag shows how late the thread got CPU back after the period.
                    wait(_period);
                    if (!stop) {
                        l = System.currentTimeMillis() - l;
                        // Percent lateness against the period, e.g. period 100 and elapsed 350
                        // gives 250, above the default 200. A zero period divides by zero.
                        long deviation = (100*(l-_period)/_period);
                        String s = this.getName()+" "+l+"ms ("+deviation+"% deviation)";
                        if (deviation > warnThreshold) {
                            s += " warning!";
                            logcat.log(warnEventPriority, s);
                        }
                        else
                            logcat.log(regularEventPriority, s);
                    }
                }
                logcat.log(regularEventPriority, "Monitor stopped");
            }
            catch (Exception e)
            {
                logcat.error("Monitor stopped", e);
            }
        } // end of run()
        
        /**
         * Synchronized on the same monitor as run, so the flag change is seen once the wait
         * returns.
         */
        public synchronized void requestStop() 
        {
            stop = true;
        }
    }
    private static Logger logcat = Logger.getLogger(LoadMonitor.class);
}
