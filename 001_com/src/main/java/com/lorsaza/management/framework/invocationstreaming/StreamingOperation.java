/*
 * Base for operations sent through a stream. It holds a client-side reply handler and handback,
 * both transient, and a sequence number, which is the only state this class writes when
 * serialized. The sequence number also marks an operation as in flight: setSequenceNumber refuses
 * a second value until handleReply resets it to NO_SEQ_NUM, so one instance cannot be streamed
 * twice at once.
 */
package com.lorsaza.management.framework.invocationstreaming;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * base class for streaming invocations
 * a single implementation of java readable and writable methods
 * optimizing on sequence number field
 * <p/>
 * NOTE: all subclass fields should be non-transient
 *
 * @see ReplyHandler
 */
public abstract class StreamingOperation implements Operation, Cloneable {

    private static final long serialVersionUID = 5760660062682335392L;

    private transient Object handback;
    private transient ReplyHandler replyHandler;

    /**
     * -1 means the operation is not currently in flight.
     */
    static final int NO_SEQ_NUM = -1;

    private long sequenceNumber = NO_SEQ_NUM;

    protected StreamingOperation(ReplyHandler replyHandler, Object handback) {
        this.replyHandler = replyHandler;
        this.handback = handback;
    }

    void handleReply(Object reply) {
        // The reset happens before the handler runs, so the handler may stream this same operation
        // again.
        sequenceNumber = NO_SEQ_NUM;
        if (replyHandler != null) {
            replyHandler.handleReply(this, reply, handback);
        }
    }

    void setSequenceNumber(long seqNum) throws IllegalStateException {
        if (sequenceNumber != NO_SEQ_NUM) {
            throw new IllegalStateException("StreamingOperation sequence number already set. Operation can not be streamed twice simultaneously");
        } else {
            sequenceNumber = seqNum;
        }
    }

    long getSequenceNumber() {
        return sequenceNumber;
    }

    void setReplyHandler(ReplyHandler replyHandler) {
        this.replyHandler = replyHandler;
    }

    ReplyHandler getReplyHandler() {
        return replyHandler;
    }

    Object getHandback() {
        return handback;
    }

    void setHandback(Object handback) {
        this.handback = handback;
    }


    /**
     * Writes only the sequence number, since the handback and handler are transient and never
     * reach the server.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {

        s.writeLong(sequenceNumber);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

        sequenceNumber = s.readLong();
    }

    /**
     * Subclasses must supply their own copy.
     */
    @Override
    protected abstract Object clone();
}
