package com.lorsaza.management.framework.utilities;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.framework.agent.ForwarderMBeanServer;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.lorsaza.management.framework.client.ExecutionResult;
import com.lorsaza.management.framework.client.InvocationResultEvent;
import com.lorsaza.management.framework.client.InvocationResultListener;
import com.lorsaza.management.framework.client.SingleResult;

import java.util.LinkedList;
import java.util.List;

import javax.management.MBeanServer;

/**
 * this class provides asynchronous execution of method invocations. clients submit their invocations to the asynchronous executor, and
 * these are sent to the managed MBean to be executed, not waiting for the result to return. once the result is received back from the
 * MBean, the result will get to the listener that the client passed in the call to invokeLater.
 */
public class AsyncExecutor extends Thread {

    private MBeanServer server;
    /**
     * guarded by synchronizing on the list itself, since invokeLater runs on caller threads while
     * only this thread removes entries.
     */
    private List tasks;

    /**
	 * constructor, the thread group that this thread is added to is specified since we may want to control this executor's execution by
	 * halting or stopping this threadgroup all together.
	 *
	 * @param server - the MBeanServer implementation that will be used to execute the requests.
	 * @param threadGroup a threadgroup for organizational purposes.
	 */
	public AsyncExecutor(MBeanServer server, ThreadGroup threadGroup) {
		super(threadGroup, "AsyncExecutor");
		if (server == null) throw new IllegalArgumentException("server cannot be null");
		this.server = server;
		this.tasks = new LinkedList();
	}

    /**
	 * add a new task to the list of tasks to do.
	 * @param descriptor - the executor will ask the MBeanServer with this descriptor.
	 * @param listener - will be notified of the result of the execution on the executor thread.
	 */
	public void invokeLater(InvocationDescriptor descriptor, InvocationResultListener listener, Object handback) {
		addTask(new SingleExecutionEntry(descriptor, listener, handback));
	}

    /**
	 * add a task to the tasks list and "wake" the thread, so it will know it has to execute again (if it's waiting).
	 */
	private void addTask(SingleExecutionEntry entry) {
		synchronized (this.tasks) {
			this.tasks.add(entry);
			// the notify wakes the run loop from its 50 second wait, so a new task is picked up at
			// once instead of waiting out the timeout.
			this.tasks.notifyAll();
		}
	}

    /**
	 * returns the next task to be performed.
	 */
	private SingleExecutionEntry getNextTask() {
		synchronized (this.tasks) {
			if (this.tasks.size() == 0)
				return null;
			// tasks come out in the order they were added, so listeners are notified first in,
			// first out.
			return (SingleExecutionEntry)this.tasks.remove(0);
		}
	}

    /**
	 * returns the number of pending tasks.
	 * should be called from this thread only.
	 */
	private int getNumberOfPendingTasks() {
		synchronized (this.tasks) {
			return tasks.size();
		}
	}

	/**
	 * executes a single entry, sending it to the MBeanServer, and notifing the listener when done (on the same thread).
	 * should be called by this thread only.
	 */
	private void execute(SingleExecutionEntry entry) {
		// getNextTask returns null when the list is empty, so a null entry here means there is
		// nothing to do.
		if (entry == null) return;

		// the result of the execution
        ExecutionResult res;

		InvocationDescriptor desc = entry.descriptor;
		try {
			Object tmp = null;
			switch (desc.getType()) {
                case 0: // invoke operation
                    tmp = server.invoke(desc.getObjectName(), desc.getOperationName(), desc.getParams(), desc.getSignature());
                    break;
                case 1: // get attribute
                    tmp = server.getAttribute(desc.getObjectName(), desc.getAttributeName());
                    break;
                case 2: // set attribute
                    server.setAttribute(desc.getObjectName(), desc.getAttribute());
                    break;
                case 3: // get attributes
                    tmp = server.getAttributes(desc.getObjectName(), desc.getAttributeNames());
                    break;
                case 4: // set attributes
                    server.setAttributes(desc.getObjectName(), desc.getAttributes());
                    break;
                case 5: // batch
                    // the batch is split into pieces of at most getBatchMaxSize entries; each
                    // piece is one remote invoke, and the partial results are merged into one
                    // result in order.
                    Batch[] batches = desc.getBatch().divide(desc.getBatchMaxSize());
                    BatchExecutionResult results = new BatchExecutionResult();
                    for (int i=0; i<batches.length; i++) {
                        BatchExecutionResult result = (BatchExecutionResult)server.invoke(ForwarderMBeanServer.BATCH_OPERATION_OBJECT_NAME, "_RE34F545e5vhfd_BATCH", new Object[] {batches[i]}, new String[] {"com.lorsaza.management.framework.client.Batch"});
                        results.addResults(result);
                    }
                    // the merged results are written back onto the caller's batch descriptors
                    // before the listener sees them.
                    desc.getBatch().setInvocationDescriptors(results);
                    tmp = results;
                    break;
                default:
                    // shouldn't happen
                    break;
            }
			// a batch already yields an ExecutionResult and is passed through as is; any other
			// return value, including null from the set operations or an unknown type, is wrapped
			// in a SingleResult.
			if (tmp instanceof ExecutionResult) {
                res = (ExecutionResult)tmp;
            } else
                res = new SingleResult(desc, tmp);
		} catch (Throwable t) {
            // any failure, including Errors, becomes the result instead of ending the thread, so
            // the listener is always notified and the loop keeps running.
            res = new SingleResult(desc, t);
		}

        // build a result event and notify listener
        InvocationResultEvent event = new InvocationResultEvent(this);
        event.setHandback(entry.handback);
        event.setResult(res);
        fireInvocationResultEvent(event, entry.listener);
	}
	
	/**
	 * send the event to the listener.
	 * should be called by this thread only.
	 */
	private void fireInvocationResultEvent(InvocationResultEvent event, InvocationResultListener listener) {
		// runs on the executor thread, so a slow listener delays every later task.
		listener.invocationCompleted(event);
	}

	// should this thread continue to run
	volatile boolean shouldRun = false;

	/**
	 * tell this thread if it should stop.
	 */
	public void stopExecuting() {
		// the loop checks this flag only between tasks and between sleeps, so a running task
		// finishes first and the thread may keep sleeping up to 50 seconds unless interrupted.
		shouldRun = false;
	}
	
	/** 
	 * called by Thread. 
	 * keeps executing tasks until told to stop.
	 */
	public void run() {
		// set here rather than at construction, so stopExecuting called before start has no
		// effect.
		shouldRun = true;
		while (shouldRun) {
			// go to sleep if no tasks are pending
			while (getNumberOfPendingTasks() == 0 && shouldRun) {
				try {
					// waits on the tasks list; addTask cuts it short by notifying.
					synchronized (this.tasks) {
						if (this.tasks.size() == 0)
							this.tasks.wait(50000);
					}
				} catch (InterruptedException ignore) {}
			}
			// now perform the next task
			if (shouldRun)
				execute(getNextTask());
		}
	}
}
