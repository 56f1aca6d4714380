package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Boolean;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.protocol.DontGetNotifications;
import com.lorsaza.management.framework.rpc.protocol.DontGetNotifications_target;
import com.lorsaza.management.framework.rpc.protocol.GetNotifications;
import com.lorsaza.management.framework.rpc.protocol.Operation;
import com.lorsaza.management.framework.rpc.protocol.OperationResult;
import com.lorsaza.management.framework.rpc.protocol.OperationResult_operationResult;
import com.lorsaza.management.framework.rpc.protocol.Operation_operation;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;
import com.sun.jdmk.ProxyHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Maintains notification-related structures.
 * All classes interested in registration for notifications or in notification-related
 * facilities should work using this class.
 */
class GlobalNotificationController {

    /**
     * Constructor.
     * Causes the initialization of the statically defined objects.
    */
    GlobalNotificationController(MBeanServer onlyOneAllowedServer) {
        // The static map is replaced on every construction, so a second controller drops every
        // dispatcher registered so far. The server argument is not stored; the static server comes
        // from setMBeanServer.
        objectNotificationDispatchers = new HashMap();
    }

    /**
     * Modify the notification registration of this notification listener
     * according to the data in the operation given.
     * @param operation the notification related operation to perform
     * @param listener the notification listener to associate to this operation
     * @return the result message, holding either success or the error
     */
    final static ServerMessage performNotificationOperation(Operation operation,
                                                            ServerSessionNotificationListener listener) {
        // create result structure
        OperationResult opresult = new OperationResult(operation.threadNumber,
                                                       operation.operationCounter,
                                                       new OperationResult_operationResult(),
                                                       new Asn1Boolean(false));
        // perform operation and encapsulate result/error
        try {
            // Only choice 4 and 5 are handled. Any other id is logged at debug level and still
            // answered with a success message.
            switch (operation.operation.getChoiceID()) {
              case 4: // get notifications
                performGetNotifications(operation.operation, listener);
                break;
              case 5: // don't get notifications
                performDontGetNotifications(operation.operation, listener);
                break;
              default:
                logcat.debug("performNotificationOperation " +
                                   "Internal error - un recognized operation choice id-" +
                                   operation.operation.getChoiceID());
            }

            // set operation result
            opresult.operationResult = AsnClassesEncoderDecoder.createSuccessMessage(null).operationResult;
        } catch (Throwable t) {
            // Any failure, including an Error, becomes an error result, so the caller always
            // receives a message and never an exception.
            opresult.operationResult = AsnClassesEncoderDecoder.convertThrowableToError(t);
        }

        // return result message
        ServerMessage outcome = new ServerMessage();
        // The reply keeps the request's thread number and operation counter, so the client can
        // match it to the waiting caller.
        outcome.set_operationResult(opresult);
        return outcome;
    }

    /**
     * Retrieve setup parameters and register to the specified dispatcher and return answer.
     * @param operation the notification related operation to perform
     * @param listener the notification listener to associate to this operation
     * @throws Exception in case anything goes wrong
     */
    private final static void performGetNotifications(Operation_operation operation,
                                                      ServerSessionNotificationListener listener) throws Exception {
        // decompose data for easy access
        GetNotifications getNotifications = (GetNotifications) operation.getElement();
        String objectName = getNotifications.objectName.value;
        // A missing type filter becomes an empty array, never null. What an empty filter accepts
        // is decided by the listener.
        String[] typeFilter = (getNotifications.typeFilter == null)?
            new String[0] : new String[getNotifications.typeFilter.elements.length];
        for (int i = 0; i < typeFilter.length; i++) {
            typeFilter[i] = getNotifications.typeFilter.elements[i].value;
        }

        // register listener
        listener.register(objectName, typeFilter);

        // add global listener
        addNotificationListener(listener, objectName);
    }

