package com.lanravo.sce.exceptions;

/**
 * Thrown when the SPE aborts the execution of the operation
 */
public class OperationAbortedException extends Exception {
    /**
     * Changing this id breaks Java deserialization of instances written with the old id.
     */
    private static final long serialVersionUID = 3503772567789578254L;

    public OperationAbortedException(String msg) {
        super(msg);
    }
}
