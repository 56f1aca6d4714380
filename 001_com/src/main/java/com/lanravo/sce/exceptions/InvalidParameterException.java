package com.lanravo.sce.exceptions;

/**
 * Thrown when a function receives an invalid parameter
 */
public class InvalidParameterException extends Exception {
    /**
     * Changing this id breaks Java deserialization of instances written with the old id.
     */
    private static final long serialVersionUID = -2864678878046393177L;

    public InvalidParameterException(String msg) {
        super(msg);
    }
}
