package com.lorsaza.management.framework.client;

import java.util.EventListener;

/**
 *
 * This interface is implemented by objects providers to receive
 *  {@link SessionObject#invokeLater(com.lorsaza.management.common.InvocationDescriptor,InvocationResultListener,Object) invokeLater} result notifications.
 * With this API it is possible to avoid waiting on server requests, and be notified of
 * the results asynchronously.
 *
 * <pre>
 *		sessionObject.invokeLater(descriptorA, this, "descA handback");
 *		sessionObject.invokeLater(batchA, this, "batchA handback");
 *	}
 *
 *	public void invocationCompleted(InvocationResultEvent ire) {
 *		Object handback = ire.getHandback();
 *		// can identify the result based on its handback
 *		if (handback.equals("descA handback")) {
 *			...
 *		} else if (handback.equals("batchA handback")) {
 *			...
 *		}
 *	}
 *
 * </pre>
 *
 * @see SessionObject#invokeLater(com.lorsaza.management.common.InvocationDescriptor,InvocationResultListener,Object) invokeLater()
 * @see SessionObject
 * @see java.util.EventListener
 * @see com.lorsaza.management.common.InvocationDescriptor
 * @see Batch
 */ 
public interface InvocationResultListener extends EventListener {
    /**
     * Method name invoked when an invocation result is available.
     * 
     * @param ire the invocation result event.
     * 
     */
    public void invocationCompleted(InvocationResultEvent ire);
}
