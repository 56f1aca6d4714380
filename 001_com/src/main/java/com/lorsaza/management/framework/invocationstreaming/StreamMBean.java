/*
 * Serves one client stream over JMX: each push enqueues a batch of operations on a bounded
 * invocation queue, and a background executor thread takes them one at a time, runs them against
 * the MBean server and puts a reply tagged with the operation's sequence number on the return
 * queue. Notifications from sources added through registerNotificationListener also go to the
 * return queue, except two party-spawned types, which go to a separate pull-notification queue and
 * are dropped when it is full. Every push or pull answers with the invocation queue's free slots
 * followed by a bounded mix of queued replies and pull notifications. The queues and executor
 * exist only after startMBean runs. closeStream stops the executor, frees room in full queues,
 * removes listeners and unregisters the MBean.
 */
package com.lorsaza.management.framework.invocationstreaming;

import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * StreamMBean exposes queue attributes of three types:
 * <p/>
 * <b>capacity</b>: attributes ending with .capacity represent the storage capacity of the queues.
 * <p/>
 * <b>size</b>: attributes ending with .size represent the current number of objects stored in the queues.
 * <p/>
 * <b>highWaterMark</b>: attributes ending with .highWaterMark represent the high water mark
 * sampled on the respective queue.
 */
public class StreamMBean extends ExtendedMBean implements NotificationListener {

    /**
     * Default queue capacities; startMBean replaces them when the matching system properties are
     * set.
     */
    static final int DEFAULT_INVOCATION_QUEUE_SIZE = 2000;
    static final int DEFAULT_RETURN_QUEUE_SIZE = 3000;
    static final int DEFAULT_PULL_NOTIF_QUEUE_SIZE = 1000;

    /**
     * Default cap on how many queued objects one push or pull response carries, not counting the
     * free-slot entry.
     */
    static final int DEFAULT_PULL_SIZE_LIMIT = 100;

    /**
     * 300000 ms is five minutes without a push or pull before streamAbandoned reports true.
     */
    static final int DEFAULT_STREAM_ABANDON_INACTIVITY_MS = 300000;
    /**
     * Default number of pull notifications reserved in each response when that many are queued.
     */
    static final int DEFAULT_MIN_RETURNED_PULL_NOTIFS = 10;

    /**
     * pushed operations waiting to be executed
     */
    private ObjectFIFO invocationsQueue;
    /**
     * operation replies and notifications waiting to be returned to the client
     */
    private ObjectFIFO returnQueue;

    /**
     * party spawned notifications waiting to be returned to the client
     */
    private ObjectFIFO pullNotifQueue;

    /**
     * executes all the invocations
     */
    private InvocationStreamExecutor executor;

    /**
     * for load monitoring
     */
    private volatile int totalInvocvations;
    /**
     * Incremented once per push, however many operations it carries; totalInvocvations adds the
     * batch length instead.
     */
    private volatile int totalInvocvationsBulks;
    /**
     * Incremented once per pull call and read through the pullCount attribute.
     */
    private volatile int totalPullCalls;
    /**
     * setAttribute accepts only positive values, so the arithmetic in getReturnedObjects never
     * works with a limit of zero or below.
     */
    private volatile int pullSizeLimit;

    /**
     * monitor for abandoned streams
     */
    private long lastStreamActivityTime;
    /**
     * Milliseconds compared with the time since lastStreamActivityTime when streamAbandoned is
     * read; setAttribute accepts only positive values.
     */
    private int streamAbandonInactivityTimeout;

    /**
     * queue sizes, may be overridden by system properties on start
     */
    private int invocationQueueSize = DEFAULT_INVOCATION_QUEUE_SIZE;
    private int returnQueueSize = DEFAULT_RETURN_QUEUE_SIZE;
    private int pullNotifQueueSize = DEFAULT_PULL_NOTIF_QUEUE_SIZE;

    /**
     * setAttribute accepts zero, which removes the reserved share so replies can fill the whole
     * response.
     */
    private volatile int minReturnedPullNotifs = DEFAULT_MIN_RETURNED_PULL_NOTIFS;

