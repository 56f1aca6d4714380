package com.lorsaza.management.smm;

import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.smm.database.DataRepository;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Task object for checking whether the subscriber DB is full
 */
public class MaxSubscriberCheckTask {
	public String toString() { return super.toString(); }

	/** common logging facility */
	private static Logger logcat = Logger.getLogger(MaxSubscriberCheckTask.class);

	/** the userLog name std */
	private static final String USERLOG_NAME = "MaxSubscriberCheckTask";

	/**
	 * All interval constants are in seconds. A month is counted as 31 days and a year as 365 days.
	 */
	public static final long MINUTE_IN_SECS = (long) 60;
	public static final long HOUR_IN_SECS = MINUTE_IN_SECS * 60;
	public static final long DAY_IN_SECS = HOUR_IN_SECS * 24;
	public static final long WEEK_IN_SECS = DAY_IN_SECS * 7;
	public static final long MONTH_IN_SECS = DAY_IN_SECS * 31;
	public static final long YEAR_IN_SECS = DAY_IN_SECS * 365;

	/** default time interval for check task to run */
	public static final long DEFAULT_TIME_INTERVAL = MINUTE_IN_SECS * 10; // 10 minutes

	/** time interval for task to runs */
	private long interval = DEFAULT_TIME_INTERVAL;

	/** subs check task min timeout in seconds - time for task to be rescheduled again */
	public static final long MIN_SUBS_CHECK_TASK__TIMEOUT = MINUTE_IN_SECS * 1; // 1 minute

	/** subs check task max timeout in seconds - time for task to be rescheduled again */
	public static final long MAX_SUBS_CHECK_TASK_TIMEOUT = DAY_IN_SECS * 365; // max of 1 year

	private static final String BOUND_END_TEXT = "] seconds";

	/** default flag indicating subscriber check task is enabled or not */
	public static final boolean DEFAULT_ENABLE_CFG = true;

	/** is check task stopping? */
	private boolean stop = false;
	/** is check task running? */
	private boolean isRunning = false;

	/** configuration flag : is check task enabled or not */
	private boolean enabledCfg = DEFAULT_ENABLE_CFG;

	/**
	 * The check runs only when both the configured flag and this runtime flag are true, and this
	 * one starts false.
	 */
	private boolean enabledRuntime = false;

	private boolean scheduledTask = false;

	/** timestamp for last run */
	private long lastRunTimeStamp = -1;

	private static final long MILLIS_IN_SEC = 1000;

    /** reference to mbean */
    private SmmMbean smm;

    private SchedulerApi schedulerApi;

    private DataRepository db;

	public static final String SCHEDULER_TASK_PREFIX = "smm_task.";
    public static final String SCHEDULER_OPERATION_NAME = "checkIfDBFull";

	MaxSubscriberCheckTask(SmmMbean smmMbean, SchedulerApi api, DataRepository _db) {
		smm = smmMbean;
		schedulerApi = api;
		db = _db;
	}

	public void checkIfDBFull() {
        // Returns early unless enabled both by configuration and at runtime.
        if(!enabledCfg || !enabledRuntime) {
            logcat.debug("Max Subscribers Check Task is disabled - not running");
            return;
        }
        logcat.debug("Max Subscribers Check Task - task start");
        isRunning = true;
		try {
			// The stop flag is not checked here; any stop request is handled inside the database
			// check, if at all.
			db.checkIfDBFull();
        } finally {
            isRunning = false;
            // Resets stop once the run ends, so a kill request applies only to the run in
            // progress.
            stop = false;
            logcat.debug("Max Subscribers Check - task end");
        }
	} // checkIfDBFull

    /**
     * return the status of the stop flag
     * @return stop boolean true if SubscriberCheckTask should stop, otherwise false
     */
    public final boolean abort() {
        return stop;
    }

    /**
     * return timestamp for last run of SubscriberCheckTask
     * @return last run timestamp
     */
    public final long getLastRunTimeStamp() {
        return lastRunTimeStamp;
    }

