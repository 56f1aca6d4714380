/*
 * Checked exception for a failed apply that carries a byte code telling the kind of failure. Only
 * the constructor taking a code sets it; every other constructor keeps the general code.
 */
package com.lorsaza.apps.engage.common;

/**
 *
 * A general apply exception
 */

public class ApplyException extends Exception {
    public ApplyException() {
    }

    /**
     * The cause's message becomes this exception's message, so cause must not be null or
     * getMessage throws NullPointerException.
     */
    public ApplyException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public ApplyException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplyException(String msg) {
        super(msg);
    }

    public ApplyException(String msg, byte exceptionType) {
        super(msg);
        this.type = exceptionType;
    }


    public byte getApplyExceptionType() {
        return type;
    }

    /**
     * These are the codes getApplyExceptionType returns. The values 2 and 3 are not defined here.
     */
    public final static byte GENERAL_APPLY_EXCEPTION = 0;
    public final static byte OVERWRITE_APPLY_EXCEPTION = 1;
    public final static byte NULL_APPLICATION_APPLY_EXCEPTION = 4;
    public final static byte UNSUPPORTED_APPLICATION_APPLY_EXCEPTION = 5;
    public final static byte NON_SYNCHRONIZED_BOXES_APPLY_EXCEPTION = 6;
    public final static byte FULLY_FUNCTIONAL_FOR_PASSIVE_CLIENT_EXCEPTION = 7;
    public final static byte MBEAN_MISSING_EXCEPTION = 8;
    public final static byte INCOMPATIBLE_SE_VERSION = 9;
    public final static byte INVALID_POLICY_EXCEPTION = 10;

    private byte type = GENERAL_APPLY_EXCEPTION;
}
