package com.lorsaza.management.framework.appconf;

/**
 * Indication exception for a value that does not meet its constraints.
 */
public class ValueDoesNotMeetConstraintsException extends Exception {
    /**
     * A checked exception, so constraint failures must be declared or handled by callers.
     */
    private static final long serialVersionUID = -5047956312531754527L;

    public ValueDoesNotMeetConstraintsException() {
    }

    public ValueDoesNotMeetConstraintsException(String message) {
        super(message);
    }    
}
