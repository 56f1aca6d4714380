package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.IncompatibleFormatException;
import com.lorsaza.management.framework.client.Batch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * A thread that will handle scheduling duties. It uses a simple algorithm where
 * it looks up the next job to be executed and executes it at the appropriate
 * time. Persistent tasks can be written to a stream and read back later.
 * 
 */
public class Scheduler implements Runnable {

    private static Logger logcat = Logger.getLogger(Scheduler.class);
    
    public static final String LOGGER_NAME = "Scheduler";

    public final static int TYPE_RECURRING_INTERVALED = 0;

    public final static int TYPE_RECURRING_DATED = 1;

    public final static int TYPE_ONE_TIME_EXECUTION = 2;

    public final static int INTERVALED_METRIC_MILLIS = 0;

    public final static int INTERVALED_METRIC_SECONDS = 1;

    public final static int INTERVALED_METRIC_MINUTES = 2;

    public final static int INTERVALED_METRIC_HOURS = 3;

    public final static int INTERVALED_METRIC_DAYS = 4;

    public final static int INTERVALED_METRIC_WEEKS = 5;

    SchedulerMBean schedulerMBeanCrossRef = null;

    public final static int DATED_INTERVAL_TYPE_DAILY = 0;

    public final static int DATED_INTERVAL_TYPE_WEEKLY = 1;

    public final static int DATED_INTERVAL_TYPE_MONTHLY = 2;

    public final static int DATED_INTERVAL_TYPE_MONTH_ROLLOVER = 3;

    public final static int DATED_INTERVAL_TYPE_HOURLY = 4;

    final static int MODE_EXECUTE_BATCH = 10;

    final static int MODE_EXECUTE_METHOD = 20;

    /**
     * Should be used when you want to query this Scheduler.
     * 
     * @param server
     *            A reference to the MBeanServer where this scheduler should
     *            look for MBeans
     */
    public Scheduler(MBeanServer server) {
        this.server = server;
    }

    /**
     * Default constructor. Should be used when the scheduler is deployed as an
     * MBean on the agent.
     */
    public Scheduler() {
    }

    public void setMBeanServer(MBeanServer server) {
        this.server = server;
    }

    /**
     * Check if the scheduler is started. Prevents use when the scheduler is not
     * started yet
     * 
     * @throws IllegalStateException
     */
    private void checkStarted() {
        if (schedulerThread == null) {
            throw new IllegalStateException("Scheduler is not started yet");
        }
    }

    /**
     * Add a new task to the queue
     * 
     * @param name
     *            the name that will identify this task when calling delete
     * @param objectName
     *            The ObjectName of the MBean to process
     * @param operationName
     *            The operation name of the method to be executed on the MBean
     * @param args
     *            The arguments of the method that will be executed
     * @param signature
     *            The signatures of the mehtod to be executed
     * @param reccurenceType
     *            The type of this schedule: one time or reocurring
     * @param startDate
     *            The date at which to perform the operation. Leave null to
     *            indicate an immediate start
     * @param interval
     *            If reccurence type is TYPE_RECURRING_INTERVALED, the interval
     *            to use from the executed date to the next execution
     * @param intervalType
     *            The metric to use for the interval field
     * @param overrideIfExists
     *            Allow the exchange of an existing task with the same name
     * @param persistent
     *            should this task be saved on serialization
     * @throws IllegalArgumentException
     *             If persistent is true, a task with the same name exists and
     *             may not be replaced, startDate is null and reccurenceType is
     *             equal to TYPE_RECURRING_DATED, or the start date of a one
     *             time execution lies in the past
     */
    public void addTask(String name, ObjectName objectName, 
	    String operationName,
            Object[] args, String[] signature, int reccurenceType,
	    Date startDate, long interval, int intervalType,
            boolean overrideIfExists, boolean persistent) {

        addTask(MODE_EXECUTE_METHOD, name, null, objectName, operationName,
	        args, signature, reccurenceType, startDate, interval,
	        intervalType, overrideIfExists, persistent);
    }

