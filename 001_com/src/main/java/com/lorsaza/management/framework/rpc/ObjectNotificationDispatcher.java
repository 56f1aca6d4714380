package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Dispatches the notifications of a single JMX object
 * to all session listeners registered for it.
 */
class ObjectNotificationDispatcher implements NotificationListener
{
    /**
     * Construtor
     * @param objectName the MBean JMX name
     */
    ObjectNotificationDispatcher(String objectName)
    {
	    this.objectName = objectName;

	    // init listener set
	    serverSesssionListeners = new HashSet();
    }

    /**
     * Handle a new notification.
     * This method is a broadcast: every notification should notify
     * all listeners.
     * @param notification the notification sent by the MBean
     * @param handback ignored
     */
    public synchronized void handleNotification(Notification notification, Object handback)
    {
	    // The dispatcher is synchronized, so a slow or blocking send to one session delays every
	    // other session and also add and remove.
	    Iterator iter = serverSesssionListeners.iterator();
	    ServerSessionNotificationListener listener = null;
	    ServerMessage message = null;
        // The flag is passed to every session, and each listener decides how to treat a
        // best-effort notification.
        boolean bestEffort = notification instanceof BestEffortNotification;

	    // loop on all session listeners => send notificaion
	    while (iter.hasNext())
	    {
	        listener = (ServerSessionNotificationListener)iter.next();
	        if (listener.acceptByType(objectName, notification.getType()))
	        {
	            // create message
		        if (message == null)
		            message = AsnClassesEncoderDecoder.createServerMessage(objectName, notification);

                try
                {
		            listener.sendNotification(message, bestEffort);
                }
                catch (InterruptedException ie)
                {
                    logcat.error("handleNotification:: listener=" +
                              listener.getSessionName() + ", interrupted", ie);
                }
	        }
        }
    }

    /**
     * Add the given listener to the listener list.
     * @param listener a non null client-session specific NotifLis
     * @return true if this listener was not in the list
     */
    synchronized boolean addNotificationListener(ServerSessionNotificationListener listener)
    {
        return serverSesssionListeners.add(listener);
    }

    /**
     * Remove the given listener to the listener list.
     * @param listener the client ses-spe NotifLis to to remove
     * @return true if a listener was removed
     */
    synchronized boolean removeNotificationListener(ServerSessionNotificationListener listener)
    {
        return serverSesssionListeners.remove(listener);
    }

    /**
     * Not synchronized, so iterating while add or remove runs can throw
     * ConcurrentModificationException.
     */
    private ServerSessionNotificationListener[] getAllListeners()
	{
        LinkedList l = new LinkedList();
        Iterator iter = serverSesssionListeners.iterator();
		while (iter.hasNext())
		  l.add(iter.next());

        ServerSessionNotificationListener[] result =
          new ServerSessionNotificationListener[l.size()];
        result = (ServerSessionNotificationListener[])l.toArray(result);
        return result;
	}

    private String[] getSessionNames()
	{
		ServerSessionNotificationListener[] listeners = getAllListeners();
		String[] names = new String [listeners.length];
		for (int i = 0; i < listeners.length; i++)
			names[i] = listeners[i].getSessionName();
		return names;
	}

    /**
     * Return the current number of listeners.
     * @return the number of listeners registered
     */
    int getNumberOfListeners()
    {
        // Read without the lock. The controller relies on its own class lock around add and
        // remove.
        return serverSesssionListeners.size();
    }

    String getObjectName()
    {
        return objectName;
    }

	String getInfo()
	{
		return "Listener:" + objectName +
		       ", sessions=" + ArrayUtilities.stringArrayToString(getSessionNames(), ",");
	}

	private String objectName;
	private Set serverSesssionListeners;
	private static Logger logcat =
        Logger.getLogger(ObjectNotificationDispatcher.class);
}
