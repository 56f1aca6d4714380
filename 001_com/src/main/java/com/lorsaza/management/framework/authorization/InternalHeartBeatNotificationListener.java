/*
 * Reacts to connector heartbeat notifications for one SessionObjectImpl. A "retrying" notification
 * puts the session into state 3, while a "terminated" notification starts a separate reconnect
 * thread running SimpleReconnectRunnable, but only while the session still has a remote server and
 * is not in state 4.
 */
package com.lorsaza.management.framework.authorization;

import com.sun.jdmk.comm.HeartBeatNotification;

import java.io.Serializable;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

class InternalHeartBeatNotificationListener implements NotificationListener, Serializable
{
    private static final long serialVersionUID = -5457136339391945373L;

    private static Logger logcat = Logger.getLogger(SessionObjectImpl.class);

    private static Logger reconnectLogcat = Logger.getLogger("SCR6545");
    
    private SessionObjectImpl so;

    InternalHeartBeatNotificationListener(SessionObjectImpl so)
    {
        this.so = so;
    }
    
    /**
     * Synchronized, so notifications delivered to this listener are handled one at a time.
     */
    public synchronized void handleNotification(Notification event,
                                                Object handback)
    {
        try {
            
            final HeartBeatNotification notification =
                (HeartBeatNotification) event;
    
            reconnectLogcat.debug("InternalHeartBeatNotificationListener: got " + notification.getMessage() + " (" + notification.getType() + ") - " + so);
            
            if (notification.getType().equals("jdmk.connector.heartbeat.connection.retrying"))
            {
                so.setState(3);
            }
            else if (notification.getType().equals(
                "jdmk.connector.heartbeat.connection.terminated") &&
                     (so.getRemoteMBeanServer() != null) && (so.getState() != 4))
            {
    
                // Reconnection runs on a new thread named, for example,
                // "SessionObject-host:port-Reconnect", so this handler returns without waiting for
                // it.
                Runnable doRun = new SimpleReconnectRunnable(so);
    
                reconnectLogcat.debug(
                "attempting to start a reconnect thread - " + this, 
                new RuntimeException("locator helper (SCR6545)"));
                Thread t =
                    new Thread(doRun, "SessionObject-" + so.getHost() + ":" +
                               so.getPort() + "-Reconnect");
                t.start();
                return;
            }
        }
    
        catch(Exception e)
        {
            // Any failure, including a ClassCastException when the event is not a
            // HeartBeatNotification, is logged and swallowed, so the notifier never sees an
            // exception from this listener.
            logcat.error("InternalHeartBeatNotificationListener",e);
        }

    }

}
