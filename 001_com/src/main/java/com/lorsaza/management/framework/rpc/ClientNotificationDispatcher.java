/*
 * Runs a thread that takes server notification messages from a shared queue, turns each into a JMX
 * Notification and hands it to the per-object broadcaster found by the notification's source. On
 * the API side, the add and remove listener methods keep that map current and return an encoded
 * request for the server only when the notification types wanted for an object change. The map can
 * be handed to a replacement dispatcher through the constructor or assignBroadcasters, so
 * registered listeners carry over. start clears the stop flag before the loop runs, and
 * requestStop sets it and interrupts the blocking queue take.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.util.HashMap;
import java.util.Iterator;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

//most of the member functions here must be synchronized as they
//could be accessed by two different threads, one which gets results from the server session
//and another which interacts with the client through the API

/**
 * Dispatches notifications to listeners. Its running in a seperate thread
 * to make the dispatching of notifications asynchronous with the detection
 * of notifications in the wire protocol layer.
 */
class ClientNotificationDispatcher extends Thread
{
	private static Logger logcat = Logger.getLogger(
	                                   				ClientNotificationDispatcher.class);

	//---------
	// members
	//---------

	private ObjectFIFO notificationQueue;

	/**
	 * Incremented by the dispatch thread for each notification whose source has no registered
	 * broadcaster.
	 */
	private long ignoredNotificationsCount;

	/**
	 * Incremented for every message taken from the queue, before conversion, so it also counts
	 * ignored messages and ones that fail to convert.
	 */
	private long notificationsCount;

	/**
	 * Loop flag for run; start clears it and requestStop sets it.
	 */
	private boolean done;

	// ClientObjectNotificationBroadcaster
	private HashMap objectNotificationBroadcasters;

	//------------------
	// member functions
	//------------------

	ClientNotificationDispatcher(
	    String name
	    , ThreadGroup threadGroup
	    , int priority
	    , ObjectFIFO notificationQueue
	    , ClientNotificationDispatcher oldDispatcher)
	{
		super(threadGroup, name);
		setPriority(priority);
		this.notificationQueue = notificationQueue;
		//reuse the listeners registered with the previous dispatcher

		if ((null != oldDispatcher)
		        && (null != oldDispatcher.objectNotificationBroadcasters)) {
			// Sharing the same map object means listeners registered through either dispatcher are
			// seen by both.
			objectNotificationBroadcasters =
			    oldDispatcher.objectNotificationBroadcasters;
		}
		else
			objectNotificationBroadcasters = new HashMap();

	}

	/**
	 * Makes the other dispatcher use this dispatcher's broadcaster map, so both work on one set of
	 * listeners.
	 */
	void assignBroadcasters(ClientNotificationDispatcher other)
	{
		other.objectNotificationBroadcasters = objectNotificationBroadcasters;
	}

	//returns the message to send to the server if the requested
	//notification types changed, otherwise null
	synchronized ClientMessage addNotificationListener(
	    String objectName
	    , NotificationListener listener
	    , NotificationFilter filter
	    , Object handback
	    , long threadNumber
	    , long operationCounter)
	{
		// A new object gets its broadcaster on first use, so its listener count before the add is
		// zero.
		ClientObjectNotificationBroadcaster broadcaster =
		    (ClientObjectNotificationBroadcaster) objectNotificationBroadcasters.get(
		        objectName);
		if (null == broadcaster) {
			broadcaster = new ClientObjectNotificationBroadcaster();
			objectNotificationBroadcasters.put(objectName, broadcaster);
		}
		boolean empty = (broadcaster.getNumberOfListeners() == 0);

		boolean all = broadcaster.getAllNotifications();
		// For example, adding a listener wanting type A next to one wanting B moves the combined
		// types from [B] to [A, B]; the arrays differ, so a new request carrying both types is
		// encoded.
		String[] types = (all || empty) ? null :
				broadcaster.getCombinedNotificationTypes();
		boolean changed = true;
		// Adding a listener that is already registered only replaces its filter, which is why the
		// before and after states are compared rather than assumed to differ.
		broadcaster.addNotificationListener(listener, filter, handback);
		boolean nall = broadcaster.getAllNotifications();
		String[] ntypes = (nall ? null :
				broadcaster.getCombinedNotificationTypes());
		// No message is needed only when both the all-notifications flag and the sorted type list
		// are unchanged; a null return tells the caller to send nothing.
		if ((all == nall) && ArrayUtilities.compare(ntypes, types))
			changed = false;
		if (changed) {
			return AsnClassesEncoderDecoder.encodeGetNotifications(
			           threadNumber, operationCounter, objectName, ntypes);
		}
		return null;
	}

