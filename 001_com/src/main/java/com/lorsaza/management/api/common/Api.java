package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.ObjectName;

/*
Common interface for getting and setting attributes and invoking operations, so that user code does not
depend on which system (NetworkModelProxy, DomainMediator, ProxyHandler, ...) actually carries them out.
*/

public interface Api {
   /**
    * Each method delegates one JMX-style call to whichever system carries it out; its two checked
    * exceptions are the only failures an implementation may throw besides unchecked ones.
    */
   public Object getAttribute(ObjectName objectName, String attributeName)
   throws WrapperException, InvocationException;

   public Object setAttribute(ObjectName objectName, Attribute attribute)
   throws WrapperException, InvocationException;

   public Object invoke(ObjectName objectName, String operationName)
   throws WrapperException, InvocationException;

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
   throws WrapperException, InvocationException;

   /**
    * The return value depends on the implementation; some return null or throw instead of running
    * the batch.
    */
   public Object invokeBatch(Batch batch)
   throws WrapperException, InvocationException;
}
