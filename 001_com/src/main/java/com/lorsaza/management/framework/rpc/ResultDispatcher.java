/*
 * Runs as a worker thread that takes server messages off a shared queue, decodes each one and
 * passes the outcome to a result handler, keyed by the operation counter of the call. A decoded
 * value that is a Throwable goes to handleError and any other value goes to handleSuccess. start
 * clears the stop flag before the loop begins. requestStop sets the flag and interrupts a blocked
 * remove so that the loop sees the flag and ends.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.rpc.protocol.OperationResult;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import org.apache.log4j.Logger;

class ResultDispatcher extends Thread
{
    private static Logger logcat = Logger.getLogger(ResultDispatcher.class);

    ResultDispatcher(ObjectFIFO resultQueue, ResultHandler handler, String name, int priority, ThreadGroup threadGroup)
    {
        super(threadGroup, name);

        setPriority(priority);

        this.resultQueue = resultQueue;
        resultHandler = handler;
    }

    public void run()
    {
        ServerMessage elem;
        OperationResult opres;
        Object result = null;

	// The stop flag is checked only between messages, so a message already removed is still
	// dispatched.
	while(!_done)
        {
            try
            {
                elem = (ServerMessage)resultQueue.remove();
            }
            catch(InterruptedException ie)
            {
                // An interrupt after requestStop is expected and is not logged; continue goes back
                // to the flag check.
                if(!_done)
                    logcat.error("could not remove message from queue",ie);
                continue;
            }
            
            opres = (OperationResult)elem.getElement();

            // The decoder's result doubles as the error signal: a Throwable here means the call
            // failed.
            result = AsnClassesEncoderDecoder.decodeResult(elem);
            
            // With no handler set, the decoded result is dropped.
            if (resultHandler != null)
            {
                try
                {
                    if(result instanceof Throwable)
                        resultHandler.handleError(opres.operationCounter.value,result);
                    else
                        resultHandler.handleSuccess(opres.operationCounter.value,result);
                }
                catch(Throwable t)
                {
                    // Catching every Throwable from the handler keeps this thread alive for later
                    // results.
                    logcat.error("result handler error", t);
                }
            }
        }
    }
    
    void setResultHandler(ResultHandler handler)
    {
        resultHandler = handler;
    }
    
    public void start()
    {
        _done = false;
        super.start();
    }
    
    void requestStop()
    {
        _done = true;
        interrupt();
        try
        {
            // Waits at most 10000 ms, so the method can return while the thread is still running.
            join(10000);
        }
        catch(InterruptedException ie)
        {
        }
    }

    private ObjectFIFO resultQueue;
    private WireToAsnDecoder _asndecoder;
    private boolean _done;

    private ResultHandler resultHandler;
}
