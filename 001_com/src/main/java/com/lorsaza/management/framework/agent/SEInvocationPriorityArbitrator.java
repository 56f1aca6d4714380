package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.SystemProperties;

import javax.management.ObjectName;

/**
 * Arbitrates invocation priority by echoing the caller's thread priority, so the two configured
 * priority fields below are read but never consulted by this method.
 */
class SEInvocationPriorityArbitrator implements InvocationPriorityArbitrator {

    /**
     * the JmxAgent will occasionaly perform jmx commands that will aid in
     * receiving jmx commands. This is set by default to be one step higher
     * than the standardPriority
     */
    int keepAlivePriority = SystemProperties.get(
	    "framework.agent.InvocationPriorityArbitrator.KeepAlivePriority", 
	    7);

    /**
     * all commands will be executed by default at this priority.
     */
    int allInvocationsPriority = SystemProperties.get(
	    "framework.agent.InvocationPriorityArbitrator.standardPriority", 
	    6);

    /**
     * this will consistantly return the priority of the invoking thread.
     */
    @Override
    public int getInvocationPriority(ObjectName name, String operationName,
	    Object[] params, String[] signature) {
	// The priority of whichever thread calls in, unchanged, whatever the target MBean or
	// operation.
	return Thread.currentThread().getPriority();
    }

}
