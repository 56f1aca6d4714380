/*
 * Carries one streamed operation's outcome back to the client: either the result of execute or the
 * exception it threw, paired with the operation's sequence number. Custom serialization writes the
 * number first and then the result, and readObject reads them back in that order.
 */
package com.lorsaza.management.framework.invocationstreaming;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class StreamingOperationReply implements Serializable {

    private static final long serialVersionUID = 3078847668059971618L;

    private Object result;
    private long sequenceNumber;

    StreamingOperationReply(Object result, long seqNum) {
        this.result = result;
        this.sequenceNumber = seqNum;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public Object getResult() {
        return result;
    }

    /**
     * The write order must match readObject: the long first, then the result.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.writeLong(sequenceNumber);
        s.writeObject(result);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

        sequenceNumber = s.readLong();
        result = s.readObject();
    }

    public String toString() {
        return this.getClass().getName() + "[seqNum=" + sequenceNumber + ",result=" + result + "]";
    }
}
