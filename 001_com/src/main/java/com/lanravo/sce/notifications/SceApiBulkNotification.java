/*
 * JMX notification carrying a bulk of subscribers plus two long iterator values, high and low,
 * with two serialized forms. Java serialization goes through the private writeObject/readObject
 * pair, which handle this class's fields in the order bulk, high, low. The public writeObject and
 * static readObject use a byte-buffer form: a leading long, the bulk's own encoding, then high and
 * low as 8-byte longs. In both forms the reader must follow the writer's order exactly.
 */
package com.lanravo.sce.notifications;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.GenericSerializable;
import com.lanravo.common.BufferUtils;
import com.lanravo.common.BulkBase;
import com.lanravo.sce.PrpcApiHelperConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.management.Notification;

import org.apache.log4j.Logger;

/**
 * API BULK notification class
 */
public class SceApiBulkNotification extends Notification implements Serializable, GenericSerializable {

    private static Logger logcat = Logger.getLogger(SceApiBulkNotification.class);

    static final long serialVersionUID = 1l; 

    BulkBase subsBulk;
    long highIterator;
    long lowIterator;

    private static long sequenceNumber = 0;

    /**
     * The iterators stay 0 when only this constructor is used.
     */
    public SceApiBulkNotification(int nType, BulkBase subs, String message) {
        super(PrpcApiHelperConstants.TYPES[nType], MBeanNames.SCE_SUBSCRIBER_API, sequenceNumber++, message);
        subsBulk = subs;
    }

    public SceApiBulkNotification(int nType, BulkBase subs, long high, long low, String message) {
        this(nType, subs, message);
        highIterator = high;
        lowIterator = low;
    }

    public BulkBase getSubscribersBulk() {
        return subsBulk;
    }

    public long getHighIterator() {
        return highIterator;
    }

    public long getLowIterator() {
        return lowIterator;
    }

    /**
     * subsBulk must be non-null, since its size is logged before anything is written.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        logcat.debug("writeObject of SceBulkNotification: " + subsBulk.getSize());
        s.writeObject(subsBulk);
        s.writeLong(highIterator);
        s.writeLong(lowIterator);
    }
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        subsBulk = (BulkBase) s.readObject();
        highIterator = s.readLong();
        lowIterator = s.readLong();
        logcat.debug("readObject of SceBulkNotification: " + subsBulk.getSize() + " high - " + highIterator + " low - " + lowIterator);
    }

    public static BufferUtils.GetResult readObject(byte[] buf, int pos) 
                                                    throws IllegalArgumentException {

        BufferUtils.GetResult result = new BufferUtils.GetResult();
        result.newPos = pos;
        // The leading long is skipped; its value is ignored.
        BufferUtils.getLong(buf, result.newPos);
        result.newPos += 8;

        // BulkBase reads its own encoding and reports the position after it, so the iterators are
        // read from wherever the bulk ends.
        BufferUtils.GetResult tmpRes = BulkBase.readObject(buf, result.newPos);
        result.newPos = tmpRes.newPos;

        long high = BufferUtils.getLong(buf, result.newPos);
        result.newPos += 8;
        long low = BufferUtils.getLong(buf, result.newPos);
        result.newPos += 8;

        // Type code 0 makes the rebuilt notification "sce.api.quota.status" with a null message,
        // whatever type the sender used.
        result.result = new SceApiBulkNotification(0, (BulkBase) tmpRes.result, high, low, null);

        return result;
    }

    public int writeObject(byte[] buf, int pos) 
                                throws IllegalArgumentException {
        int newPos = pos;
        // Writes 1 as the leading long that the static readObject skips. The method returns the
        // position after low, that is pos + 8 + bulk length + 16.
        newPos = BufferUtils.setLong(buf, newPos, 1L);

        newPos = subsBulk.writeObject(buf, newPos);

        newPos = BufferUtils.setLong(buf, newPos, highIterator);

        newPos = BufferUtils.setLong(buf, newPos, lowIterator);

        return newPos;
    }

}
