/*
 * Records calls into a Batch instead of running them: each Api method adds the request to the
 * current batch and returns null, since results exist only after the batch is executed elsewhere.
 * setBatch redirects later calls to another batch.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.ObjectName;

public class BatchApiDispatcher implements Api {
   private Batch batch = null;

   public BatchApiDispatcher(Batch batch) {
      this.batch = batch;
   }

   public Object getAttribute(ObjectName objectName, String attributeName)
   throws WrapperException, InvocationException {
      batch.getAttribute(objectName, attributeName);
      return null;
   }

   public Object setAttribute(ObjectName objectName, Attribute attribute)
   throws WrapperException, InvocationException {
      batch.setAttribute(objectName, attribute);
      return null;
   }

   public Object invoke(ObjectName objectName, String operationName)
   throws WrapperException, InvocationException {
      // Routes through the four-argument form with shared empty arrays, so a no-argument operation
      // is recorded the same way as any other.
      return invoke(objectName, operationName, BaseApi.EMPTY_OBJECT_ARRAY, BaseApi.EMPTY_STRING_ARRAY);
   }

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
   throws WrapperException, InvocationException {
      batch.invoke(objectName, operationName, params, signature);
      return null;
   }

   public void setBatch(Batch batch) {this.batch = batch;}

   public Object invokeBatch(Batch batch) throws WrapperException, InvocationException {
      // The parameter shadows the field, so this.batch is the target and the given batch is
      // appended to it.
      this.batch.append(batch);
      return null;
   }

   public String toString() {return super.toString() + "[batch=" + batch + "]";}
}
