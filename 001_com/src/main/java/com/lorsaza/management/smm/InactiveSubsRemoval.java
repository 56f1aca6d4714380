/*
 * Removes subscribers that have been inactive longer than a set timeout, as a periodic scheduler
 * task. A pass runs only when both the configuration and the runtime enable flags are set; it
 * hands the rate and the timeout in milliseconds to the repository, and each subscriber the scan
 * yields is locked, removed and counted. Setting the timeout also picks the run interval from a
 * step table and re-registers the scheduler task if one is registered. Disable calls and
 * rescheduling set a stop flag, which abort() reports until the pass ends.
 */
package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.smm.database.ScannedElementHandler;

import java.util.Date;

import org.apache.log4j.Logger;

public class InactiveSubsRemoval implements ScannedElementHandler {
    /**
     * Sleep step, in milliseconds, between polls in killInactiveSubsRemovalRunAndWait; with its
     * ten-second wait this allows at most 10000 / 100 = 100 polls.
     */
    private static final int HUNDRAD_MILLI = 100;

    /**
     * Adds nothing to Object.toString, so an instance prints as its class name and hash code.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    private static Logger logcat = Logger.getLogger(InactiveSubsRemoval.class);
    private static final String USERLOG_NAME = "InactiveSubsRemoval";

    /**
     * All durations are in seconds; a month is fixed at 31 days and a year at 365, so YEAR_IN_SECS
     * is 31,536,000.
     */
    public static final long MINUTE_IN_SECS = 60;
    public static final long HOUR_IN_SECS = MINUTE_IN_SECS * 60;
    public static final long DAY_IN_SECS = HOUR_IN_SECS * 24;
    public static final long WEEK_IN_SECS = DAY_IN_SECS * 7;
    public static final long MONTH_IN_SECS = DAY_IN_SECS * 31;
    public static final long YEAR_IN_SECS = DAY_IN_SECS * 365;

    /**
     * The 600-second default interval is also what the step table picks for the default one-hour
     * timeout.
     */
    public static final long DEFAULT_TIME_INTERVAL = 10 * MINUTE_IN_SECS;
    public static final int DEFAULT_RATE = 10;
    public static final long DEFAULT_INACTIVITY_TIMEOUT = HOUR_IN_SECS;
    public static final boolean DEFAULT_ENABLE_CFG = false;
    public static final boolean DEFAULT_LOG_REMOVALS = true;

    public static final long MIN_INACTIVITY_TIMEOUT = MINUTE_IN_SECS;
    public static final long MAX_INACTIVITY_TIMEOUT = YEAR_IN_SECS;

    public static final int MIN_RATE = 1;
    public static final int MAX_RATE = 1000;

    /**
     * Every entry of INTERVAL_STEPS lies in this 60 to 86,400 range, so setTaskInterval accepts
     * any value setIntervalByInactivityTimeout picks.
     */
    public static final long MIN_INTERVAL = MINUTE_IN_SECS;
    public static final long MAX_INTERVAL = DAY_IN_SECS;

    /**
     * Paired by index with INACTIVITY_STEPS: the first i from 1 whose INACTIVITY_STEPS entry
     * exceeds the timeout picks INTERVAL_STEPS[i-1]; a one-day timeout (86,400) is not below 600,
     * 3,600 or 86,400 but is below one week, giving a one-hour interval.
     */
    private static final long[] INTERVAL_STEPS = {
        MINUTE_IN_SECS * 1,
        MINUTE_IN_SECS * 5,
        MINUTE_IN_SECS * 10,
        HOUR_IN_SECS * 1,
        DAY_IN_SECS * 1,
        DAY_IN_SECS * 1 };

    //~ note that inactivity timeout must be positive in any case!!!!!
    private static final long[] INACTIVITY_STEPS = { 0,
        MINUTE_IN_SECS * 10,
        HOUR_IN_SECS * 1,
        DAY_IN_SECS * 1,
        WEEK_IN_SECS * 1,
        Long.MAX_VALUE};

    private static final String BOUND_END_TEXT = "] seconds";     //~ we count on the [::::] notation here