    /**
     * Retrieve setup parameters and de-register from the specified dispatcher and return answer.
     * @param operation the notification related operation to perform
     * @param listener the notification listener to associate to this operation
     * @throws Exception in case anything goes wrong
     */
    private final static void performDontGetNotifications(Operation_operation operation,
                                                          ServerSessionNotificationListener listener) throws Exception {
        // decompose data for easy access
        DontGetNotifications dontGetNotifications = (DontGetNotifications) operation.getElement();
        // Choice 1 names a single object and choice 2 means all objects. Any other choice falls
        // through the switch and does nothing.
        DontGetNotifications_target target = dontGetNotifications.target;

        switch (target.getChoiceID()) {
          case 1: // a single object
            {
                // decompose data
                Asn1UTF8String asnName = (Asn1UTF8String) target.getElement();
                String name = asnName.value;

                // remove listener
                listener.deregister(name);

                // remove global listener
                removeNotificationListener(listener, name);
            }
            break;
          case 2: // all objects
            // remove listener
            listener.deregisterAll();

            // remove global listener
            removeNotificationListener(listener);
            break;
        }
    }

    /**
     * Add the given listener to the listener list to the given object's
     * notification dispatcher.
     * @param listener the client-session specific NotificationListener to add
     * @param objectName the JMX name of the object to listen to
     * @throws Exception in case anything goes wrong
     */
    private static synchronized void addNotificationListener(ServerSessionNotificationListener listener,
                                                             String objectName) throws Exception {
        ObjectNotificationDispatcher dispatcher = null;

        // get dispatcher
        dispatcher = (ObjectNotificationDispatcher) objectNotificationDispatchers.get(objectName);
        // There is at most one dispatcher per object name, and it is created lazily for the first
        // listener of that object.
        if (dispatcher == null)	{
            // if dispatcher not found => create one
            dispatcher = new ObjectNotificationDispatcher(objectName);

            // register dispatcher to JMX
            registerDispatcher(listener, dispatcher);
        }

        // add listener to dispatcher
        if (dispatcher.addNotificationListener(listener)) {
            logcat.info("added notification listener [" +
                               listener.getSessionName() + "] to [" + objectName + "]");
        }
    }

    /**
     * Register the specified dispatcher to JMX.
     * Protected by add/removeNotificationListener.
     * @param listener the client-session specific NotificationListener to add
     * @param dispatcher the JMX named dispatcher
     */
    private final static void registerDispatcher(ServerSessionNotificationListener listener,
                                                 ObjectNotificationDispatcher dispatcher) throws Exception {
        try {
            // Null filter and handback mean the dispatcher receives every notification of the
            // MBean and does its own type filtering per session.
            mbeanServer.addNotificationListener(MBeanNames.getObjectName(dispatcher.getObjectName()),
                                               dispatcher, null, null);
        } catch (Exception e) {
            logcat.error("failed to register a dispatcher [" + listener.getSessionName() +
                               "] to object [" + dispatcher.getObjectName() + "]", e);

            // rethrow
            throw (Exception) e.fillInStackTrace();
        }

        // The dispatcher is put in the map only after JMX registration succeeds.
        objectNotificationDispatchers.put(dispatcher.getObjectName(), dispatcher);
    }

    /**
     * Deregister the specified dispatcher from JMX.
     * Protected by add/removeNotificationListener.
     * @param dispatcher the JMX named dispatcher
     */
    private final static void deregisterDispatcher(ObjectNotificationDispatcher dispatcher) throws Exception {
        try {
            mbeanServer.removeNotificationListener(MBeanNames.getObjectName(dispatcher.getObjectName()),
                                                   dispatcher);
        } catch (Exception e) {
            logcat.error("failed to remove a dispatcher from object [" +
                               dispatcher.getObjectName() + "]", e);
            // rethrow
            throw (Exception) e.fillInStackTrace();
        }

        // The dispatcher is removed from the map only after JMX deregistration succeeds. On
        // failure it stays mapped with zero listeners.
        objectNotificationDispatchers.remove(dispatcher.getObjectName());
    }

