/*
 * Turns each call into an InvocationDescriptorImpl built from the target, the attribute or
 * operation, and the arguments, and returns it without executing anything. None of its methods
 * declare checked exceptions.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.ObjectName;

public class InvocationDescriptorApiDispatcher implements Api {
   public Object getAttribute(ObjectName objectName, String attributeName) {
      return new InvocationDescriptorImpl(objectName, attributeName);
   }

   public Object setAttribute(ObjectName objectName, Attribute attribute) {
      return new InvocationDescriptorImpl(objectName, attribute);
   }

   public Object invoke(ObjectName objectName, String operationName) {
      return new InvocationDescriptorImpl(
         objectName, operationName, BaseApi.EMPTY_OBJECT_ARRAY, BaseApi.EMPTY_STRING_ARRAY
      );
   }

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature) {
      return new InvocationDescriptorImpl(objectName, operationName, params, signature);
   }

   public Object invokeBatch(Batch batch) throws RuntimeException {
      // Always throws, whatever the batch, so this dispatcher supports single calls only.
      throw new RuntimeException("Batch can not be invoked through streaming operation creator");
   }
}
