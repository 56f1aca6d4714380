package com.lorsaza.management.framework.invocationstreaming;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.common.threads.ObjectFIFO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class InvocationStreamTest {

    /** Reply 1 comes late, after reply 2 marked operation 1 missed: operation 3 still gets reply 3. */
    @Test
    public void lateReplyIsNotHandedToTheNextOperation() throws Exception {
        // The handler runs on the replies handler's thread, so results is a concurrent map. A
        // reply that is an Exception is recorded as "missed".
        final Map<Object, Object> results = new ConcurrentHashMap<Object, Object>();
        ReplyHandler handler = new ReplyHandler() {
            public void handleReply(StreamingOperation operation, Object reply, Object handback) {
                results.put(handback, reply instanceof Exception ? "missed" : reply);
            }
        };
        ObjectFIFO replies = new ObjectFIFO(10, false);
        ObjectFIFO invoked = new ObjectFIFO(10, false);
        for (int i = 1; i <= 3; i++) {
            StreamingOperation op = new InvokeOperation(null, "op", null, null, handler, "op" + i);
            op.setSequenceNumber(i);
            invoked.add(op);
        }
        // Reply 2 arrives while operation 1 is at the head of the invoked queue. Reply 1 then
        // matches no waiting operation and must be dropped, not handed to operation 3.
        replies.add(new StreamingOperationReply("reply2", 2));
        replies.add(new StreamingOperationReply("reply1", 1));
        replies.add(new StreamingOperationReply("reply3", 3));
        InvocationStream.StreamRepliesHandler repliesHandler =
                new InvocationStream.StreamRepliesHandler(replies, invoked, new ObjectFIFO(10, false));
        Thread t = new Thread(repliesHandler);
        t.start();
        long end = System.currentTimeMillis() + 5000;
        while (replies.getSize() > 0 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // An empty replies queue does not mean the last reply has been handled. This gives the
        // handler time to finish it before it is stopped.
        Thread.sleep(100);
        repliesHandler.requestStop();
        t.join(5000);
        assertEquals("missed", results.get("op1"));
        assertEquals("reply2", results.get("op2"));
        assertEquals("reply3", results.get("op3"));
    }
}
