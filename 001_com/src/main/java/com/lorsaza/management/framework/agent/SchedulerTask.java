package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.client.Batch;
import com.sun.jdmk.ProxyHandler;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * One task of the {@link Scheduler}: an MBean operation or a {@link Batch}, with the time of its
 * next occurence and the rule that gives the occurence after it. Tasks order by next occurence.
 */
class SchedulerTask implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    /**
     * One hour in milliseconds: 3 600 000; a day is 86 400 000.
     */
    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    /** milliseconds of each INTERVALED_METRIC_* unit */
    private static final long[] METRIC_MILLIS = {1, 1000, 60 * 1000, HOUR, DAY, 7 * DAY};

    private final String name;
    private final int mode;
    private final Batch batch;
    private final ObjectName objectName;
    private final String operationName;
    private final Object[] args;
    private final String[] signature;
    private final int recurranceType;
    private final long interval;
    private final int intervalType;
    /** the first occurence of a dated task: its minute, hour, day, ... give every later one */
    private final Date datedPattern;
    private Date nextOccurence;
    private boolean persistent;

    /**
     * Transient, so a restored task never starts out marked as running.
     */
    transient boolean currentlyRunning;
    private Date lastSuccessfulExecutionDate;
    private Date lastExecutionCompletionDate;
    /**
     * Transient, so a restored task reports no last result.
     */
    private transient Object lastExecutionResult;

    SchedulerTask(String name, Batch batch, int recurranceType, Date startDate, long interval,
            int intervalType) {
        this(Scheduler.MODE_EXECUTE_BATCH, name, batch, null, null, null, null, recurranceType,
                startDate, interval, intervalType);
    }

    SchedulerTask(String name, ObjectName objectName, String operationName, Object[] args,
            String[] signature, int recurranceType, Date startDate, long interval, int intervalType) {
        this(Scheduler.MODE_EXECUTE_METHOD, name, null, objectName, operationName, args, signature,
                recurranceType, startDate, interval, intervalType);
    }

    /**
     * mode picks whether executeTask and description use batch or the method fields; the others
     * stay null.
     */
    private SchedulerTask(int mode, String name, Batch batch, ObjectName objectName,
            String operationName, Object[] args, String[] signature, int recurranceType,
            Date startDate, long interval, int intervalType) {
        this.mode = mode;
        this.name = name;
        this.batch = batch;
        this.objectName = objectName;
        this.operationName = operationName;
        this.args = args;
        this.signature = signature;
        this.recurranceType = recurranceType;
        this.interval = interval;
        this.intervalType = intervalType;
        // Both start at startDate; the final datedPattern keeps that first date while
        // nextOccurence moves on.
        this.datedPattern = startDate;
        this.nextOccurence = startDate;
    }

    String getName() {
        return name;
    }

    int getRecurranceType() {
        return recurranceType;
    }

    Date getNextOccurence() {
        return nextOccurence;
    }

    boolean isPersistent() {
        return persistent;
    }

    void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    boolean isCurrentlyRunning() {
        return currentlyRunning;
    }

    Date getLastSuccessfulExecutionDate() {
        return lastSuccessfulExecutionDate;
    }

    Date getLastExecutionCompletionDate() {
        return lastExecutionCompletionDate;
    }

    Object getLastExecutionResult() {
        return lastExecutionResult;
    }

    /** Length of one period: the interval of an intervaled or one-time task, the cycle of a dated one. */
    long getIntervalInMillis() {
        // Intervaled and one-time tasks scale interval by its unit; 5 with the minutes unit (index
        // 2) gives 300 000.
        if (recurranceType != Scheduler.TYPE_RECURRING_DATED) {
            // A unit outside the table takes interval as plain milliseconds.
            if (intervalType < 0 || intervalType >= METRIC_MILLIS.length)
                return interval;
            return interval * METRIC_MILLIS[intervalType];
        }
        // A dated task has at least one cycle; an interval of 0 or less counts as 1.
        long count = Math.max(interval, 1);
        switch (intervalType) {
        case Scheduler.DATED_INTERVAL_TYPE_HOURLY:
            return count * HOUR;
        case Scheduler.DATED_INTERVAL_TYPE_DAILY:
            return count * DAY;
        case Scheduler.DATED_INTERVAL_TYPE_WEEKLY:
            return count * 7 * DAY;
        default:
            // Monthly and other dated types count a month as 31 days here; the actual next date
            // comes from nextDatedOccurence.
            return count * 31 * DAY;
        }
    }

    /**
     * Moves the next occurence past the given date. Returns false when the task has no
     * occurence after it (a one-time task that is due, or an interval of zero).
     */
    synchronized boolean updateNextOccurence(Date date) {
        switch (recurranceType) {
        case Scheduler.TYPE_ONE_TIME_EXECUTION:
            // The date is kept; the task stays scheduled only while that date is still ahead.
            return nextOccurence.after(date);
        case Scheduler.TYPE_RECURRING_INTERVALED: {
            long period = getIntervalInMillis();
            long next = nextOccurence.getTime();
            // An occurence still ahead is left as it is.
            if (next > date.getTime())
                return true;
            // A zero or negative period could never pass the date, so the task ends.
            if (period <= 0)
                return false;
            // Skips all missed periods at once, landing strictly after date: next 0, period 10,
            // date 25 gives (2 + 1) * 10 = 30.
            next += ((date.getTime() - next) / period + 1) * period;
            nextOccurence = new Date(next);
            return true;
        }
        case Scheduler.TYPE_RECURRING_DATED:
            nextOccurence = nextDatedOccurence(date);
            return true;
        default:
            return false;
        }
    }

    /** Starts the intervals of an intervaled task over from the given date. */
    synchronized boolean recalcNextOccurence(Date date) {
        // The date is taken as given, even if already past; false when the interval gives no
        // period.
        nextOccurence = date;
        return getIntervalInMillis() > 0;
    }

    /** The first time after the given date that matches the dated pattern, then interval - 1 cycles on. */
    private Date nextDatedOccurence(Date after) {
        Calendar pattern = Calendar.getInstance();
        pattern.setTime(datedPattern);
        Calendar c = Calendar.getInstance();
        c.setTime(after);
        // Keeps after's date and copies the pattern's smaller fields; the type below decides the
        // larger ones.
        c.set(Calendar.MILLISECOND, pattern.get(Calendar.MILLISECOND));
        c.set(Calendar.SECOND, pattern.get(Calendar.SECOND));
        c.set(Calendar.MINUTE, pattern.get(Calendar.MINUTE));
        int field;
        switch (intervalType) {
        case Scheduler.DATED_INTERVAL_TYPE_HOURLY:
            field = Calendar.HOUR_OF_DAY;
            break;
        case Scheduler.DATED_INTERVAL_TYPE_DAILY:
            c.set(Calendar.HOUR_OF_DAY, pattern.get(Calendar.HOUR_OF_DAY));
            field = Calendar.DAY_OF_YEAR;
            break;
        case Scheduler.DATED_INTERVAL_TYPE_WEEKLY:
            c.set(Calendar.HOUR_OF_DAY, pattern.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.DAY_OF_WEEK, pattern.get(Calendar.DAY_OF_WEEK));
            // Sets the day within the current week, then steps whole weeks.
            field = Calendar.WEEK_OF_YEAR;
            break;
        case Scheduler.DATED_INTERVAL_TYPE_MONTH_ROLLOVER:
            return monthRollOver(after);
        default:
            c.set(Calendar.HOUR_OF_DAY, pattern.get(Calendar.HOUR_OF_DAY));
            // Clamps the pattern's day to this month's length.
            setDayOfMonth(c, pattern.get(Calendar.DAY_OF_MONTH));
            field = Calendar.MONTH;
        }
        // Strictly after, so an occurence equal to after moves one cycle on.
        if (!c.getTime().after(after)) {
            c.add(field, 1);
            // Adding a month can keep a clamped day; reapplying it turns April 30 into May 31 for
            // a day-31 pattern.
            if (field == Calendar.MONTH)
                setDayOfMonth(c, pattern.get(Calendar.DAY_OF_MONTH));
        }
        // interval - 1 more cycles; interval 3 on an hourly pattern gives the third matching hour.
        // 0 or 1 adds none.
        for (long i = 1; i < interval; i++)
            c.add(field, 1);
        return c.getTime();
    }

    private static void setDayOfMonth(Calendar c, int day) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Day 31 in April gives 30, in February 28 or 29.
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private static Date monthRollOver(Date after) {
        Calendar c = Calendar.getInstance();
        c.setTime(after);
        // Day 1 is set before adding the month so the add never clamps; 15 March gives 1 April
        // 00:00:00.000.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, 1);
        return c.getTime();
    }

    /** Runs the task once on the server and records and reports how it went. */
    void executeTask(MBeanServer server, SchedulerEventListener listener) throws Exception {
        try {
            // The batch path needs the server to be a ProxyHandler too; a failed cast is caught
            // below as a failure.
            if (mode == Scheduler.MODE_EXECUTE_BATCH)
                lastExecutionResult = batch.execute((ProxyHandler) server);
            else
                lastExecutionResult = server.invoke(objectName, operationName, args, signature);
            lastSuccessfulExecutionDate = new Date();
        } catch (Exception e) {
            // A failure keeps the exception as the result and leaves the last success date
            // unchanged, then rethrows.
            lastExecutionResult = e;
            lastExecutionCompletionDate = new Date();
            if (listener != null)
                listener.taskFailed(name);
            throw e;
        }
        // On success the completion date is the very Date of the success.
        lastExecutionCompletionDate = lastSuccessfulExecutionDate;
        if (listener != null)
            listener.taskCompletedSucessfuly(name);
    }

    public int compareTo(Object o) {
        // Orders by next occurence alone; tasks due at the same instant compare as 0.
        return nextOccurence.compareTo(((SchedulerTask) o).nextOccurence);
    }

    static Date createDateForMonthRollOverExecution() {
        return monthRollOver(new Date());
    }

    static Date createDateForHourlyExecution(int minutes, int seconds, int millis) {
        // Hour -1 keeps the current hour; if that minute has passed, the next hour.
        Calendar c = time(-1, minutes, seconds, millis);
        return next(c, Calendar.HOUR_OF_DAY);
    }

    static Date createDateForDailyExecution(int hourOfDay, int minutes, int seconds, int millis) {
        return next(time(hourOfDay, minutes, seconds, millis), Calendar.DAY_OF_YEAR);
    }

    static Date createDateForWeeklyExecution(int dayOfWeek, int hourOfDay, int minutes, int seconds,
            int millis) {
        Calendar c = time(hourOfDay, minutes, seconds, millis);
        // The day is set within the current week; if it has passed, the same day next week.
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return next(c, Calendar.WEEK_OF_YEAR);
    }

    static Date createDateForMonthlyExecution(int day, int hourOfDay, int minutes, int seconds,
            int millis) {
        Calendar c = time(hourOfDay, minutes, seconds, millis);
        setDayOfMonth(c, day);
        // Reapplies the day after adding a month, as in nextDatedOccurence.
        if (!c.getTime().after(new Date())) {
            c.add(Calendar.MONTH, 1);
            setDayOfMonth(c, day);
        }
        return c.getTime();
    }

    /** Today with the given time fields (hour -1: this hour). */
    private static Calendar time(int hourOfDay, int minutes, int seconds, int millis) {
        // Uses the default time zone and locale, which decide the hour fields and which days form
        // a week.
        Calendar c = Calendar.getInstance();
        if (hourOfDay >= 0)
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, seconds);
        c.set(Calendar.MILLISECOND, millis);
        return c;
    }

    private static Date next(Calendar c, int field) {
        // Strictly after now; a time equal to now moves one period on.
        if (!c.getTime().after(new Date()))
            c.add(field, 1);
        return c.getTime();
    }

    private String description() {
        return mode == Scheduler.MODE_EXECUTE_BATCH ? "batch of " + batch.getNumberOfCommands() + " commands"
                : objectName + "." + operationName;
    }

    public String toString() {
        return "SchedulerTask[" + name + ": " + description() + ", next=" + nextOccurence
                + ", interval=" + getIntervalInMillis() + "ms]";
    }

    String toStatusString() {
        return name + ": next=" + nextOccurence + ", running=" + currentlyRunning
                + ", last success=" + lastSuccessfulExecutionDate + ", last completion="
                + lastExecutionCompletionDate + ", last result=" + lastExecutionResult;
    }
}