    /**
     * Keyed by the source ObjectName's string form, so each source is recorded once; closeStream
     * walks the values to remove this listener from every recorded source.
     */
    private Map objectThatIListenTo = Collections.synchronizedMap(new HashMap());
    /**
     * Set by closeStream; once it is true, handleNotification no longer enqueues anything.
     */
    private boolean isClosed = false;

    /**
     * Only limits and the activity time are set here; the queues and executor are created in
     * startMBean.
     */
    public StreamMBean() {
        pullSizeLimit = DEFAULT_PULL_SIZE_LIMIT;
        lastStreamActivityTime = System.currentTimeMillis();
        streamAbandonInactivityTimeout = DEFAULT_STREAM_ABANDON_INACTIVITY_MS;

    }

    public synchronized void closeStream() {
        logcat.debug("Closing Stream: " + getMBeanName());
        // The executor is stopped first so it no longer adds replies to returnQueue while that
        // queue is being trimmed.
        stopMBean();

        isClosed = true;
        // free room in the queues that are full
        try {
            // Each loop runs only while its queue reports full, so a queue that is not full keeps
            // its contents, and a full one loses elements from its head until it has a free slot.
            while (returnQueue.isFull()) {
                returnQueue.remove();
            }
            while (pullNotifQueue.isFull()) {
                pullNotifQueue.remove();
            }
        } catch (Exception e) {
            logcat.error("could not interrupted return queue");
        }
        // A failure for one source is logged and the loop continues with the remaining sources.
        Iterator iter = objectThatIListenTo.values().iterator();
        while (iter.hasNext()) {
            try {
                ObjectName next = (ObjectName) iter.next();
                logcat.debug("cleaning notification listener to" + next);
                getMBeanServer().removeNotificationListener(next, this);
            } catch (Throwable t) {
                logcat.error("closeStream:: could not remove listener", t);
            }
        }

        // A fresh map replaces the old one, so any later registerNotificationListener starts from
        // an empty record.
        this.objectThatIListenTo = Collections.synchronizedMap(new HashMap());
        try {
            // The stream removes its own registration; a failure is logged rather than thrown to
            // the caller.
            getMBeanServer().unregisterMBean(this.getObjectName());
        } catch (Exception e) {
            logcat.error(e, e);
        }
    }

    /**
     * accept and enqueue invocation requests
     *
     * @param operations array of operations to be executed
     * @return freeSlots + return array
     */
    public Object[] push(Object[] operations) throws InterruptedException {
        // Counters are updated before the batch is enqueued, so they include operations that are
        // still waiting to run.
        totalInvocvations += operations.length;
        totalInvocvationsBulks++;
        // The executor thread takes these elements one at a time and casts each to
        // StreamingOperation, so a batch should hold only such objects.
        invocationsQueue.addEach(operations);
        touchLastStreamActivityTime();
        // discover available slots on queue and operations return
        return getReturnedObjects();

    }

    /**
     * Returns the same response shape as push without enqueueing anything, which lets a client
     * collect replies and notifications while it has nothing to send.
     */
    public Object[] pull() throws InterruptedException {
        totalPullCalls++;
        touchLastStreamActivityTime();
        // discover available slots on queue and operations return
        return getReturnedObjects();
    }

    /**
     * keep track of stream activity
     */
    synchronized private void touchLastStreamActivityTime() {
        lastStreamActivityTime = System.currentTimeMillis();
    }

