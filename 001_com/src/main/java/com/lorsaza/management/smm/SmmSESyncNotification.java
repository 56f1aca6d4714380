/*
 * Carries SM-to-SE subscriber synchronization events: a start event with a reason and a finish
 * event with subscriber and failure counts. The constructor used picks the type, and fields not
 * set by it keep their defaults (null or 0). getParameters flattens the fields into a five-slot
 * array, and the Notification-copy constructor reads them back by the same indices.
 */
package com.lorsaza.management.smm;

import javax.management.Notification;

/**
 * Notification class representing the SM-SE synchronization operation.
 *
 */
public class SmmSESyncNotification extends SmmNotification {
    private static final long serialVersionUID = -7819920881015348398L;

    public static final String START_TYPE = SMM_NOTIF_TYPE + "se.sync.started";
    public static final String FINISH_TYPE = SMM_NOTIF_TYPE + "se.sync.finished";

    private String seLogicalName;
    private String startReason;
    private int numOfSubscribers;
    private int failureCount;

    /**
     * Finish event. For failures = 2 on "se1" the message ends "se1 (2 failures)"; with 0 failures
     * the parenthesis is left out. startReason stays null.
     */
    SmmSESyncNotification(Object source, String domain, String se, int numberOfSubscriber, int failures) {
        super(SmmSESyncNotification.FINISH_TYPE, source, "Finished subscribers synchronization of "
                + se + (failures > 0 ? " (" + failures + " failures)" : ""), domain);
        seLogicalName = se;
        numOfSubscribers = numberOfSubscriber;
        failureCount = failures;
    }

    /**
     * Start event; numOfSubscribers and failureCount stay 0.
     */
    SmmSESyncNotification(Object source, String domain, String se, String reason) {
        super(SmmSESyncNotification.START_TYPE, source, "Starting subscribers synchronization of "
                + se + " (" + reason + ")", domain);
        seLogicalName = se;
        startReason = reason;
    }

    public SmmSESyncNotification(Notification other) {
        super(other.getType(), other.getSource(), other.getSequenceNumber(),
                other.getTimeStamp(),
                other.getMessage());
        // Slots are domain, SE name, reason, subscriber count and failure count, as getParameters
        // builds them. Slots 3 and 4 must hold Integer values for the unboxing.
        Object[] data = (Object[]) other.getUserData();
        domain = (String) data[0];
        seLogicalName = (String) data[1];
        startReason = (String) data[2];
        numOfSubscribers = (Integer) data[3];
        failureCount = (Integer) data[4];
    }

    public String getSeLogicalName() {
        return seLogicalName;
    }

    public int getNumberOfSubscribers() {
        return numOfSubscribers;
    }

    public int getNumberOfFailures() {
        return failureCount;
    }

    public String getStartReason() {
        return startReason;
    }

    @Override
    public Object[] getParameters() {
        // Order and types must match getSignature and the indices read by the copy constructor.
        return new Object[]{domain, seLogicalName, startReason, new Integer(numOfSubscribers), new Integer(failureCount)};
    }

    @Override
    public String[] getSignature() {
        return new String[]{"java.lang.String", "java.lang.String", "java.lang.String", "int", "int"};
    }
}