    private SmmMbean smm;
    private SchedulerApi schedulerApi;
    private DataRepository db;

    private long interval = DEFAULT_TIME_INTERVAL;
    private long inactivityTimeoutInSecs = DEFAULT_INACTIVITY_TIMEOUT;
    private int rate = DEFAULT_RATE; // events per second
    private boolean logRemovals = DEFAULT_LOG_REMOVALS;

    /**
     * stop is set only while a pass runs and is cleared when it ends; scheduledTask becomes true
     * only after the scheduler accepts the task.
     */
    private boolean stop = false;
    private boolean isRunning = false;
    private boolean enabledCfg = DEFAULT_ENABLE_CFG;
    private boolean enabledRuntime = false;
    private boolean scheduledTask = false;
    /**
     * Stays -1 until the first enabled pass; afterwards it holds the start of the latest pass in
     * epoch milliseconds.
     */
    private long lastRunTimeStamp = -1L;

    private static final long MILLIS_IN_SEC = 1000;

    public static final String STATS_INACTIVE_SUBS_REMOVED = "Smm.inactiveSubsRemoval.successfulRemovals";
    public static final String STATS_INACTIVE_SUBS_REMOVE_FAILED = "Smm.inactiveSubsRemoval.failedRemovals";
    /**
     * Counters accumulate across passes until resetStatistics.
     */
    protected StatsVar successfulRemovals = new StatsVar(STATS_INACTIVE_SUBS_REMOVED);
    protected StatsVar failedRemovals = new StatsVar(STATS_INACTIVE_SUBS_REMOVE_FAILED);

    /**
     * The operation name is passed to the scheduler as the method to call and equals the name of
     * removeInactiveSubscribers.
     */
    public static final String SCHEDULER_TASK_PREFIX = "smm_task.";
    public static final String SCHEDULER_OPERATION_NAME = "removeInactiveSubscribers";

    /**
     * Stores the collaborators without scheduling anything; a length mismatch of the step tables
     * is only logged with a stack trace and construction continues.
     */
    InactiveSubsRemoval(SmmMbean smmMbean, SchedulerApi api, DataRepository _db) {
        smm = smmMbean;
        schedulerApi = api;
        db = _db;

        if (INTERVAL_STEPS.length != INACTIVITY_STEPS.length) {
            logcat.error("INTERVAL_STEPS.length != INACTIVITY_STEPS.length !!!!!!!!!!!!!!!@@@@@@@@@@#########", new Exception());
        }
    }

    public void removeInactiveSubscribers() {
        // With either flag off nothing changes, including lastRunTimeStamp.
        if (!enabledCfg || !enabledRuntime) {
            logcat.debug("Inactive Subscribers Removal Task is disabled - not running");
        } else {
            logcat.debug("Inactive Subscribers Removal - task start");
            isRunning = true;

            try {
                int subscriberNum = 0;
                // Taken before the scan so the end-of-pass log can report the duration.
                lastRunTimeStamp = System.currentTimeMillis();

                //~ scans the repository and hands each inactive subscriber to handleScannedElement()
                subscriberNum = db.performInactiveSubscriberRemovalTask(this, rate, inactivityTimeoutInSecs * MILLIS_IN_SEC);

                // Integer division: a 2,500 ms pass is logged as 2 seconds.
                logcat.debug("Inactive Subscribers Removal - removed " +
                             subscriberNum + " subscribers in " +
                             (System.currentTimeMillis() - lastRunTimeStamp) / MILLIS_IN_SEC + " seconds");
            } finally {
                // Runs even when the scan throws, so a kill request ends only the current pass and
                // the next pass starts with stop cleared.
                isRunning = false;
                stop = false;
                logcat.debug("Inactive Subscribers Removal - task end");
            }
        }
    }

