/*
 * Holds one queued request for AsyncExecutor: the descriptor to run, the listener that receives
 * the result, and the handback placed in the result event.
 */
package com.lorsaza.management.framework.utilities;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.framework.client.InvocationResultListener;

/**
 * a single execution entry.
 */
class SingleExecutionEntry {

	InvocationResultListener listener;
	Object handback;
	InvocationDescriptor descriptor;

	SingleExecutionEntry(InvocationDescriptor descriptor, InvocationResultListener listener, Object handback) {
		this.descriptor = descriptor;
		this.handback = handback;
		this.listener = listener;
	}
}
