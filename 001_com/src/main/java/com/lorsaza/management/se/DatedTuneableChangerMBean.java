/*
 * Keeps a list of per-tuneable time-of-week schedules and pushes the value due now for each
 * tuneable to the SE through SEApi. A push happens on start, on each hourly scheduler task and on
 * listened notifications. The stored list, the apply interval and the first day of the week are
 * shared by the apply, scheduling, attribute and persistence paths. They are saved to a state file
 * as Java serialization (version 2), and an older XML layout (version 1) can still be read. The SE
 * and scheduler APIs are created in postRegister, so apply and scheduling calls need the MBean to
 * be registered first. Start then loads state, applies all values and adds the scheduler tasks, in
 * that order.
 */
package com.lorsaza.management.se;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.CalendarUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.XMLUtilities;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentNotification;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DatedTuneableChangerMBean extends ExtendedMBean implements FlushToDefaultsSupport, NotificationListener
{
	/**
	 * Serves both as the default interval and as the upper bound of setApplyInterval, which also
	 * requires the interval to divide it evenly.
	 */
	private static final int	MINUTES_PER_HOUR	= 60;

    private static final String USERLOG_NAME = "DatedTuneableChangerMBean";

    public String toString()
    {
        return super.toString();
    }

    /**
     * Logger category
     */
    private static Logger logcat = Logger.getLogger(DatedTuneableChangerMBean.class);

    /**
     * Set once per constructor and restored into applyIntervalInMinutes by every flushToDefaults
     * call.
     */
    private final int DEFAULT_APPLY_INTERVAL;

    /**
     * The version written by saveState; loadState(InputStream, int) also accepts version 1, the
     * XML layout.
     */
    protected static final int INTERNAL_STATE_FILE_VER = 2;

    protected static final String INTERNAL_STATE_FILE_ID = "DatedTuneableChangerMBeanState";

    protected static final String INTERNAL_STATE_FILENAME = "states/tunchngr.dat";

    private static final String TIME_CHANGED_NOTIFICATION_STRING = "CLK_setTime";

    /**
     * The prefix to be used for added scheduler tasks schedule names
     */
    public static final String SCHEDULER_TASK_PREFIX = "tuncgr.";

    static final String SCHEDULER_OPERATION_NAME = "applyAllCurrentValues";

    public static final String ATTRIBUTE_NAME_APPLY_INTERVAL = "apply_interval";

    public static final String ATTRIBUTE_NAME_FIRST_WEEK_DAY = "first_week_day";

    public static final String ATTRIBUTE_NAME_TUNEABLE_NAMES = "tuneable_names";

    public static final String ATTRIBUTE_NAME_STATE = "state";

    public static final String ATTRIBUTE_NAME_XML_STATE = "xml_state";

    /**
     * These element names form the XML layout, and loadFromXMLDocument reads the children by
     * position: interval, then first_weekday, then tuneables.
     */
    static final String XML_ROOT = "dated_changer";

    static final String XML_TUNEABLES_ELEMENT_NAME = "tuneables";

    static final String XML_APPLY_INTERVAL_ELEMENT_NAME = "interval";

    static final String XML_FIRST_DAY_OF_WEEK_ELEMENT_NAME = "first_weekday";

    /*
     * =============================================================================
     * Management Interface Source
     * =============================================================================
     */

    /**
     * Create a DatedTuneableChangerMBean, sets the default value of the apply interval to 60 minutes.
     */
    public DatedTuneableChangerMBean()
    {
        // At this point schedulerApi is still null and started is false, so flushToDefaults only
        // resets fields and adds no scheduler tasks.
        DEFAULT_APPLY_INTERVAL = MINUTES_PER_HOUR;

        try
        {
            flushToDefaults();
        }
        catch (Exception e)
        {
            logcat.error("DatedTuneableChangerMBean constructor", e);
        }
    }

    public DatedTuneableChangerMBean(String defaultApplyInterval)
    {
        // The parse is outside the try, so a non-numeric argument makes the constructor throw
        // NumberFormatException.
        DEFAULT_APPLY_INTERVAL = Integer.parseInt(defaultApplyInterval);

        try
        {
            flushToDefaults();
        }
        catch (Exception e)
        {
            logcat.error("DatedTuneableChangerMBean constructor", e);
        }
    }

    public void postRegister(Boolean registrationDone)
    {
        super.postRegister(registrationDone);
        // Both APIs are built from the MBean server, which exists only after registration; every
        // SE or scheduler call before this point would meet null references.
        seApi = SEApiFactory.createSEApi(getMBeanServer());
        schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
    }

    /*
     * =============================================================================
     * Interface
     * =============================================================================
     */
    public synchronized void setDatedExecutionDescriptors(String[] tuneableNames, int[][] amounts, String[][] values,
        boolean verify)
    {
        // Lengths are checked first, so descriptor i pairs name i with amounts[i] and values[i]; a
        // null array fails here with NullPointerException.
        if ((tuneableNames.length != amounts.length) || (amounts.length != values.length))
            throw new IllegalArgumentException("names amounts and values are not in the same length");

        // Only names that are already stored are removed, so an existing schedule is replaced
        // rather than duplicated. Names that are new are added without a "could not find" warning.
        // Verification happens before the old holders are removed, so an IllegalArgumentException
        // leaves the stored state untouched.
        if (verify)
            for (int i = 0; i < tuneableNames.length; i++)
                verifyTuneable(tuneableNames[i]);

        // Only the names already held are passed for removal, e.g. stored {a,b} and new {b,c}
        // gives {b}.
        String[] toRemove = getMutualStrings(tuneableNames, getAllTuneableNames());
        // The removal also saves state, so the file is written once here and again after the new
        // holders are added.
        removeDatedExecutionDescriptors(toRemove);
        TimeBasedTuneableHolder holder = null;

        for (int i = 0; i < tuneableNames.length; i++)
        {
            holder = new TimeBasedTuneableHolder(tuneableNames[i], amounts[i], values[i]);
            storedTuneables.add(holder);
        }

        // State is saved before applying, so the new schedule is persisted even if the SE rejects
        // the value; only the names just set are applied.
        saveState();
        applyCurrentValues(tuneableNames);
    }

    /**
     * Returns the elements of first that also occur in second, in first's order; duplicates in
     * first are kept, e.g. {x,y,x} against {x} gives {x,x}.
     */
    private String[] getMutualStrings(String[] first, String[] second)
    {
        Vector v = new Vector();

        for (int i = 0; i < first.length; i++)
            if (isNameInArray(first[i], second) >= 0)
                v.addElement(first[i]);

        String result[] = new String[v.size()];
        v.copyInto(result);

        return result;
    }

    /**
     * Asks the SE for the single tuneable; only a WrapperException is taken as "unknown" and
     * becomes an IllegalArgumentException carrying the name.
     */
    public void verifyTuneable(String name) throws IllegalArgumentException
    {
        try
        {
            seApi.getTuneables(new String[] { name });
        }
        catch (WrapperException e)
        {
            logcat.error("verifyTuneable: failed verirication", e);
            throw new IllegalArgumentException("Could not verify tuneable " + name);
        }
        logcat.debug("verifyTuneable: ok.");
    }

    /**
     * Wraps the single descriptor into one-element arrays, so it goes through the same checks,
     * replacement, saving and applying as the array form.
     */
    public void setDatedExecutionDescriptor(String tuneableName, int[] amounts, String[] values, boolean verify)
    {
        setDatedExecutionDescriptors(new String[] { tuneableName }, new int[][] { amounts }, new String[][] { values },
            verify);
    }

    /**
     * Applies, for each stored holder named in tuneableNames, the value its schedule gives for the
     * current minute of the week; names without a holder are ignored.
     */
    public synchronized void applyCurrentValues(String[] tuneableNames)
    {
        if ((tuneableNames == null) || (tuneableNames.length == 0))
        {
            logcat.debug("applyCurrentValues:: empty tuneable name array, returning");
            return;
        }

        // make sure the application is assigned befoe we call setTunables
        String assignedApplication = null;
        try
        {
            // A failure to read the assigned application is logged and treated like no assignment,
            // so nothing is applied.
            assignedApplication = seApi.extractAssignedApplication(seApi.getAssignedApplication());
        }
        catch (Exception e)
        {
            logcat.error("Could not get assigned application ", e);
        }
        logcat.debug("applyCurrentValues:: assigned application is " + assignedApplication);
        if ((assignedApplication == null) || assignedApplication.equals(""))
        {
            // The "no application" warning is logged once per run of such calls, unless debug is
            // set; the flag is cleared as soon as an application is assigned again.
            if (debug || !applicationNotLoadedErrorHasBeenReported)
            {
                logcat.warn("applyCurrentValues:: no application is assigned, can't apply");
                applicationNotLoadedErrorHasBeenReported = true;
            }
            return;
        }
        applicationNotLoadedErrorHasBeenReported = false;

        Iterator iter = this.storedTuneables.iterator();
        // The minute is computed once, so every holder in this pass is evaluated at the same
        // moment even if the loop crosses a minute boundary.
        int minute = getMinuteInWeek();
        TimeBasedTuneableHolder holder = null;

        while (iter.hasNext())
        {
            holder = (TimeBasedTuneableHolder) iter.next();
            if (isNameInArray(holder.name, tuneableNames) >= 0)
            {
                String value = holder.getValue(minute);
                logcat.debug("applyCurrentValues:: value=" + value);
                // An unchanged value is sent again only when the forcing flag is set, as
                // handleNotification does after time or configuration changes.
                if (setWhenValueIsNotChangedFromLastTime || holder.valueChangedFromLastSet(value))
                {
                    try
                    {
                        // Error flag and last value are updated only after setTuneables returns,
                        // so a failed call never records its value as applied.
                        seApi.setTuneables(new String[] { holder.name }, new Object[] { value });
                        holder.applyErrorOccured = false;
                        holder.lastSetValue = value;
                        logcat.info("[" + Thread.currentThread().getName() + "] applyCurrentValues:: applied "
                            + holder.name + " with value=" + value);
                        UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(
                            "DatedTuneableChangerMBean.apply", new String[] { holder.name, value }));

                        DatedTuneableChangerNotification notification =
                            new DatedTuneableChangerNotification(this, holder.name, value);
                        sendNotification(notification);
                    }
                    catch (Exception e)
                    {
                        // Each holder reports its first failure in a row to the logs and the user
                        // log; repeats are quiet until a success clears applyErrorOccured, unless
                        // debug is on.
                        if (debug || !holder.applyErrorOccured)
                        {
                            logcat.error("applyCurrentValues:: Could not apply " + holder.name + " value [" + value
                                + "]", e);
                            UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get(
                                "DatedTuneableChangerMBean.applyError", new String[] { holder.name, e.getMessage() }));
                        }
                        holder.applyErrorOccured = true;
                        holder.lastSetValue = null;
                    }
                }
                else if (logcat.isDebugEnabled())
                    logcat.debug("applyCurrentValues:: Value of tuneable " + holder.name
                        + " have not changed since last set [" + value + "]  - skipping to next tuneable");
            }

            else
                logcat.debug("applyCurrentValues:: name " + holder.name + " not in names array, skipped.");
        }
    }

    /**
     * Returns the minutes from the closest previous firstDayOfWeek, as given by CalendarUtilities,
     * up to now; e.g. if that start is Sunday 00:00 and now is Monday 01:30, the result is 1440 +
     * 90 = 1530.
     */
    int getMinuteInWeek()
    {
        Calendar today = Calendar.getInstance();
        logcat.debug("getMinuteInWeek:: today=" + today.getTime());
        Calendar closestPreviousDayOfWeek = CalendarUtilities.getClosestPreviousDayOfWeek(today, firstDayOfWeek);
        logcat.debug("getMinuteInWeek:: startOfWeek=" + closestPreviousDayOfWeek.getTime());
        long minutes = CalendarUtilities.getMinutesBetween(closestPreviousDayOfWeek, today);
        logcat.debug("getMinuteInWeek:: minuteInWeek=" + minutes);
        // A week has 10080 minutes, so the long fits in an int.
        return (int) minutes;
    }

    public void applyCurrentValues(String tuneableName)
    {
        applyCurrentValues(new String[] { tuneableName });
    }

    /**
     * This is the operation the scheduler tasks invoke by name; an empty list returns before the
     * assigned-application lookup.
     */
    public void applyAllCurrentValues()
    {
        if (storedTuneables.size() == 0)
        {
            logcat.debug("applyAllCurrentValues:: nothing to do");
            return;
        }
        applyCurrentValues(getAllTuneableNames());
        logcat.debug("applyAllCurrentValues:: done");
    }

    /**
     * Names follow the list order; the counter check only logs if the list and the array size
     * disagree.
     */
    synchronized String[] getAllTuneableNames()
    {
        String[] names = new String[storedTuneables.size()];
        Iterator iter = storedTuneables.iterator();
        int i = 0;
        while (iter.hasNext())
            names[i++] = ((TimeBasedTuneableHolder) iter.next()).name;
        if (i != names.length)
            logcat.error("getAllTuneableNames:: index differs from names array length");

        return names;
    }

    /**
     * Builds a new list of the holders to keep; every holder whose name is in tuneableNames is
     * dropped, including several holders with the same name.
     */
    public synchronized void removeDatedExecutionDescriptors(String[] tuneableNames)
    {
        boolean[] results = new boolean[tuneableNames.length];
        LinkedList l = new LinkedList();
        Iterator iter = storedTuneables.iterator();
        TimeBasedTuneableHolder h = null;
        int index = 0;
        // results[k] marks whether name k matched; isNameInArray returns the first index, so a
        // repeated name, e.g. {a,a}, marks only results[0] and logs "could not find a" for the
        // second.
        Arrays.fill(results, false);

        while (iter.hasNext())
        {
            h = (TimeBasedTuneableHolder) iter.next();
            if ((index = isNameInArray(h.name, tuneableNames)) >= 0)
            {
                logcat.debug("removeDatedExecutionDescriptors:: removing " + h.name);
                results[index] = true;
            }
            else
            {
                logcat.debug("removeDatedExecutionDescriptors:: keeping " + h.name);
                // addFirst reverses the kept holders, so each removal call flips the order of the
                // remaining list.
                l.addFirst(h);
            }
        }
        for (int i = 0; i < results.length; i++)
            if (!results[i])
                logcat.warn("removeDatedExecutionDescriptors:: could not find " + tuneableNames[i]);

        // The list is replaced whole and then persisted; holders removed here are not re-applied
        // or reset on the SE.
        this.storedTuneables = l;
        saveState();
    }

    public void removeDatedExecutionDescriptor(String tuneableName)
    {
        removeDatedExecutionDescriptors(new String[] { tuneableName });
    }

    /**
     * Clears every schedule and saves, but leaves values already set on the SE as they are.
     */
    public synchronized void removeAllDatedExecutionDescriptors()
    {
        this.storedTuneables = new LinkedList();
        saveState();
    }

    /**
     * Linear search with equals; returns the first matching index or -1, and throws
     * NullPointerException if the array holds a null.
     */
    int isNameInArray(String name, String[] array)
    {
        for (int i = 0; i < array.length; i++)
            if (array[i].equals(name))
                return i;

        return -1;
    }

    /**
     * If the agent has not started yet, start is deferred until the agent delegate sends its
     * startup notification; if the listener cannot be added, start runs at once. super.startMBean
     * runs in every case.
     */
    public void startMBean()
    {
        if (!agentIsStarted())
        {
            NotificationFilter filter = new NotificationFilter()
            {
                public boolean isNotificationEnabled(Notification notification)
                {
                    if (notification instanceof AgentNotification)
                        return true;
                    else
                        return false;
                }

            };

            try
            {
                getMBeanServer().addNotificationListener(MBeanNames.AGENT_DELEGATE, this, filter, null);
            }
            catch (Exception exp)
            {
                logcat.error("unable to register listener to agent delegate start notification, starting right away",
                    exp);
                start();
            }
        }
        else
        {
            start();
        }
        super.startMBean();
    }

    /**
     * Any failure in asking the agent counts as "not started", which sends startMBean down the
     * deferred path.
     */
    private boolean agentIsStarted()
    {
        try
        {
            AgentApi agent = AgentApiFactory.createAgentApi(getMBeanServer());
            return ((Boolean) (agent.isStarted())).booleanValue();
        }
        catch (Exception e)
        {
            logcat.error(e, e);
            return false;
        }
    }

    /**
     * Agent notifications only trigger start, and only for "agent.Startup"; all others, the system
     * time and "TASKS_assignCfg" ones added in postAllRegister, trigger a forced re-apply.
     */
    public void handleNotification(Notification notif, Object handback)
    {
        if (notif instanceof AgentNotification)
        {
            AgentNotification agentNotification = (AgentNotification) notif;
            if (agentNotification.getType().equals("agent.Startup"))
                start();
        }
        else
        {
            logcat.debug("Got notification message=" + notif.getMessage() + " type=" + notif.getType());

            // The re-apply runs on its own thread so the notification sender is not blocked; the
            // forcing flag is a shared field and is set only around this call.
            Runnable doRun = new Runnable()
            {
                public void run()
                {
                    setWhenValueIsNotChangedFromLastTime = true;
                    applyAllCurrentValues();
                    setWhenValueIsNotChangedFromLastTime = false;
                }
            };
            Thread t = new Thread(doRun, "dated-changer apply from notification");
            t.start();
        }
    }

    /**
     * State must be loaded before applying, since applying reads the stored holders; tasks are
     * added last so scheduled applies run on loaded schedules.
     */
    void start()
    {
        loadState();
        logcat.debug("start:: state loaded");
        applyAllCurrentValues();
        logcat.debug("start:: apply done");
        addSchedulerTasks();
        logcat.debug("added scheduler tasks");
    }

    /**
     * State is saved before the tasks are removed; removeSchedulerTasks clears started whatever
     * the outcome.
     */
    public void stopMBean()
    {
        saveState();
        removeSchedulerTasks();
        super.stopMBean();
    }

    /**
     * If this method is overridden, be sure to add "super.postAllRegister();" before the custom actions.
     * 
     */
    public void postAllRegister()
    {
        super.postAllRegister();

        try
        {
            // System time notifications are taken unfiltered, while the functionality MBean's are
            // limited to type "TASKS_assignCfg"; one failure logs and skips any listener not yet
            // added.
            getMBeanServer().addNotificationListener(MBeanNames.SYSTEM_TIME, this, null, null);

            getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY, this, new NotificationFilter()
            {
                public boolean isNotificationEnabled(Notification n)
                {
                    return n.getType().equals("TASKS_assignCfg");
                }

            }, null);
        }
        catch (Exception e)
        {
            logcat.error("Could not add system time notification listener ", e);
        }
    }

    /**
     * Accepts only 5 to 60 minutes that divide 60, i.e. 5, 6, 10, 12, 15, 20, 30 or 60; e.g. 7
     * fails because 60 % 7 = 4. On failure the field is unchanged.
     */
    void setApplyInterval(int minutes)
    {
        if ((minutes > MINUTES_PER_HOUR) || (minutes < 5))
            throw new IllegalArgumentException("interval given [" + minutes + "] is not in range (" + MINUTES_PER_HOUR
                + ">=minutes>=5");
        if ((MINUTES_PER_HOUR % minutes) != 0)
            throw new IllegalArgumentException("interval given [" + minutes + "] is not 0 modulu " + MINUTES_PER_HOUR);
        applyIntervalInMinutes = minutes;
    }

    /**
     * One offset per interval within the hour, e.g. an interval of 15 gives length 60 / 15 = 4 and
     * offsets {0, 15, 30, 45}.
     */
    synchronized int[] createInvocationOffsets()
    {
        int length = (int) (MINUTES_PER_HOUR / applyIntervalInMinutes);
        int[] offsets = new int[length];

        for (int i = 0; i < length; i++)
            offsets[i] = (int) (i * applyIntervalInMinutes);

        return offsets;
    }

    /**
     * All descriptors are built before any task is added, so a descriptor failure returns with no
     * tasks added and started still false.
     */
    synchronized void addSchedulerTasks()
    {
        int[] offsets = createInvocationOffsets();
        Object[] descriptors = new Object[offsets.length];

        for (int i = 0; i < descriptors.length; i++)
            try
            {
                descriptors[i] = schedulerApi.createDescriptorForHourlyExecution(offsets[i], 0, 0);
            }
            catch (WrapperException e)
            {
                logcat.error("addSchedulerTask:: could not create descriptor", e);
                return;
            }

        for (int i = 0; i < descriptors.length; i++)
            try
            {
                // Task names are the prefix plus the index, e.g. "tuncgr.0" to "tuncgr.3" for four
                // offsets, which is what removeSchedulerTasks matches by prefix.
                schedulerApi.addTask(SCHEDULER_TASK_PREFIX + i, "SE:name=DatedTuneableChangerMBean",
                    "applyAllCurrentValues", new Object[] {}, new String[] {},
                    1, descriptors[i], 1L,
                    4, true, false);
            }
            catch (WrapperException e)
            {
                logcat.error("addSchedulerTask:: Failed adding task " + i, e);
            }

        // Set even when some addTask calls failed, since those failures are only logged.
        started = true;
    }

    /**
     * Removes the tasks by name prefix; started is cleared even when removal fails, so a later
     * addSchedulerTasks may re-add names that still exist.
     */
    void removeSchedulerTasks()
    {
        try
        {
            schedulerApi.removeTasks(SCHEDULER_TASK_PREFIX);
        }
        catch (WrapperException e)
        {
            logcat.error("Failed removing tasks", e);
        }
        started = false;
    }

    /*
     * =============================================================================
     * Management Interface Implementation
     * =============================================================================
     */
    protected String getMBeanName()
    {
        return "DatedTuneableChangerMBean";
    }

    protected String getMBeanDescription()
    {
        return "Time based tuneables changer";
    }

    /*
     * =============================================================================
     * State Managment
     * =============================================================================
     */

    /**
     * Loads the internal state from the state file; failures are logged.
     */
    public void loadState()
    {
        // Any read or parse failure is only logged; the fields keep whatever had been loaded
        // before the failure.
        try
        {
            loadState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID, -1, INTERNAL_STATE_FILE_VER);
        }
        catch (Exception e)
        {
            logcat.error("Failed reading internal state from " + INTERNAL_STATE_FILENAME, e);
        }
    }

    /**
     * Dispatches on the version stored in the file: -1 reads nothing, 1 is the XML layout, 2 the
     * serialized one; any other version throws IOException.
     */
    protected Object loadState(InputStream in, int internalStateVer) throws IOException
    {
        if (internalStateVer == -1)
            return null;

        if (internalStateVer == 1)
            return version1LoadState(in);
        else if (internalStateVer == 2)
            return version2LoadState(in);
        else
            throw new IOException("Unknown state version " + internalStateVer);
    }

    /**
     * Reads in the exact order saveState(OutputStream) writes: count, that many holders, interval
     * as long, first day as int.
     */
    protected Object version2LoadState(InputStream in) throws IOException
    {
        try
        {
            ObjectInputStream oin = new ObjectInputStream(in);
            int size = oin.readInt();
            // The list is replaced before reading, so an error part way leaves only the holders
            // read so far.
            storedTuneables = new LinkedList();

            for (int i = 0; i < size; i++)
            {
                TimeBasedTuneableHolder holder = (TimeBasedTuneableHolder) oin.readObject();
                storedTuneables.add(holder);
            }

            applyIntervalInMinutes = oin.readLong();
            firstDayOfWeek = oin.readInt();
        }
        catch (ClassNotFoundException cnf)
        {
            logcat.error("could not load state", cnf);
        }

        return null;
    }

    /**
     * An XML parse error is logged and rethrown as IOException so loadState treats it like any
     * read failure.
     */
    protected Object version1LoadState(InputStream in) throws IOException
    {
        Document doc = null;
        try
        {
            doc = XMLUtilities.buildDocument(in);
        }
        catch (SAXException sax)
        {
            logcat.error("XML error occured while parsing state file", sax);
            throw new IOException("XML error occured while parsing state file");
        }
        // Whitespace text nodes are stripped first because loadFromXMLDocument walks the children
        // by position and casts each to Element.
        XMLUtilities.eliminateWhiteSpaceTextNodes(doc);
        loadFromXMLDocument((Element) doc.getFirstChild());
        return null;
    }

    /**
     * Write failures are only logged; callers carry on with the in-memory state.
     */
    public void saveState()
    {
        try
        {
            saveState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID, INTERNAL_STATE_FILE_VER);
        }
        catch (Exception e)
        {
            logcat.error("Failed writing internal state to " + INTERNAL_STATE_FILENAME, e);
        }
    }

    /**
     * Writes the version 2 layout that version2LoadState reads back; the stream is flushed through
     * the buffer but not closed, leaving that to the caller.
     */
    public void saveState(OutputStream out) throws IOException
    {
        ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(out));

        oout.writeInt(storedTuneables.size());

        Iterator iter = storedTuneables.iterator();

        while (iter.hasNext())
        {
            TimeBasedTuneableHolder holder = (TimeBasedTuneableHolder) iter.next();
            oout.writeObject(holder);
        }

        oout.writeLong(applyIntervalInMinutes);
        oout.writeInt(firstDayOfWeek);
        oout.flush();
    }

    /**
     * Writes the version 1 XML layout; writeBytes keeps only the low eight bits of each char, so
     * characters beyond that range change.
     */
    public void version1SaveState(OutputStream out) throws IOException
    {
        Document doc = XMLUtilities.createDocument(XML_ROOT);
        addToXMLDocument(doc);

        StringWriter sw = new StringWriter();

        PrintWriter writer = new PrintWriter(sw);
        XMLUtilities.writeXMLDocument(doc, writer);
        writer.close();
        sw.close();

        DataOutputStream dout = new DataOutputStream(out);

        dout.writeBytes(sw.getBuffer().toString());
        dout.flush();
        out.flush();
        System.gc();
        System.runFinalization();
    }

    /**
     * Return this MBean to its flush state
     */
    public void flushToDefaults() throws Exception
    {
        // Resets the schedules and settings to their defaults without saving; scheduler tasks are
        // added only when the MBean is registered and not yet started.
        applyIntervalInMinutes = DEFAULT_APPLY_INTERVAL;
        storedTuneables = new LinkedList();
        firstDayOfWeek = Calendar.SUNDAY;
        setWhenValueIsNotChangedFromLastTime = false;
        debug = false;
        applicationNotLoadedErrorHasBeenReported = false;
        if (!started && schedulerApi != null)
            addSchedulerTasks();
    }

    /*
     * =============================================================================
     * XML
     * =============================================================================
     */
    public void loadFromXMLDocument(Element root) throws IllegalArgumentException
    {
        // The root must be named dated_changer; flushToDefaults runs first so a missing interval
        // or weekday keeps its default.
        if (root == null)
            throw new IllegalArgumentException("Document must not be null");
        if (!root.getNodeName().equals(XML_ROOT))
            throw new IllegalArgumentException("Invalid sparse array element name");

        try
        {
            flushToDefaults();
        }
        catch (Exception e)
        {
            logcat.error("loadFromXMLDocument:: failed flush to default ", e);
        }

        Element tmp = null;

        try
        {
            tmp = (Element) root.getFirstChild();
            this.applyIntervalInMinutes = Long.parseLong(tmp.getFirstChild().getNodeValue());
        }
        catch (Exception e)
        {
            logcat.error("loadFromXMLDocument:: failed to get apply interval ", e);
        }

        try
        {
            tmp = (Element) tmp.getNextSibling();
            this.firstDayOfWeek = Integer.parseInt(tmp.getFirstChild().getNodeValue());
        }
        catch (Exception e)
        {
            logcat.error("loadFromXMLDocument:: failed to get first week day ", e);
        }

        TimeBasedTuneableHolder holder = null;
        // The tuneables element is read without a try, so if it is missing a NullPointerException
        // leaves loadFromXMLDocument.
        tmp = (Element) tmp.getNextSibling().getFirstChild();
        while (tmp != null)
        {
            try
            {
                // Each tuneable child is parsed alone; a bad one is logged and skipped while the
                // rest still load.
                holder = new TimeBasedTuneableHolder(tmp);
                this.storedTuneables.add(holder);
            }
            catch (Exception e)
            {
                logcat.error("loadFromXMLDocument:: failed flush to create time based tuneable holder ", e);
            }
            tmp = (Element) tmp.getNextSibling();
        }
    }

    /**
     * Children are added as interval, first_weekday, tuneables, the positional order
     * loadFromXMLDocument expects.
     */
    private synchronized void addToXMLDocument(Document doc)
    {
        Element root = (Element) doc.getFirstChild();
        Element tuneablesElement = doc.createElement(XML_TUNEABLES_ELEMENT_NAME);
        Element applyIntervalElement = doc.createElement(XML_APPLY_INTERVAL_ELEMENT_NAME);
        Element firstWeekDayElement = doc.createElement(XML_FIRST_DAY_OF_WEEK_ELEMENT_NAME);
        Iterator iter = storedTuneables.iterator();

        while (iter.hasNext())
        {
            TimeBasedTuneableHolder holder = (TimeBasedTuneableHolder) iter.next();
            tuneablesElement.appendChild(holder.writeToXMLDocument(doc));
        }

        applyIntervalElement.appendChild(doc.createTextNode(this.applyIntervalInMinutes + ""));
        firstWeekDayElement.appendChild(doc.createTextNode(this.firstDayOfWeek + ""));
        root.appendChild(applyIntervalElement);
        root.appendChild(firstWeekDayElement);
        root.appendChild(tuneablesElement);
    }

    public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException,
        ReflectionException
    {
        // preGetAttribute runs before the own attribute names are matched; any other name is
        // passed to the superclass.
        preGetAttribute(attributeName);

        if (attributeName.equals(ATTRIBUTE_NAME_FIRST_WEEK_DAY))
            return new Integer(firstDayOfWeek);

        else if (attributeName.equals(ATTRIBUTE_NAME_APPLY_INTERVAL))
            return new Integer((int) this.applyIntervalInMinutes);

        else if (attributeName.equals(ATTRIBUTE_NAME_TUNEABLE_NAMES))
            return getAllTuneableNames();

        else if (attributeName.equals(ATTRIBUTE_NAME_STATE))
        {
            String val = "started";
            if (!started)
                val = "not " + val;
            return val;
        }
        else if (attributeName.equals(ATTRIBUTE_NAME_XML_STATE))
        {
            // Builds the same XML as version1SaveState, but returns it as a string; a write
            // failure gives an empty string.
            Document doc = XMLUtilities.createDocument(XML_ROOT);
            addToXMLDocument(doc);

            StringWriter sw = new StringWriter();

            PrintWriter out = new PrintWriter(sw);
            try
            {
                XMLUtilities.writeXMLDocument(doc, out);
            }
            catch (IOException e)
            {
                logcat.error("getAttribute:: could create xml string", e);
                return "";
            }
            out.close();
            return sw.getBuffer().toString();
        }

        return super.getAttribute(attributeName);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
        MBeanException, ReflectionException
    {
        // preSetAttribute runs before the name is matched; names other than the weekday and
        // interval go to the superclass.
        preSetAttribute(attribute);

        if (attribute.getName().equals(ATTRIBUTE_NAME_FIRST_WEEK_DAY))
        {
            if (!(attribute.getValue() instanceof Integer))
                throw new InvalidAttributeValueException("expectring an Integer first day of week, got "
                    + attribute.getValue());

            int val = ((Integer) attribute.getValue()).intValue();
            // Only the seven Calendar weekday constants are accepted; a changed day moves minute 0
            // of the week, so all values are re-applied and then saved.
            switch (val)
            {
            case Calendar.SUNDAY:
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
                if (firstDayOfWeek != val)
                {
                    firstDayOfWeek = val;
                    applyAllCurrentValues();
                    saveState();
                }
                break;

            default:
                throw new InvalidAttributeValueException("expectring a legal Calendat week day, got "
                    + attribute.getValue());
            }
        }
        else if (attribute.getName().equals(ATTRIBUTE_NAME_APPLY_INTERVAL))
        {
            if (!(attribute.getValue() instanceof Integer))
                throw new InvalidAttributeValueException("expectring an Integer apply interval, got "
                    + attribute.getValue());

            int val = ((Integer) attribute.getValue()).intValue();
            // Setting the current interval again changes nothing; otherwise setApplyInterval may
            // throw IllegalArgumentException before any task is touched.
            if (val != (int) applyIntervalInMinutes)
            {
                setApplyInterval(val);
                // Existing tasks are removed first because a new interval changes their number and
                // offsets.
                if (started)
                    removeSchedulerTasks();
                addSchedulerTasks();
                saveState();
            }
        }
        else
            super.setAttribute(attribute);
    }

    protected void buildDynamicMBeanInfo()
    {
        // Four attributes are declared here before the superclass adds its own.
        mBeanAttributes = new MBeanAttributeInfo[4];

        int i = 0;
        mBeanAttributes[i++] =
            new MBeanAttributeInfo(ATTRIBUTE_NAME_FIRST_WEEK_DAY, "int",
                "First day of week (used as calcualation reference)", true, true, false);

        mBeanAttributes[i++] =
            new MBeanAttributeInfo(ATTRIBUTE_NAME_APPLY_INTERVAL, "int",
                "The interval in which this changer applies new configuration", true, true, false);

        mBeanAttributes[i++] =
            new MBeanAttributeInfo(ATTRIBUTE_NAME_TUNEABLE_NAMES, "java.lang.String[]",
                "The interval in which this changer applies new configuration", true, false, false);

        mBeanAttributes[i++] =
            new MBeanAttributeInfo(ATTRIBUTE_NAME_STATE, "java.lang.String",
                "Indicated whether this MBean has started or not", true, false, false);

        super.buildDynamicMBeanInfo();
    }

    /*
     * =============================================================================
     * Helper Members
     * =============================================================================
     */
    boolean started = false;

    /**
     * When set, the throttled warnings and errors in applyCurrentValues are logged on every
     * occurrence.
     */
    private boolean debug;

    /**
     * Minutes between scheduled applies within each hour, kept between 5 and 60 and dividing 60
     * when set through setApplyInterval.
     */
    private long applyIntervalInMinutes;

    /**
     * Holds TimeBasedTuneableHolder entries; every method that walks or replaces it is
     * synchronized or runs through one that is.
     */
    private LinkedList storedTuneables;

    /**
     * A Calendar weekday constant that marks minute 0 of the schedule week used by
     * getMinuteInWeek.
     */
    private int firstDayOfWeek;

    /**
     * When true, applyCurrentValues sends values even if they match the last value set.
     */
    private boolean setWhenValueIsNotChangedFromLastTime;

    /**
     * Set after the first "no application assigned" warning and cleared when an application is
     * found.
     */
    private boolean applicationNotLoadedErrorHasBeenReported;

    private SEApi seApi;

    private SchedulerApi schedulerApi;
}
