/*
 * Forwards Api calls to a DomainMediator and passes the stored result inspector along with each
 * attribute and operation call. Exceptions from the mediator propagate unchanged. Batches go to
 * the mediator without the inspector.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;

import javax.management.Attribute;
import javax.management.ObjectName;

public class DomainMediatorApiDispatcher implements Api {
   private DomainMediator mediator = null;
   /**
    * Stays null when the one-argument constructor is used, and that null is then handed to the
    * mediator on every attribute and operation call.
    */
   private InvocationResultInspector inspector = null;

   public DomainMediatorApiDispatcher(DomainMediator mediator, InvocationResultInspector inspector) {
      this.mediator = mediator;
      this.inspector = inspector;
   }

   public DomainMediatorApiDispatcher(DomainMediator mediator) {
      this.mediator = mediator;
   }

   public Object getAttribute(ObjectName objectName, String attributeName)
   throws WrapperException, InvocationException {
      return mediator.getAttribute(inspector, objectName, attributeName);
   }

   public Object setAttribute(ObjectName objectName, Attribute attribute)
   throws WrapperException, InvocationException {
      return mediator.setAttribute(inspector, objectName, attribute);
   }

   public Object invoke(ObjectName objectName, String operationName)
   throws WrapperException, InvocationException {
      // Allocates fresh empty arrays on each call, unlike the shared ones in BaseApi, then goes
      // through the four-argument form with the inspector.
      return invoke(objectName, operationName, new Object[0], new String[0]);
   }

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
   throws WrapperException, InvocationException {
      return mediator.invoke(inspector, objectName, operationName, params, signature);
   }

   public Object invokeBatch(Batch batch) throws WrapperException, InvocationException {
      // The inspector is not passed here, so how batch results are handled is left to the
      // mediator's invokeBatch.
      return mediator.invokeBatch(batch);
   }

   public String toString() {
      return super.toString() + "[mediator=" + mediator + ", inspector=" + inspector + "]";
   }
}
