package com.lorsaza.management.smm;

import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import javax.management.Notification;

/**
 * Smm notification class
 */
public class SmmNotification extends Notification implements ConvertsToParameters {
    private static final long serialVersionUID = 4436075045359842457L;
    public static final String SMM_NOTIF_TYPE = "smm.";
    /**
     * Protected so subclass converting constructors can fill it from user data.
     */
    protected String domain;

    // required sequence number mechanism
    private static long seqNum;

    /**
     * Generate basic SM Server notification
     *
     * @param type
     * @param source
     * @param msg
     * @param domainName
     */
    protected SmmNotification(String type, Object source, String msg, String domainName) {
        // Sequence numbers are shared by all subclasses in the JVM and start at 1.
        super(type, source, getSyncNum(), msg);
        this.domain = domainName;
    }

    // This is a ctor specifically for converting user data back to a notification
    protected SmmNotification(String type, Object source, long seq, long timestamp, String msg) {
        // Keeps the original sequence number and timestamp, and leaves domain for the subclass to
        // set.
        super(type, source, seq, timestamp, msg);
    }

    public SmmNotification(Notification other) {
        super(other.getType(), other.getSource(), other.getSequenceNumber(),
                other.getTimeStamp(),
                other.getMessage());

        Object[] tmp = (Object[]) other.getUserData();
        // Assumes the domain is always at index 0 of the user data array; subclasses follow this
        // layout.
        domain = (String) tmp[0];

    }

    /**
     * Get the domain that the notification belongs to
     *
     * @return String
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Get the sequence number attached to each notification
     *
     * @return the next sequence number value
     */
    private static synchronized long getSyncNum() {
        // Synchronized so concurrent notifications never get the same number.
        return ++seqNum;
    }


    /*
     * Note that this implementation of getParameters and getSignature support
     * only single inheritance.
     */
    public Object[] getParameters() {
        return new Object[]{domain};
    }

    public String[] getSignature() {
        return new String[]{"java.lang.String"};
    }
}
