package com.lorsaza.management.framework.agent;

import javax.management.ObjectName;

/**
 * Interface that should be implemented by the object that can assign priority to
 * the JMX MBean method invocation. This priorities are used in order to not
 * allow lower priority invocations slow down higher priority invocations.
 *
 *
 */
public interface InvocationPriorityArbitrator {
    /**
     * Returns priority of the method invocation.
     *
     * @param objectName
     *                Name of the MBean used in MBean method invocation.
     * @param operationName
     *                Name of the method being invoked.
     * @param params
     *                Parameters of the method being invoked.
     * @param signature
     *                Signature of method parameters.
     * @return Priority of the method invocation.
     */
    public int getInvocationPriority(ObjectName objectName,
            String operationName, Object[] params, String[] signature);
}