    public boolean handleScannedElement(Object scannedElement) {
        // The cast is outside the try, so an element of another type throws ClassCastException to
        // the caller instead of being counted.
        DataRepository.SubscriberData subscriber = (DataRepository.SubscriberData) scannedElement;
        String name = subscriber.getName();
        boolean scs = false;

        try {
            // Returns whether this call took the lock; only then is it released in the finally
            // block.
            boolean isLocked = smm.lockIfNeeded(name);

            try {
                // The timeout goes in as milliseconds (3,600,000 for the default hour); a false
                // result is counted as a failed removal.
                if (db.removeInactiveSubscriber(name, inactivityTimeoutInSecs * MILLIS_IN_SEC)) {
                    scs = true;
                    successfulRemovals.increaseCount();

                    if (logRemovals) {
                        UserLog.info("SM", UserLogMessages.get("InactiveSubsRemoval.subscriberRemoved",
                                                               new String[] {name}));
                    }

                    logcat.debug("Removed subscriber " + name + " due to inactivity");
                } else {
                    failedRemovals.increaseCount();
                    logcat.debug("Failed to removed subscriber " + name + " maybe it was updated in the last few millies");
                }
            } catch (SubscriberDoesNotExistException ex) {
                //~ somebody else removed this subscriber while we were about to do it.
                failedRemovals.increaseCount();
                logcat.debug("Subscriber " + name + " was removed before the inactive subscriber removal task go to him");
            } finally {
                if (isLocked) {
                    smm.unlock(name);
                }
            }
        } catch (Throwable t) {
            // Any other error, including one from locking or unlocking, is counted and logged and
            // the method returns false, so it does not reach the repository scan.
            failedRemovals.increaseCount();
            logcat.error("Could not handle subscriber: " + name, t);
        }

        return scs;
    }

    /**
     * True from a kill request until the current pass ends.
     */
    public final boolean abort() {
        return stop;
    }

    public long getNumOfSubsRemoved() {
        return successfulRemovals.getCounter();
    }

    public long getNumOfFailedRemovals() {
        return failedRemovals.getCounter();
    }

    public void resetStatistics() {
        successfulRemovals.reset();
        failedRemovals.reset();
    }

    public final long getLastRunTimeStamp() {
        return lastRunTimeStamp;
    }

    /**
     * No scheduler calls happen when the value is unchanged; otherwise a registered task is
     * removed, which waits up to ten seconds for a running pass, and added again with the new
     * interval.
     */
    protected synchronized void setTaskInterval(long seconds) throws IllegalArgumentException {
        String msg = checkTaskInterval(seconds);

        if (msg != null) {
            throw new IllegalArgumentException(msg);
        }

        if (interval != seconds) {
            this.interval = seconds;

            if (scheduledTask) {
                removeSchedulerTask();
                addSchedulerTask(interval);
            }
        }
    }

    /**
     * Returns null when valid, otherwise a message such as "...[60:86400] seconds" for an input of
     * 30.
     */
    protected static String checkTaskInterval(long seconds) {
        if ((seconds < MIN_INTERVAL) ||
            (seconds > MAX_INTERVAL)) {
            return "Inactive Subscriber Removal task interval must be in the range of " +
                    "[" + MIN_INTERVAL + ":" + MAX_INTERVAL + BOUND_END_TEXT;
        }
        return null;
    }

    //~ the task run interval is derived from the inactivity timeout instead of being set by the user directly
    protected synchronized void setIntervalByInactivityTimeout(long timeout) throws IllegalArgumentException {
        //~ Start from 1 to skip index 0 which is used for checks of values out of bounds
        for (int i = 1; i < INACTIVITY_STEPS.length; i++) {
            // Because of the strict comparison, a timeout of exactly 600 is not below
            // INACTIVITY_STEPS[1], so i reaches 2 and picks 300 seconds.
            if (timeout < INACTIVITY_STEPS[i] /*less-than and not less-than-or-equal because of index 0*/) {
                setTaskInterval(INTERVAL_STEPS[i - 1]);
                return;
            }
        }

        //~ this code should not run!!!
        logcat.error("setIntervalByInactivityTimeout got to a code that should not run " + timeout);
        // Only a timeout equal to Long.MAX_VALUE gets here, and setInactivityTimeout rejects that
        // earlier.
        throw new IllegalArgumentException("value out of bounds for inactivity timeout " + timeout);
    }