    /**
     * set the frequency of subscriber check task
     * @param seconds task interval in seconds
     */
    protected synchronized void setTaskInterval(long seconds) throws IllegalArgumentException {
		// Setting the same value again does nothing, so an unchanged interval never reschedules
		// the task.
		if(interval == seconds) return; // currently set

		interval = seconds;

		// Changes a live schedule by removing the task and adding it again under the same task
		// name, with the new interval.
		if(scheduledTask) {
			removeSchedulerTask();
			addSchedulerTask(interval);
        } // if
    } // setTaskInterval

    public final long getTaskInterval() {
        return interval;
    } // getTaskInterval()


    /**
     * Returns false if the run is still going after about 10 seconds, that is 100 polls of 100 ms.
     */
    public boolean killMaxSubscriberCheckTaskRunAndWait() {
        killMaxSubscriberCheckTaskRun();
        if(isMaxSubscriberCheckTaskRunning()) {
            final long WAIT_TIME_FOR_TASK_STOP = MILLIS_IN_SEC * 10;
            long killCnt = 0;
            final long SLEEP_TIME = 100;
            final long killMaxIntervals = WAIT_TIME_FOR_TASK_STOP / SLEEP_TIME;
            while(isMaxSubscriberCheckTaskRunning() && (killCnt < killMaxIntervals)) {
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch(Exception e) {}
                killCnt++;
            } // while
            if(killCnt >= killMaxIntervals) { // failed to stop it!
                logcat.error("Max Subscriber Check task failed to stop");
                return false;
            } // if
        } // if
        return true;
    } // killMaxSubscriberCheckTaskRunAndWait

    /**
     * stop the checkTask
     */
    public synchronized void killMaxSubscriberCheckTaskRun() {
        if(isRunning) {
               logcat.debug("killing execution of inactive subscribers removal ");
           stop = true;
        } // if
    } // killMaxSubscriberCheckTaskRun

    public final boolean isEnabled() {
        return enabledCfg;
    }

    public synchronized void enable() {
        enabledCfg = true;
    }

    public synchronized void disable() {
        enabledCfg = false;
		// Turning the check off also clears the DB-full flag, so the database does not stay marked
		// full with nothing left to clear it.
		db.changeDBFullFlag(false);
        killMaxSubscriberCheckTaskRun();
    }

    public final boolean isDynamicallyEnabled() {
        return enabledRuntime;
    }

    public synchronized void dynamicEnable() {
        enabledRuntime = true;
    }

    public synchronized void dynamicDisable() {
        enabledRuntime = false;
		db.changeDBFullFlag(false);
        killMaxSubscriberCheckTaskRun();
    }

    public final boolean isMaxSubscriberCheckTaskRunning() {
        return isRunning;
    }

    public final boolean isTaskScheduled() {
        return scheduledTask;
    }


    synchronized void addSchedulerTask(long intervalInSeconds) {
        try {
			// Registers with the scheduler under the name "smm_task.checkIfDBFull", running that
			// operation on SMM:name=SMM with no arguments, starting now and repeating every
			// intervalInSeconds seconds.
			schedulerApi.addTask(SCHEDULER_TASK_PREFIX + SCHEDULER_OPERATION_NAME, "SMM:name=SMM", SCHEDULER_OPERATION_NAME,
                    new Object[]{},
                    new String[]{}, // no need to create signature since there is no args
                    0,
                    new Date(),
                    intervalInSeconds,
                    1,
                    true,
                    false);
			scheduledTask = true;
        } catch(Exception e) {
            logcat.error("Failed adding inactive subscribers removal task ", e);
        }
    }

    void removeSchedulerTask() {
        try {
            // Waits for any run in progress to stop before the task is removed; if removal throws,
            // scheduledTask stays true.
            killMaxSubscriberCheckTaskRunAndWait();
			schedulerApi.removeTask(SCHEDULER_TASK_PREFIX + SCHEDULER_OPERATION_NAME);
            scheduledTask = false;
        } catch(Exception e) {
            logcat.error("Failed removing max subscriber check task", e);
        } // catch
    } // removeSchedulerTask

    /**
     * Only turns the configured flag back on; the interval and the runtime flag stay as they are.
     */
    public void flushToDefaults() {
         enable();
    }
} // class MaxSubscriberCheckTask
