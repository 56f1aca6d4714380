/*
 * Executes decoded RPC operations against a single static MBean server handle and wraps each
 * outcome in a ServerMessage reply. performOperation dispatches on the operation's choice ID to
 * the invoke, get-attribute, set-attribute or proprietary helpers, then converts the returned
 * value into a success result, or any Throwable into an error result. The handle must be installed
 * with setMBeanServer or setProxyHandler before operations run. Three static counters, shared by
 * every caller, track total calls, failures and proprietary operations.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Boolean;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.MBeanServerOperationDescriptor;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.rpc.protocol.GetAttribute;
import com.lorsaza.management.framework.rpc.protocol.Invoke;
import com.lorsaza.management.framework.rpc.protocol.Operation;
import com.lorsaza.management.framework.rpc.protocol.OperationResult;
import com.lorsaza.management.framework.rpc.protocol.OperationResult_operationResult;
import com.lorsaza.management.framework.rpc.protocol.Operation_operation;
import com.lorsaza.management.framework.rpc.protocol.Parameters;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;
import com.lorsaza.management.framework.rpc.protocol.SetAttribute;
import com.sun.jdmk.ProxyHandler;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class OperationPerformer {
  private static Logger logcat = Logger.getLogger(OperationPerformer.class);
    
  /** Bean server */
  private static ProxyHandler mbeanServer;
  
  
  private static StatsVar proprietaryOperationsCounter  = new StatsVar("RPC.proprietryOperationsCounter");
  private static StatsVar errorCounter = new StatsVar("RPC.invocationErrors");
  
  private static StatsVar totalCounter = new StatsVar("RPC.invocations");
  
  
  /**
   * Perform the operation included in the given <code>Operation</code>
   * object, and return a result wrapped under a
   * <code>ServerMessage</code>.
   */
  public static final ServerMessage performOperation(Operation operation) {
    totalCounter.increaseCount();
    // The reply copies the request's thread number and operation counter, which identify the
    // request; its result choice starts empty and is replaced below.
    OperationResult opresult = new OperationResult(operation.threadNumber,
                                                   operation.operationCounter,
                                                   new OperationResult_operationResult());

    Object result = null;
    try {

      switch (operation.operation.getChoiceID()) {
        case 1: // invoke
          result = performInvoke(operation.operation);
          break;

        case 2: // get attribute
          result = performGetAttribute(operation.operation);
          break;

        case 3: // set attribute
          // Set attribute produces no value, so result stays null and a success message is built
          // from null.
          performSetAttribute(operation.operation);
          break;

        case 6: // proprietary
          result = performProprietary(operation.operation);
          break;

        default:
          // An unknown choice is only logged; it still yields a success reply built from a null
          // result.
          logcat.debug("performOperation Internal error - un recognized operation choice id-" + operation.operation.getChoiceID());            
          break;
      } // switch

      // createSuccessMessage also reports whether the value is scalar, and that flag is carried in
      // scalarResult.
      ResultStruct struct = AsnClassesEncoderDecoder.createSuccessMessage(result);

      opresult.operationResult = struct.operationResult;
      opresult.scalarResult = new Asn1Boolean(struct.isScalar);
    } // try
    catch (Throwable t) {
    	errorCounter.increaseCount();
      final String errorMsg = Exceptions.getExceptionDumpString(t, false);
      final String subscriber="subscriber named";
      final String doesNotExist="does not exist.";
      // Missing-subscriber errors get a short warning instead of the full dump, keeping only the
      // text from the first 'subscriber named' through the end of the first 'does not exist.'. For
      // a dump containing 'subscriber named s1 does not exist.' on operation 1, the error text
      // becomes 'Could not perform operation id - 1 subscriber named s1 does not exist.'
      if (errorMsg.contains(subscriber)&&errorMsg.contains(doesNotExist)){
        StringBuilder temp=new StringBuilder("Could not perform operation id - ");
        temp.append(operation.operation.getChoiceID());
        temp.append(" ");
        temp.append(errorMsg.substring(errorMsg.indexOf(subscriber), errorMsg.indexOf(doesNotExist)+ doesNotExist.length()));
        logcat.warn(temp);
        if (logcat.isDebugEnabled()){
          logcat.debug(errorMsg);          
        }
        // Error code 0 and an empty parameter list; the full dump travels in the last field.
        opresult.operationResult.set_error(new com.lorsaza.management.framework.rpc.protocol.Error(
      		  0,temp.toString(),
			  new Parameters(0),
			  errorMsg));
      } else {
    	  // All other failures go through the generic Throwable-to-error conversion.
    	  opresult.operationResult = AsnClassesEncoderDecoder.convertThrowableToError(t);
      }
    } // catch

    ServerMessage outcome = new ServerMessage();
    outcome.set_operationResult(opresult);
    return outcome;
  }

  /**
   * Perform the given Operation_operation. This operation is an
   * invoke, and the operation will result with the execution result
   * of the given invoke.
   */
  final static Object performInvoke(Operation_operation op) throws Exception {
    Invoke invoke = (Invoke) op.getElement();

    // The object name string is resolved through MBeanNames, and the ASN.1 arguments become the
    // parallel value and type-signature arrays that MBeanServer.invoke expects.
    ObjectName name = MBeanNames.getObjectName(invoke.objectName.value);
    ParametersStruct params = AsnClassesEncoderDecoder.convertParametersToJavaObjects(invoke.arguments);

    return mbeanServer.invoke(name, invoke.operationName.value, params.args, params.signature);
  }

  final static Object performGetAttribute(Operation_operation op) throws Exception {
    GetAttribute getAttribute = (GetAttribute) op.getElement();

    ObjectName name = MBeanNames.getObjectName(getAttribute.objectName.value);
    return mbeanServer.getAttribute(name, getAttribute.attributeName.value);
  }

  final static void performSetAttribute(Operation_operation op) throws Exception {
    SetAttribute setAttribute = (SetAttribute) op.getElement();

    ObjectName name = MBeanNames.getObjectName(setAttribute.objectName.value);
    // Only the value of the converted parameter is used; it is paired with the attribute name in a
    // JMX Attribute.
    ParameterStruct param = AsnClassesEncoderDecoder.convertParameterToJavaObject(setAttribute.attributeValue);
    mbeanServer.setAttribute(name, new Attribute(setAttribute.attributeName.value, param.value));
  }

  final static Object performProprietary(Operation_operation op) throws Exception {
		proprietaryOperationsCounter.increaseCount();
    // The octet string holds a serialized Java object, and its runtime type selects the handler,
    // checked in the order InvocationDescriptor, Batch, MBeanServerOperationDescriptor.
    Object obj = AsnClassesEncoderDecoder.deserialize(((Asn1OctetString) op.getElement()).value);

    if (obj instanceof InvocationDescriptor) {
      if (logcat.isDebugEnabled())
        logcat.debug("performProprietary: execute InvocationDescriptor=" + obj);

      InvocationDescriptor descriptor = (InvocationDescriptor) obj;
      return InvocationHelper.executeDescriptor(descriptor, mbeanServer);
    }

    if (obj instanceof Batch) {
      if (logcat.isDebugEnabled())
        logcat.debug("performProprietary: execute Batch=" + obj);

      Batch batch = (Batch) obj;
      return batch.execute(mbeanServer);
    }

    if (obj instanceof MBeanServerOperationDescriptor) {
      if (logcat.isDebugEnabled())
        logcat.debug("performProprietary: execute MBeanServerOperationDescriptor=" + obj);

      MBeanServerOperationDescriptor descriptor = (MBeanServerOperationDescriptor) obj;
      // This descriptor kind needs a full MBeanServer rather than only a ProxyHandler, so the
      // handle's type is checked first.
      if (mbeanServer instanceof MBeanServer) // mandatory check to call the InvocationHelper
      {
        return InvocationHelper.executeDescriptor(descriptor, (MBeanServer) mbeanServer);
      } // if we have a reference to the mbean server
      else {
        return new java.lang.IllegalStateException("can't execute mbean server operation - doesn't have an MBean server reference");
      } // we don't have a reference to the mbean server
    }

    // Any other object type fails here, and performOperation turns the exception into an error
    // reply.
    throw new java.lang.IllegalArgumentException("don't know how to execute " + obj);
  }

  /** A simple assert implementation */
  private final static void my_assert(boolean b) {
    if (b == false)
      throw new IllegalStateException("assertion failed");
  }

  public static void setMBeanServer(MBeanServer mbeanServer) {
    // The server passed in must also implement ProxyHandler, otherwise this cast throws
    // ClassCastException.
    setProxyHandler((ProxyHandler)mbeanServer);
  }

  static void setProxyHandler(ProxyHandler mbeanServer) {
    OperationPerformer.mbeanServer = mbeanServer;
  }

  public static long getProprietaryOperationsCounter() {
    return proprietaryOperationsCounter.getCounter();
  }

  public static long getErrorCounter() {
    return errorCounter.getCounter();
  }

  public static long getTotalCounter() {
    return totalCounter.getCounter();
  }

  public static void resetCounters()
  {
	proprietaryOperationsCounter.reset();
	errorCounter.reset();
	totalCounter.reset();
  }
}
