/*
 * JMX notification carrying one subscriber's quota strings; it can also be turned into a parameter
 * array and written to or rebuilt from a byte buffer. The buffer form is a leading long, then the
 * subscriber ID string, then the string array. writeObject produces this layout and the static
 * readObject consumes it in the same order, so the two must change together. getParameters and
 * getSignature return matching parallel arrays: a String, then a String array.
 */
package com.lanravo.sce.notifications;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.ConvertsToParameters;
import com.lorsaza.management.framework.rpc.GenericSerializable;
import com.lanravo.common.BufferUtils;
import com.lanravo.sce.PrpcApiHelperConstants;

import java.io.Serializable;

import javax.management.Notification;

import org.apache.log4j.Logger;

/**
 * API QUOTA notification class
 */
public class QuotaNotification extends Notification implements Serializable, GenericSerializable, ConvertsToParameters{

    private static Logger logcat = Logger.getLogger(QuotaNotification.class);

    static final long serialVersionUID = 1l;

    String subscriberID;
    String[] subscriberQuotaStrings;

    private static String[] SIGNATURE = 
    { 
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME
    };

    /**
     * Class-wide counter: each constructed notification takes the current value as its sequence
     * number and then increments it.
     */
    private static long sequenceNumber = 0L;

    /**
     * Maps a type code to its string through TYPES, so QUOTA_DEPLETED gives
     * "sce.api.quota.depleted".
     */
    public QuotaNotification(int nType, String subName, 
                             String[] subQuotaStrings, String message) {
        this(PrpcApiHelperConstants.TYPES[nType], subName, 
            subQuotaStrings, message);
    }
    public QuotaNotification(String nType, String subName, 
                             String[] subQuotaStrings, String message) {
        super(nType, MBeanNames.SCE_SUBSCRIBER_API, sequenceNumber++, message);
        this.subscriberID = subName;
        this.subscriberQuotaStrings = subQuotaStrings;
    }

    public String getSubscriberID() {
        return subscriberID;
    }

    public String[] getSubscriberQuotaStrings() {
        return subscriberQuotaStrings;
    }

    public Object[] getParameters() {
        return new Object[] { subscriberID, subscriberQuotaStrings };
    }

    public String[] getSignature() {
        return SIGNATURE;
    }

    public static BufferUtils.GetResult readObject(byte[] buf, int pos) 
                                                    throws IllegalArgumentException {
        BufferUtils.GetResult result = new BufferUtils.GetResult();
        result.newPos = pos;
        // The leading long is read only to step over its 8 bytes; its value is ignored.
        BufferUtils.getLong(buf, result.newPos);
        result.newPos += 8;
        String subId = BufferUtils.getString(buf, result.newPos);
        result.newPos = BufferUtils.calcStringNewPosition(subId, result.newPos);
        BufferUtils.GetResult tmpRes = BufferUtils.getStringArray(buf, result.newPos);
        String[] qStrs = (String[]) tmpRes.result;
        result.newPos = tmpRes.newPos;

        // The rebuilt notification always gets the quota-status type and a null message, whatever
        // type was written.
        result.result = new QuotaNotification(PrpcApiHelperConstants.QUOTA_STATUS, subId, qStrs, null);

        return result;
    }

    public int writeObject(byte[] buf, int pos) 
                                                    throws IllegalArgumentException {
        int newPos = pos;
        // Writes 1 as the leading long that readObject skips; the returned position is just past
        // the string array.
        newPos = BufferUtils.setLong(buf, newPos, 1L);
        newPos = BufferUtils.setString(buf, newPos, subscriberID);
        newPos = BufferUtils.setStringArray(buf, newPos, subscriberQuotaStrings);

        return newPos;
    }

}
