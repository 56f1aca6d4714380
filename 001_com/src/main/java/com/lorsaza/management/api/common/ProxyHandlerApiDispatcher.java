/*
 * Adapts a ProxyHandler to Api. Each of the three constructors ends in the one that rejects null,
 * and each method calls the handler and translates its checked JMX exceptions. The attribute
 * methods also map AttributeNotFoundException to InvocationException, and setAttribute does the
 * same for InvalidAttributeValueException. A batch runs through the handler's own session when the
 * handler is a SessionObject; otherwise the batch executes itself against the handler.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * <p><u>ProxyHandlerApiDispatcher</u>: class that calls the methods of a ProxyHandler.
 * An MBeanException thrown by the ProxyHandler is rethrown as a WrapperException; the other
 * JMX exceptions are rethrown as an InvocationException.
 */
public class ProxyHandlerApiDispatcher implements Api {
   private ProxyHandler proxyHandler = null;

   /**
    * The cast throws ClassCastException when the session object is not also a ProxyHandler; a null
    * argument casts to null and is then rejected by the main constructor.
    */
   public ProxyHandlerApiDispatcher(SessionObject sessionObject) {
      this((ProxyHandler) sessionObject);
   }

   /**
    * Same rule as above: the server must implement ProxyHandler, and a null argument reaches the
    * null check.
    */
   public ProxyHandlerApiDispatcher(MBeanServer mbeanServer) {
      this((ProxyHandler) mbeanServer);
   }

   /**
    * Every constructor ends here, so proxyHandler is never null after construction.
    */
   public ProxyHandlerApiDispatcher(ProxyHandler proxyHandler) {
      if (proxyHandler == null)
         throw new IllegalArgumentException("null proxyHandler is not allowed");
      this.proxyHandler = proxyHandler;
   }

   public Object getAttribute(ObjectName objectName, String attributeName)
   throws WrapperException, InvocationException {
      try {
         return proxyHandler.getAttribute(objectName, attributeName);
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (AttributeNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   public Object setAttribute(ObjectName objectName, Attribute attribute)
   throws WrapperException, InvocationException {
      try {
         // Nothing from the handler is handed back; this method always returns null on success.
         proxyHandler.setAttribute(objectName, attribute);
         return null;
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (AttributeNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InvalidAttributeValueException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   public Object invoke(ObjectName objectName, String operationName)
   throws WrapperException, InvocationException {
      // Fresh empty arrays route the no-argument form through the same call and exception mapping.
      return invoke(objectName, operationName, new Object[0], new String[0]);
   }

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
   throws WrapperException, InvocationException {
      try {
         // Unlike the attribute methods, no AttributeNotFoundException is caught here.
         return proxyHandler.invoke(objectName, operationName, params, signature);
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   public Object invokeBatch(Batch batch) throws WrapperException, InvocationException {
      try {
         // A SessionObject is asked to run the batch itself; any other handler is passed to the
         // batch, which executes against it. Both paths share the exception mapping below.
         if (proxyHandler instanceof SessionObject)
            return ((SessionObject) proxyHandler).invokeBatch(batch);
         return batch.execute(proxyHandler);
      } catch (MBeanException e) {
         throw new WrapperException(e, getMessageFromThrowable(e));
      } catch (ReflectionException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      } catch (InstanceNotFoundException e) {
         throw new InvocationException(e, getMessageFromThrowable(e));
      }
   }

   /**
    * Returns the message of t; if it has none and t is a wrapper, the message of its root
    * cause (see {@link Exceptions#getRoot(java.lang.Throwable)}); otherwise an empty string.
    */
   private String getMessageFromThrowable(Throwable t) {
      if (t.getMessage() != null)
         return t.getMessage();
      // The root cause is consulted only when the outer exception has no message, e.g. an outer
      // message "x" is returned even if the root has another.
      if (Exceptions.isWrapper(t))
         return Exceptions.getRoot(t).getMessage() != null ? Exceptions.getRoot(t).getMessage() : "";
      return "";
   }
}
