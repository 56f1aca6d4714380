package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.InvocationDescriptor;

/**
 * Can be used as a handback object for op call operations in which case
 * once the user thread calls <code>blockTillHandled</code>, they get blocked
 * till the stream reply is handled.
 */
public class BlockingOperationResultHandler implements StreamReplyHandler
{
    /**
     * Holds a placeholder object until a reply arrives, so a caller reading it early never sees
     * null.
     */
    public Object opResult = new Object();

    boolean wasHandled = false;

    public void handleReply(InvocationDescriptor methodDescriptor, Object reply, Object handback)
    {
        synchronized (this) {
            opResult = reply;
            wasHandled = true;
            notify();
        }

    }

    /**
     * Returns at once if the reply was already handled. An interrupt ends the wait silently, and
     * the caller may then see the placeholder result.
     */
    public void blockTillHandled()
    {
        synchronized (this) {
            try {
                while (!wasHandled)
                    wait();
            }
            catch (InterruptedException ie) {
            }
        }

    }

    /**
     * Must be called before reusing the handler for another call, otherwise blockTillHandled
     * returns immediately.
     */
    public void reset()
    {
        synchronized (this) {
            wasHandled = false;
        }
    }
}
