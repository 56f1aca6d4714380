/*
 * Reports a failed SM-SE operation for one subscriber, with an optional ErrorCode. getParameters
 * sends three slots when there is no error code and six when there is one, with getSignature
 * keeping the same shape. The Notification-copy constructor rebuilds the ErrorCode only from a
 * six-slot array, so a round trip keeps a missing code missing. The subscriber is stored as a
 * plain string and is turned into a SubscriberName only when asked for.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.se.smm.ErrorCode;

import javax.management.Notification;

import org.apache.log4j.Logger;

/**
 * Notification class representing SM-SE errors, carrying
 * the error code of the failed operation.
 */
public class SmmSeErrorNotification extends SmmNotification {
    private static final long serialVersionUID = -3959298989132655704L;
    private static Logger logcat = Logger.getLogger(SmmSeErrorNotification.class);
    public static final String TYPE = SMM_NOTIF_TYPE + "se.error";
    private String subscriberName;
    private String seName;
    private ErrorCode errorCode;

    private SmmSeErrorNotification(Object source, String message, ErrorCode errCode, String subscriber, String seLogicalName, String domainName) {
        super(SmmSeErrorNotification.TYPE, source, message, domainName);
        this.subscriberName = subscriber;
        this.seName = seLogicalName;
        this.errorCode = errCode;
    }

    /**
     * Builds the message from the error description. For subscriber "sub1", description "timeout"
     * and SE "se1" it reads "sub1 - operation failure (timeout) on se1". errorCode is dereferenced
     * here, so it must not be null.
     */
    SmmSeErrorNotification(Object source, String subscriberName, ErrorCode errorCode, String seLogicalName, String domainName) {
        this(source, subscriberName + " - operation failure (" + errorCode.getDescription() +
                ") on " + seLogicalName, errorCode, subscriberName, seLogicalName, domainName);
    }

    public SmmSeErrorNotification(Notification other) {
        super(other.getType(), other.getSource(), other.getSequenceNumber(),
                other.getTimeStamp(),
                other.getMessage());
        Object[] data = (Object[]) other.getUserData();
        domain = (String) data[0];
        subscriberName = (String) data[1];
        seName = (String) data[2];

        // A three-slot array leaves errorCode null. Six slots are read back as description, index
        // and untranslated code, matching getParameters.
        if (data.length == 6) {
            String description = (String) data[3];
            int index = (Integer) data[4];
            long untranslated = (Long) data[5];
            errorCode = new ErrorCode(index, untranslated, description);
        }
    }

    /**
     * @return notification target subscriber
     */
    public SubscriberName getSubscriberName() {
        // Builds a new SubscriberName on every call. A name rejected with SubscriberIllegalName
        // yields null instead of an exception, while getName still returns the raw string.
        try {
            return new SubscriberName(subscriberName);
        } catch (SubscriberIllegalName sin) {
            return null;
        }
    }

    /**
     * @return notification target subscriber string name
     */
    public String getName() {
        return subscriberName;
    }

    /**
     * Returns notification SE logical name
     */
    public String getSeLogicalName() {
        return seName;
    }

    /**
     * Returns notification error code
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public Object[] getParameters() {
        // The array size follows errorCode: 3 without it and 6 with it, the same split that
        // getSignature and the copy constructor use.
        Object[] params = (errorCode == null ? new Object[3] : new Object[6]);
        params[0] = domain;
        params[1] = (subscriberName != null ? subscriberName.toString() : null);
        params[2] = seName;
        if (errorCode != null) {
            params[3] = errorCode.getDescription();
            params[4] = new Integer(errorCode.getIndex());
            params[5] = new Long(errorCode.getUntranslatedCode());
        }
        return params;
    }

    @Override
    public String[] getSignature() {
        // Must return the same count and order as getParameters for the same errorCode state.
        if (errorCode == null)
        {
            return new String[]{"java.lang.String", "java.lang.String", "java.lang.String"};
        } else {
            return new String[]{"java.lang.String", "java.lang.String", "java.lang.String",
                    "java.lang.String", "int", "long"};
        }
    }

}
