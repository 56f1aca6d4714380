/*
 * Passes one result from a producing thread to a thread waiting in getResult, with an optional
 * wait limit and a way to interrupt the waiter.
 */
package com.lorsaza.management.common.threads;

public class HandoffBox {
	
	Object result = null;
	boolean resultset = false;
	
	long timeout = 0;
	
	Thread waitingThread = null;
	public HandoffBox() {
		this(0);
	}
	public HandoffBox(long timeout)
	{
		this.timeout = timeout;
	}
	
	synchronized public void putResult( Object result )
	{
		if ( resultset ) {
			throw new IllegalStateException( "result already set" );
		}
		
		this.result = result;
		resultset = true;
		notify();
	}
	
	synchronized public Object getResult() throws InterruptedException
	{
		if ( !resultset ) {
			waitingThread = Thread.currentThread();
			// A single wait: with timeout 0 it waits until notified; otherwise it may return after
			// the timeout with no result set, giving back the current value.
			wait( timeout );
		}
        waitingThread = null;	
		return result;
	}
	
	public boolean resultWasSet() {
	    return resultset;
	}
	
	void reset() {
		resultset = false;
	}
    /**
     * Interrupts the thread currently waiting in getResult, if any.
     */
    synchronized public void interruptWaitingThread() {
        if (waitingThread != null) {
            waitingThread.interrupt();
        }
    }
}
