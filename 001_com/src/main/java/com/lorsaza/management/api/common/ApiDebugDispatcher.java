/*
 * Wraps another Api and prints a line to standard output before and after each call it forwards,
 * so a chain of dispatchers can be traced without changing callers. Every method echoes its
 * arguments, delegates to the wrapped dispatcher, echoes the result and returns it unchanged. When
 * the wrapped call throws, the exception passes through and only the first line is printed.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.ObjectName;

public class ApiDebugDispatcher implements Api {
   /**
    * Target of every forwarded call; a null value here fails only at the first call, with a
    * NullPointerException.
    */
   private Api dispatcher;

   public ApiDebugDispatcher(Api dispatcher) {
      this.dispatcher = dispatcher;
   }

   public Object getAttribute(ObjectName objectName, String attributeName)
   throws WrapperException, InvocationException {
      echo("getAttribute(" + objectName + ", " + attributeName + ") ...");
      Object ret = dispatcher.getAttribute(objectName, attributeName);
      echo("getAttribute(" + objectName + ", " + attributeName + ") returned " + ret);
      return ret;
   }

   public Object setAttribute(ObjectName objectName, Attribute attribute)
   throws WrapperException, InvocationException {
      echo("setAttribute(" + objectName + ", " + attribute + ") ...");
      Object ret = dispatcher.setAttribute(objectName, attribute);
      echo("setAttribute(" + objectName + ", " + attribute + ") returned " + ret);
      return ret;
   }

   public Object invoke(ObjectName objectName, String operationName)
   throws WrapperException, InvocationException {
      echo("invoke(" + objectName + ", " + operationName + ") ...");
      Object ret = dispatcher.invoke(objectName, operationName);
      echo("invoke(" + objectName + ", " + operationName + ") returned " + ret);
      return ret;
   }

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
   throws WrapperException, InvocationException {
      // Only the parameter count is printed, not the values; because params.length is read here, a
      // null params array fails before the wrapped dispatcher is reached.
      echo("invoke(" + objectName + ", " + operationName + ", " + params.length + " params) ...");
      Object ret = dispatcher.invoke(objectName, operationName, params, signature);
      echo("invoke(" + objectName + ", " + operationName + ", " + params.length + " params) returned " + ret);
      return ret;
   }

   public Object invokeBatch(Batch batch) throws WrapperException,InvocationException {
      echo("invokeBatch() ...");
      Object ret = dispatcher.invokeBatch(batch);
      // The batch result is returned but not printed.
      echo("invokeBatch() returned");
      return ret;
   }

   /**
    * Protected so a subclass can send the trace somewhere other than standard output.
    */
   protected void echo(String s) {
      System.out.println(s);
   }
}