    /**
     * Add a new task to the queue
     * 
     * @param name
     *            the name that will identify this task when calling delete
     * @param batch
     *            The Batch that will be executed
     * @param reccurenceType
     *            The type of this schedule: one time or reocurring
     * @param startDate
     *            The date at which to perform the operation. Leave null to
     *            indicate an immediate start
     * @param interval
     *            If reccurence type is TYPE_RECURRING_INTERVALED, the interval
     *            to use from the executed date to the next execution
     * @param intervalType
     *            The metric to use for the interval field
     * @param overrideIfExists
     *            Allow the exchange of an existing task with the same name
     * @param persistent
     *            should this task be saved on serialization
     * @throws IllegalArgumentException
     *             If persistent is true, a task with the same name exists and
     *             may not be replaced, startDate is null and reccurenceType is
     *             equal to TYPE_RECURRING_DATED, or the start date of a one
     *             time execution lies in the past
     */
    public void addTask(String name, Batch batch, int reccurenceType,
	    Date startDate, long interval, int intervalType,
	    boolean overrideIfExists, boolean persistent) {
        addTask(MODE_EXECUTE_BATCH, name, batch, null, null, null, null,
	        reccurenceType, startDate, interval, intervalType,
	        overrideIfExists, persistent);
    }

    private void addTask(int mode, String name, Batch batch,
            ObjectName objectName, String operationName, Object[] args,
	    String[] signature, int reccurenceType, Date startDate,
	    long interval, int intervalType,
            boolean overrideIfExists, boolean persistent) {
        if (persistent) {
            throw new IllegalArgumentException(
	            "Scheduler does not support persistent tasks!");
        }

        // Can't use a scheduler which is not started
        checkStarted();

        // Always at least 5000 ms, plus a random share of the interval; for example an interval of
        // 60000 gives a value from 5000 to 65000, spreading immediate starts apart.
        long variance = Math.round(5000 + Math.random() * interval);

        if (startDate == null) {
            if (reccurenceType == TYPE_RECURRING_DATED) {
                throw new IllegalArgumentException("You must specify a date "
		        + "for a dated reccurence");
            }
            /* start at least 5 sec into the future, spread over the interval */
            startDate = new Date(System.currentTimeMillis() + variance);
        } else if (reccurenceType == TYPE_RECURRING_INTERVALED) {
            Date now = new Date();
            // An intervaled task whose start date has passed starts now instead of being rejected.
            if (now.after(startDate)) {
                startDate = now;
            }
        } else if (reccurenceType != TYPE_RECURRING_DATED) {
            Date now = new Date();
            if (now.after(startDate)) {
                throw new IllegalArgumentException("Date "
		        + startDate.toString() + " occured in the past");
            }
        }

        /* avoid potential null pointer exception */
        if (args == null) {
            args = new Object[0];
        }
        if (signature == null) {
            signature = new String[0];
        }

        SchedulerTask task = null;

        // An unknown mode only logs, leaving the task null, which then fails with a
        // NullPointerException at setPersistent below, after the null has already been stored in
        // the map.
        switch (mode) {
        case MODE_EXECUTE_BATCH:
	        task = new SchedulerTask(name, batch, reccurenceType,
	                startDate, interval, intervalType);
	        break;
        case MODE_EXECUTE_METHOD:
	        task = new SchedulerTask(name, objectName, operationName, args,
	                signature, reccurenceType, startDate, interval,
	                intervalType);
	        break;
        default:
	        logcat.error("Scheduler::addTask illegal mode "
	                        + mode);
        }

        /* replace old task if so permited */
        if (taskMap.containsKey(name) && !overrideIfExists) {
            throw new IllegalArgumentException("Task with name " + name
		    + " already exists ");
        } else if (taskMap.containsKey(name) && overrideIfExists) {
            deleteTask(name);
        }
        /* map info */
        taskMap.put(name, task);

        /* perssistence */
        task.setPersistent(persistent);

        /* insert this task into the queue */
        if (insertTask(task) == 0) {
            /*
             * is the inserted task is the first in the list then interupt the
             * sleep
             */
            schedulerThread.interrupt();
        }
        logcat.debug("addTask:: name="
	            + name + ", total=" + taskList.size());
    }

    /**
     * Deletes a task with the specified name. Normally, successive calls to
     * this method should return false
     * 
     * @param name
     *            The name of the task to delete
     * @return true if a task with the specified name was present in the
     *         schedule
     */
    public boolean deleteTask(String name) {
        // Can't use a scheduler which is not started
        checkStarted();
        boolean result = false;
        SchedulerTask task = (SchedulerTask) taskMap.get(name);
        if (task != null) {
            taskMap.remove(name);
            taskList.remove(task);
            // Empty branch; persistence makes no difference when deleting.
            if (task.isPersistent()) {
            }
            schedulerThread.interrupt();
            result = true;
            logcat.debug("deleteTask:: name="
		        + name + ", total=" + taskList.size());
        }
        return result;
    }

    /**
     * Delete potentially more than one task. All tasks having the string name
     * as prefix will be deleted.
     * 
     * @param prefix
     *            delete all tasks which have this prefix
     */

