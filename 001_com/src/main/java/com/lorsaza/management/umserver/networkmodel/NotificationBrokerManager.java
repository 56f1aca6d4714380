package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.framework.client.ConnectionStateChangeNotification;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Keeps one broker per proxy and drops it when that proxy's session ends.
 */
class NotificationBrokerManager  {

	private static Logger logcat = Logger.getLogger(NotificationBrokerManager.class);

    private Map						      brokersMap;				   /* keeper of broker objects */
    private NotificationBrokerFactory	  brokerFactory;		   /* factory for concrete broker instances */
    private SessionObjectStateListener    sessionObjectsStateListener; /* listener for session objects state change notifications */

    public NotificationBrokerManager(NotificationBrokerFactory brokerFactory){
        brokersMap = Collections.synchronizedMap(new HashMap());
        this.sessionObjectsStateListener = new SessionObjectStateListener();
        this.brokerFactory  = brokerFactory;
    }



    public NotificationBroker getBroker(ProxyHandler proxy, NetworkObjectMediator mediator){

        // The check and the put are not atomic as a pair, so two concurrent first calls for one
        // proxy can each create a broker.
        Object o = brokersMap.get(proxy);
        NotificationBroker broker = null;

        if (o == null){
            broker = brokerFactory.createNotificationBroker(proxy,mediator);
            brokersMap.put(proxy,broker);
            // Only session objects report state changes, so brokers for other proxies are never
            // evicted.
            if (proxy instanceof SessionObject){
                // The session is passed as the handback, so the state listener can use it as the
                // key to remove.
                registerForSessionObjectState((SessionObject)proxy);
            }
        }
        else {
            broker = (NotificationBroker) o;
        }

        return broker;
    }


    public NotificationBroker findBroker(ProxyHandler proxy)
    {
        Object obj = brokersMap.get(proxy);
        return (obj != null)?(NotificationBroker)obj:null;
    }



    private void registerForSessionObjectState(SessionObject so){
    /**
     * Registers to given session object for session object state change notifications
     *
     * @param so session object from which notifications will come
     */

        so.addConnectionStateNotificationListener(this.sessionObjectsStateListener,null,so);

    }





    class SessionObjectStateListener
    implements NotificationListener
    {
    /**
     * Class implements reaction on notifications from session object, told the manager to delete the
     * broker object, respective to broken session.
     *
     */


        public synchronized void handleNotification(Notification notification, Object object){
            //it is expected from session object to send ConnectionStateChangeNotification
            //so we're expecting certain object
            if (notification.getType().equals(ConnectionStateChangeNotification.TYPES[4]) ||
                notification.getType().equals(ConnectionStateChangeNotification.TYPES[1])
               )
                brokersMap.remove(object);

       }

    }


}   /* end of class NotificationBrokerManager  */
