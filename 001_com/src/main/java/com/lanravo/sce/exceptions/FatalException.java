package com.lanravo.sce.exceptions;

/**
 * Thrown when a fatal error occurs
 */
public class FatalException extends Exception {
    /**
     * Changing this id breaks Java deserialization of instances written with the old id.
     */
    private static final long serialVersionUID = 3671785346600526278L;

    public FatalException(String msg) {
        super(msg);
    }
}
