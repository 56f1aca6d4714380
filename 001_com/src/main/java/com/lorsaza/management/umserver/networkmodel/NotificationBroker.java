package com.lorsaza.management.umserver.networkmodel;

import com.sun.jdmk.ProxyHandler;

import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Fans notifications from one server proxy out to the mediators registered on it.
 */
abstract class NotificationBroker implements NotificationListener{

    private static Logger logcat = Logger.getLogger(NotificationBroker.class);

    private Vector		 listeners; 		   /* list of listeners */
    private ProxyHandler serverProxy;		   /* mbean server from where we'll get notifications for those listeners */

    /**
        Constructs NotificationBroker under provided proxy
     */
    NotificationBroker(ProxyHandler proxy){
        this.listeners = new Vector();
        this.serverProxy = proxy;
    }

    /**
     * Synchronized, so it cannot interleave with add or remove. Listener callbacks run while the
     * broker lock is held.
     */
    public synchronized void handleNotification(Notification notification, Object object) {
    //it is expected that NotificationBroker will listen to certain MBean = DomainMediator
    //the handback object should be ignored

        ListenerData  listenerData = null;
        Object        obj = null;
        boolean       sendMessage = true;

        for (int i=0; i < listeners.size(); i++){
            sendMessage = true;
            obj = listeners.get(i);
            listenerData = (ListenerData)obj;

            if (listenerData.filter != null) {
                // A null filter accepts every notification. The broker's own handback argument is
                // ignored, and each listener gets its own.
                sendMessage = listenerData.filter.isNotificationEnabled(notification);
            }

            if (sendMessage) {
                listenerData.listener.handleNotification(notification,listenerData.handback);
            }

        }
    }


    synchronized void addMediator(NetworkObjectMediator mediator, NotificationFilter filter, Object handback){
        // Mediators that are not NotificationListeners are skipped without any error. The same
        // mediator added twice gets two entries.
        if (!(mediator instanceof NotificationListener))
           return;
        ListenerData newListener = new ListenerData((NotificationListener)mediator,filter,handback);
        listeners.add(newListener);
    }


    synchronized void removeMediator(NetworkObjectMediator mediator){
        ListenerData tmpListener = null;
        Object       obj = null;
        for (int i=0; i < listeners.size(); i++){
            obj = listeners.get(i);
            tmpListener = (ListenerData)obj;
            // Every entry for the mediator is removed. The i-- step revisits the index that the
            // removal shifted down.
            if (tmpListener.listener.equals(mediator)){
                listeners.remove(i);
                i--;
            }
        }
    }



    class ListenerData {
    /**
    * Class represents notification listener data: listener instance, Filter and user object (hand back)
    * Data container class definition
    */

        NotificationListener listener;
        NotificationFilter   filter;
        Object               handback;

        ListenerData(NotificationListener listener, NotificationFilter filter, Object handback)
        {
            if(listener == null)
            {
                throw new IllegalArgumentException("Error null listener");
            }
            this.listener = listener;
            this.filter   = filter;
            this.handback = handback;
        }
    }




}   /* end of class NotificationBroker */
