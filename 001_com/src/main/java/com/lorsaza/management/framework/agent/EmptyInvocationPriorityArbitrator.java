package com.lorsaza.management.framework.agent;

import javax.management.ObjectName;

/**
 * An implmentation of the priority arbitrator interface.
 * This implementation will return the current thread priority
 * for the return value of <CODE>getInvocationPriority</CODE>.
 *
 */
class EmptyInvocationPriorityArbitrator implements InvocationPriorityArbitrator {

	/**
	 * The default priority_arbitrator, returns what ever the current thread priority is
	 * @param name desired object
	 * @param operationName name of operation that is requested to be invoked
	 * @param params invocation parameters
	 * @param signature signature of params
	 * @return the current thread priority
	 */
	public int getInvocationPriority(ObjectName name, String operationName, Object[] params, String[] signature) {
		// Leaves priority unchanged: an invocation runs at whatever priority the calling thread
		// already has.
		return Thread.currentThread().getPriority();
	}
}
