package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.se.smm.ErrorCode;

/**
 * Exception thrown when a subscriber's tuneables
 * could not be set. The name of the subscriber
 * and the error code are encapsulated in the exception.
 */
public class InvalidTuneablesException extends UserException {

    InvalidTuneablesException(String name, ErrorCode code) {
        // The code stays available to callers through getErrorCode.
        super("Subscriber's '" + name + "' tuneables were not set.");
        this.name = name; errorCode = code;
    }

    public String getSubscriberName() {
        return name;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }


    private String name;
    private ErrorCode errorCode;

    private static final long serialVersionUID = 8274859166943553015L;
}