    /**
     * Builds the response array: index 0 holds the invocation queue's free slots, then up to
     * pullSizeLimit queued objects, with replies first and pull notifications after them. Example:
     * pullSizeLimit 100, minReturnedPullNotifs 10, 250 replies and 40 notifications queued, and a
     * small backlog give a reserve of min(10, 100, 40) = 10, replies min(250, 90) = 90,
     * notifications min(100 - 90, 40) = 10, and an array of 101.
     */
    synchronized private Object[] getReturnedObjects() {
        Integer freeSlots = new Integer(invocationsQueue.getFreeSlots());
        // Counts operations the executor completed without an exception since the last response;
        // it is reset right away so the next response counts afresh.
        int invokedEvents = invokeCounter.getInvocationCounter();
        invokeCounter.resetInvocationCounter();
        int possiblePullNotifs = pullNotifQueue.getSize();
        // with a large invocation backlog, return pull notifications only at the pace of executed invocations
        if (invocationsQueue.getSize() > pullSizeLimit) {
            // The + 1 lets at least one notification through even when nothing has run. For
            // example, a backlog of 500 against a limit of 100 with 4 operations run caps
            // notifications at min(5, queued).
            possiblePullNotifs = Math.min(invokedEvents + 1, possiblePullNotifs);
        }
        // The reserve cannot exceed the limit or the notifications actually available. With only 3
        // notifications queued, the reserve is 3.
        int minAvailablePullNotifs = Math.min(Math.min(minReturnedPullNotifs, pullSizeLimit), possiblePullNotifs);
        // Replies take whatever the reserve leaves. With 20 replies queued and a reserve of 10
        // under a limit of 100, all 20 are taken.
        int returnQueueSize = Math.min(returnQueue.getSize(), pullSizeLimit - minAvailablePullNotifs);
        // Notifications fill the room that replies left, so they can exceed the reserve. In the
        // example with 20 replies, min(80, 40) lets all 40 notifications through.
        int pullNotifQueueSize = Math.min(pullSizeLimit - returnQueueSize, possiblePullNotifs);
        // The extra element holds the free-slot count at index 0.
        Object[] returnObjects = new Object[returnQueueSize + pullNotifQueueSize + 1];

        returnObjects[0] = freeSlots;
        for (int i = 1; i <= returnQueueSize; i++) {
            try {
                // An InterruptedException here leaves this element null and the loop moves on.
                returnObjects[i] = returnQueue.remove();
            } catch (InterruptedException ignored) {
            }
        }

        // Pull notifications fill the positions after the replies up to the end of the array.
        for (int i = returnQueueSize + 1; i < returnObjects.length; i++) {
            try {
                returnObjects[i] = pullNotifQueue.remove();
            } catch (InterruptedException ignored) {
            }
        }
        return returnObjects;
    }

    /**
     * The server registration happens first, so a failure leaves no record in the map. A source
     * that is already recorded keeps its existing map entry.
     */
    public synchronized void registerNotificationListener(ObjectName notificationSource,
                                                          NotificationFilter notificationFilter) throws InstanceNotFoundException {
        logcat.debug("adding notification listener to" + notificationSource);
        getMBeanServer().addNotificationListener(notificationSource, this, notificationFilter, null);
        if (!objectThatIListenTo.containsKey(notificationSource.toString()))
            objectThatIListenTo.put(notificationSource.toString(), notificationSource);
    }

    /**
     * If the server call throws, the source stays in the map, and closeStream will try it again.
     */
    public synchronized void deRegisterNotificationListener(ObjectName notificationSource) throws ListenerNotFoundException, InstanceNotFoundException {
        logcat.debug("removing notification listener to" + notificationSource);
        getMBeanServer().removeNotificationListener(notificationSource, this);
        objectThatIListenTo.remove(notificationSource.toString());
    }

