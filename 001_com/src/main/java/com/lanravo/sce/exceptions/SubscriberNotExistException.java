package com.lanravo.sce.exceptions;

/**
 * Thrown when trying to execute an operation on a nonexistent subscriber
 */
public class SubscriberNotExistException extends Exception {
    /**
     * Changing this id breaks Java deserialization of instances written with the old id.
     */
    private static final long serialVersionUID = -138318632821996392L;

    public SubscriberNotExistException(String msg) {
        super(msg);
    }
}