	//same as above
	// ntypes,all and types are set in analog to the ones for add because
	// it is easier to read this way :)
	synchronized ClientMessage removeNotificationListener(
	    String objectName
	    , NotificationListener listener
	    , long threadNumber
	    , long operationCounter)
	{
		// Throws IllegalArgumentException when nothing was ever registered for this object name.
		ClientObjectNotificationBroadcaster broadcaster =
		    getBroadcaster(objectName);

		boolean all = broadcaster.getAllNotifications();
		String[] types = (all ? null :
				broadcaster.getCombinedNotificationTypes());

		if (!broadcaster.removeNotificationListener(listener)) {
			logcat.debug("remove called when nothing to do");
			return null; //nothing to do
		}
		boolean changed = true;
		boolean empty = (broadcaster.getNumberOfListeners() == 0);
		// When the last listener leaves, the broadcaster is dropped and the server is told to stop
		// sending notifications for the object, whatever types were requested before.
		if (empty) {
			objectNotificationBroadcasters.remove(objectName);
			return AsnClassesEncoderDecoder.encodeDontGetNotifications(
			           threadNumber
			           , operationCounter
			           , objectName);

		}
		else {
			boolean nall = broadcaster.getAllNotifications();
			String[] ntypes = (nall ? null :
					broadcaster.getCombinedNotificationTypes());
			if ((all == nall) && ArrayUtilities.compare(ntypes, types))
				changed = false;
			if (changed) {
				return AsnClassesEncoderDecoder.encodeGetNotifications(
				           threadNumber
				           , operationCounter
				           , objectName
				           , ntypes);
			}
		}
		return null; //nothing to do
	}

	/**
	 * Shared lookup for the accessors below; an unknown name raises an exception instead of
	 * returning null.
	 */
	final private ClientObjectNotificationBroadcaster getBroadcaster(
	    String objectName)
	{
		ClientObjectNotificationBroadcaster broadcaster =
		    (ClientObjectNotificationBroadcaster) objectNotificationBroadcasters.get(
		        objectName);
		if (broadcaster == null)
			throw new IllegalArgumentException("no one listens to " + objectName);
		return broadcaster;
	}

	int getNumberOfListeners(String objectName)
	{
		ClientObjectNotificationBroadcaster broadcaster =
		    getBroadcaster(objectName);
		return broadcaster.getNumberOfListeners();
	}

	String[] getCombinedNotificationTypes(String objectName)
	{
		ClientObjectNotificationBroadcaster broadcaster =
		    getBroadcaster(objectName);
		return broadcaster.getCombinedNotificationTypes();
	}

	boolean getAllNotifications(String objectName)
	{
		ClientObjectNotificationBroadcaster broadcaster =
		    getBroadcaster(objectName);
		return broadcaster.getAllNotifications();
	}

	/**
	 * Returns the map's live key set iterator, not a copy.
	 */
	Iterator getObjectNamesIterator()
	{
		return objectNotificationBroadcasters.keySet().iterator();
	}

	/**
	 * Replaces the map instead of clearing it, so a dispatcher that was given the old map keeps
	 * its listeners.
	 */
	synchronized void resetNotificationListeners()
	{
		objectNotificationBroadcasters = new HashMap();
	}

	int getNumberOfObjects()
	{
		return objectNotificationBroadcasters.size();
	}

	/**
	 * Unlike add and remove, this always encodes a request, built from the current combined types,
	 * or null when all notifications are wanted.
	 */
	ClientMessage regenerateNotificationListenerMessage(
	    String objectName, long threadNumber, long opCounter)
	{
		ClientObjectNotificationBroadcaster broadcaster =
		    getBroadcaster(objectName);
		boolean all = broadcaster.getAllNotifications();
		String[] types = (all ? null :
				broadcaster.getCombinedNotificationTypes());
		return AsnClassesEncoderDecoder.encodeGetNotifications(
		           threadNumber, opCounter, objectName, types);
	}

	private int count = 0;
	public void run()
	{
		while (!done) {
			try {
				// When done is set, an InterruptedException from this wait is not logged and the
				// loop exits.
				ServerMessage message = (ServerMessage) notificationQueue.remove();
				notificationsCount++;
				Notification notification =
				    AsnClassesEncoderDecoder.createNotification(message);
				ClientObjectNotificationBroadcaster broadcaster;
				// Only the map lookup is locked; sending happens outside the lock so listener
				// callbacks do not hold up add or remove calls from the API thread.
				synchronized (this) {
					broadcaster =
					    (ClientObjectNotificationBroadcaster) objectNotificationBroadcasters.get(
					        notification.getSource());
				}
				if (broadcaster == null) {
					ignoredNotificationsCount++;
					logcat.debug("ignored notification from "
					             + notification.getSource());
					continue;
				}
				broadcaster.sendNotification(notification);
			}
			catch (InterruptedException ie) {
				//possibly normal
				if (!done)
					logcat.warn("could not remove notification from queue ", ie);
			}
			catch (Throwable t) {
				logcat.error("error while broadcasting notification ", t);
			}
		}
	}

	long getIgnoredNotificationsCount()
	{
		return ignoredNotificationsCount;
	}

	void resetIgnoredNotificationsCount()
	{
		ignoredNotificationsCount = 0;
	}

	long getNotificationsCount()
	{
		return notificationsCount;
	}

	void resetNotificationsCount()
	{
		notificationsCount = 0;
	}

	public void start()
	{
		// Cleared before the thread starts so run enters its loop.
		done = false;
		super.start();
	}

	void requestStop()
	{
		// Sets the flag, interrupts any blocking take, then waits up to 10 seconds for run to
		// return; an interrupt of the calling thread during that wait is swallowed.
		done = true;
		interrupt();
		try {
			join(10000);
		}
		catch (InterruptedException ignored) {
		}
	}
}