    /**
     * push and pull are matched by name and argument shape and are answered directly; every other
     * operation, including those declared in buildDynamicMBeanInfo, goes to the parent. An
     * interrupted enqueue or response is wrapped in MBeanException.
     */
    @Override
    public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        if (operationName.equals("push") && params.length == 1 && params[0] instanceof Object[]) {
            try {
                return push((Object[]) params[0]);
            } catch (InterruptedException e) {
                throw new MBeanException(e);
            }
        }
        if (operationName.equals("pull") && params.length == 0) {
            try {
                return pull();
            } catch (InterruptedException e) {
                throw new MBeanException(e);
            }
        }
        return super.invoke(operationName, params, signature);
    }

    /**
     * The system properties are read each time this runs, with the current values as defaults. A
     * positive size gives a queue of that capacity with the flag false. A zero or negative size
     * gives capacity 100 with the flag true for the invocation and return queues, and capacity
     * DEFAULT_PULL_NOTIF_QUEUE_SIZE with the flag false for the pull-notification queue.
     */
    @Override
    public void startMBean() {
        invocationQueueSize = SystemProperties.get("com.lorsaza.se.stream.invocationQueue.size", invocationQueueSize);
        returnQueueSize = SystemProperties.get("com.lorsaza.se.stream.returnQueue.size", returnQueueSize);
        pullNotifQueueSize = SystemProperties.get("com.lorsaza.se.stream.pullNotifQueue.size", pullNotifQueueSize);
        minReturnedPullNotifs = SystemProperties.get("com.lorsaza.se.stream.pullNotif.minSize", minReturnedPullNotifs);
        try {

            if (invocationQueueSize > 0) {
                invocationsQueue = new ObjectFIFO(invocationQueueSize, false);
            } else {
                invocationsQueue = new ObjectFIFO(100, true);
            }
            if (returnQueueSize > 0) {
                returnQueue = new ObjectFIFO(returnQueueSize, false);
            } else {
                returnQueue = new ObjectFIFO(100, true);
            }
            if (pullNotifQueueSize > 0) {
                pullNotifQueue = new ObjectFIFO(pullNotifQueueSize, false);
            } else {
                pullNotifQueue = new ObjectFIFO(DEFAULT_PULL_NOTIF_QUEUE_SIZE, false);
            }
            executor = new InvocationStreamExecutor();
            // The executor records its own thread only when run starts, and requestStop needs that
            // thread to interrupt it.
            new Thread(executor, "InvocationStreamExecutor-" + this.getObjectName()).start();

        } catch (Exception e) {
            // A failure is only logged, and the Started message below is still written.
            logcat.error(e, e);
        }
        logcat.debug(getMBeanName() + " (" + getObjectName() + ") Started");
    }

    @Override
    public void stopMBean() {
        if (executor != null) {
            // requestStop waits up to ten seconds for the thread to end before this reference is
            // dropped.
            executor.requestStop();
            executor = null;
        }
        logcat.debug(getMBeanName() + " (" + getObjectName() + ") Stopped");
    }

    /**
     * The queue attributes read queues created in startMBean. Names not matched here are passed to
     * the parent.
     */
    public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
        if ("commandsCount".equals(attributeName)) {
            return new Integer(totalInvocvations);
        } else if ("pushCount".equals(attributeName)) {
            return new Integer(totalInvocvationsBulks);
        } else if ("pullCount".equals(attributeName)) {
            return new Integer(totalPullCalls);

        } else if ("invocationQueue.size".equals(attributeName)) {
            return new Integer(invocationsQueue.getSize());
        } else if ("invocationQueue.capacity".equals(attributeName)) {
            return new Integer(invocationsQueue.getCapacity());
        } else if ("invocationQueue.highWaterMark".equals(attributeName)) {
            return new Integer((int) invocationsQueue.getHighWaterLine());

        } else if ("returnQueue.size".equals(attributeName)) {
            return new Integer(returnQueue.getSize());
        } else if ("returnQueue.capacity".equals(attributeName)) {
            return new Integer(returnQueue.getCapacity());
        } else if ("returnQueue.highWaterMark".equals(attributeName)) {
            return new Integer((int) returnQueue.getHighWaterLine());

        } else if ("pullNotifQueue.size".equals(attributeName)) {
            return new Integer(pullNotifQueue.getSize());
        } else if ("pullNotifQueue.capacity".equals(attributeName)) {
            return new Integer(pullNotifQueue.getCapacity());
        } else if ("pullNotifQueue.highWaterMark".equals(attributeName)) {
            return new Integer((int) pullNotifQueue.getHighWaterLine());
        } else if ("pullSizeLimit".equals(attributeName)) {
            return new Integer(pullSizeLimit);
        } else if ("minReturnedPullNotifs".equals(attributeName)) {
            return new Integer(minReturnedPullNotifs);
        } else if ("lastStreamActivityTime".equals(attributeName)) {
            synchronized (this) {
                // A zero activity time reports -1. Otherwise the value is the milliseconds since
                // the last push or pull, for example 2500 if the last pull was 2.5 seconds ago.
                if (lastStreamActivityTime == 0) {
                    return new Long(-1);
                } else {
                    return new Long(System.currentTimeMillis() - lastStreamActivityTime);
                }
            }
        } else if ("streamAbandoned".equals(attributeName)) {
            Boolean b;
            synchronized (this) {
                // The comparison is strict: with the default 300000 ms, exactly 300000 ms of
                // inactivity still reports false.
                if (System.currentTimeMillis() - lastStreamActivityTime > streamAbandonInactivityTimeout) {
                    b = Boolean.TRUE;
                } else {
                    b = Boolean.FALSE;
                }
            }
            return b;

        } else if ("streamAbandonInactivityTimeout".equals(attributeName)) {
            return new Integer(streamAbandonInactivityTimeout);
        }

        return super.getAttribute(attributeName);
    }

    /**
     * Only three attributes are writable here. Each value must be an Integer (a Long is rejected),
     * greater than zero for pullSizeLimit and streamAbandonInactivityTimeout, and zero or more for
     * minReturnedPullNotifs. Any other name goes to the parent after preSetAttribute.
     */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        preSetAttribute(attribute);
        if (attribute.getName().equals("pullSizeLimit")) {
            if (attribute.getValue() instanceof Integer) {
                int v = ((Integer) attribute.getValue()).intValue();
                if (v > 0) {
                    pullSizeLimit = v;
                    return;
                }
            }
            throw new InvalidAttributeValueException("Attempt to set pullSizeLimit to " + attribute.getValue());
        }
        if (attribute.getName().equals("minReturnedPullNotifs")) {
            if (attribute.getValue() instanceof Integer) {
                int v = ((Integer) attribute.getValue()).intValue();
                if (v >= 0) {
                    minReturnedPullNotifs = v;
                    return;
                }
            }
            throw new InvalidAttributeValueException("Attempt to set minReturnedPullNotifs to " + attribute.getValue());
        }

        if (attribute.getName().equals("streamAbandonInactivityTimeout")) {
            if (attribute.getValue() instanceof Integer) {
                int v = ((Integer) attribute.getValue()).intValue();
                if (v > 0) {
                    streamAbandonInactivityTimeout = v;
                    return;
                }
            }
            throw new InvalidAttributeValueException("Attempt to set streamAbandonInactivityTimeout to " + attribute.getValue());
        }
        super.setAttribute(attribute);

    }

    protected MBeanServer getMBeanServer() {
        return super.getMBeanServer();
    }

    /**
     * push and pull are not declared as operations; invoke intercepts them by name. The three
     * attributes marked writable match those setAttribute accepts.
     */
    protected void buildDynamicMBeanInfo() {
        mBeanOperations = new MBeanOperationInfo[]{
                new MBeanOperationInfo("closeStream", "Close server side stream, and free resources", new MBeanParameterInfo[0], "void", MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("registerNotificationListener", "Register a notification listener", new MBeanParameterInfo[]{
                		new MBeanParameterInfo("notificationSource", "javax.management.ObjectName", "The notification source"),
                		new MBeanParameterInfo("notificationFilter", "javax.management.NotificationFilter", "a notification filter")
                }, "void", MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("deRegisterNotificationListener", "De register a notification listener", new MBeanParameterInfo[]{
                        new MBeanParameterInfo("notificationSource", "javax.management.ObjectName", "The notification source")
                }, "void", MBeanOperationInfo.ACTION),

        };
        mBeanAttributes = new MBeanAttributeInfo[]{
                new MBeanAttributeInfo("invocationQueue.size", "int", "Number of elements currently in queue", true, false, false),
                new MBeanAttributeInfo("returnQueue.size", "int", "Number of elements currently in queue", true, false, false),
                new MBeanAttributeInfo("pullNotifQueue.size", "int", "Number of elements currently in queue", true, false, false),
                new MBeanAttributeInfo("invocationQueue.capacity", "int", "Queue capacity", true, false, false),
                new MBeanAttributeInfo("returnQueue.capacity", "int", "Queue capacity", true, false, false),
                new MBeanAttributeInfo("pullNotifQueue.capacity", "int", "Queue capacity", true, false, false),
                new MBeanAttributeInfo("invocationQueue.highWaterMark", "int", "Queue high water mark", true, false, false),
                new MBeanAttributeInfo("returnQueue.highWaterMark", "int", "Queue high water mark", true, false, false),
                new MBeanAttributeInfo("pullNotifQueue.highWaterMark", "int", "Queue high water mark", true, false, false),
                new MBeanAttributeInfo("commandsCount", "int", "total number of commands pushed", true, false, false),

                new MBeanAttributeInfo("lastStreamActivityTime", "long", "number of milliseconds elapsed from last push or pull", true, false, false),
                new MBeanAttributeInfo("streamAbandonInactivityTimeout", "int", "Stream abandonment timeout (in milliseconds)", true, true, false),
                new MBeanAttributeInfo("streamAbandoned", "boolean", "indicates if server considers this stream to be abandoned by client", true, false, false),

                new MBeanAttributeInfo("pushCount", "int", "number of push (each push may push more than 1 command)", true, false, false),
                new MBeanAttributeInfo("pullCount", "int", "number of push (each push may push more than 1 command)", true, false, false),

                new MBeanAttributeInfo("pullSizeLimit", "int", "maximum number of replies to be pulled in a single pull for replies queue (on pull or push reply)", true, true, false),
                new MBeanAttributeInfo("minReturnedPullNotifs", "int", "minimum number of pull replies to be pulled if available", true, true, false)

        };
        super.buildDynamicMBeanInfo();
    }

    protected String getMBeanName() {
        return "StreamMBean";
    }

    /**
     * The two party-spawned types go to the pull-notification queue and are silently dropped when
     * it is full. Every other type is added to the return queue.
     */
    public void handleNotification(Notification notification, Object nullHandBack) {
        try {

            if (!isClosed) {
                if (!notification.getType().equals("ASYNC_partySpanwed") && !notification.getType().equals("ASYNC_partySpanwedIpv6")) {
                    returnQueue.add(notification);
                } else {
                    if (!pullNotifQueue.isFull())
                        pullNotifQueue.add(notification);
                }
            }
        } catch (InterruptedException intr) {
            logcat.info("handleNotification:: interrupted", intr);
        }
    }

    /**
     * Synchronized so the executor thread's increments and the response thread's read and reset
     * use the same monitor.
     */
    class InvokeCounter {
        int invokeCount = 0;

        public synchronized void increaseInvocationCounter() {
            invokeCount++;
        }

        public synchronized void resetInvocationCounter() {
            invokeCount = 0;
        }

        public synchronized int getInvocationCounter() {
            return invokeCount;
        }
    }

    /**
     * Shared between the executor thread, which increments it, and getReturnedObjects, which reads
     * and resets it.
     */
    public InvokeCounter invokeCounter = new InvokeCounter();

    class InvocationStreamExecutor implements Runnable {
        /**
         * Checked once per loop; an executor blocked in remove is ended by the interrupt from
         * requestStop.
         */
        volatile boolean stopRequest = false;
        private volatile Thread executorThread;

        public void run() {
            executorThread = Thread.currentThread();
            logcat.debug("InvocationStreamExecutor thread started");

            try {

                while (!stopRequest) {

                    // An InterruptedException from remove ends the loop and the thread.
                    StreamingOperation opr = (StreamingOperation) invocationsQueue.remove();
                    if (logcat.isDebugEnabled())
                        logcat.debug("got: " + opr);
                    // execute operation and create a StreamingOperation reply
                    Object result;
                    try {
                        // An exception becomes the reply's result so the client still receives an
                        // answer. Only operations that complete without one are counted.
                        result = opr.execute(getMBeanServer());
                        invokeCounter.increaseInvocationCounter();
                    } catch (Exception e) {
                        result = e;
                    }

                    // The operation's sequence number lets the client match this reply to the
                    // operation it sent.
                    StreamingOperationReply reply = new StreamingOperationReply(result, opr.getSequenceNumber());
                    if (logcat.isDebugEnabled())
                        logcat.debug("putting: " + reply);

                    returnQueue.add(reply);
                }

            } catch (InterruptedException e) {
                // do nothing interruption means we need to stop
            }
            logcat.debug("end of InvocationStreamExecutor");
        }

        /**
         * If run has not yet recorded its thread, only the flag is set, and the loop sees it on
         * its next pass.
         */
        public void requestStop() {
            stopRequest = true;
            if (executorThread != null) {
                executorThread.interrupt();
                try {
                    executorThread.join(10000);
                } catch (InterruptedException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Shared by all instances and by the inner classes.
     */
    private static Logger logcat = Logger.getLogger(StreamMBean.class);
}
