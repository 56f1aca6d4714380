/*
 * Sends Api calls to a NetworkModelProxy, which applies each one to the network elements named by
 * a fixed array of logical names and also receives an optional result inspector. Each forwarding
 * method catches the JMX exceptions the proxy throws and rethrows them as this package's types:
 * MBeanException becomes WrapperException, and ReflectionException and InstanceNotFoundException
 * become InvocationException, each with a message from getMessageFromThrowable. Besides the Api
 * methods, the class adds listener registration and removal for the same elements, and these can
 * be reached only through this concrete type. Batches are forwarded without that translation.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class NetworkModelApiDispatcher implements Api {
   private NetworkModelProxy proxy = null;
   /**
    * Set at construction and sent with every call; the array reference itself is kept, so a caller
    * that changes its contents afterwards changes what later calls send.
    */
   private String[] logicalNames = null;
   /**
    * Null when the two-argument constructor is used, and passed to the proxy as it is.
    */
   private InvocationResultInspector inspector = null;

   public NetworkModelApiDispatcher(
      NetworkModelProxy proxy,
      String[] logicalNames,
      InvocationResultInspector inspector
   ) {
      this.proxy = proxy;
      this.logicalNames = logicalNames;
      this.inspector = inspector;
   }

   public NetworkModelApiDispatcher(NetworkModelProxy proxy, String[] logicalNames) {
      this.proxy = proxy;
      this.logicalNames = logicalNames;
   }

   public Object getAttribute(ObjectName objectName, String attributeName)
   throws WrapperException, InvocationException {
      try {
         return proxy.getAttributeOfNetworkElements(logicalNames, inspector, objectName, attributeName);
      } catch (MBeanException e) {
         // Only MBeanException maps to WrapperException, while the other two failures share
         // InvocationException. Every forwarding method below repeats the same mapping, except
         // invokeBatch.
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   public Object setAttribute(ObjectName objectName, Attribute attribute)
   throws WrapperException, InvocationException {
      try {
         return proxy.setAttributeOfNetworkElements(logicalNames, inspector, objectName, attribute);
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   public Object invoke(ObjectName objectName, String operationName)
   throws WrapperException, InvocationException {
      // Delegates with fresh empty arrays, so the no-argument form gets the same exception
      // translation.
      return invoke(objectName, operationName, new Object[0], new String[0]);
   }

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
   throws WrapperException, InvocationException {
      try {
         return proxy.invokeOnNetworkElements(
            logicalNames, inspector, objectName, operationName, params, signature
         );
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   /**
    * Not part of Api: it hands the listener, filter and handback for the MBean to the proxy for
    * the configured elements and returns whatever the proxy returns.
    */
   public Object addNotificationListenerToNetworkElements(ObjectName objectName, NotificationListener listener, NotificationFilter filter, Object handback)
   throws WrapperException, InvocationException {
      try {
         return proxy.addNotificationListenerToNetworkElements(logicalNames, inspector, objectName, listener, filter, handback);
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   /**
    * The counterpart of the method above; it takes only the listener, not the filter or handback.
    */
   public Object removeNotificationListenerFromNetworkElements(ObjectName objectName, NotificationListener listener)
   throws WrapperException, InvocationException {
      try {
         return proxy.removeNotificationListenerFromNetworkElements(logicalNames, inspector, objectName, listener);
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   public Object invokeBatch(Batch batch) throws WrapperException, InvocationException {
      // No catch here, so whatever the proxy's batch call throws reaches the caller as declared.
      return proxy.invokeBatchOnNetworkElements(logicalNames, inspector, batch);
   }

   public String toString() {
      // Prints the element count rather than the names, and "null" when no array was given.
      return super.toString() +
      "[proxy=" + proxy +
      ", NEs.length=" + (logicalNames == null ? "null" : logicalNames.length + "") +
      ", inspector=" + inspector + "]";
   }

   // Message of t, else the root cause's message if t is a wrapper, else an empty string.
   private String getMessageFromThrowable(Throwable t) {
      // getMessage is checked first, so the root cause is consulted only when the outer exception
      // carries no message of its own.
      if (t.getMessage() != null)
         return t.getMessage();
      if (Exceptions.isWrapper(t))
         return Exceptions.getRoot(t).getMessage() != null ? Exceptions.getRoot(t).getMessage() : "";
      else
         return "";
   }
}