    public final long getTaskInterval() {
        return interval;
    }

    /**
     * The interval is set before the timeout is stored, so the timeout changes only if that step
     * does not throw; for example 60 gives a 60-second interval.
     */
    public synchronized void setInactivityTimeout(long seconds) throws IllegalArgumentException {
        String msg = checkInactivityTimeout(seconds);
        if (msg != null) {
            throw new IllegalArgumentException(msg);
        }

        setIntervalByInactivityTimeout(seconds);
        inactivityTimeoutInSecs = seconds;
    }

    //~ returns an error message for an invalid value, or null when the value is valid
    public static String checkInactivityTimeout(long seconds) {
        // For example 59 or 31,536,001 returns a message; 60 returns null.
        if ((seconds < MIN_INACTIVITY_TIMEOUT) ||
            (seconds > MAX_INACTIVITY_TIMEOUT)) {
            return "Inactivity timeout must be in the range of " +
                   "[" + MIN_INACTIVITY_TIMEOUT + ":" + MAX_INACTIVITY_TIMEOUT + BOUND_END_TEXT;
        }

        return null;
    }

    public final long getInactivityTimeout() {
        return inactivityTimeoutInSecs;
    }

    /**
     * Returns true when no pass is running or one stops within about ten seconds, and false
     * otherwise.
     */
    public boolean killInactiveSubsRemovalRunAndWait() {
        killInactiveSubsRemovalRun();

        if (isInactiveSubsRemovalRunning()) {
            final long WAIT_TIME_FOR_TASK_STOP = 10 * 1000; // milliseconds
            long killCnt = 0;
            final long SLEEP_TIME = HUNDRAD_MILLI;
            final long killMaxIntervals = WAIT_TIME_FOR_TASK_STOP / SLEEP_TIME;

            while (isInactiveSubsRemovalRunning() && killCnt < killMaxIntervals) {
                try {
                    // An interrupted sleep is ignored and the wait continues.
                    Thread.sleep(SLEEP_TIME);
                } catch (Exception e) { /* ~ do nothing */ }

                killCnt++;
            }

            if (killCnt >= killMaxIntervals) {
                logcat.error("Inactive Subscriber Removal task failed to stop");
                return false;
            }
        }

        return true;
    }

    public synchronized void killInactiveSubsRemovalRun() {
        // A request made while no pass runs is dropped, so it cannot stop a later pass.
        if (isRunning) { //~ as long as it's running - one can kill it
            logcat.debug("killing execution of inactive subscribers removal ");
            stop = true;
        }
    }

    public final boolean isLoggingRemovals() {
        return logRemovals;
    }

    public final void setLogRemovals(boolean enable) {
        logRemovals = enable;
    }

    public final boolean isEnabled() {
        return this.enabledCfg;
    }

    /**
     * Sets only the configuration flag; it does not register the scheduler task.
     */
    public synchronized void enable() {
        enabledCfg = true;
    }

    /**
     * Also asks any running pass to stop.
     */
    public synchronized void disable() {
        this.enabledCfg = false;
        killInactiveSubsRemovalRun();
    }

    public final boolean isDynamicallyEnabled() {
        return this.enabledRuntime;
    }

    public synchronized void dynamicEnable() {
        enabledRuntime = true;
    }

    /**
     * Also asks any running pass to stop, as disable does.
     */
    public synchronized void dynamicDisable() {
        enabledRuntime = false;
        killInactiveSubsRemovalRun();
    }

    public final boolean isInactiveSubsRemovalRunning() {
        return isRunning;
    }

    public final boolean isTaskScheduled() {
        return scheduledTask;
    }