    public void deleteTasks(String prefix) {
        Hashtable tmpMap = null;
        // Iterating a clone lets deleteTask remove entries from the real map without disturbing
        // the enumeration.
        synchronized (taskMap) {
            tmpMap = (Hashtable) taskMap.clone();
        }
        logcat.debug("deleteTasks:: START prefix="
	        + prefix + ", total=" + taskList.size());
        Enumeration _enum = tmpMap.keys();
        while (_enum.hasMoreElements()) {
            String tmp = (String) _enum.nextElement();
            if (tmp.startsWith(prefix)) {
                deleteTask(tmp);
            }
        }

        logcat.debug("deleteTasks:: END prefix=" + prefix + ", total=" +
            taskList.size());
    }

    /**
     * Executes a queued task manually, in a new thread. If the task is not
     * found, a java.lang.IllegalArgumentException will be thrown.
     * 
     * @param taskName
     *            The name of the task to be executed
     */
    public void executeNow(String taskName) {
        checkStarted();
        SchedulerTask task = (SchedulerTask) taskMap.get(taskName);
        if (task == null) {
            throw new IllegalArgumentException("No task with name "+
	            taskName + " exists");
        }
        executeTask(task);
    }

    public void run() {
        Thread.currentThread();
        while (doRun) {
            try {
                if (taskList.size() == 0) {
                    try {
                        // With an empty queue the thread sleeps until interrupted by addTask or
                        // another change, or until the long timeout ends, then checks again.
                        Thread.sleep(999999);
                    } catch (InterruptedException ex) {
                    }
                    continue;
                }

                SchedulerTask task = (SchedulerTask) taskList.get(0);

                long currentTime = System.currentTimeMillis();
                long sleepAmount = task.getNextOccurence().getTime()
		        - currentTime;

                // A wait longer than one whole interval cannot come from normal scheduling, so it
                // is taken to mean the system clock moved backwards. A task with a zero interval
                // has nothing to compare against and simply waits.
                if (task.getIntervalInMillis() > 0
                        && sleepAmount > task.getIntervalInMillis()) {
                    logcat.info("Clock change detected using task "
		            + task.getName() + " planned: "
		            + task.getNextOccurence() + " interval: "
		            + task.getIntervalInMillis() + " sleep-time: "
		            + sleepAmount);
                    onSystemTimeModification();
                } else if (sleepAmount > 0) {
                    try {
                        currentSleepAmount = sleepAmount;
                        Thread.sleep(sleepAmount);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    // A zero or negative wait means the head task is due. executeTask takes it off
                    // the queue, so the loop never runs it twice.
                    executeTask(task);
                }
            } catch (Throwable t) {
                // Any failure is logged and the loop keeps going, so one faulty task cannot kill
                // the scheduler thread.
                logcat.error(t, t);
            }
        }
    }

    /**
     * Start the scheduler
     */
    public synchronized void start() {
        if (!doRun) {
            doRun = true;
            // Missed start times are recomputed before the thread starts, so restored tasks do not
            // all fire at once.
            purgeOldTasksAndAssignStartTimes();
            schedulerThread = new Thread(this, "Scheduler");
            schedulerThread.start();
            logcat.debug("Started");
        }
    }

    /**
     * purges old tasks and assigns appropriate start time to recurring tasks
     * which have missed due start time (on startup).
     */
    private void purgeOldTasksAndAssignStartTimes() {
        Vector tasksToRemove = new Vector();
        long now = System.currentTimeMillis();

        synchronized (taskList) {
            Iterator iter = taskList.iterator();
            while (iter.hasNext()) {
                SchedulerTask t = (SchedulerTask) iter.next();
                // Random offset within one interval, so that many tasks restored together are
                // spread out instead of firing together.
                long variance = Math.round(Math.random()
		        * t.getIntervalInMillis());

                // Dated tasks keep their planned dates; only intervaled and one-time tasks are
                // moved or dropped.
                if ((t.getRecurranceType() == TYPE_RECURRING_INTERVALED ||
		        t.getRecurranceType() == TYPE_ONE_TIME_EXECUTION) &&
		        !t.updateNextOccurence(new Date(now + variance))) {
                    tasksToRemove.addElement(t);
                }
            }

            int size = tasksToRemove.size();
            for (int i = 0; i < size; i++) {
                SchedulerTask t = (SchedulerTask) tasksToRemove.elementAt(i);
                taskList.remove(t);
                taskMap.remove(t.getName());
            }

            /* some new jobs could have appeared */
            Collections.sort(taskList);
        }
    }

    /**
     * System time modification detected.
     */
    protected synchronized void onSystemTimeModification() {
        Vector tasksToRemove = new Vector();
        long now = System.currentTimeMillis();
        Date nowDate = new Date();

        synchronized (taskList) {
            Iterator iter = taskList.iterator();
            while (iter.hasNext()) {
                SchedulerTask t = (SchedulerTask) iter.next();
                switch (t.getRecurranceType()) {
                case TYPE_ONE_TIME_EXECUTION:
                case TYPE_RECURRING_DATED:
	                if (!t.updateNextOccurence(nowDate)) {
	                    /* could not be updated. Purge from queue */
	                    tasksToRemove.addElement(t);
	                }
	                break;
                case TYPE_RECURRING_INTERVALED:
	                long variance = Math.round(Math.random()
		            * t.getIntervalInMillis());
	                if (!t.recalcNextOccurence(new Date(now + variance))) {
	                    tasksToRemove.addElement(t);
	                }
	                break;
                }
            }

            int size = tasksToRemove.size();
            for (int i = 0; i < size; i++) {
                SchedulerTask t = (SchedulerTask) tasksToRemove.elementAt(i);
                taskList.remove(t);
                taskMap.remove(t.getName());
            }

            Collections.sort(taskList);

            /* wake the scheduler thread so it recalculates its sleep */
            schedulerThread.interrupt();
        }
    }

    /**
     * stop the scheduler
     */
    public void stop() {
        if (doRun) {
            logcat.debug("Stopping...");
            doRun = false;
            schedulerThread.interrupt();
            // The reference is cleared right away, so checkStarted rejects new calls while running
            // tasks finish.
            schedulerThread = null;

            /* Wait for the last task to complete */
            while (lastTask != null && lastTask.isCurrentlyRunning()) {
                try {
                    logcat.debug("Waiting for task to complete ...");
                    Thread.currentThread();
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
            }
        } else {
            logcat.debug("stop called when already stopped");
        }
    }

    long getCurrentSleepAmount() {
        return currentSleepAmount;
    }

    public String[] getCurrentTasksDescription() {
        if (taskList != null) {
            int size = taskList.size();
            // The size is read outside the lock, so a task added or removed in between can cause
            // an exception or a null entry.
            String[] tasks = new String[size];
            synchronized (taskList) {
                Iterator iter = taskList.iterator();
                for (int i = 0; i < size; i++) {
                    tasks[i] = iter.next().toString();
                }
            }
            return tasks;
        }
        return null;
    }

    public String[] getCurrentTasksStatusStrings() {
        if (taskList != null) {
            int size = taskList.size();
            String[] tasks = new String[size];
            synchronized (taskList) {
                Iterator iter = taskList.iterator();
                for (int i = 0; i < size; i++) {
                    tasks[i] = ((SchedulerTask) iter.next()).toStatusString();
                }
            }
            return tasks;
        }
        return null;
    }

    public int getNumberOfPendingTasks() {
        return taskList.size();
    }

    public boolean isRunning() {
        return doRun;
    }

    /**
     * executes a queued task in a new thread and requeues it if it has a next
     * occurence.
     */
    private void executeTask(SchedulerTask t) {
        synchronized (taskList) {
            // If the task is no longer queued because it was deleted or is already running, this
            // returns without doing anything, so two callers cannot both run it.
            if (!taskList.remove(t)) {
                return;
            }

            logcat.debug("executeTask:: START " + t.toString());

            Date now = new Date();

            // A task is queued again only when it has a next occurrence; one-time tasks drop out
            // of the list here but stay in taskMap.
            if (t.updateNextOccurence(now)) {
                logcat.debug("executeTask:: adding "
	                + t.getName() + " back to queue");
                if (insertTask(t) == 0) {
                    /*
	             * only wake the thread if the task became the first in
	             * the queue
	             */
                    schedulerThread.interrupt();
                }
            }
        }

        TaskExecutor executor = new TaskExecutor(t, server, listener);
        // Each run gets its own thread named after the task, so a slow task never blocks the
        // scheduler loop.
        Thread thread = new Thread(executor, "ST-" + t.getName());
        lastTask = t;
        thread.start();
        logcat.debug("executeTask:: END " + t.toString());
    }

    public Date getLastSuccessfulExecutionDate(String name)
        throws NoSuchFieldException
    {
        return taskForName(name).getLastSuccessfulExecutionDate();
    }

    public Date getLastExecutionCompletionDate(String name)
        throws NoSuchFieldException
    {
        return taskForName(name).getLastExecutionCompletionDate();
    }

    public Object getLastExecutionResult(String name) throws NoSuchFieldException {
        return taskForName(name).getLastExecutionResult();
    }

    public boolean isCurrentlyRunning(String name) throws NoSuchFieldException {
        return taskForName(name).isCurrentlyRunning();
    }

    private SchedulerTask taskForName(String name) throws NoSuchFieldException {
        SchedulerTask task = (SchedulerTask) taskMap.get(name);
        if (task == null) {
            throw new NoSuchFieldException("could not find task " + name);
        }
        return task;
    }

    /**
     * insert a task into the appropriate location
     */
    private int insertTask(SchedulerTask t) {
        SchedulerTask tmpTask = null;
        int index = 0;
        synchronized (taskList) {
            Iterator iter = taskList.iterator();
            while (iter.hasNext()) {
                tmpTask = (SchedulerTask) iter.next();
                // Goes in before the first task that is not earlier, so tasks with equal times
                // keep the order they were added in.
                if (tmpTask.compareTo(t) >= 0) {
                    break;
                }
                index++;
            }
            taskList.add(index, t);
            return index;
        }
    }

    public synchronized void version1ReadState(ObjectInputStream inStream)
            throws IOException, OptionalDataException,
            ClassNotFoundException, IncompatibleFormatException {
        if (isRunning()) {
            stop();
            // Old format: the whole list and map are read as two objects, unlike the counted
            // stream that load reads.
            taskList = (List) inStream.readObject();
            taskMap = (Hashtable) inStream.readObject();
            cleanNonPersistentTasks();
            start();
        } else {
            taskList = (List) inStream.readObject();
            taskMap = (Hashtable) inStream.readObject();
            cleanNonPersistentTasks();
        }
    }

    public synchronized void readState(ObjectInputStream inStream)
            throws IOException, OptionalDataException, ClassNotFoundException,
            IncompatibleFormatException {
        if (isRunning()) {
            stop();
            try {
                load(inStream);
            } catch (Throwable t) {
                logcat.error("failed loading state", t);
            }
            start();
        } else {
            load(inStream);
            cleanNonPersistentTasks();
        }
    }

    private void load(ObjectInputStream inStream) throws IOException,
            OptionalDataException, ClassNotFoundException,
            IncompatibleFormatException {
        List newTaskList = Collections.synchronizedList(new LinkedList());
        Hashtable newTaskMap = new Hashtable();
        int len = inStream.readInt();
        for (int i = 0; i < len; i++) {
            SchedulerTask t = (SchedulerTask) inStream.readObject();
            newTaskList.add(t);
            newTaskMap.put(t.getName(), t);
        }
        // The old collections are cleared before being replaced, so any outside reference to them
        // sees them empty.
        taskList.clear();
        taskList = newTaskList;
        taskMap.clear();
        taskMap = newTaskMap;
        cleanNonPersistentTasks();
        purgeOldTasksAndAssignStartTimes();
    }

    private void cleanNonPersistentTasks() {
        Hashtable tmpMap = null;
        synchronized (taskMap) {
            /* clone the taskMap */
            tmpMap = (Hashtable) taskMap.clone();
        }

        Enumeration _enum = tmpMap.keys();
        while (_enum.hasMoreElements()) {
            String name = (String) _enum.nextElement();
            SchedulerTask task = (SchedulerTask) tmpMap.get(name);
            if (!task.isPersistent()) {
                taskMap.remove(name);
                taskList.remove(task);
            }
        }
    }

    public synchronized void writeState(ObjectOutputStream outStream)
            throws IOException {
        logcat.debug("writeState:: start");
        List persistentTasks = new LinkedList();
        SchedulerTask task;
        Iterator iter = taskList.iterator();
        while (iter.hasNext()) {
            task = (SchedulerTask) iter.next();
            if (task.isPersistent()) {
                persistentTasks.add(task);
            }
        }

        /* write the size */
        outStream.writeInt(persistentTasks.size());

        iter = persistentTasks.iterator();
        while (iter.hasNext()) {
            outStream.writeObject(iter.next());
        }
        outStream.flush();
        logcat.debug("writeState:: done");
    }

    void setEventListener(SchedulerEventListener listener) {
        this.listener = listener;
    }

    private List taskList = Collections.synchronizedList(new LinkedList());

    private Hashtable taskMap = new Hashtable();

    private Thread schedulerThread;

    private boolean doRun;

    private SchedulerTask lastTask;

    private MBeanServer server;

    private SchedulerEventListener listener;

    private long currentSleepAmount = 0;

}
