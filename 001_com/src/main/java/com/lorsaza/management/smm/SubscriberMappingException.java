package com.lorsaza.management.smm;

/**
 * Signals that a subscriber mapping error occurred.
 */
public class SubscriberMappingException extends Exception {
    
    /**
     * Fixed so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -6569457915911374431L;

    public SubscriberMappingException(String msg) {
        super(msg);
    }
}
