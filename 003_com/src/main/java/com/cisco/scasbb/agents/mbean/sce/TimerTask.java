package com.cisco.scasbb.agents.mbean.sce;

import org.apache.log4j.Category;

/**
 * A task that runs once on its own thread: subclasses give run(), start() returns at once.
 */
public abstract class TimerTask implements Runnable
{
    private static Category logcat = Category.getInstance(TimerTask.class);

    private final String threadName;

    private final String taskName;

    /**
     * @param threadName name of the thread the task runs on
     * @param taskName name of the task, for the log
     */
    public TimerTask(String threadName, String taskName)
    {
        this.threadName = threadName;
        this.taskName = taskName;
    }

    public abstract void run();

    /**
     * Runs the task on a new thread.
     */
    public void start()
    {
        // A new thread per call, so calling start twice runs the task twice, at the same time.
        Thread thread = new Thread(threadName)
        {
            public void run()
            {
                logcat.debug("starting task " + taskName);
                // Only RuntimeExceptions are caught and logged; an Error ends the thread without
                // the "done" line.
                try
                {
                    TimerTask.this.run();
                }
                catch (RuntimeException e)
                {
                    logcat.error("task " + taskName + " failed", e);
                }
                logcat.debug("task " + taskName + " done");
            }
        };
        thread.start();
    }
}
