/*
 * Matches asynchronous replies to pending requests held in a FIFO created with DEFAULT_SIZE, in
 * the order add was called. Nothing is queued or delivered until enable is called, because the
 * enabled flag starts false. handleSuccess and handleError both pass to handleResult, which
 * removes older entries as missed replies before handing the result to the next entry's
 * StreamReplyHandler. informCommunicationErrorToAllHandlers empties the queue on a new thread,
 * giving each remaining handler a ConnectionDownException.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.client.ConnectionDownException;

import org.apache.log4j.Logger;

class StreamReplyDispatcher implements ResultHandler {

    private static Logger logcat = Logger.getLogger(RpcSessionObjectImpl.class);
    static final int DEFAULT_SIZE = 500;

    private ObjectFIFO queue = new ObjectFIFO(DEFAULT_SIZE, true);
    /**
     * Defaults to false; add and handleResult do nothing while it is false.
     */
    private boolean enabled;

    StreamReplyDispatcher() {
    }

    /**
     * Entries must be added in increasing id order, because handleResult treats every entry with a
     * smaller id than the reply as missed; an InterruptedException from the queue reaches the
     * caller.
     */
    void add(long id, InvocationDescriptor desc, StreamReplyHandler replyHandler, Object handback) throws InterruptedException {
        if (enabled) {
            // A null replyHandler still gets an entry, keeping its place in the id order while no
            // handler is ever called for it.
            ReplyInfoEncapsulator encapsulator = new ReplyInfoEncapsulator(id, desc, replyHandler, handback);
            queue.add(encapsulator);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  implements ResultHandler

    public void handleSuccess(long handle, Object result) {
        handleResult(handle, result);
    }

    public void handleError(long handle, Object result) {
        handleResult(handle, result);
    }

    //-------
    final void handleResult(long handle, Object result) {
        if (enabled) {
            try {
                // every queued request older than this reply has missed its reply
                ReplyInfoEncapsulator encapsulator = (ReplyInfoEncapsulator) queue.remove();
                // Example: with queued ids 3, 4, 5 and handle 5, entries 3 and 4 are removed as
                // missed and entry 5 receives the result; the first entry whose id is not below
                // handle takes the result.
                while (encapsulator.getID() < handle) {
                    //this should NOT happen!!!

                    if (encapsulator.isEnabled())
                        encapsulator.missedReply();
                    else
                        logcat.warn("a reply was missed for " + encapsulator.getDescriptor());

                    encapsulator = (ReplyInfoEncapsulator) queue.remove();
                }

                if (encapsulator.isEnabled())
                    encapsulator.handReply(result);

            } catch (InterruptedException ie) {
                logcat.error("handleResult:: interrupted while removing encapsulator", ie);
            }
        }
    }

    final void disable() {
        enabled = false;
    }

    final void enable() {
        enabled = true;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final void informCommunicationErrorToAllHandlers() {

        // performs on another thread
        Thread t = new Thread("stream-reply-handler-information") {
            public void run() {
                // Each entry has its own try, so an interrupt or a failing handler is logged and
                // the loop moves on to the next entry.
                while (!queue.isEmpty()) {
                    try {
                        ReplyInfoEncapsulator encapsulator = (ReplyInfoEncapsulator) queue.remove();
                        if (encapsulator.isEnabled())
                            encapsulator.communicationFailed();
                    } catch (InterruptedException ie) {
                        logcat.error("informCommunicationErrorToAllHandlers:: interrupted while removing encapsulator", ie);
                    } catch (Throwable t) {
                        logcat.error("informCommunicationErrorToAllHandlers:: failed to inform communication error", t);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Holds one pending request: its id, descriptor, handler and handback. Each delivery method
     * catches Throwable from the handler and logs it, so a failing handler does not stop
     * handleResult or the drain loop.
     */
    private class ReplyInfoEncapsulator {

        private long id;
        private InvocationDescriptor descriptor;
        private StreamReplyHandler replyHandler;
        private Object handback;

        ReplyInfoEncapsulator(long id, InvocationDescriptor desc, StreamReplyHandler replyHandler, Object handback) {
            this.id = id;
            this.descriptor = desc;
            this.replyHandler = replyHandler;
            this.handback = handback;
        }

        final long getID() {
            return id;
        }

        final InvocationDescriptor getDescriptor() {
            return descriptor;
        }

        final StreamReplyHandler getReplyHandler() {
            return replyHandler;
        }

        final Object getHandback() {
            return handback;
        }

        final boolean isEnabled() {
            return replyHandler != null;
        }

        //format: InvocationDescriptor, Object reply
        final void handReply(Object reply) {
            timerStart();
            try {
                replyHandler.handleReply(descriptor, reply, handback);
            } catch (Throwable t) {
                logcat.error("handleReply: error occured", t);
            }
            timerStop("handReply");
        }

        final void missedReply() {
            timerStart();
            try {
                // The exception object is passed as the result argument, so handlers must check
                // the type of result.
                replyHandler.handleReply(descriptor, new MissedReplyException(), handback);
            } catch (Throwable t) {
                logcat.error("handleReply: error occured", t);
            }
            timerStop("missedReply");
        }

        final void communicationFailed() {
            timerStart();
            try {
                replyHandler.handleReply(descriptor, new ConnectionDownException("reply missed - connection down"), handback);
            } catch (Throwable t) {
                logcat.error("handleReply: error occured", t);
            }
            timerStop("communicationFailed");
        }

       /*
       * timer function to estimate the time it takes for a reply to be handles.
       * logs in debug mode when handling took more than 100 milis.
       */
        long start, end;

        private final void timerStart() {
            if (logcat.isDebugEnabled())
                start = System.currentTimeMillis();
        }

        private final void timerStop(String op) {
            if (logcat.isDebugEnabled()) {
                end = System.currentTimeMillis();
                // Example: start 1000 and end 1150 logs a 150 ms delay; start and end are not
                // updated while debug logging is off.
                if (end - start > 100)
                    logcat.debug(op + " took more than 100 milis (" + (end - start) + ")");
            }
        }
    }
}
