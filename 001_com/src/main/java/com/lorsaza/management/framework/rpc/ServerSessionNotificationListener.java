/*
 * Filters JMX notifications by source object name and type, and puts accepted ones, converted to
 * ServerMessage objects, on the output FIFO given at construction. register, deregister and
 * deregisterAll keep a map from object name to a set of accepted types under this object's
 * monitor, and acceptByType reads that map. The public sendNotification filters and converts a
 * notification, then calls the package-level sendNotification in best-effort mode, which either
 * takes the queuing branch and counts a send or counts a drop. stop closes both StatsVar counters,
 * marks the listener stopped under the queue's monitor and interrupts a sender caught while the
 * queue is full.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.management.Notification;

import org.apache.log4j.Logger;

public class ServerSessionNotificationListener {

    private ObjectFIFO outputQueue;
    /**
     * Maps an object name to the Set of notification type strings accepted from it; an empty set
     * accepts every type and a missing key rejects everything.
     */
    private HashMap objectsToListenTo;

    /**
     * When false, a non-best-effort send is queued even if the queue is full; best-effort sends
     * ignore this flag and drop on a full queue.
     */
    private boolean dropNotificationsIfQueueIsFull;
    private String sessionName;
    private boolean stopped;
    /**
     * Holds the sender only while it is inside the queuing branch, so stop can find and interrupt
     * it.
     */
    private Thread currentSenderThread;

    public String toString() {
        return sessionName + " controller";
    }

    ServerSessionNotificationListener(ObjectFIFO outputQueue, boolean dropNotificationsIfQueueIsFull, String sessionName, String clientName) {
        this.outputQueue = outputQueue;
        this.dropNotificationsIfQueueIsFull = dropNotificationsIfQueueIsFull;
        this.sessionName = sessionName;
        this.objectsToListenTo = new HashMap();
        this.stopped = false;
        sentNotificationsCounter = new StatsVar(clientName + ".RPC.NotificationListener.sentNotifications");
        droppedNotificationsCounter = new StatsVar(clientName + ".RPC.NotificationListener.droppedNotifications");
    }

    synchronized boolean acceptByType(String objectName, String type) {
        Set types = (Set) objectsToListenTo.get(objectName);
        // Example: registered with {"a"}, it accepts "a" and rejects "b"; registered with null or
        // an empty array, it accepts both; never registered, it rejects both.
        return ((types != null) && ((types.size() == 0) || (types.contains(type))));
    }

    synchronized void register(String objectName, String[] notificationsTypes) {
        // Logged before the put because the message depends on whether an entry already exists;
        // after the put it would always report a replacement.
        registerInfoMessage(objectName, notificationsTypes);
        HashSet types = new HashSet();
        addNotificationTypes(types, notificationsTypes);
        // A repeated register replaces the earlier type set instead of merging with it.
        objectsToListenTo.put(objectName, types);
    }

    private static final void addNotificationTypes(Set types, String[] notificationsTypes) {
        if (notificationsTypes != null) {
            for (int i = 0; i < notificationsTypes.length; i++) {
                types.add(notificationsTypes[i]);
            }
        }
    }

    private final void registerInfoMessage(String objectName, String[] notificationsTypes) {

        Set types = (Set) objectsToListenTo.get(objectName);
        // Null and empty arrays both print as "ALL", matching the empty set that acceptByType
        // treats as every type.
        String typenames = null == notificationsTypes || 0 == notificationsTypes.length ? "\"ALL\"" : ArrayUtilities.stringArrayToString(notificationsTypes, ",");

        if (types == null) {
            info(sessionName + ": registering to listen to notifications from " + objectName + " notification types are " + typenames);
        } else {
            info(sessionName + ": replacing notification filter for " + objectName + " notification types are " + typenames);
        }
    }

    synchronized void deregister(String objectName) throws IllegalStateException {
        Set types = (Set) objectsToListenTo.remove(objectName);
        if (types == null) {
            String message = sessionName + ": requested not to listen to " + objectName + " while not listening to it";
            warn(message, null);
            // Unknown names are logged and then rejected, so deregistering the same name twice
            // fails on the second call.
            throw new IllegalStateException(message);
        }

        info(sessionName + ": dergistered from listening to " + objectName);
    }

    synchronized void deregisterAll() {
        // Replaces the map rather than clearing it; acceptByType then rejects every object until
        // register runs again.
        this.objectsToListenTo = new HashMap();
    }
    //-----------------------

    /**
     * tries to add notification to queue. If not succesful operation is dropped.
     * <p/>
     * This method might block for quite some time while the queue is full.
     *
     * @param notification
     * @param bestEffort   - drop the notification if the queue is full
     * @throws java.lang.InterruptedException when truing to add to a full queue
     */
    void sendNotification(ServerMessage notification, boolean bestEffort) throws InterruptedException {

        // Parsed as (!bestEffort && !dropNotificationsIfQueueIsFull) || !isFull(): a non-full
        // queue always takes the message, and a full one takes it only from a non-best-effort
        // sender when dropping is off.
        if (!bestEffort && !dropNotificationsIfQueueIsFull || !outputQueue.isFull()) {
            try {
                currentSenderThread = Thread.currentThread();
                if (sessionDebug)
                    logcat.info("sent notification to peer:\n" + AsnClassesEncoderDecoder.toString(notification, "Notification") + "time=" + new Date() + "\nSession name=" + sessionName);

                if (!stopped)
                    outputQueue.add(notification);
                sentNotificationsCounter.increaseCount();
            } finally {
                currentSenderThread = null;
            }
        } else
            droppedNotificationsCounter.increaseCount();
    }

    /**
     * closes the counters, stops sending and interrupts a sender blocked on a full queue
     */
    void stop() {
        sentNotificationsCounter.close();
        droppedNotificationsCounter.close();
        //takes the queue's lock, and if the sender is blocked on the full queue it is interrupted
        //because it will never be able to add to the queue
        synchronized (outputQueue) {
            stopped = true;
            // Only a sender seen while the queue is full is interrupted; a sender that can still
            // add is left to finish.
            if (currentSenderThread != null && outputQueue.isFull()) {
                //hopefull the interrupt is meant for the queue
                try {
                    currentSenderThread.interrupt();
                }
                catch (NullPointerException ignored) {
                } //the sender may have cleared its reference between the test and the interrupt
            }
        }
    }

    //----------------
    long getSentNotificationsCounter() {
        return sentNotificationsCounter.getCounter();
    }

    void resetSentNotificationsCounter() {
        sentNotificationsCounter.reset();
    }


    long getDroppedNotificationsCounter() {
        return droppedNotificationsCounter.getCounter();
    }

    void resetDroppedNotificationsCounter() {
        droppedNotificationsCounter.reset();
    }

    String getSessionName() {
        return sessionName;
    }

    private boolean sessionDebug = false;

    void setSessionDebugFlag(boolean enable) {
        sessionDebug = enable;
    }

    private StatsVar sentNotificationsCounter;
    private StatsVar droppedNotificationsCounter;

    private static Logger logcat = Logger.getLogger(ServerSessionNotificationListener.class);

    private final void warn(String message, Throwable t) {
        logcat.warn(sessionName + ":: " + message, t);
    }

    private final void info(String message) {
        logcat.info(sessionName + ":: " + message);
    }

    public void sendNotification(String sourceMBean, Notification notif) {
        if (acceptByType(sourceMBean, notif.getType())) {
            // Type filtering happens before the conversion, so rejected notifications are never
            // encoded.
            ServerMessage message = AsnClassesEncoderDecoder.createServerMessage(sourceMBean, notif);
            try {
                // Best effort, so a full queue makes the message count as dropped instead of
                // holding the caller.
                sendNotification(message, true);
            } catch (InterruptedException ie) {
                logcat.error("sendNotification:: listener=" + getSessionName() + ", interrupted", ie);
            }
        }
    }
}