    /**
     * Remove the given listener to the listener list to the given object's
     * notification dispatcher.
     * If the listener is not registered, then does nothing.
     * @param listener the client ses-spe NotifLis to to remove
     * @param objectName the JMX name of the object to listen to
     * @throws Exception in case anything goes wrong
     */
    private static synchronized void removeNotificationListener(ServerSessionNotificationListener listener,
                                                                String objectName) throws Exception {
        ObjectNotificationDispatcher dispatcher = null;

        // get dispatcher
        dispatcher = (ObjectNotificationDispatcher) objectNotificationDispatchers.get(objectName);
        // An unknown object name is logged and ignored rather than thrown, so a deregister without
        // a prior register still returns success.
        if (dispatcher == null) {
            logcat.error("removeNotificationListener:: could not find a dispatcher for object " +
                               objectName);
            return;
        }

        internalRemoveListener(dispatcher, listener);
    }

    /**
     * Remove the given listener to the listener list from all dispatchers.
     * @param listener the client ses-spe NotifLis to to remove
     * @throws Exception in case anything goes wrong
     */
    static synchronized void removeNotificationListener(ServerSessionNotificationListener listener) throws Exception {
        // get all dispatchers and loop on them
        ObjectNotificationDispatcher[] dispatchers = getAllDispatchers();
        for (int i = 0; i < dispatchers.length; i++) {
            internalRemoveListener(dispatchers[i], listener);
        }
    }

    /**
     * Handles the mechanics of removing the listener from the dispatcher.
     * Keeps the dispatchers map in sync.
     * @param dispatcher the ObjectNotificationDispatcher to remove the listener from
     * @param listener the listener to remove
     * @throws Exception in case anything goes wrong
     */
    private static void internalRemoveListener(ObjectNotificationDispatcher dispatcher,
                                               ServerSessionNotificationListener listener) throws Exception {
        // remove listener from dispatcher
        if (dispatcher.removeNotificationListener(listener)) {
            logcat.info("removed notification listener [" + listener.getSessionName() +
                              "] from [" + dispatcher.getObjectName() + "]");
        }

        // if dispatcher is empty => remove
        if (dispatcher.getNumberOfListeners() == 0) {
            deregisterDispatcher(dispatcher);
        }
    }

    /**
     * Get an array of all the current dispatchers.
     * Caller should synchronize add/remove dispatcher method calls before
     * calling this one, and while interacting with the dispatchers (but not while
     * interacting with the elements of the array).
     * @return the array of all dispatchers
     */
    private final static ObjectNotificationDispatcher[] getAllDispatchers() {
        LinkedList l = new LinkedList();
        Iterator iter = objectNotificationDispatchers.values().iterator();
        while (iter.hasNext()) {
            l.add(iter.next());
        }
        ObjectNotificationDispatcher[] result = new ObjectNotificationDispatcher[l.size()];
        result = (ObjectNotificationDispatcher[]) l.toArray(result);
        return result;
    }

    static void setMBeanServer(MBeanServer server) {
        // The cast throws ClassCastException unless the server also implements ProxyHandler.
        mbeanServer = (ProxyHandler)server;
    }

    /**
     * Each element describes one dispatcher. This method is not synchronized, so it can race with
     * add and remove.
     */
    static final String[] getInfo() {
        String[] infos = null;
        ObjectNotificationDispatcher[] dispatchers = getAllDispatchers();
        infos = new String[dispatchers.length];
        for (int i = 0; i < dispatchers.length; i++) {
            infos[i] = dispatchers[i].getInfo();
        }
        return infos;
    }

    private static Logger logcat =
        Logger.getLogger(GlobalNotificationController.class);

    private static Map objectNotificationDispatchers = new HashMap();
    private static ProxyHandler mbeanServer;
}