    /**
     * A failure is logged and swallowed, leaving scheduledTask unchanged.
     */
    synchronized void addSchedulerTask(long intervalInSeconds) {
        try {
            // Starts now and repeats every intervalInSeconds; the other arguments are passed as
            // they stand.
            schedulerApi.addTask(SCHEDULER_TASK_PREFIX + SCHEDULER_OPERATION_NAME,   // name
                                 "SMM:name=SMM",                        // object
                                 SCHEDULER_OPERATION_NAME,              // method
                                 new Object[0],
                                 new String[0],
                                 0,
                                 new Date(),
                                 intervalInSeconds,
                                 1,
                                 true,
                                 false);
            scheduledTask = true;
        } catch (Exception e) { // not really expecting this one!
            logcat.error("Failed adding inactive subscribers removal task ", e);
        }
    }

    /**
     * Removal goes ahead even if the wait returns false; scheduledTask is cleared only when
     * removeTask returns normally.
     */
    void removeSchedulerTask() {
        try {
            killInactiveSubsRemovalRunAndWait();
            schedulerApi.removeTask(SCHEDULER_TASK_PREFIX + SCHEDULER_OPERATION_NAME);
            scheduledTask = false;
        } catch (Exception e) {
            logcat.error("Failed removing inactive subscribers removal task", e);
        }
    }

    /**
     * The rate is read at the start of each pass, so a change affects the next pass.
     */
    public void setMaxRate(int _rate) throws IllegalArgumentException {
        String msg = checkMaxRate(_rate);

        if (msg != null) {
            throw new IllegalArgumentException(msg);
        }

        rate = _rate;
    }

    public static String checkMaxRate(int _rate) {
        if ((_rate < MIN_RATE) || (_rate > MAX_RATE)) {
            return "Inactive subscriber removal rate must be in the range of " +
                    "[" + MIN_RATE + ":" + MAX_RATE + "] events per seconds";
        }

        return null;
    }

    public final int getMaxRate() {
        return rate;
    }

    /**
     * The timeout reset also sets the interval to 600 seconds through the step table; logRemovals
     * is not reset.
     */
    public void flushToDefaults() {
        setInactivityTimeout(DEFAULT_INACTIVITY_TIMEOUT);
        setMaxRate(DEFAULT_RATE);
        disable(); //~ must be last
    }

    /**
     * Checks the largest unit first: 1,209,600 gives "2 weeks", 90,000 gives "25 hours", 0 gives
     * "0 weeks", and 90 gives null.
     */
    public static String convertSecsToCfg(long seconds) {
        if ((seconds % WEEK_IN_SECS) == 0) {
            return (seconds / WEEK_IN_SECS) + " weeks";
        } else if ((seconds % DAY_IN_SECS) == 0) {
            return (seconds / DAY_IN_SECS) + " days";
        } else if ((seconds % HOUR_IN_SECS) == 0) {
            return (seconds / HOUR_IN_SECS) + " hours";
        } else if ((seconds % MINUTE_IN_SECS) == 0) {
            return (seconds / MINUTE_IN_SECS) + " minutes";
        }

        return null;
    }

    /**
     * "2 days" gives 172,800, and "hour" gives 3,600 because a missing number counts as 1; "two
     * days", null or an unknown unit give -1. Unit words ignore case.
     */
    public static long convertCfgToSecs(String cfg) {
        if (cfg == null) {
            return -1;
        }

        String in = cfg.trim();

        int pos = in.indexOf(' ');
        long num = 1;
        if (pos < 0) {
            // With pos at -1, substring(pos + 1) keeps the whole string as the unit.
            pos = -1;
        } else {
            try {
                num = Long.parseLong(in.substring(0, pos));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        in = in.substring(pos + 1).trim();
        if ((in.compareToIgnoreCase("minute") == 0) || (in.compareToIgnoreCase("minutes") == 0)) {
            return num * MINUTE_IN_SECS;
        } else if ((in.compareToIgnoreCase("hour") == 0) || (in.compareToIgnoreCase("hours") == 0)) {
            return num * HOUR_IN_SECS;
        } else if ((in.compareToIgnoreCase("day") == 0) || (in.compareToIgnoreCase("days") == 0)) {
            return num * DAY_IN_SECS;
        } else if ((in.compareToIgnoreCase("week") == 0) || (in.compareToIgnoreCase("weeks") == 0)) {
            return num * WEEK_IN_SECS;
        }

        return -1;
    }
}
